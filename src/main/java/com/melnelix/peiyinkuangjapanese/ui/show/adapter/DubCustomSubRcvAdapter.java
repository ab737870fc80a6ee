/*
 * Lists subtitle sets available for custom dubbing, each row built from a map with headPicture,
 * userName, useCount, subTitleName, infoId and userId. The first row is drawn as a fixed entry
 * with the app logo and a flag, hiding the usage count and content block. Later rows show the
 * author's picture, usage count and content. A delete icon appears only on rows owned by the
 * current user, whose id is read once in the constructor. Row taps report infoId to an
 * OnBtnClickListener, and delete taps report infoId and position to an OnItemClickListener2.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import java.util.List;
import java.util.Map;

public class DubCustomSubRcvAdapter extends RcvBaseAdapter<Map> {

    private OnBtnClickListener clickListener;
    private OnItemClickListener2 clickListener2;
    /**
     * Id of the logged-in user, captured once, used to decide which rows can be deleted.
     */
    private String currUserId;

    public DubCustomSubRcvAdapter(Context context, List<Map> mData) {
        super(context, mData);
        currUserId = SettingUtil.getUserId();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        Map item = mData.get(position);

        String headPicture = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String useCount = item.get("useCount") == null ? "" : item.get("useCount").toString();
        String subTitleName = item.get("subTitleName") == null ? "" : item.get("subTitleName").toString();
        String infoId = item.get("infoId") == null ? "" : item.get("infoId").toString();
        // Every missing field becomes an empty string, so the concatenations and equals call below
        // never meet null.
        String userId = item.get("userId") == null ? "" : item.get("userId").toString();

        // Position 0 is always the special entry regardless of its map contents, apart from its
        // subtitle name, user name and delete icon.
        if (position == 0) {
            holder1.iv_pic.setImageResource(R.mipmap.logo);
            // INVISIBLE rather than GONE keeps the count's space so the row layout does not shift.
            holder1.tv_use_count.setVisibility(View.INVISIBLE);
            holder1.tv_flag.setVisibility(View.VISIBLE);
            holder1.ll_content.setVisibility(View.GONE);
        } else {
            GlobalUtil.imageLoad(holder1.iv_pic, "https://media.example" + headPicture);
            // A useCount of "15" displays as "15次使用", and a missing count shows only the suffix.
            holder1.tv_use_count.setText(useCount + "次使用");
            holder1.tv_use_count.setVisibility(View.VISIBLE);
            holder1.tv_flag.setVisibility(View.GONE);
            holder1.ll_content.setVisibility(View.VISIBLE);
        }

        // Visibility is set on both branches so a recycled row never keeps a delete icon from
        // another user's row.
        if (userId.equals(currUserId)) {
            holder1.iv_delete.setVisibility(View.VISIBLE);
            holder1.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener2 != null) {
                        // The position is the one captured when the row was bound, so it can lag
                        // behind the list if rows change without a rebind.
                        clickListener2.onClick(infoId, position);
                    }
                }
            });
        } else {
            holder1.iv_delete.setVisibility(View.GONE);
        }

        holder1.tv_sub_name.setText(subTitleName);
        holder1.tv_user_name.setText(userName);

        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Only the row's infoId is reported, not its position.
                    clickListener.onClick(infoId);
                }
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_custom_dub_sub);
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }

    /**
     * Holds the row's child views; they are looked up in onInitializeView from the layout passed
     * to the constructor.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_sub_name;
        public SelectableRoundedImageView iv_pic;

        public ImageView iv_delete;

        public TextView tv_user_name;
        public TextView tv_use_count;
        public TextView tv_flag;
        public LinearLayout ll_content;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            this.tv_sub_name = (TextView) rootView.findViewById(R.id.tv_sub_name);
            this.iv_pic = (SelectableRoundedImageView) this.rootView.findViewById(R.id.iv_pic);
            this.tv_user_name = (TextView) this.rootView.findViewById(R.id.tv_user_name);
            this.tv_use_count = (TextView) this.rootView.findViewById(R.id.tv_use_count);
            this.tv_flag = (TextView) this.rootView.findViewById(R.id.tv_flag);
            this.ll_content = (LinearLayout) this.rootView.findViewById(R.id.ll_content);
            this.iv_delete = (ImageView) this.rootView.findViewById(R.id.iv_delete);
        }
    }
}
