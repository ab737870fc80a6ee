/*
 * Plays one video full-screen in landscape with an IjkMediaPlayer drawn on a SurfaceView, with
 * touch gestures for seeking, brightness and volume, a speed menu and a trial cutoff for non-VIP
 * users. onCreate reads the intent extras, loads saved progress, binds views, attaches the surface
 * callback, configures the player and calls prepareAsync. onPrepared then attaches the display,
 * starts playback at the saved position and starts a one-second Handler loop that refreshes the
 * seek bar and time labels and checks the trial limit. A background thread counts hideCounter down
 * while playing and hides the controls at zero. The shared flags playing, released and
 * seekingProgress coordinate the player, the timer loop and the hide thread.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceUtil;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.elective.database.CoursePlayHistoryDao;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.RegisterActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements the surface, touch, buffering and click callbacks itself, so one instance serves as
 * the listener for the surface, the player and every clickable view.
 */
@SuppressLint("WrongConstant")
public class MediaPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener, IMediaPlayer.OnBufferingUpdateListener, View.OnClickListener {

  /**
   * 定时器 定时每秒重置一次进度条，获取当前音频的位置
   */
  private Handler handler;
  /**
   * Holds the intent URL with every "/Video" removed; initPlayer puts "/Video" back in front of it
   * for network sources.
   */
  private String videoUrl;
  private ImageView backButton;
  private TextView currentTimeText;
  private ProgressBar loadingProgress;
  private TextView totalTimeText;
  private SeekBar seekBar;
  /**
   * Null before initPlayer and after stop(), which is why most callers check it first.
   */
  private IMediaPlayer mediaPlayer;
  private TextView speedText;
  private LinearLayout titleLayout;
  /**
   * 播放器是否已停止并释放
   */
  private boolean released = false;
  /**
   * 是否在拖动比例条
   */
  private boolean seekingProgress = false;
  /**
   * 是否继续在后台播放视频（设置内设定的）
   */
  private boolean keepPlayingInBackground;
  private CoursePlayHistoryDao historyDao;
  /**
   * Start position loaded from history; start() seeks to it and compares it with getDuration, so
   * it uses the player's millisecond unit.
   */
  private int savedProgress;
  private String title;
  private String videoName;
  private LinearLayout controlLayout;
  private SurfaceHolder surfaceHolder;
  private ImageView pauseButton;
  private MultipleChoiceDialog trialDialog;
  private LinearLayout changePositionLayout;
  private TextView changePositionText;
  private ProgressBar changePositionProgress;
  private LinearLayout changeBrightnessLayout;
  private ProgressBar changeBrightnessProgress;
  private LinearLayout changeVolumeLayout;
  private ProgressBar changeVolumeProgress;
  private Thread hideThread;
  /**
   * Seconds of playback left before the controls hide; hideView resets it to 4 and the hide thread
   * counts it down.
   */
  private int hideCounter = 4;
  /**
   * Starts true, so the hide thread counts down and onSeekComplete resumes playback before the
   * first explicit start.
   */
  private boolean playing = true;
  /**
   * Down time and last tap time let onTouch tell a quick single tap from a double tap within 250
   * ms.
   */
  private long lastDownTime = 0;
  private long lastTapTime = 0;
  private float downX;
  private float downY;
  /**
   * At most one of these three gesture flags is set per drag, and it stays locked until the next
   * ACTION_DOWN.
   */
  private boolean seekGesture;
  private boolean volumeGesture;
  private boolean brightnessGesture;
  /**
   * Both are player positions in milliseconds: where the horizontal drag began and where it would
   * seek on release.
   */
  private long seekStartPosition;
  private long seekTarget;
  private AudioManager audioManager;
  /**
   * Volume and brightness when the drag began; each move sets a new value relative to them, not to
   * the previous move.
   */
  private int startVolume;
  private float startBrightness;

