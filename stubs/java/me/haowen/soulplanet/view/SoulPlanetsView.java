// Stand-in for SoulPlanet's SoulPlanetsView (me.haowen:soulplanet, not served): the adapter's views on a turning sphere.
package me.haowen.soulplanet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import me.haowen.soulplanet.adapter.PlanetAdapter;

/**
 * Spreads the adapter's views evenly over a sphere that keeps turning (unless paused) and can be
 * turned with a finger; nearer views are bigger and more opaque. A tap on a view calls the
 * OnTagClickListener.
 */
public class SoulPlanetsView extends ViewGroup implements Runnable {
    private static final float SPEED = 0.006f; // radians per frame
    private static final long FRAME = 16; // ms between frames

    public interface OnTagClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    private PlanetAdapter adapter;
    private OnTagClickListener onTagClickListener;
    private float[][] points = new float[0][];
    private float angle;
    private boolean paused;
    private boolean interceptTouch;
    private float lastX;
    private float downX;
    private final int touchSlop;

    public SoulPlanetsView(Context context) {
        this(context, null);
    }

    public SoulPlanetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PlanetAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataSetChangedListener(this::populate);
        populate();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setPause(boolean pause) {
        paused = pause;
        removeCallbacks(this);
        if (!pause) {
            postDelayed(this, FRAME);
        }
    }

    /** Whether a drag on the sphere turns it instead of reaching the views under the finger. */
    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    private void populate() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        points = new float[count][];
        double golden = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < count; i++) {
            float y = count == 1 ? 0 : 1 - 2f * i / (count - 1);
            float r = (float) Math.sqrt(1 - y * y);
            points[i] = new float[]{(float) Math.cos(golden * i) * r, y, (float) Math.sin(golden * i) * r};
            View child = adapter.getView(getContext(), i, this);
            final int position = i;
            child.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onItemClick(this, v, position);
                }
            });
            addView(child);
        }
        requestLayout();
    }

    @Override
    public void run() {
        if (!paused) {
            angle += SPEED;
            onLayout(false, getLeft(), getTop(), getRight(), getBottom()); // moves the views only: no pass over the window
            postDelayed(this, FRAME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPause(paused);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        float radius = Math.min(cx, cy) * 0.75f;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        for (int i = 0; i < getChildCount() && i < points.length; i++) {
            float[] p = points[i];
            float x = p[0] * cos + p[2] * sin;
            float z = -p[0] * sin + p[2] * cos;
            float depth = (z + 2) / 3; // 1/3 at the back .. 1 at the front
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = Math.round(cx + x * radius - w / 2f);
            int top = Math.round(cy + p[1] * radius - h / 2f);
            child.layout(left, top, left + w, top + h);
            child.setScaleX(depth);
            child.setScaleY(depth);
            child.setAlpha(depth);
            child.setTranslationZ(z);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
        }
        return interceptTouch && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            angle += (event.getX() - lastX) / Math.max(getWidth(), 1) * (float) Math.PI;
            requestLayout();
        }
        lastX = event.getX();
        return true;
    }
}
