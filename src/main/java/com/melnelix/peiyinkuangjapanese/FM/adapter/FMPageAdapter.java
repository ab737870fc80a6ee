/*
 * Gives a FragmentPagerAdapter its pages by index from a list of fragments that the caller
 * supplies. The adapter keeps that list by reference, so the page count reflects the list's size
 * at each call.
 */
package com.melnelix.peiyinkuangjapanese.FM.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FMPageAdapter extends FragmentPagerAdapter{
    ArrayList<Fragment> fragments;

    public FMPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return fragments == null ? 0 : fragments.size() ;
    }
}
