/*
 * Shows the units and courses of one textbook and lets the user unlock the book with points. start
 * sends the book id and token to the presenter. setUnitListResult reads the access flag, unlock
 * price and qoe switch, toggles the bottom unlock bar, and flattens each unit into a header row
 * plus its course rows for the adapter. Tapping a course either opens the level list or, for a
 * locked course, asks the user to unlock. Both that dialog and the bottom button call
 * questionBookActivate, and setActivateResult handles the reply. The presenter is attached in init
 * and detached in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.addToken
import app.extensions.getDimensionPixelSize2
import app.extensions.getPojoString
import app.extensions.getTypedValue
import app.extensions.setVisible
import app.extensions.showDoubleShowToast
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.commonlib.view.StickyItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.customView.TitleBackView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.UnitListContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.UnitListPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.CourseUnitListAdapter
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import java.util.Locale

/**
 * 【课程单元列表】
 * qoe字段为开关，0:点击条目直接跳到【课程单元层级列表】，否则按条目的解锁状态处理
 */
class CourseUnitListActivity : BaseWhiteStatusActivityKt(), UnitListContract.View, View.OnClickListener {

    /**
     * Created lazily, but the init block touches it, so it exists as soon as the activity is
     * constructed.
     */
    private val mPresenter by lazy {
        UnitListPresenter()
    }

    private lateinit var titleView: TitleBackView

    private lateinit var rcv: RecyclerView

    private lateinit var flBottomView: FrameLayout
    private lateinit var rtvUnlock: RTextView

    // 课本id
    private var bookId: String? = null

    // 解锁所需的积分数量
    private var integralCount = 599

    // 开关，0:点击条目直接跳到【课程单元层级列表】，默认为1
    private var qoe = 1

    /**
     * The server's prompt for locked courses. If it is empty, itemClick builds a default text and
     * caches it here.
     */
    private var activateTip: String? = null

    private var adapter: CourseUnitListAdapter? = null

    /**
     * Becomes true when the server reports activate 0 or an unlock succeeds, and is copied into
     * adapter.permission.
     */
    private var isPrivilege = false

