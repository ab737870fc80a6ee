/*
 * Renders a list of music entries, each held as a string-keyed map, into rows that show a cover,
 * counts, optional uploader details and a play button. Whether a row looks as if it is playing
 * comes from the map's "isPlay" flag, set through setPlayState or at bind time from
 * MusicPlayService's static state, which bind also writes back into the map and the service's
 * current position. Pressing play sends STOP and/or INIT_PLAY intents to MusicPlayService and
 * reports the play through DubRequests. Tapping the row opens MusicMainActivity for that music id.
 * A list must be supplied, by the constructor or setMapList, before addMapList is called, because
 * it reads the list's size.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * Each item map is read by key in onBindViewHolder; a missing key falls back to zero, an empty
 * string or "0", while a present value of the wrong type fails its cast.
 */
public class MusicPlayListRcvAdapter extends RecyclerView.Adapter<MusicPlayListRcvAdapter.ViewHolder> {

    private Context context;
    /**
     * Item maps are changed in place, since "isPlay" is written into them, so any other holder of
     * this list sees those changes.
     */
    private List<Map<String, Object>> mapList;
    /**
     * When true, binding no longer takes its play state from MusicPlayService and relies only on
     * each map's "isPlay" flag.
     */
    private boolean isDestroy;
    /**
     * Read at bind time, so a change takes effect only for rows bound afterwards.
     */
    private boolean isShowTime;

    public MusicPlayListRcvAdapter(Context context, List<Map<String, Object>> mapList) {
        this.context = context;
        this.mapList = mapList;
    }

    /**
     * Leaves mapList null, so getItemCount reports 0 until setMapList provides a list.
     */
    public MusicPlayListRcvAdapter(Context context) {
        this.context = context;
    }

    /**
     * DubRequests.reportMusicPlay takes the music id first and the creator id second, the reverse
     * of this method's parameter order.
     */
    private void sendMusicPlay(String createId, String musicId) {
        DubRequests.reportMusicPlay(musicId, createId);
    }

    /**
     * New rows are announced at the old end of the list, for example 10 existing plus 5 new gives
     * notifyItemRangeInserted(10, 5).
     */
    public void addMapList(@NonNull List<Map<String, Object>> mapLists) {
        int positionStart = mapList.size();
        mapList.addAll(mapLists);
        notifyItemRangeInserted(positionStart, mapLists.size());
    }

