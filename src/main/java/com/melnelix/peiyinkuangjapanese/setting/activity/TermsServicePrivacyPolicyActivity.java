/*
 * Lists two legal documents and opens each in Html5Activity when its row is tapped; onCreate sets
 * the layout and then binds the two rows.
 */
package com.melnelix.peiyinkuangjapanese.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.Html5Activity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

/**
 * 服务条款和隐私保护
 */
public class TermsServicePrivacyPolicyActivity extends BaseWhiteStatusActivity {

    /**
     * 隐私协议
     */
    private void openPrivacyProtocol(View view) {
        // The first argument is the privacy protocol address from string resources, the second the
        // page title.
        Html5Activity.open(TermsServicePrivacyPolicyActivity.this, GeneralUtils.getString(R.string.privacyProtocol), "《隐私政策》");
    }

    /**
     * 用户协议
     */
    private void openUserAgreement(View view) {
        // Same pattern with the user agreement address and the title 《服务条款》.
        Html5Activity.open(TermsServicePrivacyPolicyActivity.this, GeneralUtils.getString(R.string.user_agreement), "《服务条款》");
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, TermsServicePrivacyPolicyActivity.class);
        context.startActivity(starter);
    }

    protected void bindClickListeners() {
        findViewById(R.id.ll_privacy_protocol).setOnClickListener(v -> openPrivacyProtocol(v));
        findViewById(R.id.ll_terms_service).setOnClickListener(v -> openUserAgreement(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service_privacy_policy);
        // Must run after setContentView, because both rows are looked up in that layout.
        bindClickListeners();
    }
}
