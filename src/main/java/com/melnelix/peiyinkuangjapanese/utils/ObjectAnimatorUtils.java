/*
 * Animation helpers: a fragment-animation hook turns two marker anim ids into Rotate3dAnimation
 * flips, a setter puts those markers on a FragmentTransaction, and ObjectAnimator shortcuts
 * animate float properties such as translationX.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentTransaction;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.Rotate3dAnimation;

public class ObjectAnimatorUtils {

    /**
     * Matches Fragment.onCreateAnimation's parameters but ignores transit and enter; only nextAnim
     * decides. Any id other than the two markers returns null.
     */
    public static Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation animation;

        if (nextAnim == R.anim.anim_enter_no_any) {
            // Enter turns 270→360 over 600 ms after a 300 ms delay, which is exactly when the
            // exit's 0→90 over 300 ms ends, so the two halves play back to back.
            animation = new Rotate3dAnimation(270, 360, false);
            animation.setDuration(600);
            animation.setStartOffset(300);
            animation.setFillAfter(false);
            animation.setInterpolator(new DecelerateInterpolator());
        } else if (nextAnim == R.anim.anim_exit_no_any) {
            animation = new Rotate3dAnimation(0, 90, true);
            animation.setDuration(300);
            animation.setFillAfter(false);
            animation.setInterpolator(new AccelerateInterpolator());
        } else {
            animation = null;
        }
        return animation;
    }

    /**
     * 设置FragmentTransaction为3d反转动画
     *
     * @param ft FragmentTransaction
     */
    public static void setUpRotate3dAnimation(FragmentTransaction ft) {
        // Passes only the enter and exit marker ids; onCreateAnimation then swaps them for the 3D
        // animations.
        ft.setCustomAnimations(R.anim.anim_enter_no_any, R.anim.anim_exit_no_any);
    }


    /**
     * 对目标View的指定属性执行浮点属性动画
     */
    public static void translationAnim(View target, String propertyName, int duration, float... values) {
        // ofFloat drives the property named by propertyName through the given values as keyframes.
        // For example, ("alpha", 200, 1f, 0f) fades the view out over 200 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, values).setDuration(duration);
        objectAnimator.start();
    }

    public static void translationXAnim(View target, float... values) {
        // Uses a default duration of 100 ms.
        translationXAnim(target, 100, values);
    }

    public static void translationXAnim(View target, int duration, float... values) {
        translationAnim(target, "translationX", duration, values);
    }

    public static void translationAnim(View target, String propertyName, int duration, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, values).setDuration(duration);
        // The listener is attached before start(), so it also receives the start event.
        objectAnimator.addListener(listener);
        objectAnimator.start();
    }


}
