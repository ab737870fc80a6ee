/*
 * Shows a list of judges, where each row is a map whose headPicture and userName values fill an
 * avatar and a name label. onBindBaseViewHolder reads both with empty-string defaults and appends
 * the picture path to a fixed host prefix before loading it; the rows have no click handling.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public CompetitionJudgesRcvAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        // Missing keys become empty strings, so an absent name shows a blank label and an absent
        // picture gives an address made of the prefix alone.
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();

        GlobalUtil.imageLoad(viewHolder.avatar, "https://cdn.dubbing.example" + headPicture);

        viewHolder.userNameText.setText(userName);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_judges);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView avatar;
        public TextView userNameText;

        public ViewHolder(ViewGroup root, int layoutRes) {
            super(root, layoutRes);
        }

        @Override
        public void onInitializeView(View root) {
            // Views are looked up once per holder, so binding only has to set their contents.
            itemView = root;
            avatar = itemView.findViewById(R.id.iv_pic);
            userNameText = itemView.findViewById(R.id.tv_user_name);
        }
    }
}
