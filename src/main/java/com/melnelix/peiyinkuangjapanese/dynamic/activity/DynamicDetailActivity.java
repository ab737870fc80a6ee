/*
 * Shows one dynamic post in detail: the author, the text with an optional clickable label, an
 * image grid, an optional voice clip, the users who praised it and a paged comment list. onCreate
 * reads the dynamicId extra, binds the views and posts the detail request. Every network reply
 * comes back to the shared handler, whose message number picks the update: 1 detail, 2 praise, 3
 * collect, 4 add comment, 5 comment page, 6 delete post, 7 follow, 8 delete comment, and 0 or -1
 * for failures. Fields such as praiseState, followStatus, collectStatus, commentCount and pageNo
 * keep the server state between replies and are flipped locally after each successful action. On
 * leaving, postDynamicEvents wraps the final follow and praise state in DynamicEvent objects for
 * the default EventBus.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.dynamic.adapter.DynamicDetailCommentListAdapter;
import com.melnelix.peiyinkuangjapanese.dynamic.adapter.DynamicDetailPraiseListAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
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
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.NineGridImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import y0.f_2;

/**
 * Handles every click in the page itself through onClick's switch on view id. It is also
 * registered as the finish and start listener of the shared music player, so it can swap the voice
 * icon between its static image and its frame animation.
 */
@SuppressLint("WrongConstant")
public class DynamicDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayFinish,MusicPlayerUtil.OnPlayStart {
    /**
     * Set to this activity as the first step of onCreate, before any helper that shows a toast or
     * reads settings runs.
     */
    private Context context;

    /**
     * Taken from the detail's "dubId". When it is non-empty, dubText shows the video name and
     * opens the dub video detail; when it is empty, that row is hidden.
     */
    private String dubId;
    /**
     * smallUrl of the first image in the grid. The share and forward menu actions do nothing while
     * it is empty, so a post without images cannot be shared.
     */
    private String coverUrl;

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Full-page loading overlay placed over fl_parent. hideLoading removes it and sets the field
     * to null on the first detail reply, so later null checks and the -1 failure case see null
     * from then on.
     */
    private PageLoadingView loadingView;
    /**
     * Tapping it opens the comment dialog for a top-level comment on the post.
     */
    private View commentEntryView;

    private PortraitPendantImageView avatarView;
    private TextView userNameText;
    private TextView dubText;
    private TextView signText;
    private TextView followButton;
    private TextView contentText;
    /**
     * Grid is filled from the parsed "images" list in renderDetail; it is left untouched when that
     * list is empty or missing.
     */
    public NineGridImageView imageGrid;
    private TextView areaNameText;
    private LinearLayout areaLayout;

    private RecyclerView praiseRecycler;
    private TextView commentCountText;
    private LinearLayout praiseLayout;
    private LinearLayout praiseCountLayout;
    /**
     * Lottie view that plays the praise effect over likeIcon; it is shown only while the effect
     * runs.
     */
    private LottieAnimationView likeAnimationView;
    private ImageView likeIcon;
    private TextView likeCountText;
    private TextView praiseCountText;

    /**
     * Inflated from a ViewStub the first time a detail carrying voice data arrives. Until then it
     * is null, and so are voiceTimeText and voicePlayIcon.
     */
    private View voiceView;
    /**
     * Shared player from MusicPlayerUtil.getInstance(), fetched on the first voice tap. This
     * activity registers itself as its listener then and unregisters in onDestroy.
     */
    private MusicPlayerUtil voicePlayer;
    private TextView voiceTimeText;
    private ImageView voicePlayIcon;


    /**
     * Falls back to -1 when the intent has no extra. Requests still go out with that value, and
     * the detail reply then decides whether the page stays open.
     */
    private int dynamicId;
    //评论条数
    private int commentCount;
    //动态的点赞数
    private int praiseCount = 0;
    //点赞状态 1:可点赞 0:已点赞
    private String praiseState = "1";
    //当前动态发布者的 关注状态 1:可关注 0:已关注
    private String followStatus;
    //收录状态 1:可收录 0:已收录
    private String collectStatus;
    //动态创建者的id
    private String creatorId;
    //动态发布者的名称和头像
    private String userName, avatarUrl;
    /**
     * Post text without the label prefix; it is the text used in the share and forward message.
     */
    private String content;
    /**
     * Relative path from the voice JSON; the media host is prefixed to it when playback starts.
     */
    private String voicePath;
    /**
     * Worked out in renderDetail from the creator check and commentPermit, and again after a
     * follow change when commentPermit is 2. While false, the comment dialog still opens but its
     * input is disabled.
     */
    private boolean canComment;
    /**
     * Comment rule from the server: 0, 1 and 3 allow comments, 2 requires following the author,
     * and -1 marks a blacklist. It keeps its previous value, 0 at first, when the viewer is the
     * creator, because that branch does not set it.
     */
    private int commentPermit;

    /**
     * The first render assigns this the same list it gives to the praise adapter's constructor.
     * Later renders clear and refill this list in place and then call notifyDataSetChanged.
     */
    private List<Map<String, Object>> praiseList;

    private DynamicDetailCommentListAdapter commentAdapter;
    private DynamicDetailPraiseListAdapter praiseAdapter;

    /**
     * Number of the last comment page appended. Page 1 arrives inside the detail response, and a
     * successful comment post resets the value to 1.
     */
    private int pageNo = 1;
    /**
     * Starts at 15 and is replaced by "commentPageSize" from the detail. A page shorter than this
     * value turns load-more off and shows the adapter's bottom view.
     */
    private int commentPageSize = 15;
    /**
     * Set to true right before the activity finishes through the back key or through
     * postDynamicEvents with isBack. onDestroy reads it to avoid building the events a second
     * time.
     */
    private boolean isExiting;

