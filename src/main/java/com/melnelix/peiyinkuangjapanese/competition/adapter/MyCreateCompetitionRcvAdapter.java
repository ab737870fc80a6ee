/*
 * Lists the competitions the user has created, choosing the badge text, the number row and the
 * note line from the item's status code. A missing status counts as "0", and the other codes
 * handled are "1", "2", "3", "-1" and "-2". A rejected competition ("2") gets a tappable status
 * label that opens the edit screen. The copy label copies the competition number, and tapping the
 * card opens the detail screen.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.peiyinkuangjapanese.competition.activity.DubCompetitionModifyActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCreateCompetitionRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public MyCreateCompetitionRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * All fields come from the map with defaults. The status string alone decides which branch
     * sets the badge and which views are shown.
     */
    private void bindItem(ViewHolder holder,int position){
        Map<String,Object> item = mData.get(position);
        String competitionId = item.get("competitionId")==null?"":item.get("competitionId").toString();
        String competitionNo = item.get("competitionNo")==null?"":item.get("competitionNo").toString();
        String competitionName = item.get("competitionName")==null?"":item.get("competitionName").toString();
        String coverPath = item.get("posterPath")==null?"":item.get("posterPath").toString();
        // Defaulting to "0" means an item without a status is drawn as in progress.
        String status = item.get("status")==null?"0":item.get("status").toString();
        String remark = item.get("remark")==null?"":item.get("remark").toString();
        long competitionEndTime = item.get("endTime")==null?0:(long)item.get("endTime");
        long currentTime = item.get("currentTime")==null?new Date().getTime():(long)item.get("currentTime");
        holder.titleText.setText(competitionName);
        GlobalUtil.imageLoad(
                holder.coverImage,
                "https://cdn.example"+coverPath
        );
        // Each handled branch sets statusText, descLayout and timeText itself, because holders are
        // reused. A status outside the handled codes changes none of them and keeps what the
        // previous item set.
        if ("1".equals(status)){
            //等待审核
            holder.flagText.setText("审核中");
            holder.statusText.setVisibility(View.GONE);
            holder.descLayout.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            // Under review, the remark is always shown with the "note:" prefix, so an empty remark
            // leaves just the prefix.
            holder.timeText.setText(String.format("注意：%s", remark));
        }else if ("0".equals(status)){
            //比赛进行中
            holder.flagText.setText("比赛中");
            holder.statusText.setVisibility(View.GONE);
            holder.descLayout.setVisibility(View.VISIBLE);
            // The competition number is shown only in statuses "0" and "3", the two that make
            // descLayout visible.
            holder.competitionIdText.setText(competitionNo);
            // In progress, the note line is shown only when the remark has text, and it has no
            // prefix.
            if (TextUtils.isEmpty(remark)){
                holder.timeText.setVisibility(View.GONE);
            }else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(remark);
            }
        }else if ("2".equals(status)){
            //审核未通过
            holder.flagText.setText("未通过");
            // Only a rejected competition shows the status label, and the remark is shown as the
            // rejection reason.
            holder.statusText.setVisibility(View.VISIBLE);
            holder.descLayout.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(String.format("未通过原因：%s", remark));
            // This listener is attached only in the rejected branch. A holder that was bound to a
            // rejected item earlier keeps it, with the label hidden in other states.
            holder.statusText.setOnClickListener(v->openModifyCompetition(competitionId,v));
        }else if ("3".equals(status)){
            //审核已通过
            holder.flagText.setText("已通过");
            holder.statusText.setVisibility(View.GONE);
            holder.descLayout.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            // Approved uses the same prefixed note as under review and also shows the number row.
            holder.timeText.setText(String.format("注意：%s", remark));
            holder.competitionIdText.setText(competitionNo);
        }else if ("-1".equals(status) || "-2".equals(status)){
            //比赛已结束
            holder.flagText.setText("已结束");
            holder.statusText.setVisibility(View.GONE);
            holder.descLayout.setVisibility(View.GONE);
            // Both ended codes show the same way, and the note is hidden when the remark is empty.
            if (TextUtils.isEmpty(remark)){
                holder.timeText.setVisibility(View.GONE);
            }else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(remark);
            }
        }
        // Set on every bind, even when descLayout is hidden. An empty competitionNo is copied as
        // an empty string.
        holder.copyText.setOnClickListener(v->copyCompetitionNo(competitionNo,v));
        holder.rootView.setOnClickListener(v->openCompetitionDetail(competitionId,v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent,R.layout.item_competition_my_create);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        bindItem((ViewHolder) holder,position);
    }

    /**
     * The view argument is not used, and the id alone chooses what the edit screen opens.
     */
    private void openModifyCompetition(String competitionId,View view){
        DubCompetitionModifyActivity.start(getContext(),competitionId);
    }

    /**
     * Copies the number with the toast text "competition code copied to clipboard".
     */
    private void copyCompetitionNo(String competitionNo,View view){
        GeneralUtils.copyContent(getContext(),competitionNo,"赛事编码已复制至粘贴板");
    }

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
        public TextView statusText;
        public TextView competitionIdText;
        public TextView copyText;
        public View descLayout;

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
            statusText = rootView.findViewById(R.id.tv_status);
            competitionIdText = rootView.findViewById(R.id.tv_competition_id);
            copyText = rootView.findViewById(R.id.tv_copy);
            descLayout = rootView.findViewById(R.id.ll_competition_desc);
            // The cover is square, half of the screen width minus 28 dp, for example (1080 − 84) /
            // 2 = 498 px at density 3.
            int viewWidth = (ScreenUtils.getScreenWidth()-DensityUtil.dip2px(rootView.getContext(),28))/2;
            LayoutUtils.setLayoutHeight(coverImage,viewWidth);
        }


    }
}
