/*
 * Binds a ranked list of users, one string-keyed map per user, into rows showing an avatar with
 * level and surround decoration, the name with a sex icon, a signature, visitor and praise counts,
 * and a follow button. onCreateBaseViewHolder inflates item_master_rank, and the holder's
 * onInitializeView caches the child views. onBindBaseViewHolder then reads the row's map, fills
 * missing keys with defaults and wires two clicks. Follow-button taps go to the listener given to
 * setFollowListener, and taps anywhere else on the row open that user's home page.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class MasterRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives follow-button taps with the row's user id and position. It stays null until
     * setFollowListener is called, and taps made while it is null are ignored.
     */
    private OnDubClickListener followListener;

    public MasterRankRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    public void setFollowListener(OnDubClickListener followListener) {
        this.followListener = followListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        // Missing keys fall back to defaults: empty strings for text and image keys, 0 for the
        // counts, and a placeholder signature. Both follow state and sex default to "1", so a row
        // without follow data shows the "+关注" style and a row without sex shows the girl icon.
        String nickName = item.get("userName") == null ? "" : item.get("userName").toString();
        String headImg = item.get("headPicture") == null ? "" : (String) item.get("headPicture");
        String levelIcon = item.get("levelIcon") == null ? "" : (String) item.get("levelIcon");
        String isFollow = item.get("isFollow") == null ? "1" : String.valueOf(item.get("isFollow"));
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();
        int readCount = item.get("visitorCount") == null ? 0 : (int) item.get("visitorCount");
        int praiseCount = item.get("praiseCount") == null ? 0 : (int) item.get("praiseCount");
        String signature = item.get("signature") == null ? "暂未设置签名" : item.get("signature").toString();
        String sex = item.get("sex") == null ? "1" : item.get("sex").toString();
        String faceId = item.get("faceSurround") == null ? "" : item.get("faceSurround").toString();
        viewHolder.readCountView.setText(TextUtil.intFormatFloat2(readCount));
        viewHolder.praiseCountView.setText(TextUtil.intFormatFloat2(praiseCount));
        viewHolder.userNameView.setText(nickName);
        viewHolder.signatureView.setText(signature);
        viewHolder.headImage.loadAllImagesNoScheme(headImg, levelIcon,faceId);
        // "0" means already followed (gray background, followed text) and "1" means not yet
        // followed (pink background, "+关注"). Any other value leaves the button's text and
        // background as they were.
        if ("0".equals(isFollow)) {
            viewHolder.followView.setText("已关注");
            viewHolder.followView.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
        } else if ("1".equals(isFollow)) {
            viewHolder.followView.setText("+关注");
            viewHolder.followView.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }

        // setCompoundDrawables draws a drawable only inside its bounds, so the bounds are first
        // set to the drawable's minimum size. The icon is placed to the right of the name.
        if (sex.equals("1")) {
            Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_sex_girl_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.userNameView.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_sex_boy_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.userNameView.setCompoundDrawables(null, null, drawable, null);
        }

        // The listener gets the userId and position captured when this row was bound, not the
        // holder's position at tap time.
        viewHolder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    followListener.onClick(userId, position);
                }

            }
        });

        // Opens the tapped user's home page with the row's user id and the signed-in user id from
        // SettingUtil.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), userId, SettingUtil.getUserId()));
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_master_rank);
    }

    /**
     * Holds the row's child views, looked up once in onInitializeView so that binding does no view
     * searches. rootView is the whole item view and takes the row-level click.
     */
    public static class ViewHolder extends BaseViewHolder {

        private PortraitPendantImageView headImage;
        public TextView userNameView;

        public TextView signatureView;

        public TextView readCountView;

        public TextView praiseCountView;

        public TextView followView;

        public View rootView;

        public ViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            headImage = itemView.findViewById(R.id.ppv_head);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            signatureView = itemView.findViewById(R.id.tv_user_sign);
            readCountView = itemView.findViewById(R.id.tv_read_count);
            praiseCountView = itemView.findViewById(R.id.tv_prasie_count);
            followView = itemView.findViewById(R.id.tv_follow);
        }
    }


}
