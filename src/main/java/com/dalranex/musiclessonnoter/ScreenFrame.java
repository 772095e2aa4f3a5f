/*
 * A view the size of the stored screen dimensions that strokes a rectangle outline along its own
 * edges, in the colour the caller passes. The path and paint are built once in the constructor,
 * and onDraw only draws them.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.RelativeLayout;

//A static frame stroked along the screen edges
public class ScreenFrame extends View {
    private Paint framePaint;
    private Path framePath;
    public ScreenFrame(Context context, int color) {
        super(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.dalranex.musiclessonnoter.SCREEN_METRICS",
                Context.MODE_PRIVATE);
        // Without stored metrics, the frame falls back to 600 by 976 pixels.
        int screenWidth = sharedPreferences.getInt("ScreenWidth", 600);
        int screenHeight = sharedPreferences.getInt("ScreenHeight", 976);
        //Thicker stroke on high resolution screens
        float scale = screenHeight > 1280 ? 2.0f : 1.0f;
        setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        // A stroke is centred on the path, and this path runs along the view's edges.
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(color);
        framePaint.setStrokeWidth(scale);
        framePath = new Path();
        int width = screenWidth, height = screenHeight;
        //Tracing the screen rectangle three times over
        framePath.moveTo(0, 0); framePath.lineTo(width, 0); framePath.lineTo(width, height);
        framePath.lineTo(0, height); framePath.lineTo(0, 0);
        framePath.lineTo(width, 0); framePath.lineTo(width, height);
        framePath.lineTo(0, height); framePath.lineTo(0, 0); framePath.lineTo(width, 0);
        framePath.lineTo(width, height); framePath.lineTo(0, height); framePath.lineTo(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(framePath, framePaint);
    }
}
