/*
 * Shows the about screen. onCreate fills in the title, a long introduction and the installed
 * version name, adds a privacy-policy label to the rl_btn container, and makes this activity the
 * click listener. onClick then copies the tv_url or tv_email text to the clipboard, or opens the
 * privacy protocol screen.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
     * 将文本内容复制到剪贴板上，方便用户调用
     *
     * @param text 要复制的文本
     */
    private void copyToClipboard(String text) {
        // If the clipboard service is unavailable, the copy is skipped and no toast is shown.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            //复制文字到剪贴板
            ClipData mClipData = ClipData.newPlainText("Label", text);
            cmb.setPrimaryClip(mClipData);
            ToastUtil.show(AboutOurActivity.this, "☺ 内容已复制到剪贴板~");
        }
    }

    /**
     * 获取app版本号
     *
     * @return 版本名称，获取失败时为null
     */
    private String getAppVersion() {
        // Any failure, including a missing package entry, yields null instead of an exception.
        try {
            //获取包管理者对象
            PackageManager pm = AboutOurActivity.this.getPackageManager();
            //获取当前包信息
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            //获取版本名称
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only builds the intent; the caller must start it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AboutOurActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case looks the view up again and copies whatever text it shows at the moment of
            // the click.
            case R.id.tv_url:{
                TextView url=findViewById(R.id.tv_url);
                copyToClipboard(url.getText().toString());
                break;
            }
            case R.id.tv_email:{
                TextView email=findViewById(R.id.tv_email);
                copyToClipboard(email.getText().toString());
                break;
            }
            // Reached only because onCreate registers rl_btn after adding the label to it.
            case R.id.rl_btn: {
                GeneralUtils.gotoPrivacyProtocolActivity(AboutOurActivity.this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_our_layout);
        TextView versionCode = (TextView) findViewById(R.id.tv_version);
        // tv1 receives the multi-line introduction below, not an address, whatever the local name
        // says.
        TextView tvUrl = (TextView) findViewById(R.id.tv1);
        String str= "日语配音秀-配音学日语！是由示例公司推出的一款以动漫配音和日剧配音为载体的学习软件，本着趣味和实用相结合的原则，用户可以通过模仿动漫声优和日剧演员的对白来进行口语练习，可用自己的声音一键替代视频里演员声音，生成一个新的表演视频，并可转发分享到微信微博等渠道，展示自己、结识更多学友！\n" +
                "更为重要的是，用户还可以制作上传自己喜欢的配音素材！（详情请点击APP的“素材制作”按钮）\n" +
                "  除日语配音功能外，我们还为用户提供了系统的日语学习课程，从零基础的五十音图发音、日语初级中级、实用日语口语、高考日语、手机教日文打字等课程均有开设，可直接点击观看学习；并且我们还提供日语生活实用口语练习、日本电台节目、日语兴趣群组等实用学习功能，全方位提升你的日语水平！\n" +
                "主要功能如下：\n" +
                "1、日语动漫配音\n" +
                "2、热门日剧配音\n" +
                "3、在线合作配音\n" +
                "4、配音大赛的创建、比赛、评分\n" +
                "5、日语零基础课程\n" +
                "5、高考日语课程\n" +
                "6、生活口语句句练\n" +
                "7、日语电台听力节目\n" +
                "8、兴趣群聊\n" +
                "9、心情动态发布（图文+语音）";
        TextView title = findViewById(R.id.titleTt);
        tvUrl.setText(str);
        title.setText("关于我们");
        versionCode.setText(getAppVersion());
        // Both contact lines must be bound to this listener, or onClick never sees their ids.
        findViewById(R.id.tv_url).setOnClickListener(this);
        findViewById(R.id.tv_email).setOnClickListener(this);
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        // The privacy-policy label is built in code and placed inside rl_btn, so the click is
        // taken by the whole container, which holds the listener.
        TextView textView = new TextView(AboutOurActivity.this);
        textView.setText("隐私政策");
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.black_818597));
        rl_btn.addView(textView);
        rl_btn.setOnClickListener(this);
    }
}
