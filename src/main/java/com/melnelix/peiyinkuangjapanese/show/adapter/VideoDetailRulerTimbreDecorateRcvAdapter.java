/*
 * Shows a list of decoration entries as single text rows and reports which one the user taps. Each
 * row's map supplies the display text under "bedeck" and an id under "bedeckId". A tap forwards
 * the id, the text and the row position to the listener given to setBedeckListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.BedeckSelectListener;

import java.util.List;
import java.util.Map;

/**
 * 饰品列表的适配器
 */
public class VideoDetailRulerTimbreDecorateRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * May stay null; taps are then ignored. The field is read when a tap happens, so a listener
     * set after the rows are bound still receives their taps.
     */
    private BedeckSelectListener bedeckListener;//专门用于“列表点击”的接口
    
    public void setBedeckListener(BedeckSelectListener bedeckListener) {
        this.bedeckListener = bedeckListener;
    }

    public VideoDetailRulerTimbreDecorateRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same text layout; viewType is not consulted.
        return new BaseTextViewHolder(parent, R.layout.item_textview_29height_black);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {

        //复用同个文本View
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        // Position indexes the base adapter's data list, so it must be below that list's size.
        Map<String, Object> tempMap = mData.get(position);

        //所要用到的数据
        final String bedeck = tempMap.get("bedeck") == null ? "" : tempMap.get("bedeck").toString();

        // An absent or null entry becomes an empty string, so the label and the callback get ""
        // rather than null.
        final String bedeckId = tempMap.get("bedeckId") == null ? "" : tempMap.get("bedeckId").toString();
        
        //数据绑定
        viewHolder.textView.setText(bedeck);

        //点击事件
        viewHolder.rootView.setOnClickListener(view -> notifyBedeckSelected(bedeckId, bedeck, position, view));
    }

    /*
     * 将选中的饰品回调给监听者
     * */
    private void notifyBedeckSelected(String bedeckId
            , String bedeck, int position
            , View view) {
        // Checked on each tap, not at bind time, so removing the listener later also stops
        // callbacks.
        if (bedeckListener != null) {
            bedeckListener.onBedeckSelected(bedeckId, bedeck, position);
        }
    }



}
