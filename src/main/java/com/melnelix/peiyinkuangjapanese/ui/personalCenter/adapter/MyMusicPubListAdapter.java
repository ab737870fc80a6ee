/*
 * Lists a user's music submissions stored as string-keyed maps, drawing every row with the one
 * layout picked by the adapter-wide type: published, under review or rejected. All three holders
 * extend AllViewHolder and share setAllPublic, which fills the cover, title, singer, date and
 * description and wires the play button. Playback goes through a lazily obtained MusicPlayerUtil
 * that reports start, finish and error back to this adapter, and each map's "isPlay" entry records
 * which row looks active on the next bind. Delete taps go to OnClickListener and playback starts
 * go to OnPlayListener, so both listeners and setType should be set before rows are bound.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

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
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class MyMusicPubListAdapter extends BaseMediaPlayRcvAdapter {
    private static final int TYPE_PUB = 0;
    private static final int TYPE_AUDIT = 1;
    private static final int TYPE_NotPass = 2;
    /**
     * The single view type returned for every position, one of TYPE_PUB, TYPE_AUDIT or
     * TYPE_NotPass.
     */
    private int type = 0;

    public static class ViewHolder extends AllViewHolder {
        public TextView tv_tab, tv_commentCount, tv_praise, tv_listen_count;

        public ViewHolder(View v) {
            super(v);
            tv_tab = v.findViewById(R.id.tv_tab);
            tv_commentCount = v.findViewById(R.id.tv_commentCount);
            tv_praise = v.findViewById(R.id.tv_praise);
            tv_listen_count = v.findViewById(R.id.tv_listen_count);
        }
    }

    //审核中audit
    public static class AuditViewHolder extends AllViewHolder {
        public ImageView iv_delete;

        public AuditViewHolder(View v) {
            super(v);
            iv_delete = v.findViewById(R.id.iv_delete);
        }
    }

    //未通过notpass
    public static class NotPassViewHolder extends AllViewHolder {
        public ImageView iv_delete;
        public TextView tv_cause;

        public NotPassViewHolder(View v) {
            super(v);
            tv_cause = v.findViewById(R.id.tv_cause);
            iv_delete = v.findViewById(R.id.iv_delete);
        }
    }

    //所有条目的公共父类
    public static class AllViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView iv_music_photo;
        public TextView tv_time, tv_title, tv_music_author, tv_music_desc;
        public ImageView iv_music_play;
        public RelativeLayout rl_music_bg;

        public AllViewHolder(View v) {
            super(v);
            rootView = v;
            tv_time = v.findViewById(R.id.tv_time);
            tv_title = rootView.findViewById(R.id.tv_title);
            tv_music_author = rootView.findViewById(R.id.tv_music_author);
            iv_music_play = rootView.findViewById(R.id.iv_music_play);
            rl_music_bg = rootView.findViewById(R.id.rl_music_bg);
            iv_music_photo = rootView.findViewById(R.id.iv_music_photo);
            tv_music_desc = rootView.findViewById(R.id.tv_music_desc);
        }
    }

    /**
     * Receives the row position captured at bind time and the musicId, which is "" when the map
     * lacks one.
     */
    public interface OnClickListener {
        void onDelete(int pos, String musicId);
    }
    public interface OnPlayListener {
        void onPlay();
    }
    public interface OnCommandListener {
        void onCommand(String musicId);
    }
    private OnClickListener onClickListener;
    private OnCommandListener onCommandListener;
    private OnPlayListener onPlayListener;

    public MyMusicPubListAdapter(Context context) {
        super(context);
    }

    public MyMusicPubListAdapter(Context context, List<Map<String, Object>> mapList) {
        super(context, mapList);
    }

    /**
     * Any viewType other than the three constants falls back to the published layout. Inflating
     * with a null parent means the item root's layout params are not applied.
     */
    @Override
    public RecyclerView.ViewHolder createMyViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PUB) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_pub_list, null));
        } else if (viewType == TYPE_AUDIT) {
            return new AuditViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_audit_list, null));
        } else if (viewType == TYPE_NotPass) {
            return new NotPassViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_notpass_list, null));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_pub_list, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The same type is returned for every row, so one list never mixes layouts.
        return type;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // The three holders are sibling subclasses of AllViewHolder, so at most one branch matches
        // and the order of the checks does not matter.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            setPubData(viewHolder, position);
        } else if (holder instanceof AuditViewHolder) {
            AuditViewHolder viewHolder = (AuditViewHolder) holder;
            setAuditData(viewHolder, position);
        } else if (holder instanceof NotPassViewHolder) {
            NotPassViewHolder viewHolder = (NotPassViewHolder) holder;
            setNotPassData(viewHolder, position);
        }

    }

    //已发布处理
    @SuppressLint("WrongConstant")
    private void setPubData(ViewHolder holder, int position) {
        final Map<String, Object> map = mapList.get(position);
        // Missing counts become 0, and present values must be boxed Integer for the casts to
        // succeed.
        int readCount = map.get("readCount") == null ? 0 : (int) map.get("readCount");
        int commentCount = map.get("commentCount") == null ? 0 : (int) map.get("commentCount");
        int praiseCount = map.get("praiseCount") == null ? 0 : (int) map.get("praiseCount");
        String musicId = map.get("musicId") == null ? "" : map.get("musicId").toString();
        // A missing flag defaults to "1", and only "0" shows the tab.
        String isRecommend = map.get("isRecommend") == null ? "1" : map.get("isRecommend").toString();
        holder.tv_praise.setText(TextUtil.intFormatFloat(praiseCount));
        holder.tv_commentCount.setText(TextUtil.intFormatFloat(commentCount));
        holder.tv_listen_count.setText(TextUtil.intFormatFloat(readCount));
        if ("0".equals(isRecommend)) {
            holder.tv_tab.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tab.setVisibility(View.GONE);
        }
        setAllPublic(holder, map, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the music main screen already open before starting a new one for this
                // musicId.
                MyApplication.getInstance().finishMusicMain();
                context.startActivity(MusicMainActivity.getJumpIntent(context, musicId));
            }
        });
    }

    //审核未通过处理
    private void setNotPassData(NotPassViewHolder holder, int position) {
        final Map<String, Object> map = mapList.get(position);
        String musicId = map.get("musicId") == null ? "" : map.get("musicId").toString();
        // A missing reason leaves only the prefix text.
        String rejectDesc = map.get("rejectDesc") == null ? "" : map.get("rejectDesc").toString();
        setAllPublic(holder, map, position);
        holder.tv_cause.setText("未通过原因：" + rejectDesc);
        // The delete handler is attached only if a listener exists at bind time. Rows bound before
        // setOnClickListener get no handler until they are bound again.
        if (onClickListener != null) {
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onDelete(position, musicId);
                }
            });
        }
    }

    //待审核处理
    private void setAuditData(AuditViewHolder holder, int position) {
        final Map<String, Object> map = mapList.get(position);
        String musicId = map.get("musicId") == null ? "" : map.get("musicId").toString();
        setAllPublic(holder, map, position);
        if (onClickListener != null) {
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onDelete(position, musicId);
                }
            });
        }
    }

    //公共的处理
    private void setAllPublic(AllViewHolder holder, Map<String, Object> map, final int position) {
        String coverPath, musicPath, singerName, musicName, nationality, musicDesc;
        long createTime;
        boolean isPlay;
        coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        musicPath = map.get("musicPath") == null ? "" : map.get("musicPath").toString();
        singerName = map.get("singerName") == null ? "" : map.get("singerName").toString();
        musicName = map.get("musicName") == null ? "" : map.get("musicName").toString();
        nationality = map.get("nationality") == null ? "" : map.get("nationality").toString();
        // A present createTime must be a boxed Long, and a missing one is passed as 0.
        createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
        // An absent key means not playing, and a present value must be a Boolean.
        isPlay = map.containsKey("isPlay") && (boolean) map.get("isPlay");
        musicDesc = map.get("musicDesc") == null ? "" : map.get("musicDesc").toString();
        if (!TextUtils.isEmpty(coverPath)) {
            // A remote cover gets the media host prefix and a white 2dp border. The local
            // placeholder in the else branch gets a zero-width border instead.
            GlobalUtil.imageLoad(holder.iv_music_photo, "https://media.example" + coverPath);
            //外边框宽度
            int strokeWidth = DensityUtil.dip2px(context, 2.0F);
            //外边框颜色
            int strokeColor = Color.WHITE;
            holder.iv_music_photo.setBorderWidth(strokeWidth);
            holder.iv_music_photo.setBorderColor(strokeColor);
        } else {
            int strokeColor = Color.BLACK;
            holder.iv_music_photo.setBorderColor(strokeColor);
            holder.iv_music_photo.setBorderWidth(0);
            holder.iv_music_photo.setImageResource(R.mipmap.icon_music_rotary);
        }
        holder.tv_title.setText(musicName);
        holder.tv_music_author.setText("歌手：" + singerName + " — " + nationality);
        holder.tv_time.setText(DateUtil.longToString(createTime, "yyyy/MM/dd"));
        holder.tv_music_desc.setText(musicDesc);
        holder.iv_music_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap only, stops the other play services, takes the player singleton
                // and registers this adapter for its finish, start and error callbacks.
                if (musicPlayerUtil == null) {
                    MyApplication.getInstance().stopAllPlayServices(context);
                    musicPlayerUtil = MusicPlayerUtil.getInstance();
                    musicPlayerUtil.setOnPlayFinishListener(MyMusicPubListAdapter.this);
                    musicPlayerUtil.setOnPlayStartListener(MyMusicPubListAdapter.this);
                    musicPlayerUtil.setOnPlayError(MyMusicPubListAdapter.this);
                }
                // Tapping while something plays always stops it, clears that row's isPlay and
                // refreshes it, then starts this row only if it differs. For example, with row 2
                // playing, tapping row 5 stops 2 and starts 5, while tapping row 2 just stops it.
                if (musicPlayerUtil.isPlaying()) {
                    int playIndex = musicPlayerUtil.getPlayIndex();
                    musicPlayerUtil.stop();
                    Map<String, Object> playingMap = mapList.get(playIndex);
                    playingMap.put("isPlay", false);
                    notifyItemChanged(playIndex);
                    if (playIndex != position) {
                        // The code above relies on getPlayIndex returning this position so it can
                        // index mapList.
                        musicPlayerUtil.initMediaPlayer("https://media.example" + musicPath, position, false);
                    }
                } else {
                    LogUtil.e("准备播放");
                    musicPlayerUtil.initMediaPlayer("https://media.example" + musicPath, position, false);
                }
            }
        });
        // The playing look uses the blue background, the pause icon, white author text and a
        // continuous rotation. setFillAfter keeps the final transform when the animation ends.
        if (isPlay) {
            holder.rl_music_bg.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            holder.iv_music_play.setImageResource(R.mipmap.icon_music_pause);
            holder.tv_music_author.setTextColor(Color.WHITE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_fm_cd_rotate);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            holder.iv_music_photo.startAnimation(rotateAnimation);
        } else {
            holder.rl_music_bg.setBackgroundResource(R.drawable.bg_radius50_white_1f);
            holder.iv_music_play.setImageResource(R.mipmap.icon_music_play);
            holder.tv_music_author.setTextColor(Color.parseColor("#686868"));
            // Clearing the animation stops a recycled view from spinning after it is rebound to a
            // row that is not playing.
            holder.iv_music_photo.clearAnimation();
        }
    }

    @Override
    public void playStart(int position) {
        super.playStart(position);
        if (onPlayListener != null) {
            onPlayListener.onPlay();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnCommandListener(OnCommandListener listener) {
        this.onCommandListener = listener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    /**
     * Does not refresh the list, so rows already drawn keep their old layout until the caller
     * notifies a change.
     */
    public void setType(int type) {
        this.type = type;
    }
}
