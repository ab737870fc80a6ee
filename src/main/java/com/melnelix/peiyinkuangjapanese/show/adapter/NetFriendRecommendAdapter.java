/*
 * Binds recommended works from an untyped list whose items are maps. It reuses the works holder
 * from DubIndexItemRcvAdapter for the shared fields and adds comment and praise counts.
 * onCreateBaseViewHolder inflates item_net_friend_rcd_works into MyViewHolder, and
 * onBindBaseViewHolder lets bindData fill the inherited views before setting the two counts.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class NetFriendRecommendAdapter extends RcvBaseAdapter {

    public NetFriendRecommendAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        // Only MyViewHolder rows are bound, and any other holder is left untouched. Each item is
        // cast to a map because the list is untyped. Missing counts show as 0, formatted through
        // TextUtil.intFormatFloat.
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            Map<String, Object> item = (Map<String, Object>) mData.get(position);
            viewHolder.bindData(item);
            int commentCount = item.get("commentCount") == null ? 0 : (int) item.get("commentCount");
            int praiseCount = item.get("praiseCount") == null ? 0 : (int) item.get("praiseCount");
            viewHolder.commentCountView.setText(TextUtil.intFormatFloat(commentCount));
            viewHolder.praiseCountView.setText(TextUtil.intFormatFloat(praiseCount));
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(parent, R.layout.item_net_friend_rcd_works);
    }

    /**
     * Adds the comment and praise count views to the inherited works holder.
     */
    public static class MyViewHolder extends DubIndexItemRcvAdapter.WorksViewHolder {

        public TextView commentCountView;

        public TextView praiseCountView;

        public MyViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // The parent holder's setup runs first, and the two count views are then found through
            // its rootView field.
            super.onInitializeView(itemView);
            this.commentCountView = rootView.findViewById(R.id.tv_comment_count);
            this.praiseCountView = rootView.findViewById(R.id.tv_praise_count);
        }
    }


}
