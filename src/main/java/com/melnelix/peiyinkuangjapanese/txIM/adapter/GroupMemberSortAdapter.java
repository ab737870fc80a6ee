/*
 * Shows group members grouped by the first character of their letters value, with a header on the
 * first row of each group. Each row adds a sex icon, a role badge, a mark on the viewer's own row,
 * an inactivity note and an optional remove button. The constructor takes ban mode and the manager
 * flag. The reference time for inactivity, the delete mode and two listeners are set afterwards.
 * In ban mode a row tap reports the member id to the ban listener instead of opening the member's
 * home page. The remove button reports the model and position to the remove listener.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;

/**
 * 按首字母分组显示的群成员列表，可显示角色、活跃情况，并支持移除和禁言
 */
@SuppressLint("WrongConstant")
public class GroupMemberSortAdapter extends RcvBaseAdapter<GroupMemberModel> {

    /**
     * Delete mode. setCanDelete changes it and rebinds every row, so the remove buttons appear or
     * disappear at once.
     */
    private boolean canDelete = false;
    private OnMemberRemoveListener mOnItemClickListener;
    /**
     * When true, row taps go to the ban listener, and a tap on the viewer's own row does nothing.
     */
    private boolean isBanned;
    private OnBannedListener onBannedListener;
    /**
     * When true, remove buttons are hidden on rows with role "2" as well as on the row with role
     * "0".
     */
    private boolean isGroupManager;

