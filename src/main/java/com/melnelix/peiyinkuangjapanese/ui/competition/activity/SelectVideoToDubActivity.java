/*
 * Shows the videos of one competition as a two-column grid and sends the chosen video on to the
 * dubbing screen. onCreate reads the competition id from the launch intent, adds a loading view,
 * posts the list request and registers with EventBus. The HTTP utility answers through the
 * handler: what 0 is handled as a network failure, and SELECT_GROUP_VIDEOS carries the JSON reply
 * to setData. setData removes the loading view, then either builds the grid or replaces its data.
 * A tap checks the microphone permission before DubActivity opens, and a DubCompetitionEvent whose
 * action is 0 closes this screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionSelectVideoToDubAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 参加比赛,选择要配音的视频
 */
public class SelectVideoToDubActivity extends BaseWhiteStatusActivity {

    /**
     * 请求比赛组视频列表
     */
    private static final int SELECT_GROUP_VIDEOS = 1;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so setData and every view change it triggers run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The null check matters because stopPageLoading nulls loadingView after the first
                // reply. While the view is still shown, its error state offers the reload click
                // wired in initView.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (loadingView != null) {
                        loadingView.setNetLoadError();
                    }
                    break;
                case SELECT_GROUP_VIDEOS:
                    // msg.obj holds the raw reply text that setData parses.
                    setData(msg.obj.toString());
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 比赛id
     */
    private String competitionId;

    /**
     * 视频列表
     */
    private RecyclerView rcv;

    /**
     * 加载动画
     */
    private PageLoadingView loadingView;

    /**
     * 视频列表适配器
     */
    private CompetitionSelectVideoToDubAdapter adapter;


    /**
     * 开始配音
     *
     * @param videoId
     */
    private void goToDub(String videoId) {

        // DubActivity receives both ids and the fixed dubType value through the bundle that
        // getJumpIntent wraps.
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("competitionId", competitionId);
        bundle.putInt("dubType", 7);

        startActivity(DubActivity.getJumpIntent(SelectVideoToDubActivity.this, bundle));
    }


    /**
     * 初始化控件
     */
    private void initView() {
        /** 初始化加载动画 **/
        loadingView = new PageLoadingView(this);
        // The loading view is built in code and stacked on top of fl_parent. It lives only until
        // stopPageLoading removes it and clears the field.
        loadingView.startLoading();
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        rcv = findViewById(R.id.rcv);

        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("选择配音视频");
        // A reload click repeats the same request with the same competitionId.
        loadingView.setOnReLoadClickListener(this::sendRequest);
    }

    /**
     * 发送网络请求获取视频列表
     */
    private void sendRequest() {
        // If building or sending fails, the exception is only printed and no message reaches the
        // handler from this call.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);

            // The reply comes back later on the handler with what set to SELECT_GROUP_VIDEOS, and
            // getTag() goes along as the request tag.
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/selectGroupVideos", handler,
                    SELECT_GROUP_VIDEOS, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获得视频列表
     *
     * @param json
     */
    private void setData(String json) {
        // The loading view is removed before any branch, so login and error replies also leave the
        // screen without it.
        stopPageLoading();

        JsonStore jsonStore = new JsonStore(json);
        // Only the code0000 branch reads the list. code0003 opens the login popup anchored on rcv,
        // and any other code shows the server's note.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {

            List<Map<String, Object>> dataList = jsonStore.getOutList();

            if (null != dataList && !dataList.isEmpty()) {
                // The grid is set up only once, with the layout manager, the 14dp spacing
                // converted to pixels, and the adapter. Later replies only swap the adapter data,
                // so item decorations never pile up.
                if (null == adapter) {
                    adapter = new CompetitionSelectVideoToDubAdapter(this, dataList);
                    adapter.setClickListener(this::toDub);
                    rcv.setLayoutManager(new GridLayoutManager(this, 2));
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new GridSpacingItemDecoration(2,
                            DensityUtil.dip2px(this, 14f), true));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(dataList);
                }
            } else {
                // A missing or empty list closes the screen after the toast.
                ToastUtil.showToast("数据异常!");
                finish();
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    // 启动方法
    public static void start(Context context, String competitionId) {
        // A null context is ignored. The competitionId extra is read back in onCreate.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SelectVideoToDubActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // The null check lets this run any number of times: after a reply, and again from
        // onDestroy.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_to_dub);

        // Without the extra, competitionId is null and is sent as it is.
        competitionId = getIntent().getStringExtra("competitionId");
        initView();
        sendRequest();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        // Pairs with the registration in onCreate, so the event handler stops getting calls once
        // the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开始配音
     *
     * @param videoId
     */
    private void toDub(String videoId) {
        /** 录音权限*/
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            // If the permission is already granted, dubbing starts at once. Otherwise onGranted
            // continues with the same videoId, and a denial only offers a dialog whose second
            // button opens the app settings.
            goToDub(videoId);
        } else {
            PermissionUtils
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            goToDub(videoId);
                        }

                        @Override
                        public void onDenied() {
                            GeneralUtils.showToastDialog(SelectVideoToDubActivity.this, "",
                                    GeneralUtils.getString(R.string.recording_without_permission),
                                    "取消", "去设置", (dialog, which) ->
                                            PermissionUtils.jumpToSetting(SelectVideoToDubActivity.this));
                        }
                    }).request();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        int action = event.getAction();
        // Only action 0 closes the screen, and every other action is ignored.
        if (action == 0) {
            finish();
        }
    }
}
