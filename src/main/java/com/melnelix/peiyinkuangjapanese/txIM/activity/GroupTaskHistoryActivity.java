/*
 * Shows a group's expired tasks in a pull-to-refresh list, fetched by POST from the
 * expiredGroupTaskList endpoint eight rows per page, and lets a row be deleted when publicPermit
 * is "1". onCreate reads the group fields from the launching Intent, builds the views, wires the
 * refresh listeners and asks for page 1. Each network reply reaches the handler as a Message whose
 * what code chooses the handling: list replies go to setData and delete replies to onDeleteResult.
 * The handler, the refresh listeners and setData share pageNo, hasMore, taskList and adapter, and
 * a successful delete reloads the list from page 1.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupTaskAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupTaskListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class GroupTaskHistoryActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Stays null until the first successful non-empty page, and setData uses that null check to
     * choose between building the adapter and refreshing it.
     */
    private GroupTaskListAdapter adapter;
    /**
     * Filled once by getJumpData from Intent extras, so they stay null if the launcher did not
     * supply them.
     */
    private String groupId, groupName, userIden;
    /**
     * publicPermit must be non-null by the time a row's delete is tapped, because deleteItem calls
     * equals on it; allCount is only handed to the adapter.
     */
    private String publicPermit, allCount;
    /**
     * Becomes null once stopPageLoading removes it, so every later use checks for null first.
     */
    private PageLoadingView loadingView;
    /**
     * The same list object the adapter holds, so rows are changed in place and then shown by
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> taskList;
    private ListView taskListView;
    private TwinklingRefreshLayout refreshLayout;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String result;
            // Codes 1 and 2 both carry a list response: 1 a first page, 2 a next page, which also
            // advances pageNo once it has arrived. getData picks the code from the page it asks for.
            switch (msg.what) {
                case 1://获取数据
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    result = msg.obj.toString();
                    setData(result);
                    break;
                case 2:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    result = msg.obj.toString();
                    // pageNo goes up only on a success code, before setData runs. Example: pageNo
                    // is 1, page 2 arrives with code0000, pageNo becomes 2, and setData then
                    // appends instead of replacing. A failed page leaves pageNo alone, so the next
                    // load-more asks for the same page again.
                    if (JsonStore.code0000.equals(new JsonStore(result).getRtCode())) {
                        pageNo += 1;
                    }
                    setData(result);
                    break;
                case -1://网络请求错误
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    // Passes loadingView, which is null once the first page has been shown,
                    // together with the error value carried in arg1.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    // Code 0 can follow either a refresh or a load-more request, so both
                    // animations are ended.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(GroupTaskHistoryActivity.this, R.string.network_error);
                    break;
                case 3:
                    result = msg.obj.toString();
                    onDeleteResult(result);
                    break;
                // Sent by onLoadMore when no request goes out, so refreshLayout.finishRefreshing() still runs
                // without a result to parse.
                case 4:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Number of the last list page merged into taskList; it starts at 1 because the first request
     * is for page 1.
     */
    private int pageNo = 1;
    /**
     * True while the latest page came back full; onLoadMore reads it to decide whether to send a
     * request at all.
     */
    private boolean hasMore = true;

    /**
     * The reply comes back as code 3. If building or sending the request throws, the exception is
     * only printed, no message reaches the handler and the user sees nothing.
     */
    private void requestDeleteTask(String taskId) {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            js.putPojo("groupId", groupId);
            js.putPojo("taskId", taskId);
            js.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(js.toJson(), "https://api.dubbing.example/api/app/v1/groupTask/deleteGroupTask",
                    this.handler, 3, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteResult(String result) {
        JsonStore js = new JsonStore(result);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            ToastUtil.show(this, "删除任务成功！");
            // pageNo is reset before the reload so setData replaces the rows instead of appending.
            // If the deleted task was the last one, the empty first page clears the list.
            pageNo = 1;
            getData(1);
        } else {
            ToastUtil.show(this, "删除失败，请稍后重试！");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title-bar button is handled; it opens a one-button dialog explaining that
        // dubbing submitted from history does not count toward task progress.
        switch (view.getId()) {
            case R.id.rl_btn:
                MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
                builder.setMessage("在历史任务内提交配音不算完成任务，也不会更新到任务进度。");
                builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setColorId(R.color.mainPink);
                builder.create().show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task_history);
        // Order matters: groupId must be read before getData sends it, and initView must create
        // refreshLayout and loadingView before setListener attaches listeners to them.
        getJumpData();
        initView();
        setListener();
        getData(1);
    }


    /**
     * The parameter shadows the pageNo field and does not change it; it only sets the requested
     * page number and picks the reply code.
     */
    private void getData(int pageNo) {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("groupId", groupId);
            js.putPojo("currentTime", System.currentTimeMillis());
            js.putPageValue("pageno", pageNo);
            js.putPageValue("pagerows", 8);
            // Example: getData(1) replies with code 1 through the overload that takes an extra
            // true flag; getData(3) sends pageno 3 with code 2.
            if (pageNo < 2) {
                HttpUtil.sendPostEncodeAndResultDecode(js.toJson(),
                        "https://api.dubbing.example/api/app/v1/groupTask/expiredGroupTaskList",
                        this.handler, 1, true, getTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(js.toJson(),
                        "https://api.dubbing.example/api/app/v1/groupTask/expiredGroupTaskList",
                        this.handler, 2, getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getJumpData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
        userIden = intent.getStringExtra("userIden");
        publicPermit = intent.getStringExtra("publicPermit");
        allCount = intent.getStringExtra("allCount");
    }

    private void initView() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        taskListView = findViewById(R.id.lv_taskHistoryPullToRefresh);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Float refresh keeps the refresh header over the list instead of pushing the list down.
        refreshLayout.setFloatRefresh(true);
        TextView tt_title = findViewById(R.id.titleTt);
        RelativeLayout rlBtn = findViewById(R.id.rl_btn);
        // The help icon is added in code rather than through the layout, and rl_btn becomes its
        // click target.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_query_big);
        rlBtn.addView(imageView);
        rlBtn.setOnClickListener(this);
        tt_title.setText("历史任务");
    }

    /**
     * Success with rows fills or extends taskList and sets hasMore. code0003 asks the user to log
     * in. Any other code shows a load error and ends both refresh animations.
     */
    private void setData(String result) {
        JsonStore js = new JsonStore(result);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List<Map<String, Object>> listJson = js.getOutList();
            // An empty first page clears any rows already shown; an empty later page leaves them
            // untouched. The no-content view shows only while loadingView has not yet been
            // removed by stopPageLoading.
            if (listJson == null || listJson.size() == 0) {
                if (pageNo == 1 && taskList != null) {
                    taskList.clear();
                    adapter.notifyDataSetChanged();
                }
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "没有历史任务~");
                }
                // An empty page turns load-more off until a full page arrives again.
                hasMore = false;
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.setAutoLoadMore(false);
                return;
            }
            // Runs only for a non-empty page, so the no-content view set above stays visible until
            // real rows arrive.
            stopPageLoading();
            if (adapter == null) {
                taskList = listJson;
                adapter = new GroupTaskListAdapter(this, taskList, allCount, groupId, groupName, userIden);
                taskListView.setAdapter(adapter);
                adapter.setDeleteListener(new GroupTaskAdapter.GroupDeleteListener() {
                    @Override
                    public void deleteItem(int position) {
                        // Falls back to "" when the row has no taskId key, and that empty id shows
                        // a failure toast instead of the confirm dialog.
                        String taskId = taskList.get(position).containsKey("taskId") ?
                                taskList.get(position).get("taskId").toString() : "";
                        if (publicPermit.equals("1")) {
                            if (TextUtils.isEmpty(taskId)) {
                                ToastUtil.show(GroupTaskHistoryActivity.this, "获取该任务信息失败~");
                            } else {
                                showCustomDialog("", "确定删除该任务?", "删除", "取消", taskId);
                            }
                        } else {
                            ToastUtil.show(GroupTaskHistoryActivity.this, "群主才可以删除任务喔~");
                        }
                    }
                });
                if (taskList.size() == 0) {
                    ToastUtil.show(this, "本群还没有历史任务~");
                }
            } else {
                // Uses the pageNo field, which onRefresh resets to 1 and a loaded next page
                // raises, not the argument getData was called with. Page 1 replaces the rows,
                // later pages append.
                if (pageNo == 1) {
                    taskList.clear();
                    taskList.addAll(listJson);
                } else {
                    taskList.addAll(listJson);
                }
                adapter.notifyDataSetChanged();
            }
            // Example: a page of 8 rows keeps load-more on and a page of 5 turns it off. When
            // exactly 8 rows remain, one more request returns empty and then turns it off.
            hasMore = listJson.size() >= 8;
            refreshLayout.setEnableLoadmore(hasMore);
            refreshLayout.setAutoLoadMore(hasMore);
        } else if (JsonStore.code0003.equals(js.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            // The login popup is anchored on the list view.
            new LoginPopupWindow(this).show(taskListView);
            stopPageLoading();
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            stopPageLoading();
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (hasMore) {
                    try {
                        // Asks for the next page without changing pageNo; the handler raises
                        // pageNo only when that page arrives with a success code.
                        getData(pageNo + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    handler.sendEmptyMessage(4);
                    ToastUtil.show(GroupTaskHistoryActivity.this, "没有更多历史任务了~");
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    // Reset before the request so the reply takes setData's replace path instead
                    // of appending to stale rows.
                    pageNo = 1;
                    getData(pageNo);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retry from the loading view always asks for page 1 with reply code 1.
                getData(1);
            }
        });
    }

    /**
     * The positive button closes the dialog and then sends the delete for the captured taskId;
     * here it is opened only from deleteItem, with an empty title.
     */
    private void showCustomDialog(String title, String message, String btnOk, String btnNo, final String taskId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btnOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestDeleteTask(taskId);
                    }
                });
        builder.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A dialog the user cannot cancel, offering the app's settings screen; it is used when request
     * code 333 is denied.
     */
    private void showDialog(String message) {
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(GroupTaskHistoryActivity.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 停止页面加载框
     */
    private void stopPageLoading() {
        // The null check and the nulling below make repeat calls do nothing, so it can be called
        // after every result.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 333 is handled: a grant shows a toast, anything else shows the
        // settings dialog with the recording-permission message.
        switch (requestCode) {
            case 333:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(this, "授权成功~");
                } else {
                    String message = this.getResources().getString(R.string.recording_without_permission);
                    showDialog(message);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Does nothing beyond the base class, so returning to this screen does not reload the
        // list.
        super.onResume();
    }

}
