/*
 * Fetches, page by page, the users returned for one dub (its id comes from the "dubId" extra),
 * optionally filtered by a user name, and sends an invitation to the user picked from the list
 * once a dialog confirms it. Requests go out through HttpUtil with the handler as the callback,
 * and replies come back as messages: what 1 carries the user list, what 2 the invite reply, and
 * what 0 is treated as a network error. pageNo, userName and loading are shared by search, clear,
 * load-more and the reload button. Each of these sets pageNo before calling fetchCommentUsers,
 * which reads all three to build the request. A successful invite posts an InviteCommentEvent and
 * closes the screen.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.melnelix.peiyinkuangjapanese.show.adapter.DubCanCommentUserRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

//邀请点评
public class InvitationToCommentActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private EditText searchInput;
    private ImageView clearButton;
    private TwinklingRefreshLayout refreshLayout;
    private DubCanCommentUserRcvAdapter adapter;
    private String dubId;
    private String userName;//搜索的用户名
    private PageLoadingView loadingView;
    /**
     * Set true when a list request starts, and cleared on its reply, on a what-0 message or when
     * building the request throws; load-more and refresh skip their request while it is true.
     */
    private boolean loading;//正在加载中

    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to that
     * thread's looper and every reply handler below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the pending list load: the refresh layout is reset and loading is cleared
                // so a later load-more can fire again.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    loading = false;
                    break;
                case 1:
                    onUserListLoaded(msg.obj.toString());
                    break;
                case 2:
                    onInviteSent(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 1-based page index sent as pageno; every path that starts a new list resets it to 1, and
     * only load-more advances it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_to_comment);
        // Read once here; both the list request and the invite request send this id.
        dubId = getIntent().getStringExtra("dubId");
        initView();
        setListener();
        // First load; the loading view added in initView stays up until a list reply arrives.
        fetchCommentUsers();
    }

    //重新加载初始页
    private void reloadFirstPage() {
        pageNo = 1;
        fetchCommentUsers();
    }

    //加载点评用户列表
    private void fetchCommentUsers() {
        // Set before the request is built, so a load-more triggered while it is pending is
        // ignored.
        loading = true;
        try {
            ApiResponse api = new ApiResponse();
            api.put("token", SettingUtil.getUserToken());
            api.put("currentTime", GlobalUtil.getCurrentTime());
            api.put("dubId", dubId);
            // The filter is sent only when non-empty, so after a clear (userName = "") the
            // unfiltered list is requested.
            if (!TextUtils.isEmpty(userName)) {
                api.put("userName", userName);
            }
            api.putInt("pageno", pageNo);
            // Page size 20; onUserListLoaded compares the returned row count with this same number
            // to decide whether more pages exist.
            api.putInt("pagerows", 20);
            // The reply is delivered to handler with what 1, which routes it to onUserListLoaded.
            HttpUtil.sendPostEncodeAndResultDecode(
                    api.buildParams(),
                    "https://api.dubbing.example/api/app/v1/vshowRim/selectCommentInviteUser",
                    handler,
                    1,
                    true,
                    getRequestTag()
            );
        } catch (Exception ex) {
            // Clearing the flag here keeps a failed send from blocking every later load-more.
            ex.printStackTrace();
            loading = false;
        }
    }

    //用户列表加载完毕
    private void onUserListLoaded(String result) {
        // Both refresh-layout states are ended whatever the result, and the first-load loading
        // view is removed for good on the first reply.
        if (refreshLayout != null) {
            refreshLayout.s();
            refreshLayout.r();
        }
        loading = false;
        hideLoadingView();
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // A missing list counts as an empty page, so size becomes 0 and paging stops.
            List data = response.getList() == null ? new ArrayList<>() : response.getList();
            int size = data.size();
            // Page 1 replaces the content (first load, search, clear, reload). The adapter is
            // created on the first successful page only, with its invite click wired to the
            // confirm dialog. Later pages are appended; a later page that arrives with no adapter
            // is dropped.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new DubCanCommentUserRcvAdapter(this, data);
                    adapter.setOnInviteClickListener((position, id) -> onCommentUserClick(position, id));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(data);
                }
            } else if (adapter != null) {
                adapter.addAll(data);
            }
            // Example: a page of 20 rows enables load-more and auto load-more and hides the bottom
            // view; a page of 7 rows disables both and shows the bottom view as the end of the
            // list.
            refreshLayout.setEnableLoadmore(size >= 20);
            refreshLayout.setAutoLoadMore(size >= 20);
            if (adapter != null) {
                adapter.showBottomView(!(size >= 20));
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            // An expired login shows the login popup anchored to the list; any other failure code
            // shows the server message.
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    //发送邀请
    private void sendInvite(String id) {
        // Sends the chosen user's id as commentUserId together with dubId; the reply reaches
        // handler as what 2. If building the request throws, the exception is only logged.
        try {
            ApiResponse api = new ApiResponse();
            api.put("token", SettingUtil.getUserToken());
            api.put("currentTime", GlobalUtil.getCurrentTime());
            api.put("commentUserId", id);
            api.put("dubId", dubId);
            ToastUtil.showToast("请稍等...");
            HttpUtil.sendPostEncode(api.buildParams(), "https://api.dubbing.example/api/app/v1/vshowRim/inviteCommentDub", handler, 2, getRequestTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //邀请点评接口返回
    private void onInviteSent(String resultStr) {
        ApiResponse response = new ApiResponse(resultStr);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // On success an InviteCommentEvent with 0 and this dubId goes to EventBus's default
            // instance before the toast and finish.
            EventBus.getDefault().l(new InviteCommentEvent(0, dubId));
            ToastUtil.showToast("邀请已发出");
            finish();
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    //点击邀请
    private void onCommentUserClick(int position, String id) {
        // Only the user id is passed on; nothing is sent until the dialog is confirmed.
        showInviteConfirmDialog(id);
    }

    //显示邀请确认
    private void showInviteConfirmDialog(String id) {
        // The listener given here closes the dialog and then sends the invite for this id.
        GeneralUtils.showToastDialog(this, "", "确定邀请当前用户来评分？",
                "再考虑一下", "确定",
                (dialog, which) -> dismissAndInvite(id, dialog, which)
        );
    }

    //关闭弹框并发送邀请
    private void dismissAndInvite(String id, DialogInterface dialog, int which) {
        dialog.dismiss();
        sendInvite(id);
    }

    //搜索
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action is handled, and false is returned for any other action.
        // The trimmed text becomes the filter, so a blank box reloads page 1 unfiltered, because
        // fetchCommentUsers skips an empty userName.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            GeneralUtils.hideSoftInputWindow(InvitationToCommentActivity.this, searchInput);
            userName = searchInput.getText().toString().trim();
            pageNo = 1;
            fetchCommentUsers();
            return true;
        }
        return false;
    }

    public static void start(Context context, String dubId) {
        // A null context is ignored; dubId is the only extra this screen reads.
        if (context == null) return;
        Intent starter = new Intent(context, InvitationToCommentActivity.class);
        starter.putExtra("dubId", dubId);
        context.startActivity(starter);
    }

    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        // After the first call the field is null, so later calls (another reply, onDestroy) do
        // nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        // The loading view overlays fl_parent until the first list reply. Pull-to-refresh is
        // disabled, so the list is refilled only by load-more, search, clear and reload. The item
        // animator is cast to SimpleItemAnimator to turn off change animations.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        searchInput = findViewById(R.id.edt_search_input);
        clearButton = findViewById(R.id.iv_clear);
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((TextView) findViewById(R.id.titleTt)).setText("邀请点评");
        //右侧按钮
        RelativeLayout buttonContainer = findViewById(R.id.rl_btn);
        // The title bar's right slot gets an icon; tapping the container opens the rules dialog in
        // onClick.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_query_big);
        buttonContainer.addView(imageView);
        buttonContainer.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page advances only when no list request is pending, so a quick second
                // trigger does not skip a page.
                if (!loading) {
                    pageNo++;
                    fetchCommentUsers();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resets to page 1, although refresh was disabled in initView.
                if (!loading) {
                    pageNo = 1;
                    fetchCommentUsers();
                }
            }
        });
        loadingView.setOnReLoadClickListener(() -> reloadFirstPage());
    }

    private void setListener() {
        clearButton.setOnClickListener(this);
        searchInput.setSingleLine();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        searchInput.addTextChangedListener(new TextWatcher() {
            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box has text.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear) {
            //清空搜索框
            searchInput.setText("");
            pageNo = 1;
            userName = "";
            fetchCommentUsers();
        } else if (id == R.id.rl_btn) {
            //显示规则
            GeneralUtils.showSingleDialog(this, "",
                    GeneralUtils.getString(R.string.invitation_comment_rule), "我知道了"
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading view if the screen closes before any list reply has arrived.
        hideLoadingView();
    }

}
