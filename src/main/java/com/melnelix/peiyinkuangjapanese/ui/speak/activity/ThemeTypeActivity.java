/*
 * Shows the list of topics for one scene: the scene id arrives as an Intent extra, is posted to
 * the server, and the reply comes back through the Handler, whose TONGUE_TOPIC branch hands the
 * text to setData. onCreate runs in a fixed order: read extras, build views and the full-screen
 * loading overlay, attach listeners, then send the request. The overlay stays until setData finds
 * a non-empty list or a non-success code, and then stopPageLoading removes it and clears
 * loadingView. While the overlay is up, its reload button re-sends the same request, and the
 * collect button either opens the login popup or the collection screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.speak.adapter.ThemeTypeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

/**
 * @TyPeAction : 主题类型
 **/
public class ThemeTypeActivity extends BaseWhiteStatusActivity {

    /**
     * Intent extra key that getJumpIntent writes and getJumpData reads back; both sides must use
     * this constant for the scene id to arrive.
     */
    private static final String SCENE_ID = "SCENE_ID";
    private static final int TONGUE_TOPIC = 1;//口语话题
    //加载页面
    private PageLoadingView loadingView;
    private String sceneId;
    private RecyclerView rcv;
    private RelativeLayout rlCollect;

    /**
     * Dispatches on msg.what: TONGUE_TOPIC is the request code passed to HttpUtil in sendRequest
     * and carries the response text in obj, 0 is treated as a network failure, and -1 as a request
     * error whose arg1 is passed on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //网络请求成功
                case TONGUE_TOPIC:
                    // obj is assumed non-null here, since the text is parsed straight away by
                    // setData.
                    setData(msg.obj.toString());
                    break;
                //网络请求失败
                case 0:
                    if (msg.obj != null) {
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    ToastUtil.show(ThemeTypeActivity.this, R.string.network_error);
                    break;
                //网络请求错误
                case -1:
                    // The error is handed to NetRequestFailManager together with the current
                    // loadingView, which is null once stopPageLoading has already run.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * @return 返回一个简化jump
     */
    public static Intent getJumpIntent(Context context, String sceneId) {
        Intent intent = new Intent(context, ThemeTypeActivity.class);
        intent.putExtra(SCENE_ID, sceneId);
        return intent;
    }

    /**
     * @TyPeAction : 拿到需要的数据
     * void
     */
    private void getJumpData() {
        // Stays null when the activity was started with an Intent that lacks this extra;
        // sendRequest then puts that null into the request body.
        sceneId = getIntent().getStringExtra(SCENE_ID);
    }

    private void sendRequest() {
        try {
            // The body holds only the scene id and the current time; the reply is delivered later
            // on the Handler as message TONGUE_TOPIC, not returned here.
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("sceneId", sceneId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/speak/selectTopics", handler, TONGUE_TOPIC, true, getTag());
        } catch (Exception e) {
            // Any exception while building or sending is printed and otherwise ignored, so the
            // loading overlay keeps showing.
            e.printStackTrace();
        }
    }

    private void setData(String jsonStr) {
        JsonStore jsonStore = new JsonStore(jsonStr);
        String rtCode = jsonStore.getRtCode();
        // Only a return code equal to code0000 counts as success; any other code shows a toast and
        // removes the overlay, leaving the list empty.
        if (JsonStore.code0000.equals(rtCode)) {
            List list = jsonStore.getOutList();
            // The overlay is removed only when there is at least one item; a null or empty list
            // keeps it and turns it into the no-content view, which returns before any adapter is
            // set.
            if (list != null && list.size() != 0) {
                stopPageLoading();
            } else {
                if (loadingView != null)
                    loadingView.showNoContentView(true, -1, "");
                return;
            }
            ThemeTypeAdapter themeTypeAdapter = new ThemeTypeAdapter(this, list);
            // The adapter is created anew on each successful reply, so a repeated request replaces
            // the previous list instead of appending to it.
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(this));
            rcv.setAdapter(themeTypeAdapter);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            stopPageLoading();
        }
    }

    private void setListener() {
        rlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SettingUtil.getUserId();
                // An empty or null user id is treated as logged out, and the login popup is
                // anchored on the clicked button.
                if(TextUtils.isEmpty(userId)){
                    new LoginPopupWindow(ThemeTypeActivity.this).show(v);
                } else {
                    startActivity(MyCollectActivity.getJumpIntent(ThemeTypeActivity.this, 2));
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
        FrameLayout flParent = findViewById(R.id.fl_parent);
        // The overlay is added on top of the content of fl_parent, so it hides the list until
        // stopPageLoading removes it.
        flParent.addView(loadingView);
        TextView title = findViewById(R.id.titleTt);
        title.setText("选择话题");
        rcv = findViewById(R.id.rcv);
        rlCollect = findViewById(R.id.rl_btn);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_speak_conllection);
        imageView.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rlCollect.addView(imageView);
        int size = DensityUtil.dip2px(this, 32);
        // The icon is sized to 32dp converted to pixels, so it has the same physical size on any
        // screen density.
        LayoutUtils.setLayoutParams(imageView, size, size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_type);
        // setView must run before setListener because it assigns loadingView and rlCollect, and
        // sendRequest runs last so the overlay is already visible while the reply is awaited.
        getJumpData();
        setView();
        setListener();
        sendRequest();
    }

    // 停止并移除加载页面
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Setting loadingView to null at the end makes every later call a no-op, and it also stops
        // setData from touching an overlay that is already gone.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = this.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
