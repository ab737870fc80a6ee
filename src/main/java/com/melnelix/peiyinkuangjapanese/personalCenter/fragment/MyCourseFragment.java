/*
 * Shows the signed-in user's course list, loading it from a server 14 rows per page, and lets the
 * user open one course, delete one course or delete several at once. Every network reply comes
 * back through mHandler, and its what code picks the branch: 1 for a first page or refresh, 2 for
 * a next page, 3 for a batch delete and 4 for a single delete. parseCourseList is the shared path
 * for list replies. It fills or extends the adapter, stores the page and row totals, and reports
 * the count and delete-button state to the host, which it casts to MyCourseActivity. The user's
 * identity from SettingUtil decides the empty-state text and which dialog a tap or long press
 * opens.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyCourseListAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.MyCourse;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * 个人中心 - 我的课程 - Fragment
 */

public class MyCourseFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    public LinearLayout noDataLayout;
    private TextView noDataTitleView;
    private TextView noDataDescView;
    private TextView noDataClickView;
    // 数据
    private int currentPage = 1;
    /**
     * Page count taken from the server's "pagenoall" value; onLoadMore compares currentPage
     * against it to decide whether another request is made.
     */
    private int totalPages;
    /**
     * Row count from "rowsall"; a successful single delete lowers it by one locally so the tab
     * title stays in step without a reload.
     */
    private int totalRows;
    /**
     * Created lazily on the first successful non-load-more reply, so it stays null until then;
     * getCourseCount and setEditMode depend on that.
     */
    private MyCourseListAdapter adapter;
    // 全选删除页面
    private LinearLayout bottomButtonLayout;
    private TextView allSelectView;
    private TextView deleteView;
    // 页面加载和错误页面
    private PageLoadingView loadingView;
    /**
     * Both fields are overwritten on each showDoubleChoiceDialog call, so they only ever refer to
     * the most recent dialog.
     */
    private DoubleChoiceDialog.Builder dialogBuilder;
    private DoubleChoiceDialog dialog;

    /**
     * Receives every reply for this fragment's requests on the main thread. What codes 1 to 4
     * match the codes this class passes to HttpUtil; this class never passes -1 or 0 itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is handed to NetRequestFailManager together with the loading view, which
                // may already be null if a page has loaded.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // Both s() and r() are called here because a failure can come from either a
                // refresh or a load-more.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                // First page or refresh: the parsed list replaces the adapter data rather than
                // being appended.
                case 1:
                    parseCourseList(msg.obj.toString(), false);
                    if (refreshLayout != null) {
                        refreshLayout.s();
                    }
                    break;
                // Next page: parseCourseList appends to the adapter when its flag is true.
                case 2:
                    parseCourseList(msg.obj.toString(), true);
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    break;
                case 3:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                    }
                    if (getActivity() == null) {
                        break;
                    }
                    // The batch-delete reply is parsed as a fresh first page, so paging restarts
                    // from 1. The host then toggles edit mode.
                    currentPage = 1;
                    parseCourseList(msg.obj.toString(), false);
                    ((MyCourseActivity) getActivity()).toggleEditMode();
                    break;
                case 4:
                    if (getActivity() == null) {
                        break;
                    }
                    // arg1 carries the row position that sendDeleteCourseRequest passed with the
                    // request.
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        ToastUtil.showToast("删除成功");
                        if (adapter != null) {
                            // Removes only the row at the stored position; the list is not fetched
                            // again.
                            adapter.remove(msg.arg1);
                            MyCourseActivity myCourseActivity = (MyCourseActivity) getActivity();
                            if (adapter.getData().size() == 0) {
                                myCourseActivity.myCourseFragment.noDataLayout.setVisibility(View.VISIBLE);
                                myCourseActivity.updateDeleteButtonVisibility(View.VISIBLE);
                            }
                            // Example: with 15 rows, deleting one gives 14, and the tab title at
                            // index 0 is updated to 14.
                            totalRows--;
                            myCourseActivity.updateTabTitle(0, totalRows);
                        }

                    } else if (ApiResponse.CODE_LOGIN_INVALID.equals(apiResponse.getCode())) {
                        // A login-invalid reply leaves the row in place and opens the login popup,
                        // anchored on the list.
                        ToastUtil.showToast(R.string.user_permission_error);
                        // 登录失效
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity(), true);
                        loginPopupWindow.show(recyclerView);
                    } else {
                        ToastUtil.showToast(apiResponse.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * initViews must run before setListeners, because the listeners are attached to views it looks
     * up. The first request goes last so its reply finds every view ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListeners();
        requestCourses(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_course, container, false);
        return rootView;
    }

    private void setListeners() {
        noDataClickView.setOnClickListener(this);
        allSelectView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Only load-more can fire from this layout, since initViews turns pull-to-refresh off;
        // onRefresh resets to page 1 in case it is turned on.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: currentPage 2 and totalPages 3 moves to page 3 and requests it. At page
                // 3 of 3 no request is sent, r() is called and a no-data toast appears.
                if (currentPage < totalPages) {
                    //有下一页
                    currentPage++;
                    requestCourses(true);
                } else {
                    refreshLayout.r();
                    ToastUtil.show(getActivity(), R.string.no_data);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                requestCourses(false);
            }
        });
        // Retry from the error page reloads whatever currentPage holds, as a non-load-more
        // request.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // 刷新
                requestCourses(false);
            }
        });
    }

    private void initViews() {
        // 页面加载页
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout frameLayout = (FrameLayout) this.rootView.findViewById(R.id.fl_parent);
        frameLayout.addView(loadingView);
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Pull-to-refresh is off; load-more is switched on later by parseCourseList only when a
        // full page arrives.
        refreshLayout.setEnableRefresh(false);
        noDataClickView = rootView.findViewById(R.id.tv_no_data_click);
        noDataTitleView = rootView.findViewById(R.id.tv_no_data_title);
        noDataDescView = rootView.findViewById(R.id.tv_no_data_desc);
        allSelectView = rootView.findViewById(R.id.tv_all);
        deleteView = rootView.findViewById(R.id.tv_delete);
        bottomButtonLayout = rootView.findViewById(R.id.ll_bottom_button);
        bottomButtonLayout.setVisibility(View.GONE);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setVisibility(View.GONE);
        //根据身份 展示不同的视图
        String identity = SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity();
        // A "vip" identity gets an empty state that points to choosing courses. Any other value,
        // including null, gets the offer text and a link to the package page.
        if ("vip".equals(identity)) {
            //会员
            noDataTitleView.setText("您还未添加课程哦~");
            noDataDescView.setVisibility(View.GONE);
            noDataClickView.setVisibility(View.VISIBLE);
            noDataClickView.setText("去选课吧");
        } else {
            //普通用户
            noDataTitleView.setText("您还没有课程哦~");
            noDataDescView.setText("本月超值活动！特惠购买任学套餐任学所有！");
            noDataDescView.setVisibility(View.VISIBLE);
            noDataClickView.setVisibility(View.VISIBLE);
            noDataClickView.setText("活动详情");
        }
        // Change animations are turned off so item changes redraw in place instead of
        // cross-fading.
        SimpleItemAnimator itemAnimator = (
                (SimpleItemAnimator) recyclerView.getItemAnimator());
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * 显示双选框
     *
     * @param title           标题
     * @param message         正文
     * @param positiveBtnText 确认按钮文本
     * @param negativeBtnText 否定按钮文本
     * @param positiveClick   确认按钮点击事件
     * @param negativeClick   否定按钮点击事件
     */
    private void showDoubleChoiceDialog(String title, String message, String positiveBtnText,
                                        String negativeBtnText,
                                        DialogInterface.OnClickListener positiveClick,
                                        DialogInterface.OnClickListener negativeClick) {
        // Builds a new dialog on every call; the builder is not reused between calls.
        dialogBuilder = new DoubleChoiceDialog.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveBtnText, positiveClick);
        dialogBuilder.setNegativeButton(negativeBtnText, negativeClick);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Nulling loadingView makes later calls do nothing, and it makes the error branch of
     * parseCourseList skip setNetLoadError once content has shown.
     */
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = (FrameLayout) this.rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Handles both the first-page and the next-page reply. isLoadMore picks replace or append.
     */
    @SuppressLint("WrongConstant")
    private void parseCourseList(String result, boolean isLoadMore) {
        if (getActivity() == null) {
            return;
        }
        // Any exception in parsing is caught here: a bad cast of the totals or a malformed list
        // shows a load-error toast and removes the loading view.
        try {
            ApiResponse response = new ApiResponse(result);
            if ("0000".equals(response.getCode())) {
                // 成功 显示页面
                removeLoadingView();
                // The totals are cast straight to Integer, so a value of another type throws and
                // falls into the catch block.
                totalPages = (Integer) response.getValue("pagenoall");
                totalRows = (Integer) response.getValue("rowsall");
                ((MyCourseActivity) getActivity()).updateTabTitle(0, totalRows);
                // Zero pages means an empty account, so the empty-state layout replaces the list.
                if (totalPages == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // A missing list is treated as empty, so Gson yields an empty list and the adapter
                // is cleared rather than left stale.
                List courseList = response.getList();
                if (courseList == null) {
                    courseList = new ArrayList<>();
                }
                // 解析数据
                Gson gson = new Gson();
                // The raw list is written back to JSON and read again as MyCourse objects, turning
                // the generic maps from ApiResponse into typed items.
                ArrayList<MyCourse> freeCourses = gson.fromJson(gson.toJson(courseList),
                        new TypeToken<List<MyCourse>>() {
                        }.getType());
                if (freeCourses != null) {
                    if (!isLoadMore) {
                        // Layout manager, spacing decoration and adapter are set up only once.
                        // Later refreshes call setmData, so the decorations do not pile up.
                        if (adapter == null) {
                            adapter = new MyCourseListAdapter(getActivity(), freeCourses);
                            adapter.setListener(new MyCourseListAdapter.OnCourseItemListener() {
                                @Override
                                public void onItemLongClick(int position, MyCourse course) {
                                    onCourseDeleteClick(position, course);
                                }

                                @Override
                                public void onItemClick(int position, MyCourse data) {
                                    onCourseClick(position, data);
                                }
                            });
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setHasFixedSize(true);
                            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8.0F), true, false));
                            recyclerView.setAdapter(adapter);

                        } else {
                            adapter.setmData(freeCourses);
                        }
                    } else {
                        if (adapter != null) {
                            // Appending needs an existing adapter; a next-page reply that arrives
                            // before any first page is dropped.
                            adapter.addAll(freeCourses);
                        }
                    }
                    // A full page of 14 suggests more rows may follow, so load-more and auto-load
                    // are turned on. A shorter page turns them off.
                    refreshLayout.setEnableLoadmore(freeCourses.size() >= 14);
                    refreshLayout.setAutoLoadMore(freeCourses.size() >= 14);
                }
                ((MyCourseActivity) getActivity()).updateDeleteButtonVisibility(View.VISIBLE);
            } else if (ApiResponse.CODE_LOGIN_INVALID.equals(response.getCode())) {
                // 登录失效
                ToastUtil.show(getActivity(), R.string.user_permission_error);
                // Unlike the delete path, this login popup is built with the one-argument
                // constructor.
                new LoginPopupWindow(getActivity()).show(recyclerView);
                removeLoadingView();
            } else {
                ToastUtil.show(getActivity(), R.string.data_load_error);
                // On a server error code the loading view, if still present, switches to its error
                // state, which offers the reload click.
                if (loadingView != null) {
                    loadingView.setNetLoadError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), R.string.data_load_error);
            removeLoadingView();
        }
    }

    /**
     * Returns 0 before the first successful load, because the adapter does not exist yet.
     */
    public int getCourseCount() {
        if (adapter == null) return 0;
        return adapter.getData().size();
    }

    /**
     * 请求我的课程列表
     *
     * @param isLoadMore 是否是加载更多
     */
    private void requestCourses(boolean isLoadMore) {
        // currentPage must be set before this call: onLoadMore increments it, and onRefresh and
        // case 3 reset it to 1.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putValue("token", SettingUtil.getUserToken());
            apiResponse.putValue("currentTime", GlobalUtil.getCurrentTime());
            // Rows per page is fixed at 14, matching the full-page check in parseCourseList.
            apiResponse.putPageValue("pageno", currentPage);
            apiResponse.putPageValue("pagerows", 14);
            // What code 1 replaces the list and 2 appends to it. Only the first-page call passes
            // the extra true argument.
            if (!isLoadMore) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),
                        "https://api.courses.example/api/app/v1/course/myCourses", mHandler, 1, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),
                        "https://api.courses.example/api/app/v1/course/myCourses", mHandler, 2, getCurrTag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面条目点击
     *
     * @param position 位置
     * @param course   课程
     */
    private void onCourseClick(int position, MyCourse course) {
        //0已过期  1 正常
        String expiryStatus = course.getExpiryStatus();
        // Expiry status "0" marks an expired course and "1" a current one. Any other value does
        // nothing on tap.
        if ("0".equals(expiryStatus)) {
            String identity = SettingUtil.getUserInfo(getActivity()).getIdentity();
            // Members open even expired courses. Other users get a dialog whose positive button
            // opens the package page and whose negative button deletes the course.
            if ("vip".equals(identity)) {
                //会员用户
                startActivity(MyCourseDetailActivity.createIntent(getActivity(), course.getUserId(), course.getCourseId()));
            } else {
                //普通用户
                //已过期的课程点击弹窗提示 1.是否跳转特惠任学套餐  2.删除课程
                showDoubleChoiceDialog("提示",
                        "该课程已过有效期，是否删除？",
                        "特惠任学套餐", "删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CourseVipDetailActivity.start(getContext());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sendDeleteCourseRequest(position, course.getCourseId());
                            }
                        });
            }
        } else if ("1".equals(expiryStatus)) {
            // Current courses open their detail page for every identity.
            startActivity(MyCourseDetailActivity.createIntent(getActivity(), course.getUserId(), course.getCourseId()));
        }
    }

    /**
     * 长按删除
     *
     * @param position 位置
     * @param course   课程
     */
    private void onCourseDeleteClick(int position, MyCourse course) {
        //1. 根据身份 点击长按 弹窗提示 是否删除课程  确定 取消
        String identity = SettingUtil.getUserInfo(getContext()).getIdentity();
        // With no identity stored, a long press does nothing.
        if (identity == null || "".equals(identity)) {
            return;
        }
        // Members may delete any course after one confirmation.
        if ("vip".equals(identity)) {
            //会员  弹窗提示 是否删除课程
            showDoubleChoiceDialog("提示", "您确定要删除该课程吗？",
                    "删除", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendDeleteCourseRequest(position, course.getCourseId());
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            //普通用户
            String expiryStatus = course.getExpiryStatus();
            // For non-members the expired dialog swaps the buttons compared with onCourseClick:
            // here positive deletes and negative opens the package page.
            if ("0".equals(expiryStatus)) {
                //已过期
                showDoubleChoiceDialog("提示",
                        "该课程已过有效期，是否删除？",
                        "删除", "特惠任学套餐", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sendDeleteCourseRequest(position, course.getCourseId());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CourseVipDetailActivity.start(getContext());
                            }
                        });
            } else {
                // Courses that have not expired cannot be deleted by non-members; only an info
                // dialog is shown.
                GeneralUtils.showSingleDialog(getContext(), "未过期课程删除后不能恢复，故禁止删除！");
            }
        }
    }

    /**
     * 发起删除课程请求
     *
     * @param position 位置
     * @param courseId 课程ID
     */
    private void sendDeleteCourseRequest(int position, String courseId) {
        // The position travels with the request as arg1, so handler case 4 knows which row to
        // remove once the reply arrives.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putValue("courseId", courseId);
            apiResponse.putValue("token", SettingUtil.getUserToken());
            apiResponse.putValue("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(apiResponse.build(),
                    "https://api.courses.example/api/app/v1/course/delUserCourse", mHandler, 4, position, getCurrTag());
            // This toast appears as soon as the request is queued, before any reply.
            ToastUtil.showLongToast("正在请求删除该课程...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * adapter must exist before this is called; the same flag drives both the adapter's select
     * mode and the bottom bar.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            adapter.setSelectMode(isEditMode);
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setSelectMode(isEditMode);
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the click ids wired in setListeners; the backRl branch is not wired in this
        // class.
        switch (v.getId()) {
            case R.id.tv_delete:
                // 删除选中的课程
                confirmDeleteSelected();
                break;
            case R.id.backRl:
                getActivity().finish();
                break;
            case R.id.tv_all:
                // 全选
                if (adapter.isAllSelected()) {
                    adapter.unselectAll();
                    allSelectView.setText("全部选择");
                } else {
                    adapter.selectAll();
                    allSelectView.setText("全部取消");
                }
                break;
            case R.id.tv_no_data_click:
                //会员跳转选课页  普通用户跳转开通会员页
                openVipOrStudy();
                break;
        }
    }

    private void confirmDeleteSelected() {
        final List selectedCourseIds = adapter.getSelectedCourseIds();
        // A null or empty selection gets a toast and no dialog. Otherwise the confirm text
        // includes the count, for example "是否删除3个课程？" for three ids.
        if (selectedCourseIds != null && selectedCourseIds.size() != 0) {
            showDoubleChoiceDialog("未过期课程删除后不能恢复，请谨慎操作!",
                    "是否删除" + selectedCourseIds.size() + "个课程？",
                    "删除",
                    "取消", (dialog, which) -> batchDeleteCourses(selectedCourseIds, dialog, which), (dialog, which) -> dialog.dismiss());
        } else {
            ToastUtil.show(getActivity(), "请选择要删除的课程");
        }
    }

    /**
     * The ids are sent as the request's list, and the reply comes back as what code 3, which
     * reloads page 1 and toggles edit mode.
     */
    private void batchDeleteCourses(List selectedCourseIds, DialogInterface dialog, int which) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putValue("token", SettingUtil.getUserToken());
            apiResponse.putValue("currentTime", System.currentTimeMillis());
            apiResponse.putPageValue("pagerows", "14");
            apiResponse.putList(selectedCourseIds);
            HttpUtil.sendPostEncode(apiResponse.build(),
                    "https://api.courses.example/api/app/v1/course/batchDelUserCourse", mHandler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismissal runs after the try/catch, so the dialog closes even when building or sending
        // the request throws.
        dialog.dismiss();
    }


    //跳转到任学页面  或者 开通会员
    private void openVipOrStudy() {
        // Members go to the study screen. Other users go to the package page.
        if ("vip".equals(SettingUtil.getUserInfo(MyApplication.getContext()).getIdentity())) {
            //任学
            if (MyApplication.getInstance().getCurrentActivity() instanceof IndexActivity) {
                ((IndexActivity) MyApplication.getInstance().getCurrentActivity()).switchToFragment("StudyFragment");
            }
            // The intent is started even when the current activity is already IndexActivity and
            // switchToFragment has just run.
            startActivity(IndexActivity.createIntent(MyApplication.getContext(), "StudyFragment", false));

        } else {
            // Same package page that the expired-course dialogs open.
            CourseVipDetailActivity.start(getContext());
        }
    }
}
