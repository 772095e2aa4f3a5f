/*
 * Builds a fixed-size settings panel for drawing tools, sized for phones. The user picks a tool, a
 * colour, a drawing mode, a stroke width and solid or dashed strokes, and there is a close button.
 * Each control handler changes the panel's fields and commits the new value to the
 * DRAWING_SETTINGS preferences right away. It then calls setSelected on the preview views that
 * depend on that value so they redraw. The inner View classes read the outer fields (tool, colour,
 * pattern, widths, alphas) while drawing, so a field change plus an invalidate is enough to
 * refresh them. init must create every control before updateSettingsOnToolsChange runs, because
 * that method brings mode and paint style in line with the chosen tool and touches all of them.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Settings panel sized 350 x 438 dp; all child positions are absolute dp offsets scaled by
 * pixelDensity rather than layout rules.
 */
public class GraphicsSettingsPanel_phone extends RelativeLayout {

    /**
     * Tool constants double as the view ids of the two tool images, so a click handler can compare
     * v.getId() with them directly.
     */
    private static final int PENCILS = 0;
    private static final int HIGHLIGHTERS = 1;

    /**
     * Values saved under "PaintStyle"; FILL_PAINT is used only for highlighter box and oval modes,
     * which have no stroke width.
     */
    private static final int STROKE_PAINT = 0;
    private static final int FILL_PAINT = 1;

    private Context context;
    /**
     * Owning fragment, used only by the close button.
     */
    private Fragment_GraphicsNotes referenceToParentFrgm;
    /**
     * Read once in the constructor; every size and position in the panel and its inner views is
     * multiplied by pixelDensity.
     */
    private float pixelDensity, screenSWDP;
    /**
     * Preferences that hold every drawing setting this panel edits; each update method commits to
     * it immediately.
     */
    private SharedPreferences currentDrawingSettings;
    /**
     * PENCILS or HIGHLIGHTERS; inner views read it while drawing, and the free-hand sample reads
     * it when it builds its path.
     */
    private int drawingTools;
    /**
     * Modes 0 to 11 match the sample grid indices; 12 means highlighter free hand, which has no
     * sample of its own and is shown on sample 0.
     */
    private int currentDrawingMode;
    /**
     * Index into drawingModeSamplesArr of the sample shown as selected: the mode itself for 0 to
     * 11, or 0 for mode 12.
     */
    private int selectedSampleArrIndex;
    private int currentPaintStyle;
    private int currentDrawingColor;
    /**
     * Alpha for pencil strokes outside the panel, range 0 to 255; currentHighlightingAlpha is the
     * same for highlighter fills.
     */
    private int currentDrawingAlpha;
    private int currentHighlightingAlpha;
    /**
     * Pencil width equals slider progress / 10 and highlighter width equals progress / 2, so
     * progress 40 means 4.0 or 20.0.
     */
    private float currentStrokeWidth;
    private float currentHLStrokeWidth;
    /**
     * 0 for solid strokes, 1 for dashed; mirrored by the checkbox state.
     */
    private int currentStrokePattern;

    /**
     * Parallel to the tool images: index 0 frames the pencils, index 1 the highlighters.
     */
    private ArrayList<View> drawingStyleFramesArr;
    private ArrayList<View> colorSamplesArr;
    /**
     * colorSamplesArr and colorValuesArr share indices, and each sample's view id is its index, so
     * a click id maps straight to a colour.
     */
    private ArrayList<Integer> colorValuesArr;
    /**
     * Holds the 12 mode samples by mode index; entry 0 is swapped for a new view by
     * updateSettingsOnToolsChange.
     */
    private ArrayList<View> drawingModeSamplesArr;
    private TextView strokeWidthLbl;
    private StrokeWidthImage strokeWidthImg;
    private SeekBar strokeWidthSlider;
    private CheckBox strokePatternCheckbox;
    private TextView strokePatternLbl;
    private StrokePattern strokePatternImg;

    /**
     * Loads the saved settings before init so every control starts in its stored state.
     */
    public GraphicsSettingsPanel_phone(Context context, Fragment_GraphicsNotes referenceToParent) {
        super(context);

        this.context = context;
        referenceToParentFrgm = referenceToParent;

        // Falls back to density 1 and a 320 dp smallest width when the metrics are absent, which
        // also triggers the narrow-screen scaling in init.
        SharedPreferences screenInfo = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", context.MODE_PRIVATE);
        pixelDensity = screenInfo.getFloat("PixelDensity", 1);
        screenSWDP = screenInfo.getFloat("ScreenSWDP", 320);

        currentDrawingSettings = context.getSharedPreferences("com.dalranex.musiclessonnoter.DRAWING_SETTINGS", context.MODE_PRIVATE);
        drawingTools = currentDrawingSettings.getInt("DrawingTools", PENCILS);
        currentDrawingMode = currentDrawingSettings.getInt("DrawingMode", 0);
        // Mode 12 has no sample, so highlighter free hand is shown on sample 0.
        if (currentDrawingMode < 12) {
            selectedSampleArrIndex = currentDrawingMode;
        } else {
            selectedSampleArrIndex = 0;
        }
        currentPaintStyle = currentDrawingSettings.getInt("PaintStyle", STROKE_PAINT);
        currentDrawingColor = currentDrawingSettings.getInt("DrawingColor", 0);
        currentDrawingAlpha = currentDrawingSettings.getInt("DrawingAlpha",255);
        currentHighlightingAlpha = currentDrawingSettings.getInt("HighlightingAlpha",80);
        // Defaults 2.0 and 30.0 match the fallbacks used again in updatePaintStyle, so a first
        // launch shows slider progress 20 for pencils or 60 for highlighters.
        currentStrokeWidth = currentDrawingSettings.getFloat("StrokeWidth", 2.0f);
        currentHLStrokeWidth = currentDrawingSettings.getFloat("HLStrokeWidth", 30.0f);
        currentStrokePattern = currentDrawingSettings.getInt("StrokePattern", 0);

        // init needs the loaded fields, so it must run after them.
        init();
    }

    private void init() {
        // Fixed panel size of 350 x 438 dp; at density 2 that is 700 x 876 px.
        this.setLayoutParams(new RelativeLayout.LayoutParams((int)(350 * pixelDensity), (int)(438 * pixelDensity)));

        // scale the panel down on narrow screens:
        if (screenSWDP < 360) {
            // Below 360 dp the panel shrinks to 88.5% around its top-left corner, about 310 dp
            // wide, and shifts 20 dp right to stay within the screen.
            this.setScaleX(0.885f);
            this.setScaleY(0.885f);
            this.setPivotX(0);
            this.setPivotY(0);
            this.setX(20 * pixelDensity);
        }

        // Views are added in this order, so later controls draw above earlier ones. All of them
        // must exist before updateSettingsOnToolsChange reads their fields.
        renderDrawingToolsImages();
        renderColorsPalette();
        renderDrawingModeSamples();
        renderStrokePatternControls();
        renderStrokePropertiesControls();
        renderCloseButton();

        // Reconciles the stored mode and paint style with the stored tool, redraws the selection
        // state and saves the tool.
        updateSettingsOnToolsChange();
    }

