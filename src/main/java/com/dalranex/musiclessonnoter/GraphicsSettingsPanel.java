/*
 * Builds a fixed-size floating panel where the user picks pencils or highlighters, one of twelve
 * palette colours, one of twelve drawing-mode samples, a stroke width, an opacity and a dashed or
 * solid stroke pattern. Every choice is written at once to the DRAWING_SETTINGS preferences with
 * commit. The constructor loads the saved values into fields, and init then lays out child views
 * at absolute positions scaled by pixelDensity. The inner View classes read the panel's fields
 * (tool, colour, alpha, width, pattern) when they draw, so a setSelected or invalidate call is
 * enough to show new state. Drawing mode 12 is the highlighter free-hand mode, shown by sample 0,
 * and the close button hands control back to the parent fragment.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class GraphicsSettingsPanel extends RelativeLayout {

    private Context context;
    private Fragment_GraphicsNotes refToParentFrgm;
    /**
     * Multiplier applied to every layout coordinate and size, read from SCREEN_METRICS, falling
     * back to 1.0 when nothing has been saved.
     */
    private float pixelDensity;

    /**
     * Single preferences store that the constructor reads and every update method writes, so a
     * reopened panel starts from the last committed choices.
     */
    private SharedPreferences currentDrawingSettings;

    /**
     * PENCILS or HIGHLIGHTERS; the value also indexes drawingStyleFramesArr and matches the view
     * id given to each tool image.
     */
    private int drawingTools;
    /**
     * Values 0 to 11 match the index of a drawing-mode sample; 12 is used only with highlighters
     * and is shown by sample 0.
     */
    private int currentDrawingMode;
    private int currentPaintStyle;
    /**
     * ARGB colour int; when it matches no palette entry (the default 0 does not), no colour sample
     * starts selected.
     */
    private int currentDrawingColor;
    private int currentDrawingAlpha;
    /**
     * Highlighter opacity, kept between 32 and 223 by the opacity slider handler; pencil opacity
     * has only the floor of 32.
     */
    private int currentHighlightingAlpha;
    /**
     * Pencil width, stored as the width slider progress divided by 10, so progress 25 gives 2.5.
     */
    private float currentStrokeWidth;
    /**
     * Highlighter width for mode 12, stored as slider progress divided by 2, so progress 60 gives
     * 30.
     */
    private float currentHLStrokeWidth;
    /**
     * 0 draws solid strokes, 1 draws dashed strokes.
     */
    private int currentStrokePattern;
    /**
     * Index into drawingModeSamplesArr of the sample drawn as selected; mode 12 maps to 0.
     */
    private int selectedSampleArrIndex;
    private ArrayList<Integer> colorValuesArr;
    private ArrayList<View> colorSamplesArr;
    private ArrayList<View> drawingStyleFramesArr;

    /**
     * Values stored under "PaintStyle"; only highlighter modes 3 and 7 ever select FILL_PAINT.
     */
    private static final int STROKE_PAINT =0;
    private static final int FILL_PAINT =1;

    private ArrayList<View> drawingModeSamplesArr;
    private static final int PENCILS =0;
    private static final int HIGHLIGHTERS =1;

    private TextView strokeWidthLbl;
    private StrokeWidthImage strokeWidthImg;
    private SeekBar strokeWidthSlider;
    private SeekBar alphaSlider;

    private TextView strokePatternLbl;
    private CheckBox strokePatternCheckbox;
    private StrokePattern strokePatternImg;

    public GraphicsSettingsPanel(Context context, Fragment_GraphicsNotes mainViewFragment) {
        super(context);
        this.context = context;
        refToParentFrgm = mainViewFragment;
        SharedPreferences screenMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        pixelDensity = screenMetrics.getFloat("PixelDensity", 1.0f);

        currentDrawingSettings = context.getSharedPreferences("com.dalranex.musiclessonnoter.DRAWING_SETTINGS", Context.MODE_PRIVATE);
        drawingTools = currentDrawingSettings.getInt("DrawingTools",PENCILS);
        currentDrawingMode = currentDrawingSettings.getInt("DrawingMode",0);
        // Mode 12 has no sample of its own, so it is shown through sample 0.
        if (currentDrawingMode < 12) selectedSampleArrIndex = currentDrawingMode;
        else selectedSampleArrIndex = 0;
        currentPaintStyle = currentDrawingSettings.getInt("PaintStyle",STROKE_PAINT);
        currentDrawingColor = currentDrawingSettings.getInt("DrawingColor",0);
        currentDrawingAlpha = currentDrawingSettings.getInt("DrawingAlpha",255);
        currentHighlightingAlpha = currentDrawingSettings.getInt("HighlightingAlpha",80);
        currentStrokeWidth = currentDrawingSettings.getFloat("StrokeWidth",2);
        currentHLStrokeWidth = currentDrawingSettings.getFloat("HLStrokeWidth",30);
        currentStrokePattern = currentDrawingSettings.getInt("StrokePattern",0);

        // The fields above must be loaded first, because every render method reads them while
        // building its views.
        init();
    }

    /**
     * Render order matters: updateSettingsOnToolsChange runs last because it reads
     * drawingModeSamplesArr, alphaSlider, the stroke-pattern views and the stroke-width controls
     * that the earlier calls create.
     */
    private void init() {
        this.setLayoutParams(new RelativeLayout.LayoutParams((int)(600*pixelDensity),(int)(520*pixelDensity)));
        this.setBackgroundResource(R.drawable.drawing_settings_panel);
        renderDrawingToolsImages();
        renderColorsPalette();
        renderDrawingModeSamples();
        renderStrokePatternControls();
        renderStrokePropertiesControls();
        renderCloseButton();
        updateSettingsOnToolsChange();
    }

    /**
     * Adds the two tool images at x=35, pencils at y=50 and highlighters at y=145, each with a
     * frame 10 units up and left of the image. With pixelDensity 2 the pencil image sits at
     * (70,100) and its frame at (50,80).
     */
    private void renderDrawingToolsImages() {
        drawingStyleFramesArr = new ArrayList<>();
        for (int t=0;t<2;t++) {
            ImageView toolImage = new ImageView(context);
            int imgResID;
            float x = 35*pixelDensity;
            float y;
            if (t==PENCILS) {
                toolImage.setLayoutParams(new RelativeLayout.LayoutParams((int) (80 * pixelDensity), (int) (66 * pixelDensity)));
                imgResID = R.drawable.pencils;
                y = 50*pixelDensity;
            }else {
                toolImage.setLayoutParams(new RelativeLayout.LayoutParams((int) (100 * pixelDensity), (int) (63 * pixelDensity)));
                imgResID = R.drawable.highlighters;
                y = 145*pixelDensity;
            }
            toolImage.setImageResource(imgResID);
            toolImage.setX(x);
            toolImage.setY(y);
            // The id equals the tool constant, so the shared click handler recovers the tool from
            // getId.
            toolImage.setId(t);
            this.addView(toolImage);

            boolean selected = t == drawingTools;
            DrawingStyleFrame frame = new DrawingStyleFrame(context,t,selected);
            frame.setX(x-(10*pixelDensity));
            frame.setY(y-(10*pixelDensity));
            this.addView(frame);
            drawingStyleFramesArr.add(frame);

            toolImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == PENCILS) drawingTools = PENCILS;
                    else drawingTools = HIGHLIGHTERS;
                    // Rebuilds sample 0, moves the frame highlight and adjusts mode, paint style
                    // and opacity for the new tool.
                    updateSettingsOnToolsChange();
                }
            });
        }
    }

    /**
     * Places twelve colours in two rows of six at x = 160 + column*70, with y=60 for the first row
     * and y=155 for the second. Index 8, for example, lands in column 2 of the second row at
     * (300,155) before scaling.
     */
    private void renderColorsPalette() {
        colorValuesArr = new ArrayList<>();
        colorValuesArr.add(0xfffa051a);colorValuesArr.add(0xffa3260a);
        colorValuesArr.add(0xfffa8021);colorValuesArr.add(0xfffff029);
        colorValuesArr.add(0xff7dd40a);colorValuesArr.add(0xff088c5e);
        colorValuesArr.add(0xfff578ed);colorValuesArr.add(0xff7a26bd);
        colorValuesArr.add(0xff1f1ffa);colorValuesArr.add(0xff458ff0);
        colorValuesArr.add(0xff1afcf5);colorValuesArr.add(0xff261400);

        // indexOf compares Integer values with equals, so only an exact saved ARGB match marks a
        // sample as selected; otherwise it returns -1 and none match.
        int colorIndex = colorValuesArr.indexOf(currentDrawingColor);

        colorSamplesArr = new ArrayList<>();
        for (int i=0;i<colorValuesArr.size();i++) {
            boolean selected = i == colorIndex;
            float x,y;
            if (i<6) {
                x = 160*pixelDensity+i*(70*pixelDensity);
                y = 60*pixelDensity;
            }else {
                x = 160*pixelDensity+(i-6)*(70*pixelDensity);
                y = 155*pixelDensity;
            }
            ColorSample sample = new ColorSample(context,colorValuesArr.get(i),selected);
            sample.setX(x);
            sample.setY(y);
            // The id is the palette index, which the click handler passes to updateColorChoice.
            sample.setId(i);
            this.addView(sample);
            sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateColorChoice(v.getId());
                }
            });
            colorSamplesArr.add(sample);
        }
    }

    /**
     * Adds a centred heading and twelve mode samples in three rows of four at x = 30 + column*140,
     * with rows at y=265, 310 and 355. Sample 6, for example, is in column 2 of the middle row at
     * (310,310) before scaling.
     */
    private void renderDrawingModeSamples() {
        float x,y;
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        TextView label = new TextView(context);
        label.setText(context.getString(R.string.drawing_patterns));
        label.setTypeface(typeface);
        label.setTextSize(20);
        label.setTextColor(Color.WHITE);
        label.setShadowLayer(1,1,1,Color.BLACK);
        label.setY(230 * pixelDensity);
        this.addView(label);
        // The label's width is only known after layout, so it is centred there: x = (panel width -
        // label width)/2.
        label.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                float x = (600*pixelDensity-(right-left))/2;
                v.setX(x);
            }
        });

        drawingModeSamplesArr = new ArrayList<>();
        for (int i=0;i<12;i++) {
            if (currentDrawingMode< 12) selectedSampleArrIndex = currentDrawingMode;
            else selectedSampleArrIndex = currentDrawingMode -1;
            boolean selected = i == selectedSampleArrIndex;
            if (i<4) {
                x = 30*pixelDensity+i*(140*pixelDensity);
                y = 265*pixelDensity;
            } else if (i<8) {
                x = 30*pixelDensity+(i-4)*(140*pixelDensity);
                y = 310*pixelDensity;
            } else {
                x = 30*pixelDensity+(i-8)*(140*pixelDensity);
                y = 355*pixelDensity;
            }
            DrawingModeSample sample = new DrawingModeSample(context,i,selected,true);
            sample.setX(x);
            sample.setY(y);
            sample.setId(i);
            this.addView(sample);
            // Sample 0 gets its own listener later in updateSettingsOnToolsChange, so this handler
            // serves samples 1 to 11.
            sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int choice = v.getId();
                    if (drawingTools == PENCILS) currentPaintStyle = STROKE_PAINT;
                    else {
                        // With highlighters, only the rectangle (3) and oval (7) are filled;
                        // updateDrawingMode leaves just 0, 3 and 7 clickable in that case.
                        if (choice == 3 || choice == 7) currentPaintStyle = FILL_PAINT;
                        else currentPaintStyle = STROKE_PAINT;
                    }
                    // The mode is set before the paint style because updatePaintStyle checks
                    // currentDrawingMode == 12 to decide whether to reload the highlighter width.
                    updateDrawingMode(v.getId());
                    updatePaintStyle(currentPaintStyle);
                }
            });
            drawingModeSamplesArr.add(sample);
        }
    }

    /**
     * Builds the width and opacity groups: a label, a wedge or gradient picture, and a SeekBar
     * under each, sharing one thumb drawable and one track drawable.
     */
    private void renderStrokePropertiesControls() {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        strokeWidthLbl = new TextView(context);
        strokeWidthLbl.setText(context.getString(R.string.drawing_stroke_width));
        strokeWidthLbl.setTypeface(typeface);
        strokeWidthLbl.setTextSize(16);
        strokeWidthLbl.setTextColor(Color.WHITE);
        strokeWidthLbl.setShadowLayer(1,1,1,Color.BLACK);
        strokeWidthLbl.setX(80*pixelDensity);
        strokeWidthLbl.setY(415*pixelDensity);
        this.addView(strokeWidthLbl);

        strokeWidthImg = new StrokeWidthImage(context);
        strokeWidthImg.setX(40*pixelDensity);
        strokeWidthImg.setY(440*pixelDensity);
        this.addView(strokeWidthImg);

        Drawable thumb = context.getResources().getDrawable(R.drawable.drawing_settings_slider);

        Drawable progressTrack = context.getResources().getDrawable(R.drawable.slider_track_active);

        strokeWidthSlider = new SeekBar(context);
        strokeWidthSlider.setLayoutParams(new RelativeLayout.LayoutParams((int)(150*pixelDensity), ViewGroup.LayoutParams.WRAP_CONTENT));
        strokeWidthSlider.setBackground(thumb);
        // The track is wrapped in a horizontal ClipDrawable so only the part up to the current
        // progress level is shown.
        ClipDrawable progressDrawable = new ClipDrawable(progressTrack, Gravity.START, ClipDrawable.HORIZONTAL);
        strokeWidthSlider.setProgressDrawable(progressDrawable);
        strokeWidthSlider.setX(40*pixelDensity);
        strokeWidthSlider.setY(460*pixelDensity);
        strokeWidthSlider.setMax(100);
        // Progress uses the scale that onStopTrackingTouch reverses: width*2 for highlighter mode
        // 12 and width*10 otherwise, so a pencil width of 2 shows as 20.
        if (currentDrawingMode == 12) strokeWidthSlider.setProgress((int)(currentHLStrokeWidth *2));
        else strokeWidthSlider.setProgress((int)(currentStrokeWidth *10));
        this.addView(strokeWidthSlider);
        strokeWidthSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            // Values are taken only when the drag ends, so each drag commits once rather than on
            // every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // A floor of 10 keeps widths at or above 1.0 for pencils and 5.0 for highlighters;
                // releasing at 45 gives 4.5 or 22.5.
                if (progress < 10) progress = 10;
                SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
                if (currentDrawingMode == 12) {
                    currentHLStrokeWidth = progress/2f;
                    settingsEditor.putFloat("HLStrokeWidth", currentHLStrokeWidth);
                } else {
                    currentStrokeWidth = progress/10f;
                    settingsEditor.putFloat("StrokeWidth", currentStrokeWidth);
                }
                // Re-running the current mode redraws the samples and commits the mode before the
                // width itself is committed.
                updateDrawingMode(currentDrawingMode);
                settingsEditor.commit();
            }
        });

        TextView label = new TextView(context);
        label.setText(context.getString(R.string.drawing_opacity));
        label.setTypeface(typeface);
        label.setTextSize(16);
        label.setTextColor(Color.WHITE);
        label.setShadowLayer(1,1,1,Color.BLACK);
        label.setX(280*pixelDensity);
        label.setY(415*pixelDensity);
        this.addView(label);

        ImageView alphaImg = new ImageView(context);
        alphaImg.setImageResource(R.drawable.alpha_gradient_stripe);
        alphaImg.setLayoutParams(new RelativeLayout.LayoutParams((int)(150*pixelDensity), (int)(18*pixelDensity)));
        alphaImg.setX(230*pixelDensity);
        alphaImg.setY(440*pixelDensity);
        this.addView(alphaImg);

        // Opacity runs 0 to 255 and starts at the alpha of whichever tool is active.
        alphaSlider = new SeekBar(context);
        alphaSlider.setLayoutParams(new RelativeLayout.LayoutParams((int)(150*pixelDensity), ViewGroup.LayoutParams.WRAP_CONTENT));
        alphaSlider.setBackground(thumb);
        progressDrawable = new ClipDrawable(progressTrack, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        alphaSlider.setProgressDrawable(progressDrawable);
        alphaSlider.setX(230*pixelDensity);
        alphaSlider.setY(460*pixelDensity);
        alphaSlider.setMax(255);
        if (drawingTools == PENCILS) alphaSlider.setProgress(currentDrawingAlpha);
        else alphaSlider.setProgress(currentHighlightingAlpha);
        this.addView(alphaSlider);
        alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Floor of 32 for both tools; highlighters are also capped at 223, so a release at
                // 250 stores 223.
                if (progress < 32) progress = 32;
                SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
                if (drawingTools == PENCILS ) {
                    currentDrawingAlpha = progress;
                    settingsEditor.putInt("DrawingAlpha", currentDrawingAlpha);
                }else {
                    if (progress > 223) progress = 223;
                    currentHighlightingAlpha = progress;
                    settingsEditor.putInt("HighlightingAlpha", currentHighlightingAlpha);
                }
                settingsEditor.commit();
            }
        });
    }

    /**
     * Adds the stroke-style label, a checkbox whose checked state means pattern 1 (dashed), and a
     * dashed-line picture that is highlighted while the pattern is on.
     */
    private void renderStrokePatternControls() {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        strokePatternLbl = new TextView(context);
        strokePatternLbl.setText(context.getString(R.string.drawing_stroke_style));
        strokePatternLbl.setTypeface(typeface);
        strokePatternLbl.setTextSize(16);
        strokePatternLbl.setTextColor(Color.WHITE);
        strokePatternLbl.setShadowLayer(1,1,1,Color.BLACK);
        strokePatternLbl.setX(450*pixelDensity);
        strokePatternLbl.setY(415*pixelDensity);
        this.addView(strokePatternLbl);

        strokePatternCheckbox = new CheckBox(context);
        strokePatternCheckbox.setLayoutParams(new ViewGroup.LayoutParams((int)(48*pixelDensity), (int)(48*pixelDensity)));
        strokePatternCheckbox.setX(430*pixelDensity);
        strokePatternCheckbox.setY(440*pixelDensity);
        if (currentStrokePattern == 0) strokePatternCheckbox.setChecked(false);
        else strokePatternCheckbox.setChecked(true);
        this.addView(strokePatternCheckbox);
        strokePatternCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                // The checkbox has already toggled when onClick runs, so its new state is turned
                // straight into pattern 1 or 0.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(true);
                    updateStrokePattern(1);
                }
                else {
                    checkBox.setChecked(false);
                    updateStrokePattern(0);
                }
            }
        });

        // Created after the checkbox so it can start from the checkbox's initial state.
        strokePatternImg = new StrokePattern(context, strokePatternCheckbox.isChecked());
        strokePatternImg.setX(460*pixelDensity);
        strokePatternImg.setY(445*pixelDensity);
        this.addView(strokePatternImg);
    }

    /**
     * Applies the current tool to the panel: rebuilds sample 0, moves the frame highlight, picks a
     * mode and paint style valid for the tool, updates the opacity slider, and dims or restores
     * the stroke-pattern controls. For example, switching to highlighters while in mode 5 gives
     * mode 12 with stroke paint and selects sample 0.
     */
    private void updateSettingsOnToolsChange() {
        float x = (drawingModeSamplesArr.get(0)).getX();
        float y = (drawingModeSamplesArr.get(0)).getY();
        // Sample 0 builds its path only once, in its constructor, and the shape depends on
        // drawingTools, so a new instance replaces it at the same spot.
        removeView(drawingModeSamplesArr.get(0));
        DrawingModeSample firstSample = new DrawingModeSample(context,0,false,true);
        firstSample.setX(x);
        firstSample.setY(y);
        firstSample.setId(0);
        this.addView(firstSample);
        firstSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sample 0 means mode 0 for pencils and mode 12 for highlighters.
                if (drawingTools == PENCILS) currentDrawingMode = 0;
                if (drawingTools == HIGHLIGHTERS) currentDrawingMode = 12;
                updateDrawingMode(currentDrawingMode);
                updatePaintStyle(STROKE_PAINT);
            }
        });
        drawingModeSamplesArr.set(0,firstSample);

        for (int f=0;f<drawingStyleFramesArr.size();f++) {
            boolean selected = f == drawingTools;
            drawingStyleFramesArr.get(f).setSelected(selected);
        }

        if (drawingTools == HIGHLIGHTERS) {
            // Highlighters keep only the filled rectangle or oval; any other mode falls back to
            // free-hand mode 12.
            if (currentDrawingMode != 3 && currentDrawingMode != 7) {
                currentDrawingMode = 12;
            }
            if (currentDrawingMode == 12) {
                currentPaintStyle = STROKE_PAINT;
            }else currentPaintStyle = FILL_PAINT;
            alphaSlider.setProgress(currentHighlightingAlpha);
            strokePatternLbl.setAlpha(0.2f);
            strokePatternImg.setAlpha(0.2f);
            // With highlighters, the pattern label and picture are faded to 20% and the checkbox
            // is hidden.
            strokePatternCheckbox.setVisibility(View.INVISIBLE);
        }else {
            if (currentDrawingMode == 12) currentDrawingMode = 0;
            currentPaintStyle = STROKE_PAINT;
            alphaSlider.setProgress(currentDrawingAlpha);
            strokePatternLbl.setAlpha(1);
            strokePatternImg.setAlpha(1);
            strokePatternCheckbox.setVisibility(View.VISIBLE);
        }

        // currentDrawingMode has already been adjusted above, so updatePaintStyle sees the final
        // mode when it checks for 12.
        updatePaintStyle(currentPaintStyle);
        updateDrawingMode(currentDrawingMode);

        SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
        settingsEditor.putInt("DrawingTools",drawingTools);
        settingsEditor.commit();
    }

    /**
     * Stroke style re-enables the width controls and reloads width and alpha for the active tool
     * from preferences, setting the slider on its scale (width*10 for pencils, width*2 for
     * highlighter mode 12). Fill style fades the width controls and disables the slider. Either
     * way the style is committed.
     */
    private void updatePaintStyle(int style) {
        if (style == STROKE_PAINT) {
            strokeWidthLbl.setAlpha(1);
            strokeWidthImg.setAlpha(1);
            strokeWidthSlider.setEnabled(true);
            if (drawingTools == PENCILS) {
                currentStrokeWidth = currentDrawingSettings.getFloat("StrokeWidth",2);
                strokeWidthSlider.setProgress((int) (currentStrokeWidth*10));
                currentDrawingAlpha = currentDrawingSettings.getInt("DrawingAlpha",255);
            }else {
                // Highlighter fill modes 3 and 7 never reach here with stroke style, so only mode
                // 12 needs a highlighter width.
                if (currentDrawingMode == 12) {
                    currentHLStrokeWidth = currentDrawingSettings.getFloat("HLStrokeWidth",30);
                    strokeWidthSlider.setProgress((int) (currentHLStrokeWidth*2));
                    currentHighlightingAlpha = currentDrawingSettings.getInt("HighlightingAlpha",80);
                }
            }
        }else {
            strokeWidthLbl.setAlpha(0.2f);
            strokeWidthImg.setAlpha(0.2f);
            strokeWidthSlider.setEnabled(false);
        }
        SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
        settingsEditor.putInt("PaintStyle",style);
        settingsEditor.commit();
    }

    /**
     * The argument is a palette index from a colour sample's id; the matching sample is selected
     * and all others are cleared.
     */
    private void updateColorChoice(int choice) {
        currentDrawingColor = colorValuesArr.get(choice);

        for (int s=0;s<colorValuesArr.size();s++) {
            boolean selected = s == choice;
            colorSamplesArr.get(s).setSelected(selected);
        }
        // Re-selecting the current mode sample and the pattern picture makes them redraw in the
        // new colour, since both read currentDrawingColor in onDraw.
        drawingModeSamplesArr.get(selectedSampleArrIndex).setSelected(true);
        if (currentStrokePattern == 1) strokePatternImg.setSelected(true);

        SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
        settingsEditor.putInt("DrawingColor",currentDrawingColor);
        settingsEditor.commit();
        // The wedge reads currentDrawingColor itself, so the field must be set before this call.
        strokeWidthImg.updatedStrokeImgColor(currentDrawingColor);
    }

    /**
     * Stores the mode, maps 12 to sample 0, selects the matching sample and sets which samples may
     * be clicked for the current tool.
     */
    private void updateDrawingMode(int choice) {
        currentDrawingMode = choice;
        if (currentDrawingMode< 12) selectedSampleArrIndex = currentDrawingMode;
        else selectedSampleArrIndex = 0;
        for (int s=0;s<drawingModeSamplesArr.size();s++) {
            boolean selected = s == selectedSampleArrIndex;
            drawingModeSamplesArr.get(s).setSelected(selected);
            if (drawingTools == HIGHLIGHTERS) {
                // Highlighters allow only free-hand (0), rectangle (3) and oval (7).
                if (s==0 || s==3 || s==7) drawingModeSamplesArr.get(s).setClickable(true);
                else drawingModeSamplesArr.get(s).setClickable(false);
            } else drawingModeSamplesArr.get(s).setClickable(true);
        }
        SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
        settingsEditor.putInt("DrawingMode",currentDrawingMode);
        settingsEditor.commit();
    }

    /**
     * Stores 0 or 1 and redraws the current mode sample, whose onDraw applies the dash effect when
     * the pattern is 1 and the tool is pencils.
     */
    private void updateStrokePattern(int newPattern) {
        currentStrokePattern = newPattern;
        if (currentStrokePattern == 0) strokePatternImg.setSelected(false);
        else strokePatternImg.setSelected(true);
        drawingModeSamplesArr.get(selectedSampleArrIndex).setSelected(true);
        SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();
        settingsEditor.putInt("StrokePattern",currentStrokePattern);
        settingsEditor.commit();
    }

    /**
     * Returns a new view of the current sample drawn outside the panel, with inPanel false: it
     * uses the real stroke width and opacity and no highlight background. Its shape is fixed from
     * selectedSampleArrIndex and drawingTools at the time of the call.
     */
    public View getCurrentModeSampleView() {
        return new DrawingModeSample(context,selectedSampleArrIndex,true,false);
    }

    /**
     * Outline drawn around a tool image: a rounded rectangle inset 4 units in a 120x86 view, cyan
     * when selected and grey otherwise.
     */
    class DrawingStyleFrame extends View {
        private Path framePath;
        private Paint framePaint;
        private RectF frame;
        boolean isSelected;

        public DrawingStyleFrame(Context context, int toolIndex, boolean selected) {
            super(context);
            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(120*pixelDensity),(int)(86*pixelDensity)));
            isSelected = selected;
            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setStyle(Paint.Style.STROKE);
            // Width 4 is in raw pixels and is not scaled by pixelDensity.
            framePaint.setStrokeWidth(4);
            framePath = new Path();
            frame = new RectF();
            frame.set(4*pixelDensity,4*pixelDensity,116*pixelDensity,82*pixelDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected) framePaint.setColor(0xff00ffff);
            else framePaint.setColor(0xff556677);
            framePath.addRoundRect(frame,8*pixelDensity,8*pixelDensity, Path.Direction.CW);
            canvas.drawPath(framePath,framePaint);
        }

        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
            invalidate();
        }
    }

    private void renderCloseButton() {
        ImageView closePanelBtn = new ImageView(context);
        closePanelBtn.setBackgroundResource(R.drawable.close_graphics_panel_btn_bkg);
        closePanelBtn.setX(545*pixelDensity);
        closePanelBtn.setY(7*pixelDensity);
        this.addView(closePanelBtn);
        closePanelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refToParentFrgm.launchDrawingSettingsPanel(false);
            }
        });
    }

    /**
     * 50x50 view that draws a white X inside a circle; the ring spans (13,9) to (39,35), so its
     * centre (26,22) is also the crossing point of both diagonals.
     */
    class ClosePanelBtn extends View {
        private Path path;
        private Paint paint;
        private RectF ring;

        public ClosePanelBtn(Context context) {
            super(context);
            setLayoutParams(new RelativeLayout.LayoutParams((int)(50*pixelDensity),(int)(50*pixelDensity)));
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2*pixelDensity);
            ring = new RectF(13*pixelDensity,9*pixelDensity,39*pixelDensity,35*pixelDensity);
            path = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            path.moveTo(20*pixelDensity,16*pixelDensity);
            path.lineTo(32*pixelDensity,28*pixelDensity);
            path.moveTo(32*pixelDensity,16*pixelDensity);
            path.lineTo(20*pixelDensity,28*pixelDensity);
            canvas.drawPath(path,paint);
            canvas.drawOval(ring,paint);
        }
    }

    /**
     * One drawing-mode swatch in a 120x48 view whose path is chosen by sampleIndex when the view
     * is built and whose colour, alpha, fill and background are chosen at draw time from the
     * panel's state.
     */
    class DrawingModeSample extends View {
        private Paint samplePaint;
        private Path samplePath;
        private int sampleIndex;
        private boolean selected;
        /**
         * True for swatches inside the panel; false for the preview from getCurrentModeSampleView,
         * which draws with the real width and alpha.
         */
        private boolean inPanel;
        private RectF drawingFrame;
        private DashPathEffect dashPathEffect;

        public DrawingModeSample(Context context, int sampleIndex, boolean isSelected, boolean inPanel) {
            super(context);
            this.inPanel = inPanel;
            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(120*pixelDensity),(int)(48*pixelDensity)));
            this.sampleIndex = sampleIndex;
            this.selected = isSelected;
            setThePath();

            // Dashes of 8 pixels on and 8 off with phase 1, in raw pixels.
            dashPathEffect = new DashPathEffect(new float[]{8, 8}, 1);
        }

        /**
         * All shapes are centred on y = 24, the middle of the 48-unit view, and run roughly from x
         * = 20 to 100.
         */
        private void setThePath() {
            samplePath = new Path();
            samplePaint = new Paint();
            samplePaint.setAntiAlias(true);
            samplePaint.setStrokeWidth(2*pixelDensity);

            float y = 24*pixelDensity;

            switch (sampleIndex) {
                case 0:
                    // Pencil free-hand is a squiggle whose swing shrinks along the line (control
                    // offsets 28, 20, 15, 10, 7, 4, 2). Highlighter free-hand is a closed wavy
                    // band about 10 units tall, which onDraw fills.
                    if (drawingTools == PENCILS) {
                        samplePath.moveTo(20*pixelDensity,y+15*pixelDensity);
                        samplePath.quadTo(28*pixelDensity,y-28*pixelDensity,36*pixelDensity,y);
                        samplePath.quadTo(43*pixelDensity,y+20*pixelDensity,50*pixelDensity,y);
                        samplePath.quadTo(56*pixelDensity,y-15*pixelDensity,62*pixelDensity,y);
                        samplePath.quadTo(67*pixelDensity,y+10*pixelDensity,72*pixelDensity,y);
                        samplePath.quadTo(77*pixelDensity,y-7*pixelDensity,82*pixelDensity,y);
                        samplePath.quadTo(86*pixelDensity,y+4*pixelDensity,91*pixelDensity,y);
                        samplePath.quadTo(95*pixelDensity,y-2*pixelDensity,100*pixelDensity,y);
                    }else {
                        samplePath.moveTo(20*pixelDensity,y-5*pixelDensity);
                        samplePath.quadTo(40*pixelDensity,y-10*pixelDensity,60*pixelDensity,y-5*pixelDensity);
                        samplePath.quadTo(80*pixelDensity,y,100*pixelDensity,y-5*pixelDensity);
                        samplePath.lineTo(100*pixelDensity,y+5*pixelDensity);
                        samplePath.quadTo(80*pixelDensity,y+10*pixelDensity,60*pixelDensity,y+5*pixelDensity);
                        samplePath.quadTo(40*pixelDensity,y,20*pixelDensity,y+5*pixelDensity);
                        samplePath.lineTo(20*pixelDensity,y-5*pixelDensity);
                    }
                    break;
                case 1:
                    samplePath.moveTo(20*pixelDensity,y);
                    samplePath.lineTo(100*pixelDensity,y);
                    break;
                case 2:
                    // Straight arrow from (20,y+10) up to the tip at (100,y-10); lineAngle =
                    // atan2(-20,80) ≈ -0.245 rad, and scaling both terms by pixelDensity leaves it
                    // the same.
                    float arrowCord1 = y + 10*pixelDensity;
                    float arrowCord2 = y - 10*pixelDensity;
                    double lineAngle = Math.atan2(arrowCord2-arrowCord1,100*pixelDensity-20*pixelDensity);
                    // Each barb is a curve from the tip with its control point 10 units back along
                    // the line turned by 0.06 rad and its end 20 units back turned by 0.25 rad.
                    // With -0.245+0.25 ≈ 0 the first barb ends near (80,y-10); with -0.495 the
                    // second ends near (82,y).
                    double theta = 0.06;
                    float x1 = (float)(100*pixelDensity-10*pixelDensity*(Math.cos(lineAngle+theta)));
                    float y1 = (float)(arrowCord2-10*pixelDensity*(Math.sin(lineAngle+theta)));
                    theta = 0.25;
                    float bx1 = (float)(100*pixelDensity-20*pixelDensity*(Math.cos(lineAngle+theta)));
                    float by1 = (float)(arrowCord2-20*pixelDensity*(Math.sin(lineAngle+theta)));
                    theta = 0.06;
                    float x2 = (float)(100*pixelDensity-10*pixelDensity*(Math.cos(lineAngle-theta)));
                    float y2 = (float)(arrowCord2-10*pixelDensity*(Math.sin(lineAngle-theta)));
                    theta = 0.25;
                    float bx2 = (float)(100*pixelDensity-20*pixelDensity*(Math.cos(lineAngle-theta)));
                    float by2 = (float)(arrowCord2-20*pixelDensity*(Math.sin(lineAngle-theta)));
                    samplePath.moveTo(20*pixelDensity,arrowCord1);
                    samplePath.lineTo(100*pixelDensity,arrowCord2);
                    // The previous lineTo ends at the tip, so the first barb starts there without
                    // a moveTo; the second needs one.
                    samplePath.quadTo(x1,y1,bx1,by1);
                    samplePath.moveTo(100*pixelDensity,arrowCord2);
                    samplePath.quadTo(x2,y2,bx2,by2);
                    break;
                case 3:
                    // Rounded rectangle 80 by 32 units; highlighters fill it.
                    drawingFrame = new RectF(20*pixelDensity,8*pixelDensity,100*pixelDensity,40*pixelDensity);
                    samplePath.addRoundRect(drawingFrame,2*pixelDensity,2*pixelDensity, Path.Direction.CW);
                    break;
                case 4:
                    // Regular wave of six half-periods 14 units long, with control points 10 units
                    // above and below the centre line.
                    samplePath.moveTo(18*pixelDensity,y);
                    samplePath.quadTo(25*pixelDensity,y-10*pixelDensity,32*pixelDensity,y);
                    samplePath.quadTo(39*pixelDensity,y+10*pixelDensity,46*pixelDensity,y);
                    samplePath.quadTo(53*pixelDensity,y-10*pixelDensity,60*pixelDensity,y);
                    samplePath.quadTo(67*pixelDensity,y+10*pixelDensity,74*pixelDensity,y);
                    samplePath.quadTo(81*pixelDensity,y-10*pixelDensity,88*pixelDensity,y);
                    samplePath.quadTo(95*pixelDensity,y+10*pixelDensity,102*pixelDensity,y);
                    break;
                case 5:
                    // Single arc from (20,y+8) to (100,y+8) bending upward through a control point
                    // at y-30.
                    samplePath.moveTo(20*pixelDensity,y+8*pixelDensity);
                    samplePath.quadTo(60*pixelDensity,y-30*pixelDensity,100*pixelDensity,y+8*pixelDensity);
                    break;
                case 6:
                    samplePath.moveTo(20*pixelDensity,y+8*pixelDensity);

                    samplePath.quadTo(60*pixelDensity,y-(30)*pixelDensity,100*pixelDensity,y+8*pixelDensity);

                    // Same arc with an arrowhead at its right end, using a fixed direction
                    // atan2(65,80) ≈ 0.68 rad. For the upper barb, 0.68+0.25 gives an end near
                    // (88,y-8), up and left of the tip; the lower barb uses the wider angles 0.08
                    // and 0.34.
                    arrowCord1 = 65*pixelDensity;
                    arrowCord2 = 80*pixelDensity;
                    lineAngle = Math.atan2(arrowCord1,arrowCord2);
                    theta = 0.06;
                    x1 = (float)(100*pixelDensity-10*pixelDensity*(Math.cos(lineAngle+theta)));
                    y1 = (float)(y+8*pixelDensity-10*pixelDensity*(Math.sin(lineAngle+theta)));
                    theta = 0.25;
                    bx1 = (float)(100*pixelDensity-20*pixelDensity*(Math.cos(lineAngle+theta)));
                    by1 = (float)(y+8*pixelDensity-20*pixelDensity*(Math.sin(lineAngle+theta)));
                    theta = 0.08;
                    x2 = (float)(100*pixelDensity-10*pixelDensity*(Math.cos(lineAngle-theta)));
                    y2 = (float)(y+8*pixelDensity-10*pixelDensity*(Math.sin(lineAngle-theta)));
                    theta = 0.34;
                    bx2 = (float)(100*pixelDensity-20*pixelDensity*(Math.cos(lineAngle-theta)));
                    by2 = (float)(y+8*pixelDensity-20*pixelDensity*(Math.sin(lineAngle-theta)));

                    samplePath.quadTo(x1,y1,bx1,by1);
                    samplePath.moveTo(100*pixelDensity,y+8*pixelDensity);
                    samplePath.quadTo(x2,y2,bx2,by2);
                    break;
                case 7:
                    // Oval inside the same 80x32 frame as the rectangle; highlighters fill it.
                    drawingFrame = new RectF(20*pixelDensity,8*pixelDensity,100*pixelDensity,40*pixelDensity);
                    samplePath.addOval(drawingFrame, Path.Direction.CW);
                    break;
                case 8:
                    // Open bracket: up 16 units at the left, across, and down at the right.
                    samplePath.moveTo(20*pixelDensity,y+8*pixelDensity);
                    samplePath.lineTo(20*pixelDensity,y-8*pixelDensity);
                    samplePath.lineTo(100*pixelDensity,y-8*pixelDensity);
                    samplePath.lineTo(100*pixelDensity,y+8*pixelDensity);
                    break;
                case 9:
                    float strokeWidth;
                    if (inPanel) strokeWidth = 3*pixelDensity;
                    else strokeWidth = currentStrokeWidth;
                    samplePath.moveTo(20*pixelDensity,y-strokeWidth);
                    samplePath.lineTo(100*pixelDensity,y-strokeWidth);
                    samplePath.moveTo(20*pixelDensity,y+strokeWidth);
                    samplePath.lineTo(100*pixelDensity,y+strokeWidth);
                    break;
                case 10:
                    // Two lines spreading from a point at the left to a 16-unit opening at the
                    // right.
                    samplePath.moveTo(20*pixelDensity,y);
                    samplePath.lineTo(100*pixelDensity,y-8*pixelDensity);
                    samplePath.moveTo(20*pixelDensity,y);
                    samplePath.lineTo(100*pixelDensity,y+8*pixelDensity);
                    break;
                case 11:
                    // Two wedges with their points at the two ends, opening toward the middle and
                    // leaving a 10-unit gap between x = 55 and 65.
                    samplePath.moveTo(20*pixelDensity,y);
                    samplePath.lineTo(55*pixelDensity,y-4.5f*pixelDensity);
                    samplePath.moveTo(20*pixelDensity,y);
                    samplePath.lineTo(55*pixelDensity,y+4.5f*pixelDensity);
                    samplePath.moveTo(100*pixelDensity,y);
                    samplePath.lineTo(65*pixelDensity,y-4.5f*pixelDensity);
                    samplePath.moveTo(100*pixelDensity,y);
                    samplePath.lineTo(65*pixelDensity,y+4.5f*pixelDensity);
                    break;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Pencils always stroke; the selected swatch uses the chosen colour, the dash effect
            // when the pattern is 1, and either the highlight background (panel) or the real width
            // and alpha (preview). Unselected swatches are opaque light grey with no background.
            if (drawingTools == PENCILS) {
                samplePaint.setStyle(Paint.Style.STROKE);
                samplePaint.setAlpha(255);
                if (selected) {
                    samplePaint.setColor(currentDrawingColor);
                    if (currentStrokePattern == 1) samplePaint.setPathEffect(dashPathEffect);
                    if (inPanel) setBackgroundResource(R.drawable.drawing_mode_selection_hl);
                    else {
                        samplePaint.setStrokeWidth(currentStrokeWidth);
                        // setColor replaces the paint's alpha with the colour's own, so the chosen
                        // opacity is applied after it.
                        samplePaint.setAlpha(currentDrawingAlpha);
                    }
                } else {
                    samplePaint.setColor(0xffdddddd);
                    samplePaint.setAlpha(255);
                    this.setBackground(null);
                }
            } else {
                // With highlighters, only the three allowed shapes are filled with the chosen
                // colour at highlighter opacity when selected; the rest use a faint grey outline
                // at alpha 0x44.
                if (sampleIndex == 0 || sampleIndex == 3 || sampleIndex == 7) {
                    samplePaint.setStyle(Paint.Style.FILL);
                    if (selected) {
                        samplePaint.setColor(currentDrawingColor);
                        samplePaint.setAlpha(currentHighlightingAlpha);
                        if (inPanel) setBackgroundResource(R.drawable.drawing_mode_selection_hl);
                    }else {
                        samplePaint.setColor(0xffdddddd);
                        samplePaint.setAlpha(255);
                        this.setBackground(null);
                    }
                } else {
                    samplePaint.setColor(0x44888888);
                    samplePaint.setStyle(Paint.Style.STROKE);
                    this.setBackground(null);
                }
            }

            canvas.drawPath(samplePath,samplePaint);
            // Clears the dash effect so it does not carry into the next draw after the pattern is
            // turned off or the swatch is deselected.
            samplePaint.setPathEffect(null);
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            invalidate();
        }
    }

    class StrokePattern extends View {
        private Paint samplePaint;
        private Path samplePath;
        boolean isSelected;

        public StrokePattern(Context context, boolean isSelected) {
            super(context);
            setLayoutParams(new RelativeLayout.LayoutParams((int)(100*pixelDensity),(int)(40*pixelDensity)));
            this.isSelected = isSelected;

            samplePaint = new Paint();
            samplePaint.setAntiAlias(true);
            samplePaint.setStyle(Paint.Style.STROKE);
            samplePaint.setStrokeWidth(2);
            samplePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 1));

            samplePath = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (isSelected) {
                samplePaint.setColor(currentDrawingColor);
                setBackgroundResource(R.drawable.drawing_mode_selection_hl);
            }else {
                samplePaint.setColor(0xffdddddd);
                setBackground(null);
            }
            samplePath.moveTo(10*pixelDensity,20*pixelDensity);
            samplePath.lineTo(90*pixelDensity,20*pixelDensity);
            canvas.drawPath(samplePath,samplePaint);
        }

        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
            invalidate();
        }
    }

    /**
     * 46x46 palette swatch: a white square, a 28-unit colour disc from 9 to 37, and a dark ring
     * one unit outside it. When selected, a square outline in the swatch's own colour is added,
     * inset 2 units.
     */
    class ColorSample extends View {
        private Paint fillPaint;
        private Paint outerBorderPaint;
        private Paint innerBorderPaint;
        private RectF fillRect;
        private RectF innerBorder;
        private Rect bkgRect;
        private Paint bkgPaint;
        private Rect selectedBorder;
        private boolean isSelected;

        public ColorSample(Context context, int color, boolean isSelected) {
            super(context);
            this.isSelected = isSelected;
            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(46*pixelDensity),(int)(46*pixelDensity)));

            bkgRect = new Rect((int)(0*pixelDensity),(int)(0*pixelDensity),(int)(46*pixelDensity),(int)(46*pixelDensity));
            bkgPaint = new Paint();
            bkgPaint.setColor(Color.WHITE);
            bkgPaint.setStyle(Paint.Style.FILL);

            selectedBorder = new Rect((int)(2*pixelDensity),(int)(2*pixelDensity),(int)(44*pixelDensity),(int)(44*pixelDensity));

            fillPaint = new Paint();
            outerBorderPaint = new Paint();
            innerBorderPaint = new Paint();
            fillRect = new RectF((int)(9*pixelDensity),(int)(9*pixelDensity),(int)(37*pixelDensity),(int)(37*pixelDensity));
            innerBorder = new RectF((int)(8*pixelDensity),(int)(8*pixelDensity),(int)(38*pixelDensity),(int)(38*pixelDensity));
            fillPaint.setColor(color);
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            outerBorderPaint.setColor(color);
            outerBorderPaint.setAntiAlias(true);
            outerBorderPaint.setStyle(Paint.Style.STROKE);
            outerBorderPaint.setStrokeWidth(2);
            innerBorderPaint.setColor(0xff333333);
            innerBorderPaint.setAntiAlias(true);
            innerBorderPaint.setStyle(Paint.Style.STROKE);
            innerBorderPaint.setStrokeWidth(2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(bkgRect,bkgPaint);
            canvas.drawOval(fillRect,fillPaint);
            // The ring is drawn after the disc so it sits on top of the disc's edge.
            canvas.drawOval(innerBorder,innerBorderPaint);
            if (isSelected) canvas.drawRect(selectedBorder,outerBorderPaint);
        }

        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
            invalidate();
        }
    }

    /**
     * 150x18 filled wedge from a point at (1,9) widening to 16 units tall at x = 149, drawn in the
     * current colour beside the width slider.
     */
    class StrokeWidthImage extends View {
        private Path path;
        private Paint paint;

        public StrokeWidthImage(Context context) {
            super(context);
            setLayoutParams(new RelativeLayout.LayoutParams((int)(150*pixelDensity),(int)(18*pixelDensity)));
            paint = new Paint();
            paint.setColor(currentDrawingColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            path = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            path.moveTo(1*pixelDensity,9*pixelDensity);
            path.lineTo(149*pixelDensity,1*pixelDensity);
            path.lineTo(149*pixelDensity,17*pixelDensity);
            path.lineTo(1*pixelDensity,9*pixelDensity);
            canvas.drawPath(path,paint);
        }

        /**
         * The colour is taken from the panel's currentDrawingColor field, so callers set that
         * field first.
         */
        public void updatedStrokeImgColor(int color) {
            paint.setColor(currentDrawingColor);
            this.invalidate();
        }
    }
}
