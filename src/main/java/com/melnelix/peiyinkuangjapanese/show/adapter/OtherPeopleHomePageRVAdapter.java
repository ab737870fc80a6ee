/*
 * Renders one user's home page list in one of three row modes: dub works, dynamic posts or music.
 * An optional header view takes adapter position 0, so getItemCount and getItemViewType add one
 * slot for it, onBindViewHolder subtracts it before indexing items, and every refresh adds it
 * back. Each row is a Map whose fields are read with defaults for missing keys. Voice playback in
 * dynamic rows uses the shared MusicPlayerUtil instance, which calls the adapter back on start,
 * finish and error; those callbacks write an "isPlay" flag into the row map and refresh that row.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.LongPressTouchListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import event.OnEventListener;

import listener.OnItemClickListener;

@SuppressLint("WrongConstant")
public class OtherPeopleHomePageRVAdapter extends RecyclerView.Adapter implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {

    private Context context;
    private List<Map<String, Object>> items;
    /**
     * Applies to every non-header row at once. getItemViewType maps any value other than 1 or 3 to
     * 2, so setViewType should be called before the list is laid out.
     */
    private int viewType = 1;//1-配音用户首页，2-动态用户首页，3-音乐用户首页
    /**
     * Stays null until the first voice tap in a dynamic row, so clearPlayState does nothing before
     * any playback has started.
     */
    private MusicPlayerUtil musicPlayer;

    /**
     * When non-null this view occupies adapter position 0 and shifts every data row down by one
     * position.
     */
    private View headerView;

    private OnItemClickListener itemClickListener;

    /**
     * Receives praise taps on dynamic rows, with "1" as the second argument instead of an id.
     */
    private OnItemActionListener actionListener;
    /**
     * When set, it takes over the row tap from the detail screen and also receives long presses,
     * in both cases with the dynamic id as a string.
     */
    private OnItemActionListener secondaryActionListener;

    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Read once at construction from the stored user info, so a later login change is not seen by
     * this adapter.
     */
    private String userId;
    public OtherPeopleHomePageRVAdapter(Context context, List items) {
        this.context = context;
        // The list is kept by reference and addItems appends into it, so it must be mutable; a
        // null list makes getItemCount return 0.
        this.items = items;
        this.userId = SettingUtil.getUserInfo(context).getUserId();
    }

    @Override
    public int getItemCount() {
        // Example: with a header and 5 items the count is 6; without a header it is 5.
        return items != null ? (headerView == null ? items.size() : items.size() + 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 returns type 0 and every other position returns the mode type.
        // Example: viewType 5 with a header gives 0 for position 0 and 2 for the rest.
        return headerView == null ? (viewType == 1 ? 1 : (viewType == 3 ? 3 : 2)) : (position == 0 ? 0 : (viewType == 1 ? 1 : (viewType == 3 ? 3 : 2)));
    }

    //追加数据
    public void addItems(List data) {
        // An empty list is a no-op. start is read before addAll, so the inserted range begins
        // right after the last existing row, header included: a header plus 5 items gives start 6,
        // and adding 3 notifies positions 6 to 8.
        if (data.size() > 0) {
            int start = getItemCount();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void clearPlayState() {
        // Stops playback, clears the flag of the row that was playing, refreshes its adapter
        // position (plus one with a header) and resets the index to -1, so a second call leaves
        // the items untouched.
        if (musicPlayer != null) {
            musicPlayer.stop();
            if (musicPlayer.getPlayIndex() != -1) {
                items.get(musicPlayer.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(musicPlayer.getPlayIndex() + (headerView == null ? 0 : 1));
                musicPlayer.setPlayIndex(-1);
            }
        }
    }

    //1-配音用户首页，2-动态用户首页, 3-音乐用户首页
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //有header，第一个item位置肯定属于0-header
        int type = getItemViewType(position);
        // Type 0, the header, matches no case and is left unbound; the other types convert the
        // adapter position back to an index into items.
        switch (type) {
            case 1:
                bindDubItem(holder, headerView != null ? (position - 1) : position);
                break;
            case 2:
                bindDynamicItem(holder, headerView != null ? (position - 1) : position);
                break;
            case 3:
                bindMusicItem(holder, headerView != null ? (position - 1) : position);
                break;
        }
    }

    //配音用户item处理
    private void bindDubItem(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder having built a ContentViewHolder for type 1.
        final ContentViewHolder vh = (ContentViewHolder) holder;
        final Map map = items.get(position);
        final String coverFile = map.get("coverFile") == null ? "" : map.get("coverFile").toString();
        final String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        final String productionIden = map.get("productionIden") == null ? "" : map.get("productionIden").toString();
        // The value is parsed from its string form. A missing time becomes 0 and shows the epoch
        // date, and non-numeric text throws NumberFormatException.
        final long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
        final String commentCount = map.get("commentCount") == null ? "0" : map.get("commentCount").toString();
        final String praiseCount = map.get("praiseCount") == null ? "0" : map.get("praiseCount").toString();
        // A missing value defaults to "1", which selects the unfilled like icon below; only "0"
        // shows the filled one.
        final String isPraise = map.get("isPraise") == null ? "1" : map.get("isPraise").toString();
        final String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();

        final String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
        final String joinIden = map.get("joinIden") == null ? "" : map.get("joinIden").toString();

        GlobalUtil.imageLoad(vh.ivCover, "https://media.example" + coverFile);
        vh.tvName.setText(videoName);
        vh.tvCommentCount.setText(commentCount);
        vh.tvLikeCount.setText(praiseCount);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String dateString = simpleDateFormat.format(new Date(createTime));
        vh.tvTime.setText(dateString);

        // Each badge is set both visible and gone because holders are recycled; setting only one
        // state would leave badges from an earlier row. joinIden "0", productionIden "hot" and
        // representIden "1" each turn on their badge.
        if ("0".equals(joinIden)) {
            vh.ivCombine.setVisibility(View.VISIBLE);
        } else {
            vh.ivCombine.setVisibility(View.GONE);
        }

        if ("hot".equals(productionIden)) {
            vh.ivHot.setVisibility(View.VISIBLE);
        } else {
            vh.ivHot.setVisibility(View.GONE);
        }

        if ("1".equals(representIden)) {
            vh.ivTop.setVisibility(View.VISIBLE);
        } else {
            vh.ivTop.setVisibility(View.GONE);
        }

        //item点击
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(UserDubVideoDetailActivity.createDetailIntent(context, dubId));
            }
        });

        if ("0".equals(isPraise)) {
            vh.ivDubPraise.setImageResource(R.mipmap.icon_show_like_count_yes);
        } else {
            vh.ivDubPraise.setImageResource(R.mipmap.icon_show_like_count);
        }
    }

    //动态用户首页，动态处理
    @SuppressLint("WrongConstant")
    private void bindDynamicItem(RecyclerView.ViewHolder holder, final int position) {
        // A holder of another class is skipped silently, so nothing is bound for this row.
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            final DynamicRcvAdapter.ContentViewHolder vh = (DynamicRcvAdapter.ContentViewHolder) holder;
            Map map = items.get(position);
            final String createId = map.get("createId") == null ? "" : map.get("createId").toString();
            // The cast needs the stored value to be an Integer; a missing id becomes -1 and is
            // passed on as is.
            final int dynamicId =map.get("dynamicId") == null ? -1 : (int) map.get("dynamicId");
            String images = map.get("images") == null ? "" : map.get("images").toString();
            String voiceStr = map.get("voice") == null ? "" : map.get("voice").toString();

            //照片处理
            Gson gson = new Gson();
            // images is expected to be a JSON array of objects. Gson returns null for an empty
            // string, hence the null check that follows.
            List<Map<String, Object>> photoList = gson.fromJson(images, new TypeToken<List<Map<String, Object>>>() {}.getType());
            // Only a non-empty photo list is handed to the nested image adapter, together with the
            // shared view pool.
            if (photoList != null && !photoList.isEmpty()) {
                //动态中的多张图片
                vh.imageAdapter.notifyDataForMap(photoList,recycledViewPool);
            }

            // The extra view is hidden for every dynamic row shown on this page.
            vh.extraView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(userId) && userId.equals(createId)) {
                vh.bindData(map, position, true);
            } else {
                vh.bindData(map, position, true);
            }

            //语音处理
            if (TextUtils.isEmpty(voiceStr)) {
                vh.voiceLayout.setVisibility(View.GONE);
            } else {
                // The voice JSON must hold "path" and "length"; a missing key throws
                // JSONException, which is caught below. The length in milliseconds is divided as
                // an int, so 4500 shows as 4 seconds.
                try {
                    JSONObject jsonObject = new JSONObject(voiceStr);
                    final String voicePath = jsonObject.getString("path");
                    int length = jsonObject.getInt("length") / 1000;
                    vh.tvVoiceLength.setText(Math.round(length) +"″");

                    vh.voiceLayout.setVisibility(View.VISIBLE);
                    vh.voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The player is fetched lazily, and this adapter registers itself once
                            // for start, finish and error callbacks.
                            if (musicPlayer == null) {
                                musicPlayer = MusicPlayerUtil.getInstance();
                                musicPlayer.setOnPlayFinishListener(OtherPeopleHomePageRVAdapter.this);//状态改变监听
                                musicPlayer.setOnPlayStartListener(OtherPeopleHomePageRVAdapter.this);//状态改变监听
                                musicPlayer.setOnPlayError(OtherPeopleHomePageRVAdapter.this);
                            }

                            //统一修改整个列表的播放状态
                            if (musicPlayer.isPlaying()) {
                                int index = musicPlayer.getPlayIndex();
                                musicPlayer.stop();
                                items.get(index).put("isPlay", false);
                                notifyItemChanged(index + (headerView == null ? 0 : 1));

                                if (index != position) {
                                    // The items index passed here becomes the play index that
                                    // playStart and playFinish later receive.
                                    musicPlayer.initMediaPlayer("https://media.example" + voicePath, position, false);
                                }
                            } else {
                                LogUtil.e("准备播放");
                                //最终的播放
                                musicPlayer.initMediaPlayer("https://media.example" + voicePath, position, false);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            vh.praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // This lambda captures position from bind time, so it reports the index
                        // into items, not the adapter position.
                        actionListener.onAction(position, "1");
                    }
                }
            });

            vh.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        // A tap on the comment area forwards the items index to the click
                        // listener.
                        itemClickListener.onClick(position);
                    }
                }
            });

            //点击整体
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a secondary listener set, the tap goes to it instead of opening the
                    // dynamic detail screen.
                    if (secondaryActionListener != null) {
                        secondaryActionListener.onAction(position, dynamicId + "");
                    } else {
                        context.startActivity(DynamicDetailActivity.createIntent(context,dynamicId,"-1"));
                    }
                }
            });

            //长按回调
            vh.contentView.setOnTouchListener(new LongPressTouchListener(new LongPressTouchListener.OnLongPressListener() {
                @Override
                public void onLongPress() {
                    if (secondaryActionListener != null) {
                        secondaryActionListener.onAction(position, dynamicId + "");
                    }
                }
            }));

        }
    }

    //音乐用户首页，音乐处理
    private void bindMusicItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder vh = (MusicViewHolder) holder;
            Map map = items.get(position);
            // These casts need Integer values in the map, and createTime below needs a Long;
            // missing keys default to zero.
            int commentCount = map.get("commentCount") == null ? 0 : (int) map.get("commentCount");
            int praiseCount = map.get("praiseCount") == null ? 0 : (int) map.get("praiseCount");
            int forwardCount = map.get("forwardCount") == null ? 0 : (int) map.get("forwardCount");
            int readCount = map.get("readCount") == null ? 0 : (int) map.get("readCount");
            String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();

            String singerName = map.get("singerName") == null ? "" : map.get("singerName").toString();
            String musicName = map.get("musicName") == null ? "" : map.get("musicName").toString();
            String nationality = map.get("nationality") == null ? "" : map.get("nationality").toString();
            final String musicId = map.get("musicId") == null ? "" : map.get("musicId").toString();
            long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
            String musicDesc = map.get("musicDesc") == null ? "" : map.get("musicDesc").toString();
            /*
             * 封面
             */
            if (!TextUtils.isEmpty(coverPath)) {
                vh.ivMusicPhoto.setBorderWidth(DensityUtil.dip2px(context, 2));
                vh.ivMusicPhoto.setBorderColor(0xffffffff);
                GlobalUtil.imageLoad(vh.ivMusicPhoto, "https://media.example" + coverPath);
            } else {
                vh.ivMusicPhoto.setBorderWidth(0);
                vh.ivMusicPhoto.setImageResource(R.mipmap.icon_music_rotary);
            }

            vh.tvTitle.setText(musicName);
            vh.tvMusicAuthor.setText("歌手：" + singerName + " — " + nationality);
            vh.tvCommentCount.setText(TextUtil.intFormatFloat(commentCount));
            vh.tvPraise.setText(TextUtil.intFormatFloat(praiseCount));
            vh.tvShare.setText(TextUtil.intFormatFloat(forwardCount));
            vh.tvListenCount.setText(TextUtil.intFormatFloat(readCount));
            vh.tvTime.setText(DateUtil.longToString(createTime, "yyyy/MM/dd"));
            vh.tvMusicDesc.setText(musicDesc);

            //恢复ui
            vh.rlMusicBg.setBackgroundResource(R.drawable.bg_radius50_gray_f4);
            vh.ivMusicPlay.setImageResource(R.mipmap.icon_music_play_dark);
            vh.tvMusicAuthor.setTextColor(Color.parseColor("#686868"));

            //音乐item点击
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens the music screen for this row's musicId.
                    context.startActivity(MusicMainActivity.createIntentWithMusicId(context, musicId));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 yields the header holder only when a header exists; an unknown type falls through
        // to the dub layout.
        if (headerView != null && viewType == 0) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_other_user_dub_list, parent, false);
            return new ContentViewHolder(rootView);
        } else if (viewType == 2){
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, parent, false);
            return new DynamicRcvAdapter.ContentViewHolder(rootView);
        }else if (viewType == 3){
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_music_user, parent, false);
            return new MusicViewHolder(rootView);
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_other_user_dub_list, parent, false);
        return new ContentViewHolder(rootView);
    }

    //回调item点击
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //回调动作
    public interface OnItemActionListener {
        /**
         * The second argument carries either a dynamic id or, for praise taps, the code "1".
         */
        void onAction(int postion, String dynamicId);
    }

    public void setOnEventListener(OnEventListener listener){
        
    }
    @Override
    public void playError() {
        if (viewType == 2){
            ToastUtil.showCenter(context,"语音播放失败!");
        }else if (viewType == 3){
            ToastUtil.showCenter(context,"音乐播放失败!");
        }
    }

    @Override
    public void playFinish(int i) {
        if (viewType == 2|| viewType == 3){
            items.get(i).put("isPlay", false);
            notifyItemChanged(i + (headerView == null ? 0 : 1));
        }
        LogUtil.e("播放结束");
    }

    @Override
    public void playStart(int i) {
        if (viewType == 2|| viewType == 3){
            items.get(i).put("isPlay", true);
            notifyItemChanged(i + (headerView == null ? 0 : 1));
        }
        LogUtil.e("播放开始");
    }

    //音乐viewHolder
    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView tvTime;
        public TextView tvTitle;
        public TextView tvMusicAuthor;
        public ImageView ivMusicPlay;
        public CircleImageView ivMusicPhoto;
        public TextView tvCommentCount;
        public TextView tvPraise;
        public TextView tvShare;
        public TextView tvListenCount;
        public TextView tvMusicDesc;
        public RelativeLayout rlMusicBg;

        public MusicViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            FrameLayout fl_photo = rootView.findViewById(R.id.fl_photo);
            tvTime = rootView.findViewById(R.id.tv_time);
            tvTitle = rootView.findViewById(R.id.tv_title);
            tvMusicAuthor = rootView.findViewById(R.id.tv_music_author);
            ivMusicPlay = rootView.findViewById(R.id.iv_music_play);
            ivMusicPhoto = rootView.findViewById(R.id.iv_music_photo);
            FrameLayout fl_yujian = rootView.findViewById(R.id.fl_yujian);
            tvCommentCount = rootView.findViewById(R.id.tv_commentCount);
            tvPraise = rootView.findViewById(R.id.tv_praise);
            tvShare = rootView.findViewById(R.id.tv_share);
            tvListenCount = rootView.findViewById(R.id.tv_listen_count);
            tvMusicDesc = rootView.findViewById(R.id.tv_music_desc);
            rlMusicBg = rootView.findViewById(R.id.rl_music_bg);
        }


    }

    /**
     * Wraps the supplied header view unchanged; onBindViewHolder never binds anything into it.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    //配音content-viewHolder
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView ivCover;
        public TextView tvName;
        public TextView tvTime;
        public TextView ivHot;
        public TextView ivTop;
        public TextView ivCombine;
        public TextView tvLikeCount;
        public TextView tvCommentCount;
        public ImageView ivDubPraise;

        public ContentViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            ivCover = rootView.findViewById(R.id.iv);
            tvName = rootView.findViewById(R.id.tv_name);
            tvTime = rootView.findViewById(R.id.tv_time);
            ivHot = rootView.findViewById(R.id.iv_hot);
            ivTop = rootView.findViewById(R.id.iv_top);
            ivCombine = rootView.findViewById(R.id.iv_combine);
            tvLikeCount = rootView.findViewById(R.id.tv_like_count);
            tvCommentCount = rootView.findViewById(R.id.tv_comment_count);
            ivDubPraise = rootView.findViewById(R.id.iv_dub_praise);

        }
    }
}
