/*
 * Shows a date picker view inside a popup and reports the chosen Date to an OnSelectedListener
 * when OK is tapped. The picker's range runs from the current time minus allYears years and
 * allMonths months up to the current time, with currDate preselected. selectedData starts at
 * currDate and is overwritten on every picker change, so OK reports currDate if the user never
 * moves the wheels. Cancel and OK both dismiss the popup, and dismissal resets the background
 * alpha to 1.0.
 */
package com.telriro.commonlib.view.popupWind

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.setBackgroundAlpha
import com.telriro.commonlib.view.customView.TimePickerCustomView
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 选择日期
 */
class DatePickerPopupWind(context: Context,
                          private val currDate: Date,
                          private val allYears: Int = 1,
                          private val allMonths: Int = 12,
                          private var selectedListener: OnSelectedListener? = null) : BasePopupWind(context) {

    private var tv_title: TextView? = null
    private var tv_ok: TextView? = null
    private var tv_cancel: TextView? = null
    private var time_picker: TimePickerCustomView? = null
    private var selectedData: Calendar

    /**
     * selectedData is assigned before startInit so it already holds currDate when the listeners
     * wired inside startInit can read it.
     */
    init {
        selectedData = Calendar.getInstance(Locale.CHINESE)
        selectedData.time = currDate
        startInit()
    }

    private fun setData() {
        // The range bounds come from the moment the popup is built, not from currDate; a currDate
        // outside that range is still handed to the picker as the selected date.
        val currentTime = TimeUtils.getNowDate()
        // 设置起止时间
        val startDate = Calendar.getInstance(Locale.CHINESE)
        startDate.time = currentTime
        // With the defaults (1 and 12), the start is one year and then twelve months before the
        // current time.
        startDate.add(Calendar.YEAR, -allYears)
        startDate.add(Calendar.MONTH, -allMonths)
        val endDate = Calendar.getInstance(Locale.CHINESE)
        endDate.time = currentTime
        val selectedDate = Calendar.getInstance(Locale.CHINESE)
        selectedDate.time = currDate

        // 选择器配置
        val spf = PickerOptions(PickerOptions.TYPE_PICKER_TIME)
            .apply {
                this.startDate = startDate
                this.endDate = endDate
                date = selectedDate
                alphaGradient = true
            }

        // The options reach the picker only here, during loadData, which is the last step of
        // startInit, after setListener has registered the change listener.
        time_picker?.setOptions(spf)
    }


    override fun initView(view: View?) {
        tv_title = view?.findViewById(R.id.tv_title)
        tv_ok = view?.findViewById(R.id.tv_ok)
        tv_cancel = view?.findViewById(R.id.tv_cancel)
        time_picker = view?.findViewById(R.id.time_picker)
    }

    override fun loadData() {
        setData()
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_date_picker
    }

    override fun setListener() {
        tv_cancel?.setOnClickListener {
            dismiss()
        }
        setOnDismissListener {
            context.setBackgroundAlpha(1.0f)
        }
        // Every picker change copies its Date into selectedData, which is the only value OK passes
        // on.
        time_picker?.setSelectedListener(OnTimeSelectChangeListener { selectedData.time = it })
        // The popup is dismissed before the listener receives the date.
        tv_ok?.setOnClickListener {
            dismiss()
            selectedListener?.onSelected(selectedData.time)
        }
    }

    /**
     * Only sets the text view and stores nothing. It takes effect because startInit has already
     * bound tv_title during construction.
     */
    fun setTitle(title: String) {
        tv_title?.text = title
    }

    fun setOnSelectedListener(selectedListener: OnSelectedListener) {
        this.selectedListener = selectedListener
    }

    interface OnSelectedListener {
        fun onSelected(date: Date)
    }
}
