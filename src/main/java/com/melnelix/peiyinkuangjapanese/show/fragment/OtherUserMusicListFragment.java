/*
 * Shows another user's music list as a paged RecyclerView, 15 rows per request, and needs a
 * "userId" argument or no view is built. The first page is requested the first time the fragment
 * becomes visible, and later pages are requested when a scroll ends on the last item. Each request
 * answers through the handler: what 2 goes to handleResponse, -1 hands the failure to
 * NetRequestFailManager with the loading overlay, and 0 shows a paging error. The fields pageNo,
 * loading and hasMore are shared by the scroll listener and the handler, so a new page is only
 * asked for while no request is pending and the last page was full.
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
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.OtherPeopleHomePageRVAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

/**
 * 他人主页——音乐列表
 */
public class OtherUserMusicListFragment extends ViewPagerFragment implements View.OnClickListener {

    private RecyclerView recyclerView;//列表控件
    private LinearLayout dataLayout;//无数据布局
    private TextView noDataClickView;//无数据点击按钮
    private TextView contentText;//提示文字
    private Context context;

    //异步加载
    private boolean loading;
    private boolean hasMore;

    private List<Map<String, Object>> dataList;
    private OtherPeopleHomePageRVAdapter adapter;
    private PageLoadingView loadingView;//异步加载视图

    /**
     * Runs on the thread that built the fragment, so the paging fields are only touched from
     * there. On a paging failure (0) it moves pageNo back one and sets hasMore to true, so the
     * next scroll asks for the same page again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    loading = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 2:
                    handleResponse(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    hasMore = true;
                    loading = false;
                    break;
            }
        }
    };

    //分页加载
    private int pageNo = 1;

    private String userId = "37194";

    private boolean needLoad = true;//是否需要请求刷新，当请求第一页数据后设为false

    /**
     * Fragment生命周期：onAttach->onCreate-> onCreateView->onActivityCreated->onStart->onResume->onPause->onStop->onDestroyView->onDestroy->onDetach
     */

    //第一步：onAttach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    //第二步：onCreate
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
    }

    //第三步：onCreateView
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // rootView outlives repeated onCreateView calls, so the layout is inflated and wired once
        // and the same view is returned after that.
        if (rootView == null) {
            LogUtil.e("新创建视图");
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            setListeners();
            setupRecyclerView();
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) return;
        // needLoad makes this run only on the first visible event. An overlay is placed over
        // fl_parent, and its reload button repeats the request with the current pageNo.
        if (needLoad && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> loadMusicList());
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
                frameLayout.addView(loadingView);
            }
            loadMusicList();
            needLoad = false;
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        dataLayout = view.findViewById(R.id.ll_do_data);
        noDataClickView = view.findViewById(R.id.tv_no_data_click);
        contentText = view.findViewById(R.id.tv_content);
    }

    private void loadMusicList() {
        try {//获取用户作品信息
            ApiResponse response = new ApiResponse();
            response.put("auditStatus", 0);
            response.put("userId", userId);
            // The token is sent only when the stored user info has a non-empty one.
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                response.put("token", SettingUtil.getUserInfo(context).getUserToken());
            }
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 15);
            // Page one is sent through the overload with an extra false flag, and later pages use
            // the shorter call. Both answer with what 2.
            if (pageNo == 1) {
                HttpUtil.sendPostEncode(response.toParams(), "https://api.app.example/api/app/music/selectpageMusicList", handler, 2, false, getCurrTag());
            } else {
                HttpUtil.sendPostEncode(response.toParams(), "https://api.app.example/api/app/music/selectpageMusicList", handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置事件监听
    private void setListeners() {
        //无数据按钮点击
        noDataClickView.setOnClickListener(this);
        //列表加载监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //是否必要滑动
                if (hasMore && !loading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int childCount = recyclerView.getChildCount();
                    // Fires only when the last adapter position is on screen, e.g. 15 items with
                    // position 14 visible requests page 2. With an empty list both sides are -1
                    // (NO_POSITION), so childCount > 0 keeps that case from counting as reaching
                    // the end.
                    if (lastVisibleItemPosition == itemCount - 1 && childCount > 0) {//滑动最后一个且本次滑动有效
                        // loading is set before the request so that further scroll-state changes
                        // cannot start a second request until the handler clears it.
                        loading = true;
                        pageNo++;
                        loadMusicList();
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        // The null check keeps adapter and layout-manager setup to one time even if this is called
        // again.
        if (dataList == null) {
            dataList = new ArrayList<>();
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setHasFixedSize(true);
            adapter = new OtherPeopleHomePageRVAdapter(context, dataList);
            adapter.setViewType(3);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
    }

    @SuppressLint("WrongConstant")
    private void handleResponse(String result) {
        // loading is cleared on success and on an error code, so scrolling can request again in
        // both cases.
        loading = false;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            // A missing list is treated as empty, so the checks below still work.
            List<Map<String, Object>> list = response.getList() == null ? new ArrayList<>() : response.getList();
            removeLoadingView();
            //添加数据
            if (!list.isEmpty()) {
                adapter.addItems(list);
                //把外层的loading布局去除
                View view = rootView.findViewById(R.id.fl_parent);
                // Once rows arrive, the fl_parent container that held the overlay is hidden.
                view.setVisibility(View.GONE);
            } else if (pageNo == 1) {
                noDataClickView.setVisibility(View.VISIBLE);
                contentText.setText("TA还没来得及发布音乐呢~");
                dataLayout.setVisibility(View.VISIBLE);
            }
            //是否有更多
            if (list.size() >= 15) {
                hasMore = true;
            } else {//全部数据已加载完
                hasMore = false;
                if (pageNo > 1) {
                    ToastUtil.show("全部音乐已加载完毕!");
                }
            }
        } else {//数据加载失败（请求异常）
            // loadingView is null once an earlier success has removed it, so after that an error
            // code only rolls back the page.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            // Undoes the pageNo++ made by the scroll listener so the next scroll asks for the same page.
            if (pageNo > 1) {
                pageNo--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_no_data_click) {
            startActivity(MusicMainActivity.createIntent(context));
        }
    }

    //移除加载视图
    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        // Stops and detaches the overlay and drops the reference, so later calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Clears the adapter's play state whenever the fragment leaves the foreground.
            adapter.clearPlayState();
        }
    }

    @Override
    public void onDestroy() {
        // The overlay is removed before the superclass teardown, while rootView is still available
        // for the lookup.
        removeLoadingView();
        super.onDestroy();
        if (adapter != null) {
            adapter.clearPlayState();
        }
    }
}
