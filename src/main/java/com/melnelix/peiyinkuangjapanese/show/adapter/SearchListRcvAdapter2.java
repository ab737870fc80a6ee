/*
 * Binds search results held as string-keyed maps into two kinds of cards: album cards for entries
 * whose "type" is exactly "set", and video cards for all others, including entries with no "type".
 * getItemViewType picks the kind (1 or 2, with 111, 222 and 333 for header, footer and empty
 * states). onCreateBaseViewHolder inflates a video card only for 2 and an album card for every
 * other type. onBindBaseViewHolder then fills whichever holder it receives: album cards inline,
 * video cards through VideoViewHolder.bindData. Both card kinds size their cover to the same
 * fraction of half the screen width.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchListRcvAdapter2 extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Decides whether tapping an album card opens it. The click handler reads this field at tap
     * time, not at bind time, so a later setListType call also changes cards already on screen.
     */
    private String listType = "set";

    public void setListType(String listType) {
        this.listType = listType;
    }

    public SearchListRcvAdapter2(@NonNull Context context, List<Map<String, Object>> list, String listType) {
        super(context, list);
        this.listType = listType;
    }

    /**
     * Checks run in order: header slot, footer slot, then an empty list, which yields 333 whether
     * or not the empty view is enabled. Otherwise the entry is looked up one index lower when a
     * header is present, so with a header, position 3 reads mData.get(2).
     */
    @Override
    public int getItemViewType(int position) {
        if (isHasHeader() && position == 0) {
            return 111;
        }
        if (isHasFoot() && position == getItemCount() - 1) {
            return 222;
        }
        if (isHasEmpty() && (mData == null || mData.isEmpty())) {
            return 333;
        }
        if (mData == null || mData.isEmpty()) {
            return 333;
        }
        Map<String, Object> map = mData.get(isHasHeader() ? position - 1 : position);
        String key;
        // A missing "type" counts as "video", so such entries become video cards (2); only the
        // exact string "set" gives an album card (1).
        if (map.get("type") == null) {
            key = "video";
        } else {
            key = map.get("type").toString();
        }
        if ("set".equals(key)) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        Map<String, Object> data = mData.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = ((ViewHolder) holder);

            String labelName = data.get("labelName") == null ? "" : data.get("labelName").toString();
            String userName = data.get("userName") == null ? "" : data.get("userName").toString();
            String coverPath = data.get("coverPath") == null ? "" : (String) data.get("coverPath");
            // The album tag is made visible with fixed text and a blue background on every bind.
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.tagText.setText("专辑");
            viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius4_blue_006fff);
            String setId = data.get("setId") == null ? "" : data.get("setId").toString();
            String setName = data.get("setName") == null ? "" : data.get("setName").toString();

            viewHolder.titleText.setText(setName);
            // The cover URL is the CDN prefix plus the stored path; a missing path leaves just the
            // prefix.
            GlobalUtil.imageLoadWithDisplayer(viewHolder.coverImage, "https://cdn.example" + coverPath);
            // The listener is replaced on every bind, so a recycled card opens the setId of the
            // entry it now shows; a tap does nothing unless listType is "set".
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("set".equals(listType)) {
                        Intent intent = SpecialVideoActivity.getStartIntent(getContext(), setId);
                        getContext().startActivity(intent);
                    }
                }


            });
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = ((VideoViewHolder) holder);
            videoViewHolder.bindData(data);
        }

    }

    /**
     * Only view type 2 gets the video layout; 1 and the reserved 111, 222 and 333 types all fall
     * through to the album layout here.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 2) {
            return new VideoViewHolder(viewGroup, R.layout.item_video_material_center);
        }
        return new ViewHolder(viewGroup, R.layout.item_album_material_center);
    }

    /**
     * Video card holder: onInitializeView looks up its views once, and bindData refills them for
     * each entry.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView labelText;
        public TextView titleText;
        public TextView providerText;
        public TextView playCountText;

        public CircleImageView userHead;
        public FrameLayout coverLayout;
        public View userLayout;
        public LinearLayout rulerLayout;
        public RecyclerView sexRecycler;


        public VideoViewHolder(@NonNull ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        /**
         * Starts the video detail screen for videoId from the card's own context.
         */
        private void openDetail(String videoId, View view) {
            Intent intent = VideoDetailActivity.getStartIntent(itemView.getContext(), videoId);
            itemView.getContext().startActivity(intent);
        }

        /**
         * Every field falls back to an empty string, or 0 for playCount, and each view is written
         * or hidden on every call, so a recycled card keeps no stale text from its previous entry.
         */
        public void bindData(Map<String, Object> data) {
            String labelName = data.get("labelName") == null ? "" : data.get("labelName").toString();
            String userName = data.get("userName") == null ? "" : data.get("userName").toString();
            String coverPath = data.get("coverPath") == null ? "" : data.get("coverPath").toString();
            String headerPath = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
            String videoId = data.get("videoId") == null ? "" : data.get("videoId").toString();
            String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
            int playCount = data.get("playCount") == null ? 0 : (int) data.get("playCount");

            titleText.setText(videoName);
            playCountText.setVisibility(View.VISIBLE);
            // An empty or missing label hides the label view entirely rather than showing blank
            // text.
            if (TextUtils.isEmpty(labelName)) {
                labelText.setVisibility(View.GONE);
            } else {
                labelText.setText(labelName);
                labelText.setVisibility(View.VISIBLE);
            }

            GlobalUtil.imageLoadWithDisplayer(coverImage, "https://cdn.example" + coverPath);
            GlobalUtil.imageLoad(userHead, "https://cdn.example" + headerPath);
            // The uploader row is hidden only for an empty name; the head image above is loaded
            // either way.
            if ("".equals(userName)) {
                userLayout.setVisibility(View.GONE);
            } else {
                providerText.setText(String.format("%s", userName));
                userLayout.setVisibility(View.VISIBLE);
            }
            // Counts above 10000 are shown in units of 万 with at most one decimal: 12345 -> 1.2345
            // -> "1.2" -> "1.2万", and 20000 -> "2" -> 2.0 -> "2.0万". Exactly 10000 takes the plain
            // branch. DecimalFormat uses fixed US symbols, so the text parses on any device locale;
            // if parsing fails, the catch shows empty text.
            if (playCount > 10000) {
                try {
                    DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                    playCountText.setText(String.format("%s万", Double.parseDouble(decimalFormat.format((double) playCount / 10000))));
                } catch (NumberFormatException e) {
                    playCountText.setText("");
                }
            } else {
                // Counts of 10000 and below, including the 0 default, show the plain integer.
                playCountText.setText(String.format(Locale.CHINESE, "%d", playCount));
            }

            // The "sexs" value drives the ruler row. It is shown only when the value is a
            // non-empty List; an empty list, a missing key or any other type hides it.
            Object sexObj = data.get("sexs");
            if ((sexObj instanceof List)) {
                List sexList = (List) sexObj;
                if (sexList.size() == 0) {
                    rulerLayout.setVisibility(View.GONE);
                } else {
                    RecyclerView.Adapter adapter = sexRecycler.getAdapter();
                    // The inner list is set up once per holder. The first bind creates a
                    // horizontal LinearLayoutManager and a SpecialRulerSexRcvAdapter, and later
                    // binds of the recycled holder only swap its data through setmData, which
                    // assumes no other adapter was put on this RecyclerView.
                    if (adapter == null) {
                        sexRecycler.setHasFixedSize(true);
                        sexRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
                        sexRecycler.setAdapter(new SpecialRulerSexRcvAdapter(itemView.getContext(), sexList));
                    } else {
                        ((SpecialRulerSexRcvAdapter) adapter).setmData(sexList);
                    }
                    rulerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                rulerLayout.setVisibility(View.GONE);
            }
            // Set on each bind so the lambda captures this entry's videoId; an empty id is still
            // passed through.
            itemView.setOnClickListener(v -> {
                openDetail(videoId, v);
            });

        }

        /**
         * Caches the views and fixes the cover height once per holder.
         */
        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            //画面
            coverImage = itemView.findViewById(R.id.iv_pic);
            coverLayout = itemView.findViewById(R.id.fl_pic);

            //文字
            titleText = itemView.findViewById(R.id.tv_material_name);
            providerText = itemView.findViewById(R.id.tv_video_provider);
            labelText = itemView.findViewById(R.id.tv_label_name);
            playCountText = itemView.findViewById(R.id.tv_play_count);

            ImageView imgLock = itemView.findViewById(R.id.iv_video_lock);
            rulerLayout = itemView.findViewById(R.id.ll_ruler);

            userHead = itemView.findViewById(R.id.iv_user_head);
            userLayout = itemView.findViewById(R.id.ll_user);
            sexRecycler = itemView.findViewById(R.id.rcv);
            // The cover height is 0.562 of half the width left after 42dp. For example, on a
            // 1080px screen where 42dp is 126px, (1080 - 126) / 2 = 477, and 477 * 0.562 = 268.07,
            // truncated to 268.
            int width = ScreenUtils.getScreenWidth();
            int pixWidth = DensityUtil.dip2px(itemView.getContext(), 42);
            width = (width - pixWidth) / 2;
            int height = (int) (width * 0.562);
            LayoutUtils.setLayoutHeight(coverLayout, height);
        }
    }

    /**
     * Album card holder; its fields are filled inline by onBindBaseViewHolder.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView tagText;
        public FrameLayout coverLayout;
        public TextView titleText;


        public ViewHolder(@NonNull ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }


        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            //画面
            coverImage = itemView.findViewById(R.id.iv_pic);
            tagText = itemView.findViewById(R.id.tv_tag);
            coverLayout = itemView.findViewById(R.id.fl_pic);
            titleText = itemView.findViewById(R.id.tv_material_name);
            // Same sizing as the video card, so album and video covers in one list share a height.
            int width = ScreenUtils.getScreenWidth();
            int pixWidth = DensityUtil.dip2px(itemView.getContext(), 42);
            width = (width - pixWidth) / 2;
            int height = (int) (width * 0.562);
            LayoutUtils.setLayoutHeight(coverLayout, height);

        }
    }
}
