/*
 * Draws a ring that shrinks counter-clockwise from the top, with the remaining seconds in its
 * center, driven by an RxJava interval that ticks 500 times over mCountdownTime seconds. Each tick
 * in startCountDown2 sets mCurrentProgress in degrees and invalidates. onDraw turns that angle
 * back into seconds left and, when hinting is enabled, switches ring and text to the hint color
 * once the remaining time reaches mHintTime. onLayout must run before drawing because it builds
 * mRectF. The view is unclickable while counting; completion, destroy, reset or detaching end the
 * run, and the listener learns whether all ticks arrived.
 */
package com.telriro.commonlib.view.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.SizeUtils;
import com.telriro.commonlib.R;
import com.telriro.commonlib.scheduler.SchedulerUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 带减少的圆环进度条
 * 如果直接是圆形 就设置宽高一样即可
 */
public class CountDownView extends View {

    private final int defaultRingColor;//默认圆环颜色
    private int mRingColor;//圆环颜色
    private final float mRingWidth;//圆环宽度
    private int mRingProgressTextSize;//字体大小
    private int mProgressTextColor;//字体颜色
    private final int defaultProgressTextColor;//默认的字体颜色
    private Paint mPaint;
    private Paint mTextPaint;
    private RectF mRectF;//矩形
    /**
     * Elapsed sweep in degrees, 0 up to 359 while running; onDraw derives both the arc length and
     * the remaining seconds from it.
     */
    private float mCurrentProgress;//当前角度
    /**
     * Total length in seconds; it also sets the timer period, so it must be set before
     * startCountDown.
     */
    private int mCountdownTime;//倒计时的时间
    private int mWidth;//宽
    private int mHeight;//高
    private ValueAnimator valueAnimator;
    /**
     * 小于该时间的时候 需要改变颜色
     */
    private int mHintTime;
    /**
     * 提示颜色
     */
    private int mHintColor;
    /**
     * 是否需要提示
     */
    private final boolean mIsNeedHint;
    private OnCountDownFinishListener mListener;
    /**
     * 是否已经进入提示timing 是的话就需要改变颜色 只改变一次
     */
    private boolean isHinting;
    /**
     * 是否正在倒计时
     */
    private boolean isDownIng;
    /**
     * Subscription of the running interval timer; null when no timer runs, which destroy uses to
     * decide whether to report an interrupted countdown.
     */
    private Disposable mDDisposable;

    /**
     * Receives true when the timer emitted all its ticks, and false when destroy or reset stopped
     * a running countdown early.
     */
    public interface OnCountDownFinishListener {
        void countDownFinished(boolean isCompleteCountDown);
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);//获得数组

        defaultRingColor = typedArray.getColor(R.styleable.CountDownView_ringColor, context.getResources().getColor(R.color.mainColor));//背景环的颜色
        mRingColor = defaultRingColor;
        // The fallback of 40 is in pixels, not dp.
        mRingWidth = typedArray.getDimensionPixelSize(R.styleable.CountDownView_ringWidth, 40);//背景环的宽度

        // mIsNeedHint is assigned inside the condition; when hinting is off, mHintColor and
        // mHintTime stay 0 and are not read, because onDraw checks mIsNeedHint before comparing
        // with mHintTime.
        if (mIsNeedHint = typedArray.getBoolean(R.styleable.CountDownView_isNeedHint, false)) {//有进度条颜色改变时需要
            mHintColor = typedArray.getColor(R.styleable.CountDownView_hintColor, context.getResources().getColor(R.color.red_ff155d));
            mHintTime = typedArray.getInteger(R.styleable.CountDownView_hintTime, 15);
        }

        mRingProgressTextSize = typedArray.getDimensionPixelSize(R.styleable.CountDownView_progressTextSize, SizeUtils.sp2px(20.0F));//字体大小
        defaultProgressTextColor = typedArray.getColor(R.styleable.CountDownView_progressTextColor, context.getResources().getColor(R.color.mainColor));//字体颜色
        mProgressTextColor = defaultProgressTextColor;

        mCountdownTime = typedArray.getInteger(R.styleable.CountDownView_countdownTime, 60);

