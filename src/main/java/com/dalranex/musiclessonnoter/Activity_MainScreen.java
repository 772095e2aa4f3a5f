/*
 * On each create, the screen saves the display's metrics to shared preferences and builds the
 * first-run content under the external files folder; a later start only adds what is missing. On
 * each resume it scans that folder again to rebuild the project list. Each row sends its Lesson,
 * Practice, Lookup and Drawer taps to other screens through intents that carry PROJECT_TITLE,
 * TYPE_OF_WORK and LESSON_PATH. Lesson folders are named "Lesson on " plus a medium-style date,
 * and both the lesson starter and the date sort depend on that 10-character prefix. The LogBook
 * and its help are fragments in one container, tagged "logbook" and "help_fragment", and the close
 * methods find them again by those tags.
 */
package com.dalranex.musiclessonnoter;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.AppStoreBilling;
import com.dalranex.musiclessonnoter.util.IabException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The start and home screen: it stores the screen metrics every screen reads, sets up the data a
 * fresh install lacks, lists the projects with their tasks, and hosts the LogBook.
 */
public class Activity_MainScreen extends Activity {

    // Any AppStatus other than INTRO (400) lifts the limits of the introductory version.
    private static final int UPGRADED = 401;
    /**
     * Product id sent to the store by buyUpgrade.
     */
    private static final String UPGRADE_ITEM = "com.dalranex.musiclessonnoter.upgrade";
    private static final String LOGBOOK_HELP_FILE = "file:///android_asset/help_files/ApplicationEssentials_andr.html";
    // The app's own folders share the external files folder with the projects.
    private static final String[] APP_FOLDERS = {"Graphic Symbols", "LogBook", "Recordings TempFiles", "Remarks List"};

