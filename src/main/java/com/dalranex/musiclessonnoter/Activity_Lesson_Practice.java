package com.dalranex.musiclessonnoter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Hosts the paged music sheets of one project and one control fragment in
 * lesson_practice_fragments_container. That fragment is lesson_standby or practice, and a note
 * fragment replaces it while a note is being made. The TYPE_OF_WORK extra picks lesson or practice
 * once, at creation.
 */
public class Activity_Lesson_Practice extends Activity {

    private String projectTitle;
    private String typeOfWork;
    private boolean helpViewIsON;

    private String musicPagesDirPath;
    private String lessonsDirPath;
    private String[] pagesPathsArr;
    private String requestedLessonPath;

    private FragmentManager fragmentManager;
    private int currentPageIndex;
    private MLN_ViewPager viewPager;
    private ArrayList<Fragment_CurrentPage> currentPageFragmentsArr;
    private Fragment_CurrentPage currentPageFrgmRef;

    private boolean soundEffectsON;
    private boolean isLesson;
    private boolean isAudioNote;

    private boolean instantGenNote;
    private float longPressPosX, longPressPosY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_practice);

        Intent intent = getIntent();
        projectTitle = intent.getStringExtra("PROJECT_TITLE");
        typeOfWork = intent.getStringExtra("TYPE_OF_WORK");
        requestedLessonPath = intent.getStringExtra("LESSON_PATH");

        System.out.println("Requested Lesson Path: "+requestedLessonPath);

        // check if the media is available
        String mediaStatus = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(mediaStatus)){
            displayMediaStorageAlert();
        }
        // open the Lesson-Practice environment
        else{
            File appDirectory = getExternalFilesDir(null);

            // getExternalFilesDir returns null when shared storage is unavailable. A null or empty
            // title would point at the app directory itself. All of these cases lead to the
            // directory alert.
            if (appDirectory != null && projectTitle!=null && projectTitle.length()>0){

                String projectDirPath = appDirectory.getPath() + "/" + projectTitle;
                musicPagesDirPath = projectDirPath + "/Music Pages/";
                lessonsDirPath = projectDirPath + "/Lessons/";

                File musicPagesDir = new File(musicPagesDirPath);
                pagesPathsArr = musicPagesDir.list();
                // list() gives null for a missing or unreadable pages folder, which takes the directory alert.
                if (pagesPathsArr != null) {

                    // create individual fragment objects of all pages to be used by the view pager
                    // Pages go in the order of the number that ends their names ("<title> page_<n>.jpg"),
                    // so pager position p shows page p + 1, as the notes and the notes lookups count.
                    Arrays.sort(pagesPathsArr, new Comparator<String>() {
                        @Override
                        public int compare(String page1, String page2) {
                            return Integer.parseInt(page1.substring(page1.lastIndexOf("_") + 1, page1.lastIndexOf(".")))
                                    - Integer.parseInt(page2.substring(page2.lastIndexOf("_") + 1, page2.lastIndexOf(".")));
                        }
                    });
                    // One placeholder per page file keeps this list the same length as
                    // pagesPathsArr. That way every pager position has a slot for
                    // setReferenceToCurrentPageFrgm to overwrite and getReferenceToCurrentPageFrgm
                    // to read.
                    currentPageFragmentsArr = new ArrayList<>();
                    for (int i=0; i<pagesPathsArr.length; i++){
                        Fragment_CurrentPage currentPageFrgm = new Fragment_CurrentPage();
                        currentPageFragmentsArr.add(currentPageFrgm);
                    }

                    viewPager = (MLN_ViewPager) findViewById(R.id.view_pager);

                    PagesViewerAdapter viewPagerAdapter = new PagesViewerAdapter(getFragmentManager());
                    viewPager.setAdapter(viewPagerAdapter);
                    viewPager.setPageMargin(20);
                    viewPager.setPageMarginDrawable(R.color.black_overlay);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPageIndex =  position;
                            Fragment_LessonStandby lessonStandbyFrgm;
                            Fragment_Practice practiceFrgm;
                            // typeOfWork is fixed for the life of the activity: "lesson" routes
                            // the index to lesson_standby, and any other value routes it to
                            // practice.
                            if(typeOfWork.equals("lesson")){
                                lessonStandbyFrgm = (Fragment_LessonStandby)getFragmentManager().findFragmentByTag("lesson_standby");
                                lessonStandbyFrgm.updatePageIndex(currentPageIndex);
                            } else{
                                practiceFrgm = (Fragment_Practice)getFragmentManager().findFragmentByTag("practice");
                                practiceFrgm.updatePageIndex(currentPageIndex);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // remove any hint label when a page-swipe begins
                            removeAnyHintLabel();
                        }
                    });

                    fragmentManager = getFragmentManager();
                    // Same rule as in onPageSelected: only the exact string "lesson" opens the
                    // lesson controls. Both modes start on page index 0.
                    if(typeOfWork.equals("lesson")) {
                        presentLessonStandbyFragment(projectTitle,musicPagesDirPath,0);
                    }
                    else{
                        presentPracticeFragment(projectTitle, requestedLessonPath, 0);
                    }

                    // add the screen frame overlay
                    ScreenFrame screenFrame = new ScreenFrame(this, Color.CYAN);
                    ViewGroup.LayoutParams coverLayout = screenFrame.getLayoutParams();
                    // Added after setContentView, so the frame overlay is stacked above the
                    // activity layout.
                    addContentView(screenFrame, coverLayout);

                    // get the "Task Administration" preferences
                    SharedPreferences appPrefs = getSharedPreferences(getString(R.string.application_toggle_options), MODE_PRIVATE);
                    // get the state of "Screen Always ON" toggle
                    boolean keepScreenON = appPrefs.getBoolean("ScreenON", true);
                    // keep the screen on
                    if (keepScreenON) {
                        // FLAG_KEEP_SCREEN_ON applies only while this window is visible.
                        // "ScreenON" and "SoundEffects" both count as on when never stored.
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // get the state of "Sound Effects" toggle
                    soundEffectsON = appPrefs.getBoolean("SoundEffects", true);

                }
                else{
                    // display the "Project Directory" alert
                    displayProjectDirectoryAlert();
                }
            }
            else{
                // display the "Project Directory" alert
                displayProjectDirectoryAlert();
            }

        }
    }

    // generate the Media Storage Alert
    private void displayMediaStorageAlert(){
        // get the screen pixel density
        SharedPreferences screenPrefs = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", MODE_PRIVATE);
        float pixelDensity = screenPrefs.getFloat("PixelDensity", 1f);

        // get the stored font-style
        Typeface droidSerifRegular = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");

        TextView titleView = new TextView(this);
        titleView.setText("Media Storage Unavailable");
        titleView.setTypeface(droidSerifRegular);
        titleView.setTextSize(22);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // Converts 20 dp to pixels: at a stored density of 2.0 this gives 40 px. Density defaults
        // to 1 when SCREEN_METRICS was never written, which leaves 20 px.
        int paddingValue = (int)(20f * pixelDensity);
        titleView.setPadding(0, paddingValue, 0, paddingValue);

        TextView messageView = new TextView(this);
        messageView.setText("Dear User,\nThe media storage is either removed or unmounted.\nCheck the status of your storage, and/or re-install this application.");
        messageView.setLines(3);
        // Extra line spacing scales the same way, 5 px per density unit; the multiplier of 1 keeps
        // normal spacing otherwise.
        messageView.setLineSpacing(5f*pixelDensity, 1f);
        messageView.setTextSize(18);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        messageView.setPadding(0, paddingValue, 0, paddingValue);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_Lesson_Practice.this);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setView(messageView);
        // A null listener means the button only dismisses the dialog; the activity stays open with
        // no pages loaded.
        alertDialogBuilder.setNegativeButton("OK", null);
        alertDialogBuilder.show();
    }

    // generate the Project Directory Alert
    private void displayProjectDirectoryAlert(){
        // get the screen pixel density
        SharedPreferences screenPrefs = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", MODE_PRIVATE);
        float pixelDensity = screenPrefs.getFloat("PixelDensity", 1f);

        // get the stored font-style
        Typeface droidSerifRegular = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");

        TextView titleView = new TextView(this);
        titleView.setText("Project Directory Unavailable");
        titleView.setTypeface(droidSerifRegular);
        titleView.setTextSize(22);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        int paddingValue = (int)(20f * pixelDensity);
        titleView.setPadding(0, paddingValue, 0, paddingValue);

        TextView messageView = new TextView(this);
        messageView.setText("Dear User,\nThe directory for all Music Lesson Noter projects is either corrupted or unavailable.\nPlease delete and re-install the application.");
        messageView.setLines(3);
        messageView.setLineSpacing(5f*pixelDensity, 1f);
        messageView.setTextSize(18);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        messageView.setPadding(0, paddingValue, 0, paddingValue);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_Lesson_Practice.this);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setView(messageView);
        alertDialogBuilder.setNegativeButton("OK", null);
        alertDialogBuilder.show();
    }


    // this method activates the Lesson_Standby GUI
    private void presentLessonStandbyFragment(String projectTitle, String musicPagesDirPath, int currentPageIndex) {
        FragmentTransaction lessonEnvTransaction = fragmentManager.beginTransaction();
        Fragment_LessonStandby lessonStandBy = Fragment_LessonStandby.createLessonStandbyControls(projectTitle,
                                                                    musicPagesDirPath, currentPageIndex, true);
        lessonEnvTransaction.add(R.id.lesson_practice_fragments_container, lessonStandBy, "lesson_standby");
        lessonEnvTransaction.commit();

        isLesson = true;
    }

    // this method activates the Practice GUI mode
    private void presentPracticeFragment(String projectTitle, String lessonAudioFilePath, int currentPageIndex) {
        FragmentTransaction practiceTransaction = fragmentManager.beginTransaction();
        Fragment_Practice practice = Fragment_Practice.createPracticeControls(projectTitle, lessonAudioFilePath, currentPageIndex);
        practiceTransaction.add(R.id.lesson_practice_fragments_container, practice, "practice");
        practiceTransaction.commit();

        isLesson = false;
    }


    // this method handles the "Audio Note", "Video Note", "Text Note", "Graphic Note"
    //      and "Cues & Symbols" buttons
    public void launchNoteCreationMode(View view){
        // dismiss any hint label of the Lesson Standby
        Fragment_LessonStandby frgmLesson = (Fragment_LessonStandby)fragmentManager.findFragmentByTag("lesson_standby");
        // Runs before the replace below; these buttons live on lesson_standby, so this handler
        // expects that tag to be present.
        frgmLesson.dismissHintLabel();

        if(soundEffectsON) {
            // obtain a reference to the MediaPlayer
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A new MediaPlayer is created for each click and released when its sound
                    // ends, so every click frees its own player.
                    mp.release();
                }
            });

            // play the click sound
            mediaPlayer.start();
        }

        switch (view.getId()) {
            case R.id.audio_note_btn:
                initAudioNote();
                break;
            case R.id.video_note_btn:
                initVideoNote();
                break;
            case R.id.remarks_note_btn:
                startTextRemarkNote(0);
                break;
            case R.id.graphics_note_btn:
                startGraphicsNote(0);
                break;
            case R.id.symbols_note_btn:
                launchSymbolsFragment(false);

                break;
        }

        // disable the paging mechanism
        togglePaging(false);
        // isLesson stays true during note creation, so removeAnyHintLabel and the toggle methods
        // take the lesson branch even though lesson_standby has been replaced.
        isLesson = true;
    }

    void togglePaging(boolean isPaging){
        viewPager.setPagingEnabled(isPaging);
    }


    // this method initializes the Audio Note mode
    private void initAudioNote() {
        // set this flag to true in order to open the AudioNoteFragment in onRequestPermissionsResult()
        //      if permission was granted
        isAudioNote = true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 802 marks the microphone request in onRequestPermissionsResult; initVideoNote uses
            // the same code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 802);
        } else {
            launchAudioNotesFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 802) {
            // An interrupted request delivers empty arrays, so the length check treats it as a
            // denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // launch the AudioNoteFragment if the permission was granted and isAudioNote flag is true
                if (isAudioNote) {
                    launchAudioNotesFragment();
                    // set this flag to false to avoid opening the AudioNoteFragment by onRequestPermissionsResult() if there was re-ordering of permissions
                    isAudioNote = false;
                }
            } else {
                Toast toast = Toast.makeText(Activity_Lesson_Practice.this,
                        "Dear User," +
                                "\nWithout permission to use a microphone" +
                                "\nyou can NOT make an Audio Note." +
                                "\nYou can change permissions in Application Manager.",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if(requestCode == 801){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchVideoNotesFragment();
            } else {
                Toast toast = Toast.makeText(Activity_Lesson_Practice.this,
                        "Dear User," +
                                "\nWithout permission to use a camera" +
                                "\nyou can NOT make a Video Note." +
                                "\nYou can change permissions in Application Manager.",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    // this method launches the AudioNoteFragment
    private void launchAudioNotesFragment() {
        FragmentTransaction audioNoteTransaction = fragmentManager.beginTransaction();
        // Reads instantGenNote and the long-press position before they are reset below. This way
        // the fragment gets the values set by startInstantGenAudioNote or
        // registerNoteRequestedPosition.
        Fragment_AudioNotes audioNoteFragment = Fragment_AudioNotes.createAudioNotesControls(lessonsDirPath, currentPageIndex, instantGenNote, longPressPosX, longPressPosY);
        // replace removes whatever control fragment fills the container, lesson_standby included.
        // returnToLessonStandby builds a new one rather than restoring it.
        audioNoteTransaction.replace(R.id.lesson_practice_fragments_container, audioNoteFragment, "audio_note");
        audioNoteTransaction.commit();

        // notify the current page fragment that it enters the "Creating Note" mode
        getReferenceToCurrentPageFrgm().toggleCreatingNoteStatus(true);
        getReferenceToCurrentPageFrgm().removeNotePositionCue();

        // reset these parameters to their original values
        instantGenNote = false;
        longPressPosX = 0f;
        longPressPosY = 0f;
    }

    // this method stores the position requested for the next note
    void registerNoteRequestedPosition(float xPosition, float yPosition){
        this.longPressPosX = xPosition;
        this.longPressPosY = yPosition;
    }

    public void cancelNoteRequestedPosition(){
        // Sets the same zero values that launchAudioNotesFragment restores after use.
        longPressPosX = 0f;
        longPressPosY = 0f;
    }

    // this method initialized the audio note procedure for instantaneous recording
    void startInstantGenAudioNote(){
        instantGenNote = true;
        initAudioNote();
    }

    // this method starts the audio note procedure
    void createAudioAnnotations() {
        initAudioNote();
    }

    // this method initializes the Video Note mode
    private void initVideoNote() {
        // check for audio permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Video reuses request code 802, so the flag is cleared first. Otherwise granting the
            // microphone here would open the audio note fragment in onRequestPermissionsResult.
            isAudioNote = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 802);
        }

        // check for camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The video fragment opens only on the camera result (801), or at once when the camera
            // is already granted. The microphone result alone never launches it.
            // Only one request may be pending, so a missing microphone is asked for in this one.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 801);
        } else{
            launchVideoNotesFragment();
        }
    }

    private void launchVideoNotesFragment() {
        FragmentTransaction videoNoteTransaction = fragmentManager.beginTransaction();
        Fragment_VideoNotes videoNoteFragment = Fragment_VideoNotes.createVideoNotesControls(lessonsDirPath, currentPageIndex, instantGenNote, longPressPosX, longPressPosY);
        videoNoteTransaction.replace(R.id.lesson_practice_fragments_container, videoNoteFragment, "video_note");
        videoNoteTransaction.commit();

        // notify the current page fragment that it enters the "Creating Note" mode
        getReferenceToCurrentPageFrgm().toggleCreatingNoteStatus(true);
        getReferenceToCurrentPageFrgm().removeNotePositionCue();

        // reset this to original value
        instantGenNote = false;
    }

    // this method launches the VideoNote fragment for instantGen
    void startInstantGenVideoNote(){
        instantGenNote = true;
        initVideoNote();
    }

    // this method launches the Graphics Notes fragment
    public void startGraphicsNote(int createNote) {
        FragmentTransaction graphicNoteTransaction = fragmentManager.beginTransaction();
        Fragment_GraphicsNotes graphicNoteFragment = Fragment_GraphicsNotes.createDrawingNotesControls(lessonsDirPath, currentPageIndex, createNote);
        graphicNoteTransaction.replace(R.id.lesson_practice_fragments_container, graphicNoteFragment, "graphics");
        graphicNoteTransaction.commit();

        // notify the current page fragment that it enters the "Creating Note" mode
        getReferenceToCurrentPageFrgm().toggleCreatingNoteStatus(true);
        getReferenceToCurrentPageFrgm().removeNotePositionCue();
    }

    // this method launches the TextRemarks Fragment
    public void startTextRemarkNote(int createNote) {
        FragmentTransaction textNoteTransaction = fragmentManager.beginTransaction();
        Fragment_Text_Remarks textNoteRemarksFragment =
                Fragment_Text_Remarks.createTextNotesControls(lessonsDirPath, currentPageIndex, createNote, longPressPosX, longPressPosY);
        textNoteTransaction.replace(R.id.lesson_practice_fragments_container, textNoteRemarksFragment, "text_remarks");
        textNoteTransaction.commit();

        // notify the current page fragment that it enters the "Creating Note" mode
        getReferenceToCurrentPageFrgm().toggleCreatingNoteStatus(true);
        getReferenceToCurrentPageFrgm().removeNotePositionCue();
    }

    // this method launches the TextNoteFragment for instant creation
    void createTextAnnotations() {
        // Passes 1 where the toolbar button passes 0; Fragment_Text_Remarks receives it through
        // createTextNotesControls.
        startTextRemarkNote(1);
    }

    private void launchSymbolsFragment(boolean launchedFromCuesPanel) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment_Cues_Symbols cueSymbolsFragment =
                Fragment_Cues_Symbols.createCuesSymbolsControls(lessonsDirPath, currentPageIndex, launchedFromCuesPanel, longPressPosX, longPressPosY);
        fragmentTransaction.replace(R.id.lesson_practice_fragments_container, cueSymbolsFragment, "cues_symbols");
        fragmentTransaction.commit();

        // notify the current page fragment that it enters the "Creating Note" mode
        getReferenceToCurrentPageFrgm().toggleCreatingNoteStatus(true);
        getReferenceToCurrentPageFrgm().removeNotePositionCue();
    }

    // this method launches the Cues & Symbols fragment with the symbols table
    void startSymbolsWithSymbolsTable(){
        // true here and false from the toolbar button tells the symbols fragment whether it was
        // opened from the cues panel.
        launchSymbolsFragment(true);
    }


    // this method returns the metrics and positions of the currently displayed page
    Page_currentStateMetrics queryCurrentPageStateMetrics(){
        Page_currentStateMetrics requestedDataObj = new Page_currentStateMetrics();
        // fetch the current scale, pivot-position and scrollOffset of the page
        requestedDataObj.setScaleX(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getScaleX());
        requestedDataObj.setPivotPointX(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getPivotX());
        requestedDataObj.setPivotPointY(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getPivotY());
        requestedDataObj.setScrollOffsetX(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getScrollX());
        requestedDataObj.setScrollOffsetY(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getScrollY());
        // fetch the physical dimensions of the RelativeLayout that contains each of the NoteViews on each currently displayed page
        requestedDataObj.setBoundsLeft(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getWidth());
        requestedDataObj.setBoundsTop(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getHeight());
        requestedDataObj.setBoundsRight(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getLeft());
        requestedDataObj.setBoundsBottom(getReferenceToCurrentPageFrgm().currentPageNotesContainer.getTop());

        return requestedDataObj;
    }


    // this method updates the new scaleValue, pivot point x- and y-coordinates onto the RelativeLayout's
    //      parameters of the current page Fragment
    void updateCurrentPageScale_Position(float scaleValue, float pivotX, float pivotY){
        getReferenceToCurrentPageFrgm().updateViewsScaleAndPosition(scaleValue, pivotX, pivotY);
    }


    // this method sets the RelativeLayout's scroll offset
    void updateCurrentPageScrollOffset(int xOffset, int yOffset){
        // scrollBy adds to the current offset rather than setting it: from (100, 40), a call with
        // (10, -5) leaves the container at (110, 35).
        getReferenceToCurrentPageFrgm().currentPageNotesContainer.scrollBy(xOffset, yOffset);
    }


    // this method returns the application to the Lesson_Standby GUI state from any of the
    //      other 5 GUI states (AudioNote, VideoNote, Text_Remarks, Cues_Symbols, Graphics_Notes)
    void returnToLessonStandby() {
        if(soundEffectsON) {
            // obtain a reference to the MediaPlayer
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            // play the click sound
            mediaPlayer.start();
        }

        // activate the Lesson_Standby Fragment
        FragmentTransaction backToLesson_TaskTransaction = fragmentManager.beginTransaction();
        // false here, versus true in presentLessonStandbyFragment, separates a return from a note
        // from the first display.
        Fragment_LessonStandby lessonStandByControls = Fragment_LessonStandby.createLessonStandbyControls(projectTitle,
                musicPagesDirPath, currentPageIndex, false);
        backToLesson_TaskTransaction.replace(R.id.lesson_practice_fragments_container, lessonStandByControls, "lesson_standby");
        backToLesson_TaskTransaction.commit();

        // enable the paging mechanism
        togglePaging(true);
        // Back in lesson state, with paging enabled again above so that swipes update
        // currentPageIndex.
        isLesson = true;

        // notify the active page fragment that it exits the "Creating Note" mode
        getReferenceToCurrentPageFrgm().toggleCreatingNoteStatus(false);
    }


    // this method launches the Lesson's Help Files
    @SuppressWarnings("ConstantConditions")
    public void launchLessonHelpView(View activatedButton){
        // Keeps a second help fragment from being stacked; helpViewIsON is cleared only by
        // closeHelpViewFragment.
        if(!helpViewIsON) {
            removeAnyHintLabel();

            String helpFilePath;
            String helpViewTitle;
            // Each case first clears the hint or modal views of the fragment that owns the pressed
            // button. Any other button falls to the general help page.
            switch(activatedButton.getId()){
                case R.id.lesson_standby_help_btn:
                    helpFilePath = "file:///android_asset/help_files/LessonHelp_andr.html";
                    helpViewTitle = "Lesson General Help";
                    Fragment_LessonStandby lessonStandbyFrgm = (Fragment_LessonStandby) getFragmentManager().findFragmentByTag("lesson_standby");
                    lessonStandbyFrgm.dismissHintLabel();
                    break;
                case R.id.text_remarks_help_btn:
                    helpFilePath = "file:///android_asset/help_files/TextCueNotesHelp_andr.html";
                    helpViewTitle = "Creating Text or Cue Note";
                    Fragment_Text_Remarks remarksFrgm = (Fragment_Text_Remarks)fragmentManager.findFragmentByTag("text_remarks");
                    remarksFrgm.dismissHintLabel();
                    break;
                case R.id.video_notes_help_btn:
                    helpFilePath = "file:///android_asset/help_files/RecordingAVNotesHelp_andr.html";
                    helpViewTitle = "Recording Video Note";
                    Fragment_VideoNotes videoNotesFrgm = (Fragment_VideoNotes)fragmentManager.findFragmentByTag("video_note");
                    videoNotesFrgm.dismissHintLabel();
                    break;
                case R.id.audio_notes_help_btn:
                    helpFilePath = "file:///android_asset/help_files/RecordingAVNotesHelp_andr.html";
                    helpViewTitle = "Recording Audio Note";
                    Fragment_AudioNotes audioNotesFrgm = (Fragment_AudioNotes)fragmentManager.findFragmentByTag("audio_note");
                    audioNotesFrgm.dismissHintLabel();
                    break;
                case R.id.drawing_help_btn:
                    helpFilePath = "file:///android_asset/help_files/GraphicNotesHelp_andr.html";
                    helpViewTitle = "Drawing Graphic Note";
                    Fragment_GraphicsNotes graphicsNotesFrgm = (Fragment_GraphicsNotes)fragmentManager.findFragmentByTag("graphics");
                    graphicsNotesFrgm.hideHintLabel();
                    break;
                case R.id.practice_help_btn:
                    helpFilePath = "file:///android_asset/help_files/PracticeHelp_andr.html";
                    helpViewTitle = "Working on the Notes...";
                    Fragment_Practice practiceFrgm = (Fragment_Practice)fragmentManager.findFragmentByTag("practice");
                    practiceFrgm.removeModalViews();
                    break;
                default:
                    helpFilePath = "file:///android_asset/help_files/ApplicationEssentials_andr.html";
                    helpViewTitle = "Application Essentials";
                    break;
            }

            // present the help screen
            FragmentTransaction launchHelpViewTransaction = fragmentManager.beginTransaction();
            Fragment_HelpView helpViewControlsFragment = Fragment_HelpView.openHelpView(helpFilePath, helpViewTitle);
            // add, not replace: the help view sits over the current control fragment, which keeps
            // its state. It is uncovered again when closeHelpViewFragment removes the
            // "lesson_help" tag.
            launchHelpViewTransaction.add(R.id.lesson_practice_fragments_container,
                    helpViewControlsFragment, "lesson_help");
            launchHelpViewTransaction.commit();

            // set the flag
            helpViewIsON = true;
        }

    }

    // this method removes the Help View Controls from the screen
    public void closeHelpViewFragment(View view) {
        // remove the Help View Fragment
        FragmentTransaction closeHelpViewFragmentTransaction = fragmentManager.beginTransaction();
        closeHelpViewFragmentTransaction.remove(fragmentManager.findFragmentByTag("lesson_help"));
        closeHelpViewFragmentTransaction.commit();

        // reset the flag
        helpViewIsON = false;
    }

    public void returnToMain(View view){
        NavUtils.navigateUpFromSameTask(this);
    }

    void setReferenceToCurrentPageFrgm(int pagePosition, Fragment_CurrentPage frgm_currentPage){
        // ArrayList.set only replaces an existing slot, so pagePosition must be below the page
        // count. onCreate fills one placeholder per page for this reason, and a larger index
        // throws IndexOutOfBoundsException.
        currentPageFragmentsArr.set(pagePosition, frgm_currentPage);
    }

    /**
     * Caches the fragment for currentPageIndex in currentPageFrgmRef.
     */
    private Fragment_CurrentPage getReferenceToCurrentPageFrgm(){
        currentPageFrgmRef = currentPageFragmentsArr.get(currentPageIndex);
        return currentPageFrgmRef;
    }


    // this method returns boolean living-state of currently active task
    boolean getLessonStatus(){
        // True in lesson standby and while any note fragment is open; false only after
        // presentPracticeFragment.
        return isLesson;
    }


    // this method re-draws the existing inlineNotes container on the current page
    void requestUpdateInlineNotes(String lessonPath) throws Exception {
        // Stored so that page fragments the adapter creates from now on get the new lesson path in
        // getItem.
        this.requestedLessonPath = lessonPath;
        viewPager.setCurrentItem(currentPageIndex);
        // Looks up the fragment of currentPageIndex, as the cached one may be another page's.
        getReferenceToCurrentPageFrgm().renderInlineNotes(lessonPath, currentPageIndex);
    }


    // this method updates the questions, either on the current page or on the Fragment_LessonStandby
    void requestUpdatingQuestions(ArrayList<QuestionData> updatedQuestionsArr) throws IOException, ClassNotFoundException {
        // check the isLesson flag: if it's 'false' indicate to the current page that
        //      its questions require updating
        if(!isLesson){
            // notifying the current page frgm that questionsArr has change, so start-up the arrayList populating procedure
            Fragment_CurrentPage currentPageFrgm = currentPageFragmentsArr.get(currentPageIndex);
            // In practice mode updatedQuestionsArr is not used; the current page looks up pending
            // questions itself.
            currentPageFrgm.checkForPendingQuestions();
        }
        // otherwise pass the updated questions' array to the Lesson Standby
        else {
            // In lesson mode the new list is handed straight to lesson_standby.
            Fragment_LessonStandby lessonStandbyFrgm = (Fragment_LessonStandby) fragmentManager.findFragmentByTag("lesson_standby");
            lessonStandbyFrgm.updateQuestionsArr(updatedQuestionsArr);
        }
    }


    // this method requests the viewPager to open the specified page
    void openRequestedPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }


    // forwards the audio Cue name and file name to the Fragment_AudioNotes for recording's completion
    void transmitCueDataForAudio(int cueIndex, String cueData) {
        // cast a reference to the Fragment_AudioNotes
        Fragment_AudioNotes audioNotesFrgm = (Fragment_AudioNotes)getFragmentManager().findFragmentByTag("audio_note");
        // complete the recording
        audioNotesFrgm.completeRecording(cueIndex, cueData);
    }


    // forwards the video Cue name and file name to the Fragment_Videonotes for finalization
    void transmitCueDataForVideo(int cueIndex, String cueData){
        // cast a reference to the Fragment_VideoNotes
        Fragment_VideoNotes videoNotesFrgm = (Fragment_VideoNotes)getFragmentManager().findFragmentByTag("video_note");
        // save the video note
        videoNotesFrgm.saveInlineVideoNote(cueIndex, cueData);
    }


    // this method instructs the current page to play a requested audio or video note
    void playRequestedGenNote(String notePath){
        // The suffix test is case-sensitive and has no dot: anything ending in "mp4" plays as
        // video, and everything else plays as audio.
        if(notePath.endsWith("mp4")) {
            getReferenceToCurrentPageFrgm().playVideoNote(notePath, 0, 0);
        }
        else{
            getReferenceToCurrentPageFrgm().playAudioNote(notePath);
        }
    }


    // this method requests closing the looked-up page
    void closeExtractedPageFragment(){
        if(isLesson){
            Fragment_LessonStandby lessonStandbyFrgm = (Fragment_LessonStandby)fragmentManager.findFragmentByTag("lesson_standby");
            lessonStandbyFrgm.closeThePageAndResumeLesson();
        } else{
            Fragment_Practice fragment_practiceMode = (Fragment_Practice)getFragmentManager().findFragmentByTag("practice");
            fragment_practiceMode.closeLookedUpPage();
        }
    }


    // this method triggers the stopping of playback when the ExtractedFragment is closing
    void stopAudioFromExtractedPage() {
        if(isLesson){
            Fragment_LessonStandby lessonStandbyFrgm = (Fragment_LessonStandby)fragmentManager.findFragmentByTag("lesson_standby");
            lessonStandbyFrgm.stopAudioFromLookedUpPage();
        } else {
            Fragment_Practice fragment_practice = (Fragment_Practice)getFragmentManager().findFragmentByTag("practice");
            fragment_practice.stopAudioInLookedUppage();
        }
    }


    // this method sends the selected remark to the Text Notes Fragment to present it
    void transmitSelectedRemarkDataForPresenting(String remarkDescription, float xPosition, float yPosition){
        // cast its reference and forward the info to the Text Notes Fragment
        Fragment_Text_Remarks remarksFrgm = (Fragment_Text_Remarks)fragmentManager.findFragmentByTag("text_remarks");
        remarksFrgm.createTempRemarkMarker(remarkDescription, xPosition, yPosition);
    }


    // this method forwards the information for the selected cue to Fragment_Cues_Symbols
    void transmitSelectedCueInfo(int cueIndex, String cueSymbolName){
        Fragment_Cues_Symbols cuesSymbolsFrgm = (Fragment_Cues_Symbols)fragmentManager.findFragmentByTag("cues_symbols");
        cuesSymbolsFrgm.hideCuesPanelOnCueSelection(cueIndex, cueSymbolName);
    }


    // this method requests Fragment_Cues_Symbols closing the left panels
    void requestClosingPanels(){
        Fragment_Cues_Symbols cuesSymbolsFrgm = (Fragment_Cues_Symbols)fragmentManager.findFragmentByTag("cues_symbols");
        cuesSymbolsFrgm.hideCuesSymbolsPanels();
    }

    // this method transfers the selected symbolIndex to the Fragment_Cues_Symbols
    void transmitSelectedSymbolInfo(int symbolIndex){
        Fragment_Cues_Symbols cuesSymbolsFrgm = (Fragment_Cues_Symbols)fragmentManager.findFragmentByTag("cues_symbols");
        cuesSymbolsFrgm.hideSymbolsPanelOnSymbolSelection(symbolIndex);
    }


    // this method forwards the notice that audio playback has concluded
    //      onto the current page Fragment
    void requestAudioPlaybackCompletion(){
        currentPageFragmentsArr.get(currentPageIndex).completeAudioPlayback();
    }


    // this method triggers the setToolbarVisibility method on the lesson tasks' Fragments
    void toggleToolbarVisibility(boolean makeVisible){
        // show or hide the background of the toolbar
        ImageView toolbarBkgView = (ImageView)findViewById(R.id.toolbar_bkg);
        if(makeVisible){
            toolbarBkgView.setVisibility(View.VISIBLE);
        } else{
            // INVISIBLE keeps the toolbar background's space in the layout, so hiding it does not
            // shift other views.
            toolbarBkgView.setVisibility(View.INVISIBLE);
        }


        // call the method on the current Lesson Timeline Fragment
        if(isLesson) {
            ((Fragment_LessonStandby) getFragmentManager().findFragmentByTag("lesson_standby"))
                    .setToolbarControlsVisibility(makeVisible);
        }
        else{
            ((Fragment_Practice) getFragmentManager().findFragmentByTag("practice"))
                    .setToolbarControlsVisibility(makeVisible);
            // check if there are existing note chain objects and if there are add 'Notes' float button to the screen
            if(makeVisible) {
                ((Fragment_Practice) getFragmentManager().findFragmentByTag("practice"))
                        .checkForGenNotes();
            }
        }
    }


    // this method toggles actionBar and timelineActionbar visibility
    void toggleActionbarVisibility(boolean makeVisible) {

        ImageView actionbarBkgView = (ImageView)findViewById(R.id.actionbar_bkg);
        if(makeVisible){
            actionbarBkgView.setVisibility(View.VISIBLE);
        } else{
            actionbarBkgView.setVisibility(View.INVISIBLE);
        }

        // call the method on the current Lesson Timeline Fragment
        if(isLesson) {
            ((Fragment_LessonStandby) getFragmentManager().findFragmentByTag("lesson_standby"))
                    .setActionbarControlsVisibility(makeVisible);
        }
        else{
            ((Fragment_Practice) getFragmentManager().findFragmentByTag("practice"))
                    .setActionbarControlsVisibility(makeVisible);
        }
    }


    void removeAnyHintLabel() {
        if(isLesson){
            // In lesson mode a note fragment may have replaced lesson_standby, so this tag can be
            // missing.
            if(fragmentManager.findFragmentByTag("lesson_standby") != null) {
                Fragment_LessonStandby lessonStandbyFrgm = (Fragment_LessonStandby) fragmentManager.findFragmentByTag("lesson_standby");
                lessonStandbyFrgm.dismissHintLabel();
            }
        }   else{
            Fragment_Practice practiceFrgm = (Fragment_Practice)getFragmentManager().findFragmentByTag("practice");
            practiceFrgm.removeModalViews();
        }
    }


    // this FragmentStatePagerAdapter supplies a Fragment_CurrentPage for each of the music pages
    private class PagesViewerAdapter extends FragmentStatePagerAdapter{

        PagesViewerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // musicPagesDirPath ends in "/" and File.list() returns bare names, so the two join
            // into a full path, e.g. ".../Music Pages/" + "<name>". The names were sorted by page
            // number in onCreate.
            String requestedPagePath = musicPagesDirPath+pagesPathsArr[position];

            // FragmentStatePagerAdapter calls this each time a page must be rebuilt. A fresh
            // fragment is made every time instead of reusing the placeholder in
            // currentPageFragmentsArr, and requestedLessonPath is read at that moment.
            return Fragment_CurrentPage.create(requestedPagePath, requestedLessonPath, position);
        }

        @Override
        public int getCount() {
            // pagesPathsArr is filled only in onCreate, so files added later are not counted until
            // the activity is created again.
            return pagesPathsArr.length;
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentPageFrgmRef = null;
        // Drops this activity's references to the page fragments once it is destroyed.
        if(currentPageFragmentsArr!=null && currentPageFragmentsArr.size()>0){
            currentPageFragmentsArr.clear();
        }
    }

}
