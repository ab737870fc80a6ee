/*
 * Shows the user's music in three pages: published, in review and rejected, each a
 * MyMusicPubListFragment told its page by a "type" argument of 0, 1 or 2. An XTabLayout is bound
 * to the ViewPager, and three separate header TextViews mirror the selection: tapping one moves
 * the pager, and tab selection recolors them. Public setTabCount and refreshOtherFragments let
 * callers write a page's count into its header and stop media in every page but one. Returning
 * from the upload screen with result 100 switches to the review page and reloads it.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicUploadActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.fragment.MyMusicPubListFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;

import java.util.ArrayList;

public class MyMusicActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleText;
    private TextView uploadText;

    private TextView pubText;
    private TextView auditText;
    private TextView notPassText;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Index in this list equals the fragment's type argument and its page position.
     */
    private ArrayList<Fragment> fragments;
    private void initFragments(){
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("已发布");
        titles.add("审核中");
        titles.add("未通过");

        // Pages are built in the same order as titles, so type 0 is published, 1 in review and 2
        // rejected.
        for (int i = 0; i < 3; i++) {
            Fragment dubListFragment = new MyMusicPubListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            dubListFragment.setArguments(bundle);
            fragments.add(dubListFragment);
        }

        viewPager.setAdapter(new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 3 keeps all three pages retained rather than recreated while swiping.
        viewPager.setOffscreenPageLimit(3);

    }

    /**
     * The selected page's header turns white and the other two gray; positions outside 0–2 change
     * nothing.
     */
    private void updateTabColors(int position){
        if(position == 0){
            pubText.setTextColor(getResources().getColor(R.color.white));
            auditText.setTextColor(getResources().getColor(R.color.gray_686868));
            notPassText.setTextColor(getResources().getColor(R.color.gray_686868));
        }else if(position == 1){
            pubText.setTextColor(getResources().getColor(R.color.gray_686868));
            auditText.setTextColor(getResources().getColor(R.color.white));
            notPassText.setTextColor(getResources().getColor(R.color.gray_686868));
        }else if(position == 2){
            pubText.setTextColor(getResources().getColor(R.color.gray_686868));
            auditText.setTextColor(getResources().getColor(R.color.gray_686868));
            notPassText.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @SuppressLint("WrongConstant")
    private void initView(){

        backIcon = findViewById(R.id.iv_return);
        titleText = findViewById(R.id.tv_title);
        uploadText = findViewById(R.id.tv_todo);

        pubText = findViewById(R.id.tv_ispub); //已发布
        auditText = findViewById(R.id.tv_audit); // 审核中
        notPassText = findViewById(R.id.tv_notpass); // 未通过

        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);

        titleText.setText("我的音乐");
        uploadText.setText("上传音乐");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_music_upload);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        uploadText.setCompoundDrawables(null, null, drawable, null);
        // Padding of 4 px between the upload label and its right-hand icon.
        uploadText.setCompoundDrawablePadding(4);
        uploadText.setVisibility(View.VISIBLE);

    }

    private void setListener(){
        backIcon.setOnClickListener(this);
        uploadText.setOnClickListener(this);
        pubText.setOnClickListener(this);
        auditText.setOnClickListener(this);
        notPassText.setOnClickListener(this);


        // Selection recolors the headers and moves the pager only when it is not already on that
        // page.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                int index = tab.getPosition();
                updateTabColors(index);
                if(viewPager.getCurrentItem() != index){
                    viewPager.setCurrentItem(index);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
    }

    //设置总数
    public void setTabCount(int index, int count){
        // Index picks the header as in updateTabColors; the header text is replaced by the count,
        // and other indexes are ignored.
        if(index == 0){
            pubText.setText(count+"");
        }else if(index == 1){
            auditText.setText(count+"");
        }else if(index == 2){
            notPassText.setText(count+"");
        }
    }

    //停止播放操作
    public void refreshOtherFragments(int curIndex){
        // Every page except curIndex is told to stop media; non-matching fragment types are
        // skipped.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == curIndex) {
            } else {
                Fragment tempFragment = fragments.get(i);
                if(tempFragment instanceof MyMusicPubListFragment){
                    ((MyMusicPubListFragment)tempFragment).stopMedia();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the upload launch below; only result code 100 triggers the refresh.
        if(requestCode == 3 && resultCode == 100){
            //刷新数据
            viewPager.setCurrentItem(1);
            // Index 1 is the in-review page, where a fresh upload is expected to appear.
            Fragment tempFragment = fragments.get(1);
            if(tempFragment instanceof MyMusicPubListFragment){
                ((MyMusicPubListFragment)tempFragment).reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_todo:
                intent = new Intent(this, MusicUploadActivity.class);
                // Started for result with code 3 so onActivityResult can refresh after an upload.
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_ispub:
                // Each header moves the pager only when it is not already on that page.
                if(viewPager.getCurrentItem() != 0){
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_audit:
                if(viewPager.getCurrentItem() != 1){
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tv_notpass:
                if(viewPager.getCurrentItem() != 2){
                    viewPager.setCurrentItem(2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBar(true);
        setContentView(R.layout.activity_my_music);
        // initView must run before initFragments, which uses viewPager and tabLayout.
        initView();
        initFragments();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the fragment list the adapter exposes through getFragments.
        if(viewPager != null){
            if(viewPager.getAdapter() != null){
                ((UserDubViewPagerAdapter)viewPager.getAdapter()).getFragments().clear();
            }
        }
    }

}
