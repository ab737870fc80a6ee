/*
 * RecyclerView counterpart of the search result list: each result map is bound into a
 * DubIndexItemRcvAdapter.MaterialViewHolder built from item_dub_index. With special equal to
 * "set", the card shows a blue 专辑 badge, hides the play count and opens SpecialVideoActivity.
 * Otherwise it shows a 合配 yellow badge for "joinIden" or a 视频 blue badge, a formatted play count,
 * and opens VideoDetailActivity. The cover is loaded in every case from a fixed base URL plus
 * coverPath. setSpecial changes the mode only for rows bound afterwards.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchListRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private static final String JOIN = "joinIden";
    private static final String SET = "set";

    /**
     * The SET default is overwritten by the constructor, even when it is passed null.
     */
    private String special = SET;

    public SearchListRcvAdapter(Context context, List<Map<String, Object>> list, String special) {
        super(context, list);
        this.special = special;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder only creates MaterialViewHolder.
        DubIndexItemRcvAdapter.MaterialViewHolder viewHolder = (DubIndexItemRcvAdapter.MaterialViewHolder) holder;

        Map map = mData.get(position);
        // The value is cast to String, so a non-String coverPath throws ClassCastException. A
        // missing one loads the bare base URL.
        String coverPath = map.get("coverPath") == null ? "" : (String) map.get("coverPath");

        viewHolder.iv_flag.setVisibility(View.VISIBLE);
        if (SET.equals(special)) {
            viewHolder.tv_play_count.setVisibility(View.GONE);
            viewHolder.iv_flag.setText("专辑");
            viewHolder.iv_flag.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            String setId = map.get("setId") == null ? "" : map.get("setId").toString();
            String setName = map.get("setName") == null ? "" : map.get("setName").toString();
            viewHolder.tv_video_name.setText(setName);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // special is checked again at tap time. If setSpecial changed it after this
                    // row was bound, the tap does nothing until the row is rebound.
                    if (SET.equals(special)) {
                        Intent intent = SpecialVideoActivity.getJumpIntent(getContext(), setId);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            viewHolder.tv_play_count.setVisibility(View.VISIBLE);
            if (JOIN.equals(special)) {
                viewHolder.iv_flag.setText("合配");
                viewHolder.iv_flag.setBackgroundResource(R.drawable.bg_radius50_yellow_ff9f43);
            } else {
                viewHolder.iv_flag.setText("视频");
                viewHolder.iv_flag.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            }
            String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            // playCount must be an Integer; a Long or String value throws ClassCastException.
            int count = map.get("playCount") == null ? 0 : (Integer) map.get("playCount");
            viewHolder.tv_video_name.setText(videoName);
            // Counts above 10,000 are shown in units of 万 with one decimal. For example, 123456
            // gives 12.3456, then "12.3", then "12.3万". 100000 gives "10", which is parsed to 10.0
            // and prints as "10.0万". Exactly 10000 falls to the plain branch and shows "10000次".
            if(count > 10_000) {
                try {
                    // US symbols keep the decimal mark a dot whatever the device locale, so
                    // parseDouble reads the formatted text.
                    double ken = Double.parseDouble(new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US)).format(count / 10_000d));
                    viewHolder.tv_play_count.setText(String.format("%s万", ken));
                } catch (NumberFormatException e) {
                    viewHolder.tv_play_count.setText("");
                }
            } else {
                // Counts up to 10,000, including 0 for a missing value, are shown whole.
                viewHolder.tv_play_count.setText(String.format(Locale.CHINESE, "%d次", count));
            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = VideoDetailActivity.getJumpIntent(getContext(), videoId);
                    getContext().startActivity(intent);
                }
            });
        }
        // Runs for both card kinds, after the branch has set the texts and listener.
        GlobalUtil.imageLoadWithDisplayer(viewHolder.iv_photo, "https://media.example" + coverPath);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new DubIndexItemRcvAdapter.MaterialViewHolder(parent, R.layout.item_dub_index);
    }

    /**
     * Does not refresh the list; the caller must notify the adapter for bound rows to switch mode.
     */
    public void setSpecial(String special) {
        this.special = special;
    }
}
