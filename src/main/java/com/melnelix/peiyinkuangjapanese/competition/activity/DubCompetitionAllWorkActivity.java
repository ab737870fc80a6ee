/*
 * Shows every submitted work of a competition as swipeable pages, one CompetitionGroupWorkFragment
 * for each group entry passed in the launching intent. start packs the extras, and onCreate reads
 * them before building any views, because initView chooses the bottom bar from btnType. initData
 * then builds the pager and may override that bar from dubStatus. The sort popup re-sorts only the
 * fragment on the visible page, and the bottom action opens a different screen for each btnType.
 * The screen is registered with EventBus for its whole lifetime and closes itself when a
 * DubCompetitionEvent with action 0 arrives.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.melnelix.peiyinkuangjapanese.base.TabPagerLinker;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.competition.fragment.CompetitionGroupWorkFragment;
import com.melnelix.peiyinkuangjapanese.competition.modle.CompetitionGroupEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部参赛作品列表
 */
public class DubCompetitionAllWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Passed unchanged to each group fragment and to every screen this one opens.
     */
    private String competitionId;
    /**
     * Only "0" switches the sort popup's second label to likes; "3" status with "1" here changes
     * the manager mode in onClick.
     */
    private String judgeRule;
    /**
     * Shown in the bottom bar only when btnType is 2.
     */
    private int needJudgeCount;
    private ViewPager2 viewPager;
    /**
     * Kept in the same order as entries and the pager's pages, so the pager's current index picks
     * the right fragment.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Picks the bottom bar in initView (1, 2, 4 or 6) and the target screen in onClick; any other
     * value keeps the layout's own bar.
     */
    private int btnType;
    private int dubStatus;//	报名状态：1 已报名,但未提交;2 已提交作品
    private ArrayList<CompetitionGroupEntry> entries;
    private String status;

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        // Both flags default to -1 so that a missing extra matches no branch in initView or
        // initData.
        dubStatus = intent.getIntExtra("dubStatus", -1);
        btnType = intent.getIntExtra("btnType", -1);
        // Defaults to the first page.
        toIndex = intent.getIntExtra("toIndex", 0);
        needJudgeCount = intent.getIntExtra("needJudgeCount", 0);
        competitionId = intent.getStringExtra("competitionId");
        joinUserCount = intent.getStringExtra("joinUserCount");
        judgeRule = intent.getStringExtra("judgeRule");
        status = intent.getStringExtra("status");
        entries = intent.getParcelableArrayListExtra("list");
    }


    /**
     * The raw list is indexed by tab position; the titles are added in the same loop and order as
     * the fragments, so position n names page n.
     */
    private static void setTabTitle(ArrayList list, XTabLayout.Tab tab, int position) {
        tab.setText((CharSequence) list.get(position));
    }

    /**
     * 最新上传
     */
    private void sortByNewest(String n) {
        // Only the page shown now is re-sorted; the other pages keep their order until the user
        // sorts them.
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(currentItem);
        if (fragment instanceof CompetitionGroupWorkFragment)
            ((CompetitionGroupWorkFragment) fragment).changeSort(1, "new");
    }

    /**
     * 按评分
     */
    private void sortByScore(String n) {
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(currentItem);
        // Sort code 2 is sent whether the popup label said likes or score.
        if (fragment instanceof CompetitionGroupWorkFragment)
            ((CompetitionGroupWorkFragment) fragment).changeSort(2, "score");
    }

    /**
     * The keys here must match those read in readIntentExtras; userCount is stored under
     * "joinUserCount".
     */
    public static void start(Context oct, String competitionId, String judgeRule, int dubStatus, int btnType, String userCount,
                             int needJudgeCount, String status, ArrayList<CompetitionGroupEntry> list, int toIndex) {
        // A null context returns quietly without starting anything.
        if (oct == null) return;
        Intent intent = new Intent(oct, DubCompetitionAllWorkActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("judgeRule", judgeRule);
        intent.putExtra("dubStatus", dubStatus);
        intent.putExtra("btnType", btnType);
        intent.putExtra("joinUserCount", userCount);
        intent.putExtra("needJudgeCount", needJudgeCount);
        intent.putExtra("status", status);
        intent.putExtra("toIndex", toIndex);
        intent.putParcelableArrayListExtra("list", list);
        oct.startActivity(intent);
    }

    private void initData() {
        // Runs after initView, so these branches override the btnType bar; for example btnType 4
        // with dubStatus 2 ends with the "submitted" notice shown and the join row hidden.
        if (dubStatus == 1) {
            llReadyJoin.setVisibility(View.VISIBLE);
            llToDub.setVisibility(View.VISIBLE);
            tvText.setText("您已报名，请提交配音作品");
            llToDub.setOnClickListener(this);
            flBottomView.setVisibility(View.VISIBLE);
            llJoinCompetitionParent.setVisibility(View.GONE);
        } else if (dubStatus == 2) {
            llReadyJoin.setVisibility(View.VISIBLE);
            llToDub.setVisibility(View.GONE);
            tvText.setText("您已提交参赛作品，请等待比赛结果!");
            flBottomView.setVisibility(View.VISIBLE);
            llJoinCompetitionParent.setVisibility(View.GONE);
        }
        fragments = new ArrayList<>();
        ArrayList<String> tabTitles = new ArrayList<>();
        for (CompetitionGroupEntry entry : entries) {
            tabTitles.add(entry.getGroupId());
            CompetitionGroupWorkFragment fragment = CompetitionGroupWorkFragment.newInstance(competitionId, entry.getGroupName(), judgeRule, status);
            fragments.add(fragment);
        }
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // With a single group no tabs are linked and the tab layout keeps its layout visibility.
        if (entries.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            new TabPagerLinker(tabLayout, viewPager, (tab, position) -> setTabTitle(tabTitles, tab, position)).attach();
        }
        // Set after the adapter so the page exists; false jumps there without the scroll
        // animation.
        viewPager.setCurrentItem(toIndex, false);
        tvTitle.setText("全部参赛作品");
    }

    /**
     * These views are assigned in initView, which must run before initData and setListener touch
     * them.
     */
    private XTabLayout tabLayout;
    private TextView tvTitle, tvText, sortButton, tvJoinCount, tvJoinCompetition;
    private LinearLayout llJoinCompetition, llReadyJoin, llToDub, llJoinCompetitionParent;
    private FrameLayout flBottomView;

    private void initView() {
        llToDub = findViewById(R.id.ll_to_dub);
        tvText = findViewById(R.id.tv_text);
        llReadyJoin = findViewById(R.id.ll_ready_join);
        tvTitle = findViewById(R.id.titleTt);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
        tvJoinCompetition = findViewById(R.id.tv_join_competition);
        tvJoinCount = findViewById(R.id.tv_join_count);
        llJoinCompetition = findViewById(R.id.ll_join_competition);
        llJoinCompetitionParent = findViewById(R.id.ll_join_competition_parent);
        flBottomView = findViewById(R.id.fl_bottom_view);
        RelativeLayout btnFl = findViewById(R.id.rl_btn);
        // The sort label is built in code and placed inside rl_btn; the click listener sits on the
        // container, so onClick sees rl_btn's id.
        sortButton = new TextView(this);
        sortButton.setText("排序");
        sortButton.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        sortButton.setTextSize(16);
        GeneralUtils.drawableRight(sortButton, R.mipmap.icon_change_type);
        sortButton.setCompoundDrawablePadding(DensityUtil.dip2px(this, 4));
        btnFl.addView(sortButton);
        btnFl.setOnClickListener(this);
        switch (btnType) {
            case 4:
                flBottomView.setVisibility(View.VISIBLE);
                llJoinCompetitionParent.setVisibility(View.VISIBLE);
                llReadyJoin.setVisibility(View.GONE);
                tvJoinCompetition.setText("我的参赛作品");
                tvJoinCount.setVisibility(View.GONE);
                llJoinCompetition.setOnClickListener(this);
                break;
            case 1:
                flBottomView.setVisibility(View.VISIBLE);
                llJoinCompetitionParent.setVisibility(View.VISIBLE);
                llReadyJoin.setVisibility(View.GONE);
                tvJoinCompetition.setText("赛事管理");
                // For example joinUserCount "12" shows "（12人参赛）".
                tvJoinCount.setText("（" + joinUserCount + "人参赛）");
                llJoinCompetition.setOnClickListener(this);
                break;
            case 2://去评分
                flBottomView.setVisibility(View.VISIBLE);
                llJoinCompetitionParent.setVisibility(View.VISIBLE);
                llReadyJoin.setVisibility(View.GONE);
                tvJoinCompetition.setText("点评参赛作品");
                tvJoinCount.setText("（" + needJudgeCount + "未评分）");
                llJoinCompetition.setOnClickListener(this);
                break;
            case 6://大赛结束
                flBottomView.setVisibility(View.VISIBLE);
                llJoinCompetitionParent.setVisibility(View.GONE);
                llReadyJoin.setVisibility(View.VISIBLE);
                tvText.setText("大赛已结束，等待评委评分");
                llToDub.setVisibility(View.GONE);
                break;
        }
    }

    private void setListener() {
        findViewById(R.id.backRl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn://排序
                String sCase;
                if ("0".equals(judgeRule))//按点赞数
                    sCase = "按点赞数（从高到低）";
                else//按评分高低
                    sCase = "按评分（从高到低）";
                // Each popup choice routes to its own sort method on the current page.
                GeneralUtils.showTwoSelectPopup(this, v, "按最新发布时间", sCase, //按最新上传
                        res -> sortByNewest(res), res -> sortByScore(res));
                break;
            case R.id.backRl:
                finish();
                break;
            case R.id.ll_join_competition:
                if (btnType == 1) {
                    // Mode "0" only when status is "3" and judgeRule is "1"; status "3" with
                    // judgeRule "0" gives "1".
                    String mangerT = ("3".equals(status) && "1".equals(judgeRule)) ? "0" : "1";
                    DubCompetitionNumberManagerActivity.start(this, competitionId, mangerT, status, judgeRule, entries);
                } else if (btnType == 2) {
                    CompetitionJudgesCommentDubActivity.start(this, competitionId);
                } else if (btnType == 4) {
                    CompetitionUserWorkListActivity.start(this, competitionId, "我", SettingUtil.getUserId(), status);
                }
                break;
            case R.id.ll_to_dub://选择视频配音
                SelectVideoToDubActivity.start(this, competitionId);
                break;
            case R.id.ll_to_search:
                CompetitionUserSearchActivity.start(this, competitionId, status);
                break;
        }
    }

    private int toIndex = 0;
    private String joinUserCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_all_work);
        // Extras are read first because initView and initData depend on btnType, dubStatus and
        // entries.
        readIntentExtras();
        initView();
        initData();
        setListener();
        // Registered last, after all views exist; onDestroy removes the same registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        if (event.getAction() == 0)
            finish();
    }
}
