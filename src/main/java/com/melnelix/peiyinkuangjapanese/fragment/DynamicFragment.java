/*
 * Shows a paged list of posts in a RecyclerView in one of three modes picked by the "itemType"
 * argument: home follow, circle, or one user's own posts. It loads pages over HTTP and applies
 * follow, praise, collect, report, block and delete actions to single items. Every request reports
 * back through the one Handler, which dispatches on msg.what: 1 list page, 0 and -1 failures, 7
 * follow, 2 praise, 3 collect, 8 block, 6 delete, 100 login reload. dataList holds the item maps,
 * and the position fields saved when an action starts decide which item a response updates.
 * onResume runs the first load once, and mode 0 can first show a cached response text; refresh and
 * load-more then move pageNo, while EventBus events update or remove the last opened item.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicReportActivity;
import com.melnelix.peiyinkuangjapanese.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import imageloader.ImageLoader;

import listener.FollowClickListener;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

import callback.OnItemClickListener;

/**
 * @describe 动态页面(首页关注，圈子）
 */
@SuppressLint({"WrongConstant"})
public class DynamicFragment extends BaseFragment implements View.OnClickListener {
    private TwinklingRefreshLayout refreshLayout;
    private DynamicRcvAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView goTopButton;
    private FrameLayout loadingContainer;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private View noLoginView;
    private PageLoadingView loadingView;
    // Set in onAttach before super is called, and used for toasts, animations, the adapter and
    // starting activities.
    private Context hostContext;
    // One-based page index sent as "pageno". Refresh, login and the publish event set it back to
    // 1; load-more raises it before the request, and undoLoadMorePage lowers it again when that
    // page fails.
    private int pageNo = 1;
    //加载更多请求是否未返回
    private boolean loadMorePending = false;
    // Stays null until the first successful list response. handleListResponse uses that null to
    // tell the very first load from later ones. The same reference is passed to the adapter
    // through setmData.
    private List<Map<String, Object>> dataList;
    // True until the first onResume has started loading. While it is true, pull-to-refresh and the
    // login message do nothing.
    private boolean firstLoad = true;
    // barVisible records the last title bar state that was requested. scrollEnabled latches to
    // false after one toggle and returns to true only on a finger-up over the list, so one drag
    // toggles the bar at most once.
    private boolean barVisible = true, scrollEnabled = true;
    private View rootView;
    private int itemType = 0;            // 0-首页关注 1-圈子动态 2-我的动态
    // Running sum of vertical scroll deltas in pixels since the last backToTop, compared with a
    // 250 threshold to decide on the go-to-top button.
    private int scrollOffset = 0;
    // Flag changed by toggleGoTopButton and set back to true by backToTop. The scroll listener
    // checks it before asking for the button to be shown or hidden.
    private boolean goTopVisible = true;
    private LoadingMoreDialog2 loadingDialog;

    // Each field is written when an action starts and read when its response arrives. Only one
    // position per kind is kept, so a second action of the same kind sent before the first returns
    // overwrites it.
    private int followPosition, praisePosition, operatePosition, deletePosition;
    // Set on item click. The "dynamic.refresh" and "dynamic.del" events apply to this row.
    private int clickPosition; // 本次点击item的位置
    // createId is sent only in mode 2, and it is set to the current user id on the first resume
    // and after login. friendId is set to "0" in mode 1 and is sent as "friend" whenever it is
    // non-empty.
    private String createId;
    private String friendId;

