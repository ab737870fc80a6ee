/*
 * Lets the user pick how many electronic certificates to award, from 0 to 10, and returns the
 * number by posting an AddCertificateInfoEvent before closing. The count field and the text box
 * mirror each other: the plus and minus buttons write count into the box, and the text watcher
 * clamps whatever is in the box and copies it back into count and medalCount. A starting value can
 * arrive in the "medalCount" extra.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.AddCertificateInfoEvent;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.ElectronicCertificateView;

import org.greenrobot.eventbus.EventBus;

public class DubCompetitionCertificateActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Text of the current value, filled from the extra and then rewritten by the text watcher.
     */
    private String medalCount;

    private void loadMedalCount() {
        if (getIntent() == null) return;
        medalCount = getIntent().getStringExtra("medalCount");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_certificate);
        loadMedalCount();
        initView();
        setListener();
    }

    /**
     * Starts at 0 and is set from medalCount in initView; it keeps the last valid value when the
     * box is cleared.
     */
    private int count = 0;


    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            // With no focused view there is no window token to hide the keyboard from.
            if (this.getCurrentFocus() == null)
                return;
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void save() {
        hideKeyboard();
        String countText = countInput.getText().toString().trim();
        // An empty box falls back to count; for example, clearing the box after count was 5 posts
        // "5", since the watcher returns early on empty text.
        int parseInt = TextUtils.isEmpty(countText) ? count : Integer.parseInt(countText);
        EventBus.getDefault().post(new AddCertificateInfoEvent(String.valueOf(parseInt)));
        finish();
    }

    public static void start(Context oct, String medalCount) {
        if (oct == null) return;
        Intent intent = new Intent(oct, DubCompetitionCertificateActivity.class);
        intent.putExtra("medalCount", medalCount);
        oct.startActivity(intent);
    }

    private EditText countInput;
    private ElectronicCertificateView certificateView;
    private View subtractButton, addButton;

    private void initView() {
        countInput = findViewById(R.id.edt_certificate_count);
        certificateView = findViewById(R.id.ecf_certificate);
        subtractButton = findViewById(R.id.iv_count_subtract);
        addButton = findViewById(R.id.iv_count_add);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("大赛奖状");
        RelativeLayout btnFl = findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("保存");
        textView.setTextSize(16);
        textView.setTextColor(GeneralUtils.getColors(R.color.black));
        btnFl.addView(textView);
        btnFl.setOnClickListener(this);
        // Without an extra the box stays empty and count stays 0.
        if (!TextUtils.isEmpty(medalCount)) {
            countInput.setText(medalCount);
            count = Integer.parseInt(medalCount);
        }
        GeneralUtils.setSelectionToEnd(countInput);
        // The certificate's height follows the screen width minus 38dp, so it scales with the
        // device.
        LayoutUtils.setLayoutHeight(certificateView, ((ScreenUtils.getScreenWidth()) - DensityUtil.dip2px(this, 38)));
    }

    private void setListener() {
        subtractButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is left alone, so count keeps its previous value.
                if (s.length() == 0) return;
                String ss = s.toString();
                int pp = Integer.parseInt(ss);
                if (pp < 0) {
                    medalCount = "0";
                    countInput.setText(medalCount);
                } else if (pp > 10) {
                    medalCount = "10";
                    ToastUtil.showToast("最大只能设置10个电子奖状!");
                    countInput.setText(medalCount);
                } else medalCount = ss;
                DubCompetitionCertificateActivity.this.count = Integer.parseInt(medalCount);
                // setText moves the cursor to the start, so it is put back at the end after each
                // rewrite.
                GeneralUtils.setSelectionToEnd(countInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn:
                save();
                break;
            case R.id.iv_count_add:
                // At the limit a toast is shown instead of going to 11.
                if (count == 10)
                    ToastUtil.showToast("最大只能设置10个电子奖状!");
                else {
                    countInput.setText(String.valueOf(++count));
                    GeneralUtils.setSelectionToEnd(countInput);
                }
                break;
            case R.id.iv_count_subtract:
                if (count >= 0) {
                    // The new text passes through the watcher, which clamps it; from count 0 the
                    // box gets "-1", the watcher writes "0" back, and count returns to 0.
                    countInput.setText(String.valueOf(--count));
                    GeneralUtils.setSelectionToEnd(countInput);
                }
                break;
        }
    }

}