    public GroupMemberSortAdapter(Context context, List<GroupMemberModel> dataList, boolean isBanned, boolean isGroupManager) {
        super(context, dataList);
        this.isBanned = isBanned;
        this.isGroupManager = isGroupManager;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    /**
     * Counts consecutive items from position with equal letters. Example: letters B, B, C with "B"
     * from position 0 gives 2. The list must be grouped for the header count to be right.
     */
    private int getMemberCount(int position, String letters) {
        int count = 0;
        while (position < mData.size() && mData.get(position).getLetters().equals(letters)) {
            count++;
            position++;
        }
        return count;
    }

    /**
     * Returns the first character's int code, to be compared with the uppercased char in
     * getPositionForSection.
     */
    private int getSectionForPosition(int position) {
        return mData.get(position).getLetters().charAt(0);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_group_member_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        int section = getSectionForPosition(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        GroupMemberModel model = mData.get(position);
        // A header appears only on the first index whose uppercased first letter matches this
        // row's section.
        if (position == getPositionForSection(section)) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            int count = getMemberCount(position, model.getLetters());
            viewHolder.tvTag.setText(model.getLetters() + "  (" + count +"人)");
        } else {
            viewHolder.tvTag.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(mData.get(position).getName());
        // Sex "1" gets the girl icon. Any other value, including null, gets the boy icon.
        if ("1".equals(model.getSex())) {
            GeneralUtils.drawableRight(viewHolder.tvName, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(viewHolder.tvName, R.mipmap.icon_sex_boy);
        }

        GlobalUtil.imageLoad(viewHolder.iv_user_pic, "https://media.example"+model.getHeadPicture());

        // Role "0" shows the owner badge and "2" the administrator badge. Any other value hides
        // the badge.
        String role = model.getState();
        if ("2".equals(role)) {
            viewHolder.tv_user_tag.setText("管理员");
            if (viewHolder.tv_user_tag.getVisibility() == View.GONE) {
                viewHolder.tv_user_tag.setVisibility(View.VISIBLE);
            }
        } else if ("0".equals(role)) {
            viewHolder.tv_user_tag.setText("群主");
            if (viewHolder.tv_user_tag.getVisibility() == View.GONE) {
                viewHolder.tv_user_tag.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tv_user_tag.setVisibility(View.GONE);
        }

        if (model.isMe()) {
            viewHolder.tv_me.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_me.setVisibility(View.GONE);
        }

        // A login time of 0 is treated as unknown: no note is shown and the avatar stays in normal
        // color.
        if (model.getLoginTime() == 0) {
            viewHolder.tv_login_time.setVisibility(View.GONE);
            viewHolder.iv_user_pic.setGray(false);
        } else {
            long time = model.getLoginTime();
            // The gap is measured from currentTime, which must be set through setCurrentTime
            // before binding, as it starts at 0.
            long subTime = currentTime - time;
            long month = DateUtil.toMonths(subTime);
            // Thresholds are checked from largest to smallest. Example: 4 months gives the
            // three-month note with a normal avatar. 7 months gives the half-year note with a gray
            // avatar. Under 1 month hides the note.
            if (month >= 6) {
                setLoginTimeView(viewHolder.tv_login_time, "超过半年未冒泡", viewHolder.iv_user_pic, true);
            } else if (month >= 3) {
                setLoginTimeView(viewHolder.tv_login_time, "超过3个月未冒泡", viewHolder.iv_user_pic, false);
            } else if (month >= 1) {
                setLoginTimeView(viewHolder.tv_login_time, "超过1个月未冒泡", viewHolder.iv_user_pic,false);
            } else {
                viewHolder.tv_login_time.setVisibility(View.GONE);
                viewHolder.iv_user_pic.setGray(false);
            }
        }

        // Every other row gets a visible remove button. The owner's row, and administrator rows
        // when the viewer is a manager, get INVISIBLE instead, which keeps the space so rows stay
        // aligned.
        if (canDelete) {
            viewHolder.iv_remove_member.setVisibility(View.VISIBLE);
            if ("0".equals(role)) {
                viewHolder.iv_remove_member.setVisibility(View.INVISIBLE);
            } else if(isGroupManager && "2".equals(role)) {
                viewHolder.iv_remove_member.setVisibility(View.INVISIBLE);
            }
            // The click handler captures this bind's model and position.
            if (mOnItemClickListener != null) {
                viewHolder.iv_remove_member.setOnClickListener(v -> {
                    mOnItemClickListener.onRemoveClick(model, position);
                });
            }
        } else {
            viewHolder.iv_remove_member.setVisibility(View.GONE);
        }
        // Ids are compared with TextUtils.equals, so two null ids count as equal.
        viewHolder.itemView.setOnClickListener(v -> {
            String userId = model.getUserId();
            String myUserId = SettingUtil.getUserId();
            if(isBanned) {
                if (TextUtils.equals(userId, myUserId)) {
                    return;
                } else if (onBannedListener != null) {
                    onBannedListener.onUserBanned(userId);
                }
            } else {
                Intent intent = OtherPeopleHomePageActivity.getJumpIntent(getContext(), userId, myUserId);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sets the note text, shows the note and sets the avatar's gray state in one call, so each
     * inactivity branch updates all three together.
     */
    private void setLoginTimeView(TextView tv_tag, String tag, CircleImageView user_icon, boolean isGray) {
        tv_tag.setText(tag);
        tv_tag.setVisibility(View.VISIBLE);
        user_icon.setGray(isGray);
    }

    /**
     * Returns the first index whose uppercased first letter equals the section code, or -1 if none
     * matches or the list is empty.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnMemberRemoveListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Reference time, in the same unit as each member's login time, from which the inactivity gap
     * is computed.
     */
    private long currentTime;

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setOnBannedListener(OnBannedListener onBannedListener) {
        this.onBannedListener = onBannedListener;
    }

    public static class ViewHolder extends BaseViewHolder {
        TextView tvTag, tvName;
        ImageView iv_remove_member;
        CircleImageView iv_user_pic;
        TextView tv_me, tv_login_time, tv_user_tag;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View view) {
            iv_remove_member = view.findViewById(R.id.iv_remove_member);
            tvTag = (TextView) view.findViewById(R.id.tag);
            tvName = (TextView) view.findViewById(R.id.name);
            tv_me = (TextView) view.findViewById(R.id.tv_me);
            tv_login_time = (TextView) view.findViewById(R.id.tv_login_time);
            tv_user_tag = (TextView) view.findViewById(R.id.tv_user_tag);
            iv_user_pic = (CircleImageView) view.findViewById(R.id.iv_user_pic);
            iv_user_pic.setBorderWidth(0);
            // Widens the content row to the full screen width, as reported by the utility
            // library's ScreenUtils.
            LayoutUtils.setLayoutWidth(view.findViewById(R.id.ll_content), ScreenUtils.getScreenWidth());
        }
    }

    /**
     * Receives the member model and bound position when that row's remove button is tapped.
     */
    public interface OnMemberRemoveListener {
        void onRemoveClick(GroupMemberModel model, int position);
    }

    /**
     * Receives the user id of a tapped member in ban mode, but never the viewer's own id.
     */
    public interface OnBannedListener {
        void onUserBanned(String id);
    }
}
