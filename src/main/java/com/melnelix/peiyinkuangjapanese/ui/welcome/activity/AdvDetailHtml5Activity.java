/*
 * Shows either a remote page or an HTML fragment, taken from intent extras, in a WebView that is
 * built in code and added to the web_layout container. onCreate first reads the extras with
 * getJumpData, then initView configures the WebView and calls loadUrl, or setHtmlData when a
 * content string is present. The chrome client drives the progress bar and the title, and shows
 * alerts as app dialogs. The view client keeps http and https links in place and passes other
 * schemes to other apps. Lifecycle overrides pause and resume the WebView, and onDestroy tears it
 * down.
 */
package com.melnelix.peiyinkuangjapanese.ui.welcome.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

    /**
     * Created in initView and set to null at the end of onDestroy; the back, resume and pause
     * handlers check it for null before use.
     */
    private WebView mWebView;
    private String mUrl;
    private String mContent;
    /**
     * Percentage passed to setTextZoom; the default of 100 leaves text at normal size.
     */
    private int textZoom;
    /**
     * Value in dp before conversion; 0, the default, leaves web_layout's padding untouched.
     */
    private int margin;
    private String mTitle;
    private TextView titleTt;
    private ProgressBar pb;
    private LinearLayout web_layout;

    private void getJumpData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mContent = intent.getStringExtra("content");
        mTitle = intent.getStringExtra("title");
        textZoom = intent.getIntExtra("textZoom", 100);
        margin = intent.getIntExtra("margin", 0);
        // Only the case where both extras are absent is caught; an empty string for either one
        // passes this check.
        if (mUrl == null && mContent == null) {
            ToastUtil.show(this, "打开异常！");
            // Finishes this screen. When no IndexActivity is registered, it starts IndexActivity
            // first.
            onBackPressListener();
        }
    }

    private void initView() {
        pb = findViewById(R.id.pb);
        web_layout = findViewById(R.id.web_layout);
        titleTt = findViewById(R.id.titleTt);
        if (!TextUtils.isEmpty(mTitle)) {
            titleTt.setText(mTitle);
        }
        if (margin != 0) {
            int margin1 = DensityUtil.dip2px(this, margin);
            // The right padding is half of the converted left value, using integer division, so a
            // converted 21 px gives 21 on the left and 10 on the right.
            web_layout.setPadding(margin1, 0, margin1 / 2, 0);
        }

        //创建LinearLayout.LayoutParams,并设置参数-1,-1 是充满父布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //创建一个新的WebView
        mWebView = new WebView(getApplicationContext());
        //设置webView的布局
        mWebView.setLayoutParams(layoutParams);
        web_layout.addView(mWebView);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setSupportZoom(true);
        //将图片调整到适合webView的大小
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置自适应屏幕,两者合用
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        //支持自动加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setTextZoom(textZoom);
        mWebSettings.setJavaScriptEnabled(true);

        // These helpers run after the settings above. normalSet sets support zoom to true again,
        // so the end result is the same.
        normalSet(mWebSettings);
        saveData(mWebSettings);
        newWin(mWebSettings);

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        // A non-empty content string wins over url, so a caller that passes both gets the
        // fragment, not the page.
        if (TextUtils.isEmpty(mContent)) {
            mWebView.loadUrl(mUrl);
        } else {
            setHtmlData(mContent);
        }
    }

    /**
     * 多窗口的问题
     */
    private void newWin(WebSettings mWebSettings) {
        // With multiple-window support off, window.open requests do not go through the
        // onCreateWindow override below.
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 常规设置
     */
    @SuppressLint("WrongConstant")
    private void normalSet(WebSettings mWebSettings) {
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //密度有160、240和120dpi的区别，意味着它们的像素值在相同显示尺寸下的差值是不同的，
        //Android显示模型定义了规范的逻辑密度来让我们进行规范化处理。这里是以DensityDpi_MEDIUM为基准
        //设置缩放密度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // Maps screen density to a default zoom: 240 and 320 (xhigh) and 213 (tv) dpi get FAR, 120
        // gets CLOSE, and 160 gets MEDIUM. Any other value, such as 480 dpi, falls through to
        // MEDIUM.
        if (densityDpi == 240) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 160) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 120) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }


    /**
     * 返回键监听处理的方法
     */
    private void onBackPressListener() {
        // When an IndexActivity instance is registered in the application, this screen just
        // closes. Otherwise IndexActivity is started first, so closing still leads there.
        if (MyApplication.getInstance().getIndexActivity() != null) {
            finish();
        } else {
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * 保存数据
     */
    private void saveData(WebSettings mWebSettings) {
        //开启DOM storge API功能
        mWebSettings.setDomStorageEnabled(true);
        //开启datebase 功能
        mWebSettings.setDatabaseEnabled(true);
    }


    /**
     * Wraps the fragment in a full page whose viewport is fixed to the device width with user
     * scaling off. The two trailing breaks leave space under the last line. The script only
     * resizes images whose inline style width in px is wider than the screen. They are set to
     * screen width minus 20 and keep their ratio: on a 360 px screen, 720x480 becomes 340 by
     * 340/(720/480) = 226.67 px. Without an inline height only the width is set, and the height
     * follows the ratio by itself.
     */
    private void setHtmlData(String bodyHtml) {
        String head = "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"/>"
                + "</head>";
        String initStrs = "<!DOCTYPE html><html lang=\"zh-CN\">" + head + "<body >" + bodyHtml + "<br/><br/></body>" +
                "<script>var img = document.getElementsByTagName(\"img\");\n" +
                "                        var width = window.screen.width;\n" +
                "                        var height = window.screen.height;\n" +
                "                       for(var i=0,j=null==img?0:img.length;i<j;i++){\n" +
                "                            var clientWidth = img[i].style.width.substring(0,img[i].style.width.length-2);\n" +
                "\t\t\t\t\t\t\tif(clientWidth>width){\n" +
                "                            var clientHeight = img[i].style.height.substring(0,img[i].style.height.length-2);\n" +
                "                                img[i].style.width = width-20+\"px\";\n" +
                "\t\t\t\t\t\t\t\tif(clientHeight>0)img[i].style.height =(width-20)/(clientWidth/clientHeight)+\"px\";\n" +
                "\t\t\t\t\t\t\t}\n" +
                "                        } </script></html>";
        // Unlike loadData, this call takes the markup as-is, with no percent or base64 encoding.
        // The history URL is null.
        mWebView.loadDataWithBaseURL("", initStrs, "text/html", "utf-8", null);
    }

    /**
     * Leaves textZoom and margin unset, so getJumpData falls back to 100 and 0. A null context
     * makes each start overload return without doing anything.
     */
    public static void start(Context context, String url, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AdvDetailHtml5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    /**
     * The textZoon argument is stored under the "textZoom" key that getJumpData reads.
     */
    public static void start(Context context, String url, String title, int textZoon) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AdvDetailHtml5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("textZoom", textZoon);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String title, int textZoom, int margin) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AdvDetailHtml5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("textZoom", textZoom);
        intent.putExtra("margin", margin);
        context.startActivity(intent);
    }

    /**
     * The content string takes priority over url in initView; url is only loaded if htmlData is
     * empty.
     */
    public static void start(Context context, String url, String htmlData, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AdvDetailHtml5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("content", htmlData);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    /**
     * Built when the activity is constructed, but it only receives callbacks after initView
     * attaches it, by which point pb and titleTt have been assigned.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {


        /**
         * webView 加载的进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress of 100 hides the bar; any lower value, for example 40, shows the bar at 40.
            if (newProgress >= 100) {
                pb.setVisibility(View.GONE);
            } else {
                pb.setProgress(newProgress);
                pb.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 加载html标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title is used only when no title extra was given, so a caller's title
            // is never overwritten.
            if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                titleTt.setText(title);
            }
        }

        /**
         * alert
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // An empty message goes to the default handling. Otherwise the alert is shown as an
            // app dialog and confirmed at once, so the script continues without waiting for the
            // dialog's button.
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            } else {
                GeneralUtils.showSingleDialog(AdvDetailHtml5Activity.this, "来自网页:" + url + "的提示", message, "确定");
                result.confirm();
                return true;
            }
        }

        /**
         * 多窗口的问题
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Hands the requesting WebView back as the new window, so a new-window request loads
            // into this same view. It returns false when the message carries no WebViewTransport.
            Object obj = resultMsg.obj;
            if (obj instanceof WebView.WebViewTransport) {
                // 把发起新窗口请求的WebView本身交给新窗口使用
                ((WebView.WebViewTransport) obj).setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }
            return false;
        }


        /**
         * 关闭 webView
         */
        @Override
        public void onCloseWindow(WebView window) {
            // A page script closing its window closes the whole activity.
            finish();
        }

        /**
         * 普通权限
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Location is refused for every origin, and retain is false, so the refusal is not
            // remembered and the prompt can come again.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {
        // http and https links load in this WebView; any other scheme (tel:, mailto:, app
        // schemes) is handed to the app that handles it. Returning true cancels the original
        // navigation.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转
            String scheme = Uri.parse(url).getScheme();
            // A URL with no scheme gives a null scheme and goes down the ACTION_VIEW branch.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            } else {
                try {
                    AdvDetailHtml5Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // 没有可以打开该链接的应用
                }
            }
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and the extras must be read
        // before initView uses textZoom, margin and content.
        setContentView(R.layout.activity_adv_detail_html5);
        getJumpData();
        initView();
    }


    @Override
    public void onBackPressed() {
        // Back steps through the page's history first; the screen closes only when there is
        // nothing left to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWebView) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWebView) {
            mWebView.onPause();
            // pauseTimers is global to all WebViews in the process, not just this one; onResume's
            // resumeTimers undoes it.
            mWebView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: detach from the parent, stop loading, disable scripts, blank the page
        // and drop both clients, then destroy. The field is set to null afterwards, so
        // onBackPressed and the resume and pause handlers skip the destroyed view.
        if (null != mWebView) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

}
