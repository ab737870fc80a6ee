/*
 * Shows a paged list of the videos the current user has listened to. The first page is requested
 * on the first onResume, and on success an adapter is built around the returned list. Scrolling to
 * the bottom requests the following pages, which are appended to that same list. Replies come back
 * through the handler by message code, and each successful reply also passes the total row count
 * to tab index 3 of the host activity. A loading view covers the list until the first non-empty
 * page arrives and offers a reload.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.LoadMoreRecyclerView;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.RecyclerListenListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.List;

import app.store.JsonStore;

public class ListenFragment extends BaseFragment {

    /**
     * Root view, inflated once and reused on later onCreateView calls.
     */
    private View v;
    // 内容数据
    private List dataList;
    // 适配器
    private RecyclerListenListAdapter adapter;

    // 加载控件
    private PageLoadingView loadingView;
    // rcv控件
    private LoadMoreRecyclerView rcv;
    // 当前页数
    private int currentPage;

    /**
     * Handler codes: SELECT_USER_LISTEN marks first-page replies and NEXT_PAGE marks appended
     * pages. Each page asks for PAGE_ROWS items.
     */
    private static final int SELECT_USER_LISTEN = 1;        // 获取用户听过的视频
    private static final int NEXT_PAGE = 2;        // 分页显示的下一页
    private static final int START_PAGE = 1;    //第一页
    private static final int PAGE_ROWS = 8;        // rows条数

    /**
     * Routes replies by code. Code 0 stops further load-more and shows a network error, and -1
     * hands arg1 and the loading view to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        LogUtil.i("failure=" + msg.obj.toString());
                    }
                    rcv.setIsNoData(true);
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case SELECT_USER_LISTEN:
                    setListenListData(msg.obj.toString());
                    break;
                case NEXT_PAGE:
                    setNextPageData(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Limits the request to the first onResume; later resumes keep the loaded list.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            // 获取控件
            v = View.inflate(getActivity(), R.layout.fragment_listen, null);
            setView();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首次加载数据
        if (isFirst) {
            sendUserListenHistory(false);
            isFirst = false;
        }
    }

    /*
     * 获取用户听过的视频的数据
     * */
    private void sendUserListenHistory(boolean isLoadingMore) {
        try {
            // 请求参数
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("userId", SettingUtil.getUserInfo(getActivity()).getUserId());
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            String path = "https://api.service.example/api/app/v1/vshow/selectUserListen";
            // A fresh load resets currentPage to 1. Loading more pre-increments it, so after the
            // first page the next requests ask for page 2, then page 3.
            if (!isLoadingMore) {
                currentPage = START_PAGE;
                jsonStore.putPageValue("pageno", START_PAGE);
                HttpUtil.sendPost(jsonStore.toJson(),
                        path, handler, SELECT_USER_LISTEN, true, getCurrTag());
            } else {
                jsonStore.putPageValue("pageno", ++currentPage);
                HttpUtil.sendPost(jsonStore.toJson(),
                        path, handler, NEXT_PAGE, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * 设置适配器数据
     * */
    private void setData() {
        // The adapter receives dataList itself, so later pages appended with addAll show up
        // without a new adapter. This setup runs again on each fresh load.
        adapter = new RecyclerListenListAdapter(getActivity(), dataList);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setItemAnimator(new DefaultItemAnimator());
        rcv.setAdapter(adapter);

        rcv.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 滑动到底部, 加载下一页
                sendUserListenHistory(true);
            }
        });
    }

    /*
     * 用户听过的视频的返回数据解析
     * */
    private void setListenListData(String json) {
        JsonStore jsonStore = new JsonStore(json);
        String rtCode = jsonStore.getRtCode();
        if ("0000".equals(rtCode)) {
            dataList = jsonStore.getOutList();
            // rowsall is the total across all pages. It goes to the tab count before the empty
            // check, and setTabCount ignores it while dataList is null.
            int rows = ((Integer) jsonStore.getPageValue("rowsall"));
            setTabCount(rows);
            if (dataList == null || dataList.size() == 0) {
                if (this.loadingView != null) {
                    loadingView.showNoContentView(true, -1, "");
                }
            } else {
                stopPageLoading();
                setData();

                // A first page shorter than PAGE_ROWS means there are no further pages. For
                // example, 5 rows against 8 turns load-more off, while exactly 8 leaves it on.
                if (dataList.size() < PAGE_ROWS) {
                    // 最后一页
                    rcv.setIsNoData(true);
                } else {
                    rcv.setIsNoData(false);
                }
            }
        } else {
            if (this.loadingView != null) {
                loadingView.setNetLoadError();
            }
        }

    }

    /*
     * 下一页返回数据
     * */
    private void setNextPageData(String json) {
        JsonStore jsonStore = new JsonStore(json);
        String rtCode = jsonStore.getRtCode();
        if ("0000".equals(rtCode)) {
            int rows = ((Integer) jsonStore.getPageValue("rowsall"));
            setTabCount(rows);
            List nextDataList = jsonStore.getOutList();
            // An empty next page ends paging. A non-empty one is appended to the list the adapter
            // already holds.
            if (nextDataList == null || nextDataList.size() == 0) {
                // 最后一页
                rcv.setIsNoData(true);
            } else {
                rcv.setLoadingMore(false);
                dataList.addAll(nextDataList);
            }
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
            rcv.setIsNoData(true);
        }
        // Runs on every outcome so the recycler view leaves its loading-more state.
        rcv.notifyMoreFinish(true);   // 通知适配器数据更新
    }

    private void setTabCount(int count) {
        // Skipped until a first page has set dataList. The host is cast to MyDubListActivity, so
        // this fragment expects to live in that activity.
        if (dataList == null) {
            return;
        }
        MyDubListActivity activity = (MyDubListActivity) getActivity();
        if (activity != null) {
            activity.setTabShowCount(3, count);
        }
    }

    // 子控件配置
    private void setView() {
        // The loading view is added inside fl_parent over the list and stays until stopPageLoading
        // removes it.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout fl_parent = v.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        rcv = v.findViewById(R.id.rcv);
        rcv.setAutoLoadMoreEnable(true);

        // 重新加载监听
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                sendUserListenHistory(false);
            }
        });
    }

    // 结束加载页
    private void stopPageLoading() {
        // Removes the loading view and nulls the field, so the later null checks in
        // setListenListData skip it.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = v.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
