/*
 * Hosts two swipeable pages, an album list and a video list, both built from the category and
 * label ids passed in the launching intent, with two header images acting as tabs for them.
 * onCreate reads the extras, finds the views, wires the listeners, then creates the pages and
 * opens the one matching the "type" extra. Tab taps, page swipes and title taps all go through
 * setSelectedState or scrollRcv, which keep the two images' selected flags in step with the pager
 * and scroll the chosen page to its top. An app bar listener allows pull-to-refresh on the
 * registered refresh layouts only while the bar rests fully open or fully shut, and swaps the
 * collapsed search button with the album page's tag view.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.AppBarStateChangeListener;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.AlbumMaterialCenterFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.VideoMaterialCenterFragment;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.ArrayList;

public class BaseVideoSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Read from the "type" extra; "video" opens the video page first, and any other value, null
     * included, opens the album page.
     */
    private String type;
    /**
     * Replaced in getJumpData by the intent's "typeId" extra before the pages are built.
     */
    private String typeId = "1";
    private String labelId;
    /**
     * Filled through setRefreshLayout, slot 1 for type 1 and slot 2 for anything else; null until
     * then, which the app bar listener checks before each use.
     */
    private TwinklingRefreshLayout refreshLayout1, refreshLayout2;
    private RelativeLayout rl_btn;
    private AppBarLayout appbar_layout;
    private ImageView iv_album_material, iv_video_material;
    /**
     * Kept apart from the list so the app bar listener can show or hide its tag view.
     */
    private AlbumMaterialCenterFragment centerFragment;
    private LinearLayout ll_search;
    private ViewPager vp;
    /**
     * Page 0 is the album fragment and page 1 the video fragment; null until setFragments runs at
     * the end of onCreate.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Held so onDestroy can detach it from the app bar.
     */
    private AppBarStateChangeListener changeListener;

    private void getJumpData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        typeId = intent.getStringExtra("typeId");
        labelId = intent.getStringExtra("labelId");
    }

    private void initView() {
        rl_btn = findViewById(R.id.rl_btn);
        appbar_layout = findViewById(R.id.appbar_layout);
        iv_album_material = findViewById(R.id.iv_album_material);
        iv_video_material = findViewById(R.id.iv_video_material);
        ll_search = findViewById(R.id.ll_search);
        vp = findViewById(R.id.vp);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setOnClickListener(this);
        // Image sizes scale with screen width and are truncated to int: at 1080 px the album image
        // gets 432 and 183, the video image 529 and 207.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutParams(iv_album_material, (int) (screenWidth * 0.40f), (int) (screenWidth * 0.17f));
        LayoutUtils.setLayoutParams(iv_video_material, (int) (screenWidth * 0.49f), (int) (screenWidth * 0.192f));
        // The search icon is added in code, and the button stays invisible until the app bar
        // collapses.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_search_black);
        rl_btn.addView(imageView);
        rl_btn.setOnClickListener(this);
        rl_btn.setVisibility(View.INVISIBLE);
    }

    /**
     * 判断当前选中的界面
     * true专辑
     *
     * @param isAlbum
     */
    private void setSelectedState(boolean isAlbum) {
        // scrollRcv runs before the early return, so choosing the tab that is already selected
        // still scrolls its page back to the top.
        if (isAlbum) {
            scrollRcv(0);
            // Returning here means a repeat call, such as onPageSelected after a tab tap has
            // already set the flags, only scrolls.
            if (iv_album_material.isSelected()) {
                return;
            }
            iv_album_material.setSelected(true);
            iv_video_material.setSelected(false);
        } else {
            scrollRcv(1);
            if (iv_video_material.isSelected()) {
                return;
            }
            iv_video_material.setSelected(true);
            iv_album_material.setSelected(false);
        }
    }

    private void scrollRcv(int pos) {
        // Does nothing before the pages exist or for a position past the last page.
        if (fragments == null || pos >= fragments.size()) return;
        Fragment fragment = fragments.get(pos);
        if (fragment instanceof AlbumMaterialCenterFragment) {
            ((AlbumMaterialCenterFragment) fragment).scrollToTop();
        } else if (fragment instanceof VideoMaterialCenterFragment) {
            ((VideoMaterialCenterFragment) fragment).scrollToTop();
        }
    }

    private void setListener() {
        ll_search.setOnClickListener(this);
        iv_album_material.setOnClickListener(this);
        iv_video_material.setOnClickListener(this);
        changeListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // Refresh, over-scroll and nested scrolling are on only while the bar rests fully
                // expanded or collapsed; any other state switches them off on both layouts.
                if ((state == State.EXPANDED || state == State.COLLAPSED)) {
                    if (refreshLayout1 != null) {
                        refreshLayout1.setEnableRefresh(true);
                        refreshLayout1.setEnableOverScroll(true);
                        refreshLayout1.setNestedScrollingEnabled(true);
                    }
                    if (refreshLayout2 != null) {
                        refreshLayout2.setEnableRefresh(true);
                        refreshLayout2.setEnableOverScroll(true);
                        refreshLayout2.setNestedScrollingEnabled(true);
                    }
                    // Expanded hides the toolbar search button and shows the album page's tags;
                    // collapsed does the reverse.
                    if (state == State.EXPANDED) {
                        rl_btn.setVisibility(View.INVISIBLE);
                        if (centerFragment != null) {
                            centerFragment.hideTagView(false);
                        }
                    } else {
                        rl_btn.setVisibility(View.VISIBLE);
                        if (centerFragment != null) {
                            centerFragment.hideTagView(true);
                        }
                    }
                } else {
                    if (refreshLayout1 != null) {
                        refreshLayout1.setEnableRefresh(false);
                        refreshLayout1.setEnableOverScroll(false);
                        refreshLayout1.setNestedScrollingEnabled(false);
                    }
                    if (refreshLayout2 != null) {
                        refreshLayout2.setEnableRefresh(false);
                        refreshLayout2.setEnableOverScroll(false);
                        refreshLayout2.setNestedScrollingEnabled(false);
                    }
                }
            }

            @Override
            public void onScrollChanged(int currentVerticalOffset, int maxVerticalOffset) {

            }
        };
        appbar_layout.addOnOffsetChangedListener(changeListener);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 0 marks the album image and any other page the video image, and
                // scrolls the new page to its top.
                setSelectedState(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the search bar and the collapsed search button open the same search screen.
            case R.id.ll_search:
            case R.id.rl_btn:
                startActivity(SearchVideoActivity.getJumpIntent(this, 0));
                break;
            case R.id.iv_album_material:
                setSelectedState(true);
                // Guards taps that land before setFragments; setCurrentItem then fires
                // onPageSelected, which re-runs setSelectedState and so only scrolls again.
                if (fragments != null) {
                    vp.setCurrentItem(0, true);
                }
                break;
            case R.id.iv_video_material:
                setSelectedState(false);
                if (fragments != null) {
                    vp.setCurrentItem(1, true);
                }
                break;
            // Tapping the title scrolls whichever page is showing back to its top.
            case R.id.titleTt:
                int currentItem = vp.getCurrentItem();
                scrollRcv(currentItem);
                break;
        }
    }

    /**
     * type:专辑，视频
     * typeId:分类ID
     *
     * @param context
     * @param type
     * @param typeId
     */
    public static void start(Context context, String type, String typeId, String labelId) {
        // A null context starts nothing and returns without error.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BaseVideoSearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeId", typeId);
        intent.putExtra("labelId", labelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setFragments, which passes typeId and labelId to both pages, and
        // views are found before setListener wires them.
        getJumpData();
        setContentView(R.layout.activity_base_video_search);
        initView();
        setListener();
        setFragments();
    }

    private void setFragments() {
        fragments = new ArrayList<>();
        centerFragment = AlbumMaterialCenterFragment.newInstance(typeId, labelId);
        fragments.add(centerFragment);
        fragments.add(VideoMaterialCenterFragment.newInstance(typeId, labelId));
        // The page listener from setListener is already attached, so the setCurrentItem calls
        // below also reach onPageSelected when they change the page.
        ViewPagerFragmentStateAdapter adapter = new ViewPagerFragmentStateAdapter(getSupportFragmentManager(), fragments, null);
        vp.setAdapter(adapter);
        // Example: type "video" marks the video image and opens page 1; "album", null or anything
        // else marks the album image and opens page 0.
        if ("video".equals(type)) {
            setSelectedState(false);
            vp.setCurrentItem(1);
        } else {
            setSelectedState(true);
            vp.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the app bar listener so it stops touching the views of this destroyed activity.
        if (changeListener != null) {
            appbar_layout.removeOnOffsetChangedListener(changeListener);
            changeListener = null;
        }
    }

    public void setRefreshLayout(int type, TwinklingRefreshLayout refreshLayout) {
        // Only type 1 fills the first slot; every other value, such as 0 or 2, overwrites the
        // second.
        if (type == 1) {
            refreshLayout1 = refreshLayout;
        } else {
            refreshLayout2 = refreshLayout;
        }
    }
}
