/*
 * Shows a pull-to-refresh list of groups fetched page by page from the squareGroupList endpoint,
 * under a header with three category entries that open GroupListActivity. firstLoadPager, the
 * reload button and the refresh and load-more callbacks all call loadPage. Its reply comes back to
 * the handler as message 1 for the first page or 3 for a later page, and handleResult applies it.
 * pageNo is shared state: it is reset to 1 before a first-page request and is advanced only when a
 * later page returns a success code. A PageLoadingView covers the list until the first successful
 * page or an error code arrives, and is then removed and dropped.
 */
package com.melnelix.peiyinkuangjapanese.txIM.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupSearchActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class GroupDiscoverFragment extends BaseFragment implements View.OnClickListener {


    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GroupDiscoverAdapter adapter;
    private LinearLayout makeFriendLayout;
    private LinearLayout schoolLayout;
    private LinearLayout organizationLayout;
    private View headerView;
    private Context context;
    /**
     * Number of the last page applied. Load-more asks for pageNo + 1, and handleResult increments
     * pageNo only after that page's success reply, so after a network failure the same page is
     * asked for again.
     */
    private int pageNo;
    /**
     * Overlay shown while the first page loads. stopPageLoading sets it to null, after which an
     * empty first page clears the adapter instead.
     */
    private PageLoadingView loadingView;

    public static GroupDiscoverFragment newInstance() {
        return new GroupDiscoverFragment();
    }


    @Override
    protected boolean firstLoadPager() {
        // The overlay goes into fl_parent so it covers the list until stopPageLoading removes it.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        // A retry after a failed first load starts over from page 1, the same as a
        // pull-to-refresh.
        loadingView.setOnReLoadClickListener(() -> {
            pageNo = 1;
            loadPage(pageNo);
        });

        pageNo = 1;
        loadPage(pageNo);
        return true;
    }

    /**
     * The parameter hides the field, so this method never changes pageNo. Each request asks for 14
     * rows, the same size handleResult uses to judge whether more pages may exist.
     */
    private void loadPage(int pageNo) {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", pageNo);
            store.putPageValue("pagerows", 14);

            // Page 1 replies arrive as message 1 and later pages as message 3, which is how the
            // handler tells a refresh from a load-more.
            if (pageNo == 1)
                HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.app.example/api/app/v1/group/squareGroupList", handler, 1, true, getCurrTag());
            else
                HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.app.example/api/app/v1/group/squareGroupList", handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 3 carry the reply text in msg.obj. Codes -1 and 0 are failures that do
            // not say which request failed, so both spinners are stopped.
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null)
                        refreshLayout.finishRefreshing();
                    handleResult(msg.obj.toString(), false);
                    break;

                case 3:
                    if (refreshLayout != null)
                        refreshLayout.finishLoadmore();
                    handleResult(msg.obj.toString(), true);
                    break;

                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The failure code in arg1 is passed to NetRequestFailManager together with
                    // the overlay. Once the overlay has been removed, the value passed is null.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(context, R.string.network_error);
                    break;
            }
        }
    };

    /**
     * When isLoadMore is false the adapter data is replaced; when true, the new rows are appended.
     * An empty first page shows the no-content view (or, on a refresh, empties the list) and returns
     * early, so the load-more flags keep their old values. An empty later page only shows a toast.
     */
    private void handleResult(String json, boolean isLoadMore) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List outList = store.getOutList();
            if (!isLoadMore) {
                if (outList == null || outList.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else if (adapter != null) {
                        adapter.setmData(new ArrayList());
                    }
                    return;
                } else {
                    // The adapter is built on the first non-empty page, and the header view is
                    // handed to it before it is attached to the list.
                    if (adapter == null) {
                        adapter = new GroupDiscoverAdapter(context, outList);
                        adapter.setHeader(headerView);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setmData(outList);
                    }
                    stopPageLoading();
                }
            } else {
                // pageNo advances even when the page is empty, because the request for pageNo + 1
                // itself succeeded.
                pageNo++;
                if (outList == null || outList.size() == 0) {
                    ToastUtil.show(context, R.string.no_data);
                } else {
                    if (adapter != null) {
                        adapter.addAll(outList);
                    }
                }
            }

            // A null list on a later page skips the flag update. An empty but non-null list falls
            // through and turns load-more off, since 0 is below 14.
            if (null == outList) {
                return;
            }

            if (refreshLayout != null) {
                // A page shorter than the 14 requested rows is treated as the last. For example, 9
                // rows turn load-more and auto-load off, while exactly 14 leave them on, so a
                // final page of exactly 14 costs one more, empty request.
                refreshLayout.setEnableLoadmore(outList.size() < 14 ? false : true);
                refreshLayout.setAutoLoadMore(outList.size() < 14 ? false : true);
            }

        } else {
            // On a non-success code the overlay is removed anyway and pageNo is not advanced, so
            // the next load-more asks for the same page.
            ToastUtil.show(context, R.string.data_load_error);
            stopPageLoading();
        }
    }

    /**
     * Uses the views found by setView, so it must run after it.
     */
    private void setListener() {
        makeFriendLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        organizationLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout t) {
                super.onLoadMore(t);
                // Asks for the next page without touching pageNo; handleResult advances it on
                // success.
                loadPage(pageNo + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout t) {
                super.onRefresh(t);
                pageNo = 1;
                loadPage(pageNo);
            }
        });
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the views and listeners are set up once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_discover, container, false);
            setView();
            setListener();
        }
        return rootView;
    }


    private void setView() {
        recyclerView = rootView.findViewById(R.id.swipe_target);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // The header is inflated without a parent and is given to the adapter when handleResult
        // creates it.
        headerView = View.inflate(context, R.layout.header_discover_group, null);
        makeFriendLayout = headerView.findViewById(R.id.ll_make_friend);
        schoolLayout = headerView.findViewById(R.id.ll_scholl);
        organizationLayout = headerView.findViewById(R.id.ll_organization);
        View llParent = headerView.findViewById(R.id.ll_parent);
        // The header row height is a third of the screen width, for example 360 px on a screen
        // 1080 px wide.
        LayoutUtils.setLayoutHeight(llParent, ScreenUtils.getScreenWidth() / 3);
    }

    private void stopPageLoading() {
        // After removal the field is nulled, so repeated calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = rootView.findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each category entry opens GroupListActivity with its own type code and title.
        switch (v.getId()) {
            case R.id.ll_make_friend:
                startActivity(GroupListActivity.getJumpIntent(context, "3", "兴趣交友"));
                break;

            case R.id.ll_scholl:
                startActivity(GroupListActivity.getJumpIntent(context, "1", "学校专区"));
                break;

            case R.id.ll_organization:
                startActivity(GroupListActivity.getJumpIntent(context, "2", "培训机构"));
                break;

            case R.id.ll_search:
                startActivity(GroupSearchActivity.getJumpIntent(context));
                break;
        }
    }
}
