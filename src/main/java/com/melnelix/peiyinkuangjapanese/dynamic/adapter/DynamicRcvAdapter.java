/*
 * Renders a feed of posts, each held as a string-keyed map, into one content cell type. Each cell
 * shows the author, the text with an optional clickable tag, an image grid, an optional voice clip
 * and counters. bindContent reads the map and hides owner-only controls by comparing the post's
 * creator with a cached user id. It also wires every tap to a caller-supplied listener. Voice
 * playback goes through a MusicPlayerUtil that is fetched on first use. The adapter registers as
 * its start, finish and error callback and records state in each map under "isPlay", which
 * bindData reads to start or stop the voice animation; stopPlayback clears that flag, detaches the
 * callbacks and drops the player.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicLabelActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NineGridImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import callback.LongPressTouchListener;

import listener.FollowClickListener;

import clicklistener.OnItemClickListener;

/**
 * The three player callbacks let playback events flag and redraw the row that owns the clip.
 */
@SuppressLint("WrongConstant")
public class DynamicRcvAdapter extends RcvBaseAdapter<Map<String, Object>> implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError{

    /**
     * Delegates with a null list, so the base class starts with no data.
     */
    public DynamicRcvAdapter(Context context) {
        this(context, null);
        initUserId();
    }

