/*
 * Edits the subtitle segments of a dub, one DubEdtEntity per row. Each row shows its index,
 * original duration, editable text, and edited begin and end times in milliseconds. The plus and
 * minus buttons move a time by 1000 ms, but only while begin stays after the previous segment's
 * end, before its own end, and end stays before the next segment's begin or maxTime. After each
 * accepted change the row is rebound and the listener gets the position. Text typed in the row is
 * written back into its entity by the holder's TextWatcher.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubEdtEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import callback.CollectChangeListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class CustomSubEdtRcvAdapter extends RcvBaseAdapter<DubEdtEntity> {

    /**
     * Told the position of a row after any accepted time change. It may be null.
     */
    private CollectChangeListener callback;

    /**
     * The upper bound for the last segment's edited end time. It stays 0 until setMaxTime is
     * called, and at 0 every increase on the last row is rejected.
     */
    private long maxTime=0;

    public void setListener(CollectChangeListener callback) {
        this.callback = callback;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public CustomSubEdtRcvAdapter(Context context, List<DubEdtEntity> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        DubEdtEntity entity = mData.get(position);
        // Binding before the listeners are set means the watcher already points at this row's
        // entity when the text is replaced.
        viewHolder.bind(entity,position,mData.size());

        viewHolder.subtractBtnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new begin must be strictly after the previous segment's edited end, or after
                // 0 for the first row. For example, with a previous end of 5000 and a begin of
                // 6000, the step to 5000 is rejected.
                int beforeEnd=0;
                if (position!=0) {
                    beforeEnd=mData.get(position-1).getEdtTimeE();
                }
                int currentProgress = entity.getEdtTimeB();
                int progress = currentProgress - 1000;
                if (progress<=beforeEnd){
                    ToastUtil.showToastCenter("不能小于上一结束时间!");
                    return;
                }
                entity.setEdtTimeB(progress);
                notifyItemChanged(position);
                if (callback!=null) {
                    callback.onClick(position);
                }
            }
        });
        viewHolder.addBtnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, this is the row's own edited end. The new begin must stay
                // strictly below it.
                int beforeEnd=entity.getEdtTimeE();

                int currentProgress = entity.getEdtTimeB();
                int progress = currentProgress + 1000;
                if (progress>=beforeEnd){
                    ToastUtil.showToastCenter("不能大于上一结束时间!");
                    return;
                }
                entity.setEdtTimeB(progress);
                notifyItemChanged(position);
                if (callback!=null) {
                    callback.onClick(position);
                }
            }
        });
        viewHolder.subtractBtnE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here this holds the row's own edited begin. The new end must stay strictly above
                // it, so a segment never becomes shorter than 1 ms.
                int beforeEnd=entity.getEdtTimeB();
                int currentProgress = entity.getEdtTimeE();
                int progress = currentProgress - 1000;
                if (progress<=beforeEnd){
                    ToastUtil.showToastCenter("不能小于开始时间!");
                    return;
                }
                entity.setEdtTimeE(progress);
                notifyItemChanged(position);
                if (callback!=null) {
                    callback.onClick(position);
                }
            }
        });
        viewHolder.addBtnE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new end must stay strictly below the next row's edited begin, or below
                // maxTime (cast to int) on the last row. For example, with a next begin of 9000
                // and an end of 8000, the step to 9000 is rejected.
                int beforeEnd=0;
                if (position==mData.size()-1) {
                    beforeEnd=(int)maxTime;
                }else {
                    beforeEnd=mData.get(position+1).getEdtTimeB();
                }
                int currentProgress = entity.getEdtTimeE();
                int progress = currentProgress + 1000;
                if (progress>=beforeEnd){
                    ToastUtil.showToastCenter("不能大于下一结束时间!");
                    return;
                }
                entity.setEdtTimeE(progress);
                notifyItemChanged(position);
                if (callback!=null) {
                    callback.onClick(position);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new CustomSubEdtRcvAdapter.ViewHolder(parent, R.layout.item_custom_sub_edt);
    }



    public static class ViewHolder extends BaseViewHolder implements TextWatcher {

        public View itemView;
        public EditText contentEdit;
        public ImageView subtractBtnB;
        public ImageView addBtnB;
        public ImageView subtractBtnE;
        public ImageView addBtnE;

        public TextView timeBText;
        public TextView timeEText;
        public TextView ruleText;
        public TextView totalTimeText;
        /**
         * The entity that afterTextChanged writes into. It is replaced on every bind.
         */
        private DubEdtEntity entity;


        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        public void bind(DubEdtEntity dubEdtEntity,int position,int size) {
            entity = dubEdtEntity;
            String title=dubEdtEntity.getRuleName();
            String edtSubTitleContent=dubEdtEntity.getEdtSubTitleContent();
            int beginTime=dubEdtEntity.getBeginTime();
            int endTime=dubEdtEntity.getEndTime();
            int edtTimeB=dubEdtEntity.getEdtTimeB();
            int edtTimeE=dubEdtEntity.getEdtTimeE();

            // Locale.US forces '.' as the separator, so parseDouble can read the result. The
            // duration uses the original times, not the edited ones: begin 1500 and end 4250 give
            // 2.75 seconds.
            DecimalFormat decimalFormat = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
            String p = decimalFormat.format((endTime-beginTime)/1000.0);
            double allTime = Double.parseDouble(p);
            totalTimeText.setText(String.format("（%s秒）",String.valueOf(allTime)));

            // The row label is the one-based index over the total, then the rule name; for
            // example, the first of 5 rows shows 1/5.
            ruleText.setText((position+1)+"/"+size+"（"+title+"）");
            // Stored text uses <br> where the editor shows a blank line. afterTextChanged converts
            // it back.
            String subContent = edtSubTitleContent.replaceAll("<br>","\n\n");
            // setText fires the watcher and moves the cursor, so it is skipped when the editor
            // already shows this text.
            if (!subContent.equals(contentEdit.getText().toString())){
                contentEdit.setText(subContent);
            }
            timeBText.setText(DateUtil.longToString(edtTimeB,"mm:ss"));
            timeEText.setText(DateUtil.longToString(edtTimeE,"mm:ss"));

            // highlight the button that moves the time back to its original value
            if (edtTimeB < beginTime) {
                subtractBtnB.setImageResource(R.mipmap.icon_count_subtract_edt);
                addBtnB.setImageResource(R.mipmap.icon_count_add);
            }else if (edtTimeB > beginTime){
                subtractBtnB.setImageResource(R.mipmap.icon_count_subtract);
                addBtnB.setImageResource(R.mipmap.icon_count_add_edt);
            }else {
                addBtnB.setImageResource(R.mipmap.icon_count_add);
                subtractBtnB.setImageResource(R.mipmap.icon_count_subtract);
            }
            if (edtTimeE < endTime) {
                subtractBtnE.setImageResource(R.mipmap.icon_count_subtract_edt);
                addBtnE.setImageResource(R.mipmap.icon_count_add);
            }else if (edtTimeE > endTime){
                subtractBtnE.setImageResource(R.mipmap.icon_count_subtract);
                addBtnE.setImageResource(R.mipmap.icon_count_add_edt);
            }else {
                addBtnE.setImageResource(R.mipmap.icon_count_add);
                subtractBtnE.setImageResource(R.mipmap.icon_count_subtract);
            }
        }


        @Override
        public void onInitializeView(View view) {
            itemView=view;
            ruleText=itemView.findViewById(R.id.tv_rule);
            contentEdit=itemView.findViewById(R.id.edt_content);
            subtractBtnB=itemView.findViewById(R.id.iv_count_subtract_b);
            timeBText=itemView.findViewById(R.id.tv_time_b);
            addBtnB=itemView.findViewById(R.id.iv_count_add_b);
            subtractBtnE=itemView.findViewById(R.id.iv_count_subtract_e);
            timeEText=itemView.findViewById(R.id.tv_time_e);
            addBtnE=itemView.findViewById(R.id.iv_count_add_e);
            totalTimeText=itemView.findViewById(R.id.tv_all_time);

            // The holder watches its own EditText for the whole time the holder exists, so each
            // edit reaches whichever entity was bound last.
            contentEdit.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checks the character just before the cursor. A deleted emoji triggers this method
            // again. The check runs only when there is a character before the cursor; otherwise
            // the text is saved directly.
            int start=contentEdit.getSelectionStart()-1;
            if (start>=0 && GeneralUtils.isEmojiCharacter(editable.charAt(start))) {
                editable.delete(start,start+1);
            }else {
                // Only changed text is stored; for example, "a\n\nb" is saved as "a<br>b".
                String string = editable.toString().replace("\n\n","<br>");
                if (!string.equals(entity.getEdtSubTitleContent())){
                    entity.setEdtSubTitleContent(string);
                }
            }
        }
    }
}
