/*
 * Lists users found by a judge search, where each row is a map with id, avatar, name, signature,
 * level icon and sex. The current keyword, set with setKeyword, decides how the name is drawn:
 * plain, or with the matched text highlighted in the main blue color through
 * TextUtil.matcherSearchTitle. Taps on a row's invite label are passed to the invite listener with
 * the row's user id and position.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesSearchAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Gets the user id and position of an invite tap; while it is null, the taps do nothing.
     */
    private OnDubClickListener inviteListener;
    /**
     * Starts empty, so names are drawn plain until a keyword is set. A null keyword is also
     * treated as empty by TextUtils.isEmpty.
     */
    private String keyword = "";

    public CompetitionJudgesSearchAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    public void setInviteListener(OnDubClickListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        // Sex defaults to "1" rather than to an empty string, so a row without it gets the girl
        // icon; any value other than "1" gets the boy icon.
        String sex = map.get("sex") == null ? "1" : map.get("sex").toString();

        if (TextUtils.isEmpty(keyword)) {
            viewHolder.nameText.setText(userName);
        } else {
            SpannableString title = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue),
                    userName,
                    keyword);
            viewHolder.nameText.setText(title);
        }

        GlobalUtil.imageLoad(viewHolder.avatar, "https://cdn.dubbing.example" + headPicture);
        // The avatar path and the level icon path are both appended to the same fixed host prefix.
        GlobalUtil.imageLoad(viewHolder.levelIcon, "https://cdn.dubbing.example" + levelIcon);

        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.nameText, R.mipmap.icon_sex_girl);
        } else {
            GeneralUtils.drawableRight(viewHolder.nameText, R.mipmap.icon_sex_boy);
        }

        // The signature line is hidden when empty and made visible again otherwise, since a holder
        // may show a different row later.
        if (TextUtils.isEmpty(signature)) {
            viewHolder.signText.setVisibility(View.GONE);
        } else {
            viewHolder.signText.setText(signature);
            viewHolder.signText.setVisibility(View.VISIBLE);
        }

        // userId and position are captured at bind time and handed to onInviteClick.
        viewHolder.inviteText.setOnClickListener(v -> onInviteClick(userId, position, v));
    }

    private void onInviteClick(String userId, int position, View v) {
        if (inviteListener != null) {
            inviteListener.onClick(userId, position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_judges_search_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView avatar;
        public ImageView levelIcon;
        public TextView nameText;
        public TextView signText;
        public TextView inviteText;

        public ViewHolder(ViewGroup root, int layoutRes) {
            super(root, layoutRes);
        }

        @Override
        public void onInitializeView(View root) {
            itemView = root;
            avatar = itemView.findViewById(R.id.iv_user_pic);
            levelIcon = itemView.findViewById(R.id.iv_user_level);
            nameText = itemView.findViewById(R.id.tv_user_name);
            signText = itemView.findViewById(R.id.tv_user_sign);
            inviteText = itemView.findViewById(R.id.tv_invite);
        }
    }
}
