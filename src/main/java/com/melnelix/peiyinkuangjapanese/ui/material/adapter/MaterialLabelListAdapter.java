/*
 * Shows the chosen labels and, when isCanAdd is set, one extra "+ 添加" cell after them.
 * getItemCount adds that cell, getItemViewType marks it as type 0, and onCreateBaseViewHolder
 * builds a BaseTextViewHolder for type 0 and a ViewHolder for any other type. onBindBaseViewHolder
 * tells the two apart by holder class. A delete tap removes the label and reports its position to
 * clickListener2, and a tap on the add cell reports to clickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialLabelInfo;

import java.util.List;

/**
 * 标签
 */
public class MaterialLabelListAdapter extends RcvBaseAdapter<MaterialLabelInfo> {

    private OnItemClickListener clickListener;
    private OnItemClickListener clickListener2;
    /**
     * False by default, so there is no add cell until setCanAdd(true); the setter does not refresh
     * rows itself.
     */
    private boolean isCanAdd;

    public MaterialLabelListAdapter(Context c, List<MaterialLabelInfo> data) {
        super(c, data);
    }


    public void setCanAdd(boolean canAdd) {
        isCanAdd = canAdd;
    }

    @Override
    public int getItemCount() {
        // With no data list the count is 1 when adding is allowed, so only the add cell appears.
        if (mData == null) {
            return isCanAdd ? 1 : 0;
        }
        return mData.size() + (isCanAdd ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three labels with adding allowed give a count of 4, so position 3 is the add
        // cell (type 0) and positions 0 to 2 are type 1; without adding, every position is type 1.
        if (isCanAdd && position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) baseViewHolder;
            // Only label rows reach here, so position is below mData.size().
            MaterialLabelInfo materialLabelInfo = mData.get(position);
            String labelName = materialLabelInfo.getLabelName() == null ? "" : materialLabelInfo.getLabelName();

            viewHolder.tv_label_name.setText(labelName);
            viewHolder.iv_delete.setOnClickListener(view -> {
                // The label is removed before the callback, so the listener sees the shortened
                // list.
                removeData(position);
                //删除标签后回调
                if (clickListener2 != null) {
                    clickListener2.onClick(position);
                }
            });
        } else if (baseViewHolder instanceof BaseTextViewHolder) {
            BaseTextViewHolder viewHolder = (BaseTextViewHolder) baseViewHolder;
            viewHolder.tv_text.setText("+ 添加");
            viewHolder.rootView.setOnClickListener(view -> {
                //添加标签
                if (clickListener != null) {
                    // Here position equals mData.size() at bind time, the index just past the last
                    // label.
                    clickListener.onClick(position);
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BaseTextViewHolder(parent, R.layout.item_material_hot_label);
        }
        return new ViewHolder(parent, R.layout.item_material_label);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickListener2(OnItemClickListener clickListener2) {
        this.clickListener2 = clickListener2;
    }

    public static class ViewHolder extends BaseViewHolder {
        /** 标签名字 */
        public TextView tv_label_name;
        /** 删除 */
        public ImageView iv_delete;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View view) {
            this.iv_delete = itemView.findViewById(R.id.iv_delete);
            this.tv_label_name = itemView.findViewById(R.id.tv_label_name);
        }
    }
}
