/*
 * Full-screen bottom popup that lists the stored user's dubs page by page and lets one be picked
 * for sharing. The constructor registers on EventBus and sends the first list request. HttpUtil
 * replies through the shared handler, which sends list results to setData and type-list results to
 * setSelectData. The page, loadingMore and filter fields carry paging and filter state between
 * requests. Tapping the filter label fetches the type list once and opens a second bottom popup
 * whose grid taps post DubSelectShareEvent back to this object, which then reloads from page 1.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectShareEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.ShareToMakeMoneyActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareInfo;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * Picking a row dismisses the popup and hands a DubShareInfo to the listener, or opens the share
 * activity if none is set; dismissing restores the window alpha, removes the loading view and
 * unregisters from EventBus.
 */
@SuppressLint("WrongConstant")
public class DubShareSelectPopupWind extends PopupWindow implements View.OnClickListener {
    /**
     * Message codes: HttpUtil and DubRequests put these in msg.what so the handler can tell a
     * dub-list reply from a type-list reply.
     */
    private final static int SEARCH_USER_DUB_LIST = 1;
    /**
     * Also the full-page threshold: a reply with fewer rows than this turns load-more off in
     * setData.
     */
    private final static int PAGE_ROWS = 15;//每次请求的数据量
    private final static int SELECT_DUB_TYPE_LIST = 9;

    private Context mContext;

    private View contentView;
    private PageLoadingView loadingView;

    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;
    private LinearLayout ll_do_data;

    private OtherUserDubRcvAdapter adapter;

    private PopupWindow selectPopupWindow;
    private View v_bg;

    private WeakReference<View> mAnchorRoot;//弹窗的根视图,防止内存泄漏
    private OnItemSelectListener selectListener;

    private ImageView iv_back;
    private TextView tv_dub_select, tv_cancel;

    /**
     * One-based page sent as pageno; refresh, reload and every filter change reset it to 1,
     * load-more increments it, and a failed load-more or a non-success reply on a later page steps
     * it back.
     */
    private int page = 1;
    /**
     * True only while a load-more request is in flight, so a failure rolls back only the page that
     * load-more added.
     */
    private boolean loadingMore;
    /**
     * Filter values sent with every list request; onDubSelectShareEvent overwrites them from the
     * selection popup.
     */
    private int selectType = 0;
    private String typeId = "";
    private int selectOrder = 0;

    /**
     * The EventBus registration here is undone in the dismiss listener, so filter events only
     * reach a popup that has not yet been dismissed.
     */
    public DubShareSelectPopupWind(Context context, View anchorRoot) {
        super(context);
        EventBus.getDefault().register(this);
        mContext = context;
        mAnchorRoot = new WeakReference<>(anchorRoot);
        init();
        sendSearchUserDubList();
    }

    /**
     * Runs on the thread that builds this popup. Every reply, including a failure, first stops
     * both refresh and load-more indicators so neither keeps spinning.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != refresh) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case SEARCH_USER_DUB_LIST:
                    loadingMore = false;
                    setData(msg.obj.toString());
                    break;
                case SELECT_DUB_TYPE_LIST:
                    setSelectData(msg.obj.toString());
                    break;
                case -1:
                    // The failure manager gets the current loadingView, which is null once the
                    // first successful reply has removed it.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    // The type list also fails with -1, so only a failed load-more steps back.
                    if (loadingMore) {
                        loadingMore = false;
                        if (page > 1) {
                            page--;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Back and cancel both close the popup; the filter label opens the type-selection popup.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_dub_select:
                setSelectView();
                break;
        }
    }

    /**
     * 初始化popup
     */
    @SuppressLint("WrongConstant")
    private void init() {
        // If no inflater is available, init returns early and contentView stays null;
        // stopPageLoading checks for this.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_dub_select_share, null);

        initView(contentView);

        setListener();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);

