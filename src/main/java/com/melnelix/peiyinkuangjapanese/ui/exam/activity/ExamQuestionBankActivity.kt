/*
 * Shows the exam papers for one lexicon, either past real papers or mock papers, as a list filled
 * by a presenter. The intent supplies the lexicon id and paper type, which set the title suffix
 * and the list request. The presenter returns results through setMainData for the list and
 * setConvertPaperResult for an unlock request. Tapping a paper in states 0 to 2 opens a module
 * picker and then a mode dialog before the exam screen. A paper in state 3 first asks for
 * confirmation, then sends an unlock request whose success marks that item unlocked in the
 * adapter.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.checkLogin
import app.extensions.getDimensionPixelSize2
import app.extensions.getTypedValue
import app.extensions.setTextColorRes
import app.extensions.showDoubleShowToast
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.view.customView.TitleBackView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamQuestionBankContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.presenter.ExamQuestionBankPresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.QuestionsListRcvAdapter
import com.melnelix.peiyinkuangjapanese.ui.exam.popupWind.ExamModuleChoosePopupWind
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.dialog.ExamModeChooseDialog
import java.util.Locale

/**
 * Description:
 *      试题列表：
 */
class ExamQuestionBankActivity : BaseWhiteStatusActivityKt(), ExamQuestionBankContract.View {

    /**
     * The lazy delegate is forced at once by the init block below, so the view is attached at
     * construction, before any lifecycle callback, and stays attached until onDestroy.
     */
    private val mPresenter by lazy { ExamQuestionBankPresenter() }
    init {
        mPresenter.attachView(this)
    }

    private var mAdapter: QuestionsListRcvAdapter? = null
    private lateinit var rcv: RecyclerView
    private lateinit var title_view: TitleBackView

    /**
     * Set only inside initData; if the intent is null it stays uninitialized, and getTitleStr or
     * start would then throw UninitializedPropertyAccessException.
     */
    private lateinit var lexiconId: String
    /**
     * Stays TYPE_IMITATE when the intent carries no "type" extra.
     */
    private var showType = TYPE_IMITATE

    override fun initData() {
        intent?.run {
            // A missing id becomes an empty string, which gives no title suffix in getTitleStr.
            lexiconId = getStringExtra("id") ?: ""
            showType = getIntExtra("type", TYPE_IMITATE)
        }
    }

