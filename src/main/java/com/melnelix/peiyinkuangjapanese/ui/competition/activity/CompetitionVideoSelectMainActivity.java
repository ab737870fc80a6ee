/*
 * Runs a screen for picking dubbing videos, up to VIDEO_COUNT of them, in which a browse fragment,
 * a search fragment and a special fragment share one container while a horizontal strip shows the
 * current picks. The picks live in the shared TaskSelectVideoUtil.videoList, which this activity
 * only reads. It redraws the strip and the count label when a VideoSelectEvent arrives on the main
 * thread, and it closes on a VideoSelectFinishEvent. Fragments call addSpecialFragment,
 * addSearchFragment and returnLast to switch views. Back presses walk that layering back to the
 * browse fragment before the activity is left.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.DubSelectFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.SelectVideoSearchFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.SelectVideoSpecialFragment;
import com.blankj.utilcode.util.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompetitionVideoSelectMainActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to the adapter as its limit and shown as the denominator of the count label, for
     * example "(3/50)".
     */
    public static final int VIDEO_COUNT = 50;    //最多选50个配音视频

    private TextView tv_video_select_count;
    private RecyclerView rv_select_video;
    private LinearLayout ll_bottom_selected;

    private GroupNewTaskSelectedVideoAdapter selectedVideoAdapter;

    private DubSelectFragment dubSelectFragment;
    private SelectVideoSearchFragment searchFragment; // 搜索配音
    private SelectVideoSpecialFragment specialFragment;

    /**
     * Holds the index last given to addSpecialFragment so that going back from the special
     * fragment knows where to return. A value of 0 is treated as 1 (browse), and any other value
     * goes to returnLast unchanged, so 2 reopens search.
     */
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status-bar styling runs before super.onCreate. On API 23 and up, dark status-bar text is
        // first tried through the two vendor helpers, and the generic Android M call is used only
        // when both of them return false.
        StatusBarUtil.setTranslucentStatus(this, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.WHITE);

            // 是否能修改状态栏文字颜色  true能修改   false MiUI或者Flyme或者6.0以上版本
            if (!StatusBarUtil.setStatusBarDarkMode(true, this)&&!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(),true)) {
                //需要设置这个 才能设置状态栏字体颜色为黑色
                StatusBarUtil.setAndroidMStatusDarkMode(true, this);
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dub_select_main);

        initView();
        setListener();

        // The adapter is built before EventBus registration, so an early VideoSelectEvent finds
        // the strip and label ready.
        addMainFragment();
        setAdapter();

        EventBus.getDefault().register(this);

        LogUtil.i("onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        tv_video_select_count=(TextView)findViewById(R.id.tv_video_select_count);
        rv_select_video=(RecyclerView)findViewById(R.id.rv_select_video);
        ll_bottom_selected=(LinearLayout)findViewById(R.id.ll_bottom_selected);
        // The label starts from whatever the shared list already holds, not from zero.
        tv_video_select_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/" + VIDEO_COUNT + ")");

        //解决item因change而闪烁问题
        SimpleItemAnimator animator = (SimpleItemAnimator) rv_select_video.getItemAnimator();
        animator.setSupportsChangeAnimations(false);//取消局部刷新闪烁
    }

    private void setAdapter() {
        selectedVideoAdapter = new GroupNewTaskSelectedVideoAdapter(this, VIDEO_COUNT);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        rv_select_video.setLayoutManager(linearLayoutManager);
        rv_select_video.setAdapter(selectedVideoAdapter);
    }

    private void setListener() {
        rv_select_video.setOnClickListener(this);
        ll_bottom_selected.setOnClickListener(this);
    }

    private void addMainFragment() {
        if (dubSelectFragment == null) {
            dubSelectFragment = DubSelectFragment.newInstance();
        }
        // The browse fragment is created once and reused; it is the base layer that returnLast(1)
        // shows again.
        FragmentUtils.add(this.getSupportFragmentManager(), dubSelectFragment, R.id.ll_parent, false, false);
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionVideoSelectMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back from the special fragment returns to the browse fragment or to the recorded index.
        // Back from search always returns to the browse fragment. Only with neither of those on
        // top does the activity itself handle back.
        Fragment fragment = FragmentUtils.getTopShow(getSupportFragmentManager());

        if (fragment == specialFragment) {
            FragmentUtils.remove(specialFragment);
            returnLast(currIndex == 0 ? 1 : currIndex);
        } else if (fragment == searchFragment) {
            FragmentUtils.remove(searchFragment);
            returnLast(1);
        } else {
            super.onBackPressed();
        }

    }

    public void addSpecialFragment(String specialId, int index) {
        currIndex = index;
        // Every fragment is hidden first so only the new one is visible. Each call creates a fresh
        // special fragment and replaces the field's reference.
        FragmentUtils.hide(this.getSupportFragmentManager());
        specialFragment = SelectVideoSpecialFragment.newInstance(specialId, index);
        FragmentUtils.add(this.getSupportFragmentManager(), specialFragment, R.id.ll_parent);
    }

    public void addSearchFragment() {
        FragmentUtils.hide(this.getSupportFragmentManager());
        searchFragment = SelectVideoSearchFragment.newInstance();
        FragmentUtils.add(this.getSupportFragmentManager(), searchFragment, R.id.ll_parent);
    }

    /**
     * Hides all fragments, then shows the browse fragment for 1 or the search fragment for 2; any
     * other value leaves everything hidden. Passing 2 requires addSearchFragment to have run
     * before.
     */
    public void returnLast(int last) {
        FragmentUtils.hide(this.getSupportFragmentManager());

        if (last == 1) {
            FragmentUtils.show(dubSelectFragment);
        } else if (last == 2) {
            FragmentUtils.show(searchFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_select_video:
            case R.id.ll_bottom_selected:
                toSelectedVideo();
                break;
        }
    }

    private void toSelectedVideo() {
        // With nothing picked, only a toast is shown and the popup never opens.
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.showToast("您还没选择有视频呢~");
            return;
        }

        // The window is dimmed to 70% alpha before the popup is anchored to the bottom bar.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        PopUpWindowUtil.showSelectedVideoPopup(ll_bottom_selected, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (selectedVideoAdapter != null) {
            selectedVideoAdapter.notifyDataSetChanged();

            // Scrolls to the newest pick at the end. An empty adapter gives -1, which is clamped
            // to 0.
            int position = selectedVideoAdapter.getItemCount() - 1;
            if(position < 0) position = 0;
            rv_select_video.scrollToPosition(position);
        }

        tv_video_select_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/" + VIDEO_COUNT + ")");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectFinishEvent(VideoSelectFinishEvent event) {

        finish();
    }

}
