/*
 * Shows the current user's published music in one of three row layouts: published, under review,
 * or rejected. The layout is chosen for the whole list by setViewType, not per row. Each layout's
 * holder gets its own fields bound, then bindMusicCommon fills the shared cover, text and play
 * button. Playback goes through the player held by BaseMediaPlayRcvAdapter, and each row's play
 * state is read from its map's "isPlay" entry. A delete listener and a play listener must be set
 * before rows are bound for their callbacks to reach the rows.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseMediaPlayRcvAdapter;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 说明：发布音乐列表Adapter
 */
public class MyMusicPubListAdapter extends BaseMediaPlayRcvAdapter {

    /**
     * One layout for every row: 0 is published, 1 is under review, 2 is rejected, and any other
     * value falls back to the published layout in onCreateHolder.
     */
    private int viewType = 0;
    /**
     * Read at bind time, so rows bound before setOnDeleteListener is called get no delete click
     * handler until they are bound again.
     */
    private DeleteListener deleteListener;//删除监听
    private PlayListener playListener;//播放监听

    public MyMusicPubListAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    public void setOnItemActionListener(ItemActionListener itemActionListener){

    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Because getItemViewType returns the same value for every position, all holders created
        // for one list come from the same branch here.
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music_pub_list, null));
        } else if (viewType == 1) {
            return new AuditViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music_audit_list, null));
        } else if (viewType == 2) {
            return new NotPassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music_notpass_list, null));
        } else {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music_pub_list, null));
        }
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch by holder class rather than by viewType, so each binder receives the holder
        // type whose extra views it needs.
        if (holder instanceof ViewHolder) {
            bindPubItem((ViewHolder) holder, position);
        } else if (holder instanceof AuditViewHolder) {
            bindAuditItem((AuditViewHolder) holder, position);
        } else if (holder instanceof NotPassViewHolder) {
            bindNotPassItem((NotPassViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @SuppressLint("WrongConstant")
    private void bindPubItem(final ViewHolder holder, final int position) {
        // The counters below are cast straight to int, so the server values must be Integer; a
        // missing key shows 0.
        final Map<String, Object> objectMap = mData.get(position);
        //播放次数
        int listenCount = objectMap.get("readCount") == null ? 0 : (int) objectMap.get("readCount");
        //评论条数
        int commentCount = objectMap.get("commentCount") == null ? 0 : (int) objectMap.get("commentCount");
        //点赞数量
        int praise = objectMap.get("praiseCount") == null ? 0 : (int) objectMap.get("praiseCount");
        // The click handler below captures this id, so tapping a row opens the music page for the
        // id it had when bound.
        final String musicId = objectMap.get("musicId") == null ? "" : objectMap.get("musicId").toString();
        //是否推荐
        String recommend = objectMap.get("isRecommend") == null ? "1" : objectMap.get("isRecommend").toString();

        holder.praiseView.setText(TextUtil.intFormatFloat(praise));
        holder.commentCountView.setText(TextUtil.intFormatFloat(commentCount));
        holder.listenCountView.setText(TextUtil.intFormatFloat(listenCount));
        // A missing isRecommend defaults to "1", so the recommended tag only appears when the
        // value is explicitly "0".
        if ("0".equals(recommend)) {
            holder.tabView.setVisibility(View.VISIBLE);
        } else {
            holder.tabView.setVisibility(View.GONE);
        }

        bindMusicCommon(holder, objectMap, position);

        //item的监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares application state for the music page before the activity is started.
                MyApplication.getInstance().prepareForMusicPage();
                mContext.startActivity(MusicMainActivity.createIntentWithMusicId(mContext, musicId));
            }
        });
    }

    private void bindAuditItem(AuditViewHolder holder, final int position) {
        final Map<String, Object> objectMap = mData.get(position);
        // An empty id is still passed to the delete listener if the key is missing.
        final String musicId = objectMap.get("musicId") == null ? "" : objectMap.get("musicId").toString();
        bindMusicCommon(holder, objectMap, position);

        //删除监听
        if (deleteListener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is the one captured at bind time; after items are inserted or
                    // removed without a rebind, it can point to a different row.
                    deleteListener.onDelete(position, musicId);
                }
            });
        }
    }

    private void bindNotPassItem(NotPassViewHolder holder, final int position) {
        final Map<String, Object> objectMap = mData.get(position);
        final String musicId = objectMap.get("musicId") == null ? "" : objectMap.get("musicId").toString();
        String cause = objectMap.get("rejectDesc") == null ? "" : objectMap.get("rejectDesc").toString();
        bindMusicCommon(holder, objectMap, position);
        // The reason text is prefixed with a fixed label, so an empty reason still shows the label
        // alone.
        holder.causeView.setText("未通过原因：" + cause);
        if (deleteListener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(position, musicId);
                }
            });
        }
    }

    /**
     * Fills the views every holder shares and wires the play button; the same code serves all
     * three layouts through AllViewHolder.
     */
    private void bindMusicCommon(final AllViewHolder holder, final Map<String, Object> objectMap, final int position) {
        String coverPath = objectMap.get("coverPath") == null ? "" : objectMap.get("coverPath").toString();
        final String musicPath = objectMap.get("musicPath") == null ? "" : objectMap.get("musicPath").toString();
        String nickName = objectMap.get("singerName") == null ? "" : objectMap.get("singerName").toString();
        String title = objectMap.get("musicName") == null ? "" : objectMap.get("musicName").toString();
        String nationality = objectMap.get("nationality") == null ? "" : objectMap.get("nationality").toString();
        // createTime must be a Long; a missing value becomes 0, which DateUtil then formats as a
        // date.
        long praiseMusicCreateTime = objectMap.get("createTime") == null ? 0 : (long) objectMap.get("createTime");
        // Rows without an "isPlay" entry are drawn as stopped.
        boolean isPlaysing = objectMap.containsKey("isPlay") && (boolean) objectMap.get("isPlay");
        String desc = objectMap.get("musicDesc") == null ? "" : objectMap.get("musicDesc").toString();

        // Coverless rows get a default image and no border; both branches set the border, so a
        // recycled view never keeps the previous row's border.
        if (!TextUtils.isEmpty(coverPath)) {
            // coverPath is treated as a relative path and joined to the media host.
            GlobalUtil.imageLoad(holder.photoView, "https://media.example" + coverPath);
            holder.photoView.setBorderWidth(DensityUtil.dip2px(mContext, 2.0F));
            holder.photoView.setBorderColor(Color.WHITE);
        } else {
            holder.photoView.setBorderColor(Color.BLACK);
            holder.photoView.setBorderWidth(0);
            holder.photoView.setImageResource(R.mipmap.icon_music_rotary);
        }
        holder.titleView.setText(title);
        holder.authorView.setText("歌手：" + nickName + " — " + nationality);
        holder.timeView.setText(DateUtil.longToString(praiseMusicCreateTime, "yyyy/MM/dd"));
        holder.descView.setText(desc);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared player is created on the first tap and this adapter registers as its
                // finish, start and error listener, so later play events come back here.
                if (mPlayer == null) {
                    MyApplication.getInstance().prepareForPlay(mContext);
                    mPlayer = MusicPlayerUtil.getInstance();
                    mPlayer.setOnPlayFinishListener(MyMusicPubListAdapter.this);
                    mPlayer.setOnPlayStartListener(MyMusicPubListAdapter.this);
                    mPlayer.setOnPlayError(MyMusicPubListAdapter.this);
                }
                // Tapping always stops the current track first. Example: row 3 is playing and row
                // 5 is tapped, so row 3 is stopped, marked "isPlay" false and redrawn, then row 5
                // starts. Tapping row 3 again only stops it, so the button works as a toggle.
                if (mPlayer.isPlaying()) {//正在播放音乐
                    int curIndex = mPlayer.getPlayIndex();
                    mPlayer.stop();//停止当前正在播放的音乐
                    // The index comes from the player, not from this row, so the stopped row's map
                    // is updated even when it differs from the tapped one.
                    mData.get(curIndex).put("isPlay", false);
                    notifyItemChanged(curIndex);
                    if (curIndex != position) {
                        //当前点击和要播放的音乐不相等，播放音乐
                        mPlayer.initMediaPlayer("https://media.example" + musicPath, position, false);
                    }
                } else {//还未播放音乐
                    LogUtil.e("准备播放");
                    mPlayer.initMediaPlayer("https://media.example" + musicPath, position, false);//播放音乐
                }
            }
        });

        // Both branches set background, icon, text color and animation, so a recycled view never
        // keeps the playing look from another row.
        if (isPlaysing) {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            holder.playButton.setImageResource(R.mipmap.icon_music_pause);
            holder.authorView.setTextColor(Color.WHITE);
            //播放动画
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_fm_cd_rotate);
            // Keeps the end state of the animation so the cover does not jump back to its start
            // angle.
            operatingAnim.setFillAfter(true);//保持转动状态
            // A linear interpolator gives the disc a constant spin speed, with no easing at the
            // ends of each turn.
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            holder.photoView.startAnimation(operatingAnim);
        } else {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_radius50_white_1f);
            holder.playButton.setImageResource(R.mipmap.icon_music_play);
            holder.authorView.setTextColor(Color.parseColor("#686868"));
            // Stops any rotation the recycled view carried from a row that was playing.
            holder.photoView.clearAnimation();
        }
    }

    /**
     * Holds the views found in all three layouts, so bindMusicCommon can bind any of them.
     */
    public static class AllViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView authorView;
        public ImageView playButton;
        public TextView timeView;
        public RelativeLayout backgroundLayout;
        public CircleImageView photoView;
        public TextView descView;

        public AllViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            timeView = rootView.findViewById(R.id.tv_time);
            titleView = rootView.findViewById(R.id.tv_title);
            authorView = rootView.findViewById(R.id.tv_music_author);
            playButton = rootView.findViewById(R.id.iv_music_play);
            backgroundLayout = rootView.findViewById(R.id.rl_music_bg);
            photoView = rootView.findViewById(R.id.iv_music_photo);
            descView = rootView.findViewById(R.id.tv_music_desc);
        }
    }

    /**
     * Published-row holder that adds the recommend tag and the three counters.
     */
    public static class ViewHolder extends AllViewHolder {
        public TextView tabView;
        public TextView commentCountView;//评论数
        public TextView praiseView;//点赞数
        public TextView listenCountView;//播放次数

        public ViewHolder(View rootView) {
            super(rootView);
            tabView = rootView.findViewById(R.id.tv_tab);
            commentCountView = rootView.findViewById(R.id.tv_commentCount);
            praiseView = rootView.findViewById(R.id.tv_praise);
            listenCountView = rootView.findViewById(R.id.tv_listen_count);
        }
    }

    /**
     * Review-row holder that only adds the delete icon.
     */
    public static class AuditViewHolder extends AllViewHolder {
        public ImageView deleteView;

        public AuditViewHolder(View rootView) {
            super(rootView);
            deleteView = rootView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Rejected-row holder that adds the delete icon and the rejection reason.
     */
    public static class NotPassViewHolder extends AllViewHolder {
        public ImageView deleteView;
        public TextView causeView;

        public NotPassViewHolder(View rootView) {
            super(rootView);
            causeView = rootView.findViewById(R.id.tv_cause);
            deleteView = rootView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * 设置删除监听
     *
     * @param deleteListener 删除监听
     */
    public void setOnDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * 设置播放监听
     *
     * @param playListener 播放监听
     */
    public void setOnPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public interface ItemActionListener {
    }

    public interface PlayListener {
        void onPlay();
    }

    public interface DeleteListener {
        void onDelete(int position, String musicId);
    }

    /**
     * Takes effect only for holders created afterwards, so the caller must refresh the list after
     * changing it.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void playStart(int index) {
        // The base handling runs first, then the external listener is told that playback has
        // begun.
        super.playStart(index);
        if (playListener != null) {
            playListener.onPlay();
        }
    }
}
