/*
 * Shows a rotating image banner whose entries come from a presenter request. refreshData builds
 * the request and the presenter replies through setAdvData. setFocusList stores the entry list and
 * calls setData, which builds one rounded image page per non-empty entry, installs the pager
 * adapter and a row of indicator dots, and starts the handler timer. The handler, the page-change
 * listener and the lifecycle methods share isScroll and currentPage. onPause stops the paging,
 * onResume restarts the timer, and onDestroy detaches the presenter and drops the handler, so the
 * timer cannot be restarted after that.
 */
package com.melnelix.peiyinkuangjapanese.view.customView

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.AppUtils
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.extension.getDp
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RoundImageView
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.mvp.adv.contract.SakuraAdvContract
import com.melnelix.peiyinkuangjapanese.mvp.adv.presenter.SakuraAdvPresenter
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.GuangGaoPagerAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils

class HomeAdvCustomView : FrameLayout ,SakuraAdvContract.View{
    companion object{
        /**
         * Auto-advance interval in milliseconds (3 × 1000 = 3000).
         */
        private const val PHOTO_CHANGE_TIME = 3 * 1000
    }
    private lateinit var mContext: Context
    /**
     * Checked by the handler before each step; onPause and onDestroy clear it, and scrollPager and
     * onResume set it.
     */
    private var isScroll = true
    /**
     * Holds the handler's next target page and, after a selection, the dot index; setData
     * reapplies it modulo the page count so a refresh keeps roughly the same position.
     */
    private var currentPage = 0
    private var vpIndex: AdvCustomViewPager? = null
    private var llPoint: LinearLayout? = null;
    private var imageViewList: ArrayList<View>? = null;
    private var pointArr: Array<ImageView?>? = null;
    /**
     * Each map is read for the keys iden, path and type; a null or empty list hides the whole
     * banner.
     */
    private var focusList: List<Map<String, Any?>>? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Created on first access inside the constructor, where attachView routes setAdvData and
     * showError back to this view.
     */
    private val mPresenter:SakuraAdvPresenter by lazy{SakuraAdvPresenter()}

