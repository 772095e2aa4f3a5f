/*
 * Drives the new-project flow from the main screen through the title screen to the import screen.
 * Pages come from a shadowed camera or from picture files written under external storage, and the
 * tests check the saved page files' sizes after crop handles are dragged. The helpers are used in
 * a fixed order: newProject or newProjectShown opens the import screen, shoot and pick open the
 * camera or file fragment if it isn't showing and feed it a picture, handle and drag move a crop
 * handle, and page, size and pagerPictureSizes read the result back from disk or from the lesson
 * pager. Other tests cover handing the camera between screens, storage going away, the page limit,
 * the drawer's delete and add-pages jobs, and where views sit on phone and tablet screens. The
 * HostActivity shadow applies to every test in the class.
 */
package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Importing pages: a new project's pages from the camera and from picked files, each cropped as its
 * own handles say, the lesson's pager in page order, the INTRO page limit, and the drawer's jobs.
 */
@Config(shadows = ImportTest.HostActivity.class)
public class ImportTest extends AppTest {

    /** Navigating up brings the parent screen and ends this one, as a device does. */
    @Implements(Activity.class)
    public static class HostActivity extends ShadowActivity {
        /**
         * The activity this shadow stands for, injected by Robolectric.
         */
        @RealObject Activity activity;

