/*
 * Runs a full-screen paged introduction made of three GuideFragment pages, plus a fourth login or
 * register page when no user token is stored. A row of three dots tracks the first three pages.
 * The page-change listener updates the dots, the login link and each guide fragment's selected
 * state, and on the fourth page it hides the dots and the enter button and locks paging. The token
 * is read once in onCreate, before the pages and listeners that depend on it are built. The enter
 * button jumps to the login page when there is no token, and opens the index screen otherwise.
 */
package com.melnelix.peiyinkuangjapanese.welcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.elective.adapter.GuideViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomViewPager;
import com.melnelix.peiyinkuangjapanese.welcome.fragment.GuideFragment;
import com.melnelix.peiyinkuangjapanese.welcome.fragment.LoginOrRegisterFragment;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private LinearLayout pointLayout;
    private ImageView[] pointViews;
    private Button enterButton;
    private String userToken;
    private GuideFragment secondFragment, thirdFragment, firstFragment;
    private TextView loginTextView;
    private LoginOrRegisterFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        hideSystemUi();
        setContentView(R.layout.activity_guide);
        // Must come before setupPages, which decides from the token whether to add the login page.
        loadUserToken();
        bindViews();
        setupPages();
        setListener();
    }

    private void loadUserToken() {
        userToken = SettingUtil.getUserToken();
    }

    private void updatePointIndicator(int currentIndex) {
        // 改变选中点的样式
        for (int i = 0; i < pointViews.length; i++) {
            // Selects the dot whose index matches and clears the others; an index outside 0 to 2
            // leaves every dot cleared.
            if (i == currentIndex)
                pointViews[i].setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
            else
                pointViews[i].setBackgroundResource(R.drawable.bg_oval_gray_eeeef1);
        }
    }

    private void bindViews() {
        viewPager = (CustomViewPager) findViewById(R.id.vp);
        // A limit of 3 keeps every page alive, up to four of them, so the guide fragments held in
        // the fields are not torn down while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(true);
        enterButton = (Button) findViewById(R.id.bt_in);
        loginTextView = (TextView) findViewById(R.id.tv_user_in);
        pointLayout = (LinearLayout) findViewById(R.id.ll_point_parent);
    }

    private void setupPages() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        firstFragment = GuideFragment.newInstance(1);
        fragments.add(firstFragment);
        secondFragment = GuideFragment.newInstance(2);
        fragments.add(secondFragment);
        thirdFragment = GuideFragment.newInstance(3);
        fragments.add(thirdFragment);
        //如果没登录显示登录页面
        if (userToken == null || "".equals(userToken)) {
            // Reached when the token is null or empty; only then does a fourth page, and so a page
            // at position 3, exist.
            loginFragment = new LoginOrRegisterFragment();
            fragments.add(loginFragment);
        }
        //给viewpager设置适配器
        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);//设置适配器
        //设置指引页下方的三个点
        pointViews = new ImageView[3];
        //设置三个点不同的样式
        for (int i = 0; i < 3; i++) {
            // Always three dots, whether or not the login page was added, so the login page has no
            // dot of its own.
            ImageView imageView = new ImageView(this);
            // Each dot is a 6 dp square, and every dot after the first gets a 10 dp left margin as
            // the gap between dots.
            int iconWdiht = DensityUtil.dip2px(this, 6);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iconWdiht, iconWdiht));
            pointViews[i] = imageView;
            if (i == 0) {
                //当前选中第一项
                pointViews[i].setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.bg_oval_gray_eeeef1);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(iconWdiht, iconWdiht));
            //设置三个点之间的margin值
            int leftMagin;
            if (i == 0) {
                leftMagin = 0;
            } else {
                leftMagin = DensityUtil.dip2px(this, 10);
            }
            layoutParams.leftMargin = leftMagin;
            pointLayout.addView(imageView, layoutParams);
        }
        updatePointIndicator(0);
    }

    /**
     * Marks the page at this position as selected and the other two as unselected; position 3, the
     * login page, falls to default and unselects all three.
     */
    private void updateFragments(int position) {
        switch (position) {
            case 0:
                firstFragment.onPageSelected();
                secondFragment.onPageUnselected();
                thirdFragment.onPageUnselected();

                break;
            case 1:
                secondFragment.onPageSelected();
                firstFragment.onPageUnselected();
                thirdFragment.onPageUnselected();
                break;
            case 2:
                thirdFragment.onPageSelected();
                secondFragment.onPageUnselected();
                firstFragment.onPageUnselected();
                break;
            default:
                firstFragment.onPageUnselected();
                secondFragment.onPageUnselected();
                thirdFragment.onPageUnselected();
                break;
        }
    }

    private void setListener() {
        enterButton.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    updatePointIndicator(position);
                    loginTextView.setVisibility(View.GONE);
                } else if (position == 1) {
                    updatePointIndicator(position);
                    loginTextView.setVisibility(View.GONE);
                } else if (position == 2) {
                    updatePointIndicator(position);
                    // On the third page the login text is shown only when a token exists.
                    if (userToken != null && !"".equals(userToken)) {
                        loginTextView.setVisibility(View.VISIBLE);
                    } else {
                        loginTextView.setVisibility(View.GONE);
                    }
                } else if (position == 3) {
                    // Position 3 exists only when there is no token. Paging is turned off so the
                    // user cannot swipe back, and nothing in this class turns it on again.
                    pointLayout.setVisibility(View.GONE);
                    enterButton.setVisibility(View.GONE);
                    viewPager.setPagingEnabled(false);
                    // loginFragment is null when a token exists, because the page is never created
                    // then.
                    if (loginFragment != null) {
                        loginFragment.resumeAnimation();
                    }
                }
                updateFragments(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets the fullscreen window flag and also hides the status and navigation bars. Because
     * IMMERSIVE is used rather than IMMERSIVE_STICKY, a swipe from the edge brings the bars back,
     * and they stay until these flags are applied again.
     */
    protected void hideSystemUi() {
        int flags;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_in:
                if (userToken == null || "".equals(userToken)) {
                    // Jumps to the login page with no animation, which still calls
                    // onPageSelected(3) and so locks paging and starts that page's animation.
                    viewPager.setCurrentItem(3, false);
                } else {
                    Intent intent = IndexActivity.createIntent(this, "", false);
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_in:
                Intent intent = IndexActivity.createIntent(this, "", false);
                startActivity(intent);
                break;
        }
    }
}
