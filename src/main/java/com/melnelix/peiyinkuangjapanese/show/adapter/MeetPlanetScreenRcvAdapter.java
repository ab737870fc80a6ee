/*
 * Shows a list of selectable labels, each a colored tag with a check mark, and lets the user pick
 * at most two. The selected ids live in a Set handed in by the caller and held by reference. Each
 * row's map also gets an "isSelected" flag so that a rebound row shows the right mark. Tapping a
 * row runs toggleSelect, which updates the set, the flag and the check view together.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.RTextView;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetPlanetScreenRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * The caller's own set object, so ids added or removed here are visible to the caller. Its
     * size enforces the two-item cap.
     */
    private Set<String> selectedSet;

    public MeetPlanetScreenRcvAdapter(Context context, List<Map<String, Object>> data, Set<String> selectedSet) {
        super(context, data);
        this.selectedSet = selectedSet;
    }

    /**
     * The new state is the opposite of the check view's current selection. With {a, b} selected,
     * tapping the unselected c shows the limit toast and changes nothing. Tapping the selected a
     * removes it, leaving {b} and room for one more.
     */
    private void toggleSelect(ImageView selectView, String id, int position, View v) {
        boolean isSelect = !selectView.isSelected();
        if (isSelect) {
            if (selectedSet.size() >= 2) {
                ToastUtil.showToast("最多只能选择两个!");
                return;
            }
            selectedSet.add(id);
        } else {
            selectedSet.remove(id);
        }
        mData.get(position).put("isSelected", isSelect);
        selectView.setSelected(isSelect);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> item = mData.get(position);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so "c"
        // must hold a color string like the gray default.
        String color = item.get("c") == null ? "#D1D2D8" : item.get("c").toString();
        String name = item.get("name") == null ? "音色" : item.get("name").toString();
        String id = item.get("id") == null ? "" : item.get("id").toString();
        // A row without the flag counts as unselected, and the bind-time position captured below
        // is the row whose map toggleSelect updates.
        boolean isSelected = item.get("isSelected") != null && (boolean) item.get("isSelected");

        viewHolder.textView.setBackgroundColorNormal(Color.parseColor(color));
        viewHolder.textView.setText(name);
        viewHolder.selectView.setSelected(isSelected);

        ImageView selectView = viewHolder.selectView;

        viewHolder.rootView.setOnClickListener(v -> {

            toggleSelect(selectView, id, position, v);

        });


    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_meet_planet_screen);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public RTextView textView;

        public ImageView selectView;

        public ViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.textView = itemView.findViewById(R.id.tv_text);
            this.selectView = rootView.findViewById(R.id.iv_select);
        }


    }


}
