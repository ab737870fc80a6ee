/*
 * Shows one user's dub: it fetches the dub by id, fills a header with author, praise, rank and
 * credits, plays the video, and pages through its comments. Each request posts its result to the
 * single handler with its own message code, and the handler sends it to a parse method. The start
 * order is onCreate, readIntentExtras, setupContent, then fetchDubDetail; code 1 runs
 * bindDubDetail, which starts fetchComments and the player. Shared fields such as dubId, pageNo,
 * praiseState, permitType and commentAllowed link these steps. A tab bar and the RecyclerView
 * follow each other's position, guarded by the tabLinkEnabled flag.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiyVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubDetailEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubDownloadFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.InviteCommentEvent;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicReportActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.CommentListAdapter2;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubVideoRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.adapter.VideoDetailMoreVideoAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.show.service.DubDownloadService;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubCommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import callback.OnSubItemClickListener;

import network.ApiResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import refresh.RefreshListenerAdapter;

/**
 * Implements OnClickListener so header, bottom-bar and stub views can all register `this` and be
 * routed through one switch in onClick. The two MusicPlayerUtil callbacks start and reset the
 * voice animation of the expert voice comment.
 */
@SuppressLint("WrongConstant")
public class UserDubVideoDetailActivity extends BaseActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {

