/*
 * Provides a template for bottom-anchored popups. A subclass supplies the layout id and the
 * initView, setListener and loadData steps, and init() runs them in that order around inflating
 * the content and sizing the window to full width and wrapped height. The constructor does not
 * call init(), so a subclass calls it once its own fields are ready.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;

public abstract class BasePopupWind extends PopupWindow {
    protected Context context;
    protected View contentView;

    public BasePopupWind(Context context) {
        super(context);
        this.context = context;
    }
    @LayoutRes
    public abstract int inflateView();

    public abstract void setListener();

    public abstract void initView(View view);

    public abstract void loadData();

    public Context getContext(){
        return context;
    }

    /**
     * Returns without building anything when no LayoutInflater is available, leaving contentView
     * null.
     */
    protected void init(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(inflateView(),null);
        initView(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setBackgroundDrawable(new ColorDrawable(0));
        setListener();
        loadData();
    }

    /**
     * Dims the host to 0.7 alpha. No dismiss listener is set in this class, so a subclass that
     * wants the background restored registers its own.
     */
    public void show(View view){
        showAtLocation(view, Gravity.BOTTOM,0,0);
        PopUpWindowUtil.setBackgroundAlpha(context,0.7f);
    }

}
