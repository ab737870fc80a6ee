/*
 * A ListView adapter that drives per-line dubbing of a video's subtitles. Each row shows one
 * subtitle with tappable or selectable words for translation, plus its duration, position, role
 * name, a progress bar, and record and play buttons. A record tap mutes the video player, plays a
 * Lottie lead-in, then has AudioManager record into a per-line PCM file. AudioManager calls back
 * into this adapter, which updates rows through its handler. After recording, a pool thread mixes
 * the clip into the shared background track, and the row's play button slides out. The volatile
 * playBtnEnable flag locks the other rows while a recording is running.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubMixTimeUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubbingPlayerUtil2;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SelectableTextHelper;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as both the list's data binder and the AudioManager record and play listener, so every
 * audio event updates the DubEntity list and the visible rows in one place.
 */
@SuppressLint("WrongConstant")
public class CtrListAdapter extends BaseAdapter implements AudioManager.OnAudioManagerRecordListener, AudioManager.OnAudioManagerPlayFinishListener {
    //录音结束后的按钮动画
    private static final int START_ANIM = 5;
    //录音过程的进度
    private static final int RECORDING = 4;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORDING:
                    setRecordingUI(msg.arg1, (Integer) msg.obj);
                    break;
                case START_ANIM:
                    setRecordFinishAnim(msg.arg1);
                    break;
            }
        }
    };
    private Context context;
    private List<DubEntity> list;
    private String videoId;
    private DubbingPlayerUtil2 dubbingPlayerUtil;
    private AudioManager audioManager;
    /**
     * musicTime and fileLen feed DubMixTimeUtil.getDataCount to find where in the background PCM a
     * line's recording is mixed; fileLen is re-read from bgm_copy.pcm before every recording.
     */
    private int musicTime;
    private long fileLen;
    private OnDubRecordListener recordListener;
    private OnReportListener reportListener;
    //是否可以点击配音
    private volatile boolean playBtnEnable = true;

    /**
     * Used only to find on-screen row views by adapter position, so progress and animations can be
     * updated without rebinding the whole list.
     */
    private ListView lsv;
    /**
     * With value 1, two-part subtitles get word-level clickable spans. With other values, the text
     * is joined and made selectable. With value 3, single-part subtitles are also selectable.
     */
    private int languageId;//语言id

    /**
     * Maps holding a "ruleId" entry for the roles the user does not dub; rows whose ruleId matches
     * either map get no record button and count as already recorded.
     */
    private Map ruleInfo1;
    private Map ruleInfo2;
    private int userLevel;

    public CtrListAdapter(Context context, List<DubEntity> list, String videoId,
                          DubbingPlayerUtil2 dubbingPlayerUtil, AudioManager audioManager,
                          int musicTime, long fileLen, ListView lsv, int languageId) {
        this.context = context;
        this.list = list;
        this.videoId = videoId;
        this.dubbingPlayerUtil = dubbingPlayerUtil;
        this.audioManager = audioManager;
        this.musicTime = musicTime;
        this.fileLen = fileLen;
        this.lsv = lsv;
        this.languageId = languageId;
        // Read once from settings, so a later level change only shows up in a new adapter; level 9
        // and above reveals the report button.
        userLevel = (Integer) SettingUtil.getInfo(context, "level", 0);
    }

    /**
     * 让内容中的单词可点击翻译
     *
     * @param content 字幕内容
     * @return 带点击事件的文本
     */
    private SpannableString getClickableStr(final String content) {
        // Every delimiter-separated token accepted by GeneralUtils.isChar becomes a tap target
        // that passes the token itself to onTranslate.
        final SpannableString spanText = new SpannableString(content);
        StringTokenizer st = new StringTokenizer(content, "\",+-?!*/().= ", false);
        while (st.hasMoreTokens()) {
            final String token = st.nextToken();
            if (GeneralUtils.isChar(token)) {

                // The token is compiled as a regex and matched over the whole text, so every
                // occurrence of that character sequence gets a span, not only the token's own
                // position. A token repeated in the line adds spans again over the same ranges.
                Pattern pattern = Pattern.compile(token);
                Matcher matcher = pattern.matcher(spanText);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    ClickableSpan myClickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            LogUtil.i("点击:" + token);
                            if (reportListener != null)
                                reportListener.onTranslate(token);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps spans looking like ordinary text; only tapping reveals that
                            // they are links.
                            ds.setColor(GeneralUtils.getColors(R.color.black_000832));         // 字体颜色
                            ds.setUnderlineText(false);     // 超链接形式的下划线
                        }
                    };
                    spanText.setSpan(myClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spanText;
    }

    /**
     * Converts an adapter position to a child index by subtracting the first visible position. For
     * example, with rows 5 and up on screen, index 7 maps to child 2. ListView.getChildAt returns
     * null when the row is scrolled off, so callers must null-check.
     */
    private View getUpDataView(int index) {
        if (lsv == null) {
            return null;
        }
        int visiblePosition = lsv.getFirstVisiblePosition();
        return lsv.getChildAt(index - visiblePosition);
    }

    /**
     * 加载lottie动画json
     *
     * @param lav      lottie动画view
     * @param jsonName assets中的json文件名
     */
    private void loadJsonAnimData(LottieAnimationView lav, String jsonName) {
        // Loads the composition asynchronously from assets and, once ready, restarts the view from
        // frame 1. Old animator listeners are dropped first so a pending recording start cannot
        // fire from this view.
        try {
            lav.removeAllAnimatorListeners();
            //设置json文件的路径
            LottieCompositionFactory.fromAsset(MyApplication.getAppContext(), jsonName).addListener(composition -> {
                //asset文件播放路径加载json
                if (composition != null) {
                    lav.cancelAnimation();
                    lav.setComposition(composition);
                    //设置开始播放的那一帧索引
                    lav.setFrame(1);
                    //开始动画
                    lav.playAnimation();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 播放当前条目的录音
     * @param index 条目索引
     */
    private void playDub(final int index) {
        // Recordings follow the path DUB_FILE_PATH/videoId/index.pcm, the same path readyToRecord
        // writes and updateUi mixes.
        String path = GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm";
        File file = new File(path);
        if (file.exists()) {
            audioManager.setOnAudioManagerPlayListener(this);
            audioManager.playPCM(path, index);
        } else {
            // A missing file resets the entity to not-recorded with anim 0, so the next bind hides
            // the play button instead of offering a clip that cannot play.
            DubEntity entity = list.get(index);
            entity.setRecord(false);
            entity.setAnim(0);
            notifyDataSetChanged();
            ToastUtil.showToast("录音数据没找到，播放失败，请重新录音!");
        }
    }

    /**
     * 执行录音
     *
     * @param lav      lottie动画view
     * @param index    条目索引
     * @param needTime 需要录制的时长
     */
    private void readyToRecord(LottieAnimationView lav, final int index, double needTime) {
        // needTime is the line length in milliseconds (end minus begin) and is truncated to int as
        // the maximum recording length.
        try {
            String path = GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm";
            lav.removeAllAnimatorListeners();
            // Loaded synchronously so the lead-in animation and the recording start can be
            // chained; recording begins only in onAnimationEnd.
            LottieComposition composition = LottieCompositionFactory.fromAssetSync
                    (MyApplication.getAppContext(), "anim_dub_record.json").getValue();
            //assets文件夹加载
            if (composition != null) {
                lav.cancelAnimation();
                lav.setComposition(composition);
                //开始动画
                lav.playAnimation();
                lav.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //移除视图对动画的引用
                        lav.removeAllAnimatorListeners();
                        //恢复用户交互
                        lav.setEnabled(true);
                        audioManager.setOnAudioManagerRecordListener(CtrListAdapter.this);
                        audioManager.startRecording(path, (int) needTime, index);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //移除视图对动画的引用
                        lav.removeAllAnimatorListeners();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                // Without the animation asset, recording starts at once, skipping the lead-in.
                audioManager.setOnAudioManagerRecordListener(this);
                audioManager.startRecording(path, (int) needTime, index);
            }
            //刷新ui
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 录音结束后的动画处理
     * @param index 条目索引
     */
    private void setRecordFinishAnim(int index) {
        // Only an on-screen row is animated here; an off-screen row shows its play button from
        // anim state 2 the next time it is bound.
        View getChildAt = getUpDataView(index);
        if (getChildAt != null) {
            ImageView iplayV = getChildAt.findViewById(R.id.iv_play);
            ImageView italkV = getChildAt.findViewById(R.id.iv_talk);
            LinearLayout llButton = getChildAt.findViewById(R.id.ll_button);
            startAnim(iplayV, italkV, llButton);
        }
    }

    /**
     * Touches only the progress bar of a visible row; the value is also stored on the entity so a
     * later bind restores it.
     */
    private void setRecordingUI(int index, int p_progress) {
        View v = getUpDataView(index);
        if (v != null) {
            ProgressBar pb = v.findViewById(R.id.pb);
            pb.setProgress(p_progress);
        }
    }

    /***
     * 平移动画，左右分开的补充按钮
     *
     * @param iv_play   播放按钮
     * @param iv_talk   录音按钮
     * @param ll_button 按钮容器
     */
    private void startAnim(ImageView iv_play, ImageView iv_talk, LinearLayout ll_button) {
        // Runs only while the play button is still GONE, so rebinds do not replay the split. Both
        // buttons start at the container's centre and slide 500 ms to their layout positions. For
        // example, a 300 px container and a 60 px talk button give a +120 px start offset for play
        // and -120 px for talk.
        if (iv_play.getVisibility() == View.GONE) {
            iv_play.setVisibility(View.VISIBLE);
            int viewWidth = ll_button.getWidth();
            //以中线为起点，向左右移，再各自左右移动
            int ivTalk_width = iv_talk.getWidth();
            Animation transAnim = new TranslateAnimation(viewWidth / 2 - ivTalk_width / 2, 0, 0, 0);
            transAnim.setDuration(500);
            iv_play.startAnimation(transAnim);

            Animation trans1Anim = new TranslateAnimation(-(viewWidth / 2f - ivTalk_width / 2f), 0, 0, 0);
            trans1Anim.setDuration(500);
            iv_talk.startAnimation(trans1Anim);
        }
    }

    /**
     * Packs the message type, payload and row index into a pooled Message for the handler.
     */
    private void updateAdapterUI(int what, Object o, int index) {
        Message message = Message.obtain();
        message.obj = o;
        message.what = what;
        message.arg1 = index;
        handler.sendMessage(message);
    }


    /**
     * Order matters: mark recorded and anim 2 first, so rebinds show the play button. Then post
     * the split animation, start mixing, and finally either play the clip or refresh.
     */
    private void updateUi(DubEntity entity, int index, boolean isForce) {
        // 动画->发送消息->线程混音
        entity.setRecord(true);
        //标记为显示播放按钮
        entity.setAnim(2);
        updateAdapterUI(START_ANIM, null, index);
        //子线程混音
        ThreadManager.normalPool.execute(() -> {
            // The offset comes from the line's begin time scaled by musicTime and fileLen. The
            // native call mixes this line's PCM onto bgm_mute.pcm at that offset and writes
            // bgm_copy.pcm.
            long dataCount = DubMixTimeUtil.getDataCount(entity.getBeginTime(), musicTime, fileLen);
            FFmpegApiUtil.pcmixFromJNI(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm",
                    GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm",
                    GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", dataCount);
        });
        // A natural finish plays the new clip back right away. A forced stop waits 500 ms, the
        // length of the split animation, before rebinding.
        if (!isForce) {
            playDub(index);
        } else {
            handler.postDelayed(this::notifyDataSetChanged, 500);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<DubEntity> getList() {
        return list;
    }

    /**
     * Binds one subtitle row. It handles text layout by language, role styling, the play and
     * record button state, the recording lock, and report access. Listeners are reattached on
     * every call because row views are recycled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_ctr_listview, null);
            viewHolder.tvCount = convertView.findViewById(R.id.tv_count);
            viewHolder.tvContent1 = convertView.findViewById(R.id.tv_content_1);
            viewHolder.tvContent2 = convertView.findViewById(R.id.tv_content_2);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.pb = convertView.findViewById(R.id.pb);
            viewHolder.ivPlay = convertView.findViewById(R.id.iv_play);
            viewHolder.ivTalk = convertView.findViewById(R.id.iv_talk);
            viewHolder.ll_button = convertView.findViewById(R.id.ll_button);
            viewHolder.tv_rule_name = convertView.findViewById(R.id.tv_rule_name);
            viewHolder.iv_more = convertView.findViewById(R.id.iv_more);
            // The progress bar is sized once per inflated view to a third of the display width.
            ViewGroup.LayoutParams lp = viewHolder.pb.getLayoutParams();
            lp.width = DensityUtil.getDisplayWidth(context) / 3;
            viewHolder.pb.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DubEntity entity = list.get(position);
        String content = entity.getSubTitleContent();
        // Only one leading and one trailing "<br>" are removed. For example, "<br>Hello<br>你好<br>"
        // becomes "Hello<br>你好" and splits into ["Hello", "你好"].
        if (content.startsWith("<br>")) {
            content = content.replaceFirst("<br>", "");
        }
        if (content.endsWith("<br>")) {
            content = content.substring(0, content.length() - 4);
        }
        if (content.contains("<br>")) {
            // The limit of -1 keeps empty trailing parts, so split[1] exists whenever "<br>" is
            // present. Parts after the second are not shown.
            String[] split = content.split("<br>", -1);
            if (languageId == 1) {
                if (!TextUtils.isEmpty(split[0])) {
                    viewHolder.tvContent1.setVisibility(View.VISIBLE);
                    viewHolder.tvContent1.setText(getClickableStr(split[0]));
                    viewHolder.tvContent1.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.tvContent1.setHighlightColor(Color.TRANSPARENT);
                } else {
                    viewHolder.tvContent1.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(split[1])) {
                    viewHolder.tvContent2.setVisibility(View.VISIBLE);
                    viewHolder.tvContent2.setText(split[1]);
                    viewHolder.tvContent2.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.tvContent2.setHighlightColor(Color.TRANSPARENT);
                } else {
                    viewHolder.tvContent2.setVisibility(View.GONE);
                }
            } else {
                // Outside language 1, both parts go into the first view, with a blank line between
                // them.
                String  str = content.replaceAll("<br>", "\n\n");
                viewHolder.tvContent1.setText(str);
                viewHolder.tvContent1.setVisibility(View.VISIBLE);
                // 添加选择文本帮助实例
                SelectableTextHelper mSelectableTextHelper = new SelectableTextHelper.Builder(viewHolder.tvContent1)
                        .setSelectedColor(GeneralUtils.getColors(R.color.mainPink))
                        .setCursorHandleSizeInDp(20)
                        .setCursorHandleColor(GeneralUtils.getColors(R.color.mainPink))
                        .build();
                // Selected text is sent to onTranslate; an empty selection is ignored.
                mSelectableTextHelper.setOnNotesClickListener(s -> {
                    if (TextUtils.isEmpty(s)) return;
                    if (reportListener != null)
                        reportListener.onTranslate(s.toString());
                });
                viewHolder.tvContent2.setVisibility(View.GONE);
            }
        } else {
            String str = content.replaceAll("<br>", "\n\n");
            viewHolder.tvContent1.setText(str);
            viewHolder.tvContent1.setVisibility(View.VISIBLE);
            viewHolder.tvContent2.setVisibility(View.GONE);
            if (languageId == 3) {
                SelectableTextHelper mSelectableTextHelper = new SelectableTextHelper.Builder(viewHolder.tvContent1)
                        .setSelectedColor(GeneralUtils.getColors(R.color.mainPink))
                        .setCursorHandleSizeInDp(20)
                        .setCursorHandleColor(GeneralUtils.getColors(R.color.mainPink))
                        .build();
                mSelectableTextHelper.setOnNotesClickListener(s -> {
                    if (TextUtils.isEmpty(s)) return;
                    LogUtil.i("翻译:" + s);
                    if (reportListener != null)
                        reportListener.onTranslate(s.toString());
                });
            }
        }
        String ruleName = entity.getRuleName();
        String ruleId = entity.getRuleId();
        // Duration is in milliseconds and shown in seconds with two decimals, for example 1500
        // gives "1.50 s"; the counter is 1-based, for example "3/20".
        double time = entity.getEndTime() - entity.getBeginTime();
        viewHolder.tvTime.setText(String.format(Locale.CHINESE, "%.2f", time / 1000) + " s");
        viewHolder.tvCount.setText(position + 1 + "/" + list.size());
        // INVISIBLE rather than GONE keeps row height the same whether or not role maps are set.
        if (ruleInfo1 == null && ruleInfo2 == null) {
            viewHolder.tv_rule_name.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tv_rule_name.setText(String.format("(%s)", ruleName));
            viewHolder.tv_rule_name.setVisibility(View.VISIBLE);
        }
        //根据角色区分样式
        if (ruleInfo1 != null && ruleId.equals(ruleInfo1.get("ruleId").toString())) {
            viewHolder.ivTalk.setVisibility(View.INVISIBLE);
            viewHolder.tv_rule_name.setTextColor(context.getResources().getColor(R.color.gray_9a9a9a));
            list.get(position).setRecord(true);
        } else if (ruleInfo2 != null && ruleId.equals(ruleInfo2.get("ruleId").toString())) {
            viewHolder.ivTalk.setVisibility(View.INVISIBLE);
            viewHolder.tv_rule_name.setTextColor(context.getResources().getColor(R.color.gray_9a9a9a));
            list.get(position).setRecord(true);
        } else {
            viewHolder.ivTalk.setVisibility(View.VISIBLE);
            viewHolder.tv_rule_name.setTextColor(context.getResources().getColor(R.color.mainPink));
        }

        // Anim state 0 hides the play button. State 1 triggers the slide-out once and moves to 2.
        // State 2 shows the button unless a recording holds the lock.
        if (entity.isRecord()) {
            if (entity.getAnim() == 0) {
                viewHolder.ivPlay.setVisibility(View.GONE);
            } else if (entity.getAnim() == 1) {
                //开始飞入动画
                entity.setAnim(2);
                startAnim(viewHolder.ivPlay, viewHolder.ivTalk, viewHolder.ll_button);
            } else if (entity.getAnim() == 2) {
                if (playBtnEnable) {
                    viewHolder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivPlay.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.ivPlay.setVisibility(View.GONE);
        }
        //播放按钮的图片
        if (viewHolder.ivPlay.getVisibility() == View.VISIBLE) {
            if (!entity.isPlay()) {
                viewHolder.ivPlay.setImageResource(R.drawable.selector_play_btn);
            } else {
                viewHolder.ivPlay.setImageResource(R.drawable.selector_pause_btn);
            }
        }
        viewHolder.pb.setProgress(entity.getProgress());
        viewHolder.ivPlay.setOnClickListener(v -> playDub(position));
        ViewHolder finalViewHolder = viewHolder;
        // Request code 333 is passed to the permission helper. Tapping during a recording stops it
        // as forced, which leads to onRecordingFinish with isForce true.
        viewHolder.ivTalk.setOnClickListener(v -> {
            if (PermissionUtils.getRecordAudioPermission(context, 333)) {
                if (audioManager != null && audioManager.isRecord()) {
                    audioManager.stopRecord(true);
                } else {
                    playBtnEnable = false;
                    finalViewHolder.iv_more.setEnabled(false);
                    //每次录音都需要重新获取一下音频长度
                    File audioFile = new File(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm");
                    if (audioFile.exists()) {
                        fileLen = audioFile.length();
                        // The video plays muted during recording so only the microphone is
                        // captured.
                        dubbingPlayerUtil.setVolume(0);
                        this.readyToRecord(finalViewHolder.ivTalk, position, time);
                    } else {
                        // Without the background file nothing is recorded, so the lock and the
                        // more button are restored.
                        ToastUtil.show(context, "数据处理中，请稍候~");
                        playBtnEnable = true;
                        finalViewHolder.ivTalk.setClickable(true);
                        finalViewHolder.iv_more.setEnabled(true);
                    }
                }
            }
        });
        if (playBtnEnable) {
            viewHolder.ivTalk.setEnabled(true);
            viewHolder.iv_more.setEnabled(true);
            viewHolder.tvContent1.setEnabled(true);
            viewHolder.tvContent2.setEnabled(true);
        } else {
            // While locked, the row being recorded keeps its record button enabled so the user can
            // stop it; every other row is disabled.
            if (audioManager.getIndex() == position) {
                viewHolder.ivTalk.setEnabled(true);
            } else {
                viewHolder.ivTalk.setEnabled(false);
                viewHolder.iv_more.setEnabled(false);
                viewHolder.tvContent1.setEnabled(false);
                viewHolder.tvContent2.setEnabled(false);
            }
        }
        // The report click is bound only if a listener was set before this bind.
        if (userLevel >= 9) {
            viewHolder.iv_more.setVisibility(View.VISIBLE);
            if (reportListener != null)
                viewHolder.iv_more.setOnClickListener(v -> {
                    reportListener.onReport(v, entity.getSubTitleId());
                });
        } else {
            viewHolder.iv_more.setVisibility(View.GONE);
        }
        return convertView;

    }

    /**
     * 播放结束
     *
     * @param p_index 条目索引
     */
    @Override
    public synchronized void onPlayFinish(int p_index) {
        LogUtil.i("播放结束");
        if (audioManager.isRecord()) {
            dubbingPlayerUtil.setVolume(0);
        } else {
            dubbingPlayerUtil.pause();
            dubbingPlayerUtil.setVolume(1);
        }
        list.get(p_index).setPlay(false);
        handler.post(() -> {
            notifyDataSetChanged();
            //更新动画至暂停状态
            View view = getUpDataView(p_index);
            if (view != null) {
                LottieAnimationView lav = view.findViewById(R.id.iv_play);
                loadJsonAnimData(lav, "anim_dub_pause.json");
            }
        });
    }

    /**
     * 播放开始
     *
     * @param p_index 条目索引
     */
    @Override
    public void onPlayStart(int p_index) {
        LogUtil.i("播放开始");
        // Starts the muted video at the line's begin time so the clip plays over its own scene.
        dubbingPlayerUtil.setVolume(0);
        dubbingPlayerUtil.startToPlay(list.get(p_index).getBeginTime());
        list.get(p_index).setPlay(true);
        handler.post(() -> {
            notifyDataSetChanged();
            //更新动画至播放状态
            View view = getUpDataView(p_index);
            if (view != null) {
                LottieAnimationView lav = view.findViewById(R.id.iv_play);
                loadJsonAnimData(lav, "anim_dub_play.json");
            }
        });
    }

    @Override
    public void onPlaying(int p_index, long pos, long p_duration) {
        LogUtil.i("播放中");
    }

    /**
     * 录音中
     *
     * @param p_recordTime    已进行到哪里
     * @param p_recDuration   设置的最大录制时长
     * @param index           条目索引
     */
    @Override
    public void onRecording(int p_recordTime, int p_recDuration, int index) {
        LogUtil.i("录音中");
        DubEntity entity = list.get(index);
        //禁止播放按钮
        playBtnEnable = false;
        if (p_recDuration <= 0)
            return;
        int progress = p_recordTime * 100 / p_recDuration;
        entity.setProgress(progress);
        updateAdapterUI(RECORDING, progress, index);
    }

    /**
     * 录音结束
     *
     * @param index   条目索引
     * @param isForce 是否被主动停止
     */
    @Override
    public void onRecordingFinish(int index, boolean isForce) {
        LogUtil.i("录音结束");
        // All finish handling runs on the handler's thread. It releases the lock, then updates the
        // entity and the view.
        handler.post(() -> {
            //释放播放按钮
            playBtnEnable = true;
            DubEntity entity = list.get(index);
            // A forced stop keeps a partial clip if its file exists; otherwise the row returns to
            // the not-recorded state. The record listener is notified in both branches.
            if (isForce) {
                if (dubbingPlayerUtil != null) {
                    dubbingPlayerUtil.pause();
                }
                File file = new File(GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm");
                if (file.exists()) {
                    updateUi(entity, index, isForce);
                } else {
                    entity.setRecord(false);
                    entity.setAnim(0);
                    notifyDataSetChanged();
                }
            } else
                updateUi(entity, index, isForce);
            if (recordListener != null)
                recordListener.onRecordFinish();
        });
    }

    /**
     * 录音开始
     *
     * @param p_index 条目索引
     */
    @Override
    public void onRecordingStart(int p_index) {
        LogUtil.i("录音开始");
        if (recordListener != null)
            recordListener.onRecordStart();
        // Runs the video from the line's begin time in dubbing mode while the microphone records.
        dubbingPlayerUtil.startToDub(list.get(p_index).getBeginTime());
    }

    /**
     * Stops playback and releases the AudioManager; the adapter cannot record or play afterwards.
     */
    public void release() {
        if (audioManager != null) {
            audioManager.stopPlay();
            audioManager.release();
        }
    }

    /**
     * Rebinds only when the lock is actually held, so a call while unlocked costs nothing.
     */
    public void resetCanDub() {
        if (!playBtnEnable) {
            this.playBtnEnable = true;
            this.notifyDataSetChanged();
        }
    }

    public void setDubbingPlayerUtil(DubbingPlayerUtil2 dubbingPlayerUtil2) {
        this.dubbingPlayerUtil = dubbingPlayerUtil2;
    }

    /**
     * A null argument is ignored. An existing list is refilled in place, so a list reference
     * already returned by getList sees the new contents.
     */
    public void setList(List<DubEntity> list) {
        if (list == null) return;
        if (this.list == null)
            this.list = list;
        else {
            this.list.clear();
            this.list.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    public void setRecordListener(OnDubRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Role maps take effect on the next bind; no refresh is triggered here.
     */
    public void setRuleInfo1(Map ruleInfo1) {
        this.ruleInfo1 = ruleInfo1;
    }

    public void setRuleInfo2(Map ruleInfo2) {
        this.ruleInfo2 = ruleInfo2;
    }

    /**
     * 录音开始、结束监听
     */
    public interface OnDubRecordListener {
        /**
         * 开始录音
         */
        void onRecordStart();

        /**
         * 录音结束
         */
        void onRecordFinish();
    }

    /**
     * 举报、翻译监听
     */
    public interface OnReportListener {
        /**
         * onReport receives the clicked more button and the line's subtitle id; onTranslate
         * receives either a tapped token or selected text.
         */
        void onReport(View view, String subTitleId);

        void onTranslate(String content);
    }

    /**
     * Caches a row's views in its tag so recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        //序号/总数
        TextView tvCount;
        //第一行内容
        TextView tvContent1;
        //第二行内容
        TextView tvContent2;
        //时间
        TextView tvTime;

        //进度条
        ProgressBar pb;
        //播放按钮
        LottieAnimationView ivPlay;
        //录音按钮
        LottieAnimationView ivTalk;
        //按钮容器
        LinearLayout ll_button;

        TextView tv_rule_name;

        ImageView iv_more;
    }
}
