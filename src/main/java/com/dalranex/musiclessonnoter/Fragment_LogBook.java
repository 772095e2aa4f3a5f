/*
 * Shows the log book: on creation it reads the saved list of entries from the app's external
 * LogBook folder and stacks one read view per entry in a scrolling container. Adding an entry
 * hides that list and places a write view on the root layout; the writer toggles the save button
 * through presentSaveOption and hideSaveOption and leaves through closeEntryWrite. Tapping an
 * audio marker in a read view calls playAudioInsert, which docks a player at the bottom, and
 * removeAudioPlayer takes it away. The fields logBookEntryWrite and mlnAudioPlayer are null
 * whenever no writer or player is open, and the close button branches on them. All alerts go
 * through displayAlert, which can also play a sound.
 */
package com.dalranex.musiclessonnoter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class Fragment_LogBook extends Fragment {


    /**
     * Argument key shared by openLogBook, which writes the help file value, and onCreate, which
     * reads it back.
     */
    private static final String HELP_FILE = "com.dalranex.musiclessonnoter.HELPFILE";
    private String helpFilePath;
    private Context context;
    private ViewGroup fragmentViewContainer;
    private File logBookFolder;
    /**
     * Reassigned for every entry rendered, so after rendering it refers to the last read view
     * added; the audio player state calls below go to that view.
     */
    private LogBookEntry_read logBookEntryRead;             // displays within the allEntriesContainer
    private LinearLayout allEntriesContainer;
    private LogBookEntry_write logBookEntryWrite;           // extends the fragment_logbook layout if user adds a new entry
    private MLN_AudioPlayer mlnAudioPlayer;                 // extends the fragment_logbook layout if user opens an audio insert
    private Button saveEntryBtn;
    private float pixelDensity;
    private int screenWidth;



    /**
     * Builds the fragment with the help file packed into its arguments bundle, which the framework
     * keeps across fragment recreation.
     */
    public static Fragment_LogBook openLogBook(String helpFile) {
        Fragment_LogBook fragmentLogBook = new Fragment_LogBook();

        Bundle bundle = new Bundle();
            bundle.putString(HELP_FILE, helpFile);
        fragmentLogBook.setArguments(bundle);

        return fragmentLogBook;
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments returns null if the fragment was made with the plain constructor, so this
        // line needs the fragment to come from openLogBook.
        helpFilePath = getArguments().getString(HELP_FILE);

        context = getActivity();
        // The serialized entries file and the "Audio Inserts" folder both live under this LogBook
        // folder.
        logBookFolder = new File(context.getExternalFilesDir(null), "LogBook");

        // The metrics are read from preferences written elsewhere; the defaults of density 1 and
        // width 600 apply when a key is missing.
        SharedPreferences screenMetricsPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);

        // pixelDensity turns dp values into pixels throughout this class, e.g. 70 dp becomes 140
        // px at density 2.
        pixelDensity = screenMetricsPrefs.getFloat("PixelDensity", 1);
        screenWidth = screenMetricsPrefs.getInt("ScreenWidth", 600);

    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        fragmentViewContainer = (ViewGroup) inflater.inflate(R.layout.frgm_logbook, container, false);

        ImageView actionBar = (ImageView) fragmentViewContainer.findViewById(R.id.logbook_actionbar);
        ScrollView allEntriesScroller = (ScrollView) fragmentViewContainer.findViewById(R.id.logbook_all_entries_scroller);
        allEntriesContainer = (LinearLayout) allEntriesScroller.findViewById(R.id.logbook_all_entries_container);

        Button closeLogBookBtn = (Button) fragmentViewContainer.findViewById(R.id.close_logbook_btn);
            closeLogBookBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Any open player is closed first, so it never outlives the writer or the
                    // fragment.
                    if(mlnAudioPlayer != null)
                        mlnAudioPlayer.closeAudioPlayer();

                    // Three outcomes: a writer with the save button showing asks before
                    // discarding; a writer with nothing to save removes its text input and closes;
                    // with no writer the fragment closes directly.
                    if(logBookEntryWrite != null) {

                        // The save button's visibility is the only unsaved-changes flag; the
                        // writer sets it through presentSaveOption and hideSaveOption.
                        if(saveEntryBtn.getVisibility() == View.VISIBLE) {
                            initUnsavedEntryAlert();
                        } else {
                            logBookEntryWrite.removeEntryTextInput();
                            closeEntryWrite();
                        }

                    } else {
                        ((Activity_MainScreen) context).closeLogBookFragment();
                    }
                }
            });

        Button addNewEntryBtn = (Button) fragmentViewContainer.findViewById(R.id.create_new_entry_btn);
            addNewEntryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(mlnAudioPlayer != null)
                        mlnAudioPlayer.closeAudioPlayer();

                    // The add button stays hidden while the writer is open, so only one writer
                    // exists at a time; leaving the writer closes the whole fragment through
                    // closeEntryWrite.
                    v.setVisibility(View.GONE);
                    createNewEntry();
                }
            });

        saveEntryBtn = (Button) fragmentViewContainer.findViewById(R.id.save_logbook_entry_btn);
            saveEntryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // On a failure the writer stays open, the save button keeps its current
                        // visibility, and an alert tells the user.
                        logBookEntryWrite.saveEntry();

                    } catch (IOException e) {
                        e.printStackTrace();
                        initEntryNotSavedAlert();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        initEntryNotSavedAlert();
                    }
                }
            });


        // Every exception here comes from reading the file before any view is added, so on failure
        // the error is only logged and the list shows no saved entries.
        try {
            renderExistingEntries();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return fragmentViewContainer;
    }





    /**
     * The whole list is stored as one serialized ArrayList and read with a single readObject. A
     * missing file means no entries yet and gives an empty list. A file holding three entries
     * yields three read views, appended to the container in list order.
     */
    private void renderExistingEntries() throws IOException, ClassNotFoundException {

        ArrayList<LogBookEntryData> retrievedData;

        File logBookData = new File(logBookFolder, "LogBookEntriesArrayList");

        if(logBookData.exists()) {
            FileInputStream logBookFileStream = new FileInputStream(logBookData);
            try {
                ObjectInputStream logBookObject = new ObjectInputStream(logBookFileStream);
                retrievedData = (ArrayList<LogBookEntryData>)logBookObject.readObject();
            } finally {
                // Closing the file stream here also closes it when a corrupt file makes the
                // object stream throw.
                logBookFileStream.close();
            }
        } else
            retrievedData = new ArrayList<LogBookEntryData>();

        // render all the entries
        for(LogBookEntryData entryData : retrievedData) {
            logBookEntryRead = new LogBookEntry_read(context, entryData, this);
            logBookEntryRead.setId(View.generateViewId());
            allEntriesContainer.addView(logBookEntryRead);
        }
    }






    /**
     * Swaps the list for the writer: the entries and the help button are hidden, and the writer is
     * added to the root layout 70 dp from the top.
     */
    private void createNewEntry() {
        allEntriesContainer.setVisibility(View.GONE);

        Button helpBtn = (Button) fragmentViewContainer.findViewById(R.id.logbook_help_btn);
            helpBtn.setVisibility(View.GONE);

        logBookEntryWrite = new LogBookEntry_write(context, this);
            logBookEntryWrite.setY(70 * pixelDensity);
            logBookEntryWrite.setId(View.generateViewId());

        fragmentViewContainer.addView(logBookEntryWrite);
    }




    /**
     * Called to show the save button; the close button reads this visibility to decide whether to
     * warn about an unsaved entry.
     */
    public void presentSaveOption() {
        saveEntryBtn.setVisibility(View.VISIBLE);
    }





    public void hideSaveOption() {
        saveEntryBtn.setVisibility(View.GONE);
    }





    /**
     * Removes the writer and nulls the field, then closes the whole fragment, so the entry list is
     * not shown again in this instance.
     */
    public void closeEntryWrite() {
        fragmentViewContainer.removeView(logBookEntryWrite);
        logBookEntryWrite = null;

        ((Activity_MainScreen) context).closeLogBookFragment();
    }





    /**
     * Allows one player at a time: if one is already open the call returns at once. The name is
     * resolved inside the LogBook folder, e.g. "clip1" becomes ".../LogBook/Audio Inserts/clip1".
     */
    public void playAudioInsert(String audioFileName) {

        if(mlnAudioPlayer != null)
            return;

        String audioFilePath = logBookFolder.getAbsolutePath() + "/Audio Inserts/" + audioFileName;
        File audioFile = new File(audioFilePath);

        if(audioFile.exists()) {

            mlnAudioPlayer = new MLN_AudioPlayer(context, audioFilePath, 3);
            mlnAudioPlayer.setId(View.generateViewId());

            // Relies on the root view of frgm_logbook being a ConstraintLayout.
            ConstraintLayout fragmentConstraintLayout = (ConstraintLayout) fragmentViewContainer;
            ConstraintSet fragmentConstraints = new ConstraintSet();
            ConstraintLayout.LayoutParams audioPlayerLayoutParams = new ConstraintLayout.LayoutParams(screenWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            mlnAudioPlayer.setLayoutParams(audioPlayerLayoutParams);
            fragmentConstraintLayout.addView(mlnAudioPlayer);

                // The clone has to come after addView so the set contains the new player's id; id
                // 0 is ConstraintSet.PARENT_ID, so the three connections dock the player to the
                // bottom edge and let it span the width.
                fragmentConstraints.clone(fragmentConstraintLayout);

                fragmentConstraints.connect(mlnAudioPlayer.getId(), ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0);
                fragmentConstraints.connect(mlnAudioPlayer.getId(), ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0);
                fragmentConstraints.connect(mlnAudioPlayer.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0);

                fragmentConstraints.applyTo(fragmentConstraintLayout);

            // Marks the read view as having an open player, so its markers ignore taps until
            // removeAudioPlayer resets the flag.
            logBookEntryRead.setAudioPlayerState(true);

        } else {
            // Resets the flag to false so the markers stay tappable after a missing file.
            logBookEntryRead.setAudioPlayerState(false);
            initAudioNotFoundAlert();
        }
    }




    /**
     * Nulling the field lets the single-player guard in playAudioInsert accept the next insert.
     */
    public void removeAudioPlayer() {
        fragmentViewContainer.removeView(mlnAudioPlayer);
        mlnAudioPlayer = null;

        logBookEntryRead.setAudioPlayerState(false);
    }





    /**
     * Passing true gives the dialog a Cancel choice and a YES choice that discards the entry.
     */
    private void initUnsavedEntryAlert() {

        String alertTitle = "Unsaved Entry ...";
        String alertMsg = "Dear User,\n" +
                "You have NOT saved the entry.\n" +
                "Discard the entry and close the LogBook?";

        displayAlert(alertTitle, alertMsg, true);
    }





    private void initEntryNotSavedAlert() {

        String alertTitle = "Entry Not Saved ...";
        String alertMsg = "Dear User,\n" +
                "The entry could not be saved.\nCheck the storage and try again.";

        displayAlert(alertTitle, alertMsg, false);
    }





    private void initAudioNotFoundAlert() {

        String alertTitle = "Audio File Not Found ...";
        String alertMsg = "Dear User,\n" +
                "The audio inset you want to listen to\nwas either moved, or deleted.";

        displayAlert(alertTitle, alertMsg, false);
    }






    /**
     * Reads the SoundEffects toggle, which defaults to on; each sound player it creates releases
     * itself when playback ends. The title and the message are white centred text views with 20 dp
     * of vertical padding. With throwAway true, YES discards the entry and closes the fragment,
     * and Cancel only dismisses; otherwise the only button is OK.
     */
    private void displayAlert(String alertTitle, String alertMsg, boolean throwAway) {

        SharedPreferences actionBarPrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        // Declared final so that the YES listener below can read it.
        final boolean soundEffectsON = actionBarPrefs.getBoolean("SoundEffects", true);

        if(soundEffectsON) {
            MediaPlayer alertSound = MediaPlayer.create(context, R.raw.alert_trill);
                alertSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

            alertSound.start();
        }


        Typeface droidSerifReg = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");

        TextView alertTitleTxtView = new TextView(context);
            alertTitleTxtView.setText(alertTitle);
            alertTitleTxtView.setTypeface(droidSerifReg);
            alertTitleTxtView.setTextSize(22);
            alertTitleTxtView.setTextColor(Color.WHITE);
            alertTitleTxtView.setGravity(Gravity.CENTER);
            alertTitleTxtView.setPadding(0, (int)(20 * pixelDensity), 0, (int)(20 * pixelDensity));

        TextView alertMsgTxtView = new TextView(context);
            alertMsgTxtView.setText(alertMsg);
            alertMsgTxtView.setTextSize(18);
            alertMsgTxtView.setTextColor(Color.WHITE);
            alertMsgTxtView.setGravity(Gravity.CENTER);
            alertMsgTxtView.setPadding(0, (int)(20 * pixelDensity), 0, (int)(20 * pixelDensity));


        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
            alertBox.setCustomTitle(alertTitleTxtView);
            alertBox.setView(alertMsgTxtView);


        if(throwAway) {
            alertBox.setNegativeButton("Cancel", null);

            alertBox.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(soundEffectsON) {
                        MediaPlayer throwAwaySoundEffect = MediaPlayer.create(context, R.raw.throw_away);
                            throwAwaySoundEffect.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });

                        throwAwaySoundEffect.start();
                    }

                    // These are the same steps the close button takes when there is nothing to
                    // save, so a discard also closes the fragment.
                    logBookEntryWrite.removeEntryTextInput();
                    closeEntryWrite();
                }
            });


        } else {
            alertBox.setNegativeButton("OK", null);
        }

        alertBox.show();
    }
}
