/*
 * Shows a square, circular cover image and a title for the FM item being played, and spins the
 * cover while playback runs. The views are inflated once in onCreate, before the fragment has a
 * container. The public setters can therefore run before or after the view exists: each one stores
 * its value and also pushes it to the view if that view is already there. onCreateView then
 * replays the stored values. Taps on the cover or on the full-text label go to a single
 * OnReadFulltextListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

public class CDFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView tvTitle, tvReadFulltext;
    /**
     * Loaded in setAnimation from onCreateView, so it is null until the view has been created.
     */
    private Animation animation;
    private CircleImageView ivCd;
    private String cdCover;
    private String title;
    /**
     * Remembered play state, so a rotation requested before onCreateView can start once the
     * animation is built.
     */
    private boolean rotate;

    private OnReadFulltextListener onReadFulltextListener;

    private void setAnimation() {
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fm_cd_rotate);
        // Keeps the cover at its final transform instead of snapping back when the animation ends.
        animation.setFillAfter(true);
//设置插值器
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator gives a constant spin speed, with no easing at the start or end of
        // each turn.
        animation.setInterpolator(lin);
        if (rotate) {
            startCDAnimation();
        }
    }

    private void setData() {
        if (cdCover != null && !"".equals(cdCover)) {
            if (FMPlayService.getCurrentPlayContentType() == 0) {
                GlobalUtil.imageLoadNoLoadingPic(ivCd, cdCover, true);
            } else if (FMPlayService.getCurrentPlayContentType() == 1) {
                GlobalUtil.imageLoadNoLoadingPic(ivCd, "file://" + cdCover, true);
            }
        }
        if (title != null && !"".equals(title)) {
            tvTitle.setText(title);
        }
    }

    private void setView() {
        ivCd = (CircleImageView) rootView.findViewById(R.id.iv_cd);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvReadFulltext = (TextView) rootView.findViewById(R.id.tv_read_fulltext);
        // The cover is a square two thirds of the screen width, for example 720 by 720 pixels on a
        // screen 1080 pixels wide.
        int wh = (int) (ScreenUtils.getScreenWidth() / 1.5);
        LayoutUtils.setLayoutParams(ivCd, wh, wh);
        tvReadFulltext.setOnClickListener(this);
        ivCd.setOnClickListener(this);
    }

    private void startCDAnimation() {
        if (ivCd != null) {
            // Clearing first makes a repeated start restart the spin from its beginning rather
            // than act on a running animation.
            ivCd.clearAnimation();
            ivCd.startAnimation(animation);
        }
    }

    private void stopCDAnimation() {
        if (ivCd != null) {
            ivCd.clearAnimation();
        }
    }

    /**
     * Unlike setRotate, this acts on the view at once as well as storing the flag.
     */
    public void cdRotate(boolean isPlaying) {
        rotate = isPlaying;
        if (isPlaying) {
            startCDAnimation();
        } else {
            stopCDAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cd:
            case R.id.tv_read_fulltext:
                if (onReadFulltextListener != null) {
                    onReadFulltextListener.onReadFulltext();
                }
                break;
        }
    }

    public interface OnReadFulltextListener {
        void onReadFulltext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getActivity(), R.layout.fragment_cd_layout, null);
        setView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setAnimation();
        setData();
        return rootView;
    }

    /**
     * Restarts the spin from its starting angle.
     */
    public void reStartCDRotate() {
        stopCDAnimation();
        startCDAnimation();
    }

    public void setCDCover(String cdCover) {
        this.cdCover = cdCover;
        if (ivCd != null) {
            if (FMPlayService.getCurrentPlayContentType() == 0) {
                GlobalUtil.imageLoadNoLoadingPic(ivCd, cdCover, true);
            } else if (FMPlayService.getCurrentPlayContentType() == 1) {
                GlobalUtil.imageLoadNoLoadingPic(ivCd, "file://" + cdCover, true);
            }
        }
    }

    public void setFmTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setOnReadFulltextListener(OnReadFulltextListener onReadFulltextListener) {
        this.onReadFulltextListener = onReadFulltextListener;
    }

    /**
     * Only stores the flag. The spin starts when setAnimation runs in onCreateView, so this has to
     * be called before the view is created to take effect.
     */
    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }
}
