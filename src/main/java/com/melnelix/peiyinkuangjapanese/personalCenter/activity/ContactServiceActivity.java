/*
 * Shows the contact-service screen. The three text views bound in bindViews all share onClick,
 * which copies the clicked view's text to the clipboard and shows a toast. setListener must run
 * after bindViews, because it uses the fields that method fills.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

public class ContactServiceActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    private TextView firstContactView;
    private TextView secondContactView;
    private TextView fourthContactView;
    /**
     * 将要复制的内容放到剪切板，方便用户调用
     *
     * @param v 被点击的文本控件
     */
    private void copyTextToClipboard(View v) {
        // The cast holds only because setListener registers this listener on TextViews alone.
        TextView v1 = (TextView) v;
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            //复制文字到剪贴板
            ClipData mClipData = ClipData.newPlainText("Label", v1.getText().toString());
            cmb.setPrimaryClip(mClipData);
            // This toast appears only when the clipboard service exists; onClick then shows its
            // own toast in every case.
            ToastUtil.showToast("复制成功!");
        }
    }
    /**
     * Builds the intent only; starting it is left to the caller.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ContactServiceActivity.class);
        return intent;
    }


    private void bindViews() {
        firstContactView = (TextView) findViewById(R.id.tv1);

        secondContactView = (TextView) findViewById(R.id.tv2);

        fourthContactView = (TextView) findViewById(R.id.tv4);

        ((TextView)findViewById(R.id.titleTt)).setText("联系客服");
    }

    private void setListener(){
        firstContactView.setOnClickListener(this);
        secondContactView.setOnClickListener(this);
        fourthContactView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        copyTextToClipboard(v);
        ToastUtil.show(ContactServiceActivity.this, "内容已复制到剪贴板~");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_service);
        bindViews();
        setListener();
    }

}