    // Advances the banner to the next page every PHOTO_CHANGE_TIME ms while scrolling is enabled
    @SuppressLint("HandlerLeak")
    private var guangGaoHandler: Handler? = object : Handler() {
        // The next message is scheduled only after a successful advance, so an early return ends
        // the loop until scrollPager or onResume sends a new message.
        override fun handleMessage(msg: Message) {
            if (vpIndex == null || imageViewList == null || imageViewList!!.isEmpty()) return
            if (!isScroll) return
            currentPage = vpIndex!!.currentItem + 1
            // With several pages the index is passed unwrapped; with one page the modulo keeps it
            // on that page, e.g. (0 + 1) % 1 = 0.
            if (imageViewList!!.size > 1) {
                vpIndex?.setCurrentItem(currentPage, true)
            } else {
                vpIndex?.setCurrentItem(currentPage % imageViewList!!.size, true)
            }
            sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME.toLong())
        }
    }

    /**
     * Generates the one-, two- and three-argument constructors used when the view is built from
     * XML or from code.
     */
    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        mPresenter.attachView(this)
        mContext = context
        init()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        mPresenter.attachView(this)
        mContext = context
        init()
    }

    private fun init() {
        // Because this view is passed as the root, the inflated children become its children, so
        // the findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.layout_adv_custom_view, this)//加载布局文件到当前这个view上来
        llPoint = findViewById(R.id.ll_point)
        vpIndex = findViewById(R.id.vpIndex)
    }




    /**
     * The token is added only when it is non-empty; the result arrives asynchronously through
     * setAdvData, not as a return value.
     */
    @Throws(Exception::class)
    private fun loadNetData(){
        val dataFormatUtil = DataFormatUtil()
        dataFormatUtil.inPojo("platform",0)
        dataFormatUtil.inPojo("type",0)
        dataFormatUtil.inPojo("version", AppUtils.getAppVersionCode())
        val token = UserInfoUtils.token()
        if(token.length>0){
            dataFormatUtil.inPojo("token",token)
        }
        mPresenter.getAdvData(dataFormatUtil)
    }


    private fun scrollPager() {
        isScroll = true
        // Clearing pending messages first keeps a single timer chain; without it, each refresh
        // would add another chain and speed up the rotation.
        guangGaoHandler?.removeCallbacksAndMessages(null)
        guangGaoHandler?.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME.toLong())
    }


    private fun setData() {
        // The early return leaves the previous pages, dots and any pending timer messages as they
        // were.
        if (focusList.isNullOrEmpty()) {
            this.setVisible(false)
            return
        }
        this.setVisible(true)
        // On a refresh the old pages and dots are discarded, so the dot row always matches the new
        // page list.
        if (imageViewList == null) {
            imageViewList = ArrayList()
        } else {
            imageViewList?.clear()
            llPoint?.removeAllViews()
            llPoint?.visibility = View.VISIBLE
        }
        focusList!!.forEach {
            // Empty maps are skipped, so imageViewList can be shorter than focusList.
            if (it.isNotEmpty()) {
                val imageView = RoundImageView(mContext)
                imageView.setRadius(10)
                imageView.setBorderWidth(0)
                imageView.setPressAlpha(1)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                val iden = it.getV("iden", "")
                val path = it.getV("path", "")
                val type= it.getV("type", "");
                ImageLoader.showImage(mContext, "https://static.example" + path, imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY)
                // A tap passes that entry's iden and type values to GeneralUtils.advJumpEvent.
                imageView.setOnClickListener {
                    GeneralUtils.advJumpEvent(mContext,iden,type)
                }
                val advLin = LinearLayout(mContext)
                advLin.addView(imageView)
                // The cast holds because adding the image to a LinearLayout gave it
                // LinearLayout.LayoutParams.
                val advParam = imageView.layoutParams as LinearLayout.LayoutParams
                advParam.width = ViewGroup.LayoutParams.MATCH_PARENT
                advParam.height = ViewGroup.LayoutParams.MATCH_PARENT
                imageView.layoutParams = advParam
                imageViewList!!.add(advLin)

            }
        }

        // With one raw entry, or when every entry was empty, the adapter is set with no dots and
        // no timer; the size test uses focusList, not the filtered page list.
        if(focusList!!.size==1 || imageViewList!!.isEmpty()){
            vpIndex!!.adapter = GuangGaoPagerAdapter(imageViewList!!)
            llPoint!!.visibility=View.INVISIBLE
            return
        }
        // Builds one 8dp dot per page with 4dp margins on each side; the first dot is drawn filled
        // and the rest use the transparent variant.
        pointArr = arrayOfNulls(imageViewList!!.size)
        val imgWidth = 8.getDp()
        val imgPad = 4.getDp()
        for (i in imageViewList!!.indices) {
            val imageView = ImageView(mContext)
            imageView.layoutParams = ViewGroup.LayoutParams(imgWidth, imgWidth)
            pointArr!![i] = imageView
            if (i == 0) {
                pointArr!![i]?.setBackgroundResource(R.drawable.bg_oval_white_bolder_gray)
            } else {
                pointArr!![i]?.setBackgroundResource(R.drawable.bg_oval_white_bolder_gray_tran)
            }

            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams(imgWidth, imgWidth)
            )
            layoutParams.leftMargin = imgPad
            layoutParams.rightMargin = imgPad
            llPoint!!.addView(imageView, layoutParams)
        }

        vpIndex?.adapter = GuangGaoPagerAdapter(imageViewList!!)
        // Restores the saved position, e.g. currentPage 4 with 3 pages opens on page 1.
        vpIndex?.setCurrentItem(currentPage % imageViewList!!.size)
        // Removes the previous listener so repeated refreshes do not stack several listeners on
        // the pager.
        pageChangeListener?.let { vpIndex?.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The position is mapped onto the dot range, e.g. position 7 with 3 pages selects
                // dot 1.
                currentPage = position % imageViewList!!.size
                setImageBackground(position % imageViewList!!.size)
            }

        }
        vpIndex?.addOnPageChangeListener(pageChangeListener!!)
        scrollPager();


    }



    /**
     * Fills only the dot at selectItems and clears the others; an index outside the array leaves
     * every dot transparent.
     */
    private fun setImageBackground(selectItems: Int) {
        if (pointArr == null) return
        for (i in pointArr!!.indices) {
            if (i == selectItems) {
                pointArr!![i]?.setBackgroundResource(R.drawable.bg_oval_white_bolder_gray)
            } else {
                pointArr!![i]?.setBackgroundResource(R.drawable.bg_oval_white_bolder_gray_tran)
            }
        }

    }

    //页面关闭
    fun onDestroy() {
        // With the handler set to null, the null check in onResume blocks any later restart.
        isScroll = false
        mPresenter.detachView()
        guangGaoHandler?.removeCallbacksAndMessages(null)
        guangGaoHandler=null
    }

    //页面不可见
    fun onPause(){
        isScroll = false
    }

    //页面显示
    fun onResume() {
        // The timer restarts only if paging was stopped, the handler still exists and there are
        // entries to show.
        if (!isScroll) {
            if (guangGaoHandler != null) {
                if (!focusList.isNullOrEmpty()) {
                    isScroll = true
                    guangGaoHandler?.removeCallbacksAndMessages(null)
                    guangGaoHandler?.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME.toLong())
                }
            }
        }
    }

    @Throws(Exception::class)
    fun refreshData(){
        loadNetData()
    }

    override fun showLoading(message: String?, type: LoadStatus) {

    }

    override fun dismissLoading(type: LoadStatus) {

    }

    override fun setAdvData(data: DataFormatUtil) {
        // Responses without the success code are ignored, so the current banner stays on screen.
        if(data.rtcode()==DataFormatUtil.code_success){
            setFocusList(data.outNotNullList())
        }
    }

    /**
     * Can also be called directly with a list, bypassing the network request.
     */
    fun setFocusList(focusList: List<Map<String, Any?>>?){
        this.focusList=focusList
        setData()
    }

    override fun showError(errorMsg: String, errorCode: Int, type: LoadStatus) {
        // Errors are only logged; the banner stays unchanged.
        LogUtils.e(errorMsg)
    }
}
