/*
 * Hosts ten PastDubHostChildFragment pages in a ViewPager with tabs. The pages and tabs are built
 * the first time this fragment becomes visible, and rootView is reused across view recreation.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.util.ArrayList;

public class PastDubHostFragment extends ViewPagerFragment {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private boolean dataPending = true;//有待加载的数据

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.vp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_past_dubhost, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void setData() {

        if (getContext() == null) {
            return;
        }

        //设置数据填充Adapter
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> list_title = new ArrayList<>();
        // Builds tabs for months 1 to 9, titled "i个月前".
        for (int i = 1; i < 10; i++) {
            fragmentList.add(PastDubHostChildFragment.newInstance(i));
            list_title.add(i + "个月前");
        }
        // After the loop the list holds 9 pages, so the "更早" tab gets month 10.
        fragmentList.add(PastDubHostChildFragment.newInstance(fragmentList.size() + 1));
        list_title.add("更早");
        ViewPagerFragmentStateAdapter adapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragmentList, list_title);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // dataPending makes the adapter get built only once, on the first visible event.
        if (this.dataPending) {//如果有需要加载的数据则加载
            if (isVisible) {
                setData();
                this.dataPending = false;
            }
        }
    }
}
