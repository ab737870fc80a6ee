/*
 * Lists the labels attached to a material, each with a delete icon, and can append one extra add
 * button as the last row. showAddButton decides both the item count and which position gets view
 * type 0. onCreateBaseViewHolder turns type 0 into a BaseTextViewHolder reading "+ 添加", and data
 * rows use the nested ViewHolder. Deletes remove the data here and then notify deleteListener,
 * while add taps are only forwarded to addClickListener.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialLabelInfo;

import callback.CollectChangeListener;

import java.util.List;

/**
 * 功能：添加标签适配器
 */
public class MaterialLabelListAdapter extends RcvBaseAdapter<MaterialLabelInfo> {
    /**
     * Read by getItemCount and getItemViewType; when true, the add row is placed after all data
     * rows.
     */
    private boolean showAddButton;
    private CollectChangeListener addClickListener;
    private CollectChangeListener deleteListener;

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setAddClickListener(CollectChangeListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void setDeleteListener(CollectChangeListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public MaterialLabelListAdapter(Context context, List<MaterialLabelInfo> mData) {
        super(context, mData);
    }

    @Override
    public int getItemCount() {
        if (null == mData) {
            return showAddButton ? 1 : 0;
        }
        // With 3 labels and the add button on, the count is 4 and position 3 is the add row. With
        // null data only the add row can appear.
        return mData.size() + (showAddButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showAddButton && position == getItemCount() - 1) {
            return 0;
        }

        return 1;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BaseTextViewHolder(parent, R.layout.item_material_hot_label);
        }

        return new ViewHolder(parent, R.layout.item_material_label);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        // The instanceof check on ViewHolder matches only data rows. The add row takes the
        // BaseTextViewHolder branch and never reads mData, which is why its position may equal the
        // data size.
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            MaterialLabelInfo data = mData.get(position);

            //标签内容
            String content = data.getLabelName() == null ? "" : data.getLabelName();
            holder.labelText.setText(content);
            holder.deleteIcon.setOnClickListener(v -> onDeleteClick(position, v));

        } else if (viewHolder instanceof BaseTextViewHolder) {
            BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
            holder.textView.setText("+ 添加");
            holder.rootView.setOnClickListener(v -> onAddClick(position, v));
        }

    }

    private void onDeleteClick(int position, View view) {
        // The position is the one captured at bind time. It is removed before the listener is
        // told, so the listener sees the shortened list.
        removeData(position);

        if (deleteListener != null)
            deleteListener.onClick(position);
    }

    /**
     * The position here is the add row's index, equal to the number of labels.
     */
    private void onAddClick(int position, View view) {
        if (addClickListener != null)
            addClickListener.onClick(position);
    }

    public static class ViewHolder extends BaseViewHolder {
        public ImageView deleteIcon;
        public TextView labelText;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            labelText = itemView.findViewById(R.id.tv_label_name);
        }
    }
}
