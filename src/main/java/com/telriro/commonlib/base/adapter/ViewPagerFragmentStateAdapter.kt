/*
 * Gives a ViewPager a fixed list of fragments through FragmentStatePagerAdapter. The page count is
 * the fragment list size, and titles come from an optional parallel list.
 */
package com.telriro.commonlib.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * ViewPager 的 Fragment 适配器，标题列表可为空
 */
class ViewPagerFragmentStateAdapter(fm: FragmentManager?, private val fragmentList: ArrayList<Fragment>, private val strList: ArrayList<String>?) : FragmentStatePagerAdapter(fm!!) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * With no title list, or a shorter one, the extra pages get null titles instead of throwing.
     */
    override fun getPageTitle(position: Int): CharSequence? {

        if (strList != null && position < strList.size) {
            return strList[position]
        }
        return null
    }
}
