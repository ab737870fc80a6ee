/*
 * Hosts two ranking screens, a works ranking and a master-user ranking, as fragments stacked in
 * one container and toggled by tapping the title. onCreate reads the requested type from the
 * intent. After recreation it reads the type from saved state instead and recovers fragments
 * already added, by their tags "dubRank" and "masterRank". setData then shows the matching
 * fragment. Each switch method adds its fragment on first use, later just shows it, hides the
 * other one and recolours the title bar. showType is the one piece of state that changeFragment
 * flips and onSaveInstanceState persists.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubRankBaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.MasterRankBaseFragment;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;

/**
 * 配音排行榜
 */
public class DubRankActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Intent extra and saved-state key holding TYPE_DUB_RANK or TYPE_MASTER_RANK; any other value
     * makes setData and changeFragment do nothing, so the container stays empty and the title
     * keeps its layout text.
     */
    public static final String SHOW_TYPE = "showType";
    public static final int TYPE_DUB_RANK = 1;//作品排行榜
    public static final int TYPE_MASTER_RANK = 2;//高手用户榜
    private int showType = TYPE_DUB_RANK; //当前展示的类型

    /**
     * These stay null until their screen is first shown or they are recovered from the fragment
     * manager; the switch methods treat null as not yet added, and otherwise only show or hide the
     * existing instance.
     */
    private DubRankBaseFragment dubFragment; //作品排行榜
    private MasterRankBaseFragment masterFragment; //高手用户榜

    private ImageView iv_back;
    private ImageView iv_query;
    private TextView titleTt;
    private FrameLayout fl_title;

    /**
     * 跳转配音排行榜(默认作品排行榜)
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // A null context is ignored silently instead of launching.
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, DubRankActivity.class);
        context.startActivity(starter);
    }

    /**
     * 跳转配音排行榜
     *
     * @param context  上下文
     * @param showType 当前展示的类型，DubRankActivity.TYPE_DUB_RANK or DubRankActivity.TYPE_MASTER_RANK
     */
    public static void start(Context context, int showType) {
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, DubRankActivity.class);
        // The value is not checked here; anything outside the two constants is stored as given.
        starter.putExtra(SHOW_TYPE, showType);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_rank);
        // The intent value comes first and falls back to TYPE_DUB_RANK; saved state below
        // overrides it, so after recreation the user returns to whichever ranking they had toggled
        // to.
        showType = getIntent().getIntExtra(SHOW_TYPE, TYPE_DUB_RANK);
        if (savedInstanceState != null) {
            showType = savedInstanceState.getInt(SHOW_TYPE, showType);
            // After recreation the fragment manager already holds the fragments, so they are
            // looked up by the same tags used in the add calls; with null fields the switch
            // methods would add second copies over them.
            dubFragment = (DubRankBaseFragment) getSupportFragmentManager().findFragmentByTag("dubRank");
            masterFragment = (MasterRankBaseFragment) getSupportFragmentManager().findFragmentByTag("masterRank");
        }
        // initView must run before setListener and setData, which both use the view fields it
        // fills.
        initView();
        setListener();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SHOW_TYPE, showType);
    }


    /**
     * view的初始化
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_query = findViewById(R.id.iv_query);
        titleTt = findViewById(R.id.titleTt);
        fl_title = findViewById(R.id.fl_title);
    }

    /**
     * 设置点击事件
     */
    private void setListener() {
        iv_query.setOnClickListener(this);
        titleTt.setOnClickListener(this);
        findViewById(R.id.backRl).setOnClickListener(this);
    }

    /**
     * 数据设置
     */
    private void setData() {
        if (showType == TYPE_DUB_RANK) {
            titleTt.setText("作品排行榜");
            // false means the first screen opened gets no enter animation; only toggles from the
            // title pass true.
            switchDubRankFragment(false);
        } else if (showType == TYPE_MASTER_RANK) {
            titleTt.setText("高手用户榜");
            switchMasterRankFragment(false);
        }
    }

    /**
     * 切换作品排行榜界面
     */
    @SuppressLint("ResourceType")
    private void switchDubRankFragment(boolean isHaveEnterAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Animation setup is applied to the transaction before the add, show and hide operations
        // are queued on it.
        ObjectAnimatorUtils.setUpRotate3dAnimation(transaction);
        if (dubFragment == null) {
            dubFragment = new DubRankBaseFragment();
            // The flag only reaches a newly created fragment; an existing one is just shown again
            // and the argument has no effect.
            dubFragment.setFirst(isHaveEnterAnim);
            transaction.add(R.id.ll_fragment_parent, dubFragment, "dubRank");
        } else {
            transaction.show(dubFragment);
        }
        // The other fragment is hidden only if it has ever been created.
        if (masterFragment != null) {
            transaction.hide(masterFragment);
        }
        transaction.commit();
        // false selects the white works-ranking theme.
        setThemeType(false);
    }

    /**
     * 切换高手用户榜界面
     *
     * @param isHaveEnterAnim 是否有切换页面时候的移动动画
     */
    @SuppressLint("ResourceType")
    private void switchMasterRankFragment(boolean isHaveEnterAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ObjectAnimatorUtils.setUpRotate3dAnimation(transaction);
        // Same first-use-add, later-show pattern as the works ranking, with the roles of the two
        // fragments swapped.
        if (masterFragment == null) {
            masterFragment = new MasterRankBaseFragment();
            masterFragment.setNeedEnterAnim(isHaveEnterAnim);
            transaction.add(R.id.ll_fragment_parent, masterFragment, "masterRank");
        } else {
            transaction.show(masterFragment);
        }
        if (dubFragment != null) {
            transaction.hide(dubFragment);
        }
        transaction.commit();
        // true selects the pink master-ranking theme.
        setThemeType(true);
    }

    /**
     * 设置主题色
     *
     * @param enabled true 表示当前在高手用户榜
     */
    private void setThemeType(boolean enabled) {
        // true gives a pink bar with white back, query and title-arrow icons; false gives a white
        // bar with dark text and grey oval icon backgrounds.
        if (enabled) {
            iv_back.setImageResource(R.mipmap.icon_return_white);
            iv_back.setBackgroundResource(R.drawable.bg_oval_white_transparent30);
            titleTt.setTextColor(GeneralUtils.getColors(R.color.white));
            GeneralUtils.drawableRight(titleTt, R.mipmap.icon_change_type_white);

            iv_query.setImageResource(R.mipmap.icon_question_white);
            iv_query.setBackgroundResource(R.drawable.bg_oval_white_transparent30);
            fl_title.setBackgroundColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            iv_back.setImageResource(R.mipmap.cl_icon_return_black);
            iv_back.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
            titleTt.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
            GeneralUtils.drawableRight(titleTt, R.mipmap.icon_change_type);

            iv_query.setImageResource(R.mipmap.icon_query_big);
            iv_query.setBackgroundResource(R.drawable.bg_oval_gray_f5f6fa);
            fl_title.setBackgroundColor(GeneralUtils.getColors(R.color.white));
        }
    }

    /**
     * 在作品排行榜和高手用户榜之间切换
     */
    private void changeFragment() {
        // showType changes before the switch so onSaveInstanceState stores the screen now visible;
        // e.g. from TYPE_DUB_RANK (1) it becomes TYPE_MASTER_RANK (2), the title text changes and
        // the master fragment is shown with its enter flag true.
        if (showType == TYPE_DUB_RANK) {
            showType = TYPE_MASTER_RANK;
            titleTt.setText("高手用户榜");
            switchMasterRankFragment(true);
        } else if (showType == TYPE_MASTER_RANK) {
            showType = TYPE_DUB_RANK;
            titleTt.setText("作品排行榜");
            switchDubRankFragment(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //切换界面
            case R.id.titleTt:
                changeFragment();
                break;
            //排行榜说明
            case R.id.iv_query:
                // Opens the generic prompt screen with the rank-rule layout and its title.
                BasePromptActivity.startWithLayout(this, R.layout.activity_rank_rule_description, "榜单规则说明");
                break;
            //返回
            case R.id.backRl:
                // The back area goes through onBackPressed, so it behaves the same as the system
                // back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
