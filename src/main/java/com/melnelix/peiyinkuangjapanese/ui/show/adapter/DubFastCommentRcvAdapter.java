/*
 * Shows a list of quick-comment strings, gives the first rows colors from a shuffled palette, and
 * passes a tapped string with its position to the listener. The palette is reshuffled on
 * construction and on each setmData, so the color order changes whenever the data is replaced.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DubFastCommentRcvAdapter extends RcvBaseAdapter<String> {
    private OnItemClickListener2 clickListener;
    /**
     * Arrays.asList gives a fixed-size list; shuffle only swaps elements, so it works on this
     * list.
     */
    private List<String> colorList = Arrays.asList("#006FFF", "#FF7D00", "#FF4954", "#36CC95", "#17B5C6");

    public DubFastCommentRcvAdapter(Context context, List<String> list) {
        super(context, list);
        Collections.shuffle(colorList);

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        String str=mData.get(position);
        viewHolder.tv_text.setText(str);

        // Only rows 0 to 4 get a color from the list. From index 5 on, the text gets the layout's
        // own color back, since a recycled view may carry an earlier row's color.
        if (position < colorList.size()) {
            viewHolder.tv_text.setTextColor(Color.parseColor(colorList.get(position)));
        } else {
            viewHolder.tv_text.setTextColor(Color.parseColor("#000832"));
        }
        // The click reports the string and position captured when this row was last bound.
        viewHolder.tv_text.setOnClickListener(v->{
            if (clickListener != null) {
                clickListener.onClick(str, position);
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent,R.layout.item_dub_fast_comment);
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void setmData(List<String> list) {
        // Shuffling before super.setmData means the new rows pick up the new color order when they
        // bind.
        Collections.shuffle(colorList);//打乱
        super.setmData(list);

    }
}
