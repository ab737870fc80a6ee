/*
 * Drives the FM player screen: it pages between a cover view and a lyric view with dot indicators,
 * and turns each button, seek-bar and speed-menu action into an Intent carrying a string action,
 * sent to FMPlayService through GeneralUtils.startService. It reads the service's static getters
 * once in refreshPlayState to show the current state, then stays in step through sticky
 * FMPlayEvent messages delivered on the main thread. Setup order matters: views are bound in
 * onCreateView, then onFragmentInit builds the pages, attaches listeners, shows the state and only
 * then registers for events. isSeeking and isForeground gate progress updates so the bar does not
 * jump while dragged or off screen.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnelix.peiyinkuangjapanese.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.FM.activity.FMOnLineActivity;
import com.melnelix.peiyinkuangjapanese.FM.adapter.FMPageAdapter;
import com.melnelix.peiyinkuangjapanese.FM.fragment.CDFragment;
import com.melnelix.peiyinkuangjapanese.FM.fragment.LyricFragment;
import com.melnelix.peiyinkuangjapanese.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.FM.service.FMDownloadService;
import com.melnelix.peiyinkuangjapanese.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.utils.BlurImageUtil;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import fmdownload.FMDownloadDbHelper;

import fmspeed.SpeedChoiceAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import imagefailure.LoadFailReason;

import imagelistener.SimpleLoadingListener;

import imageloading.ImageLoadManager;

/**
 * FM主界面
 */
public class FMFragment extends ViewPagerFragment implements View.OnClickListener {

    /**
     * Holds the two child pages once initPages gives it the adapter, and also serves as the anchor
     * for the speed popup.
     */
    private ViewPager viewPager;
    private ImageView lastButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView modeButton;
    private ImageView downloadButton;

    /** 存放点的容器 */
    private LinearLayout dotContainer;

    /** 进度条 */
    private SeekBar seekBar;

    /** 存放页面碎片的集合 */
    private ArrayList<Fragment> fragments;

    private FMPageAdapter pageAdapter;

    /** 已下载 */
    private TextView myDownloadText;

    /** 当前时间 */
    private TextView currentTimeText;

    /** 总时间 */
    private TextView totalTimeText;

    /** 倍速 */
    private TextView speedText;
    private ImageView pauseButton;

    /** 标识点的集合 */
    private ImageView[] dots;
    /**
     * Page 0; tapping its cover moves the pager to page 1, and play, pause and stop events start
     * or stop its rotation.
     */
    private CDFragment cdFragment;
    /**
     * Page 1; gets lyric text from refreshPlayState and both lyric text and title from
     * UPDATA_CONTENT events.
     */
    private LyricFragment lyricFragment;

    /** 是否在拖拽进度条 */
    private boolean isSeeking = false;
    private TextView onlineListText;
    /** 上层背景 */
    private FrameLayout backgroundLayout;
    /**
     * Selected row in the speed menu; starts at 1, which speedValueOf maps to 1.0f, and is
     * replaced by the service's stored row whenever refreshPlayState finds a playing or paused
     * track.
     */
    private int speedPosition = 1;
    /**
     * True only between onResume and onPause, or as set by setResumed; progress events are dropped
     * while it is false.
     */
    private boolean isForeground;

