/*
 * Lists spoken-practice statements in a RecyclerView, with normal-speed and slow playback for each
 * row and a per-row menu for recording your own attempt or toggling a collect flag. A play tap
 * first posts a play log through HttpUtil. The reply comes back on the handler, with the request
 * code in what and the row position in arg1, and only then does playMp3 or playSlow start the
 * shared MusicPlayerUtil and a 300 ms loop that copies player progress into the row's TopicEntity.
 * The recording popup drives MeidaRecorderUtil with a 100 ms loop for the volume meters and the
 * seconds counter until isStopRecord is set. activityFinishStopPlay stops both players, detaches
 * their listeners and nulls the handler, so nothing that posts to the handler may run after it.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.speak.model.TopicEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LocalMusicPlayer;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MeidaRecorderUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.RoundProgressView;
import com.melnelix.peiyinkuangjapanese.view.customView.VolumeProgressView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.List;

import app.store.JsonStore;

/**
 * @describe 口语配音主题adapter
 */
public class TopicTypeAdapter extends RcvBaseAdapter<TopicEntity> implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart{

    /**播放普通语速的语句的mp3*/
    private static final int UPDATE_PLAYLOG_PLAY_NORMAL = 1;
    /**收藏语句标识码*/
    private static final int STATEMENT_COLLECT = 2;
    /**播放慢速的语句的mp3*/
    private static final int UPDATE_PLAYLOG_PLAY_SLOW = 3;

    /**慢速播放mp3的后缀*/
    private static final String slowPm3 = "_slow.mp3";
    /**慢速播放pcm的后缀*/
    private static final String slowPcm = "_slow.pcm";

    
    /**是否已停止录音*/
    private boolean isStopRecord;
    /**上次录音的时间，用于统计录音时长*/
    private long currentTime;
    /**录音时长统计单位秒*/
    private int recordTime = 0;
    /**是否已退出界面*/
    private boolean isExit= false;

    /**
     * Plays the user's own recording from the record popup. It stays null until the first play tap
     * there, and each statement play tap stops it first so only one source sounds at a time.
     */
    private LocalMusicPlayer localMusicPlayer;
    /**
     * Shared player for statement audio. Its isPlaying check is what allows only one statement to
     * play at a time, and the constructor makes this adapter its start and finish listener.
     */
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Built on the first showDialog call and reused after that, so its buttons and text are fixed
     * from the first build.
     */
    private DoubleChoiceDialog dialog;


    //录音弹框布局控件
    private VolumeProgressView vpv_left,vpv_right;
    /**
     * The recording popup widgets are reassigned each time showVoicePopupWind runs, so they always
     * refer to the most recently opened popup; the recording loop reads tv_talk_time and the
     * volume views through these fields.
     */
    private TextView tv_talk_time;
    private ImageView iv_record_play,iv_record,iv_record_delete;
    private LinearLayout ll_button;

    /**
     * Null until the first startRecord. The popup's dismiss listener checks it before calling
     * stopRecord.
     */
    private MeidaRecorderUtil mediaRecorderUtil;


