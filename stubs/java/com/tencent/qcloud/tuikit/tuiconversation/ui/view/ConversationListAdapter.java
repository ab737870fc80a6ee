// Stand-in for TUIKit (TUIConversation; not served): the rows of the conversation list.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.Holder> {
    private final ConversationListLayout layout;
    private final List<ConversationInfo> data = new ArrayList<>();

    public ConversationListAdapter(ConversationListLayout layout) {
        this.layout = layout;
    }

    /** Tells observers of removed, inserted and then changed rows, so that a range-changed observer always hears. */
    public void setDataSource(List<ConversationInfo> list) {
        int old = data.size();
        data.clear();
        data.addAll(list);
        if (old > data.size()) notifyItemRangeRemoved(data.size(), old - data.size());
        if (data.size() > old) notifyItemRangeInserted(old, data.size() - old);
        notifyItemRangeChanged(0, data.size());
    }

    public void clear() {
        int old = data.size();
        data.clear();
        notifyItemRangeRemoved(0, old);
    }

    public void onViewNeedRefresh() {
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return data.size();
    }

    public ConversationInfo getItem(int position) {
        return data.get(position);
    }

    public int getIndexInAdapter(ConversationInfo info) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getConversationId().equals(info.getConversationId())) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ConversationInfo info = data.get(position);
        holder.itemView.setBackgroundColor(info.isTop() ? Color.rgb(0xf6, 0xf6, 0xf8) : Color.WHITE);
        // In this stub the avatar is only a shape filled orange for groups and blue for one-to-one
        // chats, with corners rounded by the list's avatar radius (0 unless set, so square by
        // default); getIconUrl is never loaded, unlike TUIKit, which shows the conversation's face
        // image.
        GradientDrawable face = new GradientDrawable();
        face.setColor(info.isGroup() ? Color.rgb(0xff, 0x9f, 0x1c) : Color.rgb(0x00, 0x6f, 0xff));
        face.setCornerRadius(layout.getItemAvatarRadius());
        holder.avatar.setImageDrawable(face);
        holder.title.setText(info.getTitle());
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, layout.getItemTopTextSize());
        holder.summary.setText(info.getSummary());
        holder.summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, layout.getItemBottomTextSize());
        long time = info.getLastMessageTime();
        holder.time.setText(time == 0 ? "" : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000)));
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, layout.getItemDateTextSize());
        holder.unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        holder.itemView.setOnClickListener(v -> {
            if (layout.getOnItemClickListener() != null) {
                layout.getOnItemClickListener().onItemClick(v, holder.getAdapterPosition(), info);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (layout.getOnItemLongClickListener() != null) {
                layout.getOnItemLongClickListener().OnItemLongClick(v, info);
            }
            return true;
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView title;
        final TextView summary;
        final TextView time;
        final TextView unread;

        Holder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(context, 12);
            row.setPadding(pad, pad, pad, pad);
            avatar = new ImageView(context);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            title = new TextView(context);
            title.setTextColor(Color.BLACK);
            summary = new TextView(context);
            summary.setSingleLine(true);
            texts.addView(title);
            texts.addView(summary);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            time = new TextView(context);
            unread = new TextView(context);
            unread.setTextColor(Color.WHITE);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.rgb(0xf7, 0x4c, 0x31));
            badge.setCornerRadius(dp(context, 9));
            unread.setBackground(badge);
            unread.setGravity(Gravity.CENTER);
            unread.setPadding(dp(context, 5), 0, dp(context, 5), 0);
            side.addView(time);
            side.addView(unread);
            row.addView(side);
        }
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
