/*
 * Shows a music detail screen's comment list, where each comment is a map of string keys to
 * values, and shows one placeholder row when the list is empty. Binding reads each field with a
 * default, builds a reply prefix whose user name is a clickable span, loads the avatar and level
 * images, and sets the praise icon and count. Taps on the praise area go to PraiseClickListener.
 * Long presses on the current user's own comments go to CommentLongClickListener. A row tap shows
 * a login popup or opens the reply input on the hosting MusicMainActivity. togglePraise flips the
 * praise state in the backing map and redraws the visible row in place, playing a Lottie animation
 * when a praise is added.
 */
package com.melnelix.peiyinkuangjapanese.music.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.Date;
import java.util.Map;

public class MusicCommentRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {


    /**
     * Used for colours and for starting activities, and cast to MusicMainActivity when a row is
     * tapped, so that tap only works when the adapter is created with that activity.
     */
    private Context context;
    /**
     * Optional; when null at bind time, no long-click handler is installed on the row.
     */
    private CommentLongClickListener commentLongClickListener;

    /**
     * Optional; when null at bind time, the praise area gets no click handler.
     */
    private PraiseClickListener praiseClickListener;

    public MusicCommentRcvAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder layout appears: 0 comments gives
        // 1 row, 3 comments give 3.
        return getData().size() == 0 ? 1 : getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is used only for the placeholder row; every real comment is type 2.
        if (getData().size() == 0 && position == 0)
            return 1;
        else
            return 2;
    }

    // 长按评论监听
    public interface CommentLongClickListener {
        void onCommentLongClick(int position, String commentId);
    }

    public void setCommentLongClickListener(CommentLongClickListener commentLongClickListener) {
        this.commentLongClickListener = commentLongClickListener;
    }

    // 点赞监听
    public interface PraiseClickListener {
        void onPraiseClick(int position, String commentId);
    }

    public void setPraiseClickListener(PraiseClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The placeholder has nothing to bind, and returning here keeps the mData lookup below
        // from running on an empty list.
        if (holder instanceof NoViewHolder) {
            return;
        }

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Map<String, Object> map = mData.get(position);
            String content = map.get("content") == null ? "" : map.get("content").toString();
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            // A value of 0 means the current user has praised the comment, and any other value
            // means not praised; a missing value defaults to 1, so the comment shows as not
            // praised.
            int isPraise = map.get("isPraise") == null ? 1 : (Integer) map.get("isPraise");
            int praiseCount = map.get("praiseCount") == null ? 0 : (Integer) map.get("praiseCount");
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
            // The time goes through its string form into a long; a missing value becomes 0, which
            // formats as time zero.
            long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
            String replyUserName = map.get("replyUserName") == null ? "" : map.get("replyUserName").toString();
            String replyUserId = map.get("replyUserId") == null ? "" : map.get("replyUserId").toString();
            String userId = map.get("userId") == null ? "" : map.get("userId").toString();
            String commentId = map.get("commentId") == null ? "" : map.get("commentId").toString();

            viewHolder.nameText.setText(userName);
            viewHolder.timeText.setText(DateUtil.format(new Date(createTime)));

            // The reply prefix appears only for a non-empty replyUserName; for example, name A and
            // content hi give 回复A：hi with A clickable.
            if (!"".equals(replyUserName)) {
                SpannableString spanString = new SpannableString(replyUserName);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Colours the replied user's name mainBlue instead of the default span
                        // colour.
                        ds.setColor(context.getResources().getColor(R.color.mainBlue));
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the replied user's home page, passing replyUserId and the
                        // logged-in user's id.
                        context.startActivity(OtherPeopleHomePageActivity.newIntent(context, replyUserId, SettingUtil.getUserInfo(context).getUserId()));
                    }
                };
                // The span covers the whole name and does not grow with text inserted at its
                // edges.
                spanString.setSpan(clickableSpan, 0, replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The text is cleared before the appends because holders are recycled, and
                // appending would otherwise add to an earlier row's content.
                viewHolder.contentText.setText("");
                viewHolder.contentText.append("回复");
                viewHolder.contentText.append(spanString);
                viewHolder.contentText.append("：");
                viewHolder.contentText.append(content);
            } else {
                viewHolder.contentText.setText(content);
            }

            GlobalUtil.imageLoad(viewHolder.avatar, "https://assets.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(viewHolder.levelIcon, "https://assets.example" + levelIcon);

            // A count of zero hides the number entirely; togglePraise applies the same rule after
            // a change.
            if (praiseCount == 0)
                viewHolder.praiseCountText.setVisibility(View.GONE);
            else {
                viewHolder.praiseCountText.setText(String.valueOf(praiseCount));
                viewHolder.praiseCountText.setVisibility(View.VISIBLE);
            }

            // Praised comments get the filled icon with white count text; all others get the
            // outline icon with gray text.
            if (isPraise == 0) {
                viewHolder.praiseAnimation.setImageResource(R.mipmap.icon_music_comment_praise_yes);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.praiseAnimation.setImageResource(R.mipmap.icon_music_comment_praise_no);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(R.color.gray_9294A0));
            }

            // 点赞或取消点赞
            if (praiseClickListener != null) {
                viewHolder.praiseLayout.setOnClickListener(v -> {
                    // The position and commentId passed to the listener are the ones captured when
                    // this row was bound.
                    praiseClickListener.onPraiseClick(position, commentId);
                });
            }

            // 回复评论
            viewHolder.itemView.setOnClickListener(v -> {
                UserInfo user = SettingUtil.getUserInfo(context);
                if (user.getUserId() == null || "".equals(user.getUserId())) {
                    new LoginPopupWindow(context).show(v);
                } else {
                    // The author fields are read from the map again when the tap happens, not
                    // taken from the values bound earlier.
                    String userIdTemp = map.get("userId") == null ? "" : map.get("userId").toString();
                    String userNameTemp = map.get("userName") == null ? "" : map.get("userName").toString();
                    ((MusicMainActivity) context).openCommentInput(true, userIdTemp, userNameTemp);
                }
            });

            // 跳转到用户主页
            viewHolder.avatar.setOnClickListener(v -> {
                context.startActivity(OtherPeopleHomePageActivity.newIntent(context, userId, SettingUtil.getUserId()));
            });

            // 长按自己的评论
            if (commentLongClickListener != null) {
                // The press is always consumed, even when the comment belongs to someone else, so
                // other comments give no long-press response at all.
                viewHolder.itemView.setOnLongClickListener(v -> {

                    // Only the comment's author triggers the callback, checked by comparing userId
                    // with the logged-in id.
                    if (userId.equals(SettingUtil.getUserId())) {
                        commentLongClickListener.onCommentLongClick(position, commentId);
                    }

                    return true;
                });

            }

        }


    }



    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds the no-comment placeholder; type 2, or any other value, builds a comment
        // row.
        if (viewType == 1)
            return new NoViewHolder(parent, R.layout.layout_no_comment);
        else if (viewType == 2)
            return new ViewHolder(parent, R.layout.item_music_detail_comment_list);

        return new ViewHolder(parent, R.layout.item_music_detail_comment_list);


    }

    /**
     * The map changes only when a holder for this position is currently found, so a row that is
     * off screen keeps its old state. For example, a praised comment with count 5 becomes isPraise
     * 1 with count 4, while an unpraised one with count 4 becomes isPraise 0 with count 5.
     */
    public void togglePraise(RecyclerView recyclerView, int position) {
        Map<String, Object> map = mData.get(position);
        if (map == null)
            return;

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            LottieAnimationView animationView = viewHolder.praiseAnimation;
            if (animationView == null)
                return;

            // These use the same defaults as binding, so a missing state is treated as not praised
            // and toggling it adds a praise.
            int praiseCount = map.get("praiseCount") == null ? 0 : (Integer) map.get("praiseCount");
            int isPraise = map.get("isPraise") == null ? 1 : (Integer) map.get("isPraise");

            if (isPraise == 0) {
                praiseCount--;

                map.put("isPraise", 1);
                map.put("praiseCount", praiseCount);

                viewHolder.praiseAnimation.setImageResource(R.mipmap.icon_music_comment_praise_no);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(R.color.gray_9294A0));
                // On unpraise, the animation progress is reset to its start, and no new
                // composition is loaded.
                animationView.setProgress(0);
                animationView.c();
            } else {
                praiseCount++;

                map.put("isPraise", 0);
                map.put("praiseCount", praiseCount);

                try {
                    // The animation asset comment_praise_white.json is requested, and its callback
                    // passes the composition to playComposition. Any exception while requesting it
                    // is printed, and the icon and colour updates below still run.
                    LottieCompositionFactory.d(getContext(), "comment_praise_white.json").f(composition -> {
                        playComposition(animationView, composition);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.praiseAnimation.setImageResource(R.mipmap.icon_music_comment_praise_yes);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(R.color.white));
            }


            // Same visibility rule as binding, so unpraising a count of 1 hides the number.
            if (praiseCount == 0)
                viewHolder.praiseCountText.setVisibility(View.GONE);
            else {
                viewHolder.praiseCountText.setText(String.valueOf(praiseCount));
                viewHolder.praiseCountText.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * A null composition is ignored; otherwise it is set on the view between the two calls.
     */
    private static void playComposition(LottieAnimationView animationView, LottieComposition composition) {
        if (composition != null) {
            animationView.c();
            animationView.setComposition(composition);
            animationView.k();
        }
    }


    /**
     * Holder for the empty-list placeholder; it keeps no view references because nothing is bound
     * to it.
     */
    public static class NoViewHolder extends BaseViewHolder {

        public NoViewHolder(ViewGroup containerView, int contentViewLayoutRes) {
            super(containerView, contentViewLayoutRes);
        }

        @Override
        public void onInitializeView(View itemView) {
        }
    }

    //评论列表
    public static class ViewHolder extends BaseViewHolder {

        public CircleImageView avatar;

        public ImageView levelIcon;

        public TextView nameText;

        public TextView timeText;

        public TextView contentText;

        public LinearLayout praiseLayout;

        public TextView praiseCountText; // 点赞数

        public LottieAnimationView praiseAnimation; // 点赞动画

        public View rootView;

        public ViewHolder(ViewGroup containerView, int layoutId) {
            super(containerView, layoutId);

        }

        @Override
        public void onInitializeView(View itemView) {
            // Keeps the item view as rootView, and every lookup below searches within it.
            rootView = itemView;

            avatar = rootView.findViewById(R.id.iv);

            levelIcon = rootView.findViewById(R.id.iv_level);

            nameText = rootView.findViewById(R.id.tv_name);

            timeText = rootView.findViewById(R.id.tv_time);

            TextView replayText = rootView.findViewById(R.id.tv_replay);

            praiseCountText = rootView.findViewById(R.id.tv_text_praise);


            praiseAnimation = rootView.findViewById(R.id.iv_text_praise);

            praiseLayout = rootView.findViewById(R.id.ll_text_praise);

            contentText = rootView.findViewById(R.id.tv_content);

            // Gives the avatar a 1dp border, converted to pixels for this context, in gray_f6f6f8.
            avatar.setBorderWidth(DensityUtil.dip2px(itemView.getContext(),1));
            avatar.setBorderColor(GeneralUtils.getColors(R.color.gray_f6f6f8));

        }
    }
}