    /**
     * Attaching in init registers the view before initData or start can trigger a presenter call.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun initData() {
        // Stays null if the extra is missing, and is then passed as null to the title lookup and
        // to both requests.
        bookId = intent.getStringExtra("bookId")
    }

    override fun layoutId() = R.layout.activity_course_unit_list

    override fun initView() {
        titleView = findViewById(R.id.title_view)

        rcv = findViewById(R.id.rcv)
        flBottomView = findViewById(R.id.fl_bottom_view)
        rtvUnlock = findViewById(R.id.rtv_unlock)

        titleView.setTitle(GeneralUtils.getBookTitleById(bookId))

        // The list is fetched once in start, so pull-to-refresh and load-more are off; only the
        // overscroll bounce is kept.
        mRefreshLayout?.setEnableRefresh(false)
        mRefreshLayout?.setEnableLoadMore(false)
        mRefreshLayout?.setEnableOverScrollDrag(true)
    }

    override fun initListener() {
        super.initListener()
        rtvUnlock.setOnClickListener(this)
    }

    override fun start() {
        mPresenter.getUnitList(DataFormatUtil().apply {
            inPojo("token", UserInfoUtils.token())
            inPojo("bookId", bookId)
        })
    }

    override fun setUnitListResult(data: DataFormatUtil) {
        val rtCode = data.rtcode()
        when (rtCode) {
            DataFormatUtil.code_success -> {
                val outNotNullList = data.outNotNullList()
                // An empty list still falls through to the bar and adapter setup below, so the
                // unlock bar can show over the empty state.
                if (outNotNullList.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                } else {
                    mLayoutStatusView?.showContent()
                }

                // 0：已有学习权限
                val activate = data.outPojoWithDef("activate", 1)
                // Missing keys fall back to activate 1 (locked), a price of 599 and qoe 1 (lock
                // check on).
                integralCount = data.outPojoWithDef("integralCount", 599)
                qoe = data.outPojoWithDef("qoe", 1)
                activateTip = data.getPojoString("activateTip")

                isPrivilege = activate == 0
                if (isPrivilege) {
                    setVisible(flBottomView, false)
                } else {
                    // For example, integralCount 300 gives "300积分解锁" followed by the book title.
                    val text = String.format(
                        Locale.CHINESE, "%d积分解锁%s", integralCount, GeneralUtils.getBookTitleById(
                            bookId
                        )
                    )
                    rtvUnlock.text = text

                    setVisible(flBottomView, true)
                }

                // Only the first successful reply creates the adapter and decorations. Later
                // replies just update permission and data, so decorations are not stacked twice.
                if (adapter == null) {
                    adapter = CourseUnitListAdapter(dealWithDataList(outNotNullList) as MutableList<Map<String, Any?>>).apply {
                        permission = isPrivilege
                    }
                    adapter?.setOnItemClickListener { _, _, position ->
                        val model = adapter?.getItem(position) as? Map<String, Any>
                        if (model != null) {
                            itemClick(
                                model.getTypedValue("courseId", ""),
                                model.getTypedValue("gratisIden", "1")
                            )
                        }
                    }

                    rcv.layoutManager = LinearLayoutManager(this)
                    val itemSpace = getDimensionPixelSize2(R.dimen.space_dp_4)
                    rcv.addItemDecoration(
                        LinearItemDecoration(itemSpace).drawLastRowAfter(true)
                    )
                    rcv.addItemDecoration(StickyItemDecoration(0))
                    rcv.adapter = adapter
                } else {
                    adapter?.permission = isPrivilege
                    adapter?.setList(dealWithDataList(outNotNullList))
                }
            }

            // The server rejected the token, so the login-expired flow runs instead of showing the
            // list.
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }

            else -> {
                // Any other code shows the server note and switches to the error state.
                ToastUtils.showShort(data.rtnote())
                mLayoutStatusView?.showError()
            }
        }

    }

    override fun setActivateResult(data: DataFormatUtil) {
        val rtCode = data.rtcode()
        when (rtCode) {
            DataFormatUtil.code_success -> {
                // Only the local flag, the adapter flag and the bar change; the unit list is not
                // fetched again.
                isPrivilege = true
                adapter?.permission = true
                setVisible(flBottomView, false)

                SnackbarUtils.with(rcv).setMessage("恭喜您解锁成功！").show()
            }

            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }

            else -> {
                // An empty server note is replaced by a generic failure text.
                var note = data.rtnote()
                if (TextUtils.isEmpty(note)) {
                    note = "解锁失败！"
                }

                // The first callback, paired with "查看积分", opens the points page. The second does
                // nothing.
                supportFragmentManager.showDoubleShowToast("lockCourseUnitDialog",
                    "温馨提示",
                    note,
                    "查看积分",
                    "知道了",
                    true,
                    { MyIntegralActivity.start(this) },
                    {})
            }
        }
    }

    /**
     * Only the unlock button is registered with this listener.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rtv_unlock -> {
                questionBookActivate()
            }
        }
    }

    /**
     * qoe 0 skips the lock check entirely, so every course opens directly.
     */
    private fun itemClick(cid: String, gratisIden: String) {
        if (qoe == 0) {
            CourseUnitLevelListActivity.start(this@CourseUnitListActivity, cid, bookId)
            return
        }

        // The click listener exists only after the adapter is created, so adapter is set here.
        // States 0 and 1 open the course, 2 prompts to unlock, and any other value does nothing.
        when (adapter!!.getState(gratisIden)) {
            0, 1 -> {
                CourseUnitLevelListActivity.start(this@CourseUnitListActivity, cid, bookId)
            }

            2 -> {
                // The default prompt is built once and stored in activateTip, so later taps reuse
                // it.
                if (activateTip.isNullOrEmpty()) {
                    activateTip = String.format(
                        Locale.CHINESE,
                        "您好，该部分内容需要积分解锁，是否消耗599积分解锁【%s】",
                        GeneralUtils.getBookTitleById(
                            bookId
                        )
                    )
                }

                supportFragmentManager.showDoubleShowToast("lockCourseUnitDialog",
                    "温馨提示",
                    activateTip,
                    "取消",
                    "解锁",
                    true,
                    {},
                    { questionBookActivate() })
            }
        }
    }

    /**
     * Shared by the bottom button and the dialog's unlock action. The token is added through
     * addToken rather than put in by hand as start does.
     */
    private fun questionBookActivate() {
        mPresenter.questionBookActivate(DataFormatUtil().apply {
            inPojo("bookId", bookId)
            addToken()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        /**
         * A null context silently does nothing.
         */
        fun start(context: Context?, bookId: String?) {
            if (context == null) {
                return
            }

            val intent = Intent(context, CourseUnitListActivity::class.java)
            intent.putExtra("bookId", bookId)
            context.startActivity(intent)
        }
    }

    /**
     * 把每个单元展开为一个单元标题项（type为0），后面跟着该单元的课程
     */
    private fun dealWithDataList(paCourses: List<MutableMap<String, Any>>): List<MutableMap<String, Any>> {
        // For example, two units with 3 and 2 courses become 7 rows: header, 3 courses, header, 2
        // courses.
        val all = mutableListOf<MutableMap<String, Any>>()

        paCourses.forEach { model ->
            model["courses"]?.takeIf { it as? List<MutableMap<String, Any>> != null }?.let {
                val unitModel = mutableMapOf<String, Any>()
                unitModel["type"] = 0
                // A unit without unitId gets -1.
                unitModel["unitId"] = model.getTypedValue("unitId", -1)
                unitModel["unitName"] = model.getTypedValue("unitName", "")

                all.add(unitModel)

                all.addAll(it as List<MutableMap<String, Any>>)
            }
        }

        return all
    }
}
