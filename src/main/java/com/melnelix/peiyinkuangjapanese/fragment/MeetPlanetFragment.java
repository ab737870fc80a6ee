/*
 * Shows users fetched from the server as tags on a rotating planet view and lets the user filter
 * them by timbre and interest. Each request goes through HttpUtil, and its reply reaches the
 * shared handler: what 1 carries the home list, what 2 carries a search result, and what 0 gives a
 * network-error toast. A successful home reply fills userList and the adapter and stores the
 * filter conditions that the lazily built popups read. A popup selection or the refresh button
 * sends a search with the chosen filters, and its result swaps the planet's data between a shrink
 * and a grow animation. Lifecycle callbacks pause and resume the planet, and the first onResume
 * sends the home request.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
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

import r4.PlanetAdapter;

import v3.ApiResponse;

/**
 * 配音星球页面
 */
public class MeetPlanetFragment extends BaseFragment implements View.OnClickListener {
    //根布局View
    private View rootView;
    //自定义星球标签自定义
    private SoulPlanetsView planetsView;
    //音色筛选布局
    private FrameLayout timbreScreenLayout;
    //兴趣标签筛选布局
    private FrameLayout interestScreenLayout;
    //刷新按钮布局
    private View refreshLayout;
    //刷新Lottie动画View
    private LottieAnimationView refreshAnimationView;
    //星球数据适配器
    private PlanetAdapter adapter;
    //音色筛选条件数据
    private Object timbreCondition;
    //兴趣筛选条件数据
    private Object interestCondition;
    //用户数据列表
    private List<Map<String, Object>> userList;
    //音色筛选弹窗
    private MeetPlanetScreenPopupWind timbrePopup;
    //兴趣标签筛选弹窗
    private MeetPlanetScreenPopupWind interestPopup;
    //当前选择的音色筛选
    private List<String> selectedTimbres;
    //当前选择的兴趣标签筛选
    private List<String> selectedInterests;

