/*
 * Fetches the competition rule text and shows it in one TextView, covering the page with a
 * PageLoadingView until a reply arrives. onFragmentInit, the pager fragment's init hook, adds the
 * overlay into fl_parent and sends the request. Its reload listener re-sends the same request. The
 * handler removes the overlay and parses the body on a success message. It hands the overlay and
 * msg.arg1 to NetRequestFailManager on -1, and only shows a toast on 0. removeLoadingView nulls
 * the field, so the later call from onDestroy does nothing once the overlay is gone.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import network.ApiResponse;

/**
 * 比赛规则说明
 */
public class CompetitionRuleDescFragment extends ViewPagerFragment {


    private TextView ruleTextView;

    /**
     * Non-null only between onFragmentInit and the first successful reply or destroy.
     */
    private PageLoadingView loadingView;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    removeLoadingView();
                    parseRule(msg.obj.toString());
                    break;
                case -1:
                    // The overlay is left in place here, so the reload listener stays reachable
                    // after a failure.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };


    public static CompetitionRuleDescFragment newInstance() {
        return new CompetitionRuleDescFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from ViewPagerFragment and is inflated once. The overlay code in
        // onFragmentInit and removeLoadingView looks up fl_parent inside it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_competition_rule_desc, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    private void initView(View contentView) {
        ruleTextView = contentView.findViewById(R.id.tv_rule);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Without a context neither the overlay nor the request can be made, so init stops.
        if (getContext() == null) {
            return;
        }
        // If the view doesn't exist yet, the request is still sent but no overlay is shown.
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> requestRule());
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
        }
        requestRule();
    }

    private void requestRule() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.example/api/app/v1/dubCompetition/getCompetitionRule",
                    handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseRule(String response) {
        if (getContext() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // A success reply without ruleText clears the text rather than leaving stale content.
            String content = (String) apiResponse.get("ruleText", "");
            ruleTextView.setText(content);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            LoginPopupWindow window = new LoginPopupWindow(getContext());
            window.show(ruleTextView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        // Stops the animation, hides and detaches the overlay, then drops the reference; a second
        // call finds null and returns.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }
}
