/*
 * Draws a red rectangular outline, 2 px wide, that matches the width and height given in pixels,
 * sized for a RelativeLayout parent. The path and paint are built once in the constructor, and
 * onDraw only strokes the path.
 */
package com.dalranex.musiclessonnoter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.RelativeLayout;

public class PictureVideoFrame extends View {
    private Path framePath;
    private Paint framePaint;

    public PictureVideoFrame(Context context, float wValue, float hValue) {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)wValue, (int)hValue);
        setLayoutParams(params);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.RED);
        framePaint.setStrokeWidth(2F);

        // The path runs clockwise along the view's four edges from the top-left corner and returns
        // there. It uses the float sizes, while the layout params use them truncated to int.
        framePath = new Path();
        framePath.moveTo(0F, 0F);
        framePath.lineTo(wValue, 0F);
        framePath.lineTo(wValue, hValue);
        framePath.lineTo(0F, hValue);
        framePath.lineTo(0F, 0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(framePath, framePaint);
    }
}
