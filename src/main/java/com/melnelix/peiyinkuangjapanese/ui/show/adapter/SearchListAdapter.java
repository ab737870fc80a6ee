/*
 * Shows search results two per row in a list view. Each list entry maps "1" and "2" to the data
 * map of one card; a missing card leaves its half of the row invisible. The special string chooses
 * how cards render and where a tap goes. With "set", album cards open SpecialVideoActivity with
 * setId. With any other value, video cards show a play count and open VideoDetailActivity with
 * videoId, and "joinIden" changes the flag text. Cover height is computed once per inflated row
 * from the screen width.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Value of special that labels video cards 合配 instead of 视频.
     */
    private static final String JOIN_IDEN = "joinIden";
    private static final String SET = "set";
    private Context context;
    /**
     * Each element holds up to two card maps under the keys "1" and "2"; the inner maps are raw,
     * so values are read as Object and turned into text.
     */
    private List<HashMap<String, HashMap>> list;
    /**
     * Fixed at construction; there is no setter, so the render mode cannot change for this
     * adapter.
     */
    private String special;

    public SearchListAdapter(Context context, List<HashMap<String, HashMap>> list, String special) {
        this.context = context;
        this.list = list;
        this.special = special;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_search_list, null);
            holder.ll1 = convertView.findViewById(R.id.ll1);
            holder.ll2 = convertView.findViewById(R.id.ll2);
            holder.llPlayCount1 = convertView.findViewById(R.id.ll_play_count1);
            holder.llPlayCount2 = convertView.findViewById(R.id.ll_play_count2);
            holder.iv1 = convertView.findViewById(R.id.iv_photo1);
            holder.iv2 = convertView.findViewById(R.id.iv_photo2);
            holder.ivFlag1 = convertView.findViewById(R.id.iv_flag1);
            holder.ivFlag2 = convertView.findViewById(R.id.iv_flag2);
            holder.tvName1 = convertView.findViewById(R.id.tv_name1);
            holder.tvName2 = convertView.findViewById(R.id.tv_name2);
            holder.tvCount1 = convertView.findViewById(R.id.tv_count1);
            holder.tvCount2 = convertView.findViewById(R.id.tv_count2);

            int screenWidth = DensityUtil.getDisplayWidth(context);
            int paddingLeft = DensityUtil.dip2px(context, 21);
            // Half the screen minus the padding, divided by 1.8. With a width of 1080 and a
            // padding of 63, that is (540 - 63) / 1.8 = 265. The halving is integer division, so a
            // width of 1081 also gives 540.
            double coverHeight = (screenWidth / 2 - paddingLeft) / 1.8;
            // Heights are set only when a row is inflated; recycled rows keep the height computed
            // then.
            LayoutUtils.setLayoutHeight(holder.iv1, (int) coverHeight);
            LayoutUtils.setLayoutHeight(holder.iv2, (int) coverHeight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The values under "1" and "2" are cast to Map, so any other type there throws
        // ClassCastException.
        Map map = list.get(position);

        Map map1 = (Map) map.get("1");
        Map map2 = (Map) map.get("2");
        setDataView(map1, holder.ll1, holder.llPlayCount1, holder.ivFlag1, holder.iv1, holder.tvName1, holder.tvCount1);
        setDataView(map2, holder.ll2, holder.llPlayCount2, holder.ivFlag2, holder.iv2, holder.tvName2, holder.tvCount2);

        return convertView;
    }

    @SuppressLint("WrongConstant")
    private void setDataView(Map map, LinearLayout layout, LinearLayout llPlayCount, TextView ivFlag1,
                             ImageView iv1, TextView tvName1, TextView tvCount) {
        // A null card is made INVISIBLE rather than GONE so it still takes up its space. A lone
        // result in the last row therefore stays in the left half.
        if (map != null) {
            layout.setVisibility(View.VISIBLE);
            if (SET.equals(special)) {
                llPlayCount.setVisibility(View.GONE);
                ivFlag1.setVisibility(View.VISIBLE);
                // The cover path is appended to a fixed base URL; a missing path loads the bare
                // base URL.
                GlobalUtil.imageLoad(iv1, "https://media.example" + (map.get("coverPath") == null ? "" : map.get("coverPath").toString()));
                tvName1.setText(map.get("setName") == null ? "" : map.get("setName").toString());
                String setId = map.get("setId") == null ? "" : map.get("setId").toString();
                // Each bind replaces the click listener, so a recycled card opens the item it now
                // shows.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SpecialVideoActivity.getJumpIntent(context, setId);
                        context.startActivity(intent);
                    }
                });
            } else {
                llPlayCount.setVisibility(View.VISIBLE);
                ivFlag1.setVisibility(View.VISIBLE);
                GlobalUtil.imageLoad(iv1, "https://media.example" + (map.get("coverPath") == null ? "" : map.get("coverPath").toString()));
                tvName1.setText(map.get("videoName") == null ? "" : map.get("videoName").toString());
                String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = VideoDetailActivity.getJumpIntent(context, videoId);
                        context.startActivity(intent);
                    }
                });

                // A missing play count is shown as "0" followed by the views suffix.
                String count = map.get("playCount") == null ? "0" : map.get("playCount").toString();
                tvCount.setText(count + "次观看");
                if (JOIN_IDEN.equals(special)) {
                    ivFlag1.setText("合配");
                } else {
                    ivFlag1.setText("视频");
                }
            }

        } else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag views are TextViews that carry a text label.
     */
    private static class ViewHolder {
        LinearLayout ll1;
        LinearLayout ll2;
        LinearLayout llPlayCount1;
        LinearLayout llPlayCount2;
        SelectableRoundedImageView iv1;
        SelectableRoundedImageView iv2;
        TextView ivFlag1;
        TextView ivFlag2;
        TextView tvName1;
        TextView tvName2;
        TextView tvCount1;
        TextView tvCount2;
    }
}
