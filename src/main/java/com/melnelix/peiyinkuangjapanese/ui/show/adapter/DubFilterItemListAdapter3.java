/*
 * Feeds a list of single-text rows from one of two sources, search-condition entries or label
 * entries, with only one active at a time. getCount and getItem read the label list first and fall
 * back to the condition list, while getView checks the condition list first. Both setters null the
 * other source before notifying the view, which keeps these two checks in agreement. Each row
 * shows one name and switches to the highlight color when its entry is marked selected.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.LabelNewEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.SearchConditionEntity;

import java.util.ArrayList;
import java.util.List;

public class DubFilterItemListAdapter3 extends BaseAdapter {
    private Context context;
    /**
     * Condition entries; whenever this is non-null, getView renders from it rather than from the
     * label list.
     */
    private ArrayList<SearchConditionEntity> dataList;
    private List<LabelNewEntity> list;

    public DubFilterItemListAdapter3(Context context, List<LabelNewEntity> list) {
        this.context = context;
        this.list = list;
    }

    public DubFilterItemListAdapter3(Context context, ArrayList<SearchConditionEntity> list) {
        this.context = context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // The label list wins when set: with list null and three conditions the count is 3, and
        // with both null it is 0.
        return list == null ? dataList == null ? 0 : dataList.size() : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? dataList == null ? null : dataList.get(position) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates with no parent and caches the holder in the view's tag, so recycled rows skip
        // the findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_textview_item_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(dataList!=null){
            SearchConditionEntity conditionEntity = dataList.get(position);
            String levelName =  conditionEntity.getLevelName();
            String orderName =  conditionEntity.getOrderName();
            String specialName =  conditionEntity.getSpecialName();
            // The three names are checked in order and each non-empty one overwrites the text, so
            // specialName beats orderName, which beats levelName; if all three are empty, the
            // recycled view keeps its earlier text.
            if (levelName!=null&&!"".equals(levelName)){
                viewHolder.tv_item_name.setText(levelName);
            }
            if (orderName!=null&&!"".equals(orderName)){
                viewHolder.tv_item_name.setText(orderName);
            }
            if (specialName!=null&&!"".equals(specialName)){
                viewHolder.tv_item_name.setText(specialName);
            }
            if (dataList.get(position).isSelect()) {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.black_000832));
            }
        }else{
            LabelNewEntity entity = list.get(position);
            String typeName =  entity.getTypeName();
            String labelName = entity.getLabelName();
            // Falls back to typeName when labelName is null or empty.
            if (labelName!=null&&!"".equals(labelName)){
                viewHolder.tv_item_name.setText(labelName);
            }else{
                viewHolder.tv_item_name.setText(typeName);
            }
            if (list.get(position).isSelect()) {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                // Unselected label rows use gray, whereas unselected condition rows use black.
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

    public void setDataList(ArrayList<SearchConditionEntity> dataList) {
        this.dataList = dataList;
        // Clears the same list object that was passed in, so the caller's list is emptied as well.
        // The reference is then dropped so getCount switches to the condition list.
        if(list!=null){
            list.clear();
            list=null;
        }
        notifyDataSetChanged();
    }

    public void setList(List<LabelNewEntity> list) {
        this.list = list;
        // Only the reference is dropped, so getView takes the label branch; the condition list
        // itself is left intact.
        if(dataList!=null){
            dataList=null;
        }
        notifyDataSetChanged();
    }
}