    /**
     * Relies on onCreateView having bound the views, since initPages uses viewPager;
     * refreshPlayState needs the pages built first, and registering last means the replayed sticky
     * event lands on fully wired views. The isRegistered check avoids registering twice, which
     * EventBus rejects with an exception.
     */
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Only asks the service for the language; no branch of onFMPlayEvent handles a language
        // reply.
        requestLanguage();
        initPages();
        //初始化监听器
        bindListeners();
        //更新播放信息
        refreshPlayState();
        //注册粘性事件
        // The handler is sticky, so registering replays the most recent FMPlayEvent straight away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView comes from the base class and outlives view recreation, so the layout is
        // inflated and initViews runs only the first time; later calls return the same view with
        // its state intact.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fm_layout,container,false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The sticky handler is registered in onFragmentInit, once the views and pages exist.
        super.onCreate(savedInstanceState);
    }



    /**
     * 获取名族语言
     */
    private void requestLanguage() {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.GET_LANGUAGE");
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 初始化左右碎片
     */
    private void initPages() {
        //添加Fragment
        fragments = new ArrayList<>();
        // Both pages are created each time initPages runs and are hosted by the child fragment
        // manager, so they follow this fragment's lifecycle.
        cdFragment = new CDFragment();
        lyricFragment = new LyricFragment();
        fragments.add(cdFragment);
        fragments.add(lyricFragment);

        pageAdapter = new FMPageAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        // Dots are built from fragments.size(), so this must come after the list is filled; with
        // two pages there are two dots, the first focused to match setCurrentItem(0).
        initDots();
        cdFragment.setClickListener(new CDFragment.OnCoverClickListener() {
            @Override
            public void onCoverClick() {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * 初始化指示点
     */
    private void initDots() {
        // One dot per page, kept in an array so updateDots can restyle them by page index.
        dots = new ImageView[fragments.size()];
        for(int j = 0;j<fragments.size();j++) {
            ImageView imageView = new ImageView(getActivity());
            // These 10x10 params are replaced when addView below passes its own params, so each
            // dot shows at 15 by 15 pixels with 10-pixel margins on both sides.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
            dots[j] = imageView;
            if(j == 0) {
                dots[j].setBackgroundResource(R.mipmap.dot_foused);
            }else {
                dots[j].setBackgroundResource(R.mipmap.dot_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(15,15));
            params.leftMargin = 10;
            params.rightMargin = 10;
            dotContainer.addView(imageView, params);
        }
    }

    /**
     * 初始化View
     * @param v
     */
    private void initViews(View v) {
        viewPager = (ViewPager)v.findViewById(R.id.vp);// 页面碎片
        backgroundLayout = (FrameLayout) v.findViewById(R.id.fl_bg);// 上层背景
        onlineListText = (TextView)v.findViewById(R.id.tv_line_list);//在线列表
        myDownloadText = (TextView)v.findViewById(R.id.tv_my_download);//已下载
        currentTimeText = (TextView)v.findViewById(R.id.tv_current);//当前时间
        totalTimeText = (TextView)v.findViewById(R.id.tv_total);//总时间
        speedText = (TextView)v.findViewById(R.id.tv_speed);//倍速
        dotContainer = (LinearLayout)v.findViewById(R.id.ll_point);//存放点的容器
        seekBar = (SeekBar)v.findViewById(R.id.seekbar);// 进度条
        lastButton = (ImageView)v.findViewById(R.id.iv_last);//上一首
        playButton = (ImageView)v.findViewById(R.id.iv_play);//播放
        pauseButton = (ImageView) v.findViewById(R.id.iv_pause);//暂停
        nextButton = (ImageView)v.findViewById(R.id.iv_next);//下一首
        modeButton = (ImageView)v.findViewById(R.id.iv_mode);//播放模式
        downloadButton = (ImageView)v.findViewById(R.id.iv_download);//下载

        // 4.4以上，状态栏沉浸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //获取状态栏高度
            int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
            View view = v.findViewById(R.id.v_state);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The bar area becomes the status bar height plus 44dp in pixels, so its content sits
            // below the see-through status bar; with a 24-pixel status bar on a screen where 44dp
            // is 88 pixels, that gives 112 pixels.
            lp.height = statusBarHeight + DensityUtil.dip2px(getActivity(),44.0f);
            view.setLayoutParams(lp);
        }
    }

    /**
     * 初始化监听器
     */
    private void bindListeners() {
        // All eleven views route to onClick, which dispatches on the view id; an id with no case
        // falls through the switch and has no effect.
        lastButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        onlineListText.setOnClickListener(this);
        myDownloadText.setOnClickListener(this);
        currentTimeText.setOnClickListener(this);
        totalTimeText.setOnClickListener(this);

        //页面改变监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //页面滚动时调用此方法
            }

            @Override
            public void onPageSelected(int position) {
                // Only the settled page matters here; the two scroll callbacks are left empty.
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //当前状态改变时调用此方法
            }
        });

        // 播放进度条拖动监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from progress events also run this callback with fromUser
                // false, so only a user change sends SEEK_TO back to the service; a touch drag
                // sends it once on release.
                if(fromUser && !isSeeking) {
                    Intent intent = new Intent(getActivity(),FMPlayService.class);
                    intent.setAction("FMPlayService.SEEK_TO");
                    intent.putExtra("FMPlayService.SEEK_TO_PROGRESS", progress);
                    GeneralUtils.startService(getActivity(),intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set while the finger is on the thumb, which blocks the per-change SEEK_TO above
                // and makes progress events return early, so the thumb stays under the finger.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before sending so the next progress event can move the bar again; the
                // value sent is the final thumb position, in the same units as the duration given
                // to setMax.
                isSeeking = false;
                Intent intent = new Intent(getActivity(),FMPlayService.class);
                intent.setAction("FMPlayService.SEEK_TO");
                intent.putExtra("FMPlayService.SEEK_TO_PROGRESS", seekBar.getProgress());
                GeneralUtils.startService(getActivity(),intent);
            }
        });
    }

    /**
     * 更新页面指示点
     */
    private void updateDots(int position) {
        // position is the page index from onPageSelected, so one dot gets the focused image; a
        // position outside 0 to length-1 leaves every dot normal.
        for(int i = 0;i < dots.length;i++) {
            if(i == position) {
                dots[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                dots[i].setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }

    /**
     * 点击事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each case either calls a helper or starts a screen; apart from play, mode and speed, the
        // playback buttons only send an Intent and wait for an FMPlayEvent to change the button
        // images.
        switch (v.getId()) {
            // 倍速
            case R.id.tv_speed:
                showSpeedPopup();
                break;
            // 播放模式
            case R.id.iv_mode:
                switchPlayMode();
                break;
            // 下一首
            case R.id.iv_next:
                playNext();
                break;
            // 上一首
            case R.id.iv_last:
                playPrevious();
                break;
            // 开始播放
            case R.id.iv_play:
                togglePlay();
                break;
            // 暂停播放
            case R.id.iv_pause:
                pausePlayback();
                break;

            // 下载
            case R.id.iv_download:
                // Downloading needs a stored user token; without one a toast shows and the login
                // popup opens anchored on speedText.
                if(TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    ToastUtil.show("请先登录或注册");
                    new LoginPopupWindow(getActivity()).show(speedText);
                    return;
                }
                // When the call returns true the download starts at once; otherwise the outcome
                // arrives later through onGranted or onDenied.
                if(GeneralUtils.applyExternalStoragePower(getActivity(),
                        "需要授权存储空间权限，以存放下载的FM音频文件。", new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                downloadCurrent();
                            }

                            @Override
                            public void onDenied() {
                                GeneralUtils.showPermissionDialog(getActivity(),
                                        "需要授权存储空间权限，以存放下载的FM音频文件。");
                            }
                        })){
                    downloadCurrent();
                }
                break;
            // 在线列表
            case R.id.tv_line_list:
                // Passes the service's current track id to the online list screen.
                startActivity(FMOnLineActivity.createIntent(getActivity(), FMPlayService.getCurrentId()));
                break;
            // 已下载列表
            case R.id.tv_my_download:
                // This case checks the stored user id rather than the token used for downloads; a
                // null or empty id opens the login popup anchored on the tapped view.
                String s = SettingUtil.getUserId();
                if(s != null && !"".equals(s)) {
                    startActivity(FMDownloadActivity.createIntent(getActivity()));
                }else {
                    new LoginPopupWindow(getActivity()).show(v);
                }
                break;
        }
    }

    /**
     * 显示播放倍速POPUPwinDOW
     */
    private void showSpeedPopup() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popuwind_fm_speed_choice, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_speed);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final String[] containt = getResources().getStringArray(R.array.fm_speed);//速度选项数组
        final SpeedChoiceAdapter adapter = new SpeedChoiceAdapter(getActivity(), containt);
        // Marks the current row so the grid opens with the speed in use highlighted.
        adapter.setSelectedPosition(speedPosition);
        gridView.setAdapter(adapter);
        // The last argument makes the popup focusable, and with the background drawable set below,
        // outside touches and the back key dismiss it; every dismissal goes through the listener
        // that restores full window alpha.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup.setAnimationStyle(R.style.popupstyle_bottom); // 设置动画
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getActivity(), 1.0f);
            }
        });

        // 速度选择item点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // The label is set from the tapped string even when the row is unchanged, but the
                // service is told only when the row differs; from row 1, tapping row 3 stores 3
                // and sends 1.50f with position 3.
                speedText.setText(containt[position]);
                if(position != speedPosition){
                    adapter.setSelectedPosition(position);
                    speedPosition=position;
                    changeSpeed(speedValueOf(position), position);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        //设置背景半透明
        PopUpWindowUtil.setBackgroundAlpha(getActivity(),0.70f);
        // The window is dimmed just before showing and onDismiss undoes it, so the two calls stay
        // paired.
        popup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);//在屏幕底部显示
    }

    /** 是否窗口获取焦点*/
    public void setResumed(boolean resumed){
        // Lets a caller mark this page as visible or hidden; it writes the same flag as onResume
        // and onPause, so whichever runs last decides.
        isForeground = resumed;
    }

    /**
     * 按速度选项设置播放速度倍率
     *一：0.75X ；二：1.0X ；三：1.25X ；四：1.50X；五：1.75X ；六：2.0X（row）
     */
    private float speedValueOf(int row) {
        // Rows outside 0 to 5 keep the 1.0f default, the same value as row 1.
        float v = 1.0f;
        switch (row) {
            case 0:
                v = 0.75f;
                break;
            case 1:
                v = 1.0f;
                break;
            case 2:
                v = 1.25f;
                break;
            case 3:
                v = 1.50f;
                break;
            case 4:
                v = 1.75f;
                break;
            case 5:
                v = 2.0f;
                break;
        }
        return v;
    }

    /**
     * Label counterpart of speedValueOf with the same row order, used to show the service's saved
     * row; unknown rows fall back to "1.0X".
     */
    private String formatSpeed(int row) {
        String speed = "1.0X";
        switch (row) {
            case 0:
                speed = "0.75X";
                break;
            case 1:
                speed = "1.0X";
                break;
            case 2:
                speed = "1.25X";
                break;
            case 3:
                speed = "1.50X";
                break;
            case 4:
                speed = "1.75X";
                break;
            case 5:
                speed = "2.0X";
                break;
        }
        return speed;
    }

    /**
     * 更改播放倍速
     */
    private void changeSpeed(float speed, int position) {
        // The row is sent alongside the multiplier; refreshPlayState later reads a row back
        // through FMPlayService.getSpeedPosition.
        Intent intent = new Intent(getActivity(),FMPlayService.class);
        intent.setAction("FMPlayService.CHANGE_SPEED");
        intent.putExtra("FMPlayService.CHANGE_SPEED_VALUES", speed);
        intent.putExtra("speed_position", position);
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 切换播放模式
     */
    private void switchPlayMode() {
        // Modes cycle 0, 1, 2 and back, so from mode 2 the next is (2 + 1) % 3 = 0; the icon and
        // toast change at once, before the service receives the new mode.
        int tempPlayMode = (FMPlayService.getPlayMode() + 1) % 3;
        if(tempPlayMode == 0) {
            modeButton.setImageResource(R.mipmap.iv_fm_order);
            ToastUtil.show(getActivity(),"顺序播放");
        } else if(tempPlayMode == 1) {
            modeButton.setImageResource(R.mipmap.iv_fm_loop);
            ToastUtil.show(getActivity(),"单曲循环");
        } else if(tempPlayMode == 2) {
            modeButton.setImageResource(R.mipmap.iv_fm_random);
            ToastUtil.show(getActivity(),"随机播放");
        }

        Intent intent = new Intent(getActivity(),FMPlayService.class);
        intent.setAction("FMPlayService.MODE");
        intent.putExtra("FMPlayService.MODE",tempPlayMode);
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 播放下一首
     */
    private void playNext() {
        // Only sends the action; the NEXT and PREVIOUS events that come back are ignored, so the
        // new track's cover, title and lyrics appear only when an UPDATA_CONTENT event arrives.
        Intent intent = new Intent(getActivity(),FMPlayService.class);
        intent.setAction("FMPlayService.NEXT");
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 播放上一首
     */
    private void playPrevious() {
        Intent intent = new Intent(getActivity(),FMPlayService.class);
        intent.setAction("FMPlayService.PREVIOUS");
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // The buttons are not swapped here; they change when the service posts a PAUSE event.
        Intent intent = new Intent(getActivity(),FMPlayService.class);
        intent.setAction("FMPlayService.PAUSE");
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 更改播放状态
     */
    private void togglePlay() {
        // Only a paused state resumes with PLAY; any other state, including null or unknown, sends
        // INIT_PLAY and swaps to the pause button at once rather than waiting for a PLAY event.
        Intent intent = new Intent(getActivity(),FMPlayService.class);
        //从暂停处开始播放
        if("states_pause".equals(FMPlayService.getPlayState())) {
            intent.setAction("FMPlayService.PLAY");
        } else {
            // 播放第一首
            intent.setAction("FMPlayService.INIT_PLAY");
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * 刷新播放状态
     */
    private void refreshPlayState() {
        // Reads the service's static state directly, so it reflects playback that began before
        // this screen existed; any state other than play or pause leaves the buttons as the layout
        // set them.
        String states = FMPlayService.getPlayState();
        if("states_play".equals(states)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            cdFragment.setRotating(true);
            Intent intent = new Intent(getActivity(),FMPlayService.class);
            intent.setAction("FMPlayService.PLAY");
            GeneralUtils.startService(getActivity(),intent);
        } else if("states_pause".equals(states)) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cdFragment.setRotating(false);
        }
        if("states_play".equals(states) || "states_pause".equals(states)) {
            int s = FMPlayService.getSpeedPosition();
            speedPosition = s;
            // Row 1 is the 1.0X default, so only other rows rewrite the label and the layout's own
            // text stays for row 1.
            if(s != 1){
                String speed = formatSpeed(s);
                speedText.setText(speed);
            }
        }
        //更新播放模式
        int playMode = FMPlayService.getPlayMode();
        // Same mode-to-icon mapping as switchPlayMode; any other value leaves the icon unchanged.
        if(playMode == 0) {
            modeButton.setImageResource(R.mipmap.iv_fm_order);
        } else if(playMode == 2) {
            modeButton.setImageResource(R.mipmap.iv_fm_random);
        } else if(playMode == 1) {
            modeButton.setImageResource(R.mipmap.iv_fm_loop);
        }

        //更新播放进度
        int position = FMPlayService.getCurrentPosition();
        int duration = FMPlayService.getDuration();
        currentTimeText.setText(DateUtil.secondsformatTime(position));
        totalTimeText.setText(DateUtil.secondsformatTime(duration));
        // Max is set before progress because SeekBar clamps progress to the current max; both
        // values use the units that DateUtil.secondsformatTime formats.
        seekBar.setMax(duration);
        seekBar.setProgress(position);

        //更新FM碎片中的封面和背景图片
        if(FMPlayService.getCoverUrl() != null && !"".equals(FMPlayService.getCoverUrl())) {
            cdFragment.setImageUrl(FMPlayService.getCoverUrl());
            loadBackground(FMPlayService.getCoverUrl());
        }

        //更新FM碎片中的标题
        if(FMPlayService.getTitle() != null && !"".equals(FMPlayService.getTitle())) {
            cdFragment.setTitle(FMPlayService.getTitle());
        }

        //更新FM碎片中的歌词
        if(FMPlayService.getContent() != null && !"".equals(FMPlayService.getContent())) {
            lyricFragment.setContent(FMPlayService.getContent());
        }
    }

    /**
     * 加载模糊背景
     */
    private void loadBackground(String url) {
        String u ;
        if(1 == FMPlayService.getPlaySource()){
            u = "file://"+url;
        }else {
            u = url;
        }
        ImageLoadManager.getInstance().loadImage(u, new SimpleLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                // A cancelled load shows the static bg_fm image, as a failed load does.
                backgroundLayout.setBackgroundResource(R.mipmap.bg_fm);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The loaded bitmap is blurred before use, so the upper background is a blurred
                // copy of the cover.
                BitmapDrawable drawable = new BitmapDrawable(BlurImageUtil.getBlurImage(getActivity(),
                        loadedImage));
                backgroundLayout.setBackground(drawable);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                backgroundLayout.setBackgroundResource(R.mipmap.bg_fm);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }
        });
    }

    /**
     * 下载当前
     */
    private void downloadCurrent() {
        // The user id is checked again here because this also runs later from the permission
        // callback, not only straight after the token check in onClick.
        String uid = SettingUtil.getUserInfo(getActivity()).getUserId();
        if(uid == null || "".equals(uid)){
            ToastUtil.show(getActivity(),"请先登录或注册");
            new LoginPopupWindow(getActivity()).show(speedText);
            return;
        }

        int current = FMPlayService.getCurrentId();
        // A track already recorded in the download database opens the download list instead of
        // queuing it again.
        if(FMDownloadDbHelper.getInstance(MyApplication.getContext()).isDownloaded(current)) {
            startActivity(FMDownloadActivity.createIntent(getActivity()));
        } else {
            // Source 0 queues the current entity with the download service; source 1 only opens
            // the download list, and any other source does nothing.
            if(FMPlayService.getPlaySource() == 0) {
                FMEntity item = FMPlayService.getCurrentEntity();
                if(item != null) {
                    Intent intent = new Intent(getActivity(), FMDownloadService.class);
                    intent.setAction("FMDownloadService.INIT");
                    intent.putExtra("FMDownloadService.FM_ENTITY", item);
                    GeneralUtils.startService(getActivity(),intent);
                    ToastUtil.show(getActivity(),"已添加到我的下载");
                }else {
                    ToastUtil.show(getActivity(), R.string.data_load_error);
                }
            }else if(FMPlayService.getPlaySource() == 1) {
                startActivity(FMDownloadActivity.createIntent(getActivity()));
            }
        }
    }

    /**
     * 页面停止运行
     */
    @Override
    public void onPause() {
        super.onPause();
        // Progress events arriving while paused are dropped, and onResume does not rerun
        // refreshPlayState, so the bar catches up only with the next progress event.
        isForeground = false;
    }

    /**
     * 页面开始运行
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }
    /**
     * FMPlayService发来的更新广播
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFMPlayEvent(FMPlayEvent event) {
        // Each branch matches one action string; unmatched actions are ignored. Because the
        // subscription is sticky, the last event posted before registration is delivered once on
        // register.
        String action = event.getAction();

        // 播放广播
        if("FMPlayService.PLAY".equals(action)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            cdFragment.setRotating(true);
        } else if("FMPlayService.PAUSE".equals(action)) {
            // 暂停广播
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cdFragment.setRotating(false);
        } else if("FMPlayService.UPDATA_PROGRESS".equals(action)) {
            // 更新进度条广播
            if(!isForeground || isSeeking) {
                return;
            }
            // getMAX supplies the duration for setMax, and both labels are rebuilt from the same
            // values the bar gets.
            int progress = event.getCurrentPosition();
            int duration = event.getMAX();
            int secondaryProgress = event.getSecondaryProgress();
            //更新文字
            currentTimeText.setText(DateUtil.secondsformatTime(progress));
            totalTimeText.setText(DateUtil.secondsformatTime(duration));
            //更新进度
            seekBar.setMax(duration);
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(secondaryProgress);
        } else if("FMPlayService.STOP".equals(action)) {
            LogUtil.i("STOP");
            // Progress and both labels go to zero, while the bar's max keeps its last value.
            currentTimeText.setText(DateUtil.secondsformatTime(0L));
            totalTimeText.setText(DateUtil.secondsformatTime(0L));
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            cdFragment.setRotating(false);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } else if("FMPlayService.NEXT".equals(action) || "FMPlayService.PREVIOUS".equals(action)) {
            // 切换上下首不需要处理
        }
        else if("FMPlayService.UPDATA_CONTENT".equals(action)) {
            //更新FM内容
            String lyricNextStr = event.getContent();//歌词
            String curTitle = event.getTitle();//标题
            String coverUrl = event.getCover();//封页
            String states = event.getPlayStates();//状态
            // Null fields leave the previous cover, title or lyrics in place, so a partial update
            // changes only what it carries.
            if(coverUrl != null) {
                cdFragment.setImageUrl(coverUrl);
                loadBackground(coverUrl);
            }
            if(curTitle != null) {
                cdFragment.setTitle(curTitle);
            }
            // A playing state restarts the cover rotation for the new track; any other state,
            // including null, marks the cover as not playing.
            if("states_play".equals(states)) {
                cdFragment.restartRotation();
            } else {
                cdFragment.setPlaying(false);
            }
            if(lyricNextStr != null) {
                lyricFragment.setContent(lyricNextStr);
            }
            if(curTitle != null) {
                lyricFragment.setTitle(curTitle);
            }
        }else if("FMPlayService.ACTIVITY_FINISH".equals(action)){
            // Only a network-error toast is shown; the screen stays open.
            ToastUtil.show(getActivity(), R.string.network_error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering first means no further event reaches views being torn down; a "finish"
            // action is then sent to the service.
            EventBus.getDefault().unregister(this);
        }
        //结束服务
        Intent intent = new Intent(getActivity(),FMPlayService.class);
        intent.setAction("finish");
        GeneralUtils.startService(getActivity(),intent);
    }
}
