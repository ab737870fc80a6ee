/*
 * An image view that draws its drawable unchanged, clipped to a circle or clipped to a rounded
 * rectangle, chosen by shapeType (0, 1 or 2). Clipped shapes also get a translucent press overlay
 * and an optional border stroke. init fills the fields from XML attributes and builds pressPaint.
 * onSizeChanged stores imgWidth and imgHeight for the drawing helpers. onDraw calls drawDrawable,
 * drawPress and drawBorder in that order, so the overlay and border sit on top of the image.
 * onTouchEvent switches pressPaint's alpha between pressAlpha and 0 and redraws, which shows or
 * hides the overlay.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.telriro.commonlib.R

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
  : AppCompatImageView(context, attrs, defStyle) {

  //通过代码来设置是否显示边框
  private var borderWidth = 0
  //透明度
  private var pressAlpha = 0
  //边框颜色
  private var borderColor = 0
  //圆角度
  private var radius = 0
  //按下颜色
  private var pressColor = 0

  //0 原图，1 圆形，2 圆角矩形
  private var shapeType = 0
  //宽度
  private var imgWidth: Int = 0
  //高度
  private var imgHeight: Int = 0
  /**
   * Created in init with pressColor and alpha 0, so the overlay stays invisible until a touch-down
   * raises the alpha.
   */
  private var pressPaint: Paint? = null

  init {
    init(context, attrs)
  }

  /**
   * A stroke is centred on its path, so the shape is inset by half the border width to keep the
   * outer edge inside the view. For example, width 100 and border 4 give a circle radius of 48,
   * with the stroke spanning 46 to 50. The circle is sized from the width only.
   */
  private fun drawBorder(canvas: Canvas) {
    if (borderWidth > 0) {
      val paint = Paint()
      paint.strokeWidth = borderWidth.toFloat()
      paint.style = Paint.Style.STROKE
      paint.color = borderColor
      paint.isAntiAlias = true
      if (shapeType == 1) {
        canvas.drawCircle(imgWidth / 2.0f, imgHeight / 2.0f,
            (imgWidth - borderWidth) / 2.0f, paint)
      } else if (shapeType == 2) {
        val rectF = RectF(
            borderWidth / 2.0f,
            borderWidth / 2.0f,
            width - borderWidth / 2.0f,
            height - borderWidth / 2.0f
        )
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
      }
    }
  }

  //开始绘制图片
  private fun drawDrawable(canvas: Canvas, bitmap: Bitmap?) {
    // This is null when getBitmapFromDrawable caught an OutOfMemoryError, and then no image is
    // drawn.
    if (bitmap == null) return
    val paint = Paint()
    paint.color = -0x1
    paint.isAntiAlias = true

    //设置图片的叠加模式
    val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    // The shape is drawn in opaque white into an offscreen layer as the destination. The bitmap is
    // then drawn with SRC_IN, which keeps only the pixels inside the shape. restore composites the
    // layer back onto the view. The mask is inset by 1 px.
    canvas.saveLayer(0f, 0f, imgWidth.toFloat(), imgHeight.toFloat(), null, Canvas.ALL_SAVE_FLAG)
    if (shapeType == 1) {
      canvas.drawCircle(imgWidth / 2.0f, imgHeight / 2.0f, imgWidth / 2.0f - 1, paint)
    } else if (shapeType == 2) {
      val rectF = RectF(1f, 1f, width - 1.toFloat(), height - 1.toFloat())
      canvas.drawRoundRect(rectF, radius + 1.toFloat(), radius + 1.toFloat(), paint)
    }
    paint.xfermode = xfermode

    // Each axis is scaled separately to fill the view, so the aspect ratio is not kept. For
    // example, a 200x100 bitmap in a 100x100 view gets scaleW 0.5 and scaleH 1.0.
    val scaleW = width / bitmap.width.toFloat()
    val scaleH = height / bitmap.height.toFloat()
    val matrix = Matrix()
    matrix.postScale(scaleW, scaleH)
    val bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    canvas.drawBitmap(bitmap1, 0f, 0f, paint)
    canvas.restore()
  }

  /**
   * Draws the same shape as the mask, using pressPaint. It has no visible effect while that
   * paint's alpha is 0.
   */
  private fun drawPress(canvas: Canvas?) {
    if (shapeType == 1) {
      canvas!!.drawCircle(imgWidth / 2.0f, imgHeight / 2.0f,
          imgWidth / 2.0f - 1, pressPaint!!)
    } else if (shapeType == 2) {
      val rectF = RectF(1f, 1f, (imgWidth - 1).toFloat(), (imgHeight - 1).toFloat())
      canvas!!.drawRoundRect(rectF, radius + 1.toFloat(), radius + 1.toFloat(), pressPaint!!)
    }
  }

  /**
   * A BitmapDrawable's own bitmap is returned directly. A ColorDrawable is rendered into a 1x1
   * bitmap that drawDrawable later stretches. Other drawables use their intrinsic size, or the
   * view size when it is 0 or less.
   */
  private fun getBitmapFromDrawable(drawable: Drawable): Bitmap? {
    try {
      val bitmap: Bitmap = when (drawable) {
        is BitmapDrawable -> {
          return drawable.bitmap
        }
        is ColorDrawable -> {
          Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG)
        }
        else -> {
          Bitmap.createBitmap(
              if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width,
              if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height,
              BITMAP_CONFIG
          )
        }
      }

      val canvas = Canvas(bitmap)
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)
      return bitmap
    } catch (e: OutOfMemoryError) {
      e.printStackTrace()
    }

    return null
  }

  //初始化各种参数
  private fun init(context: Context, attrs: AttributeSet?) {
    //一些初始值，如果xml文件没设置的话，则使用这些初始值
    borderWidth = 0
    borderColor = -0x22000001
    pressAlpha = 66
    pressColor = 0x42000000
    radius = 16
    shapeType = 2

    // Each attribute overrides its default only when it is set in XML.
    if (attrs != null) {
      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
      borderColor = typedArray.getColor(R.styleable.RoundImageView_riv_border_color, borderColor)
      borderWidth =
          typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_riv_border_width, borderWidth)
      pressAlpha = typedArray.getInteger(R.styleable.RoundImageView_riv_press_alpha, pressAlpha)
      pressColor = typedArray.getColor(R.styleable.RoundImageView_riv_press_color, pressColor)
      radius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_riv_radius, radius)
      shapeType = typedArray.getInteger(R.styleable.RoundImageView_riv_shapeType, shapeType)
      typedArray.recycle()
    }

    // Assigning flags replaces every flag with ANTI_ALIAS_FLAG.
    pressPaint = Paint()
    pressPaint!!.isAntiAlias = true
    pressPaint!!.style = Paint.Style.FILL
    pressPaint!!.color = pressColor
    pressPaint!!.alpha = 0
    pressPaint!!.flags = Paint.ANTI_ALIAS_FLAG

    // Being clickable makes super.onTouchEvent consume the down event, so the later up and cancel
    // events arrive to clear the overlay.
    this.isClickable = true
    isDrawingCacheEnabled = true
    setWillNotDraw(false)
  }

  //绘制图片、按下效果和边框
  override fun onDraw(canvas: Canvas) {
    if (shapeType == 0) {
      super.onDraw(canvas)
      return
    }

    val drawable = this.drawable ?: return

    // A zero size would scale the bitmap to zero in drawDrawable.
    if (width == 0 || height == 0) return

    val b = getBitmapFromDrawable(drawable)

    drawDrawable(canvas, b)

    //绘制按下效果
    drawPress(canvas)

    //绘制边框
    drawBorder(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    imgWidth = w
    imgHeight = h
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Down shows the overlay and move keeps it. Up, cancel and every other action hide it. The
    // result of super is returned, so click handling still runs.
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        pressPaint?.alpha = pressAlpha
        invalidate()
      }
      //移动时保持当前按下效果
      MotionEvent.ACTION_MOVE -> {
      }
      else -> {
        pressPaint?.alpha = 0
        invalidate()
      }
    }
    return super.onTouchEvent(event)
  }

  //设置边框颜色
  fun setBorderColor(borderColor: Int) {
    this.borderColor = borderColor
    invalidate()
  }

  //设置边框宽度
  fun setBorderWidth(borderWidth: Int) {
    this.borderWidth = borderWidth
  }

  //设置按下时透明度
  fun setPressAlpha(pressAlpha: Int) {
    // The new value is applied only at the next ACTION_DOWN.
    this.pressAlpha = pressAlpha
  }

  //设置按下时颜色
  fun setPressColor(pressColor: Int) {
    this.pressColor = pressColor
    // Setting color also replaces the alpha, so the current alpha is saved and restored. This
    // keeps a showing or hidden overlay in the same state.
    pressPaint?.let {
      val alpha = it.alpha
      it.color = pressColor
      it.alpha = alpha
    }
  }

  //设置圆角度数
  fun setRadius(radius: Int) {
    this.radius = radius
    invalidate()
  }

  //设置图片形状
  fun setShapeType(shapeType: Int) {
    this.shapeType = shapeType
    invalidate()
  }

  companion object {
    private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888
    private const val COLOR_DRAWABLE_DIMENSION = 1
  }
}
