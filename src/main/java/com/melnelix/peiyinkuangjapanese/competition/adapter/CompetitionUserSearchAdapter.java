/*
 * Binds each player found by a competition search into a row that shows the avatar, the name, a
 * gender icon, the group and the entry count, and opens that player's entry list on tap. Row data
 * comes from the maps in mData, read by key; missing values fall back to empty strings, and a
 * missing sex falls back to "1". Binding reads the keyword, and a tap reads the source and
 * competition ids, as those fields stand at that moment, so the setters must run before binding or
 * tapping.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 描述 : 配音赛 搜索 选手的 adapter
 */
public class CompetitionUserSearchAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /** 搜索内容，用于高亮选手名字 */
    private String keyword = "";
    /**
     * Passed unchanged to the work-list screen on tap; stays null until setSourceId is called.
     */
    private String sourceId;
    private String competitionId;


    public CompetitionUserSearchAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * 跳转到该选手的作品列表 activity
     * @param userName 选手名字
     * @param userId 用户id
     */
    private void openWorkList(String userName, String userId, View view) {
        // sourceId and competitionId are read when the row is tapped, so setter calls made after
        // binding still reach the opened screen.
        CompetitionUserWorkListActivity.start(getContext(), sourceId, userName, userId, competitionId);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * A null or empty keyword turns highlighting off; rows already on screen change only when they
     * are bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> item = mData.get(position);
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();
        String picUrl = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String userGroup = item.get("groupName") == null ? "" : item.get("groupName").toString();
        String workCount = item.get("workCount") == null ? "" : item.get("workCount").toString();
        // A missing sex defaults to "1", which selects the girl icon below.
        String sex = item.get("sex") == null ? "1" : item.get("sex").toString();

        //  搜索内容不为空时，名字中匹配的文字高亮为主题蓝
        if(TextUtils.isEmpty(keyword)){
            viewHolder.userName.setText(userName);
        }else{
            // TextUtil.matcherSearchTitle receives the theme blue, the full name and the keyword,
            // and the span it returns replaces the plain name.
            SpannableString text = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue), userName, keyword);
            viewHolder.userName.setText(text);
        }

        //加载头像
        String url = "https://files.example" + picUrl;
        // picUrl is appended to a fixed host prefix, so an empty picUrl still requests the bare
        // prefix.
        GlobalUtil.imageLoad(viewHolder.userPic, url);

        //根据不同的性别，title右边显示不同的图片
        if (sex.equals("1")) {
            // Only the exact string "1" gives the girl icon; "0", "2" or any other value falls
            // through to the boy icon.
            GeneralUtils.drawableRight(viewHolder.userName, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(viewHolder.userName, R.mipmap.icon_sex_boy);
        }

        // 显示 组别 和 参赛作品数
        viewHolder.workCount.setVisibility(View.VISIBLE);
        // Example: groupName "A组" and workCount 3 give "A组 · 参赛作品：3"; missing values leave empty
        // text around the separator and after the colon.
        viewHolder.workCount.setText(userGroup + " · " + "参赛作品：" + workCount);

        // The listener is replaced on every bind and captures this row's name and id, so a
        // recycled row opens the player it now shows.
        viewHolder.rootView.setOnClickListener((v) -> openWorkList(userName, userId, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_competition_search_user);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public CircleImageView userPic;
        public TextView userName;
        public TextView workCount;

        public ViewHolder(ViewGroup vg, int layoutId) {
            super(vg, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            userPic = rootView.findViewById(R.id.iv_user_pic);
            userName = rootView.findViewById(R.id.tv_user_name);
            workCount = rootView.findViewById(R.id.tv_work_count);
        }
    }

}
