/*
 * A single-line remark text view in an italic serif font, drawn in the colour the caller passes.
 * It is 240 by 40 dp with 5 dp padding on every side and a transparent background. Phones get 13sp
 * text; other devices get 16sp.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.widget.RelativeLayout;

public class RemarkLabel extends AppCompatTextView {
    private Context context;
    private boolean isPhone;
    private float pixelDensity;

    public RemarkLabel(Context context, String remarkText, int color) {
        super(context);
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        isPhone = sharedPreferences.getBoolean("DeviceType", false);
        // The stored density converts each dp size to pixels, and falls back to 1.0 when no
        // density was saved.
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0f);
        setLayoutParams(new RelativeLayout.LayoutParams((int) (240 * pixelDensity),
                (int) (40 * pixelDensity)));
        setBackgroundColor(Color.TRANSPARENT);
        renderTheText(remarkText, color);
    }

    private void renderTheText(String remarkText, int color) {
        //Getting the typeface contents from the assets folder
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");
        setText(remarkText);
        setTypeface(typeface);
        // DeviceType defaults to false, so a device with no stored type gets the larger 16sp text.
        if (!isPhone) {
            setTextSize(16.0f);
        } else {
            setTextSize(13.0f);
        }
        setTextColor(color);
        setGravity(Gravity.LEFT);
        setMaxLines(1);
        setPadding((int) (5 * pixelDensity), (int) (5 * pixelDensity),
                (int) (5 * pixelDensity), (int) (5 * pixelDensity));
    }
}
