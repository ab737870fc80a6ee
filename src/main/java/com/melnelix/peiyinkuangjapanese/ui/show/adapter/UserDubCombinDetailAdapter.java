/*
 * Binds map rows for the participants of a combined dub, each showing an avatar and name, a tag on
 * the logged-in user's own row, a generate button and a preview action. The button's visibility
 * and state depend on isJoin, set through setJoin, and on comparing each row's userId with the
 * logged-in id captured when the adapter is built. Its state is re-derived from dubStatus or
 * sponsorStatus on every bind. Generate and preview taps are forwarded to listeners the host
 * installs with setters, carrying joinId or the file path and position, while an avatar tap opens
 * another member's profile.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnDubbingPreView;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * Raw adapter type, so rows come back as Object and are cast to maps in onBindBaseViewHolder; a
 * row of any other type would throw ClassCastException there.
 */
public class UserDubCombinDetailAdapter extends RcvBaseAdapter {

    private Context context;
    private OnDubbingPreView dubbingPreView;
    private OnBtnClickListener clickListener;
    /**
     * Selects between the two button rules in onBindBaseViewHolder; setJoin does not refresh the
     * list, so a change only affects rows bound afterwards.
     */
    private boolean isJoin;
    /**
     * Logged-in id read once in the constructor; rows are compared against this snapshot, so a
     * later login change is not seen by this adapter.
     */
    private String userId;

    public UserDubCombinDetailAdapter(Context context, List datas) {
        super(context, datas);
        this.context = context;
        userId = SettingUtil.getUserId();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        if (holder instanceof MViewHolder) {
            MViewHolder viewHolder = (MViewHolder) holder;
            Map<String, Object> data = (Map<String, Object>) mData.get(position);
            Object headPicture = data.get("headPicture");
            String headPictureStr = headPicture == null ? "" : data.get("headPicture").toString();
            String userName = data.get("userName") == null ? "" : data.get("userName").toString();
            // This local shadows the field, so within this method userId is the row owner and
            // this.userId is the logged-in user.
            String userId = data.get("userId") == null ? "" : data.get("userId").toString();
            String videoFilePath = data.get("videoFilePath") == null ? "" : data.get("videoFilePath").toString();
            String joinId = data.get("joinId") == null ? "" : data.get("joinId").toString();
            String sponsorStatus = data.get("sponsorStatus") == null ? "" : data.get("sponsorStatus").toString();
            String dubStatus = data.get("dubStatus") == null ? "" : data.get("dubStatus").toString();
            //加载数据
            GlobalUtil.imageLoad(viewHolder.iv_head_pic, "https://media.dubbing.example" + headPictureStr);
            viewHolder.tv_user_name.setText(userName);
            // Each branch sets both views' visibility, and wherever the button is shown its
            // enabled state, text and background are set too, so a recycled holder does not keep
            // the previous row's button.
            if (isJoin) {
                // With isJoin true, only the logged-in user's own row shows the tag and button,
                // and the button is disabled once dubStatus is "2"; dubStatus "1", for example,
                // leaves it enabled.
                if (TextUtils.isEmpty(userId) == false && this.userId.equals(userId)) {
                    viewHolder.tv_user_tag.setVisibility(View.VISIBLE);
                    viewHolder.tv_dub_combine.setVisibility(View.VISIBLE);
                    if (dubStatus.equals("2")) {
                        viewHolder.tv_dub_combine.setEnabled(false);
                        viewHolder.tv_dub_combine.setText("已生成");
                        viewHolder.tv_dub_combine.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
                    } else {
                        viewHolder.tv_dub_combine.setEnabled(true);
                        viewHolder.tv_dub_combine.setText("生成");
                        viewHolder.tv_dub_combine.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                    }
                } else {
                    viewHolder.tv_user_tag.setVisibility(View.GONE);
                    viewHolder.tv_dub_combine.setVisibility(View.GONE);
                }

            } else {
                // With isJoin false, the own row gets only the tag, and every other row gets the
                // button, which is disabled when sponsorStatus is "1".
                if (TextUtils.isEmpty(userId) == false && this.userId.equals(userId)) {
                    viewHolder.tv_user_tag.setVisibility(View.VISIBLE);
                    viewHolder.tv_dub_combine.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_user_tag.setVisibility(View.GONE);
                    viewHolder.tv_dub_combine.setVisibility(View.VISIBLE);
                    if ("1".equals(sponsorStatus)) {
                        viewHolder.tv_dub_combine.setText("已生成");
                        viewHolder.tv_dub_combine.setEnabled(false);
                        viewHolder.tv_dub_combine.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
                    } else {
                        viewHolder.tv_dub_combine.setEnabled(true);
                        viewHolder.tv_dub_combine.setText("生成");
                        viewHolder.tv_dub_combine.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                    }
                }
            }
            String joinId1 = joinId;
            // The handler is attached only if a listener was set before this bind; it passes
            // joinId, which is "" when the row has none.
            if (clickListener != null) {
                viewHolder.tv_dub_combine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(joinId1);
                    }
                });
            }
            viewHolder.iv_head_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户id
                    String thisUserId = SettingUtil.getUserInfo(context).getUserId();
                    if (!TextUtils.isEmpty(thisUserId) && !thisUserId.equals(userId)) {
                        context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context, userId, thisUserId));
                    }
                }
            });
            viewHolder.tv_dub_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes videoFilePath even when it is empty, together with an empty name;
                    // without a listener the tap does nothing.
                    if (dubbingPreView != null) {
                        dubbingPreView.onPreView(videoFilePath, "", position);
                    }
                }
            });

        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType.
        return new MViewHolder(parent, R.layout.item_user_dub_combin_detail);
    }


    public static class MViewHolder extends BaseViewHolder {
        public CircleImageView iv_head_pic;
        public ImageView iv_level;
        public FrameLayout fl_photo;
        public TextView tv_user_name;
        public TextView tv_user_tag;
        public TextView tv_dub_preview;
        public TextView tv_dub_combine;


        /**
         * @param parent      父容器
         * @param resLayoutId 布局
         */
        public MViewHolder(ViewGroup parent, int resLayoutId) {
            super(parent, resLayoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // Views are looked up once per holder and reused on every bind.
            iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
            iv_level = itemView.findViewById(R.id.iv_level);
            fl_photo = itemView.findViewById(R.id.fl_photo);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_user_tag = itemView.findViewById(R.id.tv_user_tag);
            tv_dub_preview = itemView.findViewById(R.id.tv_dub_preview);
            tv_dub_combine = itemView.findViewById(R.id.tv_dub_combine);
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDubbingPreView(OnDubbingPreView dubbingPreView) {
        this.dubbingPreView = dubbingPreView;
    }

    /**
     * Takes effect on the next bind only, since nothing here refreshes rows already shown.
     */
    public void setJoin(boolean join) {
        isJoin = join;
    }


}
