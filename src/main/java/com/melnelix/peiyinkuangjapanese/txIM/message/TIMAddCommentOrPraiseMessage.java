/*
 * Holds the fields of a custom IM message about a comment or praise: who sent it, which item it
 * targets, some display text and a time. It does no parsing or serialisation of its own. Each
 * field is a plain property that is written and read through its accessors.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.txIM.model.TIMBaseCustomExtraContent;

/**
 * Unlike some sibling message classes, it does not implement Parcelable and does not build itself
 * from JSON, so the setters are how it gets filled.
 */
public class TIMAddCommentOrPraiseMessage extends TIMBaseCustomExtraContent {

    private String fromUserId;          //发送者id
    private String fromUserName;        //发送者名称
    private String fromHeadPicture;     //发送者头像
    private String fromUserSex;         //发送者性别
    private String levelIcon;           //发送者级别Icon

    private String imageUrl;            //封面
    private String informTitle;         //文本内容
    private String id;                  //要评论的id
    /**
     * Boxed Long, so an unset time reads as null rather than 0; code that unboxes it into a long
     * must check for null first.
     */
    private Long createTime;            //时间

    private String informIden;          //消息标识
    private String informType;          //消息类别

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public String getFromUserSex() {
        return fromUserSex;
    }

    public void setFromUserSex(String fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInformTitle() {
        return informTitle;
    }

    public void setInformTitle(String informTitle) {
        this.informTitle = informTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * May return null when setCreateTime was never called or was given null.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getInformIden() {
        return informIden;
    }

    public void setInformIden(String informIden) {
        this.informIden = informIden;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }
}
