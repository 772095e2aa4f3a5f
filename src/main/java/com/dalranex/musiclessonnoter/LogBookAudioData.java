/*
 * Serializable pair describing one audio insert in a log book entry. The path is used as a file
 * name inside the LogBook "Audio Inserts" folder, and the position is used directly as the
 * marker's Y in pixels.
 */
package com.dalranex.musiclessonnoter;

import java.io.Serializable;

public class LogBookAudioData implements Serializable {

    private String entryAudioPath;
    private float entryAudioMrkPosY;


    public void setEntryAudioPath(String path) {
        entryAudioPath = path;
    }

    public String getEntryAudioPath() {
        return entryAudioPath;
    }

    public void setEntryAudioMrkPosY(float markerPosY) {
        entryAudioMrkPosY = markerPosY;
    }

    public float getEntryAudioMrkPosY() {
        return entryAudioMrkPosY;
    }
}
