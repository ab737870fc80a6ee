/*
 * Lets a judge score competition dubbing works one at a time in a horizontal, page-snapping list
 * that the user cannot swipe. onCreate builds the views under a loading overlay and requests the
 * first batch of works. Each reply records nextDubId, which the next score submission sends along
 * so the server can return more works to append. Tapping a work's score area opens a picker that
 * stores a pending score in that work's map. The next button then confirms and submits that score,
 * and a successful reply saves it into the row and scrolls to the next work. The submitting,
 * autoScrolling and finished flags are shared by the click handler, the message handler and the
 * layout manager.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionJudgeEvent;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionJudgesCommentDubAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CompetitionExtendTimeSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import v3.ApiResponse;

public class CompetitionJudgesCommentDubActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    private String competitionId;
    private TextView nextButton;
    private FrameLayout container;
    private RecyclerView recyclerView;
    private PageLoadingView loadingView;
    private CompetitionJudgesCommentDubAdapter adapter;
    private CustomTagView tagView;
    private String nextDubId;
    /**
     * Set while a score request is in flight, so onClick ignores the next button. Every handler
     * outcome for the request, and every early exit of submitScore, clears it.
     */
    private boolean submitting;//是否正在保存评分
    /**
     * Read by the layout manager as its only permission to scroll horizontally.
     */
    private boolean autoScrolling;//是否自动切换下一个
    /**
     * Once true, the next button simply closes the screen.
     */
    private boolean finished;//是否已经评分完
    /**
     * Dispatches replies on the main thread. What 0 and -1 are failures, 1 is a batch of works,
     * and 2 is a score reply whose arg1 is the list position that was scored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://网络问题
                    ToastUtil.showToast(R.string.network_error);
                    submitting = false;
                    break;
                case -1://网络请求失败处理
                    new NetRequestFailManager(loadingView, msg.arg1);
                    submitting = false;
                    break;
                case 2://评分
                    handleScoreResponse(msg.obj.toString(), msg.arg1);
                    break;
                case 1://获取作品
                    handleDubsResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the dialog's confirm button and closes the dialog before sending; which is not used.
     */
    private void confirmSubmit(String toScoreDubId, int position, String currentScore,
                               DialogInterface dialog, int which) {
        dialog.dismiss();
        submitScore(toScoreDubId, position, currentScore);
    }

    private void resetAutoScrolling() {
        this.autoScrolling = false;
    }

    /**
     * Builds a permanent dark hint bubble pointing at the next button, right-aligned in parent.
     * The field is kept so a click or onDestroy can remove the bubble.
     */
    private void showScoreTip(FrameLayout parent) {
        tagView = new CustomTagView(this, parent, nextButton, "点击此按钮保存评分并跳到下一个可评分作品!");
        tagView.setColors(R.drawable.bg_radius5_black_3c4054, R.color.black_3c4054);
        tagView.setPermanent(true)
                .setMarginRight(50f)
                .setMarginLeft(10f)
                .setMarginTop(5)
                .setLayoutGravity(Gravity.RIGHT);
        tagView.init();
    }

    /**
     * Stores the picked score on the work's map as tempScore and marks it submittable. It then
     * writes the score, for example 85分, straight into the row on screen when its holder exists,
     * without rebinding the row.
     */
    private void applyTempScore(int position, String score) {
        List<Map<String, Object>> data = adapter.getData();
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }
        Map<String, Object> dubMap = data.get(position);
        dubMap.put("isCanSubmit", true);
        dubMap.put("tempScore", score);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof CompetitionJudgesCommentDubAdapter.ViewHolder) {
            ((CompetitionJudgesCommentDubAdapter.ViewHolder) holder).toScoreText.setText(score + "分");
        }
    }

    /**
     * Sends the work id, score and competition id, plus nextDubId when one is known. The reply is
     * routed to what 2 with the position as arg1 for handleScoreResponse. An empty work id or an
     * exception while building the request clears submitting without sending anything.
     */
    private void submitScore(String toScoreDubId, int position, String currentScore) {
        submitting = true;
        try {
            ApiResponse requestData = new ApiResponse();
            if (TextUtils.isEmpty(toScoreDubId)) {
                submitting = false;
                return;
            }
            requestData.put("dubId", toScoreDubId);
            requestData.put("token", SettingUtil.getUserToken());
            requestData.put("currentTime", GlobalUtil.getCurrentTime());
            requestData.put("competitionId", competitionId);
            requestData.put("score", currentScore);
            if (!TextUtils.isEmpty(nextDubId)) {
                requestData.put("nextDubId", nextDubId);
            }
            HttpUtil.sendPostEncode(requestData.toJsonString(), "https://api.app.example/api/app/v1/dubCompetition/commentDub",
                    handler, 2, position, getActivityTag());
        } catch (Exception e) {
            e.printStackTrace();
            submitting = false;
        }
    }

    /**
     * The reply comes back as what 1; an empty id leaves dubId out of the request.
     */
    private void loadDubs(String nextDubId) {
        try {
            ApiResponse requestData = new ApiResponse();
            requestData.put("token", SettingUtil.getUserToken());
            requestData.put("currentTime", GlobalUtil.getCurrentTime());
            requestData.put("competitionId", competitionId);
            if (!TextUtils.isEmpty(nextDubId)) {
                requestData.put("dubId",nextDubId);
            }
            HttpUtil.sendPostEncode(requestData.toJsonString(), "https://api.app.example/api/app/v1/dubCompetition/selectDub",
                    handler, 1, true, getActivityTag());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * On success the first work's nextDubId is recorded. The adapter is created once, together
     * with the list setup; later batches replace its data. An empty or null batch leaves the
     * overlay up but switches it to its no-content message.
     */
    private synchronized void handleDubsResponse(String  msgObj) {
        ApiResponse result = new ApiResponse(msgObj);
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            List<Map<String, Object>> dubs = result.getData();
            if (dubs == null||dubs.isEmpty()) {
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, " 暂无待点评作品");
                }
            }else {
                Map<String, Object> info = dubs.get(0);
                nextDubId = info.get("nextDubId") == null ? "" : info.get("nextDubId").toString();
                if (adapter == null) {
                    adapter = new CompetitionJudgesCommentDubAdapter(this, dubs);
                    adapter.setScoreListener(position -> showScoreDialog(position));
                    //设置recyclerView的布局方式
                    recyclerView.setHasFixedSize(true);
                    // Horizontal scrolling is allowed only while autoScrolling is true, so users
                    // cannot swipe between works. Movement happens only through the scroll started
                    // in handleScoreResponse.
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return autoScrolling;
                        }
                    };
                    recyclerView.setLayoutManager(manager);
                    // Snaps each scroll to a single page, so one work sits on screen at a time.
                    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                    pagerSnapHelper.attachToRecyclerView(recyclerView);
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.setmData(dubs);
                }
                hideLoading();
                showFirstScoreTip();
            }
        }else if (ApiResponse.CODE_LOGIN_REQUIRED.equals(result.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        }else {
            ToastUtil.showLongToast(result.getMessage());
        }
    }

    /**
     * Position is the item the score was submitted for. On success the method notifies event
     * subscribers, moves tempScore into JuryScore, appends any returned works and advances to the
     * next work. A missing or empty batch sets nextDubId to null, so the next submission sends
     * none.
     */
    private void handleScoreResponse(String msgObj, int position) {
        submitting = false;
        ApiResponse result = new ApiResponse(msgObj);
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            EventBus.getDefault().post(new CompetitionJudgeEvent(0, competitionId));
            List<Map<String, Object>> data = adapter.getData();
            if (data == null || position < 0 || position >= data.size()) {
                return;
            }
            Map<String,Object> dubMap = data.get(position);
            boolean isSubmit = dubMap.get("isCanSubmit") != null && (boolean) dubMap.get("isCanSubmit");
            String score = dubMap.get("tempScore") == null ? "" : dubMap.get("tempScore").toString();
            //回显本次提交的评分
            if (isSubmit) {
                dubMap.put("isCanSubmit", false);
                // Clearing isCanSubmit and filling JuryScore makes onClick report this work as
                // already scored from now on.
                dubMap.put("JuryScore", score);
                adapter.notifyItemChanged(position);
            }

            List<Map<String, Object>> dubs = result.getData();
            if (dubs != null && !dubs.isEmpty() && adapter != null) {
                Map<String, Object> dubInfo = dubs.get(0);
                nextDubId = dubInfo.get("nextDubId") == null ? "" : dubInfo.get("nextDubId").toString();
                adapter.addAll(dubs);
            }else {
                nextDubId = null;
            }
            //自动跳转下一个
            if (adapter != null && adapter.getData().size() -1 > position) {
                autoScrolling = true;
                recyclerView.smoothScrollToPosition(++position);
                handler.postDelayed(() -> resetAutoScrolling(), 800);
            } else {
                ToastUtil.showLongToast("评分已保存但没有下一个可评参赛作品了!");
                finished = true;
                nextButton.setText("点评完成，直接返回");
            }
        } else if (ApiResponse.CODE_LOGIN_REQUIRED.equals(result.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(result.getMessage());
        }
    }

    private void showFirstScoreTip() {
        FrameLayout parent = findViewById(R.id.fl_parent);
        // The flag is cleared when the tip is shown, 500 ms later, so the tip appears only on the
        // first load ever.
        if (SPUtils.getInstance().getBoolean("isFirstScore", true)) {
            handler.postDelayed(() -> {
                showScoreTip(parent);
                SPUtils.getInstance().put("isFirstScore", false);
            }, 500);
        }
    }

    /**
     * Starts this screen with the competition id as an extra; a null context does nothing.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionJudgesCommentDubActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 显示评分选择弹窗
     * @param position 作品位置
     */
    private void showScoreDialog(int position) {
        // The title caps the score at 100. The chosen value arrives as a string and is only stored
        // as pending, not sent.
        CompetitionExtendTimeSelectPopupWind popupWind = new CompetitionExtendTimeSelectPopupWind(
                this, "请为作品评分（最多100分）", 50, 60, 101);
        popupWind.setClickListener(time -> applyTempScore(position, time));
        popupWind.show(recyclerView);
    }

    /**
     * 初始化view
     */
    private void initView() {
        ((TextView) findViewById(R.id.titleTt)).setText("点评参赛作品");
        recyclerView = findViewById(R.id.rcv);
        nextButton = findViewById(R.id.tv_next_work);
        container = findViewById(R.id.fl_parent);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        container.addView(loadingView);
        // The next button is sized to two thirds of the screen width.
        LayoutUtils.setLayoutWidth(nextButton, ScreenUtils.getScreenWidth() * 2/ 3);
    }


    /**
     * 设置监听
     */
    private void setListener() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any tap first dismisses the hint bubble. The work being judged is the last visible item.
        // It is submitted after a confirm dialog only when a pending score exists; otherwise the
        // user is told it is already scored or still needs a score.
        if (R.id.tv_next_work == v.getId()) {
            if (tagView != null) {
                tagView.removeViewByAnim(true);
            }
            if (finished){
                finish();
                return;
            }
            if (submitting) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            int position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            List<Map<String, Object>> data = adapter.getData();
            if (data == null || position < 0 || position >= data.size()) {
                return;
            }
            Map<String, Object> dubMap = data.get(position);
            boolean isCanSubmit = dubMap.get("isCanSubmit") != null && (boolean) dubMap.get("isCanSubmit");
            String currentScore = dubMap.get("tempScore") == null ? "5" : dubMap.get("tempScore").toString();
            String dubId = dubMap.get("dubId") == null ? "" : dubMap.get("dubId").toString();
            if (isCanSubmit) {
                //显示提示对话框
                GeneralUtils.showToastDialog(CompetitionJudgesCommentDubActivity.this, "",
                        "将保存对当前作品的评分并进入下一个作品?", "再考虑一下", "确定",
                        (dialog, which) -> confirmSubmit(dubId, position, currentScore, dialog, which));
            } else {
                String oldScore = dubMap.get("JuryScore") == null ? "" : dubMap.get("JuryScore").toString();
                if (!TextUtils.isEmpty(oldScore)) {
                    ToastUtil.showToastCenter("当前作品已评分!");
                    return;
                }
                ToastUtil.showToastCenter("请先进行打分!");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_judges_comment_work);
        // The id must be set before loadDubs, whose request sends it.
        competitionId = getIntent().getStringExtra("competitionId");
        initView();
        setListener();
        loadDubs("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and delayed tasks, including the tip and the scroll-lock reset,
        // so none of them run after destruction. The bubble is then removed without animation.
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        if (tagView != null) {
            tagView.removeViewByAnim(false);
        }
    }
}