        setInputMethodMode(INPUT_METHOD_NEEDED);//允许弹窗与输入法交互
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        //添加pop窗口关闭事件
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.7 dimming applied in show and releases the loading view before
                // leaving EventBus.
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
                stopPageLoading();
                EventBus.getDefault().unregister(DubShareSelectPopupWind.this);
            }
        });
    }

    /**
     * 初始化分类选择的弹窗
     */
    private void initSelectPopupWind(List list) {
        // A second type-list reply can arrive if the filter label is tapped again before the first
        // reply; in that case the popup built by the first reply is reused and just shown again.
        if (selectPopupWindow != null) {
            selectPopupWindow.showAtLocation(mAnchorRoot.get(), Gravity.BOTTOM, 0, 0);
            v_bg.setVisibility(View.VISIBLE);
            return;
        }
        // The selection popup is created focusable so it takes touches ahead of the main popup.
        View view = View.inflate(mContext, R.layout.popupwind_dub_select, null);
        selectPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        RecyclerView rcv_tag = (RecyclerView) view.findViewById(R.id.rcv_tag);
        RecyclerView rcv_order = (RecyclerView) view.findViewById(R.id.rcv_order);

        GridLayoutManager catagoryManager = new GridLayoutManager(mContext, 3);
        catagoryManager.setRecycleChildrenOnDetach(true);
        catagoryManager.setAutoMeasureEnabled(true);
        catagoryManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager orderManager = new GridLayoutManager(mContext, 3);
        orderManager.setRecycleChildrenOnDetach(true);
        orderManager.setAutoMeasureEnabled(true);
        orderManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager typeManager = new GridLayoutManager(mContext, 3);
        typeManager.setRecycleChildrenOnDetach(true);
        typeManager.setAutoMeasureEnabled(true);
        typeManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        // Three-column grids with 19dp spacing between items.
        rcv_tag.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(mContext, 19), true, false));
        rcv_order.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(mContext, 19), true, false));


        rcv_tag.setLayoutManager(catagoryManager);
        rcv_order.setLayoutManager(typeManager);

        // Tag entries use their array index as typeId, so the first string gets "0". Indexes 1, 2
        // and 3 also get an icon, and all other entries get none.
        String[] tag = mContext.getResources().getStringArray(R.array.dub_type2);
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (int i = 0; i < tag.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", tag[i]);
            map.put("typeId", String.valueOf(i));
            if (i == 1) {
                map.put("icon", R.mipmap.icon_dub_hot_arange);
            } else if (i == 2) {
                map.put("icon", R.mipmap.icon_dub_combine_small);
            } else if (i == 3) {
                map.put("icon", R.mipmap.icon_dub_top_blue);
            }
            dataList.add(map);
        }
        final DubSelectRcvAdapter mAdapter = new DubSelectRcvAdapter(mContext, dataList);
        // A tag tap posts an event with 0 and 3, which this object receives in
        // onDubSelectShareEvent. That handler only acts when the event's type is 3.
        mAdapter.setClickListener(new OnItemClickListener2() {
            @Override
            public void onClick(String typeId, int position) {
                EventBus.getDefault().post(new DubSelectShareEvent(SettingUtil.getUserId(),typeId, position,
                        0, 3));
                selectPopupWindow.dismiss();
            }
        });

        String[] order = mContext.getResources().getStringArray(R.array.dub_order);
        List<Map<String, Object>> dataList2 = new ArrayList<>();
        for (int i = 0; i < order.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", order[i]);
            map.put("typeId", String.valueOf(i));
            dataList2.add(map);
        }
        final DubSelectRcvAdapter mAdapter2 = new DubSelectRcvAdapter(mContext, dataList2);
        // Same as the tag grid, but posts 2 instead of 0, so onDubSelectShareEvent can tell an
        // order choice from a tag choice.
        mAdapter2.setClickListener(new OnItemClickListener2() {
            @Override
            public void onClick(String typeId, int position) {
                EventBus.getDefault().post(new DubSelectShareEvent(SettingUtil.getUserId(),typeId, position,
                        2, 3));
                selectPopupWindow.dismiss();
            }
        });

        rcv_tag.setAdapter(mAdapter);
        rcv_order.setAdapter(mAdapter2);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPopupWindow.dismiss();
            }
        });

        selectPopupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        selectPopupWindow.setFocusable(true);
        selectPopupWindow.setFocusable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // v_bg dims the main popup only while the selection popup is open; every way of closing it
        // passes through here.
        selectPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                v_bg.setVisibility(View.GONE);
            }
        });
        // The weakly held anchor is the window parent for the selection popup, as the main popup's
        // own parent is supplied later through show.
        selectPopupWindow.showAtLocation(mAnchorRoot.get(), Gravity.BOTTOM, 0, 0);
        v_bg.setVisibility(View.VISIBLE);
    }

    private void initView(View contentView) {
        rcv = contentView.findViewById(R.id.rcv);
        refresh = contentView.findViewById(R.id.refresh);
        ll_do_data = contentView.findViewById(R.id.ll_do_data);
        iv_back = contentView.findViewById(R.id.iv_back);
        tv_dub_select = contentView.findViewById(R.id.tv_dub_select);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        v_bg = contentView.findViewById(R.id.v_bg);

        // The loading view is added on top of the list in fl_parent and stays there until
        // stopPageLoading removes it after the first reply.
        loadingView = new PageLoadingView(mContext);
        loadingView.startLoading();
        ((FrameLayout) contentView.findViewById(R.id.fl_parent)).addView(loadingView);

        // Pull-down refresh floats over the list, and the top overscroll effect is hidden.
        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);
    }

    /**
     * 请求配音分类列表
     */
    private void sendRequest() {
        // The reply comes back through the handler with SELECT_DUB_TYPE_LIST and is handled in
        // setSelectData.
        DubRequests.requestDubTypeList(handler,SELECT_DUB_TYPE_LIST);
    }

    private void setListener() {
        tv_dub_select.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        // Load-more bumps the page before sending; if that request fails, the handler's -1 branch
        // undoes the bump. Refresh and reload start over at page 1.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                loadingMore = true;
                sendSearchUserDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                sendSearchUserDubList();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                sendSearchUserDubList();
            }
        });
    }

    private void setSelectView() {
        // The first tap only sends the type-list request; the popup itself is built when the reply
        // reaches setSelectData. Later taps show the popup already built.
        if (selectPopupWindow == null) {
            sendRequest();
        } else {
            selectPopupWindow.showAtLocation(mAnchorRoot.get(), Gravity.BOTTOM, 0, 0);
            v_bg.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnItemSelectListener {
        void onSelect(DubShareInfo info);
    }

    public void show(View parent) {
        // Dims the host window to 70 percent; the dismiss listener sets it back to full.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /************************************* 请求操作  ****************************************/
    private void sendSearchUserDubList() {

        // Each request sends the current filters and page, for example page 2 with 15 rows per
        // page. The reply reaches the handler as SEARCH_USER_DUB_LIST, and a failure arrives as
        // -1.
        try {
            UserInfo info = SettingUtil.getUserInfo(MyApplication.getAppContext());
            JsonStore store = new JsonStore();
            store.putPojo("userId",info.getUserId());
            store.putPojo("type",selectType);
            store.putPojo("typeId",typeId);
            store.putPojo("order",selectOrder);
            store.putPojo("token",info.getUserToken());
            store.putPageValue("pageno", page);
            store.putPageValue("pagerows", PAGE_ROWS);

            // Any exception while building or sending is only printed, so the handler gets no
            // message for that attempt.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshow/userDubList",
                    handler, SEARCH_USER_DUB_LIST,true, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************* 赋值操作  ****************************************/
    private void setData(String s) {
        JsonStore store = new JsonStore(s);
        // Only a code0000 reply is read as data; any other code shows an error toast and steps a
        // later page back.
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List<Map<String, Object>> datas = store.getOutList();

            if (refresh != null) {
                // Load-more stays on only after a full page. A reply with 15 rows keeps it on,
                // while one with 9 rows marks the last page and turns it off.
                refresh.setEnableLoadmore((datas != null && datas.size() >= PAGE_ROWS));
                refresh.setAutoLoadMore((datas != null && datas.size() >= PAGE_ROWS));
            }
            // Page 1 replaces what is shown, and any later page is appended to the existing
            // adapter.
            if (page == 1) {
                // An empty first page swaps the list for the no-data view. A later non-empty first
                // page, for example after a filter change, swaps them back below.
                if (datas == null || datas.isEmpty()) {//没有数据
                    ll_do_data.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                } else {
                    //有数据
                    if (adapter == null) {
                        // The adapter, layout manager and spacing decoration are set up only once.
                        // Later first pages just replace the data, so decorations are not stacked.
                        adapter = new OtherUserDubRcvAdapter(mContext, datas);
                        adapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // The row map is read from the adapter's current data, so
                                // positions stay valid after pages are appended.
                                Map<String, Object> data = (Map<String, Object>) adapter.getData().get(position);
                                if (data != null) {
                                    dismiss();

                                    // Each missing key becomes an empty string. Going by the code,
                                    // videoUrl is taken from coverFile and imageUrl from filePath.
                                    String videoUrl = data.get("coverFile") == null ? "" :
                                            data.get("coverFile").toString();

                                    String videoName = data.get("videoName") == null ? "" :
                                            data.get("videoName").toString();

                                    String videoId = data.get("dubId") == null ? "" :
                                            data.get("dubId").toString();

                                    String imageUrl = data.get("filePath") == null ? "" :
                                            data.get("filePath").toString();

                                    DubShareInfo info = new DubShareInfo(videoId,videoName,imageUrl,videoUrl);
                                    // A caller-supplied listener takes the choice in place of the
                                    // default screen.
                                    if (selectListener != null) {
                                        selectListener.onSelect(info);
                                    } else {
                                        ShareToMakeMoneyActivity.start(mContext, info);
                                    }
                                } else {
                                    ToastUtil.showToast("数据找不到!");
                                }
                            }
                        });
                        rcv.setHasFixedSize(true);
                        rcv.setLayoutManager(new LinearLayoutManager(mContext));
                        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(mContext, 8), true, false));
                        rcv.setAdapter(adapter);
                    } else {
                        // Reusing the adapter keeps the RecyclerView setup and the item click
                        // listener in place.
                        adapter.setmData(datas);
                    }

                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                }
            } else {
                // If no adapter exists yet, rows from a later page are dropped.
                if (adapter != null) {
                    adapter.addAll(datas);
                }
            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
            if (page > 1) {
                page--;
            }
        }
        // Runs after success and after a non-success code alike, so the full-screen loader goes
        // away after the first list reply.
        stopPageLoading();
    }

    private void setSelectData(String s) {
        JsonStore store = new JsonStore(s);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // The raw reply is stored under the MD5 of the type-list address and kept for 24 hours
            // (60*60*24 seconds). It is written only when nothing is cached there yet, so an
            // existing entry is not refreshed.
            if (TextUtils.isEmpty(CacheDiskUtils.getInstance().getString(MD5Util.MD5("https://api.dubapp.example/api/app/v1/vshow/selectDubTypeList")))) {
                CacheDiskUtils.getInstance().put(MD5Util.MD5("https://api.dubapp.example/api/app/v1/vshow/selectDubTypeList"), s, 60 * 60 * 24);//缓存一天
            }

            List<Map<String, Object>> data = store.getOutList();
            if (data != null && !data.isEmpty()) {
                // Adds an extra first entry, labelled 全部, with an empty typeId to the reply's list
                // before it is passed on.
                Map<String, Object> map = new HashMap<>();
                map.put("typeId","");
                map.put("typeName","全部");
                data.add(0,map);

                // An empty or missing list builds no popup, so tapping the filter label again
                // sends a new request.
                initSelectPopupWind(data);
            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    /**
     * Delivered on the main thread. Only events with type 3 are handled; the event type picks
     * which filter changes. Each change reloads from page 1, so for example event type 2 with
     * position 1 sets selectOrder to 1 and requests the first page again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectShareEvent(final DubSelectShareEvent e) {
        if (e.getType() == 3) {
            if (e.getEventType() == 0) {
                selectType = e.getPosition();
                page = 1;
                sendSearchUserDubList();
            } else if (e.getEventType() == 1) {
                typeId = e.getTypeId();
                page = 1;
                sendSearchUserDubList();
            }else if(e.getEventType() == 2){
                selectOrder = e.getPosition();
                page = 1;
                sendSearchUserDubList();
            }
            // Scrolls to the top for every type-3 event, including an event type none of the
            // branches handles.
            rcv.scrollToPosition(0);
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Setting loadingView to null at the end means repeat calls do nothing. This is needed
        // because both setData and the dismiss listener call this method.
        if (loadingView != null) {
            // contentView is null only when init returned early without an inflater, so there is
            // no fl_parent to remove the loading view from.
            if (contentView == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) contentView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }
}
