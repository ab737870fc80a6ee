/*
 * Hosts a title bar, a tab strip and a three-page ViewPager (SpeakFragment, FMFragment,
 * MusicFragment), and restyles the title bar to suit the selected page. onCreateView builds the
 * views, fills the pager and then wires the listeners. The page listener swaps which icon sits in
 * the shared button container and calls applyTheme, which uses the whiteMode flag to restyle only
 * when the theme actually changes. A click on the button container opens a screen chosen by the
 * current page. The hidden and resume callbacks pass a FragmentShowEvent to EventBus only while
 * the third page is current.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.FragmentShowEvent;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("WrongConstant")
public class DiscoverFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private TextView titleView;
    private ViewPager viewPager;
    /**
     * Shared container for the current page's action icon; its child is swapped per page, and its
     * own click listener handles the click.
     */
    private RelativeLayout buttonLayout;
    private ImageView collectIcon;
    private ImageView downloadIcon;
    private ImageView moreIcon;
    private XTabLayout tabLayout;
    /**
     * True while the white title-bar theme is applied; it starts false, matching the dark colours
     * set in initViews, so applyTheme(false) does nothing until a switch to white has happened.
     */
    private boolean whiteMode;

    /**
     * Acts only on a change: selecting page 2 from page 0 turns on white text, icons and tab
     * colours and sets whiteMode, while calling it again with true does nothing. The collect icon
     * is left unchanged in both themes.
     */
    private void applyTheme(boolean useWhite) {
        if (useWhite) {
            if (!whiteMode) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
                downloadIcon.setImageResource(R.mipmap.icon_fm_download_white);
                moreIcon.setImageResource(R.mipmap.icon_challenge_more_white);
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                tabLayout.setTabTextColors(Color.parseColor("#9294A0"), Color.parseColor("#ffffff"));
                whiteMode = true;
                // White text goes with a false dark-mode flag for the status bar, and the dark
                // text below goes with true.
                setStatusBarMode(false);
            }
        } else if (whiteMode) {
            titleView.setTextColor(Color.parseColor("#000832"));
            downloadIcon.setImageResource(R.mipmap.icon_fm_download_black);
            moreIcon.setImageResource(R.mipmap.icon_more_black);
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#000832"));
            tabLayout.setTabTextColors(Color.parseColor("#9294A0"), Color.parseColor("#000832"));
            whiteMode = false;
            setStatusBarMode(true);
        }
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 shows the collect icon and page 1 the download icon. removeAllViews runs
                // first so the container holds one child, because addView throws for a view that
                // already has a parent.
                if (i == 0) {
                    buttonLayout.removeAllViews();
                    buttonLayout.addView(collectIcon);
                    buttonLayout.setVisibility(View.VISIBLE);
                    applyTheme(false);
                } else if (i == 1) {
                    buttonLayout.removeAllViews();
                    buttonLayout.addView(downloadIcon);
                    buttonLayout.setVisibility(View.VISIBLE);
                    applyTheme(false);
                } else if (i == 2) {
                    // The third page hides the button row and switches to the white theme; any
                    // other index hides it and keeps the dark theme.
                    buttonLayout.setVisibility(View.GONE);
                    applyTheme(true);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                    applyTheme(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Clicks on the container reach onClick with the rl_btn id, which the switch there relies
        // on.
        buttonLayout.setOnClickListener(this);
    }

    private void initViewPager() {
        // Without a context no pages are built, and the pager is left without an adapter.
        if (getContext() == null) {
            return;
        }
        ArrayList<Fragment> list = new ArrayList<>();
        ArrayList<String> list1 = new ArrayList<>();
        list1.add("万能口语");
        list1.add("随身FM");
        list1.add("遇见音乐");

        // Fragments are added in the same order as the titles, so index i of both lists describes
        // the same page.
        for (int i = 0; i < list1.size(); i++) {
            if (i == 0) {
                list.add(new SpeakFragment());
            } else if (i == 1) {
                list.add(new FMFragment());
            } else if (i == 2) {
                list.add(new MusicFragment());
            }
        }
        // The child fragment manager ties the page fragments' lifecycle to this fragment.
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getChildFragmentManager(),
                list, list1);
        viewPager.setAdapter(adapter);
        // 将ViewPager放进来(关联ViewPager)
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setStatusBarMode(boolean darkMode) {
        // Tries each StatusBarUtil helper in turn and falls back to the next one only when the
        // previous one returns false; below Lollipop nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!StatusBarUtil.setStatusBarDarkMode(darkMode, getActivity())) {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getActivity().getWindow(), darkMode)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(darkMode, getActivity());
                }
            }
        }
    }

    private void initViews() {
        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText("发现");

        buttonLayout = rootView.findViewById(R.id.rl_btn);

        // The icons are created in code so onPageSelected can move them in and out of the button
        // container; page 0 starts with the collect icon.
        moreIcon = new ImageView(getActivity());
        moreIcon.setImageResource(R.mipmap.icon_more_black);
        downloadIcon = new ImageView(getActivity());
        downloadIcon.setImageResource(R.mipmap.icon_fm_download_black);
        collectIcon = new ImageView(getActivity());
        collectIcon.setImageResource(R.mipmap.icon_collect_dub_detail);

        buttonLayout.addView(collectIcon);
        buttonLayout.setVisibility(View.VISIBLE);

        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.vp);

        View titleBar = rootView.findViewById(R.id.rl_title_bar);
        titleBar.setBackgroundColor(Color.parseColor("#00000000"));
        rootView.findViewById(R.id.ll_parent_bg).setBackgroundColor(Color.parseColor("#00000000"));
        titleView.setTextColor(getResources().getColor(R.color.black_000832));

        // On KitKat and newer, v_state is resized to the status bar height so it takes the space
        // above the transparent title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //获取statusBar高度
            int statusHeight = DensityUtil.getStatusBarHeight(getActivity());
            View status_bar_view = rootView.findViewById(R.id.v_state);
            ViewGroup.LayoutParams statusParams = status_bar_view.getLayoutParams();
            statusParams.height = statusHeight;
            status_bar_view.setLayoutParams(statusParams);
            status_bar_view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_btn:
                // Page 0 needs a logged-in user: an empty stored user id shows the login popup
                // anchored on the clicked view; otherwise the collection screen opens with
                // argument 2. Page 1 opens FM downloads, and other pages do nothing.
                if (viewPager.getCurrentItem() == 0) {
                    String userId = SettingUtil.getUserInfo(getActivity()).getUserId();
                    if (TextUtils.isEmpty(userId)) {
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
                        loginPopupWindow.show(view);
                    } else {
                        startActivity(MyCollectActivity.createIntent(getActivity(), 2));
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    startActivity(FMDownloadActivity.getStartIntent(getActivity()));
                }
                break;
            default:
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because initViewPager and setListeners use the view fields it
        // assigns.
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        initViews();
        initViewPager();
        setListeners();
        return rootView;

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only while the third page is current, and the null check covers calls made before
        // onCreateView has set viewPager. The event's flag is the inverse of hidden.
        if (viewPager != null && viewPager.getCurrentItem() == 2) {
            EventBus.getDefault().l(new FragmentShowEvent(0, !hidden));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the same rule on resume, but only when the fragment is not hidden, and the flag
        // is always true.
        if (viewPager != null && viewPager.getCurrentItem() == 2 && !isHidden()) {
            EventBus.getDefault().l(new FragmentShowEvent(0, true));
        }
    }
}
