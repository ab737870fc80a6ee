/*
 * Shows news items in a RecyclerView from raw maps, one per row. Each row shows a cover loaded
 * from the media host prefix plus newsIcon, a title and a read-count label. Tapping a row starts
 * InformationDetailsActivity with the numeric newsId as an int extra.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.InformationDetailsActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * The raw Map element type means the values read during binding are untyped Objects that need
 * casts.
 */
public class InformationAdapter extends RcvBaseAdapter<Map> {
    public InformationAdapter(Context mContext, List list) {
        super(mContext, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_information);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        //获取数据并处理
        Map map = mData.get(position);
        String newsIcon = map.get("newsIcon") == null ? "" : map.get("newsIcon").toString();
        String newsTitle = map.get("newsTitle") == null ? "" : map.get("newsTitle").toString();
        // The read-count key starts with a capital letter, unlike the others; both numbers are
        // unboxed as Integer, and missing values give 0 reads and a newsId of -1.
        int ReadCount = map.get("ReadCount") == null ? 0 : (int) map.get("ReadCount");
        int newsId = map.get("newsId") == null ? -1 : (int) map.get("newsId");

        //资讯封面
        GlobalUtil.imageLoad(viewHolder.iv, "https://media.dubbing.example" + newsIcon);
        //资讯名称
        viewHolder.tv.setText(newsTitle);
        //阅读量
        viewHolder.tv_read.setText("阅读：" + ReadCount);
        //条目点击事件
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), InformationDetailsActivity.class);
                // Sent under the key "newsId" as an int, so -1 reaches the detail screen when the
                // map had no id.
                intent.putExtra("newsId", newsId);
                getContext().startActivity(intent);
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv;
        public TextView tv,tv_read;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            // Caches the root and the three child views once per holder.
            rootView = root;
            iv = (SelectableRoundedImageView) rootView.findViewById(R.id.iv);
            tv = (TextView) rootView.findViewById(R.id.tv);
            tv_read = (TextView) rootView.findViewById(R.id.tv_read);
        }
    }
}
