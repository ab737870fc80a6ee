/*
 * Shows a paged feed of dynamics for one label taken from the launching intent, and lets the user
 * like, follow, share, report, delete or hide an author's posts. Every network call posts its
 * reply to the single Handler, and the message code picks the branch that parses the JSON, updates
 * the rows in mapList and notifies DynamicBaseAdapter. Each row action first stores the tapped
 * index in that action's position field, and the Handler reads that field when the reply arrives.
 * Changes made on the detail screen return as EventBus DynamicEvents, so the registration in
 * onCreate is paired with unregistering in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.OperateRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnDeleteDynamicListener;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnFollowClickListener;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnImgItemClickListener;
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

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

/**
 *
 * 动态话题
 */
public class DynamicLabelActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "label"; shown as the screen title and sent as the "label" filter
     * of every list request.
     */
    private String label;

    private TextView tv_no_data, tv_no_data_click;
    private LinearLayout ll_no_data;
    private RecyclerView rcv_dynamic_collect;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Created lazily by showLoadingDialog and used only around the hide-author request.
     */
    private LoadingMoreDialog2 dialog2;

    /**
     * Request codes handed to the request helpers and read back from msg.what; the Handler also
     * switches on 0 and -1, which none of these constants use.
     */
    private static final int PRAISE_ADD_AND_CANAEL = 2;
    private static final int SAVE_DYNAMIC_COLLECT = 3;
    private static final int DYNAMIC_LIST = 4;
    private static final int DELETE_DYNAMIC = 6;
    private static final int ADD_ATTENTION = 7;
    private static final int ADD_BLACK_LIST = 8;

    private DynamicBaseAdapter mAdapter;
    /**
     * Rows of the current feed, each a map parsed from JSON with keys such as dynamicId, createId,
     * follow, praiseIden, praiseCount and images. It is null until the first successful list
     * reply, then reused and changed in place.
     */
    private List<Map<String,Object>> mapList;

    /**
     * 1-based page sent as pageno. Load more increments it before the request, and a failed reply
     * decrements it again but never below 1.
     */
    private int currPage = 1;

    /**
     * One pending-row slot per action: follow (mPosition), like, opened detail, popup menu and
     * hide author. Each holds only the last tapped index, so a reply is applied to whichever row
     * was tapped most recently for that action.
     */
    private int mPosition;
    private int praisePosition;
    private Context context;
    private int detailPosition;
    private int operatePosition;
    private int noLookPosition;

    /**
     * Created while the activity object is built, so the no-argument Handler uses the main looper.
     * It dispatches every reply by msg.what, and msg.obj carries the raw response text for the
     * request codes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A list reply ends both the refresh and the load-more spinner, whichever was
                // active, before setDynamicList merges the rows.
                case DYNAMIC_LIST:
                    if(refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setDynamicList(msg.obj.toString());
                    break;
                case PRAISE_ADD_AND_CANAEL:
                    String praiseResult = msg.obj.toString();
                    LogUtil.e("点赞结果",praiseResult);
                    JsonStore jsonStore = new JsonStore(praiseResult);
                    if(JsonStore.code0000.equals(jsonStore.getRtCode())){
                        Map<String, Object> map = mapList.get(praisePosition);
                        // A missing praiseCount counts as 0 and a missing praiseIden as "1". With
                        // "1" the count goes up and the flag becomes "0": praiseIden "1" with
                        // praiseCount 4 becomes "0" and 5, while "0" with 4 becomes "1" and 3.
                        int praiseCount = 0;
                        if (map.get("praiseCount") != null) {
                            praiseCount = (Integer) map.get("praiseCount");
                        }

                        String s = "1";
                        if(map.get("praiseIden") != null){
                            s = map.get("praiseIden").toString();
                        }

                        if("1".equals(s)){
                            praiseCount = praiseCount + 1;
                            setPraiseState("praiseIden","0","praiseCount",praiseCount);
                        } else {
                            praiseCount = praiseCount - 1;
                            setPraiseState("praiseIden","1","praiseCount",praiseCount);
                        }
                    } else if(JsonStore.code0003.equals(jsonStore.getRtCode())){
                        // Rt code 0003 gets the same handling in each Handler branch: a
                        // permission-error toast plus the login popup anchored on the list, and
                        // the row is left unchanged.
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
                    } else {
                        ToastUtil.showToast(jsonStore.getRtNote());
                    }
                    break;
                case SAVE_DYNAMIC_COLLECT: //收藏动态
                    String str = msg.obj.toString();
                    LogUtil.e("收录结果",str);
                    // This reply only shows a toast; no row is changed.
                    JsonStore jsonStore1 = new JsonStore(str);
                    if(JsonStore.code0000.equals(jsonStore1.getRtCode())){
                        ToastUtil.show(context,"收录成功~");
                    } else if(JsonStore.code0003.equals(jsonStore1.getRtCode())){
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
                    } else {
                        ToastUtil.show(context,"很遗憾，收录失败，请稍候重试~");
                    }
                    break;
                // Rolls back a load-more page (page 3 goes back to 2) so the next load more asks
                // for the same page again. It then stops both spinners and passes the error code
                // in arg1 to NetRequestFailManager along with the page loading view.
                case -1:
                    if (currPage > 1) {
                        currPage--;
                    }
                    if(refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                // Unlike -1, this branch leaves currPage as it is and only shows a network-error
                // toast.
                case 0:
                    if(refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(DynamicLabelActivity.this, R.string.network_error);
                    break;
                case DELETE_DYNAMIC:
                    String result = msg.obj.toString();
                    LogUtil.e("删除动态:" + result);
                    JsonStore deleteJson = new JsonStore(result);
                    if (JsonStore.code0000.equals(deleteJson.getRtCode())) {
                        // arg1 is the row index that requestDeleteDynamic passed along with the
                        // request.
                        int position = msg.arg1;
                        ToastUtil.show(context, "图文动态删除成功!");
                        // The row is removed from the data first. The adapter is then notified at
                        // the index converted by getHeadCount, and the rows from there to the end
                        // are rebound so they pick up their new positions.
                        mapList.remove(position);
                        mAdapter.notifyItemRemoved(mAdapter.getHeadCount(position));
                        mAdapter.notifyItemRangeChanged(mAdapter.getHeadCount(position), mAdapter.getItemCount());
                    } else if (JsonStore.code0003.equals(deleteJson.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
                    } else {
                        ToastUtil.show(context, "很遗憾，图文动态删除失败，请稍候重试~");
                    }
                    break;
                case ADD_ATTENTION: //关注或取消关注
                    JsonStore attentionJson = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(attentionJson.getRtCode())) {
                        // String.valueOf turns a missing value into "null", which matches neither
                        // branch, so such a row keeps its state but is still redrawn.
                        String follow = String.valueOf(mapList.get(mPosition).get("follow"));
                        if ("0".equals(follow)) {
                            mapList.get(mPosition).put("follow", "1");
                        } else if ("1".equals(follow)){
                            mapList.get(mPosition).put("follow","0");
                        }
                        mAdapter.notifyItemChanged(mAdapter.getHeadCount(mPosition));
                    } else if (JsonStore.code0003.equals(attentionJson.getRtCode())) {
                        ToastUtil.show(context, R.string.user_permission_error);
                        new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
                    }
                    break;
                case ADD_BLACK_LIST:
                    // Hides the processing dialog shown by sendNoLookRequest, whatever the reply
                    // is.
                    showLoadingDialog(false, "");
                    setNoLookResult(msg.obj.toString());
                    break;
            }
        }
    };

    private PageLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_collect);

        context = this;
        EventBus.getDefault().register(this);

        // Order matters: the label must be read before initView sets the title, the views must
        // exist before listeners and the adapter are attached, and the adapter must exist before
        // the first list reply. finish() inside getJumpData does not end this method, so setup and
        // the first request still run.
        getJumpData();
        initView();
        setListener();
        setAdapter();
        getDynamicList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate so a destroyed screen no longer receives
        // DynamicEvents.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies changes made on the detail screen to the row stored in detailPosition when that
     * screen was opened from this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        String action = event.getAction();
        if("dynamic.del".equals(action)){
            if(mapList != null){
                // dynamic.del removes that row. If the list becomes empty, the no-data view is
                // shown and refresh and load more are turned off.
                mapList.remove(detailPosition);
                mAdapter.notifyItemRemoved(detailPosition);
                mAdapter.notifyItemRangeChanged(detailPosition,mAdapter.getItemCount());
                if(mapList.size() == 0){
                    ll_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        } else if("dynamic.refresh".equals(action)){//动态点赞或关注刷新
            if(mapList != null){
                String follow = event.getFollow();
                String praiseIden = event.getPraiseIden();
                int praiseCount = event.getPraiseCount();

                // dynamic.refresh copies the follow state, like flag and like count from the event
                // into the row; a failure while notifying is logged and does not crash the screen.
                mapList.get(detailPosition).put("follow",follow);
                mapList.get(detailPosition).put("praiseIden",praiseIden);
                mapList.get(detailPosition).put("praiseCount",praiseCount);
                try {
                    mAdapter.notifyItemChanged(detailPosition);
                } catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(e.toString());
                }
            }
        }
    }

    private void getJumpData(){
        label = getIntent().getStringExtra("label");

        // With no label the screen toasts and starts closing.
        if(TextUtils.isEmpty(label)){
            ToastUtil.show(context,"打开页面失败，请重试~");
            finish();
        }
    }

    private void initView(){
        // A full-page loading view covers the content until the first list reply removes it in
        // stopPageLoading.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout)findViewById(R.id.fl_parent)).addView(loadingView);

        TextView tv_title = findViewById(R.id.titleTt);

        rcv_dynamic_collect = findViewById(R.id.rcv);
        ll_no_data = findViewById(R.id.ll_no_data);
        tv_no_data = findViewById(R.id.tv_no_data);
        tv_no_data_click = findViewById(R.id.tv_no_data_click);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setFloatRefresh(true);

        tv_title.setText(label);

        // The empty-state view stays hidden until a reply shows the list is empty.
        ll_no_data.setVisibility(View.GONE);
        tv_no_data.setText("暂无内容~");
    }

    private void setListener(){
        tv_no_data_click.setOnClickListener(this);

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retry from the page loading view restarts at page 1.
                currPage = 1;
                getDynamicList();
            }
        });

        // Pull-down reloads page 1 and replaces the rows; pull-up asks for the next page and
        // appends it. currPage is changed before the request because getDynamicList reads it when
        // building the body.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                currPage = currPage + 1;
                getDynamicList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                currPage = 1;
                getDynamicList();
            }
        });

        // Pauses image loading in the shared ImageLoader while the list scrolls.
        rcv_dynamic_collect.addOnScrollListener(new RcvPauseOnScrollListener(ImageLoader.getInstance(),true,true));
    }

    private void setAdapter(){
        // Change animations are off so notifyItemChanged after a like or follow rebinds the row in
        // place without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rcv_dynamic_collect.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        rcv_dynamic_collect.setLayoutManager(new LinearLayoutManager(context));

        mAdapter = new DynamicBaseAdapter(this);
        RecyclerView.RecycledViewPool pool = rcv_dynamic_collect.getRecycledViewPool();
        // The adapter is given the list's own recycled view pool.
        mAdapter.setPool(pool);

        rcv_dynamic_collect.setHasFixedSize(true);
        rcv_dynamic_collect.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this,6)).drawLastRowAfter(true));

        rcv_dynamic_collect.setAdapter(mAdapter);

        mAdapter.setClickListener(new OnImgItemClickListener() {
            @Override
            public void click(String url, ImageView imageView) {
                // Image paths in rows are relative, so the media host prefix is added before
                // opening the large-picture viewer. The tapped view's drawable is passed along.
                LookBigPicUtil.LookBigPic(context, "https://media.app.example" + url, rcv_dynamic_collect, imageView.getDrawable(),true);
            }
        });

        mAdapter.setFocusClickListener(new OnFollowClickListener() {
            @Override
            public void click(int position) {
                // Needs a logged-in user id. Following yourself is refused locally by comparing
                // the id with the row's createId, so no request is sent in that case.
                String userId = SettingUtil.getUserInfo(context).getUserId();

                if(!TextUtils.isEmpty(userId)){
                    String creatorId = mapList.get(position).get("createId").toString();

                    if(userId.equals(creatorId)){
                        ToastUtil.show(DynamicLabelActivity.this, "不必关注自己~");
                        return;
                    }

                    mPosition = position;
                    sendFollowRequest(creatorId);
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
                }
            }
        });

        mAdapter.setPraiseClickListener(new DynamicBaseAdapter.OnPraiseClickListener() {
            @Override
            public void click(int position, String praiseIden) {
                String userId = SettingUtil.getUserInfo(context).getUserId();

                if(!TextUtils.isEmpty(userId)){
                    Map<String, Object> map = mapList.get(position);

                    // The reply handler decides the new like state from this row's stored
                    // praiseIden, not from the server reply, so praisePosition must point at the
                    // tapped row.
                    praisePosition = position;
                    sendPraiseRequest(map.get("dynamicId").toString(),praiseIden);
                } else {
                    new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
                }
            }
        });

        mAdapter.setOperateListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                //popupWindow
                operatePosition = position;
                // operatePosition is set before the popup opens so that shareDynamic knows which
                // row the chosen menu item applies to. The popup is built with type 0 and reports
                // the picked item's id.
                OperatePopupWindow operatePopupWindow = new OperatePopupWindow(DynamicLabelActivity.this,0);
                operatePopupWindow.setOperateListener(new OperateRcvAdapter.OnOperateListener() {
                    @Override
                    public void onOperate(OperateItem item) {
                        shareDynamic(item.getId());
                    }
                });
                operatePopupWindow.show(rcv_dynamic_collect);
            }
        });

        mAdapter.setToDetailListener(new DynamicBaseAdapter.OnPraiseClickListener() {
            @Override
            public void click(int position, String s) {
                //动态详情
                detailPosition = position;
                // The adapter passes the dynamic id as a string, which is parsed here.
                // detailPosition is stored so DynamicEvents from the detail screen update this
                // row.
                startActivity(DynamicDetailActivity.getJumpIntent(context,Integer.parseInt(s),"flag"));
            }
        });

        mAdapter.setDynamicListener(new OnDeleteDynamicListener() {
            @Override
            public void deleteDynamic(int position) {
                //删除动态
                showCustomDialog("提示","确认删除当前图文动态吗？", "删除", "取消",position);
            }
        });

        // The hide-author popup gets the tapped view as its anchor, plus the creator id and the
        // row index.
        mAdapter.setDelListener((position, creatorId, v) -> showNotLookOperationPopupWind(v,creatorId,position));
    }

    private void showNotLookOperationPopupWind(View view,String creatorId,int position){
        View popupview = View.inflate(DynamicLabelActivity.this, R.layout.popupwind_dynamic_black_list_operation, null);

        // The popup is half the screen wide and is shifted left by that width minus 25dp. For
        // example, on a 1080 px screen min is 540, and if dip2px gives 75 px for 25dp, xOffset is
        // -540 + 75 = -465 px; the popup drops 8dp below the anchor.
        int screenWidth = ScreenUtils.getScreenWidth();
        int min = screenWidth / 2;

        PopupWindow mPopupWindow = new PopupWindow(popupview,min, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // A transparent background drawable on a focusable popup lets a tap outside close it. The
        // dismiss listener restores the window alpha that is set to 0.7 just before showing.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(DynamicLabelActivity.this, 1f));

        LinearLayout ll_no_look = popupview.findViewById(R.id.ll_no_look);
        ll_no_look.setOnClickListener(v -> {
            // The popup closes first and a confirmation dialog opens. Only its confirm button
            // stores noLookPosition and sends the request.
            mPopupWindow.dismiss();
            GeneralUtils.showToastDialog(DynamicLabelActivity.this,"","确定不看该用户动态？",
                    "取消", "确定", (dialog, which) -> {
                        noLookPosition = position;
                        dialog.dismiss();
                        sendNoLookRequest(creatorId);
                    });
        });

        PopUpWindowUtil.setBackgroundAlpha(DynamicLabelActivity.this, 0.7f);
        int xOffset = 0 - min + DensityUtil.dip2px(DynamicLabelActivity.this, 25);
        mPopupWindow.showAsDropDown(view, xOffset, DensityUtil.dip2px(DynamicLabelActivity.this, 8));
    }

    private void sendNoLookRequest(String creatorId) {
        // Shows the processing dialog, which the ADD_BLACK_LIST branch of the Handler hides.
        showLoadingDialog(true, "");
        DubRequests.addDynamicBlacklist(creatorId,handler, ADD_BLACK_LIST,getTag());
    }

    /**
     * popupWindow分享或收藏
     * @param id
     */
    private void shareDynamic(int id){
        // Item 1 and item 2 both build the same share message from the row and differ only in
        // where it is sent; item 11 opens the report screen. Each of these needs a logged-in user
        // id and otherwise shows the login popup.
        if(id == 1){
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if(!TextUtils.isEmpty(userId)){
                // images holds a JSON array string that Gson parses into a List of maps. A missing
                // field becomes "", which Gson parses to null, so any row with no images returns
                // here without sharing or any message.
                String s = mapList.get(operatePosition).get("images") == null ? "" : mapList.get(operatePosition).get("images").toString();
                Gson gson = new Gson();
                List list = gson.fromJson(s, List.class);
                if(list == null || list.isEmpty()) {
                    return;
                }

                // Only the first image is used, and its smallUrl becomes the preview; a missing
                // smallUrl gives an empty string.
                Map<String,Object> map = (Map<String, Object>) list.get(0);

                String smallUrl = "";
                if(map.get("smallUrl") != null){
                    smallUrl = map.get("smallUrl").toString();
                }

                // dynamicId, content, userName and headPicture are read with toString, so each
                // must be present in the row.
                String messageBeanStr = TIMSendMessageUtils.getShareDynamicMessage(mapList.get(operatePosition).get("dynamicId").toString(),
                        mapList.get(operatePosition).get("content").toString(),
                        mapList.get(operatePosition).get("userName").toString(),
                        mapList.get(operatePosition).get("headPicture").toString(),
                        smallUrl);
                // Opens the fan picker with a sharing title and the built message.
                FansSelectActivity.start(context,"选择分享",true,messageBeanStr,false,"");
            } else {
                new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
            }
        } else if(id == 2){
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if(!TextUtils.isEmpty(userId)){
                String s = mapList.get(operatePosition).get("images") == null ? "" : mapList.get(operatePosition).get("images").toString();
                Gson gson = new Gson();
                List list = gson.fromJson(s, List.class);
                if(list == null || list.isEmpty()) {
                    return;
                }

                Map<String,Object> map = (Map<String, Object>) list.get(0);

                String smallUrl = "";
                if(map.get("smallUrl") != null){
                    smallUrl = map.get("smallUrl").toString();
                }

                String messageBeanStr = TIMSendMessageUtils.getShareDynamicMessage(mapList.get(operatePosition).get("dynamicId").toString(),
                        mapList.get(operatePosition).get("content").toString(),
                        mapList.get(operatePosition).get("userName").toString(),
                        mapList.get(operatePosition).get("headPicture").toString(),
                        smallUrl);

                // Sends the same message through the share chooser screen instead.
                startActivity(ShareChooseListActivity.createShareIntent(context,true,messageBeanStr));
            } else {
                new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
            }
        } else if(id == 10){
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if(TextUtils.isEmpty(userId)){
                new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
            }
        } else if(id == 11){
            //举报
            String userId = SettingUtil.getUserInfo(context).getUserId();
            if(!TextUtils.isEmpty(userId)){
                // Opens the report screen for the row's dynamicId with type 0.
                DynamicReportActivity.start(context,mapList.get(operatePosition).get("dynamicId").toString(),0);
            } else {
                new LoginPopupWindow(DynamicLabelActivity.this).show(rcv_dynamic_collect);
            }
        } else if(id == 12){
            //删除动态
            LogUtil.e("删除操作");
        }
    }

    /**
     * 请求点赞数据
     * @param dynamicId
     * @param praiseIden
     */
    private void sendPraiseRequest(String dynamicId,String praiseIden){
        // The reply arrives as PRAISE_ADD_AND_CANAEL, and the Handler looks up the row through
        // praisePosition.
        DubRequests.praiseDynamic(handler,dynamicId, PRAISE_ADD_AND_CANAEL);
    }

    /**
     * 更新点赞状态
     * @param key1
     * @param value1
     * @param key2
     * @param value2
     */
    private void setPraiseState(String key1,String value1,String key2,int value2){
        // Writes both keys into the row at praisePosition and rebinds only that item.
        mapList.get(praisePosition).put(key1,value1);
        mapList.get(praisePosition).put(key2,value2);
        mAdapter.notifyItemChanged(mAdapter.getHeadCount(praisePosition));
    }

    /**
     * Builds the list request body. The token is added only when logged in and the label only when
     * present, followed by the current time, the page number and a fixed 15 rows per page. The
     * decoded reply comes back as DYNAMIC_LIST. An exception while building is printed and no
     * request is sent.
     */
    private void getDynamicList(){
        try {
            JsonStore store = new JsonStore();

            String userToken = SettingUtil.getUserInfo(context).getUserToken();

            if(!TextUtils.isEmpty(userToken)){
                store.putPojo("token",userToken);
            }

            if(!TextUtils.isEmpty(label)){
                store.putPojo("label",label);
            }
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currPage);
            store.putPageValue("pagerows",15);

            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.app.example/api/app/v1/dynamic/dynamicList", handler,
                    DYNAMIC_LIST,true,getTag());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On success, removes the row at noLookPosition and rebinds from that row's converted index to
     * the end. When the list holds one row and the stored position is 1, index 0 is removed
     * instead: a list of size 1 with noLookPosition 1 loses its only row.
     */
    private void setNoLookResult(String obj) {
        JsonStore jsonStore = new JsonStore(obj);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("操作成功!");
            if (mAdapter != null) {
                if(noLookPosition == 1 && mapList.size() == 1){
                    mapList.remove(noLookPosition - 1);
                } else {
                    mapList.remove(noLookPosition);
                }
                mAdapter.notifyItemRemoved(mAdapter.getHeadCount(noLookPosition));
                mAdapter.notifyItemRangeChanged(mAdapter.getHeadCount(noLookPosition), mAdapter.getItemCount() - mAdapter.getHeadCount(noLookPosition));
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // Here code 0003 shows only the login popup, without the toast used in the Handler
            // branches.
            new LoginPopupWindow(this).show(rcv_dynamic_collect);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void sendFollowRequest(String creatorId){
        // The reply comes back as ADD_ATTENTION and is applied to the row at mPosition.
        DubRequests.focusUser(handler,creatorId,ADD_ATTENTION,-1,getTag());
    }

    /**
     * The positive button sends the delete request for the given row index and then closes the
     * dialog; the negative button only closes it.
     */
    private void showCustomDialog(String title,String content,String okStr,String cancelStr,int position){
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(okStr,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDeleteDynamic(position);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The row index travels with the request as its extra argument, so the DELETE_DYNAMIC reply
     * removes that index. A row without a dynamicId throws here; the exception is caught and
     * printed, and nothing is sent.
     */
    private void requestDeleteDynamic(int position) {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            store.putPojo("dynamicId", mapList.get(position).get("dynamicId").toString());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.app.example/api/app/v1/dynamic/deleteDynamic", handler,
                    DELETE_DYNAMIC,position,getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the page loading view on any reply and then merges rows. The first successful reply
     * adopts the returned list as mapList, and an empty first page shows the no-data view and
     * disables refresh and load more. Later replies on page 1 replace the rows and other pages are
     * appended.
     */
    private void setDynamicList(String list){
        stopPageLoading();

        JsonStore store = new JsonStore(list);
        if(JsonStore.code0000.equals(store.getRtCode())){
            List<Map<String, Object>> outList = store.getOutList();
            // A null out list is treated as an empty page.
            if (outList == null) {
                outList = new ArrayList<>();
            }

            if(mapList == null){
                if(outList.size() == 0){
                    ll_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                }

                mapList = outList;
                mAdapter.setData(outList);
            } else {
                if(currPage == 1){
                    mapList.clear();
                    mapList.addAll(outList);
                    mAdapter.notifyDataSetChanged();

                    if(outList.size() > 0){
                        ll_no_data.setVisibility(View.GONE);
                    }
                } else {
                    mapList.addAll(outList);

                    mAdapter.notifyDataSetChanged();
                }

                // An empty page after the first reply only shows a toast saying everything is
                // loaded; load more stays enabled.
                if(outList.size() == 0){
                    ToastUtil.show(context,"全部数据加载完毕~");
                }
            }
        } else {
            // A failed reply rolls back a load-more page, the same way the -1 branch does.
            if (currPage > 1) {
                currPage--;
            }
            ToastUtil.show(context,store.getRtNote());
        }
    }

    /**
     * Entry point for other screens. A null context is ignored, and the label is stored under the
     * extra key that getJumpData reads.
     */
    public static void start(Context context,String label){
        if (context == null) {
            return;
        }

        Intent starter = new Intent(context, DynamicLabelActivity.class);
        starter.putExtra("label",label);

        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state action is wired here, and it closes the screen.
        switch (v.getId()){
            case R.id.tv_no_data_click:
                finish();
                break;
        }
    }

    /**
     * Creates the processing dialog lazily. A hide request before any dialog exists, or any call
     * while finishing, does nothing. A show while the dialog is already visible only changes the
     * title, and only when msg is non-empty.
     */
    private void showLoadingDialog(boolean show, String msg) {
        if (isFinishing() || (!show && dialog2 == null)) {
            return;
        }

        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }

        if (show) {
            if (!TextUtils.isEmpty(msg)) {
                dialog2.setTitle(msg);
            }

            if(dialog2.isShowing()){
                return;
            }

            dialog2.show();
        } else {
            dialog2.dismiss();
        }
    }

    /**
     * Runs on every list reply. After the first call it does nothing, because loadingView is set
     * to null once it is removed from its parent.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mAdapter != null){
            // Lets the adapter reset and release its state each time the screen pauses.
            mAdapter.resetAndRelease();
        }
    }
}
