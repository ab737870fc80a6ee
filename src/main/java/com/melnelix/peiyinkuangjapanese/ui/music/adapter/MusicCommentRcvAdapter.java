/*
 * Shows a music item's comments in a RecyclerView, each comment being a map of string keys taken
 * from the data list, and shows a single placeholder row when the list is empty. getItemCount and
 * getItemViewType together produce that placeholder, onCreateBaseViewHolder picks the layout for
 * each type, and onBindBaseViewHolder fills a comment row and wires up its clicks. Taps on the
 * praise area go out through OnPraiseListener. LoadJsonAnimData, called with a row position, flips
 * the praise state in that row's map and refreshes the visible row without a full rebind. The
 * comment maps are shared state: whatever LoadJsonAnimData writes back is what the next bind
 * reads.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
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

public class MusicCommentRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * View type of the lone placeholder row shown when there are no comments; TYPE_NORMAL marks a
     * real comment row.
     */
    private static final int TYPE_NO_COMMENT = 1;
    private static final int TYPE_NORMAL = 2;

    private Context context;
    private OnItemLongClickListener longClickListener;

    /**
     * Reports a long press on a comment with its adapter position and commentId, and only for
     * comments written by the current user.
     */
    public static interface OnItemLongClickListener {
        public void click(int postion,String id);
    }

    /**
     * Receives taps on a row's praise area, with the position and commentId captured when the row
     * was bound.
     */
    public static interface OnPraiseListener{
        public void onPraise(int positiom,String id);
    }

    private OnPraiseListener onPraiseListener;

    public MusicCommentRcvAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public MusicCommentRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Toggles the praise state of the comment at position, both in its map and on screen. The map
     * changes only when that row currently has a bound comment ViewHolder, so nothing happens for
     * an off-screen row. A missing isPraise counts as not praised and a missing praiseCount counts
     * as 0. For example, isPraise 0 with praiseCount 3 becomes 1 and 2, while an absent isPraise
     * with praiseCount 0 becomes 0 and 1, and the count then shows "1".
     */
    public void LoadJsonAnimData(RecyclerView rcvComment, int position) {

        Map<String, Object> commentMap = mData.get(position);
        if (commentMap == null){
            return;
        }

        // Returns null when the row is not laid out, which fails the instanceof check below and
        // skips the whole toggle.
        RecyclerView.ViewHolder holder = rcvComment.findViewHolderForAdapterPosition(position);

        if (holder instanceof ViewHolder) {
            ViewHolder commentHolder = (ViewHolder) holder;




            if (commentHolder.iv_text_praise == null) {
                return;
            }
            int praiseCount = commentMap.get("praiseCount")==null? 0: (Integer) commentMap.get("praiseCount");
            int isPraise;
            // isPraise 为 0 表示已点赞
            if (commentMap.get("isPraise")==null)  {
                isPraise = 1;
            } else {
                isPraise  = (Integer) commentMap.get("isPraise");
            }

            // Un-praising swaps back to the static icon, then resets and cancels any praise
            // animation still running.
            if (isPraise == 0) {
                isPraise = 1;
                praiseCount = praiseCount - 1;
                commentMap.put("isPraise", isPraise);
                commentMap.put("praiseCount", praiseCount);
                commentHolder.iv_text_praise.setImageResource(R.mipmap.icon_music_comment_praise_no);
                commentHolder.tv_text_praise.setTextColor(context.getResources().getColor(R.color.gray_9294A0));
                commentHolder.iv_text_praise.setProgress(0);
                commentHolder.iv_text_praise.cancelAnimation();
            } else {
                isPraise = 0;
                praiseCount = praiseCount + 1;
                commentMap.put("isPraise", isPraise);
                commentMap.put("praiseCount", praiseCount);
                try {
                    // The composition loads asynchronously, and by the time it arrives the user
                    // may have un-praised again or the holder may have been recycled for another
                    // row. The animation therefore plays only if the map still says praised and
                    // the holder still sits at the same position.
                    LottieCompositionFactory.fromAsset(getContext(), "comment_praise_white.json").addListener(it -> {
                        if (it != null && Integer.valueOf(0).equals(commentMap.get("isPraise"))
                                && commentHolder.getAdapterPosition() == position) {
                            commentHolder.iv_text_praise.cancelAnimation();
                            commentHolder.iv_text_praise.setComposition(it);
                            commentHolder.iv_text_praise.playAnimation();

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The static praised icon and white count show at once, while the animation is
                // still loading.
                commentHolder.iv_text_praise.setImageResource(R.mipmap.icon_music_comment_praise_yes);
                commentHolder.tv_text_praise.setTextColor(context.getResources().getColor(R.color.white));
            }

            // A count of zero hides the number instead of showing "0".
            if (praiseCount == 0) {
                commentHolder.tv_text_praise.setVisibility(View.GONE);
            } else {
                commentHolder.tv_text_praise.setText(String.valueOf(praiseCount));
                commentHolder.tv_text_praise.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Holds the views of one comment row; onInitializeView looks them up once when the holder is
     * built and gives the avatar a 1dp border.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public CircleImageView iv;
        public ImageView iv_level;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_replay;
        public TextView tv_text_praise;
        public LottieAnimationView iv_text_praise;
        public LinearLayout ll_text_praise;
        public TextView tv_content;



        public ViewHolder(ViewGroup parent, int itemLayoutResId) {
            super(parent, itemLayoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            iv = this.rootView.findViewById(R.id.iv);
            iv_level = this.rootView.findViewById(R.id.iv_level);
            tv_name = this.rootView.findViewById(R.id.tv_name);
            tv_time = this.rootView.findViewById(R.id.tv_time);
            tv_replay = this.rootView.findViewById(R.id.tv_replay);
            tv_text_praise = this.rootView.findViewById(R.id.tv_text_praise);
            iv_text_praise = this.rootView.findViewById(R.id.iv_text_praise);
            ll_text_praise = this.rootView.findViewById(R.id.ll_text_praise);
            tv_content = this.rootView.findViewById(R.id.tv_content);
            iv.setBorderWidth(DensityUtil.dip2px(this.rootView.getContext(), 1));
            iv.setBorderColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
        }
    }

    /**
     * Holder for the empty-list placeholder layout, which has no data to bind.
     */
    public static class NoViewHolder extends BaseViewHolder {

        public NoViewHolder(ViewGroup parent, int itemLayoutResId) {
            super(parent, itemLayoutResId);

        }

        @Override
        public void onInitializeView(View view) {
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the placeholder falls back to the comment layout.
        if (viewType == TYPE_NO_COMMENT) {
            return new NoViewHolder(parent, R.layout.layout_no_comment);
        } else if (viewType == TYPE_NORMAL) {
            return new ViewHolder(parent, R.layout.item_music_detail_comment_list);
        } else {
            return new ViewHolder(parent, R.layout.item_music_detail_comment_list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no comments, position 0 is the only row (see getItemCount) and becomes the
        // placeholder.
        if (getData().size() == 0 && position == 0) {
            return TYPE_NO_COMMENT;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the placeholder appears; otherwise there is one row
        // per comment.
        return getData().size()==0?1:getData().size();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        // The placeholder has no data, and returning here also keeps mData.get from being called
        // on an empty list.
        if (holder instanceof NoViewHolder) {
            return;
        }
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Map commentMap = mData.get(position);

            // Each field falls back to an empty string, 1 (not praised) or 0 when its key is
            // absent, so a partial map still binds.
            String content = commentMap.get("content") == null ? "" : commentMap.get("content").toString();
            String userName = commentMap.get("userName") == null ? "" : commentMap.get("userName").toString();
            int isPraise = commentMap.get("isPraise") == null ? 1 : (Integer) commentMap.get("isPraise");
            int praiseCount = commentMap.get("praiseCount") == null ? 0 : (Integer) commentMap.get("praiseCount");
            String headPicture = commentMap.get("headPicture") == null ? "" : commentMap.get("headPicture").toString();
            String levelIcon = commentMap.get("levelIcon") == null ? "" : commentMap.get("levelIcon").toString();
            // createTime goes through toString and Long.parseLong, so its value must read as a
            // whole number; when it is absent it is 0 and the row shows the date for time zero.
            long createTime = Long.parseLong(commentMap.get("createTime") == null ? "0" : commentMap.get("createTime").toString());
            String replyUserName = commentMap.get("replyUserName") == null ? "" : commentMap.get("replyUserName").toString();
            String replyUserId = commentMap.get("replyUserId") == null ? "" : commentMap.get("replyUserId").toString();
            String userId = commentMap.get("userId") == null ? "" : commentMap.get("userId").toString();
            String commentId = commentMap.get("commentId") == null ? "" : commentMap.get("commentId").toString();
            viewHolder.tv_name.setText(userName);
            viewHolder.tv_time.setText(DateUtil.format(new Date(createTime)));

            // A reply renders as "回复", then the reply name in mainBlue and clickable, then "：",
            // then content. Clearing with setText first stops text from a recycled row from piling
            // up under the appends.
            if (!"".equals(replyUserName)){
                SpannableString replySpan = new SpannableString(replyUserName);
                //指定字串点击事件，我们指定在 0 - length 这个位置
                replySpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the replied-to user's home page, passing the current user's id
                        // alongside.
                        context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context, replyUserId, SettingUtil.getUserInfo(context).getUserId()));
                    }
                    //设置文字颜色
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.mainBlue));
                    }
                }, 0, replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_content.setText("");
                viewHolder.tv_content.append("回复");
                viewHolder.tv_content.append(replySpan);
                viewHolder.tv_content.append("：");
                viewHolder.tv_content.append(content);
            }else {
                viewHolder.tv_content.setText(content);
            }

            GlobalUtil.imageLoad(viewHolder.iv, "https://media.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(viewHolder.iv_level, "https://media.example" + levelIcon);

            // Same display rules as in LoadJsonAnimData: a zero count hides the number, and the
            // icon and text color follow isPraise.
            if (praiseCount == 0) {
                viewHolder.tv_text_praise.setVisibility(View.GONE);
            } else {
                viewHolder.tv_text_praise.setText(String.valueOf(praiseCount));
                viewHolder.tv_text_praise.setVisibility(View.VISIBLE);
            }
            // isPraise 为 0 表示已点赞
            if (isPraise == 0) {
                viewHolder.iv_text_praise.setImageResource(R.mipmap.icon_music_comment_praise_yes);
                viewHolder.tv_text_praise.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.iv_text_praise.setImageResource(R.mipmap.icon_music_comment_praise_no);
                viewHolder.tv_text_praise.setTextColor(context.getResources().getColor(R.color.gray_9294A0));
            }


            // Without a listener, no handler is set on the praise area here.
            if (onPraiseListener != null){
                viewHolder.ll_text_praise.setOnClickListener(view -> onPraiseListener.onPraise(position,commentId));
            }


            // A logged-out user (null or empty userId) gets the login popup. Otherwise the tap
            // opens a reply to this comment's author, which needs context to be a
            // MusicMainActivity or the cast throws ClassCastException.
            viewHolder.itemView.setOnClickListener(view -> {
                UserInfo userInfo = SettingUtil.getUserInfo(context);
                if (userInfo.getUserId()==null||"".equals(userInfo.getUserId())) {
                    new LoginPopupWindow(context).show(view);
                }else {
                    String replayUserId  = commentMap.get("userId") == null ? "" : commentMap.get("userId").toString();
                    String replayUserName = commentMap.get("userName") == null ? "" : commentMap.get("userName").toString();
                    ((MusicMainActivity)context).showReplayCommentPopup(true,replayUserId,replayUserName);
                }
            });

            // Tapping the avatar opens the comment author's home page.
            viewHolder.iv.setOnClickListener(view -> {
                context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context, userId, SettingUtil.getUserId()));
            });

            if (longClickListener!=null){
                // Only the author's own comments reach the listener, but the press is consumed
                // (returns true) either way, so no ordinary click follows it.
                viewHolder.itemView.setOnLongClickListener(view -> {
                    if (userId.equals(SettingUtil.getUserId())){
                        longClickListener.click(position,commentId);
                    }
                    return true;
                });
            }
        }
    }


    /**
     * Rows get the long-press handler only when bound, so rows bound before this call lack it
     * until they are rebound.
     */
    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }


    /**
     * As with the long-press listener, only rows bound after this call get a praise click handler.
     */
    public void setOnPraiseListener(OnPraiseListener onPraiseListener) {
        this.onPraiseListener = onPraiseListener;
    }
}
