/*
 * Binds search results, each a map of loosely typed fields, into a list that mixes album cards and
 * video cards. getItemViewType reads each map's type entry to pick a card kind, and
 * onCreateBaseViewHolder inflates the matching layout. onBindBaseViewHolder then fills album cards
 * inline and hands video cards to VideoViewHolder.setData. The special field, set by the
 * constructor or setSpecial, decides at click time whether an album card opens its album screen.
 * Both holders size their cover frame from the screen width when they are inflated.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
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

/**
 * @ClassName SearchListRcvAdapter2
 * @Description 搜索列表适配器
 */
public class SearchListRcvAdapter2 extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * View type ids returned for item rows; onCreateBaseViewHolder checks only ITEM_TYPE_VIDEO, so
     * every other view type value gets the album holder.
     */
    private final static int ITEM_TYPE_SET = 0x01;
    private final static int ITEM_TYPE_VIDEO = 0x02;

    /**
     * Values compared against a row's type entry and against special; a row whose type is anything
     * other than SET is treated as a video.
     */
    private static final String SET = "set";
    private static final String VIDEO = "video";

    /**
     * Read by album click listeners at the moment of the tap, so a change through setSpecial also
     * affects rows that are already bound.
     */
    private String special = SET;

    public void setSpecial(String special){
        this.special = special;
    }

    public SearchListRcvAdapter2(Context context, List<Map<String, Object>> data, String special) {
        super(context, data);
        this.special = special;
    }

    @Override
    public int getItemViewType(int position) {
        // Header, footer and empty checks come first so those fixed positions never index into
        // mData; the empty case applies only when the adapter has an empty view.
        if (isHasHeader() && position == 0) {
            return HEADER_TYPE;
        } else if (isHasFoot() && position == getItemCount() - 1) {
            return FOOT_TYPE;
        } else if (isHasEmpty() && (mData == null || mData.isEmpty())) {
            return EMPTY_TYPE;
        }

        // Guards the mData.get below when there is no data but no empty view is configured.
        if (mData == null || mData.isEmpty()) return EMPTY_TYPE;
        // Shifts past the header, so with a header present, position 1 reads mData index 0.
        int realPosition = isHasHeader() ? position - 1 : position;
        Map<String, Object> map = mData.get(realPosition);

        // A missing type defaults to VIDEO; any other value is compared through its toString, so
        // only the text "set" yields an album card.
        String type = map.get("type") == null ? VIDEO : map.get("type").toString();

        return SET.equals(type) ? ITEM_TYPE_SET : ITEM_TYPE_VIDEO;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_VIDEO) {
            return new VideoViewHolder(parent, R.layout.item_video_material_center);
        } else {
            return new ViewHolder(parent, R.layout.item_album_material_center);
        }
    }

    @Override
    public void onBindBaseViewHolder(final BaseViewHolder holder, final int position) {
        final Map<String, Object> map = mData.get(position);
        if (holder instanceof ViewHolder) {
            final ViewHolder mholder = (ViewHolder) holder;

            String labelName = map.get("labelName") == null ? "" : map.get("labelName").toString();
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            // Unlike the other fields, coverPath is cast rather than converted, so it must be a
            // String or binding throws ClassCastException.
            String coverPath = map.get("coverPath") == null ? "" : (String) map.get("coverPath");
            // Album cards always show the same fixed tag text on the blue rounded background,
            // whatever the row's data.
            String type = "专辑";
            mholder.tv_tag.setVisibility(View.VISIBLE);
            mholder.tv_tag.setText(type);
            mholder.tv_tag.setBackgroundResource(R.drawable.bg_radius4_blue_006fff);
            // A missing setId becomes an empty string, and that empty id is still passed to the
            // album screen on click.
            String setId = map.get("setId") == null ? "" : map.get("setId").toString();
            String setName = map.get("setName") == null ? "" : map.get("setName").toString();
            mholder.tv_material_name.setText(setName);

            // The cover path is appended to a fixed base, so the row must hold a relative path; an
            // empty path loads the base alone.
            GlobalUtil.imageLoadWithDisplayer(mholder.iv_pic, "https://media.example" + coverPath);

            mholder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the album screen only in SET mode; in any other mode the
                    // listener is installed but does nothing.
                    if(SET.equals(special)) {
                        Intent intent = SpecialVideoActivity.getJumpIntent(getContext(), setId);
                        getContext().startActivity(intent);
                    }
                }
            });

        } else if (holder instanceof VideoViewHolder) {
            final VideoViewHolder mholder = (VideoViewHolder) holder;
            mholder.setData(map);
        }
    }

    /**
     * Holder for album cards; its fields are public because the adapter fills them directly during
     * binding.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public SelectableRoundedImageView iv_pic;
        public FrameLayout fl_pic;
        public TextView tv_material_name;
        public TextView tv_tag;

        public ViewHolder(ViewGroup vg, int res) {
            super(vg, res);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            iv_pic = rootView.findViewById(R.id.iv_pic);
            tv_tag = rootView.findViewById(R.id.tv_tag);
            fl_pic = rootView.findViewById(R.id.fl_pic);

            tv_material_name = rootView.findViewById(R.id.tv_material_name);

            // The frame height is computed once per holder: screen width minus 42dp, halved with
            // integer division, then scaled by 0.562. For a 1080px screen at density 3, 1080 - 126
            // = 954, 954 / 2 = 477, and 477 * 0.562 = 268.07, truncated to 268px.
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 42);

            int height = (int) ((width / 2) * 0.562);
            LayoutUtils.setLayoutHeight(fl_pic, height);
        }
    }

    /**
     * Holder for video cards; unlike the album holder, it binds itself from a row map through
     * setData.
     */
    public static class VideoViewHolder extends BaseViewHolder {

        public View rootView;

        public SelectableRoundedImageView iv_pic;
        public FrameLayout fl_pic;
        public TextView tv_material_name;
        public TextView tv_video_provider;
        public TextView tv_label_name;
        public TextView tv_play_count;
        public ImageView iv_video_lock;

        public LinearLayout ll_ruler;
        public CircleImageView iv_user_head;
        public View ll_user;

        public RecyclerView rcv;

        public VideoViewHolder(ViewGroup vg, int res) {
            super(vg, res);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            iv_pic = rootView.findViewById(R.id.iv_pic);
            fl_pic = rootView.findViewById(R.id.fl_pic);
            tv_material_name = rootView.findViewById(R.id.tv_material_name);
            tv_video_provider = rootView.findViewById(R.id.tv_video_provider);
            tv_label_name = rootView.findViewById(R.id.tv_label_name);
            tv_play_count = rootView.findViewById(R.id.tv_play_count);
            iv_video_lock = rootView.findViewById(R.id.iv_video_lock);
            ll_ruler = rootView.findViewById(R.id.ll_ruler);
            iv_user_head = rootView.findViewById(R.id.iv_user_head);
            ll_user = rootView.findViewById(R.id.ll_user);
            rcv = rootView.findViewById(R.id.rcv);

            // Same sizing as the album holder, so album and video covers in one list get equal
            // heights.
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 42);

            int height = (int) ((width / 2) * 0.562);
            LayoutUtils.setLayoutHeight(fl_pic, height);
        }

        /**
         * The label, uploader and sexs blocks are each shown or hidden on every call, so a
         * recycled holder does not keep a block from its previous row.
         */
        public void setData(final Map<String, Object> map) {
            tv_play_count.setVisibility(View.VISIBLE);

            String labelName = map.get("labelName") == null ? "" : map.get("labelName").toString();
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            // playCount must be stored as an Integer, because the cast unboxes it; a Long or
            // Double value throws ClassCastException.
            int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");

            tv_material_name.setText(videoName);
            if (TextUtils.isEmpty(labelName)) {
                tv_label_name.setVisibility(View.GONE);
            } else {
                tv_label_name.setText(labelName);
                tv_label_name.setVisibility(View.VISIBLE);
            }
            GlobalUtil.imageLoadWithDisplayer(iv_pic, "https://media.example" + coverPath);
            GlobalUtil.imageLoad(iv_user_head, "https://media.example" + headPicture);

            // An empty user name hides the whole uploader block, including the avatar loaded just
            // above.
            if ("".equals(userName)) {
                ll_user.setVisibility(View.GONE);
            } else {
                tv_video_provider.setText(String.format("%s", userName));
                ll_user.setVisibility(View.VISIBLE);
            }
            // Counts above 10000 are shown in units of ten thousand with one decimal, and the
            // Locale.US symbols keep a dot separator so Double.parseDouble can read the text back.
            // For example, 123456 / 10000 = 12.3456 formats as "12.3" and shows 12.3, while 20000
            // formats as "2", parses to 2.0 and shows 2.0. Exactly 10000 takes the plain-number
            // branch.
            if (playCount > 10000) {
                DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                try {
                    double count = Double.parseDouble(decimalFormat.format(playCount / (double) 10000L));
                    tv_play_count.setText(String.format("%s万", count));
                } catch (NumberFormatException e) {
                    tv_play_count.setText("");
                }
            } else {
                tv_play_count.setText(String.format(Locale.CHINESE, "%d", playCount));
            }

            // Anything other than a List, including a missing entry, hides the ruler row; the
            // elements are assumed to be Integers without any check.
            Object sexs = map.get("sexs");
            if (sexs instanceof List) {
                final List<Integer> list = (List<Integer>) sexs;
                if (list.size() == 0) {
                    ll_ruler.setVisibility(View.GONE);
                } else {
                    // The nested adapter is created once per holder and reused on rebinding, with
                    // only its data swapped through setmData, so scrolling does not rebuild the
                    // inner RecyclerView.
                    RecyclerView.Adapter adapter = rcv.getAdapter();
                    if (adapter == null) {
                        rcv.setHasFixedSize(true);
                        rcv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false));
                        rcv.setAdapter(new SpecialRulerSexRcvAdapter(rootView.getContext(), list));
                    } else {
                        ((SpecialRulerSexRcvAdapter) adapter).setmData(list);
                    }
                    ll_ruler.setVisibility(View.VISIBLE);
                }
            } else {
                ll_ruler.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind so the tap opens the detail screen for this
            // row's videoId rather than a previous row's.
            rootView.setOnClickListener(view -> {
                Intent intent = VideoDetailActivity.getJumpIntent(rootView.getContext(), videoId);
                rootView.getContext().startActivity(intent);
            });
        }
    }
}
