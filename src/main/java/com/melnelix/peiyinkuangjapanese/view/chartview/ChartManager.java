/*
 * Keeps a line chart's state (a Chart) together with the inner Drawer that paints it onto a
 * Canvas, and plays an appearance animation. animate() runs a ValueAnimator from 0 to 1 over 500
 * ms and stores each value in progress, which draw() reads to show only the leading share of line
 * segments. The listener is called on every frame so the owner can redraw. Because Drawer is an
 * inner class, it reads chart and progress directly. updateTitleWidth() should run after the scale
 * labels are filled and before draw(), because the grid lines start at the title width it sets.
 */
package com.melnelix.peiyinkuangjapanese.view.chartview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.Chart;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.DrawData;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.InputData;

import java.util.List;

/**
 * 折线图的数据（chart）、绘制（drawer）和出现时的动画
 */
public class ChartManager {

    public interface AnimationListener {
        void onAnimationUpdated();
    }

    private final Chart chart;
    private final Drawer drawer;
    private final AnimationListener listener;
    private ValueAnimator animator;
    /**
     * Fraction of segments drawn, from 0 to 1; 1 means the whole line, which is the state when no
     * animation is running.
     */
    private float progress = 1f;

    public ChartManager(Context context, AnimationListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 8dp, text size 12dp and top offset 10dp, converted to pixels; at density 2
        // that gives 16, 24 and 20. chart is assigned before drawer, because the Drawer
        // constructor reads chart.getTextSize().
        chart = new Chart((int) (8 * density), (int) (12 * density), (int) (10 * density));
        drawer = new Drawer();
    }

    public Chart chart() {
        return chart;
    }

    public Drawer drawer() {
        return drawer;
    }

    /** Draws the line from left to right over half a second. */
    public void animate() {
        // Stops any running animator first so two animators never write progress at once.
        cancelAnimate();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            // Fires on every animation frame so the owner can invalidate and draw() picks up the
            // new progress.
            listener.onAnimationUpdated();
        });
        animator.start();
    }

    public void cancelAnimate() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting to 1 makes a cancelled animation show the full line instead of freezing part
        // way.
        progress = 1f;
    }

    public class Drawer {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Drawer() {
            textPaint.setColor(Color.parseColor("#999999"));
            textPaint.setTextSize(chart.getTextSize());
            gridPaint.setColor(Color.parseColor("#E5E5E5"));
            gridPaint.setStrokeWidth(1);
            linePaint.setColor(Color.parseColor("#FF2F90"));
            // The line width is one sixth of the text size; a 24px text size gives a 4px line.
            linePaint.setStrokeWidth(chart.getTextSize() / 6f);
        }

        /** The left title column is as wide as the longest value label plus the padding. */
        public void updateTitleWidth() {
            float max = 0;
            for (String s : chart.getStrings()) {
                if (s != null) {
                    max = Math.max(max, textPaint.measureText(s));
                }
            }
            // Width is the widest non-null label plus padding; a widest label of 40.6px with
            // padding 16 gives 56. If every label is null, only the padding remains.
            chart.setTitleWidth((int) max + chart.getPadding());
        }

        public void draw(Canvas canvas) {
            // The lowest grid line sits above the padding and one text row, which hold the date
            // labels drawn at the end.
            int bottom = chart.getHeight() - chart.getPadding() - chart.getTextSize();
            int top = chart.getHeightOffset();
            String[] strings = chart.getStrings();
            for (int i = 0; i < strings.length; i++) {
                // Label 0 is at the bottom and the last label at the top, evenly spaced; with 5
                // labels, bottom 300 and top 20, y is 300, 230, 160, 90, 20.
                float y = bottom - (bottom - top) * i / (float) (strings.length - 1);
                canvas.drawLine(chart.getTitleWidth(), y, chart.getWidth(), y, gridPaint);
                if (strings[i] != null) {
                    // Moving the baseline down by a third of the text size roughly centres the
                    // label on its grid line.
                    canvas.drawText(strings[i], 0, y + chart.getTextSize() / 3f, textPaint);
                }
            }
            List<DrawData> data = chart.getDrawData();
            // ceil makes any progress above 0 show at least one segment; 10 segments at progress
            // 0.23 give ceil(2.3) = 3.
            int shown = (int) Math.ceil(data.size() * progress);
            for (int i = 0; i < shown; i++) {
                DrawData d = data.get(i);
                canvas.drawLine(d.getStartX(), d.getStartY(), d.getStopX(), d.getStopY(), linePaint);
            }
            int index = chart.getDrawRLineIndex();
            // The default index -1, or any index outside drawData, draws no marker; otherwise the
            // marker runs from the top to the bottom grid line at the chosen segment's start x.
            if (index >= 0 && index < data.size()) {
                // A copy is made so the colour and the dash pattern (10px on, 6px off) never leak
                // into gridPaint.
                Paint dash = new Paint(gridPaint);
                dash.setColor(linePaint.getColor());
                dash.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
                int x = data.get(index).getStartX();
                canvas.drawLine(x, top, x, bottom, dash);
            }
            List<InputData> input = chart.getInputData();
            // Only the first and last dates are drawn: the first starts at the first segment's x,
            // the last is right-aligned to the view edge, and both sit halfway down the bottom
            // padding.
            if (!input.isEmpty() && !data.isEmpty()) {
                canvas.drawText(input.get(0).getTimeStr(), data.get(0).getStartX(), chart.getHeight() - chart.getPadding() / 2f, textPaint);
                String last = input.get(input.size() - 1).getTimeStr();
                canvas.drawText(last, chart.getWidth() - textPaint.measureText(last), chart.getHeight() - chart.getPadding() / 2f, textPaint);
            }
        }
    }
}
