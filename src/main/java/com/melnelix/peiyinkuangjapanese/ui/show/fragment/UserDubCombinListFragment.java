/*
 * Shows a paged list of joint dubbings ("合配") and lets the viewer pin one to the top, share one,
 * or see it removed through an event. Each server call posts its raw response to the shared
 * handler with a request code, and the handler sends it to the matching parser. The fragment runs
 * in one of two modes chosen by isMe. For the owner, a plain RecyclerView loads the next page when
 * scrolled to its end. Otherwise a TwinklingRefreshLayout handles pull-to-refresh and load-more.
 * The fields position and index carry the tapped row from a click listener to the later server
 * reply or share choice, and currentPage must be set before each page request.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.RemoveCombineEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubCombinListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 合配列表
 */
public class UserDubCombinListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page size sent as pagerows; a reply with fewer rows than this is taken to mean the last page
     * has been reached.
     */
    private static final int PAGE_ROWS = 20;

    /**
     * Kept across view recreation so onCreateView inflates and loads only once per fragment
     * instance.
     */
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Full-page loading overlay; set to null by stopPageLoading after the first successful or
     * no-permission reply, so later code must null-check it.
     */
    private PageLoadingView loadingView;
    /**
     * 1-based page number; it is incremented before a load-more request and decremented again when
     * that request fails, so it always names the last page asked for.
     */
    private int currentPage = 1;
    private UserDubCombinListAdapter adapter;//合配适配器
    private RecyclerView rcv;
    private LinearLayout ll_do_data;
    /**
     * Replaced wholesale when page 1 arrives; rows are read and edited by index in the handler, in
     * setDelData and in onRemoveCombineEvent.
     */
    private List<Map<String, Object>> dataList;
    /**
     * Defaults to false when the fragment has no arguments, because it is only read from a
     * non-null Bundle.
     */
    private boolean isMe;//是否为本人查看
    /**
     * Used only in the isMe scroll mode: isLoadMore blocks duplicate page requests while one is in
     * flight, and isMoreDub is true only after a full page has arrived.
     */
    private boolean isLoadMore, isMoreDub;//是否正在加载更多 //是否还有更多数据
    /**
     * Total row count reported by the server on page 1, shown in the host's tab title and
     * decremented locally on delete.
     */
    private int rowsall = 0;

    /**
     * Request codes passed to HttpUtil and echoed back as msg.what, so each reply reaches the
     * right branch of the handler.
     */
    private static final int SELECT_PAGE_DUB_SPONSOR = 1;//合配分页列表
    private static final int TOP_DUB_SPONSOR = 2;//合配置顶
    private static final int USER_DUB_REPRESENT = 3;//设为代表作
    private static final int DEL_USER_DUB = 4;//删除配音

    /**
     * Row chosen for a pending top, represent or delete request; the reply handlers read it, so it
     * must still point at the same row when the reply arrives.
     */
    private int position;//记录点击当前item的位置


    /**
     * Receives every network reply on the looper of the thread that built the fragment. Codes 0
     * and -1 are failure signals, and the others match the request constants.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_PAGE_DUB_SPONSOR: {
                    String response = msg.obj.toString();
                    setDubCombinListData(response);
                }
                break;

                case TOP_DUB_SPONSOR: {
                    String response = msg.obj.toString();
                    JsonStore jsonStore = new JsonStore(response);
                    // On success the server does not return the row, so the local updateTime is
                    // set to the current time and only that row is redrawn.
                    if ("0000".equals(jsonStore.getRtCode())) {
                        ToastUtil.show(getActivity(), jsonStore.getRtNote());
                        //刷新更新时间listitem
                        dataList.get(position).put("updateTime", GlobalUtil.getCurrentTime());
                        adapter.notifyItemChanged(position);
                    } else if (JsonStore.CODE_NO_PERMISSION.equals(jsonStore.getRtCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);

                        // The login popup is anchored to the list view.
                        new LoginPopupWindow(getContext()).show(rcv);
                    } else if (JsonStore.CODE_INTEGRAL_LACK.equals(jsonStore.getRtCode())) {
                        ToastUtil.showLongToast(jsonStore.getRtNote());
                        // The points screen opens only the first time points run short; a boolean
                        // stored in SPUtils under this class's simple name remembers that it has
                        // been shown.
                        if (!SPUtils.getInstance().getBoolean(UserDubCombinListFragment.class.getSimpleName(), false)) {
                            SPUtils.getInstance().put(UserDubCombinListFragment.class.getSimpleName(), true);
                            MyIntegralActivity.start(getContext());
                        }
                    } else {
                        ToastUtil.show(getActivity(), jsonStore.getRtNote());
                    }
                }
                break;
                case USER_DUB_REPRESENT: {
                    LogUtil.i(msg.obj.toString());
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    if ("0000".equals(jsonStore.getRtCode())) {
                        // Reads the flag as a string, so either an Integer 1 or a String "1"
                        // matches; a missing flag becomes "" and matches neither branch, leaving
                        // the row unchanged.
                        String isRepresen = dataList.get(position).get("representIden") == null ? "" : dataList.get(position).get("representIden").toString();//0：不是代表作 1：代表作
                        if ("1".equals(isRepresen)) {//由代表作转为普通作品
                            dataList.get(position).put("representIden", 0);
                        } else if ("0".equals(isRepresen)) {
                            dataList.get(position).put("representIden", 1);
                        }
                        rcv.getAdapter().notifyItemChanged(position);
                        ToastUtil.show(getActivity(), "设置成功~");
                    } else {
                        ToastUtil.show(getActivity(), jsonStore.getRtNote());
                    }
                }
                break;

                case DEL_USER_DUB: {
                    setDelData(msg.obj.toString());
                }
                break;

                // Server-side failure: the toast appears only when a payload came with the
                // message.
                case 0:
                    //服务器请求失败
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.network_error);
                    }

                    // In owner mode, isMoreDub is set back to true so the next scroll to the end
                    // can retry. In the other mode the refresh and load-more spinners are stopped
                    // instead.
                    if (isMe) {
                        isMoreDub = true;
                        isLoadMore = false;
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                    }
                    break;

                // Network failure: the page counter is rolled back so a retry asks for the same
                // page again. For example, if page 3 fails, currentPage returns to 2 and the next
                // load-more asks for 3 again.
                case -1:
                    if (!isMe) {
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        if (refreshLayout != null) {
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                    } else if (isLoadMore) {
                        // Decrements only when a scroll-triggered load was in progress; a failed
                        // page-1 load leaves currentPage at 1.
                        currentPage--;
                        isLoadMore = false;
                    }
                    //网络请求失败,显示点击重新获取
                    NetRequestFailManager failManager = new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is read, the view set up and the first page requested only on the first
        // call; later calls reuse the cached view and its data.
        if (rootView == null) {
            if (getArguments() != null) {
                isMe = getArguments().getBoolean("isMe", true);
            }
            rootView = View.inflate(getActivity(), R.layout.fragment_user_dub_combin_list, null);
            setView();
            sendSearchDubCombinList();
        }
        // Registration is repeated each time a view is created because onDestroyView unregisters;
        // the isRegistered check stops a double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    //发送合配分页列表
    private void sendSearchDubCombinList() {
        // Without a login token no request is sent at all, so the loading overlay stays up and no
        // handler message arrives.
        String token = SettingUtil.getUserInfo(MyApplication.getInstance()).getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", token);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            // The reply is delivered to the handler as SELECT_PAGE_DUB_SPONSOR and parsed by
            // setDubCombinListData; currentPage must already hold the wanted page.
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/selectpageUserJoin",
                    handler, SELECT_PAGE_DUB_SPONSOR, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送合配置顶
     */
    private void sendTopDubSponsor(String sponsorId) {
        String token = SettingUtil.getUserInfo(MyApplication.getInstance()).getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", token);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("sponsorId", sponsorId);
            // The reply comes back as TOP_DUB_SPONSOR; the handler uses position to update the
            // tapped row.
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/topDubSponsor", handler, TOP_DUB_SPONSOR, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除配音
     */
    private void sendDelUserDub(String dubId) {
        try {
            JsonStore jsonStore = new JsonStore();
            // The token is added only when the user is logged in; dubId is always sent.
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserToken())) {
                jsonStore.putPojo("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            }
            jsonStore.putPojo("dubId", dubId);

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshow/delUserDub",
                    handler, DEL_USER_DUB, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a delete reply and, on success, removes the row at position from the list and the
     * adapter and lowers the shown total by one.
     */
    private void setDelData(String jsonStr) {
        JsonStore jsonStore = new JsonStore(jsonStr);

        LogUtil.e(jsonStore.getRtNote());

        if (JsonStore.CODE_SUCCESS.equals(jsonStore.getRtCode())) {
            dataList.remove(position);
            rcv.getAdapter().notifyItemRemoved(position);
            rowsall--;
            setTabCount();
            // The server's note is shown in a one-button dialog on both success and generic
            // failure.
            showTagDialog(jsonStore.getRtNote());

            //刷新数据
            rcv.getAdapter().notifyItemRangeChanged(position, dataList.size());

        } else if (JsonStore.CODE_NO_PERMISSION.equals(jsonStore.getRtCode())) {
            ToastUtil.show(getActivity(), com.melnelix.peiyinkuangjapanese.R.string.user_permission_error);
        } else {
            showTagDialog(jsonStore.getRtNote());
        }
    }

    @SuppressLint("WrongConstant")
    private void setDubCombinListData(String response) {
        // Any reply, good or bad, ends the current loading state first: spinners stop in refresh
        // mode, and the in-flight flag clears in owner mode.
        if (!isMe && refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            isLoadMore = false;
        }

        JsonStore jsonStore = new JsonStore(response);
        if (JsonStore.CODE_SUCCESS.equals(jsonStore.getRtCode())) {
            stopPageLoading();

            // A null row list is treated as empty, so the size checks below still work.
            List<Map<String, Object>> outList = jsonStore.getOutList() == null ? new ArrayList<>() : jsonStore.getOutList();
            // Page 1 replaces all data and takes the total from the page info; later pages are
            // appended.
            if (currentPage == 1) {
                rowsall = (Integer) jsonStore.getPageValue("rowsall");
                dataList = outList;
                setTabCount();
                if (adapter == null) {
                    setAdapter();
                } else {
                    adapter.setmData(dataList);
                }

                // The views are toggled only when the empty view's current state differs, which
                // avoids redundant visibility changes on repeated refreshes.
                if (dataList.size() > 0) {
                    if (ll_do_data.getVisibility() == View.VISIBLE) {
                        ll_do_data.setVisibility(View.GONE);
                        if (isMe) {
                            rcv.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (ll_do_data.getVisibility() == View.GONE) {
                        ll_do_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        if (!isMe) {
                            rcv.setVisibility(View.GONE);
                        }
                        // The empty-state button is wired here, when the empty view is first
                        // shown, and is handled in onClick.
                        rootView.findViewById(R.id.tv_no_data_click).setOnClickListener(this);
                    }
                }
            } else {
                if (adapter != null) {
                    // Item timers are stopped before new rows are appended.
                    adapter.cancelAllTimer();
                }
                adapter.addAll(outList);
            }

            if (isMe) {
                // A full page suggests more rows may follow. For example, 20 rows returned sets
                // isMoreDub and hides the footer, while 13 rows clears isMoreDub and shows the
                // end-of-list footer.
                if (outList.size() >= PAGE_ROWS) {
                    isMoreDub = true;
                    if (adapter != null) {
                        adapter.showBottomView(false);
                    }
                } else {
                    isMoreDub = false;
                    if (adapter != null) {
                        adapter.showBottomView(true);
                    }
                }
            } else {
                // In refresh mode the same full-page rule turns load-more and auto load-more on or
                // off.
                refreshLayout.setEnableLoadmore(outList.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(outList.size() >= PAGE_ROWS);

                if (adapter != null) {
                    adapter.showBottomView(outList.size() < PAGE_ROWS);
                }
            }

        } else if (JsonStore.CODE_NO_PERMISSION.equals(jsonStore.getRtCode())) {
            ToastUtil.show(getActivity(), com.melnelix.peiyinkuangjapanese.R.string.user_permission_error);
            stopPageLoading();
        } else {
            //请求出现问题,显示失败重新获取
            if (loadingView != null) {
                // The error view appears only while the loading overlay still exists, that is,
                // before any successful page has arrived.
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 设置标题显示数量
     */
    private void setTabCount() {
        // Pushes rowsall into tab 1 of the host, and only when the host is MyDubListActivity;
        // nothing happens before the first page has loaded.
        if (dataList == null) {
            return;
        }
        if (getActivity() instanceof MyDubListActivity) {
            ((MyDubListActivity) getActivity()).setTabShowCount(1, rowsall);
        }
    }

    private void setAdapter() {
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);//解决刷新数据闪烁
        adapter = new UserDubCombinListAdapter(getActivity(), dataList);
        adapter.setClickListener(new UserDubCombinListAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(String sponsorId, int position) {
                        // The tapped row is saved before the confirmation dialog, because the pin
                        // reply handler reads it later.
                        UserDubCombinListFragment.this.position = position;
                        showCustomDialog("提示", "是否将此合配刷新置顶到合配广场？", "确认", "取消", sponsorId);
                    }
                }
        );

        adapter.setShareListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The share target row is saved for shareDubAssign, which runs after the user
                // picks an option in the popup.
                index = position;
                OperatePopupWindow operatePopupWindow = new OperatePopupWindow(getContext(), 0);
                operatePopupWindow.setTitle("分享到");
                operatePopupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                    @Override
                    public void onOperate(OperateItem operateItem) {
                        // The chosen option's id selects the share route in shareDubAssign, where
                        // 1 and 2 are handled and any other id does nothing.
                        shareDubAssign(operateItem.getId());
                    }
                });
                operatePopupWindow.show(rcv);
            }
        });

        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(adapter);
    }

    /**
     * Confirmation dialog: the positive button sends the pin request for sponsorId and then
     * dismisses, and the negative button only dismisses.
     */
    private void showCustomDialog(String title, String msg, String positiveTxt, String negativeTxt, String sponsorId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveTxt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendTopDubSponsor(sponsorId);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(negativeTxt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void setView() {
        // The overlay is started and placed over fl_parent before any request, and stays until
        // stopPageLoading removes it.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ll_do_data = rootView.findViewById(R.id.ll_do_data);
        FrameLayout parentPfl = rootView.findViewById(R.id.fl_parent);
        parentPfl.addView(loadingView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);

        // Owner mode shows the plain list and hides the refresh layout, so paging is driven only
        // by the scroll listener below.
        if (isMe) {
            rcv = rootView.findViewById(R.id.rcv_combine);
            rcv.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // A new page is requested only when more rows are expected and none is
                    // loading, and only once the last adapter item is visible.
                    if (isMoreDub && !isLoadMore) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int adapterItemCount = recyclerView.getAdapter().getItemCount();
                        int lastVisiblePosition = manager.findLastVisibleItemPosition();
                        int childCount = recyclerView.getChildCount();
                        if (lastVisiblePosition == (adapterItemCount - 1) && childCount > 0) {
                            // The flag is set before the request so that the repeated scroll-state
                            // callbacks during a fling cannot send the same page twice.
                            isLoadMore = true;
                            currentPage++;
                            sendSearchDubCombinList();
                        }
                    }
                }
            });
        } else {
            rcv = rootView.findViewById(R.id.rcv);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // A pull-to-refresh restarts from page 1, so the reply replaces the list.
                    currentPage = 1;
                    sendSearchDubCombinList();
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // Load-more runs only after the first page has loaded, since there is nothing
                    // to append to before then.
                    if (dataList != null) {
                        currentPage++;
                        sendSearchDubCombinList();
                    }
                }
            });
        }

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retry sends a request for whatever page currentPage holds.
                sendSearchDubCombinList();
            }
        });

        rcv.setBackgroundColor(getResources().getColor(R.color.f4_bg_gary));
        rcv.setPadding(0, 0, 0, 8);
        rcv.setClipToPadding(false);
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentPfl = rootView.findViewById(R.id.fl_parent);
            parentPfl.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The only handled view is the empty-state link, which opens UserDubListActivity with type
        // 2.
        switch (v.getId()) {
            case R.id.tv_no_data_click:
                if (getActivity() != null) {
                    startActivity(UserDubListActivity.getJumpIntent(getActivity(), 2));
                }
                break;

        }
    }

    /**
     * Runs on the main thread. Only the row the adapter reports through getIndex is checked, and
     * it is removed only when its sponsorId equals the event's id; -1 means no row is tracked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCombineEvent(RemoveCombineEvent event) {
        if (adapter == null) {
            return;
        }
        int index = adapter.getIndex();
        if (index == -1) {
            return;
        }
        Map map = dataList.get(index);
        String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();
        if (event.getId().equals(sponsorId)) {
            adapter.remove(index);
        }
    }

    /**
     * 显示提示弹窗
     */
    private void showTagDialog(String tag) {
        // One-button notice dialog in the app's pink color, used for delete results.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(getActivity());
        builder.setMessage(tag);
        builder.setNegativeButton("知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setColorId(R.color.mainPink);
        builder.create().show();
    }

    /**
     * Row chosen for sharing, set by the share listener and read by shareDubAssign.
     */
    private int index;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the overlay and item timers, then drops pending page-list messages so no reply is
        // parsed after the fragment is gone.
        stopPageLoading();
        if (adapter != null) {
            adapter.cancelAllTimer();
        }
        if (handler != null) {
            handler.removeMessages(SELECT_PAGE_DUB_SPONSOR);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, which registers again if the view is
        // recreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shares the row at index. Type 1 opens the fan picker and type 2 opens the share chooser,
     * both with a message built from the row. A user without an id is sent to login instead, and a
     * missing row does nothing.
     */
    private void shareDubAssign(int type) {
        if (adapter == null) {
            return;
        }

        if (type == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> data = adapter.getDataForPosition(index);
                if (data != null) {
                    FansSelectActivity.start(getContext(), "选择分享",
                            true, TIMSendMessageUtils.getShareDubJoinMessage(data), false, "");
                }
            } else {
                toLogin();
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> data = adapter.getDataForPosition(index);
                if (data != null) {
                    startActivity(ShareChooseListActivity.createShareIntent(getContext(), true, TIMSendMessageUtils.getShareDubJoinMessage(data)));
                }
            } else {
                toLogin();
            }
        }
    }

    private void toLogin() {
        // The login popup is anchored to the list.
        new LoginPopupWindow(getActivity()).show(rcv);
    }

}
