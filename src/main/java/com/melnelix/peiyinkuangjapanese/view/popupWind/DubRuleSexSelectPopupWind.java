/*
 * Bottom sheet for choosing a role's sex. ruleSex holds "0" for woman or "1" for man and is passed
 * to the listener on confirm. The constructor builds and wires the views, then applies the initial
 * value so the matching option shows as selected. Tapping an option only updates ruleSex and the
 * selected states; the window stays open until OK or cancel.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

/**
 * 选择角色性别
 */
public class DubRuleSexSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private LinearLayout ll_sex_man;
    private LinearLayout ll_sex_woman;
    private TextView tv_cancel;
    private TextView tv_ok;
    private OnBtnClickListener clickListener;
    /**
     * Starts as the value passed in and is changed only by showViewState when it receives "0" or
     * "1".
     */
    private String ruleSex;

    public DubRuleSexSelectPopupWind(Context context, String ruleSex) {
        super(context);
        this.context = context;
        this.ruleSex = ruleSex;
        init();
        // Must run after init, since it uses the option views that initView looks up.
        showViewState(ruleSex);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_rule_sex_select, null);
        initView(contentView);
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context, 1f);
        });
    }

    private void initView(View contentView) {
        ll_sex_man = contentView.findViewById(R.id.ll_sex_man);
        ll_sex_woman = contentView.findViewById(R.id.ll_sex_woman);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_ok = contentView.findViewById(R.id.tv_ok);
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        ll_sex_man.setOnClickListener(this);
        ll_sex_woman.setOnClickListener(this);
    }

    /**
     * An empty value returns with no change, and a value other than "0" or "1" also leaves both
     * the field and the views untouched. This keeps the two options mutually exclusive.
     */
    private void showViewState(String ruleSex) {
        if (TextUtils.isEmpty(ruleSex)) {
            return;
        }
        if ("0".equals(ruleSex)) {
            this.ruleSex = ruleSex;
            ll_sex_woman.setSelected(true);
            ll_sex_man.setSelected(false);
        } else if ("1".equals(ruleSex)) {
            this.ruleSex = ruleSex;
            ll_sex_man.setSelected(true);
            ll_sex_woman.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sex_man:
                showViewState("1");
                break;
            case R.id.ll_sex_woman:
                showViewState("0");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // OK needs a non-empty ruleSex. Otherwise it shows a toast and leaves the window
                // open.
                if (TextUtils.isEmpty(ruleSex)) {
                    ToastUtil.showToast("请选择一个角色性别!");
                    return;
                }
                if (clickListener != null) {
                    clickListener.onClick(ruleSex);
                }
                dismiss();
                break;
        }
    }

    /**
     * Call before the user presses OK; if it is unset, OK just dismisses.
     */
    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void show(View parent) {
        // Dims the background before showing, unlike the other sheets, which dim after.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
