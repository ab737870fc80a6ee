/*
 * Binds each judge map to a display-only row that shows a round avatar loaded from headPicture and
 * the userName, with rows created from item_competition_judges. It keeps no listeners or state
 * beyond the list given to the constructor.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public CompetitionJudgesRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Missing keys fall back to empty strings, so an absent name clears any text left over
        // from a recycled row.
        String headPicture = "";
        if (map.get("headPicture") != null) {
            headPicture = map.get("headPicture").toString();
        }
        String userName = "";
        if (map.get("userName") != null) {
            userName = map.get("userName").toString();
        }

        // headPicture is appended to a fixed host prefix, so with no picture path the prefix alone
        // is loaded.
        GlobalUtil.imageLoad(mHolder.iv_pic, "https://cdn.example" + headPicture);
        mHolder.tv_user_name.setText(userName);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_judges);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public TextView tv_user_name;
        public CircleImageView iv_pic;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;

            // The views are looked up once when the holder is created, not on every bind.
            iv_pic = rootView.findViewById(R.id.iv_pic);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
        }
    }
}
