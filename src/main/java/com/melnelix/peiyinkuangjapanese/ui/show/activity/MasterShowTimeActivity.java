/*
 * Hosts two dubbing showcase pages in a ViewPager linked to an XTabLayout, with a back button that
 * leaves the screen. The launching intent's showType extra picks the opening tab: onCreate reads
 * it, binds the views, wires the back button, then builds the pager.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.MasterWorksFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.PastDubHostFragment;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class MasterShowTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private XTabLayout tab;
    private ViewPager vp;
    private RelativeLayout rlBack;
    private int showType = 0;
    /**
     * Intent extra key read in onCreate. Its int value is used directly as the ViewPager page
     * index, so TYPE_MASTER_DUB and TYPE_PAST_DUB_HOST must stay equal to the positions of their
     * fragments in setFragments.
     */
    public final static String SHOW_TYPE = "showType";
    public final static int TYPE_MASTER_DUB = 0;//高手配音
    public final static int TYPE_PAST_DUB_HOST = 1;//往期配音主播
    
    /**
     * Builds a launch intent with no showType extra, so the screen opens on TYPE_MASTER_DUB, the
     * default read in onCreate.
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, MasterShowTimeActivity.class);
    }
    
    
    private void setFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        
        // Fragments and titles are paired by index, so both lists must keep the same order: page 0
        // takes the first title and page 1 the second.
        fragments.add(new MasterWorksFragment());
        fragments.add(new PastDubHostFragment());
        
        titles.add("高手作品");
        titles.add("往期佳作");
        
        vp.setAdapter(new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // The page is chosen before the tab layout is linked, so setupWithViewPager marks it as
        // the selected tab. ViewPager clamps an out-of-range showType, so 5 opens page 1.
        vp.setCurrentItem(showType);//设置默认第几个适配器
        tab.setupWithViewPager(vp);
        vp.setOffscreenPageLimit(2);
        
    }
    
    
    private void setListener() {
        rlBack.setOnClickListener(this);
        
    }
    
    private void setView() {
        rlBack = findViewById(R.id.backRl);
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        
    }
    
    public static void start(Context context, int showType) {
        if (context == null)
            return;
        Intent intent = new Intent(context, MasterShowTimeActivity.class);
        intent.putExtra(SHOW_TYPE, showType);
        context.startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                onBackPressed();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_show_time);
        // Read before setFragments, which uses showType as the starting page, and after
        // setContentView so the views that setView looks up exist.
        showType = getIntent().getIntExtra(SHOW_TYPE, TYPE_MASTER_DUB);
        /*初始化view*/
        setView();
        /*设置监听器*/
        setListener();
        // 初始化数据
        setFragments();
        
    }
    
    
}
