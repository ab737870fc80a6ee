/*
 * Backs an AdapterView of filter choices from one of two sources: a list of maps whose "type_name"
 * is shown, or a plain string array. Each setter stores its source, drops the other one and calls
 * notifyDataSetChanged. The row at selectPosition is tinted mainBlue and the others gray. A caller
 * changes the highlight through setSelectPosition.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;
import java.util.Map;

public class DubFilterItemListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private String[] dataList;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int selectPosition=-1;

    public DubFilterItemListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }
    public DubFilterItemListAdapter(Context context, String[] dataList) {
        this.context = context;
        this.dataList=dataList;
    }
    @Override
    public int getCount() {
        // With neither source set the count is 0, so no rows are shown.
        return list==null?( dataList==null?0: dataList.length):list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? (dataList == null ? null : dataList[position]) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        // Does not call notifyDataSetChanged, so the caller must refresh the view for the new
        // highlight to appear.
        this.selectPosition = selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new view stores its ViewHolder as a tag and a reused one reads it
        // back, so findViewById runs once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_textview_item_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (dataList!=null) {
            viewHolder.tv_item_name.setText(dataList[position]);
            if (position == selectPosition) {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.gray_686868));
            }
        }else {
            Map map = list.get(position);
            // A map without "type_name" shows as an empty row.
            String typeName = map.get("type_name")==null?"":map.get("type_name").toString();
            viewHolder.tv_item_name.setText(typeName);
            if (position == selectPosition) {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.gray_686868));
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView tv_item_name;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_item_name = (TextView) rootView.findViewById(R.id.tv_item_name);
        }
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
        if (dataList != null) {
            this.dataList=null;
        }
        this.notifyDataSetChanged();

    }

    public void setDataList(String[] dataList) {
        this.dataList = dataList;
        if (list != null) {
            // clear() empties the list object itself, which is the one passed to the constructor
            // or setList, so a caller still holding it will see it empty.
            this.list.clear();
            this.list=null;
        }
        this.notifyDataSetChanged();

    }

}
