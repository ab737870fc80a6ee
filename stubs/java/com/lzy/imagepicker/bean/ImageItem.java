// Stand-in for ImagePicker's ImageItem (com.lzy.widget:imagepicker, not served).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One picked image; two items are the same image when their paths are equal. */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public String bigUrl;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
