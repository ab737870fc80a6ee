/*
 * Shows a competition's submitted works as one pager page per group, with tabs only when there is
 * more than one group. start packs the extras that getJumpData reads back. onCreate must run
 * getJumpData before initView and initData, because both branch on the values it fills in.
 * initView sets up the bottom action bar from btnType, and initData can then override that bar's
 * visibility for dubStatus 1 or 2. The sort button and the bottom action either act on the
 * fragment at the current pager position or open other screens. A DubCompetitionEvent with action
 * 0 closes the page while it is registered, between onCreate and onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.google.android.material.tabs.TabLayoutMediator;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.CompetitionGroupWorkFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.CompetitionGroupEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 大赛参赛作品
 */
public class DubCompetitionAllWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private LinearLayout ll_to_dub,ll_ready_join,ll_join_competition;
    private TextView tv_text,tv_title,tv_sort,tv_join_competition,tv_join_count;
    private XTabLayout tabLayout;
    private ViewPager2 vp;
    private ArrayList<Fragment> fragmentList;
    private ArrayList<CompetitionGroupEntry> dataList;
    private int dubStatus;
    private String competitionId;
    private int btnType;
    private String joinUserCount,judgeRule,status;
    private FrameLayout fl_bottom_view;
    private int needJudgeCount;
    private String sort = "";
    private LinearLayout ll_join_competition_parent;
    /**
     * Pager position to open first; it stays 0 when the caller passes nothing.
     */
    private int toIndex = 0;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_all_work);
        getJumpData();
        initView();
        initData();
        setListener();
        // Registered only after the views and pages exist, so an incoming event always finds a
        // built page; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void getJumpData() {
        Intent intent = getIntent();
        // With no intent every field keeps its Java default (btnType and dubStatus 0, not the -1
        // fallbacks below), so no bottom-bar branch runs.
        if (intent == null)return;
        // A value of -1 matches none of the cases in initView or initData, so the layout keeps its
        // default bottom-bar state.
        dubStatus = intent.getIntExtra("dubStatus", -1);
        btnType = intent.getIntExtra("btnType", -1);
        toIndex = intent.getIntExtra("toIndex", 0);
        needJudgeCount = intent.getIntExtra("needJudgeCount", 0);
        competitionId = intent.getStringExtra("competitionId");
        joinUserCount = intent.getStringExtra("joinUserCount");
        judgeRule = intent.getStringExtra("judgeRule");
        status = intent.getStringExtra("status");
        // One entry per group; the order of this list sets both the tab order and the page order.
        dataList = intent.getParcelableArrayListExtra("list");
    }

    private void initView() {
        ll_to_dub = findViewById(R.id.ll_to_dub);
        tv_text = findViewById(R.id.tv_text);
        ll_ready_join = findViewById(R.id.ll_ready_join);
        tv_title = findViewById(R.id.titleTt);
        tabLayout = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        tv_join_competition = findViewById(R.id.tv_join_competition);
        tv_join_count = findViewById(R.id.tv_join_count);
        ll_join_competition = findViewById(R.id.ll_join_competition);
        ll_join_competition_parent = findViewById(R.id.ll_join_competition_parent);
        fl_bottom_view = findViewById(R.id.fl_bottom_view);

        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        // The sort label is built in code and placed in the title bar's rl_btn, whose click opens
        // the sort popup in onClick.
        tv_sort = new TextView(this);
        tv_sort.setText("排序");
        tv_sort.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        tv_sort.setTextSize(16);
        GeneralUtils.drawableRight(tv_sort,R.mipmap.icon_change_type);
        tv_sort.setCompoundDrawablePadding(DensityUtil.dip2px(this,4));
        rl_btn.addView(tv_sort);
        rl_btn.setOnClickListener(this);



        // Only btnType 1, 2, 4 and 6 change the bottom bar. For 1 the count reads like "（12人参赛）"
        // when joinUserCount is "12"; any other value leaves the layout as inflated.
        if (btnType == 1){
            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.VISIBLE);
            ll_ready_join.setVisibility(View.GONE);

            tv_join_competition.setText("赛事管理");
            tv_join_count.setText("（" + joinUserCount + "人参赛）");

            // The action row is clickable only for 1, 2 and 4, and onClick checks the same values
            // again to pick the target screen.
            ll_join_competition.setOnClickListener(this);
        }else if (btnType == 2){
            //2：点评参赛作品
            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.VISIBLE);
            ll_ready_join.setVisibility(View.GONE);

            tv_join_competition.setText("点评参赛作品");
            tv_join_count.setText("（" + needJudgeCount + "未评分）");

            ll_join_competition.setOnClickListener(this);
        } else if (btnType == 4){
            //4.查看我的参赛作品
            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.VISIBLE);
            ll_ready_join.setVisibility(View.GONE);

            tv_join_competition.setText("我的参赛作品");
            tv_join_count.setVisibility(View.GONE);

            ll_join_competition.setOnClickListener(this);
        } else if (btnType == 6){
            //6.比赛结束（等待评委评分）
            fl_bottom_view.setVisibility(View.VISIBLE);
            // For 6 the action row is replaced by the status text, and the dub button is hidden so
            // no new work can be started.
            ll_join_competition_parent.setVisibility(View.GONE);
            ll_ready_join.setVisibility(View.VISIBLE);

            tv_text.setText("大赛已结束，等待评委评分");
            ll_to_dub.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // This runs after initView, so dubStatus 1 or 2 overrides the bar that btnType set up. For
        // example, btnType 2 with dubStatus 2 ends with the action row hidden and the waiting text
        // shown.
        if (dubStatus == 1){
            ll_ready_join.setVisibility(View.VISIBLE);
            ll_to_dub.setVisibility(View.VISIBLE);
            tv_text.setText("您已报名，请提交配音作品");
            ll_to_dub.setOnClickListener(this);

            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.GONE);
        } else if (dubStatus == 2){
            ll_ready_join.setVisibility(View.VISIBLE);
            ll_to_dub.setVisibility(View.GONE);
            tv_text.setText("您已提交参赛作品，请等待比赛结果!");

            fl_bottom_view.setVisibility(View.VISIBLE);
            ll_join_competition_parent.setVisibility(View.GONE);
        }

        fragmentList = new ArrayList<>();
        ArrayList<String> tabNameList = new ArrayList<>();

        // Tab names and fragments are added in the same pass, so tab i, page i and dataList item i
        // always refer to the same group.
        for (CompetitionGroupEntry competitionGroupEntry : dataList) {
            tabNameList.add(competitionGroupEntry.getGroupName());
            fragmentList.add(CompetitionGroupWorkFragment.newInstance(competitionId,competitionGroupEntry.getGroupId(),judgeRule,status));
        }

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this,fragmentList);
        vp.setAdapter(adapter);

        // With a single group no mediator is attached, and the tab strip keeps its layout
        // visibility.
        if (dataList.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            new TabLayoutMediator(tabLayout, vp,
                    (tab, position) -> tab.setText(tabNameList.get(position))
            ).attach();
        }

        // The jump is made without a smooth scroll; ViewPager2 clamps an index past the last page
        // to the last valid page.
        vp.setCurrentItem(toIndex,false);
        tv_title.setText("全部参赛作品");
    }

    private void setListener() {
        findViewById(R.id.backRl).setOnClickListener(this);
    }

    /**
     * A null context returns silently. The extra keys here must match the ones getJumpData reads.
     */
    public static void start(Context context,String competitionId,String judgeRule,int dubStatus,int btnType,String joinUserCount,int needJudgeCount,String status,ArrayList<CompetitionGroupEntry> list,int toIndex){
        if (context == null)return;
        Intent intent = new Intent(context,DubCompetitionAllWorkActivity.class);
        intent.putExtra("competitionId",competitionId);
        intent.putExtra("judgeRule",judgeRule);
        intent.putExtra("dubStatus",dubStatus);
        intent.putExtra("btnType",btnType);
        intent.putExtra("joinUserCount",joinUserCount);
        intent.putExtra("needJudgeCount",needJudgeCount);
        intent.putExtra("status",status);
        intent.putExtra("toIndex",toIndex);
        intent.putParcelableArrayListExtra("list",list);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backRl:
                finish();
                break;

            case R.id.ll_to_search:
                CompetitionUserSearchActivity.start(this, competitionId, status);
                break;

            case R.id.ll_to_dub:
                SelectVideoToDubActivity.start(this,competitionId);
                break;

            case R.id.rl_btn:
                //排序
                String text = TextUtils.equals(judgeRule, "0") ? "按点赞数（从高到低）" : "按评分（从高到低）";
                GeneralUtils.showTwoSelectPopup(this,v,"按最新发布时间",text,
                        position -> {
                            // The pager position can index fragmentList directly because the
                            // adapter was built from that same list.
                            int item = vp.getCurrentItem();
                            Fragment fragment = fragmentList.get(item);
                            if (fragment instanceof CompetitionGroupWorkFragment){
                                ((CompetitionGroupWorkFragment) fragment).sortData(1,"new");
                            }
                        },
                        position -> {
                            int item = vp.getCurrentItem();
                            Fragment fragment = fragmentList.get(item);
                            if (fragment instanceof CompetitionGroupWorkFragment){
                                ((CompetitionGroupWorkFragment) fragment).sortData(2,"score");
                            }
                        });
                break;

            case R.id.ll_join_competition:
                if (btnType == 1){
                    // Management opens with type "0" only when status is "3" and judgeRule is "1";
                    // every other combination gives "1".
                    String type = "3".equals(status) && "1".equals(judgeRule) ? "0" : "1";
                    DubCompetitionNumberManagerActivity.start(this,competitionId,type,status,judgeRule,dataList);
                } else if (btnType == 2){
                    //点评参赛作品
                    CompetitionJudgesCommentDubActivity.start(this, competitionId);
                } else if (btnType == 4){
                    //我的参赛作品
                    CompetitionUserWorkListActivity.start(this, competitionId,"我",SettingUtil.getUserId(),status);
                }
                break;
        }
    }

    /**
     * action 为 0 时关闭页面
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        // Events with any other action are ignored.
        if (event.getAction() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
