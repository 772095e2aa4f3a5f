/*
 * Shows one lesson page as a zoomable layer that holds the page image and the notes placed on it,
 * and lets the user play, drag and delete those notes. onCreate reads the page arguments and
 * screen metrics and works out the sample flags and layoutScale. onCreateView builds the layer and
 * calls renderInlineNotes, which loads the page's PageNotesMap file and hands each list of
 * InlineNoteData to a render method; each view gets its list index as its id. Gestures on the
 * empty layer go through PageTouchListener, while each marker's own listeners start playback,
 * pop-ups or an edit session. Every move or delete is saved through updateNoteMarkersData, which
 * rebuilds the markers and ends edit mode.
 */
package com.dalranex.musiclessonnoter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The host must be an Activity_Lesson_Practice: onCreate casts getActivity() to it and most
 * handlers cast context to it, so any other host fails with a ClassCastException in onCreate.
 */
public class Fragment_CurrentPage extends Fragment {

    /**
     * Passed to updateNoteMarkersData to choose what is saved. NOTES writes pageNotesHashMap to
     * PageNotesMap; any other value writes questionsDataArr to QuestionsArrayList and notifies the
     * activity.
     */
    private static final int NOTES = 0;
    private static final int QUESTIONS = 1;

    /**
     * Argument keys shared by create and onCreate. Because the values travel in the arguments
     * Bundle, the framework can recreate the fragment with the same page.
     */
    public static final String PAGE_IMG_PATH = "page_img_path";
    public static final String LESSON_PATH = "lesson_path";
    public static final String PAGE_INDEX = "page_index";

    //Class variables
    private Context context;
    /**
     * Shows the decoded page bitmap as the bottom view of the notes layer; onDestroy clears it.
     */
    private ImageView pageImage;
    /**
     * Root of the inflated layout. The audio player, the video screenshot crop and the video focus
     * ring are added here rather than to the notes layer, so page zoom and scroll do not move
     * them.
     */
    private ViewGroup fragmentViewContainer;
    /**
     * The layer that updateViewsScaleAndPosition scales, pivots and scrolls. The page image and
     * every marker, pop-up, delete button and placement cue live in it, so all marker coordinates
     * are in its unscaled space.
     */
    public ViewGroup currentPageNotesContainer;
    /**
     * Created only on sample lesson pages 1 to 4; playVideoNote hides it and dismissVideoPlayer
     * shows it again.
     */
    private TextView sampleLessonHeaderLbl;

    /**
     * Screen size in pixels comes from shared preferences. pageIndex is zero-based;
     * renderInlineNotes resets it from its argument and uses it to name the page folder, which is
     * numbered from one.
     */
    private int screenWidth, screenHeight, pageIndex;
    /**
     * layoutScale multiplies every stored position when notes are drawn and is 1.0 except in the
     * sample lesson. currentScaleFactor is the layer's zoom; this class only ever sets it to 1.0
     * or 2.5, and paging is re-enabled only at 1.0.
     */
    private float pixelDensity, screenSWDP, layoutScale, currentScaleFactor;

    /**
     * isZoomingPanning lets onScroll pan the layer. notePositionCueIsPlaced stops panning and
     * further long presses while a cue waits. mediaPlayerIsOn blocks marker taps and edit mode
     * during playback. isEditing marks an open edit session. isCreatingNote is set from outside
     * through toggleCreatingNoteStatus.
     */
    private boolean isZoomingPanning, mediaPlayerIsOn, soundEffectsON, notePositionCueIsPlaced, isSampleProject,
            isSampleLesson, isCreatingNote, isLesson, isEditing, isPhone;

    /**
     * The page image's parent and grandparent folders locate the project folder and its Questions
     * folder. lessonPath may be null, and then no notes are loaded.
     */
    private String pageImgPath, lessonPath;

    /**
     * Assigned by renderInlineNotes and checkForPendingQuestions; updateNoteMarkersData overwrites
     * these same files when saving.
     */
    private File pageFolder, notesMapFile, questionsArrListFile;

    //Sample Project objects and references
    private TextView introPageHeader, introPageText1, introPageText2, introPageNoteTypes;

    //Questions object and references
    private ArrayList<QuestionData> questionsDataArr;
    /**
     * Views for this page's question markers. Each view's id is the question's index in
     * questionsDataArr, which holds the questions of every page, not only this one.
     */
    private ArrayList<ImageView> questionMarkersArr;
    /**
     * The open question pop-up and its check button. They are removed by a single tap on the layer
     * or before another pop-up opens; the fields keep their old views afterwards.
     */
    private TextView questionTextView;
    private Button questionAnsweredBtn;

    //Video Player Objects and references
    private ImageView videoBkg, focusRing;
    /**
     * Declared in the layout and shown only while a video note plays; onCreateView resizes it for
     * the sample lesson on phones.
     */
    private VideoView videoPlayer;
    /**
     * Visible only during video playback; its click handler calls dismissVideoPlayer.
     */
    private Button closeVideoBtn;

    //Large Audio Player object and references
    private MLN_AudioPlayer mlnAudioPlayer;

    //Delete buttons references
    private Button audioVideoMrkDeleteBtn, cueMrkDeleteBtn, graphicNoteDeleteBtn, graphicSymbolDeleteBtn, textNoteDeleteBtn,
            remarkLabelDeleteBtn;

    //Notes markers array lists and references to them
    private HashMap<String, ArrayList<InlineNoteData>> pageNotesHashMap;

    /**
     * graphicNoteRefView and graphicSymbolReference point to the graphic note or symbol being
     * edited. notePositionCue is the placement cue for a new note. textNoteBkgImg and textNoteText
     * together form the open text-note pop-up.
     */
    private ImageView graphicNoteRefView, notePositionCue, textNoteBkgImg, graphicSymbolReference;
    private TextView textNoteText;
    /**
     * The markers being edited are set by their long-press handlers and cleared by onSingleTapUp
     * or updateNoteMarkersData. The drag listeners read the marker's position from these fields
     * when they are created.
     */
    private NotesPlaybackMarker audioVideoMrkReference;
    private PinCueMarker cueMrkReference;
    private RemarkLabel remarkLabelReference;
    /**
     * A text marker's tap also sets this field, but only for the duration of displayTextNote,
     * which reads the marker from it.
     */
    private TextNoteMarker textNoteMarkerRef;

    //Arraylists for Notes Markers and Data
    private ArrayList<NotesPlaybackMarker> audioVideoNotesArr;
    /**
     * Each marker list pairs with a data list by id rather than by position. A view's id is the
     * index of its InlineNoteData entry, and the delete buttons and drag listeners use that id to
     * find the entry to change.
     */
    private ArrayList<InlineNoteData> audioVideoNotesDataArr;
    /**
     * Views for image notes; each view's id is its index in graphicNotesDataArr, the list stored
     * under GraphicNotes.
     */
    private ArrayList<ImageView> graphicNotesArr;
    private ArrayList<InlineNoteData> graphicNotesDataArr;
    /**
     * Cue marker views; each id is an index into cueNotesDataArr, the CueNotes list.
     */
    private ArrayList<PinCueMarker> cueMarkersArr;
    private ArrayList<InlineNoteData> cueNotesDataArr;
    /**
     * Text note marker views; each id is an index into textNotesDataArr, which also supplies the
     * pop-up text.
     */
    private ArrayList<TextNoteMarker> textNoteMarkersArr;
    private ArrayList<InlineNoteData> textNotesDataArr;
    /**
     * The same id-to-index pairing holds for graphic symbols and remark labels.
     */
    private ArrayList<View> graphicSymbolsImgsArr, remarkLabelsArr;
    private ArrayList<InlineNoteData> graphicSymbolsDataArr, remarkLabelsDataArr;

    //Selection bitmap
    private Bitmap selectionBtm;
    /**
     * The screenshot crop shown during video playback. selectionBtm holds its bitmap until
     * dismissVideoPlayer recycles it.
     */
    private ImageView selectionImg;

    //Initialization method
    public static Fragment_CurrentPage create(String lessonImgPath, String currentLesson, int pageIndex) {
        //Create Fragment instance to return
        Fragment_CurrentPage newInstance = new Fragment_CurrentPage();
        //Create and add arguments bundle
        Bundle args = new Bundle();
        // The page image path, the lesson folder path and the zero-based page index are the only
        // inputs; onCreate reads all three back.
        args.putString(PAGE_IMG_PATH, lessonImgPath);
        args.putString(LESSON_PATH, currentLesson);
        args.putInt(PAGE_INDEX, pageIndex);
        newInstance.setArguments(args);

        // The caller attaches the instance; until the framework runs onCreate, no field except the
        // arguments is set.
        return newInstance;
    }

    //Standard lifecycle method onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Mandatory call to superclass
        super.onCreate(savedInstanceState);
        //Assign context
        context = getActivity();
        //Retrieve arguments' values
        pageImgPath = getArguments().getString(PAGE_IMG_PATH);
        // lessonPath may be null here, and every later use checks for that before touching it.
        lessonPath = getArguments().getString(LESSON_PATH);
        pageIndex = getArguments().getInt(PAGE_INDEX);

        //Access shared preferences for screen attributes and application options
        //Screen Metrics
        SharedPreferences screenMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // These defaults apply when the metrics were never stored: 600 by 976 pixels, density 1.0
        // and a smallest width of 320dp.
        screenWidth = screenMetrics.getInt("ScreenWidth", 600);
        screenHeight = screenMetrics.getInt("ScreenHeight", 976);
        pixelDensity = screenMetrics.getFloat("PixelDensity", 1.0f);
        screenSWDP = screenMetrics.getFloat("ScreenSWDP", 320.0f);

        // Only the tablet branch of the sample lesson scaling uses formFactor. DeviceType true
        // means the device is a phone.
        int formFactor = screenMetrics.getInt("TabletFormFactor", 7);
        //Process information for Sample Lesson layout scaling
        isPhone = screenMetrics.getBoolean("DeviceType", false);

        //Retrieve Sample Lesson String
        SharedPreferences appLaunchStatus = context.getSharedPreferences(getString(R.string.app_status), Context.MODE_PRIVATE);
        // The sample lesson is recognised by comparing this stored name with the last part of
        // lessonPath.
        String sampleLessonName = appLaunchStatus.getString("SampleLesson", "");

        //Verify if this is the Sample Project Folder
        File sampleProjectPgImgFile = new File(pageImgPath);
        // The image is expected to sit two folders below the project folder, for example
        // Project/Lesson/page image; the name of that grandparent folder decides isSampleProject.
        File sampleProjectLessonFolder = sampleProjectPgImgFile.getParentFile();
        File sampleProjectFolder = sampleProjectLessonFolder.getParentFile();
        // The text after the last slash of the absolute path is the folder's own name, so the
        // comparison below matches only that exact name.
        String projectFolderName = sampleProjectFolder.getAbsolutePath().substring((sampleProjectFolder.getAbsolutePath().lastIndexOf("/") + 1));
        if (projectFolderName.equals("Sample Project")) {
            isSampleProject = true;
        } else {
            isSampleProject = false;
        }

        //Verify if working on the Sample Lesson and calculate scale factor
        if (lessonPath == null || !lessonPath.substring(lessonPath.lastIndexOf("/") + 1).equals(sampleLessonName)) {
            isSampleLesson = false;
            layoutScale = 1.0f;
        } else {
            isSampleLesson = true;

            // The scale maps stored sample positions to this screen. On a phone 1080 px wide:
            // (1080/360)/1.5 = 2.0. On tablets, formFactor 8 divides the width by 768, 7 divides
            // the height by 976 (a height of 976 px gives 1.0), and any other value divides the
            // height by 1232 and halves the result.
            if (isPhone) {
                layoutScale = ((screenWidth / (float)360) / 1.5f);
            } else {
                if (formFactor == 8) {
                    layoutScale = (screenWidth / (float)768);
                } else if (formFactor == 7) {
                    layoutScale = (screenHeight / (float)976);
                } else {
                    layoutScale = (screenHeight / (float)1232)/2;
                }
            }

        }

        //Get access to Soundbox Condition
        SharedPreferences appSettings = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        // Sound effects default to on; the value is read once here, so a change made later applies
        // only to pages created afterwards.
        soundEffectsON = appSettings.getBoolean("SoundEffects", true);

        //Assign Default Scale to 1
        currentScaleFactor = 1.0f;

