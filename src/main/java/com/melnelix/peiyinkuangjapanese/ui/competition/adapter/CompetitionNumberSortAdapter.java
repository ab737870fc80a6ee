/*
 * Binds a competition's member list into rows, where each map is either a judge (identify "1") or
 * a contestant. Each row shows an optional letter header, an avatar, the name with a sex icon and
 * a status line. Judges whose status is "1" get a warning and a notify button, enabled only when
 * there is no disk cache entry for competitionId_juryId and isVisit is not true; its tap passes
 * juryId and position to the invite listener. Contestants show their group and entry count. A long
 * press reports ids to the click listener, and a plain tap opens either the person's home page or
 * the work list screen, which receives the status set with setStatus.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener3;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionNumberSortAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Competition status passed unchanged to the work list screen; it stays null until setStatus
     * is called.
     */
    private String mStatus;
    /**
     * Used as part of the disk cache key for sent notices and passed to the work list screen.
     */
    private String competitionId;
    private OnItemClickListener2 inviteListener;
    private OnItemClickListener3 clickListener;

    public CompetitionNumberSortAdapter(Context context, List<Map<String, Object>> list, String competitionId) {
        super(context, list);
        this.competitionId = competitionId;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        String juryId = "";
        if (map.get("juryId") != null) {
            juryId = map.get("juryId").toString();
        }

        String userId = "";
        if (map.get("userId") != null) {
            userId = map.get("userId").toString();
        }

        String groupId = "";
        if (map.get("groupId") != null) {
            groupId = map.get("groupId").toString();
        }

        String letters = "";
        if (map.get("letters") != null) {
            letters = map.get("letters").toString();
        }

        String userName = "";
        if (map.get("userName") != null) {
            userName = map.get("userName").toString();
        }
        String sex = "";
        if (map.get("sex") != null) {
            sex = map.get("sex").toString();
        }
        String pic = "";
        if (map.get("headPicture") != null) {
            pic = map.get("headPicture").toString();
        }

        String identify = "";
        if (map.get("identify") != null) {
            identify = map.get("identify").toString();
        }

        String status = "";
        if (map.get("status") != null) {
            status = map.get("status").toString();
        }

        // dubCount defaults to "0", which sends a contestant tap to the home page instead of the
        // work list.
        String dubCount = "0";
        if (map.get("dubCount") != null) {
            dubCount = map.get("dubCount").toString();
        }

        // The header is shown only when the map carries letters, and it is hidden otherwise so a
        // recycled row does not keep an old header.
        if (!TextUtils.isEmpty(letters)) {
            mHolder.tag.setVisibility(View.VISIBLE);
            mHolder.tag.setText(letters);
        } else
            mHolder.tag.setVisibility(View.GONE);

        mHolder.name.setText(userName);

        // Only "1" selects the girl icon; a missing value or any other value selects the boy icon.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(mHolder.name, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(mHolder.name, R.mipmap.icon_sex_boy);
        }

        GlobalUtil.imageLoad(mHolder.iv_user_pic, "https://cdn.example" + pic);

        // identify "1" marks a judge; any other value, including a missing one, is handled as a
        // contestant.
        if ("1".equals(identify)) {
            // 评委
            mHolder.tv_user_tag.setText("评委");

            if (mHolder.tv_user_tag.getVisibility() == View.GONE) {
                mHolder.tv_user_tag.setVisibility(View.VISIBLE);
            }

            if ("1".equals(status)) {
                // 邀请未被接受
                mHolder.tv_work_count.setText("该评委还未同意加入大赛");
                mHolder.tv_work_count.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                mHolder.tv_work_count.setVisibility(View.VISIBLE);

                // With no juryId the notify button is hidden, since there is no id to hand to the
                // listener.
                if (TextUtils.isEmpty(juryId)) {
                    mHolder.tv_notify.setVisibility(View.GONE);
                } else {
                    mHolder.tv_notify.setVisibility(View.VISIBLE);

                    // A non-empty cached string under a key such as "c1_j7" (competitionId "c1",
                    // juryId "j7") disables the notify button for that judge.
                    String invite = CacheDiskUtils.getInstance().getString(competitionId + "_" + juryId);

                    boolean isVisit = false;
                    if (map.get("isVisit") != null) {
                        // When isVisit is present it must be a Boolean, because any other type
                        // makes this cast throw ClassCastException.
                        isVisit = (boolean) map.get("isVisit");
                    }
                    // Both checks must pass to enable the button; for example, with no cache entry
                    // but isVisit set to true, the button stays disabled.
                    mHolder.tv_notify.setEnabled(TextUtils.isEmpty(invite) && !isVisit);

                    if (mHolder.tv_notify.isEnabled()) {
                        String finalJuryId = juryId;
                        mHolder.tv_notify.setOnClickListener(view -> {
                            if (inviteListener != null) {
                                inviteListener.onClick(finalJuryId, position);
                            }
                        });
                    }
                }
            } else {
                // Judges with any status other than "1" show neither the warning line nor the
                // notify button.
                mHolder.tv_work_count.setVisibility(View.GONE);
                mHolder.tv_notify.setVisibility(View.GONE);
            }

        } else {
            // 参赛人
            String groupName = "";
            if (map.get("groupName") != null) {
                groupName = map.get("groupName").toString();
            }

            mHolder.tv_user_tag.setVisibility(View.GONE);

            // Restores the layout's original text colours saved in the holder, which undoes the
            // red set on a pending judge row that this holder may have shown before.
            mHolder.tv_work_count.setTextColor(mHolder.workCountColors);
            mHolder.tv_work_count.setVisibility(View.VISIBLE);
            mHolder.tv_notify.setVisibility(View.GONE);
            // For example, groupName "A" and dubCount "3" give "A · 参赛作品：3".
            mHolder.tv_work_count.setText(groupName + " · 参赛作品：" + dubCount);
        }

        String finalGroupId = groupId;
        String finalIdentify = identify;
        String finalUserId = userId;

        String finalJuryId = juryId;
        // For a judge the listener receives juryId with the fixed second argument "1.11"; for a
        // contestant it receives userId and groupId.
        mHolder.ll_content.setOnLongClickListener(v -> {
            if ("1".equals(finalIdentify)) {
                if (clickListener != null) {
                    clickListener.onClick(finalJuryId, "1.11", position);
                }
            } else {
                if (clickListener != null) {
                    clickListener.onClick(finalUserId, finalGroupId, position);
                }
            }
            // The long press is consumed, so the row's click does not also fire on release.
            return true;
        });

        String finalDubCount = dubCount;
        String finalUserName = userName;
        // Judges, and contestants whose dubCount is "0", open the home page with their userId and
        // the current user's id; other contestants open the work list for this competition.
        mHolder.ll_content.setOnClickListener(view -> {
            if ("1".equals(finalIdentify)) {
                // 跳个人主页
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), finalUserId, SettingUtil.getUserId()));
            } else {
                if ("0".equals(finalDubCount)) {
                    getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), finalUserId, SettingUtil.getUserId()));
                } else {
                    CompetitionUserWorkListActivity.start(getContext(), competitionId, finalUserName, finalUserId, mStatus);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_member_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tag;
        public CircleImageView iv_user_pic;
        public TextView name;
        public TextView tv_user_tag;

        public TextView tv_work_count;
        public TextView tv_notify;
        public LinearLayout ll_content;
        /**
         * Default text colours of tv_work_count, saved when the holder is created and before any
         * bind changes them.
         */
        public ColorStateList workCountColors;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            tag = rootView.findViewById(R.id.tag);
            iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
            name = rootView.findViewById(R.id.name);

            tv_user_tag = rootView.findViewById(R.id.tv_user_tag);
            tv_work_count = rootView.findViewById(R.id.tv_work_count);
            // This has to run here, before any bind, because the judge branch overwrites the
            // colour with red.
            workCountColors = tv_work_count.getTextColors();
            tv_notify = rootView.findViewById(R.id.tv_notify);

            ll_content = rootView.findViewById(R.id.ll_content);
        }
    }

    /**
     * Receives juryId and position from an enabled notify button; while it is null, taps do
     * nothing.
     */
    public void setInviteListener(OnItemClickListener2 inviteListener) {
        this.inviteListener = inviteListener;
    }

    /**
     * Receives the long-press ids and position; while it is null, a long press is still consumed
     * but nothing is reported.
     */
    public void setClickListener(OnItemClickListener3 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rows read this value when tapped, so it applies to taps made after the call.
     */
    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }
}
