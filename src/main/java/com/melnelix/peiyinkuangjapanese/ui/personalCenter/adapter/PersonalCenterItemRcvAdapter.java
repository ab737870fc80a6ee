/*
 * Renders personal-center menu entries from PersonItemInfo objects, showing a name, an icon and an
 * optional badge. A tap reports the entry's item id, not its position, to the OnBtnClickListener.
 * Lookup helpers find, locate and remove entries by item id, so the host can manage the menu by id
 * even after the list changes. All three helpers return a neutral result when mData is null.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.PersonItemInfo;

import java.util.List;

public class PersonalCenterItemRcvAdapter extends RcvBaseAdapter<PersonItemInfo>{

    /**
     * Optional listener that receives the item id of a tapped entry. Taps are dropped while it is
     * unset.
     */
    private OnBtnClickListener clickListener;
    public PersonalCenterItemRcvAdapter(Context mContext, List<PersonItemInfo> mItems) {
        super(mContext, mItems);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView iv_img;
        public TextView tv_item_text;
        public TextView tv_new;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_img = rootView.findViewById(R.id.iv_img);
            tv_item_text = this.rootView.findViewById(R.id.tv_item_text);
            tv_new = this.rootView.findViewById(R.id.tv_new);
        }
    }
    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        final ViewHolder viewHolder = (ViewHolder)baseViewHolder;
        final PersonItemInfo personItemInfo=mData.get(i);
        viewHolder.tv_item_text.setText(personItemInfo.getItemName());
        viewHolder.iv_img.setImageResource(personItemInfo.getIconId());
        // The badge shows the message count when one is set and "NEW" otherwise. Rows without new
        // messages hide it, which also resets recycled rows.
        if (personItemInfo.isNewMessage()) {
            if (TextUtils.isEmpty(personItemInfo.getMessageCount())) {
                viewHolder.tv_new.setText("NEW");
            } else {
                viewHolder.tv_new.setText(personItemInfo.getMessageCount());
            }
            viewHolder.tv_new.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_new.setVisibility(View.GONE);
        }
        // The id is captured at bind time so the tap reports this row's entry.
        String itemId = personItemInfo.getItemId();
        viewHolder.rootView.setOnClickListener(view -> {
            if(clickListener != null){
                clickListener.onClick(itemId);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_person_center_item);
    }
    /**
     * itemId must be non-null because equals is called on it. Entries with a null id never match.
     */
    public boolean isHasCurrItem(String itemId){
        if(mData == null){
            return false;
        }
        for(PersonItemInfo itemInfo : mData){
            if(itemId.equals(itemInfo.getItemId())){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the first matching position, or -1 when no entry matches or there is no data.
     */
    public int getItemIndexForId(String itemId){
        if(mData == null){
            return -1;
        }
        for(int i = 0; i < mData.size(); i++){
            if(itemId.equals(mData.get(i).getItemId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first entry with this id is removed. The break stops the loop right after removal,
     * so indices shifted by remove are never visited.
     */
    public void removeItemForId(String itemId){
        if(mData == null){
            return;
        }
        for(int i = 0; i < mData.size(); i++){
            if(itemId.equals(mData.get(i).getItemId())){
                remove(i);
                break;
            }
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
