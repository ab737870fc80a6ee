/*
 * Shows the videos chosen for a competition group in a grid, then either confirms them or saves
 * them to the server. The videos live in the static TaskSelectVideoUtil.videoList, so its contents
 * outlive this screen and are visible to any code that reads it. A launch with a non-empty
 * competitionId sets modify mode: the screen fetches the group's current videos into that list,
 * keeps a sorted copy of their ids, and after a confirm dialog saves changed ids. Without the id,
 * the screen shows whatever the list already holds, and its button only posts
 * VideoSelectFinishEvent and closes. Both requests answer through one handler that first hides the
 * loading dialog.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.VideoSelectComfirmAdapter;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 已设置的比赛视频-确认页面
 */
public class VideoSelectComfirmActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    /**
     * 请求比赛组视频列表
     */
    private static final int SELECT_GROUP_VIDEOS = 1;


    /**
     * 修改比赛组视频
     */
    private static final int UPDATE_GROUP_VIDEO = 2;


    /**
     * Every reply, network failures included, hides the loading dialog first. Each send method
     * therefore shows the dialog, and this handler closes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false, "");

            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_GROUP_VIDEOS:
                    setData(msg.obj.toString());
                    break;
                // Replies to the save request carry UPDATE_GROUP_VIDEO and go to
                // setSubmitResultData.
                case UPDATE_GROUP_VIDEO:
                    setSubmitResultData(msg.obj.toString());
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * 返回按钮
     */
    private ImageView iv_return;

    /**
     * 标题
     */
    private TextView tv_title;

    /**
     * 保存或确定
     */
    private TextView tv_todo;


    /**
     * 视频列表
     */
    private GridView gv_selected_video;

    /**
     * 视频列表适配器
     */
    private VideoSelectComfirmAdapter adapter;

    /**
     * 比赛id
     */
    private String competitionId;

    /**
     * 组id
     */
    private String groupId;


    /**
     * 提示Loading
     */
    private LoadingMoreDialog2 dialog2;


    /**
     * 初始比赛视频id集合
     */
    private List<String> selectIds;

    /**
     * 是否重新选取视频
     */
    private boolean isModify;


    /**
     * 获取传递数据
     */
    private void getJumpData() {

        Intent intent = getIntent();
        // With no intent, both ids stay null and isModify stays false.
        if (null == intent) {
            return;
        }

        competitionId = intent.getStringExtra("competitionId");
        // groupId is optional and is added to requests only when non-empty. The mode depends on
        // competitionId alone: start(context) passes no extras, so the screen opens in confirm
        // mode.
        groupId = intent.getStringExtra("groupId");

        /**
         *重新编辑进来的视频
         */
        isModify = !TextUtils.isEmpty(competitionId);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_return = findViewById(R.id.iv_return);
        tv_title = findViewById(R.id.tv_title);
        tv_todo = findViewById(R.id.tv_todo);
        gv_selected_video = findViewById(R.id.gv_selected_video);


        tv_title.setText("已设置的比赛视频");
        // Modify mode labels the button 保存 and shows a close icon in place of the back arrow.
        // Confirm mode labels it 确定.
        tv_todo.setText(isModify ? "保存" : "确定");

        if (isModify) {
            iv_return.setImageResource(R.mipmap.icon_close_black_bold);
        }
        tv_todo.setOnClickListener(this);
        iv_return.setOnClickListener(this);
    }

    /**
     * 开始加载
     */
    private void LoadContent() {
        // In modify mode the adapter is built only after the server list arrives (in setData).
        // Otherwise it is built at once over the current contents of the shared list.
        if (isModify) {
            sendRequest();
        } else {
            setAdapter();
        }
    }

    /**
     * 发送网络请求获取视频列表
     */
    private void sendRequest() {
        // The dialog shown here is hidden by the handler when the reply arrives, or by the catch
        // block if the send fails.
        showLoadingDialog(true, "正在加载数据...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);
            if (!TextUtils.isEmpty(groupId)) {
                jsonStore.putPojo("groupId", groupId);
            }

            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/selectGroupVideos", handler,
                    SELECT_GROUP_VIDEOS, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }

    }


    /**
     * 发送网络请求提交选择的视频
     */
    private void sendSubmitRequest(List<String> selectIds) {
        showLoadingDialog(true, "正在保存...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);
            if (!TextUtils.isEmpty(groupId)) {
                jsonStore.putPojo("groupId", groupId);
            }
            // The id list comes from submitData, already sorted.
            jsonStore.putList(selectIds);

            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/updateGroupVideo", handler,
                    UPDATE_GROUP_VIDEO, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }

    }

    /**
     * 设置Adapter
     */
    private void setAdapter() {
        // Each call makes a fresh adapter and click listener over the shared list.
        adapter = new VideoSelectComfirmAdapter(this);
        gv_selected_video.setAdapter(adapter);

        gv_selected_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on the position just past the last video (index equal to the list size) is
                // handled apart from the videos. For example, with 3 videos, positions 0 to 2
                // preview a video and position 3 opens the selection screen in modify mode, or
                // closes this screen in confirm mode.
                if (position == TaskSelectVideoUtil.videoList.size()) {
                    if (isModify) {
                        CompetitionVideoSelectMainActivity.start(VideoSelectComfirmActivity.this);
                    } else {
                        finish();
                    }
                } else {
                    // A preview plays the video's mp4 path in MediaPlayerActivity as a network
                    // video. An empty path shows a toast instead.
                    String url = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
                    if(!TextUtils.isEmpty(url)){
                        startActivity(MediaPlayerActivity.createIntent(VideoSelectComfirmActivity.this,url,"NETWORK_VIDEO",-1));
                    }else {
                        ToastUtil.showToast("预览视频失败~");
                    }
                }
            }
        });
    }

    /**
     * 获得视频列表
     *
     * @param json
     */
    private void setData(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {

            List<Map<String, Object>> dataList = jsonStore.getOutList();

            if (null != dataList && !dataList.isEmpty()) {
                // The shared list is cleared and refilled from the reply, so whatever it held
                // before is replaced by the server's set.
                TaskSelectVideoUtil.videoList.clear();
                if (null == selectIds) {
                    selectIds = new ArrayList<>();
                }

                // Missing fields become empty strings. coverPath is stored as filePath and
                // fillPath as mp4Path, and each videoId is also added to selectIds for the later
                // comparison.
                for (int i = 0, len = dataList.size(); i < len; i++) {
                    Map<String, Object> map = dataList.get(i);
                    String filePath = ((null == map.get("coverPath")) ? "" : map.get("coverPath").toString());
                    String mp4Path = ((null == map.get("fillPath")) ? "" : map.get("fillPath").toString());
                    String videoName = ((null == map.get("videoName")) ? "" : map.get("videoName").toString());
                    String playCount = ((null == map.get("playCount")) ? "" : map.get("playCount").toString());
                    String videoId = ((null == map.get("videoId")) ? "" : map.get("videoId").toString());

                    selectIds.add(videoId);

                    SelectedVideo proBean = new SelectedVideo();
                    proBean.setPlayCount(playCount);
                    proBean.setVideoName(videoName);
                    proBean.setVideoId(videoId);
                    proBean.setAuthor("");
                    proBean.setFilePath(filePath);
                    proBean.setMp4Path(mp4Path);

                    TaskSelectVideoUtil.videoList.add(proBean);
                }

                /**
                 * 排序后用于与新选择的视频id对比
                 */
                Collections.sort(selectIds);

                setAdapter();
            } else {
                // A missing or empty list closes the screen after the toast.
                ToastUtil.showLongToast("数据加载异常!");
                finish();
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // code0003 shows the login popup anchored on the grid, and any other code shows the
            // server's note.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(gv_selected_video);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }


    /**
     * 设置提交结果
     *
     * @param json
     */
    private void setSubmitResultData(String json) {
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showLongToast("设置成功!");
            // The event is posted before removeList runs. Subscribers delivered on the posting
            // thread therefore still see the saved list when they handle it.
            EventBus.getDefault().post(new VideoSelectFinishEvent());
            TaskSelectVideoUtil.removeList();
            finish();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(gv_selected_video);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }


    /**
     * loading
     *
     * @param isShow
     */
    private void showLoadingDialog(boolean isShow, String desc) {
        // Nothing happens while the activity is finishing. A hide request with no dialog yet is a
        // no-op. The dialog is created lazily with a default title, and an empty desc keeps the
        // previous title, so showing again with "" after sendRequest keeps 正在加载数据....
        if (isFinishing()) {
            return;
        }
        if (!isShow && null == dialog2) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(desc)) {
                dialog2.setTitle(desc);
            }
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else {
            dialog2.dismiss();
        }
    }

    // 启动方法
    public static void start(Context context) {
        // With no extras the screen opens in confirm mode.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoSelectComfirmActivity.class);
        context.startActivity(intent);
    }

    // 启动方法(已设置视频)
    public static void start(Context context, String competitionId, String groupId) {
        // A non-empty competitionId opens modify mode, while a null or empty one still gives
        // confirm mode.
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

        /**
         * 获取用户传递数据
         */
        getJumpData();

        setContentView(R.layout.activity_video_select_comfirm);
        initView();
        LoadContent();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoadingDialog(false, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;

            case R.id.tv_todo:
                /**
                 * 重新选择视频
                 */
                if (isModify) {
                    // Modify mode goes through the comparison and confirm dialog in submitData.
                    // Confirm mode posts the event and closes without any request.
                    submitData();
                } else {
                    EventBus.getDefault().post(new VideoSelectFinishEvent());
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // Both lists are sorted, so equals compares their contents regardless of order. For
        // example, originals [b, a] sort to [a, b], so a new pick of [a, b] counts as unchanged
        // and no request is sent.
        List<String> selectNews = new ArrayList<>();
        for (SelectedVideo selectedVideo : TaskSelectVideoUtil.videoList) {
            selectNews.add(selectedVideo.getVideoId());
        }

        Collections.sort(selectNews);
        if (null != selectIds && selectIds.equals(selectNews)) {
            ToastUtil.showLongToast("选择的素材与原来选的一样!");
            return;
        }


        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(
                VideoSelectComfirmActivity.this);
        builder.setMessage(GeneralUtils
                .getString(R.string.competition_video_submit_tip));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        // The save request is sent only from the positive button, and the negative button just
        // dismisses the dialog.
        builder.setPositiveButton("确定保存", (dialog, which) -> {
            dialog.dismiss();

            sendSubmitRequest(selectNews);
        });

        Dialog dialog = builder.create();
        builder.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In modify mode the adapter does not exist yet on the first resume, because it is built
        // after the reply. So this refresh and event run only on later resumes, such as a return
        // from the selection screen, and they redraw the grid from the shared list.
        if (isModify && null != adapter) {
            adapter.notifyDataSetChanged();

            EventBus.getDefault().post(new VideoSelectFinishEvent());
        }
    }

    @Override
    public void onBackPressed() {
        // In modify mode, back asks first, and 放弃修改 finishes without sending anything. Confirm
        // mode uses the normal back behaviour.
        if (isModify) {
            GeneralUtils.showToastDialog(VideoSelectComfirmActivity.this,
                    "温馨提示", "您的操作还没有保存，是否确认退出？",
                    "再编辑一下", "放弃修改", (dialog, which) -> {
                        finish();
                    });
        } else {
            super.onBackPressed();
        }
    }
}
