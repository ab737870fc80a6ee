/*
 * Shows how far a group's dubbing task has got and lets the user act on it. onCreate first copies
 * the launch bundle into fields and parses the task JSON. It then binds views, including a header
 * view that holds the finished-member grid and the counts, and fills the task card from the parsed
 * task. Last, it posts a paged request; the reply reaches the Handler as message 1 and setData
 * builds the finished and unfinished lists from it. The task button either does nothing (task
 * already complete), opens dubbing after the RECORD_AUDIO permission is granted, or opens a screen
 * to choose from the user's existing works.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupTaskNotFinishAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.TaskFinishAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.TaskItemInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class GroupTaskFinishActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private ImageView iv_return;     //返回按钮
    private TextView tv_group_name;  //战队名
    private TextView tv_title;       //标题
    private TextView tv_todo;        //配音、按钮
    private SelectableRoundedImageView iv_pic;     //封面
    private TextView tv_work_state;  //作品状态
    private TextView tv_task_state;  //任务状态
    private TextView tv_video_name;  //视频名称
    private TextView tv_task_finish_count; //任务进度

    private RecyclerView rcv;        //任务列表
    private View mHeaderView;        //RecyclerView头部
    private TextView tv_finish_count;//已完成人数
    private TextView tv_finish_all;  //已完成全部
    private TextView tv_remind;      //提醒
    private NotScrollListView gv_task_finish;  //已完成人员列表
    private TextView tv_not_finish_count; //未完成人数

    private GroupTaskNotFinishAdapter notFinishAdapter;//未完成任务Adapter
    private List<Map<String,Object>> dubMaps;          //已完成的配音列表
    private TaskFinishAdapter finishAdapter;//已完成任务Adapter

    private TaskItemInfo taskItemInfo;

    private String coverPath;//封面
    private String groupId;
    private String groupName;
    private String matchId;
    private String allCount;
    private String videoName;//视频名称

    private String tag;

    private ArrayList dubList;

    /**
     * Created with no Looper argument during field initialisation, so it binds to the thread that
     * builds the activity, which is the main thread. Message 1 is the code handed to the request
     * in loadPage, so the response text arrives as msg.obj and is rendered here on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(GroupTaskFinishActivity.this, R.string.network_error);
                    break;
                case 1:
                    setData(msg.obj.toString());
                    break;
            }
        }

    };

    /**
     * 接口请求
     */
    private void loadPage(int pageno){
        try {
            JsonStore js = new JsonStore();
            // Sends the page number plus a fixed page size of 15; the shown code only ever asks
            // for page 1.
            js.putPageValue("pageno", pageno);
            js.putPageValue("pagerows", 15);
            // Any exception while building or sending the request is caught and printed below, so
            // the page keeps its empty list section.
            js.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            js.putPojo("groupId", groupId);//战队id
            js.putPojo("matchId", matchId);//赛事Id
            js.putPojo("currentTime",GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(),
                    "https://api.dubapp.example/api/app/v1/groupTask/groupDubTaskInfo", handler, 1, getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取跳转数据
    private void getJumpData() {
        // Expects the bundle that getJumpIntent stores under "data"; without it bundleExtra is
        // null and the next line throws.
        Bundle bundleExtra = getIntent().getBundleExtra("data");
        String data = bundleExtra.getString("data");
        // tag holds the same value as groupId; it is only forwarded to DubActivity in goToDub.
        tag = bundleExtra.getString("groupId");
        coverPath = bundleExtra.getString("cover_path");
        groupId = bundleExtra.getString("groupId");
        groupName = bundleExtra.getString("groupName");
        matchId = bundleExtra.getString("matchId");
        allCount = bundleExtra.getString("allCount");
        videoName = bundleExtra.getString("videoName");
        if (bundleExtra.containsKey("createUserIden")) {
            String createUserIden = bundleExtra.getString("createUserIden");
        }

        // With empty data, taskItemInfo stays null and initData skips everything: no card content,
        // no listeners on the card and no list request.
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            taskItemInfo = gson.fromJson(data, TaskItemInfo.class);
        }
    }

    /**
     * Wraps the caller's bundle under the "data" key that getJumpData reads back.
     */
    public static Intent getJumpIntent(Context context, Bundle bundle) {
        Intent intent=new Intent(context,GroupTaskFinishActivity.class);
        intent.putExtra("data",bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task_finish);
        // Order matters: groupName must be read before initView shows it, and views must be bound
        // before setListener and initData use them.
        getJumpData();
        initView();
        setListener();
        initData();
    }

    private void initData(){
        if(taskItemInfo!= null){
            // Each of these three values tries the camelCase getter first, then the snake_case
            // one, then a default; for example a null getVideoId with getVideo_id "v1" gives "v1",
            // and both null gives "".
            String videoId = taskItemInfo.getVideoId() == null ? (taskItemInfo.getVideo_id() == null ? ""
                    : taskItemInfo.getVideo_id()) : taskItemInfo.getVideoId();//视频Id
            Integer completeState = taskItemInfo.getCompleteStatus() == null ? (taskItemInfo.getComplete_state() == null ? 0
                    : taskItemInfo.getComplete_state()) : taskItemInfo.getCompleteStatus();//任务状态
            Integer completeCount = taskItemInfo.getCompleteCount() == null ? (taskItemInfo.getComplete_count() == null ? 0
                    : taskItemInfo.getComplete_count()) : taskItemInfo.getCompleteCount();//完成人数
            final String videoPath = taskItemInfo.getVideoPath();//视频源

            // A null list becomes an empty one so the size checks here and in DubClickListener are
            // always safe; the listener reads this field when clicked, not a copy.
            dubList = taskItemInfo.getDubList() == null ?
                    new ArrayList() : taskItemInfo.getDubList();

            //任务进度
            if(completeState > 0){
                tv_task_state.setBackgroundResource(R.drawable.switch_no_check_bg);
                tv_task_state.setTextColor(getResources().getColor(R.color.gray_cf));
                tv_task_state.setText("已完成");
                tv_task_state.setEnabled(false);
            } else {
                tv_task_state.setBackgroundResource(R.drawable.selector_btn_blue);
                tv_task_state.setTextColor(getResources().getColor(R.color.white));
                tv_task_state.setEnabled(true);
                if(dubList.size() == 0) {
                    tv_task_state.setText("去配音");
                } else {
                    tv_task_state.setText("去完成");
                }
            }

            //作品状态
            if(dubList.size() == 0){
                tv_work_state.setVisibility(View.GONE);
            } else {
                tv_work_state.setVisibility(View.VISIBLE);
            }
            //封面图片
            GlobalUtil.imageLoad(iv_pic,"https://media.dubapp.example" + coverPath,false);

            tv_video_name.setText(videoName);
            // For example 3 finished out of an allCount of "10" shows "任务进度 3/10"; allCount is
            // shown as the raw bundle string.
            tv_task_finish_count.setText("任务进度 " + completeCount + "/" + allCount);

            // completeState and videoId are fixed at this point, while dubList is read again on
            // each click.
            tv_task_state.setOnClickListener(new DubClickListener(this, completeState, videoId));//去配音、去完成

            // The member lists are requested only when both ids came in the bundle.
            if(groupId != null && matchId != null){
                loadPage(1);
            }

            //预览视频
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        // Removes every "/Video" from the path before opening it as a network
                        // video; the trailing -1 is passed through unchanged.
                        String path = videoPath.replace("/Video", "");
                        Intent intent = MediaPlayerActivity.createIntent(GroupTaskFinishActivity.this,
                                path, "NETWORK_VIDEO", -1);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void initView(){
        iv_return = findViewById(R.id.iv_return);
        tv_group_name = findViewById(R.id.tv_group_name);
        tv_title = findViewById(R.id.tv_title);
        tv_todo = findViewById(R.id.tv_todo);
        iv_pic = findViewById(R.id.iv_pic);
        tv_work_state = findViewById(R.id.tv_work_state);
        tv_task_state = findViewById(R.id.tv_task_state);
        tv_task_finish_count = findViewById(R.id.tv_task_finish_count);
        tv_video_name = findViewById(R.id.tv_video_name);

        rcv = findViewById(R.id.rcv);
        // Inflated with no parent; it is attached later through notFinishAdapter.setHeader, so the
        // finished grid and counts scroll as the first row of the unfinished list.
        mHeaderView = View.inflate(this, R.layout.item_finish_task_header, null);
        tv_finish_count = mHeaderView.findViewById(R.id.tv_finish_count);
        tv_finish_all = mHeaderView.findViewById(R.id.tv_finish_all);
        tv_remind = mHeaderView.findViewById(R.id.tv_remind);
        gv_task_finish = mHeaderView.findViewById(R.id.gv_task_finish);
        tv_not_finish_count = mHeaderView.findViewById(R.id.tv_not_finish_count);

        tv_todo.setVisibility(View.GONE);// 配音
        tv_group_name.setText(TextUtils.isEmpty(groupName) ? "" : groupName);//群名
        tv_title.setText("任务完成度");
        // Width is 94dp in pixels times 1.8; at density 2 that is 188 × 1.8 = 338.4, which the
        // cast cuts to 338.
        LayoutUtils.setLayoutWidth(iv_pic, (int) (DensityUtil.dip2px(this,94.0F)*1.8));
    }

    private void setData(String reStr){

        JsonStore js = new JsonStore(reStr);
        // Only the code0000 return code counts as success; any other code shows the failure toast
        // below.
        if (JsonStore.code0000.equals(js.getRtCode())) {
            // dubMaps is shared with the grid's item click listener and the "view all" button,
            // both of which read this list.
            dubMaps = js.getOutList() == null ? new ArrayList() : js.getOutList();
            List userList = js.getPojoValue("userList") == null ? new ArrayList() : (List) js.getPojoValue("userList");

            //已完成列表
            finishAdapter = new TaskFinishAdapter(this, dubMaps);
            gv_task_finish.setAdapter(finishAdapter);

            //未完成列表
            notFinishAdapter = new GroupTaskNotFinishAdapter(this, userList);
            notFinishAdapter.setHeader(mHeaderView);
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(this));
            rcv.setAdapter(notFinishAdapter);

            //任务进度
            tv_finish_count.setText("已完成（" + (dubMaps == null ? "--" : dubMaps.size() + "")+ "）");
            tv_not_finish_count.setText("未完成（" + (userList == null ? "--" : userList.size() + "") + "）");
            // "View all" appears only when more than 5 members have finished; its click listener
            // is registered here rather than in setListener.
            if(dubMaps.size() > 5){
                tv_finish_all.setVisibility(View.VISIBLE);
                tv_finish_all.setOnClickListener(this);
            }
            // The remind control is only ever hidden here, never shown again, when no member is
            // unfinished.
            if(userList.isEmpty()) {
                tv_remind.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.show(this, "获取任务进度详情数据失败~");
        }
    }

    /**
     * 监听
     */
    private void setListener(){
        iv_return.setOnClickListener(this);
        tv_group_name.setOnClickListener(this);

        gv_task_finish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped row's "dubId", treating a missing value as ""; an empty id
                // opens nothing.
                String dubId = dubMaps.get(position).get("dubId") == null ? (dubMaps.get(position).get("dubId") == null ? "" : dubMaps.get(position).get("dubId").toString()) : dubMaps.get(position).get("dubId").toString();
                if(!TextUtils.isEmpty(dubId)){
                    Intent intent = UserDubVideoDetailActivity.getJumpIntent(GroupTaskFinishActivity.this, dubId);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both the back arrow and the group name simply close the screen.
            case R.id.iv_return://返回按钮
            case R.id.tv_group_name://战队名
                finish();
                break;
            case R.id.tv_finish_all://已完成全部
                // Passes the whole finished list to the full-list screen as JSON; the explicit
                // TypeToken keeps the element type as maps of String to Object.
                GroupTaskAllFinishActivity.start(this, new Gson().toJson(dubMaps, new TypeToken<List<Map<String, Object>>>(){}.getType()));
                break;
        }
    }

    /**
     * 去配音
     **/
    private void goToDub(String videoId) {
        // DubActivity receives the video, group and match ids plus tag, which is the same value as
        // groupId.
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("groupId", groupId);
        bundle.putString("matchId", matchId);
        bundle.putString("tag", tag);
        startActivity(DubActivity.getJumpIntent(this, bundle));
    }

    /**
     * Static nested class that reaches the activity through an explicit reference instead of an
     * implicit outer instance.
     */
    static class DubClickListener implements View.OnClickListener {
        final GroupTaskFinishActivity activity;
        final Integer completeState;
        final String videoId;

        DubClickListener(GroupTaskFinishActivity activity, Integer completeState, String videoId) {
            this.activity = activity;
            this.completeState = completeState;
            this.videoId = videoId;
        }

        @Override
        public void onClick(View v) {
            // A completed task ignores clicks, as a second guard on top of the disabled button.
            if (this.completeState.intValue() > 0) {
                return;
            }
            // With no existing works, a non-empty videoId leads straight to dubbing once recording
            // permission is held; with existing works, the user is sent to choose one of them
            // instead.
            if (this.activity.dubList.size() == 0) {
                if (!"".equals(this.videoId)) {
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        this.activity.goToDub(this.videoId);
                    } else {
                        // The request runs asynchronously; the result arrives in
                        // PermissionCallback, which then starts dubbing with the same videoId.
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionCallback(this)).request();
                    }
                }
            } else {
                // Passes the current dubList and the page's ids, cover and video name to the
                // selection screen.
                this.activity.startActivity(GroupTaskSelectWorkActivity.createIntent(this.activity, this.activity.groupId, this.activity.groupName, this.activity.matchId, this.activity.coverPath, this.activity.dubList, this.videoId, this.activity.videoName));
            }
        }
    }

    /**
     * On grant, goes to dubbing as if the permission had been held from the start; on denial,
     * shows a dialog that can open the app's settings.
     */
    static class PermissionCallback implements PermissionUtils.SimpleCallback {
        final DubClickListener dubClickListener;

        PermissionCallback(DubClickListener dubClickListener) {
            this.dubClickListener = dubClickListener;
        }

        @Override
        public void onGranted() {
            this.dubClickListener.activity.goToDub(this.dubClickListener.videoId);
        }

        @Override
        public void onDenied() {
            // Shows the no-recording-permission message with "取消" and "去设置" buttons, wiring
            // SettingsDialogListener into the dialog.
            GeneralUtils.showToastDialog(this.dubClickListener.activity, "", GeneralUtils.getString(R.string.recording_without_permission), "取消", "去设置", new SettingsDialogListener(this));
        }
    }

    static class SettingsDialogListener implements DialogInterface.OnClickListener {
        final PermissionCallback permissionCallback;

        SettingsDialogListener(PermissionCallback permissionCallback) {
            this.permissionCallback = permissionCallback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Ignores which, so any dialog click passed to this listener opens the app's
            // permission settings.
            PermissionUtils.jumpToSetting(this.permissionCallback.dubClickListener.activity);
        }
    }
}
