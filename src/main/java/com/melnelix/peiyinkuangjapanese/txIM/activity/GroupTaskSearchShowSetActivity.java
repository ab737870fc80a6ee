/*
 * Shows the videos of one album in a grid and lets the user tick them into the selection held in
 * the static TaskSelectVideoUtil.videoList, then moves on to creating a group task. onCreate reads
 * the extras, builds the views, wires the clicks, posts the album id with the user token to the
 * server, and registers a receiver for the app's finish action. The HTTP reply and the finish
 * broadcast both come back as messages to handler, which is created on the main thread and runs
 * there. Each check change in the grid re-reads videoList to refresh the "(n/6)" counter, the
 * colour of the next button and the strip of selected videos.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.SelectVideoAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.melnelix.peiyinkuangjapanese.txIM.adapter.AdapterListeners.CheckChangeListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class GroupTaskSearchShowSetActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ImageView ivReturn;
    private TextView tvTodo;
    private TextView tvTitle;
    private GridView gvSetVideo;
    private TextView tvVideoSelectCount;
    private RecyclerView rvSelectVideo;
    private LinearLayout llBottomSelected;
    private RelativeLayout rlLayoutHead;

    private SelectVideoAdapter videoSetAdapter;
    private GroupNewTaskSelectedVideoAdapter selectedVideoAdapter;
    /**
     * Read from the "specialId" extra and sent to the server under the key "setId".
     */
    private String specialId;
    private String groupId;
    private String groupName;
    /**
     * Album items from the last successful reply; an empty list replaces a missing one, and the
     * grid adapter is built on it.
     */
    private List<Map<String, Object>> setList;
    /**
     * Kept so onDestroy can unregister it; the null check there covers a destroy that happens
     * before registerCoast has run.
     */
    private BroadcastReceiver finishReceiver;
    private LoadingMoreDialog2 loadingDialog;

    /**
     * The extra keys here must match the ones getJumpData reads; any argument may be null and is
     * passed through unchanged.
     */
    public static Intent getJumpIntent(Context context,
                                       String specialId,
                                       String groupId,
                                       String groupName){
        Intent intent = new Intent(context, GroupTaskSearchShowSetActivity.class);
        intent.putExtra("specialId", specialId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    /**
     * Message codes: 0 is a network failure, 1 carries the reply body (the 1 given to HttpUtil in
     * sendRequest), and 10 comes from FinishReceiver. Codes 0 and 1 both dismiss the loading
     * dialog first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    cannelLoadingMoreDialog();
                    ToastUtil.show(GroupTaskSearchShowSetActivity.this, R.string.network_error);
                    break;
                case 1:
                    cannelLoadingMoreDialog();
                    LogUtil.e(GroupTaskSearchShowSetActivity.class.getSimpleName(), msg.obj.toString());
                    setSetData(msg.obj.toString());
                    break;
                case 10:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Missing extras stay null and are forwarded as they are to the popup and to the next
     * activity.
     */
    private void getJumpData() {
        specialId = getIntent().getStringExtra("specialId");
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
    }

    private void initView() {
        ivReturn = findViewById(R.id.iv_return);
        TextView tvGroupName = findViewById(R.id.tv_group_name);
        tvTitle = findViewById(R.id.tv_title);
        tvTodo = findViewById(R.id.tv_todo);
        gvSetVideo = findViewById(R.id.gv_set_video);
        tvVideoSelectCount = findViewById(R.id.tv_video_select_count);
        rvSelectVideo = findViewById(R.id.rv_select_video);
        llBottomSelected = findViewById(R.id.ll_bottom_selected);
        rlLayoutHead = findViewById(R.id.rl_layout_head);

        tvTitle.setText("专辑视频");
        tvTodo.setText("下一步");
        // The counter starts from the shared list, so videos picked before opening this screen are
        // counted: two already picked shows "(2/6)".
        tvVideoSelectCount.setText("("+ TaskSelectVideoUtil.videoList.size()+"/6)");
        // A grey next button marks that nothing is selected yet; the check listener turns it blue
        // once a video is picked.
        if (TaskSelectVideoUtil.videoList.size() == 0){
            tvTodo.setTextColor(getResources().getColor(R.color.gray_cf));
        }
        // Horizontal strip of selected videos. Its adapter gets no list here and is only notified,
        // never given new data, when checks change.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSelectVideo.setLayoutManager(manager);
        selectedVideoAdapter = new GroupNewTaskSelectedVideoAdapter(this);
        rvSelectVideo.setAdapter(selectedVideoAdapter);
    }

    /**
     * Listens for the app-wide finish action so another screen can close this one; the work is
     * handed to handler as message 10.
     */
    private void registerCoast() {
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.melnelix.peiyinkuangjapanese.finish");
        registerReceiver(finishReceiver, filter);
    }

    /**
     * The loading dialog opens before the request. If building or sending it throws, the dialog is
     * dismissed here, because the reply path that normally dismisses it is not reached.
     */
    private void sendRequest(){
        showLoadingMoreDialog();
        try{
            JsonStore store = new JsonStore();
            store.putPojo("setId", specialId);
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.app.example/api/app/v1/vshow/selectSetById", handler, 1, getTag());
        }catch (Exception e){
            e.printStackTrace();
            cannelLoadingMoreDialog();
        }
    }

    private void setListener() {
        ivReturn.setOnClickListener(this);
        tvTodo.setOnClickListener(this);
        llBottomSelected.setOnClickListener(this);
        // Tapping any item in the strip ignores the position and opens the same popup as the
        // bottom bar.
        selectedVideoAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                toSelectedVideo();
            }
        });
    }

    /**
     * Only the code0000 reply fills the grid, and a new adapter and listener are built on every
     * successful reply. Any other code leaves the grid as it was and shows a toast.
     */
    private void setSetData(String result){
        JsonStore store = new JsonStore(result);
        final String rtCode = store.getRtCode();
        if (JsonStore.code0000.equals(rtCode)){
            //设置专辑列表数据
            setList = store.getOutList() == null ?  new ArrayList<>() : store.getOutList();
            videoSetAdapter = new SelectVideoAdapter(this, setList);
            gvSetVideo.setAdapter(videoSetAdapter);
            // The screen keeps no count of its own; after each check change it reads the size of
            // the shared list.
            videoSetAdapter.setListener(new CheckChangeListener() {
                @Override
                public void onCheckChanged(int position, boolean isCheck) {
                    //将数量显示在布局上
                    tvVideoSelectCount.setText("("+TaskSelectVideoUtil.videoList.size()+"/6)");
                    // Blue means at least one video is picked, which matches the check in onClick
                    // that lets the user go on.
                    if (TaskSelectVideoUtil.videoList.size() > 0){
                        tvTodo.setTextColor(getResources().getColor(R.color.mainBlue));
                    }else {
                        tvTodo.setTextColor(getResources().getColor(R.color.gray_cf));
                    }
                    if (selectedVideoAdapter != null){
                        selectedVideoAdapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            ToastUtil.show(this, "加载专辑数据失败，您可以尝试重新打开此页面~");
        }
    }

    /**显示请求数据等待对话框*/
    private void showLoadingMoreDialog() {
        // Created once and reused. It is cancelable, so the back key can close it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(true);
        }
        // Prevents showing the same dialog twice when requests overlap.
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created.
     */
    private void cannelLoadingMoreDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 弹出已选视频popup
     */
    private void toSelectedVideo() {
        //没有选中视频
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.show(this, "您还没选择有视频呢~");
        } else {
            //弹出显示已选列表popup
            PopUpWindowUtil.setBackgroundAlpha(this, 0.5f);
            PopUpWindowUtil.showSelectedVideoPopup(rlLayoutHead, this, groupId, groupName, null, null, tvTodo);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_return) {
            finish();
        } else if (id == R.id.ll_bottom_selected) {
            toSelectedVideo();
        } else if (id == R.id.tv_todo) {
            // Going on needs at least one picked video. The intent carries only the group id and
            // name; the videos are not put into it.
            if (TaskSelectVideoUtil.videoList.size() > 0) {
                startActivity(GroupNewTaskActivity.createIntent(this, groupId, groupName));
            } else {
                ToastUtil.show(this, "请先选择视频~");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task_search_show_set);

        // Order matters: setListener needs the views and selectedVideoAdapter that initView
        // creates, and sendRequest needs the specialId read by getJumpData.
        getJumpData();
        initView();
        setListener();
        sendRequest();
        registerCoast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that a late reply or finish message does not update views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        cannelLoadingMoreDialog();
        //注销广播接收者
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**广播接收者*/
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melnelix.peiyinkuangjapanese.finish".equals(action)){
                handler.obtainMessage(10).sendToTarget();
            }
        }
    }
}
