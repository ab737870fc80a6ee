/*
 * Shows one editable row per subtitle segment: the rule name, the segment's place in the list, its
 * text and its edited begin and end times with buttons that step each time by 1000. The step
 * buttons change edtTimeB or edtTimeE on the row's entity in place, within limits set by the
 * neighbouring rows and by the value given to setDuration. After an accepted step the row is
 * rebound and the registered OnItemClickListener gets the position. The ViewHolder writes typed
 * text back into the entity it was last bound to, turning blank lines into "<br>" and dropping an
 * emoji just typed before the cursor.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEdtEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class CustomSubEdtRcvAdapter extends RcvBaseAdapter<DubEdtEntity> {
    private OnItemClickListener clickListener;

    /**
     * Upper limit for the last row's end time, in the same units as the edit times. It stays 0
     * until setDuration is called, and at 0 every attempt to step the last row's end forward is
     * refused.
     */
    private long duration = 0;

    public CustomSubEdtRcvAdapter(Context context, List<DubEdtEntity> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder customHolder = (ViewHolder) holder;
        // The entity and position are captured per bind; each accepted step calls
        // notifyItemChanged, which rebinds the row and gives these listeners fresh values.
        final DubEdtEntity dubEdtEntity = mData.get(position);
        customHolder.setData(dubEdtEntity, position, mData.size());
        customHolder.iv_count_subtract_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first row has no previous row, so its begin time is only kept above 0.
                int endTime = 0;
                if (position != 0) {
                    //取出上一个的结束时间
                    DubEdtEntity lastEdtEntity = mData.get(position - 1);
                    endTime = lastEdtEntity.getEdtTimeE();
                }

                int edtTimeB = dubEdtEntity.getEdtTimeB();
                // Begin must stay strictly after the previous end: with previous end 5000 and
                // begin 6000, 5000 <= 5000 refuses the step; with begin 6500 it becomes 5500.
                if (edtTimeB - 1000 <= endTime) {
                    ToastUtil.showToastCenter("不能小于上一结束时间!");
                } else {
                    dubEdtEntity.setEdtTimeB(edtTimeB - 1000);
                    // Rebinding runs setData, which refreshes the mm:ss labels and the button
                    // icons for the new time.
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            }
        });
        customHolder.iv_count_add_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int edtTimeE = dubEdtEntity.getEdtTimeE();
                int edtTimeB = dubEdtEntity.getEdtTimeB();
                // Begin must stay strictly before this row's own end: begin 4000 and end 5000
                // gives 5000 >= 5000, so the step is refused.
                if (edtTimeB + 1000 >= edtTimeE) {
                    ToastUtil.showToastCenter("不能大于上一结束时间!");
                } else {
                    dubEdtEntity.setEdtTimeB(edtTimeB + 1000);
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            }
        });

        customHolder.iv_count_subtract_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int edtTimeB = dubEdtEntity.getEdtTimeB();
                int edtTimeE = dubEdtEntity.getEdtTimeE();
                // End must stay strictly after this row's begin, the mirror of the begin-add
                // check.
                if (edtTimeE - 1000 <= edtTimeB) {
                    ToastUtil.showToastCenter("不能小于开始时间!");
                } else {
                    dubEdtEntity.setEdtTimeE(edtTimeE - 1000);
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            }
        });
        customHolder.iv_count_add_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end's upper limit is the next row's begin time, or duration for the last
                // row.
                int nextTime = 0;
                if (position == mData.size() - 1) {
                    nextTime = (int) duration;
                } else {
                    DubEdtEntity nextEdtEntity = mData.get(position + 1);
                    nextTime = nextEdtEntity.getEdtTimeB();
                }

                int currentEndTime = dubEdtEntity.getEdtTimeE();
                // With next begin 9000 and end 8000, 9000 >= 9000 refuses the step; with end 7500
                // it becomes 8500.
                if (currentEndTime + 1000 >= nextTime) {
                    ToastUtil.showToastCenter("不能大于下一结束时间!");
                } else {
                    dubEdtEntity.setEdtTimeE(currentEndTime + 1000);
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_custom_sub_edt);
    }

    /**
     * The listener is called with the row position after each accepted time change, never after a
     * refused one.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * One holder serves many entities as rows are recycled; edtEntity always points at the entity
     * from the latest setData, and text edits go there.
     */
    public static class ViewHolder extends BaseViewHolder implements TextWatcher {
        public View rootView;
        public TextView tv_rule;
        public EditText edt_content;
        public ImageView iv_count_subtract_b, iv_count_add_b;
        public TextView tv_time_b;
        public ImageView iv_count_subtract_e, iv_count_add_e;
        public TextView tv_time_e;
        public TextView tv_all_time;
        private DubEdtEntity edtEntity;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_rule = rootView.findViewById(R.id.tv_rule);
            edt_content = rootView.findViewById(R.id.edt_content);
            iv_count_subtract_b = rootView.findViewById(R.id.iv_count_subtract_b);
            tv_time_b = rootView.findViewById(R.id.tv_time_b);
            iv_count_add_b = rootView.findViewById(R.id.iv_count_add_b);
            iv_count_subtract_e = rootView.findViewById(R.id.iv_count_subtract_e);
            tv_time_e = rootView.findViewById(R.id.tv_time_e);
            iv_count_add_e = rootView.findViewById(R.id.iv_count_add_e);
            tv_all_time = rootView.findViewById(R.id.tv_all_time);
            // The watcher is attached once per holder, not once per bind, so it must look up
            // edtEntity at the moment the text changes.
            edt_content.addTextChangedListener(this);
        }

        public void setData(DubEdtEntity dubEdtEntity, int position, int size) {
            // Must be set before setText below, because setText fires afterTextChanged, which
            // writes into edtEntity.
            this.edtEntity = dubEdtEntity;
            String ruleName = dubEdtEntity.getRuleName();
            String edtSubTitleContent = dubEdtEntity.getEdtSubTitleContent();
            int beginTime = dubEdtEntity.getBeginTime();
            int endTime = dubEdtEntity.getEndTime();
            int edtTimeB = dubEdtEntity.getEdtTimeB();
            int edtTimeE = dubEdtEntity.getEdtTimeE();
            // Length of the original segment (endTime minus beginTime) in seconds, not of the
            // edited times. From 1000 to 3500 it gives 2.5; ".##" keeps at most two decimals, and
            // Locale.US ensures a '.' separator that Double.parseDouble can read.
            double duration = (endTime - beginTime) / 1000.0;
            DecimalFormat format = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
            double result = Double.parseDouble(format.format(duration));
            tv_all_time.setText(String.format("（%s秒）", String.valueOf(result)));
            // Position is 0-based, so the first of 12 rows reads "1/12（rule）".
            tv_rule.setText((position + 1) + "/" + size + "（" + ruleName + "）");
            // Stored "<br>" is shown as a blank line; afterTextChanged does the reverse. setText
            // runs only when the text differs, so a rebind after a time step leaves the field and
            // its cursor untouched.
            String oldSubTitleContent = edtSubTitleContent.replaceAll("<br>", "\n\n");
            if (!oldSubTitleContent.equals(edt_content.getText().toString())) {
                edt_content.setText(oldSubTitleContent);
            }
            tv_time_b.setText(DateUtil.longToString(edtTimeB, "mm:ss"));
            tv_time_e.setText(DateUtil.longToString(edtTimeE, "mm:ss"));

            // Button icons show whether each edited time lies before, after or on its original
            // time.
            setViewState(edtTimeB, beginTime, iv_count_subtract_b, iv_count_add_b);
            setViewState(edtTimeE, endTime, iv_count_subtract_e, iv_count_add_e);
        }

        /**
         * Serves both begin and end pairs despite the _b names: below the original, the subtract
         * button gets the _edt icon; above it, the add button does; equal leaves both plain.
         */
        private void setViewState(int playTimeB, int beginTime, ImageView iv_count_subtract_b, ImageView iv_count_add_b) {
            if (playTimeB < beginTime) {
                iv_count_subtract_b.setImageResource(R.mipmap.icon_count_subtract_edt);
                iv_count_add_b.setImageResource(R.mipmap.icon_count_add);
            } else if (playTimeB > beginTime) {
                iv_count_subtract_b.setImageResource(R.mipmap.icon_count_subtract);
                iv_count_add_b.setImageResource(R.mipmap.icon_count_add_edt);
            } else {
                iv_count_add_b.setImageResource(R.mipmap.icon_count_add);
                iv_count_subtract_b.setImageResource(R.mipmap.icon_count_subtract);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Looks at the character just before the cursor; at the start of the text index is -1
            // and the check is skipped.
            int index = edt_content.getSelectionStart() - 1;
            if (index >= 0 && GeneralUtils.isEmojiCharacter(s.charAt(index))) {
                // Deleting the emoji triggers afterTextChanged again, and that second call stores
                // the text without it.
                s.delete(index, index + 1);
            } else {
                String edtContent = s.toString();
                // Turns each "\n\n" back into "<br>"; a single "\n" is stored as it is.
                edtContent = edtContent.replace("\n\n", "<br>");
                if (!edtContent.equals(edtEntity.getEdtSubTitleContent())) {
                    edtEntity.setEdtSubTitleContent(edtContent);
                }
            }
        }
    }
}
