/*
 * Serves a fixed list of fragments to a pager, with page titles read from strList by position. The
 * title-update methods that call notifyDataSetChanged make the pager reread the titles. The String
 * overload of setUpdateStrList changes the list without notifying.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class UserDubViewPagerAdapter extends FragmentPagerAdapter{
    private ArrayList<Fragment> list;
    private ArrayList<String> strList;

    public UserDubViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list, ArrayList<String> strList) {
        super(fm);
        this.list = list;
        this.strList=strList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // strList needs at least as many entries as list, because the page count comes from list.
        return strList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public ArrayList<Fragment> getList() {
        return list;
    }

    public void setStrList(ArrayList<String> strList) {
        this.strList = strList;
        notifyDataSetChanged();
    }

    /**
     * Example: position 1 with num 12 sets that title to "素材 12". A count of zero leaves the title
     * unchanged.
     */
    public void setUpdateStrList(int position, int num) {
        if(0==num)
            return;
        strList.set(position,"素材 "+num);
        notifyDataSetChanged();
    }

    /**
     * Skips empty strings and titles equal to the current one, so notify runs only on a real
     * change.
     */
    public void setUpdateStrList2(int position, String str) {
        if(TextUtils.isEmpty(str))
            return;
        if(str.equals(strList.get(position)))
            return;
        strList.set(position,str);
        notifyDataSetChanged();
    }

    public void setUpdateStrList(int position, String str) {
        if(TextUtils.isEmpty(str))
            return;
        // No notify here, so the new title appears only after a later change notification.
        strList.set(position,str);
    }
}
