/*
 * Shows a paged list of courses with an optional advertisement banner as the list header. Loading
 * starts on the first onStart and on pull-to-refresh. courseListRun sends a request for
 * current_page, and the reply comes back through handler. setData then checks the result code and
 * converts the course list, and setAdapter either replaces the list (page 1) or appends to it.
 * current_page is shared state: it is set before each request and read again when the reply
 * arrives to choose between replace and append. A Lottie animation can also be played from a
 * cached or downloaded JSON file.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.CourseListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.LinearWithHeaderSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CourseAdvCustomView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CourseFragment extends BaseFragment {

    /**
     * Message code handed to HttpUtil; the reply reaches handler under this what value, and it is
     * the only non-error case the handler processes.
     */
    private static final int COURSE_LIST = 1;//课程列表

    /**
     * Rows requested per page; a reply with fewer rows than this is treated as the last page in
     * setAdapter.
     */
    private static final int PAGE_ROW = 15;//一页15条

    /**
     * Kept across onCreateView calls so the layout, listeners and adapter survive view recreation;
     * initView and setListener run only while it is still null.
     */
    protected View rootView;//缓存Fragment view

    private RecyclerView rcv;

    private CourseListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;

    private CourseAdvCustomView adv_course;

    private View headerView;

    /**
     * Page number sent as pageno, starting at 1. It is reset to 1 on first start and on refresh,
     * incremented on load more, and read again in setData and setAdapter when the reply arrives.
     */
    private int current_page = 1;

    /**
     * Makes onStart fetch only the first time this instance starts, so coming back from another
     * screen keeps the current list.
     */
    private boolean isFirst = true;

    @Override
    public void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            current_page = 1;
            courseListRun();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adv_course != null) adv_course.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adv_course != null) adv_course.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies and nulls the handler so no message reaches setData after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adv_course != null) adv_course.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0 and -1 are both handled as request failures: both indicators are stopped and a
                // network-error toast is shown, and the list is left unchanged.
                case -1:
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case COURSE_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // msg.obj holds the response body as text; both refresh and load-more
                    // indicators are finished before it is parsed, whatever setData then does with
                    // it.
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    private void initView(View view) {
        rcv = view.findViewById(R.id.coursePullToRefresh);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Load more is switched off here, so paging past page 1 depends on it being enabled again.
        refreshLayout.setEnableLoadmore(false);
        headerView = View.inflate(getActivity(), R.layout.layout_elective_head, null);
        adv_course = headerView.findViewById(R.id.adv_course);
        int width_image = DensityUtil.getScreenWidth();
        // Banner height is 0.323 of the screen width, truncated: a 1080 px wide screen gives a 348
        // px banner.
        int height_image = (int) (width_image * 0.323f);
        LayoutUtils.setLayoutHeight(adv_course, height_image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
            View statusBarView = view.findViewById(R.id.v_state);
            // The spacer covers the status bar plus a 44 dp bar below it; below KitKat it keeps
            // its layout height.
            LayoutUtils.setLayoutHeight(statusBarView, statusBarHeight + DensityUtil.dip2px(getActivity(), 44));
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    // Refresh always restarts from page 1, which makes setAdapter replace the list
                    // rather than append to it.
                    current_page = 1;
                    courseListRun();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                try {
                    // The page is advanced before the request; if the reply has no courses,
                    // setData returns without rolling it back.
                    current_page++;
                    courseListRun();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.onFinishLoadMore();
                }
            }
        });
    }

    private void courseListRun() {
        try {
            JsonStore api = new JsonStore();
            // Time and channel are always sent, the token only when the user has one, plus the two
            // paging values.
            api.putPojo("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                api.putPojo("token", token);
            }
            api.putPojo("channelNo", ChannelNo.getAndroid());
            api.putPageValue("pageno", current_page);
            api.putPageValue("pagerows", PAGE_ROW);
            // The reply is delivered to handler with what set to COURSE_LIST, and the request
            // carries this fragment's tag.
            HttpUtil.sendPostEncodeAndResultDecode(api.toJson(),
                    "https://api.dubbing.example/api/app/v1/course", handler, COURSE_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void setData(String json) {
        JsonStore store = new JsonStore(json);
        // code0000 is success, code0003 opens the login popup anchored to the list, and any other
        // code shows the server's note as a long toast.
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List<Object> list = (List<Object>) store.getPojoValue("courses");
            if (list == null || list.isEmpty()) {
                // An empty first page means there are no courses at all and gets a toast; an empty
                // later page ends paging silently.
                if (current_page == 1)
                    ToastUtil.showToast("课程马上上线~");
                return;
            }
            try {
                Type collectionType = new TypeToken<LinkedList<Course>>() {
                }.getType();
                Gson gson = new Gson();
                // The raw list holds generic objects, so it is written back to JSON and read again
                // with a LinkedList<Course> type to get typed items.
                String jsonString = gson.toJson(list);
                LinkedList<Course> courses = gson.fromJson(jsonString, collectionType);
                if (courses == null) return;
                setAdapter(courses, store);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            new LoginPopupWindow(getActivity()).show(rcv);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    @SuppressWarnings("unchecked")
    private void setAdapter(LinkedList<Course> courses, JsonStore store) {
        // Page 1 replaces the list and rebuilds or removes the header from outList; later pages
        // only append.
        if (current_page == 1) {
            List<Object> outList = store.getOutList();
            // The first reply builds the adapter and configures the RecyclerView once. So the 7 dp
            // item decoration is added a single time, and its header flag is fixed by that first
            // reply.
            if (adapter == null) {
                adapter = new CourseListAdapter(getActivity(), courses);
                if (outList != null && !outList.isEmpty()) {
                    showAdvertisement(outList);
                    adapter.setHeader(headerView);
                }
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
                rcv.addItemDecoration(new LinearWithHeaderSpacingItemDecoration(DensityUtil.dip2px(getActivity(), 7),
                        true, outList != null && !outList.isEmpty()));
                rcv.setAdapter(adapter);
            } else {
                if (outList != null && !outList.isEmpty()) {
                    showAdvertisement(outList);
                    adapter.setHeader(headerView);
                } else {
                    // A refresh without ads removes the header so an old banner does not stay on
                    // screen.
                    adapter.removeHeader();
                }
                adapter.setmData(courses);
            }
        } else {
            if (adapter != null) adapter.addAll(courses);
        }
        rcv.setVisibility(View.VISIBLE);
        // The bottom view shows when the page is short: 15 courses hides it, 9 courses show it.
        if (adapter != null)
            adapter.showBottomView(courses.size() >= PAGE_ROW ? false : true);
    }

    private void showAdvertisement(List<Object> outList) {
        // The null check covers calls made before initView has set the banner view.
        if (adv_course != null) adv_course.setFocusList(outList);
    }

    private void getJsonDataResource(final String urlPath, final String filePath, final LottieAnimationView animationView) {
        // Downloads the path from the media host into filePath and plays the file once it arrives;
        // only the success callback is overridden.
        HttpUtil.downLoadFile("https://media.dubbing.example" + urlPath, filePath, new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                LoadJsonAnimData(response, animationView);
            }
        }, getCurrTag());
    }

    private void LoadJsonAnimData(File file, final LottieAnimationView animationView) {
        try {
            // Old listeners are removed first. Lottie caches the composition under the MD5 of the
            // file path, so the same file always reuses one key.
            animationView.removeAllAnimatorListeners();
            LottieCompositionFactory.fromJsonInputStream(new FileInputStream(file),
                    MD5Util.MD5(file.getAbsolutePath())).addListener(result -> {
                if (result != null) {
                    animationView.cancelAnimation();
                    animationView.setComposition(result);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setProgress(0);
                    animationView.playAnimation();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    private void showJsonAnimState(String adv, final LottieAnimationView animationView) {
        if (getActivity() == null) return;
        if (!TextUtils.isEmpty(adv)) {
            File rootPath = getActivity().getExternalCacheDir();
            String fileName = MD5Util.MD5(adv);
            // The cache file is named with the MD5 of the adv path plus .json in the external
            // cache. Each remote path therefore maps to one local file, which is downloaded only
            // when absent.
            File file = new File(rootPath, fileName + ".json");
            if (file.exists()) {
                LoadJsonAnimData(file, animationView);
            } else {
                getJsonDataResource(adv, file.getAbsolutePath(), animationView);
            }
        }
    }
}
