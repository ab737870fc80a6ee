/*
 * Removes a message from the group chat list after the IM SDK reports that deleting it succeeded.
 * The list adapter is read from the fragment's chat view only when the callback fires, and an
 * error leaves the list unchanged.
 */
package com.melnelix.peiyinkuangjapanese.txIM.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;

 class DeleteMessageCallback implements V2TIMCallback {
    final GroupConversationFragment fragment;
    final TUIMessageBean bean;

    DeleteMessageCallback(GroupConversationFragment fragment, TUIMessageBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onSuccess() {
        RecyclerView.Adapter adapter = GroupConversationFragment.getChatView(fragment).getMessageLayout().getAdapter();
        if (adapter instanceof MessageAdapter) {
            MessageAdapter messageAdapter = (MessageAdapter) adapter;
            // The row position is looked up from the bean when the delete completes, so it matches
            // the list as it is at that moment.
            messageAdapter.removeItem(messageAdapter.getMessagePosition(bean));
        }
    }

    @Override
    public void onError(int i, String s) {

    }
}
