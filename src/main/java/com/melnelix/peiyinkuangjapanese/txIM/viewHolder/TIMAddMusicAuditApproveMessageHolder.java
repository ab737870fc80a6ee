/*
 * Binds an approved-music-audit message into its row and opens the music page when the row is
 * tapped. Each bind builds a new ViewHolder from itemView and copies the title and content
 * straight from the bean. It also formats the creation time. getVariableLayout returns the layout
 * whose three text views the ViewHolder looks up by id.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMMusicAuditApproveMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;

public class TIMAddMusicAuditApproveMessageHolder extends BaseTIMMessageHolder<TIMMusicAuditApproveMessageBean> {
    public TIMAddMusicAuditApproveMessageHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMMusicAuditApproveMessageBean bean, int pos) {
        ViewHolder holder = new ViewHolder(itemView);

        holder.tv_content.setText(bean.getContent());
        holder.tv_title.setText(bean.getTitle());
        // The date pattern stops at the day number, and the "%s日" wrapper adds the day character,
        // so the text ends the same way a full "yyyy年MM月dd日" pattern would.
        holder.tv_time.setText(String.format("%s日", DateUtil.longToString(bean.getCreateTime(), "yyyy年MM月dd")));
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_message_music_pass;
    }

    @Override
    public void onItemClick(View view, TIMMusicAuditApproveMessageBean bean) {
        // The music id goes to MusicMainActivity.getJumpIntent unchanged, and the intent starts
        // from the holder's context rather than from the clicked view's.
        String musicId = bean.getMusicId();
        getContext().startActivity(MusicMainActivity.getJumpIntent(getContext(),musicId));
    }

    @Override
    public void onItemLongClick(View view, TIMMusicAuditApproveMessageBean bean) {

    }

    /**
     * Nothing is cached here between binds, because bindView creates a new instance and repeats
     * the three lookups every time.
     */
    private static class ViewHolder{
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;

        public ViewHolder(View view) {
            tv_content = view.findViewById(R.id.tv_content);
            tv_time = view.findViewById(R.id.tv_time);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }
}
