/*
 * Runs the radio player screen. It shows the playback state held by FMPlayService and turns each
 * button, seek and speed choice into an action Intent sent to that service. onCreate reads the
 * launch extras and binds the views. It then builds a two-page pager (cover page, text page) with
 * dot indicators, wires the listeners, copies the service's static state into the views and
 * registers on EventBus. From then on the service's FMPlayEvent posts update the buttons,
 * progress, cover, title, text and blurred background. onDestroy sets isExit, sends a "finish"
 * action to the service and unregisters from EventBus.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.adapter.FMPageAdapter;
import com.melnelix.peiyinkuangjapanese.ui.FM.adapter.SpeedFilterItemListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.ui.FM.fragment.CDFragment;
import com.melnelix.peiyinkuangjapanese.ui.FM.fragment.LyricFragment;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.utils.BlurImageUtil;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电台主页面
 */

@SuppressLint("WrongConstant")
public class FMActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager vp;
    private ImageView ivBack;
    private ImageView ivShare;
    private ImageView ivLast;
    private ImageView ivPlay;
    private ImageView ivPause;
    private ImageView ivNext;
    private ImageView ivMode;
    private ImageView ivDownload;
    private TextView tvCurrent;
    private TextView tvTotal;
    private TextView tvLineList;
    private TextView tvMyDownload;
    private ArrayList<Fragment> fragmentList;
    private LinearLayout llPoint;

    private CDFragment cdFragment;
    private LyricFragment lyricFragment;
    private FMPageAdapter fmPageAdapter;
    /**
     * Dot indicators with one entry per pager page, so index i matches page i. setFragmentPoint
     * builds them and setImageBackground restyles them.
     */
    private ImageView[] pointArr;
    private SeekBar seekBar;
    private FrameLayout fl_bg;
    private TextView tv_speed;

    /**
     * Key of the int extra that getJumpData reads; a missing extra reads as -1.
     */
    private static final String LANGUAGE = "LANGUAGE";
    /**
     * Key of the boolean extra. When it is true, getJumpData skips the language check and sends
     * nothing to the service.
     */
    public static final String NOTIFICATION_OPEN = "NOTIFICATION_OPEN";

    /**
     * Language from the launch intent, or -1 when absent. It is forwarded to the service in
     * sendLanguageToService.
     */
    private int language;

    /**
     * Message what 0 shows the network error toast and closes the screen. Any other what value is
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(FMActivity.this, R.string.network_error);
                    finish();
                    break;
            }
        }
    };
    /**
     * Set to true in onDestroy. Progress events that arrive after that point are dropped in
     * onFMPlayEvent.
     */
    private boolean isExit = false;
    /**
     * True from the start to the end of a touch on the seek bar. While it is set, incoming
     * progress pushes are ignored, so the thumb stays under the finger.
     */
    private boolean isUserScroll = false;
    /**
     * Index into R.array.fm_speed and into the getSpeedStr/getSpeedValues tables. The default 1
     * means 1.0X. It is overwritten from the service in getFmPlayingState and by picks in the
     * speed popup.
     */
    private int speedPosition = 1;

    /**
     * Builds the launch intent. Pass isInit as true to open the screen without a language;
     * getJumpData then leaves the service's language as it is.
     */
    public static Intent getJumpIntent(Context context, int language, boolean isInit) {
        Intent intent = new Intent(context, FMActivity.class);
        intent.putExtra(LANGUAGE, language);
        intent.putExtra(NOTIFICATION_OPEN, isInit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);

        MyApplication.getInstance().stopMusicService(this);

        // A finish() inside getJumpData does not end onCreate early: the remaining setup below
        // still runs before the activity closes.
        getJumpData();

        StatusBarUtil.setTranslucentStatus(FMActivity.this, true);

        setView();

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        // setView must run before this and setListener because both read the bound fields.
        // getFmPlayingState comes after it because it writes into cdFragment and lyricFragment.
        setFragment();

        setListener();

        getFmPlayingState();

        // Registering last means pushed events arrive only after the views have been filled from
        // the service's static state.
        EventBus.getDefault().register(FMActivity.this);
    }

    //获取跳转数据
    private void getJumpData() {
        // With isInit false, a missing language closes the screen with a data error toast; a
        // present one is sent to the service. With isInit true nothing is checked or sent.
        Intent intent = getIntent();
        language = intent.getIntExtra(LANGUAGE, -1);
        boolean isInit = intent.getBooleanExtra(NOTIFICATION_OPEN, false);
        if (!isInit) {
            if (language == -1) {
                finish();
                ToastUtil.show(FMActivity.this, R.string.data_load_error);
            } else {
                sendLanguageToService();
            }
        }
    }

    private void sendLanguageToService() {
        // The language travels as an extra under the same string as the action, so the service
        // reads it by that key.
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.GET_LANGUAGE");
        intent.putExtra("FMPlayService.GET_LANGUAGE", language);
        GeneralUtils.startService(this, intent);
    }

    //获取播放状态
    private void getFmPlayingState() {
        // Only "states_play" and "states_pause" change the play/pause buttons, the rotation and
        // the speed label. Any other state string leaves them as the layout set them.
        String states = FMPlayService.getStates();
        if ("states_play".equals(states)) {
            ivPlay.setVisibility(View.GONE);
            ivPause.setVisibility(View.VISIBLE);
            cdFragment.cdRotate(true);

            // In the playing state a PLAY action is also sent to the service, in addition to
            // updating the buttons locally.
            Intent intent = new Intent(this, FMPlayService.class);
            intent.setAction("FMPlayService.PLAY");
            GeneralUtils.startService(this, intent);
        } else if ("states_pause".equals(states)) {
            ivPlay.setVisibility(View.VISIBLE);
            ivPause.setVisibility(View.GONE);
            cdFragment.cdRotate(false);
        }
        if ("states_play".equals(states) || "states_pause".equals(states)) {
            int mSpeedPosition = FMPlayService.getSpeedPosition();
            this.speedPosition = mSpeedPosition;
            // Position 1 (1.0X) leaves the speed label as the layout sets it. For example, a
            // stored index 3 sets the label to "1.50X".
            if (mSpeedPosition != 1){
                String speedStr = getSpeedStr(mSpeedPosition);
                tv_speed.setText(speedStr);
            }
        }

        // 0: 顺序播放, 1: 单曲循环, 2: 随机播放
        int mode = FMPlayService.getMode();
        // A mode value outside 0 to 2 leaves the mode icon unchanged.
        if (mode == 0) {
            ivMode.setImageResource(R.mipmap.iv_fm_order);
        } else if (mode == 2) {
            ivMode.setImageResource(R.mipmap.iv_fm_random);
        } else if (mode == 1) {
            ivMode.setImageResource(R.mipmap.iv_fm_loop);
        }

        // The same two values fill the time labels and the seek bar, so the thumb and the text
        // start out consistent.
        int current = FMPlayService.getCurrent();
        int max = FMPlayService.getMax();

        tvCurrent.setText(DateUtil.secondsformatTime(current));
        tvTotal.setText(DateUtil.secondsformatTime(max));
        seekBar.setMax(max);
        seekBar.setProgress(current);

        // Cover, title and text are applied only when they are non-null and non-empty, so an empty
        // service state keeps the fragments' own defaults.
        if (FMPlayService.getCurrentCover() != null && !"".equals(FMPlayService.getCurrentCover())) {
            cdFragment.setCDCover(FMPlayService.getCurrentCover());
            setBlurBg(FMPlayService.getCurrentCover());
        }

        if (FMPlayService.getCurrentTitle() != null && !"".equals(FMPlayService.getCurrentTitle())) {
            cdFragment.setFmTitle(FMPlayService.getCurrentTitle());
        }

        if (FMPlayService.getCurrentContent() != null && !"".equals(FMPlayService.getCurrentContent())) {
            lyricFragment.setContent(FMPlayService.getCurrentContent());
        }
    }

    private void setView() {
        // Each ID is looked up in activity_fm; all of these fields are used by the later setup
        // steps.
        vp = findViewById(R.id.vp);
        fl_bg = findViewById(R.id.fl_bg);
        tvLineList = findViewById(R.id.tv_line_list);
        tvMyDownload = findViewById(R.id.tv_my_download);

        tvCurrent = findViewById(R.id.tv_current);
        tvTotal = findViewById(R.id.tv_total);
        tv_speed = findViewById(R.id.tv_speed);
        llPoint = findViewById(R.id.ll_point);
        seekBar = findViewById(R.id.seekbar);
        ivLast = findViewById(R.id.iv_last);
        ivPlay = findViewById(R.id.iv_play);
        ivPause = findViewById(R.id.iv_pause);
        ivNext = findViewById(R.id.iv_next);
        ivMode = findViewById(R.id.iv_mode);
        ivDownload = findViewById(R.id.iv_download);
        ivBack = findViewById(R.id.iv_back);
        ivShare = findViewById(R.id.iv_share);
    }

    private void setFragment() {
        //实例化fragment集合
        fragmentList = new ArrayList<>();
        //新建两个fragment并且添加进集合
        cdFragment = new CDFragment();
        lyricFragment = new LyricFragment();

        fragmentList.add(cdFragment);
        fragmentList.add(lyricFragment);
        //创建一个adapter
        fmPageAdapter = new FMPageAdapter(getSupportFragmentManager(), fragmentList);
        //vp绑定adapter
        vp.setAdapter(fmPageAdapter);
        //设置当前界面为第一个
        vp.setCurrentItem(0);

        setFragmentPoint();

        //点击歌词后直接跳转到歌词页
        cdFragment.setOnReadFulltextListener(new CDFragment.OnReadFulltextListener() {
            @Override
            public void onReadFulltext() {
                // Index 1 is lyricFragment, the second entry added above.
                vp.setCurrentItem(1);
            }
        });
    }

    private void setFragmentPoint() {
        //初始化
        pointArr = new ImageView[fragmentList.size()];

        for (int i = 0; i < fragmentList.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            pointArr[i] = imageView;

            if (i == 0) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }

            // Passing these params to addView replaces the 10x10 params set earlier, so each dot
            // is laid out at 15x15 with 10px margins on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.leftMargin = 10;
            params.rightMargin = 10;

            llPoint.addView(imageView, params);
        }
    }

    private void setListener() {
        // tvCurrent and tvTotal also get this listener, but onClick has no case for their IDs, so
        // tapping them does nothing.
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivLast.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivMode.setOnClickListener(this);
        ivDownload.setOnClickListener(this);

        tv_speed.setOnClickListener(this);
        tvLineList.setOnClickListener(this);
        tvMyDownload.setOnClickListener(this);
        tvCurrent.setOnClickListener(this);
        tvTotal.setOnClickListener(this);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //改变点图片
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //如果是用户的操作
                if (fromUser && !isUserScroll) {
                    // A touch drag sends its seek once on release. The seek bar's progress is used
                    // directly as the seek target, in the same units as getCurrent()/getMax().
                    Intent intent = new Intent(FMActivity.this, FMPlayService.class);
                    intent.setAction("FMPlayService.SEEK_TO");
                    intent.putExtra("FMPlayService.SEEK_TO_PROGRESS", progress);
                    GeneralUtils.startService(FMActivity.this, intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks a touch in progress. This stops per-change seeks and also makes
                // onFMPlayEvent ignore progress pushes until release.
                isUserScroll = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before the final progress is sent, so later service pushes
                // move the thumb again.
                isUserScroll = false;
                Intent intent = new Intent(FMActivity.this, FMPlayService.class);
                intent.setAction("FMPlayService.SEEK_TO");
                intent.putExtra("FMPlayService.SEEK_TO_PROGRESS", seekBar.getProgress());
                GeneralUtils.startService(FMActivity.this, intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case maps one tapped view to one action. IDs without a case, such as the time
        // labels, are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_line_list:
                startActivity(FMOnLineActivity.getJumpIntent(FMActivity.this, FMPlayService.getCurrentFmId()));
                break;
            case R.id.tv_my_download:
                // Opening the download list needs a non-empty user ID. Otherwise a login popup is
                // anchored on the tapped view.
                String userId = SettingUtil.getUserId();
                if (null == userId || "".equals(userId)) {
                    LoginPopupWindow popupWindow = new LoginPopupWindow(FMActivity.this);
                    popupWindow.show(v);
                } else {
                    startActivity(FMDownloadActivity.getJumpIntent(FMActivity.this));
                }
                break;
            case R.id.iv_last:
                FmPrevious();
                break;
            case R.id.iv_play:
                FmPlay();
                break;
            case R.id.iv_pause:
                FmPause();
                break;
            case R.id.iv_next:
                FmNext();
                break;
            case R.id.iv_mode:
                FmMore();
                break;
            case R.id.iv_download:
                setDownload();
                break;
            case R.id.tv_speed:
                initSpeedWindow();
                break;
        }
    }

    private void FmMore() {
        // Cycles to the next of the three modes, for example 2 (random) becomes 0 (order). The
        // icon and toast change here before the new mode is sent to the service.
        int mode = (FMPlayService.getMode() + 1) % 3;
        if (mode == 0) {
            ivMode.setImageResource(R.mipmap.iv_fm_order);
            ToastUtil.show(this, "顺序播放");
        } else if (mode == 1) {
            ivMode.setImageResource(R.mipmap.iv_fm_loop);
            ToastUtil.show(this, "单曲循环");
        } else if (mode == 2) {
            ivMode.setImageResource(R.mipmap.iv_fm_random);
            ToastUtil.show(this, "随机播放");
        }

        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.MODE");
        intent.putExtra("FMPlayService.MODE", mode);
        GeneralUtils.startService(this, intent);
    }

    private void FmNext() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.NEXT");
        GeneralUtils.startService(this, intent);
    }

    private void FmPause() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.PAUSE");
        GeneralUtils.startService(this, intent);
    }

    /**
     * When paused, it sends PLAY and leaves the buttons to the service's PLAY event. In any other
     * state it sends INIT_PLAY and switches to the pause button right away.
     */
    private void FmPlay() {
        Intent intent = new Intent(this, FMPlayService.class);
        if ("states_pause".equals(FMPlayService.getStates())) {
            intent.setAction("FMPlayService.PLAY");
        } else {
            intent.setAction("FMPlayService.INIT_PLAY");
            ivPlay.setVisibility(View.GONE);
            ivPause.setVisibility(View.VISIBLE);
        }
        GeneralUtils.startService(this, intent);
    }

    private void FmPrevious() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.PREVIOUS");
        GeneralUtils.startService(this, intent);
    }

    private void setDownload() {
        // The user ID here comes from getUserInfo rather than the getUserId call used by
        // tv_my_download. Without an ID, the login popup is anchored on tv_speed.
        String userId = SettingUtil.getUserInfo(FMActivity.this).getUserId();
        if (userId == null || "".equals(userId)) {
            ToastUtil.show(FMActivity.this, "请先登录或注册");
            LoginPopupWindow popupWindow = new LoginPopupWindow(FMActivity.this);
            popupWindow.show(tv_speed);
        } else {
            int fm_id = FMPlayService.getCurrentFmId();
            Context mContext = getApplicationContext();
            // If this item is already in the download database, the download list opens instead of
            // a new download.
            if (FMDownloadDao.getInstance(mContext).queryHasListenId(fm_id)) {
                startActivity(FMDownloadActivity.getJumpIntent(FMActivity.this));
            } else {
                // Content type 0 with an available entity starts a download through
                // FMDownloadService. Type 1 opens the download list. Any other type does nothing.
                if (FMPlayService.getCurrentPlayContentType() == 0) {
                    FMEntity fmEntity = FMPlayService.getCurrentFmData();
                    if (fmEntity != null) {
                        Intent intent = new Intent(this, FMDownloadService.class);
                        intent.setAction("FMDownloadService.INIT");
                        intent.putExtra("FMDownloadService.FM_ENTITY", fmEntity);
                        GeneralUtils.startService(this, intent);
                        ToastUtil.show(this, "已添加到我的下载");
                    } else {
                        ToastUtil.show(this, R.string.data_load_error);
                    }
                } else if (FMPlayService.getCurrentPlayContentType() == 1) {
                    startActivity(FMDownloadActivity.getJumpIntent(FMActivity.this));
                }
            }
        }
    }

    /**
     * Events are delivered on the main thread, so each branch updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFMPlayEvent(FMPlayEvent event) {
        String action = event.getAction();
        if ("FMPlayService.PLAY".equals(action)) {
            ivPlay.setVisibility(View.GONE);
            ivPause.setVisibility(View.VISIBLE);
            cdFragment.cdRotate(true);
        } else if ("FMPlayService.PAUSE".equals(action)) {
            ivPlay.setVisibility(View.VISIBLE);
            ivPause.setVisibility(View.GONE);
            cdFragment.cdRotate(false);
        } else if ("FMPlayService.UPDATA_PROGRESS".equals(action)) {
            // Progress pushes are dropped after onDestroy and while the user drags the seek bar.
            if (isExit || isUserScroll) {
                return;
            }
            // The event's values replace both labels and the seek bar's maximum, progress and
            // secondary progress in one step.
            int currentPosition = event.getCurrentPosition();
            int max = event.getMAX();
            int secondaryProgress = event.getSecondaryProgress();

            tvCurrent.setText(DateUtil.secondsformatTime(currentPosition));
            tvTotal.setText(DateUtil.secondsformatTime(max));
            seekBar.setMax(max);
            seekBar.setProgress(currentPosition);
            seekBar.setSecondaryProgress(secondaryProgress);
        } else if ("FMPlayService.STOP".equals(action)) {
            // STOP resets both time labels and both bar progresses to zero, stops the rotation and
            // shows the play button.
            tvCurrent.setText(DateUtil.secondsformatTime(0L));
            tvTotal.setText(DateUtil.secondsformatTime(0L));
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            cdFragment.cdRotate(false);
            ivPlay.setVisibility(View.VISIBLE);
            ivPause.setVisibility(View.GONE);
        } else if ("FMPlayService.NEXT".equals(action) || "FMPlayService.PREVIOUS".equals(action)) {
            // 切换曲目时无需处理
        } else if ("FMPlayService.UPDATA_CONTENT".equals(action)) {
            // A null field leaves that part of the screen as it was. Only "states_play" restarts
            // the rotation; any other state stops it.
            String content = event.getContent();
            String title = event.getTitle();
            String cover = event.getCover();
            String states = event.getPlayStates();

            if (cover != null) {
                cdFragment.setCDCover(cover);
            }
            if (title != null) {
                cdFragment.setFmTitle(title);
            }
            if ("states_play".equals(states)) {
                cdFragment.reStartCDRotate();
            } else {
                cdFragment.setRotate(false);
            }
            if (content != null) {
                lyricFragment.setContent(content);
            }
            if (title != null) {
                lyricFragment.setTitle(title);
            }
            if (cover != null) {
                setBlurBg(cover);
            }
        } else if ("FMPlayService.ACTIVITY_FINISH".equals(action)) {
            // The service can close this screen this way, and the network error toast is shown
            // first.
            ToastUtil.show(FMActivity.this, R.string.network_error);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right after super.onDestroy(), so progress events delivered before unregister below
        // are ignored.
        isExit = true;
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        // Every destroy of this screen sends the "finish" action to the service.
        intent.setAction("finish");
        GeneralUtils.startService(FMActivity.this, intent);
        EventBus.getDefault().unregister(FMActivity.this);
    }

    //设置高斯模糊的背景图
    private void setBlurBg(String url) {

        String mUrl = url;
        if (1 == FMPlayService.getCurrentPlayContentType()) {
            mUrl = "file://" + url;
        }

        ImageLoader.getInstance().loadImage(mUrl, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // A failed load falls back to the bg_fm drawable instead of leaving the old
                // background.
                fl_bg.setBackgroundResource(R.mipmap.bg_fm);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                // On cancel, an image already in the memory cache is blurred the same way as a
                // completed load.
                List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
                // Only the first cached bitmap for the URI is blurred. An empty cache list leaves
                // the background as it was.
                if (!cached.isEmpty()) {
                    BitmapDrawable drawable = new BitmapDrawable(BlurImageUtil.getBlurImage(FMActivity.this, cached.get(0)));
                    fl_bg.setBackground(drawable);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The loaded bitmap goes through BlurImageUtil, and the blurred result becomes the
                // frame's background.
                BitmapDrawable drawable = new BitmapDrawable(BlurImageUtil.getBlurImage(FMActivity.this, loadedImage));
                fl_bg.setBackground(drawable);
            }
        });
    }

    /**
     * 设置点被选中的背景图
     *
     * @param slection
     */
    private void setImageBackground(int slection) {
        // Only the dot whose index equals slection gets the focused image; every other dot is
        // reset to normal.
        for (int i = 0; i < pointArr.length; i++) {
            if (i == slection) {
                //设置图片为被选中的样式
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }


    private void initSpeedWindow() {
        // Each tap inflates and shows a new popup. Labels come from R.array.fm_speed and the
        // current speedPosition is shown as selected.
        View contentView = LayoutInflater.from(FMActivity.this).inflate(R.layout.popuwind_fm_speed_choice, null);
        GridView gv_speed = contentView.findViewById(R.id.gv_speed);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);

        String[] data = getResources().getStringArray(R.array.fm_speed);

        SpeedFilterItemListAdapter popFilterItemAdapter = new SpeedFilterItemListAdapter(FMActivity.this, data);
        popFilterItemAdapter.setSelectPosition(speedPosition);
        gv_speed.setAdapter(popFilterItemAdapter);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        // A background drawable lets this focusable popup be dismissed by a touch outside it. The
        // dismiss listener then restores full window alpha.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(FMActivity.this, 1f);
            }
        });

        gv_speed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The label is set even when the same speed is picked again, but the service is
                // told only when the index changes.
                tv_speed.setText(data[position]);

                //更新播放速度
                if (position != speedPosition) {
                    popFilterItemAdapter.setSelectPosition(position);
                    speedPosition = position;

                    // The tapped index is mapped through getSpeedValues, so R.array.fm_speed must
                    // keep the same order as that table. For example, position 2 sends 1.25f.
                    FmSetSpeed(getSpeedValues(position), position);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The window is dimmed to 0.7 while the popup is open; onDismiss sets it back to 1.
        PopUpWindowUtil.setBackgroundAlpha(FMActivity.this, 0.7f);
        popupWindow.showAtLocation(vp, Gravity.BOTTOM, 0, 0);
    }

    private void FmSetSpeed(float speed, int speedPosition) {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.CHANGE_SPEED");
        // The index is sent with the float value, and getFmPlayingState later reads an index back
        // from FMPlayService.getSpeedPosition.
        intent.putExtra("FMPlayService.CHANGE_SPEED_VALUES", speed);
        intent.putExtra("speed_position", speedPosition);
        GeneralUtils.startService(this, intent);
    }

    private String getSpeedStr(int speedPosition) {
        // Maps indexes 0 to 5 to labels. Any other index gives "1.0X". It is used only when
        // restoring state; the popup takes its labels from the resource array.
        String speedStr = "1.0X";
        if (speedPosition == 0) {
            speedStr = "0.75X";
        } else if (speedPosition == 1) {
            speedStr = "1.0X";
        } else if (speedPosition == 2) {
            speedStr = "1.25X";
        } else if (speedPosition == 3) {
            speedStr = "1.50X";
        } else if (speedPosition == 4) {
            speedStr = "1.75X";
        } else if (speedPosition == 5) {
            speedStr = "2.0X";
        }

        return speedStr;
    }

    private float getSpeedValues(int position) {
        // Maps indexes 0 to 5 to rates from 0.75f to 2.0f. Any other index gives 1f.
        float speedVal = 1f;
        if (position == 0) {
            speedVal = 0.75f;
        } else if (position == 1) {
            speedVal = 1.0f;
        } else if (position == 2) {
            speedVal = 1.25f;
        } else if (position == 3) {
            speedVal = 1.50f;
        } else if (position == 4) {
            speedVal = 1.75f;
        } else if (position == 5) {
            speedVal = 2.0f;
        }

        return speedVal;
    }
}
