/*
 * Shows users as tags on a planet view and lets the user filter them by timbre and interest.
 * onCreate looks up views, wires listeners and calls requestUserStars. That reply (what 1 on
 * messageHandler) fills the adapter and stores the option data that the two lazily built filter
 * popups later receive. Picking options replaces timbreIds or interestIds and calls
 * requestMeetPlanetUsers. Its reply (what 2) shrinks the planet, swaps the data and grows it back.
 * Both requests start the refresh animation, each handler message stops it, and lifecycle
 * callbacks pause and unpause the planet.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.MeetPlanetScreenPopupWind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.haowen.soulplanet.view.SoulPlanetsView;

import adapter.PlanetAdapter;

import network.ApiResponse;

/**
 * Serves as the single click listener for the back, filter, refresh and rule views; onClick routes
 * by view id.
 */
public class MeetPlanetMainActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 星球视图
     */
    private SoulPlanetsView planetsView;
    /**
     * 音色按钮
     */
    private FrameLayout timbreScreenLayout;
    /**
     * 兴趣按钮
     */
    private FrameLayout interestScreenLayout;
    /**
     * 刷新布局
     */
    private View refreshLayout;
    /**
     * 星球用户列表
     */
    private List<Map<String, Object>> userList;
    /**
     * 星球适配器
     */
    private PlanetAdapter adapter;
    /**
     * 返回键
     */
    private RelativeLayout backLayout;
    /**
     * 刷新动画
     */
    private LottieAnimationView animationView;
    /**
     * 兴趣
     */
    private Object interests;
    /**
     * 音色
     */
    private Object timbreCondition;
    /**
     * 音色筛选弹窗
     */
    private MeetPlanetScreenPopupWind timbrePopup;
    /**
     * 兴趣筛选弹窗
     */
    private MeetPlanetScreenPopupWind interestPopup;
    /**
     * 选择音色ID列表
     */
    private List<String> timbreIds;
    /**
     * 选择兴趣ID列表
     */
    private List<String> interestIds;
    /**
     * Rule link; tapping it opens a one-button dialog with the planet description text.
     */
    private TextView ruleText;

    /**
     * 数据加载
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Runs before the switch for every message, including unknown what codes, so the
            // refresh animation stops however a request ends.
            stopRefreshAnimation();
            switch (message.what) {
                // what 1 and 2 match the codes passed by requestUserStars and
                // requestMeetPlanetUsers; 0 only shows a toast and leaves the current planet data
                // untouched.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleUserStarResult(message.obj.toString());
                    break;
                case 2:
                    handleSearchUserResult(message.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载全局刷新动画
     */
    private void loadRefreshAnimation() {
        try {
            // Exceptions here are printed and swallowed, so both request methods still send their
            // request when the animation cannot be loaded.
            LottieCompositionFactory.d(this, "anim_meet_planet_refresh.json")
                    .f(composition -> applyComposition(composition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止刷新动画
     */
    private void stopRefreshAnimation() {
        if (animationView != null) {
            animationView.c();
            // The idle refresh button shows this static icon instead of the Lottie composition.
            animationView.setImageResource(R.mipmap.icon_planet_refresh);
        }
    }

    /**
     * 设置全局动画
     */
    private void applyComposition(LottieComposition composition) {
        // A null composition leaves the view unchanged. animationView is used without a null
        // check, so initView must run before any refresh starts.
        if (composition != null) {
            animationView.c();
            animationView.setComposition(composition);
            animationView.setFrame(0);
            animationView.k();
        }
    }

    /**
     * 设置音色
     *
     * @param ids
     */
    private void setTimbreFilter(String[] ids) {
        // The list is created on first use and later cleared in place, so a new selection replaces
        // the old one. An empty ids array leaves it empty, which drops the timberId key from the
        // next request.
        if (timbreIds == null) {
            timbreIds = new ArrayList<>();
        } else {
            timbreIds.clear();
        }
        timbreIds.addAll(Arrays.asList(ids));
        // Every selection triggers a new search at once.
        requestMeetPlanetUsers();
    }

    /**
     * 设置兴趣
     *
     * @param ids
     */
    private void setInterestFilter(String[] ids) {
        // Same replace-then-search rule as setTimbreFilter, for the interest key.
        if (interestIds == null) {
            interestIds = new ArrayList<>();
        } else {
            interestIds.clear();
        }
        interestIds.addAll(Arrays.asList(ids));
        requestMeetPlanetUsers();
    }


    /**
     * 扩大星球
     *
     * @param valueAnimator
     */
    private void scalePlanetsUp(ValueAnimator valueAnimator) {
        // The animator comes from ValueAnimator.ofFloat, so the animated value is a Float and the
        // cast holds. It rises from 0.01 to 1 and is applied to both axes so the view scales
        // uniformly.
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        if (planetsView != null) {
            planetsView.setScaleX(animatedValue);
            planetsView.setScaleY(animatedValue);
        }
    }

    /**
     * 用户首页
     */
    private void onPlanetClick(ViewGroup parent, View childView, int position) {
        // Adapts the tag-click callback; only position is used, as an index into userList.
        openUserHomePage(position);
    }

    /**
     * 缩小星球
     *
     * @param valueAnimator
     */
    private void scalePlanetsDown(ValueAnimator valueAnimator) {
        // Receives values falling from 1 to 0.01 during the shrink in handleSearchUserResult.
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        if (planetsView != null) {
            planetsView.setScaleX(animatedValue);
            planetsView.setScaleY(animatedValue);
        }
    }

    /**
     * 显示星球
     */
    private void showPlanetsAnimation() {
        // Starts at 0.01, where the shrink animation ends, and returns to full size in 500 ms.
        ValueAnimator residuePointValueAnimator = ValueAnimator.ofFloat(0.01f, 1f);
        residuePointValueAnimator.setDuration(500);
        residuePointValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The planet stays paused through the whole grow and resumes only once it reaches
                // full size.
                if (planetsView != null) {
                    planetsView.setPause(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        residuePointValueAnimator.addUpdateListener(this::scalePlanetsUp);
        residuePointValueAnimator.start();
    }

    /**
     * 按筛选条件搜索星球用户
     */
    private void requestMeetPlanetUsers() {
        // The animation starts before the body is built. The catch stops it because no handler
        // message follows when the request is never sent.
        loadRefreshAnimation();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // Filter keys are sent only when a selection exists. For example, timbreIds ["3"] with
            // empty interestIds gives token, currentTime and timberId, but no interest key.
            if (timbreIds != null && !timbreIds.isEmpty()) {
                apiResponse.put("timberId", timbreIds);
            }
            if (interestIds != null && !interestIds.isEmpty()) {
                apiResponse.put("interest", interestIds);
            }
            // The reply reaches messageHandler with what 2 and goes to handleSearchUserResult.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(),
                    "https://api.dubbing.example/api/app/v1/userStar/searchUser", messageHandler, 2, getRequestTag());
        } catch (Exception ex) {
            ex.printStackTrace();
            stopRefreshAnimation();
        }
    }

    /**
     * 请求星球用户
     */
    private void requestUserStars() {
        // Initial load without filters. The reply comes back with what 1 to handleUserStarResult,
        // which also supplies the filter option data.
        loadRefreshAnimation();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(),
                    "https://api.dubbing.example/api/app/v1/userStar", messageHandler, 1, getRequestTag());
        } catch (Exception ex) {
            ex.printStackTrace();
            stopRefreshAnimation();
        }
    }


    /**
     * 更新用户列表
     */
    private void updateUserList(List<Map<String, Object>> userLit) {
        // A null or empty list keeps userList and the adapter as they were and only shows a toast,
        // so the planet keeps its previous users.
        if (userLit != null && !userLit.isEmpty()) {
            // The adapter is created and attached once; later lists go through updateData.
            // userList is reassigned in both branches so openUserHomePage indexes the data the
            // adapter shows.
            if (adapter == null) {
                userList = userLit;
                adapter = new PlanetAdapter(userList);
                planetsView.setAdapter(adapter);
            } else {
                userList = userLit;
                adapter.updateData(userLit);
            }
        } else {
            ToastUtil.showToast("没有数据!");
        }
    }

    /**
     * 处理用户列表信息
     */
    private void handleUserStarResult(String result) {
        ApiResponse response = new ApiResponse(result);
        // The option data is stored only on success; each popup reads it once, when it is first
        // built.
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            updateUserList(response.getDataList());
            timbreCondition = response.getValue("timberCondition");
            interests = response.getValue("interests");
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getStatus())) {
            // A not-logged-in status opens the login popup anchored to the title view; any other
            // status shows the server message.
            new LoginPopupWindow(this).show(titleText);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 处理用户列表信息
     */
    private void handleSearchUserResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            // The listener captures users and applies them only after the shrink ends, so the data
            // swap happens while the planet is at its smallest.
            List<Map<String, Object>> users = response.getDataList();
            // Shrinking takes 650 ms from 1 to 0.01, then showPlanetsAnimation grows it back in
            // 500 ms, about 1150 ms in all. This also runs for an empty result, which
            // updateUserList leaves unapplied.
            ValueAnimator residuePointValueAnimator = ValueAnimator.ofFloat(1f, 0.01f);
            residuePointValueAnimator.setDuration(650);
            residuePointValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (planetsView != null) {
                        // The planet is paused for the shrink; showPlanetsAnimation unpauses it
                        // after the grow.
                        planetsView.setPause(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    applyUserList(users);
                    showPlanetsAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            residuePointValueAnimator.addUpdateListener(this::scalePlanetsDown);
            residuePointValueAnimator.start();
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(titleText);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 处理用户信息列表
     */
    private void applyUserList(List<Map<String, Object>> users) {
        updateUserList(users);
    }

    /**
     * 点击用户访问用户的主页
     *
     * @param position
     */
    private void openUserHomePage(int position) {
        // Positions at or beyond the list size are ignored, and a missing userId becomes an empty
        // string.
        if (userList != null && position < userList.size()) {
            Map<String, Object> userMap = userList.get(position);
            String visitId = userMap.get("userId") == null ? "" : userMap.get("userId").toString();
            // Passes the visited user's id along with the current user's id.
            OtherPeopleHomePageActivity.start(this, visitId, SettingUtil.getUserId());
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        backLayout = findViewById(R.id.backRl);
        titleText = findViewById(R.id.titleTt);
        ruleText = findViewById(R.id.tv_rule);
        planetsView = findViewById(R.id.spv_meet_planet);
        timbreScreenLayout = findViewById(R.id.rl_timbre_screen);
        interestScreenLayout = findViewById(R.id.rl_interest_screen);
        refreshLayout = findViewById(R.id.ll_refresh);
        animationView = findViewById(R.id.animation_view);
        titleText.setText("遇见星球");
        // The refresh area gets half the screen width, e.g. 540 px on a 1080 px wide screen.
        LayoutUtils.setLayoutWidth(refreshLayout, ScreenUtils.getScreenWidth() / 2);
    }

    /**
     * 设置控件的点击事件
     */
    private void setListener() {
        backLayout.setOnClickListener(this);
        timbreScreenLayout.setOnClickListener(this);
        interestScreenLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        // Tag clicks go through onPlanetClick to openUserHomePage.
        planetsView.setOnTagClickListener(this::onPlanetClick);
    }

    @Override
    public void onBackPressed() {
        // Pauses the planet before the default back handling runs.
        if (planetsView != null) {
            planetsView.setPause(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.backRl:
                // The title-bar back button takes the same path as hardware back, including the
                // pause.
                onBackPressed();
                break;
            case R.id.ll_refresh:
                // Taps are ignored while GlobalUtil.isFastClick returns true; the rule link uses
                // the same guard.
                if (GlobalUtil.isFastClick()) {
                    return;
                }
                requestMeetPlanetUsers();
                break;
            //音色筛选
            case R.id.rl_timbre_screen:
                // Each popup is built once, with the option data held at the first tap, and reused
                // after that. The third argument is 1 for timbre and 2 for interest.
                if (timbrePopup == null) {
                    timbrePopup = new MeetPlanetScreenPopupWind(this, timbreCondition, 1);
                    timbrePopup.setSelectListener(this::setTimbreFilter);
                }
                timbrePopup.show(v);
                break;
            //兴趣筛选
            case R.id.rl_interest_screen:
                if (interestPopup == null) {
                    interestPopup = new MeetPlanetScreenPopupWind(this, interests, 2);
                    interestPopup.setSelectListener(this::setInterestFilter);
                }
                interestPopup.show(v);
                break;
            case R.id.tv_rule:
                if (GlobalUtil.isFastClick()) {
                    return;
                }
                GeneralUtils.showNewSingleDialog(getSupportFragmentManager(),
                        MeetPlanetMainActivity.class.getName(), "", GeneralUtils.getString(R.string.meet_planet_describe), "我知道了");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setListener and requestUserStars, since both use the views it
        // finds.
        setContentView(R.layout.activity_meet_planet_main);
        initView();
        setListener();
        requestUserStars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the planet and removes its child views when the activity is destroyed.
        if (planetsView != null) {
            planetsView.setPause(true);
            planetsView.removeAllViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop pause the planet and onResume restarts it, so it moves only while the
        // activity is in the foreground.
        if (planetsView != null) {
            planetsView.setPause(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (planetsView != null) {
            planetsView.setPause(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (planetsView != null) {
            planetsView.setPause(true);
        }
    }
}
