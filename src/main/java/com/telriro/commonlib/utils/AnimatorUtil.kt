/*
 * Runs one-shot ObjectAnimator animations on a View's alpha or translation properties. The private
 * animatorToGone helper backs alphaToGone and translateYToGone. It forces the view visible,
 * animates it, and when the animation ends hides it with GONE and resets its alpha and tag. The
 * other public methods only animate, and translateX and translateY also force the view visible
 * first.
 */
package com.telriro.commonlib.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

object AnimatorUtil {

    /**
     *
     * @param propertyName  alpha 或者 translationY(X)
     * @param startValue  alpha的时候传1f,其他传0f
     * @param endValue    其他的传0f
     */
    private fun animatorToGone(
        propertyName: String,
        v: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ) {
        // The view is made visible first so the animation can be seen even when it was GONE or
        // INVISIBLE. The end listener sets it to GONE again.
        v.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(v, propertyName, startValue, endValue)
        animator.duration = duration
        // A null interpolator falls back to linear timing, so the view moves at constant speed
        // unless the caller passes another interpolator.
        animator.interpolator = interpolator ?: LinearInterpolator()
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // When the animation ends, the view is hidden and alpha goes back to 1f, so a later
            // setVisibility(VISIBLE) shows it fully opaque instead of at the faded end value.
            // Translation is not reset, and any existing tag on the view is replaced by Boolean
            // false.
            override fun onAnimationEnd(animation: Animator) {
                v.visibility = View.GONE
                v.alpha = 1f
                v.tag = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }

    /**
     * This is an alpha fade that ends in GONE and always uses linear timing. Pass 1f and 0f for a
     * full fade-out; afterwards alpha is restored to 1f anyway.
     */
    fun alphaToGone(
        v: View,
        startValue: Float,
        endValue: Float,
        duration: Long
    ) {
        animatorToGone("alpha", v, startValue, endValue, duration)
    }

    /**
     * Slides the view along Y from startValue to endValue pixels of translation and then hides it.
     * translationY stays at endValue after hiding.
     */
    fun translateYToGone(
        v: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ) {
        animatorToGone("translationY", v, startValue, endValue, duration, interpolator)
    }

    /**
     * Animates alpha only and leaves visibility alone, so a GONE view stays unseen. The view keeps
     * endValue as its alpha afterwards.
     */
    fun alphaAnimator(
        v: View,
        startValue: Float,
        endValue: Float,
        duration: Long = 300,
        interpolator: TimeInterpolator? = null
    ) {
        val animator = ObjectAnimator.ofFloat(v, "alpha", startValue, endValue)
        animator.duration = duration
        animator.interpolator = interpolator ?: LinearInterpolator()
        animator.start()
    }

    /**
     * Always uses a decelerating interpolator: the motion starts fast and slows into endValue, and
     * callers cannot pass another interpolator.
     */
    fun translateX(v: View, startValue: Float, endValue: Float, duration: Long) {
        v.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(v, "translationX", startValue, endValue)
        animator.duration = duration
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Like translateYToGone, except the view stays visible at endValue when the animation ends.
     */
    fun translateY(
        v: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ) {
        v.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(v, "translationY", startValue, endValue)
        animator.duration = duration
        animator.interpolator = interpolator ?: LinearInterpolator()
        animator.start()
    }
}
