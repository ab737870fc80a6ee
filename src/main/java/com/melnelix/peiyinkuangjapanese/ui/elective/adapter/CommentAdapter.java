/*
 * Shows comment rows, each held as an untyped map, in the item_comment layout of an RcvBaseAdapter
 * list. onCreateBaseViewHolder builds a ViewHolder, and its onInitializeView looks up the avatar,
 * name, time and content views. onBindBaseViewHolder reads the map at the position, fills the two
 * text views, turns the millisecond timestamp into a date string and loads the avatar from the
 * media host.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

//评论list适配器
public class CommentAdapter extends RcvBaseAdapter<Map> {

    public CommentAdapter(Context pContext, List pData) {
        super(pContext, pData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder vh, int position)
    {

        ViewHolder viewHolder=(ViewHolder)vh;

        Map map=mData.get(position);

        String content=(String) map.get("content");

        String userName=(String) map.get("userName");

        // Each map must hold createTime as a non-null Long, because the cast and the unboxing into
        // a long fail on anything else.
        long createTime=(Long) map.get("createTime");

        String headPicture=(String) map.get("headPicture");

        viewHolder.tv_user_name.setText(userName);

        viewHolder.tv_content.setText(content);

        // A new formatter is built on each bind and uses the device's default time zone, so a
        // createTime of 0 shows as 1970-01-01 00:00:00 only on a UTC device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date(createTime));

        viewHolder.tv_time.setText(time);

        // The avatar URL is the media host with headPicture appended exactly as it is stored in
        // the map.
        GlobalUtil.imageLoad(viewHolder.iv,"https://media.example"+headPicture);

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup pParent, int pViewType) {

        return new ViewHolder(pParent,R.layout.item_comment);
    }


    public static class ViewHolder extends BaseViewHolder{

        public CircleImageView iv;
        public TextView tv_user_name;
        public TextView tv_time;
        public TextView tv_content;
        public View rootView;
        public ViewHolder(ViewGroup pParent, int pLayoutRes) {
            super(pParent, pLayoutRes);
        }

        /**
         * Until this runs, the view fields stay null, so binding relies on it having been called
         * for the holder.
         */
        @Override
        public void onInitializeView(View itemView)
        {
            rootView= itemView;

            iv=rootView.findViewById(R.id.iv);
            tv_user_name=rootView.findViewById(R.id.tv_user_name);
            tv_time=rootView.findViewById(R.id.tv_time);
            tv_content=rootView.findViewById(R.id.tv_content);

        }
    }

}
