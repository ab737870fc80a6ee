/*
 * Shows the signed-in user's collected speaking topics as a paged list with pull-to-refresh and
 * load-more. Requests go out through HttpUtil with this fragment's Handler. The reply comes back
 * as message 1 for the first page or 2 for later pages, and its JSON is parsed into TopicEntity
 * lists for a TopicTypeAdapter built on the first non-empty page. The pageNo field is shared by
 * the request, the load-more listener and the failure branch, which rolls it back. A
 * PageLoadingView covers the list until content first arrives, and is then removed and set to
 * null.
 */
package com.melnelix.peiyinkuangjapanese.speak.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.speak.adapter.TopicTypeAdapter;
import com.melnelix.peiyinkuangjapanese.speak.model.TopicEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import callback.CollectChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;

import y0.f_2;

/**
 * @Describe 口语收藏的题目
 */
public class SpeakCollectFragment extends BaseFragment implements AudioManager.OnAudioManagerPlayFinishListener {

    private View rootView;
    private PageLoadingView loadingView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private int pageNo;
    /**
     * Rows asked for per page, and also the threshold for load-more: a reply with 14 or more rows
     * means another page may exist.
     */
    private static final int pageSize = 14;
    private TopicTypeAdapter adapter;
    /**
     * Set when the view is torn down, so the delayed trial-dialog runnable does not touch the
     * adapter after that.
     */
    private boolean destroyed = false;

