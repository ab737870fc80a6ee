/*
 * Shows, as a list, the topics of one scene, identified by the scene id passed through
 * createIntent. onCreate reads the id, builds the views, attaches listeners and then requests the
 * topics. The reply is posted to the Handler as message 1 and turned into a ThemeTypeAdapter over
 * the raw objects. A PageLoadingView covers the list until data arrives. An icon button added to
 * rl_btn opens the collection screen, or a login popup when no user is signed in.
 */
package com.melnelix.peiyinkuangjapanese.speak.activity;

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
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.speak.adapter.ThemeTypeAdapter;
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

import network.ApiResponse;

/**
 * @Describe 选择话题页面
 */
public class ThemeTypeActivity extends BaseWhiteStatusActivity {

    //Intent的key值
    private static final String TAG_SCENE_ID = "SCENE_ID";

    //控件
    private RelativeLayout btnLayout;
    private RecyclerView recyclerView;
    private PageLoadingView loadingView;

    //变量
    private String sceneId;

    /**
     * getStringExtra returns null if the activity was started without createIntent's extra, and
     * that null is then put into the request as sceneId.
     */
    private void readSceneId() {
        Intent intent = getIntent();
        sceneId = intent.getStringExtra(TAG_SCENE_ID);
    }

    /**
     * Builds the intent that opens this page. The scene id is stored under TAG_SCENE_ID, which
     * readSceneId reads back.
     */
    public static Intent createIntent(Context context, String sceneId) {
        Intent intent = new Intent(context, ThemeTypeActivity.class);
        intent.putExtra(TAG_SCENE_ID, sceneId);
        return intent;
    }

    /**
     * Routes HttpUtil results. 1 is the topic list. 0 is a failed request, which only logs and
     * toasts and leaves the loading view in place. -1 passes the loading view and arg1 to
     * NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0: // 网络请求失败
                    if (msg.obj != null) {
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    ToastUtil.show(ThemeTypeActivity.this, R.string.network_error);
                    break;
                case 1:
                    parseTopics(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the scene id and current time, and the reply comes back as message 1. It is called
     * from onCreate and from the reload button. Build or send exceptions are only printed.
     */
    private void requestTopics() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("sceneId", sceneId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.speakapp.example/api/app/v1/speak/selectTopics",
                    handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseTopics(String json) {
        ApiResponse apiResponse = new ApiResponse(json);
        if ("0000".equals(apiResponse.getCode())) {
            List<Object> objectList = apiResponse.getList();
            if (objectList != null && objectList.size() != 0) {
                hideLoading();
                // A new adapter and layout manager are set on every successful non-empty reply.
                ThemeTypeAdapter adapter = new ThemeTypeAdapter(this, objectList);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
            } else {
                // With no topics, the loading view switches to its no-content state with an empty
                // message and stays in place, so the reload listener remains reachable.
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "");
                }
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            hideLoading();
        }
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        // Removes the overlay once and sets the field to null, so later calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout flParent = findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        //设置标题
        TextView tvTitle = findViewById(R.id.titleTt);
        tvTitle.setText("选择话题");
        btnLayout = findViewById(R.id.rl_btn);
        recyclerView = findViewById(R.id.rcv);
        // Builds the collection button in code: a centered icon on an oval gray background, sized
        // 32 dp square inside rl_btn.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_speak_conllection);
        imageView.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btnLayout.addView(imageView);
        int hw = DensityUtil.dip2px(this,32);
        LayoutUtils.setLayoutParams(imageView, hw, hw);
    }

    private void setListener() {
        // An empty user id is treated as not logged in, and a login popup is shown anchored at the
        // button. Otherwise MyCollectActivity is opened with argument 2.
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经登录
                if (TextUtils.isEmpty(SettingUtil.getUserId())) {
                    new LoginPopupWindow(ThemeTypeActivity.this).show(v);
                } else {
                    startActivity(MyCollectActivity.createIntent(ThemeTypeActivity.this, 2));
                }
            }
        });

        // This must run while loadingView exists, which is right after initViews creates it.
        // Reload re-sends the same scene request.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestTopics();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_type);

        // Order matters: sceneId must be read before requestTopics uses it, and setListener needs
        // the button and loading view that initViews creates.
        readSceneId();
        initViews();
        setListener();
        requestTopics();
    }
}
