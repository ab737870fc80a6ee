/*
 * Searches video material, thirty results per page, and shows the results in a two-column grid.
 * The first page is requested from onFragmentInit. The refresh listener either resets currentPage
 * to 1 or increments it and calls setRequeryInfo again. setRequeryInfo posts paging, type, time
 * and an optional labelId, and replies return through handler to showSearchData. showSearchData
 * builds the adapter once, replaces its data for page 1, or appends later pages. Failed replies
 * step currentPage back, and short pages switch load-more off and show the adapter's bottom view.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SearchListRcvAdapter2;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 *
 * 视频素材搜索结果
 */
public class VideoMaterialCenterFragment extends ViewPagerFragment {
    //参数键
    private static final String TYPE_ID = "typeId";
    private static final String LABEL_ID = "labelId";
    private static final int PAGE_ROWS = 30;
    private static final int SHOW_SEARCH_DATA =1;
    private static final int SHOW_SEARCH_TYPE_DATA =2;
    private RecyclerView rcv;
    //刷新控件
    private TwinklingRefreshLayout refreshLayout;
    //加载网络提示
    private LoadingMoreDialog2 dialog;
    //搜索结果适配器
    private SearchListRcvAdapter2 rcvAdapter;
    //当前页
    private int currentPage=1;
    //搜索类型
    public static final String SET = "set";
    public static final String VIDEO = "video";
    private String special = VIDEO;

