/*
 * Turns one exam element's JSON into a flat list of row maps and shows them read-only in a
 * RecyclerView. onCreate reads the element JSON, module type and pager index from the arguments. A
 * subclass then calls transformData to fill dataList, setAdapter to bind it, and
 * dealWithAnswerData to summarise the question rows. Each row map carries an int "type" that tells
 * rows apart: 0 section header, 1 example, 2 question, 3 group material, 4 the first question
 * group of an elementType-6 element. Scrolling is reported outward as events, and toPosition and
 * viewPagerToItem let the host move the list or the pager to this page.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ThreadUtils
import com.draggable.library.extension.ImageViewerHelper
import com.telriro.commonlib.base.BaseFragment
import com.telriro.commonlib.base.listener.MyRcvScrollListener
import com.telriro.commonlib.view.StickyItemDecoration
import com.telriro.commonlib.view.customView.MyLinearSmoothScroller
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.ExamDetailRcvScrollEvent
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.DetailExamMainActivity
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.ExamRecordRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils
import app.extensions.getTypedValue

/**
 * description : 考试中心--记录查看试题数据加载 BaseFragment
 */
abstract class ExamRecordBaseFragment : BaseFragment() {
    /**
     * Assigned together with the adapter on the first setAdapter call; until then
     * smoothScrollToPosition does nothing.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Assigned only in onCreate when arguments exist, so transformData needs the fragment to have
     * been created with arguments.
     */
    private lateinit var elementStr: String
    private var moduleType: Int = 0 //模块类型
    private var currItemIndex: Int = -1        //传进的当前fragment在viewpager中的位置

    /**
     * Null until the first setAdapter call; toPosition treats null as "list not bound yet".
     */
    protected var adapter: ExamRecordRcvAdapter? = null
    /**
     * Shared by transformData, which appends to it, dealWithAnswerData, which reads row positions
     * from it, and the adapter, which is built over this same list instance.
     */
    protected val dataList: ArrayList<Map<String, Any?>> = ArrayList()

    /**
     * Appends rows to dataList and never clears it. Calls are serialised on this fragment
     * instance. If the JSON does not parse to a map, nothing is added.
     */
    @Synchronized
    protected fun transformData() {
        val dataMap = JsonUtils.jsonStringToMap(elementStr)
        dataMap?.let { dMap ->
            val syllabusList = dMap["syllabusList"]

            // elementType 6 keeps only the first entry of each section's groupQuestions as a
            // single type-4 row; any other elementType expands every group and every question into
            // rows of their own.
            if (dMap.getTypedValue("elementType", 0) == 6) {   //elementType为6时每个大题只取第一组题目
                if (syllabusList is List<*>) {
                    syllabusList.forEach { syllabus ->
                        val syllabusMap = syllabus as Map<*, *>

                        var contentMap = HashMap<String, Any?>()
                        contentMap["content"] = syllabusMap.getTypedValue("content", "")
                        // The section number falls back to "问题" when the key is absent.
                        contentMap["no"] = syllabusMap.getTypedValue("no", "问题")
                        contentMap["type"] = 0
                        dataList.add(contentMap)

                        // The example row is added only when the key exists and its text is not
                        // blank, so a blank example adds no row.
                        if (syllabusMap.containsKey("example") && syllabusMap.getTypedValue("example", "")
                                .isNotBlank()
                        ) {
                            contentMap = HashMap()
                            contentMap["type"] = 1
                            contentMap["example"] = syllabusMap.getTypedValue("example", "")
                            dataList.add(contentMap)
                        }

                        if (syllabusMap.containsKey("groupQuestions")) {
                            val groupQuestions = syllabusMap["groupQuestions"]
                            if (groupQuestions is List<*> && groupQuestions.isNotEmpty()) {
                                contentMap = HashMap()
                                val secondTitle = groupQuestions[0] as Map<*, *>
                                contentMap["type"] = 4
                                contentMap["id"] = secondTitle.getTypedValue("id", "")
                                val questionContent = secondTitle.getTypedValue("content", "")
                                contentMap["questionContent"] = questionContent
                                contentMap["contents"] =
                                    questionContent.split("<u>&nbsp;<w>&nbsp;&nbsp;&nbsp;&nbsp;</w>&nbsp;</u>")
                                val tempTitleQuestions = secondTitle["questions"]              //组题中的小题目
                                // Sub-questions are attached only as a non-empty list; otherwise
                                // the row has no "questions" key and dealWithAnswerData adds no
                                // entries for it.
                                if (tempTitleQuestions is List<*> && tempTitleQuestions.isNotEmpty()) {
                                    contentMap["questions"] = tempTitleQuestions
                                }
                            }
                        }
                        dataList.add(contentMap)
                    }
                }
            } else {
                // Every section adds, in order: header, optional example, each group's material
                // row and its questions, then the questions placed directly on the section.
                if (syllabusList is List<*>) {
                    syllabusList.forEach { syllabus ->
                        val syllabusMap = syllabus as Map<*, *>

                        val contentMap = HashMap<String, Any?>()
                        contentMap["type"] = 0
                        contentMap["content"] = syllabusMap.getTypedValue("content", "")
                        contentMap["no"] = syllabusMap.getTypedValue("no", "问题")
                        dataList.add(contentMap)

                        if (syllabusMap.containsKey("example") && syllabusMap.getTypedValue("example", "")
                                .isNotBlank()
                        ) {
                            val removeExample = HashMap<String, Any?>()
                            removeExample["type"] = 1
                            removeExample["example"] = syllabusMap.getTypedValue("example", "")
                            dataList.add(removeExample)
                        }

                        if (syllabusMap.containsKey("groupQuestions")) {
                            val groupTemp = syllabusMap["groupQuestions"]
                            if (groupTemp is List<*>) {
                                groupTemp.forEach {
                                    val groupQuestions = it as Map<*, *>
                                    // A group material row is added only when the group has text
                                    // or an image path; its questions are added either way.
                                    if (groupQuestions.getTypedValue("content", "")
                                            .isNotBlank() || groupQuestions.getTypedValue(
                                            "path",
                                            ""
                                        ).isNotBlank()
                                    ) {         //组题内容
                                        val groupMap = HashMap<String, Any?>()
                                        groupMap["type"] = 3
                                        groupMap["content"] = groupQuestions.getTypedValue("content", "")
                                        groupMap["no"] = groupQuestions.getTypedValue("no", "")
                                        groupMap["path"] = groupQuestions.getTypedValue("path", "")
                                        dataList.add(groupMap)
                                    }

                                    // addQuestions ignores a value that is not a list, so a group
                                    // without questions adds nothing here.
                                    addQuestions(groupQuestions["questions"])
                                }
                            }
                        }

                        if (syllabusMap.containsKey("questions")) {
                            addQuestions(syllabusMap["questions"])
                        }
                    }
                }
            }
        }
    }

