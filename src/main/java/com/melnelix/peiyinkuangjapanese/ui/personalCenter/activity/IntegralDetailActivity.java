/*
 * Shows the points detail screen: an income tab and an expense tab, each an IntegralDetailFragment
 * created with index 0 or 1, paged by a ViewPager linked to the XTabLayout. A "清零规则" button in the
 * title bar opens a dialog with the clearing-rule text stored in SPUtils under "clearRule".
 * onCreate must run initView before setFragment because setFragment uses the views found there.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.SPUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.IntegralDetailFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.ArrayList;

public class IntegralDetailActivity extends BaseWhiteStatusActivity{
    private XTabLayout tab;
    private ViewPager vp;


    private void initView() {
        tab = (XTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        RelativeLayout rlBtn = findViewById(R.id.rl_btn);
        TextView tvRule = new TextView(IntegralDetailActivity.this);
        tvRule.setText("清零规则");
        tvRule.setTextColor(getResources().getColor(R.color.mainBlue));
        tvRule.setTextSize(16);
        rlBtn.addView(tvRule);
        // The rule text is read when the button is clicked, so the newest stored value is shown;
        // it falls back to an empty string if nothing was stored.
        rlBtn.setOnClickListener(view->
            GeneralUtils.showNewSingleDialog(IntegralDetailActivity.this, "IntegralDetailActivity", "账户积分清零规则:", SPUtils.getInstance().getString("clearRule",""),"我知道了"));

    }

    private void setFragment() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add("积分收入");
        tabTitles.add("积分支出");
        // The fragments must be added in the same order as the titles: index 0 pairs with income
        // and index 1 with expense.
        fragments.add(IntegralDetailFragment.newInstance(0));
        fragments.add(IntegralDetailFragment.newInstance(1));
        UserDubViewPagerAdapter mAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        vp.setAdapter(mAdapter);
        // A limit equal to the page count (2) keeps both fragments alive while switching tabs.
        vp.setOffscreenPageLimit(fragments.size());
        tab.setupWithViewPager(vp);
        vp.setCurrentItem(0);
    }

    /**
     * A null context is ignored rather than throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, IntegralDetailActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail);
        initView();
        setFragment();
    }


}
