/*
 * Shows the user's collections on three ViewPager2 pages with tabs, opening on the page passed as
 * toPosition. A text button in the title bar is visible only on page 0. Clicks on it switch
 * CollectVideoFragment in and out of edit mode. The mode field records whether that button is
 * disabled (2), offers delete (0) or offers cancel (1). setMode is public, so code other than
 * onClick can change the button state.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.TabPagerLinker;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.CollectVideoFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.CommonVideoFragment;
import com.melnelix.peiyinkuangjapanese.speak.activity.SpeakCollectFragment;

import java.util.ArrayList;

public class MyCollectActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ViewPager2 viewPager;
    private XTabLayout tabLayout;
    private RelativeLayout deleteContainer;
    private TextView deleteButton;
    // 0: delete enabled, 1: editing (cancel), 2: delete disabled
    private int mode = 2;
    private ArrayList<Fragment> fragments;
    /**
     * The page to open first, taken from the intent in onCreate; it defaults to 0.
     */
    private int initialPosition;

    public static Intent createIntent(Context context, int toWhich){
        Intent intent = new Intent(context, MyCollectActivity.class);
        intent.putExtra("toPosition", toWhich);
        return intent;
    }

    /**
     * Tab titles are looked up by position, so labels must keep the same order and length as
     * fragments.
     */
    private static void setTabTitle(ArrayList<String> labels, XTabLayout.Tab tab, int position) {
        tab.setText(labels.get(position));
    }

    private void setupPager() {
        fragments = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        labels.add("配音收藏");
        labels.add("常用视频");
        labels.add("口语收藏");

        fragments.add(new CollectVideoFragment());
        fragments.add(CommonVideoFragment.newInstance());
        fragments.add(new SpeakCollectFragment());
        final BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, which is 3, so every page is kept alongside
        // the visible one.
        viewPager.setOffscreenPageLimit(fragments.size());
        new TabPagerLinker(tabLayout, viewPager,
                (tab, position) -> setTabTitle(labels, tab, position))
                .attach();
        // Runs after the adapter and tabs are attached, so the tab selection follows the requested
        // page.
        viewPager.setCurrentItem(initialPosition);
    }


    private void initView(){
        tabLayout = (XTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager2) findViewById(R.id.vp);
        ((TextView) findViewById(R.id.titleTt)).setText("我的收藏");
        deleteContainer = (RelativeLayout) findViewById(R.id.rl_btn);
        // The button is created in code. The container starts disabled, which matches the initial
        // mode 2.
        deleteButton = new TextView(this);
        deleteButton.setText("删除");
        deleteButton.setTextSize(16f);
        deleteButton.setTextColor(getResources().getColor(R.color.black_000832));

        deleteContainer.addView(deleteButton);
        deleteContainer.setEnabled(false);
    }

    private void setListener(){
        deleteContainer.setOnClickListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Other pages use INVISIBLE, which keeps the button's space in the title bar.
                // onClick also checks for page 0 because the container stays clickable.
                if(position == 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Mode 0 and mode 1 enable the container with the delete or cancel label. Mode 2 shows delete
     * but disables the container. Any other value is stored without changing the button.
     */
    public void setMode(int mode){
        this.mode = mode;
        switch (mode) {
            case 0:
                deleteButton.setText("删除");
                deleteContainer.setEnabled(true);
                break;
            case 1:
                deleteButton.setText("取消");
                deleteContainer.setEnabled(true);
                break;
            case 2:
                deleteButton.setText("删除");
                deleteContainer.setEnabled(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // In mode 0, a click asks the fragment to enter edit mode and switches to cancel only if
        // setEditMode(0) returns true. In mode 1, a click leaves edit mode with setEditMode(1) and
        // goes back to mode 0. Mode 2 does nothing.
        if(v.getId() == R.id.rl_btn && viewPager.getCurrentItem() == 0){
            if(mode == 0){
                if(fragments != null) {
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof CollectVideoFragment) {
                        CollectVideoFragment collectFragment = (CollectVideoFragment) fragment;
                        if (collectFragment.setEditMode(0)) {
                        setMode(1);
                        }
                    }
                }
            }else if(mode == 1){
                String buttonText = deleteButton.getText().toString();
                if("取消".equals(buttonText) && fragments != null){
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof CollectVideoFragment) {
                        CollectVideoFragment collectFragment = (CollectVideoFragment) fragment;
                        collectFragment.setEditMode(1);
                        setMode(0);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupPager, which uses it as the first page.
        initialPosition = getIntent().getIntExtra("toPosition", 0);
        setContentView(R.layout.activity_my_collect_list);
        initView();
        setListener();
        setupPager();
    }
}
