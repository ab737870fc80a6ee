/*
 * Binds comment records, each a raw Map keyed by content, userName, createTime and headPicture,
 * into rows of the item_comment layout. The nested ViewHolder looks up the avatar, name, time and
 * content views once per row view. onBindBaseViewHolder then fills those views from the record at
 * the bound position, formatting the timestamp and loading the avatar from a remote path.
 */
package com.melnelix.peiyinkuangjapanese.elective.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends RcvBaseAdapter<Map> {

    public CommentAdapter(Context context, List<Map> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        CommentAdapter.ViewHolder viewHolder = (CommentAdapter.ViewHolder) baseHolder;
        Map map = mData.get(position);
        String comment = (String) map.get("content");
        String nickName = (String) map.get("userName");
        // createTime must be stored as a Long: a missing key or an Integer value makes this cast
        // throw.
        long creatTime = (long) map.get("createTime");
        String pic = (String) map.get("headPicture");
        viewHolder.userName.setText(nickName);
        viewHolder.contentText.setText(comment);
        // The value is read as epoch milliseconds and shown in the device's default time zone,
        // with a new formatter built for every bind.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = formatter.format(new Date(creatTime));
        viewHolder.timeText.setText(str);
        // The headPicture path is joined to the host with nothing between them, so it has to carry
        // its own leading slash.
        GlobalUtil.imageLoad(viewHolder.avatar, "https://media.example" + pic);

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int i) {
        return new ViewHolder(parent, R.layout.item_comment);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView avatar;
        public TextView userName;
        public TextView timeText;
        public TextView contentText;

        public ViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void onInitializeView(View convertView) {
            rootView = convertView;
            avatar = (CircleImageView) convertView.findViewById(R.id.iv);
            userName = rootView.findViewById(R.id.tv_user_name);
            timeText = rootView.findViewById(R.id.tv_time);
            contentText = rootView.findViewById(R.id.tv_content);
        }

    }
}
