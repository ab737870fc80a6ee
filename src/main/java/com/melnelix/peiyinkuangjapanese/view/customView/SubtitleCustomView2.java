/*
 * Shows subtitle text as rows of a RecyclerView and highlights the row that matches the playback
 * time. setDataList reads raw maps and setDataList2 reads DubEntity objects. Both refill
 * subtitleList and pass its texts to the adapter, which is created on first use. updateTime maps a
 * time to a row with getUpdateTimeLinePosition. Only when that row differs from mCurrentLine does
 * it scroll to the row and select it 50 ms later. mCurrentLine is both the starting point of the
 * lookup and the value used to detect a change, and reset sets it back to -1.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.model.SubtitleInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SubtitleViewListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.view.CenterLayoutManager;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * desc   : 字幕控件(使用RecyclerView实现)
 */
public class SubtitleCustomView2 extends FrameLayout {
    private RecyclerView rcv_subtitle;

    private SubtitleViewListAdapter adapter;

    private final List<SubtitleInfo> subtitleList = new ArrayList<>();

    /**
     * The row that is currently highlighted, or -1 for none. Lookups clamp -1 to 0 as their start.
     */
    private int mCurrentLine = -1;

    public SubtitleCustomView2(@NonNull Context context) {
        this(context, null);
    }

    public SubtitleCustomView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleCustomView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SubtitleCustomView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Returns the line whose begin time is <= time and whose next line begins later, scanning
     * forward from mCurrentLine, so begin times must ascend. E.g. begins 0, 2000, 5000 and time
     * 3000 give 1. A time before the current line's begin scans from the first line instead, and
     * a time before the first line gives 0.
     */
    private int getUpdateTimeLinePosition(long time) {
        int result = 0;
        int size = subtitleList.size();
        int start = Math.max(mCurrentLine, 0);
        if (start < size && time < subtitleList.get(start).getBeginTime()) {
            start = 0;
        }
        for (int i = start; i < size; i++) {
            if (time >= subtitleList.get(i).getBeginTime()) {
                // The last line matches any time at or after its begin, so end times are never
                // consulted. For example, begins 0 and 2000 with time 99999 give 1.
                if (i == size - 1) {
                    result = i;
                    break;
                } else if (time < subtitleList.get(i + 1).getBeginTime()) {
                    result = i;
                    break;
                }
            }
        }
        return result;

    }

    /**
     * The cast is unchecked, so a stored value must already have defValue's type. For example,
     * beginTime must be a Long because 0L is passed; a mismatch fails only where the result is
     * used.
     */
    private <T> T getValue(@NonNull Map map, String key, T defValue) {
        return map.get(key) == null ? defValue : (T) map.get(key);
    }

    private void initView(@NonNull Context context) {
        inflate(context, R.layout.layout_subtitle_custom_view2, this);
        rcv_subtitle = findViewById(R.id.rcv_subtitle);
        // 按控件高度设置上下留白
        post(() -> {
            int margin = getHeight() / 3 - DensityUtil.dip2px(18);
            int margin2 = DensityUtil.dip2px(19);
            rcv_subtitle.setPadding(margin2, margin, margin2, margin);
        });
    }

    private void updateDataList() {
        // An empty list returns before any adapter or layout manager is created.
        if (subtitleList.isEmpty()) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0, size = subtitleList.size(); i < size; i++) {
            list.add(subtitleList.get(i).getSubTitleContent());
        }
        // On the first call the layout manager, item decoration and adapter are attached once.
        // Later calls only replace the data, so decorations do not pile up.
        if (adapter == null) {
            adapter = new SubtitleViewListAdapter(list, rcv_subtitle);
            rcv_subtitle.setLayoutManager(new CenterLayoutManager(getContext()));
            rcv_subtitle.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(18)).drawFirstRowBefore(true).drawLastRowAfter(true));
            rcv_subtitle.setAdapter(adapter);
        } else {
            adapter.replaceData(list);
        }
        // Every data change scrolls back to row 0, but mCurrentLine is left unchanged here.
        rcv_subtitle.smoothScrollToPosition(0);
    }

    /**
     * 重置
     */
    public void reset() {
        mCurrentLine = -1;
        if (rcv_subtitle != null) {
            rcv_subtitle.scrollToPosition(0);

            if (adapter != null) {
                // The 50 ms delay applies the cleared selection after the jump to row 0 has been
                // posted.
                rcv_subtitle.postDelayed(() -> adapter.setSelectedIndex(-1), 50);
            }
        }
    }

    /**
     * 设置数据
     *
     * @param dataMaps 字幕数据
     */
    public void setDataList(List<Map> dataMaps) {
        // Null or empty input keeps the previously loaded subtitles.
        if (dataMaps == null || dataMaps.isEmpty()) {
            return;
        }
        subtitleList.clear();
        for (Map item : dataMaps) {
            // Missing keys become an empty string and 0L begin and end times, so such a line sorts
            // as if it started at time 0.
            subtitleList.add(new SubtitleInfo(getValue(item, "subTitleContent", ""), getValue(item, "beginTime", 0L), getValue(item, "endTime", 0L)));
        }
        updateDataList();
    }

    public void setDataList2(List<DubEntity> dataMaps) {
        if (dataMaps == null || dataMaps.isEmpty()) {
            return;
        }
        subtitleList.clear();
        for (DubEntity item : dataMaps) {
            subtitleList.add(new SubtitleInfo(item.getSubTitleContent(), item.getBeginTime(), item.getEndTime()));
        }
        updateDataList();
    }

    /**
     * 更新时间轴
     *
     * @param seekTime 当前播放时间点
     */
    public void updateTime(long seekTime) {
        if (subtitleList.isEmpty()) {
            return;
        }
        // 如果时间轴发生变化，才更新
        int updateTimeLinePosition = getUpdateTimeLinePosition(seekTime);
        // Repeated calls that fall within the same line do nothing, so no scroll is restarted.
        if (mCurrentLine != updateTimeLinePosition) {
            mCurrentLine = updateTimeLinePosition;

            rcv_subtitle.smoothScrollToPosition(mCurrentLine);
            if (adapter != null) {
                // The lambda reads mCurrentLine when it runs, not when it is posted, so a change
                // within those 50 ms selects the newer row.
                rcv_subtitle.postDelayed(() -> adapter.setSelectedIndex(mCurrentLine), 50);
            }
        }
    }
}
