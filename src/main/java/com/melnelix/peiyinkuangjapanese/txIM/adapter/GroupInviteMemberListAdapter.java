/*
 * Lists candidate members for a group invite. Each row has an avatar, a name and an invite button
 * whose label and selected state show whether the member was already invited. setBatch switches
 * between two modes. In normal mode a row tap opens the member's home page. In batch mode a row
 * tap toggles the member's select flag and adds the entity to, or removes it from, a shared set.
 * Invite taps and selection-count changes go to one optional listener, which the host can pair
 * with getPositionSet to act on the chosen members.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.InviteMemberEntity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 邀请成员适配器
 */
public class GroupInviteMemberListAdapter extends RcvBaseAdapter<InviteMemberEntity> {

    /**
     * In batch mode the selection marks are shown, and a row tap toggles selection instead of
     * opening the profile.
     */
    private boolean isBatch = false;
    /**
     * Holds the entities themselves, not indices, so membership follows InviteMemberEntity's
     * equals and hashCode. Every entity added here also has its select flag set to true.
     */
    private Set<InviteMemberEntity> positionSet = new HashSet<>();
    private OnInviteClickListener onInviteClickListener;

    public GroupInviteMemberListAdapter(Context context, List<InviteMemberEntity> dataList) {
        super(context, dataList);
    }

    /**
     * Returns the live set, so callers see later toggles and the clear done by setBatch(true).
     */
    public Set<InviteMemberEntity> getPositionSet() {
        return positionSet;
    }

    public boolean isBatch() {
        return isBatch;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_group_invite_member);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder weakHolder, int position) {
        ViewHolder holder = (ViewHolder) weakHolder;
        InviteMemberEntity member = mData.get(position);
        // Outside batch mode, a leftover select flag on the entity is reset. This stops the mark
        // from reappearing when batch mode is turned on again.
        if (isBatch) {
            holder.iv_select.setSelected(member.isSelect());
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            if (member.isSelect()) {
                mData.get(position).setSelect(false);
            }
            holder.iv_select.setVisibility(View.GONE);
        }
        if(member.isInvite()) {
            holder.tv_add.setText("已邀请");
            holder.tv_add.setSelected(true);
        } else {
            holder.tv_add.setText("邀请TA");
            holder.tv_add.setSelected(false);
        }
        holder.tv_name.setText(member.getCreateUserName());
        GlobalUtil.imageLoadNoDefault(holder.iv_header, "https://media.example" + member.getHeadPicture());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entity is fetched again by the position captured at bind time, so the toggle
                // and notifyItemChanged act on that same row.
                if (isBatch) {
                    InviteMemberEntity member = mData.get(position);
                    member.setSelect(!member.isSelect());
                    if (member.isSelect()) {
                        positionSet.add(member);
                    } else {
                        positionSet.remove(member);
                    }
                    notifyItemChanged(position);
                } else {
                    getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), member.getCreateId()+"",SettingUtil.getUserId()));
                }
                // Fires after every row tap, in both modes. Outside batch mode the reported count
                // is whatever the set already holds.
                if(onInviteClickListener != null) {
                    onInviteClickListener.onSelectionCountChanged(positionSet.size());
                }
            }
        });
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A member already invited only gets a toast. Otherwise the listener receives the
                // position and the member's creator id as a string.
                if(member.isInvite()) {
                    ToastUtil.showToastCenter("\uD83D\uDE04 今日已邀请过TA了");
                } else {
                    if(onInviteClickListener != null) {
                        onInviteClickListener.onClick(position, String.valueOf(member.getCreateId()));
                    }
                }
            }
        });
    }



    /**
     * Turning batch mode on clears every earlier selection, both the entity flags and the set, so
     * each batch starts empty. Turning it off leaves the set as it is, and the full rebind hides
     * the marks.
     */
    public void setBatch(boolean batch) {
        isBatch = batch;
        if (batch) {
            for (InviteMemberEntity member : positionSet) {
                member.setSelect(false);
            }
            positionSet.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 内部类，封装item ,便于复用convertView
     */
    private static class ViewHolder extends BaseViewHolder {
        private View rootView;
        private SelectableRoundedImageView iv_header;
        private TextView tv_name;
        private TextView tv_add;
        private ImageView iv_select;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_header = rootView.findViewById(R.id.iv_header);
            tv_name = this.rootView.findViewById(R.id.tv_name);
            tv_add = this.rootView.findViewById(R.id.tv_add);
            iv_select = this.rootView.findViewById(R.id.iv_select);
            // Forces the content row to the full screen width.
            LayoutUtils.setLayoutWidth((LinearLayout) this.rootView.findViewById(R.id.ll_content), ScreenUtils.getScreenWidth());
        }
    }

    /**
     * 设置点击事件接口
     */
    public interface OnInviteClickListener {
        void onClick(int position, String id);
        void onSelectionCountChanged(int count);
    }

    public void setOnInviteClickListener(OnInviteClickListener onInviteClickListener) {
        this.onInviteClickListener = onInviteClickListener;
    }

}
