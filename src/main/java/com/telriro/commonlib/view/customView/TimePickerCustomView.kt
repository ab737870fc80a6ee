/*
 * Shows a date and time wheel picker that a layout declares, with the wheels it shows chosen by
 * XML attributes. Construction inflates the layout and builds the WheelTime. setOptions then
 * stores a PickerOptions and runs initWheelTime. That method checks the date bounds, picks the
 * default date, sets the wheels and applies styling. Each time a wheel changes, the wheel values
 * are parsed back into a Date and passed to the current timeSelectChangeListener.
 */
package com.telriro.commonlib.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.contrarywind.view.WheelView
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.setVisible
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.WheelTime
import java.text.ParseException
import java.util.Calendar

class TimePickerCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Assigned only in init when attrs is non-null, so the view must be built with attributes
     * before setOptions or getWheelTime touch it.
     */
    private lateinit var wheelTime: WheelTime
    /**
     * Read each time a wheel changes, not when the listener is registered, so a later
     * setSelectedListener still takes effect.
     */
    private var timeSelectChangeListener: OnTimeSelectChangeListener? = null
    /**
     * Null until setOptions runs; every other option read goes through getMPickerOptions.
     */
    private var mPickerOptions: PickerOptions? = null

    init {
        inflate(context, R.layout.custom_time_picker_view, this)
        attrs?.apply {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.TimePickerCustomView)
            // Defaults when an attribute is absent: the day wheel is shown, the hour, minute and
            // second wheels are hidden, and the text size is 18.
            val needDayTag             = ta.getBoolean(R.styleable.TimePickerCustomView_picker_need_day, true)
            val needHourTag            = ta.getBoolean(R.styleable.TimePickerCustomView_picker_need_hour, false)
            val needMinuteTag          = ta.getBoolean(R.styleable.TimePickerCustomView_picker_need_min, false)
            val needSecondsTag         = ta.getBoolean(R.styleable.TimePickerCustomView_picker_need_second, false)
            val text_size              = ta.getInt(R.styleable.TimePickerCustomView_picker_textSize, 18)
            ta.recycle()
            findViewById<WheelView>(R.id.day)?.let { it.setVisible(needDayTag) }
            findViewById<WheelView>(R.id.hour)?.let { it.setVisible(needHourTag) }
            findViewById<WheelView>(R.id.min)?.let { it.setVisible(needMinuteTag) }
            findViewById<WheelView>(R.id.second)?.let { it.setVisible(needSecondsTag) }

            // Year and month are always enabled; the other four flags follow the same attributes
            // that set the wheel visibility above.
            wheelTime = WheelTime(this@TimePickerCustomView, booleanArrayOf(true, true,needDayTag,needHourTag,needMinuteTag,needSecondsTag), Gravity.CENTER, text_size)
        }
    }

    /**
     * Before setOptions, each call returns a new PickerOptions(2), so nothing written to it is
     * kept; once setOptions has run, every call returns the same stored object.
     */
    private fun getMPickerOptions(): PickerOptions {
        return mPickerOptions ?: PickerOptions(2)
    }

    /**
     * With both bounds set, a date that is null or out of range falls back to startDate. For
     * example, with the range Jan 1 to Dec 31, Feb 1 is kept and a date the next year becomes Jan
     * 1. With only one bound set, the date is always replaced by that bound.
     */
    private fun initDefaultSelectedDate() {
        /**
         * 如果手动设置了时间范围
         */
        if (getMPickerOptions().startDate != null && getMPickerOptions().endDate != null) {
            //若默认选中时间未设置或不在起始与终止时间范围内，则使用起始时间
            if (getMPickerOptions().date == null
                || getMPickerOptions().date!!.timeInMillis < getMPickerOptions().startDate!!.timeInMillis
                || getMPickerOptions().date!!.timeInMillis > getMPickerOptions().endDate!!.timeInMillis) {
                getMPickerOptions().date = getMPickerOptions().startDate
            }
        } else if (getMPickerOptions().startDate != null) {
            getMPickerOptions().date = getMPickerOptions().startDate
        } else if (getMPickerOptions().endDate != null) {
            getMPickerOptions().date = getMPickerOptions().endDate
        }
    }

    private fun initWheelTime() {
        // A listener inside the options replaces one given through setSelectedListener; a null one
        // leaves the current field alone.
        getMPickerOptions().timeSelectChangeListener?.let {
            timeSelectChangeListener = getMPickerOptions().timeSelectChangeListener
        }
        // Registered again on every setOptions call. If parsing fails, the stack trace is printed
        // and the listener is not called.
        wheelTime.setOnChangeListener {
            try {
                val date = WheelTime.dateFormat.parse(wheelTime.getTime())
                timeSelectChangeListener?.run { onTimeSelect(date) }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        wheelTime.setCyclic(getMPickerOptions().cyclic)
        // The year range is applied only when both years are non-zero and in order.
        if ((getMPickerOptions().startYear != 0) && (getMPickerOptions().endYear != 0) && (getMPickerOptions().startYear <= getMPickerOptions().endYear)) {
            setRange()
        }
        /**
         * 若设置了时间范围限制
         */
        if ((getMPickerOptions().startDate != null) && (getMPickerOptions().endDate != null)) {
            // Only bounds that are out of order or outside 1900 to 2100 throw. Every other case
            // reaches setRangDate, even when no bounds are set.
            if (getMPickerOptions().startDate!!.timeInMillis > getMPickerOptions().endDate!!.timeInMillis) {
                throw IllegalArgumentException("startDate can't be later than endDate")
            } else {
                //检查年份，月份，日期 范围
                setRangDate()
            }
        } else if (getMPickerOptions().startDate != null) {
            if (getMPickerOptions().startDate!!.get(Calendar.YEAR) < 1900) {
                throw IllegalArgumentException("The startDate can not as early as 1900")
            } else {
                setRangDate()
            }
        } else if (getMPickerOptions().endDate != null) {
            if (getMPickerOptions().endDate!!.get(Calendar.YEAR) > 2100) {
                throw IllegalArgumentException("The endDate should not be later than 2100")
            } else {
                setRangDate()
            }
        } else {
            //没有设置时间范围限制
            setRangDate()
        }
        // Must come after setRangDate, because setRangDate may rewrite options.date and setTime
        // reads that date.
        setTime()
        wheelTime.setLabels(
            getMPickerOptions().labelYear,
            getMPickerOptions().labelMonth,
            getMPickerOptions().labelDay,
            getMPickerOptions().labelHours,
            getMPickerOptions().labelMinutes,
            getMPickerOptions().labelSeconds
        )
        wheelTime.setItemXOffsets(
            getMPickerOptions().xOffsetYear,
            getMPickerOptions().xOffsetMonth,
            getMPickerOptions().xOffsetDay,
            getMPickerOptions().xOffsetHours,
            getMPickerOptions().xOffsetMinutes,
            getMPickerOptions().xOffsetSeconds)
        wheelTime.setDividerColor(getMPickerOptions().dividerColor)
        wheelTime.setTextColorOut(getMPickerOptions().textColorOut)
        wheelTime.setTextColorCenter(getMPickerOptions().textColorCenter)
        wheelTime.setDividerType(getMPickerOptions().dividerType)
        wheelTime.setLineSpacingMultiplier(getMPickerOptions().lineSpacingMultiplier)
        wheelTime.setTypeface(getMPickerOptions().typeface)
        wheelTime.setItemsVisibleCount(getMPickerOptions().itemsVisibleCount) //设置可见数目
        wheelTime.setAlphaGradient(getMPickerOptions().alphaGradient) //设置将字体渐变
        wheelTime.setCenterLabel(getMPickerOptions().centerLabel)
    }

    private fun setRangDate() {
        // Either bound may be null here. The default date is adjusted right after the range is
        // applied.
        wheelTime.setRangDate(getMPickerOptions().startDate, getMPickerOptions().endDate)
        initDefaultSelectedDate()
    }

    //设置起止年份
    private fun setRange() {
        wheelTime.setStartYear(getMPickerOptions().startYear)
        wheelTime.setEndYear(getMPickerOptions().endYear)
    }

    private fun setTime() {
        val year:           Int
        val month:          Int
        val day:            Int
        val hours:          Int
        val minute:         Int
        val seconds:        Int
        val calendar = Calendar.getInstance()
        // With no default date, the current system time is shown.
        if (getMPickerOptions().date == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            day = calendar[Calendar.DAY_OF_MONTH]
            hours = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
            seconds = calendar[Calendar.SECOND]
        } else {
            year = getMPickerOptions().date!![Calendar.YEAR]
            // Calendar.MONTH is zero-based, and it is passed to the wheels without change.
            month = getMPickerOptions().date!![Calendar.MONTH] //从0开始
            day = getMPickerOptions().date!![Calendar.DAY_OF_MONTH]
            hours = getMPickerOptions().date!![Calendar.HOUR_OF_DAY]
            minute = getMPickerOptions().date!![Calendar.MINUTE]
            seconds = getMPickerOptions().date!![Calendar.SECOND]
        }
        wheelTime.setCurrentTime(year, month, day, hours, minute, seconds)
    }

    /**
     * Reading this before init has assigned wheelTime throws.
     */
    fun getWheelTime(): WheelTime {
        return wheelTime
    }

    /**
     * 设置控件参数
     */
    fun setOptions(options: PickerOptions) {
        mPickerOptions = options
        // Sets the background only if the layout contains R.id.timepicker. Then initWheelTime
        // applies the rest of the options.
        findViewById<LinearLayout>(R.id.timepicker)?.setBackgroundColor(getMPickerOptions().backgroundColor)
        initWheelTime()
    }

    fun setSelectedListener(timeSelectChangeListener: OnTimeSelectChangeListener?) {
        this.timeSelectChangeListener = timeSelectChangeListener
    }

}
