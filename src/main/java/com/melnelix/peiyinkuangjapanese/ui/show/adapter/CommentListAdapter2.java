/*
 * Binds a comment list whose rows are maps read by string keys. Rows whose "type" entry marks a
 * starred-comment or no-comment header reuse a view handed in through a setter, and every other
 * row inflates a comment item showing the name, time, gender icon, pinned marker, avatar and
 * content. The content has three forms: a boxed text with a rule link when commentStatus is 2, a
 * reply with a clickable target name, or plain text. setHeadList must come before setNormalData,
 * which puts those head rows first in mData; getDataSize later subtracts them.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener3;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentListAdapter2 extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * View type codes for the two special header rows, chosen by the row's "type" string in
     * getItemViewType.
     */
    private static final int TYPE_NO_COMMENT = 21;
    private static final int TYPE_STAR_COMMENT = 20;
    private OnItemClickListener3 longClickListener;
    /**
     * Supplied by setNoCommentView; every no-comment holder wraps this same view object.
     */
    private View noCommentView;
    private OnPraiseListener onPraiseListener;
    private View starCommentView;
    /**
     * Rows put ahead of the real comments by setNormalData and subtracted again by getDataSize.
     */
    private List<Map<String, Object>> headList;

    /**
     * 点赞的回调
     */
    public interface OnPraiseListener {
        void onPraise(int isPraise, String id);
    }

    public CommentListAdapter2(Context context) {
        super(context);
    }

    public CommentListAdapter2(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        // An attached header always occupies position 0, and an attached footer always occupies
        // the last position.
        if (getHeader() != null && position == 0) {
            return HEADER_TYPE;
        }
        // 有脚布局 且 位置为最后一个
        if (getFooter() != null && position == getItemCount() - 1) {
            return FOOT_TYPE;
        }

        // The data index shifts back by one when a header exists, so with a header, position 3
        // reads mData index 2; a row without a matching "type" string falls through to the base
        // adapter's type.
        Map<String, Object> dataMap = mData.get(position - (getHeader() == null ? 0 : 1));
        String type = dataMap.get("type") == null ? "" : dataMap.get("type").toString();
        if ("TYPE_STAR_COMMENT".equals(type)) {//高赞评论头布局
            return TYPE_STAR_COMMENT;
        }
        if ("TYPE_NO_COMMENT".equals(type)) {//空评论头布局
            return TYPE_NO_COMMENT;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Here the adapter position is used directly as the mData index, without the header
            // shift applied in getItemViewType.
            Map<String, Object> dataBean = mData.get(position);
            final String headIcon = dataBean.get("headPicture") == null ? "" : dataBean.get("headPicture").toString();
            // createTime is parsed as epoch milliseconds; a missing value becomes 0, and
            // non-numeric text makes Long.parseLong throw NumberFormatException.
            final long times = Long.parseLong(dataBean.get("createTime") == null ? "0" : dataBean.get("createTime").toString());
            final String commentText = dataBean.get("commentText") == null ? "" : dataBean.get("commentText").toString();
            final String userName = dataBean.get("userName") == null ? "" : dataBean.get("userName").toString();
            final String replyUserName = dataBean.get("replyUserName") == null ? "" : dataBean.get("replyUserName").toString();
            final String replyUserId = dataBean.get("replyUserId") == null ? "" : dataBean.get("replyUserId").toString();
            final String userId = dataBean.get("userId") == null ? "" : dataBean.get("userId").toString();
            final String commentId = dataBean.get("commentId") == null ? "" : dataBean.get("commentId").toString();
            // These casts need the map to hold an Integer; a missing key falls back to 0, which
            // counts as a normal comment below.
            final int commentStatus = dataBean.get("commentStatus") == null ? 0 : (int) dataBean.get("commentStatus");
            final int topIden = dataBean.get("topIden") == null ? 0 : (int) dataBean.get("topIden");
            final String levelIcon = dataBean.get("levelIcon") == null ? "" : dataBean.get("levelIcon").toString();
            // A missing sex defaults to "1", which shows the girl icon; any other value shows the
            // boy icon.
            final String sex = dataBean.get("sex") == null ? "1" : dataBean.get("sex").toString();
            final String faceSurround = dataBean.get("faceSurround") == null ? "" : dataBean.get("faceSurround").toString();
            viewHolder.tv_name.setText(userName);
            viewHolder.tv_time.setText(DateUtil.format(new Date(times)));
            if (sex.equals("1")) {
                GeneralUtils.drawableRight(viewHolder.tv_name, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(viewHolder.tv_name, R.mipmap.icon_sex_boy_big);
            }
            // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
            // between pinned and unpinned rows.
            if (topIden == 1) {
                viewHolder.tv_state.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_state.setVisibility(View.INVISIBLE);
            }
            // A recycled row must not keep another row's reply listener.
            viewHolder.tv_content.setOnClickListener(null);
            // Status 2 gets a padded rounded background and a question icon, and the rule phrase
            // is appended after a space to become a link.
            if (commentStatus == 2) {
                int padding_6 = DensityUtil.dip2px(getContext(), 8);
                int padding_4 = DensityUtil.dip2px(getContext(), 5);
                viewHolder.tv_content.setPadding(padding_6, padding_4, padding_6, padding_4);
                viewHolder.tv_content.setBackgroundResource(R.drawable.bg_radius10_black_f5f6fa);
                GeneralUtils.drawableRight(viewHolder.tv_content, R.mipmap.icon_level_question);
                String text = "了解规则";
                SpannableString spannable = new SpannableString(commentText + " " + text);
                // The phrase is compiled as a regex over the whole string, so every occurrence
                // becomes a link, including any inside the comment text itself; each one opens the
                // violation-rule page.
                Matcher m = Pattern.compile(text).matcher(spannable);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            BasePromptActivity.startWithLayout(getContext(), R.layout.layout_comment_rule_on_violations, "违规评论规则说明");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Without LinkMovementMethod, ClickableSpans draw but never receive taps.
                viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.tv_content.setText(spannable);
            } else {
                // Holders are recycled, so the padding, background and icon set for status 2 must
                // be reset here.
                viewHolder.tv_content.setPadding(0, 0, 0, 0);
                viewHolder.tv_content.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.tv_content.setCompoundDrawables(null, null, null, null);
                //如果有回复用户
                if (!"".equals(replyUserName)) {
                    // The span covers the whole replied name; tapping it opens that user's home
                    // page, passing the current user's id as the second argument.
                    SpannableString spannable = new SpannableString(replyUserName);
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // 点击进入个人主页
                            getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), replyUserId, SettingUtil.getUserId()));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                        }
                    }, 0, replyUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Clearing first matters because append adds to whatever text the recycled
                    // view held, giving "回复" + name + ":" + text.
                    viewHolder.tv_content.setText("");
                    viewHolder.tv_content.append("回复");
                    viewHolder.tv_content.append(spannable);
                    viewHolder.tv_content.append(":" + commentText);
                    viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                    // Setting a movement method makes the TextView clickable and it then takes the
                    // taps, so the content gets the same reply handler as the row.
                    viewHolder.tv_content.setOnClickListener(v -> setClickListener(commentStatus, position, v));
                } else {
                    // Plain text: no links, so taps reach rootView as on a fresh row.
                    viewHolder.tv_content.setMovementMethod(null);
                    viewHolder.tv_content.setClickable(false);
                    viewHolder.tv_content.setText(commentText);
                }
            }
            // 加载头像
            ViewHolder.getPpvHead(viewHolder).loadAllImagesNoScheme(headIcon, levelIcon, faceSurround);
            // The lambda captures the bind-time position, which setClickListener uses to re-read
            // the row.
            viewHolder.rootView.setOnClickListener(v -> setClickListener(commentStatus, position, v));
            ViewHolder.getPpvHead(viewHolder).setOnClickListener(v -> {
                // 进入用户主页
                //获取自己的userId
                String mUserId = SettingUtil.getUserId();
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), userId, mUserId));
            });
            if (longClickListener != null) {
                // Returning true consumes every long press, so no click follows it, but only
                // status-0 comments reach the listener. The listener is attached only if it was
                // set before this bind.
                viewHolder.rootView.setOnLongClickListener(v -> {
                    if (commentStatus == 0) {
                        longClickListener.onClick(userId, commentId, position);
                    }
                    return true;
                });
            }
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parentView, int viewType) {
        // Both special types wrap the single view given through the setters, so those views must
        // be set before such rows appear.
        switch (viewType) {
            case TYPE_STAR_COMMENT:
                return new NormalHolder(starCommentView);
            case TYPE_NO_COMMENT:
                return new NormalHolder(noCommentView);
            default:
                return new ViewHolder(parentView, R.layout.item_video_detail_comment_list);
        }
    }

    /**
     * Only status-0 comments react. A logged-in user opens the reply dialog for this row's author,
     * and anyone else sees the login popup anchored at the tapped view. The context is cast to
     * UserDubVideoDetailActivity, so the adapter must be built with that activity.
     */
    private void setClickListener(int commentStatus, int position, View v) {
        if (commentStatus == 0) {
            //先判断用户是否登录
            UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getAppContext());
            // Logged in means the stored user id is neither null nor empty.
            if (userInfo.getUserId() != null && !"".equals(userInfo.getUserId())) {
                Map<String, Object> dataBean = mData.get(position);
                String userIds = dataBean.get("userId") == null ? "" : dataBean.get("userId").toString();
                String userNames = dataBean.get("userName") == null ? "" : dataBean.get("userName").toString();
                ((UserDubVideoDetailActivity) getContext()).showCommentDialog(userIds, userNames);
            } else {
                new LoginPopupWindow(getContext()).show(v);
            }
        }
    }

    /**
     * @return 真实数据的size
     */
    public int getDataSize() {
        if (mData == null) {
            return 0;
        }
        // Subtracts the prepended head rows; for example, 12 rows with 2 head entries gives 10
        // real comments.
        return mData.size() - headList.size();
    }

    /**
     * Replaces the contents in place without calling notifyDataSetChanged, so the caller must
     * refresh the list; it does nothing while mData is null.
     */
    public void setAllData(List<Map<String, Object>> data) {
        if (mData != null) {
            mData.clear();
            mData.addAll(data);
        }
    }

    public void setHeadList(List<Map<String, Object>> headList) {
        // Takes effect only on the next setNormalData call.
        this.headList = headList;
    }

    public void setLongClickListener(OnItemClickListener3 listener) {
        this.longClickListener = listener;
    }

    public void setNoCommentView(View view) {
        this.noCommentView = view;
    }

    /**
     * Rebuilds mData as head rows followed by data, then refreshes the whole list; a null headList
     * just skips the head part.
     */
    public void setNormalData(List<Map<String, Object>> data) {
        if (mData != null) {
            mData.clear();
            //头部list不为空时加载头部list
            if (headList != null) {
                mData.addAll(headList);
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setOnPraiseListener(OnPraiseListener listener) {
        this.onPraiseListener = listener;
    }

    public void setStarCommentView(View view) {
        this.starCommentView = view;
    }

    /**
     * Holder for the prebuilt header views; there is nothing to look up or bind.
     */
    public static class NormalHolder extends BaseViewHolder {
        public NormalHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View convertView) {
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        private PortraitPendantImageView ppv_head;
        public View rootView;
        public TextView tv_content;
        public TextView tv_name;
        public TextView tv_state;
        public TextView tv_time;

        public ViewHolder(ViewGroup vg, int layoutID) {
            super(vg, layoutID);
        }

        @Override
        public void onInitializeView(View convertView) {
            this.rootView = convertView;
            this.ppv_head = rootView.findViewById(R.id.ppv_head);
            this.tv_name = this.rootView.findViewById(R.id.tv_name);
            this.tv_time = this.rootView.findViewById(R.id.tv_time);
            this.tv_content = this.rootView.findViewById(R.id.tv_content);
            this.tv_state = this.rootView.findViewById(R.id.tv_state);
        }

        /**
         * Static accessor because ppv_head is private while the adapter binds and listens on it.
         */
        static PortraitPendantImageView getPpvHead(ViewHolder holder) {
            return holder.ppv_head;
        }
    }
}
