/*
 * Shows one course's details, lets the user try its first video, join or buy it, and read or post
 * comments in a paged dialog. onCreate reads the course id from the intent, builds the views and
 * tabs, and posts the detail request. Every network reply comes back through the shared handler,
 * keyed by its what code, which sends it to the matching handle method. The parsed course fields
 * fill the header views and three pager fragments. The comment paging state (pageNo, totalPages,
 * totalRows) is shared between the comment requests, their replies and the dialog's refresh
 * callbacks.
 */
package com.melnelix.peiyinkuangjapanese.elective.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidkun.xtablayout.XTabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.Html5Activity;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.elective.adapter.CourseFragmentAdapter;
import com.melnelix.peiyinkuangjapanese.elective.fragment.CourseDetailFragment;
import com.melnelix.peiyinkuangjapanese.elective.fragment.SyllabusFragment;
import com.melnelix.peiyinkuangjapanese.elective.fragment.TeacherIntroductionFragment;
import com.melnelix.peiyinkuangjapanese.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomViewPager;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

//课程详情页面
@SuppressLint("WrongConstant")
public class CourseIntroduceActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
	/**
	 * Set from the "isPush" extra; exitPage uses it to choose between opening the index screen and
	 * a normal back.
	 */
	private boolean isFromPush; // 标志：是否来自推送
	private String courseId, courseName, courseDetail, lecturer;
	private String lectureDesc; // 教师介绍
	private String syllabus; // 课程大纲
	private String videoId;
	private String price, originalPrice; // 现价，原价
	/**
	 * "0" marks a bought course; the join button label and onJoinCourseClicked both branch on it,
	 * and it stays null until the detail reply arrives.
	 */
	private String status; // 课程状态
	private String videoUrl; // 课程视频地址
	/**
	 * Passed to the player for non-VIP trial playback; -1 when the detail reply has no keyFrame.
	 */
	private int keyFrame;
	private ArrayList<Fragment> fragments;
	private CourseDetailFragment courseDetailFragment;
	private SyllabusFragment syllabusFragment;
	private TeacherIntroductionFragment teacherFragment;
	private CustomViewPager vp;
	private ImageView introduceImage;
	private XTabLayout tabLayout;
	private TextView courseNameView, teacherView, courseTimeView, priceView, courseDescView, originalPriceView;
	private TextView buyCourseView;
	private View backButton;
	private TextView joinCourseButton;
	private PageLoadingView loadingView;

	//处理网络请求结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: //服务器正常返回
					// Assumes msg.obj holds the reply body text; toString is called on it
					// directly.
					handleCourseDetail(msg.obj.toString());
					break;
				case 0: //网络错误
					if (commentDialogBuilder != null)
						commentDialogBuilder.refreshComplete();
					ToastUtil.show(CourseIntroduceActivity.this, R.string.network_error);
					break;
				case 2: //加入VIP课程
					handlePurchaseResult(msg.obj.toString());
					break;
				case 3: //评论
					if (commentDialogBuilder != null)
						commentDialogBuilder.refreshComplete();
					handleCommentList(msg.obj.toString());
					break;
				case 4: //结束刷新
					if (commentDialogBuilder != null)
						commentDialogBuilder.refreshComplete();
					break;
				case 5: //发布评论
					handleCommentResult(msg.obj.toString());
					break;
				case -1:  //请求失败
					new NetRequestFailManager(loadingView, msg.arg1);
					break;
			}
		}
	};

	/**
	 * On a "0000" reply the list is reset to page 1 and reloaded so the posted comment shows, then
	 * the input box is cleared; other codes only show the server message.
	 */
	private void handleCommentResult(String resultBody) {
		ApiResponse response = new ApiResponse(resultBody);
		if ("0000".equals(response.getCode())) {
			pageNo = 1;
			loadComments();
			ToastUtil.show(this, "评论发送成功");
			commentDialogBuilder.clearText();
		} else {
			ToastUtil.showToast(response.getMsg());
		}
	}

	/**
	 * The server message is always toasted first; codes other than already-purchased or
	 * login-required toast it a second time as a long toast.
	 */
	private void handlePurchaseResult(String resultBody) {
		ApiResponse response = new ApiResponse(resultBody);
		ToastUtil.show(this, response.getMsg());
		if (ApiResponse.CODE_ALREADY_PURCHASED.equals(response.getCode())) {
			startActivity(new Intent(this, MyCourseActivity.class));
		} else if (ApiResponse.CODE_LOGIN_REQUIRED.equals(response.getCode())) {
			new LoginPopupWindow(this).show(buyCourseView);
		} else {
			ToastUtil.showLongToast(response.getMsg());
		}
	}

	private void handleCourseDetail(String resultBody) {
		// Runs before the code check, so the loading overlay goes away even when the reply reports
		// an error.
		hideLoading();
		ApiResponse response = new ApiResponse(resultBody);
		if ("0000".equals(response.getCode())) {
			UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
			String introduceUrl;
			Object object = response.get("picture");
			introduceUrl = object == null ? "" : object.toString();
			object = response.get("videoUrl");
			videoUrl = object == null ? "" : object.toString();
			Object courseIdObj = response.get("courseId");
			if (courseIdObj != null) {
				courseIdObj.toString();
			}
			object = response.get("keyFrame");
			// Expects the value to arrive as an Integer, since it is cast straight to int.
			keyFrame = object == null ? -1 : (int)object;
			object = response.get("courseName");
			courseName = object == null ? "" : object.toString();

			videoId = response.get("videoId") == null ? "" : response.get("videoId").toString();
			object = response.get("price");
			price = object == null ? "" : object.toString();
			object = response.get("originalPrice");
			originalPrice = object == null ? "" : object.toString();
			String classHours = response.get("classHours") == null ? "" : response.get("classHours").toString();
			lecturer = response.get("lecturer") == null ? "" : response.get("lecturer").toString();
			lectureDesc = response.get("lectureDesc") == null ? "" : response.get("lectureDesc").toString();
			syllabus = response.get("syllabus") == null ? "" : response.get("syllabus").toString();
			courseDetail = response.get("courseDetail") == null ? "" : response.get("courseDetail").toString();
			status = response.get("status") == null ? "" : response.get("status").toString();

			// An empty or missing description hides its view instead of leaving a blank line.
			String desc = response.getString("courseDescRiption", "");
			if (TextUtils.isEmpty(desc))
				courseDescView.setVisibility(View.GONE);
			else
				courseDescView.setText(desc);

			// The picture value is a file name appended to a fixed image path; an empty name loads
			// the bare path.
			GlobalUtil.imageLoad(introduceImage, "https://media.example/Image/course/middle/" + introduceUrl);
			introduceImage.setScaleType(ImageView.ScaleType.FIT_XY);
			courseNameView.setText(courseName);
			priceView.setText(String.format("¥ %s", price));
			teacherView.setText(String.format("主讲老师：%s", lecturer));
			courseTimeView.setText(String.format("课时：%s", classHours));
			originalPriceView.setText(String.format("¥%s", originalPrice));
			originalPriceView.getPaint().setAntiAlias(true);
			// Replaces the paint flags with strike-through plus anti-alias, so the original price
			// shows crossed out next to the current one.
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// A bought course offers "enter study", a VIP is offered a join, and anyone else sees
			// the sale label; onResume repeats the same choice.
			if ("0".equals(status)) {
				joinCourseButton.setText("进入学习");
			} else if ("vip".equals(userInfo.getIdentity())) {
				joinCourseButton.setText("VIP参加课程");
			} else {
				joinCourseButton.setText("限时特大优惠！");
			}

			// Rebuilt after every successful detail load, since the fragments take their HTML
			// content at creation.
			setupFragments();
		} else {
			ToastUtil.show(this, R.string.data_load_error);
		}
	}

	/**
	 * Page count from the last comment reply; onLoadMore compares pageNo against it.
	 */
	private int totalPages;

	private void exitPage() {
		if (isFromPush) {
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Calls the superclass directly because onBackPressed is overridden to call exitPage,
			// which would otherwise loop.
			super.onBackPressed();
		}
	}

	/**
	 * The extra keys must match those read in readIntentExtras.
	 */
	public static Intent createIntent(Context context, String courseId, boolean isPush) {
		Intent intent = new Intent(context, CourseIntroduceActivity.class);
		intent.putExtra("courseId", courseId);
		intent.putExtra("isPush", isPush);
		return intent;
	}

	//获得Intent里的内容
	private void readIntentExtras() {
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		// Defaults to false, so a launch without the extra behaves as an in-app navigation.
		isFromPush = intent.getBooleanExtra("isPush", false);
	}

	//根据购买课程按钮的调置跳转到指定页面
	private void onJoinCourseClicked() {
		//获取登录用户信息
		UserInfo userInfo = SettingUtil.getUserInfo(this);
		// A bought course opens its study page for this user; an unbought one lets a VIP join at
		// no extra step and sends anyone else to the VIP offer page.
		String userId = userInfo.getUserId();
		if ("0".equals(status)) { //课程已购买
			startActivity(MyCourseDetailActivity.createIntent(this, userId, courseId));
		} else { //课程未购买
			if ("vip".equals(userInfo.getIdentity())) { //VIP用户
				addVipCourse();
			} else { //普通用户
				CourseVipDetailActivity.start(this);
			}
		}
	}

	private int pageNo = 1;
	/**
	 * Total comment count from the server, shown as the dialog's comment count.
	 */
	private int totalRows = 0;

	private void handleCommentList(String resultBody) {
		ApiResponse response = new ApiResponse(resultBody);
		if ("0000".equals(response.getCode())) {
			// Overwrites the paging fields from the reply, so pageNo always names the page
			// actually received.
			totalPages = (Integer) response.getInteger("pagenoall");
			totalRows = (Integer) response.getInteger("rowsall");
			pageNo = (Integer) response.getInteger("pageno");
			List list = response.getDataList();
			// Page 1 either creates the dialog on the first reply or replaces its list; later
			// pages append, but only once a dialog exists.
			if (pageNo == 1) {
				if (commentDialogBuilder == null) {
					showCommentDialog(list);
				} else {
					commentDialogBuilder.changeDate(list);
					commentDialogBuilder.setCommentCount(totalRows);
				}
			} else {
				if (commentDialogBuilder != null) {
					commentDialogBuilder.addAllData(list);
					commentDialogBuilder.setCommentCount(totalRows);
				}
			}
			if (commentDialogBuilder != null) {
				// Page size is 10, so a full page of 10 keeps auto load-more on and a short page,
				// such as 7 rows, turns it off.
				commentDialogBuilder.autoLoadMore(list.size() < 10 ? false : true);
			}
		}
		// Sent on every reply, success or not, so the dialog's refresh spinner always stops.
		handler.sendEmptyMessage(4);
	}

	//发布评论
	private void sendComment() {
		try {
			ApiResponse request = new ApiResponse();
			// Needs a logged-in token; the dialog's send button checks the user name before
			// calling this.
			request.put("token", SettingUtil.getUserInfo(this).getUserToken());
			request.put("currentTime", GlobalUtil.getCurrentTime());
			request.put("videoId", videoId);
			request.put("content", commentDialogBuilder.getText().trim());
			// The reply arrives as what 5 and is handled by handleCommentResult.
			HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.example/api/app/v1/course/addCourseComment",
					handler, 5, getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//加载评论
	private void loadComments() {
		try {
			ApiResponse request = new ApiResponse();
			request.putInt("pageno", pageNo);
			// Fixed page size of 10, matching the full-page check in handleCommentList.
			request.putInt("pagerows", 10);
			request.put("courseId", courseId);
			request.put("currentTime", GlobalUtil.getCurrentTime());
			HttpUtil.sendPostEncode(request.toEncodedString(),
					"https://api.example/api/app/v1/course/selectCourseComments", handler, 3, getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//加入VIP课程
	private void addVipCourse() {
		try {
			ApiResponse request = new ApiResponse();
			request.put("token", SettingUtil.getUserToken());
			request.put("currentTime", GlobalUtil.getCurrentTime());
			request.put("courseId", courseId);
			// The reply arrives as what 2 and is handled by handlePurchaseResult.
			HttpUtil.sendPostEncode(request.toEncodedString(), "https://api.example/api/app/v1/course/vipAddCourse",
					handler, 2, getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the first page-1 comment reply and reused afterwards; null means no comment
	 * dialog has been built yet.
	 */
	private CommentDialog.Builder commentDialogBuilder;
	private CommentDialog dialog;

	private void showCommentDialog(List datas) {
		// Skips building a dialog when the reply arrives after the activity has started closing.
		if (CourseIntroduceActivity.this.isFinishing())
			return;
		commentDialogBuilder = new CommentDialog.Builder(CourseIntroduceActivity.this);
		commentDialogBuilder.setPushListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				// Requests the next page only while the server reports more pages; otherwise it
				// shows a no-data toast and sends what 4 to stop the load-more animation.
				if (totalPages > pageNo) {
					pageNo++;
					loadComments();
					// The reply sets pageNo to the page it holds, so a failed request leaves the
					// last loaded page in place.
					pageNo--;
				} else {
					ToastUtil.show(CourseIntroduceActivity.this, R.string.no_data);
					handler.sendEmptyMessage(4);
				}
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				// A pull-to-refresh always restarts from the first page.
				pageNo = 1;
				loadComments();
			}
		});
		commentDialogBuilder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentDialogBuilder.getText().trim();
				// Blank or whitespace-only text is rejected before any login check.
				if (TextUtils.isEmpty(text)) {
					ToastUtil.show(CourseIntroduceActivity.this, "请输入评论内容");
				} else {
					UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
					// An empty or null user name counts as not logged in and opens the login popup
					// anchored on the button.
					if (userInfo.getUserName() == null || "".equals(userInfo.getUserName())) {
						new LoginPopupWindow(CourseIntroduceActivity.this).show(v);
					} else {
						sendComment();
					}
				}
			}
		});
		commentDialogBuilder.setCommentCount(totalRows);
		commentDialogBuilder.setData(datas);
		dialog = commentDialogBuilder.Create();
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	//课程详情加载
	private void loadCourse() {
		// With no course id nothing is requested, and the loading overlay stays up.
		if (courseId != null) {
			try {
				ApiResponse request = new ApiResponse();
				String userToken = SettingUtil.getUserToken();
				// A guest without a token sends the request without the token field.
				if (!TextUtils.isEmpty(userToken)) {
					request.put("token", userToken);
				}
				request.put("courseId", courseId);
				request.put("channelNo", ChannelNo.getAndroid());
				request.put("currentTime", GlobalUtil.getCurrentTime());
				HttpUtil.sendPostEncodeAndResultDecode(request.toEncodedString(),
						"https://api.example/api/app/v1/course/selectCourseById",
						handler, 1, true, getRequestTag());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//ViewPager
	private void setupFragments() {
		// List order sets pager positions 0 to 2, which the tab listener maps one to one onto the
		// first three tabs.
		fragments = new ArrayList<>();
		courseDetailFragment = new CourseDetailFragment();
		courseDetailFragment.setContent(courseDetail);

		syllabusFragment = new SyllabusFragment();
		syllabusFragment.setContent(syllabus);

		teacherFragment = new TeacherIntroductionFragment();
		teacherFragment.setContent(lectureDesc);

		fragments.add(courseDetailFragment);
		fragments.add(syllabusFragment);
		fragments.add(teacherFragment);

		CourseFragmentAdapter adapter = new CourseFragmentAdapter(getSupportFragmentManager(), fragments);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}

	//按钮的触发监听事件以及其他监听事件
	private void bindListeners() {
		backButton.setOnClickListener(this);
		joinCourseButton.setOnClickListener(this);
		buyCourseView.setOnClickListener(this);
		// Retrying from the failure view reissues the same detail request.
		loadingView.setOnReLoadClickListener(() -> loadCourse());
		tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(XTabLayout.Tab tab) {
				if (tab == null) return;
				int index = tab.getPosition();
				// The fourth tab opens comments as a dialog rather than a pager page.
				if (index == 3) { //评论模块
					// Taps are ignored until the pager has attached pages, which happens after the
					// detail reply.
					if (vp.getChildCount() == 0) return;
					// The first visit loads page 1 and the dialog appears from the reply; later
					// visits reshow the existing dialog.
					if (dialog == null) {
						loadComments();
					} else {
						dialog.show();
					}
					// 评论以对话框显示，延时切回之前选中的标签
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// currentTab is the last pager tab, so after 800 ms the highlight
							// moves back from the comment tab, for example to tab 1 if the
							// syllabus was showing.
							tabLayout.getTabAt(currentTab).select();
						}
					}, 800);
				} else {
					if (vp.getChildCount() == 0) return;
					currentTab = index;
					vp.setCurrentItem(index);
				}
			}

			@Override
			public void onTabUnselected(XTabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(XTabLayout.Tab tab) {
				int index = tab.getPosition();
				switch (index) {
					case 0: //课程详情
						Html5Activity.start(CourseIntroduceActivity.this, "",
								courseDetail, "课程详情");
						break;
					case 1: //课程大纲
						Html5Activity.start(CourseIntroduceActivity.this, "",
								syllabus, "课程大纲");
						break;
					case 2: //教师介绍
						Html5Activity.start(CourseIntroduceActivity.this, "",
								lectureDesc, "教师介绍");
						break;
				}
			}
		});
	}

	/**
	 * Last selected pager tab, starting at the course detail tab.
	 */
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_introduce_layout2);
		// Order matters: the course id must be read and the views found before listeners are bound
		// and the detail request sent.
		readIntentExtras();
		initViews();
		bindListeners();
		loadCourse();
	}

	@Override
	protected void onResume() {
		// Re-evaluates the join label against the user info stored now, since identity may have
		// changed while another screen was open.
		super.onResume();
		UserInfo userInfo = SettingUtil.getUserInfo(this);
		if ("0".equals(status)) {
			joinCourseButton.setText("进入学习");
		} else if ("vip".equals(userInfo.getIdentity())) {
			joinCourseButton.setText("VIP参加课程");
		} else {
			joinCourseButton.setText("限时特大优惠！");
		}
	}

	//xml初始化
	private void initViews() {
		// The loading overlay is added on top of the parent layout and removed by hideLoading once
		// the detail reply arrives.
		loadingView = new PageLoadingView(this);
		loadingView.startLoading();
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.fl_parent);
		mainLayout.addView(loadingView);
		introduceImage = (ImageView) findViewById(R.id.introduceImage);
		introduceImage.setOnClickListener(this);
		vp = (CustomViewPager) findViewById(R.id.vp);
		backButton = findViewById(R.id.iv_back);
		joinCourseButton = (TextView) findViewById(R.id.bt_join_course);
		tabLayout = (XTabLayout) findViewById(R.id.tab);
		courseNameView = (TextView) findViewById(R.id.tv_course_name);
		teacherView = (TextView) findViewById(R.id.tv_teacher);
		courseTimeView = (TextView) findViewById(R.id.tv_course_time);
		priceView = (TextView) findViewById(R.id.tv_price);
		courseDescView = (TextView) findViewById(R.id.tv_course_desc);
		originalPriceView = (TextView) findViewById(R.id.tv_original_price);
		buyCourseView = (TextView) findViewById(R.id.tv_buy_course);
		XTabLayout.Tab tab = tabLayout.newTab();
		// Four tabs at positions 0 to 3, the first selected; position 3 is the comment dialog
		// trigger.
		tabLayout.addTab(tab.setText("课程详情"), true);
		tabLayout.addTab(tabLayout.newTab().setText("课程大纲"));
		tabLayout.addTab(tabLayout.newTab().setText("教师介绍"));
		tabLayout.addTab(tabLayout.newTab().setText("评论"));
	}

	//提示对话框
	private void showVideoChoiceDialog(String title, String message, String test_listen, String join_course) {
		DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setLeftOk(true);
		builder.setPositiveButton(test_listen, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a video address from the detail reply, trial play is refused with a
				// network error toast.
				if (videoUrl == null || "".equals(videoUrl)) {
					ToastUtil.show(CourseIntroduceActivity.this, R.string.network_error);
				} else {
					String identity = SettingUtil.getUserInfo(CourseIntroduceActivity.this).getIdentity();
					// Non-VIP users get keyFrame as the player's limit; VIPs get -1.
					if (!"vip".equals(identity)) { //非VIP
						startActivity(MediaPlayerActivity.createIntent(CourseIntroduceActivity.this, videoUrl,
								"NETWORK_VIDEO", courseName, keyFrame));
					} else { //VIP
						startActivity(MediaPlayerActivity.createIntent(CourseIntroduceActivity.this, videoUrl,
								"NETWORK_VIDEO", courseName, -1));
					}
					try {
						ApiResponse request = new ApiResponse();
						request.put("courseId", courseId);
						request.put("currentTime", GlobalUtil.getCurrentTime());
						// Logs the play without a reply; a failure to build the request is only
						// printed.
						HttpUtil.sendPostEncodeNoResponse("https://api.example/api/app/v1/course/updateCoursePlayLog",
								request.toEncodedString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This dialog is the callback's own parameter, not the comment dialog field.
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(join_course, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String identity = SettingUtil.getUserInfo(getApplicationContext()).getIdentity();
				// A VIP joins the course directly; others are sent to the VIP offer page.
				if ("vip".equals(identity)) {
					addVipCourse();
				} else {
					CourseVipDetailActivity.start(CourseIntroduceActivity.this);
				}
			}
		});
		builder.create().show();
	}

	//隐藏加载页
	private void hideLoading() {
		// Clears the field after removing the view, so later calls do nothing.
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			FrameLayout mainLayout = (FrameLayout) findViewById(R.id.fl_parent);
			mainLayout.removeView(loadingView);
			loadingView.stopLoading();
			loadingView = null;
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}
	//按钮的触发监听事件以及其他监听事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				exitPage();
				break;
			case R.id.introduceImage:
				String identity = SettingUtil.getUserInfo(getApplicationContext()).getIdentity();
				// VIPs and other users get different messages and negative-button labels; both
				// open the same trial dialog.
				if ("vip".equals(identity)) {
					showVideoChoiceDialog("", "此视频为本课程第1讲，仅供试听，完整学习请点击下方参加课程按钮", "我先试听", "参加课程！");
				} else {
					showVideoChoiceDialog("", "此视频为本课程的第1集，购买后您才能学习完整课程！", "我先试听", "查看详情！");
				}
				break;
			case R.id.tv_buy_course:
				UserInfo userInfo = SettingUtil.getUserInfo(getApplicationContext());
				String userId = userInfo.getUserId();
				String userIdentity = userInfo.getIdentity();
				// A null or empty user id counts as a guest and gets the login popup.
				if (userId == null || "".equals(userId)) {//游客
					new LoginPopupWindow(this).show(view);
				} else { //登录用户
					// VIPs follow the join flow, while other logged-in users go to payment with
					// the course name and both prices.
					if ("vip".equals(userIdentity)) {
						onJoinCourseClicked();
					} else {
						startActivity(WXPayEntryActivity.createIntent(this, courseId, courseName, price, originalPrice));
					}
				}
				break;
			case R.id.bt_join_course:
				onJoinCourseClicked();
				break;
		}
	}
}
