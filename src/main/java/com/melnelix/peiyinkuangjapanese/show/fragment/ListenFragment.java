/*
 * Shows the current user's listen list in a paged RecyclerView hosted by MyDubListActivity. On the
 * first resume, requestPage(false) posts page 1, and HttpUtil reports back through the handler:
 * what 1 goes to parseFirstPage, what 2 goes to handleMorePage, and 0 or -1 means failure. A
 * PageLoadingView overlay covers the list until the first non-empty page arrives. setData then
 * installs the adapter and the load-more listener. Successful replies also pass the server's row
 * total to the host activity's tab at index 3.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.LoadMoreRecyclerView;
import com.melnelix.peiyinkuangjapanese.show.adapter.RecyclerListenListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.List;

import network.ApiResponse;

public class ListenFragment extends BaseFragment {


    /**
     * Rebuilt by setData every time a non-empty first page is parsed.
     */
    private RecyclerListenListAdapter adapter;
    /**
     * 1-based page last requested. A first-page request resets it to 1, and load-more
     * pre-increments it, so the first load-more asks for page 2.
     */
    private int pageNo;
    /**
     * Stays null until a first page succeeds, which gates updateTotalCount. handleMorePage appends
     * later pages to this same list, which the adapter was built with.
     */
    private List listenList;
    /**
     * Removed and set to null by hideLoading once data is shown, so later uses check it for null.
     */
    private PageLoadingView loadingView;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Inflated once and reused by onCreateView when the fragment's view is recreated.
     */
    private View rootView;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so replies run
     * there. The what codes match those passed to HttpUtil.sendPost in requestPage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://连接失败
                    if (msg.obj != null) {
                        LogUtil.i("failure=" + msg.obj.toString());
                    }
                    recyclerView.setIsNoData(true);
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case 1://首次加载数据成功
                    parseFirstPage(msg.obj.toString());
                    break;
                case 2://获取更多数据
                    handleMorePage(msg.obj.toString());
                    break;
                case -1://网络请求失败

                    // The manager is given the overlay and arg1; the instance itself is not kept.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Makes the first request run only on the first onResume; later resumes keep the loaded list.
     */
    private boolean needsLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        if (needsLoad) {
            requestPage(false);
            needsLoad = false;
        }
    }

    /**
     * @param isMore 是否加载更多
     */
    private void requestPage(boolean isMore) {
        // Builds a POST for one page of 8 rows keyed by the stored user id. A first-page request
        // uses what 1 with the extra true flag, and load-more uses what 2. Any exception while
        // building or sending is printed and the request is dropped, so no handler message
        // follows.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("userId", SettingUtil.getUserInfo(getActivity()).getUserId());
            //每页多少条
            apiResponse.putInt("pagerows", 8);
            String url = "https://api.app.example/api/app/v1/vshow/selectUserListen";
            if (!isMore) {
                pageNo = 1;
                apiResponse.putInt("pageno", 1);
                HttpUtil.sendPost(apiResponse.toParams(), url, handler, 1, true,getCurrTag());
            } else {
                apiResponse.putInt("pageno", ++pageNo);
                HttpUtil.sendPost(apiResponse.toParams(), url, handler, 2,getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理首页数据
     */
    private void parseFirstPage(String msg) {
        ApiResponse apiResponse = new ApiResponse(msg);
        // Any code other than 0000 switches the overlay to its load-error state.
        if ("0000".equals(apiResponse.getCode())) {
            //此处返回list集合
            listenList = apiResponse.getList();
            // Runs after listenList is assigned, because updateTotalCount does nothing while it is
            // null. rowsall is cast to Integer and unboxed.
            updateTotalCount((Integer) apiResponse.getValue("rowsall"));
            if (listenList != null && listenList.size() != 0) {
                hideLoading();
                setData();
                // A first page shorter than 8 rows means nothing more follows. For example, 5 rows
                // sets the no-data flag to true, while 8 rows leaves load-more possible.
                if (listenList.size() < 8) {
                    recyclerView.setIsNoData(true);
                } else {
                    recyclerView.setIsNoData(false);
                }
            } else {
                // For an empty page the overlay stays in its no-content state, and the
                // RecyclerView gets no adapter.
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "");
                }
            }
        } else {
            if (loadingView != null) {
                //显示加载失败
                loadingView.setNetLoadError();

            }
        }
    }

    /**
     * Non-empty pages are appended to listenList, while an empty page or an error code marks the
     * list as exhausted. notifyMoreFinish(true) is called on every path.
     */
    private void handleMorePage(String msg) {
        ApiResponse apiResponse = new ApiResponse(msg);
        if ("0000".equals(apiResponse.getCode())) {
            updateTotalCount((Integer) apiResponse.getValue("rowsall"));
            //此处返回list集合
            List list = apiResponse.getList();
            if (list != null && list.size() != 0) {
                recyclerView.setLoadingMore(false);
                listenList.addAll(list);
            } else {
                recyclerView.setIsNoData(true);
            }
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
            recyclerView.setIsNoData(true);
        }
        recyclerView.notifyMoreFinish(true);
    }

    /**
     * The host is cast to MyDubListActivity, so this fragment must live there. The method returns
     * early when detached or before a first page has been parsed.
     */
    private void updateTotalCount(int rowsall) {

        if (listenList != null) {
            MyDubListActivity activity = (MyDubListActivity) getActivity();
            if (activity == null) {
                return;
            }
            activity.setTabCount(3, rowsall);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Puts the overlay over the list inside fl_parent and wires reload to request page 1
        // again. Auto load-more is enabled here, but its listener is attached only in setData.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();//加动画
        FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
        frameLayout.addView(loadingView);
        recyclerView = rootView.findViewById(R.id.rcv);
        //开启自动加载功能
        recyclerView.setAutoLoadMoreEnable(true);
        //设置重新加载监听
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                //重新加载调用的方法,重新获取数据
                requestPage(false);

            }
        });
    }

    //隐藏加载
    private void hideLoading() {
        // Stops the animation, hides and detaches the overlay, then drops the reference that other
        // null checks rely on.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Wraps listenList in a new adapter and configures the list. This runs for each non-empty
     * first page, so the load-more listener is replaced each time.
     */
    private void setData() {
        adapter = new RecyclerListenListAdapter(getActivity(), listenList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestPage(true);
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_listen, null);
            initViews();
        }
        return rootView;
    }
}
