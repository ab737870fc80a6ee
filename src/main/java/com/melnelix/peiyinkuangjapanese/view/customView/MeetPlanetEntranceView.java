/*
 * Shows a Lottie animation as a floating button that the user can drag and tap. A touch listener
 * moves the animation view with the finger and blocks vertical moves in bands at the top and
 * bottom of the screen. A short tap is reported through OnListenerCallback; any other release
 * snaps the button sideways. startAnim, visibility changes and detaching from the window load and
 * fade in, pause and fade out, or cancel and remove the animation.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

@SuppressLint("ClickableViewAccessibility")
public class MeetPlanetEntranceView extends FrameLayout {

    private LottieAnimationView animation_view;//展示动画的view
    /**
     * Side gap and button size in pixels, from 19dp and 49dp. viewWidth also serves as the
     * button's height when vertical drags are limited.
     */
    private int margin19dp;
    private int viewWidth;
    private float downX;
    private float downY;
    /**
     * Status bar height plus 68dp. A finger above this plus viewWidth moves the button only
     * horizontally.
     */
    private int topHeight;
    private int screenWidth;
    private int screenHeight;
    private int screenHalfWidth;
    private float moveX;
    private float moveY;
    private OnListenerCallback listenerCallback;
    private long clickTime = 0;

    /**
     * 点击事件的接口回调
     */
    public interface OnListenerCallback {
        void onClick();
    }

    public MeetPlanetEntranceView(@NonNull Context context) {
        this(context, null);
    }

    public MeetPlanetEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetPlanetEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListenerCallback(OnListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_meet_planet_entrance, this);
        animation_view = findViewById(R.id.animation_view);

        margin19dp = DensityUtil.dip2px(context,19);
        viewWidth = DensityUtil.dip2px(context,49);

        screenWidth = DensityUtil.getDisplayWidth(context);
        screenHeight = DensityUtil.getDisplayHeight(context);
        screenHalfWidth = screenWidth / 2;
        topHeight = DensityUtil.getStatusBarHeight(context) + DensityUtil.dip2px(context,68);

        animation_view.setOnTouchListener((view, event) -> {
            // downX and downY start at the press point and afterwards track the last applied
            // finger position, so each move adds only the distance since the previous event.
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                downX = event.getRawX();
                downY = event.getRawY();
                clickTime = GlobalUtil.getCurrentTime();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE){
                moveX = event.getRawX();
                moveY = event.getRawY();
                float nowViewX = view.getX();
                float nowViewY = view.getY();
                // Inside the top or bottom band only X follows the finger, and downY stays
                // unchanged. The vertical distance covered there is applied at once when the
                // finger returns. Example: with a screen height of 2000 and a viewWidth of 147,
                // any Y above 1853 is in the bottom band.
                if (moveY < topHeight + viewWidth || moveY > screenHeight - viewWidth){
                    animation_view.setX(nowViewX + (moveX - downX));
                    downX = moveX;
                    return true;
                }
                animation_view.setX(nowViewX + (moveX - downX));
                animation_view.setY(nowViewY + (moveY - downY));
                downX = moveX;
                downY = moveY;
            }


            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                moveX = event.getRawX();
                moveY = event.getRawY();

                // A tap needs the up point to equal the last tracked point and less than 200 ms
                // since the press; it is reported and returns without a snap. With no callback
                // set, or after a longer press, the button snaps as it does after a drag.
                if (downX == moveX && downY == moveY){
                    long currentClickTime = GlobalUtil.getCurrentTime();
                    long time = currentClickTime - clickTime;
                    if (time < 200){
                        if (listenerCallback != null) {
                            listenerCallback.onClick();
                            return true;
                        }
                    }
                }

                adsorbView(view);

            }
            return true;
        });
    }

    /**
     * view 向左或者向右自动吸附
     *
     * @param view view
     */
    private void adsorbView(View view) {
        // The side is chosen by where the finger was released, and the snap lasts 100 ms. Right
        // half: translationX goes back to 0. Left half: it goes to margin19dp - (screenWidth -
        // viewWidth - margin19dp); a width of 1080, a viewWidth of 147 and a margin of 57 give 57
        // - 876 = -819.
        if (moveX > screenHalfWidth){
            ObjectAnimator x = ObjectAnimator.ofFloat(animation_view, "translationX", view.getTranslationX(), 0);
            x.setDuration(100);
            x.start();
        }else {
            ObjectAnimator x = ObjectAnimator.ofFloat(animation_view, "translationX", view.getTranslationX(), margin19dp - (screenWidth - viewWidth - margin19dp));
            x.setDuration(100);
            x.start();
        }
    }

    //加载动画的方法
    private void LoadJsonAnimData() {
        // Once loaded, the animation restarts from progress 0, becomes visible and fades in.
        animation_view.removeAllAnimatorListeners();
        // The composition loads asynchronously, and the listener runs once it is ready; animator
        // listeners on the view are cleared beforehand.
        LottieCompositionFactory.fromAsset(getContext(), "anim_meet_planet_entrance.json")
                .addListener(compositionResult -> {
                    if (compositionResult != null) {
                        animation_view.cancelAnimation();
                        animation_view.setComposition(compositionResult);
                        animation_view.setProgress(0);
                        // super.setVisibility skips this class's override, which would resume the
                        // animation and start a second fade-in.
                        MeetPlanetEntranceView.super.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(animation_view, "alpha", 0, 1).setDuration(300).start();
                        animation_view.playAnimation();
                    }
                });
    }

    public void startAnim() {
        //开始播放动画
        LoadJsonAnimData();
    }

    public void resumeAnim() {
        // Below KitKat, the animation is loaded again from assets instead of being resumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animation_view.resumeAnimation();
        } else {
            LoadJsonAnimData();
        }
    }

    public void pauseAnim() {
        // Only a running animation is paused; below KitKat it is cancelled, which is why
        // resumeAnim reloads there.
        if (null != animation_view && animation_view.isAnimating()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animation_view.pauseAnimation();
            } else {
                animation_view.cancelAnimation();
            }
        }
    }


    public void release() {
        if (null != animation_view) {
            animation_view.cancelAnimation();
        }
        removeView(animation_view);
        animation_view.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animation and removes its view each time this view leaves the window; no
        // method here adds that view back.
        release();
    }



    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE resumes the animation and fades it in over 300 ms, and GONE pauses it and fades
        // it out. INVISIBLE changes only the visibility.
        if (visibility == VISIBLE) {
            resumeAnim();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(animation_view, "alpha", 0 , 1);
            alpha.setDuration(300);
            alpha.start();
        } else if (visibility == GONE) {
            pauseAnim();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(animation_view, "alpha", 1 , 0);
            alpha.setDuration(300);
            alpha.start();
        }
    }
}
