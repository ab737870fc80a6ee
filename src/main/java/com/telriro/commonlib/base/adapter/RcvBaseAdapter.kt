/*
 * Shows a list of items in a RecyclerView, with an optional header row at position 0, an optional
 * footer row at the last position and an optional empty-state row when the list is null or empty.
 * The flags isHasHeader, isHasFoot and isHasEmpty are shared state: getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read them. Subclasses supply data rows through
 * onCreateBaseViewHolder and onBindBaseViewHolder, and binding gets the data index, with the
 * header offset already removed. The mutators move between data index and adapter position, change
 * the list, then send the matching notify calls.
 */
package com.telriro.commonlib.base.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.telriro.commonlib.R
import java.util.Arrays

/**
 * Some public methods take a data index (removeData, replaceData, updateItem) and others take an
 * adapter position (insert, insertDataAndRefresh, replace, removeItem). With a header, the two
 * differ by one.
 */
abstract class RcvBaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder> {

    /**
     * 数据
     */
    private var mData: MutableList<T>? = ArrayList()

    /**
     * 上下文对象
     */
    private var context: Context? = null

    /**
     * 是否有头部
     */
    private var isHasHeader: Boolean = false

    /**
     * 头部视图
     */
    private var headerView: View? = null

    /**
     * 是否有尾部
     */
    private var isHasFoot: Boolean = false

    /**
     * 尾部视图
     */
    private var footer: View? = null

    /**
     * 是否有空白部分
     */
    private var isHasEmpty: Boolean = false

    /**
     * 空白视图
     */
    @LayoutRes
    private var emptyResId: Int = 0

    fun getContext(): Context? {
        return context
    }

