/*
 * Backs a filter AdapterView from either script-category labels (LabelEntity) or type, order and
 * tag conditions (SearchConditionEntity), whichever was set last. Each setter stores its source,
 * drops the other one and calls notifyDataSetChanged. The highlight comes from each entity's
 * isSelect flag rather than from a stored position, so callers toggle selection on the entities
 * and then refresh the adapter.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.LabelEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.SearchConditionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选日文带标签adapter
 */
public class DubFilterItemListAdapter2 extends BaseAdapter {
    private Context context;
    private List<LabelEntity> list;
    private ArrayList<SearchConditionEntity> dataList;

    public DubFilterItemListAdapter2(Context context, List<LabelEntity> list) {
        this.context = context;
        this.list = list;
    }
    public DubFilterItemListAdapter2(Context context, ArrayList<SearchConditionEntity> dataList) {
        this.context = context;
        this.dataList=dataList;
    }
    @Override
    public int getCount() {
        // The setters keep only one source non-null; with neither set, no rows are shown.
        return list==null?( dataList==null?0: dataList.size()):list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? (dataList == null ? null : dataList.get(position)) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled through the view tag, so the lookup in ViewHolder runs once per
        // inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_textview_item_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (dataList!=null) {
            SearchConditionEntity conditionEntity = dataList.get(position);
            String levelName = conditionEntity.getLevelName();//等级名称
            String orderName = conditionEntity.getOrderName();//排序名称
            String specialName = conditionEntity.getSpecialName();//标签名称
            // If several names are non-empty, the later setText wins, so specialName beats
            // orderName, which beats levelName. Example: level "A" and order "B" both set shows
            // "B".
            if (levelName != null && !"".equals(levelName)) {
                viewHolder.tv_item_name.setText(levelName);
            }
            if (orderName!=null&&!"".equals(orderName)) {
                viewHolder.tv_item_name.setText(orderName);
            }
            if (specialName != null && !"".equals(specialName)) {
                viewHolder.tv_item_name.setText(specialName);
            }
            // Selected rows are mainBlue. Unselected condition rows use black_000832, while
            // unselected label rows use gray_686868.
            if (dataList.get(position).isSelect()) {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.mainBlue));
            } else {
                viewHolder.tv_item_name.setTextColor(context.getResources().getColor(R.color.black_000832));
            }
        }else {
            LabelEntity labelEntity = list.get(position);
            String typeName = labelEntity.getTypeName();//脚本分类名称
            String labelName = labelEntity.getLabelName();//标签名称
            // The label name is preferred; an empty or null one falls back to typeName.
            if (labelName != null && !"".equals(labelName)) {
                viewHolder.tv_item_name.setText(labelName);
            }else {
                viewHolder.tv_item_name.setText(typeName);
            }
            if (list.get(position).isSelect()) {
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

    //设置脚本分类标签
    public void setList(List<LabelEntity> list) {
        this.list = list;
        if (dataList != null) {
            this.dataList=null;
        }
        this.notifyDataSetChanged();

    }
    //设置类型、排序、标签筛选
    public void setDataList(ArrayList<SearchConditionEntity> dataList) {
        this.dataList = dataList;
        if (list != null) {
            // clear() also empties the LabelEntity list object that the caller passed in, not only
            // this adapter's reference to it.
            this.list.clear();
            this.list=null;
        }
        this.notifyDataSetChanged();

    }

}
