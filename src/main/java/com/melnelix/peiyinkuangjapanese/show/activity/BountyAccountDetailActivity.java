/*
 * Shows bounty income records and withdrawal records as two tabbed pages in a ViewPager bound to
 * an XTabLayout; the back button closes the screen.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.fragment.BountyDetailIncomeFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.BountyDetailSpendFragment;

import java.util.ArrayList;

public class BountyAccountDetailActivity extends BaseWhiteStatusActivity {

    private XTabLayout tabLayout;
    private ViewPager viewPager;

    private void initTabs() {
        // Titles pair with fragments by position, so title i labels fragment i.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("赏金明细");
        titles.add("提现明细");

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(BountyDetailIncomeFragment.newInstance());
        fragments.add(BountyDetailSpendFragment.newInstance());

        final UserDubViewPagerAdapter pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so both pages stay alive instead of being rebuilt on
        // each switch.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Bound after setAdapter so the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, BountyAccountDetailActivity.class));
    }

    private void initView() {
        RelativeLayout backLayout = findViewById(R.id.rl_back);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounty_account_detail);
        // initView must come first because initTabs uses the tab layout and pager it finds.
        initView();
        initTabs();
    }
}
