package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Small marker, 60 by 50 units scaled by density, that shows a text label over a template image.
 */
public class TextNoteMarker extends RelativeLayout {
    private float pixelDensity;

    // Constructor:
    public TextNoteMarker(Context context, String markerText) {
        super(context);

        // Recall the screen metrics:
        SharedPreferences savedMetrics = context.getSharedPreferences("com.dalranex.musiclessonnoter.SCREEN_METRICS", Context.MODE_PRIVATE);
        // Density defaults to 1 when no metrics were saved.
        pixelDensity = savedMetrics.getFloat("PixelDensity", 1);

        // Set the dimensions of the TextNoteMarker:
        LayoutParams markerParams = new LayoutParams((int) (60*pixelDensity), (int) (50*pixelDensity));
        this.setLayoutParams(markerParams);

        // Set the marker image:
        renderImage(context);
        // Set the marker label:
        renderLabel(context, markerText);
    }

    private void renderImage(Context context) {
        // Create an image to hold the marker template:
        ImageView markerImageContainer = new ImageView(context);
        // Set the marker template:
        markerImageContainer.setImageResource(R.drawable.textnote_mrk_img);
        // Add the created image:
        this.addView(markerImageContainer);
    }

    private void renderLabel(Context context, String text) {
        // Create the custom Roboto condensed italic font:
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
        // Create a TextView to carry the marker label:
        TextView markerLabel = new TextView(context);
        // Initialize the layout parameters of the TextView:
        LayoutParams labelParams = new LayoutParams((int) (54*pixelDensity), (int) (20*pixelDensity));
        // 4 + 54 = 58 fits the 60-wide marker, and the label spans 12 to 32 of the 50-unit height.
        labelParams.setMargins((int) (4*pixelDensity), (int) (12*pixelDensity), 0, 0);
        // Assign the text message:
        markerLabel.setText(text);
        // Assign the custom font:
        markerLabel.setTypeface(customFont);
        // Assign the label text properties:
        markerLabel.setTextSize(16);
        markerLabel.setGravity(Gravity.CENTER);
        markerLabel.setTextColor(0xFFFFFFFF);
        // A one-pixel black shadow keeps the white text readable over the image.
        markerLabel.setShadowLayer(1, 1, 1, 0xFF000000);

        // Add the marker label into the view:
        this.addView(markerLabel, labelParams);
    }
}
