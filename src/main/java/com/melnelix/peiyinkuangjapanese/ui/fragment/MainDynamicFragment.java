/*
 * Hosts a tab strip over a ViewPager2 whose only page is a MeetPlanetFragment, and recolours the
 * tabs and the status bar to match the selected page. onActivityCreated runs setViews,
 * setListeners and setFragment in that order: the first finds the views the other two use, and the
 * page callback is registered before the adapter is set. The isWhite flag records which colour
 * scheme is on screen, so setViewState repaints and switches the status-bar mode only when the
 * scheme actually changes. Hiding or showing this fragment is forwarded to the planet page so it
 * can pause or resume its animation.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayoutMediator;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.MeetPlanetMainActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MainDynamicFragment extends Fragment implements View.OnClickListener {

    private XTabLayout tabLayout;
    private TextView text1;
    private ImageView iv_icon, iv_operation;
    private ViewPager2 vp;
    private View v;
    /**
     * True while the indicator, selected tab text and custom tab title are white. It starts false,
     * so the first setViewState(true) from setViews applies the white scheme; after that, repeated
     * calls with the same value do nothing.
     */
    private boolean isWhite;
    private ArrayList<Fragment> fragmentList;
    /**
     * Page that setFragment jumps to once the pager is built. The to* methods write it only while
     * vp is still null, and every shown path sets it to 0.
     */
    private int toIndex = 0;

    /**
     * Inflates the custom tab layout with no parent and stores its icon and title views in fields,
     * so setViewState and the page callback can recolour them later. Each call overwrites those
     * fields with the newest tab's views.
     */
    private View getTabView(){
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_tablayout_meet_planet, null);
        iv_icon = inflate.findViewById(R.id.iv_icon);
        text1 = inflate.findViewById(android.R.id.text1);

        return inflate;
    }


    /**
     * Page fragments and titles are kept in parallel lists by index, and the mediator looks up
     * title.get(position), so both lists must stay the same length. The custom view is set on tab
     * 0 only when it has none, so a second pass keeps the existing one.
     */
    private void setFragment(){
        if (getActivity() == null){
            return;
        }
        fragmentList = new ArrayList<>();
        List<String> title = new ArrayList<>();
        title.add("星球");
        fragmentList.add(new MeetPlanetFragment());
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, fragmentList);
        vp.setAdapter(adapter);
        // attach needs the adapter already set on vp, because it builds one tab per adapter item.
        // That is why the tab-count check can only follow it.
        new TabLayoutMediator(tabLayout, vp, (tab, position) -> tab.setText(title.get(position))).attach();
        if (tabLayout != null && tabLayout.getTabCount() > 0){
            XTabLayout.Tab tabAt = tabLayout.getTabAt(0);
            if (tabAt != null && tabAt.getCustomView() == null){
                View tab_first = getTabView();
                tabAt.setCustomView(tab_first);
            }
        }

        // smoothScroll false jumps straight to the page with no animation; with a single page, 0
        // is the only valid index.
        vp.setCurrentItem(toIndex,false);

    }

    /**
     * On page 0 the question button is shown, the planet tab icon is selected and the white scheme
     * is applied. On any other page the button becomes INVISIBLE, keeping its space in the layout,
     * and the pink scheme is applied.
     */
    private void setListeners() {
        if (getActivity() == null){
            return;
        }
        iv_operation.setOnClickListener(this);
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    iv_operation.setImageResource(R.mipmap.icon_question_white);
                    iv_operation.setBackgroundResource(R.drawable.bg_oval_white_1a);
                    iv_operation.setVisibility(View.VISIBLE);
                    iv_icon.setImageResource(R.mipmap.icon_meet_planet_select);
                    setViewState(true);
                }else {
                    iv_operation.setVisibility(View.INVISIBLE);
                    setViewState(false);
                }
            }
        });
    }

    /**
     * Tries three status-bar setters in turn and stops at the first that reports success: the
     * generic one, then the Flyme window call, then the Android 6.0 one, whose result is ignored.
     * Nothing happens below API 21.
     */
    private void setStatusMode(boolean darkMode) {
        if (getActivity() == null){
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            boolean isSuccess = StatusBarUtil.setStatusBarDarkMode(darkMode, getActivity());
            if (!isSuccess) {
                boolean isFlymeSuccess = StatusBarUtil.FlymeSetStatusBarLightMode(getActivity().getWindow(), darkMode);//魅族
                if (!isFlymeSuccess) {
                    StatusBarUtil.setAndroidMStatusDarkMode(darkMode, getActivity());//Android6.0
                }
            }
        }
    }

    /**
     * show=true sets a white indicator, grey unselected and white selected text, then
     * setStatusMode(false). show=false sets pink instead, then setStatusMode(true).
     */
    private void setViewState(boolean show) {
        if (show) {
            if (!isWhite) {
                tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.white));
                tabLayout.setTabTextColors(GeneralUtils.getColors(R.color.black_818597), GeneralUtils.getColors(R.color.white));
                // text1 stays null until setFragment inflates the custom tab, so the first call
                // from setViews skips this step.
                if (text1 != null) {
                    text1.setTextColor(GeneralUtils.getColors(R.color.white));
                }
                isWhite = true;
                setStatusMode(false);
            }
        } else {
            if (isWhite) {
                tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.mainPink));
                tabLayout.setTabTextColors(GeneralUtils.getColors(R.color.black_818597), GeneralUtils.getColors(R.color.mainPink));
                if (text1 != null) {
                    text1.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }
                isWhite = false;
                setStatusMode(true);
            }
        }
    }

    /**
     * Relies on v from onCreateView. The v_state spacer is set to the status bar height so the
     * content starts below the bar; below KitKat the height stays as the layout defines it.
     */
    private void setViews(){
        if (getContext() == null){
            return;
        }
        vp = v.findViewById(R.id.vp);
        tabLayout = v.findViewById(R.id.tab);
        View vState = v.findViewById(R.id.v_state);
        iv_operation = v.findViewById(R.id.iv_operation);

        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? DensityUtil.getStatusBarHeight(getActivity()) : 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LayoutUtils.setLayoutHeight(vState, statusBarHeight);
        }
        setViewState(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViews();
        setListeners();
        setFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_operation){
            // The question button opens a single-button dialog that shows the meet_planet_describe
            // text.
            GeneralUtils.showNewSingleDialog(getFragmentManager(), MeetPlanetMainActivity.class.getName(), "", GeneralUtils.getString(R.string.meet_planet_describe), "我知道了");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the root in v for setViews. Inflating with a null parent means the container's
        // layout params are not applied.
        return v = View.inflate(getActivity(),R.layout.fragment_main_dynamic, null);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the first page is checked. hidden=true pauses the planet through setFragmentState
        // and false resumes it.
        super.onHiddenChanged(hidden);
        // 如果是星球界面，根据是否隐藏来暂停或恢复星球
        if (fragmentList != null && !fragmentList.isEmpty()) {
            Fragment fragment = fragmentList.get(0);
            if (fragment instanceof MeetPlanetFragment){
                ((MeetPlanetFragment)fragment).setFragmentState(hidden);
            }
        }
    }

    public void toDynamicForMe(){

    }

    /**
     * Scrolls with animation to page 0 when the pager exists. Otherwise it stores 0 in toIndex,
     * which setFragment applies once the pager is built.
     */
    public void toDynamicForNew(){
        if (vp != null){
            vp.setCurrentItem(0, true);
        }
        if (vp == null){
            toIndex = 0;
        }
    }

    /**
     * Same as toDynamicForNew, but the jump is not animated.
     */
    public void toMeetPlanet(){
        if (vp != null){
            vp.setCurrentItem(0,false);
        }
        if (vp == null){
            toIndex = 0;
        }
    }

}
