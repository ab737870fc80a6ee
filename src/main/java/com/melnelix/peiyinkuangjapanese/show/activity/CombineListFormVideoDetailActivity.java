/*
 * Shows the users who applied to dub a video, one tab per role. It reads the video id, name and
 * cover from the launch intent, covers the screen with a page loading view and fetches the first
 * page of sponsors. The reply's rules list becomes one fragment per role in a ViewPager tied to
 * the tab layout. The first fragment receives the users already loaded, and its tab shows the
 * total row count. updateTabTitle refreshes a tab's count by index.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.CombineListFromVideoDetailFragment;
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

import v3.ApiResponse;

/**
 * 查看全部申请配音者入口
 */
public class CombineListFormVideoDetailActivity extends BaseWhiteStatusActivity {

    private XTabLayout tabLayout;
    private UserDubViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private PageLoadingView loadingView;


    private String videoId;
    private String videoName, coverPath;
    /**
     * Role names in tab order, kept so updateTabTitle can rebuild a title with a new count; null
     * until setupPages runs.
     */
    private List<String> ruleNames;

    private void readIntentExtras() {
        Intent intent = getIntent();
        this.videoId = intent.getStringExtra("videoId");
        this.videoName = intent.getStringExtra("videoName");
        this.coverPath = intent.getStringExtra("coverPath");
    }

    /**
     * 拉取全部配音人员
     */
    private void loadDubSponsors() {
        try {
            ApiResponse req = new ApiResponse();
            req.put("token", SettingUtil.getUserToken());
            req.put("currentTime", GlobalUtil.getCurrentTime());
            req.put("videoId", videoId);
            // Only page 1 with 15 rows is fetched here, and these rows go to the first tab.
            req.putInt("pageno", 1);
            req.putInt("pagerows", 15);
            // The reply reaches handler as what 1; on what -1, NetRequestFailManager gets the
            // loading view and msg.arg1.
            HttpUtil.sendPostEncodeAndResultDecode(req.build(), "https://api.dubapp.example/api/app/v1/vshowJoin/selectDubSponsorByVideoId", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析配音人员列表返回
     */
    private void handleDubSponsors(String json) {
        // The loading view is removed on any reply, whether it succeeded or not.
        hideLoading();
        ApiResponse resp = new ApiResponse(json);
        if (ApiResponse.SUCCESS.equals(resp.getCode())) {//成功
            Object rules = resp.getObject("rules");
            // Without a rules object no tabs are built and the pager stays empty.
            if (rules != null) {
                int count = (Integer) resp.getNumber("rowsall");
                // A missing list becomes an empty one, so the first fragment is always given a
                // non-null list.
                setupPages((List<Map>) rules, resp.getList() == null ? new ArrayList() : resp.getList(), count);
            }
        } else if (ApiResponse.NEED_LOGIN.equals(resp.getCode())) {//需要登录
            new LoginPopupWindow(this).show(viewPager);
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    /**
     * @param ruleLists 类型ID列表,rule
     * @param users     用户列表
     */
    private void setupPages(List<Map> ruleLists, List users, int userCount) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        ruleNames = new ArrayList<>();
        for (int i = 0; i < ruleLists.size(); i++) {
            Map rule = ruleLists.get(i);
            // Missing rule fields become empty strings rather than null.
            String ruleId = rule.get("ruleId") == null ? "" : rule.get("ruleId").toString();
            String ruleName = rule.get("ruleName") == null ? "" : rule.get("ruleName").toString();
            String ruleSex = rule.get("ruleSex") == null ? "" : rule.get("ruleSex").toString();
            ruleNames.add(ruleName);
            // Index i is the same position updateTabTitle uses to find this fragment's tab.
            CombineListFromVideoDetailFragment videoDetailFragment = CombineListFromVideoDetailFragment.newInstance(videoId, ruleId, ruleName, ruleSex, videoName, coverPath,i);
            // For example, with rules A and B and 42 total rows, the tabs read A(42) and B.
            if (i == 0) {//默认
                videoDetailFragment.setPendingList(users);
                titles.add(ruleName + "(" + userCount + ")");
            } else {
                titles.add(ruleName);
            }
            fragments.add(videoDetailFragment);
        }
        pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every fragment stays alive when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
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

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(8);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    handleDubSponsors(msg.obj.toString());
                    break;
            }
        }
    };

    private void initView() {
        tabLayout = (XTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp);
        // The loading view is laid over fl_parent, and its reload action re-runs loadDubSponsors.
        this.loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        TextView title = findViewById(R.id.titleTt);
        title.setText(videoName);
        loadingView.setOnReLoadClickListener(this::loadDubSponsors);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combine_list_form_video_detail);
        // Extras must be read before initView, which sets the title from videoName.
        readIntentExtras();
        initView();
        loadDubSponsors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    /**
     * @param id tab index
     * @param count 数量
     */
    public void updateTabTitle(int id,int count){
        // Indexes past the known role names are ignored. For example, id 1 with count 7 and roles
        // A and B gives B(7).
        if(id >= ruleNames.size()){
            return;
        }
        String newTxt = ruleNames.get(id) + "(" + count + ")";
        //列表ViewPagerTitle 更新
        pagerAdapter.setTitleAt(id, newTxt);
        XTabLayout.Tab tab = tabLayout.getTabAt(id);
        tab.setText(newTxt);

    }
}
