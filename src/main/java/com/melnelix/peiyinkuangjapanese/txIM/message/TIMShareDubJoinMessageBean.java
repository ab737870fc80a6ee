/*
 * Holds the data of an IM message about a dub that is waiting for review: the project's video,
 * cover and IDs, the dubbing user's profile, the required role and the review remark. A bean is
 * filled either through the setters or through the HashMap constructor, which hands the map to
 * onParseDataMap. That method overwrites all sixteen fields from map keys spelled the same as the
 * fields. The getters only return the stored strings, so a bean built with the no-arg constructor
 * returns null until a value is set.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

public class TIMShareDubJoinMessageBean extends BaseTIMMessageBean {
    private String coverPath;       //视频封面地址
    private String headPicture;     //用户头像
    private String infoId;          //待审核配音项目ID
    private String joinId;          //待审核配音ID
    private String levelIcon;       //level logo
    private String remark;          //配音审核意见
    private String ruleName;        //要求里面为其他人配音时对应的角色名
    private String ruleSex;         //要求里面为其他人配音时对应的角色性别
    private String signature;       //用户简介
    private String sponsorId;       //视频上传人
    /**
     * Parsed with "0" as the third argument to getV, the same as ruleSex, while every other field
     * passes an empty string.
     */
    private String subTitleType;
    private String userId;          //当前用户id
    private String userName;        //当前用户的用户名
    private String videoFilePath;   //待审核配音项目video地址
    private String videoId;         //待审核配音项目videoid
    private String videoName;       //待审核配音项目名称

    public String getCoverPath() {
        return coverPath;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getJoinId() {
        return joinId;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getRemark() {
        return remark;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleSex() {
        return ruleSex;
    }

    public String getSignature() {
        return signature;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getSubTitleType() {
        return subTitleType;
    }

    /**
     * Overrides the base class getter so the value comes from this bean's own userId field, which
     * onParseDataMap fills from the "userId" key.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleSex(String ruleSex) {
        this.ruleSex = ruleSex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setSubTitleType(String subTitleType) {
        this.subTitleType = subTitleType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public TIMShareDubJoinMessageBean() {
    }

    /**
     * Parsing happens during construction, so a bean made this way already has every field
     * assigned when the constructor returns.
     */
    public TIMShareDubJoinMessageBean(HashMap hashMap)
    {
        onParseDataMap(hashMap);
    }

    /**
     * Each call assigns all sixteen fields, so parsing a second map replaces the earlier values
     * and does not merge with them. The calls can run in any order because each one writes a
     * different field. The map is raw, and every value is read through GeneralUtils.getV with the
     * key and a fallback string.
     */
    @Override
    public void onParseDataMap(HashMap dataMap) {
        sponsorId = GeneralUtils.getV(dataMap, "sponsorId", "");
        videoName = GeneralUtils.getV(dataMap, "videoName", "");
        videoId = GeneralUtils.getV(dataMap, "videoId", "");
        videoFilePath = GeneralUtils.getV(dataMap, "videoFilePath", "");
        userName = GeneralUtils.getV(dataMap, "userName", "");
        userId = GeneralUtils.getV(dataMap, "userId", "");
        ruleName = GeneralUtils.getV(dataMap, "ruleName", "");
        headPicture = GeneralUtils.getV(dataMap, "headPicture", "");
        coverPath = GeneralUtils.getV(dataMap, "coverPath", "");
        joinId = GeneralUtils.getV(dataMap, "joinId", "");
        signature = GeneralUtils.getV(dataMap, "signature", "");
        // ruleSex and subTitleType pass "0" to getV rather than "", so their fallback is not an
        // empty string.
        ruleSex = GeneralUtils.getV(dataMap, "ruleSex", "0");
        levelIcon = GeneralUtils.getV(dataMap, "levelIcon", "");
        remark = GeneralUtils.getV(dataMap, "remark", "");
        infoId = GeneralUtils.getV(dataMap, "infoId", "");
        subTitleType = GeneralUtils.getV(dataMap, "subTitleType", "0");
    }
}
