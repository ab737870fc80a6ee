/*
 * Builds a two-tab screen in which a ViewPager2 pages between a fragment for making materials and
 * one listing the user's materials. The tab strip is linked to the pager so that each tab shows
 * its title. onCreate binds the views first, then wires the back button, then builds the pager,
 * because the later steps use the fields that initView sets.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.google.android.material.tabs.TabLayoutMediator;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.MadeMaterialsMethodFragment;
import com.melnelix.peiyinkuangjapanese.ui.material.fragment.MyMaterialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe: 素材制作
 */
public class MaterialProductionListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private XTabLayout tab;
    private ViewPager2 vp;

    private void initView(){
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
    }

    private void setFragments(){
        // Fragments and titles are filled in matching order, so title i labels fragment i. A new
        // tab must be added to both lists at the same position.
        List<Fragment> fragments = new ArrayList<>();
        List<String>titles = new ArrayList<>();
        titles.add("自制素材");
        fragments.add(MadeMaterialsMethodFragment.newInstance());
        titles.add("我的素材");
        fragments.add(MyMaterialFragment.newInstance());

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this,fragments);
        vp.setAdapter(adapter);
        // The mediator calls the lambda once per page to label its tab. attach comes after
        // setAdapter because the mediator needs the pager's adapter to exist when it attaches.
        new TabLayoutMediator(tab, vp, (tab, position) -> tab.setText(titles.get(position))).attach();
    }

    private void setListener(){
        findViewById(R.id.backRl).setOnClickListener(this);
    }


    /**
     * 开始活动
     * @param context 上下文
     */
    public static void start(Context context) {
        // A null context is ignored instead of starting the screen.
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, MaterialProductionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the back area is registered with this listener, so any click that reaches it closes
        // the screen.
        if(view.getId() == R.id.backRl){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_production_list);
        initView();
        setListener();
        setFragments();
    }
}
