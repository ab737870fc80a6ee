/*
 * A guide bubble that adds itself to a FrameLayout and points an arrow at a target view. You set
 * it up with chained setters and then call init(), which styles the text and adds the bubble to
 * the parent. After the next layout pass, init() reads screen positions to set the bubble's top
 * margin and the arrow's horizontal margin. Unless the bubble is permanent, a one-second tick loop
 * removes it after six seconds, and a tap also removes it; removal hides the view, sets isExit and
 * detaches it from the parent.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

/**
 * 自定义引导视图类
 */
public class CustomTagNewView extends LinearLayout {

    //parent：添加视图的布局，target：添加视图的控件
    private View target;
    private FrameLayout parent;
    private TextView tv;
    private String text;
    private RegularTriangleView v_tag_top,v_tag_bottom;
    private boolean isPermanent;//是否一直显示

    /**
     * When true the bubble sits below the target and shows the upper arrow; when false it sits
     * above the target and shows the lower arrow.
     */
    private boolean isTopTag;//是否为顶部指引

    private int layoutGravity = Gravity.LEFT;

    //状态
    private boolean isExit;

    //属性
    private int dp_5, marginLeft, marginRight, marginBottom, targetMarginLeft, targetViewWidth;

    //倒计时
    private long time = 6 * 1000;

    //布局颜色、背景
    private @ColorRes
    int tagBgColor;
    /**
     * Default is R.drawable.bg_radius5_mainblue, applied to the text as its background in init().
     */
    private @DrawableRes
    int bgResource;

    public CustomTagNewView(Context context) {
        this(context, null);
    }

    public CustomTagNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init() needs parent and target, and only this constructor sets them; the other constructors
     * leave them null.
     */
    public CustomTagNewView(Context context, FrameLayout parent, View target, String text) {
        this(context,null);
        this.parent = parent;
        this.target = target;
        this.text = text;
    }

    public CustomTagNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Five dp in pixels, used as the arrow offset when the arrow margin is worked out.
        dp_5= DensityUtil.dip2px(context,5);
        LayoutInflater.from(context).inflate(R.layout.layout_bubble_tag_mainblue, this);
        tv = findViewById(R.id.tv_text);
        v_tag_top = findViewById(R.id.v_tag_top);
        v_tag_bottom = findViewById(R.id.v_tag_bottom);

