/*
 * Shows a user's combined-dub list in one of two modes, chosen by the isMe argument. Owner mode
 * pages by scrolling a plain RecyclerView. The other mode pages through a TwinklingRefreshLayout's
 * pull-to-refresh and load-more. requestDubList and requestTopDub post to the server with
 * messageHandler as the reply target, and the handler's message codes route each reply to the
 * list, pin-to-top, representative-mark or delete logic. The fields pageNo, currentPosition,
 * clickedPosition, dataList and totalRows are the state shared by the adapter's click callbacks,
 * the dialogs and the handler, and a RemoveCombineEvent drops a matching row.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubCombinListAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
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

import callback.CollectChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * 用户合配列表
 */
public class UserDubCombinListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so onCreateView reuses it and initViews plus the first request run
     * only on the first view creation.
     */
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * 1-based page index sent as pageno. Page 1 replaces the list and higher pages append. It is
     * advanced before each load-more request and stepped back on some failures.
     */
    private int pageNo = 1;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private PageLoadingView loadingView;
    /**
     * Server-reported total (rowsall) taken from page 1. It is decremented on each successful
     * delete and pushed to the parent tab through notifyParentCount.
     */
    private int totalRows = 0;
    private List<Map<String, Object>> dataList;
    private UserDubCombinListAdapter adapter;
    /**
     * Row index used by the pin-to-top, representative-mark and delete replies. It is set by the
     * adapter's refresh click before the confirm dialog opens.
     */
    private int currentPosition;
    // 是否为本人的合配列表
    private boolean isMe;
    /**
     * Owner-mode paging flags: canLoadMore stays true while the last page returned a full 20 rows,
     * and loadingMore stops the scroll listener from firing a second request until a reply or
     * failure clears it.
     */
    private boolean canLoadMore;
    private boolean loadingMore;
    // 合配列表内容被点击的条目
    private int clickedPosition;

    /**
     * Receives every HTTP reply. msg.what is the code passed to HttpUtil (1 list, 2 pin-to-top), 0
     * and -1 for failures, and 3 and 4 for the representative and delete replies. Created without
     * a Looper, it runs on the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:     //网络请求失败
                    // The network toast is shown only when the failure carries an object.
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.network_error);
                    }
                    // Owner mode re-arms scroll paging and clears loadingMore; pageNo keeps the
                    // value it had when the request was sent.
                    if (isMe) {
                        canLoadMore = true;
                        loadingMore = false;
                    } else {
                        //刷新失败
                        if (refreshLayout != null) {
                            refreshLayout.s();
                            refreshLayout.r();
                        }
                    }
                    break;
                case 1:     //用户合配列表
                    handleDubListResponse(msg.obj.toString());
                    break;
                case 2:     //置顶合配广场
                    String json = msg.obj.toString();
                    ApiResponse setResponse = new ApiResponse(json);
                    // On success the row's updateTime becomes the current time and only that row
                    // is rebound.
                    if ("0000".equals(setResponse.getCode())) {
                        ToastUtil.show(getActivity(), setResponse.getMessage());
                        dataList.get(currentPosition).put("updateTime", GlobalUtil.getCurrentTime());
                        adapter.notifyItemChanged(currentPosition);
                    } else if (ApiResponse.CODE_NO_PERMISSION.equals(setResponse.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);

                        LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
                        popupWindow.show(recyclerView);
                    } else if (ApiResponse.CODE_LOGIN_TIP.equals(setResponse.getCode())) {
                        ToastUtil.showLongToast(setResponse.getMessage());

                        // The integral screen opens only on the first CODE_LOGIN_TIP reply,
                        // because the shared-preference flag keyed by this class name stays true
                        // afterwards; later replies only show the long toast.
                        if (!SPUtils.getInstance().getBoolean("UserDubCombinListFragment", false)) {
                            SPUtils.getInstance().put("UserDubCombinListFragment", true);

                            MyIntegralActivity.launch(getContext());
                        }
                    } else {
                        ToastUtil.show(getActivity(), setResponse.getMessage());
                    }
                    break;
                case 3:     //切换代表作标记
                    LogUtil.i(msg.obj.toString());
                    ApiResponse response3 = new ApiResponse(msg.obj.toString());
                    // representIden flips between 1 and 0, compared as text so either a number or
                    // a string value matches. A missing or other value leaves the row unchanged,
                    // yet the success toast still shows.
                    if ("0000".equals(response3.getCode())) {
                        Map<String, Object> item3 = dataList.get(currentPosition);
                        String representIden3 = item3.get("representIden") == null ? "" : item3.get("representIden").toString();
                        if ("1".equals(representIden3)) {
                            dataList.get(currentPosition).put("representIden", 0);
                        } else if ("0".equals(representIden3)) {
                            dataList.get(currentPosition).put("representIden", 1);
                        }
                        recyclerView.getAdapter().notifyItemChanged(currentPosition);

                        ToastUtil.show(getActivity(), "设置成功~");
                    } else {
                        ToastUtil.show(getActivity(), response3.getMessage());
                    }
                    break;
                case 4:     //删除合配
                    handleDeleteResponse(msg.obj.toString());
                    break;
                case -1:    //其它失败情况
                    // Non-owner mode rolls back a failed page above 1. For example, a failed load
                    // of page 3 leaves pageNo at 2, so the next load-more asks for page 3 again.
                    if (!isMe) {
                        if (pageNo > 1) {
                            pageNo -= 1;
                        }
                        //刷新失败
                        if (refreshLayout != null) {
                            refreshLayout.s();
                            refreshLayout.r();
                        }
                    } else if (loadingMore) {
                        pageNo -= 1;
                        loadingMore = false;
                    }

                    // Hands the loading view and the failure code in arg1 to
                    // NetRequestFailManager. After the first successful load, loadingView is null
                    // here.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }

        ;
    };

    /**
     * 点击空白数据显示去添加合配
     *
     * @param v
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        //点击去添加合配
        if (v.getId() == R.id.tv_no_data_click) {
            // The empty-state link opens UserDubListActivity with the argument 2, only while the
            // fragment is attached.
            if (getActivity() != null)
                startActivity(UserDubListActivity.getStartIntent(getActivity(), 2));
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // isMe defaults to true when the key is missing, but stays false when there are no
            // arguments at all.
            if (getArguments() != null) {
                isMe = getArguments().getBoolean("isMe", true);
            }

            rootView = View.inflate(getActivity(), R.layout.fragment_user_dub_combin_list, null);

            initViews();
            requestDubList();
        }
        // Registration is guarded because, with a cached rootView, this runs on every view
        // recreation, while onDestroyView unregisters each time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The loading view overlays fl_parent until dismissLoadingView removes it after the first
        // successful or permission-denied list reply.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();

        //无数据显示界面
        emptyLayout = rootView.findViewById(R.id.ll_do_data);

        FrameLayout layout = rootView.findViewById(R.id.fl_parent);
        layout.addView(loadingView);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);

        // Owner mode uses the rcv_combine list and hides the refresh layout; the other mode uses
        // rcv and the refresh layout's callbacks.
        if (isMe) {
            recyclerView = rootView.findViewById(R.id.rcv_combine);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Ignores scroll events while a request is in flight or after a short last
                    // page.
                    if (!canLoadMore || loadingMore) {
                        return;
                    }

                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = recyclerView.getAdapter().getItemCount();
                    int lastPosition = manager.findLastVisibleItemPosition();

                    int childCount = recyclerView.getChildCount();

                    // Fires when the adapter's last item is visible. With 20 items and last
                    // visible position 19, pageNo goes from 1 to 2 and page 2 is requested.
                    // loadingMore is set first so further scroll events are ignored.
                    if (lastPosition == totalCount - 1 && childCount > 0) {
                        loadingMore = true;

                        pageNo += 1;
                        requestDubList();
                    }
                }
            });
        } else {
            recyclerView = rootView.findViewById(R.id.rcv);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    // Load-more waits until the first page has created dataList.
                    if (dataList != null) {
                        pageNo += 1;
                        requestDubList();
                    }
                }

                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // Pull-to-refresh always restarts at page 1, which handleDubListResponse
                    // treats as a full replacement.
                    pageNo = 1;
                    requestDubList();
                }
            });
        }

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retries with the current pageNo.
                requestDubList();
            }
        });

        // Bottom padding with clipToPadding off lets the last row scroll clear of the edge while
        // still drawing into the padding.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.f4_bg_gary));
        recyclerView.setPadding(0, 0, 0, 8);
        recyclerView.setClipToPadding(false);
    }

    /**
     * type is the id of the OperateItem picked in the share popup: 1 shares through
     * FansSelectActivity, 2 through ShareChooseListActivity, and other values do nothing. Both
     * build the message from the row at clickedPosition and need a non-empty user id; otherwise
     * the login popup shows.
     */
    private void shareCombine(int type) {
        if (adapter == null) {
            return;
        }

        if (type == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> itemInfo = adapter.getDataForPosition(clickedPosition);
                if (itemInfo != null) {
                    FansSelectActivity.startShare(getContext(), "选择分享", true,
                            TIMSendMessageUtils.getShareDubJoinMessage(itemInfo), false, "");
                }
            } else {
                showLoginPopup();
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map<String, Object> itemInfo = adapter.getDataForPosition(clickedPosition);
                if (itemInfo != null) {
                    startActivity(ShareChooseListActivity.getStartIntent(getContext(), true,
                            TIMSendMessageUtils.getShareDubJoinMessage(itemInfo)));
                }
            } else {
                showLoginPopup();
            }
        }
    }

    /**
     * 刷新时显示操作框
     *
     * @param title
     * @param msg
     * @param ok_msg
     * @param cancel_msg
     */
    private void showConfirmDialog(String title, String msg, String ok_msg, String cancel_msg, final String sponsorId) {
        // The positive button pins the combine given by sponsorId (the dubId from the adapter)
        // through requestTopDub. Its reply lands in handler case 2, which edits the row at
        // currentPosition.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ok_msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestTopDub(sponsorId);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(cancel_msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 删除合配时显示操作框
     *
     * @param msg
     */
    private void showTipDialog(String msg) {
        // Single-button notice used for delete replies, tinted with mainPink.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setNegativeButton("知道了",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setColorId(R.color.mainPink);

        builder.create().show();
    }

    /**
     * 关闭加载界面
     */
    @SuppressLint("WrongConstant")
    private void dismissLoadingView() {
        // Nulling loadingView makes later calls no-ops and tells handleDubListResponse that the
        // first load has finished.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = rootView.findViewById(R.id.fl_parent);
            layout.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 需要登录
     */
    private void showLoginPopup() {
        LoginPopupWindow popupWindow = new LoginPopupWindow(getActivity());
        popupWindow.show(recyclerView);
    }

    /**
     * 请求 用户合配 列表数据集合
     */
    private void requestDubList() {
        // Without a user token no request is sent and no reply arrives, so the loading view keeps
        // its current state.
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        try {
            ApiResponse request = new ApiResponse();
            request.put("token", userToken);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The page size of 20 matches the 20-row threshold in handleDubListResponse that
            // decides whether more pages exist.
            request.put("pageno", pageNo);
            request.put("pagerows", 20);

            // The reply comes back to messageHandler with what 1. Exceptions while building or
            // sending are only printed.
            HttpUtil.sendPostEncodeAndResultDecode(request.build(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/selectpageUserJoin", messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求刷新置顶合配
     */
    private void requestTopDub(String sponsorId) {
        String userToken = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        try {
            ApiResponse request = new ApiResponse();
            request.put("token", userToken);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("sponsorId", sponsorId);

            // The reply arrives as what 2.
            HttpUtil.sendPostEncode(request.build(),
                    "https://api.dubbing.example/api/app/v1/vshowJoin/topDubSponsor", messageHandler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapter() {
        // Change animations are turned off so notifyItemChanged rebinds a row in place without a
        // cross-fade. The cast assumes the default item animator.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter = new UserDubCombinListAdapter(getActivity(), dataList);
        adapter.setRefreshClickListener(new UserDubCombinListAdapter.OnRefreshClickListener() {
            @Override
            public void onClick(String dubId, int position) {
                currentPosition = position;
                showConfirmDialog("提示", "是否将此合配刷新置顶到合配广场？", "确认", "取消", dubId);
            }
        });
        adapter.setItemClickListener(new CollectChangeListener() {
            @Override
            public void onClick(int type) {
                // The callback's int is stored as the clicked row index that shareCombine later
                // reads.
                clickedPosition = type;
                OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 0);
                popupWindow.setTitle("分享到");
                popupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                    @Override
                    public void onOperate(OperateItem item) {
                        shareCombine(item.getId());
                    }
                });
                popupWindow.show(recyclerView);
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void handleDeleteResponse(String json) {
        ApiResponse response4 = new ApiResponse(json);

        LogUtil.e(response4.getMessage());

        // On success, removes the row at currentPosition, lowers totalRows and updates the parent
        // tab before the notice dialog. The range change then rebinds rows from currentPosition on
        // so they pick up their new positions. For example, deleting row 2 of 5 leaves 4 rows and
        // marks 4 items changed from index 2.
        if (ApiResponse.CODE_SUCCESS.equals(response4.getCode())) {
            dataList.remove(currentPosition);
            recyclerView.getAdapter().notifyItemRemoved(currentPosition);
            totalRows--;
            notifyParentCount();

            showTipDialog(response4.getMessage());

            recyclerView.getAdapter().notifyItemRangeChanged(currentPosition, dataList.size());
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(response4.getCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
        } else {
            showTipDialog(response4.getMessage());
        }
    }

    @SuppressLint("WrongConstant")
    private void handleDubListResponse(String json) {
        // Non-owner mode notifies the refresh layout; otherwise loadingMore is cleared. This
        // happens before the code check, so every reply, failing or not, unblocks paging.
        if (!isMe && (refreshLayout != null)) {
            refreshLayout.s();
            refreshLayout.r();
        } else {
            loadingMore = false;
        }

        ApiResponse response1 = new ApiResponse(json);
        if (ApiResponse.CODE_SUCCESS.equals(response1.getCode())) {
            dismissLoadingView();

            // A null list is treated as empty so the size checks below still work.
            List<Map<String, Object>> list = response1.getList() == null ? new ArrayList<>() : response1.getList();
            if (pageNo == 1) {
                // Page 1 replaces dataList and the total. The cast assumes rowsall arrives as an
                // Integer.
                totalRows = (int) response1.get("rowsall");

                dataList = list;

                notifyParentCount();

                // The adapter is built on the first successful page-1 reply and reused afterwards.
                if (adapter == null) {
                    initAdapter();
                } else {
                    adapter.setmData(dataList);
                }

                // Visibility switches only on a change between the empty and filled states, judged
                // by the empty layout's current visibility.
                if (dataList.size() > 0) {
                    // 隐藏没有数据的界面
                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.setVisibility(View.GONE);

                        //设置显示 给出刷新的界面
                        if (isMe) {
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The empty state hides the refresh layout in both modes but hides the list
                    // only in non-owner mode. The empty-state link gets its click handler here.
                    if (emptyLayout.getVisibility() == View.GONE) {
                        emptyLayout.setVisibility(View.VISIBLE);

                        refreshLayout.setVisibility(View.GONE);
                        if (!isMe) {
                            recyclerView.setVisibility(View.GONE);
                        }

                        rootView.findViewById(R.id.tv_no_data_click).setOnClickListener(this);
                    }
                }
            } else {
                // Later pages stop the adapter's countdowns before appending the new rows.
                if (adapter != null) {
                    adapter.cancelCountDowns();
                }
                adapter.addAll(list);
            }

            // A full page of 20 means more rows may exist. A shorter page, for example 7 rows,
            // ends paging and shows the adapter's bottom view. An exact final page of 20 leaves
            // paging on until a shorter page comes back.
            if (isMe) {
                if (list.size() >= 20) {
                    canLoadMore = true;
                    if (adapter != null) {
                        adapter.showBottomView(false);
                    }
                } else {
                    canLoadMore = false;
                    if (adapter != null) {
                        adapter.showBottomView(true);
                    }
                }
            } else {
                // Non-owner mode applies the same 20-row rule to the refresh layout's load-more
                // and auto load-more switches.
                refreshLayout.setEnableLoadmore(list.size() < 20 ? false : true);
                refreshLayout.setAutoLoadMore(list.size() < 20 ? false : true);
                if (adapter != null) {
                    adapter.showBottomView(list.size() < 20);
                }
            }
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(response1.getCode())) {
            // A permission failure removes the loading view without showing an error state.
            ToastUtil.show(getActivity(), R.string.user_permission_error);

            dismissLoadingView();
        } else {
            // Other codes switch the loading view to its error state, but only while the first
            // load has not yet succeeded.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 刷新合配的Count数
     */
    private void notifyParentCount() {
        // Only a MyDubListActivity host gets the count, written to its tab index 1; nothing is
        // sent before the first page creates dataList.
        if (dataList != null && getActivity() instanceof MyDubListActivity) {
            ((MyDubListActivity) getActivity()).setTabCount(1, totalRows);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the loading view, stops adapter countdowns and drops pending list replies (what
        // 1). Messages with other codes are left queued.
        dismissLoadingView();

        if (adapter != null) {
            adapter.cancelCountDowns();
        }

        if (messageHandler != null) {
            messageHandler.removeMessages(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 内容删除通知接口
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCombineEvent(RemoveCombineEvent event) {
        if (adapter == null) {
            return;
        }

        // getClickedPosition returns -1 when no row is recorded. Otherwise that index is read from
        // dataList, and the row is removed through the adapter only when its sponsorId equals the
        // event id; a missing sponsorId counts as empty text.
        int position = adapter.getClickedPosition();

        if (position == -1) {
            return;
        }

        Map<String, Object> item = dataList.get(position);
        String id = item.get("sponsorId") == null ? "" : item.get("sponsorId").toString();

        if (event.getId().equals(id)) {
            adapter.remove(position);
        }
    }

}
