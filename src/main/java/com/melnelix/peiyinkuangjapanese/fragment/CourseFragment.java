/*
 * Shows a paged course list with an optional advertisement header above the items. onStart sends
 * the first request once. requestCourses posts the page parameters through HttpUtil with this
 * fragment's handler and message code 1. The handler passes the response text to handleResponse,
 * which turns it into Course objects for showCourses. Page 1 builds or resets the adapter, and
 * later pages append to it. The shared page field is reset by pull-to-refresh and advanced by
 * load-more. The lifecycle callbacks forward pause, resume and destroy to the advertisement view.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.elective.adapter.CourseListAdapter;
import com.melnelix.peiyinkuangjapanese.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearWithHeaderSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CourseAdvCustomView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class CourseFragment extends BaseFragment {

    protected View rootView;
    private RecyclerView recyclerView;
    private CourseListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private View headerView;
    private CourseAdvCustomView advView;

    /**
     * Runs on the thread that created the fragment. Case 0 only shows the network-error toast.
     * Case 1 calls toString on msg.obj, so that message must carry a non-null response.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;

                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /*分页页码*/
    private int page = 1;
    /*是否开始加载*/
    private boolean firstLoad = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached on the fragment. When the view is recreated, for example after
        // returning from the back stack, the same view is handed back and initView and
        // setupRefresh are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course, container, false);
            initView(rootView);
            setupRefresh();
        }
        return rootView;
    }


    /**
     * Requests 15 rows per page for the current page value. showCourses relies on that size to
     * decide whether more pages exist. Exceptions while building or sending are printed and
     * swallowed.
     */
    private void requestCourses() {
        try {
            ApiResponse params = new ApiResponse();
            params.add("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                params.add("token", token);
            }
            params.add("channelNo", ChannelNo.getAndroid());
            params.addInt("pageno", page);
            params.addInt("pagerows", 15);
            // The 1 passed here is the message code handled by case 1 in the handler.
            HttpUtil.sendPostEncodeAndResultDecode(params.buildParams(), "https://api.example/api/app/v1/course", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCourses(LinkedList<Course> dataL, ApiResponse response) {
        // Only page 1 touches the header. It is attached when the response carries a non-empty
        // focus list, and on later refreshes it is removed when the list comes back empty.
        if (page == 1) {
            List dataL_Adv = response.getFocusList();
            if (adapter == null) {
                adapter = new CourseListAdapter(getActivity(), dataL);
                if (dataL_Adv != null && !dataL_Adv.isEmpty()) {
                    showAdvertisements(dataL_Adv);
                    adapter.setHeader(headerView);
                }
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // 7dp item spacing. The decoration is added only when the adapter is created, so
                // it is never stacked. The header flag follows whether a header was attached above.
                recyclerView.addItemDecoration(new LinearWithHeaderSpacingItemDecoration(DensityUtil.dip2px(getActivity(), 7.0F), true, dataL_Adv != null && !dataL_Adv.isEmpty()));
                recyclerView.setAdapter(adapter);
            } else {
                if (dataL_Adv != null && !dataL_Adv.isEmpty()) {
                    showAdvertisements(dataL_Adv);
                    adapter.setHeader(headerView);
                } else {
                    adapter.removeHeader();
                }
                // On refresh the existing adapter keeps its decoration and layout manager; only
                // its data and header change.
                adapter.setmData(dataL);
            }
        } else {
            // Later pages are appended. If no adapter exists yet, the rows are dropped.
            if (adapter != null) {
                adapter.addAll(dataL);
            }
        }
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            int size = dataL.size();
            // A short page marks the end. For example, 15 rows gives false and keeps the footer
            // hidden, while 9 rows gives true and shows the bottom view.
            boolean b = size < 15;
            adapter.showBottomView(b);
        }
    }

    private void handleResponse(String str) {
        ApiResponse response = new ApiResponse(str);
        // Three outcomes: the success code renders courses, the login code asks the user to sign
        // in, and any other status shows the server message.
        if (ApiResponse.SUCCESS_CODE.equals(response.getStatus())) {
            List list = (List) response.get("courses");
            // An empty result on page 1 shows the "coming soon" toast. On later pages it returns
            // silently, leaving the page counter where load-more put it.
            if (list == null || list.isEmpty()) {
                if (page == 1) {
                    ToastUtil.showToast("课程马上上线~");
                }
                return;
            }
            try {
                // The courses arrive as generic list and map values. Serializing them back to JSON
                // and parsing with a TypeToken turns them into a LinkedList of Course; any parse
                // error is printed and nothing is shown.
                Type type = new TypeToken<LinkedList<Course>>() {
                }.getType();
                Gson gson = new Gson();
                LinkedList<Course> dataL = gson.fromJson(gson.toJson(list), type);
                if (dataL != null) {
                    showCourses(dataL, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ApiResponse.LOGIN_CODE.equals(response.getStatus())) {
            // The login popup is anchored to the recycler view, which exists once the view is
            // inflated.
            new LoginPopupWindow(getActivity()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void setupRefresh() {
        // Refresh sets page back to 1 before requesting, while load-more advances it by one.
        // Responses are then read against whatever page is current when they arrive.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                try {
                    page++;
                    requestCourses();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.onFinishLoadMore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    page = 1;
                    requestCourses();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.s();
                }
            }
        });
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.coursePullToRefresh);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Load-more is switched off here, so only pull-to-refresh is enabled from this method.
        refreshLayout.setEnableLoadmore(false);
        headerView = View.inflate(getActivity(), R.layout.layout_elective_head, null);
        advView = headerView.findViewById(R.id.adv_course);
        int width = DensityUtil.getScreenWidth();
        // The banner keeps a fixed aspect ratio. A 1080 px wide screen gives 1080 × 0.323 =
        // 348.84, truncated to 348 px.
        int height = (int) (width * 0.323f);
        LayoutUtils.setLayoutHeight(advView, height);
        // On KitKat and newer the placeholder bar spans the status bar plus 44 dp. For example, a
        // 75 px status bar plus 44 dp converted to 132 px gives 195 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBar = DensityUtil.getStatusBarHeight(getActivity());
            View vState = rootView.findViewById(R.id.v_state);
            int v_state_height = DensityUtil.dip2px(getActivity(), 44.0F);
            LayoutUtils.setLayoutHeight(vState, statusBar + v_state_height);
        }
    }


    /**
     * advView is null only if the header lookup failed, in which case the focus list is ignored.
     */
    private void showAdvertisements(List dataList) {
        if (advView != null) {
            advView.setFocusList(dataList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped and the field cleared, so a response arriving after
        // destruction is not processed by this handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (advView != null) {
            advView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (advView != null) {
            advView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (advView != null) {
            advView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // firstLoad makes the automatic request run only on the first start. Later onStart calls,
        // such as returning from another screen, keep the loaded list until the user refreshes.
        if (firstLoad) {
            firstLoad = false;
            page = 1;
            requestCourses();
        }
    }
}
