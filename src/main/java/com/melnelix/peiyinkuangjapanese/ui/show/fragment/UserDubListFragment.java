/*
 * Shows one user's dubbing works as a paged list, fetched eight rows at a time, and gives the
 * list's owner a popup menu to toggle a work as representative, delete it, switch who can see its
 * comments, or change or restore its cover. Each request posts through HttpUtil with a request
 * code, and the shared handler passes the reply text to a parser that edits dataList or the
 * adapter row. Menu clicks store the row in position, the dub in currDubId and the action in type
 * or action before sending, and the parsers read those same fields, so they must be set first.
 * Filter events from EventBus reset the list to page one. Changing a cover is a chain: an action 1
 * request, a confirm dialog, the image picker, onActivityResult, the upload, then an action 0
 * request whose reply writes coverFile into the row.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherUserDubRcvAdapter;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDubListFragment extends BaseFragment {

    //请求用户配音视频列表
    private static final int SEARCH_USER_DUB_LIST = 1;
    //请求下一页
    private static final int NEXT_PAGE = 2;
    //删除单个配音
    private final static int DEL_USER_DUB = 4;
    //配音代表作
    private final static int USER_DUB_REPRESENT = 3;
    //点评展示方式选择
    private final static int EXHIBITION_DUB_COMMENT = 5;
    //设置动态作品封面
    private final static int SET_DUB_COVER = 9;

    private View rootView;
    private PageLoadingView loadingView;
    private RecyclerView rcv;
    private OtherUserDubRcvAdapter adapter;
    /**
     * Rows as parsed maps keyed by fields such as dubId, representIden, exhibition, score and
     * coverFile. The first non-empty load hands this list to a new adapter. Later first-page loads
     * clear and refill it in place and then notify the adapter.
     */
    private List<Map<String, Object>> dataList;
    /**
     * Created lazily by showLoadingDialog. It is shown while a cover uploads and closed by the
     * cover reply or by the upload failing.
     */
    private LoadingMoreDialog2 dialog2;

    /**
     * 当前页码
     */
    private int currentPage;
    /**
     * 是否还有更多配音
     */
    private boolean isMoreDub;
    /**
     * 初始页码
     */
    private static final int START_PAGE = 1;
    /**
     * 每页获取的条数
     */
    private static final int PAGE_ROWS = 8;
    /**
     * 是否上拉加载
     */
    private boolean isLoadMore;
    //当前dubId
    private String currDubId;
    /**
     * Adapter index of the item the last menu, dialog or cover action targeted. Every reply
     * handler below but the representative one (representPosition) updates the item at this
     * index, so it must be set before a request is sent.
     */
    private int position;
    // The index a representative request was sent for; its reply updates this row.
    private int representPosition;
    /**
     * 当前操作的类型 type： 0：设置代表作  1：删除配音  2：点评展示方式
     */
    private int type;
    /**
     * 用户ID
     */
    private String userId;

    /**
     * Gets every reply. what is the request code given to HttpUtil, or -1 or 0 on failure. For the
     * success codes, obj holds the response text that the matching parser reads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // The instance is not kept. This case only passes the loading view and arg1
                    // on.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.network_error);
                    }
                    // Re-arms paging after a failed request and steps back a pending next page, so
                    // the next scroll to the bottom asks for it again.
                    if (isLoadMore) {
                        currentPage--;
                    }
                    isMoreDub = true;
                    isLoadMore = false;
                    break;

                case SEARCH_USER_DUB_LIST:
                    setUserDubListData(msg.obj.toString());
                    break;

                case NEXT_PAGE:
                    setNextPageData(msg.obj.toString());
                    break;

                //设置用户代表作
                case USER_DUB_REPRESENT:
                    // Flips representIden on the row whose request was confirmed. It stores an
                    // Integer, but the value is read back through toString, so the comparison
                    // works either way. For example "0" becomes 1, the next read gives "1", and a
                    // second success puts it back to 0.
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    if ("0000".equals(jsonStore.getRtCode())) {
                        Map map = dataList.get(representPosition);
                        String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
                        if ("1".equals(representIden)) {
                            dataList.get(representPosition).put("representIden", 0);
                        } else if ("0".equals(representIden)) {
                            dataList.get(representPosition).put("representIden", 1);
                        }
                        adapter.notifyItemChanged(representPosition);
                        ToastUtil.show(getActivity(), "设置成功~");

                    } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                        // Any code other than success or code0003 falls through to a toast of the
                        // server note.
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity(), true);
                        loginPopupWindow.show(rcv);
                    } else {
                        ToastUtil.show(getActivity(), jsonStore.getRtNote());
                    }
                    break;

                case DEL_USER_DUB:
                    setDelData(msg.obj.toString());
                    break;

                case EXHIBITION_DUB_COMMENT:
                    setExhibitionResult(msg.obj.toString());
                    break;
                case SET_DUB_COVER:
                    setExchangeCoverResultData(msg.obj.toString());
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so filter events reach the fragment for
        // its whole life, even while its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is cached. When the view is recreated, the same tree comes back and no
        // second load is sent. Arguments must be present with a userId; an absent key gives an
        // empty string.
        if (rootView == null) {
            userId = getArguments().getString("userId", "");
            rootView = View.inflate(getActivity(), R.layout.fragment_user_dub_video_list, null);
            setView();
            setListener();
            // The loading overlay stays up until this first reply arrives.
            sendSearchUserDubList();
        }
        return rootView;
    }

    private void setView() {
        // The overlay is added inside fl_parent on top of the list, and stopPageLoading removes it
        // again.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();

        ll_do_data = rootView.findViewById(R.id.ll_do_data);
        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        rcv = rootView.findViewById(R.id.rcv);
    }

    /**
     * 请求设置配音封面
     */
    private void sendDubCoverRequest(String cosPath, int action) {
        // Stored before sending because setExchangeCoverResultData branches on it. A reply is read
        // against the latest request's action.
        this.action = action;
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // cosPath is only sent with action 0 and a non-empty path. Restoring the default cover
            // calls (null, 0), so that request carries no cosPath.
            if (action == 0 && !TextUtils.isEmpty(cosPath)) {
                jsonStore.putPojo("cosPath", cosPath);
            }
            // currDubId comes from the popup (showDubPopupWindow) or from the adapter's second
            // click listener, whichever ran last.
            jsonStore.putPojo("dubId", currDubId);
            jsonStore.putPojo("action", action);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dub/setDubCover", handler, SET_DUB_COVER, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 设置封面
     * 1 请求更换封面
     */
    private int action;

    /**
     * 解析数据
     *
     * @param data
     */
    private void setExchangeCoverResultData(String data) {
        // Closes the upload dialog. After an action 1 request or a restore, the dialog may never
        // have been made, and showLoadingDialog then does nothing.
        showLoadingDialog(false, null);
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // Action 0 success: a non-empty coverPath is written into the row at position and that
            // row is redrawn. An empty coverPath leaves the row as it was.
            if (action == 0) {
                ToastUtil.showToast("操作成功!");
                String coverPath = jsonStore.getPojoTyped("coverPath", "");
                if (!TextUtils.isEmpty(coverPath)) {
                    Map map = (Map) adapter.getItemData(position);
                    map.put("coverFile", coverPath);
                    adapter.notifyItemChanged(position);
                }
            } else {
                // Action 1 success: shows the server's content, or a built-in prompt if it sends
                // none. Confirming opens the image picker, whose result comes back through
                // onActivityResult with REQUEST_CODE_PREVIEW.
                String content = jsonStore.getPojoTyped("content", "更换封面需要消耗一定的积分，是否继续？");
                GeneralUtils.showToastDialog(getContext(), "温馨提示", content, "取消", "确定更换", (dialog, which) -> {
                    dialog.dismiss();
                    DubRequests.pickImageFromFragment(this, REQUEST_CODE_PREVIEW);
                });
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private static final int REQUEST_CODE_PREVIEW = 200;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's result code with an intent. Only the first chosen image is
        // uploaded.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    uploadDubCover(images.get(0).path);
                }
            }
        }
    }

    /**
     * Shows the loading dialog and uploads the file. On success the returned URL goes out as an
     * action 0 request, and its reply closes the dialog. On failure the dialog is closed here. The
     * other two callbacks do nothing.
     */
    private void uploadDubCover(String imagePath) {
        showLoadingDialog(true, "正在上传封面...");
        new FileUploadManager(new File(imagePath), new UploadCallback() {
            @Override
            public void onSuccess(String filePath, String coverUrl) {
                sendDubCoverRequest(coverUrl, 0);
            }

            @Override
            public void onProgress(int count, long progress, long total) {

            }

            @Override
            public void onFail() {
                showLoadingDialog(false, null);
            }

            @Override
            public void onSuccess(List<UploadFileInfo> list) {

            }
        }).upload();
    }

    /**
     * The reply flips exhibition on the row at position, so position must already point at this
     * dub.
     */
    private void sendExhibitionRequest(String dubId) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dubId", dubId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/exhibitionDubComment", handler, EXHIBITION_DUB_COMMENT, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //listener
    private void setListener() {
        // Retrying from the loading view starts again at page one with the current filters.
        loadingView.setOnReLoadClickListener(() -> sendSearchUserDubList());

        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Asks for the next page only while more may exist and none is pending, and only
                // when the last row is visible. With 8 rows, seeing index 7 sends page 2.
                // isLoadMore is set before sending so later scroll events don't send again; the
                // reply, or failure case 0, clears it.
                if (isMoreDub && !isLoadMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int childCount = recyclerView.getChildCount();
                    if (lastVisiblePosition == (totalItemCount - 1) && childCount > 0) {
                        isLoadMore = true;
                        sendNextPage();
                    }
                }
            }
        });
    }

    /**
     * Total from the server's page values on the first load. Each successful delete lowers it by
     * one and pushes it to the tab.
     */
    private int rowsall = 0;

    /**
     * 解析数据
     *
     * @param data
     */
    private void setUserDubListData(String data) {
        // Each first-page reply ends any pending load-more state, whatever its result.
        isLoadMore = false;
        JsonStore jsonStore = new JsonStore(data);
        if ("0000".equals(jsonStore.getRtCode())) {
            List list = jsonStore.getOutList();
            stopPageLoading();
            if (list != null && list.size() != 0) {
                // A null adapter means this is the first non-empty load: read the total, update
                // the tab and build the adapter. Later first-page loads, from filter events, reuse
                // the same list object.
                if (adapter == null) {

                    rowsall = jsonStore.getPageValue("rowsall") != null ? (int) jsonStore.getPageValue("rowsall") : 0;
                    setTabCount();
                    dataList = list;
                    setData();
                } else {
                    dataList.clear();
                    dataList.addAll(list);
                    if (rcv.getAdapter() != null) {
                        rcv.getAdapter().notifyDataSetChanged();
                    }
                }
                // A full page of 8 or more means more may follow. Fewer rows show the adapter's
                // bottom view. For example 5 rows set isMoreDub false and show the bottom view.
                if (list.size() >= PAGE_ROWS) {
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
                ll_do_data.setVisibility(View.GONE);
            } else {
                // An empty reply gives the adapter an empty list, or builds one. The no-data
                // layout shows while currentPage is still the first page.
                dataList = list == null ? new ArrayList<>() : list;
                if (adapter != null) {
                    adapter.setmData(dataList);
                } else {
                    setData();
                }
                if (currentPage == START_PAGE) {
                    ll_do_data.setVisibility(View.VISIBLE);
                }
            }
            // Runs on every successful reply, empty ones too, so the host page's count follows the
            // current filter's total.
            updateDubCount(jsonStore.getPageValue("rowsall") != null ? (int) jsonStore.getPageValue("rowsall") : 0);
        } else {
            // Only shown if the loading overlay is still there. After the first success it has
            // been removed.
            if (loadingView != null) loadingView.setNetLoadError();
        }
    }


    /**
     * 设置TAB 配音个数
     */
    private void setTabCount() {
        // Only MyDubListActivity gets the count, on its tab 0. Other hosts are skipped.
        if (getActivity() instanceof MyDubListActivity) {
            ((MyDubListActivity) getActivity()).setTabShowCount(0, rowsall);
        }
    }

    /**
     * 解析删除
     */
    private void setDelData(String data) {

        // On success the row at position is removed, the total drops by one (for example 10 to 9),
        // the tab is updated and the server note is shown in a dialog.
        JsonStore jsonStore1 = new JsonStore(data);
        LogUtil.e(jsonStore1.getRtNote());
        if (JsonStore.code0000.equals(jsonStore1.getRtCode())) {
            if (adapter != null) adapter.removeData(position);
            rowsall--;
            setTabCount();
            showTagDialog(jsonStore1.getRtNote());
        } else if (JsonStore.code0003.equals(jsonStore1.getRtCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(rcv);
        } else {
            showTagDialog(jsonStore1.getRtNote());
        }
    }

    /**
     * 下一页数据
     */
    private void setNextPageData(String data) {
        // Two passes decide the outcome. The first appends any rows; the second sets isMoreDub by
        // page size. So 8 rows means appended and more to come, 3 means appended and the bottom
        // view shown, and 0 means nothing appended and no more. A next page is only requested by
        // scrolling a list that setData has already given an adapter.
        isLoadMore = false;
        JsonStore jsonStore = new JsonStore(data);
        if ("0000".equals(jsonStore.getRtCode())) {
            //解析next page数据
            List list = jsonStore.getOutList();
            if (list == null || list.size() == 0) {
                isMoreDub = false;
            } else {
                isMoreDub = true;
                adapter.addAll(list);
            }
            if (list == null || list.size() < PAGE_ROWS) {
                isMoreDub = false;
                if (adapter != null) {
                    adapter.showBottomView(true);
                }
            } else {
                isMoreDub = true;
                if (adapter != null) {
                    adapter.showBottomView(false);
                }
            }
        } else {
            // A failed page stops further paging for this list until a first-page load sets
            // isMoreDub again.
            ToastUtil.show(getActivity(), R.string.data_load_error);
            isMoreDub = false;
        }
    }

    /**
     * 请求用户上传配音列表
     */
    private void sendSearchUserDubList() {
        // Sends the current type, typeId and order filters. The token is added only when the user
        // is logged in. currentPage is reset so later pages count from 1.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("userId", userId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("type", selectType);
            jsonStore.putPojo("typeId", typeId);
            jsonStore.putPojo("order", selectOrder);
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                jsonStore.putPojo("token", SettingUtil.getUserToken());
            }
            currentPage = START_PAGE;
            jsonStore.putPageValue("pageno", START_PAGE);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/userDubList", handler, SEARCH_USER_DUB_LIST, true, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求删除单个用户配音
     *
     * @param dubId
     */
    private void sendDelUserDub(String dubId) {
        try {
            JsonStore jsonStore = new JsonStore();
            if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                jsonStore.putPojo("token", SettingUtil.getUserToken());
            }
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dubId", dubId);
            // The toast appears before the request goes out. The result dialog comes from
            // setDelData.
            ToastUtil.show(getContext(), "正在请求删除操作...");
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/delUserDub", handler, DEL_USER_DUB, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter state starts at these defaults. Only onDubSelectEvent changes it, and both page
     * requests send it.
     */
    private String typeId = "";

    private int selectType = 0;
    private int selectOrder = 0;

    /**
     * Ignores events for other users. Event type 0 sets the type, 1 the typeId and 2 the order,
     * and each refetches page one. Any event for this user scrolls back to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectEvent(DubSelectEvent dubSelectEvent) {
        if (userId.equals(dubSelectEvent.getUserId())) {
            if (dubSelectEvent.getEventType() == 0) {
                selectType = dubSelectEvent.getPosition();
                currentPage = 1;
                sendSearchUserDubList();
            } else if (dubSelectEvent.getEventType() == 1) {
                typeId = dubSelectEvent.getTypeId();
                currentPage = 1;
                sendSearchUserDubList();
            } else if (dubSelectEvent.getEventType() == 2) {
                selectOrder = dubSelectEvent.getPosition();
                currentPage = 1;
                sendSearchUserDubList();
            }
            rcv.scrollToPosition(0);
        }
    }

    private LinearLayout ll_do_data;

    @Override
    public void onDestroy() {
        // Removes the overlay if it is still there, and ends the EventBus registration begun in
        // onCreate.
        super.onDestroy();
        stopPageLoading();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 请求下一页数据
     */
    private void sendNextPage() {
        // Sends the same filters as the first-page request, so later pages stay in the same
        // filtered list.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("userId", userId);
            jsonStore.putPojo("type", selectType);
            jsonStore.putPojo("order", selectOrder);
            jsonStore.putPojo("typeId", typeId);
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            // Pre-increment: the page after the first request is 2. A failed request (what 0) rolls
            // currentPage back.
            jsonStore.putPageValue("pageno", ++currentPage);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);

            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/userDubList", handler, NEXT_PAGE, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On success the row map is changed in place, "0" to "1" and anything else to "0". The menu
     * built on the next click reads the new value.
     */
    private void setExhibitionResult(String data) {
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("设置成功");
            Map itemData = (Map) adapter.getItemData(position);
            if (null != itemData) {
                String exhibition = itemData.get("exhibition") == null ? "0" : itemData.get("exhibition").toString();
                if ("0".equals(exhibition)) {
                    itemData.put("exhibition", "1");
                } else {
                    itemData.put("exhibition", "0");
                }
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }


    /**
     * Does nothing if the fragment is detached. Turning off change animations lets
     * notifyItemChanged for cover or representative updates redraw the row without a cross-fade.
     */
    private void setData() {
        if (getContext() == null) {
            return;
        }
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        currentPage = START_PAGE;
        adapter = new OtherUserDubRcvAdapter(getActivity(), dataList);
        // The second listener's first argument becomes currDubId and its index becomes position,
        // then a cover-change request with action 1 is sent.
        adapter.setClickListener2((longClick, pos) -> {
            position = pos;
            currDubId = longClick;

            sendDubCoverRequest(null, 1);
        });
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true));
        rcv.setAdapter(adapter);
        adapter.setClickListener((view, position) -> {
            // The menu only opens when the listed user is the logged-in user.
            if (userId.equals(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                Map dubInfo = (Map) adapter.getItemData(position);
                if (null != dubInfo) {
                    // The lambda's own position shadows the field, so this.position is needed to
                    // store the clicked index.
                    this.position = position;
                    String dubId = dubInfo.get("dubId") == null ? "" : dubInfo.get("dubId").toString();
                    String representIden = dubInfo.get("representIden") == null ? "" : dubInfo.get("representIden").toString();
                    String exhibition = dubInfo.get("exhibition") == null ? "0" : dubInfo.get("exhibition").toString();
                    String score = dubInfo.get("score") != null ? dubInfo.get("score").toString() : "";
                    showDubPopupWindow(view, dubId, representIden, exhibition, score);
                }
            }
        });
    }

    private void showDubPopupWindow(View view, String dubId, String representIden, String exhibition, String score) {
        View inflate = View.inflate(getContext(), R.layout.popupwindow_dub_more_item, null);

        // The popup is two thirds of the screen wide, for example 720 px on a 1080 px screen, and
        // is focusable.
        int width = ScreenUtils.getScreenWidth() * 2 / 3;
        PopupWindow popupWindow = new PopupWindow(inflate, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll1 = inflate.findViewById(R.id.ll1);
        LinearLayout ll2 = inflate.findViewById(R.id.ll2);
        LinearLayout ll4 = inflate.findViewById(R.id.ll4);
        LinearLayout ll5 = inflate.findViewById(R.id.ll5);
        TextView tv1 = inflate.findViewById(R.id.tv1);
        // Any value other than "1" shows the set label. The click handler below only acts on "0"
        // or "1".
        if ("0".equals(representIden)) {
            tv1.setText("设为代表作");
        } else if ("1".equals(representIden)) {
            tv1.setText("取消代表作");
        } else {
            tv1.setText("设为代表作");
        }
        // Set when the menu opens so that the cover items ll4 and ll5, which send no id of their
        // own, target this dub.
        currDubId = dubId;
        // The comment-visibility item is only shown for works with a score.
        if (!TextUtils.isEmpty(score)) {
            LinearLayout ll3 = inflate.findViewById(R.id.ll3);
            ImageView iv3 = inflate.findViewById(R.id.iv3);
            TextView tv3 = inflate.findViewById(R.id.tv3);
            iv3.setSelected(!"0".equals(exhibition));
            if ("0".equals(exhibition)) {
                tv3.setText("设置点评仅自己可见");
            } else {
                tv3.setText("设置点评所有人可见");
            }
            // type is read by showCustomDialog when its confirm button is pressed, so it is set
            // before the dialog opens.
            ll3.setOnClickListener(v -> {
                type = 2;
                popupWindow.dismiss();
                if ("0".equals(exhibition)) {
                    showCustomDialog("提示", "是否设置点评仅自己可见？", "确认", "取消", dubId);
                } else if ("1".equals(exhibition)) {
                    showCustomDialog("提示", "是否设置点评所有人可见？", "确认", "取消", dubId);
                }
            });
            ll3.setVisibility(View.VISIBLE);
        }

        ll4.setOnClickListener(v -> {
            popupWindow.dismiss();
            sendDubCoverRequest(null, 1);
        });
        ll5.setOnClickListener(v -> {
            // The popup stays open behind the confirm dialog and closes only on confirm. Restore
            // sends action 0 with no cosPath.
            GeneralUtils.showToastDialog(getContext(), "温馨提示", "即将恢复当前作品的默认封面，请确认是否继续操作?", "取消", "恢复",
                    (dialog, which) -> {
                        dialog.dismiss();
                        popupWindow.dismiss();
                        sendDubCoverRequest(null, 0);
                    });
        });
        ll1.setOnClickListener(v -> {
            popupWindow.dismiss();
            type = 0;
            if ("0".equals(representIden)) {
                showCustomDialog("提示", "是否将该视频设为代表作？", "确认", "取消", dubId);
            } else if ("1".equals(representIden)) {
                showCustomDialog("提示", "是否取消该代表作？", "确认", "取消", dubId);
            }
        });
        ll2.setOnClickListener(v -> {
            popupWindow.dismiss();
            type = 1;
            showCustomDialog("提示", "删除作品会影响晋级，确认删除吗？", "删除", "取消", dubId);
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor((v, event) -> false);
        // Dims the window behind the popup to 0.7, and the dismiss listener sets it back to 1.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Space left below the anchor's top edge. When it is under 110dp, the popup is pinned to
        // the screen bottom instead of dropping down past the edge. For example, 150 px left with
        // a threshold above 150 px uses the bottom.
        int screenHeight = ScreenUtils.getScreenHeight() - location[1];
        //如果屏幕下方高度小于110dp
        if (screenHeight < DensityUtil.dip2px(getContext(), 110)) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            // A TextView anchor and any other anchor use different offsets, so the menu lines up
            // with each.
            if (view instanceof TextView) {
                popupWindow.showAsDropDown(view, -width / 4 - DensityUtil.dip2px(getContext(), 20), -DensityUtil.dip2px(getContext(), 22));
            } else {
                popupWindow.showAsDropDown(view, -width + DensityUtil.dip2px(getContext(), 20), 10);
            }
        }
    }


    /**
     * 一般提示对话框
     */
    private void showTagDialog(String msg) {
        // If the activity is gone or destroyed, a toast is shown instead, because a dialog needs a
        // live activity.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(getActivity());
            builder.setMessage(msg);
            builder.setNegativeButton("知道了", (dialog, which) -> dialog.dismiss());
            builder.setColorId(R.color.mainPink);
            builder.create().show();
        } else {
            ToastUtil.show(msg);
        }
    }


    /**
     * The confirm button branches on type as it is when pressed. The representative case copies
     * position into representPosition at that moment, so its reply toggles this row even if a
     * later cover click moves position.
     */
    private void showCustomDialog(String title, String msg, String btnMain, String btnCancel, String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btnMain, (dialog, which) -> {
            dialog.dismiss();
            switch (type) {
                case 0:
                    //设置用户代表作
                    representPosition = position;
                    try {
                        JsonStore jsonStore = new JsonStore();
                        jsonStore.putPojo("token", SettingUtil.getUserToken());
                        jsonStore.putPojo("currentTime", System.currentTimeMillis());
                        jsonStore.putPojo("dubId", dubId);
                        HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/vshow/userDubRepresent", handler, USER_DUB_REPRESENT, getCurrTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    //删除个人配音
                    sendDelUserDub(dubId);
                    break;
                case 2:
                    sendExhibitionRequest(dubId);
                    break;
            }
        });
        builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    //更新dub count
    private void updateDubCount(int count) {
        // Only OtherPeopleHomePageActivity receives the count. Other hosts ignore it.
        if (getActivity() == null) return;
        if (getActivity() instanceof OtherPeopleHomePageActivity) {
            ((OtherPeopleHomePageActivity) getActivity()).updateDubCount(count);
        }
    }

    /**
     * A hide call before the dialog exists returns early. The dialog is made with a default title,
     * and a non-empty message replaces that title for this and later showings.
     */
    private void showLoadingDialog(boolean isShow, String message) {
        if (!isShow && dialog2 == null) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(message)) {
                dialog2.setTitle(message);
            }
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else {
            dialog2.dismiss();
        }
    }

}
