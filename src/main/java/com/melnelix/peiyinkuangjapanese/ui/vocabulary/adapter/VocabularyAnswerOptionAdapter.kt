/*
 * Renders the answer choices of a vocabulary question as numbered rows whose colors show the
 * selection and, once answers are checked, the result. Two pieces of state drive every bind:
 * selectIndex, the chosen row, and isCheckMode, which switches from plain selection highlighting
 * to correct and incorrect marking and freezes selectIndex. Changing either one through its setter
 * or through resetSelected redraws the whole list.
 */
package com.melnelix.peiyinkuangjapanese.ui.vocabulary.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import app.extensions.getTypedValue
import app.extensions.setVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

/**
 * 描述：词汇
 */
class VocabularyAnswerOptionAdapter(list:MutableList<Map<String,Any>>)
    :BaseQuickAdapter<Map<String,Any?>, BaseViewHolder>(R.layout.item_answer_options,list as MutableList<Map<String, Any?>>){
    var isCheckMode = false
        set(value) {
            // The list is redrawn only when the value actually changes.
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }
    var selectIndex = -1
        set(value) {
            // Assignments are ignored while check mode is on, so the chosen row cannot change
            // after the answer has been checked. A value of -1 means no row is selected.
            if (field == value || isCheckMode) return
            field = value
            notifyDataSetChanged()
        }
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val pos=holder.adapterPosition
        val rtvNumber=holder.getViewOrNull<TextView>(R.id.rtv_number)
        val rtvUserChoose=holder.getViewOrNull<RTextView>(R.id.rtv_user_choose)
        val rtvOptions=holder.getViewOrNull<RTextView>(R.id.rtv_options)

        rtvNumber?.text=(pos+1).toString()
        rtvOptions?.text=getTypedValue<String>(item,"content","")

        // In check mode every option with answerIden 0 turns green whether or not it was chosen, a
        // chosen option that is not correct turns red, and the "user chose" marker appears only on
        // the chosen row. Before checking, only the chosen row is highlighted, in the main red
        // color.
        if (isCheckMode) {
            //答案为正确的情况
            if (getTypedValue<Int>(item, "answerIden", 1) == 0) {
                rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.green_21d486))
                rtvOptions?.setAllNormalColor(
                    GeneralUtils.getColors(R.color.green_21d486),
                    Color.parseColor("#DCFFF0"),
                    GeneralUtils.getColors(R.color.green_21d486)
                )
            } else {
                if (selectIndex == pos) {
                    rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.red_ff512f))
                    rtvOptions?.setAllNormalColor(
                        GeneralUtils.getColors(R.color.red_ff512f),
                        Color.parseColor("#FFE9E4"),
                        GeneralUtils.getColors(R.color.red_ff512f)
                    )
                } else {
                    setNormalOption(rtvNumber, rtvOptions)
                }
            }
            rtvUserChoose?.setVisible(selectIndex == pos)
        } else {
            rtvUserChoose?.setVisible(false)
            if (selectIndex == pos) {
                rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.mainRed))
                rtvOptions?.setAllNormalColor(
                    GeneralUtils.getColors(R.color.mainRed),
                    Color.parseColor("#FFE0EE"),
                    GeneralUtils.getColors(R.color.mainRed)
                )
            } else {
                setNormalOption(rtvNumber, rtvOptions)
            }
        }
    }
    private fun setNormalOption(rtvNumber: TextView?, rtvOptions: RTextView?) {
        rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.black_525564))
        rtvOptions?.setAllNormalColor(
            GeneralUtils.getColors(R.color.black_525564),
            GeneralUtils.getColors(R.color.white),
            GeneralUtils.getColors(R.color.gray_d3d5db)
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun resetSelected(position: Int, isCheckMode: Boolean) {
        // Order matters: check mode is set before the index, so resetSelected(3, true) leaves
        // selectIndex unchanged, while resetSelected(3, false) first leaves check mode and then
        // selects row 3.
        this.isCheckMode = isCheckMode
        selectIndex = position
        // This redraws the list even when neither setter saw a change.
        notifyDataSetChanged()
    }
}
