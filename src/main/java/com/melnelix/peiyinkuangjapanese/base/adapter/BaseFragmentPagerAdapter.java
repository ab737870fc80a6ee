/*
 * Holds a fixed list of ready-made Fragment pages for a ViewPager2, and can be hosted by either an
 * activity or a parent fragment.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStateAdapter {
    private List<Fragment> fragmentList;
    public BaseFragmentPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragmentList) {
        super(fragmentActivity);
        this.fragmentList=fragmentList;
    }
    public BaseFragmentPagerAdapter(@NonNull Fragment fragment, List<Fragment> fragmentList) {
        super(fragment);
        this.fragmentList=fragmentList;
    }
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance for the position rather than building a new one, so each
        // page is whatever Fragment the caller put in the list.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages instead of throwing.
        return fragmentList==null?0:fragmentList.size();
    }
}
