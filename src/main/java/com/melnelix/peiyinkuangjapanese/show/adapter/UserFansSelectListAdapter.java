/*
 * Backs a list of users drawn in one of two row layouts, chosen for the whole list by the
 * showHeader flag rather than per row. With the flag on, rows use the fans layout and, when a
 * friend index is set, carry section labels at row 0 and at that index. With it off, rows reuse
 * the search adapter's user row with its follow control hidden. In both layouts a row tap reports
 * the row position to the CollectChangeListener, and an avatar tap opens that user's home page
 * along with the current user's id.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

public class UserFansSelectListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Chooses the row layout for every row at once; setFriendIndex also turns it on.
     */
    private boolean showHeader;
    private CollectChangeListener clickListener;
    /**
     * Position of the second section label; 0 means no labels at all, because the label branch
     * requires a non-zero index.
     */
    private int friendIndex = 0;

    public UserFansSelectListAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * Returns the same type for every position, so flipping showHeader changes all rows; the
     * setters notify nothing, so the caller must refresh the list afterwards for the new type to
     * be used.
     */
    @Override
    public int getItemViewType(int position) {
        if (showHeader) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setClickListener(CollectChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Sets the section boundary and forces the labelled layout in one call, so a later
     * setShowHeader(false) hides the labels again while the index is kept.
     */
    public void setFriendIndex(int index) {
        this.friendIndex = index;
        this.showHeader = true;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The holder class mirrors the view type from getItemViewType: type 0 builds MViewHolder
        // and type 1 builds SearchRcvAdapter.UserViewHolder.
        if (holder instanceof MViewHolder) {
            MViewHolder myholder = (MViewHolder) holder;
            Map<String, Object> map = mData.get(position);
            // Missing map keys become empty strings, so a row with no userId still binds and its
            // avatar tap passes an empty id to the home page.
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            String headPath = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String userId = map.get("userId") == null ? "" : map.get("userId").toString();
            myholder.nameText.setText(userName);
            GlobalUtil.imageLoad(myholder.headImage, "https://files.example" + headPath);

            // For example, with friendIndex 3, row 0 shows the first label, row 3 shows the
            // second, and rows 1, 2 and 4 onward hide the tag; hiding in the other branches
            // matters because recycled holders keep the visibility from their previous row.
            if (showHeader && friendIndex != 0) {
                if (position == 0) {
                    myholder.tagText.setText("本地最近会话");
                    myholder.tagText.setVisibility(View.VISIBLE);
                } else if (position == friendIndex) {
                    myholder.tagText.setText("关注我的好友");
                    myholder.tagText.setVisibility(View.VISIBLE);
                } else {
                    myholder.tagText.setVisibility(View.GONE);
                }
            } else {
                myholder.tagText.setVisibility(View.GONE);
            }
            // The listener field is read at tap time, so setting it after binding still works; the
            // position reported is the one captured when the row was bound.
            myholder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            });
            myholder.headImage.setOnClickListener(v -> openHomePage(userId, v));
        } else if (holder instanceof SearchRcvAdapter.UserViewHolder) {
            SearchRcvAdapter.UserViewHolder userViewHolder = (SearchRcvAdapter.UserViewHolder) holder;
            Map<String, Object> map = mData.get(position);
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            String searchUserID = map.get("userId") == null ? "" : map.get("userId").toString();
            // bindData fills the search row from the map first, then the follow control is hidden
            // and the name is set from userName.
            userViewHolder.bindData(map);
            userViewHolder.followText.setVisibility(View.GONE);
            userViewHolder.nameText.setText(userName);
            userViewHolder.rootView.setOnClickListener(v -> notifyItemClick(position, v));
            userViewHolder.avatar.setOnClickListener(v -> openSearchHomePage(searchUserID, v));
        }
    }

    private void openSearchHomePage(String searchUserID, View v) {
        OtherPeopleHomePageActivity.start(getContext(), searchUserID, SettingUtil.getUserId());
    }

    /**
     * Same contract as the fans-row tap: nothing happens while no listener is set.
     */
    private void notifyItemClick(int position, View view) {
        if (clickListener != null) {
            clickListener.onClick(position);
        }
    }

    private void openHomePage(String userId, View view) {
        OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId());
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Type 0 only arrives while showHeader was on when getItemViewType ran.
        if (viewType == 0) {
            return new MViewHolder(parent, R.layout.item_user_fans_list);
        } else {
            return new SearchRcvAdapter.UserViewHolder(parent, R.layout.item_user_follow);
        }

    }

    /**
     * Holds the fans row views; the fields are assigned in onInitializeView from the row root, and
     * tagText carries the section label.
     */
    public static class MViewHolder extends BaseViewHolder {

        public View root;
        public CircleImageView headImage;
        public TextView nameText;
        public TextView tagText;

        public MViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View pItemView) {
            root = pItemView;
            headImage = root.findViewById(R.id.iv_user_head);
            nameText = root.findViewById(R.id.tv_user_name);
            tagText = root.findViewById(R.id.tag);
        }
    }
}
