/*
 * Shows a paged, searchable list of users who can be invited to review one dub, and sends an
 * invitation for the user picked. onCreate reads dubId from the intent, builds the views, wires
 * the search box, then asks for page 1. List requests all go through sendRequest, and their
 * responses reach the handler, which passes them to setData to fill or extend the adapter. Tapping
 * invite on a row asks for confirmation before sendInvitationRequest posts. On success an
 * InviteCommentEvent goes out on EventBus and the screen closes. currentPage, userName and isLoad
 * are shared by the load-more callback, search box, clear button and handler.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.InviteCommentEvent;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubCanCommentUserRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 视频秀，邀请点评配音
 */
public class InvitationToCommentActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Created on the first successful page-1 response; later page-1 results replace its data and
     * other pages append.
     */
    private DubCanCommentUserRcvAdapter rcvAdapter;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;
    private PageLoadingView loadingView;
    private EditText edt_search_input;
    private ImageView iv_clear;

    private String userName;

    /**
     * One-based page index: load-more adds one, while search, clear and reload reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Page size; a response with fewer rows than this is treated as the last page.
     */
    private static final int PAGE_ROWS = 20;
    /**
     * True while a list request is in flight: sendRequest sets it, and setData, the failure branch
     * or a thrown exception clear it.
     */
    private boolean isLoad;

    private String dubId;
    /**
     * Request codes handed to HttpUtil that come back as msg.what in the handler.
     */
    private static final int SELECT_COMMENT_INVITE_USER = 1;
    private static final int INVITE_COMMENT_DUB = 2;

    private void initView(){
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();

        edt_search_input = findViewById(R.id.edt_search_input);
        iv_clear = findViewById(R.id.iv_clear);
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off; only load-more is used, and setData switches it on once
        // a full page arrives.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        // The loading overlay covers the list until the first response; stopPageLoading removes
        // it.
        fl_parent.addView(loadingView);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);

        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("邀请点评");

        // The title-bar button gets a query icon; tapping it shows the invitation rules dialog.
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.icon_query_big);
        rl_btn.addView(iv);
        rl_btn.setOnClickListener(this);

        //设置布局管理器
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        rcv.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Skipping while a request runs keeps currentPage from advancing twice, e.g.
                // staying at 2 instead of jumping to 3 with page 2 still pending.
                if(!isLoad){
                    currentPage = currentPage + 1;
                    sendRequest();
                }
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if(!isLoad){
                    currentPage = 1;
                    sendRequest();
                }
            }
        });

        // Reload after an error starts again at page 1 with whatever userName is set.
        loadingView.setOnReLoadClickListener(() -> {
            currentPage = 1;
            sendRequest();
        });
    }

    /**
     * 准备邀请选中用户评分
     */
    private void readyToInvitation(String commentUserId){
        // Only the confirm button sends the invitation; the other just closes the dialog.
        GeneralUtils.showToastDialog(this,"","确定邀请当前用户来评分？","再考虑一下", "确定",
                (dialog, which) -> {
                    dialog.dismiss();
                    sendInvitationRequest(commentUserId);
                });
    }

    /**
     * 邀请用户点评
     */
    private void sendInvitationRequest(String userId){
        try {
            JsonStore sendStore = new JsonStore();
            sendStore.putPojo("token", SettingUtil.getUserToken());
            sendStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            sendStore.putPojo("commentUserId",userId);
            sendStore.putPojo("dubId",dubId);

            // This request has no loading overlay, so a toast tells the user to wait.
            ToastUtil.showToast("请稍等...");
            // The reply comes back to the handler as INVITE_COMMENT_DUB.
            HttpUtil.sendPostEncode(sendStore.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/"
                    + "inviteCommentDub", handler, INVITE_COMMENT_DUB, getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询当前视频可邀请评分用户列表
     */
    private void sendRequest(){
        // Set before building the request so refresh callbacks fired meanwhile are ignored; the
        // catch resets it so a thrown exception does not block later loads.
        isLoad = true;
        try {
            JsonStore sendStore = new JsonStore();
            sendStore.putPojo("token", SettingUtil.getUserToken());
            sendStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            sendStore.putPojo("dubId",dubId);
            // userName is sent only when non-empty, so after clearing search (userName "") the
            // request carries no name filter.
            if(!TextUtils.isEmpty(userName)){
                sendStore.putPojo("userName",userName);
            }
            sendStore.putPageValue("pageno", currentPage);
            sendStore.putPageValue("pagerows", PAGE_ROWS);

            HttpUtil.sendPostEncodeAndResultDecode(sendStore.toJson(), "https://api.dubbing.example/api/"
                    + "app/v1/vshowRim/selectCommentInviteUser", handler, SELECT_COMMENT_INVITE_USER, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            isLoad = false;
        }
    }

    /**
     * 可邀请评分的用户列表
     */
    private void setData(String jsonString) {
        // Both spinners are stopped whatever the result code is.
        if (refreshLayout != null){
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
        isLoad = false;
        // The first response of any code removes the overlay for good.
        stopPageLoading();
        JsonStore jStore = new JsonStore(jsonString);
        if (JsonStore.code0000.equals(jStore.getRtCode())) {
            List info;
            // A missing list is treated as empty, so an empty page 1 clears the adapter instead of
            // keeping old rows.
            if (jStore.getOutList() == null) {
                info = new ArrayList<>();
            } else {
                info = jStore.getOutList();
            }
            int totalRows = info.size();
            if (currentPage == 1) {
                if (rcvAdapter == null) {
                    rcvAdapter = new DubCanCommentUserRcvAdapter(this, info);
                    // The row listener passes the row's data string straight on as the
                    // commentUserId to invite.
                    rcvAdapter.setInvitationListener((position, data)
                            -> readyToInvitation(data));
                    rcv.setAdapter(rcvAdapter);
                } else {
                    rcvAdapter.setmData(info);
                }
            } else {
                if (rcvAdapter != null) {
                    rcvAdapter.addAll(info);
                }
            }
            // Example: 20 rows keeps load-more on; 13 rows turns it off and shows the adapter's
            // bottom view. A last page of exactly 20 rows costs one more request that returns 0.
            refreshLayout.setEnableLoadmore(totalRows >= PAGE_ROWS);
            refreshLayout.setAutoLoadMore(totalRows >= PAGE_ROWS);
            if (rcvAdapter != null) {
                rcvAdapter.showBottomView(totalRows < PAGE_ROWS);
            }
        } else if (JsonStore.code0003.equals(jStore.getRtCode())) {
            LoginPopupWindow mLoginWindow = new LoginPopupWindow(this);
            mLoginWindow.show(rcv);
        } else {
            // Any other code shows the server's message.
            ToastUtil.showLongToast(jStore.getRtNote());
        }
    }

    /**
     * 邀请用户点评的结果
     */
    private void setInvitationResultData(String jsonString){
        JsonStore jStore = new JsonStore(jsonString);
        if (JsonStore.code0000.equals(jStore.getRtCode())) {
            // Carries 0 and dubId so subscribers elsewhere can react to the sent invite.
            EventBus.getDefault().post(new InviteCommentEvent(0,dubId));
            ToastUtil.showToast("邀请已发出");
            // The screen closes only on success; on failure the user stays and can pick again.
            finish();
        } else if (JsonStore.code0003.equals(jStore.getRtCode())) {
            LoginPopupWindow mLoginWindow = new LoginPopupWindow(this);
            mLoginWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jStore.getRtNote());
        }
    }

    private void setListener(){
        iv_clear.setOnClickListener(this);

        // Single-line input makes the enter key trigger the search action below.
        edt_search_input.setSingleLine();
        edt_search_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edt_search_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                GeneralUtils.hideSoftInputWindow(InvitationToCommentActivity.this, edt_search_input);
                // The trimmed text becomes the filter and the list restarts at page 1.
                userName = edt_search_input.getText().toString().trim();
                currentPage = 1;
                sendRequest();
                return true;
            }
            return false;
        });

        edt_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box has text.
                if(TextUtils.isEmpty(s)){
                    iv_clear.setVisibility(View.GONE);
                }else{
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * 停止加载动画
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading(){
        // The null check lets this run from both setData and onDestroy; once cleared, the
        // handler's setNetLoadError call is skipped.
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout mFl_parent = findViewById(R.id.fl_parent);
            mFl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Static launcher that passes dubId as an extra; a null context does nothing.
     */
    public static void start(Context context, String dubId){
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, InvitationToCommentActivity.class);
        intent.putExtra("dubId",dubId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_to_comment);

        // dubId is sent with both requests as read here.
        dubId = getIntent().getStringExtra("dubId");
        initView();
        setListener();
        sendRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay if the screen closes before any response arrived.
        stopPageLoading();
    }

    @SuppressWarnings("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_clear:
                // Emptying the text also hides iv_clear through the text watcher, then page 1 is
                // reloaded with no name filter.
                edt_search_input.setText("");
                currentPage = 1;
                userName = "";
                sendRequest();
                break;
            case R.id.rl_btn:
                GeneralUtils.showSingleDialog(this, "",
                        GeneralUtils.getString(R.string.invitation_comment_rule),"我知道了");
                break;
            default:
                break;
        }
    }

    /**
     * Created during field init on the main thread, so all callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what -1 (the user list) and 0 are the failure callbacks. The other values match
                // the request codes passed to HttpUtil.
                case -1:
                case 0://请求失败
                    ToastUtil.showToast(R.string.network_error);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (loadingView != null) {
                        loadingView.setNetLoadError();
                    }
                    // Undoes a failed load-more: if page 3 fails, currentPage drops back to 2 so
                    // the next load-more asks for 3 again; page 1 is never lowered.
                    if (isLoad && currentPage > 1) {
                        currentPage--;
                    }
                    isLoad = false;
                    break;
                // msg.obj holds the response text.
                case SELECT_COMMENT_INVITE_USER://可邀请评分的用户列表
                    setData(msg.obj.toString());
                    break;
                case INVITE_COMMENT_DUB://邀请用户评分的结果
                    setInvitationResultData(msg.obj.toString());
                default:
                    break;
            }
        }
    };
}
