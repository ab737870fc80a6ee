/*
 * Lists subtitle entries, each string holding up to two lines separated by <br>, with a
 * "(n/total)" counter and a selected highlight. convert trims outer <br> markers, puts the parts
 * into the two content views and sets the selected state from selectedPosition.
 * setSelectedPosition moves the highlight directly on visible rows through the RecyclerView given
 * to the constructor, and convert restores it whenever a row is rebound.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;

public class SubtitleViewListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    //记录选中位置
    private int selectedPosition = -1;
    /**
     * getViewByPosition needs this list to find the row on screen for a position.
     */
    private final RecyclerView recyclerView;

    public SubtitleViewListAdapter(List<String> data, RecyclerView subtitleViewListRcv) {
        super(R.layout.layout_subtitle_view_rcv_item, data);
        this.recyclerView = subtitleViewListRcv;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String s) {

        //去除字符串首尾的<br>
        if (s.startsWith("<br>")) {
            // Removes only the first <br> at the start, so a leading "<br><br>" keeps one marker.
            s = s.replaceFirst("<br>", "");
        }
        if (s.endsWith("<br>")) {
            // Drops the four characters of a trailing <br>, so "A<br>B<br>" becomes "A<br>B".
            s = s.substring(0, s.length() - 4);
        }

        //解析字符串绑定数据
        if (s.contains("<br>")) {
            //如果包含<br>进行相应截取绑定
            String[] split = s.split("<br>", -1);

            // A split limit of -1 keeps empty parts, so split[1] always exists here, and parts
            // after the second are not shown. For "<br><br>B", trimming leaves "<br>B", the parts
            // are "" and "B", and the first view is passed false.
            if (!TextUtils.isEmpty(split[0])) {
                holder.setGone(R.id.tv_content_1, true);
                holder.setText(R.id.tv_content_1, split[0]);
            } else {
                holder.setGone(R.id.tv_content_1, false);
            }

            if (!TextUtils.isEmpty(split[1])) {
                holder.setGone(R.id.tv_content_2, true);
                holder.setText(R.id.tv_content_2, split[1]);
            } else {
                holder.setGone(R.id.tv_content_2, false);
            }
        } else {
            // A single line goes entirely to the first view, and the second view is passed false.
            holder.setText(R.id.tv_content_1, s.replaceAll("<br>", "\n\n"));
            holder.setGone(R.id.tv_content_1, true);
            holder.setGone(R.id.tv_content_2, false);
        }


        //绑定数量
        int adapterPosition = holder.getAdapterPosition();
        // The counter is 1-based, so the third of ten rows shows "(3/10)".
        holder.setText(R.id.tv_count, "(" + (adapterPosition + 1) + "/" + getItemCount() + ")");

        //绑定选中状态
        holder.getView(R.id.ll_item_parent).setSelected(selectedPosition == adapterPosition);
    }

    /**
     * Returns early when the position is unchanged; otherwise it clears the old row's view, stores
     * the new position and marks the new row's view. An off-screen row yields null and gets its
     * state from convert when it is bound. Passing -1 clears the highlight.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        if (selectedPosition != -1) {
            View viewByPosition = getViewByPosition(recyclerView, selectedPosition, R.id.ll_item_parent);
            if (viewByPosition != null) {
                viewByPosition.setSelected(false);
            }
        }

        selectedPosition = position;
        View viewByPosition = getViewByPosition(recyclerView, selectedPosition, R.id.ll_item_parent);
        if (viewByPosition != null) {
            viewByPosition.setSelected(selectedPosition != -1);
        }
    }
}
