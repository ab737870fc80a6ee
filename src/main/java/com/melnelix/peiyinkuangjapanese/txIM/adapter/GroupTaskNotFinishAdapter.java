/*
 * Shows the members of a group task as avatar-and-name cells and marks the cell of the signed-in
 * user with a tag. Each row is a map whose id comes from user_id or, failing that, create_id, and
 * tapping a row opens that user's home page. The signed-in user's id is read once at construction
 * and compared with the row id on every bind.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class GroupTaskNotFinishAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private String userId;

    public GroupTaskNotFinishAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
        // Cached once for the tag check, whereas the click handler reads the current id again on
        // every tap.
        userId = SettingUtil.getUserId();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder holder = (ViewHolder) baseViewHolder;
        Map<String, Object> map = mData.get(position);
        String icon, name;
        // This local shadows the field; it stays empty when neither id key is present, which also
        // makes the row's click do nothing.
        String userId = "";
        // Missing avatar or name keys fall back to empty strings.
        icon = map.containsKey("headPicture") ? map.get("headPicture").toString() : "";
        name = map.containsKey("userName") ? map.get("userName").toString() : "";
        if (map.containsKey("user_id")){
            userId = map.get("user_id").toString();
        }else if (map.containsKey("create_id")){
            userId = map.get("create_id").toString();
        }
        holder.tv_nickName.setText(name);
        GlobalUtil.imageLoad(holder.iv_user_pic, "https://media.example" + icon);

        if (userId.equals(this.userId)){
            holder.tv_tag.setVisibility(View.VISIBLE);
        }else {
            holder.tv_tag.setVisibility(View.GONE);
        }

        // Copied to a final local because userId is reassigned above and so cannot be captured by
        // the anonymous listener.
        final String rowUserId = userId;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home page for the row's id. It does
                // nothing when that id is empty.
                if (!TextUtils.isEmpty(rowUserId)) {
                    getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), rowUserId, SettingUtil.getUserId()));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_task_finish_gv);
    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView tv_nickName;
        public TextView tv_check;
        public TextView tv_tag;
        public CircleImageView iv_user_pic;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_user_pic = this.rootView.findViewById(R.id.iv_user_pic);
            tv_nickName = this.rootView.findViewById(R.id.tv_nickName);
            tv_tag = this.rootView.findViewById(R.id.tv_tag);
            tv_check = this.rootView.findViewById(R.id.tv_check);
            // The item layout's check label is never shown by this adapter.
            tv_check.setVisibility(View.GONE);
        }
    }
}
