/*
 * Serves a caller-supplied list of fragments as the pages of a ViewPager, one page per entry in
 * list order. The list is kept by reference, not copied, so changing it changes the page count and
 * the contents the pager sees.
 */
package com.melnelix.peiyinkuangjapanese.elective.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CourseFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public CourseFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
