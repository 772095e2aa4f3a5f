/*
 * Drives the settings screen under Robolectric, opened from a running main screen, and checks that
 * each change shows up where it is used: the switches on the lesson and main screens, renamed cue
 * and remark labels on the lesson's panels, and a replaced symbol file in the app folder. The help
 * page and the editors' closing are checked too. openSettings builds the main screen and keeps its
 * controller in main, and backToMain restarts that same controller, so openSettings must run
 * first. Editors are found as fragments by tag in the settings activity's fragment manager. A hook
 * that runs before each test counts sounds into soundsMade.
 */
package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the main screen: its switches, its three editors and its help. */
public class SettingsTest extends AppTest {

    /**
     * Calls made to the media info provider set in countSounds. JUnit builds a new test instance
     * for each test, so this starts at zero every time.
     */
    private int soundsMade;
    /**
     * Set only by openSettings, so backToMain brings back the same main-screen instance rather
     * than building a new one.
     */
    private ActivityController<Activity_MainScreen> main;

    @Before
    public void countSounds() {
        // The provider runs when a player looks up its data source, so each sound the app loads
        // adds one to the count.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            soundsMade++;
            // A 500 ms clip with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    static View content(Activity activity) {
        // The activity's content frame, the root from which the tests search for texts.
        return activity.findViewById(android.R.id.content);
    }

    /** Starts the main screen and opens the settings from it; the main screen is stopped meanwhile. */
    Activity_CustomSettings openSettings() {
        main = Robolectric.buildActivity(Activity_MainScreen.class).setup();
        click(withText(content(main.get()), "Settings"));
        // The main screen is left stopped, as it is beneath a newer activity, so that backToMain
        // can restart it.
        main.pause().stop();
        return startNext(main.get(), Activity_CustomSettings.class);
    }

    /** The main screen comes to the front again, as up navigation from the settings brings it. */
    Activity_MainScreen backToMain() {
        // This is the order of lifecycle calls for a stopped activity that comes back to the
        // front.
        main.restart().start().resume();
        idle();
        return main.get();
    }

    static View editorView(Activity_CustomSettings settings, String tag) {
        // Gives null while that editor is closed, and otherwise the editor's root view.
        Fragment editor = settings.getFragmentManager().findFragmentByTag(tag);
        return editor == null ? null : editor.getView();
    }

    /** The label field a label editor adds to its root when a label is tapped. */
    static EditText labelInput(View editor) {
        // Looks only at the root's direct children and returns the first EditText. It gives null
        // before any label is tapped.
        for (int i = 0; i < ((ViewGroup) editor).getChildCount(); i++) {
            if (((ViewGroup) editor).getChildAt(i) instanceof EditText) {
                return (EditText) ((ViewGroup) editor).getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the entry of that name in the symbols editor's file list. */
    static void pick(View symbolsEditor, String name) {
        ListView files = symbolsEditor.findViewById(R.id.symbols_dirs_listview);
        // The list items are Files, matched by name alone. Every match is clicked with its
        // position as its id, and a name that isn't listed clicks nothing.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals(name)) {
                files.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void screenOnSwitchOffLetsLessonScreenSleep() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Keep screen on"));
        Activity_Lesson_Practice lesson = startLesson(backToMain(), "Sample Project");
        // A zero result means the keep-screen-on bit is clear in the lesson window's flags.
        assertEquals(0, lesson.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void soundEffectsSwitchOffSilencesClicks() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Sound effects"));
        // The tap on Sound effects itself plays one sound. The next tap, on Keep screen on, must
        // leave the count at 1.
        assertEquals("the switch's own click, read before the store", 1, soundsMade);
        click(withText(content(settings), "Keep screen on"));
        assertEquals(1, soundsMade);
    }

    @Test
    public void sampleProjectSwitchOffHidesSampleProject() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Sample project"));
        ListView projects = backToMain().findViewById(R.id.main_projects_list);
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            // The project list items are compared as strings; no row may equal the sample
            // project's name.
            assertFalse("Sample Project".equals(projects.getAdapter().getItem(i)));
        }
    }

    @Test
    public void renamedCueLabelShowsOnLessonCuePanel() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Cue labels"));
        // The cue grid is the first child of the cues panel container.
        ViewGroup panel = (ViewGroup) ((ViewGroup) editorView(settings, "editing_cues_labels")
                .findViewById(R.id.cues_panel_container)).getChildAt(0);
        // The view tapped is the child one place before the "Pitch" text in the grid.
        click(panel.getChildAt(panel.indexOfChild(withText(panel, "Pitch")) - 1));
        View editor = editorView(settings, "editing_cues_labels");
        labelInput(editor).setText("Tuning");
        click(withText(editor, "Apply"));
        // Sixteen texts is the count for one grid, so Apply redrew the grid and did not append a
        // second one.
        assertEquals("one grid, redrawn", 16, FirstRunTest.texts(panel).size());

        Activity_Lesson_Practice lesson = startLesson(backToMain(), "Sample Project");
        click(lesson.findViewById(R.id.symbols_note_btn));
        View cuesPanel = lesson.getFragmentManager().findFragmentByTag("cues_symbols").getView()
                .findViewById(R.id.cues_panel_container);
        assertNotNull(withText(cuesPanel, "Tuning"));
        assertNull(withText(cuesPanel, "Pitch"));
    }

    @Test
    public void renamedRemarkLabelShowsInLessonRemarksPanel() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Remark labels"));
        View editor = editorView(settings, "editing_remarks");
        click(withText(editor, "Slow down"));
        EditText input = labelInput(editor);
        input.setText("Steady");
        // The remarks editor takes the new label on the keyboard's Done action; no Apply button is
        // pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        Activity_Lesson_Practice lesson = startLesson(backToMain(), "Sample Project");
        click(lesson.findViewById(R.id.remarks_note_btn)); // it opens on the remarks table
        View remarks = lesson.getFragmentManager().findFragmentByTag("text_remarks").getView();
        View remarksPanel = remarks.findViewById(R.id.remarks_panel_container);
        assertNotNull(withText(remarksPanel, "Steady"));
        assertNull(withText(remarksPanel, "Slow down"));
    }

