/*
 * Binds a feed of posts, each a string-keyed map, into rows that share one layout. For each row,
 * setContentData parses the "images" JSON into the nine-image grid and the "voice" JSON into a
 * playable clip. It compares the current user id with the post's creator id to decide whether the
 * follow and operation buttons show, then hands the text, avatar, label and counter fields to
 * ContentViewHolder.setData. Taps go to optional listeners registered through the setters. Voice
 * playback runs through the shared MusicPlayerUtil, whose start and finish callbacks write an
 * "isPlay" flag into the row map and refresh that row so setData can start or stop the playing
 * animation.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.LinkMovementMethodOverride;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicLabelActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnFollowClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NineGridImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

/**
 * Every row uses the same view type. The adapter registers itself as the player's start, finish
 * and error callback, and resetAndRelease removes that registration again.
 */
@SuppressLint("WrongConstant")
public class DynamicRcvAdapter extends RcvBaseAdapter<Map<String, Object>> implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {

    /**
     * Stays null until the first voice tap, and becomes null again after resetAndRelease. The next
     * voice tap re-fetches the player and re-attaches the callbacks.
     */
    private MusicPlayerUtil mMusicPlayerUtil;

    /**
     * The click listeners are all optional; a tap whose listener is null does nothing. The follow
     * listener receives only the row position, so it must read the row from the data itself.
     */
    private OnFollowClickListener focusClickListener;
    /**
     * Shares OnPraiseClickListener with the praise listener. It receives the post's dynamicId as a
     * string, or "-1" when the map has no "dynamicId".
     */
    private OnPraiseClickListener toDetailListener;
    /**
     * Receives the row position and the constant "1" on every praise tap, whatever the row's
     * current praise state is.
     */
    private OnPraiseClickListener praiseClickListener;
    private OnItemClickListener operateListener;
    /**
     * Told which creator to hide when the operation icon of another user's post is tapped.
     */
    private OnNoLookListener delListener;
    /**
     * Read from SettingUtil only when setUserId runs. Rows whose createId equals it are treated as
     * the user's own posts, and an empty value makes every row count as someone else's.
     */
    private String userId;

    /**
     * Receives the row position, the creator id of that row and the tapped view.
     */
    public interface OnNoLookListener {
        void noLook(int position, String noLookId, View view);
    }

    /**
     * The second argument is a string whose meaning depends on the caller: a dynamicId for opening
     * details, or "1" for a praise tap.
     */
    public interface OnPraiseClickListener {
        void click(int position, String iden);
    }

    public DynamicRcvAdapter(Context context) {
        // Starts with no data; rows come from the base adapter's data handling.
        this(context, null);
        setUserId();
    }

    public DynamicRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
        setUserId();
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Only one view type is ever created, so viewType is ignored.
        return new ContentViewHolder(parent, R.layout.item_dynamic_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        if (holder instanceof ContentViewHolder) {
            setContentData(((ContentViewHolder) holder), position);
        }
    }

