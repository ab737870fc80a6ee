/*
 * Carries the sender profile, title, identifiers and creation time of a comment or like
 * notification. All of them are read from the payload map in onParseDataMap after the base class
 * has parsed the shared fields. The class overrides getId and setId, so the payload's id key
 * becomes the id this bean reports through the base class's accessors.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 描述：评论或点赞消息体
 */
public class TIMAddCommentOrPraiseMessageBean extends BaseTIMMessageBean {
    private String fromHeadPicture;
    private String fromUserName;
    private String fromUserId;
    private String imageUrl;
    private String fromUserSex;
    private String levelIcon;
    private String informTitle;
    private String id;
    private String informIden;
    private String informType;
    /**
     * A boxed Long, so it is null on a bean that was never parsed. Parsing instead gives a missing
     * createTime the value 0.
     */
    private Long createTime;

    public Long getCreateTime() {
        return createTime;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserSex() {
        return fromUserSex;
    }

    /**
     * Overrides the base accessor to return this class's own id field, which parsing fills from
     * the payload's id key.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInformIden() {
        return informIden;
    }

    public String getInformTitle() {
        return informTitle;
    }

    public String getInformType() {
        return informType;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        //发送人的信息
        fromUserId = GeneralUtils.getV(map,"fromUserId","");
        fromUserName = GeneralUtils.getV(map,"fromUserName","");
        fromHeadPicture = GeneralUtils.getV(map,"fromHeadPicture","");
        // Unlike the other keys, a missing fromUserSex defaults to the string "1" rather than to
        // an empty string.
        fromUserSex = GeneralUtils.getV(map,"fromUserSex","1");
        levelIcon = GeneralUtils.getV(map,"levelIcon","");
        imageUrl = GeneralUtils.getV(map,"imageUrl","");
        //标题
        informTitle = GeneralUtils.getV(map,"informTitle","");
        // Writes the same field that the overridden getId and setId use, so parsing replaces any
        // id set earlier through setId.
        id = GeneralUtils.getV(map,"id","");

        informIden = GeneralUtils.getV(map,"informIden","");
        informType = GeneralUtils.getV(map,"informType","");
        // With the 0L default, a payload without createTime leaves the field at 0 instead of null.
        createTime = GeneralUtils.getV(map,"createTime",0L);
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFromUserSex(String fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    /**
     * Overridden together with getId, so a value set here is the one getId returns.
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInformIden(String informIden) {
        this.informIden = informIden;
    }

    public void setInformTitle(String informTitle) {
        this.informTitle = informTitle;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }
}
