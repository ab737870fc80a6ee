/*
 * Shows one gossip news item in a WebView and lets the user share it. onCreate reads the news ID
 * and push flag, configures the WebView and its progress bar, then loads the news page built from
 * that ID. Tapping the share container posts a detail request for the same ID. Its reply reaches
 * messageHandler as message 2, which opens the share panel. The handler also turns message 1 into
 * a title and inline HTML body, and message 0 into a network-error toast. The system back key and
 * a rightward swipe on the page both leave through goBack.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.Map;

import network.ApiResponse;

/**
 * 花边新闻详情界面
 */
public class InformationDetailsActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleText;

    private String htmlHead;
    private String htmlTail;

    private int newsId; //新闻ID

    private boolean isPush; //获取是否是推送过来的新闻

    private RelativeLayout shareContainer;

    /**
     * Every branch casts msg.obj to String first. The share request below passes 2 as its message
     * code, which is why its reply lands in the share branch.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String response = (String) msg.obj;

            switch (msg.what) {
                case 0: {
                    ToastUtil.show(InformationDetailsActivity.this, R.string.network_error);
                    break;
                }
                case 1: { //获取新闻详情
                    handleDetailResponse(response);
                    break;
                }
                case 2: { //请求分享链接成功
                    shareNews(getApplicationContext(), null, false, response);
                    break;
                }
            }
        }
    };

    /**
     * The down and last positions together describe one gesture; the touch listener compares them
     * on finger-up to detect a swipe back.
     */
    private float downX = 0; //按下的坐标X
    private float downY = 0; //按下的坐标Y

    private float lastX = 0; //抬起前的坐标X
    private float lastY = 0; //抬起前的坐标Y


    /**
     * A news item opened from a push has no screen behind it, so the index screen is started
     * before finishing.
     */
    private void goBack() {
        if (isPush) {
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing newsId extra yields -1, and that value is still used to build the page address
        // and the share request.
        newsId = intent.getIntExtra("newsId", -1);
        isPush = intent.getBooleanExtra("isPush", false);
    }

    /**
     * 创建Intent实例
     *
     * @param newsId 新闻ID
     * @param isPush 是否是推送新闻
     * @return Intent
     */
    public static Intent createIntent(Context context, int newsId, boolean isPush) {
        // These keys must match the ones readIntentExtras reads.
        Intent intent = new Intent(context, InformationDetailsActivity.class);
        intent.putExtra("newsId", newsId); //新闻ID
        intent.putExtra("isPush", isPush); //是否推送
        return intent;
    }


    /**
     * 加载新闻网页
     */
    private void loadNewsUrl(int newsId) {
        // Any exception from loading is printed and swallowed, which leaves the page blank rather
        // than crashing.
        try {
            webView.loadUrl("https://api.newsapp.example/news/detail_wap/" + newsId + ".html");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * webview解析出后台返回的文本html  标签
     */
    private void loadContentHtml(String content) {
        // The viewport meta fixes the scale at 1 and disables user scaling, so the content lays
        // out at device width.
        htmlHead = "<!DOCTYPE html>" +
                "<html lang=\"zh-CN\">" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"/>" +
                "</head>" +
                "<body >";

        // The script reads each img's inline style width minus its last two characters ("px"). If
        // that width exceeds the screen width, it shrinks the image to screen width minus 20 and
        // scales the height by the inline ratio. For example, on a 360-wide screen a 720px x 480px
        // image becomes 340px x 226.67px. An img with no inline width gives an empty string, which
        // compares as 0 and is left alone.
        htmlTail = "<br/><br/></body>" +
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
                "                        } </script>" +
                "</html>";
        String newContent = htmlHead + content + htmlTail;
        // The base URL makes relative links and image paths inside the content resolve against the
        // API host.
        webView.loadDataWithBaseURL("https://api.newsapp.example/", newContent, "text/html", "utf-8", null);

    }

    private void initViews() {

        shareContainer = findViewById(R.id.rl_btn);
        // The share icon is added in code; clicks are caught by its container, which setListener
        // registers.
        ImageView shareImage = new ImageView(this);
        shareImage.setImageResource(R.mipmap.icon_show_share_blue);
        shareContainer.addView(shareImage);

        titleText = (TextView) findViewById(R.id.titleTt);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        titleText.setText("花边新闻");
        webView = ((WebView) findViewById(R.id.webview));
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A swipe counts as "back" when the finger ends more than 250px right of where it
                // went down and drifts less than 50px vertically. For example, down at (100,400)
                // and last at (400,430) gives dx 300 and dy 30, so goBack runs.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: { //按下时获取坐标
                        downX = event.getX();
                        downY = event.getY();
                        lastX = downX;
                        lastY = downY;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: { //移动时记录坐标
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: { //抬起时判断是否右滑返回
                        if ((lastX - downX) > 250 &&
                                Math.abs(lastY - downY) < 50) {
                            goBack();
                        }
                        break;
                    }
                }
                // Returning false lets the WebView still receive every touch for scrolling and
                // links.
                return false;
            }
        });

        //对Webview进行配置和初始化
       WebSettings webSettings = webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        // NARROW_COLUMNS together with wide viewport and overview mode fits wide pages to the
        // screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        //允许webview对文件的操作
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultFixedFontSize(13);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置WebView缓存的使用
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //不保存表单数据
        webSettings.setSaveFormData(false);
        //解决图片不显示(5.0及以上版本)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setting only exists from API 21, hence the version check; it lets http images
            // load inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //https、http混合图片时能显示
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        // Installs the WebChromeClient that drives the progress bar, so it must run after
        // progressBar is bound.
        updateProgress();
    }

    /**
     * 解析新闻请求返回
     */
    private void handleDetailResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        String code = apiResponse.getCode();
        // Only this response code counts as success; any other code shows the server's message as
        // a toast.
        if ("0000".equals(code)) {
            // Expects the data list to hold at least one element, a map carrying newsContent and
            // newsTitle.
            Map map = (Map) apiResponse.getData().get(0);
            String newsContent = (String) map.get("newsContent");
            String title = (String) map.get("newsTitle");
            titleText.setText(title);
            loadContentHtml(newsContent);
        } else {
            String msg = apiResponse.getMessage();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开分享面板
     */
    private void shareNews(Context context, String platformToShare, boolean showContentEdit, String name) {

        // The name argument carries the raw JSON reply of the detail request; its content, title,
        // link and image fields feed the share panel.
        ApiResponse response = new ApiResponse(name);
        String code = response.getCode();
        if ("0000".equals(code)) {
            String content = (String) response.get("content");
            String title = (String) response.get("title");
            String link = (String) response.get("link");
            String image = (String) response.get("image");


            OnekeyShare oks = new OnekeyShare();

            // Silent mode is the inverse of showContentEdit; the only caller here passes false.
            oks.setSilent(!showContentEdit);
            // A null platform leaves the choice of target to the user in the panel.
            if (platformToShare != null) {
                oks.setPlatform(platformToShare);
            }

            //隐藏抖音，小红书
            oks.addHiddenPlatform(Douyin.NAME);
            oks.addHiddenPlatform(Littleredbook.NAME);

            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.setDialogMode(true);


            //分享标题
            oks.setTitle(title);

            // 标题链接
            oks.setTitleUrl(link + "?");
            // 分享文本
            oks.setText(content + " " + link + "?");
            // 网络图片的url
            oks.setImageUrl("https://media.dubshow.example" + image);
            // 分享链接
            oks.setUrl(link + "?");
            // 网站名称
            oks.setSite("日语配音秀");
            // 网站地址
            oks.setSiteUrl("https://dubshow.example");

            oks.show(context);


        } else {
            String msg = response.getMessage();
            ToastUtil.show(this, msg);
        }

    }

    /**
     * 请求花边新闻详情，返回后打开分享面板
     */
    public void requestNewsDetail() {
        // Sends newsId as a JSON POST body; the reply is delivered to messageHandler with code 2,
        // not returned here.
        try {
            ApiResponse request = new ApiResponse();
            request.put("newsId", newsId);
            //发起网络请求，获取分享信息
            HttpUtil.sendPost(request.toJson(), "https://api.newsapp.example/api/app/news/detail",
                    messageHandler, 2, F());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        shareContainer.setOnClickListener(this);
    }

    /**
     * 更新进度条
     */
    private void updateProgress() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and shown again for any lower value,
                // so it reappears for each new page load.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    @Override
    public void onBackPressed() {
       // Sends the system back key through the same push-aware exit as the swipe gesture.
       goBack();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // rl_btn is the only id registered, so every click here starts the share request.
            case R.id.rl_btn: {
                this.requestNewsDetail();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_details);

        //阅读Intent传递过来的参数
        readIntentExtras();

        //初始化控件
        initViews();

        //设置监听事件
        setListener();

        //加载新闻网页
        loadNewsUrl(newsId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy; the field is then nulled so no later call
        // reaches the destroyed WebView.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
