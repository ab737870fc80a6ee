// Stand-in for TUIKit (TUIChat; not served): a group chat, with the unread messages that mention the user.
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends ChatInfo {
    private List<V2TIMGroupAtInfo> atInfoList = new ArrayList<>();

    public List<V2TIMGroupAtInfo> getAtInfoList() {
        return atInfoList;
    }

    public void setAtInfoList(List<V2TIMGroupAtInfo> atInfoList) {
        this.atInfoList = atInfoList == null ? new ArrayList<>() : atInfoList;
    }
}
