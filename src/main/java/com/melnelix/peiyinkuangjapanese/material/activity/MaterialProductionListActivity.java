/*
 * Shows two tabs, a how-to-make-materials page and a my-materials page, in a ViewPager2 linked to
 * an XTabLayout. onCreate finds the views, wires the back button and then builds the pages.
 * TabPagerLinker gives each tab its title by position, and the back button closes the screen.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.base.TabPagerLinker;
import com.melnelix.peiyinkuangjapanese.material.fragment.MadeMaterialsMethodFragment;
import com.melnelix.peiyinkuangjapanese.material.fragment.MyMaterialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 素材制作列表
 */
public class MaterialProductionListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private XTabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * Does nothing when context is null.
     */
    public static void start(Context context){
        if (context == null){
            return;
        }
        context.startActivity(new Intent(context,MaterialProductionListActivity.class));
    }
    private void initView(){
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
    }

    private void setListener(){
        findViewById(R.id.backRl).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_production_list);
        initView();
        setListener();
        setupPages();
    }

    /**
     * 设置页面信息及适配器
     */
    private void setupPages() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Titles and fragments are added in pairs, so titles.get(position) names the fragment at
        // the same index.
        titles.add("自制素材");
        fragments.add(MadeMaterialsMethodFragment.newInstance());
        titles.add("我的素材");
        fragments.add(MyMaterialFragment.newInstance());
        // The adapter is created with this activity as its host.
        BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(this,fragments);
        viewPager.setAdapter(pagerAdapter);
        // attach() links the tabs to the pager, and each tab's text is taken from titles using its
        // position.
        new TabPagerLinker(tabLayout, viewPager, (tab, position) -> tab.setText(titles.get(position))).attach();
    }

    @Override
    public void onClick(View v) {
        // The back area closes the screen.
        if (v.getId() == R.id.backRl){
            finish();
        }
    }
}