    //处理网络请求结果
    private Handler handler=new Handler(){
        // The refresh and load-more animations are finished for every incoming message before it
        // is dispatched by what.
        @Override
        public void handleMessage(Message msg) {
            //结束刷新动画
            if (refreshLayout!=null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case SHOW_SEARCH_DATA:
                    showSearchData(msg.obj.toString(),1);
                    break;

                case SHOW_SEARCH_TYPE_DATA:
                    showSearchData(msg.obj.toString(),2);
                    break;

                // Message what 0 steps back the page that load-more advanced and shows the network
                // error toast.
                case 0:
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    /**
     * Stores both ids in the arguments bundle; setRequeryInfo reads LABEL_ID from it.
     */
    public static VideoMaterialCenterFragment newInstance(String typeId,String labelId) {
        VideoMaterialCenterFragment fragment = new VideoMaterialCenterFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_ID, typeId);
        args.putString(LABEL_ID, labelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so initView and setListener run only once per
        // fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_material_center, container, false);
            //初始化布局/控件
            initView();
            //设置监听器
            setListener();
        }
        return rootView;
    }


    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // The first request is made here, not in onCreateView, and its reply arrives as
        // SHOW_SEARCH_DATA.
        setRequeryInfo(1);
    }

    /**
     * 初始化布局/控件
     */
    private void initView() {
       rcv = rootView.findViewById(R.id.rcv);
        //设置刷新控件
       refreshLayout=rootView.findViewById(R.id.refreshLayout);
       // When hosted by BaseVideoSearchActivity, the refresh layout is also registered with that
       // activity.
       if (getActivity() instanceof BaseVideoSearchActivity) {
           ((BaseVideoSearchActivity) getActivity()).setRefreshLayout(2, refreshLayout);
       }

    }

    /**
     * 设置监听器
     */
    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // No page limit is checked here; load-more is only reachable while showSearchData
                // left it enabled after a full page.
                currentPage++;
                setRequeryInfo(1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage=1;
                setRequeryInfo(1);
            }
        });

    }

    public void scrollToTop() {
        if (rcv != null) {
            rcv.scrollToPosition(0);
        }
    }

    private void setRequeryInfo(int handlerType)
    {
        //网络请求参数
        try {
            JsonStore jsonStore=new JsonStore();
            jsonStore.putPageValue("pageno",currentPage);
            jsonStore.putPageValue("pagerows",PAGE_ROWS);
            jsonStore.putPojo("type", special);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // queryData is 0 for the first page and 1 for every later page.
            if (currentPage == 1) {
                jsonStore.putPojo("queryData", 0);
            }
            else {

                jsonStore.putPojo("queryData", 1);

            }
            // labelId is sent only when the argument is present and non-empty.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(LABEL_ID))) {
                jsonStore.putPojo("labelId", getArguments().getString(LABEL_ID));
            }

            //网络请求搜索视频
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v3/vshow/search",handler,handlerType,getCurrTag());
        }catch (Exception e) {
            // Exceptions while building the request are printed and the loading dialog, if
            // created, is dismissed.
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }

    }

    /**
     * 解析网络请求得到数据
     * @param message 服务端返回的json 格式字符串
     * @param type 搜索标志
     */
    private void showSearchData(String message, int type) {
        JsonStore jsonStore=new JsonStore(message);
        String rtCode = jsonStore.getRtCode();
        if ("0000".equals(rtCode)) {
            List list = jsonStore.getOutList();
            //如果没有加载到数据,提示数据
            if (list==null || list.isEmpty()){
                ToastUtil.showToast("暂无有关视频");
            }
            //设置loadMore
            if (refreshLayout!=null && list!=null) {
                // A full page of 30 rows keeps load-more enabled; fewer turns it off.
                refreshLayout.setEnableLoadmore(list.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(list.size() >= PAGE_ROWS);
            }
            //第一次请求数据
            if (currentPage==1) {
                if (rcvAdapter == null) {
                    rcvAdapter = new SearchListRcvAdapter2(getContext(),list,special);
                    //rcv 设置固定大小
                    rcv.setHasFixedSize(true);
                    //布局管理器
                    GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header rows span both columns; every other row takes one column.
                            if (rcvAdapter.getItemViewType(position)==RcvBaseAdapter.getHeaderType())
                            {
                                return 2;
                            }
                            else {
                                return 1;
                            }
                        }
                    });
                    rcv.setLayoutManager(gridLayoutManager);
                    //添加rcv分割线
                    GridItemDecoration itemDecoration = new GridItemDecoration(DensityUtil.dip2px(getContext(), 19));
                    rcv.addItemDecoration(itemDecoration.drawAll(true));
                    //设置适配器
                    rcv.setAdapter(rcvAdapter);
                }
                else {
                    // For a refresh, the existing adapter gets the current search type and its
                    // data replaced by the new page.
                    rcvAdapter.setSpecial(special);
                    rcvAdapter.setmData(list);
                }
            }
            //第二次之后加载更多数据
            else {
                // Later pages are appended only when an adapter exists.
                if (rcvAdapter!=null)
                {
                    rcvAdapter.setSpecial(special);
                    rcvAdapter.addAll(list);
                }
            }
            //是否显示底部提示
            if (rcvAdapter!=null && list!=null) {
                // The bottom view is shown when the page came back short, e.g. 12 of 30 rows marks
                // the end of the results.
                rcvAdapter.showBottomView(list.size() < PAGE_ROWS);
            }
        }
        else
        {
            // A non-success reply steps currentPage back so the next load-more retries the same
            // page.
            if (currentPage > 1) {
                currentPage--;
            }
            ToastUtil.showToast(R.string.network_error);
        }

    }

    /**
     * 显示加载中
     */
    private void showLoadingMoreDialog() {
        // The dialog is created lazily on first use and reused afterwards.
        if (dialog==null) {
            dialog = new LoadingMoreDialog2(getContext(), R.style.loadDialog);
            dialog.setTitle("素材搜索中...");
            // 可取消
            dialog.setCancelable(true);
        }

        // show is skipped when the dialog is already visible.
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }

    }

    /**
     * 取消加载对话框
     */
    private void cancelLoadingMoreDialog() {
        // Nothing happens if the dialog was never created.
        if (dialog!=null) {
            dialog.dismiss();
        }
    }


}
