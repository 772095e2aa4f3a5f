package com.dalranex.musiclessonnoter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test, as a phone gives it: storage mounted, media that plays, the
 * permissions granted, two cameras whose pictures are real JPEGs, camcorder profiles, and a
 * recorder that writes its file. Helpers start the app's screens the way the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.HostCamera.class, AppTest.HostMediaRecorder.class})
public abstract class AppTest {

    /** The picture the camera hands over next. */
    static Bitmap cameraPicture;

    @Before
    public void setUpHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The back camera has the camcorder profiles a phone has.
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(30, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                    MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
        cameraPicture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        cameraPicture.eraseColor(Color.GRAY);
        HostMediaRecorder.started.clear();
    }

    static File appFolder() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity_MainScreen startMainScreen() {
        return Robolectric.buildActivity(Activity_MainScreen.class).setup().get();
    }

    /** Starts the activity that the given one asked for, with its intent, and checks its class. */
    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        return startNextController(from, expected).get();
    }

    /** Starts the activity that the screen asked for, keeping its controller to pause or recreate it. */
    static <T extends Activity> ActivityController<T> startNextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row of the main screen's project list that shows the title. */
    static View projectRow(Activity_MainScreen main, String title) {
        ListView list = main.findViewById(R.id.main_projects_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.project_title_normal)).getText().toString().equals(title)) {
                return row;
            }
        }
        return null;
    }

    /** Starts a lesson on the project through its row's Lesson label. */
    static Activity_Lesson_Practice startLesson(Activity_MainScreen main, String project) {
        click(projectRow(main, project).findViewById(R.id.project_tasks_lesson_lbl));
        Activity_Lesson_Practice lesson = startNext(main, Activity_Lesson_Practice.class);
        idle();
        return lesson;
    }

    /** The views of the given class under root, in drawing order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The views under root whose image or background was made from the given drawable. */
    static List<View> drawn(View root, int drawable) {
        List<View> found = new ArrayList<>();
        for (View view : views(root, View.class)) {
            if ((view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable)
                    || (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable)) {
                found.add(view);
            }
        }
        return found;
    }

    /** The first view under root (itself included) showing the text, as a user finds a control. */
    static TextView withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    /** A finger's tap at the middle of the view, dispatched to the window as the screen does it. */
    static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
    }

    /** Runs the steps, then waits out the 1.5 s hint timers of the screens they opened; returns what other threads threw. */
    static List<Throwable> threadFaults(Runnable steps) throws InterruptedException {
        List<Throwable> faults = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, fault) -> faults.add(fault));
        try {
            steps.run();
            Thread.sleep(2000);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return faults;
    }

    /** The camera hands over a real JPEG of cameraPicture, as a device's camera does. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            cameraPicture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }

    /** The recorder leaves a file at its output path when it stops, as a device's recorder does. */
    @Implements(MediaRecorder.class)
    public static class HostMediaRecorder extends ShadowMediaRecorder {
        /** The recorders started in the test, to tell whether one still holds the microphone. */
        static final List<ShadowMediaRecorder> started = new ArrayList<>();

        static boolean micInUse() {
            return started.stream().anyMatch(recorder -> recorder.getState() == STATE_RECORDING);
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            started.add(this);
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A recorder stopped before any sound came: it leaves an empty file and stop throws, as a device's recorder does. */
    @Implements(MediaRecorder.class)
    public static class SilentRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            throw new RuntimeException("stop failed.");
        }
    }
}
