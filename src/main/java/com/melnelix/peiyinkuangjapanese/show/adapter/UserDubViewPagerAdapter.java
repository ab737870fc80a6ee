/*
 * Serves a fixed list of fragments to a pager, alongside a parallel list of tab titles. The titles
 * can be replaced as a whole or edited one at a time, and the pager is notified of those changes.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class UserDubViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    /**
     * Both lists are kept by reference. getCount uses the fragment list, so titles must have at
     * least as many entries.
     */
    public UserDubViewPagerAdapter(FragmentManager mFragmentManager, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(mFragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    public ArrayList<Fragment> getFragments(){return fragments;}

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    /**
     * A content of zero leaves the title unchanged. Otherwise the title at that position becomes
     * the label followed by the count, so 3 yields the label plus " 3".
     */
    public void updateMaterialTitle(int position,int content){
        if(content==0){
            return;
        }
        titles.set(position,"素材 "+content);
        notifyDataSetChanged();
    }

    /**
     * Ignores null or empty text, and replaces the title without calling notifyDataSetChanged.
     */
    public void setTitleAt(int index,String content){
        if(TextUtils.isEmpty(content)){
            return;
        }
        titles.set(index,content);

    }

    /**
     * Skips the notify when the text already matches, so repeated identical updates do not redraw
     * the tabs.
     */
    public void updateTitleIfChanged(int index,String content){
        if(TextUtils.isEmpty(content)){
            return;
        }
        if(content.equals(titles.get(index))){
            return;
        }
        titles.set(index,content);
        notifyDataSetChanged();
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
    public CharSequence getPageTitle(int position){
        return titles.get(position);
    }
}
