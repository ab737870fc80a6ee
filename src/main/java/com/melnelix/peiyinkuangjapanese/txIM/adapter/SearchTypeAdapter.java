/*
 * Binds type or label maps to one-line rows and marks the highlighted row through the TextView's
 * selected state. filterType decides which key supplies the text, and selectByTypeId switches
 * highlighting from selectedPosition to rows whose typeId is "1". Row taps go to itemClickListener
 * with the row position. The adapter never moves the highlight itself; setSelectedPosition does,
 * then redraws.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;
import java.util.Map;

/**
 * @describe 搜索类型类型适配器
 *
 */

public class SearchTypeAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> dataList;
    /**
     * "type" reads typeName and "label" reads labelName; with any other value no text is set.
     */
    private String filterType; // 过滤类型
    private int layoutRes = R.layout.item_type_search_head;
    /**
     * Starts at 0, so the first row is highlighted until changed; a value outside the list
     * highlights nothing.
     */
    private int selectedPosition = 0;
    private boolean selectByTypeId = false;
    private OnItemClickListener itemClickListener;

    public SearchTypeAdapter(Context context, List<Map<String, Object>> dataList, String filterType) {
        this.context = context;
        this.dataList = dataList;
        this.filterType = filterType;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes dataList is not null.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchTypeViewHolder holder;
        View newView;
        if (convertView == null) {
            holder = new SearchTypeViewHolder();
            newView = View.inflate(context, layoutRes, null);
            holder.nameView = newView.findViewById(R.id.tv_type);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (SearchTypeViewHolder) newView.getTag();
        }
        Map<String, Object> map = dataList.get(position);
        if ("type".equals(filterType)) {
            // A missing name shows 未知类型 in either mode.
            String typeName = map.get("typeName") == null ? "未知类型" : map.get("typeName").toString();
            holder.nameView.setText(typeName);
        } else if ("label".equals(filterType)) {
            String label = map.get("labelName") == null ? "未知类型" : map.get("labelName").toString();
            holder.nameView.setText(label);
        }
        // Both branches set the selected state explicitly so a recycled row loses any stale
        // highlight.
        if (selectByTypeId) {
            String typeId = map.containsKey("typeId") ? map.get("typeId").toString() : "";
            if ("1".equals(typeId)) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }
        } else {
            if (selectedPosition == position) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }
        }

        // The listener is attached while binding, so it must be set before rows are drawn, or
        // followed by a redraw, for taps to be reported.
        if (itemClickListener != null) {
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(position);
                }
            });
        }
        return newView;
    }

    private class SearchTypeViewHolder {
        TextView nameView;
    }
}
