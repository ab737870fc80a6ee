/*
 * Shows a centered, focusable popup whose body is a WebView loading the page named by the
 * privacyProtocol string resource, with one button that closes it. The constructor builds
 * everything through init and initView. show dims the screen behind the popup to 0.7, and the
 * dismiss listener restores it to 1. On dismiss the listener detaches, destroys and nulls the
 * WebView, so a later show finds no WebView in web_layout.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

public class UserPrivacyPolicyPopupWind extends PopupWindow {

    /**
     * Used to inflate the layout, create the WebView and change the screen dimming.
     */
    private Context mContext;

    private LinearLayout web_layout;
    private WebView mWebView;

    public UserPrivacyPolicyPopupWind(Context context) {
        super(context);

        mContext = context;

        init();
    }

    @SuppressLint("WrongConstant")
    private void init() {

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, nothing below runs: no content, size, style or dismiss
        // listener is set.
        if (mLayoutInflater == null)
            return;

        // With a null root, layout params on the XML root are not applied; the size comes from
        // setWidth and setHeight below.
        View contentView = mLayoutInflater.inflate(R.layout.popupwind_user_privacy_policy, null);
        initView(contentView);
        this.setContentView(contentView);

        // Both dimensions come from the screen width. For example, a 1080-pixel-wide screen gives
        // a 720 by 1080 popup.
        int mWidth = ScreenUtils.getScreenWidth();
        //设置宽高
        this.setWidth(mWidth * 2 / 3);
        this.setHeight(mWidth);
        //设置出入动画
        this.setAnimationStyle(R.style.popupstyle);
        //设置弹窗可获取焦点
        this.setFocusable(true);
        // A fully transparent background, so only the inflated layout's own drawing shows.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置弹窗消失回调
        this.setOnDismissListener(() -> {

            // Undoes the 0.7 dimming applied in show.
            PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);

            if(mWebView != null) {

                // The WebView is removed from its parent before destroy, because a WebView still
                // in the view hierarchy should not be destroyed.
                ViewParent parent = mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }
                // Loading is stopped, script turned off and the page blanked before destroy,
                // because no calls may be made on a destroyed WebView.
                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.loadUrl("about:blank");
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.clearView();
                mWebView.removeAllViews();
                mWebView.destroy();
                // Nulling the field makes a repeated dismiss skip this teardown.
                mWebView = null;
            }
        });
    }

    private void initView(View contentView) {

        web_layout = contentView.findViewById(R.id.web_layout);

        // The button only dismisses; the WebView cleanup happens in the dismiss listener.
        contentView.findViewById(R.id.tv_ok).setOnClickListener(view -> dismiss());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Created in code with match-parent params so it fills web_layout.
        mWebView = new WebView(mContext);
        mWebView.setLayoutParams(params);
        web_layout.addView(mWebView);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setSupportZoom(true);

        // No WebViewClient is set here.
        mWebView.loadUrl(GeneralUtils.getString(R.string.privacyProtocol));
    }

    public void show(View anchor) {
        // With a null anchor nothing is shown and the screen is not dimmed.
        if (anchor == null) {
            return;
        }

        // Dims first, then centers the popup in the anchor's window with zero offsets.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
