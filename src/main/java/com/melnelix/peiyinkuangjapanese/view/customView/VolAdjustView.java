/*
 * A volume slider that inflates a SeekBar and a VolShowTextView scale label, configured from
 * maxVol, progress and startVol attributes. As the bar moves, progress below 50 is remapped so its
 * low end starts at startVol. The result is turned into a fraction of maxVol and passed to the
 * registered listener together with the remapped progress. calculateCurrVol is the shared step
 * that updates both currVol and progress. The setMaxVol method keeps the bar and the label in
 * step.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;

public class VolAdjustView extends LinearLayout {
    //当前音量
    private float currVol = 0.0f;

    //当前的音量最大值
    private int maxVol;

    /**
     * Last progress passed through calculateCurrVol, so once the bar has moved it holds the
     * remapped value, not the bar's raw position.
     */
    private int progress;

    //开始的音量，用来设置最小音量
    private int startVol;

    /**
     * Optional callback; when it is null, bar changes update no state here.
     */
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    
    public VolAdjustView(Context context) {
        this(context, null);
    }

    public VolAdjustView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolAdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.VolAdjustView);
        // Defaults are 100 for max, 50 for progress and 0 for start.
        maxVol = typedArray.getInteger(0, 100);
        progress = typedArray.getInteger(1, 50);
        startVol = typedArray.getInteger(2,0);
        typedArray.recycle();
        initSet(context);

    }

    /**
     * 计算当前音量的大小
     * @param progress  当前进度条好的位置
     * @param maxVol  音量1.0
     */
    private float calculateCurrVol(int progress,int maxVol) {
        // Float division, so progress 50 with maxVol 100 gives 0.5; with maxVol 0 the result is
        // Infinity, or NaN when progress is also 0.
        currVol = progress * 1.0f/ maxVol;
        // Side effect: getProgress reports whatever was last passed here.
        this.progress = progress;
        return currVol;
    }


    private void initSet(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_vol_adjust_view, this);
        SeekBar seekBar = findViewById(R.id.seek_Progress);
        // The max is set before the progress so that the progress is checked against the right
        // range.
        seekBar.setMax(maxVol);
        seekBar.setProgress(progress);
        // The initial volume uses the raw attribute progress, with no startVol remapping.
        calculateCurrVol(progress, maxVol);

        VolShowTextView volShowTextView = findViewById(R.id.vv_vol);
        volShowTextView.setMaxVol(maxVol);
        volShowTextView.setStartVol(startVol);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int compareProgress = progress;
                // Maps raw 0–49 linearly onto startVol to 50, keeping the slider's low end from
                // going under startVol. For example, with startVol 20, raw 25 gives 25/50*30+20 =
                // 35 and raw 0 gives 20. Values of 50 or more pass through unchanged.
                if (progress < 50) {
                    compareProgress = (int) (progress * 1.0f / 50 * (50 - startVol) + startVol);
                }

                invalidate();
                if(onTouchingLetterChangedListener != null){
                    // currVol is only recomputed here when a listener is set, so without one the
                    // stored progress and volume stay at their initial values.
                    onTouchingLetterChangedListener.onTouchingLetterChanged(calculateCurrVol(compareProgress, maxVol), compareProgress, maxVol);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener ){
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public float getCurrVol() {
        return currVol;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public int getProgress() {
        return progress;
    }

    public int getStartVol() {
        return startVol;
    }

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
        // Depends on the layout having been inflated by the constructor; it updates the bar range
        // and the label scale together.
        SeekBar seekBar = findViewById(R.id.seek_Progress);
        seekBar.setMax(maxVol);
        VolShowTextView volShowTextView = findViewById(R.id.vv_vol);
        volShowTextView.setMaxVol(maxVol);
        volShowTextView.invalidate();
        invalidate();
    }

    public void setProgress(int progress) {
        // Only stores the value; the SeekBar's position is not moved.
        this.progress = progress;
        invalidate();
    }

    public void setStartVol(int startVol) {
        // Takes effect on the next bar change, because the listener reads the field at that time;
        // the scale label keeps its old start value.
        this.startVol = startVol;
    }

    //供外面使用
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the volume fraction, the remapped progress and the current max.
         */
        void onTouchingLetterChanged(float currVol,int progress, int maxVol);
    }
}
