/*
 * Shows a paged list of fans or followed users, either for the signed-in user or for another user,
 * and lets the viewer follow someone from a row. onCreate reads the launch extras, builds the
 * views, then requests page 1; later pages are requested from the refresh layout's load-more
 * callback. List and follow requests both report back through the same Handler, keyed by message
 * code, and setAttentionList fills or extends the adapter and switches load-more on or off. The
 * shared fields currentPage and isLoad track which page is in flight, so repeat scroll requests
 * are skipped and unsuccessful pages are stepped back.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.FansOrFollowRcvAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 粉丝列表，关注列表
 */
public class FansOrFollowActivity extends BaseWhiteStatusActivity {

    /**
     * Intent extra keys, written by getJumpIntent and read back by getJumpData.
     */
    private static final String IS_MY_FANS = "isMyFans";
    private static final String USER_ID = "userId";
    private static final String WHAT = "what";

    /**
     * Rows asked for per page; a page that returns fewer rows than this is treated as the last
     * one.
     */
    private static final int PAGE_ROWS = 20;

    /**
     * Values for the what extra, also sent unchanged as the request's type field; they pick the
     * title in setView.
     */
    public static final String FANS = "1";
    public static final String FOLLOW = "0";

    /**
     * Message codes the handler switches on; FANS_LIST and NEXT_PAGE both feed setAttentionList,
     * and the handler also reacts to codes 0 and -1.
     */
    private static final int FANS_LIST = 1;                    //粉丝列表
    private static final int NEXT_PAGE = 2;                    //下一页
    private static final int ADD_ATTENTION = 7;                //添加关注

    private Context context;

    private FansOrFollowRcvAdapter fansOrFollowAdapter;
    private RecyclerView rcv;
    private PageLoadingView loadingView;
    private TwinklingRefreshLayout refreshLayout;

    private String userId;
    private String what;
    private boolean isMyFans;

    /**
     * True from the moment a list request is sent until its result or failure arrives; the refresh
     * callbacks ignore scrolls while it is set.
     */
    private boolean isLoad;
    /**
     * One-based page number of the last page requested.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_or_follow);
        context = FansOrFollowActivity.this;
        // Must run before setView, which reads isMyFans and what to choose the title.
        getJumpData();
        setView();

        currentPage = 1;
        sendRequest(currentPage, what);
    }

    /**
     * Missing extras leave userId and what null and isMyFans false; with a null what no title is
     * set and a null type is sent.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra(USER_ID);
        what = intent.getStringExtra(WHAT);
        isMyFans = intent.getBooleanExtra(IS_MY_FANS, false);
    }

    /**
     * Pass FANS or FOLLOW as what; with isMyFans true no userId is sent and the token alone
     * selects the user.
     */
    public static Intent getJumpIntent(Context context, String userId, String what, boolean isMyFans) {
        Intent intent = new Intent(context, FansOrFollowActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(WHAT, what);
        intent.putExtra(IS_MY_FANS, isMyFans);
        return intent;
    }

    private void setView() {
        // The loading view sits on top of the list inside fl_parent until the first non-empty page
        // arrives.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setFloatRefresh(true);
        // Pull-to-refresh is off, so in practice only bottom load-more drives paging after the
        // first page.
        refreshLayout.setEnableRefresh(false);
        FrameLayout fl_main = findViewById(R.id.fl_parent);
        fl_main.addView(loadingView);
        TextView titleTv = findViewById(R.id.titleTt);
        rcv.setLayoutManager(new LinearLayoutManager(context));
        if (isMyFans) {
            if (FOLLOW.equals(what))//我的关注
            {
                titleTv.setText("我的关注");
            } else if (FANS.equals(what))//我的粉丝
            {
                titleTv.setText("我的粉丝");
            }
        } else {
            if (FOLLOW.equals(what))//作者的关注
            {
                titleTv.setText("TA的关注");
            } else if (FANS.equals(what))//作者的粉丝
            {
                titleTv.setText("TA的粉丝");
            }
        }

        //refreshLayout监听
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with page 2 in flight isLoad is true, so a second load-more is ignored
                // and currentPage stays at 2 instead of jumping to 3.
                if (!isLoad) {
                    currentPage++;
                    sendRequest(currentPage, what);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (!isLoad) {
                    currentPage = 1;
                    sendRequest(currentPage, what);
                }
            }
        });