    @Override
    public int getItemCount() {
        return mapList == null ? 0 : mapList.size();
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music_play_list, null));
        return holder;
    }

    /**
     * With no list yet, the given list is adopted by reference. With a different list, the
     * contents are copied into the list already held, so this adapter keeps its own instance. With
     * the same instance, only the refresh runs.
     */
    public void setMapList(List<Map<String, Object>> mapList) {
        if (this.mapList == null) {
            this.mapList = mapList;
        } else if (this.mapList != mapList) {
            this.mapList.clear();
            this.mapList.addAll(mapList);
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the row only if the item at that position still carries the given id, so a stale
     * position after a list change is ignored. Errors, such as a missing "musicId", are caught and
     * printed rather than thrown.
     */
    public void setPlayState(int position, String curretnId, boolean isPlay) {
        try {
            if (mapList == null || position >= mapList.size()) return;
            if (!TextUtils.equals(curretnId, mapList.get(position).get("musicId").toString())) return;
            mapList.get(position).put("isPlay", isPlay);
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Map<String, Object> map = mapList.get(position);
        // Counts must be stored as Integer; a missing key shows 0.
        int commentCount = map.get("commentCount") == null ? 0 : ((Integer) map.get("commentCount")).intValue();
        int praiseCount = map.get("praiseCount") == null ? 0 : ((Integer) map.get("praiseCount")).intValue();
        int forwardCount = map.get("forwardCount") == null ? 0 : ((Integer) map.get("forwardCount")).intValue();
        int readCount = map.get("readCount") == null ? 0 : ((Integer) map.get("readCount")).intValue();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String musicPath = map.get("musicPath") == null ? "" : map.get("musicPath").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String createId = map.get("userId") == null ? "" : map.get("userId").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String singerName = map.get("singerName") == null ? "" : map.get("singerName").toString();
        String musicName = map.get("musicName") == null ? "" : map.get("musicName").toString();
        // The value under "nationality" is the text shown after the singer name in the author
        // line.
        String year = map.get("nationality") == null ? "" : map.get("nationality").toString();
        String desc = map.get("musicDesc") == null ? "" : map.get("musicDesc").toString();
        String musicId = map.get("musicId") == null ? "" : map.get("musicId").toString();
        // A missing "anonym" counts as "0", the only value for which the uploader block can be
        // shown.
        String anonymMode = map.get("anonym") == null ? "0" : map.get("anonym").toString();
        // A missing flag means not playing; a present one must be a Boolean.
        boolean isPlay = map.containsKey("isPlay") && (boolean) map.get("isPlay");

        // Rows are recycled, so both branches set the border width explicitly to undo what an
        // earlier item left behind.
        if (!TextUtils.isEmpty(coverPath)) {
            GlobalUtil.imageLoad(holder.iv_music_photo, "https://media.dubbing.example" + coverPath);
            holder.iv_music_photo.setBorderWidth(DensityUtil.dip2px(context, 2));
            holder.iv_music_photo.setBorderColor(Color.WHITE);
        } else {
            holder.iv_music_photo.setBorderWidth(0);
            holder.iv_music_photo.setImageResource(R.mipmap.icon_music_rotary);
        }
        holder.tv_title.setText(musicName);
        holder.tv_music_author.setText("歌手：" + singerName + " — " + year);
        holder.tv_commentCount.setText(TextUtil.intFormatFloat(commentCount));
        holder.tv_praise.setText(TextUtil.intFormatFloat(praiseCount));
        holder.tv_listen_count.setText(TextUtil.intFormatFloat(readCount));
        holder.tv_share.setText(TextUtil.intFormatFloat(forwardCount));
        if (isShowTime) {
            // Prefers "showTime", then "createTime", then 0; both must be stored as Long.
            long time = map.get("showTime") == null ? (map.get("createTime") == null ? 0 : (long) map.get("createTime")) : (long) map.get("showTime");
            holder.tv_time.setText(DateUtil.longToString(time, "yyyy/MM/dd"));
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row height the same whether or not the date is
            // shown.
            holder.tv_time.setVisibility(View.INVISIBLE);
        }
        holder.tv_music_desc.setText(desc);

        // The uploader block is shown only when anonym is "0" and the name is non-empty. Otherwise
        // it is made INVISIBLE, so its space stays reserved.
        if ("0".equals(anonymMode) && !TextUtils.isEmpty(userName)) {
            holder.rl_user.setVisibility(View.VISIBLE);
            holder.tv_user_name.setText(userName);
            if (TextUtils.isEmpty(signature)) {
                holder.tv_user_sign.setVisibility(View.GONE);
            } else {
                holder.tv_user_sign.setText(signature);
                holder.tv_user_sign.setVisibility(View.VISIBLE);
            }

            GlobalUtil.imageLoad(holder.iv_head_pic, "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoad(holder.iv_level, "https://media.dubbing.example" + levelIcon);
        } else {
            holder.rl_user.setVisibility(View.INVISIBLE);
        }

        // The listener captures this bind's values but reads the service's state at click time. A
        // row can therefore stop, switch or start playback depending on what is playing when it is
        // pressed.
        holder.iv_music_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playing row's position is read before STOP is sent, so that row can be
                // redrawn in its idle state afterwards.
                int currentPosition = MusicPlayService.getCurrPosition();
                if ("states_play".equals(MusicPlayService.getStates())) {
                    // Pressing the row that is already playing only sends STOP; no new playback
                    // starts.
                    if (musicId.equals(MusicPlayService.getCurrentFmId())) {
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.setAction("MusicPlayService.STOP");
                        GeneralUtils.startService(context, intent);
                    } else {
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.setAction("MusicPlayService.STOP");
                        GeneralUtils.startService(context, intent);

                        // Redraws the previously playing row. This runs before INIT_PLAY is sent,
                        // so its bind still sees the service's old state.
                        notifyItemChanged(currentPosition);

                        Intent intent2 = new Intent(context, MusicPlayService.class);
                        // Cover and audio paths are turned into full URLs here, and the row
                        // position travels with MusicInfo so the service can tell which row is
                        // playing.
                        intent2.putExtra("MusicInfo", new MusicInfo(musicId, musicName, "https://media.dubbing.example" + coverPath, "https://media.dubbing.example" + musicPath, position));
                        intent2.setAction("MusicPlayService.INIT_PLAY");
                        GeneralUtils.startService(context, intent2);
                        sendMusicPlay(createId, musicId);
                    }
                } else {
                    // Nothing is playing, so the selected track starts straight away and a play is
                    // reported.
                    Intent intent = new Intent(context, MusicPlayService.class);
                    intent.putExtra("MusicInfo", new MusicInfo(musicId, musicName, "https://media.dubbing.example" + coverPath, "https://media.dubbing.example" + musicPath, position));
                    intent.setAction("MusicPlayService.INIT_PLAY");
                    GeneralUtils.startService(context, intent);

                    sendMusicPlay(createId, musicId);
                }
            }
        });

        // The rotation is cleared before it is restarted, so rebinding the same holder does not
        // stack animations.
        if (isPlay) {
            holder.rl_music_bg.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            holder.iv_music_play.setImageResource(R.mipmap.icon_music_pause);
            holder.tv_music_author.setTextColor(0xFFFFFFFF);

            holder.iv_music_photo.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_fm_cd_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            holder.iv_music_photo.startAnimation(animation);
        } else if ("states_play".equals(MusicPlayService.getStates()) && musicId.equals(MusicPlayService.getCurrentFmId()) && !isDestroy) {
            mapList.get(position).put("isPlay", true);
            MusicPlayService.setCurrPosition(position);
            holder.rl_music_bg.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            holder.iv_music_play.setImageResource(R.mipmap.icon_music_pause);
            holder.tv_music_author.setTextColor(0xFFFFFFFF);

            holder.iv_music_photo.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_fm_cd_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            holder.iv_music_photo.startAnimation(animation);

            MusicPlayService.setCurrPosition(position);
        } else {
            // Resets the playing style, which a recycled holder may still carry from an earlier
            // item, and stops the rotation.
            holder.rl_music_bg.setBackgroundResource(R.drawable.bg_radius50_white_1f);
            holder.iv_music_play.setImageResource(R.mipmap.icon_music_play);
            holder.tv_music_author.setTextColor(Color.parseColor("#686868"));
            holder.iv_music_photo.clearAnimation();
        }

        // The music id is captured per bind, so a recycled holder always opens the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(MusicMainActivity.getJumpIntent(context, musicId));
            }
        });
    }

    /**
     * All child views are looked up once per inflated row, so onBindViewHolder only sets values on
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public CircleImageView iv_head_pic;
        public SelectableRoundedImageView iv_level;
        public FrameLayout fl_photo;
        public TextView tv_user_name;//昵称
        public TextView tv_user_sign;//个性签名
        public TextView tv_time;//发布时间
        public RelativeLayout rl_user;

        public TextView tv_title;//歌曲名称
        public TextView tv_music_author;

        public ImageView iv_music_play;
        public CircleImageView iv_music_photo;
        public FrameLayout fl_yujian;
        public TextView tv_commentCount;
        public TextView tv_praise;
        public TextView tv_share;
        public TextView tv_listen_count;
        public TextView tv_music_desc;
        public RelativeLayout rl_music_bg;


        public ViewHolder(View convertView) {
            super(convertView);
            this.rootView = convertView;
            iv_head_pic = (CircleImageView) convertView.findViewById(R.id.iv_head_pic);
            iv_level = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_level);
            fl_photo = (FrameLayout) convertView.findViewById(R.id.fl_photo);
            tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            tv_user_sign = (TextView) convertView.findViewById(R.id.tv_user_sign);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            rl_user = (RelativeLayout) convertView.findViewById(R.id.rl_user);

            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_music_author = (TextView) convertView.findViewById(R.id.tv_music_author);

            iv_music_play = (ImageView) convertView.findViewById(R.id.iv_music_play);
            iv_music_photo = (CircleImageView) convertView.findViewById(R.id.iv_music_photo);
            fl_yujian = (FrameLayout) convertView.findViewById(R.id.fl_yujian);
            tv_commentCount = (TextView) convertView.findViewById(R.id.tv_commentCount);
            tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            tv_listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            tv_music_desc = (TextView) convertView.findViewById(R.id.tv_music_desc);
            rl_music_bg = (RelativeLayout) convertView.findViewById(R.id.rl_music_bg);
        }

    }

    /**
     * Callback shape that passes the clicked position together with an item id.
     */
    public interface OnItemClickListener {
        void onClick(int position, String id);
    }

}
