/*
 * Shows the signed-in user's task center. onCreate binds the header views, fills the user's name
 * and avatar from the locally stored UserInfo, and fetches the task list with one encoded POST
 * carrying the token and the current time. The shared handler treats what 0 as a network error and
 * what 1 (the code passed with the request) as the response body. handleTaskListResponse either
 * fills the list adapter or, on a no-permission code, opens the login popup. Tapping the follow
 * area opens UserTaskDetailActivity.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import m4.TaskListAdapter;

import v3.ApiResponse;

/**
 * 用户的任务中心活动
 */
public class UserTaskAndPropActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView groupNameText;
    private TextView titleText;
    private TextView todoText;

    private CircleImageView userPicView;
    private TextView userNameText;
    private LinearLayout followLayout;

    private TwinklingRefreshLayout refreshLayout;
    private ListView taskListView;

    private TaskListAdapter adapter;
    /**
     * After the first success, later responses are copied into this same list object (clear, then
     * addAll) rather than replacing it, because this is the instance handed to TaskListAdapter.
     */
    private List taskList;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, which is the main thread, so handleMessage can update views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ToastUtil.show(UserTaskAndPropActivity.this, R.string.network_error);
                    break;
                case 1:
                    LogUtil.e("TAG", message.obj.toString());
                    // Only what 1 reaches the parser; what 0 is reported as a toast and leaves the
                    // list as it was.
                    handleTaskListResponse(message.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task_and_prop);

        initView();
        setListener();
        bindUserInfo();

        //请求任务列表数据
        requestTaskList();
    }

    /**
     * The reply arrives later on handler with what 1. Any exception while building or sending the
     * parameters is caught here and shown as a load-error toast, so onCreate still completes.
     */
    private void requestTaskList(){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.app.example/api/app/sign/userTaskList", handler, 1, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    private void handleTaskListResponse(String result){
        ApiResponse apiResponse = new ApiResponse(result);
        if(ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())){
            // A null list from the server is treated as empty, so the adapter is still created and
            // the list view simply shows no rows.
            List taskList = apiResponse.getList() == null ? new ArrayList() : apiResponse.getList();
            // The adapter is built only once; on later successes the existing list is emptied and
            // refilled, and notifyDataSetChanged redraws it.
            if (adapter == null){
                this.taskList = taskList;
                adapter = new TaskListAdapter(this, this.taskList);
                taskListView.setAdapter(adapter);
            }else {
                this.taskList.clear();
                this.taskList.addAll(taskList);
                adapter.notifyDataSetChanged();
            }
        }else if(ApiResponse.NO_PERMISSION_CODE.equals(apiResponse.getCode())){
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(refreshLayout);
        }else {
            // Any other result code falls back to the generic load-error toast and leaves the
            // current rows untouched.
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * 绑定用户数据
     */
    private void bindUserInfo() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        // A null name or head picture becomes an empty string. With no picture, the image URL is
        // just the media host with nothing appended.
        String userName = userInfo.getUserName() == null ? "" : userInfo.getUserName();
        String imageUrl = userInfo.getHeadPicture() != null ? userInfo.getHeadPicture() : "";
        GlobalUtil.imageLoad(userPicView, "https://media.app.example" + imageUrl);
        userNameText.setText(userName);
    }

    private void initView() {
        backIcon = findViewById(R.id.iv_return);
        groupNameText = findViewById(R.id.tv_group_name);
        titleText = findViewById(R.id.tv_title);
        todoText = findViewById(R.id.tv_todo);

        userPicView = findViewById(R.id.iv_user_pic);
        userNameText = findViewById(R.id.tv_user_name);
        TextView daycountText = findViewById(R.id.tv_daycount);
        TextView flowerCountText = findViewById(R.id.tv_flower_count);
        followLayout = findViewById(R.id.ll_follow);

        taskListView = findViewById(R.id.lv_taskandprop);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Load-more is turned off because the task request carries no page parameters and the
        // whole list comes back in one reply.
        refreshLayout.setEnableLoadmore(false);

        // Header texts are set in code: the group label names the parent screen and also acts as a
        // back button.
        groupNameText.setText("我的");
        titleText.setText("任务中心");
        todoText.setVisibility(View.GONE);
        groupNameText.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        backIcon.setOnClickListener(this);
        groupNameText.setOnClickListener(this);
        followLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back icon and the group label both close the screen; the follow area opens the
        // detail screen.
        switch (v.getId()) {
            case R.id.iv_return:
            case R.id.tv_group_name:
                finish();
                break;
            case R.id.ll_follow:
                startActivity(new Intent(this, UserTaskDetailActivity.class));
                break;
        }
    }
}
