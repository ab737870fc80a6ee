/*
 * Shows the detail page of one of the user's courses. On create it posts the course id from the
 * launching intent to the server, with a loading view over the page until a reply comes. The
 * handler receives the reply, removes the loader and parses it. On success it sets the cover,
 * keeps the course name as the download folder name and the first video id, then builds a detail
 * tab and a comment tab. The download link opens the downloaded files kept in the folder named
 * after the course.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.CourseCommentFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyCourseDetailFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * 描述：我的课程详情
 */
public class MyCourseDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    /**
     * Message code that marks the course detail reply in the handler, apart from the -1 and 0
     * cases it also handles.
     */
    private static final int MY_COURSE_DETAIL = 1;  //我的课程详情
    /**
     * Extra keys shared by getJumpIntent and setData; setData reads only COURSE_ID.
     */
    public static final String USER_ID = "userid";
    public static final String COURSE_ID = "courseid";
    private ImageView iv_back,iv_course_cover;
    private TextView tv_download_list;
    /**
     * dirName stays null until a successful reply, and videoId stays null if that reply has no
     * video list.
     */
    private String courseId,videoId, dirName;
    private PageLoadingView loadingView;
    private ViewPager vp;
    private XTabLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setViews must run before setListener and setData, because both use the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_course_detail_layout);
        setViews();
        setListener();
        setData();
    }
    public static Intent getJumpIntent(Context context,
                                       String userId,String courseId){
        Intent intent = new Intent(context,MyCourseDetailActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(COURSE_ID, courseId);
        return intent;
    }

    private void setViews(){
        loadingView = new PageLoadingView(this);
        // The loader is added on top of fl_parent and stays there until hideLoadingPage removes
        // it.
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        iv_back = findViewById(R.id.iv_back);
        tv_download_list = findViewById(R.id.tv_download_list);
        iv_course_cover = findViewById(R.id.iv_course_cover);
        vp = (ViewPager) findViewById(R.id.vp);
        tab = (XTabLayout) findViewById(R.id.tab);
    }

    private void setListener(){
        iv_back.setOnClickListener(this);
        tv_download_list.setOnClickListener(this);
        // A reload tap sends the whole course request again through setData.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                setData();
            }
        });
    }

    private void setData(){
        Intent it = getIntent();
        if (it != null){
            courseId = it.getStringExtra(COURSE_ID);
        }else{
            ToastUtil.show(this,R.string.data_load_error);
            finish();
        }
        try {
            // The request body holds the token, course id and current time, and HttpUtil posts the
            // reply to handler with the MY_COURSE_DETAIL code. Any exception here is only printed,
            // so the page stays in its loading state.
            JsonStore sendJson = new JsonStore();
            sendJson.putPojo("token", SettingUtil.getUserToken());
            sendJson.putPojo("courseId",courseId);
            sendJson.putPojo("currentTime",GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(sendJson.toJson(), "https://api.example/api/app/v1/course/selectMyCourseById",handler, MY_COURSE_DETAIL, true, getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setCourseData(String result){
        JsonStore jsonStore = new JsonStore(result);
        String code = jsonStore.getRtCode();
        // code0000 fills the page, code0003 asks the user to log in, and any other code shows the
        // server's note as a toast.
        if (JsonStore.code0000.equals(code)){
            String courseName = jsonStore.getPojoTyped("courseName", "");
            String courseCover = jsonStore.getPojoTyped("picture", "");
            // commentCount defaults to an empty string, so a missing count gives a tab title of
            // 评论（）.
            String count = jsonStore.getPojoTyped("commentCount", "");
            // The cover URL is the fixed image path plus the picture name, for example "a.jpg"
            // gives .../course/middle/a.jpg.
            GlobalUtil.imageLoad(iv_course_cover, "https://media.example/Image/course/middle/"+courseCover);
            dirName = courseName;
            List<Map<String, Object>> videoList = jsonStore.getOutList();
            if (videoList != null && !videoList.isEmpty()) {
                // Only the first video is used, and its id becomes the video id for the comment
                // tab; a missing id gives "".
                Map<String, Object> vModel = videoList.get(0);
                videoId = vModel.get("id")!=null? vModel.get("id").toString():"";
            }
            // Tabs are built only on success, and the raw reply string is passed on for the detail
            // tab to read.
            setFragment(result, count);
        }else if (JsonStore.code0003.equals(code)){
            new LoginPopupWindow(this).show(iv_course_cover);
        }else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_download_list:
                // Until course data arrives, dirName is null and the tap is ignored.
                if (dirName != null) {
                    openLocalVideoList(dirName);
                }
                break;
            default:
        }
    }

    /**
     * The handler is made with no Looper, so it runs on the thread that creates the activity,
     * which lets it touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MY_COURSE_DETAIL:
                    // The loader is removed before parsing, so every result code clears it.
                    hideLoadingPage();
                    setCourseData(msg.obj.toString());
                    break;
                case -1:
                    // On a failed request the loading view and the arg1 value go to
                    // NetRequestFailManager.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                default:
            }
        }
    };

    /**
     * 停止页面加载
     */
    @SuppressLint("WrongConstant")
    private void hideLoadingPage(){
        // Setting loadingView to null below makes later calls do nothing.
        if (loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void setFragment(String courseData, String commentCount) {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> tabNameList = new ArrayList<>();
        //我的课程-详情
        MyCourseDetailFragment myCourseDetailFragment = MyCourseDetailFragment.newInstance(courseId, courseData);
        fragmentList.add(myCourseDetailFragment);
        tabNameList.add("课程详情");
        //课程评论
        CourseCommentFragment courseCommentFragment = CourseCommentFragment.newInstance(courseId, videoId);
        fragmentList.add(courseCommentFragment);
        tabNameList.add("评论（" + commentCount + "）");
        // The two lists are parallel, so the title at index i belongs to the fragment at index i.
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, tabNameList);
        vp.setAdapter(adapter);
        // This runs after setAdapter, so the tabs can take their titles from the adapter.
        tab.setupWithViewPager(vp);
    }

    /**
     * 打开本地已下载视频列表
     */
    private void openLocalVideoList(String name) {
        Intent intent;
        // For a folder name n, the cover is MY_PICTURE_PATH + n + ".jpg" and the folder is the
        // absolute path of MY_DOWNLOAD_PATH + n.
        intent = new Intent(this, FinishDownloadActivity.class);
        DirInfo dirInfo = new DirInfo();
        dirInfo.setName(name);
        dirInfo.setPicPath(GlobalUtil.MY_PICTURE_PATH + name + ".jpg");
        dirInfo.setPath(new File(GlobalUtil.MY_DOWNLOAD_PATH + name).getAbsolutePath());
        intent.putExtra("dirInfo", dirInfo);
        startActivity(intent);
    }
}
