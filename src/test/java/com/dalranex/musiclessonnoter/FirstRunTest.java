/*
 * Checks through Robolectric what a fresh install leaves behind: the default cue labels, graphic
 * symbols and remarks on the lesson's note panels, and a sample project with its pages, lesson
 * notes and intro. Each test opens the main screen and then the lesson or practice screen of the
 * sample project. Some tests first edit the cue-template preferences or delete files the set-up
 * wrote, then open the screens again to see whether the set-up restores or leaves them. The small
 * static helpers collect labels, compare pictures and read screen positions.
 */
package com.dalranex.musiclessonnoter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** On a fresh install the start screen sets up the data the screens read and nothing else writes. */
@Config(qualifiers = "w800dp-h1280dp")
public class FirstRunTest extends AppTest {

    /**
     * Collects the text of the group's direct TextView children in child order; other children and
     * anything nested deeper are skipped, and an empty group gives an empty list.
     */
    static ArrayList<String> texts(ViewGroup group) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Opens the cues-and-symbols fragment from the lesson and reads the labels of the first child
     * of its cue panel container. The lesson must be showing the symbols note button: if no
     * fragment tagged "cues_symbols" appears, getView is called on null and throws
     * NullPointerException.
     */
    static ArrayList<String> cueLabels(Activity_Lesson_Practice lesson) {
        click(lesson.findViewById(R.id.symbols_note_btn));
        View cuesSymbols = lesson.getFragmentManager().findFragmentByTag("cues_symbols").getView();
        return texts((ViewGroup) ((ViewGroup) cuesSymbols.findViewById(R.id.cues_panel_container)).getChildAt(0));
    }

    @Test
    public void theNotePanelsShowTheDefaultCuesSymbolsAndRemarks() {
        Activity_Lesson_Practice lesson = startLesson(startMainScreen(), "Sample Project");
        ArrayList<String> cues = cueLabels(lesson);
        // Sixteen cue slots in the default set.
        assertEquals(16, cues.size());
        assertTrue(cues.contains("Pitch") && cues.contains("Express'n"));

        View cuesSymbols = lesson.getFragmentManager().findFragmentByTag("cues_symbols").getView();
        click(cuesSymbols.findViewById(R.id.symbols_panel_btn));
        ViewGroup symbolsPanel = (ViewGroup) ((ViewGroup) cuesSymbols.findViewById(R.id.symbols_panel_container)).getChildAt(0);
        // Only children given an id are counted as symbols, so views without an id in the panel
        // don't add to the 30.
        int symbols = 0;
        for (int i = 0; i < symbolsPanel.getChildCount(); i++) {
            if (symbolsPanel.getChildAt(i).getId() != View.NO_ID) {
                symbols++;
            }
        }
        assertEquals(30, symbols);
        // The cue-and-symbol panel is closed through the lesson, and queued work is run, before
        // the remarks button is clicked.
        lesson.returnToLessonStandby();
        idle();

        click(lesson.findViewById(R.id.remarks_note_btn));
        View remarks = lesson.getFragmentManager().findFragmentByTag("text_remarks").getView();
        ViewGroup remarksPanel = (ViewGroup) ((ViewGroup) remarks.findViewById(R.id.remarks_panel_container)).getChildAt(0);
        // The remark labels sit two levels down: the panel's first child holds a group whose
        // TextView children are the labels.
        ArrayList<String> labels = texts((ViewGroup) ((ViewGroup) remarksPanel.getChildAt(0)).getChildAt(0));
        assertEquals(16, labels.size());
        assertEquals("Slow down", labels.get(0));
    }

