/*
 * Builds the dubbing home screen: a pull-to-refresh two-column grid whose header holds a banner,
 * four shortcut links and a tab pair that switches one row between liked works and expert works,
 * followed by a masters pager and paged past-hot works. Each request hands HttpUtil the inner
 * handler and a message code, and replies are dispatched by that code to the parsing methods (1
 * live index, 3 cached index, 6 past-hot page, 10 user level, 11 liked works, 12 expert works).
 * Data item 0 is a shared "more works" entry whose value list is swapped between likeDubList and
 * masterDubList by selectedTab. onCreateView must run initViews before setupRecycler, because the
 * adapter takes headerView, and bindListeners relies on views found there. Login and push events
 * rebuild the tabs and reload data.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.i0_2;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.CustomPushEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.DubRankActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.MasterShowTimeActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubIndexItemRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.adapter.ShowIndexAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.DubIndexMasterListFragment;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThemeUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.AutoFitHeightViewPager;
import com.melnelix.peiyinkuangjapanese.view.customView.BetterRecyclerView;
import com.melnelix.peiyinkuangjapanese.view.customView.DubAdvCustomView;
import com.melnelix.peiyinkuangjapanese.view.customView.SlidingTabLayout;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

import y0.f_2;

public class DubFragment extends BaseFragment implements View.OnClickListener {

    private BetterRecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private ShowIndexAdapter adapter;
    private View rootView;
    private View headerView;
    private DubAdvCustomView advView;
    private ArrayList<Map<String, Object>> itemList;
    private List masterDubList;
    private ArrayList<Map<String, Object>> likeDubList;
    private Context context;
    private View masterView;
    private XTabLayout tabLayout;
    private SlidingTabLayout slidingTabLayout;
    private AutoFitHeightViewPager viewPager;
    private TextView moreMasterText;
    private DubIndexMasterListFragment masterListFragment;



    /**
     * Dispatches every request result by msg.what on the main thread; onDestroy drops its pending
     * messages and posted runnables, so no reply is handled after the fragment is destroyed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://请求数据有误
                    if (msg.obj != null) {
                        //有错误提示
                        LogUtil.e(msg.obj.toString());
                    }
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // A failed load-more undoes the pageNo increment made in onLoadMore, so the
                    // next pull asks for the same page again: pageNo 3 failing goes back to 2, and
                    // the next onLoadMore requests 3 once more.
                    if (loadingMore) {
                        pageNo--;
                        loadingMore = false;
                    }
                    ToastUtil.show(context, R.string.network_error);
                    break;
                case 1:

                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();//完成刷新
                    }
                    // A live index reply is rendered and also stored as the cache that
                    // loadIndex(false) reads on the next view creation.
                    if (msg.obj != null) {
                        showIndexData(msg.obj.toString());
                        if (context != null) {
                            SettingUtil.setShowIndexResponse(context, msg.obj.toString());
                        }
                    } else {
                        ToastUtil.show(context, R.string.data_load_error);
                    }
                    break;
                case 2://轮播图
                    if (msg.obj != null) {
                        updateFocusList(msg.obj.toString());
                    } else {
                        ToastUtil.show(context, R.string.data_load_error);
                    }
                    break;
                case 3://缓存
                    // A cached index reply is only rendered; it is not stored again and the
                    // refresh layout is left as it is.
                    if (msg.obj != null) {
                        showIndexData(msg.obj.toString());
                    }
                    break;
                case 6: {
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    loadingMore = false;
                    // The past-hot reply is parsed by appendHotDubs, which relies on pageNo still
                    // holding the page that was requested.
                    appendHotDubs(msg.obj.toString());
                    break;

                }
                case 8: {//登录成功
                    // Message 8 is posted by onLoginEvent: the index is fetched again with the new
                    // token, privileges are reloaded, and a parent ShowFragment is asked to clear
                    // its red point.
                    loadIndex(true);
                    loadUserLevel();
                    if (DubFragment.this.getParentFragment() instanceof ShowFragment) {
                        ((ShowFragment) DubFragment.this.getParentFragment()).clearRedPointIfLoggedOut();
                    }
                    break;
                }
                case 10: {//user特权信息
                    parseUserLevel(msg.obj.toString());
                    break;
                }
                case 11: {//喜欢的作品
                    handleLikeDubs(msg.obj.toString());
                    break;
                }
                case 12: {//大神配音
                    handleMasterDubs(msg.obj.toString());
                    break;
                }
            }

        }
    };
    /**
     * Page number for pastHotDubList; a refresh resets it to 0, and onLoadMore increments it
     * before each request, so the first load-more asks for page 1.
     */
    private int pageNo = 0;
    /**
     * Time of the last pull refresh, compared in onResume against the current time with a 360000
     * threshold.
     */
    private long lastRefreshTime;
    private boolean loadingMore;
    /**
     * 0 means the liked-works tab drives data item 0, 1 means the expert-works tab does.
     */
    private int selectedTab = 0;
    /**
     * Only the first live index load delays the two side-list requests by 500 ms.
     */
    private boolean firstLoad = true;
    /**
     * Whether the liked-works tab exists; it exists only while push is enabled and a user token is
     * present.
     */
    private boolean hasLikeTab = true;
    /**
     * Set for a short time after a push event so tab-selection callbacks fired while tabs change
     * do not call setDubTab.
     */
    private boolean pendingRefresh = false;

    /**
     * Finds the list views and inflates the two header layouts; must run before setupRecycler,
     * which hands headerView to the adapter.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        headerView = View.inflate(context, R.layout.item_view_page, null);
        View bgView = headerView.findViewById(R.id.v_bg);
        advView = headerView.findViewById(R.id.fl_adv);
        int w = ScreenUtils.getScreenWidth();
        // Banner height is 55% of screen width, e.g. 1080 px wide gives 594 px; the background
        // behind it is that height plus 112 dp.
        int h_ad = (int) (ScreenUtils.getScreenWidth() * 0.55f);
        LayoutUtils.setLayoutParams(advView, w, h_ad);
        //精品作品背景图高度变化
        int hintH = DensityUtil.dip2px(getContext(), 112);
        LayoutUtils.setLayoutHeight(bgView, h_ad + hintH);
        tabLayout = headerView.findViewById(R.id.tab);
        headerView.findViewById(R.id.ll_dub_rank).setOnClickListener(this);
        headerView.findViewById(R.id.ll_dub_master).setOnClickListener(this);
        headerView.findViewById(R.id.ll_dub_square).setOnClickListener(this);
        headerView.findViewById(R.id.ll_material_center).setOnClickListener(this);
        // Tabs are built here, after tabLayout is found, so setupTabs does not return at its null
        // check.
        setupTabs(true);
        // masterView is inflated now but only handed to the adapter on the first successful index
        // parse in showIndexData.
        masterView = View.inflate(context, R.layout.item_dub_master_works, null);
        slidingTabLayout = masterView.findViewById(R.id.ctab_master);
        viewPager = masterView.findViewById(R.id.vp_master);
        moreMasterText = masterView.findViewById(R.id.tv_more_master);
        initMasterPager();
    }

    /**
     * 获取首页index数据
     */
    private void loadIndex(boolean refresh) {
        // With refresh false only the stored index response is shown and no request is sent; an
        // empty stored response shows nothing.
        if (!refresh) {
            String responseStr = SettingUtil.getShowIndexResponse(context);//首页缓存
            if (!"".equals(responseStr)) {
                Message.obtain(handler, 3, responseStr).sendToTarget();//加载缓存
            }
            return;
        }
        try {
            // Sends currentTime, the token when logged in, version 2 and the channel number; the
            // reply arrives as message 1.
            ApiResponse map = new ApiResponse();
            map.put("currentTime", GlobalUtil.getCurrentTime());
            String userToken = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                map.put("token", userToken);
            }
            map.put("version", "2");
            map.put("channelNo", ChannelNo.getAndroid());
            HttpUtil.sendPostEncode(map.toJsonString(),
                    "https://api.dubapp.example/api/app/v1/vshow/index", handler, 1, getCurrTag());//视频首页数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Side lists follow the tab: on the liked tab the first load fetches both lists after 500
        // ms and later loads fetch only liked works; on the expert tab they are fetched only when
        // no liked tab exists, and onRefresh fetches them otherwise.
        if (selectedTab == 0) {
            if (firstLoad) {
                firstLoad = false;
                handler.postDelayed(this::loadLikeDubs, 500L);
                handler.postDelayed(this::loadHotDubList, 500L);
            } else {
                loadLikeDubs();
            }

        } else if (!hasLikeTab) {
            loadHotDubList();
        }
        // The masters pager page gets a chance to load its own data on every live refresh.
        if (masterListFragment != null) masterListFragment.reloadIfNotLoaded();
    }

    /**
     * Requests the liked-works row, with the token when present; the reply arrives as message 11.
     */
    private void loadLikeDubs() {
        try {
            ApiResponse map = new ApiResponse();
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                map.put("token", token);
            }
            map.put("currentTime", GlobalUtil.getCurrentTime());
            map.put("version", "1");
            HttpUtil.sendPostEncode(map.toJsonString(),
                    "https://api.dubapp.example/api/app/v1/vshow/indexLikeDub", handler, 11, getCurrTag());//喜欢的作品
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the first page of four expert works with a decoded result; the reply arrives as
     * message 12.
     */
    private void loadHotDubList() {
        try {
            ApiResponse map = new ApiResponse();
            map.putInt("pageno", 1);
            map.putInt("pagerows", 4);
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                map.put("token", token);
            }
            map.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(map.toJsonString(),
                    "https://api.dubapp.example/api/app/v1/vshow/selectHotDubList", handler, 12, true,
                    getCurrTag());//高手配音
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a token no request is sent and both privilege flags are stored as false; otherwise
     * the reply arrives as message 10.
     */
    private void loadUserLevel() {

        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
            return;
        }
        try {
            ApiResponse map = new ApiResponse();
            map.put("token", token);
            map.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(map.toJsonString(),
                    "https://api.dubapp.example/api/app/v1/user/selectUserLevel", handler, 10, true,
                    getCurrTag());//用户特权信息，resultDecode
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two-column grid adapter; the span lookup below decides which rows take the full
     * width.
     */
    private void setupRecycler() {
        adapter = new ShowIndexAdapter(context);
        adapter.setClickListener(this::openDubListFromFocus);
        adapter.setHeader(headerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int space = DensityUtil.dip2px(getContext(), 19);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 111, 1, 2, 3 and 4 take both columns; every other type takes one, so
                // those cards sit two per row.
                if (adapter.getItemViewType(position) == 111
                        || adapter.getItemViewType(position) == 1
                        || adapter.getItemViewType(position) == 2
                        || adapter.getItemViewType(position) == 4
                        || adapter.getItemViewType(position) == 3
                        ) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isSpanIndexCacheEnabled() {
                return true;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // The same pool is given to the adapter; view types 2 and 5 keep up to 10 and 20 spare
        // holders.
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();

        recycledViewPool.setMaxRecycledViews(2, 10);
        recycledViewPool.setMaxRecycledViews(5, 20);
        adapter.setRecycledViewPool(recycledViewPool);
        // Spacing of 19 dp is drawn between cells and also before the first column, after the last
        // column and after the last row.
        recyclerView.addItemDecoration(new GridItemDecoration(space)
                .drawLastRowAfter(true)
                .drawFirstColBefore(true)
                .drawLastColAfter(true));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化视频首页数据
     */
    private synchronized void showIndexData(String data) {
        // A reply that arrives after the fragment is detached is dropped, since the adapter and
        // context may no longer be usable.
        if (getContext() == null || !isAdded()) return;
        ApiResponse map = new ApiResponse(data);
        // Only the "0000" code is treated as success; any other code shows the server message as a
        // toast.
        if ("0000".equals(map.getCode())) {
            List streakerItemList = (List) map.get("typeItemList");
            List focusList = (List) map.get("focusList");
            // The first successful parse adds masterView as a header exactly once; later parses
            // clear and refill the same list object.
            if (itemList == null) {
                itemList = new ArrayList<>();
                adapter.setHeaderView(masterView);
            } else {
                itemList.clear();
            }
            // An empty or missing focus list leaves the current banner as it is.
            if (advView != null && focusList != null && focusList.size() != 0) {
                advView.setFocusList(focusList);
            }

            // Data item 0 is a built entry with id "-1" whose name, isDubLike flag and value
            // follow selectedTab; setDubTab, handleLikeDubs and handleMasterDubs later change it
            // in place.
            Map<String, Object> dubLikeItem = new HashMap<>();
            dubLikeItem.put("id", "-1");
            dubLikeItem.put("name", selectedTab == 0 ? "更多作品" : "更多高手作品");
            dubLikeItem.put("isDubLike", selectedTab == 0);
            dubLikeItem.put("search", "works");
            dubLikeItem.put("itemType", "content");
            dubLikeItem.put("value", selectedTab == 0 ? likeDubList : masterDubList);
            itemList.add(dubLikeItem);
            // A "master" marker goes in before the first server item, so it appears only when
            // typeItemList is non-empty; null entries are skipped. Three items a, b, c give [more,
            // master, a, b, c].
            for (int i = 0; i < streakerItemList.size(); i++) {

                if (i == 0) {//第一次添加大神配音标题
                    Map<String, Object> masterItem = new HashMap<>();
                    masterItem.put("itemType", "master");
                    itemList.add(masterItem);
                }
                Map items = streakerItemList.get(i) == null ? null : (Map) streakerItemList.get(i);
                if (items != null) {
                    items.put("itemType", "content");//配音作品
                    itemList.add(items);
                }

            }
            if (adapter != null) {
                adapter.setmData(itemList);
            }
        } else {
            ToastUtil.show(context, map.getMessage());
        }
    }

    /**
     * Handles message 2; the banner is replaced only by a non-empty list.
     */
    private void updateFocusList(String data) {
        List focusList = (List) new ApiResponse(data).getList();
        if (focusList != null && focusList.size() != 0) {
            if (advView != null) {
                advView.setFocusList(focusList);
            }
        }
    }

    /**
     * With refreshUI false the rebuild is skipped when the tab count already matches the push
     * setting: one tab without push, two with push.
     */
    private void setupTabs(boolean refreshUI) {
        if (tabLayout == null) return;
        boolean hasPush = SPUtils.getInstance().getBoolean("custom_push", true);
        if (!refreshUI && !hasPush && tabLayout.getTabCount() == 1) return;
        if (!refreshUI && hasPush && tabLayout.getTabCount() == 2) return;
        tabLayout.Y();
        String token = SettingUtil.getUserInfo(context).getUserToken();
        // The liked tab is added and selected only when push is on and a token exists; otherwise
        // selectedTab is forced to 1 and the expert tab becomes the selected one.
        boolean selectLike = hasPush && !TextUtils.isEmpty(token);
        if (hasPush && !TextUtils.isEmpty(token)) {
            tabLayout.I(tabLayout.W().t("猜你喜欢"), true);
            hasLikeTab = true;
        } else {
            hasLikeTab = false;
            setDubTab(1);
        }
        tabLayout.I(tabLayout.W().t("高手作品"), !selectLike);
    }

    /**
     * selectedTab is stored even before data exists, so the next showIndexData builds item 0 for
     * this tab.
     */
    private void setDubTab(int pos) {
        selectedTab = pos;
        if (adapter==null || itemList==null || itemList.isEmpty()) return;
        // Only a bound holder is updated; data item 0 is changed either way, so a later bind
        // shows this tab.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(1);
        // Holder text and selected state are set directly, and the inner list is given the list
        // for this tab.
        if (vh instanceof ShowIndexAdapter.NormalItemHolder) {
            ShowIndexAdapter.NormalItemHolder holder = (ShowIndexAdapter.NormalItemHolder) vh;
            holder.moreContentText.setText(pos == 0 ? "更多作品" : "更多高手作品");
            holder.moreContentText.setSelected(pos == 1);

            RecyclerView.Adapter rcvAdapter = holder.contentRecycler.getAdapter();
            if (rcvAdapter != null && rcvAdapter instanceof DubIndexItemRcvAdapter) {
                ((DubIndexItemRcvAdapter) rcvAdapter).setmData(pos == 0 ? likeDubList : masterDubList);
            }
        }

        // Item 0 is changed in place without notifying the adapter; the holder update above covers
        // what is on screen.
        Map<String, Object> item = (Map<String, Object>) adapter.getData().get(0);
        item.put("isDubLike", selectedTab == 0);
        item.put("value", pos == 0 ? likeDubList : masterDubList);
        item.put("name", pos == 0 ? "更多作品" : "更多高手作品");
        // Switching to the liked tab with no liked works loaded yet starts a fetch for them.
        if (pos == 0 && (likeDubList == null || likeDubList.isEmpty())) {
            loadLikeDubs();
        }
    }

    /**
     * Handles message 11; replies after detachment are dropped.
     */
    private void handleLikeDubs(String data) {
        if (getContext() == null || !isAdded()) return;
        ApiResponse map = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(map.getCode())) {
            List list = (List) map.getList();
            // An empty success keeps any earlier likeDubList and only shows a toast.
            if (list == null || list.isEmpty()) {
                ToastUtil.showToast("没有更多猜你喜欢作品了!");
            } else {
                likeDubList = (ArrayList<Map<String, Object>>) list;
                // The new list always becomes likeDubList, but item 0 and the bound holder change
                // only while the liked tab is selected.
                if (selectedTab != 1 && adapter != null && itemList != null && !itemList.isEmpty()) {
                    itemList.get(0).put("value", likeDubList);
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(1);
                    if (vh instanceof ShowIndexAdapter.NormalItemHolder) {
                        ShowIndexAdapter.NormalItemHolder holder = (ShowIndexAdapter.NormalItemHolder) vh;
                        RecyclerView.Adapter rcvAdapter = holder.contentRecycler.getAdapter();
                        if (rcvAdapter != null && rcvAdapter instanceof DubIndexItemRcvAdapter) {
                            ((DubIndexItemRcvAdapter) rcvAdapter).replaceAll(likeDubList);
                        }
                    }
                }
            }
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(map.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(map.getMessage());
        }
    }


    /**
     * Handles message 12; masterDubList is stored even while the liked tab is shown, so a later
     * switch to the expert tab shows it.
     */
    private void handleMasterDubs(String data) {
        ApiResponse map = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(map.getCode())) {
            masterDubList = (List) map.getList();
            // The screen is touched only while the expert tab is selected and index data exists.
            if (selectedTab != 1 || adapter == null || itemList == null || itemList.isEmpty()) return;
            itemList.get(0).put("value", masterDubList);
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(1);
            if (vh instanceof ShowIndexAdapter.NormalItemHolder) {

                ShowIndexAdapter.NormalItemHolder holder = (ShowIndexAdapter.NormalItemHolder) vh;
                RecyclerView.Adapter rcvAdapter = holder.contentRecycler.getAdapter();
                if (rcvAdapter != null && rcvAdapter instanceof DubIndexItemRcvAdapter) {
                    ((DubIndexItemRcvAdapter) rcvAdapter).replaceAll(masterDubList);
                }
            }
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(map.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(map.getMessage());
        }
    }

    /**
     * Handles message 6, a page of past-hot works appended below the index rows.
     */
    private void appendHotDubs(String data) {

        ApiResponse map = new ApiResponse(data);
        if ("0000".equals(map.getCode())) {
            List list = (List) map.getList();
            if (list != null) {
                // Page 1 first adds a title item with id "-4", then its works; later pages only
                // append works.
                if (pageNo == 1 && adapter != null) {
                    loadingMore = list.size() < 24;
                    Map<String, Object> title = new HashMap<>();
                    title.put("id", "-4");
                    title.put("name", "优秀作品");
                    title.put("search", "更多");
                    title.put("itemType", "title");
                    adapter.add(title);
                    adapter.addAll(list);
                } else if (adapter != null) {
                    adapter.addAll(list);
                }
                // Load-more stays on only while a page comes back full: 24 works keeps it on, 17
                // turns it off.
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(list.size() >= 24);
                    refreshLayout.setAutoLoadMore(list.size() >= 24);
                }
            }
        } else {
            ToastUtil.show(context, map.getMessage());
        }
    }

    /**
     * The type argument is ignored; every click from the adapter opens the same list as
     * openMoreList.
     */
    private void openDubListFromFocus(String type) {
        openMoreList();
    }

    /**
     * Picks the target by the tab layout's selected position, not by selectedTab: position 0 opens
     * the user dub list with type 0, any other opens the master show list.
     */
    private void openMoreList() {
        if (getContext() == null) return;
        if (tabLayout.getSelectedTabPosition() == 0) {
            getContext().startActivity(UserDubListActivity.getStartIntent(getContext(), 0));
        } else {
            MasterShowTimeActivity.launch(getContext(), 0);
        }
    }

    /**
     * Must run after initViews, because moreMasterText, tabLayout and refreshLayout are used here.
     */
    private void bindListeners() {
        moreMasterText.setOnClickListener(this);
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void a(XTabLayout.Tab tab) {
                // While pendingRefresh is set, tab changes caused by a push event do not call
                // setDubTab.
                if (!pendingRefresh) {
                    setDubTab(tab.j());
                }
            }

            @Override
            public void b(XTabLayout.Tab tab) {

            }

            @Override
            public void c(XTabLayout.Tab tab) {

            }
        });
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadingMore = true;
                // pageNo goes up before the request, so a failure in handler case 0 can take it
                // back down.
                pageNo++;
                loadPastHotDubs();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull refresh resets paging, reloads the index and records the time onResume
                // checks.
                loadingMore = false;
                pageNo = 0;
                loadIndex(true);
                // loadIndex does not fetch expert works when both tabs exist and the expert tab is
                // selected, so they are fetched here.
                if (tabLayout.getTabCount() == 2 && tabLayout.getSelectedTabPosition() == 1) {
                    loadHotDubList();
                }
                lastRefreshTime = GlobalUtil.getCurrentTime();
            }
        });
    }

    /**
     * Requests page pageNo of past-hot works, 24 rows each, matching the full-page check in
     * appendHotDubs; the reply arrives as message 6.
     */
    private void loadPastHotDubs() {
        try {
            ApiResponse map = new ApiResponse();
            String userToken = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(userToken)) {
                map.put("token", userToken);
            }
            map.put("currentTime", GlobalUtil.getCurrentTime());
            map.put("dateIden", "fortnight");
            map.putInt("pageno", pageNo);
            map.putInt("pagerows", 24);
            HttpUtil.sendPostEncodeAndResultDecode(map.toJsonString(),
                    "https://api.dubapp.example/api/app/v1/vshow/pastHotDubList", handler, 6, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postStopRefresh() {
        // Posted rather than called, so it runs after onCreateView has returned and the view is in
        // place.
        handler.post(this::stopRefreshing);
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.u();
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the toasts, stored settings and layout inflation used by the other methods.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.c().q(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views, then the adapter, then cached data into that adapter, then
        // listeners on the views.
        rootView = inflater.inflate(R.layout.fragment_layout_dub, container, false);
        ThemeUtils.setBlackForFragment(rootView);
        initViews();
        setupRecycler();
        loadIndex(false);//本地缓存
        bindListeners();
        postStopRefresh();
        return rootView;
    }

    /**
     * From deep in the list it jumps to position 4 and animates from there, keeping the smooth
     * scroll short: last fully visible 30 jumps to 4, then scrolls to 0.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int pos = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                if (pos > 7) {
                    recyclerView.scrollToPosition(4);
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * Redraws every row, for example after a theme or login change made outside this fragment.
     */
    public void refreshAdapter() {
        if (recyclerView != null && adapter!=null) adapter.notifyDataSetChanged();
    }

    private void resetPendingRefresh(){
        pendingRefresh = false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(CustomPushEvent event) {
        if (tabLayout == null) return;
        if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) return;
        // pendingRefresh is cleared by resetPendingRefresh 800 ms later.
        pendingRefresh = true;
        i0_2.f(this::resetPendingRefresh, 800L);
        final boolean hasPush = event.isPush();
        // Push off with two tabs: content moves to the expert list, the second tab is selected if
        // the first was active, and hasLikeTab becomes false.
        if (!hasPush && tabLayout.getTabCount() == 2) {
            setDubTab(1);
            if (tabLayout.getSelectedTabPosition() == 0) {
                XTabLayout.Tab highDubTab = tabLayout.V(1);
                if (highDubTab != null) highDubTab.o();
            }
            tabLayout.Z(0);
            hasLikeTab = false;
        } else if (hasPush && tabLayout.getTabCount() == 1) {
            tabLayout.Y();
            tabLayout.F(tabLayout.W().t("猜你喜欢"));
            tabLayout.I(tabLayout.W().t("高手作品"), true);
            hasLikeTab = true;
            setDubTab(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        // Reloading goes through handler message 8; setupTabs(false) rebuilds the tabs only when
        // their count no longer matches the push setting.
        handler.sendEmptyMessage(8);
        setupTabs(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed with the fragment.
        if (advView != null) advView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (advView != null) advView.onResume();
        //距上次刷新超过六分钟
        if (GlobalUtil.getCurrentTime() - lastRefreshTime > 360000) {
            refreshLayout.u();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.c().u(this);
        // Removing all messages and runnables also cancels the delayed 500 ms side-list loads.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (advView != null) advView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each header shortcut opens its own screen; nothing happens once the fragment has no
        // context.
        if (getContext() == null) return;
        switch (v.getId()) {
            case R.id.ll_dub_rank://配音排行
                DubRankActivity.launch(getContext());
                break;
            case R.id.ll_dub_master: {//达人舞台
                DubRankActivity.launchWithShowType(getContext(), 2);
                break;
            }
            case R.id.ll_dub_square://配音广场
                getContext().startActivity(UserDubListActivity.getStartIntent(getContext(), 2));
                break;
            case R.id.ll_material_center:
                //素材中心
                BaseVideoSearchActivity.launch(context, "set", "1", null);//素材
                break;
            case R.id.tv_more_master:
                // The "more" link acts only on the first page of the masters pager.
                if (slidingTabLayout.getCurrentTab() == 0) {
                    DubRankActivity.launchWithShowType(getContext(), 2);
                }
                break;
        }

    }

    private void initMasterPager() {
        // The pager is set up only while masterListFragment is null; its single page "高手推荐" is the
        // fragment that loadIndex asks to reload.
        if (masterListFragment==null){
            ArrayList<Fragment> fragments = new ArrayList<>();
            masterListFragment = DubIndexMasterListFragment.newInstance();
            fragments.add(masterListFragment);
            ArrayList<String> pagerTitles = new ArrayList<>();
            pagerTitles.add("高手推荐");
            ViewPagerFragmentStateAdapter pagerAdapter = new ViewPagerFragmentStateAdapter(
                    getChildFragmentManager(), fragments, pagerTitles);
            viewPager.setAdapter(pagerAdapter);
            slidingTabLayout.setViewPager(viewPager);
        }
    }

    /**
     * Handles message 10 and stores two privilege flags for other screens to read.
     */
    private void parseUserLevel(String data) {
        ApiResponse map = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(map.getCode())) {
            List list = (List) map.getList();
            //默认清空原有状态
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
            if (list == null) {
                return;
            }
            try {
                for (Map item : (List<Map>) list) {
                    // An entry counts only when isQualified is "0"; a missing value is read as "1"
                    // and grants nothing. An entry with isQualified 0 and targetAction
                    // dub_recommend_list sets canDubRecommend to true and leaves
                    // canSuperiorRecommend false.
                    String itemId = item.get("isQualified") == null ? "1" : item.get("isQualified").toString();
                    String targetAction = item.get("targetAction") == null ? "" : item.get("targetAction").toString();
                    if ("0".equals(itemId)) {
                        //有权限
                        if (targetAction.equals("dub_recommend_list")) {
                            //配音推荐
                            SPUtils.setParam(context, "canDubRecommend", true);
                        } else if (targetAction.equals("superior_recommend_list")) {
                            //达人推荐
                            SPUtils.setParam(context, "canSuperiorRecommend", true);
                        }
                    }

                }
            } catch (Exception e) {
                // Any error while reading entries clears both flags, so a partly read reply grants
                // nothing.
                e.printStackTrace();
                LogUtil.e("特权信息处理出错");

                SPUtils.setParam(context, "canDubRecommend", false);
                SPUtils.setParam(context, "canSuperiorRecommend", false);
            }
        } else {
            // A non-success reply also clears both flags.
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
        }
    }


}
