/*
 * Shows users who can be invited to a dubbing as rows of the search-user layout, reusing
 * SearchRcvAdapter.UserViewHolder. Each row's follow button becomes an invite button, and its taps
 * go to InviteClickListener with the row position and user id. Tapping the row itself opens that
 * user's home page.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.List;
import java.util.Map;

/**
* <p>描述：显示配音可评论用户RcviewAdapter</p>
*/
public class DubCanCommentUserRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Read when a row is bound, so it must be set before binding for invite buttons to get a click
     * handler.
     */
    private InviteClickListener inviteListener;

    /**
     * 创建配音可评论用户RcvAdapter
     */
    public DubCanCommentUserRcvAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * 发送邀请按钮事件监听
     */
    public void setInviteListener(InviteClickListener listener) {
        inviteListener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        SearchRcvAdapter.UserViewHolder viewHolder = (SearchRcvAdapter.UserViewHolder) holder;

        Map<String, Object> map = mData.get(position);

        // A missing userName or userId falls back to an empty string rather than null.
        final String userName = map.get("userName")  == null ? "" : map.get("userName").toString();
        final String userId = map.get("userId")  == null ? "" : map.get("userId").toString();
        viewHolder.bindData(map);

        // Set after bindData so that these values for the button text, background, VIP icon and
        // name are the ones the row finally shows.
        viewHolder.followText.setText("邀请TA");
        viewHolder.followText.setBackgroundResource(R.drawable.selector_btn_pink);
        viewHolder.vipIcon.setVisibility(View.GONE);
        viewHolder.nameText.setText(userName);

        // 分发发送邀请事件
        if (inviteListener != null) viewHolder.followText.setOnClickListener(v -> dispatchInvite(position, userId, v));

        // 打开用户的主页单击事件
        viewHolder.rootView.setOnClickListener(v -> openUserHomePage(userId, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new SearchRcvAdapter.UserViewHolder(parent, R.layout.item_search_user);
    }


    /**
     * 打开用户的主页单击事件
     */
    private void openUserHomePage(String userId, View v) {
        // Opens the profile, passing both the viewed user's id and the logged-in user's id.
        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), userId, SettingUtil.getUserId()));
    }

    /**
     * 分发发送邀请事件
     */
    private void dispatchInvite(int position, String userId, View v) {
        inviteListener.onInviteClick(position, userId);
    }

    /**
     * 发送邀请按钮事件监听
     */
    public interface InviteClickListener {
        /**
         * 发送邀请单击按钮时调用
         * @param index 当前位置
         * @param userId 用户ID
         */
        void onInviteClick(int index, String userId);
    }
}
