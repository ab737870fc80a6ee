/*
 * Popup that only names the layout popupwind_exam_options_list: it binds no views, loads nothing,
 * sets no listeners and, unlike its siblings, never calls startInit.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.popupWind

import android.content.Context
import android.view.View
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.view.popupWind.BasePopupWind

class ExamOptionsPopupWind(context: Context): BasePopupWind(context) {

    override fun inflateView(): Int {
        return R.layout.popupwind_exam_options_list
    }

    override fun initView(view: View?) {
    }

    override fun loadData() {

    }

    override fun setListener() {

    }
}
