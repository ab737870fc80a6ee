/*
 * Shows one song's page, with its cover, title, singer, counts, paged comments, a collapsible
 * header and a full-screen lyric popup, and steers the shared MusicPlayService with PLAY, PAUSE
 * and INIT_PLAY intents. onCreate registers on EventBus and takes the song id from the intent, or
 * from the song the service already holds; loadContent then sets the layout and posts either an
 * index query (no id) or a query by id. Every HTTP reply comes back through the handler under its
 * request code and fills fields that clicks, the popup and the share sheet read later. Play state
 * arrives from the service's static getters and from MusicEvent posts.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.activity;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.android.material.appbar.AppBarLayout;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.MusicEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.AppBarStateChangeListener;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.music.adapter.MusicCommentRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicShareInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicUserInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyMusicActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the three MusicPlayerUtil callbacks: playError and playFinish stop both cover
 * spinners and drop them, so the next call to setPlayViewState(true) loads a fresh animator that
 * starts again from its first frame, while playStart does nothing.
 */
@SuppressLint("WrongConstant")
public class MusicMainActivity extends BaseActivity implements View.OnClickListener,
        MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {

    /**
     * Id of the song on screen. Null or empty makes loadContent use the index query; setMusicInfo
     * replaces it with the id in the reply when one is present, and onNewIntent or an INIT_PLAY
     * event for another song can switch it.
     */
    private String musicId = "";
    private TextView tv_title, tv_music_author, tv_music_instruct, tv_listen_count, tv_comment_count, p_tv_music_author;
    private ImageView iv_music_play, iv_music_bg, iv_music_praise, iv_lrc_bg, p_iv_music_play;
    private CircleImageView iv_music_photo, p_iv_music_photo;
    private TextView tv_music_comment, tv_music_share, tv_music_praise, p_tv_title;
    private TextView tv_music_title, p_tv_lrc, tv_no_lrc, p_tv_show_lrc;
    private LinearLayout ll_music_praise, ll_bottom;
    private AppBarLayout profile_app_bar_layout;
    private View fl_info, v_v;
    private RecyclerView rcv;
    /**
     * isMoreComment is true only when the last page held a full 14 rows; isLoadMore blocks a
     * second page fetch while one is in flight and is cleared by the comment reply or by a what-0
     * failure message, so a failed fetch can be retried by scrolling again.
     */
    private boolean isMoreComment, isLoadMore;
    /**
     * Last comment page loaded: setMusicInfo resets it to 1 because page 1 comes with the song
     * info, and each successful comment page raises it by one.
     */
    private int currPage = 1;
    private MusicCommentRcvAdapter commentRcvAdapter;
    private int commentCount; // 评论数
    /**
     * Shown as "喜欢 (n)" and moved by one in addPraiseResult each time a like toggle succeeds on
     * the server.
     */
    private int praiseCount; // 喜欢数
    /**
     * Shown as "分享 (n)" and raised by one in the share callback after each completed share,
     * without waiting for the server's count.
     */
    private int forwardCount; /// 转发数
    /**
     * Holds the text and reply target of the comment being sent; sendReviewContent fills it and
     * addCommentResult reads it to build the new row and then clears it. Only one request's data
     * fits here at a time.
     */
    private Map<String, Object> replayMap;
    /**
     * Spins the page cover while this page's song plays; created lazily in setPlayViewState,
     * paused and resumed by playOrStop, and set to null on errors, on finish and when another song
     * loads.
     */
    private Animator rotate;
    /**
     * Copy of rotate aimed at the popup's cover image; it exists only once the popup has been
     * built and playback has started, and follows rotate through pause, resume and teardown.
     */
    private Animator clone;

    /**
     * Relative audio path from the song reply; playItemClick prefixes the media host to build the
     * address handed to the service.
     */
    private String musicPath;
    private PageLoadingView loadingView;
    private RelativeLayout rl_yujian;
    private TextView tv_author_info;
    /**
     * The same list object given to the adapter through setmData, so adding or removing here and
     * then notifying the adapter keeps both in step. Null when the song has no comments, which
     * makes addCommentResult create a new list.
     */
    private List commentList;
    /**
     * Card inflated from the vs_music_user ViewStub. A stub can be inflated only once, so later
     * calls reuse this view; resetParams clears it because loadContent sets the layout again and
     * brings a new stub.
     */
    private View userView;
    /**
     * Request codes passed to HttpUtil and returned as msg.what, so the handler can route each
     * reply; 0 and -1 are the handler's failure cases and must not be reused here.
     */
    private static final int MUSIC_INDEX = 0x01;
    private static final int SELECT_COMMENT_LIST = 0x02;
    private static final int MUSIC_ADD_COMMENT = 0x03;
    private static final int MUSIC_PRAISE = 0x04;
    private static final int MUSIC_COMMENT_PRAISE = 0x05;
    private static final int DEL_COMMENT = 0x06;
    /**
     * True for 300 ms after the bottom bar starts to slide in or out, so scroll events during that
     * time don't restart the animation.
     */
    private boolean isAnim;
    /**
     * Relative cover path from the song reply; every image load and share link prefixes it with
     * the media host, and an empty value selects the built-in placeholder images.
     */
    private String coverPath; // 封面图
    private String lyric; // 歌词
    private String createId; // 创建人id
    /**
     * Song and uploader details from the last reply, kept for the share sheet and the chat share
     * message built in showShare.
     */
    private String musicName,singerName,musicDesc,userName,headPicture,nationality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化状态栏
        StatusBarUtil.setTranslucentStatus(this, true);
        MyApplication.getInstance().stopFmService(this);
        // Paired with the unregister in onDestroy; onMusicPlayEvent runs on the main thread and
        // uses views that loadContent creates below.
        EventBus.getDefault().register(this);
        setBackEnable(true);
        // getJumpData must come first: getMusicPlayingState overwrites musicId only while the
        // service is playing or paused, so in every other state the intent's id decides which
        // query loadContent sends.
        getJumpData();
        getMusicPlayingState();
    }


    /**
     * Binds the page views, click targets and comment list. It runs after each setContentView in
     * loadContent, so every field here always points at the newest layout and the adapter is
     * rebuilt each time.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        iv_music_bg = findViewById(R.id.iv_music_bg);
        tv_author_info = findViewById(R.id.tv_author_info);
        tv_title = findViewById(R.id.tv_title);
        rl_yujian = findViewById(R.id.rl_yujian);
        tv_music_author = findViewById(R.id.tv_music_author);
        tv_music_instruct = findViewById(R.id.tv_music_instruct);
        tv_listen_count = findViewById(R.id.tv_listen_count);
        iv_music_play = findViewById(R.id.iv_music_play);
        iv_music_photo = findViewById(R.id.iv_music_photo);
        tv_comment_count = findViewById(R.id.tv_comment_count);
        rcv = findViewById(R.id.rcv);
        ll_bottom = findViewById(R.id.ll_bottom);
        profile_app_bar_layout = findViewById(R.id.profile_app_bar_layout);
        fl_info = findViewById(R.id.fl_info);
        v_v = findViewById(R.id.v_v);
        tv_music_comment = findViewById(R.id.tv_music_comment);
        tv_music_share = findViewById(R.id.tv_music_share);
        iv_music_praise = findViewById(R.id.iv_music_praise);
        tv_music_praise = findViewById(R.id.tv_music_praise);
        ll_music_praise = findViewById(R.id.ll_music_praise);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_music_old).setOnClickListener(this);
        findViewById(R.id.ll_music_recommend).setOnClickListener(this);
        findViewById(R.id.ll_music_comment).setOnClickListener(this);
        findViewById(R.id.ll_music_share).setOnClickListener(this);

        iv_music_photo.setBorderColor(GeneralUtils.getColors(R.color.dark));
        // Needs profile_app_bar_layout and iv_music_bg, which are bound above.
        setViewHeight();

        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setHasFixedSize(true);
        commentRcvAdapter = new MusicCommentRcvAdapter(this);
        rcv.setAdapter(commentRcvAdapter);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Sets the layout, binds views and listeners, then loads data. With no id a full-page loading
     * view covers fl_parent and its reload button calls loadContent again, rebuilding the whole
     * layout; with an id the request goes out with no overlay, so loadingView stays null.
     */
    private void loadContent() {
        setContentView(R.layout.activity_music_main);
        initView();
        setListener();
        if (TextUtils.isEmpty(musicId)){
            loadingView = new PageLoadingView(this);
            loadingView.setContentBackground(getResources().getColor(R.color.black));
            loadingView.startLoading();
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    loadContent();
                }
            });
            getIndexData();
        }else{
            getIndexDataById();
        }
    }

    /**
     * When the service is playing or paused, its current song replaces the intent's id, so opening
     * this page while music runs shows that song. The play icon and spinner are set right after
     * loadContent, before the reply arrives, and the cover and title the service holds fill the
     * header until setMusicInfo replaces them.
     */
    private void getMusicPlayingState(){
        String states = MusicPlayService.getStates();
        if ("states_play".equals(states)) {
            musicId = MusicPlayService.getCurrentFmId();
            loadContent();
            setPlayViewState(true);
        } else if ("states_pause".equals(states)) {
            musicId = MusicPlayService.getCurrentFmId();
            loadContent();
            setPlayViewState(false);
        }else{
            loadContent();
        }
        String currentCover = MusicPlayService.getCurrentCover();
        if (!TextUtils.isEmpty(currentCover)){
            GlobalUtil.imageLoad(iv_music_bg, currentCover);
            GlobalUtil.imageLoad(iv_music_photo, currentCover);
        }
        if (!TextUtils.isEmpty(MusicPlayService.getCurrentTitle())){
            tv_title.setText(MusicPlayService.getCurrentTitle());
        }
    }

    /**
     * Leaves musicId null when the intent carries no "musicId" extra; loadContent treats null the
     * same as empty.
     */
    private void getJumpData(){
        musicId = getIntent().getStringExtra("musicId");
    }

    /**
     * Intent without an id, which makes the page load through the index query.
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, MusicMainActivity.class);
    }

    /**
     * Intent carrying a song id, which makes the page query that song directly.
     */
    public static Intent getJumpIntent(Context context, String musicId) {
        Intent intent = new Intent(context, MusicMainActivity.class);
        intent.putExtra("musicId", musicId);
        return intent;
    }

    /**
     * A null context is ignored instead of starting anything.
     */
    public static void start(Context context) {
        if (null == context) {
            return;
        }
        context.startActivity(new Intent(context, MusicMainActivity.class));
    }

    /**
     * Runs from the popup's dismiss listener: resets the popup's play icon and pauses only the
     * popup spinner, leaving the page cover's spinner as it was.
     */
    private void closeLrcPopuwind() {
        p_iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
        playOrStop(clone, false);
    }

    /**
     * Built once by initLrcPopuwind and reused for every opening; onDestroy dismisses it and drops
     * the reference.
     */
    private PopupWindow lrcPopuwind;
    /**
     * Copies the current title, singer, lyric and cover into the popup before each showing, so it
     * follows the last loaded song; callers then show it with showAtLocation. While the service
     * plays, the popup cover spins too: clone copies rotate's settings but targets the popup
     * image, and without a rotate nothing spins.
     */
    private void showLrcPopuwind() {
        if (lrcPopuwind == null) {
            initLrcPopuwind();
        }
        p_tv_title.setText(tv_title.getText().toString());
        tv_music_title.setText(tv_title.getText().toString());
        p_tv_music_author.setText(tv_music_author.getText().toString());
        // An empty lyric shows the "no lyric" label and blanks the text view instead of leaving
        // the previous song's lyric.
        if (TextUtils.isEmpty(lyric)){
            tv_no_lrc.setVisibility(View.VISIBLE);
            p_tv_show_lrc.setText("");
        }else{
            p_tv_show_lrc.setText(lyric);
            tv_no_lrc.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(coverPath)) {
            GlobalUtil.imageLoad(iv_lrc_bg, "https://media.dubbing.example" + coverPath);
            p_iv_music_photo.setBorderWidth(DensityUtil.dip2px(this, 2f));
            p_iv_music_photo.setBorderColor(Color.WHITE);
            // Reuses the drawable already loaded on the page cover rather than loading the image
            // again.
            p_iv_music_photo.setImageDrawable(iv_music_photo.getDrawable());
        } else {
            p_iv_music_photo.setBorderWidth(0);
            p_iv_music_photo.setImageResource(R.mipmap.icon_music_rotary);
            iv_lrc_bg.setImageResource(R.mipmap.icon_music_rotary);
        }
        String states = MusicPlayService.getStates();
        if ("states_play".equals(states)) {
            p_iv_music_play.setImageResource(R.mipmap.iv_music_pause_big);
            if (clone == null) {
                if (rotate != null) {
                    clone = rotate.clone();
                    clone.setTarget(p_iv_music_photo);
                    clone.start();
                }
            } else {
                playOrStop(clone, true);
            }
        } else if ("states_pause".equals(states)) {

        }
    }

    /**
     * Inflates the lyric popup, binds its views into the p_ fields and sizes the window to the
     * whole display. Those fields stay null until this runs, which is why setPlayViewState,
     * playError and playFinish check p_iv_music_play first.
     */
    private void initLrcPopuwind() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuwind_music_lrc, null);

        View v_state = contentView.findViewById(R.id.v_state);
        p_tv_title = contentView.findViewById(R.id.tv_title);
        tv_music_title = contentView.findViewById(R.id.tv_music_title);
        p_tv_lrc = contentView.findViewById(R.id.tv_lrc);
        tv_no_lrc = contentView.findViewById(R.id.tv_no_lrc);
        p_tv_music_author = contentView.findViewById(R.id.tv_music_author);
        p_tv_show_lrc = contentView.findViewById(R.id.tv_show_lrc);
        p_iv_music_play = contentView.findViewById(R.id.p_iv_music_play);
        iv_lrc_bg = contentView.findViewById(R.id.iv_lrc_bg);
        p_iv_music_photo = contentView.findViewById(R.id.iv_music_photo);
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        final View v_bg = contentView.findViewById(R.id.v_bg);

        p_iv_music_play.setOnClickListener(this);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lrcPopuwind.dismiss();
            }
        });
        p_tv_lrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lrcPopuwind.dismiss();
            }
        });

        // A spacer as tall as the status bar keeps the popup content below it, since the popup is
        // drawn over the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4状态栏透明
            int height = DensityUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = v_state.getLayoutParams();
            params.height = height;
            v_state.setLayoutParams(params);
            v_state.setVisibility(View.VISIBLE);
        }
        // Without a WindowManager the method returns before the window is created, leaving
        // lrcPopuwind null.
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        lrcPopuwind = new PopupWindow(contentView, width, height);
        // Turning off clipping lets the full-display-sized window reach over the status bar
        // instead of being pushed inside the screen bounds.
        lrcPopuwind.setClippingEnabled(false);
        lrcPopuwind.setWindowLayoutMode(width, height);
        lrcPopuwind.setAnimationStyle(R.style.from_right);
        lrcPopuwind.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        lrcPopuwind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        lrcPopuwind.setFocusable(true);
        // A non-null background drawable is what lets a PopupWindow react to outside touches and
        // the back key on older platform versions.
        lrcPopuwind.setBackgroundDrawable(new BitmapDrawable());
        lrcPopuwind.setOutsideTouchable(true);
        lrcPopuwind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeLrcPopuwind();
            }
        });

        // A tap, meaning the up point equals the down point exactly, toggles the lyric text and
        // its dim background. On UP a swipe right of over 50 px with under 100 px vertical drift
        // that began within 200 px of the left edge closes the popup: down at (120, 400), up at
        // (300, 430) gives 180 and 30, so it closes. Returning false lets the scroll view still
        // scroll.
        contentView.findViewById(R.id.scroll_lrc).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float y = event.getY();
                        if (x == touchX && y == touchY) {
                            if (p_tv_show_lrc.getVisibility() == View.VISIBLE) {
                                p_tv_show_lrc.setVisibility(View.GONE);
                                v_bg.setVisibility(View.GONE);
                            } else {
                                p_tv_show_lrc.setVisibility(View.VISIBLE);
                                v_bg.setVisibility(View.VISIBLE);
                            }
                        }
                        if ((x - touchX) > 50 && Math.abs(y - touchY) < 100
                                && touchX < 200) {
                            if (null != lrcPopuwind) {
                                lrcPopuwind.dismiss();
                            }
                        }
                        break;
                    // On CANCEL the test runs the other way: the finger must have moved over 100
                    // px left, with under 100 px vertical drift and a start within 200 px of the
                    // left edge.
                    case MotionEvent.ACTION_CANCEL:
                        float x1 = event.getX();
                        float y1 = event.getY();
                        if ((touchX - x1) > 100 && Math.abs(y1 - touchY) < 100
                                && touchX < 200 && lrcPopuwind != null) {
                            lrcPopuwind.dismiss();
                        }
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Down point of the current gesture, shared by the popup's scroll listener and the header's
     * touch listener; each ACTION_DOWN overwrites it.
     */
    private float touchX;
    private float touchY;

    /**
     * Header height is screen width minus 103 dp, less the status bar. On a 1080 px wide screen at
     * density 3 with a 72 px status bar: 1080 − about 309 = 771, so 699 px; the collapsed minimum
     * is 34 dp plus the bar, about 174 px. The background image is made square at screen width.
     */
    private void setViewHeight() {
        int screenWidth = DensityUtil.getDisplayWidth(this);
        int statusHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4状态栏透明
            View v_state = findViewById(R.id.v_state);
            statusHeight = DensityUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = v_state.getLayoutParams();
            params.height = statusHeight;
            v_state.setLayoutParams(params);
            v_state.setVisibility(View.VISIBLE);
            // The app bar is padded by the status bar height so its content starts below the
            // transparent status bar.
            profile_app_bar_layout.setPadding(0, statusHeight, 0, 0);
        }
        int height = screenWidth - DensityUtil.dip2px(this, 103f);
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.profile_collapsing_toolbar_layout)
                .getLayoutParams();
        layoutParams.height = height - statusHeight;
        findViewById(R.id.profile_collapsing_toolbar_layout).setLayoutParams(layoutParams);
        findViewById(R.id.profile_collapsing_toolbar_layout)
                .setMinimumHeight(DensityUtil.dip2px(this, 34f) + statusHeight);

        //设置背景图的高度
        LayoutUtils.setLayoutHeight(iv_music_bg, ScreenUtils.getScreenWidth());
    }

    private void setListener() {
        ll_music_praise.setOnClickListener(this);
        iv_music_play.setOnClickListener(this);
        tv_author_info.setOnClickListener(this);
        rl_yujian.setOnClickListener(this);
        commentRcvAdapter.setLongClickListener(new MusicCommentRcvAdapter.OnItemLongClickListener() {
            @Override
            public void click(int position, String commentId) {
                showChangeDubStateDialog(commentId, position);
            }
        });
        commentRcvAdapter.setOnPraiseListener((position, commentId) -> {
            sendDubCommentPraise(position, commentId);
        });
        // 设置recyclerView滑动监听
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fetches the next page only when the last page was full, no fetch is in flight,
                // scrolling has stopped and the last row is visible. With 14 rows, last visible
                // index 13 equals 14 − 1, so page 2 is requested; childCount > 0 skips an empty
                // list.
                if (isMoreComment && !isLoadMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int childCount = recyclerView.getChildCount();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && childCount > 0) {
                        isLoadMore = true;
                        // Page 1 came with the music info, so the first extra fetch asks for page
                        // 2. The page number goes up only once the requested page arrives.
                        getCommentList(currPage + 1);
                    }
                }
            }
        });
        // 折叠栏左滑打开歌词页
        findViewById(R.id.profile_collapsing_toolbar_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x, y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x = event.getX();
                        y = event.getY();
                        // A leftward swipe of over 50 px with under 100 px vertical drift opens
                        // the lyric popup; showLrcPopuwind builds it first if needed, so
                        // showAtLocation has a window to show.
                        if ((touchX - x) > 50 && Math.abs(y - touchY) < 100) {
                            showLrcPopuwind();
                            lrcPopuwind.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                        }
                        break;
                    // CANCEL runs the same test, so the swipe still counts when a parent takes
                    // over the touch stream and this view receives CANCEL instead of UP.
                    case MotionEvent.ACTION_CANCEL:
                        x = event.getX();
                        y = event.getY();
                        if ((touchX - x) > 50 && Math.abs(y - touchY) < 100) {
                            showLrcPopuwind();
                            lrcPopuwind.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                        }
                        break;

                }
                return false;
            }
        });
        // 评论列表滑动时显示或隐藏底部栏
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down the list hides the bottom bar and scrolling up shows it; dy of 0
                // leaves it as it is.
                if (dy > 0) {
                    showBottomViewOrNot(false);
                } else if (dy < 0) {
                    showBottomViewOrNot(true);
                }
            }
        });

        // AppBarLayout的滚动监听
        profile_app_bar_layout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // Expanded shows the gradient behind the info block with the bar overlay
                // transparent; collapsed clears the gradient and makes the overlay opaque; any
                // state in between keeps the gradient.
                if (state == State.EXPANDED) { // 展开
                    fl_info.setBackgroundResource(R.drawable.background_gradient_black_80_ff);
                    v_v.setAlpha(0);

                } else if (state == State.COLLAPSED) { // 折叠
                    fl_info.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
                    v_v.setAlpha(1);
                } else {
                    fl_info.setBackgroundResource(R.drawable.background_gradient_black_80_ff);
                }
            }

            @Override
            public void onScrollChanged(int range, int verticalOffset) {
                // Between the two ends the overlay's alpha follows the offset: offset 150 of range
                // 300 gives 0.5. Offsets of 0 or at least range are skipped, and the EXPANDED and
                // COLLAPSED branches set 0 and 1 there.
                if (verticalOffset < range && verticalOffset > 0) {
                    v_v.setAlpha((float) verticalOffset * 1.0f / range);
                }
            }
        });
    }

    /**
     * Likes one comment; position rides in the request as arg1 and comes back to showPraiseResult
     * so the right row is updated. Without a token no request is sent: a toast and the login
     * popup, anchored on the list, appear instead.
     */
    private void sendDubCommentPraise(int position, String commentId) {
        String token = SettingUtil.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            // 网络请求
            try {
                JsonStore store = new JsonStore();
                store.putPojo("token", token);
                store.putPojo("commentId", commentId);
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/commentPraise", handler,
                        MUSIC_COMMENT_PRAISE, position, getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 弹出登录框
            ToastUtil.show(this, "你还没有登录，请先登录~");
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        }
    }

    /**
     * Loads the song info together with comment page 1 of 14 rows, sort "1"; the token is added
     * only when logged in, so a guest still gets the page. The reply comes back under MUSIC_INDEX
     * to setMusicInfo.
     */
    private void getIndexData() {
        try {
            JsonStore store = new JsonStore();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                store.putPojo("token", token);
            }
            store.putPageValue("pageno", 1);
            store.putPageValue("pagerows", 14);
            store.putPojo("sort", "1");
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/index", handler, MUSIC_INDEX, true,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getIndexData but names the song by musicId; its reply also goes to
     * setMusicInfo under MUSIC_INDEX.
     */
    private void getIndexDataById() {
        try {
            JsonStore store = new JsonStore();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                store.putPojo("token", token);
            }
            store.putPageValue("pageno", 1);
            store.putPageValue("pagerows", 14);
            store.putPojo("sort", "1");
            store.putPojo("musicId", musicId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/selectMusicById", handler, MUSIC_INDEX, true,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one comment page of 14 rows for the current musicId; setSelectCommentList takes the
     * reply and decides from its size whether more pages exist.
     */
    private void getCommentList(int pageno) {
        try {
            JsonStore store = new JsonStore();
            store.putPageValue("pageno", pageno);
            store.putPageValue("pagerows", 14);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                store.putPojo("token", token);
            }
            store.putPojo("musicId", musicId);
            store.putPojo("sort", "1");
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/selectCommentList", handler, SELECT_COMMENT_LIST,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, here
     * the main thread, so every reply below updates views on the UI thread. The same handler also
     * runs the delayed tasks in showBottomViewOrNot and showCommentDialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A network failure: a toast appears only if the message carries an object and the
                // page is not finishing, and isLoadMore is always cleared so paging can try again.
                case 0:
                    if (msg.obj != null && !isFinishing()) {
                        ToastUtil.show(MusicMainActivity.this, R.string.network_error);
                    }
                    isLoadMore = false;
                    break;
                // Hands the loading overlay and the failure code in arg1 to NetRequestFailManager;
                // loadingView is null when the page was opened by id.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case MUSIC_INDEX:
                    setMusicInfo(msg.obj.toString());
                    break;
                case MusicMainActivity.SELECT_COMMENT_LIST:
                    setSelectCommentList(msg.obj.toString());
                    break;
                case MusicMainActivity.MUSIC_ADD_COMMENT:
                    String addComment = msg.obj.toString();
                    addCommentResult(addComment);
                    break;
                case MusicMainActivity.MUSIC_PRAISE:
                    String addPraise = msg.obj.toString();
                    addPraiseResult(addPraise);
                    break;
                case MusicMainActivity.MUSIC_COMMENT_PRAISE:
                    String addCommentPraise = msg.obj.toString();
                    showPraiseResult(addCommentPraise, msg.arg1);
                    break;
                case MusicMainActivity.DEL_COMMENT:
                    String delComment = msg.obj.toString();
                    delCommentResult(delComment, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Reports a play with the song id and the uploader id from the reply; playItemClick calls it
     * only when a song is freshly started with INIT_PLAY, not when resuming.
     */
    private void sendMusicPlay(){
        DubRequests.reportMusicPlay(musicId, createId);
    }

    /**
     * position is the row index sent as arg1 with the delete request. On success the row leaves
     * the shared list and the adapter, and commentCount drops by one; code0003 shows the
     * permission error and the login popup.
     */
    private void delCommentResult(String delComment, int position) {
        JsonStore store = new JsonStore(delComment);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            try {
                ToastUtil.show(this, "删除评论成功!");
                commentList.remove(position);
                commentRcvAdapter.notifyItemRemoved(position);
                commentRcvAdapter.notifyDataSetChanged();
                commentCount--;
                tv_comment_count.setText("评论");
                tv_music_comment.setText("评论");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.show(this, "很遗憾，删除评论失败，请稍候重试~");
        }
    }

    /**
     * A comment's like went through: the adapter flips the row at position (its map and icon).
     */
    private void showPraiseResult(String result, int position) {
        JsonStore store = new JsonStore(result);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            commentRcvAdapter.LoadJsonAnimData(rcv, position);
        } else {
            ToastUtil.show("点赞失败了~");
        }
    }

    /**
     * Flips the like from the icon's selected state rather than from the reply. Example: selected
     * with praiseCount 5 becomes unselected and shows "喜欢 (4)"; unselected with 5 becomes selected
     * and "喜欢 (6)". A failed reply changes nothing.
     */
    private void addPraiseResult(String addPraise) {
        JsonStore store = new JsonStore(addPraise);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            if (iv_music_praise.isSelected()) {
                iv_music_praise.setSelected(false);
                praiseCount--;
                iv_music_praise.setImageResource(R.mipmap.icon_music_praise_no);
                tv_music_praise.setText("喜欢 (" + praiseCount + ")");
            } else {
                iv_music_praise.setSelected(true);
                praiseCount++;
                iv_music_praise.setImageResource(R.mipmap.icon_music_praise_yes);
                tv_music_praise.setText("喜欢 (" + praiseCount + ")");
            }
        } else {
            ToastUtil.show("点赞失败了~");
        }
    }

    /**
     * Builds the new row locally from replayMap, the logged-in user and the commentId in the
     * reply, so no list reload is needed. isPraise 1 marks it not liked, the same meaning
     * setMusicInfo uses, and reply fields are added only when a reply name was stored.
     */
    private void addCommentResult(String addComment) {
        JsonStore store = new JsonStore(addComment);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            ToastUtil.show(this, "评论成功~");
            String replyId = store.getPojoValue("commentId").toString();
            Map<String, Object> map = new HashMap<>();
            UserInfo userInfo = SettingUtil.getUserInfo(MusicMainActivity.this);

            map.put("content", replayMap.get("commentContent"));
            map.put("userName", userInfo.getUserName());
            map.put("isPraise", 1);
            map.put("praiseCount", 0);
            map.put("headPicture", userInfo.getHeadPicture());
            map.put("createTime", GlobalUtil.getCurrentTime());
            map.put("userId", userInfo.getUserId());
            map.put("commentId", replyId);
            if (replayMap.get("replyUserName") != null) {
                map.put("replyUserId", replayMap.get("replyUserId"));
                map.put("replyUserName", replayMap.get("replyUserName"));
            }
            // With no list yet a new one is created and handed to the adapter; otherwise the row
            // goes to the top and the shifted rows are refreshed. The list then scrolls to the new
            // row and replayMap is cleared.
            if (commentList == null) {
                commentList = new ArrayList();
                commentList.add(map);
                commentRcvAdapter.setmData(commentList);
            } else {
                commentList.add(0, map);
                commentRcvAdapter.notifyItemInserted(0);
                commentRcvAdapter.notifyItemRangeChanged(1, commentList.size());
            }
            rcv.scrollToPosition(0);
            replayMap.clear();
            commentCount++;
            tv_comment_count.setText("评论");
            tv_music_comment.setText("评论");
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.show(this, "很遗憾，发表评论失败，请稍候重试~");
        }
    }

    /**
     * isLoadMore is cleared before the result is checked, so a failed page also allows another
     * try. A page under 14 rows ends paging: 9 rows make isMoreComment false. A null list counts
     * as empty, yet currPage still moves up by one.
     */
    private void setSelectCommentList(String selectList) {
        JsonStore store = new JsonStore(selectList);
        List list;
        isLoadMore = false;
        if (JsonStore.code0000.equals(store.getRtCode())) {
            if (store.getOutList() == null) {
                list = new ArrayList();
            } else {
                list = store.getOutList();
            }
            isMoreComment = !(list.size() < 14);
            currPage++;
            if (null != commentRcvAdapter) {
                commentRcvAdapter.addAll(list);
            }
        } else {
            ToastUtil.show(this, "获取更多评论数据失败~");
        }
    }

    /**
     * Each field falls back to a default when the reply lacks it: 0 for counts, "" for text, 1 for
     * isPraise (not liked) and the current musicId for the id. The int casts expect integer JSON
     * values.
     */
    private void setMusicInfo(String musicInfo) {
        JsonStore store = new JsonStore(musicInfo);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            commentCount = store.getPojoValue("commentCount") == null ? 0 : (int) store.getPojoValue("commentCount");
            praiseCount = store.getPojoValue("praiseCount") == null ? 0 : (int) store.getPojoValue("praiseCount");
            forwardCount = store.getPojoValue("forwardCount") == null ? 0 : (int) store.getPojoValue("forwardCount");
            int listenCount = store.getPojoValue("readCount") == null ? 0 : (int) store.getPojoValue("readCount");
            int isPraise = store.getPojoValue("isPraise") == null ? 1 : (int) store.getPojoValue("isPraise");
            coverPath = store.getPojoValue("coverPath") == null ? "" : store.getPojoValue("coverPath").toString();
            musicPath = store.getPojoValue("musicPath") == null ? "" : store.getPojoValue("musicPath").toString();
            headPicture = store.getPojoValue("headPicture") == null ? "" : store.getPojoValue("headPicture").toString();
            userName = store.getPojoValue("userName") == null ? "" : store.getPojoValue("userName").toString();
            singerName = store.getPojoValue("singerName") == null ? "" : store.getPojoValue("singerName").toString();
            musicName = store.getPojoValue("musicName") == null ? "" : store.getPojoValue("musicName").toString();
            nationality = store.getPojoValue("nationality") == null ? "" : store.getPojoValue("nationality").toString();
            musicDesc = store.getPojoValue("musicDesc") == null ? "" : store.getPojoValue("musicDesc").toString();
            String levelIcon = store.getPojoValue("levelIcon") == null ? "" : store.getPojoValue("levelIcon").toString();
            String signature = store.getPojoValue("signature") == null ? "" : store.getPojoValue("signature").toString();
            createId = store.getPojoValue("userId") == null ? "" : store.getPojoValue("userId").toString();
            String anonym = store.getPojoValue("anonym") == null ? "0" : store.getPojoValue("anonym").toString(); // 是否匿名
            lyric = store.getPojoValue("lyric") == null ? "暂无歌词" : store.getPojoValue("lyric").toString();
            // Keeps the id already held when the reply has none, so later requests still name a
            // song.
            musicId = store.getPojoValue("musicId") == null ? musicId : store.getPojoValue("musicId").toString();
            // This local list hides the field. An empty list clears the field and the adapter, and
            // paging starts again from page 1.
            List commentList = store.getOutList() == null ? new ArrayList() : store.getOutList();

            // A non-empty cover loads the remote image with a 2 dp white border; an empty one
            // shows built-in images without a border.
            if (!TextUtils.isEmpty(coverPath)) {
                GlobalUtil.imageLoad(iv_music_bg, "https://media.dubbing.example" + coverPath);
                GlobalUtil.imageLoad(iv_music_photo, "https://media.dubbing.example" + coverPath);
                iv_music_photo.setBorderWidth(DensityUtil.dip2px(this, 2f));
                iv_music_photo.setBorderColor(Color.WHITE);
            } else {
                iv_music_bg.setImageResource(R.mipmap.icon_music_bg);
                iv_music_photo.setBorderWidth(0);
                iv_music_photo.setImageResource(R.mipmap.icon_music_rotary);
            }
            tv_music_instruct.setText(musicDesc);
            tv_title.setText(musicName);
            tv_music_author.setText("歌手：" + singerName + " — " + nationality);
            tv_comment_count.setText("评论");
            tv_music_comment.setText("评论");
            tv_music_praise.setText("喜欢 (" + praiseCount + ")");
            tv_music_share.setText("分享 (" + forwardCount + ")");
            tv_listen_count.setText(TextUtil.intFormatFloat(listenCount));
            // A non-empty page becomes the shared list, and a full page of 14 turns paging on.
            if (commentList.size() > 0) {
                this.commentList = commentList;
                commentRcvAdapter.setmData(commentList);
                isMoreComment = !(commentList.size() < 14);
            } else {
                // No comments: the field is nulled so addCommentResult starts a fresh list, the
                // adapter gets the empty list, and paging stays off.
                this.commentList = null;
                commentRcvAdapter.setmData(commentList);
                isMoreComment = false;
            }
            currPage = 1;

            // An isPraise of 0 means the user already likes the song, so the icon starts selected;
            // addPraiseResult later flips from this selected state.
            if (isPraise == 0) {
                iv_music_praise.setImageResource(R.mipmap.icon_music_praise_yes);
                iv_music_praise.setSelected(true);
            } else {
                iv_music_praise.setImageResource(R.mipmap.icon_music_praise_no);
                iv_music_praise.setSelected(false);
            }
            boolean anonymous = false;
            // The uploader card shows only when anonym is "0" and a user name came back; otherwise
            // showUserView hides it and shows the tv_t placeholder.
            if ("0".equals(anonym) && !TextUtils.isEmpty(userName)) {
                anonymous = true;
            }
            showUserView(anonymous, new MusicUserInfo(createId, userName, levelIcon, headPicture, signature));

            stopPageLoading();
        } else {
            if (null != loadingView) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Removes and forgets the loading overlay, so later calls do nothing until loadContent creates
     * a new one.
     */
    private void stopPageLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Shared click handler for the page's views and the popup's play button; commenting, liking
     * and opening the author entry first check for a token and show the login popup without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_music_play:
                playItemClick();
                break;
            case R.id.ll_music_old:
                startActivity(MusicPlaylistActivity.getJumpIntent(this, MusicPlaylistActivity.TYPE_OLD));
                break;
            case R.id.ll_music_recommend:
                startActivity(MusicPlaylistActivity.getJumpIntent(this, MusicPlaylistActivity.TYPE_RECOMMEND));
                break;
            case R.id.ll_music_comment:
                String token00 = SettingUtil.getUserInfo(this).getUserToken();
                if (TextUtils.isEmpty(token00)) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                    loginPopupWindow.show(rcv);
                } else {
                    showReplayCommentPopup(false, "", "音乐");
                }
                break;
            // A null platform opens the full share sheet rather than sharing straight to one
            // platform.
            case R.id.ll_music_share:
                showShare(this, null, false);
                break;
            case R.id.ll_music_praise:
                String token = SettingUtil.getUserInfo(this).getUserToken();
                if (TextUtils.isEmpty(token)) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                    loginPopupWindow.show(rcv);
                } else {
                    sendPraiseRequest();
                }
                break;
            case R.id.p_iv_music_play:
                playItemClick();
                break;
            // The popup is full-display sized, so showing it at (0, 0) over any anchor covers the
            // screen.
            case R.id.rl_yujian:
                showLrcPopuwind();
                lrcPopuwind.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.tv_author_info:
                String token0 = SettingUtil.getUserInfo(this).getUserToken();
                if (TextUtils.isEmpty(token0)) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                    loginPopupWindow.show(rcv);
                } else {
                    // 跳转到个人中心
                    startActivity(new Intent(MusicMainActivity.this, MyMusicActivity.class));
                }
                break;
        }
    }

    /**
     * For the service's current song, a paused service gets PLAY and a playing one PAUSE; in any
     * other state, or for a different song, INIT_PLAY is sent with a MusicInfo holding full cover
     * and audio addresses, and the play is reported. The icons change only in setPlayViewState,
     * not here.
     */
    private void playItemClick() {
        Intent intent = new Intent(this, MusicPlayService.class);
        if (MusicPlayService.getCurrentFmId().equals(musicId)) {
            String states = MusicPlayService.getStates();
            if ("states_pause".equals(states)) {
                intent.setAction("MusicPlayService.PLAY");
            } else if ("states_play".equals(states)) {
                intent.setAction("MusicPlayService.PAUSE");
            } else {
                MusicInfo musicInfo = new MusicInfo(musicId, musicName,
                        "https://media.dubbing.example" + coverPath,
                        "https://media.dubbing.example" + musicPath,
                        -1);
                intent.putExtra("MusicInfo", musicInfo);
                intent.setAction("MusicPlayService.INIT_PLAY");
                sendMusicPlay();
            }
        } else {
            // 切换音乐
            MusicInfo musicInfo = new MusicInfo(musicId, musicName, "https://media.dubbing.example" + coverPath,
                    "https://media.dubbing.example" + musicPath,
                    -1);
            intent.putExtra("MusicInfo", musicInfo);
            intent.setAction("MusicPlayService.INIT_PLAY");
            sendMusicPlay();
        }
        GeneralUtils.startService(this, intent);
    }

    /**
     * Reached only from onClick after the token check; the reply goes to addPraiseResult under
     * MUSIC_PRAISE.
     */
    private void sendPraiseRequest() {
        try {
            JsonStore store = new JsonStore();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            store.putPojo("token", token);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("musicId", musicId);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/musicPraise", handler, MUSIC_PRAISE,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animators are ended and cancelled so they stop driving views of a finished activity, and the
     * popup is dismissed so its window is not leaked. The service is stopped only when paused, so
     * a song that is playing keeps playing after the page closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (rotate != null) {
            rotate.end();
            rotate.cancel();
            rotate = null;
        }
        if (clone != null) {
            clone.end();
            clone.cancel();
            clone = null;
        }
        if (lrcPopuwind != null) {
            lrcPopuwind.dismiss();
            lrcPopuwind = null;
        }
        if ("states_pause".equals(MusicPlayService.getStates())) {
            Intent intent = new Intent(this, MusicPlayService.class);
            intent.setAction("MusicPlayService.STOP");
            GeneralUtils.startService(this, intent);
        }
    }

    /**
     * PLAY, PAUSE and STOP change the icons only when the service's song is the one on this page.
     * INIT_PLAY always shows playing and, if another song was started, switches musicId to it and
     * reloads the page by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent event) {
        String action = event.getAction();
        if ("MusicPlayService.PLAY".equals(action)) {
            if (MusicPlayService.getCurrentFmId().equals(musicId)) {
                setPlayViewState(true);
            }
        } else if ("MusicPlayService.INIT_PLAY".equals(action)) {
            setPlayViewState(true);
            if (!MusicPlayService.getCurrentFmId().equals(musicId)) {
                musicId = MusicPlayService.getCurrentFmId();
                getIndexDataById();
            }
        } else if ("MusicPlayService.PAUSE".equals(action)) {
            // 判断当前播放的是否是本界面内的音乐
            if (MusicPlayService.getCurrentFmId().equals(musicId)) {
                setPlayViewState(false);
            }
        } else if ("MusicPlayService.STOP".equals(action)) {
            // 判断当前播放的是否是本界面内的音乐
            if (MusicPlayService.getCurrentFmId().equals(musicId)) {
                setPlayViewState(false);
            }
        } else if ("MusicPlayService.NEXT".equals(action)) {
        } else if ("MusicPlayService.PREVIOUS".equals(action)) {
        }
    }

    /**
     * The first play loads rotate from the animator resource with a linear interpolator, so the
     * cover turns at an even speed; later calls resume it. The popup part runs only once the popup
     * is built, and its clone is made from rotate, which is set by then.
     */
    private void setPlayViewState(boolean isPlay) {
        if (isPlay) {
            iv_music_play.setImageResource(R.mipmap.iv_music_pause_big);
            if (rotate == null) {
                rotate = AnimatorInflater.loadAnimator(this, R.animator.animator_fm_cd_rotate);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setTarget(iv_music_photo);
                rotate.start();
            } else {
                playOrStop(rotate, true);
            }
            if (p_iv_music_play != null) {
                p_iv_music_play.setImageResource(R.mipmap.iv_music_pause_big);
                if (clone != null) {
                    playOrStop(clone, true);
                } else {
                    clone = rotate.clone();
                    clone.setTarget(p_iv_music_photo);
                    clone.start();
                }
            }
        } else {
            iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
            playOrStop(rotate, false);
            if (p_iv_music_play != null) {
                p_iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
                p_iv_music_photo.clearAnimation();
                playOrStop(clone, false);
            }
        }
    }

    /**
     * Runs when this activity receives a new intent. It reloads only when the new id differs from
     * the service's current song: with song A playing, an intent for B resets the state, stops
     * both spinners and loads B, while an intent for A changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String idCur = MusicPlayService.getCurrentFmId();
        String idNew = intent.getStringExtra("musicId");
        if (!TextUtils.equals(idCur, idNew)) {
            musicId = idNew;
            setIntent(intent);
            resetParams();
            if (rotate != null) {
                rotate.end();
                rotate.cancel();
                rotate = null;
            }
            if (clone != null) {
                clone.end();
                clone.cancel();
                clone = null;
            }
            loadContent();
        }
    }

    /**
     * Clears per-song state before loadContent rebuilds the layout; the adapter is dropped because
     * initView creates a new one, and userView because the new layout brings a fresh ViewStub.
     */
    private void resetParams() {
        userView = null;
        praiseCount = 0;
        commentRcvAdapter = null;
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
        replayMap = null;
        isMoreComment = false;
        currPage = 1;
        musicPath = "";
        if (rotate != null) {
            rotate.end();
            rotate = null;
        }
        if (clone != null) {
            clone.end();
            clone = null;
        }
        commentCount = 0;
    }

    /**
     * A null animator is ignored. On API 19 and up pause and resume keep the current angle, while
     * older versions cancel and restart from the first frame. resume acts only on a paused
     * animator, and pause is skipped when the animator isn't running.
     */
    private void playOrStop(Animator lv_anim, boolean isPlay) {
        if (lv_anim == null) {
            return;
        }
        if (isPlay) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lv_anim.resume();
            } else {
                lv_anim.start();
            }
        } else {
            if (lv_anim.isRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lv_anim.pause();
                } else {
                    lv_anim.cancel();
                }
            }
        }
    }

    /**
     * Shows the play icon on both screens, cancels and drops both spinners so the next play starts
     * new ones, and tells the user playback failed.
     */
    @Override
    public void playError() {
        iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
        if (p_iv_music_play != null) {
            p_iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
            p_iv_music_photo.clearAnimation();
        }
        if (rotate != null) {
            iv_music_photo.clearAnimation();
            rotate.cancel();
            rotate = null;
        }
        if (clone != null) {
            p_iv_music_photo.clearAnimation();
            clone.cancel();
            clone = null;
        }
        ToastUtil.show(this, "播放失败~");
    }

    /**
     * Same teardown as playError but without a toast, so the covers stop turning and show the play
     * icon once a song ends.
     */
    @Override
    public void playFinish(int downloadId) {
        LogUtil.e("播放完毕");
        iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
        if (p_iv_music_play != null) {
            p_iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
            p_iv_music_photo.clearAnimation();
        }
        if (rotate != null) {
            iv_music_photo.clearAnimation();
            rotate.cancel();
            rotate = null;
        }
        if (clone != null) {
            p_iv_music_photo.clearAnimation();
            clone.cancel();
            clone = null;
        }
    }

    @Override
    public void playStart(int downloadId) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the spinners only when the service is playing this page's song, undoing the
        // pause done in onPause.
        if ("states_play".equals(MusicPlayService.getStates())) {
            if (MusicPlayService.getCurrentFmId().equals(musicId)) {
                if (iv_music_play != null) {
                    iv_music_play.setImageResource(R.mipmap.iv_music_pause_big);
                    playOrStop(rotate, true);
                    playOrStop(clone, true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the service plays, leaving the page pauses both spinners and shows the play icon;
        // the song itself keeps playing, and onResume restores the icon and rotation.
        if ("states_play".equals(MusicPlayService.getStates())) {
            if (iv_music_play != null) {
                iv_music_play.setImageResource(R.mipmap.iv_music_play_big);
                playOrStop(rotate, false);
                playOrStop(clone, false);
            }
        }
        LogUtil.e("MusicMainActivity:onPause");
    }

    /**
     * Builds the share sheet from the last loaded song: a default line replaces an empty
     * description, the link is built from musicId and the image from coverPath. Two platforms are
     * hidden from the sheet. A completed share reports to the server and raises forwardCount;
     * errors and cancels only show a toast.
     */
    private void showShare(Context context, String platform, boolean silent) {
        String instruction = this.musicDesc;
        // 默认分享内容
        if (TextUtils.isEmpty(instruction)) {
            instruction = "这首歌是有故事的";
        }

        String shareTitle = this.musicName + ",一首叩击灵魂的外语歌！";
        String musicPic = this.coverPath;
        String musicIntroduce = instruction;
        String musicUrl = "https://dubbing.example/music/japanDub/musicInfo/" + musicId;

        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 隐藏抖音和小红书平台
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode(true);
        // title标题
        oks.setTitle(shareTitle);
        // titleUrl标题链接
        oks.setTitleUrl(musicUrl);
        // text是分享文本
        oks.setText(musicIntroduce + " " + musicUrl);
        // 分享图片的网络地址
        oks.setImageUrl("https://media.dubbing.example" + musicPic);
        // 分享链接
        oks.setUrl(musicUrl);
        //分享的网站名称
        oks.setSite("日语配音秀");
        //分享网站地址
        oks.setSiteUrl("https://dubbing.example");
        //分享的回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.show("分享成功~");
                sendShareResult();
                forwardCount++;
                tv_music_share.setText(String.format(Locale.getDefault(), "分享 (%d)", forwardCount));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.show("分享失败~");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.show("分享取消~");
            }
        });

        //自定义按钮：分享给好友
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_share_private),
                "92好友", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 分享到私信页面
                        MusicShareInfo shareInfo = new MusicShareInfo();
                        shareInfo.setCoverPath(coverPath);
                        shareInfo.setMusicId(musicId);
                        shareInfo.setMusicName(musicName);
                        shareInfo.setNationality(nationality);
                        shareInfo.setUserName(userName);
                        shareInfo.setUserPhoto(headPicture);
                        shareInfo.setSingerName(singerName);
                        String shareContent = TIMSendMessageUtils.getShareMusicMessage(shareInfo);
                        FansSelectActivity.start(MusicMainActivity.this, "选择分享",
                                true, shareContent, true, musicId);
                    }
                });

        // Same message as the private button, but opens the chat list for sharing into a group.
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_share_group),
                "92群组", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 分享到群组页面
                        MusicShareInfo shareInfo = new MusicShareInfo();
                        shareInfo.setCoverPath(coverPath);
                        shareInfo.setMusicId(musicId);
                        shareInfo.setMusicName(musicName);
                        shareInfo.setNationality(nationality);
                        shareInfo.setUserName(userName);
                        shareInfo.setUserPhoto(headPicture);
                        shareInfo.setSingerName(singerName);
                        String shareContent = TIMSendMessageUtils.getShareMusicMessage(shareInfo);
                        startActivity(ShareChooseListActivity.createShareMusicIntent(MusicMainActivity.this,
                                true, shareContent, musicId));
                    }
                });

        oks.show(context);
    }

    /**
     * Reports one forward for musicId; the local count is already raised by the share callback, so
     * the reply is not needed for the display.
     */
    private void sendShareResult() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("musicId", musicId);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/updateForwardCount", handler,
                    88, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility changes at once and the slide animation plays over it. Only a real change (GONE
     * to VISIBLE or back) starts an animation, and isAnim locks further toggles for 300 ms.
     */
    private void showBottomViewOrNot(boolean isShow) {
        if (isAnim) {
            return;
        }
        if (isShow) {
            if (ll_bottom.getVisibility() == View.GONE) {
                ll_bottom.setVisibility(View.VISIBLE);
                ll_bottom.clearAnimation();
                Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
                ll_bottom.startAnimation(enterAnim);
                isAnim = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnim = false;
                    }
                }, 300);
            }
        } else {
            if (ll_bottom.getVisibility() == View.VISIBLE) {
                ll_bottom.setVisibility(View.GONE);
                ll_bottom.clearAnimation();
                Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
                ll_bottom.startAnimation(exitAnim);
                isAnim = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnim = false;
                    }
                }, 300);
            }
        }
    }

    /**
     * builder.setReplay decides reply mode from whether replayCommentId is non-empty. Blank or
     * whitespace-only text shows a toast and keeps the dialog open; otherwise the dialog closes
     * and the untrimmed text is sent. The keyboard is opened 200 ms after show, once the dialog's
     * window is up.
     */
    public void showCommentDialog(boolean isReplay, final String replayCommentId, final String replayUserName) {
        final CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setReplay(!TextUtils.isEmpty(replayCommentId), replayUserName);
        builder.setOnClickListener((commentDialog, text) -> {
            String trimN = builder.getText().trim();
            if (TextUtils.isEmpty(trimN)) {
                ToastUtil.showToast("请输入评论内容");
                return;
            }
            commentDialog.dismiss();
            sendReviewContent(text, isReplay, replayCommentId, replayUserName);
        });
        Dialog dialog = builder.Create();
        if (dialog == null) return;
        dialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                builder.openInputMethod();
            }
        }, 200);
    }

    /**
     * 回复评论popup
     */
    public void showReplayCommentPopup(boolean isReplay, String replayCommentId, String replayUserName) {
        // onClick calls this with isReplay false, an empty id and the name "音乐", so the dialog
        // opens for a comment on the song itself.
        showCommentDialog(isReplay, replayCommentId, replayUserName);
    }

    /**
     * Opened by a long press on a comment row: a bottom sheet with only delete and cancel, while
     * the page behind is dimmed to half alpha until the sheet closes. Delete passes the row's id
     * and position on to requestDeleteComment.
     */
    private void showChangeDubStateDialog(String commentId, int position) {
        View view = View.inflate(this, R.layout.popwind_group_member_operate, null);
        TextView btn_invite = view.findViewById(R.id.btn_invite);
        TextView btn_delete = view.findViewById(R.id.btn_delete);
        TextView btn_cannel = view.findViewById(R.id.btn_cannel);
        btn_invite.setVisibility(View.GONE);
        btn_delete.setText("删除");

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        //popupWindow关闭时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(MusicMainActivity.this, 1f);
            }
        });
        btn_cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                requestDeleteComment(commentId, position);
            }
        });

        popupWindow.showAtLocation(rcv, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.5f);
    }

    /**
     * position is sent along as arg1 so delCommentResult knows which row to remove when the reply
     * arrives.
     */
    private void requestDeleteComment(String commentId, int position) {
        try {
            JsonStore store = new JsonStore();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            store.putPojo("token", token);
            store.putPojo("commentId", commentId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/delComment", handler,
                    DEL_COMMENT, position, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty text is refused with a toast. Otherwise replayMap is reset and refilled with this
     * comment's text and, for a reply, the target fields, so addCommentResult can build the row
     * from it; the keyboard is hidden after the request goes out.
     */
    private void sendReviewContent(String commentContent, boolean isReplay, String replayCommentId,
                                   String replayUserName) {
        if (!TextUtils.isEmpty(commentContent)) {
            // 网络请求
            try {
                if (replayMap == null) {
                    replayMap = new HashMap();
                }
                replayMap.clear();
                JsonStore store = new JsonStore();
                String token = SettingUtil.getUserInfo(this).getUserToken();
                store.putPojo("token", token);
                store.putPojo("currentTime", GlobalUtil.getCurrentTime());
                store.putPojo("commentText", commentContent);
                store.putPojo("musicId", musicId);
                if (isReplay) {
                    store.putPojo("replyUserId", replayCommentId);
                    store.putPojo("replyUserName", replayUserName);

                    replayMap.put("replyUserId", replayCommentId);
                    replayMap.put("replyUserName", replayUserName);
                    replayMap.put("isReplayUser", isReplay);

                }
                store.putPageValue("pagerows", 14);
                replayMap.put("commentContent", commentContent);
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/music/addComment", handler, MUSIC_ADD_COMMENT,
                        getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideKeyBorad();
        } else {
            ToastUtil.show(this, "评论内容不能为空~");
        }


    }

    /**
     * Hides the keyboard only when the input method is active and some view has focus, because the
     * window token comes from that view.
     */
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Inflates the card from its stub the first time and reuses it after. Name, avatar and level
     * icon load only when a user name exists. Showing the card hides the tv_t placeholder; hiding
     * it shows tv_t again, but only once the card has been inflated.
     */
    private void showUserView(boolean isVisibility, MusicUserInfo musicUserInfo) {
        if (isVisibility) {
            if (userView == null) {
                ViewStub vs = findViewById(R.id.vs_music_user);
                userView = vs.inflate();
            }
            CircleImageView iv_head_pic = userView.findViewById(R.id.iv_head_pic);
            SelectableRoundedImageView iv_level = userView.findViewById(R.id.iv_level);
            TextView tv_user_name = userView.findViewById(R.id.tv_user_name);
            iv_head_pic.setBorderWidth(DensityUtil.dip2px(this, 1f));
            iv_head_pic.setBorderColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
            if (!TextUtils.isEmpty(musicUserInfo.getUserName())) {
                tv_user_name.setText(musicUserInfo.getUserName());
                GlobalUtil.imageLoad(iv_head_pic, "https://media.dubbing.example" + musicUserInfo.getHeadPicture());
                GlobalUtil.imageLoad(iv_level, "https://media.dubbing.example" + musicUserInfo.getLevelIcon());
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

}