    constructor(context: Context?) {
        this.context = context
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add, remove and clear on it
     * throw UnsupportedOperationException.
     */
    constructor(context: Context?, objects: Array<T>) : this(context, Arrays.asList(*objects))

    /**
     * The caller's list is kept by reference, not copied, so every later change made by the
     * adapter shows up in that list.
     */
    constructor(context: Context?, objects: MutableList<T>?) : this(context) {
        this.mData = objects
        this.notifyDataSetChanged()
    }

    protected fun getMData(): MutableList<T>? {
        return mData
    }

    fun getData(): MutableList<T>? {
        return mData
    }

    protected fun setMData(mData: MutableList<T>?) {
        this.mData = mData
    }

    /**
     * Counts only data items, leaving out header, footer and empty rows.
     */
    fun getDataCount(): Int {
        return mData?.size ?: 0
    }

    @SuppressLint("WrongConstant")
    fun remove(position: Int) {
        removeData(position)
    }

    /**
     * Only the first equal element is removed, because indexOf finds the first match.
     */
    fun remove(o: T) {
        if (mData != null) {
            if (!mData!!.contains(o)) {
                return
            }
            removeData(mData!!.indexOf(o))
        }
    }


    /**
     * Position is a data index. A position past the end is ignored, and the whole list is redrawn
     * rather than animated.
     */
    fun removeDataAndNotifyAll(position: Int) {

        if (mData == null)
            return

        if (position >= mData!!.size) {
            return
        }
        mData!!.removeAt(position)

        this.notifyDataSetChanged()
    }


    fun insertDataAndRefresh(data: T, position: Int) {

        if (mData == null)
            return

        // The position is treated as an adapter position: it is checked against itemCount, which
        // counts the header and footer, and then shifted down by one when there is a header.
        if (position >= itemCount) {
            return
        }

        val removeItemNeedRealAdapterPosition = if (isHasHeader) position - 1 else position

        mData!!.add(removeItemNeedRealAdapterPosition, data)

        this.notifyDataSetChanged()
    }


    fun updateItem(data: T, adapterPosition: Int) {

        if (mData == null)
            return

        if (adapterPosition >= mData!!.size) {
            return
        }

        // The bounds check and the read treat adapterPosition as a data index. Only the notified
        // row is shifted by one for the header.
        val removeItemNeedRealAdapterPosition = if (isHasHeader) adapterPosition + 1 else adapterPosition
        val item = mData!![adapterPosition]
        // Map items are merged in place. Keys in data overwrite existing ones, and other keys
        // are kept. data must itself be a Map, or the cast throws ClassCastException.
        if (item is MutableMap<*, *>) {
            (item as MutableMap<Any?, Any?>).putAll((data as Map<Nothing, Nothing>))
        } else {
            mData!![adapterPosition] = data
        }
        this.notifyItemChanged(removeItemNeedRealAdapterPosition)
    }


    fun removeData(position: Int) {

        if (mData == null)
            return

        if (position >= mData!!.size) {
            return
        }

        // Example with a header and 5 items: removing data index 2 removes adapter row 3, then
        // rebinds 5-1-2 = 2 following rows so their positions stay current.
        val removeItemNeedRealAdapterPosition = if (isHasHeader) position + 1 else position

        // Removing the only item also drops the footer flag, and a full refresh is used because
        // header, footer and empty rows may all change at once.
        if (mData!!.size == 1) {
            mData!!.removeAt(position)
            isHasFoot = false
            this.notifyDataSetChanged()
        } else {
            mData!!.removeAt(position)
            this.notifyItemRemoved(removeItemNeedRealAdapterPosition)
            this.notifyItemRangeChanged(removeItemNeedRealAdapterPosition, mData!!.size - position)
        }

    }

    /**
     * Checks run in order: header at 0, footer at the last index, then the empty type for any
     * other row while the data is null or empty. Data rows get the base type from super.
     */
    override fun getItemViewType(position: Int): Int {

        if (isHasHeader && position == 0) {
            return headerType//头部UI
        }

        if (isHasFoot && position == itemCount - 1) {
            return FOOT_TYPE//底部UI
        }

        if (isHasEmpty) {
            return if (mData == null || mData!!.isEmpty()) {
                EMPTY_TYPE
            } else super.getItemViewType(position)

        }

        return super.getItemViewType(position)
    }

    /**
     * 如果你的Item条目 只会是头部条目内容 和尾部条目内容 一般情况下应该返回true
     */
    fun isAllRow(position: Int): Boolean {
        // True for header, footer and empty rows, for example so a grid layout can let them span a
        // full line.
        return getItemViewType(position) == headerType || getItemViewType(position) == FOOT_TYPE || getItemViewType(position) == EMPTY_TYPE
    }

    /**
     * 是否显示"加载更多UI"
     */
    fun showBottomView(isShow: Boolean) {
        if (context == null)
            return

        if (isShow) {
            //显示
            if (isHasFoot)
                return//如果已经显示了,直接return即可
            // The footer is only offered once there are at least 2 items. The first show inflates
            // the default footer layout, and later shows reuse the stored view.
            if (mData == null || mData!!.size < 2)
                return//条目小于2条，不显示底部View
            if (footer == null) {
                //如果还没实例化
                setFoot(LayoutInflater.from(context).inflate(R.layout.layout_rcv_foot, null))
            } else {
                //如果已经实例化了.仅仅只是隐藏了而已
                isHasFoot = true
            }

            try {
                // isHasFoot is already true here, so itemCount includes the footer, and itemCount
                // - 1 is the footer's position. If the notify throws, a full refresh is done
                // instead.
                notifyItemInserted(itemCount - 1)
            } catch (e: Exception) {
                e.printStackTrace()
                this.notifyDataSetChanged()
            }

        } else {
            //影藏
            if (!isHasFoot)
                return//如果已经隐藏了，直接return即可
            isHasFoot = false
            try {
                // The flag is cleared first, so itemCount now equals the old footer index.
                // Example: 5 items and no header put the footer at 5, and itemCount is now 5.
                notifyItemRemoved(itemCount)
            } catch (e: Exception) {
                e.printStackTrace()
                this.notifyDataSetChanged()
            }

        }
    }

    /**
     * Takes a data index and returns null when the index is at or past the end. getItemData and
     * getDataForPosition do the same with the type T.
     */
    fun getItem(position: Int): Any? {
        return if (mData != null && position < mData!!.size) {
            mData!![position]
        } else null

    }

    fun getItemData(position: Int): T? {
        return if (mData != null && position < mData!!.size) {
            mData!![position]
        } else null

    }

    fun replaceData(data: T, position: Int) {

        if (mData == null)
            return

        if (position >= mData!!.size) {
            return
        }

        val removeItemNeedRealAdapterPosition = if (isHasHeader) position + 1 else position

        mData!![position] = data

        this.notifyItemChanged(removeItemNeedRealAdapterPosition)
    }

    /**
     * Header and footer holders wrap the single stored view. The empty holder inflates emptyResId
     * into parent. Any other type goes to the subclass.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            headerType -> HeaderViewHolder(headerView)
            FOOT_TYPE -> HeaderViewHolder(footer)
            EMPTY_TYPE -> HeaderViewHolder(parent, emptyResId)
            else -> onCreateBaseViewHolder(parent, viewType)
        }
    }

    /**
     * Header, footer and empty rows only call showHeaderView. Data rows are shifted down by one
     * when there is a header, so subclasses always bind data indexes.
     */
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        //头部
        if (isHasHeader && position == 0) {
            showHeaderView(position, isHasHeader)
            return
        }

        //底部
        if (isHasFoot && position == itemCount - 1) {
            showHeaderView(position, isHasHeader)
            return
        }

        if (isHasEmpty) {
            if (mData == null) {
                showHeaderView(position, isHasHeader)
                return
            }
            if (mData!!.isEmpty()) {
                showHeaderView(position, isHasHeader)
                return
            }
        }
        if (isHasHeader) {
            this.onBindBaseViewHolder(baseViewHolder, position - 1)
        } else {
            this.onBindBaseViewHolder(baseViewHolder, position)
        }

    }

