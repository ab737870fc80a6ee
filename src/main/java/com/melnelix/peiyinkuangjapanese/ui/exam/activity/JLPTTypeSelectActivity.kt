/*
 * Shows the sections for one JLPT level and opens the matching practice screen when one is tapped.
 * The level number arrives as the "id" extra from start and is read in initData. It then sets the
 * title and the level string sent to the presenter. The presenter answers through setMainData,
 * which builds the list on the first call and only swaps its rows after that. Taps are throttled
 * and routed by the tapped row's own "id".
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getTypedValue
import com.telriro.commonlib.view.customView.TitleBackView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.JLPTTypeSelectContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.JLPTTypeSelectPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.JLPTTypeSelectRcvAdapter
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity.BreakThroughLevelListActivity
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration

class JLPTTypeSelectActivity: BaseWhiteStatusActivityKt(), JLPTTypeSelectContract.View {
    private val mPresenter by lazy { JLPTTypeSelectPresenter() }
    private lateinit var rcv: RecyclerView
    private var mAdapter: JLPTTypeSelectRcvAdapter? = null
    /**
     * Level number: 1 means N1 and 2 means N2. It stays 1 when no extra is passed.
     */
    private var id: Int = 1

    init {
        mPresenter.attachView(this)
    }

    companion object{
        fun start(context: Context?, id: Int){
            context ?: return
            val intent = Intent(context, JLPTTypeSelectActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        val intent = intent
        if (intent != null) id = intent.getIntExtra("id", 1)
    }

    override fun layoutId(): Int = R.layout.activity_jlpt_type_select

    override fun initView() {
        rcv = findViewById(R.id.rcv)
        val titleBackView = findViewById<TitleBackView>(R.id.title_view)
        // Relies on initData having read id first. Any value other than 1 or 2 leaves the title
        // unset.
        when(this.id){
            1-> titleBackView.setTitle("N1考级")
            2-> titleBackView.setTitle("N2考级")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun start() {
        // Any level other than 1 or 2 is requested as an empty string.
        val type = when(id){
            1-> "N1"
            2-> "N2"
            else-> ""
        }
        mPresenter.getMainData(type)
    }

    override fun setMainData(data: MutableList<MutableMap<String, Any>>) {
        // The first result sets up the layout, spacing and click handling once. Later results only
        // replace the rows, so the item decoration is never added twice.
        if (mAdapter == null){
            mAdapter = JLPTTypeSelectRcvAdapter(data)
            mAdapter?.setOnItemClickListener { _, _, position ->
                if (FastClickUtils.clickEnable())
                    onItemClick(position)
            }
            rcv.layoutManager = LinearLayoutManager(this)
            rcv.setHasFixedSize(true)
            rcv.addItemDecoration(LinearItemDecoration(dpToPx(16)).drawFirstRowBefore(true).drawLastRowAfter(true))
            rcv.adapter = mAdapter
        }else{
            mAdapter?.setList(data)
        }
    }

    /**
     * 条目点击
     */
    private fun onItemClick(position: Int) {
        val data = mAdapter?.data?.get(position) as MutableMap<*, *>?
        data ?: return
        // The row's "id" picks the destination, with "1" passed as the default, and the level goes
        // on as text. For example, level 2 with row "3" opens ExamQuestionBankActivity with "2"
        // and 1. Any other row id does nothing.
        when(getTypedValue(data, "id", "1")){
            "1"-> BreakThroughLevelListActivity.start(this@JLPTTypeSelectActivity, id.toString(), 1)
            "2"-> ExamQuestionBankActivity.start(this@JLPTTypeSelectActivity, id.toString(), 0)
            "3"-> ExamQuestionBankActivity.start(this@JLPTTypeSelectActivity, id.toString(), 1)
            "4"-> BreakThroughLevelListActivity.start(this@JLPTTypeSelectActivity, id.toString(), 0)
        }
    }
}
