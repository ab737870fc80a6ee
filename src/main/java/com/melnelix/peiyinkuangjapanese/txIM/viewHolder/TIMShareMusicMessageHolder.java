/*
 * Renders a shared-music card in a chat list and opens the shared track on tap. bindView builds a
 * ViewHolder, picks bubble and card backgrounds by sender side, and shows a cover, the title, a
 * singer line and a source line. A tap starts the music screen for the message's music id. A long
 * press passes the message and its data position to the shared long-click handler.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareMusicMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

/**
 * 分享音乐消息
 */
public class TIMShareMusicMessageHolder extends BaseTIMMessageHolder<TIMShareMusicMessageBean> {

    public TIMShareMusicMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMShareMusicMessageBean message, int position) {
        // A new holder is built on each bind, so its lookups and its width cap on ll_bg run again
        // every time.
        ViewHolder holder = new ViewHolder(itemView);
        // Both background layers are set in each branch, so the outer bubble and inner card always
        // match the sender side.
        if (message.isSelf()) {
            holder.getLlBg().setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.getLlContentBg().setBackgroundResource(R.drawable.bg_radius6_white);
        } else {
            holder.getLlBg().setBackgroundResource(R.drawable.bg_radius6_white);
            holder.getLlContentBg().setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
        }
        // A null or empty cover path shows the bundled rotary icon. Otherwise the path is appended
        // to a fixed base prefix and loaded.
        if (TextUtils.isEmpty(message.getCoverPath())) {
            holder.getIvPhoto().setImageResource(R.mipmap.icon_music_rotary);
        } else {
            GlobalUtil.imageLoad(holder.getIvPhoto(), "https://assets.example" + message.getCoverPath());
        }
        holder.getTvTitle().setText(message.getMusicName());
        // Singer and nationality go into one line. For example, singer "A" and nationality "B"
        // give "歌手：A - B".
        holder.getTvMusicAuthor().setText(String.format("歌手：%s - %s", message.getSingerName(), message.getNationality()));
        // With no sharing user name, a fixed source label is shown. Otherwise the name is
        // formatted as the owner, e.g. "Ann" gives "Ann的音乐".
        if (TextUtils.isEmpty(message.getUserName())) {
            holder.getTvFormUserName().setText("遇见音乐");
        } else {
            holder.getTvFormUserName().setText(String.format("%s的音乐", message.getUserName()));
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_message_share_music;
    }

    @Override
    public void onItemClick(View itemView, TIMShareMusicMessageBean message) {
        // Uses the holder's own context, not the clicked view's, to build and start the intent for
        // this music id.
        getContext().startActivity(MusicMainActivity.getJumpIntent(getContext(), message.getMusicId()));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareMusicMessageBean message) {
        // Long presses go to the shared handler with this row's data position.
        TIMSendMessageUtils.TIMMessageLongClickListener2(getContext(), message, getDataPosition());
    }

    /**
     * Caches the card's views behind private getters; only bindView reads them.
     */
    private static class ViewHolder {
        private SelectableRoundedImageView iv_photo;
        private TextView tv_title;
        private TextView tv_music_author;
        private TextView tv_form_user_name;

        private LinearLayout ll_bg;
        private LinearLayout ll_content_bg;

        public ViewHolder(View itemView) {
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_music_author = itemView.findViewById(R.id.tv_music_author);
            tv_form_user_name = itemView.findViewById(R.id.tv_form_user_name);

            ll_bg = itemView.findViewById(R.id.ll_bg);
            ll_content_bg = itemView.findViewById(R.id.ll_content_bg);
            //设置消息体的最大宽度
            LayoutUtils.setLayoutWidthForMultiple(ll_bg, 0.7f);
        }

        private SelectableRoundedImageView getIvPhoto() {
            return iv_photo;
        }

        private TextView getTvTitle() {
            return tv_title;
        }

        private TextView getTvMusicAuthor() {
            return tv_music_author;
        }

        private TextView getTvFormUserName() {
            return tv_form_user_name;
        }

        private LinearLayout getLlBg() {
            return ll_bg;
        }

        private LinearLayout getLlContentBg() {
            return ll_content_bg;
        }
    }
}
