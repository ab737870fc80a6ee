/*
 * Shows draft-box entries in a list, one row per map holding ruleName, ruleSex, userName, userId
 * and headPicture. getView recycles rows through a ViewHolder kept in the view tag, then fills in
 * the role name with a sex icon, the portrait and the user name. The change button is hidden when
 * isCanChange is set or when the row belongs to the logged-in user, whose id is read once in the
 * constructor. Otherwise a tap on it reports the row position to the listener given through
 * setListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class DraftsBoxCombineAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<Map<String, String>> dataList;
    private boolean isCanChange;
    private OnItemClickListener listener;
    /**
     * Id of the logged-in user, compared against each row's own userId to decide whether the
     * change button appears.
     */
    private String userId;

    public DraftsBoxCombineAdapter(Context context, List<Map<String, String>> dataList) {
        mContext = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        // Read once at construction and never refreshed by this adapter, so a later account switch
        // needs a new adapter.
        userId = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return (null == dataList) ? 0 : dataList.size();
    }


    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if rows are inserted or reordered.
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so the view lookups are
        // skipped.
        if (null != itemView) {
            holder = (ViewHolder) itemView.getTag();
        } else {
            // Inflated without a parent, and the holder is attached through the tag so later
            // recycling can find it.
            itemView = inflater.inflate(R.layout.item_drafts_box_combine_list, null, true);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        }
        Map<String, String> item = dataList.get(position);
        String ruleName = (item.get("ruleName") == null) ? "" : item.get("ruleName").toString();
        // A missing sex defaults to "0" and gets the boy icon; any other value, not just "1", gets
        // the girl icon.
        String ruleSex = (item.get("ruleSex") == null) ? "0" : item.get("ruleSex").toString();
        String userName = (item.get("userName") == null) ? "" : item.get("userName").toString();
        // This local shadows the userId field and holds the row owner's id.
        String userId = (item.get("userId") == null) ? "" : item.get("userId").toString();

        String headPicture = item.get("headPicture") == null ? "" : item.get("headPicture").toString();


        holder.tv_rule_name.setText(ruleName);
        GlobalUtil.imageLoadNoDisplay(holder.iv_portrait, "https://media.example" + headPicture);
        holder.tv_user_name.setText(userName);
        if ("0".equals(ruleSex)) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_sex_boy);
            // setCompoundDrawables does not size the drawable itself, so bounds from its intrinsic
            // minimum size are required or nothing is drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
            holder.tv_rule_name.setCompoundDrawables(null, null, drawable, null);//画在右边

        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_sex_girl);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
            holder.tv_rule_name.setCompoundDrawables(null, null, drawable, null);//画在右边
        }

        // When changing is allowed in bulk, the per-row button is hidden for every row.
        if (isCanChange) {
            holder.tv_rule_change.setVisibility(View.GONE);
        } else {
            // The field holds the current user and the local holds the row owner, so with current
            // user "12", a row owned by "12" hides the button and a row owned by "34" shows it.
            if (this.userId.equals(userId)) {
                holder.tv_rule_change.setVisibility(View.GONE);
            } else {
                holder.tv_rule_change.setVisibility(View.VISIBLE);
                holder.tv_rule_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so setListener may be called after
                        // rows are bound.
                        if (listener != null) {
                            listener.onClick(position);
                        }
                    }
                });
            }
        }


        return itemView;
    }

    public void setCanChange(boolean canChange) {
        isCanChange = canChange;
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the four child views of a row so getView does not search the layout on each bind.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_rule_name;
        public CircleImageView iv_portrait;
        public TextView tv_user_name;
        public TextView tv_rule_change;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_rule_name = (TextView) rootView.findViewById(R.id.tv_rule_name);
            iv_portrait = (CircleImageView) rootView.findViewById(R.id.iv_portrait);
            tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
            tv_rule_change = (TextView) rootView.findViewById(R.id.tv_rule_change);

        }
    }

}
