/*
 * Shows a finished exam's options with their outcome. Options marked right turn green, picked
 * wrong options turn red, and the rest keep the plain colors. The user-choice marker is shown on
 * every option the user picked, whether right or wrong.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import html.HtmlSpanConverter
import android.graphics.Color
import android.widget.TextView
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

class ExamAnswerRecordOptionAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder>(R.layout.item_exam_detail_answer_options,
        data) {
    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {
        val leftTextView = holder.getViewOrNull<TextView>(R.id.rtv_number)
        val rightRTextView = holder.getViewOrNull<RTextView>(R.id.rtv_options)
        val userChooseTextView = holder.getViewOrNull<RTextView>(R.id.rtv_user_choose)
        leftTextView?.text = item.getTypedValue("no", "")
        rightRTextView?.text = HtmlSpanConverter().toSpanned(item.getTypedValue("content", ""))
        // Only the presence of the "select" key counts, not its value, so a row holding
        // select=false still reads as picked.
        val select = item.contains("select")
        // Either flag read as 0 marks the option right. Example: rightIden 1 with answerIden 0
        // still shows green.
        val isTrue = item.getTypedValue("rightIden", 1) == 0 || item.getTypedValue("answerIden", 1) == 0
        // The right case wins over selection, so a picked correct option shows green with the
        // marker, never red. Every path sets both views' colors, so recycled holders do not carry
        // over a previous row's look.
        if (!isTrue) {
            if (select) {
                leftTextView?.setTextColor(GeneralUtils.getColors(R.color.red_ff512f))
                rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.red_ff512f),
                    Color.parseColor("#FFE9E4"),
                    GeneralUtils.getColors(R.color.red_ff512f))
            } else {
                leftTextView?.setTextColor(GeneralUtils.getColors(R.color.black_525564))
                rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.black_525564),
                    GeneralUtils.getColors(R.color.white),
                    GeneralUtils.getColors(R.color.gray_d3d5db))
            }
        } else {
            leftTextView?.setTextColor(GeneralUtils.getColors(R.color.green_21d486))
            rightRTextView?.setAllNormalColor(GeneralUtils.getColors(R.color.green_21d486),
                Color.parseColor("#DCFFF0"),
                GeneralUtils.getColors(R.color.green_21d486))
        }
        userChooseTextView?.setVisible(select)
    }
}
