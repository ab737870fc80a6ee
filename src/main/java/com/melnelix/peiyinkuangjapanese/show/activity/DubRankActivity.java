/*
 * Shows one of two leaderboards, works or expert users, as fragments stacked in one container, and
 * flips between them when the title is tapped. onCreate takes the type from the launch intent,
 * lets the saved value win after recreation and recovers existing fragments by tag, then binds
 * views and listeners before showCurrentRank displays the matching board. Each switch runs a
 * single transaction that shows one fragment and hides the other, then restyles the title bar, so
 * both fragments stay alive once shown. rankType is the shared state: 1 for works, 2 for experts;
 * any other value matches no branch and no board is shown.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.show.fragment.DubRankBaseFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.MasterRankBaseFragment;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;

/**
 * 作品排行榜
 * 高手排行榜
 */
public class DubRankActivity extends BaseWhiteStatusActivity
        implements View.OnClickListener {
    //排行榜类型
    private int rankType = 1; //1user 作品 2master 高手。默认是1
    private ImageView iv_back, iv_query;
    private TextView titleTt;//标题title
    /**
     * Kept across switches so a second visit shows the same instance rather than adding another;
     * null until first shown or recovered by tag in onCreate.
     */
    private DubRankBaseFragment dubRankFragment;
    private MasterRankBaseFragment masterRankFragment;
    private FrameLayout fl_title;

    /**
     * No extra is set, so onCreate falls back to type 1, the works board.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubRankActivity.class);
        context.startActivity(intent);
    }

    /**
     * The type goes under the "showType" key that onCreate reads; only 1 and 2 lead to a board.
     */
    public static void launchWithShowType(Context context, int rankType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubRankActivity.class);
        intent.putExtra("showType", rankType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_rank);
        rankType = getIntent().getIntExtra("showType", 1 );
        // After recreation the fragment manager has already restored the fragments. Looking them
        // up by the same tags passed to add lets the show methods show and hide them instead of
        // adding second copies. The saved type overrides the intent, so the board last toggled to
        // is kept across rotation.
        if (savedInstanceState != null) {
            rankType = savedInstanceState.getInt("rankType", rankType);
            FragmentManager fm = getSupportFragmentManager();
            dubRankFragment = (DubRankBaseFragment) fm.findFragmentByTag("dubRank");
            masterRankFragment = (MasterRankBaseFragment) fm.findFragmentByTag("masterRank");
        }
        // initView must run before showCurrentRank, because setting the title and applyThemeStyle
        // both use the view fields.
        initView();
        setListener();
        showCurrentRank();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rankType", rankType);
    }

    private void setListener() {
        iv_query.setOnClickListener(this);
        titleTt.setOnClickListener(this);
        findViewById(R.id.backRl).setOnClickListener(this);
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_query = findViewById(R.id.iv_query);
        titleTt = findViewById(R.id.titleTt);
        fl_title = findViewById(R.id.fl_title);
    }


    /**
     * On the first call it adds the fragment to ll_fragment_parent under the tag "dubRank"; later
     * calls only show it. isAnim reaches the fragment only when it is created, so later calls
     * ignore it.
     */
    @SuppressLint("ResourceType")
    private void showDubRankFragment(boolean isAnim) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Transition animations are set on the transaction before any add, show or hide is queued,
        // so they apply to those operations.
        ObjectAnimatorUtils.setUpRotate3dAnimation(transaction);
        if (null == dubRankFragment) {
            //创建该Fragment对象
            dubRankFragment = new DubRankBaseFragment();
            dubRankFragment.setAnimationEnabled(isAnim);
            //空布局空间添加该Fragment
            transaction.add(R.id.ll_fragment_parent, dubRankFragment, "dubRank");

        } else {
            //显示Fragment
            transaction.show(dubRankFragment);
        }
        //隐藏其他Fragment
        if (null != masterRankFragment) {
            transaction.hide(masterRankFragment);
        }
        transaction.commit();
        // false selects the white bar with dark text and icons.
        applyThemeStyle(false);
    }

    /**
     * Mirror of showDubRankFragment for the expert board, using the tag "masterRank" and the pink
     * bar style.
     */
    @SuppressLint("ResourceType")
    private void showMasterRankFragment(boolean isAnim) {
        //创建Fragment事务(开始)
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ObjectAnimatorUtils.setUpRotate3dAnimation(transaction);
        if (null == masterRankFragment) {
            //创建该Fragment对象
            masterRankFragment = new MasterRankBaseFragment();
            masterRankFragment.setAnimationEnabled(isAnim);
            //空布局空间添加该Fragment
            transaction.add(R.id.ll_fragment_parent, masterRankFragment, "masterRank");
        } else {
            //显示Fragment
            transaction.show(masterRankFragment);
        }
        //隐藏其他Fragment
        if (null != dubRankFragment) {
            transaction.hide(dubRankFragment);
        }
        transaction.commit();
        applyThemeStyle(true);
    }


    /**
     * Tapping from the default board sets rankType from 1 to 2, retitles it and shows the expert
     * fragment with isAnim true; tapping again goes back the same way.
     */
    private void toggleRankType() {
        if (rankType == 1) {
            rankType = 2;
            titleTt.setText("高手用户榜");
            showMasterRankFragment(true);
        } else if (rankType == 2) {
            rankType = 1;
            titleTt.setText("作品排行榜");
            showDubRankFragment(true);
        }
    }

    /**
     * Used at startup, so a fragment created here gets isAnim false.
     */
    private void showCurrentRank() {
        if (rankType == 1) {
            titleTt.setText("作品排行榜");
            showDubRankFragment(false);
        } else if (rankType == 2) {
            titleTt.setText("高手用户榜");
            showMasterRankFragment(false);
        }
    }

    /**
     * Both branches set every styled view: back and help icons and their circles, title colour and
     * right-hand switch icon, and bar background. Whichever board was shown before, its look is
     * fully overwritten.
     */
    private void applyThemeStyle(boolean isMaster) {
        if (isMaster) {
            iv_back.setImageResource(R.mipmap.icon_return_white);
            iv_back.setBackgroundResource(R.drawable.bg_oval_white_transparent30);
            titleTt.setTextColor(GeneralUtils.getColors(R.color.white));
            GeneralUtils.drawableRight(titleTt, R.mipmap.icon_change_type_white);
            iv_query.setImageResource(R.mipmap.icon_question_white);
            iv_query.setBackgroundResource(R.drawable.bg_oval_white_transparent30);
            fl_title.setBackgroundColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            iv_back.setImageResource(R.mipmap.icon_return_black);
            iv_back.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
            titleTt.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
            GeneralUtils.drawableRight(titleTt, R.mipmap.icon_change_type);
            iv_query.setImageResource(R.mipmap.icon_query_big);
            iv_query.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
            fl_title.setBackgroundColor(GeneralUtils.getColors(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // backRl is the tappable area around the back icon. The help icon opens a generic prompt
        // page filled with the rank rules layout and title.
        switch (v.getId()) {
            case R.id.backRl:
                onBackPressed();
                break;
            case R.id.iv_query:
                BasePromptActivity.start( this, R.layout.activity_rank_rule_description,"榜单规则说明");
                break;
            case R.id.titleTt:
                toggleRankType();
                break;
        }
    }
}