        //重新加载点击监听
        loadingView.setOnReLoadClickListener(() -> {
            // Retry from the loading view restarts at page 1 without checking isLoad.
            currentPage = 1;
            sendRequest(currentPage, what);
        });
    }

    /*
     * 发送请求
     * */
    private void sendRequest(int currentPage, String type) {
        try {
            UserInfo info = SettingUtil.getUserInfo(context);
            JsonStore store = new JsonStore();
            // For the signed-in user's own list only the token identifies them; for another user's
            // list userId is sent and the token is added only when one exists.
            if (isMyFans) {
                store.putPojo("token", info.getUserToken());
            } else {
                if (!TextUtils.isEmpty(info.getUserToken())) {
                    store.putPojo("token", info.getUserToken());
                }
                store.putPojo("userId", userId);
            }
            store.putPojo("type", type);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            // Page 1 is sent with message code FANS_LIST and an extra true flag, later pages with
            // NEXT_PAGE; both codes end in setAttentionList.
            if (currentPage < 2) {
                HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/user/fansList", handler, FANS_LIST, true, getTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubbing.example/api/app/v1/user/fansList", handler, NEXT_PAGE, getTag());
            }
            //标记正在加载
            isLoad = true;
        } catch (Exception e) {
            // On an exception no request goes out and isLoad keeps its earlier value, although
            // load-more has already advanced currentPage.
            e.printStackTrace();
        }
    }

    /**
     * Created during construction, so messages are handled on the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                //设置粉丝列表
                case FANS_LIST:
                case NEXT_PAGE:
                    setAttentionList(message.obj.toString());
                    break;
                //刷新Refresh完成
                case 0:
                    // Example: if page 3 was pending, currentPage drops to 2, so the next
                    // load-more asks for page 3 again.
                    if (isLoad && currentPage > 1) {
                        currentPage--;
                    }
                    isLoad = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                //网络请求失败
                case -1:
                    // Clears the loading flag and stops both spinners so the user can scroll
                    // again, then hands loadingView and arg1 to NetRequestFailManager.
                    isLoad = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    new NetRequestFailManager(loadingView, message.arg1);
                    break;
                case ADD_ATTENTION:
                    // Result of a follow request; arg1 is the row position given to focusUser, so
                    // only that row is updated.
                    JsonStore store = new JsonStore(message.obj.toString());
                    // "0000" means success; code0003 shows a permission message and signs the user
                    // out.
                    if ("0000".equals(store.getRtCode())) {
                        if (fansOrFollowAdapter != null) {
                            fansOrFollowAdapter.updateItem(message.arg1);
                        }
                    } else if (JsonStore.code0003.equals(store.getRtCode())) {
                        ToastUtil.show(FansOrFollowActivity.this, R.string.user_permission_error);
                        LoginUtil.out();
                    } else {
                        ToastUtil.showToast("关注失败，请重试~");
                    }
                    break;
            }
        }
    };

    /*
     * 设置列表数据
     * */
    private void setAttentionList(String result) {
        // Spinners and isLoad are reset before the result is read, so the next scroll can request
        // again whatever the outcome.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
        isLoad = false;
        JsonStore store = new JsonStore(result);
        if ("0000".equals(store.getRtCode())) {
            List list;
            // A missing list is treated as an empty page.
            if (store.getOutList() != null) {
                list = store.getOutList();
            } else {
                list = new ArrayList<>();
            }
            int size = list.size();
            // On page 1 an empty result shows the no-content image over the list; otherwise the
            // loading view is removed and the list is shown.
            if (currentPage == 1) {
                //当无人关注时展示暂无内容
                if (size == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, R.mipmap.icon_no_data_black, "暂无内容");
                    }
                } else {
                    stopPageLoading();
                    // The adapter is built once, with change animations off and the follow
                    // callback wired; later page-1 results replace its data.
                    if (fansOrFollowAdapter == null) {
                        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
                        fansOrFollowAdapter = new FansOrFollowRcvAdapter(context, list);
                        rcv.setAdapter(fansOrFollowAdapter);
                        fansOrFollowAdapter.setAttentionListener(new FansOrFollowRcvAdapter.OnAddAttentionListener() {
                            @Override
                            public void onCallBack(int position, String targetId) {
                                sendAttentionRequest(targetId, position);
                            }
                        });
                    } else {
                        fansOrFollowAdapter.setmData(list);
                    }
                    // Turns load-more off early for a short first page; the general rule below
                    // applies again right after.
                    if (list.size() < PAGE_ROWS) {
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            } else if (size > 0) {
                fansOrFollowAdapter.addAll(list);
            }
            // Example: a page of 20 rows keeps load-more and auto load-more on; a page of 12 turns
            // both off and makes the adapter show its bottom view.
            refreshLayout.setEnableLoadmore(size >= PAGE_ROWS);
            refreshLayout.setAutoLoadMore(size >= PAGE_ROWS);
            if (fansOrFollowAdapter != null)
                fansOrFollowAdapter.showBottomView(size < PAGE_ROWS);
        } else {
            // An unsuccessful result steps currentPage back so the same page is asked for next
            // time, and shows the error state if the loading view is still attached.
            if (currentPage > 1) {
                currentPage--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * A null or empty user id opens the login popup anchored to the list; following yourself only
     * shows a toast; otherwise focusUser sends ADD_ATTENTION with the row position.
     */
    private void sendAttentionRequest(String attentionUserId, int position) {
        //是否登录账号
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        String id = userInfo.getUserId();
        if (id == null || "".equals(id)) {
            ToastUtil.show(context, "你还没有登录，请先登录~");
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            if (attentionUserId.equals(id)) {
                ToastUtil.show("不必关注自己!");
                return;
            }
            DubRequests.focusUser(handler, attentionUserId, ADD_ATTENTION, position, getTag());
        }
    }

    /*
     * 关闭加载页面
     * */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // After removal loadingView is null, so later calls are skipped and the no-content and
        // error displays are no longer shown.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_main = findViewById(R.id.fl_parent);
            fl_main.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
