/*
 * Shows the dubbing home screen: a header with a focus-banner view and shortcut buttons, a "works"
 * row that switches between two lists by tab, a master-works pager, the index sections, and a
 * paged list of past hot dubs. Each network or cached response reaches one Handler as a message
 * whose what code picks the parse method, and each parse method rebuilds or patches the shared
 * dataList that ShowIndexAdapter renders. The dubType and isShowLikeDub state, changed by tab
 * clicks, push events and login events, decides which list row 0 shows and which requests a
 * refresh sends. onCreateView must build the views, then the adapter, then load the cached index
 * before any network reply, because the parse methods use rcv and the adapter.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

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
import com.blankj.utilcode.util.ThreadUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.CustomPushEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubRankActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.MasterShowTimeActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubIndexItemRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.ShowIndexAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubIndexMasterListFragment;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class DubFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message what codes that route HttpUtil replies to a parse method in the handler; code 0 is
     * handled as a failed request.
     */
    private static final int GET_ADVERTISEMENT = 2;
    private static final int LOCAL_SHOW_CONTENT = 3;
    private static final int REFRESH_DATA = 8;
    private static final int INDEX_LIKE_DUB = 11;
    private static final int SELECT_HOT_DUB_LIST = 12;
    private static final int PAST_HOT_DUB_LIST = 6;
    private static final int SHOW_CONTENT = 1;
    private static final int SELECT_USER_LEVEL = 10;
    /**
     * Master-works list from selectHotDubList, shown in row 0 while dubType is 1.
     */
    private List dubList;
    /**
     * Page size for the past-hot-dub list; a reply with fewer rows switches load-more off in
     * setPastHotDubList.
     */
    private static final int PAGE_ROWS = 24;

    /**
     * Page of the past-hot-dub list; refresh resets it to 0 and each load-more raises it before
     * the request, so the first load-more after a refresh asks for page 1.
     */
    private int page = 0;
    private int dubType = 0;//0 猜你喜欢，1高手作品
    /**
     * isFirst delays the first like and master requests; isShowLikeDub records whether the "猜你喜欢"
     * tab is present, so false means only the master tab exists.
     */
    private boolean isLoadMore, isFirst = true, isShowLikeDub = true;
    /**
     * True for 800 ms after a push event so that the tab changes made by handleEvent do not call
     * changeDubData again through the tab listener.
     */
    private boolean activeRefresh = false;

    private View viewPageLayout, masterLayout;

    private BetterRecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private DubAdvCustomView fl_adv;
    private XTabLayout tab;
    private SlidingTabLayout ctab_master;
    private AutoFitHeightViewPager vp_master;
    private TextView tv_more_master;
    private Context context;
    private ShowIndexAdapter adapter;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment; every parse method runs there, and onDestroy clears its queue.
     */
    private @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case handles one request; SHOW_CONTENT, PAST_HOT_DUB_LIST and the failure code
            // 0 also stop the refresh and load-more indicators.
            switch (msg.what) {
                case SELECT_USER_LEVEL:
                    saveLevelInfo(msg.obj.toString());
                    break;
                case GET_ADVERTISEMENT:
                    // A null body counts as a load error and leaves the banner unchanged.
                    if (msg.obj != null) {
                        setViewPagerData(msg.obj.toString());
                    } else {
                        ToastUtil.show(context, R.string.data_load_error);
                    }
                    break;
                case SHOW_CONTENT:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (msg.obj != null) {
                        setDubIndexData(msg.obj.toString());
                        if (context != null) {
                            // Stores the raw index reply so the next start can show it at once
                            // through sendHttpRequireForMaster(false) and LOCAL_SHOW_CONTENT.
                            SettingUtil.setShowIndexResponse(context, msg.obj.toString());
                        }
                    } else {
                        ToastUtil.show(context, R.string.data_load_error);
                    }
                    break;
                case INDEX_LIKE_DUB:
                    setLikeDubData(msg.obj.toString());
                    break;
                case SELECT_HOT_DUB_LIST:
                    setMasterWorksData(msg.obj.toString());
                    break;
                // The cached index is rendered but not stored again, unlike SHOW_CONTENT.
                case LOCAL_SHOW_CONTENT:
                    if (msg.obj != null) {
                        setDubIndexData(msg.obj.toString());
                    }
                    break;
                // Posted by onLoginEvent: reloads the index and the level privileges for the new
                // token.
                case REFRESH_DATA:
                    sendHttpRequireForMaster(true);
                    getLevelPrivileges();
                    // Clears the parent's message marker only when this fragment sits inside a
                    // ShowFragment.
                    if (getParentFragment() instanceof ShowFragment) {
                        ((ShowFragment) getParentFragment()).clearMessagePoint();
                    }
                    break;
                case PAST_HOT_DUB_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    // Clears the load-more flag before parsing; setPastHotDubList may set it again
                    // for page 1.
                    isLoadMore = false;
                    setPastHotDubList(msg.obj.toString());
                    break;
                // Failure code: if the failed call was a load-more, page is stepped back so the
                // next load-more asks for the same page again, e.g. page 3 fails, page returns to
                // 2, the next attempt sends 3.
                case 0:
                    if (msg.obj != null) {
                        LogUtil.e(msg.obj.toString());
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (isLoadMore) {
                        page--;
                        isLoadMore = false;
                    }
                    ToastUtil.show(context, R.string.network_error);
                    break;
            }
        }
    };
    private View rootView;
    private DubIndexMasterListFragment masterFragment;
    private long refreshTime;//上次刷新时间

    /**
     * Asks the server which recommend privileges the user has; the reply goes to saveLevelInfo
     * through SELECT_USER_LEVEL.
     */
    private void getLevelPrivileges() {
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) { //判断如果没有登录就默认关闭特权
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
            return;
        }

        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", token);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/user/selectUserLevel", handler, SELECT_USER_LEVEL, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the current page of past hot dubs for the "fortnight" range with PAGE_ROWS rows;
     * the token is only added when the user is logged in.
     */
    private void getPastHotDubList() {
        try {
            JsonStore jsonStore = new JsonStore();
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dateIden", "fortnight");
            jsonStore.putPageValue("pageno", page);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/pastHotDubList", handler, PAST_HOT_DUB_LIST, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存用户等级特权信息
    private void saveLevelInfo(String jsonData) {
        // Both flags are first reset to false, so a privilege stays on only while the latest reply
        // grants it.
        JsonStore jsonStore = new JsonStore(jsonData);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List outList = jsonStore.getOutList();
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
            // A success with no list leaves both privileges off.
            if (outList == null) return;
            //判断特殊信息
            try {
                for (Object obj : outList) {
                    Map map = (Map) obj;
                    // A missing isQualified is read as "1", which grants nothing; only "0" enables
                    // the flag matching the entry's targetAction, e.g. {isQualified:"0",
                    // targetAction:"superior_recommend_list"} sets canSuperiorRecommend to true.
                    String isQualified = map.get("isQualified") == null ? "1" : map.get("isQualified").toString();
                    String targetAction = map.get("targetAction") == null ? "" : map.get("targetAction").toString();
                    if ("0".equals(isQualified)) {
                        if (targetAction.equals("dub_recommend_list")) {
                            SPUtils.setParam(context, "canDubRecommend", true);
                        } else if (targetAction.equals("superior_recommend_list")) {
                            SPUtils.setParam(context, "canSuperiorRecommend", true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("特权信息处理出错");
                SPUtils.setParam(context, "canDubRecommend", false);
                SPUtils.setParam(context, "canSuperiorRecommend", false);
            }

        } else {
            // Any code other than success also turns both privileges off.
            SPUtils.setParam(context, "canDubRecommend", false);
            SPUtils.setParam(context, "canSuperiorRecommend", false);
        }
    }

    /**
     * Switches row 0 between the like list (dubType 0) and the master-works list (dubType 1);
     * dubType is stored first, so a call before the index has loaded only records the choice for
     * setDubIndexData to use.
     */
    private void changeDubData(int dubType) {
        this.dubType = dubType;
        if (adapter == null || dataList == null || dataList.isEmpty()) {
            return;
        }

        // Updates the visible holder of the works row in place, at adapter position 1, so the
        // title, selection and inner list change without rebinding the whole adapter.
        RecyclerView.ViewHolder viewHolder = rcv.findViewHolderForAdapterPosition(1);
        if (viewHolder != null && viewHolder instanceof ShowIndexAdapter.NormalItemHolder) {
            ShowIndexAdapter.NormalItemHolder holder = (ShowIndexAdapter.NormalItemHolder) viewHolder;
            holder.tv_more_content.setText(dubType == 0 ? "更多作品" : "更多高手作品");
            holder.tv_more_content.setSelected(dubType == 1);
            RecyclerView.Adapter contentAdapter = holder.rcv_content.getAdapter();
            if (contentAdapter != null && contentAdapter instanceof DubIndexItemRcvAdapter) {
                ((DubIndexItemRcvAdapter) contentAdapter).setmData(dubType == 0 ? likeDubList : dubList);
            }
        }

        // The backing map is changed as well so that a later rebind of the row shows the same list
        // and title.
        Map map = (Map) adapter.getData().get(0);//更改数据内容
        map.put("isDubLike", dubType == 0);
        map.put("value", dubType == 0 ? likeDubList : dubList);
        map.put("name", dubType == 0 ? "更多作品" : "更多高手作品");
        // If the like list has never been loaded, switching to it fetches it; the reply patches
        // row 0 in setLikeDubData.
        if (dubType == 0) {
            if (likeDubList == null || likeDubList.isEmpty()) {
                sendLikeDubRequest();
            }
        }
    }

    /**
     * With isNetWork false only the cached index reply, if any, is replayed through
     * LOCAL_SHOW_CONTENT, and no request is sent.
     */
    private void sendHttpRequireForMaster(boolean isNetWork) {
        if (!isNetWork) {
            String responseMsg = SettingUtil.getShowIndexResponse(context);
            // An empty cache string means no earlier index reply has been stored, so nothing is
            // shown.
            if (!"".equals(responseMsg)) {
                Message.obtain(handler, LOCAL_SHOW_CONTENT, responseMsg).sendToTarget();
            }
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            // The index request is sent without result decoding, unlike the privilege and
            // master-works requests.
            jsonStore.putPojo("version", "2");
            jsonStore.putPojo("channelNo", ChannelNo.getAndroid());

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/index", handler, SHOW_CONTENT, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chooses the extra row-0 requests: the like list when dubType is 0, and the master list
        // when dubType is 1 but no like tab exists; with two tabs on the master tab, onRefresh
        // sends the master request instead.
        if (dubType == 0) {
            //判断是否第一次进入，如果是，延迟请求
            if (isFirst) {
                isFirst = false;
                handler.postDelayed(this::sendLikeDubRequest, 500);
                handler.postDelayed(this::sendMasterWorksRequest, 500);
            } else {
                sendLikeDubRequest();
            }
        } else if (!isShowLikeDub) {
            sendMasterWorksRequest();
        }

        // The master pager fragment refreshes its own content alongside the index.
        if (masterFragment != null) {
            masterFragment.refreshData();
        }
    }

    /**
     * Fetches the like list; the reply is parsed by setLikeDubData through INDEX_LIKE_DUB.
     */
    private void sendLikeDubRequest() {

        try {
            JsonStore jsonStore = new JsonStore();
            String token = SettingUtil.getUserToken();//需要单独判断token值，没有token值时，不添加相应的值到jsonStore里面
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("version", "1");

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/indexLikeDub", handler, INDEX_LIKE_DUB, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like list cached for row 0; it stays null until the first successful like reply.
     */
    private ArrayList<Map<String, Object>> likeDubList;

    /**
     * Skips replies that arrive after the fragment is detached, since the method needs a context
     * and the views.
     */
    private void setLikeDubData(String jsonData) {
        if (getContext() == null || !isAdded()) {
            return;
        }
        JsonStore jsonStore = new JsonStore(jsonData);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List outList = jsonStore.getOutList();
            // An empty or absent list keeps the previous likeDubList and only shows a notice.
            if (outList == null || outList.isEmpty()) {
                ToastUtil.showToast("没有更多猜你喜欢作品了!");
                return;
            }
            // The list is stored even when the master tab is shown, so switching back in
            // changeDubData needs no new request.
            likeDubList = (ArrayList<Map<String, Object>>) outList;
            if (dubType == 1 || adapter == null || dataList == null || dataList.isEmpty()) {
                return;
            }

            // Patches row 0 and the visible inner adapter directly instead of rebuilding the whole
            // index.
            dataList.get(0).put("value", likeDubList);
            RecyclerView.ViewHolder viewHolder = rcv.findViewHolderForAdapterPosition(1);
            if (viewHolder != null && viewHolder instanceof ShowIndexAdapter.NormalItemHolder) {
                ShowIndexAdapter.NormalItemHolder holder = (ShowIndexAdapter.NormalItemHolder) viewHolder;
                RecyclerView.Adapter contentAdapter = holder.rcv_content.getAdapter();
                if (contentAdapter != null && contentAdapter instanceof DubIndexItemRcvAdapter) {
                    ((DubIndexItemRcvAdapter) contentAdapter).replaceAll(likeDubList);
                }
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // Login-required code: a login popup is shown anchored on the list.
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Master works for row 0 are always the first 4 items of page 1; the reply goes to
     * setMasterWorksData.
     */
    private void sendMasterWorksRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPageValue("pageno", 1);
            jsonStore.putPageValue("pagerows", 4);
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                jsonStore.putPojo("token", token);
            }
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/selectHotDubList", handler, SELECT_HOT_DUB_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows rendered by the adapter: index 0 is the works row, then the master row when sections
     * exist, then the index sections.
     */
    private ArrayList<Map<String, Object>> dataList;

    /**
     * 首页请求返回数据后设置数据，一次性设置所有数据
     */
    private synchronized void setDubIndexData(String jsonData) {
        // Returns when detached, because a reply can arrive after the fragment has left its
        // activity.
        if (getContext() == null || !isAdded()) {
            return;
        }

        JsonStore jsonStore = new JsonStore(jsonData);
        // Example of the build: with typeItemList of 3 non-null sections, dataList becomes [works
        // row, master row, section 1, section 2, section 3], 5 entries; with no sections it holds
        // only the works row.
        if ("0000".equals(jsonStore.getRtCode())) {
            List typeItemList = (List) jsonStore.getPojoValue("typeItemList");
            List focusList = (List) jsonStore.getPojoValue("focusList");
            // The master view is handed to the adapter only once, when the list is first created;
            // later replies clear and refill the same list object.
            if (dataList == null) {
                dataList = new ArrayList<>();
                adapter.setMasterView(masterLayout);
            } else {
                dataList.clear();
            }

            // The banner is replaced only by a non-empty focus list, so an empty one keeps the
            // current banner.
            if (null != fl_adv && null != focusList && 0 != focusList.size())
                fl_adv.setFocusList(focusList);
            // Row 0 uses id "-1" and takes its title and list from dubType, so a reply arriving
            // after a tab switch still matches the selected tab.
            Map<String, Object> map = new HashMap<>();
            map.put("id", "-1");
            map.put("name", dubType == 0 ? "更多作品" : "更多高手作品");
            map.put("isDubLike", dubType == 0);
            map.put("search", "works");
            map.put("itemType", "content");
            map.put("value", dubType == 0 ? likeDubList : dubList);
            dataList.add(map);

            // The master row is inserted once, before the first section, so it appears only when
            // there is at least one section.
            for (int i = 0; i < typeItemList.size(); i++) {//首页信息展示

                if (i == 0) {
                    //添加高手作品栏
                    map = new HashMap<>();
                    map.put("itemType", "master");
                    dataList.add(map);
                }
                // Null entries are skipped; every kept section is tagged "content" for the
                // adapter.
                map = typeItemList.get(i) == null ? null : (Map<String, Object>) typeItemList.get(i);
                if (map != null) {
                    map.put("itemType", "content");
                    dataList.add(map);
                }
            }

            if (null != adapter) {
                adapter.setmData(dataList);
            }
        } else {
            ToastUtil.show(context, jsonStore.getRtNote());
        }
    }

    /**
     * Builds the adapter with the banner header and a two-column grid.
     */
    private void setAdapter() {
        adapter = new ShowIndexAdapter(context);
        // The "more" click of the works row opens the list that matches the selected tab.
        adapter.setClickListener(v -> setLikeDubListener());
        adapter.setHeader(viewPageLayout);
        rcv.setHasFixedSize(true);
        rcv.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        // The listed view types take both columns; any other type takes one span, so such items
        // sit two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //这些类型的条目占满一行，其余每行两个
                return (adapter.getItemViewType(position) == 111
                        || adapter.getItemViewType(position) == 1
                        || adapter.getItemViewType(position) == 2
                        || adapter.getItemViewType(position) == 4
                        || adapter.getItemViewType(position) == 3) ? manager.getSpanCount() : 1;
            }

            @Override
            public boolean isSpanIndexCacheEnabled() {
                return true;
            }
        });

        rcv.setLayoutManager(manager);
        // The shared pool keeps up to 10 views of type 2 and 20 of type 5 for reuse, and the same
        // pool object is given to the adapter.
        RecyclerView.RecycledViewPool pool = rcv.getRecycledViewPool();
        pool.setMaxRecycledViews(2, 10);
        pool.setMaxRecycledViews(5, 20);
        adapter.setPool(pool);
        int start = DensityUtil.dip2px(getContext(), 19);
        // Grid spacing of 19 dp, also drawn after the last row and before the first and after the
        // last column.
        rcv.addItemDecoration(new GridItemDecoration(start).drawLastRowAfter(true).drawFirstColBefore(true).drawLastColAfter(true));
        rcv.setAdapter(adapter);
    }

    /**
     * Inflates the header and master layouts that the adapter later shows as list rows.
     */
    private void setView() {
        rcv = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        viewPageLayout = View.inflate(context, R.layout.item_view_page, null);
        fl_adv = viewPageLayout.findViewById(R.id.fl_adv);
        View v_bg = viewPageLayout.findViewById(R.id.v_bg);
        int width = ScreenUtils.getScreenWidth();
        // The banner keeps a 0.55 height-to-width ratio, e.g. a 1080 px wide screen gives a 594 px
        // banner, and the background view is 112 dp taller than that.
        int height = (int) (width * 0.55f);
        LayoutUtils.setLayoutParams(fl_adv, width, height);
        LayoutUtils.setLayoutHeight(v_bg, height + DensityUtil.dip2px(getContext(), 112f));

        tab = viewPageLayout.findViewById(R.id.tab);
        viewPageLayout.findViewById(R.id.ll_dub_rank).setOnClickListener(this);
        viewPageLayout.findViewById(R.id.ll_dub_master).setOnClickListener(this);
        viewPageLayout.findViewById(R.id.ll_dub_square).setOnClickListener(this);
        viewPageLayout.findViewById(R.id.ll_material_center).setOnClickListener(this);

        // Runs before the adapter exists, so a changeDubData(1) call inside only sets dubType.
        showLikeDubTitle(true); //显示猜你喜欢类似这类的选项卡

        // Inflated after showLikeDubTitle; setMasterWorks needs its pager and tab strip.
        masterLayout = View.inflate(context, R.layout.item_dub_master_works, null);
        ctab_master = masterLayout.findViewById(R.id.ctab_master);
        vp_master = masterLayout.findViewById(R.id.vp_master);
        tv_more_master = masterLayout.findViewById(R.id.tv_more_master);
        setMasterWorks();
    }

    /**
     * Builds the one-page master pager once; the null check keeps a second call from adding
     * another pager adapter.
     */
    private void setMasterWorks() {
        if (masterFragment == null) {
            ArrayList<Fragment> fragments = new ArrayList<>();

            fragments.add(masterFragment = DubIndexMasterListFragment.newInstance());

            ArrayList<String> titles = new ArrayList<>();
            titles.add("高手推荐");

            // Uses the child fragment manager so the pager fragment belongs to this fragment.
            ViewPagerFragmentStateAdapter madapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragments, titles);
            vp_master.setAdapter(madapter);
            ctab_master.setViewPager(vp_master);

        }
    }

    private void setMasterWorksData(String jsonData) {
        JsonStore jsonStore = new JsonStore(jsonData);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // The master list is kept whatever tab is shown, so changeDubData can show it later
            // without a request.
            dubList = jsonStore.getOutList();
            // Row 0 is patched only while the master tab is active and the index has been built.
            if (dubType == 1 && adapter != null && dataList != null && !dataList.isEmpty()) {
                dataList.get(0).put("value", dubList);
                RecyclerView.ViewHolder viewHolder = rcv.findViewHolderForAdapterPosition(1);
                if (viewHolder != null && viewHolder instanceof ShowIndexAdapter.NormalItemHolder) {
                    ShowIndexAdapter.NormalItemHolder holder = (ShowIndexAdapter.NormalItemHolder) viewHolder;
                    RecyclerView.Adapter contentAdapter = holder.rcv_content.getAdapter();
                    if (contentAdapter != null && contentAdapter instanceof DubIndexItemRcvAdapter) {
                        ((DubIndexItemRcvAdapter) contentAdapter).replaceAll(dubList);
                    }
                }
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Appends a page of past hot dubs to the adapter after the index rows.
     */
    private void setPastHotDubList(String result) {
        JsonStore store = new JsonStore(result);
        if ("0000".equals(store.getRtCode())) {
            List outList = store.getOutList();
            if (outList != null) {
                // Page 1 is the first load-more after a refresh, so a "优秀作品" title row with id
                // "-4" is added before its items.
                if (page == 1 && adapter != null) {
                    // Set true when page 1 returns fewer than PAGE_ROWS rows.
                    isLoadMore = outList.size() < PAGE_ROWS;//表示全部加载完毕
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", "-4");
                    map.put("name", "优秀作品");
                    map.put("search", "更多");
                    map.put("itemType", "title");
                    adapter.add(map);
                    adapter.addAll(outList);
                } else if (adapter != null) {
                    adapter.addAll(outList);
                }
                // Load-more stays on only after a full page, e.g. 24 rows keep it on while 10 rows
                // turn it off.
                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadmore(outList.size() >= PAGE_ROWS);
                    refreshLayout.setAutoLoadMore(outList.size() >= PAGE_ROWS);
                }
            }
        } else {
            ToastUtil.show(context, store.getRtNote());
        }
    }

    /**
     * Replaces the banner's focus list; a missing or empty list leaves it as it was.
     */
    private void setViewPagerData(String dataString) {
        JsonStore jsonStore = new JsonStore(dataString);
        List outList = jsonStore.getOutList();
        if (null == outList || 0 == outList.size()) {
            return;
        }
        if (null != fl_adv)
            fl_adv.setFocusList(outList);
    }

    /**
     * Installs the tab and refresh listeners; it needs the views from setView.
     */
    private void setListener() {
        tv_more_master.setOnClickListener(this);
        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Ignores tab changes made by handleEvent while activeRefresh is set.
                if (!activeRefresh) {
                    changeDubData(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isLoadMore = false;
                // A pull-to-refresh restarts the past-hot-dub paging from 0 and reloads the index
                // from the network.
                page = 0;
                sendHttpRequireForMaster(true);
                // With both tabs and the master tab selected, the master list is fetched here
                // because sendHttpRequireForMaster does not send it in that case.
                if (DubFragment.this.tab.getTabCount() == 2 && DubFragment.this.tab.getSelectedTabPosition() == 1) {
                    sendMasterWorksRequest();
                }
                // Recorded so onResume can tell how long ago the last refresh was.
                refreshTime = GlobalUtil.getCurrentTime();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is raised before the request, and the failure case in the handler lowers it
                // again.
                isLoadMore = true;
                page++;
                getPastHotDubList();
            }
        });
    }

    /**
     * Starts the refresh through the handler, so it runs after onCreateView returns and after the
     * refresh listener is installed.
     */
    private void showLoadingDialog() {
        handler.post(() -> {
            if (refreshLayout != null) {
                refreshLayout.startRefresh();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context used by the request, preference and toast helpers.
        this.context = context;
    }

    /**
     * Reacts to the custom-push setting: off removes the like tab, on restores it; nothing happens
     * before the views exist or when the user is logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(CustomPushEvent event) {
        if (tab == null) return;
        String token = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(token)) return;
        activeRefresh = true;
        // activeRefresh is cleared 800 ms later so the tab listener works again.
        ThreadUtils.runOnUiThreadDelayed(() -> activeRefresh = false, 800);
        boolean isPush = event.isPush();
        // Push off with two tabs: row 0 switches to master works, tab 1 is selected if needed,
        // then tab 0 is removed, leaving only the master tab.
        if (!isPush && tab.getTabCount() == 2) {
            changeDubData(1);
            if (tab.getSelectedTabPosition() == 0) {
                XTabLayout.Tab tabAt = tab.getTabAt(1);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
            tab.removeTabAt(0);
            isShowLikeDub = false;
        } else if (isPush && tab.getTabCount() == 1) {
            // Push on with one tab: both tabs are rebuilt with the master tab selected, so row 0
            // keeps the master list.
            tab.removeAllTabs();
            tab.addTab(tab.newTab().setText("猜你喜欢"));
            tab.addTab(tab.newTab().setText("高手作品"), true);
            isShowLikeDub = true;
            changeDubData(1);
        }
    }

    /**
     * Sets up the tabs from the "custom_push" preference and the login state; isFirst true always
     * rebuilds them.
     */
    private void showLikeDubTitle(boolean isFirst) {
        if (tab == null) return;
        boolean afterLogin = SPUtils.getInstance().getBoolean("custom_push", true);
        // On later calls, nothing changes when the tab count already matches the preference: one
        // tab when off, two when on.
        if (!isFirst && !afterLogin && tab.getTabCount() == 1) return;
        if (!isFirst && afterLogin && tab.getTabCount() == 2) return;
        tab.removeAllTabs();
        boolean select = true;
        String token = SettingUtil.getUserInfo(context).getUserToken();
        // The like tab is added, and selected, only when the preference is on and a token exists;
        // otherwise only the master tab remains and row 0 switches to master works.
        if (afterLogin && !TextUtils.isEmpty(token)) {
            tab.addTab(tab.newTab().setText("猜你喜欢"), select);
            isShowLikeDub = true;
            select = false;
        } else {
            isShowLikeDub = false;
            changeDubData(1);
        }
        // The master tab is selected only when no like tab was added before it.
        tab.addTab(tab.newTab().setText("高手作品"), select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_dub, container, false);
        rootView = view;
        ThemeUtils.setBlackForFragment(view);
        // Order matters: setView builds the views that setAdapter uses, and the adapter must exist
        // before the cached index is parsed.
        setView();
        setAdapter();
        // Shows the cached index at once while the network reply is pending.
        sendHttpRequireForMaster(false);
        setListener();
        showLoadingDialog();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending replies and the delayed like and master requests so none runs after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (fl_adv != null) {
            fl_adv.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // The refresh goes through the handler as REFRESH_DATA, and the tabs are rebuilt for the
        // new login state.
        handler.sendEmptyMessage(REFRESH_DATA);
        showLikeDubTitle(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fl_adv != null) {
            fl_adv.onResume();
        }
        // Refreshes when more than 360000 ms (six minutes) have passed since the last refresh;
        // refreshTime starts at 0, so the first resume always refreshes.
        if (GlobalUtil.getCurrentTime() - refreshTime > 1000 * 60 * 6) {
            refreshLayout.startRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fl_adv != null) {
            fl_adv.onPause();
        }
    }

    /**
     * Handles header shortcuts and the master "more" link; it does nothing when detached.
     */
    @Override
    public void onClick(View v) {
        if (getContext() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_more_master:
                // The master "more" link acts only on the first pager tab, and opens the same
                // screen as the ll_dub_master shortcut.
                if (ctab_master.getCurrentTab() == 0) {
                    DubRankActivity.start(getContext(), 2);
                }
                break;
            case R.id.ll_dub_rank://配音榜
                DubRankActivity.start(getContext());
                break;
            case R.id.ll_dub_master:
                DubRankActivity.start(getContext(), 2);
                break;
            case R.id.ll_dub_square://配音广场
                getContext().startActivity(UserDubListActivity.getJumpIntent(getContext(), 2));
                break;
            case R.id.ll_material_center://素材中心
                BaseVideoSearchActivity.start(context, "set", "1", null);
                break;
        }
    }

    /**
     * Tab position 0 opens the user dub list with type 0; any other position opens the master show
     * screen.
     */
    private void setLikeDubListener() {
        if (getContext() == null) {
            return;
        }
        if (tab.getSelectedTabPosition() == 0) {
            getContext().startActivity(UserDubListActivity.getJumpIntent(getContext(), 0));
        } else {
            MasterShowTimeActivity.start(getContext(), 0);
        }
    }

    /**
     * Example: if the last fully visible row is 12, the list jumps to row 4 and then animates up
     * to 0, so the smooth scroll covers only a few rows; at 7 or less it scrolls smoothly from
     * where it is.
     */
    public void rcvScrollToTop() {
        if (rcv != null) {
            RecyclerView.LayoutManager manager = rcv.getLayoutManager();
            if (!(manager instanceof GridLayoutManager)) return;
            int lastPosition = ((GridLayoutManager) manager).findLastCompletelyVisibleItemPosition();
            if (lastPosition > 7) {
                rcv.scrollToPosition(4);
                rcv.smoothScrollToPosition(0);
            } else {
                rcv.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Rebinds every row, e.g. after shared data such as preferences has changed.
     */
    public void refreshRcv() {
        if (rcv != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
