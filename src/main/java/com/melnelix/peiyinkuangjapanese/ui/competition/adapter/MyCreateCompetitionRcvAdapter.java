/*
 * Binds the user's own competitions into cells whose badge and extra views depend on a status
 * code. It also lets the user copy the competition number or open the detail screen. A rejected
 * competition (status "2") shows a button that opens the modify screen for its id.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionModifyActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCreateCompetitionRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {


	public MyCreateCompetitionRcvAdapter(Context context, List<Map<String,Object>> list) {
		super(context, list);
	}

	@Override
	public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
		ViewHolder holder = (ViewHolder) baseViewHolder;
		Map<String, Object> map = mData.get(position);
		String competitionId = map.get("competitionId")==null? "" : map.get("competitionId").toString();
		String competitionNo = map.get("competitionNo")==null? "" : map.get("competitionNo").toString();
		String competitionName = map.get("competitionName")==null? "" : map.get("competitionName").toString();
		String posterPath = map.get("posterPath")==null? "" : map.get("posterPath").toString();
		// A missing status becomes "0", so such a row renders in the running state.
		String status = map.get("status") == null ? "0" : map.get("status").toString();
		String remark = map.get("remark") == null ? "" : map.get("remark").toString();

		long endTime = map.get("endTime") == null ? 0 : (long) map.get("endTime");
		long currentTime = map.get("currentTime") == null ? new Date().getTime() : (long) map.get("currentTime");

		holder.tv_title.setText(competitionName);
		GlobalUtil.imageLoad(holder.iv_cover, "https://media.example" + posterPath);

		// Each branch sets the visibility of tv_status, ll_competition_desc and tv_remark
		// explicitly. Holders are recycled, so a previous row's visibility would otherwise remain.
		if ("1".equals(status)) {//审核中
			holder.tv_flag.setText("审核中");
			holder.tv_status.setVisibility(View.GONE);
			holder.ll_competition_desc.setVisibility(View.GONE);
			holder.tv_remark.setVisibility(View.VISIBLE);
			// The review and approved states always show the remark with a prefix, even when the
			// remark is empty. The running and ended states hide it when it is empty.
			holder.tv_remark.setText(String.format("注意：%s", remark));
		} else if ("0".equals(status)) {//比赛中
			holder.tv_flag.setText("比赛中");
			holder.tv_status.setVisibility(View.GONE);
			holder.ll_competition_desc.setVisibility(View.VISIBLE);

			// competitionNo is written only in the running and approved states, where
			// ll_competition_desc is shown.
			holder.tv_competition_id.setText(competitionNo);
			if (TextUtils.isEmpty(remark)) {
				holder.tv_remark.setVisibility(View.GONE);
			} else {
				holder.tv_remark.setVisibility(View.VISIBLE);
				holder.tv_remark.setText(remark);
			}
		} else if ("2".equals(status)) {//未通过
			holder.tv_flag.setText("未通过");
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.ll_competition_desc.setVisibility(View.GONE);
			holder.tv_remark.setVisibility(View.VISIBLE);
			holder.tv_remark.setText(String.format("未通过原因：%s", remark));
			// The modify listener is attached only here. Other states hide tv_status instead of
			// clearing its listener; a GONE view gets no taps, so a recycled holder's old listener
			// can't fire.
			holder.tv_status.setOnClickListener(v -> {
				DubCompetitionModifyActivity.start(getContext(), competitionId);
			});
		} else if ("3".equals(status)) {//已通过
			holder.tv_flag.setText("已通过");
			holder.tv_status.setVisibility(View.GONE);
			holder.ll_competition_desc.setVisibility(View.VISIBLE);
			holder.tv_remark.setVisibility(View.VISIBLE);
			holder.tv_remark.setText(String.format("注意：%s", remark));

			holder.tv_competition_id.setText(competitionNo);
		} else if ("-1".equals(status) || "-2".equals(status)) {//已结束
			holder.tv_flag.setText("已结束");
			holder.tv_status.setVisibility(View.GONE);
			holder.ll_competition_desc.setVisibility(View.GONE);
			if (TextUtils.isEmpty(remark)) {
				holder.tv_remark.setVisibility(View.GONE);
			} else {
				holder.tv_remark.setVisibility(View.VISIBLE);
				holder.tv_remark.setText(remark);
			}
		}

		// Passes competitionNo, which is empty when the map lacks it, together with the
		// confirmation text to show.
		holder.tv_copy.setOnClickListener(v -> {
			// 复制字符串
			GeneralUtils.copyContent(getContext(), competitionNo, "赛事编码已复制至粘贴板");
		});

		holder.rootView.setOnClickListener(v -> {
			DubCompetitionDetailActivity.start(getContext(), competitionId);
		});
	}

	@Override
	public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(parent, R.layout.item_competition_my_create);
	}

	public static class ViewHolder extends BaseViewHolder {
		public View rootView;
		public View ll_competition_desc;
		public SelectableRoundedImageView iv_cover;
		public TextView tv_flag;
		public TextView tv_title;
		public TextView tv_remark;
		public TextView tv_status;
		public TextView tv_competition_id;
		public TextView tv_copy;

		public ViewHolder(ViewGroup parent, int layoutId) {
			super(parent, layoutId);
		}

		@Override
		public void onInitializeView(View rootView) {
			this.rootView = rootView;
			iv_cover = this.rootView.findViewById(R.id.iv_cover);
			tv_flag = this.rootView.findViewById(R.id.tv_flag);
			tv_title = this.rootView.findViewById(R.id.tv_title);
			// In this layout tv_remark is the view whose id is tv_time.
			tv_remark = this.rootView.findViewById(R.id.tv_time);
			tv_status = this.rootView.findViewById(R.id.tv_status);
			tv_competition_id = this.rootView.findViewById(R.id.tv_competition_id);
			tv_copy = this.rootView.findViewById(R.id.tv_copy);
			ll_competition_desc = this.rootView.findViewById(R.id.ll_competition_desc);

			// The cover height is half of the screen width less 28dp. Example: 1080 px at density
			// 3 gives (1080 - 84) / 2 = 498 px.
			int imageWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.rootView.getContext(), 28.0f)) / 2;
			LayoutUtils.setLayoutHeight(iv_cover, imageWidth);
		}
	}
}
