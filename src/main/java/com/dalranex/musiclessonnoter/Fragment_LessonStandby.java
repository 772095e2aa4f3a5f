/*
 * Builds and drives the standby controls shown over a lesson-practice screen. These are an action
 * bar with the page number and a page picker, and a toolbar whose long presses start audio, video,
 * graphics, remark and symbol notes in the host activity. On tablets the toolbar also offers
 * stored open questions and a lookup of all notes by lesson date. Arguments arrive through the
 * factory's Bundle and are read in onCreate, with device kind and pixel density from shared
 * preferences; onCreateView then inflates the layout and wires the controls in a fixed order.
 * Handlers cast the host to Activity_Lesson_Practice for page changes and note actions, and public
 * methods let the host show or hide control groups, change the page label and refresh questions.
 */
package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment holding the standby controls; it keeps references to the views it wires so the host can
 * toggle them as groups later. It needs an Activity_Lesson_Practice host, since handlers cast the
 * context to that type.
 */
public class Fragment_LessonStandby extends Fragment {

    /**
     * Bundle keys shared by the factory and onCreate; a value written under one key must be read
     * back under the same key.
     */
    private static final String PROJECT_TITLE = "project_title";
    private static final String MUSIC_PAGES_DIR = "music_pages_dir";
    private static final String PAGE_INDEX = "page_index";
    private static final String FIRST_OPENING = "first_opening";

    /**
     * projectTitle names the folder under the external files directory where questions are stored,
     * and is shown on tablets. musicPagesDir is a directory whose entry count sets the number of
     * page labels, and whose parent is taken as the project folder that holds Lessons.
     */
    private String projectTitle, musicPagesDir;
    /**
     * Zero-based page index; labels show it plus one, so index 0 reads as page 1.
     */
    private int pageIndex;
    /**
     * True when the fragment is created for the lesson's first opening; together with hintLabelsON
     * it decides whether the delayed hint appears.
     */
    private boolean firstOpening;

    /**
     * Root of the inflated layout; every findViewById in this class searches it, so it must be set
     * in onCreateView before any render method runs.
     */
    private ViewGroup fragmentViewContainer;
    /**
     * Views grouped so setActionbarControlsVisibility and setToolbarControlsVisibility can hide or
     * show each group in one loop; only controls set up for the current device kind are added.
     */
    private ArrayList<View> actionbarControlsArr, toolbarControlsArr;

    /**
     * Read from preferences in onCreate, default 1; it turns dp values into pixels, e.g. 20 dp at
     * density 2.0 gives 40 px.
     */
    private float pixelDensity;
    /**
     * Phone layout when true, tablet when false (also the default when the preference is missing);
     * it decides which controls are wired and which are hidden.
     */
    private boolean isPhone;
    /**
     * The host activity, taken in onCreate; used for preferences, files, dialogs and toasts, and
     * cast for calls into the lesson screen.
     */
    private Context context;

    private HorizontalScrollView pageNumsScroller;
    private ImageView pageNumsScrollerFrame;
    private TextView pageNumberLbl;

    private Button allNotesLookupBtn, noQuestionsFldrBtn, pendingQuestionsFldrBtn, qtVideoBtn;
    private ListView allNotesListView, questionsListView;
    /**
     * Stored open questions; null until read from disk or passed in through updateQuestionsArr,
     * and a null list is treated like an empty one by the folder-button toggle.
     */
    private ArrayList<QuestionData> questionsDataArr;

    private HintLabel hintLabel;
    /**
     * Timer for the delayed first-time hint; non-null while that hint is pending, and set back to
     * null once it shows or is cancelled.
     */
    private Timer delayTimer;
    /**
     * Preference flag, default true, turned to false the first time a hint is displayed, so later
     * openings skip the automatic hint.
     */
    private boolean hintLabelsON;
    private FrameLayout qtTextContainer;
    private TextView qtVideolbl;

    private ImageView questionsListBkg, allNotesListViewBkg;

    /**
     * Factory that packs the four values into arguments, which Android keeps when it re-creates
     * the fragment, unlike constructor parameters; onCreate reads them back under the same keys.
     */
    public static Fragment_LessonStandby createLessonStandbyControls(String projectTitle, String musicPagesDir,
                                                                     int pageIndex, boolean firstOpening) {
        Fragment_LessonStandby lessonStandbyFragment = new Fragment_LessonStandby();
        Bundle args = new Bundle();
        args.putString(PROJECT_TITLE, projectTitle);
        args.putString(MUSIC_PAGES_DIR, musicPagesDir);
        args.putInt(PAGE_INDEX, pageIndex);
        args.putBoolean(FIRST_OPENING, firstOpening);
        lessonStandbyFragment.setArguments(args);
        return lessonStandbyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null for instances built by createLessonStandbyControls, and these
        // reads rely on that.
        projectTitle = getArguments().getString(PROJECT_TITLE);
        musicPagesDir = getArguments().getString(MUSIC_PAGES_DIR);
        pageIndex = getArguments().getInt(PAGE_INDEX);
        firstOpening = getArguments().getBoolean(FIRST_OPENING);

        // getActivity is available here because onCreate runs after the fragment is attached.
        context = getActivity();

        // Device kind and density come from a preferences file written elsewhere; missing values
        // fall back to tablet and density 1.
        SharedPreferences screenMetricsPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        isPhone = screenMetricsPrefs.getBoolean("DeviceType", false);
        pixelDensity = screenMetricsPrefs.getFloat("PixelDensity", 1);

        SharedPreferences toggleOptionsPrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        // Defaults to true, so a hint can show until displayHintLabel stores false.
        hintLabelsON = toggleOptionsPrefs.getBoolean("LessonStandbyHintLbl", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the returned view is handed to the framework, which
        // adds it to the container.
        fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_lesson_standby, container, false);

        // Order matters: the render methods set the fields the hint code touches, and
        // createHintLabel must run before displayHintLabel, which uses qtTextContainer, qtVideolbl
        // and qtVideoBtn.
        renderActionbarControls();

        renderToolbarControls();

        createHintLabel();

        // Passing null selects the delayed path in displayHintLabel.
        if (hintLabelsON && firstOpening) {
            displayHintLabel(null);
        }

        return fragmentViewContainer;
    }

