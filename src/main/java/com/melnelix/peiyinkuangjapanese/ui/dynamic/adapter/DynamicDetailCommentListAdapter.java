/*
 * Binds comment maps into rows of item_dynamic_comment_list through RcvBaseAdapter, filling in the
 * name, formatted time, avatar with pendant and content. A comment that replies to someone is
 * shown as "回复", then that user's name as a pink clickable span opening their page, then ":" and
 * the text. Tapping a row opens the reply popup on the hosting DynamicDetailActivity when a user
 * token exists, and a login popup otherwise. Tapping the avatar opens the author's page, and a
 * long press goes to an optional listener with the comment and author ids.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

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
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

public class DynamicDetailCommentListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public DynamicDetailCommentListAdapter(Context context, List mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseVh, int position) {
        if (baseVh instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) baseVh;
            // mData is the list held by RcvBaseAdapter, and position indexes it directly.
            Map<String, Object> bean = mData.get(position);

            String headPicture = bean.get("headPicture") == null ? "" : bean.get("headPicture").toString();
            // A missing time parses as 0; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            long createTime = Long.parseLong(bean.get("createTime") == null ? "0" : bean.get("createTime").toString());
            String content = bean.get("content") == null ? "" : bean.get("content").toString();
            String userName = bean.get("userName") == null ? "" : bean.get("userName").toString();
            String replyUserName = bean.get("replyUserName") == null ? "" : bean.get("replyUserName").toString();//回复他人
            String replyUserId = bean.get("replyUserId") == null ? "" : bean.get("replyUserId").toString();//回复他人
            String createId = bean.get("createId") == null ? "" : bean.get("createId").toString();//创建人id
            String commentId = bean.get("commentId") == null ? "" : bean.get("commentId").toString();//评论ID
            String faceSurround = bean.get("faceSurround") == null ? "" : bean.get("faceSurround").toString();

            vh.getTvName().setText(userName);
            vh.getTvTime().setText(DateUtil.formatToEn(createTime));


            // For replyUserName "abc" and content "hi" the text reads 回复abc:hi, with only "abc"
            // clickable.
            if (!"".equals(replyUserName)) {
                SpannableString spannableString = new SpannableString(replyUserName);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), replyUserId, SettingUtil.getUserId()));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The span's default paint is applied first, and then only the colour is
                        // replaced with the pink.
                        ds.setColor(GeneralUtils.getColors(R.color.mainPink));    //设置文本颜色
                    }
                }, 0, replyUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Cleared before appending because the holder may still carry an earlier row's
                // text.
                vh.getTvContent().setText("");
                vh.getTvContent().append("回复");
                vh.getTvContent().append(spannableString);
                vh.getTvContent().append(":"+content);
                //开始响应点击事件
                vh.getTvContent().setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // Plain comments set the content directly, without a span.
                vh.getTvContent().setText(content);
            }
            // headPicture is treated as a relative path and appended to the media prefix; an empty
            // value leaves only the prefix.
            GlobalUtil.imageLoad(vh.getPpvHead().getIvHeadPic(), "https://media.app.example" + headPicture);
            vh.getPpvHead().loadPortraitPendantImg(faceSurround);

            vh.getRootView().setOnClickListener(view -> {
                // The adapter's context is cast to DynamicDetailActivity, so this adapter must be
                // created with that activity or the tap throws ClassCastException.
                if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    ((DynamicDetailActivity) getContext()).showReplayCommentPopup(true, createId, userName);
                } else {
                    new LoginPopupWindow(getContext()).show(view);
                }
            });
            vh.getPpvHead().setOnClickListener(view -> {
                // Opens the comment author's page, passing the current user id read at tap time.
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), createId, SettingUtil.getUserId()));
            });
            // The long-click handler is attached only if a listener is set when the row is bound;
            // rows bound earlier get it only after they are rebound.
            if (longClickListener != null){
                vh.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longClickListener.click(position,commentId,createId);
                        // Returning true consumes the long press, so the row's ordinary click does
                        // not also fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // A single view type, so viewType is ignored.
        return new ViewHolder(parent, R.layout.item_dynamic_comment_list);
    }

    private static class ViewHolder extends BaseViewHolder {

        private PortraitPendantImageView ppv_head;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvContent;
        private View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {

            // The whole item view is kept so the adapter can attach the row-level click and
            // long-click handlers.
            rootView = itemView;
            ppv_head = (PortraitPendantImageView) itemView.findViewById(R.id.ppv_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvContent = itemView.findViewById(R.id.tv_content);


        }

        public PortraitPendantImageView getPpvHead() {
            return ppv_head;
        }

        public TextView getTvName() {
            return tvName;
        }

        public TextView getTvTime() {
            return tvTime;
        }

        public View getRootView() {
            return rootView;
        }

        public TextView getTvContent() {
            return tvContent;
        }

    }

    /**
     * Receives the data position, the comment id and the comment's createId, in that order.
     */
    public interface OnItemLongClickListener{
        void click(int pos,String commentId,String uid);
    }
    private OnItemLongClickListener longClickListener;

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
