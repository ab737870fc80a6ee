/*
 * Lists the comment invitations the user has received in two swipeable tabs, not yet commented and
 * already commented, each a DubStarCommentNotFragment joined to the tab bar by a shared adapter.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.DubStarCommentNotFragment;

import java.util.ArrayList;

/**
 * description: 接受到的点评邀请列表
 */
public class DubStarCommentListActivity extends BaseWhiteStatusActivity {

  private XTabLayout tabLayout;
  private ViewPager viewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dub_star_comment_list);
    initView();
    setupViewPager();
  }

  /**
   * Titles and fragments are added in pairs so their indices match in the adapter: argument 1 goes
   * with "未点评" and 0 with "已点评". An offscreen limit of 2 covers both pages, so neither is dropped
   * while swiping.
   */
  private void setupViewPager() {
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    titles.add("未点评");
    fragments.add(DubStarCommentNotFragment.newInstance(1));
    titles.add("已点评");
    fragments.add(DubStarCommentNotFragment.newInstance(0));
    UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(
        getSupportFragmentManager(), fragments, titles);
    viewPager.setAdapter(adapter);
    viewPager.setOffscreenPageLimit(2);
    tabLayout.setupWithViewPager(viewPager);
  }

  /**
   * Does nothing when the context is null.
   */
  public static void start(Context context) {
    if (context == null) return;
    Intent intent = new Intent(context, DubStarCommentListActivity.class);
    context.startActivity(intent);
  }

  private void initView() {
    tabLayout = findViewById(R.id.tab);
    viewPager = findViewById(R.id.vp);
    TextView titleTt = findViewById(R.id.titleTt);
    titleTt.setText("接受到的点评邀请");
  }
}
