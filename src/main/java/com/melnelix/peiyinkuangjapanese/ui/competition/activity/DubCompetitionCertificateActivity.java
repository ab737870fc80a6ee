/*
 * Lets the user choose how many electronic certificates to attach, from 0 to 10, through an edit
 * field with subtract and add buttons, and shows them in an ElectronicCertificateView whose height
 * comes from the screen width. The starting count arrives as a string extra from start and is
 * shown in the field. The count is also kept in iCount, which the buttons step and the text
 * watcher resets after each edit. Saving reads the field text, not iCount, posts it as an
 * AddCertificateInfoEvent on the default EventBus and closes the screen, so the value reaches
 * event subscribers rather than coming back as an activity result.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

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

/**
 * 配音大赛电子奖状
 */
public class DubCompetitionCertificateActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private EditText edt_certificate_count;
    private ElectronicCertificateView ecf_certificate;
    private View iv_count_subtract;
    private View iv_count_add;

    /**
     * Numeric copy of the field: the buttons step it, and the watcher resets it from medalCount
     * after every edit.
     */
    private int iCount = 0;
    /**
     * Count as text: first the launch extra, then each value the watcher accepts or clamps.
     */
    private String medalCount;

    /**
     * A null context returns without starting anything; medalCount goes in as a string and
     * initView parses it later, so it must be digits or empty.
     */
    public static void start(Context context, String medalCount) {
        if (context == null)
            return;
        Intent intent = new Intent(context, DubCompetitionCertificateActivity.class);
        intent.putExtra("medalCount", medalCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_certificate);

        // The extra must be read before initView copies it into the field, and listeners are
        // attached afterwards, so that prefill does not run the text watcher.
        getJumpData();
        initView();
        setListener();
    }

    private void getJumpData() {
        if (getIntent() == null)
            return;

        medalCount = getIntent().getStringExtra("medalCount");
    }

    private void initView() {
        edt_certificate_count = findViewById(R.id.edt_certificate_count);
        ecf_certificate = findViewById(R.id.ecf_certificate);
        iv_count_subtract = findViewById(R.id.iv_count_subtract);
        iv_count_add = findViewById(R.id.iv_count_add);

        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("大赛奖状");

        // Puts a save label into the title bar's button slot; the click lands on rl_btn itself,
        // which onClick routes to save.
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("保存");
        textView.setTextSize(16);
        textView.setTextColor(GeneralUtils.getColors(R.color.black));
        rl_btn.addView(textView);
        rl_btn.setOnClickListener(this);

        // An empty or missing extra leaves the field as laid out and iCount at 0.
        if (!TextUtils.isEmpty(medalCount)) {
            edt_certificate_count.setText(medalCount);
            iCount = Integer.parseInt(medalCount);
        }

        GeneralUtils.setSelectionToEnd(edt_certificate_count);
        // The preview height is the screen width minus 38dp; for example, a 1080px-wide screen
        // where 38dp converts to 114px gives 966px.
        LayoutUtils.setLayoutHeight(ecf_certificate, ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38));
    }

    private void setListener() {
        iv_count_subtract.setOnClickListener(this);
        iv_count_add.setOnClickListener(this);

        edt_certificate_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field is allowed and leaves medalCount and iCount unchanged; save
                // treats empty text as 0.
                if (s.length() == 0)
                    return;

                String input = s.toString();
                int medalCountInt = Integer.parseInt(input);

                // setText here re-enters this watcher with the clamped text, which then takes the
                // else branch and updates medalCount and iCount again; typing 15 shows the toast,
                // rewrites the field to 10 and leaves iCount at 10.
                if (medalCountInt < 0) {
                    medalCount = "0";
                    edt_certificate_count.setText(medalCount);
                } else if (medalCountInt > 10) {
                    medalCount = "10";
                    ToastUtil.showToast("最大只能设置10个电子奖状!");
                    edt_certificate_count.setText(medalCount);
                } else
                    medalCount = input;

                iCount = Integer.parseInt(medalCount);

                // setText moves the cursor, so it is put back after the last digit.
                GeneralUtils.setSelectionToEnd(edt_certificate_count);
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
            case R.id.iv_count_subtract:
                // The new value goes through setText, so the watcher's 0 to 10 clamp applies: from
                // 0, a tap writes -1, which the watcher turns back into 0.
                if (iCount >= 0) {
                    iCount--;
                    edt_certificate_count.setText(String.valueOf(iCount));
                    GeneralUtils.setSelectionToEnd(edt_certificate_count);
                }
                break;
            case R.id.iv_count_add:
                // The upper bound is checked before stepping, so at 10 only the toast appears and
                // the field stays as it is.
                if (iCount == 10)
                    ToastUtil.showToast("最大只能设置10个电子奖状!");
                else {
                    iCount++;
                    edt_certificate_count.setText(String.valueOf(iCount));
                    GeneralUtils.setSelectionToEnd(edt_certificate_count);
                }
                break;
        }
    }

    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an input method is active and some view has focus,
        // because that view's window token is needed.
        if (imm != null && imm.isActive()) {
            if (getCurrentFocus() == null)
                return;
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void save() {
        hideKeyBorad();

        // Empty text is saved as "0", and the parsed number is turned back into a string, so "07"
        // is posted as "7".
        String input = edt_certificate_count.getText().toString().trim();
        int num = TextUtils.isEmpty(input) ? 0 : Integer.parseInt(input);

        AddCertificateInfoEvent addCertificateInfoEvent = new AddCertificateInfoEvent(String.valueOf(num));
        // The event is posted before finish, so subscribers get the count as this screen closes.
        EventBus.getDefault().post(addCertificateInfoEvent);
        finish();
    }

}
