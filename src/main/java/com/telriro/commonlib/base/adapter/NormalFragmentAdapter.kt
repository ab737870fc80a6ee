/*
 * Serves a fixed list of Fragment instances to a pager, one page per list entry.
 */
package com.telriro.commonlib.base.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class NormalFragmentAdapter(fm:FragmentManager,private val f_list:ArrayList<Fragment>):FragmentPagerAdapter(fm){

    override fun getItem(position: Int): Fragment {
        // Returns the stored instance, not a new fragment.
        return f_list[position]
    }

    override fun getCount(): Int {
        return f_list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This only delegates to the base implementation.
        super.destroyItem(container, position, `object`)
    }
}
