/*
 * Shows the user's collections in three swipeable tabs, with a delete/cancel button that acts only
 * on the first tab. onCreate reads the starting tab from the intent, builds the views, registers
 * the page callback and then sets up the pager. The label inside rlBtn and the deleteType field
 * form one state. showDeleteView sets both, and onClick reads deleteType to decide whether to ask
 * CollectVideoFragment to enter or leave its delete state.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayoutMediator;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.CollectVideoFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.CommonVideoFragment;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.SpeakCollectFragment;

import java.util.ArrayList;

public class MyCollectActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private int toPosition;
    /**
     * Starts at 2 to match the disabled button from initView, so clicks do nothing until
     * showDeleteView(0) or showDeleteView(1) enables rlBtn.
     */
    private int deleteType = 2;//0——显示删除按钮，1——显示取消按钮，2——删除按钮不可用
    private TextView tv;
    private RelativeLayout rlBtn;
    private XTabLayout tab;
    private ViewPager2 vp;
    private ArrayList<Fragment> fragmentList;
    /**
     * The "toPosition" key must match the one onCreate reads, which falls back to tab 0 when it is
     * absent.
     */
    public static Intent getJumpIntent(Context context, int toPosition){
        Intent intent = new Intent(context,MyCollectActivity.class);
        intent.putExtra("toPosition",toPosition);
        return intent;
    }

    private void initView(){
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("我的收藏");
        rlBtn = findViewById(R.id.rl_btn);

        tv = new TextView(this);
        tv.setText("删除");
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.black_000832));
        rlBtn.addView(tv);
        rlBtn.setEnabled(false);
    }

    private void setFragment(){
        fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("配音收藏");
        titleList.add("常用视频");
        titleList.add("口语收藏");
        fragmentList.add(new CollectVideoFragment());
        fragmentList.add(CommonVideoFragment.newInstance());
        fragmentList.add(new SpeakCollectFragment());
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this,fragmentList);
        vp.setAdapter(adapter);
        // The limit equals the page count, 3, so every page is kept next to the visible one, not
        // only its neighbours.
        vp.setOffscreenPageLimit(fragmentList.size());
        // Titles are looked up by position, so titleList must stay in the same order as
        // fragmentList.
        new TabLayoutMediator(tab, vp, (tab, position) -> tab.setText(titleList.get(position))).attach();
        // setListener has already registered the page callback, so a jump to tab 1 or 2 fires
        // onPageSelected and hides the label.
        vp.setCurrentItem(toPosition);
    }

    private void setListener(){
        rlBtn.setOnClickListener(this);
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // INVISIBLE keeps the label's space. onClick ignores rlBtn on the other tabs.
                if (position == 0){
                    tv.setVisibility(View.VISIBLE);
                }else {
                    tv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_btn && vp.getCurrentItem() == 0){
            if (deleteType == 0){//删除
                if (fragmentList != null){
                    Fragment fragment = fragmentList.get(0);
                    if (fragment instanceof CollectVideoFragment){
                        // isDelete(0) asks the collect page to enter its delete state. Only when
                        // it returns true do the label and deleteType switch to cancel; otherwise
                        // nothing changes.
                        if (((CollectVideoFragment)fragment).isDelete(0)){
                            showDeleteView(1);
                        }
                    }
                }
            }else if (deleteType == 1){//取消
                // Cancelling also needs the label to read the cancel text, so deleteType 1 alone
                // is not enough.
                if ("取消".equals(tv.getText().toString())){
                    if (fragmentList != null) {
                        Fragment fragment = fragmentList.get(0);
                        if (fragment instanceof CollectVideoFragment) {
                            ((CollectVideoFragment) fragment).isDelete(1);
                            // The result of isDelete(1) is not checked; leaving always returns the
                            // button to the enabled delete label.
                            showDeleteView(0);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toPosition = getIntent().getIntExtra("toPosition",0);
        setContentView(R.layout.activity_my_collect_list);
        // initView must run first, because setListener and setFragment use vp, tab, rlBtn and tv.
        initView();
        setListener();
        setFragment();
    }

    /**
     * 0——显示删除按钮，1——显示取消按钮，2——删除按钮不可用
     */
    public void showDeleteView(int type){
        // The type is stored before the label changes. A value outside 0–2 changes only deleteType
        // and leaves the label and the enabled state as they were.
        deleteType = type;
        switch (type){
            case 0:
                tv.setText("删除");
                rlBtn.setEnabled(true);
                break;
            case 1:
                tv.setText("取消");
                rlBtn.setEnabled(true);
                break;
            case 2:
                tv.setText("删除");
                rlBtn.setEnabled(false);
                break;
        }
    }
}
