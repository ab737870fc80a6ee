/*
 * Shows the user's list of collected picture-and-text posts in a paged, pull-to-refresh
 * RecyclerView, and handles the actions on each row: praise, follow, delete, hide an author, share
 * and report. Every request replies to the one handler with its own what code. handleMessage
 * parses the reply with JsonStore, updates mapList and notifies the adapter. Because replies
 * arrive later, the tapped row is saved in a position field when the user taps, and the reply or
 * event reads that field. A detail screen reports deletions and praise or follow changes back
 * through EventBus, which onDynamicEvent receives.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LookBigPicUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.RcvPauseOnScrollListener;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * @ClassName DynamicCollectActivity
 * @描述 图文动态收藏列表
 */
public class DynamicCollectActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message what codes passed with each request, so that its reply reaches the matching case in
     * handleMessage.
     */
    private static final int DYNAMIC_COLLECT_LIST = 1;
    private static final int PRAISE_ADD_AND_CANAEL = 2;
    private static final int SAVE_DYNAMIC_COLLECT = 3;
    private static final int DELETE_DYNAMIC = 6;
    private static final int ADD_ATTENTION = 7;
    private static final int ADD_BLACK_LIST = 8;

    private PageLoadingView loadingView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv_dynamic_collect;
    private DynamicBaseAdapter mAdapter;
    /**
     * Row data as JSON maps. It stays null until the first successful list reply, and
     * setDynamicList uses that null to tell the first load from later ones.
     */
    private List<Map<String, Object>> mapList;
    private Context context;
    private LinearLayout ll_no_data;
    private TextView tv_no_data_click;
    /**
     * 1-based page number sent as pageno. Refresh and reload reset it to 1, load-more increments
     * it before requesting, and case -1 steps it back after a failed load-more.
     */
    private int currPage = 1;
    /**
     * List index of the row whose praise button was tapped. setPraiseState writes the new praise
     * state into this row.
     */
    private int praisePosition;
    private LoadingMoreDialog2 dialog2;
    /**
     * Row whose operate popup was opened last; shareDynamic reads it when a popup item is chosen.
     */
    private int operatePosition;
    /**
     * Row whose follow button was tapped; the ADD_ATTENTION reply reads it to toggle that row's
     * follow flag.
     */
    private int mPosition;

    public static Intent getJumpIntent(Activity activity) {
        return new Intent(activity, DynamicCollectActivity.class);
    }

    /**
     * Single reply target for the list, collect, delete, follow and blacklist requests. The praise
     * wrapper forwards its replies here too. Each case parses msg.obj as a JsonStore reply string.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DYNAMIC_COLLECT_LIST:
                    // Both indicators are stopped because the reply does not say whether a refresh
                    // or a load-more started the request.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setDynamicList(msg.obj.toString());
                    break;
                // Case 0 only stops the indicators and shows the network error toast; the list and
                // currPage stay as they are.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(DynamicCollectActivity.this, R.string.network_error);
                    break;

                case PRAISE_ADD_AND_CANAEL:
                    // code0000 toggles the row locally and does not reload the list.
                    JsonStore jsonStore2 = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(jsonStore2.getRtCode())) {
                        // Each praise reply carries the row of its own tap in arg1.
                        praisePosition = msg.arg1;
                        Map map = mapList.get(praisePosition);
                        // praiseCount is cast straight to int, so the map must hold an Integer
                        // there. A missing count is treated as 0.
                        int num = 0;
                        if (map.get("praiseCount") != null) {
                            num = (int) map.get("praiseCount");
                        }
                        // A missing praiseIden is treated as "1". Example: "1" with count 4
                        // becomes "0" and 5, and "0" with count 4 becomes "1" and 3.
                        String praiseIden = map.get("praiseIden") == null ? "1" : map.get("praiseIden").toString();
                        if ("1".equals(praiseIden)) {
                            setPraiseState("praiseIden", "0", "praiseCount", num + 1);
                        } else {
                            setPraiseState("praiseIden", "1", "praiseCount", num - 1);
                        }
                    } else if (JsonStore.code0003.equals(jsonStore2.getRtCode())){
                        ToastUtil.show(context,R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(rcv_dynamic_collect);
                    } else {
                        ToastUtil.showToast(jsonStore2.getRtNote());
                    }
                    break;

                // Reply to a collect request; only toasts are shown and the list is left
                // unchanged.
                case SAVE_DYNAMIC_COLLECT:
                    String str3 = msg.obj.toString();
                    JsonStore json3 = new JsonStore(str3);
                    if (JsonStore.code0000.equals(json3.getRtCode())) {
                        ToastUtil.show(context,"收录成功~");
                    } else if (JsonStore.code0003.equals(json3.getRtCode())){
                        ToastUtil.show(context,R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(rcv_dynamic_collect);
                    } else {
                        ToastUtil.show(context,"很遗憾，收录失败，请稍候重试~");
                    }
                    break;

                case DELETE_DYNAMIC:
                    String delStr = msg.obj.toString();
                    JsonStore delJson = new JsonStore(delStr);
                    if (JsonStore.code0000.equals(delJson.getRtCode())) {
                        // arg1 is the list index that requestDeleteDynamic passed to
                        // sendPostEncode, so the removed row is the one confirmed in the dialog.
                        int delPositionC = msg.arg1;
                        ToastUtil.show(context, "图文动态删除成功!");
                        mapList.remove(delPositionC);
                        // The adapter position comes from getHeadCount for that row. The range
                        // notify rebinds every row after it, so their bound positions shift down
                        // by one.
                        mAdapter.notifyItemRemoved(mAdapter.getHeadCount(delPositionC));
                        mAdapter.notifyItemRangeChanged(mAdapter.getHeadCount(delPositionC), mAdapter.getItemCount() - mAdapter.getHeadCount(delPositionC));
                    } else if (JsonStore.code0003.equals(delJson.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(rcv_dynamic_collect);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;

                case ADD_ATTENTION:
                    JsonStore jsonStore3 = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(jsonStore3.getRtCode())) {
                        // String.valueOf turns a missing follow value into "null", which matches
                        // neither branch, so the row is only redrawn.
                        String follow = String.valueOf(mapList.get(mPosition).get("follow"));
                        if ("0".equals(follow)) {
                            mapList.get(mPosition).put("follow", "1");
                        } else if ("1".equals(follow)) {
                            mapList.get(mPosition).put("follow", "0");
                        }
                        mAdapter.notifyItemChanged(mAdapter.getHeadCount(mPosition));
                    } else if (JsonStore.code0003.equals(jsonStore3.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicCollectActivity.this, true).show(rcv_dynamic_collect);
                    } else{
                        ToastUtil.showToast(jsonStore3.getRtNote());
                    }
                    break;

                case ADD_BLACK_LIST: //拉黑状态
                    // Hides the loading dialog that sendNoLookRequest showed before its result is
                    // applied.
                    showLoadingDialog(false, "");
                    setNoLookResult(msg.obj.toString());
                    break;
                case -1:
                    // loadingView is null once the first list reply has been handled, because
                    // stopPageLoading clears it. A failed load-more gives its page back.
                    if (currPage > 1) {
                        currPage--;
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // After the first list reply, loadingView is null here, because
                    // stopPageLoading has already removed it.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Applies a list reply. The first reply hands the list to the adapter, a page-1 reply replaces
     * the rows, and a later page appends to them.
     */
    private void setDynamicList(String str) {
        // The full-page loader goes away on the first reply of any kind, success or not.
        stopPageLoading();
        JsonStore js = new JsonStore(str);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            // A reply with no outList is treated as an empty page.
            List<Map<String, Object>> list = js.getOutList() == null?new ArrayList<>():js.getOutList();
            // First load: if it is empty, refresh and load-more are switched off; otherwise the
            // no-data view is hidden.
            if (mapList == null) {
                if (list.size() == 0) {
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    ll_no_data.setVisibility(View.GONE);
                }
                mapList = list;
                mAdapter.setData(list);
            } else {
                // Refresh or reload: the existing list is cleared and refilled in place. An empty
                // result shows the no-data view and disables both gestures.
                if (currPage == 1) {
                    mapList.clear();
                    mapList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        ll_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        ll_no_data.setVisibility(View.GONE);
                    }
                } else {
                    // Load-more: rows are appended; an empty page only shows the "no more data"
                    // toast.
                    mapList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        ToastUtil.show(this, "没有更多数据了~");
                    }
                }
            }
        } else {
            // On a non-success code the reply note is toasted and mapList is left as it was.
            ToastUtil.show(this, js.getRtNote());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(true);
        setContentView(R.layout.activity_dynamic_collect);
        context = this;
        // Registered here and unregistered in onDestroy, so detail-screen events reach
        // onDynamicEvent while this screen exists.
        EventBus.getDefault().register(this);
        // Order matters: initView finds the views that setListener and setAdapter use, and the
        // adapter exists before the first list request is sent.
        initView();
        setListener();
        setAdapter();
        getDynamicCollectList();
    }

    private void setListener() {
        tv_no_data_click.setOnClickListener(this);
        //再次加载
        loadingView.setOnReLoadClickListener(() -> {
            // Reload after a failed first load starts again from page 1.
            currPage = 1;
            getDynamicCollectList();
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page number is advanced before the request; case -1 rolls it back if the
                // request fails.
                currPage++;
                getDynamicCollectList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh asks for page 1, which setDynamicList treats as a replacement of the
                // list.
                currPage = 1;
                getDynamicCollectList();
            }
        });
        rcv_dynamic_collect.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void setAdapter() {
        ((SimpleItemAnimator) rcv_dynamic_collect.getItemAnimator()).setSupportsChangeAnimations(false);

        rcv_dynamic_collect.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new DynamicBaseAdapter(this);
        mAdapter.setPool(rcv_dynamic_collect.getRecycledViewPool());
        rcv_dynamic_collect.setHasFixedSize(true);
        rcv_dynamic_collect.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 6.0f)).drawLastRowAfter(true));
        rcv_dynamic_collect.setAdapter(mAdapter);
        // s is a relative image path; it is prefixed with the media host, and the thumbnail
        // drawable is passed along to the picture viewer.
        mAdapter.setClickListener((s, imageView) -> LookBigPicUtil.LookBigPic(context, "https://media.mediahost.example" + s, rcv_dynamic_collect, imageView.getDrawable(), true));
        mAdapter.setFocusClickListener(position -> {
            // An empty user id means no one is signed in, so a login popup is shown instead of a
            // request.
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                String createId = mapList.get(position).get("createId").toString();
                // Following yourself is refused on the client by comparing the user id with the
                // row's createId.
                if (userId.equals(createId)) {
                    ToastUtil.show(this, "不必关注自己~");
                } else {
                    // Stored before the request because the ADD_ATTENTION reply reads mPosition,
                    // not the message.
                    mPosition = position;
                    sendFollowRequest(createId);
                }
            } else {
                new LoginPopupWindow(this).show(rcv_dynamic_collect);
            }
        });
        mAdapter.setPraiseClickListener((position, dynamicId) -> {
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                Map map = mapList.get(position);
                // Saved so that sendPraiseRequest can capture it into the reply's arg1.
                praisePosition = position;
                // The request sends the row map's dynamicId as its id.
                sendPraiseRequest(map.get("dynamicId").toString(), dynamicId);
            } else {
                new LoginPopupWindow(context).show(rcv_dynamic_collect);
            }
        });
        //操作
        mAdapter.setOperateListener(position -> {
            // Remembered for shareDynamic, which runs later when an item in the popup is chosen.
            operatePosition = position;
            OperatePopupWindow operatePopupWindow = new OperatePopupWindow(this, 0);
            // The chosen item's id is passed to shareDynamic as its shareType.
            operatePopupWindow.setOperateListener(item -> shareDynamic(item.getId()));
            operatePopupWindow.show(rcv_dynamic_collect);
        });
        //查看动态详情
        mAdapter.setToDetailListener((detailPosition, dynamicId) -> {
            // Stored so that the EventBus events the detail screen sends later act on this row.
            this.detailPosition = detailPosition;
            Intent intent = DynamicDetailActivity.getJumpIntent(context, Integer.parseInt(dynamicId), "flag");
            startActivity(intent);
        });
        // s is the row position; the delete request is sent only if the user confirms.
        mAdapter.setDynamicListener(s -> showCustomDialog("提示","确认删除当前图文动态吗？","删除","取消",s));
        // The position goes into the type parameter, which showNotLookOperationPopupWind stores as
        // noLookPosition once the user confirms.
        mAdapter.setDelListener((position, createId, view) -> showNotLookOperationPopupWind(view, createId, position));
    }

    /**
     * Row last opened in the detail screen. onDynamicEvent uses it directly as the adapter
     * position in its notify calls.
     */
    private int detailPosition;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        String action = event.getAction();
        // "dynamic.del" removes the row that was opened. If that leaves the list empty, the
        // no-data view is shown and both gestures are disabled.
        if ("dynamic.del".equals(action)) {
            //刷新removeitem
            if (mapList != null) {
                mapList.remove(detailPosition);
                mAdapter.notifyItemRemoved(detailPosition);
                mAdapter.notifyItemRangeChanged(detailPosition, mAdapter.getItemCount());
                if (mapList.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        } else if ("dynamic.refresh".equals(action)) {
            //刷新refresh
            if (mapList != null) {
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();
                mapList.get(detailPosition).put("follow", follow);
                mapList.get(detailPosition).put("praiseIden",praiseIden);
                mapList.get(detailPosition).put("praiseCount",praiseCount);
                // notifyItemChanged is wrapped so that an exception is only logged and does not
                // stop event handling.
                try {
                    mAdapter.notifyItemChanged(detailPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(e.toString());
                }
            }
        }
    }

    /**
     * Row chosen for hiding its author. setNoLookResult reads it when the blacklist reply arrives.
     */
    private int noLookPosition;

    /**
     * Shows a half-screen-wide dropdown next to the row's view with a single "don't look" action.
     * The action asks for confirmation and then sends the blacklist request.
     */
    private void showNotLookOperationPopupWind(View view, String reportUserid, int type) { //不看--操作
        View view1 = View.inflate(this, R.layout.popupwind_dynamic_black_list_operation, null);
        int screenWidth = ScreenUtils.getScreenWidth() / 2;
        PopupWindow popupWindow = new PopupWindow(view1, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is dimmed to 0.7 while the popup is open, and this listener restores full
        // alpha on any dismiss.
        popupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(DynamicCollectActivity.this, 1));

        LinearLayout ll_no_look = view1.findViewById(R.id.ll_no_look);
        ll_no_look.setOnClickListener(view2 -> {
            popupWindow.dismiss();
            GeneralUtils.showToastDialog(DynamicCollectActivity.this, "", "确定不看该用户动态？", "取消", "确定", (dialog, which) -> {
                // The position is recorded only on confirmation, so cancelling leaves
                // noLookPosition unchanged.
                noLookPosition = type;
                dialog.dismiss();
                sendNoLookRequest(reportUserid);
            });
        });
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        // The popup's left edge is moved left by its width minus 25dp. Example: a 1080px screen
        // gives width 540; at density 3, 25dp is 75px, so xoff is -465.
        int xoff = 0 - screenWidth + DensityUtil.dip2px(this, 25.0f);
        popupWindow.showAsDropDown(view, xoff, DensityUtil.dip2px(this, 8.0f));
    }

    //拉黑状态
    private void sendNoLookRequest(String blackIdCommon) {
        // The loading dialog stays up until the ADD_BLACK_LIST case hides it.
        showLoadingDialog(true,"");
        DubRequests.addDynamicBlacklist(blackIdCommon,handler,ADD_BLACK_LIST,getTag());
    }

    //关注、取关
    private void sendFollowRequest(String focusId) {
        // The reply arrives as ADD_ATTENTION; the same request serves both follow and unfollow,
        // and the reply case flips the row's flag.
        DubRequests.focusUserSimple(handler,focusId,ADD_ATTENTION);
    }

    /**
     * On success it removes the hidden author's row and notifies from its adapter position onward.
     * code0003 opens a login popup, and other codes toast the note.
     */
    private void setNoLookResult(String str) {
        JsonStore jsonStore = new JsonStore(str);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("操作成功!");
            if (mAdapter != null) {
                // Example: if noLookPosition is 1 and only one row is left, index 0 is removed;
                // otherwise the row at noLookPosition is removed.
                if (noLookPosition == 1 && mapList.size() == 1) {
                    mapList.remove(noLookPosition - 1);
                } else {
                    mapList.remove(noLookPosition);
                }
                mAdapter.notifyItemRemoved(mAdapter.getHeadCount(noLookPosition));
                mAdapter.notifyItemRangeChanged(mAdapter.getHeadCount(noLookPosition), mAdapter.getItemCount() - mAdapter.getHeadCount(noLookPosition));
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())){
            new LoginPopupWindow(this).show(rcv_dynamic_collect);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    //点赞、取消点赞
    private void sendPraiseRequest(String id, String dynamicId) {
        // The position is captured now, so a later tap on another row cannot change which row this
        // reply updates.
        final int position = praisePosition;
        DubRequests.praiseDynamic(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies what and obj from the reply. Adding arg1 and sending
                // through the main handler sends the reply to the PRAISE_ADD_AND_CANAEL case.
                Message reply = Message.obtain(msg);
                reply.arg1 = position;
                handler.sendMessage(reply);
            }
        },id,PRAISE_ADD_AND_CANAEL);
    }

    //设置点赞状态
    private void setPraiseState(String key1,String value1, String key2, int num) {
        // Writes both keys into the praised row and rebinds it at its adapter position.
        mapList.get(praisePosition).put(key1, value1);
        mapList.get(praisePosition).put(key2, num);
        mAdapter.notifyItemChanged(mAdapter.getHeadCount(praisePosition));
    }

    //分享动态
    private void shareDynamic(int shareType) {
        // Handles the operate popup item chosen for operatePosition. Types 1 and 2 build an IM
        // share message from the row, 11 opens the report screen, 10 only checks login, and 12
        // only logs.
        String pictrueImages, smallUrl;
        // Type 1 shares through FansSelectActivity, and type 2 through ShareChooseListActivity.
        if (shareType == 1) {
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                //拟合，创建IM文本消息
                pictrueImages = mapList.get(operatePosition).get("images") == null ? "" : mapList.get(operatePosition).get("images").toString();
                // Gson parses into a raw List, so each JSON object in images comes back as a map.
                List<Map<String, Object>> imgList = new Gson().fromJson(pictrueImages, List.class);
                String defautUrl = "";
                // Nothing is shared when parsing yields null or an empty list. Only the first
                // image's smallUrl is used, and it falls back to an empty string.
                if (imgList != null && !imgList.isEmpty()) {
                    Map<String, Object> imgMap = imgList.get(0);
                    smallUrl = imgMap.get("smallUrl") == null ? defautUrl : imgMap.get("smallUrl").toString();
                    // dynamicId, content, userName and headPicture are read with toString, so each
                    // must be present in the row.
                    String shareDynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(mapList.get(operatePosition).get("dynamicId").toString(),mapList.get(operatePosition).get("content").toString(),mapList.get(operatePosition).get("userName").toString(),mapList.get(operatePosition).get("headPicture").toString(),smallUrl);
                    FansSelectActivity.start(context, "选择分享",true,shareDynamicMessage,false,"");
                }
            } else {
                new LoginPopupWindow(this).show(rcv_dynamic_collect);
            }
        } else if (shareType == 2) {
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                pictrueImages = mapList.get(operatePosition).get("images") == null ? "" : mapList.get(operatePosition).get("images").toString();
                List<Map<String, Object>> imgList = new Gson().fromJson(pictrueImages, List.class);
                String defautUrl = "";
                if (imgList != null && !imgList.isEmpty()) {
                    Map<String, Object> imgMap = imgList.get(0);
                    smallUrl = imgMap.get("smallUrl") == null ? defautUrl : imgMap.get("smallUrl").toString();
                    String shareDynamicMessage = TIMSendMessageUtils.getShareDynamicMessage(mapList.get(operatePosition).get("dynamicId").toString(),mapList.get(operatePosition).get("content").toString(),mapList.get(operatePosition).get("userName").toString(),mapList.get(operatePosition).get("headPicture").toString(),smallUrl);
                    Intent createShareIntent = ShareChooseListActivity.createShareIntent(context, true, shareDynamicMessage);
                    startActivity(createShareIntent);
                }
            } else {
                new LoginPopupWindow(this).show(rcv_dynamic_collect);
            }
        } else if (shareType == 10) {
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if (TextUtils.isEmpty(userId)) {
                new LoginPopupWindow(this).show(rcv_dynamic_collect);
            }
        } else if (shareType == 11) {
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // The report screen gets the row's dynamicId and 0 as its second argument.
                DynamicReportActivity.start(context, mapList.get(operatePosition).get("dynamicId").toString(), 0);
            } else {
                new LoginPopupWindow(this).show(rcv_dynamic_collect);
            }
        } else if (shareType == 12) {
            LogUtil.e("删除操作");
        }
    }

    /**
     * Sends the delete for one row and passes the position along, so the DELETE_DYNAMIC reply can
     * read it from arg1.
     */
    private void requestDeleteDynamic(int position) {
        try {
            JsonStore js = new JsonStore();
            String token = SettingUtil.getUserInfo(context).getUserToken();
            js.putPojo("token", token);
            js.putPojo("dynamicId", mapList.get(position).get("dynamicId").toString());
            // Each request carries the token and the current time next to its own fields.
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(js.toJson(), "https://api.apihost.example/api/app/v1/dynamic/deleteDynamic", handler, DELETE_DYNAMIC, position, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button confirm dialog. Only the positive button sends requestDeleteDynamic for the given
     * position; both buttons dismiss.
     */
    private void showCustomDialog(String title, String content, String okStr, String cancelStr, int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(okStr,
                (dialog, which) -> {
                    requestDeleteDynamic(position);
                    dialog.dismiss();
                });

        builder.setNegativeButton(cancelStr,
                (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    private void showLoadingDialog(boolean isShow, String msg) {
        // Nothing is done while the activity is finishing, and a hide request before any dialog
        // exists returns without creating one.
        if (isFinishing() || (!isShow && null == dialog2)) {
            return;
        }
        // The dialog is created once and reused, with a default title that a non-empty msg
        // replaces.
        if (null == dialog2) {
            dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }

        if (isShow) {
            if (!TextUtils.isEmpty(msg)) {
                dialog2.setTitle(msg);
            }

            // Checking isShowing keeps a second show call from stacking the same dialog.
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else {
            dialog2.dismiss();
        }
    }

    //初始化View
    private void initView() {
        // The full-page loader is added on top of the parent frame and stays until stopPageLoading
        // removes it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        TextView title = findViewById(R.id.titleTt);
        rcv_dynamic_collect = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
        ll_no_data = findViewById(R.id.ll_no_data);
        tv_no_data_click = findViewById(R.id.tv_no_data_click);

        title.setText("收录的动态");
    }

    /**
     * Requests page currPage with 15 rows; the reply arrives as DYNAMIC_COLLECT_LIST.
     */
    private void getDynamicCollectList() {
        try {
            JsonStore js = new JsonStore();
            String token = SettingUtil.getUserInfo(this).getUserToken();
            js.putPojo("token", token);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPageValue("pageno", currPage);
            js.putPageValue("pagerows", 15);
            HttpUtil.sendPostEncode(js.toJson(), "https://api.apihost.example/api/app/v1/dynamic/dynamicCollectList", handler, DYNAMIC_COLLECT_LIST, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The button in the no-data view closes this screen.
        switch (v.getId()) {
            case R.id.tv_no_data_click:
                finish();
                break;
            default:
        }
    }

    /**
     * Removes the loader and nulls the field, so later calls do nothing and case -1 gets a null
     * view.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so EventBus does not keep delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called each time the screen is paused, not only on exit.
        if (mAdapter != null) {
            mAdapter.resetAndRelease();
        }
    }

}