    /** 处理播放记录和收藏请求的返回结果*/
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // HttpUtil delivers replies here with the request code as what, the response body as
            // obj and the row position given to sendPostEncode as arg1; what 0 is the no-network
            // case.
            switch (msg.what) {
                //无网络
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case UPDATE_PLAYLOG_PLAY_NORMAL:
                    // obj is the play-log response body, which playMp3 parses itself. Nothing has
                    // started playing before this point.
                    playMp3(msg.obj.toString(), msg.arg1);
                    break;
                case UPDATE_PLAYLOG_PLAY_SLOW:
                    playSlow(msg.obj.toString(),msg.arg1);
                    break;
                case STATEMENT_COLLECT:
                    // Reply to the collect request sent from the more menu. Success flips the
                    // row's local flag, with no refetch from the server.
                    String data = msg.obj.toString();
                    JsonStore jsonStore = new JsonStore(data);
                    if(JsonStore.code0000.equals(jsonStore.getRtCode())) {
                        int position = msg.arg1;
                        // A collectId above 0 means collected, so a success on a collected row
                        // un-collects it and passes the position to clickListener, letting the
                        // host react to the row losing its collected state.
                        if(mData.get(position).getCollectId() > 0) {
                            mData.get(position).setCollectId(0);
                            ToastUtil.showToast("取消收藏成功");
                            if(clickListener != null) {
                                clickListener.onClick(position);
                            }
                        } else {
                            // Any positive value counts as collected, because only collectId > 0
                            // is tested, both here and in the more menu.
                            mData.get(position).setCollectId(100);
                            ToastUtil.showToast("收藏成功");
                        }
                    } else {
                        // On a non-success code the server's note is shown and the row is left as
                        // it was.
                        ToastUtil.showToast(jsonStore.getRtNote());
                    }
                    break;
            }
        }
    };

    
    /**条目中事件点击监听*/
    private OnItemClickListener clickListener;

    /**
     * Registering as listener here is what routes playback completion to playFinish, which treats
     * the int it gets as a row position.
     */
    public TopicTypeAdapter(Context context, List<TopicEntity>datas) {
        super(context,datas);
        musicPlayerUtil = MusicPlayerUtil.getInstance();
        musicPlayerUtil.setOnPlayFinishListener(this);
        musicPlayerUtil.setOnPlayStartListener(this);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_topic_type; the ViewHolder looks up its child views in onInitializeView.
        return new ViewHolder(parent, R.layout.item_topic_type);
    }

    /**
     * 复位进度
     * @param position
     */
    private void initProgress(int position){
        // Guards only the empty list. Any other position must be within mData, or get throws.
        if(mData.isEmpty()) {
            return;
        }
        // Resets slow-playback state only, leaving normal progress untouched. With maxSlow and
        // progressSlow at 0, the rebind shows an empty slow ring.
        TopicEntity entity = mData.get(position);
        entity.setPlayingSlow(false);
        entity.setPlaying(false);
        entity.setMaxSlow(0);
        entity.setProgressSlow(0);
        notifyItemChanged(position);
    }

    /**
     * 播放慢速语句mp3
     * @param path 语句地址path
     * @param position 位置
     */
    private void playSlow(String path,int position){
        // path holds the play-log response JSON, not a file path; the audio path comes from the
        // row's entity.
        JsonStore jsonStore = new JsonStore(path);
        if(JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // Checked again after the network round trip, because another playback may have
            // started while the request was pending.
            if(musicPlayerUtil.isPlaying()) {
                ToastUtil.showToast("客官别急，听完一个再一个~");
                return;
            }
            // isPlay comes from the server reply. Together with a "normal" identity, a value of
            // "0" schedules the purchase prompt.
            String isPlay = jsonStore.getPojoValue("isPlay").toString();
            TopicEntity entity = mData.get(position);
            String filePath = entity.getFilePath();
            // The flags are set before notifyItemChanged so the rebind swaps iv_slow for the
            // rpv_slow ring.
            entity.setPlayingSlow(true);
            entity.setPlaying(false);
            notifyItemChanged(position);
            // Speed 0.6 must be set before each start, because playMp3 sets the shared player back
            // to 1.0.
            musicPlayerUtil.setPlaySpeed(0.6f);
            // The URL is the media host prefix plus the entity's relative filePath, and the
            // position is handed to the player so playFinish can tell which row ended.
            musicPlayerUtil.initMediaPlayer("https://media.speakapp.example" + filePath, position, false);
            // Starts the progress loop. It fills progressSlow and maxSlow because isPlayingSlow
            // was set just above.
            updateProgressThread(position);
            // For a "normal" identity with isPlay "0", the purchase dialog appears 3000 ms after
            // playback starts, unless the handler's callbacks are removed first.
            if("normal".equals(SettingUtil.getUserInfo(getContext()).getIdentity()) && "0".equals(isPlay)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                },3000);
            }
        } else {
            ToastUtil.showToast(R.string.network_error);
        }
    }

    /**
     * Stops playback only. Unlike activityFinishStopPlay, it keeps the listeners, the handler and
     * any running loops.
     */
    public void onStop() {
        if(null != musicPlayerUtil && musicPlayerUtil.isPlaying()) {
            musicPlayerUtil.stop();
        }
    }

    /**
     * 上传更新播放信息
     * @param statementId
     * @param position
     * @param playType
     */
    private void sendUpdatePlayInfo(String statementId, int position, int playType){
        // The playType parameter is not sent; it becomes the reply's what code, so it picks
        // playMp3 or playSlow, and position comes back as arg1. The body's playType field is the
        // fixed string "0". If building the JSON throws, the error is printed and nothing plays.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("statementId", statementId);
            jsonStore.putPojo("playType", "0");
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.speakapp.example/api/app/v1/speak/updatePlayLog", handler, playType, position, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-entry menu for one row: "imitate", which opens the recording popup, and
     * collect, whose label and selected state follow isCollect.
     */
    private void showPopupWindow(View anchor, boolean isCollect, int position, String statementId){
        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_more_2_item, null);

        // Focusable, with a background drawable set, so a touch outside or the back key dismisses
        // the menu.
        final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        LinearLayout ll1 = contentView.findViewById(R.id.ll1);
        ImageView iv1 = contentView.findViewById(R.id.iv1);
        //设置图标
        iv1.setImageResource(R.mipmap.icon_speak_talk);
        TextView tv1 = contentView.findViewById(R.id.tv1);
        //设置文字
        tv1.setText("我要模仿");

        LinearLayout ll2 = contentView.findViewById(R.id.ll2);
        ImageView iv2 = contentView.findViewById(R.id.iv2);

        iv2.setImageResource(R.drawable.selector_icon_list_img_speak_collect);
        TextView tv2 = contentView.findViewById(R.id.tv2);
        // The selected state drives the selector drawable and the text style, so a collected row
        // shows the filled icon and "已收藏".
        if(isCollect) {
            iv2.setSelected(true);
            tv2.setText("已收藏");
            tv2.setSelected(true);
        } else {
            iv2.setSelected(false);
            tv2.setSelected(false);
            tv2.setText("收藏");
        }

        // The x offset shifts the menu left by twice the anchor width; for example, a 48 px wide
        // icon moves it 96 px to the left.
        int margin = anchor.getWidth() * 2;

        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When applyRecordAudioPower returns true, the recording popup opens at once;
                // otherwise it opens later from onGranted, and a denial shows the permission
                // explanation dialog instead.
                if(GeneralUtils.applyRecordAudioPower(getContext(), getContext().getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        //录音
                        startToTalk(anchor, position, popupWindow);

                    }
                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(getContext(), getContext().getResources().getString(R.string.apply_record_permission_desc));
                    }
                })){
                    //录音
                    startToTalk(anchor, position, popupWindow);
                }

            }
        });


        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the request goes out. The result arrives on the handler
                // as STATEMENT_COLLECT, with this position in arg1.
                popupWindow.dismiss();
                //收藏处理
                try {
                    JsonStore jsonStore = new JsonStore();
                    jsonStore.putPojo("statementId", statementId);
                    jsonStore.putPojo("token", SettingUtil.getUserToken());
                    jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                    HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.speakapp.example/api/app/v1/speak/statementCollect", handler, STATEMENT_COLLECT, position, -1);
                    ToastUtil.showToast("操作请求中...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Dims the window to 0.5 while the menu is open; the dismiss listener restores full
        // opacity.
        PopUpWindowUtil.setBackgroundAlpha(getContext(),0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1.0f);
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        //获取控件在整个屏幕中的位置大小，当位置底位置大小小于布局所占位置大小时，上移
        int anchorY = location[1];
        // Drops the menu below the anchor unless less than 135 dp is left under it. For example,
        // with a 1920 px screen, an anchor at y 1600 leaves 320 px; if 135 dp comes to 405 px, the
        // menu is pinned bottom-right instead.
        if (ScreenUtils.getScreenHeight()-anchorY < DensityUtil.dip2px(getContext(),135)){
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM|Gravity.RIGHT, -margin, 0);
        }else {
            popupWindow.showAsDropDown(anchor, -margin, 0);
        }

    }

    /**
     * Dismisses the menu first, which also restores background alpha through its listener, before
     * the record popup dims the window again.
     */
    private void startToTalk(View anchor, int position, PopupWindow popupWindow) {
        popupWindow.dismiss();
        //录音视图
        TopicTypeAdapter.this.showVoicePopupWind(anchor, position);
    }

    /**
     * 停止播放并复位进度
     * @param position
     */
    private void stopPlayer(int position){
        // Clears both progress values and both playing flags but keeps max and maxSlow. Called
        // when a row is tapped to stop, on playback finish, and from the record popup.
        musicPlayerUtil.stop();
        TopicEntity entity = mData.get(position);
        entity.setProgress(0);
        entity.setProgressSlow(0);
        entity.setPlaying(false);
        entity.setPlayingSlow(false);
        notifyItemChanged(position);
    }

    /**
     * 绑定条目数据
     * @param holder
     * @param position
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        // Rebinds everything from the entity on each notifyItemChanged. While a speed is playing,
        // its icon is swapped for its progress ring.
        ViewHolder viewHolder = (ViewHolder) holder;
        final TopicEntity entity = mData.get(position);
        String statementChinese = entity.getStatementChinese();
        String statementContent = entity.getStatementContent();
        entity.getTopicId();
        final String statement_id = entity.getStatementId();
        long progress = entity.getProgress();
        long max = entity.getMax();
        long maxSlow = entity.getMaxSlow();
        long progressSlow = entity.getProgressSlow();
        boolean isPlaying = entity.isPlaying();
        boolean isPlayingSlow = entity.isPlayingSlow();

        if(isPlaying) {
            viewHolder.rpv_play.setVisibility(View.VISIBLE);
            viewHolder.iv_play.setVisibility(View.GONE);
        } else {
            viewHolder.iv_play.setVisibility(View.VISIBLE);
            viewHolder.rpv_play.setVisibility(View.GONE);
        }
        if(isPlayingSlow) {
            viewHolder.rpv_slow.setVisibility(View.VISIBLE);
            viewHolder.iv_slow.setVisibility(View.GONE);
        } else {
            viewHolder.iv_slow.setVisibility(View.VISIBLE);
            viewHolder.rpv_slow.setVisibility(View.GONE);
        }
        // Progress and max are longs on the entity but are narrowed to int for RoundProgressView.
        viewHolder.rpv_play.setMax((int) max);
        viewHolder.rpv_play.setProgress((int) progress);
        viewHolder.rpv_slow.setMax((int) maxSlow);
        viewHolder.rpv_slow.setProgress((int) progressSlow);
        viewHolder.tv_english.setText(statementContent);
        // Numbering is one-based, so position 0 shows "1." before the Chinese text.
        viewHolder.tv_chinese.setText(position+1 +"."+ statementChinese);
        viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止其他页面播放
                MyApplication.getInstance().stopAllPlayServices(getContext());

                if(null != localMusicPlayer && localMusicPlayer.isPlay()) {
                    localMusicPlayer.stopMusicPlayer();
                }

                if(musicPlayerUtil.isPlaying()) {
                    ToastUtil.showToast("客官别急，听完一个再一个~");
                    return;
                }
                //上传更新播放信息
                sendUpdatePlayInfo(statement_id, position,UPDATE_PLAYLOG_PLAY_NORMAL);
            }
        });

        viewHolder.rpv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ring while it plays stops the player and resets the row.
                stopPlayer(position);
            }
        });
        viewHolder.iv_slow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止其他页面播放
                MyApplication.getInstance().stopAllPlayServices(getContext());

                if(null != localMusicPlayer && localMusicPlayer.isPlay()) {
                    localMusicPlayer.stopMusicPlayer();
                }

                if(musicPlayerUtil.isPlaying()) {
                    ToastUtil.showToast("客官别急，听完一个再一个~");
                    return;
                }
                sendUpdatePlayInfo(statement_id, position, UPDATE_PLAYLOG_PLAY_SLOW);
            }
        });
        viewHolder.rpv_slow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the player, then resets only the slow state through initProgress.
                musicPlayerUtil.stop();
                initProgress(position);
            }
        });
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collect status is read when the button is tapped, so the menu reflects toggles
                // made since the row was bound.
                int collect = entity.getCollectId();
                showPopupWindow(v, collect>0?true:false, position, statement_id);
            }
        });

    }

    /**
     * 正常语速播放处理
     * @param body
     * @param position
     */
    public synchronized void playMp3(String body, int position){
        // The normal-speed counterpart of playSlow. It sets isPlaying, uses speed 1.0 and starts
        // the same progress loop; a non-success reply is ignored silently here, whereas playSlow
        // shows a toast.
        JsonStore jsonStore = new JsonStore(body);
        if(JsonStore.code0000.equals(jsonStore.getRtCode())) {
            if(musicPlayerUtil.isPlaying()) {
                ToastUtil.showToast("客官别急，听完一个再一个~");
                return;
            }
            String isPlay = jsonStore.getPojoValue("isPlay").toString();
            TopicEntity entity = mData.get(position);
            String filePath = entity.getFilePath();
            entity.setPlayingSlow(false);
            entity.setPlaying(true);
            notifyItemChanged(position);
            musicPlayerUtil.setPlaySpeed(1.0f);
            musicPlayerUtil.initMediaPlayer("https://media.speakapp.example" + filePath, position, true);
            updateProgressThread(position);
            // Same purchase-prompt rule as playSlow: a "normal" identity with isPlay "0" shows the
            // dialog 3000 ms after the start.
            if("normal".equals(SettingUtil.getUserInfo(getContext().getApplicationContext()).getIdentity()) && "0".equals(isPlay)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                },3000);
            }
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void playFinish(int type) {
        stopPlayer(type);
    }

    @Override
    public void playStart(int type) {

    }

    /**
     * Every 300 ms, copies the player's position and max into whichever progress pair the row's
     * flags select, then rebinds the row. The loop reposts itself as long as musicPlayerUtil is
     * non-null, so only removeCallbacksAndMessages in activityFinishStopPlay ends it, and each
     * playback start adds one more loop.
     */
    private void updateProgressThread(final int position){
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(musicPlayerUtil != null) {
                        TopicEntity entity = mData.get(position);
                        if(entity.isPlaying()) {
                            entity.setProgress(musicPlayerUtil.getCurrentPosition());
                            entity.setMax(musicPlayerUtil.getMax());
                        } else if(entity.isPlayingSlow()) {
                            entity.setProgressSlow(musicPlayerUtil.getCurrentPosition());
                            entity.setMaxSlow(musicPlayerUtil.getMax());
                        }

                        // The rebind pushes the new values into the RoundProgressView, because the
                        // ring has no direct link to the player.
                        notifyItemChanged(position);
                        handler.postDelayed(this, 300);
                    }
                }
            });
        }
    }

    /**
     * Call this when the screen closes. isExit stops any later showDialog, the player listeners
     * are detached so no callbacks reach this adapter, and clearing the handler drops the pending
     * progress, recording and dialog runnables.
     */
    public void activityFinishStopPlay(){
        isExit = true;
        if(musicPlayerUtil != null) {
            musicPlayerUtil.stop();
            musicPlayerUtil.setOnPlayStartListener(null);
            musicPlayerUtil.setOnPlayFinishListener(null);

        }
        if(localMusicPlayer != null) {
            localMusicPlayer.setOnPlayListener(null);
            localMusicPlayer.stopMusicPlayer();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Holds the row views that onBindBaseViewHolder fills. tv_english shows statementContent and
     * tv_chinese shows the numbered translation.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_chinese,tv_english;
        public ImageView iv_play,iv_slow,iv_more;
        public RoundProgressView rpv_play,rpv_slow;


        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_chinese = this.rootView.findViewById(R.id.tv_chinese);
            tv_english = this.rootView.findViewById(R.id.tv_english);
            iv_play = this.rootView.findViewById(R.id.iv_play);
            rpv_play = this.rootView.findViewById(R.id.rpv_play);
            rpv_slow = this.rootView.findViewById(R.id.rpv_slow);
            iv_slow = this.rootView.findViewById(R.id.iv_slow);
            iv_more = this.rootView.findViewById(R.id.iv_more);
        }
    }


    /**
     * Does nothing after activityFinishStopPlay. Otherwise it builds a non-cancelable prompt once,
     * whose buttons open the VIP detail screen or the index screen, and on later calls it only
     * re-shows that prompt if it is hidden.
     */
    public void showDialog() {
        if(isExit) {return;}
        if(null == dialog) {
            DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage("预览试学时间已到，购买任学套餐才能任学所有！（电脑+APP）");
            builder.setIsCancelable(false);
            builder.setPositiveButton("查看详情！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CourseVipDetailActivity.start(getContext());
                }
            });

            builder.setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getContext().startActivity(IndexActivity.getJumpIntent(getContext(),"",false));
                }
            });
            dialog = builder.create();
            dialog.show();
        } else {
            if(!dialog.isShowing()) {
                dialog.show();
            }
        }

    }


    /**
     * Opens a full-width bottom popup for recording the statement at position. Its height is half
     * the screen width; for example, a 1080 px wide screen gives a popup 540 px tall.
     */
    private void showVoicePopupWind(View view, final int position) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwind_topic_voice, null);
        vpv_left = contentView.findViewById(R.id.vpv_left);
        tv_talk_time = contentView.findViewById(R.id.tv_talk_time);
        vpv_right = contentView.findViewById(R.id.vpv_right);
        iv_record_play = contentView.findViewById(R.id.iv_record_play);
        iv_record = contentView.findViewById(R.id.iv_record);
        iv_record_delete = contentView.findViewById(R.id.iv_record_delete);
        ll_button = contentView.findViewById(R.id.ll_button);

        vpv_right.setOrientation(1);
        vpv_left.setOrientation(3);

        final int height = ScreenUtils.getScreenWidth() / 2;
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Stops any active recording when the popup closes, and sets isStopRecord so the meter
        // loop stops reposting.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1.0f);
                if(mediaRecorderUtil != null) {
                    mediaRecorderUtil.stopRecord();
                    isStopRecord = true;
                }

            }
        });

        TopicEntity entity = mData.get(position);
        final String topic_id = entity.getTopicId();
        final String statement_id = entity.getStatementId();
        // Press starts recording and release or cancel stops it, so a recording lasts exactly as
        // long as the finger is held down.
        iv_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord(tv_talk_time, topic_id, statement_id, entity);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopRecord(entity, tv_talk_time, iv_record_play, iv_record_delete, ll_button, vpv_left, vpv_right);
                        break;
                }
                return false;
            }
        });

        // Play and delete are visible only if the row already has a recording; INVISIBLE keeps
        // their layout space, which the slide-in animation relies on.
        if(entity.isHasRecord()) {
            iv_record_delete.setVisibility(View.VISIBLE);
            iv_record_play.setVisibility(View.VISIBLE);
        } else {
            iv_record_delete.setVisibility(View.INVISIBLE);
            iv_record_play.setVisibility(View.INVISIBLE);
        }

        iv_record_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same path that startRecord writes to and that delete removes:
                // USER_RECORD_PATH + topic_id + "/" + statement_id + "_record.mp3".
                File file = new File(GlobalUtil.USER_RECORD_PATH + topic_id +"/"+ statement_id + "_record.mp3");

                // If statement audio is playing, this tap only stops it and resets the row; a
                // second tap is needed to hear the recording.
                if(musicPlayerUtil.isPlaying()) {
                    stopPlayer(position);
                    return;
                }
                // Acts as a toggle: a tap while the recording plays stops it, and otherwise a new
                // playback starts whose listener sets the play icon's selected state for its
                // duration.
                if(null != localMusicPlayer && localMusicPlayer.isPlay()) {
                    localMusicPlayer.stopMusicPlayer();
                } else {
                    localMusicPlayer = LocalMusicPlayer.getInstance();
                    localMusicPlayer.setOnPlayListener(new LocalMusicPlayer.OnPlayListener() {
                        @Override
                        public void onPlayFinish() {
                            iv_record_play.setSelected(false);
                        }

                        @Override
                        public void onPlayStart() {
                            iv_record_play.setSelected(true);
                        }
                    });
                    localMusicPlayer.initMusicPlayer(file.getAbsolutePath());
                }
            }
        });
        
        iv_record_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the file is missing. On a successful delete it clears hasRecord
                // and hides play and delete, so the next recording replays the slide-in animation.
                File file = new File(GlobalUtil.USER_RECORD_PATH + topic_id +"/"+statement_id + "_record.mp3");
                if(file.exists()) {
                    if(file.delete()) {
                        ToastUtil.showToast("移除成功~");
                        entity.setHasRecord(false);
                        entity.setHasShowRecordGroup(true);
                        iv_record_delete.setVisibility(View.INVISIBLE);
                        iv_record_play.setVisibility(View.INVISIBLE);
                        tv_talk_time.setText("长按录音");
                    } else {
                        ToastUtil.showToast("移除失败~");
                    }
                }
            }
        });

        // The popup is pinned to the bottom of the screen regardless of the anchor view, and the
        // window is dimmed to 0.7 until it is dismissed.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
    }

    /**
     * Creates the topic folder if needed, starts recording over any earlier file at the same path,
     * resets the counters and marks the row as having a recording as soon as recording begins.
     */
    private void startRecord(TextView textView, String topic_id, String statement_id, final TopicEntity entity) {
        File soundFile = new File(GlobalUtil.USER_RECORD_PATH + topic_id);
        if(!soundFile.exists()) {
            soundFile.mkdirs();
        }
        File file = new File(GlobalUtil.USER_RECORD_PATH + topic_id +"/"+statement_id + "_record.mp3");
        String path = file.getAbsolutePath();
        mediaRecorderUtil = MeidaRecorderUtil.getInstance();
        mediaRecorderUtil.startRecord(path, "mp3");
        isStopRecord = false;
        recordTime = 0;
        textView.setText("00:00");
        currentTime = System.currentTimeMillis();
        entity.setHasRecord(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isStopRecord) {
                    int volumeStaut = mediaRecorderUtil.updateMicStatus();
                    LogUtil.i("volumeStaut:"+volumeStaut);
                    if(vpv_left != null) {
                        vpv_right.setVolume(volumeStaut);
                        vpv_left.setVolume(volumeStaut);
                    }
                    // Reposts before the time check, so the loop ticks every 100 ms until
                    // stopRecord or a dismiss sets isStopRecord.
                    handler.postDelayed(this, 100);
                    // The counter adds one second whenever at least 1000 ms have passed since the
                    // last count, and then restarts from the current time. recordTime 65 becomes
                    // 65000 ms, which prints as "01:05".
                    if(System.currentTimeMillis() - currentTime >= 1000) {
                        currentTime = System.currentTimeMillis();
                        recordTime = recordTime + 1;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(tv_talk_time != null) {
                                    tv_talk_time.setText(DateUtil.longToString(recordTime * 1000, "mm:ss"));
                                }

                            }
                        });
                    }
                }
            }
        }, 100);
    }

    /**
     * Runs only when both buttons are INVISIBLE, which means the first recording since the popup
     * opened or since the last delete. distance is half the container width minus half the icon
     * width; for example, 600/2 - 80/2 = 260, so delete starts 260 px to the right, play starts
     * 260 px to the left, and both slide back over 500 ms.
     */
    private void startRecordBtnAnim(ImageView play, ImageView delete, LinearLayout ll_button) {
        if(play.getVisibility() == View.INVISIBLE && delete.getVisibility() == View.INVISIBLE) {
            play.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            int button_width = ll_button.getWidth();
            int iv_width = delete.getWidth();
            float distance = button_width / 2.0f - iv_width / 2.0f;

            TranslateAnimation animation = new TranslateAnimation(distance, 0, 0, 0);
            animation.setDuration(500);
            delete.startAnimation(animation);

            TranslateAnimation animation1 = new TranslateAnimation(-distance, 0, 0, 0);
            animation1.setDuration(500);
            play.startAnimation(animation1);
        }
    }

    /**
     * mediaRecorderUtil is already set by the matching press. Setting isStopRecord halts the meter
     * loop, and both meters are zeroed so they don't hold the last level.
     */
    private void stopRecord(TopicEntity entity, TextView textView, ImageView play, ImageView delete, LinearLayout ll_button, VolumeProgressView vpv_left, VolumeProgressView vpv_right) {
        mediaRecorderUtil.stopRecord();
        isStopRecord = true;
        entity.setHasRecord(true);
        textView.setText("按住说话");
        startRecordBtnAnim(play, delete, ll_button);
        vpv_right.setVolume(0);
        vpv_left.setVolume(0);
    }
}
