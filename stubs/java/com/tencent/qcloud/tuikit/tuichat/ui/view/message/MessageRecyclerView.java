// Stand-in for TUIKit (TUIChat; not served): the message list of a chat and the look of its rows.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;

public class MessageRecyclerView extends RecyclerView {
    private OnItemClickListener onItemClickListener;
    private int avatarRadius;
    private int[] avatarSize = {44, 44};
    private int leftIconVisibility = View.VISIBLE;
    private int leftNameVisibility = View.VISIBLE;
    private int rightNameVisibility = View.GONE;
    private Drawable leftBubble;
    private Drawable rightBubble;
    private int leftChatContentFontColor = Color.BLACK;
    private int rightChatContentFontColor = Color.BLACK;
    private Drawable chatTimeBubble;
    private int chatTimeFontColor = Color.GRAY;
    private int chatTimeFontSize = 12;
    private int nameFontSize = 12;
    private int nameFontColor = Color.GRAY;

    public MessageRecyclerView(Context context) {
        this(context, null);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
        setAdapter(new MessageAdapter(this));
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int avatarRadius) {
        this.avatarRadius = avatarRadius;
    }

    public int[] getAvatarSize() {
        return avatarSize;
    }

    /** Width and height in dp. */
    public void setAvatarSize(int[] avatarSize) {
        this.avatarSize = avatarSize;
    }

    public int getLeftIconVisibility() {
        return leftIconVisibility;
    }

    public void setLeftIconVisibility(int visibility) {
        leftIconVisibility = visibility;
    }

    public int getLeftNameVisibility() {
        return leftNameVisibility;
    }

    public void setLeftNameVisibility(int visibility) {
        leftNameVisibility = visibility;
    }

    public int getRightNameVisibility() {
        return rightNameVisibility;
    }

    public void setRightNameVisibility(int visibility) {
        rightNameVisibility = visibility;
    }

    public Drawable getLeftBubble() {
        return leftBubble;
    }

    public void setLeftBubble(Drawable bubble) {
        leftBubble = bubble;
    }

    public Drawable getRightBubble() {
        return rightBubble;
    }

    public void setRightBubble(Drawable bubble) {
        rightBubble = bubble;
    }

    public int getLeftChatContentFontColor() {
        return leftChatContentFontColor;
    }

    public void setLeftChatContentFontColor(int color) {
        leftChatContentFontColor = color;
    }

    public int getRightChatContentFontColor() {
        return rightChatContentFontColor;
    }

    public void setRightChatContentFontColor(int color) {
        rightChatContentFontColor = color;
    }

    public Drawable getChatTimeBubble() {
        return chatTimeBubble;
    }

    public void setChatTimeBubble(Drawable bubble) {
        chatTimeBubble = bubble;
    }

    public int getChatTimeFontColor() {
        return chatTimeFontColor;
    }

    public void setChatTimeFontColor(int color) {
        chatTimeFontColor = color;
    }

    public int getChatTimeFontSize() {
        return chatTimeFontSize;
    }

    /** In sp. */
    public void setChatTimeFontSize(int size) {
        chatTimeFontSize = size;
    }

    public int getNameFontSize() {
        return nameFontSize;
    }

    /** In sp. */
    public void setNameFontSize(int size) {
        nameFontSize = size;
    }

    public int getNameFontColor() {
        return nameFontColor;
    }

    public void setNameFontColor(int color) {
        nameFontColor = color;
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }
}
