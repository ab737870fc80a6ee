/*
 * Shows a screen with two rows, privacy policy and terms of service, each opening the in-app web
 * page activity with the matching URL resource. onCreate must inflate the layout before
 * initListener, because the listeners are attached by looking up the row ids.
 */
package com.melnelix.peiyinkuangjapanese.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

public class TermsServicePrivacyPolicyActivity extends BaseWhiteStatusActivity {

    /**
     * Starts this screen from any Context; it passes no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TermsServicePrivacyPolicyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each row opens AdvDetailHtml5Activity with a URL from a string resource and a fixed page title.
     */
    protected void initListener() {
        // Each URL is read from resources when the row is tapped, not when the listener is
        // attached.
        findViewById(R.id.ll_privacy_protocol)
                .setOnClickListener(v -> AdvDetailHtml5Activity.start(this, GeneralUtils.getString(R.string.privacyProtocol), "《隐私政策》"));
        findViewById(R.id.ll_terms_service)
                .setOnClickListener(v -> AdvDetailHtml5Activity.start(this, GeneralUtils.getString(R.string.user_agreement), "《服务条款》"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service_privacy_policy);
        initListener();
    }
}
