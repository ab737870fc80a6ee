/*
 * Binds a list of scene maps to rows that each show a scene name over a background image. Tapping
 * a row opens the theme screen for that scene's id.
 */
package com.melnelix.peiyinkuangjapanese.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.speak.activity.ThemeTypeActivity;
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

    public SceneTypeAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * The anchor view is not used. The activity starts from the adapter's context, with the scene
     * id as given, even if it is empty.
     */
    private void openThemeType(String sceneId, View anchor) {
        Context context = getContext();
        context.startActivity(ThemeTypeActivity.createIntent(context, sceneId));
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        final ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        Map<String, Object> m = mData.get(position);
        // "sceneName" and "filePath" must be present, or toString throws. Only "sceneId" falls
        // back to "".
        viewHolder.nameText.setText(m.get("sceneName").toString());
        String filePath = m.get("filePath").toString();
        String sceneId = m.get("sceneId") == null ? "" : m.get("sceneId").toString();
        // filePath is appended to a fixed media host prefix to form the image URL.
        GlobalUtil.imageLoad(viewHolder.bgImage, "https://media.dubbing.example" + filePath);
        viewHolder.itemView.setOnClickListener(v -> openThemeType(sceneId, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_scene_type);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView bgImage;
        public TextView nameText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(final View itemView) {
            this.itemView = itemView;
            bgImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_bg);
            nameText = (TextView) this.itemView.findViewById(R.id.tv);
            // The row height is the screen width less 38 dp, divided by 3.11. For 1080 px at
            // density 3: (1080 − 114) / 3.11 ≈ 310.6, truncated to 310 px.
            int h = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.itemView.getContext(), 38)) / 3.11f);
            LayoutUtils.setLayoutHeight(this.itemView, h);
        }
    }
}
