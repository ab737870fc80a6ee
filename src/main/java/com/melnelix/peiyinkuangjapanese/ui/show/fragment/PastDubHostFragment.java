/*
 * Hosts the past hot dub page: a tab bar over a ViewPager of month pages, built only the first
 * time the fragment becomes visible. Each page is a PastDubHostChildFragment for one month offset,
 * created through its newInstance factory and paired with a title.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.util.ArrayList;

/**
 * 往日热配Fragment
 */
public class PastDubHostFragment extends ViewPagerFragment {

    private XTabLayout tab;
    private ViewPager vp;
    private boolean isFirst=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){//第一次创建视图,进行初始化
            rootView = inflater.inflate(R.layout.fragment_past_dubhost, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        tab = rootView.findViewById(R.id.tab);
        vp = rootView.findViewById(R.id.vp);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Pages are created only on the first visible change; later changes keep the existing
        // adapter.
        if(isFirst && isVisible){
            setData();
            isFirst=false;}
    }

    private void setData(){
        if(getContext() ==null){
            return;
        }
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Makes months 1 through 9, each titled as that many months ago.
        for (int i = 1; i < 10; i++) {
            fragmentList.add(PastDubHostChildFragment.newInstance(i));
            titles.add(i+"个月前");
        }
        // The list size is 9 here, so the final "更早" tab gets month 10.
        fragmentList.add(PastDubHostChildFragment.newInstance(fragmentList.size()+1));
        titles.add("更早");
        // The child fragment manager makes the month pages children of this fragment.
        ViewPagerFragmentStateAdapter viewPagerFragmentStateAdapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragmentList,titles);
        vp.setAdapter(viewPagerFragmentStateAdapter);
        tab.setupWithViewPager(vp);
        vp.setOffscreenPageLimit(0);//ViewPager相邻的view预加载缓存数量,默认为1
    }



}
