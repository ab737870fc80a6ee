/*
 * Shows the sentence patterns of one topic and may prompt the user a few seconds after they load.
 * The topic id comes from the Intent, is posted together with the user token, and the decoded
 * reply reaches setData through the Handler. setData converts the list into TopicEntity items for
 * TopicTypeAdapter and records the isPlay flag. Three seconds later playBack uses that flag, the
 * login state and the user identity to choose between the login popup, the adapter's dialog or
 * nothing. onStop and onDestroy pass lifecycle events on to the adapter, and onDestroy also
 * cancels pending Handler work and deletes the recording folder. A denied recording permission
 * leads to a dialog that opens the system settings.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.speak.adapter.TopicTypeAdapter;
import com.melnelix.peiyinkuangjapanese.ui.speak.model.TopicEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.List;

import app.store.JsonStore;

/**
 * @ClassName : TopicTypeActivity
 * @Description : 话题类型
 */
public class TopicTypeActivity extends BaseWhiteStatusActivity {

    /**
     * Extra key used by getJumpIntent to store the id and by getJumpData to read it into topicId.
     */
    private static final String TOPIC_ID = "topic_id";
    private static final int TONGUE_STATEMENT = 1;//句型

    //加载页面
    private PageLoadingView loadingView;
    private String topicId;
    private RecyclerView rcv;
    private TopicTypeAdapter topicTypeAdapter;
    private RelativeLayout rlCollect;
    /**
     * Holds the server's isPlay value as text; it stays null until a successful reply, and
     * playBack shows the adapter's dialog only when it equals "0".
     */
    private String isPlay;

    /**
     * msg.what values: TONGUE_STATEMENT is the request code given in sendRequest, 0 is a network
     * failure shown as a toast, and -1 is an error whose arg1 goes to NetRequestFailManager with
     * the loading overlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //网络请求成功
                case TONGUE_STATEMENT:
                    setData(msg.obj.toString());
                    //延迟3s 触发回看
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBack();
                        }
                    }, 3000);
                    break;
                //网络请求失败
                case 0:
                    ToastUtil.show(TopicTypeActivity.this, R.string.network_error);
                    break;
                //网络请求错误
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    //Activity是否被销毁
    private boolean isExit = false;


    /**
     * @return 返回一个简化jump
     */
    public static Intent getJumpIntent(Context context, String sceneId) {
        Intent intent = new Intent(context, TopicTypeActivity.class);
        // The value passed as sceneId is stored under TOPIC_ID and read back into topicId.
        intent.putExtra(TOPIC_ID, sceneId);
        return intent;
    }

    /**
     * @TyPeAction : 拿到需要的数据
     * void
     */
    private void getJumpData() {
        topicId = getIntent().getStringExtra(TOPIC_ID);
    }