    public DynamicRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
        initUserId();
    }

    /**
     * Passes the creator's id and the tapped view along with the row position.
     */
    private void dispatchOperationClick(int position, String userId, View v) {
        if (operationListener != null) {
            operationListener.onOperationClick(position, userId, v);
        }
    }

    /**
     * Long-press callback for the post text; the id is sent as a string, so a post with no
     * dynamicId reports "-1".
     */
    private void dispatchItemClick(int position, int dynamicId) {
        if (itemClickListener != null) {
            itemClickListener.onAction(position, dynamicId + "");
        }
    }

    private void bindContent(final ContentViewHolder holder, final int position) {
        // Missing keys fall back to empty strings, or to -1 for dynamicId; a dynamicId that is not
        // an Integer fails the cast.
        final   Map<String, Object> dyncDto = mData.get(position);
        String createId = dyncDto.get("createId") == null ? "" : dyncDto.get("createId").toString();
        final   int dynamicId = dyncDto.get("dynamicId") == null ? -1 : (int) dyncDto.get("dynamicId");
        String images = dyncDto.get("images") == null ? "" : dyncDto.get("images").toString();
        String voice = dyncDto.get("voice") == null ? "" : dyncDto.get("voice").toString();
        Gson gson = new Gson();
        // images is expected to be a JSON array of objects. An empty string parses to null and
        // hides the grid, while malformed JSON throws from Gson during binding.
        List imageList = gson.fromJson(images, new TypeToken<List<Map<?, ?>>>(){}.getType());
        if (imageList != null && !imageList.isEmpty()) {
            holder.ngvImg.setVisibility(View.VISIBLE);
            holder.ngvImg.notifyDataForMap(imageList, null);
        } else {
            holder.ngvImg.setVisibility(View.GONE);
        }

        // The creator's own posts hide the follow button and operation icon, and only other
        // people's posts get an operation handler. With a null or empty cached id, every post
        // counts as someone else's.
        if (!TextUtils.isEmpty(userId) && userId.equals(createId)) {
            holder.tvFollow.setVisibility(View.GONE);
            holder.ivOperation.setVisibility(View.GONE);
            holder.bindData(dyncDto, position, true);
        } else {
            holder.tvFollow.setVisibility(View.VISIBLE);
            holder.ivOperation.setVisibility(View.VISIBLE);
            holder.bindData(dyncDto, position, false);
            holder.ivOperation.setOnClickListener(v -> dispatchOperationClick(position, createId, v));
        }

        if (TextUtils.isEmpty(voice)) {
            holder.flVoice.setVisibility(View.GONE);
        } else {

            try {
                // voice must be a JSON object with a "path" string and a numeric "length"; a
                // missing key throws JSONException.
                JSONObject voiceJs = new JSONObject(voice);
                final String path = voiceJs.getString("path");
                // Integer division truncates, so a length of 5900 shows as 5″.
                int length = voiceJs.getInt("length") / 1000;
                holder.tvVoiceTime.setText(Math.round(length) + "″");
                holder.flVoice.setVisibility(View.VISIBLE);

                // If the JSON is malformed, the exception is logged and the voice view is hidden.
                holder.flVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is fetched lazily on the first voice tap and again after each
                        // stopPlayback, and this adapter registers for start, finish and error
                        // callbacks at that point.
                        if (musicPlayer == null) {
                            musicPlayer = MusicPlayerUtil.getInstance();
                            musicPlayer.setOnPlayFinishListener(DynamicRcvAdapter.this);
                            musicPlayer.setOnPlayStartListener(DynamicRcvAdapter.this);
                            musicPlayer.setOnPlayError(DynamicRcvAdapter.this);
                        }

                        // A tap while anything is playing first stops it and clears that row's
                        // flag. A new clip starts only if a different row was tapped, so tapping
                        // the playing row acts as stop. For example, with row 2 playing, tapping
                        // row 5 clears row 2 and starts row 5.
                        if (musicPlayer.isPlaying()) {
                            int playIndex = musicPlayer.getPlayIndex();
                            musicPlayer.stop();
                            // The player's index is only used while it is still a valid position in mData.
                            if (playIndex >= 0 && playIndex < mData.size()) {
                                mData.get(playIndex).put("isPlay", false);
                                notifyItemChanged(playIndex);
                            }

                            if (playIndex != position) {
                                // The row position goes to the player with the URL, so
                                // getPlayIndex can later be compared with a row.
                                musicPlayer.initMediaPlayer("https://media.dubbing.example" + path, position, true);
                            }
                        } else {
                            LogUtil.i("准备播放");
                            musicPlayer.initMediaPlayer("https://media.dubbing.example" + path, position, true);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                holder.flVoice.setVisibility(View.GONE);
            }
        }

        // Follow, praise and more-actions taps report only the position, and the listener looks up
        // the post itself; praise always sends "1" as its id.
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    followListener.onFollowClick(position);
                }
            }
        });

        holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseListener != null) {
                    praiseListener.onAction(position, "1");
                }
            }
        });

        holder.ivMoreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreActionsListener != null) {
                    moreActionsListener.onClick(position);
                }
            }
        });

        // A tap on the whole cell and a long press on the text both send the post id to
        // itemClickListener.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, dynamicId + "");
                }
            }
        });
        final String finalCreateId = createId;
        holder.ppvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer id is read from settings at tap time, not from the cached userId
                // field.
                String uId = SettingUtil.getUserId();
                DynamicRcvAdapter.this.getContext().startActivity(OtherPeopleHomePageActivity.newIntent(DynamicRcvAdapter.this.getContext(), finalCreateId, uId));
            }
        });

        // The text view's touches go to LongPressTouchListener, which is given dispatchItemClick
        // as its callback.
        holder.tvDynamicContent.setOnTouchListener(new LongPressTouchListener(() -> dispatchItemClick(position, dynamicId)));
    }

    /**
     * After stopping, the next voice tap fetches the player again and re-registers the callbacks.
     * Does nothing when no player is held.
     */
    public void stopPlayback() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            // An index of -1 is skipped, and the upper bound covers a list that has shrunk since
            // playback began.
            if (musicPlayer.getPlayIndex() != -1 && musicPlayer.getPlayIndex() < mData.size()) {
                mData.get(musicPlayer.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(musicPlayer.getPlayIndex());
            }
            musicPlayer.setOnPlayFinishListener(null);
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayError(null);
            musicPlayer = null;
        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool viewPool) {}

    /**
     * Holds the child views of item_dynamic_list, found once in onInitializeView, and fills them
     * from a post map in bindData.
     */
    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public PortraitPendantImageView ppvHead;
        public TextView tvUserName;
        public TextView tvUserSign;
        public TextView tvFollow;
        public TextView tvDynamicContent;
        public LinearLayout llArea;
        public TextView tvAreaName;
        public TextView tvReadCount;
        public TextView tvCommentCount;
        public TextView tvPraiseCount;
        public ImageView ivMoreActions;
        public TextView tvVoiceTime;
        public FrameLayout flVoice;
        public ImageView ivVoicePlay;
        public ImageView ivOperation;
        public NineGridImageView ngvImg;
        public TextView tvDub;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public ContentViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Opens the dub detail screen using the cell's own context.
         */
        private void openDubVideo(String dubId, View view) {
            Context context = rootView.getContext();
            context.startActivity(UserDubVideoDetailActivity.createDetailIntent(context, dubId));
        }

        /**
         * A count of 0 shows blank text rather than "0". A praise state of "0" gets the pink color
         * and filled icon, and any other value gets the normal ones. setBounds is needed because
         * setCompoundDrawables draws nothing without bounds.
         */
        private void bindPraiseCount(String bIden, int praiseCount, TextView tv) {
            if (praiseCount == 0) {
                tv.setText("");
            } else {
                tv.setText(TextUtil.intFormatFloat(praiseCount));
            }

            if ("0".equals(bIden)) {
                tv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.mainPink));
                Drawable dw = MyApplication.getInstance().getResources().getDrawable(R.mipmap.icon_dynamic_praise_count_yes);
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                tv.setCompoundDrawables(dw, null, null, null);
            } else {
                tv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.black_818597));
                Drawable dw = MyApplication.getInstance().getResources().getDrawable(R.mipmap.icon_dynamic_praise_count_normal);
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                tv.setCompoundDrawables(dw, null, null, null);
            }
        }

        /**
         * Missing keys fall back to defaults: sex "1", praise state "1", counts 0. Counts are cast
         * straight to int, so they must be stored as Integer, and isPlay is read only when its key
         * is present.
         */
        public void bindData(Map<String, Object> dyncDto, int position, boolean isSelf) {
            String username = dyncDto.get("userName") == null ? "" : dyncDto.get("userName").toString();
            String signature = dyncDto.get("signature") == null ? "" : dyncDto.get("signature").toString();
            String sex = dyncDto.get("sex") == null ? "1" : dyncDto.get("sex").toString();
            String headPicture = dyncDto.get("headPicture") == null ? "" : dyncDto.get("headPicture").toString();
            String levelPic = dyncDto.get("levelIcon") == null ? "" : dyncDto.get("levelIcon").toString();
            String label = dyncDto.get("labels") == null ? "" : dyncDto.get("labels").toString();
            String areaName = dyncDto.get("areaName") == null ? "" : dyncDto.get("areaName").toString();
            String content = dyncDto.get("content") == null ? "" : dyncDto.get("content").toString();
            int readCount = dyncDto.get("readCount") == null ? 0 : (int) dyncDto.get("readCount");
            int commentCount = dyncDto.get("commentCount") == null ? 0 : (int) dyncDto.get("commentCount");
            String praiseIden = dyncDto.get("praiseIden") == null ? "1" : dyncDto.get("praiseIden").toString();
            int praiseCount = dyncDto.get("praiseCount") == null ? 0 : (int) dyncDto.get("praiseCount");
            String followIden = dyncDto.get("follow") == null ? "" : dyncDto.get("follow").toString();
            boolean isPlay = dyncDto.containsKey("isPlay") && (boolean) dyncDto.get("isPlay");
            String dubId = dyncDto.get("dubId") == null ? "" : dyncDto.get("dubId").toString();
            String dubName = dyncDto.get("videoName") == null ? "" : dyncDto.get("videoName").toString();
            String faceSurround = dyncDto.get("faceSurround") == null ? "" : dyncDto.get("faceSurround").toString();

            tvUserName.setText(username);
            // A sex of "1", including the missing-value default, shows the girl icon; every other
            // value shows the boy icon.
            if (sex.equals("1")) {
                Drawable dw = MyApplication.getInstance().getResources().getDrawable(R.mipmap.icon_sex_girl_big);
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                tvUserName.setCompoundDrawables(null, null, dw, null);
            } else {
                Drawable dw = MyApplication.getInstance().getResources().getDrawable(R.mipmap.icon_sex_boy_big);
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                tvUserName.setCompoundDrawables(null, null, dw, null);
            }

            bindPraiseCount(praiseIden, praiseCount, tvPraiseCount);

            // The content always gets a highlighted suffix in blue, even when the content itself
            // is empty.
            SpannableString allText = TextUtil.matcherSearchTitle(
                    MyApplication.getInstance().getResources().getColor(R.color.blue_4A99FF),
                    String.format("%s 全文", content), "全文");

            // With no label, empty content hides the text. With a label, the text is always shown
            // as the clickable #label# followed by the content and suffix.
            if (TextUtils.isEmpty(label)) {
                if (TextUtils.isEmpty(content)) {
                    tvDynamicContent.setVisibility(View.GONE);
                } else {
                    tvDynamicContent.setText(allText);
                    tvDynamicContent.setVisibility(View.VISIBLE);
                }
            } else {
                // LinkMovementMethod lets the ClickableSpan receive taps on the label.
                tvDynamicContent.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder toSpan = new SpanUtils()
                        .append("#" + label + "#")
                        .setForegroundColor(GeneralUtils.getColors(R.color.mainPink))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                DynamicLabelActivity.start(rootView.getContext(), label);
                            }

                            // Keeps the tag pink on each draw, replacing the link color that
                            // ClickableSpan applies by default.
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(GeneralUtils.getColors((R.color.mainPink)));
                                // 去除标签的默认下划线
                                ds.setUnderlineText(false);
                            }
                        }).create();

                toSpan.append(allText);
                tvDynamicContent.setText(toSpan);
                tvDynamicContent.setVisibility(View.VISIBLE);
            }
            tvUserSign.setText(signature);
            tvReadCount.setText(TextUtil.intFormatFloat(readCount));
            tvCommentCount.setText(TextUtil.intFormatFloat(commentCount));
            GlobalUtil.imageLoadNoDefault(ppvHead.getIvLevel(), "https://media.dubbing.example" + levelPic);
            ppvHead.loadPortraitPendantImg(faceSurround);
            GlobalUtil.imageLoadNoDefault(ppvHead.getIvLevel(), "https://media.dubbing.example" + levelPic);

            // The last avatar path is kept as a view tag, so a recycled view reloads only when the
            // path differs; rebinding the same post skips the load. A missing or empty tag always
            // loads.
            String oldHeadPic = (String) ppvHead.getIvHeadPic().getTag(R.id.imageloader_uri);
            if (TextUtils.isEmpty(oldHeadPic)) {
                GlobalUtil.imageLoad(ppvHead.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
                ppvHead.getIvHeadPic().setTag(R.id.imageloader_uri, headPicture);
            } else {
                if (!headPicture.equals(oldHeadPic)) {
                    GlobalUtil.imageLoad(ppvHead.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
                    ppvHead.getIvHeadPic().setTag(R.id.imageloader_uri, headPicture);
                }
            }

            if (TextUtils.isEmpty(areaName)) {
                llArea.setVisibility(View.GONE);
            } else {
                tvAreaName.setText(areaName);
                llArea.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(dubId)) {
                tvDub.setVisibility(View.GONE);
            } else {
                tvDub.setVisibility(View.VISIBLE);
                tvDub.setText(dubName);
                tvDub.setOnClickListener((v) -> openDubVideo(dubId, v));
            }

            // "0" shows the followed label on a gray background and "1" shows the follow prompt on
            // pink. Any other value leaves the label set by an earlier bind, and the button is
            // shown either way.
            if (!isSelf) {
                if ("0".equals(followIden)) {
                    tvFollow.setText("已关注");
                    tvFollow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                } else if ("1".equals(followIden)) {
                    tvFollow.setText("+关注");
                    tvFollow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                }
                tvFollow.setVisibility(View.VISIBLE);
            }

            // The animation lives in the view's background, and clearing the image uncovers it
            // while playing. On stop the icon returns and a running animation is reset to its
            // first frame. The background must be an AnimationDrawable, or the cast fails.
            if (isPlay) {
                ivVoicePlay.setImageDrawable(null);
                AnimationDrawable drawable = (AnimationDrawable) ivVoicePlay.getBackground();
                drawable.start();
            } else {
                ivVoicePlay.clearAnimation();
                ivVoicePlay.setImageResource(R.mipmap.icon_dynamic_voice);
                AnimationDrawable drawable = (AnimationDrawable) ivVoicePlay.getBackground();
                if (drawable != null && drawable.isRunning()) {
                    drawable.stop();
                    drawable.selectDrawable(0);
                }
            }
        }

        @Override
        public void onInitializeView(View convertView) {
            rootView = convertView;
            ppvHead = (PortraitPendantImageView) convertView.findViewById(R.id.ppv_head);
            tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
            tvUserSign = (TextView) rootView.findViewById(R.id.tv_user_sign);
            tvFollow = (TextView) rootView.findViewById(R.id.tv_follow);
            tvDynamicContent = (TextView) rootView.findViewById(R.id.tv_dynamic_content);
            llArea = (LinearLayout) rootView.findViewById(R.id.ll_area);
            TextView tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            ImageView ivAreaName = (ImageView) rootView.findViewById(R.id.iv_areaName);
            tvAreaName = (TextView) rootView.findViewById(R.id.tv_areaName);
            tvReadCount = (TextView) rootView.findViewById(R.id.tv_readCount);
            tvCommentCount = (TextView) rootView.findViewById(R.id.tv_commentCount);
            tvPraiseCount = (TextView) rootView.findViewById(R.id.tv_praiseCount);
            ivMoreActions = (ImageView) rootView.findViewById(R.id.iv_more_actions);
            tvVoiceTime = (TextView) rootView.findViewById(R.id.tv_voice_time);
            flVoice = (FrameLayout) rootView.findViewById(R.id.fl_voice);
            ivVoicePlay = (ImageView) rootView.findViewById(R.id.iv_voice_play);
            ivOperation = (ImageView) rootView.findViewById(R.id.iv_operation);
            ngvImg = (NineGridImageView) rootView.findViewById(R.id.ngv_img);
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl_user_info);
            tvDub = (TextView) rootView.findViewById(R.id.tv_dub);
        }
    }

    /**
     * Each listener is optional; while one is null, the matching tap does nothing.
     */
    public void setOperationListener(OperationClickListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setPraiseListener(ActionClickListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    public void setFollowListener(FollowClickListener followListener) {
        this.followListener = followListener;
    }

    public void setItemClickListener(ActionClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreActionsListener(OnItemClickListener moreActionsListener) {
        this.moreActionsListener = moreActionsListener;
    }

    /**
     * Caches the id that bindContent compares with each post's creator; a later change to the
     * stored id takes effect only after another call.
     */
    public void initUserId() {
        userId = SettingUtil.getUserId();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Only content holders are bound, which is the only type onCreateBaseViewHolder creates.
        if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_dynamic_list);
    }

    /**
     * Reports the failure with a centered toast only; no row flag is changed here.
     */
    @Override
    public void playError() {
        ToastUtil.showCenter(getContext(), "语音播放失败!");
    }

    /**
     * Clears the row's flag and redraws it so the icon returns; an index at or past the list end
     * is ignored.
     */
    @Override
    public void playFinish(int index) {
        if (index >= mData.size()) {
            return;
        }
        mData.get(index).put("isPlay", false);
        notifyItemChanged(index);
        LogUtil.i("播放结束");
    }

    /**
     * Flags the row as playing so its rebind starts the voice animation.
     */
    @Override
    public void playStart(int index) {
        if (index >= mData.size()) {
            return;
        }

        mData.get(index).put("isPlay", true);
        notifyItemChanged(index);
        LogUtil.i("播放开始");
    }

    public interface ActionClickListener {
        void onAction(int adapterPosition, String id);
    }


    public interface OperationClickListener {
        void onOperationClick(int adapterPosition, String userId, View anchorView);
    }

    /**
     * A null or empty value means no post counts as the viewer's own.
     */
    private String userId;
    private OperationClickListener operationListener;
    private OnItemClickListener moreActionsListener;
    private ActionClickListener itemClickListener; // 点击cell
    private ActionClickListener praiseListener;
    private FollowClickListener followListener;
    /**
     * Null until the first voice tap, and again after stopPlayback.
     */
    private MusicPlayerUtil musicPlayer;
}
