/*
 * Binds language tiles from maps with a background image and a lock badge. The "openIden" value
 * "0" hides the badge and makes a tap report the tile's "languageId" to a registered listener. Any
 * other value, or a missing one, keeps the badge and shows a "coming soon" toast with the language
 * name instead.
 */
package com.melnelix.peiyinkuangjapanese.speak.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.Map;

public class SpeakListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Null until setOnSpeakItemClickListener is called. Taps on open tiles are dropped while it is
     * null.
     */
    private OnSpeakItemClickListener listener;

    public interface OnSpeakItemClickListener {

        void onClick(String tag);
    }

    protected SpeakListAdapter() {
        super(null);
    }

    public void setOnSpeakItemClickListener(OnSpeakItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the string "0" counts as open, so "1", the default for a missing key, always takes the
     * toast branch. The anchor view is not used.
     */
    private void handleItemClick(String openIden, String id, String script, View anchor) {
        if ("0".equals(openIden)) {
            if (listener != null) {
                listener.onClick(id);
            }
        } else {
            ToastUtil.show(script + "即将上线");
        }

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        Map<String, Object> m = mData.get(position);
        String filePath = m.get("bgImage") == null ? "" : m.get("bgImage").toString();
        // Missing keys get defaults. The id defaults to "1", the name and image path to "", and
        // openIden to "1", which means locked.
        final String id = m.get("languageId") == null ? "1" : m.get("languageId").toString();
        final String script = m.get("languageName") == null ? "" : m.get("languageName").toString();
        final String openIden = m.get("openIden") == null ? "1" : m.get("openIden").toString();
        GlobalUtil.imageLoad(viewHolder.bgImage, "https://media.dubbing.example" + filePath);
        // The badge visibility is set on both branches, so a recycled holder never keeps the
        // previous tile's state.
        if ("0".equals(openIden)) {
            viewHolder.lockImage.setVisibility(View.GONE);
        } else {
            viewHolder.lockImage.setVisibility(View.VISIBLE);
        }
        // The click handler is always attached; open tiles notify the listener only when one is set.
        viewHolder.itemView.setOnClickListener(v -> handleItemClick(openIden, id, script, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_speak_type_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public SelectableRoundedImageView bgImage;
        public SelectableRoundedImageView lockImage;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(final View itemView) {
            this.itemView = itemView;
            bgImage = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_speak_english);
            lockImage = (SelectableRoundedImageView) this.itemView.findViewById(R.id.iv_speak_lock);
            // The value named w is used as the image height: the display width less 87 dp, halved
            // with integer division. For 1080 px at density 3: (1080 − 261) / 2 = 409 px.
            int w = (DensityUtil.getDisplayWidth(this.itemView.getContext()) - DensityUtil.dip2px(this.itemView.getContext(), 87)) / 2;
            ViewGroup.LayoutParams lp = bgImage.getLayoutParams();
            lp.height = w;
            bgImage.setLayoutParams(lp);
        }
    }
}
