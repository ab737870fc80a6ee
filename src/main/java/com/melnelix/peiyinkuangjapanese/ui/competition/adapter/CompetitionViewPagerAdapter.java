/*
 * Serves a list of fragments to a ViewPager, one page per list entry, with page state saved by
 * FragmentStatePagerAdapter.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 描述 : 配音赛 viewpager adapter
 */
public class CompetitionViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    public CompetitionViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The caller's list is kept by reference, so changes made to it appear after
        // notifyDataSetChanged.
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

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as removed on notifyDataSetChanged, so the visible pages
        // are rebuilt from the current list.
        return POSITION_NONE;
    }

}