    /**
     * Used only for load-more, because initViews turns pull-to-refresh off. The load-more listener
     * is installed only when the first comment page arrives (handler case 2).
     */
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout commentLayout;
    private NiceVideoPlayer videoPlayer;
    private ImageView returnTopIcon;
    private TextView dubButton;//立即配音
    private FrameLayout parentLayout;//页面父布局
    private LottieAnimationView loadingAnimation;//动画
    private PageLoadingView pageLoadingView;//空白页
    private LinearLayout shareLayout; //转发Layout
    private String coverPath;
    private String videoPath;
    private String userName;
    private String videoName;
    private String headPicture;
    private String authorId;
    /**
     * Read from the "DUB_ID" extra. It is sent with every request here and compared against
     * InviteCommentEvent ids, so it must be set before setupContent runs.
     */
    private String dubId;//跳转配音详情需要，视频详情需要
    private CommentListAdapter2 commentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Built in setupListeners to align the target row with the top of the list. scrollToTab reuses
     * the same instance for every tab jump.
     */
    private LinearSmoothScroller smoothScroller;
    /**
     * Last tab index chosen by scrolling or by scrollToTab. onScrolled compares against it so the
     * same tab is not re-selected on every scroll frame.
     */
    private int tabPosition;//导航位置
    private XTabLayout tabLayout;
    /**
     * While false, scroll events do not move the tab bar and a tab callback does not start a
     * scroll. This stops tab clicks and list scrolling from driving each other in a loop. It is
     * set back to true when scrolling goes idle, 500 ms after scrollToTab, or in the tab callback.
     */
    private boolean tabLinkEnabled;//切换导航后是否继续触发RV滚动事件
    /**
     * One-based comment page. fetchComments and a successful comment post reset it to 1. The
     * load-more listener increments it before requesting, so the request asks for the next page.
     */
    private int pageNo = 1;
    private View headerView;//头部视图
    /**
     * Set only through createPushIntent's "isPush" extra. When true, handleBack opens
     * IndexActivity instead of simply going back.
     */
    private boolean fromPush;//是否是推送过来的
    /**
     * Holds the server's "praiseIden" text. bindDubDetail shows the filled praise icon for "0" and
     * the empty icon for "1", and handler case 4 swaps between the two after each successful
     * praise request.
     */
    private String praiseState;
    private ImageView likeIcon;
    private LinearLayout likeLayout;
    private LottieAnimationView praiseAnimation;
    private TextView userNameView;
    private TextView signatureView;
    private TextView fansCountView;
    private ImageView sexIcon;
    private TextView playCountView;
    private TextView followButton;
    private TextView praiseCountView;
    /**
     * Kept as text and parsed with Integer.parseInt on every update. It therefore must hold plain
     * integer text, which bindDubDetail ensures by defaulting to "0".
     */
    private String praiseCount;
    private PortraitPendantImageView headView;
    private TextView timeView;
    private TextView commentTitle;
    private LinearLayout noCommentLayout;
    private ImageView noDataIcon;
    private TextView noDataText;
    private TextView sofaRuleView;
    /**
     * 0 when the section lists the author's other dubs (code 13), 1 when it lists recommended
     * videos (code 14). openDubDetail and the "more" link choose their target screen from it.
     */
    private int recommendType;//相关视频数据来源
    /**
     * Stays null until showRecommendSection inflates its stub. A non-null value makes later calls
     * return early, and onNewIntent clears it so new content can build the section again.
     */
    private LinearLayout recommendLayout;//推荐模块
    private TextView rankMoreView;
    private LinearLayout rankLayout;
    private RecyclerView rankRecycler;
    /**
     * Created lazily on the first voice-comment tap. onDestroy stops it and clears both listeners.
     */
    private MusicPlayerUtil musicPlayer;//音频播放器
    private LottieAnimationView voicePlayAnimation;//音频播放动画
    private TextView voiceTimeView;//音频播放时长
    private FrameLayout voiceLayout;//音频播放Layout
    /**
     * Path relative to the media host. The voice click handler prefixes it with the host before
     * playback.
     */
    private String commentFilePath;
    private CircleImageView starCommentPic;
    private TextView starCommentUserName;
    private TextView starCommentDesc;
    private TextView dubScoreView;//配音评分
    /**
     * Holds the most recent comment dialog builder. submitComment reads the typed text from it,
     * and openInputMethod, run after a delay, calls into it.
     */
    private DubCommentShowDialog.Builder commentDialogBuilder;//评论Dialog
    private String videoId;
    /**
     * Sofa rule text from the comment list response, set only when "sofa" is 1. The rule link
     * opens a prompt only when this is non-empty.
     */
    private String sofaRuleText;
    /**
     * The author's comment permission from "commentPermit": -1 none, 0, 1 and 3 everyone, 2 only
     * followers. A blacklisted viewer is forced to -1.
     */
    private int permitType;
    /**
     * Decides whether the comment dialog's input is enabled. It is true for the author, follows
     * the permitType rules for others, and is recomputed after a follow toggle when permitType is
     * 2.
     */
    private boolean commentAllowed;
    /**
     * Inflated from a stub only when the viewer is the author and no expert review exists yet.
     * onInviteCommentEvent hides it once the invitation is done.
     */
    private View inviteCommentView;//邀请评论按钮

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://网络错误
                    if (refreshLayout != null) refreshLayout.r();
                    // Skips the toast once the activity is finishing, so no message shows after
                    // the page has been left.
                    if (!isFinishing()) ToastUtil.showToast(R.string.network_error);
                    break;
                case 1://配音详情
                    bindDubDetail(msg.obj.toString());
                    break;
                case 2:// 评论数据请求成功
                    // The listener is set here so load-more can only start after the first page is
                    // in. Each load increments pageNo and uses code 7, which appends rows instead
                    // of replacing them.
                    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                        @Override
                        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                            super.onLoadMore(refreshLayout);
                            pageNo++;
                            fetchCommentPage(7);
                        }
                    });
                    handleCommentListResponse(msg.obj.toString());
                    break;
                case 3://关注用户
                    ApiResponse response3 = new ApiResponse(msg.obj.toString());
                    // The button state flips only after a "0000" reply, so a failed request leaves
                    // it unchanged. Under permission type 2 commenting depends on following, so
                    // commentAllowed is re-derived from the new state.
                    if ("0000".equals(response3.getCode())) {
                        followButton.setSelected(!followButton.isSelected());
                        if (followButton.isSelected()) {
                            followButton.setText("已关注");
                            followButton.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            GeneralUtils.showFollowSnackToast(recyclerView, UserDubVideoDetailActivity.this, headPicture, userName);
                        } else {
                            followButton.setText("+关注");
                            followButton.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                        }

                        if (permitType == 2) commentAllowed = followButton.isSelected();

                    } else if (ApiResponse.PERMISSION_ERROR.equals(response3.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(recyclerView);
                    }
                    break;
                case 4://点赞
                    ApiResponse response4 = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response4.getCode())) {
                        // Example: with praiseState "0" and praiseCount "12", success makes them
                        // "1" and "11" and shows the empty icon. From "1" and "12" it becomes "0"
                        // and "13", and the filled icon appears through playPraiseAnimation's
                        // start callback.
                        if ("0".equals(praiseState)) {
                            praiseState = "1";
                            praiseCount = (Integer.parseInt(praiseCount) - 1) + "";
                            praiseCountView.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));

                            likeIcon.setImageResource(R.mipmap.icon_praise_false);
                            praiseCountView.setTextColor(getResources().getColor(R.color.black_383C50));
                        } else if ("1".equals(praiseState)) {
                            praiseState = "0";
                            praiseCount = (Integer.parseInt(praiseCount) + 1) + "";
                            praiseCountView.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));

                            //显示点赞记录
                            GeneralUtils.showPraiseSnackToast(recyclerView, UserDubVideoDetailActivity.this, headPicture, userName);
                            playPraiseAnimation();
                        }
                    } else if (ApiResponse.PERMISSION_ERROR.equals(response4.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.showToast(response4.getMessage());
                    }
                    break;
                case 5: //评论配音
                    ApiResponse response5 = new ApiResponse(msg.obj.toString());
                    // After a successful post the list reloads from page 1 with code 6, so rows
                    // are replaced rather than appended. It then scrolls to the top.
                    if ("0000".equals(response5.getCode())) {
                        ToastUtil.showCenter(UserDubVideoDetailActivity.this, "☺成功发表评论~");
                        pageNo = 1;
                        fetchCommentPage(6);
                        recyclerView.scrollToPosition(0);
                    } else if (ApiResponse.PERMISSION_ERROR.equals(response5.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "评论失败");
                    }
                    break;
                case 6://评论页码数据请求成功
                    if (refreshLayout != null) refreshLayout.r();
                    handleCommentPageResponse(msg.obj.toString());
                    break;
                case 7://加载更多评论请求成功
                    if (refreshLayout != null) refreshLayout.r();
                    ApiResponse response7 = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response7.getCode())) {
                        List<Map<String, Object>> list = response7.getList();

                        // An empty or null page only shows a no-data toast.
                        if (list == null || list.size() == 0) {
                            ToastUtil.show(UserDubVideoDetailActivity.this, R.string.no_data);
                        } else {
                            if (commentAdapter != null) commentAdapter.addAll(list);
                        }

                        // A page holding fewer than 14 rows is the last one. Example: 14 rows
                        // keeps load-more on, while 9 rows turns it off and shows the adapter's
                        // bottom view.
                        if (refreshLayout != null && list != null) {
                            refreshLayout.setEnableLoadmore(list.size() >= 14);
                            refreshLayout.setAutoLoadMore(list.size() >= 14);
                            if (commentAdapter != null)
                                commentAdapter.showBottomView(list.size() < 14);
                        }
                    }
                    break;
                case 9://删除评论
                    String deleteResult = msg.obj.toString();
                    ApiResponse response9 = new ApiResponse(deleteResult);
                    if (ApiResponse.SUCCESS.equals(response9.getCode())) {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "删除评论成功!");
                        // deleteComment passes the row position with code 9, and it is read back
                        // here from arg1 to pick the row to remove.
                        int position = msg.arg1;
                        if (commentAdapter != null)
                            commentAdapter.removeDataAndNotifyAll(position);
                        //更新评论条数
                        commentTitle.setText("评论 (" + TextUtil.intFormatFloat(commentAdapter.getDataCount()) + ")");
                        refreshCommentEmptyState();//更新展示效果
                    } else if (ApiResponse.PERMISSION_ERROR.equals(response9.getCode())) {
                        ToastUtil.show(UserDubVideoDetailActivity.this, R.string.user_permission_error);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "很遗憾，删除评论失败，请稍候重试~");
                    }
                    break;
                case 10: //点评论赞
                    String praiseResult = msg.obj.toString();
                    ApiResponse response10 = new ApiResponse(praiseResult);
                    if (ApiResponse.SUCCESS.equals(response10.getCode())) {
                        int position = msg.arg1;
                        // Computes the comment's next praise state and count from the row without
                        // changing the row itself. The result travels inside a DubDetailEvent of
                        // type 2. Example: isPraise "1" with praise_count 5 gives state "0" and
                        // count 4.
                        HashMap<String, Object> item = (HashMap<String, Object>) commentAdapter.getData().get(position);
                        if (item != null) {
                            int praiseCount = 0;
                            if (item.get("praise_count") != null) {
                                // The cast requires praise_count to arrive as an Integer. A
                                // missing value counts as 0.
                                praiseCount = (int) item.get("praise_count");
                            }

                            String isPraise = item.get("isPraise") == null ? "0" : item.get("isPraise").toString();

                            String state;
                            if ("1".equals(isPraise)) {//已点赞
                                praiseCount -= 1;
                                state = "0";
                            } else {
                                praiseCount += 1;
                                state = "1";
                            }

                            // 通知item刷新
                            EventBus.getDefault().l(new DubDetailEvent(2, dubId, position, state, praiseCount));
                        }
                    } else if (ApiResponse.PERMISSION_ERROR.equals(response10.getCode())) {
                        ToastUtil.show(UserDubVideoDetailActivity.this, R.string.user_permission_error);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(UserDubVideoDetailActivity.this, "很遗憾，点赞失败，请稍候重试~");
                    }
                    break;
                case 11://热门推荐
                    String recommendResult = msg.obj.toString();
                    ApiResponse response11 = new ApiResponse(recommendResult);
                    if (ApiResponse.SUCCESS.equals(response11.getCode())) {
                        ToastUtil.showToastCenter("☺ 推荐成功");
                        UserDubRecommendActivity.start(UserDubVideoDetailActivity.this, 0);
                    } else if (ApiResponse.PERMISSION_ERROR.equals(response11.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                        new LoginPopupWindow(UserDubVideoDetailActivity.this, true).show(recyclerView);
                    } else {
                        // Uses the server message when there is one and a fixed apology otherwise.
                        String errorMsg = TextUtils.isEmpty(response11.getMessage()) ? "很遗憾，推荐失败，请稍候重试~" : response11.getMessage();
                        ToastUtil.showToastCenter("😥 " + errorMsg);
                    }
                    break;
                case 12:// 配音下载
                    handleDownloadResponse(msg.obj.toString());
                    break;
                case 13:// 作者其他配音
                    // Codes 13 and 14 share one parser. The second argument tells author's dubs
                    // (0) from recommended videos (1).
                    handleRelatedVideosResponse(msg.obj.toString(), 0);
                    break;
                case 14://推荐视频
                    handleRelatedVideosResponse(msg.obj.toString(), 1);
                    break;
                case -1:
                    // Removes the loading animation and puts the blank-page view back if it is
                    // detached. It then hands that view and the code in arg1 to
                    // NetRequestFailManager to show the failure state.
                    if (loadingAnimation != null) {
                        loadingAnimation.c();
                        loadingAnimation.setVisibility(View.GONE);
                        parentLayout.removeView(loadingAnimation);
                    }
                    if (pageLoadingView.getParent() == null)
                        parentLayout.addView(pageLoadingView);
                    new NetRequestFailManager(pageLoadingView, msg.arg1);
                    break;
            }
        }
    };

    /***
     * 评论区状态更新
     **/
    private void refreshCommentEmptyState() {
        if (commentAdapter.getDataCount() > 0) {
            noCommentLayout.setVisibility(View.GONE);
            rankLayout.setVisibility(View.GONE);
            if (recommendLayout != null) recommendLayout.setVisibility(View.GONE);
        } else {
            noCommentLayout.setVisibility(View.VISIBLE);
            rankLayout.setVisibility(View.VISIBLE);
            if (recommendLayout != null) recommendLayout.setVisibility(View.VISIBLE);

            noDataIcon.setImageResource(R.mipmap.icon_no_resource);
            noDataText.setText("地球转得好慢，因为缺了您的评论~");
            sofaRuleView.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the first comment page (code 2). "rowsall" is the total across all pages, while the
     * list size counts only this page. The sofa prompt is checked only on page 1 with no comments.
     * This method also installs the adapter's row callbacks, and an empty page starts
     * fetchOtherDubs so the area is not blank.
     */
    private void handleCommentListResponse(String data) {
        ApiResponse response2 = new ApiResponse(data);
        if ("0000".equals(response2.getCode())) {
            List<Map<String, Object>> list = response2.getList();
            // The int cast requires "rowsall" to be present and numeric.
            int rowsAll = (int) response2.getValue("rowsall");

            if (list != null) {
                if (rowsAll == 0) {
                    if (pageNo == 1) {
                        int sofa = (int) response2.getValueOrDefault("sofa", 0);
                        updateSofaState(sofa);
                        if (sofa == 1) {
                            sofaRuleText = (String) response2.getValueOrDefault("rule", "");
                        }
                    }
                    noCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    noCommentLayout.setVisibility(View.GONE);
                }
                int count = list.size();
                refreshLayout.setEnableLoadmore(count >= 14);
                refreshLayout.setAutoLoadMore(count >= 14);

                //评论回调
                commentAdapter.setCommentActionListener(this::showCommentOperateMenu);
                //评论配音回调
                commentAdapter.setCommentCallback(dubId -> {
                    if (dubId != null && !"".equals(dubId)) {
                        launch(this, dubId);
                    }
                });

                commentAdapter.setCommentData(list);

                if (count == 0) {
                    rankLayout.setVisibility(View.VISIBLE);
                    fetchOtherDubs();
                } else {
                    rankLayout.setVisibility(View.GONE);
                }
                if (commentAdapter != null) commentAdapter.showBottomView(count < 14);
            }
            commentTitle.setText("评论(" + rowsAll + ")");
            // The comment tab is always last: "简介" is added first, the comment tab second, and
            // "高手点评" is inserted at index 1. So the last tab gets the total count.
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) {
                XTabLayout.Tab tab = tabLayout.getTabAt(tabCount - 1);
                if (tab == null) return;
                tab.t("评论(" + rowsAll + ")");
            }
        } else {
            ToastUtil.show(UserDubVideoDetailActivity.this, R.string.data_load_error);
        }
    }

    /**
     * 处理相关数据返回
     *
     * @param type 0 配音  1 视频
     */
    private void handleRelatedVideosResponse(String data, int type) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            if (type == 0) {//TA的好声音/作品
                if (list == null || list.isEmpty()) {
                    boolean isOpenPush = SPUtils.getInstance().getBoolean("custom_push", true);
                    if (isOpenPush) likeVideo();
                } else {
                    showRecommendSection(list, 0);
                }
            } else {//查看更多
                if (list != null) {
                    showRecommendSection(list, 1);
                }
            }
        } else if (ApiResponse.PERMISSION_ERROR.equals(response.getCode())) {
            new LoginPopupWindow(UserDubVideoDetailActivity.this).show(recyclerView);
        } else {
            String msg = response.getMessage();
            ToastUtil.showLongToast(msg);
        }
    }

    //展示编剧信息
    private void showRulesInfo(List<Map<String, Object>> rules) {
        if (rules != null) {
            if (rules.size() == 1) {
                return;
            }
            headerView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            FrameLayout rulePanel = headerView.findViewById(R.id.fl_rule_info);
            rulePanel.removeAllViews();
            if (rules.size() == 2) {
                View view = View.inflate(this, R.layout.layout_rulers_info, rulePanel);
                for (int i = 0; i < rules.size(); i++) {
                    Map<String, Object> bean = rules.get(i);
                    // authorId must already be set, which bindDubDetail does before calling this
                    // method.
                    String createId = bean.get("userId") == null ? "" : bean.get("userId").toString();//编剧Id
                    if (authorId.equals(createId)) {//过滤重复数据
                        continue;
                    }
                    String headPicture = bean.get("headPicture") == null ? "" : bean.get("headPicture").toString();//头像
                    String ruleDesc = bean.get("ruleName") == null ? "" : bean.get("ruleName").toString();
                    String userName = bean.get("userName") == null ? "" : bean.get("userName").toString();
                    String signature = bean.get("signature") == null ? "" : bean.get("signature").toString();

                    CircleImageView headView = view.findViewById(R.id.iv_rule);
                    TextView nameView = view.findViewById(R.id.tv_user_name);
                    TextView ruleView = view.findViewById(R.id.tv_rule_name);
                    TextView signatureView = view.findViewById(R.id.tv_rule_mome);

                    // Image paths are relative and are prefixed with the media host.
                    GlobalUtil.imageLoad(headView, "https://media.example" + headPicture);
                    ruleView.setText("/" + ruleDesc);
                    nameView.setText(userName);
                    if (TextUtils.isEmpty(signature)) {
                        signatureView.setVisibility(View.GONE);
                    } else {
                        signatureView.setText(signature);
                        signatureView.setVisibility(View.VISIBLE);
                    }

                    view.setOnClickListener(view1 -> openUserHome(createId, view1));
                }
            } else if (rules.size() == 3) {
                View view = View.inflate(this, R.layout.layout_rulers_info2, rulePanel);
                int j = 0;
                for (int i = 0; i < rules.size(); i++) {
                    Map<String, Object> bean = rules.get(i);
                    String createId = bean.get("userId") == null ? "" : bean.get("userId").toString();//编剧Id
                    if (authorId.equals(createId)) {//过滤重复数据
                        continue;
                    }
                    String headPicture = bean.get("headPicture") == null ? "" : bean.get("headPicture").toString();//头像
                    String ruleDesc = bean.get("ruleName") == null ? "" : bean.get("ruleName").toString();
                    String userName = bean.get("userName") == null ? "" : bean.get("userName").toString();

                    // j counts the entries already shown, so the first non-author entry fills slot
                    // 1 and every later one writes into slot 2.
                    if (j == 0) {
                        CircleImageView headView = view.findViewById(R.id.iv_portrait1);
                        TextView nameView = view.findViewById(R.id.tv_user_name);
                        TextView ruleView = view.findViewById(R.id.tv_rule_name1);
                        GlobalUtil.imageLoad(headView, "https://media.example" + headPicture);
                        ruleView.setText(ruleDesc);
                        nameView.setText(userName);
                        j++;
                        view.findViewById(R.id.ll_rule_1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserDubVideoDetailActivity.this.startActivity(OtherPeopleHomePageActivity.newIntent(UserDubVideoDetailActivity.this, createId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserId()));
                            }
                        });
                    } else {
                        CircleImageView headView = view.findViewById(R.id.iv_portrait2);
                        TextView nameView = view.findViewById(R.id.tv_user_name2);
                        TextView ruleView = view.findViewById(R.id.tv_rule_name2);
                        GlobalUtil.imageLoad(headView, "https://media.example" + headPicture);
                        ruleView.setText(ruleDesc);
                        nameView.setText(userName);

                        view.findViewById(R.id.ll_rule_2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserDubVideoDetailActivity.this.startActivity(OtherPeopleHomePageActivity.newIntent(UserDubVideoDetailActivity.this, createId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserId()));
                            }
                        });
                    }
                }
            }
            rulePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses a reloaded first page (code 6). It replaces the adapter data and treats a null list
     * as zero rows. Unlike handleCommentListResponse it installs no callbacks and starts no
     * related-dub request. It also shows or hides the recommend section.
     */
    private void handleCommentPageResponse(String data) {
        ApiResponse response6 = new ApiResponse(data);
        if ("0000".equals(response6.getCode())) {
            List<Map<String, Object>> list = response6.getList();
            int rowsAll = (int) response6.getValue("rowsall");
            if (rowsAll == 0) {
                if (pageNo == 1) {
                    int sofa = (int) response6.getValueOrDefault("sofa", 0);
                    updateSofaState(sofa);
                    if (sofa == 1) {
                        sofaRuleText = (String) response6.getValueOrDefault("rule", "");
                    }
                }
                noCommentLayout.setVisibility(View.VISIBLE);
            } else {
                noCommentLayout.setVisibility(View.GONE);
            }
            int count;
            if (list == null) {
                count = 0;
            } else {
                count = list.size();
            }
            refreshLayout.setEnableLoadmore(count >= 14);
            refreshLayout.setAutoLoadMore(count >= 14);
            commentAdapter.setCommentData(list);
            if (commentAdapter != null) commentAdapter.showBottomView(count < 14);
            if (count == 0) {
                rankLayout.setVisibility(View.VISIBLE);
                if (recommendLayout != null) recommendLayout.setVisibility(View.VISIBLE);
            } else {
                rankLayout.setVisibility(View.GONE);
                if (recommendLayout != null) recommendLayout.setVisibility(View.GONE);
            }
            commentTitle.setText("评论(" + rowsAll + ")");
        } else {
            ToastUtil.show(UserDubVideoDetailActivity.this, R.string.data_load_error);
        }
    }

    /***
     * 更新抢沙发提示
     */
    private void updateSofaState(int sofa) {
        if (sofa == 1) {
            noDataIcon.setImageResource(R.mipmap.icon_comment_sofa);
            noDataText.setText("抢沙发 得积分");
            sofaRuleView.setVisibility(View.VISIBLE);
            sofaRuleView.setOnClickListener(this);
        } else {
            noDataIcon.setImageResource(R.mipmap.icon_no_resource);
            noDataText.setText("地球转得好慢，因为缺了您的评论~");
            sofaRuleView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView because it looks up the activity's views. It builds the
     * loading overlay and the two adapter views (intro header and comment block). It adds the "简介"
     * tab and then the comment tab, whose index the rest of the class relies on.
     */
    private void initViews() {
        parentLayout = findViewById(R.id.fl_parent);

        commentAdapter = new CommentListAdapter2(this, new ArrayList<>());
        pageLoadingView = new PageLoadingView(this);

        loadingAnimation = new LottieAnimationView(this);
        // A repeat count of -1 makes the loading animation loop until hideLoading stops it.
        loadingAnimation.setRepeatCount(-1);
        LottieCompositionFactory.d(this, "anim_dub_loading.json").f(this::onLoadingAnimationLoaded);
        parentLayout.addView(loadingAnimation);

        commentLayout = findViewById(R.id.ll_comment);
        dubButton = findViewById(R.id.tv_dub);

        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refresh);
        tabLayout = findViewById(R.id.tab);
        shareLayout = findViewById(R.id.ll_share);
        returnTopIcon = findViewById(R.id.iv_return_top);
        videoPlayer = findViewById(R.id.nice_video_player);
        refreshLayout.setTargetView(recyclerView);
        // Inflated without a parent because the adapter places it as the list header.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_dub_detail_introduction, null);
        headView = headerView.findViewById(R.id.ppv_head);
        likeIcon = headerView.findViewById(R.id.iv_like);
        praiseAnimation = headerView.findViewById(R.id.animation_view);
        fansCountView = headerView.findViewById(R.id.tv_fans_count);
        praiseCountView = headerView.findViewById(R.id.tv_follow_count);
        followButton = headerView.findViewById(R.id.tv_follow);
        userNameView = headerView.findViewById(R.id.tv_user_name);
        signatureView = headerView.findViewById(R.id.tv_user_mome);
        playCountView = headerView.findViewById(R.id.tv_dub_play_count);
        sexIcon = headerView.findViewById(R.id.iv_user_sex);
        timeView = headerView.findViewById(R.id.tv_time);
        likeLayout = headerView.findViewById(R.id.ll_add_like);
        rankMoreView = headerView.findViewById(R.id.tv_rank_more);
        rankLayout = headerView.findViewById(R.id.ll_rank);
        FrameLayout advContainer = headerView.findViewById(R.id.fl_adv_sdk);
        View advView = headerView.findViewById(R.id.v_adv_line);

        rankRecycler = headerView.findViewById(R.id.rcv_rank_content);
        // 添加 header "简介"
        commentAdapter.setHeader(headerView);
        tabLayout.F(tabLayout.newTab().t("简介"));

        //添加 content "评论"
        View commentView = LayoutInflater.from(this).inflate(R.layout.item_dub_detail_comment, null);
        commentTitle = commentView.findViewById(R.id.tv_comment_title);
        noCommentLayout = commentView.findViewById(R.id.ll_no_comment);
        noDataIcon = commentView.findViewById(R.id.iv_no_data);
        noDataText = commentView.findViewById(R.id.tv_no_data);
        sofaRuleView = commentView.findViewById(R.id.tv_sofa_rule);

        // The comment block is given to the adapter as a single view, so the title, empty state
        // and sofa link all live inside the list.
        commentAdapter.setNoCommentView(commentView);
        tabLayout.F(tabLayout.newTab().t("评论 ( 0 ) "));
        // Gives a 16:9 player from the screen width using integer division. Example: a width of
        // 1080 gives 1080 / 16 = 67, then 67 * 9 = 603.
        int videoHeight = ScreenUtils.getScreenWidth() / 16 * 9;
        // Sizes the empty-comment area to fill what remains below the player and bars. Example: a
        // height of 2340 gives 2340 - 603 - dip2px(138).
        int layoutHeight = ScreenUtils.getScreenHeight() - videoHeight - DensityUtil.dip2px(this, 138f);
        LayoutUtils.setLayoutHeight(noCommentLayout, layoutHeight);

        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(true);
        videoPlayer.setSavePosition(true);
        int statusHeight = DensityUtil.getStatusBarHeight(this);
        LayoutUtils.setLayoutParams(videoPlayer, -1, videoHeight);

        // From KitKat onward the status bar is translucent, so the back icon is pushed down by the
        // status bar height plus a 10 dp margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) returnTopIcon.getLayoutParams();
            int marginL = DensityUtil.dip2px(this, 10.0f);
            params.setMargins(marginL, statusHeight + marginL, 0, 0);
            returnTopIcon.setLayoutParams(params);
        }

        recyclerView.setHasFixedSize(true);
        // The manager is kept in a field because onScrolled and scrollToTab query its first
        // visible position.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        returnTopIcon.setVisibility(View.VISIBLE);

        // The retry button on the blank page repeats the detail request.
        pageLoadingView.setOnReLoadClickListener(() -> fetchDubDetail());
        returnTopIcon.setOnClickListener(this::onReturnTopClicked);
    }

    //分享
    private void shareDub() {
        DubShareModel model = new DubShareModel();
        model.setUserName(userName);
        model.setCoverPath(coverPath);
        model.setVideoName(videoName);
        model.setDubId(dubId);
        model.setHeadPicture(headPicture);
        model.setVideoPath("https://media.example" + videoPath);
        ShareSdkUtil.showShare(this, model, shareLayout);
    }

    // 展示相关数据
    private void showRecommendSection(List<Map<String, Object>> list, int type) {
        if (recommendLayout != null) return;
        this.recommendType = type;
        View view = ((ViewStub) headerView.findViewById(R.id.vs_dub_work)).inflate();
        TextView titleView = view.findViewById(R.id.tv_dub_recommend_title);
        TextView moreView = view.findViewById(R.id.tv_dub_more);
        recommendLayout = view.findViewById(R.id.ll_dub_recommend);
        RecyclerView recyclerView = view.findViewById(R.id.rcv_dub_recommend);
        recommendLayout.setVisibility(View.VISIBLE);

        titleView.setText(type == 0 ? "TA的作品" : "推荐视频");
        moreView.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Auto-measure is on so the horizontal list sizes its height to its items inside the
        // scrolling header.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        });

        VideoDetailMoreVideoAdapter adapter = new VideoDetailMoreVideoAdapter(this, list);
        adapter.setClickListener(dubId -> openDubDetail(dubId));
        recyclerView.setAdapter(adapter);
    }

    //播放点赞动画
    private void playPraiseAnimation() {
        praiseAnimation.l();
        LottieComposition praiseComposition = LottieCompositionFactory.e(this, "praise.json").b();
        if (praiseComposition != null) {
            praiseAnimation.setComposition(praiseComposition);
            praiseAnimation.a(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    praiseCountView.setTextColor(getResources().getColor(R.color.mainPink));
                    likeIcon.setImageResource(R.mipmap.icon_praise_true);
                    likeIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    praiseAnimation.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    praiseAnimation.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            praiseAnimation.setVisibility(View.VISIBLE);
            praiseAnimation.setProgress(0.0f);
            praiseAnimation.k();
        }
    }

    /**
     * 音频播放动画
     *
     * @param name 动画JSON文件
     */
    private void loadVoiceAnimation(String name) {
        try {
            LottieCompositionFactory.d(this, name).f(this::onVoiceAnimationLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //绑定数据，主要刷新头部
    private void bindDubDetail(String data) {
        hideLoading();
        ApiResponse response = new ApiResponse(data);
        if ("0000".equals(response.getCode())) {
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
            List<Map<String, Object>> headerData = new ArrayList<>();

            // The cast requires createTime to be a Long. A missing value becomes 0, which hides
            // the date further down.
            long createTime = response.getField("createTime") == null ? 0 : (long) response.getField("createTime");
            praiseCount = response.getField("praiseCount") == null ? "0" : response.getField("praiseCount").toString();
            String userLevelIcon = response.getField("levelIcon") == null ? "" : response.getField("levelIcon").toString();
            String signature = response.getField("signature") == null ? "" : response.getField("signature").toString();
            String sex = response.getField("sex") == null ? "0" : response.getField("sex").toString();
            int fansCount = response.getField("fansCount") == null ? 0 : (int) response.getField("fansCount");
            headPicture = response.getField("headPicture") == null ? "" : response.getField("headPicture").toString();
            videoPath = response.getField("videoPath") == null ? "" : response.getField("videoPath").toString();
            coverPath = response.getField("coverPath") == null ? "" : response.getField("coverPath").toString(); //视频封面图
            userName = response.getField("userName") == null ? "" : response.getField("userName").toString();
            videoName = response.getField("videoName") == null ? "" : response.getField("videoName").toString();
            praiseState = response.getField("praiseIden") == null ? "" : response.getField("praiseIden").toString(); //0-点赞  1-取消点赞
            videoId = response.getField("videoId") == null ? "" : response.getField("videoId").toString(); //视频Id
            List<Map<String, Object>> rankList = response.getField("sales") == null ? new ArrayList<>() : (List<Map<String, Object>>) response.getField("sales");
            // createId has no default, because authorId is compared against the viewer and the
            // credits later.
            authorId = response.getField("createId").toString();
            int playCount = response.getFieldOrDefault("playCount", 1);
            int authType = response.getFieldOrDefault("authType", 0);
            String score = response.getFieldOrDefault("score", "");
            String faceSurround = response.getFieldOrDefault("faceSurround", "");

            //获取高手点评数据
            if (!TextUtils.isEmpty(score)) {
                View expertCommentView = LayoutInflater.from(this).inflate(R.layout.item_dub_detail_star_comment, null);

                starCommentPic = expertCommentView.findViewById(R.id.iv_comment_pic);
                starCommentUserName = expertCommentView.findViewById(R.id.tv_comment_user_name);
                dubScoreView = expertCommentView.findViewById(R.id.tv_dub_score);//评分
                starCommentDesc = expertCommentView.findViewById(R.id.tv_comment_desc);
                voiceLayout = expertCommentView.findViewById(R.id.fl_voice);
                voiceTimeView = expertCommentView.findViewById(R.id.tv_voice_time);//语音时长
                voicePlayAnimation = expertCommentView.findViewById(R.id.lt_voice_play);

                String commentHeadPicture = response.getFieldOrDefault("commentHeadPicture", "");//评论人头像
                String commentUserName = response.getFieldOrDefault("commentUserName", "");//评论人昵称
                String commentText = response.getFieldOrDefault("commentText", "");//评论内容
                commentFilePath = response.getFieldOrDefault("commentFilePath", "");//语音评论
                String commentUserId = response.getFieldOrDefault("commentUserId", "");//评论人的id

                View v = expertCommentView.findViewById(R.id.v_comment_line);
                LayoutUtils.setLayoutWidth(v, ScreenUtils.getScreenWidth());
                dubScoreView.setText(score);
                GlobalUtil.imageLoadRoundPic(starCommentPic, "https://media.example" + commentHeadPicture);
                starCommentUserName.setText(commentUserName);
                if (!TextUtils.isEmpty(commentText)) {
                    starCommentDesc.setText(commentText);
                    starCommentDesc.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(commentFilePath)) {
                    long commentFileLength = response.getFieldOrDefault("commentFileLength", 1000L);
                    // The length is in milliseconds and is divided as longs. Example: 4500 becomes
                    // 4 and shows as 4″. The default of 1000 shows 1″.
                    voiceTimeView.setText(String.format(Locale.CHINESE, "%d″", Math.round(commentFileLength / 1000L)));
                    voiceTimeView.setVisibility(View.VISIBLE);

                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceLayout.setOnClickListener(this);
                }

                starCommentPic.setOnClickListener(view2 -> openUserProfile(commentUserId, view2));
                commentAdapter.setStarCommentView(expertCommentView);
                Map<String, Object> bean = new HashMap<>();
                bean.put("type", "TYPE_STAR_COMMENT");
                headerData.add(bean);
                // Inserted at index 1 so "简介" stays first and the comment tab stays last.
                tabLayout.G(tabLayout.newTab().t("高手点评"), 1);
            } else {
                String commentStatus = response.getFieldOrDefault("commentStatus", "");//评论状态 0 拒绝 1 同意 默认空
                if (authorId.equals(SettingUtil.getUserId()) && TextUtils.isEmpty(commentStatus)) {
                    ViewStub viewStub = headerView.findViewById(R.id.vs_invitation_comment);
                    inviteCommentView = viewStub.inflate();
                    TextView inviteButton = inviteCommentView.findViewById(R.id.tv_invitation_comment);
                    inviteButton.setOnClickListener(this);
                }
            }

            returnTopIcon.setVisibility(View.GONE);
            headView.loadAllImagesNoScheme(headPicture, userLevelIcon, faceSurround);//头像+级别+悬浮
            // Integer.parseInt needs praiseCount to be integer text, or it throws here.
            String formatCount = TextUtil.intFormatFloat2(Integer.parseInt(praiseCount));
            praiseCountView.setText(formatCount);
            userNameView.setText(userName);
            playCountView.setText(String.format("播放数：%s次", TextUtil.intFormatFloat2(playCount)));
            fansCountView.setText(String.format(Locale.CHINESE, "已经有%d人关注%s", fansCount, userName));

            if (sex.equals("1")) {
                sexIcon.setImageResource(R.mipmap.icon_sex_girl_big);
            } else {
                sexIcon.setImageResource(R.mipmap.icon_sex_boy_big);
            }
            //资质认证
            if (authType == 1) {
                GeneralUtils.drawableRight(userNameView, R.mipmap.icon_official_account);
            } else if (authType == 2) {
                GeneralUtils.drawableRight(userNameView, R.mipmap.icon_certified_account);
            }
            if (TextUtils.isEmpty(signature)) {
                signatureView.setVisibility(View.GONE);
            } else {
                signatureView.setText(signature);
            }

            if (createTime != 0) {
                timeView.setText(DateUtil.format3(createTime, "yyyy年MM月dd日"));
                timeView.setVisibility(View.VISIBLE);
            } else
                timeView.setVisibility(View.GONE);

            if ("0".equals(praiseState)) {
                praiseCountView.setTextColor(getResources().getColor(R.color.mainPink));
                likeIcon.setImageResource(R.mipmap.icon_praise_true);
            } else if ("1".equals(praiseState)) {
                praiseCountView.setTextColor(getResources().getColor(R.color.black_383C50));
                likeIcon.setImageResource(R.mipmap.icon_praise_false);
            }

            //作者是当前用户时不可关注，否则可以
            if (authorId.equals(SettingUtil.getUserId())) {
                followButton.setVisibility(View.GONE);
                commentAllowed = true;
            } else {
                followButton.setVisibility(View.VISIBLE);
                // "0" means following and "1" means not following. A missing value counts as not
                // following.
                String isFollow = response.getFieldOrDefault("isFollow", "1");//0 已关注 1 未关注
                if ("0".equals(isFollow)) {
                    followButton.setSelected(true);
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                } else if ("1".equals(isFollow)) {
                    followButton.setSelected(false);
                    followButton.setText("+关注");
                    followButton.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                }

                // A non-null "blacklist" field blocks commenting outright, whatever the permit
                // value.
                if (response.getField("blacklist") == null) {//非拉黑状态，可以进行评论
                    permitType = response.getFieldOrDefault("commentPermit", 0);
                    // Values -1 to 3 map as shown, and type 2 allows comments only while
                    // following. Any other value leaves commentAllowed at its previous value.
                    switch (permitType) {
                        case -1://不可评论
                            commentAllowed = false;
                            break;
                        case 0://所有人可评论
                        case 1:
                            commentAllowed = true;
                            break;
                        case 2:
                            if ("0".equals(isFollow)) {
                                commentAllowed = true;
                            }
                            break;
                        case 3:
                            commentAllowed = true;
                            break;
                    }
                } else {//拉黑状态，不可评论
                    permitType = -1;
                    commentAllowed = false;
                }
            }

            String remark = response.getField("remark") == null ? "" : response.getField("remark").toString();
            TextView describeView = headerView.findViewById(R.id.tv_rule_desc);
            if (!TextUtils.isEmpty(remark)) {
                describeView.setText(remark);
                describeView.setVisibility(View.VISIBLE);
            } else {
                describeView.setVisibility(View.GONE);
            }

            List<Map<String, Object>> rules = response.getField("rules") == null ? null : (List<Map<String, Object>>) response.getField("rules");
            showRulesInfo(rules);
            // An empty "sales" list hides the rank strip. Otherwise a horizontal, auto-measuring
            // list shows it.
            if (rankList == null || rankList.size() == 0) {
                rankLayout.setVisibility(View.GONE);
            } else {
                rankRecycler.setHasFixedSize(true);
                rankRecycler.setNestedScrollingEnabled(false);
                rankRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                DubVideoRankRcvAdapter adapter = new DubVideoRankRcvAdapter(this, rankList);
                adapter.setListener(new OnSubItemClickListener() {
                    @Override
                    public void onClick(String position) {
                        // 跳转到配音详情
                        UserDubVideoDetailActivity.this.startActivity(createDetailIntent(UserDubVideoDetailActivity.this, position));
                    }
                });
                rankRecycler.setAdapter(adapter);
                rankLayout.setVisibility(View.VISIBLE);
            }

            //设置点击事件
            followButton.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            rankMoreView.setOnClickListener(this);
            headView.setOnClickListener(this);
            dubButton.setOnClickListener(this);

            // The header rows go in the same order as the tabs (optional star review, then the
            // no-comment block), and onScrolled treats the first visible list position as a tab
            // index.
            Map<String, Object> bean = new HashMap<>();
            bean.put("type", "TYPE_NO_COMMENT");
            headerData.add(bean);

            commentAdapter.setHeaderData(headerData);
            commentAdapter.getData().addAll(headerData);
            recyclerView.setAdapter(commentAdapter);

            // 获取评论列表
            fetchComments();

            // Subtitles pick the DIY controller. Without them the standard controller is used.
            List<Map<String, Object>> subTitles = (List<Map<String, Object>>) response.getField("subTitles");
            if (subTitles == null) {
                setupVideoPlayer("https://media.example" + videoPath, videoName);
            } else {
                setupDiyVideoPlayer("https://media.example" + videoPath, videoName, subTitles);
            }
        } else {
            ToastUtil.show(this, "配音已被作者删除！");
            finish();
        }
    }

    //下载视频返回结果处理
    private void handleDownloadResponse(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            String path = (response.getField("filePath") == null ? "" : response.getField("filePath").toString());//视频地址地址
            if (!TextUtils.isEmpty(path)) {//开启下载服务
                Intent intent = new Intent(this, DubDownloadService.class);
                intent.putExtra("filePath", "https://media.example" + path);
                intent.putExtra("fileName", GeneralUtils.getRandomName(videoName));
                intent.setAction("DubDownloadService.download");
                GeneralUtils.startService(this, intent);
            } else {
                ToastUtil.showToast("资源没找到，下载终止!");
            }
        } else if (ApiResponse.PERMISSION_ERROR.equals(response.getCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            new LoginPopupWindow(UserDubVideoDetailActivity.this).show(recyclerView);
        } else if (ApiResponse.INTEGRAL_NOT_ENOUGH.equals(response.getCode())) {// 积分不足
            ToastUtil.showLongToast(response.getMessage());
            boolean hasJump = SPUtils.getInstance().getBoolean("UserDubVideoDetailActivity", false);
            if (!hasJump) {
                SPUtils.getInstance().put("UserDubVideoDetailActivity", true);
                MyIntegralActivity.launch(this);
            }
        } else {
            ToastUtil.showToast(response.getMessage());
        }
    }

    /**
     * A null context is ignored. No "isPush" extra is added, so the new screen treats back as a
     * normal back.
     */
    public static void launch(Context context, String dubId) {
        if (context == null) return;
        Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
        intent.putExtra("DUB_ID", dubId);
        context.startActivity(intent);
    }

    //弹出下载提示
    private void showDownloadConfirm() {
        GeneralUtils.showToastDialog(UserDubVideoDetailActivity.this, "下载到本地",
                "下载完成后可在内部存储/DCIM/Camera(相册)中查看。", "取消", "下载",
                this::onDownloadConfirmed);
    }

    /**
     * Stops and detaches the loading animation and the blank page. The blank page is then dropped
     * (set to null), so it is not reused after the first successful detail.
     */
    private void hideLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.c();
            loadingAnimation.setVisibility(View.GONE);
            parentLayout.removeView(loadingAnimation);
        }

        if (pageLoadingView != null) {//移除空白页
            pageLoadingView.stopLoading();
            pageLoadingView.setVisibility(View.GONE);
            parentLayout.removeView(pageLoadingView);
            pageLoadingView.stopLoading();
            pageLoadingView = null;
        }
    }

    //获取Intent传递信息
    private void readIntentExtras() {
        Intent intent = getIntent();
        dubId = intent.getStringExtra("DUB_ID");
        fromPush = intent.getBooleanExtra("isPush", false);
    }

    //下载配音
    private void requestDownload() {
        if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
            boolean applySD = GeneralUtils.applyExternalStoragePower(this,
                    "需要授权存储空间权限，以存放下载的配音作品视频。",
                    new PermissionUtils.SimpleCallback() {//获取权限回调
                        @Override
                        public void onGranted() {
                            showDownloadConfirm();
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showPermissionDialog(UserDubVideoDetailActivity.this, "需要授权存储空间权限，以存放下载的配音作品视频。");
                        }
                    });
            if (applySD) showDownloadConfirm();
        } else {
            new LoginPopupWindow(UserDubVideoDetailActivity.this).show(recyclerView);
        }
    }

    /***
     * 跳转配音详情
     */
    public static Intent createDetailIntent(Context context, String dubId) {
        Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
        intent.putExtra("DUB_ID", dubId);
        return intent;
    }

    /***
     * 跳转配音详情
     *
     * @param fromPush 是否来自推送
     */
    public static Intent createPushIntent(Context context, String dubId, boolean fromPush) {
        Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
        intent.putExtra("DUB_ID", dubId);
        intent.putExtra("isPush", fromPush);
        return intent;
    }

    //配置并开始播放视频
    private void setupVideoPlayer(String filePath, String title) {
        if (videoPlayer != null) {
            videoPlayer.setPlayerType(111);
            String proxyUrl = MyApplication.getProxy(MyApplication.getContext()).getProxyUrl(filePath, true);
            videoPlayer.setUp(proxyUrl, null);

            TxVideoPlayerController controller;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            } else {
                controller = new TxVideoPlayerController(this);
            }

            boolean canDubRecommend = (boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canDubRecommend) controller.showRecommendView(true);
            controller.setShareBtnText("下载");
            controller.setTitle(title);
            controller.setCanDownLoad(true);
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void share() {
                    requestDownload();//下载
                }

                @Override
                public void recommend() {
                    showRecommendDialog();
                }

                @Override
                public void backActivity() {
                    handleBack();
                }

                @Override
                public void downLoad() {
                    requestDownload();
                }
            });

            //添加结束之后的视频封面
            if (!TextUtils.isEmpty(coverPath)) {
                ImageView imageView = controller.imageView();
                GlobalUtil.imageLoadNoDefault(imageView, "https://media.example" + coverPath);
            }

            videoPlayer.setController(controller);
            videoPlayer.start();

            if (!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
                ToastUtil.show(this, "当前处于移动网络!");
            }
        }
    }

    private void setupDiyVideoPlayer(String filePath, String title, List<Map<String, Object>> subTitles) {
        if (videoPlayer != null) {
            videoPlayer.setPlayerType(111);
            String proxyUrl = MyApplication.getProxy(MyApplication.getContext()).getProxyUrl(filePath, true);
            videoPlayer.setUp(proxyUrl, null);

            DiyVideoPlayerController controller;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                controller = new DiyVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            } else {
                controller = new DiyVideoPlayerController(this);
            }
            boolean canDubRecommend = (boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canDubRecommend) controller.showRecommendView(true);
            controller.setShareBtnText("下载");
            controller.setTitle(title);
            controller.setCanDownLoad(true);

            // Converts the server's list of maps into DiySubTitle objects by a JSON round trip
            // through Gson. The map keys must match DiySubTitle's field names.
            Gson gson = new Gson();
            String json = gson.toJson(subTitles);
            List<DiySubTitle> diySubTitles = gson.fromJson(json, new TypeToken<List<DiySubTitle>>() {
            }.getType());
            controller.setDiyPlay(true, diySubTitles);

            controller.setClickListener(new DiyVideoPlayerController.OnPlayerListener() {
                @Override
                public void share() {
                    requestDownload();//下载
                }

                @Override
                public void recommend() {
                    showRecommendDialog();
                }

                @Override
                public void backActivity() {
                    handleBack();
                }

                @Override
                public void downLoad() {
                    requestDownload();
                }
            });

            videoPlayer.setController(controller);
            videoPlayer.start();

            if (!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
                ToastUtil.show(this, "当前处于移动网络!");
            }
        }
    }

    /**
     * A null composition is ignored. Otherwise the voice view gets the new composition from frame
     * 0.
     */
    private void onVoiceAnimationLoaded(LottieComposition composition) {
        if (composition != null) {
            voicePlayAnimation.c();
            voicePlayAnimation.setComposition(composition);
            voicePlayAnimation.setFrame(0);
            voicePlayAnimation.k();
        }
    }

    /**
     * Sends the download request, whose reply arrives as code 12.
     */
    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestDubDownload();
    }

    /**
     * Posted 500 ms after scrollToTab so the smooth scroll can settle before scroll events move
     * the tabs again.
     */
    private void enableTabLink() {
        tabLinkEnabled = true;
    }//恢复联动

    /**
     * Shown only the first time the rule dialog appears. Its button then opens the invitation
     * screen.
     */
    private void onInviteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        InvitationToCommentActivity.start(this, dubId);
    }

    /****
     * 打开相册查看下载的文件
     */
    private void onOpenGalleryConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        openGallery();
    }

    /**
     * Static because it only closes the dialog.
     */
    private static void onDismissClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    //热门推荐
    private void onRecommendConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestHotRecommend();
    }

    //打开用户主页
    private void openUserHome(String createId, View v) {
        UserDubVideoDetailActivity.this.startActivity(OtherPeopleHomePageActivity.newIntent(UserDubVideoDetailActivity.this, createId, SettingUtil.getUserInfo(MyApplication.getContext()).getUserId()));
    }

    /**
     * A null composition leaves the loading view empty. Otherwise it gets the looping loading
     * animation.
     */
    private void onLoadingAnimationLoaded(LottieComposition composition) {
        if (composition != null) {
            loadingAnimation.c();
            loadingAnimation.setComposition(composition);
            loadingAnimation.k();
        }
    }

    /**
     * The top-left icon behaves exactly like the system back.
     */
    private void onReturnTopClicked(View v) {
        handleBack();
    }

    /**
     * Reporting needs a logged-in user. The comment id is passed to DynamicReportActivity with
     * type 1.
     */
    private void onReportClicked(PopupWindow popupWindow, String commentId, View v) {
        popupWindow.dismiss();
        if (TextUtils.isEmpty(SettingUtil.getUserId())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            DynamicReportActivity.start(this, commentId, 1);
        }
    }

    private static void onCancelPopupClicked(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * Called 200 ms after the dialog shows, so the dialog window exists before the keyboard is
     * requested.
     */
    private void openInputMethod() {
        commentDialogBuilder.openInputMethod();
    }

    /**
     * 点我的时候进行评论请求
     */
    private void submitComment(String userId, String userName, DubCommentShowDialog dialog, String content) {
        if (TextUtils.isEmpty(commentDialogBuilder.getText().trim())) {
            ToastUtil.show(this, "请输入评论内容");
            return;
        }
        dialog.dismiss();
        String token = SettingUtil.getUserInfo(this).getUserToken();
        try {
            ApiResponse request = new ApiResponse();
            request.addParam("dubId", dubId);
            if (!TextUtils.isEmpty(userId)) {
                request.addParam("replyUserId", userId);
                request.addParam("replyUserName", userName);
            }
            request.addParam("token", token);
            request.addParam("currentTime", GlobalUtil.getCurrentTime());
            request.addParam("commentText", commentDialogBuilder.getText());
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.example/api/app/v1/vshow/dubCommentSubmit", handler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //于视频详情之间跳转回调
    private void openDubDetail(String dubId) {
        if (videoPlayer != null) videoPlayer.release();
        if (recommendType == 0) {
            UserDubVideoDetailActivity.launch(this, dubId);
        } else {
            VideoDetailActivity.start(this, dubId);
        }
    }

    //打开点评人主页
    private void openUserProfile(String createId, View v) {
        OtherPeopleHomePageActivity.start(this, createId, SettingUtil.getUserId());
    }

    /**
     * The order matters: views exist only after setContentView, setupListeners needs the layout
     * manager and tabs from initViews, and the detail request comes last. onNewIntent calls it
     * again to rebuild the whole page.
     */
    private void setupContent() {
        setContentView(R.layout.activity_user_dub_video_detail2);
        initViews();
        setupListeners();
        fetchDubDetail();
    }

    /***
     * 热门推荐
     */
    private void showRecommendDialog() {
        String userId = SettingUtil.getUserInfo(this).getUserId();
        if (TextUtils.isEmpty(userId)) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            boolean canDubRecommend = (boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canDubRecommend) {
                GeneralUtils.showToastDialog(UserDubVideoDetailActivity.this, "",
                        getResources().getString(R.string.dub_recommended), "取消", "确定推荐",
                        this::onRecommendConfirmed);
            } else {
                ToastUtil.showCenter(getApplicationContext(), "😥 您的等级不够~");
            }
        }
    }

    //删除评论
    private void deleteComment(String commentId, int position) {
        try {
            ApiResponse response = new ApiResponse();
            response.addParam("token", SettingUtil.getUserInfo(this).getUserToken());
            response.addParam("commentId", commentId);
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/vshow/deleteDubComment", handler, 9, position, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理返回及回退
    private void handleBack() {
        if (videoPlayer != null) {
            if (videoPlayer.isFullScreen() && videoPlayer.exitFullScreen()) {
                return;
            }
            if (videoPlayer.isTinyWindow() && videoPlayer.exitTinyWindow()) {
                return;
            }
        }

        //如果是推送跳转过来的，则需要直接打开主页面
        if (fromPush) {
            startActivity(IndexActivity.newIntent(this, "", false));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    //初始化滚动监听器
    private void setupListeners() {
        tabLinkEnabled = true;
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                // 对齐到顶部
                return SNAP_TO_START;
            }
        };

        // 导航栏与RV联动
        tabLayout.E(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void a(XTabLayout.Tab tab) {
                // When the flag is off, this callback only turns it back on and does not scroll.
                // When it is on, it turns it off before scrollToTab so the scroll does not drive
                // the tabs back.
                if (tabLinkEnabled) {
                    int position = tab.j();
                    tabLinkEnabled = false;
                    scrollToTab(position);
                } else {
                    tabLinkEnabled = true;
                }
            }

            @Override
            public void b(XTabLayout.Tab tab) {
            }

            @Override
            public void c(XTabLayout.Tab tab) {
                int position = tab.j();
                tabLinkEnabled = false;
                scrollToTab(position);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is idle, so linking resumes once any scroll stops.
                if (newState == 0) {
                    tabLinkEnabled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Maps the first visible row to a tab, and rows beyond the tab count map to the
                // last tab. Example with three tabs: row 7 selects tab 2, and does nothing if tab
                // 2 is already current. Linking is turned off before the tab call so the tab
                // callback does not start a scroll of its own.
                if (tabLinkEnabled) {
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    if (tabPosition != firstPos) {
                        int newTabPosition;
                        if (firstPos > -1 && firstPos < tabLayout.getTabCount()) {
                            newTabPosition = firstPos;
                        } else {
                            newTabPosition = tabLayout.getTabCount() - 1;
                            if (tabPosition == newTabPosition) {
                                return;
                            }
                        }
                        XTabLayout.Tab tab = tabLayout.getTabAt(newTabPosition);
                        if (tab != null) {
                            tabPosition = newTabPosition;
                            if (!tab.m()) {
                                tabLinkEnabled = false;
                                tab.o();
                            }
                        }
                    }
                }
            }
        });
    }//添加监听器

    //热门推荐请求
    private void requestHotRecommend() {
        try {
            ApiResponse response = new ApiResponse();
            response.addParam("token", SettingUtil.getUserInfo(this).getUserToken());
            response.addParam("dubId", dubId);
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/vshow/hotDubRecommend", handler, 11, getRequestTag());
            ToastUtil.showToastCenter("推荐操作正在后台进行...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //配音下载
    private void requestDubDownload() {
        try {
            ApiResponse response = new ApiResponse();
            response.addParam("token", SettingUtil.getUserToken());
            response.addParam("dubId", dubId);
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/vshowRim/dubDown", handler, 12, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点赞
    private void togglePraise() {
        String userToken = SettingUtil.getUserInfo(this).getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            try {
                ApiResponse response2 = new ApiResponse();
                response2.addParam("token", userToken);
                response2.addParam("dubId", dubId);
                response2.addParam("currentTime", GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncode(response2.buildParams(), "https://api.example/api/app/v1/vshow/dubPraise", handler, 4, getRequestTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (videoPlayer != null && videoPlayer.isPlaying()) videoPlayer.pause();
            new LoginPopupWindow(UserDubVideoDetailActivity.this).show(recyclerView);
        }
    }

    //获取详情数据
    private void fetchDubDetail() {
        try {
            ApiResponse response = new ApiResponse();
            String usertoken = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(usertoken)) {
                response.addParam("token", usertoken);
            }
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            response.addParam("dubId", dubId);
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), "https://api.example/api/app/v1/vshow/selectDubById", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取评论列表
    private void fetchComments() {
        try {
            ApiResponse request = new ApiResponse();
            pageNo = 1;
            request.addPageParam("pageno", pageNo);
            request.addPageParam("pagerows", 14);
            request.addParam("dubId", dubId);
            request.addParam("sort", 2);//1 按时间 2 按热度
            request.addParam("currentTime", GlobalUtil.getCurrentTime());
            String userToken = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                request.addParam("token", userToken);
            }
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(), "https://api.example/api/app/v1/vshow/dubCommentList", handler, 2, false, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关注
    private void followUser() {
        ActionRequests.followUser(handler, authorId, 3);
    }

    //获取推荐视频
    private void likeVideo() {
        ApiResponse response = new ApiResponse();
        String userToken = SettingUtil.getUserToken();
        try {
            if (!TextUtils.isEmpty(userToken)) {
                response.addParam("token", userToken);
            }
            response.addParam("videoId", videoId);
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/vshow/likeVideo", handler, 14, -1, false, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取推荐数据
    private void fetchOtherDubs() {
        try {
            ApiResponse response = new ApiResponse();
            response.addParam("dubId", dubId);
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/vshow/selectUserOtherDub", handler, 13, getRequestTag(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageNo with 14 rows. Code 6 replaces the list and code 7 appends to it.
     */
    private void fetchCommentPage(int msgCode) {
        //评论列表
        try {
            ApiResponse response = new ApiResponse();
            response.addPageParam("pageno", pageNo);
            response.addPageParam("pagerows", 14);
            String userToken = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                response.addParam("token", userToken);
            }
            response.addParam("currentTime", GlobalUtil.getCurrentTime());
            response.addParam("dubId", dubId);
            response.addParam("sort", 2);//1 按时间 2 按热度
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), "https://api.example/api/app/v1/vshow/dubCommentList", handler,
                    msgCode, false, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 显示评论菜单
     *
     * @param userId 评论人id
     * @param dubId 评论id
     */
    public void showCommentOperateMenu(String userId, String dubId, int position) {
        String loginUserId = SettingUtil.getUserId();
        boolean isMine = userId.equals(loginUserId);
        boolean isAuthor = authorId.equals(loginUserId);

        View popupView = View.inflate(this, R.layout.dub_comment_operate, null);
        TextView inviteButton = popupView.findViewById(R.id.btn_invite);
        TextView deleteButton = popupView.findViewById(R.id.btn_delete);
        TextView cancelButton = popupView.findViewById(R.id.btn_cancel);

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and true makes the window
        // focusable.
        PopupWindow popupWindow = new PopupWindow(popupView, -1, -2, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(UserDubVideoDetailActivity.this, 1.0f);
            }
        });

        if (isMine || isAuthor) {
            inviteButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setText("删除");
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteComment(dubId, position);
                }
            });
        } else {
            inviteButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            inviteButton.setText("举报");
            inviteButton.setTextColor(GeneralUtils.getColors(R.color.black_000832));
            inviteButton.setOnClickListener(v -> onReportClicked(popupWindow, dubId, v));
        }

        cancelButton.setOnClickListener(v -> onCancelPopupClicked(popupWindow, v));
        popupWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(UserDubVideoDetailActivity.this, 0.5f);
    }


    /**
     * 评论弹框
     *
     * @param userId   被回复用户id
     * @param userName 被回复用户昵称
     */
    public void showCommentDialog(String userId, String userName) {
        commentDialogBuilder = new DubCommentShowDialog.Builder(UserDubVideoDetailActivity.this, dubId);
        commentDialogBuilder.setReplay(!TextUtils.isEmpty(userName), userName);
        commentDialogBuilder.setOnClickListener((dialog, content) -> submitComment(userId, userName, dialog, content));
        Dialog dialog = commentDialogBuilder.Create();
        if (dialog == null) return;

        if (!commentAllowed) {
            EditText et = commentDialogBuilder.getEt();
            et.setHint("该作者设置了评论限制，当前不可评论");
            et.setEnabled(false);
        }
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        handler.postDelayed(this::openInputMethod, 200);
    }

    /**
     * Jumps to row 15 first when the target is more than 30 rows above the first visible row, so
     * the smooth scroll stays short. Example: first row 50 and target 0 jumps to 15, then scrolls
     * smoothly to 0.
     */
    public void scrollToTab(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first - position > 30) recyclerView.scrollToPosition(15);
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
        tabPosition = position;
        handler.postDelayed(this::enableTabLink, 500);
    }//导航滚动到指定位置

    /**
     * Tries a gallery app first. It then falls back to viewing external images through MediaStore
     * and shows a toast if nothing can open them.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_GALLERY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            //打开相册应用
            startActivity(intent);
        } else {
            //没有相册应用 则通过媒体库打开
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivity(intent2);
            } catch (ActivityNotFoundException anf) {
                //如果没打开 则显示相应提示
                ToastUtils.r("未找到相册应用!");
            }
        }
    }//打开相册

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Single click router for every view registered with `this`. Most cases check login before
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_like:
                togglePraise();
                break;
            case R.id.tv_rank_more://查看此集排行
                startActivity(UserShowTimeActivity.createIntent(this, "videoName", videoName, "本篇排行"));
                break;
            case R.id.ll_comment://评论
                String userId = SettingUtil.getUserInfo(this).getUserId();
                if (userId != null && !"".equals(userId)) {
                    showCommentDialog("", "");
                } else {
                    ToastUtil.show(this, "请先登录~");
                    new LoginPopupWindow(this).show(recyclerView);
                }
                break;
            case R.id.tv_sofa_rule:
                if (!TextUtils.isEmpty(sofaRuleText)) {
                    BasePromptActivity.start(this, R.layout.layout_comment_sofa_rule, "抢沙发规则说明", sofaRuleText);
                }
                break;
            case R.id.ll_share://转发
                shareDub();
                break;
            case R.id.fl_voice://评论区语音播放
                // Pauses the video before playing the voice comment. A second tap while playing
                // stops playback and resets the voice icon. Playback start and finish come back
                // through playStart and playFinish.
                if (videoPlayer != null && videoPlayer.isPlaying()) videoPlayer.pause();
                if (musicPlayer == null) {
                    musicPlayer = MusicPlayerUtil.getInstance();
                    musicPlayer.setOnPlayStartListener(this);
                    musicPlayer.setOnPlayFinishListener(this);
                }
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                    voicePlayAnimation.c();
                    voicePlayAnimation.setImageResource(R.mipmap.icon_voice_pink);
                } else {
                    musicPlayer.initMediaPlayer("https://media.example" + commentFilePath, 0, false);
                }
                break;
            case R.id.iv_return_top://返回键
                handleBack();
                break;
            case R.id.tv_follow://关注用户
                // Despite the name, this holds the user id, and an empty value means not logged
                // in.
                String userToken = SettingUtil.getUserInfo(this).getUserId();
                if (userToken != null && !"".equals(userToken)) {
                    followUser();
                } else {
                    new LoginPopupWindow(UserDubVideoDetailActivity.this).show(recyclerView);
                }
                break;
            case R.id.ppv_head://头像
                startActivity(OtherPeopleHomePageActivity.newIntent(UserDubVideoDetailActivity.this, authorId, SettingUtil.getUserInfo(this).getUserId()));
                break;
            case R.id.tv_dub://立即配音
                startActivity(VideoDetailActivity.newIntent(this, videoId));
                break;
            case R.id.tv_dub_more://查看更多
                // Follows recommendType: the author's home page for their own dubs, or video
                // search for recommended videos.
                if (recommendType == 0) {
                    OtherPeopleHomePageActivity.start(this, authorId, SettingUtil.getUserId());
                } else {
                    BaseVideoSearchActivity.start(this, "video", null, null);
                }
                break;
            case R.id.tv_invitation_comment:
                // The rule dialog appears only on the first invite tap, recorded in the
                // "commentTips" preference. Later taps open the invitation screen directly.
                boolean showTips = SPUtils.getInstance().getBoolean("commentTips", false);
                if (!showTips) {
                    SPUtils.getInstance().put("commentTips", true);
                    GeneralUtils.showSingleDialog(this, GeneralUtils.getString(R.string.invitation_comment_rule),
                            "我知道了", (dialog, which) -> onInviteConfirmed(dialog, which));
                } else {
                    InvitationToCommentActivity.start(this, dubId);
                }
                break;
        }
    }

    /**
     * readIntentExtras must run before setupContent, because fetchDubDetail sends dubId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        MyApplication.getInstance().addActivity(this);
        readIntentExtras();
        setupContent();
        EventBus.getDefault().q(this);
    }

    /**
     * Releases the player, stops the shared music player and clears its listeners, and clears all
     * queued messages and delayed runnables so none touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().u(this);
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayFinishListener(null);
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeCallbacksAndMessages(null);
        }
        if (praiseAnimation != null && praiseAnimation.i()) {
            praiseAnimation.l();
            praiseAnimation.c();
        }
    }

    /***
     * 下载到本地回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubDownloadEvent(DubDownloadFinishEvent event) {
        if (!TextUtils.isEmpty(event.getSavePath())) {
            GeneralUtils.showToastDialog(UserDubVideoDetailActivity.this,
                    "温馨提示", "作品视频下载成功，文件路径为:" + event.getSavePath() + "。请打开系统相册查看视频，如果相册没找到视频请按上面的路径到手机存储空间查看！", "知道了", "去相册查看",
                    (dialog, which) -> onOpenGalleryConfirmed(dialog, which),
                    (dialog, which) -> onDismissClicked(dialog, which));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteCommentEvent(InviteCommentEvent event) {
        if (event.getStatus() == 0 && inviteCommentView != null &&
                dubId.equals(event.getDubId())) {
            inviteCommentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        sofaRuleText = "";
        recommendLayout = null;
        setupContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) videoPlayer.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) videoPlayer.releasePlayer();
        if (voicePlayAnimation != null) {
            voicePlayAnimation.c();
            voicePlayAnimation.setImageResource(R.mipmap.icon_voice_pink);
        }
    }

    @Override
    public void playFinish(int position) {
        if (voicePlayAnimation != null) {
            voicePlayAnimation.c();
            voicePlayAnimation.setImageResource(R.mipmap.icon_voice_pink);
        }
    }

    @Override
    public void playStart(int position) {
        if (voicePlayAnimation != null) {
            loadVoiceAnimation("anim_voice_pink.json");
        }
    }
}
