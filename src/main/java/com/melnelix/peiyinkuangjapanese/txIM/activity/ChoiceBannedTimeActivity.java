/*
 * Lets the user pick how long one group member is muted and sends that choice to the server.
 * start() passes the group and user ids as extras, and onCreate reads them and fills the list from
 * the banned_time string array. Tapping a row stores its position in selectedIndex, which picks
 * the minute value once the confirm dialog calls sendBanRequest. The reply comes back on the
 * handler, which first dismisses the loading dialog and on success closes the group screens
 * through the application object.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.store.JsonStore;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.BannedTimeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

public class ChoiceBannedTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ListView bannedTimeList;
    private TextView okButton;
    private BannedTimeAdapter adapter;

    private String userId;
    private String groupId;

    private LoadingMoreDialog2 loadingDialog;

    public static void start(Context context, String groupId, String userId) {
        Intent intent = new Intent(context, ChoiceBannedTimeActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Bound to the thread that creates the activity, so replies are handled on the UI thread. What
     * 1 is the code passed to sendPostEncode and carries the response body in obj; what 0 is
     * treated as a failed request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancelLoadingMoreDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show("禁言请求失败，请重试!");
                    cancelLoadingMoreDialog();
                    break;
                case 1:
                    handleBanResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Success (code0000) closes the group activities and then this screen; code0003 only reports
     * an expired login. Any other code shows the server's own note, and the screen stays open so
     * the user can retry.
     */
    private void handleBanResult(String data) {
        LogUtil.e("禁言结果:" + data);
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, "禁言成功!");
            MyApplication.getInstance().finishGroupActivities();
            super.onBackPressed();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, "登录已过期!");
        } else {
            ToastUtil.show(this, jsonStore.getRtNote());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            showCustomDialog("提示", "确认禁言吗？", "取消", "确定");
        }
    }

    private void showCustomDialog(String title, String msg, String left, String right) {
        GeneralUtils.showToastDialog(this, title, msg, left, right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sendBanRequest();
            }
        });
    }

    /**
     * Starts at 0, so if no row is tapped the first option, 60 minutes, is sent.
     */
    private int selectedIndex = 0;
    /**
     * Durations in minutes: 60 is 1 hour, 3*60 = 180 is 3 hours, 12*60 = 720, 24*60 = 1440 is one
     * day, 3*24*60 = 4320 and 7*24*60 = 10080 is one week. The banned_time array must list the
     * same six choices in the same order, because the list position indexes this array directly.
     */
    private int[] minuteOptions = new int[] { 60, 3 * 60, 12 * 60, 24 * 60, 3 * 24 * 60, 7 * 24 * 60 };

    private void sendBanRequest() {
        // The dialog is shown before the request so it covers the wait; the handler dismisses it
        // when any reply arrives.
        showLoadingMoreDialog();
        try {
            JsonStore json = new JsonStore();

            json.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            json.putPojo("groupId", groupId);
            json.putPojo("userId", userId);
            json.putPojo("minute", minuteOptions[selectedIndex]);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(json.toJson(), "https://api.example/api/app/v1/group/gagGroupUser", handler, 1, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    private void cancelLoadingMoreDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_banned_time);
        // initView must run before setAdapter, which sets the adapter on the list that initView
        // looks up; the intent extras are only needed later, when the request is sent.
        initView();
        getJumpData();
        setAdapter();
    }

    private void getJumpData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        groupId = intent.getStringExtra("groupId");
    }

    private void initView() {
        bannedTimeList = findViewById(R.id.lv_banned_time);
        okButton = findViewById(R.id.tv_ok);

        TextView titleView = findViewById(R.id.titleTt);
        titleView.setText("设置禁言");

        okButton.setOnClickListener(this);

        bannedTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is only told when the row changes, so tapping the checked row again
                // does not redraw it.
                if (i != selectedIndex) {
                    adapter.setSelectedPosition(i);
                }
                selectedIndex = i;
            }
        });
    }

    private void setAdapter() {
        String[] options = getResources().getStringArray(R.array.banned_time);
        adapter = new BannedTimeAdapter(this, options);
        bannedTimeList.setAdapter(adapter);
    }

    /**
     * Builds the dialog once and reuses it; the isShowing check keeps repeated calls from showing
     * it twice.
     */
    private void showLoadingMoreDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("请求禁言...");
            loadingDialog.setDarkTheme(true);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
