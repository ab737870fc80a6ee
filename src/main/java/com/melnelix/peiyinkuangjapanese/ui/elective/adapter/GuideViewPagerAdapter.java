/*
 * Supplies a caller-held list of fragments as ViewPager pages in list order.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class GuideViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public GuideViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    /**
     * A page object is the fragment itself, so a view belongs to it when it is the fragment's root
     * view; before the fragment has a view, getView returns null and nothing matches.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return ((Fragment) o).getView() == view;
    }
}
