package com.dalranex.musiclessonnoter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An overlay on a lesson page for recording audio notes: Inline Notes are placed at a tapped point
 * and finished through the cues panel, and General Notes are named by the user and stored per
 * lesson.
 */
public class Fragment_AudioNotes extends Fragment {

    private static final String LESSONS_DIR_PATH = "lessons_dir_path";
    private static final String PAGE_INDEX = "page_index";
    private static final String INSTANT_GEN_NOTE = "instant_gen_note";
    private static final String LONGPRESS_X = "longpress_x";
    private static final String LONGPRESS_Y = "longpress_y";

    private static final int INLINE_NOTE = 100;
    private static final int GENERAL_NOTE = 200;

    private float pixelDensity;
    private boolean isPhone;
    private int screenWidth, screenHeight;
    private ViewGroup fragmentViewContainer, audioNotesTempContainer;
    private ImageView dimmingFilter, audioRecMarker, inputBkgImg, recordingIndicator, inlineNoteMusicImg, inlineNoteOptionSelectedImg, genNotePageImg;
    private TextView actionModeLbl, inlineNoteTypeLabel, generalNoteTypeLabel, genAudioNoteLbl;
    private Button genNoteNameAcceptBtn, genNoteStartBtn, quickHintBtn, helpBtn;
    private HintLabel hintLabel;
    private FrameLayout hintLabelsContainer;
    private InlineNoteData inlineAudioNoteData;
    private MediaRecorder audioRecorder;
    private EditText noteLabelInput;
    private File lessonFolder, pageNotesHashMapFile;
    private HashMap<String, ArrayList<InlineNoteData>> pageNotesHashMap;
    private ArrayList<InlineNoteData> audioNotesDataArr;
    private String lessonsDirPath, audioFileTempPath, userGivenNoteName;
    private boolean isRecording, isSaving, hintLabels, soundEffectsON, instantGenNote;
    private int counter, noteType;
    private float longPressX, longPressY;
    private int pageIndex = -1;
    private Timer delayTimer;
    private Context context;

    /**
     * Coordinates of 0 mean the fragment was not opened from a long press on the page.
     */
    public static Fragment_AudioNotes createAudioNotesControls(String lessonsDirPath, int pageIdx, boolean genNote, float longpressTapX, float longpressTapY) {

        Fragment_AudioNotes fragmentAudioNotes = new Fragment_AudioNotes();

        Bundle args = new Bundle();
        args.putString(LESSONS_DIR_PATH, lessonsDirPath);
        args.putInt(PAGE_INDEX, pageIdx);
        args.putBoolean(INSTANT_GEN_NOTE, genNote);
        args.putFloat(LONGPRESS_X, longpressTapX);
        args.putFloat(LONGPRESS_Y, longpressTapY);
        fragmentAudioNotes.setArguments(args);

        return fragmentAudioNotes;
    }


