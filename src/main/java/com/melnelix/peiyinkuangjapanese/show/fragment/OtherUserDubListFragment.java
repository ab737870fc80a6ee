/*
 * Loads one user's dub works from the server in pages of 15 and shows them in a RecyclerView, with
 * an empty state and a full-screen loading view. onCreateView reads the user id, builds the view
 * once, attaches the scroll listener and requests page 1; HttpUtil posts the outcome to
 * messageHandler, which routes results into handleResponse. handleResponse either fills or
 * replaces the list (page 1) or appends to it, then decides from the row count whether scrolling
 * may fetch more. The page number and the isLoading/hasMore flags are shared by the scroll
 * listener, the handler and the EventBus subscriber, which changes a filter and restarts from page
 * 1.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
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

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectEvent;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

public class OtherUserDubListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyContentText, noDataClickText;
    private View rootView;
    private List<Map<String, Object>> dubList;
    private OtherUserDubRcvAdapter adapter;
    /**
     * Set just before a load-more request and cleared by every handler outcome, so reaching the
     * bottom repeatedly cannot fire duplicate requests for the same page.
     */
    private boolean isLoading;
    private PageLoadingView loadingView;
    /**
     * True only after a full page of 15 rows, or after a failure so that scrolling can retry.
     */
    private boolean hasMore;
    /**
     * One-based page sent as pageno; raised before a load-more request and lowered again on
     * failure so it names the last page actually loaded.
     */
    private int page = 1;
    private Context context;
    /**
     * Filters sent with every request and replaced by onDubSelectEvent; userId is overwritten from
     * the arguments in onCreateView.
     */
    private String userId = "37194", type = "0", order = "0", typeId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no "userId" argument the fragment returns no view and never sends a request.
        userId = getArguments().getString("userId");
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // The inflated view is cached, so when the view is recreated the same list comes back and
        // no new request is sent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            addLoadMoreListener();
            requestDubList();
        }
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);
        emptyLayout = rootView.findViewById(R.id.ll_do_data);
        noDataClickText = rootView.findViewById(R.id.tv_no_data_click);
        emptyContentText = rootView.findViewById(R.id.tv_content);
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        // Retry re-sends the request with the current page and filters.
        loadingView.setOnReLoadClickListener(this::requestDubList);

        FrameLayout flParent = rootView.findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
    }

    private void requestDubList() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("userId", userId);
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                apiResponse.put("token", SettingUtil.getUserToken());
            }
            apiResponse.put("type", type);
            apiResponse.put("typeId", typeId);
            apiResponse.put("order", order);
            // Page size 15 must match the full-page threshold in handleResponse.
            apiResponse.putInt("pageno", page);
            apiResponse.putInt("pagerows", 15);
            // Both calls post to messageHandler with what 2 for a result; page 1 uses the overload
            // with the extra true flag.
            if (page == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(),
                        "https://api.dubapp.example/api/app/v1/vshow/userDubList",
                        messageHandler, 2, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(),
                        "https://api.dubapp.example/api/app/v1/vshow/userDubList",
                        messageHandler, 2, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapter(List dubList) {
        // Built only on the first page-1 result; later page-1 results reach the adapter through
        // setmData, and this list becomes the adapter's data.
        if (this.dubList == null) {
            this.dubList = dubList;
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setHasFixedSize(true);
            adapter = new OtherUserDubRcvAdapter(context, this.dubList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8.0f), true));
            recyclerView.setAdapter(adapter);
        }
    }

    private void addLoadMoreListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (hasMore && !isLoading) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    int childCount = recyclerView.getChildCount();

                    // With 15 items loaded and position 14 the last one visible, page becomes 2
                    // and the next page is requested.
                    if (lastItemPosition == itemCount - 1 && childCount > 0) {
                        isLoading = true;
                        page++;
                        requestDubList();
                    }
                }

            }
        });
    }

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // For what 2 the message object carries the response text.
                    handleResponse(msg.obj.toString());
                    break;
                // Undoes the page increment and re-enables the trigger, so the next scroll to the
                // bottom asks for the same page again.
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    //撤回页数
                    if (page > 1) {
                        page--;
                    }
                    hasMore = true;
                    isLoading = false;
                    break;
                case -1:
                    // Clears the guard and hands the loading view, which may already be null after
                    // the first success, and arg1 to NetRequestFailManager.
                    isLoading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    private void handleResponse(String s) {
        // Cleared before anything else so any outcome reopens load-more.
        isLoading = false;
        // A response arriving after the fragment is detached is dropped.
        if (getContext() == null) {
            return;
        }

        ApiResponse apiResponse = new ApiResponse(s);
        if ("0000".equals(apiResponse.getCode())) {
            List<Map<String, Object>> mapList;
            // A missing list is treated as empty, so the empty state and hasMore false follow.
            if (apiResponse.getList() == null) {
                mapList = new ArrayList<>();
            } else {
                mapList = apiResponse.getList();
            }
            if (page == 1) {
                if (adapter == null) {
                    initAdapter(mapList);
                } else {
                    //刷新
                    adapter.setmData(mapList);
                }
                //刷新时，用户无作品
                if (page == 1 && mapList.isEmpty()) {
                    noDataClickText.setVisibility(View.GONE);
                    emptyContentText.setText("暂无作品~");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // The server's rowsall total goes to the host activity's works tab, or 0 when
                // absent.
                updateTotalCount(apiResponse.get("rowsall") == null ? 0 : ((Integer) apiResponse.get("rowsall")).intValue());
            } else {
                if (adapter != null) {
                    adapter.addAll(mapList);
                }
            }

            // A page of 15 rows leaves hasMore true and hides the bottom view; a page of 7 sets
            // hasMore false and shows it.
            if (mapList.size() >= 15) {
                hasMore = true;
                if (adapter != null) {
                    adapter.showBottomView(false);
                }
            } else {
                hasMore = false;
                if (adapter != null) {
                    adapter.showBottomView(true);
                }
            }
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showToast("登录过期,请重新登录!");
            // The login popup is anchored on the list; control then falls through to remove the
            // loading view.
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            // On any other code the page is rolled back; while the loading view still exists it
            // switches to its error state and stays, so its reload button can retry.
            hasMore = true;
            //撤回页数
            if (page > 1) {
                page--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
                return;
            }
        }

        // The loading view goes away after the first response, unless it shows the error state.
        hideLoadingView();
    }

    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        // Removes the view from fl_parent and drops the reference, so later calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void updateTotalCount(int count) {
        if (getActivity() == null) {
            return;
        }
        // The tab count is only updated when hosted by OtherPeopleHomePageActivity.
        if (getActivity() instanceof OtherPeopleHomePageActivity) {
            ((OtherPeopleHomePageActivity) getActivity()).updateWorksTabCount(count);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        // Clears pending messages so a late response is not handled after destruction.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(2);
            messageHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectEvent(DubSelectEvent event) {
        // Only events for this fragment's user apply; page resets to 1 so the response replaces
        // the list instead of appending. Event type 0 sets type, 1 sets typeId and 2 sets order,
        // each from getTypeId, and then reloads; for example type 2 with "1" sets order to "1".
        // Any other type resets the page and scrolls but sends no request.
        if (userId.equals(event.getUserId())) {
            page = 1;
            recyclerView.scrollToPosition(0);
            if (event.getEventType() == 0) {
                type = event.getTypeId();
                requestDubList();
            } else if (event.getEventType() == 1) {
                typeId = event.getTypeId();
                requestDubList();
            } else if (event.getEventType() == 2) {
                order = event.getTypeId();
                requestDubList();
            }
        }
    }
}
