/*
 * Shows a confirmation screen after the email bind request succeeds, with a fixed title and a back
 * text that only closes this screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;

/**
 * 绑定邮箱成功界面
 */

public class ModifyEmailSuccessActivity extends BaseActivity {

    public static Intent getJumpIntent(Context context) {
        return new Intent(context, ModifyEmailSuccessActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email_success);

        TextView tvTitle = findViewById(R.id.titleTt);
        tvTitle.setText("邮件发送成功");

        // The back text only calls finish; ModifyEmailActivity has already finished itself, so
        // this returns to the screen that opened the email form.
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
