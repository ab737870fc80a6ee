/*
 * Renders search results as either albums or single videos, chosen by searchType, and reuses
 * DubIndexItemRcvAdapter's MaterialViewHolder. "set" rows show an album flag, hide the play count
 * and open SpecialVideoActivity with setId. Any other type shows a video flag, or a group-dub flag
 * for "joinIden", with a formatted play count, and opens VideoDetailActivity. setSearchType
 * changes only rows bound afterwards, so bound rows need a refresh to restyle.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchListRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * The constructor always overwrites this default with its third argument.
     */
    private String searchType = "set";

    public SearchListRcvAdapter(Context context, List<Map<String, Object>> data, String setDrama) {
        super(context, data);
        this.searchType = setDrama;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new DubIndexItemRcvAdapter.MaterialViewHolder(viewGroup, R.layout.item_dub_index);
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int i) {
        DubIndexItemRcvAdapter.MaterialViewHolder holder = (DubIndexItemRcvAdapter.MaterialViewHolder) viewHolder;
        Map<String, Object> map = mData.get(i);
        // The value is cast rather than converted, so a non-String coverPath throws
        // ClassCastException.
        String coverPath = map.get("coverPath") == null ? "" : (String) map.get("coverPath");
        // Both branches set the flag text, so it is always shown, even on a recycled row.
        holder.flagText.setVisibility(View.VISIBLE);

        if ("set".equals(searchType)) {
            holder.playCountText.setVisibility(View.GONE);
            holder.flagText.setText("专辑");
            holder.flagText.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);

            final String setId = map.get("setId") == null ? "" : map.get("setId").toString();
            String title = map.get("setName") == null ? "" : map.get("setName").toString();

            holder.nameText.setText(title);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // searchType is read again at tap time; if it changed after binding, an album
                    // tap does nothing.
                    if ("set".equals(searchType)) {
                        //进入专辑详情
                        Intent intent = SpecialVideoActivity.getStartIntent(getContext(), setId);
                        getContext().startActivity(intent);
                    }
                }
            });

        } else {//单个视频
            holder.playCountText.setVisibility(View.VISIBLE);
            if ("joinIden".equals(searchType)) {
                holder.flagText.setText("合配");
                holder.flagText.setBackgroundResource(R.drawable.bg_radius50_yellow_ff9f43);
            } else {
                holder.flagText.setText("视频");
                holder.flagText.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            }

            final String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            // A missing count is 0, but a present value must be an Integer object.
            int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");

            holder.nameText.setText(videoName);

            //播放量格式化处理
            if (playCount > 10000) {
                try {
                    // DecimalFormat uses US symbols so the decimal mark is always a dot,
                    // which parseDouble accepts whatever the device locale.
                    double playCount1 = Double.parseDouble(new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US)).format((double) playCount / 10000));
                    holder.playCountText.setText(String.format("%s万", playCount1));
                } catch (NumberFormatException e) {
                    holder.playCountText.setText("");
                }
            } else {
                // A fixed locale keeps the %d digits independent of the device locale.
                holder.playCountText.setText(String.format(Locale.CHINESE, "%d次", playCount));
            }


            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入视频详情
                    Intent intent = VideoDetailActivity.getStartIntent(getContext(), videoId);
                    getContext().startActivity(intent);
                }
            });

        }

        // The cover image loads for both album and video rows from the media host prefix plus
        // coverPath.
        GlobalUtil.imageLoadWithDisplayer(holder.coverImage, "https://media.example" + coverPath);

    }
}