  private float playbackSpeed = 1.0f;
  /**
   * Inflated on first use from a ViewStub by showSpeedMenu and kept afterwards.
   */
  private View speedView;
  //试听时长限制（单位为秒）
  private int keyFrame;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getJumpData has to run before initPlayHistory and initPlayer, which read videoUrl, title and
    // keyFrame, and setView has to run before initPlayer, because showLoading uses pauseButton.
    setContentView(R.layout.media_player_layout);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Immersive flags hide both the status bar and the navigation bar over the video.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE);
    //关闭所有播放服务
    MyApplication.getInstance().stopAllPlayServices(this);
    //获取传递来的视频Url链接
    getJumpData();
    //记录播放历史
    initPlayHistory();
    //初始化各种View
    setView();
    //初始化surface对象
    initSurface();
    //初始化播放器
    initPlayer();
    //开启定时器
    hideView();
    //获取声音焦点
    requestAudioFocus();
  }

  /**
   * 跳转传递的数据，此处需传入：
   *
   *
   * 1.视频网络地址；
   *
   * 2.试听课的时长限制（即试听到第几分钟后，定格到此处）；
   *
   * 3.视频的名字；
   *
   * 4.是否是本地数据
   *
   * */
  private static final String TITLE = "title";
  /**
   * Intent extra keys shared by the two factory methods and getJumpData.
   */
  private static final String VIDEO_URL = "videoUrl";

  /**
   * The title extra chooses the source in initPlayer: "NETWORK_VIDEO" or "LOCAL_VIDEO". A positive
   * keyFrame is the trial limit in seconds.
   */
  public static Intent createIntent(Context context, String courseUrl, String videoTitle, int keyFrame) {
    Intent intent = new Intent(context, com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity.class);
    intent.putExtra("keyFrame", keyFrame);
    intent.putExtra(VIDEO_URL, courseUrl);
    intent.putExtra(TITLE, videoTitle);
    return intent;
  }

  /**
   * Same as createIntent, plus a videoName that setView shows in the title bar.
   */
  public static Intent createIntentWithVideoName(Context context, String courseUrl,
      String videoTitle, String videoName, int keyFrame) {
    Intent intent = new Intent(context, com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity.class);
    intent.putExtra("keyFrame", keyFrame);
    intent.putExtra(VIDEO_URL, courseUrl);
    intent.putExtra(TITLE, videoTitle);
    intent.putExtra("videoName", videoName);
    return intent;
  }

  /**
   * 记录播放历史
   */
  private void initPlayHistory() {
    // History is kept only for a negative keyFrame (getJumpData defaults it to -1). Otherwise
    // historyDao stays null, so onResume and onDestroy save nothing.
    if (keyFrame < 0) {
      historyDao = CoursePlayHistoryDao.getInstance(getApplicationContext());
      if (videoUrl != null && !"".equals(videoUrl)) {
        // An existing row supplies savedProgress for start() to seek to; otherwise a new row is
        // inserted for this URL.
        if (historyDao.hasPlayhistory(videoUrl)) {
          savedProgress = historyDao.getProgress(videoUrl);
        } else {
          historyDao.insertNew(videoUrl);
        }
      }
    }
  }

  private int getScreenWidth() {
    return DensityUtil.getDisplayWidth(this);
  }

  private void getJumpData() {
    Intent intent = getIntent();
    String video = intent.getStringExtra(VIDEO_URL);
    // finish() only schedules closing, so the remaining extras are still read, and a null extra
    // leaves videoUrl null.
    if (TextUtils.isEmpty(video)) {
      ToastUtil.show("视频地址没找到~");
      finish();
    }
    if (video != null) {
      // For example "/Video/lesson 1.mp4" becomes "/lesson 1.mp4".
      videoUrl = video.replace("/Video", "");
    }
    title = intent.getStringExtra(TITLE);
    videoName = intent.getStringExtra("videoName");
    // -1 when the extra is absent, which initPlayHistory and onTouch treat as no trial limit.
    keyFrame = intent.getIntExtra("keyFrame", -1);
    LogUtil.e("keyFrame", keyFrame + "");
    LogUtil.e("videoUrl", videoUrl);
  }

  @SuppressLint("WrongConstant")
  private void setView() {
    // Replaces the fixed landscape set in onCreate so the sensor can flip between the two
    // landscape sides.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    backButton = (ImageView) findViewById(R.id.back);
    speedText = (TextView) findViewById(R.id.tv_speed);
    speedText.setOnClickListener(this);
    titleLayout = (LinearLayout) findViewById(R.id.ll_title);
    TextView titleText = (TextView) findViewById(R.id.tv_title);
    backButton.setOnClickListener(this);
    currentTimeText = (TextView) findViewById(R.id.tv_current);
    totalTimeText = (TextView) findViewById(R.id.tv_total);
    loadingProgress = (ProgressBar) findViewById(R.id.pb_video_play);
    pauseButton = (ImageView) findViewById(R.id.image_pause);
    pauseButton.setOnClickListener(this);
    controlLayout = (LinearLayout) findViewById(R.id.ll_widget);
    seekBar = (SeekBar) findViewById(R.id.skbProgress);
    seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    changePositionLayout = (LinearLayout) findViewById(R.id.change_position);
    changePositionText = (TextView) findViewById(R.id.change_position_current);
    changePositionProgress = (ProgressBar) findViewById(R.id.change_position_progress);
    changeBrightnessLayout = (LinearLayout) findViewById(R.id.change_brightness);
    changeBrightnessProgress = (ProgressBar) findViewById(R.id.change_brightness_progress);
    changeVolumeLayout = (LinearLayout) findViewById(R.id.change_volume);
    changeVolumeProgress = (ProgressBar) findViewById(R.id.change_volume_progress);
    // Without a videoName, the title text from the layout stays.
    if (!TextUtils.isEmpty(videoName)) {
      titleText.setText(videoName);
    }
  }

  /**
   * 获取焦点
   */
  private void requestAudioFocus() {
    // Only the first call requests focus. The null listener means focus changes are not reported
    // back. onDestroy abandons the focus.
    if (audioManager == null) {
      audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      if (audioManager == null) {
        return;
      }
      audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
    }
  }

  private void initPlayer() {
    try {
      mediaPlayer = new IjkMediaPlayer();
      // The options below tune stream probing, frame dropping and decoding. soundtouch lets
      // setSpeed2 change tempo, and mediacodec turns on hardware decoding.
      IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "mediacodec", 1L);
      ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "mediacodec_mpeg4", 1L);
      // The spinner stays until start() hides it after preparation or an error callback hides it.
      showLoading(true);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnBufferingUpdateListener(this);
      mediaPlayer.setOnInfoListener(infoListener);
      // Listeners are set before the data source and prepareAsync so no preparation callback is
      // missed.
      mediaPlayer.setOnPreparedListener(this::onPrepared);
      mediaPlayer.setOnErrorListener(this::onPlayError);
      mediaPlayer.setOnSeekCompleteListener(this::onSeekComplete);
      // An empty title or URL returns before preparation, leaving the spinner visible and the
      // player unprepared.
      if ("".equals(title) || "".equals(videoUrl)) {
        return;
      }
      if ("NETWORK_VIDEO".equals(title)) {
        //要注意判断传递过来的链接有空格空格符转码
        String source = ("https://media.example" + "/Video" + videoUrl).replace(" ", "%20");
        // Spaces are escaped, so "/lesson 1.mp4" is requested as ".../Video/lesson%201.mp4".
        mediaPlayer.setDataSource(source);
      } else if ("LOCAL_VIDEO".equals(title)) {
        mediaPlayer.setDataSource(videoUrl);
      }
      // Preparation is asynchronous; playback begins in onPrepared.
      mediaPlayer.prepareAsync();
      LogUtil.e("开始准备");
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e("Exception:" + e.toString());
      ToastUtil.show(this, "视频加载失败，请重试~");
      finish();
    }
  }

  private void initSurface() {
    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
    // Touches on the video surface go to onTouch, and the holder callback lets surfaceCreated
    // attach the display.
    surfaceView.setOnTouchListener(this);
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
  }

  /**
   * The spinner and the centre play/pause button share the same spot, so exactly one of them is
   * shown.
   */
  private void showLoading(boolean visible) {
    if (visible) {
      pauseButton.setVisibility(View.GONE);
      loadingProgress.setVisibility(View.VISIBLE);
    } else {
      loadingProgress.setVisibility(View.GONE);
      pauseButton.setVisibility(View.VISIBLE);
    }
  }

  private void onPrepared(IMediaPlayer iMediaPlayer) {
    LogUtil.e("准备完毕，播放");
    // The display is set here and in surfaceCreated, so the video appears whichever of surface
    // creation and preparation finishes last.
    mediaPlayer.setDisplay(surfaceHolder);
    start();
    // Starts the refresh timer only once; later calls do nothing because handler is already set.
    seekBarScroll();
  }

  private boolean onPlayError(IMediaPlayer mp, int what, final int extra) {
    // Error code -38 is passed over without a toast; every other error shows one and clears the
    // spinner.
    if (what == -38) {
      //Ignore
    } else {
      ToastUtil.show(this, "播放视频失败~");
      showLoading(false);
    }
    return false;
  }

  /**
   * 播放
   */
  private void start() {
    if (mediaPlayer != null) {
      showLoading(false);
      mediaPlayer.start();
      // Seeks only when the saved position lies inside the video. With saved 90000 and duration
      // 600000 it seeks to 90000, then clears savedProgress so later starts don't jump back.
      if (savedProgress > 0 && savedProgress < mediaPlayer.getDuration()) {
        mediaPlayer.seekTo(savedProgress);
        savedProgress = 0;
        mediaPlayer.setVolume(1.0f, 1.0f);
      } else if (savedProgress >= mediaPlayer.getDuration()) {
        if (videoUrl != null && historyDao != null) {
          historyDao.updateProgress(videoUrl, 0);
        } else if (videoUrl != null) {
          historyDao = CoursePlayHistoryDao.getInstance(getApplicationContext());
          historyDao.updateProgress(videoUrl, 0);
        }
      }
      // Sets the state and the pause icon together so the hide thread and onSeekComplete see
      // playback as running.
      playing = true;
      pauseButton.setImageResource(R.drawable.iv_play_pause);
    } else {
      ToastUtil.show(this, "播放异常，请重试~");
    }
  }

  private void pause() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
    // The flag and icon change even when the player is null, and showLoading(false) shows the
    // centre button so the user can resume.
    playing = false;
    pauseButton.setImageResource(R.drawable.ic_player_center_start);
    showLoading(false);
  }

  private void onSeekComplete(IMediaPlayer mp) {
    // A completed seek resumes playback only when the state is playing.
    if (playing) {
      mp.start();
      playing = true;
    }
  }

  /**
   * 停止播放
   */
  private void stop() {
    // Setting released ends both the timer loop and the hide thread at their next check.
    released = true;
    if (hideThread != null) {
      // Only the reference is cleared; the thread itself ends through the released flag.
      hideThread = null;
    }
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      // Nulling the player makes onTouch and start() treat it as gone.
      mediaPlayer = null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // keepPlayingInBackground is read in onResume, which always runs before the first onPause.
    if (!keepPlayingInBackground) {
      pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Saves the current position and duration to history each time the screen comes back.
    if (historyDao != null && mediaPlayer != null) {
      historyDao.updateProgress(videoUrl, (int) mediaPlayer.getCurrentPosition(),
          mediaPlayer.getDuration());
    }
    keepPlayingInBackground = SettingUtil.getPlaySetting(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Progress is saved before stop() releases the player, because position and duration are read
    // from the live player.
    if (historyDao != null && mediaPlayer != null) {
      historyDao.updateProgress(videoUrl, (int) mediaPlayer.getCurrentPosition(),
          mediaPlayer.getDuration());
    }
    if (audioManager != null) {
      audioManager.abandonAudioFocus(null);
      audioManager = null;
    }
    stop();
  }

  /**
   * 获取IjkMediaPlayer的缓冲信息
   */
  private IMediaPlayer.OnInfoListener infoListener = (iMediaPlayer, what, extra) -> onInfo(iMediaPlayer, what, extra);

  @SuppressLint("WrongConstant")
  private boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
    LogUtil.i("OnInfoListener:" + what);
    if (what == 701) { //开始缓冲
      showLoading(true);
    } else if (what == 702) { //缓冲完成
      showLoading(false);
      //如果在缓冲时点击暂停，则我们保持暂停状态
      if (!playing) {
        pause();
      } else {
        // While playing with the controls hidden, hide the centre button again, since
        // showLoading(false) just made it visible.
        if (controlLayout.getVisibility() == View.GONE) {
          pauseButton.setVisibility(View.GONE);
        }
      }
    }
    // Every info code counts as handled.
    return true;
  }

  @Override
  public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    // The timer sets max to the duration in milliseconds, so the buffered mark is in milliseconds
    // too: 25% of 600000 gives 150000.
    seekBar.setSecondaryProgress((int) (mp.getDuration() * percent / 100));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.image_pause:
        // Any tap on the centre button restarts the four-second countdown.
        hideView();
        try {
          if (playing) {
            pause();
          } else {
            start();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.tv_speed:
        // Hides the controls if they are visible while the speed menu overlays the screen.
        toggleControls();
        showSpeedMenu(true);
        break;
      // Each speed button passes its own label so speedText shows the chosen speed as written in
      // the layout.
      case R.id.tv_speed_0:
        setSpeed2(0.75f, ((TextView) v).getText().toString());
        break;
      case R.id.tv_speed_1:
        setSpeed2(1.0f, ((TextView) v).getText().toString());
        break;
      case R.id.tv_speed_2:
        setSpeed2(1.25f, ((TextView) v).getText().toString());
        break;
      case R.id.tv_speed_3:
        setSpeed2(1.5f, ((TextView) v).getText().toString());
        break;
      case R.id.tv_speed_4:
        setSpeed2(1.75f, ((TextView) v).getText().toString());
        break;
      case R.id.tv_speed_5:
        setSpeed2(2.0f, ((TextView) v).getText().toString());
        break;
      default:
        break;
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      // Attaches the display when the player already exists; otherwise onPrepared attaches it.
      if (mediaPlayer != null) {
        mediaPlayer.setDisplay(surfaceHolder);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  /**
   * Seek bar max is kept equal to the duration in milliseconds by the timer, so a progress value
   * is used directly as a seek position.
   */
  class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        seekingProgress = true;
        savedProgress = (int) MediaPlayerActivity.this.mediaPlayer.getDuration();
        long target = progress * MediaPlayerActivity.this.mediaPlayer.getDuration() / seekBar
            .getMax();
        MediaPlayerActivity.this.mediaPlayer.seekTo(progress);
        // Checks the trial limit right after a user seek, in case the jump lands past it.
        checkTrialEnd();
        hideView();
        seekingProgress = false;
      } else {
        seekingProgress = false;
        // Non-user changes come from the one-second timer, so the trial limit is also checked once
        // per second during playback.
        checkTrialEnd();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open speed menu and only otherwise leaves the screen.
    if (speedView != null && speedView.getVisibility() == View.VISIBLE) {
      speedView.setVisibility(View.GONE);
      return;
    }
    super.onBackPressed();
  }

  /**
   * Tapping the menu background outside the speed buttons dismisses it and restarts the hide
   * countdown.
   */
  private void onSpeedViewClick(View v) {
    speedView.setVisibility(View.GONE);
    hideView();
  }

  /**
   * Fires for non-VIP users with a positive keyFrame once the position reaches it. With keyFrame
   * 180 it fires at 180000 ms or later. The dialog is built once and shown again afterwards.
   */
  private void checkTrialEnd() {
    //如果不是VIP用户，就判断是否到了试听课需截取的时长了，如果到了，就暂停
    if (mediaPlayer != null && !"vip".equals(SettingUtil.getUserInfo(this).getIdentity())
        && keyFrame > 0 && mediaPlayer.getCurrentPosition() / 1000 >= keyFrame) {
      pause();
      if (trialDialog == null) {
        showTrialDialog();
      } else {
        trialDialog.show();
      }
      // Disables the centre button and the seek bar so neither can resume playback or seek past
      // the limit.
      pauseButton.setEnabled(false);
      seekBar.setEnabled(false);
    }
  }

  private void showTrialDialog() {
    MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
    // Identities other than normal or expire get a register prompt only when there is no user id.
    // When an id exists, no dialog is built and trialDialog stays null, so the next check tries
    // again.
    if (!"normal".equals(SettingUtil.getUserInfo(this).getIdentity())
        && !"expire".equals(SettingUtil.getUserInfo(this).getIdentity())) {
      if ("".equals(SettingUtil.getUserInfo(this).getUserId())
          || SettingUtil.getUserInfo(this).getUserId() == null) {
        builder.setMessage("试听结束，您还没有注册或未登陆？");
        builder.setNegativeButton("快速注册登陆",
            (dialog, which) -> onRegisterButtonClick(dialog, which));
        trialDialog = builder.create();
        trialDialog.show();
      }
    } else {
      // Minutes use integer division: a keyFrame of 150 shows 2.
      builder.setMessage("试听时间为" + (keyFrame / 60) + "分钟，购买任学套餐任学所有课程！");
      builder.setNegativeButton("马上购买",
          (dialog, which) -> onVipButtonClick(dialog, which));
      trialDialog = builder.create();
      trialDialog.show();
    }
  }

  private void onRegisterButtonClick(DialogInterface dialog, int which) {
    // Opens registration and closes the dialog; playback stays paused.
    startActivity(RegisterActivity.getJumpIntent(this, ""));
    dialog.dismiss();
  }

  private void onVipButtonClick(DialogInterface dialog, int which) {
    CourseVipDetailActivity.start(this);
    dialog.dismiss();
  }

  /**
   * 开启定时器
   */
  private void seekBarScroll() {
    // The null check keeps this to a single self-reposting loop.
    if (handler == null) {
      handler = new Handler();
      this.handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // After release the runnable stops reposting itself, which ends the loop.
          if (!released) {
            // Updates are skipped while a drag is in progress so the gesture preview in
            // currentTimeText isn't overwritten.
            if (!seekingProgress && mediaPlayer != null) {
              seekBar.setMax((int) mediaPlayer.getDuration());
              seekBar.setProgress((int) mediaPlayer.getCurrentPosition());
              currentTimeText.setText(DateUtil.secondsformatHours(mediaPlayer.getCurrentPosition()));
              totalTimeText.setText(DateUtil.secondsformatHours(mediaPlayer.getDuration()));
            }
            handler.postDelayed(this, 1000);
          }
        }
      }, 1000);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (mediaPlayer == null) {
      // Returning true for every event keeps this view receiving the MOVE and UP events of the
      // gesture.
      return true;
    }
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        //记录触摸的坐标
        downX = x;
        downY = y;
        //初始化为false
        seekGesture = false;
        volumeGesture = false;
        brightnessGesture = false;
        lastDownTime = GlobalUtil.getCurrentTime();
        break;
      // 手指滑动
      case MotionEvent.ACTION_MOVE:
        // Drag gestures work only while playing; while paused only taps are handled.
        if (mediaPlayer == null || !playing) {
          return true;
        }
        float mOldX = x, mOldY = y;
        float deltaX = mOldX - downX;
        float deltaY = mOldY - downY;
        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(deltaY);
        //手势判断
        if (!seekGesture && !volumeGesture && !brightnessGesture) {
          // 20 px decides the gesture. Horizontal is checked first, so a diagonal drag that passes
          // 20 px sideways becomes a seek.
          if (absDeltaX >= 20) {
            seekGesture = true;
            // Suspends the timer refresh until hidePositionView clears it on release.
            seekingProgress = true;
            seekStartPosition = mediaPlayer.getCurrentPosition();
          } else if (absDeltaY >= 20) {
            // The left half of the screen adjusts brightness and the right half adjusts volume.
            if (downX < getScreenWidth() * 0.5f) {
              brightnessGesture = true;
              // -1 means the window follows the system brightness, so the system setting (0 to
              // 255) is scaled to 0 to 1, for example 128 becomes about 0.5.
              if ((startBrightness = getWindow().getAttributes().screenBrightness) == -1f) {
                startBrightness = getScreenBrightness(this) / 255f;
              }
            } else {
              volumeGesture = true;
              startVolume = getCurrentVolume();
            }
          }
        }
        //手势生效才做处理
        if (seekGesture) {
          //seek快进、快退
          long duration = mediaPlayer.getDuration();
          float scale = 100.0f;
          // Each pixel is 100 ms, rounded away from zero: a drag of 35.2 px gives 36 * 100 = 3600
          // ms forward.
          long step = (long) ((deltaX > 0 ? Math.ceil(deltaX) : Math.floor(deltaX)) * scale);
          long newPosition = seekStartPosition + step;
          if (newPosition >= duration) {
            newPosition = duration;
          }
          // Clamps to 0 and the duration, so a backward drag from 2000 ms by 3000 ms gives 0.
          seekTarget = Math.max(0, Math.min(duration, newPosition));
          // Maps the target onto 0 to 400 for the position progress bar: half of the video gives
          // 200.
          showPositionChange((int) (seekTarget * 400.0f / duration), seekTarget);
        }
        //亮度调节
        if (brightnessGesture) {
          // The sign flips so an upward drag, which has negative screen y, raises the value.
          deltaY = -deltaY;
          int dragHeight = DensityUtil.getDisplayHeight(this);
          // A drag over a third of the screen height covers the full range: on a 1080 px screen,
          // 180 px up adds 0.5.
          float deltaBrightness = deltaY * 3 / dragHeight;
          float newBrightness = startBrightness + deltaBrightness;
          newBrightness = Math.max(0, Math.min(newBrightness, 1));
          float newBrightnessPercentage = newBrightness;
          WindowManager.LayoutParams params = NiceUtil.scanForActivity(this).getWindow()
              .getAttributes();
          params.screenBrightness = newBrightnessPercentage;
          NiceUtil.scanForActivity(this).getWindow().setAttributes(params);
          int brightnessPercentage = (int) (newBrightnessPercentage * 100);
          showBrightnessProgress(brightnessPercentage);
        }
        //音量调节
        if (volumeGesture) {
          deltaY = -deltaY;
          int dragHeight = DensityUtil.getDisplayHeight(this);
          int max = getMaxVolume();
          // Same scale for volume: with max 15 and a 1080 px screen, 360 px up adds 15 * 360 * 3 /
          // 1080 = 15 steps, truncated to an int.
          int deltaVolume = (int) (max * deltaY * 3 / dragHeight);
          int newVolume = startVolume + deltaVolume;
          newVolume = Math.max(0, Math.min(max, newVolume));
          setVolume(newVolume);
          int newVolumePercentage = (int) (newVolume * 100f / max);
          showVolumeProgress(newVolumePercentage);
        }
        break;
      //手指松开的时刻
      case MotionEvent.ACTION_UP:
      // 额外触摸事件
      case MotionEvent.ACTION_CANCEL:
        if (seekGesture) {
          // With a trial limit, the seek applies only while the current position is at or before
          // it. With keyFrame 180 and position 185000, 185 > 180, so no seek.
          if (keyFrame != -1) {
            if (mediaPlayer.getCurrentPosition() / 1000 <= keyFrame) {
              if (mediaPlayer != null) {
                mediaPlayer.seekTo(seekTarget);
              }
            }
          } else {
            if (mediaPlayer != null) {
              mediaPlayer.seekTo(seekTarget);
            }
          }
          // hidePositionView also clears seekingProgress so the timer resumes.
          hidePositionView();
          return true;
        } else if (brightnessGesture) {
          hideBrightnessView();
          return true;
        } else if (volumeGesture) {
          hideVolumeView();
          return true;
        }
        long currentTime = GlobalUtil.getCurrentTime();
        //快速双击;  播放和暂停
        if (currentTime - lastTapTime < 250) {
          try {
            if (playing) {
              pause();
            } else {
              start();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          lastTapTime = 0;
          return true;
        }
        // Only a release at exactly the down coordinates counts as a tap. The controls toggle only
        // if the press lasted under 250 ms, and the time is kept for double-tap detection.
        if (x == downX && y == downY) {
          //快速单击:显示或隐藏底部控制栏;
          if (currentTime - lastDownTime < 250) {
            toggleControls();
          }
          lastTapTime = currentTime;
        }
        break;
    }
    return true;
  }

  public void setVolume(int value) {
    if (audioManager != null) {
      // Flag 0 sets the music stream without showing the system volume panel.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
  }

  public int getMaxVolume() {
    return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
  }

  public int getScreenBrightness(Context context) {
    ContentResolver cResolver = context.getContentResolver();
    // Falls back to 50 when the system setting cannot be read.
    int brightness = 50;
    try {
      brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return brightness;
  }

  private void hideBrightnessView() {
    changeBrightnessLayout.setVisibility(View.GONE);
  }

  private void showBrightnessProgress(int value) {
    changeBrightnessLayout.setVisibility(View.VISIBLE);
    changeBrightnessProgress.setProgress(value);
  }

  private void hideVolumeView() {
    changeVolumeLayout.setVisibility(View.GONE);
  }

  private void hidePositionView() {
    seekingProgress = false;
    changePositionLayout.setVisibility(View.GONE);
  }

  /**
   * Also writes the target into currentTimeText, which the timer leaves alone while
   * seekingProgress is set.
   */
  private void showPositionChange(int progress, long newPositionProgress) {
    changePositionLayout.setVisibility(View.VISIBLE);
    changePositionText.setText(NiceUtil.formatTime(newPositionProgress));
    currentTimeText.setText(DateUtil.secondsformatHours(newPositionProgress));
    changePositionProgress.setProgress(progress);
  }

  private void showVolumeProgress(int value) {
    changeVolumeLayout.setVisibility(View.VISIBLE);
    changeVolumeProgress.setProgress(value);
  }

  /**
   * 开启定时器，播放中计数归零后自动隐藏控制栏
   */
  private void hideView() {
    // Each call resets the countdown; the thread is created only once and keeps running until
    // released.
    hideCounter = 4;
    if (hideThread == null) {
      hideThread = new Thread() {
        @Override
        public void run() {
          while (!released) {
            if (playing) {
              try {
                Thread.sleep(1000);
                hideCounter--;
                // The counter keeps decreasing past zero, so the controls are hidden once per
                // reset: about four seconds of playback after the last interaction.
                if (hideCounter == 0) {
                  // The views are changed on the UI thread because this code runs on the
                  // background thread.
                  runOnUiThread(() -> {
                    controlLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                  });
                }
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }
      };
      hideThread.start();
    }
  }

  /**
   * 显示当前的播放速度菜单
   */
  private void showSpeedMenu(boolean show) {
    if (speedView == null) {
      ViewStub speedViewStub = (ViewStub) findViewById(R.id.vs_speedView);
      // A ViewStub can be inflated only once, so the inflated view is kept and reused.
      speedView = speedViewStub.inflate();
      TextView speedText0 = (TextView) speedView.findViewById(R.id.tv_speed_0);
      TextView speedText1 = (TextView) speedView.findViewById(R.id.tv_speed_1);
      TextView speedText2 = (TextView) speedView.findViewById(R.id.tv_speed_2);
      TextView speedText3 = (TextView) speedView.findViewById(R.id.tv_speed_3);
      TextView speedText4 = (TextView) speedView.findViewById(R.id.tv_speed_4);
      TextView speedText5 = (TextView) speedView.findViewById(R.id.tv_speed_5);
      speedText0.setOnClickListener(this);
      speedText1.setOnClickListener(this);
      speedText2.setOnClickListener(this);
      speedText3.setOnClickListener(this);
      speedText4.setOnClickListener(this);
      speedText5.setOnClickListener(this);
      speedView.setOnClickListener(v -> onSpeedViewClick(v));
    }
    if (show) {
      speedView.setVisibility(View.VISIBLE);
    } else {
      speedView.setVisibility(View.GONE);
    }
  }

  private void setSpeed2(float speed, String speedStr) {
    // Choosing the current speed only closes the menu; a new speed also updates the label and the
    // player.
    if (speed == playbackSpeed) {
      showSpeedMenu(false);
      toggleControls();
    } else {
      playbackSpeed = speed;
      speedText.setText(speedStr);
      ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
      showSpeedMenu(false);
      toggleControls();
    }
  }

  public int getCurrentVolume() {
    return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
  }

  private void toggleControls() {
    // Showing the controls restarts the hide countdown; hiding takes effect at once.
    if (mediaPlayer != null) {
      if (controlLayout.getVisibility() == View.GONE) {
        titleLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        hideView();
      } else if (controlLayout.getVisibility() == View.VISIBLE) {
        titleLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
}
