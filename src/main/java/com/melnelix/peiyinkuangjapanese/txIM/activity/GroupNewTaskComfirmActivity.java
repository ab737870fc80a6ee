/*
 * Shows the videos chosen for a new group task, lets the user add a note and, after a confirm
 * dialog, posts the task to the server. The selected videos live in the static
 * TaskSelectVideoUtil.videoList, which the grid click handler and submitTask read. The reply comes
 * back through the handler as message 1, which closes the loading dialog and hands the JSON to
 * setData; message 0 shows a network error instead. On success the activity broadcasts a finish
 * action, posts UpdateGroupTaskEvent and closes.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateGroupTaskEvent;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.ConfirmVideoAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

public class GroupNewTaskComfirmActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private ImageView returnButton;
    private TextView groupNameView;
    private TextView titleView;
    private TextView todoButton;
    private GridView videoGrid;
    private EditText contentInput;
    private ConfirmVideoAdapter videoAdapter;
    private String groupId;
    private String groupName;
    private LoadingMoreDialog2 loadingDialog;

    /**
     * Message 1 carries the server reply in obj. Both cases dismiss the loading dialog first, so
     * it does not stay up after a reply or an error.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    ToastUtil.show(GroupNewTaskComfirmActivity.this, R.string.network_error);
                    cannelLoadingMoreDialog();
                    break;
                case 1:
                    cannelLoadingMoreDialog();
                    String json = msg.obj.toString();
                    setData(json);
                    break;
                default:
                    break;
            }
        }
    };

    private void submitTask(){
        hideKeyBorad();
        String taskContent = contentInput.getText().toString();
        // An empty selection stops here with a toast, before any request.
        if (TaskSelectVideoUtil.videoList.size() == 0){
            ToastUtil.show(GroupNewTaskComfirmActivity.this, "请先选择视频!");
            return;
        }
        List<Integer> videoIdArray = new ArrayList<>();
        // Entries without an ID are skipped. If none has one, nothing is sent and no message is
        // shown.
        for (SelectedVideo selectedVideo : TaskSelectVideoUtil.videoList) {
            if (selectedVideo.getVideoId() != null)
                videoIdArray.add(Integer.parseInt(selectedVideo.getVideoId()));
        }
        if (videoIdArray.size() > 0) {
            // The dialog cannot be cancelled, so it stays until the handler or the catch below
            // dismisses it.
            showLoadingMoreDialog();
            try {
                JsonStore jsonStore = new JsonStore();
                jsonStore.putPojo("token", SettingUtil.getUserInfo(this).getUserToken().toString());
                jsonStore.putPojo("groupId", groupId);
                jsonStore.putPojo("taskContent", taskContent);
                jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                // The video IDs go in as a list beside the named fields.
                jsonStore.putList(videoIdArray);
                // The reply is delivered to handler with what 1, which routes it to setData.
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/groupTask/insertGroupTask", handler, 1, getTag());
            } catch (Exception e) {
                e.printStackTrace();
                cannelLoadingMoreDialog();
            }
        }

    }

    private void cannelLoadingMoreDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void getJumpData() {
        // Missing extras become empty strings, so the request and the title never receive null.
        groupId = getIntent().getStringExtra("groupId") == null ? "" : getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName") == null ? "" : getIntent().getStringExtra("groupName");
    }

    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when nothing has focus, since there is then no window token to hide from.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initView() {
        returnButton = (ImageView) findViewById(R.id.iv_return);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        todoButton = (TextView) findViewById(R.id.tv_todo);
        videoGrid = (GridView) findViewById(R.id.gv_selected_video);
        contentInput = findViewById(R.id.edt_say_something);

        titleView.setText("备注说明");
        todoButton.setText("确定");
        groupNameView.setText(groupName);
        todoButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        groupNameView.setOnClickListener(this);
    }

    private void setAdapter() {
        videoAdapter = new ConfirmVideoAdapter(this);
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A position equal to the list size lies past the last video, and tapping it closes
               // this screen. Any other position previews that video's mp4 path.
               if (position == TaskSelectVideoUtil.videoList.size()){
                   finish();
               } else{
                   String canPlayPath = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
                   if (!TextUtils.isEmpty(canPlayPath)) {
                       startActivity(MediaPlayerActivity.createIntent(GroupNewTaskComfirmActivity.this, canPlayPath, "NETWORK_VIDEO", -1));
                   } else {
                       ToastUtil.show(GroupNewTaskComfirmActivity.this, "预览视频失败~");
                   }
               }
            }
        });
    }

    private void setData(String json){
        JsonStore jsonStore = new JsonStore(json);

        // code0000 is success. code0003 is a permission failure that shows a login popup anchored
        // to the confirm button. Any other code only shows a failure toast and keeps the screen
        // open.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(GroupNewTaskComfirmActivity.this, "发布任务成功");
            // Broadcasts the finish action and posts UpdateGroupTaskEvent for any listeners before
            // this screen closes.
            Intent finishWindow = new Intent("com.melnelix.peiyinkuangjapanese.finish");
            sendBroadcast(finishWindow);
            EventBus.getDefault().post(new UpdateGroupTaskEvent());
            finish();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(GroupNewTaskComfirmActivity.this, R.string.user_permission_error);
            new LoginPopupWindow(this).show(todoButton);
        } else {
            ToastUtil.show(GroupNewTaskComfirmActivity.this, "发布任务失败，请稍后重试~");
        }
    }

    private void showCustomDialog(String title, String content, String postiveBtn, String negativeBtn) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);

        // Only the positive button submits; the negative one just closes the dialog and leaves the
        // note editable.
        builder.setPositiveButton(postiveBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitTask();
            }
        });

        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void showLoadingMoreDialog() {
        // Created once and reused on later submits. show is skipped if the dialog is already
        // visible, so repeated submits do not stack it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("任务发布中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Back and the group name both close the screen. The confirm button only opens the dialog,
        // whose positive button calls submitTask.
        switch (view.getId()){
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_group_name:
                finish();
                break;
            case R.id.tv_todo:
                String msg = "确定无误发布此视频任务吗？";
                String content_confirm = "发布";
                String content_return = "再编辑一下";
                showCustomDialog("", msg, content_confirm, content_return);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_public_comfirm);
        getJumpData();
        initView();
        // No request is made on open; the grid shows the videos already held in
        // TaskSelectVideoUtil.videoList.
        setAdapter();
    }

}
