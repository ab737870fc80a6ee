/*
 * Shows comments for a video as a list. Each comment is a string-keyed map. setCommentData
 * rebuilds the shared mData list with any header rows first and the comments after them.
 * getItemViewType reads each map's "type" value to choose a row kind, and onCreateBaseViewHolder
 * and onBindBaseViewHolder build and fill the matching holder. Tapping a row, or the text of a
 * reply, goes through replyToComment, which either asks the user to log in or opens the hosting
 * activity's comment dialog. Tapping an avatar opens that user's home page, and a long press is
 * passed to commentActionListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.BedeckSelectListener;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentListAdapter2 extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Gets long presses, but only for comments with status 0. If this is null when a row is bound,
     * that row gets no long-click listener.
     */
    private BedeckSelectListener commentActionListener;
    /**
     * The view shown for rows of kind 21. It is wrapped as-is, so it must be set before such a row
     * is created.
     */
    private View noCommentView;
    /**
     * The view shown for rows of kind 20. Like noCommentView, it must be set before such a row is
     * created.
     */
    private View starCommentView;

    /**
     * Rows that setCommentData places ahead of the comments. getDataCount subtracts their count,
     * so this must be set before getDataCount runs on a non-null list.
     */
    private List<Map<String, Object>> headerData;

    public void setHeaderData(List<Map<String, Object>> headerData) {
        this.headerData = headerData;
    }

    private void onReplyClick(int commentStatus, int position, View v) {
        replyToComment(commentStatus, position, v);
    }

    private void onCommentClick(int commentStatus, int position, View v) {
        replyToComment(commentStatus, position, v);
    }

    private void openUserHomePage(String userId, View v) {
        String localUserId = SettingUtil.getUserId();
        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), userId, localUserId));
    }

    /**
     * Only status-0 comments reach the listener. True is returned for every status, so the long
     * press is always consumed.
     */
    private boolean onCommentLongClick(int commentStatus, String toUserId, String commentId, int position, View v) {

        if (commentStatus == 0) {
            commentActionListener.onLongClick(toUserId, commentId, position);
        }
        return true;
    }

    /**
     * Only status 0 leads anywhere. A missing or empty stored user id shows the login popup
     * anchored at v. Otherwise the row author's id and name, defaulting to "", go to the hosting
     * activity's dialog. The adapter's context must therefore be a UserDubVideoDetailActivity, or
     * the cast throws ClassCastException.
     */
    private void replyToComment(int commentStatus, int position, View v) {
        if (commentStatus == 0) {

            UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getContext());
            if (userInfo.getUserId() == null || "".equals(userInfo.getUserId())) {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
                loginPopupWindow.show(v);
                return;
            }

            Map<String, Object> data = mData.get(position);
            String userId = "";
            if (data.get("userId") != null) {
                userId = data.get("userId").toString();
            }
            String userName = "";
            if (data.get("userName") != null) {
                userName = data.get("userName").toString();
            }
            ((UserDubVideoDetailActivity) getContext()).showCommentDialog(userId, userName);
        }
    }

    /**
     * Counts comment rows only. For example, 2 header rows plus 5 comments make mData size 7, and
     * this returns 5.
     */
    public int getDataCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size() - headerData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Kind codes: 111 is the header and 222 is the footer. 20 and 21 mark maps whose "type" is
        // the star or no-comment marker. Any other row falls back to the base class.
        if (getHeader() != null && position == 0) {
            return 111;
        }
        if (getFooter() != null && position == getItemCount() - 1) {
            return 222;
        }
        // When a header exists, the list position is one ahead of the data index, so one is
        // subtracted before the map lookup.
        Map<String, Object> map = mData.get(position - (getHeader() == null ? 0 : 1));
        String type = "";
        if (map.get("type") != null) {
            type = map.get("type").toString();
        }
        if ("TYPE_STAR_COMMENT".equals(type)) {
            return 20;
        } else if ("TYPE_NO_COMMENT".equals(type)) {
            return 21;
        }
        return super.getItemViewType(position);
    }

    public CommentListAdapter2(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    public void setCommentActionListener(BedeckSelectListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public void setNoCommentView(View noCommentView) {
        this.noCommentView = noCommentView;
    }

    public void setStarCommentView(View starCommentView) {
        this.starCommentView = starCommentView;
    }

    /**
     * Replaces the contents of mData rather than the list itself, so the base class keeps the same
     * list reference. With no list yet, the call does nothing. Header rows always come first, then
     * dataList, then a full refresh.
     */
    public void setCommentData(List<Map<String, Object>> dataList) {
        if (mData == null) {
            return;
        }
        mData.clear();

        if (headerData != null) {
            mData.addAll(headerData);
        }
        mData.addAll(dataList);
        notifyDataSetChanged();

    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Rows of kinds 20 and 21 use NormalHolder and are shown exactly as supplied; only comment
        // rows are filled here.
        if (holder instanceof ViewHolder) {
            ViewHolder typeHolder = (ViewHolder) holder;
            Map<String, Object> map = mData.get(position);
            String headPicUrl = "";
            if (map.get("headPicture") != null) {
                headPicUrl = map.get("headPicture").toString();
            }
            long commentTime = 0L;
            if (map.get("createTime") != null) {
                // createTime must be a number of epoch milliseconds in text form, or parseLong
                // throws. If it is missing, the time shows as epoch 0.
                commentTime = Long.parseLong(map.get("createTime").toString());
            }
            String commentContent = "";
            if (map.get("commentText") != null) {
                commentContent = map.get("commentText").toString();
            }
            String fromUserName = "";
            if (map.get("userName") != null) {
                fromUserName = map.get("userName").toString();
            }
            String toUserName = "";
            if (map.get("replyUserName") != null) {
                toUserName = map.get("replyUserName").toString();
            }
            String toUserId = "";
            if (map.get("replyUserId") != null) {
                toUserId = map.get("replyUserId").toString();
            }
            String fromUserId = "";
            if (map.get("userId") != null) {
                fromUserId = map.get("userId").toString();
            }
            String commentId = "";
            if (map.get("commentId") != null) {
                commentId = map.get("commentId").toString();
            }
            int commentStatus = 0;
            if (map.get("commentStatus") != null) {
                // commentStatus and topIden are cast directly, so any value that is not an Integer
                // throws ClassCastException.
                commentStatus = (Integer) map.get("commentStatus");
            }
            int isTopCommentInt = 0;
            if (map.get("topIden") != null) {
                isTopCommentInt = (Integer) map.get("topIden");
            }
            String levelIcon = "";
            if (map.get("levelIcon") != null) {
                levelIcon = map.get("levelIcon").toString();
            }
            // sex defaults to "1", so a missing value shows the icon_sex_girl_big drawable. Any
            // value other than "1" shows the boy icon.
            String sex = "1";
            if (map.get("sex") != null) {
                sex = map.get("sex").toString();
            }
            String faceSurround = "";
            if (map.get("faceSurround") != null) {
                faceSurround = map.get("faceSurround").toString();
            }
            typeHolder.nameText.setText(fromUserName);
            typeHolder.timeText.setText(DateUtil.format(new Date(commentTime)));
            String finalUserId = fromUserId;
            if (sex.equals("1")) {
                GeneralUtils.drawableRight(typeHolder.nameText, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(typeHolder.nameText, R.mipmap.icon_sex_boy_big);
            }
            if (isTopCommentInt == 1) {
                typeHolder.stateText.setVisibility(View.VISIBLE);
            } else {
                typeHolder.stateText.setVisibility(View.INVISIBLE);
            }
            // Holders are recycled, so the click state left by a previous reply row is cleared
            // first. Only the reply branch below sets a click listener again.
            typeHolder.contentText.setOnClickListener(null);
            typeHolder.contentText.setClickable(false);
            // status 2: violating comment, shown with a link to the rules
            if (commentStatus == 2) {
                // Padding is 8dp at the sides and 5dp at top and bottom. For example, at density 3
                // that is 24px and 15px.
                int left = DensityUtil.dip2px(getContext(), 8f);
                int top = DensityUtil.dip2px(getContext(), 5f);
                typeHolder.contentText.setPadding(left, top, left, top);
                typeHolder.contentText.setBackgroundResource(R.drawable.bg_radius10_black_f5f6fa);
                GeneralUtils.drawableRight(typeHolder.contentText, R.mipmap.icon_level_question);
                // The rule phrase is appended after a space. Every match of it is then made
                // tappable, including any copy already inside commentContent. Each tap opens the
                // violation-rules prompt screen.
                SpannableString contentSpanStr = new SpannableString(commentContent + " 了解规则");
                String rule = "了解规则";
                //Compile the link text into an instance of Pattern
                Pattern p = Pattern.compile(rule);
                //Get to match p on this content
                Matcher m = p.matcher(contentSpanStr);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    contentSpanStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            BasePromptActivity.start(getContext(), R.layout.layout_comment_rule_on_violations, "违规评论规则说明");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // LinkMovementMethod lets the ClickableSpan receive taps inside the TextView.
                typeHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                typeHolder.contentText.setText(contentSpanStr);
            } else {
                // Undoes the padding, background and question icon that a recycled status-2 row
                // may have left.
                typeHolder.contentText.setPadding(0, 0, 0, 0);
                typeHolder.contentText.setBackgroundColor(Color.TRANSPARENT);
                typeHolder.contentText.setCompoundDrawables(null, null, null, null);
                String finalToUserId = toUserId;
                //If the comment is a reply, the reply to user needs to be displayed
                if (!"".equals(toUserName)) {
                    // The whole replied-to name is one span that opens that user's home page.
                    SpannableString toUserNameSpanStr = new SpannableString(toUserName);
                    toUserNameSpanStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), finalToUserId, SettingUtil.getUserId()));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                        }
                    }, 0, toUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Builds the reply text as a fixed prefix, then the tappable name, then ":"
                    // and the comment text. Starting from "" drops the text of the holder's
                    // previous use.
                    typeHolder.contentText.setText("");
                    typeHolder.contentText.append("回复");
                    typeHolder.contentText.append(toUserNameSpanStr);
                    typeHolder.contentText.append(":" + commentContent);
                    typeHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    int finalCommentStatus = commentStatus;
                    // Tapping the text outside the name span also leads to the reply dialog, just
                    // as a tap on the whole row does.
                    typeHolder.contentText.setOnClickListener(v -> {
                        onReplyClick(finalCommentStatus, position, v);
                    });
                } else {
                    typeHolder.contentText.setText(commentContent);
                }
            }
            ViewHolder.getHeadImage(typeHolder).loadAllImagesNoScheme(headPicUrl, levelIcon, faceSurround);
            // The lambdas need effectively final copies of the values that were reassigned above.
            int finalCommentStatus1 = commentStatus;
            String finalUserId1 = finalUserId;
            String finalCommentId = commentId;
            typeHolder.itemView.setOnClickListener(v -> {
                onCommentClick(finalCommentStatus1, position, v);
            });

            ViewHolder.getHeadImage(typeHolder).setOnClickListener(v -> {
                openUserHomePage(finalUserId1, v);
            });

            if (commentActionListener != null) {
                // The comment's author id is passed in the listener's toUserId slot.
                typeHolder.itemView.setOnLongClickListener(v ->
                        onCommentLongClick(finalCommentStatus1, finalUserId1, finalCommentId, position, v)
                );
            }
        }

    }

    /**
     * Kinds 111 and 222 are not handled here, so they reach the default comment layout unless the
     * base class intercepts them.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 20:
                return new NormalHolder(starCommentView);
            case 21:
                return new NormalHolder(noCommentView);
            default:
                return new ViewHolder(parent, R.layout.item_video_detail_comment_list);
        }
    }

    public void setCommentCallback(CommentCallback commentCallback) {
    }

    public static class NormalHolder extends BaseViewHolder {
        public NormalHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View itemView) {

        }
    }

    public static class ViewHolder extends BaseViewHolder {
        private PortraitPendantImageView headImage;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView stateText;
        public View itemView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            headImage = itemView.findViewById(R.id.ppv_head);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.timeText = itemView.findViewById(R.id.tv_time);
            this.contentText = itemView.findViewById(R.id.tv_content);
            this.stateText = itemView.findViewById(R.id.tv_state);
        }

        /**
         * Gives outer code access to the private avatar view.
         */
        static PortraitPendantImageView getHeadImage(ViewHolder viewHolder) {
            PortraitPendantImageView headImage = viewHolder.headImage;
            return headImage;
        }

    }

    public interface CommentCallback {
    }
}
