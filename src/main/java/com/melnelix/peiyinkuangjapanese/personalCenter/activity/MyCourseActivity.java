/*
 * Shows the user's courses in two tab pages: selected courses at index 0 and downloaded courses at
 * index 1. A header above the pages summarizes download progress from the download manager
 * singleton, and a right-side button switches the visible page into a delete mode. onCreate reads
 * the starting page, builds the views, fills the header, builds the pager and then registers for
 * EventBus. The header is refreshed again on each resume and on every CourseDownLoadEvent. While
 * the editing flag is set, paging and tab clicks are locked and only the current page's fragment
 * is in edit mode, so the back key and the button both go through toggleEditMode to leave it.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CourseDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.personalCenter.fragment.MyCourseFragment;
import com.melnelix.peiyinkuangjapanese.personalCenter.fragment.MyDownloadCourseFragment;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomViewPager;

import download.CourseDownloadManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("WrongConstant")
public class MyCourseActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private XTabLayout tabLayout;
    private CustomViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    public MyCourseFragment myCourseFragment;
    public MyDownloadCourseFragment myDownloadCourseFragment;
    private UserDubViewPagerAdapter pagerAdapter;

    private LinearLayout headLayout;
    private TextView courseNameText;
    private TextView speedText;
    private TextView sizeText;
    private ProgressBar progressBar;

    private CourseDownloadManager downloadManager;
    private RelativeLayout rightButtonLayout;
    private TextView deleteText;

    /**
     * Page index taken from the "toIndex" extra in onCreate, default 0; it must be set before
     * initViewPager, which uses it as the first page.
     */
    private int initialIndex = 0;
    /**
     * True while the delete mode is on; every page switch is blocked during that time, so the page
     * that entered edit mode is the one that leaves it.
     */
    private boolean editing;

    /**
     * The order in which fragments are added fixes the indices 0 and 1 that every currentItem
     * check in this class relies on.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        myCourseFragment = new MyCourseFragment();
        fragments.add(myCourseFragment);
        myDownloadCourseFragment = new MyDownloadCourseFragment();
        fragments.add(myDownloadCourseFragment);
        titles.add("已选课程");
        titles.add("已下载课程");
        pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Only page selection matters: each switch re-checks whether the newly shown page has
        // anything to delete.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateDeleteButtonVisibility(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Passing false jumps straight to the requested page without a scroll animation.
        viewPager.setCurrentItem(initialIndex, false);
    }

    /**
     * Fills the header from the first unfinished task and labels it as paused, since no live speed
     * is known here. Sizes are byte counts held as strings and are converted to megabytes. For
     * example, progress "5242880" and total "10485760" give "5.00M/10.00M" and a bar value of 50.
     */
    private void updateDownloadStatus() {
        if (downloadManager.hasUnfinishedTasks()) {
            ArrayList<Video> downloadingList = downloadManager.getUnfinishedList();
            // If the manager reports unfinished tasks but returns an empty or null list, the
            // header keeps whatever visibility it already had.
            if (downloadingList != null && downloadingList.size() != 0) {
                headLayout.setVisibility(View.VISIBLE);
                speedText.setText("暂停中");
                courseNameText.setText(downloadingList.get(0).getVideoName());
                double tempProgress = Double.parseDouble(downloadingList.get(0).getProgress()) / 1024 / 1024;
                double tempTotal = Double.parseDouble(downloadingList.get(0).getTotal()) / 1024 / 1024;
                String formatProgress = String.format("%.2f", tempProgress);
                String formatTotal = String.format("%.2f", tempTotal);
                sizeText.setText(formatProgress + "M/" + formatTotal + "M");
                progressBar.setProgress((int) (tempProgress * 100 / tempTotal));
            }
        } else {
            headLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The delete label is built in code and placed in the title bar's right slot. The slot stays
     * invisible until updateDeleteButtonVisibility finds courses on the current page.
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.titleTt);
        title.setText("我的课程");
        rightButtonLayout = (RelativeLayout) findViewById(R.id.rl_btn);
        deleteText = new TextView(this);
        deleteText.setText("删除");
        deleteText.setTextSize(16);
        deleteText.setTextColor(getResources().getColor(R.color.red_ff4954));
        rightButtonLayout.addView(deleteText);
        rightButtonLayout.setVisibility(View.INVISIBLE);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
        viewPager.setPagingEnabled(true);
        // A limit of 2 keeps both pages attached, so both fragments stay alive for getCourseCount
        // and setEditMode calls whichever page is showing.
        viewPager.setOffscreenPageLimit(2);

        courseNameText = findViewById(R.id.tv_course);
        speedText = findViewById(R.id.tv_speed);
        sizeText = findViewById(R.id.tv_size);
        progressBar = findViewById(R.id.pb_download);
        headLayout = findViewById(R.id.ll_head);
        headLayout.setVisibility(View.GONE);
    }

    /**
     * A null context returns without doing anything; the index travels as "toIndex" and becomes
     * initialIndex in onCreate.
     */
    public static void start(Context context, int index) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra("toIndex", index);
        context.startActivity(intent);
    }


    /**
     * Treats the tab layout's first child as the strip that holds the tab views and sets the
     * clickable flag on each one, so tapping a tab cannot change pages during edit mode.
     */
    private void setTabsClickable(boolean clickable) {
        LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View childAt = layout.getChildAt(i);
            if (childAt != null) {
                childAt.setClickable(clickable);
            }
        }
    }

    private void setListener() {
        headLayout.setOnClickListener(this);
        rightButtonLayout.setOnClickListener(this);
    }

    /**
     * Flips the editing flag, swaps the label between "删除" and "完成" along with its colour, locks
     * or unlocks paging and tabs, and tells only the current page's fragment to enter or leave
     * edit mode. The current item is read after paging has been locked or unlocked, and the page
     * cannot have changed while editing.
     */
    public void toggleEditMode() {
        int currentItem;
        if (editing) {
            editing = false;
            deleteText.setText("删除");
            deleteText.setTextColor(getResources().getColor(R.color.red_ff4954));
            viewPager.setPagingEnabled(true);
            setTabsClickable(true);
            currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                myCourseFragment.setEditMode(false);
            } else if (currentItem == 1) {
                myDownloadCourseFragment.setEditMode(false);
            }
        } else {
            editing = true;
            deleteText.setText("完成");
            deleteText.setTextColor(getResources().getColor(R.color.black_000C1B));
            viewPager.setPagingEnabled(false);
            setTabsClickable(false);
            currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                myCourseFragment.setEditMode(true);
            } else if (currentItem == 1) {
                myDownloadCourseFragment.setEditMode(true);
            }
        }
        // Runs in both directions, so if deleting emptied the page, leaving edit mode also hides
        // the button.
        updateDeleteButtonVisibility(currentItem);
    }

    /**
     * Appends a count to a tab title; for example, position 1 and count 3 give "已下载课程(3)".
     * Positions other than 0 and 1 are ignored, and the method returns early if the tab does not
     * exist yet.
     */
    public void updateTabTitle(int position, int count) {
        if (position == 0) {
            if (tabLayout.getTabAt(0) == null) {
                return;
            }
            tabLayout.getTabAt(0).setText("已选课程(" + count + ")");
        } else if (position == 1) {
            if (tabLayout.getTabAt(1) == null) {
                return;
            }
            tabLayout.getTabAt(1).setText("已下载课程(" + count + ")");
        }
    }

    /**
     * Hides the delete button when the given page has no courses and shows it otherwise.
     */
    public void updateDeleteButtonVisibility(int currentItem) {
        // Page indices other than 0 and 1 keep the count at 0, so the button hides. INVISIBLE
        // rather than GONE keeps the title bar's layout unchanged.
        int itemCount = 0;
        if (currentItem == 0) {
            itemCount = myCourseFragment.getCourseCount();
        } else if (currentItem == 1) {
            itemCount = myDownloadCourseFragment.getCourseCount();
        }
        if (itemCount == 0) {
            rightButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            rightButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode; a second press closes the
        // screen.
        if (editing) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the header opens the downloading list. Tapping the right button checks the
        // current page's course count, the same way updateDeleteButtonVisibility does, and only
        // toggles edit mode when the page has courses.
        switch (v.getId()) {
            case R.id.ll_head:
                startActivity(new Intent(this, DownLoadingActivity.class));
                break;
            case R.id.rl_btn:
                int currentItem = viewPager.getCurrentItem();
                int itemCount = 0;
                if (currentItem == 0) {
                    itemCount = myCourseFragment.getCourseCount();
                } else if (currentItem == 1) {
                    itemCount = myDownloadCourseFragment.getCourseCount();
                }
                if (itemCount == 0) {
                    ToastUtil.show(this, "你还没有可以删除的课程");
                } else {
                    toggleEditMode();
                }
                break;
        }
    }

    /**
     * Order matters here: the download manager and the header views must exist before
     * updateDownloadStatus runs, and initialIndex must be read before initViewPager uses it.
     * EventBus registration comes last so events only arrive once every view is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_course_layout);
        Intent intent = getIntent();
        initialIndex = intent.getIntExtra("toIndex", 0);
        downloadManager = CourseDownloadManager.getInstance(getApplicationContext());
        initViews();
        updateDownloadStatus();
        initViewPager();
        setListener();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters what onCreate registered, so this instance stops receiving events after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-reads the manager's state so the header is current after returning from another screen;
     * on first launch this repeats the onCreate refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDownloadStatus();
    }

    /**
     * Delivered on the main thread, so it can update views directly. Only the "DOWNLOADING" and
     * "FINISH" actions are handled, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        String action = event.getAction();
        Video video = event.getVideo();
        if ("DOWNLOADING".equals(action)) {
            courseNameText.setText("正在下载:" + video.getCourse());
            double currLength = Double.parseDouble(video.getProgress()) / 1024 / 1024;
            double currTotal = Double.parseDouble(video.getTotal()) / 1024 / 1024;
            String formatCurr = String.format("%.2f", currLength);
            String formatTotal = String.format("%.2f", currTotal);
            sizeText.setText(formatCurr + "M/" + formatTotal + "M");
            progressBar.setProgress((int) (currLength * 100 / currTotal));
            // The speed is treated as bytes per second and shown in KB/S, or in MB/S from 1024 KB
            // upward. For example, 2097152 becomes "2.00 MB/S" and 512000 becomes "500.00 KB/S".
            double speed = video.getDownloadSpeed() / 1024.0;
            if (speed >= 1024) {
                speed = speed / 1024;
                String formatSpeed = String.format("%.2f", speed);
                speedText.setText(formatSpeed + " MB/S");
            } else {
                String formatSpeed = String.format("%.2f", speed);
                speedText.setText(formatSpeed + " KB/S");
            }
            headLayout.setVisibility(View.VISIBLE);
        } else if ("FINISH".equals(action)) {
            // When nothing unfinished remains, the header hides. When nothing is actively
            // downloading but paused tasks exist, the first paused one is shown as paused.
            // Otherwise the header only stays visible and keeps its old text until the next
            // DOWNLOADING event.
            if (downloadManager.getUnfinishedCount() == 0) {
                headLayout.setVisibility(View.GONE);
            } else {
                if (downloadManager.getDownloadingCount() == 0 && downloadManager.getPausedCount() != 0) {
                    Video next = downloadManager.getFirstPausedVideo();
                    courseNameText.setText(next.getCourse());
                    speedText.setText("暂停中");
                    double currLength = Double.parseDouble(next.getProgress()) / 1024 / 1024;
                    double currTotal = Double.parseDouble(next.getTotal()) / 1024 / 1024;
                    String formatCurr = String.format("%.2f", currLength);
                    String formatTotal = String.format("%.2f", currTotal);
                    sizeText.setText(formatCurr + "M/" + formatTotal + "M");
                    progressBar.setProgress((int) (currLength * 100 / currTotal));
                    headLayout.setVisibility(View.VISIBLE);
                } else {
                    headLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
