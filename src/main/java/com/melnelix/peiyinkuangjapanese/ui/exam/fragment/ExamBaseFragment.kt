/*
 * Abstract base for exam fragments: it parses a JSON exam element passed in the arguments into a
 * flat list of row maps, shows them in a RecyclerView through NormalKnowledgeRcvAdapter, and
 * builds per-question scoring records. Each row map has a "type" key: 0 is a section header, 1 an
 * example, 2 a single question, 3 group material (text or image path), and 4 a fill-in group whose
 * sub-questions sit under "questions". A subclass is expected to call transformData to fill
 * dataList before setAdapter, which hands that list to the adapter. Scroll direction goes out over
 * the event bus, and pulling up to load more asks ExamMainActivity to switch pages.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getTypedValue
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.draggable.library.extension.ImageViewerHelper
import com.telriro.commonlib.base.BaseFragment
import com.telriro.commonlib.base.listener.MyRcvScrollListener
import com.telriro.commonlib.view.StickyItemDecoration
import com.telriro.commonlib.view.customView.MyLinearSmoothScroller
import com.telriro.commonlib.view.customView.RTextView
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.ExamRcvScrollEvent
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.ExamMainActivity
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.NormalKnowledgeRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils
import com.melnelix.peiyinkuangjapanese.utils.FastClickUtils

abstract class ExamBaseFragment : BaseFragment() {

    private var moduleType = 0
    /**
     * -1 means there is no item for the host activity to move to; initRefreshLayout and
     * viewPagerToItem both read it.
     */
    protected var currItemIndex = -1
    private var layoutManager: LinearLayoutManager? = null
    protected var resourceKey: String? = null
    /**
     * Assigned only when arguments are present, so arguments must be set before transformData
     * reads this.
     */
    private lateinit var elementStr : String
    protected var adapter: NormalKnowledgeRcvAdapter? = null
    /**
     * Rows are appended by transformData and never cleared here, so calling transformData twice
     * duplicates every row.
     */
    protected val dataList = arrayListOf<Map<String, Any?>>()
    protected var currRcv: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(arguments) {
            this?.apply {
                elementStr = getString("elementStr", "")
                resourceKey = getString("resourceKey", "")
                moduleType = getInt("moduleType", 0)
                currItemIndex = getInt("currItemIndex", -1)
            }
        }
    }

    /**
     * Copies each list element into a fresh map tagged type 2 so the source map is left unchanged;
     * input that is not a List is ignored.
     */
    private fun addQuestions(data: Any?) {
        if (data is List<*>) {
            data.forEach {
                val info = it as Map<String, Any>
                val map = hashMapOf<String, Any?>()
                map.putAll(info)
                map["type"] = 2
                dataList.add(map)
            }
        }
    }

    /**
     * Produces one record per answerable question, in list order. Example: rows [header(0),
     * question(2), group(4) with two sub-questions] give records at position 1, then position 2
     * index 0, then position 2 index 1; header, example and material rows produce nothing.
     */
    protected fun dealWithAnswerData(): ArrayList<Map<String, Any>> {
        val data = arrayListOf<Map<String, Any>>()
        dataList.forEachIndexed{ position, dataInfo ->
            if (dataInfo.getTypedValue("type", -1) == 2) {
                val map = hashMapOf<String, Any>()
                map["position"] = position
                map["moduleType"] = moduleType
                map["no"] = dataInfo.getTypedValue("no", "")
                map["questionId"] = dataInfo.getTypedValue("id", "")
                map["score"] = dataInfo.getTypedValue("score", 0f)
                data.add(map)
            } else if (dataInfo.getTypedValue("type", -1) == 4) {
                (dataInfo["questions"] as ArrayList<HashMap<String, Any>>).forEachIndexed { index, questionInfo ->
                    val map = hashMapOf<String, Any>()
                    map["position"] = position
                    map["index"] = index
                    map["moduleType"] = moduleType
                    map["no"] = questionInfo.getTypedValue("no", "")
                    map["questionId"] = questionInfo.getTypedValue("id", "")
                    map["score"] = questionInfo.getTypedValue("score", 0f)
                    data.add(map)
                }
            }
        }
        return data
    }

    /**
     * Forwards the listener's direction flag as an ExamRcvScrollEvent to whoever subscribes on the
     * event bus.
     */
    private fun scroll(dy: Boolean) {
        EventBusUtils.sendEvent(ExamRcvScrollEvent(dy))
    }

    protected fun setScrollListener(rcv: RecyclerView?) {
        rcv?.addOnScrollListener(MyRcvScrollListener(object : MyRcvScrollListener.OnScrolled {
            override fun scrolled(dy: Boolean) {
                scroll(dy)
            }
        }))
    }

    private fun smoothScrollToPosition(toPosition: Int) {
        // Does nothing until setAdapter has created the layout manager.
        layoutManager?.also {
            val linearSmoothScroller = MyLinearSmoothScroller(requireContext())

            linearSmoothScroller.targetPosition = toPosition

            it.startSmoothScroll(linearSmoothScroller)
        }
    }

    protected fun initRefreshLayout() {
        // With no next item, load-more stays enabled but is marked as having no more data, so the
        // footer shows its end state instead of loading.
        if (currItemIndex == -1) {
            mRefreshLayout?.apply {
                setEnableLoadMore(true)
                setNoMoreData(true)
            }
        } else {
            mRefreshLayout?.apply {
                setEnableLoadMore(true)
                // Pulling up past the end moves the host to the page at currItemIndex, then resets
                // the footer.
                setOnLoadMoreListener {
                    viewPagerToItem()
                    it.finishLoadMore()
                }
            }
        }
    }

    protected fun viewPagerToItem() {
        with(activity) {
            // Any other host activity makes this a no-op.
            if (this is ExamMainActivity) {
                toIndex(currItemIndex, true)
            }
        }
    }

    /***
     * 位置跳转(适配器尚未创建时延时 500ms 再跳转)
     */
    fun toPosition(toPosition: Int) {
        // The adapter and layout manager are created together in setAdapter, so a null adapter
        // means a jump issued now would be dropped; waiting 500 ms gives setAdapter a chance to
        // run, though the delayed call is still skipped if it has not.
        if (adapter == null) {
            ThreadUtils.runOnUiThreadDelayed({
                smoothScrollToPosition(toPosition)
            }, 500)
        } else {
            smoothScrollToPosition(toPosition)
        }

    }

    /**
     * 转换数据
     */
    @Synchronized
    protected fun transformData() {
        // A string that does not parse to a map leaves dataList unchanged.
        val srcData = JsonUtils.jsonStringToMap(elementStr) ?: return
        val syllabusList = srcData["syllabusList"]
        // Element type 6 is the fill-in layout: for each syllabus entry it adds a header, an
        // optional example, and one type-4 row; any other type uses the nested group/question
        // layout below.
        if (srcData.getTypedValue("elementType", 0) == 6) {
            if (syllabusList is List<*>) {
                for (i in syllabusList.indices) {
                    val map = syllabusList[i] as Map<String, Any>
                    val info = hashMapOf<String, Any?>()
                    info["content"] = map.getTypedValue("content", "")
                    info["no"] = map.getTypedValue("no", "问题")
                    info["type"] = 0
                    dataList.add(info)
                    // Blank examples get no row.
                    if (map.containsKey("example") && !map.getTypedValue("example", "").isBlank()) {
                        val exampleMap = hashMapOf<String, Any?>()
                        exampleMap["type"] = 1
                        exampleMap["example"] = map.getTypedValue("example", "")

                        dataList.add(exampleMap)
                    }
                    if (map.containsKey("groupQuestions")) {
                        val groupQuestions = map["groupQuestions"]
                        if (groupQuestions is List<*> && groupQuestions.isNotEmpty()) {
                            val groupMap = hashMapOf<String, Any?>()
                            // Only the first entry of groupQuestions is read; any later entries
                            // are ignored.
                            val firstQuestion = groupQuestions[0] as Map<String, Any>
                            groupMap["type"] = 4
                            groupMap["id"] = firstQuestion.getTypedValue("id", "")
                            val questionContent = firstQuestion.getTypedValue("content", "")
                            groupMap["questionContent"] = questionContent
                            // Splits the question text around each underlined blank marker, so
                            // text with two blanks yields three segments and text without the
                            // marker yields a single segment.
                            val contents = questionContent.split("<u>&nbsp;<w>&nbsp;&nbsp;&nbsp;&nbsp;</w>&nbsp;</u>")
                            groupMap["contents"] = contents
                            val questions = firstQuestion["questions"]
                            // The type-4 row is added only when the first group has at least one
                            // sub-question.
                            if (questions is List<*> && questions.isNotEmpty()) {
                                val questionList = arrayListOf<HashMap<String, Any>>()
                                questions.forEach { question ->
                                    val info = question as Map<String, Any>
                                    val questionMap = hashMapOf<String, Any>()
                                    questionMap.putAll(info)
                                    // The "answers" list is reduced to its first non-null element
                                    // under "answer" and then removed; an empty or missing list
                                    // leaves no "answer" key.
                                    val answers = info["answers"]
                                    if (answers is List<*> && answers.isNotEmpty()) {
                                        answers[0]?.also {
                                            questionMap["answer"] = it
                                        }
                                    }
                                    questionMap.remove("answers")
                                    questionList.add(questionMap)
                                }
                                groupMap["questions"] = questionList
                                dataList.add(groupMap)
                            }
                        }
                    }
                }
            }
        } else {
            // For each syllabus entry: a header, an optional example, then for each group a type-3
            // material row followed by that group's questions as type-2 rows, and finally the
            // entry's own direct questions.
            if (syllabusList is List<*>) {
                for (i in syllabusList.indices) {
                    val map = syllabusList[i] as Map<String, Any>
                    val info = hashMapOf<String, Any?>()
                    info["type"] = 0
                    info["content"] = map.getTypedValue("content", "")
                    info["no"] = map.getTypedValue("no", "问题")
                    dataList.add(info)
                    if (map.containsKey("example") && !map.getTypedValue("example", "").isBlank()) {
                        val exampleMap = hashMapOf<String, Any?>()
                        exampleMap["type"] = 1
                        exampleMap["example"] = map.getTypedValue("example", "")

                        dataList.add(exampleMap)
                    }
                    if (map.containsKey("groupQuestions")) {
                        val groupQuestions = map["groupQuestions"]
                        if (groupQuestions is List<*>) {
                            groupQuestions.forEach { groupMap ->
                                groupMap as Map<String, Any>
                                // The material row is skipped when both content and path are
                                // blank, but the group's questions are still added.
                                if (groupMap.getTypedValue("content", "").isBlank().not() ||
                                    groupMap.getTypedValue("path", "").isBlank().not()
                                ) {
                                    val groupInfo = hashMapOf<String, Any?>()
                                    groupInfo["type"] = 3
                                    groupInfo["content"] = groupMap.getTypedValue("content", "")
                                    groupInfo["no"] = groupMap.getTypedValue("no", "")
                                    groupInfo["path"] = groupMap.getTypedValue("path", "")
                                    dataList.add(groupInfo)
                                }
                                addQuestions(groupMap["questions"])
                            }
                        }
                    }
                    if (map.containsKey("questions")) {
                        addQuestions(map["questions"])
                    }
                }
            }
        }

    }

    /**
     * The first call creates the adapter, the click handlers, the layout manager and the
     * decoration; later calls only push dataList into the existing adapter.
     */
    protected fun setAdapter(rcv: RecyclerView?) {
        if (rcv == null) return
        adapter.also {
            if (it == null) {
                // The adapter receives dataList itself rather than a copy made here.
                adapter = NormalKnowledgeRcvAdapter(resourceKey, dataList as MutableList<MutableMap<String, Any>>)
                adapter?.addChildClickViewIds(R.id.iv_content, R.id.rtv_question_id)
                adapter?.setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        R.id.iv_content -> {
                            // Repeated taps within FastClickUtils' window are ignored so the
                            // viewer is not opened twice.
                            if (FastClickUtils.clickEnable()) {
                                // Rows without a "path" key open nothing.
                                with(adapter?.data?.get(position) as Map<*, *>?) {
                                    this?.get("path")?.also {
                                        ImageViewerHelper.showSimpleImage(requireContext(), it.toString(), null, view, false)
                                    }
                                }
                            }
                        }

                        R.id.rtv_question_id -> {
                            // The question number is read from the tapped view's text, and an
                            // empty label is neither copied nor announced.
                            val questionNo = (view as RTextView).text.toString()
                            if (questionNo.isNotEmpty()) {
                                ClipboardUtils.copyText(questionNo)
                                ToastUtils.showShort("题目编号($questionNo)已复制!")
                            }
                        }
                    }
                }
                with(context) {
                    // The layout manager is kept in a field because smoothScrollToPosition starts
                    // its scroller through it.
                    layoutManager = LinearLayoutManager(this)
                    rcv.layoutManager = layoutManager
                    rcv.addItemDecoration(StickyItemDecoration(0))
                    rcv.adapter = adapter
                }

            } else {
                // Replaces the adapter's list with the current rows after later transformData
                // calls.
                adapter?.setList(dataList as Collection<Map<String, Any>>)
            }
        }
    }
}
