/*
 * Runs the FM player screen. It inflates its views once and builds a two-page ViewPager (CD page
 * at index 0, lyric page at index 1) with dot indicators. Each user action (play, pause, next,
 * previous, mode, speed, seek, download) goes to FMPlayService as an Intent action string through
 * GeneralUtils.startService. State comes back two ways: on init it reads FMPlayService's static
 * getters to seed the controls, and after that it receives FMPlayEvent posts on the main thread
 * through EventBus. Progress events are applied only while isCanUpdate is true and the seek bar is
 * not being dragged.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMOnLineActivity;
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
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FMFragment extends ViewPagerFragment implements View.OnClickListener {
    /**
     * Gate for progress events. It is true between onResume and onPause, and setFragmentState can
     * also set it from outside; whichever writes last wins.
     */
    private boolean isCanUpdate;

    private TextView tvLineList;
    private TextView tvCurrent,tvTotal,tv_speed;
    private ImageView ivLast,ivPlay,ivPause,ivNext,ivMode,ivDownload;
    private FrameLayout fl_bg;
    private LinearLayout llPoint;

    private TextView tvMyDownload;
    private SeekBar seekBar;

    private ViewPager vp;

    /**
     * Page order here defines the ViewPager indices and the dot indices: 0 is the CD page and 1 is
     * the lyric page.
     */
    private ArrayList<Fragment> fragmentList;

    //小圆点图标
    private ImageView[] pointArr;
    private CDFragment cdFragment;
    private LyricFragment lyricFragment;
    private FMPageAdapter fmPageAdapter;

    /**
     * True only while a finger is on the seek bar. It stops onProgressChanged from sending seeks
     * mid-drag, and it stops progress events from moving the thumb under the finger.
     */
    private boolean isUserScroll=false;

    /**
     * Index into R.array.fm_speed and into the switch cases of getSpeedStr and getSpeedValues. The
     * starting value 1 maps to 1.0X in both.
     */
    private int speedPosition=1;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Sends the language action first, before any playback state is read or shown.
        sendLanguageToService();
        setFragment();
        setListener();
        getFmPlayingState();
        // Registered once the views and pages exist, and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance. Later calls return the same
        // rootView, so setView is not repeated and the view fields keep pointing at the views on
        // screen.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_fm_layout,container,false);
            setView(rootView);
        }
        return rootView;
    }



    @Override
    public void onDestroy() {
        // Unregisters first so no event reaches views being torn down. It then sends the "finish"
        // action, which ties that service action to the destruction of this fragment.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        Intent finishIntent = new Intent(getActivity(), FMPlayService.class);
        finishIntent.setAction("finish");
        GeneralUtils.startService(getActivity(),finishIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-enables progress updates. The next UPDATA_PROGRESS event brings the time
        // labels and seek bar up to date.
        isCanUpdate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, UPDATA_PROGRESS events are dropped. Play, pause, stop and content events
        // still update the views.
        isCanUpdate = false;
    }

    /**
     * 初始化 View的方法
     * @param v 父布局
     */
    private void setView(View v){
        // Caches every view used later. Each listener and state method depends on these fields
        // being non-null.
        vp = v.findViewById(R.id.vp);
        fl_bg = v.findViewById(R.id.fl_bg);
        tvLineList = v.findViewById(R.id.tv_line_list);
        tvMyDownload = v.findViewById(R.id.tv_my_download);

        tvCurrent = v.findViewById(R.id.tv_current);
        tvTotal = v.findViewById(R.id.tv_total);
        tv_speed = v.findViewById(R.id.tv_speed);

        llPoint = v.findViewById(R.id.ll_point);

        seekBar = v.findViewById(R.id.seekbar);

        ivLast = v.findViewById(R.id.iv_last);
        ivPlay = v.findViewById(R.id.iv_play);
        ivPause = v.findViewById(R.id.iv_pause);
        ivNext = v.findViewById(R.id.iv_next);
        ivMode = v.findViewById(R.id.iv_mode);
        ivDownload = v.findViewById(R.id.iv_download);

        //占位View的高度设为状态栏高度加44dp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = v.findViewById(R.id.v_state);
            int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
            // The existing LayoutParams are changed in place and then set back, so the view lays
            // itself out again at the new height.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight + DensityUtil.dip2px(getActivity(),44);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * The adapter gets the child fragment manager, so both pages belong to this fragment. The
     * full-text callback jumps to page 1, which fires onPageSelected and moves the focused dot.
     */
    private void setFragment(){
        fragmentList = new ArrayList<>();
        cdFragment = new CDFragment();
        lyricFragment = new LyricFragment();

        fragmentList.add(cdFragment);
        fragmentList.add(lyricFragment);

        fmPageAdapter = new FMPageAdapter(getChildFragmentManager(),fragmentList);
        vp.setAdapter(fmPageAdapter);
        // Page 0 matches the dot that setFragmentPoint marks focused at index 0, so dots and page
        // agree before any swipe.
        vp.setCurrentItem(0);

        setFragmentPoint();

        cdFragment.setOnReadFulltextListener(new CDFragment.OnReadFulltextListener() {
            @Override
            public void onReadFulltext() {
                vp.setCurrentItem(1);
            }
        });
    }

    /**
     * Adds one dot per page, so the two pages give two dots. Each dot is added with 15x15 px
     * LinearLayout params and 10 px margins on both sides, so two dots span 2 × (15 + 10 + 10) =
     * 70 px. Dots are appended without clearing llPoint, so a second call would add a second set.
     */
    private void setFragmentPoint(){
        //创建pagerFragment的指示点
        pointArr = new ImageView[fragmentList.size()];
        for (int i = 0; i < fragmentList.size(); i++) {
            ImageView point = new ImageView(getActivity());
            point.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            pointArr[i] = point;
            if (i == 0) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
            //加入到布局,单个小圆点
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            margin.leftMargin = 10;
            margin.rightMargin = 10;
            llPoint.addView(point,margin);
        }
    }

    private void setListener(){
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


        // Only onPageSelected does anything. It keeps the focused dot in step with the page,
        // whether the user swiped or code called setCurrentItem.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes are sent to the service. setProgress calls from progress events
                // arrive with fromUser false, so they are not echoed back as seeks; a touch drag
                // sends its seek once on release.
                if (fromUser && !isUserScroll){
                    Intent intent = new Intent(getActivity(), FMPlayService.class);
                    intent.setAction("FMPlayService.SEEK_TO");
                    intent.putExtra("FMPlayService.SEEK_TO_PROGRESS",progress);
                    GeneralUtils.startService(getActivity(),intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // From here until release, onProgressChanged sends nothing and progress events
                // leave the bar alone.
                isUserScroll = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before the seek is sent. The final thumb position goes to
                // the service exactly once per drag.
                isUserScroll = false;
                Intent intent = new Intent(getActivity(), FMPlayService.class);
                intent.setAction("FMPlayService.SEEK_TO");
                intent.putExtra("FMPlayService.SEEK_TO_PROGRESS",seekBar.getProgress());
                GeneralUtils.startService(getActivity(),intent);
            }
        });
    }

    /**
     * Marks only the dot at selectItems as focused and all others as normal. An index outside
     * 0..length-1 leaves every dot normal.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < pointArr.length; i++) {
            if (i == selectItems) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }

    /**
     * Needs a non-empty user id, otherwise it shows the login popup anchored on tv_speed. An FM id
     * already in the download database opens the download list. For content type 0 (online), the
     * current FMEntity is sent to FMDownloadService with the INIT action; a null entity gives a
     * load-error toast. Type 1 opens the download list, and any other type does nothing.
     */
    private void setDownload() {
        String token= SettingUtil.getUserInfo(getActivity()).getUserId();
        if (token!=null && !"".equals(token)){
            int currentFmId = FMPlayService.getCurrentFmId();
            // The database is reached through the application context, not the activity.
            boolean hasListenId = FMDownloadDao.getInstance(MyApplication.getAppContext()).queryHasListenId(currentFmId);
            if (hasListenId){
                //如果是已下载的直接跳转到已下载的页面
                startActivity(FMDownloadActivity.getJumpIntent(getActivity()));
            }else {
                //当前正在播放的如果为在线数据，放入下载线程
                if (FMPlayService.getCurrentPlayContentType()==0){
                    FMEntity fmEntity = FMPlayService.getCurrentFmData();
                    if (fmEntity!=null){
                        Intent intent = new Intent(getActivity(), FMDownloadService.class);
                        intent.setAction("FMDownloadService.INIT");
                        intent.putExtra("FMDownloadService.FM_ENTITY",fmEntity);
                        GeneralUtils.startService(getActivity(),intent);
                        ToastUtil.show(getActivity(),"已添加到我的下载");
                    }else {
                        ToastUtil.show(getActivity(), R.string.data_load_error);
                    }
                }else if (FMPlayService.getCurrentPlayContentType()==1){
                    //FM正在播放我的下载，直接跳转到我的下载
                    startActivity(FMDownloadActivity.getJumpIntent(getActivity()));
                }
            }
        }else {
            ToastUtil.show(getActivity(),"请先登录或注册");
            LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
            popupWindow.show(tv_speed);
        }
    }

    /**
     * Sends both the playback rate and its list index. getFmPlayingState later reads an index back
     * from FMPlayService.getSpeedPosition to restore the label.
     */
    private void FmSetSpeed(float speedValues,int speedPosition) {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.CHANGE_SPEED");
        intent.putExtra("FMPlayService.CHANGE_SPEED_VALUES",speedValues);
        intent.putExtra("speed_position",speedPosition);
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * From "states_pause" this sends PLAY and leaves the icon swap to the PLAY event that
     * onFMPlayEvent handles. In any other state it sends INIT_PLAY and swaps play for pause at
     * once.
     */
    private void FmPlay() {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        String states = FMPlayService.getStates();
        if ("states_pause".equals(states)){
            intent.setAction("FMPlayService.PLAY");
        }else {
            intent.setAction("FMPlayService.INIT_PLAY");
            ivPlay.setVisibility(View.GONE);
            ivPause.setVisibility(View.VISIBLE);
        }
        GeneralUtils.startService(getActivity(),intent);
    }

    private void FmPause() {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.PAUSE");
        GeneralUtils.startService(getActivity(),intent);
    }

    private void FmNext() {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.NEXT");
        GeneralUtils.startService(getActivity(),intent);
    }

    private void FmPrevious() {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.PREVIOUS");
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * Steps the mode one place forward, modulo 3. For example, mode 2 gives (2 + 1) % 3 = 0, which
     * shows the order icon. The icon and toast change before the service receives the new mode.
     */
    private void FmMore() {
        //0 顺序播放，1 单曲循环，2 随机播放
        int mode = (FMPlayService.getMode() + 1) % 3;
        if (mode == 0) {
            ivMode.setImageResource(R.mipmap.iv_fm_order);
            ToastUtil.show(getActivity(),"顺序播放");
        } else if (mode == 1) {
            ivMode.setImageResource(R.mipmap.iv_fm_loop);
            ToastUtil.show(getActivity(),"单曲循环");
        } else if (mode == 2) {
            ivMode.setImageResource(R.mipmap.iv_fm_random);
            ToastUtil.show(getActivity(),"随机播放");
        }
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.MODE");
        intent.putExtra("FMPlayService.MODE",mode);
        GeneralUtils.startService(getActivity(),intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                // This checks the token. setDownload then checks the user id as well, so a
                // download needs both to be non-empty.
                String token=SettingUtil.getUserToken();
                if(TextUtils.isEmpty(token)){
                    ToastUtil.show("请先登录或注册");
                    LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
                    popupWindow.show(tv_speed);
                } else{
                    // setDownload runs either at once, when applyExternalStoragePower returns
                    // true, or later from onGranted. onDenied shows the permission dialog and
                    // downloads nothing.
                    if (GeneralUtils.applyExternalStoragePower(getActivity(), "需要授权存储空间权限，以存放下载的FM音频文件。", new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            setDownload();
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showPermissionDialog(getActivity(), "需要授权存储空间权限，以存放下载的FM音频文件。");
                        }
                    })){
                        setDownload();
                    }
                }
                break;
            case R.id.tv_line_list:
                // Passes the FM id playing now, so the online list opens for the current item.
                startActivity(FMOnLineActivity.getJumpIntent(getActivity(), FMPlayService.getCurrentFmId()));
                break;
            case R.id.tv_my_download:
                // Unlike the download button, this check uses the user id, and it anchors the
                // login popup on the tapped view.
                String token1= SettingUtil.getUserId();
                if(token1==null || "".equals(token1)){
                    LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
                    popupWindow.show(v);
                }else {
                    startActivity(FMDownloadActivity.getJumpIntent(getActivity()));
                }
                break;
            case R.id.tv_speed:
                initSpeedWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on every tap, with a grid from R.array.fm_speed and speedPosition
     * highlighted. The activity is dimmed to 0.7 alpha while the popup is shown, and every
     * dismissal restores alpha 1 through the dismiss listener: item tap, cancel, or an outside
     * touch (the non-null background with focus allows that).
     */
    private void initSpeedWindow() {
        View popuView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwind_fm_speed_choice, null);
        GridView gridView =popuView.findViewById(R.id.gv_speed);
        TextView cancel=popuView.findViewById(R.id.tv_cancel);
        String data[] =getResources().getStringArray(R.array.fm_speed);
        SpeedFilterItemListAdapter historyFilterItemListAdapter =  new SpeedFilterItemListAdapter(getActivity(),data);
        historyFilterItemListAdapter.setSelectPosition(speedPosition);
        gridView.setAdapter(historyFilterItemListAdapter);

        final PopupWindow popupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);//设置显示动画
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {       //添加pop窗口关闭事件
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getActivity(), 1f);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                // The label is set even when the same item is tapped again. The service is
                // contacted only when the index changes. For example, at index 1, tapping index 3
                // stores 3 and sends FmSetSpeed(1.5f, 3).
                tv_speed.setText(data[i]);
                if (i!=speedPosition){
                    historyFilterItemListAdapter.setSelectPosition(i);
                    speedPosition=i;
                    FmSetSpeed(getSpeedValues(i),i);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        PopUpWindowUtil.setBackgroundAlpha(getActivity(),0.7f);
        popupWindow.showAtLocation(vp, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maps indices 0 to 5 to labels, and any other index to "1.0X". Its only caller is
     * getFmPlayingState, for a non-default index. Keep its order the same as getSpeedValues and
     * R.array.fm_speed.
     */
    private String getSpeedStr(int speedPosition) {
        String speed ="1.0X";
        switch (speedPosition){
            case 0:
                speed ="0.75X";
                break;
            case 1:
                speed ="1.0X";
                break;
            case 2:
                speed ="1.25X";
                break;
            case 3:
                speed ="1.50X";
                break;
            case 4:
                speed ="1.75X";
                break;
            case 5:
                speed ="2.0X";
                break;
            default:
                break;
        }
        return speed;
    }

    /**
     * Companion to getSpeedStr: index 3 gives 1.5f, and out-of-range indices fall back to 1f, the
     * normal rate.
     */
    private float getSpeedValues(int speedPosition) {
        float speed =1f;
        switch (speedPosition){
            case 0:
                speed =0.75f;
                break;
            case 1:
                speed =1f;
                break;
            case 2:
                speed =1.25f;
                break;
            case 3:
                speed =1.5f;
                break;
            case 4:
                speed =1.75f;
                break;
            case 5:
                speed =2f;
                break;
            default:
                break;
        }
        return speed;
    }

    /**
     * Seeds the whole UI from FMPlayService's static getters. When the state is "states_play", it
     * also sends PLAY to the service. The speed label is restored only when playing or paused and
     * the index is not 1, so index 1 leaves tv_speed's current text. Cover, title and lyric text
     * are applied only when non-null and non-empty.
     */
    private void getFmPlayingState() {
        String states = FMPlayService.getStates();
        //将播放状态传递给UI
        if ("states_play".equals(states)){
            ivPlay.setVisibility(View.GONE);
            ivPause.setVisibility(View.VISIBLE);
            cdFragment.cdRotate(true);

            Intent intent = new Intent(getActivity(), FMPlayService.class);
            intent.setAction("FMPlayService.PLAY");
            GeneralUtils.startService(getActivity(),intent);
        }else if ("states_pause".equals(states)){
            ivPlay.setVisibility(View.VISIBLE);
            ivPause.setVisibility(View.GONE);
            cdFragment.cdRotate(false);
        }
        if ("states_play".equals(states) || "states_pause".equals(states)){
            speedPosition=FMPlayService.getSpeedPosition();
            if(speedPosition!=1){
                String speedStr = getSpeedStr(speedPosition);
                tv_speed.setText(speedStr);
            }
        }

        int mode = FMPlayService.getMode();
        if (mode== 0){
            ivMode.setImageResource(R.mipmap.iv_fm_order);
        }else if (mode== 2){
            ivMode.setImageResource(R.mipmap.iv_fm_random);
        }else if (mode== 1){
            ivMode.setImageResource(R.mipmap.iv_fm_loop);
        }

        int currentPosition = FMPlayService.getCurrent();
        int max = FMPlayService.getMax();
        tvCurrent.setText(DateUtil.secondsformatTime(currentPosition));
        tvTotal.setText(DateUtil.secondsformatTime(max));
        seekBar.setMax(max);
        // This is a programmatic setProgress, so onProgressChanged sees fromUser false and sends
        // no seek back.
        seekBar.setProgress(currentPosition);

        String currentCover = FMPlayService.getCurrentCover();
        if (currentCover!=null && !"".equals(currentCover)){
            cdFragment.setCDCover(currentCover);
            setBlurBg(currentCover);
        }
        String currentTitle = FMPlayService.getCurrentTitle();
        if (currentTitle!=null && !"".equals(currentTitle)){
            cdFragment.setFmTitle(currentTitle);
        }
        String currentContent = FMPlayService.getCurrentContent();
        if (currentContent!=null && !"".equals(currentContent)){
            lyricFragment.setContent(currentContent);
        }

    }

    private void setBlurBg(String pathUrl) {
        if (1==FMPlayService.getCurrentPlayContentType()){
            pathUrl="file://"+pathUrl;
        }
        ImageLoader.getInstance().loadImage(pathUrl, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Bitmap blurImage = BlurImageUtil.getBlurImage(getActivity(), loadedImage);
                BitmapDrawable drawable = new BitmapDrawable(blurImage);
                fl_bg.setBackground(drawable);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                fl_bg.setBackgroundResource(R.mipmap.bg_fm);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                // A cancelled load shows the default FM background, as a failed load does.
                fl_bg.setBackgroundResource(R.mipmap.bg_fm);
            }
        });
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onFMPlayEvent(FMPlayEvent event){
        String action = event.getAction();
        if ("FMPlayService.PLAY".equals(action)){
            ivPlay.setVisibility(View.GONE);
            ivPause.setVisibility(View.VISIBLE);
            cdFragment.cdRotate(true);
        }else if ("FMPlayService.PAUSE".equals(action)){
            ivPlay.setVisibility(View.VISIBLE);
            ivPause.setVisibility(View.GONE);
            cdFragment.cdRotate(false);
        }else if ("FMPlayService.UPDATA_PROGRESS".equals(action)){
            if (isCanUpdate){
                // Skipping while dragging leaves the thumb where the finger is. The service hears
                // the new position in onStopTrackingTouch.
                if (isUserScroll)
                    return;
                int currentPosition = event.getCurrentPosition();
                int max = event.getMAX();
                int secondaryProgress = event.getSecondaryProgress();
                tvCurrent.setText(DateUtil.secondsformatTime(currentPosition));
                tvTotal.setText(DateUtil.secondsformatTime(max));
                seekBar.setMax(max);
                seekBar.setProgress(currentPosition);
                seekBar.setSecondaryProgress(secondaryProgress);
            }
        }else if ("FMPlayService.STOP".equals(action)){
            LogUtil.i("STOP");
            tvCurrent.setText(DateUtil.secondsformatTime(0));
            tvTotal.setText(DateUtil.secondsformatTime(0));
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            cdFragment.cdRotate(false);
            ivPlay.setVisibility(View.VISIBLE);
            ivPause.setVisibility(View.GONE);
        }else if ("FMPlayService.NEXT".equals(action) || "FMPlayService.PREVIOUS".equals(action)){
            //切换上一首/下一首时不做处理
        }else if ("FMPlayService.UPDATA_CONTENT".equals(action)){
            String content = event.getContent();
            String fmTitle = event.getTitle();
            String cover = event.getCover();
            String playStates = event.getPlayStates();
            // Here only null skips a field. getFmPlayingState also skips empty strings, so an
            // empty cover or title here is still passed on.
            if (cover!=null){
                cdFragment.setCDCover(cover);
                setBlurBg(cover);
            }
            if (fmTitle!=null){
                cdFragment.setFmTitle(fmTitle);
            }
            // Any play state other than "states_play", null included, stops the CD rotation.
            if ("states_play".equals(playStates)){
                cdFragment.reStartCDRotate();
            }else {
                cdFragment.setRotate(false);
            }

            if (content!=null){
                lyricFragment.setContent(content);
            }
            if (fmTitle!=null){
                lyricFragment.setTitle(fmTitle);
            }
        }else if ("FMPlayService.ACTIVITY_FINISH".equals(action)){
            // This action only shows the network-error toast. No view state changes.
            ToastUtil.show(getActivity(),R.string.network_error);
        }
    }

    /**
     * Asks the service, through the GET_LANGUAGE action, to run its language step. onFragmentInit
     * calls it before the pages and state are set up.
     */
    private void sendLanguageToService() {
        Intent intent = new Intent(getActivity(), FMPlayService.class);
        intent.setAction("FMPlayService.GET_LANGUAGE");
        GeneralUtils.startService(getActivity(),intent);
    }

    /**
     * Lets a caller open or close the same progress gate that onResume and onPause set.
     */
    public void setFragmentState(boolean states){
        isCanUpdate = states;
    }
}
