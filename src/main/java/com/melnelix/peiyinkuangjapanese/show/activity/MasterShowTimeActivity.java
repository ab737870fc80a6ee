/*
 * Hosts two tabbed pages, master works and past works, in a ViewPager bound to an XTabLayout.
 * launch passes a showType extra. onCreate reads that extra before building the pager, so
 * setCurrentItem opens on the chosen page: 0 for master works, 1 for past works. The back area
 * calls onBackPressed.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.MasterWorksFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.PastDubHostFragment;

import java.util.ArrayList;

/**
 * 高手秀场参演的界面和历史作品的查看界面
 */

@SuppressLint("WrongConstant")
public class MasterShowTimeActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    private int showType = 0;//showType为0表示直接高手作品页面 showType为1表示直接往期作品页面

    /**
     * The fragments and titles lists are filled in the same order, so index 0 is master works and
     * index 1 is past works. The adapter pairs them by position.
     */
    private void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        /**新增数据**/
        fragments.add(new MasterWorksFragment());
        fragments.add(new PastDubHostFragment());
        titles.add("高手作品");
        titles.add("往期佳作");
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        //设置直接显示的item
        viewPager.setCurrentItem(showType);
        // Linking the tabs after the adapter is set creates one tab per page, labelled from the
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.backRl);
        tabLayout = (XTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp);
    }

    public static void launch(Context context, int showType) {
        if (context == null) return;
        Intent starter = new Intent(context, MasterShowTimeActivity.class);
        starter.putExtra("showType", showType);
        context.startActivity(starter);
    }

    private void setListener() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.backRl) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_show_time);

        Intent intent = getIntent();
        // Missing extras default to 0, which opens the master works page.
        showType = intent.getIntExtra("showType", 0);

        bindViews();
        setListener();
        setupViewPager();
    }
}
