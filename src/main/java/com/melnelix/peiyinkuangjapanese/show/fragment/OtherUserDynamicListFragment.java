/*
 * Shows one user's posted dynamics as a paged list inside a view pager page, with praise toggling
 * and sharing from a popup menu. The first request starts from onFragmentVisibleChange the first
 * time the page becomes visible, and later pages are requested by the scroll listener. Every list
 * reply returns to the handler as message 2 and goes through handleListResponse, which builds the
 * adapter once and then appends. Praise taps go through sendDynamicAction and return as message 6,
 * which flips the tapped row's praise fields in place. The fields pageNo, loading and hasMore are
 * shared by the scroll listener, the request method and the handler, and the failure paths roll
 * them back together.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.OtherPeopleHomePageRVAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.OnEventListener;

import network.ApiResponse;

import listener.OnItemClickListener;

/**
 * 用户主页-配音动态
 */

public class OtherUserDynamicListFragment extends ViewPagerFragment implements View.OnClickListener {
    private TextView contentText;
    private OtherPeopleHomePageRVAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * True while a page request is in flight; the scroll listener checks it so one scroll to the
     * bottom does not send several requests.
     */
    private boolean loading;
    /**
     * 分页码数,每页15个
     */
    private int pageNo = 1;
    /**
     * Set from the size of the last page; the scroll listener requests a new page only while this
     * is true.
     */
    private boolean hasMore;
    /**
     * Holds the first page's list object, which is also handed to the adapter; rows are read and
     * edited through it by index.
     */
    private List<Map<String, Object>> dataList;
    private RecyclerView recyclerView;
    private LinearLayout doDataLayout;
    private TextView noDataView;
    /**
     * Saved in onAttach and used for requests, popups and starting activities.
     */
    private Context context;
    /**
     * Row whose operate popup was opened, read later by handleOperateAction when a menu item is
     * chosen.
     */
    private int operatePosition;
    //查看的用户 ID
    private String userId = "37194";
    /**
     * Row that the next praise reply applies to; handler case 6 and applyPraiseChange both read
     * it.
     */
    private int currentPosition;
    /**
     * Cleared after the first load so later visibility changes do not reload the list.
     */
    private boolean needInitialLoad = true;

    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView(View rootView) {
        // Must run before setListeners, which uses recyclerView and noDataView.
        recyclerView = rootView.findViewById(R.id.rcv);
        doDataLayout = rootView.findViewById(R.id.ll_do_data);
        noDataView = rootView.findViewById(R.id.tv_no_data_click);
        contentText = rootView.findViewById(R.id.tv_content);
    }

