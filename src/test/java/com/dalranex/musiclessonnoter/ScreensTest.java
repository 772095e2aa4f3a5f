/*
 * Robolectric tests that start the main screen and follow its controls into the new project,
 * settings, drawer, practice, lesson and log book screens. They check fragments found by tag, help
 * pages loaded into WebViews, alert dialogs, toasts, and which lesson a started screen receives
 * through its intent. listedProjects reads the main screen's project list, and assertHelpPage
 * checks a help fragment's last loaded URL and that the asset exists. Some tests change the screen
 * qualifiers to compare the phone and tablet layouts, or rotate a screen.
 */
package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen opens each of the other screens by its control, and each screen's parts inflate. */
public class ScreensTest extends AppTest {

    /**
     * Casts each adapter item to String, so the list must hold titles as Strings.
     */
    static ArrayList<String> listedProjects(Activity_MainScreen main) {
        ListView list = main.findViewById(R.id.main_projects_list);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }

    /** Checks that the help fragment under the tag shows the given page, and that the page is there. */
    static void assertHelpPage(Activity activity, String tag, String page) throws Exception {
        // The fragment under the tag must exist with its view, or getView throws.
        Fragment help = activity.getFragmentManager().findFragmentByTag(tag);
        WebView webView = help.getView().findViewById(R.id.context_helpview);
        assertEquals("file:///android_asset/help_files/" + page, shadowOf(webView).getLastLoadedUrl());
        // AssetManager.open throws IOException when the page is not packaged, which fails the
        // test.
        activity.getAssets().open("help_files/" + page).close();
    }

    @Test
    public void mainScreenListsProjectsAndOpensEachScreen() throws Exception {
        // The main screen is started twice: Etude is made in between, and the second start lists
        // it before Sample Project.
        startMainScreen();
        new File(appFolder(), "Etude/Music Pages").mkdirs();
        Activity_MainScreen main = startMainScreen();
        assertEquals("[Etude, Sample Project]", listedProjects(main).toString());

        click(main.findViewById(R.id.main_new_project_btn));
        assertNotNull(startNext(main, Activity_NewProject.class));
        click(main.findViewById(R.id.main_settings_btn));
        assertNotNull(startNext(main, Activity_CustomSettings.class));
        // The drawer opened from Etude's row shows Etude as its title.
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        assertEquals("Etude", ((TextView) drawer.findViewById(R.id.drawer_project_title)).getText().toString());

        click(main.findViewById(R.id.main_logbook_btn));
        Fragment logBook = main.getFragmentManager().findFragmentByTag("logbook");
        // The log book's help opens ApplicationEssentials under "help_fragment" in the main
        // screen.
        click(logBook.getView().findViewById(R.id.logbook_help_btn));
        assertHelpPage(main, "help_fragment", "ApplicationEssentials_andr.html");
        click(logBook.getView().findViewById(R.id.close_logbook_btn));
        assertNull(main.getFragmentManager().findFragmentByTag("logbook"));
    }

