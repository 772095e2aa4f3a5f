/*
 * Pairs the Path of a drawn stroke with the Paint used to draw it; both stay null until their
 * setters are called.
 */
package com.dalranex.musiclessonnoter;

import android.graphics.Paint;
import android.graphics.Path;

//Holds the Path and the Paint of a drawn stroke
public class StrokeProperties {
    private Path drawnPath;
    private Paint drawnPaint;

    public Path getDrawnPath() {
        return drawnPath;
    }

    public void setDrawnPath(Path drawnPath) {
        this.drawnPath = drawnPath;
    }

    public Paint getDrawnPaint() {
        return drawnPaint;
    }

    public void setDrawnPaint(Paint drawnPaint) {
        this.drawnPaint = drawnPaint;
    }
}
