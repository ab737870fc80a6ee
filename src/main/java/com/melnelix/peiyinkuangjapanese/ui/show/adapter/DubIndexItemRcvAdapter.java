/*
 * Binds dub items held as string-keyed maps into one of three card layouts. The layout is chosen
 * for the whole adapter by the type given at construction or through setType, not item by item.
 * getItemViewType returns that type, onCreateBaseViewHolder builds the matching holder, and
 * onBindBaseViewHolder passes the item's map to that holder's setData. Work cards show a cover,
 * the author's avatar, a level icon and an optional score row, and open the work or the author's
 * page when tapped. Material cards show a cover, a badge for set or joint items and a play count,
 * and open a video or set screen depending on the item's type.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DubIndexItemRcvAdapter extends RcvBaseAdapter {
    /**
     * Values of an item's "type" field; JOIN is also the map key that work cards read for their
     * join flag.
     */
    public static final String SET = "set";
    public static final String JOIN = "joinIden";
    public static final String VIDEO = "video";
    /**
     * View-type codes; the adapter's single type field picks one of them for every row.
     */
    public static final int TYPE_MATERIAL_SET = 6;
    public static final int TYPE_MATERIAL_VIDEO = 7;
    public static final int TYPE_WORKS = 5;
    private int type = TYPE_MATERIAL_SET;

    public DubIndexItemRcvAdapter(Context context, List data, int type) {
        super(context, data);
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // Any other type falls through to the base adapter's view type, and onCreateBaseViewHolder
        // then builds a material card for it.
        if(type == TYPE_WORKS){
            return TYPE_WORKS;
        }else if(type == TYPE_MATERIAL_VIDEO){
            return TYPE_MATERIAL_VIDEO;
        }else if(type == TYPE_MATERIAL_SET){
            return TYPE_MATERIAL_SET;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Dispatches on the holder's class so each holder reads its own keys from the same map;
        // every item must be a Map<String, Object> or the cast fails.
        if(holder instanceof MaterialViewHolder){
            ((MaterialViewHolder) holder).setData((Map<String, Object>) mData.get(position));
        }else if(holder instanceof WorksViewHolder){
            ((WorksViewHolder) holder).setData((Map<String, Object>) mData.get(position));
        }else if(holder instanceof SearchListRcvAdapter2.VideoViewHolder){
            ((SearchListRcvAdapter2.VideoViewHolder) holder).setData((Map<String, Object>) mData.get(position));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_WORKS and TYPE_MATERIAL_VIDEO get their own holders; everything else,
        // TYPE_MATERIAL_SET included, uses the material card.
        if(viewType == TYPE_WORKS){
            return new WorksViewHolder(parent,R.layout.item_dub_index_works);
        }else if(viewType == TYPE_MATERIAL_VIDEO){
            return new SearchListRcvAdapter2.VideoViewHolder(parent,R.layout.item_video_material_center);
        }else{
            return new MaterialViewHolder(parent,R.layout.item_dub_index);
        }
    }

    /**
     * Only stores the value; no notify method is called here, so rows already shown are not
     * rebuilt by this call.
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * Work card: views are looked up and sized once in onInitializeView, then setData fills them
     * per item and attaches fresh click listeners on each bind.
     */
    public static class WorksViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public CircleImageView iv_head_pic;
        public CircleImageView iv_score_user_pic;
        public ImageView iv_level;
        public TextView tv_user_name;
        public TextView iv_flag;
        public TextView tv_video_name;
        public TextView tv_score;
        public FrameLayout fl_head;

        private View ll_score;

        public WorksViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;

            iv_photo = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_photo);
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_score_user_pic = rootView.findViewById(R.id.iv_score_user_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_video_name = rootView.findViewById(R.id.tv_video_name);
            fl_head = rootView.findViewById(R.id.fl_head);
            iv_flag = rootView.findViewById(R.id.iv_flag);
            tv_score = rootView.findViewById(R.id.tv_score);
            ll_score = rootView.findViewById(R.id.ll_score);

            // Gives the avatar a 1dp border.
            iv_head_pic.setBorderWidth(DensityUtil.dip2px(rootView.getContext(), 1));
            int dp = DensityUtil.dip2px(rootView.getContext(), 21);
            // Cover height keeps roughly a 1.8:1 ratio against half the screen width minus a 21dp
            // margin. If 21dp is 63px on a 1080px screen, (540 - 63) / 1.8 gives 265, and the head
            // frame becomes 265 + 63 = 328.
            int realHeight = (int) (((ScreenUtils.getScreenWidth() / 2 - dp) / 1.8));
            int headBGHeight = realHeight + dp;

            LayoutUtils.setLayoutHeight(iv_photo, realHeight);
            LayoutUtils.setLayoutHeight(fl_head, headBGHeight);
        }

        public void setData(Map<String, Object> data) {
            // Every field defaults to an empty string, and several accept either a camelCase or a
            // snake_case key; createId, for example, is tried before create_id.
            String dubId = "";
            if (data.get("dubId") != null || data.get("dubId") != null) {
                dubId = data.get("dubId").toString();
            }

            String createId = "";
            if(data.get("createId") != null){
                createId = data.get("createId").toString();
            }else{
                if(data.get("create_id")!=null){
                    createId = data.get("create_id").toString();
                }
            }
            String userName = "";
            if (data.get("userName") != null) {
                userName = data.get("userName").toString();
            }
            String coverPath = "";
            if (data.get("coverPath") != null) coverPath = data.get("coverPath") + "";
            if (data.get("coverPath") != null) coverPath = data.get("coverPath") + "";
            String videoName = "";
            if (data.get("videoName") != null) {
                videoName = data.get("videoName").toString();
            }else{
                if(data.get("video_name") != null){
                    videoName = data.get("video_name").toString();
                }
            }
            String headPicture = "";
            if (data.get("headPicture") != null) headPicture = (String) data.get("headPicture");
            // Tries levelIcon first, then level_icon; the levelIcon value is cast to String, so it
            // must be stored as a string under that key.
            String levelIconDataName = "levelIcon";
            String levelIconUrl = "";
            if (data.get(levelIconDataName) != null) {
                levelIconUrl = (String) data.get(levelIconDataName);
            } else {
                if(data.get("level_icon") != null){
                    levelIconUrl = data.get("level_icon").toString();
                }
            }
            // Defaults to "1", so a missing flag hides the badge; only "0" shows it.
            String joinIden = "1";
            if (data.get(JOIN) != null) joinIden = data.get(JOIN).toString();

            String score = "";
            if (data.get("score") != null) score = data.get("score").toString();

            tv_video_name.setText(videoName);
            tv_user_name.setText(userName);

            // Stored paths are relative and get appended to a fixed host prefix, so an empty path
            // yields the bare prefix.
            GlobalUtil.imageLoad(iv_photo, "https://media.example" + coverPath);
            GlobalUtil.imageLoadWithDisplayer(iv_head_pic, "https://media.example" + headPicture);
            GlobalUtil.imageLoadWithDisplayer(iv_level, "https://media.example" + levelIconUrl);

            // Guarded because findViewById returns null when the inflated layout lacks that id.
            if (iv_flag != null) {
                if ("0".equals(joinIden)) {
                    iv_flag.setVisibility(View.VISIBLE);
                } else {
                    iv_flag.setVisibility(View.GONE);
                }
            }
            if (ll_score != null) {
                // A non-empty score shows the score row with the commenter's avatar. Otherwise the
                // row is hidden, so a recycled card does not keep the previous item's score.
                if (!TextUtils.isEmpty(score)) {
                    tv_score.setText(score);
                    String commentHeadPicture = "";
                    if (data.get("commentHeadPicture") != null) {
                        commentHeadPicture = data.get("commentHeadPicture").toString();
                    }
                    GlobalUtil.imageLoadRoundPic(iv_score_user_pic, "https://media.example" + commentHeadPicture);
                    ll_score.setVisibility(View.VISIBLE);
                } else {
                    ll_score.setVisibility(View.GONE);
                }
            }
            // Copied into final locals because the lambdas can only capture effectively final
            // variables, and dubId and createId are reassigned above.
            String dubIdMain = dubId;
            String createIdMain = createId;
            rootView.setOnClickListener(v -> {
                rootView.getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(rootView.getContext(), dubIdMain));
            });

            iv_head_pic.setOnClickListener(v -> {
                // Opens the author's page with the author's id and the signed-in user's id read
                // from settings.
                rootView.getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(rootView.getContext(), createIdMain, SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()));
            });
        }
    }

    /**
     * Material card for videos, sets and joint items; its height is set once at creation and its
     * badge, count and click target are set per item.
     */
    public static class MaterialViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_play_count;
        private View ll_play_count;
        public TextView iv_flag;
        public TextView tv_video_name;

        public MaterialViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;

            iv_photo = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_photo);
            tv_play_count = rootView.findViewById(R.id.tv_play_count);
            ll_play_count = rootView.findViewById(R.id.ll_play_count);
            iv_flag = rootView.findViewById(R.id.iv_flag);
            tv_video_name = rootView.findViewById(R.id.tv_video_name);

            int dp = DensityUtil.dip2px(rootView.getContext(), 21);
            // Same height rule as work cards, but dividing by 2.0 keeps the half pixel of an odd
            // screen width until the final truncation.
            double realHeight = ((ScreenUtils.getScreenWidth() / 2.0 - dp) / 1.8);
            LayoutUtils.setLayoutHeight(iv_photo, (int) realHeight);
        }

        public void setData(Map<String, Object> data) {
            String videoId;
            // videoId prefers "videoId" then "id"; the name below likewise prefers "videoName"
            // then "name".
            videoId = data.get("videoId") == null ? data.get("id") == null ? "" : data.get("id").toString() : data.get("videoId").toString();
            // The cast requires playCount to be stored as an Integer; a Long or Double value would
            // throw ClassCastException.
            int playCount = data.get("playCount") == null ? 0 : (int) data.get("playCount");
            String type = data.get("type") == null ? "" : data.get("type").toString();
            String coverPath = data.get("coverPath") == null ? "" : (String) data.get("coverPath");
            String videoName = data.get("videoName") == null ? data.get("name") == null ? "" : data.get("name").toString() : data.get("videoName").toString();

            // SET and JOIN items get a visible badge with their own text and background; any other
            // type hides the badge so recycled cards reset it.
            if (SET.equals(type)) {
                iv_flag.setVisibility(View.VISIBLE);
                iv_flag.setText("专辑");
                iv_flag.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            } else if (JOIN.equals(type)) {
                iv_flag.setVisibility(View.VISIBLE);
                iv_flag.setText("合配");
                iv_flag.setBackgroundResource(R.drawable.bg_radius50_yellow_ff9f43);
            } else {
                iv_flag.setVisibility(View.GONE);
            }
            GlobalUtil.imageLoadWithDisplayer(iv_photo, "https://media.example" + coverPath);
            tv_video_name.setText(videoName);
            // Counts above 10000 are shown in units of 万 with at most one decimal: 12345 becomes
            // "1.2万". A whole result such as 100000 prints as "10.0万", and exactly 10000 stays
            // "10000". US symbols keep the decimal mark a dot, which parseDouble reads.
            if (playCount > 10000) {
                try {
                    DecimalFormat df = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                    // DecimalFormat rounds half-even, so 12500 gives 1.25 and prints "1.2万", while
                    // 13500 prints "1.4万". Parsing the formatted text back to a double is what
                    // makes %s print a trailing ".0" for whole values.
                    double playPercent = Double.parseDouble(df.format(playCount / 10000.0));
                    tv_play_count.setText(String.format("%s万", playPercent));
                } catch (NumberFormatException e) {
                    // Shows empty text if the formatted value cannot be parsed back.
                    tv_play_count.setText("");
                }
            } else {
                // Counts up to and including 10000 print as a plain integer.
                tv_play_count.setText(String.format(Locale.CHINESE, "%d", playCount));
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = rootView.getContext();
                    // VIDEO and JOIN open the video detail screen; SET and any other or empty type
                    // open the set screen, all with the same videoId.
                    if (VIDEO.equals(type)) {
                        Intent intent = VideoDetailActivity.getJumpIntent(context, videoId);
                        context.startActivity(intent);
                    } else if (SET.equals(type)) {
                        Intent intent = SpecialVideoActivity.getJumpIntent(context, videoId);
                        context.startActivity(intent);
                    } else if (JOIN.equals(type)) {
                        Intent intent = VideoDetailActivity.getJumpIntent(context, videoId);
                        context.startActivity(intent);
                    } else {
                        Intent intent = SpecialVideoActivity.getJumpIntent(context, videoId);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

}
