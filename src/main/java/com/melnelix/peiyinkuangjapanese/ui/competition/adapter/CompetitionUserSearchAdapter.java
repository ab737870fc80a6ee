/*
 * Renders competition user search results: each row shows an avatar, a name with a gender icon,
 * and a group and entry-count line, and a tap opens CompetitionUserWorkListActivity for that user.
 * Three setters feed shared state. setKeyWork must be called before rows are bound for the search
 * term to be highlighted in names. competitionId and status are read only when a row is tapped and
 * are passed on to the activity.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionUserSearchAdapter extends RcvBaseAdapter<Map<String ,Object>> {
    private String competitionId;
    private String status;
    /**
     * Search term to highlight; an empty or null value shows names unstyled, because
     * TextUtils.isEmpty treats null as empty.
     */
    private String keyWork = "";

    public CompetitionUserSearchAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String userId = map.get("userId") == null?"": map.get("userId").toString();
        String headPicture = map.get("headPicture") == null?"": map.get("headPicture").toString();
        String userName = map.get("userName") == null?"": map.get("userName").toString();
        String groupName = map.get("groupName") == null?"": map.get("groupName").toString();
        String workCount = map.get("workCount") == null?"": map.get("workCount").toString();
        // A missing sex defaults to "1", which picks the girl icon below. A missing workCount
        // leaves the entry-count text ending right after its label.
        String sex = map.get("sex") == null?"1": map.get("sex").toString();

        if (TextUtils.isEmpty(keyWork)){
            viewHolder.tv_user_name.setText(userName);
        }else {
            // Highlights occurrences of keyWork inside userName in the mainBlue color, through
            // TextUtil.matcherSearchTitle.
            SpannableString spannableString = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue), userName, keyWork);
            viewHolder.tv_user_name.setText(spannableString);
        }
        GlobalUtil.imageLoad(viewHolder.iv_user_pic, "https://media.example" + headPicture);

        // Any value other than "1", such as "0" or "2", selects the boy icon.
        if (sex.equals("1")){
            GeneralUtils.drawableRight(viewHolder.tv_user_name, R.mipmap.icon_sex_girl);//女
        }else {
            GeneralUtils.drawableRight(viewHolder.tv_user_name, R.mipmap.icon_sex_boy);//男
        }
        // Set on every bind, so the count line shows whatever visibility the layout starts with.
        viewHolder.tv_work_count.setVisibility(View.VISIBLE);
        viewHolder.tv_work_count.setText(groupName +" · " + "参赛作品：" + workCount);

        // userName and userId are fixed at bind time, while competitionId and status are read from
        // the fields at tap time.
        viewHolder.rootView.setOnClickListener(v -> CompetitionUserWorkListActivity.start(getContext(), competitionId,userName, userId, status));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_search_user);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView iv_user_pic;
        public TextView tv_user_name;
        public TextView tv_work_count;

        public ViewHolder(ViewGroup parent, int itemResId) {
            super(parent, itemResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_user_pic = this.rootView.findViewById(R.id.iv_user_pic);
            tv_user_name = this.rootView.findViewById(R.id.tv_user_name);
            tv_work_count = this.rootView.findViewById(R.id.tv_work_count);
        }
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public void setKeyWork(String keyWork) {
        this.keyWork = keyWork;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
