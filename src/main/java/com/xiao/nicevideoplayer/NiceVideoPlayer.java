/*
 * Plays a URL through an IMediaPlayer drawn on a TextureView, and keeps a play state and a screen
 * mode whose changes are reported to the attached controller. start creates the texture view and
 * opens the player. The player's listeners then move the state through preparing, playing,
 * buffering, completed or error, while restart and pause drive it from outside. All video views
 * live in one inner container, which full screen moves into the activity's content view and back.
 * releasePlayer frees the player and surfaces and returns to idle, optionally keeping the position
 * per URL.
 */
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view: plays a URL through an IMediaPlayer onto a TextureView, reports its play state and
 * mode to a NiceVideoPlayerController laid over it, and can fill the activity's window.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Any value other than TYPE_NATIVE selects IjkMediaPlayer when the player is created.
     */
    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    /**
     * setState passes each value it sets to the controller; releasePlayer alone sets IDLE without
     * telling it.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;

    /**
     * SharedPreferences file of saved playback positions, keyed by URL.
     */
    private static final String POSITIONS = "nice_video_player_positions";

    private int mPlayerType = TYPE_IJK;
    private int mCurrentState = STATE_IDLE;
    private int mCurrentMode = MODE_NORMAL;

    /**
     * Holds the texture view at index 0 with the controller above it, and is the one piece moved
     * for full screen.
     */
    private final FrameLayout mContainer;
    private TextureView mTextureView;
    /**
     * The first texture received, kept so the picture survives the texture view being detached and
     * attached again.
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private NiceVideoPlayerController mController;
    private IMediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    private String mUrl;
    private Map<String, String> mHeaders;
    private int mBufferPercentage;
    private boolean mLoop;
    private boolean mSavePosition;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(0xFF000000);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only stored; the player reads them the next time it is opened.
     */
    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(loop);
        }
    }

    /**
     * When set, the position is kept per URL on release and playback later resumes from it.
     */
    public void setSavePosition(boolean savePosition) {
        mSavePosition = savePosition;
    }

    /**
     * A previous controller is removed; the new one is reset and bound before being added over the
     * video.
     */
    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) {
            mContainer.removeView(mController);
        }
        mController = controller;
        mController.reset();
        mController.setNiceVideoPlayer(this);
        mContainer.addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void start() {
        // Works only from idle; releasePlayer returns the view to idle, so start after it opens
        // the video anew.
        if (mCurrentState != STATE_IDLE) {
            return;
        }
        // Focus is asked for once per player life, since releasePlayer abandons it and clears the
        // manager.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (mTextureView == null) {
            mTextureView = new TextureView(getContext());
            mTextureView.setSurfaceTextureListener(this);
            // Index 0 keeps the video under the controller. The surface arrives later in
            // onSurfaceTextureAvailable, which hands it to the player if openMediaPlayer has
            // already run.
            mContainer.addView(mTextureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        openMediaPlayer();
    }

    /**
     * Continues from a pause, or plays again after completion or an error.
     */
    public void restart() {
        // Any other state, such as playing or preparing, leaves the player alone.
        if (mCurrentState == STATE_PAUSED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mCurrentState == STATE_BUFFERING_PAUSED) {
            mMediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (mCurrentState == STATE_COMPLETED || mCurrentState == STATE_ERROR) {
            // reset brings the existing player back to idle so that openMediaPlayer can give it
            // the data source again.
            mMediaPlayer.reset();
            openMediaPlayer();
        }
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (mCurrentState == STATE_BUFFERING_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    public void seekTo(long pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pos);
        }
    }

    private void openMediaPlayer() {
        // The type is fixed when the player is created and stays so until releasePlayer.
        if (mMediaPlayer == null) {
            mMediaPlayer = mPlayerType == TYPE_NATIVE ? new AndroidMediaPlayer() : new IjkMediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Keeps the screen on while opening or playing; completion and releasePlayer turn it off.
        mContainer.setKeepScreenOn(true);
        // The controller sees PREPARED and then PLAYING in a row; a position above 0 saved for
        // this URL is jumped to after starting.
        mMediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            mp.start();
            long saved = mSavePosition ? positions().getLong(mUrl, 0) : 0;
            if (saved > 0) {
                mp.seekTo(saved);
            }
            setState(STATE_PLAYING);
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            mContainer.setKeepScreenOn(false);
            if (mSavePosition) {
                // A finished video forgets its saved position, so the next play starts at the
                // beginning.
                positions().edit().remove(mUrl).apply();
            }
            setState(STATE_COMPLETED);
            if (mController != null) {
                mController.onShowBgImageView();
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // -38 reports a call made in the wrong state and is not fatal.
            if (what != -38) {
                setState(STATE_ERROR);
            }
            // Returning true marks every error as handled by this listener.
            return true;
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // Code 701 enters the buffering state that matches whether playback was paused, and
            // 702 returns to plain playing or paused; other codes leave the state as it is.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                setState(STATE_PLAYING);
            } else if (what == 701) {
                setState(mCurrentState == STATE_PAUSED || mCurrentState == STATE_BUFFERING_PAUSED
                        ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
            } else if (what == 702) {
                if (mCurrentState == STATE_BUFFERING_PLAYING) setState(STATE_PLAYING);
                if (mCurrentState == STATE_BUFFERING_PAUSED) setState(STATE_PAUSED);
            }
            return true;
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        mMediaPlayer.setLooping(mLoop);
        try {
            // An IOException or runtime exception here, from the source or the player, sets ERROR
            // instead of escaping.
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(mUrl), mHeaders);
            // With no surface yet, the texture listener attaches one once it appears.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
            // From here the prepared, info, completion and error listeners drive the state.
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    private SharedPreferences positions() {
        return getContext().getSharedPreferences(POSITIONS, Context.MODE_PRIVATE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is kept for the player; a view attached again (full screen) gets it back.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surfaceTexture;
            // The player draws into a Surface that wraps the texture; a player that already exists
            // gets it at once.
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else {
            // A texture view attached again after a full-screen move gets the kept texture back,
            // so the picture carries on.
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false once a texture is kept stops the texture view from releasing it when
        // detached; releasePlayer frees it instead.
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public boolean isIdle() {
        return mCurrentState == STATE_IDLE;
    }

    public boolean isPreparing() {
        return mCurrentState == STATE_PREPARING;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    /**
     * Whether the media is sounding now, as the player itself reports.
     */
    public boolean isPlay() {
        // Unlike isPlaying, this asks the player rather than the stored state, so the two can
        // differ.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return mCurrentState == STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return mCurrentState == STATE_BUFFERING_PAUSED;
    }

    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    public boolean isError() {
        return mCurrentState == STATE_ERROR;
    }

    public boolean isFullScreen() {
        return mCurrentMode == MODE_FULL_SCREEN;
    }

    public boolean isTinyWindow() {
        return mCurrentMode == MODE_TINY_WINDOW;
    }

    public long getDuration() {
        // Position and duration read 0 while no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public int getMaxVolume() {
        // Volumes read 0 until start has fetched the audio manager, and again after releasePlayer.
        return mAudioManager != null ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public int getVolume() {
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public void setVolume(int volume) {
        if (mAudioManager != null) {
            // Flags of 0 change the volume without showing the system volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Moves the video into the activity's content view, in landscape without the status bar.
     */
    public void enterFullScreen() {
        Activity activity = NiceUtil.scanForActivity(getContext());
        // Does nothing when already full screen or when no activity is found behind the context.
        if (mCurrentMode == MODE_FULL_SCREEN || activity == null) return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Moving the container detaches the texture view; onSurfaceTextureAvailable then restores
        // the kept texture.
        removeView(mContainer);
        content.addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setMode(MODE_FULL_SCREEN);
    }

    /**
     * Puts the video back in this view; false when it was not full screen.
     */
    public boolean exitFullScreen() {
        Activity activity = NiceUtil.scanForActivity(getContext());
        if (mCurrentMode != MODE_FULL_SCREEN || activity == null) return false;
        // Always returns to portrait, whatever the orientation was before.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setMode(MODE_NORMAL);
        return true;
    }

    /**
     * The video is never moved into a tiny window here, so there is nothing to leave.
     */
    public boolean exitTinyWindow() {
        return false;
    }

    private void setMode(int mode) {
        mCurrentMode = mode;
        if (mController != null) {
            mController.onPlayModeChanged(mode);
        }
    }

    /**
     * Releases the media player only; the view and its controller stay as they are.
     */
    public void releasePlayer() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
        if (mMediaPlayer != null) {
            // The position is read from the player, so it is saved before release; in states other
            // than playing, paused and buffering-paused nothing is saved.
            if (mSavePosition && (isPlaying() || isPaused() || isBufferingPaused())) {
                positions().edit().putLong(mUrl, getCurrentPosition()).apply();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The next start builds a new texture view.
        mContainer.removeView(mTextureView);
        mTextureView = null;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Clearing the kept texture lets the next texture view supply a fresh one.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mContainer.setKeepScreenOn(false);
        // Set directly, so the controller is not told; release resets the controller instead.
        mCurrentState = STATE_IDLE;
    }

    /**
     * Leaves full screen, releases the player and resets the controller.
     */
    public void release() {
        // Full screen is left first so that the container is back in this view before the player
        // is freed.
        exitFullScreen();
        releasePlayer();
        if (mController != null) {
            mController.reset();
        }
    }
}
