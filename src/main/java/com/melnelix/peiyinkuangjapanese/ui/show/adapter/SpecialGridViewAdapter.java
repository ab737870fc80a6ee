/*
 * Feeds a RecyclerView grid of video cards from a list of string-keyed maps, with an optional
 * header view in front. Each card reads cover, name, play count, id, lock flags and a list of sex
 * codes from its map. It shows a lock or unlock icon only for integral-activated videos and fills
 * a nested horizontal list of sex tags. The cover height is computed once at construction and
 * passed to every item holder. Tapping a card with a non-empty video id opens the video detail
 * screen, and setHeaderView and setList swap state and refresh the whole list.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class SpecialGridViewAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEAD = 0;//头部
    private static final int TYPE_ITEM = 1;//内容

    /**
     * Optional header; when it is non-null it takes adapter position 0 and every data row shifts
     * down by one.
     */
    private View headerView;
    /**
     * Row data; it stays null after the single-argument constructor until setList is called, and
     * getItemCount then reports no data rows.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Cover image height in pixels, shared by all item holders.
     */
    private double ivHeight;

    public SpecialGridViewAdapter(Context context) {
        this.context = context;
        init(context);
    }

    public SpecialGridViewAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        init(context);
    }

    private void init(Context context) {
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int padding = DensityUtil.dip2px(context, 21);
        // Half the screen width, by integer division, minus the padding, then divided by 1.8 for
        // the cover's aspect; for example a 1080 px screen with 63 px of padding gives (540 - 63)
        // / 1.8 = 265.
        ivHeight = ((screenWidth / 2) - padding) / 1.8;
    }

    @Override
    public int getItemCount() {
        // The header adds one row even when list is null, so a header with 4 items gives 5 rows
        // and a header with no list gives 1.
        if (headerView == null)
            return list == null ? 0 : list.size();
        else
            return list == null ? 1 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0)
            return TYPE_HEAD;

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            // The header view itself becomes the holder's item view, so nothing is inflated for
            // it.
            return new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_special_grid, null);
            return new ViewHolder(view, ivHeight);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewholder = (ViewHolder) holder;

            // Undo the header shift: with a header, adapter position 1 reads list index 0.
            Map<String, Object> map = list.get(headerView != null ? position - 1 : position);
            String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
            String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
            // Missing lock flags default to "1", which hides the lock icon below.
            String integralActivate = map.get("integralActivate") == null ? "1" : map.get("integralActivate").toString();
            String isActivate = map.get("isActivate") == null ? "1" : map.get("isActivate").toString();

            viewholder.tv_play_count.setText(TextUtil.formatCount(Double.parseDouble(String.valueOf(playCount))));
            viewholder.tv_video_name.setText(videoName);
            GlobalUtil.imageLoad(viewholder.iv_photo, "https://images.example" + coverPath);

            // The lock icon shows only when integralActivate is "0"; isActivate "0" then picks the
            // unlock icon, and any other value picks the lock icon.
            if ("0".equals(integralActivate)) {
                if ("0".equals(isActivate)) {
                    viewholder.iv_video_lock.setImageResource(R.mipmap.icon_video_unlock);
                } else {
                    viewholder.iv_video_lock.setImageResource(R.mipmap.icon_video_lock);
                }
                viewholder.iv_video_lock.setVisibility(View.VISIBLE);
            } else {
                viewholder.iv_video_lock.setVisibility(View.GONE);
            }

            // The sex tag row is hidden when sexs is missing, is not a List, or is empty.
            Object sexs = map.get("sexs");
            if (sexs instanceof List) {
                List<Integer> sexsList = (List<Integer>) sexs;
                if (sexsList.size() == 0) {
                    viewholder.ll_ruler.setVisibility(View.GONE);
                } else {
                    // Recycled holders keep their nested adapter, so the horizontal layout and
                    // adapter are set up only on first bind; later binds hand the new list to the
                    // existing adapter through setmData.
                    RecyclerView.Adapter adapter = viewholder.rcv.getAdapter();
                    if (adapter == null) {
                        viewholder.rcv.setHasFixedSize(true);
                        viewholder.rcv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        viewholder.rcv.setAdapter(new SpecialRulerSexRcvAdapter(context, sexsList));
                    } else {
                        ((SpecialRulerSexRcvAdapter) adapter).setmData(sexsList);
                    }
                    viewholder.ll_ruler.setVisibility(View.VISIBLE);
                }
            } else {
                viewholder.ll_ruler.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on every bind, so a recycled card opens the
            // video it now shows, using the videoId read above.
            viewholder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(videoId)) {
                        Intent intent = VideoDetailActivity.getJumpIntent(context, videoId);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Replaces the header and refreshes everything; position 0 then becomes the header and item
     * positions shift by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    //内容布局ViewHoler
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_play_count;
        public TextView tv_video_name;
        public LinearLayout ll_ruler;
        public RecyclerView rcv;
        public LinearLayout ll_content;
        public ImageView iv_video_lock;

        public ViewHolder(View itemView, double ivHeight) {
            super(itemView);
            rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_play_count = itemView.findViewById(R.id.tv_play_count);
            tv_video_name = itemView.findViewById(R.id.tv_video_name);
            ll_content = itemView.findViewById(R.id.ll_content);
            iv_video_lock = itemView.findViewById(R.id.iv_video_lock);
            ll_ruler = itemView.findViewById(R.id.ll_ruler);
            rcv = itemView.findViewById(R.id.rcv);

            // Fixes the cover height before any image loads, so every card in the grid gets the
            // same cover size.
            ViewGroup.LayoutParams params = iv_photo.getLayoutParams();
            params.height = (int) ivHeight;
            iv_photo.setLayoutParams(params);
        }
    }


    //头布局
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
