/*
 * Describes one saved draft: which video it belongs to, how far recording has got, where its cover
 * and recorded audio sit, a combine string, a dub type, a subtitle id and a creation time. It is
 * Serializable, so every field travels with it when serialized. There is no logic beyond storing
 * and returning values, and no setter checks its input.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

public class DraftsBoxEntity implements Serializable {


    private int video_id;
    private String video_name;
    private int max_dub;    //进度0-max
    private int current_dub; //当前进度
    private String cover_path;
    private String audio_path; //用户音频
    private String combine_info;   //合并信息
    private int dub_type;   //配音类型
    private String sub_infoId;  //字幕id
    private long create_time;     //创建时间

    /**
     * Sets every field except create_time, which stays 0 until setCreate_time is called, so a
     * draft built here and stored at once has a zero creation time.
     */
    public DraftsBoxEntity(int video_id, String video_name, int max_dub,
                           int current_dub, String cover_path, String audio_path,
                           String combine_info, int dub_type, String sub_infoId) {
        this.video_id = video_id;
        this.video_name = video_name;
        this.max_dub = max_dub;
        this.current_dub = current_dub;
        this.cover_path = cover_path;
        this.audio_path = audio_path;
        this.combine_info = combine_info;
        this.dub_type = dub_type;
        this.sub_infoId = sub_infoId;
    }

    /**
     * Leaves all ints and the long at 0 and every string null; callers fill fields through the
     * setters.
     */
    public DraftsBoxEntity() {
    }

    public String getAudio_path() {
        return audio_path;
    }

    public String getCombine_info() {
        return combine_info;
    }

    public String getCover_path() {
        return cover_path;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getCurrent_dub() {
        return current_dub;
    }

    public int getDub_type() {
        return dub_type;
    }

    public int getMax_dub() {
        return max_dub;
    }

    public String getSub_infoId() {
        return sub_infoId;
    }

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public void setCombine_info(String combine_info) {
        this.combine_info = combine_info;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Stores any int as given; nothing here keeps the value between 0 and max_dub, so callers that
     * show progress must keep that range themselves.
     */
    public void setCurrent_dub(int current_dub) {
        this.current_dub = current_dub;
    }

    public void setDub_type(int dub_type) {
        this.dub_type = dub_type;
    }

    public void setMax_dub(int max_dub) {
        this.max_dub = max_dub;
    }

    public void setSub_infoId(String sub_infoId) {
        this.sub_infoId = sub_infoId;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    /**
     * Prints each field except sub_infoId.
     */
    @Override
    public String toString() {
        return "DraftsBoxEntity{" +
                "video_id=" + video_id +
                ", video_name='" + video_name + '\'' +
                ", max_dub=" + max_dub +
                ", current_dub=" + current_dub +
                ", cover_path='" + cover_path + '\'' +
                ", audio_path='" + audio_path + '\'' +
                ", combine_info='" + combine_info + '\'' +
                ", dub_type=" + dub_type +
                ", create_time=" + create_time +
                '}';
    }
}
