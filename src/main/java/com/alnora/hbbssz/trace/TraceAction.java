/*
 * Serializable value object for one action of a trace: its kind, timestamps, image size, note and
 * spot tag, plus the paths of the action's photo and audio files. Each path is a per-line folder
 * plus a timestamp. Because the class is Serializable, an ArrayList of these can travel as an
 * Intent extra.
 */
package com.alnora.hbbssz.trace;

import com.alnora.hbbssz.happytour.utils.DefinitionAdv;

import java.io.Serializable;

/**
 * one action of a footprint trace: 0 photo, 1 audio, 2 note
 */
public class TraceAction implements Serializable {
    private int type;
    private long timeStamp;
    private long parentTimeStamp;
    private long recordTimeStamp;// 照片的录音
    private int imageWidth;
    private int imageHeight;
    private String actionNote;
    private String spotTag = "DefSpotTag";
    public String actionFileName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getParentTimeStamp() {
        return parentTimeStamp;
    }

    public long getRecordTimeStamp() {
        return recordTimeStamp;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getActionNote() {
        return actionNote;
    }

    public void setActionNote(String actionNote) {
        this.actionNote = actionNote;
    }

    public String getSpotTag() {
        return spotTag;
    }

    public String getActionImagePath(String lineMd5) {
        // The file is named by timeStamp, so an action at 1000 has its photo at the folder for
        // lineMd5 followed by 1000.jpg.
        return DefinitionAdv.getFootfolder(lineMd5) + timeStamp + ".jpg";
    }

    public String getActionAudioPath(String lineMd5) {
        // A nonzero recordTimeStamp wins over timeStamp. With recordTimeStamp 0 and timeStamp
        // 2000, the file is 2000.amr in the same folder.
        return DefinitionAdv.getFootfolder(lineMd5) + (recordTimeStamp != 0 ? recordTimeStamp : timeStamp) + ".amr";
    }
}
