/*
 * Runs a full-screen onboarding pager with three GuideFragment pages, plus a fourth login or
 * register page that is added only when no user token is stored. The token is read once, before
 * the pager is built, and decides both the number of pages and what the enter button and the
 * tv_user_in text do. A row of three dots tracks the guide pages. On each page change,
 * onPageSelected updates the dots and visibilities and starts only the current page's animation.
 * Reaching the fourth page hides the dots and the button and locks paging.
 */
package com.melnelix.peiyinkuangjapanese.ui.welcome.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.GuideViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.welcome.fragment.GuideFragment;
import com.melnelix.peiyinkuangjapanese.ui.welcome.fragment.LoginOrRegisterFragment;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomViewPager;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private CustomViewPager vp;
    private Button btIn;
    private LinearLayout llPointParent;
    private LoginOrRegisterFragment loginOrRegisterFragment;
    private GuideFragment guideFragment1;
    private GuideFragment guideFragment2;
    private GuideFragment guideFragment3;
    private ImageView[] pointArr;
    private TextView tvUserIn;
    /**
     * Read once in setData. A null or empty value means no logged-in user and is checked that way
     * at each use.
     */
    private String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        hideBottomUIMenu();
        setContentView(R.layout.activity_guide);

        // setData must run before setViewPage, since the token decides whether the fourth page
        // exists. setView must run before the adapter and listeners use the views.
        setData();
        setView();
        setViewPage();
        setListener();
    }


    protected void hideBottomUIMenu() {
            // Combines the window fullscreen flag with immersive system UI flags that hide the
            // navigation bar. With IMMERSIVE rather than IMMERSIVE_STICKY, bars shown by a swipe
            // stay visible until these flags are set again.
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);

    }

    private void setData() {
        userToken = SettingUtil.getUserToken();
    }

    private void setView() {
        vp = findViewById(R.id.vp);
        // A limit of 3 keeps all pages alive, even the fourth, so the held fragment references
        // stay attached while their animations are started and stopped.
        vp.setOffscreenPageLimit(3);
        vp.setPagingEnabled(true);
        btIn = findViewById(R.id.bt_in);
        tvUserIn = findViewById(R.id.tv_user_in);
        llPointParent = findViewById(R.id.ll_point_parent);


    }

    private void setViewPage() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        guideFragment1 = GuideFragment.getInstance(1);
        fragmentList.add(guideFragment1);
        guideFragment2 = GuideFragment.getInstance(2);
        fragmentList.add(guideFragment2);
        guideFragment3 = GuideFragment.getInstance(3);
        fragmentList.add(guideFragment3);

        // Only when there is no token does a fourth page exist at index 3, which onPageSelected
        // and the enter button rely on.
        if (userToken == null || "".equals(userToken)){
            loginOrRegisterFragment = new LoginOrRegisterFragment();
            fragmentList.add(loginOrRegisterFragment);
        }

        GuideViewPagerAdapter guideViewPagerAdapter = new GuideViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        vp.setAdapter(guideViewPagerAdapter);

        // There are always three dots, one per guide page; the login page has none and hides the
        // dot row instead.
        pointArr = new ImageView[3];
        for (int i = 0; i < pointArr.length; i++) {

            ImageView iv = new ImageView(this);
            int iw = DensityUtil.dip2px(this, 6);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iw, iw);
            iv.setLayoutParams(lp);
            pointArr[i] = iv;
            if (i == 0) {
                pointArr[i].setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
            } else {
                pointArr[i].setBackgroundResource(R.drawable.bg_oval_gray_eeeef1);
            }

            int margin = DensityUtil.dip2px(this, 10);

            LinearLayout.LayoutParams pointLp = new LinearLayout.LayoutParams(lp);
            // Only the first dot has no left margin; the others are spaced 10 dp apart.
            if (i == 0) margin = 0;
            pointLp.leftMargin = margin;
            llPointParent.addView(iv, pointLp);
        }

        setImageBackground(0);

    }


    /**
     * 播放view的动画
     */
    private void startAnim(int position) {
        // Starts the animation of the current guide page and stops the other two. Any other
        // position, such as 3 for the login page, stops all three.
        switch (position) {
            case 0:
                guideFragment1.startAnim();
                guideFragment2.stopAnim();
                guideFragment3.stopAnim();
                break;
            case 1:
                guideFragment2.startAnim();
                guideFragment1.stopAnim();
                guideFragment3.stopAnim();
                break;
            case 2:
                guideFragment3.startAnim();
                guideFragment2.stopAnim();
                guideFragment1.stopAnim();
                break;
            default:
                guideFragment1.stopAnim();
                guideFragment2.stopAnim();
                guideFragment3.stopAnim();
                break;
        }
    }

    /**
     * Gives the selected dot the highlighted drawable and all the others the plain one; it is only
     * called with 0, 1 or 2.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < pointArr.length; i++) {
            if (i == selectItems) {
                pointArr[i].setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
            } else {
                pointArr[i].setBackgroundResource(R.drawable.bg_oval_gray_eeeef1);
            }
        }
    }


    private void setListener() {
        btIn.setOnClickListener(this);
        tvUserIn.setOnClickListener(this);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    //第一页
                    setImageBackground(position);
                    tvUserIn.setVisibility(View.GONE);
                }else if(position == 1){
                    setImageBackground(position);
                    tvUserIn.setVisibility(View.GONE);
                }else if (position == 2) {
                    //第三页
                    setImageBackground(position);
                    // The tv_user_in text appears only on the third page and only for a logged-in
                    // user; the first and second pages hide it again after a swipe back.
                    if (userToken != null && !"".equals(userToken)){
                        tvUserIn.setVisibility(View.VISIBLE);
                    }else {
                        tvUserIn.setVisibility(View.GONE);
                    }
                } else if (position == 3) {
                    //登录注册页
                    llPointParent.setVisibility(View.GONE);
                    btIn.setVisibility(View.GONE);
                    // Paging is switched off here and is not turned back on in this class, so the
                    // user cannot swipe back from the login page.
                    vp.setPagingEnabled(false);
                    if (loginOrRegisterFragment != null){
                        loginOrRegisterFragment.startAnim();
                    }
                }
                //播放当前页的动画
                startAnim(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_in:
                // A logged-in user goes straight to IndexActivity, and this activity is not
                // finished here. Otherwise the pager jumps without animation to the login page,
                // and onPageSelected still runs its position 3 branch.
                if (userToken != null && !"".equals(userToken)){
                    Intent intent = IndexActivity.getJumpIntent(this, "", false);
                    startActivity(intent);
                }else {
                    vp.setCurrentItem(3,false);
                }
                break;
            case R.id.tv_user_in:
                // Reached only when tv_user_in is visible, that is, on the third page with a
                // token.
                Intent intent = IndexActivity.getJumpIntent(this, "", false);
                startActivity(intent);
                break;
        }
    }
}
