/*
 * Shows one dubbing competition's detail screen and drives its join, start, scoring and management
 * actions. onCreate builds the header, the three tab panels and the two-column work grid, then
 * requests the competition using the id from the launch Intent; each request passes the
 * main-thread handler and a message code, and the handler hides the loading dialog before routing
 * the reply. handleCompetitionDetail stores status, times, role, judges and groups in fields, and
 * updateStatus followed by updateActionButton turns those fields into the state banner, the
 * countdown and the bottom button. Clicks, EventBus events and the join or start replies change
 * the same fields and redraw only the affected views.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionCloseEvent;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionJudgeEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionDetailAwardRcvAdapter;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionDubWorkRcvAdapter;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionJudgesRcvAdapter;
import com.melnelix.peiyinkuangjapanese.competition.modle.CompetitionGroupEntry;
import com.melnelix.peiyinkuangjapanese.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubExitDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

public class DubCompetitionDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    //Fields
    private RecyclerView recyclerView;
    private TextView joinText;
    private TextView joinCountText;
    private LinearLayout joinLayout;
    private View joinParentView;
    private View startCompetitionView;
    private LinearLayout toDubLayout;
    private TextView statusText;
    private LinearLayout readyJoinLayout;
    private FrameLayout bottomView;
    private TextView titleText;

    //Header
    private ImageView coverImage;
    private TextView stateText;
    private FrameLayout stateLayout;

    //TabLayout
    private XTabLayout tabLayout;
    private LinearLayout contentLayout;
    //大赛简介
    private View descLayout;
    private TextView sponsorText;
    private TextView descText;
    private TextView timeText;
    private TextView connectSponsorText;
    //规则
    private View ruleView;
    private LinearLayout judgesLayout;
    private RecyclerView judgesRecycler;
    private TextView judgeScoreText;
    private TextView ruleText;
    //奖品信息
    private View awardView;
    private TextView awardGroup1Text;
    private TextView awardGroup2Text;
    private TextView awardGroup3Text;
    private LinearLayout awardGroupLayout;
    private RecyclerView awardRecycler;
    private View noDataView;
    private CompetitionDetailAwardRcvAdapter awardAdapter;

    //参赛作品分组
    private LinearLayout groupLayout;
    private TextView group1Text;
    private TextView group2Text;
    private TextView group3Text;

    private CompetitionJudgesRcvAdapter judgesAdapter;

    //参赛作品
    private TextView workCountText;
    private TextView allWorkText;
    private TextView searchText;
    private CompetitionDubWorkRcvAdapter workAdapter;

    //大赛倒计时
    private View workInfoView;
    private View beginTimeView;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    //其它信息---------------------------------
    //角色(0未参加1配音员,2赛事管理员,3评委)
    private int userRole = 0;
    /**
     * Competition status string from the server. The code branches on "0", "1", "2", "3", "-2" and
     * "-1"; it is forced to "-1" locally for ended like-ranked contests, set to "0" after a
     * successful start, and set to "-1" on a close event.
     */
    private String status;
    /**
     * Number of works the judge has not yet scored. It is shown on the bottom button and lowered
     * by CompetitionJudgeEvent, but never below zero.
     */
    private int unjudgedCount;
    /**
     * Milliseconds from the server's current time to the start time. A negative value means the
     * start time has already passed.
     */
    private long untilBeginMillis;
    private long beginTime;
    private long endTime;
    /**
     * Server time taken from the detail reply, with the device clock as fallback. Time comparisons
     * use it instead of the device clock, so a wrong phone clock does not shift the state.
     */
    private long currentTime;
    /**
     * One map per competition group, read for the keys "groupName", "groupId", "dubs", "awards"
     * and "medalCount". It stays null until a detail reply that contains "groups" arrives, and
     * many methods return early while it is null.
     */
    private List<Map<String, Object>> groups;
    /**
     * Raw judge list from the "jurys" field. The creator's start button appears only when it holds
     * at least three entries.
     */
    private List judges;
    private String competitionNo;
    /**
     * Join mode from the server. "1" asks for the competition number before joining; any other
     * non-null value goes straight to group choice.
     */
    private String joinType;
    /**
     * Submitted count minus the allowed count. For example, a limit of 3 with 1 submitted gives
     * -2, so the participant may still submit; it reaches 0 when the limit is used up.
     */
    private int remainingSubmits;
    /**
     * Kept as the server's string and shown as-is in the manager button text.
     */
    private String joinUserCount;
    //状态按钮操作(5查看获奖作品)
    private int awardState = -1;
    //提交作品状态(1可提交，2已提交)
    private int submitState = -1;
    //选中分组
    private int selectedGroup = 0;
    //评委评分规则(0按点赞数量排行，1按点评分数排行)
    private String judgeRule;
    private String competitionId;
    private String creatorId;
    /**
     * Competition-level messaging flag from the server, defaulting to 1. Any non-zero value blocks
     * contacting the sponsor even when the user's own flag allows it.
     */
    private int toDirectMessage = 1;
    //大赛进行中
    private boolean ongoing;
    //底部按钮操作类型：1赛事管理，2赛事评分，3加入大赛，4查看我的作品
    private int actionType;
    /**
     * Working copy of untilBeginMillis that the countdown runnable lowers by 1000 on each tick.
     */
    private long countdownMillis;
    /**
     * Created on the main thread, so every handleMessage call runs on the UI thread. The what
     * codes match the request methods: 1 detail, 2 join by group, 3 start, 4 join by number, and 0
     * network error. Cases 1 to 4 call msg.obj.toString(), so they rely on the request layer
     * always attaching a reply object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false, "");
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleCompetitionDetail(msg.obj.toString());
                    break;
                case 2:
                    handleJoinResult(msg.obj.toString());
                    break;
                case 3:
                    handleStartResult(msg.obj.toString());
                    break;
                case 4:
                    handleJudgeByNoResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    private DubExitDialog groupDialog;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * Set in onDestroy so the countdown runnable stops posting itself once the screen is gone.
     */
    private boolean destroyed;

    /**
     * Entry point for other screens. A null context is ignored, and the id is stored under the
     * same "competitionId" key that readIntent reads.
     */
    public static void launch(Context context, String competitionId) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionDetailActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    /**
     * Views must exist before setListener attaches handlers to them, and readIntent must run
     * before loadCompetition because the request sends competitionId. Registering with EventBus
     * here pairs with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_detail);
        initView();
        setListener();
        readIntent();
        loadCompetition();
        EventBus.getDefault().register(this);
    }

    /**
     * Setting destroyed stops further countdown ticks. Dismissing a still-showing loading dialog
     * keeps it from outliving the Activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    private void readIntent() {
        if (getIntent() == null) return;
        competitionId = getIntent().getStringExtra("competitionId");
    }

    /**
     * Builds the top-level views and the header that scrolls inside the work grid as its first
     * item. It also inflates the three tab panels once and keeps them in fields; showTabContent
     * later swaps them in and out of contentLayout.
     */
    private void initView() {
        recyclerView = findViewById(R.id.rcv);
        joinText = findViewById(R.id.tv_join_competition);
        joinCountText = findViewById(R.id.tv_join_count);
        joinLayout = findViewById(R.id.ll_join_competition);
        joinParentView = findViewById(R.id.ll_join_competition_parent);
        startCompetitionView = findViewById(R.id.tv_start_competition);
        toDubLayout = findViewById(R.id.ll_to_dub);
        statusText = findViewById(R.id.tv_text);
        readyJoinLayout = findViewById(R.id.ll_ready_join);
        bottomView = findViewById(R.id.fl_bottom_view);
        titleText = findViewById(R.id.titleTt);

        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_header_competition_detail, null);

        // The header is handed to the work adapter, so header views such as the tabs and the
        // countdown scroll together with the work items.
        workAdapter = new CompetitionDubWorkRcvAdapter(this);
        workAdapter.setHeader(headerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Items of view type 111 or 222 take both columns; every other item takes one, which lays
        // the works out two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //111、222类型的条目占满一行
                return workAdapter.getItemViewType(position) == 111 ||
                        workAdapter.getItemViewType(position) == 222 ?
                        layoutManager.getSpanCount() : 1;
            }

            // The span of a position is taken from the adapter's view type, so cached span indexes
            // stay valid until the adapter's data changes.
            @Override
            public boolean isSpanIndexCacheEnabled() {
                return true;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(this, 14), true, false, true));
        recyclerView.setAdapter(workAdapter);

        coverImage = headerView.findViewById(R.id.iv_cover);
        stateText = headerView.findViewById(R.id.tv_competition_state);
        stateLayout = headerView.findViewById(R.id.fl_competition_state);

        tabLayout = headerView.findViewById(R.id.tab);
        contentLayout = headerView.findViewById(R.id.ll_content);
        group1Text = headerView.findViewById(R.id.tv_group_1);
        group2Text = headerView.findViewById(R.id.tv_group_2);
        group3Text = headerView.findViewById(R.id.tv_group_3);
        groupLayout = headerView.findViewById(R.id.ll_group);
        workCountText = headerView.findViewById(R.id.tv_work_count);
        allWorkText = headerView.findViewById(R.id.tv_all_work);
        searchText = headerView.findViewById(R.id.tv_to_search);
        workInfoView = headerView.findViewById(R.id.ll_work_info);
        dayText = headerView.findViewById(R.id.tv_day);
        hourText = headerView.findViewById(R.id.tv_hour);
        minuteText = headerView.findViewById(R.id.tv_minute);
        secondText = headerView.findViewById(R.id.tv_second);
        beginTimeView = headerView.findViewById(R.id.ll_competition_begin_time);

        //指定高度
        LayoutUtils.setLayoutHeight(coverImage, ScreenUtils.getScreenWidth() / 2);

        //Tab
        tabLayout.I(tabLayout.W().t("大赛简介"), true);
        tabLayout.F(tabLayout.W().t("大赛规则"));
        tabLayout.F(tabLayout.W().t("奖品信息"));

        descLayout = LayoutInflater.from(this).inflate(R.layout.layout_competition_desc, null);
        connectSponsorText = descLayout.findViewById(R.id.tv_connect_sponsor);
        sponsorText = descLayout.findViewById(R.id.tv_sponsor);
        descText = descLayout.findViewById(R.id.tv_desc);
        timeText = descLayout.findViewById(R.id.tv_time);
        contentLayout.addView(descLayout);

        ruleView = LayoutInflater.from(this).inflate(R.layout.layout_competition_rule, null);
        judgesLayout = ruleView.findViewById(R.id.ll_judges);
        judgesRecycler = ruleView.findViewById(R.id.rcv_judges);
        judgeScoreText = ruleView.findViewById(R.id.tv_judge_score);
        ruleText = ruleView.findViewById(R.id.tv_rule);
        // The judges and awards lists sit inside the header of the outer RecyclerView. With nested
        // scrolling off, drag gestures scroll the outer list instead of the inner ones.
        judgesRecycler.setNestedScrollingEnabled(false);
        awardView = LayoutInflater.from(this).inflate(R.layout.layout_competition_award, null);
        noDataView = awardView.findViewById(R.id.ll_do_data);
        awardGroup1Text = awardView.findViewById(R.id.tv_award_group_1);
        awardGroup2Text = awardView.findViewById(R.id.tv_award_group_2);
        awardGroup3Text = awardView.findViewById(R.id.tv_award_group_3);
        awardGroupLayout = awardView.findViewById(R.id.ll_award_group);
        awardRecycler = awardView.findViewById(R.id.rcv_award);
        awardRecycler.setNestedScrollingEnabled(false);
        awardRecycler.setFocusableInTouchMode(false);

    }

    private void setListener() {
        allWorkText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        tabLayout.setOnTabSelectedListener(new XTabLayout.d_2() {
            @Override
            public void a(XTabLayout.g_2 tabGroupEntry) {
                // Tab positions follow the order the three tabs are added: 0 introduction, 1
                // rules, 2 awards.
                int position = tabGroupEntry.j();
                showTabContent(position);
            }

            @Override
            public void b(XTabLayout.g_2 tabGroupEntry) {

            }

            @Override
            public void c(XTabLayout.g_2 tabGroupEntry) {

            }
        });
    }

    /**
     * Each case clears contentLayout first, so only one panel is attached at a time. The panels
     * are reused views, which keeps their state between tab switches.
     */
    private void showTabContent(int position) {
        switch (position) {
            case 0:
                contentLayout.removeAllViews();
                contentLayout.addView(descLayout);
                break;
            case 1:
                contentLayout.removeAllViews();
                // The horizontal judges list is built only once, and only after a detail reply has
                // supplied a non-empty judge list. If no judges were loaded when the tab opens, it
                // stays empty until a later visit.
                if (judgesAdapter == null && judges != null && !judges.isEmpty()) {
                    judgesAdapter = new CompetitionJudgesRcvAdapter(this, judges);
                    judgesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    judgesRecycler.setHasFixedSize(true);
                    judgesRecycler.setAdapter(judgesAdapter);
                }
                contentLayout.addView(ruleView);
                break;
            case 2:
                contentLayout.removeAllViews();
                contentLayout.addView(awardView);
                // The awards panel is filled lazily on its first opening, starting with group 0.
                // Later group changes go through the award group tabs.
                if (awardAdapter == null) {
                    showAwardList(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the awards of the group at the given 0-based index. The first call creates and
     * attaches the adapter even when the list is empty; later calls only swap data and toggle
     * between the list and the no-data view. Nothing happens while groups is still null.
     */
    private void showAwardList(int position) {
        if (groups == null) return;
        List awards = getAwardList(position);
        if (awardAdapter == null) {
            awardAdapter = new CompetitionDetailAwardRcvAdapter(this, awards);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setRecycleChildrenOnDetach(true);
            layoutManager.setAutoMeasureEnabled(true);
            awardRecycler.setLayoutManager(layoutManager);
            awardRecycler.setHasFixedSize(true);
            // The inner list shares the outer grid's recycled view pool, so item views can be
            // reused across the two lists.
            awardRecycler.setRecycledViewPool(recyclerView.getRecycledViewPool());
            awardRecycler.setAdapter(awardAdapter);
            awardRecycler.setVisibility(View.VISIBLE);
            // On the first call an empty or null list still gets an adapter, but the no-data view
            // replaces the list.
            if (awards == null || awards.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                awardRecycler.setVisibility(View.GONE);
            }
            return;
        }
        // An empty group leaves the adapter's old data in place and only hides the list, so
        // switching back to a non-empty group must set data again.
        if (awards == null || awards.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            awardRecycler.setVisibility(View.GONE);
            return;
        }
        // The no-data view is hidden again here, since a previous empty group may have shown it.
        awardAdapter.setmData(awards);
        noDataView.setVisibility(View.GONE);
        awardRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a group's awards and appends a medal entry, a map with "type" 1 and "medalCount",
     * whenever the count is not "0". For example, awards [A, B] with medalCount "5" give [A, B,
     * {type 1, medalCount "5"}]. It returns null for a missing group, or for no awards together
     * with a zero count.
     */
    private List getAwardList(int position) {
        // A position past the last group, for example tab 3 of a two-group contest, yields null,
        // and showAwardList then shows the no-data view.
        if (groups == null || groups.isEmpty() || position >= groups.size())
            return null;
        Map map = groups.get(position);
        List awards = (List) map.get("awards");
        List awardList = new ArrayList();
        if (awards != null && !awards.isEmpty()) {
            // A missing count is treated as "0". The check compares strings, so the server value
            // must be formatted exactly as "0" to mean none.
            String medalCount = map.get("medalCount") == null ? "0" : map.get("medalCount").toString();
            if (!"0".equals(medalCount)) {
                awardList.addAll(awards);
                Map medalAwardEntry = new HashMap();
                medalAwardEntry.put("type", 1);
                medalAwardEntry.put("medalCount", medalCount);
                awardList.add(medalAwardEntry);
                return awardList;
            }
            // With no medals the server's own list is returned without the extra entry, so the
            // adapter receives that same list object.
            return awards;
        } else {
            String medalCount = map.get("medalCount") == null ? "0" : map.get("medalCount").toString();
            // No awards and no medals means nothing to show; a null return makes the caller show
            // the no-data view.
            if ("0".equals(medalCount))
                return null;
            // awards may be null or an empty list in this branch, so only a non-null list is
            // copied before the medal entry is added.
            if (awards != null) {
                awardList.addAll(awards);
            }
            Map medalAwardEntry = new HashMap();
            medalAwardEntry.put("type", 1);
            medalAwardEntry.put("medalCount", medalCount);
            awardList.add(medalAwardEntry);
            return awardList;
        }
    }

    private void showConnectSponsor() {
        // Only participants (role 1) and judges (role 3) get the contact button. The click
        // listener is attached at the same point, so the text stays inert for other roles.
        if (userRole != 0 && userRole != 2) {
            connectSponsorText.setVisibility(View.VISIBLE);
            connectSponsorText.setOnClickListener(this);
        }
    }

    /**
     * Turns status, the ranking rule and the time fields into the header banner, the countdown and
     * the ongoing flag, then always refreshes the bottom button. It needs status to be non-null,
     * which the detail reply and the close event guarantee by setting it first.
     */
    private void updateStatus(String rule) {
        boolean showStartButton = false;
        switch (status) {
            case "0":
                // Like-ranked contests (rule "0") are running only strictly between the start and
                // end times. Outside that window the work info is hidden and the countdown runs;
                // for example, a start at 10:00 seen at 09:00 gives a one-hour countdown.
                if ("0".equals(rule)) {
                    if (beginTime < currentTime && currentTime < endTime) {
                        ongoing = true;
                    } else {
                        ongoing = false;
                        hideWorkInfo();
                        startCountdown();
                    }
                } else {
                    // For judge-scored contests, a negative untilBeginMillis means the start time
                    // has passed, so the contest counts as ongoing.
                    ongoing = untilBeginMillis < 0;
                }
                showConnectSponsor();
                break;
            case "1":
            case "2":
                hideWorkInfo();
                break;
            case "3":
                if ("0".equals(rule)) {
                    // A like-ranked contest in status "3" shows the countdown only while the start
                    // time is still ahead; otherwise the header is left unchanged.
                    if (untilBeginMillis > 0) {
                        hideWorkInfo();
                        ongoing = false;
                        startCountdown();
                    }
                } else {
                    // A judge-scored contest in status "3" can be started only by its creator, and
                    // only once at least three judges are assigned; awardState 0 marks this state.
                    if (userRole == 2 && judges != null && judges.size() >= 3) {
                        awardState = 0;
                        showStartButton = true;
                    }
                }
                break;
            case "-2":
                //已结束，等待评委评分
                if ("1".equals(rule)) {
                    // The status banner is widened to two thirds of the screen for the longer
                    // text, while the countdown and the bottom bar are hidden.
                    stateLayout.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.VISIBLE);
                    LayoutUtils.setLayoutWidth(stateText, ScreenUtils.getScreenWidth() * 2 / 3);
                    stateText.setText("大赛已结束，等待评委评分");
                    awardState = -1;
                    beginTimeView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    showConnectSponsor();
                }
                break;
            case "-1":
                stateLayout.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.VISIBLE);
                // Anyone with a role gets a tappable banner that opens the award works through
                // awardState 5. Non-members see a narrower, plain "ended" banner with no listener.
                if (userRole != 0) {
                    LayoutUtils.setLayoutWidth(stateText, ScreenUtils.getScreenWidth() * 2 / 3);
                    stateText.setText("大赛已结束，查看获奖作品");
                    stateText.setOnClickListener(this);
                    awardState = 5;
                } else {
                    LayoutUtils.setLayoutWidth(stateText, ScreenUtils.getScreenWidth() / 2);
                    stateText.setText("大赛已结束");
                }
                beginTimeView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                showConnectSponsor();
                break;
            default:
                break;
        }
        // The start button replaces the state banner. In every other case the join button is reset
        // to two thirds of the screen width.
        if (showStartButton) {
            stateLayout.setVisibility(View.GONE);
            startCompetitionView.setVisibility(View.VISIBLE);
            startCompetitionView.setOnClickListener(this);
        } else {
            startCompetitionView.setVisibility(View.GONE);
            LayoutUtils.setLayoutWidth(joinLayout, ScreenUtils.getScreenWidth() * 2 / 3);
        }
        updateActionButton();
    }

    /**
     * Chooses the bottom button text, visibility and actionType from status and userRole. The
     * creator block runs last, so for role 2 it overrides whatever the status branches set. It is
     * also called alone after join replies, because only the button depends on the new role.
     */
    private void updateActionButton() {
        // Statuses "0" and "3" are the phases before and during the contest in which joining,
        // submitting and scoring are offered.
        if ("0".equals(status) || "3".equals(status)) {
            if (userRole == 0) {
                actionType = 3;
                bottomView.setVisibility(View.VISIBLE);
                joinParentView.setVisibility(View.VISIBLE);
                readyJoinLayout.setVisibility(View.GONE);
                joinLayout.setOnClickListener(this);
            } else if (userRole == 1) {
                if (ongoing && "0".equals(status)) {
                    bottomView.setVisibility(View.VISIBLE);
                    joinParentView.setVisibility(View.GONE);
                    readyJoinLayout.setVisibility(View.VISIBLE);
                    // A negative remainder means submissions are left, so the dub button shows and
                    // submitState becomes 1; at zero or above it becomes 2.
                    if (remainingSubmits < 0) {
                        toDubLayout.setVisibility(View.VISIBLE);
                        statusText.setText("您已报名，请提交配音作品");
                        toDubLayout.setOnClickListener(this);
                        submitState = 1;
                    } else {
                        toDubLayout.setVisibility(View.GONE);
                        statusText.setText("您已提交参赛作品，请等待比赛结果!");
                        submitState = 2;
                    }
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                    joinParentView.setVisibility(View.GONE);
                    readyJoinLayout.setVisibility(View.VISIBLE);
                    toDubLayout.setVisibility(View.GONE);
                    statusText.setText("您已报名，请等待比赛开始后提交参赛作品");
                }
            } else if (userRole == 3) {
                // In status "0" judges can open scoring with their unscored count. In status "3"
                // the button is shown but disabled until the contest starts.
                if ("0".equals(status)) {
                    actionType = 2;
                    bottomView.setVisibility(View.VISIBLE);
                    joinParentView.setVisibility(View.VISIBLE);
                    readyJoinLayout.setVisibility(View.GONE);
                    joinText.setText("点评参赛作品");
                    joinCountText.setText("（" + unjudgedCount + "未评分）");
                    joinLayout.setOnClickListener(this);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                    joinParentView.setVisibility(View.VISIBLE);
                    readyJoinLayout.setVisibility(View.GONE);
                    joinText.setText("点评参赛作品 (等待大赛开始)");
                    joinCountText.setVisibility(View.GONE);
                    joinLayout.setEnabled(false);
                }
            }
        } else if ("-2".equals(status)) {
            // submitState 3 is forwarded to the all-works screen through the tv_all_work click.
            submitState = 3;
            if (userRole == 3) {
                actionType = 2;
                bottomView.setVisibility(View.VISIBLE);
                joinParentView.setVisibility(View.VISIBLE);
                readyJoinLayout.setVisibility(View.GONE);
                joinText.setText("点评参赛作品");
                joinCountText.setText("（" + unjudgedCount + "未评分）");
                joinLayout.setOnClickListener(this);
            } else {
                // actionType 6 matches none of the onClick branches, so a tap on the join button
                // does nothing for these users.
                actionType = 6;
            }
        } else if ("-1".equals(status)) {
            if (userRole == 1) {
                actionType = 4;
                bottomView.setVisibility(View.VISIBLE);
                joinParentView.setVisibility(View.VISIBLE);
                readyJoinLayout.setVisibility(View.GONE);
                joinText.setText("我的参赛作品");
                joinCountText.setVisibility(View.GONE);
                joinLayout.setOnClickListener(this);
            }
        }
        // The creator always gets the management button with the participant count, whatever the
        // status.
        if (userRole == 2) {
            actionType = 1;
            bottomView.setVisibility(View.VISIBLE);
            joinParentView.setVisibility(View.VISIBLE);
            readyJoinLayout.setVisibility(View.GONE);
            joinText.setText("赛事管理");
            joinCountText.setText("（" + joinUserCount + "人参赛）");
            joinLayout.setOnClickListener(this);
        }
    }

    /**
     * Shows the countdown and ticks it every second on the main handler until countdownMillis runs
     * out, then reloads the detail so the new status is fetched.
     */
    private void startCountdown() {
        // The handler field is initialised at construction, so this guard only stops the countdown
        // if the handler has been cleared.
        if (handler == null) return;
        beginTimeView.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The formatted string is split on ':' into day, hour, minute and second, so
                // DateUtil must return at least four colon-separated parts.
                String temp = DateUtil.secondsformatDays(countdownMillis);
                String[] parts = temp.split(":");
                String day = parts[0];
                String hour = parts[1];
                String minute = parts[2];
                String second = parts[3];
                dayText.setText(day);
                hourText.setText(hour);
                minuteText.setText(minute);
                secondText.setText(second);
                // Each tick shows the current value and then lowers it by one second. For example,
                // starting at 2500 the display shows 2500, 1500 and 500, and the next decrement to
                // -500 triggers the reload.
                countdownMillis -= 1000;
                // Reposting stops after onDestroy, which ends the loop without removing the
                // already queued callback.
                if (countdownMillis > 0) {
                    if (!destroyed && handler != null)
                        handler.postDelayed(this, 1000);
                } else {
                    // When the start time is reached, the countdown is hidden and loadCompetition
                    // fetches the status the server now reports.
                    beginTimeView.setVisibility(View.GONE);
                    loadCompetition();
                }
            }
        });
    }

    /**
     * Entry point for joining: number-guarded contests ask for the competition number first,
     * others go straight to group choice. Nothing happens before joinType has been loaded.
     */
    private void showJoinCodeDialog() {
        if (joinType == null)
            return;
        if ("1".equals(joinType)) {
            DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("需要输入大赛编号验证才能加入");
            View view = View.inflate(this, R.layout.layout_edt_view_dub, null);
            final EditText editText = view.findViewById(R.id.edt_input);
            editText.setHint("请输入大赛编号");
            // The caps flag asks the keyboard for upper case, and the 12-character filter caps the
            // input length.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editText.setFocusableInTouchMode(true);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            builder.setExtendView(view);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = editText.getText().toString();
                    // The typed number is checked locally against competitionNo; when no number
                    // was loaded, any text passes. A mismatch only shows a toast and leaves the
                    // dialog open for another try.
                    if (TextUtils.isEmpty(competitionNo) || competitionNo.equals(text)) {
                        hideKeyboard(editText);
                        dialog.dismiss();
                        // An empty entry closes the dialog without any request, which can happen
                        // only when competitionNo is empty too.
                        if (!TextUtils.isEmpty(text)) {
                            joinByNo(text);
                        }
                    } else {
                        ToastUtil.showToast("请输入正确的大赛编号!");
                    }
                }
            });
            // The dialog cannot be cancelled by tapping outside it or by Back, so it is closed
            // only through its two buttons.
            builder.setIsCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // Any joinType other than "1" skips the number check.
            chooseGroup();
        }
    }

    /**
     * hideSoftInputFromWindow uses the edit text's window token, so it must run before the dialog
     * holding that view is dismissed.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks which group to join and then calls joinCompetition with its groupId. Several groups get
     * a list dialog; a single group gets a yes/no confirmation. Nothing happens while groups is
     * null or empty.
     */
    private void chooseGroup() {
        if (groups == null || groups.isEmpty())
            return;
        if (groups.size() > 1) {
            // The group dialog is built once and reused, so its labels come from the groups
            // present at its first opening.
            if (groupDialog == null) {
                DubExitDialog.Builder builder = new DubExitDialog.Builder(this);
                builder.setTitle("大赛分成" + groups.size() + "个分组比赛，请选择分组。");
                ArrayList<String> list = new ArrayList<>();
                for (Map map : groups) {
                    // A group with no name is listed under the default group label so the list
                    // positions still match groups.
                    list.add(map.get("groupName") == null ? "默认分组" : map.get("groupName").toString());
                }
                builder.setListData(list);
                groupDialog = builder.create();
                // The list position maps directly to the groups index, which is why every group
                // gets an entry even without a name.
                builder.setListListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        groupDialog.dismiss();
                        Map group = groups.get(position);
                        joinCompetition(group.get("groupId") == null ? "" : group.get("groupId").toString());
                    }
                });
            }
            groupDialog.show();
        } else {
            // With one group there is no list, only a confirmation before joining groups.get(0).
            GeneralUtils.showToastDialog(this, "", "确定加入当前大赛?", "取消", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Map group = groups.get(0);
                    joinCompetition(group.get("groupId") == null ? "" : group.get("groupId").toString());
                }
            });
        }
    }

    /**
     * Shows or hides the single shared loading dialog and creates it on first use. A finishing
     * Activity is skipped so no dialog is attached to a closing window.
     */
    private void showLoadingDialog(boolean show, String title) {
        if (isFinishing())
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            // An empty title keeps whatever title was set last, so earlier titles carry over.
            if (!TextUtils.isEmpty(title))
                loadingDialog.setTitle(title);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            // Every handler reply lands here, so hiding also covers the case where no dialog is
            // showing.
            loadingDialog.dismiss();
        }
    }

    /**
     * Joins the given group. A missing groupId, for example from a group without "groupId",
     * returns before any request is sent. The reply arrives as message 2 and is handled by
     * handleJoinResult.
     */
    private void joinCompetition(String groupId) {
        if (TextUtils.isEmpty(groupId))
            return;
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("groupId", groupId);
            apiResponse.put("competitionId", competitionId);
            // The handler, message code 2 and F() are passed to HttpUtil, which sends the encoded
            // parameters and later posts the reply to the handler.
            HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.dubbing.example/api/app/v1/dubCompetition/joinCompetition", handler, 2, F());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Joins with the typed competition number. The reply comes back as message 4 and is handled by
     * handleJudgeByNoResult.
     */
    private void joinByNo(String no) {
        showLoadingDialog(true, "    请稍等    ");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionNo", no);
            HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.dubbing.example/api/app/v1/dubCompetition/joinCompetitionByNo", handler, 4, F());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Asks the server to start the competition. The reply comes back as message 3, and only a
     * success code changes local state.
     */
    private void startCompetition() {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.dubbing.example/api/app/v1/dubCompetition/startCompetition", handler, 3, F());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Fetches the full competition detail. It is called from onCreate and again when the countdown
     * ends; the reply comes back as message 1 and is read by handleCompetitionDetail.
     */
    private void loadCompetition() {
        showLoadingDialog(true, "加载中，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            // Unlike the other requests, this one also decodes the reply, so
            // handleCompetitionDetail receives readable text.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.dubbing.example/api/app/v1/dubCompetition/selectCompetitionById", handler, 1, F());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Parses the detail reply into fields, fills the header and tab panels, then derives status,
     * role, banner and bottom button, and finally fills the group tabs and the first group's
     * works. Judges are read before updateStatus because the start-button rule counts them. A
     * login-required reply is silent; other failures show the server message.
     */
    private void handleCompetitionDetail(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.successCode.equals(apiResponse.getCode())) {
            // Each field has a default, so missing keys leave usable values; for example, a
            // missing submit limit counts as 1.
            toDirectMessage = (int) apiResponse.get("toDirectMessage", 1);
            int dubCountLimit = (int) apiResponse.get("dubCountLimit", 1);
            int userSubmitDubCount = (int) apiResponse.get("userSubmitDubCount", 0);
            String competitionName = (String) apiResponse.get("competitionName", "");
            competitionNo = (String) apiResponse.get("competitionNo", "");
            joinType = (String) apiResponse.get("joinType", "0");
            creatorId = (String) apiResponse.get("createId", "");
            String posterPath = (String) apiResponse.get("posterPath", "");
            String sponsor = (String) apiResponse.get("sponsor", "");
            String competitionDesc = (String) apiResponse.get("competitionDesc", "");
            String competitionRule = (String) apiResponse.get("competitionRule", "");
            judgeRule = (String) apiResponse.get("judgeRule", "");
            String joinIden = (String) apiResponse.get("joinIden", "-1");
            String juryIden = (String) apiResponse.get("juryIden", "-1");
            joinUserCount = (String) apiResponse.get("joinUserCount", "0");
            status = (String) apiResponse.get("status", "0");
            beginTime = (long) apiResponse.get("beginTime", 0L);
            endTime = (long) apiResponse.get("endTime", 0L);
            // The server's time is used for every comparison that follows; the device clock is
            // only the fallback.
            currentTime = (long) apiResponse.get("currentTime", new Date().getTime());
            int totalCount = (int) apiResponse.get("totalCount", 0);
            int score = (int) apiResponse.get("judgeCount", 0);
            // The absolute difference guards against a judged count above the total. For example,
            // total 10 and judged 4 show 6 unscored.
            unjudgedCount = Math.abs(totalCount - score);
            // For example, limit 3 and 3 submitted give 0, so the participant is shown as
            // finished.
            remainingSubmits = userSubmitDubCount - dubCountLimit;
            // The countdown starts from the gap between start time and server time, so it can run
            // for days.
            untilBeginMillis = beginTime - currentTime;
            countdownMillis = untilBeginMillis;
            // For like-ranked contests, a missing end time (0) or one in the past counts as ended
            // regardless of the server status.
            if ((endTime == 0 || endTime - currentTime < 0) && "0".equals(judgeRule)) {
                status = "-1";
            }
            //用户角色
            if (creatorId.equals(SettingUtil.getUserId())) {
                // Checks run creator first, then judge, then participant, so a creator who is also
                // a judge is treated as creator. When none matches, the role keeps its previous
                // value, which is 0 on first load.
                userRole = 2;
            } else if ("0".equals(juryIden)) {
                userRole = 3;
            } else if ("0".equals(joinIden)) {
                userRole = 1;
            }
            // The work adapter gets the final status and role, so ended contests and the different
            // roles render their items accordingly.
            if (workAdapter != null) {
                workAdapter.setCompetitionId(competitionId);
                workAdapter.setScoreStatus(status);
                workAdapter.setMode(userRole);
            }

            // posterPath is appended to a fixed media host, so the server is expected to send a
            // path rather than a full address.
            GlobalUtil.imageLoad(coverImage, "https://media.dubbing.example" + posterPath);
            titleText.setText(competitionName);
            sponsorText.setText(sponsor);
            descText.setText(competitionDesc);
            timeText.setText("开始时间：" + DateUtil.long2Str(beginTime, "yyyy年MM月dd日HH:mm") +
                    "\n结束时间：" + DateUtil.long2Str(endTime, "yyyy年MM月dd日HH:mm"));
            ruleText.setText(competitionRule);
            workCountText.setText("参赛作品");

            // The scoring explanation follows judgeRule: "0" ranks by likes, any other value by
            // judge scores, and ties go to the earlier work.
            if ("0".equals(judgeRule)) {
                judgeScoreText.setText("参赛作品以获得点赞数从多到少排名，若点赞数一致则作品先发布领先名次");
            } else {
                judgeScoreText.setText("参赛作品以获得评委评分从高到低排名，若得分一致则作品先发布领先名次");
            }
            // The judge section appears only for a non-empty list; the adapter itself is built
            // later, when the rules tab opens.
            Object field = apiResponse.getField("jurys");
            if (field != null) {
                judges = (List) field;
                if (!judges.isEmpty()) {
                    judgesLayout.setVisibility(View.VISIBLE);
                    judgesRecycler.setVisibility(View.VISIBLE);
                }
            }
            // Runs before groups are read, so nothing in updateStatus depends on the group list.
            updateStatus(judgeRule);
            field = apiResponse.getField("groups");
            if (field != null) {
                groups = (List) field;
                // With fewer than two groups the group tabs of both the works list and the awards
                // panel are hidden.
                if (groups.size() < 2) {
                    awardGroupLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                } else {
                    //分组大赛
                    String text;
                    // Only the first three groups get tabs; any further groups have none, but they
                    // still exist in the group list and join dialogs.
                    for (int i = 0; i < groups.size(); i++) {
                        Map map = groups.get(i);
                        text = map.get("groupName") == null ? "" : map.get("groupName").toString();
                        if (i == 0) {
                            group1Text.setText(text);
                            awardGroup1Text.setText(text);
                            group1Text.setOnClickListener(this);
                            awardGroup1Text.setOnClickListener(this);
                        } else if (i == 1) {
                            group2Text.setText(text);
                            awardGroup2Text.setText(text);
                            group2Text.setVisibility(View.VISIBLE);
                            awardGroup2Text.setVisibility(View.VISIBLE);
                            group2Text.setOnClickListener(this);
                            awardGroup2Text.setOnClickListener(this);
                        } else if (i == 2) {
                            group3Text.setText(text);
                            awardGroup3Text.setText(text);
                            group3Text.setVisibility(View.VISIBLE);
                            awardGroup3Text.setVisibility(View.VISIBLE);
                            group3Text.setOnClickListener(this);
                            awardGroup3Text.setOnClickListener(this);
                        }
                    }
                    // Group 1 starts selected on both tab rows, matching the showGroupWorks(0)
                    // call below.
                    awardGroupLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.VISIBLE);
                    awardGroup1Text.setSelected(true);
                    group1Text.setSelected(true);
                }
                // Shows group 0's works even when there is only one group.
                showGroupWorks(0);
            } else {
                //没有分组
                awardGroupLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
            }
        } else if (!ApiResponse.loginRequiredCode.equals(apiResponse.getCode())) {
            // A login-required failure shows no toast, so an anonymous user just sees an empty
            // screen.
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * position is the 1-based tab number, while showGroupWorks and showAwardList take 0-based
     * indexes. For example, tab 2 marks group2Text and loads index 1. Other values clear all three
     * tabs.
     */
    private void setGroupSelected(int position, boolean isAward) {
        if (isAward) {
            awardGroup1Text.setSelected(position == 1);
            awardGroup2Text.setSelected(position == 2);
            awardGroup3Text.setSelected(position == 3);
        } else {
            group1Text.setSelected(position == 1);
            group2Text.setSelected(position == 2);
            group3Text.setSelected(position == 3);
        }
    }

    /**
     * Loads the works of the group at a 0-based index into the grid. An index past the end does
     * nothing and leaves selectedGroup unchanged.
     */
    private void showGroupWorks(int position) {
        if (groups == null || position >= groups.size())
            return;
        // Recorded before the visibility check so the all-works screen opens on the same group.
        selectedGroup = position;
        //大赛已结束且未参与时不显示作品列表
        if (groups.isEmpty() || ("-1".equals(status) && userRole == 0)) {
            workCountText.setText("参赛作品");
            return;
        }
        // A group without a "dubs" list leaves the grid showing the previous group's works.
        Object field = groups.get(position).get("dubs");
        if (field != null) {
            List list = (List) field;
            if (workAdapter != null) {
                workAdapter.setmData(list);
            }
        }
    }

    /**
     * The server's own "code" field tells the next step: "2" means a group must still be chosen,
     * "0" means the user has already joined. Any other value changes nothing.
     */
    private void handleJudgeByNoResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.successCode.equals(apiResponse.getCode())) {
            String code = (String) apiResponse.get("code", "");
            if ("2".equals(code)) {
                //选择分组
                chooseGroup();
            } else if ("0".equals(code)) {
                //比赛码加入成功，角色为1
                userRole = 1;
                // Only the bottom button is redrawn; the rest of the screen keeps the state from
                // the last detail load.
                updateActionButton();
            }
        } else if (ApiResponse.loginRequiredCode.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void handleJoinResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.successCode.equals(apiResponse.getCode())) {
            //用户身份变更为配音员
            userRole = 1;
            // Only the bottom button is redrawn for the new participant role; submit counts stay
            // as they were last loaded.
            updateActionButton();
        } else if (ApiResponse.loginRequiredCode.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void handleStartResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.successCode.equals(apiResponse.getCode())) {
            ToastUtil.showToast("成功开始大赛!");
            // The start button is hidden and the status changes locally, but the bottom button is
            // not redrawn here.
            status = "0";
            startCompetitionView.setVisibility(View.GONE);
            LayoutUtils.setLayoutWidth(joinLayout, ScreenUtils.getScreenWidth() * 2 / 3);
        } else if (ApiResponse.loginRequiredCode.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Routes taps by view id. Group and award tabs ignore taps on the already selected tab, so the
     * current list is not reloaded.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_to_search: {
                CompetitionUserSearchActivity.start(this, competitionId, status);
                break;
            }
            case R.id.ll_join_competition: {
                //赛事管理，赛事评分，加入大赛，我的参赛作品
                if (actionType == 1) {
                    //赛事管理
                    String joinType = "3".equals(status) && "1".equals(judgeRule) ? "0" : "1";
                    // The local joinType is "0" only for a judge-scored contest in status "3" and
                    // "1" otherwise; it hides the joinType field. Groups without a name or id are
                    // passed with empty strings.
                    ArrayList<CompetitionGroupEntry> groupEntries = new ArrayList<>();
                    if (groups != null) {
                        for (int i = 0; i < groups.size(); i++) {
                            Map map = groups.get(i);
                            String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();
                            String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
                            CompetitionGroupEntry groupEntry = new CompetitionGroupEntry(groupId, groupName);
                            groupEntries.add(groupEntry);
                        }
                    }
                    // Status and judgeRule are forwarded unchanged so the management screen
                    // applies the same state rules.
                    DubCompetitionNumberManagerActivity.start(this, competitionId, joinType, status, judgeRule, groupEntries);
                } else if (actionType == 2) {
                    //赛事评分
                    CompetitionJudgesCommentDubActivity.start(this, competitionId);
                } else if (actionType == 3) {
                    //加入大赛
                    showJoinCodeDialog();
                } else if (actionType == 4) {
                    //我的配音作品
                    CompetitionUserWorkListActivity.start(this, competitionId, "我", SettingUtil.getUserId(), status);
                }
                break;
            }
            case R.id.ll_to_dub: {
                SelectVideoToDubActivity.start(this, competitionId);
                break;
            }
            case R.id.tv_group_1: {
                if (view.isSelected()) return;
                setGroupSelected(1, false);
                showGroupWorks(0);
                break;
            }
            case R.id.tv_group_2: {
                if (view.isSelected()) return;
                setGroupSelected(2, false);
                showGroupWorks(1);
                break;
            }
            case R.id.tv_group_3: {
                if (view.isSelected()) return;
                setGroupSelected(3, false);
                showGroupWorks(2);
                break;
            }
            case R.id.tv_all_work: {
                // Built from every group, not only the three with tabs, so the all-works screen
                // can offer all of them.
                ArrayList<CompetitionGroupEntry> groupEntries = new ArrayList<>();
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        Map map = groups.get(i);
                        String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();
                        String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
                        CompetitionGroupEntry groupEntry = new CompetitionGroupEntry(groupId, groupName);
                        groupEntries.add(groupEntry);
                    }
                }
                // Passes the current role state and selectedGroup, so the all-works screen opens
                // in the same state as this one.
                DubCompetitionAllWorkActivity.start(this, competitionId, judgeRule, submitState, actionType, joinUserCount, unjudgedCount, status, groupEntries, selectedGroup);
                break;
            }
            case R.id.tv_start_competition: {
                // The start request is sent only after the confirmation dialog's positive button.
                GeneralUtils.showToastDialog(this, "", "开始比赛后，将开放参赛者加入大赛。到达大赛设定开始时间后对参赛者公示比赛视频。", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startCompetition();
                    }
                });
                break;
            }
            case R.id.tv_connect_sponsor: {
                contactSponsor();
                break;
            }
            case R.id.tv_award_group_1: {
                if (view.isSelected()) return;
                setGroupSelected(1, true);
                showAwardList(0);
                break;
            }
            case R.id.tv_award_group_2: {
                if (view.isSelected()) return;
                setGroupSelected(2, true);
                showAwardList(1);
                break;
            }
            case R.id.tv_award_group_3: {
                if (view.isSelected()) return;
                setGroupSelected(3, true);
                showAwardList(2);
                break;
            }
            case R.id.tv_competition_state: {
                //查看获奖作品
                if (awardState == 5) {
                    // awardState 5 is set only for members of an ended contest; for anyone else
                    // the banner tap does nothing.
                    CompetitionAwardDubWorkActivity.start(this, competitionId);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens a chat with the creator only when both the user's own messaging flag and the
     * competition's flag are zero. Otherwise it shows the blocking reason with a link to the level
     * help screen, and a missing token asks the user to log in instead.
     */
    private void contactSponsor() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        if (TextUtils.isEmpty(userInfo.getUserToken())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            int directMessage = userInfo.getDirectMessage();
            boolean canSend = true;
            String directMessageTitle = "";
            // The user's own flag is checked first; when it blocks, its title is the one shown.
            if (directMessage != 0) {
                canSend = false;
                directMessageTitle = userInfo.getDirectMessageTitle();
            }
            // The competition flag is checked only if the user's flag allowed sending, and then
            // its title replaces the empty one.
            if (canSend && toDirectMessage != 0) {
                canSend = false;
                directMessageTitle = userInfo.getToDirectMessageTitle();
            }
            if (!canSend) {
                GeneralUtils.showToastDialog(this, "温馨提示", directMessageTitle, "取消", "查看等级说明", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HowToUpLevelActivity.start(DubCompetitionDetailActivity.this);
                    }
                });
                return;
            }
            // The chat is opened with creatorId from the last detail load.
            UserConversationActivity.start(this, creatorId, "大赛发起者");
        }
    }

    private void hideWorkInfo() {
        workInfoView.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread. Action 0 is one submitted work and raises the submit count by one,
     * redrawing the dub button. For example, -1 becomes 0 and the button disappears. Action 1
     * closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent dubCompetitionEvent) {
        if (dubCompetitionEvent.getAction() == 0) {
            ++remainingSubmits;
            if (remainingSubmits < 0) {
                toDubLayout.setVisibility(View.VISIBLE);
                statusText.setText("您已报名，请提交配音作品");
                submitState = 1;
            } else {
                toDubLayout.setVisibility(View.GONE);
                statusText.setText("您已提交参赛作品，请等待比赛结果!");
                submitState = 2;
            }
        } else if (dubCompetitionEvent.getAction() == 1) {
            finish();
        }
    }

    /**
     * Lowers the unscored count by one when a score event of type 0 names this competition.
     * competitionId must be non-null here, since equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionJudgeEvent(CompetitionJudgeEvent event) {
        //评分
        if (event.getType() == 0) {
            //位于同一场赛事，未评分数量-1
            if (competitionId.equals(event.getCompetitionId())) {
                if (unjudgedCount > 0) {
                    --unjudgedCount;
                    // Formatted with a fixed locale so the number uses plain digits whatever the
                    // device locale.
                    joinCountText.setText(String.format(Locale.CHINESE, "（%d未评分）", unjudgedCount));
                }
            }
        }
    }

    /**
     * A type 0 close event marks the contest as ended on this screen and in the work adapter, then
     * reruns updateStatus so the ended banner and buttons appear without a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionCloseEvent(CompetitionCloseEvent event) {
        //关闭
        if (event.getType() == 0) {
            status = "-1";
            if (workAdapter != null) {
                workAdapter.setScoreStatus("-1");
            }
            updateStatus(judgeRule);
        }
    }
}
