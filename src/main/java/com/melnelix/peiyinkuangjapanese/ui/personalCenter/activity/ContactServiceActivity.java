/*
 * Shows customer-service contact details. Tapping any of tv1, tv2 or tv4 copies that view's own
 * text to the clipboard.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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

/**
 * 联系客服
 */

public class ContactServiceActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private TextView tv1;
    private TextView tv2;
    private TextView tv4;

    public static Intent getJumpIntent(Context context) {
        return new Intent(context,ContactServiceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_service);
        // setView must run first, because setListener uses the views it binds.
        setView();
        setListener();

    }


    private void setListener() {
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv4.setOnClickListener(this);
    }

    private void setView() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv4 = (TextView) findViewById(R.id.tv4);
        ((TextView)findViewById(R.id.titleTt)).setText("联系客服");
    }



    /**
     * Casts v to TextView, which holds for all three registered views. If the clipboard service is
     * null, nothing is copied and copyContent shows no toast.
     */
    private void copyContent(View v){
        TextView textView = (TextView) v;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null){
            ClipData clipData = ClipData.newPlainText("Label",textView.getText().toString());
            clipboard.setPrimaryClip(clipData);
            ToastUtil.showToast("复制成功!");
        }
    }

    @Override
    public void onClick(View v) {
        // After a successful copy two toasts are requested: copyContent's own and this one. This
        // one is shown even when the clipboard was unavailable.
        copyContent(v);
        ToastUtil.show(ContactServiceActivity.this,"内容已复制到剪贴板~");
    }
}
