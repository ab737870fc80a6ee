/*
 * Binds a list of dubbing-collaboration records into cards, where each record is a map of field
 * names to values. Each card shows a cover, name, date and status tag, plus either the sponsor's
 * details or a progress line with a refresh control, chosen by the status code and join type. For
 * rows the user started with join type 1, the refresh button becomes active once 30 minutes have
 * passed since updateTime. Before then, a CountDownStatusTimer writes the remaining time onto the
 * button. Running timers sit in a map keyed by sponsorId, so a rebind can stop them one at a time
 * and cancelCountDowns can stop them all. Tapping a row records its position and opens the detail
 * screen.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubCombinDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import callback.CollectChangeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserDubCombinListAdapter extends RcvBaseAdapter {

    /**
     * Created lazily on the first bind that needs a countdown, so it may be null. It holds at most
     * one timer per sponsorId, and rows that share a sponsorId keep only the most recently started
     * timer.
     */
    private Map<String, CountDownStatusTimer> countDownTimers;
    private Context context;
    /**
     * Holds the adapter position of the last tapped row, and stays -1 until a row is tapped.
     */
    private int clickedPosition = -1;
    private OnRefreshClickListener refreshClickListener;
    private CollectChangeListener itemClickListener;

    public UserDubCombinListAdapter(Context context, List data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Does nothing when no timer was ever created. Otherwise it cancels every timer and empties
     * the map, which stops timers from writing into the rows' TextViews after the list is gone.
     */
    public void cancelCountDowns(){
        if (countDownTimers == null || countDownTimers.isEmpty()) {
            return;
        }
        for (CountDownStatusTimer countDownTimer : countDownTimers.values()) {
            countDownTimer.cancel();
        }
        countDownTimers.clear();
    }

    /**
     * Matches timers by the TextView they write to rather than by sponsorId, because a recycled
     * holder's view may still be driven by a timer started for a different row. The iterator's
     * remove lets the map change while it is being walked.
     */
    private void cancelCountDownFor(TextView statusText) {
        if (countDownTimers == null) {
            return;
        }
        Iterator<CountDownStatusTimer> iterator = countDownTimers.values().iterator();
        while (iterator.hasNext()) {
            CountDownStatusTimer timer = iterator.next();
            if (timer.statusText == statusText) {
                timer.cancel();
                iterator.remove();
            }
        }
    }

    @Override
    public Map<String, Object> getDataForPosition(int position) {
        // Returns null when the list is null or the position is at or past the end, so callers
        // must handle null.
        if (mData != null && position < mData.size()) {
            return (Map<String, Object>) mData.get(position);
        } else {
            return null;
        }
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    public void setRefreshClickListener(OnRefreshClickListener refreshClickListener) {
        this.refreshClickListener = refreshClickListener;
    }

    public void setItemClickListener(CollectChangeListener listener) {
        itemClickListener = listener;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof MViewHolder) {
            MViewHolder viewHolder = (MViewHolder) holder;
            // Must run before the row is rebound; otherwise a countdown started for the holder's
            // previous row keeps overwriting the new row's refresh text every second.
            cancelCountDownFor(viewHolder.refreshText);
            Map map = (Map) mData.get(position);
            String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            String joinCount = map.get("joinCount") == null ? "0" : map.get("joinCount").toString();
            String sponsorId = map.get("sponsorId") == null ? "" : map.get("sponsorId").toString();
            // The casts need dubStatus and joinType stored as Integer and the times as Long; any
            // other boxed type, such as Double, throws ClassCastException. Missing values fall
            // back to status 1, join type 1 and time 0.
            int dubStatus = map.get("dubStatus") == null ? 1 : (int) map.get("dubStatus");
            int joinType = map.get("joinType") == null ? 1 : (int) map.get("joinType");
            long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
            long updateTime = map.get("updateTime") == null ? 0 : (long) map.get("updateTime");
            GlobalUtil.imageLoadNoDisplay(viewHolder.coverImage, "https://media.dubbing.example" + coverPath);
            viewHolder.nameText.setText(videoName);
            viewHolder.timeText.setText(DateUtil.longToString(createTime, "yyyy-MM-dd"));
            // The share control passes the bound position to the item click listener.
            if (joinType == 1) {
                viewHolder.shareText.setVisibility(View.VISIBLE);
                viewHolder.shareText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(position);
                        }
                    }
                });
            } else {
                viewHolder.shareText.setVisibility(View.GONE);
            }

            // Status 1 shows the sponsor's name and avatar, status 0 shows progress and the
            // refresh control, and statuses 2, 3 and 4 show progress under their own tags. Any
            // other code leaves the tag text and visibilities from this holder's previous row
            // unchanged.
            if (dubStatus == 1) {
                //参与
                viewHolder.tagText.setText("参与");
                viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_yellow_ff9f43);
                String sponsorUserName = map.get("sponsorUserName") == null ? "" : map.get("sponsorUserName").toString();
                String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                viewHolder.sponsorNameText.setText(sponsorUserName);
                GlobalUtil.imageLoad(viewHolder.headImage, "https://media.dubbing.example" + headPicture);
                viewHolder.sponsorLayout.setVisibility(View.VISIBLE);
                viewHolder.refreshText.setVisibility(View.INVISIBLE);
            } else if (dubStatus == 0) {
                //发起
                viewHolder.tagText.setText("发起");
                viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_blue_4a99ff);
                if (joinType == 1) {
                    viewHolder.progressText.setText(joinCount + "人参与配音");
                    // This is the number of milliseconds since the last update.
                    long refreshTime = GlobalUtil.getCurrentTime() - updateTime;
                    viewHolder.refreshText.setVisibility(View.VISIBLE);
                    // The refresh is offered after 30 × 60 × 1000 = 1,800,000 ms. For example, an
                    // update 45 minutes ago gives 2,700,000 ms, which takes this branch; an update
                    // 10 minutes ago falls through to the countdown.
                    if (refreshTime > 30 * 60 * 1000) {
                        viewHolder.refreshText.setText("刷新");
                        viewHolder.refreshText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                        viewHolder.refreshText.setBackgroundResource(R.drawable.bg_radius50_mainpink_line);
                        if (refreshClickListener != null) {
                            viewHolder.refreshText.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reports the row's sponsorId and the position
                                            // captured when the row was bound.
                                            refreshClickListener.onClick(sponsorId, position);
                                        }
                                    }
                            );
                        }
                    } else {
                        if (countDownTimers == null) {
                            countDownTimers = new HashMap<>();
                        }
                        // Cancels any timer left by an earlier bind of the same sponsorId, so only
                        // one countdown per id runs at a time.
                        CountDownStatusTimer countDownStatusTimer = countDownTimers.get(sponsorId);
                        if (countDownStatusTimer != null) {
                            countDownStatusTimer.cancel();
                            countDownTimers.remove(sponsorId);
                        }
                        viewHolder.refreshText.setTextColor(GeneralUtils.getColors(R.color.gray_d1d2d8));
                        viewHolder.refreshText.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8_line);
                        viewHolder.refreshText.setOnClickListener(null);
                        // Counts down the rest of the wait. For example, an update 10 minutes ago
                        // gives refreshTime 600,000, so the timer runs 1,800,000 − 600,000 =
                        // 1,200,000 ms with a tick each second. An updateTime in the future makes
                        // refreshTime negative, and the countdown then runs longer than 30
                        // minutes.
                        countDownStatusTimer = new CountDownStatusTimer(30 * 60 * 1000 - refreshTime, 1000, viewHolder.refreshText);
                        countDownStatusTimer.start();
                        countDownTimers.put(sponsorId, countDownStatusTimer);
                    }
                } else {
                    // Other join types show a progress count instead of a participant count, with
                    // no refresh control.
                    viewHolder.progressText.setText("进度：" + joinCount);
                    viewHolder.refreshText.setVisibility(View.INVISIBLE);
                }
                viewHolder.sponsorLayout.setVisibility(View.GONE);
            } else if (dubStatus == 2 || dubStatus == 3) {
                if (dubStatus == 2) {
                    viewHolder.tagText.setText("未完成");
                    viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_black_818597);
                } else {
                    viewHolder.tagText.setText("未生成");
                    viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_green_36cc95);
                }
                if (joinType == 1) {
                    viewHolder.progressText.setText(joinCount + "人参与配音");
                } else {
                    viewHolder.progressText.setText("进度：" + joinCount);
                }
                viewHolder.sponsorLayout.setVisibility(View.GONE);
                viewHolder.refreshText.setVisibility(View.INVISIBLE);
            } else if (dubStatus == 4) {
                //已生成
                viewHolder.tagText.setText("已生成");
                viewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_green_36cc95);
                if (joinType == 1) {
                    viewHolder.progressText.setText(joinCount + "人参与配音");
                } else {
                    viewHolder.progressText.setText("进度：" + joinCount);
                }
                viewHolder.sponsorLayout.setVisibility(View.GONE);
                viewHolder.refreshText.setVisibility(View.INVISIBLE);
            }
            String sponsorId0 = sponsorId;
            int joinType0 = joinType;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    // The last argument is true for every join type other than 1.
                    UserDubCombinDetailActivity.start(context, sponsorId0, joinType0 != 1);
                }
            });
        }
    }


    /**
     * A single layout serves every row; the view-type argument is ignored.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int id) {
        //item的布局
        return new MViewHolder(viewGroup, R.layout.item_user_dub_combin_list2);
    }

    /**
     * Looks up one card's views once and sizes the photo container from the screen width.
     */
    public static class MViewHolder extends BaseViewHolder {
        private View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView timeText;
        public TextView tagText;
        public FrameLayout photoContainer;
        public TextView nameText;
        public TextView progressText;
        public CircleImageView headImage;
        public TextView sponsorNameText;
        public LinearLayout sponsorLayout;
        public TextView shareText;
        public TextView refreshText;

        public MViewHolder(ViewGroup parent, int itemId) {
            super(parent, itemId);
        }

        @Override
        public void onInitializeView(View rootView) {
            itemView = rootView;

            coverImage = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_photo);
            timeText = (TextView) rootView.findViewById(R.id.tv_time);
            tagText = (TextView) rootView.findViewById(R.id.tv_tag);
            photoContainer = rootView.findViewById(R.id.fl_photo);
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            progressText = (TextView) rootView.findViewById(R.id.tv_dub_progress);
            headImage = (CircleImageView) rootView.findViewById(R.id.iv_head);
            sponsorNameText = (TextView) rootView.findViewById(R.id.tv_sponsor_user_name);
            sponsorLayout = (LinearLayout) rootView.findViewById(R.id.ll_sponsor);
            shareText = (TextView) rootView.findViewById(R.id.tv_to_share);
            refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

            // Worked example: on a 1080-pixel screen where 21 dp is 63 px, width is 540 − 63 = 477
            // and height is 477 / 1.8, which truncates to 265. parentWidth is (1080 − 126) / 2 =
            // 477, so the container becomes 477 × 265.
            int margin = DensityUtil.dip2px(rootView.getContext(),21);
            int width = ScreenUtils.getScreenWidth() / 2 - margin;
            double height = (width) / 1.8;

            int parentWidth = (ScreenUtils.getScreenWidth() - 2*margin) / 2;

            LayoutUtils.setLayoutParams(photoContainer,
                    parentWidth,
                    (int) height
            );
        }
    }

    /**
     * Rewrites one TextView each second with the remaining time in the mm:ss pattern. When it
     * finishes, it turns the view back into an enabled refresh label in blue. It holds the view
     * reference until it finishes or is cancelled.
     */
    private static class CountDownStatusTimer extends CountDownTimer {

        private TextView statusText;

        public CountDownStatusTimer(long millisInFuture, long countDownInterval, TextView statusText) {
            super(millisInFuture, countDownInterval);
            this.statusText = statusText;
        }

        @Override
        public void onFinish() {
            statusText.setText("刷新");
            statusText.setTextColor(Color.parseColor("#0984f8"));
            statusText.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            statusText.setText(DateUtil.longToString(millisUntilFinished, "mm:ss"));
        }
    }

    /**
     * Receives the sponsorId and the bound position when an active refresh button is tapped.
     */
    public interface OnRefreshClickListener {
        void onClick(String sponsorId, int position);
    }

}
