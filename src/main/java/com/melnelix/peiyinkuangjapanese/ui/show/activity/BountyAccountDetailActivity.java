/*
 * Shows bounty income details and withdrawal details as two swipeable pages linked to a tab bar,
 * with a back button that closes the screen. onCreate sets the layout, then initView finds the
 * views before setFragment fills the pager, so the pager and tab bar exist when the adapter is
 * attached.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.BountyDetailIncomeFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.BountyDetailSpendFragment;

import java.util.ArrayList;

public class BountyAccountDetailActivity extends BaseWhiteStatusActivity {

    private ViewPager vp;
    private XTabLayout tab;

    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setFragment() {
        ArrayList<Fragment> list = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Tab titles are added in the same order as the two fragments below: income first,
        // withdrawals second.
        titles.add("赏金明细");
        titles.add("提现明细");
        list.add(BountyDetailIncomeFragment.newInstance());
        list.add(BountyDetailSpendFragment.newInstance());
        UserDubViewPagerAdapter viewPagerFragmentAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), list, titles);
        vp.setAdapter(viewPagerFragmentAdapter);
        // With a limit equal to the page count, 2 here, neither page is dropped while the other is
        // shown.
        vp.setOffscreenPageLimit(list.size());
        // Linked after the adapter is set, so the tab bar is built from both pages.
        tab.setupWithViewPager(vp);
        vp.setCurrentItem(0);
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BountyAccountDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounty_account_detail);
        initView();
        setFragment();
    }
}
