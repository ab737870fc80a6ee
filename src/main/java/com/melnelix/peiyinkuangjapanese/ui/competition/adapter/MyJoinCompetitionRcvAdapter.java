/*
 * Binds each competition map in the list into a card in a RecyclerView, showing the title, the
 * poster image, a badge driven by identity, and a status label with an optional countdown.
 * onCreateBaseViewHolder builds a ViewHolder whose onInitializeView finds the child views and sets
 * the cover height from the screen width. onBindBaseViewHolder then reads the map fields, falls
 * back to defaults for missing keys, and fills those views. Tapping a card opens
 * DubCompetitionDetailActivity for that card's competitionId.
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
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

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
    ViewHolder holder1 = (ViewHolder) holder;
    Map<String, Object> data = mData.get(position);
    // A missing key gives an empty id, name or cover, identity "0" (so the badge stays hidden) and
    // status "3" (shown with the passed label).
    String competitionId = data.get("competitionId") == null ? "" : data.get("competitionId").toString();
    String competitionName = data.get("competitionName") == null ? "" : data.get("competitionName").toString();
    String cover = data.get("posterPath") == null ? "" : data.get("posterPath").toString();
    String identity = data.get("identity") == null ? "0" : data.get("identity").toString();
    // The cast unboxes a Long, so endTime and currentTime must be stored as Long values; an
    // Integer or String stored there throws ClassCastException.
    long matchEndTime = data.get("endTime") == null ? 0L : (long) data.get("endTime"); // 截至时间
    // When the server time is absent, the device clock is used instead, so the countdown then
    // depends on the phone's own time.
    long endTime = data.get("currentTime") == null ? new Date().getTime() : (long) data.get("currentTime"); // 服务端时间
    String status = data.get("status") == null ? "3" : data.get("status").toString(); // -1 结束 0 进行中 1审核中 2未通过 3已通过
    // 标题
    holder1.tv_title.setText(competitionName);
    // 封面
    GlobalUtil.imageLoad(holder1.iv_cover, "https://media.example" + cover);
    // The tv_status badge is shown only when identity is exactly "1"; both branches set visibility
    // because recycled holders keep the previous item's state.
    if ("1".equals(identity)) {
      holder1.tv_status.setVisibility(View.VISIBLE);
    } else {
      holder1.tv_status.setVisibility(View.GONE);
    }
    // Milliseconds left until the end, for example endTime 10000 and currentTime 12000 give -2000.
    long countDownTime = matchEndTime - endTime;
    // A negative remaining time forces the ended state over any server status, including under
    // review or rejected; exactly zero is not treated as ended.
    if (countDownTime < 0) {
      // 比赛已结束
      status = "-1";
    }
    // Any status outside "1", "0", "2" and "-1", including the default "3", falls through to the
    // passed label.
    if ("1".equals(status)) {
      holder1.tv_flag.setText("审核中"); // 审核中
      holder1.tv_time.setVisibility(View.GONE);
    } else if ("0".equals(status)) {
      holder1.tv_flag.setText("比赛中"); // 比赛中
      holder1.tv_time.setText("距离结束：" + DateUtil.formatDays(countDownTime));
      holder1.tv_time.setVisibility(View.VISIBLE);
    } else if ("2".equals(status)) {
      holder1.tv_flag.setText("未通过"); // 未通过
      holder1.tv_time.setVisibility(View.GONE);
    } else if ("-1".equals(status)) {
      holder1.tv_flag.setText("已结束"); // 已结束
      holder1.tv_time.setVisibility(View.GONE);
    } else {
      holder1.tv_flag.setText("已通过"); // 已通过
      holder1.tv_time.setVisibility(View.GONE);
    }
    // The listener is set on every bind so it captures this item's competitionId rather than one
    // from the item this view showed before.
    holder1.rootView.setOnClickListener(v -> DubCompetitionDetailActivity.start(getContext(), competitionId));
  }

  public static class ViewHolder extends BaseViewHolder {

    public View rootView;
    public SelectableRoundedImageView iv_cover;
    public TextView tv_flag;
    public TextView tv_title;
    public TextView tv_time;
    public TextView tv_status;

    public ViewHolder(ViewGroup parent, int layout) {
      super(parent, layout);
    }

    @Override
    public void onInitializeView(View rootView) {
      this.rootView = rootView;
      iv_cover = this.rootView.findViewById(R.id.iv_cover);
      tv_flag = this.rootView.findViewById(R.id.tv_flag);
      tv_title = this.rootView.findViewById(R.id.tv_title);
      tv_time = this.rootView.findViewById(R.id.tv_time);
      tv_status = this.rootView.findViewById(R.id.tv_status);
      // Cover height is half the screen width less 28dp, e.g. 1080px and a dip2px result of 84
      // give (1080 - 84) / 2 = 498px.
      int sWidth = ScreenUtils.getScreenWidth();
      int dp28 = DensityUtil.dip2px(this.rootView.getContext(), 28);
      int itemW = (sWidth - dp28) / 2;
      LayoutUtils.setLayoutHeight(iv_cover, itemW);
    }
  }
}
