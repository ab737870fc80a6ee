/*
 * Shows a row of text tabs built from a String array and highlights the one at the selected index,
 * which starts at the first item. The selected tab gets dark text and a rounded gray background;
 * every other tab gets gray text and no background. Tapping a different tab moves the selection
 * through setIndex, which redraws the whole list, and then passes the tab text and position to the
 * optional listener. Tapping the tab that is already selected does nothing.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

public class MyPraiseDetailRcvAdapter extends RcvBaseAdapter< String>{
    /**
     * Position of the highlighted tab. It starts at 0, so the first tab is selected before any
     * tap.
     */
    private int index = 0;

    private OnItemClickListener2 clickListener;
    public MyPraiseDetailRcvAdapter(Context mContext, String[] mItems) {
        super(mContext, mItems);

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int position) {
        final BaseTextViewHolder textViewHolder= (BaseTextViewHolder) viewHolder;
        String text = mData.get(position);
        textViewHolder.tv_text.setText(text);
        if(index==position){
            textViewHolder.tv_text.setTextColor(GeneralUtils.getColors(R.color.black_000832));
            textViewHolder.tv_text.setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
        }else{
            textViewHolder.tv_text.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            // The background is cleared explicitly because a recycled holder may still carry the
            // highlighted background from another position.
            textViewHolder.tv_text.setBackground(null);
        }
        ((BaseTextViewHolder) viewHolder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on an unselected tab changes anything, so the listener never fires
                // twice for the same tab.
                if(position != index){
                    setIndex(position);
                    if(clickListener != null){
                        clickListener.onClick(text,position);
                    }
                }
            }
        });
    }
    /**
     * An unchanged index returns early and skips a full redraw. An index that matches no position
     * leaves every tab unhighlighted.
     */
    public void setIndex(int index) {
        if(index == this.index){
            return;
        }
        this.index = index;
        this.notifyDataSetChanged();
    }
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new BaseTextViewHolder(viewGroup,R.layout.item_textview_width64);
    }
    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}
