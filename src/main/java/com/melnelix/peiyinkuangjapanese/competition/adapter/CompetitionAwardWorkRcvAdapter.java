/*
 * Lists the winning works of a competition, one row per map. Each row shows the avatar, the prize
 * label and the user name, followed by either the praise count or the score. Absent or null map
 * values are shown as empty strings. Tapping a row's dub-work label opens the detail screen for
 * that row's dubId.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.Map;

/**
 * Each item is a loosely typed map, and binding reads the keys prizeAwarded, score, headPicture,
 * userName, dubId and praiseCount from it.
 */
public class CompetitionAwardWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public CompetitionAwardWorkRcvAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public TextView numberText;
        public SelectableRoundedImageView headPicture;
        public TextView userNameText;
        public TextView scoreText;
        public TextView dubWorkText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;

            numberText = this.rootView.findViewById(R.id.tv_number);
            headPicture = this.rootView.findViewById(R.id.iv_head_pic);
            ImageView level = this.rootView.findViewById(R.id.iv_level);
            FrameLayout headLayout = this.rootView.findViewById(R.id.fl_head);
            userNameText = this.rootView.findViewById(R.id.tv_user_name);
            scoreText = this.rootView.findViewById(R.id.tv_score);
            dubWorkText = this.rootView.findViewById(R.id.tv_dub_work);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        Map item = mData.get(position);

        // Each value is turned into a string, with a missing key or null value giving "". For
        // example, a row without praiseCount yields "", and that decides the label chosen below.
        String prizeAwarded = item.get("prizeAwarded") == null?"":item.get("prizeAwarded").toString();
        String score = item.get("score") == null?"":item.get("score").toString();
        String headPicture = item.get("headPicture") == null?"":item.get("headPicture").toString();
        String userName = item.get("userName") == null?"":item.get("userName").toString();
        String dubId = item.get("dubId") == null?"":item.get("dubId").toString();
        String praiseCount = item.get("praiseCount") == null?"":item.get("praiseCount").toString();

        // The stored picture path is appended to a fixed host prefix. An empty path leaves only
        // the prefix as the URL.
        GlobalUtil.imageLoad(viewHolder.headPicture, "https://static.example" + headPicture);
        viewHolder.numberText.setText(prizeAwarded);
        viewHolder.userNameText.setText(userName);
        // A non-empty praise count takes priority and is shown as "作品获赞：" plus the count.
        // Otherwise the score is shown after "评分：", and if the score is also missing, the label
        // appears with nothing after it.
        if(!TextUtils.isEmpty(praiseCount)){
            viewHolder.scoreText.setText("作品获赞："+praiseCount);
        } else {
            viewHolder.scoreText.setText("评分："+score);
        }

        // The dubId is captured at bind time and passed on as it is, even when it is empty.
        viewHolder.dubWorkText.setOnClickListener((view)-> openDubVideoDetail(dubId, view));

    }

    /**
     * Builds the intent through UserDubVideoDetailActivity.createDetailIntent and starts it from
     * the adapter's context.
     */
    private void openDubVideoDetail(String dubId, View view){
        Intent intent = UserDubVideoDetailActivity.createDetailIntent(getContext(), dubId);
        getContext().startActivity(intent);
    }

    /**
     * Only one layout is used, whatever viewType is passed.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_award_work);
    }
}
