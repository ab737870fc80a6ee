/*
 * Shows a paged list of courses for one language, with an optional promoted-course header that
 * plays a Lottie animation. onCreate builds the views, reads the language id from the intent,
 * sends the first page request and then wires the refresh, load-more and reload listeners. Replies
 * arrive on the handler and go through handleResponse into showCourses, which builds, refreshes or
 * appends to the adapter depending on pageNo. pageNo is the shared paging state: refresh and
 * reload reset it to 1, load-more raises it before sending, and every failure path lowers it
 * again. Header animations are cached as files in the external cache directory, keyed by the MD5
 * of the header path.
 */
package com.melnelix.peiyinkuangjapanese.elective.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.elective.adapter.CourseListAdapter;
import com.melnelix.peiyinkuangjapanese.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.LinearWithHeaderSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import network.ApiResponse;

import y0.f_2;

/**
 * Course list page
 */
public class CourseListActivity extends BaseWhiteStatusActivity {

    private RecyclerView courseRecyclerView;
    private CourseListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private String languageId;
    private View headerView;

    /**
     * Case 1 carries the reply body in msg.obj; cases -1 and 0 are failures and only roll the page
     * back and report the error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: {
                    // Load-more has already raised pageNo, so a failed page is taken back; the
                    // guard keeps it at 1 or more, for example 3 becomes 2 while 1 stays 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                }

                case 0: {
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // The toast is skipped once the activity is finishing, because a reply can
                    // arrive after the user has left the page.
                    if(!isFinishing())
                    ToastUtil.show(CourseListActivity.this, R.string.network_error);
                    break;
                }

                case 1: {
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleResponse(msg.obj.toString());
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * One-based page counter shared by every request; it is sent as pageno and decides in
     * showCourses whether a reply replaces the list or is appended.
     */
    private int pageNo = 1;