    private void setContentData(final ContentViewHolder holder, final int position) {
        // A missing key falls back to "" or -1. A present "dynamicId" must be an Integer, because
        // the (int) cast fails on any other boxed number type.
        Map<String, Object> data = mData.get(position);
        final String createId = data.get("createId") != null ? data.get("createId").toString() : "";
        final int dynamicId = data.get("dynamicId") != null ? (int) data.get("dynamicId") : -1;
        String images = data.get("images") != null ? (data.get("images").toString()) : "";
        // The "voice" value is itself a JSON object string that must hold "path" and "length".
        String content = data.get("voice") != null ? (data.get("voice").toString()) : "";
        Gson gson = new Gson();
        // A missing or empty "images" value yields no usable list, and then the grid is hidden.
        List<Map<String, Object>> list = gson.fromJson(images, new TypeToken<List<Map<?, ?>>>() {
        }.getType());

        if (list != null && !list.isEmpty()) {
            holder.ngv_img.setVisibility(View.VISIBLE);
            holder.ngv_img.notifyDataForMap(list, null);
        } else {
            holder.ngv_img.setVisibility(View.GONE);
        }

        // For an own post, setData is told isDelete = true, so it leaves the follow button hidden.
        // No operation click handler is set on that branch.
        if (!TextUtils.isEmpty(userId) && userId.equals(createId)) {
            holder.mTvFollow.setVisibility(View.GONE);
            holder.iv_operation.setVisibility(View.GONE);
            holder.setData(data, position, true);
        } else {
            holder.mTvFollow.setVisibility(View.VISIBLE);
            holder.iv_operation.setVisibility(View.VISIBLE);
            holder.setData(data, position, false);
            // The handler is replaced on every bind, so the position it captures always matches
            // the current row.
            holder.iv_operation.setOnClickListener(v -> {
                if (null == delListener) return;
                delListener.noLook(position, createId, v);

            });
        }

        // An empty voice string hides the clip frame before any JSON parsing is attempted.
        if (TextUtils.isEmpty(content)) {
            holder.fl_voice.setVisibility(View.GONE);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // The path is relative; it is appended to the media host when the clip is played.
                String path = jsonObject.getString("path");
                // "length" is in milliseconds and is rounded to whole seconds, so 2500 shows as 3″.
                float length = jsonObject.getInt("length") / 1000f;
                holder.tv_voice_time.setText(Math.round(length) + "″");
                holder.fl_voice.setVisibility(View.VISIBLE);
                holder.fl_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is fetched lazily and shared, so its listeners are attached
                        // on the first voice tap and again after each release.
                        if (mMusicPlayerUtil == null) {
                            mMusicPlayerUtil = MusicPlayerUtil.getInstance();
                            mMusicPlayerUtil.setOnPlayFinishListener(DynamicRcvAdapter.this);
                            mMusicPlayerUtil.setOnPlayStartListener(DynamicRcvAdapter.this);
                            mMusicPlayerUtil.setOnPlayError(DynamicRcvAdapter.this);
                        }
                        // A tap while something is playing always stops it and clears the old
                        // row's flag. A new clip starts only if the tapped row differs. For
                        // example, with row 2 playing, tapping row 5 stops row 2 and starts row 5,
                        // while tapping row 2 just stops it.
                        if (mMusicPlayerUtil.isPlaying()) {
                            int playIndex = mMusicPlayerUtil.getPlayIndex();
                            mMusicPlayerUtil.stop();
                            // The play index is the adapter position given to initMediaPlayer; it
                            // is used only while it is still a row in mData.
                            if (playIndex >= 0 && playIndex < mData.size()) {
                                mData.get(playIndex).put("isPlay", false);
                                notifyItemChanged(playIndex);
                            }
                            if (playIndex != position) {
                                String uri = "https://media.app.example" + path;
                                // The position passed here comes back as playIndex in playStart
                                // and playFinish, and those callbacks then flag and refresh this
                                // row.
                                mMusicPlayerUtil.initMediaPlayer(uri, position, true);
                            }
                        } else {
                            String uri = "https://media.app.example" + path;
                            LogUtil.i("准备播放");
                            mMusicPlayerUtil.initMediaPlayer(uri, position, true);
                        }
                    }
                });

            } catch (JSONException e) {
                // A malformed JSON string, or a missing "path" or "length", lands here and hides
                // the voice frame instead of showing a broken clip.
                e.printStackTrace();
                holder.fl_voice.setVisibility(View.GONE);
            }

        }


        holder.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (focusClickListener != null) {
                    // Only the position is passed; deciding between follow and unfollow is left to
                    // the listener.
                    focusClickListener.click(position);
                }
            }
        });

        holder.tv_praiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseClickListener != null) {
                    // The constant "1" is sent; the row's praiseIden is not consulted here.
                    praiseClickListener.click(position, "1");
                }
            }
        });

        holder.mIvMoreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    // Uses the shared OnItemClickListener, which receives just the position.
                    operateListener.onClick(position);
                }
            }
        });

        // A tap on the whole row and a tap on the post text both open details through the same
        // listener with the same dynamicId. The text tap goes through LinkMovementMethodOverride
        // so that label spans can still take their own taps.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toDetailListener != null) {
                    toDetailListener.click(position, dynamicId + "");
                }
            }
        });

        holder.ppv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user id is read at tap time, not taken from the adapter's cached
                // userId field.
                String currentUserId = SettingUtil.getUserId();
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), createId, currentUserId));
            }
        });

        //监听文字点击
        holder.tv_dynamic_content.setOnTouchListener(new LinkMovementMethodOverride(() -> {
            if (toDetailListener != null) {
                toDetailListener.click(position, dynamicId + "");
            }
        }));

    }

    /**
     * Holds direct references to the row's child views. They are looked up once in
     * onInitializeView and reused on every rebind.
     */
    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public PortraitPendantImageView ppv_head;
        public TextView mTvUserName, mTvUserSign, mTvFollow, mTvTime, mTvAreaName,
                mTvReadCount, mTvCommentCount;
        public TextView tv_voice_time, tv_dub;
        public ImageView mIvMoreActions, iv_voice_play, mIvAreaName, iv_operation;
        public TextView tv_praiseCount, tv_dynamic_content;
        public FrameLayout fl_voice;
        public NineGridImageView ngv_img;
        public RelativeLayout rl_user_info;
        public LinearLayout ll_area;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public ContentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View rootView) {
            // Kept so that setData's click handlers can get a Context from the row view.
            this.rootView = rootView;
            ppv_head = this.rootView.findViewById(R.id.ppv_head);
            mTvUserName = this.rootView.findViewById(R.id.tv_user_name);
            mTvUserSign = this.rootView.findViewById(R.id.tv_user_sign);
            mTvFollow = this.rootView.findViewById(R.id.tv_follow);
            tv_dynamic_content = this.rootView.findViewById(R.id.tv_dynamic_content);
            ll_area = this.rootView.findViewById(R.id.ll_area);
            mTvTime = this.rootView.findViewById(R.id.tv_time);
            mIvAreaName = this.rootView.findViewById(R.id.iv_areaName);
            mTvAreaName = this.rootView.findViewById(R.id.tv_areaName);
            mTvReadCount = this.rootView.findViewById(R.id.tv_readCount);
            mTvCommentCount = this.rootView.findViewById(R.id.tv_commentCount);
            tv_praiseCount = this.rootView.findViewById(R.id.tv_praiseCount);
            mIvMoreActions = this.rootView.findViewById(R.id.iv_more_actions);
            tv_voice_time = this.rootView.findViewById(R.id.tv_voice_time);
            fl_voice = this.rootView.findViewById(R.id.fl_voice);
            iv_voice_play = this.rootView.findViewById(R.id.iv_voice_play);
            iv_operation = this.rootView.findViewById(R.id.iv_operation);
            ngv_img = this.rootView.findViewById(R.id.ngv_img);
            rl_user_info = this.rootView.findViewById(R.id.rl_user_info);
            tv_dub = this.rootView.findViewById(R.id.tv_dub);

        }

        /**
         * Fills the row's views from one post map. When isDelete is true the follow button is left
         * untouched; otherwise its text and background follow the "follow" value.
         */
        public void setData(Map<String, Object> data, int position, boolean isDelete) {

            String userName = data.get("userName") == null ? "" : data.get("userName").toString();
            String signature = data.get("signature") == null ? "" : data.get("signature").toString();
            // A missing "sex" defaults to "1", which selects the girl icon below.
            String sex = data.get("sex") == null ? "1" : data.get("sex").toString();
            String headPicture = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
            String levelIcon = data.get("levelIcon") == null ? "" : data.get("levelIcon").toString();
            String labels = data.get("labels") == null ? "" : data.get("labels").toString();
            String areaName = data.get("areaName") == null ? "" : data.get("areaName").toString();
            String content = data.get("content") == null ? "" : data.get("content").toString();
            // The count fields must be Integer values when present; missing ones show as 0.
            int readCount = data.get("readCount") == null ? 0 : (int) data.get("readCount");
            int commentCount = data.get("commentCount") == null ? 0 : (int) data.get("commentCount");
            // "0" marks the post as praised by the current user; any other value, including the
            // default "1", shows the normal look.
            String praiseIden = data.get("praiseIden") == null ? "1" : data.get("praiseIden").toString();
            int praiseCount = data.get("praiseCount") == null ? 0 : (int) data.get("praiseCount");
            String follow = data.get("follow") == null ? "" : data.get("follow").toString();
            // Reads the "isPlay" flag written by playStart, playFinish and the voice tap handler.
            // A missing key means not playing.
            boolean hasTopped = data.containsKey("isPlay") ? (boolean) data.get("isPlay") : false;
            String dubId = data.get("dubId") == null ? "" : data.get("dubId").toString();
            String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
            String faceSurround = data.get("faceSurround") == null ? "" : data.get("faceSurround").toString();

            mTvUserName.setText(userName);

            // Only the exact string "1" picks the girl icon; every other value, including an empty
            // one, picks the boy icon.
            if (sex.equals("1")) {
                Drawable sexImg = MyApplication.A().getResources().getDrawable(R.mipmap.icon_sex_girl_big);
                sexImg.setBounds(0, 0, sexImg.getMinimumWidth(), sexImg.getMinimumHeight());//必须设置图片大小，否则不显示
                mTvUserName.setCompoundDrawables(null, null, sexImg, null);
            } else {
                Drawable sexImg = MyApplication.A().getResources().getDrawable(R.mipmap.icon_sex_boy_big);
                sexImg.setBounds(0, 0, sexImg.getMinimumWidth(), sexImg.getMinimumHeight());
                mTvUserName.setCompoundDrawables(null, null, sexImg, null);
            }

            setImgPraiseState(praiseIden, praiseCount, tv_praiseCount);

            // Appends a space and the 全文 marker, which matcherSearchTitle colours blue. For
            // example, content "hi" becomes "hi 全文".
            String contents = String.format("%s 全文", content);
            SpannableString spannableString = TextUtil.matcherSearchTitle(MyApplication.A().getResources().getColor(R.color.blue_4A99FF), contents, "全文");

            // Without a label, an empty content hides the text view. With a label, the view always
            // shows, even when content is empty.
            if (TextUtils.isEmpty(labels)) {
                if (TextUtils.isEmpty(content)) {
                    tv_dynamic_content.setVisibility(View.GONE);
                } else {
                    tv_dynamic_content.setText(spannableString);
                    tv_dynamic_content.setVisibility(View.VISIBLE);
                }
            } else {

                // LinkMovementMethod is what delivers taps to the ClickableSpan around the label.
                tv_dynamic_content.setMovementMethod(LinkMovementMethod.getInstance());
                SpanUtils spanUtils = new SpanUtils();
                // The label is wrapped in # marks and placed before the content. For example,
                // label "travel" and content "hi" produce "#travel#hi 全文", and tapping "#travel#"
                // opens that label's page.
                SpannableStringBuilder span = spanUtils.append("#" + labels + "#")
                        .setForegroundColor(GeneralUtils.getColors(R.color.mainPink))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                DynamicLabelActivity.start(rootView.getContext(), labels);
                            }

                            // Overridden so that the clickable label keeps the pink colour instead
                            // of the default link style, and loses its underline.
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(GeneralUtils.getColors(R.color.mainPink));   //设置文字颜色
                                //去掉下划线
                                ds.setUnderlineText(false);
                            }
                        }).create();
                tv_dynamic_content.setText(span.append(spannableString));
                tv_dynamic_content.setVisibility(View.VISIBLE);
            }

            mTvUserSign.setText(signature);
            mTvReadCount.setText(TextUtil.intFormatFloat(readCount));
            mTvCommentCount.setText(TextUtil.intFormatFloat(commentCount));
            GlobalUtil.imageLoadNoDefault(ppv_head.getIvLevel(), "https://media.app.example" + levelIcon);
            ppv_head.loadPortraitPendantImg(faceSurround);
            GlobalUtil.imageLoadNoDefault(ppv_head.getIvLevel(), "https://media.app.example" + levelIcon);
            // The tag stores the last head picture path loaded into this recycled view, without
            // the host. The avatar is reloaded only when no tag is set or when it differs from
            // headPicture, so rebinding the same post does not refetch the image.
            String uri = (String) ppv_head.getIvHeadPic().getTag(R.id.imageloader_uri);
            if (TextUtils.isEmpty(uri)) {
                GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.app.example" + headPicture);
                ppv_head.getIvHeadPic().setTag(R.id.imageloader_uri, headPicture);
            } else {
                if (!headPicture.equals(uri)) {
                    GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.app.example" + headPicture);
                    ppv_head.getIvHeadPic().setTag(R.id.imageloader_uri, headPicture);
                }
            }

            // The area row hides when "areaName" is empty or missing.
            if (TextUtils.isEmpty(areaName)) {
                ll_area.setVisibility(View.GONE);
            } else {
                mTvAreaName.setText(areaName);
                ll_area.setVisibility(View.VISIBLE);
            }

            // The dub link shows only when "dubId" is present. Its text is the video name, and a
            // tap opens that dub's detail page.
            if (TextUtils.isEmpty(dubId)) {
                tv_dub.setVisibility(View.GONE);
            } else {
                tv_dub.setVisibility(View.VISIBLE);
                tv_dub.setText(videoName);
                tv_dub.setOnClickListener(v -> {
                    Context context = rootView.getContext();
                    context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context, dubId));
                });
            }

            // For others' posts, "0" shows the followed state on a grey background and "1" shows
            // the follow prompt on a pink one. Any other value leaves the text and background as
            // they were last set on this view.
            if (!isDelete) {
                if ("0".equals(follow)) {
                    mTvFollow.setText("已关注");
                    mTvFollow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                } else if ("1".equals(follow)) {
                    mTvFollow.setText("+关注");
                    mTvFollow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                }
                mTvFollow.setVisibility(View.VISIBLE);
            }

            // While playing, the foreground image is cleared so the background frame animation can
            // be seen, and then the animation is started.
            if (hasTopped) {
                iv_voice_play.setImageDrawable(null);
                ((AnimationDrawable) iv_voice_play.getBackground()).start();
            } else {
                // When not playing, the static icon goes back on top and a running animation is
                // stopped and rewound to its first frame. That way a recycled row never shows a
                // half-played animation.
                iv_voice_play.clearAnimation();
                iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_voice_play.getBackground();
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
        }

        //设置赞的状态
        private void setImgPraiseState(String format, int data, TextView tv_praiseCount) {
            // A count of 0 shows no number at all. A praiseIden of "0" switches both the text
            // colour and the left icon to the praised pink variant.
            Drawable mask_pic;
            if (data == 0) {
                tv_praiseCount.setText("");
            } else {
                tv_praiseCount.setText(TextUtil.intFormatFloat(data));
            }
            if ("0".equals(format)) {
                tv_praiseCount.setTextColor(MyApplication.A().getResources().getColor(R.color.mainPink));
                mask_pic = MyApplication.A().getResources().getDrawable(R.mipmap.icon_dynamic_praise_count_yes);
                mask_pic.setBounds(0, 0, mask_pic.getMinimumWidth(), mask_pic.getMinimumHeight());//必须设置图片大小，否则不显示
                tv_praiseCount.setCompoundDrawables(mask_pic, null, null, null);
            } else {
                tv_praiseCount.setTextColor(MyApplication.A().getResources().getColor(R.color.black_818597));
                mask_pic = MyApplication.A().getResources().getDrawable(R.mipmap.icon_dynamic_praise_count_normal);
                mask_pic.setBounds(0, 0, mask_pic.getMinimumWidth(), mask_pic.getMinimumHeight());//必须设置图片大小，否则不显示
                tv_praiseCount.setCompoundDrawables(mask_pic, null, null, null);
            }

        }
    }

    /**
     * 播放完毕
     */
    @Override
    public void playFinish(int playIndex) {
        // An index past the end of the list is ignored, since the list may have shrunk while the
        // clip played. After the flag is cleared, the refresh lets setData stop the row's
        // animation.
        if (playIndex >= mData.size()) {
            return;
        }
        mData.get(playIndex).put("isPlay", false);
        notifyItemChanged(playIndex);
        LogUtil.i("播放结束");
    }

    /**
     * 播放失败
     */
    @Override
    public void playError() {
        // Only a toast is shown. No row flag is changed here, because this callback gets no index.
        ToastUtil.showCenter(getContext(), "语音播放失败!");
    }

    /**
     * 播放开始
     */
    @Override
    public void playStart(int playIndex) {
        // Marks the row as playing and refreshes it so that setData starts the frame animation.
        // Out-of-range indexes are ignored, the same way playFinish ignores them.
        if (playIndex >= mData.size()) {
            return;
        }
        mData.get(playIndex).put("isPlay", true);
        notifyItemChanged(playIndex);
        LogUtil.i("播放开始");
    }

    /**
     * Stops playback and clears the playing row's flag when the player reports an index other than
     * -1. It then detaches all three callbacks and drops the player reference, so later player
     * events no longer reach this adapter.
     */
    public void resetAndRelease() {
        if (mMusicPlayerUtil != null) {
            mMusicPlayerUtil.stop();
            if (mMusicPlayerUtil.getPlayIndex() != -1) {
                mData.get(mMusicPlayerUtil.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(mMusicPlayerUtil.getPlayIndex());
            }
            mMusicPlayerUtil.setOnPlayFinishListener(null);
            mMusicPlayerUtil.setOnPlayStartListener(null);
            mMusicPlayerUtil.setOnPlayError(null);
            mMusicPlayerUtil = null;
        }
    }

    public void setFocusClickListener(OnFollowClickListener focusClickListener) {
        this.focusClickListener = focusClickListener;
    }

    /**
     * This listener also receives taps on the post text, not only taps on the row.
     */
    public void setToDetailListener(OnPraiseClickListener toDetailListener) {
        this.toDetailListener = toDetailListener;
    }

    public void setPraiseClickListener(OnPraiseClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }

    public void setOperateListener(OnItemClickListener operateListener) {
        this.operateListener = operateListener;
    }

    public void setDelListener(OnNoLookListener delListener) {
        this.delListener = delListener;
    }

    /**
     * Refreshes the cached id used to tell own posts from others'. It must be called again, and
     * the rows rebound, when the logged-in user changes.
     */
    public void setUserId() {
        userId = SettingUtil.getUserId();
    }

    public void setPool(RecyclerView.RecycledViewPool pool) {
    }
}
