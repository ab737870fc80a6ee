/*
 * Holds what is to be shared: a title, link, text, image URL and video URL, plus a local image
 * path and a content type. The five-argument constructor fills only the first five. The local path
 * and the type are set afterwards through their setters.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 分享内容；shareContentType 为 1 时分享本地图片 imagePath
 */
public class ShareInfo {
    private String title;
    private String link;
    private String text;
    private String imageUrl;
    private String videoUrl;
    private String imagePath;
    /**
     * Defaults to 0 in both constructors. It must be set to 1, together with imagePath, for the
     * local image to be the shared content.
     */
    private int shareContentType;

    /**
     * Leaves every field null and shareContentType 0.
     */
    public ShareInfo() {
    }

    /**
     * imagePath stays null and shareContentType stays 0 here; call the two setters after this
     * constructor when a local image is shared.
     */
    public ShareInfo(String title, String link, String text, String imageUrl, String videoUrl) {
        this.title = title;
        this.link = link;
        this.text = text;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getShareContentType() {
        return shareContentType;
    }

    public void setShareContentType(int shareContentType) {
        this.shareContentType = shareContentType;
    }
}
