/*
 * Shows a paged list of followed users or of fans, either for the signed-in user or for the user
 * whose id arrives in the intent, and lets each row follow that user. onCreate reads the extras,
 * builds the views and asks for page 1, and load-more asks for the pages after it. Every network
 * reply comes back through the handler, which turns its message codes into list updates,
 * follow-state updates or error views. The fields page and loading are shared by the handler, the
 * loaders and the load-more listener, so a failed request can roll back the page number it had
 * advanced.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.FansOrFollowRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import v3.ApiResponse;

import y0.f_2;

/**
 * 粉丝或关注
 */
public class FansOrFollowActivity extends BaseWhiteStatusActivity {
    /**
     * Set to this activity in onCreate before initViews, because the loading view, the adapter and
     * the settings lookups all take it.
     */
    private Context context;
    private RecyclerView recyclerView;
    private String userId;
    /**
     * Tab code from the intent: "0" selects the follow list and "1" the fan list; it is sent as
     * the request type and also picks the title.
     */
    private String tabType;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page number of the latest request, starting at 1; load-more raises it before requesting, and
     * the failure paths lower it again.
     */
    private int page = 1;
    /**
     * True when the list is the signed-in user's own, so the request is identified by token alone
     * instead of by userId.
     */
    private boolean myFans;
    private FansOrFollowRcvAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * True while a list request is pending; load-more and refresh do nothing while it is set, so
     * two pages are never requested at once.
     */
    private boolean loading;
    /**
     * Receives the replies of HttpUtil and ActionRequests, keyed by the what codes passed when
     * each request was sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://获取失败
                    // Example: a load-more for page 3 fails, so page goes back to 2 and the next
                    // load-more asks for 3 again; page 1 is never lowered.
                    if (loading && page > 1) {
                        page--;
                    }
                    loading = false;
                    // Hands the loading view and the arg1 of the failure message to
                    // NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0://停止刷新
                    // A stop while a load is still pending undoes the page advance in the same way
                    // as a failure.
                    if (loading && page > 1) {
                        page--;
                    }
                    loading = false;
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                // Page 1 replies come as what 1 and later pages as what 2; case 1 falls through,
                // so both reach showFans.
                case 1://获取主页关注或粉丝列表

                case 2://获取主页关注或粉丝列表
                    showFans(msg.obj.toString());
                    break;
                case 7://加关注或取消

                    // On code "0000", arg1 is given to the adapter so that one row's follow state
                    // is updated.
                    ApiResponse jsonVisitorInfo = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(jsonVisitorInfo.getCode())) {
                        if (adapter != null) {
                            adapter.updateFollowState(msg.arg1);
                        }
                    } else if (ApiResponse.PERMISSION_ERROR_CODE.equals(jsonVisitorInfo.getCode())) {
                        // A permission error shows a message and signs the user out.
                        ToastUtil.show(FansOrFollowActivity.this, R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.showToast("关注失败，请重试~");
                    }
                    break;
            }
        }

    };

    /**
     * The keys must match those written by newIntent; a missing isMyFans defaults to false, which
     * treats the list as another user's.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        tabType = intent.getStringExtra("what");
        myFans = intent.getBooleanExtra("isMyFans", false);
    }

    /**
     * tab is "0" for follows or "1" for fans, and myFans marks the signed-in user's own list.
     */
    public static Intent newIntent(Context context, String userId, String tab, boolean myFans) {
        Intent intent = new Intent(context, FansOrFollowActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("what", tab);
        intent.putExtra("isMyFans", myFans);
        return intent;
    }

    /**
     * Used by the loading view's reload button; it always restarts from page 1.
     */
    private void reload() {
        page = 1;
        loadFans(1, tabType);
    }

    /**
     * 加关注或取消
     */
    private void followUser(String targetUserId, int position) {
        //加关注
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        // This local holds the signed-in user's id and hides the field userId, which is the id of
        // the viewed user.
        String userId = userInfo.getUserId();
        // When no one is signed in, a login popup anchored on the list is shown instead of sending
        // a request.
        if (userId == null || "".equals(userId)) {
            ToastUtil.show(context, "你还没有登录，请先登录~");
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
            return;
        }
        if (targetUserId.equals(userId)) {//如果关注的是自己
            ToastUtil.show("不必关注自己!");
            return;
        }
        // The reply is handled under what 7 in the handler.
        ActionRequests.follow(handler, targetUserId, 7, position, getRequestTag());
    }

    /**
     * 获取粉丝或关注列表
     *
     * @param type 0 获取关注列表  1 粉丝列表
     */
    private void loadFans(int page, String type) {
        // Any exception while building or sending is only printed.
        try {
            UserInfo userInfo = SettingUtil.getUserInfo(context);
            ApiResponse jsonVisitorInfo = new ApiResponse();
            // For the user's own list only the token is sent. For another user's list the userId
            // is sent, and the token is added only when the viewer is signed in.
            if (myFans) {
                jsonVisitorInfo.put("token", userInfo.getUserToken());
            } else {
                if (!TextUtils.isEmpty(userInfo.getUserToken())) {
                    jsonVisitorInfo.put("token", userInfo.getUserToken());
                }
                jsonVisitorInfo.put("userId", userId);
            }
            jsonVisitorInfo.put("type", type);
            jsonVisitorInfo.put("currentTime", GlobalUtil.getCurrentTime());
            jsonVisitorInfo.putInt("pageno", page);
            // Pages hold 20 rows; showFans compares the size of each result with 20 to decide
            // whether more pages exist.
            jsonVisitorInfo.putInt("pagerows", 20);
            String url = "https://api.dubbing.example/api/app/v1/user/fansList";
            // Page 1 goes out under what 1 with an extra true argument, and later pages under what
            // 2; the handler treats both the same way.
            if (page < 2) {
                HttpUtil.sendPostEncodeAndResultDecode(jsonVisitorInfo.buildParams(), url, handler, 1, true, getRequestTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(jsonVisitorInfo.buildParams(), url, handler, 2, getRequestTag());
            }
            // Set only after the send call returns, so an exception above leaves loading
            // unchanged.
            loading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 1 replaces the rows or shows the empty view, later pages are appended, and load-more
     * stays on only when a full page came back.
     */
    private void showFans(String json) {
        if (refreshLayout != null) {
            refreshLayout.s();
            refreshLayout.r();
        }
        loading = false;
        ApiResponse response = new ApiResponse(json);
        if ("0000".equals(response.getCode())) {
            List list;
            // A success with no list is treated as an empty page.
            if (response.getList() != null) {
                list = response.getList();
            } else {
                list = new ArrayList<>();
            }
            int size = list.size();
            if (page == 1) {
                if (size == 0) {//第一页没数据，则显示无数据
                    if(loadingView!=null){
                        loadingView.showNoContentView(true, R.mipmap.icon_no_data_black,"暂无内容");
                    }
                } else {
                    hideLoading();
                    // Change animations are turned off before the first adapter is attached, so
                    // updates to a single row do not run them.
                    if (adapter == null) {
                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        adapter = new FansOrFollowRcvAdapter(context, list);
                        recyclerView.setAdapter(adapter);
                        // A follow click on a row calls followUser with that row's position.
                        adapter.setOnFollowClickListener(new FansOrFollowRcvAdapter.OnFollowClickListener() {
                            @Override
                            public void onFollowClick(int position, String targetUserId) {
                                followUser(targetUserId, position);
                            }
                        });
                    } else {//适配器存在
                        adapter.setmData(list);
                    }
                    if (list.size() < 20) {
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            } else {
                if (size > 0) {
                    adapter.addAll(list);
                }
            }
            // Example: 20 rows keeps load-more and auto load-more on and hides the bottom view; 7
            // rows turns both off and shows the bottom view.
            refreshLayout.setEnableLoadmore(size >= 20);
            refreshLayout.setAutoLoadMore(size >= 20);
            if (adapter != null) {
                adapter.showBottomView(size < 20);
            }
        } else {//获取失败
            // A failed reply for page 3 rolls page back to 2.
            if (page > 1) {
                page--;
            }
            if(loadingView!=null){
                loadingView.setNetLoadError();
            }
        }
    }

    private void initViews() {
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled here, so paging runs through onLoadMore.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        TextView title = findViewById(R.id.titleTt);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Any tab value other than "0" or "1" leaves the title as the layout set it.
        if (myFans) {
            if ("0".equals(tabType)) {
                title.setText("我的关注");
            } else if ("1".equals(tabType)) {
                title.setText("我的粉丝");
            }
        } else {
            if ("0".equals(tabType)) {
                title.setText("TA的关注");
            } else if ("1".equals(tabType)) {
                title.setText("TA的粉丝");
            }
        }

        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Skips while a request is pending; otherwise it advances page before requesting
                // that page.
                if (!loading) {
                    page++;
                    loadFans(page, tabType);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (!loading) {
                    page = 1;
                    loadFans(page, tabType);
                }

            }
        });
        // The retry button restarts loading from page 1.
        loadingView.setOnReLoadClickListener(()->{
            reload();
        });
    }

    /**
     * 隐藏加载
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        // Removes the overlay and nulls the field, so later code has to null-check loadingView, as
        // showFans does.
        if(loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView=null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews because the title depends on myFans and tabType, and
        // context is set before both.
        setContentView(R.layout.activity_fans_or_follow);
        context = this;
        readIntentExtras();
        initViews();
        page = 1;
        loadFans(1, tabType);
    }
}
