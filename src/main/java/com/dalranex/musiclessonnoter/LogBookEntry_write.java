package com.dalranex.musiclessonnoter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the second prototype of a Log Book entry, this one to be set
 * up for writing new entries to the Log Book;
 *
 */
@SuppressWarnings("all")
public class LogBookEntry_write extends RelativeLayout implements Serializable {

    //A reference to the stage Context:
    private Context context;
    private SharedPreferences recordedLastEntryDate;
    private int screenWidth;
    private int screenHeight;
    private float pixelDensity;
    private float screenSWDP;

    //An array of the LogBookAudioData instances which hold the data of each audio recording attached to this entry:
    private ArrayList<LogBookAudioData> audioDataArrayList;

    private MediaRecorder audioRecorder;

    //A reference to the entry text input to be created in code (as an Edit Text):
    private EditText entryTextInput;
    //An instance of the LogBookEntryData Class to hold all the entry's data:
    private LogBookEntryData entryData;

    //A reference to the audio recording marker:
    private ImageView audioRecMarker;

    //The LogBook folder holding the saved entries and the audio inserts:
    private File logBookFolder;
    //The absolute path of the audio file being recorded:
    private String audioFileAbsolutePath;

    //A reference to the dimming filter ImageView;
    private ImageView dimmingFilter;
    //A reference to the parent Fragment_LogBook instance:
    private Fragment_LogBook parentRef;

    //A string variable to hold the entry text while being written for storing in the entry data:
    private String entryTextStr;
    private String todayAsStr;
    //The length of the date and "Subject" header that the text input starts with:
    private int headerLength;

    //Boolean variable for handling new dates added to the entry:
    private boolean newDate;

    //Other auxiliary variables:
    private int currentLinePosY;
    private ImageView audioRecBtn;

