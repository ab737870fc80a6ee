/*
 * Binds each map row of a user ranking list to the item_master_rank layout. Each row shows the
 * name, the signature, formatted visitor and praise counts, the avatar with its level icon and
 * frame, a sex icon and the follow button state. Tapping a row opens that user's home page. Follow
 * taps go to the listener stored by setFollowListener, with the row's userId and position. The
 * missing-value defaults differ from the dub list: isFollow and sex fall back to "1", and
 * signature falls back to a placeholder text.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

public class MasterRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives follow-button taps. It is null until setFollowListener is called, and while it is
     * null those taps are ignored.
     */
    private OnItemClickListener2 followListener;

    public MasterRankRcvAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder holder = (ViewHolder) baseViewHolder;
        final Map<String, Object> rankInfo = mData.get(position);
        String userName = rankInfo.get("userName") == null ? "" : rankInfo.get("userName").toString();
        // headPicture and levelIcon are cast to String rather than converted with toString, so
        // this code expects String values under these keys.
        String headPicture = rankInfo.get("headPicture") == null ? "" : (String) rankInfo.get("headPicture");
        String levelIcon = rankInfo.get("levelIcon") == null ? "" : (String) rankInfo.get("levelIcon");
        // String.valueOf means a numeric 0 or 1 in the map matches the string comparisons below. A
        // missing value becomes "1", which shows the "+关注" state.
        String isFollow = rankInfo.get("isFollow") == null ? "1" : String.valueOf(rankInfo.get("isFollow")); // 0 已关注/1 未关注
        String userId = rankInfo.get("userId") == null ? "" : rankInfo.get("userId").toString();
        // The counts are unboxed with an (int) cast, so this code expects Integer values under
        // these keys. A missing key gives 0.
        int visitorCount = rankInfo.get("visitorCount") == null ? 0 : (int) rankInfo.get("visitorCount");
        int praiseCount = rankInfo.get("praiseCount") == null ? 0 : (int) rankInfo.get("praiseCount");
        // A missing signature shows placeholder text instead of leaving the line empty.
        String signature = rankInfo.get("signature") == null ? "暂未设置签名" : rankInfo.get("signature").toString();
        // A missing sex value falls back to "1", so such rows get the girl icon.
        String sex = rankInfo.get("sex") == null ? "1" : rankInfo.get("sex").toString();// 0男1女
        String faceSurround = rankInfo.get("faceSurround") == null ? "" : rankInfo.get("faceSurround").toString();

        // Both counts are shown through TextUtil.intFormatFloat2 rather than as raw integers.
        holder.tv_read_count.setText(TextUtil.intFormatFloat2(visitorCount));
        holder.tv_prasie_count.setText(TextUtil.intFormatFloat2(praiseCount));
        holder.tv_user_name.setText(userName);
        holder.tv_user_sign.setText(signature);
        holder.getPortraitHead().loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);

        // Only the values "0" and "1" set the follow button's text and background.
        if ("0".equals(isFollow)) {
            holder.tv_follow.setText("已关注");
            holder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
        } else if ("1".equals(isFollow)) {
            holder.tv_follow.setText("+关注");
            holder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }
        // sex:0男1女
        if (sex.equals("1")) {
            // The icon comes from the application context's resources, not the adapter's context.
            // setBounds must run before setCompoundDrawables, or the icon has no size.
            Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_sex_girl_big);
// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_user_name.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_sex_boy_big);
// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_user_name.setCompoundDrawables(null, null, drawable, null);
        }
        holder.tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    // userId and position are the values captured when this row was bound.
                    followListener.onClick(userId, position);
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ranked user's home page, with the logged-in user's id read at tap
                // time.
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), userId, SettingUtil.getUserId()));
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses a single item_master_rank layout, whatever the viewType.
        return new ViewHolder(parent, R.layout.item_master_rank);
    }

    public void setFollowListener(OnItemClickListener2 listener) {
        this.followListener = listener;
    }

    /**
     * Holds the item's child views, found once in onInitializeView.
     */
    public static class ViewHolder extends BaseViewHolder {

        public TextView tv_user_name;
        public TextView tv_user_sign;
        public TextView tv_read_count;
        public TextView tv_prasie_count;
        public TextView tv_follow;
        public View rootView;
        private PortraitPendantImageView ppv_head;

        public ViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void onInitializeView(View rootView) {

            this.rootView = rootView;
            ppv_head = rootView.findViewById(R.id.ppv_head);

            tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);

            tv_user_sign = (TextView) rootView.findViewById(R.id.tv_user_sign);

            tv_read_count = (TextView) rootView.findViewById(R.id.tv_read_count);

            tv_prasie_count = (TextView) rootView.findViewById(R.id.tv_prasie_count);

            tv_follow = (TextView) rootView.findViewById(R.id.tv_follow);

        }

        /**
         * The avatar view is private, so the adapter reaches it only through this getter.
         */
        private PortraitPendantImageView getPortraitHead() {
            return ppv_head;
        }
    }
}
