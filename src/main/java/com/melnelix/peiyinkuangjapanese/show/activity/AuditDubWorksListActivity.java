/*
 * Hosts one or two audit-related list tabs in a ViewPager, chosen from permission flags saved
 * under the current user's id. The "type" extra from start becomes initialTab. initialTab picks
 * the starting page, and when it is 1 it also makes the pinned-works tab appear.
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
import com.melnelix.peiyinkuangjapanese.show.fragment.AuditDubWorksListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.HotDubToTopListFragment;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.ArrayList;

/**
 * 审核配音作品列表
 */
public class AuditDubWorksListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    private int initialTab = 0; // 默认为0，显示审核热门作品页面，1显示置顶热门作品

    /**
     * 初始化Tab
     */
    private void initTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabs = new ArrayList<>();
        // A permission counts as granted only when its saved value is exactly "0". Any other
        // value, including null, leaves that tab out.
        boolean isAuditPermit = "0".equals(SPUtils.getInstance(SettingUtil.getUserId()).getString("auditDubPermit"));
        if (isAuditPermit) { // 审核热门作品权益
            tabs.add("审核热门作品");
            fragments.add(AuditDubWorksListFragment.newInstance());
        }
        // The pinned tab is also added whenever initialTab is 1, so opening with type 1 shows it
        // even without topHotDubPermit.
        if (initialTab == 1 || "0".equals(SPUtils.getInstance(SettingUtil.getUserId()).getString("topHotDubPermit"))) { // 置顶热门作品权益
            tabs.add("置顶热门作品");
            fragments.add(HotDubToTopListFragment.newInstance());
        }

        // With a single tab the indicator colour is set to transparent, so no selection bar is
        // drawn under it.
        if (fragments.size() == 1) {
            tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.transparent));
        }

        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, tabs);
        viewPager.setAdapter(adapter);
        // There are at most two pages, so a limit of 2 keeps both alive once they have been
        // created.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // initialTab is a page index. With both permissions granted, type 1 opens the pinned tab
        // at index 1 and type 0 opens the audit tab at index 0.
        viewPager.setCurrentItem(initialTab);
    }

    /**
     * Activity启动
     */
    public static void start(Context context, int type) {
        // A null context is ignored. type is passed as the "type" extra and becomes initialTab in
        // onCreate.
        if (context == null) return;
        Intent intent = new Intent(context, AuditDubWorksListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void initView() {
        backLayout = findViewById(R.id.rl_back);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
    }

    private void setListener() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The back area behaves like the system back button.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_dub_works_list);
        // Read before initTabs runs, because initTabs uses it both to decide the tabs and to
        // choose the starting page.
        initialTab = getIntent().getIntExtra("type", 0);
        initView();
        setListener();
        initTabs();
    }
}
