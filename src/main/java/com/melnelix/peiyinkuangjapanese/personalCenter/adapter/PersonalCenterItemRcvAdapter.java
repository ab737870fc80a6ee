/*
 * Lists personal-center entries, each a PersonItemInfo with a name, an icon resource and an
 * optional badge, and reports taps by the entry's item id rather than its position. The lookup
 * helpers indexOfItemId, containsItemId and removeItemById each scan the base adapter's mData in
 * order and compare ids with equals. Callers can therefore find or drop an entry by id even after
 * the list has shifted.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.PersonItemInfo;

import callback.OnSubItemClickListener;

import java.util.List;

public class PersonalCenterItemRcvAdapter extends RcvBaseAdapter<PersonItemInfo> {

    private OnSubItemClickListener clickListener;

    public PersonalCenterItemRcvAdapter(Context context, List<PersonItemInfo> data) {
        super(context, data);
    }

    /**
     * The view argument is not forwarded; the listener gets only the id.
     */
    private void onItemIdClick(String itemId, View view) {
        if(clickListener != null)
            clickListener.onClick(itemId);
    }

    /**
     * Returns the index of the first entry whose id equals itemId, or -1 when there is no match or
     * mData is null. itemId itself must not be null because equals is called on it.
     */
    public int indexOfItemId(String itemId) {
        if(mData == null){
            return -1;
        }
        for(int i = 0; i < mData.size(); i ++) {
            if(itemId.equals(mData.get(i).getItemId()))
                return i;
        }
        return -1;
    }

    public boolean containsItemId(String itemId) {
        if(mData == null)
            return false;
        for(PersonItemInfo info: mData) {
            if(itemId.equals(info.getItemId()))
                return true;
        }
        return false;
    }

    /**
     * Removes only the first matching entry and then stops, leaving any later entries with the
     * same id in place. No match or a null list changes nothing.
     */
    public void removeItemById(String itemId) {
        if(mData == null)
            return;
        for(int i = 0; i < mData.size(); i ++) {
            PersonItemInfo info = mData.get(i);
            if(itemId.equals(info.getItemId())) {
                remove(i);
                break;
            }
        }
    }

    public void setOnItemClickListener(OnSubItemClickListener l) {
        clickListener = l;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        PersonItemInfo info = mData.get(position);
        holder.nameText.setText(info.getItemName());
        holder.iconImage.setImageResource(info.getIconId());
        // The badge shows the message count when one is set and the text NEW when the count is
        // null or empty. When isNewMessage is false the badge is hidden with GONE so it takes no
        // space. Both branches set visibility because holders are reused between rows.
        if(info.isNewMessage()) {
            if (TextUtils.isEmpty(info.getMessageCount()))
                holder.newBadgeText.setText("NEW");
            else
                holder.newBadgeText.setText(info.getMessageCount());
            holder.newBadgeText.setVisibility(View.VISIBLE);
        }else
            holder.newBadgeText.setVisibility(View.GONE);

        String itemId = info.getItemId();
        holder.rootView.setOnClickListener(view -> onItemIdClick(itemId, view));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int typeId) {
        return new ViewHolder(parent, R.layout.item_person_center_item);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public ImageView iconImage;
        public TextView nameText;
        public TextView newBadgeText;

        public ViewHolder(ViewGroup rootView, int layoutId) {
            super(rootView, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iconImage = rootView.findViewById(R.id.iv_img);
            nameText = rootView.findViewById(R.id.tv_item_text);
            newBadgeText = rootView.findViewById(R.id.tv_new);

        }
    }
}
