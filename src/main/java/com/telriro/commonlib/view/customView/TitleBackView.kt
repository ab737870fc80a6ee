/*
 * Provides a title bar with a back icon, a title text, a right-side button area and a slot for
 * custom content. The constructor inflates my_sub_page_title into this frame, applies the XML
 * attributes, and makes the back icon call onBackPressed on the hosting Activity. After XML
 * inflation, onFinishInflate moves a declared child into ll_include_parent and hides the title.
 * isWhite records the current theme so setTheme can skip changes that are already applied.
 */
package com.telriro.commonlib.view.customView

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.getDimensPx
import com.telriro.commonlib.base.extension.getColors
import com.telriro.commonlib.base.extension.setLayoutParams

class TitleBackView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Each lookup runs on first access; init touches them only after View.inflate has added the
     * layout, so they search the inflated views.
     */
    private val iv_back by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }
    private val rl_btn by lazy { findViewById<RelativeLayout>(R.id.rl_btn) }
    private val pg_ll_title by lazy { findViewById<LinearLayout>(R.id.pg_ll_title) }
    private val ll_include_parent by lazy { findViewById<LinearLayout>(R.id.ll_include_parent) }
    /**
     * True while the white theme (no background, white icon and white title) is applied; set from
     * white_text in init and updated by setTheme.
     */
    var isWhite = false

    init {
        View.inflate(context, R.layout.my_sub_page_title, this)
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBackView)
            val name = typedArray.getString(R.styleable.TitleBackView_title_name)
            // -1 marks that no return_img was given, which is checked below before the icon is
            // replaced.
            val imgId = typedArray.getResourceId(R.styleable.TitleBackView_return_img, -1)
            isWhite = typedArray.getBoolean(R.styleable.TitleBackView_white_text, false)
            val bgShow = typedArray.getBoolean(R.styleable.TitleBackView_no_bg, false)
            typedArray.recycle()

            if (!TextUtils.isEmpty(name)) {
                tv_title.text = name
            }

            if (bgShow) {
                pg_ll_title.background = null
            }

            // The white theme is applied after no_bg, and a custom return_img after it, so
            // white_text=true together with a return_img ends with no background, a white title
            // and the custom icon.
            if (isWhite) {
                pg_ll_title.background = null
                iv_back.setImageResource(R.mipmap.sk_ic_return_white)
                tv_title.setTextColor(getColors(context, R.color.white))
            }

            if (imgId != -1) {
                iv_back.setImageResource(imgId)
            }

        }
        // Default back action, replaced by setBackClickListener; the cast requires the hosting
        // context to be an Activity.
        iv_back.setOnClickListener { (context as Activity).onBackPressed() }
    }

    val titleView: TextView
        get() = tv_title

    val title: String
        get() = tv_title.text.toString() ?: ""

    /**
     *图标右侧按钮
     */
    val rightView: RelativeLayout
        get() = rl_btn

    /**
     * 获取include的组件
     * @param id include的id
     */
    fun <T : View> getChildViewById(id: Int): T {
        // Searches only ll_include_parent, where onFinishInflate places the child declared in XML,
        // so ids inside that child are found; the result type T comes from the caller.
        return ll_include_parent.findViewById(id)
    }

    /**
     * The listener goes on the rl_btn container, not on the added view, so a tap anywhere in it
     * fires; a later call with a listener replaces the earlier one, and a null listener keeps the
     * current one.
     */
    fun addRightView(view: View, listener: OnClickListener? = null) {
        rl_btn.addView(view)
        if (listener != null) {
            rl_btn.setOnClickListener(listener)
        }
    }


    fun addRightImg(@DrawableRes resId: Int, listener: OnClickListener? = null) {

        val imageView = ImageView(context)
        imageView.setImageResource(resId)
        // The container padding is zeroed before the image is added, and the image is then sized
        // to space_dp_44 in both directions.
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(imageView)
        val size = context.getDimensPx(R.dimen.space_dp_44)
        imageView.setLayoutParams(size, size)

        // As in addRightView, the listener is attached to the whole container.
        if (listener != null) {
            rl_btn.setOnClickListener(listener)
        }
    }

    /**
     * 设置返回按钮点击效果
     */
    fun setBackClickListener(listener: () -> Unit) {
        iv_back.setOnClickListener { listener() }
    }


    /**
     * 切换主题：true为无背景、白色图标白色字；false为白色背景、黑色图标黑色字
     */
    fun setTheme(isWhite: Boolean) {
        // Changes the views only when the requested theme differs from isWhite and otherwise
        // returns early; the flag is updated last so these checks compare against the old theme.
        if (isWhite) {
            if (!this.isWhite) {
                pg_ll_title.background = null
                iv_back.setImageResource(R.mipmap.sk_ic_return_white)
                tv_title.setTextColor(getColors(context, R.color.white))
            } else {
                return
            }

        } else {
            if (this.isWhite) {
                pg_ll_title.setBackgroundColor(getColors(context, R.color.white))
                iv_back.setImageResource(R.mipmap.cl_icon_return_black)
                tv_title.setTextColor(getColors(context, R.color.black_383C50))
            } else {
                return
            }
        }
        this.isWhite = isWhite

    }

    /**
     *设置标题字
     */
    fun setTitle(title: String?) {
        // A null title leaves the current text unchanged.
        title?.let {
            tv_title.text = title
        }

    }
    /**
     *设置标题字
     */
    fun setTitle(title: Spannable) {
        tv_title.text = title
    }
    /**
     *追加标题字，append
     */
    fun appendTitle(title: String?) {
        title?.let {
            tv_title.append(title)
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child 0 is what View.inflate added in init; with a single-root layout, child 1 is the
        // first view declared inside this tag in XML, and only that one is moved into
        // ll_include_parent in place of the title text, while any further children stay in the
        // frame.
        if (super.getChildCount() > 1) {
            val count = childCount

            for (i in 0 until count) {
                val child = getChildAt(i)
                if (i == 1) {
                    // It must be detached from this frame before addView, because a view can have
                    // only one parent.
                    super.removeView(child)
                    ll_include_parent.addView(
                        child,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                    tv_title.visibility = View.GONE
                    ll_include_parent.visibility = View.VISIBLE
                    break
                }
            }


        }
    }

    /**
     * 设置不要背景色
     */
    fun setNoBg() {
        pg_ll_title.background = null
    }

    /**
     * 设置返回图标
     */
    fun setReturnImg(resId: Int) {
        iv_back.setImageResource(resId)
    }
}
