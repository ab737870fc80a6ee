/*
 * Binds a list of map records into round avatar images, showing at most seven of them. Each avatar
 * loads from a fixed media host joined to the record's "headPicture" path. Tapping an avatar opens
 * another user's home page, passing the record's "createId" and the signed-in user's id read from
 * SettingUtil.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class DynamicDetailPraiseListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Kept so the click handlers built in onBindBaseViewHolder can start the home-page activity.
     */
    private Context context;

    public DynamicDetailPraiseListAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
        this.context = context;
    }

    // Shows at most seven avatars.
    @Override
    public int getItemCount() {
        int count;
        if (mData == null) {
            count = 0;
        } else {
            // For example, 10 records give 7 cells, 3 records give 3, and a null list gives 0.
            count = mData.size() > 7 ? 7 : mData.size();
        }
        return count;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Position is always below getItemCount, so only the first seven records are ever read
        // here.
        Map<String, Object> map = mData.get(position);
        String headPicture = "";
        // A missing "headPicture" leaves the path empty, so the request goes to the bare host.
        if (map.get("headPicture") != null) headPicture = map.get("headPicture").toString();
        // Holders of any other type are left unbound.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            GlobalUtil.imageLoad(viewHolder.iv, "https://media.example" + headPicture);
            viewHolder.iv.setOnClickListener(v -> {
                // The id is read when the avatar is tapped, not when it is bound. A record without
                // "createId" opens the page with an empty id.
                String createId = "";
                if (map.get("createId") != null) createId = map.get("createId").toString();
                context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context,
                        createId, SettingUtil.getUserInfo(context).getUserId()));
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dynamic_praise_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView iv;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iv = rootView.findViewById(R.id.iv);
        }
    }
}
