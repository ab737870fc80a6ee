/*
 * One operation entry, pairing a text label with an int resource and an int id, all mutable
 * through setters, plus int code constants for share targets, share layout types and dynamic
 * actions.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

import androidx.annotation.IdRes;

public class OperateItem {

    /**
     * Share-target codes run from 1 to 6.
     */
    public static final int SHARE_PRIVATE = 1; //私信
    public static final int SHARE_GROUP = 2; //群聊
    public static final int SHARE_WECHAT = 3; //微信
    public static final int SHARE_WECHAT_MOMENT = 4; //微信朋友圈
    public static final int SHARE_QQ = 5; //QQ
    public static final int SHARE_COPY_URL = 6; //复制链接


    //分享的类型
    public static final int TYPE_DYNAMIC_LIST = 0; //动态列表 样式
    public static final int TYPE_DYNAMIC_DETAIL = 1; //动态详情分享 样式
    public static final int TYPE_SHARE_RECOMMEND = 2; //推荐分享 样式
    public static final int TYPE_SHARE_TIMBRE = 3; //音色分享 样式


    /**
     * Action codes 10 to 13 avoid the share-target range 1-6, while the layout type codes 0-3
     * overlap it, so a bare int does not tell which set it belongs to.
     */
    public static final int DYNAMIC_RECORD = 10;
    public static final int DYNAMIC_REPORT = 11;
    public static final int DYNAMIC_DEL = 12;


    public static final int SHARE_DYNAMIC = 13;


    private String content;
    @IdRes
    private int imgPath;
    private int id;

    public OperateItem(String content, int imgPath, int id) {
        this.content = content;
        this.imgPath = imgPath;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }


    public int getImgPath() {
        return imgPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public String toString() {
        return "OperateItem{" +
                "content='" + content + '\'' +
                ", imgPath=" + imgPath +
                ", id=" + id +
                '}';
    }
}
