/*
 * Serializable record for one log book entry; Fragment_LogBook reads a list of these from storage,
 * and each one drives a LogBookEntry_read view.
 */
package com.dalranex.musiclessonnoter;

import java.io.Serializable;
import java.util.ArrayList;

public class LogBookEntryData implements Serializable {

    /**
     * An empty string hides the date header; a null value would throw when its length is checked.
     */
    private String entryDateStr;
    private String entryTextStr;
    /**
     * May be null, in which case the read view draws no audio markers.
     */
    private ArrayList<LogBookAudioData> entryAudioDataArr;
    /**
     * Used as the read view's layout height in pixels.
     */
    private int entryTotalHeight;
    /**
     * When true, the read view draws the date in red instead of dark blue.
     */
    private boolean newDate;


    public void setEntryDateStr(String date) {
        entryDateStr = date;
    }

    public String getEntryDateStr() {
        return entryDateStr;
    }

    public void setEntryTextStr(String str) {
        entryTextStr = str;
    }

    public String getEntryTextStr() {
        return entryTextStr;
    }

    public void setEntryAudioDataArr(ArrayList<LogBookAudioData> arr) {
        entryAudioDataArr = arr;
    }

    public ArrayList<LogBookAudioData> getEntryAudioDataArr() {
        return entryAudioDataArr;
    }

    public void setEntryTotalHeight(int entryTotalHeight) {
        this.entryTotalHeight = entryTotalHeight;
    }

    public int getEntryTotalHeight() {
        return entryTotalHeight;
    }

    public void setNewDate(boolean newDate) {
        this.newDate = newDate;
    }

    public boolean getNewDate() {
        return newDate;
    }
}
