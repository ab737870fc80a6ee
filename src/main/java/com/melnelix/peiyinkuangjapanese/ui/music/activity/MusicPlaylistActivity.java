/*
 * Shows a paged, pull-to-refresh list of music entries chosen by the "type" extra, loads each page
 * with an HTTP POST, and shows which row is playing based on music events. onCreate reads the
 * type, builds the views and listeners, and then asks for page 1. getData routes the request to
 * one of two endpoints, and each reply comes back through the handler: results go to setMusicList,
 * while codes 0 and -1 roll the page back. The refresh listeners, the handler and setMusicList all
 * share currPage and isLoad, and the listeners send a request only while none is in flight. A
 * full-screen PageLoadingView covers the list until a first page with rows arrives.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.music.adapter.MusicPlayListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class MusicPlaylistActivity extends BaseBlackStatusActivity
    implements View.OnClickListener
{

    /**
     * The two accepted values of the "type" extra. Each one picks the request endpoint, the title
     * and whether the adapter shows times.
     */
    public static final String TYPE_OLD = "OldSongList";
    public static final String TYPE_RECOMMEND = "recommend";
    private ImageView iv_return;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private MusicPlayListRcvAdapter mAdapter;
    private String type;
    //分页request
    private static final int SELECT_PAGE_RECOMMEND_LIST = 1;
    /**
     * The message codes passed to HttpUtil and switched on in the handler. Code 1 comes back from
     * the TYPE_OLD request and code 2 from the TYPE_RECOMMEND request, and both results are parsed
     * by setMusicList.
     */
    private static final int SELECT_PAGE_MUSIC_LIST = 2;
    /**
     * A page with at least this many rows is taken to mean more pages may follow. It matches the
     * pagerows value of 15 sent in both requests.
     */
    private static final int PAGE_ROWS = 15;
    /**
     * Holds the current first page's rows. Later pages are appended through the adapter and not
     * stored here.
     */
    private List<Map<String, Object>> mapList;
    /**
     * True while a request is in flight. The refresh listeners skip new requests until a result,
     * a code 0 or a code -1 message clears it.
     */
    private boolean isLoad;
    private PageLoadingView loadingView;

    /**
     * Replies are dispatched on msg.what. Code 2 is matched directly, and code 1 is reached inside
     * the default branch's nested switch. Any code other than 2, 1, 0 or -1 is ignored, so isLoad
     * stays set.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_PAGE_MUSIC_LIST:
                {
                    setMusicList(msg.obj.toString());
                    return;
                }

                default:
                {
                    switch (msg.what) {
                        // request failed
                        case -1: {
                            // msg.arg1 is passed on to NetRequestFailManager, which receives the
                            // loading view it works with.
                            new NetRequestFailManager(loadingView, msg.arg1);
                            // falls through: a failed request ends like one without a result
                        }
                        // request finished without a result
                        case 0:
                        {
                            // Clearing isLoad lets the next pull or load-more send a request. The
                            // list itself is left unchanged, and a failed page is asked for again.
                            isLoad = false;
                            if (currPage > 1) currPage--;
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                            return;
                        } case SELECT_PAGE_RECOMMEND_LIST:
                    {
                        setMusicList(msg.obj.toString());
                    }
                    return;
                    }
                }
            }
        }
    };
    /**
     * A one-based page number. onRefresh resets it to 1 and onLoadMore raises it by one.
     * setMusicList reads it to decide between replacing the list and appending to it.
     */
    private int currPage = 1;

    public MusicPlaylistActivity() {
    }

    /**
     * type should be TYPE_OLD or TYPE_RECOMMEND. Any other value shows the generic title, and no list
     * is requested.
     */
    public static Intent getJumpIntent(Activity activity, String type) {
        Intent intent = new Intent(activity, MusicPlaylistActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Requests a page for TYPE_OLD, with the code 1 reply sent back to the handler. isLoad is set
     * just before sending, so if an exception is thrown while the body is being built, isLoad
     * stays false and the next pull can retry. The token is added only when the user has a
     * non-empty one.
     */
    private void getCommandList(int pageno) {
        try {
            JsonStore jsonstore = new JsonStore();
            jsonstore.putPageValue("pageno", pageno);
            jsonstore.putPageValue("pagerows", 15);
            jsonstore.putPojo("auditStatus", 0);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if(!TextUtils.isEmpty(token)){
                jsonstore.putPojo("token", token);
            }
            jsonstore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            isLoad = true;
            HttpUtil.sendPostEncode(
                    jsonstore.toJson()
                    , "https://api.musicapp.example/api/app/music/selectpageRecommendList"
                    , handler
                    ,SELECT_PAGE_RECOMMEND_LIST
                    , true
                    , getTag()

            );
            return;
        }
        catch(Exception e1) { e1.printStackTrace();}
    }

    /**
     * Sends nothing when type is null or matches neither constant. In that case the loading view
     * keeps its initial state.
     */
    private void getData(int pageno) {
        if(TYPE_OLD.equals(type)){
            getCommandList(pageno);
        }else if(TYPE_RECOMMEND.equals(type)){
            getNetCommandList(pageno);
        }

    }

    private void getJumpData() {
        type = getIntent().getStringExtra("type");
    }

    /**
     * Requests a page for TYPE_RECOMMEND, with the code 2 reply sent back to the handler. The body
     * is built the same way as in getCommandList.
     */
    private void getNetCommandList(int pageno) {
        try {
            JsonStore jsonstore = new JsonStore();
            jsonstore.putPageValue("pageno", pageno);
            jsonstore.putPageValue("pagerows", 15);
            jsonstore.putPojo("auditStatus", 0);
            String token = SettingUtil.getUserInfo(this).getUserToken();
            if(!TextUtils.isEmpty(token)){
                jsonstore.putPojo("token", token);
            }
            jsonstore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            isLoad = true;
            HttpUtil.sendPostEncode(
                    jsonstore.toJson()
                    , "https://api.musicapp.example/api/app/music/selectpageMusicList"
                    , handler
                    ,SELECT_PAGE_MUSIC_LIST

                    , getTag()
            );
            return;
        }
        catch(Exception e1) { e1.printStackTrace();}
    }

    /**
     * Must run after getJumpData, because it reads type for the title and for the adapter's time
     * column. The loading view is added on top of fl_parent here and stays until setMusicList or
     * stopPageLoading removes it.
     */
    private void initView() {
        loadingView = new PageLoadingView(this);
        loadingView.setContentBackground(getResources().getColor(R.color.black));
        loadingView.startLoading();
        FrameLayout frame=findViewById(R.id.fl_parent);
        frame.addView(loadingView);
        iv_return = findViewById(R.id.iv_return);
        TextView tv_title = findViewById(R.id.tv_title);
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        MRefreshView headerView = new MRefreshView(this);
        headerView.setTextColor(getResources().getColor(R.color.white));
        refreshLayout.setHeaderView(headerView);
        if (TYPE_OLD.equals(type)) {
            tv_title.setText("往日精选");
        } else if (TYPE_RECOMMEND.equals(type)) {
            tv_title.setText("网友上传");
        }else {
            tv_title.setText("音乐");
        }
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setHasFixedSize(true);
        mAdapter = new MusicPlayListRcvAdapter(this);
        if (TYPE_OLD.equals(type)) {
            mAdapter.setShowTime(true);
        }
        rcv.setAdapter(mAdapter);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);

    }


    /**
     * Needs initView to have run first, because it attaches listeners to the views created there.
     */
    private void setListener() {
        iv_return.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is counted up before the request, so currPage already names the fetched
                // page when its result arrives. A failed request counts it back down.
                if (true != isLoad) {
                    currPage += 1;
                    getData(currPage);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (true != isLoad) {
                    currPage = 1;
                    // A refresh replaces the whole list, so the play position recorded in
                    // MusicPlayService is reset to -1.
                    MusicPlayService.setCurrPosition(-1);
                    getData(currPage);
                }
            }
        });
        // Reload always asks for page 1. Unlike the refresh listeners, it does not check isLoad.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                getData(1);
            }
        });
    }

    /**
     * The refresh indicators are stopped and isLoad is cleared before the reply is checked, so a
     * failed reply code also ends the loading state. On a failed code currPage is left unchanged,
     * and the loading view shows its network error.
     */
    private void setMusicList(String s) {
        LogUtil.e("音乐列表:" + s);
        if(refreshLayout != null){
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
        JsonStore jsonstore;
        jsonstore = new JsonStore(s);
        isLoad = false;
        if (JsonStore.code0000.equals(jsonstore.getRtCode())) {
            List<Map<String, Object>> outList = jsonstore.getOutList()==null? new ArrayList<>(): jsonstore.getOutList();
            int i = outList.size();
            // Only the first page replaces the list and removes the loading view; an empty first
            // page empties the list and keeps or restores the loading view for the no-content
            // state. Later pages are appended, and empty ones are skipped.
            if (currPage == 1) {
                if (i == 0) {
                    mapList = outList;
                    mAdapter.setMapList(mapList);
                    if (loadingView != null) {
                        // The loading view may already have been removed by an earlier non-empty
                        // first page. It is added back only when it has no parent, because adding
                        // a view that already has one throws an exception.
                        if (loadingView.getParent() == null) {
                            loadingView.setVisibility(View.VISIBLE);
                            FrameLayout frameLayout = findViewById(R.id.fl_parent);
                            frameLayout.addView(loadingView);
                        }
                        loadingView.showNoContentView(true, R.mipmap.icon_no_data_black, "暂无内容");
                        loadingView.setContentTextColor(getResources().getColor(R.color.gray_686868));
                        loadingView.setNoContentViewBackground(getResources().getColor(R.color.black));
                    }
                } else {
                    stopPageLoading();
                    mapList = outList;
                    mAdapter.setMapList(mapList);
                }
            } else {
                if (i > 0) {
                    mAdapter.addMapList(outList);
                }
            }
            if (refreshLayout != null) {
                // For example, a page of 15 rows enables load-more and auto load-more, while a
                // page of 9 rows disables both because it is taken as the last page.
                refreshLayout.setEnableLoadmore(i >= PAGE_ROWS ? true : false);
                refreshLayout.setAutoLoadMore(i >= PAGE_ROWS ? true : false);
            }

        } else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 停止加载
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            // 8 is the value of View.GONE, which is why the WrongConstant lint warning is
            // suppressed.
            loadingView.setVisibility(8);
            FrameLayout frameLayout = findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_playlist);
        // Registers for MusicEvent delivery. onDestroy balances this with unregister.
        EventBus.getDefault().register(this);
        getJumpData();
        initView();
        setListener();
        // currPage is 1 here, so the first request replaces the list.
        getData(currPage);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // If a row is marked as playing, the adapter is flagged and that row is redrawn before the
        // activity goes away. Afterwards the shared position is reset to -1 in either case.
        int currPosition = MusicPlayService.getCurrPosition();
        if (mAdapter != null&&currPosition!= -1) {
            mAdapter.setDestroy(true);
            try {
                // This is wrapped in a try block because the stored position may fall outside the
                // adapter's current items.
                mAdapter.notifyItemChanged(currPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currPosition = -1;
        MusicPlayService.setCurrPosition(currPosition);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicEvent musicEvent) {
        String action = musicEvent.getAction();
        if ("FMOnLineActivity.UPDATE_ONLINE_STATE".equals(action)) {
            String state = musicEvent.getState();
            String musicId = musicEvent.getMusicId();
            int playPosition = musicEvent.getPlayPosition();
            if (playPosition == -1) {
                return;
            }
            if ("states_play".equals(state)) {

                if (mAdapter != null) {
                    mAdapter.setPlayState(playPosition, musicId, true);
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.setPlayState(playPosition, musicId, false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
