/*
 * Shows one group's dubbing task list, fetched by POST and delivered back through a Handler whose
 * what codes route results: 0 shows a network error, 1 parses the list and 2 parses a delete
 * result. Each successful list response replaces taskList and the permission, identity and
 * member-count fields, rebuilds the adapter and toggles the empty view and the owner-only bottom
 * bar. A publicPermit of "0" allows creating tasks and deleting them after a confirmation dialog;
 * any other value gets a toast instead. Reloads come from view creation, setUserVisibleHint,
 * pull-to-refresh, a successful delete and UpdateGroupTaskEvent.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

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
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

import w4.GroupTaskAdapter;

import y0.RefreshListenerAdapter;

public class GroupTaskFragment extends BaseFragment implements View.OnClickListener {

    private TextView newTaskButton;
    private RelativeLayout bottomLayout;
    private ListView listView;
    private GroupTaskAdapter adapter;

    private String groupId;
    /**
     * Starts as "1", which blocks owner actions until a response sets "0".
     */
    private String publicPermit = "1";
    private String userIdentity = "1";
    /**
     * Null until the first successful list response; passed to the adapter and to the history
     * intent.
     */
    private String userCount;
    private String groupName;
    private List<Map<String, Object>> taskList;

    private View rootView;
    private LinearLayout noDataLayout;
    private TextView noDataClickView;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * The what values match the codes passed to HttpUtil: 1 from loadTaskList, 2 from
     * requestDeleteTask.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                // Called for every message kind, before the switch.
                refreshLayout.s();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getActivity(), R.string.network_error);
                    break;
                case 1:
                    // For codes 1 and 2 msg.obj must be non-null, or toString throws
                    // NullPointerException.
                    String resultStr = msg.obj.toString();
                    parseTaskList(resultStr);
                    break;
                case 2:
                    parseDeleteResult(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events are received for the fragment's whole
        // lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied.
        rootView = View.inflate(getActivity(), R.layout.fragment_group_task, null);
        initView(rootView);
        // Must run before any load, because groupId goes into each request.
        readArguments();
        setListeners();
        // Loads here when the page is already visible or a previous view had loaded.
        if (adapter != null || getUserVisibleHint()) {
            loadTaskList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView) {
        newTaskButton = rootView.findViewById(R.id.tv_new_task);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        listView = rootView.findViewById(R.id.lv_taskPullToRefresh);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataClickView = rootView.findViewById(R.id.tv_no_data_click);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Null values become "" so requests and intents don't carry null; with no arguments
        // bundle, groupId stays null.
        groupId = arguments.getString("groupId") == null ? "" : arguments.getString("groupId");
        groupName = arguments.getString("groupName") == null ? "" : arguments.getString("groupName");
    }

    /**
     * Builds an intent for GroupTaskHistoryActivity; note the member count is stored under
     * "allCount" and the identity under "userIden".
     */
    public static Intent newIntent(Context context, String groupId, String groupName, String publicPermit, String userCount, String userIden) {
        Intent intent = new Intent(context, GroupTaskHistoryActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("publicPermit", publicPermit);
        intent.putExtra("allCount", userCount);
        intent.putExtra("userIden", userIden);
        return intent;
    }

    private void loadTaskList() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("groupId", groupId);
            response.put("currentTime", System.currentTimeMillis());
            // Result code 1 routes the response to parseTaskList; the list call uses
            // sendPostEncodeAndResultDecode, while the delete call uses sendPostEncode.
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), "https://api.service.example/api/app/v1/groupTask/groupTaskInfo",
                    handler, 1, getCurrTag());
        } catch (Exception e) {
            // Exceptions are only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    private void requestDeleteTask(String taskId) {
        try {
            ApiResponse response = new ApiResponse();
            // The token here comes from getUserInfo(getActivity()), while loadTaskList uses
            // SettingUtil.getUserToken().
            response.put("token", SettingUtil.getUserInfo(getActivity()).getUserToken());
            response.put("groupId", groupId);
            response.put("taskId", taskId);
            response.put("currentTime", System.currentTimeMillis());
            // Result code 2 routes the response to parseDeleteResult.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.service.example/api/app/v1/groupTask/deleteGroupTask", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        // A new adapter is built on every successful load with the latest taskList and identity
        // values, and both listeners are attached again.
        adapter = new GroupTaskAdapter(getActivity(), taskList, userCount, groupId, groupName, userIdentity);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GroupTaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A missing "taskId" key yields "", which leads to the failure toast instead of
                // the dialog.
                String taskId = taskList.get(position).containsKey("taskId")
                        ? taskList.get(position).get("taskId").toString() : "";
                if (publicPermit.equals("0")) {
                    if (TextUtils.isEmpty(taskId)) {
                        ToastUtil.show(getActivity(), "获取该任务信息失败~");
                        return;
                    }
                    showConfirmDialog("", "确定删除该任务?", "取消", "删除", taskId);
                } else {
                    ToastUtil.show(getActivity(), "群主才可以删除任务喔~");
                }
            }
        });

        adapter.setOnEmptyClickListener(new GroupTaskAdapter.OnEmptyClickListener() {
            @Override
            public void onClick() {
                // The empty-state click opens the task history screen with the current group
                // values.
                startActivity(GroupTaskFragment.newIntent(getActivity(), groupId, groupName, publicPermit, userCount, userIdentity));
            }
        });
    }

    private void parseTaskList(String respStr) {
        ApiResponse response = new ApiResponse(respStr);
        if (ApiResponse.CODE_SUCCESS.equals(response.getStatus())) {
            taskList = response.getList();
            // Missing fields fall back to "未知" for the count and "1" for permit and identity, so a
            // response without them locks owner actions.
            userCount = response.get("groupUserCount") == null ? "未知" : response.get("groupUserCount").toString();
            publicPermit = response.get("publicPermit") == null ? "1" : response.get("publicPermit").toString();
            userIdentity = response.get("userIden") == null ? "1" : response.get("userIden").toString();

            // A null or empty list shows the no-data layout and hides the list.
            if (taskList == null || taskList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // Without an attached activity the adapter is not rebuilt, but the visibility changes
            // above still apply.
            if (getActivity() != null) {
                setupAdapter();
            }

            // For the owner, the bottom bar is shown with a prompt text; for everyone else it is
            // hidden.
            if (publicPermit.equals("0")) {
                TextView nameViewText = rootView.findViewById(R.id.tv_name);
                nameViewText.setText("群主，发个配音任务呗～");
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            // On a failed status the previous adapter stays attached, but the list is hidden
            // behind the no-data layout.
            ToastUtil.show(getActivity(), R.string.data_load_error);
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void parseDeleteResult(String json) {
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.CODE_SUCCESS.equals(response.getStatus())) {
            ToastUtil.show(getActivity(), "删除任务成功！");
            // Reloads after a successful delete, which rebuilds the adapter with the new list.
            loadTaskList();
        } else if (ApiResponse.CODE_PERMISSION_ERROR.equals(response.getStatus())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            // A permission error shows the login popup anchored to bottomLayout.
            new LoginPopupWindow(getActivity()).show(bottomLayout);
        } else {
            ToastUtil.show(getActivity(), "删除失败，请稍后重试！");
        }
    }

    private void setListeners() {
        newTaskButton.setOnClickListener(this);
        noDataClickView.setOnClickListener(this);
        // Only pull-down refresh is active; pulling up to load more is disabled.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    loadTaskList();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.s();
                }
            }
        });
    }

    private void showConfirmDialog(String title, String message, String negativeButton, String positiveButton, String taskId) {
        GeneralUtils.showToastDialog(getActivity(), title, message, negativeButton, positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The taskId is captured from showConfirmDialog's parameter, so the delete request
                // targets the row that was clicked.
                requestDeleteTask(taskId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_task:
                // Only the owner (permit "0") can open the new-task screen, which gets groupId and
                // groupName.
                if (publicPermit.equals("0")) {
                    Intent intent = new Intent(getActivity(), GroupNewTaskActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    startActivity(intent);
                } else {
                    ToastUtil.show(getActivity(), "目前没有权限发任务喔~");
                }
                break;
            case R.id.tv_no_data_click:
                if (getActivity() == null) {
                    return;
                }
                // publicPermit starts as "1" and falls back to "1" when the server value is null,
                // so this returns only when the server sent an empty string.
                if (TextUtils.isEmpty(publicPermit)) {
                    return;
                }
                getActivity().startActivity(newIntent(getActivity(), groupId, groupName, publicPermit, userCount, userIdentity));
                break;
        }
    }

    /**
     * Delivered on the main thread; it reloads only once an adapter exists, meaning after a first
     * successful load with an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupTaskEvent(UpdateGroupTaskEvent event) {
        if (adapter != null) {
            loadTaskList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy first load. For example, a page created offscreen gets no load in onCreateView
        // because the hint is false; when swiped in, the hint is true, rootView exists and adapter
        // is null, so it loads. A failed first load leaves adapter null, so the next time the page
        // becomes visible it retries.
        if (isVisibleToUser && adapter == null && rootView != null) {
            loadTaskList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
