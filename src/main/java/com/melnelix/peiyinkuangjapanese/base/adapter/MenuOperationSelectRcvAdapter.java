/*
 * Lists menu entries, each with an icon, a label and an optional text color, using the shared
 * RcvBaseAdapter's data list. Binding fills the label and icon from MenuItemInfo, resolves the
 * label color, and sets a row click handler. The handler reports the entry's id and row position
 * to an optional OnItemClickListener2. ViewHolder looks up its views once, in onInitializeView,
 * and binding reuses those references.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.base.model.MenuItemInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;

public class MenuOperationSelectRcvAdapter extends RcvBaseAdapter<MenuItemInfo> {
    public MenuOperationSelectRcvAdapter(Context context, List<MenuItemInfo> list) {
        super(context, list);
    }
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent,R.layout.item_menu_rcv_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder=(ViewHolder)holder;
        // mData is the list held by RcvBaseAdapter, read by the position RecyclerView asks for.
        final MenuItemInfo item = mData.get(position);
        viewHolder.tv_text.setText(item.getText());
        viewHolder.iv_icon.setImageResource(item.getResId());
        // An empty color uses the default dark text color. A string Color.parseColor rejects
        // throws, and the throw is caught. The text then falls back to the default dark text
        // color.
        if (TextUtils.isEmpty(item.getColor())) {
            viewHolder.tv_text.setTextColor(GeneralUtils.getColors(R.color.black_3c4054));
        }else{
            try {
                viewHolder.tv_text.setTextColor(Color.parseColor(item.getColor()));
            }catch (Exception e){
                e.printStackTrace();
                viewHolder.tv_text.setTextColor(GeneralUtils.getColors(R.color.black_3c4054));
            }
        }

        // The id and position are captured when the row is bound. A click reports the values from
        // the last bind of that row.
        final String id = item.getId();
        viewHolder.rootView.setOnClickListener(view->{
            // The listener is checked at click time, so clicks before setClickListener are
            // ignored.
            if (clickListener!=null) clickListener.onClick(id,position);
        });
    }
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_text;
        public ImageView iv_icon;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }
        @Override
        public void onInitializeView(View view) {
            this.rootView=view;
            iv_icon=rootView.findViewById(R.id.iv_icon);
            tv_text=rootView.findViewById(R.id.tv_text);
        }
    }

    private OnItemClickListener2 clickListener;
    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

}
