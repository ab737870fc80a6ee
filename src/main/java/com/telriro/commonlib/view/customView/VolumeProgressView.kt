/*
 * Draws a volume level as a row or column of filled bars, one bar per step of progress, with the
 * track split into ten equal slots. setVolume stores the level and invalidates, and onDraw reads
 * the measured size and draws one rectangle per step, starting from the edge chosen by
 * orientation. setColor and setOrientation adjust the paint and direction used at the next draw.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.telriro.commonlib.R

class VolumeProgressView : View {

    private var progressPaint: Paint? = null  //画笔
    private var mWidth = 0
    private var mHeight = 0

    /**
     * Number of bars to draw; each bar sits in one tenth of the width or height, so 10 reaches the
     * far edge, and values below 1 draw nothing.
     */
    private var progress = 0
    /**
     * Initialized before any constructor body runs, so the paint built in
     * setRoundProgressAttributes starts with mainColor.
     */
    private var progressColor = resources.getColor(R.color.mainColor)
    /**
     * One of the companion constants; any other value makes onDraw draw nothing.
     */
    private var orientation = BOTTOM

    constructor(context: Context) : super(context) {
        setRoundProgressAttributes(null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setRoundProgressAttributes(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setRoundProgressAttributes(attrs)
    }

    private fun setRoundProgressAttributes(attrs: AttributeSet?) {
        progressPaint = Paint()
        progressPaint!!.color = progressColor
        progressPaint!!.isAntiAlias = true // 防止边缘锯齿
        progressPaint!!.style = Paint.Style.FILL // 设置为实心
    }

    /**
     * Does not invalidate, so the new direction shows at the next draw, such as after setVolume.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun setColor(color: Int) {
        this.progressColor = color
        progressPaint?.color = color
    }

    @Synchronized
    fun setVolume(progress: Int) {
        this.progress = progress
        invalidate()
    }

    /**
     * 按方向逐格绘制音量条
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The measured size is read on each draw, so bar positions follow the current size.
        mHeight = measuredHeight
        mWidth = measuredWidth
        if (progress >= 1) {
            for (i in 1..progress) {
                if (orientation == RIGHT) {
                    // Slot width is a tenth of the width and bar width a third of that, by integer
                    // division; width 200 gives dy 20 and dy2 6, so bar 3 spans x 54..60 and bars
                    // grow away from the left edge.
                    val dy = mWidth / 10
                    val dy2 = dy / 3
                    val posx = dy * i
                    canvas.drawRect(
                        (posx - dy2).toFloat(),
                        0f,
                        posx.toFloat(),
                        mHeight.toFloat(),
                        progressPaint!!
                    )
                } else if (orientation == LEFT) {
                    // Mirror of RIGHT from the right edge: with width 200, bar 1 spans x 180..186.
                    val dy = mWidth / 10
                    val dy2 = dy / 3
                    val posx = dy * i
                    canvas.drawRect(
                        (mWidth - posx).toFloat(), 0f, (mWidth - posx + dy2).toFloat(), mHeight
                            .toFloat(), progressPaint!!
                    )
                } else if (orientation == TOP) {
                    // Bars are half a slot tall: height 100 gives dx 10 and dx2 5, so bar 2 spans
                    // y 15..20, growing down from the top.
                    val dx = mHeight / 10
                    val dx2 = dx / 2
                    val posy = dx * i
                    canvas.drawRect(0f, (posy - dx2).toFloat(), mWidth.toFloat(), posy.toFloat(), progressPaint!!)
                } else if (orientation == BOTTOM) {
                    // Grows upward from the bottom: with height 100, bar 1 spans y 90..95.
                    val dx = mHeight / 10
                    val dx2 = dx / 2
                    val posy = dx * i
                    canvas.drawRect(
                        0f, (mHeight - posy).toFloat(), mWidth.toFloat(), (mHeight - posy + dx2).toFloat(),
                        progressPaint!!
                    )
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = widthMeasureSpec
        mHeight = heightMeasureSpec
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
    }

    companion object {
        const val RIGHT = 1
        const val TOP = 2
        const val LEFT = 3
        const val BOTTOM = 4
    }
}
