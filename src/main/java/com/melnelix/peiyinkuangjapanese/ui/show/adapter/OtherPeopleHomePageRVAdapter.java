/*
 * Feeds a RecyclerView on another user's home page that shows one kind of row at a time (dubbing
 * videos, dynamic posts or music entries), chosen by itemType and optionally placed below a single
 * header view. Each row is bound from a Map in the shared list, and list indexes are shifted by
 * one adapter position whenever a header is set. Dynamic rows can play a voice clip through the
 * shared MusicPlayerUtil. The adapter registers itself as that player's start, finish and error
 * listener, and it records the playing row in the map's "isPlay" entry before redrawing that row.
 * Taps are forwarded to listeners supplied through setters, or they open detail activities
 * directly.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.listener.LinkMovementMethodOverride;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnDeleteDynamicListener;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnImgItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

/**
 * Implements the three MusicPlayerUtil callbacks so that voice playback started from a row reports
 * back here and the matching row can be redrawn.
 */
@SuppressLint("WrongConstant")
public class OtherPeopleHomePageRVAdapter extends RecyclerView.Adapter implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {

    /**
     * View type codes. TYPE_HEADER is returned only for position 0 when a header exists. Every
     * other row takes one of the remaining three types from itemType, so one adapter instance
     * never mixes row kinds.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_DYNAMIC = 2;
    private static final int TYPE_MUSIC = 3;

    /**
     * The single header view. When it is non-null it occupies adapter position 0, and every list
     * index equals the adapter position minus one.
     */
    private View headerView;
    /**
     * Row data, one map per row. Values are read with null defaults, and some are cast to Integer
     * or Long, so the maps must store those boxed types. The "isPlay" entry is written by the
     * playback code.
     */
    private List<Map<String, Object>> list;
    /**
     * Id of the signed-in user, read once at construction and compared with each dynamic's creator
     * id.
     */
    private String userId;
    private Context context;
    private OnImgItemClickListener clickListener;
    private OnDeleteDynamicListener dynamicListener;
    private OnPraiseClickListener praiseClickListener;
    /**
     * Created on the first voice tap from the shared singleton and null until then, which is why
     * resetAndRelease and stopDynamicPlay check it before use.
     */
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Reuses the praise interface to report row taps, with the dynamic id passed as text in the
     * second argument. When it is null, row taps open the detail activity instead.
     */
    private OnPraiseClickListener toDetaillistener;
    private OnItemClickListener operateListener;

    /**
     * Pool handed to each dynamic row's image grid on every bind. It stays null if setPool is
     * never called.
     */
    private RecyclerView.RecycledViewPool pool;
    /**
     * Decides the row kind for every non-header position and defaults to dubbing videos. Any value
     * other than TYPE_CONTENT or TYPE_MUSIC yields dynamic rows.
     */
    private int itemType = TYPE_CONTENT;


    /**
     * Wraps the caller's header view as is. Because there is only one header view, every header
     * holder wraps the same instance.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Leaves the list null, so getItemCount returns 0 until setData supplies rows.
     */
    public OtherPeopleHomePageRVAdapter( Context context) {
        this.context = context;
        userId = SettingUtil.getUserInfo(context).getUserId();
    }

    /**
     * Stores the caller's list itself, and addData later appends into this same list.
     */
    public OtherPeopleHomePageRVAdapter( Context context, List list) {
        this.context = context;
        this.list = list;
        userId = SettingUtil.getUserInfo(context).getUserId();
    }


