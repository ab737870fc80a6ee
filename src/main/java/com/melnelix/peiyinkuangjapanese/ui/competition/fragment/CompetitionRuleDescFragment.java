/*
 * Shows a competition's rule text in a single TextView, fetched from getCompetitionRule once
 * ViewPagerFragment calls onFragmentInit. That call places a PageLoadingView over fl_parent and
 * sends the request. handler removes the overlay when the reply arrives, and setData fills tv_rule
 * or shows the login popup or the error note. The overlay's reload button resends the same
 * request.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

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

import app.store.JsonStore;

public class CompetitionRuleDescFragment extends ViewPagerFragment {

    private TextView tv_rule;
    private PageLoadingView loadingView;

    private static final int GET_COMPETITION_RULE = 1;

    private void initView(View rootView) {
        tv_rule = rootView.findViewById(R.id.tv_rule);
    }

    public static CompetitionRuleDescFragment newInstance() {
        CompetitionRuleDescFragment fragment = new CompetitionRuleDescFragment();

        return fragment;
    }

    /**
     * Sends only the current time, and the reply reaches handler as GET_COMPETITION_RULE. A throw
     * here is only logged, which leaves the overlay showing.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/getCompetitionRule", handler, GET_COMPETITION_RULE,true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A rule reply removes the overlay before parsing. For -1, loadingView and arg1 are passed to
     * NetRequestFailManager, and 0 only shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_COMPETITION_RULE:
                    stopPageLoading();
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    private void setData(String result) {
        if (getContext() == null) {
            return;
        }
        JsonStore js = new JsonStore(result);
        String rtCode = js.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            // A missing ruleText falls back to the empty default, so the TextView is cleared
            // rather than left unchanged.
            String ruleText = (String) js.getPojoConverted("ruleText", "");
            tv_rule.setText(ruleText);
        }else if (JsonStore.code0003.equals(rtCode)) {
            new LoginPopupWindow(getContext()).show(tv_rule);
        } else {
            String rtNote = js.getRtNote();
            ToastUtil.showLongToast(rtNote);
        }
    }


    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so tv_rule is looked up only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_competition_rule_desc, container, false);
            initView(rootView);

        }
        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) {
            return;
        }
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> {
                sendRequest();
            });
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.addView(loadingView);
        }
        sendRequest();
    }
}
