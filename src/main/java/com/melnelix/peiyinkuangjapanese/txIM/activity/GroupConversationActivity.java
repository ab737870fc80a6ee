/*
 * Shows one group as two tabs in a ViewPager: the chat and the group's dubbing tasks, both built
 * from the group id and title in the launching intent. The start() overloads set groupId, title
 * and optionally conversationID. readIntentExtras reads them before the layout is set and finishes
 * the activity when groupId is empty. The top-right button opens the group's info screen, and
 * selectTaskTab lets other code switch to the tasks tab. When finishing with no IndexActivity
 * alive, onDestroy launches the home screen.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.GroupConversationFragment;
import com.melnelix.peiyinkuangjapanese.txIM.utils.MessageNotification;
import com.melnelix.peiyinkuangjapanese.ui.fragment.GroupTaskFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;

/**
 * @Description 群组聊天界面
 */
public class GroupConversationActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private String groupId;
    private String title;
    private String conversationId;

    private TextView titleView;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments;

    /**
     * Read from the "isFromNotification" extra, which neither start overload sets. When true,
     * setView cancels all message notifications.
     */
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the views are built, because setView uses title and
        // fromNotification.
        readIntentExtras();
        setContentView(R.layout.activity_group_conversation);
        setView();
        setFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When no IndexActivity exists, the home screen is started as this one closes (not when it
        // is only recreated), so the user is not left with an empty task. FLAG_ACTIVITY_NEW_TASK is
        // required because the start uses the application context rather than an Activity.
        if (isFinishing() && MyApplication.getInstance().getIndexActivity() == null) {
            LogUtil.i("推送的消息，初始化应用首页");
            Intent intent = new Intent(MyApplication.getAppContext(), IndexActivity.class);
            intent.putExtra("fragmentName", "DUB_FRAGMENT");
            intent.putExtra("IS_LOGIN", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }
    }

    /**
     * Fragments and titles are added in the same order, so tab 0 is the chat and tab 1 is the
     * tasks tab that selectTaskTab selects. This relies on setView having created the fragments
     * list.
     */
    private void setFragment() {
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("聊天");
        titleList.add("配音任务");

        // conversationId is null when the activity was started through the three-argument start.
        fragments.add(GroupConversationFragment.newInstance(groupId, title, conversationId));

        Fragment groupTaskFragment = new GroupTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", title);
        groupTaskFragment.setArguments(bundle);

        fragments.add(groupTaskFragment);

        UserDubViewPagerAdapter viewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(),fragments, titleList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setView() {
        titleView = findViewById(R.id.titleTt);
        viewPager = findViewById(R.id.vp_content);
        tabLayout = findViewById(R.id.tab);
        fragments = new ArrayList<>();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The "more" icon is added in code; clicks are taken on its container, which onClick
        // matches by the rl_btn id.
        RelativeLayout layout = findViewById(R.id.rl_btn);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_more_black);
        layout.addView(imageView);

        layout.setOnClickListener(this);

        if (fromNotification) {
            MessageNotification.getInstance().cancelAllNotify();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        groupId = intent.getStringExtra("groupId");
        conversationId = intent.getStringExtra("conversationID");

        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        // An empty or missing groupId makes the screen unusable, so the activity shows a message
        // and finishes.
        if (TextUtils.isEmpty(groupId)) {
            ToastUtil.show("群组会话加载失败!");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_btn) {
            startActivity(GroupInfoActivity.getJumpIntent(this, groupId));
        }
    }

    /**
     * Leaves conversationID unset, so the chat fragment gets null for it. A null context starts
     * nothing.
     */
    public static void start(Context context, String groupId, String groupName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, GroupConversationActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", groupName);
        context.startActivity(intent);
    }

    public static void start(Context context, String groupId, String groupName, String conversationId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, GroupConversationActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", groupName);
        intent.putExtra("conversationID", conversationId);
        context.startActivity(intent);
    }

    /**
     * The null check covers calls made before setView has found the pager; true animates the page
     * change.
     */
    public void selectTaskTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }
}
