/*
 * Wraps an inflated layout holding a Lottie loading animation, an error panel and a ViewStub for
 * an empty-content panel, and switches among them. startLoading shows and plays the animation;
 * setNetLoadError swaps to the error panel, whose tap calls the reload listener and then
 * startLoading. showNoContentView inflates the empty panel on first use and updates its image and
 * text. The reload listener is cleared by stopLoading and on detach, so it must be set again
 * before the error panel reacts to taps.
 */
package com.telriro.commonlib.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.telriro.commonlib.R;

/**
 * 页面加载视图 包含加载动画、加载失败重新加载和无内容布局
 */
@SuppressLint("WrongConstant")
public class PageLoadingView extends FrameLayout {

    private LottieAnimationView iv_page_loading;
    private LinearLayout ll_load_error;
    private OnReLoadClickListener onReLoadClickListener;

    /**
     * Inflated from the ViewStub on the first showNoContentView(true, ...); null before that.
     */
    private View noContentView;

    public PageLoadingView(@NonNull Context context) {
        this(context,null);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_page_loading, this);
        iv_page_loading = findViewById(R.id.iv_page_loading);
        ll_load_error = findViewById(R.id.ll_load_error);
        // Does nothing until a reload listener is set; a tap calls it and then shows the loading
        // animation again.
        ll_load_error.setOnClickListener(v -> {
            if (onReLoadClickListener != null){
                onReLoadClickListener.click();
                startLoading();
            }
        });
    }

    /**
     * Stops the animation and drops the reload listener, so later taps on the error panel do
     * nothing until setOnReLoadClickListener is called again; visibility is left unchanged.
     */
    private void release(){
        if (iv_page_loading != null){
            iv_page_loading.cancelAnimation();
            iv_page_loading.clearAnimation();
        }

        if (onReLoadClickListener != null){
            onReLoadClickListener = null;
            ll_load_error.setOnClickListener(null);
        }
    }

    public void cancelLoading(){
        if (iv_page_loading != null && iv_page_loading.isAnimating())
            iv_page_loading.cancelAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * 将该加载视图先暂停
     */
    public void pauseLoading(){
        cancelLoading();
        // Hides the whole view; startLoading makes it visible again.
        setVisibility(GONE);
    }

    /**
     * 设置加载布局的背景color
     */
    public void setContentBackground(int color){
        findViewById(R.id.fl_load).setBackgroundColor(color);
    }

    /**
     * Needs noContentView to be inflated first, since it stays null until showNoContentView(true,
     * ...) runs.
     */
    public void setContentTextColor(int echoColor) {
        ((TextView) noContentView.findViewById(R.id.tv_content)).setTextColor(echoColor);
    }

    /**
     * Switches to the error state: animation stopped and hidden, error panel shown, and the
     * no-content view hidden if it exists.
     */
    public void setNetLoadError(){
        if (iv_page_loading.isAnimating()) iv_page_loading.cancelAnimation();
        iv_page_loading.setVisibility(GONE);
        ll_load_error.setVisibility(VISIBLE);
        if (noContentView != null) noContentView.setVisibility(GONE);
    }

    /**
     * Same precondition as setContentTextColor: the no-content view must already be inflated.
     */
    public void setNoContentViewBackground(int color) {
        noContentView.setBackgroundColor(color);
    }

    public interface OnReLoadClickListener {
        void click();
    }

    public void setOnReLoadClickListener(OnReLoadClickListener onReLoadClickListener) {
        this.onReLoadClickListener = onReLoadClickListener;
        // Reinstalls the click handler because release removes it.
        ll_load_error.setOnClickListener(v -> {
            if (this.onReLoadClickListener != null){
                this.onReLoadClickListener.click();
                startLoading();
            }
        });
    }

    /**
     * imageResId 为 -1 时不更改图片 text 为空时不更改文字
     */
    public void showNoContentView(boolean isShowNoContentView, int imageResId, String text) {
        // The ViewStub is inflated only once; a false argument before inflation does nothing.
        if (noContentView == null) {//创建
            if (isShowNoContentView) {//需要布局的显示
                noContentView = ((ViewStub) findViewById(R.id.vs_no_content)).inflate();
                if (imageResId != -1)
                    ((ImageView) noContentView.findViewById(R.id.iv_no_data)).setImageResource(imageResId);
                if (!TextUtils.isEmpty(text))
                    ((TextView) noContentView.findViewById(R.id.tv_content)).setText(text);
                iv_page_loading.setVisibility(GONE);
                ll_load_error.setVisibility(GONE);
                noContentView.setVisibility(VISIBLE);

                if (iv_page_loading.isAnimating()) iv_page_loading.cancelAnimation();
            }
        } else {
            // Reuses the inflated view; false hides only this panel and leaves the loading and
            // error views as they are.
            if (isShowNoContentView) {
                if (imageResId != -1)
                    ((ImageView) noContentView.findViewById(R.id.iv_no_data)).setImageResource(imageResId);
                if (!TextUtils.isEmpty(text))
                    ((TextView) noContentView.findViewById(R.id.tv_content)).setText(text);
                iv_page_loading.setVisibility(GONE);
                ll_load_error.setVisibility(GONE);
                noContentView.setVisibility(VISIBLE);

                if (iv_page_loading.isAnimating()) iv_page_loading.cancelAnimation();
            } else
                noContentView.setVisibility(GONE);
        }
    }

    /**
     * 开始加载数据
     */
    public void startLoading(){
        // Hides the error panel, shows the animation and this view, then plays; the reload tap
        // also goes through here.
        if (ll_load_error.getVisibility() == VISIBLE)
            ll_load_error.setVisibility(GONE);
        if (iv_page_loading.getVisibility() == GONE)
            iv_page_loading.setVisibility(VISIBLE);
        setVisibility(VISIBLE);

        iv_page_loading.playAnimation();
    }

    /**
     * 停止加载数据
     */
    public void stopLoading(){
        release();
    }
}
