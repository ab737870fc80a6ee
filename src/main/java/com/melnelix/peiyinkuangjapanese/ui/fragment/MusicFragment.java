/*
 * Shows one featured music track on a pager page (cover, blurred background, description, listen
 * count) and drives MusicPlayService through intents from its play button. On the first visible
 * change it reads the service's static state to decide which track to request, and the reply comes
 * back through the Handler into updateMusicInfo, which fills info and musicId before setData
 * updates the views. A rotate animator on the cover mirrors playback: playOrStop creates it only
 * while the page is visible, pauses or resumes it on visibility changes and EventBus events, and
 * stop discards it. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FragmentShowEvent;
import com.melnelix.peiyinkuangjapanese.base.event.MusicEvent;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicPlayInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.BlurImageUtil;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends ViewPagerFragment implements View.OnClickListener {

    /**
     * Passed to HttpUtil as the message code for both requests, so replies tagged with it are
     * parsed by updateMusicInfo; code 0 only shows a toast.
     */
    private static final int MUSIC_INDEX = 1;
    private SelectableRoundedImageView iv_cover;
    private AppCompatImageView iv_music_bg;
    private TextView tv_play, tv_listen_count,tv_more,tv_music_instruct;
    /**
     * Holds the last state requested through playOrStop on an existing animator, even when a
     * resume was skipped because the page was hidden; stop resets it to false.
     */
    private boolean isPlaying;//是否正在播放
    /**
     * Gates creating and resuming the animation; set on visibility changes and FragmentShowEvent,
     * cleared in onPause.
     */
    private boolean isUserVisible;//页面是否可见

    /**
     * Null until the first play while visible; stop sets it back to null so the next play inflates
     * a fresh animator.
     */
    private Animator rotate;//封面旋转动画

    /**
     * The no-argument constructor binds to the Looper of the thread that constructs the fragment;
     * setData also posts download results through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MUSIC_INDEX:
                    updateMusicInfo(msg.obj.toString());
                    break;

                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };
    /**
     * Makes the network load happen only on the first visible change; later changes only pause or
     * resume the animation.
     */
    private boolean isFirst = true;//第一次显示
    private MusicPlayInfo info;//要播放的音乐
    /**
     * Empty means no track is chosen, so loadContent asks for the default index track; it is
     * updated from the service and from each reply.
     */
    private String musicId="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the pager recreates the view, so views
        // are looked up and listeners attached once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_layout, null, false);
            initView(rootView);
            setListener();
        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events can arrive before the first visible change, while rotate is still null and
        // musicId may be empty.
        EventBus.getDefault().register(this);
    }

    private void setListener() {
        tv_play.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    private void initView(View rootView) {
        // The spacer grows by the status bar height plus 93dp; with a 72px status bar and density
        // 3.0, 93dp is about 279px, giving roughly 351px.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//版本不低于4.4
            int height = DensityUtil.getStatusBarHeight(getActivity());
            View v_state = rootView.findViewById(R.id.v_state);
            ViewGroup.LayoutParams layoutParams = v_state.getLayoutParams();
            layoutParams.height = height + DensityUtil.dip2px(getActivity(), 93);
            v_state.setLayoutParams(layoutParams);
        }

        iv_cover = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_cover);
        FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.fl_cover);
        tv_listen_count = (TextView) rootView.findViewById(R.id.tv_listen_count);
        tv_music_instruct = (TextView) rootView.findViewById(R.id.tv_music_instruct);
        tv_play = (TextView) rootView.findViewById(R.id.tv_play);
        tv_more = (TextView) rootView.findViewById(R.id.tv_more);
        iv_music_bg = (AppCompatImageView) rootView.findViewById(R.id.iv_music_bg);

        // The cover frame is a square half the screen wide; on a 1080px screen it is 540x540, and
        // both buttons are also 540px wide.
        int width = DensityUtil.getDisplayWidth(getContext()) / 2;
        LayoutUtils.setLayoutParams(fl, width, width);
        LayoutUtils.setLayoutWidth(tv_play, width);
        LayoutUtils.setLayoutWidth(tv_more, width);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // isUserVisible is set before getMusicPlayingState so setPlayViewState can create the
        // animator on this same pass.
        if (isFirst && isVisible) {//当第一次显示的时候，加载数据
            isUserVisible = true;
            //根据当前音乐的播放状态，设置封面旋转状态
            getMusicPlayingState();
            isFirst = false;
        } else {
            // Showing again checks the service state rather than isPlaying, so playback started
            // while hidden still animates; hiding pauses only if play was last requested.
            isUserVisible = isVisible;
            if (isVisible) {
                if ("states_play".equals(MusicPlayService.getStates()))
                    playOrStop(rotate, true);
            } else {
                if (isPlaying) {
                    playOrStop(rotate, false);
                }
            }
        }
    }

    /**
     * 根据当前音乐的播放状态，设置封面旋转状态
     */
    private void getMusicPlayingState() {
        // If the service is playing or paused, its current id is adopted so the page shows the
        // loaded track; otherwise musicId is left as it is (empty on first run) and the default
        // track is requested.
        String states = MusicPlayService.getStates();
        if ("states_play".equals(states)) {
            musicId = MusicPlayService.getCurrentFmId();
            loadContent();
            setPlayViewState(true);
        } else if ("states_pause".equals(states)) {
            musicId = MusicPlayService.getCurrentFmId();
            loadContent();
            setPlayViewState(false);
        } else {
            loadContent();
        }

        // Shows the service's cover right away while the request is pending; setData replaces it
        // once the reply is parsed.
        String currentCover = MusicPlayService.getCurrentCover();
        if (!TextUtils.isEmpty(currentCover))
            GlobalUtil.imageLoad(iv_cover, currentCover);
    }

    //请求网络更新音乐信息
    private void loadContent() {
        if (TextUtils.isEmpty(musicId)){
            getIndexData();
        }else {
            getIndexDataById();
        }
    }

    //加载默认背景图
    private void loadMusicBgImg() {
        GlobalUtil.imageLoadNoDefault(iv_music_bg,
                "https://media.host.example/Image/music-bg.png");
    }

    //获取音乐数据
    private void getIndexData() {
        // Asks for page 1 with one row; the token is added only when one is stored. Exceptions are
        // printed and swallowed, so a failed request leaves the views unchanged.
        try {
            JsonStore jsonStore = new JsonStore();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            jsonStore.putPageValue("pageno",1);
            jsonStore.putPageValue("pagerows", 1);
            jsonStore.putPojo("sort", "1");
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.host.example/api/app/music/index", handler
                    , MUSIC_INDEX, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取音乐数据
    private void getIndexDataById() {
        try {
            JsonStore jsonStore = new JsonStore();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            jsonStore.putPageValue("pageno",1);
            jsonStore.putPageValue("pagerows", 1);
            jsonStore.putPojo("sort", "1");
            // Same body as getIndexData plus the id; the reply follows the same Handler path into
            // updateMusicInfo.
            jsonStore.putPojo("musicId", musicId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.host.example/api/app/music/selectMusicById", handler
                    , MUSIC_INDEX, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析音乐信息
     */
    private void updateMusicInfo(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        // Only this return code counts as success; absent fields fall back to 0 or an empty
        // string, and an absent musicId keeps the current value.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            int listenerCount = jsonStore.getPojoValue("readCount") == null ? 0 : (int) jsonStore.getPojoValue("readCount");
            String coverPath = jsonStore.getPojoValue("coverPath") == null ? "" : jsonStore.getPojoValue("coverPath").toString();
            String musicPath = jsonStore.getPojoValue("musicPath") == null ? "" : jsonStore.getPojoValue("musicPath").toString();
            String musicInstruct = jsonStore.getPojoValue("musicDesc") == null ? "" : jsonStore.getPojoValue("musicDesc").toString();
            String musicTitle = jsonStore.getPojoValue("musicName") == null ? "" : jsonStore.getPojoValue("musicName").toString();
            musicId = jsonStore.getPojoValue("musicId") == null ? musicId : jsonStore.getPojoValue("musicId").toString();

            // Created once, then updated in place on later replies.
            if (info == null) {
                info = new MusicPlayInfo(listenerCount, coverPath, musicPath, musicInstruct, musicTitle, musicId);
            } else {
                info.setAllData(listenerCount, coverPath, musicPath, musicInstruct, musicTitle, musicId);
            }
            setData();
        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    private void setData() {
        // Guards against a reply arriving after the fragment is detached.
        if (getActivity() == null || info == null)
            return;

        // Paths in the reply are relative and get the media host prefixed; an empty path shows the
        // bundled icon instead.
        if (!TextUtils.isEmpty(info.getCoverPath())) {
            GlobalUtil.imageLoad(iv_cover,"https://media.host.example" +info.getCoverPath());
        } else {
            iv_cover.setImageResource(R.mipmap.icon_music_rotary);
        }
        tv_music_instruct.setText(info.getMusicDesc());
        tv_listen_count.setText(TextUtil.intFormatFloat(info.getReadCount()));

        // The disk cache holds the already blurred bitmap keyed by musicId, so a hit skips both
        // the download and the blur.
        Bitmap cacheBitmap = CacheDiskUtils.getInstance("image").getBitmap(info.getMusicId());
        if (cacheBitmap != null) {
            iv_music_bg.setImageBitmap(cacheBitmap);
        } else {
            final String coverPath = info.getCoverPath();
            final String cacheKey = info.getMusicId();
            // The download runs on the download pool; the result is posted back to the Handler's
            // thread before any view is touched.
            ThreadManager.downloadPool.execute(() -> {
                Bitmap httpBitmap = BitmapUtil.getHttpBitmap("https://media.host.example"+coverPath);

                if (handler != null)
                    handler.post(() -> {
                        // Drops the result if the fragment is detached or musicId changed
                        // meanwhile, e.g. INIT_PLAY switched from track A to B, so A's slow
                        // download cannot overwrite B's background.
                        if (getActivity() == null || !TextUtils.equals(cacheKey, musicId))
                            return;
                        if (httpBitmap == null) {//下载失败
                            iv_music_bg.setImageResource(R.mipmap.bg_fm);
                        } else {
                            //模糊图片
                            Bitmap bitmap = BlurImageUtil.fastBlur(httpBitmap, 0.5f, 25, true);
                            if (bitmap != null) {
                                //缓存模糊之后的图片，设置过期时间为三天
                                CacheDiskUtils.getInstance("image").put(cacheKey, bitmap
                                        , 259200);
                            }
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                            iv_music_bg.setImageDrawable(drawable);
                        }
                    });
            });
        }
    }

    //EventBus
    //接收fragment显示或隐藏消息，判断音乐是否正在播放，设置旋转动画状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentShowEvent(FragmentShowEvent event) {
        // The event's visibility replaces isUserVisible; the button shows playing only when the
        // service plays and the page is shown, otherwise it is reset and the animation paused.
        isUserVisible = event.isVisible();

        if ("states_play".equals(MusicPlayService.getStates()) && event.isVisible()) {
            setPlayViewState(event.isVisible());
        }else {
            setPlayViewState(false);
        }
    }

    //EventBus
    //接收音乐改变的消息，设置旋转动画状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent event) {
        String action = event.getAction();
        LogUtil.i("action:" + action);
        // PLAY and PAUSE only touch the view when the service's current track is the one shown
        // here.
        if ("MusicPlayService.PLAY".equals(action)) {//开始播放--设置旋转动画
            if (MusicPlayService.getCurrentFmId().equals(musicId))
                setPlayViewState(true);
        } else if ("MusicPlayService.INIT_PLAY".equals(action)) {//开始播放--设置旋转动画
            // INIT_PLAY always starts the animation; if the service switched to another track,
            // that id is adopted and its details reloaded.
            setPlayViewState(true);
            if (!MusicPlayService.getCurrentFmId().equals(musicId)) {
                musicId = MusicPlayService.getCurrentFmId();
                getIndexDataById();
            }
        } else if ("MusicPlayService.PAUSE".equals(action)) {//暂停播放--停止动画
            if (MusicPlayService.getCurrentFmId().equals(musicId))
                setPlayViewState(false);
        } else if ("MusicPlayService.STOP".equals(action)) {//停止播放--停止动画
            // The id is read before stop, which discards the animator; setPlayViewState(false)
            // then only resets the label because rotate is null.
            String currentFmId = MusicPlayService.getCurrentFmId();
            stop();

            if (currentFmId.equals(musicId))
                setPlayViewState(false);
        }
    }

    /**
     * 设置播放按钮状态
     */
    private void setPlayViewState(boolean start) {
        // Only the label and animation change; the service is not contacted here.
        if (start) {
            tv_play.setText("暂停播放");
            playOrStop(rotate, true);
        } else {
            tv_play.setText("播放该曲目");
            playOrStop(rotate, false);
        }
    }

    /**
     * 停止动画
     */
    private void stop() {
        // After rotate is nulled, the next play request goes through the creation branch of
        // playOrStop and inflates a new animator.
        if (rotate != null) {
            rotate.end();
            rotate.cancel();
            rotate = null;
            iv_cover.clearAnimation();
        }
        isPlaying = false;
    }

    /**
     * 播放或停止
     */
    private void playOrStop(Animator animator, boolean play) {
        // An existing animator is resumed or paused; a missing one is created only for a play
        // request while visible.
        if (animator != null) {
            if (play) {
                if (isUserVisible) {
                    // Animator.pause and resume exist from KitKat on; older versions fall back to
                    // start and cancel, which restart the rotation instead of continuing it.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        animator.resume();
                    else
                        animator.start();
                }
            } else {
                if (animator.isRunning()) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        animator.pause();
                    else
                        animator.cancel();
                }
            }
            // Recorded even when the resume was skipped because the page was hidden.
            isPlaying = play;
        } else {
            if (play) {
                if (isUserVisible) {
                    // Linear interpolation keeps the rotation speed constant through each cycle.
                    rotate = AnimatorInflater.loadAnimator(getActivity(), R.animator.animator_fm_cd_rotate);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setTarget(iv_cover);
                    rotate.start();
                    LogUtil.i("开始播放");
                    isPlaying = true;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and clearing isUserVisible keeps events that arrive while paused from
        // animating until the page is visible again.
        if (isPlaying)
            playOrStop(rotate, false);
        isUserVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops events from reaching the fragment after its animator is
        // discarded.
        EventBus.getDefault().unregister(this);
        stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play:
                playItemClick();
                break;

            case R.id.tv_more:
                startActivity(MusicMainActivity.getJumpIntent(getActivity()));
                break;

        }
    }

    private void playItemClick() {
        if (getContext() == null)
            return;

        // Runs before the info check, so it happens even when no track has loaded yet.
        MyApplication.getInstance().stopFmService(getContext());

        if (info == null)
            return;

        Intent intent = new Intent(getActivity(), MusicPlayService.class);
        // For the shown track, paused sends PLAY and playing sends PAUSE; any other state, or a
        // different track, sends INIT_PLAY with absolute cover and music URLs. The button is not
        // updated here, only when the resulting MusicEvent arrives.
        if (MusicPlayService.getCurrentFmId().equals(musicId)) {//点击播放当前音乐
            String currStates = MusicPlayService.getStates();
            if ("states_pause".equals(currStates)) {
                intent.setAction("MusicPlayService.PLAY");
            } else if ("states_play".equals(currStates)) {
                intent.setAction("MusicPlayService.PAUSE");
            } else {
                intent.putExtra("MusicInfo", new MusicInfo(musicId, info.getMusicName(), "https://media.host.example" + info.getCoverPath()
                        , "https://media.host.example" + info.getMusicPath(), -1));
                intent.setAction("MusicPlayService.INIT_PLAY");
            }
        } else {
            intent.putExtra("MusicInfo", new MusicInfo(musicId, info.getMusicName(), "https://media.host.example" + info.getCoverPath()
                    , "https://media.host.example" + info.getMusicPath(), -1));
            intent.setAction("MusicPlayService.INIT_PLAY");
        }

        GeneralUtils.startService(getActivity(), intent);
    }

}
