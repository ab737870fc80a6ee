/*
 * Hosts three swipeable tabs (speaking, FM, music) under a shared title bar whose right-hand
 * button and colours change with the selected page. onCreateView builds the header, attaches the
 * pager adapter and tab layout, then wires the page listener. onPageSelected swaps the icon inside
 * rlBtn, and onClick reads the current page to decide where that button leads. Page 2 switches the
 * bar to a white theme through setViewState and setStatusMode. While that page is current, its
 * visibility is posted through EventBus whenever the fragment is shown, hidden or resumed.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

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
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.event.FragmentShowEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 发现
 */
@SuppressLint("WrongConstant")
public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

    //标题栏
    private XTabLayout tab;
    private TextView tvTitle;
    //右侧按钮布局
    private RelativeLayout rlBtn;
    private ImageView ivFm;
    private ImageView ivChallenge;
    private ImageView ivSpeak;

    private ViewPager vp;
    private View v;

    /**
     * True while the white theme for page 2 is applied; setViewState uses it to recolour only when
     * the theme actually changes.
     */
    private boolean isWhite;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh view and fresh child fragments are built on every onCreateView; nothing is
        // cached between calls.
        v = inflater.inflate(R.layout.fragment_discover, container, false);

        setView();
        setPageAdapter();
        setListener();

        return v;
    }

    /**
     * 初始化控件id,绘制界面
     */
    private void setView() {
        tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setText("发现");
        rlBtn = v.findViewById(R.id.rl_btn);
        // The three icons are created in code and swapped into rlBtn. Only ivSpeak is added now
        // because onPageSelected is not called for the initial page 0.
        ivChallenge = new ImageView(getActivity());
        ivChallenge.setImageResource(R.mipmap.icon_more_black);
        ivFm = new ImageView(getActivity());
        ivFm.setImageResource(R.mipmap.icon_fm_download_black);
        ivSpeak = new ImageView(getActivity());
        ivSpeak.setImageResource(R.mipmap.icon_collect_dub_detail);

        rlBtn.addView(ivSpeak);
        rlBtn.setVisibility(View.VISIBLE);
        tab = v.findViewById(R.id.tab);
        vp = v.findViewById(R.id.vp);

        // Both the title bar and the parent background are set fully transparent.
        v.findViewById(R.id.rl_title_bar).setBackgroundColor(Color.parseColor("#00000000"));
        v.findViewById(R.id.ll_parent_bg).setBackgroundColor(Color.parseColor("#00000000"));
        tvTitle.setTextColor(getResources().getColor(R.color.black_000832));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
            View statusBarView = v.findViewById(R.id.v_state);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            // The spacer height equals the status bar height exactly, and the spacer is made
            // visible only on KitKat and later.
            layoutParams.height = statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置view页面pageradapter
     */
    private void setPageAdapter() {
        // Without a context, the pager gets no adapter and the tabs are not linked to it.
        if (getContext() == null) return;
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("万能口语");
        titles.add("随身FM");
        titles.add("遇见音乐");
        fragments.add(new SpeakFragment());
        fragments.add(new FMFragment());
        fragments.add(new MusicFragment());
        // Titles and fragments are matched by index, so this order fixes the positions 0, 1 and 2
        // that the page listener and onClick test.
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
    }

    /**
     * 监听器
     */
    private void setListener() {

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each branch rebuilds the button's content; page 2 hides the button entirely and
                // turns on the white theme.
                if (position == 0) {
                    rlBtn.removeAllViews();
                    rlBtn.addView(ivSpeak);
                    rlBtn.setVisibility(View.VISIBLE);
                    setViewState(false);
                } else if (position == 1) {
                    rlBtn.removeAllViews();
                    rlBtn.addView(ivFm);
                    rlBtn.setVisibility(View.VISIBLE);
                    setViewState(false);
                } else if (position == 2) {
                    rlBtn.setVisibility(View.GONE);
                    setViewState(true);
                } else {
                    rlBtn.setVisibility(View.GONE);
                    setViewState(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rlBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every action below needs the activity, so clicks after detaching are ignored.
        if (getActivity() == null) return;
        switch (v.getId()) {
            case R.id.rl_btn://点击右侧按钮
                if (vp.getCurrentItem() == 0) {
                    // An empty user id means the user is not logged in, so the login popup is
                    // anchored to the clicked view instead of opening the collection screen.
                    if (TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                        new LoginPopupWindow(getActivity()).show(v);//未登录显示登录窗口
                    } else {
                        startActivity(MyCollectActivity.getJumpIntent(getActivity(), 2));//已登录跳转到我的收藏
                    }
                } else if (vp.getCurrentItem() == 1) {
                    startActivity(FMDownloadActivity.getJumpIntent(getActivity()));//跳转到FM下载
                }
                break;
        }
    }

    /**
     * 改变view状态（标题栏变白等）
     */
    private void setViewState(boolean isFocus) {
        // Each theme is applied only when switching into it, so selecting pages that share a theme
        // does no recolouring.
        if (isFocus) {
            if (!isWhite) {
                tvTitle.setTextColor(Color.parseColor("#ffffff"));
                ivFm.setImageResource(R.mipmap.icon_fm_download_white);
                ivChallenge.setImageResource(R.mipmap.icon_challenge_more_white);
                tab.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                tab.setTabTextColors(Color.parseColor("#9294A0"), Color.parseColor("#ffffff"));
                isWhite = true;
                //改变状态栏标题模式
                setStatusMode(false);
            }
        } else {
            if (isWhite) {
                tvTitle.setTextColor(Color.parseColor("#000832"));
                ivFm.setImageResource(R.mipmap.icon_fm_download_black);
                ivChallenge.setImageResource(R.mipmap.icon_more_black);
                tab.setSelectedTabIndicatorColor(Color.parseColor("#000832"));
                tab.setTabTextColors(Color.parseColor("#9294A0"), Color.parseColor("#000832"));

                isWhite = false;
                //改变状态栏标题模式
                setStatusMode(true);
            }
        }
    }

    /**
     * Tries three status-bar helpers in turn and stops at the first that reports success; the last
     * helper's result is not checked. Nothing is done below Lollipop.
     */
    private void setStatusMode(boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isSuccess = StatusBarUtil.setStatusBarDarkMode(isDark, getActivity());
            if (!isSuccess)
                isSuccess = StatusBarUtil.FlymeSetStatusBarLightMode(getActivity().getWindow(), isDark);
            if (!isSuccess)
                StatusBarUtil.setAndroidMStatusDarkMode(isDark, getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only while the music page is current does hiding or showing this fragment post a
        // FragmentShowEvent, carrying the new visibility as its second value.
        if (vp != null && vp.getCurrentItem() == 2) {
            EventBus.getDefault().post(new FragmentShowEvent(0, !hidden));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming on page 2 while not hidden announces visibility again, which covers returns
        // from other activities where onHiddenChanged is not called.
        if (vp != null && vp.getCurrentItem() == 2 && !isHidden())
            EventBus.getDefault().post(new FragmentShowEvent(0, true));
    }
}
