/*
 * Drives a full-screen audio player screen. Button, seek-bar and popup input become action intents
 * sent to FMPlayService, and the screen redraws itself from the service's static getters and from
 * FMPlayEvent messages posted on EventBus. On creation it reads the launch extras, binds views and
 * builds a two-page pager (cover page, lyric page) with matching indicator dots. It then copies
 * the service's current state into the UI before subscribing to events. The speed popup, the speed
 * label and the value sent to the service share one speed index from 0 to 5. Downloads either go
 * through FMDownloadService or open FMDownloadActivity, depending on login, download state and
 * source type.
 */
package com.melnelix.peiyinkuangjapanese.FM.activity;

import android.annotation.SuppressLint;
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
import com.melnelix.peiyinkuangjapanese.FM.adapter.FMPageAdapter;
import com.melnelix.peiyinkuangjapanese.FM.fragment.CDFragment;
import com.melnelix.peiyinkuangjapanese.FM.fragment.LyricFragment;
import com.melnelix.peiyinkuangjapanese.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.utils.BlurImageUtil;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import adapter.FMSpeedAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity keeps no playback state of its own beyond the speed index and two flags. Everything
 * else is read from FMPlayService or pushed by its events.
 */
@SuppressLint("WrongConstant")
public class FMActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private FrameLayout backgroundLayout;
    private TextView lineListText, myDownloadText, currentTimeText, totalTimeText, speedText;
    private LinearLayout pointLayout;
    private SeekBar seekBar;
    private ImageView shareButton, backButton, lastButton, playButton, pauseButton, nextButton, modeButton, downloadButton;
    /**
     * One indicator dot per pager page, sized from the fragment list in initDots and recoloured by
     * updateDots.
     */
    private ImageView[] dots;

    private ArrayList<Fragment> fragments;
    private FMPageAdapter pageAdapter;
    private CDFragment cdFragment;
    private LyricFragment lyricFragment;

    private int languageType;
    /**
     * A message with what == 0 shows the network-error toast and closes the screen. Other message
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtil.show(FMActivity.this, R.string.network_error);
                finish();
            }
        }
    };
    /**
     * Set in onDestroy so that progress events arriving during teardown are dropped instead of
     * touching views.
     */
    private boolean destroyed = false;
    /**
     * Checked by the progress-event branch, which skips its redraw while this is true.
     */
    private boolean seeking = false;
    /**
     * Index into the speed tables used by speedForIndex, syncPlayerState and the R.array.fm_speed
     * popup. The default 1 stands for 1.0X.
     */
    private int speedIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        MyApplication.getInstance().addActivity(this);

        // Runs before the views exist. It may call finish(), but finish() does not return from
        // onCreate, so the rest of the setup below still runs on that path.
        readIntent();

        StatusBarUtil.setTranslucentStatus(this, true);

        // Must precede initFragments, setListener and syncPlayerState, which all dereference the
        // view fields filled here.
        findViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        initFragments();
        setListener();
        // Needs cdFragment and lyricFragment from initFragments, so it has to run after it.
        syncPlayerState();
        // Registered last, so event handlers only ever run against fully bound views and
        // fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone so progress events are ignored, then tells the service with a
        // "finish" action and stops receiving EventBus events.
        destroyed = true;
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("finish");
        GeneralUtils.startService(this, intent);
        EventBus.getDefault().unregister(this);
    }

    //切换播放模式
    private void switchPlayMode() {
        // Cycles through the three modes 0 (order), 1 (single loop) and 2 (random). For example, a
        // current mode of 2 gives (2 + 1) % 3 = 0, back to order. The icon and toast are updated
        // before the service is told, so they reflect the requested mode.
        int mode = (FMPlayService.getPlayMode() + 1) % 3;
        if (mode == 0) {
            modeButton.setImageResource(R.mipmap.iv_fm_order);
            ToastUtil.show(this, "顺序播放");
        } else if (mode == 1) {
            modeButton.setImageResource(R.mipmap.iv_fm_loop);
            ToastUtil.show(this, "单曲循环");
        } else if (mode == 2) {
            modeButton.setImageResource(R.mipmap.iv_fm_random);
            ToastUtil.show(this, "随机播放");
        }
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.MODE");
        intent.putExtra("FMPlayService.MODE", mode);
        GeneralUtils.startService(this, intent);
    }

    //下一首
    private void playNext() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.NEXT");
        GeneralUtils.startService(this, intent);
    }

    //暂停
    private void pausePlayback() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.PAUSE");
        GeneralUtils.startService(this, intent);
    }

    //开始播放
    private void togglePlayback() {
        Intent intent = new Intent(this, FMPlayService.class);
        // A paused player is resumed with PLAY and its buttons are flipped later by the PLAY
        // event. Any other state starts fresh with INIT_PLAY, so the buttons are flipped right
        // away.
        if ("states_pause".equals(FMPlayService.getPlayState())) {
            intent.setAction("FMPlayService.PLAY");
        } else {
            intent.setAction("FMPlayService.INIT_PLAY");
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        GeneralUtils.startService(this, intent);
    }

    //上一首
    private void playPrevious() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.PREVIOUS");
        GeneralUtils.startService(this, intent);
    }

    //切换速度
    private void changeSpeed(float speed, int position) {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.CHANGE_SPEED");
        intent.putExtra("FMPlayService.CHANGE_SPEED_VALUES", speed);
        intent.putExtra("speed_position", position);
        GeneralUtils.startService(this, intent);
    }

    //同步播放器状态
    private void syncPlayerState() {
        // Copies play state, speed, mode, progress, cover, title and lyric from the service's
        // static getters, so a reopened screen matches what is already playing.
        String states = FMPlayService.getPlayState();
        //播放状态
        if ("states_play".equals(states)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            cdFragment.setRotating(true);
            // When the service reports it is playing, a PLAY action is sent to it again as well as
            // updating the buttons and CD rotation.
            Intent intent = new Intent(this, FMPlayService.class);
            intent.setAction("FMPlayService.PLAY");
            GeneralUtils.startService(this, intent);
        } else if ("states_pause".equals(states)) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cdFragment.setRotating(false);
        }
        // Speed is only read while something is playing or paused. At index 1 the label is left as
        // it is, and any other index maps to its text. For example, speed position 3 gives
        // "1.50X".
        if ("states_play".equals(states) || "states_pause".equals(states)) {
            speedIndex = FMPlayService.getSpeedPosition();
            if (speedIndex != 1) {
                String text = "1.0X";
                switch (speedIndex) {
                    case 0:
                        text = "0.75X";
                        break;
                    case 1:
                        text = "1.0X";
                        break;
                    case 2:
                        text = "1.25X";
                        break;
                    case 3:
                        text = "1.50X";
                        break;
                    case 4:
                        text = "1.75X";
                        break;
                    case 5:
                        text = "2.0X";
                        break;
                    default:
                        break;
                }
                speedText.setText(text);
            }
        }

        //播放模式
        int mode = FMPlayService.getPlayMode();
        if (mode == 0) {
            modeButton.setImageResource(R.mipmap.iv_fm_order);
        } else if (mode == 2) {
            modeButton.setImageResource(R.mipmap.iv_fm_random);
        } else if (mode == 1) {
            modeButton.setImageResource(R.mipmap.iv_fm_loop);
        }

        //初始化进度条
        int progress = FMPlayService.getCurrentPosition2();
        int max = FMPlayService.getMax2();

        currentTimeText.setText(DateUtil.secondsformatTime(progress));
        totalTimeText.setText(DateUtil.secondsformatTime(max));
        seekBar.setMax(max);
        seekBar.setProgress(progress);

        //设置cd图片
        if (FMPlayService.getCover() != null && !"".equals(FMPlayService.getCover())) {
            cdFragment.setImageUrl(FMPlayService.getCover());
            loadCoverBackground(FMPlayService.getCover());
        }
        //设置title
        if (FMPlayService.getTitle() != null && !"".equals(FMPlayService.getTitle())) {
            cdFragment.setTitle(FMPlayService.getTitle());
        }
        //设置lyric
        if (FMPlayService.getContent() != null && !"".equals(FMPlayService.getContent())) {
            lyricFragment.setContent(FMPlayService.getContent());
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing LANGUAGE extra reads as -1.
        languageType = intent.getIntExtra("LANGUAGE", -1);
        boolean isOpen = intent.getBooleanExtra("NOTIFICATION_OPEN", false);
        // Launches from the notification skip this check and load nothing, relying on the
        // service's existing state. Other launches must carry a language, or the screen closes
        // with an error toast; with a language, the service is asked to load it.
        if (!isOpen) {
            if (languageType == -1) {
                finish();
                ToastUtil.show(this, R.string.data_load_error);
            } else {
                requestLanguage();
            }
        }
    }

    //显示倍速选项弹窗
    private void showSpeedPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwind_fm_speed_choice, null);
        GridView gridView = contentView.findViewById(R.id.gv_speed);
        // Popup positions line up with speedIndex and speedForIndex, so the array order has to
        // match the 0.75X to 2.0X table.
        String[] speedNames = getResources().getStringArray(R.array.fm_speed);
        FMSpeedAdapter adapter = new FMSpeedAdapter(this, speedNames);
        adapter.setSelectedPosition(speedIndex);
        gridView.setAdapter(adapter);
        TextView cancelText = contentView.findViewById(R.id.tv_cancel);
        // -1 and -2 are the match-parent width and wrap-content height. The final true makes the
        // window focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, -1, -2, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the dimming applied before showing, whether the popup closed by
                // selection, cancel or outside touch.
                PopUpWindowUtil.setBackgroundAlpha(FMActivity.this, 1f);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The label is set even when the same speed is picked again. The service is only
                // contacted on an actual change, for example tapping position 2 while speedIndex
                // is 1 sends 1.25f with position 2.
                speedText.setText(speedNames[position]);
                if (position != speedIndex) {
                    adapter.setSelectedPosition(position);
                    speedIndex = position;
                    changeSpeed(speedForIndex(position), position);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Dims the activity to 70% opacity while the popup is visible, and the dismiss listener
        // undoes it.
        PopUpWindowUtil.setBackgroundAlpha(FMActivity.this, 0.7f);
        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the language read from the launch intent to the service, which is expected to answer
     * with content events.
     */
    private void requestLanguage() {
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("FMPlayService.GET_LANGUAGE");
        intent.putExtra("FMPlayService.GET_LANGUAGE", languageType);
        GeneralUtils.startService(this, intent);
    }

    private void loadCoverBackground(String url) {
        String uri;
        if (1 == FMPlayService.getSourceType()) {
            uri = "file://" + url;
        } else {
            uri = url;
        }
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                // A cancelled load falls back to the bundled background image, as a failed one does.
                backgroundLayout.setBackgroundResource(R.mipmap.bg_fm);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                backgroundLayout.setBackgroundResource(R.mipmap.bg_fm);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A successful load is blurred before becoming the background. Failed and
                // cancelled loads both fall back to the bundled bg_fm image.
                loadedImage = BlurImageUtil.getBlurImage(FMActivity.this, loadedImage);
                BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                backgroundLayout.setBackground(drawable);
            }
        });
    }

    //点击下载按钮添加到下载列表
    private void addToDownloads() {
        // Downloading needs a non-empty user id. Otherwise a login popup is shown anchored to the
        // speed label and nothing else happens.
        String id = SettingUtil.getUserInfo(this).getUserId();
        if (id == null || "".equals(id)) {
            ToastUtil.show(this, "请先登录或注册");
            new LoginPopupWindow(this).show(speedText);
            return;
        }
        int currentId = FMPlayService.getListenId2();
        // Items already downloaded, matched by the current listen id, simply open the download
        // list.
        boolean isDownloaded = download.DownloadManager.getInstance(getApplicationContext()).isDownloaded(currentId);
        if (isDownloaded) {
            Intent intent = FMDownloadActivity.newIntent(this);
            startActivity(intent);
        } else {
            // Only source type 0 queues a new download, by handing the current entity to
            // FMDownloadService. Source type 1 opens the download list instead, and other source
            // types do nothing.
            if (0 == FMPlayService.getSourceType()) {
                FMEntity entity = FMPlayService.getCurrentEntity();
                if (entity != null) {
                    Intent intent = new Intent(this, FMDownloadService.class);
                    intent.setAction("FMDownloadService.INIT");
                    intent.putExtra("FMDownloadService.FM_ENTITY", entity);
                    GeneralUtils.startService(this, intent);
                    ToastUtil.show(this, "已添加到我的下载");
                } else {
                    // With no current entity there is nothing to queue, so the user gets the
                    // data-load error.
                    ToastUtil.show(this, R.string.data_load_error);
                }
            } else if (1 == FMPlayService.getSourceType()) {
                Intent intent = FMDownloadActivity.newIntent(this);
                startActivity(intent);
            }
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        cdFragment = new CDFragment();
        lyricFragment = new LyricFragment();
        // Page order is fixed: index 0 is the CD cover and index 1 is the lyric page. The cover
        // click listener below depends on that.
        fragments.add(cdFragment);
        fragments.add(lyricFragment);
        pageAdapter = new FMPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        // Must follow the list being filled, because the dot array is sized from fragments.size().
        initDots();
        cdFragment.setClickListener(new CDFragment.OnCoverClickListener() {
            @Override
            public void onCoverClick() {
                viewPager.setCurrentItem(1);
            }
        });
    }

    private void initDots() {
        // The 10x10 params set on each dot are replaced by the 15x15 LinearLayout params passed to
        // addView, which also add 10-pixel side margins. Only dot 0 starts highlighted, matching
        // setCurrentItem(0).
        dots = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            dots[i] = view;
            if (i == 0) {
                dots[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                dots[i].setBackgroundResource(R.mipmap.dot_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.leftMargin = 10;
            params.rightMargin = 10;
            pointLayout.addView(view, params);
        }
    }

    /**
     * Highlights exactly the dot at pos and resets all others, so swiping between the two pages
     * keeps one focused dot.
     */
    private void updateDots(int pos) {
        for (int i = 0; i < dots.length; i++) {
            if (i == pos) {
                dots[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                dots[i].setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }

    //根据tab索引确定倍数
    private float speedForIndex(int position) {
        // Indices outside 0 to 5 fall through to 1f, normal speed. For example, 4 gives 1.75f and
        // 7 gives 1f.
        float value = 1f;
        switch (position) {
            case 0:
                value = 0.75f;
                break;
            case 1:
                value = 1.0f;
                break;
            case 2:
                value = 1.25f;
                break;
            case 3:
                value = 1.5f;
                break;
            case 4:
                value = 1.75f;
                break;
            case 5:
                value = 2.0f;
                break;
            default:
                break;
        }
        return value;
    }

    private void findViews() {
        viewPager = findViewById(R.id.vp);
        backgroundLayout = findViewById(R.id.fl_bg);
        lineListText = findViewById(R.id.tv_line_list);
        myDownloadText = findViewById(R.id.tv_my_download);
        currentTimeText = findViewById(R.id.tv_current);
        totalTimeText = findViewById(R.id.tv_total);
        speedText = findViewById(R.id.tv_speed);
        pointLayout = findViewById(R.id.ll_point);
        seekBar = findViewById(R.id.seekbar);
        lastButton = findViewById(R.id.iv_last);
        playButton = findViewById(R.id.iv_play);
        pauseButton = findViewById(R.id.iv_pause);
        nextButton = findViewById(R.id.iv_next);
        modeButton = findViewById(R.id.iv_mode);
        downloadButton = findViewById(R.id.iv_download);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        lineListText.setOnClickListener(this);
        myDownloadText.setOnClickListener(this);
        // The two time labels get this listener too, but onClick has no case for their ids, so
        // taps on them do nothing.
        currentTimeText.setOnClickListener(this);
        totalTimeText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent to the service. Programmatic setProgress calls
                // from the progress events report fromUser as false, so they do not echo back as
                // seeks.
                if (fromUser) {
                    seeking = true;
                    Intent intent = new Intent(FMActivity.this, FMPlayService.class);
                    intent.setAction("FMPlayService.SEEK_TO");
                    // The bar's progress is passed as is, in the same unit the service reported
                    // through getMax2 and the progress events.
                    intent.putExtra("FMPlayService.SEEK_TO_PROGRESS", progress);
                    GeneralUtils.startService(FMActivity.this, intent);
                    seeking = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_last:
                playPrevious();
                break;
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.iv_pause:
                pausePlayback();
                break;
            case R.id.iv_next:
                playNext();
                break;
            case R.id.iv_mode:
                switchPlayMode();
                break;
            case R.id.iv_download:
                addToDownloads();
                break;
            case R.id.tv_speed:
                showSpeedPopup();
                break;
            case R.id.tv_line_list:
                // Opens the online list positioned on the listen id currently held by the service.
                Intent intent = FMOnLineActivity.newIntent(this, FMPlayService.getListenId2());
                startActivity(intent);
                break;
            case R.id.tv_my_download:
                // Reads the user id through a different SettingUtil call than addToDownloads. An
                // empty or null id shows the login popup anchored to the tapped view.
                String id = SettingUtil.getUserId();
                if (id == null || "".equals(id)) {
                    new LoginPopupWindow(this).show(view);
                } else {
                    Intent intent1 = FMDownloadActivity.newIntent(this);
                    startActivity(intent1);
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so every branch can touch views directly. Unknown actions fall
     * through without effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFMPlayEvent(FMPlayEvent event) {
        String action = event.getAction();
        if ("FMPlayService.PLAY".equals(action)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            cdFragment.setRotating(true);
        } else if ("FMPlayService.PAUSE".equals(action)) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cdFragment.setRotating(false);
        } else if ("FMPlayService.UPDATA_PROGRESS".equals(action)) {
            // Progress updates are dropped once the screen is destroyed or while the seeking flag
            // is set.
            if (destroyed || seeking) {
                return;
            }
            int progress = event.getCurrentPosition();
            int max = event.getMAX();
            int bufferProgress = event.getSecondaryProgress();
            currentTimeText.setText(DateUtil.secondsformatTime(progress));
            totalTimeText.setText(DateUtil.secondsformatTime(max));
            seekBar.setMax(max);
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(bufferProgress);
        } else if ("FMPlayService.STOP".equals(action)) {
            // A stop resets both time labels, the progress and the buffer bar to zero, halts the
            // CD and shows the play button.
            currentTimeText.setText(DateUtil.secondsformatTime(0L));
            totalTimeText.setText(DateUtil.secondsformatTime(0L));
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            cdFragment.setRotating(false);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } else if ("FMPlayService.NEXT".equals(action) || "FMPlayService.PREVIOUS".equals(action)) {
            // track changes are handled by the following content update
        } else if ("FMPlayService.UPDATA_CONTENT".equals(action)) {
            String content = event.getContent();
            String title = event.getTitle();
            String cover = event.getCover();
            String states = event.getPlayStates();
            // Null fields in a content update keep what is already shown, so an update may change
            // only some of cover, title and lyric.
            if (cover != null) {
                cdFragment.setImageUrl(cover);
            }
            if (title != null) {
                cdFragment.setTitle(title);
            }
            // A playing track restarts the CD rotation from the new cover. Any other state stops
            // it with setPlaying(false).
            if ("states_play".equals(states)) {
                cdFragment.restartRotation();
            } else {
                cdFragment.setPlaying(false);
            }
            if (content != null) {
                lyricFragment.setContent(content);
            }
            if (title != null) {
                lyricFragment.setTitle(title);
            }

            if (cover != null) {
                loadCoverBackground(cover);
            }
        } else if ("FMPlayService.ACTIVITY_FINISH".equals(action)) {
            ToastUtil.show(this, R.string.network_error);
            finish();
        }
    }
}