    /**
     * Places the pencil and highlighter images side by side, each with a selection frame, and
     * wires clicks to switch tools.
     */
    private void renderDrawingToolsImages() {
        drawingStyleFramesArr = new ArrayList<>();

        // brushes picture:
        for (int i = 0; i < 2; i++) {
            // Runs twice: pass 0 makes the 64 x 54 dp pencils image at x 35 dp, pass 1 the wider
            // 82 x 54 dp highlighters image at x 160 dp.
            ImageView toolImg = new ImageView(context);
            int imgW, imgH;
            imgW = (int)(64 * pixelDensity);
            imgH = (int)(54 * pixelDensity);
            float imgX, imgY;
            imgY = 25 * pixelDensity;
            int screenBased_imgW, screenBased_imgH;

            if (i == 0) {
                imgX = 35 * pixelDensity;
                screenBased_imgW = imgW;
                screenBased_imgH = imgH;
                toolImg.setLayoutParams(new RelativeLayout.LayoutParams(screenBased_imgW, screenBased_imgH));
                toolImg.setImageResource(R.drawable.pencils_img_ph);
            } else {
                imgX = 160 * pixelDensity;
                screenBased_imgW = (int)(82 * pixelDensity);
                screenBased_imgH = (int)(54 * pixelDensity);
                toolImg.setLayoutParams(new RelativeLayout.LayoutParams(screenBased_imgW, screenBased_imgH));
                toolImg.setImageResource(R.drawable.highlighters_img_ph);
            }

            toolImg.setX(imgX);
            toolImg.setY(imgY);
            // The id equals the loop index, so 0 is PENCILS and 1 is HIGHLIGHTERS; the click
            // handler relies on this.
            toolImg.setId(i);
            this.addView(toolImg);

            // draw a selection frame around the chosen image item:
            boolean cornersSelected;
            // Only the frame around the stored tool starts selected.
            if (i != drawingTools) cornersSelected = false;
            else cornersSelected = true;

            DrawingStyleFrame drwgStyleFrame = new DrawingStyleFrame(context, i, cornersSelected);
                // The frame is 100 x 76 dp and sits 10 dp up and left of the image, so the image
                // lies inside its rounded rectangle.
                drwgStyleFrame.setX(imgX - (10 * pixelDensity));
                drwgStyleFrame.setY(imgY - (10 * pixelDensity));
            // Added after the image so the frame outline draws on top of it.
            this.addView(drwgStyleFrame);
            drawingStyleFramesArr.add(drwgStyleFrame);

            toolImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any id other than PENCILS is treated as highlighters.
                    if (v.getId() == PENCILS) {
                        drawingTools = PENCILS;
                    } else {
                        drawingTools = HIGHLIGHTERS;
                    }
                    // Reapplies tool-dependent mode, paint style, enabled controls and selection
                    // frames, then saves the tool.
                    updateSettingsOnToolsChange();
                }
            });
        }
    }

    private void renderCloseButton() {
        ImageView closeBtn = new ImageView(context);
        // Uses a bitmap button; the custom-drawn ClosePanelBtn class is not used here.
        closeBtn.setBackgroundResource(R.drawable.drawing_panel_close_btn_img_ph);
        closeBtn.setX(270 * pixelDensity);
        closeBtn.setY(27 * pixelDensity); // top margin
        this.addView(closeBtn);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to the parent fragment with false; the panel never removes
                // itself.
                referenceToParentFrgm.launchDrawingSettingsPanel(false);
            }
        });
    }

    /**
     * Builds a horizontally scrolling strip of 12 colour samples inside a frame image.
     */
    private void renderColorsPalette() {
        ImageView colorsPaletteImg = new ImageView(context);
        colorsPaletteImg.setBackgroundResource(R.drawable.drawing_colors_scroller_frame);
        colorsPaletteImg.setX(10 * pixelDensity);
        colorsPaletteImg.setY(105 * pixelDensity);
        this.addView(colorsPaletteImg);

        HorizontalScrollView colorsPalette = new HorizontalScrollView(context);
        // The viewport is 278 dp wide, so only about five 50 dp slots are visible and the rest
        // scroll.
        colorsPalette.setLayoutParams(new FrameLayout.LayoutParams((int)(278 * pixelDensity), (int)(46 * pixelDensity)));
        colorsPalette.setBackgroundResource(R.drawable.drawing_colors_scroller_container);
        colorsPalette.setX(36 * pixelDensity);
        colorsPalette.setY(106 * pixelDensity);
        this.addView(colorsPalette);

        colorValuesArr = new ArrayList<>();
        // Index order here is the palette order; the id of each sample view is its index into this
        // list.
        colorValuesArr.add(0xFFFA051A);
        colorValuesArr.add(0xFF088C5E);
        colorValuesArr.add(0xFF1F1FFA);
        colorValuesArr.add(0xFFFA8021);
        colorValuesArr.add(0xFF7A26BD);
        colorValuesArr.add(0xFFA3260A);
        colorValuesArr.add(0xFFFFF029);
        colorValuesArr.add(0xFF7DD40A);
        colorValuesArr.add(0xFFF578ED);
        colorValuesArr.add(0xFF458FF0);
        colorValuesArr.add(0xFF1AFCF5);
        colorValuesArr.add(0xFF261400);

        // 12 slots of 50 dp plus 10 dp give 610 dp, so the last sample at x 3 + 11·50 = 553 dp
        // ends at 593 dp inside the strip.
        int scrollPanelW = (int)((50 * colorValuesArr.size() + 10) * pixelDensity); // color sample size + margins * colors number
        int scrollPanelH = (int)(46 * pixelDensity);

        RelativeLayout scrollingPanel = new RelativeLayout(context);
        scrollingPanel.setLayoutParams(new RelativeLayout.LayoutParams(scrollPanelW, scrollPanelH));
        colorsPalette.addView(scrollingPanel);

        // indexOf returns -1 for a stored colour that is not in the palette, including the default
        // 0, and then no sample starts selected.
        int selectedColorIndex = colorValuesArr.indexOf((currentDrawingColor));

        colorSamplesArr = new ArrayList<>();

        for (int i = 0; i < colorValuesArr.size(); i++) {
            boolean selected;
            float x, y;
            selected = i == selectedColorIndex;
            // Each 40 dp sample sits in a 50 dp slot with a 3 dp inset, leaving a 10 dp gap
            // between samples.
            x = (3 * pixelDensity) + (i * 50 * pixelDensity);
            y = 3 * pixelDensity;

            ColorSample colorSample = new ColorSample(context, colorValuesArr.get(i), selected);
            colorSample.setX(x);
            colorSample.setY(y);
            colorSample.setId(i);
            scrollingPanel.addView(colorSample);

            colorSample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the palette index, not the colour, as updateColorChoice expects.
                    updateColorChoice(v.getId());
                }
            });
            colorSamplesArr.add(colorSample);
        }
    }

    /**
     * Adds a centred heading and a 4 x 3 grid of mode samples, with click handlers that set mode
     * and paint style.
     */
    private void renderDrawingModeSamples() {
        // 1st add 'DRAWING PATTERNS' text:
        Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        // Loads the font from assets on each call; the other label builders load it the same way.
        TextView drawingPatternsLbl = new TextView(context);
            drawingPatternsLbl.setText(context.getString(R.string.drawing_patterns));
            drawingPatternsLbl.setTypeface(appFont);
            drawingPatternsLbl.setTextSize(20);
            drawingPatternsLbl.setTextColor(0xFFFFFFFF);
            drawingPatternsLbl.setShadowLayer(1, 1, 1, 0xFF000000);
            drawingPatternsLbl.setY(175 * pixelDensity);
        this.addView(drawingPatternsLbl);

        // Centres on each layout because the label width is only known after measuring: a 200 px
        // label on a 350 px panel at density 1 gets x = 75.
        drawingPatternsLbl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // center the 'Drawing Patterns' label on view center:
                v.setX(( (350 *  pixelDensity) - (right - left) ) / 2);
            }
        });

        // 2nd render drawings samples:

        drawingModeSamplesArr = new ArrayList<View>();

        // supported drawing modes so far: 0 -> 11 :
        for (int i =0; i < 12; i++) {
            // Runs once for each of the 12 modes.
            boolean selected;
            float x, y;

            if (currentDrawingMode < 12) {
                selectedSampleArrIndex = currentDrawingMode;
            } else {
                selectedSampleArrIndex = currentDrawingMode - 1;
            }

            // mark the sample of the current mode as selected:
            if (i != selectedSampleArrIndex) selected = false;
            else selected = true;

            // Four columns 80 dp apart in rows at 210, 250 and 290 dp: mode 6 lands in column 2 at
            // x 180 dp, row y 250 dp.
            if (i < 4) {
                x = (20 * pixelDensity) + (i * 80 * pixelDensity);
                y = 210 * pixelDensity;
            } else if (i < 8) {
                x = (20 * pixelDensity) + ((i - 4) * 80 * pixelDensity);
                y = 250 * pixelDensity;
            } else {
                x = (20 * pixelDensity) + ((i - 8) * 80 * pixelDensity);
                y = 290 * pixelDensity;
            }

            // inPanel true gives the selection background and the fixed 3 dp double-line gap.
            DrawingModeSample drawingModeSample = new DrawingModeSample(context, i, selected, true);
            drawingModeSample.setX(x);
            drawingModeSample.setY(y);
            // The id is the mode number, read back by the click handler.
            drawingModeSample.setId(i);
            this.addView(drawingModeSample);

            drawingModeSample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int modeId = v.getId();

                    // With pencils every mode is stroked; with highlighters only box (3) and oval
                    // (7) are filled. Other highlighter samples are made unclickable by
                    // updateDrawingMode.
                    if (drawingTools == PENCILS) {
                        // drawing tools
                        currentPaintStyle = STROKE_PAINT;
                    } else {
                        // clicked for highlighting tools
                        if (modeId == 3 || modeId == 7) {
                            currentPaintStyle = FILL_PAINT;
                        } else {
                            currentPaintStyle = STROKE_PAINT;
                        }
                    }

                        // The mode must be set first, because updatePaintStyle's highlighter
                        // branch checks currentDrawingMode == 12 before reloading the width.
                        updateDrawingMode(v.getId());
                        updatePaintStyle(currentPaintStyle);
                }
            });
            // Sample 0's listener set here is replaced by the one attached in
            // updateSettingsOnToolsChange, which init calls after this.
            drawingModeSamplesArr.add(drawingModeSample);
        }
    }

    /**
     * Adds the width label, a wedge-shaped width preview and a 0 to 100 slider that maps to pencil
     * or highlighter width.
     */
    private void renderStrokePropertiesControls() {
        // stroke width slider image:
        Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        // Stored in a field so updatePaintStyle can dim it for filled modes.
        strokeWidthLbl = new TextView(context);
            strokeWidthLbl.setText(context.getString(R.string.drawing_stroke_width));
            strokeWidthLbl.setTypeface(appFont);
            strokeWidthLbl.setTextSize(16);
            strokeWidthLbl.setTextColor(0xFFFFFFFF);
            strokeWidthLbl.setShadowLayer(1, 1, 1, 0xFF000000);
            strokeWidthLbl.setX(60 * pixelDensity);
            strokeWidthLbl.setY(345 * pixelDensity);
        this.addView(strokeWidthLbl);

        // The wedge is filled with the current drawing colour; updateColorChoice repaints it.
        strokeWidthImg = new StrokeWidthImage(context);
            strokeWidthImg.setX( 20 * pixelDensity);
            strokeWidthImg.setY(370 * pixelDensity);
        this.addView(strokeWidthImg);

        Drawable sliderImg = context.getResources().getDrawable(R.drawable.drawing_settings_slider);
        Drawable trackImg = context.getResources().getDrawable(R.drawable.slider_track_active);

        strokeWidthSlider = new SeekBar(context);
            // WRAP_CONTENT height lets the SeekBar use its own thumb height.
            strokeWidthSlider.setLayoutParams(new RelativeLayout.LayoutParams((int)(150 * pixelDensity), ViewGroup.LayoutParams.WRAP_CONTENT));
            strokeWidthSlider.setBackground(sliderImg);
            // The ClipDrawable shows the active track image from the left in proportion to the
            // progress level, so the filled part follows the thumb.
            ClipDrawable clipDrawable = new ClipDrawable(trackImg, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            strokeWidthSlider.setProgressDrawable(clipDrawable);
            strokeWidthSlider.setX(20 * pixelDensity);
            strokeWidthSlider.setY(390 * pixelDensity);
            strokeWidthSlider.setMax(100);

        // Highlighter free-hand width 30.0 gives progress 60; pencil width 2.0 gives progress 20.
        if (currentDrawingMode == 12) {
            strokeWidthSlider.setProgress((int)(currentHLStrokeWidth * 2)); // highlighter width is half the slider progress
        } else {
            strokeWidthSlider.setProgress((int) (currentStrokeWidth * 10)); // pencil width is a tenth of the slider progress
        }

        this.addView(strokeWidthSlider);

        // Only onStopTrackingTouch acts, so the width is saved once per drag instead of on each
        // progress step.
        strokeWidthSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress below 10 is raised to 10, so pencil width ranges 1.0 to 10.0 and
                // highlighter width 5.0 to 50.0; progress 3 gives pencil width 1.0.
                float width = seekBar.getProgress();
                width = Math.max(10, width);
                SharedPreferences.Editor settingsEditor = currentDrawingSettings.edit();

                // In mode 12 the highlighter width changes; in every other mode, including
                // highlighter box and oval, the pencil width is written.
                if (currentDrawingMode == 12) {
                    currentHLStrokeWidth = width / 2;
                    settingsEditor.putFloat("HLStrokeWidth", currentHLStrokeWidth);
                } else {
                    currentStrokeWidth = width / 10;
                    settingsEditor.putFloat("StrokeWidth", currentStrokeWidth);
                }

                // Re-applying the mode invalidates every sample so previews that depend on width
                // redraw.
                updateDrawingMode(currentDrawingMode);
                settingsEditor.commit();
            }
        });
    }

    /**
     * Adds the stroke-style label, a dashed-line checkbox and a dashed-line preview that is
     * highlighted while dashing is on.
     */
    private void  renderStrokePatternControls() {
        Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        strokePatternLbl = new TextView(context);
            strokePatternLbl.setText(context.getString(R.string.drawing_stroke_style));
            strokePatternLbl.setTypeface(appFont);
            strokePatternLbl.setTextSize(16);
            strokePatternLbl.setTextColor(0xFFFFFFFF);
            strokePatternLbl.setShadowLayer(1, 1, 1, 0xFF000000);
            strokePatternLbl.setX(230 * pixelDensity);
            strokePatternLbl.setY(345 * pixelDensity);
        this.addView(strokePatternLbl);

        strokePatternCheckbox = new CheckBox(context);
            strokePatternCheckbox.setLayoutParams(new ViewGroup.LayoutParams((int)(48 * pixelDensity), (int)(48 * pixelDensity)));
            strokePatternCheckbox.setX(210 * pixelDensity);
            strokePatternCheckbox.setY(370 * pixelDensity);
        // Any nonzero stored pattern shows as checked.
        if (currentStrokePattern == 0) {
            strokePatternCheckbox.setChecked(false);
        } else {
            strokePatternCheckbox.setChecked(true);
        }
        this.addView(strokePatternCheckbox);

        strokePatternCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox)v;
                // CheckBox toggles itself before onClick, so isChecked already holds the new
                // state; the setChecked calls repeat that state.
                if ( chk.isChecked() ) {
                    chk.setChecked(true);
                    updateStrokePattern(1);
                } else {
                    chk.setChecked(false);
                    updateStrokePattern(0);
                }
            }
        });

        // Created after the checkbox so its initial highlight can be read from the checkbox state.
        strokePatternImg = new StrokePattern(context, strokePatternCheckbox.isChecked());
            strokePatternImg.setX(240 * pixelDensity);
            strokePatternImg.setY(375 * pixelDensity);
        this.addView(strokePatternImg);
    }

    /**
     * Applies the current tool to every dependent control: rebuilds the free-hand sample, moves
     * the selection frame, forces a valid mode and paint style, and saves the tool.
     */
    private void updateSettingsOnToolsChange() {
        // each time user clicks one of the drawing tools image view:
        // update drawing samples:
        float x = drawingModeSamplesArr.get(0).getX(); // arr item 0 = free hand
        // The new sample takes the old sample's position, since a free-hand path is built once in
        // the constructor from drawingTools and cannot change afterwards.
        float y = drawingModeSamplesArr.get(0).getY();
        this.removeView(drawingModeSamplesArr.get(0));
        DrawingModeSample drawingModeSample = new DrawingModeSample(context, 0, false, true);
        drawingModeSample.setX(x);
        drawingModeSample.setY(y);
        drawingModeSample.setId(0);
        this.addView(drawingModeSample);
        drawingModeSample.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Free hand means mode 0 for pencils and mode 12 for highlighters.
                if (drawingTools == PENCILS) {
                    // drawing tools
                    currentDrawingMode = 0;
                }
                if (drawingTools == HIGHLIGHTERS) {
                    // clicked for highlighting tools
                    currentDrawingMode = 12;
                }

                updateDrawingMode(currentDrawingMode);
                // Free hand in either tool is stroked, which enables the width slider.
                updatePaintStyle(STROKE_PAINT);
            }
        });
        // Replacing the list entry makes later selection and clickability updates reach the new
        // view instead of the removed one.
        drawingModeSamplesArr.set(0, drawingModeSample);

        // update tools images:
        for (int i = 0; i < drawingStyleFramesArr.size(); i++) {

            // draw a selection frame around the chosen image item:
            boolean cornersSelected;
            // Highlights the frame of the chosen tool and clears the other.
            if (i == drawingTools) {
                cornersSelected = true;
            } else {
                cornersSelected = false;
            }

            drawingStyleFramesArr.get(i).setSelected(cornersSelected);
        }

        // update Stroke width and Stroke pattern controls appearance based on the selected tools:
        if (drawingTools == HIGHLIGHTERS) { // highlighting tools
            // Highlighters support only box (3), oval (7) and free hand (12); any other mode,
            // including pencil free hand 0, becomes 12, and box and oval are filled.
            if (currentDrawingMode != 3 && currentDrawingMode != 7) {
                currentDrawingMode = 12;
            }
            if (currentDrawingMode == 12) {
                currentPaintStyle = STROKE_PAINT;
            } else {
                currentPaintStyle = FILL_PAINT;
            }
            // Dashed strokes do not apply to highlighters, so the pattern label and preview are
            // dimmed and the checkbox hidden.
            strokePatternLbl.setAlpha(0.2f);
            strokePatternImg.setAlpha(0.2f);
            strokePatternCheckbox.setVisibility(View.INVISIBLE);

        } else { // default behavior

            // Pencils have no mode 12, so it falls back to pencil free hand 0; other modes stay as
            // they are.
            if (currentDrawingMode == 12) {
                currentDrawingMode = 0;
            }
            currentPaintStyle = STROKE_PAINT;

            strokePatternLbl.setAlpha(1f);
            strokePatternImg.setAlpha(1f);
            strokePatternCheckbox.setVisibility(View.VISIBLE);
        }

        // Paint style goes first; it reads the already reconciled currentDrawingMode to decide
        // whether to reload the highlighter width.
        updatePaintStyle(currentPaintStyle);
        updateDrawingMode(currentDrawingMode);

        // save the selected tools:
        SharedPreferences.Editor settingsChange = currentDrawingSettings.edit();
        // Written only after mode and paint style are saved by the calls above.
        settingsChange.putInt("DrawingTools", drawingTools);
        settingsChange.commit();
    }

    /**
     * Enables and refreshes the width controls for stroked drawing or dims and disables them for
     * filled modes, then saves the style.
     */
    private void updatePaintStyle(int style) {
        if (style == STROKE_PAINT) {
            strokeWidthLbl.setAlpha(1f);
            strokeWidthImg.setAlpha(1f);
            strokeWidthSlider.setEnabled(true);

            if (drawingTools == PENCILS) { // drawing
                // Reloads the saved width rather than trusting the field and moves the slider to
                // match: 2.0 gives progress 20.
                currentStrokeWidth = currentDrawingSettings.getFloat("StrokeWidth", 2.0f);
                strokeWidthSlider.setProgress((int)(currentStrokeWidth * 10));
                currentDrawingAlpha = currentDrawingSettings.getInt("DrawingAlpha",255);
            } else { // highlighting (current drawing mode already assessed)
                // Highlighter box and oval are filled and never reach this branch; mode 12 gets
                // its own width, 30.0 giving progress 60.
                if (currentDrawingMode == 12) {
                    currentHLStrokeWidth = currentDrawingSettings.getFloat("HLStrokeWidth", 30.0f);
                    strokeWidthSlider.setProgress((int) (currentHLStrokeWidth * 2));
                    currentHighlightingAlpha = currentDrawingSettings.getInt("HighlightingAlpha", 80);
                }
            }

        } else {
            // Filled shapes ignore stroke width, so the controls stay visible but cannot be used.
            strokeWidthLbl.setAlpha(0.2f);
            strokeWidthImg.setAlpha(0.2f);
            strokeWidthSlider.setEnabled(false);
        }

        SharedPreferences.Editor settingsChange = currentDrawingSettings.edit();
        settingsChange.putInt("PaintStyle", style);
        settingsChange.commit();
    }

    /**
     * choice is a palette index, not a color value.
     */
    private void updateColorChoice(int choice) {
        // Throws IndexOutOfBoundsException for an index outside 0 to 11; callers pass a sample id,
        // which always lies in that range.
        currentDrawingColor = colorValuesArr.get(choice);

        for (int i = 0; i < colorValuesArr.size(); i++) {
            boolean selected = i == choice;
            // Exactly one palette sample ends up selected.
            colorSamplesArr.get(i).setSelected(selected);
        }

        // update drawing sample:
        drawingModeSamplesArr.get(selectedSampleArrIndex).setSelected(true);

        // update stroke pattern sample:
        if (currentStrokePattern == 1) {
            // Re-marking these previews invalidates them so they redraw in the new colour, since
            // they read currentDrawingColor while drawing.
            strokePatternImg.setSelected(true);
        }

        SharedPreferences.Editor settingsChange = currentDrawingSettings.edit();
        settingsChange.putInt("DrawingColor", currentDrawingColor);
        settingsChange.commit();

        // update stroke width sample:
        strokeWidthImg.updatedStrokeImgColor(currentDrawingColor);
    }

    /**
     * Stores the mode, moves the selection to its sample, sets which samples accept clicks for the
     * current tool, and saves the mode.
     */
    private void updateDrawingMode(int modeSampleId) {

        // No range check: any int is accepted, and values of 12 or more all map to sample 0.
        currentDrawingMode = modeSampleId;

        if (currentDrawingMode < 12) {
            selectedSampleArrIndex = currentDrawingMode;
        } else {
            selectedSampleArrIndex = 0;
        }

        for (int i = 0; i < drawingModeSamplesArr.size(); i++) {

            // highlighting modes supported: 0 (free hand), 3 (box), 7 (oval)
            boolean selected;

            // Exactly one sample is selected; for mode 12 it is the free-hand sample 0.
            if (i == selectedSampleArrIndex) {
                selected = true;
            } else {
                selected = false;
            }
            drawingModeSamplesArr.get(i).setSelected(selected);

            // With highlighters only free hand (0), box (3) and oval (7) stay clickable; with
            // pencils all 12 are.
            if (drawingTools == HIGHLIGHTERS) {
                if ( !( (i == 0) || (i == 3) || (i == 7)) ) {
                    drawingModeSamplesArr.get(i).setClickable(false);
                } else {
                    drawingModeSamplesArr.get(i).setClickable(true);
                }
            } else {
                drawingModeSamplesArr.get(i).setClickable(true);
            }
        }

        SharedPreferences.Editor settingsChange = currentDrawingSettings.edit();
        settingsChange.putInt("DrawingMode", currentDrawingMode);
        settingsChange.commit();
    }

    /**
     * 0 means solid and 1 dashed; sets the preview highlight and redraws the selected sample,
     * which reads the pattern while drawing.
     */
    private void updateStrokePattern(int checkedVal) {
        currentStrokePattern = checkedVal;

        if (currentStrokePattern == 0) {
            strokePatternImg.setSelected(false);
        } else {
            strokePatternImg.setSelected(true);
        }

        // setSelected(true) on the already selected sample forces a redraw with or without the
        // dash.
        drawingModeSamplesArr.get(selectedSampleArrIndex).setSelected(true);

        SharedPreferences.Editor settingsChange = currentDrawingSettings.edit();
        settingsChange.putInt("StrokePattern", currentStrokePattern);
        settingsChange.commit();
    }

    public View getCurrentModeSampleView() {
        // Returns a new, standalone preview of the current mode that is not part of the panel.
        // Outside the panel it uses the real stroke width and alpha, and draws no selection
        // background.
        DrawingModeSample currentSample = new DrawingModeSample(context, selectedSampleArrIndex, true,false);
        // true - always selected
        // false - no panel background
        return currentSample;
    }

    // INNER CLASS(ES)
    class DrawingStyleFrame extends View {

        /**
         * Rounded outline around a tool image, cyan when selected and grey otherwise; toolsStyle
         * is not stored.
         */
        private Paint framePaint;
        private Path framePath;
        private RectF frame;
        boolean isSelected;

        public DrawingStyleFrame(Context context, int toolsStyle, boolean cornersSelected) {
            super(context);

            this.setLayoutParams(new RelativeLayout.LayoutParams( (int)(100 * pixelDensity), (int)(76*pixelDensity)));
            isSelected = cornersSelected;

            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setStyle(Paint.Style.STROKE);
            // Width 4 is in raw pixels, so the outline gets thinner relative to the panel on
            // denser screens.
            framePaint.setStrokeWidth(4);

            framePath = new Path();
            frame = new RectF();
            // Inset 4 dp on each side of the 100 x 76 dp view so the stroke is not clipped at the
            // edges.
            frame.set(4 * pixelDensity, 4 * pixelDensity, 96 * pixelDensity, 72 * pixelDensity);
        }

        protected  void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (isSelected) {
                framePaint.setColor(0xFF00FFFF);
            } else {
                framePaint.setColor(0xFF556677);
            }

            // frame:
            framePath.addRoundRect(frame, 8 * pixelDensity, 8 * pixelDensity, Path.Direction.CW);
            canvas.drawPath(framePath, framePaint);
        }

        /**
         * Overrides View.setSelected without calling the base class, so only this flag and a
         * redraw change.
         */
        public void setSelected(boolean selected) {
            isSelected = selected;
            invalidate();
        }
    }

    /**
     * Palette swatch: a white 40 dp square with a coloured disc ringed in dark grey, plus a square
     * border in the swatch's own colour when selected.
     */
    class ColorSample extends View {

        private Rect bkgRect;
        private Paint bkgPaint;

        private RectF fillRect;
        private Paint fillPaint;

        private Rect selectedBorder;
        private Paint outerBorderPaint;
        private RectF innerBorder;
        private Paint innerBorderPaint;



        private boolean isSelected;

        public ColorSample(Context context, int fillColor, boolean selected) {
            super(context);
            isSelected = selected;

            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(40 * pixelDensity), (int)(40 * pixelDensity)));
            bkgRect = new Rect(0, 0, (int)(40 * pixelDensity), (int)(40 * pixelDensity));
            bkgPaint = new Paint();
                bkgPaint.setColor(0xFFFFFFFF);
                bkgPaint.setStyle(Paint.Style.FILL);

            // The selection square is inset 2 dp so its 2 px stroke stays inside the 40 dp view.
            selectedBorder = new Rect((int)(2 * pixelDensity),(int)(2 * pixelDensity), (int)(38 * pixelDensity), (int)(38 * pixelDensity));
            fillPaint = new Paint();
            outerBorderPaint = new Paint();
            innerBorderPaint = new Paint();
            // The disc spans 6 to 34 dp, and the ring at 5 to 35 dp is drawn on top so it outlines
            // the disc's edge.
            fillRect = new RectF((int)(6 * pixelDensity), (int)(6 * pixelDensity), (int)(34 * pixelDensity), (int)(34 * pixelDensity));
            innerBorder = new RectF((int)(5 * pixelDensity), (int)(5 * pixelDensity), (int)(35 * pixelDensity), (int)(35 * pixelDensity));
            fillPaint.setColor(fillColor);
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            outerBorderPaint.setColor(fillColor);
            outerBorderPaint.setAntiAlias(true);
            outerBorderPaint.setStyle(Paint.Style.STROKE);
            outerBorderPaint.setStrokeWidth(2);
            innerBorderPaint.setColor(0xFF333333);
            innerBorderPaint.setAntiAlias(true);
            innerBorderPaint.setStyle(Paint.Style.STROKE);
            innerBorderPaint.setStrokeWidth(2);
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawRect(bkgRect, bkgPaint);
            canvas.drawOval(fillRect,fillPaint);
            canvas.drawOval(innerBorder, innerBorderPaint);
            // Background, disc and ring draw first, so the selection border is the top layer.
            if (isSelected) {
                canvas.drawRect(selectedBorder, outerBorderPaint);
            }
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
            this.invalidate();
        }
    }

    /**
     * Preview of one drawing mode, whose path is built once from the mode index. Its colour, fill,
     * alpha, dash and background are chosen on each draw from the panel's current fields.
     */
    class DrawingModeSample extends View {

        private Paint samplePaint;
        private Path samplePath;
        private RectF drawingFrame;
        private int sampleIndex;
        private boolean selected;
        /**
         * True for grid samples in the panel; false for the copy from getCurrentModeSampleView,
         * which uses the real width and alpha.
         */
        private boolean inPanel;

        // dash path demo sample:
        private DashPathEffect dashPathEffect;

        public DrawingModeSample(Context context, int drawingMode, boolean selected, boolean inPanel) {
            super(context);

            // Every sample is 80 x 32 dp, so paths are centred on y = 16 dp.
            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(80 * pixelDensity), (int)(32 * pixelDensity)));

            sampleIndex = drawingMode;
            this.selected = selected;
            this.inPanel = inPanel;
            setThePath();

            // 6 px on, 6 px off, in raw pixels; applied only to selected pencil samples while the
            // dashed pattern is on.
            dashPathEffect = new DashPathEffect(new float[]{6, 6}, 1);
        }

        /**
         * Builds samplePath for sampleIndex in dp units; indices outside 0 to 11 leave an empty
         * path.
         */
        private void setThePath() {

            samplePath = new Path();
            samplePaint = new Paint();
            samplePaint.setAntiAlias(true);
            samplePaint.setStrokeWidth(2 * pixelDensity);
            float y = 16 * pixelDensity;

            switch (sampleIndex) {
                // index as in selection array
                case 0:
                    // - pencil free hand
                    if (drawingTools == PENCILS) {
                    // A squiggle of shrinking quadratic waves from x 10 to 70 dp, crossing the
                    // centre line at 22, 33, 43, 52 and 61 dp.
                    samplePath.moveTo(10 * pixelDensity, y + (6 * pixelDensity));
                    samplePath.quadTo(16 * pixelDensity, y - (6 * 3 * pixelDensity), (16 + 6) * pixelDensity, y);
                    samplePath.quadTo(27.5f * pixelDensity, y + (7 * 2 * pixelDensity), (27 + 6) * pixelDensity, y);
                    samplePath.quadTo(38 * pixelDensity, y - (5 * 2 * pixelDensity), (38 + 5) * pixelDensity, y);
                    samplePath.quadTo(47.5f * pixelDensity, y + (7 * pixelDensity), (49 + 3) * pixelDensity, y);
                    samplePath.quadTo(56.5f * pixelDensity, y - (4 * pixelDensity), 61 *pixelDensity, y);
                    samplePath.quadTo(65.5f  * pixelDensity, y + (2 * pixelDensity), 70 * pixelDensity, y);
                } else { // highlighter free hand
                    // A closed band about 6.7 dp tall with wavy top and bottom edges, shaped to be
                    // filled like a highlighter mark.
                    samplePath.moveTo(13.32f * pixelDensity, y - (3.33f * pixelDensity));
                    samplePath.quadTo(26.64f * pixelDensity, y - (6.66f * pixelDensity), 40f * pixelDensity, y - (3.33f * pixelDensity));
                    samplePath.quadTo(53.28f * pixelDensity, y, 66.6f * pixelDensity, y - (3.33f * pixelDensity));
                    samplePath.lineTo(66.6f * pixelDensity, y + (3.33f * pixelDensity));
                    samplePath.quadTo(53.28f * pixelDensity, y + (6.66f * pixelDensity), 40f * pixelDensity, y + (3.33f * pixelDensity));
                    samplePath.quadTo(26.64f * pixelDensity, y, 13.32f * pixelDensity, y + (3.33f * pixelDensity));
                    samplePath.lineTo(13.32f * pixelDensity, y - (3.33f * pixelDensity));
                }
                    break;

                case 1:
                    // - straight line
                    samplePath.moveTo(13.32f * pixelDensity, y);
                    // Horizontal line from 13.32 to 66.6 dp across the centre.
                    samplePath.lineTo(66.6f * pixelDensity, y);
                    break;

                case 2:
                    // - arrow line
                    float lineY1 = y + (6.66f * pixelDensity);
                    // The line rises from y + 6.66 to y − 6.66 dp over 53.28 dp, so the angle is
                    // atan2(−13.32, 53.28) ≈ −0.245 rad.
                    float lineY2 = y - (6.66f * pixelDensity);
                    // Each arrowhead barb is a quadratic curve from the tip back along the line,
                    // turned by ±0.25 rad at 13.32 dp length with a control point turned ±0.06 rad
                    // at 6.66 dp.
                    double angleBetweenPoints = Math.atan2(lineY2-lineY1, 66.6f * pixelDensity - 13.32f * pixelDensity);

                    float arrowX1 = (float)(66.6f * pixelDensity - (13.32f * pixelDensity) * Math.cos(angleBetweenPoints + 0.25));
                    float arrowY1 = (float)(lineY2 - (13.32f * pixelDensity) * Math.sin(angleBetweenPoints + 0.25));
                    float arrowX2 = (float)(66.6f * pixelDensity - (6.66f * pixelDensity) * Math.cos(angleBetweenPoints + 0.06));
                    float arrowY2 = (float)(lineY2 - (6.66f * pixelDensity) * Math.sin(angleBetweenPoints + 0.06));
                    float arrowX3 = (float)(66.6f * pixelDensity - (13.32f * pixelDensity) * Math.cos(angleBetweenPoints - 0.25));
                    float arrowY3 = (float)(lineY2 - (13.32f * pixelDensity) * Math.sin(angleBetweenPoints - 0.25));
                    float arrowX4 = (float)(66.6f * pixelDensity - (6.66f * pixelDensity) * Math.cos(angleBetweenPoints - 0.06));
                    float arrowY4 = (float)(lineY2 - (6.66f * pixelDensity) * Math.sin(angleBetweenPoints - 0.06));

                    samplePath.moveTo(13.32f * pixelDensity, lineY1);
                    samplePath.lineTo(66.6f * pixelDensity, lineY2);
                    samplePath.quadTo(arrowX2, arrowY2, arrowX1, arrowY1);
                    // Returns to the tip so the second barb starts there instead of at the first
                    // barb's end.
                    samplePath.moveTo(66.6f * pixelDensity, lineY2);
                    samplePath.quadTo(arrowX4, arrowY4, arrowX3, arrowY3);
                    break;

                case 3:
                    // - rounded box
                    drawingFrame = new RectF(13.32f * pixelDensity, 5.328f * pixelDensity, 66.6f * pixelDensity, 26.64f * pixelDensity);
                    // Box spanning 13.32 to 66.6 dp across and 5.328 to 26.64 dp down, with 2 dp
                    // corner radius; the highlighter fills it.
                    samplePath.addRoundRect(drawingFrame, 2 * pixelDensity, 2 * pixelDensity, Path.Direction.CW);
                    break;

                case 4:
                    // - waving line
                    samplePath.moveTo(10 * pixelDensity, y);
                    // Six half-waves of 10 dp each with ±8 dp control points, from x 10 to 70 dp.
                    samplePath.quadTo(15 * pixelDensity, y + (8 * pixelDensity), 20 * pixelDensity, y);
                    samplePath.quadTo(25 * pixelDensity, y - (8 * pixelDensity), 30 * pixelDensity, y);
                    samplePath.quadTo(35 * pixelDensity, y + (8 * pixelDensity), 40 * pixelDensity, y);
                    samplePath.quadTo(45 * pixelDensity, y - (8 * pixelDensity), 50 * pixelDensity, y);
                    samplePath.quadTo(55 * pixelDensity, y + (8 * pixelDensity), 60 * pixelDensity, y);
                    samplePath.quadTo(65 * pixelDensity, y - (8 * pixelDensity), 70 * pixelDensity, y);
                    break;

                case 5:
                    // - curved line
                    samplePath.moveTo(13.32f * pixelDensity, y + (5.328f * pixelDensity));
                    // A single arc between endpoints 5.328 dp below centre, pulled upward by a
                    // control point 13.32 dp above centre.
                    samplePath.quadTo(40 * pixelDensity, y - (13.32f * pixelDensity), 66.6f * pixelDensity, y + (5.328f * pixelDensity));
                    break;

                case 6:
                    // - curved arrow
                    samplePath.moveTo(13.32f * pixelDensity, y + (5.328f * pixelDensity));
                    // Same arc as mode 5, followed by an arrowhead at its right end.
                    samplePath.quadTo(40 * pixelDensity, y - (13.32f * pixelDensity), 66.6f * pixelDensity, y + (5.328f * pixelDensity));

                    // Both ends are at the same height; the barb angle is fixed at atan2(43.29,
                    // 53.28) ≈ 0.682 rad instead of coming from the endpoints, so the barbs slant
                    // up and back along the descending end of the arc.
                    float lineYL = y + (5.328f * pixelDensity);
                    float lineYR = y + (5.328f * pixelDensity);
                    angleBetweenPoints = Math.atan2(43.29f * pixelDensity, 53.28f * pixelDensity);

                    arrowX1 = (float)(66.6f * pixelDensity - (13.32f * pixelDensity) * Math.cos(angleBetweenPoints + 0.25));
                    arrowY1 = (float)(lineYR - (13.32f * pixelDensity) * Math.sin(angleBetweenPoints + 0.25));
                    arrowX2 = (float)(66.6f * pixelDensity - (6.66f * pixelDensity) * Math.cos(angleBetweenPoints + 0.06));
                    arrowY2 = (float)(lineYR - (6.66f * pixelDensity) * Math.sin(angleBetweenPoints + 0.06));
                    arrowX3 = (float)(66.6f * pixelDensity - (13.32f * pixelDensity) * Math.cos(angleBetweenPoints - 0.34));
                    arrowY3 = (float)(lineYR - (13.32f * pixelDensity) * Math.sin(angleBetweenPoints - 0.34));
                    arrowX4 = (float)(66.6f * pixelDensity - (6.66f * pixelDensity) * Math.cos(angleBetweenPoints - 0.08));
                    arrowY4 = (float)(lineYR - (6.66f * pixelDensity) * Math.sin(angleBetweenPoints - 0.08));

                    // The barbs use different offsets (+0.25 and −0.34 rad at 13.32 dp, +0.06 and
                    // −0.08 rad at 6.66 dp), so the two sides differ.
                    samplePath.quadTo(arrowX2, arrowY2, arrowX1, arrowY1);
                    samplePath.moveTo(66.6f * pixelDensity, lineYL);
                    samplePath.quadTo(arrowX4, arrowY4, arrowX3, arrowY3);
                    break;

                case 7:
                    // - oval
                    drawingFrame = new RectF(13.32f * pixelDensity, 5.328f * pixelDensity, 66.6f * pixelDensity, 26.64f * pixelDensity);
                    // Oval inscribed in the same rectangle as the mode 3 box; the highlighter
                    // fills it.
                    samplePath.addOval(drawingFrame, Path.Direction.CW);
                    break;

                case 8:
                    // - straight open cut
                    samplePath.moveTo(13.32f * pixelDensity, y + (5.328f * pixelDensity));
                    // Three sides of a rectangle, open at the bottom: up, across, down.
                    samplePath.lineTo(13.32f * pixelDensity, y - (5.328f * pixelDensity));
                    samplePath.lineTo(66.6f * pixelDensity, y - (5.328f * pixelDensity));
                    samplePath.lineTo(66.6f * pixelDensity, y + (5.328f * pixelDensity));
                    break;

                case 9:
                    // - double line
                    float halfLineWidth;

                    // half the gap between the two lines:
                    if (inPanel) {
                        halfLineWidth = 3.0f * pixelDensity;
                    } else {
                        halfLineWidth = currentStrokeWidth;
                    }
                    samplePath.moveTo(13.32f * pixelDensity, y - halfLineWidth);
                    samplePath.lineTo(66.6f * pixelDensity, y - halfLineWidth);
                    samplePath.moveTo(13.32f * pixelDensity, y + halfLineWidth);
                    samplePath.lineTo(66.6f * pixelDensity, y + halfLineWidth);
                    break;

                case 10:
                    // - open arrow
                    samplePath.moveTo(13.32f * pixelDensity, y);
                    // Two lines fanning from a point at the left to ±5.328 dp at the right edge.
                    samplePath.lineTo(66.6f * pixelDensity, y - (5.328f * pixelDensity));
                    samplePath.moveTo(13.32f * pixelDensity, y);
                    samplePath.lineTo(66.6f * pixelDensity, y + (5.328f * pixelDensity));
                    break;

                case 11:
                    // - modified open arrow
                    samplePath.moveTo(13.32f * pixelDensity, y);
                    // Two short chevrons pointing outward: one at the left edge opening toward x
                    // 36.63 dp and one at the right edge opening toward 43.29 dp, each ±3 dp.
                    samplePath.lineTo(36.63f * pixelDensity, y - (3 * pixelDensity));
                    samplePath.moveTo(13.32f * pixelDensity, y);
                    samplePath.lineTo(36.63f * pixelDensity, y + (3 * pixelDensity));
                    samplePath.moveTo(66.6f * pixelDensity, y);
                    samplePath.lineTo(43.29f * pixelDensity, y - (3 * pixelDensity));
                    samplePath.moveTo(66.6f * pixelDensity, y);
                    samplePath.lineTo(43.29f * pixelDensity, y + (3 * pixelDensity));
                    break;

                default:
                    break;
            }
        }

        /**
         * Chooses style, colour and alpha from the current tool, selection, pattern and inPanel on
         * each draw, then draws the prebuilt path.
         */
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (drawingTools == PENCILS) {

                // Pencil samples are always stroked at full alpha unless a standalone copy
                // overrides the alpha below.
                samplePaint.setStyle(Paint.Style.STROKE);
                samplePaint.setAlpha(255);
                if (selected) {
                    samplePaint.setColor(currentDrawingColor);

                    if (currentStrokePattern == 1) {
                        samplePaint.setPathEffect(dashPathEffect);
                    }

                    if (inPanel) {
                        // Setting the background here causes another draw; unselected samples
                        // clear it again below.
                        this.setBackgroundResource(R.drawable.drawing_mode_selection_hl);
                    } else {
                        // The standalone copy shows the real stroke width, in raw pixels, and the
                        // real pencil alpha.
                        samplePaint.setStrokeWidth(currentStrokeWidth);
                        samplePaint.setAlpha(currentDrawingAlpha);
                    }
                } else {
                    samplePaint.setColor(0xFFDDDDDD);
                    samplePaint.setAlpha(255);
                    this.setBackground(null); // clears preset background from view
                }

            } else { // highlighting tools
                // Samples 0, 3 and 7 are the only highlighter modes and are filled; the selected
                // one shows the colour at highlighting alpha, 80 by default.
                if (sampleIndex == 0 || sampleIndex == 3 || sampleIndex == 7) {
                    samplePaint.setStyle(Paint.Style.FILL);
                    if (selected) {
                        samplePaint.setColor(currentDrawingColor);
                        samplePaint.setAlpha(currentHighlightingAlpha);

                        // selection background inside the panel
                        if (inPanel) this.setBackgroundResource(R.drawable.drawing_mode_selection_hl);
                    } else {
                        samplePaint.setColor(0xFFDDDDDD);
                        samplePaint.setAlpha(255);
                        this.setBackground(null); // clears preset background from view
                    }

                } else {
                    // Other modes are greyed out at low alpha to match their being unclickable
                    // while highlighters are active.
                    samplePaint.setColor(0x44888888);
                    samplePaint.setStyle(Paint.Style.STROKE);
                    this.setBackground(null); // clears preset background from view
                }
            }
                canvas.drawPath(samplePath, samplePaint);
                // Clears the dash after each draw so it does not carry over when the pattern is
                // switched off or the sample is deselected.
                samplePaint.setPathEffect(null);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            this.invalidate();
        }
    }

    /**
     * Preview of the dashed style: an 8 px on, 8 px off grey line that turns to the drawing colour
     * on a highlight background when selected.
     */
    class StrokePattern extends View {

        private Paint samplePaint;
        private Path samplePath;
        boolean isSelected;

        public StrokePattern(Context context, boolean strokePatternActive) {
            super(context);
            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(66.6f * pixelDensity), (int)(40 * pixelDensity)));

            isSelected = strokePatternActive;
            samplePaint = new Paint();
                samplePaint.setAntiAlias(true);
                samplePaint.setStyle(Paint.Style.STROKE);
                samplePaint.setStrokeWidth(2);
                // The dash lengths and the stroke width of 2 are in raw pixels and do not scale
                // with density.
                samplePaint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 1));
            samplePath = new Path();
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (isSelected) {
                samplePaint.setColor(currentDrawingColor);
                setBackgroundResource(R.drawable.drawing_mode_selection_hl);
            } else {
                samplePaint.setColor(0xFFDDDDDD);
                this.setBackground(null); // clears preset background from view
            }
            // The line runs from 10 to 90 dp, but the view is only 66.6 dp wide, so it is clipped
            // at the right edge.
            samplePath.moveTo(10 * pixelDensity, 20 * pixelDensity);
            samplePath.lineTo(90 * pixelDensity, 20 * pixelDensity);
            canvas.drawPath(samplePath, samplePaint);
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
            this.invalidate();
        }
    }

    /**
     * Wedge widening from a point at the left to 16 dp tall at the right, filled with the current
     * drawing colour as a width hint.
     */
    class StrokeWidthImage extends View {

        private Paint paint;
        private Path path;

        public StrokeWidthImage(Context context) {
            super(context);

            // 150 dp wide, the same as the slider below it, so the wedge lines up with the slider
            // track.
            this.setLayoutParams(new RelativeLayout.LayoutParams((int)(150 * pixelDensity), (int)(18 * pixelDensity)));

            paint = new Paint();
            paint.setColor(currentDrawingColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            path = new Path();
        }

        protected void  onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Tip at (1, 9) dp on the vertical centre, widening to 1 to 17 dp at x 149 dp.
            path.moveTo(1 * pixelDensity, 9 * pixelDensity);
            path.lineTo(149 * pixelDensity, 1 * pixelDensity);
            path.lineTo(149 * pixelDensity, 17 * pixelDensity);
            path.lineTo(1 * pixelDensity, 9 * pixelDensity);
            canvas.drawPath(path, paint);
        }

        public void updatedStrokeImgColor(int newColor) {
            // Reads the panel's currentDrawingColor; updateColorChoice sets that field before
            // calling this, so the repaint shows the new colour.
            paint.setColor(currentDrawingColor);
            invalidate();
        }
    }

    // close custom painted btn
    class ClosePanelBtn extends View {

        /**
         * Close glyph: a white X inside a ring, both stroked 2 dp wide, in a 50 x 50 dp view.
         */
        private Paint paint;
        private Path path;
        private RectF ring;

        public ClosePanelBtn(Context context) {
            super(context);

            this.setLayoutParams(new RelativeLayout.LayoutParams((int) (50 * pixelDensity), (int) (50 * pixelDensity)));
            paint = new Paint();
                paint.setColor(0xFFFFFFFF);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * pixelDensity);

            // The ring spans 13 to 39 dp across and 9 to 35 dp down; the X lines from 20 to 32 dp
            // and 16 to 28 dp sit inside it.
            ring = new RectF(13 * pixelDensity, 9 * pixelDensity, 39 * pixelDensity, 35 * pixelDensity);
            path = new Path();
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            path.moveTo(20 * pixelDensity, 16 * pixelDensity);
            path.lineTo(32 * pixelDensity, 28 * pixelDensity);
            path.moveTo(32 * pixelDensity, 16 * pixelDensity);
            path.lineTo(20 * pixelDensity, 28 * pixelDensity);

            canvas.drawPath(path, paint);
            canvas.drawOval(ring, paint);
        }
    }
}
