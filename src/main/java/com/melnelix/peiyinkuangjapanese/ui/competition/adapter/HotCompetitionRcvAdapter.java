/*
 * Binds competition maps into cells that show a poster, a title, a label badge and a countdown to
 * the end time. Tapping a cell opens the detail screen for its competitionId. Every value is read
 * from the map with a fallback, so missing keys give empty text, no badge, or the ended state.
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
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class HotCompetitionRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {


	public HotCompetitionRcvAdapter(Context context, List<Map<String,Object>> list) {
		super(context, list);
	}

	@Override
	public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
		ViewHolder holder = (ViewHolder) baseViewHolder;
		Map<String, Object> map = mData.get(position);
		String competitionId = map.get("competitionId")==null? "" : map.get("competitionId").toString();
		String competitionName = map.get("competitionName")==null? "" : map.get("competitionName").toString();
		String posterPath = map.get("posterPath")==null? "" : map.get("posterPath").toString();
		String competitionLabel = map.get("competitionLabel")==null? "" : map.get("competitionLabel").toString();
		// When present, endTime and currentTime must be boxed Long values. The cast unboxes them,
		// so an Integer or Double in the map would throw ClassCastException.
		long endTime = map.get("endTime")==null? 0 : (long)map.get("endTime");
		long currentTime = map.get("currentTime")==null? System.currentTimeMillis() : (long)map.get("currentTime");

		holder.tv_title.setText(competitionName);
		GlobalUtil.imageLoad(holder.iv_cover, "https://media.example" + posterPath);
		// Label "1" gives a red hot badge and "2" a blue recommended badge. Any other value, empty
		// included, hides the badge, which also clears one left on a recycled holder.
		if("1".equals(competitionLabel)){
			holder.tv_flag.setText("热门");
			holder.tv_flag.setBackgroundResource(R.drawable.bg_radius5_red_ff4954);
			holder.tv_flag.setVisibility(View.VISIBLE);
		}else if("2".equals(competitionLabel)){
			holder.tv_flag.setText("推荐");
			holder.tv_flag.setBackgroundResource(R.drawable.bg_radius5_blue_4a99ff);
			holder.tv_flag.setVisibility(View.VISIBLE);
		}else{
			holder.tv_flag.setVisibility(View.GONE);
		}
		// The remaining time uses the server's currentTime, and the device clock only when
		// currentTime is missing. A missing endTime, or any past one, shows the ended text.
		long distance = endTime - currentTime;
		// A distance of exactly 0 still takes the countdown branch. Example: endTime 10000 and
		// currentTime 4000 give 6000, in the same units as currentTime, which goes to
		// DateUtil.formatDays.
		if(endTime == 0 || distance < 0){
			holder.tv_time.setText("已结束");
			holder.tv_time.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
		}else{
			holder.tv_time.setText("距离结束：" + DateUtil.formatDays(distance));
			holder.tv_time.setTextColor(GeneralUtils.getColors(R.color.mainPink));
		}
		holder.rootView.setOnClickListener(v -> {
			// A missing competitionId is passed on as an empty string.
			DubCompetitionDetailActivity.start(getContext(), competitionId);
		});
	}

	@Override
	public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(parent, R.layout.item_competition_hot);
	}

	public static class ViewHolder extends BaseViewHolder {
		public View rootView;
		public SelectableRoundedImageView iv_cover;
		public TextView tv_flag;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_dub_count;

		public ViewHolder(ViewGroup parent, int layoutId) {
			super(parent, layoutId);
		}

		@Override
		public void onInitializeView(View rootView) {
			this.rootView = rootView;
			iv_cover = this.rootView.findViewById(R.id.iv_cover);
			tv_flag = this.rootView.findViewById(R.id.tv_flag);
			tv_title = this.rootView.findViewById(R.id.tv_title);
			tv_time = this.rootView.findViewById(R.id.tv_time);
			tv_dub_count = this.rootView.findViewById(R.id.tv_dub_count);

			// The cover height is half of the screen width less 28dp. Example: 1080 px at density
			// 3 gives (1080 - 84) / 2 = 498 px.
			int imageWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.rootView.getContext(), 28.0f)) / 2;
			LayoutUtils.setLayoutHeight(iv_cover, imageWidth);
		}
	}
}
