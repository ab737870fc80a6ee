/*
 * Shows the task center screen: the signed-in user's name and avatar from stored settings, plus a
 * task list fetched from the server. onCreate binds the views and wires the clicks, fills the user
 * header, then posts a request carrying the token and the current time. The reply arrives on
 * handler, which stops the pull-down animation and passes the body to setTaskListData. That method
 * keeps one list instance shared with the adapter and refills it in place on later refreshes; an
 * auth-error code opens a login popup instead. Pull-down refresh reruns the same request, and
 * load-more is turned off.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserTaskListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

/**
 * 用户的任务和道具的界面
 */
public class UserTaskAndPropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message what codes handed to HttpUtil so handleMessage can tell which request a reply
     * belongs to; the handler treats what 0 as a network failure.
     */
    private static final int USER_TASK_LIST = 1;
    private static final int GET_TASK_GIVE = 2;
    private ImageView iv_return;
    private TextView tv_group_name;
    private TextView tv_title;
    private TextView tv_todo;
    private ListView lv_taskandprop;
    private CircleImageView iv_user_pic;
    private TextView tv_user_name;
    private TextView tv_daycount;
    private TextView tv_flower_count;
    private LinearLayout ll_follow;
    private TwinklingRefreshLayout refreshLayout;

    private UserTaskListAdapter adapter;
    /**
     * Set from the first successful reply and handed to the adapter; later refreshes clear and
     * refill this same object, so the adapter keeps seeing it.
     */
    private List mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task_and_prop);

        initView();

        setListener();
        setUserData(); //刷新用户信息
        getTaskListData(); //刷新数据
    }

    private void initView() {
        iv_return = findViewById(R.id.iv_return);
        tv_group_name = findViewById(R.id.tv_group_name);
        tv_title = findViewById(R.id.tv_title);
        tv_todo = findViewById(R.id.tv_todo);
        iv_user_pic = findViewById(R.id.iv_user_pic);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_daycount = findViewById(R.id.tv_daycount);
        tv_flower_count = findViewById(R.id.tv_flower_count);
        ll_follow = findViewById(R.id.ll_follow);
        lv_taskandprop = findViewById(R.id.lv_taskandprop);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down refresh is offered, because the task list comes back in one request with
        // no paging.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                getTaskListData();
            }
        });
        tv_group_name.setText("我的");
        tv_title.setText("任务中心");
        tv_todo.setVisibility(View.GONE);
        tv_group_name.setVisibility(View.VISIBLE);

    }

    private void setListener() {
        iv_return.setOnClickListener(this);
        tv_group_name.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
    }

    //刷新用户信息
    private void setUserData() {
        // A missing name or picture path becomes an empty string, so the name label is blanked
        // rather than showing null.
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        String userName = "";
        if (userInfo.getUserName() != null) {
            userName = userInfo.getUserName();
        }
        String userImgUrl = "";
        if (userInfo.getHeadPicture() != null) {
            userImgUrl = userInfo.getHeadPicture();
        }
        // The stored picture value is treated as a path relative to the media host.
        GlobalUtil.imageLoad(iv_user_pic, "https://media.dubbing.example" + userImgUrl);

        tv_user_name.setText(userName);
    }

    private void getTaskListData() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());

            // The reply is delivered to handler with what set to USER_TASK_LIST, and the view
            // state is only touched there.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/sign/userTaskList", handler, USER_TASK_LIST, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending throws here, no reply will ever stop the spinner, so it is
            // stopped directly.
            refreshLayout.finishRefreshing();
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * Posts a claim for one rule id with the token and time; its reply comes back as
     * GET_TASK_GIVE.
     */
    private void getTaskGive(String ruleId) {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("ruleId", ruleId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/sign/getTaskGive", handler, GET_TASK_GIVE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * Created while the activity is constructed, so it uses the main thread's looper and can
     * update views directly.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://网路异常
                    ToastUtil.show(UserTaskAndPropActivity.this, R.string.network_error);
                    refreshLayout.finishRefreshing();
                    break;
                case USER_TASK_LIST:  //任务与道具列表
                    // Logs the raw reply body before parsing.
                    LogUtil.e("TAG", msg.obj.toString());
                    refreshLayout.finishRefreshing();
                    setTaskListData(msg.obj.toString());
                    break;
                case GET_TASK_GIVE:

                    break;
            }
        }
    };

    /**
     * Parses the reply: rtCode code0000 fills the list, code0003 is a permission failure, and any
     * other code shows a load error.
     */
    private void setTaskListData(String obj) {
        JsonStore store = new JsonStore(obj);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List list;
            // A success with no outList is shown as an empty list instead of failing.
            if (store.getOutList() == null) {
                list = new ArrayList();
            } else {
                list = store.getOutList();
            }

            // On the first success the adapter is built around this list. Later successes clear
            // and refill mList, so a refresh that returns 5 tasks after 3 leaves exactly 5 rows.
            if (adapter == null) {
                mList = list;
                adapter = new UserTaskListAdapter(this, mList);
                lv_taskandprop.setAdapter(adapter);
            } else {
                mList.clear();
                mList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            // The login popup is anchored to the refresh layout.
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(refreshLayout);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the group label close the screen; the follow row opens the
        // detail screen.
        switch (v.getId()) {
            case R.id.iv_return:
            case R.id.tv_group_name:
                finish();
                break;
            case R.id.ll_follow:  //进去详情
                Intent intent = new Intent(this, UserTaskDetailActivity.class);
                startActivity(intent);
                break;
        }
    }


}
