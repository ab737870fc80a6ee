/*
 * Lists users who can be invited to comment on a dub, reusing the search screen's user row holder
 * and layout. Each bind fills the row from its map, then turns the follow button into a pink
 * invite button and hides the VIP badge. Tapping invite reports the position and user id through
 * OnInvitationListener. Tapping the row opens that user's home page.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.List;
import java.util.Map;

public class DubCanCommentUserRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnInvitationListener invitationListener;

    public DubCanCommentUserRcvAdapter(Context context, List mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder only creates UserViewHolder instances.
        SearchRcvAdapter.UserViewHolder holder1 = (SearchRcvAdapter.UserViewHolder) holder;
        Map<String, Object> item = mData.get(position);
        String userName = (item.get("userName") == null) ? "" : item.get("userName").toString();
        String userId = (item.get("userId") == null) ? "" : item.get("userId").toString();

        // setData runs before the lines below, so anything it sets on these views is replaced by
        // the invite text, background, hidden VIP badge and name.
        holder1.setData(item);
        holder1.tv_follow.setText("邀请TA");
        holder1.tv_follow.setBackgroundResource(R.drawable.selector_btn_pink);
        holder1.iv_user_vip.setVisibility(View.GONE);
        holder1.tv_user_name.setText(userName);


        // The listener is captured at bind time, so rows bound before setInvitationListener get no
        // invite handler until they are bound again.
        if (invitationListener != null) {
            holder1.tv_follow.setOnClickListener(view -> invitationListener.onCallBack(position, userId));
        }

        // Passes the row user's id and the current user's id, so an empty row id still starts the
        // activity.
        holder1.rootView.setOnClickListener(view -> getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), userId, SettingUtil.getUserId())));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new SearchRcvAdapter.UserViewHolder(parent, R.layout.item_search_user);
    }

    public void setInvitationListener(OnInvitationListener invitationListener) {
        this.invitationListener = invitationListener;
    }

    public interface OnInvitationListener {
        void onCallBack(int position, String userId);
    }

}
