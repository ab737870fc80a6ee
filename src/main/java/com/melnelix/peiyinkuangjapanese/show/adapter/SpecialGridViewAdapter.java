/*
 * Shows a grid of video cards from a list of maps, optionally preceded by one header view at
 * position 0. Each card shows a cover, a name, a play count, a lock icon and, when present, a
 * horizontal strip of sex tags drawn by SpecialRulerSexRcvAdapter. The cover height is computed
 * once in the constructor from the screen width and applied to each card holder as it is created.
 * Tapping a card with a non-empty videoId opens the video detail screen.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * @description 专区首页列表
 */
public class SpecialGridViewAdapter extends RecyclerView.Adapter {

    private View headerView;
    private List<Map<String, Object>> data;

    private Context context;

    // 封面高度
    private double coverHeight;

    public SpecialGridViewAdapter(Context context) {
        this.context = context;
        computeCoverHeight(context);
    }

    /**
     * The height is half the screen width minus a 21 dp margin, divided by 1.8, and the halving is
     * integer division done before the cast. For a 1080 px screen and a margin of 63 px: 540 - 63
     * = 477, and 477 / 1.8 = 265.0.
     */
    private void computeCoverHeight(Context context) {
        int displayWidth = DensityUtil.getDisplayWidth(context);
        int marginH = DensityUtil.dip2px(context, 16 + 5);
        this.coverHeight = ((double) (displayWidth / 2 - marginH) / 1.8);
    }

    /**
     * Attaching a header moves every data row down by one, and the full refresh rebinds them all.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Counts one extra row for the header; with a header and no data the count is 1.
     */
    @Override
    public int getItemCount() {
        if (headerView == null) {
            return data == null ? 0 : data.size();
        } else {
            return data == null ? 1 : (1 + data.size());
        }
    }

    /**
     * Type 0 is the header and type 1 is every card; onCreateViewHolder handles only these two.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int p) {
        // 如果是headerView,不绑定数据
        if (h instanceof HeaderViewHolder) {
            return;
        }
        // With a header, adapter position p maps to data index p - 1, so position 1 shows
        // data.get(0).
        ViewHolder holder = (ViewHolder) h;
        // 头布局占了position 0
        int index = headerView != null ? p - 1 : p;
        Map<String, Object> tempMap = data.get(index);
        String coverPath = tempMap.get("coverPath") == null ? "" : tempMap.get("coverPath").toString();
        String videoName = tempMap.get("videoName") == null ? "" : tempMap.get("videoName").toString();
        // Missing activation flags default to "1", which hides the lock icon.
        String integralActivate = tempMap.get("integralActivate") == null ? "1" : tempMap.get("integralActivate").toString();
        String isActivate = tempMap.get("isActivate") == null ? "1" : tempMap.get("isActivate").toString();
        String videoId = tempMap.get("videoId") == null ? "" : tempMap.get("videoId").toString();
        // playCount must be stored as an Integer for the cast; when it is missing, the card shows
        // a formatted zero.
        int playCount = tempMap.get("playCount") == null ? 0 : (int) tempMap.get("playCount");
        holder.playCountText.setText(TextUtil.formatCount(Double.parseDouble(String.valueOf(playCount))));
        holder.videoNameText.setText(videoName);
        GlobalUtil.imageLoad(holder.coverImage, "https://media.example" + coverPath);

        // The lock icon appears only when integralActivate is "0". In that case isActivate "0"
        // picks the unlocked icon and any other value picks the locked one.
        if ("0".equals(integralActivate)) {
            if ("0".equals(isActivate)) {
                holder.lockIcon.setImageResource(R.mipmap.icon_video_unlock);
            } else {
                holder.lockIcon.setImageResource(R.mipmap.icon_video_lock);
            }
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }


        Object sexsObj = tempMap.get("sexs");
        // A sexs value that is not a list, or an empty list, hides the tag strip.
        if (sexsObj instanceof List) {
            List<Integer> sexs = (List<Integer>) sexsObj;
            if (sexs.size() == 0) {
                holder.rulerLayout.setVisibility(View.GONE);
            } else {
                // The strip adapter is created on the first bind and afterwards only given the new
                // list, so a recycled card keeps a single layout manager.
                RecyclerView.Adapter adapter = holder.rulerRecycler.getAdapter();
                if (adapter == null) {
                    holder.rulerRecycler.setHasFixedSize(true);
                    holder.rulerRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    holder.rulerRecycler.setAdapter(new SpecialRulerSexRcvAdapter(context, sexs));
                } else {
                    // Expects any adapter already on rulerRecycler to be the one set in the branch
                    // above.
                    SpecialRulerSexRcvAdapter rulerSexRcvAdapter = (SpecialRulerSexRcvAdapter) adapter;
                    rulerSexRcvAdapter.setmData(sexs);
                }
                holder.rulerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rulerLayout.setVisibility(View.GONE);
        }

        // Set again on every bind to capture this card's videoId; an empty id makes the tap do
        // nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(videoId)){
                    Intent intent = VideoDetailActivity.getStartIntent(context, videoId);
                    context.startActivity(intent);
                }
            }
        });


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            View inflater = LayoutInflater.from(context).inflate(R.layout.item_special_grid, null);
            // The cover height is fixed on the holder when it is created, so every card shares it.
            viewHolder = new ViewHolder(inflater, coverHeight);
        }
        return viewHolder;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public SelectableRoundedImageView coverImage;
        public TextView playCountText;
        public TextView videoNameText;

        public ImageView lockIcon;

        public LinearLayout rulerLayout;
        public RecyclerView rulerRecycler;


        public ViewHolder(@NonNull View view, double coverHeight) {
            super(view);
            this.rootView = view;

            coverImage = view.findViewById(R.id.iv_photo);
            playCountText = view.findViewById(R.id.tv_play_count);
            videoNameText = view.findViewById(R.id.tv_video_name);
            LinearLayout contentLayout = view.findViewById(R.id.ll_content);
            lockIcon = view.findViewById(R.id.iv_video_lock);

            rulerLayout = view.findViewById(R.id.ll_ruler);
            rulerRecycler = view.findViewById(R.id.rcv);

            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            // Truncates coverHeight to whole pixels, so 265.0 becomes 265.
            layoutParams.height = (int) coverHeight;
            coverImage.setLayoutParams(layoutParams);
        }
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


}
