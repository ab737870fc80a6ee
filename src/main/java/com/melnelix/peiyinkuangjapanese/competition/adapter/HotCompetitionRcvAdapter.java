/*
 * Turns competition maps into cards with a poster, a title, an optional "hot" or "recommended"
 * badge and either a countdown or an ended label. Tapping a card opens the competition's detail
 * screen. Each field is read from the map with an empty or fallback default, so a missing key
 * still produces a card.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class HotCompetitionRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public HotCompetitionRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * Text fields default to empty strings when their keys are missing. The competitionId captured
     * here is what the root click listener sends to the detail screen.
     */
    private void bindItem(ViewHolder holder,int position){
        Map<String,Object> item = mData.get(position);
        String competitionId = item.get("competitionId")==null?"":item.get("competitionId").toString();
        String competitionName = item.get("competitionName")==null?"":item.get("competitionName").toString();
        String coverPath = item.get("posterPath")==null?"":item.get("posterPath").toString();
        String competitionLabel = item.get("competitionLabel")==null?"":item.get("competitionLabel").toString();
        // endTime and currentTime are cast directly to long, so they must be Long values when
        // present. A missing endTime gives 0; a missing currentTime falls back to the device clock.
        long competitionEndTime = item.get("endTime")==null?0:(long)item.get("endTime");
        long currentTime = item.get("currentTime")==null?System.currentTimeMillis():(long)item.get("currentTime");
        holder.titleText.setText(competitionName);
        // The poster path is appended to a fixed host prefix, and a missing posterPath asks the
        // loader for the bare prefix.
        GlobalUtil.imageLoad(
                holder.coverImage,
                "https://cdn.example"+coverPath
        );
        // Label "1" gives the red hot badge and "2" gives the blue recommended badge. Any other
        // value, including a missing one, hides the badge so a recycled holder does not show a
        // stale one.
        if ("1".equals(competitionLabel)){
            holder.flagText.setText("热门");
            holder.flagText.setBackgroundResource(R.drawable.bg_radius5_red_ff4954);
            holder.flagText.setVisibility(View.VISIBLE);
        }else if ("2".equals(competitionLabel)){
            holder.flagText.setText("推荐");
            holder.flagText.setBackgroundResource(R.drawable.bg_radius5_blue_4a99ff);
            holder.flagText.setVisibility(View.VISIBLE);
        }else {
            holder.flagText.setVisibility(View.GONE);
        }
        // Both times come from the item when present, so the countdown only uses the device clock
        // without a currentTime. An endTime of 0 always shows as ended.
        long timeDiff = competitionEndTime - currentTime;
        // timeDiff can be zero without ending the competition, because only a negative difference
        // counts as ended.
        if (competitionEndTime == 0 || timeDiff < 0){
            holder.timeText.setText("已结束");
            holder.timeText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
        }else {
            // With endTime 1,000,000 and currentTime 400,000, a difference of 600,000 ms goes to
            // DateUtil.formatDays and is shown after the "time left" prefix.
            holder.timeText.setText("距离结束："+DateUtil.formatDays(timeDiff));
            holder.timeText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        }
        // A new listener is set on each bind, which replaces the one from the holder's previous
        // item.
        holder.rootView.setOnClickListener(v->openCompetitionDetail(competitionId,v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent,R.layout.item_competition_hot);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        bindItem((ViewHolder) holder,position);
    }

    /**
     * The tapped view is not used, and only the id chooses the screen that opens.
     */
    private void openCompetitionDetail(String competitionId,View view){
        DubCompetitionDetailActivity.launch(getContext(),competitionId);
    }

    /**
     * Finds the card's subviews and makes the cover square when the holder is created.
     */
    public static class ViewHolder extends BaseViewHolder{

        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView flagText;
        public TextView titleText;
        public TextView timeText;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = rootView.findViewById(R.id.iv_cover);
            flagText = rootView.findViewById(R.id.tv_flag);
            titleText = rootView.findViewById(R.id.tv_title);
            timeText = rootView.findViewById(R.id.tv_time);
            TextView dubCountText = rootView.findViewById(R.id.tv_dub_count);
            // The cover height is set to its width, half of the screen width minus 28 dp. On a
            // 1080 px screen at density 3 this is (1080 − 84) / 2 = 498 px.
            int viewWidth = (ScreenUtils.getScreenWidth()-DensityUtil.dip2px(rootView.getContext(),28))/2;
            LayoutUtils.setLayoutHeight(coverImage,viewWidth);
        }

    }
}
