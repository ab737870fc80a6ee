/*
 * Feeds a pager a fixed list of prebuilt fragments, one page per entry in list order.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FMPageAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> list;

    public FMPageAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }
}
