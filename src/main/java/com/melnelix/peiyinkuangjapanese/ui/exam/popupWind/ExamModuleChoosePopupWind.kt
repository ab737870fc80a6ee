/*
 * Lists the modules of one exam paper in a popup and reports the chosen module's id. loadData
 * posts paperId as a form body through RetrofitClient. setData then checks the reply's return
 * code, builds the adapter and RecyclerView setup on the first success, and only swaps the list
 * afterwards. Picking a row closes the popup before itemClickListener gets the id, and closing
 * resets the host window's alpha to 1f.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.popupWind

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.setWindowAlpha
import app.extensions.showLoginExpired
import app.extensions.toFormBody
import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.telriro.commonlib.view.popupWind.BasePopupWind
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.ExamModuleChooseAdapter
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class ExamModuleChoosePopupWind(
    context: Context,
    private val paperId: String,
    private val itemClickListener: OnItemClickListener
): BasePopupWind(context) {
    private var rcv: RecyclerView? = null
    private var adapter: ExamModuleChooseAdapter? = null

    init {
        startInit()
    }

    private fun getList(){
        val util = DataFormatUtil()
        util.inPojo("paperId", paperId)
        RetrofitClient.service.getExamModuleList(util.toFormBody())
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                setData(it)
            },{
                ToastUtils.showShort(ErrorHandler.getErrorMessage(it))
            })
    }

    private fun setData(util: DataFormatUtil){
        // There are three outcomes: success fills the list, code_no_permit brings up the
        // login-expired prompt, and any other code shows the server's rtnote in a toast; transport
        // errors are toasted in getList.
        val state = util.rtcode()
        if (state == DataFormatUtil.code_success){
            val list = util.outNotNullList()
            // The layout manager and item decoration are attached only here, so a second load does
            // not stack another 16dp decoration.
            if (adapter == null){
                adapter = ExamModuleChooseAdapter(list)

                adapter?.setOnItemClickListener { adapter, view, position ->
                    if (FastClickUtils.clickEnable()) {
                        dismiss()
                        // The lambda's own adapter parameter shadows the field, hence
                        // this.adapter; a missing adapter or id sends 0.
                        itemClickListener.onClick(this.adapter?.getId(position)?:0)
                    }
                }

                rcv?.layoutManager = LinearLayoutManager(context)
                rcv?.addItemDecoration(LinearItemDecoration(16.dpToPx()))
                rcv?.adapter = adapter
            }else{
                adapter?.setList(list)
            }

        }else if (state == DataFormatUtil.code_no_permit) {
            context.showLoginExpired()
        }else{
            ToastUtils.showShort(util.rtnote())
        }
    }

    override fun inflateView(): Int {
        return R.layout.popupwind_exam_module_choose
    }

    override fun initView(view: View?) {
        rcv = view?.findViewById(R.id.rcv)

    }

    override fun loadData() {
        getList()
    }

    override fun setListener() {
        this.setOnDismissListener {
            context.setWindowAlpha(1f)
        }
    }
}
