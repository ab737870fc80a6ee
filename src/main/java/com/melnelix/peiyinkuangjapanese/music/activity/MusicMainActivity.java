/*
 * Shows the detail page for one song: the cover, title, singer, description, counts, the
 * uploader's card, a paged comment list, a full-screen lyric popup, and sharing, liking and
 * commenting actions. The song id comes from the launching intent, from MusicPlayService when it
 * already holds a song, or from the server's reply when the page opens without an id. Every HTTP
 * request names a `what` code, and `messageHandler` sends each reply to the matching parse or
 * handle method, which updates fields and views. Playback runs in MusicPlayService: this page
 * sends it intents, reads its static state, and follows its EventBus events to switch the play
 * icons and the cover rotation animators. The comment paging fields `pageNo`, `hasMore` and
 * `isLoadingMore` are shared between the list's scroll listener and the reply handlers.
 */
package com.melnelix.peiyinkuangjapanese.music.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import bean.MusicShareInfo;
import bean.UserCard;

import callback.OffsetChangedListener;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.android.material.appbar.AppBarLayout;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.MusicEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.music.adapter.MusicCommentRcvAdapter;
import com.melnelix.peiyinkuangjapanese.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyMusicActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import http.ApiResponse;

/**
 * 音乐详情页
 */
@SuppressLint("WrongConstant")
public class MusicMainActivity extends BaseActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {

    //歌曲封面
    private ImageView coverImage;
    //作者信息
    private TextView authorInfoView;
    //歌曲标题
    private TextView titleView;
    //点击打开歌词弹窗的布局
    private RelativeLayout yujianLayout;
    //歌手信息
    private TextView authorView;
    //歌曲描述
    private TextView descView;
    //收听次数
    private TextView listenCountView;
    //播放按钮
    private ImageView playButton;
    //歌曲专辑封面
    private CircleImageView coverPhoto;
    //歌词弹窗中的歌曲封面
    private CircleImageView lrcCoverPhoto;
    //评论数量
    private TextView commentCountView;
    //评论列表
    private RecyclerView recyclerView;
    //底部布局
    private LinearLayout bottomLayout;
    //AppBarLayout
    private AppBarLayout appBarLayout;
    //随appbar状态改变背景的布局
    private View infoLayout;
    //伴随appbar改变透明度的遮罩
    private View maskView;
    //评论
    private TextView commentTextView;
    //分享
    private TextView shareTextView;
    //点赞
    private ImageView praiseIcon;
    //点赞
    private TextView praiseTextView;
    //点赞布局
    private LinearLayout praiseLayout;
    //歌词弹窗视图
    private PopupWindow lrcPopup;
    /**
     * Title and blurred background of the lyric popup. They stay null until initLrcPopup runs the
     * first time the popup is opened.
     */
    private TextView lrcTitle;
    private ImageView lrcBgView;
    //歌词弹窗中的播放歌曲按钮
    private ImageView lrcPlayButton;
    //歌词视图
    private TextView lrcView;
    //歌词不可用时的提示
    private TextView noLrcView;
    //歌词弹窗中的歌名
    private TextView lrcMusicTitle;
    //歌词弹窗中的作者
    private TextView lrcAuthor;
    //歌词弹窗中显示的歌词
    private TextView showLrcView;
    //歌曲专辑封面旋转动画
    private Animator rotateAnimator;
    //歌词视图中的歌曲专辑封面旋转动画
    private Animator coverAnimator;
    //评论列表适配器
    private MusicCommentRcvAdapter commentAdapter;
    //评论列表数据
    private List commentList;
    //评论提交时需要的一些参数
    private Map<String, Object> commentParams;
    //展开的主题用户信息的视图
    private View userView;
    //加载视图
    private PageLoadingView loadingView;

    /**
     * Id of the song this page shows. It is set from the intent extra, from the play service's
     * current song, or from the detail reply. It is compared with MusicPlayService.getMusicId() to
     * decide whether a play event or a lifecycle change concerns this page.
     */
    private String musicId = "";
    //评论数量
    private int commentCount;
    //喜欢数量
    private int praiseCount;
    //分享次数
    private int forwardCount;
    //底部栏是否在执行动画
    private boolean isAnimating;
    //分页参数（评论列表）
    private int pageNo = 1;
    //是否还有更多评论
    private boolean hasMore;
    //是否正在加载更多
    private boolean isLoadingMore;
    //音乐路径
    private String musicPath;

    //封面路径
    private String coverPath;
    //主题用户头像
    private String headPicture;
    //主题用户id
    private String userId;
    //主题用户昵称
    private String userName;
    //歌手
    private String singerName;
    //歌曲名
    private String musicName;
    //国籍
    private String nationality;
    //描述
    private String musicDesc;
    //歌词
    private String lyric;
    /**
     * Start point of the current gesture, shared by two touch listeners: the lyric scroll view and
     * the collapsing header. Each writes it on ACTION_DOWN and reads it on ACTION_UP or
     * ACTION_CANCEL.
     */
    private float touchStartX;
    private float touchStartY;

