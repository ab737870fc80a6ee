/*
 * A horizontal, scrolling tab strip backed by a RecyclerView that is inflated into this frame.
 * Every constructor calls init, which finds the RecyclerView that setData and setCurrTab rely on.
 * The first setData call builds and attaches the adapter, and later calls only hand it new data.
 * Tab clicks reach the adapter's listener, which forwards them to whatever OnItemSelectListener is
 * set at that moment, so the listener may be set before or after data.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.TabLayoutListAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.TabLayoutItemInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;

import java.util.List;

public class MyTabLayout extends FrameLayout {
    private Context context;
    private TabLayoutListAdapter adapter;
    private RecyclerView rcv;

    public void setCurrTab(int index) {
        // Does nothing until setData has created the adapter.
        if (adapter==null)
            return;
        if (index <= adapter.getDataCount()) {
            // The adapter refreshes its selection first, and then the list scrolls that tab into
            // view.
            adapter.setIndexToRefresh(index);
            rcv.smoothScrollToPosition(index);
        }
    }

    private OnItemSelectListener selectListener;

    private void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_my_tablayout, this);
        rcv = findViewById(R.id.rcv);
    }

    public void setData(List<TabLayoutItemInfo> data) {
        if (adapter == null) {
            adapter = new TabLayoutListAdapter(context, data);
            // The listener reads selectListener at click time rather than capturing it, so a later
            // setSelectListener call still takes effect.
            adapter.setClickListener(new OnItemSelectListener() {
                @Override
                public void onSelect(int position) {
                    if (selectListener != null) {
                        selectListener.onSelect(position);
                    }
                }

                @Override
                public void onReSelect(int position) {
                    if (selectListener != null) {
                        selectListener.onReSelect(position);
                    }
                }
            });
            // Layout manager and decoration are set only on the first call; repeating
            // addItemDecoration would stack the 8dp spacing.
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            rcv.addItemDecoration(new LinearItemDecoration(0, DensityUtil.dip2px(context, 8)));
            rcv.setAdapter(adapter);
        } else {
            // Later calls reuse the existing adapter, layout manager and decoration.
            adapter.setmData(data);
        }
    }

    public interface OnItemSelectListener {
        void onSelect(int position);

        void onReSelect(int position);
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public MyTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public MyTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(attrs);
    }
}
