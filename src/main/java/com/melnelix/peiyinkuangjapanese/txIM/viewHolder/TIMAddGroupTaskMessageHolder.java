/*
 * Renders a group task message: its text, plus a list of task video covers through an adapter
 * built from the cover path list. Tapping the bubble or any row of the list switches the hosting
 * group conversation screen to its task tab. The bubble is styled by whether the sender is the
 * logged-in user.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.TaskMessageAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupTaskMessageBean;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollListView;

public class TIMAddGroupTaskMessageHolder extends BaseTIMMessageHolder<TIMAddGroupTaskMessageBean> {

    public TIMAddGroupTaskMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMAddGroupTaskMessageBean groupTaskMessageBean, int i) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_msg_content.setText(groupTaskMessageBean.getContent());

        // A new adapter is built on every bind, so the list always reflects this message's cover
        // paths.
        TaskMessageAdapter adapter = new TaskMessageAdapter(getContext(), groupTaskMessageBean.getCoverPathList());
        holder.lv_task_video.setAdapter(adapter);

        // Every row leads to the same place; the tapped position and id are not used.
        holder.lv_task_video.setOnItemClickListener((parent, view, position, id) -> {
            toTaskList();
        });

        // The sender id must be non-null, since equals is called on it. Own messages get a blue
        // background with white text, and others a white background with black text.
        if (groupTaskMessageBean.getFromUserId().equals(SettingUtil.getUserId())) {
            holder.ll_parent_bg.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(R.color.white));
        } else {
            holder.ll_parent_bg.setBackgroundResource(R.drawable.bg_radius5_white);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(R.color.black));
        }
    }

    @Override
    public void onItemClick(View v, TIMAddGroupTaskMessageBean msg) {
        toTaskList();
    }

    @Override
    public void onItemLongClick(View v, TIMAddGroupTaskMessageBean msg) {

    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_group_task_massege;
    }

    /**
     * 跳转到作业列表
     */
    private void toTaskList() {
        // Only works when the item's context is the group conversation screen; in any other host
        // the tap does nothing.
        Context context = getContext();
        if (context instanceof GroupConversationActivity) {
            GroupConversationActivity activity = (GroupConversationActivity) context;
            activity.selectTaskTab();
        }
    }

    /**
     * Looked up again on every bind, because bindView builds a new instance each time.
     */
    private static class ViewHolder {
        TextView tv_msg_content;
        NotScrollListView lv_task_video;
        LinearLayout ll_parent_bg;

        public ViewHolder(View view) {
            tv_msg_content = view.findViewById(R.id.tv_msg_content);
            lv_task_video = view.findViewById(R.id.lv_task_video);
            ll_parent_bg = view.findViewById(R.id.ll_parent_bg);
        }
    }
}
