/*
 * Shows the signed-in user's course list as a paged, refreshable RecyclerView and lets the user
 * delete courses one at a time or in a batch. Network requests built in setData,
 * sendDeleteItemRequest and deleteAllSelect post their replies to the single handler, which routes
 * each reply by its message code to setCourseData or to the delete-result logic. current_page,
 * total_page and rowsall are shared between the refresh listener, the handler and the delete
 * paths, and the host MyCourseActivity is told the course count and delete-button state after each
 * change. setView must run before setListeners and setData, because both use the views it looks
 * up.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyCourseListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.MyCourse;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class MyCourseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes passed to HttpUtil and read back in handleMessage to tell which request a
     * reply belongs to; 0 and -1 are the failure codes handled there as well.
     */
    private static final int GET_COURSE = 1;
    private static final int NEXT_PAGE = 2;
    private static final int BATCH_DEL_USER_COURSE = 3;
    private static final int DELETE_COURSE = 4;
    private TwinklingRefreshLayout refreshLayout;
    public LinearLayout llNoData;
    private TextView tvNoDataClick;
    private TextView tvNoDataTitle;
    private View rootView;
    /**
     * Page count reported by the last successful list reply, used by onLoadMore to decide whether
     * another page exists.
     */
    private int total_page;
    private PageLoadingView loadingView;
    private RecyclerView rcv;
    /**
     * All network replies arrive here on the main thread, so every view update for a request
     * happens in this switch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_COURSE:
                    // First-page reply replaces the list contents, then the pull-down spinner is
                    // stopped.
                    setCourseData(msg.obj.toString(), false);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                case NEXT_PAGE:
                    // Next-page reply is appended to the list, then the load-more footer is
                    // stopped.
                    setCourseData(msg.obj.toString(), true);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case BATCH_DEL_USER_COURSE:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    if (getActivity() == null) {
                        break;
                    }
                    // The batch-delete reply is parsed as a first-page list and replaces the
                    // adapter data, so the page counter is reset to match the data now shown.
                    current_page = 1;
                    setCourseData(msg.obj.toString(), false);
                    ((MyCourseActivity) getActivity()).clickDeleteBtn();
                    break;
                case DELETE_COURSE:
                    if (getActivity() == null) {
                        break;
                    }
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    if ("0000".equals(jsonStore.getRtCode())) {
                        ToastUtil.showToast("删除成功");
                        if (adapter != null) {
                            // msg.arg1 carries the row position that sendDeleteItemRequest passed
                            // with the request, so only that row is removed rather than reloading
                            // the list.
                            adapter.remove(msg.arg1);
                            MyCourseActivity activity = (MyCourseActivity) getActivity();
                            // When the last row is removed, the empty-state layout is shown and
                            // the host's delete button is updated through the activity.
                            if (adapter.getData().size() == 0 ) {
                                activity.myCourseFragment.llNoData.setVisibility(View.VISIBLE);
                                activity.showDeleteBtn(0);
                            }
                            // Keeps the tab count in step without a reload; for example 20 courses
                            // become 19 and tab 0 shows 19.
                            rowsall = rowsall - 1;
                            activity.setTabShowCount(0, rowsall);
                        }
                    } else {
                        if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                            ToastUtil.showToast(R.string.user_permission_error);
                            new LoginPopupWindow(getActivity(), true).show(rcv);
                        } else {
                            ToastUtil.showToast(jsonStore.getRtNote());
                        }
                    }
                    break;
                // Code 0 is a network error, which can come from either a first-page or a
                // next-page request, so both spinners are stopped.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                // Request failures go to NetRequestFailManager with the loading view and msg.arg1.
                // Only the first-page request reports failures here, so the refresh spinner ends.
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    private TextView tv_no_data_desc;
    private MyCourseListAdapter adapter;
    private LinearLayout llBottomButton;
    private TextView tvAll;
    private TextView tvDelete;
    /**
     * One-based page number sent as pageno; it is reset to 1 on refresh and after a batch delete,
     * and incremented only when onLoadMore finds more pages.
     */
    private int current_page = 1;
    /**
     * Page size sent with every list request, and the threshold used to decide whether load-more
     * stays enabled.
     */
    private final static int pagerows = 14;
    private DoubleChoiceDialog customDialog;
    private DoubleChoiceDialog.Builder builder;
    /**
     * Total course count from the server, shown on the host's first tab and decremented locally
     * after a single delete.
     */
    private int rowsall;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
        setListeners();
        setData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_course, container, false);
        return rootView;
    }

    private void setListeners() {

        tvNoDataClick.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        // Refresh reloads page 1 and replaces the list; load-more asks for the next page only
        // while one remains.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                current_page = 1;
                setData(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With total_page 3, pages 2 and 3 are requested; at current_page 3 the footer is
                // closed and a no-data toast shown instead.
                if (current_page < total_page) {
                    current_page++;
                    setData(true);
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtil.show(getActivity(), R.string.no_data);
                }
            }
        });
        // Retrying from the loading view always asks again for the current page as a replacing
        // load.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                setData(false);
            }
        });

    }

    private void setView() {
        // The full-page loading view is added over the list until the first successful reply
        // removes it in stopPageLoading.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout fl_parent = (FrameLayout) rootView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        rcv = (RecyclerView) rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Pull-down refresh starts disabled; the refresh listener only fires if refresh is enabled
        // elsewhere.
        refreshLayout.setEnableRefresh(false);
        tvNoDataClick = (TextView) rootView.findViewById(R.id.tv_no_data_click);
        tvNoDataTitle = (TextView) rootView.findViewById(R.id.tv_no_data_title);
        tv_no_data_desc = (TextView) rootView.findViewById(R.id.tv_no_data_desc);
        tvAll = (TextView) rootView.findViewById(R.id.tv_all);
        tvDelete = (TextView) rootView.findViewById(R.id.tv_delete);
        llBottomButton = (LinearLayout) rootView.findViewById(R.id.ll_bottom_button);
        llBottomButton.setVisibility(View.GONE);
        llNoData = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        llNoData.setVisibility(View.GONE);
        // VIP users get an empty state that sends them to choose courses; other users get an offer
        // text and an activity-details button, and noDataClick uses the same identity check to
        // pick the target.
        if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
            tvNoDataTitle.setText("您还未添加课程哦~");
            tv_no_data_desc.setVisibility(View.GONE);
            tvNoDataClick.setVisibility(View.VISIBLE);
            tvNoDataClick.setText("去选课吧");
        } else {
            tvNoDataTitle.setText("您还没有课程哦~");
            tv_no_data_desc.setText("本月超值活动！特惠购买任学套餐任学所有！");
            tv_no_data_desc.setVisibility(View.VISIBLE);
            tvNoDataClick.setVisibility(View.VISIBLE);
            tvNoDataClick.setText("活动详情");
        }
        // Turning off change animations lets rows update in place, for example when checkboxes
        // toggle, without the default crossfade.
        RecyclerView.ItemAnimator itemAnimator = rcv.getItemAnimator();
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
        simpleItemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Builds the paged list request from the token, current time, current_page and pagerows;
     * isFoot picks the reply code so the handler appends instead of replacing.
     */
    private void setData(final boolean isFoot) {

        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno",current_page);
            jsonStore.putPageValue("pagerows",pagerows);
            if(!isFoot){
                // The first-page call passes an extra true flag that the next-page call does not.
                HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/course/myCourses", handler, GET_COURSE, true, getCurrTag());
            }else{
                HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/course/myCourses", handler, NEXT_PAGE, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRl:
                getActivity().finish();
                break;
            case R.id.tv_all:
                // Toggles between selecting and clearing every row, switching the button label to
                // match the new state.
                if (adapter.getAllCheckState()) {
                    adapter.allNoSelect();
                    tvAll.setText("全部选择");
                } else {
                    adapter.allSelect();
                    tvAll.setText("全部取消");
                }
                break;
            case R.id.tv_no_data_click:
                noDataClick();
                break;
            case R.id.tv_delete:
                deleteAllSelect();
                break;
            default:
                break;
        }
    }

    private void noDataClick() {
        if ("vip".equals(SettingUtil.getUserInfo(MyApplication.getAppContext()).getIdentity())) {
            ((IndexActivity) MyApplication.getInstance().getIndexActivity()).selectFragmentByName("StudyFragment");
            startActivity(IndexActivity.getJumpIntent(MyApplication.getAppContext(), "StudyFragment", false));
        } else {
            CourseVipDetailActivity.start(getContext());
        }
    }

    private void deleteAllSelect() {
        // A null or empty selection stops here with a prompt, so no dialog or request is made.
        final List<String> allSelectList = adapter.getAllSelectList();
        if (allSelectList == null || allSelectList.size() == 0) {
            ToastUtil.show(getActivity(), "请选择要删除的课程");
            return;
        }
        // Only when the dialog's confirm button is pressed is the batch request sent with the
        // selected ids; its reply goes to the BATCH_DEL_USER_COURSE branch, which reloads the list
        // from that reply.
        DoubleChoiceDialog.OnClickListener onBackSaveListener = (di, d) -> {
            try {
                JsonStore jsonStore = new JsonStore();
                jsonStore.putPojo("token", SettingUtil.getUserToken());
                jsonStore.putPojo("currentTime", System.currentTimeMillis());
                // Page size is sent here as the string "14", while setData sends the int constant.
                jsonStore.putPageValue("pagerows","14");
                jsonStore.putList(allSelectList);
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/course/batchDelUserCourse", handler,
                        BATCH_DEL_USER_COURSE,getCurrTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            di.dismiss();
        };
        DoubleChoiceDialog.OnClickListener onCancelListener = (di, d) -> {
            di.dismiss();
        };
        // The message shows how many courses are selected, for example 3 selected gives
        // "是否删除3个课程？".
        showCustomDialog("未过期课程删除后不能恢复，请谨慎操作!", "是否删除" + allSelectList.size() + "个课程？", "删除", "取消",
                onBackSaveListener, onCancelListener);
    }

    /**
     * Removes the full-page loading view and nulls the field, so later code reaches it only
     * through null checks and the view is removed at most once.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = (FrameLayout) rootView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Parses a list reply and either replaces or, when isFoot is true, appends the adapter data;
     * replies arriving after the fragment has left its activity are dropped.
     */
    private void setCourseData(String result, boolean isFoot) {
        if (getActivity() == null) {
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore(result);
            if ("0000".equals(jsonStore.getRtCode())) {
                stopPageLoading();
                // Paging totals are read before the rows so the tab count and empty state reflect
                // the server totals even when the page itself is empty.
                total_page = (int) jsonStore.getPageValue("pagenoall");
                rowsall = (int) jsonStore.getPageValue("rowsall");
                ((MyCourseActivity) getActivity()).setTabShowCount(0, rowsall);
                // A page count of zero means the user has no courses, so the empty state is shown
                // instead of the list.
                if (total_page == 0)
                {
                    llNoData.setVisibility(View.VISIBLE);
                    rcv.setVisibility(View.GONE);
                }
                else
                {
                    llNoData.setVisibility(View.GONE);
                    rcv.setVisibility(View.VISIBLE);
                }
                // A missing row list is treated as empty, then converted to MyCourse objects by
                // serializing it back to JSON and reading it with Gson.
                List<Object> outList = jsonStore.getOutList();
                List<Object> list = outList==null ? new ArrayList<>():outList;

                ArrayList<MyCourse> myCourses = null;
                Gson gson = new Gson();
                String json = gson.toJson(list);
                myCourses = gson.fromJson(json, new TypeToken<List<MyCourse>>() {
                }.getType());
                if (myCourses != null) {
                    if (!isFoot) {
                        // The first replacing load creates the adapter and sets up the
                        // RecyclerView once, so the item decoration is added only once; later
                        // replacing loads just swap the data.
                        if (adapter == null) {
                            adapter = new MyCourseListAdapter(getActivity(), myCourses);
                            adapter.setOnItemClickListener(new MyCourseListAdapter.OnItemClickListener() {
                                @Override
                                public void onClick(int position, MyCourse myCourse) {
                                    setItemClick(position, myCourse);
                                }

                                @Override
                                public void onLongClick(int position, MyCourse myCourse) {
                                    setItemLongClick(position, myCourse);
                                }
                            });
                            rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rcv.setHasFixedSize(true);
                            LinearSpacingItemDecoration decoration = new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), (float) 8.0), true, false);
                            rcv.addItemDecoration(decoration);
                            rcv.setAdapter(adapter);
                        } else {
                            adapter.setmData(myCourses);
                        }
                    } else {
                        // An appended page is dropped if no adapter exists yet, since there is
                        // nothing to append to.
                        if (adapter != null) {
                            adapter.addAll(myCourses);
                        }
                    }
                    // A page shorter than pagerows is taken as the last one; for example 9 rows
                    // turns off manual and automatic load-more, while 14 rows keeps both on.
                    refreshLayout.setEnableLoadmore(myCourses.size() < pagerows ? false : true);
                    refreshLayout.setAutoLoadMore(myCourses.size() < pagerows ? false : true);
                }
                ((MyCourseActivity) getActivity()).showDeleteBtn(0);
            } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                // Code0003 shows a permission message and the login popup, and removes the loading
                // view instead of showing a retry state.
                ToastUtil.show(getActivity(), R.string.user_permission_error);
                new LoginPopupWindow(getActivity()).show(rcv);
                stopPageLoading();
            } else {
                // Any other result code keeps the loading view, if still present, and switches it
                // to its error state so the retry listener can reload.
                ToastUtil.show(getActivity(), R.string.data_load_error);
                if (loadingView != null) {
                    loadingView.setNetLoadError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), R.string.data_load_error);
            stopPageLoading();
        }
    }

    /**
     * Returns the number of rows currently shown, or 0 before the first successful load has
     * created the adapter.
     */
    public int getDataCount() {
        if (adapter == null) {
            return 0 ;
        } else {
            return adapter.getData().size();
        }

    }
    /**
     * Routes a tap by expiry status: "0" is expired and "1" is not; any other status does nothing.
     */
    private void setItemClick(final int position, final MyCourse myCourse) {
        if ("0".equals(myCourse.getExpiryStatus())) { //过期
            final String identity = SettingUtil.getUserInfo(getActivity()).getIdentity();
            // VIP users open the detail screen even for an expired course; other users are offered
            // the package or deletion.
            if ("vip".equals(identity)) {
                Intent intent4 = MyCourseDetailActivity.getJumpIntent(getActivity(),myCourse.getUserId(), myCourse.getCourseId());
                startActivity(intent4);
            } else {
                // Here the positive button opens the package offer and the negative button deletes
                // the course.
                showCustomDialog("提示", "该课程已过有效期，是否删除？", "特惠任学套餐", "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CourseVipDetailActivity.start(getContext());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendDeleteItemRequest(position, myCourse.getCourseId());
                    }
                });
            }
        } else if("1".equals(myCourse.getExpiryStatus())) {   //未过期
            Intent intent3 = MyCourseDetailActivity.getJumpIntent(getActivity(), myCourse.getUserId(), myCourse.getCourseId());
            startActivity(intent3);
        }
    }

    /**
     * Long press offers deletion; it does nothing when the user's identity is null or empty.
     */
    private void setItemLongClick(final int position, final MyCourse myCourse) {
        String identity = SettingUtil.getUserInfo(getContext()).getIdentity();
        if(identity == null || "".equals(identity)){
            return;
        }
        // VIP users may delete any course after a confirmation dialog.
        if ("vip".equals(identity)) {
            showCustomDialog("提示", "您确定要删除该课程吗？", "删除", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendDeleteItemRequest(position, myCourse.getCourseId());
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            if ("0".equals(myCourse.getExpiryStatus())) {//过期
                // For non-VIP users the buttons are the reverse of setItemClick: positive deletes
                // and negative opens the package offer.
                showCustomDialog("提示", "该课程已过有效期，是否删除？", "删除", "特惠任学套餐", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendDeleteItemRequest(position, myCourse.getCourseId());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CourseVipDetailActivity.start(getContext());
                    }
                });
            } else {
                // Non-expired courses of non-VIP users cannot be deleted, so only an information
                // dialog is shown.
                GeneralUtils.showSingleDialog(getContext(),"未过期课程删除后不能恢复，故禁止删除！");
            }
        }
    }

    /**
     * Sends a single-course delete; position is passed with the request so the DELETE_COURSE
     * branch can remove that row on success.
     */
    private void sendDeleteItemRequest(int position, String courseId){
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("courseId", courseId);
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/course/delUserCourse", handler,
                    DELETE_COURSE, position,getCurrTag());
            ToastUtil.showLongToast("正在请求删除该课程...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the batch-delete bar and switches the adapter's delete mode; the adapter must
     * already exist, so this relies on a prior successful load.
     */
    public void setOpenDelete(boolean isOpen) {
        if (isOpen) {
           adapter.setIsOpenDelete(isOpen);
            llBottomButton.setVisibility(View.VISIBLE);
        } else {
             adapter.setIsOpenDelete(isOpen);
            llBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new dialog and overwrites builder and customDialog, so the fields always
     * refer to the most recent dialog shown.
     */
    private void showCustomDialog(String title, String message, String positiveText, String negativeText,
                                    DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        customDialog = builder.create();
        customDialog.show();
    }

}
