/*
 * Lists timber entries as text cells and pads short lists with an add cell. getItemCount and
 * getItemViewType work as a pair: no entries gives a single add cell (type 1), one entry gives
 * that entry plus an add cell, and two or more give entries only. Every cell, the add cell
 * included, reports its position to the listener set through setClickListener, so the receiver has
 * to tell the add cell apart by position.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;

public class MaterialRoleTimberRcvAdapter extends RcvBaseAdapter<MaterialRoleInfo.TimberInfo> {

    /**
     * Null until setClickListener is called; rows bound before then still work later, because the
     * click handler reads this field at click time.
     */
    private OnItemClickListener clickListener;

    public MaterialRoleTimberRcvAdapter(Context context, List<MaterialRoleInfo.TimberInfo> data) {
        super(context, data);
    }

    @Override
    public int getItemCount() {
        // One entry gives 2 rows (entry plus add cell), a null or empty list gives 1, and three
        // entries give 3 with no add cell.
        int count = mData == null || mData.isEmpty() ? 1 : mData.size() == 1 ? 2 : mData.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Type 1 is the add cell and type 0 a data cell; the add cell comes last, so with one
        // entry position 1 is type 1.
        int size = mData == null ? 0 : mData.size();
        if (size == 0) {
            type = position == 0 ? 1 : 0;
        } else if (size == 1) {
            type = position == 0 ? 0 : 1;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder textViewHolder = (BaseTextViewHolder) holder;
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            textViewHolder.tv_text.setText("+ 添加音色");
            textViewHolder.tv_text.setBackgroundColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
            textViewHolder.tv_text.setSelected(false);//设置是否选中
        } else {
            // A type 0 row past the end of the list is left showing whatever it was last bound to.
            if (mData == null || mData.isEmpty() || position >= mData.size()) {
                return;
            }
            MaterialRoleInfo.TimberInfo timberInfo = mData.get(position);
            String colorStr = timberInfo.getTimberColor();
            if (TextUtils.isEmpty(colorStr)) {
                textViewHolder.tv_text.setBackgroundColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
            } else {
                // Non-empty colours go through Color.parseColor, so they must be in a form it
                // accepts, such as #RRGGBB.
                textViewHolder.tv_text.setBackgroundColor(Color.parseColor(colorStr));
            }
            String name = timberInfo.getTimberName();
            // An entry with no name shows the same unselected placeholder text as the add cell,
            // but keeps its own background colour.
            if (TextUtils.isEmpty(name)) {
                textViewHolder.tv_text.setText("+ 添加音色");
                textViewHolder.tv_text.setSelected(false);
            } else {
                textViewHolder.tv_text.setText(name);
                textViewHolder.tv_text.setSelected(true);
            }
        }
        // The lambda captures the position from bind time, so the listener gets the position the
        // row had when it was last bound.
        textViewHolder.rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_role_timbre_list);
    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
