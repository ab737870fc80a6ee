/*
 * Shows users from a list of maps, reusing SearchRcvAdapter.UserViewHolder and the
 * item_search_user layout. Each row has a follow button, a badge chosen by authType, and a row tap
 * that opens OtherPeopleHomePageActivity for that user. The follow button only reports the
 * position and userId to OnAddAttentionListener; the adapter does not change follow state on its
 * own. After handling the tap, the caller uses updateItem to flip the row's "isFollow" value and
 * rebind it.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.List;
import java.util.Map;

public class FansOrFollowRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnAddAttentionListener attentionListener;

    public FansOrFollowRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder base, int position) {
        // This cast holds because onCreateBaseViewHolder always builds a
        // SearchRcvAdapter.UserViewHolder.
        SearchRcvAdapter.UserViewHolder holder = (SearchRcvAdapter.UserViewHolder) base;

        Map<String, Object> map = mData.get(position);

        String userNickName = map.get("userName") == null ? "" : map.get("userName").toString();
        String isFollow = map.get("isFollow") == null ? "" : map.get("isFollow").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        // The cast needs the stored value to be an Integer. A missing value becomes 0, which hides
        // the badge.
        int authType = map.get("authType") == null ? 0 : (int) map.get("authType");

        // The name is set on tv_user_name after this call, so that text replaces anything setData
        // wrote to the same view.
        holder.setData(map);

        // "0" means the user is already followed; any other value, including a missing one, shows
        // the pink follow button.
        if (TextUtils.equals(isFollow, "0")) {
            holder.tv_follow.setText("已关注");
            holder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
        } else {
            holder.tv_follow.setText("+关注");
            holder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
        }

        if (authType == 1) {
            holder.iv_user_vip.setImageResource(R.mipmap.icon_official_account);
            holder.iv_user_vip.setVisibility(View.VISIBLE);
        } else if (authType == 2) {
            holder.iv_user_vip.setImageResource(R.mipmap.icon_certified_account);
            holder.iv_user_vip.setVisibility(View.VISIBLE);
        } else {
            holder.iv_user_vip.setVisibility(View.GONE);
        }


        holder.tv_user_name.setText(userNickName);

        // A follow click handler is attached only if setAttentionListener was called before the
        // row is bound.
        if (attentionListener != null) {
            holder.tv_follow.setOnClickListener(v -> {
                attentionListener.onCallBack(position, userId);
            });
        }

        // The current user's id from SettingUtil is passed as the second argument, next to the
        // tapped user's id.
        holder.rootView.setOnClickListener(v ->
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), userId, SettingUtil.getUserId())));

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new SearchRcvAdapter.UserViewHolder(parent, R.layout.item_search_user);
    }


    /**
     * 点击按钮回调事件
     */
    public interface OnAddAttentionListener {
        /**
         * Receives the row position and that row's userId when its follow button is tapped.
         */
        void onCallBack(int position, String userId);
    }


    public void setAttentionListener(OnAddAttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    /**
     * Toggles "isFollow" so that "0" becomes "1", "1" becomes "0", and any other value becomes
     * "1". The key must be present, because toString is called on it directly. The changed map is
     * passed back to replace at the same position so the row rebinds.
     */
    public void updateItem(int position) {
        Map<String, Object> data = mData.get(position);
        String isFollow = data.get("isFollow").toString();
        if ("0".equals(isFollow)) {
            data.put("isFollow", "1");
        } else if ("1".equals(isFollow)) {
            data.put("isFollow", "0");
        } else {
            data.put("isFollow", "1");
        }

        replace(data, position);
    }
}
