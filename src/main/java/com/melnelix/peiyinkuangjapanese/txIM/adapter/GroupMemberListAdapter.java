/*
 * Shows group members grouped by the first character of each member's letters value. The first row
 * of each group carries a header with the letter and the number of members in the group. Headers
 * come out right only when the list is sorted so that members with the same letters value sit next
 * to each other, because getMemberCount counts forward from the header row while the letters
 * string stays equal. Only the name and avatar are shown; the role, self, login-time and remove
 * views of the shared layout are hidden on each bind. Row taps go by position to an optional
 * listener.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;

/**
 * 按首字母分组显示的群成员列表
 */
@SuppressLint("WrongConstant")
public class GroupMemberListAdapter extends RcvBaseAdapter<GroupMemberModel> {


    private OnItemClickListener clickListener;

    public GroupMemberListAdapter(Context context, List<GroupMemberModel> dataList) {
        super(context, dataList);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Counts the run of consecutive items, starting at position, whose letters equal the given
     * string. Example: letters A, A, B with "A" from position 0 gives 2. Counting stops at the
     * first mismatch or at the end of the list.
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
     * Returns the first character as an int code, so 'A' gives 65. This lets it be compared
     * directly with the char read in getPositionForSection.
     */
    private int getSectionForPosition(int position) {
        return mData.get(position).getLetters().charAt(0);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new GroupMemberListAdapter.ViewHolder(parent, R.layout.item_group_member_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        int section = getSectionForPosition(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        GroupMemberModel model = mData.get(position);
        // A row shows the header only when it is the first index whose uppercased first letter
        // matches this row's section code.
        if (position == getPositionForSection(section)) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            int count = getMemberCount(position, model.getLetters());
            viewHolder.tvTag.setText(model.getLetters() + "  (" + count +"人)");
        } else {
            viewHolder.tvTag.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(mData.get(position).getName());

        GlobalUtil.imageLoad(viewHolder.iv_user_pic, model.getHeadPicture());

        // The shared layout holds views this list never uses. Each bind hides them and clears any
        // gray avatar left on a recycled view.
        viewHolder.tv_user_tag.setVisibility(View.GONE);
        viewHolder.tv_me.setVisibility(View.GONE);
        viewHolder.tv_login_time.setVisibility(View.GONE);
        viewHolder.iv_user_pic.setGray(false);
        viewHolder.iv_remove_member.setVisibility(View.GONE);

        // The position is captured at bind time, and the listener receives that value.
        viewHolder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(position);
            }
        });
    }

    /**
     * Scans the list in order and returns the first index whose letters, after uppercasing, start
     * with the given character code. Returns -1 when nothing matches, which includes an empty
     * list.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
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
            // Avatars are drawn with no border in this list.
            iv_user_pic.setBorderWidth(0);
            LayoutUtils.setLayoutWidth(view.findViewById(R.id.ll_content), ScreenUtils.getScreenWidth());
        }
    }
}
