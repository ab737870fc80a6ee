/*
 * Renders a list of comment rows, each read from a string-keyed map, and turns taps on a row into
 * replies, profile jumps, praise callbacks or long-press callbacks. onBindBaseViewHolder reads
 * every field from the row's map and sets the holder's views, picking one of three content layouts
 * by comment_status and reply_user_name. LoadJsonAnimData flips the praise state stored in the
 * same map and redraws only the visible holder, so a later rebind shows the flipped values.
 * Replies go through setClickListener, which acts only when comment_status is 0 and opens a login
 * popup when no user id is stored.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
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
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Praise taps are forwarded here only if this is set before rows are bound; a bind with it
     * null attaches no praise listener.
     */
    private OnPraiseListener onPraiseListener;
    /**
     * Long-press callback; like the praise listener it must be set before binding to take effect
     * on a row.
     */
    private OnItemClickListener3 longClickListener;

    public CommentListAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    /**
     * Toggles praise for one row by writing isPraise and praise_count back into the row's map,
     * then updates that row's views. It does nothing when the row's holder is not attached,
     * because findViewHolderForAdapterPosition returns null for off-screen rows. Example:
     * praise_count 3 with isPraise "1" becomes 2 with "0"; praise_count 0 with "0" becomes 1 with
     * "1".
     */
    public void LoadJsonAnimData(RecyclerView parentView, int position) {
        Map<String, Object> itemData = mData.get(position);
        if (itemData == null) {
            return;
        }
        RecyclerView.ViewHolder foundHolder = parentView.findViewHolderForAdapterPosition(position);
        if (!(foundHolder instanceof ViewHolder)) {
            return;
        }
        ViewHolder holder = (ViewHolder) foundHolder;
        if (holder.iv_text_praise == null) {
            return;
        }
        //获取当前点赞状态和个数
        int praiseCount = itemData.get("praise_count") == null ? 0 : (int) itemData.get("praise_count");
        String isPraise = itemData.get("isPraise") == null ? "0" : itemData.get("isPraise").toString();
        if ("1".equals(isPraise)) {
            praiseCount--;
            isPraise = "0";
            itemData.put("isPraise", isPraise);
            itemData.put("praise_count", praiseCount);
            holder.iv_text_praise.setImageResource(R.mipmap.icon_recommend_normal);
            holder.tv_text_praise.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            // Resetting progress and cancelling stops a running praise animation from finishing
            // over the un-praised icon.
            holder.iv_text_praise.setProgress(0);
            holder.iv_text_praise.cancelAnimation();
        } else {
            praiseCount++;
            isPraise = "1";
            itemData.put("isPraise", isPraise);
            itemData.put("praise_count", praiseCount);
            try {
                // The composition loads asynchronously, so the static praised icon set below shows
                // first and is replaced when loading ends.
                LottieCompositionFactory.fromAsset(getContext(), "comment_praise_blue.json")
                        .addListener(composition -> {
                            // Plays only if the row is still praised and the holder still shows
                            // this position; a quick second tap, or recycling to another row,
                            // makes the loaded animation stale.
                            if (composition != null && "1".equals(String.valueOf(itemData.get("isPraise")))
                                    && holder.getAdapterPosition() == position) {
                                holder.iv_text_praise.cancelAnimation();
                                holder.iv_text_praise.setComposition(composition);
                                holder.iv_text_praise.playAnimation();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.iv_text_praise.setImageResource(R.mipmap.icon_recommend_yes);
            holder.tv_text_praise.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        }
        // A count of zero hides the number instead of showing "0", the same rule
        // onBindBaseViewHolder uses.
        if (praiseCount == 0) {
            holder.tv_text_praise.setVisibility(View.GONE);
        } else {
            holder.tv_text_praise.setText(String.valueOf(praiseCount));
            holder.tv_text_praise.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_detail_comment_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final Map<String, Object> item = mData.get(position);
        String UserHead = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        // A missing create_time becomes 0; a value that is not a whole number makes Long.parseLong
        // throw.
        long time = Long.parseLong(item.get("create_time") == null ? "0" : item.get("create_time").toString());
        String content = item.get("comment_text") == null ? "" : item.get("comment_text").toString();
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String reply_user_name = item.get("reply_user_name") == null ? "" : item.get("reply_user_name").toString();
        String reply_user_id = item.get("reply_user_id") == null ? "" : item.get("reply_user_id").toString();
        String user_id = item.get("user_id") == null ? "" : item.get("user_id").toString();
        String comment_id = item.get("comment_id") == null ? "" : item.get("comment_id").toString();
        String isPraise = item.get("isPraise") == null ? "0" : item.get("isPraise").toString();
        int praiseCount = item.get("praise_count") == null ? 0 : (int) item.get("praise_count");
        // comment_status, topIden and praise_count are cast from Object, so the map must store
        // them as Integer; missing keys read as 0.
        int comment_status = item.get("comment_status") == null ? 0 : (int) item.get("comment_status");
        int topIden = item.get("topIden") == null ? 0 : (int) item.get("topIden");
        String levelIcon = item.get("levelIcon") == null ? "" : item.get("levelIcon").toString();
        // A missing sex reads as "1", which picks the girl icon below.
        String sex = item.get("sex") == null ? "1" : item.get("sex").toString();

        //用户名
        viewHolder.tv_name.setText(userName);
        //发布时间
        viewHolder.tv_time.setText(DateUtil.format(new Date(time)));
        //等级
        GlobalUtil.imageLoadNoDefault(viewHolder.iv_level, "https://media.example" + levelIcon);
        //性别
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(viewHolder.tv_name, R.mipmap.icon_sex_girl_big);
        } else {
            GeneralUtils.drawableRight(viewHolder.tv_name, R.mipmap.icon_sex_boy_big);
        }
        if (topIden == 1) {
            viewHolder.tv_state.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without it line
            // up.
            viewHolder.tv_state.setVisibility(View.INVISIBLE);
        }

        // Set before the branch so status-2 rows also route taps through setClickListener, which
        // ignores them since it acts only on status 0.
        viewHolder.tv_content.setOnClickListener(v -> setClickListener(comment_status, position, v));
        //comment_status 为 2 时显示违规评论规则说明
        if (comment_status == 2) {
            // The padding, background and question icon set here are undone in the else branch,
            // because a recycled view would otherwise keep them on a normal row.
            int padding8dp = DensityUtil.dip2px(getContext(), 8);
            int padding5dp = DensityUtil.dip2px(getContext(), 5);
            viewHolder.tv_content.setPadding(padding8dp, padding5dp, padding8dp, padding5dp);
            viewHolder.tv_content.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
            GeneralUtils.drawableRight(viewHolder.tv_content, R.mipmap.icon_level_question);
            // The rule link text is appended after a space. Example: content "abc" gives a string
            // of length 8, with the span covering index 4 up to 8.
            SpannableString spanString = new SpannableString(content + " " + "了解规则");
            Pattern pattern = Pattern.compile("了解规则");
            Matcher matcher = pattern.matcher(spanString);
            // The loop puts a span on every occurrence, so the phrase inside the comment text
            // itself also becomes a rule link.
            while (matcher.find()) {
                //起始位置
                int start = matcher.start();
                //结束位置
                int end = matcher.end();
                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                        //取消下划线
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        BasePromptActivity.startWithLayout(getContext(), R.layout.layout_comment_rule_on_violations, "违规评论规则说明");
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod is required for ClickableSpan taps to be delivered to onClick.
            viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.tv_content.setText(spanString);
        } else {
            viewHolder.tv_content.setPadding(0, 0, 0, 0);
            viewHolder.tv_content.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.tv_content.setCompoundDrawables(null, null, null, null);
            // An empty reply_user_name means a top-level comment, shown as plain text.
            if (!"".equals(reply_user_name)) {
                SpannableString spannableString = new SpannableString(reply_user_name);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the profile of the user being replied to, not the author, passing
                        // the current user id along.
                        getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), reply_user_id, SettingUtil.getUserId()));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                    }
                }, 0, reply_user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Clearing first stops appended text from piling onto text left by an earlier bind
                // of this view. Example: name "Amy" and content "hi" give the reply prefix, then
                // "Amy" as the only link, then ":hi".
                viewHolder.tv_content.setText("");
                viewHolder.tv_content.append("回复");
                viewHolder.tv_content.append(spannableString);
                viewHolder.tv_content.append(":" + content);
                viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                //回复评论
                viewHolder.tv_content.setOnClickListener(v -> setClickListener(comment_status, position, v));
            } else {
                // Plain text: no links and not clickable, so taps and long presses reach rootView
                // as on a fresh row.
                viewHolder.tv_content.setMovementMethod(null);
                // setOnClickListener above made the view clickable, so it is switched back off
                // here.
                viewHolder.tv_content.setClickable(false);
                viewHolder.tv_content.setText(content);
            }
        }
        // Both image paths are joined onto a fixed host prefix, so headPicture and levelIcon are
        // expected to be relative paths.
        GlobalUtil.imageLoad(viewHolder.iv, "https://media.example" + UserHead);
        if (praiseCount == 0) {
            viewHolder.tv_text_praise.setVisibility(View.GONE);
        } else {
            viewHolder.tv_text_praise.setText(String.valueOf(praiseCount));
            viewHolder.tv_text_praise.setVisibility(View.VISIBLE);
        }
        // Only the string "1" counts as praised; any other value, or a missing key, shows the
        // normal icon and gray count.
        if ("1".equals(isPraise)) {
            viewHolder.iv_text_praise.setImageResource(R.mipmap.icon_recommend_yes);
            viewHolder.tv_text_praise.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            viewHolder.iv_text_praise.setImageResource(R.mipmap.icon_recommend_normal);
            viewHolder.tv_text_praise.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
        }
        if (onPraiseListener != null)
            viewHolder.ll_text_praise.setOnClickListener(v -> {
                // Praise is accepted only for status 0, so flagged comments show a count but
                // cannot be praised.
                if (comment_status == 0) {
                    onPraiseListener.onPraise(position, comment_id);
                }
            });
        //回复评论
        viewHolder.rootView.setOnClickListener(v -> {
            setClickListener(comment_status, position, v);
        });
        //跳他人主页
        viewHolder.iv.setOnClickListener(v -> {
            String userId = SettingUtil.getUserId();
            getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), user_id, userId));
        });
        //长按
        if (longClickListener != null) {
            // The handler returns true for every status, so a long press is consumed even when the
            // callback is skipped.
            viewHolder.rootView.setOnLongClickListener(v -> {
                if (comment_status == 0) {
                    longClickListener.onClick(user_id, comment_id, position);
                }
                return true;
            });
        }
    }

    /**
     * Reply entry point shared by the row and content taps. It reads user_id and userName from
     * mData at tap time rather than from values captured at bind. The adapter's context must be a
     * UserDubVideoDetailActivity because of the cast before showCommentDialog. A stored user id
     * that is null or empty counts as logged out, and the login popup is then anchored to the
     * tapped view.
     */
    private void setClickListener(int comment_status, int position, View v) {
        //进行回复评论
        if (comment_status == 0) {
            UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.A());
            if (userInfo.getUserId() != null && !"".equals(userInfo.getUserId())) {
                Map<String, Object> mapReply = mData.get(position);
                //回复评论所需要参数
                String toUserId = mapReply.get("user_id") == null ? "" : mapReply.get("user_id").toString();
                String nickName = mapReply.get("userName") == null ? "" : mapReply.get("userName").toString();
                UserDubVideoDetailActivity activity = (UserDubVideoDetailActivity) getContext();
                activity.showCommentDialog(toUserId, nickName);
            } else {
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
                loginPopupWindow.show(v);
            }
        }
    }

    public void setLongClickListener(OnItemClickListener3 longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnPraiseListener(OnPraiseListener onPraiseListener) {
        this.onPraiseListener = onPraiseListener;
    }

    /**
     * Receives the row position together with its comment_id, so the receiver can update its own
     * state and then call LoadJsonAnimData.
     */
    public interface OnPraiseListener {
        void onPraise(int position, String comment_id);
    }

    /**
     * Holds the views of one comment row as public fields, looked up once when the holder is
     * created and reused across binds.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public CircleImageView iv;
        public ImageView iv_level;
        public TextView tv_time, tv_name, tv_content, tv_state;
        public TextView tv_text_praise;
        public LottieAnimationView iv_text_praise;
        public LinearLayout ll_text_praise;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            // rootView is the whole row item, which takes the reply tap and the long press.
            rootView = itemView;
            iv = rootView.findViewById(R.id.iv);
            iv_level = rootView.findViewById(R.id.iv_level);
            tv_name = rootView.findViewById(R.id.tv_name);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_text_praise = rootView.findViewById(R.id.tv_text_praise);
            iv_text_praise = rootView.findViewById(R.id.iv_text_praise);
            ll_text_praise = rootView.findViewById(R.id.ll_text_praise);
            tv_content = rootView.findViewById(R.id.tv_content);
            tv_state = rootView.findViewById(R.id.tv_state);
            // Sets the avatar's border width to zero.
            iv.setBorderWidth(0);
        }
    }
}