    /**
     * Main constructor, also sets up the basic geometry and graphics of the entry:
     * @param context Stage context
     * @param p The parent Fragment_LogBook
     */
    public LogBookEntry_write (Context context, Fragment_LogBook p) {
        super(context);
        //Setting up the reference to the stage Context:
        this.context = context;
        parentRef = p;

        //Getting the screen display properties from SharedPreferences:
        SharedPreferences screenDisplaySettings = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // The defaults apply only when the metrics were never stored.
        screenWidth = screenDisplaySettings.getInt("ScreenWidth", 600);
        screenHeight = screenDisplaySettings.getInt("ScreenHeight", 976);
        pixelDensity = screenDisplaySettings.getFloat("PixelDensity", 1);
        screenSWDP = screenDisplaySettings.getFloat("ScreenSWDP", 600);

        //Getting the instance's own LayoutParams to have its screen dimensions set:
        LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight / 2f));

        setLayoutParams(lp);

        //Creating the "dimming filter" for the maximized mode:
        dimmingFilter = new ImageView(context);
        dimmingFilter.setLayoutParams(new LayoutParams(screenWidth, (int) (screenHeight / 2f)));
        // A black fill with alpha 0xCC, about 80% opaque.
        dimmingFilter.setBackgroundColor(0xCC000000);
        dimmingFilter.setVisibility(GONE);
        addView(dimmingFilter);

        //Instantiating the LogBookEntryData instance for the further saving of this entry:
        entryData = new LogBookEntryData();

        //Calling the various methods to render the components of the entry:
        renderDivLine();
        setTextInput();
        // Set after setTextInput, so nothing that runs during construction may use logBookFolder.
        logBookFolder = new File(context.getExternalFilesDir(null), "LogBook");
    }

    /**
     * Renders the entry's separating line and other concomitant elements:
     */
    private void renderDivLine() {
        //Rendering the entry's separating line:
        ImageView logBookDivisionLine = new ImageView(context);
        logBookDivisionLine.setImageResource(R.drawable.logbook_entries_div_line);
        logBookDivisionLine.setX(0);
        logBookDivisionLine.setY(40 * pixelDensity);
        addView(logBookDivisionLine);

        //Rendering the audio notes button (performed via code to ease enabling/disabling):
        audioRecBtn = new ImageView(context);
        audioRecBtn.setBackgroundResource(R.drawable.audio_notes_btn_bkg);

        // On screens of 720dp and wider, the button keeps its background drawable's own size.
        if (screenSWDP < 720) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (54 * pixelDensity), (int) (54 * pixelDensity));
            audioRecBtn.setLayoutParams(lp);
        }
        audioRecBtn.setX(10 * pixelDensity);
        audioRecBtn.setY(-5 * pixelDensity);
        audioRecBtn.setVisibility(GONE);
        addView(audioRecBtn);

        audioRecBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another recording while one is running.
                // closeOnPageRecordingControls turns it back on.
                v.setClickable(false);
                initAudioEntry();
            }
        });
    }

    /**
     * Creates and renders the text EditText input for writing the new entry, preceded by the entry's date;
     */
    private void setTextInput() {
        //Determining today's date:
        Date today = new Date();
        DateFormat sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
        todayAsStr = sdf.format(today);

        //Retrieving data from SharedPreferences:
        recordedLastEntryDate = context.getSharedPreferences("com.dalranex.musiclessonnoter.ENTRY_DATE", Context.MODE_PRIVATE);
        String lastDateRecorded = recordedLastEntryDate.getString("LastEntryDate", "");

        //Testing if the date of this entry is different of the LogBook's last entry date, or identical to it; then creating the first line of text (with the date) of the entry:
        String entryDateStr;
        // An empty stored value means no date was recorded yet, so the first entry always counts
        // as a new date. A new date gets the red date line; a repeated date gets the blue one.
        if (!todayAsStr.equals(lastDateRecorded)) {     //If the entry date is a new date...
            newDate = true;     //Indicating that this entry is a new date and not a consecutive entry for the same date;
            entryDateStr = "<font face='Times' size='15' color='#FF0000'><b>" + todayAsStr + "</b></font><br/><br/>" +        //Creating the entry's date line
                    "&nbsp; &nbsp; &nbsp; <font face='Times' size='15' color='#004488'><b><u>Subject</u>:</b></font> &nbsp;";    //Creating the entry's Subject label;
        } else {    //If this entry's date is the same as the last entry date recorded in the App...
            newDate = false;    //Indicating that the entry date is the same as the last;
            entryDateStr = "<font face='Times' size='15' color='#004488'><b>" + todayAsStr + "</b></font><br/><br/>" +      //Creating the entry's date line
                    "&nbsp; &nbsp; &nbsp; <font face='Times' size='15' color='#004488'><b><u>Subject</u>:</b></font> &nbsp;";   //Creating the entry's Subject label;
        }

        //Creating the entry's text input:
        entryTextInput = new EditText(context);
        entryTextInput.setHorizontallyScrolling(false);
        // Leaves 80dp of width for the left offset and margin, and 100dp of height. At density 1
        // with the defaults, that is 520 x 388.
        LayoutParams etip = new LayoutParams((int) (screenWidth - 80 * pixelDensity), (int) (screenHeight / 2f - pixelDensity * 100));
        entryTextInput.setLayoutParams(etip);
        entryTextInput.setX(60 * pixelDensity);
        entryTextInput.setY(60 * pixelDensity);
        entryTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        entryTextInput.setGravity(Gravity.TOP);
        entryTextInput.setTextSize(20);
        entryTextInput.setTextColor(0xFF004488);
        entryTextInput.setText(Html.fromHtml(entryDateStr));
        headerLength = entryTextInput.length();
        entryTextInput.requestFocus();

        //Creating an ImageView among the EditText components to serve as a cursor for the stage:
        final ImageView addedCursor = new ImageView(context);
        addedCursor.setLayoutParams(new ViewGroup.LayoutParams((int) (2 * pixelDensity), (int) (24 * pixelDensity)));
        // Wide screens place the cursor at a fixed x and y. Narrower ones set only y, picked by
        // density.
        if (screenSWDP > 602) {
            addedCursor.setX(160 * pixelDensity);
            addedCursor.setY(100 * pixelDensity);
        } else {
            if (pixelDensity == 1)
                addedCursor.setY(120 * pixelDensity);
            else
                addedCursor.setY(126 * pixelDensity);
        }
        addedCursor.setBackgroundColor(0x99004488);
        addView(addedCursor);

        //trying to set a TextWatcher to the EditText to control characters as they are being added:
        entryTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence text, int start, int count, int before) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            //Controlling the line break and controlling the stage cursor:
            @Override
            public void afterTextChanged (Editable s) {
                //Getting and grabbing the current x & y coordinates of the current line:
                entryTextStr = s.toString();
                // getLineCount() is a count, so the last line's index is one less. getLineBounds
                // returns that line's baseline in the EditText's own coordinates, which becomes
                // currentLinePosY.
                int lineCount = entryTextInput.getLineCount();
                Rect bounds = new Rect();
                // currentLinePosY is reused for the drawn cursor, the audio markers, the recording
                // panel and the saved entry height. Each of those follows the last line of text,
                // not the caret line.
                currentLinePosY = entryTextInput.getLineBounds(lineCount - 1, bounds);

                //Moving the cursor with the addition of each letter or the line break inserted:
                int cursorPos = entryTextInput.getSelectionStart();
                Layout layout = entryTextInput.getLayout();
                if (screenSWDP < 720) {
                    // getPrimaryHorizontal is measured inside the EditText's layout, so a fixed dp
                    // offset moves it into this view's coordinates. For example, with density 2
                    // and a caret at 100px on a small screen, the cursor goes to 100 + 144 = 244.
                    addedCursor.setX(layout.getPrimaryHorizontal(cursorPos)+ 72 * pixelDensity);
                } else {
                    addedCursor.setX(layout.getPrimaryHorizontal(cursorPos)+ 70 * pixelDensity);
                }
                // The drawn cursor sits 40dp below the last line's baseline. At density 2 with a
                // baseline of 50, that is 130.
                addedCursor.setY(currentLinePosY + 40 * pixelDensity);

                //Controlling the enabling/disabling of button options related to the entry according to the changes on the text field:
                if (entryTextStr.length() > headerLength + 1) {
                    audioRecBtn.setVisibility(VISIBLE);
                    parentRef.presentSaveOption();
                } else {
                    audioRecBtn.setVisibility(GONE);
                    parentRef.hideSaveOption();
                }
            }
        });

        //Disabling selection of text on the EditText instance:
        entryTextInput.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick (View v) {
                //Consuming and disabling all long click events on the EditText to abort showing the context menu options for text selection:
                return true;
            }
        });
        // Returning true swallows every touch, so taps cannot move the caret or select text. The
        // text can only change through the keyboard.
        entryTextInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                //Consuming and disabling all touch events on the EditText related to text other than inserting:
                return true;
            }
        });

        addView(entryTextInput);

        //Using the InputMethodManager to toggle the keyboard for the user:
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard open so typing can start without a tap, since touches on the
        // field are consumed.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * This method starts writing the entry onto the stipulated entry file:
     */
    public void saveEntry() throws IOException, ClassNotFoundException {
        //Filling up the LogBookEntryData instance's data with all data relative to this entry:
        entryData.setEntryDateStr(todayAsStr);
        entryData.setNewDate(newDate);
        // Drops the rendered date and Subject header, headerLength characters, keeping only the
        // text typed after it. The save option is only presented while at least two characters
        // follow the header (see afterTextChanged), so at least two remain when saving from there.
        entryData.setEntryTextStr(entryTextStr.substring(headerLength));  //Discarding the "header" of the entry with the date and the "Subject", leaving only the text of the entry proper;
        entryData.setEntryAudioDataArr(audioDataArrayList);
        // The saved height is the last line's baseline plus 80dp. At density 2 with a baseline of
        // 300, that is 460.
        entryData.setEntryTotalHeight((int) (currentLinePosY + 80 * pixelDensity));

        //Retrieving the LogBookEntriesArrayList from the LogBook folder or creating a new one if the LogBook is empty:
        ArrayList<LogBookEntryData> logBookEntriesList;
        // The whole list is read, appended to and written back, so every save rewrites all earlier
        // entries.
        File entryAddressFile = new File(logBookFolder, "LogBookEntriesArrayList");
        if (entryAddressFile.exists()) {
            FileInputStream entriesFileStream = new FileInputStream(entryAddressFile);
            try {
                ObjectInputStream entriesObjectStream = new ObjectInputStream(entriesFileStream);
                logBookEntriesList = (ArrayList<LogBookEntryData>) entriesObjectStream.readObject();
            } finally {
                //Closing the file stream here also closes it when a corrupt file makes the object stream throw:
                entriesFileStream.close();
            }
        } else {
            logBookEntriesList = new ArrayList<>();
        }
        //Adding the new LogBookEntryData instance representing this entry to the retrieved ArrayList:
        logBookEntriesList.add(entryData);

        //Saving the ArrayList of LogBookEntryData instances to the LogBook folder:
        try {
            File file = new File(logBookFolder, "LogBookEntriesArrayList");
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(logBookEntriesList);
            oos.close();

            // The last entry date is stored only for a new date, and only after the list was
            // written without an exception. commit() writes synchronously.
            if (newDate) {
                SharedPreferences.Editor entryDateEditor = recordedLastEntryDate.edit();
                entryDateEditor.putString("LastEntryDate", todayAsStr);
                entryDateEditor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
            //The entry is not written, so it stays open and the parent LogBook tells the user:
            throw e;
        }

        //Removing the text input field and its commands from the display stage:
        removeEntryTextInput();

        //Instructing the parent LogBook to close this entry and restore the writing input controls:
        parentRef.closeEntryWrite();
    }

    /**
     * Method reverses the creation of the entry's text input field:
     */
    public void removeEntryTextInput() {
        //Concealing the keyboard:
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is the same toggle call used to show the keyboard, so here it hides the keyboard
        // that was shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

        //Removing the input field from the entry stage:
        removeView(entryTextInput);
        entryTextInput = null;
    }

    //////////////////////////////////////////// AUDIO RECORDING: //////////////////////////////////////////////////
    /**
     * Initiates the placement of the microphone "recording" icon and its starting animation:
     */
    private void initAudioEntry() {
        //Adding the audio recording marker (the microphone picture under the "veil" over the audio recording button):
        float audioMarkerFinalPos = currentLinePosY + 40 * pixelDensity;
        float audioMarkerInitialPos = 1 * pixelDensity;

        audioRecMarker = new ImageView(context);
        audioRecMarker.setImageResource(R.drawable.mic_rec_marker);
        audioRecMarker.setX(10);
        audioRecMarker.setY(audioMarkerInitialPos);
        addView(audioRecMarker);

        ObjectAnimator mkrRevealXAnim = ObjectAnimator.ofFloat(audioRecMarker, "X", 10, 10);

        mkrRevealXAnim.setDuration(400);
        mkrRevealXAnim.start();

        ObjectAnimator mkrRevealYAnim = ObjectAnimator.ofFloat(audioRecMarker, "Y", audioMarkerInitialPos, audioMarkerFinalPos);

        mkrRevealYAnim.setDuration(400);
        mkrRevealYAnim.start();

        //Adding a listener to the end of the marker's animation:
        mkrRevealYAnim.addListener(new Animator.AnimatorListener() {
            //cancel:
            @Override
            public void onAnimationCancel (final Animator animation) {
            }

            //end:
            @Override
            public void onAnimationEnd (final Animator animation) {
                try {
                    fadeDimFilter(true);
                    createRecordingFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //repeat:
            @Override
            public void onAnimationRepeat (Animator animation) {
                //Not used in this project:
            }

            //start:
            @Override
            public void onAnimationStart (Animator animation) {
            }
        });
    }

    /**
     * Method to create the audio recording file to be saved with the entry:
     */
    private void createRecordingFile() {
        if (audioDataArrayList == null) {
            audioDataArrayList = new ArrayList<>();
        }
        //Checking the current number of recorded audio sub entries:
        String[] audioInsertFiles = new File(logBookFolder, "Audio Inserts").list();
        // The file number is one more than the files already in the Audio Inserts folder. With 3
        // files present, the name becomes AudioEntry_4_ followed by today's date.
        int fNo = audioInsertFiles.length + 1;

        //Creating a new object to keep the data relative to each audio entry saved with the current Entry:
        LogBookAudioData aData = new LogBookAudioData();

        //Defining the y position to place the audio entry symbol on the entry:
        float symbolsYOffset;
        // The audio marker offset below the current line is larger on screens wider than 602dp.
        if (screenSWDP > 602) {
            symbolsYOffset = 40f;
        } else {
            symbolsYOffset = 20f;
        }

        aData.setEntryAudioMrkPosY(currentLinePosY + symbolsYOffset * pixelDensity);

        //Giving the instance the audio file's name:
        String audioRecFileName = "AudioEntry_" + fNo + "_" + todayAsStr + ".m4a";
        aData.setEntryAudioPath(audioRecFileName);

        //Adding the instance to the sub entry audio files' ArrayList:
        audioDataArrayList.add(aData);

        //Getting the absolute path for the creation of the recording file;
        audioFileAbsolutePath = logBookFolder.getAbsolutePath() + "/Audio Inserts/" + audioRecFileName;

        prepareAudioRecorder();
    }

    /**
     * Preparing the MediaRecorder instance for recording:
     */
    private void prepareAudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new MediaRecorder();
        }

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, and only then prepare().
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        audioRecorder.setOutputFile(audioFileAbsolutePath);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        audioRecorder.setAudioEncodingBitRate(128000);     //128000 = 128kbps
        audioRecorder.setAudioSamplingRate(44100);

        try {
            audioRecorder.prepare();
        } catch (IOException e) {
            e.getMessage();
        }

        // The panel and its chronometer are added first, so the timer starts alongside the
        // recording.
        renderOnPageRecControls();
        startRecording();
    }

    /**
     * This method adds the floating recording timer and its transport controls:
     */
    private void renderOnPageRecControls() {
        float xpos = 5f * pixelDensity;
        // The recording panel sits 90dp below the last line's baseline, under the audio marker.
        float ypos = currentLinePosY + 90 * pixelDensity;
        int bkgWidth;
        if (screenSWDP < 720) {
            bkgWidth = (int) (160 * pixelDensity);
        } else {
            bkgWidth = (int) (145 * pixelDensity);
        }

        //Rendering the floating on page controls: Rec Keypad Background:
        final ImageView onPageRecBkg = new ImageView(context);
        ViewGroup.LayoutParams recPadParams = new ViewGroup.LayoutParams(bkgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        onPageRecBkg.setLayoutParams(recPadParams);
        onPageRecBkg.setBackgroundResource(R.drawable.onpage_rec_panel_bkg);
        onPageRecBkg.setX(xpos);
        onPageRecBkg.setY(ypos);
        addView(onPageRecBkg);

        //Cancel Rec Button:
        final ImageView onPageCancelRecBtn = new ImageView(context);
        onPageCancelRecBtn.setBackgroundResource(R.drawable.onpage_cancel_btn_img);
        onPageCancelRecBtn.setX(xpos);
        onPageCancelRecBtn.setY(ypos);
        addView(onPageCancelRecBtn);

        //Stop Rec Button:
        final ImageView onPageStopRecBtn = new ImageView(context);
        onPageStopRecBtn.setBackgroundResource(R.drawable.onpage_stop_recording_btn_img);
        onPageStopRecBtn.setX(115 * pixelDensity + xpos);
        onPageStopRecBtn.setY(ypos);
        addView(onPageStopRecBtn);

        //Chronometer (on page and floating)
        final Chronometer onPageChronometer = new Chronometer(context);
        onPageChronometer.setX(65 * pixelDensity + xpos);
        onPageChronometer.setY(ypos + 6 * pixelDensity);
        onPageChronometer.setTextSize(22);
        onPageChronometer.setTextColor(0xFFFFFFFF);
        addView(onPageChronometer);

        //Centering the chronometer on the panel background whenever its layout changes:
        onPageChronometer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recentres the chronometer whenever its width changes as the digits grow. With a
                // 160px panel and a 100px chronometer it lands at xpos + 30, using integer
                // division.
                int chronWidth = right - left;
                onPageChronometer.setX(xpos + ((bkgWidth - chronWidth) / 2));
            }
        });

        onPageChronometer.start();

        //Adding the onClick listeners to the recorder controls' buttons:
        onPageCancelRecBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                closeOnPageRecordingControls(onPageCancelRecBtn, onPageChronometer, onPageStopRecBtn, audioRecMarker, onPageRecBkg);
                // Cancelling deletes the recorded file and the audio data added for it.
                if (audioFileAbsolutePath != null) {
                    File f = new File(audioFileAbsolutePath);
                    f.delete();
                }
                audioDataArrayList.remove(audioDataArrayList.size() - 1);
                fadeDimFilter(false);
            }
        });
        onPageStopRecBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                closeOnPageRecordingControls(onPageCancelRecBtn, onPageChronometer, onPageStopRecBtn, audioRecMarker, onPageRecBkg);
                fadeDimFilter(false);

                // A recording stopped before any audio came leaves no file, and so no insert.
                if (new File(audioFileAbsolutePath).exists()) {
                    placeAudioPlayMarker();
                } else {
                    audioDataArrayList.remove(audioDataArrayList.size() - 1);
                }
            }
        });
    }

    /**
     * This method closes the Rec control panel following either the abortion of the audio recording session or the finalization of the recording and saving;
     */
    private void closeOnPageRecordingControls(ImageView cancelRecBtn, Chronometer chronometer, ImageView stopRecBtn, ImageView recMarker, ImageView recPanelBkg) {
        // The recorder is stopped and released before the controls are removed, so the file is
        // finalized whether the session was cancelled or stopped.
        releaseAudioRecorder();

        removeView(cancelRecBtn);
        chronometer.stop();
        removeView(chronometer);
        removeView(stopRecBtn);
        removeView(recMarker);
        removeView(recPanelBkg);

        audioRecBtn.setClickable(true);
    }

    /**
     * Places the small audio icon on the stage following the creation of the audio file inserted with the entry;
     */
    private void placeAudioPlayMarker() {
        ImageView audioPlayMarker = new ImageView(context);
        audioPlayMarker.setImageResource(R.drawable.audio_note_symbol);
        audioPlayMarker.setX(5 * pixelDensity);
        audioPlayMarker.setY(currentLinePosY + 40 * pixelDensity);
        addView(audioPlayMarker);
    }

    /**
     * Launches the recording of audio onto the recording file:
     */
    private void startRecording() {
        audioRecorder.start();
    }

    /**
     * This method ends the recording:
     */
    private void releaseAudioRecorder() {
        // stop() comes before release(). Nulling the field makes prepareAudioRecorder build a
        // fresh recorder next time, since a released one cannot be reused.
        try {
            audioRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio came: the file holds no recording, so it is not kept.
            new File(audioFileAbsolutePath).delete();
        }
        audioRecorder.release();
        audioRecorder = null;
    }

    /**
     * Toggles the semi-transparent dimming filter:
     * @param showHide true to fade the filter in, false to fade it out
     */
    private void fadeDimFilter(boolean showHide) {
        // By default the filter fades out from 1 to 0. Passing true reverses this to a fade in.
        float initAlpha = 1;
        float finalAlpha = 0;
        if (showHide) {
            // The filter is made visible before fading in, since an animation on a GONE view is
            // not drawn.
            dimmingFilter.setVisibility(VISIBLE);
            initAlpha = 0;
            finalAlpha = 1;
        }

        Animation fadeDimmingFilter = new AlphaAnimation(initAlpha, finalAlpha);

        fadeDimmingFilter.setDuration(400);

        //Adding an end animation listener and concealing the dimming filter whenever it is being concealed:
        fadeDimmingFilter.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd (Animation animation) {
                //Hiding the dimming filter only after its fading out:
                if (!showHide) {
                    dimmingFilter.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat (Animation animation) {
                //This Overridden method is only provided for compatibility to other APIs, not used on this project;
            }

            @Override
            public void onAnimationStart (Animation animation) {
                //This Overridden method is only provided for compatibility to other APIs, not used on this project;
            }
        });

        dimmingFilter.startAnimation(fadeDimmingFilter);
    }
}
