/*
 * Builds a single cue marker: a cue image with the template's label centred over it in white
 * condensed-italic text. The 60 × 50 dp size comes from the density stored in the screen-metrics
 * preferences. setLabelStr can change the text later, because the constructor has already created
 * the label through renderLabel.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PinCueMarker extends RelativeLayout {
    private float pixelDensity;

    private TextView markerLbl;

    public PinCueMarker(Context context, int cueImgResID, String templateLabelStr) {
        super(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        pixelDensity = sharedPreferences.getFloat("PixelDensity", 1.0F);
        // The marker is 60 × 50 dp, 2 dp taller than the 48 dp cue image inside it.
        LayoutParams params = new LayoutParams((int)(60F * pixelDensity), (int)(50F * pixelDensity));
        setLayoutParams(params);

        ImageView bkg = new ImageView(context);
        bkg.setLayoutParams(new LayoutParams((int)(60F * pixelDensity), (int)(48F * pixelDensity)));
        bkg.setBackgroundResource(cueImgResID);
        addView(bkg);

        renderLabel(context, templateLabelStr);
    }

    private void renderLabel(Context context, String cueTemplateLabel) {
    /*
    Render label at the center of background image with proper text attributes.
     */
        //Creating custom font
        Typeface fnt = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");

        //Constructing label view
        markerLbl = new TextView(context);
        LayoutParams params = new LayoutParams((int)(58F * pixelDensity), (int)(20F * pixelDensity));
        // A 1 dp left margin centres the 58 dp label across the 60 dp image, and the 14 dp top
        // margin drops it onto the image's body.
        params.setMargins((int)(1F * pixelDensity), (int)(14F * pixelDensity), 0, 0);

        //Setting label view attributes
        markerLbl.setText(cueTemplateLabel);
        markerLbl.setTypeface(fnt);
        markerLbl.setTextSize(16F);
        markerLbl.setGravity(Gravity.CENTER);
        markerLbl.setTextColor(Color.WHITE);
        markerLbl.setShadowLayer(1F, 1F, 1F, Color.BLACK);
        addView(markerLbl, params);
    }

    public void setLabelStr(String str) {
        // markerLbl is created in the constructor, so this works from construction on.
        markerLbl.setText(str);
    }
}
