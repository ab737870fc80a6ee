/*
 * Lists a user's dubbing works, with each row a map bound by ContentViewHolder.bindData. Binding
 * sets the badge icons, the praise styling, an optional score block, the counts, the date, the
 * remark and the cover image. Management controls are wired only if viewClickListener is set
 * before binding. With it, a long press or the more icon reports a view and the position, and the
 * exchange-cover icon reports the dubId through dubActionListener. Row taps go to
 * positionClickListener when it is set; otherwise they open the dub video detail screen.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import listener.CollectChangeListener;
import listener.OnDubClickListener;
import listener.OnViewClickListener;

import java.util.List;
import java.util.Map;

public class OtherUserDubRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * When non-null at bind time, enables long press, the more icon and the exchange-cover icon,
     * so set it before rows bind or refresh the adapter afterwards.
     */
    private OnViewClickListener viewClickListener;
    /**
     * When set, it takes over row taps, and the detail screen is not opened.
     */
    private CollectChangeListener positionClickListener;
    private OnDubClickListener dubActionListener;

    public OtherUserDubRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ContentViewHolder(viewGroup, R.layout.item_user_dub);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int position) {
        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        Map<String, Object> map = mData.get(position);

        // dubId falls back to "" and is captured by both the exchange-cover handler and the row
        // tap handler.
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();

        holder.bindData(map);

        if (viewClickListener != null) {
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press reports nameText while the more icon reports itself, so the
                    // listener can tell the two entry points apart by the view it receives.
                    viewClickListener.onClick(holder.nameText, position);
                    // Returning true consumes the long press, so lifting the finger does not
                    // also fire the root click listener below.
                    return true;
                }
            });
            holder.getMoreIcon().setVisibility(View.VISIBLE);
            holder.getMoreIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onClick(v, position);
                }
            });

            holder.exchangeCoverIcon.setVisibility(View.VISIBLE);
            // Does nothing unless dubActionListener was also set; the icon still shows because
            // viewClickListener alone controls its visibility.
            holder.exchangeCoverIcon.setOnClickListener(v -> notifyDubAction(dubId, position, v));
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position listener is checked at tap time, so setting it after binding still
                // takes effect.
                if (positionClickListener != null) {
                    positionClickListener.onClick(position);
                } else {
                    //进入配音视频详情
                    Intent intent = UserDubVideoDetailActivity.createDetailIntent(getContext(), dubId);
                    getContext().startActivity(intent);
                }

            }
        });
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setDubActionListener(OnDubClickListener dubActionListener) {
        this.dubActionListener = dubActionListener;
    }

    /**
     * Stores the position callback that row taps use instead of opening the detail screen.
     */
    public void setPositionClickListener(CollectChangeListener viewClickListener) {
        this.positionClickListener = viewClickListener;
    }

    private void notifyDubAction(String dubId, int position, View view) {
        if (dubActionListener != null) {
            dubActionListener.onClick(dubId, position);
        }
    }

    /**
     * Looks up its views once, sizes the row from the screen width, and then fills every field
     * from a map in bindData.
     */
    public static class ContentViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public TextView descText;
        public TextView timeText;
        public TextView praiseCountText;
        public TextView commentCountText;
        /**
         * bindData shows or hides the combine, top and hot icons per row; the more icon is reached
         * only through getMoreIcon.
         */
        private ImageView combineIcon, topIcon, hotIcon, moreIcon;
        public ImageView exchangeCoverIcon;
        public View rootView;
        /**
         * 积分用到的自定义布局
         */
        public LinearLayout scoreLayout;
        public TextView scoreText;
        public CircleImageView scoreUserPic;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            this.rootView = root;
            this.coverImage = root.findViewById(R.id.iv_photo);
            TextView rankText = root.findViewById(R.id.tv_rank);
            this.nameText = root.findViewById(R.id.tv_dub_name);
            this.descText = root.findViewById(R.id.tv_dub_desc);
            this.commentCountText = root.findViewById(R.id.tv_comment_count);
            this.praiseCountText = root.findViewById(R.id.tv_praise_count);
            this.timeText = root.findViewById(R.id.tv_time);
            topIcon = root.findViewById(R.id.iv_top);
            combineIcon = root.findViewById(R.id.iv_combine);
            hotIcon = root.findViewById(R.id.iv_hot);
            moreIcon = root.findViewById(R.id.iv_more);
            scoreLayout = root.findViewById(R.id.ll_score);
            scoreUserPic = root.findViewById(R.id.iv_score_user_pic);
            scoreText = root.findViewById(R.id.tv_score);
            exchangeCoverIcon = root.findViewById(R.id.iv_exchange_cover);


            View parentLayout = root.findViewById(R.id.ll_parent);
            View photoLayout = root.findViewById(R.id.fl_photo);

            // Example: on a 1080 px wide screen with 21 dp = 63 px, the row height is (540 - 63) /
            // 1.8 = 265 and the photo width is (1080 - 126) / 2 = 477.
            int exchangeCoverWidth = DensityUtil.dip2px(rootView.getContext(), 21);
            // The screen width is halved with integer division before the floating divide, and the
            // result is truncated to whole pixels.
            int height = (int) ((((ScreenUtils.getScreenWidth() / 2 - exchangeCoverWidth) / 1.8)));
            int width = (ScreenUtils.getScreenWidth() - exchangeCoverWidth * 2) / 2;
            // The height goes on the whole row container, while the width goes only on the photo
            // frame.
            LayoutUtils.setLayoutHeight(parentLayout, height);
            LayoutUtils.setLayoutWidth(photoLayout, width);
        }

        public void bindData(Map<String, Object> map) {
            String material = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            String productionIden = map.get("productionIden") == null ? "" : map.get("productionIden").toString();
            // A missing createTime becomes 0; a non-numeric value throws NumberFormatException.
            long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
            // These casts require Integer objects in the map; a Long or String value here throws
            // ClassCastException.
            int playCount = (int) (map.get("playCount") == null ? 0 : map.get("playCount"));
            int praiseCount = (int) (map.get("praiseCount") == null ? 0 : map.get("praiseCount"));
            // A missing isPraise defaults to "1", which gives the grey style below.
            String isPraise = map.get("isPraise") == null ? "1" : map.get("isPraise").toString();
            String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
            String joinIden = map.get("joinIden") == null ? "" : map.get("joinIden").toString();
            String remark = map.get("remark") == null ? "" : map.get("remark").toString();

            //是否是 配音合配列表
            if ("0".equals(joinIden)) {
                combineIcon.setVisibility(View.VISIBLE);
            } else {
                combineIcon.setVisibility(View.GONE);
            }
            //是否是热门作品
            if ("hot".equals(productionIden)) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }
            //是否被用户置顶
            if ("1".equals(representIden)) {
                topIcon.setVisibility(View.VISIBLE);
            } else {
                topIcon.setVisibility(View.GONE);
            }

            // Only "0" selects the blue icon and pink text; any other value gets the grey icon and
            // text.
            if ("0".equals(isPraise)) {
                GeneralUtils.drawableLeft(praiseCountText, R.mipmap.icon_praise_count_blue);
                praiseCountText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else {
                GeneralUtils.drawableLeft(praiseCountText, R.mipmap.icon_dub_rank_praise_count);
                praiseCountText.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            }

            //设置积分内容
            if (scoreLayout != null) {
                //评论分数
                String score = map.get("score") == null ? "" : map.get("score").toString();
                // An empty score hides the whole block, avatar included, and a score shows it
                // again, so recycled rows never keep a stale score.
                if (!TextUtils.isEmpty(score)) {
                    scoreText.setText(score);
                    //评论者头像
                    String scoreUserHeadPath = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
                    // The avatar path is appended to the fixed media host prefix, the same way the
                    // cover image is built below.
                    GlobalUtil.imageLoadRoundPic(scoreUserPic, "https://media.example" + scoreUserHeadPath);

                    scoreLayout.setVisibility(View.VISIBLE);
                } else {
                    scoreLayout.setVisibility(View.GONE);
                }
            }

            this.timeText.setText(DateUtil.longToString(createTime, "yyyy-MM-dd"));
            // The comment-count view shows playCount; both counts go through
            // TextUtil.intFormatFloat.
            this.commentCountText.setText(TextUtil.intFormatFloat(playCount));
            this.praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));
            this.nameText.setText(videoName);

            // An empty remark hides the description instead of leaving a blank line.
            if (TextUtils.isEmpty(remark)) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setText(remark);
                descText.setVisibility(View.VISIBLE);
            }

            GlobalUtil.imageLoad(this.coverImage, "https://media.example" + material);
        }

        public ImageView getMoreIcon() {
            return moreIcon;
        }
    }
}
