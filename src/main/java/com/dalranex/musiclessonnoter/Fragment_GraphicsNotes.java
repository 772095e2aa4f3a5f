package com.dalranex.musiclessonnoter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_GraphicsNotes extends Fragment {
    /**
     * Keys of the arguments Bundle. createDrawingNotesControls writes them and onCreate reads them
     * back, so the two must stay in step.
     */
    private static final String LESSONS_DIR_PATH = "lessons_dir_path";
    private static final String PAGE_INDEX = "page_index";
    private static final String GRAPHICS_STATE = "graphics_state";

    private String lessonsDirPath;
    private int pageIndex = -1;
    private int screenWidth, screenHeight;
    private float pixelDensity;
    private int graphicsOpeningState;    //2 - open with the settings panel launched
    private Context context;

    private ViewGroup fragmentViewContainer;
    private DrawingView drawingCanvas;
    private Button saveBtn, eraserBtn, deleteLastPatternBtn, deleteAllBtn, audioAnnotationBtn, textAnnotationBtn;
    private boolean settingsPanelIsDisplayed, isPhone, freehandStrokeHasBeenDrawn;
    private ViewGroup drawingsTempContainer;
    private View drawingModeSample;
    private FrameLayout panelContainer, genHintsContainer, paletteHintsContainer;
    private ImageView pencilsCueImg, highlightersCueImg, eraserBtnHL, panBtnHL, drawingHandHL;
    private GraphicsSettingsPanel graphicsSettingsPanel;
    private GraphicsSettingsPanel_phone graphicsSettingsPanel_phone;
    private Button zoomPlusBtn, panBtn;
    private float drawingsCenterX, drawingsCenterY;
    private float currentScaleFactor;
    private boolean isPanning, isErasing, soundEffectsON, hintLabels, settingsHintLabels, wasAlreadyDisplayed;

    /**
     * Parameters travel in the arguments Bundle and are read back in onCreate. A
     * graphics_opening_state of 2 opens the settings panel at start; below 2 the general hint may
     * be shown instead.
     */
    public static Fragment_GraphicsNotes createDrawingNotesControls(String lessonsDirPath, int pageIndex, int graphics_opening_state){
        Fragment_GraphicsNotes newFragment = new Fragment_GraphicsNotes();
        Bundle args = new Bundle();
        args.putString(LESSONS_DIR_PATH, lessonsDirPath);
        args.putInt(PAGE_INDEX, pageIndex);
        args.putInt(GRAPHICS_STATE, graphics_opening_state);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lessonsDirPath = getArguments().getString(LESSONS_DIR_PATH);
        pageIndex = getArguments().getInt(PAGE_INDEX);
        graphicsOpeningState = getArguments().getInt(GRAPHICS_STATE);

        context = getActivity();

        //Retrieve saved screen metrics
        SharedPreferences prefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // The fallbacks of 600 x 976 and density 1 apply only when the screen metrics have never
        // been stored.
        screenWidth = prefs.getInt("ScreenWidth", 600);
        screenHeight = prefs.getInt("ScreenHeight", 976);
        pixelDensity = prefs.getFloat("PixelDensity", 1);
        isPhone = prefs.getBoolean("DeviceType", false);

        // hintLabels gates the automatic general hint. displayDrawingGenHints sets
        // "GraphicsNotesHintLbl" to false, so that hint does not appear automatically again.
        // settingsHintLabels does the same for the settings panel hint and "DrawingSettingsHintLbl".
        prefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        hintLabels = prefs.getBoolean("GraphicsNotesHintLbl", true);
        settingsHintLabels = prefs.getBoolean("DrawingSettingsHintLbl", true);
        soundEffectsON = prefs.getBoolean("SoundEffects", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         fragmentViewContainer = (ViewGroup)inflater.inflate(R.layout.frgm_graphics_notes, container, false);

        //Update the scale and position of the current page based on the status when switched to notation toolbar mode
        Page_currentStateMetrics currentPageState = ((Activity_Lesson_Practice)getActivity()).queryCurrentPageStateMetrics();
        // The container takes over the page's current zoom, pivot and scroll, so the drawing lines
        // up with the page underneath. Only scaleX is read, and it is applied to both axes. Scroll
        // offsets are truncated to whole pixels.
        currentScaleFactor = currentPageState.getScaleX();
        drawingsTempContainer = (ViewGroup)fragmentViewContainer.findViewById(R.id.drawings_temp_container);
        drawingsTempContainer.setScaleX(currentPageState.getScaleX());
        drawingsTempContainer.setScaleY(currentPageState.getScaleX());
        drawingsTempContainer.setPivotX(currentPageState.getPivotPointX());
        drawingsTempContainer.setPivotY(currentPageState.getPivotPointY());
        drawingsTempContainer.setScrollX((int)currentPageState.getScrollOffsetX());
        drawingsTempContainer.setScrollY((int)currentPageState.getScrollOffsetY());

        final GestureDetector drawingsContainerGestureDetector = new GestureDetector(context, new DrawingsContainerGesturesListener());
        // This detector gets touches the DrawingView declines, which it does while panning, so it
        // only drives panning.
        drawingsTempContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return drawingsContainerGestureDetector.onTouchEvent(event);
            }
        });

        //Register button click listeners
        Button cancelBtn = (Button)fragmentViewContainer.findViewById(R.id.cancel_graphic_note_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving a zoomed-in view first restores scale 1 in both the activity and the
                // container. The discard sound plays only in that case and only while the save
                // button is enabled.
                if(currentScaleFactor > 1){
                    updateViewsScaleAndPosition(1.0f, 0.0f, 0.0f);
                    if(saveBtn != null && saveBtn.isEnabled() && soundEffectsON) {
                        MediaPlayer throwAwaySound = MediaPlayer.create(context, R.raw.throw_away);
                        throwAwaySound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        throwAwaySound.start();
                    }
                }
                ((Activity_Lesson_Practice)getActivity()).returnToLessonStandby();
            }
        });
        saveBtn = (Button)fragmentViewContainer.findViewById(R.id.save_graphic_note_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes ahead only if a shape is stored, or a stroke has widened the bounds,
                // which start inverted (left at the page's width, right at 0). Otherwise the click
                // does nothing.
                if(drawingCanvas.getDrawnPatternsNum() > 0 || drawingCanvas.getLeftBound() < drawingCanvas.getRightBound()){
                    // Blocks a second tap while saving. The button is not made clickable again
                    // here, including when saveGraphicNotes throws.
                    v.setClickable(false);
                    try {
                        saveGraphicNotes();
                        ((Activity_Lesson_Practice)getActivity()).returnToLessonStandby();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if(!isPhone)    ((TextView)fragmentViewContainer.findViewById(R.id.lesson_action_mode)).setText("Creating Graphic Note ...");
        Button hintBtn = (Button)fragmentViewContainer.findViewById(R.id.drawing_quick_hint_btn);
        hintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hint already on screen is not reopened. Which hint opens depends on whether
                // the settings panel is showing.
                if(genHintsContainer.getVisibility() != View.VISIBLE && paletteHintsContainer.getVisibility() != View.VISIBLE)
                    if(!settingsPanelIsDisplayed) {
                        displayDrawingGenHints(v);
                    } else {
                        displaySettingsPanelHints(v);
                    }
            }
        });
        //TOP ROW BUTTONS ............................................................................................................................................
        Button minusBtn = (Button)fragmentViewContainer.findViewById(R.id.zoom_minus_btn);
        zoomPlusBtn = (Button)fragmentViewContainer.findViewById(R.id.zoom_plus_btn);
        panBtnHL = (ImageView)fragmentViewContainer.findViewById(R.id.pan_btn_hl);
        eraserBtnHL = (ImageView)fragmentViewContainer.findViewById(R.id.eraser_btn_hl);
        panBtn = (Button)fragmentViewContainer.findViewById(R.id.pan_btn);
        // At scale 1 panning is disabled and the zoom-in button is shown; any other scale counts
        // as zoomed in.
        if(currentScaleFactor == 1.0f){ //Normal view (zoomed-out)
            zoomPlusBtn.setVisibility(View.VISIBLE);
            panBtnHL.setVisibility(View.GONE);
            panBtn.setEnabled(false);
            panBtn.setAlpha(0.4f);
        } else{ //Zoomed-in view
            zoomPlusBtn.setVisibility(View.GONE);
            panBtn.setEnabled(true);
            panBtn.setAlpha(1.0f);
        }
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZoomButtons(v.getId());
            }
        });
        zoomPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZoomButtons(v.getId());
            }
        });
        panBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While isPanning is true, DrawingView.onTouch returns false, so drags scroll the
                // container instead of drawing.
                isPanning = true;
                isErasing = false;
                eraserBtnHL.setVisibility(View.GONE);
                drawingHandHL.setVisibility(View.GONE);
                panBtnHL.setVisibility(View.VISIBLE);

                renderDrawingModeCue();
            }
        });
        drawingHandHL = (ImageView)fragmentViewContainer.findViewById(R.id.drawing_hand_hl);
        ImageView drawingHandBtn = (ImageView)fragmentViewContainer.findViewById(R.id.drawing_hand_img);
        drawingHandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the drawing hand leaves erasing and panning and closes the settings
                // panel.
                drawingCanvas.toggleErasingMode(false);
                isPanning = false;  //Move the preferred drawing mode (as indicated in the top row) to the front
                renderDrawingModeCue();
                launchDrawingSettingsPanel(false);
                drawingHandHL.setVisibility(View.VISIBLE);
            }
        });
        //BOTTOM ROW BUTTONS ............................................................................................................................................
        pencilsCueImg = (ImageView)fragmentViewContainer.findViewById(R.id.pencils_cue_img);
        highlightersCueImg = (ImageView)fragmentViewContainer.findViewById(R.id.highlighters_cue_img);
        ImageView paletteBtn = (ImageView)fragmentViewContainer.findViewById(R.id.drawing_settings_cues_panel);
        paletteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(genHintsContainer.getVisibility() == View.VISIBLE || paletteHintsContainer.getVisibility() == View.VISIBLE)
                    hideHintLabel();
                launchDrawingSettingsPanel(!settingsPanelIsDisplayed);
            }
        });
        if(isPhone){ //The button lying on top of the palette image also launches the drawing tools settings panel
            Button paletteBtn_phone = (Button)fragmentViewContainer.findViewById(R.id.drawing_settings_open_btn);
            paletteBtn_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(genHintsContainer.getVisibility() == View.VISIBLE || paletteHintsContainer.getVisibility() == View.VISIBLE)
                        hideHintLabel();
                    launchDrawingSettingsPanel(!settingsPanelIsDisplayed);
                }
            });
        }
        eraserBtn = (Button)fragmentViewContainer.findViewById(R.id.eraser_btn);
        // The eraser starts disabled and is enabled once a free-hand or wavy stroke is committed
        // to the bitmap.
        eraserBtn.setEnabled(false);
        eraserBtn.setAlpha(0.4f);
        eraserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserBtnHL.setVisibility(View.VISIBLE);
                drawingCanvas.toggleErasingMode(true);
                renderDrawingModeCue();
            }
        });
        deleteLastPatternBtn = (Button)fragmentViewContainer.findViewById(R.id.undo_drawing_pattern_btn);
        // Undo starts hidden and disabled. It is shown when a shape mode is in use and enabled
        // once a shape is stored.
        deleteLastPatternBtn.setVisibility(View.INVISIBLE);
        deleteLastPatternBtn.setEnabled(false);
        deleteLastPatternBtn.setAlpha(0.4f);
        deleteLastPatternBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundEffectsON) {
                    MediaPlayer throwAwaySound = MediaPlayer.create(context, R.raw.throw_away);
                    throwAwaySound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    throwAwaySound.start();
                }
                drawingCanvas.deleteLastStroke();
            }
        });
        deleteAllBtn = (Button)fragmentViewContainer.findViewById(R.id.trashcan_btn);
        deleteAllBtn.setAlpha(0.4f);
        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundEffectsON) {
                    MediaPlayer throwAwaySound = MediaPlayer.create(context, R.raw.throw_away);
                    throwAwaySound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    throwAwaySound.start();
                }
                // Clearing resets the bounds to the page metrics and wipes the stroke bitmap on
                // the next redraw. The flags and buttons below return the controls to their
                // initial state.
                drawingCanvas.deleteAllCurrentDrawings();
                drawingCanvas.toggleErasingMode(false);
                eraserBtn.setEnabled(false);
                deleteLastPatternBtn.setEnabled(false);

                isPanning = false;  //Move the preferred drawing mode (as indicated in the top row) to the front
                renderDrawingModeCue();

                freehandStrokeHasBeenDrawn = false;

                saveBtn.setEnabled(false);
                saveBtn.setAlpha(0.4f);
                toggleEraserAndUndoBtns();

                if(!isPhone) {
                    audioAnnotationBtn.setEnabled(false);
                    audioAnnotationBtn.setAlpha(0.4f);
                    textAnnotationBtn.setEnabled(false);
                    textAnnotationBtn.setAlpha(0.4f);
                }
            }
        });

        // The annotation buttons exist only in the non-phone layout, and every access to them is
        // guarded by !isPhone.
        if(!isPhone) {
            audioAnnotationBtn = (Button)fragmentViewContainer.findViewById(R.id.graphics_audio_annotation_btn);
            audioAnnotationBtn.setEnabled(false);
            audioAnnotationBtn.setAlpha(0.4f);
            audioAnnotationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both annotation buttons save the graphic note first, then hand over to the
                    // activity. The hand-over is skipped if saving throws.
                    v.setClickable(false);
                    try {
                        saveGraphicNotes();
                        ((Activity_Lesson_Practice)getActivity()).createAudioAnnotations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            textAnnotationBtn = (Button)fragmentViewContainer.findViewById(R.id.graphics_text_annotation_btn);
            textAnnotationBtn.setEnabled(false);
            textAnnotationBtn.setAlpha(0.4f);
            textAnnotationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setClickable(false);
                    try {
                        saveGraphicNotes();
                        ((Activity_Lesson_Practice)getActivity()).createTextAnnotations();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Order matters here. The canvas must exist before the settings panel, because
        // toggleEraserAndUndoBtns and the preference listener use drawingCanvas. The hint
        // containers must exist before launchDrawingSettingsPanel, which reads their visibility.
        instantiateDrawingCanvas();
        createDrawingSettingsPanel();
        createHintLabels();
        // With state 2 the panel opens immediately and the general hint is skipped.
        // launchDrawingSettingsPanel may show the panel hint instead.
        if(hintLabels){
            if(graphicsOpeningState < 2)   displayDrawingGenHints(null);
        }
        if(graphicsOpeningState == 2)    launchDrawingSettingsPanel(true);
        return fragmentViewContainer;
    }

    /**
     * Toggles between exactly two scales, 1 and 2.5; updateViewsScaleAndPosition picks its start
     * scale on that assumption.
     */
    private void toggleZoomButtons(int buttonId){
        //Hide the hint label if it is displayed
        if(genHintsContainer.getVisibility() == View.VISIBLE || paletteHintsContainer.getVisibility() == View.VISIBLE)
            hideHintLabel();

        float scaleTo;
        float pivotX, pivotY;
        if(buttonId == R.id.zoom_plus_btn){ //Zoom-in button has been pressed
            scaleTo = 2.5f;
            // drawingsCenterX is the centre of the drawing bounds after the last stroke. Before any
            // stroke it is 0 and the zoom pivots on the screen centre.
            if(drawingsCenterX > 0){
                pivotX = drawingsCenterX;
                pivotY = drawingsCenterY;
            } else{
                pivotX = screenWidth/2; pivotY = screenHeight/2;
            }

            // Zooming in selects panning, so the next drag moves the view instead of drawing.
            isPanning = true;   //Place the pan button in front
            eraserBtnHL.setVisibility(View.GONE);
            panBtnHL.setVisibility(View.VISIBLE);
            panBtn.setEnabled(true);
            panBtn.setAlpha(1.0f);
            zoomPlusBtn.setVisibility(View.GONE);
            drawingHandHL.setVisibility(View.GONE);
        } else{ //Zoom-out (minus) button has been pressed
            scaleTo = 1.0f;
            pivotX = screenWidth/2; pivotY = screenHeight/2;

            isPanning = false;  //Move the preferred drawing mode (as indicated in the top row) to the front (disable the pan button)

            panBtn.setEnabled(false);
            panBtn.setAlpha(0.4f);
            panBtnHL.setVisibility(View.GONE);
            // Zooming out always leaves erasing mode and disables panning, because scrolling is
            // only allowed when zoomed in.
            drawingCanvas.toggleErasingMode(false);     //Deactivate eraser mode, if active
            zoomPlusBtn.setVisibility(View.VISIBLE);
            if(!isErasing)  drawingHandHL.setVisibility(View.VISIBLE);
        }

        renderDrawingModeCue();
        updateViewsScaleAndPosition(scaleTo, pivotX, pivotY);
    }

    /**
     * Restores the last confirmed tool settings. Mode 12 takes its width from "HLStrokeWidth" and
     * other modes from "StrokeWidth". Alpha comes from "DrawingAlpha" only for outline style
     * outside mode 12, otherwise from "HighlightingAlpha".
     */
    private void instantiateDrawingCanvas(){
        SharedPreferences settingsPref = context.getSharedPreferences(getString(R.string.drawing_settings), Context.MODE_PRIVATE);

        drawingCanvas = new DrawingView(context);
        //Initialize the drawing canvas based on the confirmed settings values saved on preferences
        drawingCanvas.setDrawingMode(settingsPref.getInt("DrawingMode", 0));    //By default, Free-hand is selected
        if(settingsPref.getInt("DrawingMode", 0) == 12){
            drawingCanvas.setWidthOfStroke(settingsPref.getFloat("HLStrokeWidth", 30));
        } else{
            drawingCanvas.setWidthOfStroke(settingsPref.getFloat("StrokeWidth", 2));
        }
        drawingCanvas.setDrawingColor(settingsPref.getInt("DrawingColor", 0));
        drawingCanvas.setPaintStyle(settingsPref.getInt("PaintStyle", 0));  //By default, outlines are displayed
        if(settingsPref.getInt("PaintStyle", 0) == 0 && settingsPref.getInt("DrawingMode", 0) != 12){
            drawingCanvas.setDrawingAlpha(settingsPref.getInt("DrawingAlpha", 255));
        } else{
            drawingCanvas.setDrawingAlpha(settingsPref.getInt("HighlightingAlpha", 80));
        }
        drawingCanvas.setStrokePattern(settingsPref.getInt("StrokePattern", 0));   //Default is solid stroke pattern

        // The canvas sits inside drawingsTempContainer, so it is scaled and scrolled together with
        // it.
        drawingsTempContainer.addView(drawingCanvas);

        toggleEraserAndUndoBtns();
    }

    private void toggleEraserAndUndoBtns(){
        //Display the appropriate button depending on the current drawing tools
        int currentDrawingMode = drawingCanvas.getDrawingMode();
        // Modes 0, 4 and 12 draw into the stroke bitmap, which the eraser can clear. Every other
        // mode keeps separate shapes that only undo removes.
        if (currentDrawingMode == 0 || currentDrawingMode == 4 || currentDrawingMode == 12) {  //Free-hand drawing (outline) or wavy line or highlighting
            eraserBtn.setVisibility(View.VISIBLE);
            deleteLastPatternBtn.setVisibility(View.INVISIBLE);
        } else{ //Some specific pattern is being drawn
            eraserBtn.setVisibility(View.INVISIBLE);
            deleteLastPatternBtn.setVisibility(View.VISIBLE);
        }
    }

    private void createDrawingSettingsPanel(){
        panelContainer = (FrameLayout)fragmentViewContainer.findViewById(R.id.settings_panel_container);
        if(!isPhone){
            graphicsSettingsPanel = new GraphicsSettingsPanel(context, this);
            panelContainer.addView(graphicsSettingsPanel);
        } else{
            graphicsSettingsPanel_phone = new GraphicsSettingsPanel_phone(context, this);
            panelContainer.addView(graphicsSettingsPanel_phone);
        }
        panelContainer.setVisibility(View.INVISIBLE);

        renderDrawingModeCue();

        updateDrawingPreferences();
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
     * referenced nowhere else could be collected and stop firing. It is unregistered in onPause
     * and registered again in onResume.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    private void updateDrawingPreferences(){
        SharedPreferences settingsPref = context.getSharedPreferences(getString(R.string.drawing_settings), Context.MODE_PRIVATE);
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Any settings change leaves erasing and panning, so the next touch draws with the
                // new settings.
                drawingCanvas.toggleErasingMode(false); //Reset the eraser and pan mode
                isPanning = false;

                if(key.equals("DrawingTools")){
                    if(sharedPreferences.getInt("DrawingTools", 0) == 0){ //Switch to pencils mode
                        // Each tool keeps its width and alpha in separate keys, so switching tools
                        // restores that tool's last values.
                        drawingCanvas.setWidthOfStroke(sharedPreferences.getFloat("StrokeWidth", 2)); //Set the current stroke width to the previously selected width for PENCIL mode
                        drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("DrawingAlpha", 255)); //Set the current alpha value to the previously selected value for PENCIL mode
                        pencilsCueImg.setVisibility(View.VISIBLE);
                        highlightersCueImg.setVisibility(View.INVISIBLE);
                    } else{ //Switch to highlighters mode
                        // Highlighter values are applied only when mode 12 is already selected.
                        // Other modes under highlighters keep the current width and alpha.
                        if(sharedPreferences.getInt("DrawingMode", 0) == 12) {  //The Highlighting mode is selected
                            drawingCanvas.setWidthOfStroke(sharedPreferences.getFloat("HLStrokeWidth", 30)); //Set the current stroke width to the previously selected width for HL mode
                            drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("HighlightingAlpha", 80)); //Set the current alpha value to the previously selected value for HL mode
                        }
                        pencilsCueImg.setVisibility(View.INVISIBLE);
                        highlightersCueImg.setVisibility(View.VISIBLE);
                    }
                } else if(key.equals("DrawingMode")){
                    drawingCanvas.setDrawingMode(sharedPreferences.getInt("DrawingMode", 0));
                    if(sharedPreferences.getInt("DrawingMode", 0) == 12){
                        drawingCanvas.setWidthOfStroke(sharedPreferences.getFloat("HLStrokeWidth", 30)); //Set the current stroke width to the previously selected width for HL mode
                        drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("HighlightingAlpha", 80)); //Set the current alpha value to the previously selected value for HL mode
                    } else{
                        if(sharedPreferences.getInt("DrawingTools", 0) == 0) {   //Pencils mode
                            drawingCanvas.setWidthOfStroke(sharedPreferences.getFloat("StrokeWidth", 2)); //Set the current stroke width to the previously selected width for PENCIL mode
                            drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("DrawingAlpha", 255)); //Set the current alpha value to the previously selected value for PENCIL mode
                        }
                    }
                    toggleEraserAndUndoBtns();

                } else if(key.equals("DrawingColor")){
                    drawingCanvas.setDrawingColor(sharedPreferences.getInt("DrawingColor", 0xfffa051a));
                    // Same alpha rule as at start-up: "DrawingAlpha" for outline style below mode
                    // 12, "HighlightingAlpha" otherwise.
                    if(sharedPreferences.getInt("PaintStyle", 0) == 0 && sharedPreferences.getInt("DrawingMode", 0) < 12){
                        drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("DrawingAlpha", 255));
                    } else{
                        drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("HighlightingAlpha", 80));
                    }

                } else if(key.equals("DrawingAlpha")){
                    drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("DrawingAlpha", 255));
                } else if(key.equals("HighlightingAlpha")){
                    drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("HighlightingAlpha", 80));

                } else if(key.equals("PaintStyle")){
                    drawingCanvas.setPaintStyle(sharedPreferences.getInt("PaintStyle", 0));
                    if(sharedPreferences.getInt("PaintStyle", 0) == 0 && sharedPreferences.getInt("DrawingMode", 0) < 12){
                        drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("DrawingAlpha", 255));
                    } else{
                        drawingCanvas.setDrawingAlpha(sharedPreferences.getInt("HighlightingAlpha", 80));
                    }

                } else if(key.equals("StrokePattern")){
                    drawingCanvas.setStrokePattern(sharedPreferences.getInt("StrokePattern", 0));

                } else if(key.equals("StrokeWidth")){
                    drawingCanvas.setWidthOfStroke(sharedPreferences.getFloat("StrokeWidth", 2));
                } else if(key.equals("HLStrokeWidth")){
                    drawingCanvas.setWidthOfStroke(sharedPreferences.getFloat("HLStrokeWidth", 30));
                }

                renderDrawingModeCue();
            }
        };
        settingsPref.registerOnSharedPreferenceChangeListener(changeListener);

        toggleEraserAndUndoBtns();
    }

    /**
     * isOpening true shows the panel and false hides it. wasAlreadyDisplayed limits the panel hint
     * to once per fragment.
     */
    public void launchDrawingSettingsPanel(boolean isOpening){
        //Hide the hint label if it is displayed
        if(genHintsContainer.getVisibility() == View.VISIBLE || paletteHintsContainer.getVisibility() == View.VISIBLE)
            hideHintLabel();

        if(soundEffectsON) {
            MediaPlayer clickSound = MediaPlayer.create(context, R.raw.click);
            clickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            clickSound.start();
        }
        // drawingHandHL is hidden while the panel is open; toggleErasingMode(false) also checks
        // settingsPanelIsDisplayed before showing it.
        settingsPanelIsDisplayed = isOpening;
        if(settingsPanelIsDisplayed){
            panelContainer.setVisibility(View.VISIBLE);
            drawingHandHL.setVisibility(View.GONE);
            if(settingsHintLabels && !wasAlreadyDisplayed)  displaySettingsPanelHints(null);
        } else {
            panelContainer.setVisibility(View.GONE);
            drawingHandHL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after every mode or setting change, so the cue and sample match the live settings.
     */
    private void renderDrawingModeCue(){
        //Show the cue of the selected drawing tools and a sample of the current drawing mode
        SharedPreferences settingsPref = context.getSharedPreferences(getString(R.string.drawing_settings), Context.MODE_PRIVATE);
        if(settingsPref.getInt("DrawingTools", 0) == 0){   //Pencils
            pencilsCueImg.setVisibility(View.VISIBLE);
            highlightersCueImg.setVisibility(View.INVISIBLE);
        } else if(settingsPref.getInt("DrawingTools", 0) == 1){   //Highlighters
            pencilsCueImg.setVisibility(View.INVISIBLE);
            highlightersCueImg.setVisibility(View.VISIBLE);
        }

        FrameLayout sampleContainer = (FrameLayout)fragmentViewContainer.findViewById(R.id.drawing_sample_container);
        // The previous sample is removed first, so the container holds only one sample view.
        if(drawingModeSample != null)   sampleContainer.removeView(drawingModeSample);
        if(!isPhone){
            drawingModeSample = graphicsSettingsPanel.getCurrentModeSampleView();
        } else{
            drawingModeSample = graphicsSettingsPanel_phone.getCurrentModeSampleView();
        }
        sampleContainer.addView(drawingModeSample);
    }

    /**********************************************************************************************/
    //The drawing canvas subclass................................................................................................................................................................................
    class DrawingView extends View implements View.OnTouchListener{
        /**
         * Mode codes shared with the "DrawingMode" preference. FREE_HAND, WAVY_LINE and
         * FREE_HAND_HIGHLIGHTING are committed into theBitmap and can be erased. Every other mode
         * is kept as its own path and paint in drawnPatternsArr and is removed only by undo or
         * delete-all.
         */
        private static final int FREE_HAND = 0, STRAIGHT_LINE = 1, ARROW = 2, ROUND_RECT = 3, WAVY_LINE = 4, ARC_LINE = 5, ARC_ARROW = 6,
                OVAL = 7, BRACKET = 8, DOUBLE_LINE = 9, HAIRPIN_SINGLE = 10, HAIRPIN_DOUBLE = 11, FREE_HAND_HIGHLIGHTING = 12;
        private int drawingMode;
        private float currentStrokeWidth;
        private int currentAlpha;
        private int currentStrokePattern;

        private Paint currentPaint;
        private Path currentPath;
        private Canvas currentStrokeCanvas; //Canvas on theBitmap where free-hand strokes and erasing are committed
        private ArrayList<StrokeProperties> drawnPatternsArr;
        private Bitmap theBitmap;   //Bitmap holding the committed free-hand strokes
        private Paint bitmapPaint;
        private float startingX, startingY, arcCtrX, arcCtrY, patternStartX, patternStartY;
        private float doubleLineOffset, wavyLinePatternSize;   //Cache properties that correspond to specific patterns to be drawn
        /**
         * Example: at pixelDensity 2 the threshold is 8 px. A finger move shorter than that on
         * both axes adds no point.
         */
        private float MIN_CURVE_LENGTH = 4* pixelDensity;  //Minimum threshold of radius of points to be drawn a curve or line
        /**
         * Set by deleteAllCurrentDrawings and cleared by onTouchDown. While it is true, each
         * onDraw wipes the stroke bitmap.
         */
        private boolean clearAll;
        private RectF frame; //General purpose rect frame
        //Drawing Bound Controls ............................
        private float drawingBoundsLeft, drawingBoundsTop, drawingBoundsRight, drawingBoundsBottom;

        public DrawingView(Context context) { // this constructor accepts only a context param -- for use in code creation
            super(context);
            setOnTouchListener(this);   //Touch listener is registered through this class

            this.setFocusableInTouchMode(true);
            this.setFocusable(true);
            currentPaint = new Paint();
            currentPaint.setAntiAlias(true);
            currentPaint.setDither(true);
            currentPaint.setStrokeJoin(Paint.Join.ROUND);   //Round the joints where the path changes direction
            currentPaint.setStrokeCap(Paint.Cap.ROUND); //Round the ends of the strokes

            //Retrieve the current page's drawing bounds
            defineInitialDrawingBounds();

            currentPath = new Path();
            drawnPatternsArr = new ArrayList<StrokeProperties>();
            theBitmap = Bitmap.createBitmap((int)drawingBoundsLeft, (int)drawingBoundsTop, Bitmap.Config.ARGB_8888);
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
            currentStrokeCanvas = new Canvas(theBitmap);
        }

        /**
         * Bounds start at the page's stored values and grow outward as strokes are committed. They
         * decide the crop of the saved bitmap.
         */
        private void defineInitialDrawingBounds(){
            Page_currentStateMetrics currentPageStateMetrics = ((Activity_Lesson_Practice) getActivity()).queryCurrentPageStateMetrics();
            drawingBoundsLeft = currentPageStateMetrics.getBoundsLeft();
            drawingBoundsTop = currentPageStateMetrics.getBoundsTop();
            drawingBoundsRight = currentPageStateMetrics.getBoundsRight();
            drawingBoundsBottom = currentPageStateMetrics.getBoundsBottom();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draw order is the committed bitmap, then the stored shapes, then the stroke in
            // progress. The eraser only paints into the bitmap, so stored shapes drawn over it are
            // never erased.
            super.onDraw(canvas);
            //Draw the bitmap of the committed free-hand strokes
            canvas.drawBitmap(theBitmap, 0, 0, bitmapPaint);
            //With all moves made, loop through the drawn paths arr and draw each stroke in the saved paint and style
            Iterator patternsLoop = drawnPatternsArr.iterator();
            while(patternsLoop.hasNext()){
                StrokeProperties storedPattern = (StrokeProperties)patternsLoop.next();
                canvas.drawPath(storedPattern.getDrawnPath(), storedPattern.getDrawnPaint());
            }
            canvas.drawPath(currentPath, currentPaint);
            // While clearAll is true, the bitmap is wiped after it has been drawn in this pass.
            // The cleared state therefore appears from the following redraw.
            if(clearAll)    currentStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        void setDrawingMode(int mode){
            drawingMode = mode;
        }

        void setDrawingColor(int col){
            currentPaint.setColor(col);
        }

        void setPaintStyle(int style){
            // Style 0 draws outlines only; any other value fills closed shapes.
            if(style == 0)  currentPaint.setStyle(Paint.Style.STROKE);  //Bare bone
            else    currentPaint.setStyle(Paint.Style.FILL);    //Solid block
        }

        void setStrokePattern(int pattern){
            currentStrokePattern = pattern;
            // Dash and gap are both 4 × the stroke width, with phase 1. Example: a width of 6 px
            // gives 24 px dashes and 24 px gaps.
            if(pattern == 0)    currentPaint.setPathEffect(null);   //Reset for drawing bare bone drawing mode
            else{   //Dashes
                float patternSize = currentStrokeWidth*4;
                DashPathEffect dashPath = new DashPathEffect(new float[]{patternSize, patternSize}, 1);
                currentPaint.setPathEffect(dashPath);
            }
        }

        void setWidthOfStroke(float width){
            // Example: width 3 at pixelDensity 2 gives a 6 px stroke, a 30 px double-line offset
            // and a 48 px wave length.
            width = width* pixelDensity;  //Convert the received value from density-independent pixels into pixels
            currentStrokeWidth = width;
            currentPaint.setStrokeWidth(width);
            doubleLineOffset = 5*width;   //Offset between the two lines of the Double Line mode expressed as a factor of the confirmed width
            wavyLinePatternSize = 8*width;    //The size of one pattern of Wavy Line mode
            // Re-applying the pattern rebuilds the dashes for the new width. Without it the dashes
            // stay sized for the previous width.
            setStrokePattern(currentStrokePattern); //Regenerate the specified dash pattern to accommodate for its size
        }

        void setDrawingAlpha(int alpha){    //Set the alpha of the brush
            currentAlpha = alpha;
            currentPaint.setAlpha(alpha);
        }

        void toggleErasingMode(boolean isOn){
            if(isOn){   //ON
                isErasing = true;
                isPanning = false;  //Deactivate the previously selected drawing tool mode
                // CLEAR with alpha 0 removes pixels from theBitmap wherever the stroke passes. The
                // chosen alpha returns at the next touch down from currentAlpha.
                currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                currentPaint.setAlpha(0);
                currentPaint.setStrokeWidth(30*pixelDensity); //Set stroke width at 30 to erase paths by paths rather than patch by patch/lines by lines
                panBtnHL.setVisibility(View.GONE);
                drawingHandHL.setVisibility(View.GONE);
                eraserBtnHL.setVisibility(View.VISIBLE);
            }
            else{   //OFF
                isErasing = false;
                currentPaint.setXfermode(null);
                // Alpha 255 here is temporary; onTouchDown sets currentAlpha before the next
                // stroke.
                currentPaint.setAlpha(255);
                currentPaint.setStrokeWidth(currentStrokeWidth);    //Set the stroke width to the selected drawing style's width
                eraserBtnHL.setVisibility(View.GONE);
                panBtnHL.setVisibility(View.GONE);
                if(!settingsPanelIsDisplayed)   drawingHandHL.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Removes only the newest stored shape; strokes in the bitmap are untouched.
         */
        void deleteLastStroke(){
            if(drawnPatternsArr.size() > 0) {
                drawnPatternsArr.remove(drawnPatternsArr.size() - 1);
                invalidate();

                if(drawnPatternsArr.size() == 0){   //This is the last shape drawn
                    deleteLastPatternBtn.setEnabled(false);
                    deleteLastPatternBtn.setAlpha(0.4f);
                    if(!freehandStrokeHasBeenDrawn)   toggleEditingControls(false);   //Only reset editing controls if there isn't a free-hand stroke
                }
            }
        }
        /**
         * Bounds return to the page metrics, so the next save crops as if nothing had been drawn.
         */
        void deleteAllCurrentDrawings(){
            if(drawnPatternsArr.size() > 0) drawnPatternsArr.clear();
            clearAll = true;
            invalidate();   //Call onDraw to clear the current stroke canvas as well

            defineInitialDrawingBounds();

            toggleEditingControls(false);
        }

        /**
         * deleteAllBtn changes only its alpha; its enabled state is left as it is.
         */
        void toggleEditingControls(Boolean enabled){
            if(enabled){    //Enable the following buttons
                saveBtn.setEnabled(true); saveBtn.setAlpha(1f);
                eraserBtn.setEnabled(true); eraserBtn.setAlpha(1f);
                deleteLastPatternBtn.setEnabled(true); deleteLastPatternBtn.setAlpha(1f);
                deleteAllBtn.setAlpha(1f);
                if(!isPhone) {
                    audioAnnotationBtn.setEnabled(true);
                    audioAnnotationBtn.setAlpha(1f);
                    textAnnotationBtn.setEnabled(true);
                    textAnnotationBtn.setAlpha(1f);
                }
            } else{ //Disable the rest of the editing buttons
                saveBtn.setEnabled(false); saveBtn.setAlpha(0.4f);
                eraserBtn.setEnabled(false); eraserBtn.setAlpha(0.4f);
                deleteLastPatternBtn.setEnabled(false); deleteLastPatternBtn.setAlpha(0.4f);
                deleteAllBtn.setAlpha(0.4f);
                if(!isPhone) {
                    audioAnnotationBtn.setEnabled(false);
                    audioAnnotationBtn.setAlpha(0.4f);
                    textAnnotationBtn.setEnabled(false);
                    textAnnotationBtn.setAlpha(0.4f);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the canvas, even while panning, hides a visible hint and cancels a
            // pending one.
            hideHintLabel();    //Hide the hint label if it is present when the user engages with the current drawings

            if(!isPanning) {
                float eventX = event.getX();
                float eventY = event.getY();

                // Touches in the bottom 516 dp band are ignored while the settings panel is open.
                // Returning false on ACTION_DOWN also stops the rest of that gesture from reaching
                // this view.
                if (settingsPanelIsDisplayed && eventY> screenHeight - 516 * pixelDensity)   return false;  //Don't execute the touch event when the bounds of the settingsPanel is hit

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:   //The finger first touches the screen
                        onTouchDown(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:   //The finger moves around the screen
                        onTouchMove(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP: //The finger pulls off the screen
                        onTouchUp(eventX, eventY);
                        break;
                }

                // Redraws after every handled event so the stroke in progress follows the finger.
                invalidate();   //Force calling onDraw() by changing the view
                return true;
            }
            // Returning false while panning lets the gesture reach drawingsTempContainer's
            // listener, which scrolls the view.
            return false;
        }

        private void onTouchDown(float eventX, float eventY){
            clearAll = false;
            // Needed because erasing sets alpha 0 and leaving erasing sets 255; each stroke must
            // start with the chosen alpha.
            currentPaint.setAlpha(currentAlpha);
            currentPath.reset();
            currentPath.moveTo(eventX, eventY);
            startingX = eventX;
            startingY = eventY;
            // patternStartX/Y anchor each wave segment and advance separately from startingX/Y.
            patternStartX = startingX;
            patternStartY = startingY;
            // frame is allocated only for ROUND_RECT and OVAL, the two modes that use it in
            // onTouchMove.
            if(drawingMode == ROUND_RECT || drawingMode == OVAL)  frame = new RectF();
        }

        private void onTouchMove(float eventX, float eventY){
            // This band is 4 dp taller than the one onTouch ignores. A stroke that moves into it
            // is discarded before touches stop being delivered.
            if (settingsPanelIsDisplayed && eventY> screenHeight - 520 * pixelDensity) {  //Cancel any shape if it touches over a certain boundary
                currentPath.reset();
                return;
            }

            float curveWidth = eventX - startingX;
            float curveHeight = eventY - startingY;

            if(drawingMode == FREE_HAND || drawingMode == FREE_HAND_HIGHLIGHTING) {
                if (Math.abs(curveWidth) >= MIN_CURVE_LENGTH || Math.abs(curveHeight) >= MIN_CURVE_LENGTH) {
                    if(currentPaint.getXfermode() == null) {    //Drawing mode
                        // The previous point is the control point and the midpoint is the end, so
                        // consecutive segments join smoothly. Example: a move from (0,0) to (10,6)
                        // adds a curve ending at (5,3).
                        currentPath.quadTo(startingX, startingY, (startingX + eventX) / 2, (startingY + eventY) / 2);
                    } else{ //Erasing mode
                        // In erasing mode each segment is drawn into the bitmap at once and the
                        // path is emptied, so erasing takes effect while the finger moves.
                        currentPath.moveTo(startingX, startingY);   //Only draw a line in eraser mode
                        currentPath.lineTo(eventX, eventY);
                        currentStrokeCanvas.drawPath(currentPath, currentPaint);
                        currentPath.reset();
                    }
                    startingX = eventX;    //Reset the starting point before the next quadTo function is called
                    startingY = eventY;
                }
            } else if(drawingMode == WAVY_LINE){    //Draw successive S-waves only if the wave's dimensions permit (the width and height is larger than the size of one sin wave)
                if(currentPaint.getXfermode() == null){ //Only draw waves in drawing mode. In erasing mode a straight line is drawn
                    // A wave is added only once the finger is a full pattern length from the last
                    // wave end on either axis. Shorter moves add nothing.
                    if (Math.abs(eventX - patternStartX) >= wavyLinePatternSize || Math.abs(eventY - patternStartY) >= wavyLinePatternSize) {   //Use the offset from the starting point of pattern instead of the dx and dy
                        double sineAngle = Math.atan2(eventY - patternStartY, eventX - patternStartX);    //Obtain the angle of the major sine curve to be drawn
                        // The two control points sit at a quarter and at three quarters of the
                        // segment, pushed a quarter pattern length to opposite sides, which gives
                        // one S-shaped wave. Example: segment (0,0)-(48,0) with pattern 48 gives
                        // controls (12,-12) and (36,12) and middle point (24,0).
                        float wavePc1X = patternStartX + (eventX - patternStartX) * 0.25f - wavyLinePatternSize / 4f * (float) Math.cos(sineAngle + Math.PI / 2);   //Create the control points of the wave with the angle
                        float wavePc1Y = patternStartY + (eventY - patternStartY) * 0.25f - wavyLinePatternSize / 4f * (float) Math.sin(sineAngle + Math.PI / 2);
                        float wavePc2X = patternStartX + (eventX - patternStartX) * 0.5f;
                        float wavePc2Y = patternStartY + (eventY - patternStartY) * 0.5f;
                        float wavePc3X = patternStartX + (eventX - patternStartX) * 0.75f - wavyLinePatternSize / 4f * (float) Math.cos(sineAngle - Math.PI / 2);
                        float wavePc3Y = patternStartY + (eventY - patternStartY) * 0.75f - wavyLinePatternSize / 4f * (float) Math.sin(sineAngle - Math.PI / 2);

                        //Draw two successive quadratic bezier curves
                        currentPath.moveTo(patternStartX, patternStartY);
                        currentPath.quadTo(wavePc1X, wavePc1Y, wavePc2X, wavePc2Y);
                        currentPath.quadTo(wavePc3X, wavePc3Y, eventX, eventY);

                        patternStartX = eventX;
                        patternStartY = eventY;
                    }
                } else{ //Erasing mode
                    currentPath.moveTo(startingX, startingY);   //Only draw a line in eraser mode
                    currentPath.lineTo(eventX, eventY);
                    currentStrokeCanvas.drawPath(currentPath, currentPaint);
                    currentPath.reset();
                    startingX = eventX;    //Reset the starting point before the next command is called
                    startingY = eventY;
                }
            } else if(drawingMode == STRAIGHT_LINE || drawingMode == ARROW || drawingMode == BRACKET){
                // Straight, arrow and bracket shapes are rebuilt from the start point on every
                // move, so only the final position counts.
                currentPath.reset();    //Clear the previous line so that another line with slightly different width and slope is drawn
                currentPath.moveTo(startingX, startingY);
                double lineAngle = Math.atan2(eventY - startingY, eventX - startingX);
                // Only rightward lines within 0.02 rad of horizontal are snapped. A leftward line
                // has an angle near ±π and keeps its slope. Example: start (0,0) and finger
                // (200,3) give 0.015 rad, so the end becomes (200,0).
                float lineEndY = drawingMode != STRAIGHT_LINE || Math.abs(lineAngle) >= 0.02 ? eventY : startingY; //Align the end point so that the drawn line becomes horizontal when the angle of line is below the threshold (only for Straight Line mode)
                currentPath.lineTo(eventX, lineEndY);
            } else if(drawingMode == ARC_LINE || drawingMode == ARC_ARROW){
                currentPath.reset();    //Clear the previous line so that another line with slightly different width and slope is drawn
                currentPath.moveTo(startingX, startingY);
                // The control point is the chord midpoint shifted by a quarter of the chord,
                // turned 90°, so the bulge grows with the drag. Example: (0,0) to (100,0) gives
                // control point (50,-25).
                arcCtrX = (startingX+eventX)/2 + curveHeight/4;
                arcCtrY = (startingY+eventY)/2 - curveWidth/4;
                currentPath.quadTo(arcCtrX, arcCtrY, eventX, eventY);
            } else if(drawingMode == DOUBLE_LINE){
                double lineAngle = Math.atan2(eventY-startingY, eventX-startingX);
                //Calculate the position of the starting and ending point of each line
                float startPointX1 = (float) (startingX - doubleLineOffset * Math.cos(lineAngle + 0.25));  //Offset for the first line is lineAngle + 0.25 rad
                float startPointY1 = (float) (startingY - doubleLineOffset * Math.sin(lineAngle + 0.25));
                float startPointX2 = (float) (startingX - doubleLineOffset * Math.cos(lineAngle - 0.25));  //Offset for the second line is lineAngle - 0.25 rad
                float startPointY2 = (float) (startingY - doubleLineOffset * Math.sin(lineAngle - 0.25));
                float endPointX1 = (float) (eventX - doubleLineOffset * Math.cos(lineAngle + 0.25));  //Offset for the first line is lineAngle + 0.25 rad
                float endPointY1 = (float) (eventY - doubleLineOffset * Math.sin(lineAngle + 0.25));
                float endPointX2 = (float) (eventX - doubleLineOffset * Math.cos(lineAngle - 0.25));  //Offset for the second line is lineAngle - 0.25 rad
                float endPointY2 = (float) (eventY - doubleLineOffset * Math.sin(lineAngle - 0.25));
                //Draw the two lines at their specified offset and angle
                currentPath.reset();    //Clear the previous line so that another double line with slightly different slope is drawn
                currentPath.moveTo(startPointX1, startPointY1);
                currentPath.lineTo(endPointX1, endPointY1);
                currentPath.moveTo(startPointX2, startPointY2);
                currentPath.lineTo(endPointX2, endPointY2);
            }else if(drawingMode == HAIRPIN_SINGLE){    //Draw the two lines that form the crescendo mark at an 30 px width, depending on the offset angle calculated based on the line slope
                double hairpinAngle = Math.atan2(eventY-startingY, eventX-startingX);
                // Both legs end 30 dp back from the finger, 0.25 rad either side, so the open end
                // is about 15 dp wide whatever the drag length.
                float crescendoHelper1X = (float) (eventX - 30* pixelDensity * Math.cos(hairpinAngle + 0.25));
                float crescendoHelper1Y = (float) (eventY - 30* pixelDensity * Math.sin(hairpinAngle + 0.25));
                float crescendoHelper2X = (float) (eventX - 30*pixelDensity * Math.cos(hairpinAngle - 0.25));
                float crescendoHelper2Y = (float) (eventY - 30*pixelDensity * Math.sin(hairpinAngle - 0.25));
                currentPath.reset();    //Clear the previous line so that another hairpin single with slightly different slope at end point is drawn
                currentPath.moveTo(startingX, startingY);
                currentPath.lineTo(crescendoHelper1X, crescendoHelper1Y);
                currentPath.moveTo(startingX, startingY);
                currentPath.lineTo(crescendoHelper2X, crescendoHelper2Y);
            } else if(drawingMode == HAIRPIN_DOUBLE){   //Draw the two lines that form the diminuendo mark at an 4px width, depending on the offset angle calculated based on the line slope
                //Calculate the line points first
                float pcent1X = curveWidth*0.45f + startingX;
                float pcent1Y = curveHeight*0.45f + startingY;
                float pcent2X = curveWidth*0.55f + startingX;
                float pcent2Y = curveHeight*0.55f + startingY;
                float thickness = 4*pixelDensity;
                float offSet;
                if(Math.abs(curveWidth) > 100* pixelDensity || Math.abs(curveHeight) > 100*pixelDensity)    thickness = 6*pixelDensity;
                float endPointA_2X, endPointA_2Y;
                float endPointB_1X, endPointB_1Y;
                float endPointC_1X, endPointC_1Y, endPointC_2X, endPointC_2Y;
                //Set the line point for each angle
                float startPointX = startingX;
                float startPointY = startingY;
                float endPointX = eventX;
                float endPointY = eventY;

                double hairpinAngle = Math.atan2(curveHeight, curveWidth);
                offSet = thickness;
                endPointA_2X = (float) (pcent2X - offSet * Math.cos(hairpinAngle + Math.PI/2));
                endPointA_2Y = (float) (pcent2Y - offSet * Math.sin(hairpinAngle + Math.PI/2));
                endPointB_1X = (float) (pcent1X - offSet * Math.cos(hairpinAngle + Math.PI/2));
                endPointB_1Y = (float) (pcent1Y - offSet * Math.sin(hairpinAngle + Math.PI/2));
                endPointC_1X = (float) (pcent2X - offSet * Math.cos(hairpinAngle - Math.PI/2));
                endPointC_1Y = (float) (pcent2Y - offSet * Math.sin(hairpinAngle - Math.PI/2));
                endPointC_2X = (float) (pcent1X - offSet * Math.cos(hairpinAngle - Math.PI/2));
                endPointC_2Y = (float) (pcent1Y - offSet * Math.sin(hairpinAngle - Math.PI/2));

                //Create the paths
                currentPath.reset();
                currentPath.moveTo(startPointX, startPointY);
                currentPath.lineTo(endPointC_2X, endPointC_2Y);
                currentPath.moveTo(endPointC_1X, endPointC_1Y);
                currentPath.lineTo(endPointX, endPointY);
                currentPath.lineTo(endPointA_2X, endPointA_2Y);
                currentPath.moveTo(endPointB_1X, endPointB_1Y);
                currentPath.lineTo(startPointX, startPointY);
            } else if(drawingMode == ROUND_RECT){
                currentPath.reset();
                currentPath.moveTo(startingX, startingY);

                // Taking min and max gives a valid rectangle for a drag in any direction. The
                // corner radius is 8 dp.
                frame.set(Math.min(startingX, eventX), Math.min(startingY, eventY), Math.max(startingX, eventX), Math.max(startingY, eventY));
                currentPath.addRoundRect(frame, 8* pixelDensity, 8* pixelDensity, Path.Direction.CW);
            } else if(drawingMode == OVAL){
                currentPath.reset();
                currentPath.moveTo(startingX, startingY);

                frame.set(Math.min(startingX, eventX), Math.min(startingY, eventY), Math.max(startingX, eventX), Math.max(startingY, eventY));
                currentPath.addOval(frame, Path.Direction.CW);
            }
        }

        private void onTouchUp(float eventX, float eventY){
            // Arrow heads are added only on finger up. For arc arrows the direction runs from the
            // arc control point to the end, which is the curve's tangent at the end.
            if(drawingMode == ARROW || drawingMode == ARC_ARROW){   //Arrow heads of the arrow and arc arrow strokes
                float curveWidth, curveHeight;
                if(drawingMode == ARROW) {
                    curveWidth = eventX - startingX;
                    curveHeight = eventY - startingY;
                } else{
                    curveWidth = eventX - arcCtrX;
                    curveHeight = eventY - arcCtrY;
                }
                float arrowArmLength = 15*pixelDensity;
                float arrowStickLength = 7.5f*pixelDensity;

                // Heads double in size, to a 30 dp arm and a 15 dp stick, once the drag exceeds
                // 100 dp on either axis.
                if(Math.abs(curveWidth) > 100* pixelDensity || Math.abs(curveHeight) > 100*pixelDensity) {
                    arrowArmLength = 30*pixelDensity;
                    arrowStickLength = 15*pixelDensity;
                }
                //Arms are offset by +0.25/-0.34 rad and sticks by +0.06/-0.08 rad from the arrow angle
                float arrowEndArm1X, arrowEndArm1Y, arrowEndStk1X, arrowEndStk1Y;
                float arrowEndArm2X, arrowEndArm2Y, arrowEndStk2X, arrowEndStk2Y;
                double arrowAngle = Math.atan2(curveHeight, curveWidth);
                arrowEndArm1X = (float) (eventX - arrowArmLength * Math.cos(arrowAngle + 0.25));  //Offset for the first Arm is arrowAngle + 0.25
                arrowEndArm1Y = (float) (eventY - arrowArmLength  * Math.sin(arrowAngle + 0.25));
                arrowEndStk1X = (float) (eventX - arrowStickLength * Math.cos(arrowAngle + 0.06)); //Offset for the first Stick is arrowAngle + 0.06
                arrowEndStk1Y = (float) (eventY - arrowStickLength * Math.sin(arrowAngle + 0.06));
                arrowEndArm2X = (float) (eventX - arrowArmLength * Math.cos(arrowAngle - 0.34));    //Offset for the second Arm is arrowAngle - 0.34
                arrowEndArm2Y = (float) (eventY - arrowArmLength * Math.sin(arrowAngle - 0.34));
                arrowEndStk2X = (float) (eventX - arrowStickLength * Math.cos(arrowAngle - 0.08));  //Offset for the second Stick is arrowAngle - 0.08
                arrowEndStk2Y = (float) (eventY - arrowStickLength * Math.sin(arrowAngle - 0.08));
                currentPath.moveTo(eventX, eventY);
                currentPath.quadTo(arrowEndStk1X, arrowEndStk1Y, arrowEndArm1X, arrowEndArm1Y);
                currentPath.moveTo(eventX, eventY);
                currentPath.quadTo(arrowEndStk2X, arrowEndStk2Y, arrowEndArm2X, arrowEndArm2Y);
            } else if(drawingMode == BRACKET){
                float bracketLength = 15* pixelDensity;

                float curveWidth = eventX - startingX;
                float curveHeight = eventY - startingY;

                // Bracket ends grow from 15 dp to 30 dp once the drag exceeds 120 dp on either
                // axis.
                if(Math.abs(curveWidth) > 120* pixelDensity || Math.abs(curveHeight) > 120*pixelDensity) {
                    bracketLength = 30*pixelDensity;
                }

                double angle = Math.atan2(curveHeight, curveWidth);

                //The bracket ends are perpendicular to the line
                float startBracketX = (float) (startingX - bracketLength * Math.cos(angle - Math.PI / 2));
                float startBracketY = (float) (startingY - bracketLength * Math.sin(angle - Math.PI / 2));
                float endBracketX = (float) (eventX - bracketLength * Math.cos(angle - Math.PI / 2));
                float endBracketY = (float) (eventY - bracketLength * Math.sin(angle - Math.PI / 2));

                currentPath.moveTo(eventX, eventY);
                currentPath.lineTo(endBracketX, endBracketY);
                currentPath.moveTo(startingX, startingY);
                currentPath.lineTo(startBracketX, startBracketY);
            }

            if(drawingMode == FREE_HAND || drawingMode == WAVY_LINE || drawingMode == FREE_HAND_HIGHLIGHTING){  //Commit free-hand and wavy strokes to the stroke bitmap
                currentStrokeCanvas.drawPath(currentPath, currentPaint);    //If erasing is active, the current stroke is drawn in the MAX transparency to erase.
                eraserBtn.setEnabled(true);
                // This flag keeps the editing controls enabled when the last stored shape is
                // undone.
                freehandStrokeHasBeenDrawn = true;
            } else{ //Other strokes types
                //Save copies of the drawn pattern's path and paint in an obj
                Path copiedPathObj = new Path();
                // Copies are needed because currentPath is reset and currentPaint keeps changing.
                // Storing the live objects would make every stored shape follow the newest stroke.
                copiedPathObj.set(currentPath);
                Paint copiedPaintObj = new Paint();
                copiedPaintObj.set(currentPaint);
                StrokeProperties newStroke = new StrokeProperties();
                newStroke.setDrawnPath(copiedPathObj);  //Create a current instance of the drawn path
                newStroke.setDrawnPaint(copiedPaintObj);
                drawnPatternsArr.add(newStroke);
                deleteLastPatternBtn.setEnabled(true);  //Activate the Delete Last Shape button
            }

            // Bounds are tracked only for drawing strokes; erasing never shrinks them.
            if(currentPaint.getXfermode() == null) {    //The current stroke being drawn is not in erasing mode
                RectF boundsRect = new RectF();
                currentPath.computeBounds(boundsRect, false);

                //If the compute bounds function returns the bounds as 0, then the current path should be disregarded
                if(boundsRect.left == 0 && boundsRect.top == 0)    return;
                // Bounds widen by 4 px plus the stroke width and are clamped to the view. The
                // margin is applied on every drawing stroke. Example: left 200, a stroke starting
                // at 100 and width 6 give 90; a later stroke at 150 then gives 80.
                drawingBoundsLeft = Math.max(0, Math.min(drawingBoundsLeft, boundsRect.left) - 4 - currentPaint.getStrokeWidth());
                drawingBoundsTop = Math.max(0, Math.min(drawingBoundsTop, boundsRect.top) - 4 - currentPaint.getStrokeWidth());
                drawingBoundsRight = Math.min(this.getWidth(), Math.max(drawingBoundsRight, boundsRect.right) + 4 + currentPaint.getStrokeWidth());
                drawingBoundsBottom = Math.min(this.getHeight(), Math.max(drawingBoundsBottom, boundsRect.bottom) + 4 + currentPaint.getStrokeWidth());
                // Empties the path so the shape, already committed or copied, is not drawn again
                // as a stroke in progress.
                currentPath.reset();    //Reset the current path once its bounds are recorded
            }

            saveBtn.setEnabled(true);
            saveBtn.setAlpha(1f);

            if(drawingMode != FREE_HAND && drawingMode != WAVY_LINE && drawingMode != FREE_HAND_HIGHLIGHTING) {   //Except for Freehand/Wavy Line styles, drawn paths are loaded into the drawnPatternsArr
                eraserBtn.setVisibility(View.INVISIBLE);
                deleteLastPatternBtn.setVisibility(View.VISIBLE);
                deleteLastPatternBtn.setAlpha(1f);
            } else{
                eraserBtn.setVisibility(View.VISIBLE);
                eraserBtn.setAlpha(1f);
                deleteLastPatternBtn.setVisibility(View.INVISIBLE);
            }

            deleteAllBtn.setAlpha(1f);
            if(!isPhone) {
                audioAnnotationBtn.setEnabled(true);
                audioAnnotationBtn.setAlpha(1f);
                textAnnotationBtn.setEnabled(true);
                textAnnotationBtn.setAlpha(1f);
            }

            // The centre of the bounds becomes the pivot for the next zoom-in.
            drawingsCenterX = (drawingBoundsLeft + drawingBoundsRight)/2f;
            drawingsCenterY = (drawingBoundsTop + drawingBoundsBottom)/2f;
        }

        int getDrawingMode(){
            return drawingMode;
        }

        int getDrawnPatternsNum(){
            return drawnPatternsArr.size();
        }

        /**
         * The crop needs bounds at least one pixel wide and high and lying inside the cache, or
         * Bitmap.createBitmap throws IllegalArgumentException. The drawing cache is released
         * before returning.
         */
        Bitmap getCurrentDrawingBitmap(){   //Create a tight-fit bitmap of the current drawings done on the screen (all strokes are on the canvas)
            this.buildDrawingCache();
            Bitmap canvasBitmap = Bitmap.createBitmap(this.getDrawingCache());
            canvasBitmap = Bitmap.createBitmap(canvasBitmap, (int)drawingBoundsLeft, (int)drawingBoundsTop, (int)(drawingBoundsRight-drawingBoundsLeft), (int)(drawingBoundsBottom-drawingBoundsTop));
            this.destroyDrawingCache();
            return canvasBitmap;
        }

        float getLeftBound(){
            return drawingBoundsLeft;
        }
        float getTopBound(){
            return drawingBoundsTop;
        }
        float getRightBound(){
            return drawingBoundsRight;
        }
        float getBottomBound(){
            return drawingBoundsBottom;
        }
    }

    /**********************************************************************************************/
    //The gesture listener subclass .................................................................................................................................................................................

    class DrawingsContainerGesturesListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(isPanning) {
                // Scrolling is kept within ±screen/3.3 on each axis. Example: a 600 px wide screen
                // allows about ±181 px horizontally.
                float maxScrollLimitX = screenWidth/3.3f;
                float maxScrollLimitY = screenHeight/3.3f;
                //Case 1: Within valid scrolling area
                if(drawingsTempContainer.getScrollX() < maxScrollLimitX && drawingsTempContainer.getScrollX() > -maxScrollLimitX && drawingsTempContainer.getScrollY() < maxScrollLimitY && drawingsTempContainer.getScrollY() > -maxScrollLimitY) {
                    //Update the page outline scroll offset
                    ((Activity_Lesson_Practice)getActivity()).updateCurrentPageScrollOffset((int)distanceX, (int)distanceY);

                    //Move the drawingsTempContainer member view on the drawing lesson page
                    drawingsTempContainer.scrollBy((int)distanceX, (int)distanceY);
                } else{ //Case 2: Beyond limit
                    //Compute the displacement that brings the view back just inside the max allowed boundary
                    distanceX = drawingsTempContainer.getScrollX() >= maxScrollLimitX ? -(drawingsTempContainer.getScrollX() - (maxScrollLimitX - 2)) :
                            (drawingsTempContainer.getScrollX() <= -maxScrollLimitX ? -(drawingsTempContainer.getScrollX() + (maxScrollLimitX - 2)) : 0);
                    // Once past the limit, the drag is replaced on both axes by a move back to 2
                    // px inside it, truncated to whole pixels. Example: limit 181.8 and scrollX
                    // 190 give a move of −10, to 180.
                    distanceY = drawingsTempContainer.getScrollY() >= maxScrollLimitY ? -(drawingsTempContainer.getScrollY() - (maxScrollLimitY - 2)) :
                            (drawingsTempContainer.getScrollY() <= -maxScrollLimitY ? -(drawingsTempContainer.getScrollY() + (maxScrollLimitY - 2)) : 0);

                    //Update the page outline scroll offset and move the currently displayed drawing lesson page
                    ((Activity_Lesson_Practice)getActivity()).updateCurrentPageScrollOffset((int)distanceX, (int)distanceY);
                    // The activity receives the same offset as the container, which keeps the page
                    // outline and the drawings aligned.
                    drawingsTempContainer.scrollBy((int)distanceX, (int)distanceY);
                }
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true for the detector to report the scroll that follows.
            return true;
        }
    }
    //..............................................................................................................................................................................................................................................................
    /**********************************************************************************************/
    //Creating hint labels......................................................................................................................................................

    private void createHintLabels(){
        //Create and initialize the general hint label and palette hint label
        String hintText = getString(R.string.drawing_notes_gen_hints);
        // Each hint label sits in its own container, and tapping the container hides it.
        HintLabel genericHint = new HintLabel(context, hintText, pixelDensity);
        genHintsContainer = (FrameLayout)fragmentViewContainer.findViewById(R.id.drawing_gen_hints_container);
        genHintsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genHintsContainer.setVisibility(View.GONE);
            }
        });
        genHintsContainer.addView(genericHint);

        hintText = getString(R.string.drawing_settings_panel_hints);
        HintLabel paletteHint = new HintLabel(context, hintText, pixelDensity);
        paletteHintsContainer = (FrameLayout)fragmentViewContainer.findViewById(R.id.drawing_palette_hints_container);
        paletteHintsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paletteHintsContainer.setVisibility(View.GONE);
            }
        });
        paletteHintsContainer.addView(paletteHint);
    }

    /**
     * Shared by both hint methods; hideHintLabel cancels whichever delayed hint is pending.
     */
    private Timer delayTimer;
    private void displayDrawingGenHints(View clickedBtn){
        if(clickedBtn != null)  genHintsContainer.setVisibility(View.VISIBLE);
        else {
            delayTimer = new Timer();
            TimerTask displayHintLbl = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs off the UI thread, so the visibility change is posted
                    // back to it.
                    // null once the fragment is detached
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // delayTimer is only touched on the UI thread: null here means the hint was dismissed
                            if (delayTimer == null) return;
                            genHintsContainer.setVisibility(View.VISIBLE);
                            // The timer is one-shot: it is cancelled after firing so its thread ends.
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }
            };
            delayTimer.schedule(displayHintLbl, 1500);   //Show the hint after a 1.5 sec delay
        }

        //Set the hint label to not display again
        SharedPreferences prefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        // The flag is written whether the hint was shown on request or after the delay.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GraphicsNotesHintLbl", false);
        editor.commit();
    }

    private void displaySettingsPanelHints(View clickedBtn){
        wasAlreadyDisplayed = true;
        if(clickedBtn != null)  paletteHintsContainer.setVisibility(View.VISIBLE);
        else {
            delayTimer = new Timer();
            TimerTask displayHintLbl = new TimerTask() {
                @Override
                public void run() {
                    // null once the fragment is detached
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // delayTimer is only touched on the UI thread: null here means the hint was dismissed
                            if (delayTimer == null) return;
                            paletteHintsContainer.setVisibility(View.VISIBLE);
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }
            };
            delayTimer.schedule(displayHintLbl, 1500);   //Show the hint after a 1.5 sec delay
        }

        //Set the hint label to not display again
        SharedPreferences prefs = context.getSharedPreferences(getString(R.string.application_toggle_options), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DrawingSettingsHintLbl", false);
        editor.commit();
    }

    /**
     * Can be called at any time. With no hint pending or visible it only sets the containers to
     * GONE again.
     */
    public void hideHintLabel(){
        if(delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        genHintsContainer.setVisibility(View.GONE);
        paletteHintsContainer.setVisibility(View.GONE);
    }

    /**********************************************************************************************/

    public void testFunction(){
        System.out.println("Test function is called");
    }

    /**
     * Writes the drawing as the next numbered PNG under <lessonsDirPath>Lesson on <date>/Page <n>/
     * and appends its bounds to the "GraphicNotes" list in that page's PageNotesMap. Any I/O or
     * deserialisation error propagates to the caller.
     */
    private void saveGraphicNotes() throws Exception{
        // The zoom is reset first so the activity's page is back at scale 1.
        if(currentScaleFactor > 1) updateViewsScaleAndPosition(1f, 0, 0);

        //Build the lesson directory name from the current date
        Date dateCreated = new Date();
        String fileName = "Lesson on ";
        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        fileName += df.format(dateCreated);
        // Plain concatenation, so lessonsDirPath must end with a separator. The name uses the
        // default locale's medium date format, so all saves on one day share a folder.
        String lessonFilePath = lessonsDirPath + fileName;

        //Create the directory for page to hold the PageNotesMap file and the graphic note
        File lessonDirectory = new File(lessonFilePath);
        // mkdir returns false when the folder already exists, and the existing folder is then
        // reused.
        lessonDirectory.mkdir();
        // Page folders are numbered from 1, while pageIndex counts from 0.
        fileName = "Page " + (pageIndex +1);
        File thisPageDirectory = new File(lessonDirectory, fileName);
        thisPageDirectory.mkdir();

        //Record the graphic file into the PageNotesMap of this page, creating it if not present
        File pageNotesMapFile = new File(thisPageDirectory, "PageNotesMap");
        ArrayList<InlineNoteData> thisPageGraphicNotes;
        int graphicNoteCount = 1;
        HashMap<String, Object> pageNotesMapData;

        if(pageNotesMapFile.exists()){  //A PageNotesMap file is already created for this page
            //Read the saved HashMap into memory
            FileInputStream fis = new FileInputStream(pageNotesMapFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The file must deserialise to a HashMap; anything else fails with ClassCastException.
            pageNotesMapData = (HashMap<String, Object>)ois.readObject();
            ois.close();

            //Read into memory the saved ArrayList
            if(pageNotesMapData.get("GraphicNotes") != null){
                thisPageGraphicNotes = (ArrayList<InlineNoteData>)pageNotesMapData.get("GraphicNotes");
                // The new note number is one past the highest stored number, read between the last
                // '_' and ".png". Example: GraphicNote_1 and GraphicNote_3 give GraphicNote_4.png.
                for(InlineNoteData storedNote : thisPageGraphicNotes){
                    String storedPath = storedNote.getGraphicsPath();
                    graphicNoteCount = Math.max(graphicNoteCount, Integer.parseInt(storedPath.substring(storedPath.lastIndexOf('_') + 1, storedPath.length() - 4)) + 1);
                }
            } else{ //If there are no saved GraphicNotes records
                thisPageGraphicNotes = new ArrayList<InlineNoteData>();
            }
        } else {    //Create a new HashMap
            pageNotesMapData = new HashMap<String, Object>();
            thisPageGraphicNotes = new ArrayList<InlineNoteData>();
        }

        //Save the bitmap to the page directory and create the note entry in the ArrayList stored in the HashMap
        fileName = "GraphicNote_" + graphicNoteCount + ".png";
        File graphicNoteFile = new File(thisPageDirectory, fileName);
        FileOutputStream fos = new FileOutputStream(graphicNoteFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        Bitmap graphicNote = Bitmap.createBitmap(drawingCanvas.getCurrentDrawingBitmap());
        // PNG is lossless, so the quality value 100 is ignored.
        graphicNote.compress(Bitmap.CompressFormat.PNG, 100, bos);   //Write the bitmap as PNG into the output stream
        bos.flush();
        bos.close();

        InlineNoteData thisGraphicNoteData = new InlineNoteData();
        // Only the file name is stored; it is resolved against the page folder.
        thisGraphicNoteData.setGraphicsPath(fileName);
        //Save the edges of the drawing bounds
        thisGraphicNoteData.setGraphLeftEdge(drawingCanvas.getLeftBound());
        thisGraphicNoteData.setGraphTopEdge(drawingCanvas.getTopBound());
        thisGraphicNoteData.setGraphRightEdge(drawingCanvas.getRightBound());
        thisGraphicNoteData.setGraphBottomEdge(drawingCanvas.getBottomBound());
        thisPageGraphicNotes.add(thisGraphicNoteData);
        pageNotesMapData.put("GraphicNotes", thisPageGraphicNotes);

        //Save the HashMap to file
        FileOutputStream fosForMap = new FileOutputStream(pageNotesMapFile);
        ObjectOutputStream oosForMap = new ObjectOutputStream(fosForMap);
        // The whole map is rewritten, so any other keys read from the file are written back
        // unchanged.
        oosForMap.writeObject(pageNotesMapData);
        // The map is closed before the activity is asked to update its inline notes, so the file
        // on disk already holds the new note.
        oosForMap.close();

        //Notify the Lesson Page activity to rewrite the inline notation info stored in it for this page
        ((Activity_Lesson_Practice)getActivity()).requestUpdateInlineNotes(lessonDirectory.getPath());
    }

    /**
     * Tells the activity first, then animates the container. Zoom-out always pivots on the screen
     * centre, whatever pivot is passed. Example: a 600 x 976 screen gives (300, 488).
     */
    private void updateViewsScaleAndPosition(final float scaleTo, float pivotPosX, float pivotPosY){
        ((Activity_Lesson_Practice)getActivity()).updateCurrentPageScale_Position(scaleTo, pivotPosX, pivotPosY);

        // Only two scales are expected. A target of 2.5 animates from 1 over 400 ms; any other
        // target animates from 2.5 over 100 ms.
        int duration = 100;
        float old_scaleX = 2.5f;
        if(scaleTo == 2.5f){
            old_scaleX = 1f;
            duration = 400;
        } else{
            pivotPosX = screenWidth/2f; pivotPosY = screenHeight/2f;
        }
        final float pivotX = pivotPosX;
        final float pivotY = pivotPosY;
        ScaleAnimation zoomAnimation = new ScaleAnimation(old_scaleX, scaleTo, old_scaleX, scaleTo, pivotX, pivotY);
        zoomAnimation.setDuration(duration);
        // A ScaleAnimation changes only the drawn image. The end listener sets the real scale and
        // pivot; without it the container would snap back when the animation ends.
        zoomAnimation.setFillEnabled(true);
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                drawingsTempContainer.setScaleX(scaleTo);
                drawingsTempContainer.setScaleY(scaleTo);
                drawingsTempContainer.setPivotX(pivotX);
                drawingsTempContainer.setPivotY(pivotY);
                if(scaleTo == 1.0f) {
                    // Returning to scale 1 also clears any panning offset.
                    drawingsTempContainer.setScrollX(0); drawingsTempContainer.setScrollY(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        drawingsTempContainer.startAnimation(zoomAnimation);
        // Updated at once, not at animation end, so callers see the target scale while the
        // animation runs.
        currentScaleFactor = scaleTo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregistration in onPause; registering the listener again is ignored.
        context.getSharedPreferences(getString(R.string.drawing_settings), Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences settingsPref = context.getSharedPreferences(getString(R.string.drawing_settings), Context.MODE_PRIVATE);
        // Pairs with the registration in updateDrawingPreferences and onResume. Changes made while
        // paused are not applied to the canvas.
        settingsPref.unregisterOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending first-time hint is cancelled, as its timer needs this screen's activity
        hideHintLabel();
    }
}
