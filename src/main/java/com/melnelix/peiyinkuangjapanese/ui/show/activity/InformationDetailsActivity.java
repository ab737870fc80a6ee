/*
 * Shows one gossip news item in a WebView, loading the server's mobile page for the newsId passed
 * in the intent. A share button in the title bar posts the id to the news detail API; the reply
 * comes back through the handler as INIT_SHARE, and showShare opens the share kit with its title,
 * text, link and image. A GET_NEWS message instead renders the reply's HTML content locally
 * through setHtmlData. Back press and a rightward swipe on the page both go through
 * finishActivity, which starts IndexActivity first when the screen was opened from a push.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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

import app.store.JsonStore;

/**
 * 主要功能：花边新闻详情
 */

public class InformationDetailsActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Intent extra key for the news id, written by getJumpIntent and read by getIntentData.
     */
    private static final String NEW_ID = "newsId";
    /**
     * 跳转进来的时候携带的intent里面的key值，true为推送，false为常规跳转。
     */
    private static final String IS_PUSH = "isPush";

    private WebView webview;
    /**
     * HTML prefix and suffix, filled in by setHtmlData around the news content.
     */
    private String head;
    private String end;
    /**
     * Holds -1 when the extra is missing, and that value still goes into the page URL and the
     * share request.
     */
    private int newsId;
    /**
     * 是否为推送
     */
    private boolean isPush;

    /**
     * 标题栏笔字
     */
    private TextView tvTitle;
    /**
     * 转圈圈
     */
    private ProgressBar pb;

    public static Intent getJumpIntent(Context context, int newsId, boolean isPush) {
        Intent intent = new Intent(context, InformationDetailsActivity.class);
        intent.putExtra(NEW_ID, newsId);
        intent.putExtra(IS_PUSH, isPush);
        return intent;
    }

    /**============================================分享=========================================== */
    private static final int GET_NEWS = 1;
    /**
     * Handler message codes; 0 is kept for network errors, so these two must stay non-zero and
     * distinct.
     */
    private static final int INIT_SHARE = 2;
    /**
     * 显示分享佛
     */
    private RelativeLayout rlShare;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String for every code, including 0, where it is not used.
            String json = (String) msg.obj;
            switch (msg.what) {

                case GET_NEWS:
                    showNews(json);
                    break;
                case INIT_SHARE:
                    // With silent passed as false, showShare negates it and the share kit receives
                    // setSilent(true); a null platform leaves the platform list open.
                    showShare(getApplicationContext(), null, false, json);
                    break;
                case 0:
                    ToastUtil.show(InformationDetailsActivity.this, R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_details);
        // getIntentData must run before setData, which builds the URL from newsId, and setView
        // before setListener, which uses rlShare.
        getIntentData();
        setView();
        setListener();
        setData(newsId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Children are removed before destroy, and the field is cleared so the released WebView is
        // no longer referenced.
        webview.removeAllViews();
        webview.destroy();
        webview = null;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        newsId = intent.getIntExtra(NEW_ID, -1);
        isPush = intent.getBooleanExtra(IS_PUSH, false);
    }

    /**
     * 设置向右滑动事件
     */
    private float x = 0;
    /**
     * x and y hold the touch-down point, xm and ym the latest move point; the swipe check compares
     * the two pairs.
     */
    private float y = 0;
    private float xm = 0;
    private float ym = 0;

    private void setView() {
        //显示分享的布局
        rlShare = findViewById(R.id.rl_btn);
        // The share icon is added in code to the title bar's rl_btn, which is also the click
        // target handled in onClick.
        ImageView view = new ImageView(this);
        view.setImageResource(R.mipmap.icon_show_share_blue);
        rlShare.addView(view);


        tvTitle = (TextView) findViewById(R.id.titleTt);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvTitle.setText("花边新闻");
        webview = (WebView) findViewById(R.id.webview);

        // Distances are in the event's pixel coordinates. Worked example: down at x 100, last move
        // at x 400 and vertical drift 20 give 300 > 250 and 20 < 50, so the screen closes; a tap
        // with no move keeps xm equal to x and never closes it.
        int distance = 250;
        //250是滑动的距离，50是限制上下滑动距离
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        xm = x;
                        ym = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The up position itself is not used; only the last move point counts.
                        if (xm - x > distance) {
                            if (Math.abs(ym - y) < 50) {
                                finishActivity();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xm = event.getX();
                        ym = event.getY();
                        break;
                }
                // Returning false lets the WebView still receive every event, so scrolling and
                // links keep working while the swipe is tracked.
                return false;
            }
        });


        WebSettings webSetting = webview.getSettings();
        //对JS的支持
        webSetting.setJavaScriptEnabled(true);
        //解决弹窗问题
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // A wide viewport with overview mode fits the page to the screen width when it loads.
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setDefaultFixedFontSize(13);
        webSetting.setDefaultTextEncodingName("UTF-8");

        //设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 不保存表单数据
        webSetting.setSaveFormData(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again with the new value on any lower progress,
                // for example when another page starts loading.
                if (newProgress >= 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setProgress(newProgress);
                    pb.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void setListener() {
        rlShare.setOnClickListener(this);

    }

    private void setData(int newsId) {
        try {
            // loadUrl returns at once; load progress is then reported through the WebChromeClient
            // set in setView.
            String url = "https://api.dubnews.example/news/detail_wap/" + newsId + ".html";
            webview.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setHtmlData(String newsContent) {
        head = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta name=\"viewport\" " +
                "content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"/></head><body >";
        // The script shrinks each image whose inline style width is larger than the screen to
        // screen width minus 20, keeping the aspect ratio. It strips the last two characters of
        // the style value, so only inline "px" sizes are handled. For example, 1200 x 600 on a
        // 400-wide screen becomes 380 x 190. Without an inline height only the width is set, and the
        // height follows the ratio by itself.
        end = "<br/><br/></body><script>" +
                "var img = document.getElementsByTagName(\"img\");\n" +
                "                        var width = window.screen.width;\n" +
                "                        var height = window.screen.height;\n" +
                "                       for(var i=0,j=null==img?0:img.length;i<j;i++){\n" +
                "                            var clientWidth = img[i].style.width.substring(0,img[i].style.width.length-2);\n" +
                "\t\t\t\t\t\t\tif(clientWidth>width){\n" +
                "                            var clientHeight = img[i].style.height.substring(0,img[i].style.height.length-2);\n" +
                "                                img[i].style.width = width-20+\"px\";\n" +
                "\t\t\t\t\t\t\t\tif(clientHeight>0)img[i].style.height =(width-20)/(clientWidth/clientHeight)+\"px\";\n" +
                "\t\t\t\t\t\t\t}\n" +
                "                        } " +
                "</script></html>";
        // The script in end comes after the body content, so the images it resizes are already in
        // the document when it runs.
        String s = head + newsContent + end;

        // The base URL lets relative links and image paths in the content resolve against the API
        // host.
        webview.loadDataWithBaseURL("https://api.dubnews.example/", s, "text/html", "utf-8", null);

    }

    private void finishActivity() {
        // Back press and the swipe both land here; only a push launch also starts IndexActivity
        // before finishing.
        if (isPush) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * 处理花边新闻的JSON格式返回数据
     *
     * @param json
     */
    private void showNews(String json) {
        JsonStore jsonStore = new JsonStore(json);
        String rtCode = jsonStore.getRtCode();
        // Only the first entry of the out list is read, so a 0000 reply must carry at least one
        // entry; any other code shows the reply's note as a toast.
        if ("0000".equals(rtCode)) {
            Map<String, Object> map = (Map<String, Object>) jsonStore.getOutList().get(0);
            //新闻内容
            String newsContent = (String) map.get("newsContent");
            //新闻标题栏
            String newsTitle = (String) map.get("newsTitle");
            tvTitle.setText(newsTitle);
            setHtmlData(newsContent);
        } else {
            Toast.makeText(InformationDetailsActivity.this, jsonStore.getRtNote(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // rlShare is the only view registered with this listener, so any other id falls through to
        // default.
        switch (id) {
            case R.id.rl_btn:
                initShrae();
                break;
            default:
                break;
        }
    }

    public void initShrae() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("newsId", newsId);
            // The JSON body holds only newsId, and the reply reaches handler as message
            // INIT_SHARE; an exception while building or sending is only printed.
            HttpUtil.sendPost(jsonStore.toJson(),
                    "https://api.dubnews.example/api/app/news/detail",
                    handler, INIT_SHARE, getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShare(Context context, String platform, boolean silent, String json) {


        JsonStore jsonStore = new JsonStore(json);
        String rtCode = jsonStore.getRtCode();
        // On 0000 the share fields come from the reply's pojo values; any other code shows the
        // reply's note as a toast.
        if ("0000".equals(rtCode)) {
            String content = (String) jsonStore.getPojoValue("content");
            String title = (String) jsonStore.getPojoValue("title");
            String link = (String) jsonStore.getPojoValue("link");
            String image = (String) jsonStore.getPojoValue("image");

            // Every link given to the share kit gets a trailing '?', so a link L is shared as
            // 'L?', and the text is the content, a space, then that link; image is appended
            // straight to a fixed media host, so it needs to start with '/'.
            OnekeyShare oks = new OnekeyShare();

            //是否直接分享（不显示编辑页）
            oks.setSilent(!silent);

            // 指定平台
            if (platform != null) {
                oks.setPlatform(platform);
            }
            oks.addHiddenPlatform(Douyin.NAME);
            oks.addHiddenPlatform(Littleredbook.NAME);
            //自定义风格
            oks.setTheme(OnekeyShareTheme.CLASSIC);

            // 令编辑页面显示为Dialog模式
            oks.setDialogMode(true);

            // title标题，在印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用，否则可以不提供
            oks.setTitle(title);
            // titleUrl是标题的网络链接，仅在人人网和QQ空间使用，否则可以不提供
            oks.setTitleUrl(link + "?");
            // text是分享文本，所有平台都需要这个字段
            oks.setText(content + " " + link + "?");
            // imageUrl是图片的网络路径
            oks.setImageUrl("https://media.dubbing.example" + image);
            // url仅在微信（包括好友和朋友圈）中使用
            oks.setUrl(link + "?");
            // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
            oks.setSite("日语配音秀");
            // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
            oks.setSiteUrl("https://dubbing.example");

            // 启动分享GUI
            oks.show(context);

            return;
        } else {
            ToastUtil.show(InformationDetailsActivity.this, jsonStore.getRtNote());
        }
    }

}