    override fun initView() {
        title_view = findViewById(R.id.title_view)
        rcv = findViewById(R.id.rcv)

        // For example, showType TYPE_REAL with lexiconId "2" gives the title "历年真题（N2）", and an
        // unknown id gives just the prefix.
        title_view.setTitle((if (showType == TYPE_REAL) "历年真题" else "模拟题库") + getTitleStr())

        title_view.addRightView(TextView(this).apply {
            text = "考试记录"
            setTextColorRes(R.color.black_383C50)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize2(R.dimen.sp_15).toFloat())
        }) { UeeBecExamRecordActivity.start(this) }
    }

    override fun start() {
        // paperType carries showType directly, so 0 requests real papers and 1 requests mock
        // papers.
        mPresenter.selectPaperList(DataFormatUtil().apply {
            inPojo("paperType", showType)
            inPojo("token", UserInfoUtils.token())
            inPojo("lexiconId", lexiconId)
        })
    }

    override fun layoutId(): Int = R.layout.activity_exam_question_bank

    override fun setMainData(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                val list = data.outNotNullList()
                //根据列表是否为空切换状态页
                if (list.isEmpty()) mLayoutStatusView?.showEmpty()
                else mLayoutStatusView?.showContent()

                // The adapter and RecyclerView setup run only on the first successful response, so
                // the item decoration is added once; later responses just swap the data through
                // setList.
                if (mAdapter == null) {
                    mAdapter = QuestionsListRcvAdapter(list, showType).apply {
                        // The item is read from the adapter's current data rather than the
                        // captured list, so clicks after a setList see the new items; a null entry
                        // skips itemClick.
                        setOnItemClickListener { _, _, pos ->
                            @Suppress("UNCHECKED_CAST")
                            val map = mAdapter?.data?.get(pos) as Map<String, Any?>?
                            map?.run(::itemClick)
                        }
                        animationEnable = true
                        setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInLeft)
                    }

                    rcv.apply {
                        layoutManager = LinearLayoutManager(this@ExamQuestionBankActivity)
                        setHasFixedSize(true)
                        addItemDecoration(LinearItemDecoration(getDimensionPixelSize2(R.dimen.space_dp_10))
                            .drawFirstRowBefore(true).drawLastRowAfter(true))
                        adapter = mAdapter
                    }
                }else {
                    mAdapter?.setList(list)
                }
            }
            // A no-permit code goes to checkLogin, leaving the status view unchanged.
            DataFormatUtil.code_no_permit -> {
                checkLogin()
            }
            else -> mLayoutStatusView?.showError()

        }
    }

    override fun setConvertPaperResult(data: DataFormatUtil, paperId: String) {
        when(data.rtcode()){
            DataFormatUtil.code_success -> {
                //解锁成功，刷新列表
                mAdapter?.updateItemLockState(paperId)
                ToastUtils.showShort("解锁成功!")
            }
            DataFormatUtil.code_no_permit -> showLoginExpired()
            else -> {
                val rtnote = data.rtnote()
                // An empty server note falls back to a generic failure text; the first button's
                // callback opens the points page and the second does nothing.
                showDoubleShowToast(supportFragmentManager, "lockGrammarDialog", "温馨提示",
                    if (TextUtils.isEmpty(rtnote)) "解锁失败！" else rtnote, "查看积分", "知道了", true, {
                        MyIntegralActivity.start(this)
                    }, {})
            }
        }
    }

    /**
     * 获取标题后缀
     */
    private fun getTitleStr(): String = when(lexiconId){
        "1" -> "（N1）"
        "2" -> "（N2）"
        "3" -> "（N3）"
        "6" -> "（考试日语）"
        else -> ""
    }

    /**
     * 列表项点击事件
     */
    private fun itemClick(map: Map<String, Any?>){
        val paperId = getTypedValue(map, "paperId", "")
        val title = getTypedValue(map, "paperName", "")
        // The state comes from the coin count, the free flag and the unlock flag, which defaults
        // to 1 when absent; any state other than 0 to 3 makes the click do nothing.
        val itemState = QuestionsListRcvAdapter.getState(map["sakuraCoinCount"] as Int?, map["gratisIden"] as Int?
            , getTypedValue(map, "unlock", 1))

        when(itemState){
            0, 1, 2 -> {
                //可直接进入考试
                chooseExamModule(paperId, title)
            }
            3 -> {
                //需先解锁
                val msg = String.format(Locale.CHINESE, "您好，解锁此【%s】-【%s】需要%d积分，是否确认解锁？", if (showType == TYPE_REAL) "真题" else "模拟题", title, getTypedValue(map, "integralCount", 0))
                val integralCount = getTypedValue(map, "integralCount", 0)
                @Suppress("IMPLICIT_CAST_TO_ANY")
                showDoubleShowToast(supportFragmentManager, "lockPaperDialog", "温馨提示", msg,"取消",
                    "解锁", true,
                    {}, {
                        // Runs from the second callback, the same argument position the failure
                        // dialog uses for its second button, here labelled "解锁".
                        notEnoughSakuraCoin(paperId, title, integralCount)
                    })
            }
        }
    }

    /**
     * 确认解锁后兑换套卷
     */
    private fun notEnoughSakuraCoin(paperId: String, title: String, sakuraCoinCount: Int) {
        // Only paperId is used: it sends the unlock request.
        convertPaper(paperId)
    }

    //转换套卷
    private fun convertPaper(paperId: String){
        // paperId is also passed on its own so the presenter can hand it back to
        // setConvertPaperResult.
        mPresenter.convertPaper(DataFormatUtil().apply {
            inPojo("paperId", paperId)
            inPojo("token", UserInfoUtils.token())
        }, paperId)
    }

    //选择考试模式
    private fun chooseExamMode(paperId: String, paperName: String, examModule: Int){
        // The dialog's callback value becomes the exam mode, passed together with the module
        // chosen earlier in the popup.
        ExamModeChooseDialog.getInstance(true).apply {
            setClickListener {
                ExamMainActivity.start(this@ExamQuestionBankActivity, paperId, examModule, paperName, it, showType, lexiconId)
            }
        }.show(supportFragmentManager,"chooseExamModeTag")
    }

    //弹出考试模块选择框
    private fun chooseExamModule(paperId: String, paperName: String) {
        // The popup is anchored to the list; its item value is the module number forwarded to
        // chooseExamMode.
        ExamModuleChoosePopupWind(this, paperId, OnItemClickListener {
            chooseExamMode(paperId, paperName, it)
        }).showBottom(rcv)
    }




    override fun onDestroy() {
        super.onDestroy()
        // Detaching here keeps late presenter callbacks from reaching a destroyed activity.
        mPresenter.detachView()
    }

    /**
     * showType uses only these two values: anything other than TYPE_REAL gets the mock title and
     * mock wording.
     */
    companion object {
        //0真题，1模拟题
        const val TYPE_REAL = 0
        const val TYPE_IMITATE = 1
        @JvmStatic
        fun start(context: Context?, id: String, type: Int) {
            // With a null context the intent is still built, but startActivity is skipped and
            // nothing opens.
            val intent = Intent(context, ExamQuestionBankActivity::class.java)
                .putExtra("id", id)
                .putExtra("type", type)
            context?.startActivity(intent)
        }
    }



}
