/*
 * Serializable pair of a path string and a long time value; toString wraps the time in quotes as
 * if it were a string.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

import java.io.Serializable;

public class VideoEditInfo implements Serializable {
    public String path;
    public long time;

    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
