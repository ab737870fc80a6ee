/*
 * Carries a group's name, picture, id, description and join state, together with the sender's
 * profile and a creation time. It fills them either from the payload map in onParseDataMap or from
 * an Android Parcel. writeToParcel and the Parcel constructor move the same twelve values in the
 * same order, and CREATOR connects that constructor to the Android parceling machinery. toString
 * dumps the shared base fields together with this class's own for inspection.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

public class TIMAddGroupMessageBean extends BaseTIMMessageBean implements Parcelable {
    private String groupName;
    private String fromHeadPicture;
    private String fromUserName;
    private String fromUserId;
    private String groupPicture;
    private String groupId;
    private String remark;
    private String groupDesc;
    private String joinState;
    /**
     * A primitive long, so it reads 0 both when never set and when the payload has no createTime.
     */
    private long createTime;

    public TIMAddGroupMessageBean() {
    }


    public long getCreateTime() {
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

    public String getGroupDesc() {
        return groupDesc;
    }

    /**
     * Overrides the base accessor so getGroupId returns the groupId read from this message's
     * payload.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPicture() {
        return groupPicture;
    }

    public String getJoinState() {
        return joinState;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Every string key is read with an empty-string default, and createTime with 0L.
        groupName = GeneralUtils.getV(map, "groupName", "");
        fromHeadPicture = GeneralUtils.getV(map, "fromHeadPicture", "");
        fromUserName = GeneralUtils.getV(map, "fromUserName", "");
        fromUserId = GeneralUtils.getV(map, "fromUserId", "");
        groupPicture = GeneralUtils.getV(map, "groupPicture", "");
        groupId = GeneralUtils.getV(map, "groupId", "");
        remark = GeneralUtils.getV(map, "remark", "");
        groupDesc = GeneralUtils.getV(map, "groupDesc", "");
        joinState = GeneralUtils.getV(map, "joinState", "");
        createTime = GeneralUtils.getV(map, "createTime", 0L);
    }

    public void setCreateTime(long createTime) {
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

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }

    public void setJoinState(String joinState) {
        this.joinState = joinState;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints businessID under the label businessId, the key name used in the payload,
        // alongside the two other base fields.
        return "TIMAddGroupMessageBean{" +
                "content='" + content + '\'' +
                ", sysMsgTypeIden='" + sysMsgTypeIden + '\'' +
                ", businessId='" + businessID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", fromHeadPicture='" + fromHeadPicture + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", groupPicture='" + groupPicture + '\'' +
                ", groupId='" + groupId + '\'' +
                ", remark='" + remark + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", joinState='" + joinState + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: nine strings, then the
     * long, then sysMsgTypeIden and content. Adding, removing or moving a field in one method but
     * not the other shifts every later read onto the wrong field.
     */
    protected TIMAddGroupMessageBean(Parcel in) {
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

        // The base-class fields come last here because writeToParcel writes them last.
        sysMsgTypeIden = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        // content is the final value written; the constructor must read it last.
        dest.writeString(content);

    }

    /**
     * Android finds this public static field by name in order to rebuild the bean from a Parcel.
     */
    public static final Creator<TIMAddGroupMessageBean> CREATOR = new Creator<TIMAddGroupMessageBean>() {
        @Override
        public TIMAddGroupMessageBean createFromParcel(Parcel in) {
            return new TIMAddGroupMessageBean(in);
        }

        @Override
        public TIMAddGroupMessageBean[] newArray(int size) {
            // Used when Android needs a typed array. The slots start null and are filled with
            // createFromParcel.
            return new TIMAddGroupMessageBean[size];
        }
    };
}
