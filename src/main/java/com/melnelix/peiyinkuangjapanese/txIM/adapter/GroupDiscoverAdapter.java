/*
 * Binds group-discovery records, each a loose string-keyed map, into cards showing a portrait,
 * name, description, weekly activity figure and member count. Each value is read defensively: a
 * missing key becomes an empty string, or zero for the member limit, so a partial record still
 * renders. Tapping a card opens the group info screen for the group id captured from that record.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupInfoActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * Items are raw maps, so the key names read during binding must match the keys the data source
 * puts into each map.
 */
public class GroupDiscoverAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public GroupDiscoverAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_group_discover);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Map<String, Object> item = mData.get(position);

        String portrait = (item.get("groupPath") == null) ? "" : item.get("groupPath").toString();
        String groupName = item.get("groupName") == null ? "" : item.get("groupName").toString();
        String groupDesc = item.get("groupDesc") == null ? "" : item.get("groupDesc").toString();
        String weekHotCount = item.get("weekHotCount") == null ? "" : item.get("weekHotCount").toString();
        String groupUserCount = item.get("groupUserCount") == null ? "" : item.get("groupUserCount").toString();
        String id = item.get("groupId") == null ? "" : item.get("groupId").toString();
        // A missing limit becomes 0. A present value is unboxed by a cast, so it must be an
        // Integer object for binding to succeed.
        int userCount = item.get("userCountLimit") == null ? 0 : (int) item.get("userCountLimit");

        // The stored path is relative and is appended to a fixed media host prefix. An absent path
        // leaves only the prefix.
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.example" + portrait);
        holder.tv_liveness.setText(weekHotCount);
        holder.tv_name.setText(groupName);
        holder.tv_notice.setText(groupDesc);

        // With no groupUserCount, tv_member is cleared. Example: 12 members with limit 50
        // shows "12/50", and a missing limit shows "12/0".
        if(!"".equals(groupUserCount)) {
            holder.tv_member.setText(groupUserCount + "/" + userCount);
        } else {
            holder.tv_member.setText("");
        }

        // The listener is attached again on every bind, so a recycled view always opens the group
        // whose id was captured in this call.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(GroupInfoActivity.getJumpIntent(getContext(), id));
            }
        });
    }

    /**
     * Keeps direct references to the card's child views. They are looked up once when the view is
     * inflated, so binding does not repeat the lookups.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_name;
        public TextView tv_notice;
        public TextView tv_member;
        public TextView tv_liveness;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_photo = rootView.findViewById(R.id.iv_photo);
            tv_name = this.rootView.findViewById(R.id.tv_name);
            tv_notice = this.rootView.findViewById(R.id.tv_notice);
            tv_member = this.rootView.findViewById(R.id.tv_member);
            tv_liveness = this.rootView.findViewById(R.id.tv_liveness);
        }
    }
}
