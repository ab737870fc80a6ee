/*
 * Shows a paged, two-column list of dub shows. sendRequest posts the page number and page size,
 * and the reply comes back through handler. setDubListData then either builds the adapter once,
 * refills page 1, or appends a later page. Pull-to-refresh resets to page 1, and load-more
 * advances currentPage until pagenoall is reached. A failed request steps currentPage back. Scroll
 * distance is tracked in mDy, which shows or hides a back-to-top button, and onResume reloads once
 * if a user id appears after creation.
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
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SearchVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserNewDubListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.RcvPauseOnScrollListener;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * Fragment holding the list state (currentPage, pagenoall, dubList, adapter) that handler, the
 * refresh listener and onResume all read and change on the main thread.
 */
@SuppressLint("WrongConstant")
public class UserNewDubListFragment extends BaseFragment{

    //配音列表请求标识
    private final static int DUB_SHOW_LIST = 1;
    //每页数据量
    private static final int PAGE_ROWS = 20;

    private Context context;
    //正在加载提示控件
    private PageLoadingView loadingView;
    /**
     * Created in initView and given its layout manager and adapter only by setAdapter, after the
     * first successful page.
     */
    private RecyclerView rcv;
    //配音列表适配器
    private UserNewDubListRcvAdapter adapter;
    //用户id(标志是否登陆)
    private String userId;
    //配音列表展示
    private List<Map<String, Object>> dubList;
    //分页数据返回的总数据量
    private int pagenoall=0;
    //当前页
    private int currentPage=1;

    //定义是否设置为展示 与是否展示状态
    private boolean isCanShow=true;
    private ImageView iv_goto_top;
    // 滑动的距离
    private int mDy=0;
    private TwinklingRefreshLayout refreshLayout;
    private View view;
    //处理网络请求结果
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DUB_SHOW_LIST:
                    // msg.obj holds the raw JSON reply; parsing and list updates happen in
                    // setDubListData.
                    setDubListData(msg.obj.toString());
                    if (refreshLayout!=null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;

                case 0:
                    if (refreshLayout!=null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    break;

                case -1:
                    if (refreshLayout!=null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Undoes the increment made by onLoadMore so the same page is asked for again
                    // next time, e.g. page 2 loaded, 3 requested and failed, back to 2; page 1 is
                    // never decremented.
                    if (currentPage>1) {
                        currentPage--;
                    }
                    // loadingView is null once a first page has succeeded, so later failures pass
                    // null here.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
            }
        }
    };

    public static UserNewDubListFragment newInstance() {
        return new UserNewDubListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field, so recreating the view reuses it without
        // inflating again or sending a new request.
        if (view==null) {
            view=inflater.inflate(R.layout.fragment_user_new_dub_list, container, false);
            initView(view);
            setListener();
            sendRequest();

        }
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopPageLoading();
        // Pending result messages are removed and the handler dropped so no reply reaches this
        // fragment after destruction.
        if (handler != null) {
            handler.removeMessages(DUB_SHOW_LIST);
            handler = null;
        }

        // Only clears the image memory cache when at least three pages were loaded, e.g.
        // currentPage 3 clears, 2 does not.
        if (currentPage>2){
            //强制清除图片缓存
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("New可见");

        // Reloads page 1 once when the fragment was created without a user id but one is stored now.
        if (TextUtils.isEmpty(userId) && !TextUtils.isEmpty(
                SettingUtil.getUserInfo(context).getUserId()
            )
          )
        {
            userId=SettingUtil.getUserInfo(context).getUserId();
            currentPage=1;
            sendRequest();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @SuppressLint("WrongConstant")
    private void initView(View view) {
        // The loading view is added as an overlay on fl_parent and removed again by
        // stopPageLoading after the first successful reply.
        loadingView=new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout fl_parent = view.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        rcv=view.findViewById(R.id.rcv);
        iv_goto_top = view.findViewById(R.id.iv_goto_top);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Read at creation; onResume compares against this value and updates it when it reloads.
        userId= SettingUtil.getUserInfo(context).getUserId();

        // Resets mDy and isCanShow along with hiding the button, so the scroll listener can show
        // it again after the next 150 pixels.
        iv_goto_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcv.scrollToPosition(0);
                mDy = 0;
                v.setVisibility(View.GONE);
                isCanShow = true;
            }
        });
    }

    /**
     * 请求配音列表数据(分页)
     */
    private void sendRequest() {
        try {
            JsonStore store=new JsonStore();
            store.putPageValue("pageno",currentPage);
            store.putPageValue("pagerows",PAGE_ROWS);
            HttpUtil.sendPost(store.toJson(),
                "https://api.dubbing.example/api/app/v1/vshow/dubShowList",handler, DUB_SHOW_LIST,true,getCurrTag());

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {

        //item缓存bug
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are switched off and then the item animator is removed entirely.
        rcv.setItemAnimator(null);
        //rcv 设置固定大小
        rcv.setHasFixedSize(true);
        //布局管理器
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows whose view type is 0 take both grid columns; all other rows take one column
                // each.
                if (rcv.getAdapter().getItemViewType(position)== 0)
                {
                    return 2;
                }
                else {
                    return 1;
                }
            }
        });

