// Stand-in for TUIKit (TUIChat; not served): the presenter of a group chat.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;

public class GroupChatPresenter extends ChatPresenter {
    public void setGroupInfo(GroupInfo groupInfo) {
        this.chatInfo = groupInfo;
    }
}
