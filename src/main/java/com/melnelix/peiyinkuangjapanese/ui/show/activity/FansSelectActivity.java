/*
 * Lets a logged-in user pick one person from their fans, and optionally from the users they
 * follow, either to share content with or to return to the caller. The three start variants set
 * the title and choose the mode. The modes are a plain result pick, a result pick with an added
 * following tab, or a share that sends jsonData through the messaging utilities. The list
 * fragments report the choice through onFragmentInteraction with an id and info.
 * returnSelectUserData then either sends the share message or sets RESULT_OK with the info and
 * finishes.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserFansOrFollowFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择粉丝页面
 */
@SuppressLint("WrongConstant")
public class FansSelectActivity extends BaseWhiteStatusActivity implements UserFansOrFollowFragment.OnFragmentInteractionListener {

    private ViewPager vp;
    private XTabLayout tab;
    private String title;
    private boolean isShare, isNeedTwo;
    /**
     * Set to this in onCreate and passed to the message sender.
     */
    private Context context;

    /**
     * start
     */
    public static void start(Activity activity, String title, int requestCode) {
        // Result mode with only the fans tab; the caller gets the picked info under the userInfo
        // extra.
        Intent intent = new Intent(activity, FansSelectActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * start
     */
    public static void start(Context context, String title, boolean isShare,
            String jsonData, boolean isShareMusic, String musicId) {
        // Share mode uses startActivity, so nothing is returned; isShareMusic chooses the music
        // path, which also passes musicId, and only the fans tab is shown.
        Intent intent = new Intent(context, FansSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isShare", isShare);
        intent.putExtra("isShareMusic", isShareMusic);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("musicId", musicId);
        context.startActivity(intent);
    }

    /**
     * start
     */
    public static void start(Activity activity, String title, int requestCode,
            boolean isNeedTwo) {
        Intent intent = new Intent(activity, FansSelectActivity.class);
        intent.putExtra("title", title);
        // isNeedTwo adds the following tab and makes the tab strip visible.
        intent.putExtra("isNeedTwo", isNeedTwo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 数据获取
     */
    private void getJumpData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Missing extras default to false, so the first start variant gives a one-tab result pick.
        isShare = intent.getBooleanExtra("isShare", false);
        isNeedTwo = intent.getBooleanExtra("isNeedTwo", false);
    }

    /**
     * view的初始化
     */
    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        TextView tv_title = findViewById(R.id.titleTt);
        tv_title.setText(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so without a token the page finishes at once and the
        // return skips all setup.
        String userToken = SettingUtil.getUserInfo(MyApplication.getAppContext())
                .getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            ToastUtil.showLong(this, "此操作请先登录!");
            finish();
            return;
        }
        // Must precede initView, which puts the title read here into the title bar.
        getJumpData();
        setContentView(R.layout.activity_select_fans);
        this.context = this;
        initView();
        setFragment();
    }

    /**
     * 设置粉丝fragment
     */
    private void setFragment() {
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();

        //我的粉丝tab
        titleList.add("我的粉丝");
        // The second argument is true for fans and false for followed users; the share flag is
        // passed to both.
        fragmentArrayList.add(UserFansOrFollowFragment.newInstance(isShare, true));
        //我所关注的tab
        if (isNeedTwo) {
            titleList.add("我关注的");
            fragmentArrayList.add(
                    UserFansOrFollowFragment.newInstance(isShare, false));
        }
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(
                getSupportFragmentManager(), fragmentArrayList, titleList);
        vp.setAdapter(adapter);
        // Keeps every page loaded: 1 or 2 depending on isNeedTwo.
        vp.setOffscreenPageLimit(fragmentArrayList.size());
        // With a single tab the strip is neither bound nor made visible here.
        if (isNeedTwo) {
            tab.setupWithViewPager(vp);
            tab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentInteraction(String id, String info) {
        // Called by a list fragment with the chosen user's id and info.
        returnSelectUserData(id, info);
    }

    /**
     * 返回数据
     *
     * @param id   id
     * @param info info
     */
    private void returnSelectUserData(String id, String info) {
        // Share mode reads the extras again from the launching intent; an empty or missing
        // jsonData shows a failure toast and finishes without sending.
        if (isShare) {
            Intent intent = getIntent();
            boolean isShareMusic = intent.getBooleanExtra("isShareMusic", false);
            if (isShareMusic) {
                String jsonData = intent.getStringExtra("jsonData");
                if (TextUtils.isEmpty(jsonData)) {
                    ToastUtil.show("分享失败!");
                    finish();
                    return;
                }
                String musicId = intent.getStringExtra("musicId");
                // The music path also passes musicId; both share branches send to the chosen id
                // with false as the boolean argument.
                TIMSendMessageUtils.sendShareCallback(context, jsonData, false, id, musicId);
            } else {
                String jsonData = intent.getStringExtra("jsonData");
                if (TextUtils.isEmpty(jsonData)) {
                    ToastUtil.show("分享失败!");
                    finish();
                    return;
                }
                TIMSendMessageUtils.sendMessage(context, jsonData, false, id);
            }

        } else {
            // Result mode returns only the info string under userInfo; the id is not passed back.
            Intent intent = new Intent();
            intent.putExtra("userInfo", info);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