    /**
     * Built without a Looper, so it uses the looper of the thread that creates the activity, and
     * every reply is handled on that thread. The `what` codes match those passed to
     * HttpUtil.sendPostEncode. The delayed runnables for the bottom bar and the comment input
     * method also run here.
     */
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Code 88, used by reportForward, has no case, so its reply is dropped. Codes 5 and 6
            // carry the adapter position in arg1, as it was when the request was sent.
            switch (msg.what) {
                // Failure of any request. Clearing isLoadingMore lets a later scroll to the end
                // ask for the same comment page again. The toast needs a non-null obj and an
                // activity that is not finishing.
                case 0:
                    //网络请求错误
                    if (msg.obj != null) {
                        if (!isFinishing()) {
                            ToastUtil.show(MusicMainActivity.this, R.string.network_error);
                        }
                    }
                    isLoadingMore = false;
                    break;
                case 1:
                    //音乐详情数据
                    parseMusicDetail(msg.obj.toString());
                    break;
                case 2:
                    //获取更多评论数据
                    appendComments(msg.obj.toString());
                    break;
                case 3:
                    //发表评论
                    String commentStr = msg.obj.toString();
                    handleCommentResult(commentStr);
                    break;
                case 4:
                    //点赞
                    handlePraiseResult(msg.obj.toString());
                    break;
                case 5:
                    //评论点赞
                    handleCommentPraise(msg.obj.toString(), msg.arg1);
                    break;
                case 6:
                    //删除自己的评论
                    String deleteCommentStr = msg.obj.toString();
                    handleDeleteResult(deleteCommentStr, msg.arg1);
                    break;
                case -1:
                    //加载音乐详情失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the id is read from the intent first, and restorePlayerState may then
        // replace it with the service's song before initContent builds the views and sends the
        // first request.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        MyApplication.getInstance().addActivity(this);
        // Registered before any content is built, so play events that arrive while the first
        // request is pending still reach onMusicPlayEvent.
        EventBus.getDefault().register(this);
        setImmersiveEnabled(true);
        readMusicIdExtra();
        restorePlayerState();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering play events to views that no longer exist.
        // The popup is dismissed so its window does not outlive the activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (coverAnimator != null) {
            coverAnimator.end();
            coverAnimator.cancel();
            coverAnimator = null;
        }
        if (lrcPopup != null) {
            lrcPopup.dismiss();
            lrcPopup = null;
        }
        //当前暂停状态
        if ("states_pause".equals(MusicPlayService.getPlayState())) {
            //关闭音乐服务
            Intent serviceIntent = new Intent(this, MusicPlayService.class);
            serviceIntent.setAction("MusicPlayService.STOP");
            GeneralUtils.startService(this, serviceIntent);
        }
    }

    /**
     * Runs on the main thread because every branch touches views. PLAY, PAUSE and STOP change the
     * icons only for this page's song. INIT_PLAY always shows the playing state, and when the
     * service started a different song, the page takes that id and reloads the details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent event) {
        String action = event.getAction();
        if ("MusicPlayService.PLAY".equals(action)) {
            //检测是否是自己要播放的歌曲
            if (MusicPlayService.getMusicId().equals(musicId)) {
                updatePlayIcons(true);
            }
        } else if ("MusicPlayService.INIT_PLAY".equals(action)) {
            updatePlayIcons(true);
            //检测是否是自己要播放的歌曲
            if (!MusicPlayService.getMusicId().equals(musicId)) {
                musicId = MusicPlayService.getMusicId();
                loadMusicDetail();
            }
        } else if ("MusicPlayService.PAUSE".equals(action)) {
            if (MusicPlayService.getMusicId().equals(musicId)) {
                updatePlayIcons(false);
            }
        } else if ("MusicPlayService.STOP".equals(action)) {
            if (MusicPlayService.getMusicId().equals(musicId)) {
                updatePlayIcons(false);
            }
        }
    }

    /**
     * 更新播放按钮相关
     *
     * @param isPlaying
     */
    private void updatePlayIcons(boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageResource(R.mipmap.iv_music_pause_big);
            if (rotateAnimator == null) {
                rotateAnimator = AnimatorInflater.loadAnimator(this, R.animator.animator_fm_cd_rotate);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setTarget(coverPhoto);
                rotateAnimator.start();
            } else {
                setAnimatorPlaying(rotateAnimator, true);
            }
            if (lrcPlayButton != null) {
                lrcPlayButton.setImageResource(R.mipmap.iv_music_pause_big);
                if (coverAnimator != null) {
                    setAnimatorPlaying(coverAnimator, true);
                } else {
                    // The clone keeps the XML duration and the linear interpolator. It is then
                    // pointed at the popup's cover, so the two covers turn on separate animators.
                    coverAnimator = rotateAnimator.clone();
                    coverAnimator.setTarget(lrcCoverPhoto);
                    coverAnimator.start();
                }
            }
        } else {
            playButton.setImageResource(R.mipmap.iv_music_play_big);
            setAnimatorPlaying(rotateAnimator, false);

            if (lrcPlayButton != null) {
                lrcPlayButton.setImageResource(R.mipmap.iv_music_play_big);
                lrcCoverPhoto.clearAnimation();
                setAnimatorPlaying(coverAnimator, false);
            }
        }
    }

    /**
     * 获取音乐详情
     */
    private void loadMusicDetail() {
        // Asks for the song's details together with the first comment page: pageno 1, pagerows 14.
        // The token is added only when logged in, so guests still get the details. If building the
        // request throws, the exception is printed and no request is sent, so the page stays as it
        // is.
        try {

            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            }
            response.putInt("pageno", 1);
            response.putInt("pagerows", 14);
            response.put("sort", "1");
            response.put("musicId", musicId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/selectMusicById",
                    messageHandler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音乐列表
     */
    private void loadMusicList() {
        // Fallback when the page opens with no id. It sends the same paging fields without musicId
        // and replies with code 1, so parseMusicDetail takes whatever song the reply holds and
        // adopts its musicId field when present.
        try {

            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            }
            response.putInt("pageno", 1);
            response.putInt("pagerows", 14);
            response.put("sort", "1");
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/index",
                    messageHandler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计分享次数
     */
    private void reportForward() {
        // Sends no token. Its reply code 88 is never handled, so the visible share count is raised
        // locally in the share callback instead.
        try {

            ApiResponse response = new ApiResponse();
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("musicId", musicId);

            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/updateForwardCount",
                    messageHandler, 88, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点赞音乐
     */
    private void praiseMusic() {
        // Sends the token without checking it. onClick calls this only when a token exists. The
        // reply comes back as code 4 to handlePraiseResult, which flips the local like state.
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            response.put("token", token);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("musicId", musicId);
            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/musicPraise",
                    messageHandler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复播放状态
     */
    private void restorePlayerState() {
        // When the service is playing or paused, its song wins over the intent's id, so the page
        // shows what is actually loaded in the player. initContent must run before updatePlayIcons
        // because it creates the views that method changes.
        String state = MusicPlayService.getPlayState();
        if ("states_play".equals(state)) {
            musicId = MusicPlayService.getMusicId();
            initContent();
            updatePlayIcons(true);
        } else if ("states_pause".equals(state)) {
            musicId = MusicPlayService.getMusicId();
            initContent();
            updatePlayIcons(false);
        } else {
            initContent();
        }

        //更新音乐封面
        String coverPath = MusicPlayService.getCoverPath();
        if (!TextUtils.isEmpty(coverPath)) {
            GlobalUtil.imageLoad(coverImage, coverPath);
            GlobalUtil.imageLoad(coverPhoto, coverPath);
        }
        //更新音乐标题
        if (!TextUtils.isEmpty(MusicPlayService.getMusicName())) {
            titleView.setText(MusicPlayService.getMusicName());
        }
    }

    /**
     * 恢复或暂停动画
     *
     * @param animation
     * @param play
     */
    private void setAnimatorPlaying(Animator animation, boolean play) {
        // Ignores a null animator. From KitKat on, pause and resume keep the current rotation
        // angle, so a resumed cover turns on from where it stopped. On older systems start
        // restarts from the beginning, and cancel stops the animation. Pausing happens only while
        // the animator is running.
        if (animation == null) {
            return;
        }

        if (play) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animation.resume();
            } else {
                animation.start();
            }
        } else {
            if (animation.isRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    animation.pause();
                } else {
                    animation.cancel();
                }
            }
        }
    }

    private void hideSoftInput() {
        // Hides the keyboard only when the input method is active and some view has focus, since
        // the window token comes from the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 更新评论点赞数量
     *
     * @param result
     * @param position
     */
    private void handleCommentPraise(String result, int position) {
        // On success the adapter flips the like state of the row at the position captured when the
        // request was sent. A permission code shows the login popup anchored to the list. Any
        // other code only shows a toast.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            if (commentAdapter != null) {
                commentAdapter.togglePraise(recyclerView, position);
            }
        } else if (ApiResponse.NO_PERMISSION_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(MusicMainActivity.this).show(recyclerView);
        } else {
            ToastUtil.show(this, "很遗憾，点赞失败，请稍候重试~");
        }
    }

    /**
     * 初始化歌词弹窗视图
     */
    private void initLrcPopup() {
        // Builds the lyric popup once and stores its views in fields that later calls use. If
        // there is no WindowManager it returns before lrcPopup is assigned, so the popup stays
        // uncreated.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popuwind_music_lrc, null);
        View v_state = popupView.findViewById(R.id.v_state);
        lrcTitle = (TextView) popupView.findViewById(R.id.tv_title);
        lrcMusicTitle = (TextView) popupView.findViewById(R.id.tv_music_title);
        lrcView = (TextView) popupView.findViewById(R.id.tv_lrc);
        noLrcView = (TextView) popupView.findViewById(R.id.tv_no_lrc);
        lrcAuthor = (TextView) popupView.findViewById(R.id.tv_music_author);
        showLrcView = (TextView) popupView.findViewById(R.id.tv_show_lrc);
        lrcPlayButton = (ImageView) popupView.findViewById(R.id.p_iv_music_play);
        lrcBgView = (ImageView) popupView.findViewById(R.id.iv_lrc_bg);
        lrcCoverPhoto = (CircleImageView) popupView.findViewById(R.id.iv_music_photo);
        ImageView closeView = (ImageView) popupView.findViewById(R.id.iv_close);
        View v_v = popupView.findViewById(R.id.v_bg);

        lrcPlayButton.setOnClickListener(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lrcPopup.dismiss();
            }
        });
        lrcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lrcPopup.dismiss();

            }
        });


        // The popup fills the whole screen with clipping off, so the v_state strip is sized to the
        // status bar height to push the content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = v_state.getLayoutParams();
            params.height = statusBarHeight;
            v_state.setLayoutParams(params);
            v_state.setVisibility(View.VISIBLE);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The size comes from the display metrics in pixels, so the popup covers the full screen,
        // status bar included.
        lrcPopup = new PopupWindow(popupView, screenWidth, screenHeight);
        lrcPopup.setClippingEnabled(false);
        lrcPopup.setWindowLayoutMode(screenWidth, screenHeight);
        lrcPopup.setAnimationStyle(R.style.from_right);
        lrcPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        lrcPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        lrcPopup.setFocusable(true);
        // Focusable together with a non-null background and outside-touchable lets the back key
        // and outside touches dismiss the popup.
        lrcPopup.setBackgroundDrawable(new BitmapDrawable());
        lrcPopup.setOutsideTouchable(true);
        lrcPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal sets the popup's button to the play icon and pauses its cover
                // animator, whatever the service is doing. showLrcPopup sets the icon again from
                // the service state.
                resetPlayIcon();
            }
        });
        View scrollView = popupView.findViewById(R.id.scroll_lrc);
        // Returns false so the scroll view still scrolls. A tap, meaning UP at exactly the DOWN
        // coordinates, toggles the lyric text and the v_v overlay. Any movement, even a fraction
        // of a pixel, is not a tap.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getX();
                        float endY = event.getY();
                        if (endX == touchStartX && endY == touchStartY) {
                            if (showLrcView.getVisibility() == View.VISIBLE) {
                                showLrcView.setVisibility(View.GONE);
                                v_v.setVisibility(View.GONE);
                            } else {
                                showLrcView.setVisibility(View.VISIBLE);
                                v_v.setVisibility(View.VISIBLE);
                            }
                        }
                        // Right swipe from near the left edge closes the popup. Example: down at
                        // (80, 500) and up at (200, 520) gives dx 120 > 50, |dy| 20 < 100, and a
                        // start of 80 < 200, so the popup is dismissed.
                        if (endX - touchStartX > 50 && Math.abs(endY - touchStartY) < 100 && touchStartX < 200 && lrcPopup != null) {
                            lrcPopup.dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        endX = event.getX();
                        endY = event.getY();

                        // On CANCEL the test is reversed: the finger must have moved left by more
                        // than 100 px. Example: start 150, end 30 gives 120 > 100. The start must
                        // still be under 200 px and the vertical drift under 100.
                        if (touchStartX - endX > 100 && Math.abs(endY - touchStartY) < 100 && touchStartX < 200 && lrcPopup != null) {
                            lrcPopup.dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }
                return false;
            }
        });

    }


    /**
     * Called only from the popup's dismiss listener, so lrcPlayButton has already been created.
     */
    private void resetPlayIcon() {
        lrcPlayButton.setImageResource(R.mipmap.iv_music_play_big);
        setAnimatorPlaying(coverAnimator, false);
    }

    /**
     * 分享音乐
     *
     * @param platformName 平台名称
     * @param silent       是否有弹窗
     */
    @SuppressWarnings("deprecation")
    private void shareMusic(Context context, String platformName, boolean silent) {
        String musicDescription = TextUtils.isEmpty(musicDesc) ? "这首歌是有故事的" : musicDesc;
        String title = musicName + ",一首叩击灵魂的外语歌！";
        String url = "https://dubsite.example/music/japanDub/musicInfo/" + musicId;
        String imagePath = coverPath;
        OnekeyShare oks = new OnekeyShare();
        // The argument is negated before it goes to setSilent. onClick passes false and a null
        // platform, so no single platform is forced.
        oks.setSilent(!silent);
        if (platformName != null) {
            oks.setPlatform(platformName);
        }
        // These two platforms are hidden from the share list.
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode(true);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(musicDescription + " " + url);
        String imageUrl = "https://media.dubsite.example" + imagePath;
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://dubsite.example");
        oks.setCallback(new PlatformActionListener() {
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.show("分享失败~");
            }

            // Only a completed share raises the count. Example: forwardCount 4 becomes 5, the
            // label shows "分享 (5)", and reportForward tells the server.
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.show("分享成功~");
                reportForward();
                forwardCount += 1;
                shareTextView.setText(String.format(Locale.getDefault(), "分享 (%d)", forwardCount));
            }

            public void onCancel(Platform platform, int i) {
                ToastUtil.show("分享取消~");
            }
        });
        //分享到自定义平台
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_share_private), "92好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicShareInfo shareInfo = new MusicShareInfo();
                shareInfo.setCoverPath(coverPath);
                shareInfo.setMusicId(musicId);
                shareInfo.setMusicName(musicName);
                shareInfo.setNationality(nationality);
                shareInfo.setUserName(userName);
                shareInfo.setHeadPicture(headPicture);
                shareInfo.setSingerName(singerName);
                String message = TIMSendMessageUtils.getShareMusicMessage(shareInfo);
                FansSelectActivity.startShare(MusicMainActivity.this, "选择分享", true, message, true, musicId);
            }
        });
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_share_group), "92群组", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicShareInfo shareInfo = new MusicShareInfo();
                shareInfo.setCoverPath(coverPath);
                shareInfo.setMusicId(musicId);
                shareInfo.setMusicName(musicName);
                shareInfo.setNationality(nationality);
                shareInfo.setUserName(userName);
                shareInfo.setHeadPicture(headPicture);
                shareInfo.setSingerName(singerName);
                String message = TIMSendMessageUtils.getShareMusicMessage(shareInfo);
                startActivity(ShareChooseListActivity.createIntent(MusicMainActivity.this, true, message, musicId));
            }
        });
        oks.show(context);
    }

    //显示点开歌词弹窗
    private void showLrcPopup() {
        if (lrcPopup == null) {
            initLrcPopup();
        }

        lrcTitle.setText(titleView.getText().toString());
        lrcMusicTitle.setText(titleView.getText().toString());
        lrcAuthor.setText(authorView.getText().toString());
        // parseMusicDetail puts placeholder text in lyric when the field is missing, so the
        // no-lyric hint shows only for an empty lyric or before any details have loaded.
        if (TextUtils.isEmpty(lyric)) {
            noLrcView.setVisibility(View.VISIBLE);
            showLrcView.setText("");
        } else {
            showLrcView.setText(lyric);
            noLrcView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(coverPath)) {
            String imageUrl = "https://media.dubsite.example" + coverPath;
            GlobalUtil.imageLoad(lrcBgView, imageUrl);
            lrcCoverPhoto.setBorderWidth(DensityUtil.dip2px(MusicMainActivity.this, 2f));
            lrcCoverPhoto.setBorderColor(Color.WHITE);
            // The round cover reuses the drawable already loaded into coverPhoto rather than
            // loading it again. Only the background is fetched from the media host.
            lrcCoverPhoto.setImageDrawable(coverPhoto.getDrawable());
        } else {
            lrcCoverPhoto.setBorderWidth(0);
            lrcCoverPhoto.setImageResource(R.mipmap.icon_music_rotary);
            lrcBgView.setImageResource(R.mipmap.icon_music_rotary);
        }

        // Only the playing state is handled. In any other state the popup keeps the play icon its
        // dismiss listener last set. coverAnimator is cloned only if rotateAnimator exists.
        String state = MusicPlayService.getPlayState();
        if ("states_play".equals(state)) {
            lrcPlayButton.setImageResource(R.mipmap.iv_music_pause_big);
            if (coverAnimator == null) {
                if (rotateAnimator != null) {
                    coverAnimator = rotateAnimator.clone();
                    coverAnimator.setTarget(lrcCoverPhoto);
                    coverAnimator.start();
                }
            } else {
                setAnimatorPlaying(coverAnimator, true);
            }
        }
    }

    /**
     * 加载更多评论列表数据
     *
     * @param pageNo
     */
    private void loadComments(int pageNo) {
        try {

            ApiResponse response = new ApiResponse();
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 14);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            }
            response.put("musicId", musicId);
            response.put("sort", "1");
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/selectCommentList",
                    messageHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除自己的评论
     */
    private void deleteComment(String commentId, int position) {
        try {

            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserInfo(this).getUserToken());
            response.put("commentId", commentId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/delComment",
                    messageHandler, 6, position, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送评论
     */
    private void sendComment(String text, boolean isReply, String replyUserId, String replyUserName) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(this, "评论内容不能为空~");
            return;
        }

        try {
            if (commentParams == null) {
                commentParams = new HashMap<>();
            }
            commentParams.clear();
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserInfo(this).getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("commentText", text);
            response.put("musicId", musicId);
            if (isReply) {
                response.put("replyUserId", replyUserId);
                response.put("replyUserName", replyUserName);
                commentParams.put("replyUserId", replyUserId);
                commentParams.put("replyUserName", replyUserName);
                commentParams.put("isReplayUser", isReply);
            }
            response.putInt("pagerows", 14);
            commentParams.put("commentContent", text);
            HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/addComment",
                    messageHandler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when building the request threw, so the keyboard is hidden after every
        // non-empty submit.
        hideSoftInput();
    }

    /**
     * getStringExtra returns null when the extra is absent. initContent treats null like an empty
     * id and loads the fallback list.
     */
    private void readMusicIdExtra() {
        musicId = getIntent().getStringExtra("musicId");
    }

    /**
     * Opens the page with no id. Unless the service already holds a song, the page shows whatever
     * song loadMusicList returns.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MusicMainActivity.class);
    }

    /**
     * The "musicId" key is the one readMusicIdExtra and onNewIntent read.
     */
    public static Intent createIntentWithMusicId(Context context, String musicId) {
        Intent intent = new Intent(context, MusicMainActivity.class);
        intent.putExtra("musicId", musicId);
        return intent;
    }

    /**
     * 记录当前播放的歌曲
     */
    private void cachePlayingMusic() {
        // Called only when playback starts from scratch (INIT_PLAY). userId here is the uploader's
        // id taken from the detail reply.
        ActionRequests.recordPlay(musicId, userId);
    }

    /**
     * 播放或暂停音乐
     */
    private void togglePlayback() {
        // Does not touch views. The service answers through EventBus, and onMusicPlayEvent updates
        // the icons. For the same song: paused goes to PLAY, playing goes to PAUSE, and any other
        // state starts over. A different song always starts over.
        Intent intent = new Intent(MusicMainActivity.this, MusicPlayService.class);
        //当前正在播放id与当前id相等
        if (MusicPlayService.getMusicId().equals(musicId)) {
            String state = MusicPlayService.getPlayState();
            //检测音乐是否暂停状态
            if ("states_pause".equals(state)) {
                intent.setAction("MusicPlayService.PLAY");
            } else if ("states_play".equals(state)) {
                intent.setAction("MusicPlayService.PAUSE");
            } else {
                // Both paths and the cover get the media host prefix here, because the server
                // returns relative paths. The MusicInfo carries the page's current name and paths.
                intent.putExtra("MusicInfo", new MusicInfo(musicId, musicName,
                        "https://media.dubsite.example" + coverPath, "https://media.dubsite.example" + musicPath, -1));
                intent.setAction("MusicPlayService.INIT_PLAY");
                cachePlayingMusic();
            }
        } else {
            intent.putExtra("MusicInfo", new MusicInfo(musicId, musicName,
                    "https://media.dubsite.example" + coverPath, "https://media.dubsite.example" + musicPath, -1));
            intent.setAction("MusicPlayService.INIT_PLAY");
            cachePlayingMusic();
        }
        GeneralUtils.startService(this, intent);
    }

    /**
     * 处理点赞音乐结果
     */
    private void handlePraiseResult(String result) {
        // Mirrors a server-side toggle. The icon's selected flag, set by parseMusicDetail, is the
        // local like state. Example: count 7 and not selected becomes selected, count 8, and the
        // label "喜欢 (8)".
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            if (praiseIcon.isSelected()) {
                praiseIcon.setSelected(false);
                praiseCount--;
                praiseIcon.setImageResource(R.mipmap.icon_music_praise_no);
                praiseTextView.setText("喜欢 (" + praiseCount + ")");
            } else {
                praiseIcon.setSelected(true);
                praiseCount++;
                praiseIcon.setImageResource(R.mipmap.icon_music_praise_yes);
                praiseTextView.setText("喜欢 (" + praiseCount + ")");
            }
        } else {
            ToastUtil.show("点赞失败了~");
        }
    }

    /**
     * 处理删除评论结果
     *
     * @param result
     * @param position
     */
    private void handleDeleteResult(String result, int position) {
        // Removes the row at the position sent with the request, then calls notifyDataSetChanged
        // so every row is bound again. If the list is null or the position is out of range, the
        // exception is printed after the success toast, and the counts stay unchanged.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            try {
                ToastUtil.show(this, "删除评论成功!");
                commentList.remove(position);
                commentAdapter.notifyItemRemoved(position);
                commentAdapter.notifyDataSetChanged();
                commentCount--;
                commentCountView.setText("评论");
                commentTextView.setText("评论");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ApiResponse.NO_PERMISSION_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(MusicMainActivity.this).show(recyclerView);
        } else {
            ToastUtil.show(this, "很遗憾，删除评论失败，请稍候重试~");
        }
    }

    /**
     * 处理提交评论结果
     *
     * @param result
     */
    private void handleCommentResult(String result) {
        // The new comment is shown from local data without reloading: content and reply target
        // come from commentParams, author fields from the logged-in user, and only the commentId
        // from the reply. It is inserted as the newest row and the list scrolls to the top.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.show(this, "评论成功~");
            String commentId = response.get("commentId").toString();
            Map<String, Object> data = new HashMap<>();
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            data.put("content", commentParams.get("commentContent"));
            data.put("userName", userInfo.getUserName());
            data.put("isPraise", 1);
            data.put("praiseCount", 0);
            data.put("headPicture", userInfo.getHeadPicture());
            data.put("createTime", GlobalUtil.getCurrentTime());
            data.put("userId", userInfo.getUserId());
            data.put("commentId", commentId);
            // Reply fields are copied only when sendComment stored them, which it does only for
            // replies.
            if (commentParams.get("replyUserName") != null) {
                data.put("replyUserId", commentParams.get("replyUserId"));
                data.put("replyUserName", commentParams.get("replyUserName"));
            }
            // A null list means the last detail load had no comments, so a new list is handed to
            // the adapter. Otherwise the row goes in at index 0, and the rows from 1 on are marked
            // changed because their positions moved.
            if (commentList == null) {
                commentList = new ArrayList();
                commentList.add(data);
                commentAdapter.setmData(commentList);
            } else {
                commentList.add(0, data);
                commentAdapter.notifyItemInserted(0);
                commentAdapter.notifyItemRangeChanged(1, commentList.size());
            }
            recyclerView.scrollToPosition(0);
            commentParams.clear();
            commentCount++;
            commentCountView.setText("评论");
            commentTextView.setText("评论");

        } else if (ApiResponse.NO_PERMISSION_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(MusicMainActivity.this).show(recyclerView);
        } else {
            ToastUtil.show(this, "很遗憾，发表评论失败，请稍候重试~");
        }
    }

    /**
     * Must run after initView, since it uses the adapter and the views that initView looks up.
     * initContent calls both every time it rebuilds the layout, so the new views get new
     * listeners.
     */
    private void setListener() {
        praiseLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        authorInfoView.setOnClickListener(this);
        yujianLayout.setOnClickListener(this);
        commentAdapter.setCommentLongClickListener(new MusicCommentRcvAdapter.CommentLongClickListener() {
            @Override
            public void onCommentLongClick(int position, String commentId) {
                showCommentMenu(commentId, position);
            }
        });
        commentAdapter.setPraiseClickListener((position, commentId) -> {
            praiseComment(position, commentId);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Next-page trigger: scrolling has stopped, the last item is visible, more pages
                // remain, and no request is pending.
                if (hasMore && !isLoadingMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int visibleCount = recyclerView.getChildCount();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalCount - 1
                            && visibleCount > 0) {
                        isLoadingMore = true;
                        // pageNo advances only once the requested page arrives.
                        loadComments(pageNo + 1);
                    }
                }
            }
        });
        // A left swipe on the header opens the lyric popup. Example: down at x 600, up at x 500
        // gives 100 > 50, and with a vertical drift under 100 the popup opens. CANCEL uses the
        // same test. Returning false leaves the event to the view.
        findViewById(R.id.profile_collapsing_toolbar_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getX();
                        float endY = event.getY();

                        if (touchStartX - endX > 50 && Math.abs(endY - touchStartY) < 100) {
                            showLrcPopup();
                            lrcPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        endX = event.getX();
                        endY = event.getY();

                        if (touchStartX - endX > 50 && Math.abs(endY - touchStartY) < 100) {
                            showLrcPopup();
                            lrcPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                        }
                        break;
                }
                return false;
            }
        });
        // Positive dy (the list moves up) hides the bottom bar, negative dy shows it.
        // toggleBottomBar skips calls while an animation is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    toggleBottomBar(false);
                } else if (dy < 0) {
                    toggleBottomBar(true);
                }
            }
        });
        // Fades the mask as the app bar collapses. Example: maxHeight 400 and progress 100 give
        // alpha 0.25. Only values strictly between 0 and maxHeight are used. onStateChanged sets
        // the end values: 0 when expanded and 1 when collapsed, while the intermediate state
        // changes only the background.
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onScrollProgress(int maxHeight, int progress) {
                if (maxHeight > progress && progress > 0) {
                    float alphaProgress = progress * 1.0f / maxHeight;
                    maskView.setAlpha(alphaProgress);
                }
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                if (state == State.EXPANDED) {
                    infoLayout.setBackgroundResource(R.drawable.background_gradient_black_80_ff);
                    maskView.setAlpha(0);
                } else if (state == State.COLLAPSED) {
                    infoLayout.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
                    maskView.setAlpha(1f);
                } else {
                    infoLayout.setBackgroundResource(R.drawable.background_gradient_black_80_ff);
                }
            }
        });
    }

    /**
     * Reuses a menu layout with the invite button hidden and the second button relabelled as
     * delete. While shown, the window behind it is dimmed to half alpha, and the dismiss listener
     * restores full alpha. The transparent ColorDrawable lets outside touches close it.
     */
    private void showCommentMenu(String commentId, int position) {
        View popupView = View.inflate(this, R.layout.popwind_group_member_operate, null);
        TextView inviteBtn = (TextView) popupView.findViewById(R.id.btn_invite);
        TextView deleteBtn = (TextView) popupView.findViewById(R.id.btn_delete);
        TextView cancelBtn = (TextView) popupView.findViewById(R.id.btn_cannel);

        inviteBtn.setVisibility(View.GONE);
        deleteBtn.setText("删除");
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(R.style.popupstyle_bottom);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(MusicMainActivity.this, 1f);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is dismissed before the request, and the position captured at the
                // long-click goes with it.
                popup.dismiss();
                deleteComment(commentId, position);
            }
        });
        popup.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(MusicMainActivity.this, 0.5f);
    }

    private void praiseComment(int position, String commentId) {
        // Reads the token through SettingUtil.getUserToken(), not getUserInfo(this).getUserToken()
        // as the other requests do. A missing token shows the login popup without sending
        // anything.
        String token = SettingUtil.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            try {
                ApiResponse response = new ApiResponse();
                response.put("token", token);
                response.put("commentId", commentId);
                HttpUtil.sendPostEncode(response.build(), "https://api.backend.example/api/app/music/commentPraise",
                        messageHandler, 5, position, getRequestTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(this, "你还没有登录，请先登录~");
            new LoginPopupWindow(this).show(recyclerView);
        }
    }

    /**
     * 展示音乐详情数据
     *
     * @param result
     */
    private void parseMusicDetail(String result) {
        // Every numeric field is cast with (int) from Object, so it must arrive as an Integer or
        // the cast throws. Missing numbers count as 0, except isPraise, which defaults to 1, the
        // not-liked value.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            commentCount = response.get("commentCount") == null ? 0 :
                    (int) response.get("commentCount");
            praiseCount = response.get("praiseCount") == null ? 0 :
                    (int) response.get("praiseCount");
            forwardCount = response.get("forwardCount") == null ? 0 :
                    (int) response.get("forwardCount");
            int listenCount = response.get("readCount") == null ? 0 :
                    (int) response.get("readCount");
            int isPraise = response.get("isPraise") == null ? 1 :
                    (int) response.get("isPraise");
            coverPath = response.get("coverPath") == null ? "" :
                    response.get("coverPath").toString();
            musicPath = response.get("musicPath") == null ? "" :
                    response.get("musicPath").toString();
            headPicture = response.get("headPicture") == null ? "" :
                    response.get("headPicture").toString();
            userName = response.get("userName") == null ? "" :
                    response.get("userName").toString();
            singerName = response.get("singerName") == null ? "" :
                    response.get("singerName").toString();
            musicName = response.get("musicName") == null ? "" :
                    response.get("musicName").toString();
            nationality = response.get("nationality") == null ? "" :
                    response.get("nationality").toString();
            musicDesc = response.get("musicDesc") == null ? "" :
                    response.get("musicDesc").toString();
            String levelIcon = response.get("levelIcon") == null ? "" :
                    response.get("levelIcon").toString();
            String signature = response.get("signature") == null ? "" :
                    response.get("signature").toString();
            userId = response.get("userId") == null ? "" : response.get("userId").toString();
            // anonym defaults to "0", which counts as not anonymous when showMusicUser is decided
            // below.
            String isAnonym = response.get("anonym") == null ? "0" : response.get("anonym").toString();
            lyric = response.get("lyric") == null ? "暂无歌词" : response.get("lyric").toString();
            // A reply without musicId keeps the current id. A reply to the fallback list request
            // moves the page to the id it carries.
            musicId = response.get("musicId") == null ? musicId : response.get("musicId").toString();

            // This local list shadows the field and replaces it, even when empty.
            List<Map<String, Object>> commentList = response.getList() == null ?
                    new ArrayList<Map<String, Object>>() : response.getList();

            // Cover paths are relative and get the media host prefix. Without a cover, placeholder
            // images are shown and the white 2 dp border is removed.
            if (!TextUtils.isEmpty(coverPath)) {
                String imageUrl = "https://media.dubsite.example" + coverPath;
                GlobalUtil.imageLoad(coverImage, imageUrl);
                GlobalUtil.imageLoad(coverPhoto, imageUrl);
                coverPhoto.setBorderWidth(DensityUtil.dip2px(MusicMainActivity.this, 2f));
                coverPhoto.setBorderColor(Color.WHITE);
            } else {
                coverImage.setImageResource(R.mipmap.icon_music_bg);
                coverPhoto.setBorderWidth(0);
                coverPhoto.setImageResource(R.mipmap.icon_music_rotary);
            }
            descView.setText(musicDesc);
            titleView.setText(musicName);
            // Example: singer "A" and nationality "B" give "歌手：A — B".
            authorView.setText("歌手：" + singerName + " — " + nationality);
            commentCountView.setText("评论");
            commentTextView.setText("评论");
            praiseTextView.setText("喜欢 (" + praiseCount + ")");
            shareTextView.setText("分享 (" + forwardCount + ")");
            listenCountView.setText(TextUtil.intFormatFloat(listenCount));

            if (commentList.size() > 0) {
                this.commentList = commentList;
                commentAdapter.setmData(this.commentList);
                // 14 is the pagerows sent with each request, so a full page means more may follow.
                // An empty first page clears the list and hasMore; the field goes back to null so
                // the first new comment gives the adapter a fresh list.
                hasMore = commentList.size() >= 14;
            } else {
                this.commentList = null;
                commentAdapter.setmData(commentList);
                hasMore = false;
            }
            // The detail reply always holds page 1, so paging starts again from there whatever was
            // loaded before.
            pageNo = 1;

            // In this reply, 0 means the user already likes the song. The selected flag set here
            // is what handlePraiseResult flips.
            if (isPraise == 0) {
                praiseIcon.setImageResource(R.mipmap.icon_music_praise_yes);
                praiseIcon.setSelected(true);
            } else {
                praiseIcon.setImageResource(R.mipmap.icon_music_praise_no);
                praiseIcon.setSelected(false);
            }

            // The uploader's card is shown only for a non-anonymous song with a non-empty user
            // name. Otherwise an inflated card is hidden.
            showMusicUser("0".equals(isAnonym) && !TextUtils.isEmpty(userName),
                    new UserCard(userId, userName, levelIcon, headPicture, signature));

            // Removes the loading overlay that initContent adds when the page opens without an id.
            // On the normal detail path loadingView is null and nothing happens.
            hideLoading();
        } else {
            //数据出错
            if (loadingView != null) {
                // On the detail path loadingView is null, so an error code changes nothing on
                // screen.
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 添加更多评论
     *
     * @param result
     */
    private void appendComments(String result) {
        // isLoadingMore is cleared before the code is checked, so both success and failure let a
        // later scroll ask again. pageNo advances only on success.
        ApiResponse response = new ApiResponse(result);
        isLoadingMore = false;
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList() == null ?
                    new ArrayList<Map<String, Object>>() : response.getList();
            // Example: page 1 held 14 rows, so loadComments(2) ran. A reply with 9 rows sets
            // pageNo to 2 and hasMore to false, and no further page is requested.
            hasMore = list.size() >= 14;
            pageNo++;
            if (commentAdapter != null) {
                commentAdapter.addAll(list);
            }
        } else {
            ToastUtil.show(this, "获取更多评论数据失败~");
        }
    }

    /**
     * 调整头部图片布局
     */
    private void adjustHeaderLayout() {
        // The header height is the screen width minus 103 dp minus the status bar. Example: width
        // 1080 px at density 3 and a 72 px status bar give 1080 − 309 − 72 = 699 px. The collapsed
        // minimum is 34 dp plus the status bar, and the cover image gets a height equal to the
        // screen width.
        int screenWidth = DensityUtil.getDisplayWidth(this);
        int statusHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v_state = findViewById(R.id.v_state);
            statusHeight = DensityUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = v_state.getLayoutParams();
            params.height = statusHeight;
            v_state.setLayoutParams(params);
            v_state.setVisibility(View.VISIBLE);
            // The status bar is translucent from onCreate, so the app bar is padded down by its
            // height to keep content out from under it.
            appBarLayout.setPadding(0, statusHeight, 0, 0);
        }

        int layoutHeight = screenWidth - DensityUtil.dip2px(this, 103f) - statusHeight;
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.profile_collapsing_toolbar_layout).getLayoutParams();
        layoutParams.height = layoutHeight;
        findViewById(R.id.profile_collapsing_toolbar_layout).setLayoutParams(layoutParams);

        findViewById(R.id.profile_collapsing_toolbar_layout).setMinimumHeight(DensityUtil.dip2px(this,
                34) + statusHeight);

        LayoutUtils.setLayoutHeight(coverImage, ScreenUtils.getScreenWidth());
    }

    /**
     * 切换底部栏视图
     *
     * @param isShow
     */
    private void toggleBottomBar(boolean isShow) {
        // isAnimating stays true for 300 ms after a change, so the stream of scroll deltas cannot
        // restart the animation on every frame. Visibility changes at once and the animation plays
        // over it. A call that matches the current visibility does nothing.
        if (isAnimating) {
            return;
        }

        if (isShow) {
            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.clearAnimation();
                bottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
                isAnimating = true;
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                    }
                }, 300);
            }
        } else {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.clearAnimation();
                bottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
                isAnimating = true;
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                    }
                }, 300);
            }
        }
    }

    /**
     * The trimmed text in the builder is checked, so input made only of spaces is rejected and the
     * dialog stays open. The value from the dialog callback is what gets sent.
     */
    private void onCommentSubmit(CommentShowDialog.Builder builder,
                                 boolean isReply, String replyUserId, String replyUserName,
                                 CommentShowDialog dialog, String value) {
        if (TextUtils.isEmpty(builder.getText().trim())) {
            ToastUtil.showToast("请输入评论内容");
            return;
        }
        dialog.dismiss();
        sendComment(value, isReply, replyUserId, replyUserName);

    }

    /**
     * Ends the loading overlay only once, because the field is nulled after the view is removed
     * from fl_parent.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * The ViewStub is inflated on first use and the result is kept in userView. resetState nulls
     * userView because initContent inflates the layout again, which brings back a fresh stub.
     * Showing the card hides tv_t, and hiding the card shows tv_t again.
     */
    private void showMusicUser(boolean isShow, UserCard userInfo) {
        if (isShow) {
            if (userView == null) {
                ViewStub talkViewStub = (ViewStub) findViewById(R.id.vs_music_user);
                userView = talkViewStub.inflate();
            }

            CircleImageView headPicImageView = (CircleImageView) userView.findViewById(R.id.iv_head_pic);
            SelectableRoundedImageView levelImageView = (SelectableRoundedImageView) userView.findViewById(R.id.iv_level);
            TextView nameTv = (TextView) userView.findViewById(R.id.tv_user_name);

            headPicImageView.setBorderWidth(DensityUtil.dip2px(this, 1f));
            headPicImageView.setBorderColor(GeneralUtils.getColors(R.color.gray_f6f6f8));

            if (!TextUtils.isEmpty(userInfo.getUserName())) {
                nameTv.setText(userInfo.getUserName());
                GlobalUtil.imageLoad(headPicImageView, "https://media.dubsite.example" + userInfo.getHeadPicture());
                GlobalUtil.imageLoad(levelImageView, "https://media.dubsite.example" + userInfo.getLevelIcon());
            }
            findViewById(R.id.tv_t).setVisibility(View.GONE);
            userView.setVisibility(View.VISIBLE);
        } else {
            if (userView != null) {
                userView.setVisibility(View.GONE);
                findViewById(R.id.tv_t).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清除数据
     */
    private void resetState() {
        // Clears per-song state before onNewIntent rebuilds the page. The adapter is nulled
        // because initView creates a new one. The animators are ended and nulled so the next play
        // creates new ones aimed at the new views. lrcPopup is kept, so its views are reused for
        // the next song.
        userView = null;
        praiseCount = 0;
        commentAdapter = null;
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
        commentParams = null;
        hasMore = false;
        pageNo = 1;
        musicPath = "";
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator = null;
        }
        if (coverAnimator != null) {
            coverAnimator.end();
            coverAnimator = null;
        }
        commentCount = 0;
    }

    /**
     * 打开评论悬浮窗口
     *
     * @param isReply
     * @param replyUserId
     * @param replyUserName
     */
    public void openCommentDialog(boolean isReply, String replyUserId, String replyUserName) {
        // Public entry that only forwards to showCommentDialog.
        showCommentDialog(isReply, replyUserId, replyUserName);
    }

    /**
     * Reply mode depends only on replyUserId being non-empty. onClick passes "" for a plain
     * comment on the song. Builder.Create may return null, in which case nothing is shown, and the
     * input method is opened 200 ms after show().
     */
    public void showCommentDialog(boolean isReply, String replyUserId, String replyUserName) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setReplay(!TextUtils.isEmpty(replyUserId), replyUserName);
        builder.setOnClickListener((dialog, value) -> {
            onCommentSubmit(builder, isReply, replyUserId, replyUserName, dialog, value);
        });

        Dialog dialog = builder.Create();
        if (dialog == null) {
            return;
        }
        dialog.show();
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                builder.openInputMethod();
            }
        }, 200);
    }


    @Override
    public void onClick(View v) {
        // The like, comment and author-info actions need a token and show the login popup without
        // one. Both play buttons, on the page and in the popup, go through togglePlayback.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_music_play:
                togglePlayback();
                break;
            case R.id.ll_music_share:
                shareMusic(this, null, false);
                break;
            case R.id.ll_music_praise:
                //点赞
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserToken())) {
                    new LoginPopupWindow(this).show(recyclerView);
                } else {
                    praiseMusic();
                }
                break;
            case R.id.ll_music_comment:
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserToken())) {
                    new LoginPopupWindow(this).show(recyclerView);
                } else {
                    openCommentDialog(false, "", "音乐");
                }
                break;
            case R.id.ll_music_recommend:
                startActivity(MusicPlaylistActivity.createIntent(this, "recommend"));
                break;
            case R.id.ll_music_old:
                startActivity(MusicPlaylistActivity.createIntent(this, "OldSongList"));
                break;
            case R.id.tv_author_info:
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserToken())) {
                    new LoginPopupWindow(this).show(recyclerView);
                } else {
                    startActivity(new Intent(this, MyMusicActivity.class));
                }
                break;
            case R.id.rl_yujian:
                showLrcPopup();
                // showLrcPopup only fills the content, so the popup is shown here at (0, 0), where
                // it covers the screen.
                lrcPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.p_iv_music_play:
                togglePlayback();
                break;
            default:
                break;
        }
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        // Works only after setContentView, because every lookup searches the current layout.
        // initContent calls it again each time it rebuilds the page.
        coverImage = findViewById(R.id.iv_music_bg);
        authorInfoView = findViewById(R.id.tv_author_info);
        titleView = findViewById(R.id.tv_title);
        yujianLayout = findViewById(R.id.rl_yujian);
        authorView = findViewById(R.id.tv_music_author);
        descView = findViewById(R.id.tv_music_instruct);
        listenCountView = findViewById(R.id.tv_listen_count);
        playButton = findViewById(R.id.iv_music_play);
        coverPhoto = findViewById(R.id.iv_music_photo);
        commentCountView = findViewById(R.id.tv_comment_count);
        recyclerView = findViewById(R.id.rcv);
        bottomLayout = findViewById(R.id.ll_bottom);
        appBarLayout = findViewById(R.id.profile_app_bar_layout);
        infoLayout = findViewById(R.id.fl_info);
        maskView = findViewById(R.id.v_v);
        commentTextView = findViewById(R.id.tv_music_comment);
        shareTextView = findViewById(R.id.tv_music_share);
        praiseIcon = findViewById(R.id.iv_music_praise);
        praiseTextView = findViewById(R.id.tv_music_praise);
        praiseLayout = findViewById(R.id.ll_music_praise);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_music_old).setOnClickListener(this);
        findViewById(R.id.ll_music_recommend).setOnClickListener(this);
        findViewById(R.id.ll_music_comment).setOnClickListener(this);
        findViewById(R.id.ll_music_share).setOnClickListener(this);

        coverPhoto.setBorderColor(GeneralUtils.getColors(R.color.dark));
        adjustHeaderLayout();

        recyclerView.setLayoutManager(new LinearLayoutManager(MusicMainActivity.this));
        recyclerView.setHasFixedSize(true);
        commentAdapter = new MusicCommentRcvAdapter(this);
        recyclerView.setAdapter(commentAdapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, a row updated in place, such as a like toggle, is bound
        // again without a cross-fade.
        animator.setSupportsChangeAnimations(false);
    }

    /**
     * 页面初始化
     */
    private void initContent() {
        // Each call replaces the whole view tree, so every view field and listener is set up
        // again. Without an id, a loading overlay covers the page, the fallback list is requested,
        // and the overlay's retry runs this method again.
        setContentView(R.layout.activity_music_main);
        initView();
        setListener();
        if (TextUtils.isEmpty(musicId)) {
            //异常进入该页面时获取音乐列表数据
            loadingView = new PageLoadingView(this);
            loadingView.setContentBackground(getResources().getColor(R.color.black));
            loadingView.startLoading();
            ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    initContent();
                }
            });

            loadMusicList();
        } else {
            //请求音乐详情数据
            loadMusicDetail();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String localMusicId = MusicPlayService.getMusicId();
        String newMusicId = intent.getStringExtra("musicId");
        if (TextUtils.equals(localMusicId, newMusicId)) {
            //音乐id相同时，不予刷新，防止音乐中断
            return;
        }
        musicId = newMusicId;
        setIntent(intent);
        //重置数据
        resetState();

        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (coverAnimator != null) {
            coverAnimator.end();
            coverAnimator.cancel();
            coverAnimator = null;
        }

        initContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //当前播放状态
        String stats = MusicPlayService.getPlayState();
        //检测音乐是否播放状态
        if ("states_play".equals(stats)) {
            if (playButton != null) {
                playButton.setImageResource(R.mipmap.iv_music_play_big);
                //暂停封面旋转动画
                setAnimatorPlaying(rotateAnimator, false);
                //暂停歌词弹窗封面旋转动画
                setAnimatorPlaying(coverAnimator, false);
            }
        }
        LogUtil.e("MusicMainActivity:onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测音乐是否在播放状态
        if ("states_play".equals(MusicPlayService.getPlayState())) {
            //检测是否是自己要播放的歌曲
            if (MusicPlayService.getMusicId().equals(musicId)) {
                if (playButton != null) {
                    playButton.setImageResource(R.mipmap.iv_music_pause_big);
                    //恢复封面旋转动画
                    setAnimatorPlaying(rotateAnimator, true);
                    //恢复歌词弹窗封面旋转动画
                    setAnimatorPlaying(coverAnimator, true);
                }
            }
        }
    }

    /**
     * Resets both play icons and clears, cancels and nulls both animators, so the next play
     * creates new ones from scratch instead of resuming.
     */
    @Override
    public void playError() {
        playButton.setImageResource(R.mipmap.iv_music_play_big);
        if (lrcPlayButton != null) {
            lrcPlayButton.setImageResource(R.mipmap.iv_music_play_big);
            lrcCoverPhoto.clearAnimation();
        }
        if (rotateAnimator != null) {
            coverPhoto.clearAnimation();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (coverAnimator != null) {
            lrcCoverPhoto.clearAnimation();
            coverAnimator.cancel();
            coverAnimator = null;
        }
        ToastUtil.show(this, "播放失败~");
    }

    @Override
    public void playFinish(int musicFileDuration) {
        LogUtil.e("播放完毕");
        playButton.setImageResource(R.mipmap.iv_music_play_big);
        if (lrcPlayButton != null) {
            lrcPlayButton.setImageResource(R.mipmap.iv_music_play_big);
            lrcCoverPhoto.clearAnimation();
        }
        if (rotateAnimator != null) {
            coverPhoto.clearAnimation();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (coverAnimator != null) {
            lrcCoverPhoto.clearAnimation();
            coverAnimator.cancel();
            coverAnimator = null;
        }
    }

    @Override
    public void playStart(int musicFileDuration) {
    }
}
