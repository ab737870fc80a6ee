/*
 * Shows the user's uploaded music as three pages, published, under review and not passed, in a
 * ViewPager linked to an XTabLayout, with one MyMusicPubListFragment per page whose "type"
 * argument equals its page index. The three header count views also work as tab switches, and
 * selecting a tab turns the chosen one white and the others gray. setTabShowCount and
 * stopOtherPlay are public and take a page index. The upload button starts MusicUploadActivity for
 * a result, and a result code of 100 moves to the review page and refreshes it. onCreate must
 * build the views before the fragments and listeners, because both use them.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicUploadActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyMusicPubListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;

import java.util.ArrayList;

/**
 * 个人中心---我的音乐
 */
public class MyMusicActivity extends BaseBlackStatusActivity implements View.OnClickListener{

    /**
     * The list index equals the TAB_INDEX constants because setFragment adds the fragments in
     * order 0 to 2, and stopOtherPlay and onActivityResult rely on this.
     */
    private ArrayList<Fragment> fragmentList;
    //tab布局标题状态值
    public static final int TAB_INDEX_PUB_LIST = 0;
    /**
     * These values serve as the pager page index, the fragmentList index and the fragment "type"
     * argument.
     */
    public static final int TAB_INDEX_AUDIT = 1;
    public static final int TAB_INDEX_NOT_PASS = 2;
    //音乐上传请求码
    public static final int UPLOAD_REQUEST_CODE = 3;

    //--------------以下为自定义标题布局---------------
    private ImageView iv_return;
    private TextView tv_title;
    private TextView tv_todo, tv_ispub, tv_audit, tv_notpass;
    //--------------------------------------------

    private XTabLayout tab;
    private ViewPager vp;

    /**
     * 初始化视图
     */
    @SuppressLint("WrongConstant")
    private void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_todo = (TextView) findViewById(R.id.tv_todo);
        tv_ispub = (TextView) findViewById(R.id.tv_ispub);
        tv_audit = (TextView) findViewById(R.id.tv_audit);
        tv_notpass = (TextView) findViewById(R.id.tv_notpass);
        tab = (XTabLayout) findViewById(R.id.tab);
        vp = (ViewPager)findViewById(R.id.vp);

