/*
 * A popup that offers two grammar grades. Tapping the N1 or N2 row opens GrammarTotalActivity with
 * grade "1" or "2" and a matching title, then closes the popup. The cancel row only closes it.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.popupwind

import android.content.Context
import android.view.View
import com.telriro.commonlib.base.extension.setBackgroundAlpha
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarTotalActivity

class GrammarGradeListPopupWind(context: Context) : BasePopupWind(context) {

    init {
        startInit()
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_grammar_grade_list
    }

    override fun initView(view: View?) {

    }

    override fun loadData() {

    }

    override fun setListener() {
        setViewListener(R.id.rll_grade_n1){
            GrammarTotalActivity.start(context,"1","N1语法")
            dismiss()
        }

        setViewListener(R.id.rll_grade_n2){
            GrammarTotalActivity.start(context,"2","N2语法")
            dismiss()
        }

        setViewListener(R.id.tv_cancel){
            dismiss()
        }

        // Resets the background alpha to 1 on every dismissal, whether the popup closed from a
        // grade row, cancel or any other close.
        super.setOnDismissListener {
            context.setBackgroundAlpha(1f)
        }
    }
}
