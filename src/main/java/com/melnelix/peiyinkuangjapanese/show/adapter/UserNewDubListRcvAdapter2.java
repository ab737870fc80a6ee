/*
 * Binds recommended-works rows that reuse NetFriendRecommendAdapter's holder and layout, then
 * overwrites the two count fields from the map.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class UserNewDubListRcvAdapter2 extends RcvBaseAdapter<Map<String, Object>> {

    public UserNewDubListRcvAdapter2(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder only ever builds this holder type.
        NetFriendRecommendAdapter.MyViewHolder myHolder = (NetFriendRecommendAdapter.MyViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        myHolder.bindData(map);
        // The value under "playCount" goes to commentCountView and the one under "praiseCount"
        // goes to praiseCountView; each is cast straight to int, so a missing value shows 0 while
        // a stored value that is not an Integer throws ClassCastException.
        int commentCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
        int playCount = map.get("praiseCount") == null ? 0 : (int) map.get("praiseCount");

        myHolder.commentCountView.setText(TextUtil.intFormatFloat(commentCount));
        myHolder.praiseCountView.setText(TextUtil.intFormatFloat(playCount));
        GeneralUtils.drawableLeft(myHolder.commentCountView, R.mipmap.icon_course_playcount);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new NetFriendRecommendAdapter.MyViewHolder(parent, R.layout.item_net_friend_rcd_works);
    }
}
