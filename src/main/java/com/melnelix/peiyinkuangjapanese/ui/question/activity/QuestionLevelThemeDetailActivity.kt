/*
 * Shows the detail list for one level theme. The companion start passes an id and a title as
 * extras, initData reads them back, and initView builds the title bar with a rule button. The
 * presenter is attached during construction and detached in onDestroy. getData sends the user
 * token and the theme id through the presenter. setThemeDetail takes the response, switches the
 * status view and fills a RecyclerView whose adapter is built once and afterwards only reloaded.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.telriro.commonlib.view.customView.RTextView
import com.telriro.commonlib.view.customView.TitleBackView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.melnelix.peiyinkuangjapanese.mvp.question.contract.QuestionOutlineContractImpl
import com.melnelix.peiyinkuangjapanese.mvp.question.presenter.QuestionOutlinePresenter
import com.melnelix.peiyinkuangjapanese.ui.question.adapter.QuestionLevelThemeDetailAdapter
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import app.extensions.getColor2
import app.extensions.getDimension2
import app.extensions.getDimensionPixelSize2
import app.extensions.setDrawableRes
import app.extensions.showLoginExpired
import app.extensions.showSingleShowToast

class QuestionLevelThemeDetailActivity : BaseWhiteStatusActivityKt(), QuestionOutlineContractImpl {

    companion object {
        /**
         * A null context returns without launching; the extra keys "id" and "title" must match the
         * ones read in initData.
         */
        fun start(context: Context?, id: String, title: String) {
            if (context == null) return
            val intent = Intent(context, QuestionLevelThemeDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    private val mPresenter by lazy { QuestionOutlinePresenter() }
    /**
     * Both default to an empty string, so a launch without extras still leaves non-null values.
     */
    private var id = ""
    private var title = ""
    private var title_view: TitleBackView? = null
    private var rcv: RecyclerView? = null
    private var adapter: QuestionLevelThemeDetailAdapter? = null
    /**
     * Text for the rule dialog; while it is null, the dialog shows the fixed button label instead.
     */
    private var levelRule: String? = null


    /**
     * Runs during construction, so the lazy presenter is created and attached before any lifecycle
     * callback uses it.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Builds the request from the stored token and the theme id; id stays empty until initData has
     * run.
     */
    private fun getData() {
        val util = DataFormatUtil()
        util.inPojo("token", UserInfoUtils.token())
        util.inPojo("id", id)
        mPresenter.getThemeDetail(util)
    }

    override fun layoutId(): Int {
        return R.layout.activity_question_level_theme_detail
    }


    /**
     * Missing extras leave id and title as empty strings rather than null.
     */
    override fun initData() {
        val launchIntent = intent
        if (launchIntent != null) {
            id = launchIntent.getStringExtra("id") ?: ""
            title = launchIntent.getStringExtra("title") ?: ""
        }
    }

    /**
     * Reads the title stored by initData, so initData must run first or the bar shows an empty
     * title.
     */
    override fun initView() {
        title_view = findViewById(R.id.title_view)
        rcv = findViewById(R.id.rcv)
        title_view?.setTitle(title)
        title_view?.apply {
            addRightView(RTextView(this@QuestionLevelThemeDetailActivity).apply {
                // The dimension comes back in pixels and is converted to sp, because setTextSize
                // with one argument expects sp units.
                setTextSize(ConvertUtils.px2sp(getDimension2(R.dimen.sp_15)).toFloat())
                setTextColor(getColor2(R.color.black_818597))
                setGravity(Gravity.CENTER)
                text = "闯关说明"
                compoundDrawablePadding = getDimensionPixelSize2(R.dimen.space_dp_4)
                setDrawableRes(R.mipmap.sk_ic_question_answer)
            }) {
                // Blocks quick repeated taps so they do not open the dialog more than once.
                if (FastClickUtils.clickEnable()) {
                    showSingleShowToast(supportFragmentManager, "levelRule", levelRule
                        ?: "闯关说明", "我知道了", true)
                }
            }
        }
    }


    override fun start() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call made in init.
        mPresenter.detachView()
    }

    /**
     * Branches on the return code: success fills the list, the no-permission code shows the
     * login-expired prompt, and any other code shows the response note as a short toast.
     */
    override fun setThemeDetail(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                val list = data.outNotNullList()
                // An empty list shows the empty state and a non-empty one shows the content; if
                // the status view is null, nothing switches.
                if (list.isEmpty()) mLayoutStatusView?.showEmpty() else mLayoutStatusView?.showContent()
                // The adapter, layout manager and item decoration are set up only on the first
                // successful response. Later responses only replace the adapter's list, so the
                // 10dp decoration is not added again and the spacing does not grow.
                if (adapter == null) {
                    adapter = QuestionLevelThemeDetailAdapter(list).apply {
                        setOnItemClickListener { _, _, position ->
                            itemClick(position)
                        }
                    }
                    rcv?.layoutManager = LinearLayoutManager(this)
                    rcv?.setHasFixedSize(true)
                    rcv?.addItemDecoration(LinearItemDecoration(GeneralUtils.getDimens(R.dimen.space_dp_10)).drawAll())
                    rcv?.adapter = adapter
                } else {
                    adapter?.setList(list)
                }
            }
            DataFormatUtil.code_no_permit -> showLoginExpired()
            else -> ToastUtils.showShort(data.rtnote())
        }
    }

    private fun itemClick(position: Int) {
    }


}
