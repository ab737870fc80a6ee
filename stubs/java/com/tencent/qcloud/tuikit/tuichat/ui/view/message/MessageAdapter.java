// Stand-in for TUIKit (TUIChat; not served): the rows of a chat, drawn by the holder registered for each bean.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageContentHolder> {
    private final MessageRecyclerView recyclerView;
    private final List<TUIMessageBean> data = new ArrayList<>();
    /** View type n > 0 is the holder class at n - 1; 0 is the text holder. */
    private final List<Class<? extends MessageContentHolder>> holderTypes = new ArrayList<>();

    public MessageAdapter(MessageRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setDataSource(List<TUIMessageBean> messages) {
        data.clear();
        data.addAll(messages);
        notifyDataSetChanged();
        recyclerView.scrollToEnd();
    }

    public boolean hasMessage(String msgID) {
        return indexOf(msgID) >= 0;
    }

    public void addMessage(TUIMessageBean message) {
        if (hasMessage(msgID(message))) return;
        data.add(message);
        notifyItemInserted(data.size() - 1);
        recyclerView.scrollToEnd();
    }

    public TUIMessageBean getItem(int position) {
        return data.get(position);
    }

    public int getMessagePosition(TUIMessageBean message) {
        return indexOf(msgID(message));
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size() - position);
    }

    private int indexOf(String msgID) {
        for (int i = 0; i < data.size(); i++) {
            if (msgID(data.get(i)).equals(msgID)) return i;
        }
        return -1;
    }

    /** The IM message id; some app beans answer getId() with an id of their own payload. */
    private static String msgID(TUIMessageBean message) {
        return message.getV2TIMMessage() == null ? "" : message.getV2TIMMessage().getMsgID();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MessageContentHolder> holder = TUIChatService.getHolderClass(data.get(position).getClass());
        if (holder == null) return 0;
        if (!holderTypes.contains(holder)) holderTypes.add(holder);
        return holderTypes.indexOf(holder) + 1;
    }

    @NonNull
    @Override
    public MessageContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = MessageContentHolder.createRow(parent.getContext());
        if (viewType == 0) return new TextHolder(row);
        try {
            return holderTypes.get(viewType - 1).getConstructor(View.class).newInstance(row);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderTypes.get(viewType - 1), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageContentHolder holder, int position) {
        holder.layoutViews(recyclerView, data.get(position), position, position > 0 ? data.get(position - 1) : null);
    }

    /** A text message, with the quoted or replied message above it. */
    static class TextHolder extends MessageContentHolder {
        private final TextView text;

        TextHolder(View itemView) {
            super(itemView);
            text = new TextView(itemView.getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int pad = dp(itemView, 10);
            text.setPadding(pad, pad, pad, pad);
            msgContentFrame.addView(text);
        }

        @Override
        public int getVariableLayout() {
            return 0;
        }

        @Override
        public void layoutVariableViews(TUIMessageBean msg, int position) {
            String shown = msg.onGetDisplayString();
            try {
                JSONObject reply = new JSONObject(msg.getV2TIMMessage().getCloudCustomData()).getJSONObject("messageReply");
                shown = "「" + reply.optString("messageSender") + "：" + reply.optString("messageAbstract") + "」\n" + shown;
            } catch (Exception ignored) {
                // not a reply
            }
            text.setText(shown);
            MessageRecyclerView list = getRecyclerView();
            boolean self = msg.isSelf();
            text.setTextColor(list == null ? Color.BLACK : self ? list.getRightChatContentFontColor() : list.getLeftChatContentFontColor());
            if (list != null) {
                msgContentFrame.setBackground(self ? list.getRightBubble() : list.getLeftBubble());
            }
        }
    }
}
