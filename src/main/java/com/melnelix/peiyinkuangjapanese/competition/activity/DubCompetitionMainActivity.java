/*
 * Shows the dubbing-competition home screen: a tab strip bound to a ViewPager with four fragment
 * pages, plus a "创建大赛" button in the title bar. Tapping the button sends a create-permit request
 * through HttpUtil. The reply comes back to the shared Handler as message 1, or as message 0 on a
 * network error. Handler message 1 is passed to handlePermitResponse, which opens the create
 * screen, shows the login popup, or shows the server's message. onCreate must read the start tab
 * from the launch intent before setupViewPager, which selects that tab.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.competition.fragment.CompetitionRuleDescFragment;
import com.melnelix.peiyinkuangjapanese.competition.fragment.DubHotCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.competition.fragment.MyCreateDubCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.competition.fragment.MyJoinsDubCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import network.ApiResponse;

//配音大赛的首页面
public class DubCompetitionMainActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Receives the HTTP results for requestCreatePermit: what 0 shows the network-error toast, and
     * what 1 carries the response body, which is handed to the permit handling through
     * dispatchResponse.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1: {
                    dispatchResponse(DubCompetitionMainActivity.this, msg.obj.toString());
                }
                break;
            }
        }
    };

    /**
     * Posts the user token and current time, and asks HttpUtil to deliver the reply to the handler
     * with what 1. Any exception while building or sending the request is only printed, so the
     * user gets no feedback.
     */
    private void requestCreatePermit() {
        try {
            ApiResponse apiRequest = new ApiResponse();
            apiRequest.put("token", SettingUtil.getUserToken());
            apiRequest.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiRequest.getParams(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/createPermit", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the SUCCESS code opens DubCompetitionCreateActivity. NEED_LOGIN anchors a
     * LoginPopupWindow on the ViewPager, and any other code shows the server message as a long
     * toast.
     */
    private void handlePermitResponse(String rawBody) {
        ApiResponse apiResponse = new ApiResponse(rawBody);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            DubCompetitionCreateActivity.start(this);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(viewPager);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * The titles list and the fragment list are filled in the same order, and the adapter pairs
     * them by index, so a tab added to one list must be added at the same index in the other.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("热门大赛");
        titles.add("我创建的");
        titles.add("我参加的");
        titles.add("规则说明");
        fragments.add(DubHotCompetitionFragment.newInstance());
        fragments.add(MyCreateDubCompetitionFragment.newInstance());
        fragments.add(MyJoinsDubCompetitionFragment.newInstance());
        fragments.add(CompetitionRuleDescFragment.newInstance());
        UserDubViewPagerAdapter viewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(viewPagerAdapter);
        // The limit equals the page count (4), so every page stays within the retained range of
        // the current one and is not destroyed while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Selects the tab read from the launch intent; 0 (the default) is the hot-competition
        // page.
        viewPager.setCurrentItem(position);
    }

    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen on a given tab index; for example, position 3 lands on the rules page,
     * given the order used in setupViewPager.
     */
    public static void startAtPosition(Context context, int position) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionMainActivity.class);
        intent.putExtra("toPosition", position);
        context.startActivity(intent);
    }

    private void initView() {
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.vp);
        TextView textView = findViewById(R.id.titleTt);
        textView.setText("配音大赛");

        RelativeLayout rl_btn = findViewById(R.id.rl_btn);

        TextView tv_create = new TextView(DubCompetitionMainActivity.this);
        tv_create.setText("创建大赛");
        tv_create.setTextSize(13);
        tv_create.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        // 80 × 27 dp are converted to pixels for this device's density, and that size is applied
        // through both the layout params and setWidth/setHeight.
        int w = DensityUtil.dip2px(this, 80);
        int h = DensityUtil.dip2px(this, 27);
        tv_create.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        tv_create.setWidth(w);
        tv_create.setHeight(h);
        tv_create.setGravity(Gravity.CENTER);
        tv_create.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);

        rl_btn.addView(tv_create);

        // The listener sits on the rl_btn container, not on the added TextView. The TextView has
        // no listener of its own, so taps on it fall through to the container and reach onClick.
        rl_btn.setOnClickListener(this);
    }

    /**
     * The tab index to open. It is read from the "toPosition" extra in onCreate and used once, in
     * setupViewPager.
     */
    private int position = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn:
                requestCreatePermit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupViewPager, which reads position to pick the starting tab.
        position = getIntent().getIntExtra("toPosition", 0);
        setContentView(R.layout.activity_dub_competition_main);
        initView();
        setupViewPager();
    }

    /**
     * Static bridge that lets the anonymous Handler call the instance method on the activity it
     * belongs to.
     */
    static void dispatchResponse(DubCompetitionMainActivity activity, String rawBody) {
        activity.handlePermitResponse(rawBody);
    }
}
