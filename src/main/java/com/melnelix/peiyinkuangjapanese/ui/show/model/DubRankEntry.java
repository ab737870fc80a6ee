/*
 * Holds one row of a dubbing ranking: the dub's id, cover and video name, its ranking, the
 * creator's id, name, head picture, sex and signature, plus other display strings, comment and
 * praise counts, a score and a remark. It has only the implicit no-argument constructor and plain
 * accessors, so every field starts null or 0 until set. It does not implement Serializable.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

public class DubRankEntry {

    private String levelIcon;
    /**
     * ranking is stored as given; no method here derives it from score or the counts.
     */
    private int ranking;
    private int createId;
    private String headPicture;
    private String userName;
    private String videoName;
    private String faceSurround;
    private String signature;
    private String sex;
    private String coverPath;
    /**
     * dubId and createId are separate ints; neither is checked here, and 0 is also their value
     * when unset.
     */
    private int dubId;
    /**
     * commentCount and praiseCount are plain counters with no lower bound enforced by the setters.
     */
    private int commentCount;
    private String commentHeadPicture;
    private int praiseCount;
    /**
     * score is a String rather than a number, so sorting or arithmetic on it needs parsing first,
     * which is not done here.
     */
    private String score;
    private String remark;

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentHeadPicture() {
        return commentHeadPicture;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCreateId() {
        return createId;
    }

    public int getDubId() {
        return dubId;
    }

    public String getFaceSurround() {
        return faceSurround;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getRanking() {
        return ranking;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentHeadPicture(String commentHeadPicture) {
        this.commentHeadPicture = commentHeadPicture;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setDubId(int dubId) {
        this.dubId = dubId;
    }

    public void setFaceSurround(String faceSurround) {
        this.faceSurround = faceSurround;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
