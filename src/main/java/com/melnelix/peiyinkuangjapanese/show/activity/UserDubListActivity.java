/*
 * Shows a three-page tab screen (newest, friends, duet plaza), each page a fragment, and manages a
 * floating planet entrance view on top of it. onCreate reads the start position from the intent,
 * then runs initView, initViewPager and setListener in that order, because the pager setup needs
 * the views found first. The friends tab needs a non-empty user id; without one the screen falls
 * back to the first tab. Callbacks through UserDubAssignListFragment.OnStateChangeListener create,
 * show or hide the entrance. Tapping the entrance switches the index screen to its fourth tab and
 * opens it on "DynamicFragment".
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubAssignListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserFansDubListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserNewDubListChildFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.MeetPlanetEntranceView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

/**
 * 展示区配音列表控制器：
 *     提供最新、好友、合配广场三个tab，负责控制遇见星球入口
 *
 */
public class UserDubListActivity extends BaseWhiteStatusActivity implements View.OnClickListener ,
                                                    UserDubAssignListFragment.OnStateChangeListener {

    /**
     * TabLayout
     */
    private XTabLayout tabLayout;

    /**
     * ViewPager
     */
    private ViewPager viewPager;

    /**
     * 页面集合
     */
    private ArrayList<Fragment> fragments;

    /**
     * 入口位置
     */
    private int initialPosition;

    /**
     * 遇见星球入口
     */
    private MeetPlanetEntranceView meetPlanetView;

    /**
     * 获取启动当前页Intent
     */
    public static Intent getStartIntent(Context context, int position) {
        // The "toPosition" key must match the one onCreate reads; a missing extra there defaults
        // to 0, the newest tab.
        Intent intent = new Intent(context, UserDubListActivity.class);
        intent.putExtra("toPosition", position);
        return intent;
    }

    /**
     * 展示遇见星球入口
     */
    private void showMeetPlanetEntrance() {
        // The null guard adds the entrance only once, however often state 0 arrives.
        if (meetPlanetView == null) {
            meetPlanetView = new MeetPlanetEntranceView(this);
            ((FrameLayout)findViewById(R.id.fl_parent)).addView(meetPlanetView);
            //开始播放入口效果
            meetPlanetView.startAnim();
            //入口监听回调
            meetPlanetView.setListenerCallback(this::openDynamicTab);
        }
    }

    /**
     * 入口点击：
     *     1.首页切换到第4个tab
     *     2.跳转首页-动态
     */
    private void openDynamicTab() {
        // The index activity may be absent, and then only the startActivity below runs. Index 3 is
        // the fourth tab.
        Activity activity = MyApplication.getInstance().getIndexActivity();
        if(activity != null) {
            IndexActivity mainActivity = (IndexActivity) activity;
            mainActivity.setCurrentTab(3);
        }
        startActivity(IndexActivity.newIntent(UserDubListActivity.this, "DynamicFragment", false));
    }

    /**
     * 页面状态回调：将入口展示、恢复动画、隐藏并暂停动画
     */
    @Override
    public void onStateChanged(int state) {
        // State 0 creates the entrance, 1 shows it and resumes its animation, and 2 hides it and
        // pauses it. States 1 and 2 do nothing until state 0 has created the view.
        switch (state) {
            case 2:
                if (meetPlanetView != null) {
                    //设置动画不可见
                    meetPlanetView.setVisibility(View.GONE);
                    //暂停动画
                    meetPlanetView.pauseAnim();
                }
                break;
            case 1:
                if (meetPlanetView != null) {
                    //设置动画可见
                    meetPlanetView.setVisibility(View.VISIBLE);
                    //恢复动画
                    meetPlanetView.resumeAnim();
                }
                break;
            case 0:
                showMeetPlanetEntrance();
                break;
        }
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        //集合
        fragments = new ArrayList<>();
        //tab标题
        ArrayList<String> topTitles = new ArrayList<>();
        // The adapter pairs titles and fragments by index, so this order must match the fragment
        // order below.
        topTitles.add("最新");
        topTitles.add("好友");
        topTitles.add("合配广场");
        //页面集合
        fragments.add(UserNewDubListChildFragment.newInstance(""));
        fragments.add(UserFansDubListFragment.newInstance());
        fragments.add(UserDubAssignListFragment.newInstance());
        //adapter
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, topTitles);
        viewPager.setAdapter(adapter);
        // The limit equals the page count (3), so all pages stay alive and switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Tabs are built from the adapter's titles, so this call must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // A guest started on the friends tab is moved to the newest tab. For example, toPosition 1
        // with an empty user id opens position 0. No popup appears here, because the tab listener
        // is only installed later, in setListener.
        if (initialPosition == 1 && TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserId())) {
            initialPosition = 0;
        }
        viewPager.setCurrentItem(initialPosition);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        tabLayout = (XTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp);
        RelativeLayout rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        findViewById(R.id.rl_search).setOnClickListener(this);
    }

    /**
     * 事件
     */
    private void setListener() {
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Selecting friends without a user id resets both the pager and the tab to 0, then
                // anchors a login popup on the pager.
                if (tab.getPosition() == 1) {
                    if (TextUtils.isEmpty(SettingUtil.getUserInfo(UserDubListActivity.this).getUserId())) {
                        getViewPager(UserDubListActivity.this).setCurrentItem(0);
                        getTabLayout(UserDubListActivity.this).getTabAt(0).select();
                        //弹出登录框
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UserDubListActivity.this);
                        loginPopupWindow.show(getViewPager(UserDubListActivity.this));
                    } else {
                        getViewPager(UserDubListActivity.this).setCurrentItem(1);
                    }
                } else if (tab.getPosition() == 0) {
                    getViewPager(UserDubListActivity.this).setCurrentItem(0);
                }else if (tab.getPosition() == 2) {
                    getViewPager(UserDubListActivity.this).setCurrentItem(2);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                int position = tab.getPosition();

            }
        });
    }

    /**
     * 事件
     */
    @Override
    public void onClick(View v) {
        // Back closes the screen, and search opens the video search screen with argument 0.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_search:
                startActivity(SearchVideoActivity.createIntent(this, 0));
                break;
        }
    }

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before initViewPager, which uses initialPosition.
        this.initialPosition = getIntent().getIntExtra("toPosition", 0);
        setContentView(R.layout.activity_user_dub_list);
        initView();
        initViewPager();
        setListener();
    }

    /**
     * Static accessors let the anonymous tab listener reach the private views.
     */
    static XTabLayout getTabLayout(UserDubListActivity activity) {
        return activity.tabLayout;
    }

    static ViewPager getViewPager(UserDubListActivity activity) {
        return activity.viewPager;
    }
}
