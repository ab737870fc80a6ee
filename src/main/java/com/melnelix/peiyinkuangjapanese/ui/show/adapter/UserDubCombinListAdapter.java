/*
 * Binds the user's combined-dub list into cards. Each row is a map of fields, and its tag,
 * progress text, sponsor block and refresh label depend on dubStatus and joinType. For initiated
 * group dubs the refresh label unlocks thirty minutes after updateTime, and until then a
 * MyCountDownTimer ticks on that label and is stored in timers under the row's sponsorId. Each
 * bind first cancels any timer still writing to the reused label, so a recycled row shows only its
 * own countdown. The refresh and share listeners are supplied from outside, getIndex reports the
 * row last opened, and cancelAllTimer stops every countdown.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserDubCombinListAdapter extends RcvBaseAdapter {

    /**
     * Kept for launching the detail screen when a row is tapped.
     */
    private Context context;
    /**
     * Receives the sponsorId and position when an enabled refresh label is tapped.
     */
    private OnItemClickListener clickListener;
    /**
     * Receives only the position when the share label is tapped.
     */
    private com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener shareListener;
    /**
     * Running countdowns keyed by sponsorId. The map is created on the first countdown bind, so it
     * stays null until then. It holds at most one timer per sponsor, because binding the same
     * sponsor again cancels the old timer first.
     */
    private Map<String, MyCountDownTimer> timers;

    /**
     * Position of the row last tapped to open the detail screen, or -1 until any row has been
     * tapped.
     */
    private int index = -1;
    public int getIndex() {
        return index;
    }

    public  UserDubCombinListAdapter(Context context, List data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Cancels every running countdown and empties the map. It does nothing before the first timer
     * exists.
     */
    public void cancelAllTimer() {
        if (timers == null || timers.isEmpty())
            return;
        for (MyCountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }

    /**
     * Stops the countdown, of whatever sponsor, that still writes to this label of a recycled row.
     */
    private void cancelTimerOf(TextView textView) {
        if (timers == null)
            return;
        // Matches timers by identity against the label they write to, whatever sponsor they are
        // keyed by. Removing through the iterator keeps the walk over the map's values valid while
        // entries are dropped.
        Iterator<MyCountDownTimer> iterator = timers.values().iterator();
        while (iterator.hasNext()) {
            MyCountDownTimer timer = iterator.next();
            if (timer.textView == textView) {
                timer.cancel();
                iterator.remove();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof MViewHolder) {
            MViewHolder mHolder = (MViewHolder) holder;
            // Runs before anything else, so a reused holder stops a countdown started for its
            // previous row even when this row needs no timer.
            cancelTimerOf(mHolder.tv_refresh);
            // Missing fields fall back to defaults: dubStatus and joinType become 1, joinCount
            // becomes "0", and both times become 0.
            Map<String, Object> map = (Map<String, Object>) mData.get(position);
            String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            String joinCount = map.get("joinCount") == null ? "0" : map.get("joinCount").toString();
            String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();
            // The casts expect boxed Integer values for dubStatus and joinType and boxed Long
            // values for the two times.
            int dubStatus = map.get("dubStatus") == null ? 1 : (int) map.get("dubStatus");
            int joinType = map.get("joinType") == null ? 1 : (int) map.get("joinType");
            long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
            long updateTime = map.get("updateTime") == null ? 0 : (long) map.get("updateTime");

            // Cover and head paths are relative, so the media host is prefixed before loading.
            GlobalUtil.imageLoadNoDisplay(mHolder.iv_photo, "https://media.example" + coverPath);
            mHolder.tv_name.setText(videoName);
            mHolder.tv_time.setText(DateUtil.longToString(createTime, "yyyy-MM-dd"));

            // 分享按钮
            if (joinType == 1) {
                // Share appears only for joinType 1. The handler reads shareListener at click
                // time, so a listener set after binding still receives the click.
                mHolder.tv_to_share.setVisibility(View.VISIBLE);
                mHolder.tv_to_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shareListener != null) {
                            shareListener.onClick(position);
                        }
                    }
                });
            } else {
                mHolder.tv_to_share.setVisibility(View.GONE);
            }

            if (dubStatus == 1) { // 参与
                // Status 1 shows the sponsor's name and avatar and hides the refresh label.
                // INVISIBLE keeps the label's space in the row.
                mHolder.tv_tag.setText("参与");
                mHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_yellow_ff9f43);
                String sponsorUserName = map.get("sponsorUserName") == null ? "" : map.get("sponsorUserName").toString();
                String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                mHolder.tv_sponsor_user_name.setText(sponsorUserName);
                GlobalUtil.imageLoad(mHolder.iv_head, "https://media.example" + headPicture);
                mHolder.ll_sponsor.setVisibility(View.VISIBLE);
                mHolder.tv_refresh.setVisibility(View.INVISIBLE);
            } else if (dubStatus == 0) { // 发起
                mHolder.tv_tag.setText("发起");
                mHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
                // Only joinType 1 rows get the refresh label. Other rows show progress as the raw
                // joinCount.
                if (joinType == 1) {
                    mHolder.tv_dub_progress.setText(joinCount + "人参与配音");
                    // Milliseconds since the last refresh. Example: an updateTime ten minutes ago
                    // gives 600,000, which is below the 1,800,000 limit, so the countdown branch
                    // runs. A missing updateTime of 0 gives a huge value, so refresh is enabled at
                    // once.
                    long countDownTime = GlobalUtil.getCurrentTime() - updateTime;

                    mHolder.tv_refresh.setVisibility(View.VISIBLE);
                    // Only strictly more than 30 minutes enables refresh here. At exactly
                    // 1,800,000 ms the timer branch runs with zero time left, and CountDownTimer
                    // then calls onFinish immediately on start.
                    if (countDownTime > 30 * 60 * 1000) {
                        mHolder.tv_refresh.setText("刷新");
                        mHolder.tv_refresh.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                        mHolder.tv_refresh.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
                        mHolder.tv_refresh.setEnabled(true);

                        if (clickListener != null) {
                            mHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    clickListener.onClick(sponsorId, position);
                                }
                            });
                        }
                    } else {
                        // The map is created on first need.
                        if (timers == null) {
                            timers = new HashMap<>();
                        }
                        // If this sponsor is already counting down, possibly in another row, its
                        // old timer is stopped here, keeping one timer per key.
                        MyCountDownTimer old = timers.get(sponsorId);
                        if (old != null) {
                            old.cancel();
                            timers.remove(sponsorId);
                        }

                        mHolder.tv_refresh.setTextColor(GeneralUtils.getColors(R.color.gray_d1d2d8));
                        mHolder.tv_refresh.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8_line);
                        // Drops any handler left from the holder's previous bind before a fresh
                        // one is attached.
                        mHolder.tv_refresh.setOnClickListener(null);
                        // The label stays disabled until the timer's onFinish enables it, and then
                        // this handler refreshes the sponsor.
                        mHolder.tv_refresh.setEnabled(false);
                        if (clickListener != null) {
                            mHolder.tv_refresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    clickListener.onClick(sponsorId, position);
                                }
                            });
                        }

                        // Counts the rest of the 30 minutes, ticking once a second. Example: with
                        // 600,000 ms elapsed the timer runs for 1,200,000 ms, and each tick writes
                        // the remaining time formatted with mm:ss.
                        MyCountDownTimer timer = new MyCountDownTimer(30 * 60 * 1000 - countDownTime, 1000, mHolder.tv_refresh);
                        timer.start();
                        // Stored under sponsorId so that cancelAllTimer, cancelTimerOf and a later
                        // bind of the same sponsor can all stop it.
                        timers.put(sponsorId, timer);
                    }
                } else {
                    mHolder.tv_dub_progress.setText("进度：" + joinCount);
                    mHolder.tv_refresh.setVisibility(View.INVISIBLE);
                }

                // The sponsor block is shown only for status 1.
                mHolder.ll_sponsor.setVisibility(View.GONE);

            } else if (dubStatus == 2 || dubStatus == 3) { // 未完成 / 未生成
                if (dubStatus == 2) { // 未完成
                    mHolder.tv_tag.setText("未完成");
                    mHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_black_818597);
                } else { // 未生成
                    mHolder.tv_tag.setText("未生成");
                    mHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_green_36cc95);
                }

                if (joinType == 1) {
                    mHolder.tv_dub_progress.setText(joinCount + "人参与配音");
                } else {
                    mHolder.tv_dub_progress.setText("进度：" + joinCount);
                }

                mHolder.ll_sponsor.setVisibility(View.GONE);
                mHolder.tv_refresh.setVisibility(View.INVISIBLE);

            } else if (dubStatus == 4) { // 已生成
                mHolder.tv_tag.setText("已生成");
                mHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_green_36cc95);

                if (joinType == 1) {
                    mHolder.tv_dub_progress.setText(joinCount + "人参与配音");
                } else {
                    mHolder.tv_dub_progress.setText("进度：" + joinCount);
                }

                mHolder.ll_sponsor.setVisibility(View.GONE);
                mHolder.tv_refresh.setVisibility(View.INVISIBLE);
            }

            // Records the tapped position in index before opening the detail screen. The last
            // argument is true for any joinType other than 1.
            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index = position;
                    UserDubCombinDetailActivity.start(context, sponsorId, joinType != 1);
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is.
        return new MViewHolder(parent, R.layout.item_user_dub_combin_list2);
    }

    /**
     * Holds the row's views, looked up once when the holder is created, and sizes the cover frame.
     */
    public static class MViewHolder extends BaseViewHolder {

        public FrameLayout fl_photo;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_name;
        public TextView tv_dub_progress;
        public TextView tv_time;
        public TextView tv_tag;
        public TextView tv_to_share;
        public LinearLayout ll_sponsor;
        public com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView iv_head;
        public TextView tv_sponsor_user_name;
        public TextView tv_refresh;

        private View rootView;

        public MViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View view) {
            // Kept as the row's click target for opening the detail screen.
            rootView = view;
            iv_photo = (SelectableRoundedImageView) view.findViewById(R.id.iv_photo);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_tag = (TextView) view.findViewById(R.id.tv_tag);
            fl_photo = (FrameLayout) view.findViewById(R.id.fl_photo);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_dub_progress = (TextView) view.findViewById(R.id.tv_dub_progress);
            iv_head = (com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView) view.findViewById(R.id.iv_head);
            tv_sponsor_user_name = (TextView) view.findViewById(R.id.tv_sponsor_user_name);
            ll_sponsor = (LinearLayout) view.findViewById(R.id.ll_sponsor);
            tv_to_share = (TextView) view.findViewById(R.id.tv_to_share);
            tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);

            // Gives the cover a 1.8:1 frame. Example: on a 1080 px screen where 21dp is 63 px, the
            // width is (1080 - 126) / 2 = 477 and the height is (540 - 63) / 1.8 = 265.
            int padding = DensityUtil.dip2px(view.getContext(), 21);
            int one_screen_width = ScreenUtils.getScreenWidth() / 2;
            double height = (one_screen_width - padding) / 1.8;
            int width = (ScreenUtils.getScreenWidth() - 2 * padding) / 2;
            LayoutUtils.setLayoutParams(fl_photo, width, (int) height);
        }

    }

    /**
     * Writes the remaining time to a single label each tick and turns that label into an enabled
     * refresh control when it finishes. Holding the label is what lets cancelTimerOf find the
     * timer from a view.
     */
    private static class MyCountDownTimer extends CountDownTimer {
        private TextView textView;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining milliseconds with the pattern mm:ss.
            textView.setText(DateUtil.longToString(millisUntilFinished, "mm:ss"));
        }

        @Override
        public void onFinish() {
            textView.setText("刷新");
            textView.setTextColor(Color.parseColor("#0984f8"));
            // Enabling the label lets the refresh handler attached at bind time fire. The gray
            // background set at bind time stays.
            textView.setEnabled(true);
        }
    }

    /**
     * Read at bind time, so rows bound before this call get no refresh handler until they are
     * bound again.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read when share is tapped, so it can be set at any time.
     */
    public void setShareListener(com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Returns null when there is no data or when the position is at or past the end.
     */
    @Override
    public Map<String, Object> getDataForPosition(int position) {
        if (mData != null && position < mData.size()) {
            return (Map<String, Object>) mData.get(position);
        }
        return null;
    }

    /**
     * Callback for the refresh label, carrying the row's sponsorId and its position at bind time.
     */
    public interface OnItemClickListener {

        void onClick(String sponsorId, int position);
    }
}