    /**
     * 总结生成的答案数据
     */
    protected fun dealWithAnswerData(): ArrayList<Map<String, Any>> {
        // One entry per answerable question: a type-2 row gives one entry, and a type-4 row gives
        // one entry per sub-question with its "index" inside the group. "position" is the row's
        // index in dataList. For example, rows [header, question, type-4 with 3 sub-questions]
        // give position 1, then position 2 with index 0, 1 and 2. Missing scores default to 0f,
        // and a missing rightIden defaults to 1.
        val answerList = ArrayList<Map<String, Any>>()
        dataList.forEachIndexed { outIndex, map ->
            if (map.getTypedValue("type", -1) == 2) {
                answerList.add(
                    hashMapOf(
                        "position" to outIndex,
                        "moduleType" to moduleType,
                        "no" to map.getTypedValue("no", ""),
                        "questionId" to map.getTypedValue("id", ""),
                        "score" to map.getTypedValue("score", 0f),
                        "rightIden" to map.getTypedValue("rightIden", 1)
                    )
                )
            } else if (map.getTypedValue("type", -1) == 4) {
                val subQuestions = map["questions"]
                // Sub-questions are counted only when the stored value is an ArrayList; any other
                // kind of list adds no entries.
                if (subQuestions is ArrayList<*>) {
                    val subTitle = subQuestions as ArrayList<HashMap<String, Any>>?
                    subTitle?.let {
                        if (subTitle.isNotEmpty()) {
                            subTitle.forEachIndexed { inIndex, questionMap ->
                                val answerMap = HashMap<String, Any>()
                                answerMap["position"] = outIndex
                                answerMap["index"] = inIndex
                                answerMap["moduleType"] = moduleType
                                answerMap["no"] =
                                    questionMap.getTypedValue("no", "")!!
                                answerMap["questionId"] = questionMap.getTypedValue("id", "")!!
                                answerMap["score"] = questionMap.getTypedValue("score", 0f)!!
                                answerMap["rightIden"] = questionMap.getTypedValue("rightIden", 1)!!
                                answerList.add(answerMap)
                            }
                        }
                    }
                }
            }
        }

        return answerList
    }

