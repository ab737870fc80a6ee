/*
 * Bottom popup with confirm and cancel buttons. Both buttons dismiss it, and confirm then calls
 * the optional listener. show dims the background to 0.7, and the dismiss listener set in init
 * restores full opacity, so any dismissal undoes the dimming.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

public class DoubleChoicePopupWind  extends PopupWindow implements View.OnClickListener {
    public interface OnItemClickListener {
        void onClick();
    }
    private Context mContext;
    /**
     * Optional; it can be given in the constructor or later through setClickListener, which
     * replaces it.
     */
    private OnItemClickListener clickListener;

    public DoubleChoicePopupWind(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DoubleChoicePopupWind(Context context, OnItemClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        mContext = context;
        init();
    }

    @SuppressLint("WrongConstant")
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the popup is left with no content, size or dismiss handling.
        if (inflater == null) return;
        View content = inflater.inflate(R.layout.popupwind_double_select_dialog, null);
        initView(content);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popupstyle_bottom);
        setFocusable(true);
        //背景设为透明
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(() -> {
            //修改画布透明度(设置为不透明)
            PopUpWindowUtil.setBackgroundAlpha(mContext,1.0f);
        });
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler, so each is identified by its view id.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Dismissing first means the dismiss listener has already restored full opacity
                // when the callback runs.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick();
                }
                break;
            default:
                break;
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void show(View view) {
        // A null anchor leaves the background undimmed and shows nothing.
        if (view == null) return;
        // Dimming happens before showing; the matching restore comes only from the dismiss
        // listener.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
