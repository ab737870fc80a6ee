/*
 * Shows the detail page of one course from a JSON reply passed in at creation: an intro header, a
 * list of its videos with their download state, and a like button. newInstance stores the course
 * ID and reply text as arguments, onCreate reads them back, and onCreateView builds the views and
 * wires the like click. onActivityCreated opens the download database and then calls setData,
 * which parses the reply, fills the header, merges saved download state into the video list and
 * attaches the adapter. A like click posts a request whose reply is handled by the handler. Once
 * parsing is done, download events from EventBus replace matching list rows until onDestroy
 * unregisters the fragment.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.fragment;

import android.animation.Animator;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.CourseDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyCourseDetailVideoListAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.MyCourseInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import db.DownloadDbHelper;
import network.ApiResponse;

/**
 * 课程详情的fragment
 */
public class MyCourseDetailFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_COURSE_ID = "courseId";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static final String ARG_RESULT = "resultData";

    /**
     * courseId is sent in the like request; resultData is the raw reply text that setData parses.
     */
    private String courseId;
    private String resultData;
    /**
     * Set in onAttach; used for the adapter, layout manager, login popup and animation loading.
     */
    private Context context;
    /**
     * 该课程ID下的视频列表
     */
    private ArrayList<Video> videoList;
    /**
     * Created only in setData, after videoList has been merged with download state.
     */
    private MyCourseDetailVideoListAdapter videoAdapter;
    private DownloadDbHelper downloadDb; // 课程&下载表
    /**
     * Taken from the parsed course info; it is the key for the download-table query and the name
     * of this course's download folder and saved picture.
     */
    private String courseName;
    private RecyclerView recyclerView;
    /**
     * Inflated on its own and handed to the adapter as a header, so it scrolls as part of the
     * list.
     */
    private View courseIntroView;
    private TextView courseNameView;
    private TextView teacherView;
    private TextView descView;
    private TextView classHoursView;
    private TextView followCountView;
    private LottieAnimationView likeAnimationView;
    private ImageView likeIcon;
    private LinearLayout likeLayout;
    /**
     * Starts from the server's favour count and is then raised locally by one on each successful
     * like reply.
     */
    private int favourCount;

    /**
     * Created with no Looper argument, so it runs on the thread that created the fragment. Case 0
     * shows a network-error toast, and case 1 treats msg.obj as the like reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;

                case 1:
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());

                    // Only code "0000" counts as success; any other code is ignored without a
                    // message.
                    if ("0000".equals(apiResponse.getCode())) {

                        // The count is advanced locally instead of being fetched again, so 12 is
                        // shown as 13.
                        favourCount++;
                        followCountView.setText(String.valueOf(favourCount));

                        // 点赞数字变浅红色
                        followCountView.setTextColor(getResources().getColor(R.color.mainPink));
                        // 点赞图案变浅红色
                        likeIcon.setImageResource(R.mipmap.icon_praise_true);

                        //点赞成功做一个动画
                        playPraiseAnimation();
                    }
                    break;
            }
        }
    };

    /**
     * 根据下载表和下载目录，同步列表中视频的下载状态
     */
    private void refreshVideoState() {
        // A database failure returns at once, leaving the list as it was and also skipping the
        // folder scan below.
        ArrayList<Video> videos;
        try {
            videos = downloadDb.queryVideosByCourse(courseName);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }

        if (videos != null) {
            // Matches rows by id, so each pair is compared (n × m checks). If the table holds two
            // rows with the same id, the later row's state wins. Only matched rows are given the
            // course name.
            for (int i = 0; i < videoList.size(); i++) { // videoList 当前页面的列表
                for (int j = 0; j < videos.size(); j++) {
                    if (videoList.get(i).getId().equals(videos.get(j).getId())) {
                        videoList.get(i).setState(videos.get(j).getState());
                        videoList.get(i).setProgress(videos.get(j).getProgress());
                        videoList.get(i).setTotal(videos.get(j).getTotal());
                        videoList.get(i).setCourse(courseName);
                    }
                }
            }
        }

        // The path is plain concatenation: a course named N5 gives MY_DOWNLOAD_PATH followed
        // directly by N5.
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + courseName);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // An empty or unlistable folder leaves the states from the database as they are.
            if (files == null || files.length == 0) {
                return; // 不用给state 重新赋值
            }

            for (int i = 0; i < videoList.size(); i++) {
                for (int j = 0; j < files.length; j++) {
                    // A file named after the video plus .mp4 marks it finished; for example, video
                    // Lesson1 matches Lesson1.mp4. This pass runs after the database pass, so an
                    // existing file overrides any stored state.
                    if (files[j].getName().equals(videoList.get(i).getVideoName() + ".mp4")) {
                        videoList.get(i).setState("FINISH"); // 径直将下载状态设置完成
                    }
                }
            }
        }
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so the data
     * travels in the arguments set by newInstance.
     */
    public MyCourseDetailFragment() {
    }

    public static MyCourseDetailFragment newInstance(String courseId, String resultData) {
        MyCourseDetailFragment fragment = new MyCourseDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COURSE_ID, courseId);
        args.putString(ARG_RESULT, resultData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, both fields stay null and setData later shows the load-failure toast.
        if (getArguments() != null) {
            courseId = getArguments().getString(ARG_COURSE_ID);
            resultData = getArguments().getString(ARG_RESULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before setLikeListener, because likeLayout is only assigned inside it.
        View view = inflater.inflate(R.layout.fragment_my_course_detail, container, false);
        initView(view);
        setLikeListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before setData, whose refreshVideoState queries this helper.
        downloadDb = DownloadDbHelper.getInstance(MyApplication.getAppContext());

        setData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initView(View view) {

        recyclerView = view.findViewById(R.id.rcv);
        // 把头部View添加到RV
        courseIntroView = LayoutInflater.from(getContext()).inflate(R.layout.layout_include_course_introduce, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        courseIntroView.setLayoutParams(layoutParams);

        courseNameView = courseIntroView.findViewById(R.id.tv_course_name);
        teacherView = courseIntroView.findViewById(R.id.tv_teacher);
        descView = courseIntroView.findViewById(R.id.tv_course_desc);
        followCountView = courseIntroView.findViewById(R.id.tv_follow_count);
        likeAnimationView = courseIntroView.findViewById(R.id.animation_view);
        likeIcon = courseIntroView.findViewById(R.id.iv_like);
        likeLayout = courseIntroView.findViewById(R.id.ll_add_like);
        classHoursView = courseIntroView.findViewById(R.id.tv_course_time);

        // 防止 item 调用 notifyItemChanged 时出现的 ImageView 闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Fetches the image over the network and writes it to filePath; setData runs this on a
     * download-pool thread to keep network work off the main thread.
     */
    private void saveHttpPicture(String picturePath, final String filePath) {
        final Bitmap pictureBitmap = BitmapUtil.getHttpBitmap(picturePath);
        BitmapUtil.savePicture(pictureBitmap, filePath);
    }

    /**
     * 请求点赞
     */
    private void requestAddFavour() {
        try {
            // Sends the course ID, the user token and the current time. The reply reaches the
            // handler under code 1, and a thrown exception is only printed, with no message to the
            // user.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("courseId", courseId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            String path = "https://api.app.example/api/app/v1/course/addFavour";
            HttpUtil.sendPostEncode(apiResponse.buildParams(), path, handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给点赞按钮设置监听
     */
    private void setLikeListener(){
        // The fragment is the listener; onClick tells the sources apart by view id.
        likeLayout.setOnClickListener(MyCourseDetailFragment.this);
    }

    /**
     * 点赞动画
     */
    private void playPraiseAnimation() {
        likeAnimationView.l();
        likeAnimationView.c();

        // 直接解析
        LottieComposition composition = (LottieComposition) LottieCompositionFactory.e(context, "praise.json").b();
        // If no composition comes back, nothing plays and the pink icon set by the handler stays
        // visible.
        if (composition != null) {
            likeAnimationView.setComposition(composition);

            // Hides the still icon while the animation plays, and shows it again when the
            // animation ends or is cancelled.
            likeAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { // 播放开始的时候，点赞数字变色，隐藏点赞图标
                    followCountView.setTextColor(getResources().getColor(R.color.mainPink));
                    // 隐藏图标，显示动画
                    likeIcon.setImageResource(R.mipmap.icon_praise_true);
                    likeIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {// 播放结束的时候，隐藏点赞动画，显示点赞图标
                    likeAnimationView.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {// 播放取消的时候，隐藏点赞动画，显示点赞图标
                    likeAnimationView.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Shown and reset to its first frame before it plays, so a repeated like starts from
            // the beginning.
            likeAnimationView.setVisibility(View.VISIBLE);
            likeAnimationView.setProgress(0f);
            likeAnimationView.k();
        }
    }

    /**
     * 解析页面的数据
     */
    private void setData() {
        // With no reply text, nothing is parsed and the list never gets an adapter.
        if (TextUtils.isEmpty(resultData)) {
            ToastUtil.showToast("数据加载失败!");
            return;
        }

        ApiResponse apiResponse = new ApiResponse(resultData);
        if ("0000".equals(apiResponse.getCode())) {
            try {
                Gson gson = new Gson();
                // The data and list parts are serialized back to JSON and parsed again, which
                // turns them into MyCourseInfo and a typed Video list.
                final MyCourseInfo courseInfo = gson.fromJson(gson.toJson(apiResponse.getData()), MyCourseInfo.class);
                videoList = gson.fromJson(
                        gson.toJson(apiResponse.getList()), new TypeToken<ArrayList<Video>>() {
                        }.getType()
                );

                // Must be set before refreshVideoState and the adapter, which both use it.
                courseName = courseInfo.getCourseName();

                courseNameView.setText(courseInfo.getCourseName());
                teacherView.setText(String.format("主讲老师：%s", courseInfo.getLecturer()));
                classHoursView.setText(String.format("课时：%s", courseInfo.getClassHours()));


                // 课程简介可能为空，为空时隐藏
                String description = apiResponse.getString("courseDescRiption", "");
                if (TextUtils.isEmpty(description)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(description);
                }

                favourCount = courseInfo.getFavour();
                followCountView.setText(String.valueOf(favourCount));

                // The like button only appears after a successful parse, so a failed load offers
                // no like.
                likeLayout.setVisibility(View.VISIBLE);

                // The picture save, the list setup and the event registration all run only when
                // getPermission returns false.
                if (!GlobalUtil.getPermission(getContext())) {
                    ThreadManager.downloadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 保存图片
                            saveHttpPicture("https://media.app.example/Image/course/middle/" + courseInfo.getPicture(), GlobalUtil.MY_PICTURE_PATH + courseInfo.getCourseName() + ".jpg");
                        }
                    });

                    // With no videos an empty list is used, so the intro header, which enters the
                    // RecyclerView only through the adapter, is still shown.
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }

                    // Runs before the adapter is built, so the first draw already shows the merged
                    // download states.
                    refreshVideoState();

                    videoAdapter = new MyCourseDetailVideoListAdapter(context, videoList, courseName);
                    // 添加头部view
                    videoAdapter.setHeader(courseIntroView);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    // The spacing is 8 dp converted to pixels for this screen's density.
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(context, 8)).drawLastRowAfter(true));

                    recyclerView.setAdapter(videoAdapter);

                    // 解析完成数据之后再注册
                    if (!EventBus.getDefault().isRegistered(MyCourseDetailFragment.this)) {
                        EventBus.getDefault().register(MyCourseDetailFragment.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtil.showToast("数据加载失败!");
        }
    }

    @Override
    public void onClick(View v) {
        // Without a token, a login popup anchored to the tapped view is shown and no request is
        // sent.
        if (v.getId() == R.id.ll_add_like) { // 点赞
            if (TextUtils.isEmpty(SettingUtil.getUserToken())) { // 检查是否登录
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(context);
                loginPopupWindow.show(v);
            } else {
                //点赞请求数据
                requestAddFavour();
            }
        }
    }

    /**
     * 课程详情列表项的状态改变，
     * 需要改变列表里数据的状态，刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent courseDownLoadEvent) {
        // Delivered on the main thread. Rows are matched by video name, not id, and only the first
        // match is replaced. DOWNLOADING stores the event's video as it is, FINISH and INIT first
        // force that state on it, and any other action is ignored.
        String action = courseDownLoadEvent.getAction();
        Video video = courseDownLoadEvent.getVideo();
        if (videoList == null) return;

        if ("DOWNLOADING".equals(action)) {
            for (int i = 0; i < videoList.size(); i++) {
                if (video.getVideoName().equals(videoList.get(i).getVideoName())) {
                    videoList.set(i, video);
                    videoAdapter.replaceData(video, i);
                    break;
                }
            }
        } else if ("FINISH".equals(action)) {
            for (int i = 0; i < videoList.size(); i++) {
                if (video.getVideoName().equals(videoList.get(i).getVideoName())) {
                    video.setState("FINISH"); // 强制设为下载完成的状态
                    videoList.set(i, video);
                    videoAdapter.replaceData(video, i);
                    break;
                }
            }
        } else if ("INIT".equals(action)) {
            for (int i = 0; i < videoList.size(); i++) {
                if (video.getVideoName().equals(videoList.get(i).getVideoName())) {
                    // 重置为初始状态
                    video.setState("INIT");
                    videoList.set(i, video);
                    videoAdapter.replaceData(video, i);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in setData.
        EventBus.getDefault().unregister(this);
    }
}
