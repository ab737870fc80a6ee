/*
 * Shows the statements of one speaking topic. onCreate reads the topic id from the launching
 * Intent, builds the views under a loading overlay, wires the listeners and posts the statements
 * request. HttpUtil delivers the result to the Handler. A successful reply fills a
 * TopicTypeAdapter, and 3 seconds later the login and trial status are checked. The shared fields
 * playStatus, adapter and destroyed link those steps. onStop stops adapter audio, and onDestroy
 * releases the adapter and deletes the recording cache directory.
 */
package com.melnelix.peiyinkuangjapanese.speak.activity;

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
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.speak.adapter.TopicTypeAdapter;
import com.melnelix.peiyinkuangjapanese.speak.model.TopicEntity;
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

import v3.ApiResponse;

public class TopicTypeActivity extends BaseWhiteStatusActivity {

    /**
     * Null when the Intent lacks the "topic_id" extra. It is sent as-is in every statements
     * request.
     */
    private String topicId;
    private TopicTypeAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout buttonLayout;
    private PageLoadingView loadingView;

    /**
     * Holds the "isPlay" value of the latest "0000" reply and is null before that.
     * checkUserAndPlay compares it with "0".
     */
    private String playStatus;

    /**
     * The what values come from HttpUtil. The success code 1 is the one loadStatements passes. 0
     * shows a network-error toast, and -1 hands arg1 to NetRequestFailManager together with the
     * loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showStatements(msg.obj.toString());

                    // The delayed check still runs if the activity finishes within the 3000 ms,
                    // which is why checkUserAndPlay tests destroyed before touching the UI.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkUserAndPlay();
                        }
                    }, 3000);

                    break;

                case 0:
                    ToastUtil.show(TopicTypeActivity.this, R.string.network_error);
                    break;

                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);

                    break;
            }
        }
    };

    /**
     * Set only in onDestroy. The delayed login/trial check reads it so it skips dialogs and popups
     * on a dead activity.
     */
    private boolean destroyed = false;

    private void clearRecordCache() {
        /*清除录音缓存*/
        File file = new File(GlobalUtil.USER_RECORD_PATH);
        // Removes the whole recording directory, not just files from this screen.
        FileUtil.deleteDirs(file);
    }

    private void readTopicId() {
        topicId = getIntent().getStringExtra("topic_id");
    }

    /**
     * The extra key must match the one readTopicId reads, or topicId ends up null.
     */
    public static Intent createIntent(Context context, String topicId) {
        Intent intent = new Intent(context, TopicTypeActivity.class);
        intent.putExtra("topic_id", topicId);
        return intent;
    }

    //检查用户登录状态
    private void checkUserAndPlay() {
        String userId = SettingUtil.getUserInfo(this).getUserId();
        // A null or empty user id counts as logged out.
        if (userId == null || "".equals(userId)) {
            if (destroyed) {
                return;
            }
            ToastUtil.show(this, "你还没有登录，请先登录~");
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            // The popup is anchored to the list, since the check runs from a delayed task with no
            // clicked view.
            loginPopupWindow.show(recyclerView);
        } else {
            //检查是否试用过
            if ("normal".equals(SettingUtil.getUserInfo(this).getIdentity())) {
                if (!destroyed && "normal".equals(SettingUtil.getUserInfo(this).getIdentity())
                        && "0".equals(playStatus)) {
                    if (!destroyed && adapter != null) {
                        adapter.showTrialExpiredDialog();
                    }
                }
            }
        }
    }

    //加载场景
    private void loadStatements() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("topicId", topicId);
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());

            // The argument 1 becomes msg.what for the success message, and msg.obj carries the
            // decoded reply string that showStatements parses.
            HttpUtil.sendPostEncodeAndResultDecode(response.build(), "https://api.dubbing.example/api/app/v1/speak/selectStatements", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            // A failure while building the request is only printed, so the loading overlay keeps
            // spinning.
            e.printStackTrace();
        }
    }

    private void showStatements(String json) {
        ApiResponse response = new ApiResponse(json);
        if ("0000".equals(response.getStatus())) {
            List body = response.getList();
            // Read before the list is checked, so playStatus is updated even for an empty topic. A
            // missing "isPlay" key makes toString throw.
            playStatus = response.get("isPlay").toString();
            if (body == null || body.size() == 0) {
                if (loadingView != null) {
                    // The overlay is not removed here. The user sees the no-content state and can
                    // still tap reload.
                    loadingView.showNoContentView(true, -1, "");
                }
            } else {
                hideLoading();
                Gson gson = new Gson();
                // Round-trips the untyped list through JSON so Gson can rebuild it as TopicEntity
                // objects.
                List<TopicEntity> data = gson.fromJson(gson.toJson(body), new TypeToken<List<TopicEntity>>() {
                }.getType());

                adapter = new TopicTypeAdapter(this, data);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // Adds 14 dp spacing between rows. At density 3 that is 42 px.
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, true));
                recyclerView.setAdapter(adapter);
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            hideLoading();
        }
    }

    private void initViews() {
        // The overlay covers fl_parent until hideLoading removes it. setListener relies on it
        // existing.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);

        ((TextView) findViewById(R.id.titleTt)).setText("");
        recyclerView = findViewById(R.id.rcv);
        buttonLayout = findViewById(R.id.rl_btn);
        ImageView thumb = new ImageView(this);
        thumb.setImageResource(R.mipmap.icon_speak_conllection);
        thumb.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
        thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        buttonLayout.addView(thumb);
        // The button icon is a 32 dp square. At density 3 that is 96 × 96 px.
        int wh = DensityUtil.dip2px(this, 32);
        LayoutUtils.setLayoutParams(thumb, wh, wh);

        //去掉修改动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    //显示权限不足的提示
    private void showPermissionDialog(String msg) {
        // Non-cancelable, so the dialog closes only through one of its two buttons.
        DoubleChoiceDialog dialog = new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(msg)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //跳转到权限设置界面
                        PermissionUtils.jumpToSetting(TopicTypeActivity.this);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    //隐藏加载界面
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        // The null check makes repeat calls harmless. After the first call, loadingView is null
        // and later code must not assume the overlay exists.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Must run after initViews, because it dereferences buttonLayout and loadingView without null
     * checks.
     */
    private void setListener() {
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login popup anchored at the tapped button. Logged-in
                // users open the collection screen with the argument 2.
                if (TextUtils.isEmpty(SettingUtil.getUserInfo(getApplicationContext()).getUserId())) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(TopicTypeActivity.this);
                    loginPopupWindow.show(v);
                } else {
                    startActivity(MyCollectActivity.createIntent(TopicTypeActivity.this, 2));
                }
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // A reload repeats the same request, and its result again arrives on the handler
                // as what 1.
                loadStatements();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: topicId must be read before the request is built, and views must
        // exist before listeners are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_type);
        readTopicId();
        initViews();
        setListener();
        loadStatements();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super so that any pending delayed check sees it and exits early.
        destroyed = true;
        if (adapter != null) {
            adapter.release();
        }
        clearRecordCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, so no toast or dialog appears.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // Only request code 333 is handled, and only grantResults[0] is checked. A denial
            // offers a jump to the app's permission settings.
            case 333:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(this, "您可以开心的录音了~");
                } else {
                    //失败
                    showPermissionDialog(getResources().getString(R.string.recording_without_permission));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            // Playback is stopped whenever the screen leaves view, not only on destroy.
            adapter.stopAudio();
        }
    }
}
