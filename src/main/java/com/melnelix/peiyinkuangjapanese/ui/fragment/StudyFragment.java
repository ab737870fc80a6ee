/*
 * Hosts three pages, course, speak and FM, in a ViewPager tied to an XTabLayout. onCreateView
 * inflates contentView. onActivityCreated then looks up the views, attaches the listeners and
 * builds the pages, in that order, because the listeners and the adapter use the views found in
 * setViews. Selecting a page switches the operation icon, shows or hides IndexActivity's bottom
 * bar and tells FMFragment whether it is the current page. Clicking the icon opens the login popup
 * or an activity that depends on the current page.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.annotation.SuppressLint;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

/**
 * 我学习的
 */
@SuppressLint("WrongConstant")
public class StudyFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager vp;
    private XTabLayout tabLayout;
    private ImageView iv_operation;
    /**
     * Kept so the page listener can report FM visibility to this page.
     */
    private FMFragment fmFragment;
    private View contentView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what = 0 is handled, by showing a network error toast.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setListeners and setFragment use vp and iv_operation, so setViews must run first.
        setViews();
        setListeners();
        setFragment();
    }


    /**
     * viewpager设置fragment
     */
    private void setFragment() {
        // getChildFragmentManager needs this fragment to be attached to an activity.
        if (getActivity() == null) return;
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Titles and fragments are parallel lists, so index 0 = course, 1 = speak and 2 = FM;
        // onPageSelected, onClick and toFMFragment rely on these positions.
        titles.add("课程");
        titles.add("口语");
        titles.add("FM");
        CourseFragment fragment = new CourseFragment();
        SpeakFragment speakFragment = new SpeakFragment();
        fmFragment = new FMFragment();
        fragments.add(fragment);
        fragments.add(speakFragment);
        fragments.add(fmFragment);

        ViewPagerFragmentStateAdapter adapter = new ViewPagerFragmentStateAdapter(getChildFragmentManager(), fragments, titles);
        vp.setAdapter(adapter);
        //设置缓存的页面数量
        vp.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(vp);
    }

    /**
     * 设置各种监听器
     */
    private void setListeners() {
        if (getActivity() == null) return;
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 show the operation icon with their own image; the FM page and any
                // other position hide it.
                if (position == 0) {
                    iv_operation.setImageResource(R.mipmap.icon_my_course_small);
                    iv_operation.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    iv_operation.setImageResource(R.mipmap.icon_speak_conllection);
                    iv_operation.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    // The FM page hides IndexActivity's bottom bar; every other position shows it
                    // again below.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof IndexActivity) {
                        ((IndexActivity) activity).showBottomView(false);
                    }
                    iv_operation.setVisibility(View.GONE);
                } else {
                    iv_operation.setVisibility(View.GONE);
                }
                //解决切换fragment后，再切回来，底部导航栏隐藏问题
                if (position != 2) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof IndexActivity) {
                        ((IndexActivity) activity).showBottomView(true);
                    }
                }
                // Only position 2 reports true, so FMFragment learns both when it becomes visible
                // and when it is left.
                if (fmFragment != null)
                    fmFragment.setFragmentState(position == 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onClick handles clicks on iv_operation.
        iv_operation.setOnClickListener(this);
    }

    /**
     * 视图初始化
     */
    private void setViews() {
        if (getContext() == null) return;
        vp = contentView.findViewById(R.id.vp);
        tabLayout = contentView.findViewById(R.id.tab);
        View v_state = contentView.findViewById(R.id.v_state);
        iv_operation = contentView.findViewById(R.id.iv_operation);
        if (Build.VERSION.SDK_INT >= 19) {
            // The header view gets the height of the status bar, so the content starts below it.
            LayoutUtils.setLayoutHeight(v_state, DensityUtil.getStatusBarHeight(getActivity()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operation:
                String userToken = SettingUtil.getUserToken();
                // With no stored token, a login popup is anchored to the clicked icon and nothing
                // is opened.
                if (TextUtils.isEmpty(userToken)) {
                    new LoginPopupWindow(getContext()).show(v);
                } else {
                    // Page 0 opens MyCourseActivity and page 1 opens MyCollectActivity with 2. On
                    // page 2 the icon is hidden, so there is no case for it.
                    int currentItem = vp.getCurrentItem();
                    if (currentItem == 0) {
                        startActivity(new Intent(getActivity(), MyCourseActivity.class));
                    } else if (currentItem == 1) {
                        startActivity(MyCollectActivity.getJumpIntent(getActivity(), 2));
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; setViews later looks up every view through this reference.
        contentView = View.inflate(getActivity(), R.layout.fragment_layout_study, null);
        return contentView;
    }

    /**
     * Jumps to the FM page without animation. If the page changes, ViewPager fires
     * onPageSelected(2), which hides the bottom bar. Before setViews has run, vp is null and the
     * call does nothing.
     */
    public void toFMFragment() {
        if (vp != null) {
            vp.setCurrentItem(2, false);
        }
    }
}
