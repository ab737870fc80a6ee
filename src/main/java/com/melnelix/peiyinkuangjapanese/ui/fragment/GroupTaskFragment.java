/*
 * Shows a group's dubbing task list with pull-to-refresh, loaded by posting a JSON body with the
 * user token, the group id and the current time. Replies come back through a Handler keyed by
 * request code: the task-info reply fills the list and uses publicPermit to decide whether the
 * owner-only bottom bar shows, and a delete reply reloads the list on success. Loading waits until
 * the page is visible, and once the adapter exists, refreshes and UpdateGroupTaskEvent broadcasts
 * reload it. Deleting goes through the adapter's delete callback, an owner check and a confirm
 * dialog before the request is sent.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateGroupTaskEvent;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupNewTaskActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskHistoryActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupTaskAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 群任务
 */

public class GroupTaskFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes passed to HttpUtil so the handler can tell which request a reply belongs to;
     * code 0 is handled there as a failed request.
     */
    private static final int GROUP_TASK_INFO = 1;
    private static final int DELETE_GROUP_TASK = 2;
    private View rootView;
    private TextView tvNewTask;
    private RelativeLayout rlBottom;
    private ListView lvTaskPullToRefresh;
    private GroupTaskAdapter mAdapter;
    private List<Map<String, Object>> dataList;
    private String groupUserCount;
    private TwinklingRefreshLayout refreshLayout;
    private String groupId; //群id
    private static final String GROUP_ID = "groupId";
    private String groupName; //名称
    /**
     * "0" means owner rights in every check here; the default "1" keeps the publish bar hidden and
     * refuses deletes until the server says otherwise.
     */
    private String publicPermit = "1"; //是否有发布的权限
    private String userIden = "1"; // 用户身份
    private LinearLayout ll_no_data;
    private TextView tv_no_data_click;
    /**
     * Runs on each reply: the refresh spinner is stopped first whatever the outcome, then the code
     * picks the handler; any other code only stops the spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            String string;
            switch (msg.what) {
                case 0://网络请求失败
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case GROUP_TASK_INFO:
                    string = msg.obj.toString();
                    setData(string);
                    break;
                case DELETE_GROUP_TASK:
                    string = msg.obj.toString();
                    setDeleteData(string);
                    break;
            }
        }
    };

    /**
     * Builds the intent for the task history screen; the member count travels under the key
     * allCount, not under its own name.
     */
    public static Intent getJumpIntent(Context context, String groupId, String groupName, String publicPermit, String groupUserCount, String userIden) {
        Intent intent = new Intent(context, GroupTaskHistoryActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("publicPermit", publicPermit);
        intent.putExtra("allCount", groupUserCount);
        intent.putExtra("userIden", userIden);
        return intent;
    }

    /**
     * Posts through the decoding variant of HttpUtil and replies with code GROUP_TASK_INFO; any
     * exception while building or sending is only printed, so no reply reaches the handler.
     */
    private void getData() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo(GROUP_ID, groupId);
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.example/api/app/v1/groupTask/groupTaskInfo", handler, GROUP_TASK_INFO, this.getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getJumpData() {
        // Without arguments groupId and groupName stay null; with arguments, a missing value
        // becomes an empty string.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        groupId = bundle.getString(GROUP_ID) == null ? "" : bundle.getString(GROUP_ID);
        groupName = bundle.getString("groupName") != null ? bundle.getString("groupName") : "";


    }

    private void initView(View rootView) {
        tvNewTask = rootView.findViewById(R.id.tv_new_task);
        rlBottom = rootView.findViewById(R.id.rl_bottom);
        lvTaskPullToRefresh = rootView.findViewById(R.id.lv_taskPullToRefresh);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        ll_no_data = rootView.findViewById(R.id.ll_no_data);
        tv_no_data_click = rootView.findViewById(R.id.tv_no_data_click);
    }

    /**
     * Same body as the task query plus taskId, but the token comes from the stored user info for
     * the current activity, and the reply arrives as DELETE_GROUP_TASK.
     */
    private void sendDeleteRequest(String taskId) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            jsonStore.putPojo(GROUP_ID, groupId);
            jsonStore.putPojo("taskId", taskId);
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.example/api/app/v1/groupTask/deleteGroupTask", handler, DELETE_GROUP_TASK, this.getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        // A new adapter is built on each successful load, so its listeners are set again each
        // time; a non-null mAdapter is also what later reloads test to know a first load happened.
        mAdapter = new GroupTaskAdapter(getActivity(), dataList, groupUserCount, groupId, groupName, userIden);
        lvTaskPullToRefresh.setAdapter(mAdapter);
        mAdapter.setDeleteListener(new GroupTaskAdapter.GroupDeleteListener() {
            @Override
            public void deleteItem(int position) {
                String taskId = "";
                // A row without a taskId gives an empty id, which is rejected below before any
                // dialog appears.
                if (dataList.get(position).containsKey("taskId")) {
                    taskId = dataList.get(position).get("taskId").toString();
                }
                if (publicPermit.equals("0")) {
                    //群主权限
                    if (TextUtils.isEmpty(taskId)) {
                        ToastUtil.show(getActivity(), "获取该任务信息失败~");
                    } else {
                        //显示删除弹框
                        showCustomDialog("", "确定删除该任务?", "取消", "删除", taskId);
                    }
                } else {
                    ToastUtil.show(getActivity(), "群主才可以删除任务喔~");
                }

            }
        });
        mAdapter.setClickListener(new GroupTaskAdapter.HistoryClickListener() {
            @Override
            public void onClick() {//跳转到历史任务界面
                // Passes the current permission and counts so the history screen sees the same
                // rights as this list.
                startActivity(getJumpIntent(getActivity(), groupId, groupName, publicPermit, groupUserCount, userIden));
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param string
     */
    private void setData(String string) {
        JsonStore jsonStore = new JsonStore(string);
        // Only the success code updates state; on any other code the previous list and permissions
        // are kept and the empty layout is shown.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            dataList = jsonStore.getOutList();
            // Missing fields fall back: the member count to the display text 未知, and publicPermit
            // and userIden to "1", meaning no owner rights.
            groupUserCount = jsonStore.getPojoValue("groupUserCount") == null ? "未知" : jsonStore.getPojoValue("groupUserCount").toString(); //群成员总数
            publicPermit = jsonStore.getPojoValue("publicPermit") == null ? "1" : jsonStore.getPojoValue("publicPermit").toString(); //是否有发布的权限
            userIden = jsonStore.getPojoValue("userIden") == null ? "1" : jsonStore.getPojoValue("userIden").toString();
            // An absent or empty list shows the no-data layout, whose link leads to task history.
            if (dataList == null || dataList.size() == 0) {
                ll_no_data.setVisibility(View.VISIBLE);
                lvTaskPullToRefresh.setVisibility(View.GONE);
            } else {
                ll_no_data.setVisibility(View.GONE);
                lvTaskPullToRefresh.setVisibility(View.VISIBLE);
            }
            // The adapter needs an activity context; when detached, the list is left as it was and
            // mAdapter may stay null.
            if (getActivity() != null) {
                setAdapter();
            }
            if (publicPermit.equals("0")) {
                //群主权限
                ((TextView) rootView.findViewById(R.id.tv_name)).setText("群主，发个配音任务呗～");
                rlBottom.setVisibility(View.VISIBLE);
            } else {
                rlBottom.setVisibility(View.GONE);
            }

        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
            ll_no_data.setVisibility(View.VISIBLE);
            lvTaskPullToRefresh.setVisibility(View.GONE);
        }

    }

    //设置删除的数据
    private void setDeleteData(String string) {
        // code0003 is handled as a permission failure: a toast is shown and a login popup is
        // anchored to the bottom bar.
        JsonStore jsonStore = new JsonStore(string);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(getActivity(), "删除任务成功！");
            //刷新任务列表
            getData();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(rlBottom);
        } else {
            ToastUtil.show(getActivity(), "删除失败，请稍后重试！");
        }
    }

    private void setListener() {
        tvNewTask.setOnClickListener(this);
        tv_no_data_click.setOnClickListener(this);
        // Only pull-down refresh is used; load-more is turned off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stops the spinner if the reload throws, since the handler would not be
                    // reached then.
                    refreshLayout.finishRefreshing();
                }
            }

        });
    }

    /**
     * 显示确定对话框
     *
     * @param title
     * @param msg
     * @param cancel
     * @param affirm
     */
    private void showCustomDialog(String title, String msg, String cancel, String affirm, String taskId) {
        // Only the affirm button gets a listener; it dismisses the dialog and then sends the
        // delete for the captured taskId.
        GeneralUtils.showToastDialog(getActivity(), title, msg, cancel, affirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendDeleteRequest(taskId);
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not just its view, and undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh view is inflated on each call. Data is loaded here when the page is already
        // visible or a previous view had loaded; otherwise loading waits for setUserVisibleHint.
        rootView = View.inflate(getActivity(), R.layout.fragment_group_task, null);
        initView(rootView);
        getJumpData();
        setListener();
        if (mAdapter != null || getUserVisibleHint()) {
            getData();
        }
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_task://发布新配音任务
                // Only owners, with publicPermit "0", may open the new task screen; it receives
                // the group id and name.
                if (publicPermit.equals("0")) {  //群主去跳转
                    Intent intent = new Intent(getActivity(), GroupNewTaskActivity.class);
                    intent.putExtra(GROUP_ID, groupId);
                    intent.putExtra("groupName", groupName);
                    startActivity(intent);
                } else {
                    ToastUtil.show(getActivity(), "目前没有权限发任务喔~");
                }
                break;
            case R.id.tv_no_data_click://跳转到历史任务界面
                if (getActivity() == null) {
                    return;
                }
                // An empty publicPermit suppresses the jump; the field starts as "1".
                if (!TextUtils.isEmpty(publicPermit)) {
                    getActivity().startActivity(getJumpIntent(getActivity(), groupId, groupName, publicPermit, groupUserCount, userIden));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupTaskEvent(UpdateGroupTaskEvent event) {
        // Events that arrive before the first successful load are ignored, since mAdapter is still
        // null; the visibility and view-creation paths load instead.
        if (mAdapter != null) {
            getData();
        }
    }

    /**
     * 切换到本页且尚未加载时获取数据。
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Loads only when no adapter exists yet and the view has been created; if the hint
            // arrives before onCreateView, that method makes the request instead.
            if (mAdapter == null && rootView != null) {
                getData();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
