/*
 * Hosts up to two tabbed lists, hot-dub auditing and hot-dub pinning, built from per-user
 * permission flags stored in SPUtils. onCreate reads the requested type, finds the views and back
 * button, then setFragment adds each allowed fragment with its title to the pager adapter, links
 * the tabs and opens the page matching the type.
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
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.AuditDubWorksListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.HotDubToTopListFragment;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.ArrayList;

/**
 * 审核配音作品
 */
public class AuditDubWorksListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Values for the type extra, also used directly as the initial pager index.
     */
    public static final int TYPE_AUDIT = 0;
    public static final int TYPE_TOP = 1;

    private RelativeLayout rl_back;
    private XTabLayout tab;
    private ViewPager vp;

    private int index=0;

    public static void start(Context context,int type){
        if(context==null) {
            return;
        }
        Intent intent=new Intent(context, AuditDubWorksListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_dub_works_list);

        // Missing extra falls back to the audit tab.
        index = getIntent().getIntExtra("type", TYPE_AUDIT);

        initView();
        setListener();
        setFragment();
    }

    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tab = (XTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
    }

    private void setFragment() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        // A flag value of "0" grants the audit tab; any other value or none leaves it out.
        if("0".equals(SPUtils.getInstance(SettingUtil.getUserId()).getString("auditDubPermit"))){

            titleList.add("审核热门作品");
            fragmentList.add(AuditDubWorksListFragment.newInstance());
        }
        // Opening with TYPE_TOP adds the pinning tab even without its flag.
        if(index==1||"0".equals(SPUtils.getInstance(SettingUtil.getUserId()).getString("topHotDubPermit"))){
            titleList.add("置顶热门作品");
            fragmentList.add(HotDubToTopListFragment.newInstance());
        }

        // With a single tab the indicator is made transparent.
        if(fragmentList.size()==1){
            tab.setSelectedTabIndicatorColor(GeneralUtils.getColors(R.color.transparent));
        }

        UserDubViewPagerAdapter mPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(mPagerAdapter);
        // Limit 2 keeps both pages alive when switching tabs.
        vp.setOffscreenPageLimit(2);
        tab.setupWithViewPager(vp);
        // With both tabs, index 1 selects pinning; with only one page, ViewPager clamps any index
        // to that page.
        vp.setCurrentItem(index);
    }

    private void setListener(){
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                onBackPressed();
                break;
        }
    }

}
