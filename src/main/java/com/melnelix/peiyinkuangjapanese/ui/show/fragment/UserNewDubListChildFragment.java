/*
 * Shows one type's dub works as a two-column paged grid with pull-to-refresh and load-more.
 * Loading starts from setUserVisibleHint once typeId is known, or later from onStart through the
 * isCanVisible flag. sendRequest posts the page query, and the shared handler receives the reply,
 * closes the refresh indicators and passes the text to setData. setData builds the grid on the
 * first page, then replaces or appends items and turns load-more on or off by page size.
 * currentPage is shared by all these paths and is moved back when a later page fails.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserNewDubListRcvAdapter2;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class UserNewDubListChildFragment extends BaseFragment {
    private static final String TYPE_ID = "typeId";


    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;
    private FrameLayout fl_parent;
    private PageLoadingView loadingView;
    private UserNewDubListRcvAdapter2 adapter;
    /**
     * One-based page index sent as pageno. Refresh, reload and delayedSendRequest reset it to 1,
     * and a failed later page moves it back by one.
     */
    private int currentPage = 1;
    private static final int PAGE_ROWS = 20;
    /**
     * Set when the fragment becomes visible but loading could not start yet. onStart consumes it
     * once and clears it.
     */
    private boolean isCanVisible;
    /**
     * Holds "-1" until onCreate reads the arguments, and setUserVisibleHint treats "-1" as not
     * ready and defers loading.
     */
    private String typeId = "-1";
    public static UserNewDubListChildFragment newInstance(String typeId) {
        UserNewDubListChildFragment fragment = new UserNewDubListChildFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_ID, typeId);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives "", and sendRequest then leaves typeId out of the query.
            typeId = getArguments().getString(TYPE_ID,"");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_past_dub_host_child, container, false);
        initView(root);
        return root;
    }

    /**
     * Resets to page 1, then runs sendRequest 300 ms later on the handler, or at once if there is
     * no handler.
     */
    private void delayedSendRequest() {
        currentPage=1;
        if(handler!=null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest();
                }
            }, 300);
        else
            sendRequest();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here because refreshLayout is only assigned in onCreateView, which runs
        // before this callback.
        setListener();
    }

    private void initView(View root) {
        rcv= root.findViewById(R.id.rcv);
        refreshLayout=root.findViewById(R.id.refreshLayout);
        fl_parent = root.findViewById(R.id.fl_parent);
        refreshLayout.setFloatRefresh(true);
    }


    private static final int DUB_SHOW_LIST = 1;
    /**
     * Receives replies from HttpUtil on the main thread. Every branch except default first closes
     * both refresh and load-more indicators.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Moves back the page that was just requested. For example, a failed load-more
                    // of page 3 leaves currentPage at 2, so the next load-more asks for page 3
                    // again.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    if (currentPage > 1)
                        currentPage = currentPage - 1;
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    stopPageLoading();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case DUB_SHOW_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    // The reply text arrives in msg.obj under the DUB_SHOW_LIST code passed to
                    // sendPostEncodeAndResultDecode.
                    setData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            // typeId is sent only when non-empty, so "" from missing arguments queries without it.
            if (!TextUtils.isEmpty(typeId))
                store.putPojo("typeId",typeId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            // The decoded reply comes back to handler as a DUB_SHOW_LIST message. Exceptions
            // thrown here are only printed.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/vshow/dubShowList", handler, DUB_SHOW_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String response) {
        // Drops replies that arrive after the fragment is detached.
        if(getContext()==null) return;
        JsonStore store=new JsonStore(response);
        // Any other code is handled by the else branch as a load error.
        if("0000".equals(store.getRtCode())){
            // A missing list becomes empty, so the size checks below never see null.
            List list=store.getOutList()==null?new ArrayList<>(): store.getOutList();
            if(currentPage==1){
                // adapter is null on the first reply after creation or after onDestroyView. The
                // layout manager, 19 dp grid spacing and adapter are therefore attached once per
                // view.
                if(adapter==null){
                    adapter=new UserNewDubListRcvAdapter2(getContext(),list);
                    GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                    GridLayoutManager.SpanSizeLookup spanSizeLookup= manager.getSpanSizeLookup();
                    spanSizeLookup.setSpanIndexCacheEnabled(true);
                    rcv.setLayoutManager(manager);
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));//添加分割线
                    rcv.setAdapter(adapter);

                    // The else pairs with the inner if. An empty first page shows the no-content
                    // message on the existing loading view. Loading is stopped only when there is
                    // no loading view or the page has items.
                    if(list.isEmpty())
                        if(loadingView!=null){
                            loadingView.showNoContentView(true,-1,"暂无作品");
                        }
                        else
                            stopPageLoading();
                    else
                        stopPageLoading();
                }
                else{
                    // A refresh or reload replaces the whole list with page 1.
                    adapter.setmData(list);
                    stopPageLoading();
                }
            }
            else{
                // Later pages are appended to what is shown.
                if(adapter!=null)
                    adapter.addAll(list);
            }
            if(refreshLayout!=null){
                // A full page means more may follow: 20 items enables load-more, while 7 disables
                // it.
                if (list.size() >= PAGE_ROWS) {
                    refreshLayout.setEnableLoadmore(true);
                    refreshLayout.setAutoLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setAutoLoadMore(false);
                }
            }
        }
        else{
            ToastUtil.showToast(R.string.data_load_error);
            // Moves back the failed later page, as the handler's -1 branch does.
            if (currentPage > 1)
                currentPage = currentPage - 1;
            stopPageLoading();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next first-page reply rebuilds the grid setup on the new view's
        // RecyclerView.
        adapter=null;
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage = currentPage + 1;
                sendRequest();
            }
        });
    }

    //加载动画
    private void startLoadPageView() {
        if(getContext()==null) return;
        try {
            loadingView=new PageLoadingView(getContext());
            loadingView.startLoading();
          // The overlay sits in fl_parent. stopPageLoading removes it and nulls the field, so each
          // call builds a new one.
          fl_parent.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    // Retry restarts from page 1.
                    currentPage = 1;
                    sendRequest();
                }
            });
        }catch (Exception e){
            LogUtil.e(e.toString());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs the load that setUserVisibleHint deferred. The flag is cleared first so later
        // starts do not reload.
        if(isCanVisible){
            isCanVisible=false;
            startLoadPageView();
            delayedSendRequest();
        }
    }
    @SuppressLint("WrongConstant")
    private void  stopPageLoading(){
        if(getContext()==null) return;
        if (loadingView!=null){
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            // 8 is View.GONE, which is why the lint suppression is present.
            loadingView.setVisibility(8);
            loadingView.stopLoading();
            loadingView=null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        // Drops the pending delayed request and any queued replies so none reach setData after
        // destruction.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isCanVisible=true;
            // Loads at once only when the arguments have been read and no grid exists yet.
            // Otherwise isCanVisible stays set for onStart, and clearing it here stops onStart
            // from loading a second time.
            if (!typeId.equals("-1")&&adapter==null){
                isCanVisible=false;
                startLoadPageView();
                delayedSendRequest();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
