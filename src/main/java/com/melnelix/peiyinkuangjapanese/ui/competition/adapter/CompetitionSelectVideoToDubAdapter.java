/*
 * Binds video maps into cards that show a cover image, a name and a formatted play count, and
 * hands a tapped card's videoId to an OnBtnClickListener. The host supplies the list through the
 * constructor. The listener field is read when a card is tapped, so setClickListener works whether
 * it is called before or after binding.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class CompetitionSelectVideoToDubAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional; while it is null, taps on a card do nothing.
     */
    private OnBtnClickListener clickListener;

    public CompetitionSelectVideoToDubAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Missing keys fall back to empty strings, and playCount falls back to "0", so the parse
        // below never sees null. A present playCount must still parse as a double: "1234" becomes
        // 1234.0 before formatting.
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String playCount = map.get("playCount") == null ? "0" : map.get("playCount").toString();
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        // Cover paths are relative and are appended to a fixed media host prefix, so an empty
        // coverPath loads the bare prefix.
        GlobalUtil.imageLoad(viewHolder.iv_photo, "https://media.example" + coverPath);
        viewHolder.tv_video_name.setText(videoName);
        viewHolder.tv_play_count.setText(TextUtil.formatCount(Double.parseDouble(playCount)));

        // videoId is captured at bind time, so a recycled holder reports the id of the row it
        // currently shows.
        viewHolder.rootView.setOnClickListener(v -> {
            if (clickListener != null){
                clickListener.onClick(videoId);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_video_to_dub);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_play_count;
        public TextView tv_video_name;

        public ViewHolder(ViewGroup parent, int itemResId) {
            super(parent, itemResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            // Keeps the item root so onBindBaseViewHolder can attach the card-wide click listener
            // to it.
            this.rootView = rootView;
            iv_photo = this.rootView.findViewById(R.id.iv_photo);
            tv_play_count = this.rootView.findViewById(R.id.tv_play_count);
            tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
