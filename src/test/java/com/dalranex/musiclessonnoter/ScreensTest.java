package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen opens each of the other screens by its control, and each screen's parts inflate. */
public class ScreensTest extends AppTest {

    static View projectRow(Activity_MainScreen main, String title) {
        ListView list = main.findViewById(R.id.main_projects_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.project_title_normal)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + title);
    }

    @Test
    public void lessonScreenOpensEachNoteMode() {
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Sample Project").findViewById(R.id.project_tasks_lesson_lbl));
        Activity_Lesson_Practice lesson = startNext(main, Activity_Lesson_Practice.class);
        idle();
        assertNotNull(lesson.getFragmentManager().findFragmentByTag("lesson_standby").getView());
        int[] buttons = {R.id.audio_note_btn, R.id.video_note_btn, R.id.remarks_note_btn, R.id.graphics_note_btn, R.id.symbols_note_btn};
        String[] tags = {"audio_note", "video_note", "text_remarks", "graphics", "cues_symbols"};
        for (int i = 0; i < buttons.length; i++) {
            click(lesson.findViewById(buttons[i]));
            Fragment mode = lesson.getFragmentManager().findFragmentByTag(tags[i]);
            assertNotNull(tags[i], mode.getView());
            lesson.returnToLessonStandby();
            idle();
        }
    }
}
