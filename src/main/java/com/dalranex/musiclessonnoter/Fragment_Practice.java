/*
 * Overlays practice controls on a lesson page. It holds an action bar (quit, tablet-only header
 * and help, quick hint) and a toolbar (General Notes folder, page-number scroller, question
 * creation, all-notes lookup, screenshot). onCreate reads the arguments and the stored screen
 * metrics and toggle options, and onCreateView builds and wires the views. A question flows from
 * activateQuestionCreationControls to a tap on the overlay, then placeQuestionMark,
 * launchQuestionTextEditor, and saveNewQuestion or cancel, both ending in
 * removeQuestionEditingControls. Files are found relative to the lesson folder: its parent holds
 * the sibling lessons, and its grandparent holds "Questions" and "Music Pages". Several methods
 * cast the host activity to Activity_Lesson_Practice, so it must be that class.
 */
package com.dalranex.musiclessonnoter;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields split into values fixed in onCreate (metrics, options, lesson folder) and views and flags
 * that the question flow sets and clears; isCreatingQuestion and questionPlacementTapOccurred
 * together decide whether a tap on the overlay places a mark.
 */
public class Fragment_Practice extends Fragment {
    /**
     * Bundle keys written by createPracticeControls; onCreate reads back LESSON_PATH and
     * PAGE_INDEX only.
     */
    public static final String PROJECT_TITLE = "project_title";
    public static final String LESSON_PATH = "lesson_path";
    public static final String PAGE_INDEX = "page_index";

    /**
     * Read from the "DeviceType" preference; true drops the header text and help button from the
     * action bar and moves the question editor and its buttons higher.
     */
    private boolean isPhone;
    /**
     * Combined with dp offsets times pixelDensity to place hint labels and editor buttons a fixed
     * distance from the right and bottom edges.
     */
    private int screenWidth, screenHeight;
    private float pixelDensity;
    /**
     * True when the lesson folder's last path segment equals the stored sample lesson name;
     * question creation is then refused with an alert.
     */
    private boolean isSampleLesson;
    /**
     * soundEffectsON gates every MediaPlayer in this class; hintLabels stays true until
     * displayHintLabel has run once and stored false.
     */
    private boolean soundEffectsON, hintLabels;
    private Context context;
    private String lessonPath;
    private File lessonFolder;
    /**
     * Views shown or hidden together by setActionbarControlsVisibility; on phones the list holds
     * only the quit and quick hint buttons.
     */
    private ArrayList<View> actionbarControlsArr;
    private TextView practiceHeaderText;
    /**
     * Set only on tablets, which is why updatePageIndex touches the header only when isPhone is
     * false.
     */
    private String baseText;
    private FrameLayout hintLabelsContainer;
    /**
     * Views shown or hidden together by setToolbarControlsVisibility.
     */
    private ArrayList<View> toolbarControlsArr;
    private Button genNotesFolderBtn;
    private ListView genNotesListView;
    private ImageView genNotesListViewBkg;
    private ImageView questionBtnHL;
    private Button createQuestionBtn;
    private Button allNotesLookupBtn;
    private ListView allNotesListView;
    private ImageView allNotesListViewBkg;
    private ViewGroup fragmentViewContainer;
    /**
     * Zero-based; every text or folder name built from it adds 1.
     */
    private int pageIndex = -1;
    private File genNotesFolder;
    private HintLabel hintLabel;
    /**
     * Non-null only while the first automatic hint is waiting to appear; hideHintLabel cancels and
     * clears it.
     */
    private Timer delayTimer;
    private ImageView askQuestionImg;
    /**
     * Set by the create button and cleared by removeQuestionEditingControls; the overlay places a
     * mark only while this is true.
     */
    private boolean isCreatingQuestion;
    private ImageView dimFilter;
    /**
     * Set as soon as a mark is placed, so later touches pass through the overlay instead of
     * placing a second mark.
     */
    private boolean questionPlacementTapOccurred;
    /**
     * Transparent overlay given the page's current zoom and pan, so tap coordinates match the page
     * content.
     */
    private ViewGroup questionMarksTempContainer;
    /**
     * Created in placeQuestionMark and appended to the stored list only by saveNewQuestion;
     * cancelling leaves it unsaved.
     */
    private QuestionData questionData;
    /**
     * Mirrors the editor text after each change; null until the user types and reset to null when
     * the editor closes.
     */
    private String questionText;
    private EditText questionInput;
    private ImageView saveQuestionBtn;
    private ImageView cancelQuestionBtn;
    private File questionsFolder;
    /**
     * Replaced wholesale by manageQuestionsData each time it runs, so it reflects the file as last
     * read.
     */
    private ArrayList<QuestionData> questionDataArrayList;

    /**
     * Stores the values in the fragment's argument Bundle, which the framework keeps when it
     * re-creates the fragment; onCreate reads them back.
     */
    public static Fragment_Practice createPracticeControls(String project, String lessonPath, int startingPageIndex) {
        Fragment_Practice fragment = new Fragment_Practice();

        Bundle args = new Bundle();
        args.putString(PROJECT_TITLE, project);
        args.putString(LESSON_PATH, lessonPath);
        args.putInt(PAGE_INDEX, startingPageIndex);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The defaults of 600 by 976, density 1.0 and tablet apply when the metrics preferences were
     * never written.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve page index and lesson path
        Bundle bundle = getArguments();
        lessonPath = bundle.getString(LESSON_PATH);
        pageIndex = bundle.getInt(PAGE_INDEX);

        // Get the context of the activity
        context = getActivity();

        // Retrieve locally stored screen metrics
        SharedPreferences screenMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        screenWidth = screenMetrics.getInt("ScreenWidth", 600);
        screenHeight = screenMetrics.getInt("ScreenHeight", 976);
        pixelDensity = screenMetrics.getFloat("PixelDensity", 1.0f);
        isPhone = screenMetrics.getBoolean("DeviceType", false);

        // Retrieve locally stored app status info
        SharedPreferences appStatus = context.getSharedPreferences(getString(R.string.app_status), 0);
        String sampleLesson = appStatus.getString("SampleLesson","");

        if (lessonPath != null) {
            // Takes the text after the last "/", so a path "a/b/Name" compares "Name" with the
            // stored sample lesson name.
            if (lessonPath.substring(lessonPath.lastIndexOf("/") + 1).equals(sampleLesson)) {
                isSampleLesson = true;
            } else {
                isSampleLesson = false;
            }
        }

        // Retrieve locally stored application toggle options
        SharedPreferences toggleOptions = context.getSharedPreferences(getString(R.string.application_toggle_options), 0);
        soundEffectsON = toggleOptions.getBoolean("SoundEffects", true);
        hintLabels = toggleOptions.getBoolean("PracticeHintLbl", true);

        // All folders used later (General Notes, page folders, siblings, Questions, Music Pages)
        // are resolved from this File.
        lessonFolder = new File(lessonPath);
    }

