/*
 * Shows the videos chosen for a competition in a grid, and either confirms them or saves them to
 * the server. With a non-empty competition id in the intent it runs in edit mode. It loads the
 * group's current videos into the shared TaskSelectVideoUtil.videoList and keeps their sorted ids.
 * On save it compares those ids with the list's current ids before posting the new set. Without an
 * id it only shows what the shared list already holds, and the confirm button posts a
 * VideoSelectFinishEvent and closes. All replies arrive on one handler, which hides the loading
 * dialog and then routes by code: 0 for network error, 1 for load, 2 for save.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectFinishEvent;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adapter.SelectedVideoAdapter;

import org.greenrobot.eventbus.EventBus;

import network.ApiResponse;

public class VideoSelectComfirmActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private ImageView returnButton;
    private TextView todoButton, titleView;
    private GridView videoGrid;
    private SelectedVideoAdapter videoAdapter;

    /**
     * True exactly when a non-empty competition id came with the intent. It sets the button text,
     * the back-press behaviour and whether videos are loaded from the server.
     */
    private boolean editMode;
    private String competitionId, groupId;

    /**
     * Sorted ids from the load reply, compared with the sorted current ids to detect an unchanged
     * selection. It stays null outside edit mode.
     */
    private List<String> originalVideoIds;
    private LoadingMoreDialog2 loadingDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is hidden before the switch, so a network failure, a load reply and a
            // save reply all end the spinner.
            showLoading(false, "");
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    return;
                case 1:
                    handleVideoListResponse(msg.obj.toString());
                    return;
                case 2:
                    handleSaveResponse(msg.obj.toString());
                    return;
            }
        }
    };

    /**
     * Opens without extras, so readIntentExtras leaves editMode false.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoSelectComfirmActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passing a non-empty competitionId opens the screen in edit mode; groupId is optional.
     */
    public static void startForGroup(Context context, String competitionId, String groupId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoSelectComfirmActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initView, because the button text and return icon depend on
        // editMode.
        readIntentExtras();
        setContentView(R.layout.activity_video_select_comfirm);
        initView();
        loadVideos();
    }

    private void loadVideos() {
        // In edit mode the adapter is built only after the load reply fills the shared list;
        // otherwise it is built at once over the list's current contents.
        if (editMode) {
            requestSelectedVideos();
        } else {
            setupVideoAdapter();
        }
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, editMode stays false.
        if (intent == null) {
            return;
        }
        competitionId = intent.getStringExtra("competitionId");
        groupId = intent.getStringExtra("groupId");
        // An empty string counts the same as a missing id and selects non-edit mode.
        editMode = !TextUtils.isEmpty(competitionId);
    }

    private void initView() {
        returnButton = findViewById(R.id.iv_return);
        titleView = findViewById(R.id.tv_title);
        todoButton = findViewById(R.id.tv_todo);
        videoGrid = findViewById(R.id.gv_selected_video);
        titleView.setText("已设置的比赛视频");
        todoButton.setText(editMode ? "保存" : "确定");
        if (editMode) {
            returnButton.setImageResource(R.mipmap.icon_close_black_bold);
        }
        todoButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back asks before leaving, and the discard listener closes the screen
        // without saving.
        if (editMode) {
            GeneralUtils.showToastDialog(this, "温馨提示", "您的操作还没有保存，是否确认退出？", "再编辑一下", "放弃修改", this::discardChanges);
            return;
        }
        super.onBackPressed();
    }

    private void discardChanges(DialogInterface inter, int which) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume in edit mode, once the adapter exists, the grid is redrawn from the
        // shared list, which may have changed, and a VideoSelectFinishEvent is posted.
        if (editMode && videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new VideoSelectFinishEvent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoading(false, "");
    }

    @Override
    public void onClick(View v) {
        // The return icon closes without the back-press prompt. The action button saves in edit
        // mode; otherwise it posts the finish event and closes.
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                return;
            case R.id.tv_todo:
                if (editMode) {
                    submitSelection();
                } else {
                    EventBus.getDefault().post(new VideoSelectFinishEvent());
                    finish();
                }
        }

    }

    private void submitSelection() {
        // Ids come from the shared list and are sorted, so the comparison ignores order. For
        // example, a loaded [b, a] stored as [a, b] and a current [a, b] count as unchanged.
        List<String> currentVideoIds = new ArrayList<>();
        for (SelectedVideo video : TaskSelectVideoUtil.videoList) {
            currentVideoIds.add(video.getVideoId());
        }
        Collections.sort(currentVideoIds);
        // If no load happened, originalVideoIds is null and the check is skipped.
        if (null != originalVideoIds && originalVideoIds.equals(currentVideoIds)) {
            ToastUtil.showLongToast("选择的素材与原来选的一样!");
            return;
        }

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setMessage(GeneralUtils.getString(R.string.competition_video_submit_tip));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        // Saving runs only from the positive button; confirmSave closes the dialog before sending
        // the request.
        builder.setPositiveButton("确定保存", (dialog, which) -> confirmSave(currentVideoIds, dialog, which));
        Dialog simpleDialog = builder.create();
        builder.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        simpleDialog.show();
    }

    private void confirmSave(List<String> currentVideoIds, DialogInterface dialog, int which) {
        dialog.dismiss();
        saveSelectedVideos(currentVideoIds);
    }

    private void requestSelectedVideos() {
        showLoading(true, "正在加载数据...");
        try {
            ApiResponse builder = new ApiResponse();
            builder.put("token", SettingUtil.getUserToken());
            builder.put("currentTime", GlobalUtil.getCurrentTime());
            builder.put("competitionId", this.competitionId);
            // groupId is sent only when non-empty, and the reply is routed under code 1.
            if (!TextUtils.isEmpty(groupId)) {
                builder.put("groupId", groupId);
            }
            String url = "https://api.dubapp.example/api/app/v1/dubCompetition/selectGroupVideos";
            HttpUtil.sendPostEncode(builder.build(), url, handler, 1, initRecyclerView());
        } catch (Exception e) {
            // If building or sending throws, the spinner is closed here so it is not left showing.
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void saveSelectedVideos(List<String> videoIds) {
        showLoading(true, "正在保存...");
        try {
            ApiResponse builder = new ApiResponse();
            builder.put("token", SettingUtil.getUserToken());
            builder.put("currentTime", GlobalUtil.getCurrentTime());
            builder.put("competitionId", this.competitionId);
            if (!TextUtils.isEmpty(groupId)) {
                builder.put("groupId", groupId);
            }
            // The sorted id list is added through putList, and code 2 routes the reply to
            // handleSaveResponse.
            builder.putList(videoIds);
            String url = "https://api.dubapp.example/api/app/v1/dubCompetition/updateGroupVideo";
            HttpUtil.sendPostEncode(builder.build(), url, handler, 2, initRecyclerView());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    private void setupVideoAdapter() {
        videoAdapter = new SelectedVideoAdapter(this);
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equal to the list size, one past the last video, opens
                // CompetitionVideoSelectMainActivity in edit mode and closes this screen
                // otherwise.
                if (position == TaskSelectVideoUtil.videoList.size()) {
                    if (editMode) {
                        CompetitionVideoSelectMainActivity.launch(VideoSelectComfirmActivity.this);
                    } else {
                        finish();
                    }
                } else {
                    // Any other position previews that video's mp4 in the media player; an empty
                    // path shows a toast instead.
                    String url = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(MediaPlayerActivity.createIntent(
                                VideoSelectComfirmActivity.this,
                                url,
                                "NETWORK_VIDEO", -1
                        ));
                    } else {
                        ToastUtil.showToast("预览视频失败~");
                    }
                }
            }
        });
    }

    /**
     * 请求已选的素材返回
     */
    private void handleVideoListResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> videoList = response.getData();
            // A missing or empty list closes the screen rather than showing an empty selection.
            if(videoList==null||videoList.isEmpty()){
                ToastUtil.showLongToast("数据加载异常!");
                finish();
                return;
            }

            // The shared list is cleared and refilled so it mirrors the server reply. Each missing
            // field becomes an empty string, so a video with no id is stored with id "".
            TaskSelectVideoUtil.videoList.clear();
            if (originalVideoIds == null) {
                originalVideoIds = new ArrayList();
            }
            int len = videoList.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> item = videoList.get(i);

                String coverUrl = item.get("coverPath") == null ? "" : item.get("coverPath").toString();
                String mp4Url = item.get("fillPath") == null ? "" : item.get("fillPath").toString();
                String videoName = item.get("videoName") == null ? "" : item.get("videoName").toString();
                String playCount = item.get("playCount") == null ? "" : item.get("playCount").toString();
                String videoId = item.get("videoId") == null ? "" : item.get("videoId").toString();

                originalVideoIds.add(videoId);

                SelectedVideo selectedVideo = new SelectedVideo();
                selectedVideo.setPlayCount(playCount);
                selectedVideo.setVideoName(videoName);
                selectedVideo.setVideoId(videoId);
                // The reply carries no author. coverPath is stored as the file path and fillPath
                // as the mp4 path used for preview.
                selectedVideo.setAuthor("");
                selectedVideo.setFilePath(coverUrl);
                selectedVideo.setMp4Path(mp4Url);

                TaskSelectVideoUtil.videoList.add(selectedVideo);
            }

            // Sorted once after the loop, to match the sorted ids that submitSelection builds.
            Collections.sort(originalVideoIds);
            // Built only after the shared list is filled, so the grid shows the loaded videos.
            setupVideoAdapter();
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(videoGrid);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 保存返回
     */
    private void handleSaveResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        // On success, the finish event is posted and TaskSelectVideoUtil.removeList runs before
        // closing. Other codes keep the screen open for another attempt.
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            ToastUtil.showLongToast("设置成功!");
            EventBus.getDefault().post(new VideoSelectFinishEvent());
            TaskSelectVideoUtil.removeList();
            finish();
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(videoGrid);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 创建加载弹框
     */
    private void showLoading(boolean show, String text) {
        // Does nothing while finishing. A hide request with no dialog yet creates nothing. The
        // dialog is created once with a default title, a non-empty text replaces the title when
        // showing, and show is skipped if the dialog is already visible.
        if (isFinishing()) {
            return;
        }
        if (show == false && loadingDialog == null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }

        if (show) {
            if (!TextUtils.isEmpty(text)) {
                loadingDialog.setTitle(text);
            }
            if (loadingDialog.isShowing() == false) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }
}
