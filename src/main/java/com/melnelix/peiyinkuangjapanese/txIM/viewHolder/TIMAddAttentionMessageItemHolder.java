/*
 * Renders a follow notification: the sender's name followed by a fixed suffix, plus the sender's
 * avatar. Tapping the content opens the sender's home page, and a long press does nothing.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddAttentionMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

public class TIMAddAttentionMessageItemHolder extends BaseTIMMessageHolder<TIMAddAttentionMessageBean> {

    public TIMAddAttentionMessageItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMAddAttentionMessageBean messageBean, int position) {
        // Views are looked up again on every bind because this ViewHolder is rebuilt each time
        // rather than kept.
        ViewHolder holder = new ViewHolder(itemView);
        String name = messageBean.getFromUserName();
        holder.tvContent.setText(String.format("%s关注了你", name));
        // The head picture is a path appended to the media host, so a null path is appended as the
        // text null.
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_head, "https://media.dubapp.example" + messageBean.getFromHeadPicture(), true);
    }

    @Override
    public void onItemClick(View v, TIMAddAttentionMessageBean msg) {
        String id = msg.getFromUserId();
        String currentUserId = SettingUtil.getUserId();
        // Passes both the followed-by user's id and the logged-in user's id, read from settings at
        // tap time.
        v.getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(v.getContext(), id, currentUserId));

    }

    @Override
    public void onItemLongClick(View v, TIMAddAttentionMessageBean msg) {

    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_im_add_attention;
    }

   private static class ViewHolder{
        TextView tvContent;
       CircleImageView iv_head;
        public ViewHolder(View view){
            tvContent = view.findViewById(R.id.tv);
            iv_head = view.findViewById(R.id.iv_head);
        }
    }
}
