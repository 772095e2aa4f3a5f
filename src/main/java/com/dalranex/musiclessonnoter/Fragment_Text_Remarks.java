/*
 * Runs an overlay on the lesson page where the user adds text notes and colored remark labels,
 * places their markers by tap or drag, and saves them for the current page. Each creation path
 * sets noteType and inputType and dims the page: the text-note input, the keyboard remark input or
 * the remarks table. Accepting input builds a marker in textRemarksTempContainer and an
 * InlineNoteData entry in one of two temporary lists, and fadeOutDimFilter then re-enables the
 * controls. currentMarkerRef and markerHasBeenPlaced let a tap relocate the newest marker, and
 * drag listeners write each move back into its list entry. Zoom and pan are mirrored into the host
 * Activity_Lesson_Practice so the page and overlay stay aligned, and Save appends both lists to a
 * serialized map in a date-named lesson folder.
 */
package com.dalranex.musiclessonnoter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Needs to be hosted by Activity_Lesson_Practice, because many handlers cast getActivity() to that
 * class to read or update page metrics, refresh inline notes or return to lesson standby.
 */
public class Fragment_Text_Remarks extends Fragment {

    /**
     * Bundle keys written by createTextNotesControls and read back in onCreate, so the constructor
     * arguments survive the framework recreating the fragment.
     */
    private static final String LESSONS_DIR_PATH = "lessons_dir_path";
    private static final String PAGE_INDEX = "page_index";
    private static final String START_MODE = "start_mode";
    private static final String LONGPRESS_X = "longpress_x";
    private static final String LONGPRESS_Y = "longpress_y";

    /**
     * TEXT_NOTE and REMARK_LABEL are the values of noteType, and KEYBOARD and TABLE are the values
     * of inputType. The two pairs live in separate fields, so a remark can be REMARK_LABEL with
     * either KEYBOARD or TABLE input.
     */
    private static final int TEXT_NOTE = 100;
    private static final int REMARK_LABEL = 200;
    private static final int KEYBOARD = 300;
    private static final int TABLE = 400;

    private String lessonsDirPath;
    /**
     * Holds -1 only until onCreate reads the arguments. When saving, the folder name uses
     * pageIndex + 1, so index 0 is stored under "Page 1".
     */
    private int pageIndex = -1;
    private int startMode;
    /**
     * A longPressX of 0.0f means the fragment was not opened from a long press. A nonzero value
     * shows the position cue and moves the first created marker there, and both coordinates are
     * reset to 0 once that move starts.
     */
    private float longPressX;
    private float longPressY;

    /**
     * Read from the toggle preferences in onCreate. displayHintLabel writes the preference back as
     * false, so the automatic popup happens only while the stored value is still true.
     */
    private boolean hintLabels;
    private boolean soundEffectsON;

    private Context context;
    private ViewGroup fragmentViewContainer;
    private ViewGroup textRemarksTempContainer;
    private EditText textNoteInput;
    private ImageView textNoteInputBkgImg;
    private Button textNoteAcceptBtn;
    private Button textNoteCancelBtn;
    private String textNoteInputString;
    private EditText remarkLabelInput;
    private int layoutPasses; // used to check the number of times the EditText layout adjusts

    private Button zoomPlusBtn;
    private FrameLayout hintLabelsContainer;
    private HintLabel hintLabel;
    private Button saveBtn;
    private Button undoBtn;

    /**
     * Buttons switched together by enableToolbarButtons: zoom minus, zoom plus, text note (tablets
     * only), keyboard and remarks table. Save and Undo are kept outside this list and are enabled
     * separately.
     */
    private ArrayList<Button> toolbarBtnsArr;
    /**
     * Background image placed behind the newest remark label. It is removed when that label is
     * tapped into place or dragged, when another creation starts, or by Undo.
     */
    private ImageView remarkLblTempBkg;
    private RemarkLabel remarkLabel;
    private Button remarkLabelAcceptBtn;
    private Button remarkLabelCancelBtn;

    private FrameLayout remarksColorsVPanelBkg;
    private NestedScrollView colorsVPanelScrollView;
    private HorizontalScrollView colorSamplesScroller;
    private ImageView colorSamplesScrollerFrame;
    /**
     * Rebuilt on every renderColorsPalette call. A palette index is also the position in
     * colorSamplesArr and the view id of the matching sample, which is how updateColorChoice maps
     * a click back to a color.
     */
    private ArrayList<Integer> colorValuesArr;
    private ArrayList<View> colorSamplesArr;
    /**
     * Kept across labels for the life of the fragment, so the next label and the palette highlight
     * start with the last chosen color.
     */
    private int remarkCurrentColor;

    /**
     * Becomes true after a tap has moved the current marker. onSingleTapUp only relocates while it
     * is false, and Accept, Cancel, a new remark marker or a dismissed table clear it again.
     */
    private boolean markerHasBeenPlaced;
    /**
     * 1.0 is the unzoomed view and 2.5 is the zoomed-in view. It starts from the page's current
     * scale so the overlay opens at the same zoom as the page.
     */
    private float currentScaleFactor;
    private ImageView dimFilter;
    private FrameLayout remarksPanelContainer;

    /**
     * Non-null only while the first-time hint popup is scheduled. hideHintLabel and the timer's
     * own UI runnable both cancel it and set it back to null.
     */
    private Timer delayTimer;

    /**
     * Screen metrics come from shared preferences, with fixed defaults used when a key is absent.
     * They are used to centre controls, pick phone or tablet layouts, and set zoom pivots and pan
     * bounds.
     */
    private int screenWidth;
    private int screenHeight;
    private float pixelDensity;
    private boolean isPhone;
    private float screenSWDP;

    private int inputType; // set pertinent value according to note type
    private int noteType; // set pertinent value according to note type

    private InlineNoteData noteData;
    /**
     * Notes created since this fragment opened, in creation order. Undo pops from the end, drag
     * and tap moves update entries in place, and Save appends the whole list to what is already
     * stored for the page.
     */
    private ArrayList<InlineNoteData> textNoteDataTempArr;
    private ArrayList<InlineNoteData> remarkLabelsDataTempArr;

    /**
     * Cue shown at the long-press point when startMode is neither 0 nor 1. The text-note, keyboard
     * and table buttons remove it before they start their own creation.
     */
    private ImageView notePositionCue;
    /**
     * Set to true by every creation entry point. The delayed first-time hint only becomes visible
     * while this is false.
     */
    private boolean isCreatingNote;

    /**
     * The newest marker view, either a TextNoteMarker or a RemarkLabel. Tap relocation animates
     * this view, and its type decides which temporary list receives the final position.
     */
    private View currentMarkerRef;

    /**
     * Builds the fragment with its arguments in a Bundle instead of constructor fields.
     * notePositionX of 0.0f is read as "no long press" by the rest of the code.
     */
    public static Fragment_Text_Remarks createTextNotesControls(String lessonsDirPath, int currentPageIndex, int startMode,
                                                                float notePositionX, float notePositionY) {
        Fragment_Text_Remarks textNoteFragment = new Fragment_Text_Remarks();
        Bundle textNotesArgs = new Bundle();
        textNotesArgs.putString(LESSONS_DIR_PATH, lessonsDirPath);
        textNotesArgs.putInt(PAGE_INDEX, currentPageIndex);
        textNotesArgs.putInt(START_MODE, startMode);
        textNotesArgs.putFloat(LONGPRESS_X, notePositionX);
        textNotesArgs.putFloat(LONGPRESS_Y, notePositionY);
        textNoteFragment.setArguments(textNotesArgs);

        return textNoteFragment;
    }

