/*
 * Pages a fixed list of fragments in a ViewPager, taking titles from a second list at the same
 * index. The page count comes only from the fragment list, so the title list needs at least as
 * many entries for each page's title to be found.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewPagerFragmentStateAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> strList;

    public ViewPagerFragmentStateAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> strList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.strList = strList;
    }

    @Override
    public int getCount() {
        // The lists are kept by reference, so changes to them after construction change the pages.
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return strList.get(position);
    }
}
