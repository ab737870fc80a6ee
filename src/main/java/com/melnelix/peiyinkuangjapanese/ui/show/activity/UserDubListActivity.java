/*
 * Shows a screen of three dubbing lists in a ViewPager with matching tabs: newest, friends, and
 * the collaboration square. The page chosen at start comes from the intent's "toPosition" extra.
 * onCreate must read that extra before setFragment, and initView must run before setFragment and
 * setListener because both use vp and tab. The friends page needs a logged-in user id; without
 * one, the selection falls back to page 0 and a login popup opens. onChange creates, shows, hides
 * or pauses a floating entrance view, and tapping that view opens IndexActivity on
 * "DynamicFragment".
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubAssignListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserFansDubListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserNewDubListChildFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.MeetPlanetEntranceView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

public class UserDubListActivity extends BaseWhiteStatusActivity implements View.OnClickListener, UserDubAssignListFragment.OnMeetPlanetChangeState {

    private ViewPager vp;
    private XTabLayout tab;
    private MeetPlanetEntranceView meetPlanetEntranceView;
    /**
     * Page index to select at start; it is reset to 0 when it is 1 and no user id is stored.
     */
    private int toPosition;
    private ArrayList<Fragment> fragmentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toPosition = getIntent().getIntExtra("toPosition", 0);
        setContentView(R.layout.activity_user_dub_list);
        initView();
        setFragment();
        setListener();
    }

    /**
     * 进入页面
     *
     * @param context    上下文
     * @param toPosition 默认选中的页
     * @return intent
     */
    public static Intent getJumpIntent(Context context, int toPosition) {
        Intent intent = new Intent(context, UserDubListActivity.class);
        intent.putExtra("toPosition", toPosition);
        return intent;
    }

    /**
     * 通过Id获取View
     */
    private void initView() {
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tab = (XTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        findViewById(R.id.rl_search).setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    /**
     * Creates the entrance view only once, since later calls find it non-null. Its callback
     * switches an already running IndexActivity to tab index 3 when the application holds one,
     * then starts IndexActivity with "DynamicFragment".
     */
    private void loadMeetPlanetView() {
        if (meetPlanetEntranceView == null) {
            meetPlanetEntranceView = new MeetPlanetEntranceView(this);
            ((FrameLayout) findViewById(R.id.fl_parent)).addView(meetPlanetEntranceView);
            meetPlanetEntranceView.startAnim();
            meetPlanetEntranceView.setListenerCallback(() -> {
                Activity indexActivity = MyApplication.getInstance().getIndexActivity();
                if (null != indexActivity)
                    ((IndexActivity) indexActivity).selectTabByIndex(3);
                startActivity(IndexActivity.getJumpIntent(this, "DynamicFragment", false));

            });
        }
    }

    /**
     * 加载侧滑界面
     */
    private void setFragment() {
        fragmentList = new ArrayList<>();
        //添加Fragment
        ArrayList<String> mTitleList = new ArrayList<>();
        mTitleList.add("最新");
        mTitleList.add("好友");
        mTitleList.add("合配广场");
        fragmentList.add(UserNewDubListChildFragment.newInstance(""));
        fragmentList.add(UserFansDubListFragment.newInstance());
        fragmentList.add(UserDubAssignListFragment.newInstance());

        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(
                getSupportFragmentManager(),
                fragmentList,
                mTitleList);

        vp.setAdapter(adapter);
        // The limit equals the fragment count (3), so every page stays in memory and switching
        // tabs does not rebuild a fragment.
        vp.setOffscreenPageLimit(fragmentList.size());
        tab.setupWithViewPager(vp);

        // Starting on the friends page requires a user id: toPosition 1 with an empty id becomes
        // 0. The tab listener is added later in setListener, so this first selection never opens
        // the login popup.
        if (toPosition == 1 && TextUtils.isEmpty(SettingUtil.getUserInfo(this).getUserId())) {
            toPosition = 0;
        }
        vp.setCurrentItem(toPosition);
    }

    /**
     * 滑动监听
     */
    private void setListener() {
        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Choosing friends without a user id moves both pager and tab back to page 0 and
                // opens the login popup anchored on the pager.
                if (tab.getPosition() == 1) {
                    if (TextUtils.isEmpty(SettingUtil.getUserInfo(UserDubListActivity.this).getUserId())) {
                        vp.setCurrentItem(0);
                        UserDubListActivity.this.tab.getTabAt(0).select();
                        new LoginPopupWindow(UserDubListActivity.this).show(vp);

                    } else {
                        vp.setCurrentItem(1);
                    }
                } else if (tab.getPosition() == 0) {
                    vp.setCurrentItem(0);
                } else if (tab.getPosition() == 2) {
                    vp.setCurrentItem(2);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
    }

    /**
     * State 0 builds the entrance view if it is missing, 1 shows it and resumes its animation, and
     * 2 hides it and pauses it. States 1 and 2 do nothing until a 0 has created the view, and
     * other values are ignored.
     */
    @Override
    public void onChange(int currentPosition) {
        switch (currentPosition) {
            case 0:
                loadMeetPlanetView();
                break;
            case 1:
                if (null != meetPlanetEntranceView) {
                    meetPlanetEntranceView.setVisibility(View.VISIBLE);
                    meetPlanetEntranceView.resumeAnim();
                }
                break;
            case 2:
                if (null != meetPlanetEntranceView) {
                    meetPlanetEntranceView.setVisibility(View.GONE);
                    meetPlanetEntranceView.pauseAnim();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                startActivity(SearchVideoActivity.getJumpIntent(this, 0));
                break;
            case R.id.rl_back://点击左上角的返回
                finish();
                break;
        }
    }

}