    /**
     * Reads the arguments and preferences before any view exists. The context is the host
     * activity, and all three lists are created here so the toolbar setup and save checks can use
     * them later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lessonsDirPath = getArguments().getString(LESSONS_DIR_PATH);
        pageIndex = getArguments().getInt(PAGE_INDEX);
        startMode = getArguments().getInt(START_MODE);
        longPressX = getArguments().getFloat(LONGPRESS_X);
        longPressY = getArguments().getFloat(LONGPRESS_Y);

        context = getActivity();

        SharedPreferences sharedPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        screenWidth = sharedPrefs.getInt("ScreenWidth", 600);
        screenHeight = sharedPrefs.getInt("ScreenHeight", 976);
        pixelDensity = sharedPrefs.getFloat("PixelDensity", 1.0f);
        isPhone = sharedPrefs.getBoolean("DeviceType", false); // false indicates that it's a TABLET
        screenSWDP = sharedPrefs.getFloat("ScreenSWDP", 320.0f);

        SharedPreferences togglesPrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        hintLabels = togglesPrefs.getBoolean("TextRemarksHintLbl", true);
        soundEffectsON = togglesPrefs.getBoolean("SoundEffects", true);

        textNoteDataTempArr = new ArrayList<>();
        remarkLabelsDataTempArr = new ArrayList<>();
        toolbarBtnsArr = new ArrayList<>();

        // Same value as the first palette entry, so the first palette shown highlights index 0.
        remarkCurrentColor = 0xFFFA051A;

    }

    /**
     * Inflates the overlay and copies the page's scale, pivot and scroll into
     * textRemarksTempContainer, so marker coordinates match the page underneath. Only the X scale
     * is read, and it is applied to both axes.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_text_remarks, container, false);

        Page_currentStateMetrics pageStateMetrics = ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics();
        currentScaleFactor = pageStateMetrics.getScaleX(); // both scales maintain the same value

        textRemarksTempContainer = (ViewGroup) fragmentViewContainer.findViewById(R.id.text_remarks_temp_container);
        // update initial scale and position to match current
        textRemarksTempContainer.setScaleX(pageStateMetrics.getScaleX());
        textRemarksTempContainer.setScaleY(pageStateMetrics.getScaleX());
        textRemarksTempContainer.setPivotX(pageStateMetrics.getPivotPointX());
        textRemarksTempContainer.setPivotY(pageStateMetrics.getPivotPointY());
        textRemarksTempContainer.setScrollX((int) pageStateMetrics.getScrollOffsetX());
        textRemarksTempContainer.setScrollY((int) pageStateMetrics.getScrollOffsetY());
        // gesture for marker placement
        final GestureDetector noteCreationGestureDetector = new GestureDetector(context, new NoteCreationGesturesListener());
        textRemarksTempContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return noteCreationGestureDetector.onTouchEvent(event);
            }
        });
        // ActionBar - Mask
        ImageView actionBarMask = (ImageView) fragmentViewContainer.findViewById(R.id.masking_actionbar);
        actionBarMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume event without specific action
            }
        });
        // Toolbar - Mask
        ImageView toolbarMask = (ImageView) fragmentViewContainer.findViewById(R.id.masking_toolbar);
        toolbarMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume event without specific action
            }
        });

        // Must run before the startMode branch below. launchRemarksTable uses undoBtn, and the
        // final enableToolbarButtons(false) only affects buttons already added to toolbarBtnsArr.
        renderActionbarControls();
        renderToolbarControls();

        // Looked up before the startMode branch, because launchRemarksTable and
        // createRemarkLabelInput show dimFilter straight away.
        remarksPanelContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.remarks_panel_container);
        dimFilter = (ImageView) fragmentViewContainer.findViewById(R.id.dim_filter);
        // Tapping the dimmed area works only while the remarks table is open. It tears the table
        // down in the same way as Undo does, and also resets zoom and re-arms tap placement.
        dimFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // cancel any panel opening action
                if (remarksPanelContainer.getVisibility() == View.VISIBLE) {
                    remarksPanelContainer.removeViewAt(0);
                    remarksPanelContainer.setVisibility(View.GONE);
                    // TABLE mode uses the vertical color panel from the layout, which is hidden
                    // and emptied here. The other modes added horizontal scroller views to
                    // fragmentViewContainer, and those are removed instead.
                    if (inputType != TABLE) {
                        fragmentViewContainer.removeView(colorSamplesScroller);
                        fragmentViewContainer.removeView(colorSamplesScrollerFrame);
                    } else {
                        remarksColorsVPanelBkg.setVisibility(View.INVISIBLE);
                        colorsVPanelScrollView.removeViewAt(0);
                        colorsVPanelScrollView.setVisibility(View.INVISIBLE);
                    }
                    enableToolbarButtons(true);
                    dimFilter.setVisibility(View.GONE);
                    updateViewsScaleAndPosition(1.0f, 0, 0);
                    markerHasBeenPlaced = false;
                }
            }
        });

        // createHintLabel has to come first, because it looks up hintLabelsContainer, which
        // displayHintLabel and the click handlers rely on.
        createHintLabel();
        if (hintLabels) {
            displayHintLabel(null);
        }
        // indication for MarkerPlacementStandby
        isCreatingNote = true;

        // startMode 0 opens the remarks table. startMode 1 opens the keyboard input. Otherwise
        // only a position cue is shown at the long-press point.
        if (startMode == 0) {
            launchRemarksTable();

        } else if (startMode == 1) {
            createRemarkLabelInput(); // keyboard start

        } else if (longPressX != 0.0f) {
            // The cue is placed at the raw long-press coordinates inside the scaled, scrolled
            // container, which is the same space that markers use.
            notePositionCue = new ImageView(this.context);
            notePositionCue.setBackgroundResource(R.drawable.note_position_cue);
            notePositionCue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            notePositionCue.setX(longPressX);
            notePositionCue.setY(longPressY);
            textRemarksTempContainer.addView(notePositionCue);
        }

        // Every start mode leaves the toolbar disabled. fadeOutDimFilter re-enables it after a
        // marker is created, and dismissing the table through the dim filter or Undo re-enables it
        // too.
        enableToolbarButtons(false); // false indicates need for disabling action; applied initially

        return fragmentViewContainer;
    }

    /**
     * Wires the action bar: Cancel discards everything, Save writes both temporary lists, plus the
     * mode title and the hint button.
     */
    private void renderActionbarControls() {
        // Cancel Text Notes Mode Btn
        Button cancelBtn = (Button) fragmentViewContainer.findViewById(R.id.cancel_text_remarks_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an open text-note input is torn down here, with its sound. Any remark input
                // still on screen is left in fragmentViewContainer, which goes away with the
                // fragment.
                if (noteType == TEXT_NOTE && textNoteInput != null) { // removes text note input if present when disposing fragment
                    // Sound Effect for canceling Text Note creation
                    if (soundEffectsON) {
                        // A new player is created for each cancel and released in its completion
                        // callback, so repeated cancels do not keep players alive.
                        MediaPlayer sfx = MediaPlayer.create(context, R.raw.throw_away);
                        sfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        sfx.start();
                    }
                    // Remove EditText and Buttons
                    removeTextNoteInputControls();
                }
                // Restores the page zoom before leaving, so the activity's page metrics return to
                // scale 1.
                if (currentScaleFactor > 1.0f) {
                    updateViewsScaleAndPosition(1.0f, 0, 0);
                }
                ((Activity_Lesson_Practice) getActivity()).returnToLessonStandby(); // terminate fragment
            }
        });
        // Save Text Notes Btn
        saveBtn = (Button) fragmentViewContainer.findViewById(R.id.save_text_remarks_btn);
        // Each non-empty list is saved by its own call, and both calls read and rewrite the same
        // PageNotesMap file. An exception is only printed, and the fragment still returns to
        // standby afterwards.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if there's a note created
                if (textNoteDataTempArr.size() > 0) {
                    try {
                        saveTextNote();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (remarkLabelsDataTempArr.size() > 0) {
                    try {
                        saveRemarks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // check if page has been zoomed in and restore defaults
                if (currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
                // return to standby mode
                ((Activity_Lesson_Practice) getActivity()).returnToLessonStandby();
            }
        });
        // Action mode title
        TextView actionModeLabel = (TextView) fragmentViewContainer.findViewById(R.id.lesson_action_mode);
        // Phones get a shorter title for the narrower action bar.
        if (!isPhone) {
            actionModeLabel.setText("Creating Text Remarks");
        } else {
            actionModeLabel.setText("Text Remarks");
        }
        // Text-Remarks Hint Button
        Button quickHintBtn = (Button) fragmentViewContainer.findViewById(R.id.text_remarks_quick_hint_btn);
        quickHintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a hint is already showing, so no second popup is started.
                if (hintLabelsContainer.getVisibility() == View.VISIBLE) return;
                displayHintLabel(v);
            }
        });
    }

    /**
     * Finds the toolbar buttons and registers the switchable ones in toolbarBtnsArr. Undo starts
     * disabled and is enabled by the first creation or by opening the table.
     */
    private void renderToolbarControls() {
        // Zoom Out Btn
        Button zoomMinusBtn = (Button) fragmentViewContainer.findViewById(R.id.zoom_minus_btn);
        toolbarBtnsArr.add(zoomMinusBtn);
        // Zoom In Btn
        zoomPlusBtn = (Button) fragmentViewContainer.findViewById(R.id.zoom_plus_btn);
        toolbarBtnsArr.add(zoomPlusBtn);
        // The plus button is shown only at scale 1. While zoomed to 2.5 only the minus button is
        // visible, and updateViewsScaleAndPosition keeps this in step.
        if (currentScaleFactor == 1.0f) zoomPlusBtn.setVisibility(View.VISIBLE);
        else zoomPlusBtn.setVisibility(View.GONE);

        zoomMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZoomButtons(v.getId()); // zoom to default view-mode
            }
        });
        zoomPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZoomButtons(v.getId()); // view-mode at 2.5 scale
            }
        });
        // The text-note button is used only on tablets, so on phones it is never wired or added to
        // toolbarBtnsArr.
        if (!isPhone) { // Add TextNote Button
            Button addTxtNoteBtn = (Button) fragmentViewContainer.findViewById(R.id.textnote_btn);
            toolbarBtnsArr.add(addTxtNoteBtn);
            addTxtNoteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // flag for MarkerPlacementStandby
                    isCreatingNote = true;
                    if (hintLabelsContainer.getVisibility() == View.VISIBLE) hideHintLabel();
                    // remove note position cue
                    if (notePositionCue != null) {
                        textRemarksTempContainer.removeView(notePositionCue);
                        notePositionCue = null;
                    }
                    // create text input
                    createTextNote();
                }
            });
        }
        // Keyboard Btn
        Button remarkKeyboardBtn = (Button) fragmentViewContainer.findViewById(R.id.remark_keyboard_btn);
        toolbarBtnsArr.add(remarkKeyboardBtn);
        remarkKeyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar stays disabled while the keyboard input is up, until
                // removeRemarkLabelInputControls fades the dim filter.
                enableToolbarButtons(false); // false indicates disabling action
                // flag for MarkerPlacementStandby
                isCreatingNote = true;
                if (hintLabelsContainer.getVisibility() == View.VISIBLE) hideHintLabel();
                // remove note position cue
                if (notePositionCue != null) {
                    textRemarksTempContainer.removeView(notePositionCue);
                    notePositionCue = null;
                }
                createRemarkLabelInput();
            }
        });
        // Remarks Table Btn
        Button remarksTabBtn = (Button) fragmentViewContainer.findViewById(R.id.remarks_table_btn);
        toolbarBtnsArr.add(remarksTabBtn);
        remarksTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableToolbarButtons(false); // false indicates disabling action
                // flag for MarkerPlacementStandby
                isCreatingNote = true;
                if (hintLabelsContainer.getVisibility() == View.VISIBLE) hideHintLabel();
                // remove note position cue
                if (notePositionCue != null) {
                    textRemarksTempContainer.removeView(notePositionCue);
                    notePositionCue = null;
                }
                launchRemarksTable();
            }
        });
        // Undo TextRemark/Remark Btn
        undoBtn = (Button) fragmentViewContainer.findViewById(R.id.undo_text_remarks_btn);
        undoBtn.setEnabled(false); //initially disabled
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the remarks table is open, Undo only closes it. No note data is removed
                // and no marker is touched.
                if (remarksPanelContainer.getVisibility() == View.VISIBLE) { // in remarks table
                    remarksPanelContainer.removeViewAt(0);
                    remarksPanelContainer.setVisibility(View.GONE);
                    // remove colors scroller
                    if (inputType != TABLE) {
                        fragmentViewContainer.removeView(colorSamplesScroller);
                        fragmentViewContainer.removeView(colorSamplesScrollerFrame);
                    } else {
                        remarksColorsVPanelBkg.setVisibility(View.INVISIBLE);
                        colorsVPanelScrollView.removeViewAt(0);
                        colorsVPanelScrollView.setVisibility(View.INVISIBLE);
                    }
                    enableToolbarButtons(true);
                    dimFilter.setVisibility(View.GONE);
                } else {
                    // the list is picked by the kind of the marker removed below, the last one added
                    View lastMarker = textRemarksTempContainer.getChildAt(textRemarksTempContainer.getChildCount() - 1);
                    // Picks the list by the type of the last child. Example: the children are
                    // [note1, note2, labelBkg, label]; Undo pops the last remark entry, removes
                    // label, then removes labelBkg, leaving [note1, note2]. If the last child is
                    // neither type, nothing is popped but that view is still removed.
                    if (lastMarker instanceof TextNoteMarker && textNoteDataTempArr.size() > 0) {
                        textNoteDataTempArr.remove(textNoteDataTempArr.size() - 1);
                    } else
                        if (lastMarker instanceof RemarkLabel && remarkLabelsDataTempArr.size() > 0) {
                        remarkLabelsDataTempArr.remove(remarkLabelsDataTempArr.size() - 1);
                    }
                    // remove marker/label from container
                    if (textRemarksTempContainer.getChildCount() > 0) {
                        textRemarksTempContainer.removeViewAt(textRemarksTempContainer.getChildCount() - 1);
                    }
                    // remove RemarkLabel temp marker
                    if (remarkLblTempBkg != null) {
                        textRemarksTempContainer.removeView(remarkLblTempBkg);
                        remarkLblTempBkg = null;
                    }
                    // disable Save Button when all notes are removed
                    if (textRemarksTempContainer.getChildCount() == 0 && textNoteDataTempArr.isEmpty()) {
                        // Save is dimmed and disabled only when the container has no children and
                        // no text notes are pending.
                        saveBtn.setAlpha(0.4f);saveBtn.setEnabled(false);
                    }
                    // Zoom is reset so the user sees the whole page after an undo.
                    if (currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
                }
            }
        });
    }


    //===== TEXT NOTE =====//

    private void createTextNote() {
        // Builds the text-note editor on fragmentViewContainer: a background image, a multi-line
        // EditText, and Accept and Cancel buttons. They start off-screen, and the layout listeners
        // below move them into view and centre them. Accept becomes visible only once text is
        // typed, and it ends through swapTextNoteImages.
        noteType = TEXT_NOTE;
        inputType = KEYBOARD;

        // reset scale if not started from a long press
        if (longPressX == 0.0f && currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
        // remove remark label temp marker
        if (remarkLblTempBkg != null) {
            textRemarksTempContainer.removeView(remarkLblTempBkg);
            remarkLblTempBkg = null;
        }
        // render dim filter
        dimFilter.setVisibility(View.VISIBLE);
        dimFilter.setAlpha(1.0f);
        // create text area label
        textNoteInputBkgImg = new ImageView(context);
        textNoteInputBkgImg.setImageResource(R.drawable.textnote_bkg_img);
        // Starts above the top edge, so the image is not seen at a wrong position before the first
        // repositioning layout pass.
        textNoteInputBkgImg.setY(-300 * pixelDensity);
        fragmentViewContainer.addView(textNoteInputBkgImg);

        textNoteInput = new EditText(context);
        textNoteInput.setHorizontallyScrolling(false);
        // A fixed 180 by 190 dp text area that sits over the background image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (180 * pixelDensity),
                (int) (190 * pixelDensity));
        textNoteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textNoteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textNoteInput.setBackgroundColor(Color.TRANSPARENT);
        textNoteInput.setTextSize(18);
        textNoteInput.setTextColor(Color.WHITE);
        textNoteInput.requestFocusFromTouch();

        textNoteAcceptBtn = new Button(context);
        textNoteAcceptBtn.setBackgroundResource(R.drawable.btn_beige_bkg);
        textNoteAcceptBtn.setY(-100 * pixelDensity);
        textNoteAcceptBtn.setText("Accept");
        textNoteAcceptBtn.setGravity(Gravity.CENTER);
        textNoteAcceptBtn.setTextSize(19);
        textNoteAcceptBtn.setTextColor(Color.WHITE);
        textNoteAcceptBtn.setShadowLayer(1, 1, 1, 0xFF000000);
        // Hidden until the TextWatcher below sees at least one character, so an empty note cannot
        // be accepted by this button.
        textNoteAcceptBtn.setVisibility(View.INVISIBLE);
        fragmentViewContainer.addView(textNoteAcceptBtn);
        textNoteAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // shrink label and place marker
                // swapTextNoteImages must run first: it reads the background image's position and
                // removes the image only when its animation ends. removeTextNoteInputControls
                // leaves that image in place.
                swapTextNoteImages();
                removeTextNoteInputControls();
                markerHasBeenPlaced = false; // for move marker on tap
            }
        });

        textNoteCancelBtn = new Button(context);
        textNoteCancelBtn.setBackgroundResource(R.drawable.btn_gray_bkg);
        textNoteCancelBtn.setY(-100 * pixelDensity);
        textNoteCancelBtn.setText("Cancel");
        textNoteCancelBtn.setGravity(Gravity.CENTER);
        textNoteCancelBtn.setTextSize(19);
        textNoteCancelBtn.setTextColor(Color.WHITE);
        textNoteCancelBtn.setShadowLayer(1, 1, 1, 0xFF000000);
        fragmentViewContainer.addView(textNoteCancelBtn);
        textNoteCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // to cancel text note creation
                // Unlike Accept, Cancel removes the background image at once, because no shrink
                // animation or marker follows.
                removeTextNoteInputControls();
                fragmentViewContainer.removeView(textNoteInputBkgImg);
                textNoteInputBkgImg = null;
                dimFilter.setVisibility(View.GONE);
                // Clears the typed text only when Accept is visible, which means some text was
                // entered.
                if (textNoteAcceptBtn.getVisibility() == View.VISIBLE) textNoteInputString = "";
                if (currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
                // Sound Effect for canceling Text Note creation
                if (soundEffectsON) {
                    MediaPlayer sfx = MediaPlayer.create(context, R.raw.throw_away);
                    sfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    sfx.start();
                }
                markerHasBeenPlaced = false;
            }
        });

        textNoteInputBkgImg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // center input controls horizontally after layout change
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Centres the background horizontally with integer division. For example, a 600 px
                // screen and a 400 px image give x = 100, and the buttons go 50 dp to the right of
                // the image's right edge.
                textNoteInputBkgImg.setX((screenWidth - (right - left)) / 2);
                textNoteInput.setX(textNoteInputBkgImg.getX() + 10*pixelDensity);
                textNoteAcceptBtn.setX(textNoteInputBkgImg.getX() + textNoteInputBkgImg.getWidth() + 50*pixelDensity);
                textNoteCancelBtn.setX(textNoteInputBkgImg.getX() + textNoteInputBkgImg.getWidth() + 50*pixelDensity);
            }
        });
        textNoteInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // align text note background after layout change
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first layout pass is skipped, leaving the background at its off-screen
                // -300dp. layoutPasses is a field and is never reset, so only the first pass in this
                // fragment's life is skipped. Later passes pin the controls to the bottom of the
                // visible window frame. With a frame height of 800px at density 2, the background
                // goes to 280, the input to 320, Accept to 520 and Cancel to 640.
                if (layoutPasses > 0) { // skip the initial layout pass
                    Rect visibleFrameRect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrameRect);
                    float visibleFrameBtm = visibleFrameRect.height();
                    textNoteInputBkgImg.setY(visibleFrameBtm - (260 * pixelDensity));
                    textNoteInputBkgImg.setVisibility(View.VISIBLE);
                    textNoteInput.setY(visibleFrameBtm - (240 * pixelDensity));
                    textNoteAcceptBtn.setY(visibleFrameBtm - (140 * pixelDensity));
                    textNoteCancelBtn.setY(visibleFrameBtm - (80 * pixelDensity));

                }
                layoutPasses++;
            }
        });
        textNoteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in a field because createTextNoteMarker reads the text after the EditText
                // has already been removed.
                textNoteInputString = s.toString();
                if (textNoteInputString.length() > 0) {// display Accept button
                    textNoteAcceptBtn.setVisibility(View.VISIBLE);
                } else {
                    textNoteAcceptBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        textNoteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts on the IME Done action, on a null action or on an Enter key, and only
                // when the field is not empty. It then follows the same path as the Accept button.
                if (v.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    swapTextNoteImages(); // shrink note input bkg image and place marker
                    removeTextNoteInputControls();
                    return true;
                }
                return false;
            }
        });
        fragmentViewContainer.addView(textNoteInput, params);

        // Asks for the soft keyboard. The resulting resize of the visible frame triggers the
        // layout listener that moves the controls above the keyboard.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textNoteInput, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Takes the centre of the background image as the marker location before the image is scaled.
     * For example, an image at (100, 280) measuring 400 by 300 gives (300, 430). It then shrinks
     * the image to 0.3 by 0.24 over 500 ms, and when the animation ends it removes the image and
     * creates the marker there.
     */
    private void swapTextNoteImages() {
        // Determine marker placement location
        final float markerLocationX = textNoteInputBkgImg.getX() + (textNoteInputBkgImg.getWidth() / 2);
        final float markerLocationY = textNoteInputBkgImg.getY() + (textNoteInputBkgImg.getHeight() / 2);
        // resize label
        textNoteInputBkgImg.animate().scaleX(0.3f).scaleY(0.24f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove image elements and place marker
                fragmentViewContainer.removeView(textNoteInputBkgImg);
                // The image is removed only after the animation ends, so the shrink is visible.
                // The marker is created after that, at the location captured earlier.
                textNoteInputBkgImg = null;
                //place marker
                createTextNoteMarker(markerLocationX, markerLocationY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void createTextNoteMarker(float x, float y) {
        // Offsets the marker 30 dp left and 85 dp up from the given centre. The stored data
        // position matches, so a saved note reloads where the marker first appeared.
        float targetX = x - (30 * pixelDensity);
        float targetY = y - (85 * pixelDensity);
        // create data container
        noteData = new InlineNoteData();
        noteData.setMrkPosX(targetX);
        noteData.setMrkPosY(targetY);
        noteData.setTextStr(textNoteInputString);
        // The marker shows at most 8 characters, so "Slow down here" is shown as "Slow dow". The
        // full text goes into the data entry. Both accept paths require at least one character.
        int len = (textNoteInputString.length() < 8) ? textNoteInputString.length() : 8;
        String shortText = textNoteInputString.substring(0, len);
        noteData.setMarkerLbl(shortText);

        // The entry is added before moveMarkerOnDrag is called, so the index passed there points
        // at this note.
        textNoteDataTempArr.add(noteData);
        // create marker and apply at given location
        TextNoteMarker textNoteMarker = new TextNoteMarker(context, shortText);
        textNoteMarker.setX(targetX);
        textNoteMarker.setY(targetY);
        textRemarksTempContainer.addView(textNoteMarker);
        currentMarkerRef = textNoteMarker;

        fadeOutDimFilter(); // enable all tool btns

        // if used from bkg gesture
        if (longPressX != 0.0f) {
            // When the overlay was opened by a long press, the first note moves to 50 dp right and
            // 20 dp below the pressed point. The coordinates are then cleared, so later notes stay
            // where they were created.
            moveMarkerOnTap(longPressX + (50 * pixelDensity), longPressY + (20 * pixelDensity));
            longPressX = 0.0f;
            longPressY = 0.0f;
        }

        moveMarkerOnDrag(textNoteMarker, null, textNoteDataTempArr.indexOf(noteData));
    }

    private void removeTextNoteInputControls() {
        // Hides the keyboard first, using the input's window token while the input is still
        // attached, then removes the input and both buttons. The background image is left for the
        // caller to handle.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textNoteInput.getWindowToken(), 0);
        fragmentViewContainer.removeView(textNoteInput);
        fragmentViewContainer.removeView(textNoteAcceptBtn);
        fragmentViewContainer.removeView(textNoteCancelBtn);
    }


    //===== REMARK LABEL (KEYBOARD) =====//

    private void createRemarkLabelInput() {
        // Builds the one-line remark input, the Accept and Cancel buttons, and the horizontal
        // color scroller. renderColorsPalette is called after inputType is set to KEYBOARD, so it
        // creates the horizontal scroller that this method's layout listener moves. Everything
        // starts 100 dp above the screen until that listener positions it above the keyboard.
        noteType = REMARK_LABEL;
        inputType = KEYBOARD;

        // reset scale if not started from a long press
        if (currentScaleFactor > 1.0f && longPressX == 0.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
        // remove remark label temp marker
        if (remarkLblTempBkg != null) {
            textRemarksTempContainer.removeView(remarkLblTempBkg);
            remarkLblTempBkg = null;
        }
        // Render dim filter
        dimFilter.setVisibility(View.VISIBLE);
        dimFilter.setAlpha(1.0f);
        // create input
        Typeface labelTF = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");
        remarkLabelInput = new EditText(context);
        // 260 dp wide on tablets and 220 dp on phones. On a 600 px tablet at density 1 the input
        // is centred at x = 170, while on phones it sits 20 dp from the left.
        int prefWidth = (!isPhone) ? (int) (260 * pixelDensity) : (int) (220 * pixelDensity);
        int prefHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (!isPhone){ // tablet
            remarkLabelInput.setX((screenWidth - prefWidth) / 2);
            remarkLabelInput.setTextSize(18);
        } else{ // phone
            remarkLabelInput.setX(20 * pixelDensity);
            remarkLabelInput.setTextSize(16);
        }
        remarkLabelInput.setLayoutParams(new FrameLayout.LayoutParams(prefWidth, prefHeight));
        remarkLabelInput.setY(-100 * pixelDensity);
        remarkLabelInput.setPadding((int) (5 * pixelDensity), (int) (2 * pixelDensity), (int) (5 * pixelDensity), (int) (2 * pixelDensity));
        remarkLabelInput.setMaxLines(1);
        // Labels are limited to 30 characters, which also limits how wide createTempRemarkMarker's
        // background can get.
        remarkLabelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        remarkLabelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        remarkLabelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        remarkLabelInput.setBackgroundColor(Color.WHITE);
        remarkLabelInput.setTypeface(labelTF);
        remarkLabelInput.setTextColor(remarkCurrentColor);
        remarkLabelInput.requestFocusFromTouch();

        // create colors scroller
        renderColorsPalette();
        // create Accept button
        remarkLabelAcceptBtn = new Button(context);
        if (!isPhone) {
            remarkLabelAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            remarkLabelAcceptBtn.setX(remarkLabelInput.getX() + prefWidth + (30 * pixelDensity));
            remarkLabelAcceptBtn.setY(-100 * pixelDensity);
            remarkLabelAcceptBtn.setBackgroundResource(R.drawable.btn_beige_bkg);
            remarkLabelAcceptBtn.setText("Accept");
            remarkLabelAcceptBtn.setGravity(Gravity.CENTER);
            remarkLabelAcceptBtn.setTextSize(19);
            remarkLabelAcceptBtn.setTextColor(Color.WHITE);
            remarkLabelAcceptBtn.setShadowLayer(1, 1, 1, 0xFF000000);
        } else {
            // Phone buttons are square icons, 38 dp wide, or 44 dp when the smallest width is
            // above 320 dp. The gap after the input grows to match, from 2 dp to 15 dp.
            float size = 38;
            if(screenSWDP > 320.0f) {size = 44;} // adjust size for wider devices
            remarkLabelAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams((int) (size * pixelDensity), (int) (size * pixelDensity)));
            remarkLabelAcceptBtn.setY(-100 * pixelDensity);
            remarkLabelAcceptBtn.setBackgroundResource(R.drawable.checkmark_btn_img_nfr_ph);
            if(screenSWDP > 320.0f)remarkLabelAcceptBtn.setX(remarkLabelInput.getX() + prefWidth + (15 * pixelDensity));
            else remarkLabelAcceptBtn.setX(remarkLabelInput.getX() + prefWidth + (2 * pixelDensity));
        }

        remarkLabelAcceptBtn.setVisibility(View.INVISIBLE);
        fragmentViewContainer.addView(remarkLabelAcceptBtn);
        remarkLabelAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// place marker
                try {
                    // The label is placed at the input's current screen position.
                    // createTempRemarkMarker then lifts it by 64 dp and adds its background.
                    createTempRemarkMarker(remarkLabelInput.getText().toString(), remarkLabelInput.getX(), remarkLabelInput.getY());
                    // remove EditText, Buttons and colors scroller
                    removeRemarkLabelInputControls();
                    markerHasBeenPlaced = false;// for move marker on tap
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // create Cancel button
        remarkLabelCancelBtn = new Button(context);
        if (!isPhone) {
            remarkLabelCancelBtn.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            remarkLabelCancelBtn.setX(remarkLabelInput.getX() + prefWidth + (30 * pixelDensity));
            remarkLabelCancelBtn.setY(-100 * pixelDensity);
            remarkLabelCancelBtn.setBackgroundResource(R.drawable.btn_gray_bkg);
            remarkLabelCancelBtn.setText("Cancel");
            remarkLabelCancelBtn.setGravity(Gravity.CENTER);
            remarkLabelCancelBtn.setTextSize(19);
            remarkLabelCancelBtn.setTextColor(Color.WHITE);
            remarkLabelCancelBtn.setShadowLayer(1, 1, 1, 0xFF000000);
        } else {
            float offsetX = 40, size = 38;
            if(screenSWDP > 320.0f) {offsetX = 50; size = 44;} // adjust size for wider devices
            remarkLabelCancelBtn.setLayoutParams(new FrameLayout.LayoutParams((int) (size * pixelDensity), (int) (size * pixelDensity)));
            remarkLabelCancelBtn.setX(screenWidth - (offsetX * pixelDensity));
            remarkLabelCancelBtn.setY(-100 * pixelDensity);
            remarkLabelCancelBtn.setBackgroundResource(R.drawable.cancel_btn_img_nfr_ph);
        }

        fragmentViewContainer.addView(remarkLabelCancelBtn);
        remarkLabelCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // to cancel remark creation
                // Cancel discards the input without touching the temporary lists.
                fragmentViewContainer.removeView(v);
                removeRemarkLabelInputControls();
                textRemarksTempContainer.removeView(remarkLabel);
                remarkLabel = null;

                // The Save button is disabled, and the discard sound played, only when nothing at
                // all has been created in this fragment.
                if (remarkLabelsDataTempArr.size() == 0 && textNoteDataTempArr.size() == 0) {
                    saveBtn.setAlpha(0.4f);saveBtn.setEnabled(false);
                    // Sound Effect for canceling RemarkLabel creation
                    if (soundEffectsON) {
                        MediaPlayer sfx = MediaPlayer.create(context, R.raw.throw_away);
                        sfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        sfx.start();
                    }
                }
                if (currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
                markerHasBeenPlaced = false;
            }
        });
        remarkLabelInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // align remark-label input after layout change
                Rect visibleFrameRect = new Rect();
                // Positions the controls from the height of the visible window frame, which
                // shrinks while the keyboard is open.
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrameRect);

                float visibleFrameBtm = visibleFrameRect.height();
                // If the frame is within 100 dp of the full screen height, the keyboard is taken
                // as not yet shown and two thirds of the frame height is used. Example:
                // screenHeight 976, density 1, frame 950 gives 633.3, the input at 561.3 on wider
                // devices, and the scroller at 453.3.
                if(visibleFrameBtm > (screenHeight - (100*pixelDensity))) visibleFrameBtm = visibleFrameRect.height()/1.5f;
                if(screenSWDP > 320.0f) { // for wider devices
                    remarkLabelInput.setY(visibleFrameBtm - (72 * pixelDensity));
                    remarkLabelAcceptBtn.setY(visibleFrameBtm - (82 * pixelDensity));
                    remarkLabelCancelBtn.setY(visibleFrameBtm - (82 * pixelDensity));
                } else {
                    remarkLabelInput.setY(visibleFrameBtm - (68 * pixelDensity));
                    remarkLabelAcceptBtn.setY(visibleFrameBtm - (74 * pixelDensity));
                    remarkLabelCancelBtn.setY(visibleFrameBtm - (74 * pixelDensity));
                }
                colorSamplesScrollerFrame.setY(visibleFrameBtm - (181 * pixelDensity));
                colorSamplesScroller.setY(visibleFrameBtm - (180 * pixelDensity));


            }
        });
        // check for input and display/hide accept button accordingly
        remarkLabelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accept is shown only while the field has text, so an empty label cannot be
                // placed by tapping it.
                if (s.toString().length() > 0) {// display Accept button
                    remarkLabelAcceptBtn.setVisibility(View.VISIBLE);
                } else {
                    remarkLabelAcceptBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        remarkLabelInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {  // place marker and remove input controls
                        // Same placement as Accept, but markerHasBeenPlaced is left as
                        // createTempRemarkMarker set it.
                        createTempRemarkMarker(remarkLabelInput.getText().toString(), remarkLabelInput.getX(), remarkLabelInput.getY());
                        removeRemarkLabelInputControls();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        fragmentViewContainer.addView(remarkLabelInput);
        // show keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(remarkLabelInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void removeRemarkLabelInputControls() {
        // Hides the keyboard while the input is still attached, then removes every control this
        // input created, including the horizontal color views.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(remarkLabelInput.getWindowToken(), 0);

        fragmentViewContainer.removeView(remarkLabelInput);
        fragmentViewContainer.removeView(remarkLabelCancelBtn);
        fragmentViewContainer.removeView(remarkLabelAcceptBtn);
        fragmentViewContainer.removeView(colorSamplesScroller);
        fragmentViewContainer.removeView(colorSamplesScrollerFrame);

        // Fading the dim filter is also what re-enables the toolbar, Undo and Save once the new
        // label exists.
        fadeOutDimFilter();

    }


    //===== Remark Label (TABLE) for REMARKS TABLE & REMARK LABEL (KEYBOARD) =====//

    public void createTempRemarkMarker(String remark, float x, float y) {

        // Called while the remarks table may still be open. In that case the panel and its color
        // column are torn down first, in the same way as for the dim filter and Undo.
        if (remarksPanelContainer.getVisibility() == View.VISIBLE) { // in Remark Table mode
            remarksPanelContainer.removeViewAt(0);
            remarksPanelContainer.setVisibility(View.GONE);
            if (inputType != TABLE) {
                fragmentViewContainer.removeView(colorSamplesScroller);
                fragmentViewContainer.removeView(colorSamplesScrollerFrame);
            } else {
                remarksColorsVPanelBkg.setVisibility(View.INVISIBLE);
                colorsVPanelScrollView.removeViewAt(0);
                colorsVPanelScrollView.setVisibility(View.INVISIBLE);
            }
        }
        Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");
        // create marker
        Paint textPaint = new Paint();
        // Measures the text at size 18 and scales it by density, then adds padding of 24 dp, or 16
        // dp on phones. Example: text measuring 100 px at density 2 on a tablet gives 200 + 48 =
        // 248 px.
        textPaint.setTypeface(customTypeface);
        textPaint.setTextSize(18);
        float widgetOverhead = 24 * pixelDensity;
        if (isPhone) widgetOverhead = 16 * pixelDensity;
        int markerWidth = (int) ((textPaint.measureText(remark) * pixelDensity) + widgetOverhead);

        remarkLblTempBkg = new ImageView(context);
        remarkLblTempBkg.setBackgroundResource(R.drawable.remark_lbl_temp_bkg);
        remarkLblTempBkg.setLayoutParams(new RelativeLayout.LayoutParams(markerWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The background sits 6 dp left of the label and 6 dp above it, since the label itself is
        // lifted 64 dp and the background 70 dp.
        remarkLblTempBkg.setX(x - (6 * pixelDensity));
        remarkLblTempBkg.setY(y - (70 * pixelDensity));
        textRemarksTempContainer.addView(remarkLblTempBkg);

        // The label takes the color current at creation. Later palette changes do not recolor
        // labels that are already placed.
        RemarkLabel remarkLabel = new RemarkLabel(context, remark, remarkCurrentColor);
        remarkLabel.setX(x);
        remarkLabel.setY(y - (64 * pixelDensity));
        textRemarksTempContainer.addView(remarkLabel);
        // create data container
        noteData = new InlineNoteData();
        noteData.setMrkPosX(remarkLabel.getX());
        noteData.setMrkPosY(remarkLabel.getY());
        noteData.setTextStr(remark);
        noteData.setRemarkColor(remarkCurrentColor);

        remarkLabelsDataTempArr.add(noteData);
        // The index is captured for the drag listener, which writes positions back to this slot.
        // Undo only removes from the end, so earlier labels keep valid indexes.
        int index = remarkLabelsDataTempArr.indexOf(noteData);

        fadeOutDimFilter(); // enable all tool btns

        currentMarkerRef = remarkLabel;
        // Re-arms tap relocation, so one tap on the page can still move this new label.
        markerHasBeenPlaced = false; // for move marker on tap

        // if used from bkg gesture
        if (longPressX != 0.0f) {
            moveMarkerOnTap(longPressX + (50 * pixelDensity), longPressY + (20 * pixelDensity));
            longPressX = 0.0f;
            longPressY = 0.0f;
        }

        // noteType is REMARK_LABEL on both remark paths, so moveMarkerOnDrag attaches the listener
        // to this label.
        moveMarkerOnDrag(null, remarkLabel, index);

    }

    private void launchRemarksTable() {
        // Opens the remarks panel and the vertical color column over the dimmed page. The toolbar
        // is disabled and Undo is enabled so that it can close the table.
        noteType = REMARK_LABEL;
        inputType = TABLE;

        // reset scale if not started from a long press
        if (longPressX == 0.0f && currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);

        enableToolbarButtons(false);
        // Enable Undo button when Table is up
        undoBtn.setEnabled(true);

        // remove remark label temp marker
        if (remarkLblTempBkg != null) {
            textRemarksTempContainer.removeView(remarkLblTempBkg);
            remarkLblTempBkg = null;
        }
        // render dim filter
        dimFilter.setVisibility(View.VISIBLE);
        dimFilter.setAlpha(1.0f);

        // render remarks panel
        remarksPanelContainer.setVisibility(View.VISIBLE);
        // The panel is given the current color. updateColorChoice replaces it with a new panel
        // whenever the color changes.
        RemarksPanel remarksPanel = new RemarksPanel(context, remarkCurrentColor, false);
        remarksPanelContainer.addView(remarksPanel);

        renderColorsPalette();
    }

    //===== COLORS SCROLLER =====//

    private void renderColorsPalette() { // highlights the current color

        // Rebuilds the twelve-color palette and its sample views, horizontally for keyboard input
        // or vertically for the table, and highlights the current color.
        colorValuesArr = new ArrayList<>();
        // add red as default
        colorValuesArr.add(0xFFFA051A);
        // add 11 more colors to the colors array
        colorValuesArr.add(0xFF088C5E);
        colorValuesArr.add(0xFF1F1FFA);
        colorValuesArr.add(0xFFFA8021);
        colorValuesArr.add(0xFF7A26BD);
        colorValuesArr.add(0xFFA3260A);
        colorValuesArr.add(0xFFFFF029);
        colorValuesArr.add(0xFF7DD40A);
        colorValuesArr.add(0xFFF578ED);
        colorValuesArr.add(0xFF458FF0);
        colorValuesArr.add(0xFF1AFCF5);
        colorValuesArr.add(0xFF261400);

        // The frame runs 50 dp per color plus 10 dp: with 12 colors that is 610 dp long, and it is
        // 46 dp thick horizontally or 44 dp wide vertically.
        int helperFrameWidth = (int) ((colorValuesArr.size() * 50 + 10) * pixelDensity);
        int helperFrameHeight = (int) (46 * pixelDensity);

        if (inputType == TABLE) {
            helperFrameWidth = (int) (44 * pixelDensity);
            helperFrameHeight = (int) ((colorValuesArr.size() * 50 + 10) * pixelDensity);
        }

        // Transparent helper frame
        RelativeLayout helperFrame = new RelativeLayout(context);
        helperFrame.setLayoutParams(new RelativeLayout.LayoutParams(helperFrameWidth, helperFrameHeight));

        // initialize colors scroller containers
        if (inputType == TABLE) {
            // The vertical column comes from the layout and only receives the frame as its child,
            // which is why teardown removes child 0 instead of removing the views.
            remarksColorsVPanelBkg = (FrameLayout) fragmentViewContainer.findViewById(R.id.remarks_table_colors_scroller_bkg);
            remarksColorsVPanelBkg.setVisibility(View.VISIBLE);

            colorsVPanelScrollView = (NestedScrollView) fragmentViewContainer.findViewById(R.id.colors_scroller_vertical);
            colorsVPanelScrollView.setVisibility(View.VISIBLE);
            colorsVPanelScrollView.addView(helperFrame);

        } else {// horizontal colors scroller
            // The horizontal scroller and its frame are new views each time, added to
            // fragmentViewContainer and removed again by the input teardown code.
            colorSamplesScrollerFrame = new ImageView(context);
            colorSamplesScrollerFrame.setBackgroundResource(R.drawable.colors_hscroller_frame);
            colorSamplesScrollerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            colorSamplesScrollerFrame.setX((screenWidth - (260 * pixelDensity)) / 2);
            colorSamplesScrollerFrame.setY(-100 * pixelDensity);

            colorSamplesScroller = new HorizontalScrollView(context);
            colorSamplesScroller.setLayoutParams(new FrameLayout.LayoutParams((int) (258 * pixelDensity), (int) (44 * pixelDensity)));
            colorSamplesScroller.setBackgroundResource(R.drawable.drawing_colors_scroller_container);
            colorSamplesScroller.setX((screenWidth - (258 * pixelDensity)) / 2);
            colorSamplesScroller.setY(-100 * pixelDensity);

            fragmentViewContainer.addView(colorSamplesScrollerFrame);
            fragmentViewContainer.addView(colorSamplesScroller);

            colorSamplesScroller.addView(helperFrame);
        }

        // indexOf returns -1 for a color that is not in the palette, in which case no sample is
        // highlighted.
        int indexOfCurrentColor = colorValuesArr.indexOf(remarkCurrentColor);
        colorSamplesArr = new ArrayList<>();
        // add color samples to helper frame
        for (int i = 0; i < colorValuesArr.size(); i++) {
            boolean isSelected = false;
            if (i == indexOfCurrentColor) isSelected = true;

            float sampleX, sampleY;
            if (inputType == TABLE) {
                sampleX = 2 * pixelDensity;
                sampleY = (3 * pixelDensity) + (i * 50 * pixelDensity);
            } else { // keyboard
                sampleX = (3 * pixelDensity) + (i * 50 * pixelDensity);
                sampleY = 2 * pixelDensity;
            }

            ColorSample colorSample = new ColorSample(context, colorValuesArr.get(i), isSelected);
            colorSample.setX(sampleX);
            colorSample.setY(sampleY);
            // Each sample's id is its palette index (0 to 11), which the click handler passes to
            // updateColorChoice.
            colorSample.setId(i);

            helperFrame.addView(colorSample);
            colorSample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateColorChoice(v.getId());
                }
            });
            colorSamplesArr.add(colorSample);
        }
    }

    private void updateColorChoice(int colorSampleId) { // pass id of View to update
        // Uses the clicked sample's index to set the color and update the highlight. In KEYBOARD
        // mode only the input text is recolored; any other mode replaces the table panel.
        remarkCurrentColor = colorValuesArr.get(colorSampleId);
        for (int i = 0; i < colorValuesArr.size(); i++) {
            boolean isSelected = false;
            if (i == colorSampleId) isSelected = true;
            colorSamplesArr.get(i).setSelected(isSelected);
        }
        // update remark label input text color
        if (inputType == KEYBOARD) remarkLabelInput.setTextColor(remarkCurrentColor);
        else { // TABLE mode - rebuild remarks panel with the new color
            remarksPanelContainer.removeViewAt(0);
            RemarksPanel remarksPanel = new RemarksPanel(context, remarkCurrentColor, false);
            remarksPanelContainer.addView(remarksPanel);
        }

    }

    private void fadeOutDimFilter() {
        // Fades the dim filter with the default animation duration. All re-enabling waits until
        // the fade ends, so the controls stay inactive during the fade.
        dimFilter.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dimFilter.setVisibility(View.GONE);

                // Enable SaveBtn when Note is created
                if (textNoteDataTempArr.size() > 0 || remarkLabelsDataTempArr.size() > 0) {
                    // Save is re-enabled only if at least one note or label is pending.
                    saveBtn.setAlpha(1.0f);saveBtn.setEnabled(true);
                }
                // Enable Undo Btn when Note is created
                undoBtn.setEnabled(true);
                // enable all toolbar btn after dim filter fades
                enableToolbarButtons(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void enableToolbarButtons(boolean enableAction) {
        // Enables or disables each registered button and shows disabled ones at 30% opacity.
        for (Button button : toolbarBtnsArr) {
            button.setEnabled(enableAction);
            if (!enableAction) {
                button.setAlpha(0.3f);
            } else {
                button.setAlpha(1.0f);
            }
        }
    }

    private void moveMarkerOnTap(float tapPosX, float tapPosY) {
        // The temporary label background is dropped first, because it would not follow the
        // marker's move.
        if (remarkLblTempBkg != null) {
            textRemarksTempContainer.removeView(remarkLblTempBkg);
            remarkLblTempBkg = null;
        }
        // marker target position
        float targetX;
        float targetY;

        // The offsets differ by marker type: 30 dp and 25 dp for text notes, 40 dp and 15 dp for
        // labels. Example: a tap at (500, 400) at density 2 puts a text note at (440, 350).
        if (currentMarkerRef instanceof TextNoteMarker) {
            targetX = tapPosX - (30 * pixelDensity);
            targetY = tapPosY - (25 * pixelDensity);
        } else {
            targetX = tapPosX - (40 * pixelDensity);
            targetY = tapPosY - (15 * pixelDensity);
        }
        final float destX = targetX;
        final float destY = targetY;

        // The marker slides to its target over 400 ms. The data entry, the zoom and the placed
        // flag are updated only when the slide ends.
        currentMarkerRef.animate().x(targetX).y(targetY).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final position is written to the last entry of the marker's list. This relies
                // on currentMarkerRef being the marker for the most recently added note.
                if (currentMarkerRef instanceof TextNoteMarker) {
                    textNoteDataTempArr.get(textNoteDataTempArr.size() - 1).setMrkPosX(destX);
                    textNoteDataTempArr.get(textNoteDataTempArr.size() - 1).setMrkPosY(destY);
                } else {
                    remarkLabelsDataTempArr.get(remarkLabelsDataTempArr.size() - 1).setMrkPosX(destX);
                    remarkLabelsDataTempArr.get(remarkLabelsDataTempArr.size() - 1).setMrkPosY(destY);
                }
                // zoom in on the marker if not zoomed in yet
                if (currentScaleFactor < 2.5f) updateViewsScaleAndPosition(2.5f, destX, destY);
                markerHasBeenPlaced = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void moveMarkerOnDrag(final TextNoteMarker textNoteMarker, final RemarkLabel remarkLabel, final int index) {

        // The view is chosen by noteType as it is at the time of the call, so callers set noteType
        // before creating the marker.
        final View targetView = (noteType == TEXT_NOTE) ? textNoteMarker : remarkLabel;

        targetView.setOnTouchListener(new View.OnTouchListener() {
            float prevPositionX = 0.0f;
            float prevPositionY = 0.0f;
            float deltaX = 0.0f;
            float deltaY = 0.0f;
            float resultTrueX = 0.0f;
            float resultTrueY = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event means drags that start on a marker never reach
                // the container's gesture detector.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (remarkLblTempBkg != null) { //remove temp background for dragging
                            textRemarksTempContainer.removeView(remarkLblTempBkg);
                            remarkLblTempBkg = null;
                        }
                        // The marker's position and the finger's raw screen point are recorded
                        // when the finger goes down, and later moves are measured from them.
                        resultTrueX = v.getX();
                        resultTrueY = v.getY();
                        prevPositionX = event.getRawX();
                        prevPositionY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // raw deltas adjusted by the container scale
                        deltaX = event.getRawX() - prevPositionX;
                        deltaY = event.getRawY() - prevPositionY;

                        // Screen deltas are divided by the container scale, so at 2.5 a 50 px
                        // finger move shifts the marker by 20 units and it stays under the finger.
                        resultTrueX = resultTrueX + (deltaX / textRemarksTempContainer.getScaleX());
                        resultTrueY = resultTrueY + (deltaY / textRemarksTempContainer.getScaleY());

                        prevPositionX = event.getRawX();
                        prevPositionY = event.getRawY();

                        targetView.setX(resultTrueX);
                        targetView.setY(resultTrueY);
                        break;
                    case MotionEvent.ACTION_UP:
                        // store new position to data set
                        if (textNoteMarker != null) {
                            // The list is chosen by which marker argument is non-null, and the
                            // entry by the index captured when the marker was created.
                            textNoteDataTempArr.get(index).setMrkPosX(resultTrueX);
                            textNoteDataTempArr.get(index).setMrkPosY(resultTrueY);
                        } else {
                            remarkLabelsDataTempArr.get(index).setMrkPosX(resultTrueX);
                            remarkLabelsDataTempArr.get(index).setMrkPosY(resultTrueY);
                        }
                        // zoom in on the marker if not zoomed in yet
                        if (currentScaleFactor < 2.5f) updateViewsScaleAndPosition(2.5f, resultTrueX, resultTrueY);
                        break;
                }
                // Zooming in on release makes the first drag act like a tap placement, centring
                // the view on the dropped marker.
                return true;
            }
        });
    }


    //===== CREATE FILE =====//

    private void saveTextNote() throws Exception {
        // Resets zoom, then appends the pending text notes to the page's PageNotesMap and rewrites
        // it. Exceptions propagate to the Save handler.
        if (currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);

        // Create the directory for the lesson
        Date date = new Date();
        // The folder name uses today's date in the default locale's medium format, so notes saved
        // on different days go into separate lesson folders.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        String lessonDateString = "Lesson on " + dateFormat.format(date);
        // The date folder name is appended directly to lessonsDirPath, so that path has to end
        // with a separator.
        File lessonsDir = new File(lessonsDirPath + lessonDateString);
        // mkdir creates only this last level and returns false if the folder already exists, which
        // is the normal case for a second save on the same day.
        lessonsDir.mkdir();
        // Create the sub-directory for the page within the lesson directory
        File pageFolder = new File(lessonsDir, "Page " + (pageIndex + 1));
        // Each page has its own folder inside the lesson folder, named from the one-based page
        // number.
        pageFolder.mkdir();
        // Create the object to be serialized in the pageFolder directory, storing the
        // map containing ArrayLists of the data required to duplicate Text Notes
        File noteDataMapFile = new File(pageFolder, "PageNotesMap");
        // One map per page holds both note kinds, under the keys "TextNotes" and "RemarkLabels".
        HashMap<String, ArrayList<InlineNoteData>> notesMap;
        ArrayList<InlineNoteData> textNotesArr = null;


        if (noteDataMapFile.exists()) {
            FileInputStream noteDataInStream = new FileInputStream(noteDataMapFile);
            ObjectInputStream noteDataObjectInStream = new ObjectInputStream(noteDataInStream);
            // The unchecked cast requires the file to hold a map of this shape, as written by this
            // class. Any other content throws into the Save handler.
            notesMap = (HashMap<String, ArrayList<InlineNoteData>>) noteDataObjectInStream.readObject();
            noteDataObjectInStream.close();

            // The key is missing when only remark labels have been saved for this page so far.
            if (notesMap.get("TextNotes") != null)
                textNotesArr = notesMap.get("TextNotes");
            else textNotesArr = new ArrayList<InlineNoteData>();

        } else {// file does not exist
            notesMap = new HashMap<String, ArrayList<InlineNoteData>>();
            textNotesArr = new ArrayList<InlineNoteData>();
        }

        // New notes are appended after the stored ones, keeping creation order.
        textNotesArr.addAll(textNoteDataTempArr);// add current items to previous
        notesMap.put("TextNotes", textNotesArr);

        // Writes the whole map back over the file, so the other note kind read in above is kept.
        FileOutputStream noteDataOutStream = new FileOutputStream(noteDataMapFile);
        ObjectOutputStream noteDataObjectOutStream = new ObjectOutputStream(noteDataOutStream);
        noteDataObjectOutStream.writeObject(notesMap);
        noteDataObjectOutStream.close();
        // Update inline notes for the lesson
        ((Activity_Lesson_Practice) getActivity()).requestUpdateInlineNotes(lessonsDir.getPath());
    }

    /**
     * Same steps as saveTextNote, but for "RemarkLabels". When both lists have data, the Save
     * handler runs saveTextNote first, so this call reads the file it just wrote and the file ends
     * up with both keys.
     */
    private void saveRemarks() throws Exception {
        if (currentScaleFactor > 1.0f) updateViewsScaleAndPosition(1.0f, 0, 0);
        // Create the directory for the lesson
        Date date = new Date();
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        String lessonDateString = "Lesson on " + dateFormat.format(date);
        File lessonsDir = new File(lessonsDirPath + lessonDateString);
        lessonsDir.mkdir();
        // Create the sub-directory for the page within the lesson directory
        File pageFolder = new File(lessonsDir, "Page " + (pageIndex + 1));
        pageFolder.mkdir();
        // Create the object to be serialized in the pageFolder directory, storing the
        // map containing ArrayLists of the data required to duplicate Remark Labels
        File noteDataMapFile = new File(pageFolder, "PageNotesMap");
        HashMap<String, ArrayList<InlineNoteData>> notesMap;
        ArrayList<InlineNoteData> remarkLabelsArr = null;


        if (noteDataMapFile.exists()) { // read out file and update stored data
            FileInputStream noteDataInStream = new FileInputStream(noteDataMapFile);
            ObjectInputStream noteDataObjectInStream = new ObjectInputStream(noteDataInStream);
            notesMap = (HashMap<String, ArrayList<InlineNoteData>>) noteDataObjectInStream.readObject();
            noteDataObjectInStream.close();
            // check if there has been any data saved
            if (notesMap.get("RemarkLabels") != null)
                remarkLabelsArr = notesMap.get("RemarkLabels");
            else
                remarkLabelsArr = new ArrayList<InlineNoteData>(); // initialize on first remark save

        } else {// does not exist - create file
            notesMap = new HashMap<String, ArrayList<InlineNoteData>>();
            remarkLabelsArr = new ArrayList<InlineNoteData>();
        }

        // Labels are appended after those already stored for the page.
        remarkLabelsArr.addAll(remarkLabelsDataTempArr);// add current items to previous
        notesMap.put("RemarkLabels", remarkLabelsArr);

        // The map is rewritten in full, which keeps the "TextNotes" entry that was read in.
        FileOutputStream noteDataOutStream = new FileOutputStream(noteDataMapFile);
        ObjectOutputStream noteDataObjectOutStream = new ObjectOutputStream(noteDataOutStream);
        noteDataObjectOutStream.writeObject(notesMap);
        noteDataObjectOutStream.close();
        // Update inline notes for the lesson
        ((Activity_Lesson_Practice) getActivity()).requestUpdateInlineNotes(lessonsDir.getPath());
    }


    // -----------------
    // Hint Labels
    // -----------------

    private void createHintLabel() {
        // Builds the single hint view once and adds it to the container. Showing and hiding
        // afterwards only change the container's visibility.
        String hintLabelBody = getString(R.string.text_remarks_gen_hints);
        hintLabel = new HintLabel(context, hintLabelBody, pixelDensity);
        hintLabelsContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.hint_labels_container);
        hintLabelsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLabelsContainer.setVisibility(View.GONE);
            }
        });
        // The click listener set above hides the container without cancelling a pending timer.
        // hideHintLabel is the path that does both.
        hintLabelsContainer.addView(hintLabel);

    }

    /**
     * A non-null button shows the hint at once. A null button, used on first open, schedules the
     * delayed popup.
     */
    private void displayHintLabel(View btn) {
        if (btn != null) {
            hintLabelsContainer.setVisibility(View.VISIBLE);
        } else {// Auto-Delayed popup
            // The timer runs on a background thread, so the check and the visibility change are
            // posted to the UI thread. The timer is cancelled after its single run.
            delayTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // null once the fragment is detached
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { // show only when no note is being created
                            // delayTimer is only touched on the UI thread: null here means the hint was dismissed
                            if (delayTimer == null) return;
                            if (!isCreatingNote) hintLabelsContainer.setVisibility(View.VISIBLE);
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }
            };
            // Runs once, 1500 ms later, unless hideHintLabel cancels it first.
            delayTimer.schedule(task, 1500);
        }
        // set toggle for future use
        SharedPreferences.Editor hintToggleEditor = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE).edit();
        // Both paths record that the hint has been seen. commit writes the change synchronously
        // before continuing.
        hintToggleEditor.putBoolean("TextRemarksHintLbl", false);
        hintToggleEditor.commit();
    }

    // accessible from Activity
    public void dismissHintLabel() {
        // hintLabel is set by createHintLabel, so calling this before the view is created does
        // nothing.
        if (hintLabel != null)
            hideHintLabel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending first-time hint is cancelled, as its timer needs this screen's activity
        dismissHintLabel();
    }

    private void hideHintLabel() {
        // The timer is cancelled and nulled first, so a popup that is already queued finds null in
        // its UI runnable and does not show again after the hide.
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        hintLabelsContainer.setVisibility(View.GONE);
    }


    // -----------------
    // Page Zoom Buttons
    // -----------------

    private void toggleZoomButtons(int btnID) {
        // The plus button zooms to 2.5 around the screen centre, and any other id returns to 1.0.
        // updateViewsScaleAndPosition sets currentScaleFactor again and keeps the plus button's
        // visibility in step.
        hideHintLabel();
        if (btnID == R.id.zoom_plus_btn) {
            currentScaleFactor = 2.5f;
            zoomPlusBtn.setVisibility(View.GONE);
        } else {
            currentScaleFactor = 1.0f;
            zoomPlusBtn.setVisibility(View.VISIBLE);
        }
        float pivotX = screenWidth / 2;
        float pivotY = screenHeight / 2;

        updateViewsScaleAndPosition(currentScaleFactor, pivotX, pivotY);
    }

    /**
     * Sends the new scale and pivot to the host first, so the page and this overlay share the same
     * metrics. It then animates the overlay to match and sets its scroll offset.
     */
    private void updateViewsScaleAndPosition(float scaleFactor, float pivotPointX, float pivotPointY) {

        // Scroller Scale & Pos // To State Metrics
        ((Activity_Lesson_Practice) getActivity()).updateCurrentPageScale_Position(scaleFactor, pivotPointX, pivotPointY);

        // Scroller Pivot: the given pivot point is used only when zoomed in
        if (scaleFactor != 2.5f) {
            pivotPointX = screenWidth / 2.0f;
            pivotPointY = screenHeight / 2.0f;
        }
        // The pivot is the point that stays fixed while scaling. Markers pass their own position,
        // so zooming to 2.5 keeps the marker in place on screen.
        textRemarksTempContainer.setPivotX(pivotPointX);
        textRemarksTempContainer.setPivotY(pivotPointY);


        // The scale animates with the default duration, while currentScaleFactor below changes
        // immediately, so gesture checks see the new scale at once.
        textRemarksTempContainer.animate().scaleX(scaleFactor).scaleY(scaleFactor);

        currentScaleFactor = scaleFactor;

        // At scale 1 the scroll is cleared. Otherwise it is copied from the host's page metrics,
        // which the host updates in the call above.
        if (currentScaleFactor == 1.0f) {
            // scroller scroll offset //reset to default
            textRemarksTempContainer.setScrollX(0);
            textRemarksTempContainer.setScrollY(0);
            zoomPlusBtn.setVisibility(View.VISIBLE);

        } else {
            // Scroller scroll Offset //set to lesson current value
            textRemarksTempContainer.setScrollX((int) ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics().getScrollOffsetX());
            textRemarksTempContainer.setScrollY((int) ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics().getScrollOffsetY());
            zoomPlusBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Handles gestures on the empty overlay: a tap relocates the newest unplaced marker, and a
     * scroll pans the page while zoomed.
     */
    class NoteCreationGesturesListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to report the tap and scroll that
            // follow.
            if (hintLabelsContainer.getVisibility() == View.VISIBLE) hideHintLabel();
            return true; // true to receive the subsequent events of the gesture
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap moves the marker only while a marker exists and has not yet been placed by a
            // tap. moveMarkerOnTap sets the flag, and the next marker, Accept or Cancel clears it.
            if (currentMarkerRef != null && !markerHasBeenPlaced) {
                // take scroller pos into account
                float tapX = e.getX() + textRemarksTempContainer.getScrollX();
                float tapY = e.getY() + textRemarksTempContainer.getScrollY();
                // The tap point is in view coordinates, so the container's scroll is added to map
                // it into the coordinates that markers use.
                moveMarkerOnTap(tapX, tapY);
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning is allowed only while zoomed in, and the scroll is held within a box of plus
            // or minus a fraction of the screen size.
            if (currentScaleFactor > 1.0f) {
                // bounding box
                float boundX = screenWidth / 3.3f;
                // Example: a 600 px screen gives boundX of about 181.8. The check is made before
                // the scroll is applied, so one large step can pass the bound and the next event
                // then pulls it back.
                float boundY = screenHeight / 3.3f;

                if (textRemarksTempContainer.getScrollX() < boundX && textRemarksTempContainer.getScrollX() > -boundX
                        && textRemarksTempContainer.getScrollY() < boundY && textRemarksTempContainer.getScrollY() > -boundY) {

                    // Page Scroller Pos // to State Metrics
                    ((Activity_Lesson_Practice) getActivity()).updateCurrentPageScrollOffset((int) distanceX, (int) distanceY);
                    // Page Scroller Pos
                    textRemarksTempContainer.scrollBy((int) distanceX, (int) distanceY);
                } else {
                    float correctionX = 0;
                    float correctionY = 0;
                    // Horizontal out of bounds correction
                    if (textRemarksTempContainer.getScrollX() >= boundX) {
                        // Pulls the scroll back to 2 px inside the bound. For example, scrollX 190
                        // gives a correction of -(190 - 179.8) = -10.2, which truncates to -10 and
                        // gives 180.
                        correctionX = -(textRemarksTempContainer.getScrollX() - (boundX - 2));
                    } else if (textRemarksTempContainer.getScrollX() <= -boundX) {
                        correctionX = -(textRemarksTempContainer.getScrollX() + (boundX - 2));
                    }
                    // Vertical out of bounds correction
                    if (textRemarksTempContainer.getScrollY() >= boundY) {
                        correctionY = -(textRemarksTempContainer.getScrollY() - (boundY - 2));
                    } else if (textRemarksTempContainer.getScrollY() <= -boundY) {
                        correctionY = -(textRemarksTempContainer.getScrollY() + (boundY - 2));
                    }

                    // Page Scroller Pos // to State Metrics
                    ((Activity_Lesson_Practice) getActivity()).updateCurrentPageScrollOffset((int) correctionX, (int) correctionY);
                    // Page Scroller Pos
                    textRemarksTempContainer.scrollBy((int) correctionX, (int) correctionY);
                }
            }
            // Each pan or correction is reported to the host before being applied, so the page
            // scroll follows the overlay.
            return true;
        }
    } //END - Gesture Listener for Text Notes marker placement and scroller scroll

    /**
     * A 40 dp palette swatch: a white square with a colored circle and a dark ring. While selected
     * it also draws a square border in the swatch's own color.
     */
    class ColorSample extends View {

        private boolean isSelected;
        private Rect bkgRect;
        private Paint bkgPaint;
        private Rect selectedBorder;
        private RectF fillRect;
        private RectF innerBorder;

        private Paint fillPaint;
        private Paint outerBorderPaint;
        private Paint innerBorderPaint;

        public ColorSample(Context context, int colorHex, boolean selected) {
            super(context);
            isSelected = selected;

            // The size matches the 50 dp spacing used in renderColorsPalette, which leaves a 10 dp
            // gap between swatches.
            this.setLayoutParams(new RelativeLayout.LayoutParams((int) (40 * pixelDensity), (int) (40 * pixelDensity)));
            // white bkg rect
            bkgRect = new Rect(0, 0, (int) (40 * pixelDensity), (int) (40 * pixelDensity));
            bkgPaint = new Paint();
            bkgPaint.setColor(Color.WHITE);
            bkgPaint.setStyle(Paint.Style.FILL);
            // selected border
            selectedBorder = new Rect((int) (2 * pixelDensity), (int) (2 * pixelDensity),
                    (int) (38 * pixelDensity), (int) (38 * pixelDensity));

            fillPaint = new Paint();
            outerBorderPaint = new Paint();
            innerBorderPaint = new Paint();
            // Each dp value is truncated to an int before use. At density 1.5 the fill runs from 9
            // to 51 px and the ring from 7 to 52 px.
            fillRect = new RectF((int) (6 * pixelDensity), (int) (6 * pixelDensity),
                    (int) (34 * pixelDensity), (int) (34 * pixelDensity));
            innerBorder = new RectF((int) (5 * pixelDensity), (int) (5 * pixelDensity),
                    (int) (35 * pixelDensity), (int) (35 * pixelDensity));

            fillPaint.setColor(colorHex);
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            outerBorderPaint.setColor(colorHex);
            outerBorderPaint.setAntiAlias(true);
            outerBorderPaint.setStyle(Paint.Style.STROKE);
            outerBorderPaint.setStrokeWidth(2f);
            innerBorderPaint.setColor(0xFF333333);
            innerBorderPaint.setAntiAlias(true);
            innerBorderPaint.setStyle(Paint.Style.STROKE);
            innerBorderPaint.setStrokeWidth(2f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(bkgRect, bkgPaint); // white bkg
            canvas.drawOval(fillRect, fillPaint);
            canvas.drawOval(innerBorder, innerBorderPaint);

            // The selection border is drawn last, so it lies over the white background around the
            // circle.
            if (isSelected) canvas.drawRect(selectedBorder, outerBorderPaint);
        }

        @Override
        public void setSelected(boolean state) {
            // Replaces the View method so that updateColorChoice can toggle the highlight.
            // invalidate makes onDraw run again with the new state.
            isSelected = state;
            invalidate();
        }
    } // END Color samples class

}