        typedArray.recycle();
        //实例化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * 创建一个从0到100、不重复的线性动画
     **/
    private ValueAnimator getValA(long time){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 100f);
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);

        return valueAnimator;
    }

    /**
     * Stops the timer; if a countdown was running it restores clickability and tells the listener
     * false. Disposing the subscription does not lead to onComplete, so this is where an
     * interrupted run gets reported.
     */
    public void destroy(){
        if (valueAnimator != null){
            isDownIng = false;
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
            valueAnimator = null;
        }

        if (mDDisposable != null) {
            mDDisposable.dispose();
            mDDisposable = null;
            if (isDownIng) {
                isDownIng = false;
                setClickable(true);
                if (mListener != null) {
                    mListener.countDownFinished(false);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so no progress updates arrive after the view leaves the window; a
        // running countdown reports that it did not complete.
        destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画圆环
        int leftTime = mCountdownTime - (int) (mCurrentProgress / 360 * mCountdownTime);
        // isHinting makes the switch to mHintColor happen once; only reset puts the default colors
        // back.
        if (!isHinting && mIsNeedHint && leftTime <= mHintTime) {//变色
            isHinting = true;
            mProgressTextColor = mRingColor = mHintColor;
        }

        mPaint.setColor(mRingColor); //设置画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);//圆环宽度
        // Starts at 12 o'clock with a negative sweep, so at progress 0 the full ring (-360) is
        // drawn and it shrinks as progress grows; at 180 a half ring with sweep -180 remains.
        canvas.drawArc(mRectF, -90, mCurrentProgress - 360, false, mPaint);

        //画文字
        mTextPaint.setAntiAlias(true);//抗锯齿
        mTextPaint.setTextAlign(Paint.Align.CENTER);//居中
        String progress = "" + (mCountdownTime - (int) (mCurrentProgress / 360 * mCountdownTime));//实时做时间转变
        mTextPaint.setTextSize(mRingProgressTextSize);
        mTextPaint.setColor(mProgressTextColor);
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Places the baseline so the font box is centered in mRectF: fontMetrics.top is negative,
        // so subtracting top and bottom and halving puts the box midpoint on the rectangle
        // midpoint.
        int y = (int) ((mRectF.bottom + mRectF.top - fontMetrics.bottom - fontMetrics.top) / 2f);//计算Y位置

        canvas.drawText(progress, mRectF.centerX(), y, mTextPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //得到控件的宽和高
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // Insets by half the stroke so the stroke stays inside the view: a 200 px wide view with a
        // 40 px ring gives left 20 and right 180.
        mRectF = new RectF(0 + mRingWidth / 2, mRingWidth / 2, mWidth - mRingWidth / 2, mHeight - mRingWidth / 2);//确定矩形画圆的位置
    }

    /**
     * 重置颜色和进度并停止倒计时
     */
    public void reset() {
        mRingColor = defaultRingColor;
        mProgressTextColor = defaultProgressTextColor;
        mCurrentProgress = 0;
        isHinting = false;

        // Runs after the fields are reset, so a running countdown still reports false to the
        // listener.
        destroy();
    }

    /**
     * 设定监听
     */
    public void setAddCountDownListener(OnCountDownFinishListener countDownFinishListener) {
        this.mListener = countDownFinishListener;
    }

    /**
     * 设置倒计时时间
     */
    public void setCountdownTime(int countdownTime) {
        // Takes effect at the next startCountDown; a running timer keeps its period.
        mCountdownTime = countdownTime;
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        startCountDown2();
    }

    public void startCountDown2(){
        // Stopping a previous timer here does not call the listener.
        if (mDDisposable != null && !mDDisposable.isDisposed()) {
            mDDisposable.dispose();
            mDDisposable = null;
        }

        //倒计时期间不可点击 结束后恢复
        setClickable(false);
        //共发送500次 整个倒计时时长为 mCountdownTime 秒
        Observable.intervalRange(0L, 500L, 0L, mCountdownTime * 1000L / 500L, TimeUnit.MILLISECONDS)
                .compose(SchedulerUtils.INSTANCE.ioToMain()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDDisposable = d;
                isDownIng = true;
            }

            @Override
            public void onNext(Long aLong) {
                // Maps tick 0..499 to degrees: tick 250 gives 250/500*360 = 180, and the last tick
                // 499 gives 359.28, truncated to 359.
                int progress = (int) (aLong * 1f / 5 / 100 * 360);
                mCurrentProgress = progress;
                invalidate();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                mDDisposable = null;
                setClickable(true);
                if (mListener != null) {
                    // isDownIng is still true here, so a run that emits every tick reports true.
                    mListener.countDownFinished(isDownIng);
                }
            }
        });
    }
}
