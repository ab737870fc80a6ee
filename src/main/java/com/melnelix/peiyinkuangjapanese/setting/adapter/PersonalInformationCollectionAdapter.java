/*
 * Binds a list of string-keyed maps to RecyclerView rows, one row per map, each showing that map's
 * "name" text. Tapping a row opens PersonalInformationDetailActivity with the iden value read from
 * the same map, so the list works as a menu into detail screens.
 */
package com.melnelix.peiyinkuangjapanese.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.setting.activity.PersonalInformationDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class PersonalInformationCollectionAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public PersonalInformationCollectionAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    private void openDetail(int iden, View v) {
        PersonalInformationDetailActivity.start(getContext(), iden);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map<String, Object> map = getItemData(position);
        // A missing or null "name" entry is shown as an empty string rather than the text "null".
        vh.getNameView().setText(map.get("name") == null ? "" : map.get("name").toString());
        int iden = GeneralUtils.getV(map, "iden", 0);
        // The iden is read on every bind and captured by the listener, so a recycled row view
        // opens the detail for the item it currently shows; openDetail does not use the View it
        // receives.
        vh.itemView.setOnClickListener(v -> openDetail(iden, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_personal_information_collection);
    }


    public static class ViewHolder extends BaseViewHolder {

        private TextView nameView;

        public ViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void onInitializeView(View view) {
            nameView = view.findViewById(R.id.tv_name);
        }

        private TextView getNameView() {
            return nameView;
        }
    }
}
