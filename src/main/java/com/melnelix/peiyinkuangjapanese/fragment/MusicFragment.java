/*
 * Shows one featured music track on a pager page and keeps its play button and spinning cover in
 * step with the music player service. Server replies reach the main thread through the handler;
 * handleMusicResponse turns them into musicData, and setData fills the cover, description, listen
 * count and a blurred background. EventBus posts (FragmentShowEvent, MusicEvent) and visibility
 * callbacks feed updatePlayButton and updateRotation, which change the button text and start,
 * pause or resume the cover animator. The first time the page is shown, restorePlayState adopts
 * the service's current track or asks for the first index entry. EventBus registration in onCreate
 * is paired with unregistering in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import model.MusicData;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FragmentShowEvent;
import com.melnelix.peiyinkuangjapanese.base.event.MusicEvent;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.BlurImageUtil;
import com.melnelix.peiyinkuangjapanese.utils.CacheUtils;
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

import network.ApiResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends ViewPagerFragment implements View.OnClickListener {

    /**
     * Null until the first successful reply. After that the same object is updated in place by
     * each later reply.
     */
    private MusicData musicData;

    private SelectableRoundedImageView coverView;
    private TextView listenCountView;
    private TextView instructView;
    private TextView playButton;
    private TextView moreButton;
    private AppCompatImageView musicBgView;

    /**
     * Inflated the first time rotation is asked to start while the page is visible. stopRotation
     * sets it back to null, so the next start inflates a fresh animator.
     */
    private Animator rotateAnimator;
    /**
     * Read before pausing the cover in onPause and when the page is hidden, so a cover that is not
     * spinning is left alone.
     */
    private boolean isRotating;

    /**
     * Gates every start or resume in updateRotation. A play event that arrives while the page is
     * hidden changes the button text but leaves the cover still.
     */
    private boolean isVisibleToUser;

    /**
     * Built as a field with no Looper argument, so it is bound to the thread that creates the
     * fragment. Requests hand it REQUEST_SUCCESS, and the message's obj is read as text and parsed
     * as the reply body.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case REQUEST_SUCCESS:
                    handleMusicResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * True until the page is first shown. Clearing it there makes restorePlayState run once per
     * fragment instance.
     */
    private boolean firstLoad = true;

    private static final int REQUEST_FAIL = 0;
    private static final int REQUEST_SUCCESS = 1;

    /**
     * While empty, requestMusicData asks for the index instead of a single track. It is later
     * filled from the service or from a reply's musicId.
     */
    private String musicId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts until onDestroy, so events also arrive while the view is hidden or
        // paused. That is why visibility is checked before spinning.
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An existing rootView is returned as it is, so views are looked up and listeners bound
        // only once however often the pager rebuilds the view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_layout, null, false);

            initView(rootView);
            bindListeners();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        //在界面销毁时结束运行
        stopRotation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentShowEvent(FragmentShowEvent event) {
        // The button shows the playing state only when the service reports "states_play" and the
        // page is shown. Hiding the page while music plays sets the idle text and pauses the
        // cover.
        isVisibleToUser = event.isVisible();
        if ("states_play".equals(MusicPlayService.getPlayState()) && event.isVisible()) {
            updatePlayButton(event.isVisible());
        } else {
            updatePlayButton(false);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        // The first visible call loads data and restores state. Later calls only pause or resume
        // the cover to match visibility and leave the button text unchanged.
        if (firstLoad && isVisible) {
            isVisibleToUser = true;
            restorePlayState();
            firstLoad = false;
        } else {
            isVisibleToUser = isVisible;
            if (isVisible) {
                if ("states_play".equals(MusicPlayService.getPlayState())) {
                    updateRotation(rotateAnimator, true);
                }
            } else {
                if (isRotating) {
                    updateRotation(rotateAnimator, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent event) {
        String action = event.getAction();
        LogUtil.i("action:" + action);

        // PLAY and PAUSE change the button only when the service's track matches the one shown
        // here. INIT_PLAY shows playing in any case, and if another track was started elsewhere,
        // it takes that id and fetches that track's data so the page follows it.
        if ("MusicPlayService.PLAY".equals(action)) {
            if (MusicPlayService.getMusicId().equals(musicId)) {
                updatePlayButton(true);
            }
        } else if ("MusicPlayService.INIT_PLAY".equals(action)) {
            updatePlayButton(true);
            if (!MusicPlayService.getMusicId().equals(musicId)) {
                musicId = MusicPlayService.getMusicId();
                requestMusicById();
            }
        } else if ("MusicPlayService.PAUSE".equals(action)) {
            if (MusicPlayService.getMusicId().equals(musicId)) {
                updatePlayButton(false);
            }
        } else if ("MusicPlayService.STOP".equals(action)) {
            String stopMusicId = MusicPlayService.getMusicId();
            // The animator is dropped whichever track stopped, but the button is reset only for
            // the track shown here.
            stopRotation();
            if (stopMusicId.equals(musicId))
                updatePlayButton(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing isVisibleToUser here means a later play event cannot resume the cover until the
        // page reports itself visible again.
        if (isRotating) {
            updateRotation(rotateAnimator, false);
        }
        isVisibleToUser = false;
    }

    /**
     * If the service is playing or paused, its track id becomes this page's track and the button
     * matches that state. Otherwise musicId keeps its current value, so on first load it is empty
     * and the index is fetched. The service's cover URL is loaded right away, so a cover appears
     * before the reply arrives.
     */
    private void restorePlayState() {
        //获取播放状态
        String playState = MusicPlayService.getPlayState();
        if ("states_play".equals(playState)) {
            musicId = MusicPlayService.getMusicId();
            requestMusicData();
            updatePlayButton(true);
        } else if ("states_pause".equals(playState)) {
            musicId = MusicPlayService.getMusicId();
            requestMusicData();
            updatePlayButton(false);
        } else {
            requestMusicData();
        }

        String coverUrl = MusicPlayService.getCoverUrl();
        if (!TextUtils.isEmpty(coverUrl))
            GlobalUtil.imageLoad(coverView, coverUrl);
    }

    /**
     * Asks for page 1 with one row, which yields a single track. The token is sent only when one
     * is stored. If building the request throws, the error is printed and no request is sent, so
     * the page stays without data.
     */
    private void requestMusicIndex() {
        try {
            ApiResponse map = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                map.put("token", token);
            }
            map.putInt("pageno", 1);
            map.putInt("pagerows", 1);
            map.put("sort", "1");
            map.put("currentTime", GlobalUtil.getCurrentTime());

            String json = map.build();

            HttpUtil.sendPostEncode(json, "https://api.example/api/app/music/index", handler, REQUEST_SUCCESS, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as requestMusicIndex plus musicId, so the reply describes that one track and
     * goes through the same handleMusicResponse path.
     */
    private void requestMusicById() {
        try {
            ApiResponse map = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                map.put("token", token);
            }
            map.putInt("pageno", 1);
            map.putInt("pagerows", 1);
            map.put("sort", "1");
            map.put("musicId", musicId);
            map.put("currentTime", GlobalUtil.getCurrentTime());

            String json = map.build();

            HttpUtil.sendPostEncode(json, "https://api.example/api/app/music/selectMusicById", handler, REQUEST_SUCCESS, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestMusicData() {
        if (TextUtils.isEmpty(musicId)) {
            requestMusicIndex();
        } else {
            requestMusicById();
        }
    }

    private void initView(View rootView) {
        // The header spacer is the status bar height plus 93dp. For example, a 72px status bar at
        // density 3 gives 72 + 279 = 351px.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
            View view = rootView.findViewById(R.id.v_state);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = statusBarHeight + DensityUtil.dip2px(getActivity(), 93);
            view.setLayoutParams(lp);
        }

        coverView = rootView.findViewById(R.id.iv_cover);
        FrameLayout coverLayout = rootView.findViewById(R.id.fl_cover);
        listenCountView = rootView.findViewById(R.id.tv_listen_count);
        instructView = rootView.findViewById(R.id.tv_music_instruct);
        playButton = rootView.findViewById(R.id.tv_play);
        moreButton = rootView.findViewById(R.id.tv_more);
        musicBgView = rootView.findViewById(R.id.iv_music_bg);

        // The cover area is a square of half the screen width, and each button is half wide. On a
        // 1080px screen these are 540x540 and 540px.
        int screenWidth = DensityUtil.getDisplayWidth(getContext());
        LayoutUtils.setLayoutParams(coverLayout, screenWidth / 2, screenWidth / 2);
        LayoutUtils.setLayoutWidth(playButton, screenWidth / 2);
        LayoutUtils.setLayoutWidth(moreButton, screenWidth / 2);
    }

    /**
     * Returns while the fragment is detached, because image loading and resources need an
     * activity.
     */
    private void setData() {
        if (getActivity() == null) {
            return;
        }

        if (musicData != null) {
            //翻唱封面
            if (!TextUtils.isEmpty(musicData.getCoverPath())) {
                GlobalUtil.imageLoad(coverView, "https://media.example" + musicData.getCoverPath());
            } else {
                coverView.setImageResource(R.mipmap.icon_music_rotary);
            }

            //翻唱简介
            instructView.setText(musicData.getDesc());

            //收听人数
            listenCountView.setText(TextUtil.intFormatFloat(musicData.getReadCount()));

            // Looks up an already blurred background under the track's cache key. On a miss, path
            // and key are copied into locals before the worker runs, so later replies that update
            // musicData do not change what this download fetches.
            Bitmap blurBitmap = CacheUtils.getInstance("image").getBitmap(musicData.getCacheKey());
            if (blurBitmap != null) {
                musicBgView.setImageBitmap(blurBitmap);
            } else {
                final String coverPath = musicData.getCoverPath();
                final String cacheKey = musicData.getCacheKey();
                ThreadManager.downloadPool.execute(() -> downloadBackground(coverPath, cacheKey));
            }
        }
    }

    /**
     * 播放音频
     */
    private void playMusic() {
        // The service is bound before the data check, so a tap binds it even when nothing has
        // loaded yet.
        if (getContext() == null)
            return;

        MyApplication.getInstance().bindMusicService(getContext());

        if (musicData == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), MusicPlayService.class);
        //判断是否是当前已经播放过的item
        if (MusicPlayService.getMusicId().equals(musicId)) {
            String playState = MusicPlayService.getPlayState();
            if ("states_pause".equals(playState)) {
                intent.setAction("MusicPlayService.PLAY");
            } else if ("states_play".equals(playState)) {
                intent.setAction("MusicPlayService.PAUSE");
            } else {
                //如果当前服务执行完毕或其他原因被停止，但音频信息依旧存在
                intent.putExtra("MusicInfo",
                        new MusicInfo(musicId, musicData.getName(), "https://media.example" + musicData.getCoverPath(), "https://media.example" + musicData.getMusicPath(), -1));
                intent.setAction("MusicPlayService.INIT_PLAY");
            }
        } else {
            //改变音频信息
            intent.putExtra("MusicInfo",
                    new MusicInfo(musicId, musicData.getName(), "https://media.example" + musicData.getCoverPath(), "https://media.example" + musicData.getMusicPath(), -1));
            intent.setAction("MusicPlayService.INIT_PLAY");
        }

        GeneralUtils.startService(getActivity(), intent);
    }

    /**
     * Runs on downloadPool. The result, which may be null if the download failed, is passed back
     * through handler.post so views are touched only on the handler's thread.
     */
    private void downloadBackground(String coverPath, String cacheKey) {
        Bitmap bitmap = BitmapUtil.getHttpBitmap("https://media.example" + coverPath);
        Handler handler = this.handler;
        if (handler != null)
            handler.post(() -> applyBlurBackground(bitmap, cacheKey));
    }

    private void applyBlurBackground(Bitmap bitmap, String cacheKey) {
        // Drops the result if the fragment is detached, has no data, or has since switched to a
        // track with a different cache key. This stops a late download from replacing a newer
        // background.
        if (getActivity() == null || musicData == null || !TextUtils.equals(cacheKey, musicData.getCacheKey()))
            return;
        if (bitmap == null) {
            musicBgView.setImageResource(R.mipmap.bg_fm);
        } else {
            // Only a non-null blur result is cached, under the same key setData looks up, so the
            // next setData for this track skips the download.
            Bitmap blurBitmap = BlurImageUtil.fastBlur(bitmap, 0.5f, 25, true);
            if (null != blurBitmap) {
                CacheUtils.getInstance("image").put(cacheKey, blurBitmap, 259200);
            }
            BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBitmap);
            musicBgView.setImageDrawable(drawable);
        }
    }

    /**
     * 更新唱片旋转状态
     *
     * @param animator 唱片旋转动画，为空时新建
     * @param run      是否开始旋转
     */
    private void updateRotation(Animator animator, boolean run) {
        // With an existing animator, a run request resumes it on API 19+ (or restarts it on older
        // versions) only while visible, and a stop request pauses or cancels it only if it is
        // running. With no animator, only a visible run request inflates one, targets coverView
        // with a linear interpolator and starts it. A stop request with no animator does nothing.
        if (animator != null) {
            if (run) {
                if (isVisibleToUser)
                    if (Build.VERSION.SDK_INT >= 19) {
                        animator.resume();
                    } else {
                        animator.start();
                    }
            } else if (animator.isRunning()) {
                if (Build.VERSION.SDK_INT >= 19) {
                    animator.pause();
                } else {
                    animator.cancel();
                }
            }
            isRotating = run;
        } else {
            if (run) {
                if (isVisibleToUser) {
                    rotateAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.animator_fm_cd_rotate);
                    rotateAnimator.setInterpolator(new LinearInterpolator());
                    rotateAnimator.setTarget(coverView);
                    rotateAnimator.start();
                    LogUtil.i("开始播放");
                    isRotating = true;
                }
            }
        }
    }

    /**
     * 停止唱片旋转
     */
    private void stopRotation() {
        // end() and then cancel() are called before the reference is cleared, and isRotating is
        // reset even when no animator existed.
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator.cancel();
            rotateAnimator = null;
            coverView.clearAnimation();
        }
        isRotating = false;
    }

    private void bindListeners() {
        playButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The play button toggles playback through playMusic. The other button opens
        // MusicMainActivity.
        switch (v.getId()) {
            case R.id.tv_play:
                playMusic();
                break;
            case R.id.tv_more:
                startActivity(MusicMainActivity.createIntent(getActivity()));
                break;
        }
    }

    /**
     * 首页音频设置
     *
     * @param jsonData 接口返回的数据
     */
    private void handleMusicResponse(String jsonData) {
        // Missing fields become 0 or an empty string, while a missing musicId keeps the current
        // id. readCount is cast straight to Integer. Any code other than SUCCESS_CODE shows a
        // toast and leaves musicData and the views unchanged.
        ApiResponse response = new ApiResponse(jsonData);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            int readCount = response.get("readCount") == null ? 0 : (Integer) response.get("readCount");
            String coverPath = response.get("coverPath") == null ? "" : response.get("coverPath").toString();
            String musicPath = response.get("musicPath") == null ? "" : response.get("musicPath").toString();
            String musicDesc = response.get("musicDesc") == null ? "" : response.get("musicDesc").toString();
            String musicName = response.get("musicName") == null ? "" : response.get("musicName").toString();
            musicId = response.get("musicId") == null ? musicId : response.get("musicId").toString();

            if (musicData == null) {
                musicData = new MusicData(readCount, coverPath, musicPath, musicDesc, musicName, musicId);
            } else {
                musicData.update(readCount, coverPath, musicPath, musicDesc, musicName, musicId);
            }

            setData();
        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    /**
     * 更新播放按钮状态
     *
     * @param isPlaying 是否正在播放
     */
    private void updatePlayButton(boolean isPlaying) {
        // Text and rotation always change together. The rotation part still depends on
        // isVisibleToUser inside updateRotation.
        if (isPlaying) {
            playButton.setText("暂停播放");
            updateRotation(rotateAnimator, true);
        } else {
            playButton.setText("播放该曲目");
            updateRotation(rotateAnimator, false);
        }
    }
}
