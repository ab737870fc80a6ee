/*
 * Shows one dubbed work in detail: it loads the dub by id, plays it, fills an intro header with
 * author, likes, ranking, rule holders and related works, adds an optional expert-review block,
 * and pages through the comments below. Each request is sent with the shared handler and a message
 * code, and the handler branch for that code parses the JSON reply and updates the views. The dub
 * reply is the one that builds the list and then starts the first comment request. Fields such as
 * currentPage, loadingMore, praiseIden, isCanComment and canScroll are shared between request
 * senders, reply branches and listeners. Startup runs setView, then scrollListener, then the dub
 * request, and a new intent repeats that sequence on fresh views.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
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
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubDetailEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubDownloadFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.InviteCommentEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicReportActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CommentListAdapter2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubVideoRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailMoreVideoAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.ui.show.service.DubDownloadService;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * @description 大家配  下配视频详情页面
 */

@SuppressLint("WrongConstant")
public class UserDubVideoDetailActivity extends BaseActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {
	/**
	 * Message codes: each request passes one so that its reply reaches the matching handler
	 * branch. This one carries the dub's own data and leads to showVideoData.
	 */
	private static final int SEARCH_USER_DUB = 1;
	/**
	 * Reply to a load-more request, whose page is appended to the comment list instead of
	 * replacing it.
	 */
	private static final int NEXT_PAGE = 7;
	//首页评论
	private static final int SHOW_FIRST_DUB_COMMENT_LIST = 2;
	//次页评论
	private static final int SHOW_SECOND_DUB_COMMENT_LIST = 6;
	/**
	 * Reply to a follow or unfollow request sent through DubRequests.focusUserSimple.
	 */
	private static final int ADD_ATTENTION = 3;

	/**
	 * Reply to a submitted comment, which resets paging and reloads the first page.
	 */
	private static final int ADD_DUB_SHOW_COMMENT = 5;
	/**
	 * Reply with recommended videos, fetched only when the creator has no other dubs to show; in
	 * this class it is used only as a message code.
	 */
	private static final int LIKE_VIDEO = 14;

	/**
	 * 点赞
	 */
	private static final int DUB_PRAISE = 4;
	//删除评论
	private static final int DELETE_COMMENT = 9;
	//点赞配音评论
	private static final int DUB_COMMENT_PRAISE = 10;

	/**
	 * Reply to a recommendation request; on success the recommendation list page opens.
	 */
	private static final int HOT_DUB_RECOMMEND = 11;
	//下载配音作品
	private static final int DUB_DOWN = 12;

	//搜索更多视频
	private static final int SELECT_USER_OTHER_DUB = 13;

	/**
	 * Comments per page, sent as pagerows. A reply shorter than this counts as the last page: 9
	 * rows turn load-more off and show the list's bottom view, while 14 rows keep it on.
	 */
	private static final int PAGEROWS = 14;

	/**
	 * Intent extra key for the dub id, written by start and both getJumpIntent methods and read
	 * back in getJumpData.
	 */
	private static final String DUB_ID = "DUB_ID";
	/**
	 * Id of the dub being shown; sent with every dub-scoped request and compared in
	 * onInviteCommentEvent.
	 */
	private String dubId;
	private LinearLayout llComment, llShare;
	private RecyclerView rcv;

	private XTabLayout tab;
	private NiceVideoPlayer nice_video_player;
	private ImageView iv_return_top;


	/**
	 * headerView is the intro row given to the adapter as its header. v_invitation_comment is
	 * inflated from a stub only when the creator views their own dub without an expert review, and
	 * onInviteCommentEvent hides it.
	 */
	private View headerView, v_invitation_comment;
	private CommentListAdapter2 commentAdapter2;
	private PortraitPendantImageView ppv_head;
	private CircleImageView iv_comment_pic;
	private TextView tvDub, tv_user_name, tv_user_mome, tv_dub_play_count, tv_time, tv_fans_count, tv_follow_count, tv_comment_title, tv_follow, tv_no_data, tvRankMore;
	private TextView tv_dub_score, tv_comment_user_name, tv_comment_desc, tv_voice_time, tv_sofa_rule;
	private LinearLayout ll_add_like, ll_no_comment, ll_dub_recommend, llRank;
	private PageLoadingView loadingView;
	/**
	 * Builder of the comment input dialog; its click listener reads the typed text back from this
	 * field.
	 */
	private DubCommentShowDialog.Builder builder;
	private LottieAnimationView animation_view, lt_voice_play, animationView;
	private ImageView iv_like, iv_no_data, iv_user_sex;
	private LinearLayoutManager manager;
	private RecyclerView rcv_rank_content;

	/**
	 * Page number sent as pageno. The load-more listener raises it before sending, a failed page
	 * steps it back so the same page is asked for again, and it never drops below 1.
	 */
	private int currentPage = 1;
	/**
	 * True only while a load-more request is pending; handler case 0 uses it to decide whether
	 * currentPage must be rolled back.
	 */
	private boolean loadingMore;
	private TwinklingRefreshLayout refreshLayout;
	private FrameLayout fl_parent, fl_adv_sdk, fl_voice;
	private View v_adv_line;
	/**
	 * Filled from the dub reply in showVideoData. createId is the creator's user id and is
	 * compared with the signed-in id to decide the follow button, comment rights, delete rights
	 * and which rule holders are listed.
	 */
	private String createId, userName, headPicture, videoPath, praiseCount;
	/**
	 * praiseIden "0" means the user has liked the dub and "1" means not, as the icon colours in
	 * showVideoData show; the DUB_PRAISE branch flips it. videoId keys the recommended-video
	 * request and the source-video page.
	 */
	private String coverPath, praiseIden, videoName, videoId;
	private MusicPlayerUtil musicPlayerUtil;
	/**
	 * isCanComment decides whether the comment dialog accepts input. canScroll keeps the tab
	 * listener and the scroll listener from driving each other in a loop. isPush makes back
	 * navigation open the home screen.
	 */
	private boolean isCanComment, canScroll, isPush;
	/**
	 * commentPermit is the server's comment setting, forced to -1 for a blacklisted viewer; with 2
	 * only followers may comment. otherDubType is 0 when the related block lists the creator's
	 * works and 1 when it lists recommended videos, and it picks where a tap goes.
	 */
	private int commentPermit, otherDubType;
	/**
	 * rule is the text shown by the sofa-rule link, set only when the reply has sofa equal to 1.
	 * commentFilePath is the expert review's voice file, played from the fl_voice click.
	 */
	private String rule, commentFilePath;

