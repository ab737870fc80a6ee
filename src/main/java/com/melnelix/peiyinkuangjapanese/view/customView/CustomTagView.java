/*
 * A guide bubble that adds itself to a FrameLayout next to a target view and slides in and out
 * with animations. After the chained setters, init() works out positions at once, without waiting
 * for a layout pass. It then adds the bubble and sets its margins and gravity, and moves the arrow
 * when the bubble is left-aligned. Next it plays an enter animation chosen by gravity and, unless
 * the bubble is permanent, starts a six-second countdown. A tap or the end of the countdown plays
 * an exit animation, and the bubble is removed only when that animation ends.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

public class CustomTagView extends LinearLayout {

    //parent：添加视图的布局，target：添加视图的控件
    private View target;
    private FrameLayout parent;
    private TextView tv;
    private String text;
    private boolean isPermanent;//是否一直显示

    private int layoutGravity = Gravity.RIGHT;

    //状态
    private boolean isExit;

    //属性
    private int marginTop, marginLeft, marginRight;

    //倒计时
    private long time = 6 * 1000;

    //布局颜色、背景
    private @ColorRes
    int tagBgColor;
    private @DrawableRes
    int bgResource;

    public CustomTagView(Context context) {
        this(context, null);
    }

    public CustomTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init() needs parent and target, and only this constructor sets them.
     */
    public CustomTagView(Context context, FrameLayout parent, View target, String text) {
        this(context,null);
        this.parent = parent;
        this.target = target;
        this.text = text;
    }

    public CustomTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_bubble_mainblue, this);
        tv = findViewById(R.id.tv_text);

        // Default right margin of 10 dp, matching the default RIGHT gravity; a later
        // setMarginRight call replaces it.
        setMarginRight(10);

        tagBgColor = R.color.mainBlue;
        bgResource = R.drawable.bg_radius5_mainblue;
    }

    public void init() {
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        RegularTriangleView tag = findViewById(R.id.v_tag);
        // Only a color other than the default recolors the arrow.
        if (tagBgColor != R.color.mainBlue) {
            tag.setBgColor(tagBgColor);
        }
        tv.setBackgroundResource(bgResource);

        // A tap dismisses the bubble with the exit animation whether or not it is permanent.
        setOnClickListener(v -> {
            removeViewByAnim(true);
        });

        //计算指引气泡的位置
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        int[] originLocation = new int[2];
        target.getLocationOnScreen(originLocation);
        // Positions are read before the bubble is added and without a post, so the target must
        // already be laid out. Example: target y 300, parent y 100, measured height 40 gives 240,
        // and with marginTop 0 this becomes 240 minus 15 dp (45 px at 3x) = 195.
        int top = originLocation[1] - parentLocation[1] + target.getMeasuredHeight();
        //未设置marginTop时上移15dp
        top = top + (marginTop == 0 ? -DensityUtil.dip2px(getContext(), 15) : marginTop);
        // Once added, the layout params are the parent's FrameLayout.LayoutParams, so the cast
        // below holds.
        parent.addView(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(marginLeft, top, marginRight, 0);
        layoutParams.gravity = layoutGravity;
        this.setLayoutParams(layoutParams);

        //设置箭头的横向位置
        if (layoutGravity == Gravity.LEFT) {
            // For LEFT gravity the arrow is set 10 dp from the left with a 1 px top margin; for
            // other gravities it keeps its position from the layout.
            LayoutParams layoutParamsTag = (LayoutParams) tag.getLayoutParams();
            layoutParamsTag.setMargins(DensityUtil.dip2px(getContext(), 10), 1, 0, 0);
            layoutParamsTag.gravity = layoutGravity;
            tag.setLayoutParams(layoutParamsTag);
        }
        showAnim();
        countDown();
    }

    /**
     * 倒计时计时器
     */
    private void countDown() {
        if (!isPermanent) {
            // Same tick loop as the other bubble: it removes the bubble with the exit animation
            // after six one-second ticks unless isExit is already set.
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isExit) {
                        time = time - 1000;
                        if (time <= 0) {
                            removeViewByAnim(true);
                        } else {
                            postDelayed(this, 1000);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 消失动画结束后再删除视图
     */
    private void removeView() {
        setVisibility(GONE);
        // This flag ends any pending countdown tick.
        isExit = true;
        if (parent!=null){
            parent.removeView(this);
        }
    }

    /**
     * 开启进入动画
     */
    private void showAnim() {

        clearAnimation();

        // RIGHT gravity uses the right-side animations; any other gravity uses the left ones.
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), layoutGravity == Gravity.RIGHT ? R.anim.anim_enter_to_right_tag : R.anim.anim_enter_to_left_tag);
        setAnimation(enterAnim);
        enterAnim.start();
    }

    /**
     * 开启结束动画
     */
    public void removeViewByAnim(boolean isAnim) {
        // The guard blocks a second dismissal; with isAnim false the view is removed without
        // animation.
        if (parent!=null&&getVisibility() != GONE) {
            if (isAnim) {
                clearAnimation();
                Animation exitAnim = AnimationUtils.loadAnimation(getContext(), layoutGravity == Gravity.RIGHT ? R.anim.anim_exit_to_right_tag : R.anim.anim_exit_to_left_tag);
                setAnimation(exitAnim);

                exitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal waits until the exit animation ends so that the animation stays
                        // visible.
                        removeView();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                exitAnim.start();
            } else {
                removeView();
            }
        }
    }

    public CustomTagView setLayoutGravity(int layoutGravity) {
        this.layoutGravity = layoutGravity;
        return this;
    }

    public CustomTagView setMarginLeft(float marginLeft) {
        this.marginLeft = DensityUtil.dip2px(getContext(), marginLeft);
        return this;
    }

    public CustomTagView setMarginRight(float marginRight) {
        this.marginRight = DensityUtil.dip2px(getContext(), marginRight);
        return this;
    }

    public CustomTagView setPermanent(boolean permanent) {
        isPermanent = permanent;
        return this;
    }

    public CustomTagView setTagBgColor(@ColorRes int tagBgColor) {
        this.tagBgColor = tagBgColor;
        return this;
    }

    public CustomTagView setColors(int bgResource, @ColorRes int tagBgColor) {
        this.bgResource = bgResource;
        this.tagBgColor = tagBgColor;
        return this;
    }

    /**
     * Raw pixels added to the computed top; 0 means the default shift of 15 dp upward.
     */
    public CustomTagView setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public CustomTagView setBgResource(int bgResource) {
        this.bgResource = bgResource;
        return this;
    }
}
