/*
 * Home screen of the dubbing contest feature: a tab bar over a ViewPager with four fixed pages,
 * opened on the page index given to start. The title bar's create button does not open the create
 * screen directly. It first posts the user token and current time to a create-permission endpoint
 * through HttpUtil, together with this activity's handler and the CREATE_PERMIT code. The
 * handler's CREATE_PERMIT branch passes the reply text to setData, which, depending on the
 * response code, opens the create screen, shows a login popup or toasts the server's note.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.CompetitionRuleDescFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.DubHotCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.MyCreateDubCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.MyJoinsDubCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import app.store.JsonStore;

/**
 * 配音大赛首页
 */
public class DubCompetitionMainActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Message code for the permission reply; it must differ from 0, which the handler uses for the
     * network-error toast.
     */
    private static final int CREATE_PERMIT = 1;//请求创建大赛权限

    private XTabLayout tab;
    private ViewPager vp;

    private ArrayList<Fragment> fragmentList;

    /**
     * Index into the page order built in setFragment, so it must stay in step with fragmentList
     * and titleList.
     */
    private int toPosition = 0;//0：热门大赛，1：我创建的，2：我参加的，3：规则说明

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so handleMessage can touch views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case CREATE_PERMIT:
                    // The reply body arrives as msg.obj and is parsed as JSON in setData.
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    public static void start(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, DubCompetitionMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * This overload lets callers pick the starting tab; the plain start omits the extra, so
     * onCreate falls back to 0, the hot contests page.
     */
    public static void start(Context context, int topPosition) {
        if (context == null)
            return;
        Intent intent = new Intent(context, DubCompetitionMainActivity.class);
        intent.putExtra("toPosition", topPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the pager exists; it is applied only after setFragment has attached the
        // adapter.
        toPosition = getIntent().getIntExtra("toPosition", 0);
        setContentView(R.layout.activity_dub_competition_main);

        initView();
        setFragment();
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);

        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("配音大赛");

        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("创建大赛");
        textView.setTextSize(13);
        textView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        // Fixed 80 by 27dp pill; at a density of 3 this is about 240 by 81px.
        int width = DensityUtil.dip2px(this, 80);
        int height = DensityUtil.dip2px(this, 27);
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        textView.setWidth(width);
        textView.setHeight(height);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
        rl_btn.addView(textView);
        rl_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn:
                sendRequest();//请求创建大赛权限
                break;
        }
    }

    private void sendRequest() {
        try {
            // The request body carries only the token and the current time; any exception while
            // building or sending it is printed, and the click then has no further effect.
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/createPermit", handler, CREATE_PERMIT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        JsonStore jsonStore = new JsonStore(data);
        // code0000 opens DubCompetitionCreateActivity, code0003 shows LoginPopupWindow anchored on
        // the pager, and any other code shows rtNote as a long toast.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            DubCompetitionCreateActivity.start(this);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            new LoginPopupWindow(this).show(vp);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setFragment() {
        fragmentList = new ArrayList<>();

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("热门大赛");
        titleList.add("我创建的");
        titleList.add("我参加的");
        titleList.add("规则说明");

        fragmentList.add(DubHotCompetitionFragment.newInstance());
        fragmentList.add(MyCreateDubCompetitionFragment.newInstance());
        fragmentList.add(MyJoinsDubCompetitionFragment.newInstance());
        fragmentList.add(CompetitionRuleDescFragment.newInstance());

        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(adapter);
        // Keeps all four pages alive at once, so switching tabs does not recreate them.
        vp.setOffscreenPageLimit(fragmentList.size());
        // Tabs take their labels from the adapter, which receives titleList, so its order must
        // match fragmentList.
        tab.setupWithViewPager(vp);
        // The page is selected after setupWithViewPager, so the tab bar marks the chosen page.
        vp.setCurrentItem(toPosition);
    }

}