    /**
     * Created with the activity and reused for every purchase attempt.
     */
    private AppStoreBilling appStoreBilling = new AppStoreBilling();
    private FragmentManager fragmentManager;
    /**
     * Root of every path this screen reads or writes: projects, the app's own folders and the
     * sample content.
     */
    private File appDirectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainscreen);

        TextView screenTitle = (TextView) findViewById(R.id.main_screen_title);
        screenTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AppTitleFont.ttf"));

        fragmentManager = getFragmentManager();
        // Must be set before setUpFirstRunData here and before renderProjectsList in onResume,
        // because both build their paths on it.
        appDirectory = getExternalFilesDir(null);
        storeScreenMetrics();
        try {
            // An IOException stops the setup at the step that failed and skips the steps after it,
            // yet the screen still opens.
            setUpFirstRunData();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The Drawer's Upgrade buttons start this screen with UPGRADE_INTENT to offer the upgrade.
        if (getIntent().getBooleanExtra("UPGRADE_INTENT", false)) {
            // The button starts hidden, so a plain start of the screen never offers the upgrade.
            findViewById(R.id.main_upgrade_btn).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The other screens come back here by up navigation, after adding or deleting projects.
        renderProjectsList();
    }

    /*
        Stores the metrics of this display that every screen reads. The reference screen of the
        readers' defaults is 600 x 976 px at density 1, a 7 inch tablet.
     */
    private void storeScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A smallest width under 600 dp is stored below as DeviceType true.
        float swdp = getResources().getConfiguration().smallestScreenWidthDp;
        // Each side is its pixel count over its dpi. At 1200 x 1920 px and 320 dpi that is 3.75
        // and 6 inches, so the diagonal is about 7.08 inches.
        double diagonalInches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        // A diagonal under 7.5 inches gives 7, from 7.5 to under 9 gives 8, and anything larger
        // gives 10; 7.08 inches maps to 7.
        int formFactor = diagonalInches < 7.5 ? 7 : (diagonalInches < 9 ? 8 : 10);

        // ScreenHeightRatio compares this screen with the 976 px reference: 1920 px gives about
        // 1.97. commit writes synchronously, so the values are stored before setup goes on.
        getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", MODE_PRIVATE).edit()
                .putInt("ScreenWidth", metrics.widthPixels)
                .putInt("ScreenHeight", metrics.heightPixels)
                .putFloat("PixelDensity", metrics.density)
                .putFloat("ScreenSWDP", swdp)
                .putBoolean("DeviceType", swdp < 600)
                .putFloat("ScreenHeightRatio", metrics.heightPixels / 976f)
                .putInt("TabletFormFactor", formFactor)
                .commit();
    }

    /*
        Creates, once, what the screens read and nothing else writes: the cue templates, the
        folders the recorders and the LogBook write into, the symbols set, the remarks list and
        the Sample Project with the notes of its sample lesson. What exists already, edited or not, is left as it is.
     */
    private void setUpFirstRunData() throws IOException {
        // Templates are written only when this preferences file holds no key at all, so a single
        // stored template keeps the defaults out.
        if (getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", MODE_PRIVATE).getAll().isEmpty()) {
            PinCuesPanel.writeDefaultTemplates(this);
        }
        // mkdirs leaves an existing folder untouched, so these two lines are harmless on every
        // start.
        new File(appDirectory, "Recordings TempFiles").mkdirs();
        new File(appDirectory, "LogBook/Audio Inserts").mkdirs();

        float pixelDensity = getResources().getDisplayMetrics().density;
        File symbolsFolder = new File(appDirectory, "Graphic Symbols");
        // mkdirs returns true only when it creates the folder, so symbols are drawn once; a folder
        // that already exists, even an empty one, gets none.
        if (symbolsFolder.mkdirs()) {
            // The tablet's symbols panel shows 6 by 5 tiles of 70 x 30 dp.
            for (int n = 1; n <= 30; n++) {
                // The hue moves 12 degrees per symbol, from 0 for symbol 1 to 348 for symbol 30,
                // which gives thirty different colours around the wheel.
                int color = Color.HSVToColor(new float[]{(n - 1) * 12f, 0.8f, 0.7f});
                // Pixel size follows the density: at density 2 each tile is 140 x 60 px.
                savePlaceholderImage(new File(symbolsFolder, "symbol_" + n + ".png"), (int) (70 * pixelDensity),
                        (int) (30 * pixelDensity), color, String.valueOf(n), Bitmap.CompressFormat.PNG);
            }
        }

        File remarksFolder = new File(appDirectory, "Remarks List");
        if (remarksFolder.mkdirs()) {
            // Each entry is a 3-character sort prefix and the label; the tablet panel shows 16.
            String[] labels = {"Slow down", "Speed up", "Louder", "Softer", "Legato", "Staccato", "Accent",
                    "Crescendo", "Diminuendo", "Keep the tempo", "Count it", "Breathe here", "In tune?",
                    "Relax", "Listen", "Repeat this"};
            ArrayList<String> remarks = new ArrayList<>();
            for (int i = 0; i < labels.length; i++) {
                // The two-digit prefix keeps string order equal to list order: i = 0 gives
                // "01-Slow down" and i = 15 gives "16-Repeat this".
                remarks.add(String.format("%02d-", i + 1) + labels[i]);
            }
            // The whole list is written as one serialized ArrayList of String, so a reader must
            // read it back as that type.
            ObjectOutputStream remarksStream = new ObjectOutputStream(
                    new FileOutputStream(new File(remarksFolder, "RemarksArrayList")));
            remarksStream.writeObject(remarks);
            remarksStream.close();
        }

        SharedPreferences appStatus = getSharedPreferences(getString(R.string.app_status), MODE_PRIVATE);
        // The "SampleLesson" key is written only at the end of this block, so a run that throws
        // before then repeats the whole sample setup on the next start.
        if (!appStatus.contains("SampleLesson")) {
            File pagesFolder = new File(appDirectory, "Sample Project/Music Pages");
            pagesFolder.mkdirs();
            // Each page is 1.3 times as tall as the screen is wide: 1080 px wide gives 1404 px
            // high.
            int pageWidth = getResources().getDisplayMetrics().widthPixels;
            for (int n = 1; n <= 5; n++) {
                savePlaceholderImage(new File(pagesFolder, "Sample Project page_" + n + ".jpg"), pageWidth,
                        (int) (pageWidth * 1.3f), Color.WHITE, "Page " + n, Bitmap.CompressFormat.JPEG);
            }
            new File(appDirectory, "Sample Project/Questions").mkdirs();
            // The fixed date is formatted in the device's medium style, and the resulting folder
            // name is stored under SampleLesson.
            String sampleLesson = "Lesson on " + DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(new GregorianCalendar(2020, 0, 6).getTime());
            File sampleLessonFolder = new File(appDirectory, "Sample Project/Lessons/" + sampleLesson);
            sampleLessonFolder.mkdirs();
            // The sample notes of pages 2 to 5, a text note and a remark label each, in the notes
            // map a lesson's Save writes. Their positions are in the sample lesson's layout scale.
            String[][] sampleNotes = {{"Count the rests in bars 5 to 8", "Count it"}, {"Lift the bow before the accent", "Accent"},
                    {"Breathe after the long note", "Breathe here"}, {"Keep the crescendo to the end", "Crescendo"}};
            // n runs from 2 to 5 and reads sampleNotes[0] to [3]; page 1 gets no notes folder.
            for (int n = 2; n <= 5; n++) {
                InlineNoteData textNote = new InlineNoteData();
                textNote.setMrkPosX(80);
                textNote.setMrkPosY(200);
                textNote.setTextStr(sampleNotes[n - 2][0]);
                // The marker label is the first 8 characters, for example "Count th". Every sample
                // text is longer than 8, so substring does not throw.
                textNote.setMarkerLbl(sampleNotes[n - 2][0].substring(0, 8));
                InlineNoteData remarkLabel = new InlineNoteData();
                remarkLabel.setMrkPosX(300);
                remarkLabel.setMrkPosY(420);
                remarkLabel.setTextStr(sampleNotes[n - 2][1]);
                remarkLabel.setRemarkColor(0xFFFA051A);
                HashMap<String, ArrayList<InlineNoteData>> notesMap = new HashMap<>();
                notesMap.put("TextNotes", new ArrayList<>(Collections.singletonList(textNote)));
                notesMap.put("RemarkLabels", new ArrayList<>(Collections.singletonList(remarkLabel)));
                File pageFolder = new File(sampleLessonFolder, "Page " + n);
                pageFolder.mkdirs();
                // Each page folder holds one PageNotesMap file with both lists under the keys set
                // just above.
                ObjectOutputStream notesStream = new ObjectOutputStream(new FileOutputStream(new File(pageFolder, "PageNotesMap")));
                notesStream.writeObject(notesMap);
                notesStream.close();
            }
            // Stored last so that it marks the sample setup as finished.
            appStatus.edit().putString("SampleLesson", sampleLesson).commit();
        }
    }

    // Writes a plain placeholder picture: one colour, with its caption at the bottom.
    private void savePlaceholderImage(File file, int width, int height, int color, String caption,
                                      Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
        // Text size is the smaller of half the height and one twelfth of the width. A 140 x 60
        // symbol gets 11.67, and a 1080 px page gets 90.
        paint.setTextSize(Math.min(height / 2f, width / 12f));
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half a text size above the bottom edge, so the caption stays inside
        // the picture.
        canvas.drawText(caption, width / 2f, height - paint.getTextSize() / 2, paint);
        FileOutputStream stream = new FileOutputStream(file);
        // Quality 80 applies to the JPEG pages; PNG ignores it.
        bitmap.compress(format, 80, stream);
        stream.close();
        // Frees the pixels once the file is written, because each call makes a new full-size
        // bitmap.
        bitmap.recycle();
    }

    /*
        Lists the projects: every folder but the app's own, and the Sample Project only while its
        switch in the settings is on.
     */
    private void renderProjectsList() {
        // Defaults to true, so the Sample Project shows until its switch is turned off.
        boolean showSampleProject = getSharedPreferences(getString(R.string.application_toggle_options), MODE_PRIVATE)
                .getBoolean("SampleProject", true);
        final ArrayList<String> projectTitles = new ArrayList<>();
        File[] entries = appDirectory.listFiles();
        for (File entry : entries) {
            String title = entry.getName();
            // Loose files and the four app folders are skipped. The match is exact and
            // case-sensitive.
            if (entry.isDirectory() && !Arrays.asList(APP_FOLDERS).contains(title)
                    && (showSampleProject || !title.equals("Sample Project"))) {
                projectTitles.add(title);
            }
        }
        // Natural String order, so uppercase titles come before lowercase ones.
        Collections.sort(projectTitles);

        ListView projectsList = (ListView) findViewById(R.id.main_projects_list);
        // getView sets the listeners every time a row is bound and reads the title at that
        // position, so a recycled row view never keeps another project's title.
        projectsList.setAdapter(new ProjectTableArrAdapter(this, projectTitles) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View rowView = super.getView(position, view, parent);
                final String projectTitle = projectTitles.get(position);
                rowView.findViewById(R.id.project_tasks_lesson_lbl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { startLesson(projectTitle); }
                });
                rowView.findViewById(R.id.project_tasks_practice_lbl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { startNewestLessonPractice(projectTitle); }
                });
                rowView.findViewById(R.id.project_tasks_lookup_lbl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { displayListOfLessons(projectTitle); }
                });
                rowView.findViewById(R.id.project_tasks_drawer_lbl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Activity_MainScreen.this, Activity_Drawer.class)
                                .putExtra("PROJECT_TITLE", projectTitle));
                    }
                });
                return rowView;
            }
        });
    }

    // A lesson works on today's lesson folder, named as the note screens name it.
    private void startLesson(String projectTitle) {
        // Every lesson started on the same day gets the same path, so they all share one folder.
        String todaysLesson = "Lesson on " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        startActivity(new Intent(this, Activity_Lesson_Practice.class)
                .putExtra("PROJECT_TITLE", projectTitle)
                .putExtra("TYPE_OF_WORK", "lesson")
                .putExtra("LESSON_PATH", new File(appDirectory, projectTitle + "/Lessons/" + todaysLesson).getPath()));
    }

    private void startPractice(String projectTitle, String lessonFolderName) {
        startActivity(new Intent(this, Activity_Lesson_Practice.class)
                .putExtra("PROJECT_TITLE", projectTitle)
                .putExtra("TYPE_OF_WORK", "practice")
                .putExtra("LESSON_PATH", new File(appDirectory, projectTitle + "/Lessons/" + lessonFolderName).getPath()));
    }

    private void startNewestLessonPractice(String projectTitle) {
        ArrayList<String> lessons = listLessonsByDate(projectTitle);
        if (lessons.isEmpty()) {
            displayNoLessonsToast();
        } else {
            // The list is sorted oldest first, so the last entry is the newest lesson.
            startPractice(projectTitle, lessons.get(lessons.size() - 1));
        }
    }

    // Returns the project's lesson folders, oldest first, by the date in their names.
    private ArrayList<String> listLessonsByDate(String projectTitle) {
        // list returns null when the project has no Lessons folder; that case becomes an empty
        // list.
        String[] lessonFolders = new File(appDirectory, projectTitle + "/Lessons").list();
        ArrayList<String> lessons = new ArrayList<>();
        if (lessonFolders != null) {
            lessons.addAll(Arrays.asList(lessonFolders));
        }
        // This is the same medium format the lesson names are built with, so parsing them gives
        // the dates back.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Collections.sort(lessons, new Comparator<String>() {
            @Override
            public int compare(String lesson1, String lesson2) {
                try {
                    // substring(10) drops "Lesson on ", so "Lesson on Jan 6, 2020" parses as "Jan
                    // 6, 2020".
                    return dateFormat.parse(lesson1.substring(10)).compareTo(dateFormat.parse(lesson2.substring(10)));
                } catch (ParseException e) {
                    // A name whose date does not parse falls back to plain string order for that
                    // comparison.
                    return lesson1.compareTo(lesson2);
                }
            }
        });
        return lessons;
    }

    // Lists the project's lessons; the one picked opens in practice.
    private void displayListOfLessons(final String projectTitle) {
        ArrayList<String> lessons = listLessonsByDate(projectTitle);
        if (lessons.isEmpty()) {
            displayNoLessonsToast();
            return;
        }
        // The dim filter and the lookup list are shown and hidden together; a tap on the filter
        // closes both without choosing.
        final View dimFilter = findViewById(R.id.main_dim_filter);
        final ListView lessonsList = (ListView) findViewById(R.id.main_lessons_lookup);
        dimFilter.setVisibility(View.VISIBLE);
        lessonsList.setVisibility(View.VISIBLE);
        dimFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonsList.setVisibility(View.GONE);
                dimFilter.setVisibility(View.GONE);
            }
        });
        // Lessons appear oldest first, in the order listLessonsByDate returns.
        lessonsList.setAdapter(new StringsListArrAdapter(this, lessons));
        lessonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lessonsList.setVisibility(View.GONE);
                dimFilter.setVisibility(View.GONE);
                // The item is the folder name itself, so startPractice builds the path straight
                // from it.
                startPractice(projectTitle, parent.getItemAtPosition(position).toString());
            }
        });
    }

    private void displayNoLessonsToast() {
        Toast noLessons = Toast.makeText(this, "Dear User,\nThis project has no lessons yet.\nStart a lesson first.",
                Toast.LENGTH_LONG);
        noLessons.setGravity(Gravity.CENTER, 0, 0);
        noLessons.show();
    }

    public void openNewProject(View view) {
        startActivity(new Intent(this, Activity_NewProject.class));
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, Activity_CustomSettings.class));
    }

    //------------------------------------------LOGBOOK-----------------------------------------------

    public void openLogBook(View view) {
        // The LogBook records its audio inserts with the microphone.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request does not wait for an answer: the LogBook fragment below is added
            // whatever the user chooses.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 802);
        }
        // Added under the tag "logbook", which closeLogBookFragment and stopAudioInLogbook use to
        // find it.
        fragmentManager.beginTransaction()
                .add(R.id.main_fragments_container, Fragment_LogBook.openLogBook(LOGBOOK_HELP_FILE), "logbook")
                .commit();
    }

    void closeLogBookFragment() {
        // Removes the fragment found by its tag.
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("logbook")).commit();
    }

    // Called by the audio player once it has stopped, so that the LogBook can open the next one.
    void stopAudioInLogbook() {
        ((Fragment_LogBook) fragmentManager.findFragmentByTag("logbook")).removeAudioPlayer();
    }

    public void openLogBookHelp(View view) {
        // Added under "help_fragment", the tag that closeHelpViewFragment looks up.
        fragmentManager.beginTransaction()
                .add(R.id.main_fragments_container, Fragment_HelpView.openHelpView(LOGBOOK_HELP_FILE, "LogBook Help"),
                        "help_fragment")
                .commit();
    }

    public void closeHelpViewFragment(View view) {
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("help_fragment")).commit();
    }

    //------------------------------------------UPGRADE-----------------------------------------------

    public void purchaseUpgrade(View view) {
        try {
            // AppStatus is written only after buyUpgrade returns without throwing, so a failed
            // purchase changes nothing that is stored.
            buyUpgrade();
            getSharedPreferences(getString(R.string.app_status), MODE_PRIVATE).edit()
                    .putInt("AppStatus", UPGRADED).commit();
            // Hides the button that was tapped, which is the upgrade button.
            view.setVisibility(View.GONE);
            Toast.makeText(this, "Thank you!\nThe limits of the introductory version are lifted.",
                    Toast.LENGTH_LONG).show();
        } catch (IabException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Asks the app store for the upgrade; a response other than OK fails the purchase.
    private void buyUpgrade() throws IabException {
        // Any response other than RESULT_OK, cancellation included, throws below.
        int response = appStoreBilling.purchase(this, UPGRADE_ITEM);
        if (response != AppStoreBilling.RESULT_OK) {
            // The message carries the store's response code, and the catch in purchaseUpgrade
            // shows it as a toast.
            throw new IabException(response, "Dear User,\nThe purchase did not go through (store response "
                    + response + ").\nThe introductory version stays in use.");
        }
    }
}
