/*
 * Lists map entries, each as a numbered title, a text cell tinted with the entry's color, and a
 * delete icon. Tapping the icon removes the row through the base adapter's remove and then
 * notifies the listener set with setDeleteListener, so the owner can react to the shortened list.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.OnSubItemClickListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserTimbreEdtRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {
    /**
     * Optional; when it is null, deletions still happen but nothing is notified.
     */
    private OnSubItemClickListener deleteListener;

    public UserTimbreEdtRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> map = mData.get(position);
        String str1 = map.get("name")==null?"":map.get("name").toString();
        String str2 = map.get("timberName")==null?"":map.get("timberName").toString();
        // The color falls back to gray #D3D5DB when absent; a present value goes straight to
        // Color.parseColor, so it must be in a form that method accepts, such as #RRGGBB.
        String str3 = map.get("color")==null?"#D3D5DB":map.get("color").toString();
        // Numbering is one-based: position 0 shows 音色1：.
        viewHolder.titleText.setText(String.format(Locale.CHINESE,"音色%d：",position+1));
        // A non-empty "name" wins; otherwise "timberName" is shown.
        viewHolder.contentText.setText(TextUtils.isEmpty(str1) ?str2:str1);
        viewHolder.contentText.setBackgroundColor(Color.parseColor(str3));
        // The lambda captures the position this row had when it was bound, and that index is what
        // deleteItem removes.
        viewHolder.deleteButton.setOnClickListener(v->{
            deleteItem(position,v);
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(parent,
                R.layout.item_user_timebre_edt_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView titleText;
        public TextView contentText;
        public ImageView deleteButton;
        public View rootView;
        public ViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View root) {
            rootView = root;
            contentText = rootView.findViewById(R.id.tv);
            titleText = rootView.findViewById(R.id.tv_text);
            deleteButton = rootView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The listener is called with an empty string after the removal, so it already sees the
     * shortened list.
     */
    private void deleteItem(int position,View v){
        remove(position);
        if (deleteListener!=null){
            deleteListener.onClick("");
        }
    }

    public void setDeleteListener(OnSubItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
