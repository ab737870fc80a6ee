/*
 * Builds the joint-dub notification row: a title, the video name in brackets, a date, a main line,
 * a secondary line, and check and preview buttons of equal width. The message type picks the
 * wording. Type 0 is an invitation and type 1 a role completion. Type 2 means all roles are done
 * and adds a video preview, and type 3 shows text from the bean with no secondary line. The check
 * button and a row tap both open the combined dub detail for the sponsor id, passing whether
 * joinType differs from 1.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMDubJoinNotifyMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

public class TIMDubJoinNotifyMessageHolder extends BaseTIMMessageHolder<TIMDubJoinNotifyMessageBean> {
    public TIMDubJoinNotifyMessageHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMDubJoinNotifyMessageBean bean, int pos) {
        ViewHolder holder = new ViewHolder(itemView);
        Context context = getContext();
        int type = bean.getMessageType();
        holder.tv_title.setText(bean.getTitle());
        // String concatenation turns a null video name into the text "null" inside the brackets.
        holder.tv_video_name.setText("《" + bean.getVideoName() + "》");
        holder.tv_time.setText(DateUtil.longToString(bean.getCurrentTime(),"yyyy年MM月dd日"));
        // These literals stand in when the bean's user name or role name is empty, and rolrSex is
        // the label chosen when getRuleSex() returns 1.
        String name = "用户昵称";
        String roleName = "角色名称";
        String rolrSex = "男";
        String content = "";
        // Every bind starts from the same state, with the secondary line shown and preview hidden,
        // and the branches change only what differs for their type.
        holder.tv_say_content.setVisibility(View.VISIBLE);
        holder.tv_preview.setVisibility(View.GONE);
        // Types 0 and 1 build the same shape: the sender name or its fallback, a fixed phrase,
        // then the role name or its fallback, and a sex label in parentheses. Any sex value other
        // than 1, including 0, picks the other label.
        if (type == 0) {
            content = (TextUtils.isEmpty(bean.getFromUserName()) ? name : bean.getFromUserName()) +
                    "邀请您来配“" +
                    (TextUtils.isEmpty(bean.getRuleName()) ? roleName : bean.getRuleName()) +
                    " (" +
                    (bean.getRuleSex() != 1 ? "女" : rolrSex) +
                    ") ”";

            holder.tv_say_content.setText(bean.getRemark());
        } else if (type == 1) {
            content = (TextUtils.isEmpty(bean.getFromUserName()) ? name : bean.getFromUserName()) +
                    "完成了合配角色“" +
                    (TextUtils.isEmpty(bean.getRuleName()) ? roleName : bean.getRuleName()) +
                    " (" +
                    (bean.getRuleSex() != 1 ? "女" : rolrSex) +
                    ") ”";

            holder.tv_say_content.setText("请点击查看按钮预览生成作品");
        } else if (type == 2) {
            holder.tv_say_content.setText(
                    "请尽快生成作品，发起用户关闭此合配后将不能进行生成作品操作"
            );
            // Only type 2 shows the preview button; every other type hides it.
            holder.tv_preview.setVisibility(View.VISIBLE);
            // Path and name are captured at bind time. Each preview tap builds a new
            // VideoPreviewView, hides its buttons, and calls initPlayView before startPreview
            // anchors playback to the tapped view.
            String videoPath = bean.getVideoPath();
            String videoName = bean.getVideoName();
            holder.tv_preview.setOnClickListener(v -> {
                VideoPreviewView videoPreviewView = new VideoPreviewView(v.getContext(), videoPath, videoName);
                videoPreviewView.setBtnViewVisibility(View.GONE);
                videoPreviewView.initPlayView();
                videoPreviewView.startPreview(v);
            });
            content = "全部人都完成了各自的角色，快合成去炫耀吧";
        } else if (type == 3) {
            content = bean.getMessageContent();
            holder.tv_say_content.setVisibility(View.GONE);
        }
        holder.tv_content.setText(content);
        // Each button gets half the width left after 28dp and 57dp are taken from the screen
        // width. Example at 3x density on a 1080px screen: 28dp is 84px and 57dp is 171px, so
        // (1080 - 84 - 171) / 2 = 825 / 2 = 412 with integer division.
        int w = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(context, 28) - DensityUtil.dip2px(context, 57)) / 2;
        LayoutUtils.setLayoutWidth(holder.tv_check, w);
        LayoutUtils.setLayoutWidth(holder.tv_preview, w);
        String sponsorId = bean.getSponsorId();
        int joinType = bean.getJoinType();
        holder.tv_check.setOnClickListener(v ->
                UserDubCombinDetailActivity.start(getContext(), sponsorId, joinType != 1)
        );
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_im_message_dub_combine;
    }

    /**
     * This repeats the check button's navigation, so a row tap and a button tap reach the same
     * screen with the same arguments.
     */
    @Override
    public void onItemClick(View view, TIMDubJoinNotifyMessageBean bean) {
        String sponsorId = bean.getSponsorId();
        int joinType = bean.getJoinType();
        UserDubCombinDetailActivity.start(getContext(), sponsorId, joinType != 1);
    }

    @Override
    public void onItemLongClick(View view, TIMDubJoinNotifyMessageBean bean) {

    }

    private static class ViewHolder {
        public TextView tv_title;
        public TextView tv_preview;
        public TextView tv_check;
        public TextView tv_time;
        public TextView tv_video_name;
        public TextView tv_content;
        public TextView tv_say_content;
        public LinearLayout ll_content;

        public ViewHolder(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_preview = view.findViewById(R.id.tv_preview);
            tv_check = view.findViewById(R.id.tv_check);
            tv_time = view.findViewById(R.id.tv_time);
            tv_video_name = view.findViewById(R.id.tv_video_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_say_content = view.findViewById(R.id.tv_say_content);
            ll_content = view.findViewById(R.id.ll_content);
        }
    }
}
