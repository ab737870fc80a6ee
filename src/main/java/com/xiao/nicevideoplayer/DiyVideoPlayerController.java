package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The player's controls with the dub's own subtitles drawn over the video.
 */
public class DiyVideoPlayerController extends TxVideoPlayerController {

    private boolean mDiyPlay;
    private List<DiySubTitle> mSubTitles;

    public DiyVideoPlayerController(Context context) {
        super(context);
    }

    public DiyVideoPlayerController(Context context, int statusBarHeight) {
        super(context, statusBarHeight);
    }

    public void setDiyPlay(boolean diyPlay, List<DiySubTitle> subTitles) {
        mDiyPlay = diyPlay;
        mSubTitles = subTitles;
        mSubtitle.setVisibility(diyPlay ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the cue that covers the position, with "<br>" as a line break; none between cues.
     */
    @Override
    protected void updateProgress() {
        super.updateProgress();
        if (!mDiyPlay || mSubTitles == null) return;
        long position = mNiceVideoPlayer.getCurrentPosition();
        String text = "";
        for (DiySubTitle subTitle : mSubTitles) {
            if (subTitle.getB() <= position && position <= subTitle.getE()) {
                text = subTitle.getC() == null ? "" : subTitle.getC().replaceAll("<br>", "\n");
                break;
            }
        }
        mSubtitle.setText(text);
    }
}
