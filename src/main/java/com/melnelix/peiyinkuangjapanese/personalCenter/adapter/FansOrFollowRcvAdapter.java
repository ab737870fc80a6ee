/*
 * Shows a list of user maps with the user row holder from SearchRcvAdapter: name, a verification
 * badge, and a follow button whose label depends on "isFollow". Tapping the button passes the
 * position and user id to an OnFollowClickListener, which can call toggleFollow to flip the stored
 * flag and refresh that row. Tapping anywhere else on the row opens that user's home page, passing
 * the current user's id as well.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.SearchRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.List;
import java.util.Map;

public class FansOrFollowRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnFollowClickListener listener;

    /**
     * The list is raw, but every element must be a Map<String, Object>, because binding and
     * toggleFollow read the elements as maps.
     */
    public FansOrFollowRcvAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * This is wired only when a listener was set at bind time, so it is non-null here unless
     * setOnFollowClickListener(null) runs later.
     */
    private void onFollowClicked(int p, String userId, View v) {
        listener.onFollowClick(p, userId);
    }

    private void openUserHome(String userId, View v) {
        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(),
                userId, SettingUtil.getUserId()));
    }

    public void setOnFollowClickListener(OnFollowClickListener clickListener) {
        this.listener = clickListener;
    }

    public void toggleFollow(int position) {
        Map<String, Object> data = mData.get(position);
        // Requires an "isFollow" entry at this position; unlike binding, there is no fallback for
        // a null value here.
        String isFollow = data.get("isFollow").toString();
        // "0" becomes "1" and "1" becomes "0"; any other value, such as "2", becomes "1". The map
        // is changed in place and then passed to replace to refresh that position.
        if ("0".equals(isFollow)) {
            data.put("isFollow", "1");
        } else if ("1".equals(isFollow)) {
            data.put("isFollow", "0");
        } else {
            data.put("isFollow", "1");
        }
        FansOrFollowRcvAdapter.this.replace(data, position);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int p) {
        SearchRcvAdapter.UserViewHolder viewHolder = (SearchRcvAdapter.UserViewHolder) holder;
        Map<String, Object> data = mData.get(p);
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String isFollow = data.get("isFollow") == null ? "" : data.get("isFollow").toString();
        String userId = data.get("userId") == null ? "" : data.get("userId").toString();
        // When present, the value must be an Integer. 1 shows the official badge, 2 shows the
        // certified badge, and anything else, including a missing key, hides the badge.
        int authType = data.get("authType") == null ? 0 : ((int) data.get("authType"));
        viewHolder.bindData(data);
        // Only "0" shows "已关注" on a gray background. Every other value, including the "" used for
        // a missing key, shows "+关注" in pink.
        if (TextUtils.equals(isFollow, "0")) {
            viewHolder.followText.setText("已关注");
            viewHolder.followText.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
        } else {
            viewHolder.followText.setText("+关注");
            viewHolder.followText.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }
        if (authType == 1) {
            viewHolder.vipIcon.setImageResource(R.mipmap.icon_official_account);
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (authType == 2) {
            viewHolder.vipIcon.setImageResource(R.mipmap.icon_certified_account);
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipIcon.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(userName);
        // With no listener, the button gets no handler here, so a recycled view keeps whatever
        // handler an earlier bind gave it.
        if (listener != null) {
            viewHolder.followText.setOnClickListener((v) ->
                    onFollowClicked(p, userId, v));
        }
        viewHolder.itemView.setOnClickListener((v) ->
                openUserHome(userId, v)
        );
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new SearchRcvAdapter.UserViewHolder(parent, R.layout.item_search_user);
    }

    public interface OnFollowClickListener {
        void onFollowClick(int p, String userId);
    }
}
