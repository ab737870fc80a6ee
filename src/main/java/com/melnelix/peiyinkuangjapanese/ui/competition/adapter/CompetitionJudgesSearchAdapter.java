/*
 * Binds judge search results into rows, where each result is a map of user fields. Each row shows
 * an avatar, a level icon, the name with a sex icon, an optional signature and an invite button.
 * When setKeyWork has supplied a non-empty term, the matching parts of each name are coloured
 * through TextUtil. The listener set with setItemClickListener receives the user id and position
 * when invite is tapped. The keyword is read on each bind, so visible rows change only when they
 * are bound again.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesSearchAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Receives the row's userId and position from the invite button; while it is null, invite taps
     * do nothing.
     */
    private OnItemClickListener2 itemClickListener;
    /**
     * Search term to highlight; when it is empty, names are shown as plain text.
     */
    private String keyWork = "";

    public CompetitionJudgesSearchAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String userId = "";
        if (map.get("userId") != null) {
            userId = map.get("userId").toString();
        }
        String headPicture = "";
        if (map.get("headPicture") != null) {
            headPicture = map.get("headPicture").toString();
        }
        String userName = "";
        if (map.get("userName") != null) {
            userName = map.get("userName").toString();
        }

        String UserSign = "";
        if (map.get("signature") != null) {
            UserSign = map.get("signature").toString();
        }

        String levelIcon = "";
        if (map.get("levelIcon") != null) {
            levelIcon = map.get("levelIcon").toString();
        }

        // sex defaults to "1", so a missing value shows the same icon as "1", and any other value
        // shows the other icon.
        String sex = "1";
        if (map.get("sex") != null) {
            sex = map.get("sex").toString();
        }

        if (TextUtils.isEmpty(keyWork)) {
            mHolder.tv_user_name.setText(userName);
        } else {
            // matcherSearchTitle receives the main blue colour, the name and the term, and the
            // SpannableString it returns replaces the plain name.
            SpannableString str;//关键字处理
            str = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue), userName, keyWork);
            mHolder.tv_user_name.setText(str);
        }

        GlobalUtil.imageLoad(mHolder.iv_user_pic, "https://cdn.example" + headPicture);
        GlobalUtil.imageLoad(mHolder.iv_user_level, "https://cdn.example" + levelIcon);

        if (sex.equals("1")) {
            // The sex icon is drawn to the right of the name text in the same TextView.
            GeneralUtils.drawableRight(mHolder.tv_user_name, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(mHolder.tv_user_name, R.mipmap.icon_sex_boy);
        }

        // The signature view's visibility is set in both branches, because a reused holder may
        // keep the state from an earlier row.
        if (TextUtils.isEmpty(UserSign)) {
            mHolder.tv_user_sign.setVisibility(View.GONE);
        } else {
            mHolder.tv_user_sign.setText(UserSign);
            mHolder.tv_user_sign.setVisibility(View.VISIBLE);
        }

        // The id is copied into a final local so the click lambda can capture it.
        final String Uid = userId;
        mHolder.tv_invite.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(Uid, position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_judges_search_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public CircleImageView iv_user_pic;
        public ImageView iv_user_level;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public TextView tv_invite;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
            iv_user_level = rootView.findViewById(R.id.iv_user_level);

            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_user_sign = rootView.findViewById(R.id.tv_user_sign);
            tv_invite = rootView.findViewById(R.id.tv_invite);
        }
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The new term applies the next time each row is bound; TextUtils.isEmpty treats null the same
     * as empty.
     */
    public void setKeyWork(String keyWork) {
        this.keyWork = keyWork;
    }
}
