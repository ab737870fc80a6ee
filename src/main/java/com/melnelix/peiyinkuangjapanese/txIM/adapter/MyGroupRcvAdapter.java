/*
 * Binds a list of group maps to recycler rows that reuse the discovery list's view holder and
 * layout, and opens the group's conversation when a row is tapped. onCreateBaseViewHolder builds
 * the holder that onBindBaseViewHolder later casts, so both must keep using the same holder type.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupConversationActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class MyGroupRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public MyGroupRcvAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // This cast holds only because onCreateBaseViewHolder returns this same holder type.
        GroupDiscoverAdapter.ViewHolder viewHolder = (GroupDiscoverAdapter.ViewHolder) holder;
        final Map<String, Object> map = mData.get(position);
        // Each missing key falls back to an empty string, so the later text and string joins never
        // see null.
        String groupPath = map.get("groupPath") == null ? "" : map.get("groupPath").toString();
        String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();
        String groupDesc = map.get("groupDesc") == null ? "" : map.get("groupDesc").toString();
        String groupUserCount = map.get("groupUserCount") == null ? "" : map.get("groupUserCount").toString();
        String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
        // A missing limit becomes 0, and a present one must be an Integer or the cast throws.
        int userCountLimit = map.get("userCountLimit") == null ? 0 : (int) map.get("userCountLimit");

        // The image URL is a fixed host prefix plus the stored relative path, so an empty path
        // loads only the prefix.
        GlobalUtil.imageLoad(viewHolder.iv_photo, "https://cdn.example" + groupPath);
        viewHolder.tv_name.setText(groupName);
        viewHolder.tv_notice.setText(groupDesc);
        // Member text reads count/limit, e.g. "12/200", and is cleared when no count is
        // present.
        if (!"".equals(groupUserCount)) {
            viewHolder.tv_member.setText(groupUserCount + "/" + userCountLimit);
        } else {
            viewHolder.tv_member.setText("");
        }

        // A new listener is set on each bind so that a recycled row opens the group it shows now,
        // as captured in groupId and groupName.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupConversationActivity.start(getContext(), groupId, groupName);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new GroupDiscoverAdapter.ViewHolder(parent, R.layout.item_group_discover);
    }

}
