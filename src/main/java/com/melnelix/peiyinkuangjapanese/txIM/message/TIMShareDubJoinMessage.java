/*
 * Describes a custom IM message about joining a shared dubbing: a video, a user and that user's
 * profile details, a remark, a dubbing type and an info id. It can be built empty and filled
 * through setters, or built from a JSON string that is handed to the base constructor.
 * initJsonData lets the base implementation handle the string first, then copies each recognised
 * key into the matching field. Parse failures are logged, not thrown, so a malformed string yields
 * an object whose fields here stay unset.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import android.util.Log;

import com.melnelix.peiyinkuangjapanese.txIM.model.TIMBaseCustomExtraContent;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMShareDubJoinMessage extends TIMBaseCustomExtraContent{

    private String sponsorId;
    private String videoName;
    private String videoId;
    private String videoFilePath;
    private String userName;
    private String userId;
    private String ruleName;
    private String headPicture;

    private String coverPath;
    private String joinId;
    private String signature;
    private String ruleSex;
    private String levelIcon;
    private String remark;  //备注

    private String subTitleType;//配音类型

    private String infoId;


    public TIMShareDubJoinMessage() {}

    /**
     * Passes the raw JSON up to the base constructor; nothing in this constructor reads it
     * directly.
     */
    public TIMShareDubJoinMessage(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void initJsonData(String jsonData) {
        // Calls the base implementation first, so it handles its own keys before the fields below
        // are read from the same string.
        super.initJsonData(jsonData);
        try {
            // Only this constructor can throw JSONException here, since has and optString do not;
            // a malformed string therefore skips every assignment below and goes straight to the
            // catch.
            JSONObject jsonObject = new JSONObject(jsonData);
            // A field is assigned only when its key is present. A missing key leaves the field as
            // it was (null on a fresh object) instead of overwriting it with the empty string that
            // optString would return. optString also turns non-string values into text, so a
            // videoId of 42 becomes "42".
            if(jsonObject.has("sponsorId"))
                sponsorId = jsonObject.optString("sponsorId");
            if(jsonObject.has("videoName"))
                videoName = jsonObject.optString("videoName");
            if(jsonObject.has("videoId"))
                videoId = jsonObject.optString("videoId");
            if(jsonObject.has("videoFilePath"))
                videoFilePath = jsonObject.optString("videoFilePath");
            if(jsonObject.has("userName"))
                userName = jsonObject.optString("userName");
            if(jsonObject.has("userId"))
                userId = jsonObject.optString("userId");
            if(jsonObject.has("ruleName"))
                ruleName = jsonObject.optString("ruleName");
            if(jsonObject.has("headPicture"))
                headPicture = jsonObject.optString("headPicture");
            if(jsonObject.has("coverPath"))
                coverPath = jsonObject.optString("coverPath");

            if(jsonObject.has("joinId"))
                joinId = jsonObject.optString("joinId");
            if(jsonObject.has("signature"))
                signature = jsonObject.optString("signature");
            if(jsonObject.has("ruleSex"))
                ruleSex = jsonObject.optString("ruleSex");
            if(jsonObject.has("levelIcon"))
                levelIcon = jsonObject.optString("levelIcon");
            if(jsonObject.has("remark"))
                remark = jsonObject.optString("remark");

            if(jsonObject.has("subTitleType"))
                subTitleType = jsonObject.optString("subTitleType");

            // Key order in the JSON does not matter, because each lookup is by name.
            if(jsonObject.has("infoId"))
                infoId = jsonObject.optString("infoId");
        } catch (JSONException e) {
            // The error is only logged; the caller still gets the object, with the fields here
            // unassigned.
            Log.e("tabtab","JSONException2="+e.getMessage());
        }
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getJoinId() {
        return joinId;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRuleSex() {
        return ruleSex;
    }

    public void setRuleSex(String ruleSex) {
        this.ruleSex = ruleSex;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getSubTitleType() {
        return subTitleType;
    }

    public void setSubTitleType(String subTitleType) {
        this.subTitleType = subTitleType;
    }
}
