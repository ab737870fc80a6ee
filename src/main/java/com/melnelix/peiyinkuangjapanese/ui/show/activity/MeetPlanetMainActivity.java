/*
 * Shows a planet view of user tags that can be tapped to open a profile, filtered by timbre and
 * interest, and refreshed. onCreate sends a first POST whose reply fills the planet and supplies
 * the filter options. The refresh button or a filter choice sends a search POST carrying the
 * current selections. Both replies come back through the shared Handler, which first stops the
 * Lottie loading animation that each request starts. A refresh reply shrinks the planet, swaps its
 * data, then grows it back, and lifecycle callbacks pause and unpause its motion.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MeetPlanetAdapter;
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

import app.store.JsonStore;

import me.haowen.soulplanet.view.SoulPlanetsView;

public class MeetPlanetMainActivity extends BaseBlackStatusActivity implements View.OnClickListener {
    private RelativeLayout backRl;
    private TextView titleTt, tv_rule;
    private SoulPlanetsView spv_meet_planet;
    private FrameLayout rl_timbre_screen, rl_interest_screen;
    private View ll_refresh;
    private LottieAnimationView animation_view;//刷新动画
    /**
     * Holds the list given to the adapter when the adapter was first created. toUserCenter looks
     * up tapped positions in it.
     */
    private List<Map<String, Object>> dataList;
    private MeetPlanetAdapter adapter;
    /**
     * Handler message codes for the initial planet request and for the search/refresh request. The
     * handler treats code 0 as a network failure.
     */
    private static final int USER_STAR = 1;
    private static final int USER_STAR_SEARCH_USER = 2;
    private MeetPlanetScreenPopupWind timbreScreenPopupWind, interestScreenPopupWind;
    /**
     * Filter selections stay null until the user first picks in a popup. Each is sent with a
     * search only when it is non-empty.
     */
    private List<String> selectTimbre, selectInterest;//选中的音色和兴趣
    /**
     * Raw option data from the first planet reply, handed unchanged to the filter popups. It stays
     * null until that reply succeeds.
     */
    private Object timbres, interests;
    /**
     * Receives the HTTP replies that HttpUtil posts under the codes above. It is built at field
     * initialisation with no Looper argument, so it runs on the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or failure, first stops the loading animation and restores the
            // static refresh icon.
            canLoading();
            switch (msg.what) {
                case USER_STAR:
                    // Success messages must carry the reply text in msg.obj, which is parsed by
                    // JsonStore.
                    setPlanetResult(msg.obj.toString());
                    break;
                case USER_STAR_SEARCH_USER: //刷新接口
                    setRefreshResult(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };
    
    public static void start(Context context) {
        if (context == null)
            return;
        context.startActivity(new Intent(context, MeetPlanetMainActivity.class));
    }
    
    /**
     * 初始化动画
     */
    private void LoadJsonAnimData() {
        // The composition loads asynchronously. When it arrives, the view restarts from frame 0,
        // so each request replays the animation from its start.
        try {
            LottieCompositionFactory
                    .fromAsset(this, "anim_meet_planet_refresh.json")
                    .addListener(composition -> {
                        if (composition != null) {
                            animation_view.cancelAnimation();
                            animation_view.setComposition(composition);
                            animation_view.setFrame(0);
                            animation_view.playAnimation();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stops any playing refresh animation and shows the static icon instead. It works whether or
     * not the animation is playing.
     */
    private void canLoading() {
        if (animation_view != null) {
            animation_view.cancelAnimation();
            animation_view.setImageResource(R.mipmap.icon_planet_refresh);
        }
    }
    
    
    private void initView() {
        backRl = findViewById(R.id.backRl);
        titleTt = findViewById(R.id.titleTt);
        tv_rule = findViewById(R.id.tv_rule);
        spv_meet_planet = findViewById(R.id.spv_meet_planet);
        rl_timbre_screen = findViewById(R.id.rl_timbre_screen);
        rl_interest_screen = findViewById(R.id.rl_interest_screen);
        ll_refresh = findViewById(R.id.ll_refresh);
        animation_view = findViewById(R.id.animation_view);
        titleTt.setText("遇见星球");
        // The refresh button spans half the screen width, for example 540 px on a screen 1080 px
        // wide.
        LayoutUtils.setLayoutWidth(ll_refresh, ScreenUtils.getScreenWidth() / 2);//设置下一页的按钮宽度
    }
    
    /**
     * 刷新完毕数据后缩放星球
     */
    private void resumeAnim() {
        // Grows the planet from 1% to full size over 500 ms, reversing the shrink in
        // setRefreshResult. The planet's motion resumes when this grow animation ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.01f, 1f);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                if (spv_meet_planet != null) {
                    spv_meet_planet.setPause(false);
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // X and Y are scaled together so the planet grows uniformly around its pivot.
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (spv_meet_planet != null) {
                spv_meet_planet.setScaleX(value);
                spv_meet_planet.setScaleY(value);
            }
        });
        valueAnimator.start();
    }
    
    /**
     * 刷新星球
     */
    private void sendSearchUserRequest() {
        // The loading animation starts before sending. canLoading stops it when the handler gets a
        // reply or when building the request throws.
        LoadJsonAnimData();
        try {
            JsonStore requestStore = new JsonStore();
            requestStore.putPojo("token", SettingUtil.getUserToken());
            requestStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Filters are added only when a selection exists, so an empty selection sends an
            // unfiltered search.
            if (selectTimbre != null && !selectTimbre.isEmpty())
                requestStore.putPojo("timberId", selectTimbre);
            if (selectInterest != null && !selectInterest.isEmpty())
                requestStore.putPojo("interest", selectInterest);
            // The reply is posted to handler under USER_STAR_SEARCH_USER and handled by
            // setRefreshResult.
            HttpUtil.sendPostEncodeAndResultDecode(requestStore.toJson(), "https://api.service.example/api/app/v1/userStar/searchUser", handler, USER_STAR_SEARCH_USER, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            canLoading();
        }
        
    }
    
    private void sendUserStarRequest() {
        LoadJsonAnimData();
        try {
            JsonStore requestStore = new JsonStore();
            requestStore.putPojo("token", SettingUtil.getUserToken());
            requestStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Initial load without filters. Its reply, under USER_STAR, fills the planet and
            // supplies the filter options.
            HttpUtil.sendPostEncodeAndResultDecode(requestStore.toJson(), "https://api.service.example/api/app/v1/userStar", handler, USER_STAR, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            canLoading();
        }
    }
    
    /**
     * 设置星球适配器
     */
    private void setAdapter(List outList) {
        // Missing or empty data shows a toast and keeps whatever the planet already shows.
        if (outList == null || outList.isEmpty()) {
            ToastUtil.showToast("没有数据!");
            return;
        }
        // The first non-empty list creates and attaches the adapter and records dataList. Later
        // lists only replace the adapter's contents.
        if (adapter == null) {
            dataList = outList;
            adapter = new MeetPlanetAdapter(outList);
            spv_meet_planet.setAdapter(adapter);
        } else
            adapter.replaceAllData(outList);
    }
    
    /**
     * 获取星球信息
     */
    private void setPlanetResult(String resultData) {
        JsonStore resultJson = new JsonStore(resultData);
        // On success the planet is filled and the filter options are stored. Code0003 opens a
        // login popup anchored on the title, and any other code shows the server's note.
        if (JsonStore.code0000.equals(resultJson.getRtCode())) {
            setAdapter(resultJson.getOutList());
            // 音色
            timbres = resultJson.getPojoValue("timberCondition");
            // 兴趣
            interests = resultJson.getPojoValue("interests");
            // Popups built before the options arrived are rebuilt on next click.
            timbreScreenPopupWind = null;
            interestScreenPopupWind = null;
        } else if (JsonStore.code0003.equals(resultJson.getRtCode())) {
            new LoginPopupWindow(this).show(titleTt);
        } else
            ToastUtil.showLongToast(resultJson.getRtNote());
    }
    
    private void setListener() {
        backRl.setOnClickListener(this);
        rl_timbre_screen.setOnClickListener(this);
        rl_interest_screen.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);
        tv_rule.setOnClickListener(this);
        spv_meet_planet.setOnTagClickListener((group, focusView, pos) -> toUserCenter(pos));
    }
    
    /**
     * 跳转到主页
     *
     * @param pos 主页位置
     */
    private void toUserCenter(int pos) {
        // Taps whose position lies outside the stored list are ignored.
        if (dataList == null || pos >= dataList.size())
            return;
        Map<String, Object> map = dataList.get(pos);
        // A missing userId opens the profile with an empty id. The current user's id is passed as
        // the second argument.
        OtherPeopleHomePageActivity.start(this, map.get("userId") == null ? "" : map.get("userId").toString(), SettingUtil.getUserId());
    }
    
    /**
     * 刷新后设置星球信息
     */
    private void setRefreshResult(String resultData) {
        JsonStore resultJson = new JsonStore(resultData);
        // On success the planet pauses and shrinks from full size to 1% over 650 ms. The new data
        // is swapped in while it is smallest, then resumeAnim grows it back. With empty data,
        // setAdapter keeps the old planets, which still shrink and grow.
        if (JsonStore.code0000.equals(resultJson.getRtCode())) {
            // Captured here because the listener below uses it after the shrink ends.
            List outList = resultJson.getOutList();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.01f);
            valueAnimator.setDuration(650);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (spv_meet_planet != null) {
                        spv_meet_planet.setPause(true);
                    }
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    setAdapter(outList);
                    resumeAnim();
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                if (spv_meet_planet != null) {
                    spv_meet_planet.setScaleX(value);
                    spv_meet_planet.setScaleY(value);
                }
            });
            valueAnimator.start();
        } else if (JsonStore.code0003.equals(resultJson.getRtCode())) {
            new LoginPopupWindow(this).show(titleTt);
        } else
            ToastUtil.showLongToast(resultJson.getRtNote());
    }
    
    @Override
    public void onBackPressed() {
        // The planet's motion stops before the activity starts finishing.
        if (spv_meet_planet != null) {
            spv_meet_planet.setPause(true);
        }
        super.onBackPressed();
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                onBackPressed();
                break;
            case R.id.ll_refresh://下一页
                // Rapid repeat taps are dropped, so one refresh is not sent twice.
                if (GlobalUtil.isFastClick())
                    return;
                sendSearchUserRequest();
                break;
            case R.id.rl_interest_screen: //兴趣筛选
                // Built on first tap from the current interests, then reused. The value 2 is
                // passed as it stands, and the timbre popup uses 1.
                if (interestScreenPopupWind == null) {
                    interestScreenPopupWind = new MeetPlanetScreenPopupWind(this, interests, 2);
                    // Each pick replaces the whole previous selection, then sends a search with
                    // both current selections.
                    interestScreenPopupWind.setSelectListener(data -> {
                        if (selectInterest == null)
                            selectInterest = new ArrayList<>();
                        else
                            selectInterest.clear();
                        selectInterest.addAll(Arrays.asList(data));
                        // 刷新
                        sendSearchUserRequest();
                    });
                }
                interestScreenPopupWind.show(v);
                break;
            case R.id.rl_timbre_screen: //音色筛选
                if (timbreScreenPopupWind == null) {
                    timbreScreenPopupWind = new MeetPlanetScreenPopupWind(this, timbres, 1);
                    timbreScreenPopupWind.setSelectListener(data -> {
                        if (selectTimbre == null)
                            selectTimbre = new ArrayList<>();
                        else
                            selectTimbre.clear();
                        selectTimbre.addAll(Arrays.asList(data));
                        // 刷新
                        sendSearchUserRequest();
                    });
                }
                timbreScreenPopupWind.show(v);
                break;
            case R.id.tv_rule: //规则弹窗
                if (GlobalUtil.isFastClick()) {
                    return;
                }
                // Shows the rules text from R.string.meet_planet_describe in a single-button
                // dialog. Fast repeat taps are ignored.
                GeneralUtils.showNewSingleDialog(getSupportFragmentManager(), MeetPlanetMainActivity.class.getName(), "", GeneralUtils.getString(R.string.meet_planet_describe), "我知道了");
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_planet_main);
        initView();
        setListener();
        // Views must be bound and listeners set before the first request, whose reply fills
        // spv_meet_planet.
        sendUserStarRequest();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing and removing the tag views stops the planet's motion once the activity is gone.
        if (spv_meet_planet != null) {
            spv_meet_planet.setPause(true);
            spv_meet_planet.removeAllViews();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (spv_meet_planet != null) {
            spv_meet_planet.setPause(true);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Counterpart to the pauses in onPause, onStop, onBackPressed and onDestroy.
        if (spv_meet_planet != null) {
            spv_meet_planet.setPause(false);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (spv_meet_planet != null) {
            spv_meet_planet.setPause(true);
        }
    }
}
