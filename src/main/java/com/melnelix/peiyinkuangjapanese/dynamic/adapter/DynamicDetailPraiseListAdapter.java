/*
 * Shows the avatars of users who liked a post, capped at seven, and tapping an avatar opens that
 * user's profile page. The picture URL and the profile target both come from the row's map.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class DynamicDetailPraiseListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Kept to start the profile activity, which also reads the stored user id.
     */
    private Context context;
    public DynamicDetailPraiseListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list is capped at seven items, so 10 likes show 7 avatars; a null list shows none.
        if (mData == null) {
            return 0;
        } else if (mData.size() > 7) {
            return 7;
        } else {
            return mData.size();
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int index) {
        Map<String,Object> dataBean = mData.get(index);
        // A missing headPicture leaves only the media host prefix as the URL.
        String pic = dataBean.get("headPicture") == null ? "" : dataBean.get("headPicture").toString();

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            GlobalUtil.imageLoad(viewHolder.avatarView, "https://media.example" +pic);
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Uses the map captured at bind time, so the tap opens the profile of the row
                  // that was bound.
                  openUserHomePage(dataBean,view);
                }
            });
        }
    }

    private void openUserHomePage(Map<String,Object> dataBean, View view) {
        // A missing createId is passed as an empty string; the current user's id is read from the
        // stored settings.
        final String customId  = dataBean.get("createId") == null? "" : dataBean.get("createId").toString();
        context.startActivity(OtherPeopleHomePageActivity.newIntent(context,customId,SettingUtil.getUserInfo(context).getUserId()));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dynamic_praise_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        /**
         * Found by R.id.iv in item_dynamic_praise_list.
         */
        public CircleImageView avatarView;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            avatarView = itemView.findViewById(R.id.iv);
        }

    }
}