    /**
     * If there are no arguments, elementStr stays unassigned and moduleType and currItemIndex keep
     * their defaults of 0 and -1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.let {
            elementStr = bundle.getString("elementStr", "")
            moduleType = bundle.getInt("moduleType", 0)
            currItemIndex = bundle.getInt("currItemIndex", -1)
        }
    }

    /**
     * Each question map is copied into a new HashMap before its type is set to 2, so the parsed
     * map is not changed; the copy is shallow.
     */
    private fun addQuestions(questions: Any?) {
        if (questions is List<*>) {
            questions.forEach {
                val questionsMap = it as Map<String, Any>
                val dataMap = HashMap<String, Any?>()
                dataMap.putAll(questionsMap)
                dataMap["type"] = 2
                dataList.add(dataMap)
            }
        }
    }

    protected fun setScrollListener(rcv: RecyclerView?) {
        rcv?.let {
            // Each scroll callback's boolean is forwarded unchanged as an
            // ExamDetailRcvScrollEvent.
            rcv.addOnScrollListener(MyRcvScrollListener(object : MyRcvScrollListener.OnScrolled {
                override fun scrolled(boolean: Boolean) {
                    scroll(boolean)
                }
            }))
        }
    }

    private fun scroll(type: Boolean) {
        EventBusUtils.sendEvent(ExamDetailRcvScrollEvent(type))
    }

    /**
     * 滚动位置
     */
    fun toPosition(position: Int) {
        // When the adapter is not bound yet, the scroll is retried once after 800 ms; if the
        // layout manager is still null by then, nothing happens.
        if (adapter == null) {
            ThreadUtils.runOnUiThreadDelayed({
                smoothScrollToPosition(position)
            }, 800L)
        } else {
            smoothScrollToPosition(position)
        }
    }

    private fun smoothScrollToPosition(position: Int) {
        layoutManager?.let { layoutManager ->
            val smoothScroller = MyLinearSmoothScroller(requireContext())
            smoothScroller.targetPosition = position
            layoutManager.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * viewpager滑动到当前fragment对应位置
     */
    protected fun viewPagerToItem() {
        // The pager is moved only when the host is a DetailExamMainActivity; currItemIndex is -1
        // when the argument was absent.
        if (activity is DetailExamMainActivity) {
            (activity as DetailExamMainActivity).toIndex(currItemIndex)
        }
    }

    protected fun setAdapter(rcv: RecyclerView?) {
        rcv ?: return
        // A local copy lets the null check smart-cast; the field itself is reassigned below.
        val adapter = adapter
        if (adapter == null) {
            // The adapter wraps dataList itself rather than a copy, and only the image and
            // question-id child views report clicks.
            this.adapter = ExamRecordRcvAdapter(dataList as MutableList<MutableMap<String, Any>>)
            this.adapter?.addChildClickViewIds(R.id.iv_content, R.id.rtv_question_id)
            this.adapter?.setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_content) {
                    // FastClickUtils gates repeated taps so a quick double tap does not open the
                    // viewer twice.
                    if (FastClickUtils.clickEnable()) {
                        // The image shown is the "path" of the tapped row; a row with no path does
                        // nothing.
                        this.adapter?.data?.get(position)?.let { mapData ->
                            mapData["path"]?.let { photo ->
                                //预览图片
                                ImageViewerHelper.showSimpleImage(requireContext(), photo.toString(), null, view, false)
                            }
                        }
                    }
                } else if (view.id == R.id.rtv_question_id) {
                    // The id is read from the view's visible text; empty text is neither copied
                    // nor toasted.
                    val questionId = (view as RTextView).text.toString()
                    if (questionId.isNotEmpty()) {
                        ClipboardUtils.copyText(questionId)
                        ToastUtils.showShort("题目编号($questionId)已复制!")
                    }
                }
            }
            // The layout manager is kept in a field so smoothScrollToPosition can start scrolls on
            // it later.
            layoutManager = LinearLayoutManager(context)
            rcv.layoutManager = layoutManager
            //粘性头部
            val headItemDecoration = StickyItemDecoration(0)
            rcv.addItemDecoration(headItemDecoration)
            rcv.adapter = this.adapter
        } else {
            // Later calls skip the setup and hand the current dataList to setList.
            adapter.setList(dataList as Collection<Map<String, Any>>)
        }
    }

}
