/*
 * A two-page screen of wrong-answer logs: questions on page 0 and words on page 1, shown in a view
 * pager linked to tabs. Clicks on the title button area, select-all and delete are sent to
 * whichever fragment is on the current page. clickDeleteBtn switches the title bar between the
 * delete icon and a cancel label, shows or hides the bottom bar, and locks paging while editing.
 * Selecting any tab calls cancelDelete on both fragments.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.extensions.setTextColorRes
import com.androidkun.xtablayout.XTabLayout
import com.telriro.commonlib.base.BaseWhiteStatusActivity
import com.telriro.commonlib.base.adapter.ViewPagerFragmentStateAdapter
import com.telriro.commonlib.base.extension.getDimensPx
import com.telriro.commonlib.base.extension.setLayoutParams
import com.telriro.commonlib.base.extension.setVisible
import com.melnelix.peiyinkuangjapanese.view.customView.CustomViewPager
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyWrongQuestionLogListFragment
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyWrongWordLogListFragment

class MyWrongLogListActivity : BaseWhiteStatusActivity(), View.OnClickListener {

    private lateinit var iv_back: ImageView
    private lateinit var tab: XTabLayout
    private lateinit var rl_btn: RelativeLayout
    private lateinit var ll_bottom_button: LinearLayout
    private lateinit var vp: CustomViewPager
    private lateinit var tv_all: TextView
    private lateinit var tv_delete: TextView
    private var tvTitleDelete: TextView? = null
    private var ivDelete: ImageView? = null

    /**
     * setFragments fills this in page order. onClick reads it with vp.currentItem, so it must hold
     * one fragment per page before any click that goes past the back button.
     */
    private var fragments = arrayListOf<Fragment>()

    companion object {
        // A null context returns without launching anything.
        fun start(context: Context?) {
            if (context == null) return
            context.startActivity(Intent(context, MyWrongLogListActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_my_wrong_log_list

    }

    override fun initView() {
        iv_back = findViewById(R.id.iv_back)
        tab = findViewById(R.id.tab)
        rl_btn = findViewById(R.id.rl_btn)
        vp = findViewById(R.id.vp)
        ll_bottom_button = findViewById(R.id.ll_bottom_button)
        tv_all = findViewById(R.id.tv_all)
        tv_delete = findViewById(R.id.tv_delete)
        // The bottom select-all/delete bar starts hidden, and only clickDeleteBtn shows it again.
        ll_bottom_button.setVisible(false)
        // The cancel label and the delete icon below share the rl_btn container. clickDeleteBtn
        // shows one or the other; the label starts hidden.
        tvTitleDelete = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.sp_15).toFloat())
            setTextColorRes(R.color.black_383C50)
            text = "取消"
            rl_btn.addView(this)
        }
        tvTitleDelete?.setVisible(false)
        ivDelete = ImageView(this).apply {
            setImageResource(R.mipmap.sk_ic_delete_icon)
            rl_btn.addView(this)
            val dp44 = context.getDimensPx(R.dimen.space_dp_44)
            setLayoutParams(dp44,dp44)
        }
        // Swiping starts enabled. clickDeleteBtn(false) turns it off so the current page, and with
        // it the target of onClick, cannot change mid-edit.
        vp.setPagingEnabled(true)
        setListener()
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        // Back is handled before the fragment lookup, so it works whatever page is shown.
        if (v?.id == R.id.iv_back) {
            finish()
            return
        }
        // The target is picked by the runtime type of the current page's fragment. Other fragment
        // types and view ids other than the three below are ignored.
        when (val fragment = fragments[vp.currentItem]) {
            is MyWrongQuestionLogListFragment -> {
                when (v?.id) {
                    R.id.tv_all -> {
                        fragment.allCheck(tv_all)
                    }
                    R.id.tv_delete -> {
                        fragment.delete()
                    }
                    R.id.rl_btn -> {
                        fragment.clickDeleteBtn()
                    }
                }
            }
            is MyWrongWordLogListFragment -> {
                when (v?.id) {
                    R.id.tv_all -> {
                        fragment.allCheck(tv_all)
                    }
                    R.id.tv_delete -> {
                        fragment.delete()
                    }
                    R.id.rl_btn -> {
                        fragment.clickDeleteBtn()
                    }
                }
            }
        }
    }

    private fun setListener() {
        iv_back.setOnClickListener(this)
        rl_btn.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_all.setOnClickListener(this)
        // Any tab selection calls cancelDelete on every fragment, not only the one being left.
        tab.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                fragments.forEach {
                    when (it) {
                        is MyWrongQuestionLogListFragment -> {
                            it.cancelDelete()
                        }
                        is MyWrongWordLogListFragment -> {
                            it.cancelDelete()
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

        })
    }

    /**
     * true gives normal mode: delete icon shown, cancel label and bottom bar hidden, paging on.
     * false gives edit mode: cancel label and bottom bar shown, icon hidden, paging off.
     */
    fun clickDeleteBtn(delete: Boolean) {
        if (delete) {
            tvTitleDelete?.setVisible(false)
            ivDelete?.setVisible(true)
            ll_bottom_button.setVisible(false)
        } else {
            tvTitleDelete?.setVisible(true)
            ivDelete?.setVisible(false)
            ll_bottom_button.setVisible(true)
        }
        vp.setPagingEnabled(delete)
    }

    override fun start() {
        setFragments();
    }

    private fun setFragments() {
        // The list is cleared first, so a repeated call does not double the page list or leave it
        // out of step with the titles.
        fragments.clear()
        val title = ArrayList<String>()

        //我的错题
        fragments.add(MyWrongQuestionLogListFragment.newInstance())
        title.add("我的错题")
        //我的错词
        fragments.add(MyWrongWordLogListFragment.newInstance())
        title.add("我的错词")

        // Titles run parallel to fragments by index: 0 is "我的错题" and 1 is "我的错词".
        val adapter = ViewPagerFragmentStateAdapter(supportFragmentManager, fragments, title);
        vp.setAdapter(adapter)
        // The tabs are built from the pager's adapter pages, so tab order matches fragment order.
        tab.setupWithViewPager(vp)
        vp.setCurrentItem(0)
    }

}
