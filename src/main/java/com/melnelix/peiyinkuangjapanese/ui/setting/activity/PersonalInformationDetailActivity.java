/*
 * Shows one server-rendered HTML page of personal information in an AgentWeb view and turns link
 * taps into native screens. onCreate reads the iden extra, builds the web view, then requests the
 * page with the stored token; the handler passes the reply to setData, which loads the HTML. Every
 * link the page navigates to is caught by the WebViewClient and handed to jumpToActivity instead
 * of being loaded.
 */
package com.melnelix.peiyinkuangjapanese.ui.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import app.store.JsonStore;

public class PersonalInformationDetailActivity extends BaseWhiteStatusActivity {
    private AgentWeb mAgentWeb;
    /**
     * Selects which page to request; read from the iden extra, defaulting to 0 when the starter
     * passes none.
     */
    private int iden;

    /**
     * Message code for a successful reply; code 0 shows a load-error toast.
     */
    private static final int GET_DATA = 1;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
            }
        }
    };

    private void getData() {
        JsonStore jsonStore = new JsonStore();
        try {
            // Unlike the collection list request, this one includes the user token along with
            // iden.
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("terminal", 0);
            jsonStore.putPojo("iden", iden);
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/setting/getDataListSubHtml",
                    handler, GET_DATA, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by substring, in this order: personalEdit opens the profile editor, myElement opens
     * the user's own home page with the user id as both ids, and myFollow opens the follow list; a
     * URL matching none of these does nothing.
     */
    private void jumpToActivity(String skipUrl) {
        if (skipUrl.contains("personalEdit")) {
            UserInformationCenterActivity.start(this);
        } else if (skipUrl.contains("myElement")) {
            String userId = SettingUtil.getUserId();
            OtherPeopleHomePageActivity.start(this, userId, userId, 2);
        } else if (skipUrl.contains("myFollow")) {
            Intent intent = FansOrFollowActivity.getJumpIntent(this, SettingUtil.getUserId(), "0", true);
            startActivity(intent);
        }
    }

    private void setData(String data) {
        JsonStore mJson = new JsonStore(data);
        if (JsonStore.code0000.equals(mJson.getRtCode())) {
            // A missing html field yields an empty string, which loads a blank page rather than
            // failing.
            String html = mJson.getPojoTyped("html", "");
            mAgentWeb.getUrlLoader().loadDataWithBaseURL("file://", html, "text/html", "utf-8", "about:blank");
        } else {
            ToastUtil.showToast(mJson.getRtNote());
        }
    }

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            finish();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Empty messages fall back to the default alert handling; others show a native
            // single-button dialog naming the page URL, and the alert is confirmed right away so
            // the page's script does not wait on the dialog.
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            }
            GeneralUtils.showSingleDialog(PersonalInformationDetailActivity.this,
                    "来自网页:" + url + "的提示", message, "确定");
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private final WebViewClient webViewClient = new com.just.agentweb.WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("url:" + url);
            jumpToActivity(url);
            // Returning true stops the WebView from loading any clicked URL, so navigation only
            // happens through jumpToActivity.
            return true;
        }

        // The WebResourceRequest overload exists from API 21; both overloads behave the same way.
        @RequiresApi(api = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtil.i("url:" + url);
            jumpToActivity(url);
            return true;
        }
    };

    public void initData() {
        iden = getIntent().getIntExtra("iden", 0);
    }

    public void initView() {
        LinearLayout web_layout = findViewById(R.id.web_layout);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(web_layout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()
                .get();
        // Zoom is allowed, while wide viewport and overview mode are off, so the page lays out at
        // the WebView's own width; cached content is used when present, otherwise the network.
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information_detail);
        // initData must run before start because getData sends iden, and initView must run before
        // start because setData loads into mAgentWeb.
        initData();
        initView();
        start();
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    public void start() {
        getData();
    }


    public static void start(Context context, int iden) {
        Intent intent = new Intent(context, PersonalInformationDetailActivity.class);
        intent.putExtra("iden", iden);
        context.startActivity(intent);
    }
}
