/*
 * Shows one task album: a header, a two-column grid of its elements, and one action button whose
 * role follows the album's task status. On startup a delayed request for the elements is posted.
 * Each HTTP reply comes back through the shared handler, which routes it by message code to a
 * result method on the main thread. Those methods update shared fields such as dynamicStatus,
 * list, isAll and currElementId. refreshAdapter and setButtonState then rebuild the grid and the
 * button from those fields, and per-element progress is re-read from preferences on every resume.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.OnDubbingPreView;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.TaskAlbumDetailAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class TaskAlbumDetailActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    /**
     * Intent extra key for the album id; getJumpIntent writes it and getJumpData reads it back.
     */
    private static final String SPECIAL_ID = "SPECIAL_ID";
    /**
     * Message codes 1 to 3 say which HTTP call a reply belongs to, and 4 triggers the delayed
     * element request; code 0 is handled apart as a network error.
     */
    private static final int SELECT_ELEMENTS = 1;
    private static final int GET_AUDIT_TASK = 2;
    private static final int AUDIT_RESULT_SUBMIT = 3;
    private static final int SEND_REQUEST = 4;
    private RecyclerView rcv_album;
    private TaskAlbumDetailAdapter sgvAdapter;
    private String specialId;

    private List<Map<String, Object>> list;
    /**
     * Id of the first element whose stored state is still "0", or empty when none is; the review
     * screen opens at this element.
     */
    private String currElementId;
    /**
     * True only when no element has a stored state of "0"; computed in refreshAdapter for a held
     * task and reset to false after a successful submit.
     */
    private boolean isAll;
    private boolean isShare; // 是否带封面图（icon）以转场动画进入
    /**
     * Task status from the intent, replaced after replies: "1" means a task is held, "0" means it
     * is finished, and any other value, null included, means it can still be claimed.
     */
    private String dynamicStatus;
    private TextView tv_pass_all, tv_start;
    private SelectableRoundedImageView ivSpecialPhoto;
    private String desc;
    private String setName;

    /**
     * Created without a looper argument, so it runs on the thread that built the activity and
     * result methods can touch views directly; msg.obj holds the response text for codes 1 to 3.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(TaskAlbumDetailActivity.this, R.string.network_error);
                    break;
                case SELECT_ELEMENTS:
                    setSetData(msg.obj.toString());
                    break;
                case GET_AUDIT_TASK:
                    setGetTaskResult(msg.obj.toString());
                    break;
                case AUDIT_RESULT_SUBMIT:
                    setSubmitTaskResult(msg.obj.toString());
                    break;
                case SEND_REQUEST:
                    sendRequest();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * In the finished branch of setButtonState this keeps its old value and the button is disabled
     * instead.
     */
    private int stateType = -1; // 0 领取审校任务  1 开始审校任务  2 提交审校任务

    public TaskAlbumDetailActivity() {
    }

    /**
     * 提交审核结果
     */
    private void auditResultSubmit(String rejectDesc) {
        // A null or empty reason sends flag 0 with no rejectDesc; any text sends flag 1 plus that
        // text. The one-tap pass passes null, and the submit button passes the stored reason,
        // which defaults to empty.
        try {
            JsonStore paramJson = new JsonStore();
            paramJson.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            paramJson.putPojo("setId", specialId);
            if (TextUtils.isEmpty(rejectDesc)) {
                paramJson.putPojo("auditIden", "0");  //     string	操作标识 0：完全通过 1存在需要修改的元素
            } else {
                paramJson.putPojo("auditIden", "1");  //     string	操作标识 0：完全通过 1存在需要修改的元素
                paramJson.putPojo("rejectDesc", rejectDesc);
            }
            paramJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply returns through the handler as AUDIT_RESULT_SUBMIT and is handled by
            // setSubmitTaskResult.
            HttpUtil.sendPostEncode(paramJson.toJson(), "https://api.app.example/api/app/v1/element/auditResultSubmit", handler, AUDIT_RESULT_SUBMIT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取审核任务
     */
    private void getAuditTask(String specialId) {
        try {
            JsonStore paramJson = new JsonStore();
            paramJson.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            paramJson.putPojo("setId", specialId);
            paramJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply returns as GET_AUDIT_TASK and is handled by setGetTaskResult.
            HttpUtil.sendPostEncode(paramJson.toJson(), "https://api.app.example/api/app/v1/element/getAuditTask", handler, GET_AUDIT_TASK, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getJumpData() {
        Intent intent = getIntent();
        // Called before super.onCreate, so both fields are set before any view or request uses
        // them; a missing extra leaves null.
        specialId = intent.getStringExtra(SPECIAL_ID);
        dynamicStatus = intent.getStringExtra("dynamicStatus");
    }

    public static Intent getJumpIntent(Context context, String specialId, String dynamicStatus) {
        Intent intent = new Intent(context, TaskAlbumDetailActivity.class);
        intent.putExtra(SPECIAL_ID, specialId);
        intent.putExtra("dynamicStatus", dynamicStatus);
        return intent;
    }

    /**
     * The icon extra is what makes onCreate request content transitions and lets setView show the
     * cover at once from this path.
     */
    public static Intent getJumpIntent(Context context, String specialId, String icon,String dynamicStatus) {
        Intent intent = new Intent(context, TaskAlbumDetailActivity.class);
        intent.putExtra(SPECIAL_ID, specialId);
        intent.putExtra("icon", icon);
        intent.putExtra("dynamicStatus", dynamicStatus);
        return intent;
    }

    private void refreshAdapter() {
        // Returns early until the first element reply sets list, which happens only after tv_start
        // and tv_pass_all are inflated, so setButtonState never sees them null from here.
        if (sgvAdapter == null || list == null) {
            return;
        }
        // Progress is read only for a held task. Each state comes from preferences under
        // state_<elementId> and defaults to "0", meaning not done. Example: states "1","0","0"
        // give the second element's id and isAll false. An empty list leaves isAll true and
        // currElementId empty.
        if ("1".equals(dynamicStatus)) {     // 是否领了审校的任务
            currElementId = "";
            isAll = true;
            for (Map<String, Object> map : list) {
                String elementId = map.get("elementId") == null ? "" : map.get("elementId").toString();
                String state = SPUtils.getParam(this, "state_" + elementId, "0").toString();
                if ("0".equals(state)) {
                    if (TextUtils.isEmpty(currElementId)) {
                        currElementId = elementId;
                    }
                    isAll = false;
                }
                // The state is written into the map so the adapter gets each element's progress
                // with the list.
                map.put("state", state);
            }
            if (sgvAdapter != null) {
                sgvAdapter.setHasTask(true);
            }
        }
        // Runs for every status, so a fresh reply always fills the grid and sets the button.
        sgvAdapter.setList(list);
        setButtonState();
    }

    private void sendBroadcast() {
        // Broadcast action refresh_item carries the album id and current status; it is sent after
        // a task is claimed and after a submit.
        Intent intent = new Intent("refresh_item");
        intent.putExtra("setId", specialId);
        intent.putExtra("dynamicStatus", dynamicStatus);
        sendBroadcast(intent);
    }

    private void sendRequest() {
        try {
            JsonStore paramJson = new JsonStore();
            paramJson.putPojo("setId", specialId);
            paramJson.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            paramJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply is decoded and arrives as SELECT_ELEMENTS, handled by setSetData.
            HttpUtil.sendPostEncodeAndResultDecode(paramJson.toJson(), "https://api.app.example/api/app/v1/element/selectElements", handler, SELECT_ELEMENTS, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        rcv_album.setHasFixedSize(true);
        // Non-header items take one span each, so they sit two to a row.
        final GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        rcv_album.setLayoutManager(gridManager);
        sgvAdapter = new TaskAlbumDetailAdapter(this);
        sgvAdapter.setSetId(specialId);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 头部占满一行
                return sgvAdapter.getItemViewType(position) == 0 ? gridManager.getSpanCount() : 1;
            }
        });
        rcv_album.setAdapter(sgvAdapter);

        //预览监听
        sgvAdapter.setPreViewListener(new OnDubbingPreView() {
            @Override
            public void onPreView(String videoUrl, String videoName, int position) {
                // putExtra adds the setName key even when the value is still null, so the preview
                // always opens in its normal mode with title and description.
                VideoPreviewActivity.start(TaskAlbumDetailActivity.this, videoUrl, videoName, setName, desc);
            }
        });

    }

    private void setButtonState() {
        // Order matters: held and all done shows submit; "0" shows a disabled finished button;
        // held with work left shows start plus one-tap pass; anything else offers claiming.
        if ("1".equals(dynamicStatus) && isAll) {  // 已完成审校
            tv_start.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            tv_start.setText("提交审校任务");
            stateType = 2;
            tv_pass_all.setVisibility(View.GONE);
        } else if ("0".equals(dynamicStatus)) {   // 已完成任务
            tv_start.setBackgroundResource(R.drawable.bg_radius50_gray_68_line);
            tv_start.setTextColor(getResources().getColor(R.color.gray_686868));
            tv_start.setEnabled(false);
            tv_start.setText("任务已完成");
            tv_pass_all.setVisibility(View.GONE);
        } else if ("1".equals(dynamicStatus)) {
            tv_start.setBackgroundResource(R.drawable.bg_radius50_white_line);
            tv_start.setText("开始审校任务");
            stateType = 1;
            tv_pass_all.setVisibility(View.VISIBLE);
        } else {
            tv_start.setText("领取审校任务");
            stateType = 0;
            tv_pass_all.setVisibility(View.GONE);
        }
    }

    private void setGetTaskResult(String resultData) {
        JsonStore resultJson = new JsonStore(resultData);
        String rtCode = resultJson.getRtCode();
        // Success switches to held status and refreshes, which reads element progress and picks
        // start or submit, then broadcasts the new status.
        if ("0000".equals(rtCode)) {
            ToastUtil.showToast("成功领取任务!");
            dynamicStatus = "1";
            if (sgvAdapter != null) {
                sgvAdapter.setHasTask(true);
            }
            refreshAdapter();
            sendBroadcast();
        } else {
            ToastUtil.show("任务领取失败~");
        }
    }

    private void setSetData(String resultData) {
        JsonStore resultJson = new JsonStore(resultData);
        String rtCode = resultJson.getRtCode();
        if ("0000".equals(rtCode)) {
            // Missing fields become empty strings so the header never shows null.
            String setDesc = resultJson.getPojoValue("setDesc") == null ? "" : resultJson.getPojoValue("setDesc").toString();
            setName = resultJson.getPojoValue("setName") == null ? "" : resultJson.getPojoValue("setName").toString();
            String coverPath = resultJson.getPojoValue("coverPath") == null ? "" : resultJson.getPojoValue("coverPath").toString();
            String copyRight = resultJson.getPojoValue("copyRight") == null ? "" : resultJson.getPojoValue("copyRight").toString();
            View headerView = View.inflate(this, R.layout.layout_task_album_header, null);
            TextView tv_title = (TextView) headerView.findViewById(R.id.tv_video_name);
            tv_title.setText(setName);
            TextView tv_desc = (TextView) headerView.findViewById(R.id.tv_dec);
            desc = (TextUtils.isEmpty(copyRight) ? "" : copyRight + "\n") + "专辑简介：" + setDesc;
            tv_desc.setText(desc);
            // The action buttons live in the inflated header, so they exist only after this reply;
            // clicks go to onClick.
            tv_start = (TextView) headerView.findViewById(R.id.tv_start);
            tv_pass_all = (TextView) headerView.findViewById(R.id.tv_pass_all);
            tv_start.setOnClickListener(this);
            tv_pass_all.setOnClickListener(this);
            // With a shared transition, setView already loaded the cover from the icon extra, so
            // it is not replaced here.
            if (!isShare) {
                GlobalUtil.imageLoad(ivSpecialPhoto, "https://media.app.example" + coverPath);
            }

            if (sgvAdapter != null) {
                sgvAdapter.setHeaderView(headerView);
            }

            // A missing list becomes empty, so refreshAdapter still runs and, for a held task,
            // finds every element done.
            list = resultJson.getOutList() == null ? new ArrayList<>() : resultJson.getOutList();
            refreshAdapter();
        }else if (JsonStore.code0003.equals(rtCode)) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv_album);
        } else {
            // Any other code shows the server's note.
            ToastUtil.show(this, resultJson.getRtNote());
        }

    }

    private void setSubmitTaskResult(String resultData) {
        JsonStore resultJson = new JsonStore(resultData);
        String rtCode = resultJson.getRtCode();
        if ("0000".equals(rtCode)) {
            ToastUtil.showToast("提交成功!");
            // Clears each element's stored progress and the stored reject reason, so a later task
            // on this album starts fresh.
            for (Map<String, Object> map : list) {
                String elementId = map.get("elementId") == null ? "" : map.get("elementId").toString();
                SPUtils.removeParam(this, "state_" + elementId);
            }
            SPUtils.removeParam(this,"reject_"+specialId);
            // Status "0" with isAll false makes setButtonState show the finished, disabled button.
            dynamicStatus = "0";
            isAll = false;
            sendBroadcast();
            if (sgvAdapter != null) {
                sgvAdapter.setHasTask(false);
                sgvAdapter.notifyDataSetChanged();
            }
            setButtonState();
        } else {
            ToastUtil.show("提交失败~");
        }

    }


    private void setView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("任务专辑详情");
        rcv_album = findViewById(R.id.rcv_album);
        ivSpecialPhoto = findViewById(R.id.iv_special_photo);
        int width = DensityUtil.getDisplayWidth(this);
        int offSetX = DensityUtil.dip2px(this, 16f);
        // Cover width is display width minus 16 dp, and height is half of that; e.g. a 1080 px
        // screen where 16 dp is 48 px gives 1032 by 516.
        int w = (width - offSetX);
        ViewGroup.LayoutParams layoutParameter = ivSpecialPhoto.getLayoutParams();
        layoutParameter.height = (int) ((double) w / 2);
        layoutParameter.width = w;
        ivSpecialPhoto.setLayoutParams(layoutParameter);

        if (isShare) {
            String icon = getIntent().getStringExtra("icon");
            GlobalUtil.imageLoadNoDefault(ivSpecialPhoto, "https://media.app.example" + icon);
        }
        findViewById(R.id.iv_return).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transitions are requested only when an icon was passed on API 21 or newer;
        // requestFeature must run before setContentView or the framework throws.
        if (getIntent().hasExtra("icon")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isShare = true;
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            }
        }
        getJumpData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_album_detail);
        setView();
        setAdapter();
        // The element request is posted 300 ms later through the handler; onDestroy removes it if
        // the screen closes first.
        handler.sendEmptyMessageDelayed(SEND_REQUEST, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies and the delayed request so nothing touches views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads element progress whenever the screen returns, e.g. from the review screen, so
        // the button moves from start to submit once all elements are done.
        refreshAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.tv_start:
                // stateType follows the label set by setButtonState; in the finished state the
                // button is disabled, so no case runs.
                switch (stateType) {
                    case 0:     // 领取
                        getAuditTask(specialId);
                        break;
                    case 1:     // 开始审校任务
                        // Review opens at currElementId, the first element still in state "0",
                        // within this album.
                        Bundle bundle = new Bundle();
                        bundle.putString("elementId", currElementId);
                        bundle.putString("setId", specialId);
                        bundle.putInt("dubType", 0);
                        this.startActivity(ElementReviewActivity.getJumpIntent(this, bundle));
                        break;
                    case 2:     // 提交
                        // The stored reason decides the flag in auditResultSubmit, and an empty
                        // value means a full pass.
                        String reject = SPUtils.getParam(this,"reject_"+specialId,"").toString();
                        auditResultSubmit(reject);
                        break;
                }
                break;
            case R.id.tv_pass_all:      // 一键通过审核
                // The listener passed to the dialog dismisses it and submits a full pass with a
                // null reason.
                GeneralUtils.showToastDialog(this, "操作提示", "确认是否一键通过审核?", "再考虑一下", "确定", (DialogInterface.OnClickListener) (di, which) -> {
                    di.dismiss();
                    auditResultSubmit(null);
                });
                break;
        }
    }
}
