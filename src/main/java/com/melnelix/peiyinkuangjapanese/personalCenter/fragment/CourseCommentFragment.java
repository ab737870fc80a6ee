/*
 * Shows a course's comments in a paged, pull-to-refresh list and lets a logged-in user post a new
 * one. Requests go out through HttpUtil with this fragment's handler and a message code (1 for the
 * list, 2 for a new comment), and the handler's replies drive the list, the empty-state image and
 * the refresh layout. pageNo and loadingMore are shared between the refresh callbacks and the
 * handler: load-more advances the page before asking, and a failed load-more steps it back. The
 * first page is requested in onActivityCreated, after onCreate has read the ids and onCreateView
 * has found the views.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.fragment;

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
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.elective.adapter.CommentAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class CourseCommentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; courseId selects which comments are listed, and videoId
     * is sent with a new comment.
     */
    private String courseId;
    private String videoId;
    /**
     * Set in onAttach and used for the adapter, the layout manager, the login popup and the
     * comment dialog.
     */
    private Context context;

    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private TwinklingRefreshLayout refreshLayout;
    private TextView toCommentView;
    /**
     * Rebuilt on every showCommentDialog call; submitComment and showInputMethod read the most
     * recent builder.
     */
    private CommentShowDialog.Builder commentDialogBuilder;

    /**
     * One-based page index sent to the server, with 15 rows per page.
     */
    private int pageNo = 1;
    /**
     * Set true by onLoadMore and cleared by the list reply, an error or a refresh, so a network
     * error rolls back pageNo for load-more but not for a refresh.
     */
    private boolean loadingMore;
    /**
     * Codes 1 and 2 carry the list and post-comment bodies, matching the codes passed to HttpUtil;
     * 0 is treated as a network error. s() and r() are called on the refresh layout for every
     * message before the switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    // Undo the increment from onLoadMore: a failed request for page 3 leaves
                    // pageNo at 2, so the next load-more asks for page 3 again.
                    if (loadingMore && pageNo > 1) pageNo--;
                    loadingMore = false;
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    loadingMore = false;
                    handleCommentList(msg.obj.toString());
                    break;
                case 2:
                    handleAddCommentResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void submitComment(CommentShowDialog dialog, String source) {
        // Whitespace-only text counts as empty, so the toast is shown and the dialog stays open;
        // otherwise the dialog closes and the untrimmed text is posted.
        if (TextUtils.isEmpty(commentDialogBuilder.getText().trim())) {
            ToastUtil.showToast("请输入评论内容");
            return;
        }
        dialog.dismiss();
        //这里上传评论
        postComment(commentDialogBuilder.getText());
    }

    private void initView(View view) {
        backgroundImage = view.findViewById(R.id.iv_background);
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        FrameLayout flContent = view.findViewById(R.id.fl_content);
        toCommentView = view.findViewById(R.id.tv_to_comment);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);
    }

    private void showInputMethod() {
        commentDialogBuilder.openInputMethod();
    }

    public static CourseCommentFragment newInstance(String courseId, String videoId) {
        CourseCommentFragment courseCommentFragment = new CourseCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putString("videoId", videoId);
        courseCommentFragment.setArguments(bundle);
        return courseCommentFragment;
    }


    /**
     * Sends the token, the time, videoId and the comment text, with the reply arriving as message
     * 2; exceptions while building or sending the request are only printed.
     */
    private void postComment(String s) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token",
                    SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId",videoId);
            apiResponse.put("content",s);
            HttpUtil.sendPostEncode(
                    apiResponse.buildParams(),
                    "https://api.dubbing.example/api/app/v1/course/addCourseComment",
                    handler, 2, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageNo of this course's comments, 15 rows at a time, with the reply arriving
     * as message 1; no token is sent.
     */
    private void loadComments() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            apiResponse.put("courseId", courseId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(
                    apiResponse.buildParams(),
                    "https://api.dubbing.example/api/app/v1/course/selectCourseComments",
                    handler, 1, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleAddCommentResult(String s) {
        ApiResponse apiResponse = new ApiResponse(s);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {
            //发表评论成功 进行UI更新
            ToastUtil.showToast("评论发送成功");
            // Back to page 1 so that the next list reply replaces the adapter data instead of
            // appending to it.
            pageNo = 1;
            if (refreshLayout != null) refreshLayout.u();

        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getStatus())) {
            new LoginPopupWindow(context).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void handleCommentList(String s) {
        ApiResponse apiResponse = new ApiResponse(s);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {
            List<Map<String, Object>> data = apiResponse.getList();
            // Page 1 creates the adapter on the first reply and replaces its data on later ones,
            // so a refresh drops earlier pages; only page 1 chooses between the list and the empty
            // image.
            if (pageNo == 1) {
                if (commentAdapter == null) {
                    commentAdapter = new CommentAdapter(context, data);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(commentAdapter);
                } else {
                    commentAdapter.setmData(data);
                }
                if (data != null && data.size() > 0) {
                    setEmptyState(false);
                } else {
                    setEmptyState(true);
                }
            } else {
                // Later pages are appended, and the empty-state view is left as it was.
                if (commentAdapter != null)
                    commentAdapter.addAll(data);
            }
            if (refreshLayout != null) {
                // A full page of 15 keeps load-more on, while fewer rows or a null list mark the
                // last page: for example, 15 rows leaves it enabled and 9 rows disables it.
                refreshLayout.setEnableLoadmore(data != null && data.size() >= 15);
                refreshLayout.setAutoLoadMore((data != null && data.size() >= 15));
            }
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getStatus())) {
            new LoginPopupWindow(context).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void setListeners() {
        toCommentView.setOnClickListener(this);
        // Both callbacks set pageNo before loading: load-more advances it and marks loadingMore,
        // and refresh resets it to page 1.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                loadingMore = true;
                loadComments();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadingMore = false;
                loadComments();
            }
        });
    }

    /**
     * Swaps the no-comment image with the refresh layout; both views come from initView, so this
     * must run after onCreateView.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            //显示无评论图片
            backgroundImage.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            backgroundImage.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First page load; the views it fills are ready because onCreateView has already run.
        loadComments();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_comment:
                // Without a stored token the login popup is shown and the dialog never opens.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(context).show(v);
                    return;
                }
                //发表评论
                showCommentDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
            videoId = getArguments().getString("videoId");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_comment,
                container, false);
        initView(view);
        setListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same s() and r() calls that the handler makes after each reply, done once more when
        // the fragment is destroyed.
        if (refreshLayout != null) {
            refreshLayout.s();
            refreshLayout.r();
        }
    }

    public void showCommentDialog() {
        commentDialogBuilder = new CommentShowDialog.Builder(context);
        commentDialogBuilder.setReplay(false, "课程");
        commentDialogBuilder.setOnClickListener((dialog, source) -> submitComment(dialog, source));
        Dialog dialog = commentDialogBuilder.Create();
        // If Create gives no dialog, or the dialog has no window, nothing is shown and the input
        // method is not scheduled.
        if (dialog == null) {
            return;
        }

        if (dialog.getWindow() == null) {
            return;
        }
        dialog.show();
        // The input method is opened 200 ms after show(), posted through the same handler that
        // receives the network replies.
        handler.postDelayed(this::showInputMethod, 200);
    }
}
