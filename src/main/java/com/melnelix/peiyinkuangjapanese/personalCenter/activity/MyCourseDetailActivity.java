/*
 * Loads one selected course from the server and shows its cover above two tabs: the course detail
 * and its comments with a count. onCreate lays a loading overlay over the page, wires the click
 * and retry listeners, and posts the request. The reply comes back to the handler as message 1,
 * which removes the overlay and parses the JSON. A successful parse stores the course name and the
 * first list item's id, then builds both fragments from that same reply. The download-list button
 * does nothing until a successful parse has set courseName; after that it opens the course's local
 * download folder.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.fragment.CourseCommentFragment;
import com.melnelix.peiyinkuangjapanese.personalCenter.fragment.MyCourseDetailFragment;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import network.ApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 我的课程课程详情
 */
public class MyCourseDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView downloadListText;
    private PageLoadingView loadingView;
    private ImageView coverImage;
    private ViewPager viewPager;
    private XTabLayout tabLayout;

    /**
     * Read from the "courseid" extra each time a request is sent.
     */
    private String courseId;
    /**
     * Stays null until a successful response, which keeps onClick from opening the download list
     * early.
     */
    private String courseName;
    /**
     * The id of the first entry in the response list, handed to the comment fragment; it stays
     * null if the list is empty.
     */
    private String courseDetailId;

    /**
     * The request passes 1 as its result code, which case 1 matches. Message codes -1 and 0 handle
     * the two failure paths, and msg.arg1 is forwarded to NetRequestFailManager together with the
     * loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: //加载网络失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0: //加载网络失败，相应失败
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    MyCourseDetailActivity.this.hideLoading();
                    // The response body arrives in msg.obj and is turned into a string for
                    // parsing.
                    MyCourseDetailActivity.this.parseCourseInfo(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Puts both "userid" and "courseid" in the intent, but this class only reads "courseid".
     */
    public static Intent createIntent(Context context, String userId, String courseId) {
        Intent intent = new Intent(context, MyCourseDetailActivity.class);
        intent.putExtra("userid", userId);
        intent.putExtra("courseid", courseId);
        return intent;
    }

    /**
     * Points FinishDownloadActivity at the course's local files by name. For example, a course
     * named "N5" gets MY_PICTURE_PATH + "N5.jpg" as its picture and the absolute path of
     * MY_DOWNLOAD_PATH + "N5" as its folder.
     */
    private void openDownloadList(String courseName) {
        Intent intent = new Intent(this, FinishDownloadActivity.class);
        DirInfo downloadCourse = new DirInfo();
        downloadCourse.setName(courseName);
        downloadCourse.setPicPath(GlobalUtil.MY_PICTURE_PATH + courseName + ".jpg");
        String path = GlobalUtil.MY_DOWNLOAD_PATH + courseName;
        downloadCourse.setPath(new File(path).getAbsolutePath());
        intent.putExtra("dirInfo", downloadCourse);
        startActivity(intent);
    }

    /**
     * A missing field falls back to "", so the comment tab can read "评论（）". The local courseName
     * shadows the field, which is why the field is assigned explicitly.
     */
    private void parseCourseInfo(String json) {
        ApiResponse apiResp = new ApiResponse(json);
        if (ApiResponse.SUCCESS.equals(apiResp.getCode())) {
            String commentCount;
            String courseName = apiResp.getString("courseName", "");
            String picture = apiResp.getString("picture", "");
            commentCount = apiResp.getString("commentCount", "");
            GlobalUtil.imageLoad(coverImage, "https://media.example/Image/course/middle/" + picture);
            MyCourseDetailActivity.this.courseName = courseName;
            List mapList = apiResp.getList();
            if (mapList != null && !mapList.isEmpty()) {
                Map map = (Map) mapList.get(0);
                // A missing "id" in the first entry gives "" rather than null.
                courseDetailId = map.get("id") != null ? map.get("id").toString() : "";
            }
            // The detail fragment receives the whole JSON reply, so it reads the course data from
            // it without making a request of its own.
            initFragments(json, commentCount);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResp.getCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(coverImage);
        } else {
            ToastUtil.showLongToast(apiResp.getMessage());
        }
    }

    /**
     * Called from onCreate and again from the loading view's retry button. It sends the user
     * token, the course id and the current time to the course-detail endpoint.
     */
    private void requestCourseDetail() {
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra("courseid");
        } else {
            ToastUtil.show(MyCourseDetailActivity.this, R.string.data_load_error);
            finish();
        }
        // Any exception thrown while building or sending the request is only printed, so the
        // loading overlay stays on screen.
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.putValue("token", SettingUtil.getUserToken());
            apiRequest.putValue("courseId", courseId);
            apiRequest.putValue("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(apiRequest.buildParams(), "https://api.example/api/app/v1/course/selectMyCourseById", handler, 1, true, MyCourseDetailActivity.this.getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call, replacing whatever pages were set before. The comment
     * tab's title carries the count from the reply.
     */
    private void initFragments(String json, String commentCount) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        MyCourseDetailFragment detailInfoFragment = MyCourseDetailFragment.newInstance(courseId, json);
        fragments.add(detailInfoFragment);
        titles.add("课程详情");
        fragments.add(CourseCommentFragment.newInstance(courseId, courseDetailId));
        titles.add("评论（" + commentCount + "）");
        UserDubViewPagerAdapter viewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The loading overlay is created and started before any other view is found, so it covers the
     * page until hideLoading removes it.
     */
    private void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);

        backButton = (ImageView) findViewById(R.id.iv_back);
        downloadListText = (TextView) findViewById(R.id.tv_download_list);
        coverImage = (ImageView) findViewById(R.id.iv_course_cover);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (XTabLayout) findViewById(R.id.tab);
    }

    /**
     * The null check and the null assignment at the end make repeated calls do nothing after the
     * first.
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Must run after initViews, because the retry hook is attached to the loading view, and that
     * view only exists until hideLoading clears it.
     */
    private void setListener() {
        backButton.setOnClickListener(this);
        downloadListText.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestCourseDetail();
            }
        });
    }

    /**
     * The back icon closes the screen; the download-list tap is ignored while courseName is still
     * null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_download_list:
                if (courseName != null) {
                    openDownloadList(courseName);
                }
                break;
        }
    }

    /**
     * The views and listeners are set up before the request is sent, so the handler always finds
     * the loading view and the tabs in place when the reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_course_detail_layout);
        initViews();
        setListener();
        requestCourseDetail();
    }

}