    /**
     * Views for one dubbing video row, looked up once when the holder is created so that binding
     * does no lookups.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public SelectableRoundedImageView iv;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLikeCount;
        public ImageView iv_dub_praise;
        public TextView tvCommentCount;
        public TextView ivHot;
        public TextView ivTop;
        public View rootView;
        public TextView iv_combine;

        public ContentViewHolder(View rootView) {
            super(rootView);
            this.rootView=rootView;
            iv = rootView.findViewById(R.id.iv);
            tvName = rootView.findViewById(R.id.tv_name);
            tvTime = rootView.findViewById(R.id.tv_time);
            ivHot = rootView.findViewById(R.id.iv_hot);
            ivTop = rootView.findViewById(R.id.iv_top);
            iv_combine = rootView.findViewById(R.id.iv_combine);
            tvLikeCount = rootView.findViewById(R.id.tv_like_count);
            tvCommentCount = rootView.findViewById(R.id.tv_comment_count);
            iv_dub_praise = rootView.findViewById(R.id.iv_dub_praise);
        }
    }

    /**
     * Views for one music row, found once per holder.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public FrameLayout fl_photo;
        public TextView tv_time;
        public ImageView iv_music_play;
        public FrameLayout fl_yujian;
        public TextView tv_listen_count;
        public TextView tv_title;
        public TextView tv_music_author;
        public CircleImageView iv_music_photo;
        public TextView tv_commentCount;
        public TextView tv_praise;
        public TextView tv_share;
        public TextView tv_music_desc;
        public RelativeLayout rl_music_bg;

        public MusicViewHolder(View rootView) {
            super(rootView);
            this.rootView=rootView;
            fl_photo=rootView.findViewById(R.id.fl_photo);
            tv_time=rootView.findViewById(R.id.tv_time);
            tv_title=rootView.findViewById(R.id.tv_title);
            tv_music_author=rootView.findViewById(R.id.tv_music_author);
            iv_music_play=rootView.findViewById(R.id.iv_music_play);
            iv_music_photo=rootView.findViewById(R.id.iv_music_photo);
            fl_yujian=rootView.findViewById(R.id.fl_yujian);
            tv_commentCount=rootView.findViewById(R.id.tv_commentCount);
            tv_praise=rootView.findViewById(R.id.tv_praise);
            tv_share=rootView.findViewById(R.id.tv_share);
            tv_listen_count=rootView.findViewById(R.id.tv_listen_count);
            tv_music_desc=rootView.findViewById(R.id.tv_music_desc);
            rl_music_bg=rootView.findViewById(R.id.rl_music_bg);
        }
    }

    @Override
    public int getItemCount() {
        // With a header and 5 rows this returns 6, and without a header it returns 5. A null list
        // gives 0 even when a header is set, so the header appears only once data exists.
        if (list != null) {
            return headerView == null ? list.size() : list.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) { //看header是否为空，为空则列表从0开始算，不为空从1开始算
        // Without a header every position, including 0, is a data row of the kind chosen by
        // itemType.
        if (headerView == null) {
            if (itemType == TYPE_CONTENT) {
                return TYPE_CONTENT;
            }else if (itemType == TYPE_MUSIC) {
                return TYPE_MUSIC;
            }
            return TYPE_DYNAMIC;
        }
        // With a header only position 0 is the header and the rest follow itemType. For example,
        // itemType TYPE_MUSIC gives types 0, 3, 3, 3.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (itemType == TYPE_CONTENT) {
            return TYPE_CONTENT;
        }else if (itemType == TYPE_MUSIC) {
            return TYPE_MUSIC;
        }
        return TYPE_DYNAMIC;
    }

    /**
     * Stops playback and clears the row that was playing. Its "isPlay" flag is set false, the row
     * is redrawn at its list index plus the header offset, and the player index is reset to -1 so
     * no row counts as active. Nothing happens if no voice was ever tapped.
     */
    public void resetAndRelease(){
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stop();
            int playIndex = musicPlayerUtil.getPlayIndex();
            if (playIndex != -1) {
                Map<String, Object> map = list.get(playIndex);
                map.put("isPlay", false);
                notifyItemChanged(playIndex + (headerView == null ? 0 : 1));
                musicPlayerUtil.setPlayIndex(-1);
            }
        }
    }

    /**
     * Performs the same stop-and-clear as resetAndRelease but sends no adapter notification, so
     * the cleared flag shows only when that row is next bound.
     */
    public void stopDynamicPlay(){
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stop();
            int playIndex = musicPlayerUtil.getPlayIndex();
            if (playIndex != -1) {
                Map<String, Object> map = list.get(playIndex);
                map.put("isPlay", false);
                musicPlayerUtil.setPlayIndex(-1);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch converts the adapter position into a list index by subtracting the header.
        // For example, with a header, position 3 binds list entry 2.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_CONTENT:
                int tmp;
                if (headerView != null) {
                    tmp = position-1;
                } else {
                    tmp = position;
                }
                setContentData(holder, tmp);
                break;
            case TYPE_DYNAMIC: {
                int index;
                if (headerView != null) {
                    index = position-1;
                } else {
                    index = position;
                }
                setDynamicData(holder, index);
                break;
            }
            case TYPE_MUSIC: {
                int index;
                if (headerView != null) {
                    index = position-1;
                } else {
                    index = position;
                }
                setMusicData(holder, index);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The instanceof check skips binding when a holder of another kind arrives. Counts must be
     * stored as Integer and createTime as Long. Missing numbers show 0 and missing text fields
     * become empty strings.
     */
    private void setMusicData(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder  viewHolder = (MusicViewHolder) holder;
            Map<String, Object> map = list.get(position);
            int commentCount = map.get("commentCount")==null ? 0:(int)map.get("commentCount");
            int praiseCount =  map.get("praiseCount")==null ? 0:(int)map.get("praiseCount");
            int forwardCount =  map.get("forwardCount")==null ? 0:(int)map.get("forwardCount");
            int readCount =  map.get("readCount")==null ? 0:(int)map.get("readCount");
            String coverPath =  map.get("coverPath")==null ? "":map.get("coverPath").toString();
            String singerName =  map.get("singerName")==null ? "":map.get("singerName").toString();
            String musicName =  map.get("musicName")==null ? "":map.get("musicName").toString();
            String nationality =  map.get("nationality")==null ? "":map.get("nationality").toString();
            String musicId =  map.get("musicId")==null ? "":map.get("musicId").toString();
            String musicDesc = "";
            long createTime = map.get("createTime")==null ? 0:(long)map.get("createTime");
            if (map.get("musicDesc")!=null) {
                musicDesc = map.get("musicDesc").toString();
            }
            // A cover path gets a 2dp white border and is loaded from the media base address.
            // Without one the border is removed and a built-in icon is shown, so a recycled holder
            // does not keep the previous row's cover.
            if (!TextUtils.isEmpty(coverPath)) {
                viewHolder.iv_music_photo.setBorderWidth(DensityUtil.dip2px(context, 2));
                viewHolder.iv_music_photo.setBorderColor(Color.WHITE);
                GlobalUtil.imageLoad(viewHolder.iv_music_photo, "https://media.dubbing.example" +coverPath);
            }else {
                viewHolder.iv_music_photo.setBorderWidth(0);
                viewHolder.iv_music_photo.setImageResource(R.mipmap.icon_music_rotary);
            }
            viewHolder.tv_title.setText(musicName);
            viewHolder.tv_music_author.setText("歌手："+singerName+" — "+nationality);
            viewHolder.tv_commentCount.setText(TextUtil.intFormatFloat(commentCount));
            viewHolder.tv_praise.setText(TextUtil.intFormatFloat(praiseCount));
            viewHolder.tv_share.setText(TextUtil.intFormatFloat(forwardCount));
            viewHolder.tv_listen_count.setText(TextUtil.intFormatFloat(readCount));
            viewHolder.tv_time.setText(DateUtil.longToString(createTime, "yyyy/MM/dd"));
            viewHolder.tv_music_desc.setText(musicDesc);

            // These styles are applied on every bind regardless of the data, so each holder looks
            // the same whatever row it showed before.
            viewHolder.rl_music_bg.setBackgroundResource(R.drawable.bg_radius50_gray_f4);
            viewHolder.iv_music_play.setImageResource(R.mipmap.icon_music_play_dark);
            viewHolder.tv_music_author.setTextColor(Color.parseColor("#686868"));
            // The listener captures this row's musicId, so it is replaced on every bind to match
            // the current row.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(MusicMainActivity.getJumpIntent(context, musicId));
                }
            });

        }
    }

    /**
     * A state of "0" means liked and shows the lit icon with red text. Any other value, including
     * null, shows the unlit icon with gray text. The count text is set first in both cases.
     */
    private void setPraiseState(String state, ImageView imageView, String praiseCount, TextView tv) {
        tv.setText(praiseCount);
        if ("0".equals(state)) {
            imageView.setImageResource(R.mipmap.icon_praise_yes);
            tv.setTextColor(context.getResources().getColor(R.color.red_e72431));
        } else {
            imageView.setImageResource(R.mipmap.icon_praise_no);
            tv.setTextColor(context.getResources().getColor(R.color.gray_686868));
        }
    }

    /**
     * Follows the same rule as setPraiseState, except that the not-liked look uses a white icon
     * and white text.
     */
    private void setImgPraiseState(String state, ImageView imageView, String praiseCount, TextView tv) {
        tv.setText(praiseCount);
        if ("0".equals(state)) {
            imageView.setImageResource(R.mipmap.icon_praise_yes);
            tv.setTextColor(context.getResources().getColor(R.color.red_e72431));
        } else {
            imageView.setImageResource(R.mipmap.icon_praise_no_white);
            tv.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type is used only while a header view is set. Otherwise a type of 0 falls
        // through to the final branch.
        if (headerView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }
        /*将xml文件转变为View对象*/
        View view;
        if (viewType==TYPE_CONTENT) {
            view = LayoutInflater.from(context).inflate(R.layout.item_other_user_dub_list, parent, false);
            return new ContentViewHolder(view);
        }
        else if (viewType==TYPE_DYNAMIC) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, parent, false);
            // Dynamic rows reuse the holder class from DynamicRcvAdapter, and setDynamicData fills
            // its fields.
            return new DynamicRcvAdapter.ContentViewHolder(view);
        }
        else if (viewType==TYPE_MUSIC) {
            view = LayoutInflater.from(context).inflate(R.layout.item_music_user, parent, false);
            return new MusicViewHolder(view);
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.item_other_user_dub_list, parent, false);
            return new ContentViewHolder(view);
        }
    }

    /**
     * 填入视频配音列表数据
     */
    private void setContentData(RecyclerView.ViewHolder holder, int position) {
        // Unlike the other binders this casts without an instanceof check. It relies on
        // getItemViewType and onCreateViewHolder agreeing on TYPE_CONTENT.
        ContentViewHolder contentViewHolder= (ContentViewHolder) holder;
        String iv,tvName,productionIden,createTime,commentCount,praiseCount,isPraise,dubId,representIden,joinIden;
        Map<String, Object> map = list.get(position);
        iv =map.get("coverFile")==null ? "" : map.get("coverFile").toString();//封面路径
        tvName = map.get("videoName")==null ? "" :map.get("videoName").toString();//视频名称
        productionIden= map.get("productionIden")==null ? "" :map.get("productionIden").toString(); //是否是hot
        // A missing createTime becomes "0", which Long.parseLong accepts and which formats as the
        // epoch date.
        createTime = map.get("createTime")==null ? "0" :map.get("createTime").toString();  //创建时间(时间戳)
        // Counts are shown as raw text here, while music rows format theirs through TextUtil.
        commentCount=map.get("commentCount")==null ? "0" :map.get("commentCount").toString();//评论数
        praiseCount=map.get("praiseCount")==null ? "0" :map.get("praiseCount").toString();
        isPraise=map.get("isPraise")==null ? "1" :map.get("isPraise").toString();  //0为亮，1为暗
        dubId=map.get("dubId")==null ? "" :map.get("dubId").toString();
        representIden=map.get("representIden")==null ? "" :map.get("representIden").toString();//：是否具备代表作品资格（0：不具备，1：具备）
        joinIden=map.get("joinIden")==null ? "" :map.get("joinIden").toString();
        GlobalUtil.imageLoad(contentViewHolder.iv, "https://media.dubbing.example"+iv);
        contentViewHolder.tvName.setText(tvName);
        contentViewHolder.tvCommentCount.setText(commentCount);
        contentViewHolder.tvLikeCount.setText(praiseCount);
        // A new formatter is built on every bind, and the timestamp is read as milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        contentViewHolder.tvTime.setText(dateFormat.format(new Date(Long.parseLong(createTime))));
        // Badges follow codes in the map: joinIden "0" shows the combine badge, productionIden
        // "hot" shows the hot badge and representIden "1" shows the top badge. Each badge is
        // hidden otherwise, so recycled holders never keep a stale badge.
        if ("0".equals(joinIden)) {
            contentViewHolder.iv_combine.setVisibility(View.VISIBLE);
        }else {
            contentViewHolder.iv_combine.setVisibility(View.GONE);
        }

        if ("hot".equals(productionIden)) {
            contentViewHolder.ivHot.setVisibility(View.VISIBLE);
        }else {
            contentViewHolder.ivHot.setVisibility(View.GONE);
        }
        if ("1".equals(representIden)) {
            contentViewHolder.ivTop.setVisibility(View.VISIBLE);
        }else {
            contentViewHolder.ivTop.setVisibility(View.GONE);
        }
        // The listener captures dubId, so it is set on every bind to match the current row.
        contentViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context, dubId));
            }
        });
        // isPraise defaults to "1" when missing, so only an explicit "0" shows the lit like icon.
        if ("0".equals(isPraise)) {
            contentViewHolder.iv_dub_praise.setImageResource(R.mipmap.icon_show_like_count_yes);
        }else {
            contentViewHolder.iv_dub_praise.setImageResource(R.mipmap.icon_show_like_count);
        }
    }


    /**
     * 填入动态列表数据
     */
    @SuppressLint("WrongConstant")
    private void setDynamicData(RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView", "ListView"}) int position) {
        // Binding is skipped when the holder is not a dynamic holder. Here position is already the
        // list index, and every listener below captures it for its callbacks.
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            DynamicRcvAdapter.ContentViewHolder contentViewHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
            Map<String, Object> map = list.get(position);
            String createId = map.get("createId")==null ? "" :map.get("createId").toString();
            // dynamicId must be stored as an Integer. A missing id becomes -1 and is still passed
            // to the listeners and the detail activity.
            int dynamicId = map.get("dynamicId")==null ? -1 :(int)map.get("dynamicId");
            String imagesStr = "", voiceStr = "";
            imagesStr = map.get("images")==null ? "":map.get("images").toString();
            if (map.get("voice")!=null) {
                voiceStr = map.get("voice").toString();
            }
            Gson gson = new Gson();

            // Gson returns null for an empty string, hence the null check. The image grid is
            // hidden when there is no image.
            List images = gson.fromJson(imagesStr, new TypeToken<List<Map<?, ?>>>() {}.getType()); //转换成list
            if (images != null && !images.isEmpty()) {
                contentViewHolder.ngv_img.setVisibility(View.VISIBLE);
                contentViewHolder.ngv_img.notifyDataForMap(images, pool);
            } else {
                contentViewHolder.ngv_img.setVisibility(View.GONE);
            }
            // The follow button is always hidden on this page.
            contentViewHolder.mTvFollow.setVisibility(View.GONE);  //关注按钮
            if (!TextUtils.isEmpty(userId) && userId.equals(createId)) {
                contentViewHolder.setData(map, position, true);
            }else {
                contentViewHolder.setData(map, position, true);
            }

            // Empty voice text hides the voice bar. Otherwise the JSON needs "path" and "length"
            // keys, and a parse failure only prints the stack trace.
            if (TextUtils.isEmpty(voiceStr)) {
                contentViewHolder.fl_voice.setVisibility(View.GONE);
            }else {
                try {
                    JSONObject object = new JSONObject(voiceStr);
                    String path = object.getString("path");
                    // The length is in milliseconds and is rounded to whole seconds for display.
                    float length = object.getInt("length")/1000f;

                    // For example, a length of 2600 becomes 2.6 and is shown as 3″.
                    contentViewHolder.tv_voice_time.setText(Math.round(length) +"″");
                    contentViewHolder.fl_voice.setVisibility(View.VISIBLE);
                    contentViewHolder.fl_voice.setOnClickListener(new View.OnClickListener() { //点击语音
                        @Override
                        public void onClick(View v) { //数据进行播放操作
                            // The first tap fetches the shared player and registers this adapter
                            // for its start, finish and error callbacks. Later taps reuse the same
                            // player.
                            if (musicPlayerUtil == null) {
                                musicPlayerUtil = MusicPlayerUtil.getInstance();
                                musicPlayerUtil.setOnPlayFinishListener(OtherPeopleHomePageRVAdapter.this);
                                musicPlayerUtil.setOnPlayStartListener(OtherPeopleHomePageRVAdapter.this);
                                musicPlayerUtil.setOnPlayError(OtherPeopleHomePageRVAdapter.this);
                            }
                            // A tap while something plays stops it and clears that row's flag, and
                            // a new clip starts only if a different row was tapped. So with row 2
                            // playing, tapping row 5 clears row 2 and starts row 5, while tapping
                            // row 2 just stops playback.
                            if (musicPlayerUtil.isPlaying()) {  //正在播放
                                int playIndex = musicPlayerUtil.getPlayIndex();
                                musicPlayerUtil.stop();
                                Map<String, Object> oMap = list.get(playIndex);
                                oMap.put("isPlay", false);
                                // The player holds list indexes, so the header offset is added to
                                // reach the adapter position.
                                notifyItemChanged(playIndex+(headerView==null ? 0 : 1));
                                if (playIndex != position) {
                                    // The clip is started together with this row's list index, and
                                    // the callbacks below treat the index they receive as a list
                                    // index.
                                    musicPlayerUtil.initMediaPlayer("https://media.dubbing.example" +path, position, false);
                                }
                            }else {
                                LogUtil.e("准备播放");
                                musicPlayerUtil.initMediaPlayer("https://media.dubbing.example" +path, position, false);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The second argument is always "1" here, and the listener decides what to do with the
            // tapped row.
            contentViewHolder.tv_praiseCount.setOnClickListener(new View.OnClickListener() { //点赞按钮
                @Override
                public void onClick(View v) {
                    if (praiseClickListener != null) {
                        praiseClickListener.click(position, "1");
                    }
                }
            });

            contentViewHolder.mIvMoreActions.setOnClickListener(new View.OnClickListener() { //点击三个点
                @Override
                public void onClick(View v) {
                    if (operateListener != null) {
                        operateListener.onClick(position);
                    }
                }
            });

            // A registered detail listener takes precedence. Without one, the detail activity
            // opens directly with "-1" as its second argument.
            contentViewHolder.rootView.setOnClickListener(new View.OnClickListener() { //点击列表跳转到动态详情页
                @Override
                public void onClick(View v) {
                    if (toDetaillistener != null) {
                        toDetaillistener.click(position, dynamicId+"");
                    }else {
                        context.startActivity(DynamicDetailActivity.getJumpIntent(context, dynamicId, "-1"));
                    }
                }
            });
            // Taps on the text that the override reports as outside any span go to the detail
            // listener only. Unlike a row tap, nothing opens when no listener is set.
            contentViewHolder.tv_dynamic_content.setOnTouchListener(new LinkMovementMethodOverride(new LinkMovementMethodOverride.IClickNoSpanListener() {
                @Override
                public void onClickNoSpan() {  //点击内容跳转到动态详情页
                    if (toDetaillistener != null) {
                        toDetaillistener.click(position, dynamicId+"");
                    }
                }
            }));
        }

    }

    /**
     * Clears the finished row's "isPlay" flag and redraws it at its index plus the header offset,
     * but only in dynamic or music mode. In dubbing mode only the log line runs.
     */
    @Override
    public void playFinish(int index) {
        if (itemType == TYPE_DYNAMIC || itemType == TYPE_MUSIC) {
            Map<String, Object> map = list.get(index);
            map.put("isPlay", false);
            notifyItemChanged(index+(headerView==null ? 0:1));
        }
        LogUtil.e("播放结束");
    }

    /**
     * The counterpart of playFinish: it marks the row as playing and redraws it, again only in
     * dynamic or music mode.
     */
    @Override
    public void playStart(int index) {
        if (itemType == TYPE_DYNAMIC || itemType == TYPE_MUSIC) {
            Map<String, Object> map = list.get(index);
            map.put("isPlay", true);
            notifyItemChanged(index+(headerView==null ? 0:1));
        }
        LogUtil.e("播放开始");
    }

    /**
     * Shows a toast naming voice or music depending on itemType. In dubbing mode errors produce no
     * message.
     */
    @Override
    public void playError() {
        if (itemType == TYPE_DYNAMIC) {
            ToastUtil.showCenter(context, "语音播放失败!");
        }else if (itemType == TYPE_MUSIC) {
            ToastUtil.showCenter(context, "音乐播放失败!");
        }

    }

    /**
     * Appends rows and notifies only the inserted range. start is the item count before adding,
     * which already equals the adapter position of the first new row: with a header and 4 rows it
     * is 5, that is, list index 4 plus one. An empty batch does nothing, and the list must have
     * been set beforehand.
     */
    public void addData(List lists) {
        if (lists.size()>0) {
            int start = getItemCount();
            list.addAll(lists);
            notifyItemRangeInserted(start,lists.size());
        }
    }

    /**
     * Callback shared by the praise tap and the detail tap. The meaning of the string depends on
     * which setter registered the listener.
     */
    public interface OnPraiseClickListener {
        void click(int position, String praiseCount);
    }

    public void setDynamicListener(OnDeleteDynamicListener dynamicListener) {
        this.dynamicListener = dynamicListener;
    }


    /**
     * Replaces the header and refreshes every row. Setting a header shifts each list row down by
     * one adapter position.
     */
    public void setHeaderView(View view) {
        headerView = view;
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the caller's list and redraws all rows.
     */
    public void setData( List dataList) {
        list = dataList;
        notifyDataSetChanged();
    }

    public void setPraiseClickListener(OnPraiseClickListener list) {
        this.praiseClickListener = list;
    }

    public void setClickListener( OnImgItemClickListener list) {
        this.clickListener = list;
    }

    /**
     * The pool is read on each dynamic bind, so rows bound earlier keep the pool they were given.
     */
    public void setPool( RecyclerView.RecycledViewPool pool) {
        this.pool = pool;
    }

    public void setToDetaillistener( OnPraiseClickListener list) {
        this.toDetaillistener = list;
    }

    public void setOperateListener(OnItemClickListener list) {
        this.operateListener = list;
    }

    /**
     * Sends no change notification. Rows already on screen keep their old kind until the adapter
     * is refreshed, for example through setData.
     */
    public void setItemType(int type) {
        this.itemType = type;
    }
}
