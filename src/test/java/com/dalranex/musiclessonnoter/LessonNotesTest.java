/*
 * Robolectric tests that drive a lesson screen through each kind of note: inline audio and video
 * recordings, text notes and remark labels, cues and symbols, free-hand drawings, and general
 * audio and video notes. They then check the files and the serialized PageNotesMap written into
 * today's lesson folder, or reopen the lesson and look for the note on the page. Each test first
 * builds a one-page project on disk with makeProject, then opens a lesson through the main screen,
 * and reads results back through pageFolder and savedNotes. pageFolder builds the expected path
 * from today's date, so it has to agree with the folder the lesson writes to on the same day.
 */
package com.dalranex.musiclessonnoter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lesson notes of each kind are made in a lesson, saved to the page's notes map and shown on the page. */
public class LessonNotesTest extends AppTest {

    /**
     * Name of the project folder and the prefix of its page image's file name; openLesson and
     * openLessonController both pick the project by this name from the main screen.
     */
    static final String PROJECT = "Etudes";

    /** A project of one page, as the import screens leave it. */
    static void makeProject() throws IOException {
        File project = new File(appFolder(), PROJECT);
        // mkdirs returns false without failing when a folder already exists, so the folders made
        // here never stop the page image from being written.
        new File(project, "Lessons").mkdirs();
        new File(project, "Questions").mkdirs();
        File pages = new File(project, "Music Pages");
        pages.mkdirs();
        // A 600 by 780 white ARGB bitmap, saved as JPEG at quality 80, is the project's only page;
        // its file name is PROJECT followed by " page_1.jpg".
        Bitmap page = Bitmap.createBitmap(600, 780, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // Try-with-resources closes the stream even if compress throws, so the JPEG is flushed to
        // disk before any lesson opens it.
        try (FileOutputStream out = new FileOutputStream(new File(pages, PROJECT + " page_1.jpg"))) {
            page.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    /**
     * Expected folder for the first page of today's lesson: the app folder, then
     * Etudes/Lessons/"Lesson on " plus today's date in DateFormat.MEDIUM, then "Page 1". The date
     * uses the default locale and time zone at the moment of the call.
     */
    static File pageFolder() {
        return new File(appFolder(), PROJECT + "/Lessons/Lesson on "
                + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()) + "/Page 1");
    }

    /**
     * Reads PageNotesMap back with Java serialization. The keys these tests use are
     * RecordingNotes, TextNotes, RemarkLabels, CueNotes, GraphicSymbols and GraphicNotes, each
     * holding notes of one kind in list order. It throws if the file is missing, so tests that
     * expect nothing saved check that the file does not exist instead.
     */
    @SuppressWarnings("unchecked")
    static HashMap<String, ArrayList<InlineNoteData>> savedNotes() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(pageFolder(), "PageNotesMap")))) {
            return (HashMap<String, ArrayList<InlineNoteData>>) in.readObject();
        }
    }

    /** Starts a lesson of the project from the main screen, as a user does. */
    static Activity_Lesson_Practice openLesson() {
        // Each call starts a new main screen and a new lesson. Calling it again after saving is
        // how the tests see what a reopened lesson loads from disk.
        return startLesson(startMainScreen(), PROJECT);
    }

    /**
     * Sends one MotionEvent with the given action at view-local x and y, with metaState 0. Down
     * time and event time are both the current uptime, so the length of a hold is set only by how
     * far the clock is advanced between calls, as the long-press test does with idleFor(1000).
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A press and a release at one point, followed by idle, so that work the view posts in
     * response runs before the caller checks anything.
     */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Records an inline audio note at a tap on the page and pins it with the first cue. */
    static void recordAudioNote(Activity_Lesson_Practice lesson) {
        click(lesson.findViewById(R.id.audio_note_btn));
        // The tap at 200, 300 on the audio board sets where the note goes; idleFor(1000) then lets
        // the recording run for a second before it is stopped.
        tap(lesson.findViewById(R.id.audio_notes_temp_container), 200, 300);
        idleFor(1000);
        click(lesson.findViewById(R.id.stop_audio_rec_btn));
        // The first pinned-cues scroller that appears on the board after stopping is searched for
        // its child with id 0, the first cue. Clicking it pins the note, which the tests then
        // expect to find saved.
        click(views(lesson.findViewById(R.id.audio_notes_temp_container), PinnedCuesScrollerContainer.class).get(0).findViewById(0));
    }

    /**
     * After one recorded note, AudioNote_1.m4a exists and the RecordingNotes entry names it
     * relative to the page folder. A reopened lesson shows exactly one playback marker, and
     * tapping it opens exactly one MLN_AudioPlayer.
     */
    @Test
    public void audioNoteIsRecordedSavedAndPlaysOnThePage() throws Exception {
        makeProject();
        recordAudioNote(openLesson());

        assertTrue(new File(pageFolder(), "AudioNote_1.m4a").exists());
        assertEquals("AudioNote_1.m4a", savedNotes().get("RecordingNotes").get(0).getRecordingPath());

        Activity_Lesson_Practice lesson = openLesson();
        List<NotesPlaybackMarker> markers = views(lesson.findViewById(R.id.page_contents), NotesPlaybackMarker.class);
        assertEquals(1, markers.size());
        tap(markers.get(0), 10, 10);
        assertEquals(1, views(lesson.getWindow().getDecorView(), MLN_AudioPlayer.class).size());
    }

    /** Starts a lesson as openLesson does, keeping its controller to send the screen to the background. */
    static ActivityController<Activity_Lesson_Practice> openLessonController() {
        // The lesson label in the project's row is clicked, and the activity the main screen
        // launches is started through a controller.
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, PROJECT).findViewById(R.id.project_tasks_lesson_lbl));
        // Keeping the controller lets tests drive the lesson's lifecycle later with pause, resume,
        // stop and restart.
        ActivityController<Activity_Lesson_Practice> lesson = startNextController(main, Activity_Lesson_Practice.class);
        idle();
        return lesson;
    }

    /**
     * The lesson is sent to the background in the middle of an audio recording and then of a video
     * recording. Each time, stopping and pinning must end in a "Saving Failed" dialog, and
     * assertNotSame proves that the second dialog is a new one and not the audio one still
     * showing.
     */
    @Test
    public void recordingLeftForTheBackgroundIsReportedNotSavedWhenStoppedOnReturn() throws Exception {
        makeProject();
        ActivityController<Activity_Lesson_Practice> controller = openLessonController();
        Activity_Lesson_Practice lesson = controller.get();
        click(lesson.findViewById(R.id.audio_note_btn));
        View board = lesson.findViewById(R.id.audio_notes_temp_container);
        tap(board, 200, 300);
        idleFor(1000);
        // Pause followed by resume is like leaving the screen and coming back while the recorder
        // is still running.
        controller.pause().resume();
        click(lesson.findViewById(R.id.stop_audio_rec_btn));
        click(views(board, PinnedCuesScrollerContainer.class).get(0).findViewById(0));
        assertEquals("Saving Failed", latestDialogTitle());
        AlertDialog audioAlert = ShadowAlertDialog.getLatestAlertDialog();

        click(lesson.findViewById(R.id.video_note_btn));
        board = lesson.findViewById(R.id.video_notes_temp_container);
        tap(board, 200, 300);
        idleFor(1000);
        View screen = lesson.getWindow().getDecorView();
        // The video mode's record button is found by its background drawable, not by an id, and
        // the first match is clicked.
        click(drawn(screen, R.drawable.video_notes_btn_bkg).get(0));
        controller.pause().resume();
        click(drawn(screen, R.drawable.stop_video_rec_btn_bkg).get(0));
        click(views(board, PinnedCuesScrollerContainer.class).get(0).findViewById(0));
        assertNotSame(audioAlert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Saving Failed", latestDialogTitle());
    }

    /**
     * With the SilentRecorder shadow configured, both an audio note and a video note must end in
     * "Saving Failed", and no PageNotesMap is written for either one.
     */
    @Test
    @Config(shadows = AppTest.SilentRecorder.class)
    public void recordingStoppedBeforeAnySoundCameIsReportedNotSaved() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        recordAudioNote(lesson);
        assertEquals("Saving Failed", latestDialogTitle());
        AlertDialog audioAlert = ShadowAlertDialog.getLatestAlertDialog();
        recordVideoNote(lesson);
        assertNotSame(audioAlert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Saving Failed", latestDialogTitle());
        assertFalse(new File(pageFolder(), "PageNotesMap").exists());
    }

    /**
     * In both audio and video mode, a tap starts a note marker's flight and the mode's exit is
     * pressed at once. After the clock advances a second, the microphone must be free and no
     * dialog must have appeared.
     */
    @Test
    public void noteModeLeftWhileItsMarkerFliesInRecordsNothing() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        // Each row holds the mode's button, its board for the tap and its exit button, read in
        // turn as mode[0], mode[1] and mode[2].
        int[][] modes = {{R.id.audio_note_btn, R.id.audio_notes_temp_container, R.id.return_to_standby_btn},
                {R.id.video_note_btn, R.id.video_notes_temp_container, R.id.cancel_video_recording_btn}};
        for (int[] mode : modes) {
            click(lesson.findViewById(mode[0]));
            // A tap, and the mode's exit tapped before the marker's flight ends
            touch(lesson.findViewById(mode[1]), MotionEvent.ACTION_DOWN, 200, 300);
            touch(lesson.findViewById(mode[1]), MotionEvent.ACTION_UP, 200, 300);
            click(lesson.findViewById(mode[2]));
        }
        // Advancing the clock past the flight lets any work queued for its end run before the
        // microphone and dialog checks.
        idleFor(1000);
        assertFalse(HostMediaRecorder.micInUse());
        assertNull(latestDialogTitle());
    }

    /**
     * A long press puts the new marker in edit mode, and a tap far off on the page at 500, 700
     * leaves it without any drag. After that, the marker must still open the audio player.
     */
    @Test
    public void markerLeftInEditModeWithoutDragStillPlays() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        recordAudioNote(lesson);
        NotesPlaybackMarker marker = views(lesson.findViewById(R.id.page_contents), NotesPlaybackMarker.class).get(0);
        marker.performLongClick();
        tap(lesson.findViewById(R.id.page_contents), 500, 700);
        // A finger's tap, which reaches the marker's touch listener first.
        tap(marker, 10, 10);
        assertEquals(1, views(lesson.getWindow().getDecorView(), MLN_AudioPlayer.class).size());
    }

    /**
     * Two long presses, at y 100 and y 350, followed by a tap far away at 500, 700, must leave no
     * note_position_cue_ph drawable anywhere on the page.
     */
    @Test
    public void secondLongPressOnThePageLeavesNoCueBehind() throws Exception {
        makeProject();
        View page = openLesson().findViewById(R.id.page_contents);
        for (float y : new float[]{100, 350}) {
            touch(page, MotionEvent.ACTION_DOWN, 150, y);
            idleFor(1000); // held: a long press
            touch(page, MotionEvent.ACTION_UP, 150, y);
            idle();
        }
        tap(page, 500, 700);
        assertEquals(0, drawn(page, R.drawable.note_position_cue_ph).size());
    }

    /**
     * The qualifier gives a tablet-sized screen, where typeAndAccept finds an Accept button. After
     * a plain click on the text note, and again after dragging it, a long press on the remark
     * label and a tap on the page must leave no delete button.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void remarkLabelLeavesEditModeAfterATextNoteWasTappedOrDragged() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.remarks_note_btn));
        click(views(lesson.findViewById(R.id.remarks_panel_container), RemarkLabel.class).get(0));
        idleFor(500);
        click(lesson.findViewById(R.id.textnote_btn));
        typeAndAccept(lesson, "Slow");
        idleFor(1000);
        click(lesson.findViewById(R.id.save_text_remarks_btn));
        View page = lesson.findViewById(R.id.page_contents);
        // The first pass clicks the note and taps the page; the second drags the note 50 px each
        // way. The same label check follows each pass.
        for (boolean drag : new boolean[]{false, true}) {
            View textNote = views(page, TextNoteMarker.class).get(0);
            if (drag) {
                // performLongClick sends no DOWN event, so the drag is made only of MOVE events at
                // 10,10 and 60,60 and an UP at 60,60.
                textNote.performLongClick();
                touch(textNote, MotionEvent.ACTION_MOVE, 10, 10);
                touch(textNote, MotionEvent.ACTION_MOVE, 60, 60);
                touch(textNote, MotionEvent.ACTION_UP, 60, 60);
                idle();
            } else {
                click(textNote);
                tap(page, 700, 1100);
            }
            views(page, RemarkLabel.class).get(0).performLongClick();
            idleFor(500); // no double tap
            tap(page, 700, 1100);
            assertEquals(0, drawn(page, R.drawable.delete_btn_img).size());
        }
    }

    /**
     * Opens video mode, taps the note's place at 200, 300 and waits a second. It then starts and
     * stops recording with the buttons found by drawable, and pins the note with the first cue, in
     * the same way recordAudioNote does for audio.
     */
    static void recordVideoNote(Activity_Lesson_Practice lesson) {
        click(lesson.findViewById(R.id.video_note_btn));
        tap(lesson.findViewById(R.id.video_notes_temp_container), 200, 300);
        idleFor(1000);
        View screen = lesson.getWindow().getDecorView();
        click(drawn(screen, R.drawable.video_notes_btn_bkg).get(0));
        click(drawn(screen, R.drawable.stop_video_rec_btn_bkg).get(0));
        click(views(lesson.findViewById(R.id.video_notes_temp_container), PinnedCuesScrollerContainer.class).get(0).findViewById(0));
    }

    /**
     * Follows the audio test; playback is checked by video_view becoming visible rather than by
     * counting player views.
     */
    @Test
    public void videoNoteIsRecordedSavedAndPlaysOnThePage() throws Exception {
        makeProject();
        recordVideoNote(openLesson());

        assertTrue(new File(pageFolder(), "VideoNote_1.mp4").exists());
        assertEquals("VideoNote_1.mp4", savedNotes().get("RecordingNotes").get(0).getRecordingPath());

        Activity_Lesson_Practice lesson = openLesson();
        List<NotesPlaybackMarker> markers = views(lesson.findViewById(R.id.page_contents), NotesPlaybackMarker.class);
        assertEquals(1, markers.size());
        tap(markers.get(0), 10, 10);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.video_view).getVisibility());
    }

    /**
     * With CAMERA and RECORD_AUDIO both denied, the video button must show no toast and request
     * both permissions in a single call, in that order. Granting them and delivering the result
     * must then leave the fragment tagged video_note with its view created.
     */
    @Test
    public void videoNoteWithNeitherPermissionAsksForBothAtOnceAndOpens() throws Exception {
        makeProject();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.video_note_btn));
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(lesson).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // The user allows both in the system's dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric records the request but does not answer it, so the test delivers both grants
        // to onRequestPermissionsResult with the request's own code.
        lesson.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(lesson.getFragmentManager().findFragmentByTag("video_note").getView());
    }

    /**
     * Eleven video notes in a row must leave VideoNote_1 through VideoNote_11 on disk, so
     * numbering past ten must not replace any earlier file.
     */
    @Test
    public void eleventhVideoNoteKeepsTheEarlierOnes() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        for (int n = 1; n <= 11; n++) {
            recordVideoNote(lesson);
        }
        for (int n = 1; n <= 11; n++) {
            // The assertion message carries the note's name, so a failure says which number is
            // missing.
            assertTrue("VideoNote_" + n, new File(pageFolder(), "VideoNote_" + n + ".mp4").exists());
        }
    }

    /** Types into the input the note mode shows and accepts it (a tablet's Accept button). */
    static void typeAndAccept(Activity_Lesson_Practice lesson, String text) {
        // Only the first EditText in the window is filled. Every button whose text is exactly
        // "Accept" is clicked, and nothing is clicked if none is shown.
        views(lesson.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        for (Button button : views(lesson.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals("Accept")) {
                click(button);
            }
        }
    }

    /**
     * The label taken from the panel reads "Slow down" and the typed text is "Slow". Both belong
     * to one session saved with save_text_remarks_btn, and each must be stored under its own key
     * and shown on the reopened page.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void textNoteAndRemarkLabelOfOneSessionAreBothSavedAndShown() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.remarks_note_btn));
        click(views(lesson.findViewById(R.id.remarks_panel_container), RemarkLabel.class).get(0));
        idleFor(500);
        click(lesson.findViewById(R.id.textnote_btn));
        typeAndAccept(lesson, "Slow");
        idleFor(1000);
        click(lesson.findViewById(R.id.save_text_remarks_btn));

        HashMap<String, ArrayList<InlineNoteData>> notes = savedNotes();
        assertEquals("Slow", notes.get("TextNotes").get(0).getTextStr());
        assertEquals("Slow down", notes.get("RemarkLabels").get(0).getTextStr());

        View page = openLesson().findViewById(R.id.page_contents);
        assertEquals("Slow down", views(page, RemarkLabel.class).get(0).getText().toString());
        assertEquals("Slow", views(views(page, TextNoteMarker.class).get(0), TextView.class).get(0).getText().toString());
    }

    /**
     * After a label and a text note are placed, the text note is dragged 50 px each way. The
     * positions saved for both must match, within 0.01, where their views stood just before
     * saving.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void textNoteMovedAfterARemarkLabelKeepsEachNotesPlace() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.remarks_note_btn));
        click(views(lesson.findViewById(R.id.remarks_panel_container), RemarkLabel.class).get(0));
        idleFor(500);
        click(lesson.findViewById(R.id.textnote_btn));
        typeAndAccept(lesson, "Slow");
        idleFor(1000);
        // The table opened and cancelled leaves the text note as the one a tap moves.
        click(lesson.findViewById(R.id.remarks_table_btn));
        click(lesson.findViewById(R.id.dim_filter));
        View board = lesson.findViewById(R.id.text_remarks_temp_container);
        tap(board, 300, 400);
        View textNote = views(board, TextNoteMarker.class).get(0);
        touch(textNote, MotionEvent.ACTION_DOWN, 10, 10);
        touch(textNote, MotionEvent.ACTION_MOVE, 60, 60);
        touch(textNote, MotionEvent.ACTION_UP, 60, 60);
        idleFor(1000);
        View label = views(board, RemarkLabel.class).get(0);
        // Positions are captured before save is clicked, so that the saved values are compared
        // with what the board showed.
        float[] shown = {textNote.getX(), textNote.getY(), label.getX(), label.getY()};
        click(lesson.findViewById(R.id.save_text_remarks_btn));
        InlineNoteData text = savedNotes().get("TextNotes").get(0), remark = savedNotes().get("RemarkLabels").get(0);
        assertEquals(shown[0], text.getMrkPosX(), 0.01);
        assertEquals(shown[1], text.getMrkPosY(), 0.01);
        assertEquals(shown[2], remark.getMrkPosX(), 0.01);
        assertEquals(shown[3], remark.getMrkPosY(), 0.01);
    }

    /**
     * The table is closed by undo before any label is taken. Then a text note and a label are
     * added, and two undos take back both, so saving writes no PageNotesMap.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void textNoteAndRemarkLabelBothUndoneAreNotSaved() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.remarks_note_btn));
        click(lesson.findViewById(R.id.undo_text_remarks_btn)); // it closes the table
        click(lesson.findViewById(R.id.textnote_btn));
        typeAndAccept(lesson, "Slow");
        idleFor(1000);
        click(lesson.findViewById(R.id.remarks_table_btn));
        click(views(lesson.findViewById(R.id.remarks_panel_container), RemarkLabel.class).get(0));
        idleFor(500);
        click(lesson.findViewById(R.id.undo_text_remarks_btn));
        click(lesson.findViewById(R.id.undo_text_remarks_btn));
        click(lesson.findViewById(R.id.save_text_remarks_btn));
        assertFalse(new File(pageFolder(), "PageNotesMap").exists());
    }

    /**
     * Two labels are taken from the table and placed by taps at y 100 and then y 300. The second
     * saved label's y must be 300 - 15 = 285.
     */
    @Test
    public void secondRemarkLabelFromTheTableMovesToATap() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.remarks_note_btn));
        View board = lesson.findViewById(R.id.text_remarks_temp_container);
        // Each pass reopens the table after placing its label, which is why the table has to be
        // closed once more before saving.
        for (int y = 100; y <= 300; y += 200) {
            click(views(lesson.findViewById(R.id.remarks_panel_container), RemarkLabel.class).get(0));
            idleFor(500);
            tap(board, 100, y);
            idleFor(1000);
            click(lesson.findViewById(R.id.remarks_table_btn));
        }
        click(lesson.findViewById(R.id.undo_text_remarks_btn)); // it closes the table opened last
        click(lesson.findViewById(R.id.save_text_remarks_btn));
        // A remark label lands 15 dp above the tap.
        assertEquals(285, savedNotes().get("RemarkLabels").get(1).getMrkPosY(), 0.01);
    }

    /**
     * On a tablet, a long press on the remarks button goes straight to text input. The typed
     * "Legato" must be saved as a remark label, not as a text note.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void quickTextStartOnATabletLeadsToANote() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        lesson.findViewById(R.id.remarks_note_btn).performLongClick();
        idle();
        typeAndAccept(lesson, "Legato");
        idleFor(1000);
        click(lesson.findViewById(R.id.save_text_remarks_btn));
        assertEquals("Legato", savedNotes().get("RemarkLabels").get(0).getTextStr());
    }

    /** The drawings and symbols shown on the page: its plain image views other than the page itself. */
    static List<View> pictures(Activity_Lesson_Practice lesson) {
        // Only direct children of page_contents whose class is exactly ImageView are counted, so
        // subclasses and views nested deeper are left out. The page image itself is excluded by
        // its id, current_page_img.
        ViewGroup page = lesson.findViewById(R.id.page_contents);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child.getClass() == ImageView.class && child.getId() != R.id.current_page_img) {
                found.add(child);
            }
        }
        return found;
    }

    /**
     * The cue panels are closed through their close images, and the container is checked to be
     * gone. Then a cue from the last panel is pinned at 150, 200 and symbol 3 at 150, 300. After
     * saving, the test checks the stored label "Pitch", the symbol index, and what a reopened
     * lesson shows.
     */
    @Test
    public void cueAndSymbolArePinnedSavedAndShown() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.symbols_note_btn));
        View cuesPanels = lesson.findViewById(R.id.cues_panel_container);
        for (ImageView image : views(cuesPanels, ImageView.class)) {
            // Images with no drawable are skipped before the shadow is asked which resource the
            // drawable came from.
            if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.panel_close_btn_img) {
                click(image);
            }
        }
        assertEquals(View.GONE, cuesPanels.getVisibility());

        click(lesson.findViewById(R.id.cues_panel_btn));
        List<PinCuesPanel> panels = views(cuesPanels, PinCuesPanel.class);
        // The last panel in the list is used, and its child with id 0 is the cue the test expects
        // to be saved with the label "Pitch".
        click(panels.get(panels.size() - 1).findViewById(0));
        View board = lesson.findViewById(R.id.cues_symbols_temp_container);
        tap(board, 150, 200);
        click(lesson.findViewById(R.id.symbols_panel_btn));
        // The symbols panel's child with id 3 is the one the test expects saved with symbol index
        // 3.
        click(lesson.findViewById(R.id.symbols_panel_container).findViewById(3));
        tap(board, 150, 300);
        click(lesson.findViewById(R.id.save_cues_symbols_btn));

        HashMap<String, ArrayList<InlineNoteData>> notes = savedNotes();
        assertEquals("Pitch", notes.get("CueNotes").get(0).getMarkerLbl());
        assertEquals(3, notes.get("GraphicSymbols").get(0).getSymbolIndex());

        lesson = openLesson();
        View marker = views(lesson.findViewById(R.id.page_contents), PinCueMarker.class).get(0);
        assertEquals("Pitch", views(marker, TextView.class).get(0).getText().toString());
        assertEquals(1, pictures(lesson).size());
    }

    /**
     * A symbol is placed and then a cue. An undo pressed from the symbols panel must remove the
     * symbol even though the cue came later, leaving the PinCueMarker as the board's only child.
     */
    @Test
    public void undoInTheSymbolsPanelTakesBackTheSymbolAndLeavesTheLaterCue() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.symbols_note_btn));
        ViewGroup board = lesson.findViewById(R.id.cues_symbols_temp_container);
        click(lesson.findViewById(R.id.symbols_panel_btn));
        click(lesson.findViewById(R.id.symbols_panel_container).findViewById(3));
        tap(board, 150, 300);
        click(lesson.findViewById(R.id.cues_panel_btn));
        List<PinCuesPanel> panels = views(lesson.findViewById(R.id.cues_panel_container), PinCuesPanel.class);
        click(panels.get(panels.size() - 1).findViewById(0));
        tap(board, 150, 200);
        click(lesson.findViewById(R.id.symbols_panel_btn));
        click(lesson.findViewById(R.id.undo_cues_symbols_btn));
        assertEquals(1, board.getChildCount());
        assertTrue(board.getChildAt(0) instanceof PinCueMarker);
    }

    /** Draws a free-hand line across the page in the drawing mode and saves it. */
    static void drawLine(Activity_Lesson_Practice lesson, float y) {
        click(lesson.findViewById(R.id.graphics_note_btn));
        stroke(lesson, y);
        click(lesson.findViewById(R.id.save_graphic_note_btn));
    }

    static void stroke(Activity_Lesson_Practice lesson, float y) {
        // The first DrawingView on the drawings board is the canvas that receives the stroke.
        View canvas = views(lesson.findViewById(R.id.drawings_temp_container), Fragment_GraphicsNotes.DrawingView.class).get(0);
        // A horizontal stroke at height y: one DOWN at x 100, then MOVE events every 20 px from
        // 120 to 300 (ten moves), then an UP at 300.
        touch(canvas, MotionEvent.ACTION_DOWN, 100, y);
        for (float x = 120; x <= 300; x += 20) {
            touch(canvas, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(canvas, MotionEvent.ACTION_UP, 300, y);
    }

    /**
     * One saved drawing must give GraphicNote_1.png beside the notes map, and exactly one picture
     * on the reopened page.
     */
    @Test
    public void drawingIsSavedAndShown() throws Exception {
        makeProject();
        drawLine(openLesson(), 200);

        assertEquals("GraphicNote_1.png", savedNotes().get("GraphicNotes").get(0).getGraphicsPath());
        assertTrue(new File(pageFolder(), "GraphicNote_1.png").exists());
        assertEquals(1, pictures(openLesson()).size());
    }

    /**
     * Saving with nothing drawn must write no file. After a stroke, Save must still accept a real
     * tap and write GraphicNote_1.png, so the empty attempt used up no number.
     */
    @Test
    public void emptyDrawingIsRefusedAndSaveStaysUsable() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.graphics_note_btn));
        View save = lesson.findViewById(R.id.save_graphic_note_btn);
        click(save);
        assertFalse(new File(pageFolder(), "GraphicNote_1.png").exists());
        stroke(lesson, 200);
        tap(save, 10, 10); // a finger's tap, which an unclickable Save would not take
        assertEquals("GraphicNote_1.png", savedNotes().get("GraphicNotes").get(0).getGraphicsPath());
    }

    /**
     * Drawings 1 and 2 are saved, the first picture on the page is deleted through the delete
     * button its long press shows, and drawing 3 is saved. The list must hold 2 and then 3, so the
     * new drawing does not take the deleted one's place or name.
     */
    @Test
    public void drawingAfterADeletionKeepsTheListedOnes() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        drawLine(lesson, 200);
        drawLine(lesson, 300);
        pictures(lesson).get(0).performLongClick();
        click(drawn(lesson.findViewById(R.id.page_contents), R.drawable.delete_btn_img).get(0));
        drawLine(lesson, 400);

        ArrayList<InlineNoteData> listed = savedNotes().get("GraphicNotes");
        assertEquals("GraphicNote_2.png", listed.get(0).getGraphicsPath());
        assertEquals("GraphicNote_3.png", listed.get(1).getGraphicsPath());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void defaultStrokeIsTwoDpWide() throws Exception {
        makeProject();
        // The line runs from x 100 to x 300 at y 200. At xhdpi the density is 2, so a 2 dp stroke
        // is 4 px, and the expected left edge is 100 - 4 - 4 = 92.
        drawLine(openLesson(), 200);
        // A drawing's bounds reach 4 px and one stroke width past its line, which starts at x 100.
        assertEquals(100 - 4 - 2 * 2, savedNotes().get("GraphicNotes").get(0).getGraphLeftEdge(), 0.01);
    }

    /**
     * The drawing mode goes through a full pause, stop, restart, start and resume cycle. A width
     * chosen on its settings slider after that must still be applied to the stroke that is then
     * saved.
     */
    @Test
    public void widthSetAfterTheScreenTurnsOffAndOnReachesTheCanvas() throws Exception {
        makeProject();
        ActivityController<Activity_Lesson_Practice> screen = openLessonController();
        Activity_Lesson_Practice lesson = screen.get();
        click(lesson.findViewById(R.id.graphics_note_btn));
        screen.pause().stop().restart().start().resume();
        View settings = lesson.findViewById(R.id.drawing_settings_cues_panel);
        click(settings);
        SeekBar width = views(lesson.findViewById(R.id.settings_panel_container), SeekBar.class).get(0);
        // A tap on the slider's last pixel at mid-height moves it to its far end. The exact value
        // is read back through getProgress rather than assumed.
        tap(width, width.getWidth() - 1, width.getHeight() / 2f);
        click(settings);
        stroke(lesson, 200);
        click(lesson.findViewById(R.id.save_graphic_note_btn));
        // The pencil's width is a tenth of the slider's progress.
        assertEquals(100 - 4 - width.getProgress() / 10f, savedNotes().get("GraphicNotes").get(0).getGraphLeftEdge(), 0.01);
    }

    /**
     * Opening the drawing mode and cancelling it, then opening it again and clicking the settings
     * panel, must leave DrawingSettingsHintLbl false in the application_toggle_options
     * preferences.
     */
    @Test
    public void drawingSettingsHintComesInALaterDrawingSession() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.graphics_note_btn));
        click(lesson.findViewById(R.id.cancel_graphic_note_btn));
        click(lesson.findViewById(R.id.graphics_note_btn));
        // getBoolean is given true as its default, so the check fails if the flag was never
        // written.
        click(lesson.findViewById(R.id.drawing_settings_cues_panel));
        // The hint is given once: its flag is cleared when it is shown.
        assertFalse(lesson.getSharedPreferences(lesson.getString(R.string.application_toggle_options), 0)
                .getBoolean("DrawingSettingsHintLbl", true));
    }

    /**
     * General notes need no tap and no cue: audio starts with gen_anote_start_btn and video with
     * gen_vnote_option_btn, and the typed label names the file. In the reopened lesson, the notes
     * list must play "Scales.m4a" in one MLN_AudioPlayer.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void generalAudioAndVideoNotesAreSavedAndPlayFromTheNotesList() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        click(lesson.findViewById(R.id.audio_note_btn));
        click(lesson.findViewById(R.id.gen_anote_start_btn));
        click(lesson.findViewById(R.id.stop_audio_rec_btn));
        typeAndAccept(lesson, "Scales");
        click(lesson.findViewById(R.id.video_note_btn));
        click(lesson.findViewById(R.id.gen_vnote_option_btn));
        idleFor(1000);
        View screen = lesson.getWindow().getDecorView();
        click(drawn(screen, R.drawable.video_notes_btn_bkg).get(0));
        click(drawn(screen, R.drawable.stop_video_rec_btn_bkg).get(0));
        typeAndAccept(lesson, "Bowing");

        // The "General Notes" folder sits beside "Page 1" in the lesson folder, not inside the
        // page folder.
        File general = new File(pageFolder().getParentFile(), "General Notes");
        assertTrue(new File(general, "Scales.m4a").exists());
        assertTrue(new File(general, "Bowing.mp4").exists());

        lesson = openLesson();
        click(lesson.findViewById(R.id.all_notes_lookup_btn));
        ListView notes = lesson.findViewById(R.id.all_notes_listview);
        // Only the row whose item equals "Scales.m4a" is clicked; performItemClick is given a null
        // view, and i as both position and id.
        for (int i = 0; i < notes.getCount(); i++) {
            if (notes.getItemAtPosition(i).equals("Scales.m4a")) {
                notes.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals(1, views(lesson.getWindow().getDecorView(), MLN_AudioPlayer.class).size());
    }

    /**
     * A second general audio note with the label "Scales" must raise a "Label Taken" dialog and
     * leave exactly one input open for another label. After audio mode is left, the same holds for
     * a second video note labelled "Bowing".
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void generalNoteGivenATakenLabelKeepsTheEarlierOneAndAsksForAnother() throws Exception {
        makeProject();
        Activity_Lesson_Practice lesson = openLesson();
        View screen = lesson.getWindow().getDecorView();
        for (int n = 0; n < 2; n++) {
            click(lesson.findViewById(R.id.audio_note_btn));
            click(lesson.findViewById(R.id.gen_anote_start_btn));
            click(lesson.findViewById(R.id.stop_audio_rec_btn));
            typeAndAccept(lesson, "Scales");
        }
        assertEquals("Label Taken", latestDialogTitle());
        assertEquals(1, views(screen, EditText.class).size());
        click(lesson.findViewById(R.id.return_to_standby_btn));
        for (int n = 0; n < 2; n++) {
            click(lesson.findViewById(R.id.video_note_btn));
            click(lesson.findViewById(R.id.gen_vnote_option_btn));
            idleFor(1000);
            click(drawn(screen, R.drawable.video_notes_btn_bkg).get(0));
            click(drawn(screen, R.drawable.stop_video_rec_btn_bkg).get(0));
            typeAndAccept(lesson, "Bowing");
        }
        assertEquals(1, views(screen, EditText.class).size());
    }

    /**
     * Each of the five modes is entered and left at once, before its hint appears. The list
     * threadFaults returns for this block must be empty.
     */
    @Test
    public void lessonScreensLeftBeforeTheirHintsShowEndTheirTimersQuietly() throws Exception {
        makeProject();
        assertEquals(Collections.emptyList(), threadFaults(() -> {
            Activity_Lesson_Practice lesson = openLesson();
            // Each row pairs a mode's button with its cancel or return button, clicked in that
            // order.
            int[][] modes = {{R.id.symbols_note_btn, R.id.cancel_cues_symbols_btn}, {R.id.video_note_btn, R.id.cancel_video_recording_btn},
                    {R.id.audio_note_btn, R.id.return_to_standby_btn}, {R.id.graphics_note_btn, R.id.cancel_graphic_note_btn},
                    {R.id.remarks_note_btn, R.id.cancel_text_remarks_btn}};
            for (int[] mode : modes) {
                click(lesson.findViewById(mode[0]));
                click(lesson.findViewById(mode[1]));
            }
        }));
    }
}
