/*
 * Shows the import options for one project and swaps them for a camera or photo-collections
 * fragment once the matching runtime permission is held. The project title comes from the
 * PROJECT_TITLE intent extra and also names the project folder under getExternalFilesDir(null).
 * initCameraFragment and initCollectionsFragment either request permission with codes 801 or 803
 * or add the fragment at once, and onRequestPermissionsResult resumes the same path after the user
 * answers. returnToImportStandby takes an import fragment back, removing it and restoring the
 * options, or leaves for the main screen. Leaving through closeImportActivity with a view checks
 * whether the project folder exists and warns when it does not.
 */
package com.dalranex.musiclessonnoter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Activity_ImportMusicPages extends Activity {

    // Extra data passed to another activity
    public static final String HELP_FILE = "com.dalranex.musiclessonnoter.HELPFILE";

    // Variable used in designing layout controls
    private float pixelDensity;
    /**
     * Read from the "DeviceType" preference with a default of false, and used in onCreate and
     * returnToImportStandby to pick between the phone-only setup and the other layout.
     */
    boolean isPhone;

    // Extra data related to the current project
    private String projectTitle;
    private TextView projectTitleTextView;
    private ImageView projectTitleBkgImg;
    /**
     * The Group of option controls is hidden while a fragment fills the import container and made
     * visible again in returnToImportStandby.
     */
    private Group importOptionsControls;

    /**
     * addingPagesHintLbl and saveHintLbl are only assigned when isPhone is true and stay null
     * otherwise, so returnToImportStandby uses them only in its phone branch.
     */
    TextView addingPagesHintLbl;
    TextView saveHintLbl;

    /*
        Default related method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importpages);

        importOptionsControls = (Group) findViewById(R.id.import_options_controls);

        // When the metrics file lacks these keys, the density falls back to 1 and the device
        // counts as not a phone.
        SharedPreferences deviceMetrics = getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", MODE_PRIVATE);
        pixelDensity = deviceMetrics.getFloat("PixelDensity", 1f);
        // Checks if the device is a phone
        isPhone = deviceMetrics.getBoolean("DeviceType", false);

        // Sets the custom typeface for the application title
        TextView screenTitleLbl = (TextView) findViewById(R.id.import_pages_screen_title);
        Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/AppTitleFont.ttf");
        screenTitleLbl.setTypeface(appFont);

        // Receives the project title from the new project or drawer screen and displays it
        projectTitleBkgImg = (ImageView) findViewById(R.id.project_title_bkg_img);
        // The same title string later builds the project folder path in returnToImportStandby and
        // closeImportActivity, so it must match the folder name exactly.
        projectTitle = getIntent().getStringExtra("PROJECT_TITLE");
        projectTitleTextView = (TextView) findViewById(R.id.import_proj_title);
        projectTitleTextView.setText(projectTitle);

        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/Didot.ttf");
        projectTitleTextView.setTypeface(titleFont);

        // These label ids are looked up only on phones, which is why the phone-only fields are set
        // inside this branch.
        if ( isPhone ) {
            TextView importControlsTitle = (TextView) findViewById(R.id.import_music_prompt_lbl_ph);
            importControlsTitle.setTypeface(titleFont);
            Typeface hintFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-CondensedItalic.ttf");
            ((TextView) findViewById(R.id.import_from_camera_lbl)).setTypeface(hintFont);
            ((TextView) findViewById(R.id.import_from_collections_lbl)).setTypeface(hintFont);
            ((TextView) findViewById(R.id.import_from_internet_lbl)).setTypeface(hintFont);
            TextView formatHint = (TextView) findViewById(R.id.import_format_hint_lbl);
            formatHint.setTypeface(hintFont);
            formatHint.setTextSize(16);
            formatHint.setPaintFlags(formatHint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            saveHintLbl = (TextView) findViewById(R.id.import_pages_step_three_lbl);
            saveHintLbl.setTypeface(titleFont);
            // On a phone the save hint shows only once the project has pages (returnToImportStandby).
            saveHintLbl.setVisibility(View.GONE);
            addingPagesHintLbl = (TextView) findViewById(R.id.adding_pages_hint_lbl);
            addingPagesHintLbl.setTypeface(hintFont);
        }

    }

    /*
         Requests permission to use the camera, or launches the camera fragment if already granted
     */
    public void initCameraFragment(View cameraOptionBtn) {

        // Code 801 is the value onRequestPermissionsResult matches to resume the camera path once
        // the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 801);
        } else {
            launchCameraFragment();
        }

    }
    /*
         Manages the result of requesting permissions for the camera and the photo collections
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {

        // An empty grantResults counts as a denial, so only a granted first entry opens the
        // fragment and every other answer shows the toast instead.
        if ( requestCode == 801 ) {
            if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) { launchCameraFragment(); }
            else {
                Toast userHint = Toast.makeText(
                        this,
                        "Dear User,\nWithout permission to use a camera\nyou can NOT take a picture of the music page.\n" +
                                "You can change permissions in Application Manager.", Toast.LENGTH_LONG
                );
                userHint.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                userHint.show();
            }

        } else if ( requestCode == 803 ) {
            if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) { launchCollectionsFragment(); }
            else {
                Toast userHint = Toast.makeText(
                        this,
                        "Dear User,\nWithout permission to access photo collections\nyou can NOT import an image from those collections.\n" +
                                "You can change permissions in Application Manager.", Toast.LENGTH_LONG
                );
                userHint.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                userHint.show();
            }
        }

    }
    /*
        Method for replacing the options layout with the camera layout
     */
    private void launchCameraFragment() {

        // The options are hidden before the fragment is added, so the two never show at the same
        // time in the container.
        importOptionsControls.setVisibility(View.GONE);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment cameraFrgm = Fragment_ImportFromCamera.createImportFromCameraFrgm(projectTitle);
        // The tag "camera_fragment" is the name by which this fragment can later be found in the
        // fragment manager.
        transaction.add(R.id.import_fragments_container, cameraFrgm, "camera_fragment");
        transaction.commit();

    }
    /*
        Starts the process of importing Music Page images from Photo Collections (Gallery)
     */
    public void initCollectionsFragment(View collectionsButton) {

        // Importing from collections is gated on WRITE_EXTERNAL_STORAGE, and a denial is answered
        // under request code 803.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 803);
        } else {
            launchCollectionsFragment();
        }

    }
    /*
        Creating the worker fragment for importing images from photo collections(Gallery)
     */
    private void launchCollectionsFragment() {

        importOptionsControls.setVisibility(View.GONE);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The project title is handed to the fragment so it works on the same project folder as
        // this screen.
        Fragment collectionsFrgm = Fragment_ImportFromCollections.createImportFromCollectionsControls(projectTitle);
        transaction.add(R.id.import_fragments_container, collectionsFrgm, "collections_fragment");
        transaction.commit();

    }
    /*
        Method to toggle(hide/unhide) the ProjectTitle
     */
    public void toggleProjectTitleVisibility(boolean mode) {

        // A false mode hides both the title background and its text; true shows both again.
        if (!mode) {
            projectTitleBkgImg.setVisibility(View.GONE);
            projectTitleTextView.setVisibility(View.GONE);
        } else {
            projectTitleBkgImg.setVisibility(View.VISIBLE);
            projectTitleTextView.setVisibility(View.VISIBLE);
        }

    }

    /*
        Implicitly launches the internet page
     */
    public void launchInternetFragment(View internetBtn) {
        Intent initWebBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        startActivity(initWebBrowser);
    }

    /*
        Remove fragments and returns the layout to the options(imports) controls
     */
    public void returnToImportStandby(Fragment importFrgm, boolean finishImport) {

        // With finishImport true, the fragment is not removed and the empty-project check is
        // skipped, because closeImportActivity(null) goes straight to returnToMainScreen.
        if (finishImport) { closeImportActivity(null); }

        else {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment passed in is removed directly, so the caller must pass the instance
            // that was added to the container.
            transaction.remove(importFrgm);
            transaction.commit();

            toggleProjectTitleVisibility(true);
            importOptionsControls.setVisibility(View.VISIBLE);

            // An existing project folder is taken as the sign that pages were saved, so only then
            // is step three highlighted on other devices or the hints shown on phones.
            File project = new File(getExternalFilesDir(null), projectTitle);

            if ( project.exists() ) {

                // Off phones the step three label is fetched here, since saveHintLbl is assigned
                // only in the phone branch of onCreate.
                if (!isPhone) {
                    ((TextView) findViewById(R.id.import_pages_step_three_lbl)).setBackgroundColor(0xFF88FFFF);
                } else {
                    saveHintLbl.setVisibility(View.VISIBLE);
                    addingPagesHintLbl.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /*
        Receives input from the options menu on dismissal of the ImportMusicPages layout
     */
    public void closeImportActivity(View returnToMain) {

        // A null view, as passed by returnToImportStandby, leaves at once; any non-null view first
        // checks the project folder and shows emptyProjectWarning when it does not exist.
        if (returnToMain != null) {
            File project = new File(getExternalFilesDir(null), projectTitle);
            if (!project.exists()) { emptyProjectWarning(); }
            else { returnToMainScreen(); }
        } else { returnToMainScreen(); }

    }
    /*
        Sending an AlertDialog notifying the user about the empty project directory
     */
    private void emptyProjectWarning() {

        // AlertDialog's Title
        Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Bold.ttf");
        TextView alertTitle = new TextView(this);
        alertTitle.setText("Empty Project?");
        alertTitle.setTypeface(appFont);
        alertTitle.setTextSize(22);
        alertTitle.setTextColor(Color.WHITE);
        alertTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        alertTitle.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));

        // AlertDialog's body
        TextView alertBody = new TextView(this);
        alertBody.setText("Dear User,\nThe '" + projectTitle + "' has no pages,\n" +
                "and therefore can NOT be saved.\nQuit anyway?");
        // setLines(4) fixes the body at four lines, matching the four lines of the warning text.
        alertBody.setLines(4);
        alertBody.setTextSize(18);
        alertBody.setTextColor(Color.WHITE);
        alertBody.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        alertBody.setPadding(0, (int) (20 * pixelDensity), 0, (int) (20 * pixelDensity));

        // Creating the AlertDialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCustomTitle(alertTitle);
        alertBuilder.setView(alertBody);
        alertBuilder.setNegativeButton("Cancel", null);
        // YES leaves for the main screen with no project folder on disk, while Cancel only
        // dismisses the dialog and keeps the user on this screen.
        alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int yesClicked) { returnToMainScreen(); }
        });
        alertBuilder.show();

    }
    /*
        Sending this activity instance to the previous screen - the MainActivity
     */
    private void returnToMainScreen() { NavUtils.navigateUpFromSameTask(this); }

    /*
         The default implemented function
      */
    @Override
    public void onPause() {

        // The override only calls through, and the super call is required, since Android throws if
        // onPause skips it.
        super.onPause();

    }

}
