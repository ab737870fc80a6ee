/*
 * Holds one static list of selected videos that every screen shares. Entries stay there across
 * screens until removeList clears it.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择比赛/任务视频时各页面共用的已选视频列表
 */
public class TaskSelectVideoUtil {

    public static List<SelectedVideo> videoList = new ArrayList<>();

    /** 清空已选视频 */
    public static void removeList() {
        videoList.clear();
    }
}