    static int openFiles() {
        // Counts this process's open file descriptors by listing /proc/self/fd. This only works on
        // Linux.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void remarksFileThatCannotBeReadIsNeitherWrittenOverNorLeftOpen() throws IOException {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Remark labels"));
        View editor = editorView(settings, "editing_remarks");
        click(withText(editor, "Slow down"));
        File remarks = new File(appFolder(), "Remarks List/RemarksArrayList");
        // Keeps only the first 40 bytes, so the remarks file is cut short before the edit is
        // saved.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(remarks.toPath()), 40);
        Files.write(remarks.toPath(), cut);
        // The count is taken after the editor has opened, so only the failed save and the later
        // reopening can change it.
        int open = openFiles();
        EditText input = labelInput(editor);
        input.setText("Steady");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The failed save must leave the cut bytes exactly as they were.
        assertArrayEquals(cut, Files.readAllBytes(remarks.toPath()));
        click(editor.findViewById(R.id.close_fragment_from_list_btn));
        click(withText(content(settings), "Remark labels")); // its panel reads the file again
        // An equal count means neither the failed save nor the second read left a descriptor open.
        assertEquals(open, openFiles());
    }

    static void savePicture(String name, int color) throws IOException {
        // A 140 by 60 picture in one solid colour, saved in the external storage root. The
        // editor's file list is tapped by this name.
        Bitmap picture = Bitmap.createBitmap(140, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The w800dp-h1280dp qualifiers give the test a large screen.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void replacedSymbolChangesThatTileAndNoOther() throws IOException {
        savePicture("pick.png", Color.MAGENTA);
        Activity_CustomSettings settings = openSettings();
        File symbols = new File(appFolder(), "Graphic Symbols");
        // Takes a snapshot of every symbol file's bytes, keyed by name, to compare with after the
        // edit.
        Map<String, byte[]> before = new HashMap<>();
        for (File symbol : symbols.listFiles()) {
            before.put(symbol.getName(), Files.readAllBytes(symbol.toPath()));
        }

        click(withText(content(settings), "Symbols"));
        View editor = editorView(settings, "editing_symbols");
        pick(editor, "pick.png");
        click(editor.findViewById(R.id.add_new_symbol_btn));
        String[] names = symbols.list();
        Arrays.sort(names); // a tile's id is its symbol's place in name order
        // With symbol_1.png, symbol_2.png and symbol_3.png in the folder, tile is 1, and the
        // second tap goes to id 2.
        int tile = Arrays.asList(names).indexOf("symbol_2.png");
        // The first child of the symbols panel container is the grid that holds the tiles.
        click(((ViewGroup) editor.findViewById(R.id.symbols_panel_container)).getChildAt(0).findViewById(tile));
        // the picture is used up: a tap on another slot leaves that symbol as it is
        click(((ViewGroup) editor.findViewById(R.id.symbols_panel_container)).getChildAt(0).findViewById(tile + 1));

        // The same set of names as before, so no symbol file was added or removed.
        assertEquals(before.keySet(), new HashSet<>(Arrays.asList(symbols.list())));
        for (String name : before.keySet()) {
            byte[] now = Files.readAllBytes(new File(symbols, name).toPath());
            if (name.equals("symbol_2.png")) {
                Bitmap replaced = BitmapFactory.decodeByteArray(now, 0, now.length);
                // Only the replaced symbol has to be magenta at its centre pixel.
                assertEquals(Color.MAGENTA, replaced.getPixel(replaced.getWidth() / 2, replaced.getHeight() / 2));
            } else {
                // Every other symbol must be byte-for-byte as it was, with its name as the failure
                // message.
                assertArrayEquals(name, before.get(name), now);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a damaged file decodes to nothing, as on a device
    public void symbolsEditorRefusesADamagedPictureAndShowsOnlyTheLastOpenedOne() throws IOException {
        // Three bytes that are not a picture file.
        Files.write(new File(Environment.getExternalStorageDirectory(), "damaged.png").toPath(), new byte[]{1, 2, 3});
        savePicture("first.png", Color.MAGENTA);
        savePicture("second.png", Color.CYAN);
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Symbols"));
        View editor = editorView(settings, "editing_symbols");
        ViewGroup preview = editor.findViewById(R.id.symbol_demo_container);
        pick(editor, "damaged.png");
        assertEquals("Unsupported File", latestDialogTitle());
        // The damaged file is refused with a dialog, and the add button stays hidden.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.add_new_symbol_btn).getVisibility());
        pick(editor, "first.png");
        pick(editor, "second.png");
        // Two pictures were opened but the preview holds one child, so the second replaced the
        // first.
        assertEquals(1, preview.getChildCount());
        click(editor.findViewById(R.id.reject_new_symbol_btn));
        // Rejecting the picture empties the preview.
        assertEquals(0, preview.getChildCount());
    }

    @Test
    public void symbolsEditorUpButtonTakesItsTaps() {
        // Makes a Pictures folder in the storage root so the file list has a folder to enter.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Symbols"));
        View editor = editorView(settings, "editing_symbols");
        pick(editor, "Pictures");
        TextView folder = editor.findViewById(R.id.current_dir_name);
        assertEquals("Pictures", folder.getText().toString());
        tap(settings, editor.findViewById(R.id.dirs_tree_btn));
        // After the up button, the label shows the storage root, one level above Pictures.
        assertEquals(Environment.getExternalStorageDirectory().getName(), folder.getText().toString());
    }

    @Test
    public void eachEditorReturnsToSettingsControls() {
        Activity_CustomSettings settings = openSettings();
        // Each pair is the button text on the settings screen and the tag of the editor fragment
        // it opens.
        String[][] editors = {{"Cue labels", "editing_cues_labels"}, {"Symbols", "editing_symbols"},
                {"Remark labels", "editing_remarks"}};
        for (String[] editor : editors) {
            click(withText(content(settings), editor[0]));
            View controls = settings.findViewById(R.id.settings_general_controls);
            // The general controls are hidden while an editor is open. The message names the
            // editor.
            assertEquals(editor[1], View.GONE, controls.getVisibility());
            click(editorView(settings, editor[1]).findViewById(R.id.close_fragment_from_list_btn));
            // Closing must remove the fragment and show the controls again.
            assertNull(editor[1], settings.getFragmentManager().findFragmentByTag(editor[1]));
            assertEquals(editor[1], View.VISIBLE, controls.getVisibility());
        }
    }

    @Test
    public void helpOpensSettingsHelpPage() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Help"));
        Fragment help = settings.getFragmentManager().findFragmentByTag("help_fragment");
        WebView page = help.getView().findViewById(R.id.context_helpview);
        // The help page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/help_files/SettingsHelp_andr.html", shadowOf(page).getLastLoadedUrl());
        click(withText(help.getView(), "Close"));
        assertNull(settings.getFragmentManager().findFragmentByTag("help_fragment"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void helpFromSymbolsEditorDismissesItsHint() {
        Activity_CustomSettings settings = openSettings();
        click(withText(content(settings), "Symbols"));
        View editor = editorView(settings, "editing_symbols");
        // The quick-hint button shows the hint container, which the next assertion checks.
        click(editor.findViewById(R.id.cust_symbols_quick_hint));
        View hint = editor.findViewById(R.id.hint_labels_container);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(withText(editor, "Help"));
        assertNotNull(settings.getFragmentManager().findFragmentByTag("help_fragment"));
        // Opening help must hide the hint again.
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void editorsLeftBeforeTheirHintsShowEndTheirTimersQuietly() throws Exception {
        // Each editor is opened and closed at once, before its hint is shown. The empty list
        // expected back from threadFaults is the claim that this raised nothing.
        assertEquals(Collections.emptyList(), threadFaults(() -> {
            Activity_CustomSettings settings = openSettings();
            for (String[] editor : new String[][]{{"Cue labels", "editing_cues_labels"}, {"Symbols", "editing_symbols"}}) {
                click(withText(content(settings), editor[0]));
                click(editorView(settings, editor[1]).findViewById(R.id.close_fragment_from_list_btn));
            }
        }));
    }
}