    /**
     * 返回你数据集合的包装条目数
     *
     * @return int
     */
    override fun getItemCount(): Int {
        // The empty row is only added when there is no data. Example: header, footer and 3 items
        // give 5. Header, empty row and no data give 2, with the empty row after the header.
        if (mData != null && !mData!!.isEmpty()) {
            return count
        }
        val extraCount = if (isHasEmpty) 1 else 0
        return count + extraCount
    }

    /**
     * @return Count of the data.
     */
    private val count: Int
        get() {
            // Adds one slot for each of header and footer around the data size. A null list counts
            // as 0.
            val count = if (mData == null) 0 else mData!!.size
            return if (isHasHeader) {
                if (isHasFoot) count + 2 else count + 1
            } else {
                if (isHasFoot) count + 1 else count
            }
        }

    fun add(o: T) {
        if (this.mData == null) {
            return
        }
        mData!!.add(o)
        // The new adapter position is the last data index plus the header offset. Example: a
        // header and 4 items after adding gives position 4.
        notifyItemInserted(mData!!.size - 1 + if (isHasHeader) 1 else 0)
    }

    fun addAll(objects: Array<T>) {
        // Copies the array into a new mutable list before appending.
        addAll(mutableListOf(*objects))
    }

    fun addAll(list: MutableList<T>?) {
        if (this.mData == null) {
            // A null current list is replaced by the given list itself, by reference. Otherwise
            // the items are appended and the range is notified from the old data end. Example: a
            // header, 10 items and 5 added give notifyItemRangeInserted(11, 5), just before any
            // footer.
            this.mData = list
            this.notifyDataSetChanged()
        } else if (list != null) {
            if (list.size > 0) {
                val previousTotal = mData!!.size + if (isHasHeader) 1 else 0
                mData!!.addAll(list)
                this.notifyItemRangeInserted(previousTotal, list.size)
            }
        }
    }

    fun insert(data: T, position: Int) {
        if (this.mData == null) {
            return
        }

        if (position >= itemCount) {
            return
        }

        // The position is an adapter position. The data index loses one for the header, and every
        // row from position to the end is rebound.
        val removeItemNeedRealAdapterPosition = if (isHasHeader) position - 1 else position
        mData!!.add(removeItemNeedRealAdapterPosition, data)
        this.notifyItemInserted(position)
        this.notifyItemRangeChanged(position, itemCount - position)
    }

    /**
     * Does nothing when the list is already empty. After clearing, the empty row appears if it is
     * enabled.
     */
    fun clear() {
        if (mData != null) {
            if (mData!!.size < 1) {
                return
            }
            mData!!.clear()
            this.notifyDataSetChanged()
        }
    }

    fun setmData(mData: MutableList<T>?) {
        this.mData = mData
        this.notifyDataSetChanged()
    }

    fun setmData(objects: Array<T>) {
        // This is the same fixed-size array-backed list as in the array constructor, so later add
        // or remove calls on it fail.
        this.mData = Arrays.asList(*objects)
        this.notifyDataSetChanged()
    }

    /**
     * 创建一个BaseViewHolder对象
     *
     * @param parent
     * @param viewType
     * @return BaseViewHolder 一个装饰符父布局
     */
    abstract fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder

    /**
     * 将数据绑定到BaseViewHolder
     *
     * @param baseViewHolder BaseViewHolderParent
     * @param position       int
     */
    abstract fun onBindBaseViewHolder(baseViewHolder: BaseViewHolder, position: Int)

    /**
     * 头部、尾部或空白条目的展示回调，默认不做处理
     */
    fun showHeaderView(position: Int, isHasHeader: Boolean) {

    }

    fun removeHeader() {
        if (isHasHeader) {
            // The flag is cleared before the notify calls, so itemCount no longer counts the
            // header when the views are refreshed.
            isHasHeader = false
            headerView = null
            this.notifyItemRemoved(0)//删除头部条目
            this.notifyDataSetChanged()
        }
    }