    private void sendDynamicAction(String dynamicId, String action) {
        // Captured at send time and written back just before the reply is forwarded as message 6,
        // so the reply updates the row tapped for this request. After onDestroy the handler field
        // is null and the reply is dropped.
        final int position = currentPosition;
        ActionRequests.praiseDynamic(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (handler != null) {
                    currentPosition = position;
                    handler.handleMessage(msg);
                }
            }
        }, dynamicId, 6);
    }

    /**
     * Requests page pageNo with 15 rows per page; the reply arrives at handler as message 2 and is
     * parsed by handleListResponse.
     */
    private void loadDynamicList() {
        try {
            ApiResponse apiResponse = new ApiResponse();

            String userToken = SettingUtil.getUserInfo(context).getUserToken();
            // The token is sent only when the stored user has one.
            if (!TextUtils.isEmpty(userToken)) {
                apiResponse.put("token", userToken);
            }

            if (!TextUtils.isEmpty(userId)) { //userId非空，是查看别人的个人信息页
                apiResponse.put("createId", userId);
            }

            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);

            // The first page uses the HttpUtil overload with an extra true argument; later pages
            // use the shorter one.
            if (pageNo == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/dynamic/dynamicList", handler, 2, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/dynamic/dynamicList", handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            // Errors are only logged, so no reply reaches the handler.
            e.printStackTrace();
        }
    }

    private void setupAdapter(List jsonArr) {
        // Runs only for the first successful reply; once dataList is set, later calls do nothing,
        // so the decoration and listeners are attached once.
        if (dataList == null) {
            dataList = jsonArr;
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setHasFixedSize(true);
            adapter = new OtherPeopleHomePageRVAdapter(context, dataList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6.0F)).drawLastRowAfter(true));
            recyclerView.setAdapter(adapter);
            adapter.setViewType(2);
            adapter.setOnEventListener(new OnEventListener() {
            });
            adapter.setOnItemActionListener(new OtherPeopleHomePageRVAdapter.OnItemActionListener() {
                @Override
                public void onAction(int position, String action) {
                    // Praise needs a non-empty user id; without one a login popup is shown and
                    // nothing is sent.
                    if (!TextUtils.isEmpty(SettingUtil.getUserInfo(OtherUserDynamicListFragment.this.context).getUserId())) {
                        Map map = dataList.get(position);
                        // A praise reply carries no row index, so the tapped row is recorded here
                        // and restored into currentPosition when that request's reply arrives.
                        currentPosition = position;
                        sendDynamicAction(map.get("dynamicId").toString(), action);
                    } else {
                        new LoginPopupWindow(OtherUserDynamicListFragment.this.context).show(recyclerView);
                    }
                }
            });
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Kept in a field because the popup callback runs later and
                    // handleOperateAction reads the row through it.
                    operatePosition = position;
                    OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
                    operatePopupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                        @Override
                        public void onOperate(OperateItem item) {
                            handleOperateAction(item.getId());
                        }
                    });
                    operatePopupWindow.show(recyclerView);
                }
            });
        }

    }

    private void setListeners() {
        noDataView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Skipped when no more pages are expected or a request is in flight.
                if (hasMore && !loading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();// 最后一个可见的Item的位置
                    int childCount = recyclerView.getChildCount();

                    // Fires only when the final item is visible, e.g. with 30 items loaded the
                    // last visible position must be 29; pageNo then goes from 2 to 3.
                    if (lastVisibleItem == itemCount - 1 && childCount > 0) {
                        // Set before the request so further scroll events are ignored until the
                        // handler clears it.
                        loading = true;
                        pageNo += 1;
                        loadDynamicList();
                    }
                }
            }
        });
    }


    private void applyPraiseChange(String fieldName, String value, String countFieldName, int count) {
        // Uses currentPosition as restored by the sendDynamicAction wrapper, then redraws only
        // that row.
        dataList.get(currentPosition).put(fieldName, value);
        dataList.get(currentPosition).put(countFieldName, count);
        adapter.notifyItemChanged(currentPosition);
    }

    @SuppressLint("WrongConstant")
    private void handleListResponse(String loadResult) {
        // Cleared first so that any list reply re-enables scroll paging.
        loading = false;
        ApiResponse apiResponse = new ApiResponse(loadResult);

        List jsonArr;

        // Only the "0000" branch touches the list; any other code marks the overlay as failed and
        // rolls pageNo back.
        if ("0000".equals(apiResponse.getCode())) {
            // A missing list is treated as an empty page.
            if (apiResponse.getList() == null) {
                jsonArr = new ArrayList();
            } else {
                jsonArr = apiResponse.getList();
            }

            hideLoadingView();

            if (adapter == null) {
                // The first reply builds the adapter from this page; an empty first page shows the
                // empty-state layout instead.
                setupAdapter(jsonArr);
                if (pageNo == 1 && jsonArr.isEmpty()) {//没数据显示
                    noDataView.setVisibility(View.VISIBLE);
                    contentText.setText("TA还没来得及发布动态呢~");
                    doDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (!jsonArr.isEmpty()) {
                    adapter.addItems(jsonArr);
                    rootView.findViewById(R.id.fl_parent).setVisibility(View.GONE);
                } else { // 没有更多数据了
                    if (pageNo == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                        contentText.setText("TA还没来得及发布动态呢~");
                        doDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Example: a page of 15 rows sets hasMore; 7 rows on page 3 clear it and show the
            // all-loaded toast, while a short first page clears it silently.
            if (jsonArr.size() >= 15) {
                hasMore = true;
            } else {
                hasMore = false;
                if (pageNo > 1) {
                    ToastUtil.show("全部动态已加载完毕!");
                }
            }
        } else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            // Rolling back lets the next scroll to the bottom request the same page again.
            if (pageNo > 1) {
                pageNo -= 1;
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    handleListResponse(msg.obj.toString());
                    break;
                case 6:
                    String likeReI = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(likeReI);
                    if ("0000".equals(apiResponse.getCode())) {
                        // Reads the row chosen by currentPosition, which the praise wrapper
                        // restored just before this call.
                        Map map = dataList.get(currentPosition);
                        int praiseCount = 0;
                        // A missing count is treated as 0.
                        if (map.get("praiseCount") != null) {
                            praiseCount = (Integer) map.get("praiseCount");
                        }

                        // A missing praiseIden is read as "1".
                        String praiseIden = map.get("praiseIden") == null ? "1" : map.get("praiseIden").toString();
                        // Example: praiseIden "1" with praiseCount 4 becomes "0" with 5;
                        // praiseIden "0" with 5 becomes "1" with 4.
                        if ("1".equals(praiseIden)) {
                            applyPraiseChange("praiseIden", "0", "praiseCount", praiseCount + 1);
                        } else {
                            applyPraiseChange("praiseIden", "1", "praiseCount", praiseCount - 1);

                        }
                    } else if (ApiResponse.USER_PERMISSION_ERROR.equals(apiResponse.getCode())) {
                        // This code shows a toast and then the login popup.
                        ToastUtil.show(OtherUserDynamicListFragment.this.context, R.string.user_permission_error);
                        new LoginPopupWindow(OtherUserDynamicListFragment.this.getActivity()).show(recyclerView);
                    } else {
                        ToastUtil.showToast(apiResponse.getMessage());

                    }
                    break;
                case -1:
                    // Clears loading so paging can resume, and hands the overlay and msg.arg1 to
                    // NetRequestFailManager.
                    loading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    // Rolls pageNo back and sets hasMore so the next scroll to the bottom retries
                    // the failed page.
                    ToastUtil.show("分页加载失败，请重试~");
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    hasMore = true;
                    loading = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the operate popup's chosen item on the row at operatePosition; items 1 and 2 share the
     * dynamic and need a logged-in user, item 12 only logs.
     */
    private void handleOperateAction(int actionId) {
        if (actionId == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                String imageArr;
                // The images field holds JSON text; a missing field becomes an empty string for
                // Gson.
                if (dataList.get(operatePosition).get("images") == null) {
                    imageArr = "";
                } else {
                    imageArr = (dataList.get(operatePosition).get("images")).toString();
                }
                List<Map<String, Object>> imgArr = new Gson().fromJson(imageArr, List.class);
                // an empty string parses to null
                if (imgArr != null && !imgArr.isEmpty()) {
                    // Only the first image is used, and its smallUrl becomes the share picture, or
                    // an empty string if absent.
                    Map data = imgArr.get(0);
                    String image = "";
                    if (data.get("smallUrl") != null) {
                        image = data.get("smallUrl").toString();
                    }

                    // The share message is built from the row's id, content, author name and head
                    // picture, which must all be present.
                    String msgJson = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(operatePosition).get("dynamicId").toString(),
                            dataList.get(operatePosition).get("content").toString(),
                            dataList.get(operatePosition).get("userName").toString(),
                            dataList.get(operatePosition).get("headPicture").toString(), image);
                    // Item 1 sends the message through FansSelectActivity.
                    FansSelectActivity.startShare(context, "选择分享", true, msgJson, false, "");
                }
            } else {
                new LoginPopupWindow(context).show(recyclerView);
            }

        } else if (actionId == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                String imageArr;
                if (dataList.get(operatePosition).get("images") == null) {
                    imageArr = "";
                } else {
                    imageArr = (dataList.get(operatePosition).get("images")).toString();
                }
                List<Map<String, Object>> imgArr = new Gson().fromJson(imageArr, List.class);
                if (imgArr != null && !imgArr.isEmpty()) {
                    Map data = imgArr.get(0);
                    String image = "";
                    if (data.get("smallUrl") != null) {
                        image = data.get("smallUrl").toString();
                    }
                    String msgJson = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(operatePosition).get("dynamicId").toString(),
                            dataList.get(operatePosition).get("content").toString(),
                            dataList.get(operatePosition).get("userName").toString(),
                            dataList.get(operatePosition).get("headPicture").toString(), image);
                    // Item 2 builds the same message but opens ShareChooseListActivity instead.
                    startActivity(ShareChooseListActivity.createIntent(context, true, msgJson));
                }
            } else {
                new LoginPopupWindow(context).show(recyclerView);
            }

        } else if (actionId == 12) {
            LogUtil.e("删除操作");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because the fragment's own requests and popups use this field rather than
        // getContext.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no user id the fragment has no view.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // The inflated view is kept in rootView and reused, so initView and setListeners run only
        // for the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            setListeners();

        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Replaces the field's initial value with the "userId" argument.
        userId = bundle.getString("userId");
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Skipped while the fragment is not attached.
        if (getContext() == null) {
            return;
        }

        // Only the first visible change starts a load; needInitialLoad is cleared after the
        // request is sent.
        if (needInitialLoad) { //只有在界面可见的时候才初始化加载数据
            if (isVisible) {
                if (rootView != null) {
                    loadingView = new PageLoadingView(getContext());
                    loadingView.startLoading();
                    // The retry button reruns the request for the current pageNo.
                    loadingView.setOnReLoadClickListener(() -> loadDynamicList());
                    ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
                }
                loadDynamicList();
                needInitialLoad = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_data_click:
                // Switches an existing IndexActivity to DynamicFragment and then also starts
                // IndexActivity with that target.
                Activity activity = MyApplication.getInstance().getIndexActivity();
                if (null != activity) {
                    ((IndexActivity) activity).switchToFragment("DynamicFragment");
                }
                startActivity(IndexActivity.createIntent(context.getApplicationContext(), "DynamicFragment", false));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed and the adapter's play state reset before pending messages are
        // dropped.
        hideLoadingView();
        if (adapter != null) {
            adapter.clearPlayState();
        }
        if (handler != null) {
            // Dropping pending messages 2 and 6 and nulling the handler keeps queued replies from
            // touching the destroyed list.
            handler.removeMessages(2);
            handler.removeMessages(6);
            handler = null;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback state is reset whenever the fragment pauses, not only on destroy.
        if (adapter != null) {
            adapter.clearPlayState();
        }
    }
}
