/*
 * Shows one of three states over page content: a Lottie loading animation, a tappable load-error
 * panel, or a lazily inflated no-content panel. startLoading shows the animation, setNetLoadError
 * and showNoContentView replace it with their panel, and pauseLoading hides the whole view.
 * Tapping the error panel calls the listener and restarts loading. Detaching or stopLoading stops
 * the animation and drops the listener.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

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
import com.melnelix.peiyinkuangjapanese.R;

/**
 * @decs: 页面的加载控件
 */
@SuppressLint("WrongConstant")
public class PageLoadingView extends FrameLayout {

    private LottieAnimationView iv_page_loading;
    private LinearLayout ll_load_error;
    /**
     * Null until showNoContentView first runs with hasContent true; setContentTextColor and
     * setNoContentViewBackground dereference it, so they need that call first.
     */
    private View noContentView;
    private OnReLoadClickListener onReLoadClickListener;

    public PageLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Inflates the layout as children of this FrameLayout, which the findViewById calls below
        // depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_page_loading, this);

        iv_page_loading = findViewById(R.id.iv_page_loading);
        ll_load_error = findViewById(R.id.ll_load_error);
        ll_load_error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, not even restarting the animation.
                if(onReLoadClickListener!=null){
                    onReLoadClickListener.click();
                    startLoading();
                }
            }
        });
    }

    /**
     * 释放资源
     */
    private void release() {
        if (iv_page_loading != null) {
            iv_page_loading.cancelAnimation();
            iv_page_loading.clearAnimation();
        }
        if(onReLoadClickListener!=null){
            onReLoadClickListener = null;
        }
    }

    /**
     * 取消动画
     */
    public void cancelLoading(){
        if(iv_page_loading != null && iv_page_loading.isAnimating()){
            iv_page_loading.cancelAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The reload listener is cleared here, so a reattached view ignores error-panel taps until
        // a listener is set again.
        release();
    }

    /**
     * 暂停动画
     */
    public void pauseLoading() {
        cancelLoading();
        // Unlike the other state methods, this hides the whole view; startLoading makes it visible
        // again.
        setVisibility(GONE);
    }

    /**
     * 设置内容区域的背景色
     */
    public void setContentBackground(int colorRes) {
        // The argument goes straight to setBackgroundColor, so it must be a resolved color value,
        // not a resource id.
        findViewById(R.id.fl_load).setBackgroundColor(colorRes);
    }

    public void setContentTextColor(int colorRes) {
        ((TextView) noContentView.findViewById(R.id.tv_content)).setTextColor(colorRes);
    }

    /**
     * : 网络加载失败
     */
    public void setNetLoadError() {
        if(iv_page_loading.isAnimating()){
            iv_page_loading.cancelAnimation();
        }
        iv_page_loading.setVisibility(GONE);
        ll_load_error.setVisibility(VISIBLE);
        if (noContentView != null) {
            noContentView.setVisibility(GONE);
        }
    }

    /**
     * :  设置无内容界面的背景颜色
     */
    public void setNoContentViewBackground(int colorRes) {
        noContentView.setBackgroundColor(colorRes);
    }

    public void setOnReLoadClickListener(OnReLoadClickListener onReLoadClickListener) {
        this.onReLoadClickListener = onReLoadClickListener;
    }

    /**
     * : 据是否有数据显示无数据区域
     */
    public void showNoContentView(boolean hasContent, int imgId, String msg) {
        // The stub is inflated only once, on the first call with hasContent true; a first call
        // with hasContent false changes nothing.
        if (noContentView == null) {
            if (hasContent) {
                ViewStub noContent = findViewById(R.id.vs_no_content);
                noContentView = noContent.inflate();
                // -1 keeps the layout's default image, and a null or empty msg keeps the default
                // text.
                if(imgId!=-1){
                    ((ImageView) noContentView.findViewById(R.id.iv_no_data)).setImageResource(imgId);
                }

                if(!TextUtils.isEmpty(msg)){
                    ((TextView) noContentView.findViewById(R.id.tv_content)).setText(msg);
                }

                iv_page_loading.setVisibility(GONE);
                ll_load_error.setVisibility(GONE);
                noContentView.setVisibility(VISIBLE);

                if(iv_page_loading.isAnimating()){
                    iv_page_loading.cancelAnimation();
                }
            }
        } else if (hasContent) {
            if(imgId!=-1){
                ((ImageView) noContentView.findViewById(R.id.iv_no_data)).setImageResource(imgId);
            }
            if(!TextUtils.isEmpty(msg)){
                ((TextView) noContentView.findViewById(R.id.tv_content)).setText(msg);
            }
            iv_page_loading.setVisibility(GONE);
            ll_load_error.setVisibility(GONE);
            noContentView.setVisibility(VISIBLE);
            if(iv_page_loading.isAnimating()){
                iv_page_loading.cancelAnimation();
            }
        } else {
            // Hides only the no-content panel; the animation and error panel keep their current
            // visibility.
            noContentView.setVisibility(GONE);
        }
    }

    /**
     * : 开始动画
     */
    public void startLoading() {
        // Clears the error panel and shows the animation view, undoing both setNetLoadError and
        // pauseLoading.
        if(ll_load_error.getVisibility()==VISIBLE){
            ll_load_error.setVisibility(GONE);
        }
        if (iv_page_loading.getVisibility() == GONE) {
            iv_page_loading.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
        iv_page_loading.playAnimation();
    }

    /**
     * : 释放动画
     */
    public void stopLoading() {
        // Runs the same cleanup as detaching, so the reload listener is cleared too.
        release();
    }

    /**
     * Called when the error panel is tapped, just before the animation restarts.
     */
    public interface OnReLoadClickListener{
        void click();
    };
}
