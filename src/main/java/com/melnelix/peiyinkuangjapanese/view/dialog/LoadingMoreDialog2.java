/*
 * Shows a loading dialog with an animated icon, an optional title and a dark or light style.
 * onCreate inflates the layout, applies the stored title and style, and marks the dialog as
 * created. onStart starts the animation and onStop clears it, so each showing restarts it. A title
 * or theme set before onCreate is only stored and applied there; after that, setTitle and
 * setDarkTheme update the views directly.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

public class LoadingMoreDialog2 extends Dialog {

    private TextView tv;
    private ImageView iv;
    private LinearLayout ll_parent_bg;

    private final Context context;
    private String title;

    /**
     * This stays false until onCreate finishes. setContent uses it to skip repeated styles and to
     * hold back the light style on the first pass.
     */
    private boolean isCreate;
    private boolean isDarkTheme = true;

    public LoadingMoreDialog2(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingMoreDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void setContent(boolean isDarkTheme){
        // Once the dialog is created, a request for the style already in place does nothing. This
        // relies on the field still holding the old value.
        if (isCreate){
            if (this.isDarkTheme && isDarkTheme){
                return;
            }
            if (!this.isDarkTheme && !isDarkTheme){
                return;
            }
        }
        // Before onCreate the views are null, so nothing is styled and only the flag stored by
        // setDarkTheme carries over to onCreate.
        if (tv != null){
            if (isDarkTheme){
                tv.setTextColor(context.getResources().getColor(R.color.transparent_white_80));
                iv.setImageResource(R.mipmap.img_modify_user_info_loading);
                ll_parent_bg.setBackgroundResource(R.drawable.bg_radius6_dark_dialog);
            }else if(isCreate/*第一次调用此方法时isCreate为false，此时不设置浅色样式*/){
                tv.setTextColor(context.getResources().getColor(R.color.black));
                iv.setImageResource(R.mipmap.anim_show_dub_loading);
                ll_parent_bg.setBackgroundResource(R.drawable.bg_radius6_white);
            }
        }
    }

    public void clearLoadingAnimation(){
        if (iv != null){
            iv.clearAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_more2);
        tv = findViewById(R.id.tv);
        iv = findViewById(R.id.iv);
        ll_parent_bg = findViewById(R.id.ll_parent_bg);

        if (!TextUtils.isEmpty(title)){
            tv.setText(title);
        }else {
            tv.setVisibility(View.GONE);
        }
        setContent(isDarkTheme);
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        isCreate = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoadingAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearLoadingAnimation();
    }

    public void setDarkTheme(boolean darkTheme) {
        // setContent runs before the field is updated because it compares against the old value.
        // For example, after creation, dark followed by setDarkTheme(false) restyles to light,
        // while a second false call returns early.
        setContent(darkTheme);
        isDarkTheme = darkTheme;
    }

    public void setTitle(String title){
        this.title = title;
        if (tv != null){
            if (!TextUtils.isEmpty(title)){
                tv.setText(title);
                tv.setVisibility(View.VISIBLE);
            }else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public void showLoadingAnimation(){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.video_loading);
        // A new animation is loaded on every call, with a linear interpolator so it runs at
        // constant speed.
        animation.setInterpolator(new LinearInterpolator());
        if (iv != null) {
            iv.startAnimation(animation);
        }
    }
}
