/*
 * Hosts four child pages (dubbing, feed, planet, messages) in a ViewPager whose tab bar is drawn
 * over the pages. onCreate registers a lifecycle callback that pads two of the child pages below
 * the status bar and tab bar. onCreateView inflates the layout, sizes the status bar spacer and
 * builds the pager. toDynamicForMe can be called before or after the view exists: toIndex holds
 * the requested page until setPageAdapter applies it. The red-point methods check the view is
 * there before touching it.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.util.ArrayList;

/**
 * 配音：配音首页、动态、遇见星球和消息四页，标签栏盖在页面上方（DynamicFragment 为它留出状态栏加 44dp，
 * 星球和消息两页由这里留出同样的高度）
 */
public class ShowFragment extends BaseFragment {

    private View v;
    private ViewPager vp;
    private TextView tvRedPoint;
    /** 页面还没建好时先记下要显示的页 */
    private int toIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any child view exists, so the callback sees every child
        // page's view as it is created. The false argument limits it to direct children of this
        // fragment's child manager.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View view, @Nullable Bundle state) {
                if (f instanceof MainDynamicFragment || f instanceof GroupFragment2) {
                    // Top padding is the status bar height plus 44dp converted to pixels. For
                    // example, a 24 px status bar and a density of 3 give 24 + 132 = 156 px.
                    view.setPadding(0, DensityUtil.getStatusBarHeight(getActivity()) + DensityUtil.dip2px(getActivity(), 44), 0, 0);
                }
            }
        }, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // v must be assigned before setPageAdapter, which looks up the tab bar through it.
        v = inflater.inflate(R.layout.fragment_show, container, false);
        vp = v.findViewById(R.id.vp);
        tvRedPoint = v.findViewById(R.id.tv_red_point);
        // Sets the spacer view's height to the status bar height, so the content starts below the
        // status bar.
        LayoutUtils.setLayoutHeight(v.findViewById(R.id.v_state), DensityUtil.getStatusBarHeight(getActivity()));
        setPageAdapter();
        return v;
    }

    private void setPageAdapter() {
        // 页的顺序就是 toDynamicForMe 的序号：2 是遇见星球
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("配音");
        titles.add("动态");
        titles.add("星球");
        titles.add("消息");
        fragments.add(new DubFragment());
        fragments.add(DynamicFragment.newInstance(0));
        fragments.add(new MainDynamicFragment());
        fragments.add(GroupFragment2.newInstance());
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        vp.setAdapter(new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles));
        XTabLayout tab = v.findViewById(R.id.tab);
        tab.setupWithViewPager(vp);
        // Applies a page chosen through toDynamicForMe before the view existed; without this line
        // that request would be lost. false switches pages without the scroll animation.
        vp.setCurrentItem(toIndex, false);
    }

    /**
     * 切换到第 index 页
     */
    public void toDynamicForMe(int index) {
        // Always recorded, so a later call to setPageAdapter reopens the same page.
        toIndex = index;
        if (vp != null) {
            vp.setCurrentItem(index, false);
        }
    }

    /**
     * 清除消息数
     */
    public void clearRedPointText() {
        if (tvRedPoint != null) {
            tvRedPoint.setText("");
            // Unlike clearMessagePoint, this also empties the count text, so a later show starts
            // with no stale number.
            tvRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏消息红点
     */
    public void clearMessagePoint() {
        if (tvRedPoint != null) {
            tvRedPoint.setVisibility(View.GONE);
        }
    }
}
