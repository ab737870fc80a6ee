/*
 * Hosts the Study screen's three tabbed pages (courses, speaking, FM) in a ViewPager linked to an
 * XTabLayout. onActivityCreated first finds the views, then adds the page listener, then builds
 * the adapter. When a page is selected, the listener switches the corner action icon, tells
 * IndexActivity whether the FM page is showing, and marks the FM fragment resumed only while it is
 * selected. Tapping the icon either asks the user to log in or opens the screen for the current
 * tab. showFmPage lets callers jump straight to the FM tab.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

/**
 * Study 页面
 */
@SuppressLint("WrongConstant")
public class StudyFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private View rootView;
    private ImageView operationImage;
    /**
     * Kept so that page changes can tell the FM page whether it is the visible tab.
     */
    private FMFragment fmFragment;

    /**
     * Finds the pager, tab strip, status bar spacer and action icon in rootView. It returns early
     * when there is no context, leaving those fields null.
     */
    private void initView() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        viewPager = rootView.findViewById(R.id.vp);
        tabLayout = rootView.findViewById(R.id.tab);
        View vState = rootView.findViewById(R.id.v_state);
        operationImage = rootView.findViewById(R.id.iv_operation);
        //如果是安卓4.4以上设置状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and newer the spacer is given the status bar height.
            LayoutUtils.setLayoutHeight(vState, DensityUtil.getStatusBarHeight(getActivity()));
        }
    }

    /**
     * 设置adapter
     */
    private void setupAdapter() {
        if (getActivity() == null) {
            return;
        }

        //设置标题
        ArrayList<String> titleList = new ArrayList<>();
        // Titles and fragments are added in the same order: index 0 is courses, 1 is speaking and
        // 2 is FM. onPageSelected, onClick and showFmPage all depend on these indexes.
        titleList.add("课程");
        titleList.add("口语");
        titleList.add("FM");

        //设置Fragment
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new CourseFragment());
        fragmentList.add(new SpeakFragment());
        fmFragment = new FMFragment();
        fragmentList.add(fmFragment);

        // The child fragment manager is used because these pages are nested inside this fragment.
        ViewPagerFragmentStateAdapter viewPagerAdapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 3 is more than the two neighbours any page can have, so all three pages stay
        // alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 展示FM主页面
     */
    public void showFmPage() {
        if (viewPager == null) {
            return;
        }
        // Index 2 is the FM page, and false jumps there without the scroll animation. Nothing
        // happens until initView has found the pager.
        viewPager.setCurrentItem(2, false);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        if (getActivity() == null) {
            return;
        }

        //ViewPager 监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the my-course icon and page 1 the collection icon. The icon is
                // hidden on FM and any other index, so onClick is only reached from pages 0 and 1.
                if (position == 0) {
                    operationImage.setImageResource(R.mipmap.icon_my_course_small);
                    operationImage.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    operationImage.setImageResource(R.mipmap.icon_speak_conllection);
                    operationImage.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof IndexActivity) {
                        ((IndexActivity) activity).setOutsideFmPage(false);
                    }
                    operationImage.setVisibility(View.GONE);
                } else {
                    operationImage.setVisibility(View.GONE);
                }
                // Every page except FM tells IndexActivity it is outside the FM page. For example,
                // selecting 1 sets true, while selecting 2 set false above.
                if (position != 2) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof IndexActivity) {
                        ((IndexActivity) activity).setOutsideFmPage(true);
                    }
                }
                if (null != fmFragment) {
                    // Only the FM page is marked resumed, and it switches back to false as soon as
                    // another tab is chosen.
                    fmFragment.setResumed(position == 2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        operationImage.setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stores the inflated root in rootView for initView to use. It is inflated with no parent,
        // so it is not attached here.
        return rootView = View.inflate(getActivity(), R.layout.fragment_layout_study, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before listeners are added and the adapter is built, because both
        // use viewPager and operationImage.
        initView();
        setListeners();
        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_operation) {
            // Without a stored token, a login popup is anchored on the tapped icon and nothing is
            // opened.
            if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                new LoginPopupWindow(getContext()).show(v);
                return;
            }
            // The target depends on the current tab: 0 opens my courses, 1 opens collections with
            // argument 2, and any other tab opens nothing.
            int curItem = viewPager.getCurrentItem();
            if (curItem == 0) {
                startActivity(new Intent(getActivity(), MyCourseActivity.class));
            } else if (curItem == 1) {
                startActivity(MyCollectActivity.createIntent(getActivity(), 2));
            }
        }
    }

    /**
     * Shows the network error toast for message code 0 and ignores every other code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };
}
