/*
 * Shows one of two paged music lists, picked by the "type" extra ("OldSongList" or "recommend"),
 * each fetched 15 rows per page from its own endpoint. onCreate reads the type, builds the views
 * and listeners, then requests page 1. Pull-to-refresh goes back to page 1 and load-more advances
 * pageNo; both go through loadPage. Replies reach the main-thread handler, where what codes 1 and
 * 2 both feed handleListResponse, which replaces the adapter rows for page 1 and appends them for
 * later pages. Play-state events from EventBus are forwarded to the adapter so the matching row
 * can update.
 */
package com.melnelix.peiyinkuangjapanese.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.MusicEvent;
import com.melnelix.peiyinkuangjapanese.music.adapter.MusicPlayListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.MRefreshView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

public class MusicPlaylistActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    /**
     * 列表类型
     * OldSongList,  往日精选
     * recommend  网友上传
     */
    private String listType;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView returnButton;
    private PageLoadingView loadingView;
    private MusicPlayListRcvAdapter adapter;

    private List<Map<String, Object>> songList;
    /**
     * 1-based index of the last page requested; handleListResponse reads this field, not the
     * request argument, to choose between replacing and appending rows.
     */
    private int pageNo = 1;
    /**
     * Set just before a request is sent and cleared when a list reply or a what-0 message arrives,
     * so refresh and load-more are ignored while a request is pending.
     */
    private boolean loading;


    /**
     * listType is stored under "type", the key readListType reads back; only "OldSongList" and
     * "recommend" lead to a request.
     */
    public static Intent newIntent(Activity activity, String listType) {
        Intent intent = new Intent(activity, MusicPlaylistActivity.class);
        intent.putExtra("type", listType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_playlist);
        EventBus.getDefault().register(this);

        // readListType must run before initView, because the title and the adapter's time display
        // depend on listType; setListener needs the views that initView finds.
        readListType();
        initView();
        setListener();
        loadPage(pageNo);
    }

    private void readListType() {
        listType = getIntent().getStringExtra("type");
    }

    /**
     * 加載对应页面数据
     *
     * @param pageNo 页码
     */
    private void loadPage(int pageNo) {
        // Any other type, including a missing extra (null), sends no request, so the loading view
        // started in initView keeps spinning.
        if ("OldSongList".equals(listType)) {
            requestOldSongList(pageNo);
            return;
        }
        if ("recommend".equals(listType)) {
            requestRecommendList(pageNo);
        }
    }

    private void initView() {
        loadingView = new PageLoadingView(this);
        loadingView.setContentBackground(getResources().getColor(R.color.black));
        loadingView.startLoading();
        FrameLayout flParent = findViewById(R.id.fl_parent);
        // The loading view covers the list inside fl_parent until a first page with rows arrives.
        flParent.addView(loadingView);

        returnButton = findViewById(R.id.iv_return);
        TextView tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        //下拉刷新
        MRefreshView headerView = new MRefreshView(this);
        headerView.setTextColor(getResources().getColor(R.color.white));
        refreshLayout.setHeaderView(headerView);

        if ("OldSongList".equals(listType)) {
            tvTitle.setText("往日精选");
        } else if ("recommend".equals(listType)) {
            tvTitle.setText("网友上传");
        } else {
            tvTitle.setText("音乐");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that item changes do not alter its own size, which spares a full
        // relayout on each notify.
        recyclerView.setHasFixedSize(true);

        adapter = new MusicPlayListRcvAdapter(this);
        if ("OldSongList".equals(listType)) {
            // Only the OldSongList list shows the time column.
            adapter.setShowTime(true);
        }

        recyclerView.setAdapter(adapter);
        // 避免 notifyItemChanged 时的闪烁效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        returnButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (loading) {
                    return;
                }
                // pageNo is advanced before the request, so after page 1 this asks for page 2, and
                // the reply is appended because pageNo is no longer 1.
                pageNo++;
                loadPage(pageNo);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (loading) {
                    return;
                }
                // With pageNo back at 1, the reply replaces the rows instead of appending.
                pageNo = 1;
                // 重置播放进度
                MusicPlayService.setProgress(-1);
                loadPage(pageNo);
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Requests page 1 but leaves the pageNo field unchanged, and handleListResponse
                // decides between replace and append from that field.
                loadPage(1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
        }
    }

    /**
     * 请求精选
     */
    private void requestOldSongList(int pageNo) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putInt("pageno", pageNo);
            // 15 rows per page; handleListResponse compares the row count with the same 15 to
            // decide whether more pages may exist.
            apiResponse.putInt("pagerows", 15);
            apiResponse.put("auditStatus", 0);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            // The token is sent only when the user has a non-empty one; otherwise the request goes
            // without it.
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            // Set before sending so that a refresh or load-more fired while the request is pending
            // is ignored.
            loading = true;
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.service.example/api/app/music/selectpageRecommendList", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网友上传 获取音乐列表
     */
    private void requestRecommendList(int pageNo) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            apiResponse.put("auditStatus", 0);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            loading = true;
            // Replies for this list come back as what 2, while the OldSongList replies come back
            // as what 1.
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.service.example/api/app/music/selectpageMusicList", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理音乐列表
     *
     * @param recommendListJSON 返回的列表数据
     */
    private void handleListResponse(String recommendListJSON) {
        LogUtil.e("音乐列表:" + recommendListJSON);
        // The refresh and load-more indicators are finished first, whatever status the reply
        // carries.
        if (refreshLayout != null) {
            refreshLayout.s();
            refreshLayout.r();
        }

        ApiResponse apiResponse = new ApiResponse(recommendListJSON);
        loading = false;

        if (ApiResponse.STATUS_SUCCESS.equals(apiResponse.getStatus())) {
            // A missing list is treated as an empty one, so the size checks below never see null.
            List<Map<String, Object>> musicList = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();
            int musicListNum = musicList.size();
            if (pageNo == 1) {
                if (musicListNum == 0) {
                    this.songList = musicList;
                    adapter.setItems(musicList);
                    if (loadingView != null) {
                        // An earlier non-empty page 1 removes the loading view, for example before
                        // a refresh that returns nothing, so it is added back to show the
                        // no-content state.
                        if (loadingView.getParent() == null) {
                            loadingView.setVisibility(View.VISIBLE);
                            FrameLayout flParent = findViewById(R.id.fl_parent);
                            flParent.addView(loadingView);
                        }
                        loadingView.showNoContentView(true, R.mipmap.icon_no_data_black, "暂无内容");
                        loadingView.setContentTextColor(getResources().getColor(R.color.gray_686868));
                        loadingView.setNoContentViewBackground(getResources().getColor(R.color.black));
                    }
                } else {
                    // The loading view is removed only once the first page has rows; an empty
                    // first page keeps or restores it to show the no-content state.
                    removeLoadingView();
                    this.songList = musicList;
                    adapter.setItems(musicList);
                }
            } else {
                // A later page with no rows leaves the list unchanged; it only turns load-more off
                // below.
                if (musicListNum > 0) {
                    adapter.appendItems(musicList);
                }
            }
            if (refreshLayout != null) {
                // A full page (for example 15 rows) enables load-more and auto load-more; a short
                // page (for example 7 rows) disables both, ending paging.
                this.refreshLayout.setEnableLoadmore(musicListNum >= 15);
                this.refreshLayout.setAutoLoadMore(musicListNum >= 15);
            }
        } else {
            if (loadingView != null) {
                // Any non-success status switches the loading view to its network-error state,
                // which offers the reload click.
                loadingView.setNetLoadError();
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parent = findViewById(R.id.fl_parent);
            parent.removeView(loadingView);
        }
    }

    /**
     * Created without a Looper, this Handler binds to the thread that constructs the activity, the
     * main thread, so replies run on the same thread as the listeners and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Request failure: the loading view and arg1 are passed to NetRequestFailManager;
                // the loading flag is not cleared here.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    // Clears the pending flag and stops the refresh indicators without changing
                    // any rows.
                    loading = false;
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;

                case 1: //精选音乐列表
                    handleListResponse(msg.obj.toString());
                    break;
                case 2: // 网友上传 音乐列表
                    handleListResponse(msg.obj.toString());
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(MusicPlaylistActivity.this);
        //清除adapter中的播放项
        int currentPosition = MusicPlayService.getCurrentPosition();
        if (adapter != null && currentPosition != -1) {
            // Disables auto-play before the rebind so the row that was playing is redrawn without
            // restarting; any exception from the notify is printed so teardown still continues.
            adapter.setAutoPlayDisabled(true);
            try {
                adapter.notifyItemChanged(currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Playback progress is reset on leaving, the same way as a pull-to-refresh resets it.
        MusicPlayService.setProgress(-1);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent playEvent) {
        // Only this action is handled; all other MusicEvents are ignored.
        if ("FMOnLineActivity.UPDATE_ONLINE_STATE".equals(playEvent.getAction())) {
            String state = playEvent.getState();
            String musicId = playEvent.getMusicId();
            int playPosition = playEvent.getPlayPosition();
            // Events without a list position carry no row to update.
            if (playPosition == -1) {
                return;
            }
            // Any state other than "states_play", including null, marks the row as not playing.
            if ("states_play".equals(state)) {
                if (adapter != null)
                    adapter.updatePlayState(playPosition, musicId, true);
            } else {
                if (adapter != null)
                    adapter.updatePlayState(playPosition, musicId, false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Only delegates to the superclass; playback is not paused here.
        super.onPause();
    }
}
