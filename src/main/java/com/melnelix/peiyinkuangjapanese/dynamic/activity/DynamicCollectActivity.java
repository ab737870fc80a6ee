/*
 * Shows a paged, pull-to-refresh list of collected posts and lets the user like, follow, share,
 * report or hide posts from it. Network replies reach messageHandler, which dispatches on
 * msg.what: 1 is a list page, 2 a praise, 3 a collect, 6 a delete, 7 a follow, 8 a block, and -1
 * and 0 are failures. Before sending a request, a tap handler stores the tapped row in a position
 * field, and the reply case reads that row back to patch dataList and notify the adapter. pageNo
 * is shared by refresh, load-more and the failure case. EventBus events from the detail screen
 * patch or remove the row that was opened last.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

import listener.DynamicAdapterListener;
import listener.DynamicAdapterEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import imageloader.ImageLoader;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * Implements View.OnClickListener only for the empty-state button. All other callbacks are lambdas
 * or method references wired in setListener and initRecyclerView.
 */
public class DynamicCollectActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private Context context;
    /**
     * Row of the most recent praise tap. Case 2 overwrites it with the arg1 stamped by
     * requestPraise, so updateItemFields patches the row that belongs to that reply.
     */
    private int praisePosition;
    /**
     * Set in followUser just before the follow request and read back in case 7. Only one follow
     * row is held at a time.
     */
    private int followPosition;
    /**
     * Row whose operate menu is open. Every share and report branch of handleOperateItem reads
     * this row.
     */
    private int operatePosition;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * One-based page index sent as "pageno". A value of 1 means the reply replaces the list, and
     * any higher value means it is appended.
     */
    private int pageNo = 1;
    private DynamicBaseAdapter adapter;
    private PageLoadingView loadingView;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Stays null until the first successful list reply, which hands it to the adapter. After that
     * it is changed in place, followed by notify calls on the adapter.
     */
    private List<Map<String, Object>> dataList;
    private LinearLayout noDataLayout;
    private TextView noDataButton;
    /**
     * Row chosen in the block confirmation dialog. It is read in handleBlockResponse when the
     * block reply arrives.
     */
    private int blockPosition;
    /**
     * True from a load-more request until its reply or failure. It lets the failure case undo the
     * page increment.
     */
    private boolean loadMorePending;

    /**
     * Created as an instance field, so it is bound to the thread that builds the activity, which
     * is the main thread. Every list and view change in the cases below therefore runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:  //请求失败
                    // Rolls back only a failed load-more. For example, a failed request for page 3
                    // resets pageNo to 2, so the next pull asks for page 3 again. A failed refresh
                    // keeps page 1.
                    if (loadMorePending && pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    loadMorePending = false;
                    // loadingView is null once the first list reply has removed it, so only the
                    // first load gets the retry view.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:  //网络错误
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.show(DynamicCollectActivity.this, R.string.network_error);
                    break;
                case 1:  //收录列表
                    loadMorePending = false;
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // Stops both refresh indicators before parsing, so they close even when the
                    // server returns an error code.
                    handleListResponse(msg.obj.toString());
                    break;
                case 2:  //点赞
                    String praiseStr = msg.obj.toString();
                    ApiResponse response = new ApiResponse(praiseStr);
                    // A praise reply counts as success only on the literal code "0000".
                    if ("0000".equals(response.getCode())) {
                        // Each praise reply carries the row of its own tap in arg1.
                        praisePosition = msg.arg1;
                        Map itemMap = dataList.get(praisePosition);
                        int praiseCount = 0;
                        if (itemMap.get("praiseCount") != null) {
                            praiseCount = (int) itemMap.get("praiseCount");
                        }
                        // A row with no praiseIden is treated as "1", meaning not yet liked, so a
                        // tap on it counts as a new like.
                        String praiseIden = "1";
                        if (itemMap.get("praiseIden") != null) {
                            praiseIden = itemMap.get("praiseIden").toString();
                        }
                        // The code treats "1" as not liked and "0" as liked. For example,
                        // praiseIden "1" with praiseCount 4 becomes "0" with 5, and "0" with 5
                        // becomes "1" with 4.
                        if ("1".equals(praiseIden)) {
                            updateItemFields("praiseIden", "0", "praiseCount", praiseCount + 1);
                        } else {
                            updateItemFields("praiseIden", "1", "praiseCount", praiseCount - 1);
                        }
                    } else if (ApiResponse.PERMISSION_ERROR.equals(response.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.showToast(response.getMessage());
                    }
                    break;


                case 6:    //删除动态
                    String response6 = msg.obj.toString();
                    ApiResponse apiResponse6 = new ApiResponse(response6);
                    if (ApiResponse.SUCCESS.equals(apiResponse6.getCode())) {

                        // arg1 carries the dataList index of the deleted post.
                        int dynamicPosition1 = msg.arg1;

                        ToastUtil.show(context, "图文动态删除成功!");
                        // Removes the row from the data first, then converts the list index to the
                        // adapter position with toDataPosition. The range-changed call rebinds
                        // every row from that position to the end so their positions stay current.
                        dataList.remove(dynamicPosition1);
                        adapter.notifyItemRemoved(adapter.toDataPosition(dynamicPosition1));
                        adapter.notifyItemRangeChanged(adapter.toDataPosition(dynamicPosition1), adapter.getItemCount() - adapter.toDataPosition(dynamicPosition1));

                    } else if (ApiResponse.PERMISSION_ERROR.equals(apiResponse6.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                // A collect reply only shows a toast and leaves the list unchanged.
                case 3:  //收录
                    String response3 = msg.obj.toString();
                    ApiResponse apiResponse3 = new ApiResponse(response3);
                    if (ApiResponse.SUCCESS.equals(apiResponse3.getCode())) {
                        ToastUtil.show(context, "收录成功~");
                    } else if (ApiResponse.PERMISSION_ERROR.equals(apiResponse3.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.show(context, "很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                case 7:  //关注
                    String followStr = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(followStr);
                    // Toggles follow between "0" and "1" on the row saved in followPosition. Any
                    // other value is left as it is, but the row is still rebound.
                    if ("0000".equals(apiResponse.getCode())) {
                        String follow = String.valueOf(dataList.get(followPosition).get("follow"));
                        if ("0".equals(follow)) {
                            dataList.get(followPosition).put("follow", "1");
                        } else if ("1".equals(follow)) {
                            dataList.get(followPosition).put("follow", "0");
                        }
                        adapter.notifyItemChanged(adapter.toDataPosition(followPosition));
                    } else if (ApiResponse.PERMISSION_ERROR.equals(apiResponse.getCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(recyclerView);
                    } else {
                        ToastUtil.showToast(apiResponse.getMessage());
                    }

                    break;
                case 8:  //屏蔽用户
                    // Dismisses the dialog that blockUser opened, whatever the outcome of the
                    // request.
                    showLoadingDialog(false, "");
                    handleBlockResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The only view registered here is the empty-state button, and it closes the screen.
        switch (v.getId()) {
            case R.id.tv_no_data_click:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order matters here. EventBus is registered before any detail screen can post
        // events, the views are found before setListener uses them, and the adapter exists before
        // the first list reply calls setData.
        super.onCreate(savedInstanceState);
        setStatusBarDarkFont(true);
        setContentView(R.layout.activity_dynamic_collect);
        context = this;
        EventBus.getDefault().register(this);
        initView();  //初始化控件
        setListener();
        initRecyclerView();
        requestCollectList();  //请求收录列表

    }

    private void initView() {
        // A full-page spinner laid over fl_parent. It keeps running until hideLoadingView removes
        // it on the first list reply.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout frameLayout = findViewById(R.id.fl_parent);
        frameLayout.addView(loadingView);
        TextView topic = findViewById(R.id.titleTt);
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // initRefreshLayout comes from the base class and configures the refresh layout before
        // listeners are attached.
        refreshLayout.setFloatRefresh(true);
        initRefreshLayout(refreshLayout);
        noDataLayout = findViewById(R.id.ll_no_data);
        noDataButton = findViewById(R.id.tv_no_data_click);
        topic.setText("收录的动态");
    }

    private void setListener() {
        noDataButton.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(this::reloadData);
        // A pull-down resets to page 1, which makes the reply replace the list. A pull-up moves to
        // the next page and sets loadMorePending so the failure case can roll it back.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestCollectList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo = pageNo + 1;
                loadMorePending = true;
                requestCollectList();
            }
        });
        recyclerView.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * Retry from the loading view always restarts at page 1.
     */
    private void reloadData() {
        pageNo = 1;
        requestCollectList();
    }

    //网络请求
    //1.请求收录列表
    private void requestCollectList() {
        try {
            // The request carries the token, the current time, the page number and a fixed page
            // size of 15. Its reply is posted to messageHandler with what 1.
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            response.put("token", token);
            String currentTime = GlobalUtil.getCurrentTime();
            response.put("currentTime", currentTime);
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 15);
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.dubbing.example/api/app/v1/dynamic/dynamicCollectList", messageHandler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initRecyclerView() {
        //去除动画效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The item-animator cast above assumes the default animator, a SimpleItemAnimator. Turning
        // off change animations lets the single-row notifies after a like or follow rebind in
        // place.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DynamicBaseAdapter(this);
        adapter.setRecycledViewPool(recyclerView.getRecycledViewPool());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 6)).drawLastRowAfter(true));
        recyclerView.setAdapter(adapter);
        adapter.setOnMoreListener(new DynamicAdapterListener(this));
        // Wiring goes by the code, not the setter names: the comment listener follows the author,
        // the detail listener opens the operate menu, and the share listener opens the post's
        // detail screen.
        adapter.setCommentListener(this::followUser);  //关注用户
        adapter.setLikeListener(this::praiseDynamic);  //点赞
        adapter.setDetailListener(this::showOperateMenu);
        adapter.setShareListener(this::openDynamicDetail);
        adapter.setOnHeaderListener(new DynamicAdapterEventListener(this));
        // A row's item click opens the hide-user popup. The adapter's name argument is passed on
        // as the user id to block.
        adapter.setItemClickListener((position, name, view) -> onMoreClick(position, name, view));
    }


    //处理动态列表数据
    private void handleListResponse(String responseStr) {
        // Removes the loading view on every list reply, whether it succeeded or not.
        hideLoadingView();
        ApiResponse response = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> listMap;
            // A successful reply without a data list is treated as an empty page.
            if (response.getDataList() == null) {
                listMap = new ArrayList<>();
            } else {
                listMap = response.getDataList();
            }
            // First successful reply. An empty result disables both pull gestures and keeps the
            // empty-state layout as declared in the layout file. A non-empty result hides that
            // layout.
            if (dataList == null) {
                if (listMap.size() == 0) {
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                dataList = listMap;
                adapter.setData(listMap);
            } else {
                // A later page-1 reply from refresh or retry replaces the contents in place. If it
                // is empty, it shows the empty state and turns off both gestures.
                if (pageNo == 1) {
                    dataList.clear();
                    dataList.addAll(listMap);
                    adapter.notifyDataSetChanged();
                    if (listMap.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A load-more reply appends its rows. An empty page only shows the "no more
                    // data" toast.
                    dataList.addAll(listMap);
                    adapter.notifyDataSetChanged();
                    if (listMap.size() == 0) {
                        ToastUtil.show(this, "没有更多数据了~");
                    }
                }
            }
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    //处理屏蔽结果
    private void handleBlockResponse(String responseStr) {
        ApiResponse response = new ApiResponse(responseStr);
        // On success, the blocked row is removed from dataList and the rows from its adapter
        // position to the end are rebound.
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
        } else if (ApiResponse.PERMISSION_ERROR.equals(response.getCode())) {
            // Unlike the other permission branches, this one opens the login popup without a
            // toast.
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleOperateItem(int tag) {
        // The tag is the id of the chosen OperateItem: 1 shares to a friend, 2 shares to a circle,
        // 10 is "don't show", 11 reports the post and 12 deletes it. Every branch that uses the
        // row checks first that a user id is stored.
        if (1 == tag) {  //分享给好友
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                // The images field holds JSON text for a list of image maps. A missing field
                // becomes an empty string, which Gson parses to null, so no share screen opens for
                // a post without images.
                String imgListStr = null ==
                        dataList.get(operatePosition).get("images") ? "" :
                        dataList.get(operatePosition).get("images").toString();
                Gson gson = new Gson();
                List<Map<String, Object>> imgList = gson.fromJson(
                        imgListStr, List.class);
                String imageUrl = "";
                if (imgList != null && !imgList.isEmpty()) {
                    // The first image's smallUrl is the share thumbnail. If it is missing, the
                    // thumbnail stays an empty string.
                    Map<String, Object> imageMap = imgList.get(0);
                    if (null != imageMap.get("smallUrl")) {
                        imageUrl = imageMap.get("smallUrl").toString();
                    }
                    // dynamicId, content, userName and headPicture must all be present on the row,
                    // because toString is called on each to build the IM share message.
                    String dynamicMessage = TIMSendMessageUtils.getShareDynamicMessage((String) dataList.get(operatePosition).get("dynamicId").toString(),
                            (String) dataList.get(operatePosition).get("content").toString(),
                            (String) dataList.get(operatePosition).get("userName").toString(),
                            (String) dataList.get(operatePosition).get("headPicture").toString(),
                            imageUrl);
                    // Opens the fan picker with the prebuilt message, so the chosen friends
                    // receive the post as an IM message.
                    FansSelectActivity.startShare(this, "选择分享", true, dynamicMessage, false,"");

                }
            } else {   //登陆
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (2 == tag) {   //分享到圈子
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                String imgListStr = null == dataList.get(operatePosition).get("images") ? "" : dataList.get(operatePosition).get("images").toString();
                Gson gson = new Gson();
                List<Map<String, Object>> imgList = gson.fromJson(
                        imgListStr, List.class);
                String imageUrl = "";
                if (imgList != null && !imgList.isEmpty()) {
                    Map<String, Object> imageMap = imgList.get(0);
                    if (null != imageMap.get("smallUrl")) {
                        imageUrl = imageMap.get("smallUrl").toString();
                    }
                    String dynamicMessage = TIMSendMessageUtils.getShareDynamicMessage((String) dataList.get(operatePosition).get("dynamicId").toString(),
                            (String) dataList.get(operatePosition).get("content").toString(),
                            (String) dataList.get(operatePosition).get("userName").toString(),
                            (String) dataList.get(operatePosition).get("headPicture").toString(),
                            imageUrl);
                    // Builds the same message as tag 1 and hands it to the circle-share screen.
                    Intent intent = ShareChooseListActivity.createShareIntent(DynamicCollectActivity.this, true, dynamicMessage);
                    startActivity(intent);
                }
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (10 == tag) {  //不看
            if (TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (11 == tag) {   //举报
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserId())) {
                // Reporting needs only the post id. It opens DynamicReportActivity with a fixed
                // type argument of 0.
                String dynamicId = dataList.get(operatePosition).get("dynamicId").toString();
                DynamicReportActivity.start(context, dynamicId, 0);
            } else {
                new LoginPopupWindow(this).show(recyclerView);
            }
        } else if (12 == tag) {   //删除
            LogUtil.e("删除操作");
        }
    }

    //2.关注网络请求
    private void dynamicDetailFocus(String createId) {
        // The follow reply is delivered to messageHandler with what 7, where followPosition picks
        // the row to toggle.
        ActionRequests.followUser(messageHandler, createId, 7);
    }

    private void showBlackListPopup(View view, String userId, int position) {
        @SuppressLint("InflateParams") View popupView = View.inflate(this, R.layout.popupwind_dynamic_black_list_operation,
                null);
        LinearLayout layout = popupView.findViewById(R.id.ll_no_look);
        // The popup is half the screen wide. It is shifted left by that half width minus 25dp and
        // down 8dp from the anchor. For example, on a 1080px screen at density 3, the x offset is
        // -540 + 75 = -465px.
        int width = ScreenUtils.getScreenWidth();
        int halfWidth = width / 2;

        // Being focusable together with the transparent background lets a touch outside dismiss
        // the popup, and dismissing restores the window alpha through restoreWindowAlpha.
        PopupWindow mPopupWindow = new PopupWindow(popupView, halfWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(this::restoreWindowAlpha);
        layout.setOnClickListener(v -> showBlockConfirmDialog(mPopupWindow, position, userId, v));
        // Dims the activity window to 70% while the popup is open.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        mPopupWindow.showAsDropDown(view, 0 - halfWidth + DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 8));
    }

    private void showBlockConfirmDialog(PopupWindow popupWindow, int position, String userId, View view) {
        // The popup is dismissed first, which restores the alpha, and then the confirmation dialog
        // opens with cancel and confirm buttons.
        popupWindow.dismiss();
        GeneralUtils.showToastDialog(this, "", "确定不看该用户动态？", "取消", "确定",
                (dialog, which) -> onBlockConfirmed(position, userId, dialog, which));
    }

    private void onBlockConfirmed(int position, String userId, DialogInterface dialog, int which) {
        // Stores the row before the request, because handleBlockResponse reads blockPosition when
        // the reply arrives.
        blockPosition = position;
        dialog.dismiss();
        blockUser(userId);
    }

    private void restoreWindowAlpha() {
        PopUpWindowUtil.setBackgroundAlpha(this, 1f);
    }

    //屏蔽网络请求
    private void blockUser(String blackForbidUserId) {
        // The "处理中" dialog stays up until case 8 dismisses it.
        showLoadingDialog(true, "");
        ActionRequests.blackListUser(blackForbidUserId, messageHandler, 8, getRequestTag());
    }

    private void onOperateItemSelected(OperateItem operateItem) {
        // The menu item's id becomes the tag that handleOperateItem switches on.
        int codeValue = operateItem.getId();
        handleOperateItem(codeValue);
    }

    private void onMoreClick(int position, String name, View v) {
        // Passes the adapter's name argument as the user id, and the anchor view positions the
        // popup.
        showBlackListPopup(v, name, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent msg) { // 接收参数为传递的实体类
        // Posted by the detail screen. dynamicPosition is the row opened in openDynamicDetail.
        String eventStr = msg.getAction();
        if ("dynamic.del".equals(eventStr)) {

            if (dataList != null) {
                dataList.remove(dynamicPosition);
                adapter.notifyItemRemoved(dynamicPosition);
                adapter.notifyItemRangeChanged(dynamicPosition, adapter.getItemCount());
            }

            // When the last row is removed, the empty state is shown and both pull gestures are
            // disabled, the same as an empty first page.
            if (dataList != null && dataList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadmore(false);
            }

        } else if ("dynamic.refresh".equals(eventStr)) {

            if (dataList != null) {

                // Copies the detail screen's follow, praise flag and praise count onto the row so
                // the list matches what the user changed there.
                String follow = msg.getFollow();
                String praiseIden = msg.getPraiseIden();
                int praiseCount = msg.getPraiseCount();

                dataList.get(dynamicPosition).put("follow", follow);
                dataList.get(dynamicPosition).put("praiseIden", praiseIden);
                dataList.get(dynamicPosition).put("praiseCount", praiseCount);
                // Any exception from the notify is printed and logged, and the event is otherwise
                // ignored.
                try {
                    adapter.notifyItemChanged(dynamicPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(e.toString());
                }
            }

        }
    }

    //显示/隐藏加载中的dialog
    private void showLoadingDialog(boolean mIsShow, String title) {
        // Returns early once the activity is finishing, so no dialog is shown on or dismissed from
        // a closing window.
        if (isFinishing()) {
            return;
        }
        // A hide request before any dialog exists does nothing, so no dialog is created just to be
        // dismissed.
        if (!mIsShow && loadingDialog == null) {
            return;
        }

        // Created lazily with a default title. A later empty title keeps whatever title was set
        // last.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }

        if (mIsShow) {
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(title);
            }
            // Calling show again while the dialog is already showing is skipped, so repeated show
            // requests leave one dialog on screen.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Writes both keys on the praisePosition row and rebinds only that row. The first key is
     * always praiseIden and the second praiseCount.
     */
    private void updateItemFields(String followKey, String Value, String countKey, int countValue) {
        dataList.get(praisePosition).put(followKey, Value);
        dataList.get(praisePosition).put(countKey, countValue);
        adapter.notifyItemChanged(adapter.toDataPosition(praisePosition));
    }

    /**
     * Row whose detail screen was opened last. The del and refresh events apply to this row.
     */
    private int dynamicPosition;

    /**
     * dynamicId must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private void openDynamicDetail(int position, String dynamicId) {
        dynamicPosition = position;
        Intent intent = DynamicDetailActivity.createIntent(context, Integer.parseInt(dynamicId), "flag");
        startActivity(intent);
    }

    private void showOperateMenu(int position) {
        operatePosition = position;
        // The menu's choices come back through onOperateItemSelected, which reads operatePosition
        // set just above.
        OperatePopupWindow popupWindow = new OperatePopupWindow(this, 0);
        popupWindow.setOperateListener(this::onOperateItemSelected);
        popupWindow.show(recyclerView);
    }


    //关注
    private void followUser(int position) {
        // Requires a stored user id, otherwise the login popup opens. The row's createId is
        // compared with the user's own id so users cannot follow themselves.
        String userId = SettingUtil.getUserInfo(context).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            String blackForbidUserId = dataList.get(position).get("createId").toString();
            if (userId.equals(blackForbidUserId)) {
                ToastUtil.show(DynamicCollectActivity.this, "不必关注自己~");
            } else {
                followPosition = position;
                dynamicDetailFocus(blackForbidUserId);  //关注网络请求
            }

        } else {
            new LoginPopupWindow(DynamicCollectActivity.this).show(recyclerView);
        }
    }

    //点赞
    private void praiseDynamic(int position, String type) {
        // Without a stored user id, the login popup opens and no request is sent. The type string
        // is passed through to the praise request unchanged.
        String userId = SettingUtil.getUserInfo(context).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            Map itemMap = dataList.get(position);
            String dynamicId = itemMap.get("dynamicId").toString();
            praisePosition = position;
            requestPraise(dynamicId, type);
        } else {
            new LoginPopupWindow(context).show(recyclerView);
        }
    }

    /**
     * Captures the row when the request is made and stamps it into arg1 of the what-2 reply. For
     * example, if rows 3 and 5 are tapped before any reply, the first reply still carries 3 even
     * though praisePosition is already 5.
     */
    private void requestPraise(String dynamicId, String type) {
        final int position = praisePosition;
        ActionRequests.praiseDynamic(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message because the looper recycles the original after handleMessage
                // returns. The copy can then be re-posted safely to messageHandler.
                Message reply = Message.obtain(msg);
                if (reply.what == 2) {
                    reply.arg1 = position;
                }
                messageHandler.sendMessage(reply);
            }
        }, dynamicId, 2);
    }

    /**
     * 隐藏正在加载的view
     */
    private void hideLoadingView() {
        // Runs its body only once. After the view is removed and the field set to null, later list
        // replies skip it, and failures pass null to NetRequestFailManager.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            // Stops the adapter's media playback when the screen goes to the background.
            adapter.stopPlayback();
        }
    }
}