    //handler处理刷新数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Every message stops the refresh animation first, whichever request it answers; for
            // what 1 and 2 toString is called on msg.obj, so those messages must carry a body, and
            // any other what value only stops the animation.
            hideRefreshAnimation();
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleUserStarResult(msg.obj.toString());
                    break;
                case 2:
                    handleSearchResult(msg.obj.toString());
                    break;
            }
        }
    };

    //初始化View
    private void initView() {
        planetsView = rootView.findViewById(R.id.spv_meet_planet);
        timbreScreenLayout = rootView.findViewById(R.id.rl_timbre_screen);
        interestScreenLayout = rootView.findViewById(R.id.rl_interest_screen);
        refreshLayout = rootView.findViewById(R.id.ll_refresh);
        refreshAnimationView = rootView.findViewById(R.id.animation_view);

        // The refresh area is half the screen width, so on a 1080 px wide screen it is 540 px.
        int refreshSize = ScreenUtils.getScreenWidth() / 2;
        LayoutUtils.setLayoutWidth(refreshLayout, refreshSize);

        // Only the height step needs a Context; if the status bar is 72 px and dip2px gives 132 px
        // for 44 dp, the v_state spacer becomes 204 px tall.
        if (getContext() != null) {
            int statusHeight = DensityUtil.getStatusBarHeight(getContext());
            int searchHeight = DensityUtil.dip2px(getContext(), 44.0F);
            LayoutUtils.setLayoutHeight(rootView.findViewById(R.id.v_state),statusHeight + searchHeight);
        }
    }

    //播放刷新动画
    private void showRefreshAnimation() {
        if (getContext() == null) {
            return;
        }
        try {
            // Each call loads the composition again from the asset; any exception is only printed,
            // so a failed load leaves the refresh icon as it was.
            LottieComposition composition = LottieCompositionFactory.e(getContext(), "anim_meet_planet_refresh.json").b();
            if (composition != null) {
                refreshAnimationView.c();
                refreshAnimationView.setComposition(composition);
                refreshAnimationView.setFrame(0);
                refreshAnimationView.k();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //隐藏刷新动画
    private void hideRefreshAnimation() {
        if (refreshAnimationView != null) {
            // The static refresh icon is put back in place of the animation, so the next
            // showRefreshAnimation must set the composition again.
            refreshAnimationView.c();
            refreshAnimationView.setImageResource(R.mipmap.icon_planet_refresh);
        }
    }

    //音色筛选弹窗选择筛选回调
    private void onTimbreSelected(String[] items) {
        // The list object is kept and only its contents replaced, so the filter is exactly the
        // latest selection; items {"a","b"} make timberId [a, b], and an empty array clears the
        // filter, so the search leaves timberId out.
        if (selectedTimbres == null) {
            selectedTimbres = new ArrayList<>();
        } else {
            selectedTimbres.clear();
        }
        selectedTimbres.addAll(Arrays.asList(items));
        requestSearchUser();
    }

    //兴趣标签筛选弹窗选择回调
    private void onInterestSelected(String[] items) {
        if (selectedInterests == null) {
            selectedInterests = new ArrayList<>();
        } else {
            selectedInterests.clear();
        }
        selectedInterests.addAll(Arrays.asList(items));
        requestSearchUser();
    }

    //点击标签回调
    private void onTagClick(ViewGroup parent, View view, int position) {
        // The tag position indexes userList, which matches the adapter's order because
        // updateUserList gives both the same list.
        openUserHomePage(position);
    }

    //设置监听
    private void setListeners() {
        timbreScreenLayout.setOnClickListener(this);
        interestScreenLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        planetsView.setOnTagClickListener(this::onTagClick);
        planetsView.setInterceptTouch(true);
    }

    //首页数据处理
    private void handleUserStarResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            updateUserList(response.getUsers());
            // Keys are read as spelled here, and the raw values go unchanged to the popup
            // constructors in onClick.
            timbreCondition = response.getValue("timberCondition");
            interestCondition = response.getValue("interests");
            timbrePopup = null;
            interestPopup = null;
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(planetsView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
        //延迟结束刷新动画
        handler.postDelayed(this::hideRefreshAnimation, 500);
    }

    //搜索数据处理
    private void handleSearchResult(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            // Captured now, because the data is only swapped after the shrink finishes.
            List<Map<String, Object>> users = response.getUsers();
            //先淡出老数据，然后放入新数据淡入；
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.01f);
            animator.setDuration(650);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (planetsView != null) {
                        planetsView.setPause(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // If users is null or empty, updateUserList only toasts and keeps the old
                    // data, yet the grow animation still runs, so the previous planet reappears.
                    updateUserList(users);
                    startScaleInAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.addUpdateListener(this::applyScaleOut);
            animator.start();
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            // Neither failure branch animates, so the current planet stays as it is.
            new LoginPopupWindow(getContext()).show(planetsView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    //淡出老数据
    private void applyScaleOut(ValueAnimator valueAnimator) {
        // Both axes are scaled equally about the view's pivot, which is its center unless set
        // elsewhere.
        float value = (float) valueAnimator.getAnimatedValue();
        if (planetsView != null) {
            planetsView.setScaleX(value);
            planetsView.setScaleY(value);
        }
    }

    //淡入新数据
    private void startScaleInAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.01f, 1f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so rotation resumes even if the grow
                // animation is cut short.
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
        animator.addUpdateListener(this::applyScaleIn);
        animator.start();
    }

    /**
     * Same body as applyScaleOut; the direction comes only from the animator's 0.01 to 1 range.
     */
    private void applyScaleIn(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        if (planetsView != null) {
            planetsView.setScaleX(value);
            planetsView.setScaleY(value);
        }
    }

    //请求搜索用户
    private void requestSearchUser() {
        // The animation starts before the params are built, which is why the catch block must stop
        // it.
        showRefreshAnimation();
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            //客户端当前时间
            params.put("currentTime", GlobalUtil.getCurrentTime());
            //音色
            if (selectedTimbres != null && !selectedTimbres.isEmpty()) {
                // Filters are sent only when non-empty; with none chosen, the search carries just
                // token and currentTime, the same fields as the home request.
                params.put("timberId", selectedTimbres);
            }
            //标签
            if (selectedInterests != null && !selectedInterests.isEmpty()) {
                params.put("interest", selectedInterests);
            }
            String url = "https://api.dubbing.example/api/app/v1/userStar/searchUser";
            // The reply comes back on handler with what 2 and goes to handleSearchResult.
            HttpUtil.sendPostEncodeAndResultDecode(params.encode(), url, handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            hideRefreshAnimation();
        }
    }

    //请求首页数据
    private void requestUserStar() {
        showRefreshAnimation();
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            //客户端当前时间
            params.put("currentTime", GlobalUtil.getCurrentTime());

            String url = "https://api.dubbing.example/api/app/v1/userStar";
            // The reply comes back on handler with what 1 and goes to handleUserStarResult.
            HttpUtil.sendPostEncodeAndResultDecode(params.encode(), url, handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            hideRefreshAnimation();
        }
    }


    //更新用户数据
    private void updateUserList(List<Map<String, Object>> users) {
        // Null or empty input leaves userList and the adapter unchanged, so the planet keeps
        // showing the previous users.
        if (users == null || users.isEmpty()) {
            ToastUtil.showToast("没有数据!");
            return;
        }
        //设置星球布局
        userList = users;
        // The adapter is created and attached once; later lists go through setData, so the planet
        // view keeps the same adapter.
        if (adapter == null) {
            adapter = new PlanetAdapter(users);
            planetsView.setAdapter(adapter);
        } else {
            adapter.setData(users);
        }
    }

    //打开用户主页
    private void openUserHomePage(int index) {
        // Positions at or past the end, and any tap before the first successful load, are ignored.
        if (userList == null || index >= userList.size()) {
            return;
        }
        Map<String, Object> userInfo = userList.get(index);
        // A missing userId becomes an empty string rather than null; the signed-in user's id is
        // passed alongside it.
        String userId = userInfo.get("userId") == null ? "" : userInfo.get("userId").toString();
        OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refresh:
                // The fast-click guard applies only to refresh, which reruns the search with the
                // current filters rather than reloading home data.
                if (GlobalUtil.isFastClick()) {
                    return;
                }
                requestSearchUser();
                break;
            case R.id.rl_timbre_screen:
                // The popup is built at the first click with the condition held then. A new home
                // response drops it, so it is built again with the new condition.
                if (timbrePopup == null) {
                    timbrePopup = new MeetPlanetScreenPopupWind(getContext(), timbreCondition, 1);
                    timbrePopup.setSelectListener(this::onTimbreSelected);
                }
                timbrePopup.show(v);
                break;
            case R.id.rl_interest_screen:
                // Built lazily like the timbre popup, but from interestCondition and with type 2.
                if (interestPopup == null) {
                    interestPopup = new MeetPlanetScreenPopupWind(getContext(), interestCondition, 2);
                    interestPopup.setSelectListener(this::onInterestSelected);
                }
                interestPopup.show(v);
                break;
        }
    }

    //首次Resume
    private boolean isFirstResume = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so the layout is inflated and wired only once and the
        // same view, with the fields set in initView, is returned each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_meet_planet, container, false);
            initView();
            setListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rotation is paused before the tag views are removed.
        if (planetsView != null) {
            planetsView.setPause(true);
            planetsView.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (planetsView != null) {
            planetsView.setPause(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only requests data; later resumes restart the planet that onPause or
        // onStop paused.
        if (isFirstResume) {
            // 首次resume时请求首页数据
            requestUserStar();
            isFirstResume = false;
        } else {
            if (planetsView != null) {
                planetsView.setPause(false);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (planetsView != null) {
            planetsView.setPause(true);
        }
    }

    /**
     * 设置星球是否暂停
     */
    public void setPlanetsPaused(boolean paused) {
        // Before onCreateView has run, planetsView is null and the call does nothing.
        if (planetsView != null) {
            planetsView.setPause(paused);
        }
    }
}
