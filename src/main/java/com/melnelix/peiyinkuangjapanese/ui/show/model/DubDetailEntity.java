/*
 * Carries the state a dubbing detail screen works with: the video's name and cover, its network,
 * downloaded, muted and composed paths, a folder for audio, a dub type, several ids and two rule
 * maps. Two flags record whether the entry came from the drafts box and whether a background track
 * is to be recorded. It implements Serializable, so the whole object can be passed or stored in
 * one piece. Fields are filled through one of the two path constructors or through setters, and no
 * method derives one value from another.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;
import java.util.Map;

/**
 * @decs: 配音详情页
 */
public class DubDetailEntity implements Serializable {
    private String resultVideoPath; //合成视频的本地路径
    private String videoId;
    private String videoName;   //动画名字
    private String coverPath;   //封面
    private String videoNetPath;    //网络视频路径
    private String videoMutePath;   //静音视频路径
    private String foldersPath; //音频文件夹路径
    private String videoPath;   //下载视频路径
    /**
     * Set to 0 explicitly, the same value an int field gets by default, so any constructor that
     * does not touch it yields dubType 0.
     */
    private int dubType = 0;
    private String ruleId;
    private String sponsorId;    //发起人id
    private String joinId;   //被啊勇人Id
    private String infoId;      //字幕id
    private String competitionId; // 竞赛id

    /**
     * Raw Map types, so keys and values are not type-checked here; Java serialization of this
     * entity only succeeds if the map objects stored at run time are themselves serializable,
     * otherwise writing fails with NotSerializableException.
     */
    private Map ruleInfo1;
    private Map ruleInfo2;

    private boolean isDrafts;   //是否从草稿箱跳过来的
    private boolean isDiyBgm;   //是否要录制bgm;

    /**
     * Used when every value is set later through setters; all references start null, dubType 0 and
     * both flags false.
     */
    public DubDetailEntity() {
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getDubType() {
        return dubType;
    }

    public String getFoldersPath() {
        return foldersPath;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getJoinId() {
        return joinId;
    }

    public String getResultVideoPath() {
        return resultVideoPath;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Map getRuleInfo1() {
        return ruleInfo1;
    }

    public Map getRuleInfo2() {
        return ruleInfo2;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoMutePath() {
        return videoMutePath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoNetPath() {
        return videoNetPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * The boolean accessors drop the is prefix of their fields: isDiyBgm() and setDiyBgm read and
     * write isDiyBgm, and isDrafts() and setDrafts do the same for isDrafts.
     */
    public boolean isDiyBgm() {
        return isDiyBgm;
    }

    public boolean isDrafts() {
        return isDrafts;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDiyBgm(boolean diyBgm) {
        isDiyBgm = diyBgm;
    }

    public void setDrafts(boolean drafts) {
        isDrafts = drafts;
    }

    public void setDubType(int dubType) {
        this.dubType = dubType;
    }

    public void setFoldersPath(String foldersPath) {
        this.foldersPath = foldersPath;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public void setResultVideoPath(String resultVideoPath) {
        this.resultVideoPath = resultVideoPath;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleInfo1(Map ruleInfo1) {
        this.ruleInfo1 = ruleInfo1;
    }

    public void setRuleInfo2(Map ruleInfo2) {
        this.ruleInfo2 = ruleInfo2;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoMutePath(String videoMutePath) {
        this.videoMutePath = videoMutePath;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoNetPath(String videoNetPath) {
        this.videoNetPath = videoNetPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Lists most fields for logging but leaves out competitionId, ruleInfo1, ruleInfo2 and
     * isDiyBgm, so those must be read through their getters when debugging.
     */
    @Override
    public String toString() {
        return "DubDetailEntity{" +
                "resultVideoPath='" + resultVideoPath + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", videoNetPath='" + videoNetPath + '\'' +
                ", videoMutePath='" + videoMutePath + '\'' +
                ", foldersPath='" + foldersPath + '\'' +
                ", dubType=" + dubType +
                ", ruleId='" + ruleId + '\'' +
                ", sponsorId='" + sponsorId + '\'' +
                ", joinId='" + joinId + '\'' +
                ", isDrafts=" + isDrafts +
                ", infoId='" + infoId + '\'' +
                '}';
    }

    /**
     * Fills the six path and name fields only; foldersPath, the ids and both maps stay null,
     * dubType stays 0 and both flags false.
     */
    public DubDetailEntity(String resultVideoPath, String videoId, String videoName, String coverPath, String videoNetPath, String videoMutePath) {
        this.resultVideoPath = resultVideoPath;
        this.videoId = videoId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoNetPath = videoNetPath;
        this.videoMutePath = videoMutePath;
    }

    /**
     * Same as the six-argument constructor plus foldersPath; everything else keeps its default.
     */
    public DubDetailEntity(String resultVideoPath, String videoId, String videoName, String coverPath, String videoNetPath, String videoMutePath, String foldersPath) {
        this.resultVideoPath = resultVideoPath;
        this.videoId = videoId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoNetPath = videoNetPath;
        this.videoMutePath = videoMutePath;
        this.foldersPath = foldersPath;
    }
}
