/*
 * Builds a hint label with a blue background, white condensed italic text, left alignment and
 * padding in dp. Its text size and line spacing depend on the smallest-width dp value stored in
 * the screen-metrics preferences.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

public class HintLabel extends AppCompatTextView {




    public HintLabel(Context context, String hintStr, float pixelDensity) {
        super(context);

        SharedPreferences screenMetricsPrefs = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // Defaults to 320 when the key is missing, which lands in the smallest size tier below.
        float screenSWDP = screenMetricsPrefs.getFloat("ScreenSWDP", 320);

        Typeface robotoCondensedItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");

        this.setBackgroundColor(Color.parseColor("#0088FF"));
        this.setText(hintStr);
        this.setTypeface(robotoCondensedItalic);

        // Tiers: 720 and up gives 20 sp; values just around 600 (above 598 and below 602) give 18
        // sp; 360 and up gives 16 sp; anything else gives 15 sp. So 600 gives 18, but 640 falls
        // through to 16.
        if(screenSWDP >= 720){
            this.setTextSize(20);
            this.setLineSpacing(5 * pixelDensity, 1);

        } else if(screenSWDP > 598 && screenSWDP < 602){
            this.setTextSize(18);
            this.setLineSpacing(4 * pixelDensity, 1);

        } else if(screenSWDP >= 360){
            this.setTextSize(16);
            this.setLineSpacing(4 * pixelDensity, 1);

        } else {
            this.setTextSize(15);
            this.setLineSpacing(4 * pixelDensity, 1);
        }

        this.setTextColor(Color.WHITE);
        this.setGravity(Gravity.LEFT);
        this.setPadding((int)(20 * pixelDensity), (int)(18 * pixelDensity), (int)(20 * pixelDensity), (int)(18 * pixelDensity));

        // Adds a shadow only above density 1, with radius and offsets of 0.5 dp each, e.g. 1 px at
        // density 2.
        if(pixelDensity > 1){
            float shadowLayerRadius = 0.5f * pixelDensity;
            this.setShadowLayer(shadowLayerRadius, shadowLayerRadius, shadowLayerRadius, Color.BLACK);
        }

    }
}
