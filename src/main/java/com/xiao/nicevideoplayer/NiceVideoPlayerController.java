/*
 * Turns touches on a video player's overlay into seeking, brightness and volume changes, and keeps
 * a quarter-second progress tick on the main thread. Subclasses supply the widgets through the
 * abstract hooks. onTouch locks each drag to one gesture once it passes the threshold, calls the
 * matching show hook on every move and the hide hook on release, and seeks only when the finger
 * lifts. The tick is stopped while a seek drag runs and restarted after seekTo. Until
 * setNiceVideoPlayer is called, a touch can only toggle the controls.
 */
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * The layer over a NiceVideoPlayer: told of its play state and mode, asked to update its progress
 * four times a second while playing, and driven by taps and drags (horizontal: seek; vertical: brightness
 * on the left half, volume on the right).
 */
public abstract class NiceVideoPlayerController extends FrameLayout implements View.OnTouchListener {

    /**
     * Distance in pixels a finger must move from its down point before the touch becomes a
     * gesture; below it, lifting counts as a tap.
     */
    private static final int THRESHOLD = 80;

    protected NiceVideoPlayer mNiceVideoPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so the tick keeps running until removeCallbacks stops it.
            mHandler.postDelayed(this, 250);
        }
    };

    /**
     * Down point of the current touch; each move is measured from here, not from the previous
     * move.
     */
    private float mDownX;
    private float mDownY;
    /**
     * At most one of these three flags is set per touch, and they are cleared on each ACTION_DOWN.
     */
    private boolean mNeedChangePosition;
    private boolean mNeedChangeVolume;
    private boolean mNeedChangeBrightness;
    /**
     * Values captured when the gesture locks, used as the base that each move's offset is added
     * to.
     */
    private long mGestureDownPosition;
    private float mGestureDownBrightness;
    private int mGestureDownVolume;
    private long mNewPosition;

    public NiceVideoPlayerController(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    public abstract void setTitle(String title);

    public abstract void setImage(@DrawableRes int resId);

    public abstract ImageView imageView();

    public abstract void setLenght(long length);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void onPlayModeChanged(int playMode);

    protected abstract void reset();

    protected abstract void updateProgress();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeBrightness();

    /** A tap on the video: show or hide the controls. */
    protected abstract void onShowControllerView();

    /** Playback has ended: show the cover image. */
    protected abstract void onShowBgImageView();

    protected void startUpdateProgressTimer() {
        // Removing first keeps a single tick chain; without it a second start would double the
        // update rate.
        mHandler.removeCallbacks(mProgressTick);
        mHandler.post(mProgressTick);
    }

    protected void cancelUpdateProgressTimer() {
        mHandler.removeCallbacks(mProgressTick);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // States without a usable position ignore drags, and only a lift toggles the controls;
        // returning true still consumes the event.
        if (mNiceVideoPlayer == null || mNiceVideoPlayer.isIdle() || mNiceVideoPlayer.isError()
                || mNiceVideoPlayer.isPreparing() || mNiceVideoPlayer.isCompleted()) {
            if (event.getAction() == MotionEvent.ACTION_UP) onShowControllerView();
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mNeedChangePosition = false;
                mNeedChangeVolume = false;
                mNeedChangeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                // The gesture is chosen once per touch; if both axes pass the threshold on the
                // same move, horizontal seeking wins.
                if (!mNeedChangePosition && !mNeedChangeVolume && !mNeedChangeBrightness) {
                    if (Math.abs(deltaX) >= THRESHOLD) {
                        // Stops the tick so updateProgress does not overwrite the seek bar
                        // previewed during the drag.
                        cancelUpdateProgressTimer();
                        mNeedChangePosition = true;
                        mGestureDownPosition = mNiceVideoPlayer.getCurrentPosition();
                    } else if (Math.abs(deltaY) >= THRESHOLD) {
                        // The side is chosen by where the finger went down, not where it is now.
                        if (mDownX < getWidth() * 0.5f) {
                            mNeedChangeBrightness = true;
                            Activity activity = NiceUtil.scanForActivity(getContext());
                            mGestureDownBrightness = activity == null ? 0.5f : activity.getWindow().getAttributes().screenBrightness;
                            // A negative screenBrightness means the window follows the system
                            // setting, so the drag starts from the midpoint.
                            if (mGestureDownBrightness < 0) mGestureDownBrightness = 0.5f;
                        } else {
                            mNeedChangeVolume = true;
                            mGestureDownVolume = mNiceVideoPlayer.getVolume();
                        }
                    }
                }
                if (mNeedChangePosition) {
                    // A drag across the whole width moves by the whole duration.
                    long duration = mNiceVideoPlayer.getDuration();
                    // Width 1000, duration 60000, start 10000, deltaX 250: 10000 + 15000 = 25000,
                    // clamped to 0..duration; Math.max(1, width) avoids dividing by zero before
                    // layout.
                    mNewPosition = Math.max(0, Math.min(duration, (long) (mGestureDownPosition + duration * deltaX / Math.max(1, getWidth()))));
                    // Continuing the example, 100 * 25000 / 60000 gives 41.
                    showChangePosition(duration, duration == 0 ? 0 : (int) (100f * mNewPosition / duration));
                }
                if (mNeedChangeBrightness) {
                    // Dragging up raises brightness, and a third of the height spans the whole
                    // range: height 900, start 0.5, deltaY -150 gives 1.0; the floor is 0.01.
                    float brightness = Math.max(0.01f, Math.min(1f, mGestureDownBrightness - 3 * deltaY / Math.max(1, getHeight())));
                    Activity activity = NiceUtil.scanForActivity(getContext());
                    if (activity != null) {
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.screenBrightness = brightness;
                        activity.getWindow().setAttributes(params);
                    }
                    showChangeBrightness((int) (brightness * 100));
                }
                if (mNeedChangeVolume) {
                    int max = mNiceVideoPlayer.getMaxVolume();
                    // Max 15, height 900, start 5, deltaY -100: the offset is 15 * 3 * -100 / 900
                    // = -5, so volume is 10 after clamping; the cast truncates toward zero.
                    int volume = Math.max(0, Math.min(max, mGestureDownVolume - (int) (max * 3 * deltaY / Math.max(1, getHeight()))));
                    mNiceVideoPlayer.setVolume(volume);
                    // Continuing the example, 100 * 10 / 15 gives 66.
                    showChangeVolume(max == 0 ? 0 : 100 * volume / max);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch still commits a seek, but only ACTION_UP counts as a tap.
                if (mNeedChangePosition) {
                    // The player moves only here; the moves before it only preview the position.
                    mNiceVideoPlayer.seekTo(mNewPosition);
                    hideChangePosition();
                    startUpdateProgressTimer();
                } else if (mNeedChangeBrightness) {
                    hideChangeBrightness();
                } else if (mNeedChangeVolume) {
                    hideChangeVolume();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onShowControllerView();
                }
                break;
        }
        return true;
    }
}
