/*
 * Confirmation screen shown after the bind-email request succeeds. It sets its title and closes
 * itself when the back text is tapped.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;

public class ModifyEmailSuccessActivity extends BaseActivity {

    /**
     * Plain explicit intent with no extras; callers start it and may finish themselves, as
     * ModifyEmailActivity does.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ModifyEmailSuccessActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email_success);
        ((TextView) findViewById(R.id.titleTt)).setText("邮件发送成功");
        // Tapping this text only finishes the activity, returning to whatever screen lies beneath.
        TextView doubtText = (TextView) findViewById(R.id.tv_back);
        doubtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