    @Test
    public void aStaleCueTemplateIsReplacedByTheDefaults() {
        Activity_MainScreen main = startMainScreen();
        // Adds a key that no default cue has; the lesson opened next must still show the 16
        // defaults and not this one.
        main.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE)
                .edit().putInt("Stale", 1).commit();
        ArrayList<String> cues = cueLabels(startLesson(main, "Sample Project"));
        assertEquals(16, cues.size());
        assertFalse(cues.contains("Stale"));
    }

    @Test
    public void aMissingCueTemplateLeavesItsSlotEmptyInTheCuePanels() {
        Activity_MainScreen main = startMainScreen();
        // Removes one default entry instead; the cue panel must keep sixteen slots with the first
        // one blank, rather than dropping the slot or refilling Pitch.
        main.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE)
                .edit().remove("Pitch").commit();
        Activity_Lesson_Practice lesson = startLesson(main, "Sample Project");
        ArrayList<String> cues = cueLabels(lesson);
        assertEquals(Arrays.asList("", "Ensemble"), Arrays.asList(cues.get(0), cues.get(15)));
        lesson.returnToLessonStandby();
        idle();
        click(lesson.findViewById(R.id.audio_note_btn));
        // Records a short audio note: a tap on the temporary board at (200, 300), one simulated
        // second, then stop. The pinned cue scroller that comes with the note must show exactly
        // the same sixteen labels, blank first slot included.
        LessonNotesTest.tap(lesson.findViewById(R.id.audio_notes_temp_container), 200, 300);
        idleFor(1000);
        click(lesson.findViewById(R.id.stop_audio_rec_btn));
        assertEquals(cues, texts(views(lesson.findViewById(R.id.audio_notes_temp_container), PinnedCuesScrollerContainer.class).get(0)));
    }

    /**
     * Compares the ImageView's bitmap pixel by pixel with the picture decoded from the file; the
     * view must be an ImageView holding a BitmapDrawable, or the casts throw ClassCastException.
     */
    static boolean shows(View view, File picture) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(picture.getPath()));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the symbols apart
    public void thePhoneSymbolsPanelTakesTheSymbolsByNameLeavingOutTheTwentyFirstAndTwentySixth() {
        Activity_Lesson_Practice lesson = startLesson(startMainScreen(), "Sample Project");
        // Sorted file names of the symbol folder. The panel's views must carry as ids the index of
        // their file in this order, from 0: for example, names[21], the twenty-second name, is
        // shown by the view with id 21.
        File symbols = new File(appFolder(), "Graphic Symbols");
        String[] names = symbols.list();
        Arrays.sort(names);
        click(lesson.findViewById(R.id.symbols_note_btn));
        click(lesson.findViewById(R.id.symbols_panel_btn));
        View panel = ((ViewGroup) lesson.findViewById(R.id.symbols_panel_container)).getChildAt(0);
        for (int z = 0; z < names.length; z++) {
            // Indexes 20 and 25, the twenty-first and twenty-sixth names, must have no view in the
            // phone panel.
            if (z == 20 || z == 25) {
                assertNull(panel.findViewById(z));
            } else {
                assertTrue(names[z], shows(panel.findViewById(z), new File(symbols, names[z])));
            }
        }
        // The symbol of a tile is the one placed and saved on the page.
        click(panel.findViewById(21));
        // Symbol 21 is placed with a tap at (150, 200) on the board and saved. The lesson is then
        // reopened from a new main screen, so the check reads the saved page and not the board.
        LessonNotesTest.tap(lesson.findViewById(R.id.cues_symbols_temp_container), 150, 200);
        click(lesson.findViewById(R.id.save_cues_symbols_btn));
        lesson = startLesson(startMainScreen(), "Sample Project");
        assertTrue(shows(LessonNotesTest.pictures(lesson).get(0), new File(symbols, names[21])));
    }

    @Test
    public void whatExistsIsNotWrittenAgain() {
        Activity_MainScreen main = startMainScreen();
        Context app = main.getApplicationContext();
        // Swaps one default cue for a new entry and deletes one file of each kind the first run
        // writes: a symbol picture, the remarks list and a sample page.
        app.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE).edit()
                .remove("Pitch").putInt("Tune", R.drawable.cue_red).commit();
        File symbol = new File(appFolder(), "Graphic Symbols/symbol_1.png");
        symbol.delete();
        File remarks = new File(appFolder(), "Remarks List/RemarksArrayList");
        remarks.delete();
        File samplePage = new File(appFolder(), "Sample Project/Music Pages/Sample Project page_1.jpg");
        samplePage.delete();

        // A new main screen and lesson run the start-up set-up again. It must keep the edited
        // templates and must not recreate any of the three deleted files.
        ArrayList<String> cues = cueLabels(startLesson(startMainScreen(), "Sample Project"));
        assertTrue(cues.contains("Tune") && !cues.contains("Pitch"));
        assertFalse(symbol.exists() || remarks.exists() || samplePage.exists());
    }

    @Test
    public void theSampleProjectIsListedShowsItsIntroAndCannotBeDeleted() {
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_practice_lbl));
        Activity_Lesson_Practice practice = startNext(main, Activity_Lesson_Practice.class);
        // Takes the first Fragment_CurrentPage, the page the practice screen opens on; get()
        // throws NoSuchElementException if none is attached.
        Fragment firstPage = practice.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_CurrentPage).findFirst().get();
        ArrayList<View> intro = new ArrayList<>();
        firstPage.getView().findViewsWithText(intro, practice.getString(R.string.sample_project_intro_page_text1),
                View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view on that page carries the intro text.
        assertEquals(1, intro.size());

        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        // Deleting the sample project only brings up its own alert, and its pages folder is still
        // on disk afterwards.
        click(drawer.findViewById(R.id.drawer_delete_project_btn));
        assertEquals(drawer.getString(R.string.alert_sample_project_removing_header), latestDialogTitle());
        assertTrue(new File(appFolder(), "Sample Project/Music Pages").exists());
    }

    @Test
    public void theSampleLessonHasNotesThatPracticeAndTheLookupShowAndOpen() {
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_practice_lbl));
        Activity_Lesson_Practice practice = startNext(main, Activity_Lesson_Practice.class);
        idle();
        // withText gives null when no view under the scroller shows the text, so this asserts that
        // the sample lesson has inline notes.
        assertNull(withText(practice.findViewById(R.id.page_numbers_scroller), "No Inline Notes"));

        click(practice.findViewById(R.id.all_notes_lookup_btn));
        ListView lookup = practice.findViewById(R.id.all_notes_listview);
        // Items 1 to 4 of the lookup must be Page 2 to Page 5; item 0 is left out of the check.
        assertEquals(Arrays.asList("Page 2", "Page 3", "Page 4", "Page 5"), PracticeTest.items(lookup).subList(1, 5));
        // Opening Page 3 must show it in the fragment tagged "extracted_page", with an "Accent"
        // remark label and a text note marker whose text appears once the marker is clicked.
        PracticeTest.clickItem(lookup, "Page 3");
        View page = practice.getFragmentManager().findFragmentByTag("extracted_page").getView();
        assertEquals("Accent", views(page, RemarkLabel.class).get(0).getText().toString());
        click(views(page, TextNoteMarker.class).get(0));
        assertNotNull(withText(page, "Lift the bow before the accent"));
    }

    /**
     * Returns the view's top-left corner in screen coordinates as {x, y}.
     */
    static int[] onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    @Test
    public void theSamplePagesTextsShowBelowTheTopBarAndANoteWhereThePageIsTapped() {
        // Runs once with phone qualifiers and once with tablet qualifiers; each pass starts its
        // own main screen after setQualifiers, so the screens are built under that configuration.
        for (String qualifiers : new String[]{"w320dp-h470dp", "w800dp-h1280dp"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Activity_MainScreen main = startMainScreen();
            click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_practice_lbl));
            Activity_Lesson_Practice practice = startNext(main, Activity_Lesson_Practice.class);
            MLN_ViewPager pager = practice.findViewById(R.id.view_pager);
            int barBottom = practice.findViewById(R.id.actionbar_bkg).getBottom();
            // For the first two pager pages, every TextView with a visible part must start at or
            // below the bottom of the action bar background.
            for (int page = 0; page < 2; page++) {
                pager.setCurrentItem(page, false);
                idle();
                Rect shown = new Rect();
                for (TextView text : views(pager, TextView.class)) {
                    // getGlobalVisibleRect returns false for a text with no visible part, so only
                    // shown texts are checked.
                    if (text.getGlobalVisibleRect(shown)) {
                        assertTrue(qualifiers + ": " + text.getText(), shown.top >= barBottom);
                    }
                }
            }
        }

        // After the loop the qualifiers are the tablet ones, the same as the class's @Config.
        Activity_Lesson_Practice lesson = startLesson(startMainScreen(), "Sample Project");
        click(lesson.findViewById(R.id.symbols_note_btn));
        List<PinCuesPanel> panels = views(lesson.findViewById(R.id.cues_panel_container), PinCuesPanel.class);
        // Clicks the view with id 0 in the last cue panel, then taps the board at (150, 300) and
        // saves, which places one cue marker on the page.
        click(panels.get(panels.size() - 1).findViewById(0));
        View board = lesson.findViewById(R.id.cues_symbols_temp_container);
        int[] origin = onScreen(board);
        LessonNotesTest.tap(board, 150, 300);
        click(lesson.findViewById(R.id.save_cues_symbols_btn));
        // The cue's point, 30 x 25 dp into its marker, is where the page was tapped.
        View cue = views(lesson.findViewById(R.id.page_contents), PinCueMarker.class).get(0);
        // Example: with the board's corner at (0, 120) on screen, the marker's top-left must be at
        // (0 + 150 − 30, 120 + 300 − 25) = (120, 395).
        assertArrayEquals(new int[]{origin[0] + 150 - 30, origin[1] + 300 - 25}, onScreen(cue));
    }
}
