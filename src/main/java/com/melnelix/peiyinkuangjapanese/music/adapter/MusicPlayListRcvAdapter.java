/*
 * Shows a list of music entries, each a map from string keys to values, as rows with cover, title,
 * singer, counts, an optional date and optional uploader info. Each row can start or stop playback
 * by sending intents to MusicPlayService. Callers supply rows with setItems or appendItems.
 * Playback state is kept in two places: each map's "isPlay" entry, which binding and
 * updatePlayState write, and MusicPlayService's static playing position, music id and play state,
 * which binding and the play button both read. The showTime and autoPlayDisabled flags are read
 * only while binding, and their setters do not notify, so a change shows only on the next bind.
 */
package com.melnelix.peiyinkuangjapanese.music.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class MusicPlayListRcvAdapter extends RecyclerView.Adapter<MusicPlayListRcvAdapter.ViewHolder> {

    /**
     * Used to inflate rows, convert dp to pixels, load animations, and start the service and the
     * detail activity.
     */
    private Context context;

    /**
     * Null until the first setItems, and getItemCount treats null as an empty list. Binding and
     * updatePlayState also write "isPlay" into these maps.
     */
    private List<Map<String, Object>> musicItems;

    /**
     * When true, each bind shows a yyyy/MM/dd date in timeText; when false, timeText is hidden but
     * keeps its space.
     */
    private boolean showTime;

    /**
     * When true, the second bind branch is skipped. A row then looks playing only if its own
     * "isPlay" entry is true, not merely because the service reports its id as playing.
     */
    private boolean autoPlayDisabled;

    public MusicPlayListRcvAdapter(Context context) {
        this.context = context;
    }

    /**
     * ActionRequests.reportMusicPlay takes the music id first and the user id second.
     */
    private void sendTrack(String userId, String musicId) {
        ActionRequests.reportMusicPlay(musicId, userId);
    }

    /**
     * insertStart is read before addAll, so the notified range begins just after the old items.
     * For example, 10 held plus 5 appended notifies positions 10 to 14. The new entries are copied
     * into the list already held, so setItems must have supplied one first.
     */
    public void appendItems(List<Map<String, Object>> musicItems) {
        int insertStart = getItemCount();
        this.musicItems.addAll(musicItems);
        notifyItemRangeInserted(insertStart, musicItems.size());
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> musicItem = musicItems.get(position);

        // A missing count reads as 0. A present value is cast, so it must be an Integer.
        int commentCount = musicItem.get("commentCount") == null ? 0 : (int) musicItem.get("commentCount");
        int praiseCount = musicItem.get("praiseCount") == null ? 0 : (int) musicItem.get("praiseCount");
        int forwardCount = musicItem.get("forwardCount") == null ? 0 : (int) musicItem.get("forwardCount");
        int readCount = musicItem.get("readCount") == null ? 0 : (int) musicItem.get("readCount");
        String coverPath = musicItem.get("coverPath") == null ? "" : musicItem.get("coverPath").toString();
        String musicPath = musicItem.get("musicPath") == null ? "" : musicItem.get("musicPath").toString();
        String headPicture = musicItem.get("headPicture") == null ? "" : musicItem.get("headPicture").toString();
        String userName = musicItem.get("userName") == null ? "" : musicItem.get("userName").toString();
        String userId = musicItem.get("userId") == null ? "" : musicItem.get("userId").toString();
        String levelIcon = musicItem.get("levelIcon") == null ? "" : musicItem.get("levelIcon").toString();
        String signature = musicItem.get("signature") == null ? "" : musicItem.get("signature").toString();
        String singerName = musicItem.get("singerName") == null ? "" : musicItem.get("singerName").toString();
        String musicName = musicItem.get("musicName") == null ? "" : musicItem.get("musicName").toString();
        String country = musicItem.get("nationality") == null ? "" : musicItem.get("nationality").toString();
        String musicDesc = musicItem.get("musicDesc") == null ? "" : musicItem.get("musicDesc").toString();
        String musicId = musicItem.get("musicId") == null ? "" : musicItem.get("musicId").toString();
        // A missing "anonym" key counts as "0", so the uploader block is still shown when a user
        // name is present.
        String anonym = musicItem.get("anonym") == null ? "0" : musicItem.get("anonym").toString();
        // True only when the key exists and holds Boolean true. A present non-Boolean value would
        // fail the cast.
        boolean isPlaying = musicItem.containsKey("isPlay") && (boolean)musicItem.get("isPlay");

        // Both branches set the border and the image because holders are recycled. A row without a
        // cover would otherwise keep the previous row's picture and 2dp white border.
        if (!TextUtils.isEmpty(coverPath)) {
            GlobalUtil.imageLoad(holder.musicPhoto, "https://media.example" + coverPath);
            holder.musicPhoto.setBorderWidth(DensityUtil.dip2px(context, 2.0F));
            holder.musicPhoto.setBorderColor(Color.WHITE);
        } else {
            holder.musicPhoto.setBorderWidth(0);
            holder.musicPhoto.setImageResource(R.mipmap.icon_music_rotary);
        }
        holder.titleText.setText(musicName);
        holder.musicAuthor.setText("歌手：" + singerName + " — " + country);
        holder.commentCount.setText(TextUtil.intFormatFloat(commentCount));
        holder.praiseCount.setText(TextUtil.intFormatFloat(praiseCount));
        holder.listenCount.setText(TextUtil.intFormatFloat(readCount));
        holder.shareCount.setText(TextUtil.intFormatFloat(forwardCount));
        // Prefers "showTime", falls back to "createTime", and then to 0. Values are cast to long,
        // so they must be Long. The local variable hides the field of the same name inside this
        // block.
        if (showTime) {
            long showTime;
            if (musicItem.get("showTime") == null) {
                showTime = musicItem.get("createTime") == null ? 0 : (long) musicItem.get("createTime");
            } else {
                showTime = (long)musicItem.get("showTime");
            }
            holder.timeText.setText(DateUtil.longToString(showTime, "yyyy/MM/dd"));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.INVISIBLE);
        }
        holder.musicDesc.setText(musicDesc);
        // The uploader block appears only for non-anonymous items that have a name. An empty
        // signature is set to GONE so it takes no space, while a hidden uploader block stays
        // INVISIBLE and keeps its height.
        if ("0".equals(anonym) && !TextUtils.isEmpty(userName)) {
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.userName.setText(userName);
            if (TextUtils.isEmpty(signature)) {
                holder.userSign.setVisibility(View.GONE);
            } else {
                holder.userSign.setText(signature);
                holder.userSign.setVisibility(View.VISIBLE);
            }
            GlobalUtil.imageLoad(holder.headPic, "https://media.example" + headPicture);
            GlobalUtil.imageLoad(holder.levelIcon, "https://media.example" + levelIcon);
        } else {
            holder.userLayout.setVisibility(View.INVISIBLE);
        }

        // The listener captures musicId, position and the other values from this bind. If the
        // service is playing this same id, a tap only stops it. If another id is playing, the tap
        // stops it, rebinds that row, starts this one and reports the play. If nothing is playing,
        // the tap starts this one and reports the play.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playingPosition = MusicPlayService.getPlayingPosition();
                if ("states_play".equals(MusicPlayService.getPlayState())) {
                    if (musicId.equals(MusicPlayService.getPlayingMusicId())) {
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.setAction("MusicPlayService.STOP");
                        GeneralUtils.startService(context, intent);
                    } else {
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.setAction("MusicPlayService.STOP");
                        GeneralUtils.startService(context, intent);

                        // Rebinds the row at the position the service last recorded, so that row
                        // is redrawn after the stop intent is sent.
                        notifyItemChanged(playingPosition);
                        intent = new Intent(context, MusicPlayService.class);
                        // The cover and audio paths are joined to the media host here, just as in
                        // the image loads above.
                        intent.putExtra("MusicInfo", new MusicInfo(
                                musicId, musicName, "https://media.example" + coverPath, "https://media.example" + musicPath, position));
                        intent.setAction("MusicPlayService.INIT_PLAY");
                        GeneralUtils.startService(context, intent);
                        // 音乐播放调用接口
                        sendTrack(userId, musicId);
                    }
                } else {
                    Intent intent = new Intent(context, MusicPlayService.class);
                    intent.putExtra("MusicInfo", new MusicInfo(
                            musicId, musicName, "https://media.example" + coverPath, "https://media.example" + musicPath, position));
                    intent.setAction("MusicPlayService.INIT_PLAY");
                    GeneralUtils.startService(context, intent);
                    // 音乐播放调用接口
                    sendTrack(userId, musicId);
                }
            }
        });

        // 1. 正在播放，显示暂停按钮，且旋转
        if (isPlaying) {
            // Playing look: blue background, pause icon and white author text. The rotation is
            // cleared before it starts again, so a recycled view does not stack animations. The
            // linear interpolator keeps the turning speed constant.
            holder.musicBg.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            holder.playButton.setImageResource(R.mipmap.icon_music_pause);
            holder.musicAuthor.setTextColor(Color.WHITE);

            holder.musicPhoto.clearAnimation();
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_fm_cd_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            holder.musicPhoto.startAnimation(operatingAnim);
        }
        // 2. 页面重绘上次播放的音乐，显示暂停按钮，且旋转
        else if ("states_play".equals(MusicPlayService.getPlayState()) && (musicId.equals(MusicPlayService.getPlayingMusicId()) && !autoPlayDisabled)) {
            // Writing "isPlay" makes later binds of this row take the first branch. Storing the
            // position lets a later tap on another row rebind this one.
            musicItems.get(position).put("isPlay", true);
            MusicPlayService.setPlayingPosition(position);

            holder.musicBg.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            holder.playButton.setImageResource(R.mipmap.icon_music_pause);
            holder.musicAuthor.setTextColor(Color.WHITE);

            holder.musicPhoto.clearAnimation();
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_fm_cd_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            holder.musicPhoto.startAnimation(operatingAnim);

            MusicPlayService.setPlayingPosition(position);
        } else {
            // Idle look. clearAnimation stops any rotation left over from an earlier bind of this
            // recycled holder.
            holder.musicBg.setBackgroundResource(R.drawable.bg_radius50_white_1f);
            holder.playButton.setImageResource(R.mipmap.icon_music_play);
            holder.musicAuthor.setTextColor(Color.parseColor("#686868"));
            holder.musicPhoto.clearAnimation();
        }

        // Tapping the row outside the play button opens the music detail screen for this id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(MusicMainActivity.createIntentWithMusicId(context, musicId));
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each created holder inflates one row layout and looks up its child views once.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_play_list, null));
        return viewHolder;
    }

    public void setAutoPlayDisabled(boolean autoPlayDisabled) {
        this.autoPlayDisabled = autoPlayDisabled;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setItems has supplied a list.
        return musicItems == null ? 0 : musicItems.size();
    }

    /**
     * The first call adopts the caller's list itself, so later changes by the caller show through.
     * A later call with a different list replaces the contents of the held list, and passing the
     * same list only triggers a full refresh.
     */
    public void setItems(List<Map<String, Object>> newItems) {
        if (musicItems == null) {
            musicItems = newItems;
        }else if (musicItems != newItems) {
            musicItems.clear();
            musicItems.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void updatePlayState(int position, String musicId, boolean playState) {
        try {
            // The id check keeps a stale position from flagging a different row after the list has
            // changed. For example, position 3 with id "a" is ignored if row 3 now holds "b". A
            // row without "musicId" throws inside the try block, so the exception is printed and
            // nothing changes.
            if (musicItems == null || position >= musicItems.size() ||
                    !TextUtils.equals(musicId, musicItems.get(position).get("musicId").toString())) {
                return;
            }

            // Only this one row is rebound, and there its "isPlay" value picks the playing or idle
            // branch.
            musicItems.get(position).put("isPlay", playState);
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Holds the views of one row, found once when the holder is created and then reused on every
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView headPic;
        public SelectableRoundedImageView levelIcon;
        public TextView userName;
        public TextView userSign;
        public TextView timeText;
        public RelativeLayout userLayout;
        public TextView titleText;
        public TextView musicAuthor;
        public ImageView playButton;
        public CircleImageView musicPhoto;
        public TextView commentCount;
        public TextView praiseCount;
        public TextView shareCount;
        public TextView listenCount;
        public TextView musicDesc;
        public RelativeLayout musicBg;

        public ViewHolder(View itemView) {
            super(itemView);

            headPic = itemView.findViewById(R.id.iv_head_pic);
            levelIcon = itemView.findViewById(R.id.iv_level);
            FrameLayout flPhoto = itemView.findViewById(R.id.fl_photo);
            userName = itemView.findViewById(R.id.tv_user_name);
            userSign = itemView.findViewById(R.id.tv_user_sign);
            timeText = itemView.findViewById(R.id.tv_time);
            userLayout = itemView.findViewById(R.id.rl_user);
            titleText = itemView.findViewById(R.id.tv_title);
            musicAuthor = itemView.findViewById(R.id.tv_music_author);
            playButton = itemView.findViewById(R.id.iv_music_play);
            musicPhoto = itemView.findViewById(R.id.iv_music_photo);
            FrameLayout yujian = itemView.findViewById(R.id.fl_yujian);
            commentCount = itemView.findViewById(R.id.tv_commentCount);
            praiseCount = itemView.findViewById(R.id.tv_praise);
            shareCount = itemView.findViewById(R.id.tv_share);
            listenCount = itemView.findViewById(R.id.tv_listen_count);
            musicDesc = itemView.findViewById(R.id.tv_music_desc);
            musicBg = itemView.findViewById(R.id.rl_music_bg);
        }
    }
}
