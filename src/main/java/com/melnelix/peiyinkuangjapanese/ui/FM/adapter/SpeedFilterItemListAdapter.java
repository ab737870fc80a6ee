/*
 * Feeds a list view with one-line text rows taken from one of two sources: a String array, or a
 * list of maps whose "type_name" entry gives the label. Only one source is active at a time.
 * setList drops the array, and setDataList empties and drops the list; each then asks the view to
 * redraw. getView marks the row at selectPosition as selected. Array rows get a white label on a
 * filled rounded background, while map rows change only the text colour.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;
import java.util.Map;

public class SpeedFilterItemListAdapter extends BaseAdapter {

    private Context context;
    private String[] dataList;
    /**
     * -1 marks that no row is selected, because getView compares it with row indexes that start at
     * 0.
     */
    private int selectPosition = -1;
    /**
     * When list is non-null, getCount and getItem use it ahead of dataList.
     */
    private List<Map<String,Object>> list;

    public SpeedFilterItemListAdapter(Context context, String[] dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public SpeedFilterItemListAdapter(Context context, List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // Example: an array of 5 gives 5, a list of 3 maps gives 3, and neither source gives 0.
        int count = 0;
        if (list == null){
            if (dataList == null){
                count = 0;
            }else {
                count = dataList.length;
            }
        }else {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns a String for array rows or the whole Map for list rows; nothing checks i, so an
        // index past the end throws.
        Object item = null;
        if (list == null){
            if (dataList == null){
                item = null;
            }else {
                item = dataList[i];
            }
        }else {
            item = list.get(i);
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        View v = view;
        // A new row is inflated only when no recycled view comes in; the holder stored as the tag
        // lets reused rows skip findViewById.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_fm_speed, null);
            vh = new ViewHolder(v);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

       // This checks dataList first, while getCount checks list first; they agree because each
       // constructor sets only one source and each setter nulls the other.
       if (dataList != null){
           vh.tv_item_name.setText(dataList[i]);
           if (i == selectPosition) {
               vh.tv_item_name.setTextColor(context.getResources().getColor(R.color.white));
               vh.tv_item_name.setBackgroundResource(R.drawable.bg_radius50_mainblue);
           } else {
               vh.tv_item_name.setTextColor(context.getResources().getColor(R.color.gray_9294A0));
               vh.tv_item_name.setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
           }
       }else {
           Map<String,Object> map = list.get(i);
           // A missing or null type_name shows as empty text; any other value goes through
           // toString, so an Integer 2 shows "2".
           String type_name = map.get("type_name") == null ? "" : map.get("type_name").toString();
           vh.tv_item_name.setText(type_name);
           // Map rows mark the selection by text colour alone and leave the background as it is.
           if (i == selectPosition) {
               vh.tv_item_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
           } else {
               vh.tv_item_name.setTextColor(context.getResources().getColor(R.color.gray_686868));
           }
       }
        return v;
    }
    
    /**
     * The given list object is kept as is, not copied.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
        // Dropping the array makes getView take the map branch from now on.
        if (dataList != null){
            dataList = null;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Nothing is redrawn here; the new highlight appears only on the next redraw, for example
     * after notifyDataSetChanged.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

    public int getSelectPosition() {
        return this.selectPosition;
    }

    public void setDataList(String[] dataList){
        this.dataList = dataList;
        if (list != null){
            // clear() empties the same list object that the caller passed in, before the reference
            // is dropped.
            list.clear();
            list = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's label TextView so it is looked up once per inflated row.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_item_name;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_item_name = (TextView) rootView.findViewById(R.id.tv_item_name);
        }

    }
}
