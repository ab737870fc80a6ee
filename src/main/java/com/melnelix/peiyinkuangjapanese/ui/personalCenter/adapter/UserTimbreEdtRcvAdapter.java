/*
 * Binds a RecyclerView list of timbre entries, each a string-keyed map, on a screen where entries
 * can be deleted. onCreateBaseViewHolder builds a ViewHolder from the row layout.
 * onBindBaseViewHolder fills the row's numbered label, its name text and its background colour,
 * then wires the delete icon to call remove for that row and notify the registered
 * OnBtnClickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserTimbreEdtRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {


    private OnBtnClickListener clickListener;
    public UserTimbreEdtRcvAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> map = mData.get(position);
        String name = map.get("name") == null ? "" : map.get("name").toString();
        String timberName = map.get("timberName") == null ? "" : map.get("timberName").toString();
        // Without a color key the background uses a fixed grey. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        String color = map.get("color") == null ? "#D3D5DB" : map.get("color").toString();

        // Labels count from one: position 0 shows 音色1： and position 2 shows 音色3：.
        viewHolder.tv_text.setText(String.format(Locale.CHINESE,"音色%d：", position + 1));
        // The name value wins, and timberName shows only when name is empty.
        viewHolder.tv.setText(TextUtils.isEmpty(name) ? timberName : name);
        viewHolder.tv.setBackgroundColor(Color.parseColor(color));

        // The lambda captures the position at bind time, so remove gets the index the row had when
        // it was last bound. The listener receives an empty string.
        viewHolder.iv_delete.setOnClickListener(v -> {
            remove(position);
            if (clickListener != null){
                clickListener.onClick("");
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent,R.layout.item_user_timebre_edt_list);
    }


    public static class ViewHolder extends BaseViewHolder{

        public View rootView;

        public TextView tv_text;
        public TextView tv;
        public ImageView iv_delete;
        public ViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        /**
         * Receives the item view and caches the three child views that onBindBaseViewHolder writes
         * to.
         */
        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;

            this.tv = (TextView) this.rootView.findViewById(R.id.tv);
            this.tv_text = (TextView) this.rootView.findViewById(R.id.tv_text);
            this.iv_delete = (ImageView) this.rootView.findViewById(R.id.iv_delete);
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
