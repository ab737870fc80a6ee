/*
 * Styles one answer option of a reviewed question. Each map gives the option's HTML "content" and
 * an "answerIden", where 0 marks the correct answer, and it carries a "select" key when the user
 * picked that option. The number, text and user-choice badge are fetched with getViewOrNull, so a
 * layout lacking any of them just skips that part.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import html.HtmlSpanConverter

class WrongLogAnswerOptionAdapter(data:MutableList<Map<String,Any>>):  BaseQuickAdapter<Map<String,Any>, BaseViewHolder>(R.layout.item_exam_detail_answer_options, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val rtvNumber = holder.getViewOrNull<TextView>(R.id.rtv_number)
        val rtvOptions = holder.getViewOrNull<RTextView>(R.id.rtv_options)
        val rtvUserChoose = holder.getViewOrNull<RTextView>(R.id.rtv_user_choose)
        val hasUserSelect = item.containsKey("select")
        // Numbering is one-based from the item's adapter position, e.g. the third option shows 3.
        rtvNumber?.text = "${getItemPosition(item) + 1}"
        rtvOptions?.text = HtmlSpanConverter().convert(item.getV("content",""))
        // Any value other than 0, including the fallback 1, takes the not-correct branch.
        when(item.getV("answerIden",1)){
            0->{
                //正确答案
                rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.green_21d486))
                rtvOptions?.setAllNormalColor(
                    GeneralUtils.getColors(R.color.green_21d486),
                    Color.parseColor("#DCFFF0"),
                    GeneralUtils.getColors(R.color.green_21d486)
                )
            }
            else->{
                // Only whether the "select" key exists matters, not its value; a picked option
                // that is not the correct one turns red.
                if(hasUserSelect){
                    //考生选的答案
                    rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.red_ff512f))
                    rtvOptions?.setAllNormalColor(
                        GeneralUtils.getColors(R.color.red_ff512f),
                        Color.parseColor("#FFE9E4"),
                        GeneralUtils.getColors(R.color.red_ff512f)
                    )
                }else{
                    //未选择的答案
                    rtvNumber?.setTextColor(GeneralUtils.getColors(R.color.black_525564))
                    rtvOptions?.setAllNormalColor(
                        GeneralUtils.getColors(R.color.black_525564),
                        GeneralUtils.getColors(R.color.white),
                        GeneralUtils.getColors(R.color.gray_d3d5db)
                    )
                }
            }
        }
        // The badge follows the same key, so a correct option the user picked stays green yet
        // still shows the badge.
        rtvUserChoose?.setVisible(hasUserSelect)
    }
}
