/*
 * Hosts the planet home tab: a status-bar spacer, a single-tab XTabLayout and a ViewPager2 with
 * one MeetPlanetFragment page. onCreateView only inflates; onActivityCreated then runs initViews,
 * setupPageListener and setupViewPager in that order. isWhiteStyle records the current theme, so
 * applyTheme changes tab colors and the status bar only when switching between white and pink.
 * onHiddenChanged passes the hidden state to the planet page so it can pause.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.base.TabPagerLinker;
import com.melnelix.peiyinkuangjapanese.show.activity.MeetPlanetMainActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;

import java.util.ArrayList;

/**
 * 主页 - 星球 Fragment
 * <p>
 * 结构为 top + TabLayout + ViewPager2，XTabLayout 中仅一个 tab「星球」。
 */
public class MainDynamicFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ViewPager2 viewPager;
    private XTabLayout tabLayout;
    private ImageView planetIcon;
    private ImageView operationIcon;
    /**
     * Starts false, so the applyTheme(true) call in initViews always applies the white theme the
     * first time.
     */
    private boolean isWhiteStyle;
    private TextView tabTextView;
    
    /**
     * Kept so onHiddenChanged can reach the planet page; it stays null until setupViewPager runs.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Read by setupViewPager; scrollToFirst and resetToFirst set it to 0 when no pager exists yet,
     * and this class assigns it no other value.
     */
    private int initialPage = 0;

    /**
     * 自定义 Tab 视图（图标+文案），供 XTabLayout 使用。
     */
    private View createTabView() {
        // Also sets planetIcon and tabTextView, which the page listener and applyTheme use later.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tablayout_meet_planet, null);
        planetIcon = view.findViewById(R.id.iv_icon);
        tabTextView = view.findViewById(android.R.id.text1);
        return view;
    }

    /**
     * 设置 Tab 标题
     */
    private static void setTabTitle(ArrayList list, XTabLayout.Tab tab, int position) {
        // The title list is a raw ArrayList cast per item; titles holds one entry, so only
        // position 0 is valid.
        CharSequence title = (CharSequence) list.get(position);
        tab.t(title);
    }

    // ====== ViewPager2 / Tab 配置 ======
    /**
     * 配置 Fragment + TabLayout + ViewPager2
     */
    private void setupViewPager() {
        if (getActivity() == null) {
                return;
            }
        // Fragment 列表（仅星球 Tab）
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("星球");
        // 仅星球 Tab（复用现有 MeetPlanetFragment）
        fragments.add(new MeetPlanetFragment());
        // ViewPager2 适配器（BaseFragmentPagerAdapter 接受 List<Fragment> 直传）
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // 关联 TabLayout 与 ViewPager2
        new TabPagerLinker(tabLayout, viewPager, (tab, position) -> setTabTitle(titles, tab, position)).attach();
        // 替换第一个 Tab 为自定义视图（图标+文案）
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            XTabLayout.Tab firstTab = tabLayout.V(0);
            // q(createTabView()) runs only when the tab exists and h() returns null.
            if (firstTab != null && firstTab.h() == null) {
                firstTab.q(createTabView());
            }
        }
        // 设置初始页面
        viewPager.setCurrentItem(initialPage, false);
    }

    /**
     * 配置 ViewPager2 页面切换监听
     */
    private void setupPageListener() {
        if(getActivity()==null){
            return;
        }
        // The click is handled by onClick, which shows the planet description dialog.
        operationIcon.setOnClickListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position 0 is the planet page: it gets the question icon and the white theme.
                // Other positions hide the icon with INVISIBLE, which keeps its space, and switch
                // to pink. With one page, only position 0 occurs.
                if (position == 0) {
                    operationIcon.setImageResource(R.mipmap.icon_question_white);
                    operationIcon.setBackgroundResource(R.drawable.bg_oval_white_1a);
                    operationIcon.setVisibility(View.VISIBLE);
                    planetIcon.setImageResource(R.mipmap.icon_meet_planet_select);
                    applyTheme(true);
                } else {
                    operationIcon.setVisibility(View.INVISIBLE);
                    applyTheme(false);
                }
            }
        });
    }

    /**
     * 设置状态栏字体颜色
     */
    private void setStatusBarDark(boolean dark) {
        if (getActivity() == null) {
                return;
            }
        // Tries three status-bar helpers in turn, moving to the next only when the previous
        // returns false; below Lollipop nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!StatusBarUtil.setStatusBarDarkMode(dark, getActivity())) {
                    if (!StatusBarUtil.FlymeSetStatusBarLightMode(getActivity().getWindow(), dark)) {
                        StatusBarUtil.setAndroidMStatusDarkMode(dark, getActivity());
                    }
                }
            }
    }

    /**
     * 切换白色 / 粉色风格，仅在风格发生变化时更新 Tab 颜色与状态栏
     */
    private void applyTheme(boolean isWhite) {
        // Example: isWhiteStyle starts false, so applyTheme(true) sets white colors, sets the flag
        // and makes status-bar text light. A second applyTheme(true) does nothing.
        // applyTheme(false) then switches to pink and dark status-bar text.
        if (isWhite) {
            if (!isWhiteStyle) {
                tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.white));
                tabLayout.g0(GeneralUtils.getColors(R.color.black_818597), GeneralUtils.getColors(R.color.white));
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.white));
                }
                isWhiteStyle = true;
                setStatusBarDark(false);
            }
        } else {
            // 处理 XTabLayout 颜色
            if (isWhiteStyle) {
                tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.mainPink));
                tabLayout.g0(GeneralUtils.getColors(R.color.black_818597), GeneralUtils.getColors(R.color.mainPink));
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }
                isWhiteStyle = false;
                setStatusBarDark(true);
            }
        }
    }

    private void initViews() {
        if (getContext() == null) {
                return;
            }
        // 初始化 View
        viewPager = rootView.findViewById(R.id.vp);
        tabLayout = rootView.findViewById(R.id.tab);
        View ivSpace = rootView.findViewById(R.id.v_state);
        operationIcon = rootView.findViewById(R.id.iv_operation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sizes the spacer to the status bar height so content sits below the status bar on
            // KitKat and later.
            LayoutUtils.setLayoutHeight(ivSpace, DensityUtil.getStatusBarHeight(getActivity()));
        }
        // Runs before setupViewPager, so tabTextView is still null here and its branch in
        // applyTheme is skipped on this call.
        applyTheme(true);
    }

    /**
     * 回到第一个标签页
     */
    public void scrollToFirst() {
        // Animated scroll when the pager exists; otherwise setupViewPager will start on page 0 via
        // initialPage.
        if (viewPager != null) {
            viewPager.setCurrentItem(0, true);
        }
    if (viewPager == null) {
            initialPage = 0;
        }
    }

    /**
     * 重置到第一个标签页（不带动画）
     */
    public void resetToFirst() {
        // Same as scrollToFirst, but without animation.
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    if (viewPager == null) {
            initialPage = 0;
        }
    }

    public void onTabShown() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews finds the views that setupPageListener and setupViewPager use, so it must run
        // first.
        initViews();
        setupPageListener();
        setupViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_operation:
                // Shows the planet description dialog through the fragment manager, using
                // MeetPlanetMainActivity's class name as its tag argument.
                GeneralUtils.showNewSingleDialog(getFragmentManager(), MeetPlanetMainActivity.class.getName(), "", GeneralUtils.getString(R.string.meet_planet_describe), "我知道了");
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 将隐藏状态同步给星球子 Fragment
        if (fragments != null && !fragments.isEmpty()) {
            // Index 0 holds the MeetPlanetFragment added in setupViewPager; the instanceof check
            // guards the cast.
            Fragment childFragment = fragments.get(0);
            if (childFragment instanceof MeetPlanetFragment) {
                ((MeetPlanetFragment) childFragment).setPlanetsPaused(hidden);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates, with a null parent; views are found and wired later in onActivityCreated.
        rootView = View.inflate(getActivity(), R.layout.fragment_main_dynamic, null);
        return rootView;
    }

}
