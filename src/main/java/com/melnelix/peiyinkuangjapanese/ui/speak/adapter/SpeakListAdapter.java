/*
 * Shows one row per language entry from a list of maps, each with a background image and a lock
 * badge. The map's openIden drives locking: "0" hides the badge and lets a tap pass the row's
 * languageId to the OnItemClickListener. Any other value shows the badge, and a tap only toasts
 * the language name with a coming-soon message. The listener must be set through setClickListener
 * before rows bind, because binding attaches a tap handler only when one is present.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.Map;

public class SpeakListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private OnItemClickListener clickListener;

    public SpeakListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        ViewHolder holder = (ViewHolder) baseViewHolder;

        Map<String, Object> map = mData.get(i);


        String bgImage = map.get("bgImage") == null ? "" : map.get("bgImage").toString();
        // A missing languageId falls back to "1", and a missing openIden below falls back to "1",
        // meaning locked, so incomplete rows show the badge and cannot be opened.
        String languageId = map.get("languageId") == null ? "1" : map.get("languageId").toString();
        String languageName = map.get("languageName") != null ? map.get("languageName").toString() : "";

        //是否上锁（0，未上锁，1，上锁）
        String openIden = map.get("openIden") != null ? map.get("openIden").toString() : "1";
        GlobalUtil.imageLoad(holder.iv_speak_english, "https://media.example" + bgImage);


        if ("0".equals(openIden)) {
            holder.iv_speak_lock.setVisibility(View.GONE);
        } else {
            holder.iv_speak_lock.setVisibility(View.VISIBLE);
        }

        // With no listener at bind time no handler is attached, so rows bound before
        // setClickListener stay without a tap handler until they are bound again.
        if (null != clickListener) {
            holder.rootView.setOnClickListener(view -> {
                if ("0".equals(openIden)) {
                    clickListener.onClick(languageId);
                } else {
                    ToastUtil.show(languageName + "即将上线");
                }
            });
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_speak_type_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView iv_speak_english;
        public SelectableRoundedImageView iv_speak_lock;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_speak_english = this.rootView.findViewById(R.id.iv_speak_english);
            iv_speak_lock = this.rootView.findViewById(R.id.iv_speak_lock);
            int displayWidth = DensityUtil.getDisplayWidth(this.rootView.getContext());
            int dip2px = DensityUtil.dip2px(this.rootView.getContext(), 87);

            // Image height is (display width − 87 dp in px) / 2 with integer division; for 1080 px
            // where 87 dp gives 261 px, (1080 − 261) / 2 = 409. Only the height changes; the width
            // stays as the layout defines it.
            int height = (displayWidth - dip2px) / 2;

            ViewGroup.LayoutParams params = iv_speak_english.getLayoutParams();
            params.height = height;
            iv_speak_english.setLayoutParams(params);

        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * onClick receives the languageId of an unlocked row.
     */
    public interface OnItemClickListener {
        void onClick(String bookId);
    }
}
