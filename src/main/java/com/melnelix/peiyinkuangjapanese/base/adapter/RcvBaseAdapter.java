/*
 * Lays out a RecyclerView list as an optional header row at position 0, the data rows from mData,
 * an optional footer row last, and, when mData is null or empty and an empty layout is enabled,
 * one placeholder row. getItemCount, getItemViewType and onBindViewHolder all derive each row's
 * kind from the hasHeader, hasFoot and hasEmpty flags, so a flag change needs a notify call before
 * the list is laid out again. Subclasses create and bind only data rows; the data-row methods
 * convert between adapter positions and mData indexes by the one-row header offset.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView基础适配器(支持头部、底部和空数据界面)
 **/
public abstract class RcvBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Special row view types; subclass data rows use the default type 0 from the base class, so
     * any types a subclass adds must avoid these three values.
     */
    protected static final int HEADER_TYPE = 111;
    protected static final int FOOT_TYPE = 222;
    protected static final int EMPTY_TYPE = 333;
    private Context mContext;
    private View headerView;
    //判断是否有头部
    private boolean hasHeader = false;
    private boolean hasFoot = false;
    private View footView;
    //判断是否为空的数据界面
    private boolean hasEmpty = false;
    @LayoutRes
    private int emptyResId;
    /**
     * Every accessor checks this for null, since a constructor, setmData or addAll may put a null
     * list here.
     */
    protected List<T> mData = new ArrayList<>();

    /**
     * Receives an index into mData, not an adapter position; the header offset has already been
     * removed.
     */
    public abstract void onBindBaseViewHolder(BaseViewHolder holder, int position);

    /**
     * Hook called instead of onBindBaseViewHolder for header, footer and empty rows; it does
     * nothing unless overridden.
     */
    public void showHeaderView(int position, boolean hasHeader) {
    }

    public RcvBaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so add, insert and remove on it
     * throw UnsupportedOperationException.
     */
    public RcvBaseAdapter(Context context, T[] list) {
        this(context, Arrays.asList(list));
    }

    /**
     * The caller's list is kept as is, so later changes to it show in the adapter once a notify
     * call is made.
     */
    public RcvBaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mData = list;
        notifyDataSetChanged();
    }


    /**
     * 设置头部
     *
     * @param headerView
     */
    public void setHeader(View headerView) {
        hasHeader = true;
        this.headerView = headerView;
    }

    /**
     * Inflated without a parent view, so layout params from the layout's root element are not
     * applied.
     */
    public void setHeader(@LayoutRes int layout) {
        setHeader(LayoutInflater.from(mContext).inflate(layout, null));
    }

    public void setFoot(View footerView) {
        hasFoot = true;
        footView = footerView;
    }

    /**
     * 设置空数据界面
     *
     * @param hasEmpty
     */
    public void setEmptyView(boolean hasEmpty) {
        // Turning the flag off keeps the last layout id, so turning it back on later resets it to
        // the default layout.
        this.hasEmpty = hasEmpty;
        if (hasEmpty) {
            emptyResId = R.layout.layout_base_no_content;
        }
    }

    /**
     * 设置空数据界面(需指定布局)
     *
     * @param hasEmpty    是否有空界面
     * @param emptyResId  空界面布局
     */
    public void setEmptyResId(boolean hasEmpty,@LayoutRes int emptyResId) {
        this.hasEmpty = hasEmpty;
        if (hasEmpty) {
            this.emptyResId = emptyResId;
        }
    }

    /**
     * 设置空数据界面
     *
     * @param layoutEmptyResId 空界面布局
     */
    public void setEmptyResId(@LayoutRes int layoutEmptyResId) {
        this.hasEmpty = true;
        this.emptyResId = layoutEmptyResId;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer rows reuse the single views passed in earlier, while the empty row is
        // inflated fresh against the parent.
        if (viewType == HEADER_TYPE) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == FOOT_TYPE) {
            return new HeaderViewHolder(footView);
        } else if (viewType == EMPTY_TYPE) {
            return new HeaderViewHolder(parent, emptyResId);
        }
        return onCreateBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Footer is checked against the current item count, so it is always the last position
        // whatever the data size.
        if ((hasHeader && position == 0) ||
            (hasFoot && position == (getItemCount() - 1))) {
            showHeaderView(position, hasHeader);
            return;
        }
        //有空数据界面 并且 数据为空,则交给showHeaderView处理,并return
        if (hasEmpty && (mData == null || mData.isEmpty())) {
            showHeaderView(position, hasHeader);
            return;
        }
        // With a header, adapter position 3 is mData index 2.
        if (hasHeader) {
            onBindBaseViewHolder(holder, position - 1);
        } else {
            onBindBaseViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: header and footer win over the empty row, so with header, footer and no
        // data, positions are 0 header, 1 empty, 2 footer.
        if (hasHeader && position == 0) {
            return HEADER_TYPE;
        }
        if (hasFoot && position == (getItemCount() - 1)) {
            return FOOT_TYPE;
        }
        //如果获取的数据是空,并且hasEmpty 为true的话,才显示数据为空
        if (hasEmpty && (mData == null || mData.isEmpty())) {
            return EMPTY_TYPE;
        }
        // Plain data rows get the default type 0.
        return super.getItemViewType(position);
    }

    public abstract BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        // The empty row is counted only when there is no data; for example, header plus hasEmpty
        // with an empty list gives 0 + 1 + 1 = 2 rows.
        if (mData == null || mData.isEmpty()) {
            return getCount() + (hasEmpty ? 1 : 0);
        } else {
            return getCount();
        }
    }

    /**
     * Data size plus one for each of header and footer; a null list counts as 0.
     */
    private int getCount() {
        int count = mData == null ? 0 : mData.size();
        if (hasHeader) {
            if (hasFoot) {
                return count + 2;
            }
            return count + 1;
        } else {
            if (hasFoot) {
                return count + 1;
            }
            return count;
        }
    }

    public static int getHeaderType() {
        return HEADER_TYPE;
    }


    //设置局部刷新的数据
    public void updateItem(T data, int position) {
        // 要被刷新的数据不能超过集合的大小
        if (mData != null && position < mData.size()) {
            // position here is an mData index; the notified row is one further on when a header is
            // shown.
            int firstPosition = position;
            if (hasHeader) {
                firstPosition += 1;
            }
            T oldData = mData.get(position);
            // Map items are merged in place rather than replaced, so keys missing from data keep
            // their old values; data is then cast to Map too.
            if (oldData instanceof Map) {
                ((Map) oldData).putAll((Map) data);
            } else {
                mData.set(position, data);
            }
            notifyItemChanged(firstPosition);
        }
    }

    //插入数据到指定位置
    public void insert(T data, int position) {
        // Unlike updateItem, position is an adapter position, and the mData index is one less when
        // a header is shown.
        if (mData == null || position >= getItemCount()) {
            return;
        }
        int firstPosition = position;
        if (hasHeader) {
            firstPosition -= 1;
        }
        // notifyItemInserted is followed by a range change so rows after the insert rebind with
        // their new positions.
        mData.add(firstPosition, data);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void insertDataAndRefresh(T data, int position) {
        if (mData == null || position >= getItemCount()) {
            return;
        }
        int firstPosition = position;
        if (hasHeader) {
            firstPosition -= 1;
        }
        mData.add(firstPosition, data);
        notifyDataSetChanged();
    }

    //移除指定位置的item
    public void removeData(int position) {
        // 要被移除的数据不能超过集合的大小
        if (mData != null && position < mData.size()) {
            // position is an mData index; firstPosition is the matching adapter row.
            int firstPosition = position;
            if (hasHeader) {
                firstPosition += 1;
            }
            // Removing the last item also clears hasFoot and refreshes everything, because the row
            // count and layout change together.
            if (mData.size() == 1) {
                //只剩一个元素
                mData.remove(position);
                hasFoot = false;
                notifyDataSetChanged();
            } else {
                //后面的条目位置发生改变
                mData.remove(position);
                notifyItemRemoved(firstPosition);
                notifyItemRangeChanged(firstPosition, mData.size() - position);
            }
        }
    }

    public void removeDataAndNotifyAll(int position) {
        // 要被移除的数据不能超过集合的大小
        if (mData != null && position < mData.size()) {
            // Same mData index rule as removeData, but with a full refresh and no footer change.
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除指定数据项(通知刷新数据)
     *
     * @param position
     */
    @SuppressLint("WrongConstant")
    public void remove(int position) {
        removeData(position);
    }

    public void remove(T data) {
        if (mData == null) {
            return;
        }
        if (!mData.contains(data)) {
            return;
        }
        // indexOf finds the first element equal to data, so only that one is removed.
        removeData(mData.indexOf(data));
    }

    public List<T> getData() {
        return mData;
    }

    public void setmData(T[] data) {
        // Fixed-size list: later add, insert or remove calls on it throw
        // UnsupportedOperationException.
        this.mData = Arrays.asList(data);
        notifyDataSetChanged();
    }

    public void setmData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (mData == null) {
            // A null list adopts the given list directly rather than copying it.
            mData = list;
            notifyDataSetChanged();
            return;
        }
        //追加数据后只刷新新增的范围
        if (list.size() > 0) {
            // First new adapter row: with 5 items and a header, the new rows start at position 6.
            int itemCount = mData.size() + (hasHeader ? 1 : 0);
            mData.addAll(list);
            notifyItemRangeInserted(itemCount, list.size());
        }
    }

    public void addAll(T[] list) {
        addAll(Arrays.asList(list));
    }

    public void add(T data) {
        if (mData == null) return;
        mData.add(data);
        // New last mData index plus the header offset; 3 items with a header notify position 3.
        notifyItemInserted(mData.size() - 1 + (hasHeader ? 1 : 0));
    }

    public void clear() {
        if (mData == null || mData.size() < 1) return;
        mData.clear();
        notifyDataSetChanged();
    }

    public void showBottomView(boolean isShow) {
        if (mContext == null)
            return;
        if (isShow) {
            if (hasFoot)
                return;
            // The footer is shown only when there are at least two data items.
            if (mData == null || mData.size() < 2) return;
            if (null == footView) {
                // The default footer layout is inflated only once; later shows reuse footView.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_rcv_foot, null);
                setFoot(view);
            } else {
                hasFoot = true;
            }
            try {
                // The footer is now counted, so it sits at the last position; if the partial
                // notify throws, a full refresh is used instead.
                notifyItemInserted(getItemCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
                notifyDataSetChanged();
            }
        } else {
            if (!hasFoot) return;
            // Cleared before notifying so the count no longer includes the footer: with 5 items
            // and no header the count drops from 6 to 5, and the removed row was position 5.
            hasFoot = false;
            try {
                // 底部已隐藏,原底部位置即当前的条目数
                notifyItemRemoved(getItemCount());
            } catch (Exception e) {
                e.printStackTrace();
                notifyDataSetChanged();
            }
        }
    }

    public void removeHeader() {
        if (hasHeader) {
            hasHeader = false;
            headerView = null;
            // A full refresh follows because every data row shifts down by one.
            notifyItemRemoved(0);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        if (mData != null) {
            // position is an adapter position here and must point at the header or a data row, not
            // the footer or the empty row.
            if (position < mData.size() + (hasHeader ? 1 : 0) && position >= 0) {
                if (hasHeader) {
                    position -= 1;
                    if (position < 0) {
                        // With a header, position 0 is the header itself, which this method
                        // refuses to remove.
                        throw new IndexOutOfBoundsException("RecyclerView has header,position is should more than 0 .if you want remove header , pleasure user removeHeader()");
                    }
                    mData.remove(position);
                    notifyItemRemoved(position + 1);
                    // Rebinds the rows from the removed one on so their positions update.
                    notifyItemRangeChanged(position + 1, hasFoot ? getItemCount() - 1 : getItemCount());
                } else {
                    if (mData.size() == 1) {
                        //只剩一个元素
                        mData.remove(position);
                        hasFoot = false;
                        notifyDataSetChanged();
                    } else {
                        //后面的条目位置发生改变
                        mData.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, mData.size() - position);
                    }
                }
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isHasEmpty() {
        return hasEmpty;
    }

    public boolean isHasFoot() {
        return hasFoot;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public Object getItem(int position) {
        // Takes an mData index and returns null past the end instead of throwing.
        if (mData == null || position >= mData.size()) return null;
        return mData.get(position);
    }

    /**
     * 替换数组内数据
     *
     * @param data
     * @param position
     */
    public void replace(T data, int position) {
        if (mData == null) {
            return;
        }
        // Adapter position in, mData index derived by the header offset; replaceData below takes
        // the opposite convention.
        int firstPosition = position;
        if (hasHeader) {
            firstPosition -= 1;
        }
        if (firstPosition < mData.size()) {
            mData.set(firstPosition, data);
            notifyItemChanged(position);
        }
    }

    public void replaceData(T data, int position) {
        if (mData != null && position < mData.size()) {
            int firstPosition = position;
            if (hasHeader) {
                firstPosition += 1;
            }
            // position is an mData index; the notified adapter row is one further on with a
            // header.
            mData.set(position, data);
            notifyItemChanged(firstPosition);
        }
    }

    public T getItemData(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public boolean isAllRow(int position) {
        // True for any header, footer or empty row, that is, any row that is not a data item.
        return getItemViewType(position) == HEADER_TYPE || getItemViewType(position) == FOOT_TYPE || getItemViewType(position) == EMPTY_TYPE;
    }

    /**
     * Holder for header, footer and empty rows; it wraps a given view or inflates a layout, and
     * has no child views to set up.
     */
    public static class HeaderViewHolder extends BaseViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public HeaderViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {

        }
    }

    public View getFooter() {
        return footView;
    }

    public View getHeader() {
        return headerView;
    }

    /**
     * 通过位置获取指定数据
     *
     * @param position
     * @return
     */
    public T getDataForPosition(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * 获取数据集合大小(无head/foot/empty)
     *
     * @return
     */
    public int getDataCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    /**
     * 替换所有数据
     *
     * @param data
     */
    public void replaceAll(List<T> data) {
        if (mData == null) return;
        // The existing list object is cleared and refilled, so it must allow changes and stays the
        // list returned by getData.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }
}
