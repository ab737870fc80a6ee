/*
 * Shows another user's materials as a two-column grid, loaded from the server in pages of 16 rows.
 * onFragmentInit puts a loading overlay into fl_parent and sends the first request. The handler
 * hands the reply JSON to setDubListData, or rolls the page back when the request fails. The
 * scroll listener asks for the next page once the last item is visible; isMoreDub and isLoadMore
 * let only one page request run at a time. currPage is raised before each extra request and
 * lowered again when that request fails.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.UserMaterialRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 他人主页-素材列表
 */
public class UserMaterialTutorialFragment extends ViewPagerFragment {
    /**
     * Page size sent as pagerows; a reply with fewer rows than this is taken as the last page.
     */
    private static final int PAGE_ROWS = 16;
    /**
     * Message code under which the material list reply arrives in the handler.
     */
    private static final int MY_ELEMENTS = 2;
    private RecyclerView rcv;
    private RecyclerView.OnScrollListener scrollListener;
    private UserMaterialRcvAdapter adapter;
    private PageLoadingView loadingView;
    private LinearLayout vs_no_content;
    private TextView tv_no_data_click;
    private TextView tv_content;
    private Context context;
    /**
     * True while a next-page request is pending, so the scroll listener cannot send another.
     */
    private boolean isLoadMore;
    /**
     * Set after each successful reply, and true only when that page came back full.
     */
    private boolean isMoreDub;
    /**
     * 1-based page number sent as pageno.
     */
    private int currPage = 1;
    private String userId = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MY_ELEMENTS carries the reply JSON in obj; 0 and -1 are failures that undo the page
            // step made by the scroll listener, never going below page 1.
            switch (msg.what) {
                case MY_ELEMENTS:
                    setDubListData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    if (currPage > 1) {
                        currPage--;
                    }
                    // Keeping isMoreDub true lets the next scroll to the bottom retry: page 3
                    // fails, currPage drops back to 2, and scrolling again asks for 3.
                    isMoreDub = true;
                    isLoadMore = false;
                    break;
                case -1:
                    if (currPage > 1) {
                        currPage--;
                    }
                    isLoadMore = false;
                    // The overlay and arg1 go to the failure manager, which picks the error state
                    // it shows.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator must pass arguments holding userId; the id keys every request.
        userId = getArguments().getString("userId");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no user id, no view is created at all.
        if (TextUtils.isEmpty(userId)) return null;
        // rootView is reused when the view is recreated, so inflation, view lookup and the scroll
        // listener are each set up once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        vs_no_content = view.findViewById(R.id.ll_do_data);
        tv_no_data_click = view.findViewById(R.id.tv_no_data_click);
        tv_content = view.findViewById(R.id.tv_content);

        rcv.setBackgroundColor(getResources().getColor(R.color.f4_bg_gary));
        // 4dp of side padding, converted to pixels for this screen.
        int pading = DensityUtil.dip2px(context, 4);
        rcv.setPadding(pading, 0, pading, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay, the scroll listener and pending messages, so a late reply cannot
        // reach the views of a destroyed fragment.
        stopPageLoading();
        if (rcv != null && scrollListener != null) rcv.removeOnScrollListener(scrollListener);
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) return;
        if (null != rootView) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            // Reload resends the request for the current currPage.
            loadingView.setOnReLoadClickListener(() -> sendSearchMaterialList());
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        }
        // The request is sent even when rootView is null, just without an overlay.
        sendSearchMaterialList();
    }

    private void sendSearchMaterialList() {
        try {
            JsonStore store = new JsonStore();
            //用户标识
            store.putPojo("userId", userId);
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(),
                    "https://api.dubapp.example/api/app/v1/element/userElements", handler, MY_ELEMENTS, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing isLoadMore lets the scroll listener try again; currPage keeps its raised
            // value.
            isLoadMore = false;
        }
    }

    /**
     * 监听滑动到底部,触底加载更多
     */
    private void setListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires on each scroll state change. With 32 items loaded and position 31 the last
                // one visible, it moves currPage from 2 to 3 and requests that page.
                if (isMoreDub && !isLoadMore) {
                    // The cast holds because setAdapter installs a GridLayoutManager, which
                    // extends LinearLayoutManager.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisiblePosition = manager.findLastVisibleItemPosition();
                    int size = recyclerView.getChildCount();
                    if (lastVisiblePosition == (itemCount - 1) && size > 0) {
                        isLoadMore = true;
                        currPage = currPage + 1;
                        sendSearchMaterialList();
                    }
                }
            }
        };
        rcv.addOnScrollListener(scrollListener);
    }

    private void setAdapter() {
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        rcv.setHasFixedSize(true);
        GridLayoutManager gridlayoutManager = new GridLayoutManager(context, 2);
        rcv.setLayoutManager(gridlayoutManager);
    }


    /**
     * 素材列表数据
     */
    @SuppressLint("WrongConstant")
    @SuppressWarnings("unchecked")
    private void setDubListData(String json) {
        // Cleared first, so a reply of any kind frees the scroll listener.
        isLoadMore = false;
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> listData;
            // A missing list is handled as an empty page.
            if (jsonStore.getOutList() == null) {
                listData = new ArrayList<>();
            } else {
                listData = jsonStore.getOutList();
            }
            stopPageLoading();
            // Page 1 replaces the content, both on first load and on reload; later pages are
            // appended.
            if (currPage == 1) {
                if (adapter == null) {
                    adapter = new UserMaterialRcvAdapter(context, listData);
                    setAdapter();
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(listData);
                }
                //无数据时显示缺省页
                if (listData.isEmpty()) {
                    tv_no_data_click.setVisibility(View.GONE);
                    tv_content.setText("暂无素材记录~");
                    vs_no_content.setVisibility(View.VISIBLE);
                } else {
                    // Hides the fl_parent container once there are rows to show.
                    rootView.findViewById(R.id.fl_parent).setVisibility(View.GONE);
                    // rowsall is the total row count from the page info; when it is missing, the
                    // count is 0 and the host activity is not updated.
                    int count = jsonStore.getPageValue("rowsall") == null ? 0 : (int) (jsonStore.getPageValue("rowsall"));
                    //更新素材数量
                    if (count != 0 && getActivity() instanceof OtherPeopleHomePageActivity) {
                        ((OtherPeopleHomePageActivity) getActivity()).updateMaterialCount(count);
                    }
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(listData);
                }
            }
            // For example, 16 rows leaves more pages to load, while 9 rows marks the last page.
            isMoreDub = listData.size() >= PAGE_ROWS ? true : false;
        }else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
            // code0003 means the user lacks permission, so a login popup opens, anchored to the
            // list.
            ToastUtil.show(context, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(rcv);
            stopPageLoading();
        }else{
            // Any other code puts the overlay, if it still exists, into its error state; a failed
            // later page is rolled back with a toast.
            if (loadingView != null)
                loadingView.setNetLoadError();
            if (currPage > 1) {
                currPage--;
                ToastUtil.show("分页加载失败，请重试~");
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // loadingView is set to null at the end, so a second call does nothing; onDestroy relies
        // on this after a successful load has already removed the overlay.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
