/*
 * Shows one course's introduction page: on creation it reads the course id from the launching
 * intent, posts a course query, and fills the header, the join button and three content pages from
 * the reply. Every network reply comes back through the single handler, keyed by the message codes
 * below, which sends it to the matching parse method. The fourth tab never switches pages; it
 * opens a comment dialog that is built on the first page-1 reply and reused after that. The
 * pageno, pagenoall and rowsall fields are shared by the comment requests, their replies and the
 * dialog's refresh and load-more callbacks.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.CourseFragmentAdapter;
import com.melnelix.peiyinkuangjapanese.ui.elective.fragment.CourseDetailFragment;
import com.melnelix.peiyinkuangjapanese.ui.elective.fragment.SyllabusFragment;
import com.melnelix.peiyinkuangjapanese.ui.elective.fragment.TeacherIntroductionFragment;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseDetailActivity;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

@SuppressLint("WrongConstant")
public class CourseIntroduceActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Intent extra keys, written by getJumpIntent and read back by getJumpData.
     */
    public static final String COURSE_ID = "courseId";
    public static final String IS_PUSH = "isPush";

    /**
     * Message codes handed to HttpUtil with each request; the handler uses them to route each
     * reply to its parse method.
     */
    private static final int SELECT_COURSE_BY_ID = 1;
    private static final int VIP_ADD_COURSE = 2;
    private static final int QUERY_COURSE_VIDEO_COMMENT_LIST = 3;
    private static final int REFRESH_COMPLETE = 4;
    private static final int ADD_COURSE_VIDEO_COMMENT = 5;

    private ImageView introduceImage;
    private TextView tvCourseName;
    private TextView tvTeacher;
    private TextView tvCourseTime;
    private TextView tvPrice;
    private TextView tv_course_desc;
    private TextView tv_buy_course;
    private TextView tv_original_price;
    private TextView btJoinCourse;
    private XTabLayout tab;
    private CustomViewPager vp;
    private ArrayList<Fragment> f_list;
    private View iv_back;
    private CourseDetailFragment courseDetailFragment;
    private SyllabusFragment syllabusFragment;
    private TeacherIntroductionFragment teacherIntroductionFragment;
    /**
     * Trial-play limit from the course reply, or -1 when the reply has none; it is passed to the
     * player only for non-VIP users.
     */
    private int keyFrame;
    private String id;

    /**
     * Enrolment status from the course reply; "0" means the user can already study the course. It
     * stays null until the reply arrives.
     */
    private String status;
    private String courseId;
    private String courseName;
    private String videoId;
    private String price;
    private String originalPrice;
    private String lecturer;
    private String lecturerDesc;
    private String videoUrl;

    /**
     * True when the screen was opened with the push flag; it decides where back navigation leads.
     */
    private boolean isPush;
    private String courseDetail;
    private String syllabus;
    /**
     * Comment dialog builder, null until the first page-1 comment reply; several handler cases
     * null-check it for that reason.
     */
    private CommentDialog.Builder build;
    private CommentDialog commentDialog;
    private PageLoadingView loadingView;


    /**
     * All request replies are delivered here, so each parse method runs on the main thread and can
     * touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes -1 and 0 are not among the request codes above: -1 gives loadingView and
                // arg1 to NetRequestFailManager, and 0 ends any comment refresh and shows the
                // network error toast.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (build != null) {
                        build.refreshComplete();
                    }
                    ToastUtil.show(CourseIntroduceActivity.this, R.string.network_error);
                    break;
                case SELECT_COURSE_BY_ID:
                    courseDetail(msg.obj.toString());
                    break;
                case VIP_ADD_COURSE:
                    addCourses(msg.obj.toString());
                    break;
                case QUERY_COURSE_VIDEO_COMMENT_LIST:
                    // The refresh spinner is stopped before parsing, and
                    // queryCourseVideoCommentList stops it again at its end.
                    if (build != null) {
                        build.refreshComplete();
                    }
                    queryCourseVideoCommentList(msg.obj.toString());
                    break;
                case REFRESH_COMPLETE:
                    if (build != null) {
                        build.refreshComplete();
                    }
                    break;
                case ADD_COURSE_VIDEO_COMMENT:
                    addCourseVideoComment(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the reply to sendAddComment. On success it resets to page 1 and refetches, so the
     * new comment appears at the top, then clears the input; otherwise it shows the server's note.
     */
    private void addCourseVideoComment(String res) {
        JsonStore obj = new JsonStore(res);
        if (JsonStore.code0000.equals(obj.getRtCode())) {
            pageno = 1;
            sendCommentList();
            ToastUtil.show(this, "评论发送成功");
            build.clearText();
        } else {
            ToastUtil.showToast(obj.getRtNote());
        }
    }

    /**
     * Builds the launch intent; isPush later makes back navigation go to IndexActivity.
     */
    public static Intent getJumpIntent(Context context, String courseId, boolean isPush) {
        Intent intent = new Intent(context, CourseIntroduceActivity.class);
        intent.putExtra(COURSE_ID, courseId);
        intent.putExtra(IS_PUSH, isPush);
        return intent;
    }

    private void getJumpData() {
        Intent intent = getIntent();
        this.courseId = intent.getStringExtra(COURSE_ID);
        this.isPush = intent.getBooleanExtra(IS_PUSH, false);
    }

    /**
     * The loading view is added over fl_parent before any data exists and is removed by
     * stopPageLoading when the course reply arrives. The four tabs are fixed here, with the first
     * one selected.
     */
    private void setViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout layout = findViewById(R.id.fl_parent);
        layout.addView(loadingView);

        introduceImage = findViewById(R.id.introduceImage);
        introduceImage.setOnClickListener(this);
        vp = findViewById(R.id.vp);
        iv_back = findViewById(R.id.iv_back);
        btJoinCourse = findViewById(R.id.bt_join_course);
        tab = findViewById(R.id.tab);
        tvCourseName = findViewById(R.id.tv_course_name);
        tvTeacher = findViewById(R.id.tv_teacher);
        tvCourseTime = findViewById(R.id.tv_course_time);
        tvPrice = findViewById(R.id.tv_price);
        tv_course_desc = findViewById(R.id.tv_course_desc);
        tv_original_price = findViewById(R.id.tv_original_price);
        tv_buy_course = findViewById(R.id.tv_buy_course);
        tab.addTab(tab.newTab().setText("课程详情"), true);
        tab.addTab(tab.newTab().setText("课程大纲"));
        tab.addTab(tab.newTab().setText("教师介绍"));
        tab.addTab(tab.newTab().setText("评论"));

    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        btJoinCourse.setOnClickListener(this);
        tv_buy_course.setOnClickListener(this);
        // Reload reruns the course query with the same courseId.
        loadingView.setOnReLoadClickListener(this::setData);
        //tab监听回调
        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                if (tab == null) {
                    return;
                }
                int index = tab.getPosition();
                // Tab 3 has no pager page (setFragment creates only three), so it opens the
                // comment dialog instead. After 800 ms it reselects selectIndex, moving the tab
                // strip back to the page still on show.
                if (index == 3) {
                    // A pager with no child views means the course reply has not set up the pages
                    // yet, so taps on any tab are ignored until then.
                    if (vp.getChildCount() != 0) {
                        if (commentDialog == null) {
                            // With no dialog yet, the list is fetched first; the page-1 reply then
                            // builds and shows the dialog in setCommentDialog.
                            sendCommentList();
                        } else {
                            commentDialog.show();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CourseIntroduceActivity.this.tab.getTabAt(selectIndex).select();
                            }
                        }, 800);
                    }
                } else {
                    if (vp.getChildCount() != 0) {
                        // Remembered so that leaving the comment tab can restore it.
                        selectIndex = index;
                        vp.setCurrentItem(index);
                    }
                }

            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            // Tapping the selected tab again opens that tab's HTML content on a full page. Tab 3
            // has no case, so reselecting it does nothing.
            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                int index = tab.getPosition();
                switch (index) {
                    case 0:
                        AdvDetailHtml5Activity.start(CourseIntroduceActivity.this, "", courseDetail, "课程详情");
                        break;
                    case 1:
                        AdvDetailHtml5Activity.start(CourseIntroduceActivity.this, "", syllabus, "课程大纲");
                        break;
                    case 2:
                        AdvDetailHtml5Activity.start(CourseIntroduceActivity.this, "", lecturerDesc, "教师介绍");
                        break;
                }
            }
        });
    }

    /**
     * Posts the course query. It does nothing when the intent carried no course id, and the token
     * is added only when one is stored, so logged-out users still get the course. The reply
     * arrives as SELECT_COURSE_BY_ID.
     */
    private void setData() {
        if (courseId != null) {
            try {
                JsonStore obj = new JsonStore();
                String userToken = SettingUtil.getUserToken();
                if (!TextUtils.isEmpty(userToken)) {
                    obj.putPojo("token", userToken);
                }
                obj.putPojo("courseId", courseId);
                obj.putPojo("channelNo", ChannelNo.getAndroid());
                obj.putPojo("currentTime", GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncodeAndResultDecode(obj.toJson(),
                        "https://api.example/api/app/v1/course/selectCourseById", handler, SELECT_COURSE_BY_ID,
                        true, getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one page of comments. Page 1 either builds the dialog or replaces its list; a later
     * page is appended. Paging values come from the reply, not from the request.
     */
    private void queryCourseVideoCommentList(String data) {
        JsonStore obj = new JsonStore(data);
        if (JsonStore.code0000.equals(obj.getRtCode())) {
            pagenoall = (int) obj.getPageValue("pagenoall");
            rowsall = (int) obj.getPageValue("rowsall");
            pageno = (int) obj.getPageValue("pageno");
            List outList = obj.getOutList();
            if (pageno == 1) {
                if (build == null) {
                    setCommentDialog(outList);
                } else {
                    build.changeDate(outList);
                    build.setCommentCount(rowsall);
                }

            } else {
                if (build != null) {
                    build.addAllData(outList);
                    build.setCommentCount(rowsall);
                }
            }
            if (build != null) {
                // Load-more stays on only when the page was full: with pagerows 10, a page of 10
                // rows allows another request, and a page of 7 turns it off.
                build.autoLoadMore(outList.size() >= pagerows);
            }
        }
        // Sent on every path, including an error code, so the dialog's spinner always stops.
        handler.sendEmptyMessage(REFRESH_COMPLETE);
    }

    private void setCommentDialog(List outList) {
        // The reply can arrive after the activity has started finishing; no dialog is built then.
        if (!this.isFinishing()) {
            build = new CommentDialog.Builder(CourseIntroduceActivity.this);
            build.setPushListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    pageno = 1;
                    sendCommentList();
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // Another page exists only while the server total is above the current page,
                    // e.g. pagenoall 3 and pageno 2 requests page 3; at 3 and 3 the no-data toast
                    // shows.
                    if (pagenoall > pageno) {
                        pageno++;
                        sendCommentList();
                        // The reply sets pageno to the page it holds, so a failed request leaves
                        // the last loaded page in place.
                        pageno--;
                    } else {
                        ToastUtil.show(CourseIntroduceActivity.this, R.string.no_data);
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                    }

                }
            });
            build.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only text is rejected before any login check.
                    if (TextUtils.isEmpty(build.getText().trim())) {
                        ToastUtil.show(CourseIntroduceActivity.this, "请输入评论内容");
                        return;
                    }
                    UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
                    // A user with no stored name is treated as logged out and shown the login
                    // popup, anchored at the send view.
                    if (userInfo.getUserName() == null || "".equals(userInfo.getUserName())) {
                        new LoginPopupWindow(CourseIntroduceActivity.this).show(v);
                    } else {
                        sendAddComment();
                    }
                }
            });
            build.setCommentCount(rowsall);
            build.setData(outList);
            commentDialog = build.Create();
            // Showing can throw BadTokenException when the activity window is already gone; it is
            // caught so the app does not crash.
            try {
                commentDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Parses the course reply. The loading view is removed first, even on an error code. Missing
     * fields become "" (keyFrame becomes -1), so later string checks and formatting never meet
     * null.
     */
    private void courseDetail(String res) {
        stopPageLoading();

        JsonStore obj = new JsonStore(res);
        if (JsonStore.code0000.equals(obj.getRtCode())) {
            UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
            String picture = obj.getPojoValue("picture") == null ? "" : obj.getPojoValue("picture").toString();
            videoUrl = obj.getPojoValue("videoUrl") == null ? "" : obj.getPojoValue("videoUrl").toString();
            id = obj.getPojoValue("courseId") == null ? "" : obj.getPojoValue("courseId").toString();
            // The cast assumes the JSON number was parsed as an Integer.
            keyFrame = obj.getPojoValue("keyFrame") == null ? -1 : (int) obj.getPojoValue("keyFrame");
            courseName = obj.getPojoValue("courseName") == null ? "" : obj.getPojoValue("courseName").toString();
            videoId = obj.getPojoValue("videoId") == null ? "" : obj.getPojoValue("videoId").toString();
            price = obj.getPojoValue("price") == null ? "" : obj.getPojoValue("price").toString();
            originalPrice = obj.getPojoValue("originalPrice") == null ? "" : obj.getPojoValue("originalPrice").toString();
            String classHours = obj.getPojoValue("classHours") == null ? "" : obj.getPojoValue("classHours").toString();
            lecturer = obj.getPojoValue("lecturer") == null ? "" : obj.getPojoValue("lecturer").toString();
            // The server key is "lectureDesc"; the value is stored in lecturerDesc.
            lecturerDesc = obj.getPojoValue("lectureDesc") == null ? "" : obj.getPojoValue("lectureDesc").toString();
            syllabus = obj.getPojoValue("syllabus") == null ? "" : obj.getPojoValue("syllabus").toString();
            courseDetail = obj.getPojoValue("courseDetail") == null ? "" : obj.getPojoValue("courseDetail").toString();
            status = obj.getPojoValue("status") == null ? "" : obj.getPojoValue("status").toString();
            String descRiption = obj.getPojoTyped("courseDescRiption", "");
            // An empty description hides its view rather than leaving a blank line.
            if (TextUtils.isEmpty(descRiption)) {
                tv_course_desc.setVisibility(View.GONE);
            } else {
                tv_course_desc.setText(descRiption);
            }
            GlobalUtil.imageLoad(introduceImage, "https://media.example/Image/course/middle/" + picture);
            introduceImage.setScaleType(ImageView.ScaleType.FIT_XY);
            tvCourseName.setText(courseName);
            tvPrice.setText(String.format("¥ %s", price));
            tvTeacher.setText(String.format("主讲老师：%s", lecturer));
            tvCourseTime.setText(String.format("课时：%s", classHours));
            tv_original_price.setText(String.format("¥%s", originalPrice));
            tv_original_price.getPaint().setAntiAlias(true);
            // Original price is struck through; the anti-alias flag is kept because setFlags
            // replaces the existing flags.
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Same label rule as onResume, applied once the status is known.
            if ("0".equals(status)) {
                btJoinCourse.setText("进入学习");
            } else {
                if ("vip".equals(userInfo.getIdentity())) {
                    btJoinCourse.setText("VIP参加课程");
                } else {
                    btJoinCourse.setText("限时特大优惠！");
                }
            }
            // Pages are built only after a good reply, so the pager has no children on a failed
            // load and tab taps stay ignored.
            setFragment();
        } else {
            ToastUtil.show(CourseIntroduceActivity.this, R.string.data_load_error);
        }
    }

    /**
     * Setting loadingView to null makes a second call do nothing.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = findViewById(R.id.fl_parent);
            layout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Page order must match tab positions 0 to 2, since the tab listener passes the tab index
     * straight to setCurrentItem.
     */
    private void setFragment() {
        f_list = new ArrayList<>();
        courseDetailFragment = new CourseDetailFragment();
        courseDetailFragment.setCourseDetail(courseDetail);
        syllabusFragment = new SyllabusFragment();
        syllabusFragment.setSyllabus(syllabus);
        teacherIntroductionFragment = new TeacherIntroductionFragment();
        teacherIntroductionFragment.setTeacher(lecturerDesc);
        f_list.add(courseDetailFragment);
        f_list.add(syllabusFragment);
        f_list.add(teacherIntroductionFragment);
        CourseFragmentAdapter fm = new CourseFragmentAdapter(getSupportFragmentManager(), f_list);
        vp.setAdapter(fm);
        vp.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.bt_join_course:
                joinCourse();
                break;
            // Buy button: users with no id get the login popup, VIP users follow the join path,
            // and everyone else goes to payment with the course id, name and both prices.
            case R.id.tv_buy_course:
                UserInfo userInfo = SettingUtil.getUserInfo(getApplicationContext());
                String userId = userInfo.getUserId();
                String identity = userInfo.getIdentity();
                if (userId == null || "".equals(userId)) {
                    new LoginPopupWindow(CourseIntroduceActivity.this).show(v);
                } else if ("vip".equals(identity)) {
                    joinCourse();
                } else {
                    startActivity(WXPayEntryActivity.getJumpIntent(CourseIntroduceActivity.this,
                            courseId, courseName, price, originalPrice));
                }
                break;
            // Tapping the cover image offers a trial play or, through the second button, joining
            // or buying; only the message text differs for VIP users.
            case R.id.introduceImage:
                if ("vip".equals(SettingUtil.getUserInfo(getApplicationContext()).getIdentity())) {
                    showCustomDialog("", "此视频为本课程第1讲，仅供试听，完整学习请点击下方参加课程按钮", "我先试听", "参加课程！");
                } else {
                    showCustomDialog("", "此视频为本课程的第1集，购买后您才能学习完整课程！", "我先试听", "查看详情！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the two-button dialog. The first button plays the trial video, the second joins (VIP)
     * or opens the VIP detail page.
     */
    private void showCustomDialog(String title, String message, String ok, String notOk) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setLeftOk(true);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With no video URL the dialog stays open and only the error toast shows.
                if (videoUrl == null || "".equals(videoUrl)) {
                    ToastUtil.show(CourseIntroduceActivity.this, R.string.network_error);
                } else {
                    // VIP users get -1 as the keyFrame argument, while others get the server's
                    // keyFrame.
                    if ("vip".equals(SettingUtil.getUserInfo(CourseIntroduceActivity.this).getIdentity())) {
                        startActivity(MediaPlayerActivity.createIntentWithVideoName(CourseIntroduceActivity.this,
                                videoUrl, "NETWORK_VIDEO", courseName, -1));
                    } else {
                        startActivity(MediaPlayerActivity.createIntentWithVideoName(CourseIntroduceActivity.this,
                                videoUrl, "NETWORK_VIDEO", courseName, keyFrame));
                    }
                    try {
                        JsonStore obj = new JsonStore();
                        obj.putPojo("courseId", courseId);
                        obj.putPojo("currentTime", GlobalUtil.getCurrentTime());
                        // The play log is posted without waiting for a reply; a failure here does
                        // not stop playback.
                        HttpUtil.sendPostEncodeNoResponse("https://api.example/api/app/v1/course/updateCoursePlayLog",
                                obj.toJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogInterface.dismiss();
                }
            }
        });
        builder.setNegativeButton(notOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if ("vip".equals(SettingUtil.getUserInfo(getApplicationContext()).getIdentity())) {
                    sendVipAddCourse();
                } else {
                    CourseVipDetailActivity.start(CourseIntroduceActivity.this);
                }
            }
        });
        builder.create().show();
    }

    /**
     * A screen opened with the push flag goes to IndexActivity and finishes. Otherwise the
     * superclass back handling is called directly, because this class's onBackPressed calls back
     * into this method and would recurse.
     */
    private void finishActivity() {
        if (isPush) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Status "0" opens the user's course detail page; otherwise VIP users are enrolled through
     * sendVipAddCourse and others are sent to the VIP detail page.
     */
    private void joinCourse() {//进入学习
        UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
        String userId = userInfo.getUserId();
        if ("0".equals(status)) {
            Intent intent = MyCourseDetailActivity.getJumpIntent(CourseIntroduceActivity.this, userId, courseId);
            startActivity(intent);
        } else {
            if ("vip".equals(userInfo.getIdentity())) {
                sendVipAddCourse();
            } else {
                CourseVipDetailActivity.start(CourseIntroduceActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * The token is sent even when none is stored; the reply arrives as VIP_ADD_COURSE and is
     * handled by addCourses.
     */
    private void sendVipAddCourse() {
        try {
            JsonStore obj = new JsonStore();
            obj.putPojo("token", SettingUtil.getUserToken());
            obj.putPojo("currentTime", GlobalUtil.getCurrentTime());
            obj.putPojo("courseId", courseId);
            HttpUtil.sendPostEncode(obj.toJson(), "https://api.example/api/app/v1/course/vipAddCourse", handler,
                    VIP_ADD_COURSE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server note is shown on every reply. Code 0000 opens the course list, code 0003 shows
     * the login popup anchored at the buy button, and any other code shows the note again as a
     * long toast.
     */
    private void addCourses(String res) {
        String message;
        JsonStore jsonStore = new JsonStore(res);
        message = jsonStore.getRtNote();
        ToastUtil.show(this, message);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            startActivity(new Intent(this, MyCourseActivity.class));
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            new LoginPopupWindow(this).show(tv_buy_course);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Requests the page in pageno with pagerows rows; callers set pageno before calling. The reply
     * arrives as QUERY_COURSE_VIDEO_COMMENT_LIST.
     */
    private void sendCommentList() {
        try {
            JsonStore obj = new JsonStore();
            obj.putPageValue("pageno", pageno);
            obj.putPageValue("pagerows", pagerows);
            obj.putPojo("courseId", this.courseId);
            obj.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(obj.toJson(), "https://api.example/api/app/v1/course/selectCourseComments",
                    handler, QUERY_COURSE_VIDEO_COMMENT_LIST, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The comment is attached to the course's videoId from the course reply. The token is taken
     * from the stored UserInfo and the text is trimmed the same way the send check trims it.
     */
    private void sendAddComment() {
        try {
            JsonStore obj = new JsonStore();
            obj.putPojo("token", SettingUtil.getUserInfo(CourseIntroduceActivity.this).getUserToken());
            obj.putPojo("currentTime", GlobalUtil.getCurrentTime());
            obj.putPojo("videoId", videoId);
            obj.putPojo("content", build.getText().trim());
            HttpUtil.sendPostEncode(obj.toJson(), "https://api.example/api/app/v1/course/addCourseComment",
                    handler, ADD_COURSE_VIDEO_COMMENT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews looks up views; getJumpData must run before
        // setData, which needs courseId.
        setContentView(R.layout.course_introduce_layout2);
        getJumpData();
        setViews();
        setListeners();
        setData();
    }

    /**
     * Refreshes the join label on each return, e.g. after the user becomes VIP elsewhere. Before
     * the course reply, status is null and never equals "0", so the label depends only on VIP
     * identity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
        if ("0".equals(status)) {
            btJoinCourse.setText("进入学习");
        } else {
            if ("vip".equals(userInfo.getIdentity())) {
                btJoinCourse.setText("VIP参加课程");
            } else {
                btJoinCourse.setText("限时特大优惠！");
            }
        }
    }

    /**
     * Total comment pages, copied from each comment reply.
     */
    private int pagenoall;
    /**
     * Page size sent with each request; it is also the full-page threshold that keeps load-more
     * on.
     */
    private static final int pagerows = 10;
    /**
     * Total comment count from the server, shown in the dialog.
     */
    private int rowsall = 0;
    /**
     * Current comment page, starting at 1; refresh and a new comment reset it to 1.
     */
    private int pageno = 1;
    /**
     * Last pager tab selected; the comment tab returns to it after 800 ms.
     */
    private int selectIndex = 0;
}