    // 处理消息
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ApiResponse apiResponse;
            switch (msg.what) {
                // A list page arrived. The pending load-more flag is cleared after handling, so a
                // later failure cannot step the page back a second time.
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    String result = msg.obj.toString();
                    handleListResponse(result);
                    loadMorePending = false;
                    break;
                // Network error: a toast is shown and the list and page state are left as they
                // are.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.show(hostContext, R.string.network_error);
                    break;
                // Request failure carrying a code in arg1. A pending load-more page is stepped
                // back, and the loading view and code are handed to NetRequestFailManager.
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    undoLoadMorePage();
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // Follow response. On "0000" the stored "follow" value of the item at
                // followPosition flips between "0" and "1"; any other stored value is left alone.
                case 7:
                    apiResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        String follow = String.valueOf(dataList.get(followPosition).get("follow"));
                        if ("0".equals(follow)) {
                            dataList.get(followPosition).put("follow", "1");
                        } else if ("1".equals(follow)) {
                            dataList.get(followPosition).put("follow", "0");
                        }
                        // This returns null for a row that is not laid out, and the instanceof
                        // check also rejects null, so off-screen rows only get the map change.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(followPosition);
                        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
                            DynamicRcvAdapter.ContentViewHolder contentViewHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
                            // The text and background are picked from the value read before the
                            // flip, not from the new stored one.
                            if ("0".equals(follow)) {
                                contentViewHolder.tvFollow.setText("+关注");
                                contentViewHolder.tvFollow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            } else if ("1".equals(follow)) {
                                contentViewHolder.tvFollow.setText("已关注");
                                contentViewHolder.tvFollow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }
                    } else if (ApiResponse.NO_PERMISSION.equals(apiResponse.getCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                        LoginUtil.out();
                    }
                    break;
                // Praise response. A missing "praiseIden" counts as "1" (not praised) and a
                // missing count as 0. For example, with "1" and a count of 5, the item becomes "0"
                // with a count of 6. The (int) cast expects the stored count to be an Integer.
                case 2:
                    String response = msg.obj.toString();
                    apiResponse = new ApiResponse(response);
                    if ("0000".equals(apiResponse.getCode())) {
                        Map<String, Object> itemMap = dataList.get(praisePosition);
                        int count = 0;
                        if (itemMap.get("praiseCount") != null) {
                            count = (int) itemMap.get("praiseCount");
                        }
                        String praiseIden = itemMap.get("praiseIden") == null ? "1" : itemMap.get("praiseIden").toString();
                        if ("1".equals(praiseIden)) {
                            // 点赞成功
                            updatePraiseState("praiseIden", "0", "praiseCount", count + 1);
                        } else {
                            // 取消点赞
                            updatePraiseState("praiseIden", "1", "praiseCount", count - 1);
                        }
                    } else if (ApiResponse.NO_PERMISSION.equals(apiResponse.getCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.showToast(apiResponse.getMessage());
                    }
                    break;
                // Collect response: only a toast is shown, and no item state changes.
                case 3:
                    // 收录
                    String str = msg.obj.toString();
                    LogUtil.e("收录结果", str);
                    apiResponse = new ApiResponse(str);
                    if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
                        ToastUtil.show(hostContext, "收录成功~");
                    } else if (ApiResponse.NO_PERMISSION.equals(apiResponse.getCode())) {
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.show(hostContext, "很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                // Block response: the loading dialog shown by sendBlock is closed first, then the
                // row saved in deletePosition is handled.
                case 8:
                    // 显示结果
                    showLoading(false, "");
                    handleBlockResponse(msg.obj.toString());
                    break;
                // Delete response: the row index travels in msg.arg1 rather than in a field, and
                // the adapter removes that row on success.
                case 6:
                    String delResponse = msg.obj.toString();
                    LogUtil.e("删除动态:" + delResponse);
                    ApiResponse ar = new ApiResponse(delResponse);
                    if (ApiResponse.SUCCESS.equals(ar.getCode())) {
                        int position = msg.arg1;
                        ToastUtil.show(hostContext, "图文动态删除成功!");
                        adapter.removeData(position);
                    } else if (ApiResponse.NO_PERMISSION.equals(ar.getCode())) {
                        ToastUtil.show(hostContext, R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.show(hostContext, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                // Posted by onLoginEvent. It is ignored before the first load, and otherwise it
                // reloads page 1 with the adapter's user id updated.
                case 100:
                    if (!firstLoad) {
                        pageNo = 1;
                        if (adapter != null) {
                            // 登录后更新adapter内的userId
                            adapter.initUserId();
                        }
                        // 登录成功更新
                        if (itemType == 2) {
                            // 动态界面
                            createId = SettingUtil.getUserId();
                        }
                        // Mode 0 reloads whether logged in or not. Modes 1 and 2 reload only when
                        // checkLoginState finds a token, and that call also shows or hides the
                        // not-logged-in view.
                        if (itemType == 0) {
                            // 首页关注固定加载数据
                            loadDynamicList();
                        } else {
                            if (!checkLoginState()) {
                                // 圈子动态和我的动态，未登录状态需要有判定
                                loadDynamicList();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 列表操作项（分享，收藏）点击处理
     *
     * @param optionType
     */
    private void onOperateItem(int optionType) {
        // Option ids come from OperatePopupWindow items. 1 shares to a fan selection screen and 2
        // to a chat list; both need a user id and a first image. 10 collects and 11 reports; both
        // need a token. 12 only logs. Every other id does nothing.
        if (optionType == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                // 分享给好友
                String imageStr = dataList.get(operatePosition).get("images") == null ? "" : dataList.get(operatePosition).get("images").toString();
                // With a raw List.class, Gson turns each JSON object into a map. An absent
                // "images" value becomes "", which Gson parses to null, so in that case nothing is
                // shared.
                List<Map<String, String>> imageList = new Gson().fromJson(imageStr, List.class);
                if (imageList != null && !imageList.isEmpty()) {
                    Map<String, String> imageMap = imageList.get(0);
                    String imageUrl = imageMap.get("smallUrl") == null ? "" : imageMap.get("smallUrl").toString();
                    // Each field is read with toString, so "dynamicId", "content", "userName" and
                    // "headPicture" must be present in the item map.
                    String message = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(operatePosition).get("dynamicId").toString(), dataList.get(operatePosition).get("content").toString(), dataList.get(operatePosition).get("userName").toString(), dataList.get(operatePosition).get("headPicture").toString(), imageUrl);
                    FansSelectActivity.startShare(hostContext, "选择分享", true, message, false, "");
                }
            } else {
                showLoginPopup();
            }
        } else if (optionType == 2) {
            // 分享给朋友
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                String imageStr = dataList.get(operatePosition).get("images") == null ? "" : dataList.get(operatePosition).get("images").toString();
                List<Map<String, String>> imageList = new Gson().fromJson(imageStr, List.class);
                if (imageList != null && !imageList.isEmpty()) {
                    Map<String, String> imageMap = imageList.get(0);
                    String imageUrl = imageMap.get("smallUrl") == null ? "" : imageMap.get("smallUrl").toString();
                    String message = TIMSendMessageUtils.getShareDynamicMessage(dataList.get(operatePosition).get("dynamicId").toString(), dataList.get(operatePosition).get("content").toString(), dataList.get(operatePosition).get("userName").toString(), dataList.get(operatePosition).get("headPicture").toString(), imageUrl);
                    startActivity(ShareChooseListActivity.createIntent(hostContext, true, message));
                }
            } else {
                showLoginPopup();
            }
        } else if (optionType == 10) {
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                saveCollect(dataList.get(operatePosition).get("dynamicId").toString());//收录
            } else {
                showLoginPopup();
            }
        } else if (optionType == 11) {
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                DynamicReportActivity.start(hostContext, dataList.get(operatePosition).get("dynamicId").toString(), 0);// 举报
            } else {
                showLoginPopup();
            }
        } else if (optionType == 12) {
            LogUtil.e("删除操作");
        }
    }

    /**
     * 获取动态列表
     */
    private void loadDynamicList() {
        // Builds the page request: the token if there is one, "createId" only in mode 2, "friend"
        // when it is set, then the time, page number and a page size of 15. The response comes
        // back as message 1. Any exception is printed and swallowed, and no message is posted
        // then.
        try {
            ApiResponse requestMsg = new ApiResponse();
            String token = SettingUtil.getUserInfo(hostContext).getUserToken();
            if (!TextUtils.isEmpty(token)) {
                requestMsg.put("token", token);
            }
            if (itemType == 2) {
                // 我的动态
                if (!TextUtils.isEmpty(createId)) {
                    requestMsg.put("createId", createId);
                }
            }
            if (!TextUtils.isEmpty(friendId)) {
                requestMsg.put("friend", friendId);
            }
            requestMsg.put("currentTime", GlobalUtil.getCurrentTime());
            requestMsg.put("pageno", pageNo);
            // This 15 must match the 15 used in handleListResponse to decide whether another page
            // may exist.
            requestMsg.put("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(requestMsg.toJson(), "https://api.app.example/api/app/v1/dynamic/dynamicList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注
     * @param followId
     */
    private void sendFollow(String followId) {
        // The result comes back to the handler as message 7, and followPosition must already be
        // set by the caller.
        ActionRequests.follow(handler, followId, 7);
    }

    // The adapter's operation callback passes its second argument here, and it is used as the id
    // to block.
    private void showMoreMenu(int position, String itemMap, View anchorView) {//更多操作
        showBlockPopup(anchorView, itemMap, position);

    }

    /**
     * 恢复背景透明度
     */
    private void restoreBackgroundAlpha() {
        // Undoes the 0.7 dimming applied by showBlockPopup when its popup closes.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 1);
    }

    /**
     * 确定拉黑
     */
    private void onBlockConfirm(int position, String blockId, DialogInterface dialog, int clickPosition) {
        // The position is saved before the request so that the block response (message 8) knows
        // which row to remove.
        deletePosition = position;
        dialog.dismiss();
        sendBlock(blockId);
    }

    /**
     * 拉黑
     */
    private void onBlockClick(PopupWindow popupWindow, int position, String blockId, View view) {
        // 不看他
        popupWindow.dismiss();
        // The lambda receives the dialog and an index from GeneralUtils and forwards both,
        // together with the captured position and id, to onBlockConfirm.
        GeneralUtils.showToastDialog(getContext(), "", "确定不看该用户动态？", "取消", "确定", (dialog, clickPosition) -> onBlockConfirm(position, blockId, dialog, clickPosition));
    }

    /**
     * 拉黑
     * @param blackId
     */
    private void sendBlock(String blackId) {
        // The dialog opened here is closed by message 8 before the response is read.
        showLoading(true, "");
        ActionRequests.block(blackId, handler, 8, getCurrTag());
    }

    /**
     * 点赞
     * @param dynamicId 动态ID
     * @param flag
     */
    private void sendPraise(String dynamicId, String flag) {
        // The direction of the change is worked out when message 2 arrives, from the praiseIden
        // stored in the item at praisePosition.
        ActionRequests.praise(handler, dynamicId, 2);
    }

    /**
     * 收藏
     * @param dynamicId 动态ID
     */
    private void saveCollect(String dynamicId) {
        // The token is read without a check because the only caller, option 10, checks it first.
        // The result comes back as message 3.
        try {
            ApiResponse rm = new ApiResponse();
            rm.put("token", SettingUtil.getUserInfo(hostContext).getUserToken());
            rm.put("currentTime", GlobalUtil.getCurrentTime());
            rm.put("dynamicId", dynamicId);
            HttpUtil.sendPostEncode(rm.toJson(), "https://api.app.example/api/app/v1/dynamic/saveDynamicCollect", handler, 3, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs once, guarded by the null check, and onResume calls it before any list response is
    // handled. Turning off change animations means notifyItemChanged rebinds a row without the
    // default cross-fade; the cast requires the list's item animator to be a SimpleItemAnimator.
    private void initAdapter() {
        if (adapter == null) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            adapter = new DynamicRcvAdapter(hostContext);
            adapter.setRecycledViewPool(recyclerView.getRecycledViewPool());
            recyclerView.setHasFixedSize(true);
            // Up to 15 recycled views of type 1 are kept, the same number as one page.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 15);
            recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(getContext(), 6)).drawLastRowAfter(true));
            recyclerView.setAdapter(adapter);
            // 关注
            adapter.setFollowListener(new FollowClickListener() {
                @Override
                public void onFollowClick(int position) {
                    // Requires a logged-in user and refuses to follow one's own "createId". Only
                    // then is the position saved and the request sent.
                    String userId = SettingUtil.getUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        String followId = dataList.get(position).get("createId").toString();
                        if (userId.equals(followId)) {
                            ToastUtil.show(hostContext, "不必关注自己~");
                            return;
                        }
                        followPosition = position;
                        sendFollow(followId);
                    } else {
                        showLoginPopup();
                    }
                }
            });
            // 点赞
            adapter.setPraiseListener(new DynamicRcvAdapter.ActionClickListener() {
                @Override
                public void onAction(int position, String praiseIden) {
                    // The position is saved before sending because the praise response has no
                    // other way to find the item.
                    if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                        Map<String, Object> itemMap = dataList.get(position);
                        praisePosition = position;
                        sendPraise(itemMap.get("dynamicId").toString(), praiseIden);
                    } else {
                        showLoginPopup();
                    }
                }
            });
            // 分享
            adapter.setMoreActionsListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // 分享
                    operatePosition = position;
                    //操作按钮弹框
                    OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 0);
                    popupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                        @Override
                        public void onOperate(OperateItem item) {
                            onOperateItem(item.getId());
                        }
                    });
                    popupWindow.show(recyclerView);
                }
            });
            // item点击
            adapter.setItemClickListener(new DynamicRcvAdapter.ActionClickListener() {
                @Override
                public void onAction(int position, String dynamicId) {
                    // Saved so later DynamicEvent updates from the detail screen land on this row.
                    // Integer.parseInt throws on a non-numeric id.
                    clickPosition = position;
                    hostContext.startActivity(DynamicDetailActivity.createIntent(hostContext, Integer.parseInt(dynamicId), ""));
                }
            });
            // 拉黑
            adapter.setOperationListener((position, itemMap, view) -> showMoreMenu(position, itemMap, view));
        }
    }

    /**
     * 列表数据回调处理
     */
    private synchronized void handleListResponse(String result) {
        // Runs from message 1 and from onResume with cached text. There are three paths: a null
        // dataList means the first load (remove the loading view, set the data), page 1 means a
        // refresh (replace the data), and later pages are appended through adapter.addAll without
        // reassigning dataList.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> list;
            // A null list is treated as empty, so an empty first page shows the empty view and an
            // empty later page only shows a toast.
            if (response.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = response.getList();
            }
            if (dataList == null) {
                // 第一次加载界面
                loadingContainer.removeAllViews();
                loadingContainer.setVisibility(View.GONE);
                if (loadingView != null) {
                    loadingView.stopLoading();
                    loadingView = null;
                }
                dataList = list;
                adapter.setmData(list);
                if (list.size() == 0) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                }
            } else {
                // 列表刷新操作，页码第一页
                if (pageNo == 1) {
                    dataList = list;
                    // 重新赋值dataList后，同步设置给adapter
                    if (adapter != null) {
                        adapter.setmData(dataList);
                    }
                    if (list.size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // 加载更多数据，如果此时当前数据为空，弹窗提示
                    adapter.addAll(list);
                    if (list.size() == 0) {
                        ToastUtil.show(hostContext, "没有更多数据了~");
                    }
                }
            }
            // A short page ends paging. For example, 15 items keep load-more on, while 7 items
            // turn it off and make the adapter show its bottom view.
            refreshLayout.setEnableLoadmore(list.size() >= 15);
            refreshLayout.setAutoLoadMore(list.size() >= 15);
            if (adapter != null) {
                // 设置显示为 滑到底部已显示全部
                adapter.showBottomView(list.size() < 15);
            }
            // The raw response text is cached per user id only for page 1 in mode 0 once firstLoad
            // is false. Handling the cached text inside the first onResume therefore never saves
            // it again, while the first network page, which arrives after firstLoad is cleared, is
            // saved.
            if (!firstLoad && pageNo == 1 && itemType == 0) {
                // 首页关注 且需要保存记录
                Context appContext = MyApplication.getAppContext();
                String userId = SettingUtil.getUserInfo(appContext).getUserId();
                SettingUtil.setDynamicResponse(userId, appContext, result);
            }
        } else {
            // On error the loading view is removed and the current list stays as it was; a
            // load-more page number is stepped back.
            undoLoadMorePage();
            ToastUtil.show(hostContext, response.getMessage());
            loadingContainer.removeAllViews();
            loadingContainer.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.stopLoading();
                loadingView = null;
            }
        }
    }

    private void undoLoadMorePage() {
        // Only a page raised by onLoadMore is stepped back. For example, page 3 becomes 4 on
        // load-more, and if that request fails it goes back to 3; a refresh at page 1 is never
        // lowered.
        if (loadMorePending && pageNo > 1) pageNo -= 1;
        loadMorePending = false;
    }

    /**
     * 界面监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        // 列表滑动的时候，实现顶部bar隐藏，回到顶部view 显示 / 隐藏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Deltas of 10 pixels or less still add to the offset but never toggle the bar.
                scrollOffset += dy;
                // Scrolling down by more than 10 pixels hides the bar once, and scrolling up by
                // more than 10 shows it once. Each toggle clears scrollEnabled until the next
                // finger-up.
                if (dy > 10) {
                    if (barVisible && scrollEnabled) {
                        // 显示状态改变为隐藏状态，需要向下滑动
                        barVisible = false;
                        scrollEnabled = false;
                        setTitleBarVisible(false);
                        if (scrollOffset > 250 && !goTopVisible) {
                            toggleGoTopButton(false);
                        }
                    }
                } else if (dy < -10) {
                    if (!barVisible && scrollEnabled) {
                        // 隐藏状态改变为显示状态，需要向上滑动
                        barVisible = true;
                        scrollEnabled = false;
                        setTitleBarVisible(true);
                        if (scrollOffset > 250 && goTopVisible) {
                            toggleGoTopButton(true);
                        }
                    }
                }
                // Near the top, the go-to-top button is asked to hide whenever the flag is false,
                // whatever the scroll direction.
                if (scrollOffset < 250) {
                    if (!goTopVisible) {
                        toggleGoTopButton(false);
                    }
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the RecyclerView. This listener only re-arms
                // the one-toggle latch on finger-up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollEnabled = true;
                }
                return false;
            }
        });
        // 刷新回调
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page number goes up before the request. A failed page is rolled back.
                pageNo++;
                loadMorePending = true;
                loadDynamicList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh is ignored until the first onResume has run, and then it always reloads
                // from page 1.
                if (!firstLoad) {
                    pageNo = 1;
                    loadDynamicList();
                }
            }
        });
        // Clicks from these views go to onClick, which handles only the ids it tests for.
        emptyLayout.setOnClickListener(this);
        noLoginView.setOnClickListener(this);
    }

    /**
     * 显示/隐藏空数据布局
     */
    private void showEmptyView(boolean show) {
        // Showing the empty view also hides the refresh layout, so pull-to-refresh is not
        // available while it is visible. An itemType other than 0 to 2 keeps the previous empty
        // text but still hides the list.
        if (show) {
            if (itemType == 0) {
                // 关注空
                emptyText.setText("暂无内容");
                emptyIcon.setImageResource(R.mipmap.icon_no_content);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // 圈子的空，或者我的界面时，数据为null
                if (itemType == 1) {
                    emptyText.setText("你关注的人，没留下只言片语");
                    emptyIcon.setImageResource(R.mipmap.icon_no_content);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (itemType == 2) {
                    emptyText.setText("暂无内容");
                    emptyIcon.setImageResource(R.mipmap.icon_no_content);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理拉黑情况
     */
    private void handleBlockResponse(String result) {
        // On success the row saved in deletePosition by onBlockConfirm is removed. A permission
        // error opens the login popup instead of logging out as the other handlers do.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            ToastUtil.showToast("操作成功!");
            if (adapter != null) {
                adapter.removeData(deletePosition);
            }
        } else {
            if (ApiResponse.NO_PERMISSION.equals(response.getCode())) {
                new LoginPopupWindow(getContext()).show(recyclerView);
            } else {
                ToastUtil.showLongToast(response.getMessage());
            }
        }
    }

    // Writes both values into the item at praisePosition. If that row is bound on screen, its
    // color, icon and count text are updated directly; here "0" means praised.
    private void updatePraiseState(String praiseIdenKey, String praiseIden, String praiseCountKey, int praiseCount) {
        // 更新Map数据源
        dataList.get(praisePosition).put(praiseIdenKey, praiseIden);
        dataList.get(praisePosition).put(praiseCountKey, praiseCount);
        // 根据点赞的position获取ViewHolder
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(praisePosition);
        if (holder instanceof DynamicRcvAdapter.ContentViewHolder) {
            DynamicRcvAdapter.ContentViewHolder contentHolder = (DynamicRcvAdapter.ContentViewHolder) holder;
            if ("0".equals(praiseIden)) {
                // 点赞
                contentHolder.tvPraiseCount.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.mainPink));
                GeneralUtils.drawableLeft(contentHolder.tvPraiseCount, R.mipmap.icon_dynamic_praise_count_yes);
            } else {
                // 取消点赞
                contentHolder.tvPraiseCount.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.gray_9294A0));
                GeneralUtils.drawableLeft(contentHolder.tvPraiseCount, R.mipmap.icon_dynamic_praise_count_normal);
            }
            contentHolder.tvPraiseCount.setText(String.valueOf(praiseCount));
        }
    }

    /**
     * 显示/隐藏回到顶部按钮
     */
    private void toggleGoTopButton(boolean isVisible) {
        // Acts only on a real visibility change, so repeated calls with the same value do not
        // restart the enter or exit animation.
        if (isVisible) {
            if (goTopButton.getVisibility() == View.GONE) {
                goTopButton.setVisibility(View.VISIBLE);
                // 开始动画前先移除旧动画
                goTopButton.clearAnimation();
                // The old animation is cleared first so that the new one starts from its
                // beginning.
                goTopButton.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.dialog_enter));
                goTopVisible = false;
            }
        } else {
            if (goTopButton.getVisibility() == View.VISIBLE) {
                goTopButton.setVisibility(View.GONE);
                goTopButton.clearAnimation();
                goTopButton.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.dialog_exit));
                goTopVisible = !goTopVisible;
            }
        }
    }

    private void delayStartRefresh() {
        // Posting puts the call behind work already queued on the handler, so it runs after the
        // caller, which has just asked for a scroll to the top, has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.u();
                }
            }
        });
    }

    /**
     * 显示/隐藏顶部栏，默认空实现
     *
     * @param visible
     */
    public void setTitleBarVisible(boolean visible) {
    }

    /**
     * 获取控件View
     *
     * @param view
     */
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        // The layout manager is set here, before initAdapter attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        loadingContainer = view.findViewById(R.id.ll_loading);
        goTopButton = view.findViewById(R.id.iv_goto_top);
        emptyLayout = view.findViewById(R.id.ll_do_data);
        noLoginView = view.findViewById(R.id.fl_no_login);
        emptyText = view.findViewById(R.id.tv_content);
        emptyIcon = view.findViewById(R.id.iv_no_data);
        // Makes the v_state view as tall as the status bar plus 44dp, so content below it clears
        // both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置沉浸式全屏状态
            int statusHeight = DensityUtil.getStatusBarHeight(getContext());
            LayoutUtils.setLayoutHeight(view.findViewById(R.id.v_state), statusHeight + DensityUtil.dip2px(getActivity(), 44));
        }
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        goTopButton.setOnClickListener(this);
    }

    /**
     * 显示、隐藏数据加载弹窗
     *
     * @param isShow
     */
    private void showLoading(boolean isShow, String msg) {
        // Returns early once detached. The dialog is created only when asked to show, so a hide
        // request before any show does nothing. A custom message replaces the title and stays for
        // later calls that pass an empty message.
        if (isDetached()) {
            return;
        }
        if (isShow || loadingDialog != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
                loadingDialog.setDarkTheme(true);
                loadingDialog.setTitle("  处理中~  ");
            }
            if (isShow) {
                if (!TextUtils.isEmpty(msg)) {
                    loadingDialog.setTitle(msg);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    // The popup is half the screen wide and focusable. It gets a background drawable so a touch
    // outside can close it, and it dims the window to 0.7 until its dismiss listener restores 1.
    private void showBlockPopup(View anchorView, String blockId, int position) {
        View contentView = View.inflate(getContext(), R.layout.popupwind_dynamic_black_list_operation, null);
        int width = ScreenUtils.getScreenWidth() / 2;
        PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(() -> restoreBackgroundAlpha());
        LinearLayout linearLayout = contentView.findViewById(R.id.ll_no_look);
        linearLayout.setOnClickListener(v -> onBlockClick(popupWindow, position, blockId, v));
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
        // The x offset places the popup's right edge 25dp right of the anchor's left edge. For
        // example, on a 1080-pixel screen the popup is 540 wide and shifted 540 left, minus 25dp.
        popupWindow.showAsDropDown(anchorView, 0 - width + DensityUtil.dip2px(getContext(), 25), DensityUtil.dip2px(getContext(), 8));
    }

    /**
     * 监测用户token为null时，显示未登录提示
     */
    private boolean checkLoginState() {
        // Returns true when there is no token, and as a side effect shows the not-logged-in view,
        // or hides it otherwise.
        boolean noLogin = TextUtils.isEmpty(SettingUtil.getUserToken());
        if (noLogin) {
            noLoginView.setVisibility(View.VISIBLE);
        } else {
            noLoginView.setVisibility(View.GONE);
        }
        return noLogin;
    }

    // 显示登录pop
    private void showLoginPopup() {
        // Guards against a fragment that is not attached, where there is no activity to host the
        // popup.
        if (getActivity() == null) return;
        new LoginPopupWindow(getActivity()).show(recyclerView);
    }

    public void backToTop() {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // When the last visible position is beyond 7, for example 20, the list jumps to
            // position 3 first, so the smooth scroll to 0 covers only a few rows.
            int itemPositionCount = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (itemPositionCount > 7) {
                recyclerView.scrollToPosition(3);
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
        // Scroll state is reset to what it is at the top, and the button is hidden without its
        // exit animation.
        scrollOffset = 0;
        goTopVisible = true;
        if (goTopButton.getVisibility() == View.VISIBLE) {
            goTopButton.setVisibility(View.GONE);
        }
        setTitleBarVisible(true);
    }

    public void resetScrollFlags() {
        // Re-arms both scroll flags so the next drag can toggle the bar again; onPause calls it
        // after showing the bar.
        barVisible = true;
        scrollEnabled = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Stored before super so the context is available as soon as the base class's attach logic
        // runs.
        hostContext = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // fl_yujian opens the music screen, fl_no_login opens the login popup, and iv_goto_top
        // scrolls back to the top.
        if (viewId == R.id.fl_yujian) {
            // 进入音乐界面
            startActivity(MusicMainActivity.createIntent(hostContext));
        } else if (viewId == R.id.fl_no_login) {
            // 去登录
            showLoginPopup();
        } else if (viewId == R.id.iv_goto_top) {
            backToTop();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When there are no arguments or no key, mode 0 is used.
            itemType = getArguments().getInt("itemType", 0);    // 0-首页关注 1-圈子动态 2-我的动态
        }
        EventBus.c().q(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so views are
        // looked up and listeners attached only once. lastActiveTime starts counting here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView(rootView);
            setListeners();
            lastActiveTime = GlobalUtil.getCurrentTime();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.c().u(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // "dynamic.public" goes back to page 1 and the top, then starts a refresh.
        // "dynamic.refresh" copies follow and praise values from the detail screen into the item
        // at clickPosition. "dynamic.del" removes that item.
        String action = event.getAction();
        if ("dynamic.public".equals(action)) {
            // 发布的时候 重置pageNo
            pageNo = 1;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            delayStartRefresh();
        } else if ("dynamic.refresh".equals(action)) {
            if (dataList != null) {
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();
                Map<String, Object> map = dataList.get(clickPosition);
                // The defaults mirror message 2: a missing praiseIden is "1", a missing count is
                // 0, and a missing follow is "". Only a real difference, such as local "1"/5
                // against event "0"/6, writes all three values and rebinds the row.
                String localPraiseIden = map.get("praiseIden") == null ? "1" : map.get("praiseIden").toString();
                int localPraiseCount = map.get("praiseCount") != null ? (int) map.get("praiseCount") : 0;
                String localFollow = map.get("follow") == null ? "" : map.get("follow").toString();
                if (!localPraiseIden.equals(praiseIden)
                        || localPraiseCount != praiseCount
                        || !localFollow.equals(follow)) {
                    dataList.get(clickPosition).put("follow", follow);
                    dataList.get(clickPosition).put("praiseIden", praiseIden);
                    dataList.get(clickPosition).put("praiseCount", praiseCount);
                    try {
                        adapter.notifyItemChanged(clickPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(e.toString());
                    }
                }
            }
        } else if ("dynamic.del".equals(action)) {
            if (dataList != null) {
                // After removal, an empty dataList switches to the empty view.
                adapter.removeData(clickPosition);
                if (dataList.size() == 0) {
                    showEmptyView(true);
                }
            }
        }
    }

    // Time of view creation or of the last image cache clear, compared in onPause with Date millis
    // against a 120000 limit.
    private long lastActiveTime;

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Leaving the screen stops any playback in the list, shows the title bar again and
            // re-arms the scroll flags.
            adapter.stopPlayback();
        }
        // 隐藏时需要展示顶部栏
        setTitleBarVisible(true);
        resetScrollFlags();
        // 超过2分钟/浏览超过2页就清理所有图片
        Date date = new Date();
        // The in-memory image cache is cleared when more than two minutes have passed since
        // lastActiveTime or more than two pages are loaded. For example, at page 3 it clears on
        // every pause until a refresh resets pageNo to 1.
        if ((date.getTime() - lastActiveTime > 1000L * 120) || (pageNo > 2)) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
            lastActiveTime = GlobalUtil.getCurrentTime();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // The login is routed through the handler as message 100, so it queues behind responses
        // already posted there.
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取列表数据
        if (firstLoad) {
            if (itemType == 0) {
                // 首页关注，自动检测，实现缓存，加载数据
                Context appContext = MyApplication.getAppContext();
                String userId = SettingUtil.getUserInfo(appContext).getUserId();
                String dynamicResponse = SettingUtil.getDynamicResponse(userId, appContext);
                if (TextUtils.isEmpty(dynamicResponse)) {
                    loadingView = new PageLoadingView(hostContext);
                    loadingView.startLoading();
                    loadingContainer.addView(loadingView);
                    loadingView.setOnReLoadClickListener(() -> loadDynamicList());
                    // The adapter must exist before the request because handleListResponse hands
                    // the data straight to it.
                    initAdapter();
                    loadDynamicList();
                } else {
                    initAdapter();
                    // dataList is still null here, so the cached text goes through the first-load
                    // path and fills the list at once.
                    handleListResponse(dynamicResponse);
                    // 采用刷新控件，后台加载数据
                    refreshLayout.u();
                }
            } else {
                // The adapter is created even when logged out. Until message 100 reloads, the list
                // stays empty and the not-logged-in view is shown.
                initAdapter();
                // 圈子动态
                if (itemType == 1) {
                    friendId = "0";
                } else if (itemType == 2) {
                    // 动态界面
                    createId = SettingUtil.getUserId();
                }
                if (!checkLoginState()) {
                    // 已登录的动态界面加载数据
                    loadingView = new PageLoadingView(hostContext);
                    loadingView.startLoading();
                    loadingContainer.addView(loadingView);
                    loadingView.setOnReLoadClickListener(() -> loadDynamicList());
                    loadDynamicList();
                }
            }
            // Cleared only after the requests are sent. Their responses arrive with firstLoad
            // already false, which lets the first network page in mode 0 be cached.
            firstLoad = false;
        }
    }
}
