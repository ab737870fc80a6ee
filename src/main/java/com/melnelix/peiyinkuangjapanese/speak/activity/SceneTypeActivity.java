/*
 * Shows the list of scene categories for one language, plus a button that opens the user's
 * collection. onCreate reads "languageId", builds the views, wires the listeners and posts a
 * request. The reply comes back to the Handler as what 1 (response body), 0 (failure) or -1 (error
 * code in arg1). A "0000" reply with a non-empty list removes the loading view and fills the
 * RecyclerView; an empty list shows the no-content view, and any other code shows a toast. The
 * loading view's reload click repeats the same request.
 */
package com.melnelix.peiyinkuangjapanese.speak.activity;

import android.annotation.SuppressLint;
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
import com.melnelix.peiyinkuangjapanese.speak.adapter.SceneTypeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import network.ApiResponse;

/**
 * 场景类别
 */

public class SceneTypeActivity extends BaseWhiteStatusActivity {
    private RecyclerView recyclerView;
    /**
     * Full-screen loading overlay. hideLoading sets it to null, so later code checks it for null.
     */
    private PageLoadingView loadingView;
    private RelativeLayout btnContainer;
    /**
     * Sent as the only request parameter; it is null if the intent lacks the extra.
     */
    private String languageId;

    private void readIntentArgs() {
        Intent intent = getIntent();
        languageId = intent.getStringExtra("languageId");
    }

    private void requestScenes() {
        try {
            ApiResponse baseModel = new ApiResponse();
            baseModel.put("languageId", languageId);
            // Passes handler with what code 1, so the reply body reaches showScenes through
            // handleMessage.
            HttpUtil.sendPost(baseModel.buildParams(), "https://api.dubbing.example/api/app/speak/tongueScene", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showScenes(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        // Only code "0000" counts as success.
        if ("0000".equals(apiResponse.getCode())) {
            List list = apiResponse.getList();
            if (list != null && list.size() != 0) {
                hideLoading();
                SceneTypeAdapter adapter = new SceneTypeAdapter(this, list);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setHasFixedSize(true);
                // The 14dp gap is converted to pixels for this screen's density.
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, true));
                recyclerView.setAdapter(adapter);
            } else {
                if (null != loadingView) {
                    loadingView.showNoContentView(true, -1, "");
                }
            }
        } else {
            // hideLoading also removes the overlay on a failed code, so no reload button remains.
            ToastUtil.show(this, R.string.data_load_error);
            hideLoading();
        }
    }

    /**
     * what 1 carries the body, 0 a failure object that may be null, and -1 an error code in arg1
     * that is handed to NetRequestFailManager together with the loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//类别
                    showScenes(msg.obj.toString());
                    break;
                }

                case 0: {
                    if (null != msg.obj) {
                        LogUtil.e("failure=" + msg.obj.toString());
                    }
                    ToastUtil.show(SceneTypeActivity.this, R.string.network_error);
                    break;
                }

                case -1: {
                    int code = msg.arg1;
                    // Constructed only for its effect on loadingView; the instance is not kept.
                    new NetRequestFailManager(loadingView, code);
                    break;
                }
            }
        }
    };

    private void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout parentView = findViewById(R.id.fl_parent);
        parentView.addView(loadingView);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("选择类别");
        recyclerView = findViewById(R.id.rcv);
        btnContainer = findViewById(R.id.rl_btn);
        ImageView icon = new ImageView(this);
        // The collect icon is added in code into the rl_btn container, and that container takes
        // the click.
        icon.setImageResource(R.mipmap.icon_collect_dub_detail);
        btnContainer.addView(icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_type);
        // Order matters: languageId must be read before requestScenes, and initViews must create
        // loadingView and btnContainer before setListener uses them.
        readIntentArgs();
        initViews();
        setListener();
        requestScenes();
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentView = findViewById(R.id.fl_parent);
            parentView.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void setListener() {
        btnContainer.setOnClickListener(v -> {
            // An empty user id means no one is logged in, so a login popup anchored to the button
            // is shown instead of opening MyCollectActivity with argument 2.
            String userId = SettingUtil.getUserInfo(getApplicationContext()).getUserId();
            if (TextUtils.isEmpty(userId)) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(SceneTypeActivity.this);
                loginPopupWindow.show(v);
            } else {
                startActivity(MyCollectActivity.createIntent(SceneTypeActivity.this, 2));
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestScenes();
            }
        });
    }
}
