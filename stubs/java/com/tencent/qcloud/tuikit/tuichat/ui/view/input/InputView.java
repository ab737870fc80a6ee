// Stand-in for TUIKit (TUIChat; not served): the text input of a chat, with drafts, quotes and replies, and
// @-mentions in groups (typing "@" asks the app to pick a member). Sends text only.
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputView extends LinearLayout {
    public interface OnStartActivityListener {
        void onStartGroupMemberSelectActivity();
    }

    private final TextView replyBar;
    private final EditText input;
    private final Button send;
    private ChatPresenter presenter;
    private ReplyPreviewBean replyPreview;
    private OnStartActivityListener startActivityListener;
    /** Mentioned display name → user id, in the order they were added. */
    private final Map<String, String> atUsers = new LinkedHashMap<>();
    private boolean appendingAt;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        replyBar = new TextView(context);
        replyBar.setVisibility(GONE);
        replyBar.setOnClickListener(v -> showReplyPreview(null));
        addView(replyBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        row.addView(send, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!appendingAt && count == 1 && s.charAt(start) == '@' && startActivityListener != null
                        && presenter != null && presenter.getChatInfo() != null && presenter.getChatInfo().isGroup()) {
                    startActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    public EditText getInputText() {
        return input;
    }

    public Button getSendButton() {
        return send;
    }

    /** The stand-in input has no camera action. */
    public void disableCaptureAction(boolean disable) {
    }

    /** The stand-in input has no video recording action. */
    public void disableVideoRecordAction(boolean disable) {
    }

    public void setStartActivityListener(OnStartActivityListener listener) {
        startActivityListener = listener;
    }

    public void appendText(String text) {
        input.append(text);
    }

    /** Adds an "@" without asking for a member: the caller adds the name next. */
    public void appendAtText() {
        appendingAt = true;
        input.append("@");
        appendingAt = false;
    }

    /** Adds the picked members after the "@"; each name is followed by a space. */
    public void updateInputText(List<String> names, List<String> userIds) {
        for (int i = 0; i < names.size() && i < userIds.size(); i++) {
            String name = names.get(i).trim();
            atUsers.put(name, userIds.get(i).trim());
            input.append(name + " ");
        }
    }

    /** Shows the message being quoted or replied to above the input; null hides it. */
    public void showReplyPreview(ReplyPreviewBean bean) {
        replyPreview = bean;
        if (bean == null) {
            replyBar.setVisibility(GONE);
            return;
        }
        String kind = bean.getMessageRootID() == null ? "引用 " : "回复 ";
        replyBar.setText(kind + bean.getMessageSender() + "：" + bean.getMessageAbstract() + "  ✕");
        replyBar.setVisibility(VISIBLE);
    }

    public void setDraftInfo(DraftInfo draftInfo) {
        if (draftInfo != null && !TextUtils.isEmpty(draftInfo.getDraftText())) {
            input.setText(draftInfo.getDraftText());
            input.setSelection(input.length());
        }
    }

    /** Keeps the unsent text as the conversation's draft (an empty text clears it). */
    public void setDraft() {
        ChatInfo info = presenter == null ? null : presenter.getChatInfo();
        if (info == null || TextUtils.isEmpty(V2TIMManager.getInstance().getLoginUser())) return;
        V2TIMManager.getConversationManager().setConversationDraft(
                TUIChatUtils.getConversationIdByUserId(info.getId(), info.isGroup()), input.getText().toString(), null);
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || presenter == null) return;
        List<String> atIds = new ArrayList<>();
        for (Map.Entry<String, String> at : atUsers.entrySet()) {
            if (text.contains("@" + at.getKey())) atIds.add(at.getValue());
        }
        V2TIMMessage message = atIds.isEmpty() ? V2TIMManager.getMessageManager().createTextMessage(text)
                : V2TIMManager.getMessageManager().createTextAtMessage(text, atIds);
        if (replyPreview != null) {
            try {
                JSONObject reply = new JSONObject();
                reply.put("messageID", replyPreview.getMessageID());
                reply.put("messageRootID", replyPreview.getMessageRootID() == null ? "" : replyPreview.getMessageRootID());
                reply.put("messageSender", replyPreview.getMessageSender());
                reply.put("messageAbstract", replyPreview.getMessageAbstract());
                message.setCloudCustomData(new JSONObject().put("messageReply", reply).toString());
            } catch (Exception ignored) {
                // plain strings
            }
        }
        input.setText("");
        atUsers.clear();
        showReplyPreview(null);
        presenter.sendMessage(message, null);
    }
}
