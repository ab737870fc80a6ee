/*
 * Binds scene rows from maps of loose key/value data: each row shows a scene name over an image
 * loaded from a fixed media host prefix plus the map's filePath, and a tap opens ThemeTypeActivity
 * with the row's sceneId. onCreateBaseViewHolder inflates item_scene_type. The ViewHolder looks up
 * its views once and fixes the row height from the screen width. onBindBaseViewHolder then fills
 * those views from mData.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.ThemeTypeActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class SceneTypeAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public SceneTypeAdapter(Context context) {
        super(context);
    }

    public SceneTypeAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        ViewHolder holder = (ViewHolder)baseViewHolder;
        Map<String, Object> map = mData.get(i);
        // sceneName and filePath are read with no null fallback, so each map is expected to carry
        // both; only sceneId falls back to an empty string.
        holder.tv.setText(map.get("sceneName").toString());

        String filePath = map.get("filePath").toString();
        String sceneId = map.get("sceneId")==null? "" : map.get("sceneId").toString();
        GlobalUtil.imageLoad(holder.iv_bg, "https://media.example" + filePath);

        // sceneId is captured on each bind, so a recycled row's listener is replaced with one that
        // carries the new row's id.
        holder.rootView.setOnClickListener(v -> {
            getContext().startActivity(ThemeTypeActivity.getJumpIntent(getContext(), sceneId));
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_scene_type);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView iv_bg;
        public TextView tv;


        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_bg = rootView.findViewById(R.id.iv_bg);
            tv = this.rootView.findViewById(R.id.tv);
            // Row height is (screen width − 38 dp in px) / 3.11, truncated by the int cast; with a
            // 1080 px screen where 38 dp gives 114 px, (1080 − 114) / 3.11 ≈ 310.6, so 310 px.
            LayoutUtils.setLayoutHeight(rootView, (int)((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 38)) / 3.11f));
        }
    }
}
