/*
 * Shows users as tags on a rotating SoulPlanetsView, loads them through two POST requests and
 * filters them by timbre and interest. Each request is a JsonStore holding the token and current
 * time, sent through HttpUtil together with the handler and a what code. The handler stops the
 * refresh animation, then passes the decoded text to setPlanetResult or setRefreshResult by code,
 * with 0 meaning a network error. The first onResume sends the initial request; the filter popups
 * and the refresh button send the search request with the stored selections. Rotation is paused or
 * resumed from lifecycle callbacks, the host's hide state and the visibility hint, and each search
 * result shrinks the planet, swaps its data and grows it back.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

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
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MeetPlanetAdapter;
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

import app.store.JsonStore;

import me.haowen.soulplanet.view.SoulPlanetsView;

public class MeetPlanetFragment extends BaseFragment implements View.OnClickListener {

    private SoulPlanetsView spv_meet_planet;
    private FrameLayout rl_timbre_screen, rl_interest_screen;
    private MeetPlanetScreenPopupWind timbreScreenPopupWind, interestScreenPopupWind;
    private View rootView;
    /**
     * Raw filter options from the last successful initial response, handed to the popups when they
     * are created; null until that response arrives.
     */
    private Object timbres, interests;
    private View ll_refresh;
    private LottieAnimationView animation_view;
    /**
     * Codes for Message.what; the handler treats 0 as a network error.
     */
    private static final int USER_STAR = 1;//星球接口
    private static final int USER_STAR_SEARCH_USER = 2;//搜索接口
    private MeetPlanetAdapter adapter;
    /**
     * Current filter choices. They stay null until the first pick and are then cleared and
     * refilled; a null or empty list is left out of the search request.
     */
    private List<String> selectTimbre, selectInterest;
    /**
     * Assigned only when the adapter is first built; later results go to replaceAllData and do not
     * reassign this field. toUserCenter reads positions from it.
     */
    private List<Map<String,Object>> dataList;
    /**
     * canLoading runs before the switch, so the spinner stops on success, on error and on any
     * other what value alike.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            canLoading();
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case USER_STAR:
                    setPlanetResult(msg.obj.toString());
                    break;
                case USER_STAR_SEARCH_USER:
                    setRefreshResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Loads the Lottie refresh composition from assets synchronously on the calling thread and
     * plays it from frame 0. If parsing gives no composition, the view is left unchanged;
     * exceptions are only logged.
     */
    private void LoadJsonAnimData() {
        if (getContext() == null) {
            return;
        }
        try {
            LottieComposition composition = LottieCompositionFactory
                    .fromAssetSync(getContext(), "anim_meet_planet_refresh.json").getValue();
            if (composition != null) {
                animation_view.cancelAnimation();
                animation_view.setComposition(composition);
                animation_view.setFrame(0);
                animation_view.playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the Lottie animation and puts the static refresh icon back. It runs on every response,
     * on a failed send, and again 500 ms after each initial result.
     */
    private void canLoading(){
        if (animation_view != null){
            animation_view.cancelAnimation();
            animation_view.setImageResource(R.mipmap.icon_planet_refresh);
        }

    }

    /**
     * The refresh area is half the screen width, for example 540 px on a 1080 px screen. The
     * v_state spacer is the status bar height plus 44dp, so the content starts below the host's
     * tab bar as well.
     */
    private void initView() {
        spv_meet_planet = rootView.findViewById(R.id.spv_meet_planet);
        rl_timbre_screen = rootView.findViewById(R.id.rl_timbre_screen);
        rl_interest_screen = rootView.findViewById(R.id.rl_interest_screen);
        ll_refresh = rootView.findViewById(R.id.ll_refresh);
        animation_view = rootView.findViewById(R.id.animation_view);
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutWidth(ll_refresh,screenWidth/2);
        if (getContext() != null){
            View vStatus = rootView.findViewById(R.id.v_state);
            int height = DensityUtil.getStatusBarHeight(getContext()) + DensityUtil.dip2px(getContext(), 44);
            LayoutUtils.setLayoutHeight(vStatus, height);
        }
    }

    /**
     * Grows the planet from scale 0.01 to 1 over 500 ms and unpauses it only in onAnimationEnd, so
     * a cancelled animation leaves it paused.
     */
    private void resumeAnim(){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.01f, 1);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (spv_meet_planet != null){
                    spv_meet_planet.setPause(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (spv_meet_planet != null){
                spv_meet_planet.setScaleX(value);
                spv_meet_planet.setScaleY(value);
            }

        });
        valueAnimator.start();
    }

    /**
     * Starts the spinner, then sends the search request. Only non-empty selections are added,
     * under the keys timberId and interest; with neither, the body holds just the token and time.
     * Any exception while building or sending stops the spinner.
     */
    private void sendSearchUserRequest(){
        LoadJsonAnimData();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            long currentTime = GlobalUtil.getCurrentTime();
            jsonStore.putPojo("currentTime", currentTime);
            if (selectTimbre != null && !selectTimbre.isEmpty()) {
                jsonStore.putPojo("timberId", selectTimbre);
            }
            if (selectInterest != null && !selectInterest.isEmpty()) {
                jsonStore.putPojo("interest", selectInterest);
            }
            String json = jsonStore.toJson();
            HttpUtil.sendPostEncodeAndResultDecode(json, "https://api.dubbing.example/api/app/v1/userStar/searchUser",
                    handler, USER_STAR_SEARCH_USER, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            canLoading();
        }
    }

    /**
     * Initial request with only the token and time; the handler routes its reply to
     * setPlanetResult.
     */
    private void sendUserStarRequest() {
        LoadJsonAnimData();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            long currentTime = GlobalUtil.getCurrentTime();
            jsonStore.putPojo("currentTime", currentTime);
            String json = jsonStore.toJson();
            HttpUtil.sendPostEncodeAndResultDecode(json, "https://api.dubbing.example/api/app/v1/userStar",
                    handler, USER_STAR, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            canLoading();
        }
    }

    /**
     * A null or empty list only shows a toast, and the current tags stay. The first non-empty list
     * creates the adapter and attaches it; later lists replace its data.
     */
    private void setAdapter(List list){
        if (list != null && !list.isEmpty()){
            if (adapter == null){
                dataList = list;
                adapter = new MeetPlanetAdapter(dataList);
                spv_meet_planet.setAdapter(adapter);
            }else {
                adapter.replaceAllData(list);
            }
        } else {
            ToastUtil.showToast("没有数据!");
        }
    }

    private void setListener() {
        rl_timbre_screen.setOnClickListener(this);
        rl_interest_screen.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);
        // The tag position is used as an index into dataList.
        spv_meet_planet.setOnTagClickListener((parent, view, position) -> {
            toUserCenter(position);
        });
        spv_meet_planet.setInterceptTouch(true);
    }

    /**
     * code0000 fills the planet and stores new filter options; code0003 shows the login popup; any
     * other code shows the server note. The delayed canLoading runs in every branch.
     */
    private void setPlanetResult(String result){
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List list = jsonStore.getOutList();
            setAdapter(list);
            // These values are passed to the filter popups, which are created on first click. A
            // new result drops them, so they are built again with the new values.
            timbres = jsonStore.getPojoValue("timberCondition");
            interests = jsonStore.getPojoValue("interests");
            // Dropping the popups makes onClick build them again, so they pick up the new options.
            timbreScreenPopupWind = null;
            interestScreenPopupWind = null;
        }else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(spv_meet_planet);
        }
        else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
        handler.postDelayed(() -> canLoading(),500);
    }

    /**
     * On success the planet shrinks from 1 to 0.01 over 650 ms and is paused at the start. At the
     * end its data is swapped and resumeAnim grows it back over 500 ms, about 1150 ms in total.
     * Unlike setPlanetResult, this leaves the filter options unchanged.
     */
    private void setRefreshResult(String result){
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List list = jsonStore.getOutList();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1,0.01f);
            valueAnimator.setDuration(650);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (spv_meet_planet != null){
                        spv_meet_planet.setPause(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // If the list is empty, setAdapter only shows a toast, so the planet grows
                    // back with its old tags.
                    setAdapter(list);
                    resumeAnim();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            valueAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                if (spv_meet_planet != null){
                    spv_meet_planet.setScaleX(value);
                    spv_meet_planet.setScaleY(value);
                }

            });
            valueAnimator.start();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())){
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(spv_meet_planet);
        }
        else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * 前往TA的个人中心
     */
    private void toUserCenter(int position){
        // Positions at or beyond the list size are ignored. An entry without userId passes an
        // empty string as the id.
        if (dataList != null && position < dataList.size()){
            Map<String, Object> data = dataList.get(position);
            String userId = data.get("userId") == null ? "" : data.get("userId").toString();
            OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_timbre_screen:
                // Each popup is created on first click from the current options, with kind 1 for
                // timbre and 2 for interest. Its listener replaces that selection with the chosen
                // strings and searches. Both selections are sent together, so picking interests
                // keeps any earlier timbre filter.
                if (timbreScreenPopupWind == null){
                    timbreScreenPopupWind = new MeetPlanetScreenPopupWind(getContext(),timbres, 1);
                    timbreScreenPopupWind.setSelectListener(strings -> {
                        if (selectTimbre == null){
                            selectTimbre = new ArrayList<>();
                        }else {
                            selectTimbre.clear();
                        }
                        selectTimbre.addAll(Arrays.asList(strings));
                        sendSearchUserRequest();
                    });
                }
                timbreScreenPopupWind.show(v);
                break;
            case R.id.rl_interest_screen:
                if (interestScreenPopupWind == null){
                    interestScreenPopupWind = new MeetPlanetScreenPopupWind(getContext(),interests, 2);
                    interestScreenPopupWind.setSelectListener(strings -> {
                        if (selectInterest == null){
                            selectInterest = new ArrayList<>();
                        }else {
                            selectInterest.clear();
                        }
                        selectInterest.addAll(Arrays.asList(strings));
                        sendSearchUserRequest();
                    });
                }
                interestScreenPopupWind.show(v);
                break;
            case R.id.ll_refresh:
                // isFastClick drops rapid repeat taps, so quick taps do not queue duplicate
                // searches.
                if (GlobalUtil.isFastClick()) {
                    return;
                }
                sendSearchUserRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is re-created, so initView and setListener run once and
        // the same tree, with its listeners, is returned each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_meet_planet, container, false);
            initView();
            setListener();
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses the planet and removes its tag views when the fragment is destroyed.
        if (spv_meet_planet != null) {
            spv_meet_planet.setPause(true);
            spv_meet_planet.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (spv_meet_planet != null){
            spv_meet_planet.setPause(true);
        }
    }

    /**
     * Set to false by the first onResume, which sends the initial request; later resumes only
     * unpause. It also blocks setUserVisibleHint from pausing or unpausing anything before that
     * first resume.
     */
    private boolean isFirst = true;
    @Override
    public void onResume() {
        super.onResume();
        if (isFirst){
            isFirst = false;
            sendUserStarRequest();
        }else {
            if (spv_meet_planet != null){
                spv_meet_planet.setPause(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spv_meet_planet != null){
            spv_meet_planet.setPause(true);
        }
    }

    /**
     * Called from MainDynamicFragment.onHiddenChanged: hidden=true pauses the rotation and false
     * resumes it.
     */
    public void setFragmentState(boolean hidden){
        if (spv_meet_planet != null){
            spv_meet_planet.setPause(hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first resume this does nothing, since onResume handles that case itself.
        if (!isFirst){
            if (spv_meet_planet != null){
                spv_meet_planet.setPause(!isVisibleToUser);
            }
        }
    }
}
