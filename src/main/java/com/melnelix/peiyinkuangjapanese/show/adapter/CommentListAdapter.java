/*
 * Renders comment rows from maps and handles their taps and the praise toggle. Binding shows the
 * author, time, level and sex icons and a state label, then picks one of three content styles: a
 * notice with a clickable rules link when comment_status is 2, a "回复" reply with a clickable
 * replied-user name, or plain text. Row taps and reply-text taps open the host activity's comment
 * dialog, but only for status 0 and only when someone is logged in. Praise-area taps and long
 * presses go to listeners set through the setters, again only for status 0. updatePraise flips a
 * row's praise flag and count in its map and redraws the bound holder directly.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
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
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.BedeckSelectListener;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论列表
 */

public class CommentListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Receives praise-area taps; the praise click listener is attached only if this was set before
     * the row was bound.
     */
    private ReplyListener replyListener;
    /**
     * Receives long presses as user id, comment id and position; it is attached only if it was
     * non-null at bind time.
     */
    private BedeckSelectListener longClickListener;

    public CommentListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_detail_comment_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        // A missing create_time becomes 0, so the shown time is the epoch.
        long time = Long.parseLong(map.get("create_time") == null ? "0" : map.get("create_time").toString());
        String content = map.get("comment_text") == null ? "" : map.get("comment_text").toString();
        String name = map.get("userName") == null ? "" : map.get("userName").toString();
        String replyUserName = map.get("reply_user_name") == null ? "" : map.get("reply_user_name").toString();
        String replyUserId = map.get("reply_user_id") == null ? "" : map.get("reply_user_id").toString();
        String userId = map.get("user_id") == null ? "" : map.get("user_id").toString();
        String commentId = map.get("comment_id") == null ? "" : map.get("comment_id").toString();
        String isPraise = map.get("isPraise") == null ? "0" : map.get("isPraise").toString();
        // These values are cast straight to int, so the map must hold Integer objects under these
        // keys; a missing key becomes 0.
        int praiseCount = map.get("praise_count") == null ? 0 : (int) map.get("praise_count");
        int commentStatus = map.get("comment_status") == null ? 0 : (int) map.get("comment_status");
        int topIden = map.get("topIden") == null ? 0 : (int) map.get("topIden");
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String sex = map.get("sex") == null ? "1" : map.get("sex").toString();
        holder1.nameText.setText(name);
        holder1.timeText.setText(DateUtil.format(new Date(time)));
        GlobalUtil.imageLoadNoDefault(holder1.levelIcon, "https://media.example" + levelIcon);
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder1.nameText, R.mipmap.icon_sex_girl_big);
        } else {
            GeneralUtils.drawableRight(holder1.nameText, R.mipmap.icon_sex_boy_big);
        }


        // Only topIden 1 shows the state label. INVISIBLE rather than GONE keeps the label's
        // space, so the row layout does not shift.
        if (topIden == 1) {
            holder1.stateText.setVisibility(View.VISIBLE);
        } else {
            holder1.stateText.setVisibility(View.INVISIBLE);
        }
        // A recycled row must not keep another row's reply listener.
        holder1.contentText.setOnClickListener(null);
        // Status 2 gets the boxed style: 8 dp side padding and 5 dp vertical padding, a rounded
        // gray background and a question icon on the right.
        if (commentStatus == 2) {
            int paddingX = DensityUtil.dip2px(getContext(), 8f);
            int paddingY = DensityUtil.dip2px(getContext(), 5f);
            holder1.contentText.setPadding(paddingX, paddingY, paddingX, paddingY);
            holder1.contentText.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
            GeneralUtils.drawableRight(holder1.contentText, R.mipmap.icon_level_question);
            String epEmpty = " ";
            String epAnswer = "了解规则";
            // A space and the link text are appended to the content, and the regex makes every
            // occurrence of the link text clickable, including any inside the comment itself.
            // Example: content "abc" gives "abc 了解规则", and the span covers indices 4 to 8.
            SpannableString epContent = new SpannableString(content + epEmpty + epAnswer);
            Pattern p = Pattern.compile(epAnswer);
            Matcher m = p.matcher(epContent);
            while (m.find()) {
                final int epContentAnswerStart = m.start();
                final int epContentAnswerEnd = m.end();
                epContent.setSpan(new ClickableSpan() {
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
                }, epContentAnswerStart, epContentAnswerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            holder1.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder1.contentText.setText(epContent);
        } else {
            // Any other status undoes the padding, background and icon that a recycled notice row
            // may still carry.
            holder1.contentText.setPadding(0, 0, 0, 0);
            holder1.contentText.setBackgroundColor(Color.TRANSPARENT);
            holder1.contentText.setCompoundDrawables(null, null, null, null);
            // A reply is built as "回复", then the clickable name, then ":" and the content.
            // Example: name "ab" and content "hi" give "回复ab:hi", and only "ab" opens the replied
            // user's home page.
            if (!"".equals(replyUserName)) {
                SpannableString spannableString = new SpannableString(replyUserName);
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {
                        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), replyUserId,
                                SettingUtil.getUserId()));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                    }
                };
                spannableString.setSpan(clickableSpan, 0, replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is cleared before appending, because the recycled view may still hold
                // the previous row's content.
                holder1.contentText.setText("");
                holder1.contentText.append("回复");
                holder1.contentText.append(spannableString);
                holder1.contentText.append(":" + content);
                holder1.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                // Taps on the reply text outside the name go through the same reply path as a row
                // tap.
                holder1.contentText.setOnClickListener(v -> onContentClick(commentStatus, position, v));
            } else {
                // Plain text: no links, so taps reach the row as on a fresh row.
                holder1.contentText.setMovementMethod(null);
                holder1.contentText.setClickable(false);
                holder1.contentText.setText(content);
            }
        }
        //头像
        GlobalUtil.imageLoad(holder1.avatar, "https://media.example" + headPicture);
        //点赞数
        if (praiseCount == 0) {
            // A count of zero hides the count text entirely instead of showing "0".
            holder1.praiseCountText.setVisibility(View.GONE);
        } else {
            holder1.praiseCountText.setText(String.valueOf(praiseCount));
            holder1.praiseCountText.setVisibility(View.VISIBLE);
        }
        // Only "1" counts as already praised, giving the filled icon and blue text; anything else,
        // including a missing value, gives the normal icon and gray text.
        if ("1".equals(isPraise)) {
            holder1.praiseAnimation.setImageResource(R.mipmap.icon_recommend_yes);
            holder1.praiseCountText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            holder1.praiseAnimation.setImageResource(R.mipmap.icon_recommend_normal);
            holder1.praiseCountText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
        }

        //点赞区域点击
        if (replyListener != null) {
            // The praise area reports through replyListener.onReply, passing this row's comment
            // id.
            holder1.praiseLayout.setOnClickListener(view -> onReplyButtonClick(commentStatus, position, commentId, view));
        }
        // The row tap and the avatar tap are set on every bind, whatever the status; the status
        // check happens later, in the handlers.
        holder1.itemView.setOnClickListener(view -> onItemClick(commentStatus, position, view));
        //头像
        holder1.avatar.setOnClickListener(view -> openUserHomePage(userId, view));
        //长按评论
        if (this.longClickListener != null) {
            holder1.itemView.setOnLongClickListener(view -> onItemLongClick(commentStatus, userId, commentId, position, view));
        }
    }

    //------------------------------------------------事件处理---------------------------------------------------------
    private void onContentClick(int commentStatus, int position, View view) {
        // Reply-text taps share the row-tap path, so both obey the same status and login checks.
        replyToUser(commentStatus, position, view);
    }

    /**
     * Only status-0 comments forward praise taps. replyListener is non-null here because this
     * handler is attached only when it was set.
     */
    private void onReplyButtonClick(int commentStatus, int position, String commentId, View view) {
        if (commentStatus == 0) {
            replyListener.onReply(position, commentId);
        }
    }

    private void onItemClick(int commentStatus, int position, View view) {
        replyToUser(commentStatus, position, view);
    }

    /**
     * Always returns true, so the long press is consumed even when the status is not 0 and nothing
     * is forwarded.
     */
    private boolean onItemLongClick(int commentStatus, String userId, String commentId,
                                    int position, View view) {
        if (commentStatus == 0) {
            longClickListener.onCommentLongClick(userId, commentId, position);
        }
        return true;
    }

    //------------------------------------------------事件处理---------------------------------------------------------


    /**
     * 打开个人主页
     */
    private void openUserHomePage(String userId, View view) {
        // Passes the author's id together with the viewer's id.
        String userIdStr = SettingUtil.getUserId();
        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), userId, userIdStr));
    }

    /**
     * Only status-0 comments can be replied to. A null or empty stored user id shows the login
     * popup. Otherwise the author's user_id and userName are read again from mData, and the
     * context is cast to UserDubVideoDetailActivity, so the adapter must be created with that
     * activity.
     */
    private void replyToUser(int commentStatus, int position, View view) {
        if (commentStatus != 0) {
            return;
        }
        UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getInstance());
        if (userInfo.getUserId() == null || "".equals(userInfo.getUserId())) {
            new LoginPopupWindow(getContext()).show(view);
        } else {
            Map<String, Object> map = mData.get(position);
            String toUserId = map.get("user_id") == null ? "" : map.get("user_id").toString();
            String toUserName = map.get("userName") == null ? "" : map.get("userName").toString();
            ((UserDubVideoDetailActivity) getContext()).showCommentDialog(toUserId, toUserName);
        }
    }

    /**
     * Toggles praise for one row. The map and the views change only when a holder for that
     * position is found, so for a row with no bound holder nothing changes.
     */
    public void updatePraise(RecyclerView recyclerView, int position) {
        Map<String, Object> data = mData.get(position);
        if (data == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            LottieAnimationView animationView = holder.praiseAnimation;
            if (animationView == null) {
                return;
            }
            // Example: a count of 3 with isPraise "1" becomes 2 with "0"; a count of 3 with "0"
            // becomes 4 with "1". The map is updated so a later rebind shows the same state.
            int count = data.get("praise_count") == null ? 0 : (int) data.get("praise_count");
            String isPraise = data.get("isPraise") == null ? "0" : data.get("isPraise").toString();
            if ("1".equals(isPraise)) {
                count--;
                data.put("isPraise", "0");
                data.put("praise_count", count);
                holder.praiseAnimation.setImageResource(R.mipmap.icon_recommend_normal);
                holder.praiseCountText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
                // When un-praising, the animation progress is reset to the start, and the normal
                // icon set above stays visible.
                animationView.setProgress(0f);
                animationView.c();
            } else {
                count++;
                data.put("isPraise", "1");
                data.put("praise_count", count);
                // When praising, the composition from the comment_praise_blue.json asset is handed
                // to playPraiseAnimation. An exception is only printed, and the filled icon set
                // below still shows the praised state.
                try {
                    LottieCompositionFactory.d(getContext(), "comment_praise_blue.json")
                            .f(composition -> playPraiseAnimation(animationView, composition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.praiseAnimation.setImageResource(R.mipmap.icon_recommend_yes);
                holder.praiseCountText.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            }
            // Uses the same zero rule as binding: a count of zero hides the text.
            if (count == 0) {
                holder.praiseCountText.setVisibility(View.GONE);
            } else {
                holder.praiseCountText.setText(String.valueOf(count));
                holder.praiseCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 播放点赞动画
     *
     * @param animationView 动画
     * @param composition   配置文件
     */
    private static void playPraiseAnimation(LottieAnimationView animationView,
                                            LottieComposition composition) {
        // A null composition leaves the static icon unchanged; otherwise the new composition is
        // set on the view before it is started.
        if (composition != null) {
            animationView.c();
            animationView.setComposition(composition);
            animationView.k();
        }
    }

    /**
     * Keeps view references looked up once in onInitializeView; the avatar border width is set to
     * zero there.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView stateText;
        public TextView praiseCountText;
        public LottieAnimationView praiseAnimation;
        public LinearLayout praiseLayout;
        public ImageView levelIcon;

        public ViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            avatar = itemView.findViewById(R.id.iv);
            levelIcon = itemView.findViewById(R.id.iv_level);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);

            praiseCountText = itemView.findViewById(R.id.tv_text_praise);
            praiseAnimation = itemView.findViewById(R.id.iv_text_praise);
            praiseLayout = itemView.findViewById(R.id.ll_text_praise);

            contentText = itemView.findViewById(R.id.tv_content);

            stateText = itemView.findViewById(R.id.tv_state);

            avatar.setBorderWidth(0);
        }
    }

    /**
     * Implemented by the host to handle praise-area taps, receiving the row position and that
     * comment's id.
     */
    public interface ReplyListener {
        void onReply(int position, String commentId);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setLongClickListener(BedeckSelectListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
