/*
 * Lets the user choose who may comment on their content. The current choice arrives as an intent
 * extra; when the extra is absent (sentinel -2), it is fetched from the server instead. Either
 * way, setAdapter then lists the options from item_comment_setting with that choice marked.
 * Picking an option stores it in permitIden and posts it to the server. Each reply comes back on
 * the Handler, which hides the loading dialog and dispatches on msg.what: success posts an
 * OnCommentSettingEvent on EventBus, and failure resets the adapter's selection.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.CommentSettingListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论设置页面
 */
public class CommentSettingActivity extends BaseWhiteStatusActivity {

    private RecyclerView rcv;
    private LoadingMoreDialog2 dialog2;
    private CommentSettingListAdapter adapter;
    /**
     * Current permission value. -2 means not yet known, and option position 4 is stored as -1.
     */
    private int permitIden;
    private static final int SET_USER_COMMENT_PERMIT = 0x01;
    private static final int SELECT_USER_COMMENT_PERMIT = 0x02;
    /**
     * Every message first hides the loading dialog and then branches. The two request codes parse
     * msg.obj as a JSON reply, 0 shows a network-error toast, and -1 reports failure and resets
     * the list selection.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false, "");
            switch (msg.what) {
                case SET_USER_COMMENT_PERMIT:
                    setSettingResult(msg.obj.toString());
                    break;
                case SELECT_USER_COMMENT_PERMIT:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    ToastUtil.showToast("设置失败!");
                    resetData();
                    break;
            }
        }
    };

    /**
     * Pass -2 to make the screen load the current value from the server rather than use one from
     * the caller.
     */
    public static void start(Context context, int permitIden){
        if (null == context) return;
        Intent intent = new Intent(context, CommentSettingActivity.class);
        intent.putExtra("permitIden", permitIden);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_setting);
        // The default -2 is the sentinel setData checks, so a missing extra leads to sendRequest.
        permitIden = getIntent().getIntExtra("permitIden", -2);
        initView();
        setData();
    }

    private void initView(){
        rcv = findViewById(R.id.rcv);
    }

    private void setData(){
        if (permitIden == -2) {
            sendRequest();
        } else {
            setAdapter();
        }
    }

    private void resetData(){
        if (null != adapter){
            adapter.refreshIndex(-2);
        }
    }

    private void setAdapter(){
        // Only the first call builds and attaches the adapter. Later calls leave the existing list
        // and its selection untouched.
        if (adapter == null){
            String[] commentSettingArray = getResources().getStringArray(R.array.item_comment_setting);
            adapter = new CommentSettingListAdapter(CommentSettingActivity.this, commentSettingArray);
            adapter.setIndex(permitIden);
            adapter.setClickListener(position -> {
                // Position 4 is sent as -1, while positions 0 to 3 are sent unchanged; for
                // example, tapping position 2 sends permitIden 2.
                if (position == 4){
                    position = -1;
                }
                // permitIden is updated before the request, so the value carried by the success
                // event is the one just chosen.
                permitIden = position;
                sendSettingRequest();
            });
            rcv.setLayoutManager(new LinearLayoutManager(this));
            rcv.setHasFixedSize(true);
            rcv.setAdapter(adapter);
        }
    }

    /**
     * 获取评论设置
     */
    private void sendRequest() {
        showLoadingDialog(true, "");
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Sends only the token and the current time. The reply is delivered to the handler
            // under SELECT_USER_COMMENT_PERMIT.
            HttpUtil.sendPostEncode(json.toJson(), "https://api.server.example/api/app/v1/setting/selectUserCommentPermit", handler, SELECT_USER_COMMENT_PERMIT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置评论设置
     */
    private void sendSettingRequest() {
        showLoadingDialog(true, "");
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("permitIden", permitIden);
            HttpUtil.sendPostEncode(json.toJson(), "https://api.server.example/api/app/v1/setting/setUserCommentPermit", handler, SET_USER_COMMENT_PERMIT, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            // Hides the dialog when building or sending the request throws.
            showLoadingDialog(false, "");
        }
    }

    /**
     * The dialog is created lazily on the first show. A hide request before any dialog exists does
     * nothing, and nothing at all happens once the activity is finishing. A non-empty msg replaces
     * the default title, and show is skipped if the dialog is already visible.
     */
    private void showLoadingDialog(boolean isShow,String msg){
        if (isFinishing()) return;
        if ((isShow || null != dialog2)){
            if(null == dialog2){
                dialog2 = new LoadingMoreDialog2(CommentSettingActivity.this, R.style.loadDialog);
                dialog2.setDarkTheme(true);
                dialog2.setTitle("  处理中~  ");
            }
            if (isShow){
                if (!TextUtils.isEmpty(msg)){
                    dialog2.setTitle(msg);
                }
                if (!dialog2.isShowing()){
                    dialog2.show();
                }
            } else {
                dialog2.dismiss();
            }
        }
    }

    private void setData(String result) {
        JsonStore store = new JsonStore(result);
        // code0000 means success. A reply without permitIden reads as -2, which shows an error
        // toast and closes the screen.
        if (JsonStore.code0000.equals(store.getRtCode())) {
            int permitId = store.getPojoTyped("permitIden", -2);
            if (permitId == -2){
                ToastUtil.showToast("打开失败，请稍后重试!");
                finish();
                return;
            }
            permitIden = permitId;
            setAdapter();
        } else  if (JsonStore.code0003.equals(store.getRtCode())) {
            new LoginPopupWindow(CommentSettingActivity.this).show(rcv);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    private void setSettingResult(String result){
        JsonStore store = new JsonStore(result);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            ToastUtil.showToast("设置成功");
            // Announces the new setting with the adapter's selected data and the numeric
            // permitIden.
            EventBus.getDefault().post(new OnCommentSettingEvent(adapter.getSelectData(), permitIden));
        } else  if(JsonStore.code0003.equals(store.getRtCode())) {
            new LoginPopupWindow(CommentSettingActivity.this).show(rcv);
            // resetData passes -2 to the adapter's refreshIndex after a login failure here, and
            // after other failures below.
            resetData();
        } else {
            ToastUtil.showLongToast(store.getRtNote());
            resetData();
        }
    }
}
