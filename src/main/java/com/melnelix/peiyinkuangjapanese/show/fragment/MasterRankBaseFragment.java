/*
 * Hosts three MasterRankFragment pages, for showType 0, 1 and 2, in a ViewPager linked to a tab
 * layout. onCreateView inflates and binds the views. onActivityCreated then builds the pager
 * adapter, so setupTabs finds both views ready. Transition animations come from
 * ObjectAnimatorUtils unless setAnimationEnabled(false) has suppressed the next one.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class MasterRankBaseFragment extends Fragment {
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Read and reset by onCreateAnimation.
     */
    private boolean animationEnabled = true;

    private void initView(View view) {
        tabLayout = (XTabLayout) view.findViewById(R.id.tab);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_base, container, false);
        initView(view);
        return view;

    }


    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTabs();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 动画关闭时只跳过本次，随后恢复
        if (!animationEnabled) {
            animationEnabled = true;
            return null;
        }
        // Falls back to the default Fragment animation when the helper returns null.
        Animation anim = ObjectAnimatorUtils.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    private void setupTabs() {
        // Skips setup when the fragment is no longer attached.
        if (getContext() == null) {
            return;
        }

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        fragmentList.add(MasterRankFragment.newInstance(0));
        titleList.add("小编推选");
        fragmentList.add(MasterRankFragment.newInstance(1));
        titleList.add("大神推选");
        fragmentList.add(MasterRankFragment.newInstance(2));
        titleList.add("月活跃高手");

        // The pages are child fragments, so their lifecycle follows this fragment. Titles pair
        // with fragments by list index.
        UserDubViewPagerAdapter pagerAdapter = new UserDubViewPagerAdapter(getChildFragmentManager(), fragmentList, titleList);

        viewPager.setAdapter(pagerAdapter);

        // Runs after setAdapter so the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }


}