    @Override
    public void onCreate(Bundle savedStates) {
        super.onCreate(savedStates);

        lessonsDirPath = getArguments().getString(LESSONS_DIR_PATH);
        pageIndex = getArguments().getInt(PAGE_INDEX);
        instantGenNote = getArguments().getBoolean(INSTANT_GEN_NOTE);
        longPressX = getArguments().getFloat(LONGPRESS_X);
        longPressY = getArguments().getFloat(LONGPRESS_Y);

        context = getActivity();
        SharedPreferences screenMetricsRef = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // These defaults apply only when no screen metrics were stored.
        screenWidth = screenMetricsRef.getInt("ScreenWidth", 600);
        screenHeight = screenMetricsRef.getInt("ScreenHeight", 976);
        pixelDensity = screenMetricsRef.getFloat("PixelDensity", 1.0f);
        // Note Type Variable
        if (!instantGenNote)
            noteType = INLINE_NOTE;
        else
            noteType = GENERAL_NOTE;
        // Check on the user preferences
        SharedPreferences togglePrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        hintLabels = togglePrefs.getBoolean("AudioNotesHintLbl", true);
        soundEffectsON = togglePrefs.getBoolean("SoundEffects", true);
        isPhone = screenMetricsRef.getBoolean("DeviceType", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedStates) {

        fragmentViewContainer = (ViewGroup) layoutInflater.inflate(R.layout.frgm_audionotes, viewGroup, false);

        dimmingFilter = fragmentViewContainer.findViewById(R.id.dim_filter);
        // Claiming every touch keeps the page underneath from reacting while the filter is shown.
        dimmingFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // An instant General Note starts with the page already dimmed.
        if (noteType == GENERAL_NOTE)
            // If the instant-recording of a General Audio Note was initiated
            fadeDimFilter(true);

        setAudioNotesTempContainer();
        setActionBarControls();
        setToolBarControls();
        proceedWithSpecificOptions();

        return fragmentViewContainer;
    }


    private void setAudioNotesTempContainer() {
        // Queries the page' current state status
        Page_currentStateMetrics pageStateMetrics = ((Activity_Lesson_Practice)getActivity()).queryCurrentPageStateMetrics();

        // The special container visually duplicating the note temporarily
        audioNotesTempContainer = fragmentViewContainer.findViewById(R.id.audio_notes_temp_container);
        audioNotesTempContainer.setScaleX(pageStateMetrics.getScaleX());
        audioNotesTempContainer.setScaleY(pageStateMetrics.getScaleX());
        audioNotesTempContainer.setPivotX(pageStateMetrics.getPivotPointX());
        audioNotesTempContainer.setPivotY(pageStateMetrics.getPivotPointY());
        audioNotesTempContainer.setScrollX((int)pageStateMetrics.getScrollOffsetX());
        audioNotesTempContainer.setScrollY((int)pageStateMetrics.getScrollOffsetY());
        // Checks the current zoom state of the page
        if (pageStateMetrics.getScaleX() > 1.00f)
            updateViewsScaleAndPosition(1.00f, 0.00f, 0.00f, false);

        audioNotesTempContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
            	// If a General Note is selected or a note is being recorded or saved, don't continue on
            	if (noteType == GENERAL_NOTE || isRecording || isSaving)
            		return false;

                int action = event.getActionMasked();
                switch (action) {
                    // ACTION_DOWN must be claimed, or the matching ACTION_UP never reaches this
                    // listener.
                    case MotionEvent.ACTION_DOWN:
                        // Captures to return positive
                        return true;
                    case MotionEvent.ACTION_UP:

                        if (hintLabel != null)
                            hideHintLabel();

                        // Defines that the X position can't go over the screen's borders
                        float posX;
                        // The tap is clamped to the visible area. With density 2 and a width of
                        // 1200, X is kept within 80..1080; with a height of 1952, Y stays within
                        // 70..1612.
                        float minPosX = 40 * pixelDensity, maxPosX = screenWidth - 60 * pixelDensity;
                        if (event.getX() < minPosX)
                            posX = minPosX;
                        else if (event.getX() > maxPosX)
                            posX = maxPosX;
                        else
                            posX = event.getX();
                        // Defines that the Y position can't go over the screen's borders
                        float posY;
                        float minPosY = 35 * pixelDensity, maxPosY = screenHeight - 170 * pixelDensity;
                        if (event.getY() < minPosY)
                            posY = minPosY;
                        else if (event.getY() > maxPosY)
                            posY = maxPosY;
                        else
                            posY = event.getY();
                        // Accommodates the marker position for existing scroll and zoom of the page
                        posX += audioNotesTempContainer.getScrollX();
                        posY += audioNotesTempContainer.getScrollY();
                        // The touch position will define the note placement
                        placeTempAudioNoteMarker(posX, posY);
                        return true;
                }
                return true;
            }
        });
    }


    private void setActionBarControls() {

        Button returnBtn = fragmentViewContainer.findViewById(R.id.return_to_standby_btn);
        returnBtn.bringToFront();
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the recording of a note
                releaseResourcesOnCancellation();
                // Exits the Fragment and returns to normal view
                try {
                    exitAudioNotesFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The Action Mode Label
        actionModeLbl = fragmentViewContainer.findViewById(R.id.lesson_action_mode);
        actionModeLbl.setText("Tap at Related Selection");
        // The Quick Hint Button
        quickHintBtn = fragmentViewContainer.findViewById(R.id.audio_notes_quick_hint_btn);
        quickHintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the hint is visible, a second press is ignored.
                if (hintLabelsContainer.getVisibility() == View.VISIBLE)
                    // If a tip label is in view exits on second press of the button
                    return;
                // Displays the label with the instructions
                displayHintLabel(view);
            }
        });
        // For non-phone devices
        if (!isPhone) {
            // Help Instructions Button
            helpBtn = fragmentViewContainer.findViewById(R.id.audio_notes_help_btn);
        }
    }


    private void setToolBarControls() {

        // Inline Note type option
        inlineNoteTypeLabel = fragmentViewContainer.findViewById(R.id.inline_anote_type_label);
        inlineNoteMusicImg = fragmentViewContainer.findViewById(R.id.inline_anote_music_img);
        inlineNoteOptionSelectedImg = fragmentViewContainer.findViewById(R.id.inline_anote_selected_img);
        // General Note type option
        generalNoteTypeLabel = fragmentViewContainer.findViewById(R.id.gen_anote_type_label);
        genNotePageImg = fragmentViewContainer.findViewById(R.id.gen_anote_music_page);
        genNoteStartBtn = fragmentViewContainer.findViewById(R.id.gen_anote_start_btn);
        genNoteStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGeneralNoteRecording();
            }
        });
    }

    private void proceedWithSpecificOptions() {

        createHintLabel();
        // A long-press X of 0 is treated as "no long press". The hint appears by itself only while
        // the stored preference is still true, and displayHintLabel sets it to false.
        if (hintLabels && !instantGenNote && longPressX == 0)
            // If hint labels preference is on and no note was requested directly
            displayHintLabel(null);

        if (instantGenNote)
            // If an instant General Note was requested
            startGeneralNoteRecording();
        else if (longPressX > 0) {
            // If the call came from a long press touch in the document
            noteType = INLINE_NOTE;
            // Hides hint label in case one is on Screen
            if (hintLabel != null)
                hideHintLabel();
            // Set note recording phase so as to avoid multiple note placements/recordings
            isRecording = true;
            // Creates and places the audio note marker on the tempContainer view
            placeTempAudioNoteMarker(longPressX + 14 * pixelDensity, longPressY + 24 * pixelDensity);
        }
    }

    /**
     * Returns the toolbar to the type-choice state after a cancelled recording and drops the
     * dimming.
     */
    private void activateInlineNoteType() {

        inlineNoteTypeLabel.setVisibility(View.VISIBLE);
        inlineNoteMusicImg.setVisibility(View.VISIBLE);
        inlineNoteOptionSelectedImg.setVisibility(View.VISIBLE);
        genNoteStartBtn.setVisibility(View.VISIBLE);
        generalNoteTypeLabel.setVisibility(View.VISIBLE);
        genNotePageImg.setVisibility(View.VISIBLE);
        // Makes sure attribute is set properly
        noteType = INLINE_NOTE;
        // Fade out dimming filter if any
        if (dimmingFilter.getVisibility() == View.VISIBLE)
            fadeDimFilter(false);
        // Makes sure hint labels are hidden
        if (hintLabel != null)
            hideHintLabel();
    }

    private void startGeneralNoteRecording() {

        inlineNoteOptionSelectedImg.setVisibility(View.GONE);
        genNoteStartBtn.setVisibility(View.GONE);
        // Updates type attribute
        noteType = GENERAL_NOTE;
        if (dimmingFilter.getVisibility() == View.GONE)
            // If the dimming filter is not displayed
            fadeDimFilter(true);
        // A message to be displayed temporarily above the dimming filter
        Typeface droidSerifRegular = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Regular.ttf");
        genAudioNoteLbl = new TextView(context);
        genAudioNoteLbl.setId(View.generateViewId());
        genAudioNoteLbl.setText("Recording\nGeneral Audio Note ...");
        genAudioNoteLbl.setTextSize(44);
        genAudioNoteLbl.setTextColor(Color.WHITE);
        genAudioNoteLbl.setTypeface(droidSerifRegular);
        genAudioNoteLbl.setMinLines(2);
        genAudioNoteLbl.setGravity(Gravity.CENTER);
        // Positions it correctly on the dim filter
        ConstraintLayout mainLayout = (ConstraintLayout) fragmentViewContainer;
        ConstraintSet set = new ConstraintSet();
        // Creates and applies sizing parameters
        ConstraintLayout.LayoutParams layParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        genAudioNoteLbl.setLayoutParams(layParams);
        // Adds it to the main layout
        mainLayout.addView(genAudioNoteLbl);
        // Constrains its position
        set.clone(mainLayout);
        set.connect(genAudioNoteLbl.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(genAudioNoteLbl.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(genAudioNoteLbl.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(genAudioNoteLbl.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.setVerticalBias(genAudioNoteLbl.getId(), 0.4f);
        set.applyTo(mainLayout);

        if (hintLabel != null)
            // Disable tip form
            hideHintLabel();

        try {
            // Proceeds in creating the temporary file in which the audio recording will be saved
            createTempRecordingFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createTempRecordingFile() {
        // Creates a temporary file in which the user's recording will be saved
        File externObjDir = context.getExternalFilesDir(null);
        File tempRecordingsDir = new File(externObjDir, "Recordings TempFiles");
        // Sets the absolute path of the temp audio file
        audioFileTempPath = tempRecordingsDir.getAbsolutePath() + "/" + "TempAudioFile.m4a";
        // Proceeds in prepare the recorder for initiating recording
        prepareAudioRecorder(audioFileTempPath);
    }

    private void prepareAudioRecorder(String filePath) {

        if (audioRecorder == null)
            audioRecorder = new MediaRecorder();

        // Proper recording prep sequence
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        audioRecorder.setOutputFile(filePath);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        audioRecorder.setAudioEncodingBitRate(128000);
        audioRecorder.setAudioSamplingRate(44100);

        try {
            audioRecorder.prepare();
        } catch (IOException e) {
            // Notifies user that an error has occurred
            audioRecorderPrepareFailAlert();
            // Abort any action and close fragment view
            releaseResourcesOnCancellation();

            e.printStackTrace();
            return;
        }

        renderRecordingControls();
        // Initiates the recording
        startRecording();
    }


    private void audioRecorderPrepareFailAlert() {

        String headerMsg = context.getString(R.string.alert_audio_prepare_failed_header);
        String failMsg = context.getString(R.string.alert_audio_prepare_failed_message);
        displayAlert(headerMsg, failMsg, false);
    }


    /**
     * The marker flies in from the bottom-left (x=2, y=height-132dp) over 400 ms. Both animators
     * share the duration, and recording starts only when the Y animation ends.
     */
    private void placeTempAudioNoteMarker(float posX, float posY) {

        if (soundEffectsON) {
            // Plays the transition sound
            MediaPlayer sndPlayer = MediaPlayer.create(context, R.raw.place_note);
            // Each one-shot player releases itself when playback ends.
            sndPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            sndPlayer.start();
        }
        // Starting Y position for marker placement animation
        float startPosY = screenHeight - 132 * pixelDensity;
        // Positions note marker image at an appropriate place
        float mrkWidthOffset = 14 * pixelDensity;
        float mrkHeightOffset = 30 * pixelDensity;
        posX -= mrkWidthOffset;
        posY -= mrkHeightOffset;
        // Creates the temp instance of the currently used InlineNoteData instance
        inlineAudioNoteData = new InlineNoteData();
        inlineAudioNoteData.setMrkPosX(posX - (10 * pixelDensity));
        inlineAudioNoteData.setMrkPosY(posY - (10 * pixelDensity));
        // Creates the marker image
        audioRecMarker = new ImageView(context);
        audioRecMarker.setImageResource(R.drawable.mic_rec_marker);
        audioRecMarker.setX(2);
        audioRecMarker.setY(startPosY);
        audioNotesTempContainer.addView(audioRecMarker);

        ObjectAnimator translateX = ObjectAnimator.ofFloat(audioRecMarker, "X", 2, posX);
        translateX.setDuration(400);
        translateX.start();
        ObjectAnimator translateY = ObjectAnimator.ofFloat(audioRecMarker, "Y", startPosY, posY);
        translateY.setDuration(400);
        translateY.start();
        translateY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Leaving the mode while the marker flies in starts no recording
                if (!isAdded())
                    return;
                try {
                    fadeDimFilter(true);
                    // Proceeds in creating the temporary file in which the audio recording will be saved
                    createTempRecordingFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void renderRecordingControls() {

        // Hiding type options of the toolbar
        inlineNoteTypeLabel.setVisibility(View.INVISIBLE);
        inlineNoteOptionSelectedImg.setVisibility(View.INVISIBLE);
        inlineNoteMusicImg.setVisibility(View.INVISIBLE);
        generalNoteTypeLabel.setVisibility(View.GONE);
        genNotePageImg.setVisibility(View.GONE);
        genNoteStartBtn.setVisibility(View.GONE);

        actionModeLbl.setVisibility(View.VISIBLE);
        // Renders the mic highlight
        final ImageView micHighlight = fragmentViewContainer.findViewById(R.id.mic_highlight);
        micHighlight.setVisibility(View.VISIBLE);
        // Renders the recording Stop button
        final Button stopBtn = fragmentViewContainer.findViewById(R.id.stop_audio_rec_btn);
        stopBtn.setVisibility(View.VISIBLE);
        stopBtn.setX(stopBtn.getX());
        // Renders the chronometer
        final Chronometer chronometer = fragmentViewContainer.findViewById(R.id.audio_recording_chronometer);
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setX(chronometer.getX());
        // Renders the recording indicator light
        recordingIndicator = fragmentViewContainer.findViewById(R.id.recording_indicator);
        recordingIndicator.setVisibility(View.VISIBLE);
        recordingIndicator.setX(recordingIndicator.getX());

        // Setting the base to now makes the chronometer count from 0:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // A cancel recording button
        final Button cancelGenNoteBtn = fragmentViewContainer.findViewById(R.id.cancel_recording_anote_btn);
        cancelGenNoteBtn.setVisibility(View.VISIBLE);
        cancelGenNoteBtn.setX(cancelGenNoteBtn.getX());

        // Sets a Listener to the Stop recording button and displays the appropriate Cues Panel
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the recording status indicators while on saving state
                removeRecordingControls(micHighlight, chronometer, stopBtn, cancelGenNoteBtn);
                try {
                    if (noteType == INLINE_NOTE) {
                        // Initiates rendering the Cues Panel
                        displayCuesTemplates();
                    }
                    else {
                        // Launches text editor to input General Note's custom label
                        launchTextEditor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel deletes the recording and clears isSaving. Since isRecording is already false,
        // taps on the page place a new marker again.
        cancelGenNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeRecordingControls(micHighlight, chronometer, stopBtn, cancelGenNoteBtn);
                // Deletes the current recorded recording
                if (audioFileTempPath != null) {
                    File recFile = new File(audioFileTempPath);
                    recFile.delete();
                }
                isSaving = false;
                quickHintBtn.setVisibility(View.VISIBLE);
                if (!isPhone)
                    helpBtn.setVisibility(View.VISIBLE);
                // Reset the GeneralNote-Inline type selection
                activateInlineNoteType();
                // Play sound at the discard
                if (soundEffectsON) {
                    // Plays the throw away sound
                    MediaPlayer sndPlayer = MediaPlayer.create(context, R.raw.throw_away);
                    sndPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    sndPlayer.start();
                }
            }
        });
    }

    /**
     * A 500 ms fade that reverses forever gives one full blink per second; removeRecordingControls
     * ends it with clearAnimation().
     */
    private void flashRecordingIndicator() {

        Animation lightAnim = new AlphaAnimation(0.00f, 1.00f);
        lightAnim.setDuration(500);
        lightAnim.setRepeatMode(Animation.REVERSE);
        lightAnim.setRepeatCount(Animation.INFINITE);
        lightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recordingIndicator.startAnimation(lightAnim);
    }

    private void removeRecordingControls(ImageView micHLImg, Chronometer chronometerRef, Button stopBtnRef, Button cancelBtnRef) {

        // First stops the recording
        releaseAudioRecorder();
        // Stops the recording status indicators
        micHLImg.setVisibility(View.GONE);
        // The flying marker is removed here; the inline path draws its own insertion symbol
        // afterwards.
        audioNotesTempContainer.removeView(audioRecMarker);
        recordingIndicator.clearAnimation();
        recordingIndicator.setVisibility(View.GONE);
        chronometerRef.stop();
        chronometerRef.setVisibility(View.GONE);
        stopBtnRef.setVisibility(View.GONE);
        // Removes the Cancel Recording button
        cancelBtnRef.setVisibility(View.GONE);
    }

    /**
     * isRecording becomes true only after start(), so releaseAudioRecorder calls stop() only on a
     * recorder that has actually started; MediaRecorder.stop() throws IllegalStateException
     * otherwise.
     */
    private void startRecording() {
        // Starts the recording
        audioRecorder.start();
        // Initiates the flash indicator
        flashRecordingIndicator();
        // Set the corresponding flag
        isRecording = true;
        quickHintBtn.setVisibility(View.GONE);
        if (!isPhone)
            helpBtn.setVisibility(View.GONE);
    }


    /**
     * audioRecorder is null here when onPause has already released it. isSaving=true marks the
     * phase after recording, which blocks page taps and lets releaseResourcesOnCancellation remove
     * the label input.
     */
    private void releaseAudioRecorder() {

        if (isRecording) {
            // Ensures it gets to stop only while recording
            try {
                audioRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio came: the file holds no recording, so it is not kept
                new File(audioFileTempPath).delete();
            }
            isRecording = false;
        }
        // Release the resources
        if (audioRecorder != null)
            audioRecorder.release();
        audioRecorder = null;
        // Set the necessary flags
        isSaving = true;
        quickHintBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Panel sizes are in dp. With density 2 and a width of 1200, a marker X below 880 puts the
     * panel 160px to its right, otherwise 160px to its left. A marker Y below 500 pins the panel
     * at 120; one above height-560 pins it at height-960; anything else puts it at markerY-400.
     */
    private void displayCuesTemplates() {
        // Readjusts the position of the cues panel for a better display
        float mrkPosX = inlineAudioNoteData.getMrkPosX();
        float mrkPosY = inlineAudioNoteData.getMrkPosY();
        float cuesPanelWidth = 80;
        float cuesPanelHeight = 400;
        float panelPosX, panelPosY;
        if (mrkPosX < screenWidth - 160 * pixelDensity)
            panelPosX = mrkPosX + cuesPanelWidth * pixelDensity;
        else
            panelPosX = mrkPosX - cuesPanelWidth * pixelDensity;
        if (mrkPosY < 250 * pixelDensity)
            panelPosY = 60 * pixelDensity;
        else if (mrkPosY > screenHeight - 280 * pixelDensity)
            panelPosY = screenHeight - 480 * pixelDensity;
        else
            panelPosY = mrkPosY - 200 * pixelDensity;   // roughly centers Cues Panel on marker note Y
        // Displays final note position mark on page
        ImageView insertionPointImg = new ImageView(context);
        insertionPointImg.setImageResource(R.drawable.audio_note_symbol);
        insertionPointImg.setX(mrkPosX);
        // The final note symbol is drawn 22dp below the stored marker Y.
        insertionPointImg.setY(mrkPosY + 22 * pixelDensity);
        audioNotesTempContainer.addView(insertionPointImg);
        // Creates the pinned cues container
        PinnedCuesScrollerContainer cuesContainer = new PinnedCuesScrollerContainer(context, 0);
        // Creates a scrollable view placing it next to the recorded note's marker
        ScrollView notesCuesScroller = new ScrollView(context);
        int width = (int)(cuesPanelWidth * pixelDensity);
        int height = (int) (cuesPanelHeight * pixelDensity);
        RelativeLayout.LayoutParams cuesCntnrLayParams = new RelativeLayout.LayoutParams(width, height);
        notesCuesScroller.setLayoutParams(cuesCntnrLayParams);
        // Sets Padding for both top and bottom ends
        int padding = (int) (8 * pixelDensity);
        int bottomPadding = (int) (10 * pixelDensity);
        notesCuesScroller.setPadding(0, padding, 0, bottomPadding);
        // Position the cues strings container
        notesCuesScroller.setX(panelPosX);
        notesCuesScroller.setY(panelPosY);
        // Sets the panel background
        notesCuesScroller.setBackgroundResource(R.drawable.cues_floating_panel);
        // Placing the list of cues on the scroller
        notesCuesScroller.addView(cuesContainer);
        // Place the scroller on the temporary container
        audioNotesTempContainer.addView(notesCuesScroller);
    }


    /**
     * Finishes an inline note with the chosen marker image and label. Any error while saving shows
     * the failure alert, whose OK button closes the fragment.
     */
    public void completeRecording(int ringRef, String markerLbl) {
        // Update the InlineNoteData with recording info
        inlineAudioNoteData.setMarkerImgId(ringRef);
        inlineAudioNoteData.setMarkerLbl(markerLbl);
        // Process the new recording
        try {
            createSavedRecordingFile(INLINE_NOTE);
        } catch (Exception e) {
            e.printStackTrace();
            // Notifies the user that the recording failed saving to permanent storage
            initFailedSaveAlert();
        }
    }

    private void createSavedRecordingFile(int noteTypeRef) throws Exception {
        // Create lesson's directory if does not already exist
        Date date = new Date();
        String folderName = "Lesson on " + SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date);
        // lessonsDirPath is joined without a separator, so it must already end with one. All notes
        // made on the same calendar day share one "Lesson on <medium date>" folder, and its name
        // follows the device locale.
        lessonFolder = new File(lessonsDirPath + folderName);
        lessonFolder.mkdir();
        // If the folder is successfully found or created
        if (lessonFolder.exists()) {

            if (noteTypeRef == INLINE_NOTE) {
                createInlineAudioNoteFile();
            } else {
                createGenNoteAudioFile();
            }
        }
    }

    private void createInlineAudioNoteFile() throws Exception {

        // Page folders are numbered from 1: pageIndex 0 maps to "Page 1".
        File pageFolder = new File(lessonFolder, "Page " + (pageIndex + 1));
        pageFolder.mkdir();
        // Creates the file in which the array of notes and images will be saved
        pageNotesHashMapFile = new File(pageFolder, "PageNotesMap");
        int recordingSeqNum = 1;
        // If the PageNotesMap wasn't just created wouldn't make sense to overwrite it with a HashMap instance
        if (pageNotesHashMapFile.exists()) {
            // Initiate streams from this existing path with old Page Notes Map file
            FileInputStream fileInputStream = new FileInputStream(pageNotesHashMapFile);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // Updates the HashMap from the previously saved File
            pageNotesHashMap = (HashMap<String, ArrayList<InlineNoteData>>) objectInputStream.readObject();
            objectInputStream.close();
            // If recording notes already exist for this page
            if (pageNotesHashMap.get("RecordingNotes") != null) {
                // Defines the last file name and the sequence number updating necessary variables
                ArrayList<Integer> currPageRecNums = new ArrayList<>();
                for (InlineNoteData noteData : pageNotesHashMap.get("RecordingNotes")) {
                    String audioTempPath = noteData.getRecordingPath();
                    // The sequence number is the text between the last '_' and the final four
                    // characters, so "AudioNote_7.m4a" gives "7"; any stored path without digits
                    // there throws NumberFormatException.
                    String seqNumChar = audioTempPath.substring(audioTempPath.lastIndexOf('_') + 1, audioTempPath.length() - 4);
                    int recSeqNum = Integer.parseInt(seqNumChar);
                    // Adds to list of sequence number to later check on
                    currPageRecNums.add(recSeqNum);
                }
                // Sorts the recording sequence numbers in list and retrieves latest one reported
                Collections.sort(currPageRecNums);
                int biggestNumIdx = currPageRecNums.size() - 1;
                recordingSeqNum = currPageRecNums.get(biggestNumIdx) + 1;

                // Refreshes the current ArrayList<InlineNoteData> by updating it with the refreshed HashMap instance
                audioNotesDataArr = pageNotesHashMap.get("RecordingNotes");
            } else
                audioNotesDataArr = new ArrayList<>();
        } else {
            // Initiates both arrays instances
            pageNotesHashMap = new HashMap<>();
            audioNotesDataArr = new ArrayList<>();
        }
        // Final Audio Note name composition
        String audioNoteFilename = "AudioNote_" + recordingSeqNum + ".m4a";
        String audioNoteFolderPath = pageFolder.getAbsolutePath();
        // Complete path of Audio Note to be moved to the specific location
        inlineAudioNoteData.setRecordingPath(audioNoteFilename);
        // Proceeds in saving the <<tempRecording>> as final <<inline>> Audio Note
        saveInlineAudioNote(audioNoteFolderPath + "/" + audioNoteFilename);
    }

    private void saveInlineAudioNote(String audioNotePath) throws Exception {

        // Retrieves File object of the temporary recording
        File tempRecordingFile = new File(audioFileTempPath);
        // Moves the file to the final destination
        boolean fileSaved = tempRecordingFile.renameTo(new File(audioNotePath));
        if (fileSaved) {
            // Updates the appropriate ArrayList
            audioNotesDataArr.add(inlineAudioNoteData);
            // Places the <<updated>> ArrayList<InlineNoteData> into the page HASHMAP
            pageNotesHashMap.put("RecordingNotes", audioNotesDataArr);
            // After updating the HashMap adds it to the file once again
            FileOutputStream fileOutputStream = new FileOutputStream(pageNotesHashMapFile);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // Saving of object in a file
            objectOutputStream.writeObject(pageNotesHashMap);
            objectOutputStream.close();
            // Updates page
            ((Activity_Lesson_Practice)getActivity()).requestUpdateInlineNotes(lessonFolder.getPath());
        } else
            initFailedSaveAlert();

        // Deletes temporary file handler
        tempRecordingFile.delete();

        // Exits AudioNotes creation sequence when operation was completed
        exitAudioNotesFragment();
    }

    /* START - operations for GENERAL NOTE only */

    private void launchTextEditor() {
        // If the temp TextView is displayed on dimming filter
        if (genAudioNoteLbl != null) {
            // Removes the genAudioNoteLbl TextView from the fragment main View layout
            fragmentViewContainer.removeView(genAudioNoteLbl);
        }
        // Creates and displays the note's label input background image
        inputBkgImg = new ImageView(context);
        inputBkgImg.setImageResource(R.drawable.gen_audio_note_lbl_input_bkg);
        if (!isPhone)
            inputBkgImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        else
            inputBkgImg.setLayoutParams(new FrameLayout.LayoutParams((int) (274 * pixelDensity), FrameLayout.LayoutParams.WRAP_CONTENT));
        inputBkgImg.setVisibility(View.INVISIBLE);
        fragmentViewContainer.addView(inputBkgImg);
        // Creates the EditText field for capturing the audio note's label
        noteLabelInput = new EditText(context);
        noteLabelInput.setLayoutParams(new FrameLayout.LayoutParams((int) (260 * pixelDensity), FrameLayout.LayoutParams.WRAP_CONTENT));
        // Appearance Properties
        noteLabelInput.setPadding(0, 0, 0, 0);
        noteLabelInput.setMaxLines(1);
        // Labels are single-line and at most 30 characters; the label becomes the file name as
        // typed.
        noteLabelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        noteLabelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        noteLabelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Location properties will be determined later on !!!
        noteLabelInput.setBackgroundColor(Color.TRANSPARENT);
        noteLabelInput.setTextSize(18);
        noteLabelInput.setTextColor(0xff002244);
        noteLabelInput.requestFocusFromTouch();
        // Confirms note breadcrumb label
        genNoteNameAcceptBtn = new Button(context);
        if (!isPhone) {
            genNoteNameAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            genNoteNameAcceptBtn.setBackgroundResource(R.drawable.btn_beige_bkg);
            genNoteNameAcceptBtn.setText("Accept");
            genNoteNameAcceptBtn.setGravity(Gravity.CENTER);
            genNoteNameAcceptBtn.setTextSize(19);
            genNoteNameAcceptBtn.setTextColor(Color.WHITE);
            genNoteNameAcceptBtn.setShadowLayer(1, 1, 1, Color.BLACK);
        } else {
            genNoteNameAcceptBtn.setLayoutParams(new FrameLayout.LayoutParams((int) (48 * pixelDensity), (int) (48 * pixelDensity)));
            genNoteNameAcceptBtn.setBackgroundResource(R.drawable.checkmark_btn_transp_frm);
        }
        genNoteNameAcceptBtn.setVisibility(View.INVISIBLE);
        fragmentViewContainer.addView(genNoteNameAcceptBtn);
        genNoteNameAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Proceeds in saving the anote to permanent folder
                    createSavedRecordingFile(GENERAL_NOTE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Adjusts location when the image gets fully loaded using two carefully designed listeners
        inputBkgImg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int leftRef, int topRef, int rightRef, int bottomRef, int oldLeftRef, int oldTopRef, int oldRightRef, int oldBottomRef) {
                if (!isPhone) {
                    // Tablets centre the image: a width of 1200 with an 800px image gives X=200.
                    // Phones use a fixed 20dp margin.
                    int xOffset = (screenWidth - (rightRef - leftRef)) / 2;
                    inputBkgImg.setX(xOffset);
                } else
                    inputBkgImg.setX(20 * pixelDensity);
                // Sets the position of the input Text field
                noteLabelInput.setX(inputBkgImg.getX() + 42 * pixelDensity);
                // Relocate the accept button adjacently to the image
                float inpNotePosX = inputBkgImg.getX();
                float inpNmWidth = inputBkgImg.getWidth();
                genNoteNameAcceptBtn.setX(inpNotePosX + inpNmWidth + 10 * pixelDensity);
            }
        });
        // The Y position for the input background image and then the text field follow
        noteLabelInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int leftRef, int topRef, int rightRef, int bottomRef, int oldLeftRef, int oldTopRef, int oldRightRef, int oldBottomRef) {
                // In order to disregard the first layout change from the initial null width and height values
                if (counter > 0) {
                    // Detects the accurate position in order to place the input just over the keyboard
                    Rect r = new Rect();
                    View decorView = getActivity().getWindow().getDecorView();
                    decorView.getWindowVisibleDisplayFrame(r);
                    // The visible frame excludes the soft keyboard. The text field sits 68dp above
                    // its bottom and the background and button 80dp above, so the text starts 12dp
                    // below the image top.
                    float yPos = r.height();
                    // Place the editText
                    noteLabelInput.setY(yPos - 68 * pixelDensity);
                    // Place the input background image adjusting it to the EditText
                    inputBkgImg.setY(yPos - 80 * pixelDensity);
                    // Just next to the input background image (xCoor is perfect from previous layout change event)
                    genNoteNameAcceptBtn.setY(yPos - 80 * pixelDensity);
                    // With all position changes adjustments complete, make image visible to the user
                    inputBkgImg.setVisibility(View.VISIBLE);
                }
                counter++;
            }
        });
        // Makes sure user has provided a valid for the Note file name
        noteLabelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editableTxt) {

                userGivenNoteName = editableTxt.toString();
                // The Accept button shows only while the label is non-empty.
                if (userGivenNoteName.length() > 0) {
                    // Makes confirmation button visible
                    genNoteNameAcceptBtn.setVisibility(View.VISIBLE);
                } else
                    genNoteNameAcceptBtn.setVisibility(View.INVISIBLE);
            }
        });
        // Ensure a proper sequence of actions from user
        noteLabelInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Checks to see if there is actual given text form user
                if(textView.getText().length() > 0 &&
                        ((actionId == EditorInfo.IME_ACTION_DONE) ||
                                (actionId == EditorInfo.IME_NULL) ||
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    try {
                        // Proceeds in saving the anote to permanent folder
                        createSavedRecordingFile(GENERAL_NOTE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Notifies the user that the note label is empty
                    initEmptyLabelAlert();
                }
                return false;
            }
        });
        fragmentViewContainer.addView(noteLabelInput);
        // Forces the keyboard to appear on user screen
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(noteLabelInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void createGenNoteAudioFile() {
        // Creates folder for saved notes if not created already and a new File handler for the NoteAudio file
        File genRecsDir = new File(lessonFolder, "General Notes");
        genRecsDir.mkdir();
        File noteAudioFile = new File(audioFileTempPath);
        // The General Note is stored as "<label>.m4a" in the lesson's "General Notes" folder. A
        // label a note of the lesson already has is refused, so that note is kept and another
        // label can be given. A failed move shows the alert with exit=true, which closes the
        // fragment after OK.
        if (new File(genRecsDir, userGivenNoteName + ".m4a").exists()) {
            displayAlert(context.getString(R.string.alert_taken_gen_note_label_header),
                    context.getString(R.string.alert_taken_gen_note_label_message), false);
            return;
        }
        boolean renamed = noteAudioFile.renameTo(new File(genRecsDir, userGivenNoteName + ".m4a"));
        if (!renamed) {
            initFailedSaveAlert();
            return;
        }
        // Deletes temporary file handler
        noteAudioFile.delete();
        // Removes the input editText view and other respective views from their parent
        removeNoteLabelInput();
        // Exits recording Audio Note as Instant General Note panel
        try {
            exitAudioNotesFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeNoteLabelInput() {
        // Removes keyboard from screen
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly; showSoftInput
        // used SHOW_IMPLICIT.
        inputManager.hideSoftInputFromWindow(noteLabelInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Removes all input elements from fragment
        fragmentViewContainer.removeView(noteLabelInput);
        fragmentViewContainer.removeView(inputBkgImg);
        fragmentViewContainer.removeView(genNoteNameAcceptBtn);
    }

    /* END - operations for GENERAL NOTE only */


    // Fades the dimming filter by animating its alpha value. Depending on the fadeIn parameter will fade it in or out of the view
    private void fadeDimFilter(boolean fadeIn) {
        // Controls the filter's fade in and out sequence (basically transparency alpha)
        float startAlpha = 0.00f, endAlpha = 1.00f;
        // The filter is made visible before fading in, so the fade is seen; on fade-out it becomes
        // GONE only when the animation ends.
        if (fadeIn)
            dimmingFilter.setVisibility(View.VISIBLE);
        else {
            startAlpha = 1.00f;
            endAlpha = 0.00f;
        }
        // Setting up final fading in and out of the dimming filter
        Animation dimFilterFading = new AlphaAnimation(startAlpha, endAlpha);
        dimFilterFading.setDuration(400);
        dimFilterFading.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!fadeIn) {
                    // On fade out case, the dim filter is set to not intercept touches
                    dimmingFilter.setVisibility(View.GONE);
                    // And removes any GeneralAudioNote temp label if any
                    if (genAudioNoteLbl != null)
                        fragmentViewContainer.removeView(genAudioNoteLbl);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dimmingFilter.startAnimation(dimFilterFading);
    }

    /**
     * Scale above 1 only moves the pivot. The else branch is reached only with scale of 1 or less,
     * where scale < 2.50 always holds, so every such call also resets the scroll offset to 0,0.
     */
    private void updateViewsScaleAndPosition(float scale, float pivX, float pivY, boolean scrollAlso) {
        // Updates the current page's scale and pivot point fields in the lesson activity
        ((Activity_Lesson_Practice)getActivity()).updateCurrentPageScale_Position(scale, pivX, pivY);
        // Applies the scale to the temp container
        audioNotesTempContainer.setScaleX(scale);
        audioNotesTempContainer.setScaleY(scale);
        if (scale > 1.00f) {
            // Sets the pivot point
            audioNotesTempContainer.setPivotX(pivX);
            audioNotesTempContainer.setPivotY(pivY);
        } else if (scale < 2.50f || scrollAlso) {
            // Updates the XY offset
            ((Activity_Lesson_Practice)getActivity()).updateCurrentPageScrollOffset(0, 0);
            audioNotesTempContainer.setScrollX(0);
            audioNotesTempContainer.setScrollY(0);
        }
    }

    private void createHintLabel() {
        // Displays the hint on how to make an audio note
        String infoMarkerMsg = getString(R.string.audio_notes_gen_hints);
        hintLabel = new HintLabel(context, infoMarkerMsg, pixelDensity);
        // Places the label accordingly
        hintLabelsContainer = fragmentViewContainer.findViewById(R.id.hint_labels_container);
        // Tapping the hint container anywhere hides it.
        hintLabelsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLabelsContainer.setVisibility(View.GONE);
            }
        });
        // Instantiates the instructions on how to place a note
        hintLabelsContainer.addView(hintLabel);
    }

    private void displayHintLabel(View view) {

        if (view != null)
            // In case it is called by the tip button
            hintLabelsContainer.setVisibility(View.VISIBLE);
        else {
            // Displays the label after a delay
            delayTimer = new Timer();
            // The timer runs on its own thread, so the visibility change is posted to the UI
            // thread. hideHintLabel cancels the timer if the label is dismissed within the 1.5 s.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // null once the fragment is detached
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // delayTimer is only touched on the UI thread: null here means the hint was dismissed
                            if (delayTimer == null) return;
                            hintLabelsContainer.setVisibility(View.VISIBLE);
                            // Cancelling the Timer ends its thread after this run.
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }
            };
            delayTimer.schedule(task, 1500);
        }
        // Prepares the user settings of the app for the next time
        SharedPreferences togglePrefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = togglePrefs.edit();
        editor.putBoolean("AudioNotesHintLbl", false);
        // commit() writes synchronously, so the preference is off before the next opening of this
        // fragment.
        editor.commit();
    }

    private void hideHintLabel() {

        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        hintLabelsContainer.setVisibility(View.GONE);
    }

    public void dismissHintLabel() {
        // Hides hint label in case one is on Screen (usable method specially outside class)
        if (hintLabel != null)
            hideHintLabel();
    }


    private void exitAudioNotesFragment() throws Exception {

        // A non-null label input means a General Note reached the naming step, so its temp
        // recording is discarded here.
        if (noteLabelInput != null) {
            // Deletes existing temporary recording file
            File tempRec = new File(audioFileTempPath);
            tempRec.delete();
            // Removes any displayed left info on UI
            removeNoteLabelInput();
        }
        // Resets the page's scale and scroll offset
        updateViewsScaleAndPosition(1.00f, 0, 0, true);
        // Sends message to remove the AudioNotes fragment from page
        ((Activity_Lesson_Practice)getActivity()).returnToLessonStandby();
    }


    private void initFailedSaveAlert() {
        // Notifies the user that the audio recording failed to be saved into the permanent directories
        String headerMsg = context.getString(R.string.alert_saving_audio_failed_header);
        String failMsg = context.getString(R.string.alert_saving_audio_failed_message);
        displayAlert(headerMsg, failMsg, true);
    }

    private void initEmptyLabelAlert() {
        // Informs the user that the given label when saving a recorded note can't have no name at all
        String headerMsg = context.getString(R.string.alert_empty_gen_note_label_header);
        String failMsg = context.getString(R.string.alert_empty_gen_note_label_message);
        displayAlert(headerMsg, failMsg, false);
    }

    private void displayAlert(String header, String message, final boolean exit) {

        if (soundEffectsON) {
            // Plays the alert sound
            MediaPlayer sndPlayer = MediaPlayer.create(context, R.raw.alert_trill);
            sndPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            sndPlayer.start();
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Bold.ttf");
        TextView headerLabel = new TextView(context);
        headerLabel.setText(header);
        headerLabel.setTypeface(typeface);
        headerLabel.setTextSize(22);
        headerLabel.setTextColor(Color.WHITE);
        headerLabel.setGravity(Gravity.CENTER);
        headerLabel.setPadding(0, (int)(pixelDensity * 20), 0, (int)(pixelDensity * 20)); // L, T, R, B

        TextView messageLabel = new TextView(context);
        messageLabel.setText(message);
        messageLabel.setTextSize(18);
        messageLabel.setTextColor(Color.WHITE);
        messageLabel.setGravity(Gravity.CENTER);
        messageLabel.setPadding(0, (int)(pixelDensity * 20), 0, (int)(pixelDensity * 20)); // L, T, R, B

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCustomTitle(headerLabel);
        alertBuilder.setView(messageLabel);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the save-failure alert passes exit=true; the others leave the fragment
                // open.
                if (exit) {
                    releaseResourcesOnCancellation();
                    // Exits the AudioNotes Fragment as well
                    try {
                        exitAudioNotesFragment();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        alertBuilder.show();
    }


    /**
     * This can run more than once: the recorder is touched only while non-null and stopped only
     * while recording. onPause calls it, so leaving the screen discards any unsaved recording.
     */
    private void releaseResourcesOnCancellation() {
        // Stops the recording
        if (audioRecorder != null) {
            try {
                if (isRecording)
                    audioRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio came, or never started (a long press sets isRecording
                // first); the recording is discarded below either way
                e.printStackTrace();
            }
            audioRecorder.release();
            audioRecorder = null;
            isRecording = false;
        }
        // Deletes the temporary recording file
        if (audioFileTempPath != null) {
            File tempRec = new File(audioFileTempPath);
            tempRec.delete();
        }
        // Ensures cleanup of the label input views
        if (isSaving && noteLabelInput != null)
            removeNoteLabelInput();
    }


    @Override
    public void onPause() {
        super.onPause();

        // In case any unsaved temp file still exists will be removed on pause
        releaseResourcesOnCancellation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending first-time hint is cancelled, as its timer needs this screen's activity
        dismissHintLabel();
    }

}
