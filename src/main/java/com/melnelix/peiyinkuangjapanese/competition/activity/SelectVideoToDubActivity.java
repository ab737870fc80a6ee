/*
 * Lists the videos of one dubbing competition in a two-column grid and opens the dubbing screen
 * for the one the user picks. onCreate reads the competition id, puts a loading view over the page
 * and posts a request. The reply reaches the handler, which either marks the load as failed or
 * parses the list and builds or refreshes the adapter. Picking a video first checks the audio
 * recording permission and only then starts DubActivity with the video id, the competition id and
 * dub type 7. While registered on EventBus, the screen closes itself when a competition event with
 * action 0 arrives.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionSelectVideoToDubAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

public class SelectVideoToDubActivity extends BaseWhiteStatusActivity {
    private String competitionId;
    private RecyclerView recyclerView;
    private CompetitionSelectVideoToDubAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * Handles request outcomes on the main thread. What 0 shows the network error and puts the
     * loading view into its error state, where its reload listener can retry. What 1 carries the
     * response body in msg.obj. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (loadingView != null) {
                        loadingView.setNetLoadError();
                    }
                    return;
                case 1:
                    handleVideoListResponse(msg.obj.toString());
                    return;
            }
        }
    };

    public static void start(Context context, String competitionId) {
        // A null context is ignored. A null competition id is still put as the extra that onCreate
        // reads back.
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, SelectVideoToDubActivity.class);
        starter.putExtra("competitionId", competitionId);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_to_dub);

        // Read before loadSelectableVideos, which sends this id in the request body.
        competitionId = getIntent().getStringExtra("competitionId");
        initView();

        loadSelectableVideos();

        // Paired with the unregister in onDestroy; until then onDubCompetitionEvent can close this
        // screen.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        // Stops, hides and detaches the loading view, then nulls the field so the handler's null
        // check sees it as gone. A second call does nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        // Only action 0 closes this screen; other actions are ignored.
        if (event.getAction() == 0) {
            finish();
        }
    }

    private void initView() {
        // The loading view covers the parent frame before any data arrives, and its reload button
        // re-sends the same request.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        recyclerView = findViewById(R.id.rcv);
        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText("选择配音视频");
        loadingView.setOnReLoadClickListener(() -> SelectVideoToDubActivity.this.loadSelectableVideos());
    }

    private void loadSelectableVideos() {
        try {
            ApiResponse builder = new ApiResponse();
            // The body carries the user token, the current time and the competition id. The 1
            // passed to sendPostEncode matches the handler case that parses the reply.
            builder.put("token", SettingUtil.getUserToken());
            builder.put("currentTime", GlobalUtil.getCurrentTime());
            builder.put("competitionId", this.competitionId);
            String url = "https://api.dubapp.example/api/app/v1/dubCompetition/selectGroupVideos";
            HttpUtil.sendPostEncode(builder.build(), url, handler, 1, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVideoListResponse(String result) {
        // Removed on every reply, failure codes included, so the login prompt or error toast is
        // not shown under it.
        removeLoadingView();
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> videoList = response.getData();
            // A missing or empty list is treated as bad data and closes the screen instead of
            // showing an empty grid.
            if(videoList==null||videoList.isEmpty()){
                ToastUtil.showToast("数据异常!");
                finish();
                return;
            }
            // The layout manager, spacing decoration and select listener are set only on the first
            // successful reply. Later replies just pass the new list to the existing adapter, so
            // item decorations are not added twice.
            if (this.adapter == null) {
                this.adapter = new CompetitionSelectVideoToDubAdapter(SelectVideoToDubActivity.this, videoList);
                this.adapter.setSelectListener(this::checkPermissionThenDub);
                this.recyclerView.setLayoutManager(new GridLayoutManager(this,2));
                this.recyclerView.setHasFixedSize(true);
                // Two columns, with 14 dp spacing converted to pixels for this screen's density.
                this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(this, 14.0F), true));
                this.recyclerView.setAdapter(adapter);
                return;
            }
            this.adapter.setmData(videoList);
            return;
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(this.recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }

    }

    private void checkPermissionThenDub(final String videoId) {
        // If recording is already granted, dubbing starts at once. Otherwise the permission is
        // requested, and a denial shows a dialog with cancel and settings buttons whose listener
        // opens the app's settings page.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            startDubActivity(videoId);
        } else {
            PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    startDubActivity(videoId);
                }

                @Override
                public void onDenied() {
                    GeneralUtils.showToastDialog(SelectVideoToDubActivity.this, "", GeneralUtils.getString(R.string.recording_without_permission), "取消", "去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtils.jumpToSetting(SelectVideoToDubActivity.this);
                        }
                    });
                }
            }).request();
        }
    }

    private void startDubActivity(String videoId) {
        // Both ids and the fixed dub type 7 go into the bundle passed to DubActivity.createIntent.
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("competitionId", competitionId);
        bundle.putInt("dubType", 7);
        startActivity(DubActivity.createIntent(this, bundle));
    }
}
