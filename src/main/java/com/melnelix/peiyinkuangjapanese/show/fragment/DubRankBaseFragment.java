/*
 * Builds the dub leaderboard screen by posting one billboard request once the host activity exists
 * and receiving the reply through a main-looper handler. On a success code, showRankData turns
 * each chart array present in the reply into a DubRankFragment tab and then appends a
 * NetFriendRecommendFragment tab, binding them to the ViewPager and tab layout. A PageLoadingView
 * overlay sits in fl_parent while loading, and its reload button re-sends the same request.
 * hideLoading removes that overlay after a reply is shown or when the fragment is destroyed.
 * setAnimationEnabled can suppress exactly one transition animation.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;

import network.ApiResponse;

/**
 * 配音榜
 */
@SuppressLint("WrongConstant")
public class DubRankBaseFragment extends BaseFragment {
    /**
     * Created in initView and set to null by hideLoading, so after the first reply it is null and
     * every user must check it.
     */
    private PageLoadingView loadingView;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Built without a Looper argument, so it delivers on the looper of the thread that constructs
     * the fragment. Case 1 treats obj as the response text, case 0 only shows a toast, and case -1
     * hands the overlay and arg1 to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showRankData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Read and reset by onCreateAnimation, so a false value suppresses only the next transition.
     */
    private boolean animationEnbleFlag=true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dub_rank_base, container, false);
        initView(view);
        // Must run after initView, which creates the overlay this listener is attached to.
        bindReloadListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent here rather than in onCreate because the reply path writes to viewPager and
        // tabLayout, which exist only after onCreateView.
        requestBillboard();
    }

    //配音榜请求
    private void requestBillboard() {
        ApiResponse params = new ApiResponse();
        try {
            String token = SettingUtil.getUserToken();
            // The token is optional: without a login the request still goes out with only
            // currentTime.
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("currentTime", GlobalUtil.getCurrentTime());
            // The handler and code 1 passed here match the case that calls showRankData. An
            // exception while building the request is only printed.
            HttpUtil.sendPostEncodeAndResultDecode(params.toEncodedString(), "https://api.dubapp.example/api/app/v1/vshow/billboard", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //===============================数据处理==================================

    //数据显示
    private void showRankData(String data) {
        // A reply can arrive after the fragment is detached; returning here avoids building child
        // fragments with no host.
        if (getContext()==null){
            return;
        }
        ApiResponse response = new ApiResponse(data);
        if ("0000".equals(response.getCode())) {
            ArrayList<Fragment> fragments = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();

            // Each array is optional, so the pager has between one and four tabs. For example, a
            // reply with only charts and weekCharts gives three tabs: overall, week and
            // recommendation.
            Object chartsArr = response.get("charts");
            Object monthChartsArr = response.get("monthCharts");
            Object weekChartsArr = response.get("weekCharts");
            if (chartsArr != null) {
                // The parsed array is re-serialized to JSON because DubRankFragment receives it as
                // a Bundle string and parses it again.
                fragments.add(DubRankFragment.newInstance(new Gson().toJson(chartsArr)));
                titles.add("总榜");
            }
            if (monthChartsArr != null) {
                fragments.add(DubRankFragment.newInstance(new Gson().toJson(monthChartsArr)));
                titles.add("月榜");
            }
            if (weekChartsArr != null) {
                fragments.add(DubRankFragment.newInstance(new Gson().toJson(weekChartsArr)));
                titles.add("周榜");
            }

            NetFriendRecommendFragment netFriendRecommendFragment = NetFriendRecommendFragment.newInstance();
            fragments.add(netFriendRecommendFragment);
            titles.add("网友推荐");

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            viewPager.setAdapter(new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles));
            tabLayout.setupWithViewPager(viewPager);

        } else {
            ToastUtil.showToast(R.string.data_load_error);
        }
        // Runs on both branches, so the overlay is gone even when the code is not a success.
        hideLoading();
    }

    /**
     * 控件初始化
     */
    private void initView(View view) {
        // Returning early leaves every view field null.
        if (getContext()==null){
            return;
        }
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        FrameLayout flParent = view.findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.vp);
    }

    private void bindReloadListener() {
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestBillboard();
            }
        });
    }

    /**
     * A second call does nothing because loadingView is null by then. When the view is already
     * gone, only the reference is dropped.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            if (getView()==null){
                loadingView=null;
                return;
            }
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }
    // 为 false 时跳过下一次转场动画
    public void setAnimationEnabled(boolean enable) {
        animationEnbleFlag=enable;
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null gives no animation. The flag is restored first so that only one
        // transition is skipped.
        if (!animationEnbleFlag){
            animationEnbleFlag=true;
            return null;
        }
        //配置动画效果
        Animation animation= ObjectAnimatorUtils.onCreateAnimation(transit,enter,nextAnim);
        // ObjectAnimatorUtils returns null when it has no custom animation for these arguments,
        // and the framework default is used.
        if (animation==null){
            return super.onCreateAnimation(transit, enter, nextAnim);
        }else {
            return animation;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
    }
}
