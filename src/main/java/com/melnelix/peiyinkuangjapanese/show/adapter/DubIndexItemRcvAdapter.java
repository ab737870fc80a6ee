/*
 * Shows the dub home lists, either dub works or materials, and a single mode in viewType decides
 * the holder used for every row. Mode 5 gives WorksViewHolder, 7 gives
 * SearchListRcvAdapter2.VideoViewHolder, and 6 or anything else gives MaterialViewHolder.
 * onBindBaseViewHolder picks the binding by holder class and casts each item to a Map. Each holder
 * reads its fields from the Map, often accepting a camelCase key with a snake_case fallback, and
 * opens a detail screen when tapped.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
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

/**
 * 配音首页 作品和素材
 */
public class DubIndexItemRcvAdapter extends RcvBaseAdapter {

    /**
     * The default of 6 is replaced by the constructor argument.
     */
    private int viewType=6;

    public DubIndexItemRcvAdapter(Context context, List data, int viewType) {
        super(context, data);
        this.viewType = viewType;
    }

    /**
     * Only the field changes; rows already on screen keep their holders until the adapter is
     * refreshed.
     */
    public void setViewType(int viewType){
        this.viewType=viewType;
    }

    /**
     * Values 5, 6 and 7 apply to every position; any other mode falls back to the base class's
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if(viewType==5){
            return 5;
        }else if(viewType==7){
            return 7;
        }else if (viewType==6){
            return 6;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The check order matters only if holder classes overlap; a holder of any other class is
        // left unbound.
        if(holder instanceof MaterialViewHolder){
            MaterialViewHolder materialViewHolder=(MaterialViewHolder)holder;
            materialViewHolder.bindData((Map) mData.get(position));
        }else if(holder instanceof WorksViewHolder){
            WorksViewHolder worksViewHolder=(WorksViewHolder)holder;
            worksViewHolder.bindData((Map)mData.get(position));
        }else if(holder instanceof SearchListRcvAdapter2.VideoViewHolder){
            SearchListRcvAdapter2.VideoViewHolder videoViewHolder=(SearchListRcvAdapter2.VideoViewHolder)holder;
            Map map = (Map)mData.get(position);
            videoViewHolder.bindData(map);
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Type 6, and any type the base class returns, falls through to the material layout.
        if(viewType==5){
            return new DubIndexItemRcvAdapter.WorksViewHolder(parent, R.layout.item_dub_index_works);
        }else if(viewType==7){
            return new SearchListRcvAdapter2.VideoViewHolder(parent, R.layout.item_video_material_center);
        }
        return new DubIndexItemRcvAdapter.MaterialViewHolder(parent, R.layout.item_dub_index);
    }

    public static class MaterialViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText, playCountText,flagText;

        public MaterialViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public void bindData(Map<String,Object> data) {
            // Uses "videoId" first, then "id", then an empty string.
            final String videoId = data.get("videoId") == null ? data.get("id") == null ? "" : data.get("id").toString() : data.get("videoId").toString();
            // The value must be an Integer, and "coverPath" below must be a String, or these casts
            // fail.
            int playCount = data.get("playCount") == null ? 0 : (int) data.get("playCount");
            final String type=data.get("type")==null?"":data.get("type").toString();
            String coverPath=data.get("coverPath") == null?"":(String)data.get("coverPath");
            String videoName=data.get("videoName")==null?data.get("name")==null?"":data.get("name").toString():data.get("videoName").toString();
            // "set" shows a blue 专辑 badge and "joinIden" shows a yellow 合配 badge; every other type
            // hides the badge.
            if("set".equals(type)){
                flagText.setVisibility(View.VISIBLE);
                flagText.setText("专辑");
                flagText.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
            }else if("joinIden".equals(type)){
                flagText.setVisibility(View.VISIBLE);
                flagText.setText("合配");
                flagText.setBackgroundResource(R.drawable.bg_radius50_yellow_ff9f43);
            }else{
                flagText.setVisibility(View.GONE);
            }
            GlobalUtil.imageLoadWithDisplayer(coverImage, "https://media.cdn.example" + coverPath);
            nameText.setText(videoName);
            // Counts above 10000 are shown in units of 万, rounded to one decimal. US symbols keep
            // the decimal point parseable. For example, 12345 gives 1.2345, which formats to "1.2"
            // and shows as "1.2万"; 100000 formats to "10", is parsed to 10.0 and shows as "10.0万".
            // Exactly 10000 takes the plain branch.
            if (playCount > 10000) {
                try {
                    DecimalFormat df = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                    double d = (playCount * 1.0) / 10000;
                    d = Double.parseDouble(df.format(d));
                    playCountText.setText(String.format("%s万", d));
                } catch (NumberFormatException e) {
                    playCountText.setText("");
                }
            } else {
                playCountText.setText(String.format(Locale.CHINESE, "%d", playCount));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context con=itemView.getContext();
                    // "video" and "joinIden" open the video detail screen; "set" and every other
                    // type open the album screen.
                    if("video".equals(type)){
                        con.startActivity(VideoDetailActivity.newIntent(con, videoId));
                    }else if("set".equals(type)){
                        con.startActivity(SpecialVideoActivity.newIntent(con,videoId));
                    }else if("joinIden".equals(type)){
                        con.startActivity(VideoDetailActivity.newIntent(con, videoId));
                    }else{
                        con.startActivity(SpecialVideoActivity.newIntent(con,videoId));
                    }
                }
            });
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_photo);
            playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
            itemView.findViewById(R.id.ll_play_count);
            flagText = (TextView) itemView.findViewById(R.id.iv_flag);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            // The cover height is half the screen width minus 21dp, divided by 1.8. For example, a
            // 1080px screen at 3x density gives 540 - 63 = 477, so the height is 265px.
            int dp21 = DensityUtil.dip2px(itemView.getContext(), 21.0f);
            double dw = ScreenUtils.getScreenWidth() / 2.0 - dp21;
            double dh = dw / 1.8;
            int h = (int) dh;
            LayoutUtils.setLayoutHeight(coverImage, h);
        }
    }

    public static class WorksViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public CircleImageView headImage, scoreUserImage;
        public TextView userNameText, videoNameText,flagText;
        public ImageView levelIcon;
        public FrameLayout headLayout;
        public TextView scoreText;
        private View scoreLayout;

        public WorksViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        private void openDubDetail(String dubId, View v) {
            itemView.getContext().startActivity(UserDubVideoDetailActivity.newIntent(itemView.getContext(), dubId));
        }

        /**
         * Passes both the tapped author's id and the logged-in user's id, read from the stored
         * settings.
         */
        private void openUserHome(String userId, View v) {
            String userId2 = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
            Intent intent = OtherPeopleHomePageActivity.newIntent(itemView.getContext(), userId, userId2);
            itemView.getContext().startActivity(intent);
        }

