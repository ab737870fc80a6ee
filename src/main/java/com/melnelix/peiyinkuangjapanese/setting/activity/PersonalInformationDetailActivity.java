/*
 * Shows the HTML detail page for one personal-information item inside an embedded web view and
 * routes taps on its links to native screens. start passes the item id under "iden"; onCreate
 * reads it in initData, builds the web view in initView and then requests the page, and the reply
 * reaches handleHtmlResponse through handler with what 1. Link clicks never navigate inside the
 * web view: both shouldOverrideUrlLoading overloads hand the URL to handleUrl and return true. The
 * pause, resume and destroy callbacks are forwarded to the web object before calling super.
 */
package com.melnelix.peiyinkuangjapanese.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import com.just.agentweb.WebChromeClient;
import com.just.agentweb.d_2;
import com.just.agentweb.p_2;
import com.just.agentweb.z0_2;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import network.ApiResponse;

/**
 * 个人信息采集详情
 */
public class PersonalInformationDetailActivity extends BaseWhiteStatusActivity {

    /**
     * Defaults to 0 when the starting intent has no "iden" extra.
     */
    private int itemId;
    private d_2 agentWeb;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
                case 1:
                    handleHtmlResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onCloseWindow(WebView window) {
            PersonalInformationDetailActivity.this.finish();
        }

        // An empty message falls back to the default handling; otherwise the alert is shown as a
        // native dialog titled with the page URL, and result.confirm() is called right away so the
        // page's script continues without waiting for the dialog to be dismissed.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (TextUtils.isEmpty(message)) return super.onJsAlert(view, url, message, result);
            GeneralUtils.showSingleDialog(PersonalInformationDetailActivity.this,
                    "来自网页:" + url + "的提示", message, "确定");
            result.confirm();
            return true;
        }
    };

    private final z0_2 webViewClient = new z0_2() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("url:" + url);
            handleUrl(url);
            return true;
        }

        // Same handling as the String overload, for the request-based callback that newer platform
        // versions call; returning true keeps the web view on its current content.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtil.i("url:" + url);
            handleUrl(url);
            return true;
        }
    };

    /**
     * Unlike the list request, this one sends the stored token and the item id under "iden";
     * encoding failures are only printed.
     */
    private void requestHtml() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("terminal", 0);
            apiResponse.put("iden", itemId);
            apiResponse.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/setting/getDataListSubHtml", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching is by substring and in this order, so a URL containing both "personalEdit" and
     * "myFollow" opens only the edit screen; URLs with none of the three keywords do nothing.
     */
    private void handleUrl(String url) {
        if (url.contains("personalEdit")) UserInformationCenterActivity.start(this);
        else if (url.contains("myElement")) {
            String userId = SettingUtil.getUserId();
            // The current user's id is passed as both ids, with index 2, so the user's own home
            // page opens.
            OtherPeopleHomePageActivity.startWithIndex(this, userId, userId, 2);
        } else if (url.contains("myFollow"))
            startActivity(FansOrFollowActivity.newIntent(this, SettingUtil.getUserId(), "0", true));
    }

    private void handleHtmlResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            // A missing "html" field yields an empty string, so an empty page is loaded instead of
            // failing on null.
            String html = response.getString("html", "");
            agentWeb.k().a("file://", html, "text/html", "utf-8", "about:blank");
        } else {
            ToastUtil.showToast(response.getMessage());
        }
    }

    public static void start(Context context, int itemId) {
        Intent starter = new Intent(context, PersonalInformationDetailActivity.class);
        starter.putExtra("iden", itemId);
        context.startActivity(starter);
    }

    public void loadData() {
        requestHtml();
    }

    public void initData() {
        itemId = getIntent().getIntExtra("iden", 0);
    }

    public void initView() {
        LinearLayout webLayout = findViewById(R.id.web_layout);
        agentWeb = d_2.q(this)
                .L(webLayout, new LinearLayout.LayoutParams(-1, -1))
                .a()
                .c(d_2.g_2.STRICT_CHECK)
                .d(chromeClient)
                .e(webViewClient)
                .b(p_2.d_2.ASK)
                .a()
                .b()
                .a();
        WebSettings webSettings = agentWeb.f().d();
        webSettings.setSupportZoom(true);//设置缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //设置排版引擎
        webSettings.setLoadWithOverviewMode(false); //不缩放至屏幕的大小
        webSettings.setUseWideViewPort(false);//关闭webview中html标签的viewport属性的解析。若true，在页面有viewport标签的情况下，会以html中的标签进行缩放配置，不再受webView静态配置的约束
        webSettings.setLoadsImagesAutomatically(true);//设置自动加载图片
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存策略，优先使用缓存
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information_detail);
        // initData must come before loadData because requestHtml sends itemId, and initView must
        // come before it as well because handleHtmlResponse writes into agentWeb.
        initData();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // agentWeb is built in initView during onCreate, so these forwarders depend on onCreate
        // having finished; the web object is handled before super.onDestroy runs.
        agentWeb.m().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        agentWeb.m().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.m().onResume();
        super.onResume();
    }
}
