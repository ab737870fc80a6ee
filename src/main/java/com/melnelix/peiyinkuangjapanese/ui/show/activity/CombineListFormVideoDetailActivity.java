/*
 * Shows lists tied to one video, split into tabs with one tab per rule returned by the server. The
 * launcher passes the video id, name and cover path as extras. On create, a loading overlay covers
 * the page while the first page of results is requested. The reply supplies the rule list, which
 * becomes one fragment per tab, plus the first page of rows and the total count, which both go to
 * the first tab. Fragments later call updateTitle to show their own counts.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.CombineListFromVideoDetailFragment;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class CombineListFormVideoDetailActivity extends BaseWhiteStatusActivity {
    private XTabLayout tab;
    private ViewPager vp;

    private String videoId;
    private String videoName;
    private String coverPath;
    private UserDubViewPagerAdapter userDubViewPagerAdapter;
    private List<String> titleList;
    private PageLoadingView loadingView;
    /**
     * Request code for the rule query. The handler also receives 0 for a network error and -1 for
     * a failed request; in that case arg1 goes to NetRequestFailManager together with the loading
     * view.
     */
    private static final int SELECT_DUB_SPRONSOR = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_DUB_SPRONSOR:
                    handleDubSponsorData(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combine_list_form_video_detail);

        // The extras must be read before initView, which uses videoName as the screen title.
        getJumpData();
        initView();

        sendRequest();
    }

    private void getJumpData() {
        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");
        videoName = intent.getStringExtra("videoName");
        coverPath = intent.getStringExtra("coverPath");
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);

        // The loading view is added over the page content and removed in stopPageLoading. Its
        // reload button reruns the same first-page request.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        ((TextView) findViewById(R.id.titleTt)).setText(videoName);

        loadingView.setOnReLoadClickListener(() -> CombineListFormVideoDetailActivity.this.sendRequest());

    }

    private void sendRequest() {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPojo("videoId", videoId);
            // Only the first page of 15 rows is requested here, and it is handed to the first
            // tab's fragment.
            js.putPageValue("pageno", 1);
            js.putPageValue("pagerows", 15);
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(),
                    "https://api.app.example/api/app/v1/vshowJoin/selectDubSponsorByVideoId", handler,
                    SELECT_DUB_SPRONSOR, true, getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleDubSponsorData(String data) {
        // The overlay is removed before the result code is checked, so it goes away on success, on
        // login expiry and on server errors alike.
        stopPageLoading();
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            Object rules = jsonStore.getPojoValue("rules");
            // A success without rules builds no tabs. rowsall is cast to Integer, and a null out
            // list becomes an empty one.
            if (rules != null) {
                int rowsall = (Integer) jsonStore.getPageValue("rowsall");
                List outList = jsonStore.getOutList() == null ? new ArrayList() : jsonStore.getOutList();
                setFragment((List<Map>) rules, outList, rowsall);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(vp);

        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Builds one fragment and one tab per rule, in rule order. titleList keeps the bare rule names
     * so that updateTitle can append fresh totals, while titles gets the display text. Only the
     * first tab gets the preloaded rows and the total. Example: rules A and B with a total of 7
     * give the tabs A(7) and B.
     */
    private void setFragment(List<Map> groupList, List dataList, int totalCount) {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titleList = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            Map map = groupList.get(i);
            String ruleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
            String ruleName = map.get("ruleName") == null ? "" : map.get("ruleName").toString();
            String ruleSex = map.get("ruleSex") == null ? "" : map.get("ruleSex").toString();
            titleList.add(ruleName);
            CombineListFromVideoDetailFragment fragment = CombineListFromVideoDetailFragment.newInstance(videoId, ruleId, ruleName, ruleSex, videoName, coverPath, i);
            if (i == 0) {
                fragment.setDataList(dataList);
                ruleName = ruleName + "(" + totalCount + ")";
            }
            titles.add(ruleName);

            fragmentList.add(fragment);
        }

        userDubViewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        vp.setAdapter(userDubViewPagerAdapter);
        // The limit equals the tab count, so every fragment stays alive while switching tabs.
        vp.setOffscreenPageLimit(fragmentList.size());

        tab.setupWithViewPager(vp);
    }

    public static void start(Context context, String videoId, String videoName, String coverPath) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CombineListFormVideoDetailActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoName", videoName);
        intent.putExtra("coverPath", coverPath);
        context.startActivity(intent);
    }

    /**
     * Public so that the tab fragments can report their own totals; an out-of-range index is
     * ignored. Example: with titleList[1] equal to B, index 1 and total 3 set both the adapter
     * title and the tab text to B(3).
     */
    public void updateTitle(int index, int total) {
        if (index >= titleList.size()) {
            return;
        }

        String title = titleList.get(index) + "(" + total + ")";
        userDubViewPagerAdapter.setUpdateStrList(index, title);
        tab.getTabAt(index).setText(title);
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }
}
