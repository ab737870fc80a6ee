/*
 * Shows one dubbing competition, identified by the id passed in the Intent, and lets the viewer
 * join it, submit work, judge, manage it or contact its sponsor, depending on their role. onCreate
 * builds the views and then fires a detail request. The reply comes back through the Handler, and
 * setData turns it into shared fields: status, iden, the group list, times and counters. The two
 * setCompetitionStatus methods, always the one-argument form first, turn those fields into header
 * banners, an optional countdown and the bottom action bar. Later join, start and EventBus results
 * change the same fields and run the status methods again so the screen stays in step.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionDetailAwardRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionDubWorkRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionJudgesRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.CompetitionGroupEntry;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All click handling runs through the single onClick below, and every network reply arrives on the
 * main thread through the handler field. Views are therefore only touched on the UI thread.
 */
public class DubCompetitionDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message.what codes passed to HttpUtil so that handleMessage can route each reply. Code 0 is
     * reserved for network failure.
     */
    public static final int SELECT_COMPETITION_BY_ID = 1;
    public static final int JOIN_COMPETITION = 2;
    public static final int START_COMPETITION = 3;
    private static final int JOIN_COMPETITION_BY_NO = 4;

    /**
     * Bottom action bar: the shared join/manage/judge button with its count text, and the
     * already-joined panel with its dub button.
     */
    private TextView tv_join_competition, tv_join_count, tv_text;
    private View tv_start_competition;
    private View ll_join_competition_parent;
    private LinearLayout ll_join_competition, ll_to_dub, ll_ready_join;
    private FrameLayout fl_bottom_view;

    private RecyclerView rcv;
    private CompetitionDubWorkRcvAdapter adapter;

    private ImageView iv_cover;
    private TextView tv_competition_state, titleTt;
    private FrameLayout fl_competition_state;
    private XTabLayout tab;
    private LinearLayout ll_content;
    /**
     * Views in the list header. The three group tabs and the three award-group tabs mirror each
     * other, so at most three groups get a tab.
     */
    private TextView tv_all_work, tv_to_search, tv_group_1, tv_group_2, tv_group_3, tv_work_count, tv_award_group_1, tv_award_group_2, tv_award_group_3;
    private LinearLayout ll_group, ll_award_group;
    private View ll_work_info;
    private TextView tv_day, tv_hour, tv_minute, tv_second;

    private View v_basic_info, v_rule_info, v_award_info;
    private TextView tv_connect_sponsor, tv_sponsor, tv_desc, tv_time, tv_rule;
    private LinearLayout ll_judges;
    private RecyclerView rcv_judges;
    private TextView tv_judge_score;
    private RecyclerView rcv_award;
    private View ll_do_data;


    /**
     * Raw jury list from the detail reply. It is null until a reply carries "jurys", and
     * switchView and the start-button check read it.
     */
    private List jurys;
    private CompetitionJudgesRcvAdapter judgesRcvAdapter;
    private CompetitionDetailAwardRcvAdapter awardRcvAdapter;

    private DubExitDialog dialog; //分组选择dialog
    private LoadingMoreDialog2 dialog2; //加载框
    /**
     * Each group map is read for "groupName", "groupId", "dubs", "awards" and "medalCount". It is
     * null until a reply carries "groups".
     */
    private List<Map<String, Object>> groups;
    private String competitionId, judgeRule, competitionNo, joinUserCount, createId, joinType;
    private String status; //大赛状态
    /**
     * iden is the viewer's role: 0 is a plain visitor, 1 a participant, 2 the creator and 3 a
     * juror. btnType picks what the shared bottom button does in onClick (1 manage, 2 judge, 3
     * join, 4 my works). groupIndex is the group whose works are listed. For isCanSubmitWork, a
     * limit of 3 with 1 submitted gives -2.
     */
    private int iden = 0, topBtnType = -1, dubStatus = -1, btnType, groupIndex = 0, toDirectMessage = 1,
            isCanSubmitWork; //已提交作品数减去可提交上限，小于0时还可提交
    /**
     * Works still unscored by the juror. It is decremented by CompetitionJudgeEvent but never
     * below zero.
     */
    private int needJudgeCount;
    private boolean isBegin;

    /**
     * All times are epoch milliseconds from the server. competitionTime is begin minus server
     * "now", and competitionDuration is the countdown's running copy of it, lowered by 1000 each
     * tick.
     */
    private long competitionDuration, competitionTime, beginTime, endTime, currentTime;

    /**
     * The loading dialog is hidden before dispatching, so every reply, including a failure with
     * what 0, ends the spinner that the matching send method opened.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoadingDialog(false, "");
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_COMPETITION_BY_ID:
                    setData(msg.obj.toString());
                    break;
                case JOIN_COMPETITION_BY_NO:
                    setJoinResult(msg.obj.toString());
                    break;
                case JOIN_COMPETITION:
                    setJoinResultData(msg.obj.toString());
                    break;
                case START_COMPETITION:
                    setStartCompetitionResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    //从大赛编号加入比赛结果
    private void setJoinResult(String result) {
        // A success code is followed by a secondary "code". "2" means the competition has groups
        // and the user must still pick one, which leads on to sendJoinRequest. "0" means joining
        // by number already succeeded, so the user becomes a participant at once.
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            //code 2 分组比赛显示分组弹窗 code 0 用户加入成功
            String code = (String) jsonStore.getPojoConverted("code", "");
            if ("2".equals(code)) {
                showGroupSelectDialog();
            } else if ("0".equals(code)) {
                iden = 1;
                setCompetitionStatus();
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    //加入大赛结果
    private void setJoinResultData(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // Only the role changes here. The no-argument status method then rebuilds the bottom
            // bar into the participant panel, without a new detail request.
            iden = 1;
            setCompetitionStatus();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    //开始比赛结果
    private void setStartCompetitionResult(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("成功开始大赛!");
            // Setting status to "0" lets later status refreshes treat the competition as open. The
            // start button is hidden and the join button widened to two thirds of the screen, the
            // same layout the status method uses when no start button shows.
            status = "0";
            tv_start_competition.setVisibility(View.GONE);
            LayoutUtils.setLayoutWidth(ll_join_competition, ScreenUtils.getScreenWidth() * 2 / 3);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Creates the dialog lazily and reuses it. An empty text keeps the previous title. It returns
     * early for a finishing activity so no dialog is created or shown on a window that is going
     * away.
     */
    private void showLoadingDialog(boolean isShow, String text) {
        if (this.isFinishing()) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }


        if (isShow) {
            if (!TextUtils.isEmpty(text)) {
                dialog2.setTitle(text);
            }
            if (!dialog2.isShowing()) dialog2.show();
        } else {
            dialog2.dismiss();
        }
    }

    //选择参赛方式
    private void selectJoinType() {
        // joinType stays null until the first successful detail reply, so pressing join before
        // then does nothing.
        if (joinType == null) {
            return;
        }
        // Joining by number opens a dialog with an uppercase text field capped at 12 characters.
        // Any other joinType goes straight to the group choice.
        if ("1".equals(joinType)) {
            DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("需要输入大赛编号验证才能加入");
            View contentView = View.inflate(this, R.layout.layout_edt_view_dub, null);
            EditText edt_input = contentView.findViewById(R.id.edt_input);
            edt_input.setHint("请输入大赛编号");
            edt_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            edt_input.setFocusableInTouchMode(true);
            edt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            builder.setExtendView(contentView);
            builder.setPositiveButton("确定",
                    (dialog, which) -> {
                        String number = edt_input.getText().toString();
                        // When the competition number is known, a mismatch only toasts and leaves
                        // the dialog open for another try. When it is empty, any non-empty input
                        // is sent for the server to check, and empty input just closes the dialog.
                        if (!TextUtils.isEmpty(competitionNo) && !competitionNo.equals(number)) {
                            ToastUtil.showToast("请输入正确的大赛编号!");
                        } else {
                            hideKeyBorad(edt_input);
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(number)) {
                                sendJoinRequestByNo(number);
                            }
                        }
                    });
            // The dialog cannot be cancelled from outside, so it closes only through one of its
            // two buttons.
            builder.setIsCancelable(false);
            builder.setNegativeButton("取消",
                    (dialog, which) -> dialog.dismiss()
            );
            builder.create().show();
        } else {
            showGroupSelectDialog();
        }
    }

    /**
     * Hides the soft keyboard only while the input method is active, using the field's window
     * token.
     */
    private void hideKeyBorad(View edt_input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edt_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Entry point for other screens. A null context is ignored, and the id travels as the
     * "competitionId" extra that getJumpData reads back.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, DubCompetitionDetailActivity.class);
        starter.putExtra("competitionId", competitionId);
        context.startActivity(starter);
    }

    private void getJumpData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Stays null if the extra is absent. sendRequest then sends a null id.
        competitionId = intent.getStringExtra("competitionId");
    }

    //请求大赛信息
    private void sendRequest() {
        // Both this detail request and the countdown's final refresh go through here. Every
        // request carries the user token and the current time alongside its own keys.
        showLoadingDialog(true, "加载中，请稍等...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);
            // The reply is posted to the handler as SELECT_COMPETITION_BY_ID and handled by
            // setData. If building the request throws, the catch hides the spinner, because no
            // message will arrive to hide it.
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/selectCompetitionById", handler, SELECT_COMPETITION_BY_ID, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    //开始大赛
    private void sendStartCompetitionRequest() {
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);
            // The reply is routed as START_COMPETITION to setStartCompetitionResult.
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/startCompetition", handler, START_COMPETITION, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Set in onDestroy. It stops the countdown runnable from scheduling another tick.
     */
    private boolean isExit;

    /**
     * Non-success codes other than login-expired only toast the server note. In that case the
     * fields keep their earlier values.
     */
    private void setData(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // Any value other than 0 blocks private messages to the creator in toPrivateChat. The
            // default of 1 means they stay blocked unless the server sends 0.
            toDirectMessage = (int) jsonStore.getPojoConverted("toDirectMessage", 1);     //私信大赛发布者的设置
            int dubCountLimit = (int) jsonStore.getPojoConverted("dubCountLimit", 1);    //一个用户最多提交大赛作品数量
            int userSubmitDubCount = (int) jsonStore.getPojoConverted("userSubmitDubCount", 0);  //当前用户已经提交的大赛作品数量
            String competitionName = (String) jsonStore.getPojoConverted("competitionName", "");   //大赛名称
            competitionNo = (String) jsonStore.getPojoConverted("competitionNo", "");       //比赛编号
            joinType = (String) jsonStore.getPojoConverted("joinType", "0");       //1是输入比赛编号加入
            createId = (String) jsonStore.getPojoConverted("createId", "");    //大赛创建者id
            String posterPath = (String) jsonStore.getPojoConverted("posterPath", ""); //大赛封面
            String sponsor = (String) jsonStore.getPojoConverted("sponsor", "");      //主办方名称
            String competitionDesc = (String) jsonStore.getPojoConverted("competitionDesc", ""); //大赛简介
            String competitionRule = (String) jsonStore.getPojoConverted("competitionRule", ""); //大赛规则
            judgeRule = (String) jsonStore.getPojoConverted("judgeRule", ""); //评分规则 0以点赞数排名，其他以评委评分排名
            String joinIden = (String) jsonStore.getPojoConverted("joinIden", "-1"); //比赛参与者身份 0 是参与者 -1是非参与者
            String juryIden = (String) jsonStore.getPojoConverted("juryIden", "-1"); //比赛评委身份 0 是评委 -1是非评委
            joinUserCount = (String) jsonStore.getPojoConverted("joinUserCount", "0"); //参加比赛用户数量
            status = (String) jsonStore.getPojoConverted("status", "0");
            beginTime = (long) jsonStore.getPojoConverted("beginTime", 0L);
            endTime = (long) jsonStore.getPojoConverted("endTime", 0L);
            // When the server omits its own clock, the device clock is used, so the countdown and
            // the begin/end tests may then follow local time.
            currentTime = (long) jsonStore.getPojoConverted("currentTime", new Date().getTime());

            // Math.abs keeps the count non-negative whichever total is larger. For example, a
            // total of 10 with 4 judged gives 6.
            needJudgeCount = Math.abs((int) jsonStore.getPojoConverted("totalCount", 0) - (int) jsonStore.getPojoConverted("judgeCount", 0));
            isCanSubmitWork = userSubmitDubCount - dubCountLimit;

            competitionTime = beginTime - currentTime;
            competitionDuration = competitionTime;
            // With like-based ranking ("0"), a missing end time or a past end time forces the
            // ended status "-1" on the client, whatever status the server sent.
            if (endTime == 0 || endTime - currentTime < 0) {
                if ("0".equals(judgeRule)) {
                    status = "-1";
                }
            }
            // Priority is creator, then juror, then participant. If none matches, iden keeps its
            // current value, which is 0 on the first load and 1 after a join in this session.
            if (createId.equals(SettingUtil.getUserId())) {
                iden = 2;
            } else if ("0".equals(juryIden)) {
                iden = 3;
            } else if ("0".equals(joinIden)) {
                iden = 1;
            }

            if (adapter != null) {
                adapter.setCompetitionId(competitionId);
                adapter.setStatus(status);
                adapter.setIden(iden);
            }

            // The server sends the poster path, which is appended to the media host before
            // loading.
            GlobalUtil.imageLoad(iv_cover, "https://media.dubapp.example" + posterPath);
            titleTt.setText(competitionName);
            tv_sponsor.setText(sponsor);
            tv_desc.setText(competitionDesc);
            // The end time is formatted the same way even when it is 0.
            tv_time.setText("开始时间：" + DateUtil.long2Str(beginTime, "yyyy年MM月dd日HH:mm") + "\n结束时间：" + DateUtil.long2Str(endTime, "yyyy年MM月dd日HH:mm"));
            tv_rule.setText(competitionRule);

            tv_work_count.setText("参赛作品");
            if ("0".equals(judgeRule)) {
                tv_judge_score.setText("参赛作品以获得点赞数从多到少排名，若点赞数一致则作品先发布领先名次");
            } else {
                tv_judge_score.setText("参赛作品以获得评委评分从高到低排名，若得分一致则作品先发布领先名次");
            }
            Object jurys = jsonStore.getPojoValue("jurys");
            // The judges row becomes visible only for a non-empty list. Its adapter is created
            // later, in switchView, the first time the rules tab opens.
            if (jurys != null) {
                List juryList = (List) jurys;
                this.jurys = juryList;
                if (!juryList.isEmpty()) {
                    ll_judges.setVisibility(View.VISIBLE);
                    rcv_judges.setVisibility(View.VISIBLE);
                }
            }
            // Runs before the groups are parsed, so the status layout is settled before the work
            // list is filled.
            setCompetitionStatus(judgeRule);
            Object groups = jsonStore.getPojoValue("groups");
            if (groups != null) {
                this.groups = (List) groups;
                // With no group or a single group, the group and award tabs are hidden. With two
                // or three groups, the matching tabs are shown and the first is pre-selected. A
                // fourth group and any after it get no tab.
                if (this.groups.size() < 2) {
                    ll_award_group.setVisibility(View.GONE);
                    ll_group.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < this.groups.size(); i++) {
                        String groupName;
                        Map<String, Object> group = this.groups.get(i);
                        if (group.get("groupName") == null) {
                            groupName = "";
                        } else {
                            groupName = group.get("groupName").toString();
                        }
                        // Tab 1 is assumed visible in the layout, while tabs 2 and 3 are made
                        // visible here only when their groups exist.
                        if (i == 0) {
                            tv_group_1.setText(groupName);
                            tv_award_group_1.setText(groupName);
                            tv_group_1.setOnClickListener(this);
                            tv_award_group_1.setOnClickListener(this);
                        } else if (i == 1) {
                            tv_group_2.setText(groupName);
                            tv_award_group_2.setText(groupName);
                            tv_group_2.setVisibility(View.VISIBLE);
                            tv_award_group_2.setVisibility(View.VISIBLE);
                            tv_group_2.setOnClickListener(this);
                            tv_award_group_2.setOnClickListener(this);
                        } else if (i == 2) {
                            tv_group_3.setText(groupName);
                            tv_award_group_3.setText(groupName);
                            tv_group_3.setVisibility(View.VISIBLE);
                            tv_award_group_3.setVisibility(View.VISIBLE);
                            tv_group_3.setOnClickListener(this);
                            tv_award_group_3.setOnClickListener(this);
                        }
                    }
                    ll_award_group.setVisibility(View.VISIBLE);
                    ll_group.setVisibility(View.VISIBLE);

                    tv_award_group_1.setSelected(true);
                    tv_group_1.setSelected(true);
                }
                // The first group's works always load, even without tabs.
                setGroupData(0);
            } else {
                ll_award_group.setVisibility(View.GONE);
                ll_group.setVisibility(View.GONE);
            }
        } else if (!JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setGroupData(int groupIndex) {
        // An out-of-range index is ignored and groupIndex keeps its old value.
        if (groups == null || groupIndex >= groups.size()) {
            return;
        }
        this.groupIndex = groupIndex;
        // For a competition that has ended ("-1"), a plain visitor (iden 0) gets no works pushed
        // to the adapter, so the list keeps whatever it already held.
        if (groups.isEmpty() || ("-1".equals(status) && iden == 0)) {
            tv_work_count.setText("参赛作品");
        } else {
            Map<String, Object> group = groups.get(groupIndex);
            // A group without a "dubs" list leaves the adapter's current data in place.
            List dubs = (List) group.get("dubs");
            if (dubs != null) {
                if (adapter != null) {
                    adapter.setmData(dubs);
                }
            }

        }
    }

    /**
     * tag runs from 1 to 3, so at most one tab in the chosen row stays selected. Any other value
     * clears all three.
     */
    private void setGroupViewState(int tag, boolean isAward) {
        if (isAward) {
            tv_award_group_1.setSelected(tag == 1);
            tv_award_group_2.setSelected(tag == 2);
            tv_award_group_3.setSelected(tag == 3);
        } else {
            tv_group_1.setSelected(tag == 1);
            tv_group_2.setSelected(tag == 2);
            tv_group_3.setSelected(tag == 3);
        }

    }

    /**
     * Decides the header state for the current status and judge rule, then always calls the
     * no-argument overload for the bottom bar. isShowBtn set to true actually hides the start
     * button. Only case "3" can turn the start button on.
     */
    private void setCompetitionStatus(String judgeRule) {
        boolean isShowBtn = true;
        switch (status) {
            case "0":
                if ("0".equals(judgeRule)) {
                    //若当前时间不在大赛设定的开始时间和结束时间范围之内时，显示倒计时
                    if (!(beginTime < currentTime && currentTime < endTime)) {
                        isBegin = false;
                        hideWorkView();
                        startCountBack();
                    } else {
                        isBegin = true;
                    }
                } else {
                    // For jury-scored competitions, the competition counts as started once the
                    // begin time has passed (competitionTime below zero).
                    isBegin = competitionTime < 0L;
                }
                showSponsor();
                break;
            case "1":
                hideWorkView();
                break;
            case "3":
                if ("0".equals(judgeRule)) {
                    // Status "3" with like-based ranking counts down only while the begin time is
                    // still ahead.
                    if (competitionTime > 0) {
                        hideWorkView();
                        isBegin = false;
                        startCountBack();
                    }
                } else {
                    //判断创建者是否已设置三个以上评委
                    if (iden == 2 && jurys != null && jurys.size() >= 3) {
                        topBtnType = 0;
                        isShowBtn = false;
                    }
                }
                break;
            case "-2":
                // Only judgeRule "1" shows the waiting-for-judges banner. Other rules leave the
                // header unchanged in status "-2".
                if ("1".equals(judgeRule)) {
                    fl_competition_state.setVisibility(View.VISIBLE);
                    tv_competition_state.setVisibility(View.VISIBLE);
                    LayoutUtils.setLayoutWidth(tv_competition_state, ScreenUtils.getScreenWidth() * 2 / 3);
                    tv_competition_state.setText("大赛已结束，等待评委评分");
                    topBtnType = -1;
                    ll_competition_begin_time.setVisibility(View.GONE);
                    fl_bottom_view.setVisibility(View.GONE);
                    showSponsor();
                }
                break;
            case "-1":
                fl_competition_state.setVisibility(View.VISIBLE);
                tv_competition_state.setVisibility(View.VISIBLE);
                // A plain visitor gets a half-width, non-clickable "ended" banner. Every other
                // role gets a wider banner, and topBtnType 5 makes tapping it open the award works
                // in onClick.
                if (iden == 0) {
                    LayoutUtils.setLayoutWidth(tv_competition_state, ScreenUtils.getScreenWidth() / 2);
                    tv_competition_state.setText("大赛已结束");
                } else {
                    LayoutUtils.setLayoutWidth(tv_competition_state, ScreenUtils.getScreenWidth() * 2 / 3);
                    tv_competition_state.setText("大赛已结束，查看获奖作品");
                    tv_competition_state.setOnClickListener(this);
                    topBtnType = 5;
                }
                ll_competition_begin_time.setVisibility(View.GONE);
                fl_bottom_view.setVisibility(View.GONE);
                showSponsor();
                break;
            case "2":
                hideWorkView();
                break;
            default:
                break;
        }
        // In the usual case the start button is hidden and the join button widened to two thirds
        // of the screen. Otherwise the header banner gives way to the start button.
        if (isShowBtn) {
            tv_start_competition.setVisibility(View.GONE);
            LayoutUtils.setLayoutWidth(ll_join_competition, ScreenUtils.getScreenWidth() * 2 / 3);
        } else {
            fl_competition_state.setVisibility(View.GONE);
            tv_start_competition.setVisibility(View.VISIBLE);
            tv_start_competition.setOnClickListener(this);
        }
        setCompetitionStatus();
    }

    /**
     * Hides only the works header block. The adapter's list items are left as they are.
     */
    private void hideWorkView() {
        ll_work_info.setVisibility(View.GONE);
    }

    /**
     * Countdown block inside the list header, assigned in initView.
     */
    private View ll_competition_begin_time;

    //开始倒计时
    private void startCountBack() {
        // Shows the countdown block in place of the state text. It then ticks once immediately and
        // again every second on the same handler.
        if (handler == null) {
            return;
        }
        ll_competition_begin_time.setVisibility(View.VISIBLE);
        fl_competition_state.setVisibility(View.VISIBLE);
        tv_competition_state.setVisibility(View.GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The formatter's output must have four colon-separated fields (days, hours,
                // minutes, seconds). Fewer fields would throw when s[3] is read.
                String dateTime = DateUtil.secondsformatDays(competitionDuration);
                String[] s = dateTime.split(":");
                String day = s[0];
                String hour = s[1];
                String minute = s[2];
                String second = s[3];
                tv_day.setText(day);
                tv_hour.setText(hour);
                tv_minute.setText(minute);
                tv_second.setText(second);

                // Each tick takes one second off. Starting from 3000 ms, the ticks display 3000,
                // 2000 and 1000, and after the third tick the value reaches 0.
                competitionDuration = competitionDuration - 1000;
                // When time runs out, the countdown hides and the detail is fetched again to get
                // the new status. No further tick is posted.
                if (competitionDuration <= 0) {
                    ll_competition_begin_time.setVisibility(View.GONE);

                    sendRequest();
                    return;
                }
                // Rescheduling stops once the activity is destroyed. Without this check the
                // runnable would keep a destroyed activity alive and keep touching its views.
                if (!isExit && handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Builds the bottom bar from status and iden. It is called after the header logic and directly
     * after a join. The creator check at the end runs last, so it overrides whatever an earlier
     * branch set.
     */
    private void setCompetitionStatus() {
        if ("0".equals(status) || "3".equals(status)) {
            // A visitor always sees the join button while the competition is open ("0" or "3").
            // btnType 3 sends the tap to selectJoinType.
            if (iden == 0) { //普通用户 参赛按钮
                btnType = 3;
                fl_bottom_view.setVisibility(View.VISIBLE);
                ll_join_competition_parent.setVisibility(View.VISIBLE);
                ll_ready_join.setVisibility(View.GONE);
                ll_join_competition.setOnClickListener(this);
            } else if (iden == 1) { //参赛用户
                // A participant can dub only when the competition has begun and the status is "0".
                // With isCanSubmitWork below zero, some submissions remain. For example, a limit
                // of 2 with 1 submitted gives -1 and shows the dub button.
                if (isBegin && "0".equals(status)) {
                    fl_bottom_view.setVisibility(View.VISIBLE);
                    ll_join_competition_parent.setVisibility(View.GONE);
                    ll_ready_join.setVisibility(View.VISIBLE);
                    if (isCanSubmitWork < 0) {
                        ll_to_dub.setVisibility(View.VISIBLE);
                        tv_text.setText("您已报名，请提交配音作品");
                        ll_to_dub.setOnClickListener(this);
                        dubStatus = 1;
                    } else { //已达提交上限
                        ll_to_dub.setVisibility(View.GONE);
                        tv_text.setText("您已提交参赛作品，请等待比赛结果!");
                        dubStatus = 2;
                    }
                } else {
                    fl_bottom_view.setVisibility(View.VISIBLE);
                    ll_join_competition_parent.setVisibility(View.GONE);
                    ll_ready_join.setVisibility(View.VISIBLE);
                    ll_to_dub.setVisibility(View.GONE);
                    tv_text.setText("您已报名，请等待比赛开始后提交参赛作品");
                }
            } else if (iden == 3) { //评委
                // A juror's button is live only in status "0". In "3" it is shown disabled, and
                // its click listener is never attached.
                if ("0".equals(status)) {
                    btnType = 2;
                    fl_bottom_view.setVisibility(View.VISIBLE);
                    ll_join_competition_parent.setVisibility(View.VISIBLE);
                    ll_ready_join.setVisibility(View.GONE);
                    tv_join_competition.setText("点评参赛作品");
                    tv_join_count.setText("（" + needJudgeCount + "未评分）");
                    ll_join_competition.setOnClickListener(this);
                } else {
                    fl_bottom_view.setVisibility(View.VISIBLE);
                    ll_join_competition_parent.setVisibility(View.VISIBLE);
                    ll_ready_join.setVisibility(View.GONE);
                    tv_join_competition.setText("点评参赛作品 (等待大赛开始)");
                    tv_join_count.setVisibility(View.GONE);
                    ll_join_competition.setEnabled(false);
                }
            }
        } else if ("-2".equals(status)) {
            // dubStatus 3 is passed on to the all-works screen through tv_all_work. In status "-2"
            // only jurors get a visible judge button.
            dubStatus = 3;
            if (iden == 3) {
                btnType = 2;
                fl_bottom_view.setVisibility(View.VISIBLE);
                ll_join_competition_parent.setVisibility(View.VISIBLE);
                ll_ready_join.setVisibility(View.GONE);
                tv_join_competition.setText("点评参赛作品");
                tv_join_count.setText("（" + needJudgeCount + "未评分）");
                ll_join_competition.setOnClickListener(this);
            } else {
                btnType = 6;
            }
        } else if ("-1".equals(status) && iden == 1) {
            btnType = 4;
            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.VISIBLE);
            ll_ready_join.setVisibility(View.GONE);
            tv_join_competition.setText("我的参赛作品");
            tv_join_count.setVisibility(View.GONE);
            ll_join_competition.setOnClickListener(this);
        }
        // The creator always gets the manage button with the participant count, in every status,
        // replacing anything set above.
        if (iden == 2) { //大赛创建者 直接显示赛事管理
            btnType = 1;
            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.VISIBLE);
            ll_ready_join.setVisibility(View.GONE);
            tv_join_competition.setText("赛事管理");
            tv_join_count.setText("（" + joinUserCount + "人参赛）");
            ll_join_competition.setOnClickListener(this);
        }
    }

    //切换大赛简介、规则、奖品信息页
    private void switchView(int tag) {
        // Tab positions 0, 1 and 2 map to the intro, rules and prizes pages. Each switch detaches
        // the current page and adds the chosen one, so each page view has only one parent at a
        // time.
        switch (tag) {
            case 0:
                ll_content.removeAllViews();
                ll_content.addView(v_basic_info);
                break;
            case 1:
                ll_content.removeAllViews();
                // The judges adapter is built once, and only when jurors exist. If the list
                // arrives only after the tab has been opened once, the adapter is built on the
                // next switch to this tab.
                if (judgesRcvAdapter == null && jurys != null && !jurys.isEmpty()) {
                    judgesRcvAdapter = new CompetitionJudgesRcvAdapter(this, jurys);
                    rcv_judges.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    rcv_judges.setHasFixedSize(true);
                    rcv_judges.setAdapter(judgesRcvAdapter);
                }
                ll_content.addView(v_rule_info);
                break;
            case 2:
                ll_content.removeAllViews();
                ll_content.addView(v_award_info);
                // The awards for the first group load only on the first visit. After that, the
                // award tabs change the group.
                if (awardRcvAdapter == null) {
                    showAwardView(0);
                }
                break;
        }
    }


    private void showSponsor() {
        // Only participants and jurors (iden 1 or 3) get the contact-sponsor link. Visitors and
        // the creator never see it.
        if (iden != 0 && iden != 2) {
            tv_connect_sponsor.setVisibility(View.VISIBLE);
            tv_connect_sponsor.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The shared bottom button acts on btnType, as set by the last status refresh. Any other
        // value, such as 6, does nothing.
        if (id == R.id.ll_join_competition) {
            if (btnType == 1) {
                String from = "1";
                // The manage screen receives from "0" only for status "3" with judgeRule "1".
                // Every other combination sends "1".
                if (("3".equals(status)) && "1".equals(judgeRule)
                ) {
                    from = "0";
                }
                // The group maps are turned into simple entries so they can be passed to the next
                // screen. Missing names or ids become empty strings.
                ArrayList<CompetitionGroupEntry> groupEntries = new ArrayList<>();
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        Map<String, Object> groupMap = groups.get(i);
                        String groupName = groupMap.get("groupName") == null ? "" : groupMap.get("groupName").toString();
                        String groupId = groupMap.get("groupId") == null ? "" : groupMap.get("groupId").toString();
                        CompetitionGroupEntry entry = new CompetitionGroupEntry(groupName, groupId);
                        groupEntries.add(entry);
                    }
                }
                DubCompetitionNumberManagerActivity.start(this, competitionId, from, status, judgeRule, groupEntries);
            } else if (btnType == 2) {
                CompetitionJudgesCommentDubActivity.start(DubCompetitionDetailActivity.this, competitionId);
            } else if (btnType == 3) {
                selectJoinType();
            } else if (btnType == 4) {
                CompetitionUserWorkListActivity.start(DubCompetitionDetailActivity.this, competitionId, "我", SettingUtil.getUserId(), status);
            }
        } else if (id == R.id.ll_to_dub) {
            SelectVideoToDubActivity.start(this, competitionId);
        } else if (id == R.id.tv_group_1) {
            // Tapping the group that is already selected is ignored. Otherwise the tab highlight
            // moves and that group's works load. Tab n loads group n-1.
            if (v.isSelected()) {
                return;
            }
            setGroupViewState(1, false);
            setGroupData(0);
        } else if (id == R.id.tv_group_2) {
            if (v.isSelected()) {
                return;
            }

            setGroupViewState(2, false);
            setGroupData(1);
        } else if (id == R.id.tv_group_3) {
            if (v.isSelected()) {
                return;
            }
            setGroupViewState(3, false);
            setGroupData(2);
        } else if (id == R.id.tv_start_competition) {
            // A confirmation dialog comes first. Only its positive button sends the start request.
            GeneralUtils.showToastDialog(this, "", "开始比赛后，将开放参赛者加入大赛。到达大赛设定开始时间后对参赛者公示比赛视频。", "取消", "确定",
                    (dialog, which) -> {
                        dialog.dismiss();
                        sendStartCompetitionRequest();
                    }
            );
        } else if (id == R.id.tv_all_work) {
            ArrayList<CompetitionGroupEntry> groupEntries = new ArrayList<>();
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    Map<String, Object> groupMap = groups.get(i);
                    String groupName = groupMap.get("groupName") == null ? "" : groupMap.get("groupName").toString();
                    String groupId = groupMap.get("groupId") == null ? "" : groupMap.get("groupId").toString();
                    CompetitionGroupEntry entry = new CompetitionGroupEntry(groupName, groupId);
                    groupEntries.add(entry);
                }
            }
            // The all-works screen gets the current role-derived state (dubStatus, btnType,
            // needJudgeCount) and the selected group so it opens on the same group.
            DubCompetitionAllWorkActivity.start(this, competitionId, judgeRule, dubStatus, btnType, joinUserCount, needJudgeCount, status, groupEntries, groupIndex);
        } else if (id == R.id.tv_to_search) {
            CompetitionUserSearchActivity.start(this, competitionId, status);
        } else if (id == R.id.tv_award_group_1) {
            // Same pattern as the work group tabs, but it swaps the award list instead of the
            // works.
            if (v.isSelected()) {
                return;
            }
            setGroupViewState(1, true);
            showAwardView(0);
        } else if (id == R.id.tv_award_group_2) {
            if (v.isSelected()) {
                return;
            }
            setGroupViewState(2, true);
            showAwardView(1);
        } else if (id == R.id.tv_award_group_3) {
            if (v.isSelected()) {
                return;
            }
            setGroupViewState(3, true);
            showAwardView(2);
        } else if (id == R.id.tv_connect_sponsor) {
            toPrivateChat();
        } else if (id == R.id.tv_competition_state) {
            // The banner is clickable for every non-visitor in status "-1", but it acts only when
            // topBtnType is 5.
            if (topBtnType == 5) {
                CompetitionAwardDubWorkActivity.start(this, competitionId);
            }
        }
    }

    /**
     * A login is needed first. Then two checks can block the chat: the user's own direct-message
     * setting, and the competition's toDirectMessage. When blocked, a dialog shows the reason text
     * and offers the level explanation page.
     */
    private void toPrivateChat() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        if (TextUtils.isEmpty(userInfo.getUserToken())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
            return;
        }

        String toDirectMessageTitle = "";
        boolean isCanTo = true;
        // The user's own restriction is checked first, so its title wins when both apply.
        if (userInfo.getDirectMessage() != 0) {
            isCanTo = false;
            toDirectMessageTitle = userInfo.getDirectMessageTitle();
        }
        if (isCanTo && toDirectMessage != 0) {
            isCanTo = false;
            toDirectMessageTitle = userInfo.getToDirectMessageTitle();
        }
        if (!isCanTo) {
            GeneralUtils.showToastDialog(this, "温馨提示", toDirectMessageTitle, "取消", "查看等级说明",
                    (dialog, which) -> {
                        dialog.dismiss();
                        HowToUpLevelActivity.start(this);
                    });
            return;
        }

        // The chat opens with the creator's id under a fixed display name.
        UserConversationActivity.start(DubCompetitionDetailActivity.this, createId, "大赛发起者");

    }

    //显示获奖作品
    private void showAwardView(int groupIndex) {
        // Nothing happens until groups have loaded. The first call builds the award list and its
        // adapter, while later calls only swap data and toggle the empty view.
        if (groups == null) {
            return;
        }
        List awardList = getAwardList(groupIndex);
        if (awardRcvAdapter == null) {
            awardRcvAdapter = new CompetitionDetailAwardRcvAdapter(this, awardList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setRecycleChildrenOnDetach(true);
            linearLayoutManager.setAutoMeasureEnabled(true);
            rcv_award.setLayoutManager(linearLayoutManager);
            rcv_award.setHasFixedSize(true);
            // The award list shares the main list's view pool, so recycled item views can move
            // between the two lists.
            rcv_award.setRecycledViewPool(rcv.getRecycledViewPool());
            rcv_award.setAdapter(awardRcvAdapter);
            rcv_award.setVisibility(View.VISIBLE);
            // An empty or null first list shows the no-data view instead of the list.
            if (awardList == null || awardList.isEmpty()) {
                ll_do_data.setVisibility(View.VISIBLE);
                rcv_award.setVisibility(View.GONE);
            }
            return;
        }

        if (awardList == null || awardList.isEmpty()) {
            ll_do_data.setVisibility(View.VISIBLE);
            rcv_award.setVisibility(View.GONE);
        } else {

            awardRcvAdapter.setmData(awardList);
            ll_do_data.setVisibility(View.GONE);
            rcv_award.setVisibility(View.VISIBLE);
        }
    }

    //处理获奖作品
    private List getAwardList(int groupIndex) {
        // Returns null for a bad index, and also when there are no awards and the medal count is
        // "0". Both cases lead the caller to show the empty view.
        if (groups == null || groups.isEmpty() || groupIndex >= groups.size()) {
            return null;
        }
        Map<String, Object> group = groups.get(groupIndex);
        List datas = (List) group.get("awards");
        List list = new ArrayList();

        String count;
        // medalCount is compared as text, so a numeric 0 read through toString still matches "0".
        if (group.get("medalCount") == null) {
            count = "0";
        } else {
            count = group.get("medalCount").toString();
        }
        // With no awards but a non-zero medal count, the list holds only the medal summary entry.
        // For example, awards empty with medalCount "3" gives one map, {type:1, medalCount:"3"}.
        if (datas == null || datas.isEmpty()) {
            if ("0".equals(count)) {
                return null;
            } else {
                if (datas != null) {
                    list.addAll(datas);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("type", 1);
                map.put("medalCount", count);
                list.add(map);
            }
        } else if ("0".equals(count)) {
            // With a zero medal count, the server list is returned unchanged and not copied.
            return datas;
        } else {
            // Otherwise a copy is returned with the summary entry last. For example, two awards
            // with medalCount "5" gives three items, the last marked type 1.
            list.addAll(datas);
            Map<String, Object> map = new HashMap<>();
            map.put("type", 1);
            map.put("medalCount", count);
            list.add(map);
        }

        return list;
    }

    //大赛选择分组弹窗
    private void showGroupSelectDialog() {
        // Nothing happens without groups. Several groups open a list dialog. A single group only
        // asks for confirmation, then joins that group.
        if (groups == null || groups.isEmpty()) {
            return;
        }
        if (groups.size() > 1) {
            // The list dialog is built once and reused, so its items reflect the groups at the
            // moment it was first built.
            if (dialog == null) {
                DubExitDialog.Builder builder = new DubExitDialog.Builder(this);
                builder.setTitle("大赛分成" + groups.size() + "个分组比赛，请选择分组。");
                ArrayList<String> list = new ArrayList<>();
                for (Map<String, Object> group : groups) {
                    // An item without a group name shows a default label instead of being blank.
                    list.add(group.get("groupName") == null ? "默认分组" : group.get("groupName").toString());
                }
                builder.setListData(list);

                dialog = builder.create();

                builder.setListListener((parent, view, position, id) -> {
                    dialog.dismiss();
                    // A group with no id yields an empty string, and sendJoinRequest then returns
                    // without sending anything.
                    sendJoinRequest(groups.get(position).get("groupId") == null ? "" : groups.get(position).get("groupId").toString());
                });
            }
            dialog.show();
        } else {
            GeneralUtils.showToastDialog(this, "", "确定加入当前大赛?", "取消", "确定",
                    (dialog, which) -> {
                        dialog.dismiss();
                        sendJoinRequest(groups.get(0).get("groupId") == null ? "" : groups.get(0).get("groupId").toString());
                    });
        }
    }

    //加入大赛请求
    private void sendJoinRequest(String groupId) {
        // An empty group id is ignored before the spinner opens, so no dialog is left waiting for
        // a reply.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        showLoadingDialog(true, "请求中，请稍等...");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("groupId", groupId);
            jsonStore.putPojo("competitionId", competitionId);
            // The reply is routed as JOIN_COMPETITION to setJoinResultData.
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/joinCompetition", handler, JOIN_COMPETITION, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    //从大赛号加入比赛请求
    private void sendJoinRequestByNo(String num) {
        // Only the typed number is sent, not competitionId. The server's reply code decides
        // whether a group choice follows.
        showLoadingDialog(true, "    请稍等    ");
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionNo", num);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/joinCompetitionByNo", handler, JOIN_COMPETITION_BY_NO, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Action 0 means one more work was submitted, so the remaining allowance is recounted. For
     * example, -1 becomes 0 and the dub button hides. Action 1 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        if (event.getAction() == 0) {
            isCanSubmitWork++;
            if (isCanSubmitWork < 0) {
                ll_to_dub.setVisibility(View.VISIBLE);
                tv_text.setText("您已报名，请提交配音作品");
                dubStatus = 1;
            } else {
                ll_to_dub.setVisibility(View.GONE);
                tv_text.setText("您已提交参赛作品，请等待比赛结果!");
                dubStatus = 2;
            }
        } else if (event.getAction() == 1) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionJudgeEvent(CompetitionJudgeEvent event) {
        // Only type 0 for this same competition counts. needJudgeCount is decremented before
        // formatting, so 6 is shown as 5, and it stops at zero.
        if (event.getType() == 0) {
            if (!competitionId.equals(event.getCompetitionId())) {
                return;
            }
            if (needJudgeCount > 0) {
                tv_join_count.setText(String.format(Locale.CHINESE, "（%d未评分）", --needJudgeCount));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionCloseEvent(CompetitionCloseEvent event) {
        // Closing moves the status to "-1" on both the screen and the adapter, then reruns the
        // full status layout without a network request.
        if (event.getType() == 0) {
            status = "-1";
            if (adapter != null) {
                adapter.setStatus("-1");
            }
            setCompetitionStatus(judgeRule);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This flag stops the countdown. The spinner is dismissed so it does not outlive the
        // window.
        isExit = true;
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        // Unregistering pairs with the register call in onCreate, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_detail);
        // Views must exist before listeners are attached and before any reply arrives. The id must
        // be read before the request uses it. EventBus registration comes last.
        initView();
        setListener();
        getJumpData();
        sendRequest();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        rcv = findViewById(R.id.rcv);
        tv_join_competition = findViewById(R.id.tv_join_competition);
        tv_join_count = findViewById(R.id.tv_join_count);
        ll_join_competition = findViewById(R.id.ll_join_competition);
        ll_join_competition_parent = findViewById(R.id.ll_join_competition_parent);

        tv_start_competition = findViewById(R.id.tv_start_competition);

        ll_to_dub = findViewById(R.id.ll_to_dub);
        tv_text = findViewById(R.id.tv_text);
        ll_ready_join = findViewById(R.id.ll_ready_join);
        fl_bottom_view = findViewById(R.id.fl_bottom_view);
        titleTt = findViewById(R.id.titleTt);
        // The detail header is inflated here and handed to the adapter as its header item. Most
        // detail views are therefore looked up inside v, not in the activity layout.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_header_competition_detail, null);
        adapter = new CompetitionDubWorkRcvAdapter(this);
        adapter.setHeader(v);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // In the two-column grid, item types 111 and 222 take the full width and other items take
        // one column. Span indexes are cached because the sizes depend only on item type.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //类型111和222的条目占满一行
                return adapter.getItemViewType(position) == 111
                        || adapter.getItemViewType(position) == 222 ? gridLayoutManager.getSpanCount() : 1;
            }

            @Override
            public boolean isSpanIndexCacheEnabled() {
                return true;
            }
        });
        rcv.setLayoutManager(gridLayoutManager);
        rcv.setHasFixedSize(true);
        // Spacing of 14 dp is converted to pixels for the two-column decoration.
        rcv.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(this, 14), true, false, true));
        rcv.setAdapter(adapter);


        iv_cover = v.findViewById(R.id.iv_cover);
        tv_competition_state = v.findViewById(R.id.tv_competition_state);
        fl_competition_state = v.findViewById(R.id.fl_competition_state);
        tab = v.findViewById(R.id.tab);
        ll_content = v.findViewById(R.id.ll_content);
        tv_group_1 = v.findViewById(R.id.tv_group_1);
        tv_group_2 = v.findViewById(R.id.tv_group_2);
        tv_group_3 = v.findViewById(R.id.tv_group_3);
        ll_group = v.findViewById(R.id.ll_group);
        tv_work_count = v.findViewById(R.id.tv_work_count);
        tv_all_work = v.findViewById(R.id.tv_all_work);
        tv_to_search = v.findViewById(R.id.tv_to_search);
        ll_work_info = v.findViewById(R.id.ll_work_info);
        tv_day = v.findViewById(R.id.tv_day);
        tv_hour = v.findViewById(R.id.tv_hour);
        tv_minute = v.findViewById(R.id.tv_minute);
        tv_second = v.findViewById(R.id.tv_second);
        ll_competition_begin_time = v.findViewById(R.id.ll_competition_begin_time);


        // The cover is half as tall as the screen is wide, a 2:1 frame.
        LayoutUtils.setLayoutHeight(iv_cover, ScreenUtils.getScreenWidth() / 2);
        // The intro tab starts selected, and its page is added to ll_content below to match.
        tab.addTab(tab.newTab().setText("大赛简介"), true);
        tab.addTab(tab.newTab().setText("大赛规则"));
        tab.addTab(tab.newTab().setText("奖品信息"));


        // The three tab pages are inflated once and kept. Only the intro page starts attached, and
        // switchView moves them in and out.
        v_basic_info = LayoutInflater.from(this).inflate(R.layout.layout_competition_desc, null);
        tv_connect_sponsor = v_basic_info.findViewById(R.id.tv_connect_sponsor);
        tv_sponsor = v_basic_info.findViewById(R.id.tv_sponsor);
        tv_desc = v_basic_info.findViewById(R.id.tv_desc);
        tv_time = v_basic_info.findViewById(R.id.tv_time);
        ll_content.addView(v_basic_info);


        v_rule_info = LayoutInflater.from(this).inflate(R.layout.layout_competition_rule, null);

        ll_judges = v_rule_info.findViewById(R.id.ll_judges);
        rcv_judges = v_rule_info.findViewById(R.id.rcv_judges);
        tv_judge_score = v_rule_info.findViewById(R.id.tv_judge_score);
        tv_rule = v_rule_info.findViewById(R.id.tv_rule);
        // Nested scrolling is turned off for the judges and awards lists, so they do not scroll on
        // their own inside the outer list.
        rcv_judges.setNestedScrollingEnabled(false);

        v_award_info = LayoutInflater.from(this).inflate(R.layout.layout_competition_award, null);
        ll_do_data = v_award_info.findViewById(R.id.ll_do_data);
        tv_award_group_1 = v_award_info.findViewById(R.id.tv_award_group_1);
        tv_award_group_2 = v_award_info.findViewById(R.id.tv_award_group_2);
        tv_award_group_3 = v_award_info.findViewById(R.id.tv_award_group_3);
        ll_award_group = v_award_info.findViewById(R.id.ll_award_group);
        rcv_award = v_award_info.findViewById(R.id.rcv_award);
        rcv_award.setNestedScrollingEnabled(false);
        rcv_award.setFocusableInTouchMode(false);
    }

    private void setListener() {
        tv_all_work.setOnClickListener(this);
        tv_to_search.setOnClickListener(this);
        // Only a change of selection switches the page. Re-selecting the current tab does nothing.
        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                int position = tab.getPosition();
                switchView(position);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }
}