    public SpeakCollectFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. When the fragment's view is recreated, the old tree is
        // returned and no new request is sent, so the initial page-1 load runs once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_speak_collect, container, false);
            initViews(rootView);
            pageNo = 1;
            requestCollects(pageNo);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        // Drops every pending message and posted runnable, including the 3-second trial-dialog
        // task, so none of them run after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (adapter != null) {
            adapter.release();
        }
        // Deletes the user recording directory each time the view is destroyed.
        clearRecordCache();
    }

    private void clearRecordCache() {
        FileUtil.deleteDirs(new File(GlobalUtil.USER_RECORD_PATH));
    }

    /**
     * Receives HttpUtil results. The what code matches the value passed in requestCollects: 1 for
     * the first page and 2 for later pages. 0 is a failed request, and -1 hands the loading view
     * and arg1 to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0: // 网络请求失败
                    if (msg.obj != null) {
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // Undoes the increment made by onLoadMore, so the next load-more asks for the
                    // same page again. For example, a failed page 3 leaves pageNo at 2, and the
                    // retry requests 3. Page 1 is never decremented.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                    }
                    parseFirstPage(msg.obj.toString());
                    break;
                case 2: // 下一页
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    parseNextPage(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the user token, current time, page number and page size. Page 1 goes out with an extra
     * true flag and what code 1. Other pages use what code 2, so the handler knows whether to
     * replace or append. Exceptions while building or sending are only printed.
     */
    private void requestCollects(int pageNo) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", pageSize);
            if (pageNo == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.speakapp.example/api/app/v1/speak/selectUserCollects",
                        handler, 1, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.speakapp.example/api/app/v1/speak/selectUserCollects",
                        handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseFirstPage(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        if ("0000".equals(apiResponse.getCode())) {
            List<Object> objectList = apiResponse.getList();
            // Read here for the trial-dialog check further down, which applies only to non-empty
            // pages.
            String isPlay = apiResponse.getValue("isPlay").toString();


            if (objectList != null) {
                if (objectList.size() != 0) {
                    removeLoadingView();
                    Gson gson = new Gson();
                    // The list arrives as untyped objects, so it is serialized back to JSON and
                    // re-parsed with a TypeToken to get typed TopicEntity items.
                    String fastJson = gson.toJson(objectList);
                    List<TopicEntity> topicEntities = gson.fromJson(fastJson,
                            new TypeToken<List<TopicEntity>>() {
                            }.getType());
                    // The adapter, collect listener, layout manager, item spacing and refresh
                    // listener are set up only on the first non-empty page. Later first-page
                    // replies, such as from pull-to-refresh, just replace the data, so the
                    // decoration and listeners are not added twice.
                    if (adapter == null) {
                        adapter = new TopicTypeAdapter(getActivity(), topicEntities);
                        adapter.setCollectListener(new CollectChangeListener() {
                            @Override
                            public void onClick(int position) {
                                // Un-collecting a topic drops it from the list at that position.
                                adapter.remove(position);
                            }
                        });
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14), true, true));
                        recyclerView.setAdapter(adapter);

                        //刷新、加载更多监听事件
                        refreshLayout.setOnRefreshListener(new f_2() {
                            // 刷新
                            @Override
                            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                                super.onRefresh(refreshLayout);
                                // Refresh always restarts from page 1, which the handler routes to
                                // parseFirstPage.
                                pageNo = 1;
                                requestCollects(pageNo);
                            }

                            // 加载更多
                            @Override
                            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                                super.onLoadMore(refreshLayout);
                                // pageNo is incremented before the request is sent. The failure
                                // branch in the handler rolls it back.
                                requestCollects(++pageNo);
                            }
                        });
                    } else {
                        adapter.setmData(topicEntities);
                    }
                    // The adapter's trial-expired dialog is shown only when the user's identity is
                    // normal and the reply's isPlay is 0. It appears 3000 ms later and is skipped
                    // if the view has been destroyed by then.
                    if ("normal".equals(SettingUtil.getUserInfo(MyApplication.getContext()).getIdentity()) &&
                            ("0".equals(isPlay))) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    adapter.showTrialExpiredDialog();
                                }
                            }
                        }, 3000);
                    }
                } else {
                    // A loading view that is still present means nothing has been shown yet, so
                    // the empty state goes on it. Otherwise this is a refresh after content was
                    // shown, so the list is cleared and a toast is shown.
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "您还没有收藏~");
                    } else {
                        if (adapter != null) {
                            adapter.setmData(new ArrayList<TopicEntity>());
                        }
                        ToastUtil.show(getContext(), R.string.no_data);
                    }
                }
            } else {
                // A null list counts as a load error, unlike an empty one.
                ToastUtil.show(getActivity(), R.string.data_load_error);
                removeLoadingView();
            }

            if (refreshLayout != null) {
                // Load-more is enabled only when a full page came back. For example, 14 rows
                // enables it, while 9 rows or a null list disables it.
                boolean hasMore = objectList != null && objectList.size() >= pageSize;
                refreshLayout.setEnableLoadmore(hasMore); //设置可以加载更多
                refreshLayout.setAutoLoadMore(hasMore); //设置滚动到底部自动加载更多
            }
        } else {
            ToastUtil.show(getContext(), R.string.data_load_error);
            removeLoadingView();
        }
    }

    /**
     * Appends a later page to the existing adapter. An empty page shows a no-data toast, and since
     * its size 0 is below pageSize, load-more is turned off.
     */
    private void parseNextPage(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        if ("0000".equals(apiResponse.getCode())) {
            List<Object> objectList = apiResponse.getList();
            if (objectList != null && objectList.size() != 0) {
                Gson gson = new Gson();
                String fastJson = gson.toJson(objectList);
                List<TopicEntity> topicEntities = gson.fromJson(fastJson,
                        new TypeToken<List<TopicEntity>>() {
                        }.getType());
                if (adapter != null) {
                    adapter.addAll(topicEntities);
                }
            } else {
                ToastUtil.show(getContext(), R.string.no_data);
            }

            if (refreshLayout != null) {
                boolean hasMore = objectList != null && objectList.size() >= pageSize;
                refreshLayout.setEnableLoadmore(hasMore); //设置可以加载更多
                refreshLayout.setAutoLoadMore(hasMore); //设置滚动到底部自动加载更多
            }
        } else {
            ToastUtil.show(getContext(), R.string.data_load_error);
        }
    }


    /**
     * Lays a PageLoadingView over the fl_parent container, finds the list and refresh layout, and
     * wires the reload button to request page 1. Change animations are turned off so item-change
     * notifications redraw in place instead of cross-fading.
     */
    private void initViews(View view) {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout flParent = view.findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestCollects(1);
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        // Does nothing once the overlay is gone, since the field is set to null. The parse methods
        // use a null field to tell that content has already been shown.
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
    public void onPlayStart(int position) {

    }

    @Override
    public void onPlaying(int position, long totalDuration, long progress) {

    }

    @Override
    public void onPlayFinish(int position) {

    }
}
