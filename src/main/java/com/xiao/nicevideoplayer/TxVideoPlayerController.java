/*
 * Concrete overlay inflated from one layout. It binds the layout's views, sends clicks to the
 * player or to an OnPlayerListener, and shows play state, mode, progress and gesture feedback in
 * those views. The player calls onPlayStateChanged and onPlayModeChanged, and the base class calls
 * updateProgress from its tick and the show/hide hooks from its touch handling. All three gesture
 * hooks share the single mChange label. The mode setters only hide views and set flags; reset does
 * not restore them. Seek bar progress is written as a percentage of the duration.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * The player's controls: a top bar (back, title, recommend, share, download), the cover image, a
 * centre start button and a bottom bar (play/pause, position, seek bar, duration, full screen).
 * The preview and play modes hide the parts a screen does not use.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final View mTop;
    private final View mBottom;
    private final ImageView mBack;
    private final TextView mTitle;
    private final TextView mRecommend;
    private final TextView mShare;
    private final ImageView mDownload;
    private final ImageView mImage;
    private final ImageView mCenterStart;
    private final ProgressBar mLoading;
    private final TextView mChange;
    private final ImageView mRestartPause;
    private final TextView mPosition;
    private final SeekBar mSeek;
    private final TextView mDuration;
    private final ImageView mFullScreen;
    protected final TextView mSubtitle;

    /**
     * May be null, in which case share, download and recommend clicks do nothing, and back only
     * leaves full screen.
     */
    private OnPlayerListener mListener;
    /**
     * When set, a tap toggles playback instead of showing or hiding the bars.
     */
    private boolean mPureMode;
    /**
     * Cleared by setSimplePlayMode so that taps toggle only the bottom bar.
     */
    private boolean mTopBarShown = true;

    public TxVideoPlayerController(Context context) {
        // Zero leaves the top bar's padding as the layout sets it.
        this(context, 0);
    }

    /**
     * statusBarHeight keeps the top bar clear of a translucent status bar.
     */
    public TxVideoPlayerController(Context context, int statusBarHeight) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tx_video_palyer_controller, this, true);
        mTop = findViewById(R.id.nice_top);
        mBottom = findViewById(R.id.nice_bottom);
        mBack = findViewById(R.id.nice_back);
        mTitle = findViewById(R.id.nice_title);
        mRecommend = findViewById(R.id.nice_recommend);
        mShare = findViewById(R.id.nice_share);
        mDownload = findViewById(R.id.nice_download);
        mImage = findViewById(R.id.nice_image);
        mCenterStart = findViewById(R.id.nice_center_start);
        mLoading = findViewById(R.id.nice_loading);
        mChange = findViewById(R.id.nice_change);
        mRestartPause = findViewById(R.id.nice_restart_pause);
        mPosition = findViewById(R.id.nice_position);
        mSeek = findViewById(R.id.nice_seek);
        mDuration = findViewById(R.id.nice_duration);
        mFullScreen = findViewById(R.id.nice_full_screen);
        mSubtitle = findViewById(R.id.nice_subtitle);
        // Adds to the layout's own top padding rather than replacing it.
        mTop.setPadding(mTop.getPaddingLeft(), mTop.getPaddingTop() + statusBarHeight, mTop.getPaddingRight(), mTop.getPaddingBottom());
        // The seek bar gets its own listener below; the title and cover image are not clickable
        // here.
        for (View view : new View[]{mBack, mRecommend, mShare, mDownload, mCenterStart, mRestartPause, mFullScreen}) {
            view.setOnClickListener(this);
        }
        mSeek.setOnSeekBarChangeListener(this);
    }

    public interface OnPlayerListener {
        void backActivity();

        void downLoad();

        void recommend();

        void share();
    }

    public void setClickListener(OnPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setImage(@DrawableRes int resId) {
        mImage.setImageResource(resId);
    }

    @Override
    public ImageView imageView() {
        return mImage;
    }

    @Override
    public void setLenght(long length) {
        // Fills the duration before playback starts; updateProgress and reset later overwrite it.
        mDuration.setText(NiceUtil.formatTime(length));
    }

    public void setShareBtnText(String text) {
        mShare.setText(text);
    }

    public void setCanDownLoad(boolean canDownLoad) {
        mDownload.setVisibility(canDownLoad ? View.VISIBLE : View.GONE);
    }

    public void showRecommendView(boolean show) {
        mRecommend.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** A dub shown in a preview window: no share, download or full screen. */
    public void setDubbingPreView() {
        mShare.setVisibility(View.GONE);
        mDownload.setVisibility(View.GONE);
        mFullScreen.setVisibility(View.GONE);
    }

    /** A clip previewed in its page: no share or download. */
    public void setNormalVideoPreView() {
        mShare.setVisibility(View.GONE);
        mDownload.setVisibility(View.GONE);
    }

    /** A clip previewed full screen: no share, download or full-screen switch. */
    public void setVideoPreView() {
        setDubbingPreView();
    }

    /** The video alone: no bars; a tap pauses or continues. */
    public void setPureMode(boolean pureMode) {
        mPureMode = pureMode;
        // Taps cannot show the bars again while pure mode holds, since onShowControllerView
        // returns early.
        mTop.setVisibility(pureMode ? View.GONE : View.VISIBLE);
        mBottom.setVisibility(pureMode ? View.GONE : View.VISIBLE);
    }

    /** Only the bottom bar, without the top bar. */
    public void setSimplePlayMode() {
        mTopBarShown = false;
        mTop.setVisibility(View.GONE);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PREPARING:
                mCenterStart.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                // The tick starts at PREPARED and runs through pausing and buffering; only error,
                // completion and reset stop it.
                startUpdateProgressTimer();
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                mLoading.setVisibility(View.GONE);
                mImage.setVisibility(View.GONE);
                mCenterStart.setVisibility(View.GONE);
                mRestartPause.setImageResource(R.drawable.nice_player_pause);
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                mLoading.setVisibility(View.GONE);
                mCenterStart.setVisibility(View.VISIBLE);
                mRestartPause.setImageResource(R.drawable.nice_player_play);
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
            case NiceVideoPlayer.STATE_BUFFERING_PAUSED:
                mLoading.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_ERROR:
            case NiceVideoPlayer.STATE_COMPLETED:
                // Stops the tick and draws the final position once, so the bar does not lag the
                // end.
                cancelUpdateProgressTimer();
                updateProgress();
                mLoading.setVisibility(View.GONE);
                mCenterStart.setVisibility(View.VISIBLE);
                mRestartPause.setImageResource(R.drawable.nice_player_play);
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        mFullScreen.setImageResource(playMode == NiceVideoPlayer.MODE_FULL_SCREEN
                ? R.drawable.nice_player_shrink : R.drawable.nice_player_enlarge);
    }

    @Override
    protected void reset() {
        // Clears progress and shows the cover and start button again; visibility set by the mode
        // setters is left as it is.
        cancelUpdateProgressTimer();
        mSeek.setProgress(0);
        mSeek.setSecondaryProgress(0);
        mPosition.setText(NiceUtil.formatTime(0));
        mDuration.setText(NiceUtil.formatTime(0));
        mImage.setVisibility(View.VISIBLE);
        mCenterStart.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mRestartPause.setImageResource(R.drawable.nice_player_play);
    }

    @Override
    protected void updateProgress() {
        long position = mNiceVideoPlayer.getCurrentPosition();
        long duration = mNiceVideoPlayer.getDuration();
        mSeek.setSecondaryProgress(mNiceVideoPlayer.getBufferPercentage());
        // Position 30000 of duration 120000 gives 25; a zero or negative duration gives 0. The
        // buffer percentage is used as it is.
        mSeek.setProgress(duration <= 0 ? 0 : (int) (100f * position / duration));
        mPosition.setText(NiceUtil.formatTime(position));
        mDuration.setText(NiceUtil.formatTime(duration));
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
        mChange.setVisibility(View.VISIBLE);
        // The time shown is derived from the rounded percentage: duration 60000 at 41 reads 24600,
        // while the seek itself uses the exact position.
        mChange.setText(NiceUtil.formatTime(duration * newPositionProgress / 100) + " / " + NiceUtil.formatTime(duration));
        mSeek.setProgress(newPositionProgress);
    }

    @Override
    protected void hideChangePosition() {
        mChange.setVisibility(View.GONE);
    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
        mChange.setVisibility(View.VISIBLE);
        mChange.setText(getContext().getString(R.string.nice_volume, newVolumeProgress));
    }

    @Override
    protected void hideChangeVolume() {
        mChange.setVisibility(View.GONE);
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
        mChange.setVisibility(View.VISIBLE);
        mChange.setText(getContext().getString(R.string.nice_brightness, newBrightnessProgress));
    }

    @Override
    protected void hideChangeBrightness() {
        mChange.setVisibility(View.GONE);
    }

    @Override
    protected void onShowControllerView() {
        if (mPureMode) {
            togglePlay();
            return;
        }
        // The bottom bar decides the new state, and the top bar follows it only if it is shown.
        int visibility = mBottom.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mBottom.setVisibility(visibility);
        if (mTopBarShown) {
            mTop.setVisibility(visibility);
        }
    }

    @Override
    protected void onShowBgImageView() {
        mImage.setVisibility(View.VISIBLE);
    }

    private void togglePlay() {
        // Buffering while playing counts as playing, so a tap pauses; an idle player starts from
        // scratch; every other state calls restart.
        if (mNiceVideoPlayer.isPlaying() || mNiceVideoPlayer.isBufferingPlaying()) {
            mNiceVideoPlayer.pause();
        } else if (mNiceVideoPlayer.isIdle()) {
            mNiceVideoPlayer.start();
        } else {
            mNiceVideoPlayer.restart();
        }
    }

    @Override
    public void onClick(View v) {
        // The centre start button and the bottom play/pause button do the same thing.
        if (v == mCenterStart || v == mRestartPause) {
            togglePlay();
        } else if (v == mFullScreen) {
            if (mNiceVideoPlayer.isFullScreen()) {
                mNiceVideoPlayer.exitFullScreen();
            } else {
                mNiceVideoPlayer.enterFullScreen();
            }
        } else if (v == mBack) {
            // Back first leaves full screen; the listener hears it only when exitFullScreen
            // returns false.
            if (!mNiceVideoPlayer.exitFullScreen() && mListener != null) {
                mListener.backActivity();
            }
        } else if (mListener != null) {
            if (v == mShare) mListener.share();
            if (v == mDownload) mListener.downLoad();
            if (v == mRecommend) mListener.recommend();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick so it does not move the thumb under the finger.
        cancelUpdateProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A paused player is resumed, so releasing the seek bar also starts playback.
        if (mNiceVideoPlayer.isPaused() || mNiceVideoPlayer.isBufferingPaused()) {
            mNiceVideoPlayer.restart();
        }
        // Duration 120000 with progress 25 seeks to 30000; long arithmetic keeps the product from
        // overflowing int.
        mNiceVideoPlayer.seekTo(mNiceVideoPlayer.getDuration() * seekBar.getProgress() / 100);
        startUpdateProgressTimer();
    }
}