        tv_title.setText("我的音乐");
        tv_todo.setText("上传音乐");
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds must be set
        // first or the icon draws at zero size.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_music_upload);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_todo.setCompoundDrawables(null, null, drawable, null);
        tv_todo.setCompoundDrawablePadding(4);
        tv_todo.setVisibility(View.VISIBLE);
    }

    /**
     * 设置fragment
     */
    private void setFragment() {
        fragmentList = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        list.add("已发布");
        list.add("审核中");
        list.add("未通过");
        // The count of 3 must match the three titles in list. Fragment i gets "type" i.
        for (int i = 0; i < 3; i++) {
            MyMusicPubListFragment fragment = new MyMusicPubListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(),
                fragmentList, list);
        vp.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must come after
        // setAdapter.
        tab.setupWithViewPager(vp);
        // A limit of 3 with only three pages keeps every page alive once it is created, so later
        // calls into any fragment reach an existing instance.
        vp.setOffscreenPageLimit(3);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        iv_return.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        tv_ispub.setOnClickListener(this);
        tv_audit.setOnClickListener(this);
        tv_notpass.setOnClickListener(this);
        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Recolors the header counts, then moves the pager only when the tab and page
                // differ, which skips the call when the selection came from a swipe.
                int position = tab.getPosition();
                setTabCountViewState(position);
                if (vp.getCurrentItem() != position) {
                    vp.setCurrentItem(position);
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

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.iv_return:
                finish();
                break;
            // Each count view jumps to its page unless that page is already showing.
            case R.id.tv_ispub:
                if (vp.getCurrentItem() != TAB_INDEX_PUB_LIST) {
                    vp.setCurrentItem(TAB_INDEX_PUB_LIST);
                }
                break;
            case R.id.tv_audit:
                if (vp.getCurrentItem() != TAB_INDEX_AUDIT) {
                    vp.setCurrentItem(TAB_INDEX_AUDIT);
                }
                break;
            case R.id.tv_notpass:
                if (vp.getCurrentItem() != TAB_INDEX_NOT_PASS) {
                    vp.setCurrentItem(TAB_INDEX_NOT_PASS);
                }
                break;
            //上传音乐
            case R.id.tv_todo:
               // UPLOAD_REQUEST_CODE lets onActivityResult tell this launch apart.
               startActivityForResult(new Intent(this,
                       MusicUploadActivity.class), UPLOAD_REQUEST_CODE);
                break;
        }
    }

    /**
     * 各个fragment中item点击播放音乐的时候,停止掉其他的播放
     * @param position 当前页
     */
    public void stopOtherPlay(int position) {
        // Example: position 1 calls stopPlay on fragments 0 and 2 and leaves page 1 playing. A
        // position outside 0 to 2 stops all three.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i != position) {
                Fragment fragment = fragmentList.get(i);
                if (fragment instanceof MyMusicPubListFragment) {
                    ((MyMusicPubListFragment)fragment).stopPlay();
                }
            }
        }
    }

    /**
     * 设置顶部标题tab选中状态值
     */
    private void setTabCountViewState(int checkPos) {
        // Exactly one count turns white. For example, checkPos 2 whitens only tv_notpass, and any
        // other value leaves the colors unchanged.
        if (checkPos == TAB_INDEX_PUB_LIST) {
            tv_ispub.setTextColor(getResources().getColor(R.color.white));
            tv_audit.setTextColor(getResources().getColor(R.color.gray_686868));
            tv_notpass.setTextColor(getResources().getColor(R.color.gray_686868));
        } else if (checkPos == TAB_INDEX_AUDIT) {
            tv_ispub.setTextColor(getResources().getColor(R.color.gray_686868));
            tv_audit.setTextColor(getResources().getColor(R.color.white));
            tv_notpass.setTextColor(getResources().getColor(R.color.gray_686868));
        } else if (checkPos == TAB_INDEX_NOT_PASS) {
            tv_ispub.setTextColor(getResources().getColor(R.color.gray_686868));
            tv_audit.setTextColor(getResources().getColor(R.color.gray_686868));
            tv_notpass.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 设置各个标题显示数量
     */
    public void setTabShowCount(int position, int count) {
        // Writes the count into the view for that page. Example: (1, 5) shows "5" on tv_audit.
        // Unknown positions are ignored.
        if (position == TAB_INDEX_PUB_LIST) {
            tv_ispub.setText(String.valueOf(count));
        } else if (position == TAB_INDEX_AUDIT) {
            tv_audit.setText(String.valueOf(count));
        } else if (position == TAB_INDEX_NOT_PASS) {
            tv_notpass.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and setListener uses the tab and
        // pager created in the earlier steps.
        setBackEnable(true);
        setContentView(R.layout.activity_my_music);
        initView();
        setFragment();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a pager or adapter that was never set. This clears the list the
        // adapter returns from getList.
        if (vp != null && vp.getAdapter() != null) {
            ((UserDubViewPagerAdapter)(vp.getAdapter())).getList().clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload request code together with result code 100 triggers a refresh. The pager
        // moves to the review page first, and then the fragment at index 1 in fragmentList is
        // refreshed.
        if (requestCode == UPLOAD_REQUEST_CODE &&
                resultCode == 100) {
            //刷新审核中的列表
            vp.setCurrentItem(TAB_INDEX_AUDIT);
            Fragment fragment = fragmentList.get(TAB_INDEX_AUDIT);
            if (fragment instanceof MyMusicPubListFragment) {
                ((MyMusicPubListFragment)fragment).refreshPage();
            }
        }
    }
}
