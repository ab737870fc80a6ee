/*
 * Shows a paged list of group chats fetched from the server, topped by a header with three
 * category entries, plus a search entry and a create-group button. onCreate builds the views,
 * wires the listeners, then asks for page 1. Every HTTP result comes back through the one Handler,
 * keyed by its what code (1 first page or refresh, 3 load more, 2 create-qualification check, 0
 * and -1 failures). The handler passes list and qualification replies on to setGroupList and
 * setInsertQualified. The page field is shared by the refresh listener and the handler, and a
 * loading view covers the list until it is removed and nulled on success or a data error.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 发现群聊
 */
public class GroupDiscoverActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView pageLoadingView;
    private RecyclerView recyclerView;
    /**
     * Inflated in setView and handed to the adapter as its list header; its three category layouts
     * get click listeners before any adapter exists.
     */
    private View header;

    /**
     * One-based page number: refresh and reload reset it to 1, load more raises it before
     * requesting, and a what 0 failure lowers it again.
     */
    private int page;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These what codes must match the ones passed to HttpUtil in requestGroupList and
            // sendInsertQualified.
            switch (msg.what) {
                case 0:
                    //请求失败
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // A failed load-more gives back its page number so the next pull asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.show(GroupDiscoverActivity.this, R.string.network_error);
                    break;
                case 1:
                    //群列表 初始化或刷新
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    // false makes setGroupList replace the list rather than append to it.
                    setGroupList(msg.obj.toString(), false);
                    break;
                case 2:
                    //申请建群结果
                    setInsertQualified(msg.obj.toString());
                    break;
                case 3:
                    //群列表 加载更多
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    setGroupList(msg.obj.toString(), true);
                    break;
                case -1:
                    //fail
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    // Only the refresh indicator is closed here; the page number is left as it is
                    // and arg1 is passed on with the loading view.
                    new NetRequestFailManager(pageLoadingView, msg.arg1);
                    break;

            }
        }
    };

    private RelativeLayout createButton;
    private GroupDiscoverAdapter adapter;
    private LinearLayout schoolLayout, makeFriendLayout, organizationLayout, searchLayout;

    /**
     * 请求群数据
     *
     * @param page 页码
     */
    private void requestGroupList(int page) {
        // Page 1 replies come back as what 1 and replace the list, any later page as what 3 and
        // are appended; for example, page 2 goes out with code 3.
        try {
            JsonStore json = new JsonStore();
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPageValue("pageno", page);
            // The 14 rows per page must stay in step with the 14 that setGroupList uses to decide
            // whether load more stays on.
            json.putPageValue("pagerows", 14);
            if (page == 1) {
                HttpUtil.sendPostEncodeAndResultDecode(json.toJson(),
                        "https://api.example/api/app/v1/group/squareGroupList", handler, 1,
                        true, getTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(json.toJson(),
                        "https://api.example/api/app/v1/group/squareGroupList", handler, 3,
                        getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理群列表数据
     *
     * @param response 返回值
     * @param isLoadMore 是否加载更多
     */
    private void setGroupList(String response, boolean isLoadMore) {
        // A reply can arrive after the activity began finishing; returning early keeps it from
        // touching views or starting the adapter.
        if (isFinishing()) {
            return;
        }
        JsonStore json = new JsonStore(response);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            List outList = json.getOutList();
            if (!isLoadMore) {//不是加载更多,判断是否是空数据
                // An empty first page shows the no-content view and returns before the load-more
                // toggles below, so the earlier load-more settings stay.
                if (outList == null || outList.size() == 0) {
                    //数据为空显示空页面
                    if (pageLoadingView != null) {
                        pageLoadingView.showNoContentView(true, -1, "");
                    }
                    return;
                }
                // The adapter is built on the first non-empty page, with the header attached;
                // later refreshes only swap its data.
                if (adapter == null) {
                    adapter = new GroupDiscoverAdapter(this, outList);
                    adapter.setHeader(header);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(outList);
                }
                //数据加载完成
                stopPageLoading();
            } else {//加载更多,判断是否空数据
                // An empty load-more page keeps the raised page number, but its size of 0 then
                // turns load more off below.
                if (outList == null || outList.size() == 0) {
                    ToastUtil.show(GroupDiscoverActivity.this, R.string.no_data);
                } else if (adapter != null) {
                    adapter.addAll(outList);
                }
            }

            // A null list returns here, so the load-more toggles stay as they were.
            if (outList == null) {
                return;
            }
            if (refreshLayout != null) {
                // A full page keeps load more on, a short one turns it off: 14 rows lead to a
                // request for the next page, 9 rows stop there.
                refreshLayout.setEnableLoadmore(outList.size() >= 14);
                refreshLayout.setAutoLoadMore(outList.size() >= 14);
            }
        } else {
            // Any code other than code0000 gives a toast and removes the loading view, leaving
            // whatever list is already shown.
            ToastUtil.show(GroupDiscoverActivity.this, R.string.data_load_error);
            stopPageLoading();
        }
    }

    public static Intent getJumpIntent(Context context) {
        return new Intent(context, GroupDiscoverActivity.class);
    }

    /**
     * 发起申请建群
     */
    private void sendInsertQualified() {

        // Without a token no request is sent; the login popup is shown anchored to the list.
        String userToken = SettingUtil.getUserInfo(this).getUserToken();
        if (userToken == null || "".equals(userToken)) {
            ToastUtil.show(this, "你还没有登录,请先登录~");
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
            return;
        }
        try {
            JsonStore json = new JsonStore();
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            // Replies come back as what 2 and end in setInsertQualified.
            HttpUtil.sendPostEncode(json.toJson(), "https://api.example/api/app/v1/group/insertQualified",
                    handler, 2, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理申请结果,成功则显示创建群页面
     *
     * @param response 返回数据
     */
    private void setInsertQualified(String response) {
        if (isFinishing()) {
            return;
        }
        JsonStore jsonStore = new JsonStore(response);
        // code0000 opens the create page, code0003 asks for login again, and any other code shows
        // the server's rtNote in a dialog.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            startActivity(GroupCreateActivity.getJumpIntent(this));
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        } else {
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
            builder.setMessage(jsonStore.getRtNote());
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Must run after setView, which assigns every view used here.
     */
    private void setListener() {
        createButton.setOnClickListener(this);
        makeFriendLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        organizationLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request so the reply is for the next page; a what 0 failure
                // steps it back.
                page++;
                requestGroupList(page);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at 1 makes the reply come back as what 1, which replaces the
                // adapter's data.
                page = 1;
                requestGroupList(page);
            }
        });
        // Reload is offered on the loading view, so it only works while that view still exists.
        pageLoadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                requestGroupList(page);
            }
        });
    }

    private void setView() {
        //请求数据页面
        pageLoadingView = new PageLoadingView(this);
        pageLoadingView.startLoading();
        FrameLayout frameLayout = findViewById(R.id.fl_parent);
        frameLayout.addView(pageLoadingView);

        ((TextView) findViewById(R.id.titleTt)).setText("群组广场");
        // The create button's label is built in code: a black 16sp text centred in a horizontal
        // layout.
        createButton = (RelativeLayout) findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("＋建群");
        textView.setTextColor(getResources().getColor(R.color.black_000832));
        textView.setTextSize(16);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(textView);
        createButton.addView(linearLayout);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);//设置滚动的view

        searchLayout = (LinearLayout) findViewById(R.id.ll_search);

        // The header has no parent yet; the adapter places it in the list later.
        header = View.inflate(this, R.layout.header_discover_group, null);
        makeFriendLayout = (LinearLayout) header.findViewById(R.id.ll_make_friend);
        schoolLayout = (LinearLayout) header.findViewById(R.id.ll_scholl);
        organizationLayout = (LinearLayout) header.findViewById(R.id.ll_organization);
        View view = header.findViewById(R.id.ll_parent);
        // The header height is set to a third of the screen width, for example 360 for a width of
        // 1080.
        int width = ScreenUtils.getScreenWidth() / 3;
        LayoutUtils.setLayoutHeight(view, width);
    }

    //数据加载完成,关闭动画
    private void stopPageLoading() {
        // The null check and the nulling of the field make repeated calls do nothing; the
        // empty-page and failure paths also check for null.
        if (pageLoadingView != null) {
            pageLoadingView.stopLoading();
            pageLoadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = findViewById(R.id.fl_parent);
            frameLayout.removeView(pageLoadingView);
            pageLoadingView.stopLoading();
            pageLoadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The three category entries open GroupListActivity with codes "3", "2" and "1" and their
        // titles.
        switch (v.getId()) {
            //搜索群
            case R.id.ll_search:
                Intent intent = GroupSearchActivity.getJumpIntent(GroupDiscoverActivity.this);
                startActivity(intent);
                break;
            //　创建
            case R.id.rl_btn:
                sendInsertQualified();
                break;
            case R.id.ll_make_friend:
                startActivity(GroupListActivity.getJumpIntent(GroupDiscoverActivity.this,
                        "3", "兴趣交友"));
                break;
            case R.id.ll_organization:
                startActivity(GroupListActivity.getJumpIntent(GroupDiscoverActivity.this,
                        "2", "培训机构"));
                break;
            case R.id.ll_scholl:
                startActivity(GroupListActivity.getJumpIntent(GroupDiscoverActivity.this,
                        "1", "学校专区"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setView looks up views, and setView must run before
        // setListener.
        setContentView(R.layout.activity_discover_group);
        setView();
        setListener();
        page = 1;
        requestGroupList(page);//请求数据
    }

}
