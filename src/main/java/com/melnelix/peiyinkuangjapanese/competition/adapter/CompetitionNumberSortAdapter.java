/*
 * Binds the member list of a competition, where each map row is either a judge (identify "1") or a
 * contestant, optionally headed by a letter tag. A judge gets a judge label and, while their
 * status is "1", a red notice plus a notify button. That button's enabled state comes from a cache
 * entry keyed by the competition and judge ids, and from the row's isVisit flag. A contestant gets
 * their group name and entry count instead. Taps open either the person's home page or their entry
 * list, long presses report the row through the long-click listener, and notify taps go to the
 * click listener.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.CacheUtils;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.BedeckSelectListener;
import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class CompetitionNumberSortAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives long presses along with the row position: for a judge, the judge id with a fixed
     * string in the group id slot; for a contestant, the user id and group id.
     */
    private BedeckSelectListener longClickListener;
    /**
     * Receives the judge id and position when an enabled notify button is tapped.
     */
    private OnDubClickListener clickListener;
    /**
     * Passed on to the entry list screen; it stays null until setSourceId is called.
     */
    private String sourceId;
    /**
     * Used both in the cache key for the notify state and when opening a contestant's entry list.
     */
    private String competitionId;

    public CompetitionNumberSortAdapter(Context context, List<Map<String, Object>> datas, String competitionId) {
        super(context, datas);
        this.competitionId = competitionId;
    }

    public void setLongClickListener(BedeckSelectListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(OnDubClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        String juryId = map.get("juryId") == null ? "" : map.get("juryId").toString();
        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String groupId = map.get("groupId") == null ? "" : map.get("groupId").toString();
        String letters = map.get("letters") == null ? "" : map.get("letters").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String sex = map.get("sex") == null ? "" : map.get("sex").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String identify = map.get("identify") == null ? "" : map.get("identify").toString();
        String status = map.get("status") == null ? "" : map.get("status").toString();
        // dubCount defaults to "0", so a row without it counts as having no entries and a tap on
        // it opens the home page.
        String dubCount = map.get("dubCount") == null ? "0" : map.get("dubCount").toString();

        // Rows without letters hide the tag, so a reused holder does not keep a tag left over from
        // an earlier row.
        if (!TextUtils.isEmpty(letters)) {
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.tagText.setText(letters);
        } else {
            viewHolder.tagText.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(userName);

        // Only "1" gets the girl icon; an empty value or any other value gets the boy icon.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.nameText, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(viewHolder.nameText, R.mipmap.icon_sex_boy);
        }

        GlobalUtil.imageLoad(viewHolder.avatar, "https://cdn.dubbing.example" + headPicture);

        if ("1".equals(identify)) {
//            评委
            viewHolder.userTagText.setText("评委");

            if (viewHolder.userTagText.getVisibility() == View.GONE) {
                viewHolder.userTagText.setVisibility(View.VISIBLE);
            }

            // Status "1" shows the not-yet-joined notice in red. The contestant branch later
            // resets this color to the holder's default colors.
            if ("1".equals(status)) {
                viewHolder.workCountText.setText("该评委还未同意加入大赛");
                viewHolder.workCountText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                viewHolder.workCountText.setVisibility(View.VISIBLE);
                // Without a judge id the notify button is hidden.
                if (TextUtils.isEmpty(juryId)) {
                    viewHolder.notifyText.setVisibility(View.GONE);
                } else {
                    viewHolder.notifyText.setVisibility(View.VISIBLE);
                    // The key joins the two ids with an underscore, so competition "7" and judge
                    // "42" give "7_42". The button is enabled only when that entry is empty and
                    // isVisit is not true, and only then does it get a click listener.
                    String string = CacheUtils.getInstance().getString(competitionId + "_" + juryId);
                    boolean isVisit = map.get("isVisit") != null && (Boolean) map.get("isVisit");
                    boolean enable = TextUtils.isEmpty(string) && !isVisit;
                    viewHolder.notifyText.setEnabled(enable);
                    if (enable) {
                        viewHolder.notifyText.setOnClickListener(v -> onNotifyClick(juryId, position, v));
                    }
                }
            } else {
                viewHolder.workCountText.setVisibility(View.GONE);
                viewHolder.notifyText.setVisibility(View.GONE);
            }
        } else {
//            用户
            String groupName = map.get("groupName") == null ? "" : map.get("groupName").toString();

            viewHolder.userTagText.setVisibility(View.GONE);
            // Restores the colors captured when the holder was created, because a judge row bound
            // earlier into this holder may have turned the text red.
            viewHolder.workCountText.setTextColor(viewHolder.defaultWorkCountColors);
            viewHolder.workCountText.setVisibility(View.VISIBLE);
            viewHolder.notifyText.setVisibility(View.GONE);
            // For example, group "A" with 3 entries reads "A · 参赛作品：3".
            viewHolder.workCountText.setText(groupName + " · 参赛作品：" + dubCount);
        }

        // The tap and long-press handlers are reattached on every bind so that they capture this
        // row's values.
        viewHolder.contentLayout.setOnClickListener(v -> onItemClick(identify, userId, dubCount, userName, v));

        viewHolder.contentLayout.setOnLongClickListener(v -> onItemLongClick(identify, juryId, position, userId, groupId, v));
    }

    private void onNotifyClick(String juryId, int position, View v) {
        if (clickListener != null) {
            clickListener.onClick(juryId, position);
        }
    }

    /**
     * A judge, or a contestant whose dubCount is "0", opens the home page for userId together with
     * SettingUtil.getUserId(). Any other contestant opens the entry list for this competition,
     * with the name, the id and sourceId.
     */
    private void onItemClick(String identify, String userId, String dubCount, String userName, View v) {
        if ("1".equals(identify)) {
//            评委
            OtherPeopleHomePageActivity.newIntent(getContext(),
                    userId,
                    SettingUtil.getUserId());
        } else {
//            用户
            if ("0".equals(dubCount)) {
//                无作品
                OtherPeopleHomePageActivity.newIntent(getContext(),
                        userId,
                        SettingUtil.getUserId());
            } else {
//                有作品
                CompetitionUserWorkListActivity.start(getContext(),
                        competitionId,
                        userName,
                        userId,
                        sourceId);
            }
        }
    }

    /**
     * A judge passes juryId with the fixed string "1.11" in the second slot. A contestant passes
     * userId and groupId. Nothing is reported when no listener is set.
     */
    private boolean onItemLongClick(String identify, String juryId, int position, String userId, String groupId, View v) {
        if ("1".equals(identify)) {
//            评委
            if (longClickListener != null) {
                longClickListener.onSelect(juryId, "1.11", position);
            }
        } else {
//            用户
            if (longClickListener != null) {
                longClickListener.onSelect(userId, groupId, position);
            }
        }
        // The long press is reported as consumed.
        return true;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_member_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public TextView tagText;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView userTagText;
        public TextView workCountText;
        public TextView notifyText;
        public LinearLayout contentLayout;
        public ColorStateList defaultWorkCountColors;

        public ViewHolder(ViewGroup root, int layoutRes) {
            super(root, layoutRes);
        }

        @Override
        public void onInitializeView(View root) {
            itemView = root;
            tagText = itemView.findViewById(R.id.tag);
            avatar = itemView.findViewById(R.id.iv_user_pic);
            nameText = itemView.findViewById(R.id.name);
            userTagText = itemView.findViewById(R.id.tv_user_tag);
            workCountText = itemView.findViewById(R.id.tv_work_count);
            // Captured before any bind can change the color, so that contestant rows can restore
            // it.
            defaultWorkCountColors = workCountText.getTextColors();
            notifyText = itemView.findViewById(R.id.tv_notify);
            contentLayout = itemView.findViewById(R.id.ll_content);
        }
    }
}
