/*
 * A video player controller with no visible controls, whose only job is to tell an optional
 * listener when playback reaches the prepared state. The library calls the overridden hooks. Each
 * of them is left empty except onPlayStateChanged, which checks for state 2 and forwards it to the
 * listener that setPlayListener stored.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.controller;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.xiao.nicevideoplayer.NiceVideoPlayerController;

public class MyController extends NiceVideoPlayerController {

    /**
     * Stays null until setPlayListener is called, so prepared events that arrive before that are
     * dropped.
     */
    private OnVideoPlayListener playListener;

    public MyController(Context context) {
        super(context);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setImage(@DrawableRes int resId) {
    }

    @Override
    public void setLenght(long length) {
    }

    /**
     * No cover image view is supplied, so callers of this method get null.
     */
    @Override
    public ImageView imageView() {
        return null;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // 2: 播放器准备完成
        if (playState == 2) {
            // A missing listener is skipped, so reaching the prepared state before a listener is
            // attached does nothing.
            if (playListener != null) {
                playListener.statePrepared();
            }
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
    }

    @Override
    protected void hideChangeBrightness() {
    }

    @Override
    protected void updateProgress() {
    }

    @Override
    protected void onShowControllerView() {
    }

    @Override
    protected void onShowBgImageView() {
    }

    /**
     * Replaces any earlier listener, and passing null turns the notification off.
     */
    public void setPlayListener(OnVideoPlayListener listener){
        playListener = listener;
    }

    public interface OnVideoPlayListener {
        void statePrepared();
    }
}
