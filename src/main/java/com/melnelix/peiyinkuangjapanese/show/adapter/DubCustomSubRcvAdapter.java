/*
 * Lists dubbing subtitle sets as cards of the item_custom_dub_sub layout, reading each entry's
 * fields from a map with empty-string defaults. The first row is drawn as a fixed logo card
 * without a use count or content. Later rows show the author's avatar, name and use count. Rows
 * written by the logged-in user get a delete icon whose taps send the entry's infoId and position
 * to OnDubClickListener. Tapping any row sends its infoId to OnSubItemClickListener, and
 * ViewHolder caches the card's views.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import callback.OnSubItemClickListener;
import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

/**
* <p>描述：配音字幕RcviewAdapter</p>
*/
public class DubCustomSubRcvAdapter extends RcvBaseAdapter<Map> {

    /**
     * Logged-in user id, read once when the adapter is created; a later change of login is not
     * seen by this adapter.
     */
    private String currentUserId = SettingUtil.getUserId();

    /**
     * Both listeners are optional and null-checked when a tap happens, so they can be set after
     * binding.
     */
    private OnSubItemClickListener itemClickListener;
    private OnDubClickListener deleteListener;

    /**
     * 创建配音字幕RcvAdapter
     * @param context 上下文
     * @param data 数据
     */
    public DubCustomSubRcvAdapter(Context context, List<Map> data) {
        super(context, data);
    }

    public void setItemClickListener(OnSubItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setDeleteListener(OnDubClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map map = mData.get(position);

        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String useCount = map.get("useCount") == null ? "" : map.get("useCount").toString();
        String subTitleName = map.get("subTitleName") == null ? "" : map.get("subTitleName").toString();
        final String infoId = map.get("infoId") == null ? "" : map.get("infoId").toString();
        final String userId = map.get("userId") == null ? "" : map.get("userId").toString();

        // Row 0 ignores its map's picture and use count: it shows the logo, hides the use count
        // with INVISIBLE so its space is kept, shows the flag and hides the content layout.
        if (position == 0) {
            viewHolder.picImage.setImageResource(R.mipmap.logo);
            viewHolder.useCountText.setVisibility(View.INVISIBLE);
            viewHolder.flagText.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.GONE);
        }
        else {

            // headPicture is a path joined to a fixed host prefix to form the avatar's address.
            GlobalUtil.imageLoad(viewHolder.picImage, "https://media.example" + headPicture);
            // e.g. a useCount of 12 is shown as "12次使用".
            viewHolder.useCountText.setText(useCount + "次使用");
            viewHolder.useCountText.setVisibility(View.VISIBLE);
            viewHolder.flagText.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
        }

        // 如果字幕作者是当前登录者
        if (userId.equals(currentUserId)) {
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position captured at bind time along with the entry's infoId.
                    if (deleteListener != null) deleteListener.onClick(infoId, position);
                }
            });
        } else {
            // A hidden icon keeps any earlier click listener, but a GONE view receives no taps.
            viewHolder.deleteImage.setVisibility(View.GONE);
        }

        viewHolder.subNameText.setText(subTitleName);
        viewHolder.userNameText.setText(userName);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onClick(infoId);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_custom_dub_sub);
    }

    /**
     *视图item的Holder
     */
    public static class ViewHolder extends BaseViewHolder {

        /**
         * Public so the adapter sets these views directly once onInitializeView has filled them.
         */
        public TextView subNameText;
        public SelectableRoundedImageView picImage;
        public TextView userNameText;
        public TextView useCountText;
        public TextView flagText;
        public ImageView deleteImage;
        public LinearLayout contentLayout;

        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // rootView is kept so the adapter can attach the whole-row click handler to it.
            this.rootView = itemView;
            subNameText = (TextView) itemView.findViewById(R.id.tv_sub_name);
            picImage = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_pic);
            userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
            useCountText = (TextView) rootView.findViewById(R.id.tv_use_count);
            flagText = (TextView) rootView.findViewById(R.id.tv_flag);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
            deleteImage = (ImageView) rootView.findViewById(R.id.iv_delete);
        }
    }
}
