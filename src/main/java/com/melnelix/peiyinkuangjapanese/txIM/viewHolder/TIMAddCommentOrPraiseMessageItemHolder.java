/*
 * Renders a comment or praise notification. Its inform type picks the icon, the label and which of
 * two content blocks is shown: a music block with a round image and title, or a block with a title
 * and photo for dub and dynamic posts. Header fields are filled on every bind: type text, user
 * name, avatar, level icon, sex icon and time. Tapping the content opens the matching detail
 * screen using the message id. Tapping the avatar frame opens the sender's home page.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddCommentOrPraiseMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.Date;

public class TIMAddCommentOrPraiseMessageItemHolder extends BaseTIMMessageHolder<TIMAddCommentOrPraiseMessageBean> {

    public TIMAddCommentOrPraiseMessageItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMAddCommentOrPraiseMessageBean messageBean, int position) {
        ViewHolder holder = new ViewHolder(itemView);

        if (TextUtils.isEmpty(messageBean.getContent())) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setText(messageBean.getContent());
            holder.tv_content.setVisibility(View.VISIBLE);
        }

        // A null type is treated as "". A type other than the three listed clears the icon and
        // label and hides both content blocks.
        String type = messageBean.getInformType() == null ? "" : messageBean.getInformType();
        // For example, type "dub" sets the dub icon and label, then calls setContentData(false,
        // ...), which shows ll_dub and hides fl_yujian.
        switch (type) {
            case "music":
                holder.iv_type_icon.setImageResource(R.mipmap.icon_music_small);
                holder.tv_type_text.setText("遇见音乐");
                // Only the music type uses the round-image block.
                setContentData(true, messageBean, holder);
                break;
            case "dub":
                holder.iv_type_icon.setImageResource(R.mipmap.dub_btn);
                holder.tv_type_text.setText("外语配音");
                setContentData(false, messageBean, holder);
                break;
            case "dynamic":
                holder.iv_type_icon.setImageResource(R.mipmap.icon_dynamic_small);
                holder.tv_type_text.setText("图文动态");
                setContentData(false, messageBean, holder);
                break;
            default:
                holder.iv_type_icon.setImageDrawable(null);
                holder.tv_type_text.setText("");
                holder.fl_yujian.setVisibility(View.GONE);
                holder.ll_dub.setVisibility(View.GONE);
                break;
        }

        holder.tv_type.setText(messageBean.getInformIden());
        holder.tv_user_name.setText(messageBean.getFromUserName());

        GlobalUtil.imageLoadNoLoadingPic(holder.iv_head_pic, "https://media.dubapp.example" + messageBean.getFromHeadPicture(), true);
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_level, "https://media.dubapp.example" + messageBean.getLevelIcon(), true);

        // A null sex is treated as "1", so it shows the girl icon; any other value, including "",
        // shows the boy icon.
        String sex = messageBean.getFromUserSex() == null ? "1" : messageBean.getFromUserSex();
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_boy);
        }

        // A null create time falls back to the current moment, so such a message shows the time it
        // was bound.
        Date date = messageBean.getCreateTime() == null ? new Date() : new Date(messageBean.getCreateTime());
        holder.tv_time.setText(DateUtil.format(date));

        // getContext returns the context stored by the base class during this same layout pass,
        // which is the item view's context.
        holder.fl_head.setOnClickListener(view -> {
            getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(holder.rootView.getContext(), messageBean.getFromUserId(),
                    SettingUtil.getUserId()));
        });
    }

    /**
     * Shows exactly one of the two content blocks and hides the other, so a reused row never keeps
     * the block from a previous message type. In both branches the image path is appended to the
     * media host and the inform title is set.
     */
    private void setContentData(boolean isLongImage, TIMAddCommentOrPraiseMessageBean messageBean, ViewHolder holder) {
        if (isLongImage) {
            holder.ll_dub.setVisibility(View.GONE);
            holder.fl_yujian.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoadNoLoadingPic(holder.iv_music_photo, "https://media.dubapp.example" + messageBean.getImageUrl(), true);
            holder.tv_title.setText(messageBean.getInformTitle());

        } else {
            holder.fl_yujian.setVisibility(View.GONE);
            holder.ll_dub.setVisibility(View.VISIBLE);
            holder.tv_informTitle.setText(messageBean.getInformTitle());
            GlobalUtil.imageLoadNoLoadingPic(holder.iv_photo, "https://media.dubapp.example" + messageBean.getImageUrl(), true);
        }
    }

    @Override
    public void onItemClick(View v, TIMAddCommentOrPraiseMessageBean msg) {
        // Without an id there is nothing to open, so the tap is ignored for every type.
        String id = msg.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String type = msg.getInformType() == null ? "" : msg.getInformType();

        Context context = v.getContext();
        // Types other than the three listed, including a null type mapped to "", fall through and
        // do nothing.
        switch (type) {
            case "music":
                context.startActivity(MusicMainActivity.getJumpIntent(context, id));
                break;
            case "dub":
                context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context, id, false));
                break;
            case "dynamic":
                // The dynamic screen takes an int id, so a non-numeric id such as "abc" throws
                // NumberFormatException here.
                context.startActivity(DynamicDetailActivity.getJumpIntent(context, Integer.parseInt(id), "1"));
                break;
        }
    }

    @Override
    public void onItemLongClick(View v, TIMAddCommentOrPraiseMessageBean msg) {

    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_message_comment_and_praise;
    }


    /**
     * Holds the layout's views, looked up by id once per construction. Fields for both content
     * blocks are present because which block shows depends on the type.
     */
    public static class ViewHolder {

        public View rootView;

        public SelectableRoundedImageView iv_head_pic;
        public ImageView iv_level;
        public FrameLayout fl_head;
        public RelativeLayout rl_user;
        public TextView tv_user_name;
        public TextView tv_time;
        public TextView tv_type;
        public TextView tv_content;

        public TextView tv_informTitle;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_type_icon;
        public TextView tv_type_text;

        public FrameLayout fl_yujian;
        public TextView tv_title;
        public TextView tv_music_author;
        public CircleImageView iv_music_photo;
        public LinearLayout ll_dub;

        public ViewHolder(View view) {
            rootView = view;
            iv_head_pic = view.findViewById(R.id.iv_head_pic);
            iv_level = view.findViewById(R.id.iv_level);
            fl_head = view.findViewById(R.id.fl_head);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_type= view.findViewById(R.id.tv_type);
            rl_user = view.findViewById(R.id.rl_user);
            tv_time = view.findViewById(R.id.tv_time);
            tv_content=view.findViewById(R.id.tv_content);

            tv_informTitle = view.findViewById(R.id.tv_informTitle);
            iv_photo = view.findViewById(R.id.iv_photo);
            iv_type_icon = view.findViewById(R.id.iv_type_icon);
            tv_type_text = view.findViewById(R.id.tv_type_text);
            ll_dub = view.findViewById(R.id.ll_dub);

            fl_yujian = view.findViewById(R.id.fl_yujian);
            tv_title = view.findViewById(R.id.tv_title);
            tv_music_author = view.findViewById(R.id.tv_music_author);
            iv_music_photo = view.findViewById(R.id.iv_music_photo);
        }
    }
}