    //play local animation files
    private void playAnimationFile(File animationFile, LottieAnimationView lottieAnimationView) {
        try {
            lottieAnimationView.l();
            LottieCompositionFactory.fromJsonInputStream(new FileInputStream(animationFile),
                    MD5Util.MD5(animationFile.getAbsolutePath())).addListener(composition -> {
                applyComposition(lottieAnimationView, composition);
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null composition is ignored. Otherwise the view is made visible and playback starts again
     * from progress 0.
     */
    private static void applyComposition(LottieAnimationView lottieAnimationView, LottieComposition composition) {
        if (composition == null) {
            return;
        }

        lottieAnimationView.c();
        lottieAnimationView.setComposition(composition);
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.setProgress(0.0f);
        lottieAnimationView.k();
    }

    /**
     * An empty header path does nothing. Otherwise the MD5 of the path names the cache file, so a
     * given path maps to one file and is only downloaded the first time it is seen.
     */
    private void loadHeaderAnimation(String header, final LottieAnimationView lottieAnimationView) {
        if (!TextUtils.isEmpty(header)) {
            File cacheFolder = getExternalCacheDir();
            String headerName = MD5Util.MD5(header);
            File animationFile = new File(cacheFolder, headerName + ".json");
            if (animationFile.exists()) {
                //The animation file is cached, play it directly
                playAnimationFile(animationFile, lottieAnimationView);
            } else {
                //Download the animation file first
                downloadAnimation(header, animationFile.getAbsolutePath(), lottieAnimationView);
            }
        }
    }

    /**
     * The download is saved straight to the cache path, so the next load of the same header finds
     * the file and skips the network.
     */
    private void downloadAnimation(String header, String savePath, final LottieAnimationView lottieAnimationView) {
        HttpUtil.downLoadFile("https://media.course-app.example" + header, savePath,
                new MyFileCallBack() {
                    @Override
                    public void onResponse(File response, int id) {
                        playAnimationFile(response, lottieAnimationView);
                    }
                }, F());
    }

    private void openVipDetail(String vipId, String title, View view) {
        CourseVipDetailActivity.start(this, vipId, title);
    }

    /**
     * Used by the loading view's reload action; it starts again from page 1.
     */
    private void reload() {
        pageNo = 1;
        requestCourseList(languageId);
    }

    /**
     * Sends the language id, current time, the token only when the user has one, terminal 0, the
     * page number and a page size of 15. The page size must match the 15 checked in showCourses,
     * or load-more would be turned off or on at the wrong point. The reply is sent to the handler,
     * and any exception while building the request is only logged.
     */
    private void requestCourseList(String languageId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("languageId", languageId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("terminal", 0);
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.course-app.example/api/app/course/getLanguageCourses", handler, 1, true, F());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            languageId = intent.getStringExtra("languageId");
            String title = intent.getStringExtra("title");
            // A null title also passes this check, and setText then shows an empty title.
            if (!"".equals(title)) {
                TextView titleTt = findViewById(R.id.titleTt);
                titleTt.setText(title);
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            finish();
        }

        // Without a language id there is nothing to ask for, so the loading view is removed and no
        // request is sent.
        if (null == languageId) {
            ToastUtil.show(this, "暂时没有数据");
            hideLoading();
        } else {
            try {
                requestCourseList(languageId);
            } catch (Exception e) {
                e.printStackTrace();
                if (refreshLayout != null) {
                    refreshLayout.s();
                    refreshLayout.r();
                }
            }
        }
    }

    /**
     * Must run before initData and setListener, because both use loadingView and refreshLayout.
     */
    private void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout frameLayout = findViewById(R.id.fl_parent);
        frameLayout.addView(loadingView);

        courseRecyclerView = findViewById(R.id.coursePullToRefresh);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        G(refreshLayout);
    }

    /**
     * Page 1 either builds the adapter, the first time, or replaces its data. Any later page is
     * appended.
     */
    private void showCourses(LinkedList<Course> courses, ApiResponse response) {
        if (pageNo == 1) {
            if (adapter == null) {
                adapter = new CourseListAdapter(this, courses);
                //Parse header information
                String vipId = (String) response.get("courseId", "");
                // A header is built only when the reply names a promoted course; the item
                // decoration below is told whether one exists, so spacing takes it into account.
                if (!TextUtils.isEmpty(vipId)) {
                    String vipType = (String) response.get("title", "");
                    String vipTitle = (String) response.get("subTitle", "");
                    String vipLogo = (String) response.get("courseIcon", "");
                    String vipBg = (String) response.get("courseBackground", "");
                    headerView = LayoutInflater.from(this).inflate(R.layout.header_course_vip, null, false);
                    headerView.setOnClickListener(v -> openVipDetail(vipId, vipType, v));
                    TextView vipTypeTt = headerView.findViewById(R.id.tv_title);
                    TextView vipTitleTt = headerView.findViewById(R.id.tv_desc);
                    LottieAnimationView lottieAnimationView = headerView.findViewById(R.id.animation_view);
                    LinearLayout contentLo = headerView.findViewById(R.id.ll_parent);
                    // The title's maximum width is the screen width minus 106 dp, and the card's
                    // width is the screen width minus 28 dp.
                    vipTypeTt.setMaxWidth(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 106));
                    vipTypeTt.setText(vipType);
                    vipTitleTt.setText(vipTitle);
                    LayoutUtils.setLayoutWidth(contentLo, ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 28));
                    GlobalUtil.imageLoadWithViewGroup(contentLo, "https://media.course-app.example" + vipBg);
                    adapter.setLottieView(lottieAnimationView);
                    adapter.setHeader(headerView);
                    loadHeaderAnimation(vipLogo, lottieAnimationView);
                }
                courseRecyclerView.setHasFixedSize(true);
                courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                courseRecyclerView.addItemDecoration(new LinearWithHeaderSpacingItemDecoration(DensityUtil.dip2px(this, 7f),
                        true, headerView != null));
                courseRecyclerView.setAdapter(adapter);
            } else {
                adapter.setmData(courses);
                //Parse header information
                String vipId = (String) response.get("courseId", "");
                // The header can only be updated if it was built on the first load. If there is no
                // header view or no promoted course, the adapter's header is removed.
                if (headerView != null && !TextUtils.isEmpty(vipId)) {
                    String vipType = (String) response.get("title", "");
                    String vipTitle = (String) response.get("subTitle", "");
                    String vipLogo = (String) response.get("courseIcon", "");
                    String vipBg = (String) response.get("courseBackground", "");
                    TextView vipTypeTt = headerView.findViewById(R.id.tv_title);
                    TextView vipTitleTt = headerView.findViewById(R.id.tv_desc);
                    LottieAnimationView lottieAnimationView = headerView.findViewById(R.id.animation_view);
                    LinearLayout contentLo = headerView.findViewById(R.id.ll_parent);
                    vipTypeTt.setText(vipType);
                    vipTitleTt.setText(vipTitle);
                    GlobalUtil.imageLoadWithViewGroup(contentLo, "https://media.course-app.example" + vipBg);
                    loadHeaderAnimation(vipLogo, lottieAnimationView);
                } else {
                    adapter.removeHeader();
                }
            }
        } else {
            if (adapter != null) adapter.addAll(courses);
        }
        courseRecyclerView.setVisibility(View.VISIBLE);
        // A short page means there is no more data. For example, 15 rows keep load-more on, while
        // 9 rows turn it off and show the bottom view.
        refreshLayout.setEnableLoadmore(courses.size() >= 15);//Do not enable load more if the data is less than one page
        refreshLayout.setAutoLoadMore(courses.size() >= 15);//Do not load more automatically if the data is less than one page
        if (adapter != null) adapter.showBottomView(courses.size() < 15);
    }

    /**
     * Only a success reply with a non-empty list reaches showCourses. Every other outcome lowers
     * pageNo after a load-more, so the next attempt asks for the same page again.
     */
    private void handleResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List l = apiResponse.getList();
            if (null != l && !l.isEmpty()) {
                hideLoading();
                try {
                    Type collectListType = new TypeToken<LinkedList<Course>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The untyped list is turned back into JSON and parsed again as
                    // LinkedList<Course>, which gives typed Course objects. A parse error is only
                    // logged, and the list is left as it was.
                    LinkedList<Course> courses = gson.fromJson(gson.toJson(l), collectListType);
                    if (courses != null) {
                        showCourses(courses, apiResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The empty state is shown only for page 1 while the loading view still exists. An
                // empty later page only moves the page count back.
                if (null != loadingView && pageNo == 1) {
                    loadingView.showNoContentView(true, -1, "课程马上上线~");
                }
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } else if (ApiResponse.LOGIN_CODE.equals(apiResponse.getCode())) {
            hideLoading();
            if (pageNo > 1) {
                pageNo--;
            }
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(courseRecyclerView);
        } else {
            hideLoading();
            if (pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new f_2() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                try {
                    // The page number is raised before the request, so the reply is appended as
                    // the next page; a failed request moves it back.
                    pageNo++;
                    requestCourseList(languageId);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.onFinishLoadMore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    pageNo = 1;
                    requestCourseList(languageId);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.s();
                }
            }
        });

        if (null != loadingView) {
            loadingView.setOnReLoadClickListener(this::reload);
        }

    }

    /**
     * Setting loadingView to null makes later calls do nothing, and also turns off the page-1
     * empty view and the reload action that depend on it.
     */
    private void hideLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views first, then data, which sends the first request, then
        // listeners, which need refreshLayout to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_list_layout);
        initViews();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending replies are dropped and the handler is set to null, so no message reaches views
        // after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        adapter = null;
    }

    /**
     * The extra keys here must match the ones initData reads.
     */
    public static Intent createIntent(Context context, String languageId, String title) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra("languageId", languageId);
        intent.putExtra("title", title);
        return intent;
    }
}
