/*
 * Builds the material-making screen from a course request. A loading overlay covers the page while
 * the token-signed request runs, and the handler sends the decoded reply to handleCourseResponse.
 * That method removes the overlay and, on success, always creates a tutorial tab that receives the
 * reply data. Two task tabs are added only when auditPermit is "0". A "refresh_item" broadcast
 * receiver, alive from onCreate to onDestroy, passes item status changes to whichever task pages
 * exist.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.material.fragment.MaterialTutorialFragment;
import com.melnelix.peiyinkuangjapanese.material.fragment.MyTaskFragment;
import com.melnelix.peiyinkuangjapanese.material.fragment.TaskSquareFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import v3.ApiResponse;

/**
 * Description: 素材主页面
 */
public class MaterialMainActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    private ImageView returnView;
    private TextView todoView;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the pages of the current adapter. It is null until the first successful reply, and
     * RefreshReceiver reads it.
     */
    private ArrayList<Fragment> fragments;
    /**
     * The full-screen loading overlay, set to null once it has been removed.
     */
    private PageLoadingView loadingView;
    private RefreshReceiver refreshReceiver;

    @SuppressLint("WrongConstant")
    private void initView() {
        // The overlay is created in code, started, and added on top of fl_parent before the
        // request goes out.
        loadingView = new PageLoadingView(this);
        loadingView.setContentBackground(getResources().getColor(R.color.black_11));
        loadingView.startLoading();
        FrameLayout flParent = findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        returnView = findViewById(R.id.iv_return);
        TextView title = findViewById(R.id.tv_title);
        todoView = findViewById(R.id.tv_todo);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
        title.setText("素材制作");
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        returnView.setOnClickListener(this);
        todoView.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {//重新加载点击监听器
                // Reloading repeats the same course request.
                requestCourses();
            }
        });
    }

    /**
     * 请求素材制作信息
     */
    private void requestCourses() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            // The request carries the user's token and the current time.
            apiResponse.put("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // Message code 1 is the one the handler treats as the decoded reply.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.service.example/api/app/v1/element/getCourse", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理返回结果
     */
    private void handleCourseResponse(String result) {
        // The overlay is removed whatever code the reply carries.
        removeLoadingView();
        LogUtil.e("素材:" + result);
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            // A missing auditPermit counts as "1", and only "0" enables the task tabs. For
            // example, auditPermit "0" gives three tabs, while a missing field gives one.
            String auditFlag = apiResponse.get("auditPermit") == null ? "1" : apiResponse.get("auditPermit").toString();
            boolean isCanAudit = "0".equals(auditFlag);
            // The data part is turned back into JSON text for the tutorial page, or "[]" when it
            // is absent.
            String tutorialData = apiResponse.getData() == null ? "[]" : new Gson().toJson(apiResponse.getData());
            setupTabs(isCanAudit, tutorialData);
        } else if (ApiResponse.PERMISSION_ERROR_CODE.equals(apiResponse.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(this).show(viewPager);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * 初始化选项卡目录
     */
    private void setupTabs(boolean isCanAudit, String data) {
        ArrayList<String> titles = new ArrayList<>();
        // A new list replaces the field, so RefreshReceiver forwards updates to this adapter's
        // pages.
        fragments = new ArrayList<>();
        titles.add("制作教程");
        Fragment materialTutorialFragment = new MaterialTutorialFragment();
        Bundle bundle = new Bundle();
        // The tutorial page gets the reply data under the "data" argument.
        bundle.putString("data", data);
        materialTutorialFragment.setArguments(bundle);
        fragments.add(materialTutorialFragment);
        if (isCanAudit) {
            titles.add("任务广场");
            titles.add("我的任务");
            fragments.add(new TaskSquareFragment());
            fragments.add(new MyTaskFragment());
        }
        // Titles and fragments are added in pairs, so each tab's title lines up with its page.
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        //设置预加载
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the return icon is handled here; it closes the screen.
            case R.id.iv_return: //返回键
                finish();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_main);
        initView();
        setListener();
        requestCourses();
        // The receiver is registered after the request is sent and stays registered until
        // onDestroy.
        registerRefreshReceiver();
    }

    /**
     * 注册刷新广播接收器
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_item");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is a no-op when a reply has already removed the overlay, because the field is null
        // by then.
        removeLoadingView();
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    /**
     * 移除加载进度框
     */
    private void removeLoadingView() {
        // The null check makes every call after the first a no-op.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * 刷新任务列表条目状态的接收器
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the tabs exist are ignored. After that, setId and
            // dynamicStatus go to each task page present, so when only the tutorial tab exists
            // nothing is updated.
            if (null != intent && null != fragments) {
                String setId = intent.getStringExtra("setId");
                String dynamicStatus = intent.getStringExtra("dynamicStatus");
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TaskSquareFragment) {
                        ((TaskSquareFragment) fragment).updateItemStatus(setId,dynamicStatus);
                    }else if (fragment instanceof MyTaskFragment){
                        ((MyTaskFragment) fragment).updateItemStatus(setId,dynamicStatus);
                    }
                }
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The decoded reply body arrives in msg.obj.
                    String result = msg.obj.toString();
                    handleCourseResponse(result);
                    break;
                case -1://失败处理
                    // Code -1 passes the overlay and the arg1 code to NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0://网络失败
                    // Code 0 shows the network error toast.
                    ToastUtil.show(MaterialMainActivity.this, R.string.network_error);
                    break;
            }
        }
    };
}
