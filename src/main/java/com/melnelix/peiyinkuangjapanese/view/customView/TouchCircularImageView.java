/*
 * A floating round image inside fl_touch_view that rotates continuously. It can be dragged, snaps
 * to the left or right screen edge, and is removed when dropped below the delete label. The touch
 * listener keeps raw coordinates in downX, downY, moveX and moveY across down, move and up events.
 * A drag that lasts long enough shows the label, a quick release at the down point counts as a
 * tap, and a release below the label cancels and hides the view. Callers hear about these events
 * through OnListenerCallback. The setVisibility override, showOrHide and release start, pause or
 * stop the rotation animator and run the fade and slide animations.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;

@SuppressLint("ClickableViewAccessibility")
public class TouchCircularImageView extends FrameLayout {

    /**
     * downX and downY are overwritten on each move, so every move event applies only the change
     * since the previous event.
     */
    private float downX, downY;
    private float moveX, moveY;
    /**
     * Set on ACTION_DOWN and compared with 200 to tell a tap from a drag.
     */
    private long clickTime = 0;
    private CircleImageView iv_music_photo;
    private Animator animator;
    private FrameLayout fl_touch_view;
    private int screenWidth, screenHeight;
    private int screenHalfWidth;
    private int margin19dp;
    private int topHeight;
    /**
     * True while the delete label is shown, so enterAnimator runs once per drag rather than on
     * every move.
     */
    private boolean isShowDelView;
    private TextView tv_del;
    private int viewWidth;
    private OnListenerCallback listenerCallback;
    /**
     * The state last set by showOrHide; it starts as shown.
     */
    private boolean isShow = true;

    public TouchCircularImageView(Context context) {
        this(context, null);
    }

    public TouchCircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void adsorbView(View view) {
        // moveX is the last raw X. The right half snaps to translationX 0, and the left half snaps
        // to margin19dp - (screenWidth - viewWidth - margin19dp). For example, 57 - (1080 - 147 -
        // 57) = -819.
        if (moveX > screenHalfWidth) {
            ObjectAnimator.ofFloat(fl_touch_view, "translationX", view.getTranslationX(), 0).setDuration(100).start();
        } else {
            ObjectAnimator.ofFloat(fl_touch_view, "translationX", view.getTranslationX(), margin19dp - (this.screenWidth - viewWidth - margin19dp)).setDuration(100).start();
        }
    }

    private void enterAnimator() {
        // The label fades in and rises by its own height over 300 ms, and it is made visible as
        // the animation starts.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tv_del, "alpha", 0.0f, 1.0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(tv_del, "translationY", tv_del.getHeight(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(alpha, translationY);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tv_del.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();

    }

    private void exitAnimator() {
        // The reverse of enterAnimator: the label fades out and drops by its height, then becomes
        // GONE at the end.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tv_del, "alpha", 1.0f, 0.0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(tv_del, "translationY", 0, tv_del.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(alpha, translationY);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tv_del.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tv_del.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_touch_image_view, this);
        iv_music_photo = findViewById(R.id.iv_music_photo);
        fl_touch_view = findViewById(R.id.fl_touch_view);
        tv_del = findViewById(R.id.tv_del);
        // All sizes are measured once here, so a later change of display size does not update
        // them.
        margin19dp = DensityUtil.dip2px(context, 19);
        viewWidth = DensityUtil.dip2px(context, 49);
        screenWidth = DensityUtil.getDisplayWidth(context);
        screenHeight = DensityUtil.getDisplayHeight(context);
        screenHalfWidth = screenWidth / 2;
        // Height of the status bar plus 44 dp; the move handler measures its upper limit on
        // vertical drag from this value.
        topHeight = DensityUtil.getStatusBarHeight(context) + DensityUtil.dip2px(context, 44);
        animator = AnimatorInflater.loadAnimator(context, R.animator.animator_fm_cd_rotate);
        animator.setTarget(fl_touch_view);
        animator.setInterpolator(new LinearInterpolator());
        // Rotation starts here only if the view is visible at construction; later changes go
        // through the setVisibility override.
        if (getVisibility() == VISIBLE) {
            startRotateAnim();
        }
        fl_touch_view.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                clickTime = GlobalUtil.getCurrentTime();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveX = event.getRawX();
                moveY = event.getRawY();
                float viewX = view.getX();
                float viewY = view.getY();
                // 超出上下边界时只允许横向拖动
                if (moveY < topHeight + viewWidth || moveY > screenHeight - 20) {
                    // downY keeps its last value from inside the band, so the first move back
                    // inside applies the whole vertical distance travelled since then. This branch
                    // also skips showing the delete label.
                    fl_touch_view.setX(viewX + (moveX - downX));
                    downX = moveX;
                    return true;
                }
                // setX and setY move the frame by the finger's delta from its current position.
                fl_touch_view.setX(viewX + (moveX - downX));
                fl_touch_view.setY(viewY + (moveY - downY));
                downX = moveX;
                downY = moveY;
                // The label appears once per drag, on the first move inside the band that comes
                // more than 200 after the down event.
                if (!isShowDelView && GlobalUtil.getCurrentTime() - clickTime > 200) {
                    if (listenerCallback != null) {
                        listenerCallback.showDelView();
                    }
                    enterAnimator();
                    isShowDelView = true;
                }

            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                moveX = event.getRawX();
                moveY = event.getRawY();
                // A tap needs the release at exactly the last recorded point and within 200 of the
                // down event. For example, down and up both at (300, 500) inside 200 is a tap.
                if (downX == moveX && downY == moveY && GlobalUtil.getCurrentTime() - clickTime < 200) {
                    adsorbView(view);
                    if (listenerCallback != null) {
                        listenerCallback.onClick();
                        // With a listener, a tap stops here; without one, it falls through to the
                        // delete-zone check below.
                        return true;
                    }
                } else if (isShowDelView) {
                    if (listenerCallback != null) {
                        listenerCallback.hideDelView();
                    }
                    exitAnimator();
                    isShowDelView = false;
                }
                // 拖到删除区域则移除
                int tvDelY = (int) tv_del.getY();
                if (moveY > tvDelY + 10) {
                    if (listenerCallback != null) {
                        listenerCallback.cancel();
                    }
                    // release removes fl_touch_view from this layout, so after a delete it is no
                    // longer a child of this view.
                    release();
                    // Hiding through the override also pauses the rotation and fades the frame
                    // out.
                    setVisibility(GONE);
                } else {
                    adsorbView(view);
                }

            }
            // Every event is consumed, so taps reach callers only through
            // listenerCallback.onClick.
            return true;
        });
    }

    private void startRotateAnim() {
        if (animator != null) {
            animator.start();
        }
    }

    public void displayImage(String url) {
        GlobalUtil.imageLoadNoDefault(iv_music_photo, url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window cancels the rotation and removes the frame, just as a delete does.
        release();
    }

    public void pauseRotateAnim() {
        if (animator != null && animator.isRunning()) {
            // From API 19 onward, pause keeps the rotation's progress; on older versions cancel
            // stops it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator.pause();
            } else {
                animator.cancel();
            }
        }
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
        }
        removeView(fl_touch_view);
        fl_touch_view.clearAnimation();
    }

    public void resumeAnim() {
        // An animator that was never started begins from the start; a started one is resumed, or
        // restarted below API 19, only while isRunning reports true.
        if (!animator.isStarted()) {
            startRotateAnim();
        } else {
            if (animator != null && animator.isRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    animator.resume();
                } else {
                    animator.start();
                }
            }
        }
    }

    public void setListenerCallback(OnListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE resumes the rotation and fades in over 300 ms, and GONE pauses and fades out.
        // INVISIBLE changes neither animation.
        if (visibility == VISIBLE) {
            resumeAnim();
            ObjectAnimator.ofFloat(fl_touch_view, "alpha", 0f, 1f).setDuration(300).start();
        } else if (visibility == GONE) {
            pauseRotateAnim();
            ObjectAnimator.ofFloat(fl_touch_view, "alpha", 1f, 0f).setDuration(300).start();
        }
    }

    public void showOrHide(boolean isShow) {
        // Calls that repeat the current state are ignored.
        if (isShow == this.isShow) {
            return;
        }
        float translationX = fl_touch_view.getTranslationX();
        if (isShow && !this.isShow) {
            // The magnitude of translationX tells which edge the frame rests on. Hiding slides it
            // a further viewWidth + 11 dp toward that edge, and showing returns it to the edge.
            // For example, with viewWidth 147 and 11 dp at 33, a frame at 0 hides to 180 and comes
            // back to 0.
            if (Math.abs(translationX) > screenHalfWidth) {
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, translationX, margin19dp - (this.screenWidth - viewWidth - margin19dp));
            } else {
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, translationX, 0);
            }
        } else {
            if (Math.abs(translationX) > screenHalfWidth) {
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, translationX, translationX - viewWidth - DensityUtil.dip2px(fl_touch_view.getContext(), 11));
            } else {
                ObjectAnimatorUtils.translationXAnim(fl_touch_view, 600, translationX, viewWidth + DensityUtil.dip2px(fl_touch_view.getContext(), 11));
            }
        }
        this.isShow = isShow;
    }

    /**
     * onClick fires on a tap, showDelView and hideDelView bracket a drag that shows the delete
     * label, and cancel fires when the frame is dropped on the delete zone, before it is released
     * and hidden.
     */
    public interface OnListenerCallback {
        void onClick();

        void showDelView();

        void hideDelView();

        void cancel();
    }
}
