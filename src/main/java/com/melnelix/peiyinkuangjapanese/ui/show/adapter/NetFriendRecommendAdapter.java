/*
 * Shows recommended works using the works holder from DubIndexItemRcvAdapter and adds comment and
 * like counts to each item. The data list is untyped, so each element is cast to a map at bind
 * time.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

//网友页面推荐Adapter
public class NetFriendRecommendAdapter extends RcvBaseAdapter{

    public NetFriendRecommendAdapter(Context mContext, List mData) {
        super(mContext, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Holders of any other type are skipped, which leaves the row unbound.
        if (null != holder && holder instanceof MyViewHolder) {
            MyViewHolder vh = (MyViewHolder) holder;
            Map<String,Object> map = (Map<String, Object>) mData.get(position);
            // The inherited setData fills the shared work fields; only the two counts are set
            // here.
            vh.setData(map);

            // Counts must be Integer values when present; missing ones show as zero after
            // TextUtil.intFormatFloat formatting.
            int commentCount = map.get("commentCount") == null ? 0 : (Integer) map.get("commentCount");
            int praiseCount = map.get("praiseCount") == null ? 0 : (Integer) map.get("praiseCount");
            vh.tv_comment_count.setText(TextUtil.intFormatFloat(commentCount));  //评论数量
            vh.tv_praise_count.setText(TextUtil.intFormatFloat(praiseCount));  //点赞数量

        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(parent, R.layout.item_net_friend_rcd_works);
    }

    public static class MyViewHolder extends DubIndexItemRcvAdapter.WorksViewHolder {
        public TextView
                tv_comment_count,   //视频评论条数
                tv_praise_count;     //点赞数量

        public MyViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // The parent's setup runs first so its views, including rootView used below, are in
            // place.
            super.onInitializeView(itemView);

            tv_comment_count = (TextView)rootView.findViewById(R.id.tv_comment_count);
            tv_praise_count = (TextView)rootView.findViewById(R.id.tv_praise_count);

        }
    }
}
