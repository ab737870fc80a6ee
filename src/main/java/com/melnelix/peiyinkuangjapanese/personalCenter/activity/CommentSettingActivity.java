/*
 * Lets the user pick a comment-permission option from a list and saves it to the server. The
 * current code comes from the launching intent. A value of -2 means it is unknown, so it is
 * fetched with a load request before the list is built. Both requests post encoded JSON through
 * HttpUtil. Replies return on one Handler as what 2 for load and 1 for save, which hides the
 * loading dialog and dispatches them. A successful save is posted on EventBus.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.OnCommentSettingEvent;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.CommentSettingListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.greenrobot.eventbus.EventBus;

import v3.ApiResponse;

public class CommentSettingActivity extends BaseWhiteStatusActivity {

    private CommentSettingListAdapter adapter;
    /**
     * Holds the permission code sent to the server; -2 means not yet known, and -1 stands for the
     * list's fifth row.
     */
    private int permitIden;
    private LoadingMoreDialog2 loadingDialog;

    private RecyclerView recyclerView;

    /**
     * Every message hides the loading dialog first, whatever its code; codes 1 and 2 are the what
     * values given to the save and load requests.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false, "");
            switch (msg.what) {
                // Treated as a failed setting, and the list selection is reset as well.
                case -1:
                    ToastUtil.showToast("设置失败!");
                    clearAdapterSelection();
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1://保存
                    handleSaveResponse(msg.obj.toString());
                    break;
                case 2://获取
                    handleLoadResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void setPermitAndSave(int position) {
        // The row index becomes the code directly, except index 4, which becomes -1. For example,
        // tapping the second row saves 1 and tapping the fifth saves -1.
        if(position==4)position=-1;
        permitIden = position;
        savePermit();
    }

    private void clearAdapterSelection() {
        // The adapter is null while the load is still pending or after it failed, so there is no
        // selection to reset.
        if (adapter != null)
            adapter.setSelectedPosition(-2);
    }

    private void loadPermit() {
        showLoading(true, "");
        try {
            ApiResponse jsonStr = new ApiResponse();
            jsonStr.put("token", SettingUtil.getUserToken());
            jsonStr.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply arrives as what 2 and goes to handleLoadResponse.
            HttpUtil.sendPostEncode(jsonStr.toJsonString(), "https://api.example/api/app/v1/setting/selectUserCommentPermit",
                    handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePermit() {
        showLoading(true, "");
        try {
            ApiResponse jsonStr = new ApiResponse();
            jsonStr.put("token", SettingUtil.getUserToken());
            jsonStr.put("currentTime", GlobalUtil.getCurrentTime());
            jsonStr.put("permitIden", permitIden);
            // The reply arrives as what 1 and goes to handleSaveResponse.
            HttpUtil.sendPostEncode(jsonStr.toJsonString(), "https://api.example/api/app/v1/setting/setUserCommentPermit",
                    handler, 1, true, getRequestTag());
        } catch (Exception e) {
            // The dialog is hidden here because the handler may never receive a message to hide
            // it.
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    //构建适配器并加载评论设置
    private void setupAdapter(){
        // The null guard builds the list only once; a later call keeps the existing adapter and
        // its selection.
        if (adapter == null) {
            String[] data = getResources().getStringArray(R.array.item_comment_setting);
            adapter = new CommentSettingListAdapter(CommentSettingActivity.this, data);
            // Marks the row matching the current code, so permitIden must be known before this
            // runs.
            adapter.setDefaultPosition(permitIden);
            adapter.setOnItemClickListener(this::setPermitAndSave);
            recyclerView.setLayoutManager(new LinearLayoutManager(CommentSettingActivity.this));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initData(){
        // A value of -2 means the intent carried no usable code, so building the list waits until
        // the server supplies one.
        if(permitIden==-2)loadPermit();//当permitIden为-2时
        else setupAdapter();//permitIden有了值之后即为-2之外的所有值
    }

    private void handleLoadResponse(String str) {
        ApiResponse response=new ApiResponse(str);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            // A missing permitIden field also yields -2, so a success reply without that field
            // closes the screen.
            int permit = response.getInt("permitIden", -2);
            if (permit == -2) {
                ToastUtil.showToast("打开失败，请稍后重试!");
                finish();
            } else {
                permitIden = permit;
                setupAdapter();
            }
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getCode())) {
            // The login popup is anchored on recyclerView, which initView must already have bound.
            new LoginPopupWindow(CommentSettingActivity.this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void handleSaveResponse(String str) {
        ApiResponse response=new ApiResponse(str);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            ToastUtil.showToast("设置成功");
            // The adapter is non-null here, because a save is only started from a row click.
            EventBus.getDefault().post(new OnCommentSettingEvent(adapter.getSelectedItem(), permitIden));
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getCode())) {
            new LoginPopupWindow(CommentSettingActivity.this).show(recyclerView);
            clearAdapterSelection();
        } else {
            ToastUtil.showLongToast(response.getMessage());
            clearAdapterSelection();
        }
    }

    private void showLoading(boolean show, String tip) {
        // Skips dialog work while the activity is closing.
        if (isFinishing())
            return;
        // A hide request never creates a dialog that was never shown.
        if (!show && loadingDialog == null)
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setDarkTheme(true);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty tip keeps the current title, which starts as the default set when the
            // dialog is created.
            if (!TextUtils.isEmpty(tip))
                loadingDialog.setTitle(tip);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else
            loadingDialog.dismiss();
    }

    /**
     * Passing -2 makes the screen fetch the current code itself.
     */
    public static void start(Context context, int permitIden) {
        if (context == null)
            return;
        Intent intent = new Intent(context, CommentSettingActivity.class);
        intent.putExtra("permitIden", permitIden);
        context.startActivity(intent);
    }

    private void initView(){
        recyclerView = findViewById(R.id.rcv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_setting);
        permitIden = getIntent().getIntExtra("permitIden", -2);
        // initView must run before initData, because setupAdapter and the login popup both use
        // recyclerView.
        initView();
        initData();
    }
}