    /**
     * Created while the activity is constructed, so it runs on the thread that created it.
     * HttpUtil and ActionRequests receive it along with a message number, and replies arrive as
     * msg.obj in the cases below.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage( Message msg) {
            switch (msg.what) {
                // Network error for any request: toast only; the page keeps whatever it already
                // shows.
                case 0:
                    ToastUtil.show(context, R.string.network_error);
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    break;
                case 1:
                    //动态详情
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    // msg.obj holds the reply; toString gives the JSON text that ApiResponse
                    // parses.
                    String json = msg.obj.toString();
                    renderDetail(json);
                    break;
                case 2:
                    //点赞
                    String json2 = msg.obj.toString();
                    applyPraiseResult(json2);
                    break;
                // "0" means already collected, so a success while the state is "0" was an
                // uncollect and flips it to "1", and the reverse for a collect.
                case 3:
                    //收藏动态
                    String json3 = msg.obj.toString();
                    ApiResponse response3 = new ApiResponse(json3);
                    if (ApiResponse.SUCCESS.equals(response3.getCode())) {
                        if ("0".equals(collectStatus)) {
                            collectStatus = "1";
                            ToastUtil.show(context, "取消收录");
                        } else {
                            collectStatus = "0";
                            ToastUtil.show(context, "收录成功");
                        }
                    } else if (ApiResponse.NO_PERMISSION.equals(response3.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，操作失败，请稍候重试~");
                    }
                    break;
                // The add-comment reply carries one fresh page of comments and the total in
                // "rowsall". Resetting pageNo to 1 makes the next load-more ask for page 2.
                case 4:
                    //动态评论
                    String json4 = msg.obj.toString();
                    ApiResponse response4 = new ApiResponse(json4);
                    if (ApiResponse.SUCCESS.equals(response4.getCode())) {
                        ToastUtil.show(context, "评论成功~");
                        List<Map<String, Object>> list = response4.getList();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // The cast expects "rowsall" to hold an Integer. The server total replaces
                        // commentCount instead of adding one to it locally.
                        commentCount = (int) response4.getObject("rowsall");
                        pageNo = 1;
                        commentCountText.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");
                        if (null != commentAdapter)
                            commentAdapter.setmData(list);
                    } else if (ApiResponse.NO_PERMISSION.equals(response4.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，发表评论失败，请稍候重试~");
                    }
                    break;
                // Reply to loadComments; parseCommentPage decides whether rows are appended or
                // replace the list and whether load-more stays on.
                case 5:
                    //评论分页
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    String json5 = msg.obj.toString();
                    parseCommentPage(json5);
                    break;

                // A successful delete calls postDynamicEvents(true, true), which builds the delete
                // and refresh events and finishes the activity.
                case 6:
                    //删除动态
                    String json6 = msg.obj.toString();
                    ApiResponse response6 = new ApiResponse(json6);
                    if (ApiResponse.SUCCESS.equals(response6.getCode())) {
                        ToastUtil.show(context, "图文动态删除成功!");
                        postDynamicEvents(true,true);
                    } else if (ApiResponse.NO_PERMISSION.equals(response6.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                // Checked against the literal "0000". followStatus is the state before the
                // request: "1" means the user just followed, "0" means they unfollowed. Any other
                // value, such as the empty default, leaves the button as it was.
                case 7:
                    //关注或取消关注的结果
                    ApiResponse response2 = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response2.getCode())) {
                        if ("1".equals(followStatus)) {
                            followButton.setText("已关注");
                            followButton.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
                            followStatus = "0";
                        } else if ("0".equals(followStatus)) {
                            followButton.setText("+关注");
                            followButton.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            followStatus = "1";
                        }
                        // With commentPermit 2 only followers may comment, so canComment follows
                        // the new state; following sets it true, unfollowing false.
                        if (commentPermit == 2) {
                            canComment = "0".equals(followStatus);
                        }
                    } else if (ApiResponse.NO_PERMISSION.equals(response2.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "关注失败~");
                    }
                    break;
                // msg.arg1 is the adapter position that deleteComment sent along with the request.
                case 8:
                    //删除评论
                    String json8 = msg.obj.toString();
                    ApiResponse response8 = new ApiResponse(json8);
                    if (ApiResponse.SUCCESS.equals(response8.getCode())) {
                        ToastUtil.show(context, "删除评论成功!");
                        int position = msg.arg1;
                        if (null != commentAdapter) {
                            commentAdapter.removeData(position);
                            // After a delete, the stored total drops by one for the removed row.
                            commentCount--;
                            commentCountText.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");
                        }
                    } else if (ApiResponse.NO_PERMISSION.equals(response8.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，删除评论失败，请稍候重试~");
                    }
                    break;
                // Failure with a code in arg1. loadingView is passed as it stands and is null once
                // hideLoading has run after a detail reply.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * A null context returns without doing anything. The id is the only extra the activity reads.
     */
    public static void start(Context context, int dynamicId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent that start launches, carrying only dynamicId, and leaves launching it
     * to the caller; extra is not put into it.
     */
    public static Intent newIntent(Context context, int dynamicId, String extra) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        return intent;
    }

