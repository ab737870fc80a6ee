/*
 * Gives a video player a controller that draws no UI of its own. Every display, gesture and
 * progress hook is left empty, and imageView returns null. Its only job is to call a
 * PlayingListener when the player reports play state 2.
 */
package com.melnelix.peiyinkuangjapanese.show.controller;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.xiao.nicevideoplayer.NiceVideoPlayerController;

public class MyController extends NiceVideoPlayerController {


    /**
     * Optional; it is checked for null on each state change.
     */
    private PlayingListener playListener;

    public void setPlayListener(PlayingListener playListener) {
        this.playListener = playListener;
    }

    public MyController(Context context) {
        super(context);
    }


    @Override
    public ImageView imageView() {
        // Null means this controller provides no image view to the player.
        return null;
    }

    @Override
    protected void reset() {

    }

    /**
     * Only state value 2 triggers the callback, and it fires again each time the player reports
     * that state.
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        //仅在状态为 2 时回调
        if (playState == 2 && playListener != null) {
            playListener.onPlaying();
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {

    }

    @Override
    protected void showChangeVolume(int newVolume) {

    }

    @Override
    protected void showChangeBrightness(int newBrightness) {

    }

    @Override
    protected void showChangePosition(long newPositionProgress, int newPositionValue) {

    }

    @Override
    protected void hideChangeVolume() {

    }

    @Override
    protected void hideChangeBrightness() {

    }

    @Override
    protected void hideChangePosition() {

    }


    @Override
    public void setLenght(long duration) {

    }

    @Override
    public void setImage(@DrawableRes int resId) {

    }

    @Override
    public void setTitle(String title) {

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
     * A single callback with no arguments; callers learn only that state 2 was reached.
     */
    public interface PlayingListener {
        void onPlaying();
    }
}