        // This default is also the marker init() checks to decide whether to recolor the arrow.
        tagBgColor = R.color.mainBlue;
        bgResource = R.drawable.bg_radius5_mainblue;
    }

    public void init() {
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        RegularTriangleView tag = isTopTag ? v_tag_top : v_tag_bottom;
        // The arrow is recolored only when another color resource was set; otherwise it keeps the
        // layout's own color.
        if (tagBgColor != R.color.mainBlue) {
            tag.setBgColor(tagBgColor);
        }
        tv.setBackgroundResource(bgResource);


        if (isTopTag){
            v_tag_top.setVisibility(VISIBLE);
        }else {
            v_tag_bottom.setVisibility(VISIBLE);
        }


        setOnClickListener(v -> {
            if (!isPermanent) removeViewByAnim();
        });

        // The view must be added first, because only then does getLayoutParams() return the
        // parent's FrameLayout.LayoutParams.
        parent.addView(this);
        //父视图添加的时候就去计算自身的位置
        FrameLayout.LayoutParams paramsLayout = (FrameLayout.LayoutParams) this.getLayoutParams();
        paramsLayout.width = LayoutParams.WRAP_CONTENT;
        paramsLayout.height = LayoutParams.WRAP_CONTENT;
        this.setLayoutParams(paramsLayout);


        // This is deferred so that getHeight() and the target's position come from a finished
        // layout; placing the bubble above the target needs its own height.
        post(() -> {
            //计算指引气泡的位置
            int[] parentLocation = new int[2];
            parent.getLocationOnScreen(parentLocation);
            int[] originLocation = new int[2];
            target.getLocationOnScreen(originLocation);
            int top;
            if(isTopTag){
                // Example: the target is at screen y 300, the parent at 100 and the target is 40
                // high, so top = 240, just under the target.
                top = originLocation[1] - parentLocation[1] + target.getHeight();
            }else {
                // Example: with the same numbers and a bubble 80 high, top = 300 - 100 - 80 = 120,
                // so the bubble ends just above the target.
                top = originLocation[1] - parentLocation[1] - getHeight();
            }
            //位置为负时距顶12dp
            if (top < 0) top = DensityUtil.dip2px(getContext(), 12);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            layoutParams.setMargins(marginLeft, Math.abs(top), marginRight, marginBottom);
            layoutParams.gravity = layoutGravity;
            this.setLayoutParams(layoutParams);

            RegularTriangleView view_triangle=null;
            if (isTopTag){
                view_triangle=v_tag_top;
            }else {
                view_triangle=v_tag_bottom;
            }


            //设置箭头的横向位置
            if (layoutGravity == Gravity.LEFT) {
                //目标原点位置-布局视图距离左侧margin - 箭头宽度
                int left = originLocation[0] - targetMarginLeft + targetViewWidth / 2 - dp_5;
                //这里margin的left出现负数的时候，用view的一半显示指针位置
                if (left < 0) {
                    left = targetViewWidth / 2;
                }
                // Example: target x 200, targetMarginLeft 30, targetViewWidth 100, dp_5 15 gives
                // left = 200 - 30 + 50 - 15 = 205 px from the bubble's left edge.
                LayoutParams layoutParamsTag = (LayoutParams) view_triangle.getLayoutParams();
                layoutParamsTag.setMargins(left, layoutParamsTag.topMargin, 0, 0);
                view_triangle.setLayoutParams(layoutParamsTag);
            } else {
                //父视图位置与目标位置的距离 - 目标宽度一半 - 箭头宽度
                int right = Math.abs(parentLocation[0] - (marginRight == 0 ? targetMarginLeft : marginRight) - originLocation[0]) - target.getWidth() / 2 - dp_5 * 2;
                //这里margin的right出现负数的时候，用view的一半显示指针位置
                if (right < 0) {
                    right = targetViewWidth / 2;
                }
                LayoutParams layoutParamsTag = (LayoutParams) view_triangle.getLayoutParams();
                layoutParamsTag.setMargins(0, layoutParamsTag.topMargin, right, 0);
                layoutParamsTag.gravity = layoutGravity;
                view_triangle.setLayoutParams(layoutParamsTag);
            }

            // The countdown starts only once placement is done.
            countDown();
        });

    }

    /**
     * 倒计时计时器
     */
    private void countDown() {
        if (!isPermanent) {
            // The first tick goes through OkHttpUtils' main-thread poster, and later ticks re-post
            // on this view. Each tick takes 1000 from time, so from 6000 the bubble is removed on
            // the sixth tick. isExit stops the loop after an earlier removal.
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isExit) {
                        time = time - 1000;
                        if (time <= 0) {
                            removeViewByAnim();
                        } else {
                            postDelayed(this, 1000);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 删除视图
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
     * 移除视图
     */
    public void removeViewByAnim() {
        // The guard keeps a second call from removing the view again. Removal here is immediate,
        // with no animation.
        if (parent!=null&&getVisibility() != GONE) {
            removeView();
        }
    }

    public CustomTagNewView setLayoutGravity(int layoutGravity) {
        this.layoutGravity = layoutGravity;
        return this;
    }

    /**
     * Taken as pixels; unlike the left and right margins, it is not converted from dp.
     */
    public CustomTagNewView setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    /**
     * It also seeds targetMarginLeft when that is still 0. A later setTargetMarginLeft call
     * overrides it, while an earlier one is left alone.
     */
    public CustomTagNewView setMarginLeft(float marginLeft) {
        this.marginLeft = DensityUtil.dip2px(getContext(), marginLeft);
        if (targetMarginLeft == 0) {
            targetMarginLeft = this.marginLeft;
        }
        return this;
    }

    public CustomTagNewView setMarginRight(float marginRight) {
        this.marginRight = DensityUtil.dip2px(getContext(), marginRight);
        return this;
    }

    public CustomTagNewView setPermanent(boolean permanent) {
        isPermanent = permanent;
        return this;
    }

    public CustomTagNewView setTagBgColor(@ColorRes int tagBgColor) {
        this.tagBgColor = tagBgColor;
        return this;
    }

    public CustomTagNewView setColors(int bgResource, @ColorRes int tagBgColor) {
        this.bgResource = bgResource;
        this.tagBgColor = tagBgColor;
        return this;
    }

    /**
     * Converted from dp to pixels; used in the left-gravity arrow math and as the right-side
     * fallback.
     */
    public CustomTagNewView setTargetMarginLeft(float targetMarginLeft) {
        this.targetMarginLeft = DensityUtil.dip2px(getContext(), targetMarginLeft);
        return this;
    }

    public CustomTagNewView setTopTag(boolean isTopTag){
        this.isTopTag=isTopTag;
        return this;
    }

    /**
     * Raw pixels, used for the arrow's centre and its fallback. It returns void, so it ends a
     * setter chain.
     */
    public void setTargetViewWidth(int targetViewWidth) {
        this.targetViewWidth = targetViewWidth;
    }

    public CustomTagNewView setBgResource(int bgResource) {
        this.bgResource = bgResource;
        return this;
    }
}
