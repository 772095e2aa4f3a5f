/*
 * Shows the saved cue templates as a column of up to sixteen coloured tiles, each labelled with
 * its template name, and passes a tapped cue back to the hosting practice screen. init reads every
 * template, puts each into the slot fixed by its drawable, and builds one image and one label per
 * slot. A template with an unknown drawable makes resetTemplatesToDefault rewrite the defaults and
 * call init again. Taps go through passSelectedCueInfo, which uses callerIndex to choose the audio
 * or the video handler.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class PinnedCuesScrollerContainer extends RelativeLayout {
    private Context context;
    /**
     * Set from the constructor argument and read on every tap by passSelectedCueInfo.
     */
    private int callerIndex = -1;
    private float pixelDensity;
    /**
     * Parallel lists: the label and the drawable at one index belong to the same cue, and that
     * index is also the id of the cue's ImageView.
     */
    private ArrayList<String> cueLblsArrList;
    private  ArrayList<Integer> cueImgsArrList;
    public PinnedCuesScrollerContainer(Context context, int callerIndex) {
        super(context);
        this.context = context;
        this.callerIndex = callerIndex;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // The default of 1.0 maps dp sizes straight to pixels when no density was stored; with a
        // density of 2 the container is 160 by 1960 pixels.
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0f);
        setLayoutParams(new RelativeLayout.LayoutParams((int) (80 * pixelDensity), (int) (980 * pixelDensity)));
        init();
    }

    private void init(){
        ImageView cueImage;
        TextView cueLabel;

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
        // Each key is a cue label and each value a drawable id stored as an Integer; a value of
        // any other type throws at the cast in the loop.
        Map<String,?> cueTemplatesHashMap = sharedPreferences.getAll();
        int listSize = cueTemplatesHashMap.size();
        if (cueLblsArrList != null) {
            cueLblsArrList.clear();
            cueImgsArrList.clear();
        } else {
            // The lists are null only on the first call; when reset calls init again they are
            // cleared and reused.
            cueLblsArrList = new ArrayList<>(listSize);
            cueImgsArrList = new ArrayList<>(listSize);
        }
        // Both lists are pre-filled to the map size so that set(index, ...) can place an entry in
        // its colour slot; a slot past that size, with fewer than sixteen entries, gets placeholders
        // up to it first. A slot that no entry claims keeps "" and 0.
        for (int i = 0; i < listSize; i++) cueLblsArrList.add("");
        for (int i = 0; i < listSize; i++) cueImgsArrList.add(0);
        int color, index = 0;
        boolean isColorOutOfRange = false;
        //Filling out the arrays with the cue labels (the map keys) and their image backgrounds (the map values)
        for (Map.Entry<String, ?> entry : cueTemplatesHashMap.entrySet()) {
            color = (int) entry.getValue();
            //Each cue image has a fixed position in the list
            switch (color) {
                case R.drawable.cue_red:
                    index = 0;
                    break;
                case R.drawable.cue_green:
                    index = 1;
                    break;
                case R.drawable.cue_blue:
                    index = 2;
                    break;
                case R.drawable.cue_beige:
                    index = 3;
                    break;
                case R.drawable.cue_purple:
                    index = 4;
                    break;
                case R.drawable.cue_aqua:
                    index = 5;
                    break;
                case R.drawable.cue_orange:
                    index = 6;
                    break;
                case R.drawable.cue_violet:
                    index = 7;
                    break;
                case R.drawable.cue_gray:
                    index = 8;
                    break;
                case R.drawable.cue_beige_gray:
                    index = 9;
                    break;
                case R.drawable.cue_burgundy:
                    index = 10;
                    break;
                case R.drawable.cue_aqua_gray:
                    index = 11;
                    break;
                case R.drawable.cue_black:
                    index = 12;
                    break;
                case R.drawable.cue_purple_gray:
                    index = 13;
                    break;
                case R.drawable.cue_swamp:
                    index = 14;
                    break;
                case R.drawable.cue_green_gray:
                    index = 15;
                    break;
                default: isColorOutOfRange = true;
            }
            if (isColorOutOfRange) {
                // No views have been added yet in this pass, so returning leaves the rebuild
                // entirely to the nested init call.
                resetTemplatesToDefault();
                return;//The views have already been rebuilt by the reset
            } else {
                // For example, with three templates where one uses cue_gray, both lists start at
                // size 3 and grow to 9 here; slots 3 to 7 keep "" and 0.
                while (cueImgsArrList.size() <= index) { cueImgsArrList.add(0); cueLblsArrList.add(""); }
                cueImgsArrList.set(index, color);
                cueLblsArrList.set(index, entry.getKey());
            }
        }
        int margin = (int) (5 * pixelDensity), topMargin = (int) (10 * pixelDensity);
        //Getting the typeface contents from the assets folder
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
        // Each row sits 60 dp below the last. The 60 by 48 dp tile is 5 dp in, and the 58 by 20 dp
        // label is laid over it 1 dp further in and 14 dp lower. Row 0 has its tile at 10 dp and
        // its label at 24 dp; row 15 has its tile at 910 dp, ending at 958 dp, inside the 980 dp
        // container.
        for (int i = 0; i < cueImgsArrList.size(); i++) {
            cueImage = new ImageView(context);
            // A slot that was never claimed holds 0, which gives its tile no background.
            cueImage.setBackgroundResource(cueImgsArrList.get(i));
            // The slot index doubles as the view id, so one click handler can find the label and
            // drawable of whichever tile was tapped.
            cueImage.setId(i);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    (int) (60 * pixelDensity), (int) (48 * pixelDensity));
            imageParams.setMargins(margin, topMargin, 0, 0);
            addView(cueImage, imageParams);
            cueLabel = new TextView(context);
            cueLabel.setLines(1);
            cueLabel.setHorizontallyScrolling(false);
            cueLabel.setText(cueLblsArrList.get(i));
            cueLabel.setTypeface(typeface);
            cueLabel.setTextSize(16.0f);
            cueLabel.setGravity(Gravity.CENTER);
            cueLabel.setTextColor(Color.WHITE);
            cueLabel.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                    (int) (58 * pixelDensity), (int) (20 * pixelDensity));
            labelParams.setMargins((int) (1 * pixelDensity) + margin, (int) (14 * pixelDensity) + topMargin, 0, 0);
            addView(cueLabel, labelParams);
            // The step is truncated to whole pixels once and then added for each row, so any
            // rounding builds up down the column.
            topMargin += (int) (60 * pixelDensity);
            cueImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    passSelectedCueInfo(v.getId());
                }
            });
        }
    }

    /**
     * A callerIndex other than 0 or 1, including the default -1, makes a tap do nothing.
     */
    private void passSelectedCueInfo(int id){
        // The context must be an Activity_Lesson_Practice whenever callerIndex is 0 or 1, or the
        // cast throws on tap.
        if(callerIndex == 0) {//Cue for the audio
            ((Activity_Lesson_Practice) context).transmitCueDataForAudio(cueImgsArrList.get(id),
                    cueLblsArrList.get(id));
        } else if(callerIndex == 1) {//Cue for the video
            ((Activity_Lesson_Practice) context).transmitCueDataForVideo(cueImgsArrList.get(id),
                    cueLblsArrList.get(id));
        }
    }

    /**
     * Clears every template and writes sixteen, one for each drawable in the switch, so the
     * rebuild fills slots 0 to 15 with no gaps. It cannot reach the default branch again, which
     * ends the recursion.
     */
    private void resetTemplatesToDefault() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.dalranex.musiclessonnoter.CUE_TEMPLATES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putInt("Pitch", R.drawable.cue_red);
        editor.putInt("Rhythm", R.drawable.cue_green);
        editor.putInt("Tone", R.drawable.cue_blue);
        editor.putInt("Dynamic", R.drawable.cue_beige);
        editor.putInt("Tempo", R.drawable.cue_purple);
        editor.putInt("Phrasing", R.drawable.cue_aqua);
        editor.putInt("Articul'n", R.drawable.cue_orange);
        editor.putInt("Agogic", R.drawable.cue_violet);
        editor.putInt("Position", R.drawable.cue_purple_gray);
        editor.putInt("Shifting", R.drawable.cue_gray);
        editor.putInt("Vibrato", R.drawable.cue_burgundy);
        editor.putInt("Bowing", R.drawable.cue_swamp);
        editor.putInt("Fingering", R.drawable.cue_aqua_gray);
        editor.putInt("Posture", R.drawable.cue_black);
        editor.putInt("Ensemble", R.drawable.cue_green_gray);
        editor.putInt("Express'n", R.drawable.cue_beige_gray);
        // commit stores the new templates before init reads them back through getAll.
        editor.commit();
        //Rebuilding the cues from the restored templates
        init();
    }
}
