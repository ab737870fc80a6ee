/*
 * Lists timbre choices as coloured text chips and reports a tapped chip's id, name and colour to a
 * TimbreSelectListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.TimbreSelectListener;

import java.util.List;
import java.util.Map;

public class UserTimbreRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * May stay null, in which case taps are ignored; it is read at tap time, so it can be set
     * after binding.
     */
    private TimbreSelectListener clickListener;

    public UserTimbreRcvAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    public void setClickListener(TimbreSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder textViewHolder = (BaseTextViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String timber = map.get("timberName") == null ? "" : map.get("timberName").toString();
        String timberID = map.get("timberId") == null ? "" : map.get("timberId").toString();
        // A missing colour falls back to a light grey hex; a present value must be in a form
        // Color.parseColor accepts, or binding throws IllegalArgumentException.
        String color = map.get("color") == null ? "#D3D5DB" : map.get("color").toString();
        textViewHolder.textView.setText(timber);
        textViewHolder.textView.setBackgroundColor(Color.parseColor(color));

        // Reports the id, name and colour captured at bind time with the same defaults applied, so
        // a row without a colour reports the grey fallback.
        textViewHolder.rootView.setOnClickListener(view -> onTimbreClick(timberID, timber, color, view));
    }

    private void onTimbreClick(String timberID, String timber, String color, View view) {
        if (clickListener != null) {
            clickListener.onTimbreSelected(timberID, timber, color);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_user_timebre_list);
    }
}
