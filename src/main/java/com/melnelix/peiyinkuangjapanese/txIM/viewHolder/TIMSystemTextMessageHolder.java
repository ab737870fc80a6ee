/*
 * Shows a system notice in the chat list and, by its type string, opens the matching screen when
 * tapped. bindView checks the type with hasTarget. Types that lead somewhere get a blue trailing
 * "立即查看" prompt; every other type shows the plain content. onItemClick switches on the same
 * strings to start an activity. The switch and the hasTarget list hold the same twelve navigating
 * types, so a type added to one must be added to the other, or the prompt and the tap will
 * disagree.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMSystemTextMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.CouponActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyPortraitPendantActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;

public class TIMSystemTextMessageHolder extends BaseTIMMessageHolder<TIMSystemTextMessageBean> {

    public TIMSystemTextMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMSystemTextMessageBean message, int position) {
        // A new holder is built on every bind; it only looks up the single text view.
        ViewHolder viewHolder = new ViewHolder(itemView);
        String type = message.getType();
        // A null or empty type, "no-ops", or any type not in the hasTarget list all fall through
        // to plain text.
        if (!TextUtils.isEmpty(type)) {
            if ("no-ops".equals(type) || !hasTarget(type)) {
                viewHolder.tv_content.setText(message.getContent());
            } else {
                // The prompt is joined to the content with one space.
                String lookMore = message.getContent() + " 立即查看";
                SpannableStringBuilder spanStyle = new SpannableStringBuilder(lookMore);
                // The colour span starts one character past the content, skipping the space. For
                // example, content "Hi" (length 2) gives "Hi 立即查看" (length 7), and the span 3..7
                // colours just the four prompt characters.
                spanStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#0984f8")),
                        message.getContent().length() + 1, lookMore.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_content.setText(spanStyle);
            }
        } else {
            viewHolder.tv_content.setText(message.getContent());
        }
    }

    @Override
    public void onItemClick(View itemView, TIMSystemTextMessageBean message) {
        String type = message.getType();
        Context context = itemView.getContext();
        // A notice with no type does nothing on tap, which matches its plain rendering.
        if (TextUtils.isEmpty(type)) return;
        switch (type) {
            // "no-ops" is matched so it stops here rather than reaching default; both cases do
            // nothing.
            case "no-ops":
                //无操作
                break;
            case "user-course":
                //课程
                context.startActivity(new Intent(context, MyCourseActivity.class));
                break;
            case "competition-list":
                //竞赛首页
                DubCompetitionMainActivity.start(context, 1);
                break;
            case "integral-account":
                //我的积分
                MyIntegralActivity.start(context);
                break;
            case "card-list":
                //优惠券中心
                context.startActivity(CouponActivity.getJumpIntent(context));
                break;
            case "level_rule":
                //等级规则
                context.startActivity(HowToUpLevelActivity.getJumpIntent(context));
                break;
            // Competition details need an id. An empty id ends the click silently, even though the
            // card was drawn with the prompt.
            case "competition-detail":
                //竞赛详情
                String typeId = message.getIden();
                if (TextUtils.isEmpty(typeId)) return;
                DubCompetitionDetailActivity.start(context, typeId);
                break;
            case "user-face-surround":
                //头像挂件
                MyPortraitPendantActivity.start(context);
                break;
            case "expert-audit-list":
                //专家推荐
                UserDubRecommendActivity.start(context, 1);
                break;
            // The intent is built from the application context but started from the item's
            // context, and it asks the index screen for its dub fragment.
            case "vshow-index":
                //对嘴首页
                context.startActivity(IndexActivity.getJumpIntent(context.getApplicationContext(),
                        "DUB_FRAGMENT", false));
                break;
            case "vshow-video":
                //视频详情
                String courseId = message.getIden();
                if (TextUtils.isEmpty(courseId)) return;
                context.startActivity(VideoDetailActivity.getJumpIntent(context, courseId));
                break;
            case "hot-dub-audit-list":
                //热门推荐
                UserDubRecommendActivity.start(context, 0);
                break;
            case "dub-info":
                //作品详情
                String dubId = message.getIden();
                if (TextUtils.isEmpty(dubId)) return;
                context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context, dubId));
                break;
            // Unknown types are ignored on tap, just as bindView shows them without a prompt.
            default:
                break;

        }
    }

    /**
     * Long presses on system notices are ignored: the body is empty, so the shared long-click
     * handler is never reached.
     */
    @Override
    public void onItemLongClick(View itemView, TIMSystemTextMessageBean message) {
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_im_system_message;
    }

    /**
     * Decides whether bindView adds the prompt. It is a linear lookup over a list built on each
     * call, and it returns false for null, empty and unknown types.
     */
    private static boolean hasTarget(String type) {
        return Arrays.asList("user-course", "competition-list", "integral-account", "card-list",
                "level_rule", "competition-detail", "user-face-surround", "expert-audit-list",
                "vshow-index", "vshow-video", "hot-dub-audit-list", "dub-info").contains(type);
    }

    /**
     * Wraps the notice's only text view.
     */
    private static class ViewHolder {
        TextView tv_content;

        public ViewHolder(View itemView) {
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