        public void bindData(Map<String, Object> data) {
            // Both branches read "dubId", so a missing key simply yields an empty string.
            final String dubId = data.get("dubId") == null ? data.get("dubId") == null ? "" : data.get("dubId").toString() : data.get("dubId").toString();
            // Uses "createId" first, then "create_id", then an empty string.
            final String userId = data.get("createId") == null ? data.get("create_id") == null ? "" : data.get("create_id").toString() : data.get("createId").toString();
            String userName = data.get("userName") == null ? "" : data.get("userName").toString();
            String coverPath = data.get("coverPath") == null ? data.get("coverPath") == null ? "" : data.get("coverPath").toString() : data.get("coverPath").toString();
            String videoName =data.get("videoName") == null? data.get("video_name") == null ? "" : data.get("video_name").toString() : data.get("videoName").toString();
            String headPicture = data.get("headPicture") == null ? "": (String) data.get("headPicture");
            String levelIcon = data.get("levelIcon") == null?data.get("level_icon") == null ? "": data.get("level_icon").toString(): (String) data.get("levelIcon");
            // A missing value counts as "1"; the badge appears only when the value is "0".
            String joinIden=data.get("joinIden")==null?"1":data.get("joinIden").toString();
            //评分
            String score = data.get("score") == null ? "" : data.get("score").toString();

            videoNameText.setText(videoName);
            userNameText.setText(userName);
            GlobalUtil.imageLoad(coverImage, "https://media.cdn.example" + coverPath);
            GlobalUtil.imageLoadWithDisplayer(headImage, "https://media.cdn.example" + headPicture);
            GlobalUtil.imageLoadWithDisplayer(this.levelIcon, "https://media.cdn.example" + levelIcon);

            // The layout may lack this view or the score block; findViewById then returns null,
            // and that part is skipped.
            if (flagText != null) {
                if("0".equals(joinIden)){
                    flagText.setVisibility(View.VISIBLE);
                }else{
                    flagText.setVisibility(View.GONE);
                }
            }
            if (scoreLayout != null) {
                // The score block, with the commenter's avatar, is shown only when a score is
                // present; otherwise it is hidden, so a recycled row doesn't keep an old score.
                if (!TextUtils.isEmpty(score)) {
                    scoreText.setText(score);
                    String commentHeadPicture = data.get("commentHeadPicture") == null ? "" : data.get("commentHeadPicture").toString();
                    GlobalUtil.imageLoadRoundPic(scoreUserImage, "https://media.cdn.example" + commentHeadPicture);
                    scoreLayout.setVisibility(View.VISIBLE);
                } else {
                    scoreLayout.setVisibility(View.GONE);
                }
            }
            // Tapping the card opens the dub detail, and tapping the avatar opens its author's
            // home page; both use the ids captured in this bind.
            itemView.setOnClickListener(v -> openDubDetail(dubId, v));
            headImage.setOnClickListener(v -> openUserHome(userId, v));
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_photo);
            headImage = (CircleImageView) itemView.findViewById(R.id.iv_head_pic);
            scoreUserImage = (CircleImageView) itemView.findViewById(R.id.iv_score_user_pic);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            videoNameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            headLayout = (FrameLayout) itemView.findViewById(R.id.fl_head);
            flagText = (TextView) itemView.findViewById(R.id.iv_flag);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            scoreLayout = itemView.findViewById(R.id.ll_score);

            // Gives the avatar a 1dp border.
            headImage.setBorderWidth(DensityUtil.dip2px(itemView.getContext(), 1.0f));
            int dp21 = DensityUtil.dip2px(itemView.getContext(), 21.0f);
            // Uses the same cover height as the material card; the head area is 21dp taller so it
            // extends below the cover.
            double dw = ScreenUtils.getScreenWidth() / 2 - dp21;
            double dh = dw / 1.8;
            int h = (int) dh;
            LayoutUtils.setLayoutHeight(coverImage, h);
            LayoutUtils.setLayoutHeight(headLayout, h + dp21);
        }
    }

}
