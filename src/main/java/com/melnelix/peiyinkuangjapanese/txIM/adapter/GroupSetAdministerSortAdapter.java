/*
 * Lists group members under letter headers, each with a selection mark driven by the member's
 * owner flag, plus an optional footer row after the members. selectData holds the user ids of
 * flagged members; the constructor, updateList and binding add ids for flagged members, and
 * setSelectState adds or removes according to the row's current flag. Members sharing a letter
 * must be adjacent, because header placement and member counts scan for the first and for
 * consecutive matches. Taps are forwarded with the member and its position to
 * OnMemberClickListener.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupSetAdministerSortAdapter extends RecyclerView.Adapter {
    /**
     * The footer type is only ever returned for index mData.size(), and only while a footer view
     * is set.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_CONTENT = 1;
    private LayoutInflater mInflater;

    private List<GroupMemberModel> mData;
    /**
     * User ids of selected members, kept free of duplicates by a contains check before every add.
     */
    private List<String> selectData;
    private View footerView;
    private OnMemberClickListener mOnItemClickListener;

    public GroupSetAdministerSortAdapter(Context context, List<GroupMemberModel> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        selectData = new ArrayList<>();
        addOwnerIds(data);
    }

    /**
     * Null data leaves the selection as it is; flagged members are added once each, and nothing is
     * ever removed here.
     */
    private void addOwnerIds(List<GroupMemberModel> data) {
        if (data == null) {
            return;
        }
        for (GroupMemberModel member : data) {
            if (member.isOnwer() && !selectData.contains(member.getUserId())) {
                selectData.add(member.getUserId());
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;
        TextView tvName;
        TextView tv_user_tag;
        ImageView iv_select;
        CircleImageView iv_user_pic;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * 获取相同的张数
     */
    private int getMemberCount(int position, String tag) {
        // Counts the run of consecutive members sharing tag from position onward; e.g. letters A,
        // A, B starting at 0 with tag A gives 2. It stops at the first differing letter, so a
        // letter split across the list is counted only up to the split.
        int count = 0;
        while (position < mData.size() && mData.get(position).getLetters().equals(tag)) {
            count++;
            position++;
        }
        return count;
    }

    /**
     * 根据当前位置获取分类的首字母的Char ascii值
     */
    private int getSectionForPosition(int position) {
        // Returns the first letter's char code as an int, e.g. 65 for "A".
        return mData.get(position).getLetters().charAt(0);
    }

    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the footer once it is set.
        return null == footerView ? mData.size() : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (footerView == null) {
            return TYPE_CONTENT;
        }

        if (position == mData.size()) {
            return TYPE_FOOTER;
        }

        return TYPE_CONTENT;
    }

    /**
     * 首字母所在值的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan returning the first index whose upper-cased leading letter equals section,
        // or -1 when none does.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 已选择项表集合
     */
    public List<String> getSelectData() {
        // Returns the adapter's own list object, so changes a caller makes to it change the
        // selection.
        return selectData;
    }

    public int getSelectDataSize() {
        return selectData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            return;
        }

        final ViewHolder viewHolder = (ViewHolder) holder;
        final GroupMemberModel member = mData.get(position);

        int section = getSectionForPosition(position);

        // A header shows only on the first member of its letter; e.g. for letters A, A, B,
        // position 0 shows "A  (2人)" and position 1 hides its tag.
        if (position == getPositionForSection(section)) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            int memberCount = getMemberCount(position, member.getLetters());
            viewHolder.tvTag.setText(member.getLetters() + "  (" + memberCount + "人)");
        } else {
            viewHolder.tvTag.setVisibility(View.GONE);
        }


        // Binding also adds owner ids to selectData, as the constructor and updateList do;
        // removal happens only in setSelectState.
        if (member.isOnwer()) {
            viewHolder.iv_select.setSelected(true);
            if (!selectData.contains(member.getUserId())) {
                selectData.add(member.getUserId());
            }
        } else {
            viewHolder.iv_select.setSelected(false);
        }

        viewHolder.tvName.setText(mData.get(position).getName());
        GlobalUtil.imageLoad(viewHolder.iv_user_pic,"https://media.example"+member.getHeadPicture());


        // State "2" reveals the tag that onCreateViewHolder labels 管理员 on every row.
        if ("2".equals(mData.get(position).getState())) {
            viewHolder.tv_user_tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_user_tag.setVisibility(View.GONE);
        }

        // The click listener is attached only when one is already set, so setting it later affects
        // only rows bound afterwards.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onMemberClick(member, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps the single footerView instance.
        if (footerView != null && viewType == TYPE_FOOTER) {
            return new FooterViewHolder(footerView);
        } else {
            View view = mInflater.inflate(R.layout.item_group_set_administer_list, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.tvTag = view.findViewById(R.id.tag);
            holder.tvName = view.findViewById(R.id.name);
            holder.tv_user_tag = (TextView) view.findViewById(R.id.tv_user_tag);
            holder.iv_select = view.findViewById(R.id.iv_select);
            holder.iv_user_pic = view.findViewById(R.id.iv_user_pic);
            holder.iv_user_pic.setBorderWidth(0);
            holder.tv_user_tag.setText("管理员");
            // Each content row is forced to the full screen width.
            int width = ScreenUtils.getScreenWidth();
            LayoutUtils.setLayoutWidth(view.findViewById(R.id.ll_content),width);
            return holder;
        }
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Announces the footer as inserted at index mData.size(), right after the last member.
        notifyItemInserted(mData.size());
    }

    public interface OnMemberClickListener {
        void onMemberClick(GroupMemberModel model, int position);
    }

    public void setOnItemClickListener(OnMemberClickListener onMemberClickListener) {
        this.mOnItemClickListener = onMemberClickListener;
    }

    public void setSelectState(int position) {
        // The flag is read, not toggled, so selectData follows whatever value the model holds at
        // the time of the call; the row is then rebound.
        boolean select = mData.get(position).isOnwer();
        LogUtil.e("更新选中状态","进来了" + select);
        if (select) {
            if (!selectData.contains(mData.get(position).getUserId())) {
                selectData.add(mData.get(position).getUserId());
                LogUtil.e("更新选中状态","添加");
            }
        } else {
            LogUtil.e("更新选中状态","取消选择");
            if (selectData.contains(mData.get(position).getUserId())) {
                selectData.remove(mData.get(position).getUserId());
                LogUtil.e("更新选中状态","移除");
            }
        }
        notifyItemChanged(position);
    }

    /*
     * 修改列表
     * */
    public void updateList(List<GroupMemberModel> memberList) {
        // The new list replaces the old one but selectData is kept, so ids from the previous list
        // stay selected and flagged members of the new list are added.
        this.mData = memberList;
        addOwnerIds(memberList);
        notifyDataSetChanged();
    }
}
