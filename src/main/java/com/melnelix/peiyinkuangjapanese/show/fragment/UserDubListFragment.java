/*
 * Shows one user's dubbing works as a paged list, loading 8 rows per request and asking for the
 * next page when the list is scrolled to its last item. Each server call is sent through HttpUtil
 * with this fragment's Handler and a message code, and the Handler sends each reply to the
 * matching result method. A row action opens a popup, only for the logged-in owner, that toggles
 * representative work or comment visibility, deletes the work, or sets or restores its cover.
 * These actions share state that is set before a request and read when its reply arrives:
 * selectedPosition, dubId, pendingAction and coverAction. DubSelectEvent posts change the filters
 * and reload the first page, and counts are pushed to the host activity.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUploadManager;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import upload.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

public class UserDubListFragment extends BaseFragment   {
    /**
     * Read once from the "userId" argument. It is compared with the logged-in user's id to allow
     * row actions, and with each event's user id to accept filter changes.
     */
    private String userId ;
    private RecyclerView recyclerView;
    private OtherUserDubRcvAdapter adapter;
    /**
     * 1-based page of the last list request. requestFirstPage sets it to 1 and requestNextPage
     * advances it.
     */
    private int pageNo;
    private PageLoadingView loadingView;
    private View rootView;
    /**
     * Work targeted by the next cover request. onItemClick and showMorePopup set it, and
     * requestSetCover reads it, including after an image upload that finishes later.
     */
    private String dubId;
    /**
     * Adapter position of the row last clicked or opened in the popup. Cover, visibility and
     * delete replies are applied to whatever row this points at when the reply arrives.
     */
    private int selectedPosition;
    private int representPosition;
    /**
     * Chooses what the shared confirm dialog does: 0 toggles representative work, 1 deletes, 2
     * toggles comment visibility. It must be set before showConfirmDialog is called.
     */
    private int pendingAction;
    private LoadingMoreDialog2 loadingDialog;
    private LinearLayout emptyLayout;
    /**
     * hasMore and loadingMore together gate the scroll listener. A next page is requested only
     * while hasMore is true and no page load is in flight.
     */
    private boolean hasMore;
    private boolean loadingMore;
    /**
     * Action of the last cover request. onCoverResult uses it to choose between applying a
     * returned cover path (0) and asking the user to confirm the cost (any other value).
     */
    private int coverAction;
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so each
     * result method and its list changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1, 2, 3, 4, 5 and 9 match the what values this fragment passes to HttpUtil for
            // first page, next page, representative toggle, delete, comment visibility and cover.
            switch (msg.what) {
                case 0:
                    // The network-error toast appears only when the failure message carries an
                    // object; the paging state below is reset either way.
                    if(msg.obj!=null){
                        ToastUtil.show(getActivity(),R.string.network_error);
                    }
                    // After a failed request, a pending next page rolls pageNo back, hasMore is set
                    // back to true and loadingMore cleared so the next scroll can retry the page.
                    if (loadingMore) {
                        pageNo -= 1;
                    }
                    hasMore = true;
                    loadingMore = false;
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    onListResult(msg.obj.toString());
                    break;
                case 2:
                    onLoadMoreResult(msg.obj.toString());
                    break;
                case 3:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    // "0000" is the same success code checked by onListResult and
                    // onLoadMoreResult.
                    if ("0000".equals(response.getCode())) {
                        // The result is applied to the row selected when the request was sent, so
                        // a later click before the reply does not move it.
                        Map<String, Object> dataMap = dataList.get(representPosition);
                        String representIden = "";
                        if (dataMap.get("representIden") != null) {
                            representIden = dataMap.get("representIden").toString();
                        }
                        // Compares the text form, so both a string "1" from the server and the
                        // Integer 1 written here match. "1" becomes 0 and "0" becomes 1. Any other
                        // value leaves the row unchanged, but the row is still redrawn and the
                        // success toast still shows.
                        if ("1".equals(representIden)) {
                            ((Map<String, Object>) dataList.get(representPosition)).put("representIden", 0);
                        } else if ("0".equals(representIden)) {
                            ((Map<String, Object>) dataList.get(representPosition)).put("representIden", 1);
                        }
                        adapter.notifyItemChanged(representPosition);
                        ToastUtil.show(getActivity(), "设置成功~");
                    } else if (ApiResponse.NEED_LOGIN_CODE.equals(response.getCode())) {
                        new LoginPopupWindow(getActivity(), true)
                                .show(recyclerView);
                    } else {
                        ToastUtil.show(getActivity(), response.getMessage());
                    }
                    break;
                case 4:
                    onDeleteResult(msg.obj.toString());
                    break;
                case 5:
                    onExhibitionResult(msg.obj.toString());
                    break;
                case 9:
                    onCoverResult(msg.obj.toString());
                    break;


            }
        }
    };
    /**
     * List built into the adapter on the first reply. A later refresh clears and refills it in
     * place, then notifies the adapter.
     */
    private List<Map<String, Object>> dataList;
    /**
     * Total works shown on tab 0 of MyDubListActivity. It is set from rowsall when the adapter is
     * first built and lowered by one on each successful delete.
     */
    private int totalCount = 0;
    /**
     * The three filters are replaced by DubSelectEvent and sent with every first-page and
     * next-page request, so paging keeps the current filter.
     */
    private int typeFilter = 0;
    private String typeIdFilter = "";
    private int orderFilter = 0;


    /**
     * Wired as the adapter's dub action. It records the row and work, then sends a cover request
     * with action 1 and no path. The reply goes through the cost-confirmation branch of
     * onCoverResult.
     */
    private void onItemClick(String dubId, int postion) {
        this.selectedPosition=postion;
        this.dubId=dubId;
        requestSetCover(null, 1);
    }

    private void onItemLongClick(View view, int position) {
        // Only the owner of the list gets the popup. Clicks on another user's list do nothing.
        if(!userId.equals( SettingUtil.getUserInfo(getActivity()).getUserId())) {
            return;

        }

        // Returns early when the adapter has no row data at this position.
        Map<String, Object> dataMap = (Map<String, Object>) adapter.getItemData(position);
        if (dataMap == null) {
            return;
        }
        selectedPosition = position;
        // Missing fields fall back to "", except exhibition, which falls back to "0". A missing
        // score therefore hides the comment-visibility entry, and a missing exhibition is treated
        // as visible to everyone.
        String dubId = dataMap.get("dubId") == null ? "" : dataMap.get("dubId").toString();
        String representIden = dataMap.get("representIden") == null ? "" : dataMap.get("representIden").toString();
        String exhition = dataMap.get("exhibition") == null ? "0" : dataMap.get("exhibition").toString();
        String score = dataMap.get("score") == null ? "" : dataMap.get("score").toString();

        showMorePopup(view, dubId, representIden, exhition, score);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so filter events reach the fragment for
        // its whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. When the view is created again, the same rootView is
        // returned without inflating again or reloading the list.
        if (rootView == null) {
            userId = getArguments().getString("userId","");
            rootView = View.inflate(getActivity(), R.layout.fragment_user_dub_video_list, null);
            initViews();
            initListeners();
            // Runs after initViews because the reply handling needs the loading view, empty layout
            // and recycler view.
            requestFirstPage();
        }
        return rootView;
    }

    private void initListeners() {
        // The reload button on the error page sends the first-page request again, with the current
        // filters.
        loadingView.setOnReLoadClickListener(() -> {
            requestFirstPage();
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Returns when the last page is reached or a next-page request is already pending.
                if (hasMore == false || loadingMore) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                // Worked case: with 8 rows loaded, the last visible position 7 equals 8 - 1, so
                // the next page is requested. childCount > 0 keeps an empty list from triggering
                // it. Because this runs on scroll-state changes, a scroll that stops short of the
                // end sends nothing.
                if (lastVisibleItem == totalItemCount - 1 && childCount > 0) {
                    // Set before sending so further scroll-state changes cannot send a duplicate
                    // request. onLoadMoreResult or the failure case clears it.
                    loadingMore = true;
                    requestNextPage();
                }
            }
        });
    }

    private void requestFirstPage() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("userId", userId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("type",typeFilter);
            response.put("typeId",typeIdFilter);
            response.put("order",orderFilter);
            // The token is sent only when one is stored. requestNextPage always sends it.
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                response.put("token", SettingUtil.getUserToken());
            }
            // onListResult shows the empty layout only when this is still 1.
            pageNo = 1;
            response.putPageParam("pageno", pageNo);
            // 8 rows per page, the same 8 that onListResult and onLoadMoreResult compare against
            // to decide whether another page exists.
            response.putPageParam("pagerows", 8);
            // Reply arrives as Handler code 1 and goes to onListResult.
            HttpUtil.sendPostEncodeAndResultDecode(response.build(), "https://api.dubapp.example/api/app/v1/vshow/userDubList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestNextPage() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("userId", userId);
            response.put("type",typeFilter);
            response.put("order",orderFilter);
            response.put("typeId",typeIdFilter);
            response.put("token", SettingUtil.getUserToken());
            // pageNo advances before the send and is rolled back on failure, so a retry after
            // an error asks for the same page.
            pageNo += 1;
            response.putPageParam("pageno", pageNo);
            response.putPageParam("pagerows", 8);
            // Reply arrives as Handler code 2 and goes to onLoadMoreResult, which appends rows.
            HttpUtil.sendPostEncodeAndResultDecode(response.build(), "https://api.dubapp.example/api/app/v1/vshow/userDubList", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        // The loading view is added over the list inside fl_parent. hideLoadingView removes it and
        // clears the field after the first successful list reply.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        emptyLayout = rootView.findViewById(R.id.ll_do_data);
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv);
    }


    /**
     * The dialog is dismissed first. It was shown only for an image upload, and the call does
     * nothing if the dialog was never created. Full change-cover path: action 1 request, then cost
     * prompt, then image picker (request 200), then upload, then action 0 request with the
     * uploaded path, then the row's coverFile is updated here.
     */
    private void onCoverResult(String coverPath) {
        showLoadingDialog(false, null);
        ApiResponse response = new ApiResponse(coverPath);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
             // Action 0 covers both a restore and an upload. The row is updated only when the
             // server returns a non-empty coverPath.
             if(coverAction==0){
                 ToastUtil.showToast("操作成功!");
                 String cosPath = response.getString("coverPath", "");
                 if(!TextUtils.isEmpty(cosPath)) {
                     Map<String, Object> dataMap = (Map<String, Object>) adapter.getItemData(selectedPosition);
                     dataMap.put("coverFile",cosPath);
                     adapter.notifyItemChanged(selectedPosition);
                 }

             }else{
                 // The server's content text is used when present; otherwise the built-in cost
                 // warning is shown. Confirming opens the image picker.
                 String content = response.getString("content", "更换封面需要消耗一定的积分，是否继续？");
                 GeneralUtils.showToastDialog(getContext(), "温馨提示", content, "取消", "确定更换", (dialog, which) -> {
                     onCoverCostConfirmed(dialog, which);
                 });
             }
        }
         else if (ApiResponse.NEED_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(getContext())
                    .show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }


    /**
     * Toggles the row's exhibition flag locally. A missing value counts as "0", so it becomes "1".
     * Any value other than "0" becomes "0".
     */
    private void onExhibitionResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("设置成功");
            Map<String,Object> dataMap = (Map<String, Object>) adapter.getItemData(selectedPosition);
            if(dataMap!=null){
                String exhibition = dataMap.get("exhibition")== null ? "0" : dataMap.get("exhibition").toString();
                if("0".equals(exhibition)) {
                    dataMap.put("exhibition","1");
                }else{
                    dataMap.put("exhibition","0");
                }
            }
        }
        else if (ApiResponse.NEED_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(getContext())
                    .show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }




    /**
     * Rows are appended only when the page is non-empty. The second size check then decides
     * hasMore and the bottom view. For example, 5 rows are appended and set hasMore false with the
     * bottom view shown, while 8 rows keep hasMore true.
     */
    private void onLoadMoreResult(String result) {
        loadingMore=false;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> dataList = response.getList();
            if (dataList == null || dataList.size() == 0) {
                hasMore = false;
            } else {
                hasMore = true;
                adapter.addAll(dataList);
            }
            if (dataList != null && dataList.size() >= 8) {
                hasMore = true;
                if (adapter != null) {
                    adapter.showBottomView(false);
                }
            } else {
                hasMore = false;
                if (adapter != null) {
                    adapter.showBottomView(true);
                }
            }
        } else {
            // On an error code, paging stops (hasMore false) until the next first-page load.
            ToastUtil.show(getActivity(), R.string.data_load_error);
            hasMore = false;
        }
    }

    /**
     * Clears loadingMore, so a filter reload also releases the scroll gate.
     */
    private void onListResult(String result) {
        loadingMore = false;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> dataList = response.getList();
            hideLoadingView();
            if (dataList == null || dataList.size() == 0) {
                // An empty or missing list is replaced by an empty ArrayList. It is handed to the
                // adapter, or used to build it, so rows from earlier pages are cleared.
                this.dataList = dataList == null ? new ArrayList<>() : dataList;
                if (adapter != null) {
                    adapter.setmData(this.dataList);
                } else {
                    setData();
                }
                //初始页面,并且返回数据为空时 显示
                if (pageNo == 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (adapter == null) {
                    // totalCount is taken from rowsall only when the adapter is first built, and a
                    // missing rowsall counts as 0. Later refreshes leave totalCount alone and
                    // only the delete path changes it.
                    totalCount = response.get("rowsall")!=null ?(int)response.get("rowsall"):0;
                    notifyParentCount();
                    this.dataList = dataList;
                    setData();
                } else {
                    // Refresh path: the adapter already exists, so the list is refilled in place
                    // rather than building a new adapter.
                    this.dataList.clear();
                    this.dataList.addAll(dataList);
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                //这写判断是 如果数据源长度 小于8时,说明该次数据请求未满请求条目数8 则说明该次请求未请求到下一页,可以不用再进行下次上拉请求
                if (dataList.size() >= 8) {
                    hasMore = true;
                    if (adapter != null) {
                        adapter.showBottomView(false);
                    }
                } else {
                    hasMore = false;
                    if (adapter != null) {
                        adapter.showBottomView(true);
                    }
                }
                emptyLayout.setVisibility(View.GONE);
            }
            // rowsall is pushed to the home-page host on every successful first-page reply, empty
            // or not, and counts as 0 when missing.
            int rowAll = response.get("rowsall")!=null ?(int)response.get("rowsall"):0;
            updateHomePageCount(rowAll);

        } else {
            // The error page appears only while the loading view still exists, that is, before the
            // first successful load. After that, a failed refresh shows nothing.
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }


    /**
     * Only a MyDubListActivity host is updated, on tab index 0. Other hosts are ignored.
     */
    private void notifyParentCount() {
        if(getActivity() instanceof MyDubListActivity)
        ((MyDubListActivity)getActivity()).setTabCount(0,totalCount);
    }

    /**
     * With needShow false and no dialog yet, nothing happens. Otherwise the dialog is created
     * lazily with a default title. A non-empty title replaces the current one and stays in place
     * for later calls, and show is skipped when the dialog is already showing.
     */
    private void showLoadingDialog(boolean needShow, String title) {
        if (!needShow) {
            if (loadingDialog == null) {
                return;
            }
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(getContext(), R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (needShow) {
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(title);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    private void showMorePopup(View view, String dubId, String representIden, String exhition, String score) {
        View root = View.inflate(getContext(), R.layout.popupwindow_dub_more_item, null);
        // The popup is two thirds of the screen width. That width also sets the horizontal
        // drop-down offsets below.
        int dialogW = ScreenUtils.getScreenWidth() * 2 / 3;
        int screenH = ScreenUtils.getScreenHeight();
        PopupWindow popupWindow = new PopupWindow(root, dialogW, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout llReportAndDelete = (LinearLayout) root.findViewById(R.id.ll1);
        LinearLayout llDownLoad = (LinearLayout) root.findViewById(R.id.ll2);
        LinearLayout llSetDefaultCover = (LinearLayout) root.findViewById(R.id.ll4);
        LinearLayout llRestoreDefaultCover = (LinearLayout) root.findViewById(R.id.ll5);
        TextView tvRepresent = root.findViewById(R.id.tv1);
        // Any representIden other than "1" shows the "set" label. Clicking handles only "0" and
        // "1".
        if ("0".equals(representIden)) {
            tvRepresent.setText("设为代表作");
        } else if ("1".equals(representIden)) {
            tvRepresent.setText("取消代表作");
        } else {
            tvRepresent.setText("设为代表作");
        }
        // Stored so the set-cover and restore-cover entries act on this row's work.
        this.dubId = dubId;
        // The comment-visibility entry appears only for a work that has a score.
        if (!TextUtils.isEmpty(score)) {
            //点评
            LinearLayout llAllow = (LinearLayout) root.findViewById(R.id.ll3);
            ImageView ivAllow = root.findViewById(R.id.iv3);
            TextView tvAllow = root.findViewById(R.id.tv3);
            // Shown as selected when exhibition is anything other than "0".
            ivAllow.setSelected(!"0".equals(exhition));
            if ("0".equals(exhition)) {
                tvAllow.setText("设置点评仅自己可见");
            } else {
                tvAllow.setText("设置点评所有人可见");
            }
            llAllow.setOnClickListener((clickView) -> {
                onCommentVisibilityClick(popupWindow, exhition, dubId, clickView);


            });
            llAllow.setVisibility(View.VISIBLE);
        }
        llSetDefaultCover.setOnClickListener((v) -> {
            onSetDefaultCoverClick(popupWindow, v);
        });

        llRestoreDefaultCover.setOnClickListener((v) -> {
            onRestoreCoverClick(popupWindow, v);
        });
        // The ll2 row leads to the delete confirmation, and the ll1 row leads to the
        // representative toggle.
        llDownLoad.setOnClickListener((v) -> {
            onDeleteClick(popupWindow, dubId, v);

        });
        llReportAndDelete.setOnClickListener((v) -> {
            onRepresentClick(popupWindow, representIden, dubId, v);

        });
        popupWindow.setTouchable(true);
        // Returning false lets touches reach the popup's normal handling.
        popupWindow.setTouchInterceptor((now, event) -> false);
        // The window behind the popup is dimmed to 0.7 alpha. The dismiss listener sets it back to
        // 1, however the popup closes.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f);
            }

        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] array = new int[2];
        view.getLocationOnScreen(array);
        // Worked case: on a 1920 px screen at density 3, 110 dp is 330 px. A row whose top is at
        // 1700 px leaves only 220 px, so the popup is pinned to the bottom of the window rather
        // than dropped below the row.
        if (screenH - array[1] < DensityUtil.dip2px(getContext(), 110)) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        } else {
            if (view instanceof TextView) {
                // A TextView anchor is offset left by a quarter of the popup width plus 20 dp, and
                // up by 22 dp. Other anchors are shifted left by the popup width minus 20 dp and
                // down by 10 px.
                popupWindow.showAsDropDown(view, -(dialogW / 4) - DensityUtil.dip2px(getContext(), 20), -DensityUtil.dip2px(getContext(), 22));
            } else {
                popupWindow.showAsDropDown(view, -dialogW + DensityUtil.dip2px(getContext(), 20), 10);
            }
        }
    }

    private void onDeleteClick(PopupWindow popupWindow, String dubId, View v) {
        popupWindow.dismiss();
        // Set before the dialog opens, because the positive button routes through
        // onRepresentConfirmed.
        pendingAction = 1;
        showConfirmDialog("提示","删除作品会影响晋级，确认删除吗？","删除", "取消", dubId);

    }

    private void onRepresentClick(PopupWindow popupWindow, String representIden, String dubId, View clickView) {
        popupWindow.dismiss();
        pendingAction = 0;
        // For a representIden other than "0" or "1", the popup closes and no dialog appears, even
        // though pendingAction has already been set.
        if ("0".equals(representIden)) {
            //设为代表作
            showConfirmDialog("提示", "是否将该视频设为代表作？", "确认", "取消", dubId);
        } else if ("1".equals(representIden)) {
            //取消代表作
            showConfirmDialog("提示", "是否取消该代表作？", "确认", "取消", dubId);

        }
    }

    private void onRestoreCoverClick(PopupWindow popupWindow, View v) {
        // Here the popup is dismissed only in the confirm path, inside onRestoreCoverConfirmed.
        GeneralUtils.showToastDialog(getContext(), "温馨提示", "即将恢复当前作品的默认封面，请确认是否继续操作?", "取消", "恢复", (dialog, which) -> {
            onRestoreCoverConfirmed(popupWindow, dialog, which);
        });

    }

    private void onCommentVisibilityClick(PopupWindow popupWindow, String exhition, String dubId, View clickView) {
        pendingAction = 2;
        popupWindow.dismiss();
        // Any exhibition value other than "0" or "1" shows no dialog.
        if ("0".equals(exhition)) {
            showConfirmDialog("提示", "是否设置点评仅自己可见？", "确认", "取消", dubId);

        } else if ("1".equals(exhition)) {

            showConfirmDialog("提示", "是否设置点评所有人可见？", "确认", "取消", dubId);
        }
    }

    /**
     * Shared by the representative, delete and visibility actions. Every positive click goes to
     * onRepresentConfirmed, which acts on the current pendingAction. Each caller therefore sets
     * pendingAction before calling this.
     */
    private void showConfirmDialog(String title,String msg,String pos ,String neg,String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(pos, (dialog, which) -> {
            onRepresentConfirmed(dubId, dialog, which);

        });

        builder.setNegativeButton(neg, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void onSetDefaultCoverClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
        // Action 1 with no path asks the server about changing the cover. The reply takes the
        // cost-confirmation branch of onCoverResult.
        requestSetCover(null, 1);
    }

    private void onRestoreCoverConfirmed(PopupWindow popupWindow, DialogInterface dialog, int which) {
        dialog.dismiss();
        popupWindow.dismiss();
        // Action 0 with a null path leaves out cosPath, which the request builds as a restore.
        requestSetCover(null, 0);
    }

    private void onRepresentConfirmed(String dubId, DialogInterface dialog, int which) {
        dialog.dismiss();
        if(pendingAction==0) {
            // The target row is fixed at send time so the reply in Handler code 3 uses it, even if
            // another row is selected first.
            representPosition = selectedPosition;
            try {
                ApiResponse response = new ApiResponse();
                response.put("token", SettingUtil.getUserToken());
                response.put("currentTime", System.currentTimeMillis());
                response.put("dubId", dubId);
                HttpUtil.sendPostEncodeAndResultDecode(response.build(), "https://api.dubapp.example/api/app/v1/vshow/userDubRepresent", handler, 3, getCurrTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(pendingAction==1){//删除作品
            // The delete reply removes the row at selectedPosition as it stands when the reply
            // arrives.
            requestDeleteDub(dubId);
        }
        else if(pendingAction==2){//点评权限
            requestExhibition(dubId);
        }

    }

    private void requestExhibition(String dubId) {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("dubId", dubId);
            // Reply arrives as Handler code 5 and goes to onExhibitionResult.
            HttpUtil.sendPostEncode(response.build(), "https://api.dubapp.example/api/app/v1/vshowRim/exhibitionDubComment", handler, 5, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestDeleteDub(String dubId) {
        try {
            ApiResponse response = new ApiResponse();
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                response.put("token", SettingUtil.getUserToken());
            }
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("dubId", dubId);
            ToastUtil.show(getContext(),"正在请求删除操作...");
            // Reply arrives as Handler code 4 and goes to onDeleteResult.
            HttpUtil.sendPostEncode(response.build(), "https://api.dubapp.example/api/app/v1/vshow/delUserDub", handler, 4, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * On success the row at selectedPosition is removed and totalCount is lowered, for example
     * from 12 to 11, then pushed to the tab. The server message is shown whether the delete
     * succeeded or failed.
     */
    private void onDeleteResult(String result) {
        ApiResponse response = new ApiResponse(result);
        LogUtil.e(response.getMessage());
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            if(adapter!=null){
                adapter.removeData(selectedPosition);
            }
            totalCount--;
            notifyParentCount();
            showMessageDialog(response.getMessage());
        }
        else if (ApiResponse.NEED_LOGIN_CODE.equals(response.getCode())){
            ToastUtil.show(getActivity(),R.string.user_permission_error);
            new LoginPopupWindow(getActivity())
                    .show(recyclerView);
        }else {
            showMessageDialog(response.getMessage());
        }
    }

    private void showMessageDialog(String message) {

        // When the activity is gone or destroyed, a dialog cannot be shown, so the message falls
        // back to a toast.
        if (getActivity() == null || getActivity().isDestroyed()) {
            ToastUtil.show(message);
        } else {
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setNegativeButton("知道了", (dialog, which) ->
                    dismissDialog(dialog, which));
            builder.setColorId(R.color.mainPink);
            builder.create().show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The field is set to null after removal, so later calls from onListResult or onDestroy do
     * nothing.
     */
    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Only an OtherPeopleHomePageActivity host receives the count. A missing activity or another
     * host type is skipped.
     */
    private void updateHomePageCount(int count) {
        if(getActivity()==null)return;

        if(getActivity() instanceof OtherPeopleHomePageActivity){
            ((OtherPeopleHomePageActivity)getActivity()).setDubCount(count);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the adapter, layout manager and spacing decoration once. If the fragment is detached,
     * it returns and leaves the adapter null, so the next reply tries again.
     */
    private void setData() {
        if(getContext()==null)return;
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        pageNo = 1;
        adapter = new OtherUserDubRcvAdapter(getActivity(), dataList);
        // The dub action goes to onItemClick, and the view click goes to onItemLongClick, the
        // owner-only popup.
        adapter.setDubActionListener((dubId, position)->{
            onItemClick(dubId,position);
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true));
        recyclerView.setAdapter(adapter);
        adapter.setViewClickListener((view, position) -> {
            onItemLongClick(view, position);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 200, which onCoverCostConfirmed passes to the image picker, and
        // only with result code 1004 and data present. Only the first picked image is uploaded.
        if (resultCode == 1004 && data != null) {
            if (requestCode == 200) {   //选择封面后上传,再将cos路径提交给后台
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    uploadCover(images.get(0).path);
                }
            }
        }
    }

    /**
     * The loading dialog stays up from upload start until onCoverResult dismisses it, or until
     * onFail does. Progress and the multi-file callback are ignored.
     */
    private void uploadCover(String localPath) {
        showLoadingDialog(true, "正在上传封面...");
        File file = new File(localPath);
        FileUploadManager manager = new FileUploadManager(file, new UploadCallback() {
            @Override
            public void onProgress(int progress, long currentSize, long totalSize) {

            }

            @Override
            public void onFail() {
                showLoadingDialog(false, null);
            }

            @Override
            public void onSuccess(String filePath, String cosPath) {
                // The uploaded path is sent with action 0, using the dubId stored when the change
                // was started.
                requestSetCover(cosPath, 0);
            }

            @Override
            public void onSuccess(List<UploadFileInfo> files) {

            }
        });
        manager.upload();
    }

    private void requestSetCover(String cosPath, int action) {
        // Must be stored before sending, because onCoverResult reads it to choose its branch.
        coverAction=action;//缓存操作类型
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // cosPath is sent only for action 0 with a non-empty path. Action 1, and a restore
            // with a null path, send only dubId and action.
            if(action==0&&!TextUtils.isEmpty(cosPath)) {
                response.put("cosPath", cosPath);
            }
            response.put("dubId", dubId);
            response.put("action", action);
            HttpUtil.sendPostEncode(response.build(), "https://api.dubapp.example/api/app/v1/dub/setDubCover", handler, 9, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCoverCostConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        com.melnelix.peiyinkuangjapanese.base.ActionRequests.openImagePicker(this,200);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectEvent(DubSelectEvent event) {
        if(userId.equals(event.getUserId())) {
            if(event.getEventType()==0){
                typeFilter=event.getPosition();
                pageNo=1;//请求第一页
                requestFirstPage();
            }
            else if(event.getEventType()==1) {
                typeIdFilter=event.getTypeId();
                pageNo=1;//请求第一页
                requestFirstPage();
            }
            else   if(event.getEventType()==2) {
                orderFilter=event.getPosition();
                pageNo=1;//请求第一页
                requestFirstPage();
            }
            //滚动回0位置
            recyclerView.scrollToPosition(0);

        }

    }

}
