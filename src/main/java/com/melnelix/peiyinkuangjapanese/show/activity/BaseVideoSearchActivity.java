/*
 * Shows a two-page material screen: an album page and a video page, both built from the typeId and
 * labelId passed in by the launching intent. Two image tabs and a ViewPager are kept in step.
 * Tapping a tab selects it and moves the pager, and swiping a page calls selectTab, which also
 * scrolls that page to the top. An app-bar offset listener allows pull-to-refresh on the layouts
 * that fragments register through setRefreshLayout only while the bar rests fully expanded or
 * fully collapsed. When collapsed, it also shows the search button and the album fragment's tags.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.fragment.AlbumMaterialCenterFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.VideoMaterialCenterFragment;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import callback.OffsetListener;

import java.util.ArrayList;

public class BaseVideoSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    //type  album 有聲派      video 找配音
    private String type;
    /**
     * The "1" start value is replaced in readIntent by the extra's value, which is null when the
     * launching intent has no "typeId".
     */
    private String typeId = "1";
    private String labelId;
    private RelativeLayout searchButton;
    private LinearLayout searchLayout;
    private ViewPager viewPager;
    private ImageView albumTab;
    private ImageView videoTab;
    private AppBarLayout appBarLayout;
    private AlbumMaterialCenterFragment albumFragment;
    /**
     * Kept in a field so onDestroy can remove this same instance from appBarLayout.
     */
    private OffsetListener offsetListener;
    /**
     * Index 0 holds the album fragment and index 1 the video fragment; null until setupFragments
     * runs.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Filled in by fragments through setRefreshLayout and may still be null, so every use checks
     * for null first.
     */
    private TwinklingRefreshLayout albumRefresh;
    private TwinklingRefreshLayout videoRefresh;

    private void readIntent() {
        Intent intent = getIntent();
        // These extras must be read before setupFragments, which hands typeId and labelId to both
        // fragments.
        type = intent.getStringExtra("type");

        typeId = intent.getStringExtra("typeId");
        labelId = intent.getStringExtra("labelId");
    }

    private void refreshFragment(int posi) {
        // Does nothing if the pages are not built yet or posi is out of range; fragments of any
        // other type are ignored.
        if (fragments != null && posi < fragments.size()) {
            Fragment targetFragment = fragments.get(posi);
            if (targetFragment instanceof AlbumMaterialCenterFragment) {
                ((AlbumMaterialCenterFragment) targetFragment).scrollToTop();
            } else if (targetFragment instanceof VideoMaterialCenterFragment) {
                ((VideoMaterialCenterFragment) targetFragment).scrollToTop();
            }
        }
    }

    private void setupFragments() {
        // The insertion order fixes the page indexes that selectTab, onClick and onPageSelected
        // rely on: 0 is album, 1 is video.
        fragments = new ArrayList<>();
        albumFragment = AlbumMaterialCenterFragment.newInstance(typeId, labelId);
        fragments.add(albumFragment);
        VideoMaterialCenterFragment videoFragment = VideoMaterialCenterFragment.newInstance(typeId, labelId);
        fragments.add(videoFragment);
        ViewPagerFragmentStateAdapter pagerAdapter = new ViewPagerFragmentStateAdapter(getSupportFragmentManager(), fragments, null);
        viewPager.setAdapter(pagerAdapter);
        // Any type other than "video", including null, opens on the album page.
        if ("video".equals(type)) {
            //跳转到二级页面配音界面
            selectTab(false);
            viewPager.setCurrentItem(1);
        } else {
            selectTab(true);
            viewPager.setCurrentItem(0);
        }
    }

    private void selectTab(boolean isAlbum) {
        // The chosen page is scrolled to the top before the early return, so tapping an already
        // selected tab still scrolls to the top. A tab tap runs this twice, once from onClick and
        // again from onPageSelected; the second call only scrolls.
        if (isAlbum) {
            refreshFragment(0);
            if (albumTab.isSelected()) {
                return;
            }
            albumTab.setSelected(true);
            videoTab.setSelected(false);
        } else {
            refreshFragment(1);
            if (videoTab.isSelected()) {
                return;
            }
            videoTab.setSelected(true);
            albumTab.setSelected(false);
        }
    }

    /**
     * 打开本页面
     *
     * @param context 上下文
     * @param type    跳转打开 album 有聲派      video 找配音
     */
    public static void launch(Context context, String type, String typeId, String labelId) {
        // With a null context nothing is started.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BaseVideoSearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeId", typeId);
        intent.putExtra("labelId", labelId);
        context.startActivity(intent);
    }

    private void initView() {
        searchButton = findViewById(R.id.rl_btn);
        appBarLayout = findViewById(R.id.appbar_layout);
        albumTab = findViewById(R.id.iv_album_material);
        videoTab = findViewById(R.id.iv_video_material);
        searchLayout = findViewById(R.id.ll_search);
        viewPager = findViewById(R.id.vp);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setOnClickListener(this);

        // Tab sizes are fractions of the screen width. On a 1080 px screen the album tab is 432 x
        // 183 and the video tab is 529 x 207.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutParams(albumTab, (int) (screenWidth * 0.4f), (int) (screenWidth * 0.17f));
        LayoutUtils.setLayoutParams(videoTab, (int) (screenWidth * 0.49f), (int) (screenWidth * 0.192f));

        // The search icon is added in code; the button starts invisible and only the collapsed-bar
        // state shows it.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_search_black);
        searchButton.addView(imageView);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.INVISIBLE);
    }

    private void setListener() {
        searchLayout.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        offsetListener = new OffsetListener() {
            @Override
            public void onScrolled(int scrollY, int scrollX) {

            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // EXPANDED and COLLAPSED share the enabling branch; any other state switches off
                // refresh, overscroll and nested scrolling on both layouts.
                switch (state) {
                    case EXPANDED:
                    case COLLAPSED:
                        if (albumRefresh != null) {
                            albumRefresh.setEnableRefresh(true);
                            albumRefresh.setEnableOverScroll(true);
                            albumRefresh.setNestedScrollingEnabled(true);
                        }
                        if (videoRefresh != null) {
                            videoRefresh.setEnableRefresh(true);
                            videoRefresh.setEnableOverScroll(true);
                            videoRefresh.setNestedScrollingEnabled(true);
                        }
                        // Expanded hides the search button and album tags; collapsed shows both.
                        if (state == State.EXPANDED) {
                            searchButton.setVisibility(View.INVISIBLE);
                            if (albumFragment != null) {
                                albumFragment.setTagVisible(false);
                            }
                        } else {
                            searchButton.setVisibility(View.VISIBLE);
                            if (albumFragment != null) {
                                albumFragment.setTagVisible(true);
                            }
                        }
                        break;
                    default:
                        if (albumRefresh != null) {
                            albumRefresh.setEnableRefresh(false);
                            albumRefresh.setEnableOverScroll(false);
                            albumRefresh.setNestedScrollingEnabled(false);
                        }
                        if (videoRefresh != null) {
                            videoRefresh.setEnableRefresh(false);
                            videoRefresh.setEnableOverScroll(false);
                            videoRefresh.setNestedScrollingEnabled(false);
                        }
                        break;
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                //切换tab
                selectTab(i == 0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setRefreshLayout(int iconType, TwinklingRefreshLayout tkRefresh) {
        // An iconType of 1 sets the album layout and any other value the video layout; a later
        // call replaces the earlier one.
        if (iconType == 1) {
            albumRefresh = tkRefresh;
        } else {
            videoRefresh = tkRefresh;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_album_material:
                selectTab(true);
                // The pager only moves once setupFragments has built the pages.
                if (fragments != null) {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.iv_video_material:
                selectTab(false);
                if (fragments != null) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.ll_search:
            case R.id.rl_btn:
                // Both the search bar and the toolbar button open the same search screen with
                // argument 0.
                Intent intent = SearchVideoActivity.createIntent(this, 0);
                startActivity(intent);
                break;
            case R.id.titleTt://回到顶部
                refreshFragment(viewPager.getCurrentItem());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView finds the views that setListener and setupFragments use, and
        // readIntent supplies the ids setupFragments needs.
        readIntent();
        setContentView(R.layout.activity_base_video_search);

        initView();
        setListener();
        setupFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (offsetListener != null) {
            // Nulling the field after removal means a second onDestroy pass will not remove it
            // again.
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
    }
}
