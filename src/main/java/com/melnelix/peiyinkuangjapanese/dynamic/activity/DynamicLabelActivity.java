/*
 * Shows a paged feed of posts for one label taken from the launching Intent, and handles like,
 * follow, block, share and report actions on its rows. onCreate reads the label, builds the views,
 * wires listeners and requests page 1; every network reply comes back through the main-thread
 * handler, which sends list pages to handleDynamicList and action results to per-action branches.
 * Each action first saves the tapped row index in a position field, and its reply later reads that
 * field back to update the matching map in dataList. If a second action of the same kind starts
 * before the first reply arrives, the first reply updates the newer row. EventBus events update
 * the row last opened in the detail screen.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.dynamic.adapter.DynamicBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.RcvPauseOnScrollListener;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import imageloader.ImageLoader;
import listener.FollowClickListener;
import listener.OnEventListener;
import listener.OnHeaderListener;

import response.ApiResponse;

import refresh.RefreshListenerAdapter;
import callback.OnItemClickListener;

/**
 * Implements OnClickListener only for the empty-state button; all other input comes through
 * adapter callbacks and popups.
 */
public class DynamicLabelActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private TextView noDataText;

    /**
     * Incremented before a load-more request and decremented again by the failure and non-success
     * paths, never below 1, so a failed page is asked for again on the next load-more.
     */
    private int pageNo = 1;//加载页数,默认已加载数据页面为第一页

    private Context context;
    /**
     * Stays null until the first successful list reply. After that, the same list is mutated in
     * place (clear, addAll, remove) and each change is followed by an adapter notify call.
     */
    private List<Map<String, Object>> dataList;

    /**
     * Row whose follow button was tapped; the reply with what 7 toggles this row.
     */
    private int followPosition;
    /**
     * Row whose like button was tapped; read by updateItemFields when the reply with what 2
     * arrives.
     */
    private int actionPosition;
    /**
     * Row whose operation menu is open; handleMenuAction reads its fields.
     */
    private int menuPosition;
    /**
     * Row opened in the detail screen through the share listener; onDynamicEvent applies its
     * changes to this index.
     */
    private int targetPosition;

    private DynamicBaseAdapter adapter;
    /**
     * 页面加载失败 默认布局
     */
    private LinearLayout noDataLayout;
    /**
     * Its click finishes the activity (see onClick).
     */
    private TextView noDataButton;

    /*阻塞控件和标识标识*/
    private PageLoadingView loadingView; //页面加载
    /**
     * Created lazily by showLoading; shown while a block request is pending.
     */
    private LoadingMoreDialog2 loadingDialog; //加载更多的Dialog

    /**
     * Required. When it is empty, readLabelFromIntent closes the screen.
     */
    private String label;
    /**
     * Set by confirmBlock just before the block request and consumed by handleBlockResult.
     */
    private int blockPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: context must be set before readLabelFromIntent toasts, views must exist
        // before setListener attaches to them, and the adapter must exist before any list reply
        // reaches handleDynamicList. finish() in readLabelFromIntent does not end onCreate, so
        // every later step still runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_collect);
        this.context = this;
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        readLabelFromIntent();
        initView();
        setListener();
        initRecyclerView();
        loadDynamicList();
    }

    //从Intent中获取值
    private void readLabelFromIntent() {
        // A null or empty extra shows a toast and finishes; loadDynamicList then leaves the label
        // parameter out.
        label = getIntent().getStringExtra("label");
        if (TextUtils.isEmpty(label)) {
            ToastUtil.show(context, "打开页面失败，请重试~");
            finish();
        }
    }

    //初始化控件
    private void initView() {
        // The full-screen loading view is added in code on top of fl_parent and stays until
        // hideLoadingView removes it on the first list reply.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        TextView titleTt = findViewById(R.id.titleTt);
        recyclerView = findViewById(R.id.rcv);
        noDataLayout = findViewById(R.id.ll_no_data);
        noDataText = findViewById(R.id.tv_no_data);
        noDataButton = findViewById(R.id.tv_no_data_click);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);

        // The title shows the raw label text.
        titleTt.setText(label);
        // The empty state stays hidden until handleDynamicList or a delete event finds no rows.
        noDataLayout.setVisibility(View.GONE);
        noDataText.setText("暂无内容~");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        String action = event.getAction();
        if ("dynamic.del".equals(action) && dataList != null) {
            // Removes the row, then re-binds the rows after it so their positions shift. When this
            // empties the list, the empty state is shown and refresh and load-more are switched
            // off.
            dataList.remove(targetPosition);
            adapter.notifyItemRemoved(targetPosition);
            adapter.notifyItemRangeChanged(targetPosition, adapter.getItemCount());
            if (dataList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadmore(false);
            }
        } else if ("dynamic.refresh".equals(action) && dataList != null) {
            String follow = event.getFollow();
            String praiseIden = event.getPraiseIden();
            int praiseCount = event.getPraiseCount();

            // Copies the detail screen's follow state, like flag and like count into the row map
            // so the list matches the detail screen without reloading.
            dataList.get(targetPosition).put("follow", follow);
            dataList.get(targetPosition).put("praiseIden", praiseIden);
            dataList.get(targetPosition).put("praiseCount", praiseCount);
            // A failing notify is only logged, so a stale index cannot crash the screen here.
            try {
                adapter.notifyItemChanged(targetPosition);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e.toString());
            }
        }
    }

    /**
     * Sends one page request: token only when logged in, label only when present, plus the current
     * time, pageNo, and 15 rows per page. The reply is posted to the handler with what 4 under
     * this activity's request tag. An exception while building the parameters is only printed and
     * the request is not sent.
     */
    private void loadDynamicList() {
        try {
            ApiResponse params = new ApiResponse();
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            if (!TextUtils.isEmpty(label)) {
                params.put("label", label);
            }
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("pageno", pageNo);
            params.put("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(params.build(), "https://api.dubbing.example/api/app/v1/dynamic/dynamicList", handler, 4, true, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        noDataButton.setOnClickListener(this);
        // The reload button in the loading view restarts at page 1.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo = 1;
                loadDynamicList();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Increments before requesting. For example, with page 2 loaded this asks for page
                // 3; if that fails, the handler rolls back to 2.
                pageNo++;
                loadDynamicList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes handleDynamicList replace the list instead of appending.
                pageNo = 1;
                loadDynamicList();
            }
        });
        recyclerView.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            // Stops any media the adapter is playing when the screen leaves the foreground.
            adapter.stopPlayback();
        }
    }

    /**
     * 处理返回数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //失败处理
                    if (pageNo > 1) {
                        // Undoes the increment from onLoadMore. loadingView is null here once the
                        // first list reply has removed it.
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                //点赞结果
                case 2:
                    String resultPra = msg.obj.toString();
                    LogUtil.e("点赞结果", resultPra);
                    ApiResponse praResult = new ApiResponse(resultPra);
                    // Only this code toggles the like locally; no list reload happens.
                    if ("0000".equals(praResult.getCode())) {
                        Map itemMap = dataList.get(actionPosition);
                        int praiseCount = itemMap.get("praiseCount") != null ? (Integer) itemMap.get("praiseCount") : 0;

                        // A missing flag counts as "1", i.e. not yet liked (see the comment
                        // below), and a missing count counts as 0. Trace: flag "1" and count 4
                        // become "0" and 5; flag "0" and count 5 become "1" and 4.
                        String praiseIden = itemMap.get("praiseIden") == null ? "1" : itemMap.get("praiseIden").toString();
                        //未点赞  ---> 点赞
                        if ("1".equals(praiseIden)) {
                            updateItemFields("praiseIden", "0", "praiseCount", ++praiseCount);
                        } else {
                            updateItemFields("praiseIden", "1", "praiseCount", --praiseCount);
                        }
                    } else if (ApiResponse.NO_PERMISSION.equals(praResult.getCode())) {
                        // 用户无权限
                        ToastUtil.show(context, R.string.user_permission_error);
                        // Permission failures show a toast and then the login popup over the list;
                        // the same pattern repeats in the other branches.
                        new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                    } else {
                        ToastUtil.showToast(praResult.getMessage());
                    }
                    break;

                case 6:
                    String delResult = msg.obj.toString();
                    LogUtil.e("删除动态:" + delResult);
                    ApiResponse deleteResult = new ApiResponse(delResult);

                    if (ApiResponse.SUCCESS.equals(deleteResult.getCode())) {
                        // The row index comes from msg.arg1, not from a saved position field. The
                        // notify calls use adapter.toDataPosition of that index, the same mapping
                        // used by the follow, like and block updates.
                        int pos = msg.arg1;
                        ToastUtil.show(context, "图文动态删除成功!");
                        dataList.remove(pos);
                        adapter.notifyItemRemoved(adapter.toDataPosition(pos));
                        adapter.notifyItemRangeChanged(adapter.toDataPosition(pos), adapter.getItemCount());
                    } else if (ApiResponse.NO_PERMISSION.equals(deleteResult.getCode())) {
                        // 用户无权限
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                case 7: // 关注
                    ApiResponse followResult = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(followResult.getCode())) {
                        // 1已关注 0未关注
                        String follow = String.valueOf(dataList.get(followPosition).get("follow"));
                        if ("0".equals(follow)) {
                            dataList.get(followPosition).put("follow", "1");
                        } else if ("1".equals(follow)) {
                            dataList.get(followPosition).put("follow", "0");
                        }
                        adapter.notifyItemChanged(adapter.toDataPosition(followPosition));
                    } else if (ApiResponse.NO_PERMISSION.equals(followResult.getCode())) {
                        // 用户无权限
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                    }
                    break;
                case 8: // 屏蔽对方动态
                    // Hides the dialog that requestBlock showed, before the result is applied.
                    showLoading(false, "");
                    handleBlockResult(msg.obj.toString());
                    break;
                //获取动态列表
                case 4:
                    //刷新完成
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // The layout calls above run before parsing, whether or not the page succeeds.
                    handleDynamicList(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.show(DynamicLabelActivity.this, R.string.network_error);
                    break;
                //收录结果
                case 3:
                    // A collection result only produces a toast; the list is not changed.
                    String colResult = msg.obj.toString();
                    LogUtil.e("收录结果", colResult);
                    ApiResponse collectionResult = new ApiResponse(colResult);
                    if (ApiResponse.SUCCESS.equals(collectionResult.getCode())) {
                        ToastUtil.show(context, "收录成功~");
                    } else if (ApiResponse.NO_PERMISSION.equals(collectionResult.getCode())) {
                        // 用户无权限
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first reply of any kind removes the loading overlay. A null data payload is treated as
     * an empty page. On the very first success an empty page shows the empty state and turns
     * refresh and load-more off; nothing in this class turns them back on. Later, page 1 replaces
     * the rows and appends otherwise, and any empty later page gives the "all loaded" toast. A
     * page-1 refresh with zero rows keeps the old empty-state visibility. A non-success reply
     * rolls pageNo back and shows the server message.
     */
    private void handleDynamicList(String responseStr) {
        hideLoadingView();
        ApiResponse responseResult = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS.equals(responseResult.getCode())) {
            List<Map<String, Object>> dataLists;
            if (responseResult.getData() == null) {
                dataLists = new ArrayList<>();
            } else {
                dataLists = responseResult.getData();
            }
            if (dataList == null) {
                if (dataLists.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }
                // The first page is stored as dataList and handed to the adapter by reference, so
                // later in-place changes go to the same list object.
                dataList = dataLists;
                adapter.setData(dataLists);
            } else {
                if (pageNo == 1) {
                    dataList.clear();
                    dataList.addAll(dataLists);
                    adapter.notifyDataSetChanged();
                    if (dataLists.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    }
                } else {
                    dataList.addAll(dataLists);
                    adapter.notifyDataSetChanged();
                }
                if (dataLists.size() == 0) {
                    ToastUtil.show(context, "全部数据加载完毕~");
                }
            }
        } else {
            if (pageNo > 1) {
                pageNo--;
            }
            ToastUtil.show(context, responseResult.getMessage());
        }
    }

    // 处理屏蔽结果
    private void handleBlockResult(String jsonResult) {
        // On success, removes the row at blockPosition, except when blockPosition is 1 and only
        // one row is left, where index 0 is removed. The change notification then covers every row
        // from the removed position to the end. Trace: if toDataPosition gives 3 and getItemCount
        // is 10, rows 3 through 9 (count 7) are re-bound. Permission failures open the login popup
        // without a toast; any other code shows a long toast with the server message.
        ApiResponse response = new ApiResponse(jsonResult);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            ToastUtil.showToast("操作成功!");
            if (adapter != null) {
                if (blockPosition == 1 && dataList.size() == 1) {
                    dataList.remove(blockPosition - 1);
                } else {
                    dataList.remove(blockPosition);
                }
                adapter.notifyItemRemoved(adapter.toDataPosition(blockPosition));
                adapter.notifyItemRangeChanged(adapter.toDataPosition(blockPosition), adapter.getItemCount() - adapter.toDataPosition(blockPosition));
            }
        } else if (ApiResponse.NO_PERMISSION.equals(response.getCode())) {
            new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 隐藏数据加载页面
     */
    private void hideLoadingView() {
        // The null check makes repeated calls harmless. Afterwards loadingView is null, so its
        // reload button is gone for the rest of this screen's life.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DynamicBaseAdapter(DynamicLabelActivity.this);
        // Gives the adapter the list's view pool.
        adapter.setRecycledViewPool(recyclerView.getRecycledViewPool());
        recyclerView.setHasFixedSize(true);

        // 6dp spacing between rows, drawn after the last row too.
        RecyclerView.ItemDecoration itemDecoration = new LinearItemDecoration(DensityUtil.dip2px(DynamicLabelActivity.this, 6f)).drawLastRowAfter(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // The anonymous listener overrides nothing, so only the interface's own default behaviour
        // applies.
        adapter.setOnMoreListener(new OnEventListener() {

        });
        adapter.setCommentListener(new FollowClickListener() {
            @Override
            public void onFollowClick(int position) {
                // Follow needs a logged-in user, and following yourself is refused by comparing
                // the row's "createId" with your own id. followPosition is saved only when a
                // request is actually sent.
                String userId = SettingUtil.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    String followId = dataList.get(position).get("createId").toString();
                    if (userId.equals(followId)) {
                        ToastUtil.show(DynamicLabelActivity.this, "不必关注自己~");
                    } else {
                        followPosition = position;
                        requestFollow(followId);
                    }
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
            }
        });
        adapter.setLikeListener(new DynamicBaseAdapter.OnActionListener() {
            @Override
            public void onAction(int position, String dynamicId) {
                // actionPosition is saved before the request so the reply with what 2 updates this
                // row. The row map's own "dynamicId" is what goes to the server.
                String userId = SettingUtil.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    Map itemMap = dataList.get(position);
                    actionPosition = position;
                    requestPraise(itemMap.get("dynamicId").toString(), dynamicId);
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
            }
        });

        adapter.setDetailListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // menuPosition is saved before the menu opens. The id of the chosen menu item is
                // then dispatched by handleMenuAction.
                menuPosition = position;
                OperatePopupWindow popupWindow = new OperatePopupWindow(DynamicLabelActivity.this, 0);
                popupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                    @Override
                    public void onOperate(OperateItem item) {
                        handleMenuAction(item.getId());
                    }
                });
                popupWindow.show(recyclerView);
            }
        });

        adapter.setShareListener(new DynamicBaseAdapter.OnActionListener() {
            @Override
            public void onAction(int position, String dynamicId) {
                // Saves targetPosition so detail-screen events later update this row.
                // Integer.parseInt throws if the id is not numeric.
                targetPosition = position;
                startActivity(DynamicDetailActivity.createIntent(context, Integer.parseInt(dynamicId), "flag"));
            }
        });
        adapter.setOnHeaderListener(new OnHeaderListener() {

        });
        adapter.setItemClickListener((position, createId, it) -> {
            showBlockPopup(position, createId, it);
        });
    }

    private void showBlockPopup(int position, String createId, View it) {
        // Passes the arguments on with the order changed for showBlockPopupWindow.
        showBlockPopupWindow(it, createId, position);
    }

    private void showBlockPopupWindow(View it, final String createId, final int position) {
        View contentView = View.inflate(this, R.layout.popupwind_dynamic_black_list_operation, null);
        // The popup is half the screen width and focusable, and the window behind it is dimmed to
        // 0.7 until dismissal restores 1. The x offset moves the popup left of the anchor by its
        // width minus 25dp. Example: screen 1080px gives a 540px width; at density 3, 25dp is
        // 75px, so x is -465px and y is 24px.
        int dimen = ScreenUtils.getScreenWidth() / 2;
        // 创建PopupWindow对象，指定宽度和高度
        final PopupWindow window = new PopupWindow(contentView, dimen, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));

        window.setOnDismissListener(() -> resetBackgroundAlpha());

        LinearLayout llNoLook = contentView.findViewById(R.id.ll_no_look);
        llNoLook.setOnClickListener((view) -> showBlockConfirm(window, position, createId, view));

        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);

        window.showAsDropDown(it, 0 - dimen + DensityUtil.dip2px(this, 25f), DensityUtil.dip2px(this, 8));
    }

    private void showBlockConfirm(PopupWindow window, int position, String createId, View view) {
        // Dismissing first also fires the dismiss listener, which restores full brightness before
        // the confirm dialog appears.
        window.dismiss();
        GeneralUtils.showToastDialog(DynamicLabelActivity.this, "", "确定不看该用户动态？",
                "取消", "确定", (dialog, which) -> confirmBlock(position, createId, dialog, which)
        );
    }


    private void confirmBlock(int position, String createId, DialogInterface dialog, int which) {
        // Must be set before the request, because handleBlockResult reads it when the reply with
        // what 8 arrives.
        blockPosition = position;
        dialog.dismiss();
        requestBlock(createId);
    }

    private void resetBackgroundAlpha() {
        PopUpWindowUtil.setBackgroundAlpha(this, 1f);
    }

    private void requestFollow(String followId) {
        ActionRequests.followUser(handler, followId, 7, -1, getRequestTag());
    }

    private void requestBlock(String createId) {
        // The dialog shown here is hidden again in the handler's case 8.
        showLoading(true, "");
        ActionRequests.blockUserDynamic(createId, handler, 8, getRequestTag());
    }

    private void requestPraise(final String dynamicId, String imgList) {
        // Reply arrives with what 2; unlike follow and block, no request tag is passed.
        ActionRequests.praiseDynamic(handler, dynamicId, 2);
    }

    /**
     * Writes two key/value pairs into the row at actionPosition and re-binds it. For example,
     * ("praiseIden", "0", "praiseCount", 5) marks the row liked with 5 likes.
     */
    private void updateItemFields(String praiseIden, String number, String praiseCount, int number1) {
        dataList.get(actionPosition).put(praiseIden, number);
        dataList.get(actionPosition).put(praiseCount, number1);
        adapter.notifyItemChanged(adapter.toDataPosition(actionPosition));
    }

    /**
     * 菜单操作事件
     */
    private void handleMenuAction(int actionId) {
        // Ids 1 and 2 share the row, 11 opens reporting, and 10 only checks login. Every one of
        // these asks logged-out users to log in; 12 only logs.
        String userId;
        switch (actionId) {
            case 1:
                userId = SettingUtil.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    // The row's "images" JSON is parsed with Gson, and the first image's
                    // "smallUrl" becomes the share picture. A missing value parses from an empty
                    // string to null, so rows without images produce no share. The message is
                    // built from dynamicId, content, userName and headPicture, and these must all
                    // be present or toString throws.
                    String imagesStr = dataList.get(menuPosition).get("images") == null ? "" : dataList.get(menuPosition).get("images").toString();
                    Gson gson = new Gson();
                    List<Map<String, Object>> imagesList = gson.fromJson(imagesStr, List.class);
                    if (imagesList != null && !imagesList.isEmpty()) {
                        Map<String, Object> firstMap = imagesList.get(0);
                        String pic = firstMap.get("smallUrl") == null ? "" : firstMap.get("smallUrl").toString();

                        final String message = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(menuPosition).get("dynamicId").toString(),
                                dataList.get(menuPosition).get("content").toString(), dataList.get(menuPosition).get("userName").toString(),
                                dataList.get(menuPosition).get("headPicture").toString(), pic);
                        // Id 1 sends the message through the fan picker; id 2 below sends the same
                        // message through the share-choice screen instead.
                        FansSelectActivity.startShare(context, "选择分享", true, message, false, "");
                    }
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
                break;

            case 2:
                //转发圈子
                userId = SettingUtil.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    String imagesStr = dataList.get(menuPosition).get("images") == null ? "" : dataList.get(menuPosition).get("images").toString();
                    Gson gson = new Gson();
                    List<Map<String, Object>> imagesList = gson.fromJson(imagesStr, List.class);
                    if (imagesList != null && !imagesList.isEmpty()) {
                        Map<String, Object> firstMap = imagesList.get(0);
                        String pic = firstMap.get("smallUrl") == null ? "" : firstMap.get("smallUrl").toString();

                        final String message = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(menuPosition).get("dynamicId").toString(),
                                dataList.get(menuPosition).get("content").toString(), dataList.get(menuPosition).get("userName").toString(),
                                dataList.get(menuPosition).get("headPicture").toString(), pic);
                        startActivity(ShareChooseListActivity.createIntent(context, true, message));
                    }
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }

                break;

            case 11: //举报
                userId = SettingUtil.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    // Reports the menu row's dynamicId, passing 0 as the extra argument.
                    DynamicReportActivity.start(context, dataList.get(menuPosition).get("dynamicId").toString(),0);
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
                break;

            case 10:
                userId = SettingUtil.getUserInfo(context).getUserId();
                if (TextUtils.isEmpty(userId)) {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(recyclerView);
                }
                break;

            case 12: //删除
                LogUtil.e("删除操作");
                break;
            default:
                break;
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading(boolean show, String loading) {
        // Returns early while finishing, or when asked to hide a dialog that was never created.
        // The dialog is built once with a default title. A non-empty text replaces that title,
        // while the empty string used by every caller keeps it. show() is skipped when the dialog
        // is already visible.
        if (isFinishing() || (!show && loadingDialog == null)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog =
                    new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(loading)) {
                loadingDialog.setTitle(loading);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }


    public static void start(Context context, String label) {
        // A null context is ignored. An empty label still starts the screen, which then finishes
        // itself in readLabelFromIntent.
        if (context == null) return;
        Intent intent = new Intent(context, DynamicLabelActivity.class);
        intent.putExtra("label", label);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Only the empty-state button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.tv_no_data_click:
                finish();
                break;
        }
    }
}
