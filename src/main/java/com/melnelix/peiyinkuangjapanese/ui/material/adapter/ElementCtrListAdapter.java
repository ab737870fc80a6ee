/*
 * Binds subtitle segments (DubEntity) to list rows, each showing its text, duration, "n/total"
 * counter, a progress bar, a record button and a play button. Tapping record checks the audio
 * permission and that bgm.pcm_copy exists in the video's dub folder. It then starts the dubbing
 * video at the segment's begin time and has AudioManager record into "<position>.pcm", with this
 * adapter registered as the record and play listener. AudioManager callbacks update per-row state
 * (progress, isRecord, anim, isPlay) and schedule redraws through the handler. When a recording
 * finishes, the segment pcm is mixed over bgm.pcm_copy through the FFmpeg JNI call and played back
 * if the mix reports success. The shared playBtnEnable flag blocks new recordings and hides play
 * buttons while a recording is active.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubMixTimeUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubbingPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 素材列表adapter
 */
@SuppressLint("WrongConstant")
public class ElementCtrListAdapter extends BaseAdapter implements AudioManager.OnAudioManagerRecordListener,
        AudioManager.OnAudioManagerPlayFinishListener {

    /**
     * Message.what code sent by onRecording through updataAdapterUI; handleMessage routes it to
     * setRecordingUI with arg1 as the row position and obj as the percent.
     */
    private static final int RECORDING = 4;
    private Context context;
    private List<DubEntity> list;
    private String videoId;
    private DubbingPlayerUtil dubbingPlayerUtil;
    private AudioManager audioManager;
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that built
     * the adapter; callbacks post their UI work through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORDING:
                    // obj is the boxed Integer percent placed there by updataAdapterUI.
                    setRecordingUI(msg.arg1, (int) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    private OnDubRecordListener recordListener;
    /**
     * Passed with fileLen to DubMixTimeUtil.getDataCount to turn a segment's begin time into the
     * mix offset.
     */
    private int musicTime;
    /**
     * Refreshed from bgm.pcm_copy's length each time a recording starts.
     */
    private long fileLen;
    private ListView lsv;
    /**
     * False from a successful record tap until onRecordingFinish; written from callbacks and read
     * while binding rows, hence volatile.
     */
    private volatile boolean playBtnEnable = true;

    public ElementCtrListAdapter(Context context, List<DubEntity> list, String videoId,
                                 DubbingPlayerUtil dubbingPlayerUtil, AudioManager audioManager, int musicTime,
                                 long fileLen, Handler handler, ListView lsv) {
        super();
        this.context = context;
        this.list = list;
        this.videoId = videoId;
        this.dubbingPlayerUtil = dubbingPlayerUtil;
        this.audioManager = audioManager;
        this.musicTime = musicTime;
        this.fileLen = fileLen;
        this.lsv = lsv;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception.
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

    @SuppressLint({"ResourceAsColor", "InflateParams", "ClickableViewAccessibility"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: views are looked up once and cached in the ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_element_ctr_listview, null);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.ivTalk = (ImageView) convertView.findViewById(R.id.iv_talk);
            holder.ll_button = (LinearLayout) convertView.findViewById(R.id.ll_button);
            holder.tv_rule_name = (TextView) convertView.findViewById(R.id.tv_rule_name);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);

            ViewGroup.LayoutParams layoutParams = holder.pb.getLayoutParams();
            // The progress bar is sized to one third of the display width, once per inflated row.
            layoutParams.width = DensityUtil.getDisplayWidth(context) / 3;
            holder.pb.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DubEntity dubVideoObj = list.get(position);
        String subTitleContent = dubVideoObj.getSubTitleContent();
        if (!TextUtils.isEmpty(subTitleContent)) {
            // Each "<br>" marker becomes a blank line between subtitle lines.
            subTitleContent = subTitleContent.replaceAll("<br>", "\n\n");
            holder.tvContent.setText(subTitleContent);
        } else {
            holder.tvContent.setText("");
        }
        // Begin and end are treated as milliseconds: begin 1200, end 3450 gives 2250, shown as
        // "2.25 s", and also used as the recording length.
        final double time = dubVideoObj.getEndTime() - dubVideoObj.getBeginTime();
        holder.tvTime.setText(String.format("%.2f", time / 1000.0) + " s");
        holder.tvCount.setText((position + 1) + "/" + list.size());
        holder.tv_rule_name.setVisibility(View.INVISIBLE);
        holder.ivTalk.setVisibility(View.VISIBLE);
        holder.tv_rule_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
        // 控制图标显示
        if (dubVideoObj.isRecord()) {
            // anim state: 0 keeps play hidden; 1 is set by onRecordingFinish and moves to 2 on the
            // next bind while startAnim runs; 2 shows play unless a recording is in progress.
            if (dubVideoObj.getAnim() == 0) {// 不需要动画
                holder.ivPlay.setVisibility(View.GONE);
            } else if (dubVideoObj.getAnim() == 1) {// 第一次需要动画
                dubVideoObj.setAnim(2);
                startAnim(holder.ivPlay, holder.ivTalk, holder.ll_button);
            } else if (dubVideoObj.getAnim() == 2) {// 动画之后
                if (playBtnEnable) {
                    holder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPlay.setVisibility(View.GONE);
                }
            }
        } else {
            holder.ivPlay.setVisibility(View.GONE);
        }
        // 播放图标
        if (holder.ivPlay.getVisibility() == View.VISIBLE) {
            if (!dubVideoObj.isPlay()) {
                holder.ivPlay.setImageResource(R.drawable.selector_play_btn);
            } else {
                holder.ivPlay.setImageResource(R.drawable.selector_pause_btn);
            }
        }
        holder.pb.setProgress(dubVideoObj.getProgress());
        // Listeners are reassigned on every bind because a recycled row may now represent a
        // different position.
        holder.ivPlay.setOnClickListener(v -> {
            playDub(position);
        });
        holder.iv_more.setVisibility(View.INVISIBLE);
        // 录音
        holder.ivTalk.setOnClickListener(v -> {
            // Ignore taps while any row is recording.
            if (!playBtnEnable) {
                return;
            }

            // Only proceeds when the permission helper returns true; 333 is the request code
            // handed to it.
            if (PermissionUtils.getRecordAudioPermission(context, 333)) {
                playBtnEnable = false;
                holder.ivTalk.setClickable(false);
                holder.iv_more.setEnabled(false);
                // The mix target must exist before recording; if it is missing the tap is undone
                // and a "processing, please wait" toast is shown.
                File fileChecker = new File(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.pcm_copy");
                if (fileChecker.exists()) {
                    fileLen = fileChecker.length();
                    // 开始配音
                    dubbingPlayerUtil.startToDub(dubVideoObj.getBeginTime());
                    String pcmName = GlobalUtil.DUB_FILE_PATH + videoId + "/" + position + ".pcm";
                    audioManager.setOnAudioManagerRecordListener(ElementCtrListAdapter.this);
                    // Duration is truncated to int milliseconds; position is passed so the
                    // callbacks know which row to update.
                    audioManager.startRecording(pcmName, (int) time, position);
                    // Redraw every row so all record buttons disable and play buttons hide.
                    notifyDataSetChanged();
                } else {
                    ToastUtil.show(context, "数据处理中，请稍候~");
                    playBtnEnable = true;
                    holder.ivTalk.setClickable(true);
                    holder.iv_more.setEnabled(true);
                }
            }
        });
        // Applied on every bind so rows that come into view during a recording are also disabled.
        holder.ivTalk.setEnabled(playBtnEnable);
        return convertView;
    }


    /**
     * 播放配音
     */
    private void playDub(final int position) {
        // Video restarts at the segment's begin time muted, so only the recorded pcm for that
        // position is heard.
        dubbingPlayerUtil.startToPlay(list.get(position).getBeginTime());
        dubbingPlayerUtil.setVolume(0);
        audioManager.setOnAudioManagerPlayListener(ElementCtrListAdapter.this);
        String pcmName = GlobalUtil.DUB_FILE_PATH + videoId + "/" + position + ".pcm";
        audioManager.playPCM(pcmName, position);
    }

    /**
     * 更新UI
     */
    private View getUpDataView(final int position) {
        // Maps an adapter position to its on-screen child: position 7 with first visible 5 gives
        // child 2; off-screen rows yield null from getChildAt.
        if (lsv == null) {
            return null;
        }
        int visiblePosition = lsv.getFirstVisiblePosition();
        View view = lsv.getChildAt(position - visiblePosition);
        return view;
    }

    /**
     * Updates only the visible progress bar instead of redrawing the whole list for every
     * recording tick.
     */
    private void setRecordingUI(int position, int currentTime) {
        final View view = getUpDataView(position);
        if (view != null) {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb);
            progressBar.setProgress(currentTime);
        }
    }

    /**
     * 播放完成
     */
    @Override
    public synchronized void onPlayFinish(int position) {
        // While a recording is active, the video is kept muted; otherwise playback pauses and
        // volume returns to 1.
        if (audioManager.isRecord()) {
            /** 在录音的时候，播放完dub视频，要让音量为0 */
            dubbingPlayerUtil.setVolume(0);
        } else {
            dubbingPlayerUtil.pause();
            dubbingPlayerUtil.setVolume(1);
        }
        list.get(position).setPlay(false);
        // The redraw is posted through the handler so the UI changes run on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPlaying(int position, long fileSize, long length) {
    }

    @Override
    public void onPlayStart(int position) {
        // Marks the row as playing so the next bind shows the pause icon.
        list.get(position).setPlay(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 录音中
     */
    @Override
    public void onRecording(final int fileSize, final int length, final int position) {

        final DubEntity dubVideoObj = list.get(position);
        // Percent of the expected size recorded so far: fileSize 32000 of length 64000 gives 50. A
        // length of zero or less is skipped to avoid division by zero.
        playBtnEnable = false;
        if (length <= 0) {
            return;
        }
        int percent = (fileSize * 100) / length;
        dubVideoObj.setProgress(percent);
        updataAdapterUI(RECORDING, percent, position);
    }

    /**
     * 录音完成
     */
    @Override
    public void onRecordingFinish(final int position, boolean hasnoise) {
        // Marks the row recorded with anim 1 so its next bind animates the play button in, and
        // re-enables recording.
        DubEntity dubVideoObj = list.get(position);
        dubVideoObj.setRecord(true);
        dubVideoObj.setAnim(1);
        playBtnEnable = true;
        handler.post(ElementCtrListAdapter.this::notifyDataSetChanged);
        // The offset is derived from the segment's begin time, musicTime and the fileLen captured
        // at record start.
        long start = DubMixTimeUtil.getDataCount(list.get(position).getBeginTime(), musicTime, fileLen);
        // Mixes bgm_mute.pcm with this row's pcm into bgm.pcm_copy at the computed offset; the
        // returned string decides the outcome below.
        String code = FFmpegApiUtil.pcmixFromJNI(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm",
                GlobalUtil.DUB_FILE_PATH + videoId + "/" + position + ".pcm",
                GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.pcm_copy", start);
        dubbingPlayerUtil.stopToDub();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the two known result strings react: success auto-plays the new take,
                // failure shows a retry toast, anything else does nothing.
                if ("pcm_mix Done".equals(code)) {
                    playDub(position);
                } else if ("pcm_mix Failed".equals(code)) {
                    ToastUtil.show(context, "录音失败,请重试~");
                }
            }
        });

        // Called after the mix call has returned.
        if (recordListener != null) {
            recordListener.onRecordFinish();
        }
    }

    /**
     * 录音开始
     */
    @Override
    public void onRecordingStart(final int position) {
        // The listener hears about the start first, then the video starts muted at the segment's
        // begin time.
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
        dubbingPlayerUtil.startToPlay(list.get(position).getBeginTime());
        dubbingPlayerUtil.setVolume(0);
    }

    /**
     * Stops any pcm playback before releasing the AudioManager; does nothing when none was given.
     */
    public void release() {
        if (audioManager != null) {
            audioManager.stopPlay();
            audioManager.release();
        }
    }

    private static class ViewHolder {
        public TextView tvTime;
        public ProgressBar pb;
        public ImageView ivTalk;
        public ImageView ivPlay;
        public TextView tvCount;
        public TextView tvContent;
        public LinearLayout ll_button;
        public TextView tv_rule_name;
        public ImageView iv_more;
    }

    /**
     * 执行动画
     */
    private void startAnim(ImageView tv_appear, ImageView tv_disappear, LinearLayout ll_button) {
        // Runs only while the play icon is hidden. With a 600px button row and an 80px talk icon,
        // width is 260: play slides in from +260 and talk from −260, each over 500 ms.
        if (tv_appear.getVisibility() == View.GONE) {
            tv_appear.setVisibility(View.VISIBLE);
            int viewWidth = ll_button.getWidth();
            int talkViewWidth = tv_disappear.getWidth();
            int width = viewWidth / 2 - talkViewWidth / 2;
            TranslateAnimation anim1 = new TranslateAnimation(width, 0, 0, 0);
            anim1.setDuration(500);
            tv_appear.startAnimation(anim1);
            TranslateAnimation anim2 = new TranslateAnimation(-width, 0, 0, 0);
            anim2.setDuration(500);
            tv_disappear.startAnimation(anim2);
        }
    }

    private void updataAdapterUI(int what, Object obj, int position) {
        // Message.obtain reuses a pooled message instead of allocating one per recording tick.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * Lets the host react when a recording starts and after its mix has run.
     */
    public interface OnDubRecordListener {
        void onRecordStart();

        void onRecordFinish();
    }

    public void setRecordListener(OnDubRecordListener recordListener) {
        this.recordListener = recordListener;
    }
}