        rcv.setLayoutManager(gridLayoutManager);
        adapter = new UserNewDubListRcvAdapter(context, dubList);

        //设置搜索头部
        View View_search = View.inflate(context, R.layout.layout_search, null);
        TextView tv_search = View_search.findViewById(R.id.tv_search_text);
        tv_search.setText("搜索你感兴趣的视频/用户");
        View_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchVideoActivity.getJumpIntent(context,0));
            }
        });

        // The search bar is attached as the adapter's header and opens SearchVideoActivity when
        // tapped.
        adapter.setHeaderView(View_search);
        //设置适配器
        rcv.setAdapter(adapter);
        rcv.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(context, 8)));
    }

    /**
     * 解析服务器请求返回的数据
     * @param jsonData 服务器返回的json 数据
     */
    private void setDubListData(String jsonData) {
        JsonStore jsonStore = new JsonStore(jsonData);
        String rtCode = jsonStore.getRtCode();
        if ("0000".equals(rtCode)) {
            stopPageLoading();

            //获取分页所有数据
            Object pagenoall1 = jsonStore.getPageValue("pagenoall");
            // Number of pages, compared with currentPage in onLoadMore. A missing value gives 0, so
            // load-more then always reports everything loaded.
            pagenoall = pagenoall1 == null ? 0 : Integer.valueOf(jsonStore.getPageValue("pagenoall").toString());

            // A missing list is treated as an empty page, so a page with no rows disables
            // load-more below.
            List list = jsonStore.getOutList();
            if (null==list){
                list=new ArrayList();
            }
            if (currentPage == 1) {
                if (adapter == null) {
                    // The first page's list becomes dubList itself and is handed to the adapter.
                    dubList = list;
                    setAdapter();
                }
                else
                {
                    // On refresh the same dubList object is cleared and refilled in place rather
                    // than replaced, and the adapter is told that everything changed.
                    dubList.clear();
                    dubList.addAll(list);
                    adapter.notifyDataSetChanged();
                }


            }

            else {
                dubList.addAll(list);
                // The start index is taken after appending: an item count of 41 with 20 new rows
                // gives start 21 and count 20.
                adapter.notifyItemRangeInserted(adapter.getItemCount() - list.size(),
                list.size());
            }

            // Load-more stays on only after a full page; 20 rows keeps it on, 19 turns it off.
            refreshLayout.setEnableLoadmore(list.size() >= PAGE_ROWS);
            refreshLayout.setAutoLoadMore(list.size() >= PAGE_ROWS);
        }
        else
        {
            if (loadingView!=null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 设置重新加载、刷新和滑动监听
     */
    private void setListener() {
        // Retry from the error view asks again for the current page.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                sendRequest();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Before the first page arrives dubList is null and load-more does nothing.
                if (dubList!=null)
                {
                    // Requests the next page only while pages remain. With pagenoall 3 and page 2
                    // loaded, page 3 is requested; with page 3 of 3, the toast is shown instead.
                    if (currentPage>=pagenoall)
                    {
                        ToastUtil.show(context,"全部数据已加载完毕");
                        refreshLayout.finishLoadmore();
                    }
                    else {
                        // Incremented before the request is sent; a network failure steps it
                        // back.
                        currentPage++;
                        sendRequest();
                    }

                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage=1;
                sendRequest();
            }
        });
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mDy holds the summed vertical scroll since the last reset; dy is negative when
                // scrolling up.
                mDy +=dy;

                // 显示回到顶部的临界点判断
                if (mDy>150 && isCanShow){
                    if (iv_goto_top.getVisibility()==View.GONE)
                    {
                        iv_goto_top.setVisibility(View.VISIBLE);
                        iv_goto_top.clearAnimation();
                        iv_goto_top.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_enter));
                        isCanShow=false;
                    }

                }
                // 消失回到顶部的临界点判断
                else if (mDy<150&& !isCanShow){
                    if (iv_goto_top.getVisibility()==View.VISIBLE)
                    {
                        iv_goto_top.setVisibility(View.GONE);
                        iv_goto_top.clearAnimation();
                        iv_goto_top.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_exit));
                        isCanShow=!isCanShow;
                    }
                }

            }
        });
        //快速滑动时，暂停加载图片
        rcv.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void stopPageLoading() {
        if (loadingView!=null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // Uses the cached view field to find the overlay parent; loadingView is nulled so this
            // runs only once.
            FrameLayout fl_parent = view.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    //定位到页面首页
    public void rcvScrollToTop(){
        if (rcv!=null){
            rcv.scrollToPosition(0);
            mDy=0;
            iv_goto_top.setVisibility(View.GONE);
            isCanShow=true;
        }
    }
}