    /**
     * Collects the action bar views in display order into actionbarControlsArr and wires the page
     * picker and the quick-tip button; the title label and help button are added only on tablets.
     */
    private void renderActionbarControls() {

        actionbarControlsArr = new ArrayList<View>();

        // return to Main Screen
        Button returnToMainScreenBtn = (Button) fragmentViewContainer.findViewById(R.id.return_to_main_btn);
        actionbarControlsArr.add(returnToMainScreenBtn);

        if (!isPhone) {
            TextView projectTitleLbl = (TextView) fragmentViewContainer.findViewById(R.id.project_title);
            projectTitleLbl.setEllipsize(TextUtils.TruncateAt.END);
            projectTitleLbl.setText(projectTitle);
            actionbarControlsArr.add(projectTitleLbl);
        }

        // Sets pageNumsScroller and pageNumsScrollerFrame, which the indicator click below makes
        // visible.
        renderPageNumsScroller();

        // hide the hint label and open the page numbers scroller
        ImageView pageNumIndicator = (ImageView) fragmentViewContainer.findViewById(R.id.page_num_indicator);
        pageNumIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding also cancels a pending delayed hint, so it cannot appear over the opened
                // picker.
                if (hintLabel != null) {
                    hideHintLabel();
                }
                // The scroller and its frame stay visible until passTheRequest hides them after a
                // page is picked.
                pageNumsScroller.setVisibility(View.VISIBLE);
                pageNumsScrollerFrame.setVisibility(View.VISIBLE);
            }
        });
        actionbarControlsArr.add(pageNumIndicator);


        pageNumberLbl = (TextView) fragmentViewContainer.findViewById(R.id.page_num_lbl);
        // Shown one-based: index 4 displays as 5.
        pageNumberLbl.setText(String.valueOf(pageIndex + 1));
        actionbarControlsArr.add(pageNumberLbl);

        // Display Quick Tip
        Button quickTipBtn = (Button) fragmentViewContainer.findViewById(R.id.lesson_standby_quick_hint);
        quickTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // do not respond if hint labels are displayed
                if(qtTextContainer.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Passing the button, not null, selects the immediate path in displayHintLabel.
                displayHintLabel(v);
            }
        });
        actionbarControlsArr.add(quickTipBtn);

        if (!isPhone) {
            // Display Help
            Button helpBtn = (Button) fragmentViewContainer.findViewById(R.id.lesson_standby_help_btn);
            actionbarControlsArr.add(helpBtn);
        }
    }


    /**
     * Builds one label per entry in the music pages directory, numbered from 1: a directory with 3
     * entries gives "1", "2", "3". The labels and this fragment are handed to a PagesNumsContainer
     * placed inside the horizontal scroller.
     */
    private void renderPageNumsScroller() {

        String[] pageNumsStrings = new File(musicPagesDir).list();
        ArrayList<String> allPageNums = new ArrayList<String>();
        int counter = 0;
        // Pre-increment adds the number after counting, so labels run from 1 to the entry count
        // rather than from 0.
        while (counter < pageNumsStrings.length) {
            allPageNums.add(Integer.toString(++counter));
        }

        PagesNumsContainer allPageNumsContainer = new PagesNumsContainer(getActivity(), this, null, allPageNums);

        pageNumsScroller = (HorizontalScrollView) fragmentViewContainer.findViewById(R.id.all_page_numbers_scroller);
        pageNumsScroller.addView(allPageNumsContainer);

        pageNumsScrollerFrame = (ImageView) fragmentViewContainer.findViewById(R.id.page_nums_scroller_frame);
    }


    /**
     * Takes a zero-based page index; it closes the picker first, then asks the host activity to
     * open that page.
     */
    public void passTheRequest(int requestedIndex) {

        pageNumsScroller.setVisibility(View.GONE);
        pageNumsScrollerFrame.setVisibility(View.GONE);

        ((Activity_Lesson_Practice) context).openRequestedPage(requestedIndex);

    }


    /**
     * Wires the five note buttons, which act on long press, then the tablet-only divider, question
     * folder buttons and all-notes lookup, and finally hides controls that belong to the other
     * device kind.
     */
    private void renderToolbarControls() {

        toolbarControlsArr = new ArrayList<View>();

        // Audio notes
        Button audioNoteBtn = (Button) fragmentViewContainer.findViewById(R.id.audio_note_btn);
        // Each note button goes into toolbarControlsArr before its phone-only label, keeping each
        // label next to its button in the group.
        toolbarControlsArr.add(audioNoteBtn);
        audioNoteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Activity_Lesson_Practice) context).startInstantGenAudioNote();
                // Returning false leaves the long press unconsumed, so the view may also run its
                // normal click handling on release.
                return false;
            }
        });
        if (isPhone) {
            TextView audioNoteLabel = (TextView) fragmentViewContainer.findViewById(R.id.audio_note_btn_lbl);
            toolbarControlsArr.add(audioNoteLabel);
        }

        // Video notes
        Button videoNoteBtn = (Button) fragmentViewContainer.findViewById(R.id.video_note_btn);
        toolbarControlsArr.add(videoNoteBtn);
        videoNoteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Activity_Lesson_Practice) context).startInstantGenVideoNote();
                return false;
            }
        });
        if (isPhone) {
            TextView videoNoteLabel = (TextView) fragmentViewContainer.findViewById(R.id.video_note_btn_lbl);
            toolbarControlsArr.add(videoNoteLabel);
        }

        // Graphics notes
        Button graphicsNoteBtn = (Button) fragmentViewContainer.findViewById(R.id.graphics_note_btn);
        toolbarControlsArr.add(graphicsNoteBtn);
        graphicsNoteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Activity_Lesson_Practice) context).startGraphicsNote(2);
                return false;
            }
        });
        if (isPhone) {
            TextView graphicsNoteLabel = (TextView) fragmentViewContainer.findViewById(R.id.graphics_note_btn_lbl);
            toolbarControlsArr.add(graphicsNoteLabel);
        }

        // Remarks notes
        Button remarksNoteBtn = (Button) fragmentViewContainer.findViewById(R.id.remarks_note_btn);
        toolbarControlsArr.add(remarksNoteBtn);
        remarksNoteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Activity_Lesson_Practice) context).startTextRemarkNote(1);
                return false;
            }
        });
        if (isPhone) {
            TextView remarksNoteLabel = (TextView) fragmentViewContainer.findViewById(R.id.remarks_note_btn_lbl);
            toolbarControlsArr.add(remarksNoteLabel);
        }

        // Music Symbols notes
        Button musicSymbolsNoteBtn = (Button) fragmentViewContainer.findViewById(R.id.symbols_note_btn);
        toolbarControlsArr.add(musicSymbolsNoteBtn);
        musicSymbolsNoteBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Activity_Lesson_Practice) context).startSymbolsWithSymbolsTable();
                return false;
            }
        });
        if (isPhone) {
            TextView musicSymbolsLabel = (TextView) fragmentViewContainer.findViewById(R.id.symbols_note_btn_lbl);
            toolbarControlsArr.add(musicSymbolsLabel);
        }

        // The questions folder, the divider and the all-notes lookup are set up only on tablets.
        // On phones these fields stay null.
        if (!isPhone) {
            // vertical dividing line
            ImageView dividingLine = (ImageView) fragmentViewContainer.findViewById(R.id.standby_toolbar_divline);
            toolbarControlsArr.add(dividingLine);

            // Display all the open questions
            noQuestionsFldrBtn = (Button) fragmentViewContainer.findViewById(R.id.no_questions_folder_btn);
            toolbarControlsArr.add(noQuestionsFldrBtn);

            pendingQuestionsFldrBtn = (Button) fragmentViewContainer.findViewById(R.id.pending_questions_folder_btn);
            toolbarControlsArr.add(pendingQuestionsFldrBtn);
            // Opens the questions list; it relies on questionsListView and questionsListBkg having
            // been set by createQuestionsListView.
            pendingQuestionsFldrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hintLabel != null) {
                        hideHintLabel();
                    }

                    toggleQuestionsListViewVisibility(true);
                }
            });

            // Load the stored open questions
            try {
                // Runs after both folder buttons are found, because a successful load sets their
                // visibility. A read or class failure is only logged, leaving questionsDataArr
                // null.
                manageQuestionsData();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }

            // "show all questions" btn label
            TextView questionsLabel = (TextView) fragmentViewContainer.findViewById(R.id.questions_folder_lbl);
            toolbarControlsArr.add(questionsLabel);

            // All Notes search
            allNotesLookupBtn = (Button) fragmentViewContainer.findViewById(R.id.all_notes_lookup_btn);
            // Each tap rebuilds the lookup list from disk, so it reflects notes added since the
            // previous tap.
            allNotesLookupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hintLabel != null) {
                        hideHintLabel();
                    }

                    renderAllNotesListView();
                }
            });
            toolbarControlsArr.add(allNotesLookupBtn);
        }

        // One layout serves both kinds of screen: the controls not set up for this kind stay hidden.
        int[] otherKindControls = isPhone
                ? new int[]{R.id.standby_toolbar_divline, R.id.no_questions_folder_btn, R.id.questions_folder_lbl, R.id.all_notes_lookup_btn}
                : new int[]{R.id.audio_note_btn_lbl, R.id.video_note_btn_lbl, R.id.graphics_note_btn_lbl, R.id.remarks_note_btn_lbl, R.id.symbols_note_btn_lbl};
        // GONE removes these views from layout, so the kept controls take up the freed space.
        for (int id : otherKindControls) {
            fragmentViewContainer.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the background image and plays a quick-tip video chosen by the id of the tapped
     * button: the phone button, the tablet button, or any other id for a default clip. The close
     * button it reveals stops playback and hides the player through dismissVideoPlayer.
     */
    private void launchQTVideo(View v) {

        ImageView videoViewBkg = (ImageView) fragmentViewContainer.findViewById(R.id.video_bkg_img);
        videoViewBkg.setVisibility(View.VISIBLE);

        String path;

        switch (v.getId()) {
            case R.id.ph_standby_qtvideo_btn:
                path = "https://media.example/help/QuickTips_videos/Standby_android_ph.mp4";
                System.out.println("The video path is recognized");
                break;

            case R.id.tb_standby_qtvideo_btn:
                path = "https://media.example/help/QuickTips_videos/Standby_android_tb.mp4";
                break;

            default:
                path = "https://media.example/help/QuickTips_videos/AppAtAGlance_iPhone.mp4";
        }

        final VideoView videoView = (VideoView) fragmentViewContainer.findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        // A fresh MediaController is attached on each launch and detached again in
        // dismissVideoPlayer.
        videoView.setMediaController(new MediaController(context));
        videoView.setVisibility(View.VISIBLE);
        videoView.start();

        final Button closeVideoBtn = (Button) fragmentViewContainer.findViewById(R.id.close_video_btn);
        closeVideoBtn.setVisibility(View.VISIBLE);
        closeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView != null) {
                    dismissVideoPlayer(videoView, videoViewBkg, closeVideoBtn);
                }
            }
        });
    }

    /**
     * Stops playback only when it is running, detaches the controller, and hides the player, its
     * background and the close button, returning the screen to its state before launchQTVideo.
     */
    private void dismissVideoPlayer(VideoView videoView, ImageView videoViewBkg, Button closeVideoBtn) {

        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView.setMediaController(null);
        videoView.setVisibility(View.GONE);
        videoViewBkg.setVisibility(View.GONE);

        closeVideoBtn.setVisibility(View.GONE);
    }

    /**
     * Creates the hint label with the navigation tip text and places it in the hint container; a
     * tap on the container hides the container, the video label and the video button together. The
     * video button is the phone or tablet one, matching the ids launchQTVideo checks.
     */
    private void createHintLabel() {
        String qtAboutNavigation = getString(R.string.lesson_standby_gen_navigation);

        // attach the hint label to the container
        hintLabel = new HintLabel(context, qtAboutNavigation, pixelDensity);
        qtTextContainer = (FrameLayout) fragmentViewContainer.findViewById(R.id.hint_labels_container);
        qtTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtTextContainer.setVisibility(View.GONE);
                qtVideolbl.setVisibility(View.GONE);
                qtVideoBtn.setVisibility(View.GONE);
            }
        });
        // The label sits inside the container, so showing or hiding the container shows or hides
        // the text.
        qtTextContainer.addView(hintLabel);

        // watch the instructional video
        qtVideolbl = (TextView) fragmentViewContainer.findViewById(R.id.standby_qtVideo_lbl);
        if (isPhone) {
            qtVideoBtn = (Button) fragmentViewContainer.findViewById(R.id.ph_standby_qtvideo_btn);
        } else {
            qtVideoBtn = (Button) fragmentViewContainer.findViewById(R.id.tb_standby_qtvideo_btn);
        }
        qtVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQTVideo(v);
            }
        });
    }

    /**
     * Shows the tip container with its video label and button, at once when a button is passed, or
     * after 1500 ms when called with null for the first opening. Either way it stores false for
     * LessonStandbyHintLbl, so the automatic hint is skipped on later openings while that
     * preference stays false.
     */
    private void displayHintLabel(View moreTipsBtn) {

        // if tips are generated by regular Quick Tip Button
        if (moreTipsBtn != null) {
            qtTextContainer.setVisibility(View.VISIBLE);
            qtVideolbl.setVisibility(View.VISIBLE);
            qtVideoBtn.setVisibility(View.VISIBLE);
        }

        // If tips are generated upon the first opening
        else {
            // make them show up with a delay of 1500 miliseconds
            delayTimer = new Timer();
            // The task runs on the Timer's own thread, so the view changes are posted to the UI
            // thread through the activity.
            TimerTask delayedShow = new TimerTask() {
                @Override
                public void run() {
                    // null once the fragment is detached
                    Activity activity = getActivity();
                    // If the fragment is detached by the time 1500 ms pass, getActivity gives null
                    // and nothing is shown.
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // delayTimer is only touched on the UI thread: null here means the hint was dismissed
                            if (delayTimer == null) return;
                            qtTextContainer.setVisibility(View.VISIBLE);
                            qtVideolbl.setVisibility(View.VISIBLE);
                            qtVideoBtn.setVisibility(View.VISIBLE);
                            // Cancelling ends the timer thread once the single run is done.
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }
            };
            // One-shot delay in milliseconds; no repeat period is given.
            delayTimer.schedule(delayedShow, 1500);
        }

        // turn Hint Labels variable to false
        SharedPreferences togglePrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        SharedPreferences.Editor editTogglePrefs = togglePrefs.edit();
        editTogglePrefs.putBoolean("LessonStandbyHintLbl", false);
        // commit writes synchronously, so the flag is stored before this method returns.
        editTogglePrefs.commit();

    }

    /**
     * Cancels a pending delayed hint before hiding the container, so a hint dismissed early cannot
     * appear when the timer fires. The video label and button keep their current visibility.
     */
    private void hideHintLabel() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        qtTextContainer.setVisibility(View.GONE);
    }


    /**
     * Loads the question list from the project's Questions/QuestionsArrayList file under the
     * external files directory using Java serialization, then builds the list view and, on
     * tablets, sets the folder buttons. When the file is absent nothing changes and
     * questionsDataArr stays null.
     */
    private void manageQuestionsData() throws IOException, ClassNotFoundException {
        File projectDir = new File(context.getExternalFilesDir(null), projectTitle);
        File questionsDir = new File(projectDir, "Questions");
        File questionsDataFile = new File(questionsDir, "QuestionsArrayList");

        // if the Questions ArrayList is already stored
        if (questionsDataFile.exists()) {

            // read it back into questionsDataArr
            FileInputStream fis = new FileInputStream(questionsDataFile);
            // Each class named in the stream must pass isQuestionsDataClass before it is resolved,
            // and dynamic proxies are refused, so the stream may hold only primitives, arrays and
            // types from java.lang, java.util or this class's package.
            ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isQuestionsDataClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in questions data");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in questions data");
                }
            };
            // The unchecked cast assumes the stored object is an ArrayList of QuestionData.
            questionsDataArr = (ArrayList<QuestionData>) ois.readObject();
            // Closing the object stream also closes the file stream under it.
            ois.close();

            // create Questions ListView
            createQuestionsListView();
            if(!isPhone) {
                toggleQuestionsFolderBtnsVisibility();
            }
        }
    }


    /**
     * Accepts a serialized class name after stripping array brackets and the L...; wrapper:
     * "[Ljava.lang.String;" becomes "java.lang.String" and passes, "[I" becomes "I", a one-letter
     * primitive code that passes, and names in this class's package pass through the prefix match.
     * Any other name returns false.
     */
    private static boolean isQuestionsDataClass(String className) {
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.length() == 1) {
            return true;
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        String ownClassName = Fragment_LessonStandby.class.getName();
        // Keeps the trailing dot, e.g. a class "a.b.C" gives prefix "a.b.", so only names inside
        // that package or its subpackages match.
        String ownPackagePrefix = ownClassName.substring(0, ownClassName.lastIndexOf('.') + 1);
        return name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith(ownPackagePrefix);
    }


    /**
     * Fills the questions list with the question texts sorted alphabetically; the data objects
     * themselves are not given to the adapter. A tap closes the list and opens the page whose
     * number is parsed from the tapped text.
     */
    private void createQuestionsListView() {

        questionsListView = (ListView) fragmentViewContainer.findViewById(R.id.questions_listview);
        questionsListBkg = (ImageView) fragmentViewContainer.findViewById(R.id.questions_listview_bkg);

        ArrayList<String> questionsTextOnly = new ArrayList<>();

        for (QuestionData oneQSData : questionsDataArr) {
            questionsTextOnly.add(oneQSData.getQuestionText());
        }

        // Strings sort by character code, so upper-case letters come before lower-case ones and
        // numbers compare digit by digit, e.g. "10" before "9".
        Collections.sort(questionsTextOnly);

        // set ListView by custom Adapter
        QuestionsArrAdapter qTextArrAdapter = new QuestionsArrAdapter(getActivity(), questionsTextOnly);
        questionsListView.setAdapter(qTextArrAdapter);
        questionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                toggleQuestionsListViewVisibility(false);

                String qTextWithNumber = (String) parent.getItemAtPosition(position);
                // Reads the page number from the characters between index 3 and the first space,
                // so the text must start with three characters followed by a one-based number:
                // "abc12 rest" gives 12 and opens index 11.
                int pageNumReq = Integer.parseInt(qTextWithNumber.substring(3, qTextWithNumber.indexOf(" ")));
                (( Activity_Lesson_Practice)context).openRequestedPage(pageNumReq-1);

            }
        });

    }

    private void toggleQuestionsListViewVisibility(boolean visible) {

        if (visible) {
            questionsListBkg.setVisibility(View.VISIBLE);
            questionsListView.setVisibility(View.VISIBLE);
        } else {
            questionsListBkg.setVisibility(View.GONE);
            questionsListView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden button, so either folder button
     * appears in the same slot. A null or empty list shows the no-questions button.
     */
    private void toggleQuestionsFolderBtnsVisibility() {

        if (questionsDataArr != null && questionsDataArr.size() > 0) {
            noQuestionsFldrBtn.setVisibility(View.INVISIBLE);
            pendingQuestionsFldrBtn.setVisibility(View.VISIBLE);
        } else {
            noQuestionsFldrBtn.setVisibility(View.VISIBLE);
            pendingQuestionsFldrBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The folder buttons and the questions ListView are refreshed with the questions left.
     */
    public void updateQuestionsArr(ArrayList<QuestionData> updatedArr) {
        questionsDataArr = updatedArr;
        // On phones only the field is updated, since the list and folder buttons are not set up
        // there.
        if(!isPhone) {
            createQuestionsListView();
            toggleQuestionsFolderBtnsVisibility();
        }
    }

    /**
     * Builds the all-notes list from the project's Lessons folder. Lesson folder names carry a
     * date after a ten-character prefix; the dates are sorted oldest first, and each lesson header
     * is followed by its General Notes files, then its other entries sorted by name. A tap plays
     * an audio or video note, opens a page note beside its music page, or shows a hint for a
     * header.
     */
    private void renderAllNotesListView() {

        // The project folder is the parent of the music pages directory, and Music Pages is looked
        // up under it again for page notes.
        File projectDir = new File(musicPagesDir).getParentFile();
        File lessonsDir = new File(projectDir, "Lessons");
        String[] lessonsDirNames = lessonsDir.list();

        // Notify the user if the project doesn't have lessons
        if (lessonsDirNames.length == 0) {
            Toast alertToast = Toast.makeText(context, "Dear User,\nNo lessons were found\n", Toast.LENGTH_LONG);
            // Offsets of 10 dp from the end edge and 75 dp from the bottom, e.g. 20 px and 150 px
            // at density 2.
            alertToast.setGravity(Gravity.BOTTOM | Gravity.END, (int) (10 * pixelDensity), (int) (75 * pixelDensity));
            alertToast.show();
            return;
        }

        // Extract lessons' dates from lessons' dir names
        ArrayList<Date> lessonDates = new ArrayList<>();
        for (String lessonDirName : lessonsDirNames) {
            Date eachLessonDate = null;
            try {
                // substring(10) drops the first ten characters, the length of the "Lesson on "
                // labels built below, and parses the rest with the default locale's medium date
                // style.
                eachLessonDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).parse(lessonDirName.substring(10));
            } catch (ParseException e) {
                e.printStackTrace();
                continue; // a folder whose name holds no date of this locale is left out of the lookup
            }
            lessonDates.add(eachLessonDate);
        }

        // Sort Dates and then generate Lesson item names and save in one array to be passed to the adapter
        Collections.sort(lessonDates);
        ArrayList<String> lessonLabels = new ArrayList<>();
        for (int i = 0; i < lessonDates.size(); i++) {
            // Labels are rebuilt by formatting the parsed date in the same style, and each lesson
            // folder is then opened under its label, so a folder name must equal what this
            // formatting produces.
            lessonLabels.add("Lesson on " + SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(lessonDates.get(i)));
        }

        // use the array of lesson labels, named in correct order and populate the array to be passed to adapter
        ArrayList<String> notesLookupArr = new ArrayList<>();

        for (int i = 0; i < lessonLabels.size(); i++) {

            // add lesson item
            notesLookupArr.add(lessonLabels.get(i));

            // declare a File folder for each stored lesson
            File lessonSubDir = new File(lessonsDir, lessonLabels.get(i));
            // Entries of General Notes go straight after the header in the order the folder lists
            // them; the other entries are collected, sorted and appended after them.
            String[] lessonNotesFileNames = lessonSubDir.list();

            // declare empty ArrayList to hold lesson items
            ArrayList<String> tempLessonItems = new ArrayList<String>();

            for (String noteFileName : lessonNotesFileNames) {
                // for the "General Notes" folder, add the files it contains right after the lesson item
                if (noteFileName.equals("General Notes")) {
                    File genNotesDir = new File(lessonSubDir, "General Notes");
                    String[] genNotesNames = genNotesDir.list();
                    // add gen.notes files
                    for (String genNote : genNotesNames) {
                        notesLookupArr.add(genNote);
                    }
                    // otherwise, let's put every other file name in the arraylist for sorting
                } else {
                    tempLessonItems.add(noteFileName);

                }

            }

            // next, add non-generic items to the lookup items array
            Collections.sort(tempLessonItems);
            notesLookupArr.addAll(tempLessonItems);
        }

        // Create and Manage the All Notes File Lookup ListView
        allNotesListViewBkg = (ImageView) fragmentViewContainer.findViewById(R.id.all_notes_listview_bkg);
        allNotesListView = (ListView) fragmentViewContainer.findViewById(R.id.all_notes_listview);

        // set ListView by custom Adapter
        NotesLookupArrAdapter notesLookupArrAdapter = new NotesLookupArrAdapter(context, notesLookupArr);
        // The adapter gets one flat list of headers and file names; the click handler relies on
        // that order, finding a file's lesson by walking up to the nearest header.
        allNotesListView.setAdapter(notesLookupArrAdapter);
        allNotesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Target File
                File targetFile = null;

                // Get the file parent dir
                File selectedLessonFolder = null;

                // get the string of the selected item
                String selectedItemText = (String) parent.getItemAtPosition(position);

                // if it is not a date label
                if (!selectedItemText.startsWith("Lesson on")) {
                    // iterate backwards from current position to find the date label
                    for (int i = 1; position - i >= 0; i++) {
                        // Walks up from the tapped row: with rows header, "a.m4a", "b.m4a",
                        // tapping the third checks the second, then the first, and stops at the
                        // header, so selectedLessonFolder becomes that lesson's folder.
                        String virtualLessonFileNameStr = (String) parent.getItemAtPosition(position - i);
                        if (virtualLessonFileNameStr.startsWith("Lesson on")) {
                            selectedLessonFolder = new File(lessonsDir, virtualLessonFileNameStr);
                            break;
                        }
                    }
                    // Only non-header taps close the list; tapping a header leaves it open behind
                    // the hint dialog.
                    toggleAllNotesListViewVisibility(false);
                }

                // if it's an audio or a video file, for audio it's .m4a
                if (selectedItemText.endsWith(".m4a") || selectedItemText.endsWith(".mp4")) {
                    // play it using corresponding player with the generated target File
                    File genNotesSubdir = new File(selectedLessonFolder, "General Notes");
                    // The media file is expected in General Notes of the found lesson; the path
                    // joins that folder and the tapped name.
                    String genNotePath = genNotesSubdir.getAbsolutePath() + "/" + parent.getItemAtPosition(position);
                    ((Activity_Lesson_Practice) context).playRequestedGenNote(genNotePath);
                }
                // if it's a text file, or an image file
                else if (selectedItemText.startsWith("Page")) {
                    // open a new fragment with text and the image if exists
                    // current code assumes that an image is linked to the note
                    File musicPagesSubdir = new File(projectDir, "Music Pages");
                    String[] musicPageNames = musicPagesSubdir.list();
                    for (String musPageNameStr : musicPageNames) {
                        // Reads the page number between the last underscore and the last dot of
                        // each music page file name, e.g. "page_7.png" gives 7, and compares it
                        // with the number after the last space of the tapped text, e.g. "Page 7"
                        // gives 7. If several pages match, the last one listed wins.
                        int pageIndex = Integer.parseInt(musPageNameStr.substring(musPageNameStr.lastIndexOf("_") + 1, musPageNameStr.lastIndexOf(".")));
                        if (pageIndex == Integer.parseInt(selectedItemText.substring(selectedItemText.lastIndexOf(" ") + 1))) {
                            targetFile = new File(musicPagesSubdir.getAbsolutePath() + "/" + musPageNameStr);
                        }
                    }

                    // A page note needs both a lesson folder and a matching music page; if either
                    // is missing the access alert is shown.
                    if (selectedLessonFolder != null && targetFile != null) {
                        File virtualFile = new File(selectedLessonFolder.getAbsolutePath() + "/" + selectedItemText);
                        launchExtractedPageFragment(targetFile.getAbsolutePath(), virtualFile.getAbsolutePath());
                    } else {
                        // if there is something wrong, take care of it and notify the user
                        displayContentAccessAlert();
                    }
                } else {
                    // If it's a lesson Date item, show a hint prompting to open notes, not the whole lesson/main folder
                    displayContentSelectionHint();
                }
            }
        });


        // The list is shown after its adapter and listener are set, so it appears already filled.
        toggleAllNotesListViewVisibility(true);
    }


    /**
     * Adds an extracted page fragment into its container under the tag extracted_page, which
     * closeThePageAndResumeLesson and stopAudioFromLookedUpPage use to find it again.
     */
    private void launchExtractedPageFragment (String musicPagePath, String notePath) {

        FragmentManager fmManager = getFragmentManager();
        FragmentTransaction fmTransaction = fmManager.beginTransaction();
        Fragment_ExtractedPage extrFragment = Fragment_ExtractedPage.create(musicPagePath, notePath);
        fmTransaction.add(R.id.extracted_page_fragment_container, extrFragment, "extracted_page");
        fmTransaction.commit();
    }

    /**
     * Removes the fragment added under the extracted_page tag; it expects one to be present.
     */
    public void closeThePageAndResumeLesson () {

        FragmentManager fmManager = getFragmentManager();
        FragmentTransaction fmTransaction = fmManager.beginTransaction();
        Fragment exrtPageFrgm = fmManager.findFragmentByTag("extracted_page");
        fmTransaction.remove(exrtPageFrgm);
        fmTransaction.commit();
    }

    /**
     * Finds the extracted page fragment by the same tag and ends its audio playback.
     */
    public void stopAudioFromLookedUpPage () {

        FragmentManager fmManager = getFragmentManager();
        Fragment_ExtractedPage exrtPageFrgm = (Fragment_ExtractedPage) fmManager.findFragmentByTag("extracted_page");
        exrtPageFrgm.completeAudioPlayback();
    }

    /**
     * Hiding also makes the lookup button clickable; allNotesLookupBtn is set on tablets, the only
     * kind that builds this list.
     */
    private void toggleAllNotesListViewVisibility(boolean visible) {
        if (visible) {
            allNotesListViewBkg.setVisibility(View.VISIBLE);
            allNotesListView.setVisibility(View.VISIBLE);
        } else {
            allNotesListViewBkg.setVisibility(View.GONE);
            allNotesListView.setVisibility(View.GONE);
            allNotesLookupBtn.setClickable(true);
        }
    }

    /**
     * Takes a zero-based index like the factory argument; index 9 shows 10.
     */
    public void updatePageIndex(int pageIndex) {
        pageNumberLbl.setText(String.valueOf(pageIndex + 1));
    }

    /**
     * INVISIBLE keeps each view's space, so the action bar does not shift when the controls come
     * back.
     */
    public void setActionbarControlsVisibility(boolean isActionVisible) {
        for (View view : actionbarControlsArr) {
            if (isActionVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setToolbarControlsVisibility(boolean isActionVisible) {
        for (View view : toolbarControlsArr) {
            if (isActionVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // The loop above made both folder buttons visible, so on tablets this restores the one
        // button that matches the question count.
        if (isActionVisible && !isPhone) {
            // refresh the Questions folder Btns state
            toggleQuestionsFolderBtnsVisibility();
        }
    }

    /**
     * Closes whichever overlay is open: a pending or shown hint, the all-notes list and the
     * questions list. The null checks cover lists that were never built.
     */
    public void dismissHintLabel() {

        if(hintLabel != null) {
            hideHintLabel();
        }

        if (allNotesListView != null && allNotesListView.getVisibility() == View.VISIBLE) {
            toggleAllNotesListViewVisibility(false);
        }

        if (questionsListView != null && questionsListView.getVisibility() == View.VISIBLE) {
            toggleQuestionsListViewVisibility(false);
        }
    }

    /**
     * Builds a dialog with a white, centred title in the serif font from assets and a centred
     * message; the OK button only closes it.
     */
    private void displayContentAccessAlert() {

        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");

        TextView customTitle = new TextView(context);
        customTitle.setText("Requested Content Unavailable");
        customTitle.setTypeface(titleTypeface);
        customTitle.setTextSize(22);
        customTitle.setTextColor(Color.WHITE);
        customTitle.setGravity(Gravity.CENTER);
        // convert dp 20 to pixels
        int sidePadding = (int) (20 * pixelDensity);
        // Applied as top and bottom padding: at density 1.5 this is 30 px.
        customTitle.setPadding(0, sidePadding, 0, sidePadding);

        TextView alertMessage = new TextView(context);
        alertMessage.setText("Dear User,\nThe content you have requested cannot be accessed.\nMake sure that Media Storage is mounted.\nIf the problem persists, let us know.");
        // setLines fixes the message height at three lines of text.
        alertMessage.setLines(3);
        // Adds 5 dp between lines, e.g. 10 px at density 2, with a multiplier of 1.
        alertMessage.setLineSpacing(5 * pixelDensity, 1);
        alertMessage.setTextSize(18);
        alertMessage.setTextColor(Color.WHITE);
        alertMessage.setGravity(Gravity.CENTER);
        // convert dp 20 to pixels
        sidePadding = (int) (20 * pixelDensity);
        alertMessage.setPadding(0, sidePadding, 0, sidePadding);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCustomTitle(customTitle);
        builder.setView(alertMessage);
        builder.setNegativeButton("OK", null);

        builder.show();

    }

    /**
     * Same dialog layout as the access alert, prompting the user to pick a page or general note
     * rather than a lesson header.
     */
    private void displayContentSelectionHint() {

        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");

        TextView customTitle = new TextView(context);
        customTitle.setText("Content Selection Hint");
        customTitle.setTypeface(titleTypeface);
        customTitle.setTextSize(22);
        customTitle.setTextColor(Color.WHITE);
        customTitle.setGravity(Gravity.CENTER);
        // convert dp 20 to pixels
        int sidePadding = (int) (20 * pixelDensity);
        customTitle.setPadding(0, sidePadding, 0, sidePadding);

        TextView alertMessage = new TextView(context);
        alertMessage.setText("Dear User,\nYou have tapped the lesson's header.\n" +
                "Please select specific Page or General Note.");
        alertMessage.setLines(3);
        alertMessage.setLineSpacing(5 * pixelDensity, 1);
        alertMessage.setTextSize(18);
        alertMessage.setTextColor(Color.WHITE);
        alertMessage.setGravity(Gravity.CENTER);
        // convert dp 20 to pixels
        sidePadding = (int) (20 * pixelDensity);
        alertMessage.setPadding(0, sidePadding, 0, sidePadding);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCustomTitle(customTitle);
        builder.setView(alertMessage);
        builder.setNegativeButton("OK", null);

        builder.show();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The framework's onDestroy runs first; dismissHintLabel then also hides any open lists
        // through the view fields this fragment still holds.
        super.onDestroy();
        // A pending first-time hint is cancelled, as its timer needs this screen's activity
        dismissHintLabel();
    }
}
