/*
 * Shows the detail screen for one dynamic post, identified by the dynamicId intent extra. It fills
 * the author header, text, images, voice clip, praise avatars and the first page of comments, then
 * lets the user praise, follow, collect, comment, delete, share and report. Each request hands the
 * shared Handler a message code, and the matching case updates fields such as praiseIden, follow,
 * collectIden, praiseCount, commentCount and currPage. onCreate reads the id, binds views,
 * attaches listeners and requests the detail, in that order. Leaving the screen posts EventBus
 * events through setBackData so that other screens can update the post.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicDetailCommentListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicDetailPraiseListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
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
import com.blankj.utilcode.util.SpanUtils;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 动态详情页
 */
@SuppressLint("WrongConstant")
public class DynamicDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener,
        MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart {

    /**
     * View references bound once in initView. tv_follow and tv_dub also get this activity as click
     * listener, tv_dub only when the post links a dub.
     */
    private TextView tv_user_name, tv_dynamic_content, tv_areaName, tv_review_count, tv_praise_count,
            tv_user_sign, tv_follow, tv_dub;
    /**
     * Nine-grid image view that setDynamicInfo fills from the parsed images list. It stays empty
     * when the post has no images.
     */
    public NineGridImageView ngv_img;
    private PortraitPendantImageView ppv_head;
    private RecyclerView rcv, rcv_praise;
    private LinearLayout ll_praise_count, ll_area, ll_praise;

    /**
     * Created on the first successful detail reply and backed by the praiseList instance, so
     * in-place changes to praiseList show up after notifyDataSetChanged.
     */
    private DynamicDetailPraiseListAdapter praiseListAdapter;
    /**
     * Stays null until the first successful detail reply. setDynamicInfo treats null as "first
     * load", and the handler cases check it before touching rows.
     */
    private DynamicDetailCommentListAdapter mAdapter;


    /**
     * Lottie overlay that plays over iv_like when a praise succeeds. iv_like is hidden while it
     * runs.
     */
    private LottieAnimationView animation_view;
    private ImageView iv_like;
    private TextView tv_praise_count2;
    /**
     * Tapping it opens the comment dialog as a plain comment, not a reply.
     */
    private View tv_to_comment;
    /**
     * Both are bound only when showVoiceView inflates the voice stub, so they stay null for posts
     * without a voice clip.
     */
    private TextView tv_voice_time;
    private ImageView iv_voice_play;

    /**
     * Set to this at the start of onCreate, before any method that shows a toast or reads settings
     * through it.
     */
    private Context context;
    /**
     * Values copied from the detail reply. follow is "0" when followed, "1" when not, and empty
     * until a reply carries it. collectIden is "0" when collected.
     */
    private String userName, dynamicContent, collectIden, follow, headPicture, dubId;
    private String praiseIden = "1";//点赞状态 0已点赞 1未点赞
    /**
     * Changed locally by plus or minus one after each successful praise toggle. It is not
     * re-fetched from the server.
     */
    private int praiseCount = 0;
    /**
     * The last 1-based comment page shown; page 1 comes with the detail. Load-more asks for the
     * next one.
     */
    private int currPage = 1;
    /**
     * The default 15 is replaced by the commentPageSize in the detail reply. A page with at least
     * this many rows keeps load-more on: with 15, a page of 15 enables it and a page of 9 turns it
     * off.
     */
    private int commentPageSize = 15;
    /**
     * The total shown in the comment header. It is set from the detail reply, replaced by rowsall
     * after adding a comment, and lowered by one per deleted comment.
     */
    private int commentCount;
    /**
     * Holds -1 when the intent had no dynamicId extra. The detail is still requested with that
     * value.
     */
    private int dynamicId;
    /**
     * The post author's user id. It is compared with the current user id to hide the follow
     * button, allow deletion and grant comment rights.
     */
    private String createId;
    private String voicePath;
    /**
     * Inflated from the ViewStub on first use. Later calls only toggle its visibility.
     */
    private View voiceView;
    /**
     * Created on the first tap on the voice area. Its listeners are cleared again in onDestroy.
     */
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * The same list object the praise adapter holds. On reload it is cleared and refilled rather
     * than replaced, so the adapter keeps seeing it.
     */
    private List<Map<String, Object>> praiseList;
    /**
     * Removed and set to null by stopPageLoading once the first detail reply arrives.
     */
    private PageLoadingView loadingView;
    private TwinklingRefreshLayout refreshLayout;

    //是否允许发起评论
    private boolean isCanComment;
    /**
     * The author's comment setting from the detail reply, or -1 when a blacklist entry is present.
     * Value 2 ties commenting to follow state, and ADD_ATTENTION checks this again.
     */
    private int commentPermit;

    /**
     * Message codes for replies. Each request passes one so its reply reaches the matching handler
     * case. The handler also treats -1 and 0 as failure cases.
     */
    private static final int DYNAMIC_INFO = 1;
    private static final int PRAISE_ADD_AND_CANCEL = 2;
    private static final int SAVE_DYNAMIC_COLLECT = 3;
    private static final int ADD_COMMENT = 4;
    private static final int COMMENT_LIST = 5;
    private static final int DELETE_DYNAMIC = 6;
    private static final int ADD_ATTENTION = 7;
    private static final int DELETE_COMMENT = 8;
    /**
     * Small URL of the first image. Both share targets in shareDynamic do nothing while it is
     * empty, so a post without images cannot be shared there.
     */
    private String smallUrl;
    /**
     * Set when the screen leaves through back or setBackData, so that onDestroy does not post the
     * refresh event a second time.
     */
    private boolean isFinish; //activity是否结束

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Fields are
     * initialised on the main thread here, so every reply is handled on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 goes to NetRequestFailManager together with the loading view, which is null
                // after the first detail reply.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // Generic network failure: shows a toast and closes the load-more footer so it
                // does not keep spinning.
                case 0:
                    ToastUtil.show(context, R.string.network_error);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
                // On success, setBackData(true, true) posts the delete event, posts the refresh
                // event if follow is known, and finishes the screen.
                case DELETE_DYNAMIC://删除图文动态结果
                    String deleteResult = msg.obj.toString();
                    JsonStore deleteResultStore = new JsonStore(deleteResult);
                    if (JsonStore.code0000.equals(deleteResultStore.getRtCode())) {
                        ToastUtil.show(context, "图文动态删除成功!");
                        setBackData(true, true);
                    } else if (JsonStore.code0003.equals(deleteResultStore.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(rcv);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                case PRAISE_ADD_AND_CANCEL:
                    String result = msg.obj.toString();
                    // setPraiseResult decides from the praiseIden held before the request whether
                    // this reply undid or added a praise.
                    setPraiseResult(result);
                    break;
                case DYNAMIC_INFO:
                    if (refreshLayout != null) {
                        // The footer is closed here too, because this reply can come in while a
                        // load-more is still open.
                        refreshLayout.finishLoadmore();
                    }
                    String result1 = msg.obj.toString();
                    setDynamicInfo(result1);
                    break;
                // The same request both adds and removes a collect. On success the value held
                // before the request decides the flip: "0" becomes "1" with the removal toast,
                // anything else becomes "0" with the success toast.
                case SAVE_DYNAMIC_COLLECT:
                    String collectResult = msg.obj.toString();
                    JsonStore collectResultStore = new JsonStore(collectResult);
                    if (JsonStore.code0000.equals(collectResultStore.getRtCode())) {
                        if ("0".equals(collectIden)) {
                            collectIden = "1";
                            ToastUtil.show(context, "取消收录");
                        } else {
                            collectIden = "0";
                            ToastUtil.show(context, "收录成功");
                        }
                    } else if (JsonStore.code0003.equals(collectResultStore.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(rcv);
                    } else {
                        ToastUtil.show(context, "很遗憾，操作失败，请稍候重试~");
                    }
                    break;
                // The reply carries the first page of comments and the total in rowsall, which
                // must be an Integer. The list is replaced and currPage reset to 1, so the next
                // load-more asks for page 2.
                case ADD_COMMENT:
                    String result2 = msg.obj.toString();
                    JsonStore jsonStore = new JsonStore(result2);
                    if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
                        ToastUtil.show(context, "评论成功~");
                        List<Map<String, Object>> dataList = jsonStore.getOutList() == null ?
                                new ArrayList<>() : jsonStore.getOutList();
                        commentCount = (Integer) jsonStore.getPageValue("rowsall");
                        currPage = 1;
                        tv_review_count.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");
                        if (mAdapter != null) {
                            mAdapter.setmData(dataList);
                        }
                    } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(rcv);
                    } else {
                        ToastUtil.show(context, "很遗憾，发表评论失败，请稍候重试~");
                    }
                    break;
                case COMMENT_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    String result3 = msg.obj.toString();
                    setCommentList(result3);
                    break;
                // Follow and unfollow use the same request. On success the stored value flips
                // along with the button text and background. An empty follow matches neither
                // branch and stays unchanged.
                case ADD_ATTENTION:
                    String result4 = msg.obj.toString();
                    JsonStore jsonStore3 = new JsonStore(result4);
                    if (JsonStore.code0000.equals(jsonStore3.getRtCode())) {
                        if ("1".equals(follow)) {
                            tv_follow.setText("已关注");
                            tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d3d5db);
                            follow = "0";
                        } else if ("0".equals(follow)) {
                            tv_follow.setText("+关注");
                            tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            follow = "1";
                        }
                        // With permit 2 only followers may comment, so the right is recomputed
                        // from the new follow value. After following, follow is "0" and commenting
                        // opens.
                        if (commentPermit == 2) {
                            // "0" 为已关注
                            isCanComment = "0".equals(follow);
                        }
                    } else if (JsonStore.code0003.equals(jsonStore3.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(rcv);
                    } else {
                        ToastUtil.show(context, "关注失败~");
                    }
                    break;
                // arg1 is the adapter index captured when the comment was long-pressed, forwarded
                // by requestDeleteComment through HttpUtil.
                case DELETE_COMMENT:
                    String result5 = msg.obj.toString();
                    JsonStore jsonStore4 = new JsonStore(result5);
                    if (JsonStore.code0000.equals(jsonStore4.getRtCode())) {
                        ToastUtil.show(context, "删除评论成功!");
                        int position = msg.arg1;
                        if (mAdapter != null) {
                            mAdapter.removeData(position);
                            // The stored total drops by one for the removed row.
                            commentCount--;
                            tv_review_count.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");
                        }
                    } else if (JsonStore.code0003.equals(jsonStore4.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(context).show(rcv);
                    } else {
                        ToastUtil.show(context, "很遗憾，删除评论失败，请稍候重试~");
                    }
                    break;
            }
        }
    };

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Requests the page after currPage with commentPageSize rows. Right after the detail
        // loads, currPage is 1, so this asks for page 2 with 15 rows by default. The reply goes to
        // COMMENT_LIST.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPageValue("pageno", currPage + 1);
            jsonStore.putPageValue("pagerows", commentPageSize);
            jsonStore.putPojo("dynamicId", dynamicId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(),
                    "https://api.dubapp.example/api/app/v1/dynamic/commentList",
                    handler, COMMENT_LIST, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取动态详情
     */
    private void getDynamicDetail() {
        // The token is added only when the user is logged in, so visitors can still load the post.
        // This runs from onCreate and from the loading view's reload button.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("dynamicId", dynamicId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                jsonStore.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            }
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(),
                    "https://api.dubapp.example/api/app/v1/dynamic/dynamicInfo",
                    handler, DYNAMIC_INFO, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getJumpData() {
        // A missing extra leaves -1. The toast warns the user, but onCreate still goes on and
        // requests the detail with -1.
        dynamicId = getIntent().getIntExtra("dynamicId", -1);
        if (dynamicId == -1) {
            ToastUtil.show(context, "获取动态详情失败，可尝试重新打开详情页面~");
        }
    }

    /**
     * Builds an intent with the dynamicId extra only. The caller starts it.
     */
    public static Intent getJumpIntent(Context context, int dynamicId, String tag) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        return intent;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus or the input method is inactive.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        // The loading view covers fl_parent until the first detail reply calls stopPageLoading.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);

        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, and the layout is used only for its bottom load-more, which
        // pages the comments. Over-scroll is switched by scroll direction in setListener.
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setTargetView(rcv);
        tv_to_comment = findViewById(R.id.tv_to_comment);
        ((TextView) findViewById(R.id.titleTt)).setText("动态详情");

        // The "more" button is built in code as a 32dp round icon inside rl_btn. Clicks go to
        // rl_btn, which opens the operate popup.
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_more_black);
        imageView.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rl_btn.addView(imageView);
        int dp32 = DensityUtil.dip2px(this, 32);
        LayoutUtils.setLayoutParams(imageView, dp32, dp32);

        rl_btn.setOnClickListener(this);

        ppv_head = findViewById(R.id.ppv_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_dub = findViewById(R.id.tv_dub);
        tv_user_sign = findViewById(R.id.tv_user_sign);
        tv_follow = findViewById(R.id.tv_follow);
        tv_dynamic_content = findViewById(R.id.tv_dynamic_content);
        ngv_img = findViewById(R.id.ngv_img);
        tv_areaName = findViewById(R.id.tv_areaName);
        ll_area = findViewById(R.id.ll_area);

        rcv_praise = findViewById(R.id.rcv_praise);
        tv_review_count = findViewById(R.id.tv_review_count);

        ll_praise = findViewById(R.id.ll_praise);
        ll_praise_count = findViewById(R.id.ll_praise_count);
        animation_view = findViewById(R.id.animation_view);

        iv_like = findViewById(R.id.iv_like);
        tv_praise_count2 = findViewById(R.id.tv_praise_count2);
        tv_praise_count = findViewById(R.id.tv_praise_count);

        // Praise avatars scroll in a single horizontal row.
        rcv_praise.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    /**
     * 请求删除评论
     */
    private void requestDeleteComment(String commentId, int index) {
        // The index is forwarded with the request as the message's arg1, so the DELETE_COMMENT
        // case knows which row to remove.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            jsonStore.putPojo("commentId", commentId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubapp.example/api/app/v1/dynamic/deleteComment",
                    handler, DELETE_COMMENT, index, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求删除动态
     */
    private void requestDeleteDynamic() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            jsonStore.putPojo("dynamicId", dynamicId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply reaches the DELETE_DYNAMIC case, which finishes the screen on success.
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubapp.example/api/app/v1/dynamic/deleteDynamic",
                    handler, DELETE_DYNAMIC, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求关注
     */
    private void sendFollowRequest(String createId) {
        // The same call follows or unfollows. The ADD_ATTENTION case works out which from the
        // stored follow value.
        DubRequests.focusUserSimple(handler, createId, ADD_ATTENTION);
    }

    /**
     * 请求点赞
     */
    private void sendPraiseRequest(String dynamicId) {
        // The same call adds or cancels a praise. setPraiseResult flips the state when the reply
        // succeeds.
        DubRequests.praiseDynamic(handler, dynamicId, PRAISE_ADD_AND_CANCEL);
    }

    /**
     * 请求发表评论
     */
    private void sendReviewContent(String commentContent, boolean isReplyUser, String replyUserId,
                                   String replyUserName) {
        // The login check comes first, then the empty-content check. The reply-target fields are
        // sent only for replies, and the keyboard is hidden once the request is sent.
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            new LoginPopupWindow(this).show(rcv);
        } else {
            if (TextUtils.isEmpty(commentContent)) {
                ToastUtil.show(context, "评论内容不能为空~");
            } else {
                try {
                    JsonStore jsonStore = new JsonStore();
                    jsonStore.putPojo("token", userToken);
                    jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                    jsonStore.putPojo("content", commentContent);
                    jsonStore.putPojo("dynamicId", dynamicId);
                    if (isReplyUser) {
                        jsonStore.putPojo("replyUserId", replyUserId);
                        jsonStore.putPojo("replyUserName", replyUserName);
                    }
                    // Asks for one page of rows; the ADD_COMMENT handler replaces the shown list
                    // with whatever comes back.
                    jsonStore.putPageValue("pagerows", commentPageSize);
                    HttpUtil.sendPostEncode(jsonStore.toJson(),
                            "https://api.dubapp.example/api/app/v1/dynamic/addComment",
                            handler, ADD_COMMENT, getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideKeyBorad();
            }
        }
    }

    /**
     * 请求收录
     */
    private void sendSaveRequest(String dynamicId) {
        // The parameter is the post id as a string and shadows the int field. The reply flips
        // collectIden in the SAVE_DYNAMIC_COLLECT case.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dynamicId", dynamicId);
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubapp.example/api/app/v1/dynamic/saveDynamicCollect",
                    handler, SAVE_DYNAMIC_COLLECT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBackData(boolean isOnbackPressed, boolean isDeleteDynamic) {
        // The refresh event is posted only when follow is non-empty. follow only becomes
        // non-empty after a detail response that carries it.
        if (isDeleteDynamic) {
            // The delete event is posted before the refresh event and before finish, so listeners
            // receive both even though this screen is closing.
            EventBus.getDefault().post(new DynamicEvent("dynamic.del"));
        }
        if (!TextUtils.isEmpty(follow)) {
            EventBus.getDefault().post(new DynamicEvent("dynamic.refresh",
                    follow, praiseIden, praiseCount));
        }
        // Only the explicit paths finish here. onBackPressed passes false because
        // super.onBackPressed finishes the screen itself.
        if (isOnbackPressed) {
            isFinish = true;
            finish();
        }
    }

    /**
     * Handles a load-more reply. On failure only a toast appears and currPage stays as it was, so
     * the next load-more asks for the same page again.
     */
    private void setCommentList(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> dataList = jsonStore.getOutList() == null ?
                    new ArrayList<>() : jsonStore.getOutList();
            // Page 1 replaces the adapter data and later pages append. currPage is advanced only
            // once the requested page has loaded.
            currPage++;
            if (currPage == 1) {
                if (mAdapter != null) {
                    mAdapter.setmData(dataList);
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.addAll(dataList);
                }
            }
            // A full page means more rows may exist. For example, 15 rows with page size 15 keep
            // load-more and auto-load on, while 9 rows turn both off and show the adapter's bottom
            // view.
            refreshLayout.setEnableLoadmore(dataList.size() >= commentPageSize);
            refreshLayout.setAutoLoadMore(dataList.size() >= commentPageSize);
            if (mAdapter != null) {
                mAdapter.showBottomView(dataList.size() >= commentPageSize ? false : true);
            }
        } else {
            ToastUtil.show(context, "加载更多评论数据失败~");
        }
    }

    /**
     * Handles both the first load and later reloads from the retry button. The loading view is
     * removed before the result code is checked. A failed reply shows a toast and closes the
     * screen.
     */
    private synchronized void setDynamicInfo(String result) {
        JsonStore jsonStore = new JsonStore(result);
        stopPageLoading();
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            userName = jsonStore.getPojoValue("userName") == null ?
                    "" : jsonStore.getPojoValue("userName").toString();
            String labels = jsonStore.getPojoValue("labels") == null ?
                    "" : jsonStore.getPojoValue("labels").toString();
            String areaName = jsonStore.getPojoValue("areaName") == null ?
                    "" : jsonStore.getPojoValue("areaName").toString();
            dynamicContent = jsonStore.getPojoValue("content") == null ?
                    "" : jsonStore.getPojoValue("content").toString();
            String signature = jsonStore.getPojoValue("signature") == null ?
                    "" : jsonStore.getPojoValue("signature").toString();
            String levelIcon = jsonStore.getPojoValue("levelIcon") == null ?
                    "" : jsonStore.getPojoValue("levelIcon").toString();

            // Defaults keep later checks working when a key is missing: sex "1", praiseIden "1"
            // (not praised) and collectIden "1" (not collected).
            String sex = jsonStore.getPojoValue("sex") == null ?
                    "1" : jsonStore.getPojoValue("sex").toString();
            headPicture = jsonStore.getPojoValue("headPicture") == null
                    ? "" : jsonStore.getPojoValue("headPicture").toString();
            praiseIden = jsonStore.getPojoValue("praiseIden") == null ?
                    "1" : jsonStore.getPojoValue("praiseIden").toString();
            follow = jsonStore.getPojoValue("follow") == null ?
                    "" : jsonStore.getPojoValue("follow").toString();
            // The (int) casts need Integer values in the reply. A missing key falls back to 0, or
            // to 15 for the page size.
            praiseCount = jsonStore.getPojoValue("praiseCount") == null ?
                    0 : (int) jsonStore.getPojoValue("praiseCount");
            createId = jsonStore.getPojoValue("createId") == null ?
                    "" : jsonStore.getPojoValue("createId").toString();
            commentCount = jsonStore.getPojoValue("commentCount") == null ?
                    0 : (int) jsonStore.getPojoValue("commentCount");
            commentPageSize = jsonStore.getPojoValue("commentPageSize") == null ?
                    15 : (int) jsonStore.getPojoValue("commentPageSize");
            collectIden = jsonStore.getPojoValue("collectIden") == null ?
                    "1" : jsonStore.getPojoValue("collectIden").toString();
            String images = jsonStore.getPojoValue("images") == null
                    ? "" : jsonStore.getPojoValue("images").toString();
            String voice = jsonStore.getPojoValue("voice") == null
                    ? "" : jsonStore.getPojoValue("voice").toString();

            dubId = (String) jsonStore.getPojoConverted("dubId", "");
            String videoName = (String) jsonStore.getPojoConverted("videoName", "");
            String faceSurround = jsonStore.getPojoTyped("faceSurround", "");

            // images is a JSON array string parsed into a list of maps. A null or empty parse
            // result leaves the grid and smallUrl untouched.
            Gson gson = new Gson();
            List<Map<String, Object>> imgList = gson.fromJson(images,
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());

            if (imgList != null && !imgList.isEmpty()) {
                ngv_img.notifyDataForMap(imgList, null);
                // Only the first image's small URL is kept, as the thumbnail for share messages.
                Map<String, Object> map = imgList.get(0);
                smallUrl = map.get("smallUrl") == null ? "" : map.get("smallUrl").toString();
            }

            ll_praise_count.setVisibility(View.VISIBLE);
            tv_user_name.setText(userName);
            // Value "1" selects the girl icon, and every other value selects the boy icon, drawn
            // right of the name with its intrinsic bounds.
            if (sex.equals("1")) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_sex_girl);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_user_name.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_sex_boy);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_user_name.setCompoundDrawables(null, null, drawable, null);
            }
            // The dub link appears only when the post references a dub. The click opens that dub's
            // detail through onClick.
            if (!TextUtils.isEmpty(dubId)) {
                tv_dub.setText(videoName);
                tv_dub.setVisibility(View.VISIBLE);
                tv_dub.setOnClickListener(this);
            } else {
                tv_dub.setVisibility(View.GONE);
            }
            // Without labels, the text is shown plainly or hidden when empty. With labels, a pink
            // clickable "#label#" prefix is put before the content. For example, label "abc" and
            // content "hi" show as "#abc#hi".
            if (TextUtils.isEmpty(labels)) {
                if (TextUtils.isEmpty(dynamicContent)) {
                    tv_dynamic_content.setVisibility(View.GONE);
                } else {
                    tv_dynamic_content.setText(dynamicContent);
                    tv_dynamic_content.setVisibility(View.VISIBLE);
                }
            } else {
                // LinkMovementMethod is what passes taps to the ClickableSpan. Without it the
                // label would not open DynamicLabelActivity.
                tv_dynamic_content.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder labelSpan = new SpanUtils()
                        .append("#" + labels + "#")
                        .setForegroundColor(GeneralUtils.getColors(R.color.mainPink))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                DynamicLabelActivity.start(DynamicDetailActivity.this, labels);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(GeneralUtils.getColors(R.color.mainPink));
                                ds.setUnderlineText(false);
                            }
                        })
                        .create();
                tv_dynamic_content.setText(labelSpan.append(dynamicContent));
                tv_dynamic_content.setVisibility(View.VISIBLE);
            }
            setPraiseState(praiseIden, iv_like, praiseCount, tv_praise_count);
            tv_areaName.setText(areaName);
            tv_user_sign.setText(signature);
            tv_review_count.setText("评论 (" + TextUtil.intFormatFloat(commentCount) + ")");
            // Head and level icon paths come back relative and are prefixed with the media host
            // here.
            GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.dubapp.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(ppv_head.getIvLevel(), "https://media.dubapp.example" + levelIcon);
            ppv_head.loadPortraitPendantImg(faceSurround);
            // The author always may comment on their own post, and the follow button is hidden.
            // Other users get rights from the blacklist key and commentPermit.
            if (SettingUtil.getUserId().equals(createId)) {
                tv_follow.setVisibility(View.GONE);
                isCanComment = true;
            } else {
                if ("0".equals(follow)) {
                    tv_follow.setText("已关注");
                    tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                } else if ("1".equals(follow)) {
                    tv_follow.setText("+关注");
                    tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                }
                tv_follow.setVisibility(View.VISIBLE);
                int commentPermit;
                // Any blacklist value denies commenting and stores permit -1. Otherwise a missing
                // permit counts as 0. Values 0, 1 and 3 allow, 2 allows only when follow is "0",
                // and -1 denies. Any other value leaves isCanComment as it was.
                if (jsonStore.getPojoValue("blacklist") == null) {
                    commentPermit = jsonStore.getPojoTyped("commentPermit", 0);
                    this.commentPermit = commentPermit;
                    if (commentPermit != -1) {
                        switch (commentPermit) {
                            case 0:
                            case 1:
                                isCanComment = true;
                                break;
                            case 2:
                                isCanComment = "0".equals(follow);
                                break;
                            case 3:
                                isCanComment = true;
                                break;
                        }
                    } else {
                        isCanComment = false;
                    }
                } else {
                    this.commentPermit = -1;
                    //拉黑
                    isCanComment = false;
                }
            }
            if (TextUtils.isEmpty(areaName)) {
                ll_area.setVisibility(View.GONE);
            } else {
                tv_areaName.setText(areaName);
                ll_area.setVisibility(View.VISIBLE);
            }
            // The voice view is inflated only when a clip exists. If the JSON lacks path or
            // length, the view stays visible without a duration.
            if (!TextUtils.isEmpty(voice)) {
                showVoiceView(true);
                try {
                    JSONObject jsonObject = new JSONObject(voice);
                    voicePath = jsonObject.getString("path");
                    int length = jsonObject.getInt("length");
                    // The length is in milliseconds and is rounded to whole seconds, so 4500
                    // shows as 5.
                    tv_voice_time.setText(String.valueOf(Math.round(length / 1000f)) + "″");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first comment page and the praise list come inside the detail reply. Load-more
            // continues from page 2.
            List<Map<String, Object>> commentList = jsonStore.getPojoValue("commentList") == null ?
                    new ArrayList<>() : (List<Map<String, Object>>) jsonStore.getPojoValue("commentList");
            List<Map<String, Object>> praiseDataList = jsonStore.getPojoValue("praiseList") == null ?
                    new ArrayList<>() : (List<Map<String, Object>>) jsonStore.getPojoValue("praiseList");

            // The first load creates both adapters and adds the item decoration once. Reloads only
            // swap data, because adding the decoration again would stack extra spacing.
            if (mAdapter == null) {//首次生成赞集合
                praiseList = praiseDataList;
                praiseListAdapter = new DynamicDetailPraiseListAdapter(context, praiseList);
                rcv_praise.setHasFixedSize(true);
                rcv_praise.addItemDecoration(new LinearItemDecoration(RecyclerView.HORIZONTAL,
                        DensityUtil.dip2px(this, 4)));
                rcv_praise.setAdapter(praiseListAdapter);
                setPraiseViewVisit();
                mAdapter = new DynamicDetailCommentListAdapter(context, commentList);
                mAdapter.setEmptyResId(R.layout.layout_dynamic_no_comment);
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(this));
                rcv.setAdapter(mAdapter);
                // Long-press passes the row index, comment id and comment author id, which decide
                // between delete and report.
                mAdapter.setLongClickListener((index, id, createId) ->
                        showChangeDubStateDialog(id, index, createId));
            } else {
                mAdapter.setmData(commentList);
                praiseList.clear();
                praiseList.addAll(praiseDataList);
                praiseListAdapter.notifyDataSetChanged();
                ToastUtil.show(context, "刷新成功~");
            }
            // Same full-page rule as setCommentList, applied to the embedded first page.
            refreshLayout.setEnableLoadmore(commentList.size() >= commentPageSize);
            refreshLayout.setAutoLoadMore(commentList.size() >= commentPageSize);
            if (mAdapter != null) {
                mAdapter.showBottomView(commentList.size() < commentPageSize ? true : false);
            }
        } else {
            ToastUtil.show(context, "动态详情加载失败或已删除!");
            finish();
        }
    }

    /**
     * A praiseIden of "0" selects the filled icon with red text. Anything else selects the white
     * outline with white text.
     */
    private void setImgPraiseState(String praiseIden, ImageView iv_like_half,
                                   int praiseCount, TextView tv_praise_count) {
        if ("0".equals(praiseIden)) {
            iv_like_half.setImageResource(R.mipmap.icon_praise_yes);
            tv_praise_count.setTextColor(context.getResources().getColor(R.color.red_e72431));
        } else {
            iv_like_half.setImageResource(R.mipmap.icon_praise_no_white);
            tv_praise_count.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    private void setListener() {
        tv_follow.setOnClickListener(this);
        tv_to_comment.setOnClickListener(this);
        ll_praise_count.setOnClickListener(this);
        ppv_head.setOnClickListener(this);
        // dy > 0 means the list is moving toward its end. Over-scroll is on only then, so the
        // bounce happens at the bottom where load-more lives.
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    refreshLayout.setEnableOverScroll(true);
                } else {
                    refreshLayout.setEnableOverScroll(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // getCommentList asks for the page after currPage.
                getCommentList();
            }
        });
        // The retry button re-requests the whole detail. It exists only until the first reply
        // removes the loading view.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                getDynamicDetail();
            }
        });
    }

    /**
     * On success the state held before the request decides the flip. For example, with praiseIden
     * "1" and count 4, the count becomes 5, "0" is stored, the text reads 5 people and the
     * animation plays. A failure shows the server's note.
     */
    private void setPraiseResult(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            if (praiseIden.equals("0")) {
                tv_praise_count2.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
                iv_like.setImageResource(R.mipmap.icon_praise_false);
                praiseCount--;
                praiseIden = "1";
                // setRefreshPraiseList runs after praiseIden is updated, because its removal check
                // looks for the new value "1".
                setRefreshPraiseList(false);
            } else {
                praiseCount++;
                praiseIden = "0";
                setRefreshPraiseList(true);
                showPraiseAnim();
            }
            tv_praise_count.setText("等" + praiseCount + "人点赞");
            tv_praise_count2.setText(String.valueOf(praiseCount));
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(context, R.string.user_permission_error);
            new LoginPopupWindow(context).show(rcv);
        } else {
            ToastUtil.showToast(jsonStore.getRtNote());
        }
    }

    /**
     * A count of zero clears the summary text, and for example 3 shows as three people. The small
     * counter tv_praise_count2 is always the field, whatever views are passed.
     */
    private void setPraiseState(String praiseIden, ImageView iv_like, int praiseCount,
                                TextView tv_praise_count) {
        if (praiseCount == 0) {
            tv_praise_count.setText("");
        } else {
            tv_praise_count.setText("等" + praiseCount + "人点赞");
        }
        tv_praise_count2.setText(String.valueOf(praiseCount));
        if (praiseIden.equals("0")) {
            iv_like.setImageResource(R.mipmap.icon_praise_true);
            tv_praise_count2.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            iv_like.setImageResource(R.mipmap.icon_praise_false);
            tv_praise_count2.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
        }
    }

    private void setPraiseViewVisit() {
        // The avatar row hides when nobody has praised, and shows again as soon as an entry is
        // inserted.
        if (praiseList.size() > 0) {
            ll_praise.setVisibility(View.VISIBLE);
        } else {
            ll_praise.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the current user's avatar by createId. When un-praising it removes that row and stops.
     * When adding, a match clears flag, so no duplicate is inserted. A new entry goes to position
     * 0, at the front of the row.
     */
    private void setRefreshPraiseList(boolean isAdd) {
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        boolean flag = true;
        for (int i = 0; i < praiseList.size(); i++) {
            if (userInfo.getUserId().equals(praiseList.get(i).get("createId").toString())) {
                if (!isAdd && praiseIden.equals("1")) {
                    praiseListAdapter.removeData(i);
                    break;
                }
                flag = false;
            }
        }
        if (isAdd && flag) {
            Map<String, Object> map = new HashMap<>();
            map.put("headPicture", userInfo.getHeadPicture());
            map.put("createId", userInfo.getUserId());
            map.put("dynamicId", dynamicId);
            map.put("createTime", GlobalUtil.getCurrentTime());
            map.put("userName", userInfo.getUserName());
            if (praiseListAdapter != null) {
                praiseListAdapter.insertDataAndRefresh(map, 0);
            }
        }
        setPraiseViewVisit();
    }

    /**
     * 分享
     */
    private void shareDynamic(int type) {
        // type is the item id chosen in the operate popup: 1 sends to fans, 2 opens the share chat
        // list, 10 collects, 11 reports the post, and 12 deletes after confirmation. Every branch
        // except delete checks login first.
        switch (type) {
            case 1:
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                    new LoginPopupWindow(this).show(rcv);
                } else {
                    if (!TextUtils.isEmpty(smallUrl)) {
                        //分享动态
                        String shareDynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(dynamicId + "",
                                dynamicContent, userName, headPicture, smallUrl);
                        FansSelectActivity.start(context, "选择分享", true, shareDynamicMessage,
                                false, "");
                    }
                }
                break;
            case 2:
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                    new LoginPopupWindow(this).show(rcv);
                } else {
                    if (!TextUtils.isEmpty(smallUrl)) {
                        //分享动态
                        String shareDynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(dynamicId + "",
                                dynamicContent, userName, headPicture, smallUrl);
                        startActivity(ShareChooseListActivity.createShareIntent(context, true,
                                shareDynamicMessage));
                    }
                }
                break;
            case 10://收录
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                    new LoginPopupWindow(this).show(rcv);
                } else {
                    sendSaveRequest(dynamicId + "");
                }
                break;
            case 11://举报
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                    new LoginPopupWindow(this).show(rcv);
                } else {
                    DynamicReportActivity.start(context, String.valueOf(dynamicId), 0);
                }
                break;
            case 12://删除
                // Delete does not check login here. A server code0003 reply leads to the login
                // popup in the DELETE_DYNAMIC case.
                GeneralUtils.showToastDialog(this, "提示", "确认删除当前图文动态吗？", "取消", "确定",
                        (dialog, which) -> {
                            dialog.dismiss();
                            requestDeleteDynamic();
                        });
                break;
        }
    }

    /**
     * The comment's author and the post's author both get Delete, and everyone else gets Report.
     * For example, if A comments on B's post, A and B see Delete and C sees Report.
     */
    private void showChangeDubStateDialog(String commentId, int index, String createId) {
        boolean isCommentOrDynamicOwner;
        String currUserId = SettingUtil.getUserId();
        if (createId.equals(currUserId)) {
            isCommentOrDynamicOwner = true;
        } else {
            isCommentOrDynamicOwner = this.createId.equals(currUserId);
        }
        View popView1 = View.inflate(this, R.layout.popwind_group_member_operate, null);
        TextView btn_invite = (TextView) popView1.findViewById(R.id.btn_invite);
        TextView btn_delete = (TextView) popView1.findViewById(R.id.btn_delete);
        TextView btn_cannel = (TextView) popView1.findViewById(R.id.btn_cannel);
        final PopupWindow popupWindow = new PopupWindow(popView1,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        // A transparent background keeps the popup itself see-through. The rest of the screen is
        // dimmed to 0.5 alpha below and set back to 1.0 when the popup is dismissed.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(context, (float) 1.0);
            }
        });
        btn_cannel.setOnClickListener(v -> popupWindow.dismiss());
        if (isCommentOrDynamicOwner) {
            btn_invite.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setText("删除");
            btn_delete.setOnClickListener(v -> {
                popupWindow.dismiss();
                requestDeleteComment(commentId, index);
            });
        } else {//普通用户仅评论有举报
            btn_invite.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
            btn_invite.setText("举报");
            btn_invite.setTextColor(GeneralUtils.getColors(R.color.black_000832));
            btn_invite.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (TextUtils.isEmpty(SettingUtil.getUserId())) {
                    new LoginPopupWindow(this).show(ll_praise);
                } else {
                    // Report type 2 marks a comment, while shareDynamic uses 0 for the post
                    // itself.
                    DynamicReportActivity.start(this, commentId, 2);
                }
            });
        }
        popupWindow.showAtLocation(rcv, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, (float) 0.5);
    }

    /**
     * Old listeners are removed first, so repeated praises do not stack callbacks. The asset is
     * loaded synchronously on every call, and nothing plays if it fails to load.
     */
    private void showPraiseAnim() {
        animation_view.removeAllAnimatorListeners();
        LottieComposition praise = LottieCompositionFactory.fromAssetSync(this,
                "praise.json").getValue();
        if (praise != null) {
            animation_view.setComposition(praise);
            animation_view.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    tv_praise_count2.setTextColor(getResources().getColor(R.color.mainPink));
                    iv_like.setImageResource(R.mipmap.icon_praise_true);
                    iv_like.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation_view.setVisibility(View.GONE);
                    iv_like.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation_view.setVisibility(View.GONE);
                    iv_like.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animation_view.setVisibility(View.VISIBLE);
            animation_view.setProgress(0);
            animation_view.playAnimation();
        }
    }

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the null check
     * on voiceView makes sure inflation and view binding run a single time.
     */
    private void showVoiceView(boolean visible) {
        if (voiceView == null) {
            ViewStub viewStub = findViewById(R.id.vs_voiceView);
            voiceView = viewStub.inflate();
            tv_voice_time = voiceView.findViewById(R.id.tv_voice_time);
            iv_voice_play = voiceView.findViewById(R.id.iv_voice_play);
            FrameLayout fl_voice = voiceView.findViewById(R.id.fl_voice);
            fl_voice.setOnClickListener(this);
        }
        if (visible){
            voiceView.setVisibility(View.VISIBLE);
        } else {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * A null context is ignored, so callers do not need to check for it.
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
     * Removing and nulling the view makes later calls do nothing, so both the success and the
     * failure path of setDynamicInfo can call this.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // isFinish is set before setBackData so that onDestroy skips posting the refresh event a
        // second time.
        isFinish = true;
        setBackData(false, false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dub:
                if (TextUtils.isEmpty(dubId)) {
                    return;
                }
                startActivity(UserDubVideoDetailActivity.getJumpIntent(this, dubId));
                break;
            // A tap stops playback if the player is playing and otherwise plays the clip from the
            // media host plus voicePath. The start and finish callbacks animate the icon.
            case R.id.fl_voice:
                if (musicPlayerUtil == null) {
                    musicPlayerUtil = MusicPlayerUtil.getInstance();
                    musicPlayerUtil.setOnPlayFinishListener(this);
                    musicPlayerUtil.setOnPlayStartListener(this);
                }
                if (musicPlayerUtil.isPlaying()) {
                    musicPlayerUtil.stop();
                } else {
                    LogUtil.e("准备播放");
                    musicPlayerUtil.initMediaPlayer("https://media.dubapp.example" + voicePath, -1, true);
                }
                break;
            case R.id.backRl:
                // Posts the refresh event and finishes the screen without posting a delete event.
                setBackData(true, false);
                break;
            case R.id.tv_to_comment:
                showReplayCommentPopup(false, "", "动态");
                break;
            case R.id.tv_follow://关注
                // Following needs a login and is refused for the author's own post. Otherwise the
                // same request toggles follow.
                String currUserId = SettingUtil.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(currUserId)) {
                    if (currUserId.equals(createId)) {
                        ToastUtil.show(context, "不必关注自己~");
                        break;
                    }
                    //关注人
                    sendFollowRequest(createId);
                } else {
                    new LoginPopupWindow(this).show(view);
                }
                break;
            case R.id.ll_praise_count://点赞
                if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                    sendPraiseRequest(dynamicId + "");
                } else {
                    new LoginPopupWindow(this).show(view);
                }
                break;
            case R.id.rl_btn://更多操作
                // The menu opens only after the detail has set createId. The collected flag and
                // the own-post flag choose which items it lists, and the chosen item's id goes to
                // shareDynamic.
                if (!TextUtils.isEmpty(createId)) {
                    OperatePopupWindow window = new OperatePopupWindow(this);
                    window.setOperateType(1);
                    window.setTitle("更多操作");
                    window.showForDynamicDetailData("0".equals(collectIden),
                            !TextUtils.isEmpty(createId) && createId.equals(SettingUtil.getUserInfo(context)
                                    .getUserId()));
                    window.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                        @Override
                        public void onOperate(OperateItem item) {
                            shareDynamic(item.getId());
                        }
                    });
                    window.show(view);
                }
                break;
            case R.id.ppv_head://进入个人主页
                // Opens the author's home page, passing the current user's id along with the
                // author's.
                startActivity(OtherPeopleHomePageActivity.getJumpIntent(context, createId,
                        SettingUtil.getUserInfo(context).getUserId()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail2);
        // context must be set before getJumpData, which can show a toast. Views must be bound
        // before setListener attaches to them, and the detail request runs last.
        this.context = this;
        getJumpData();
        initView();
        setListener();
        getDynamicDetail();
    }

    @Override
    protected void onDestroy() {
        // A destroy that did not pass through back or setBackData still posts the refresh event
        // once.
        if (!isFinish) {
            setBackData(false, false);
        }
        super.onDestroy();
        // The player comes from getInstance, so its listeners are cleared to stop it calling back
        // into this destroyed screen.
        if (musicPlayerUtil != null) {
            musicPlayerUtil.setOnPlayFinishListener(null);
            musicPlayerUtil.setOnPlayStartListener(null);
            musicPlayerUtil = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicPlayerUtil != null) {
            // Playback stops whenever the screen loses the foreground.
            musicPlayerUtil.stop();
        }
    }

    @Override
    public void playFinish(int position) {
        // Puts back the static voice icon and stops the background frame animation at its first
        // frame.
        iv_voice_play.clearAnimation();
        iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
            drawable.selectDrawable(0);
        }
    }

    @Override
    public void playStart(int position) {
        // Clearing the foreground image lets the background AnimationDrawable show while it runs.
        // The background must be an AnimationDrawable for this cast to work.
        iv_voice_play.setImageDrawable(null);
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.start();
    }

    public void showCommentDialog(boolean isReplayUser, String replyUserId, String replyUserName) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        // The dialog is in reply mode only when a reply user id is given. A plain comment from
        // tv_to_comment passes an empty id.
        builder.setReplay(!TextUtils.isEmpty(replyUserId), replyUserName);
        builder.setOnClickListener(new CommentShowDialog.OnSubmitListener() {
            @Override
            public void submit(CommentShowDialog commentDialog, String etContent) {
                // The check uses the builder's trimmed text, so input made only of spaces is
                // rejected. The untrimmed etContent is what gets sent.
                if (TextUtils.isEmpty(builder.getText().trim())) {
                    ToastUtil.showToast("请输入评论内容");
                } else {
                    commentDialog.dismiss();
                    sendReviewContent(etContent, isReplayUser, replyUserId, replyUserName);
                }
            }
        });
        Dialog dialog = builder.Create();
        if (dialog == null) {
            return;
        }
        // When comments are restricted, the input is disabled with an explanatory hint, but the
        // dialog still opens.
        if (!isCanComment) {
            EditText et = builder.getEt();
            et.setHint("该作者设置了评论限制，当前不可评论");
            et.setEnabled(false);
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        dialog.show();
        // The keyboard opens 200 ms later through the handler, after the dialog has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                builder.openInputMethod();
            }
        }, 200);
    }

    public void showReplayCommentPopup(boolean isReplayUser, String replayUserId,
                                       String replayUserName) {
        // Forwards unchanged to showCommentDialog.
        showCommentDialog(isReplayUser, replayUserId, replayUserName);
    }
}
