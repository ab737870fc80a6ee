/*
 * Binds selectable items, each a colored text with a check image, and records the chosen ids in a
 * Set passed in by the creator. A tap toggles selection and updates both the shared set and the
 * row's isSelected flag in its map, so a rebind after scrolling shows the same state. At most two
 * ids may be in the set at once; a further selection is refused with a toast.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.telriro.commonlib.view.customView.RTextView;

import java.util.List;
import java.util.Map;
import java.util.Set;

//相遇星球页面筛选的适配器
public class MeetPlanetScreenRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    /**
     * Mutated in place, so the creator's reference to the set sees each add and remove.
     */
    private Set<String> ids;
    public MeetPlanetScreenRcvAdapter(Context mContext, List<Map<String, Object>> mData,Set<String> ids) {
        super(mContext, mData);
        this.ids = ids;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map<String, Object> mapInfo = mData.get(position);
        String color = mapInfo.get("c") == null ? "#D1D2D8" : mapInfo.get("c").toString();
        String name = mapInfo.get("name") == null ? "音色" : mapInfo.get("name").toString();
        String id = mapInfo.get("id") == null ? "" : mapInfo.get("id").toString();
        // isSelected must be a Boolean when present; absent means not selected.
        boolean isSelect = mapInfo.get("isSelected") != null && (Boolean) mapInfo.get("isSelected");

        // parseColor needs a valid color string; a missing c uses the default.
        vh.tv_text.setBackgroundColorNormal(Color.parseColor(color));
        vh.tv_text.setText(name);
        vh.iv_select.setSelected(isSelect);

        ImageView iv_select = vh.iv_select;
        vh.rootView.setOnClickListener(v -> {
            // The new state is the opposite of what the check image shows now; it matches the map
            // because both are updated together below.
            boolean select = !iv_select.isSelected();
            if (select) {
                // The limit applies only when adding, so deselecting always works. Example: with
                // ids {a, b}, tapping a third row shows the toast and leaves the set, the map and
                // the image unchanged.
                if (ids.size() >= 2) {
                    ToastUtil.showToast("最多只能选择两个!");
                    return;
                }
                ids.add(id);
            }else {
                // Removing an id that is not in the set has no effect.
                ids.remove(id);
            }
            // Writing the state back into the map keeps the selection across view recycling.
            mData.get(position).put("isSelected",select);
            iv_select.setSelected(select);
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_meet_planet_screen);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public RTextView tv_text;
        public ImageView iv_select;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            tv_text = (RTextView) rootView.findViewById(R.id.tv_text);
            iv_select = (ImageView) rootView.findViewById(R.id.iv_select);
        }
    }
}
