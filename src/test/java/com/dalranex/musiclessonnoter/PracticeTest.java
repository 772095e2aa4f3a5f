/*
 * Robolectric tests that build a lesson project on disk, start the practice screen from the main
 * screen's project row, and check notes lookups, question saving, the practice hint and the log
 * book. makeProject writes two page images and a lesson folder holding one empty general audio
 * file and a serialized map of the second page's notes. startPractice, items and clickItem drive
 * the screens built from those files. askQuestion, answerQuestion and storedQuestions work through
 * the shared Questions/QuestionsArrayList file. Project tests call makeProject before any screen
 * starts; the log book tests need no project.
 */
package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Practice with a lesson, its notes lookups, questions asked and answered, and the log book. */
public class PracticeTest extends AppTest {

    /**
     * Folder name under appFolder() and the title projectRow looks up on the main screen.
     */
    static final String PROJECT = "Etudes";
    /**
     * GregorianCalendar months count from zero, so month 2 is March; the date is formatted in the
     * default locale's medium style, and the lookup assertions compare against this same string.
     */
    static final String LESSON = "Lesson on " + DateFormat.getDateInstance(DateFormat.MEDIUM)
            .format(new GregorianCalendar(2024, 2, 5).getTime());

    /** A project of two pages with one lesson: a text note, a cue holding text and a drawing on page 2, and a general audio note. */
    static void makeProject() throws Exception {
        // Music Pages and Questions sit directly under the project folder; Lessons holds one
        // folder per lesson.
        File project = new File(appFolder(), PROJECT);
        new File(project, "Music Pages").mkdirs();
        new File(project, "Questions").mkdirs();
        // One blank 600x780 bitmap is compressed twice, giving "Etudes page_1.jpg" and "Etudes
        // page_2.jpg".
        Bitmap page = Bitmap.createBitmap(600, 780, Bitmap.Config.ARGB_8888);
        for (int n = 1; n <= 2; n++) {
            try (FileOutputStream out = new FileOutputStream(new File(project, "Music Pages/" + PROJECT + " page_" + n + ".jpg"))) {
                page.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        // "Page 2" holds the notes for the second page, which is pager position 1; "General Notes"
        // holds audio that belongs to no page.
        File lesson = new File(project, "Lessons/" + LESSON);
        new File(lesson, "Page 2").mkdirs();
        new File(lesson, "General Notes").mkdirs();
        // Warm-up.m4a is left empty; the player test makes its open or decode fail through the
        // shadow player.
        new FileOutputStream(new File(lesson, "General Notes/Warm-up.m4a")).close();
        // Text note with its marker at (100, 200) and a label; practiceLooksUpTheLessonsNotes
        // counts one TextNoteMarker for it.
        InlineNoteData note = new InlineNoteData();
        note.setMrkPosX(100);
        note.setMrkPosY(200);
        note.setMarkerLbl("Slur");
        note.setTextStr("Keep the slur");
        // The keys "TextNotes", "CueNotes" and "GraphicNotes" group the notes by kind, and the map
        // is serialized whole as the page's PageNotesMap.
        HashMap<String, ArrayList<InlineNoteData>> notes = new HashMap<>();
        notes.put("TextNotes", new ArrayList<>(Collections.singletonList(note)));
        // The cue carries a marker image and text of its own; lookedUpCueShowsItsOwnText looks for
        // that text after tapping the cue.
        InlineNoteData cue = new InlineNoteData();
        cue.setMrkPosX(300);
        cue.setMrkPosY(200);
        cue.setMarkerImgId(R.drawable.cue_blue);
        cue.setMarkerLbl("Breath");
        cue.setTextStr("Breathe before the slur");
        notes.put("CueNotes", new ArrayList<>(Collections.singletonList(cue)));
        // The drawing names its image file relative to the page folder, and its right and bottom
        // edges of 100 match the 100x100 PNG written next.
        InlineNoteData drawing = new InlineNoteData();
        drawing.setGraphicsPath("GraphicNote_1.png");
        drawing.setGraphRightEdge(100);
        drawing.setGraphBottomEdge(100);
        notes.put("GraphicNotes", new ArrayList<>(Collections.singletonList(drawing)));
        try (FileOutputStream out = new FileOutputStream(new File(lesson, "Page 2/GraphicNote_1.png"))) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // writeObject serializes the HashMap, its ArrayLists and each InlineNoteData; it throws
        // NotSerializableException if any object in the graph is not Serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(lesson, "Page 2/PageNotesMap")))) {
            out.writeObject(notes);
        }
    }

    /** Starts practice from the project's row: its practice label, or its lookup label and the lesson. */
    static Activity_Lesson_Practice startPractice(int taskLabel) {
        // A fresh main screen is started each time, so it lists the folders on disk at that
        // moment.
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, PROJECT).findViewById(taskLabel));
        // Only the lookup label opens the main screen's lessons list, where the lesson is picked;
        // the practice label goes straight on to a lesson.
        if (taskLabel == R.id.project_tasks_lookup_lbl) {
            clickItem(main.findViewById(R.id.main_lessons_lookup), LESSON);
        }
        // startNext takes the activity the main screen asked to start; idle then runs the work it
        // posted while starting.
        Activity_Lesson_Practice practice = startNext(main, Activity_Lesson_Practice.class);
        idle();
        return practice;
    }

    /**
     * Returns each adapter item's toString in adapter order, or an empty list when the adapter
     * holds nothing.
     */
    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * The item must be listed, because indexOf returns -1 otherwise. A fresh row view is built for
     * the click, and idle lets the click's effects finish before the caller asserts.
     */
    static void clickItem(ListView list, String item) {
        int position = items(list).indexOf(item);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    // ----------------------------------------- notes ------------------------------------------------

    @Test
    public void practiceLooksUpTheLessonsNotes() throws Exception {
        makeProject();
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_lookup_lbl);

        click(practice.findViewById(R.id.all_notes_lookup_btn));
        ListView lookup = practice.findViewById(R.id.all_notes_listview);
        // The lookup lists the lesson, then its general note, then its page folder.
        assertEquals(Arrays.asList(LESSON, "Warm-up.m4a", "Page 2"), items(lookup));
        clickItem(lookup, "Page 2");
        // The picked page opens in a fragment tagged "extracted_page", built from Page 2's
        // PageNotesMap.
        View notedPage = practice.getFragmentManager().findFragmentByTag("extracted_page").getView();
        assertEquals(1, views(notedPage, TextNoteMarker.class).size());
        // The cancel image closes the extracted page, removing its fragment.
        click(drawn(notedPage, R.drawable.cancel_btn_img_nfr_ph).get(0));
        assertNull(practice.getFragmentManager().findFragmentByTag("extracted_page"));

        // Picking a general note from its folder list adds an MLN_AudioPlayer to the pager.
        click(practice.findViewById(R.id.gen_notes_folder_btn));
        clickItem(practice.findViewById(R.id.gen_notes_listview), "Warm-up.m4a");
        assertEquals(1, views(practice.findViewById(R.id.view_pager), MLN_AudioPlayer.class).size());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void lookupsLeaveOutALessonFolderWhoseNameIsNoDate() throws Exception {
        makeProject();
        // This folder's name does not parse as a date in the test locale, so both lists must still
        // hold just the three entries.
        new File(appFolder(), PROJECT + "/Lessons/Lesson on 5 mars 2024").mkdirs(); // named under another locale
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_lookup_lbl);
        click(practice.findViewById(R.id.all_notes_lookup_btn));
        assertEquals(Arrays.asList(LESSON, "Warm-up.m4a", "Page 2"), items(practice.findViewById(R.id.all_notes_listview)));

        // The lesson screen's lookup is checked too; its lookup button is shown under this
        // config's larger screen qualifiers.
        Activity_Lesson_Practice lesson = startLesson(startMainScreen(), PROJECT);
        click(lesson.findViewById(R.id.all_notes_lookup_btn));
        assertEquals(Arrays.asList(LESSON, "Warm-up.m4a", "Page 2"), items(lesson.findViewById(R.id.all_notes_listview)));
    }

    @Test
    public void practiceKeepsItsControlsWhenTheScreenTurnsOffAndOn() throws Exception {
        makeProject();
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, PROJECT).findViewById(R.id.project_tasks_practice_lbl));
        ActivityController<Activity_Lesson_Practice> screen = startNextController(main, Activity_Lesson_Practice.class);
        idle();
        // The controller runs the lifecycle calls made when the screen turns off and back on,
        // without recreating the activity.
        screen.pause().stop().restart().start().resume();
        idle();
        assertNotNull(screen.get().findViewById(R.id.create_question_btn));
        assertNotNull(screen.get().findViewById(R.id.all_notes_lookup_btn));
    }

    @Test
    public void lookedUpCueShowsItsOwnText() throws Exception {
        makeProject();
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_lookup_lbl);
        click(practice.findViewById(R.id.all_notes_lookup_btn));
        clickItem(practice.findViewById(R.id.all_notes_listview), "Page 2");
        View notedPage = practice.getFragmentManager().findFragmentByTag("extracted_page").getView();
        // Tapping the first cue marker shows the cue's own text on the page.
        click(views(notedPage, PinCueMarker.class).get(0));
        assertNotNull(withText(notedPage, "Breathe before the slur"));
    }

    /** How many of the files this process holds open have the name. */
    static long openFiles(String name) throws Exception {
        // Each entry in /proc/self/fd is a link to a file the process holds open; getCanonicalPath
        // resolves it, and a match on "/" + name counts it. For example, one open handle on
        // GraphicNote_1.png gives 1.
        long open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().endsWith("/" + name)) open++;
        }
        return open;
    }

    @Test
    public void lookedUpPageLetsItsDrawingFileGoAndKeepsItsNotesWhenTheScreenTurnsOffAndOn() throws Exception {
        makeProject();
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, PROJECT).findViewById(R.id.project_tasks_lookup_lbl));
        clickItem(main.findViewById(R.id.main_lessons_lookup), LESSON);
        ActivityController<Activity_Lesson_Practice> practice = startNextController(main, Activity_Lesson_Practice.class);
        click(practice.get().findViewById(R.id.all_notes_lookup_btn));
        // By now the pager has shown page 2 and drawn its graphic, so a count of 0 means the
        // drawing was read and its file closed.
        assertEquals(0, openFiles("GraphicNote_1.png")); // the pager's page 2 has shown it too
        clickItem(practice.get().findViewById(R.id.all_notes_listview), "Page 2");
        assertEquals(0, openFiles("GraphicNote_1.png"));
        // Off and on again, the extracted page must still show its text marker and page image.
        practice.pause().stop().restart().start().resume();
        idle();
        View notedPage = practice.get().getFragmentManager().findFragmentByTag("extracted_page").getView();
        assertEquals(1, views(notedPage, TextNoteMarker.class).size());
        assertNotNull(((ImageView) notedPage.findViewById(R.id.current_page_img)).getDrawable());
    }

    @Test
    public void generalNoteThatCannotBeOpenedOrPreparedClosesItsPlayer() throws Exception {
        makeProject();
        File notes = new File(appFolder(), PROJECT + "/Lessons/" + LESSON + "/General Notes");
        // A second empty audio file, so each of two failure paths gets its own note.
        new FileOutputStream(new File(notes, "Tuning.m4a")).close();
        // Opening Warm-up.m4a throws at setDataSource, the "cannot be opened" case.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(notes, "Warm-up.m4a").getAbsolutePath()),
                new IOException("open failed"));
        DataSource tuning = DataSource.toDataSource(new File(notes, "Tuning.m4a").getAbsolutePath());
        // MediaInfo takes a duration and a preparation delay. Tuning gets -1, so its preparation
        // never completes on its own; every other source gets 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, ds.equals(tuning) ? -1 : 0));
        // The copy-on-write list lets the inner loop iterate it while the create listener may
        // still add players.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_lookup_lbl);

        for (String note : new String[]{"Warm-up.m4a", "Tuning.m4a"}) {
            click(practice.findViewById(R.id.gen_notes_folder_btn));
            clickItem(practice.findViewById(R.id.gen_notes_listview), note);
            for (ShadowMediaPlayer player : players) {
                // Only a player still preparing gets the error, which here is Tuning's.
                if (player.getState() == ShadowMediaPlayer.State.PREPARING) {
                    player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // the empty file does not decode
                }
            }
            idle();
            // The note name is the failure message; either failure must leave no audio player in
            // the pager.
            assertEquals(note, 0, views(practice.findViewById(R.id.view_pager), MLN_AudioPlayer.class).size());
        }
    }

    // --------------------------------------- questions ----------------------------------------------

    static void askQuestion(Activity_Lesson_Practice practice, String text) {
        click(practice.findViewById(R.id.create_question_btn));
        View page = practice.findViewById(R.id.question_marks_temp_container);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; an
        // ACTION_UP at (300, 400) places the question's mark.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
        // idleFor advances the clock by 1000 ms so delayed UI, such as the text input, can appear
        // before it is looked up.
        idleFor(1000);
        // The first EditText in the "practice" fragment is the question input; Done on the editor
        // submits it.
        EditText input = views(practice.getFragmentManager().findFragmentByTag("practice").getView(), EditText.class).get(0);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Answers the one question shown on the page at the given pager position. */
    static void answerQuestion(Activity practice, int position) {
        // Only the Fragment_CurrentPage whose PAGE_INDEX argument equals the position is answered.
        // Its first red triangle is tapped, then the check mark, so the page must show exactly the
        // one question.
        for (android.app.Fragment page : practice.getFragmentManager().getFragments()) {
            if (page instanceof Fragment_CurrentPage && page.getArguments().getInt(Fragment_CurrentPage.PAGE_INDEX) == position) {
                click(drawn(page.getView(), R.drawable.question_mark_triangle_red).get(0));
                click(drawn(page.getView(), R.drawable.check_mark_btn_bkg).get(0));
            }
        }
    }

    /**
     * Reads the whole serialized list from the questions file and returns each question's text in
     * stored order; it throws if the file is absent.
     */
    @SuppressWarnings("unchecked")
    static List<String> storedQuestions() throws Exception {
        List<String> texts = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(appFolder(), PROJECT + "/Questions/QuestionsArrayList")))) {
            for (QuestionData question : (ArrayList<QuestionData>) in.readObject()) {
                texts.add(question.getQuestionText());
            }
        }
        return texts;
    }

    @Test
    public void questionsAskedAndAnsweredKeepWhatTheFileHolds() throws Exception {
        makeProject();
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_practice_lbl);
        MLN_ViewPager pager = practice.findViewById(R.id.view_pager);

        // Position 1 is the second page; stored texts begin "Pg." and the position plus one,
        // followed by two spaces.
        pager.setCurrentItem(1);
        idle();
        // Asked on position 1, this is stored as "Pg.2  Which fingering?".
        askQuestion(practice, "Which fingering?");
        pager.setCurrentItem(0);
        idle();
        // Asked on position 0, this is stored as "Pg.1  How fast?".
        askQuestion(practice, "How fast?");
        // The second page was built before the second question.
        pager.setCurrentItem(1);
        idle();
        // Answering removes "Which fingering?", and the file must still hold "How fast?", which
        // page 2 did not have when it was built.
        answerQuestion(practice, 1);
        assertEquals(Collections.singletonList("Pg.1  How fast?"), storedQuestions());

        // Asked on position 1, the new question is appended after the one left.
        askQuestion(practice, "Why the accent?");
        assertEquals(Arrays.asList("Pg.1  How fast?", "Pg.2  Why the accent?"), storedQuestions());
    }

    @Test
    public void erasedQuestionIsNotSaved() throws Exception {
        makeProject();
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_practice_lbl);
        askQuestion(practice, ""); // an erased input, which the keyboard's Done refuses
        // Tapping add with the empty input must not create the questions file.
        click(drawn(practice.getFragmentManager().findFragmentByTag("practice").getView(), R.drawable.add_btn_bkg).get(0));
        assertFalse(new File(appFolder(), PROJECT + "/Questions/QuestionsArrayList").exists());
    }

    @Test
    public void questionsFileThatCannotBeReadIsKeptAndSaveDoesNotSoundDone() throws Exception {
        makeProject();
        // A serialized one-element list of QuestionData whose bytes are then altered.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(Collections.singletonList(new QuestionData())));
        }
        // The questions of an older build, whose question class the app no longer has.
        byte[] stored = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).replace("QuestionData", "QuestionItem")
                .getBytes(StandardCharsets.ISO_8859_1);
        File questionsFile = new File(appFolder(), PROJECT + "/Questions/QuestionsArrayList");
        Files.write(questionsFile.toPath(), stored);
        List<DataSource> sounds = new ArrayList<>();
        // Records every data source the shadow player is given, so the test can tell which sounds
        // were played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        Activity_Lesson_Practice practice = startPractice(R.id.project_tasks_practice_lbl);

        askQuestion(practice, "How fast?");
        View overlay = practice.getFragmentManager().findFragmentByTag("practice").getView();
        click(drawn(overlay, R.drawable.add_btn_bkg).get(0));
        // The save_new sound must not play when the save fails.
        assertFalse(sounds.contains(DataSource.toDataSource("android.resource://" + practice.getPackageName() + "/" + R.raw.save_new)));
        // The input stays open with the question, and the unreadable file keeps every original
        // byte.
        assertEquals(1, views(overlay, EditText.class).size());
        assertArrayEquals(stored, Files.readAllBytes(questionsFile.toPath()));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void lessonsQuestionsListLosesTheAnsweredQuestion() throws Exception {
        makeProject();
        // A question asked on position 0 of the practice screen, later seen on the lesson screen's
        // questions list.
        askQuestion(startPractice(R.id.project_tasks_practice_lbl), "How fast?");
        Activity_Lesson_Practice lesson = startLesson(startMainScreen(), PROJECT);
        click(lesson.findViewById(R.id.pending_questions_folder_btn));
        ListView questions = lesson.findViewById(R.id.questions_listview);
        assertEquals(Collections.singletonList("Pg.1  How fast?"), items(questions));
        // Answering on position 0 must also remove the question from the list already shown.
        answerQuestion(lesson, 0);
        assertEquals(Collections.emptyList(), items(questions));
    }

    // ----------------------------------------- hint -------------------------------------------------

    @Test
    public void practiceHintShowsByItselfTheFirstTimeOnly() throws Exception {
        makeProject();
        View hint = startPractice(R.id.project_tasks_practice_lbl).findViewById(R.id.hint_labels_container);
        // Waits in real 100 ms steps, running posted work after each, for at most 10 seconds until
        // the hint shows.
        for (int waited = 0; hint.getVisibility() != View.VISIBLE && waited < 10000; waited += 100) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.VISIBLE, hint.getVisibility());

        // On the second start the hint must stay GONE after 2 seconds, since it shows by itself
        // only the first time.
        hint = startPractice(R.id.project_tasks_practice_lbl).findViewById(R.id.hint_labels_container);
        Thread.sleep(2000);
        idle();
        assertEquals(View.GONE, hint.getVisibility());
    }

    // ---------------------------------------- log book ----------------------------------------------

    /** Records an audio insert in the entry being written, and stops or cancels it. */
    static void recordInsert(View entry, int stopOrCancel) {
        // The audio notes button starts recording; after 1000 ms on the clock, the given drawable
        // stops or cancels it.
        click(drawn(entry, R.drawable.audio_notes_btn_bkg).get(0));
        idleFor(1000);
        click(drawn(entry, stopOrCancel).get(0));
        idleFor(1000);
    }

    @Test
    public void logBookEntryKeepsOnlyTheRecordedInsert() {
        Activity_MainScreen main = startMainScreen();
        View logBookButton = main.findViewById(R.id.main_logbook_btn);
        click(logBookButton);
        click(main.findViewById(R.id.create_new_entry_btn));
        LogBookEntry_write entry = views(main.getWindow().getDecorView(), LogBookEntry_write.class).get(0);
        EditText text = views(entry, EditText.class).get(0);
        text.append("Scales in thirds, slowly, both hands");
        idle();
        // The stopped insert is kept in the entry, and the cancelled one after it is dropped.
        recordInsert(entry, R.drawable.onpage_stop_recording_btn_img);
        recordInsert(entry, R.drawable.onpage_cancel_btn_img);
        click(main.findViewById(R.id.save_logbook_entry_btn));

        click(logBookButton);
        LogBookEntry_read saved = views(main.getWindow().getDecorView(), LogBookEntry_read.class).get(0);
        List<View> markers = drawn(saved, R.drawable.audio_note_symbol);
        // Exactly one audio marker in the read entry; tapping it opens a player with no dialog.
        assertEquals(1, markers.size());
        click(markers.get(0));
        assertNull(latestDialogTitle());
        assertEquals(1, views(main.getWindow().getDecorView(), MLN_AudioPlayer.class).size());
    }

    @Test
    @Config(shadows = AppTest.SilentRecorder.class)
    public void logBookInsertStoppedBeforeAnySoundCameIsLeftOut() {
        Activity_MainScreen main = startMainScreen();
        click(main.findViewById(R.id.main_logbook_btn));
        click(main.findViewById(R.id.create_new_entry_btn));
        LogBookEntry_write entry = views(main.getWindow().getDecorView(), LogBookEntry_write.class).get(0);
        views(entry, EditText.class).get(0).append("Long tones");
        // Cancelled first, then stopped; the stop ends a recording that never received sound.
        recordInsert(entry, R.drawable.onpage_cancel_btn_img);
        recordInsert(entry, R.drawable.onpage_stop_recording_btn_img);
        click(main.findViewById(R.id.save_logbook_entry_btn));

        click(main.findViewById(R.id.main_logbook_btn));
        LogBookEntry_read saved = views(main.getWindow().getDecorView(), LogBookEntry_read.class).get(0);
        // Neither insert may appear in the entry or leave a file under LogBook/Audio Inserts.
        assertEquals(0, drawn(saved, R.drawable.audio_note_symbol).size());
        assertEquals(0, new File(appFolder(), "LogBook/Audio Inserts").list().length);
    }

    @Test
    public void logBookEntryThatCannotBeWrittenStaysOpenAndSaysSo() {
        Activity_MainScreen main = startMainScreen();
        // The LogBook folder is gone, as when the app's storage is cleared while it runs.
        File logBook = new File(appFolder(), "LogBook");
        // File.delete removes only empty directories, so Audio Inserts goes first, then LogBook;
        // the assertion holds only if both were deleted.
        assertTrue(new File(logBook, "Audio Inserts").delete() && logBook.delete());
        click(main.findViewById(R.id.main_logbook_btn));
        click(main.findViewById(R.id.create_new_entry_btn));
        View screen = main.getWindow().getDecorView();
        views(views(screen, LogBookEntry_write.class).get(0), EditText.class).get(0).append("Long tones");
        click(main.findViewById(R.id.save_logbook_entry_btn));
        // The save fails with an "Entry Not Saved ..." dialog, and the written entry stays on
        // screen.
        assertEquals("Entry Not Saved ...", latestDialogTitle());
        assertEquals(1, views(screen, LogBookEntry_write.class).size());
    }

    @Test
    public void logBookEntryOffersSaveForTwoTypedCharactersAndSavesJustThem() {
        Activity_MainScreen main = startMainScreen();
        click(main.findViewById(R.id.main_logbook_btn));
        click(main.findViewById(R.id.create_new_entry_btn));
        EditText text = views(views(main.getWindow().getDecorView(), LogBookEntry_write.class).get(0), EditText.class).get(0);
        View save = main.findViewById(R.id.save_logbook_entry_btn);
        // With one typed character the save button stays hidden.
        text.append("W");
        assertEquals(View.GONE, save.getVisibility());
        text.append("arm up");
        // Seven characters in all are saved, and the read entry shows exactly "Warm up".
        click(save);
        click(main.findViewById(R.id.main_logbook_btn));
        // The read entry starts its text past the "Subject:" label.
        assertNotNull(withText(main.getWindow().getDecorView(), "                   Warm up"));
    }
}
