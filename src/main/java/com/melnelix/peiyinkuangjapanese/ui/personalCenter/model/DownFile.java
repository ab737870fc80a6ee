/*
 * Models one file entry with a name, path, selection flag, last-modified time, duration, size and
 * progress, plus a char array field. The constructor can set only name, path and the selection
 * flag. Every other value starts at 0 or null and is filled in through setters.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import java.io.Serializable;

public class DownFile implements Serializable {

    @Override
    public String toString() {
        // Lists only name, path, isSelect and lastModified; duration, size, progress and nameChar
        // do not appear in the output.
        return "DownFile{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", isSelect=" + isSelect +
                ", lastModified=" + lastModified +
                '}';
    }

    public DownFile(String name, String path, boolean isSelect) {
        this.name = name;
        this.path = path;
        this.isSelect = isSelect;
    }

    public DownFile() {
    }

    private String name;


    private String path;

    private boolean isSelect;

    public long getDuration() {
        return duration;
    }

    public long getLastModified() {
        return lastModified;
    }

    private long lastModified;
    private long duration;
    private long size;
    private  long progress;

    public char[] getNameChar() {
        return nameChar;
    }

    /**
     * Stores the caller's array itself rather than a copy. Later changes to that array show
     * through getNameChar, which hands out the same array.
     */
    public void setNameChar(char[] nameChar) {
        this.nameChar = nameChar;
    }

    private char[] nameChar;


    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return isSelect;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public long getProgress() {
        return progress;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
