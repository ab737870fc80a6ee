// Stand-in for TUIKit (TUIChat; not served): an image message. The stand-in sends no images, so none is ever built.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.util.ArrayList;
import java.util.List;

public class ImageMessageBean extends TUIMessageBean {
    private String dataPath;
    private final List<ImageBean> imageBeanList = new ArrayList<>();

    public String getDataPath() {
        return dataPath;
    }

    public List<ImageBean> getImageBeanList() {
        return imageBeanList;
    }

    public static class ImageBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
