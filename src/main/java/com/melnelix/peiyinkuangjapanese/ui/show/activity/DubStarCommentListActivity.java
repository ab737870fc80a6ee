/*
 * Lists the star-comment invitations a user has received in two tabs, not yet commented and
 * already commented. Each tab is a DubStarCommentNotFragment built with a different argument.
 * onCreate inflates the layout and sets the title, then setFragment builds the pager adapter and
 * binds the tab strip to it.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubStarCommentNotFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星点评列表页面
 */
public class DubStarCommentListActivity extends BaseWhiteStatusActivity {
    private ViewPager vp;
    private XTabLayout tab;

    /**
     * view的初始化
     */
    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        TextView tv_title = findViewById(R.id.titleTt);
        tv_title.setText("接受到的点评邀请");
    }

    /**
     * 设置fragment
     */
    private void setFragment() {
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();

        //未点评tab
        titleList.add("未点评");
        // The not-commented tab gets argument 1 and the commented tab 0; titles and fragments are
        // added in pairs so index i matches in both lists.
        fragmentArrayList.add(DubStarCommentNotFragment.newInstance(1));
        //已点评tab
        titleList.add("已点评");
        fragmentArrayList.add(DubStarCommentNotFragment.newInstance(0));
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentArrayList, titleList);
        vp.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both pages alive while swiping.
        vp.setOffscreenPageLimit(2);
        // Bound after the adapter is set, so the tab titles come from the adapter's title list.
        tab.setupWithViewPager(vp);
    }

    /**
     * 跳转明星点评列表页面
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, DubStarCommentListActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_star_comment_list);
        initView();
        setFragment();
    }
}