    /**
     * Order matters: context must be set before readIntentExtras can show its toast, views must be
     * bound before setListener attaches to them, and loadDetail comes last because its reply
     * renders into those views.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail2);

        context = this;
        readIntentExtras();
        initView();
        setListener();
        loadDetail();
    }

    /**
     * 请求动态详情
     */
    private void loadDetail() {
        // The reply is handled as message 1. Any exception while building the parameters is only
        // printed, and the loading overlay keeps spinning.
        try {
            ApiResponse ar = new ApiResponse();
            //当前动态的id
            ar.put("dynamicId", dynamicId);
            ar.put("currentTime", GlobalUtil.getCurrentTime());

            // The token is added only for a logged-in user. Without it the detail still loads,
            // with the server's default praise, follow and collect states.
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                ar.put("token", SettingUtil.getUserInfo(context).getUserToken());
            }
            HttpUtil.sendPostEncodeAndResultDecode(ar.toEncodedParams(), "https://api.app.example/api/app/v1/dynamic/dynamicInfo", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 view
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        // Created and started before the layout is filled, so the overlay covers the page until
        // the first detail reply.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);

        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; the layout is used only for load-more at the bottom of the
        // comment list, and the scroll listener switches overscroll on and off.
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setTargetView(recyclerView);
        commentEntryView = findViewById(R.id.tv_to_comment);

        //头部
        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText("动态详情");

        // rl_btn receives a 32 dp "more" icon built in code. Clicks are handled on rl_btn itself,
        // whose menu opens only after the detail has loaded.
        RelativeLayout rlBtn = findViewById(R.id.rl_btn);
        ImageView iv_more = new ImageView(this);
        iv_more.setImageResource(R.mipmap.icon_more_black);

        iv_more.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
        iv_more.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rlBtn.addView(iv_more);
        int widthAndHeight = DensityUtil.dip2px(this, 32);
        LayoutUtils.setLayoutParams(iv_more, widthAndHeight, widthAndHeight);


        rlBtn.setOnClickListener(this);

        avatarView = findViewById(R.id.ppv_head);
        userNameText = findViewById(R.id.tv_user_name);
        dubText = findViewById(R.id.tv_dub);
        signText = findViewById(R.id.tv_user_sign);
        followButton = findViewById(R.id.tv_follow);
        contentText = findViewById(R.id.tv_dynamic_content);
        imageGrid = findViewById(R.id.ngv_img);
        areaNameText = findViewById(R.id.tv_areaName);
        areaLayout = findViewById(R.id.ll_area);

        praiseRecycler = findViewById(R.id.rcv_praise);
        commentCountText = findViewById(R.id.tv_review_count);
        praiseLayout = findViewById(R.id.ll_praise);
        praiseCountLayout = findViewById(R.id.ll_praise_count);
        likeAnimationView = findViewById(R.id.animation_view);
        likeIcon = findViewById(R.id.iv_like);
        likeCountText = findViewById(R.id.tv_praise_count2);
        praiseCountText = findViewById(R.id.tv_praise_count);
        // Praise avatars scroll horizontally; the adapter and spacing are added on the first
        // successful detail render.
        praiseRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // dubText and the voice frame get their listeners later, in renderDetail and
        // showVoiceView, because those views are shown only when the detail has that data.
        avatarView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        commentEntryView.setOnClickListener(this);
        praiseCountLayout.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Overscroll stays on only while dy is positive, that is while the list moves
                // toward its end, where load-more lives.
                if (dy > 0) {
                    refreshLayout.setEnableOverScroll(true);
                } else {
                    refreshLayout.setEnableOverScroll(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore( TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Page 1 comes with the detail response, so the first load-more asks for page 2.
                // pageNo is raised only once the requested page has loaded.
                loadComments();
            }
        });

        // Retry from the loading overlay sends the whole detail request again. It can only be
        // tapped while the overlay exists, before hideLoading removes it.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadDetail();
            }
        });
    }

    /**
     * The missing-id case only shows a toast; the activity goes on and requests the detail for -1.
     */
    private void readIntentExtras() {
        dynamicId = getIntent().getIntExtra("dynamicId", -1);
        if (dynamicId == -1) {
            ToastUtil.show(context, "获取动态详情失败，可尝试重新打开详情页面~");
        }
    }

    /**
     * Asks for the page after the last one loaded, for example pageNo 1 and size 15 send pageno 2
     * and pagerows 15. The request carries no token, and the reply arrives as message 5.
     */
    private void loadComments() {
        try {
            ApiResponse ar = new ApiResponse();
            ar.putInt("pageno", pageNo + 1);
            ar.putInt("pagerows", commentPageSize);
            ar.put("dynamicId", dynamicId);
            ar.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(ar.toEncodedParams(), "https://api.app.example/api/app/v1/dynamic/commentList", handler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hideLoading runs before the code check, so the overlay goes away even on failure; a failed
     * code then shows a toast and finishes the page. On success each missing key takes a default:
     * "" for text, "1" for sex, praiseIden and collectIden, 0 for counts and 15 for the page size.
     */
    private synchronized void renderDetail(String json) {
        ApiResponse response = new ApiResponse(json);
        hideLoading();
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            userName = response.get("userName") == null ? "" : response.get("userName").toString();
            String label = response.get("labels") == null ? "" : response.get("labels").toString();
            String areaName = response.get("areaName") == null ? "" : response.get("areaName").toString();
            content = response.get("content") == null ? "" : response.get("content").toString();
            String sign = response.get("signature") == null ? "" : response.get("signature").toString();
            String levelIcon = response.get("levelIcon") == null ? "" : response.get("levelIcon").toString();
            String sex = response.get("sex") == null ? "1" : response.get("sex").toString();
            avatarUrl = response.get("headPicture") == null ? "" : response.get("headPicture").toString();
            String imagesJson = response.get("images") == null ? "" : response.get("images").toString();
            praiseState = response.get("praiseIden") == null ? "1" : response.get("praiseIden").toString();
            followStatus = response.get("follow") == null ? "" : response.get("follow").toString();
            praiseCount = response.get("praiseCount") == null ? 0 : (int) response.get("praiseCount");
            creatorId = response.get("createId") == null ? "" : response.get("createId").toString();
            commentCount = response.get("commentCount") == null ? 0 : (int) response.get("commentCount");
            commentPageSize = response.get("commentPageSize") == null ? 15 : (int) response.get("commentPageSize");
            collectStatus = response.get("collectIden") == null ? "1" : response.get("collectIden").toString();
            String voiceJson = response.get("voice") == null ? "" : response.get("voice").toString();
            // getOrDefault only covers a missing key; the value is cast to String as it is.
            dubId = (String) response.getOrDefault("dubId", "");
            String dubName = (String) response.getOrDefault("videoName", "");
            String faceSurround = response.optValue("faceSurround", "");

            // The images field is parsed from its JSON text into a list of maps. Gson returns null
            // for an empty string, so a post without images leaves the grid and coverUrl as they
            // were.
            List<Map<String, Object>> list = (List<Map<String, Object>>) (new Gson()).fromJson(imagesJson, new TypeToken<List<Map<?, ?>>>() {
            }.getType());

            if (null != list && !list.isEmpty()) {
                imageGrid.notifyDataForMap(list, null);
                Map<String, Object> item = list.get(0);
                coverUrl =  item.get("smallUrl") == null ? "" : item.get("smallUrl").toString();
            }

            praiseCountLayout.setVisibility(View.VISIBLE);
            userNameText.setText(userName);
            Drawable drawable;
            // Sex "1", which is also the default when the key is missing, picks the girl icon;
            // every other value picks the boy icon. setBounds is required because
            // setCompoundDrawables uses the drawable's own bounds.
            if (sex.equals("1")) {
                drawable = context.getResources().getDrawable(R.mipmap.icon_sex_girl);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userNameText.setCompoundDrawables(null, null, drawable, null);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.icon_sex_boy);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userNameText.setCompoundDrawables(null, null, drawable, null);
            }

            if (!TextUtils.isEmpty(dubId)) {
                dubText.setText(dubName);
                dubText.setVisibility(View.VISIBLE);
                dubText.setOnClickListener(this);
            } else {
                dubText.setVisibility(View.GONE);
            }

            // Without a label the plain content is shown, or the view is hidden when the content
            // is empty too. With a label such as travel, the text becomes "#travel#" in pink,
            // followed by the content.
            if (TextUtils.isEmpty(label)) {
                if (TextUtils.isEmpty(content)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(content);
                    contentText.setVisibility(View.VISIBLE);
                }
            } else {
                // LinkMovementMethod is what routes taps to the ClickableSpan; without it the
                // label would not react.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder ssb = new SpanUtils().append("#" + label + "#")
                        .setForegroundColor(GeneralUtils.getColors(R.color.mainPink))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick( View view) {
                                DynamicLabelActivity.start(DynamicDetailActivity.this, label);
                            }

                            @Override
                            public void updateDrawState( TextPaint ds) {
                                ds.setColor(GeneralUtils.getColors(R.color.mainPink));
                                ds.setUnderlineText(false);
                            }
                        }).create();

                contentText.setText(ssb.append(content));
                contentText.setVisibility(View.VISIBLE);
            }

            updatePraiseView(praiseState, likeIcon, praiseCount, praiseCountText);

            areaNameText.setText(areaName);
            signText.setText(sign);
            commentCountText.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");

            // Avatar, level icon and pendant come from relative paths, so the media host is
            // prefixed to each.
            GlobalUtil.imageLoad(avatarView.getIvHeadPic(), "https://media.app.example" + avatarUrl);
            GlobalUtil.imageLoadNoDefault(avatarView.getIvLevel(), "https://media.app.example" + levelIcon);
            (avatarView).loadPortraitPendantImg(faceSurround);

            // The viewer is the creator: the follow button is hidden and commenting is always
            // allowed, whatever commentPermit says.
            if (SettingUtil.getUserId().equals(creatorId)) {
                followButton.setVisibility(View.GONE);
                canComment = true;
            } else {
                if ("0".equals(followStatus)) {
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                } else if ("1".equals(followStatus)) {
                    followButton.setText("+关注");
                    followButton.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                }
                followButton.setVisibility(View.VISIBLE);

                // The presence of any "blacklist" value blocks comments, before commentPermit is
                // even read.
                if (response.get("blacklist") != null) {
                    //黑名单
                    commentPermit = -1;
                    canComment = false;
                } else {
                    // A missing commentPermit reads as 0, which allows comments. A value outside
                    // the listed cases leaves canComment as it was, false on the first render.
                    commentPermit = response.optValue("commentPermit", 0).intValue();
                    switch (commentPermit) {
                        case 0:
                        case 1:
                            //可以评论
                            canComment = true;
                            break;
                        case 2:
                            //是否关注
                            canComment = "0".equals(followStatus);
                            break;
                        case 3:
                            canComment = true;
                            break;
                        case -1:
                            //黑名单
                            canComment = false;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (TextUtils.isEmpty(areaName)) {
                areaLayout.setVisibility(View.GONE);
            } else {
                areaNameText.setText(areaName);
                areaLayout.setVisibility(View.VISIBLE);
            }

            // The voice JSON holds "path" and "length" in milliseconds; a length of 2600 gives
            // Math.round(2.6) = 3 and shows "3″". If parsing fails, the view is still shown, with
            // its earlier text.
            if (!TextUtils.isEmpty(voiceJson)) {
                showVoiceView(true);
                try {
                    JSONObject jo = new JSONObject(voiceJson);
                    voicePath = jo.getString("path");
                    int timeLong = jo.getInt("length");
                    voiceTimeText.setText(Math.round(timeLong / 1000f) + "″");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //首次评论列表加载已有评论
            List<Map<String, Object>> commentList = (List<Map<String, Object>>) (response.get("commentList") == null ? (new ArrayList<Map<String, Object>>()) : response.get("commentList"));
            //点赞列表
            List<Map<String, Object>> tempPraiseList = (List<Map<String, Object>>) (response.get("praiseList") == null ? (new ArrayList<Map<String, Object>>()) : response.get("praiseList"));
            // A null commentAdapter marks the first successful render. Adapters and the item
            // decoration are created only then, so later renders do not stack another decoration.
            if (commentAdapter == null) {
                //首次加载话，创建点赞列表adapter和 评论列表adapter
                praiseList = tempPraiseList;
                praiseAdapter = new DynamicDetailPraiseListAdapter(context, tempPraiseList);
                praiseRecycler.setHasFixedSize(true);
                LinearItemDecoration itemDecoration = new LinearItemDecoration(LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(this, 4));
                praiseRecycler.addItemDecoration(itemDecoration);
                praiseRecycler.setAdapter(praiseAdapter);
                updatePraiseListVisibility();

                commentAdapter = new DynamicDetailCommentListAdapter(context, commentList);
                commentAdapter.setEmptyResId(R.layout.layout_dynamic_no_comment);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(commentAdapter);

                // The comment adapter reports the tapped row's position, comment id and author id;
                // onCommentOptions opens the action popup for that row.
                commentAdapter.setCommentItemListener(this::onCommentOptions);

            } else {
                //后续不再创建，只刷新数据
                commentAdapter.setmData(commentList);

                praiseList.clear();
                praiseList.addAll(tempPraiseList);
                praiseAdapter.notifyDataSetChanged();
                ToastUtil.show(context, "刷新成功~");
            }
            /*是否显示评论加载更多view*/
            refreshLayout.setEnableLoadmore(commentList.size() >= commentPageSize);
            refreshLayout.setAutoLoadMore(commentList.size() >= commentPageSize);
            if (null != commentAdapter)
                commentAdapter.showBottomView(!(commentList.size() >= commentPageSize));
        } else {
            ToastUtil.show(context, "动态详情加载失败或已删除!");
            finish();
        }
    }

    /*评论Item点击监听*/
    private void onCommentOptions( int position,  String commentId,  String commentUserId) {
        showCommentPopup(commentId, position,commentUserId);
    }

    /**
     * 点赞动态
     *
     * @param dynamicId
     */
    private void praiseDynamic( String dynamicId) {
        ActionRequests.requestPraise(handler, dynamicId, 2);
    }

    /**
     * 处理点赞结果
     *
     * @param response
     */
    private void applyPraiseResult( String response) {
        // "0" means already praised, so a success then was an unpraise. For example, 5 praised
        // becomes 4 with state "1" and the viewer's avatar removed. praiseState flips before
        // updatePraiseList runs, because that method reads it.
        ApiResponse response2 = new ApiResponse(response);
        if ("0000".equals(response2.getCode())) {
            if (praiseState.equals("0")) {
                likeCountText.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
                likeIcon.setImageResource(R.mipmap.icon_praise_false);
                praiseCount--;
                praiseState = "1";
                updatePraiseList(false);//移除列表
            } else {
                praiseCount++;
                praiseState = "0";
                updatePraiseList(true);//追加列表
                // On this path the praised icon and pink count are set only when the animation
                // starts, not here.
                playPraiseAnimation();
            }
            praiseCountText.setText("等" + praiseCount + "人点赞");
            likeCountText.setText(String.valueOf(praiseCount));
        } else if (ApiResponse.NO_PERMISSION.equals(response2.getCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            new LoginPopupWindow(context).show(recyclerView);
        } else {
            ToastUtil.showToast(response2.getMessage());
        }
    }

    /**
     * The parameters shadow the fields of the same names, but likeCountText is always the field. A
     * count of 0 clears the "等N人点赞" text instead of showing a zero.
     */
    private void updatePraiseView( String praiseState,  ImageView likeIcon, int praiseCount,  TextView praiseCountText) {
        if (praiseCount == 0)
            praiseCountText.setText("");
        else
            praiseCountText.setText("等" + praiseCount + "人点赞");

        likeCountText.setText(String.valueOf(praiseCount));
        if (praiseState.equals("0")) {//已点赞
            likeIcon.setImageResource(R.mipmap.icon_praise_true);
            likeCountText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            likeIcon.setImageResource(R.mipmap.icon_praise_false);
            likeCountText.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
        }
    }

    private void updatePraiseListVisibility() {
        if (praiseList.size() > 0) {
            praiseLayout.setVisibility(View.VISIBLE);
        } else {
            praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scans praiseList for an entry whose createId matches the current user, so each entry needs a
     * non-null createId. On an unpraise, after praiseState is already "1", the first match is
     * removed. On a praise, a new row is inserted at index 0 only when no match was found.
     */
    private void updatePraiseList(boolean addItem) {
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        boolean isAddItem = true;//是否添加点赞项
        for (int i = 0; i < praiseList.size(); i++) {
            if (userInfo.getUserId().equals(praiseList.get(i).get("createId").toString())) {
                //有这个用户的点赞信息
                isAddItem = false;
                if (addItem == false && praiseState.equals("1")) {
                    //移除当前的 点赞项
                    praiseAdapter.removeData(i);
                    break;
                }
            }
        }

        if (isAddItem && addItem) {
            //添加点赞项
            Map<String, Object> item = new HashMap<>();
            item.put("headPicture", userInfo.getHeadPicture());
            item.put("createId", userInfo.getUserId());
            item.put("dynamicId", dynamicId);
            item.put("createTime", GlobalUtil.getCurrentTime());
            item.put("userName", userInfo.getUserName());
            if (null != praiseAdapter)
                praiseAdapter.insertDataAndRefresh(item, 0);
        }
        updatePraiseListVisibility();
    }

    /**
     * 关注或取消关注用户
     *
     * @param creatorId
     */
    private void followUser( String creatorId) {
        // The server toggles the follow; message 7 then flips followStatus and the button to
        // match.
        ActionRequests.requestFollow(handler, creatorId, 7);
    }

    /**
     * @param replyFlag      是否回复评论 true-回复评论 false=评论动态
     * @param replyUserId    回复评论的用户id
     * @param replyUserNick: 回复评论的用户昵称
     */
    public void showCommentDialog(final boolean replyFlag,  final String replyUserId,  final String replyUserNick) {

        // The dialog shows a reply to replyUserNick whenever replyUserId is non-empty; replyFlag
        // only decides whether sendComment adds the reply fields.
        final CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setReplay(!TextUtils.isEmpty(replyUserId), replyUserNick);

        builder.setOnClickListener(new CommentShowDialog.OnSubmitListener() {
            @Override
            public void submit( CommentShowDialog dialog,  String text) {
                // Blank or whitespace-only input leaves the dialog open with a toast; otherwise
                // the dialog closes before the request is sent.
                if (TextUtils.isEmpty(builder.getText().trim())) {
                    ToastUtil.showToast("请输入评论内容");
                    return;
                }
                dialog.dismiss();
                sendComment(text, replyFlag, replyUserId, replyUserNick);
            }
        });

        Dialog dialog = builder.Create();
        // A null dialog or window returns before showing anything, and no keyboard is opened.
        if (dialog == null) return;

        // The dialog still opens when comments are not allowed; only its input is disabled and its
        // hint explains the restriction.
        if (!canComment) {//是否可以发表评论
            EditText et = builder.getEt();
            et.setHint("该作者设置了评论限制，当前不可评论");
            et.setEnabled(false);
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) return;

        dialog.show();
        // The keyboard is opened 200 ms after show, once the dialog is on screen, through the
        // activity's handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                builder.openInputMethod();
            }
        }, 200);
    }

    /**
     * 发表评论
     *
     * @param content
     * @param replyFlag      是否回复评论 true-回复评论 false=评论动态
     * @param replyUserId    回复评论的用户id
     * @param replyUserNick: 回复评论的用户昵称
     */
    private void sendComment(String content,  boolean replyFlag,  String replyUserId,  String replyUserNick) {
        // Not logged in shows the login popup and sends nothing; empty text shows a toast.
        String token = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(token)) {
            //未登录
            new LoginPopupWindow(this).show(recyclerView);
        } else if (!TextUtils.isEmpty(content)) {
            try {
                ApiResponse ar = new ApiResponse();
                ar.put("token", token);
                ar.put("currentTime", GlobalUtil.getCurrentTime());
                ar.put("content", content);
                ar.put("dynamicId", dynamicId);
                if (replyFlag) {//回复评论
                    ar.put("replyUserId", replyUserId);
                    ar.put("replyUserName", replyUserNick);
                }
                // Asks for one page of rows. Message 4 then replaces the adapter contents with the
                // returned list.
                ar.putInt("pagerows", commentPageSize);
                // Sent without decoding the reply, unlike the detail and page requests; the
                // handler parses it as message 4.
                HttpUtil.sendPostEncode(ar.toEncodedParams(), "https://api.app.example/api/app/v1/dynamic/addComment", handler, 4, getRequestTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The keyboard is hidden only after a send attempt, not when the content is empty or
            // the user is logged out.
            hideKeyboard();
        } else {
            ToastUtil.show(context,"评论内容不能为空~");
        }
    }

    /**
     * 收录 or 取消收录动态
     *
     * @param dynamicId
     */
    private void collectDynamic( String dynamicId) {
        // The server toggles the collect state; message 3 flips collectStatus and shows the
        // matching toast.
        try {
            ApiResponse ar = new ApiResponse();
            ar.put("token", SettingUtil.getUserInfo(context).getUserToken());
            ar.put("currentTime", GlobalUtil.getCurrentTime());
            ar.put("dynamicId", dynamicId);
            HttpUtil.sendPostEncode(ar.toEncodedParams(), "https://api.app.example/api/app/v1/dynamic/saveDynamicCollect", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送动态刷新事件，删除时另发删除事件
     *
     * @param isBack：是否返回上一页
     * @param isDelete：是否删除了该动态
     */
    private void postDynamicEvents(boolean isBack, boolean isDelete) {
        // The delete event is built before the refresh event. With isBack, isExiting is set before
        // finish so onDestroy does not build the events again.
        if (isDelete) {
            EventBus.getDefault().l(new DynamicEvent("dynamic.del"));
        }
        // The refresh event is posted only while followStatus is non-empty, that is once a
        // detail response carrying "follow" has been rendered.
        if (!TextUtils.isEmpty(followStatus)) {
            EventBus.getDefault().l(new DynamicEvent("dynamic.refresh", followStatus, praiseState, praiseCount));
        }
        if (isBack) {
            isExiting = true;
            finish();
        }
    }

    /**
     * Reply to loadComments. Because the request asked for pageNo + 1, incrementing here makes
     * pageNo the number of the page just received; page 1 replaces the rows and any later page is
     * appended. A failed code keeps pageNo and the rows and shows a toast.
     */
    private void parseCommentPage( String json) {
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> list;
            list = response.getList();
            if (list == null) {
                list = new ArrayList<>();
            }
            pageNo++;
            if (pageNo == 1) {
                if (null != commentAdapter)
                    commentAdapter.setmData(list);
            } else {
                if (null != commentAdapter)
                    commentAdapter.addAll(list);
            }
            /*是否显示评论加载更多view*/
            refreshLayout.setEnableLoadmore(list.size() >= commentPageSize);
            refreshLayout.setAutoLoadMore(list.size() >= commentPageSize);
            if (null != commentAdapter)
                commentAdapter.showBottomView(!(list.size() >= commentPageSize));
        } else {
            ToastUtil.show(context,"加载更多评论数据失败~");
        }
    }

    /**
     * Runs on every detail reply but acts only once: after removal the field is null and later
     * calls skip it.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);

            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Most actions that need an account check the stored user id or token first and show the
        // login popup when it is empty.
        switch (v.getId()) {
            case R.id.backRl:
                postDynamicEvents(true,false);
                break;
            case R.id.rl_btn://更多操作
                // creatorId is empty until the detail has loaded, so the menu cannot open before
                // then. The popup gets the collected state and whether the viewer is the creator.
                if (!TextUtils.isEmpty(creatorId)) {
                    OperatePopupWindow operatePopupWindow = new OperatePopupWindow(this);
                    operatePopupWindow.setOperateType(1);//设置操作类型
                    operatePopupWindow.setTitle("更多操作");
                    operatePopupWindow.showForDynamicDetailData("0".equals(collectStatus), !TextUtils.isEmpty(creatorId) && creatorId.equals(SettingUtil.getUserInfo(context).getUserId()));
                    operatePopupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                        @Override
                        public void onOperate( OperateItem item) {
                            onMenuAction(item.getId());
                        }
                    });
                    operatePopupWindow.show(v);
                }
                break;
            case R.id.tv_follow://关注与取消关注
                // Self-follow is refused locally with a toast and no request.
                if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                    //是否自己，不许关注自己
                    if (!SettingUtil.getUserInfo(context).getUserId().equals(creatorId)) {
                        followUser(creatorId);
                    } else {
                        ToastUtil.show(context,"不必关注自己~");
                    }
                } else {
                    new LoginPopupWindow(this).show(v);
                }
                break;
            case R.id.tv_to_comment://发送评论
                // A top-level comment: no reply user id, and "动态" passed as the nickname.
                openCommentDialog(false, "", "动态"/*动态的发布者*/);
                break;
            case R.id.ll_praise_count://点赞
                // Praise needs a token; the reply arrives as message 2.
                String token = SettingUtil.getUserInfo(context).getUserToken();
                if (!TextUtils.isEmpty(token)) {
                    praiseDynamic(String.valueOf(dynamicId));
                } else {
                    new LoginPopupWindow(this).show(v);
                }
                break;
            case R.id.ppv_head:
                // Opens the creator's home page, passing the viewer's own id as well.
                startActivity(OtherPeopleHomePageActivity.newIntent(context, creatorId, SettingUtil.getUserInfo(context).getUserId()));
                break;
            case R.id.tv_dub:
                if (TextUtils.isEmpty(dubId)) return;
                startActivity(UserDubVideoDetailActivity.createDetailIntent(DynamicDetailActivity.this, dubId));
                break;
            // Registered in showVoiceView. The player is fetched and this activity registered on
            // the first tap; after that each tap plays the clip if the player is idle and stops it
            // if it is playing.
            case R.id.fl_voice:
                if (voicePlayer == null) {
                    voicePlayer = MusicPlayerUtil.getInstance();
                    voicePlayer.setOnPlayFinishListener(this);
                    voicePlayer.setOnPlayStartListener(this);
                }

                if (!voicePlayer.isPlaying()) {
                    LogUtil.e("准备播放");
                    voicePlayer.initMediaPlayer("https://media.app.example" + voicePath, -1, true);
                } else {
                    voicePlayer.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开评论Dialog可供外部调用
     * @param replyFlag      是否回复评论 true-回复评论 false=评论动态
     * @param replyUserId    回复评论的用户id
     * @param replyUserNick 回复评论的用户昵称
     */
    public void openCommentDialog(final boolean replyFlag,  final String replyUserId,
                                   final String replyUserNick) {
        showCommentDialog(replyFlag, replyUserId, replyUserNick);
    }

    @Override
    protected void onDestroy() {
        // Covers exits other than the back key and postDynamicEvents(true, ...), such as the
        // system destroying the page; the events are still built, without finishing again.
        if (!isExiting) {
            postDynamicEvents(false, false);
        }
        super.onDestroy();

        // The listeners and the reference are dropped; playback was already stopped in onPause.
        if (voicePlayer != null) {
            voicePlayer.setOnPlayFinishListener(null);
            voicePlayer.setOnPlayStartListener(null);
            voicePlayer = null;
        }
    }

    /**
     * Stops the voice clip whenever the page leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    /**
     * ViewStub.inflate replaces the stub in the hierarchy, so it can run only once; the null check
     * on voiceView guards later calls and keeps the found child views.
     */
    private void showVoiceView( boolean visible) {
        if (voiceView == null) {
            voiceView = ((ViewStub) findViewById(R.id.vs_voiceView)).inflate();
            voiceTimeText = voiceView.findViewById(R.id.tv_voice_time);
            voicePlayIcon = voiceView.findViewById(R.id.iv_voice_play);

            FrameLayout voiceLayout = voiceView.findViewById(R.id.fl_voice);
            voiceLayout.setOnClickListener(this);
        }
        if (visible) {
            voiceView.setVisibility(View.VISIBLE);
        } else {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * isExiting is set before the events are built so onDestroy skips them.
     */
    @Override
    public void onBackPressed() {
        isExiting = true;
        postDynamicEvents(false,false);
        super.onBackPressed();
    }

    /**
     * Restores the static voice icon and, if the background frame animation is running, stops it
     * and rewinds it to frame 0 so the next start begins from the first frame.
     */
    @Override
    public void playFinish(int videoId) {
        voicePlayIcon.clearAnimation();
        voicePlayIcon.setImageResource(R.mipmap.icon_dynamic_voice);

        AnimationDrawable anim = (AnimationDrawable) voicePlayIcon.getBackground();
        if (anim != null) {
            if (anim.isRunning()) {
                anim.stop();
                anim.selectDrawable(0);
            }
        }
    }

    /**
     * Clearing the foreground image lets the background frames show. The background is cast to
     * AnimationDrawable and started.
     */
    @Override
    public void playStart(int videoId) {
        voicePlayIcon.setImageDrawable(null);
        AnimationDrawable anim = (AnimationDrawable) voicePlayIcon.getBackground();
        anim.start();
    }

    /**
     * Menu ids: 1 share, 2 forward, 10 collect, 11 report and 12 delete; any other id does
     * nothing. Share and forward also need coverUrl, and delete checks no login here but asks for
     * confirmation first.
     */
    private void onMenuAction(int id) {
        if (id == 1) {
            //分享
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    String attachment = TIMSendMessageUtils.getShareDynamicMessage("" + dynamicId, content, userName, avatarUrl, coverUrl);
                    FansSelectActivity.startShare(context, "选择分享", true, attachment, false, "");
                }
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (id == 2) {
            //转发
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                if (!TextUtils.isEmpty(coverUrl)) {
                    String attachment = TIMSendMessageUtils.getShareDynamicMessage("" + dynamicId, content, userName, avatarUrl, coverUrl);
                    Intent intent = ShareChooseListActivity.newIntent(context, true, attachment);
                    startActivity(intent);
                }
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (id == 10) {
            //收录
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                collectDynamic("" + dynamicId);
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        }else if (id == 11) {
            //举报
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                // Report type 0 targets the post; comment reports use type 2 with the comment id.
                DynamicReportActivity.start(context, String.valueOf(dynamicId), 0);
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (id == 12) {
            //删除动态
            GeneralUtils.showToastDialog(this, "提示", "确认删除当前图文动态吗？", "取消",
                    "确定", (dialogInterface,  i) -> {
                        dialogInterface.dismiss();
                        deleteDynamic();
                    });
        }
    }

    /**
     * 动态删除、不是评论删除
     */
    private void deleteDynamic() {
        try {
            ApiResponse ar = new ApiResponse();
            ar.put("token", SettingUtil.getUserInfo(context).getUserToken());
            ar.put("dynamicId", dynamicId);
            ar.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(ar.toEncodedParams(), "https://api.app.example/api/app/v1/dynamic/deleteDynamic", handler, 6, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除评论
     *
     * @param commentId
     */
    private void deleteComment( String commentId, int position) {
        try {
            ApiResponse ar = new ApiResponse();
            ar.put("token", SettingUtil.getUserInfo(context).getUserToken());
            ar.put("commentId", commentId);
            ar.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(ar.toEncodedParams(), "https://api.app.example/api/app/v1/dynamic/deleteComment", handler, 8, position, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //展示评论操作弹窗
    private void showCommentPopup(String commentId, int position,  String commentUserId) {
        // Delete is offered to the comment's author or the post's creator; everyone else gets
        // report. commentUserId and creatorId must be non-null for these equals calls.
        boolean isDelete = commentUserId.equals(SettingUtil.getUserId()) || creatorId.equals(SettingUtil.getUserId());
        View view = View.inflate(this, R.layout.popwind_group_member_operate, null);
        TextView btn_invite = view.findViewById(R.id.btn_invite);
        TextView btn_delete = view.findViewById(R.id.btn_delete);
        TextView btn_cannel = view.findViewById(R.id.btn_cannel);
        // Focusable bottom sheet with a transparent background. The page is dimmed to 0.5 while it
        // shows, and the dismiss listener restores the full 1.0.
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setAnimationStyle(R.style.popupstyle_bottom);
        pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(context, (float) 1.0);
            }
        });

        btn_cannel.setOnClickListener(view1 -> dismissWindow(pw, view1));
        if (isDelete) {//评论者本人或动态发布者可删除评论
            btn_invite.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setText("删除");
            btn_delete.setOnClickListener(view12 -> onDeleteCommentClick(pw, commentId, position, view12));
        } else {
            btn_invite.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
            btn_invite.setText("举报");
            btn_invite.setTextColor(GeneralUtils.getColors(R.color.black_000832));
            btn_invite.setOnClickListener(view13 -> onReportCommentClick(pw, commentId, view13));
        }

        pw.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.5f);
    }

    /**
     * View argument only matches the click-listener signature; the popup is dismissed either way.
     */
    private static void dismissWindow( PopupWindow popupWindow,  View v) {
        popupWindow.dismiss();
    }

    /**
     * The stored user id serves as the login check. A report opens the report page with type 2 and
     * the comment id.
     */
    private void onReportCommentClick( PopupWindow pw,  String commentId,  View view) {
        pw.dismiss();
        String token = SettingUtil.getUserId();
        if (TextUtils.isEmpty(token)) {
            new LoginPopupWindow(this).show(praiseLayout);
        } else {
            DynamicReportActivity.start(this, commentId, 2);
        }
    }

    /**
     * The popup closes first, then the delete request goes out with the row position.
     */
    private void onDeleteCommentClick( PopupWindow pw,  String commentId, int position,  View view) {
        pw.dismiss();
        deleteComment(commentId, position);
    }

    /**
     * 播放点赞动效
     */
    private void playPraiseAnimation() {
        likeAnimationView.l();
        LottieComposition composition = (LottieComposition) LottieCompositionFactory.e(this, "praise.json").b();
        if (composition != null) {
            likeAnimationView.setComposition(composition);

            // At start the static icon is hidden and preset to its praised look; at end or cancel
            // the animation view hides and the icon reappears, so the praised state stays once the
            // effect is gone.
            likeAnimationView.a(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    likeCountText.setTextColor(getResources().getColor(R.color.mainPink));
                    likeIcon.setImageResource(R.mipmap.icon_praise_true);
                    likeIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    likeAnimationView.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    likeAnimationView.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            likeAnimationView.setVisibility(View.VISIBLE);
            // Progress goes back to the first frame so each praise replays the whole effect before
            // k() is called.
            likeAnimationView.setProgress(0f);
            likeAnimationView.k();
        }
    }

    /**
     * The keyboard is hidden only when the input method is active and some view holds focus;
     * otherwise nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
