/*
 * Shows one grammar item and its sibling grammars as swipeable pages with a tab strip. start()
 * packs the token and the three ids read from the launching intent into a request for the
 * presenter, which answers through setGrammarDetail. On success, setFragment merges the current
 * grammar into the list of other grammars by its sort value, builds one fragment per entry and
 * links the tabs to the pager. It also records in index which page holds the current grammar, then
 * opens on that page. The lifecycle observer is assigned in initData and used in setFragment, so
 * initData must have run first.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import app.extensions.getTypedValue
import app.extensions.showLoginExpired

import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivityKt
import com.google.android.material.tabs.TabLayoutMediator
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter
import com.melnelix.peiyinkuangjapanese.base.lifecycle.GrammarLifecycleObserver
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter.GrammarDetailPresenter
import com.melnelix.peiyinkuangjapanese.ui.grammar.fragment.GrammarDetailFragment
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog

class GrammarDetailActivity : BaseWhiteStatusActivityKt(), GrammarDetailContract.View {

    // presenter
    private val mPresenter by lazy { GrammarDetailPresenter() }
    private var lexiconId: String? = null
    private var typeId: String? = null
    private var grammarId: String? = null

    private var index: Int = 0


    private lateinit var iv_close: ImageView
    private lateinit var tab_layout: XTabLayout
    private lateinit var tv_error_correction: TextView
    private lateinit var layoutStatusView: MultipleStatusView
    private lateinit var vp_detail: ViewPager2

    private var choiceDialog: DoubleChoiceDialog? = null
    private lateinit var observer: GrammarLifecycleObserver

    /**
     * Attaches the presenter as soon as the activity object is built. It also raises the stored
     * "key_grammar_experience_times" count by one per construction, capped at 5: a stored 4
     * becomes 5, and a stored 5 stays 5.
     */
    init {
        mPresenter.attachView(this)
        MMKVUtils.apply {
            var times = getIntWithDef("key_grammar_experience_times", 0)
            if (times<5) {
                times++
                saveIntWithDef("key_grammar_experience_times", times)
            }
        }
    }


    companion object {
        /**
         * A null context returns without launching. The extra keys here must match the ones
         * initData reads back.
         */
        fun start(context: Context?, lexiconId: String?, typeId: String?, grammarId: String?) {
            if (context == null) return
            val intent = Intent(context, GrammarDetailActivity::class.java)
            intent.putExtra("lexiconId", lexiconId)
            intent.putExtra("typeId", typeId)
            intent.putExtra("grammarId", grammarId)
            context.startActivity(intent)
        }
    }

    /**
     * Only the tab at index gets its text view marked selected, so the first highlight matches the
     * page that setFragment opens.
     */
    private fun getTabView(position: Int) : View{
        val view = LayoutInflater.from(this).inflate(R.layout.item_tablayout_textview, null)
        if (index == position) {
            view.findViewById<View>(android.R.id.text1).isSelected = true
        }
        return view
    }

    private fun initTitleTab() {
        val tabCount = tab_layout.tabCount
        for (i in 0 until tabCount) {
            val tabAt : XTabLayout.Tab? = tab_layout.getTabAt(i)
            if (tabAt != null) {
                // A custom view is set only where the tab has none, so calling this again keeps
                // existing views.
                if (tabAt.customView==null) tabAt.customView = getTabView(i)
            }
        }
    }

    private fun setFragment(result: DataFormatUtil) {

        // A missing "otherGrammars" becomes an empty list. The Gson round trip turns whatever
        // object came back into a list of plain maps.
        val otherGrammarsStr: Any = result.outPojo("otherGrammars") ?: emptyList<Any>()
        val otherGrammars: ArrayList<Map<String, Any?>> = GsonUtils.fromJson(
            GsonUtils.toJson(otherGrammarsStr),
            GsonUtils.getListType(HashMap::class.java)
        )
        val sort = result.outPojoWithDef("sort", 0)
        //当前语法插入数据进列表,根据sort的顺序插入
        val currentGrammar = HashMap<String, Any>()
        currentGrammar["grammarId"] = result.outPojoWithDef("grammarId", 0)
        currentGrammar["content"] = result.outPojoWithDef("content", "")
        currentGrammar["sort"] = sort
        if (otherGrammars.isNotEmpty()) {

            // sort is treated as a 1-based position. With 5 other grammars, sort 3 inserts at
            // index 2 and sort 0 inserts at index 0. A sort of 7 is past the size, so the current
            // grammar is appended.
            if (sort <= otherGrammars.size) {
                otherGrammars.add(if (sort > 0) sort-1 else sort, currentGrammar)
            }else {
                otherGrammars.add(currentGrammar)
            }

        }else {
            otherGrammars.add(currentGrammar)
        }

        val fragments = arrayListOf<Fragment>()
        val titles = arrayListOf<String>()
        val size = otherGrammars.size
        for (i in 0 until size) {
            // Each tab title is the entry's sort value. An entry without one shows "-1".
            val grammarSort = otherGrammars[i].getTypedValue("sort", -1)
            titles.add(grammarSort.toString())
            //创建真正的语法详情理论页
            val oneGrammars = otherGrammars[i]
            val grammarId = oneGrammars.getTypedValue("grammarId", 0.0f).toInt().toString()
            val content: String?
            if (sort==null || grammarSort != sort) {
                content = null
            }else {
                content = result.toJson()
                index = i
            }

            val detailFragment =
                GrammarDetailFragment.newInstance(lexiconId, typeId, grammarId, content)
            fragments.add(detailFragment)
        }

        val adapter = BaseFragmentPagerAdapter(this, fragments)
        vp_detail.adapter = adapter
        //将tablayout与viewpager进行关联
        val strategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = titles[position]
        }
        // The mediator takes each tab's text from titles by position.
        val mediator = TabLayoutMediator(tab_layout, vp_detail, strategy)
        mediator.attach()
        // Custom tab views are applied after the mediator has created the tabs, so every tab
        // exists when they are set.
        initTitleTab()
        setSelectListener()
        observer.setStart()
        // Jumps without animation to the page holding the current grammar.
        vp_detail.setCurrentItem(index, false)
    }

    private fun setSelectListener() {
        tab_layout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                setTabTextState(tab, true)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
                setTabTextState(tab, false)
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {

            }
        })
    }

    /**
     * Toggles the selected state of the custom view's text, which drives the highlight. A tab
     * without a custom view is left unchanged.
     */
    private fun setTabTextState(tab: XTabLayout.Tab?, isSelect: Boolean) {
        val customView = tab?.customView
        customView?.apply {
            val textView : View? = findViewById(android.R.id.text1)
            textView?.apply {
                isSelected = isSelect
            }
        }
    }


    /**
     * Reads the ids the start helper put into the intent. The observer is then built with
     * lexiconId and registered on this activity's lifecycle.
     */
    override fun initData() {
        val intent = intent
        intent?.apply {
            lexiconId = getStringExtra("lexiconId")
            typeId = getStringExtra("typeId")
            grammarId = getStringExtra("grammarId")
        }

        observer = GrammarLifecycleObserver(this, lexiconId)
        lifecycle.addObserver(observer)

    }

    override fun initView() {

        iv_close = findViewById(R.id.iv_close)
        tab_layout = findViewById(R.id.tab_layout)
        tv_error_correction = findViewById(R.id.tv_error_correction)
        layoutStatusView = findViewById(R.id.layoutStatusView)
        vp_detail = findViewById(R.id.vp_detail)

        // Hands the status view to the base class so setGrammarDetail can show empty and error
        // states through mLayoutStatusView.
        mLayoutStatusView = layoutStatusView
        iv_close.setOnClickListener { finish() }
    }

    //不能操作的提示
    private fun cannotOperate(cannotOperate: String) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_grammar_detail
    }

    /**
     * Detaches the presenter and closes the choice dialog if it is showing, so neither outlives
     * the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        choiceDialog?.apply {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }

    /**
     * The result code picks the path. Success builds the pages, no-permit shows the login-expired
     * prompt, and cannot-operate shows the server note as empty content. Any other code toasts the
     * note and shows the error state.
     */
    override fun setGrammarDetail(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                setFragment(data)

            }
            DataFormatUtil.code_no_permit -> {
                showLoginExpired()
            }
            DataFormatUtil.code_cannot_operate -> {
                mLayoutStatusView?.setEmptyContent(data.rtnote())
                mLayoutStatusView?.showEmpty()
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
                mLayoutStatusView?.showError()
            }


        }
    }

    /**
     * Sends the current user's token with the lexicon, type and grammar ids, any of which may be
     * null if the intent lacked them.
     */
    override fun start() {
        val util = DataFormatUtil()
        util.inPojo("token", UserInfoUtils.token())
        util.inPojo("lexiconId", lexiconId)
        util.inPojo("typeId", typeId)
        util.inPojo("grammarId", grammarId)
        mPresenter.selectGrammarById(util)

    }
}
