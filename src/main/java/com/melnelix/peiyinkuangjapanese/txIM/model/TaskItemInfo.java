/*
 * Parcelable record of one task item: music and video paths, a cover, a list of dub entries held
 * as maps, and five values stored twice, once in camelCase and once in snake_case. Those five are
 * match ID, video ID, video name, complete status and complete count. The two spellings are
 * separate fields with separate accessors, and nothing copies one into the other, so a caller must
 * read whichever one was set. writeToParcel and the Parcel constructor share one order: nine
 * strings, then four ints, then the list.
 */
package com.melnelix.peiyinkuangjapanese.txIM.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class TaskItemInfo implements Parcelable {
    private String bgMusicPath;
    private String videoPath;
    private String matchId;
    /**
     * A separate copy of matchId under the snake_case name, set and parcelled on its own.
     */
    private String match_id;
    private String videoId;
    private String video_id;
    private String videoName;
    private String video_name;
    private String coverPath;
    /**
     * Integer rather than int, so these four fields are null until they are set; the parcel
     * methods turn null into 0.
     */
    private Integer completeStatus;
    private Integer complete_state;
    private Integer completeCount;
    private Integer complete_count;
    /**
     * Raw Map elements; writeList must be able to write every key and value inside them, or
     * writeToParcel throws.
     */
    private ArrayList<Map> dubList;


    protected TaskItemInfo(Parcel in) {
        bgMusicPath = in.readString();
        videoPath = in.readString();
        matchId = in.readString();
        match_id = in.readString();
        videoId = in.readString();
        video_id = in.readString();
        videoName = in.readString();
        video_name = in.readString();
        coverPath = in.readString();
        // readInt returns a primitive that is boxed into the Integer, so a field that was null
        // before parcelling comes back as 0. After a round trip, a null check cannot tell an unset
        // value from a real 0.
        completeStatus = in.readInt();
        complete_state = in.readInt();
        completeCount = in.readInt();
        complete_count = in.readInt();
        // The list is created here before readList fills it, so dubList is never null on an
        // unparcelled object, even though the no-arg constructor leaves it null.
        dubList = new ArrayList<>();
        in.readList(dubList, Map.class.getClassLoader());
    }

    public static final Creator<TaskItemInfo> CREATOR = new Creator<TaskItemInfo>() {
        @Override
        public TaskItemInfo createFromParcel(Parcel in) {
            return new TaskItemInfo(in);
        }

        @Override
        public TaskItemInfo[] newArray(int size) {
            return new TaskItemInfo[size];
        }
    };

    public String getBgMusicPath() {
        return bgMusicPath;
    }

    public Integer getCompleteCount() {
        return completeCount;
    }

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public Integer getComplete_count() {
        return complete_count;
    }

    public Integer getComplete_state() {
        return complete_state;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it changes this object.
     */
    public ArrayList<Map> getDubList() {
        return dubList;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatch_id() {
        return match_id;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setBgMusicPath(String bgMusicPath) {
        this.bgMusicPath = bgMusicPath;
    }

    public void setCompleteCount(Integer completeCount) {
        this.completeCount = completeCount;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public void setComplete_count(Integer complete_count) {
        this.complete_count = complete_count;
    }

    public void setComplete_state(Integer complete_state) {
        this.complete_state = complete_state;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDubList(ArrayList<Map> dubList) {
        this.dubList = dubList;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public TaskItemInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bgMusicPath);
        parcel.writeString(videoPath);
        parcel.writeString(matchId);
        parcel.writeString(match_id);
        parcel.writeString(videoId);
        parcel.writeString(video_id);
        parcel.writeString(videoName);
        parcel.writeString(video_name);
        parcel.writeString(coverPath);
        // writeInt takes a primitive, so a null Integer is written as 0. The
        // no-arg constructor leaves them null.
        parcel.writeInt(completeStatus != null ? completeStatus : 0);
        parcel.writeInt(complete_state != null ? complete_state : 0);
        parcel.writeInt(completeCount != null ? completeCount : 0);
        parcel.writeInt(complete_count != null ? complete_count : 0);
        // Written last, matching the constructor, which reads the list after the four ints.
        parcel.writeList(dubList);
    }
}
