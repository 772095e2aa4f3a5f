package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen for managing one project's contents: adding pages, deleting lessons, or deleting the
 * whole project. The project is identified only by the PROJECT_TITLE extra, which is also the name
 * of its folder under the app's external files directory.
 */
public class Activity_Drawer extends Activity {

    // Extra intent data
    public static final String HELP_FILE = "com.dalranex.musiclessonnoter.HELPFILE";
    // App status value of the Intro version
    static final int INTRO = 400;

    // Extra data initial to Device screen metrics
    private float pixelDensity;
    /**
     * This is read from the screen metrics preferences. When true, displayAlertDialogue uses the
     * smaller phone text sizes.
     */
    private boolean isPhone;

    // Extra data related to Toggle Drawer options
    private boolean soundEffectsON;

    // Extra data related to the Drawer content
    private String projectTitle;
    // Extra data related to the Help View creation
    private FragmentManager fragmentManager;
    // Extra data related to the Project Root Directory
    private File projectFolder;

    /*
        Creates and Displays the Drawer screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        // Adds the Title
        TextView screenTitleLbl = (TextView) findViewById(R.id.drawer_screen_title);
        Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/AppTitleFont.ttf");
        screenTitleLbl.setTypeface(appFont);

        // Retrieves the Project Title and Displays it at the top
        Intent projectLauncherIntent = getIntent();
        // The launching intent must carry PROJECT_TITLE, because the equals() checks below call
        // methods on projectTitle directly.
        projectTitle = projectLauncherIntent.getStringExtra("PROJECT_TITLE");
        appFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
        TextView projectTitleLbl = (TextView) findViewById(R.id.drawer_project_title);
        projectTitleLbl.setTypeface(appFont);
        projectTitleLbl.setText(projectTitle);

        // Sets the path of the project's root directory
        projectFolder = new File(getExternalFilesDir(null), projectTitle);

        // Method to activate the button that lets add pages to the projects
        Button addPagesBtn = (Button) findViewById(R.id.drawer_add_pages_btn);
        addPagesBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                startImportActivity();
            }
        });

        // Method to activate the button that lets delete THE PROJECT
        Button deleteProjectBtn = (Button) findViewById(R.id.drawer_delete_project_btn);
        deleteProjectBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sample project is matched by its exact title and is never deleted from here;
                // only an alert is shown.
                if ( projectTitle.equals("Sample Project") ) {
                    createSampleProjectRemovingAlert();
                } else {
                    requestDeletion(view);
                }
            }
        });

        // Method to activate the button that lets delete a lesson or lessons of the project
        Button deleteLessonsBtn = (Button) findViewById(R.id.drawer_delete_lesson_btn);
        deleteLessonsBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayListOfLessons();
            }
        });

        // Extracts the extra data related to the device screen metrics
        SharedPreferences screenMetrics = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", MODE_PRIVATE);
        // When no metrics were stored, density falls back to 1 and the device counts as not a
        // phone.
        pixelDensity = screenMetrics.getFloat("PixelDensity", 1f);
        isPhone = screenMetrics.getBoolean("DeviceType", false);

        // Extracts Sound on/off toggle data
        SharedPreferences toggleOnOffData = getSharedPreferences(getString(R.string.application_toggle_options), MODE_PRIVATE);
        // Sound effects stay on unless they were explicitly turned off.
        soundEffectsON = toggleOnOffData.getBoolean("SoundEffects", true);
    }
    /*
        Makes Add Pages clickable again when the drawer shows again, as after Back from the import
     */
    @Override
    protected void onRestart() {

        super.onRestart();
        findViewById(R.id.drawer_add_pages_btn).setClickable(true);

    }

