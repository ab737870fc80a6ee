/*
 * Shows the logged-in user's collected speaking topics as a paged list with pull-to-refresh and
 * load-more. onCreateView inflates and caches the view once and asks for page 1; the handler sends
 * page-1 replies to setData and later pages to setNextPage, and ends the matching refresh
 * animation first. currentPage is shared state: refresh resets it to 1, load-more asks for
 * currentPage + 1, and only a successful setNextPage advances it. The adapter and refresh listener
 * are created on the first non-empty page and reused afterwards. Tearing down the view stops
 * adapter playback and deletes the local recording directory, and onDestroy clears pending handler
 * work.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.speak.adapter.TopicTypeAdapter;
import com.melnelix.peiyinkuangjapanese.ui.speak.model.TopicEntity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

/**
 * 口语-收藏
 */
public class SpeakCollectFragment extends BaseFragment implements AudioManager.OnAudioManagerPlayFinishListener {

    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private View view;
    private TopicTypeAdapter adapter;
    /**
     * NEXT_PAGE and CHECK_STATEMENT_COLLECT are the message codes that tell the handler whether a
     * reply is for a later page or for page 1 and refresh.
     */
    private static final int NEXT_PAGE = 2;
    private static final int CHECK_STATEMENT_COLLECT = 1;
    private PageLoadingView loadingView;
    /**
     * Page size. A reply with fewer rows than this is taken as the last page and turns load-more
     * off.
     */
    private static final int PAGEROWS = 14;
    /**
     * Number of the last page that loaded successfully; sending a request does not change it.
     */
    private int currentPage;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CHECK_STATEMENT_COLLECT:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    setData(msg.obj.toString());
                    break;
                case NEXT_PAGE:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    setNextPage(msg.obj.toString());
                    break;
                // A failure cannot tell which request it belongs to, so both the refresh and
                // load-more animations are ended.
                case 0:
                    if(msg.obj != null){
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    // loadingView may already be null here if the overlay was removed after an
                    // earlier success.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    /**
     * Set in onDestroyView so the delayed dialog runnable in setData does nothing once the view is
     * gone.
     */
    private boolean isExit = false;

    @Override
    public void onPlayStart(int key) {

    }

    @Override
    public void onPlaying(int key, long playTime, long totalTime) {

    }

    @Override
    public void onPlayFinish(int key) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated view reuses it and page 1 is
        // requested only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_speak_collect, container, false);
            setView(view);
            currentPage = 1;
            sendRequest(currentPage);
        }
        return view;
    }

    /**
     * The parameter shadows the field. Page 1 uses the CHECK_STATEMENT_COLLECT code and the call
     * with the extra true flag; any other page uses NEXT_PAGE. The body carries token, current
     * time, page number and page size.
     */
    private void sendRequest(final int currentPage) {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPageValue("pageno", currentPage);
            js.putPageValue("pagerows", PAGEROWS);
            if (currentPage == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(js.toJson(),
                        "https://api.dubbing.example/api/app/v1/speak/selectUserCollects", handler, CHECK_STATEMENT_COLLECT, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(js.toJson(),
                        "https://api.dubbing.example/api/app/v1/speak/selectUserCollects", handler, NEXT_PAGE, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String s) {
        JsonStore js = new JsonStore(s);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List list = js.getOutList();
            // isPlay is read before the list is checked and controls the delayed dialog further
            // down.
            String isPlay = js.getPojoValue("isPlay").toString();
            if (list != null) {
                if (list.size() != 0) {
                    stopPageLoading();
                    Gson gson = new Gson();
                    // The raw list elements are turned back into JSON and parsed again as
                    // TopicEntity objects.
                    List<TopicEntity> l = gson.fromJson(gson.toJson(list), new TypeToken<List<TopicEntity>>() {
                    }.getType());
                    // The first non-empty page sets up the adapter, layout, spacing decoration and
                    // refresh listener; later refreshes only replace the data, so the decoration
                    // is not added twice.
                    if (adapter == null) {
                        adapter = new TopicTypeAdapter(getActivity(), l);
                        adapter.setClickListener(new OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                adapter.remove(position);
                            }
                        });
                        rcv.setHasFixedSize(true);
                        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14), true, true));
                        rcv.setAdapter(adapter);

                        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                            @Override
                            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                                super.onLoadMore(refreshLayout);
                                // Example: after page 1, load-more asks for page 2; if that fails,
                                // currentPage stays 1 and the next load-more asks for page 2
                                // again.
                                sendRequest(currentPage + 1);
                            }

                            @Override
                            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                                super.onRefresh(refreshLayout);
                                // Refresh goes through page 1, so its reply is handled by setData
                                // and not by setNextPage.
                                currentPage = 1;
                                sendRequest(currentPage);
                            }
                        });
                    } else {
                        adapter.setmData(l);
                    }
                    String identity = SettingUtil.getUserInfo(MyApplication.getAppContext()).getIdentity();
                    // Only when identity is "normal" and isPlay is "0": the adapter dialog is
                    // shown after 3000 ms, unless the view has been destroyed by then.
                    if("normal".equals(identity) && "0".equals(isPlay)){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isExit) {
                                    adapter.showDialog();
                                }
                            }
                        }, 3000);
                    }
                } else {
                    // Empty first page: if the overlay still exists it shows the no-collections
                    // state; if the overlay was already removed, for example on a refresh after
                    // earlier content, the list is cleared and a toast is shown.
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
                // A null list under a success code is treated as a load error.
                ToastUtil.show(getActivity(), R.string.data_load_error);
                stopPageLoading();
            }

            if(refreshLayout != null){
                // Example: 14 rows returned enables both load-more and auto load-more; 9 rows
                // disables both.
                refreshLayout.setEnableLoadmore(list != null && list.size() >= PAGEROWS);
                refreshLayout.setAutoLoadMore(list != null && list.size() >= PAGEROWS);
            }
        } else {
            ToastUtil.show(getContext(), R.string.data_load_error);
            stopPageLoading();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before playback is stopped and the recordings are deleted, so a pending dialog
        // callback sees the fragment as gone.
        isExit = true;
        if (adapter != null) {
            adapter.activityFinishStopPlay();
        }
        deleteAllRecord();
    }

    private void deleteAllRecord() {
        // Deletes the whole user recording directory, not only the files from this screen.
        FileUtil.deleteDirs(new File(GlobalUtil.USER_RECORD_PATH));
    }

    private void setNextPage(String s) {
        JsonStore js = new JsonStore(s);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            // Advances on any success code, even when the page is empty, so a later load-more asks
            // for the page after it.
            currentPage++;
            List list = js.getOutList();
            if (list != null && list.size() != 0) {
                Gson gson = new Gson();
                List<TopicEntity> l = gson.fromJson(gson.toJson(list),
                        new TypeToken<List<TopicEntity>>() {
                        }.getType());
                // The adapter is null only if no non-empty first page has arrived yet; in that
                // case the rows are dropped.
                if (adapter != null) {
                    adapter.addAll(l);
                }
            } else {
                ToastUtil.show(getContext(), R.string.no_data);
            }
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list != null && list.size() >= PAGEROWS);
                refreshLayout.setAutoLoadMore(list != null && list.size() >= PAGEROWS);
            }
        } else {
            ToastUtil.show(getContext(), R.string.data_load_error);
        }
    }

    private void setView(View view) {
        loadingView = new PageLoadingView(getActivity());//创建异常页面显示view对象
        loadingView.startLoading();
        FrameLayout parentView = view.findViewById(R.id.fl_parent);
        parentView.addView(loadingView);
        rcv = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload from the overlay always asks for page 1 again.
                sendRequest(1);
            }
        });

        ((SimpleItemAnimator)rcv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        if (handler != null) {
            // A null token clears every pending message and runnable, including the 3000 ms dialog
            // callback.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // Looks up fl_parent through the cached root view, since the fragment has no
            // setContentView.
            FrameLayout parentView = view.findViewById(R.id.fl_parent);
            parentView.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
