/*
 * Parcelable holder for a group-task invitation: the group ID, the sender's ID, name and avatar,
 * and a converPathList value kept as a single string. writeToParcel and the Parcel constructor
 * must handle the five strings in the same order, since a Parcel carries no field names. CREATOR
 * is how Android calls that constructor when unparcelling. The nested ConverPathListBean is a
 * separate Parcelable that pairs a cover path with a video name and follows the same rule of
 * matching write and read order.
 */
package com.melnelix.peiyinkuangjapanese.txIM.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddGroupTaskMessage implements Parcelable {

    private String groupId;
    private String fromHeadPicture;
    private String fromUserName;
    private String fromUserId;
    /**
     * Stored and parcelled as one String, not as ConverPathListBean objects.
     */
    private String converPathList;

    /**
     * Reads in exactly the order writeToParcel writes: groupId, fromHeadPicture, fromUserName,
     * fromUserId, converPathList. A new field must go in at the same position in both methods, or
     * every later value shifts into the wrong field.
     */
    protected AddGroupTaskMessage(Parcel in) {
        groupId = in.readString();
        fromHeadPicture = in.readString();
        fromUserName = in.readString();
        fromUserId = in.readString();
        converPathList = in.readString();
    }

    public static final Creator<AddGroupTaskMessage> CREATOR = new Creator<AddGroupTaskMessage>() {
        @Override
        public AddGroupTaskMessage createFromParcel(Parcel in) {
            return new AddGroupTaskMessage(in);
        }

        @Override
        public AddGroupTaskMessage[] newArray(int size) {
            return new AddGroupTaskMessage[size];
        }
    };

    public String getConverPathList() {
        return converPathList;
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

    public String getGroupId() {
        return groupId;
    }

    public void setConverPathList(String converPathList) {
        this.converPathList = converPathList;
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

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public AddGroupTaskMessage() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(groupId);
        parcel.writeString(fromHeadPicture);
        parcel.writeString(fromUserName);
        parcel.writeString(fromUserId);
        parcel.writeString(converPathList);
    }

    public static class ConverPathListBean implements Parcelable {

        private String coverPath;
        private String videoName;

        /**
         * Reads coverPath and then videoName, mirroring this class's writeToParcel below.
         */
        protected ConverPathListBean(Parcel in) {
            coverPath = in.readString();
            videoName = in.readString();
        }

        public static final Creator<ConverPathListBean> CREATOR = new Creator<ConverPathListBean>() {
            @Override
            public ConverPathListBean createFromParcel(Parcel in) {
                return new ConverPathListBean(in);
            }

            @Override
            public ConverPathListBean[] newArray(int size) {
                return new ConverPathListBean[size];
            }
        };

        public String getCoverPath() {
            return coverPath;
        }

        public String getVideoName() {
            return videoName;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public ConverPathListBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(coverPath);
            parcel.writeString(videoName);
        }
    }
}