        //Assign lesson status
        isLesson = ((Activity_Lesson_Practice) getActivity()).getLessonStatus();

    }


    //Standard lifecycle method onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
        //Inflate the fragment's view
        fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_current_page, parentContainer, false);

        //Get a reference for pageContents
        currentPageNotesContainer = (ViewGroup) fragmentViewContainer.findViewById(R.id.page_contents);

        //Request Fragment Reference
        ((Activity_Lesson_Practice) getActivity()).setReferenceToCurrentPageFrgm(pageIndex, this);

        //Apply gesture listener for tapping, zooming and panning
        final GestureDetector gestureDetector = new GestureDetector(context, new PageTouchListener());
        // Touches that no marker consumes reach this detector. Markers with click or long-click
        // listeners take their own touches, so tapping a marker does not also count as a tap on
        // the page.
        currentPageNotesContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's answer keeps the event stream with the layer for as
                // long as PageTouchListener handles it.
                return gestureDetector.onTouchEvent(event);
            }
        });

        //Render current page image taken from the file in the path passed to the fragment
        pageImage = (ImageView) currentPageNotesContainer.findViewById(R.id.current_page_img);
        // The page image is decoded at its stored size on the main thread; a file that can't be
        // decoded gives a null bitmap, which leaves the image view empty.
        Bitmap currentPageBtm = BitmapFactory.decodeFile(pageImgPath);
        pageImage.setImageBitmap(currentPageBtm);

        // The sample texts are added before the notes, so every marker is drawn above them.
        if (isSampleProject) {
            renderSampleProjectText();
        }

        //Render the Notes
        if (lessonPath != null) {
            try {
                renderInlineNotes(lessonPath, pageIndex);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //render question markers, if any
        try {
            // Question markers are added after the notes, so they are drawn above all note
            // markers.
            checkForPendingQuestions();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //Retrieve video player objects and reference and format layout if displaying the Sample Lesson on a phone
        videoBkg = (ImageView) fragmentViewContainer.findViewById(R.id.video_bkg_img);
        videoPlayer = (VideoView) fragmentViewContainer.findViewById(R.id.video_view);

        // For the sample lesson on phones the player spans the full width, is width/0.562 tall and
        // sits on the bottom edge. A screen 1080 px wide gives about 1921 px, placed at
        // screenHeight minus that height.
        if (isSampleLesson && isPhone) {
            videoPlayer.setLayoutParams(new ConstraintLayout.LayoutParams(screenWidth, (int)(screenWidth/0.562)));
            videoPlayer.setY(screenHeight - ((screenWidth/ (.562f))));
        }

        // The button sits in the root layout, outside the zoomed layer, so zoom does not move it.
        closeVideoBtn = (Button) fragmentViewContainer.findViewById(R.id.close_video_btn);
        closeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check guards clicks that arrive before the player is found;
                // dismissVideoPlayer also restores paging and the bars.
                if (videoPlayer != null) {
                    dismissVideoPlayer();
                }
            }
        });

        // The root view is returned, not the layer; the framework adds it to the pager's
        // container.
        return fragmentViewContainer;
    }


    //Gesture listener methods
    @SuppressLint("ClickableViewAccessibility")
    private class PageTouchListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            //Consume the down event so that the following gestures are detected
            return true;
        }

        /**
         * Each step acts only when its state exists, so one tap can close a pop-up, drop the cue
         * and end an edit session together. It always returns true.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //Check if there's a popup label being displayed and remove it
            if (textNoteBkgImg != null) {
                // The pop-up fields are not cleared after removal, so later taps call removeView
                // on views that are already detached.
                currentPageNotesContainer.removeView(textNoteBkgImg);
                currentPageNotesContainer.removeView(textNoteText);
            }

            if (questionTextView != null) {
                currentPageNotesContainer.removeView(questionTextView);
                currentPageNotesContainer.removeView(questionAnsweredBtn);
            }

            //Check if user is trying to remove the existing position cue
            if (notePositionCue != null) {
                // Removing the cue also tells the activity that the request is cancelled and
                // re-enables paging. The zoom set by the long press is then reset to 1.0 around
                // the screen centre and panning stops.
                removeNotePositionCue();

                updateViewsScaleAndPosition(1.0f, 0, 0);

                isZoomingPanning = false;
            }

            //Remove the state label of the Log Book Mode if any
            ((Activity_Lesson_Practice)context).removeAnyHintLabel();

            //Check if there's any marker in editing mode and return to normal
            if (isEditing) {
                // At most one reference is set at a time, since every long-press handler refuses
                // to enter edit mode while isEditing is true, and leaving edit mode clears them.
                // Clearing it lets the next long press start fresh.
                isEditing = false;

                // Each delete-option call with false removes that marker's delete button (for
                // graphic notes it also clears the highlight). Clearing the touch listener ends
                // dragging, so the marker's click and long-click listeners work again.
                if (audioVideoMrkReference != null) {
                    presentAudioMrkDeleteOption(audioVideoMrkReference.getId(), false);
                    audioVideoMrkReference.setOnTouchListener(null);
                    audioVideoMrkReference = null;
                } else if (cueMrkReference != null) {
                    presentCueMrkDeleteOption(cueMrkReference.getId(), false);
                    cueMrkReference.setOnTouchListener(null);
                    cueMrkReference = null;
                } else if (graphicNoteRefView != null) {
                    presentGraphicNoteDeleteOption(graphicNoteRefView.getId(), false);
                    graphicNoteRefView.setOnTouchListener(null);
                    graphicNoteRefView = null;
                } else if (graphicSymbolReference != null) {
                    presentGraphicSymbolDeleteOption(graphicSymbolReference.getId(), false);
                    graphicSymbolReference.setOnTouchListener(null);
                    graphicSymbolReference = null;
                } else if (textNoteMarkerRef != null) {
                    presentTextNoteDeleteOption(textNoteMarkerRef.getId(), false);
                    textNoteMarkerRef.setOnTouchListener(null);
                    textNoteMarkerRef = null;
                } else if (remarkLabelReference != null) {
                    presentRemarkLabelDeleteOption(remarkLabelReference.getId(), false);
                    remarkLabelReference.setOnTouchListener(null);
                    remarkLabelReference = null;
                }

                // Paging comes back only at normal zoom; after a double-tap zoom it stays off
                // until another double tap restores 1.0.
                if (currentScaleFactor == 1.0f) {
                    ((Activity_Lesson_Practice) context).togglePaging(true);
                }
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            // distanceX and distanceY are the finger's movement since the last event with the sign
            // reversed, so scrollBy moves the content along with the finger. While a cue is placed
            // or the layer is not zoomed, the scroll is reported as unhandled.
            if (isZoomingPanning && !notePositionCueIsPlaced) {
                currentPageNotesContainer.scrollBy((int)distanceX, (int)distanceY);
                return true;
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //Ignore taps if in the process of creating a note
            if (isCreatingNote) {
                // While a note is being created, zoom must not change.
                return false;
            }

            //Toggle whether the content is scaled or not
            if (currentScaleFactor == 1.0f) {
                // Zooming in turns paging off in the activity, so horizontal drags pan the page
                // instead of turning it.
                currentScaleFactor = 2.5f;
                isZoomingPanning = true;
                ((Activity_Lesson_Practice) context).togglePaging(false);
            } else {
                currentScaleFactor = 1.0f;
                isZoomingPanning = false;

                ((Activity_Lesson_Practice) context).togglePaging(true);
            }

            // The tap point is used as pivot only when zooming in; for 1.0,
            // updateViewsScaleAndPosition pivots on the screen centre instead.
            updateViewsScaleAndPosition(currentScaleFactor, e.getX(), e.getY());

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            //Ignore long presses if in the process of creating a note, or while a cue is placed (it is dragged instead)
            if (isCreatingNote || notePositionCueIsPlaced) {
                // The cue is moved by dragging it, so a second long press while a cue exists must
                // not create another one.
                return;
            }

            // Only lessons accept new notes; in other modes a long press does nothing.
            if (isLesson) {
                //Activate panning mode and remain it on until target position for the note is selected
                isZoomingPanning = true;

                // Setting the factor directly and then calling updateViewsScaleAndPosition with it
                // zooms the layer to 2.5 around the press point.
                currentScaleFactor = 2.5f;

                // Set before the cue exists, so onScroll stops panning and later long presses are
                // ignored until removeNotePositionCue clears it.
                notePositionCueIsPlaced = true;

                // The cue position is computed from the current scroll before
                // updateViewsScaleAndPosition changes the scroll.
                verifyAndBroadcastRequestedPosition(e.getX(), e.getY());

                updateViewsScaleAndPosition(currentScaleFactor, e.getX(), e.getY());
            }
        }
    }

    /**
     * Turns a press into layer coordinates by adding the current scroll, then keeps the point 30dp
     * from the left, right and top edges and 120dp from the bottom. It adds the cue there and
     * sends the cue's top-left to the activity. At density 2 on a 1200 by 1952 screen, x runs 60
     * to 1140 and y 60 to 1712, so a press at x 20 with no scroll moves to 60.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void verifyAndBroadcastRequestedPosition(float rawX, float rawY) {
        //Check if passed coordinates exceed limits with 30dp side margins
        float marginLeft = 30 * pixelDensity;
        float marginRight = (screenWidth - (30 * pixelDensity));
        float verifiedX = rawX + currentPageNotesContainer.getScrollX();
        float verifiedY = rawY + currentPageNotesContainer.getScrollY();
        // Only one side can be exceeded at a time, so an else-if is enough for each axis.
        if (verifiedX < marginLeft) {
            verifiedX = marginLeft;
        } else if (verifiedX > marginRight) {
            verifiedX = marginRight;
        }

        float marginTop = 30 * pixelDensity;
        // The bottom margin is larger than the others, 120dp against 30dp, so the cue never sits
        // near the bottom edge.
        float marginBottom = (screenHeight - (120 * pixelDensity));
        if (verifiedY < marginTop) {
            verifiedY = marginTop;
        } else if (verifiedY > marginBottom) {
            verifiedY = marginBottom;
        }

        //Instantiate the position cue and place it centered to the original touch event coordinates
        notePositionCue = new ImageView(context);
        // Phones get their own cue drawable; the 22dp offset below is the same for both.
        if (isPhone) {
            notePositionCue.setBackgroundResource(R.drawable.note_position_cue_ph);
        } else {
            notePositionCue.setBackgroundResource(R.drawable.note_position_cue);
        }
        notePositionCue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The cue's top-left is placed 22dp up and to the left of the clamped point, and the
        // activity receives that top-left, not the point itself.
        notePositionCue.setX(verifiedX - (22 * pixelDensity));
        notePositionCue.setY(verifiedY - (22 * pixelDensity));
        currentPageNotesContainer.addView(notePositionCue);

        //Set it movable
        setPositionCueMovable(notePositionCue);

        //Deactivate paging and notify user to place the cue where they want their note to be positioned
        ((Activity_Lesson_Practice)context).togglePaging(false);
        ((Activity_Lesson_Practice)context).registerNoteRequestedPosition(notePositionCue.getX(), notePositionCue.getY());
    }


    /**
     * Lets the user drag the cue. The listener tracks its own position and turns raw screen
     * movement into layer movement by dividing by the layer's scale. At zoom 2.5 a 25 px finger
     * move shifts the cue 10 px in layer coordinates, which is 25 px on screen, so the cue stays
     * under the finger. The new position goes to the activity on release, and only after a move of
     * more than 4dp from the touch-down position.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setPositionCueMovable(View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            float initX = 0, initY = 0, prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0.0f, resultTrueY = 0.0f;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View target, MotionEvent event) {

                switch(event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // The cue's position at touch-down is the reference for the 4dp drag
                        // threshold.
                        initX = notePositionCue.getX();
                        initY = notePositionCue.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The first move event only seeds the running position from that reference
                        // and records the raw finger point; later moves add up deltas from it.
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            // Raw coordinates are used because they are in screen space and do not
                            // change as the cue moves; view-relative coordinates would shift under
                            // the finger.
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();


                            if (intentionalDragStarted == false) {
                                // At density 2 the threshold is 8 px in layer coordinates, so
                                // small jitter during a tap never counts as a drag.
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    intentionalDragStarted = true;
                                }
                            }
                        }

                        // The view follows every move, even below the threshold; only reporting to
                        // the activity waits for a real drag.
                        target.setX(resultTrueX);
                        target.setY(resultTrueY);
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release without a real drag leaves the activity's registered position
                        // as it was.
                        if (intentionalDragStarted) {
                            ((Activity_Lesson_Practice)context).registerNoteRequestedPosition(resultTrueX, resultTrueY);
                        }
                        break;
                }

                // Consuming every event keeps the drag from also reaching the layer's gesture
                // detector, where it would count as a pan or a tap.
                return true;
            }
        });
    }


    /**
     * Does nothing when no cue exists, so repeated calls act only once. It leaves the zoom as it
     * is; onSingleTapUp resets the zoom itself after calling this.
     */
    public void removeNotePositionCue() {
        if (notePositionCue != null) {
            //Remove cue image
            currentPageNotesContainer.removeView(notePositionCue);

            //De-reference placement cue
            notePositionCue = null;

            //Reset Cue Placed Flag
            notePositionCueIsPlaced = false;

            //Notify activity creation cancelled
            ((Activity_Lesson_Practice)context).cancelNoteRequestedPosition();

            //Reactivate page paging
            ((Activity_Lesson_Practice)context).togglePaging(true);
        }
    }

    /**
     * Adds fixed text views to sample project pages. In the sample lesson, page 0 gets a header
     * and an intro paragraph (plus a note-types list and a second paragraph on tablets), and pages
     * 1 to 4 get an underlined header. Other lessons of the sample project get a centred title and
     * description on page 0 only. Sizes step by the smallest screen width in dp.
     */
    private void renderSampleProjectText() {
        if (isSampleLesson) {
            //Display introductory text for the sample project tutorial if it's the first page
            if (pageIndex == 0) {
                //Set typeface
                Typeface pageTitleTf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Bold.ttf");
                //Place a header label on top of the page as first page contents
                introPageHeader = new TextView(context);
                introPageHeader.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int)(pixelDensity * 40)));
                introPageHeader.setText("Sample Project");
                introPageHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                introPageHeader.setTypeface(pageTitleTf);
                // Screens of 720dp and wider get larger text and a 40dp top offset; all others
                // start at the very top.
                if (screenSWDP >= 720) {
                    introPageHeader.setY(40 * pixelDensity);
                    introPageHeader.setTextSize(28);
                } else {
                    introPageHeader.setY(0);
                    introPageHeader.setTextSize(22);
                }
                introPageHeader.setTextColor(0xFF0066CC);
                // The shadow is only added on screens denser than 1.0.
                if (pixelDensity > 1.0f) {
                    introPageHeader.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);
                }

                // On screens of 320dp or less the header is built but not added. introPageHeader
                // is still non-null, so the video methods still toggle its visibility.
                if (screenSWDP > 320) {
                    //Set text visible
                    currentPageNotesContainer.addView(introPageHeader);
                }

                //Set typeface
                Typeface introTf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
                //Place text label under it explaining what the Sample Project is about
                introPageText1 = new TextView(context);
                int textHorizontalPadding;
                // The padding is in pixels: at density 2, a 600dp screen gets 60 px on each side,
                // so the paragraph is screenWidth minus 120 px wide and starts at x 60.
                if (screenSWDP >= 600) {
                    textHorizontalPadding = (int)(pixelDensity * 30);
                } else {
                    textHorizontalPadding = (int)(pixelDensity * 20);
                }
                introPageText1.setLayoutParams(new ViewGroup.LayoutParams((screenWidth - Math.round(textHorizontalPadding * 2)), ViewGroup.LayoutParams.WRAP_CONTENT));
                introPageText1.setText(R.string.sample_project_intro_page_text1);
                introPageText1.setTypeface(introTf);
                introPageText1.setX(textHorizontalPadding);
                // The branches test 720 and up, exactly 600, then 360 and up. Below 360dp none of
                // them runs, which leaves the paragraph at y 0 with the default text size.
                if (screenSWDP >= 720) {
                    introPageText1.setY(pixelDensity * 130);
                    introPageText1.setTextSize(18);
                    introPageText1.setLineSpacing((3 * pixelDensity), 1);
                } else if (screenSWDP == 600) {
                    introPageText1.setY(pixelDensity * 40);
                    introPageText1.setTextSize(16);
                } else if (screenSWDP >= 360) {
                    introPageText1.setY(pixelDensity * 40);
                    introPageText1.setTextSize(14);
                }
                introPageText1.setTextColor(0xFF0066CC);
                //Place the view in the page container
                currentPageNotesContainer.addView(introPageText1);

                //if device is phone skip the next steps
                if (isPhone) {
                    return;
                }

                //Display Note Types lists below the first paragraph with some line spacing in between
                introPageNoteTypes = new TextView(context);
                // The width multiplies a padding already in pixels by the density again: at
                // density 2, 40 px of padding becomes 80 px.
                introPageNoteTypes.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth - (pixelDensity * textHorizontalPadding)),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                introPageNoteTypes.setX(textHorizontalPadding);
                introPageNoteTypes.setTypeface(introTf);
                if (screenSWDP >= 720) {
                    introPageNoteTypes.setY(pixelDensity * 340);
                    // Wide screens get their own note-types text; below 720dp, exactly 600 selects
                    // one text and every other width selects another.
                    introPageNoteTypes.setText(R.string.sample_project_intro_page_note_types_10);
                    introPageNoteTypes.setTextSize(20);
                    introPageNoteTypes.setLineSpacing((25 * pixelDensity), 1);
                } else {
                    introPageNoteTypes.setY(pixelDensity * 200);
                    if (screenSWDP == 600) {
                        introPageNoteTypes.setText(R.string.sample_project_intro_page_note_types_7);
                    } else {
                        introPageNoteTypes.setText(R.string.sample_project_intro_page_note_types_7_1);
                    }
                    introPageNoteTypes.setTextSize(16);
                    introPageNoteTypes.setLineSpacing((23 * pixelDensity), 1);
                }

                introPageNoteTypes.setTextColor(0xFF0066CC);
                //Place the view in the page container
                currentPageNotesContainer.addView(introPageNoteTypes);

                //Place a new paragraph with instructions down below about lesson mode functionalities
                introPageText2 = new TextView(context);
                introPageText2.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth - (textHorizontalPadding * pixelDensity)),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The x position is half the pixel padding times the density, so at density 2 with
                // 40 px of padding the paragraph starts at x 40.
                introPageText2.setX((textHorizontalPadding / 2) * pixelDensity);
                introPageText2.setTypeface(introTf);

                if (screenSWDP >= 720) {
                    introPageText2.setText(R.string.sample_project_intro_page_text2_short);
                    introPageText2.setY(pixelDensity * 540);
                    introPageText2.setTextSize(18);
                    introPageText2.setLineSpacing((2.5f * pixelDensity), 1);
                } else {
                    introPageText2.setText(R.string.sample_project_intro_page_text2);
                    introPageText2.setY(pixelDensity * 400);
                    introPageText2.setTextSize(14);
                }
                introPageText2.setTextColor(0xFF0066CC);
                //Place the view in the page container
                currentPageNotesContainer.addView(introPageText2);

            } else { //since page index not 0
                // Page 0 is handled above, so this labels pages 1 through 4 only.
                if (pageIndex < 5) {
                    //Place Sample Lesson label on top of the page display
                    sampleLessonHeaderLbl = new TextView(context);
                    sampleLessonHeaderLbl.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int)(pixelDensity * 40)));
                    sampleLessonHeaderLbl.setY(-10 * pixelDensity);
                    sampleLessonHeaderLbl.setText("The Sample Notes from a fictional lesson");
                    sampleLessonHeaderLbl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    sampleLessonHeaderLbl.setTextSize(16);
                    sampleLessonHeaderLbl.setTextColor(0xFFBB0000);
                    sampleLessonHeaderLbl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                    if (pixelDensity > 1.0f) {
                        sampleLessonHeaderLbl.setShadowLayer(0.5f, 0.5f, 0.5f, 0x80000000);
                    }

                    currentPageNotesContainer.addView(sampleLessonHeaderLbl);
                }
            }
        } else {
            // A page of the sample project outside the sample lesson: only page 0 gets text, a
            // title 200dp above the screen middle and a description 70dp above it.
            if (pageIndex == 0) {
                //Set typeface
                Typeface pageTitleTf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-BoldItalic.ttf");
                //Place a large text label in the center of the page as first page contents
                TextView projectTitleLbl = new TextView(context);
                projectTitleLbl.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int)(pixelDensity * 100)));
                projectTitleLbl.setY((screenHeight/2) - (pixelDensity * 200));
                projectTitleLbl.setText("Sample Project");
                projectTitleLbl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                projectTitleLbl.setTypeface(pageTitleTf);
                if (screenSWDP >= 720) {
                    projectTitleLbl.setTextSize(64);
                } else if (screenSWDP > 598 && screenSWDP < 602) {
                    projectTitleLbl.setTextSize(48);
                } else {
                    projectTitleLbl.setTextSize(32);
                }
                projectTitleLbl.setTextColor(0xFF0066CC);
                projectTitleLbl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                projectTitleLbl.setShadowLayer(1.5f, 1.5f, 1.5f, 0xCC000000);

                currentPageNotesContainer.addView(projectTitleLbl);

                //Set typeface
                Typeface introTf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");
                //Place text label under it explaining what the Sample Project is about
                TextView projectDescriptionLbl = new TextView(context);
                projectDescriptionLbl.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int)(pixelDensity * 100)));
                projectDescriptionLbl.setY((screenHeight/2) - (pixelDensity * 70));
                projectDescriptionLbl.setText(R.string.sample_project_intro_page_text3);
                projectDescriptionLbl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                projectDescriptionLbl.setTypeface(introTf);
                if (screenSWDP >= 720) {
                    projectDescriptionLbl.setTextSize(22);
                } else if (screenSWDP > 598 && screenSWDP < 602) {
                    projectDescriptionLbl.setTextSize(18);
                } else {
                    projectDescriptionLbl.setTextSize(16);
                }
                projectDescriptionLbl.setLineSpacing((12 * pixelDensity), 1);
                projectDescriptionLbl.setTextColor(0xFF0066CC);
                projectDescriptionLbl.setShadowLayer(0.8f, 0.8f, 0.8f, 0xCC000000);

                currentPageNotesContainer.addView(projectDescriptionLbl);
            }
        }
    }


    /**
     * Reads the serialized question list from the Questions folder beside the lesson folders (the
     * page image's grandparent) and draws markers for this page. A missing file leaves
     * questionsDataArr as it was, and an empty list leaves any existing markers on screen. It is
     * public and also runs when a question is answered, to pick up the latest file.
     */
    public void checkForPendingQuestions() throws IOException, ClassNotFoundException {
        //Assign current page's question folder
        File questionsFolder = new File(new File(pageImgPath).getParentFile().getParentFile(), "Questions");

        //Retrieve questions data collection file to analyze it and proceed accordingly
        questionsArrListFile = new File(questionsFolder, "QuestionsArrayList");

        // The folder and file are never created here; a project without questions simply has no
        // markers.
        if (questionsArrListFile.exists()) {
            FileInputStream questionsFile = new FileInputStream(questionsArrListFile);
            ObjectInputStream questionsData = new ObjectInputStream(questionsFile);
            // The whole list is replaced on every call, so markers and pop-ups built afterwards
            // index into this new list.
            questionsDataArr = ((ArrayList<QuestionData>)questionsData.readObject());
            questionsData.close();

            // renderQuestionMarkers runs only for a non-empty list, so it always has entries to
            // filter.
            if (questionsDataArr.size() > 0) {
                renderQuestionMarkers();
            }
        }
    }


    /**
     * Rebuilds the question markers from scratch; old views are removed first, so repeated calls
     * do not stack duplicates. Only entries for this page are drawn, but each view's id is the
     * entry's index in the full list. For questions on pages 0, 2 and 2, page 2 gets two markers
     * with ids 1 and 2.
     */
    private void renderQuestionMarkers() {
        if (questionMarkersArr != null) {
            if (questionMarkersArr.size() > 0) {
                for (ImageView questionMark : questionMarkersArr) {
                    currentPageNotesContainer.removeView(questionMark);
                }

                questionMarkersArr.clear();
            }
        } else {
            questionMarkersArr = new ArrayList<>();
        }

        for (int i = 0; i < questionsDataArr.size(); i++) {
            final QuestionData questionData = questionsDataArr.get(i);
            if (questionData.getPageIndex() == pageIndex) {
                // Positions are scaled like the notes, so sample lesson questions line up with the
                // scaled page.
                float markerPosX = questionData.getPosX() * layoutScale;
                float markerPosY = questionData.getPosY() * layoutScale;
                final String questionTextStr = questionData.getQuestionText();
                ImageView questionMark = new ImageView(context);
                questionMark.setImageResource(R.drawable.question_mark_triangle_red);
                questionMark.setX(markerPosX);
                questionMark.setY(markerPosY);
                // The id is the index in the full list; the answered button reads it back to find
                // the question.
                questionMark.setId(i);

                currentPageNotesContainer.addView(questionMark);
                questionMarkersArr.add(questionMark);

                questionMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View markerView) {
                        // Taps do nothing while a marker is being edited or a player is open.
                        // Otherwise any open text or question pop-up is closed first, so only one
                        // pop-up shows at a time.
                        if (!isEditing) {
                            if (!mediaPlayerIsOn) {

                                //dismiss the contents on screen if any
                                if (textNoteBkgImg != null) {
                                    currentPageNotesContainer.removeView(textNoteBkgImg);
                                    currentPageNotesContainer.removeView(textNoteText);
                                }

                                if (questionTextView != null) {
                                    currentPageNotesContainer.removeView(questionTextView);
                                    currentPageNotesContainer.removeView(questionAnsweredBtn);
                                }

                                //Remove the state label of the Log Book Mode if any
                                ((Activity_Lesson_Practice)context).removeAnyHintLabel();

                                displayQuestionText(markerView.getX(), markerView.getY(), questionTextStr, markerView);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Places a 280 by 100dp label 24dp right of and below the marker. Its left edge is kept at
     * most screenWidth minus 290dp and its top at most screenHeight minus 240dp; phones centre it
     * instead. At density 2 on a 1200 px wide screen, a marker at x 1000 gives 1048, which is
     * clamped to 620. The 30dp check button sits 242dp in from the label's left edge.
     */
    private void displayQuestionText(float tvPosX, float tvPosY, String questionText, final View questionMarkImg) {
        //Emulate Text Box display with some offset as for Text Notes positioning
        float textNoteY, textNoteX;
        float labelHeight = 100;
        float labelWidth = 280;
        float offsetX = tvPosX + (24 * pixelDensity);
        float maxPositionX = screenWidth - (290 * pixelDensity);

        float offsetY = tvPosY + (24 * pixelDensity);
        float maxPositionY = screenHeight - (240 * pixelDensity);

        // Only the right and bottom edges are limited; markers near the top or left already place
        // the label inside the screen because of the positive offset.
        if (offsetX > maxPositionX) {
            offsetX = maxPositionX;
        }

        if (offsetY > maxPositionY) {
            offsetY = maxPositionY;
        }

        textNoteY = offsetY;
        textNoteX = offsetX;

        //On phones the question is centered on screen
        if (isPhone) {
            // On a phone 1080 px wide at density 3, the label is 840 px wide and starts at x 120.
            textNoteX = (screenWidth - (labelWidth * pixelDensity)) / 2;
            textNoteY = (screenHeight - (labelHeight * pixelDensity)) / 2;
        }

        questionTextView = new TextView(context);
        // FrameLayout parameters carry the fixed label size in pixels into the layer.
        questionTextView.setLayoutParams(new FrameLayout.LayoutParams((int)(labelWidth * pixelDensity), (int)(labelHeight * pixelDensity)));
        questionTextView.setX(textNoteX);
        questionTextView.setY(textNoteY);
        questionTextView.setPadding((int)(15 * pixelDensity), (int)( 30 * pixelDensity), (int)(10 * pixelDensity), 0);
        questionTextView.setBackgroundResource(R.drawable.question_input_bkg_img);
        questionTextView.setText(questionText);
        questionTextView.setLines(2);
        questionTextView.setLineSpacing((5 * pixelDensity), 1);
        questionTextView.setTextSize(18);
        questionTextView.setTextColor(0xFFFFFFFF);
        questionTextView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xFF000000);

        currentPageNotesContainer.addView(questionTextView);

        questionAnsweredBtn = new Button(context);

        float answeredBtnWidth = 30;
        // The button is a 30dp square: 60 by 60 px at density 2.
        questionAnsweredBtn.setLayoutParams(new RelativeLayout.LayoutParams((int)(answeredBtnWidth * pixelDensity),
                (int)(answeredBtnWidth * pixelDensity)));
        questionAnsweredBtn.setBackgroundResource(R.drawable.check_mark_btn_bkg);
        questionAnsweredBtn.setX(textNoteX + (242 * pixelDensity));
        questionAnsweredBtn.setY(textNoteY + (3 * pixelDensity));

        currentPageNotesContainer.addView(questionAnsweredBtn);

        questionAnsweredBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Making the button unclickable first means a second tap on it does nothing while
                // the removal below completes.
                view.setClickable(false);

                // The list is read again first, as the practice screen or another page may have
                // changed the file since this page read it; the answered question is then removed
                // by its data. The save below re-renders the markers with ids matching the indices.
                QuestionData answeredQuestion = questionsDataArr.get(questionMarkImg.getId());
                try {
                    checkForPendingQuestions();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
                questionsDataArr.remove(answeredQuestion);

                // Removing the three views here clears the screen at once; the save below rebuilds
                // every remaining question marker in any case.
                currentPageNotesContainer.removeView(questionMarkImg);
                currentPageNotesContainer.removeView(view);
                currentPageNotesContainer.removeView(questionTextView);

                // Update Question File
                updateNoteMarkersData(QUESTIONS);

                //Play Sound if turned on
                if (soundEffectsON) {
                    // The sound plays only after the list is saved and the markers rebuilt.
                    playSoundEffect();
                }
            }
        });
    }


    /**
     * Loads the page's serialized map of note lists from lessonFolder/Page N/PageNotesMap, where N
     * is the zero-based page plus one, and renders each kind present. It sets pageFolder and
     * notesMapFile, which later saves and file deletions use. Without the file nothing is rendered
     * and pageNotesHashMap keeps its earlier value. Each render method removes its own earlier
     * views first.
     */
    public void renderInlineNotes(String sourceLesson, int sourcePage) throws IOException, Exception {
        //Assign page index
        pageIndex = sourcePage;

        //Assign page folder File
        File lessonFolder = new File(sourceLesson);
        // Page index 0 lives in the folder "Page 1".
        pageFolder = new File(lessonFolder, "Page " + (sourcePage + 1));
        notesMapFile = new File(pageFolder, "PageNotesMap");

        //Retrieve data if any
        if (notesMapFile.exists()) {
            FileInputStream mapFile = new FileInputStream(notesMapFile);
            ObjectInputStream notesData = new ObjectInputStream(mapFile);
            // The map's keys name the note kinds; each value is a list of InlineNoteData for that
            // kind.
            pageNotesHashMap = ((HashMap<String, ArrayList<InlineNoteData>>) notesData.readObject());
            notesData.close();

            //Render remark labels, if any
            if (pageNotesHashMap.containsKey("RemarkLabels")) {
                //Render page contents
                renderRemarkLabels();
            }

            //Render graphic symbols, if any
            if (pageNotesHashMap.containsKey("GraphicSymbols")) {
                // Remark labels are added first, so they end up lowest in the drawing order;
                // symbols, graphic notes, cue notes and text notes follow, and recording markers
                // are added last and drawn on top.
                renderGraphicSymbols();
            }

            //Render existing Graphic Notes, if any
            if (pageNotesHashMap.containsKey("GraphicNotes")) {
                renderGraphicNotes(pageFolder);
            }

            //Render existing Cue Marker notes, if any
            if (pageNotesHashMap.containsKey("CueNotes")) {
                renderCueNotes();
            }

            //Render existing Text Notes, if any
            if (pageNotesHashMap.containsKey("TextNotes")) {
                renderTextNotes();
            }

            // Create and add note markers to content layer, if any
            if (pageNotesHashMap.containsKey("RecordingNotes")) {
                renderRecordingNotes();
            }
        }

    }


    /**
     * Rebuilds the audio and video markers. Entries whose recording file is missing get no view,
     * but the loop index is still used as the id, so each id stays the entry's index in
     * audioVideoNotesDataArr and edits reach the right entry. A tap plays the note; a long press
     * starts editing, except in the sample lesson or outside lesson mode.
     */
    private void renderRecordingNotes() {
        //Remove existing markers to update array if this is a new request
        if (audioVideoNotesArr != null) {
            if (audioVideoNotesArr.size() > 0) {
                for (NotesPlaybackMarker playbackMarker : audioVideoNotesArr){
                    currentPageNotesContainer.removeView(playbackMarker);
                }
                audioVideoNotesArr.clear();
            }
        } else {
            audioVideoNotesArr = new ArrayList<>();
        }

        //Retrieve Note file ArrayList and proceed if there are recording notes in it
        if (!pageNotesHashMap.containsKey("RecordingNotes")) return;

        //There are recording notes in the map then retrieve them
        audioVideoNotesDataArr = pageNotesHashMap.get("RecordingNotes");

        for (int i = 0; i < audioVideoNotesDataArr.size(); i++) {
            InlineNoteData audioVideoNote = audioVideoNotesDataArr.get(i);
            //Retrieve the Marker Data and display it
            float markerPosX = audioVideoNote.getMrkPosX() * layoutScale;
            float markerPosY = audioVideoNote.getMrkPosY() * layoutScale;
            final String markerLbl = audioVideoNote.getMarkerLbl();

            int resID;
            // Sample lesson markers take their image from the cue-template preferences, keyed by
            // the marker label, with 0 when the label is missing; other lessons store the image id
            // in the note itself.
            if (isSampleLesson) {
                SharedPreferences cueTemplates = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
                resID = cueTemplates.getInt(markerLbl, 0);
            } else {
                resID = audioVideoNote.getMarkerImgId();
            }

            // Recording paths are stored relative to the page folder.
            final String audioVideoNotePath = pageFolder.getAbsolutePath() + "/" + audioVideoNote.getRecordingPath();



            File recordingFile = new File(audioVideoNotePath);
            if (recordingFile.exists()) {
                //0 for audio notes, 1 for video notes
                int noteType;
                // The type is decided by the last three characters of the path: m4a is audio,
                // anything else is video.
                String filetype = (audioVideoNotePath.substring(audioVideoNotePath.length() -3));

                if (filetype.equals("m4a")) {
                    noteType = 0;
                } else {
                    noteType = 1;
                }

                final NotesPlaybackMarker playbackMarker = new NotesPlaybackMarker(context, noteType, resID, markerLbl);
                playbackMarker.setX(markerPosX);
                playbackMarker.setY(markerPosY);
                // The id stays the list index even when earlier entries were skipped for missing
                // files.
                playbackMarker.setId(i);
                currentPageNotesContainer.addView(playbackMarker);

                audioVideoNotesArr.add(playbackMarker);

                //Set recording play option
                final int finalNoteType = noteType;
                playbackMarker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View marker) {
                        if (!isEditing) {
                            if (!mediaPlayerIsOn) {
                                // Set at once, so any further marker tap is ignored until
                                // completeAudioPlayback or dismissVideoPlayer clears the flag.
                                mediaPlayerIsOn = true;

                                //Remove the state label of the Log Book Mode if any
                                ((Activity_Lesson_Practice) context).removeAnyHintLabel();

                                //Add a focus ring in the position of the marker
                                focusRing = new ImageView(context);
                                focusRing.setBackgroundResource(R.drawable.av_marker_focus_ring);

                                if (finalNoteType == 0) {
                                    //Set a small focus ring and zoom in to display clearly the audio player
                                    focusRing.setX(marker.getX() - (2 * pixelDensity));
                                    focusRing.setY(marker.getY() - (5 * pixelDensity));
                                    currentPageNotesContainer.addView(focusRing);

                                    //Zoom the lesson page to show the player GUI more clearly
                                    updateViewsScaleAndPosition(2.5f, marker.getX(), marker.getY());

                                    //Run the MLN audio Player in full screen mode
                                    playAudioNote(audioVideoNotePath);

                                } else {
                                    //Take a screenshot of the region to prepare for fading transition to video view
                                    View root = currentPageNotesContainer.getRootView();
                                    // The screenshot covers the whole window, taken from the root
                                    // view's drawing cache.
                                    root.buildDrawingCache();
                                    final Bitmap canvasBtm = Bitmap.createBitmap(root.getDrawingCache());

                                    //Determine scaled selection region
                                    int scaledWidth = (int)(200 * pixelDensity);
                                    int scaledHeight = (int)(140 * pixelDensity);
                                    if (isPhone) {
                                        scaledWidth = (int)(180 * pixelDensity);
                                        scaledHeight = (int)(126 * pixelDensity);
                                    }
                                    int xPos = (int)(marker.getX() - (36 * pixelDensity));
                                    //Verify that it's within screen
                                    if (xPos < (int)(2 * pixelDensity)) {
                                        xPos = (int)(2 * pixelDensity);
                                    } else if (xPos > (int)(canvasBtm.getWidth() - ((scaledWidth) + (2 * pixelDensity)))) {
                                        xPos = (int)(canvasBtm.getWidth() - (scaledWidth + (2 * pixelDensity)));
                                    }
                                    //Calculate centering x offset for the focus ring later
                                    int xOffset = (int)(marker.getX() - (36 * pixelDensity)) - xPos;

                                    // The layer's top is added because marker coordinates are
                                    // relative to the notes layer while the screenshot covers the
                                    // whole window; the crop starts 16dp below the marker.
                                    int yPos = (int)(marker.getY() + currentPageNotesContainer.getTop() + (16 * pixelDensity));
                                    //Verify that it's within screen
                                    if (yPos < (int)(2 * pixelDensity)) {
                                        yPos = (int)(2 * pixelDensity);
                                    } else if (yPos > (int)(canvasBtm.getHeight() - ((scaledHeight) + (2 * pixelDensity)))) {
                                        yPos = (int)(canvasBtm.getHeight() - (scaledHeight + (2 * pixelDensity)));
                                    }
                                    //Calculate centering y offset for the focus ring later
                                    int yOffset = (int)(marker.getY() + currentPageNotesContainer.getTop() + (16 * pixelDensity)) - yPos;

                                    // The clamping above keeps the whole rectangle inside the
                                    // screenshot, which this crop requires.
                                    selectionBtm = Bitmap.createBitmap(canvasBtm, xPos, yPos, scaledWidth, scaledHeight);

                                    selectionImg = new ImageView(context);
                                    selectionImg.setImageBitmap(selectionBtm);
                                    selectionImg.setPadding((int) pixelDensity, (int) pixelDensity, (int) pixelDensity, (int) pixelDensity);
                                    selectionImg.setBackgroundColor(0xFF000000);

                                    // The drawing cache and the full screenshot are released once
                                    // the crop exists; only selectionBtm is kept, until
                                    // dismissVideoPlayer recycles it.
                                    root.destroyDrawingCache();
                                    canvasBtm.recycle();

                                    //Place the selection region in the position to set up a fading transition to the video view
                                    selectionImg.setX(screenWidth - scaledWidth);
                                    selectionImg.setY(screenHeight - scaledHeight);
                                    selectionImg.setAlpha(0.5f);



                                    //Run the video player along with the transparent focus ring floating on top
                                    playVideoNote(audioVideoNotePath, xOffset, yOffset);
                                }
                            }
                        }
                    }
                });

                //Enter edit mode on long press
                playbackMarker.setOnLongClickListener(new View.OnLongClickListener() {
                    // Editing is refused in the sample lesson, so layoutScale is 1.0 whenever a
                    // drag writes positions back, and view coordinates equal the stored
                    // coordinates.
                    @Override
                    public boolean onLongClick(View view) {
                        //Check if this is the Log Book for editing note positions
                        if (!isLesson || isSampleLesson) {
                            return false;
                        }

                        if (!isEditing) {
                            if (!mediaPlayerIsOn) {
                                // The marker becomes the edit target before the delete option
                                // reads its position.
                                audioVideoMrkReference = (NotesPlaybackMarker) view;

                                //Set editing flag on
                                isEditing = true;

                                //Deactivate paging
                                ((Activity_Lesson_Practice) context).togglePaging(false);

                                //Activate the Delete Marker option
                                presentAudioMrkDeleteOption(view.getId(), true);

                                //Activate marker moving option
                                activateAudioMrkMoveOption(view);

                                // Returning true consumes the long press, so no click fires and
                                // the note does not start playing.
                                return true;
                            }
                        }

                        // While editing or playing, the press is left unhandled and nothing
                        // changes.
                        return false;
                    }
                });

            }
        }
    }

    //MLN audio Player -> fullscreen/zoom and auxiliar methods
    public void playAudioNote(String audioFilePath) {
        //Assuming the file exists, assemble the player's GUI
        //Disable current page paging while in playback mode
        ((Activity_Lesson_Practice) context).togglePaging(false);

        //Remove toolbar
        ((Activity_Lesson_Practice) context).toggleToolbarVisibility(false);

        //Instantiate an MLN Audio Player
        mlnAudioPlayer = new MLN_AudioPlayer(context, audioFilePath, 0);
        // The player needs an id because ConstraintSet refers to views by id.
        mlnAudioPlayer.setId(View.generateViewId());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(screenWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        mlnAudioPlayer.setLayoutParams(params);

        // This cast requires the inflated root to be a ConstraintLayout.
        ConstraintLayout container = (ConstraintLayout) fragmentViewContainer;
        //Add it on screen anchored to the bottom
        ConstraintSet set = new ConstraintSet();
        // The player is added before clone, so the cloned set includes it. applyTo then pins it to
        // the left, right and bottom of the root, outside the zoomed layer.
        container.addView(mlnAudioPlayer);
        set.clone(container);
        set.connect(mlnAudioPlayer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mlnAudioPlayer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mlnAudioPlayer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // Applying the set replaces the root's constraints with the cloned ones plus the three new
        // connections.
        set.applyTo(container);

        //Assess that the player is instantiated to avoid misbehaviour of paging methods
        mediaPlayerIsOn = true;
    }

    /**
     * Undoes the audio branch of a marker tap: removes the player and the focus ring, zooms back
     * to 1.0 around the screen centre, re-enables paging and shows the toolbar again.
     */
    public void completeAudioPlayback() {
        //Remove MLN audio player view
        fragmentViewContainer.removeView(mlnAudioPlayer);
        // Clearing the field matters because onPause only asks the audio player to close while
        // this field is set.
        mlnAudioPlayer = null;

        mediaPlayerIsOn = false;

        //Remove the focus ring from current page container
        currentPageNotesContainer.removeView(focusRing);
        focusRing = null;

        //Reset paging state for the current page
        updateViewsScaleAndPosition(1.0f, 0, 0);
        ((Activity_Lesson_Practice) context).togglePaging(true);

        //Re-instate the Activity Toolbar
        ((Activity_Lesson_Practice) context).toggleToolbarVisibility(true);
    }

    //Video Player zoom and auxiliar methods
    public void playVideoNote(String videoFilePath,  float ringOffsetX, float ringOffsetY) {
        //Assuming the file exists, assemble the player's GUI so user can watch it full screen
        //Disable current page paging while in playback mode
        ((Activity_Lesson_Practice) context).togglePaging(false);
        ((Activity_Lesson_Practice) context).toggleActionbarVisibility(false);
        ((Activity_Lesson_Practice) context).toggleToolbarVisibility(false);

        // The sample texts are hidden while the video covers the page. introPageText1 is only
        // checked through introPageHeader, since both are created together, and the two
        // tablet-only views are skipped on phones.
        if (sampleLessonHeaderLbl != null) {
            sampleLessonHeaderLbl.setVisibility(View.GONE);
        }

        //If page is 0 then toggle the visibility of the welcome page labels
        if (introPageHeader != null) {
            introPageHeader.setVisibility(View.GONE);
            introPageText1.setVisibility(View.GONE);
            if (!isPhone) {
                introPageNoteTypes.setVisibility(View.GONE);
                introPageText2.setVisibility(View.GONE);
            }
        }

        //Show the video background
        videoBkg.setVisibility(View.VISIBLE);


        // Playback starts at once; the standard controller supplies the on-screen controls.
        videoPlayer.setVideoPath(videoFilePath);
        //Create Standard Controller
        MediaController controller = new MediaController(context);
        videoPlayer.setMediaController(controller);

        //Show the video player and start playback
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.start();
        closeVideoBtn.setVisibility(View.VISIBLE);

        // selectionImg is set only by the video branch of a marker tap and cleared by
        // dismissVideoPlayer, so other calls to this method show the video without a crop or ring.
        if (selectionImg != null) {
            fragmentViewContainer.addView(selectionImg);

            //Situate the transparent focus ring on top to zoom out the recording view
            focusRing.setX(selectionImg.getX() + (32 * pixelDensity) + ringOffsetX);
            focusRing.setY(selectionImg.getY() + (38 * pixelDensity) + ringOffsetY);
            fragmentViewContainer.addView(focusRing);
        }
    }


    /**
     * Reverses playVideoNote and the video branch of a marker tap: it stops playback, drops the
     * crop and ring, hides the player views, clears mediaPlayerIsOn, and restores paging, both
     * bars and the sample texts.
     */
    private void dismissVideoPlayer() {
        //Remove video player view
        if (videoPlayer.isPlaying()) {
            // stopPlayback runs only while the video is playing; a paused or finished video just
            // has its views hidden.
            videoPlayer.stopPlayback();
        }

        if (selectionImg != null) {
            fragmentViewContainer.removeView(selectionImg);
            // The crop's bitmap is recycled only after its view is removed from the layout.
            selectionBtm.recycle();
            selectionImg = null;
            fragmentViewContainer.removeView(focusRing);
            focusRing = null;
        }

        // Detaching the controller stops it from showing over the hidden player.
        videoPlayer.setMediaController(null);
        videoPlayer.setVisibility(View.GONE);
        videoBkg.setVisibility(View.GONE);
        closeVideoBtn.setVisibility(View.GONE);

        // Clearing the flag lets marker taps and long presses work again.
        mediaPlayerIsOn = false;

        //Reset paging state for the current page
        ((Activity_Lesson_Practice) context).togglePaging(true);
        ((Activity_Lesson_Practice) context).toggleActionbarVisibility(true);
        ((Activity_Lesson_Practice) context).toggleToolbarVisibility(true);

        if (sampleLessonHeaderLbl != null) {
            sampleLessonHeaderLbl.setVisibility(View.VISIBLE);
        }

        if (introPageHeader != null) {
            introPageHeader.setVisibility(View.VISIBLE);
            introPageText1.setVisibility(View.VISIBLE);
            if (!isPhone) {
                introPageNoteTypes.setVisibility(View.VISIBLE);
                introPageText2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any existing button is removed first, so false only hides it and true replaces it. The new
     * button carries the marker's id, which is the data index, and sits 20dp up and left of the
     * marker, never closer than 5dp to the layer's top or left edge. At density 2 a marker at x 30
     * gives max(10, −10) = 10.
     */
    private void presentAudioMrkDeleteOption(int deleteBtnId, boolean addRemoveButton) {
        //Remove the button if it's a state change request
        if (audioVideoMrkDeleteBtn != null) {
            currentPageNotesContainer.removeView(audioVideoMrkDeleteBtn);
            audioVideoMrkDeleteBtn = null;
        }

        if (!addRemoveButton) return;

        audioVideoMrkDeleteBtn = new Button(context);
        audioVideoMrkDeleteBtn.setId(deleteBtnId);
        audioVideoMrkDeleteBtn.setBackgroundResource(R.drawable.delete_btn_img);
        audioVideoMrkDeleteBtn.setLayoutParams(new ViewGroup.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
        // Reads audioVideoMrkReference, so the long-press handler must set that field before
        // calling this with true.
        audioVideoMrkDeleteBtn.setX(Math.max((5 * pixelDensity), (audioVideoMrkReference.getX() - (20 * pixelDensity))));
        audioVideoMrkDeleteBtn.setY(Math.max((5 * pixelDensity), (audioVideoMrkReference.getY() - (20 * pixelDensity))));

        currentPageNotesContainer.addView(audioVideoMrkDeleteBtn);

        audioVideoMrkDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View deleteBtn) {
                //Retrieve the associated recording note
                InlineNoteData selectedNoteData = audioVideoNotesDataArr.get(deleteBtn.getId());
                //Delete the associate file
                File selectedNotePath = new File(pageFolder + "/" + selectedNoteData.getRecordingPath());
                selectedNotePath.delete();
                //Delete the recording Notes Array entry
                audioVideoNotesDataArr.remove(deleteBtn.getId());
                //If there're still items then update the array, otherwise remove it from notes map
                if (audioVideoNotesDataArr.size() > 0) {
                    // The key is removed when the list empties, so the saved map has no
                    // RecordingNotes entry at all.
                    pageNotesHashMap.put("RecordingNotes", audioVideoNotesDataArr);
                } else {
                    pageNotesHashMap.remove("RecordingNotes");
                }
                //Remove the buttons from the container
                currentPageNotesContainer.removeView(deleteBtn);
                //Update markers collection
                updateNoteMarkersData(NOTES);
                //Play sound effect if turned on
                if (soundEffectsON) {
                    playSoundEffect();
                }
            }
        });
    }

    /**
     * Installs a drag listener on the marker being edited. The long-press handler creates a fresh
     * one for every edit session, so initX and initY are the marker's position when editing began.
     * Moves add up raw deltas divided by the layer's scale. After more than 4dp the delete button
     * is removed, and on release the new position is written into the entry and saved. A release
     * without a real drag brings the delete button to the front of the drawing order.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activateAudioMrkMoveOption (View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            // These are read when the listener is created, so audioVideoMrkReference must already
            // point to the marker.
            float initX = audioVideoMrkReference.getX();
            float initY = audioVideoMrkReference.getY();
            float prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0.0f, resultTrueY = 0.0f;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View avMarker, MotionEvent event) {

                switch(event.getActionMasked()) {

                    case MotionEvent.ACTION_MOVE:
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            if (intentionalDragStarted == false) {
                                // The first real drag removes the delete button, whose position no
                                // longer matches the marker.
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    intentionalDragStarted = true;

                                    //Remove delete button
                                    presentAudioMrkDeleteOption(avMarker.getId(), false);
                                }
                            }
                        }

                        // The marker follows every move; only a release after a real drag saves
                        // the position.
                        avMarker.setX(resultTrueX);
                        avMarker.setY(resultTrueY);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (intentionalDragStarted) {
                            // Stored as view coordinates, which is valid because editing is
                            // refused in the sample lesson, the only case where layoutScale is not
                            // 1.0.
                            audioVideoNotesDataArr.get(avMarker.getId()).setMrkPosX(resultTrueX);
                            audioVideoNotesDataArr.get(avMarker.getId()).setMrkPosY(resultTrueY);

                            pageNotesHashMap.put("RecordingNotes", audioVideoNotesDataArr);

                            // Saving rebuilds every marker, which replaces this view and its
                            // listener and ends edit mode.
                            updateNoteMarkersData(NOTES);
                        } else if (audioVideoMrkDeleteBtn != null){
                            // A plain tap without a drag leaves edit mode on and keeps the delete
                            // button drawn above the marker.
                            audioVideoMrkDeleteBtn.bringToFront();
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Rebuilds the image notes whose bitmap file exists in the page folder. Each view covers the
     * stored edge box scaled by layoutScale, enlarged to at least 40dp each way and centred on the
     * box. At density 2, a box 20 px wide gets an 80 px view shifted left by (80 − 20)/2 = 30 px.
     * Ids are data indices even when some files are missing.
     */
    private void renderGraphicNotes(File pageFolder) {
        if (graphicNotesArr != null) {
            if (graphicNotesArr.size() > 0) {
                for (ImageView graphicMark : graphicNotesArr) {
                    currentPageNotesContainer.removeView(graphicMark);
                }

                graphicNotesArr.clear();
            }
        } else {
            graphicNotesArr = new ArrayList<>();
        }

        graphicNotesDataArr = pageNotesHashMap.get("GraphicNotes");

        for (int i = 0; i < graphicNotesDataArr.size(); i++) {
            InlineNoteData graphicsNote = graphicNotesDataArr.get(i);
            // Graphic paths are stored relative to the page folder, like recording paths.
            File graphicFile = new File(pageFolder, graphicsNote.getGraphicsPath());
            if (graphicFile.exists()) {
                BufferedInputStream graphicsStream = null;
                try {
                    graphicsStream = new BufferedInputStream(new FileInputStream(graphicFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The stream is decoded before it is closed; a missing stream gives no bitmap and
                // an empty view.
                Bitmap graphicNote = BitmapFactory.decodeStream(graphicsStream);
                try {
                    if (graphicsStream != null) graphicsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The four stored edges are scaled separately, so width and height scale with
                // layoutScale as well.
                float leftEdge = graphicsNote.getGraphLeftEdge() * layoutScale;
                float topEdge = graphicsNote.getGraphTopEdge() * layoutScale;
                float rightEdge = graphicsNote.getGraphRightEdge() * layoutScale;
                float bottomEdge = graphicsNote.getGraphBottomEdge() * layoutScale;

                final ImageView noteView = new ImageView(context);

                //Avoid too thin note marker for notes that have been vertically or horizontally squeezed
                float noteWidth = rightEdge - leftEdge;
                float noteHeight = bottomEdge - topEdge;
                float posXOffset = 0;
                float posYOffset = 0;
                float minSize = 40 * pixelDensity;
                int noteViewWidth;
                int noteViewHeight;

                // Each axis is checked separately, so a long thin stroke is widened only across
                // its thin side.
                if (noteWidth < minSize) {
                    noteViewWidth = (int)(40 * pixelDensity);
                    posXOffset = (((40 * pixelDensity) - noteWidth) / 2);
                } else {
                    noteViewWidth = (int)noteWidth;
                }

                if (noteHeight < (40 * pixelDensity)) {
                    noteViewHeight = (int)(40 *pixelDensity);
                    posYOffset = (((40 * pixelDensity) - noteHeight) / 2);
                } else {
                    noteViewHeight = (int)noteHeight;
                }

                noteView.setLayoutParams(new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(noteViewWidth, noteViewHeight)));
                // The view's top-left is moved back by half the added size, so the enlarged view
                // stays centred on the original box.
                noteView.setX(leftEdge - posXOffset);
                noteView.setY(topEdge - posYOffset);
                noteView.setImageBitmap(graphicNote);
                // The id is the list index, used by the delete button and the drag listener.
                noteView.setId(i);
                currentPageNotesContainer.addView(noteView);

                graphicNotesArr.add(noteView);

                //Enter edit mode on long press
                noteView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        //Check if this is the Log Book for editing note positions
                        if (!isLesson || isSampleLesson) {
                            return false;
                        }

                        if (!isEditing) {
                            if (!mediaPlayerIsOn) {
                                isEditing = true;
                                graphicNoteRefView = (ImageView) view;
                                //Deactivate paging
                                ((Activity_Lesson_Practice) context).togglePaging(false);

                                //Show square around note
                                view.setBackgroundColor(0x50000000);

                                //Activate the Delete Marker option
                                presentGraphicNoteDeleteOption(view.getId(), true);

                                //Activate marker moving option
                                activateGraphicsMoving(view);

                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }


    /**
     * Unlike the other delete options, false here also clears the highlight on graphicNoteRefView,
     * which must still point to the note. The button sits at the note view's top-left, kept 5dp
     * from the layer edges, and deleting also removes the note's image file.
     */
    private void presentGraphicNoteDeleteOption(int markerId, boolean addRemoveButton) {
        if (!addRemoveButton) {
            //Remove the delete button
            currentPageNotesContainer.removeView(graphicNoteDeleteBtn);

            //Remove the square around the marker
            graphicNoteRefView.setBackgroundColor(0x00000000);
            graphicNoteDeleteBtn = null;
            return;
        }

        //Instantiate the 'Delete Marker' button and set its position according to the markers associated to it
        graphicNoteDeleteBtn = new Button(context);
        graphicNoteDeleteBtn.setId(markerId);
        graphicNoteDeleteBtn.setBackgroundResource(R.drawable.delete_btn_img);
        graphicNoteDeleteBtn.setLayoutParams(new ViewGroup.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
        // No offset is applied, since the view is at least 40dp square and the 40dp button fits
        // over its corner.
        graphicNoteDeleteBtn.setX(Math.max((5 * pixelDensity), graphicNoteRefView.getX()));
        graphicNoteDeleteBtn.setY(Math.max((5 * pixelDensity), graphicNoteRefView.getY()));

        currentPageNotesContainer.addView(graphicNoteDeleteBtn);

        graphicNoteDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonRef) {
                //Retrieve the associated graphics note
                InlineNoteData selectedNoteData = graphicNotesDataArr.get(buttonRef.getId());
                //Delete the associate file
                File selectedNotePath = new File(pageFolder + "/" + selectedNoteData.getGraphicsPath());
                // The file is deleted before the entry, while the entry still names its path.
                selectedNotePath.delete();
                //Delete the graphic notes array entry
                graphicNotesDataArr.remove(buttonRef.getId());
                //Update the hashmap with the shorter ArrayList
                pageNotesHashMap.put("GraphicNotes", graphicNotesDataArr);
                //Remove the buttons from the container
                currentPageNotesContainer.removeView(buttonRef);
                //Update markers collection
                updateNoteMarkersData(NOTES);
                //Play sound effect if turned on
                if (soundEffectsON) {
                    playSoundEffect();
                }
            }
        });
    }

    /**
     * Uses the same drag scheme as the marker drags, but a graphic note is stored as four edges,
     * so on release the total shift from the start position is added to every edge. A note with
     * left 100 and right 180 dragged from x 100 to 130 ends with left 130 and right 210.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activateGraphicsMoving(View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            // Read when the listener is created; graphicNoteRefView must already point to the
            // note.
            float initX = graphicNoteRefView.getX();
            float initY = graphicNoteRefView.getY();
            float prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0, resultTrueY = 0;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View target, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            if (!intentionalDragStarted) {
                                // Crossing the threshold removes the delete button and clears the
                                // highlight.
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    //Remove delete button
                                    presentGraphicNoteDeleteOption(target.getId(), false);

                                    intentionalDragStarted = true;
                                }
                            }
                        }

                        target.setX(resultTrueX);
                        target.setY(resultTrueY);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (intentionalDragStarted) {
                            InlineNoteData note = graphicNotesDataArr.get(target.getId());

                            //Calculate delta x and delta y of the movement
                            float shiftX = resultTrueX - initX;
                            float shiftY = resultTrueY - initY;

                            // Retrieve, edit and update positional data
                            float leftEdge = note.getGraphLeftEdge();
                            float rightEdge = note.getGraphRightEdge();
                            float topEdge = note.getGraphTopEdge();
                            float bottomEdge = note.getGraphBottomEdge();

                            note.setGraphLeftEdge(leftEdge + shiftX);
                            note.setGraphRightEdge(rightEdge + shiftX);
                            note.setGraphTopEdge(topEdge + shiftY);
                            note.setGraphBottomEdge(bottomEdge + shiftY);

                            // The list is already in the map; putting it again keeps the save path
                            // the same as after a delete.
                            pageNotesHashMap.put("GraphicNotes", graphicNotesDataArr);

                            updateNoteMarkersData(NOTES);
                        } else {
                            //Reveal marker deletion option
                            if (graphicNoteDeleteBtn != null) {
                                graphicNoteDeleteBtn.bringToFront();
                            }
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Rebuilds the cue markers from CueNotes at layoutScale. In the sample lesson, a cue that
     * carries text uses the text-note image, and the others use the cue-template image for their
     * label. Cue markers have no tap action, only the long-press edit.
     */
    private void renderCueNotes() {
        if (cueMarkersArr != null) {
            if (cueMarkersArr.size() > 0) {
                for (PinCueMarker cueMarker : cueMarkersArr){
                    currentPageNotesContainer.removeView(cueMarker);
                }
                cueMarkersArr.clear();
            }
        } else {
            cueMarkersArr = new ArrayList<>();
        }

        cueNotesDataArr = pageNotesHashMap.get("CueNotes");

        for(int i = 0; i < cueNotesDataArr.size(); i++) {
            InlineNoteData cueNote = cueNotesDataArr.get(i);
            //Retrieve the Marker Data and display it
            float markerPosX = cueNote.getMrkPosX() * layoutScale;
            float markerPosY = cueNote.getMrkPosY() * layoutScale;
            String markerLbl = cueNote.getMarkerLbl();

            int resID;
            if (isSampleLesson) { //replicating Cue Note layout
                // A cue with text is drawn with the text-note image, matching how text notes look.
                if (cueNote.getTextStr() != null) {
                    resID = R.drawable.textnote_mrk_img;
                } else {
                    SharedPreferences cueTemplates = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
                    resID = cueTemplates.getInt(markerLbl, 0);
                }
            } else {
                resID = cueNote.getMarkerImgId();
            }

            PinCueMarker noteMarker = new PinCueMarker(context, resID, markerLbl);
            noteMarker.setX(markerPosX);
            noteMarker.setY(markerPosY);
            // The id is the list index, read back by the cue delete button and drag listener.
            noteMarker.setId(i);
            currentPageNotesContainer.addView(noteMarker);

            cueMarkersArr.add(noteMarker);

            //Enter edit mode on long press
            noteMarker.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //Check if this is the Log Book for editing note positions
                    if (!isLesson || isSampleLesson) {
                        return false;
                    }

                    if (!isEditing) {
                        if (!mediaPlayerIsOn) {
                            // The marker becomes the edit target before the delete option and drag
                            // listener read its position.
                            cueMrkReference = (PinCueMarker) view;

                            //Set editing flag on
                            isEditing = true;

                            //Deactivate paging
                            ((Activity_Lesson_Practice)context).togglePaging(false);

                            //Activate the Delete Marker option
                            presentCueMrkDeleteOption(view.getId(), true);

                            //Activate marker moving option
                            activateCueMrkMoveOption(view);

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }
    /**
     * The button sits 34dp left of and 30dp above the cue marker, kept 5dp from the layer edges.
     * Deleting removes only the data entry; no file belongs to a cue note.
     */
    private void presentCueMrkDeleteOption(int markerId, boolean addRemoveButton) {
        //Remove the button if it's a state change request
        if (cueMrkDeleteBtn != null) {
            currentPageNotesContainer.removeView(cueMrkDeleteBtn);
            cueMrkDeleteBtn = null;
        }

        if (!addRemoveButton) return;

        cueMrkDeleteBtn = new Button(context);
        cueMrkDeleteBtn.setId(markerId);
        cueMrkDeleteBtn.setBackgroundResource(R.drawable.delete_btn_img);
        cueMrkDeleteBtn.setLayoutParams(new ViewGroup.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
        // Reads cueMrkReference, so the long-press handler sets it before calling this with true.
        cueMrkDeleteBtn.setX(Math.max((5 * pixelDensity), (cueMrkReference.getX() - (34 * pixelDensity))));
        cueMrkDeleteBtn.setY(Math.max((5 * pixelDensity), (cueMrkReference.getY() - (30 * pixelDensity))));

        currentPageNotesContainer.addView(cueMrkDeleteBtn);

        cueMrkDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View deleteBtn) {
                //Delete the cue note data
                cueNotesDataArr.remove(deleteBtn.getId());

                //Update the hashmap with the shorter ArrayList
                pageNotesHashMap.put("CueNotes", cueNotesDataArr);
                //Remove the buttons from the container
                currentPageNotesContainer.removeView(deleteBtn);
                //Update markers collection
                updateNoteMarkersData(NOTES);
                //Play sound effect if turned on
                if (soundEffectsON) {
                    playSoundEffect();
                }
            }
        });
    }

    /**
     * Same drag scheme as the other markers; initX and initY come from cueMrkReference when
     * editing begins, and a real drag stores the new top-left as the cue's marker position.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activateCueMrkMoveOption (View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            float initX = cueMrkReference.getX();
            float initY = cueMrkReference.getY();
            float prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0.0f, resultTrueY = 0.0f;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View pinCueMarker, MotionEvent event) {

                switch(event.getActionMasked()) {

                    case MotionEvent.ACTION_MOVE:
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            // Dividing by the layer's scale keeps the marker under the finger
                            // while the page is zoomed.
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            if (intentionalDragStarted == false) {
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    //Remove delete button
                                    presentCueMrkDeleteOption(pinCueMarker.getId(), false);

                                    intentionalDragStarted = true;
                                }
                            }
                        }

                        pinCueMarker.setX(resultTrueX);
                        pinCueMarker.setY(resultTrueY);

                        break;

                    case MotionEvent.ACTION_UP:
                        if (intentionalDragStarted) {
                            // View coordinates are stored directly, which is valid because
                            // layoutScale is 1.0 whenever editing is allowed.
                            cueNotesDataArr.get(pinCueMarker.getId()).setMrkPosX(resultTrueX);
                            cueNotesDataArr.get(pinCueMarker.getId()).setMrkPosY(resultTrueY);

                            pageNotesHashMap.put("CueNotes", cueNotesDataArr);

                            updateNoteMarkersData(NOTES);
                        } else {
                            if (cueMrkDeleteBtn != null) {
                                cueMrkDeleteBtn.bringToFront();
                            }
                        }
                        break;

                }

                return true;
            }
        });
    }

    /**
     * Rebuilds the text note markers. A tap opens the note's text in a pop-up; a long press starts
     * editing, except in the sample lesson or outside lesson mode.
     */
    private void renderTextNotes() {
        if (textNoteMarkersArr != null) {
            if (textNoteMarkersArr.size() > 0) {
                for (TextNoteMarker textNoteMarker : textNoteMarkersArr){
                    currentPageNotesContainer.removeView(textNoteMarker);
                }
                textNoteMarkersArr.clear();
            }
        } else {
            textNoteMarkersArr = new ArrayList<>();
        }

        textNotesDataArr = pageNotesHashMap.get("TextNotes");

        for(int i = 0; i < textNotesDataArr.size(); i++) {
            InlineNoteData textNote = textNotesDataArr.get(i);
            //Retrieve the Marker Data and display it
            float markerPosX = textNote.getMrkPosX() * layoutScale;
            float markerPosY = textNote.getMrkPosY() * layoutScale;
            String markerLbl = textNote.getMarkerLbl();

            TextNoteMarker noteMarker = new TextNoteMarker(context, markerLbl);
            noteMarker.setX(markerPosX);
            noteMarker.setY(markerPosY);
            // The id is the list index, used to fetch the note text and by the delete and drag
            // handlers.
            noteMarker.setId(i);
            currentPageNotesContainer.addView(noteMarker);

            textNoteMarkersArr.add(noteMarker);

            //Note secondary option with text label display for Text Notes
            noteMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // textNoteMarkerRef is borrowed for displayTextNote and cleared right after,
                    // so an ordinary tap never leaves an edit target behind for onSingleTapUp.
                    if (!isEditing && !mediaPlayerIsOn) {
                        textNoteMarkerRef = (TextNoteMarker) view;

                        //dismiss the contents on screen if any
                        if (textNoteBkgImg != null) {
                            // Removing the previous pop-up first means at most one text pop-up
                            // shows at a time.
                            currentPageNotesContainer.removeView(textNoteBkgImg);
                            currentPageNotesContainer.removeView(textNoteText);
                        }

                        //Remove the state label of the Log Book Mode if any
                        ((Activity_Lesson_Practice)context).removeAnyHintLabel();

                        displayTextNote();
                        textNoteMarkerRef = null;
                    }
                }
            });

            //Enter edit mode on long press
            noteMarker.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //Check if this is the Log Book for editing note positions
                    if (!isLesson || isSampleLesson) {
                        return false;
                    }

                    if (!isEditing) {
                        if (!mediaPlayerIsOn) {
                            textNoteMarkerRef = (TextNoteMarker)view;

                            //Set editing flag on
                            isEditing = true;

                            //Deactivate paging
                            ((Activity_Lesson_Practice)context).togglePaging(false);

                            //Activate the Delete Marker option
                            presentTextNoteDeleteOption(view.getId(), true);

                            //Activate marker moving option
                            activateTextNoteMrkMoveOption(view);

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Draws a 200dp-wide, 254dp-high background at the marker's top-left, kept within 200dp of the
     * right edge and 260dp of the bottom, with a 175 by 190dp text view inset 20dp and 16dp. At
     * density 2 on a 1200 px wide screen, a marker at x 1000 is moved to 800. It reads
     * textNoteMarkerRef, which must point to a rendered text marker.
     */
    private void displayTextNote() {
        //Emulate Text Box display, kept within the screen
        float textNoteY, textNoteX;
        float labelHeight = 260;
        float labelWidth = 200;
        float offsetY = textNoteMarkerRef.getY();
        float offsetX = textNoteMarkerRef.getX();
        float maxPositionX = screenWidth - (labelWidth * pixelDensity);
        float maxPositionY = screenHeight - (labelHeight * pixelDensity);

        if (offsetX > maxPositionX) {
            offsetX = maxPositionX;
        }

        if (offsetY > maxPositionY) {
            offsetY = maxPositionY;
        }

        textNoteY = offsetY;
        textNoteX = offsetX;

        textNoteBkgImg = new ImageView(context);
        textNoteBkgImg.setBackgroundResource(R.drawable.textnote_bkg_img);

        RelativeLayout.LayoutParams textNoteBkgParams = new RelativeLayout.LayoutParams((int)(labelWidth * pixelDensity), (int)(254 * pixelDensity));
        textNoteBkgImg.setX(textNoteX);
        textNoteBkgImg.setY(textNoteY);

        currentPageNotesContainer.addView(textNoteBkgImg, textNoteBkgParams);

        textNoteText = new TextView(context);
        // Lets the note text wrap inside its fixed box instead of running on one line.
        textNoteText.setHorizontallyScrolling(false);

        // The marker's id is the note's index, which is how the text is found.
        InlineNoteData selectedNote = textNotesDataArr.get(textNoteMarkerRef.getId());
        String noteText = selectedNote.getTextStr();
        textNoteText.setText(noteText);
        RelativeLayout.LayoutParams textNoteTextParams = new RelativeLayout.LayoutParams((int)(175 * pixelDensity), (int)(190 * pixelDensity));
        textNoteText.setX(textNoteX + 20 * pixelDensity);
        textNoteText.setY(textNoteY + 16 * pixelDensity);
        textNoteText.setTextSize(18);
        textNoteText.setTextColor(0xFFFFFFFF);

        currentPageNotesContainer.addView(textNoteText, textNoteTextParams);
    }
    /**
     * The button sits 34dp left of and 30dp above the text marker, kept 5dp from the layer edges.
     * Deleting removes the entry from TextNotes, and the save rebuilds the markers.
     */
    private void presentTextNoteDeleteOption(int markerId, boolean addRemoveButton) {
        //Remove the button if it's a state change request
        if (textNoteDeleteBtn != null) {
            currentPageNotesContainer.removeView(textNoteDeleteBtn);
            textNoteDeleteBtn = null;
        }

        if (!addRemoveButton) return;

        textNoteDeleteBtn = new Button(context);
        textNoteDeleteBtn.setId(markerId);
        textNoteDeleteBtn.setBackgroundResource(R.drawable.delete_btn_img);
        textNoteDeleteBtn.setLayoutParams(new ViewGroup.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
        // Reads textNoteMarkerRef, which the long-press handler sets before calling this with
        // true.
        textNoteDeleteBtn.setX(Math.max((5 * pixelDensity), (textNoteMarkerRef.getX() - (34 * pixelDensity))));
        textNoteDeleteBtn.setY(Math.max((5 * pixelDensity), (textNoteMarkerRef.getY() - (30 * pixelDensity))));

        currentPageNotesContainer.addView(textNoteDeleteBtn);
        textNoteDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View deleteBtn) {
                //Delete the text note data
                textNotesDataArr.remove(deleteBtn.getId());

                //Update the hashmap with the shorter ArrayList
                pageNotesHashMap.put("TextNotes", textNotesDataArr);
                //Remove the buttons from the container
                currentPageNotesContainer.removeView(deleteBtn);
                //Update markers collection
                updateNoteMarkersData(NOTES);
                //Play sound effect if turned on
                if (soundEffectsON) {
                    playSoundEffect();
                }
            }
        });
    }
    /**
     * Same drag scheme as the other markers; a real drag stores the text marker's new top-left,
     * and a plain tap keeps the delete button drawn in front.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activateTextNoteMrkMoveOption (View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            float initX = textNoteMarkerRef.getX();
            float initY = textNoteMarkerRef.getY();
            float prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0.0f, resultTrueY = 0.0f;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View textNoteMarker, MotionEvent event) {

                switch(event.getActionMasked()) {

                    case MotionEvent.ACTION_MOVE:
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            // At zoom 2.5, a 25 px finger move becomes 10 px here.
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            if (intentionalDragStarted == false) {
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    //Remove delete button
                                    presentTextNoteDeleteOption(textNoteMarker.getId(), false);

                                    intentionalDragStarted = true;
                                }
                            }
                        }

                        textNoteMarker.setX(resultTrueX);
                        textNoteMarker.setY(resultTrueY);

                        break;

                    case MotionEvent.ACTION_UP:
                        if (intentionalDragStarted) {
                            // Stored without scaling, since editing is never allowed in the sample
                            // lesson.
                            textNotesDataArr.get(textNoteMarker.getId()).setMrkPosX(resultTrueX);
                            textNotesDataArr.get(textNoteMarker.getId()).setMrkPosY(resultTrueY);

                            pageNotesHashMap.put("TextNotes", textNotesDataArr);

                            updateNoteMarkersData(NOTES);
                        } else {
                            if (textNoteDeleteBtn != null) {
                                textNoteDeleteBtn.bringToFront();
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the coloured remark labels from RemarkLabels at layoutScale. Labels respond only to
     * long press, which starts editing outside the sample lesson.
     */
    private void renderRemarkLabels() {
        if (remarkLabelsArr != null) {
            if (remarkLabelsArr.size() > 0) {
                for (View remarkLabel : remarkLabelsArr){
                    currentPageNotesContainer.removeView(remarkLabel);
                }
                remarkLabelsArr.clear();
            }
        } else {
            remarkLabelsArr = new ArrayList<>();
        }

        remarkLabelsDataArr = pageNotesHashMap.get("RemarkLabels");

        for (int i = 0; i < remarkLabelsDataArr.size(); i++) {
            InlineNoteData labelData = remarkLabelsDataArr.get(i);
            //Retrieve the Marker Data and display it
            float markerPosX = labelData.getMrkPosX() * layoutScale;
            float markerPosY = labelData.getMrkPosY() * layoutScale;
            final String labelText = labelData.getTextStr();
            int labelColor = labelData.getRemarkColor();

            // Each label is built from its stored text and colour; the id set below is its list
            // index.
            RemarkLabel moveableLabel = new RemarkLabel(context, labelText, labelColor);
            moveableLabel.setX(markerPosX);
            moveableLabel.setY(markerPosY);
            moveableLabel.setId(i);
            currentPageNotesContainer.addView(moveableLabel);

            remarkLabelsArr.add(moveableLabel);

            //Deactivate paging while allowing user to change the label's position
            moveableLabel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //Check if this is the Log Book for editing note positions
                    if (!isLesson || isSampleLesson) {
                        return false;
                    }

                    if (!isEditing) {
                        if (!mediaPlayerIsOn) {
                            // The label becomes the edit target before the delete option and drag
                            // listener read its position.
                            remarkLabelReference = (RemarkLabel)view;

                            //Set editing flag on
                            isEditing = true;

                            //Deactivate paging
                            ((Activity_Lesson_Practice)context).togglePaging(false);

                            //Activate the Delete Marker option
                            presentRemarkLabelDeleteOption(view.getId(), true);

                            //Activate marker moving option
                            activateRemarkLabelMoveOption(view);

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }
    /**
     * The button sits 16dp up and left of the label, kept 5dp from the layer edges; deleting
     * removes only the data entry.
     */
    private void presentRemarkLabelDeleteOption(int markerId, boolean addRemoveButton) {
        //Remove the button if it's a state change request
        if (remarkLabelDeleteBtn != null) {
            currentPageNotesContainer.removeView(remarkLabelDeleteBtn);
            remarkLabelDeleteBtn = null;
        }

        if (!addRemoveButton) return;

        //Instantiate the Delete Marker button and set its position according to the markers associated to it
        remarkLabelDeleteBtn = new Button(context);
        remarkLabelDeleteBtn.setId(markerId);
        remarkLabelDeleteBtn.setBackgroundResource(R.drawable.delete_btn_img);
        remarkLabelDeleteBtn.setLayoutParams(new ViewGroup.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
        // Reads remarkLabelReference, which the long-press handler sets before calling this with
        // true.
        remarkLabelDeleteBtn.setX(Math.max((5 * pixelDensity), (remarkLabelReference.getX() - (16) * pixelDensity)));
        remarkLabelDeleteBtn.setY(Math.max((5 * pixelDensity), (remarkLabelReference.getY() - (16) * pixelDensity)));

        currentPageNotesContainer.addView(remarkLabelDeleteBtn);

        remarkLabelDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View deleteBtn) {
                //Delete the remark label data
                remarkLabelsDataArr.remove(deleteBtn.getId());

                //Update the hashmap with the shorter ArrayList
                pageNotesHashMap.put("RemarkLabels", remarkLabelsDataArr);
                //Remove the buttons from the container
                currentPageNotesContainer.removeView(deleteBtn);
                //Update markers collection
                updateNoteMarkersData(NOTES);
                //Play sound effect if turned on
                if (soundEffectsON) {
                    playSoundEffect();
                }
            }
        });
    }

    /**
     * Same drag scheme as the other markers; a real drag stores the label's new top-left as its
     * marker position and saves.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activateRemarkLabelMoveOption (View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            float initX = remarkLabelReference.getX();
            float initY = remarkLabelReference.getY();
            float prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0.0f, resultTrueY = 0.0f;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View remarkLabel, MotionEvent event) {

                switch(event.getActionMasked()) {

                    case MotionEvent.ACTION_MOVE:
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            // Dividing by the layer's scale keeps the label under the finger at
                            // any zoom.
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            if (intentionalDragStarted == false) {
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    intentionalDragStarted = true;

                                    //Remove delete button
                                    presentRemarkLabelDeleteOption(remarkLabel.getId(), false);
                                }
                            }
                        }

                        remarkLabel.setX(resultTrueX);
                        remarkLabel.setY(resultTrueY);

                        break;

                    case MotionEvent.ACTION_UP:
                        if (intentionalDragStarted) {
                            // The label's view coordinates are stored as they are, since editing
                            // is never allowed where layoutScale is not 1.0.
                            remarkLabelsDataArr.get(remarkLabel.getId()).setMrkPosX(resultTrueX);
                            remarkLabelsDataArr.get(remarkLabel.getId()).setMrkPosY(resultTrueY);

                            pageNotesHashMap.put("RemarkLabels", remarkLabelsDataArr);

                            updateNoteMarkersData(NOTES);
                        } else {
                            if (remarkLabelDeleteBtn != null) {
                                remarkLabelDeleteBtn.bringToFront();
                            }
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Each symbol stores an index into the name-ordered file list of the "Graphic Symbols" folder in
     * the app's external files directory. The index must be smaller than the number of files there.
     */
    private void renderGraphicSymbols() {
        // Earlier symbol views are removed first, so rebuilding after a save does not duplicate
        // them.
        if (graphicSymbolsImgsArr != null) {
            if (graphicSymbolsImgsArr.size() > 0) {
                for (View graphicSymbol : graphicSymbolsImgsArr){
                    currentPageNotesContainer.removeView(graphicSymbol);
                }
                graphicSymbolsImgsArr.clear();
            }
        } else {
            graphicSymbolsImgsArr = new ArrayList<>();
        }

        graphicSymbolsDataArr = pageNotesHashMap.get("GraphicSymbols");

        //Access graphic symbols folder
        File brushstrokesFolder = new File(context.getExternalFilesDir(null), "Graphic Symbols");
        // The folder is listed once per render, and every symbol on the page looks itself up in
        // the same sorted list.
        String[] brushstrokeList = brushstrokesFolder.list();
        // A symbol index is a position in the name-ordered listing, as the symbols panels show it
        Arrays.sort(brushstrokeList);

        for (int i = 0; i < graphicSymbolsDataArr.size(); i++) {
            InlineNoteData symbolData = graphicSymbolsDataArr.get(i);
            //Retrieve the Marker Data and display it
            float markerPosX = symbolData.getMrkPosX() * layoutScale;
            float markerPosY = symbolData.getMrkPosY() * layoutScale;

            // For example, files named b.png and a.png sort to [a.png, b.png], so symbol index 1
            // loads b.png.
            String brushstrokePath = brushstrokesFolder.getAbsolutePath() + "/" + brushstrokeList[symbolData.getSymbolIndex()];

            ImageView brushstroke = new ImageView(context);
            // Every symbol is drawn in a fixed 70 by 30dp view, whatever the size of its image.
            brushstroke.setLayoutParams(new RelativeLayout.LayoutParams((int)(70 * pixelDensity), (int)(30 * pixelDensity)));
            brushstroke.setImageBitmap(BitmapFactory.decodeFile(brushstrokePath));
            brushstroke.setX(markerPosX);
            brushstroke.setY(markerPosY);
            // The id is the list index, read back by the symbol delete button and drag listener.
            brushstroke.setId(i);
            currentPageNotesContainer.addView(brushstroke);

            graphicSymbolsImgsArr.add(brushstroke);

            //Enter edit mode on long press
            brushstroke.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //Check if this is the Log Book for editing note positions
                    if (!isLesson || isSampleLesson) {
                        return false;
                    }

                    if (!isEditing) {
                        if (!mediaPlayerIsOn) {
                            // The symbol becomes the edit target before the delete option and drag
                            // listener read its position.
                            graphicSymbolReference = (ImageView)view;

                            //Set editing flag on
                            isEditing = true;

                            //Deactivate paging
                            ((Activity_Lesson_Practice)context).togglePaging(false);

                            //Activate the Delete Marker option
                            presentGraphicSymbolDeleteOption(view.getId(), true);

                            //Activate marker moving option
                            activateGraphicSymbolMoveOption(view);

                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }
    /**
     * The button sits 24dp up and left of the symbol, kept 5dp from the layer edges; deleting
     * removes only the data entry, not the shared symbol image file.
     */
    private void presentGraphicSymbolDeleteOption(int markerId, boolean addRemoveButton) {
        //Remove the button if it's a state change request
        if (graphicSymbolDeleteBtn != null) {
            currentPageNotesContainer.removeView(graphicSymbolDeleteBtn);
            graphicSymbolDeleteBtn = null;
        }

        if (!addRemoveButton) return;

        //Instantiate the Delete Marker button and set its position according to the markers associated to it
        graphicSymbolDeleteBtn = new Button(context);
        graphicSymbolDeleteBtn.setId(markerId);
        graphicSymbolDeleteBtn.setBackgroundResource(R.drawable.delete_btn_img);
        graphicSymbolDeleteBtn.setLayoutParams(new ViewGroup.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
        // Reads graphicSymbolReference, which the long-press handler sets before calling this with
        // true.
        graphicSymbolDeleteBtn.setX(Math.max((5 * pixelDensity), (graphicSymbolReference.getX() - (24) * pixelDensity)));
        graphicSymbolDeleteBtn.setY(Math.max((5 * pixelDensity), (graphicSymbolReference.getY() - (24) * pixelDensity)));

        currentPageNotesContainer.addView(graphicSymbolDeleteBtn);

        graphicSymbolDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View deleteBtn) {
                //Delete the graphic symbol data
                graphicSymbolsDataArr.remove(deleteBtn.getId());

                //Update the hashmap with the shorter ArrayList
                pageNotesHashMap.put("GraphicSymbols", graphicSymbolsDataArr);
                //Remove the buttons from the container
                currentPageNotesContainer.removeView(deleteBtn);
                //Update markers collection
                updateNoteMarkersData(NOTES);
                //Play sound effect if turned on
                if (soundEffectsON) {
                    playSoundEffect();
                }
            }
        });
    }

    /**
     * Same drag scheme as the other markers; a real drag stores the symbol's new top-left, and a
     * plain tap keeps the delete button drawn in front.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activateGraphicSymbolMoveOption (View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            float initX = graphicSymbolReference.getX();
            float initY = graphicSymbolReference.getY();
            float prevRawX = 0, prevRawY = 0, deltaX = 0, deltaY = 0, resultTrueX = 0.0f, resultTrueY = 0.0f;
            int moveCount = 0;
            boolean intentionalDragStarted = false;

            @Override
            public boolean onTouch(View graphicSymbol, MotionEvent event) {

                switch(event.getActionMasked()) {

                    case MotionEvent.ACTION_MOVE:
                        if (moveCount == 0) {
                            resultTrueX = initX;
                            resultTrueY = initY;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            moveCount++;

                        } else {
                            deltaX = event.getRawX() - prevRawX;
                            deltaY = event.getRawY() - prevRawY;
                            // Dividing by the layer's scale keeps the symbol under the finger at
                            // any zoom.
                            resultTrueX += (deltaX / currentPageNotesContainer.getScaleX());
                            resultTrueY += (deltaY / currentPageNotesContainer.getScaleY());
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            if (intentionalDragStarted == false) {
                                if (Math.abs(initX - resultTrueX) > (4 * pixelDensity ) || Math.abs(initY - resultTrueY) > (4 * pixelDensity)) {
                                    intentionalDragStarted = true;

                                    //Remove delete button
                                    presentGraphicSymbolDeleteOption(graphicSymbol.getId(), false);
                                }
                            }
                        }

                        graphicSymbol.setX(resultTrueX);
                        graphicSymbol.setY(resultTrueY);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (intentionalDragStarted) {
                            // The index into the symbol folder is untouched; only the position
                            // changes.
                            graphicSymbolsDataArr.get(graphicSymbol.getId()).setMrkPosX(resultTrueX);
                            graphicSymbolsDataArr.get(graphicSymbol.getId()).setMrkPosY(resultTrueY);

                            pageNotesHashMap.put("GraphicSymbols", graphicSymbolsDataArr);

                            updateNoteMarkersData(NOTES);
                        } else {
                            if (graphicSymbolDeleteBtn != null) {
                                graphicSymbolDeleteBtn.bringToFront();
                            }
                        }
                        break;

                }

                return true;
            }
        });
    }

    /**
     * The single save point for edits. NOTES writes the whole map to notesMapFile; any other value
     * writes questionsDataArr to questionsArrListFile and passes the list to the activity. It then
     * rebuilds the affected markers, which gives them ids 0 to n−1 to match the saved lists, and
     * leaves edit mode.
     */
    private void updateNoteMarkersData(int dataKind) {

        if (dataKind == NOTES) {
            try {
                // The file is overwritten in full on every save. A write error is only printed,
                // and the screen is still rebuilt from the in-memory map.
                FileOutputStream notesMap = new FileOutputStream(notesMapFile);
                ObjectOutputStream notesData = new ObjectOutputStream(notesMap);
                notesData.writeObject(pageNotesHashMap);
                notesData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Update ui/markers data as necessary
            if (audioVideoNotesDataArr != null) {
                renderRecordingNotes();
            }

            if (graphicNotesDataArr != null) {
                renderGraphicNotes(pageFolder);
            }

            if (cueNotesDataArr != null) {
                renderCueNotes();
            }

            if (graphicSymbolsDataArr != null) {
                renderGraphicSymbols();
            }

            if (remarkLabelsDataArr != null) {
                renderRemarkLabels();
            }

            if (textNotesDataArr != null) {
                renderTextNotes();
            }

        } else {
            try {
                // The question list is written whole to the same file checkForPendingQuestions
                // reads.
                FileOutputStream questionsFile = new FileOutputStream(questionsArrListFile);
                ObjectOutputStream questionsData = new ObjectOutputStream(questionsFile);
                questionsData.writeObject(questionsDataArr);
                questionsData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Update ui/markers data as necessary
            if (questionsDataArr != null) {
                // The markers are rebuilt from the in-memory list even if the write failed.
                renderQuestionMarkers();
            }

            //Update Student Notifications File
            try {
                ((Activity_Lesson_Practice)context).requestUpdatingQuestions(questionsDataArr);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // isEditing must be cleared here too, or every long-press handler would keep refusing to
        // start a new session after a save.
        isEditing = false;
        // The edited marker was rebuilt or removed, so its reference goes with edit mode
        audioVideoMrkReference = null;
        cueMrkReference = null;
        graphicNoteRefView = null;
        graphicSymbolReference = null;
        textNoteMarkerRef = null;
        remarkLabelReference = null;

        //Check if it's appropriate to re-enable paging
        if (currentScaleFactor == 1.0f) {
            ((Activity_Lesson_Practice)context).togglePaging(true);
        }
    }

    /**
     * While true, double taps and long presses on the layer are ignored, so the zoom and placement
     * cue stay as they are.
     */
    public void toggleCreatingNoteStatus(boolean status) {
        isCreatingNote = status;
    }

    /**
     * Zooms the notes layer to newFactor around a pivot and sets a small scroll offset. Only 2.5
     * uses the given point as pivot; any other factor pivots on the screen centre. Except at 1.0,
     * the scroll is the pivot's distance from the layer centre, clamped to ±60 px: a pivot at x
     * 900 on a 1200 px layer gives 300, clamped to 60. The scale animates, while the scroll and
     * currentScaleFactor change at once.
     */
    public void updateViewsScaleAndPosition(float newFactor, float posX, float posY) {
        //When zooming in the passed position is used as pivot; otherwise the pivot is the center of the screen
        if (newFactor != 2.5f) {
            posX = screenWidth / 2.0f;
            posY =  screenHeight / 2.0f;
        }

        //Set pivot for zooming the current page view
        currentPageNotesContainer.setPivotX(posX);
        // The pivot stays where it is set until the next call, so drags compute their deltas
        // against the scale around this point.
        currentPageNotesContainer.setPivotY(posY);

        //Transform geometrically layers
        currentPageNotesContainer.animate().scaleX(newFactor).scaleY(newFactor);

        int offsetX;
        int offsetY;

        //Because the pivot is set to starting point position, the targeted position is offset so it is centered to screen
        if (newFactor == 1.0f) {
            //Reset offset to 0
            offsetX = 0;
            offsetY = 0;
        } else {
            //Calculate new corresponding offset
            offsetX = (int)(posX - (currentPageNotesContainer.getWidth() / 2f));
            offsetY = (int)(posY - (currentPageNotesContainer.getHeight() / 2f));

            //Limit the offset to 60 pixels in each direction
            if (offsetX > 60) {
                offsetX = 60;
            } else if (offsetX < -60) {
                offsetX = -60;
            }

            if (offsetY < -60) {
                offsetY = -60;
            } else if (offsetY > 60) {
                offsetY = 60;
            }
        }

        // At 1.0 the scroll is reset to 0, which also undoes any panning done while zoomed.
        currentPageNotesContainer.setScrollX(offsetX);
        currentPageNotesContainer.setScrollY(offsetY);

        currentScaleFactor = newFactor;

    }

    /**
     * Creates a new player on every call and releases it when the clip ends, so deletions made
     * close together each get their own player.
     */
    private void playSoundEffect() {
        //Play the throw away sound and release the player when done
        MediaPlayer sfx = MediaPlayer.create(context, R.raw.throw_away);

        sfx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });

        sfx.start();
    }


    //Lifecycle Methods
    @Override
    public void onPause() {
        // Closes any open player when the fragment leaves the foreground. videoPlayer is always
        // set after onCreateView, so dismissVideoPlayer runs whenever mediaPlayerIsOn is true,
        // during audio playback as well, before the audio player is asked to close itself.
        super.onPause();

        if (mediaPlayerIsOn) {
            if (videoPlayer != null) {
                dismissVideoPlayer();
            }

            if (mlnAudioPlayer != null) {
                mlnAudioPlayer.closeAudioPlayer();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The page bitmap is detached from its view, and then every child of the notes layer is
        // removed, markers and pop-ups included.
        pageImage.setImageBitmap(null);
        pageImage.setImageDrawable(null);
        pageImage.destroyDrawingCache();

        currentPageNotesContainer.removeAllViews();
    }
}