        /**
         * Starts the parent from the up intent and finishes this activity; returning true reports
         * that the navigation happened.
         */
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            activity.startActivity(upIntent);
            activity.finish();
            return true;
        }
    }

    /**
     * Side indexes in the order handle() expects; it offsets by 2 × side among the last children.
     */
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    /** The main screen's New Project button, a title typed in and accepted: the import screen. */
    static Activity_ImportMusicPages newProject(String title) {
        // The controller is dropped; newProjectShown is for tests that must pause, stop or destroy
        // the screen.
        return newProjectShown(title).get();
    }

    /** As newProject, with the controller that drives the import screen's life. */
    static ActivityController<Activity_ImportMusicPages> newProjectShown(String title) {
        Activity_MainScreen main = startMainScreen();
        // The first child of main_controls is taken as the New Project button.
        click(((ViewGroup) main.findViewById(R.id.main_controls)).getChildAt(0));
        Activity_NewProject newProject = startNext(main, Activity_NewProject.class);
        ((EditText) newProject.findViewById(R.id.proj_title_input)).setText(title);
        click(newProject.findViewById(R.id.project_title_accept_btn));
        // Once the title is accepted, the next started activity must be the import screen, which
        // is returned with its controller.
        return startNextController(newProject, Activity_ImportMusicPages.class);
    }

    /** Opens the camera if it is not open, and takes a picture that is 544 wide and the given height upright. */
    static ViewGroup shoot(Activity_ImportMusicPages importScreen, int height) {
        // The camera is opened only on the first shot; later shots reuse the fragment already
        // showing, so the returned view stays the same across a run of shots.
        if (importScreen.getFragmentManager().findFragmentByTag("camera_fragment") == null) {
            click(importScreen.findViewById(R.id.import_camera_btn));
        }
        ViewGroup camera = (ViewGroup) importScreen.getFragmentManager().findFragmentByTag("camera_fragment").getView();
        // The picture lies on its side: its width is the requested height and its height is 544.
        // So shoot(screen, 724) gives a 724 x 544 bitmap, which the tests expect saved as a 544 x
        // 724 page. It is set before the click that takes the picture.
        cameraPicture = Bitmap.createBitmap(height, 544, Bitmap.Config.ARGB_8888);
        click(camera.findViewById(R.id.take_picture_btn));
        return camera;
    }

    /** Writes a picture, 544 x 540, where the file picker looks. */
    static void putPicture(String name) throws IOException {
        // Every file is the same size, so file pages differ only by crop; 544 matches the camera
        // pictures' upright width.
        Bitmap picture = Bitmap.createBitmap(544, 540, Bitmap.Config.ARGB_8888);
        // A name may hold a folder, as in "x.jpg/page.PNG"; that folder must already exist or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static ViewGroup pick(Activity_ImportMusicPages importScreen, String name) {
        // Reuses the files fragment if it is showing; otherwise it is opened first.
        Fragment collections = importScreen.getFragmentManager().findFragmentByTag("collections_fragment");
        if (collections == null) {
            click(importScreen.findViewById(R.id.import_collections_btn));
            collections = importScreen.getFragmentManager().findFragmentByTag("collections_fragment");
        }
        ListView files = collections.getView().findViewById(R.id.directories_files_lookup);
        // Items are cast to File and matched by bare name; the first match is clicked, whether it
        // is a folder or a file, and clicking a folder is how a test opens it.
        for (int i = 0; i < files.getCount(); i++) {
            if (((File) files.getItemAtPosition(i)).getName().equals(name)) {
                files.performItemClick(null, i, i);
                // Runs the click's queued work, so the picture or the folder listing is shown
                // before the caller drags or picks again.
                idle();
                return (ViewGroup) collections.getView();
            }
        }
        // A name that is not in the list shown now fails the test.
        throw new AssertionError("no file " + name);
    }

    /** The crop handle of a side: the fragments add a shade and a handle per side, last of all. */
    static View handle(ViewGroup fragmentView, int side) {
        // The last eight children alternate shade and handle, side by side in LEFT, TOP, RIGHT,
        // BOTTOM order, so the handle of side s is child count − 7 + 2s. Example: with 20
        // children, LEFT is child 13, TOP 15, RIGHT 17 and BOTTOM 19.
        return fragmentView.getChildAt(fragmentView.getChildCount() - 7 + 2 * side);
    }

    /** Drags a crop handle from its centre, by dx, dy, and lets it go. */
    static void drag(View handle, float dx, float dy) {
        // 24 dp in pixels, taken as half the handle's side, so the down event lands on the
        // handle's centre in its parent's coordinates.
        float half = 24 * handle.getResources().getDisplayMetrics().density;
        float x = handle.getX() + half, y = handle.getY() + half;
        // Down, one move and up come at 0, 10 and 20 ms. The move and the up both sit at the end
        // point, so the whole dx, dy is applied in one step.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Example: page("Etude", 1) is the app folder's Etude/Music Pages/Etude page_1.jpg.
     */
    static File page(String title, int n) {
        return new File(appFolder(), title + "/Music Pages/" + title + " page_" + n + ".jpg");
    }

    static String size(File picture) {
        // inJustDecodeBounds reads only the header; a missing or undecodable file leaves both
        // sizes at -1, which gives "-1x-1".
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** The sizes of the pictures on the lesson pager's pages, in pager order. */
    static List<String> pagerPictureSizes(Activity_MainScreen main, String title) {
        // Opens the project's lesson screen from its row on the given main screen.
        click(projectRow(main, title).findViewById(R.id.project_tasks_lesson_lbl));
        Activity_Lesson_Practice lesson = startNext(main, Activity_Lesson_Practice.class);
        idle();
        MLN_ViewPager pager = lesson.findViewById(R.id.view_pager);
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is made current, and queued work is run, before its fragment is read, so
            // its view and picture exist.
            pager.setCurrentItem(i, false);
            idle();
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            ImageView image = page.getView().findViewById(R.id.current_page_img);
            // The size of the bitmap in the ImageView, not of the file, so this reads what the
            // pager shows.
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        return sizes;
    }

    @Test
    public void newProjectGetsTwoCameraPagesAndOneFilePageEachCroppedByItsOwnHandles() throws IOException {
        // Two pictures, so a crop set on the first can be checked not to reach the second.
        putPicture("other.png");
        putPicture("page.png");
        Activity_ImportMusicPages importScreen = newProject("Etude");

        // The preview shows the picture at half size: a drag of 30 crops 60 pixels.
        ViewGroup camera = shoot(importScreen, 724);
        drag(handle(camera, LEFT), 30, 0);
        click(camera.findViewById(R.id.save_next_btn));
        // The second shot is left uncropped, so page 2 stays 544 x 724 and the first page's crop
        // must not carry over. The camera view from the first shot is still the one clicked.
        shoot(importScreen, 724);
        click(camera.findViewById(R.id.save_done_btn));

        // A picked file shown and left with keep looking gives its crop to no other file.
        ViewGroup collections = pick(importScreen, "other.png");
        // A crop on other.png, left unsaved with keep looking.
        drag(handle(collections, RIGHT), -40, 0);
        click(collections.findViewById(R.id.keep_looking_btn));
        pick(importScreen, "page.png");
        // Half-size preview, as for the camera: 27 up takes 54 rows, and 540 − 54 = 486. Fitting
        // 544 to 320 wide gives 486 × 320 / 544 ≈ 285.9, saved as 285.
        drag(handle(collections, BOTTOM), 0, -27);
        click(collections.findViewById(R.id.save_done_btn));

        assertEquals("484x724", size(page("Etude", 1)));
        assertEquals("544x724", size(page("Etude", 2)));
        // 544 x 486 once cropped, then fitted into the screen's width.
        assertEquals("320x285", size(page("Etude", 3)));
        // In INTRO the third page ends the import.
        Activity_MainScreen main = startNext(importScreen, Activity_MainScreen.class);
        // The lesson pager must show the same three sizes in page order.
        assertEquals(Arrays.asList("484x724", "544x724", "320x285"), pagerPictureSizes(main, "Etude"));
    }

    @Test
    public void handlesDraggedPastTheirEdgesLeaveThePageUncropped() throws IOException {
        putPicture("page.png");
        Activity_ImportMusicPages importScreen = newProject("Etude");
        ViewGroup camera = shoot(importScreen, 724);
        dragAllOutwards(camera);
        click(camera.findViewById(R.id.save_done_btn));
        ViewGroup collections = pick(importScreen, "page.png");
        dragAllOutwards(collections);
        click(collections.findViewById(R.id.save_done_btn));

        // Outward drags can't grow the crop past the picture. The camera page stays 544 x 724, and
        // the file's 544 x 540 fitted to 320 wide gives 540 × 320 / 544 ≈ 317.6, saved as 317.
        assertEquals("544x724", size(page("Etude", 1)));
        assertEquals("320x317", size(page("Etude", 2)));
    }

    /**
     * Moves each handle 20 away from the picture's middle: left and up by −20, right and down by
     * +20.
     */
    static void dragAllOutwards(ViewGroup fragmentView) {
        drag(handle(fragmentView, LEFT), -20, 0);
        drag(handle(fragmentView, TOP), 0, -20);
        drag(handle(fragmentView, RIGHT), 20, 0);
        drag(handle(fragmentView, BOTTOM), 0, 20);
    }

    /** A device's camera: it opens only after whoever held it has released it. */
    @Implements(Camera.class)
    public static class HeldCamera extends HostCamera {
        /**
         * Static, so it outlives a single test; the test that uses this shadow clears it first.
         */
        static boolean held;

        @Implementation
        protected static Camera open(int id) {
            // A second open without a release in between throws, so a screen that never released
            // the camera stops every later screen from opening it.
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            held = true;
            return ShadowCamera.open(id);
        }

        @Implementation
        @Override
        protected void release() {
            held = false;
            super.release();
        }
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void cameraLeftWithBackTakesThePagesOfTheNextProject() {
        // Resets the static flag, which a previous test may have left set.
        HeldCamera.held = false;
        ActivityController<Activity_ImportMusicPages> left = newProjectShown("Etude");
        click(left.get().findViewById(R.id.import_camera_btn));
        // Back is pressed with the camera open, then the screen goes through pause, stop and
        // destroy. The next project's camera can only open, and its page only be saved, if that
        // sequence released the camera.
        left.get().onBackPressed();
        left.pause().stop().destroy();

        click(shoot(newProject("Scales"), 724).findViewById(R.id.save_done_btn));
        assertEquals("544x724", size(page("Scales", 1)));
    }

    @Test
    public void cameraWhosePreviewsHaveNotThePicturesShapeStillTakesAPage() {
        // Opens and releases a camera only to reach its Parameters, whose shadow holds the
        // supported preview sizes.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        // Clears the preview sizes and offers only 1280 x 720, a 16:9 shape, unlike the 4:3 shape
        // of the 724 x 544 picture.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        try {
            click(shoot(newProject("Etude"), 724).findViewById(R.id.save_done_btn));
            assertEquals("544x724", size(page("Etude", 1)));
        } finally { // the parameters outlive the test
            // Puts back the two sizes 320 x 240 and 640 x 480 for the tests that follow.
            shadowOf(parameters).initSupportedPreviewSizes();
            shadowOf(parameters).addSupportedPreviewSize(320, 240);
            shadowOf(parameters).addSupportedPreviewSize(640, 480);
        }
    }

    @Test
    public void aSaveWhileStorageIsUnmountedKeepsTheEarlierPage() {
        Activity_ImportMusicPages importScreen = newProject("Etude");
        click(shoot(importScreen, 724).findViewById(R.id.save_next_btn));
        // Storage becomes unmounted only after page 1 is saved, so the failed save is the second
        // page's.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(shoot(importScreen, 600).findViewById(R.id.save_done_btn));

        // The saving alert must show, page 1 must keep its 544 x 724 file, and no page 2 file may
        // be written.
        assertEquals(importScreen.getString(R.string.alert_saving_page_image_header), latestDialogTitle());
        assertEquals("544x724", size(page("Etude", 1)));
        assertFalse(page("Etude", 2).exists());
    }

    @Test
    public void lessonPagerShowsThePagesInTheOrderOfTheirNumbers() {
        // As a purchase of the upgrade leaves it: no INTRO page limit.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.app_status), 0).edit().putInt("AppStatus", 401).commit();
        Activity_ImportMusicPages importScreen = newProject("Scales");
        List<String> sizes = new ArrayList<>();
        // Eleven pages, so page_10 and page_11 exist; as plain strings they sort before page_2, so
        // only an order by number passes. Each page is 10 pixels taller than the one before, 610
        // to 720, so the sizes show the order. Only the eleventh page uses save_done.
        for (int n = 1; n <= 11; n++) {
            ViewGroup camera = shoot(importScreen, 600 + 10 * n);
            click(camera.findViewById(n < 11 ? R.id.save_next_btn : R.id.save_done_btn));
            sizes.add("544x" + (600 + 10 * n));
        }
        // Read through a new main screen; the expected list runs from 544x610 to 544x720.
        assertEquals(sizes, pagerPictureSizes(startMainScreen(), "Scales"));
    }

    @Test
    public void inIntroTheThirdPageEndsTheImportAndTheDrawerRefusesAFourth() {
        Activity_ImportMusicPages importScreen = newProject("Etude");
        // Three save_next clicks: in INTRO the third ends the import by itself, so the test goes
        // straight on to the main screen.
        for (int n = 1; n <= 3; n++) {
            click(shoot(importScreen, 724).findViewById(R.id.save_next_btn));
        }
        Activity_MainScreen main = startNext(importScreen, Activity_MainScreen.class);
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        View addPages = drawer.findViewById(R.id.drawer_add_pages_btn);
        // The drawer must refuse a fourth page with the limit alert and keep the button clickable.
        // The alert's positive button must lead to a main screen with the upgrade button showing.
        click(addPages);

        assertEquals(drawer.getString(R.string.alert_intro_limit_pages_header), latestDialogTitle());
        assertTrue(addPages.isClickable());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Activity_MainScreen upgrade = startNext(drawer, Activity_MainScreen.class);
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.main_upgrade_btn).getVisibility());
    }

    @Test
    public void drawerDeletesALessonAndTheWholeProject() {
        Activity_ImportMusicPages importScreen = newProject("Etude");
        click(shoot(importScreen, 724).findViewById(R.id.save_done_btn));
        // Today's lesson gets a general audio note.
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_lesson_lbl));
        Activity_Lesson_Practice lesson = startNext(main, Activity_Lesson_Practice.class);
        idle();
        click(lesson.findViewById(R.id.audio_note_btn));
        ViewGroup audio = (ViewGroup) lesson.getFragmentManager().findFragmentByTag("audio_note").getView();
        // Starts and stops a general audio note. The fragment's last child is the text field
        // filled next, and the child before it is clicked to save the note.
        click(audio.findViewById(R.id.gen_anote_start_btn));
        click(audio.findViewById(R.id.stop_audio_rec_btn));
        ((EditText) audio.getChildAt(audio.getChildCount() - 1)).setText("Warm up");
        click(audio.getChildAt(audio.getChildCount() - 2));
        File lessons = new File(appFolder(), "Etude/Lessons");
        // Saving the note creates the project's single lesson folder.
        assertEquals(1, lessons.list().length);

        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        // In lesson delete mode, one click on the first row deletes that lesson's folder at once,
        // with no confirmation click in between.
        click(drawer.findViewById(R.id.drawer_delete_lesson_btn));
        ((ListView) drawer.findViewById(R.id.drawer_lessons_lookup)).performItemClick(null, 0, 0);
        assertEquals(0, lessons.list().length);
        click(drawer.findViewById(R.id.drawer_delete_project_btn));
        // Confirms the project delete in its alert.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertFalse(new File(appFolder(), "Etude").exists());
        // After the delete the IntroProject entry must be an empty string, not absent, since the
        // default passed here is null.
        assertEquals("", drawer.getSharedPreferences(drawer.getString(R.string.app_status), 0).getString("IntroProject", null));
        ListAdapter projects = ((ListView) startNext(drawer, Activity_MainScreen.class).findViewById(R.id.main_projects_list)).getAdapter();
        // Only the sample project is left in the main screen's list.
        assertEquals(1, projects.getCount());
        assertEquals("Sample Project", projects.getItem(0));
    }

    @Test
    public void drawerListsAndDeletesALessonNamedUnderAnotherLocale() {
        File lessons = new File(appFolder(), "Etude/Lessons");
        // Two lesson folders, named with dates written in two languages; the project exists here
        // only as folders on disk, with no pages.
        new File(lessons, "Lesson on 2 mars 2024").mkdirs();
        new File(lessons, "Lesson on Mar 1, 2024").mkdirs();
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        click(drawer.findViewById(R.id.drawer_delete_lesson_btn));
        ListView list = drawer.findViewById(R.id.drawer_lessons_lookup);
        assertEquals(2, list.getCount());
        // The first row is the "2 mars" lesson, so clicking it leaves only the "Mar 1" folder.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Lesson on Mar 1, 2024"), Arrays.asList(lessons.list()));
    }

    @Test
    public void filesImportTakesUpperCaseExtensionsAndOpensAFolderNamedLikeAPicture() throws IOException {
        // A folder with a picture's extension holding a PNG with an upper-case extension, plus a
        // top-level picture ending in .JPG.
        new File(Environment.getExternalStorageDirectory(), "x.jpg").mkdir();
        putPicture("x.jpg/page.PNG");
        putPicture("scan_1.JPG");
        Activity_ImportMusicPages importScreen = newProject("Etude");
        // scan_1.JPG becomes page 1. Picking the folder lists its contents in the same fragment,
        // and page.PNG is saved as page 2, its 544 x 540 fitted to 320 wide as 320 x 317.
        click(pick(importScreen, "scan_1.JPG").findViewById(R.id.save_done_btn));
        pick(importScreen, "x.jpg");
        click(pick(importScreen, "page.PNG").findViewById(R.id.save_done_btn));
        assertEquals("320x317", size(page("Etude", 2)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: an empty file gives no picture
    public void anUnreadablePictureFileShowsTheFormatAlertAndTheListStays() throws IOException {
        // A zero-byte file with a picture's name.
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "empty.jpg")).close();
        Activity_ImportMusicPages importScreen = newProject("Etude");
        ViewGroup collections = pick(importScreen, "empty.jpg");

        assertEquals(importScreen.getString(R.string.alert_unsupported_file_format_header), latestDialogTitle());
        // After the alert the file list must still be showing, not replaced by a picture view.
        assertTrue(collections.findViewById(R.id.directories_files_lookup).isShown());
    }

    /** The shown views beside it on the import screen whose bounds cross the view's. */
    static List<View> crossedBy(View view) {
        // Hit rects are in the parent's coordinates, so only siblings are compared.
        Rect bounds = new Rect(), other = new Rect();
        view.getHitRect(bounds);
        ViewGroup screen = (ViewGroup) view.getParent();
        List<View> crossed = new ArrayList<>();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            child.getHitRect(other);
            // The view itself, the fragments container and views not shown are skipped.
            // Rect.intersects counts only overlap with area, so views that just share an edge
            // don't cross.
            if (child != view && child.getId() != R.id.import_fragments_container && child.isShown()
                    && Rect.intersects(bounds, other)) {
                crossed.add(child);
            }
        }
        return crossed;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the hints must fit on the phone's screen
    public void importScreenOnAPhoneShowsStepThreeOnceThereArePagesAndNoDoneOverTheCamera() {
        Activity_ImportMusicPages importScreen = newProject("Etude");
        // The Done button is found by its text anywhere in the window.
        View done = withText(importScreen.getWindow().getDecorView(), "Done");
        View stepThree = importScreen.findViewById(R.id.import_pages_step_three_lbl);
        assertFalse(stepThree.isShown());
        // Before any page is taken, step three is hidden and Done overlaps no sibling.
        assertEquals(new ArrayList<View>(), crossedBy(done));
        ViewGroup camera = shoot(importScreen, 724);
        // Done must be hidden while the camera is open.
        assertFalse(done.isShown());
        click(camera.findViewById(R.id.save_done_btn));
        assertTrue(stepThree.isShown());
        assertEquals(new ArrayList<View>(), crossedBy(stepThree));
        View morePages = importScreen.findViewById(R.id.adding_pages_hint_lbl);
        // The hint about adding pages must end within its parent's height, not be cut off.
        assertTrue(morePages.getBottom() <= ((View) morePages.getParent()).getHeight());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void importScreenOnATabletShowsStepThreeFromTheStart() {
        Activity_ImportMusicPages importScreen = newProject("Etude");
        View stepThree = importScreen.findViewById(R.id.import_pages_step_three_lbl);
        // On the tablet screen step three shows before any page is taken, and neither it nor Done
        // overlaps a sibling.
        assertTrue(stepThree.isShown());
        assertEquals(new ArrayList<View>(), crossedBy(stepThree));
        assertEquals(new ArrayList<View>(), crossedBy(withText(importScreen.getWindow().getDecorView(), "Done")));
    }

    @Test
    public void drawerAddPagesWorksAfterBackAndALessonRowOverItTakesTheTap() {
        Activity_ImportMusicPages importScreen = newProject("Etude");
        click(shoot(importScreen, 724).findViewById(R.id.save_done_btn));
        File lessons = new File(appFolder(), "Etude/Lessons");
        // Five lesson folders, enough rows in the delete list to lie over Add Pages.
        for (int day = 1; day <= 5; day++) {
            new File(lessons, "Lesson on Mar " + day + ", 2024").mkdirs();
        }
        Activity_MainScreen main = startMainScreen();
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        ActivityController<Activity_Drawer> shown = startNextController(main, Activity_Drawer.class);
        Activity_Drawer drawer = shown.get();
        View addPages = drawer.findViewById(R.id.drawer_add_pages_btn);
        // Delete lessons: the lesson row that lies over Add Pages takes the tap.
        click(drawer.findViewById(R.id.drawer_delete_lesson_btn));
        // The tap must start no activity and must delete one lesson, leaving four folders.
        tap(drawer, addPages);
        assertNull(shadowOf(drawer).getNextStartedActivity());
        assertEquals(4, lessons.list().length);

        // After the dim filter is clicked, the next tap on Add Pages must start the import screen.
        click(drawer.findViewById(R.id.drawer_dim_filter));
        tap(drawer, addPages);
        // Back from the import screen shows the drawer again.
        startNext(drawer, Activity_ImportMusicPages.class).onBackPressed();
        // Brings the drawer back to the front through restart and resume after back from the
        // import screen; Add Pages must still start an activity after that.
        shown.pause().stop().restart().resume();
        tap(drawer, addPages);
        assertNotNull(shadowOf(drawer).getNextStartedActivity());
    }
}
