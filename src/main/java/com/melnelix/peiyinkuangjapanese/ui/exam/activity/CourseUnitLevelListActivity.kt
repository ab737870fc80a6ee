/*
 * Shows the levels of one course unit and opens the question screen for a chosen level. initData
 * reads courseId and bookId from the launching Intent, and initView sets the title from bookId.
 * start() then asks UnitLevelPresenter for the level list, and the presenter reports back through
 * setUnitLevelResult, which fills the header texts and builds or refreshes the list. Both
 * presenters are attached when the object is built and detached in onDestroy; setPrivilegeResult
 * also opens the question screen when its result is true.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getDimensionPixelSize2
import app.extensions.getTypedValue
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.view.customView.TitleBackView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.UnitLevelContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.UnitLevelPresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.PrivilegePresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.CourseUnitLevelAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import java.util.HashMap

class CourseUnitLevelListActivity : BaseWhiteStatusActivityKt(), UnitLevelContract.View,
        PrivilegeContract.View{
    private var courseId: String? = null
    private var bookId: String? = null
    private val privilegePresenter: PrivilegePresenter by lazy { PrivilegePresenter() }
    private val mPresenter: UnitLevelPresenter by lazy { UnitLevelPresenter() }
    private var adapter: CourseUnitLevelAdapter? = null
    private lateinit var rcv: RecyclerView


    /**
     * The lazy properties are declared above this block, so both presenters are created here, at
     * construction, before any lifecycle callback can reach them.
     */
    init {
        mPresenter.attachView(this)
        privilegePresenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_course_unit_level_list

    override fun initData() {
        // Missing extras leave both ids null, and they are passed on as null to the title lookup,
        // the request and the next screen.
        intent?.run {
            courseId = getStringExtra("courseId")
            bookId = getStringExtra("bookId")
        }
    }

    override fun initView() {
        rcv = findViewById(R.id.rcv)
        findViewById<TitleBackView>(R.id.title_view).setTitle(GeneralUtils.getBookTitleById(bookId))
    }

    override fun start() {
        // The request carries both ids as pojo entries, and the reply comes back in
        // setUnitLevelResult.
        mPresenter.getUnitLevelList(DataFormatUtil().apply { 
            inPojo("bookId", bookId)
            inPojo("courseId", courseId)
        })
    }

    override fun setUnitLevelResult(data: DataFormatUtil) {
        val rtCode = data.rtcode()
        // There are three outcomes: success fills the views, code_no_permit shows the
        // login-expired prompt, and any other code toasts rtnote and switches the status view to
        // its error state.
        if (rtCode == DataFormatUtil.code_success) {
            findViewById<TextView>(R.id.tv_unit_title).text =
                data.outPojoWithDef("unitName", "")
            findViewById<TextView>(R.id.tv_course_name).text =
                data.outPojoWithDef("courseName", "")
            findViewById<TextView>(R.id.tv_take_care).text =
                data.outPojoWithDef("takeCare", "")

            val levelList = data.outNotNullList()
            // The adapter, layout manager and item decoration are set up only on the first
            // successful result. Later results just replace the data with setList, so the
            // decoration is never added twice.
            if (adapter == null) {
                adapter = CourseUnitLevelAdapter(levelList)
                // The item is read from the adapter when the click happens, so after a setList it
                // reflects the current list. A missing id or name is passed on as an empty string.
                adapter?.setOnItemClickListener { _, _, position ->
                    val level = this.adapter?.getItem(position)
                    if (level != null) {
                        CourseUnitQuestionMainActivity.start(
                                this@CourseUnitLevelListActivity,
                                courseId,
                                bookId,
                                level.getTypedValue("id", ""),
                                level.getTypedValue("name", "")
                        )
                    }
                }
                val layoutManager = LinearLayoutManager(this)
                rcv.layoutManager = layoutManager
                // Puts a space_dp_16 gap between rows and, with drawLastRowAfter(true), after the
                // last row as well.
                rcv.addItemDecoration(
                        LinearItemDecoration(getDimensionPixelSize2(this, R.dimen.space_dp_16))
                                .drawLastRowAfter(true)
                )
                rcv.adapter = adapter
            } else {
                adapter?.setList(levelList)
            }
        } else if (rtCode == DataFormatUtil.code_no_permit) {
            showLoginExpired()
        } else {
            ToastUtils.showShort(data.rtnote())
            mLayoutStatusView?.showError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching both presenters keeps late replies from reaching a destroyed activity.
        mPresenter.detachView()
        privilegePresenter.detachView()
    }

    override fun setPrivilegeResult(result: Boolean, map: HashMap<String, Any>) {
        // A false result does nothing. The level id and name come from the map, with an empty
        // string when a key is missing.
        if (result) {
            CourseUnitQuestionMainActivity.start(
                    this@CourseUnitLevelListActivity,
                    courseId,
                    bookId,
                    map.getTypedValue("id", ""),
                    map.getTypedValue("name", "")
            )
        }
    }

    companion object {
        fun start(context: Context?,courseId: String?,bookId: String?) {
            // A null context returns without building or starting anything.
            val i = Intent(context ?: return, CourseUnitLevelListActivity::class.java)
            i.putExtra("courseId", courseId)
            i.putExtra("bookId", bookId)
            context.startActivity(i)
        }
    }

}
