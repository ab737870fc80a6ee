/*
 * Feeds a fixed list of fragments to a FragmentPagerAdapter, so that page i is simply the fragment
 * at index i and the page count is the list size.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CourseFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so changes the caller makes to its list change what getItem and getCount
     * return.
     */
    private ArrayList<Fragment> f_list;

    public CourseFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.f_list = list;
    }


    @Override
    public Fragment getItem(int i) {
        return f_list.get(i);
    }

    @Override
    public int getCount() {
        return f_list.size();

    }

    /**
     * Only delegates to the base class, which keeps the usual FragmentPagerAdapter handling of
     * pages that leave the window.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }




}
