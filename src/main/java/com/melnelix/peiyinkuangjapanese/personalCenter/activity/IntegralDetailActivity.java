/*
 * Shows the user's points detail as two swipeable tabs, income and expense, each backed by an
 * IntegralDetailFragment created with index 0 or 1, plus a clear-rule button in the title bar.
 * onCreate inflates the layout, then initView finds the tab and pager views and adds the button,
 * then setupViewPager wires the fragments, titles and tabs. That order matters because
 * setupViewPager uses the fields that initView assigns.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.c0_2;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.fragment.IntegralDetailFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.ArrayList;

/**
 * 个人中心 :  个人积分 点击详情后的界面
 */
public class IntegralDetailActivity extends BaseWhiteStatusActivity {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Shows a one-button dialog whose body text comes from c0_2.b().f with the key "clearRule" and
     * an empty default.
     */
    private void showClearRuleDialog(View view) {
        //清零规则 弹窗
        GeneralUtils.showNewSingleDialog(
                this,
                "IntegralDetailActivity",
                "账户积分清零规则:",
                c0_2.b().f("clearRule", ""),
                "我知道了");
    }

    private void setupViewPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("积分收入");
        titleList.add("积分支出");

        // The titles and fragments lists are filled in the same order, so title i labels fragment
        // i.
        fragmentList.add(IntegralDetailFragment.newInstance(0));
        fragmentList.add(IntegralDetailFragment.newInstance(1));
        //给ViewPager添加适配器
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(adapter);

        // With two pages, a limit of 2 means neither fragment is destroyed when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size()); //预加载全部页面
        // The tabs are linked only after the adapter is set, so the tab layout can build one tab
        // per pager page.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public static void start(Context context){
        // A null context is ignored rather than throwing.
        if (context == null) return;
        context.startActivity(new Intent(context, IntegralDetailActivity.class));
    }

    private void initView() {
        tabLayout = (XTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp);
        RelativeLayout rl_btn = (RelativeLayout) findViewById(R.id.rl_btn);
        TextView tv_add = new TextView(this);
        tv_add.setText("清零规则");
        tv_add.setTextColor(getResources().getColor(R.color.mainBlue));
        tv_add.setTextSize(16);
        rl_btn.addView(tv_add);
        // The whole rl_btn container is clickable, not only the text view added to it.
        rl_btn.setOnClickListener(view -> showClearRuleDialog(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail);
        initView();
        setupViewPager();

    }
}
