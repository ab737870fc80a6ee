/*
 * Binds competition entries into detail cards with the author's avatar and name, the post time, a
 * score or praise count, and a cover that plays an inline preview. Binding also drives paging:
 * depending on type, binding the first or last row hands prevDubId or nextDubId to the
 * OnItemClickListener2 registered through setClickListener. The status from setStatus decides
 * whether jury scores appear. Both setters should run before rows are bound, since both values are
 * read during binding.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.List;
import java.util.Map;

public class CompetitionWorkDetailRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private String status;
    /**
     * Receives a neighbouring dubId and the row type from onBindBaseViewHolder, not from a user
     * tap; while it is null that callback is skipped.
     */
    private OnItemClickListener2 clickListener;

    public CompetitionWorkDetailRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();
        // When present, createTime must be stored as a boxed Long. A missing value becomes 0 and
        // is still formatted below.
        long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String prevDubId = map.get("prevDubId") == null ? "" : map.get("prevDubId").toString();
        String nextDubId = map.get("nextDubId") == null ? "" : map.get("nextDubId").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();
        // A type of 0, or a missing type, disables the neighbour callback below; when present it
        // must be a boxed Integer.
        int type = map.get("type") == null ? 0 : (int) map.get("type");

        viewHolder.tv_user_name.setText(userName);
        viewHolder.tv_video_name.setText(videoName);
        viewHolder.tv_create_time.setText(DateUtil.longToString(createTime, "MM-dd HH:mm"));

        if (!TextUtils.isEmpty(praiseCount)){
            viewHolder.tv_content.setText("已获得赞数：");
            viewHolder.tv_score.setText(praiseCount);
            // Restores the layout's own score color, captured in onInitializeView, so a holder
            // previously tinted gray or red does not carry that color over.
            viewHolder.tv_score.setTextColor(viewHolder.scoreColors);
        }else {
            viewHolder.tv_content.setText("评分：");
            // Only status "-1" reveals JuryScore, in red, or the not-scored label in gray when the
            // score is absent. Any other status shows the not-published label.
            if ("-1".equals(status)) {
                String juryScore = map.get("JuryScore") == null ? "" : map.get("JuryScore").toString();
                if (TextUtils.isEmpty(juryScore)) {
                    viewHolder.tv_score.setText("未评分");
                    viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
                } else {
                    viewHolder.tv_score.setText(String.valueOf(juryScore));
                    viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                }
            } else {
                viewHolder.tv_score.setText("未公布");
                viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            }
        }
        GlobalUtil.imageLoad(viewHolder.iv_photo, "https://media.example" + coverPath);
        GlobalUtil.imageLoad(viewHolder.iv_head_pic, "https://media.example" + headPicture);


        // Runs on every bind of the matching row, so scrolling that row back into view repeats the
        // callback. Example with three rows: for type 1, binding position 0 with a non-empty
        // prevDubId calls onClick(prevDubId, 1). For type 2, only binding position 2 with a
        // non-empty nextDubId calls onClick(nextDubId, 2).
        if (type != 0 && clickListener != null){
            if (type == 1){
                if (position == 0 && !TextUtils.isEmpty(prevDubId)){
                    clickListener.onClick(prevDubId, type);
                }
            }else if (type == 2){
                if (position == mData.size() - 1 && !TextUtils.isEmpty(nextDubId)){
                    clickListener.onClick(nextDubId, type);
                }
            }
        }

        // Used only by the praise button; the cover opens a preview instead of the detail screen.
        View.OnClickListener onClickListener = v -> {
            getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
        };

        // Each tap builds a new VideoPreviewView for this row's videoPath and name, sets its
        // button view to GONE, initialises the player, and then starts the preview with the tapped
        // view.
        viewHolder.fl_photo.setOnClickListener(v -> {
            VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(),videoPath,videoName);
            videoPreviewView.setBtnViewVisibility(View.GONE);
            videoPreviewView.initPlayView();
            videoPreviewView.startPreview(v);
        });
        viewHolder.tv_to_praise.setOnClickListener(onClickListener);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_user_work_detail);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_video_name;
        public TextView tv_user_name;
        public TextView tv_create_time;
        public TextView tv_to_praise;
        public TextView tv_score;
        public TextView tv_content;
        public FrameLayout fl_photo;
        public SelectableRoundedImageView iv_photo;
        public CircleImageView iv_head_pic;
        public ColorStateList scoreColors;

        public ViewHolder(ViewGroup parent, int itemResId) {
            super(parent, itemResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_photo = this.rootView.findViewById(R.id.iv_photo);
            tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
            fl_photo = this.rootView.findViewById(R.id.fl_photo);
            iv_head_pic = this.rootView.findViewById(R.id.iv_head_pic);
            tv_user_name = this.rootView.findViewById(R.id.tv_user_name);
            tv_create_time = this.rootView.findViewById(R.id.tv_create_time);
            tv_content = this.rootView.findViewById(R.id.tv_content);
            tv_score = this.rootView.findViewById(R.id.tv_score);
            // Must follow the tv_score lookup. Keeps the inflated color list so that binding can
            // reset the score color after tinting it.
            scoreColors = tv_score.getTextColors();
            tv_to_praise = this.rootView.findViewById(R.id.tv_to_praise);

            // Sizes the whole cover frame, not only the image, to width / 1.8, where width is the
            // screen width minus 28 dp. For example, 720 px minus 56 px at density 2 gives 664, so
            // the height is 368.
            int screenWidth = ScreenUtils.getScreenWidth();
            int deviceWidth = screenWidth - DensityUtil.dip2px(this.rootView.getContext(), 28F);
            int heightVideo = (int) (deviceWidth / 1.8);
            LayoutUtils.setLayoutHeight(fl_photo,heightVideo);
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}
