/*
 * Shows a bottom sheet with a text box for an error report and hands the entered text back through
 * OnCallBack. initView wires the counter, cancel and submit, then init configures the window for
 * keyboard input. The dismiss listener set in init runs for every close: it calls onDismiss and
 * restores the background dimmed by show.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

public class DubReportPopupWind extends PopupWindow {
    private Context context;
    private OnCallBack callBack;
    private View contentView;

    public DubReportPopupWind(Context context, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popuwind_dud_report, null);
        initView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and in INPUT_METHOD_NEEDED mode so the EditText can take the soft keyboard.
        // ADJUST_RESIZE lets the window resize to stay above it.
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        // Set after initView has run, so this replaces the listener set there. Without it
        // onDismiss would never be called.
        setOnDismissListener(() -> {
            if (null != callBack) {
                callBack.onDismiss();
            }
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
        });
        // Replaces the cancel handler from initView; both only dismiss.
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        TextView tv_submit = contentView.findViewById(R.id.tv_submit);
        EditText edt_dec = contentView.findViewById(R.id.edt_dec);
        TextView tv_count = contentView.findViewById(R.id.tv_count);
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
        edt_dec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left out of 300; for example 12 typed characters give
                // "288/300".
                int length = 300 - s.length();
                tv_count.setText(length + "/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        tv_submit.setOnClickListener(v -> {
            String dec = edt_dec.getText().toString();
            // Empty text shows a toast and returns, so the window stays open.
            if (TextUtils.isEmpty(dec)) {
                ToastUtil.showToast("请填写纠错内容!");
                return;
            }
            if (null != callBack) {
                // onSubmit runs before dismiss, so the callback sees onSubmit first and then
                // onDismiss.
                callBack.onSubmit(dec);
            }
            dismiss();
        });
    }


    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    public interface OnCallBack {
        void onSubmit(String dec);

        void onDismiss();
    }
}
