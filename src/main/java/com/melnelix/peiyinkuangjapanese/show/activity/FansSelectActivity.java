/*
 * Lets a logged-in user pick one of their fans or followed users, either to send shared content to
 * them as a private message or to hand the choice back to the calling screen. onCreate finishes at
 * once when there is no user token; otherwise it reads the title and flags, then builds one or two
 * pages of UserFansOrFollowFragment. The fragments report a pick through onUserSelected, where
 * isShare decides between sending and returning a result. startShare sets up the sending mode;
 * startForResult never sets isShare, so it always gets the result mode.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserFansOrFollowFragment;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 选择粉丝 或者关注 用户 进行私信分享
 */
@SuppressLint ("WrongConstant")
public class FansSelectActivity extends BaseWhiteStatusActivity implements
        UserFansOrFollowFragment.OnUserSelectListener {
    private ViewPager vp;
    private XTabLayout tab;

    private boolean isShare;//具备分享功能 即分享 配音 限定分享 配音
    private boolean isNeedTwo;//是否需要第二个tab
    private String title;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token check comes before setContentView, so finishing here returns without inflating
        // the layout.
        if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken())) {
            ToastUtil.showLong(this, "此操作请先登录!");
            finish();
            return;
        }
        loadParam();
        setContentView(R.layout.activity_select_fans);
        context = this;
        initView();
        initViewPager();
    }

    /**
     * 加载参数
     */
    private void loadParam() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        isShare = intent.getBooleanExtra("isShare", false);
        isNeedTwo = intent.getBooleanExtra("isNeedTwo", false);

    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("我的粉丝");

        // The first argument passes the share mode down; the second is true for the fans page and
        // false for the followed page.
        fragments.add(UserFansOrFollowFragment.newInstance(isShare, true));

        if (isNeedTwo) {
            titles.add("我关注的");
            fragments.add(UserFansOrFollowFragment.newInstance(isShare, false));
        }

        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        vp.setAdapter(adapter);
        // The limit equals the page count, 1 or 2, so every page stays loaded.
        vp.setOffscreenPageLimit(fragments.size());
        // The tab bar is wired and made visible only when there are two pages; with one page it
        // keeps the visibility set by the layout.
        if (isNeedTwo) {
            tab.setupWithViewPager(vp);
            tab.setVisibility(View.VISIBLE);
        }
    }

    public static void startForResult(Activity activity, String title, int requestCode, boolean isNeedTwo) {
        Intent intent = new Intent(activity, FansSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isNeedTwo", isNeedTwo);
        activity.startActivityForResult(intent, requestCode);
    }

    // jsonData and musicId are read back only when a user is picked; isShareMusic chooses which
    // send call is used.
    public static void startShare(Context context, String title, boolean isShare, String jsonData,boolean mShareMusic,String musicId) {
        Intent intent = new Intent(context, FansSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isShare", isShare);
        intent.putExtra("isShareMusic", mShareMusic);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("musicId", musicId);
        context.startActivity(intent);
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        TextView mTitle = findViewById(R.id.titleTt);
        mTitle.setText(title);
    }


    /**
     * 用户点击某个关注/粉丝进行发送消息
     */
    @Override
    public void onUserSelected(String sendCode, String selectedMap) {
        // In share mode both branches need non-empty jsonData, or a toast is shown and the screen
        // closes. Music shares go through sendShareCallback with musicId; everything else goes
        // through sendMessage.
        if (isShare) {
            Intent intent = getIntent();
            boolean isShareMusic= intent.getBooleanExtra("isShareMusic",false);
            if (isShareMusic){
                String jsonData =intent.getStringExtra("jsonData");
                if (TextUtils.isEmpty(jsonData)) {
                    ToastUtil.show("分享失败!");
                    finish();
                    return;
                }
                String musicId = intent.getStringExtra("musicId");
                TIMSendMessageUtils.sendShareCallback(context, jsonData, false, sendCode, musicId);
            }else {
                String jsonData = intent.getStringExtra("jsonData");
                if (TextUtils.isEmpty(jsonData)) {
                    ToastUtil.show("分享失败!");
                    finish();
                    return;
                }
                TIMSendMessageUtils.sendMessage(context, jsonData, false, sendCode);
            }

        } else {
            // In picker mode the selection string is returned to the caller under "userInfo" with
            // RESULT_OK, and the screen closes.
            Intent intent = new Intent();
            intent.putExtra("userInfo", selectedMap);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
