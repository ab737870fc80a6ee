/*
 * Lists dub works using the row holder and layout of NetFriendRecommendAdapter, then overrides two
 * counters. The play count goes into the comment-count view, with a play-count icon on its left,
 * and the praise count goes into the praise view.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class UserNewDubListRcvAdapter2 extends RcvBaseAdapter<Map<String, Object>> {

    public UserNewDubListRcvAdapter2(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        NetFriendRecommendAdapter.MyViewHolder viewHolder = (NetFriendRecommendAdapter.MyViewHolder) holder;
        Map<String, Object> objectMap = mData.get(position);

        viewHolder.setData(objectMap);

        // The casts require Integer values in the map; a missing key counts as 0. Both counts are
        // formatted with TextUtil.intFormatFloat.
        int playCount = objectMap.get("playCount") == null ? 0 : (int) objectMap.get("playCount");
        int priseCount = objectMap.get("praiseCount") == null ? 0 : (int) objectMap.get("praiseCount");

        viewHolder.tv_comment_count.setText(TextUtil.intFormatFloat(playCount));
        viewHolder.tv_praise_count.setText(TextUtil.intFormatFloat(priseCount));
        GeneralUtils.drawableLeft(viewHolder.tv_comment_count,R.mipmap.icon_course_playcount);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new NetFriendRecommendAdapter.MyViewHolder(viewGroup,R.layout.item_net_friend_rcd_works);
    }
}
