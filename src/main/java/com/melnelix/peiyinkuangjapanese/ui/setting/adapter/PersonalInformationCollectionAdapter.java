/*
 * Binds a list of maps to rows that each show an entry's name and, when tapped, open
 * PersonalInformationDetailActivity for that entry. Each map is read by key: name for the label
 * and iden for the id passed on. ViewHolder inflates item_personal_information_collection and
 * keeps its TextView, which the adapter reads through getTvName.
 */
package com.melnelix.peiyinkuangjapanese.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.setting.activity.PersonalInformationDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class PersonalInformationCollectionAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public PersonalInformationCollectionAdapter(Context context, List<Map<String, Object>> lists) {
        super(context, lists);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_personal_information_collection);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = getItemData(position);
        // A missing or null name shows as empty text instead of the string "null".
        ViewHolder.getTvName(viewHolder).setText(map.get("name") == null ? "" : map.get("name").toString());
        // iden is read with 0 given as the default. The click listener set on this bind captures
        // that value and replaces any listener left from an earlier bind of the recycled view.
        int iden = GeneralUtils.getV(map, "iden", 0).intValue();
        viewHolder.itemView.setOnClickListener(v -> {
            PersonalInformationDetailActivity.start(getContext(), iden);
        });
    }

    public static class ViewHolder extends BaseViewHolder {
        private TextView tv_name;
        public ViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }
        @Override
        public void onInitializeView(View view) {
            tv_name = view.findViewById(R.id.tv_name);
        }

        static TextView getTvName(ViewHolder holder) {
            return holder.tv_name;
        }
    }
}
