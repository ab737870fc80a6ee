/*
 * Shows each competition the user has joined as a card with its poster, its title, a state label
 * and, for a running contest, the time left; tapping a card opens that competition's detail
 * screen. onCreateBaseViewHolder builds a ViewHolder, whose onInitializeView finds the child views
 * and sets the cover height once per holder. onBindBaseViewHolder then reads one map per position,
 * filling absent keys with defaults. It lets a past end time override the server status before it
 * picks the label.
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
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 用户参与过的比赛
 */
public class MyJoinCompetitionRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {


    public MyJoinCompetitionRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_my_join);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder rcvHolder = (ViewHolder) holder;
        Map map = mData.get(position);
        // Absent keys fall back to defaults: status "3" reaches the final "已通过" branch, and
        // identity "0" hides statusText. A missing endTime becomes 0, which is always before
        // currentTime, so such an entry is shown as ended.
        String competitionId = map.get("competitionId") == null ? "" : map.get("competitionId").toString();
        String competitionName = map.get("competitionName") == null ? "" : map.get("competitionName").toString();
        String posterPath = map.get("posterPath") == null ? "" : map.get("posterPath").toString();
        String identity = map.get("identity") == null ? "0" : map.get("identity").toString();
        long endTime = map.get("endTime") == null ? 0 : (long) map.get("endTime");
        // When the entry carries no server time, the device clock is used, so the countdown then
        // depends on the phone's time.
        long currentTime = map.get("currentTime") == null ? new Date().getTime() : (long) map.get("currentTime");
        String status = map.get("status") == null ? "3" : map.get("status").toString();
        rcvHolder.titleText.setText(competitionName);
        GlobalUtil.imageLoad(rcvHolder.coverImage, "https://media.example" + posterPath);
        if ("1".equals(identity)) {
            rcvHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            rcvHolder.statusText.setVisibility(View.GONE);
        }
        // An expired contest is forced to "-1" whatever the server said. For example, endTime 1000
        // and currentTime 2000 give -1000, so the label is "已结束" even for status "1". A difference
        // of exactly 0 keeps the server status.
        if (endTime - currentTime < 0) {
            status = "-1";
        }

        // Every branch sets both the label and timeText's visibility, because holders are recycled
        // and a countdown left visible from an earlier "0" row would otherwise show on another
        // row.
        if ("1".equals(status)) {
            rcvHolder.flagText.setText("审核中");
            rcvHolder.timeText.setVisibility(View.GONE);
        } else if ("0".equals(status)) {
            rcvHolder.flagText.setText("比赛中");
            rcvHolder.timeText.setText("距离结束：" + DateUtil.formatDays(endTime - currentTime));
            rcvHolder.timeText.setVisibility(View.VISIBLE);
        } else if ("2".equals(status)) {
            rcvHolder.flagText.setText("未通过");
            rcvHolder.timeText.setVisibility(View.GONE);
        } else if ("-1".equals(status)) {
            rcvHolder.flagText.setText("已结束");
            rcvHolder.timeText.setVisibility(View.GONE);
        } else {
            rcvHolder.flagText.setText("已通过");
            rcvHolder.timeText.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a recycled card opens the competition it
        // currently shows, not the one it was first built for.
        rcvHolder.itemView.setOnClickListener(view -> {
            openCompetitionDetail(competitionId, view);
        });
    }

    private void openCompetitionDetail(String competitionId, View anchorView) {
        DubCompetitionDetailActivity.launch(getContext(), competitionId);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;

        /**封面图*/
        public SelectableRoundedImageView coverImage;
        /**参赛标识*/
        public TextView flagText, timeText;
        /**比赛标题*/
        public TextView titleText, statusText;

        public ViewHolder(ViewGroup group, int resource) {
            super(group, resource);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            coverImage = itemView.findViewById(R.id.iv_cover);
            flagText = itemView.findViewById(R.id.tv_flag);
            titleText = itemView.findViewById(R.id.tv_title);
            timeText = itemView.findViewById(R.id.tv_time);
            statusText = itemView.findViewById(R.id.tv_status);

            // The cover is half of what remains after subtracting dip2px(…, 28) from the screen
            // width. For example, with a 1080-pixel screen and 84 returned, the height is (1080 -
            // 84) / 2 = 498.
            int coverHeight = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 28)) / 2;
            LayoutUtils.setLayoutHeight(coverImage, coverHeight);
        }
    }
}
