/*
 * Hosts the video-picking screen: a fragment container that starts with DubSelectFragment and can
 * layer a search or special-topic fragment over it, plus a bottom bar for picked videos. Picks are
 * held in the static TaskSelectVideoUtil.videoList, which this screen reads for its "(n/50)" count
 * label. A VideoSelectEvent refreshes the bottom row and the label, and a VideoSelectFinishEvent
 * closes the screen. Back presses step from the special-topic or search fragment toward the
 * selection fragment before leaving the activity. returnFragmentType records where a special-topic
 * view falls back to.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.event.VideoSelectFinishEvent;
import com.melnelix.peiyinkuangjapanese.competition.fragment.DubSelectFragment;
import com.melnelix.peiyinkuangjapanese.competition.fragment.SelectVideoSearchFragment;
import com.melnelix.peiyinkuangjapanese.competition.fragment.SelectVideoSpecialFragment;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.peiyinkuangjapanese.utils.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompetitionVideoSelectMainActivity extends BaseActivity implements View.OnClickListener {

    private TextView selectCountView;

    private RecyclerView selectedVideoRecycler;
    private LinearLayout bottomSelectedLayout;

    private GroupNewTaskSelectedVideoAdapter selectedVideoAdapter;

    /**
     * The selection fragment is created only on the first call and reused afterwards, so
     * restoreFragment(1) can show this same instance later.
     */
    private void showDubSelectFragment() {
        if (null == dubSelectFragment) {
            dubSelectFragment = DubSelectFragment.newInstance();
        }
        FragmentUtils.add(getSupportFragmentManager(), dubSelectFragment, R.id.ll_parent, false, false);

    }

    /**
     * restoreFragment(1) shows this instance, so showDubSelectFragment must set it before any back
     * navigation reaches the selection view.
     */
    private DubSelectFragment dubSelectFragment;

    /**
     * Each showSpecialFragment call replaces this with a new instance, and onBackPressed compares
     * the top fragment to the latest one by reference.
     */
    private SelectVideoSpecialFragment specialFragment;

    private SelectVideoSearchFragment searchFragment;

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // The same 50 is the denominator shown in the count label.
        selectedVideoAdapter = new GroupNewTaskSelectedVideoAdapter(this, 50);
        // Horizontal, so the picked videos form one scrolling row in the bottom bar.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedVideoRecycler.setLayoutManager(linearLayoutManager);
        selectedVideoRecycler.setAdapter(selectedVideoAdapter);
    }

    /**
     * 启动本页面
     */
    public static void launch(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, CompetitionVideoSelectMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 底部已选内容点击
     */
    private void showSelectedPopup() {
        // With nothing picked, only a toast appears and the background is not dimmed.
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.showToast("您还没选择有视频呢~");
            return;
        }
        // Dims the window to 70% before the popup opens, and the popup is anchored to the bottom
        // bar.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        PopUpWindowUtil.showSelectedVideoPopup(bottomSelectedLayout, this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        selectCountView = findViewById(R.id.tv_video_select_count);
        selectedVideoRecycler = findViewById(R.id.rv_select_video);
        bottomSelectedLayout = findViewById(R.id.ll_bottom_selected);
        // Shows picks already in the shared list, e.g. three earlier picks give "(3/50)" as the
        // screen opens.
        selectCountView.setText("(" + TaskSelectVideoUtil.videoList.size() + "/50)");
        // RecyclerView's default animator, DefaultItemAnimator, extends SimpleItemAnimator, so
        // this cast holds unless another animator is set. Turning off change animations stops
        // items flashing on each refresh.
        RecyclerView.ItemAnimator animator = selectedVideoRecycler.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }

    /**
     * 为各个控件设置点击事件
     */
    private void setListener() {
        // The row and the bar both open the same popup through onClick.
        selectedVideoRecycler.setOnClickListener(this);
        bottomSelectedLayout.setOnClickListener(this);
    }


    /**
     * 显示搜索界面
     */
    public void showSearchFragment() {
        // Every shown fragment is hidden first, so the search fragment is the only visible one. A
        // fresh instance is built on each call, which drops any earlier search state.
        FragmentUtils.hide(getSupportFragmentManager());
        searchFragment = SelectVideoSearchFragment.newInstance();
        FragmentUtils.add(getSupportFragmentManager(), searchFragment, R.id.ll_parent);
    }

    /**
     * 展示专题 界面
     */
    public void showSpecialFragment(String specialId, int returnFragmentType) {
        // Saved so that onBackPressed returns to the selection fragment (1) or the search fragment
        // (2).
        this.returnFragmentType = returnFragmentType;
        FragmentUtils.hide(getSupportFragmentManager());
        specialFragment = SelectVideoSpecialFragment.newInstance(specialId, returnFragmentType);
        FragmentUtils.add(getSupportFragmentManager(), specialFragment,
                R.id.ll_parent);
    }

    /**
     * 重新显示之前的界面: 1 为选择界面, 2 为搜索界面
     */
    public void restoreFragment(int fragmentType) {
        // After everything is hidden, any type other than 1 or 2 leaves the container empty.
        FragmentUtils.hide(getSupportFragmentManager());
        if (fragmentType == 1) {
            FragmentUtils.show(dubSelectFragment);
        } else if (fragmentType == 2) {
            FragmentUtils.show(searchFragment);
        }
    }

    /**
     * 0 means showSpecialFragment has not run yet, and onBackPressed treats it as 1.
     */
    private int returnFragmentType = 0;

    @Override
    public void onBackPressed() {
        // Example: selection, then search, then special opened with type 2. The first back removes
        // special and shows search, the second removes search and shows selection, and the third
        // leaves the activity.
        Fragment fragment = FragmentUtils.getTopShow(getSupportFragmentManager());
        if (fragment == specialFragment) {
            FragmentUtils.remove(specialFragment);

            restoreFragment(returnFragmentType == 0 ? 1 : returnFragmentType);
        } else if (fragment == searchFragment) {
            FragmentUtils.remove(searchFragment);
            restoreFragment(1);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_select_video:
            case R.id.ll_bottom_selected:
                showSelectedPopup();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling runs before super.onCreate and setContentView.
        StatusBarUtil.setTranslucentStatus(this, true);
        // 设置状态栏使用深色文字图标风格
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.WHITE);
            }
            // Each helper is tried only when the one before it returns false, ending with the
            // generic Android M method.
            if (!StatusBarUtil.setStatusBarDarkMode(true, this)) {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(true, this);
                }
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_select_main);
        // initView must run first, because setListener and initRecyclerView use the views it looks
        // up.
        initView();
        setListener();
        showDubSelectFragment();
        initRecyclerView();


        EventBus.c().q(this);
        LogUtil.i("onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.c().u(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (selectedVideoAdapter != null) {
            selectedVideoAdapter.notifyDataSetChanged();

            // Scrolls to the newest pick at the end of the row. An empty adapter gives -1, which
            // is clamped to 0.
            int newPosition = selectedVideoAdapter.getItemCount() - 1;
            selectedVideoRecycler.scrollToPosition(newPosition >= 0 ? newPosition : 0);
        }

        selectCountView.setText("(" + TaskSelectVideoUtil.videoList.size() + "/50)");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectFinishEvent(VideoSelectFinishEvent event) {
        // Any VideoSelectFinishEvent closes this screen, whichever fragment is showing.
        finish();
    }
}