    /*
        Initiates the process of Adding Pages to the Project
     */
    private void startImportActivity() {

        // Every page check needs the external files directory, so nothing is checked while storage
        // is not mounted.
        if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {

            // The sample project never accepts new pages.
            if ( projectTitle.equals("Sample Project") ) {
                createSampleProjectLimitAlert();
                return;
            }

            File musicPagesFolder = new File(projectFolder, "Music Pages");
            // list() returns null for a missing path or a non-directory. A missing or empty
            // project folder or "Music Pages" folder is treated as corrupted, not as a new
            // project.
            if ((projectFolder.list() != null) && (projectFolder.list().length != 0) &&
                    (musicPagesFolder.list() != null) &&
                    (musicPagesFolder.list().length != 0)) {

                SharedPreferences appStatusPreferences = getSharedPreferences(getString(R.string.app_status), MODE_PRIVATE);

                // This is the Intro limit. With more than two entries in "Music Pages" the import
                // is refused; for example, 3 entries block it while 2 still let it start.
                if ( appStatusPreferences.getInt("AppStatus", INTRO) == INTRO &&
                        (musicPagesFolder.list().length > 2) ) {
                    createIntroPagesLimitAlert();
                    return;
                }

                // This blocks repeated taps from starting the import more than once; onRestart
                // makes the button clickable again. Where an alert shows instead, it stays
                // clickable.
                findViewById(R.id.drawer_add_pages_btn).setClickable(false);
                Intent importPages = new Intent(this, Activity_ImportMusicPages.class);
                importPages.putExtra("PROJECT_TITLE", projectTitle);
                startActivity(importPages);

            } else { createNoMusicPagesFolderAlert(); }

        } else { displayMediaStorageAlert(); }

    }
    /*
        Displays the Alert for Unavailable Media Storage
     */
    private void displayMediaStorageAlert() {

        SharedPreferences screenDimensionsFile = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", MODE_PRIVATE);
        // The ratio defaults to 1, so the paddings below fall back to 20 px.
        float screenRatio = screenDimensionsFile.getFloat("ScreenHeightRatio", 1.0f);

        // Constructing the AlertDialog Title
        Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
        TextView alertTitle = new TextView(this);
        alertTitle.setText("Media Storage Unavailable");
        alertTitle.setTypeface(appFont);
        alertTitle.setTextSize(22);
        alertTitle.setTextColor(Color.WHITE);
        alertTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The padding scales with the height ratio, not with density. At a ratio of 1.5 it becomes
        // 30 px above and below.
        alertTitle.setPadding(0, (int) (20 * screenRatio), 0, (int) (20 * screenRatio));

        // Constructing the AlertDialog body
        TextView alertBody = new TextView(this);
        alertBody.setText("Dear User,\nThe media storage is either removed or unmounted.\n" +
                "Check the status of your storage, and/or re-install this application.");
        alertBody.setLines(3);
        alertBody.setLineSpacing(5 * screenRatio, 1.0f);
        alertBody.setTextSize(18);
        alertBody.setTextColor(Color.WHITE);
        alertBody.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        alertBody.setPadding(0, (int) (20 * screenRatio), 0, (int) (20 * screenRatio));

        // Creating the AlertDialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCustomTitle(alertTitle);
        alertBuilder.setView(alertBody);
        // A null listener means OK only dismisses the dialog.
        alertBuilder.setNegativeButton("OK", null);
        alertBuilder.show();

    }
    /*
        Displays the Alert for the pages limit of the sample project
     */
    private void createSampleProjectLimitAlert() {
        displayAlertDialogue(getString(R.string.alert_sample_project_pages_limit_header),
                             getString(R.string.alert_sample_project_pages_limit_message),
                             false);
    }
    /*
        Displays the Alert for Removing/Modification of the sample project pages
     */
    private void createSampleProjectRemovingAlert() {
        displayAlertDialogue(getString(R.string.alert_sample_project_removing_header),
                             getString(R.string.alert_sample_project_removing_message),
                             false);
    }
    /*
        Displays the Alert for Corrupted Project
     */
    private void createNoMusicPagesFolderAlert() {
        displayAlertDialogue("Corrupted Project Directory",
                             "Dear User, The Project's directory is corrupted." +
                             " Try re-installing the app. If the problem persists, let us know." +
                             " Sorry for the problem.",
                             true);
    }
    /*
        Displays the Alert for the pages limit of the Intro version
     */
    private void createIntroPagesLimitAlert() {
        displayAlertDialogue(getString(R.string.alert_intro_limit_pages_header),
                             getString(R.string.alert_intro_limit_pages_message),
                             true);
    }
    /*
        This method redirects the flow of events to the MainScreen activity,
        and adds extra data(which is used to correctly inflate and handle the inflated controls)
     */
    private void displayUpgradeOptionsControls() {

        Intent viewUpgradeOptions = new Intent(this, Activity_MainScreen.class);
        viewUpgradeOptions.putExtra("UPGRADE_INTENT", true);
        startActivity(viewUpgradeOptions);

    }
    /*
        Inflating the Confirmation Dialogue before the destructive act(permanent deletion)
     */
    private void requestDeletion(final View view) {

        // Each sound gets its own player, which releases itself in its completion listener; no
        // player is kept in a field.
        if ( soundEffectsON ) {
            MediaPlayer trill = MediaPlayer.create(this, R.raw.alert_trill);
            trill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer trill) { trill.release(); }
            });
            trill.start();
        }

        // Constructing the AlertDialog Title
        Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
        TextView alertTitle = new TextView(this);
        alertTitle.setText("Deleting the Project ...");
        alertTitle.setTypeface(appFont);
        alertTitle.setTextSize(22);
        alertTitle.setTextColor(Color.WHITE);
        alertTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The padding is 20 scaled by density, for example 40 px at density 2.
        alertTitle.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));
        // Constructing the AlertDialog body
        TextView alertBody = new TextView(this);
        alertBody.setText("Please confirm your intention to delete \n'" + projectTitle + "'.");
        alertBody.setTextSize(18);
        alertBody.setLineSpacing(5 * pixelDensity, 1.0f);
        alertBody.setTextColor(Color.WHITE);
        alertBody.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        alertBody.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));
        // Creating the AlertDialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCustomTitle(alertTitle);
        alertBuilder.setView(alertBody);
        // If the user changed the mind(cancels the deletion)
        alertBuilder.setNegativeButton("Cancel", null);
        // If the user confirms the intention(finally deletes the Project)
        alertBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int yesClicked) {
                deleteTheProject();
            }
        });
        alertBuilder.show();
        // In case the user changes the mind, so that the button do not remain inactive
        view.setClickable(true);

    }
    /*
         If the request for deleting the project is confirmed, the program is executing the job
         of deleting the project folders and contents after which it returns to the main menu
     */
    private void deleteTheProject() {

        /*
             Deletes Music Pages
         */
        File musicPagesFolder = new File(projectFolder, "Music Pages");
        // "Music Pages" is treated as flat: one level of files.
        if ( musicPagesFolder.exists() ) {
            String[] musicPages = musicPagesFolder.list();
            for (int i = 0; i < musicPages.length; i++) {
                File deletePage = new File(musicPagesFolder, "/" + musicPages[i]);
                deletePage.delete();
            }
            musicPagesFolder.delete();
        }
        /*
             Deletes the all the Lessons of the project
         */
        File lessonsFolder = new File(projectFolder, "Lessons");
        if ( lessonsFolder.exists() ) {
            String[] lessonDates = lessonsFolder.list();
            // Lessons are three levels deep: lesson folder, page folder, thumbnail files. Every
            // entry at the first two levels must be a directory, since list() returns null for a
            // plain file.
            for (int i = 0; i < lessonDates.length; i++) {
                File deleteLessons = new File(lessonsFolder, "/" + lessonDates[i]);
                String[] lessonPages = deleteLessons.list();
                for (int j = 0; j < lessonPages.length; j++) {
                    File deleteLessonPage = new File(deleteLessons, "/" + lessonPages[j]);
                    String[] lessonPageThumbNail = deleteLessonPage.list();
                    for (int k = 0; k < lessonPageThumbNail.length; k++) {
                        File deleteLessonPageThumbNail = new File(deleteLessonPage,
                                "/" + lessonPageThumbNail[k]);
                        deleteLessonPageThumbNail.delete();
                    }
                    deleteLessonPage.delete();
                }
                deleteLessons.delete();
            }
            lessonsFolder.delete();
        }
        /*
            Deletes the questions of the project
         */
        File questionsFolder = new File(projectFolder, "Questions");
        if ( questionsFolder.exists() ) {
            String[] questions = questionsFolder.list();
            for (int i = 0; i < questions.length; i++) {
                File deleteQuestion = new File(questionsFolder, "/" + questions[i]);
                deleteQuestion.delete();
            }
            questionsFolder.delete();
        }
        /*
             Deletes the project folder itself
         */
        projectFolder.delete();
        /*
             Clears the Intro project record if the deleted project was the Intro one
         */
        SharedPreferences appStatusPrefs = getSharedPreferences(getString(R.string.app_status), MODE_PRIVATE);
        // The reset happens only in Intro status and only when the deleted title equals
        // IntroProject. commit() writes synchronously, before navigation leaves the screen.
        if ( (appStatusPrefs.getInt("AppStatus", INTRO) == INTRO) &&
                (appStatusPrefs.getString("IntroProject", "").equals(projectTitle))) {
            SharedPreferences.Editor appStatus = appStatusPrefs.edit();
            appStatus.putString("IntroProject", "");
            appStatus.commit();
        }

        if ( soundEffectsON ) {
            // Adds Sound to emphasize the destruction of the project
            MediaPlayer deleteCommit = MediaPlayer.create(this, R.raw.throw_away);
            deleteCommit.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer deleteCommit) { deleteCommit.release(); }
            });
            deleteCommit.start();
        }

        // Returns to the main screen after the deletion
        NavUtils.navigateUpFromSameTask(this);

    }
    /*
        Initiates the deletion lookup for lesson(s)
     */
    private void displayListOfLessons() {

        File lessonsFolder = new File(projectFolder, "Lessons");
        String[] lessonDatasets = lessonsFolder.list();

        // An empty Lessons folder only shows a toast, and the lookup list stays hidden.
        if ( lessonDatasets.length == 0  ) {
            Toast hintToUser = Toast.makeText(this, "Dear User,\nNo lessons were found\n",
                    Toast.LENGTH_LONG);
            hintToUser.show();
            return;
        }

        // The dim overlay sits behind the list. Tapping it hides both the overlay and the list.
        final ImageView dimFilter = (ImageView) findViewById(R.id.drawer_dim_filter);
        dimFilter.setVisibility(View.VISIBLE);
        final ListView lessonsLookupList = (ListView) findViewById(R.id.drawer_lessons_lookup);
        lessonsLookupList.setVisibility(View.VISIBLE);

        dimFilter.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View dimFilter) {
                lessonsLookupList.setVisibility(View.GONE);
                dimFilter.setVisibility(View.GONE);
            }
        });

        /*
            Read the names of the lesson's datasets
         */
        List<Date> dateList = new ArrayList<Date>();
        final ArrayList<String> dateStringList = new ArrayList<String>();

        for (int i = 0; i < lessonDatasets.length; i++) {

            Date lessonDate = null;
            try {
                // Folder names are parsed from index 10 on. The first ten characters are therefore
                // skipped as a fixed prefix, and the rest is read as a MEDIUM date in the default
                // locale, the same format used to build the rows below.
                lessonDate = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).parse(lessonDatasets[i].substring(10));
            } catch (ParseException e) { e.printStackTrace(); }
            // A name that does not parse (as one made under another locale) is listed as it is,
            // ahead of the dated rows, so that its row still names its folder.
            if ( lessonDate == null ) { dateStringList.add(lessonDatasets[i]); }
            else { dateList.add(lessonDate); }

        }
        // The dates are sorted ascending, so dated rows run oldest first and row positions follow
        // that order, not the folder listing order.
        Collections.sort(dateList);
        for ( int i = 0; i < dateList.size(); i++ ) {
            dateStringList.add("Lesson on " + SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(dateList.get(i)));
        }

        final StringsListArrAdapter userLessonsLookup = new StringsListArrAdapter(this, dateStringList);

        lessonsLookupList.setAdapter(userLessonsLookup);
        final SharedPreferences appStatusPrefs = getSharedPreferences(getString(R.string.app_status), MODE_PRIVATE);

        lessonsLookupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row text itself is used as the folder name under Lessons.
                String selectedLesson = parent.getItemAtPosition(position).toString();

                // Prevents an empty space selection
                if ( selectedLesson.length() == 0 ) { return; }

                // A row equal to the stored SampleLesson value is never deleted; only an alert is
                // shown.
                if ( selectedLesson.equals(appStatusPrefs.getString("SampleLesson", "")) ) {
                    initSampleLessonDeletionAlert();
                    return;
                }

                File lesson = new File(new File(projectFolder, "Lessons"), "/" + selectedLesson);
                String[] lessonPages = lesson.list();
                // Like deleteTheProject, this assumes page folders holding thumbnail files, and
                // removes them bottom-up.
                for (int i = 0; i < lessonPages.length; i++) {
                    File lessonPage = new File(lesson, "/" + lessonPages[i]);
                    String[] lessonPageThumbNails = lessonPage.list();
                    for (int j = 0; j < lessonPageThumbNails.length; j++) {
                        new File(lessonPage, "/" + lessonPageThumbNails[j]).delete();
                    }
                    lessonPage.delete();
                }
                lesson.delete();
                // position indexes dateStringList directly, which matches the adapter's order.
                dateStringList.remove(position);
                userLessonsLookup.notifyDataSetChanged();

                playSoundEffect();

                // The overlay closes itself once the last row is gone.
                if ( dateStringList.size() == 0 ) {
                    lessonsLookupList.setVisibility(View.GONE);
                    dimFilter.setVisibility(View.GONE);
                }

            }

        });

    }
        /*
            If the user deleted the sample app's lesson, s/he will be notified by an Alertdialogue
         */
        private void initSampleLessonDeletionAlert() {
            displayAlertDialogue(getString(R.string.alert_sample_lesson_deletion_header),
                                 getString(R.string.alert_sample_lesson_deletion_message),
                                 false);
        }
        /*
            Concatenates the Sound producing class(trill) and their generator(MediaPlayer)
            to displaying the alertDialogues
         */
        private void displayAlertDialogue(String title, String body, boolean containsPurchaseOption) {

            if ( soundEffectsON ) {
                MediaPlayer trill = MediaPlayer.create(this, R.raw.alert_trill);
                trill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer trill) { trill.release(); }
                });
                trill.start();
            }

            // Constructing the AlertDialog Title
            Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Bold.ttf");
            TextView alertTitle = new TextView(this);
            alertTitle.setText(title);
            alertTitle.setTypeface(appFont);
            if ( ! isPhone ) { alertTitle.setTextSize(22); }
            else { alertTitle.setTextSize(19); }
            alertTitle.setTextColor(Color.WHITE);
            alertTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            alertTitle.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));

            // Constructing the AlertDialog body
            TextView alertBody = new TextView(this);
            alertBody.setText(body);
            alertBody.setLineSpacing(5 * pixelDensity, 1.0f);
            if ( ! isPhone ) { alertBody.setTextSize(18); }
            else { alertBody.setTextSize(16); }
            alertBody.setTextColor(Color.WHITE);
            alertBody.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            alertBody.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));

            // Creating the AlertDialog
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCustomTitle(alertTitle);
            alertBuilder.setView(alertBody);
            if ( containsPurchaseOption ) {
                alertBuilder.setNegativeButton("Cancel", null);
                alertBuilder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alert, int which) { displayUpgradeOptionsControls(); }
                });
            } else { alertBuilder.setNegativeButton("OK", null); }
            alertBuilder.show();

        }
        /*
             Adds Sound to emphasize the deletion of the selected lesson
         */
        private void playSoundEffect() {

            if ( soundEffectsON ) {
                MediaPlayer deleteCommit = MediaPlayer.create(this, R.raw.throw_away);
                deleteCommit.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer deleteCommit) { deleteCommit.release(); }
                });
                deleteCommit.start();
            }

        }
    /*
        Initial to generating the Help view
     */
    public void launchDrawerHelpView(View helpButton) {

        // closeHelpViewFragment takes the manager again, since a rotation recreates the activity
        // with the help view still open.
        fragmentManager = getFragmentManager();
        FragmentTransaction addingHelpFragmentView = fragmentManager.beginTransaction();
        Fragment drawerHelpView = Fragment_HelpView.openHelpView("file:///android_asset/help_files/DrawerHelp_andr.html",
                                                                "Managing Project's Contents Help");
        // The "help_fragment" tag is how closeHelpViewFragment finds this fragment again.
        addingHelpFragmentView.add(R.id.drawer_help_container, drawerHelpView, "help_fragment");
        addingHelpFragmentView.commit();

    }
    /*
        Removes the Help view off the layout
     */
    public void closeHelpViewFragment(View closeButton) {

        fragmentManager = getFragmentManager();
        FragmentTransaction removingHelpFragment = fragmentManager.beginTransaction();
        removingHelpFragment.remove((fragmentManager.findFragmentByTag("help_fragment")));
        removingHelpFragment.commit();

    }
    /*
        Navigates the activity back to the main screen
     */
    public void returnToMain(View view) {
        NavUtils.navigateUpFromSameTask(this);
    }

}
