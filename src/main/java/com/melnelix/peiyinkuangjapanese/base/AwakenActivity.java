/*
 * Handles VIEW intents such as links: reads query parameters from the URI, opens at most one
 * target screen and then finishes itself. Parameters are checked in a fixed order: videoId, dubId,
 * courseId, newId, main. The first non-empty one wins, so a link with both videoId and dubId opens
 * only the video. A link with none of them opens the welcome screen, and a non-empty main other
 * than "start" opens nothing.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.InformationDetailsActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.WelcomeActivity;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

public class AwakenActivity  extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awaken);
        // 1. 获取启动的 Intent
        Intent intent = getIntent();
        // 2. 如果 Action 是 View
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            // 3、 根据数据类型，类名，或者其它自定义规则，执行相关操作
            Uri uri = intent.getData();
            // A VIEW intent without data, or a launch with any other action, goes straight to
            // finish and opens nothing.
            if(uri != null){
                // 查询参数
                String videoId = uri.getQueryParameter("videoId");
                String dubId = uri.getQueryParameter("dubId");
                String courseId = uri.getQueryParameter("courseId");
                String newId = uri.getQueryParameter("newId");
                String main = uri.getQueryParameter("main");
                if (videoId != null && !"".equals(videoId)){
                    LogUtil.i("videoId:" + videoId);
                    startActivity(VideoDetailActivity.getJumpIntent(AwakenActivity.this, videoId, true));
                }else if (dubId != null && !"".equals(dubId)){
                    LogUtil.i("dubId:" + dubId);
                    startActivity(UserDubVideoDetailActivity.getJumpIntent(AwakenActivity.this, dubId, true));
                }else if (courseId != null && !"".equals(courseId)){
                    LogUtil.i("courseId:" + courseId);
                    startActivity(CourseIntroduceActivity.getJumpIntent(AwakenActivity.this, courseId, true));
                }else if (newId != null && !"".equals(newId)){
                    LogUtil.i("newId:" + newId);
                    // newId must be a decimal integer; otherwise nothing is opened.
                    try {
                        // Integer.parseInt also rejects values outside the int range, such as
                        // 3000000000, so those are only logged.
                        startActivity(InformationDetailsActivity.getJumpIntent(AwakenActivity.this, Integer.parseInt(newId), true));
                    } catch (NumberFormatException e) {
                        LogUtil.i("newId is not an integer:" + newId);
                    }
                }else if (main != null && !"".equals(main)){
                    LogUtil.i("main:" + main);
                    if ("start".equals(main)) {
                        Intent intentStart = new Intent(AwakenActivity.this, WelcomeActivity.class);
                        startActivity(intentStart);
                    }
                }else{
                    Intent intentStart = new Intent(AwakenActivity.this, WelcomeActivity.class);
                    startActivity(intentStart);
                }
            }
        }
        // Reached on every path, so this activity never stays in the back stack under the screen
        // it opened.
        finish();
    }
}
