/*
 * Shows a paged list of another user's dubbing works and reloads it when a filter event for that
 * user arrives. onCreateView reads the userId argument, builds the views once and requests page 1.
 * HttpUtil posts the reply to handler, which passes it to setUserDubListData to fill or extend the
 * adapter and decide whether more pages exist. Scrolling to the last item raises dubPage and
 * requests the next page. dubPage, isMoreDub and isLoadMore are shared by the scroll listener,
 * handler and response code to block duplicate requests and step back after a failed page.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectEvent;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherUserDubRcvAdapter;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherUserDubListFragment extends BaseFragment {

    //分页数量
    private static final int PAGE_ROWS = 15;
    //请求用户作品列表
    private static final int SEARCH_USER_DUB_LIST = 2;

    private View view;
    private Context context;
    private LinearLayout vs_no_content;
    private TextView tv_no_data_click;
    private TextView tv_content;
    private PageLoadingView loadingView;

    private RecyclerView rcv;

    private OtherUserDubRcvAdapter adapter;
    private List<Map<String, Object>> dubList;
    //是否加载更多作品
    private boolean isMoreDub;
    //作品加载更多过程中,防止重复请求
    private boolean isLoadMore;
    /**
     * Page 1 replaces the adapter data and may remove the loading overlay, while later pages
     * append; on failure this is decremented so the next attempt asks for the same page again.
     */
    private int dubPage = 1;

    private String userId = "37194";
    /**
     * The three filter values are sent with every request and are replaced only by
     * onDubSelectEvent.
     */
    private String selectType = "0";
    private String selectOrder = "0";
    private String typeId = "";

    /**
     * Receives results from HttpUtil: -1 and 0 are failure codes, and SEARCH_USER_DUB_LIST carries
     * the reply JSON in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears isLoadMore so a later scroll can try again; dubPage and isMoreDub are
                // left unchanged here.
                case -1:
                    isLoadMore = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // A failed later page steps back, e.g. a failed page 3 leaves dubPage at 2, so the
                // next scroll to the end requests page 3 again.
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    if (dubPage > 1) {
                        dubPage--;
                    }
                    isMoreDub = true;
                    isLoadMore = false;
                    break;
                case SEARCH_USER_DUB_LIST:
                    setUserDubListData(msg.obj.toString());
                    break;
            }
        }

    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so filter events reach the fragment for
        // its whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty id returns no view and skips initView, so rcv and the loading view are never
        // created.
        userId = getArguments().getString("userId");
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // The view is cached, so initView, the scroll listener and the first request run once per
        // fragment instance even if onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(view);
            setListener();
            sendSearchUserDubList();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps setUserDubListData from touching views after the
        // fragment is destroyed.
        stopPageLoading();
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(SEARCH_USER_DUB_LIST);
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    private void initView(View v) {
        rcv = v.findViewById(R.id.rcv);
        vs_no_content = v.findViewById(R.id.ll_do_data);
        tv_no_data_click = v.findViewById(R.id.tv_no_data_click);
        tv_content = v.findViewById(R.id.tv_content);

        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        // Retry resends the request with whatever dubPage currently holds.
        loadingView.setOnReLoadClickListener(() -> sendSearchUserDubList());
        ((FrameLayout) v.findViewById(R.id.fl_parent)).addView(loadingView);
    }

    private void setListener() {
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Skips when the last page has already arrived or a request is still in flight.
                if (!isMoreDub || isLoadMore)
                    return;


                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int currentPosition = linearLayoutManager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();

                // Fires when the last visible position is the adapter's last item, e.g. 15 items
                // with position 14 visible requests page 2. isLoadMore is set first so later
                // scroll-state changes cannot send the same page twice.
                if (currentPosition == totalItemCount - 1 && childCount > 0) {
                    isLoadMore = true;
                    dubPage++;
                    sendSearchUserDubList();
                }
            }
        });
    }

    private void sendSearchUserDubList() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("userId", userId);
            // The token is only sent when one is stored.
            if (!TextUtils.isEmpty(SettingUtil.getUserToken()))
                store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("type", selectType);
            store.putPojo("typeId", typeId);
            store.putPojo("order", selectOrder);
            store.putPageValue("pageno", dubPage);
            store.putPageValue("pagerows", PAGE_ROWS);

            // Page 1 uses the overload with an extra true argument, and later pages use the
            // shorter one.
            if (dubPage == 1)
                HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/vshow/userDubList", handler, SEARCH_USER_DUB_LIST, true, getCurrTag());
            else
                HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/vshow/userDubList", handler, SEARCH_USER_DUB_LIST, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUserDubListData(String json) {
        // Cleared before the context check so paging is unlocked even when the reply is ignored.
        isLoadMore = false;
        if (getContext() == null)
            return;

        JsonStore jsonStore = new JsonStore(json);
        if ("0000".equals(jsonStore.getRtCode())) {
            // A missing list is treated as empty, so the empty-state and end-of-list logic still
            // run.
            List outList = jsonStore.getOutList() == null ? new ArrayList() : jsonStore.getOutList();
            if (dubPage == 1) {
                // The adapter is built on the first page-1 reply, and later page-1 replies after a
                // filter change replace its data.
                if (adapter == null)
                    setAdapter(outList);
                else
                    adapter.setmData(outList);

                if (dubPage == 1 && outList.isEmpty()) {
                    tv_no_data_click.setVisibility(View.GONE);
                    tv_content.setText("暂无作品~");
                    vs_no_content.setVisibility(View.VISIBLE);
                } else
                    vs_no_content.setVisibility(View.GONE);

                // The total row count goes to the host activity, and a missing value counts as 0.
                updateDubCount(jsonStore.getPageValue("rowsall") == null ? 0 : (int) jsonStore.getPageValue("rowsall"));
            } else {
                if (adapter != null)
                    adapter.addAll(outList);
            }

            // A full page means more may exist, e.g. 15 rows keeps paging on, while 7 rows ends it
            // and shows the adapter's bottom view.
            if (outList.size() >= PAGE_ROWS) {
                isMoreDub = true;
                if (adapter != null)
                    adapter.showBottomView(false);
            } else {
                isMoreDub = false;
                if (adapter != null)
                    adapter.showBottomView(true);
            }
        } else if (JsonStore.CODE0003.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("登录过期,请重新登录!");
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            // loadingView is null after the first stopPageLoading, so a later page error steps
            // back to the failed page and re-enables paging; a first-page error keeps its view.
            isMoreDub = true;
            if (dubPage > 1)
                dubPage--;
            if (loadingView != null) {
                loadingView.setNetLoadError();
                return;
            }
        }
        // Reached after the data and login branches; after the first call loadingView is null, so
        // later calls do nothing.
        stopPageLoading();
    }


    private void setAdapter(List outList) {
        // Runs only once, because the adapter is built around this first list.
        if (dubList != null)
            return;

        dubList = outList;
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        rcv.setHasFixedSize(true);
        adapter = new OtherUserDubRcvAdapter(context, dubList);
        rcv.setLayoutManager(new LinearLayoutManager(context));
        // Adds 8dp spacing between items.
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true));
        rcv.setAdapter(adapter);
    }


    /**
     * 收到作品筛选事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectEvent(DubSelectEvent event) {

        // Ignores events for other users, because several of these fragments may be listening at
        // once.
        if (!userId.equals(event.getUserId()))
            return;

        // Resetting to page 1 makes the reply replace the list through setmData instead of
        // appending to it.
        dubPage = 1;
        rcv.scrollToPosition(0);
        // Event type 0 sets the type, 1 sets typeId and 2 sets the order; any other type only
        // resets the page and scroll position.
        if (event.getEventType() == 0) {
            selectType = event.getTypeId();
            sendSearchUserDubList();
        } else if (event.getEventType() == 1) {
            typeId = event.getTypeId();
            sendSearchUserDubList();

        } else if (event.getEventType() == 2) {
            selectOrder = event.getTypeId();
            sendSearchUserDubList();
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) view.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }


    /**
     * The count is only forwarded when the host is an OtherPeopleHomePageActivity; otherwise it is
     * dropped.
     */
    private void updateDubCount(int dubCount) {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof OtherPeopleHomePageActivity)
            ((OtherPeopleHomePageActivity) getActivity()).updateDubCount(dubCount);
    }
}
