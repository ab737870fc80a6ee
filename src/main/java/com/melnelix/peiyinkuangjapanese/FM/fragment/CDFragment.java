/*
 * Shows a round cover image, a title and a read-full-text link for a program, and spins the cover
 * with a linear rotation while playback runs. The view is inflated and wired in onCreate.
 * onCreateView then builds the animation and applies the stored image and title, so setters called
 * before that only record their values. A tap on the cover or on the link goes to one
 * OnCoverClickListener. FMPlayService's source type decides whether the image path is loaded as
 * given or as a file path.
 */
package com.melnelix.peiyinkuangjapanese.FM.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

/**
 * description：旋转动画的CD封面
 */
public class CDFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    //旋转动画
    private Animation rotateAnimation;
    //封面图片控件
    private CircleImageView coverImage;
    //标题
    private TextView titleView;
    private TextView fullTextView;
    //配图路径, 标题
    private String imageUrl, title;
    //是否正在播放
    private boolean playing;

    /**
     * Receives taps from both the cover and the link; while it is null, taps do nothing.
     */
    private CDFragment.OnCoverClickListener clickListener;

    public interface OnCoverClickListener {
        void onCoverClick();
    }

    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_fm_cd_rotate);
        // setFillAfter keeps the last rotated frame when the animation ends instead of jumping
        // back to the start angle.
        rotateAnimation.setFillAfter(true);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator gives a constant spin speed with no ease-in or ease-out.
        rotateAnimation.setInterpolator(lir);
        // Handles a playing flag recorded before the view existed, so the spin starts as soon as
        // the animation is built.
        if (playing) {
            startRotation();
        }
    }

    private void initViews() {
        coverImage = (CircleImageView) rootView.findViewById(R.id.iv_cd);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        fullTextView = (TextView) rootView.findViewById(R.id.tv_read_fulltext);
        // A 1080-pixel-wide screen gives a 720-pixel square cover; the int cast drops any
        // fraction.
        int size = (int) (ScreenUtils.getScreenWidth() / 1.5);
        LayoutUtils.setLayoutParams(coverImage, size, size);
        fullTextView.setOnClickListener(this);
        coverImage.setOnClickListener(this);
    }

    //开始旋转
    private void startRotation() {
        if (coverImage != null) {
            // Clearing first makes the rotation restart from its first frame even when it is
            // already running.
            coverImage.clearAnimation();
            coverImage.startAnimation(rotateAnimation);
        }
    }

    //停止旋转
    private void stopRotation() {
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
    }

    /**
     * Called only from onCreateView. Unlike the setters, it skips null or empty values, so those
     * leave the layout's default content.
     */
    private void setData() {
        //封面: 0 为网络地址, 1 为本地文件
        if (imageUrl != null && !"".equals(imageUrl)) {
            if (FMPlayService.getSourceType() == 0) {
                GlobalUtil.imageLoadNoLoadingPic(coverImage, imageUrl, true);
            } else if (FMPlayService.getSourceType() == 1) {
                GlobalUtil.imageLoadNoLoadingPic(coverImage, "file://" + imageUrl, true);
            }
        }
        //标题
        if (title != null && !"".equals(title)) {
            titleView.setText(title);
        }
    }

    //是否在播放信息
    public void setRotating(boolean rotating) {
        playing = rotating;
        if (rotating) {
            startRotation();
        } else {
            stopRotation();
        }
    }

    /**
     * Stops and then starts again, so the spin restarts from the start angle.
     */
    public void restartRotation() {
        stopRotation();
        startRotation();
    }

    //封面
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        if (coverImage != null) {
            if (FMPlayService.getSourceType() == 0) {
                GlobalUtil.imageLoadNoLoadingPic(coverImage, imageUrl, true);
            } else if (FMPlayService.getSourceType() == 1) {
                GlobalUtil.imageLoadNoLoadingPic(coverImage, "file://" + imageUrl, true);
            }
        }
    }

    //标题
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setClickListener(CDFragment.OnCoverClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //是否在播放信息
    public void setPlaying(boolean playing) {
        // Only records the flag and does not touch the animation, unlike setRotating;
        // initAnimation reads it when onCreateView runs.
        this.playing = playing;
    }

    @Override
    public void onClick(View v) {
        // Both ids fall through to one branch, so the cover and the link act the same.
        switch (v.getId()) {
            case R.id.iv_cd:
            case R.id.tv_read_fulltext:
                if (clickListener != null) {
                    clickListener.onCoverClick();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here with no parent lets the setters reach the views before onCreateView,
        // which returns this same rootView.
        rootView = View.inflate(getActivity(), R.layout.fragment_cd_layout, null);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both calls rely on the views found in onCreate.
        initAnimation();
        setData();
        return rootView;
    }
}
