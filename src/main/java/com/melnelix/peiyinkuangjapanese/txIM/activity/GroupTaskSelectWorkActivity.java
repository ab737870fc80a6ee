/*
 * Lets a group member complete a group task by picking one of their existing dubbing works, or by
 * recording a new one. The works list, the file path and the video name arrive as extras and feed
 * the grid adapter. Checking an item stores its "dubId" and sets isWorkSelected, and unchecking
 * clears both. Confirming opens a dialog and then posts the token with the group, match and dub
 * ids; a success code posts UpdateGroupTaskEvent on EventBus and closes the screen. The new-work
 * button requests record-audio permission and opens DubActivity with tag "1", from whichever grant
 * path succeeds.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateGroupTaskEvent;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.SelectWorkAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

import app.store.JsonStore;

import com.melnelix.peiyinkuangjapanese.txIM.adapter.AdapterListeners.CheckChangeListener;

public class GroupTaskSelectWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private ImageView ivReturn;
    private TextView tvGroupName;
    private TextView tvTitle;
    private TextView tvTodo;
    private GridView gvSelectWork;
    private TextView tvNewTask;
    private SelectWorkAdapter workAdapter;

    private String groupName;
    private String groupId;
    /**
     * Sent with the submission and forwarded to DubActivity for a new recording.
     */
    private String matchId;
    /**
     * Raw list; the check listener casts each element to Map<String, Object>.
     */
    private ArrayList workList;
    private String filePath;
    private String videoId;
    private String videoName;
    /**
     * Id of the checked work, or "" when none is checked. initView sets it to "" and sendRequest
     * sends it.
     */
    private String dubId;

    /**
     * The extra keys must match getJumpData; workList travels as a parcelable list extra under
     * "workList".
     */
    public static Intent createIntent(Context context, String groupId, String groupName, String matchId, String filePath, ArrayList  workList, String videoId, String videoName){
        Intent intent = new Intent(context, GroupTaskSelectWorkActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("matchId", matchId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("filePath", filePath);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoName", videoName);
        intent.putParcelableArrayListExtra("workList", workList);
        return intent;
    }

    /**
     * Each string extra falls back to "" and the list to an empty list, so later code gets no null
     * from these fields.
     */
    private void getJumpData() {
        groupId = getIntent().getStringExtra("groupId") == null ? "" : getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName") == null ? "" : getIntent().getStringExtra("groupName");
        filePath = getIntent().getStringExtra("filePath") == null ? "" : getIntent().getStringExtra("filePath");
        matchId = getIntent().getStringExtra("matchId") == null ? "" : getIntent().getStringExtra("matchId");
        videoId = getIntent().getStringExtra("videoId") == null ? "" : getIntent().getStringExtra("videoId");
        videoName = getIntent().getStringExtra("videoName") == null ? "" : getIntent().getStringExtra("videoName");
        workList = getIntent().getParcelableArrayListExtra("workList") == null ? new ArrayList() : getIntent().getParcelableArrayListExtra("workList");
    }

    private void initView() {
        ivReturn = findViewById(R.id.iv_return);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvTitle = findViewById(R.id.tv_title);
        tvTodo = findViewById(R.id.tv_todo);
        gvSelectWork = findViewById(R.id.gv_select_work);
        tvNewTask = findViewById(R.id.tv_new_task);

        // The new-work button is set to one third of the screen width.
        LayoutUtils.setLayoutWidth(tvNewTask, ScreenUtils.getScreenWidth()/3);

        tvTitle.setText("选择作品");
        tvGroupName.setText(groupName);
        // The counter reads "(0/1)" because only one work can be submitted; the check listener
        // switches it between 0 and 1.
        tvTodo.setText("(0/1) 确定");
        dubId = "";
    }

    /**
     * Code 0 shows a network-error toast and code 1 passes the reply body to setResultData. This
     * screen has no loading dialog to dismiss.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.show(GroupTaskSelectWorkActivity.this, R.string.network_error);
                    break;
                case 1:
                    String result = msg.obj.toString();
                    LogUtil.e("TAG", result);
                    setResultData(result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs only from the confirmation dialog, which opens only while isWorkSelected is true, so
     * dubId is non-empty here. The token comes from the stored user info. An exception is only
     * printed, with no message to the user.
     */
    private void sendRequest(){
        try{

            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("groupId", groupId);
            store.putPojo("matchId", matchId);
            store.putPojo("dubId", dubId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.app.example/api/app/v1/groupTask/insertUserCompleteTask", handler, 1, getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The adapter gets the same workList that the listener indexes by position, so positions line
     * up.
     */
    private void setAdapter(){
        workAdapter = new SelectWorkAdapter(this, workList, filePath, videoName);
        gvSelectWork.setAdapter(workAdapter);
        workAdapter.setCheckListener(new CheckChangeListener() {
            @Override
            public void onCheckChanged(int position, boolean isCheck) {
                // Checking reads "dubId" from the item map. A missing or empty value rejects the
                // pick with a toast and keeps the previous state. For an item whose dubId is 57,
                // dubId becomes "57", the counter reads "(1/1)" and the adapter records that
                // position.
                if (isCheck){
                    Map<String, Object> map = (Map<String, Object>) workList.get(position);
                    String dubbingId = "";

                    if (map.get("dubId") != null){
                        dubbingId = map.get("dubId").toString();
                    }

                    if (dubbingId.isEmpty()){
                        ToastUtil.showToast("选择失败~");
                    }else {
                        isWorkSelected = true;
                        dubId = dubbingId;
                        tvTodo.setText("(1/1) 确定");
                        // The adapter gets a single checked position, and dubId is overwritten, so
                        // picking another work replaces the earlier one.
                        workAdapter.setCheckedPosition(position);
                    }
                }else {
                    // Unchecking resets all three pieces of state; -1 tells the adapter that no
                    // position is checked.
                    isWorkSelected = false;
                    dubId = "";
                    tvTodo.setText("(0/1) 确定");
                    workAdapter.setCheckedPosition(-1);
                }
            }
        });
    }

    private void setListener() {
        ivReturn.setOnClickListener(this);
        tvGroupName.setOnClickListener(this);
        tvTodo.setOnClickListener(this);
        tvNewTask.setOnClickListener(this);
    }

    /**
     * On code0000, UpdateGroupTaskEvent is posted so subscribers can refresh, and then the screen
     * closes. Any other code only shows a toast and stays open so the user can try again.
     */
    private void setResultData(String result){
        JsonStore store = new JsonStore(result);
        if (JsonStore.code0000.equals(store.getRtCode())){
            ToastUtil.show(this, "恭喜您成功完成该配音任务~");
            EventBus.getDefault().post(new UpdateGroupTaskEvent());
            finish();
        }else {
            ToastUtil.show(this, "提交失败，请稍后重试~");
        }
    }

    /**
     * Not cancelable, so the user must pick: the positive button opens the app settings through
     * PermissionUtils. It is used when the permission result is a denial.
     */
    private void showDialog(String message) {
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(GroupTaskSelectWorkActivity.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * True only while a work with a non-empty dubId is checked; it gates the confirmation dialog.
     */
    private boolean isWorkSelected = false;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_return:
                finish();
                break;
            // Tapping the group name closes the screen, the same as the return button.
            case R.id.tv_group_name:
                finish();
                break;
            case R.id.tv_todo:
                if (isWorkSelected){
                    //弹框提示
                    showCustomDialog("", "确定提交该作品来完成任务吗？", "确定", "再考虑一下");
                }else {
                    ToastUtil.show(this, "请先选择一个作品喔~");
                }
                break;
            case R.id.tv_new_task:
                 //跳转录音界面
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("groupId", groupId);
                bundle.putString("matchId", matchId);
                bundle.putString("tag", "1");
                // When applyRecordAudioPower returns true, DubActivity starts at once. Otherwise
                // the callback decides: onGranted starts it and onDenied shows the explanation
                // dialog.
                if (GeneralUtils.applyRecordAudioPower(this, getResources().getString(R.string.apply_record_permission_desc), new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(DubActivity.getJumpIntent(GroupTaskSelectWorkActivity.this, bundle));
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(GroupTaskSelectWorkActivity.this,
                                getResources().getString(R.string.apply_record_permission_desc));
                    }
                })){
                    startActivity(DubActivity.getJumpIntent(GroupTaskSelectWorkActivity.this, bundle));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_select_work);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);

        // getJumpData must run first: initView shows groupName and sets dubId, and setAdapter uses
        // workList, filePath and videoName.
        getJumpData();
        initView();
        setAdapter();
        setListener();
    }

    /**显示自定义dialog*/
    private void showCustomDialog(String title, String message, String posText, String negText){
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(posText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendRequest();
            }
        });
        builder.setNegativeButton(negText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 333. A grant rebuilds the same bundle as onClick and opens
        // DubActivity; an empty or denied result shows the settings dialog.
        if (requestCode == 333) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //跳转录音界面
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("groupId", groupId);
                bundle.putString("matchId", matchId);
                bundle.putString("tag", "1");
                startActivity(DubActivity.getJumpIntent(GroupTaskSelectWorkActivity.this, bundle));
            } else {
                showDialog(getResources().getString(R.string.recording_without_permission));
            }
        }
    }
}
