/*
 * Hosts two course tabs, chosen courses and downloaded courses, with a shared delete toggle and a
 * header that sums up the download queue. onCreate reads the start tab, gets the download DAO,
 * builds the views, fills the header, creates the pager and then subscribes to EventBus. onResume
 * refills the header, and course download events update it as they arrive. Delete mode lives in
 * isOpenDelete: clickDeleteBtn flips it, locks paging and tab clicks while it is open, tells only
 * the current tab's fragment, and then rechecks the button's visibility from that fragment's item
 * count.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyCourseFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyDownloadCourseFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import storage.DownloadInfoDao;

/**
 * 我的课程页面
 */
@SuppressLint("WrongConstant")
public class MyCourseActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * These page indexes match the order in which setFragment adds the fragments, and they are the
     * page values setTabShowCount accepts.
     */
    public static final int TAB_MY_COURSE = 0;
    public static final int TAB_MY_COURSE_DOWNLOAD = 1;
    private XTabLayout tab;
    private CustomViewPager vp;
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> fragmentStrList;
    private UserDubViewPagerAdapter viewPagerAdapter;
    /**
     * Holds the starting tab from the "toIndex" extra; it is 0 when the extra is absent.
     */
    private int toIndex = 0;

    private RelativeLayout rlDelete;
    private TextView tvDelete;

    //缓存列表的头部
    private LinearLayout llHead;
    private TextView tvCourse;
    private TextView tvSpeed;
    private TextView tvSize;
    private ProgressBar pbDownload;

    /**
     * Both are created in setFragment and are null before it runs; showDeleteBtn and
     * clickDeleteBtn call into them directly.
     */
    public MyCourseFragment myCourseFragment;
    public MyDownloadCourseFragment myDownloadCourseFragment;

    /**
     * Only clickDeleteBtn flips this; onBackPressed and the delete button's click both check it.
     */
    private boolean isOpenDelete;//是否打开了删除功能
    private DownloadInfoDao dao;

    private void setFragment() {
        fragmentList = new ArrayList<>();
        fragmentStrList = new ArrayList<>();

        myCourseFragment = new MyCourseFragment();
        fragmentList.add(myCourseFragment);

        myDownloadCourseFragment = new MyDownloadCourseFragment();
        fragmentList.add(myDownloadCourseFragment);

        fragmentStrList.add("已选课程");
        fragmentStrList.add("已下载课程");

        viewPagerAdapter = new UserDubViewPagerAdapter(this.getSupportFragmentManager(), fragmentList, fragmentStrList);
        vp.setAdapter(viewPagerAdapter);
        tab.setupWithViewPager(vp);

        // The listener is added before setCurrentItem below, so starting on tab 1 runs
        // showDeleteBtn for that tab. Starting on tab 0 fires no page change, and the button keeps
        // the INVISIBLE state from setView.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showDeleteBtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vp.setCurrentItem(toIndex,false);
    }

    /**
     * Shows the first stored record as paused. Progress and total are byte counts held as numeric
     * strings, so a non-numeric value makes parseDouble throw. When records exist but the query
     * returns none, the header keeps its current visibility.
     */
    private void setHeadView(){
        if (dao.hasRecords()){
            ArrayList<Video> videos = dao.queryAllSafely();
            if (videos != null && videos.size() != 0) {
                llHead.setVisibility(View.VISIBLE);
                tvSpeed.setText("暂停中");
                tvCourse.setText(videos.get(0).getVideoName());
                double mProgress = Double.parseDouble(videos.get(0).getProgress()) / 1024 / 1024;//MB为单位
                double mTotal = Double.parseDouble(videos.get(0).getTotal()) / 1024 / 1024;
                String progressStr = String.format("%.2f", mProgress);
                String totalStr = String.format("%.2f", mTotal);
                tvSize.setText(progressStr + "M/" + totalStr + "M");
                // For example, 5242880 of 10485760 bytes reads "5.00M/10.00M" with a bar of 50.
                // The percentage is truncated, so 1.5 of 4 MB gives 37.5 and shows 37.
                int mPrecent = (int) ((mProgress * 100) / mTotal);
                pbDownload.setProgress(mPrecent);
            }
        } else {
            llHead.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        llHead.setOnClickListener(this);
        rlDelete.setOnClickListener(this);
    }

    private void setView() {
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("我的课程");

        rlDelete = findViewById(R.id.rl_btn);
        tvDelete = new TextView(this);
        tvDelete.setText("删除");
        tvDelete.setTextSize(16);
        tvDelete.setTextColor(getResources().getColor(R.color.red_ff4954));
        rlDelete.addView(tvDelete);
        // The button starts invisible; showDeleteBtn reveals it once the current tab has items.
        rlDelete.setVisibility(View.INVISIBLE);

        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        // Swiping is on by default; clickDeleteBtn turns it off while delete mode is open.
        vp.setPagingEnabled(true);
        vp.setOffscreenPageLimit(2);

        tvCourse = findViewById(R.id.tv_course);
        tvSpeed = findViewById(R.id.tv_speed);
        tvSize = findViewById(R.id.tv_size);
        pbDownload = findViewById(R.id.pb_download);
        llHead = findViewById(R.id.ll_head);
        llHead.setVisibility(View.GONE);
    }

    /**
     * Does nothing for a null context. The "toIndex" key must match the one onCreate reads.
     */
    public static void start(Context context,int toIndex) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra("toIndex", toIndex);
        context.startActivity(intent);
    }

    /**
     * 设置Tab是否可点击
     * @param canClick true可以点，false不可以点
     */
    private void tabScroll(boolean canClick) {
        // Relies on the tab layout's first child being the LinearLayout that holds one view per
        // tab. Making each of those views unclickable stops tab switches.
        LinearLayout linearLayout = (LinearLayout) tab.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view != null) {
                view.setClickable(canClick);
            }
        }
    }

    /**
     * Paging and tab clicks are switched together, so the page cannot change while only its
     * fragment is in delete mode. The closing call to showDeleteBtn hides the button if the
     * fragment now has no items.
     */
    public void clickDeleteBtn(){
        int index;
        if (isOpenDelete){
            isOpenDelete = false;
            tvDelete.setText("删除");
            tvDelete.setTextColor(getResources().getColor(R.color.red_ff4954));
            vp.setPagingEnabled(true);
            tabScroll(true);
            index = vp.getCurrentItem();
            if (index == TAB_MY_COURSE) {
                myCourseFragment.setOpenDelete(false);
            } else if (index == TAB_MY_COURSE_DOWNLOAD) {
                myDownloadCourseFragment.setOpenDelete(false);
            }
        }else {
            isOpenDelete = true;
            tvDelete.setText("完成");
            tvDelete.setTextColor(getResources().getColor(R.color.black_000C1B));
            vp.setPagingEnabled(false);
            tabScroll(false);
            index = vp.getCurrentItem();
            if (index == TAB_MY_COURSE) {
                myCourseFragment.setOpenDelete(true);
            } else if (index == TAB_MY_COURSE_DOWNLOAD) {
                myDownloadCourseFragment.setOpenDelete(true);
            }
        }
        showDeleteBtn(index);
    }

    @Override
    public void onBackPressed() {
        // While delete mode is open, back acts like pressing the done button and keeps the page
        // open.
        if (isOpenDelete){
            clickDeleteBtn();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_head://进入缓存列表
                startActivity(new Intent(this,DownLoadingActivity.class));
                break;
            case R.id.rl_btn://删除按钮
                int index = vp.getCurrentItem();
                int dataCount = 0;
                if (index == TAB_MY_COURSE) {
                    dataCount = myCourseFragment.getDataCount();
                } else if (index == TAB_MY_COURSE_DOWNLOAD) {
                    dataCount = myDownloadCourseFragment.getDataCount();
                }
                // With nothing to delete, a toast is shown and delete mode is not opened.
                if (dataCount == 0 && !isOpenDelete) {
                    ToastUtil.show(MyCourseActivity.this, "你还没有可以删除的课程");
                    return;
                }
                // Once delete mode is open, this click always closes it, even when the count has
                // dropped to zero.
                clickDeleteBtn();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_course_layout);
        toIndex = this.getIntent().getIntExtra("toIndex",0);
        // The DAO is fetched before setHeadView, which queries it on the first pass. setView must
        // precede setHeadView and setFragment, because they use the views it looks up.
        dao = DownloadInfoDao.getInstance(getApplicationContext());
        setView();
        setHeadView();
        setFragment();
        setListener();

        // Registered after the views exist, so a main-thread event can update the header at once;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header on every return, such as coming back from DownLoadingActivity. On
        // first start this runs after onCreate's own call.
        setHeadView();
    }


    /**
     * 更新已选课程和已下载课程的数量显示
     */
    public void setTabShowCount(int page, int count) {
        // A count of 3 on page 0 sets "已选课程(3)". The null checks skip tabs not yet created, and
        // other page values are ignored.
        if (page == TAB_MY_COURSE) {
            if (tab.getTabAt(TAB_MY_COURSE) == null) {
                return;
            }
            tab.getTabAt(TAB_MY_COURSE).setText("已选课程(" + count + ")");//0 Fragment
        } else if (page == TAB_MY_COURSE_DOWNLOAD) {
            if (tab.getTabAt(TAB_MY_COURSE_DOWNLOAD) == null) {
                return;
            }
            tab.getTabAt(TAB_MY_COURSE_DOWNLOAD).setText("已下载课程(" + count + ")");//1 Fragment
        }
    }

    /**
     * Any index other than the two tabs gives a count of 0 and hides the button.
     */
    public void showDeleteBtn(int index) {
        int dataCount = 0;
        if (index == TAB_MY_COURSE) {
            dataCount = myCourseFragment.getDataCount();
        } else if (index == TAB_MY_COURSE_DOWNLOAD) {
            dataCount = myDownloadCourseFragment.getDataCount();
        }
        if (dataCount == 0) {
            rlDelete.setVisibility(View.INVISIBLE);
        } else {
            rlDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载进度与下载完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent courseDownLoadEvent){
        // Events arrive on the main thread, so the header views are set directly. Actions other
        // than DOWNLOADING and FINISH change nothing.
        String action = courseDownLoadEvent.getAction();
        Video video = courseDownLoadEvent.getVideo();
        if ("DOWNLOADING".equals(action)){
            tvCourse.setText("正在下载:"+video.getCourse());
            // Uses the same byte-string to MB conversion as setHeadView, but the header label
            // comes from getCourse rather than getVideoName.
            double mProgress = Double.parseDouble(video.getProgress()) / 1024 / 1024;//MB为单位
            double mTotal = Double.parseDouble(video.getTotal()) / 1024 / 1024;
            String progressStr = String.format("%.2f", mProgress);
            String totalStr = String.format("%.2f", mTotal);
            tvSize.setText(progressStr + "M/" + totalStr + "M");
            int mPrecent = (int) ((mProgress * 100) / mTotal);
            pbDownload.setProgress(mPrecent);

            //下载速度
            double downloadSpeed = video.getDownloadSpeed() / 1024.0;//KB/S为单位
            // The speed arrives in bytes per second and is converted to KB/s; 1024 KB/s and above
            // is shown in MB/s. For example, 1572864 B/s gives 1536 KB/s and shows "1.50 MB/S",
            // while 512000 B/s shows "500.00 KB/S".
            if (downloadSpeed >= 1024) {
                tvSpeed.setText(String.format("%.2f", downloadSpeed / 1024) + " MB/S");
            } else {
                tvSpeed.setText(String.format("%.2f", downloadSpeed) + " KB/S");
            }
            llHead.setVisibility(View.VISIBLE);
        }else if ("FINISH".equals(action)){
            // With no records left, the header hides. With nothing active but some paused, it
            // shows the record from findFirst as paused. Otherwise it stays visible with its old
            // text until the next progress event.
            if (dao.countAll() == 0){
                llHead.setVisibility(View.GONE);
            }else if (dao.countActive() == 0 && dao.countPaused() != 0){
                Video firstVideo = dao.findFirst();
                tvCourse.setText(firstVideo.getCourse());
                tvSpeed.setText("暂停中");
                double mProgress = Double.parseDouble(firstVideo.getProgress()) / 1024 / 1024;//MB为单位
                double mTotal = Double.parseDouble(firstVideo.getTotal()) / 1024 / 1024;
                String progressStr = String.format("%.2f", mProgress);
                String totalStr = String.format("%.2f", mTotal);
                tvSize.setText(progressStr + "M/" + totalStr + "M");
                int mPrecent = (int) ((mProgress * 100) / mTotal);
                pbDownload.setProgress(mPrecent);
                llHead.setVisibility(View.VISIBLE);
            } else {
                llHead.setVisibility(View.VISIBLE);
            }
        }
    }
}