    @Test
    public void practiceStartsWithTheNewestLessonOrThePickedOne() {
        // Two lesson folders with parseable dates, the newer made first.
        File lessons = new File(appFolder(), "Etude/Lessons");
        new File(appFolder(), "Etude/Music Pages").mkdirs();
        new File(lessons, "Lesson on Jan 5, 2021").mkdirs();
        new File(lessons, "Lesson on Mar 2, 2020").mkdirs();
        Activity_MainScreen main = startMainScreen();

        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_practice_lbl));
        Activity_Lesson_Practice practice = startNext(main, Activity_Lesson_Practice.class);
        // The practice label starts the newest lesson, passing its full path as LESSON_PATH.
        assertEquals(new File(lessons, "Lesson on Jan 5, 2021").getPath(), practice.getIntent().getStringExtra("LESSON_PATH"));
        assertNotNull(practice.getFragmentManager().findFragmentByTag("practice").getView());

        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_lookup_lbl));
        ListView lessonsList = main.findViewById(R.id.main_lessons_lookup);
        // The lookup list puts the older lesson first, and picking it starts practice on that
        // lesson.
        assertEquals("Lesson on Mar 2, 2020", lessonsList.getAdapter().getItem(0));
        shadowOf(lessonsList).performItemClick(0);
        practice = startNext(main, Activity_Lesson_Practice.class);
        assertEquals(new File(lessons, "Lesson on Mar 2, 2020").getPath(), practice.getIntent().getStringExtra("LESSON_PATH"));
    }

    @Test
    public void aProjectWithNoLessonSaysSoInsteadOfPractising() {
        new File(appFolder(), "Etude/Lessons").mkdirs();
        Activity_MainScreen main = startMainScreen();
        // With an empty Lessons folder, no activity starts and a toast mentions "no lessons".
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_practice_lbl));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no lessons"));
    }

    @Test
    public void aProjectWithoutItsPagesFolderShowsTheDirectoryAlertInsteadOfALesson() {
        // Lessons exists but Music Pages does not, so the lesson screen shows the directory alert.
        new File(appFolder(), "Etude/Lessons").mkdirs();
        startLesson(startMainScreen(), "Etude");
        assertEquals("Project Directory Unavailable", latestDialogTitle());
    }

    @Test
    public void lessonScreenOpensEachNoteModeAndItsHelp() throws Exception {
        Activity_MainScreen main = startMainScreen();
        Activity_Lesson_Practice lesson = startLesson(main, "Sample Project");
        assertNotNull(lesson.getFragmentManager().findFragmentByTag("lesson_standby").getView());
        click(lesson.findViewById(R.id.lesson_standby_help_btn));
        assertHelpPage(lesson, "lesson_help", "LessonHelp_andr.html");
        lesson.closeHelpViewFragment(null);

        // Five parallel arrays indexed together; a help button id of 0 and a null page mark the
        // symbols mode, whose help is not checked.
        int[] buttons = {R.id.audio_note_btn, R.id.video_note_btn, R.id.remarks_note_btn, R.id.graphics_note_btn, R.id.symbols_note_btn};
        String[] tags = {"audio_note", "video_note", "text_remarks", "graphics", "cues_symbols"};
        int[] helpButtons = {R.id.audio_notes_help_btn, R.id.video_notes_help_btn, R.id.text_remarks_help_btn, R.id.drawing_help_btn, 0};
        String[] helpPages = {"RecordingAVNotesHelp_andr.html", "RecordingAVNotesHelp_andr.html", "TextCueNotesHelp_andr.html", "GraphicNotesHelp_andr.html", null};
        for (int i = 0; i < buttons.length; i++) {
            click(lesson.findViewById(buttons[i]));
            Fragment mode = lesson.getFragmentManager().findFragmentByTag(tags[i]);
            assertNotNull(tags[i], mode.getView());
            if (helpButtons[i] != 0) {
                click(mode.getView().findViewById(helpButtons[i]));
                assertHelpPage(lesson, "lesson_help", helpPages[i]);
                lesson.closeHelpViewFragment(null);
            }
            // Back to standby before the next mode, so each mode starts from the same state.
            lesson.returnToLessonStandby();
            idle();
        }
    }

    @Test
    public void lessonToolbarShowsOnlyTheControlsSetUpForTheKindOfScreen() {
        int[] tabletOnly = {R.id.standby_toolbar_divline, R.id.no_questions_folder_btn, R.id.questions_folder_lbl, R.id.all_notes_lookup_btn};
        int[] phoneOnly = {R.id.audio_note_btn_lbl, R.id.video_note_btn_lbl, R.id.graphics_note_btn_lbl, R.id.remarks_note_btn_lbl, R.id.symbols_note_btn_lbl};
        // The empty qualifiers give the default phone-sized screen, where the tablet-only controls
        // are hidden; w800dp-h1280dp gives a larger screen, where the phone-only labels are
        // hidden.
        for (String qualifiers : new String[]{"", "w800dp-h1280dp"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Activity_Lesson_Practice lesson = startLesson(startMainScreen(), "Sample Project");
            for (int id : qualifiers.isEmpty() ? tabletOnly : phoneOnly) {
                // The resource entry name is the failure message, naming the control that showed.
                assertFalse(lesson.getResources().getResourceEntryName(id), lesson.findViewById(id).isShown());
            }
        }
    }

    @Test
    public void drawerAndPracticeOpenTheirHelp() throws Exception {
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        click(withText(drawer.getWindow().getDecorView(), "Help"));
        assertHelpPage(drawer, "help_fragment", "DrawerHelp_andr.html");
        tap(drawer, drawer.findViewById(R.id.drawer_delete_project_btn)); // the help page takes the tap
        // No delete alert may appear while the help page covers the drawer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_practice_lbl));
        Activity_Lesson_Practice practice = startNext(main, Activity_Lesson_Practice.class);
        click(practice.findViewById(R.id.practice_help_btn));
        assertHelpPage(practice, "lesson_help", "PracticeHelp_andr.html");
    }

    @Test
    public void drawerHelpClosesAfterARotation() {
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_drawer_lbl));
        ActivityController<Activity_Drawer> shown = startNextController(main, Activity_Drawer.class);
        click(withText(shown.get().getWindow().getDecorView(), "Help"));
        // "+land" adds landscape to the current qualifiers, and configurationChange recreates the
        // drawer with help still open.
        RuntimeEnvironment.setQualifiers("+land");
        Activity_Drawer drawer = shown.configurationChange().get();
        // The recreated drawer's help must still close from its own Close control.
        click(withText(drawer.getFragmentManager().findFragmentByTag("help_fragment").getView(), "Close"));
        assertNull(drawer.getFragmentManager().findFragmentByTag("help_fragment"));
    }

    @Test
    public void duplicateProjectTitleAlertShowsAllItsLines() {
        Activity_MainScreen main = startMainScreen();
        click(main.findViewById(R.id.main_new_project_btn));
        Activity_NewProject newProject = startNext(main, Activity_NewProject.class);
        ((EditText) newProject.findViewById(R.id.proj_title_input)).setText("Sample Project");
        click(newProject.findViewById(R.id.project_title_accept_btn));
        assertEquals("Duplicate Project Title", latestDialogTitle());
        TextView body = withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Dear User,\nThis title - "
                + "'Sample Project' - \nalready exists.\nThere can NOT be duplicate project titles.");
        // The laid-out text must fit the view's height minus its top and bottom padding, so no
        // line of the alert is clipped.
        assertTrue(body.getLayout().getHeight() <= body.getHeight() - body.getTotalPaddingTop() - body.getTotalPaddingBottom());
    }

    @Test
    public void hardwareEnterAfterATitleStartsTheImportOnce() {
        Activity_MainScreen main = startMainScreen();
        click(main.findViewById(R.id.main_new_project_btn));
        Activity_NewProject newProject = startNext(main, Activity_NewProject.class);
        EditText title = newProject.findViewById(R.id.proj_title_input);
        title.setText("Etude");
        // A full Enter press, down then up, as from a hardware keyboard.
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        // getNextStartedActivity removes the activity it returns, so a null on the second call
        // proves only one import screen was started.
        assertNotNull(shadowOf(newProject).getNextStartedActivity());
        assertNull(shadowOf(newProject).getNextStartedActivity());
    }
}
