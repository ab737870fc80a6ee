/*
 * Shows a paged list of comments for a course and lets a signed-in user post one. onCreate reads
 * the arguments set by newInstance, onCreateView sets up the views and listeners, and
 * onActivityCreated requests the first page. Every HTTP reply arrives on the shared handler, which
 * ends any refresh or load-more animation and dispatches on the request code to setData or
 * setCommentResultData. pageno and loadingMore are the shared paging state: refresh resets to page
 * 1, load-more increments first, and a network error undoes that increment.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.CommentAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CourseCommentFragment extends BaseFragment implements View.OnClickListener {

    //请求码
    private static final int QUERY_COURSE_VIDEO_COMMENT_LIST = 1; //查询课程评论列表
    /**
     * These codes come back as msg.what in the handler. Case 0 there is taken by network errors,
     * so no request code can be 0.
     */
    private static final int ADD_COURSE_VIDEO_COMMENT = 2; //添加课程评论

    /**
     * The page size also decides whether more pages may exist: a reply with fewer than 15 rows
     * turns load-more off.
     */
    private static final int PAGE_ROWS = 15; // 每页评论数

    private static final String COURSE_ID = "courseId"; //课程ID
    private static final String VIDEO_ID = "videoId"; //视频ID

    private ImageView iv_background;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout fl_content;

    private TextView tv_to_comment; //去评论

    private Context mContext; //关联的活动

    private CommentAdapter adapter; //评论适配器

    private CommentShowDialog.Builder builder; //评论弹窗

    //课程ID，视频ID等数据
    private String courseId;
    private String videoId; //视频ID
    /**
     * A 1-based page number, shared by refresh, load-more and the post-comment path.
     */
    private int pageno = 1;//当前页数
    /**
     * True while a load-more request is pending, so that a network error knows to step pageno
     * back.
     */
    private boolean loadingMore;

    //处理网络请求结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both animations are ended on every reply, whichever one started the request.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 0: //网络错误
                    // Example: while page 2 loads, pageno is 2. On error it returns to 1, so the
                    // next load-more asks for page 2 again. The pageno > 1 guard keeps it at 1 or
                    // above.
                    if (loadingMore && pageno > 1) pageno--;
                    loadingMore = false;
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case QUERY_COURSE_VIDEO_COMMENT_LIST:
                    loadingMore = false;
                    setData(msg.obj.toString());
                    break;

                case ADD_COURSE_VIDEO_COMMENT: //发送评论结果
                    setCommentResultData(msg.obj.toString());
                    break;

            }
        }
    };

    private void initView(View view) {
        iv_background = (ImageView) view.findViewById(R.id.iv_background);
        rcv = (RecyclerView) view.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
        tv_to_comment = (TextView) view.findViewById(R.id.tv_to_comment);

        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);
    }

    /**
     * 传入相关数据实例化该fragment
     */
    public static CourseCommentFragment newInstance(String courseId, String videoId) {
        // Passing the ids as arguments lets the system recreate the fragment and restore them in
        // onCreate.
        CourseCommentFragment fragment = new CourseCommentFragment();

        Bundle bundle = new Bundle();
        bundle.putString(COURSE_ID, courseId);
        bundle.putString(VIDEO_ID, videoId);
        fragment.setArguments(bundle);

        return fragment;
    }

    //添加评论
    private void sendAddComment(String text) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("videoId", videoId);
            jsonStore.putPojo("content",text);

            // The reply reaches handler with what set to ADD_COURSE_VIDEO_COMMENT. The fragment's
            // current tag goes along with the request.
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/course/addCourseComment", handler, ADD_COURSE_VIDEO_COMMENT, getCurrTag());
        } catch (Exception e) {
            // An exception here is only printed, and the handler gets no message for it.
            e.printStackTrace();
        }
    }

    //查询评论列表
    private void sendCommentList() {
        try {
            JsonStore jsonStore = new JsonStore();
            // The list is queried by courseId only. videoId is used only when posting.
            jsonStore.putPageValue("pageno", pageno);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            jsonStore.putPojo("courseId", courseId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/course/selectCourseComments", handler, QUERY_COURSE_VIDEO_COMMENT_LIST, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加评论成功的返回结果显示
    private void setCommentResultData(String data){
        JsonStore jsonStore = new JsonStore(data);
        // On success the code resets to page 1 before startRefresh, so the next reply is handled
        // as a first page and replaces the list.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {

            ToastUtil.showToast("评论发送成功");
            pageno = 1;

            if (refreshLayout != null) {
                refreshLayout.startRefresh();
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // This reply code shows the login popup, anchored on the list, instead of a toast.
            new LoginPopupWindow(mContext).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    //查询评论列表数据显示
    private void setData(String s) {

        JsonStore jsonStore = new JsonStore(s);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // The list may be null, and each branch below checks for that before using its size.
            List<Map> list = jsonStore.getOutList();

            // Page 1 replaces the list content, and later pages are appended.
            if (pageno == 1) {

                // The adapter is created on the first successful page-1 reply. Later page-1
                // replies, from refresh, replace its data.
                if (adapter == null) { //刚初始化
                    adapter = new CommentAdapter(mContext, list);

                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(mContext));
                    rcv.setAdapter(adapter);
                }else{ //下拉刷新
                    adapter.setmData(list);
                }

                // An empty or null first page shows the background image and hides the refresh
                // layout.
                if (list != null && list.size() > 0){ //有数据显示列表
                    showBackGround(false);
                }else{ //无数据显示暂无数据背景
                    showBackGround(true);
                }
            } else { //上拉加载
                // Without an adapter the appended page is dropped.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }

            if (refreshLayout != null) {
                // Example: a 15-row page keeps load-more on, while 9 rows or a null list turn it
                // off. A full last page leaves it on, and the empty page that follows turns it
                // off.
                refreshLayout.setEnableLoadmore(list != null && list.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(list != null && list.size() >= PAGE_ROWS);
            }

        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            new LoginPopupWindow(mContext).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }

    }

    //点击监听
    private void setListener() {

        tv_to_comment.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page number advances before the request. A load that fails on the network
                // steps it back.
                ++pageno;
                loadingMore = true;
                sendCommentList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always restarts at page 1 and clears loadingMore, so a failed refresh
                // leaves pageno unchanged.
                pageno = 1;
                loadingMore = false;
                sendCommentList();
            }

        });
    }

    //显示空背景
    private void showBackGround(boolean isShow) {

        // The image and the list are never visible together.
        if (isShow) {
            iv_background.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            iv_background.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is the initial load. It runs after onCreateView, so the views and listeners the
        // reply needs already exist.
        sendCommentList();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This context is kept for the adapter, the popups and the dialog, all built after attach.
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_to_comment:
                // With no token the user is a guest, so a login popup is shown instead of the
                // comment dialog.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())){ //游客去登录
                    new LoginPopupWindow(mContext).show(v);
                }else{//用户去评论
                    showCommentDialog();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, courseId and videoId stay null and are sent as such.
        if (getArguments() != null){
            courseId = getArguments().getString(COURSE_ID);
            videoId = getArguments().getString(VIDEO_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_course_comment, container, false);
        initView(view);
        setListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any animation still running when the fragment goes away.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }


    /**
     * 写评论
     */
    public void showCommentDialog() {
        // A new builder is made per tap. The field holds the latest one, so the click lambda and
        // the delayed keyboard call read its text.
        builder = new CommentShowDialog.Builder(mContext);

        builder.setReplay(false, "课程");
        builder.setOnClickListener((dialog, json) -> {
            // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
            if (TextUtils.isEmpty(builder.getText().trim())){
                ToastUtil.showToast("请输入评论内容");
            }else{
                dialog.dismiss();
                sendAddComment(builder.getText());
            }
        });

        Dialog dialog = builder.Create();
        // With no dialog, or a dialog without a window, nothing is shown and the keyboard is not
        // requested.
        if (dialog == null) return;
        if (dialog.getWindow() == null) return;
        dialog.show();
        // The keyboard opens 200 ms after show. The call is posted on the same handler that
        // receives network replies.
        handler.postDelayed(()->builder.openInputMethod(),200);
    }
}
