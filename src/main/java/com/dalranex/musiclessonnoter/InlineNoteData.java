/*
 * Serializable holder for one inline note. It keeps a marker position, a graphics path with four
 * bounding edges, a marker image id and label, a colour, text, a recording path and a symbol
 * index, exposed only through plain getters and setters.
 */
package com.dalranex.musiclessonnoter;

import java.io.Serializable;

public class InlineNoteData implements Serializable {


    /**
     * The fixed serialVersionUID keeps earlier serialized notes readable while the fields stay
     * compatible; changing it makes Java serialization reject them with InvalidClassException.
     */
    private static final long serialVersionUID = 1226979883350789840L;

    /**
     * Unset fields keep Java defaults: 0 for the numbers and null for the strings, with no
     * validation anywhere.
     */
    private float posX;
    private float posY;
    private String graphicsPath;
    /**
     * The four edges together describe a rectangle, and no ordering between left and right or top
     * and bottom is enforced.
     */
    private float graphLeftEdge;
    private float graphTopEdge;
    private float graphRightEdge;
    private float graphBottomEdge;
    private int imgId;
    private String markerLbl;
    private int remarkColor;
    private String textStr;

    private String recPath;

    private int symbolIndex;




    public void setMrkPosX(float x) {
        posX = x;
    }
    public float getMrkPosX() {
        return posX;
    }

    public void setMrkPosY(float y) {
        posY = y;
    }
    public float getMrkPosY() {
        return posY;
    }

    public void setGraphicsPath(String graphPath) {graphicsPath = graphPath;}
    public String getGraphicsPath() {return graphicsPath;}

    public void setGraphLeftEdge(float x) {
        graphLeftEdge = x;
    }
    public float getGraphLeftEdge() {
        return graphLeftEdge;
    }

    public void setGraphTopEdge(float y) {
        graphTopEdge = y;
    }
    public float getGraphTopEdge() {
        return graphTopEdge;
    }

    public void setGraphRightEdge(float x) {
        graphRightEdge = x;
    }
    public float getGraphRightEdge() {
        return graphRightEdge;
    }

    public void setGraphBottomEdge(float y) {
        graphBottomEdge = y;
    }
    public float getGraphBottomEdge() {
        return graphBottomEdge;
    }

    public void setMarkerImgId(int imgId) {
        this.imgId = imgId;
    }
    public int getMarkerImgId() {
        return imgId;
    }

    public void setMarkerLbl(String lbl) {
        markerLbl = lbl;
    }
    public String getMarkerLbl() {
        return markerLbl;
    }

    public void setRemarkColor(int color) {
        remarkColor = color;
    }
    public int getRemarkColor() {
        return remarkColor;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }
    public String getTextStr() {return textStr;}

    public void setRecordingPath(String recPath) {
        this.recPath = recPath;
    }
    public String getRecordingPath() {
        return recPath;
    }

    public void setSymbolIndex(int index) {
        this.symbolIndex = index;
    }
    public int getSymbolIndex() {
        return symbolIndex;
    }
}
