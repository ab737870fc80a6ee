/*
 * Describes one directory entry with a name, a path, a picture path, an int download value, a size
 * kept as text, a selection flag and a last-modified time. Instances are built either with the
 * empty constructor and then setters, or with the six-argument constructor.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import java.io.Serializable;

public class DirInfo implements Serializable {

    private String name;


    private String path;


    private String picPath;
    private int download;

    /**
     * Held as a String, so sorting or doing arithmetic on size requires the caller to parse it
     * first.
     */
    private String size;
    /**
     * Neither constructor sets this, so it starts false until setSelect is called.
     */
    private boolean isSelect;
    private long lastModified;

    @Override
    public String toString() {
        return "DirInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", picPath='" + picPath + '\'' +
                ", download=" + download +
                ", size='" + size + '\'' +
                ", isSelect=" + isSelect +
                ", lastModified=" + lastModified +
                '}';
    }

    public DirInfo() {
    }

    /**
     * Sets every field except isSelect. A null string argument is stored as is and later prints as
     * null in toString.
     */
    public DirInfo(String name, String path, String picPath, int download, String size, long lastModified) {
        this.name = name;
        this.path = path;
        this.picPath = picPath;
        this.download = download;
        this.size = size;
        this.lastModified = lastModified;
    }

    public int getDownload() {
        return download;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
