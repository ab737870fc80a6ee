/*
 * Lists dub masters as user cards built from string-keyed maps, each card with a pendant avatar,
 * name, signature and follow button. onBindBaseViewHolder reads every field with a default and
 * sets the follow button's label and background from the follow value. It also wires two taps: the
 * follow button reports the row's position to the listener registered through setClickListener,
 * and the card opens the user's home page. Each card is sized so three fit across the screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class DubMasterWorksRVAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional; follow taps do nothing until one is set.
     */
    private OnItemClickListener clickListener;


    public DubMasterWorksRVAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> data = mData.get(position);

        String headPicture = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
        // A missing signature shows a fixed placeholder text instead of a blank line.
        String signature = data.get("signature") == null ? "暂未设置签名" : data.get("signature").toString();
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();

        String levelIcon = data.get("levelIcon") == null ? "" : data.get("levelIcon").toString();
        // String.valueOf lets a numeric 0 or 1 match the string checks below just as the strings
        // "0" and "1" do.
        String follow = data.get("follow") == null ? "" : String.valueOf(data.get("follow"));
        String userId = data.get("userId") == null ? "" : data.get("userId").toString();
        String faceSurround = data.get("faceSurround") == null ? "" : data.get("faceSurround").toString();

        ViewHolder holder1 = (ViewHolder) holder;
        holder1.ppv_head.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
        holder1.tv_user_name.setText(userName);
        holder1.tv_user_desc.setText(signature);

        // Made visible first so that a recycled, hidden button reappears. "0" gets the gray-backed
        // label and "1" the pink-backed one, while any other value hides the button but keeps its
        // space, since INVISIBLE still takes up layout.
        holder1.tv_user_work.setVisibility(View.VISIBLE);
        if("0".equals(follow)){
            holder1.tv_user_work.setText("已关注");
            holder1.tv_user_work.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
        }else if("1".equals(follow)){
            holder1.tv_user_work.setText("+关注");
            holder1.tv_user_work.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }else{
            holder1.tv_user_work.setVisibility(View.INVISIBLE);
        }
        holder1.tv_user_work.setOnClickListener(v -> {
            if(clickListener != null){
                // The position is read at tap time, so the listener gets the row's current index
                // even after items shift; it is RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                clickListener.onClick(holder1.getAdapterPosition());
            }
        });

        holder1.rootView.setOnClickListener(v -> {
            // Without a userId, the card shows a failure toast instead of opening the page.
            if(!TextUtils.isEmpty(userId )){
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(),userId, SettingUtil.getUserId()));
            }else{
                ToastUtil.showToast("拉取该用户信息失败~");
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_master_works_list);
    }



    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public PortraitPendantImageView ppv_head;
        public TextView tv_user_name;
        public TextView tv_user_work;
        public TextView tv_user_desc;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.ppv_head = (PortraitPendantImageView)rootView.findViewById(R.id.ppv_head);
            this.tv_user_name = (TextView)rootView.findViewById(R.id.tv_user_name);
            this.tv_user_work = (TextView)rootView.findViewById(R.id.tv_user_work);
            this.tv_user_desc = (TextView)rootView.findViewById(R.id.tv_user_desc);

            int screenWidth = ScreenUtils.getScreenWidth();
            // Three cards share the width left after four 14dp gaps: if 14dp is 42px on a 1080px
            // screen, (1080 - 168) / 3 gives 304.
            int sWidth = screenWidth - DensityUtil.dip2px(rootView.getContext(),14)*4;
            int itemWidth = sWidth/3;
            // Height is 42% of the screen width, 453 on a 1080px screen, but never less than
            // 158dp.
            int itemHeight = (int)(screenWidth*0.42f);
            itemHeight = Math.max(itemHeight , DensityUtil.dip2px(rootView.getContext(),158));
            LayoutUtils.setLayoutParams(rootView, itemWidth, itemHeight);
        }

    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