    /**
     * Order matters here: createHintLabel must run before the automatic displayHintLabel call, and
     * the Questions data is loaded before any question can be saved.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_practice, container, false);

        actionbarControlsArr = new ArrayList<>();

        Button quitPracticeBtn = (Button) fragmentViewContainer.findViewById(R.id.return_to_main_btn);
        actionbarControlsArr.add(quitPracticeBtn);

        // Tablets only; on phones practiceHeaderText and baseText stay null.
        if (!isPhone) {
            practiceHeaderText = (TextView) fragmentViewContainer.findViewById(R.id.practice_header_text);
            // For a lesson path "x/y/Lesson A" and pageIndex 0, the header reads "Lesson A, page
            // 1".
            baseText = lessonPath.substring(lessonPath.lastIndexOf("/") + 1) + ", page ";
            practiceHeaderText.setText(baseText + (pageIndex + 1));
            actionbarControlsArr.add(practiceHeaderText);

            Button helpBtn = (Button) fragmentViewContainer.findViewById(R.id.practice_help_btn);
            actionbarControlsArr.add(helpBtn);
        }

        Button practiceQuickHintBtn = (Button) fragmentViewContainer.findViewById(R.id.practice_quick_hint_btn);

        practiceQuickHintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hint already on screen is left alone; a non-null view makes displayHintLabel
                // show it at once rather than after the delay.
                if (hintLabelsContainer.getVisibility() == View.VISIBLE) return;

                Fragment_Practice.this.displayHintLabel(v);
            }
        });

        actionbarControlsArr.add(practiceQuickHintBtn);

        toolbarControlsArr = new ArrayList<>();

        // Highlight shown around the question control while a question is being created and hidden
        // once the editor opens.
        questionBtnHL = (ImageView) fragmentViewContainer.findViewById(R.id.question_btn_highlight);

        ImageView genNotesEmptyFolderBtn = (ImageView) fragmentViewContainer.findViewById(R.id.gen_notes_empty_folder_btn);
        toolbarControlsArr.add(genNotesEmptyFolderBtn);

        TextView genNotesFolderBtnLbl = (TextView) fragmentViewContainer.findViewById(R.id.gen_notes_folder_btn_lbl);
        toolbarControlsArr.add(genNotesFolderBtnLbl);

        genNotesFolderBtn = (Button) fragmentViewContainer.findViewById(R.id.gen_notes_folder_btn);
        toolbarControlsArr.add(genNotesFolderBtn);

        genNotesFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open list or hint first, so only one overlay is on screen; the list
                // is then rebuilt from the folder on each tap.
                removeModalViews();

                Fragment_Practice.this.renderGenNotesListView();
            }
        });

        genNotesFolder = new File(lessonFolder, "General Notes");

        // The button shows only when the folder exists and holds at least one entry; INVISIBLE
        // keeps its layout space, and checkForGenNotes repeats this test later.
        if (genNotesFolder.exists() && genNotesFolder.list().length > 0) {
            genNotesFolderBtn.setVisibility(View.VISIBLE);
        } else {
            genNotesFolderBtn.setVisibility(View.INVISIBLE);
        }

        HorizontalScrollView pageNumbersScroller = (HorizontalScrollView) fragmentViewContainer.findViewById(R.id.page_numbers_scroller);
        toolbarControlsArr.add(pageNumbersScroller);

        ImageView pageNumsScrollerFrame = (ImageView) fragmentViewContainer.findViewById(R.id.page_nums_scroller_frame);
        toolbarControlsArr.add(pageNumsScrollerFrame);

        // Render the numbers of pages with inline notes, or a label
        // saying there are none
        renderPageNumsScroller();

        try {
            // A failure to load is only logged. This must run before a question can be saved,
            // because saveNewQuestion writes to the Questions folder found here.
            manageQuestionsData();
        } catch(IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        askQuestionImg = (ImageView) fragmentViewContainer.findViewById(R.id.ask_question_img);

        createQuestionBtn = (Button) fragmentViewContainer.findViewById(R.id.create_question_btn);
        toolbarControlsArr.add(createQuestionBtn);

        TextView createQuestionBtnLbl = (TextView) fragmentViewContainer.findViewById(R.id.create_question_btn_lbl);
        toolbarControlsArr.add(createQuestionBtnLbl);

        createQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeModalViews();

                // The sample lesson cannot take questions, so only the alert is shown and no
                // creation state changes.
                if (isSampleLesson) {
                    displayQuestionInSampleLessonAlert();
                } else {
                    // The create button hides itself and is shown again by
                    // removeQuestionEditingControls.
                    v.setVisibility(View.INVISIBLE);
                    askQuestionImg.setVisibility(View.VISIBLE);

                    questionBtnHL.setVisibility(View.VISIBLE);

                    displayQuestionHintLabel();

                    // Set before the overlay is made visible, so the first touch on it can already
                    // place a mark.
                    isCreatingQuestion = true;

                    activateQuestionCreationControls();
                }
            }
        });

        allNotesLookupBtn = (Button) fragmentViewContainer.findViewById(R.id.all_notes_lookup_btn);
        toolbarControlsArr.add(allNotesLookupBtn);

        TextView allNotesLookupBtnLbl = (TextView) fragmentViewContainer.findViewById(R.id.all_notes_lookup_btn_lbl);
        toolbarControlsArr.add(allNotesLookupBtnLbl);

        allNotesLookupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Lookup button stays disabled until toggleAllNotesListViewVisibility(false)
                // runs, either from removeModalViews or from tapping a non-header item.
                v.setClickable(false);

                removeModalViews();

                Fragment_Practice.this.renderAllNotesListView();
            }
        });

        Button screenshotBtn = (Button) fragmentViewContainer.findViewById(R.id.screenshot_btn);
        toolbarControlsArr.add(screenshotBtn);

        TextView screenshotBtnLbl = (TextView) fragmentViewContainer.findViewById(R.id.screenshot_btn_lbl);
        toolbarControlsArr.add(screenshotBtnLbl);

        screenshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeModalViews();
                
                // A failed screenshot is only logged; no confirmation label or sound follows,
                // since those come after the file is written.
                try {
                    takeScreenshot();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        createHintLabel();

        // The hint shows by itself until it has been shown once (displayHintLabel records that).
        if (hintLabels) {
            displayHintLabel(null);
        }

        return fragmentViewContainer;
    }

    /**
     * Lists the lesson folder's entries other than "General Notes", keeps the text after the last
     * space of each name, sorts them as strings and hands them to PagesNumsContainer. For example,
     * entries "Page 2", "Page 5" and "General Notes" give "2" and "5".
     */
    private void renderPageNumsScroller() {
        final ArrayList<String> pageNumbers = new ArrayList<>();

        String[] lessonItemsArr = lessonFolder.list();
        ArrayList<String> lessonItemsArrList= new ArrayList<>();

        for (int i = 0 ; i < lessonItemsArr.length ; i++) {
            if (!lessonItemsArr[i].equals("General Notes")) {
                // A name with no space has lastIndexOf -1, so the whole name is kept.
                lessonItemsArrList.add(lessonItemsArr[i].substring(lessonItemsArr[i].lastIndexOf(" ") + 1));
            }
        }

        HorizontalScrollView pageNumbersScroller = (HorizontalScrollView) fragmentViewContainer.findViewById(R.id.page_numbers_scroller);

        // With no page entries, a plain label replaces the number container.
        if (lessonItemsArrList.size() == 0) {

            TextView noPageNumbersLbl = new TextView(context);

            // Offsets are in dp scaled by pixelDensity; tablets get a larger font and a slightly
            // different position.
            if (!isPhone) {
                noPageNumbersLbl.setX(30.0f * pixelDensity);
                noPageNumbersLbl.setY(8.0f * pixelDensity);
                noPageNumbersLbl.setTextSize(22);
            } else {
                noPageNumbersLbl.setX(24.0f * pixelDensity);
                noPageNumbersLbl.setY(10.0f * pixelDensity);
                noPageNumbersLbl.setTextSize(20);
            }

            noPageNumbersLbl.setText("No Inline Notes");
            noPageNumbersLbl.setTextColor(Color.WHITE);
            noPageNumbersLbl.setGravity(Gravity.CENTER);
            noPageNumbersLbl.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);

            pageNumbersScroller.addView(noPageNumbersLbl);

        } else {
            Collections.sort(lessonItemsArrList);

            pageNumbers.addAll(lessonItemsArrList);

            // The container receives this fragment as well as the numbers; passTheRequest is this
            // class's public route from a page number to the activity.
            pageNumbersScroller.addView(new PagesNumsContainer(getActivity(), null, this, pageNumbers));
        }
    }

    /**
     * Forwards the index unchanged to the activity's openRequestedPage; the context must be an
     * Activity_Lesson_Practice, or the cast throws ClassCastException.
     */
    public void passTheRequest(int pageNumberIndex) {
        ((Activity_Lesson_Practice) context).openRequestedPage(pageNumberIndex);
    }

    /**
     * The Questions folder sits two levels above the lesson folder, shared by all lessons of the
     * project. Each call replaces questionDataArrayList with the file's contents, or with an empty
     * list when the file is absent, so items only in memory are dropped.
     */
    private void manageQuestionsData() throws IOException, ClassNotFoundException {
        questionsFolder = new File(lessonFolder.getParentFile().getParentFile(), "Questions"); // The Questions folder

        File actualQuestionsArrayList = new File(questionsFolder, "QuestionsArrayList"); // Questions ArrayList file

        if (actualQuestionsArrayList.exists()) {
            FileInputStream fis = new FileInputStream(actualQuestionsArrayList);
            ObjectInputStream ois = new ObjectInputStream(fis);

            // Deserializes the whole list written by saveNewQuestion; a file holding an unknown
            // class raises ClassNotFoundException to the caller.
            questionDataArrayList = (ArrayList<QuestionData>) ois.readObject();

            // Closing the object stream also closes the file stream under it.
            ois.close();

        } else {
            questionDataArrayList = new ArrayList<>();
        }
    }

    /**
     * Any general hint is hidden first so the two labels do not overlap. The new label is placed
     * 270dp from the right and 150dp from the bottom; with screenWidth 600 and density 1 its x is
     * 330.
     */
    private void displayQuestionHintLabel() {
        if (hintLabel != null) {
            hideHintLabel();
        }

        final HintLabel questionCreationHintLabel = new HintLabel(context, "Tap at the music selection\nthat your question relates to", pixelDensity);

        questionCreationHintLabel.setX(screenWidth - 270.0f * pixelDensity);
        questionCreationHintLabel.setY(screenHeight - 150.0f * pixelDensity);

        fragmentViewContainer.addView(questionCreationHintLabel);

        // Holds full opacity for 5 seconds, then fades over 1 second; onAnimationEnd removes the
        // label so it does not pile up on repeated use.
        AlphaAnimation hintDimFade = new AlphaAnimation(1.0f, 0.0f);
        hintDimFade.setDuration(1000);
        hintDimFade.setStartOffset(5000);

        hintDimFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}

            @Override
            public void onAnimationRepeat(Animation anim) {}

            @Override
            public void onAnimationEnd(Animation anim) {
                fragmentViewContainer.removeView(questionCreationHintLabel);
            }
        });

        questionCreationHintLabel.startAnimation(hintDimFade);
    }

    /**
     * Copies the page's current zoom, pivot and scroll from the activity onto the overlay, so a
     * tap there corresponds to a point on the page as currently shown.
     */
    private void activateQuestionCreationControls() {
        dimFilter = (ImageView) fragmentViewContainer.findViewById(R.id.dim_filter);

        Activity_Lesson_Practice activity = (Activity_Lesson_Practice) getActivity();
        Page_currentStateMetrics stateMetrics = activity.queryCurrentPageStateMetrics();

        questionMarksTempContainer = (ViewGroup) fragmentViewContainer.findViewById(R.id.question_marks_temp_container);
        // The X scale is used for both axes, keeping the overlay's scaling uniform.
        questionMarksTempContainer.setScaleX(stateMetrics.getScaleX());
        questionMarksTempContainer.setScaleY(stateMetrics.getScaleX());
        questionMarksTempContainer.setPivotX(stateMetrics.getPivotPointX());
        questionMarksTempContainer.setPivotY(stateMetrics.getPivotPointY());
        // Scroll offsets are truncated to whole pixels.
        questionMarksTempContainer.setScrollX((int) stateMetrics.getScrollOffsetX());
        questionMarksTempContainer.setScrollY((int) stateMetrics.getScrollOffsetY());

        // While no mark is placed, every touch is consumed (true), which keeps it from reaching
        // the views beneath the overlay.
        questionMarksTempContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If question placement has already occurred, let the touch through
                if (questionPlacementTapOccurred) {
                    return false;
                }

                if (isCreatingQuestion) {
                    // Only the finger lift places a mark, so a drag places one mark at the point
                    // where it ends.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Clamps x to the page area; at density 2 the bounds are 80 to 1120 px, so
                        // a tap at 30 becomes 80 and a tap at 1200 becomes 1120.
                        float pageLeftEdge = 40.0f * pixelDensity, pageRightEdge = 560.0f * pixelDensity;
                        float tapCoordinateX = event.getX();

                        if (tapCoordinateX < pageLeftEdge) {
                            tapCoordinateX = pageLeftEdge;
                        }

                        if (tapCoordinateX > pageRightEdge) {
                            tapCoordinateX = pageRightEdge;
                        }

                        // At density 2 the vertical bounds are 150 to 1740 px.
                        float pageTopEdge = 75.0f * pixelDensity, pageBottomEdge = 870.0f * pixelDensity;
                        float tapCoordinateY = event.getY();

                        if (tapCoordinateY < pageTopEdge) {
                            tapCoordinateY = pageTopEdge;
                        }

                        if (tapCoordinateY > pageBottomEdge) {
                            tapCoordinateY = pageBottomEdge;
                        }

                        // Adding the overlay's scroll turns view coordinates into content
                        // coordinates, so the stored position stays tied to the page when it is
                        // panned later.
                        float questionMarkPositionX = tapCoordinateX + questionMarksTempContainer.getScrollX();
                        float questionMarkPositionY = tapCoordinateY + questionMarksTempContainer.getScrollY();

                        placeQuestionMark(questionMarkPositionX, questionMarkPositionY);
                    }
                }

                return true;
            }
        });

        questionMarksTempContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the placement flag first, so touches arriving during the animation pass through. The
     * stored position is shifted 24dp up and to the left of the tap; at density 2 a tap at (300,
     * 400) is stored as (252, 352).
     */
    private void placeQuestionMark(float posX, float posY) {
        questionPlacementTapOccurred = true;

        if (soundEffectsON) {
            // Each player releases itself in its completion listener, so overlapping sounds each
            // get their own instance.
            final MediaPlayer newPlacement_mediaPlayer = MediaPlayer.create(context, R.raw.place_note);
            newPlacement_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    newPlacement_mediaPlayer.release();
                }
            });
            newPlacement_mediaPlayer.start();
        }

        questionData = new QuestionData();
        posX = posX - (24.0f * pixelDensity);
        posY = posY - (24.0f * pixelDensity);

        questionData.setPosX(posX);
        questionData.setPosY(posY);
        questionData.setPageIndex(pageIndex);

        ImageView questionMarkImg = new ImageView(context);
        questionMarkImg.setImageResource(R.drawable.question_mark_triangle_red);
        // The mark starts at a fixed point 370dp by 898dp in overlay coordinates and then glides
        // to the tapped spot.
        questionMarkImg.setX(370.0f * pixelDensity);
        questionMarkImg.setY(898.0f * pixelDensity);

        questionMarksTempContainer.addView(questionMarkImg);

        // The editor opens only from onAnimationEnd, so it appears after the mark has reached its
        // place.
        questionMarkImg.animate().x(posX).y(posY).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                launchQuestionTextEditor();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Builds a 280 by 100 dp text box with save and cancel buttons on top of the dimmed screen.
     * Save and cancel both lead to removeQuestionEditingControls, which undoes everything added
     * here.
     */
    private void launchQuestionTextEditor() {
        questionBtnHL.setVisibility(View.GONE);
        askQuestionImg.setVisibility(View.GONE);

        // Show the dim filter; it is hidden again upon saving
        // or canceling the new question
        dimFilter.setVisibility(View.VISIBLE);

        // Initialize and set up the text input box for question
        float questionInputBoxHeight = 100.0f * pixelDensity;
        float questionInputBoxWidth = 280.0f * pixelDensity;

        // The box is a new EditText on every call; removeQuestionEditingControls removes it and
        // sets the field to null.
        questionInput = new EditText(context);
        // Set the layout (for the parent *FrameLayout)
        questionInput.setLayoutParams(new FrameLayout.LayoutParams((int) questionInputBoxWidth, (int) questionInputBoxHeight));
        // Set the background as 9-patch image to allow for flexible expansions
        questionInput.setBackgroundResource(R.drawable.question_input_bkg_img);
        // Horizontal padding only: 15dp on the left and 10dp on the right.
        questionInput.setPadding((int) (15.0f * pixelDensity), 0, (int) (10.0f * pixelDensity), 0);
        // Center it horizontally; smartphones get it placed higher up
        questionInput.setX((screenWidth - questionInputBoxWidth) / 2.0f);
        questionInput.setY(485.0f * pixelDensity);

        if (isPhone) {
            questionInput.setY(120.0f * pixelDensity);
        }

        // Caps the typed text at 60 characters; the saved text is longer because saveNewQuestion
        // adds a "Pg.N  " prefix.
        questionInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});
        questionInput.setLines(2);
        questionInput.setLineSpacing(5.0f * pixelDensity, 1.0f);
        // Asks the keyboard for a Done action, which the editor-action listener below treats as
        // save.
        questionInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        questionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        questionInput.setTextSize(18);
        questionInput.setTextColor(Color.WHITE);
        // Give input focus right away so as to get the soft keyboard up immediately
        questionInput.requestFocusFromTouch();
        questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // If the user never types, questionText stays null and saveNewQuestion substitutes
                // its placeholder text.
                questionText = editable.toString();
            }
        });
        questionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Saves only when the box holds text and the action is Done, IME_NULL or Enter;
                // returning true consumes the action, and false leaves it to the default handling.
                if (v.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        saveNewQuestion();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        // Button for saving the new question into storage
        saveQuestionBtn = new ImageView(context);
        saveQuestionBtn.setBackgroundResource(R.drawable.add_btn_bkg);
        // The save button sits 140dp from the right edge and the cancel button 70dp from it, side
        // by side on the editor's row.
        saveQuestionBtn.setX((screenWidth - 140.0f * pixelDensity));
        saveQuestionBtn.setY(485.0f * pixelDensity);

        if (isPhone) {
            saveQuestionBtn.setY(230.0f * pixelDensity);
        }

        saveQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(questionText)) return; // an erased question is refused, as by Done
                try {
                    // With questionText still null because nothing was typed, the save proceeds
                    // and uses the placeholder text.
                    saveNewQuestion();
                } catch (IOException e) {
                    e.printStackTrace();
                    return; // not saved, so no "saved" sound
                }

                // Plays only after saveNewQuestion returned, since the catch above returns early.
                if (soundEffectsON) {
                    final MediaPlayer saveQuestion_mediaPlayer = MediaPlayer.create(context, R.raw.save_new);
                    saveQuestion_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            saveQuestion_mediaPlayer.release();
                        }
                    });
                    saveQuestion_mediaPlayer.start();
                }
            }
        });

        // Button for canceling the question creation, i.e. not
        // saving the newly placed question mark
        cancelQuestionBtn = new ImageView(context);
        cancelQuestionBtn.setBackgroundResource(R.drawable.cancel_btn_bkg);
        cancelQuestionBtn.setX((screenWidth - 70.0f * pixelDensity));
        cancelQuestionBtn.setY(485.0f * pixelDensity);

        if (isPhone) {
            cancelQuestionBtn.setY(230.0f * pixelDensity);
        }

        cancelQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cancelling never writes questionData; the temporary mark is cleared with the
                    // overlay's other children.
                    removeQuestionEditingControls();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // Audible feedback is put on only if sound effects option is toggled 'on'
                if (soundEffectsON) {
                    // The cancel sound plays even if removing the controls threw, since the
                    // catches only log.
                    final MediaPlayer deleteNote_mediaPlayer = MediaPlayer.create(context, R.raw.throw_away);
                    deleteNote_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            deleteNote_mediaPlayer.release();
                        }
                    });
                    deleteNote_mediaPlayer.start();
                }
            }
        });

        // Add the question input and controls to the practice fragment view container
        fragmentViewContainer.addView(questionInput);

        // The input is attached to the view tree before showSoftInput is asked to open the
        // keyboard for it.
        InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(questionInput, InputMethodManager.SHOW_IMPLICIT);

        fragmentViewContainer.addView(saveQuestionBtn);
        fragmentViewContainer.addView(cancelQuestionBtn);
    }

    /**
     * Prefixes the page number, re-reads the stored list, appends the new question, rewrites the
     * whole file, and then closes the editor. With pageIndex 2 and text "Why" the stored text is
     * "Pg.3  Why", with two spaces.
     */
    private void saveNewQuestion() throws IOException {
        // Covers a save made without typing anything.
        if (questionText == null) {
            questionText = "I remember my question!";
        }

        String prefixedQuestionText = "Pg." + (pageIndex + 1) + "  " + questionText;

        questionData.setQuestionText(prefixedQuestionText);

        // Add the QuestionData object (including a representative of the question mark and question text)
        // to the QuestionDataArrayList and then to the local storage; then remove the editing controls.
        // The list is read again first, as a page may have answered questions since it was loaded.
        try {
            manageQuestionsData();
        } catch (ClassNotFoundException e) {
            // An unreadable file is neither added to nor overwritten; the editor stays open.
            throw new IOException(e);
        }
        // The same QuestionData object is appended; nothing here checks for duplicates.
        questionDataArrayList.add(questionData);

        File actualQuestionsFile = new File(questionsFolder, "QuestionsArrayList");

        // The Questions folder must already exist, as FileOutputStream does not create folders;
        // the resulting IOException reaches the caller before the controls are removed, so the
        // editor stays open.
        FileOutputStream fos = new FileOutputStream(actualQuestionsFile);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        // The full list is written on each save, replacing the previous file contents.
        oos.writeObject(questionDataArrayList);

        oos.close();

        // Runs only after a successful write, so a failed save leaves the editor on screen.
        try {
            // Dismiss the question editing controls
            removeQuestionEditingControls();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen to its state before the create button was pressed: flags cleared,
     * temporary mark removed, dim filter, input and buttons gone, overlay hidden, and the create
     * button visible again.
     */
    private void removeQuestionEditingControls() throws IOException, ClassNotFoundException {
        isCreatingQuestion = false;
        questionPlacementTapOccurred = false;
        // Resetting to null makes the next question start from an empty text, not the previous
        // one.
        questionText = null;

        questionMarksTempContainer.removeAllViews();

        dimFilter.setVisibility(View.GONE);

        fragmentViewContainer.removeView(questionInput);
        questionInput = null;

        InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard with implicit-hide flags to close the one opened for the input.
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

        fragmentViewContainer.removeView(saveQuestionBtn);
        saveQuestionBtn = null;

        fragmentViewContainer.removeView(cancelQuestionBtn);
        cancelQuestionBtn = null;

        questionMarksTempContainer.setVisibility(View.GONE);

        // Signal the activity to update the questions
        Activity_Lesson_Practice activity = (Activity_Lesson_Practice) getActivity();
        // Tells the activity to refresh the questions; this also happens on cancel, when the
        // stored list is unchanged.
        activity.requestUpdatingQuestions(null);

        createQuestionBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Later questions and screenshots use the new index; on phones only the field changes, as
     * there is no header text.
     */
    public void updatePageIndex(int requestedPage) {
        pageIndex = requestedPage;

        if (!isPhone) {
            practiceHeaderText.setText(baseText + (requestedPage + 1));
        }
    }

    /**
     * Repeats the onCreateView visibility test so the folder button can be refreshed after the
     * General Notes folder changes.
     */
    public void checkForGenNotes() {
        genNotesFolder = new File(lessonFolder, "General Notes");

        if (genNotesFolder.exists() && genNotesFolder.list().length > 0) {
            genNotesFolderBtn.setVisibility(View.VISIBLE);
        } else {
            genNotesFolderBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the adapter from the folder's current entries on every call, then flips the list's
     * visibility.
     */
    private void renderGenNotesListView() {
        String[] genNotesArray = genNotesFolder.list();
        ArrayList<String> genNotesArrayList = new ArrayList<>();

        for (int i = 0 ; i < genNotesArray.length ; i++) {
            genNotesArrayList.add(genNotesArray[i]);
        }

        genNotesListView = (ListView) fragmentViewContainer.findViewById(R.id.gen_notes_listview);

        GenNotesListAdapter notesListAdapter = new GenNotesListAdapter(context, genNotesArrayList);

        genNotesListView.setAdapter(notesListAdapter);

        genNotesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment_Practice.this.toggleGenNotesListViewVisibility();

                // Builds the file path from the folder and the tapped name; the list is hidden
                // before playback is requested.
                String genNoteClickedPath = genNotesFolder.getAbsolutePath() + "/" + parent.getItemAtPosition(position);

                Activity_Lesson_Practice activity = (Activity_Lesson_Practice) context;
                activity.playRequestedGenNote(genNoteClickedPath);
            }
        });

        genNotesListViewBkg = (ImageView) fragmentViewContainer.findViewById(R.id.gen_notes_listview_bkg);

        toggleGenNotesListViewVisibility();
    }

    /**
     * The background's visibility decides the direction; the list is set to match it.
     */
    private void toggleGenNotesListViewVisibility() {
        if (genNotesListViewBkg.getVisibility() == View.GONE) {
            genNotesListViewBkg.setVisibility(View.VISIBLE);
            genNotesListView.setVisibility(View.VISIBLE);

        } else {
            genNotesListViewBkg.setVisibility(View.GONE);
            genNotesListView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the controls keep their layout space and nothing shifts.
     */
    public void setActionbarControlsVisibility(boolean visibility) {
        for (View view : actionbarControlsArr) {
            if (visibility) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setToolbarControlsVisibility(boolean visibility) {
        for (View view : toolbarControlsArr) {
            if (visibility) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds one flat list across all lessons in date order. Each lesson contributes a header
     * "Lesson on <date>", then its General Notes files, then its other entries sorted by name. The
     * item listener later walks back up this list to find which lesson an item belongs to.
     */
    private void renderAllNotesListView() {
        File projectFolder = lessonFolder.getParentFile().getParentFile();
        File parentFolder = lessonFolder.getParentFile();

        String[] dirsArrayFromStorage = parentFolder.list();

        ArrayList<Date> datesArrayList = new ArrayList<>();
        ArrayList<String> lessonFoldersArrayList = new ArrayList<>();

        // Lesson folder names are parsed to dates and rebuilt from them, so a folder is only found
        // again if its name is exactly "Lesson on " plus this locale's MEDIUM date.
        for (int i = 0 ; i < dirsArrayFromStorage.length ; ++i) {
            // The lesson folder name holds a DateFormat.MEDIUM date after its first 10 characters
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            // "Lesson on " is 10 characters, so substring(10) leaves only the date text.
            String dateString = dirsArrayFromStorage[i].substring(10);
            Date date = null;

            try {
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                continue; // a folder whose name holds no date of this locale is left out of the lookup
            }

            datesArrayList.add(date);
        }

        // Sorting Date objects orders lessons chronologically rather than by name.
        Collections.sort(datesArrayList);

        for (int i = 0 ; i < datesArrayList.size() ; ++i) {
            // The folder name is rebuilt from the parsed date with the same format that parsed it.
            String dateStr = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(datesArrayList.get(i));
            lessonFoldersArrayList.add("Lesson on " + dateStr);
        }

        ArrayList<String> allNotesArrayList = new ArrayList<>();

        for (int i = 0 ; i < lessonFoldersArrayList.size() ; ++i) {
            allNotesArrayList.add(lessonFoldersArrayList.get(i));

            File individualLessonFolder = new File(parentFolder, lessonFoldersArrayList.get(i));
            String[] individualLessonArray = individualLessonFolder.list();

            ArrayList<String> individualLessonArrayList = new ArrayList<>();

            // General Notes files are added right after the lesson header; page entries are
            // collected separately and added after them.
            for (int j = 0 ; j < individualLessonArray.length ; ++j) {
                // If 'General Notes' folder is encountered, retrieve its files and add them to the
                // all notes ArrayList before adding the page folders and their contents
                if (individualLessonArray[j].equals("General Notes")) {
                    File genNotesFolder = new File(individualLessonFolder, "General Notes");

                    String[] genNotesArray = genNotesFolder.list();

                    for (int k = 0 ; k < genNotesArray.length ; k++) {
                        allNotesArrayList.add(genNotesArray[k]);
                    }

                } else {
                    individualLessonArrayList.add(individualLessonArray[j]);
                }
            }

            // Page entries are sorted as strings before being added after the General Notes files.
            Collections.sort(individualLessonArrayList);

            allNotesArrayList.addAll(individualLessonArrayList);
        }

        allNotesListViewBkg = (ImageView) fragmentViewContainer.findViewById(R.id.all_notes_listview_bkg);
        allNotesListView = (ListView) fragmentViewContainer.findViewById(R.id.all_notes_listview);

        NotesLookupArrAdapter notesLookupArrAdapter = new NotesLookupArrAdapter(context, allNotesArrayList);

        allNotesListView.setAdapter(notesLookupArrAdapter);

        // For a list [Lesson on A, n1.m4a, Page 2, Lesson on B, Page 1], tapping index 4 ("Page
        // 1") scans index 3, finds "Lesson on B", and uses that lesson's folder.
        allNotesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File selectedLessonFolder = null;

                String listViewContentItem = (String) parent.getItemAtPosition(position);

                // A header tap leaves the list open and falls through to
                // displayContentSelectionHint, since a header neither ends in .m4a or .mp4 nor
                // starts with "Page".
                if (listViewContentItem.startsWith("Lesson on")) {
                    // A lesson header was tapped; there is no lesson folder to look up
                } else {
                    // Find the lesson header preceding the tapped item
                    for (int i = 1 ; position - i >= 0 ; ++i) {
                        String precedingItem = (String) parent.getItemAtPosition(position - i);

                        if (precedingItem.startsWith("Lesson on")) {
                            selectedLessonFolder = new File(parentFolder, precedingItem);
                            break;
                        }
                    }

                    // Any non-header tap closes the list and re-enables the Lookup button.
                    toggleAllNotesListViewVisibility(false);
                }

                // Audio and video items are taken to be General Notes files of the lesson found
                // above.
                if (listViewContentItem.endsWith(".m4a") || listViewContentItem.endsWith(".mp4")) {
                    String genNoteClickedPath = (new File(selectedLessonFolder, "General Notes")).getAbsolutePath() + "/" + parent.getItemAtPosition(position);
                    Activity_Lesson_Practice activity = (Activity_Lesson_Practice) context;
                    activity.playRequestedGenNote(genNoteClickedPath);

                } else {
                    // For "Page N" items, the image is matched by the number between the last "_"
                    // and the last "." of its file name; a name like "x_3.png" matches "Page 3".
                    if (listViewContentItem.startsWith("Page")) {
                        File musicPagesFolder = new File(projectFolder, "Music Pages");

                        String musicPageImgPath = null;

                        for (String mpageName : musicPagesFolder.list()) {
                            int pageNumFromName = Integer.parseInt(mpageName.substring(mpageName.lastIndexOf("_") + 1, mpageName.lastIndexOf(".")));
                            int pageNumFromListViewItem = Integer.parseInt(listViewContentItem.substring(listViewContentItem.lastIndexOf(" ") + 1));

                            // There is no break, so if several names give the same number, the
                            // last one listed wins.
                            if (pageNumFromName == pageNumFromListViewItem) {
                                musicPageImgPath = musicPagesFolder.getAbsolutePath() + "/" + mpageName;
                            }
                        }

                        // A missing image or lesson header shows the access alert instead of
                        // opening the page.
                        if (musicPageImgPath == null || selectedLessonFolder == null) {
                            Fragment_Practice.this.displayContentAccessAlert();
                        } else {
                            // The inline notes folder is the tapped page entry inside the lesson
                            // folder found above.
                            String inlineNotesFolderPath = selectedLessonFolder.getAbsolutePath() + "/" + listViewContentItem;
                            launchExtractedPageFragment(musicPageImgPath, inlineNotesFolderPath);
                        }

                    } else {
                        // Anything that is neither a media file nor a "Page" entry gets the
                        // selection hint.
                        Fragment_Practice.this.displayContentSelectionHint();
                    }
                }
            }
        });

        toggleAllNotesListViewVisibility(true);
    }

    /**
     * Hiding also makes the Lookup button clickable again, which is why removeModalViews goes
     * through here instead of hiding the views directly.
     */
    private void toggleAllNotesListViewVisibility(boolean listViewNeedsToShow) {
        if (listViewNeedsToShow) {
            allNotesListViewBkg.setVisibility(View.VISIBLE);
            allNotesListView.setVisibility(View.VISIBLE);

        } else {
            allNotesListViewBkg.setVisibility(View.GONE);
            allNotesListView.setVisibility(View.GONE);

            allNotesLookupBtn.setClickable(true); // re-enable the Lookup control, disabled against multiple taps
        }
    }
    
    /**
     * The page fragment is added, not swapped in, under the tag "extracted_page";
     * stopAudioInLookedUppage and closeLookedUpPage find it by that tag.
     */
    private void launchExtractedPageFragment(String musicPagePath, String inlineNotesFolderPath) {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fgmExtractedPage = Fragment_ExtractedPage.create(musicPagePath, inlineNotesFolderPath);
        fragmentTransaction.add(R.id.extracted_page_fragment_container, fgmExtractedPage, "extracted_page");
        fragmentTransaction.commit();
    }

    /**
     * Call only while a looked-up page is showing; otherwise findFragmentByTag returns null and
     * the method call throws.
     */
    public void stopAudioInLookedUppage() {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        Fragment_ExtractedPage fragmentExtractedPage = (Fragment_ExtractedPage) fragmentManager.findFragmentByTag("extracted_page");
        fragmentExtractedPage.completeAudioPlayback();
    }

    /**
     * Same precondition as stopAudioInLookedUppage, since the transaction removes the fragment
     * found by tag.
     */
    public void closeLookedUpPage() {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment extractedPageFragment = fragmentManager.findFragmentByTag("extracted_page");
        fragmentTransaction.remove(extractedPageFragment);
        fragmentTransaction.commit();
    }

    /**
     * Captures the whole window, crops it, and writes a JPEG into the current page's folder, then
     * confirms with a fading label and a click sound. The file name depends only on the page
     * number, so a later screenshot of the same page overwrites the earlier one.
     */
    private void takeScreenshot() throws IOException {
        // Build the drawing cache of the root view
        View screenshotRootView = fragmentViewContainer.getRootView();
        screenshotRootView.buildDrawingCache();
        // Save screenshot to a temporary Bitmap and from that save it to a storage file
        Bitmap fullScreenShot = Bitmap.createBitmap(screenshotRootView.getDrawingCache());

        // Crop off the top 60dp and the bottom 70dp of the screen
        Bitmap screenshot = Bitmap.createBitmap(fullScreenShot, 0, (int) (60.0f * pixelDensity), fullScreenShot.getWidth(), (int)(fullScreenShot.getHeight() - 130.0f * pixelDensity));

        // First, create the folder if it is absent
        File musicPageFolderForScreenshot = new File(lessonFolder, "Page " + (pageIndex + 1));
        if (!musicPageFolderForScreenshot.exists()) {
            // mkdir creates only this one level, so the lesson folder must already exist. A newly
            // created page folder shows in the page-number scroller only when onCreateView renders
            // it again.
            musicPageFolderForScreenshot.mkdir();
        }

        // Then, create and save the jpeg
        String musicPageFolderNameForScreenshot = "Page " + (pageIndex + 1) + ", Inline Notes screenshot.jpg";
        File pagePicture = new File(musicPageFolderForScreenshot, musicPageFolderNameForScreenshot);
        FileOutputStream fos = new FileOutputStream(pagePicture);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // JPEG at quality 100, the highest the compressor accepts.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
        // Destroy the drawing cache and release its Bitmap
        screenshotRootView.destroyDrawingCache();
        // Both bitmaps are recycled after the write, so neither may be used afterwards.
        fullScreenShot.recycle();
        screenshot.recycle();

        // Display a HintLabel for confirmation
        final HintLabel screenshotConfirmationHintLabel = new HintLabel(context, "The screenshot is saved in the page folder", pixelDensity);

        // Placed 350dp from the right and 150dp from the bottom, wider than the question hint to
        // fit its longer text.
        screenshotConfirmationHintLabel.setX(screenWidth - 350.0f * pixelDensity);
        screenshotConfirmationHintLabel.setY(screenHeight - 150.0f * pixelDensity);

        fragmentViewContainer.addView(screenshotConfirmationHintLabel);

        AlphaAnimation hintDimFade = new AlphaAnimation(1.0f, 0.0f);
        hintDimFade.setDuration(1000);
        // Stays fully visible for 3 seconds before the 1-second fade, after which onAnimationEnd
        // removes it.
        hintDimFade.setStartOffset(3000);

        hintDimFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                fragmentViewContainer.removeView(screenshotConfirmationHintLabel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        screenshotConfirmationHintLabel.startAnimation(hintDimFade);

        if (soundEffectsON) {
            final MediaPlayer screenshotAcknowledged_mediaPlayer = MediaPlayer.create(context, R.raw.click);
            screenshotAcknowledged_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    screenshotAcknowledged_mediaPlayer.release();
                }
            });
            screenshotAcknowledged_mediaPlayer.start();
        }
    }

    /**
     * Builds the single general hint label once per view; tapping anywhere on its container hides
     * the container, and the label stays inside it for later reuse.
     */
    private void createHintLabel() {
        String hintText = getString(R.string.practice_gen_hints);

        hintLabel = new HintLabel(context, hintText, pixelDensity);
        hintLabelsContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.hint_labels_container);
        hintLabelsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLabelsContainer.setVisibility(View.GONE);
            }
        });
        hintLabelsContainer.addView(hintLabel);
    }

    /**
     * A non-null view, from the quick hint button, shows the hint at once; null schedules it for
     * 1.5 seconds later. Either way the preference is set to false, so later screens skip the
     * automatic display.
     */
    private void displayHintLabel(View v) {
        if (v != null) {
            hintLabelsContainer.setVisibility(View.VISIBLE);
        } else {
            delayTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the visibility change is posted
                    // to the UI thread.
                    // null once the fragment is detached
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // delayTimer is only touched on the UI thread: null here means the hint was dismissed
                            if (delayTimer == null) return;
                            hintLabelsContainer.setVisibility(View.VISIBLE);
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }
            };
            // One-shot task; the runnable cancels and clears the timer after showing the hint.
            delayTimer.schedule(task, 1500);
        }

        // Record that the practice hint label has been shown
        SharedPreferences toggleOptions = context.getSharedPreferences(getString(R.string.application_toggle_options), 0);
        SharedPreferences.Editor editor = toggleOptions.edit();
        editor.putBoolean("PracticeHintLbl", false);
        // commit writes synchronously on the calling thread, before this method returns.
        editor.commit();
    }

    /**
     * Clearing delayTimer is what makes a pending posted runnable return without showing the hint.
     */
    private void hideHintLabel() {
        if (delayTimer != null){
            delayTimer.cancel();
            delayTimer = null;
        }

        hintLabelsContainer.setVisibility(View.GONE);
    }

    /**
     * Public entry that hides the hint only when createHintLabel has already run, as hideHintLabel
     * uses the container it sets up.
     */
    public void dismissHintLabel() {
        if (hintLabel != null) {
            hideHintLabel();
        }
    }

    /**
     * Closes whichever list or hint is open. The General Notes list is hidden directly, while the
     * All Notes list goes through its toggle so the Lookup button becomes clickable again.
     */
    public void removeModalViews() {
        // Dismiss All Notes ListView, if currently on screen
        if (allNotesListView != null && allNotesListView.getVisibility() == View.VISIBLE) {
            toggleAllNotesListViewVisibility(false);
        }
        // Dismiss General Notes ListView, if currently on screen
        if (genNotesListView != null && genNotesListView.getVisibility() == View.VISIBLE) {
            genNotesListView.setVisibility(View.GONE);
            genNotesListViewBkg.setVisibility(View.GONE);
        }
        // Dismiss Hints Labels, if currently on screen
        if (hintLabel != null) {
            hideHintLabel();
        }
    }

    /**
     * Built like the other two alerts: a custom title in the asset font, a centered three-line
     * message, and an OK button whose null listener simply dismisses the dialog.
     */
    private void displayContentAccessAlert() {
        // The typeface is loaded from assets again on each call to this method.
        Typeface dialogsFont = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
        TextView dialogTitleTextView = new TextView(context);
        dialogTitleTextView.setText("Requested Content Unavailable");
        dialogTitleTextView.setTypeface(dialogsFont);
        dialogTitleTextView.setTextSize(22);
        dialogTitleTextView.setTextColor(Color.WHITE);
        dialogTitleTextView.setGravity(Gravity.CENTER);
        dialogTitleTextView.setPadding(0, (int) (20.0f * pixelDensity), 0, (int) (20.0f * pixelDensity));

        TextView messageTextView = new TextView(context);
        messageTextView.setText("Dear User,\nThe content you have requested cannot be accessed.\nMake sure that Media Storage is mounted.\nIf the problem persists, let us know.");
        messageTextView.setLines(3);
        messageTextView.setLineSpacing(5.0f * pixelDensity, 1.0f);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setPadding(0, (int) (20.0f * pixelDensity), 0, (int) (20.0f * pixelDensity));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCustomTitle(dialogTitleTextView);
        alertBuilder.setView(messageTextView);

        alertBuilder.setNegativeButton("OK", null);

        alertBuilder.show();
    }

    /**
     * Shown when a lookup item is neither a media file nor a page entry, such as a lesson header.
     */
    private void displayContentSelectionHint() {
        Typeface dialogsFont = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
        TextView dialogTitleTextView = new TextView(context);
        dialogTitleTextView.setText("Content Selection Hint");
        dialogTitleTextView.setTypeface(dialogsFont);
        dialogTitleTextView.setTextSize(22);
        dialogTitleTextView.setTextColor(Color.WHITE);
        dialogTitleTextView.setGravity(Gravity.CENTER);
        dialogTitleTextView.setPadding(0, (int) (20.0f * pixelDensity), 0, (int) (20.0f * pixelDensity));

        TextView messageTextView = new TextView(context);
        messageTextView.setText("Dear User,\nYou have tapped the lesson's header.\nPlease select specific Page or General Note.");
        messageTextView.setLines(3);
        messageTextView.setLineSpacing(5.0f * pixelDensity, 1.0f);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setPadding(0, (int) (20.0f * pixelDensity), 0, (int) (20.0f * pixelDensity));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCustomTitle(dialogTitleTextView);
        alertBuilder.setView(messageTextView);

        alertBuilder.setNegativeButton("OK", null);

        alertBuilder.show();
    }

    /**
     * Shown instead of starting question creation when the lesson is the sample lesson.
     */
    private void displayQuestionInSampleLessonAlert() {
        Typeface dialogsFont = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
        TextView dialogTitleTextView = new TextView(context);
        dialogTitleTextView.setText("Contents of Sample Lesson");
        dialogTitleTextView.setTypeface(dialogsFont);
        dialogTitleTextView.setTextSize(22);
        dialogTitleTextView.setTextColor(Color.WHITE);
        dialogTitleTextView.setGravity(Gravity.CENTER);
        dialogTitleTextView.setPadding(0, (int) (20.0f * pixelDensity), 0, (int) (20.0f * pixelDensity));

        TextView messageTextView = new TextView(context);
        messageTextView.setText("Dear User,\nThe contents of this Sample Lesson can not be changed.\nTo try out the 'Question' feature, please create a new lesson.");
        messageTextView.setLines(3);
        messageTextView.setLineSpacing(5.0f * pixelDensity, 1.0f);
        messageTextView.setTextSize(18);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setPadding(0, (int) (20.0f * pixelDensity), 0, (int) (20.0f * pixelDensity));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCustomTitle(dialogTitleTextView);
        alertBuilder.setView(messageTextView);

        alertBuilder.setNegativeButton("OK", null);

        alertBuilder.show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending first-time hint is cancelled, as its timer needs this screen's activity
        dismissHintLabel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every child is removed from the fragment's root view once the view is done with; a pause
        // keeps them, as onCreateView does not run again on resume.
        fragmentViewContainer.removeAllViews();
    }
}