	/**
	 * The scroller snaps the target row to the top of the list; lastPos is the last position
	 * pushed to the tabs, so repeated scroll events for the same row do nothing.
	 */
	private LinearSmoothScroller smoothScroller;
	private int lastPos;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rtCode;
			JsonStore resultStore;
			// -1 swaps the loading animation for the retry page and passes arg1 through to
			// NetRequestFailManager. 0 ends a pending load-more, steps its page back and shows a
			// toast.
			switch (msg.what) {
				case -1:
					if (animationView != null) {
						animationView.cancelAnimation();
						animationView.setVisibility(View.GONE);
						fl_parent.removeView(animationView);
					}
					// The retry view is added only when it has no parent, because adding a view
					// that already has a parent throws.
					if (loadingView.getParent() == null) {
						fl_parent.addView(loadingView);
					}
					new NetRequestFailManager(loadingView, msg.arg1);
					break;
				case 0:
					if (refreshLayout != null) {
						refreshLayout.finishLoadmore();
					}
					// Example: if loading page 3 fails, currentPage drops back to 2, so the next
					// load-more asks for page 3 again.
					if (loadingMore) {
						loadingMore = false;
						if (currentPage > 1) currentPage--;
					}
					if (!isFinishing()) {
						ToastUtil.showToast(R.string.network_error);
					}
					break;
				case SEARCH_USER_DUB:
					showVideoData(msg.obj.toString());
					break;
				case SHOW_FIRST_DUB_COMMENT_LIST:
					// The load-more listener is installed only when the first page arrives, so
					// page 2 can't be requested before page 1 is shown. It raises currentPage
					// before sending because the request reads that field.
					refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
						@Override
						public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
							super.onLoadMore(refreshLayout);
							currentPage++;
							loadingMore = true;
							sendSecondCommentListRequest(NEXT_PAGE);
						}
					});
					setFirstDubCommentList(msg.obj.toString());
					break;
				case SHOW_SECOND_DUB_COMMENT_LIST:
					if (refreshLayout != null) {
						refreshLayout.finishLoadmore();
					}
					setSecondDubCommentList(msg.obj.toString());
					break;
				// Appends a further page. With PAGEROWS 14, a reply of 14 rows keeps load-more and
				// auto-load on, a reply of 9 turns both off and shows the bottom view, and an
				// empty page also shows a no-data toast.
				case NEXT_PAGE:
					if (refreshLayout != null) {
						refreshLayout.finishLoadmore();
					}
					loadingMore = false;
					resultStore = new JsonStore(msg.obj.toString());
					rtCode = resultStore.getRtCode();
					if ("0000".equals(rtCode)) {
						List outList = resultStore.getOutList();
						if (outList != null && outList.size() != 0) {
							if (commentAdapter2 != null) {
								commentAdapter2.addAll(outList);
							}
						} else {
							ToastUtil.show(UserDubVideoDetailActivity.this, R.string.no_data);
						}
						if (refreshLayout != null && outList != null) {
							refreshLayout.setEnableLoadmore(outList.size() >= PAGEROWS);
							refreshLayout.setAutoLoadMore(outList.size() >= PAGEROWS);
							if (commentAdapter2 != null) {
								commentAdapter2.showBottomView(outList.size() < PAGEROWS);
							}
						}
					} else if (currentPage > 1) {
						currentPage--;
					}
					break;
				case ADD_ATTENTION:
					resultStore = new JsonStore(msg.obj.toString());
					rtCode = resultStore.getRtCode();
					if ("0000".equals(rtCode)) {
						// The button's selected state stands for following, and it is flipped only
						// after the server confirms the change.
						tv_follow.setSelected(!tv_follow.isSelected());
						if (tv_follow.isSelected()) {
							tv_follow.setText("已关注");
							tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
							GeneralUtils.showFollowSnackToast(rcv, UserDubVideoDetailActivity.this, headPicture, userName);
						} else {
							tv_follow.setText("+关注");
							tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
						}
						// With permit 2 only followers may comment, so the comment right follows
						// the new follow state, and unfollowing takes it away.
						if (commentPermit == 2) {
							isCanComment = tv_follow.isSelected();
						}
					} else if (JsonStore.code0003.equals(rtCode)) {
						ToastUtil.showToast(R.string.user_permission_error);
						LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this, true);
						loginPopupWindow.show(rcv);
					}
					break;
				case DUB_PRAISE:
					resultStore = new JsonStore(msg.obj.toString());
					rtCode = resultStore.getRtCode();
					if ("0000".equals(rtCode)) {
						// praiseIden "0" means already liked, so success here means the like was
						// removed. Example: a count of "12" becomes "11", the icon turns grey and
						// praiseIden becomes "1". Integer.parseInt expects praiseCount to be
						// numeric; showVideoData defaults it to "0".
						if ("0".equals(praiseIden)) {
							praiseIden = "1";
							int count = Integer.parseInt(praiseCount) - 1;
							praiseCount = String.valueOf(count);
							tv_follow_count.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));
							iv_like.setImageResource(R.mipmap.icon_praise_false);
							tv_follow_count.setTextColor(getResources().getColor(R.color.black_383C50));
						} else if ("1".equals(praiseIden)) {
							praiseIden = "0";
							int count = Integer.parseInt(praiseCount) + 1;
							praiseCount = String.valueOf(count);
							tv_follow_count.setText(TextUtil.intFormatFloat2(Integer.parseInt(praiseCount)));
							GeneralUtils.showPraiseSnackToast(rcv, UserDubVideoDetailActivity.this, headPicture, userName);
							//点赞动画
							showPraiseAnim();
						}
					} else if (JsonStore.code0003.equals(rtCode)) {
						ToastUtil.showToast(R.string.user_permission_error);
						LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this, true);
						loginPopupWindow.show(rcv);
					} else {
						ToastUtil.showToast(resultStore.getRtNote());
					}
					break;
				case ADD_DUB_SHOW_COMMENT:
					resultStore = new JsonStore(msg.obj.toString());
					rtCode = resultStore.getRtCode();
					if ("0000".equals(rtCode)) {
						ToastUtil.showCenter(UserDubVideoDetailActivity.this, "☺成功发表评论~");
						// The list goes back to page 1 and is reloaded through
						// SHOW_SECOND_DUB_COMMENT_LIST, which replaces the rows instead of
						// appending them, and the list scrolls back to the top.
						currentPage = 1;
						sendSecondCommentListRequest(SHOW_SECOND_DUB_COMMENT_LIST);
						rcv.scrollToPosition(0);
					} else if (JsonStore.code0003.equals(rtCode)) {
						ToastUtil.showToast(R.string.user_permission_error);
						LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this, true);
						loginPopupWindow.show(rcv);
					} else {
						ToastUtil.show(UserDubVideoDetailActivity.this, "评论失败");
					}
					break;
				case DELETE_COMMENT:
					String result = msg.obj.toString();
					JsonStore store = new JsonStore(result);
					String rtCode1 = store.getRtCode();
					if (JsonStore.code0000.equals(rtCode1)) {
						ToastUtil.show(UserDubVideoDetailActivity.this, "删除评论成功!");
						// arg1 is the row position that requestDeleteComment handed to
						// sendPostEncode, so the matching row can be removed.
						int pos = msg.arg1;
						if (commentAdapter2 != null) {
							commentAdapter2.removeDataAndNotifyAll(pos);
						}
						// The title is recounted from the rows left in the adapter, and
						// setCommentNoVisit then shows the empty state if none remain.
						tv_comment_title.setText("评论 (" + TextUtil.intFormatFloat(commentAdapter2.getDataSize()) + ")");
						setCommentNoVisit();
					} else if (JsonStore.code0003.equals(rtCode1)) {
						ToastUtil.show(UserDubVideoDetailActivity.this, R.string.user_permission_error);
						LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this, true);
						loginPopupWindow.show(rcv);
					} else {
						ToastUtil.show(UserDubVideoDetailActivity.this, "很遗憾，删除评论失败，请稍候重试~");
					}
					break;
				case DUB_COMMENT_PRAISE:
					String result2 = msg.obj.toString();
					JsonStore store2 = new JsonStore(result2);
					String rtCode2 = store2.getRtCode();
					if (JsonStore.code0000.equals(rtCode2)) {
						//点赞成功
						int pos = msg.arg1;
						HashMap map = (HashMap) commentAdapter2.getData().get(pos);
						if (map != null) {
							int count = 0;
							String praiseStatus = "";
							if (map.get("praise_count") != null) {
								count = (int) map.get("praise_count");
							}
							if (map.get("isPraise") != null) {
								praiseStatus = map.get("isPraise").toString();
							}
							if ("1".equals(praiseStatus)) {
								count--;
								praiseStatus = "0";
							} else {
								count++;
								praiseStatus = "1";
							}

							EventBus.getDefault().post(new DubDetailEvent(2, dubId, pos, praiseStatus, count));
						}
					} else if (JsonStore.code0003.equals(rtCode2)) {
						ToastUtil.show(UserDubVideoDetailActivity.this, R.string.user_permission_error);
						LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this, true);
						loginPopupWindow.show(rcv);
					} else {
						ToastUtil.show(UserDubVideoDetailActivity.this, "很遗憾，点赞失败，请稍候重试~");
					}
					break;
				case HOT_DUB_RECOMMEND:
					String result3 = msg.obj.toString();
					JsonStore store3 = new JsonStore(result3);
					String rtCode3 = store3.getRtCode();
					// A successful recommendation opens the user's recommendation list right away.
					if (JsonStore.code0000.equals(rtCode3)) {
						ToastUtil.showToastCenter("☺ 推荐成功");
						UserDubRecommendActivity.start(UserDubVideoDetailActivity.this, 0);
					} else if (JsonStore.code0003.equals(rtCode3)) {
						ToastUtil.showToast(R.string.user_permission_error);
						LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this, true);
						loginPopupWindow.show(rcv);
					} else {
						// The server note is shown when it has one; otherwise a fixed failure
						// message is used.
						ToastUtil.showToastCenter("\uD83D\uDE25 " + (TextUtils.isEmpty(store3.getRtNote()) ? "很遗憾，推荐失败，请稍候重试~" : store3.getRtNote()));
					}
					break;
				case DUB_DOWN:
					dealWithDownLoad(msg.obj.toString());
					break;
				// Both replies go through setOtherDubData: type 0 for the creator's other dubs,
				// type 1 for recommended videos.
				case SELECT_USER_OTHER_DUB:
					setOtherDubData(msg.obj.toString(),0);
					break;
				case LIKE_VIDEO:
					setOtherDubData(msg.obj.toString(),1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Handles the reply to the download request. Success with a filePath starts DubDownloadService
	 * with the full media URL and a generated file name, and an empty filePath stops with a toast.
	 * onDubDownloadEvent reacts later when a finished-download event with a save path arrives.
	 */
	private void dealWithDownLoad(String result) {
		JsonStore othersJson = new JsonStore(result);
		String rtCode = othersJson.getRtCode();
		if (JsonStore.code0000.equals(rtCode)) {
			String filePath = othersJson.getPojoValue("filePath") == null ? "" : othersJson.getPojoValue("filePath").toString();
			if (!TextUtils.isEmpty(filePath)) {
				Intent i = new Intent(this, DubDownloadService.class);
				i.putExtra("filePath", "https://media.dubapp.example" + filePath);
				i.putExtra("fileName", GeneralUtils.getRandomName(videoName));
				i.setAction("DubDownloadService.download");
				GeneralUtils.startService(this, i);
			} else {
				ToastUtil.showToast("资源没找到，下载终止!");
			}
		} else if (JsonStore.code0003.equals(rtCode)) {
			ToastUtil.showToast(R.string.user_permission_error);
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
			loginPopupWindow.show(rcv);
		} else if (JsonStore.code0004.equals(rtCode)) {
			ToastUtil.showLongToast(othersJson.getRtNote());
			//判断是否是新手任务，弹出引导页
			if (!SPUtils.getInstance().getBoolean("UserDubVideoDetailActivity", false)) {
				SPUtils.getInstance().put("UserDubVideoDetailActivity", true);
				//我的中心积分界面
				MyIntegralActivity.start(this);
			}
		} else {
			ToastUtil.showToast(othersJson.getRtNote());
		}
	}

	/**
	 * Builds an intent without the push flag, so back navigation leaves this screen normally.
	 */
	public static Intent getJumpIntent(Context context, String dubId) {
		Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
		intent.putExtra(DUB_ID, dubId);
		return intent;
	}


	/**
	 * A null context is ignored instead of throwing.
	 */
	public static void start(Context context, String dubId) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
		intent.putExtra(DUB_ID, dubId);
		context.startActivity(intent);
	}

	/**
	 * Reads the extras into dubId and isPush. onNewIntent calls setIntent first, so this reads the
	 * newest intent.
	 */
	private void getJumpData() {
		Intent intent = getIntent();
		dubId = intent.getStringExtra(DUB_ID);
		isPush = intent.getBooleanExtra(IS_PUSH, false);
	}

	/**
	 * 初始化视频播放器
	 *
	 * @param videoUrl
	 * @param videoTitle
	 */
	private void init(String videoUrl, String videoTitle) {
		// Sets up the plain controller, used when the dub reply has no subtitles. It is skipped
		// when the player field is null.
		if (nice_video_player == null) {
			return;
		}
		nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
		// Playback goes through the URL returned by the app's proxy cache instead of the remote
		// URL itself.
		String video = MyApplication.getProxyCache(MyApplication.getAppContext()).getProxyUrl(videoUrl, true);
		nice_video_player.setUp(video, null);
		TxVideoPlayerController controller = null;
		// From KitKat on, the controller is given the status bar height, which matches the
		// translucent status bar set in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
		} else {
			controller = new TxVideoPlayerController(this);
		}
		// The recommend button shows only when the stored canDubRecommend flag is true;
		// recommendDub checks the same flag again when it is tapped.
		Boolean showRecommend = (Boolean) SPUtils.getParam(this, "canDubRecommend", false);
		if (showRecommend) {
			controller.showRecommendView(true);
		}
		controller.setShareBtnText("下载");
		controller.setTitle(videoTitle);
		controller.setCanDownLoad(true);
		controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
			@Override
			public void backActivity() {
				returnBack();
			}

			@Override
			public void downLoad() {
				toDownLoad();
			}

			@Override
			public void recommend() {
				recommendDub();
			}

			@Override
			public void share() {
				toDownLoad();
			}
		});
		if (!TextUtils.isEmpty(coverPath)) {
			GlobalUtil.imageLoadNoDefault(controller.imageView(), "https://media.dubapp.example" + coverPath);
		}
		nice_video_player.setController(controller);
		nice_video_player.start();
		// Playback has already started when this check runs; on a non-Wi-Fi connection the user
		// only gets a toast.
		if (!NetworkUtils.isWifiConnected(MyApplication.getAppContext())) {
			ToastUtil.show(this, "当前处于移动网络!");
		}
	}

	//初始化diy播放器
	private void initDiyPlay(String videoUrl, String videoTitle, List subTitles) {
		// Same setup as init but with the subtitle controller, used when the dub reply carries
		// subtitles; no cover image is loaded here.
		if (nice_video_player == null) {
			return;
		}
		nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
		String video = MyApplication.getProxyCache(MyApplication.getAppContext()).getProxyUrl(videoUrl, true);
		nice_video_player.setUp(video, null);
		DiyVideoPlayerController controller = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			controller = new DiyVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
		} else {
			controller = new DiyVideoPlayerController(this);
		}
		Boolean showRecommend = (Boolean) SPUtils.getParam(this, "canDubRecommend", false);
		if (showRecommend) {
			controller.showRecommendView(true);
		}
		controller.setShareBtnText("下载");
		controller.setTitle(videoTitle);
		controller.setCanDownLoad(true);
		// The untyped subtitle list from the JSON reply is written out and parsed again by Gson to
		// get typed DiySubTitle objects, so field names must match on both sides.
		Gson gson = new Gson();
		String s = gson.toJson(subTitles);
		List<DiySubTitle> diySubTitles = gson.fromJson(s, new TypeToken<List<DiySubTitle>>() {
		}.getType());
		controller.setDiyPlay(true, diySubTitles);
		controller.setClickListener(new DiyVideoPlayerController.OnPlayerListener() {
			@Override
			public void backActivity() {
				returnBack();
			}

			@Override
			public void downLoad() {
				toDownLoad();
			}

			@Override
			public void recommend() {
				recommendDub();
			}

			@Override
			public void share() {
				toDownLoad();
			}
		});

		nice_video_player.setController(controller);
		nice_video_player.start();
		if (!NetworkUtils.isWifiConnected(MyApplication.getAppContext())) {
			ToastUtil.show(this, "当前处于移动网络!");
		}
	}

	/**
	 * Needs a signed-in user and the canDubRecommend flag. After the user confirms,
	 * sendCommendRequest posts the recommendation and the HOT_DUB_RECOMMEND branch reports the
	 * result.
	 */
	private void recommendDub() {
		//登录后才能操作
		String userId = SettingUtil.getUserInfo(this).getUserId();
		if (TextUtils.isEmpty(userId)) {
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
			loginPopupWindow.show(rcv);
			return;
		}
		Boolean canRecommend = (Boolean) SPUtils.getParam(this, "canDubRecommend", false);
		if (canRecommend) {
			GeneralUtils.showToastDialog(this, "", getResources().getString(R.string.dub_recommended), "取消", "确定推荐", (dialog, which) -> {
				dialog.dismiss();
				sendCommendRequest();
			});
		} else {
			ToastUtil.showCenter(getApplicationContext(), "\uD83D\uDE25 您的等级不够~");
		}
	}

	//删除评论
	private void requestDeleteComment(String commentId, int pos) {
		try {
			JsonStore requestStore = new JsonStore();
			requestStore.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
			requestStore.putPojo("commentId", commentId);
			requestStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			String jsonRequest = requestStore.toJson();
			// pos rides along as the message's arg1, so the DELETE_COMMENT branch knows which row
			// to remove.
			HttpUtil.sendPostEncode(jsonRequest, "https://api.dubapp.example/api/app/v1/vshow/deleteDubComment", handler, DELETE_COMMENT, pos, getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back first leaves full screen or the tiny window, and it stops there when that succeeded.
	 * Only then does it leave the page. Opened from a push, it starts the home activity and
	 * finishes this one instead of going back.
	 */
	private void returnBack() {
		if (nice_video_player != null) {
			if (nice_video_player.isFullScreen()) {
				if (nice_video_player.exitFullScreen()) {
					return;
				}
			}
			if (nice_video_player.isTinyWindow()) {
				if (nice_video_player.exitTinyWindow()) {
					return;
				}
			}
		}
		if (isPush) {
			startActivity(IndexActivity.getJumpIntent(UserDubVideoDetailActivity.this, "", false));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Keeps the tabs and the list in step both ways. Tapping a tab scrolls the list so that the
	 * row at the tab's index sits at the top, and scrolling selects the tab whose index equals the
	 * first visible row, clamped to the last tab.
	 */
	private void scrollListener() {
		//处理滑动冲突，当点击tab的时候停止监听
		canScroll = true;
		smoothScroller = new LinearSmoothScroller(this) {
			@Override
			protected int getVerticalSnapPreference() {
				return SNAP_TO_START;
			}
		};
		tab.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(XTabLayout.Tab tab) {
				// false means the selection was made by the scroll listener below, so the flag is
				// reset and no scroll starts.
				if (!canScroll) {
					canScroll = true;
				} else {
					// A user tap: the tab index is used as the adapter position to scroll to, and
					// scroll sync is switched off until moveToPosition turns it back on.
					int position = tab.getPosition();
					canScroll = false;
					moveToPosition(position);
				}
			}

			@Override
			public void onTabUnselected(XTabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(XTabLayout.Tab tab) {
				int position = tab.getPosition();
				canScroll = false;
				moveToPosition(position);
			}
		});

		rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (!canScroll) {
					return;
				}
				// The first visible row is checked against lastPos so that only a change of row
				// can move the tab selection.
				int nowPos = manager.findFirstVisibleItemPosition();
				if (lastPos == nowPos) {
					return;
				}
				int positon = 0;
				XTabLayout.Tab currentTab = null;
				// Rows past the tab count, or -1 when nothing is laid out, map to the last tab.
				// Example: with three tabs, a first visible row of 5 deep in the comments selects
				// tab 2.
				if (nowPos >= tab.getTabCount() || nowPos <= -1) {
					positon = tab.getTabCount() - 1;
					if (lastPos == positon) {
						return;
					}
				} else {
					positon = nowPos;
				}
				currentTab = tab.getTabAt(positon);
				if (currentTab == null) {
					return;
				}
				lastPos = positon;
				if (!currentTab.isSelected()) {
					// canScroll is cleared before select, so onTabSelected sees false and does not
					// scroll back.
					canScroll = false;
					currentTab.select();
				}
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Once the list comes to rest, tab sync is switched on again.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					canScroll = true;
				}
			}
		});
	}

	//推荐配音
	private void sendCommendRequest() {
		// The token comes from the stored user info; the toast is shown as soon as the request has
		// been queued, before any reply.
		try {
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
			jsonStore.putPojo("dubId", dubId);
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			String jsonRequest = jsonStore.toJson();
			HttpUtil.sendPostEncode(jsonRequest, "https://api.dubapp.example/api/app/v1/vshow/hotDubRecommend", handler, HOT_DUB_RECOMMEND, getTag());
			ToastUtil.showToastCenter("推荐操作正在后台进行...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply goes to dealWithDownLoad through DUB_DOWN; downLoad calls this only after the user
	 * confirms.
	 */
	private void sendDownLoadRequest() {
		try {
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPojo("token", SettingUtil.getUserToken());
			jsonStore.putPojo("dubId", dubId);
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			String jsonRequest = jsonStore.toJson();
			HttpUtil.sendPostEncode(jsonRequest, "https://api.dubapp.example/api/app/v1/vshowRim/dubDown", handler, DUB_DOWN, getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param pos
	 * @param commentId 点赞配音评论
	 */
	private void sendDubCommentPraise(int pos, String commentId) {
		// Signed-in users only. pos rides along so the DUB_COMMENT_PRAISE branch can find the row.
		if (!TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserId())) {
			DubRequests.praiseDubComment(pos, commentId, handler, DUB_COMMENT_PRAISE);
		} else {
			ToastUtil.show(this, "你还没有登录，请先登录~");
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
			loginPopupWindow.show(rcv);
		}
	}

	//点赞
	private void sendDubLike() {
		// Without a token the video is paused before the login popup appears.
		String userToken = SettingUtil.getUserInfo(this).getUserToken();
		if (!TextUtils.isEmpty(userToken)) {
			try {
				JsonStore requestStore = new JsonStore();
				requestStore.putPojo("token", userToken);
				requestStore.putPojo("dubId", dubId);
				requestStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
				String request = requestStore.toJson();
				HttpUtil.sendPostEncode(request, "https://api.dubapp.example/api/app/v1/vshow/dubPraise", handler, DUB_PRAISE, getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (nice_video_player != null && nice_video_player.isPlaying()) {
				nice_video_player.pause();
			}
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
			loginPopupWindow.show(rcv);
		}
	}

	/**
	 * 请求配音作品
	 */
	private void sendDubVideoRequest() {
		// The token is added only when present, so guests can still load the dub. This is also the
		// retry action of the loading view, and its reply goes to showVideoData.
		try {
			JsonStore jsonStore = new JsonStore();
			String userToken = SettingUtil.getUserToken();
			if (!TextUtils.isEmpty(userToken)) {
				jsonStore.putPojo("token", userToken);
			}
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			jsonStore.putPojo("dubId", dubId);
			HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/selectDubById", handler, SEARCH_USER_DUB, true, getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 请求首页评论
	 */
	private void sendFirstCommentListRequest() {
		// Always asks for page 1 and resets currentPage to match, so later load-more pages count
		// from here.
		try {
			JsonStore jsonStore = new JsonStore();
			currentPage = 1;
			jsonStore.putPageValue("pageno", currentPage);
			jsonStore.putPageValue("pagerows", PAGEROWS);
			jsonStore.putPojo("dubId", dubId);
			jsonStore.putPojo("sort", 2);
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			String userToken = SettingUtil.getUserToken();
			if (!TextUtils.isEmpty(userToken)) {
				jsonStore.putPojo("token", userToken);
			}
			HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/dubCommentList", handler, SHOW_FIRST_DUB_COMMENT_LIST, false, getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//关注
	private void sendFollowRequest() {
		// The reply goes to the ADD_ATTENTION branch, which flips the button.
		DubRequests.focusUserSimple(handler, createId, ADD_ATTENTION);
	}

	//请求推荐视频
	private void sendHotVideoListRequest() {
		// Keyed by videoId, which showVideoData fills in, so it must run after the dub reply.
		JsonStore jsonStore = new JsonStore();
		String userToken = SettingUtil.getUserToken();
		try {
			if (!TextUtils.isEmpty(userToken)) {
				jsonStore.putPojo("token", userToken);
			}
			jsonStore.putPojo("videoId", videoId);
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/likeVideo", handler, LIKE_VIDEO, -1, false, true, getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the creator's other dubs; setOtherDubData falls back to recommended videos when this
	 * list is empty.
	 */
	private void sendOtherDubRequest() {
		try {
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPojo("dubId", dubId);
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/selectUserOtherDub", handler, SELECT_USER_OTHER_DUB, getTag(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 次页评论
	 *
	 * @param NextOPT
	 */
	private void sendSecondCommentListRequest(int NextOPT) {
		// NextOPT picks the handler branch: NEXT_PAGE appends the page and
		// SHOW_SECOND_DUB_COMMENT_LIST replaces the list. currentPage must already hold the page
		// wanted.
		try {
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPageValue("pageno", currentPage);
			jsonStore.putPageValue("pagerows", PAGEROWS);
			String userToken = SettingUtil.getUserToken();
			if (!TextUtils.isEmpty(userToken)) {
				jsonStore.putPojo("token", userToken);
			}
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			jsonStore.putPojo("dubId", dubId);
			jsonStore.putPojo("sort", 2);
			HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/dubCommentList", handler, NextOPT, false, getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty state after a deletion. With no rows left it shows the placeholder, ranking and
	 * related-works blocks with the plain no-comment text and hides the sofa rule. Otherwise it
	 * hides all three blocks.
	 */
	private void setCommentNoVisit() {
		if (commentAdapter2.getDataSize() > 0) {
			ll_no_comment.setVisibility(View.GONE);
			llRank.setVisibility(View.GONE);
			if (ll_dub_recommend != null) {
				ll_dub_recommend.setVisibility(View.GONE);
			}
		} else {
			ll_no_comment.setVisibility(View.VISIBLE);
			llRank.setVisibility(View.VISIBLE);

			if (ll_dub_recommend != null) {
				ll_dub_recommend.setVisibility(View.VISIBLE);
			}
			iv_no_data.setImageResource(R.mipmap.icon_no_resource);
			tv_no_data.setText("地球转得好慢，因为缺了您的评论~");
			tv_sofa_rule.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置首页点评
	 *
	 * @param result
	 */
	private void setFirstDubCommentList(String result) {
		JsonStore resultStore = new JsonStore(result);
		String rtCode = resultStore.getRtCode();
		if ("0000".equals(rtCode)) {
			List outList = resultStore.getOutList();
			// rowsall is the total number of comments across all pages and feeds the titles; size
			// is this page's row count and decides load-more.
			int count = (int) resultStore.getPageValue("rowsall");
			if (outList != null) {
				int size = 0;
				if (count == 0) {
					// The sofa offer is read only for page 1 of an empty list, and rule is kept
					// only when sofa is 1.
					if (currentPage == 1) {
						int sofa = (int) resultStore.getPojoConverted("sofa", 0);
						setSofaData(sofa);
						if (sofa == 1) {
							rule = (String) resultStore.getPojoConverted("rule", "");
						}
					}
					ll_no_comment.setVisibility(View.VISIBLE);
				} else {
					ll_no_comment.setVisibility(View.GONE);
				}
				size = outList.size();
				refreshLayout.setEnableLoadmore(size >= PAGEROWS);
				refreshLayout.setAutoLoadMore(size >= PAGEROWS);
				// The long-press and praise callbacks are installed on the first load and stay for
				// later pages.
				commentAdapter2.setLongClickListener(this::showChangeDubStateDialog);
				commentAdapter2.setOnPraiseListener(this::sendDubCommentPraise);
				commentAdapter2.setNormalData(outList);
				// No comments on this page: the ranking block shows and the creator's other dubs
				// are requested to fill the space.
				if (size == 0) {
					llRank.setVisibility(View.VISIBLE);
					sendOtherDubRequest();
				} else {
					llRank.setVisibility(View.GONE);
				}
				if (commentAdapter2 != null) {
					commentAdapter2.showBottomView(size < PAGEROWS);
				}
			}
			tv_comment_title.setText("评论" + "(" + count + ")");
			// The comment tab is always the last tab, because the expert-review tab, when present,
			// is inserted at index 1 before it.
			int tabCount = tab.getTabCount();
			if (tabCount > 0) {
				XTabLayout.Tab tabView = tab.getTabAt(tabCount - 1);
				if (tabView == null) {
					return;
				}
				tabView.setText("评论" + "(" + count + ")");
			}
		} else {
			ToastUtil.show(this, R.string.data_load_error);
		}
	}

	/**
	 * @param result
	 * @description 处理返回数据
	 */
	private void setOtherDubData(String result, int mOtherDubType) {
		// Shows the reply for one of two lists. An empty list of the creator's works falls back to
		// recommended videos when the custom_push setting, true by default, allows it. A
		// recommended list is shown even when it is empty.
		JsonStore othersJson = new JsonStore(result);
		String rtCode = othersJson.getRtCode();
		if (JsonStore.code0000.equals(rtCode)) {
			List otherList = othersJson.getOutList();
			if(mOtherDubType == 0){
				if (otherList != null&&!otherList.isEmpty()) {
					//其他作品
					showOtherDubWorkList(otherList, 0);
				}else{
					//推荐视频
					if (SPUtils.getInstance().getBoolean("custom_push",true)) {
						sendHotVideoListRequest();
					}
				}
			}else{
				if (otherList != null) {
					//推荐视频
					showOtherDubWorkList(otherList, 1);
				}
			}
		} else if (JsonStore.code0003.equals(rtCode)) {
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
			loginPopupWindow.show(rcv);
		} else {
			ToastUtil.showLongToast(othersJson.getRtNote());
		}
	}

	/**
	 * Shows the people attached to the dub's rules, leaving out the creator. A list of one entry
	 * stops here and shows nothing. Two entries fill a single card, three fill two cards in list
	 * order, and any other count shows only the divider and an empty container. createId must
	 * already be set.
	 */
	private void setRuleInfo(List rules) {
		if (rules != null) {
			if (rules.size() == 1) {
				return;
			}
			headerView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
			FrameLayout mRuleContainer = headerView.findViewById(R.id.fl_rule_info);
			mRuleContainer.removeAllViews();
			View view = null;
			String userId = "", ruleName = "", headPicture = "", intro = "";
			// Two entries: the entry whose userId differs from createId fills the card. Example:
			// with [creator, A], only A is shown.
			if (rules.size() == 2) {
				//规则只有两个时
				view = View.inflate(this, R.layout.layout_rulers_info, mRuleContainer);
				for (int i = 0; i < rules.size(); i++) {
					Map map = (Map) rules.get(i);
					userId = map.get("userId") == null ? "" : map.get("userId").toString();
					if (!createId.equals(userId)) {
						headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
						ruleName = map.get("ruleName") == null ? "" : map.get("ruleName").toString();
						String userName = map.get("userName") == null ? "" : map.get("userName").toString();
						intro = map.get("signature") == null ? "" : map.get("signature").toString();
						CircleImageView iv_rule = view.findViewById(R.id.iv_rule);
						TextView tv_user_name = view.findViewById(R.id.tv_user_name);
						TextView tv_rule_name = view.findViewById(R.id.tv_rule_name);
						TextView tv_rule_mome = view.findViewById(R.id.tv_rule_mome);
						GlobalUtil.imageLoad(iv_rule, "https://media.dubapp.example" + headPicture);
						tv_rule_name.setText("/" + ruleName);
						tv_user_name.setText(userName);
						if (TextUtils.isEmpty(intro)) {
							tv_rule_mome.setVisibility(View.GONE);
						} else {
							tv_rule_mome.setText(intro);
							tv_rule_mome.setVisibility(View.VISIBLE);
						}
						// The id is copied into a final local because userId is reassigned in the
						// loop and the lambda can only capture an effectively final value.
						String finalUserId = userId;
						view.setOnClickListener(view1 -> {
							startActivity(OtherPeopleHomePageActivity.getJumpIntent(this, finalUserId, SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()));
						});
					}
				}
			} else if (rules.size() == 3) {
				// 规则只有三个时
				//用来计数用户信息的，解决0号位置多次使用的问题
				int pos = 0;
				// Example: [creator, A, B] skips the creator, puts A in the first slot, so pos
				// becomes 1, and puts B in the second slot.
				view = View.inflate(this, R.layout.layout_rulers_info2, mRuleContainer);
				for (int i = 0; i < rules.size(); i++) {
					Map map = (Map) rules.get(i);
					userId = map.get("userId") == null ? "" : map.get("userId").toString();
					if (!createId.equals(userId)) {
						headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
						ruleName = map.get("ruleName") == null ? "" : map.get("ruleName").toString();
						String userName = map.get("userName") == null ? "" : map.get("userName").toString();
						if (pos == 0) {
							CircleImageView civ_head = view.findViewById(R.id.iv_portrait1);
							TextView tv_name = view.findViewById(R.id.tv_user_name);
							TextView tv_video_rule = view.findViewById(R.id.tv_rule_name1);
							GlobalUtil.imageLoad(civ_head, "https://media.dubapp.example" + headPicture);
							tv_video_rule.setText(ruleName);
							tv_name.setText(userName);
							String finalUserId1 = userId;
							view.findViewById(R.id.ll_rule_1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									startActivity(OtherPeopleHomePageActivity.getJumpIntent(UserDubVideoDetailActivity.this, finalUserId1, SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()));
								}
							});
							pos++;
						} else {
							CircleImageView civ_head = view.findViewById(R.id.iv_portrait2);
							TextView tv_name = view.findViewById(R.id.tv_user_name2);
							TextView tv_video_rule = view.findViewById(R.id.tv_rule_name2);
							GlobalUtil.imageLoad(civ_head, "https://media.dubapp.example" + headPicture);
							tv_video_rule.setText(ruleName);
							tv_name.setText(userName);
							String finalUserId1 = userId;
							view.findViewById(R.id.ll_rule_2).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									startActivity(OtherPeopleHomePageActivity.getJumpIntent(UserDubVideoDetailActivity.this, finalUserId1, SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId()));
								}
							});
						}
					}
				}
			}
			// The container is made visible even when no card was filled.
			mRuleContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the list with the page in currentPage, after a comment was posted. Unlike the first
	 * load, it doesn't install listeners or request other dubs; it shows or hides the
	 * related-works block itself, and it leaves the tab text unchanged.
	 */
	private void setSecondDubCommentList(String result) {
		JsonStore resultStore = new JsonStore(result);
		String rtCode = resultStore.getRtCode();
		if ("0000".equals(rtCode)) {
			List outList = resultStore.getOutList();
			int count = (int) resultStore.getPageValue("rowsall");
			int size = 0;
			if (count == 0) {
				if (currentPage == 1) {
					int sofa = (int) resultStore.getPojoConverted("sofa", 0);
					setSofaData(sofa);
					if (sofa == 1) {
						rule = (String) resultStore.getPojoConverted("rule", "");
					}
				}
				ll_no_comment.setVisibility(View.VISIBLE);
			} else {
				ll_no_comment.setVisibility(View.GONE);
			}
			// A missing list counts as zero rows, so load-more turns off and the ranking block
			// shows.
			size = outList == null ? 0 : outList.size();
			refreshLayout.setEnableLoadmore(size >= PAGEROWS);
			refreshLayout.setAutoLoadMore(size >= PAGEROWS);
			commentAdapter2.setNormalData(outList);
			if (commentAdapter2 != null) {
				commentAdapter2.showBottomView(size < PAGEROWS);
			}
			if (size == 0) {
				llRank.setVisibility(View.VISIBLE);
				if (ll_dub_recommend != null) {
					ll_dub_recommend.setVisibility(View.VISIBLE);
				}
			} else {
				llRank.setVisibility(View.GONE);
				if (ll_dub_recommend != null) {
					ll_dub_recommend.setVisibility(View.GONE);
				}
			}
			tv_comment_title.setText("评论" + "(" + count + ")");
		} else {
			ToastUtil.show(this, R.string.data_load_error);
		}
	}

	/**
	 * sofa 1 shows the sofa image, its text and the rule link, which opens the rule text from
	 * onClick. Any other value shows the plain empty state.
	 */
	private void setSofaData(int sofa) {
		if (sofa == 1) {
			iv_no_data.setImageResource(R.mipmap.icon_comment_sofa);
			tv_no_data.setText("抢沙发 得积分");
			tv_sofa_rule.setVisibility(View.VISIBLE);
			tv_sofa_rule.setOnClickListener(this);
		} else {
			iv_no_data.setImageResource(R.mipmap.icon_no_resource);
			tv_no_data.setText("地球转得好慢，因为缺了您的评论~");
			tv_sofa_rule.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void setView() {
		fl_parent = findViewById(R.id.fl_parent);
		// The adapter starts empty; the header, the no-comment view and, later, the expert-review
		// view are handed to it as views, and rows arrive with the replies.
		commentAdapter2 = new CommentListAdapter2(this, new ArrayList<>());
		//初始化提是动画
		loadingView = new PageLoadingView(this);
		// The looping Lottie loader is added on top right away; stopPageLoading or the -1 branch
		// removes it again. The composition loads in the background and plays once it is ready.
		animationView = new LottieAnimationView(this);
		animationView.setRepeatCount(ValueAnimator.INFINITE);
		LottieCompositionFactory.fromAsset(this, "anim_dub_loading.json").addListener(result -> {
			if (result != null) {
				animationView.cancelAnimation();
				animationView.setComposition(result);
				animationView.playAnimation();
			}
		});
		fl_parent.addView(animationView);
		llComment = findViewById(R.id.ll_comment);
		tvDub = findViewById(R.id.tv_dub);
		rcv = findViewById(R.id.rcv);
		// The manager is kept in a field because the scroll sync and moveToPosition read the first
		// visible row from it.
		rcv.setLayoutManager(manager = new LinearLayoutManager(this));
		refreshLayout = findViewById(R.id.refresh);
		tab = findViewById(R.id.tab);
		llShare = findViewById(R.id.ll_share);
		iv_return_top = findViewById(R.id.iv_return_top);
		nice_video_player = findViewById(R.id.nice_video_player);
		refreshLayout.setTargetView(rcv);
		headerView = LayoutInflater.from(this).inflate(R.layout.item_dub_detail_introduction, rcv, false);
		ppv_head = headerView.findViewById(R.id.ppv_head);
		iv_like = headerView.findViewById(R.id.iv_like);
		animation_view = headerView.findViewById(R.id.animation_view);
		tv_fans_count = headerView.findViewById(R.id.tv_fans_count);
		tv_follow_count = headerView.findViewById(R.id.tv_follow_count);
		tv_follow = headerView.findViewById(R.id.tv_follow);
		tv_user_name = headerView.findViewById(R.id.tv_user_name);
		tv_user_mome = headerView.findViewById(R.id.tv_user_mome);
		tv_dub_play_count = headerView.findViewById(R.id.tv_dub_play_count);
		iv_user_sex = headerView.findViewById(R.id.iv_user_sex);
		tv_time = headerView.findViewById(R.id.tv_time);
		ll_add_like = headerView.findViewById(R.id.ll_add_like);
		tvRankMore = headerView.findViewById(R.id.tv_rank_more);
		llRank = headerView.findViewById(R.id.ll_rank);
		fl_adv_sdk = headerView.findViewById(R.id.fl_adv_sdk);
		v_adv_line = headerView.findViewById(R.id.v_adv_line);
		rcv_rank_content = headerView.findViewById(R.id.rcv_rank_content);
		commentAdapter2.setHeader(headerView);
		// Tab order: the intro tab is index 0 and the comment tab comes after it. showVideoData
		// may insert the expert-review tab at index 1, which keeps the comment tab last.
		tab.addTab(tab.newTab().setText("简介"));
		//下面开始是评论
		View starView = LayoutInflater.from(this).inflate(R.layout.item_dub_detail_comment, rcv, false);
		tv_comment_title = starView.findViewById(R.id.tv_comment_title);
		ll_no_comment = starView.findViewById(R.id.ll_no_comment);
		iv_no_data = starView.findViewById(R.id.iv_no_data);
		tv_no_data = starView.findViewById(R.id.tv_no_data);
		tv_sofa_rule = starView.findViewById(R.id.tv_sofa_rule);
		commentAdapter2.setNoCommentView(starView);
		tab.addTab(tab.newTab().setText("评论 ( 0 ) "));

		// 16:9 height from the screen width, using integer division. Example: width 1080 gives
		// 1080 / 16 = 67, and 67 * 9 = 603. The empty-comment block then fills the screen height
		// minus that height minus 138dp.
		int height = ScreenUtils.getScreenWidth() / 16 * 9;
		LayoutUtils.setLayoutHeight(ll_no_comment, ScreenUtils.getScreenHeight() - height - DensityUtil.dip2px(this, 138));

		refreshLayout.setNestedScrollingEnabled(false);
		// Pull-to-refresh is off; the layout is used only for load-more at the bottom.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableOverScroll(true);
		nice_video_player.setSavePosition(true);
		int mStatusBarHeight = DensityUtil.getStatusBarHeight(this);
		LayoutUtils.setLayoutParams(nice_video_player, ViewGroup.LayoutParams.MATCH_PARENT, height);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The cast requires iv_return_top's parent to be a FrameLayout. Its top margin adds
			// the status bar height because the status bar is translucent.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_return_top.getLayoutParams();
			int marginTopAndLeft = DensityUtil.dip2px(this, 10);
			layoutParams.setMargins(marginTopAndLeft, mStatusBarHeight + marginTopAndLeft, 0, 0);
			iv_return_top.setLayoutParams(layoutParams);
		}

		rcv.setHasFixedSize(true);
		iv_return_top.setVisibility(View.VISIBLE);
		// The retry button of the error page sends the dub request again.
		loadingView.setOnReLoadClickListener(this::sendDubVideoRequest);
		iv_return_top.setOnClickListener(view -> returnBack());
	}

	private void showOtherDubWorkList(List otherList, int mOtherDubType) {
		// The related block is inflated at most once per content load, since a ViewStub can be
		// inflated only once. onNewIntent resets the field so new views can get their own block.
		if (ll_dub_recommend != null) {
			return;
		}
		otherDubType = mOtherDubType;
		TextView tv_dub_recommend_title;
		TextView tv_dub_more;
		RecyclerView rcv_dub_recommend;

		ViewStub vs_dub_recommend = headerView.findViewById(R.id.vs_dub_work);
		View view = vs_dub_recommend.inflate();
		tv_dub_recommend_title = view.findViewById(R.id.tv_dub_recommend_title);
		tv_dub_more = view.findViewById(R.id.tv_dub_more);
		ll_dub_recommend = view.findViewById(R.id.ll_dub_recommend);
		rcv_dub_recommend = view.findViewById(R.id.rcv_dub_recommend);
		ll_dub_recommend.setVisibility(View.VISIBLE);
		tv_dub_recommend_title.setText(mOtherDubType == 0 ? "TA的作品" : "推荐视频");
		tv_dub_more.setOnClickListener(this);
		rcv_dub_recommend.setHasFixedSize(true);
		rcv_dub_recommend.setNestedScrollingEnabled(false);
		// The horizontal list measures its own items.
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public boolean isAutoMeasureEnabled() {
				return true;
			}
		};

		rcv_dub_recommend.setLayoutManager(manager);
		VideoDetailMoreVideoAdapter adapter = new VideoDetailMoreVideoAdapter(this, otherList);
		// The player is released before leaving: type 0 opens another dub in this activity, and
		// type 1 opens the video page.
		adapter.setClickListener(clickedId -> {

			if (nice_video_player != null) {
				nice_video_player.release();
			}
			if (otherDubType == 0) {
				UserDubVideoDetailActivity.start(this, clickedId);
			} else {
				VideoDetailActivity.start(this, clickedId);
			}
		});
		rcv_dub_recommend.setAdapter(adapter);
	}

	/*
	 * 进入分享界面
	 * */
	private void shareDub() {
		// Only the video path gets the media host prefix here; the other paths are passed on as
		// the reply gave them.
		DubShareModel dubShareModel = new DubShareModel();
		dubShareModel.setUserName(userName);
		dubShareModel.setCoverPath(coverPath);
		dubShareModel.setVideoName(videoName);
		dubShareModel.setDubId(dubId);
		dubShareModel.setHeadPicture(headPicture);
		dubShareModel.setVideoPath("https://media.dubapp.example" + videoPath);
		ShareSdkUtil.showShare(this, dubShareModel, llShare);
	}

	/**
	 * Loads praise.json synchronously and plays it over the like icon. Listeners are cleared first
	 * so repeated likes don't stack callbacks. On start the count turns pink and the icon switches
	 * and hides, and on end or cancel the animation hides and the icon comes back. Nothing plays
	 * if the asset fails to load.
	 */
	private void showPraiseAnim() {
		animation_view.removeAllAnimatorListeners();
		LottieComposition composition = LottieCompositionFactory.fromAssetSync(this, "praise.json").getValue();
		if (composition != null) {
			animation_view.setComposition(composition);
			animation_view.addAnimatorListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					tv_follow_count.setTextColor(getResources().getColor(R.color.mainPink));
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
			animation_view.setProgress(0f);
			animation_view.playAnimation();
		}
	}

	private void showVideoData(String result) {
		// Loading indicators are removed first, whether or not the reply succeeds.
		stopPageLoading();
		JsonStore resultStore = new JsonStore(result);
		String rtCode = resultStore.getRtCode();
		if ("0000".equals(rtCode)) {
			findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
			List<Map<String, Object>> outList = new ArrayList<>();
			// A missing createTime becomes 0, which later hides the date.
			long createTime = resultStore.getPojoValue("createTime") == null ? 0 : (long) resultStore.getPojoValue("createTime");
			String authType = "0";
			praiseCount = resultStore.getPojoValue("praiseCount") == null ? "0" : resultStore.getPojoValue("praiseCount").toString();

			String levelIcon = resultStore.getPojoValue("levelIcon") == null ? "" : resultStore.getPojoValue("levelIcon").toString();
			String intro = resultStore.getPojoValue("signature") == null ? "" : resultStore.getPojoValue("signature").toString();
			String sex = resultStore.getPojoValue("sex") == null ? "0" : resultStore.getPojoValue("sex").toString();
			int fansCount = resultStore.getPojoValue("fansCount") == null ? 0 : (int) resultStore.getPojoValue("fansCount");
			headPicture = resultStore.getPojoValue("headPicture") == null ? "" : resultStore.getPojoValue("headPicture").toString();
			videoPath = resultStore.getPojoValue("videoPath") == null ? "" : resultStore.getPojoValue("videoPath").toString();
			coverPath = resultStore.getPojoValue("coverPath") == null ? "" : resultStore.getPojoValue("coverPath").toString();
			userName = resultStore.getPojoValue("userName") == null ? "" : resultStore.getPojoValue("userName").toString();
			videoName = resultStore.getPojoValue("videoName") == null ? "" : resultStore.getPojoValue("videoName").toString();
			praiseIden = resultStore.getPojoValue("praiseIden") == null ? "" : resultStore.getPojoValue("praiseIden").toString();
			videoId = resultStore.getPojoValue("videoId") == null ? "" : resultStore.getPojoValue("videoId").toString();
			//排名
			List rankList = resultStore.getPojoValue("sales") == null ? new ArrayList() : (List) resultStore.getPojoValue("sales");
			// createId is read without a default, and every later comparison with the signed-in id
			// depends on it.
			createId = resultStore.getPojoValue("createId").toString();
			int playCount = resultStore.getPojoTyped("playCount", 1);
			//0普通用户,1官方号，2认证账号
			authType = resultStore.getPojoTyped("authType", 0) + "";
			String score = resultStore.getPojoTyped("score", "");
			//头像外面的环
			String commentSurroundIcon = resultStore.getPojoTyped("faceSurround", "");
			// A non-empty score means an expert review exists, so its block is built and its tab
			// added.
			if (!TextUtils.isEmpty(score)) {
				//有评分时显示高手点评
				View starView = LayoutInflater.from(this).inflate(R.layout.item_dub_detail_star_comment, rcv, false);
				iv_comment_pic = starView.findViewById(R.id.iv_comment_pic);
				tv_comment_user_name = starView.findViewById(R.id.tv_comment_user_name);
				tv_dub_score = starView.findViewById(R.id.tv_dub_score);
				tv_comment_desc = starView.findViewById(R.id.tv_comment_desc);
				fl_voice = starView.findViewById(R.id.fl_voice);
				tv_voice_time = starView.findViewById(R.id.tv_voice_time);
				lt_voice_play = starView.findViewById(R.id.lt_voice_play);
				//评论者头像
				String commentHeadPicture = resultStore.getPojoTyped("commentHeadPicture", "");
				//评论者用户名
				String commentUserName = resultStore.getPojoTyped("commentUserName", "");
				//评论的文字
				String commentText = resultStore.getPojoTyped("commentText", "");
				//评论的语音
				commentFilePath = resultStore.getPojoTyped("commentFilePath", "");
				String commentUserId = resultStore.getPojoTyped("commentUserId", "");
				//			设置调整后的虚线宽度
				LayoutUtils.setLayoutWidth(starView.findViewById(R.id.v_comment_line), ScreenUtils.getScreenWidth());
				//			填充数据设置显示状态
				tv_dub_score.setText(score);
				GlobalUtil.imageLoadRoundPic(iv_comment_pic, "https://media.dubapp.example" + commentHeadPicture);
				tv_comment_user_name.setText(commentUserName);
				if (!TextUtils.isEmpty(commentText)) {
					tv_comment_desc.setText(commentText);
					tv_comment_desc.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(commentFilePath)) {
					//语音文件的长度
					long commentFileLength = resultStore.getPojoTyped("commentFileLength", 1000L);
					// The voice length arrives in milliseconds and is shown rounded to whole
					// seconds. Example: 2600 becomes 3, and the default 1000 becomes 1.
					tv_voice_time.setText(String.format(Locale.CHINESE, "%d″", Math.round(commentFileLength / 1000f)));
					tv_voice_time.setVisibility(View.VISIBLE);
					fl_voice.setVisibility(View.VISIBLE);
					fl_voice.setOnClickListener(this);
				}
				iv_comment_pic.setOnClickListener(view -> OtherPeopleHomePageActivity.start(this, commentUserId, SettingUtil.getUserId()));
				commentAdapter2.setStarCommentView(starView);
				// A TYPE_STAR_COMMENT marker row is added so the adapter places the review view,
				// and its tab goes in at index 1.
				Map<String, Object> parent = new HashMap<>();
				parent.put("type", "TYPE_STAR_COMMENT");
				outList.add(parent);
				tab.addTab(tab.newTab().setText("高手点评"), 1);
			} else {
				//如果没有评论显示按钮
				String commentStatus = resultStore.getPojoTyped("commentStatus", "");
				// Only the creator viewing their own dub with no commentStatus gets the invitation
				// button.
				if (createId.equals(SettingUtil.getUserId()) && TextUtils.isEmpty(commentStatus)) {
					ViewStub vs_invitation_comment = headerView.findViewById(R.id.vs_invitation_comment);
					v_invitation_comment = vs_invitation_comment.inflate();
					TextView tv_invitation_comment = v_invitation_comment.findViewById(R.id.tv_invitation_comment);
					tv_invitation_comment.setOnClickListener(this);
				}
			}
			// 填充头部内容信息
			iv_return_top.setVisibility(View.GONE);
			ppv_head.loadAllImagesNoScheme(headPicture, levelIcon, commentSurroundIcon);
			String count = TextUtil.intFormatFloat2(Integer.parseInt(praiseCount));
			tv_follow_count.setText(count);

			tv_user_name.setText(userName);
			String playText = TextUtil.intFormatFloat2(playCount);
			tv_dub_play_count.setText(String.format("播放数：%s次", playText));
			tv_fans_count.setText(String.format(Locale.CHINESE, "已经有%d人关注%s", fansCount, userName));
			if (sex.equals("1")) {
				iv_user_sex.setImageResource(R.mipmap.icon_sex_girl_big);
			} else {
				iv_user_sex.setImageResource(R.mipmap.icon_sex_boy_big);
			}
			if (authType.equals("1")) {
				GeneralUtils.drawableRight(tv_user_name, R.mipmap.icon_official_account);
			} else if (authType.equals("2")) {
				GeneralUtils.drawableRight(tv_user_name, R.mipmap.icon_certified_account);
			}
			if (TextUtils.isEmpty(intro)) {
				tv_user_mome.setVisibility(View.GONE);
			} else {
				tv_user_mome.setText(intro);
			}
			if (createTime != 0) {
				String strTime = DateUtil.format3(createTime, "yyyy年MM月dd日");
				tv_time.setText(strTime);
				tv_time.setVisibility(View.VISIBLE);
			} else {
				tv_time.setVisibility(View.GONE);
			}

			// "0" marks a liked dub with a pink count and filled icon, and "1" marks an unliked
			// one. Other values leave the layout defaults.
			if ("0".equals(praiseIden)) {
				tv_follow_count.setTextColor(getResources().getColor(R.color.mainPink));
				iv_like.setImageResource(R.mipmap.icon_praise_true);
			} else if ("1".equals(praiseIden)) {
				tv_follow_count.setTextColor(getResources().getColor(R.color.black_383C50));
				iv_like.setImageResource(R.mipmap.icon_praise_false);
			}
			// The creator can always comment on their own dub and has no follow button.
			if (createId.equals(SettingUtil.getUserId())) {
				tv_follow.setVisibility(View.GONE);
				isCanComment = true;
			} else {
				tv_follow.setVisibility(View.VISIBLE);
				// isFollow "0" means following; the default "1" shows the follow button.
				String isFollow = resultStore.getPojoTyped("isFollow", "1");
				if ("0".equals(isFollow)) {
					tv_follow.setSelected(true);
					tv_follow.setText("已关注");
					tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
				} else if ("1".equals(isFollow)) {
					tv_follow.setSelected(false);
					tv_follow.setText("+关注");
					tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
				}
				if (null == resultStore.getPojoValue("blacklist")) {
					//如果不在黑名单中才会进行下面操作
					commentPermit = resultStore.getPojoTyped("commentPermit", 0);
					// -1 blocks comments, 0, 1 and 3 allow them, and 2 allows them only for
					// followers. Any other value leaves isCanComment as it was.
					switch (commentPermit) {
						case -1:
							isCanComment = false;
							break;
						case 0:
							isCanComment = true;
							break;
						case 1:
							isCanComment = true;
							break;
						case 2:
							if ("0".equals(isFollow)) {
								isCanComment = true;
							}
							break;
						case 3:
							isCanComment = true;
							break;
					}
				} else {
					commentPermit = -1;
					isCanComment = false;
				}
			}
			String remark = resultStore.getPojoValue("remark") == null ? "" : resultStore.getPojoValue("remark").toString();
			TextView tv_rule_desc = headerView.findViewById(R.id.tv_rule_desc);
			if (!TextUtils.isEmpty(remark)) {
				tv_rule_desc.setText(remark);
				tv_rule_desc.setVisibility(View.VISIBLE);
			} else {
				tv_rule_desc.setVisibility(View.GONE);
			}
			//规则数据
			List rules = resultStore.getPojoValue("rules") == null ? null : (List) resultStore.getPojoValue("rules");
			setRuleInfo(rules);
			// An empty or missing ranking hides its block; otherwise a horizontal list opens the
			// tapped dub in this activity.
			if (rankList == null || rankList.size() == 0) {
				llRank.setVisibility(View.GONE);
			} else {
				rcv_rank_content.setHasFixedSize(true);
				rcv_rank_content.setNestedScrollingEnabled(false);
				LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
					@Override
					public boolean isAutoMeasureEnabled() {
						return true;
					}
				};
				rcv_rank_content.setLayoutManager(manager);
				DubVideoRankRcvAdapter adapter = new DubVideoRankRcvAdapter(this, rankList);
				adapter.setClickListener(new OnBtnClickListener() {
					@Override
					public void onClick(String id) {
						startActivity(UserDubVideoDetailActivity.getJumpIntent(UserDubVideoDetailActivity.this, id));
					}
				});
				rcv_rank_content.setAdapter(adapter);
				llRank.setVisibility(View.VISIBLE);
			}

			tv_follow.setOnClickListener(this);
			ll_add_like.setOnClickListener(this);
			llShare.setOnClickListener(this);
			llComment.setOnClickListener(this);
			tvRankMore.setOnClickListener(this);
			ppv_head.setOnClickListener(this);
			tvDub.setOnClickListener(this);
			// The adapter's header rows follow a fixed order: the expert-review marker if present,
			// then the no-comment marker. Comment rows come after them when the first page
			// arrives.
			Map<String, Object> parent = new HashMap<>();
			parent.put("type", "TYPE_NO_COMMENT");
			outList.add(parent);
			commentAdapter2.setHeadList(outList);
			commentAdapter2.getData().addAll(outList);
			rcv.setAdapter(commentAdapter2);

			// Comments are requested only after the adapter is attached, because their branch
			// writes into it.
			sendFirstCommentListRequest();

			// The presence of subtitles picks the subtitle player; otherwise the plain controller
			// is used.
			List subTitles = (List) resultStore.getPojoValue("subTitles");
			if (subTitles == null) {
				init("https://media.dubapp.example" + videoPath, videoName);
			} else {
				initDiyPlay("https://media.dubapp.example" + videoPath, videoName, subTitles);
			}

		} else {
			// Any code other than 0000 is shown as a deleted dub and the page closes.
			ToastUtil.show(this, "配音已被作者删除！");
			finish();
		}
	}

	/**
	 * 停止界面动画
	 */
	private void stopPageLoading() {
		if (animationView != null) {
			animationView.cancelAnimation();
			animationView.setVisibility(View.GONE);
			fl_parent.removeView(animationView);
		}
		// The loading page is stopped, detached and dropped to null, so it can't be reattached
		// from here.
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			fl_parent.removeView(loadingView);
			loadingView.stopLoading();
			loadingView = null;
		}
	}

	/**
	 * Signed-in users only. When storage permission must be requested, the callback continues with
	 * downLoad on grant or explains the need on denial.
	 */
	private void toDownLoad() {
		if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
			if (GeneralUtils.applyExternalStoragePower(this, "需要授权存储空间权限，以存放下载的配音作品视频。", new PermissionUtils.SimpleCallback() {
				@Override
				public void onGranted() {
					downLoad();
				}

				@Override
				public void onDenied() {
					GeneralUtils.showPermissionDialog(UserDubVideoDetailActivity.this, "需要授权存储空间权限，以存放下载的配音作品视频。");
				}
			})) {
				//已经有权限的，就直接进行下载
				downLoad();
			}

		} else {
			LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubVideoDetailActivity.this);
			loginPopupWindow.show(rcv);
		}
	}

	/**
	 * Confirms with the user first; only the positive button sends the download request.
	 */
	private void downLoad() {
		GeneralUtils.showToastDialog(this, "下载到本地", "下载完成后可在内部存储/DCIM/Camera(相册)中查看。", "取消", "下载", (dialog, which) -> {
			dialog.dismiss();
			sendDownLoadRequest();
		});

	}

	/**
	 * 滚动到指定位置
	 *
	 * @param mIndex
	 */
	public void moveToPosition(int mIndex) {
		// Long jumps are shortened: when the first visible row is more than 30 past the target,
		// the list first jumps to row 15. Example: first visible row 40 and target 0 gives 40 >
		// 30, so it jumps to 15 and smooth-scrolls from there.
		if (manager.findFirstVisibleItemPosition() - mIndex > 30) {
			rcv.scrollToPosition(15);
		}
		smoothScroller.setTargetPosition(mIndex);
		manager.startSmoothScroll(smoothScroller);
		lastPos = mIndex;
		// Scroll-to-tab sync is turned back on 500 ms later, so the rows passed during the smooth
		// scroll don't reselect tabs.
		handler.postDelayed(() -> canScroll = true, 500);
	}


	@Override
	public void onBackPressed() {
		returnBack();
	}

	@Override
	public void onClick(View v) {
		LoginPopupWindow loginPopupWindow;
		switch (v.getId()) {
			case R.id.iv_return_top:
				returnBack();
				break;
			case R.id.ll_add_like:
				sendDubLike();
				break;
			case R.id.ll_comment:
				// Commenting needs a signed-in user; an empty id shows the login popup instead of
				// the dialog.
				String userId = SettingUtil.getUserInfo(this).getUserId();
				if (userId == null || "".equals(userId)) {
					ToastUtil.show(this, "请先登录~");
					loginPopupWindow = new LoginPopupWindow(this);
					loginPopupWindow.show(rcv);
				} else {
					// Empty id and name open the dialog in plain comment mode rather than reply
					// mode.
					showCommentDialog("", "");
				}
				break;
			case R.id.ll_share:
				shareDub();
				break;
			case R.id.ppv_head:
				Intent intent = OtherPeopleHomePageActivity.getJumpIntent(UserDubVideoDetailActivity.this, createId,
						SettingUtil.getUserInfo(this).getUserId());
				startActivity(intent);
				break;
			case R.id.tv_dub:
				startActivity(VideoDetailActivity.getJumpIntent(this, videoId));
				break;
			case R.id.tv_dub_more:
				// The more link follows the list type: the creator's home page for their works, or
				// video search for recommendations.
				if (otherDubType == 0) {
					OtherPeopleHomePageActivity.start(this, createId, SettingUtil.getUserId());
				} else {
					BaseVideoSearchActivity.start(this, "video", null, null);
				}
				break;
			case R.id.tv_invitation_comment:
				// The rule dialog shows only the first time; after that the invitation page opens
				// directly.
				if (!SPUtils.getInstance().getBoolean("commentTips", false)) {
					SPUtils.getInstance().put("commentTips", true);
					GeneralUtils.showSingleDialog(this, GeneralUtils.getString(R.string.invitation_comment_rule), "我知道了", (dialog, which) -> {
						dialog.dismiss();
						InvitationToCommentActivity.start(this, dubId);
					});
				} else {
					InvitationToCommentActivity.start(this, dubId);
				}
				break;
			case R.id.tv_follow:
				String userId2 = SettingUtil.getUserInfo(this).getUserId();
				if (userId2 == null || "".equals(userId2)) {
					loginPopupWindow = new LoginPopupWindow(this);
					loginPopupWindow.show(rcv);
				} else {
					sendFollowRequest();
				}
				break;
			case R.id.tv_rank_more:
				startActivity(UserShowTimeActivity.getJumpIntent(this, "videoName", videoName, "本篇排行"));
				break;
			case R.id.tv_sofa_rule:
				// The rule link opens only when a sofa rule text was received.
				if (!TextUtils.isEmpty(rule)) {
					BasePromptActivity.start(this, R.layout.layout_comment_sofa_rule, "抢沙发规则说明", rule);
				}
				break;
			case R.id.fl_voice:
				// The video is paused so the review's voice doesn't play over it.
				if (nice_video_player != null) {
					if (nice_video_player.isPlaying()) {
						nice_video_player.pause();
					}
				}

				// The player helper is fetched once and this activity is registered for its start
				// and finish callbacks, which drive the voice animation.
				if (null == musicPlayerUtil) {
					musicPlayerUtil = MusicPlayerUtil.getInstance();
					musicPlayerUtil.setOnPlayStartListener(this);
					musicPlayerUtil.setOnPlayFinishListener(this);
				}

				// A second tap stops the voice and resets its icon; otherwise the voice file
				// starts playing.
				if (musicPlayerUtil.isPlaying()) {
					musicPlayerUtil.stop();
					lt_voice_play.cancelAnimation();
					lt_voice_play.setImageResource(R.mipmap.icon_voice_pink);
				} else {
					musicPlayerUtil.initMediaPlayer("https://media.dubapp.example" + commentFilePath, 0, false);
				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制改变状态栏颜色
		StatusBarUtil.setTranslucentStatus(this, true);
		// Other playback services are stopped before this page starts its own player.
		MyApplication.getInstance().stopAllPlayServices(this);
		getJumpData();
		loadContent();
		// Registered once here and unregistered in onDestroy; onNewIntent does not register again.
		EventBus.getDefault().register(this);
	}

	private void loadContent() {
		// Order matters: setView creates the views that scrollListener hooks into, and the request
		// goes last because its reply fills those views.
		setContentView(R.layout.activity_user_dub_video_detail2);
		setView();//api  19之后设置 返回上一级的位移
		scrollListener();
		sendDubVideoRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		if (nice_video_player != null) {
			nice_video_player.release();
			nice_video_player = null;
		}
		if (musicPlayerUtil != null) {
			musicPlayerUtil.stop();
		}
		if (handler != null) {
			// Drops queued replies and delayed actions, such as the tab-sync reset and the
			// keyboard opening, so nothing runs after destruction.
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
		}
		//点赞的动画，防止泄漏
		if (animation_view != null && animation_view.isAnimating()) {
			animation_view.removeAllAnimatorListeners();
			animation_view.cancelAnimation();
		}
	}

	/**
	 * 下载完成
	 *
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDubDownloadEvent(DubDownloadFinishEvent event) {
		// An event without a save path is ignored; otherwise the dialog shows the path and can
		// open the gallery.
		if (!TextUtils.isEmpty(event.getSavePath())) {
			GeneralUtils.showToastDialog(this, "温馨提示", "作品视频下载成功，文件路径为:" + event.getSavePath() + "。请打开系统相册查看视频，如果相册没找到视频请按上面的路径到手机存储空间查看！", "知道了", "去相册查看", (dialog, which) -> {
				dialog.dismiss();
				openGalleryApp();
			}, (dialog, which) -> {
				dialog.dismiss();
			});
		}
	}

	//关闭吧主求点评
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInviteCommentEvent(InviteCommentEvent event) {
		// Status 0 for this same dub hides the invitation button, if it was inflated.
		if (event.getStatus() == 0) {
			if (v_invitation_comment != null) {
				String dubId = event.getDubId();
				if (this.dubId.equals(dubId)) {
					v_invitation_comment.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one so getJumpData reads the new dub id. Then the player
		// is released, the rule text and related block are reset, and the whole content is
		// rebuilt.
		setIntent(intent);
		getJumpData();
		if (nice_video_player != null) {
			nice_video_player.release();
			nice_video_player = null;
		}
		rule = "";
		ll_dub_recommend = null;
		loadContent();


	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps the player, while onStop releases the decoder and resets the voice
		// animation.
		if (nice_video_player != null) {
			nice_video_player.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (nice_video_player != null) {
			nice_video_player.releasePlayer();
		}
		if (lt_voice_play != null) {
			lt_voice_play.cancelAnimation();
			lt_voice_play.setImageResource(R.mipmap.icon_voice_pink);
		}

	}

	/*
	 * 打开系统相册
	 */
	public void openGalleryApp() {
		// Opens the gallery app when one is registered; otherwise it tries to view the external
		// images collection, and it only shows a toast when nothing can handle that.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_GALLERY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//判断是否可以打开相册
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			//判断是否可以打开相册
			Intent action_view_intent = new Intent(Intent.ACTION_VIEW);
			action_view_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			action_view_intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				startActivity(action_view_intent);
			} catch (ActivityNotFoundException e) {
				//打开相册错误
				ToastUtils.showShort("未找到相册应用!");
			}
		}
	}

	/*
	 * 播放结束
	 * */
	@Override
	public void playFinish(int startTime) {
		// Called by MusicPlayerUtil when the voice ends; it puts back the static voice icon.
		if (lt_voice_play != null) {
			lt_voice_play.cancelAnimation();
			lt_voice_play.setImageResource(R.mipmap.icon_voice_pink);
		}
	}

	/*
	 * 开始播放动画
	 * */
	@Override
	public void playStart(int startTime) {
		// Called by MusicPlayerUtil when the voice starts; it starts the looping voice animation.
		if (lt_voice_play != null) {
			LoadJsonAnimData("anim_voice_pink.json");
		}
	}

	/*
	 * 开始播放动画
	 * */
	private void LoadJsonAnimData(String jsonFileName) {
		try {
			// The composition loads in the background, and playback restarts from frame 0 once it
			// is ready.
			LottieCompositionFactory.fromAsset(this, jsonFileName).addListener(result -> {
				if (result != null) {
					lt_voice_play.cancelAnimation();
					lt_voice_play.setComposition(result);
					lt_voice_play.setFrame(0);
					lt_voice_play.playAnimation();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


	/*
	 * 删除配音上的评论
	 * */
	public void showChangeDubStateDialog(String commentUserId, String commentId, int pos) {
		String userId = SettingUtil.getUserId();
		boolean canDelete = false;
		// The comment's author or the dub's creator may delete; anyone else gets report instead.
		if (commentUserId.equals(userId) || createId.equals(userId)) {
			canDelete = true;
		}
		View popupView = View.inflate(this, R.layout.dub_comment_operate, null);
		TextView btn_invite = popupView.findViewById(R.id.btn_invite);
		TextView btn_delete = popupView.findViewById(R.id.btn_delete);
		TextView btn_cancel = popupView.findViewById(R.id.btn_cancel);
		// The popup sits at the bottom of the screen and dims the window to half opacity; its
		// dismiss listener restores full opacity however it closes.
		PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 这里是位置显示方式,在屏幕的底部
		popup.setAnimationStyle(R.style.popupstyle_bottom);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0x0000000));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				PopUpWindowUtil.setBackgroundAlpha(UserDubVideoDetailActivity.this, 1f);
			}
		});
		if (canDelete) {
			btn_invite.setVisibility(View.GONE);
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setText("删除");
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					requestDeleteComment(commentId, pos);
				}
			});
		} else {
			btn_invite.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.GONE);
			btn_invite.setText("举报");
			btn_invite.setTextColor(GeneralUtils.getColors(R.color.black_000832));
			btn_invite.setOnClickListener(view -> {
				popup.dismiss();
				// Reporting needs a signed-in user; otherwise the login popup shows.
				if (TextUtils.isEmpty(SettingUtil.getUserId())) {
					new LoginPopupWindow(this).show(rcv);
				} else {
					DynamicReportActivity.start(this, commentId, 1);
				}
			});
		}
		btn_cancel.setOnClickListener(view -> {
			popup.dismiss();
		});
		popup.showAtLocation(rcv, Gravity.BOTTOM, 0, 0);
		// 设置窗口背景透明度
		PopUpWindowUtil.setBackgroundAlpha(this, 0.5f);
	}

	/**
	 * 显示评论输入框
	 */
	public void showCommentDialog(String userId, String userName) {
		builder = new DubCommentShowDialog.Builder(this, dubId);
		boolean isReplay = false;
		// A non-empty name switches the dialog to reply mode.
		if (!TextUtils.isEmpty(userName)) {
			isReplay = true;
		}
		builder.setReplay(isReplay, userName);
		builder.setOnClickListener((btnId, text) -> {
			// Blank or whitespace-only text is refused and the dialog stays open.
			if (!TextUtils.isEmpty(builder.getText().trim())) {
				btnId.dismiss();
			} else {
				ToastUtil.show(this, "请输入评论内容");
				return;
			}
			String userToken = SettingUtil.getUserInfo(this).getUserToken();
			try {
				JsonStore jsonStore = new JsonStore();
				jsonStore.putPojo("dubId", dubId);
				// Reply fields are sent only for a reply; the reply goes to the
				// ADD_DUB_SHOW_COMMENT branch.
				if (!TextUtils.isEmpty(userId)) {
					jsonStore.putPojo("replyUserId", userId);
					jsonStore.putPojo("replyUserName", userName);
				}
				jsonStore.putPojo("token", userToken);
				jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
				jsonStore.putPojo("commentText", builder.getText());
				HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/dubCommentSubmit", handler, ADD_DUB_SHOW_COMMENT, getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		Dialog dialog = builder.Create();
		if (dialog == null) {
			return;
		}
		// When comments aren't allowed, the dialog still opens, but its input is disabled with an
		// explanatory hint.
		if (!isCanComment) {
			//不能评论
			EditText et = builder.getEt();
			et.setHint("该作者设置了评论限制，当前不可评论");
			et.setEnabled(false);
		}
		Window window = dialog.getWindow();
		if (window == null) {
			return;
		}
		dialog.show();
		// The keyboard opens 200 ms after the dialog shows, through the handler, so onDestroy can
		// cancel it.
		handler.postDelayed(() -> {
			builder.openInputMethod();
		}, 200);

	}

	/**
	 * Extra key for the push flag, which getJumpData reads with false as its default.
	 */
	private static final String IS_PUSH = "isPush";

	/**
	 * Used for launches from a push: with isPush true, back goes to the home screen and this
	 * activity finishes.
	 */
	public static Intent getJumpIntent(Context context, String dubId, boolean isPush) {
		Intent intent = new Intent(context, UserDubVideoDetailActivity.class);
		intent.putExtra(DUB_ID, dubId);
		intent.putExtra(IS_PUSH, isPush);
		return intent;
	}

}
