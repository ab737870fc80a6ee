/*
 * Lets the user make material. It shows a loading overlay and then posts a request carrying the
 * user's token. The response decides the tabs: the tutorial tab is always present, and the task
 * square and my task tabs are added only when auditPermit is "0". Return code 0003 leads to a
 * login popup, and any other non-success code shows an error toast. A registered broadcast
 * receiver passes setId and dynamicStatus to the task fragments so they can refresh an item.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.MaterialTutorialFragment;
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.MyTaskFragment;
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.TaskSquareFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import app.store.JsonStore;

/**
 * 制作素材
 */
public class MaterialMainActivity extends BaseBlackStatusActivity implements View.OnClickListener {
    private ImageView iv_return;
    private XTabLayout tab;
    private ViewPager vp;
    private TextView tv_todo;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyReceiver receiver;
    /**
     * Set to null by stopPageLoading after the first response, so later calls on it are skipped.
     */
    private PageLoadingView loadingView;
    /**
     * Stays null until a "0000" response builds the pages.
     */
    private ArrayList<Fragment> fragmentList;
    private static final int GET_COURSE = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A failed request (what = -1) passes the loading view and the arg1 code to
                    // NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.show(MaterialMainActivity.this, R.string.network_error);
                    break;
                case GET_COURSE:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    private void initView() {
        // The loading overlay is added to fl_parent, covering the content until a response
        // arrives.
        loadingView = new PageLoadingView(this);
        loadingView.setContentBackground(getResources().getColor(R.color.black_11));
        loadingView.startLoading();
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        iv_return = findViewById(R.id.iv_return);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_todo = findViewById(R.id.tv_todo);
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        tv_title.setText("素材制作");
    }

    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Sent with encoded parameters and a decoded result, and the true flag; the reply is
            // posted to handler with what = GET_COURSE.
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/element/getCourse", handler, GET_COURSE, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String response) {
        // The overlay is removed for every response, whether it is a success or an error.
        stopPageLoading();
        LogUtil.e("素材:" + response);
        JsonStore jsonStore = new JsonStore(response);
        if ("0000".equals(jsonStore.getRtCode())) {
            //0:表示用户有审核权限，即有任务广场和我的任务两个tab,1：代表没有审核权限
            String auditPermitStr = "1";
            if (jsonStore.getPojoValue("auditPermit") != null) {
                auditPermitStr = jsonStore.getPojoValue("auditPermit").toString();
            }
            // outList is turned back into a JSON string so it can go into a Bundle; a null list
            // becomes "[]".
            String dataList = "[]";
            if (jsonStore.getOutList() != null) {
                dataList = new Gson().toJson(
                        jsonStore.getOutList());
            }
            // For example, auditPermit "0" gives three tabs, while "1" or a missing value gives
            // only the tutorial tab.
            setFragment("0".equals(auditPermitStr), dataList);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            // The login popup is anchored to vp.
            new LoginPopupWindow(this).show(vp);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    private void setFragment(boolean auditPermit, String dataList) {
        // Titles and fragments are filled in parallel, so each tab lines up with its page.
        fragmentList = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("制作教程");
        Fragment fragment = new MaterialTutorialFragment();
        Bundle bundle = new Bundle();
        // The tutorial fragment gets the list JSON as its "data" argument.
        bundle.putString("data", dataList);
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        if (auditPermit) {
            titles.add("任务广场");
            titles.add("我的任务");
            fragmentList.add(new TaskSquareFragment());
            fragmentList.add(new MyTaskFragment());
        }
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
        // With at most three pages, a limit of 3 keeps all of them alive.
        vp.setOffscreenPageLimit(3);
    }

    private void setListener() {
        iv_return.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                sendRequest();
            }
        });
    }

    private void setReceiver() {
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //刷新数据状态的广播
        intentFilter.addAction(MyReceiver.SUBMIT_ITEM_REFRESH);
        // Only the SUBMIT_ITEM_REFRESH action is received.
        registerReceiver(receiver, intentFilter);
    }

    public static void start(Context context) {
        // Unlike the other start helpers, a null context is not checked here.
        Intent intent = new Intent(context, MaterialMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.iv_return:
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
        sendRequest();
        // The receiver is registered after the request is sent, so a broadcast can arrive before
        // the pages exist; onReceive handles that case.
        setReceiver();
    }

    /**
     * Removes the overlay and clears the field, so any later call does nothing.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        if (receiver != null) {
            // Pairs with registerReceiver in setReceiver.
            unregisterReceiver(receiver);
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        /**
         * Action string for the broadcast that refreshes one item's state.
         */
        private final static String SUBMIT_ITEM_REFRESH = "refresh_item";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || fragmentList == null) return;
            // The extras may be null and are passed on unchanged.
            String setId = intent.getStringExtra("setId");
            String dynamicStatus = intent.getStringExtra("dynamicStatus");
            // fragmentList is assigned by setFragment, after a "0000" response; before that the
            // broadcast is ignored.
            for (Fragment fragment : fragmentList) {
                // Only the task square and my task pages are refreshed; the tutorial page ignores
                // the broadcast.
                if (fragment instanceof TaskSquareFragment) {
                    ((TaskSquareFragment) fragment).refreshItem(setId, dynamicStatus);
                } else if (fragment instanceof MyTaskFragment) {
                    ((MyTaskFragment) fragment).refreshItem(setId, dynamicStatus);
                }
            }
        }
    }
}
