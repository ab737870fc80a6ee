/*
 * Binds the comments on a post detail screen. Each row shows an avatar with a pendant frame, a
 * name, a formatted time and the text. When the comment answers another user, the text starts with
 * 回复 and a pink, tappable reply name that opens that user's profile. Tapping a row opens the
 * detail activity's comment dialog aimed at the comment's author if a login token exists, and
 * otherwise shows a login popup. The avatar opens the author's profile, and a long press goes to
 * an optional listener with the index, comment id and author id.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

/**
 * 回复列表适配器
 */
public class DynamicDetailCommentListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Gets long presses on comment rows; stays null until setCommentItemListener is called.
     */
    private OnCommentLongClickListener commentItemListener;

    public DynamicDetailCommentListAdapter(Context context, List data) {
        // The list goes to RcvBaseAdapter, and this class reads it back as mData.
        super(context, data);
    }

    public void setCommentItemListener(OnCommentLongClickListener commentItemListener) {
        this.commentItemListener = commentItemListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int index) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            Map<String, Object> dataBean = mData.get(index);
            // Every absent field falls back to an empty string, except createTime, which falls
            // back to "0" before it is parsed as a long.
            final String pic = dataBean.get("headPicture") == null ? ""
                    : dataBean.get("headPicture").toString();
            long time = Long.parseLong(dataBean.get("createTime") == null ? "0" : dataBean.get("createTime").toString());
            String content = dataBean.get("content") == null ? "" : dataBean.get("content").toString();
            String name = dataBean.get("userName") == null ? "" : dataBean.get("userName").toString();
            String replyName = dataBean.get("replyUserName") == null ? "" : dataBean.get("replyUserName").toString();
            final String replyId = dataBean.get("replyUserId") == null ? "" : dataBean.get("replyUserId").toString();
            final String authorId = dataBean.get("createId") == null ? "" : dataBean.get("createId").toString();
            final String commentId = dataBean.get("commentId") == null ? "" : dataBean.get("commentId").toString();
            String faceSurround = dataBean.get("faceSurround") == null ? "": dataBean.get("faceSurround").toString();
            final String authorName = name;
            CommentViewHolder.getNameView(viewHolder).setText(name);
            CommentViewHolder.getTimeView(viewHolder).setText(DateUtil.formatToEn(time));
            // A non-empty replyUserName marks the comment as a reply and turns the text into a
            // composite with a link.
            if (!"".equals(replyName)) {
                SpannableString linkText = new SpannableString(replyName);
                // The span covers the whole reply name: tapping it opens the replied-to user's
                // profile, and updateDrawState paints it mainPink.
                linkText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(),replyId, SettingUtil.getUserId()));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GeneralUtils.getColors(R.color.mainPink));
                    }
                }, 0, replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is cleared first because the TextView is reused across rows. For reply
                // name X and content hello, the result reads 回复X:hello.
                CommentViewHolder.getContentView(viewHolder).setText("");
                CommentViewHolder.getContentView(viewHolder).append("回复");
                CommentViewHolder.getContentView(viewHolder).append(linkText);
                CommentViewHolder.getContentView(viewHolder).append(":" + content);
                // Without LinkMovementMethod the ClickableSpan would get no taps.
                CommentViewHolder.getContentView(viewHolder).setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Plain setText replaces any spanned reply text left over from an earlier row.
                CommentViewHolder.getContentView(viewHolder).setText(content);
            }
            // headPicture is a relative path that gets appended to the media host prefix.
            GlobalUtil.imageLoad(CommentViewHolder.getAvatarView(viewHolder).getIvHeadPic(), "https://media.example" + pic);
            // faceSurround selects the pendant frame drawn around the avatar.
            CommentViewHolder.getAvatarView(viewHolder).loadPortraitPendantImg(faceSurround);
            CommentViewHolder.getRootView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty token counts as logged in. The context must be a
                    // DynamicDetailActivity for this cast, and the dialog is aimed at the
                    // comment's author.
                    if (!TextUtils.isEmpty(SettingUtil.getUserToken())){
                        ((DynamicDetailActivity) getContext()).openCommentDialog(true,authorId,authorName);
                    }else {
                        new LoginPopupWindow(getContext()).show(view);
                    }
                }
            });
            CommentViewHolder.getAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(),authorId, SettingUtil.getUserId()));
                }
            });
            // The long-click listener is attached only if one was set before this row was bound.
            // Returning true consumes the press, so no click follows it.
            if(commentItemListener != null){
                CommentViewHolder.getRootView(viewHolder).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        commentItemListener.onCommentLongClick(index, commentId, authorId);
                        return true;
                    }
                });
            }

        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same item_dynamic_comment_list row.
        return new CommentViewHolder(parent, R.layout.item_dynamic_comment_list);
    }

    /**
     * Caches the row's views once in onInitializeView, and the outer adapter reads them through
     * the static getters.
     */
    private static class CommentViewHolder extends BaseViewHolder {

        private View rootView;
        private PortraitPendantImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;

        public CommentViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            avatarView = itemView.findViewById(R.id.ppv_head);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
        }

        static PortraitPendantImageView getAvatarView(CommentViewHolder viewHolder) {
            return viewHolder.avatarView;
        }

        static View getRootView(CommentViewHolder viewHolder) {
            return viewHolder.rootView;
        }

        static TextView getContentView(CommentViewHolder viewHolder) {
            return viewHolder.contentView;
        }

        static TextView getNameView(CommentViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        static TextView getTimeView(CommentViewHolder viewHolder) {
            return viewHolder.timeView;
        }
    }
    /**
     * Receives the row index, the comment id and the author's createId.
     */
    public interface OnCommentLongClickListener {
        void onCommentLongClick(int position,String commentId, String createId);
    }
}
