// Stand-in for TUIKit (TUIChat; not served): a chat screen part: title bar, message list and input.
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

/**
 * The title is a plain TextView, not TUIChat's title bar layout. setChatInfo only sets that title
 * and asks the presenter to load, so setPresenter must be called first or no messages appear.
 * setPresenter also hands the presenter the list's adapter and the input.
 */
public class ChatView extends LinearLayout {
    private final TextView titleBar;
    private final MessageRecyclerView messageLayout;
    private final InputView inputLayout;
    private ChatPresenter presenter;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TextView(context);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageRecyclerView(context);
        addView(messageLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputView(context);
        addView(inputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The parts are made in the constructor; nothing more to set up. */
    public void initDefault() {
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
        presenter.setAdapter((MessageAdapter) messageLayout.getAdapter());
        inputLayout.setPresenter(presenter);
    }

    public ChatPresenter getPresenter() {
        return presenter;
    }

    /** Shows the chat's name and loads its messages. */
    public void setChatInfo(ChatInfo chatInfo) {
        titleBar.setText(chatInfo.getChatName());
        if (presenter != null) presenter.loadMessages();
    }

    public View getTitleBar() {
        return titleBar;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    public InputView getInputLayout() {
        return inputLayout;
    }

    public void exitChat() {
        if (presenter != null) presenter.exitChat();
    }
}
