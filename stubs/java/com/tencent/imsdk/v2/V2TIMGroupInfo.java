// Stand-in for the Tencent IM SDK (not runnable on a JVM): the profile of a group; fields left null are not changed.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private String groupID;
    private String groupName;
    private String introduction;
    private String faceUrl;
    private int recvOpt;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    /** How the login user receives the group's messages (V2TIMMessage.V2TIM_RECEIVE_…). */
    public int getRecvOpt() {
        return recvOpt;
    }

    static V2TIMGroupInfo of(String groupID, String groupName, String introduction, String faceUrl, int recvOpt) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupID = groupID;
        info.groupName = groupName;
        info.introduction = introduction;
        info.faceUrl = faceUrl;
        info.recvOpt = recvOpt;
        return info;
    }
}
