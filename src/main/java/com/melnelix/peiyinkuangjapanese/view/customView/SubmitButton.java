/*
 * A reusable submit control with three looks: idle with its label, loading with an animated image,
 * and finished with a finish image. Callers move it between these looks with initSubmitBtn,
 * startLoading and finishLoading. Enabling and disabling acts on the inner flSubmit frame, not on
 * this view. finishLoading leaves the label hidden, and only initSubmitBtn shows it again. The
 * label is set at construction from SubmitButton styleable attribute 0, or later through setText.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;

/***
 * 统一使用的提交按钮
 */
public class SubmitButton extends FrameLayout {

    //context
    private final Context context;
    /**
     * The inner frame whose enabled flag is toggled; the outer SubmitButton itself keeps its own
     * enabled state.
     */
    private FrameLayout flSubmit;
    private TextView tvSubmit;
    //load
    private ImageView ivLoading;
    //finish ok
    private ImageView ivFinish;

    public SubmitButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_submit_btn,this);

        flSubmit = findViewById(R.id.fl_submit);
        tvSubmit = findViewById(R.id.tv_submit);
        ivLoading = findViewById(R.id.iv_loading);
        ivFinish = findViewById(R.id.iv_finish);

        //custom attr
        TypedArray ta= context. obtainStyledAttributes(attrs, R.styleable.SubmitButton);

        // getIndexCount counts only the attributes actually set in the XML, so the loop visits
        // just those and never sees unset ones.
        int indexCount = ta.getIndexCount();

        for(int i = 0; i < indexCount; i++){

            int index = ta. getIndex(i);

            // Attribute 0 of the SubmitButton styleable. getResourceId returns 0 when the value is
            // a literal, so a reference is resolved through getResources().getText and a plain
            // string is read with getString.
            if(index == 0){
                int textID = ta.getResourceId(0,0);
                tvSubmit.setText(textID>0?ta.getResources().getText(textID):ta.getString(0));
            }

        }

        // The TypedArray is returned to the pool here, so it must not be read after this line.
        ta.recycle();

    }

    private void clearLoadingAnimation() {
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(GONE);
        }
    }

    private void showLoadingAnimation() {
        // A new Animation is loaded on every call, and the linear interpolator keeps its rate
        // constant for the whole cycle.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.video_loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if (ivLoading != null) {
            ivLoading.setVisibility(VISIBLE);
            ivLoading.startAnimation(animation);
        }
    }

    //loading done
    public void finishLoading(){

        // The frame is enabled again, but tvSubmit stays GONE from startLoading; only the finish
        // image appears.
        flSubmit.setEnabled(true);

        clearLoadingAnimation();

        ivFinish.setVisibility(VISIBLE);

    }

    //before submit
    public void initSubmitBtn(){

        // Brings every part back to idle: enabled, label shown, both images hidden and the loading
        // animation cleared.
        flSubmit.setEnabled(true);

        tvSubmit.setVisibility(VISIBLE);

        ivFinish.setVisibility(GONE);

        clearLoadingAnimation();

    }

    //enable
    public void setSubmitBtnEnable(boolean enable){

        flSubmit.setEnabled(enable);

    }

    //refresh
    public void setText(String content){

        // A null content is ignored, so the current label is kept.
        if(content!=null && tvSubmit!=null ){

            tvSubmit.setText(content);

        }

    }

    //start load
    public void startLoading(){

        // Only the frame is disabled, and the label is hidden before the loading image is shown in
        // its place.
        flSubmit.setEnabled(false);

        tvSubmit.setVisibility(GONE);

        showLoadingAnimation();

    }

}
