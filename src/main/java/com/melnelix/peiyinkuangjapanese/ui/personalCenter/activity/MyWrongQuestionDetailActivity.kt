/*
 * Shows one wrong-answer log entry and lets the user remove it. initData reads the log id and list
 * position from the launching intent. start sends the log id and token to WrongDetailPresenter,
 * whose reply arrives in setWrongDetail and fills the question text, the answer list and the
 * paraphrase sheet. The remove button sends the same payload as a delete request, and its reply in
 * setDeleteResult posts the position and closes the screen. A successful reply from
 * PrivilegePresenter opens GrammarDetailActivity.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getPojoString
import app.extensions.showLoginExpired
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telriro.commonlib.base.BaseWhiteStatusActivity
import com.telriro.commonlib.base.extension.getDp
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.setLayoutWidth
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.WrongLogDeleteEvent
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.WrongDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.PrivilegePresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.presenter.WrongDetailPresenter
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarDetailActivity
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.WrongLogAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.customView.CustomQuestionParaphraseView
import html.HtmlSpanConverter

class MyWrongQuestionDetailActivity: BaseWhiteStatusActivity(), WrongDetailContract.View, PrivilegeContract.View {

    companion object {
        /**
         * A null context returns without launching. The extra keys "logId" and "position" must
         * match the keys that initData reads back.
         */
        fun start(context: Context?,logId: Int,position: Int) {
            if (context == null){
                return
            }
            val intent = Intent(context, MyWrongQuestionDetailActivity::class.java)
            intent.putExtra("logId",logId)
            intent.putExtra("position",position)
            context.startActivity(intent)
        }
    }

    /**
     * Stays 0 until initData runs. It is sent with the user token in both the detail request and
     * the delete request.
     */
    private var logId = 0


    /**
     * The value -1 means no list position was given, and setDeleteResult then posts no delete
     * event.
     */
    private var position = -1

    private var v_result: CustomQuestionParaphraseView? = null
    private var rtv_remove: RTextView? = null
    private var tv_content: TextView? = null
    private var rcv_item: RecyclerView? = null

    override fun layoutId(): Int = R.layout.activity_my_wrong_question_detail

    private val mPresenter: WrongDetailPresenter by lazy { WrongDetailPresenter() }

    private val privilegePresenter: PrivilegePresenter by lazy { PrivilegePresenter() }

    // Presenters are attached as soon as the activity is constructed
    init {
        mPresenter.attachView(this)
        privilegePresenter.attachView(this)
    }

    /**
     * Builds the same logId and token payload as start, and the presenter reports the outcome
     * through setDeleteResult.
     */
    private fun requestToDelete(){
        mPresenter.deleteLog(DataFormatUtil().apply {
            inPojo("logId",logId)
            inPojo("token",UserInfoUtils.token())
        })
    }

    /**
     * Missing extras fall back to 0 and -1. start sends logId, so these fields must be read before
     * it runs.
     */
    override fun initData() {
        intent?.apply {
            logId = getIntExtra("logId",0)
            position = getIntExtra("position",-1)
        }
    }

    override fun initView() {
        v_result = findViewById(R.id.v_result)
        rtv_remove = findViewById(R.id.rtv_remove)
        tv_content = findViewById(R.id.tv_content)
        rcv_item = findViewById(R.id.rcv_item)
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's parent layout
        // gives it a BottomSheetBehavior. The !! throws if R.id.v_result is not found in the
        // layout.
        v_result?.initView(BottomSheetBehavior.from(v_result!!))
        v_result?.hideTitleView()

        // Width is two-thirds of ScreenUtils.getScreenWidth(), multiplied before dividing; for example 1080 gives 720.
        rtv_remove?.setLayoutWidth(ScreenUtils.getScreenWidth() * 2 / 3)
        rtv_remove?.setOnClickListener {
            requestToDelete()
        }

    }

    /**
     * Requests the entry's detail, and the presenter delivers the reply to setWrongDetail.
     */
    override fun start() {
        mPresenter.getWrongDetail(DataFormatUtil().apply {
            inPojo("logId",logId)
            inPojo("token",UserInfoUtils.token())
        })
    }

    /**
     * Detaches both presenters attached in init and releases v_result.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        privilegePresenter.detachView()
        v_result?.onDestroy()
    }

    /**
     * Pauses v_result whenever the activity leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        v_result?.onPause()
    }

    /**
     * Branches on the result code. Success renders the entry, code_no_permit shows the
     * login-expired flow, and any other code shows the server note as a toast.
     */
    override fun setWrongDetail(data: DataFormatUtil) {
        when(data.rtcode()){
            DataFormatUtil.code_success -> {
                tv_content?.text = HtmlSpanConverter().convert(data.outPojoWithDef("question", ""))
                val answers = data.outPojo("answers")
                // The options list is bound only when "answers" is a List, otherwise it stays
                // empty. The adapter treats each element as a string-keyed map.
                if (answers is List<*>) {
                    rcv_item?.layoutManager = LinearLayoutManager(this)
                    rcv_item?.addItemDecoration(LinearItemDecoration(14.getDp()))
                    val adapter = WrongLogAnswerOptionAdapter(answers as MutableList<Map<String, Any>>)
                    rcv_item?.adapter = adapter
                }
                // "isRight" is always true on this screen, and the grammar and paraphrase fields
                // come straight from the reply.
                v_result?.setQuestionParse(
                    HashMap<String, Any?>().apply {
                        put("isRight", true)
                        put("grammars", data.outPojo("grammars"))
                        put("paraphrasePath", data.getPojoString("paraphrasePath"))
                        put("paraphrase", data.getPojoString("paraphrase"))
                    }
                )
                v_result?.showContent()
            }

            DataFormatUtil.code_no_permit -> showLoginExpired()

            else -> {
                ToastUtils.showShort(data.rtnote())
            }
        }
    }

    /**
     * Reply handler for requestToDelete.
     */
    override fun setDeleteResult(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                ToastUtils.showShort("移除成功")
                // For example, an entry opened from position 3 posts WrongLogDeleteEvent(0, 3)
                // before finishing, while a position of -1 posts nothing and only finishes.
                if (position != -1) {
                    WrongLogDeleteEvent(0, position).sendEvent()
                }
                finish()
            }

            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }

            else -> {
                ToastUtils.showShort(data.rtnote())
            }
        }
    }

    /**
     * A failed result is ignored. lexiconId, typeId and grammarId each default to an empty string
     * when the key is absent from the map.
     */
    override fun setPrivilegeResult(success: Boolean, map: HashMap<String, Any>) {
        if (!success) return
        GrammarDetailActivity.start(
            this@MyWrongQuestionDetailActivity,
            map.getV("lexiconId",""),
            map.getV("typeId",""),
            map.getV("grammarId","")
        )
    }

}