    /**
     * 触发回看
     */
    private void playBack() {
        // A null or empty user id counts as logged out; the login popup is anchored on rcv, and is
        // skipped once the activity has been destroyed.
        String userId = SettingUtil.getUserInfo(this).getUserId();
        if(userId==null||"".equals(userId)){
            if (isExit) return;
            ToastUtil.show(this,"你还没有登录，请先登录~");
            new LoginPopupWindow(this).show(rcv);
            return;
        }

        // The adapter's dialog needs four conditions at once: identity "normal", isPlay "0", the
        // page not destroyed, and an adapter created by setData. For example, if the reply had a
        // non-success code, isPlay stays null and nothing is shown.
        if( "normal".equals(SettingUtil.getUserInfo(this).getIdentity())&& !isExit){
            // 如果页面还在，并且是普通用户
            if ("normal".equals(SettingUtil.getUserInfo(this).getIdentity())
                    && "0".equals(isPlay) && !isExit && topicTypeAdapter != null) {
                topicTypeAdapter.showDialog();
            }
        }
    }

    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("topicId", topicId);
            //获取用户的token
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/speak/selectStatements", handler, TONGUE_STATEMENT, true, getTag());
        } catch (Exception e) {
            // An exception here is only printed, so no message reaches the Handler and the overlay
            // keeps showing.
            e.printStackTrace();
        }
    }

    private void setData(String jsonStr) {
        JsonStore jsonStore = new JsonStore(jsonStr);
        String rtCode = jsonStore.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            List list = jsonStore.getOutList();
            // isPlay is read before the list is checked, so it is set even when the list turns out
            // empty; the value must exist in a success reply, because toString is called on it
            // directly.
            isPlay = jsonStore.getPojoValue("isPlay").toString();
            if (list != null && list.size() != 0) {
                stopPageLoading();
            } else {
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "");
                }
                return;
            }
            List<TopicEntity> topicList = null;
            Gson gson = new Gson();
            // JsonStore returns an untyped list, so it is written back to JSON and parsed again
            // with a TypeToken to get typed TopicEntity objects for the adapter.
            String gsonStr = gson.toJson(list);
            topicList = gson.fromJson(gsonStr, new TypeToken<List<TopicEntity>>() {
            }.getType());
            topicTypeAdapter = new TopicTypeAdapter(this, topicList);
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(this));
            // Adds 14dp spacing between the rows; the item decoration is added on every successful
            // reply.
            rcv.addItemDecoration(new LinearSpacingItemDecoration(
                    DensityUtil.dip2px(this, 14), true, true));
            rcv.setAdapter(topicTypeAdapter);

        } else {
            // On a non-success code the overlay is removed and the list stays empty, and playBack
            // still runs three seconds later.
            ToastUtil.show(this, R.string.data_load_error);
            stopPageLoading();
        }
    }

    private void setListener() {
        rlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read through getUserInfo here, the same way playBack reads
                // it, so the two checks agree.
                String userId = SettingUtil.getUserInfo(getApplicationContext()).getUserId();
                if(TextUtils.isEmpty(userId)){
                    new LoginPopupWindow(TopicTypeActivity.this).show(v);
                } else {
                    startActivity(MyCollectActivity.getJumpIntent(TopicTypeActivity.this, 2));
                }
            }
        });
        // 加载页面的点击重新加载
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                sendRequest();
            }
        });
    }

    private void setView() {
        // 初始化
        loadingView = new PageLoadingView(this);
        // 加载页面设置
        loadingView.startLoading();
        // 添加进入最外层的帧布局
        FrameLayout frameLayout = this.findViewById(R.id.fl_parent);
        frameLayout.addView(loadingView);
        TextView title = findViewById(R.id.titleTt);
        // The title is set to an empty string.
        title.setText("");
        rcv = findViewById(R.id.rcv);
        rlCollect = findViewById(R.id.rl_btn);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_speak_conllection);
        imageView.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rlCollect.addView(imageView);
        int size = DensityUtil.dip2px(this, 32);
        LayoutUtils.setLayoutParams(imageView, size, size);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_type);
        getJumpData();
        setView();
        setListener();
        sendRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so that anything already queued sees that the page is closing; then the
        // Handler queue is cleared, adapter playback is stopped and the recordings are deleted.
        isExit = true;
        handler.removeCallbacksAndMessages(null);
        if (topicTypeAdapter != null) {
            topicTypeAdapter.activityFinishStopPlay();
        }
        deleteRecordFile();
    }

    private void deleteRecordFile() {
        //删除录音文件夹下的内容
        File file = new File(GlobalUtil.USER_RECORD_PATH);
        // Removes the contents of USER_RECORD_PATH, so recordings made on this page do not survive
        // after it closes.
        FileUtil.deleteDirs(file);
    }

    // 停止并移除加载页面
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = this.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, for example when the request was interrupted, ends the method
        // here before grantResults[0] is read.
        if (grantResults == null || grantResults.length == 0) return;
        //判断权限是否通过
        switch (requestCode) {
            // Only requestCode 333 is handled, and only the first permission in the result decides
            // between the settings dialog and the success toast.
            case 333:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //弹出提示框
                    showDialog(getResources().getString(R.string.recording_without_permission));
                } else {
                    ToastUtil.show(this, "您可以开心的录音了~");
                }
                break;
            default:
                break;
        }
    }

    //提示去设置界面，打开权限
    private void showDialog(String hint) {
        // The dialog cannot be dismissed by tapping outside, so the user must pick either the
        // settings screen or cancel.
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(hint)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(TopicTypeActivity.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (topicTypeAdapter != null) {
            // Lets the adapter react to the page leaving the screen; the adapter is null until the
            // first successful reply, hence the check.
            topicTypeAdapter.onStop();
        }
    }


}
