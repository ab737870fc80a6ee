// Stand-in for TUIKit (TUIConversation; not served): the conversation list and the look of its rows.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, ConversationInfo conversationInfo);
    }

    private final ConversationListAdapter adapter;
    private ConversationPresenter presenter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int itemTopTextSize = 16;
    private int itemBottomTextSize = 13;
    private int itemDateTextSize = 11;
    private int itemAvatarRadius;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new ConversationListAdapter(this);
        setAdapter(adapter);
    }

    @Override
    public ConversationListAdapter getAdapter() {
        return adapter;
    }

    void setPresenter(ConversationPresenter presenter) {
        this.presenter = presenter;
        presenter.setAdapter(adapter);
    }

    public void loadConversation(long nextSeq) {
        if (presenter != null) presenter.loadConversation(nextSeq);
    }

    public void clearConversationLists() {
        adapter.clear();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public int getItemTopTextSize() {
        return itemTopTextSize;
    }

    /** In sp. */
    public void setItemTopTextSize(int size) {
        itemTopTextSize = size;
    }

    public int getItemBottomTextSize() {
        return itemBottomTextSize;
    }

    public void setItemBottomTextSize(int size) {
        itemBottomTextSize = size;
    }

    public int getItemDateTextSize() {
        return itemDateTextSize;
    }

    public void setItemDateTextSize(int size) {
        itemDateTextSize = size;
    }

    public int getItemAvatarRadius() {
        return itemAvatarRadius;
    }

    /** In px. */
    public void setItemAvatarRadius(int radius) {
        itemAvatarRadius = radius;
    }
}
