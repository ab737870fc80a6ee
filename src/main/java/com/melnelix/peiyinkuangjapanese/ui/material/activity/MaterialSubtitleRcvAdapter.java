/*
 * Binds subtitle rows for a RecyclerView. Each row shows a begin–end time range and the line of
 * dialogue prefixed by the role name, with the prefix colored in the role's timbre color. A row
 * click is passed, as its bound position, to the listener set by setClickListener. That listener
 * is read only when the click happens, so it may be set before or after binding.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialSubtitleInfo;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;

/**
 * @Describe: 素材字幕
 */
public class MaterialSubtitleRcvAdapter extends RcvBaseAdapter<MaterialSubtitleInfo> {

    private OnItemClickListener clickListener;

    public MaterialSubtitleRcvAdapter(Context context, List<MaterialSubtitleInfo> dubList) {
        super(context, dubList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder rawHolder, int position) {
        ViewHolder holder = (ViewHolder) rawHolder;
        MaterialSubtitleInfo info = mData.get(position);

        //如果字幕颜色为空，设定默认色
        String timberColor;
        // Each item must carry role info, because it is read here without a null check.
        if(TextUtils.isEmpty(info.getRoleInfo().getTimberColor())){
            timberColor = "#FFDD00";
        }else {
            timberColor = info.getRoleInfo().getTimberColor();
        }

        //设置文本
        holder.tv_subtitle_time.setText(String.format("%s - %s", info.getBeginTimeText(), info.getEndTimeText()));
        String needToUpdateString = info.getRoleInfo().getRoleName() + "：";
        String title = String.format("%s：%s", info.getRoleInfo().getRoleName(), info.getSubTitle());
        // Example: role "Ann" and subtitle "Hi" give the title "Ann：Hi", and the search string
        // "Ann：" is the part that gets colored. Both use the same full-width colon so the match
        // lines up. Color.parseColor throws IllegalArgumentException if the stored color is not a
        // valid color string.
        SpannableString textString = TextUtil.matcherSearchTitle(Color.parseColor(timberColor), title, needToUpdateString);
        holder.tv_subtitle.setText(textString);
        // The lambda captures position at bind time, so a click reports the row's position as of
        // its last bind.
        holder.rootView.setOnClickListener(v -> {
            if(clickListener != null) {
                clickListener.onClick(position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_subtitle_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView
                tv_subtitle_time,
                tv_subtitle;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            tv_subtitle_time = (TextView) rootView.findViewById(R.id.tv_subtitle_time);
            tv_subtitle = (TextView)rootView.findViewById(R.id.tv_subtitle);
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