    fun removeItem(removeItemPosition: Int) {

        if (mData == null)
            return

        // removeItemPosition is an adapter position. It must lie within the data rows plus the
        // header slot, and footer and empty rows are out of range.
        if (removeItemPosition < 0 || removeItemPosition >= mData!!.size + if (isHasHeader) 1 else 0) {
            return
        }
        if (isHasHeader) {

            val removeItemNeedRealAdapterPosition = removeItemPosition - 1

            if (removeItemNeedRealAdapterPosition < 0) {
                // With a header, position 0 is the header itself and must be removed through
                // removeHeader.
                throw IndexOutOfBoundsException("RecyclerView has header,position is should more than 0 .if you want remove header , pleasure user removeHeader()")
            }
            mData!!.removeAt(removeItemNeedRealAdapterPosition)
            this.notifyItemRemoved(removeItemPosition)
            this.notifyItemRangeChanged(removeItemPosition, if (isHasFoot) itemCount - 1 else itemCount)
        } else {
            // Without a header this matches removeData: removing the last item also hides the
            // footer and redraws everything.
            if (mData!!.size == 1) {
                mData!!.removeAt(removeItemPosition)
                isHasFoot = false
                this.notifyDataSetChanged()
            } else {
                mData!!.removeAt(removeItemPosition)
                this.notifyItemRemoved(removeItemPosition)
                this.notifyItemRangeChanged(removeItemPosition, mData!!.size - removeItemPosition)
            }
        }
    }

    fun replace(data: T, index: Int) {
        if (mData == null) {
            return
        }

        // index is an adapter position: the header offset is taken off for the list, while the
        // notify uses index unchanged.
        val removeItemNeedRealAdapterPosition = if (isHasHeader) index - 1 else index

        if (removeItemNeedRealAdapterPosition < mData!!.size) {
            mData!![removeItemNeedRealAdapterPosition] = data
            notifyItemChanged(index)
        }
    }

    fun getHeader(): View? {
        return headerView
    }

    /**
     * Only sets the flag and the view. No notify is sent, so the header shows on the next refresh.
     */
    fun setHeader(headerView: View?) {
        isHasHeader = true
        this.headerView = headerView
    }

    fun setHeader(@LayoutRes layout: Int) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        val view = LayoutInflater.from(context).inflate(layout, null)
        setHeader(view)
    }

    fun getFooter(): View? {
        return footer
    }

    /**
     * Like setHeader, this sets state without notifying. showBottomView also calls it on the first
     * show.
     */
    fun setFoot(footer: View?) {
        isHasFoot = true
        this.footer = footer
    }

    /**
     * Enabling selects the library's default empty layout. Disabling only clears the flag and
     * leaves the stored id.
     */
    fun setEmptyView(isHasEmpty: Boolean) {
        this.isHasEmpty = isHasEmpty
        if (isHasEmpty) {
            this.emptyResId = R.layout.layout_base_no_content
        }
    }

    /**
     * Enables the empty row with a custom layout.
     */
    fun setEmptyResId(@LayoutRes emptyResId: Int) {
        this.isHasEmpty = true
        this.emptyResId = emptyResId
    }

    /**
     * The layout id is stored only when enabling.
     */
    fun setEmptyResId(isHasEmpty: Boolean, @LayoutRes emptyResId: Int) {
        this.isHasEmpty = isHasEmpty
        if (isHasEmpty) {
            this.emptyResId = emptyResId
        }
    }

    fun getDataForPosition(position: Int): T? {
        return if (mData != null && position < mData!!.size) {
            mData!![position]
        } else null
    }

    fun isHasEmpty(): Boolean {
        return isHasEmpty
    }

    fun isHasFoot(): Boolean {
        return isHasFoot
    }

    fun isHasHeader(): Boolean {
        return isHasHeader
    }

    /**
     * Copies the items into the existing list, so the list reference given earlier stays in use.
     * Null input, or no current list, leaves everything unchanged.
     */
    fun replaceAll(datas: List<T>?) {

        if (datas == null) {
            return
        }

        if (mData != null) {
            mData!!.clear()
            mData!!.addAll(datas)
            this.notifyDataSetChanged()
        }
    }

    /**
     * A holder with no view setup of its own, used for header, footer and empty rows.
     */
    class HeaderViewHolder : BaseViewHolder {
        constructor(view: View?) : super(view)
        constructor(parent: ViewGroup?, @LayoutRes `val`: Int) : super(parent!!, `val`)

        override fun onInitializeView(convertView: View) {

        }
    }

    /**
     * Subclass view types must not use these values. Otherwise onCreateViewHolder would route them
     * to header, footer or empty holders.
     */
    companion object {
        protected const val FOOT_TYPE = 222
        protected const val EMPTY_TYPE = 333
        const val headerType = 111
    }
}
