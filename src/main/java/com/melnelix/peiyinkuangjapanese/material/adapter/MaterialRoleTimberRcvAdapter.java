/*
 * Shows a role's timbres as colored chips plus an "add timbre" slot, and forwards each tap to a
 * CollectChangeListener by adapter position. getItemCount and getItemViewType together decide
 * whether the add slot appears and where: type 1 is the add slot and type 0 a data chip. The add
 * slot exists only while there are fewer than two timbres.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import listener.CollectChangeListener;

import java.util.List;

public class MaterialRoleTimberRcvAdapter extends RcvBaseAdapter<MaterialRoleInfo.TimberInfo>
{
    /**
     * Optional; while it is unset, taps are ignored.
     */
    private CollectChangeListener timberClickListener;

    public MaterialRoleTimberRcvAdapter(Context context, List<MaterialRoleInfo.TimberInfo> data){
        super(context, data);
    }

    public void setOnTimberClickListener(CollectChangeListener timberClickListener)
    {
        this.timberClickListener = timberClickListener;
    }
    @Override
    public int getItemCount()
    {
        // A null or empty list gives one row, the add slot. One timbre gives two rows, the timbre
        // and then the add slot. Two or more give one row per timbre and no add slot.
        return mData == null || mData.isEmpty() ? 1 : mData.size() == 1 ? 2 : mData.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: with one timbre, position 0 is type 0 and position 1 is type 1. With three
        // timbres, every position is type 0.
        int dataSize = mData == null ? 0 : mData.size();
        if(dataSize == 0){
            return position == 0 ? 1 : 0;
        }else if(dataSize == 1){
            return position == 0 ? 0 : 1;
        }else {
            return 0;
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType)
    {
        // Both view types share one text layout; only the binding differs.
        return new BaseTextViewHolder(parent, R.layout.item_role_timbre_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position)
    {
        BaseTextViewHolder mViewHolder = (BaseTextViewHolder) holder;
        int viewType = getItemViewType(position);
        if(viewType == 1){
            mViewHolder.textView.setText("+ 添加音色");
            mViewHolder.textView.setBackgroundColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
            mViewHolder.textView.setSelected(false);
        }else{
            // Guards against a type 0 row that has no matching data entry.
            if(mData == null || mData.isEmpty() || position >= mData.size()) return;
            MaterialRoleInfo.TimberInfo timberInfo = mData.get(position);
            String timberColor = timberInfo.getTimberColor();
            // A non-empty timberColor must be a string Color.parseColor accepts, such as #RRGGBB,
            // or the call throws IllegalArgumentException.
            if(TextUtils.isEmpty(timberColor)){
                mViewHolder.textView.setBackgroundColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
            }else{
                mViewHolder.textView.setBackgroundColor(Color.parseColor(timberColor));
            }
            String timberName = timberInfo.getTimberName();
            // A timbre without a name is drawn like the add slot and left unselected; the selected
            // state marks only named timbres.
            if(TextUtils.isEmpty(timberName)){
                mViewHolder.textView.setText("+ 添加音色");
                mViewHolder.textView.setSelected(false);
            }else{
                mViewHolder.textView.setText(timberName);
                mViewHolder.textView.setSelected(true);
            }
        }

        // The add slot is reported too, as position 0 with no data or position 1 with one timbre,
        // so the listener has to tell it apart by position and data size.
        mViewHolder.rootView.setOnClickListener(v -> onTimberClick(position, v));
    }

    private void onTimberClick(int position, View v){
        if(timberClickListener != null) timberClickListener.onClick(position);
    }
}
