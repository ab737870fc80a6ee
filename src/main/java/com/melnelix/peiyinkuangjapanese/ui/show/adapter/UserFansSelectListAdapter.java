/*
 * Binds a list of user maps for picking a user, in one of two modes set by isHasLocal for the
 * whole list. Local mode shows the item_user_fans_list row with section labels. Otherwise each row
 * uses the follow row shared with SearchRcvAdapter, with its follow button hidden. The view type
 * is read from the flag alone, so every row gets the same holder type. Row taps report the
 * position to the registered OnItemClickListener, and avatar taps open that user's home page.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class UserFansSelectListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * View types; getItemViewType picks one for all rows, never per position.
     */
    private static final int TYPE_LOCAL = 0;
    private static final int TYPE_FANS = 1;
    private OnItemClickListener clickListener;
    /**
     * True when the list starts with local rows; set by setLocalData or setHasLocal.
     */
    private boolean isHasLocal;
    /**
     * Count of leading local rows; the second section label goes on the row at this index. Zero
     * means no labels are shown, even in local mode.
     */
    private int localSize = 0;

    public UserFansSelectListAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // Same type for every position: after setLocalData(3), all rows, local and fans alike, use
        // MViewHolder.
        return isHasLocal ? TYPE_LOCAL : TYPE_FANS;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof MViewHolder) {
            MViewHolder viewHolder = (MViewHolder) holder;
            Map<String, Object> objectMap = mData.get(position);
            // Missing keys become empty strings, so the image URL becomes the bare host prefix and
            // an avatar tap passes an empty id.
            String userName = objectMap.get("userName") == null ? "" : objectMap.get("userName").toString();
            String headPicture = objectMap.get("headPicture") == null ? "" : objectMap.get("headPicture").toString();
            String userId = objectMap.get("userId") == null ? "" : objectMap.get("userId").toString();
            viewHolder.tv_user_name.setText(userName);
            GlobalUtil.imageLoad(viewHolder.iv_user_head, "https://media.app.example" + headPicture);

            // Labels mark section starts only when local rows exist. With localSize 3, row 0 gets
            // the first label, row 3 the second, and rows 1, 2, 4 and later hide the tag. Hiding
            // the tag in every other branch matters because recycled holders may still show a
            // label from an earlier row.
            if (isHasLocal && localSize != 0) {
                if (position == 0) {
                    viewHolder.tag.setText("本地最近会话");
                    viewHolder.tag.setVisibility(View.VISIBLE);
                } else if (position == localSize) {
                    viewHolder.tag.setText("关注我的好友");
                    viewHolder.tag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tag.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tag.setVisibility(View.GONE);
            }

            // Reports the position captured at bind time; it is not read again from the holder
            // when the row is tapped.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            });

            // Opens the tapped user's home page and passes the current user's id from SettingUtil
            // along with it.
            viewHolder.iv_user_head.setOnClickListener(v -> OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId()));
        } else if (holder instanceof SearchRcvAdapter.UserViewHolder) {
            // Non-local mode: the shared holder fills itself from the map, then the follow button
            // is hidden and the name is set again from userName.
            SearchRcvAdapter.UserViewHolder viewHolder = (SearchRcvAdapter.UserViewHolder) holder;
            Map<String, Object> objectMap = mData.get(position);
            String userName = objectMap.get("userName") == null ? "" : objectMap.get("userName").toString();
            String userId = objectMap.get("userId") == null ? "" : objectMap.get("userId").toString();
            viewHolder.setData(objectMap);
            viewHolder.tv_follow.setVisibility(View.GONE);
            viewHolder.tv_user_name.setText(userName);
            viewHolder.rootView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(position);
                }
            });
            viewHolder.ppv_head.setOnClickListener(v -> OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId()));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder holder;
        // Layout follows the view type: local mode gets the labelled fans row, and any other type
        // gets the follow row.
        if (viewType == TYPE_LOCAL) {
            holder = new MViewHolder(viewGroup, R.layout.item_user_fans_list);
        } else {
            holder = new SearchRcvAdapter.UserViewHolder(viewGroup, R.layout.item_user_follow);
        }
        return holder;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only flips the mode; localSize keeps its old value, so labels appear only if it was set to a
     * non-zero value earlier.
     */
    public void setHasLocal(boolean hasLocal) {
        isHasLocal = hasLocal;
    }

    /**
     * Turns on local mode and records how many leading rows are local, which positions the second
     * section label.
     */
    public void setLocalData(int localSize) {
        this.localSize = localSize;
        this.isHasLocal = true;
    }

    /**
     * Holds the avatar, name and section tag views found in onInitializeView; rootView is the
     * whole row and takes row taps.
     */
    public static class MViewHolder extends BaseViewHolder {

        public CircleImageView iv_user_head;
        public TextView tv_user_name;
        public View rootView;
        public TextView tag;

        public MViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_user_head = itemView.findViewById(R.id.iv_user_head);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tag = rootView.findViewById(R.id.tag);
        }
    }
}
