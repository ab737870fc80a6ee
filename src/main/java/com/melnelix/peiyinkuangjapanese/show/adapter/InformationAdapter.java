/*
 * Binds news-item maps to rows of a list, where each row shows an icon, a title and a read count,
 * and tapping a row opens InformationDetailsActivity with that item's newsId. The base adapter
 * holds the items in mData and supplies getContext(). onCreateBaseViewHolder inflates
 * item_information into a ViewHolder that looks up its views once, and onBindBaseViewHolder fills
 * those views for each position.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.InformationDetailsActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.Map;

/**
 * 资讯
 */

public class InformationAdapter extends RcvBaseAdapter<Map> {

    protected InformationAdapter() {
        super(null);
    }

    public static class ViewHolder extends BaseViewHolder {

        public SelectableRoundedImageView icon;
        public TextView title;
        public TextView readCount;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.icon = itemView.findViewById(R.id.iv);
            this.title = rootView.findViewById(R.id.tv);
            this.readCount = rootView.findViewById(R.id.tv_read);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_information);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map map = mData.get(position);

        String newsIcon = map.get("newsIcon") == null ? "" : map.get("newsIcon").toString();
        String newsTitle = map.get("newsTitle") == null ? "" : map.get("newsTitle").toString();
        // When present, ReadCount and newsId must be Integer values, because the casts unbox them.
        // A missing key gives 0 for the count and -1 for the id.
        int readCount = map.get("ReadCount") == null ? 0 : (int) map.get("ReadCount");
        // The one-element array lets the click listener below capture the id through a final
        // reference.
        final int[] id = {map.get("newsId") == null ? -1 : (int) map.get("newsId")};
        // The stored icon path is relative, so it is appended to a fixed media host. A missing
        // icon yields just the host.
        GlobalUtil.imageLoad(vh.icon, "https://media.dubbing.example" + newsIcon);
        vh.title.setText(newsTitle);
        vh.readCount.setText("阅读：" + readCount);

        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), InformationDetailsActivity.class);
                intent.putExtra("newsId", id[0]);
                getContext().startActivity(intent);
            }
        });
    }

}
