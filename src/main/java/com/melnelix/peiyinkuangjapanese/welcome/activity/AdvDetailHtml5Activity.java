/*
 * Shows either a remote page or an HTML fragment passed in the launching Intent, inside a WebView
 * created in code and added to a layout. onCreate reads the extras and then builds and configures
 * the view, so the extras must be in place before initView runs. The chrome client drives the
 * progress bar, fills the title when none was passed, shows script alerts as dialogs and turns
 * down geolocation requests. The view client keeps http and https links in the view and sends
 * other schemes to other apps. onPause and onResume pause and resume the view, and onDestroy takes
 * it apart and nulls the field, which is why each lifecycle method checks it for null.
 */
package com.melnelix.peiyinkuangjapanese.welcome.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

public class AdvDetailHtml5Activity extends BaseWhiteStatusActivity {

    private LinearLayout webLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private String url;
    private String title;
    private String content;
    private int textZoom;
    private int margin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_detail_html5);
        // Must run before initView, which reads title, margin, textZoom, url and content from the
        // fields set here.
        readIntentExtras();
        initView();

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and only leaves the screen once there
        // is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is detached from the layout before destroy(), because destroying a WebView
            // that is still attached to a window is not allowed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            // Clearing the field makes the null checks in onPause, onResume and onBackPressed skip
            // the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers is global and stops layout, parsing and JavaScript timers for every
            // WebView in the process, so the matching resumeTimers in onResume is needed.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        // Defaults when the extras are absent: 100 means text at normal size, and margin 0 means
        // no padding is added.
        textZoom = intent.getIntExtra("textZoom", 100);
        margin = intent.getIntExtra("margin", 0);
        // Only a missing extra counts here; an empty url or content string passes this check.
        if (url == null && content == null) {
            ToastUtil.show(this, "打开异常！");
            finishOrGoHome();
        }
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb);
        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        titleView = (TextView) findViewById(R.id.titleTt);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (margin != 0) {
            // The converted margin goes on the left and half of it on the right by integer
            // division, so 33 px gives 33 left and 16 right; top and bottom stay 0.
            int marginAsIntPx = DensityUtil.dip2px(this, margin);
            webLayout.setPadding(marginAsIntPx, 0, marginAsIntPx / 2, 0);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(params);
        webLayout.addView(webView);
        WebSettings webSettings = webView.getSettings();
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setTextZoom(textZoom);
        webSettings.setJavaScriptEnabled(true);

        applyZoomSettings(webSettings);
        enableStorage(webSettings);
        configureWindows(webSettings);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        // A non-empty content extra takes priority, and url is then ignored.
        if (TextUtils.isEmpty(content)) {
            webView.loadUrl(url);
        } else {
            loadHtmlContent(content);
        }
    }

    private void configureWindows(WebSettings settings) {
        // With multiple windows turned off, window.open and target=_blank requests load in this
        // same view instead of calling onCreateWindow.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @SuppressLint("WrongConstant")
    private void applyZoomSettings(WebSettings settings) {
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Picks the default zoom by screen density: 120 dpi gives CLOSE, 160 gives MEDIUM, 213,
        // 240 and 320 give FAR, and any other value, such as 480, falls back to MEDIUM.
        if (density == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == 320) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 213) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    private void finishOrGoHome() {
        // If the application holds an index activity, closing this screen is enough; otherwise
        // IndexActivity is started first so that closing this screen lands on it.
        if (MyApplication.getInstance().getIndexActivity() != null) {
            finish();
        } else {
            Intent intent = new Intent(AdvDetailHtml5Activity.this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void enableStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    /**
     * Wraps the fragment in a page with a fixed device-width viewport and user scaling turned off,
     * adds two line breaks at the end, and adds a script that shrinks wide images. Only images
     * whose inline style width exceeds the screen width change: they become width minus 20 px wide
     * with the aspect ratio kept. On a 400 px screen an 800px by 600px image becomes 380px by
     * 285px, since 380 / (800 / 600) = 285.
     */
    private void loadHtmlContent(String  content) {
        String  modifyContent = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"/></head><body >"+ content +"<br/><br/></body>"+
            "<script>var img = document.getElementsByTagName(\"img\");\n" +
            "                        var width = window.screen.width;\n" +
            "                        var height = window.screen.height;\n" +
            "                       for(var i=0,j=null==img?0:img.length;i<j;i++){\n" +
            "                            var clientWidth = img[i].style.width.substring(0,img[i].style.width.length-2);\n" +
            "\t\t\t\t\t\t\tif(clientWidth>width){\n" +
            "                            var clientHeight = img[i].style.height.substring(0,img[i].style.height.length-2);\n" +
            "                                img[i].style.width = width-20+\"px\";\n" +
            "\t\t\t\t\t\t\t\timg[i].style.height =(width-20)/(clientWidth/clientHeight)+\"px\";\n" +
            "\t\t\t\t\t\t\t}\n" +
            "                        } <";
        modifyContent += "/script></html>";
        // The base URL is empty and the history URL is null, and the text is decoded as UTF-8 to
        // match the encoding set on the settings.
        webView.loadDataWithBaseURL("", modifyContent, "text/html", "utf-8", null);
    }

    /**
     * Field initializers run before onCreate, so this client and viewClient already exist when
     * initView attaches them.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title is used only when no title extra was passed; a passed title
            // always wins.
            if (TextUtils.isEmpty(AdvDetailHtml5Activity.this.title) && !TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hidden once loading reaches 100; any lower value shows the bar again, so a new
            // navigation brings it back.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // An empty message falls back to the default alert handling.
            if (TextUtils.isEmpty(message)) return super.onJsAlert(view, url, message, result);

            GeneralUtils.showSingleDialog(AdvDetailHtml5Activity.this, "来自网页:" + url + "的提示", message, "确定");
            // The result is confirmed right away, so the page's script goes on without waiting for
            // the dialog to close.
            result.confirm();
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The requested new window is given this same view through the transport, so its
            // content loads here; without a transport it returns false and no window is created.
            Object transport = resultMsg.obj;
            if (transport instanceof WebView.WebViewTransport) {
                ((WebView.WebViewTransport) transport).setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }
            return false;
        }

        @Override
        public void onCloseWindow(WebView window) {
            finish();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Passing false, false denies the location request and does not remember the decision,
            // so the page is asked again next time.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };
    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
            String scheme = Uri.parse(url).getScheme();
            // Both branches return true, so the WebView never loads the URL by its default
            // handling. http and https are loaded in this view, and any other scheme is offered to
            // other apps with ACTION_VIEW; if no app can take it, the click does nothing.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            } else {
                try {
                    AdvDetailHtml5Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // 没有可以打开该链接的应用
                }
            }
            // 相应完成返回true
            return true;
        }
    };
}
