/*
 * Shows the about screen: onCreate fills the title, a fixed Chinese introduction and the installed
 * version name, then wires the URL view, the email view and a privacy-policy button to onClick.
 * Tapping the URL or email view copies that view's current text to the clipboard through
 * copyContent. Tapping the button row opens the privacy protocol screen through GeneralUtils.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

public class AboutOurActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Only builds the intent; the caller must start it.
     */
    public static Intent getJumpIntent(Context context){
        return new Intent(context,AboutOurActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_our_layout);

        TextView tv_version = findViewById(R.id.tv_version);
        TextView tv1 = findViewById(R.id.tv1);
        TextView titleTt = findViewById(R.id.titleTt);

        String content = "日语配音秀-配音学日语！是由示例软件工作室推出的一款以动漫配音和日剧配音为载体的学习软件，本着趣味和实用相结合的原则，用户可以通过模仿动漫声优和日剧演员的对白来进行口语练习，可用自己的声音一键替代视频里演员声音，生成一个新的表演视频，并可转发分享到微信微博等渠道，展示自己、结识更多学友！\n" +
                "更为重要的是，用户还可以制作上传自己喜欢的配音素材！（详情请点击APP的“素材制作”按钮）\n" +
                "  除日语配音功能外，我们还为用户提供了系统的日语学习课程，从零基础的五十音图发音、日语初级中级、实用日语口语、考试日语、手机教日文打字等课程均有开设，可直接点击观看学习；并且我们还提供日语生活实用口语练习、日本电台节目、日语兴趣群组等实用学习功能，全方位提升你的日语水平！\n" +
                "主要功能如下：\n" +
                "1、日语动漫配音\n" +
                "2、热门日剧配音\n" +
                "3、在线合作配音\n" +
                "4、配音大赛的创建、比赛、评分\n" +
                "5、日语零基础课程\n" +
                "6、高考日语课程\n" +
                "7、生活口语句句练\n" +
                "8、日语电台听力节目\n" +
                "9、兴趣群聊\n" +
                "10、心情动态发布（图文+语音）";
                tv1.setText(content);

        titleTt.setText("关于我们");

        // If the package lookup throws, getAppInfo returns null and the version view is given
        // null.
        String versionCode = getAppInfo();
        tv_version.setText(versionCode);

        findViewById(R.id.tv_url).setOnClickListener(this);
        findViewById(R.id.tv_email).setOnClickListener(this);

        // rl_btn is a container from the layout whose label is created here at runtime. The
        // listener is set on the container, so a tap anywhere in the row reaches onClick, not only
        // a tap on the text.
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("隐私政策");
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.black_818597));
        rl_btn.addView(textView);

        rl_btn.setOnClickListener(this);
    }



    /**
     * Looks up this app's own package info with flags 0. Any exception is swallowed and null is
     * returned instead.
     */
    private String getAppInfo() {
        try {
            String pkName = getPackageName();
            return getPackageManager().getPackageInfo(pkName,0).versionName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies content as a plain-text clip, then shows a toast. If the clipboard service is null,
     * nothing is copied and no toast appears.
     */
    private void copyContent(String content){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null){
            ClipData clipData = ClipData.newPlainText("Label",content);
            clipboard.setPrimaryClip(clipData);
            ToastUtil.show(AboutOurActivity.this,"☺ 内容已复制到剪贴板~");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_email:
                // The text is read again at click time, so what gets copied is whatever the view
                // currently displays.
                copyContent(((TextView)findViewById(R.id.tv_email)).getText().toString());
                break;
            case R.id.tv_url:
                copyContent(((TextView)findViewById(R.id.tv_url)).getText().toString());
                break;
            case R.id.rl_btn:
                GeneralUtils.gotoPrivacyProtocolActivity(AboutOurActivity.this);
                break;
        }
    }
}
