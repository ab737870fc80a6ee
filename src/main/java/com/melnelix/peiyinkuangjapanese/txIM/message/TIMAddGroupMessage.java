/*
 * Carries a custom IM message about a community group: the group's identity, picture and
 * description, the creating user, a join state, a remark and a time. Besides plain accessors it
 * implements Parcelable, so the object can travel inside Android Bundles and Intents.
 * writeToParcel flattens the fields plus the inherited sysMsgTypeIden and content, and the Parcel
 * constructor reads them back in exactly the same order.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnelix.peiyinkuangjapanese.txIM.model.TIMBaseCustomExtraContent;

public class TIMAddGroupMessage extends TIMBaseCustomExtraContent implements Parcelable {

    private String groupId;
    private String groupName;       //社群名
    private String groupPicture;    //社群头像
    private String groupDesc;   //社群简介

    private String fromUserId;      //创建 id
    private String fromHeadPicture; //创建者头像
    private String fromUserName;    //创建者名
    private String joinState;   //加入状态

    private String remark;      //  备注

    /**
     * Primitive long, so an unset time is 0 rather than null, and it goes into the parcel with
     * writeLong.
     */
    private long createTime; //时间

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getGroupPicture() {
        return groupPicture;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getJoinState() {
        return joinState;
    }

    public void setJoinState(String joinState) {
        this.joinState = joinState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the object; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<TIMAddGroupMessage> CREATOR = new Creator<TIMAddGroupMessage>() {
        @Override
        public TIMAddGroupMessage createFromParcel(Parcel in) {
            return new TIMAddGroupMessage(in);
        }

        @Override
        public TIMAddGroupMessage[] newArray(int size) {
            return new TIMAddGroupMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which fits because only strings and a
        // long are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is the format: the Parcel constructor must read nine strings, one
        // long, then two more strings in this exact order. A new field has to be added at the same
        // position in both methods, or every later field is read into the wrong slot. flags is not
        // consulted.
        dest.writeString(groupName);
        dest.writeString(fromHeadPicture);
        dest.writeString(fromUserName);
        dest.writeString(fromUserId);
        dest.writeString(groupPicture);
        dest.writeString(groupId);
        dest.writeString(remark);
        dest.writeString(groupDesc);
        dest.writeString(joinState);
        dest.writeLong(createTime);
        dest.writeString(sysMsgTypeIden);
        dest.writeString(content);
    }

    protected TIMAddGroupMessage(Parcel in) {
        groupName = in.readString();
        fromHeadPicture = in.readString();
        fromUserName = in.readString();
        fromUserId = in.readString();
        groupPicture = in.readString();
        groupId = in.readString();
        remark = in.readString();
        groupDesc = in.readString();
        joinState = in.readString();
        createTime = in.readLong();
        sysMsgTypeIden = in.readString();
        content = in.readString();
    }

    public TIMAddGroupMessage() {
    }

}
