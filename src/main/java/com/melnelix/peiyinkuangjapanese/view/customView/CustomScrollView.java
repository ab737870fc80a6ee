/*
 * Draws a horizontally scrolled timeline strip in which stored segments appear as filled bars and
 * one segment at a time can be edited. The view moves itself with scrollTo(distance), and the
 * point at distance + widthSize / 2, the centre of a widthSize-wide window, acts as a cursor.
 * Positions go to the OnScrollListener as scales, computed as (x - widthSize / 2) / (viewWidth -
 * widthSize). In edit mode (isDraw) the current segment leftX..rightX grows to follow the cursor
 * in onDraw and stays between maxLeftX and maxRightX, the edges of its stored neighbours.
 * setDraw(true) starts a segment, setDraw(false) stores it in list, modifyNode takes a stored
 * segment back out for editing, and finishDraw leaves edit mode without storing it.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomScrollView extends View {
    private OnScrollListener scrollListener;
    /**
     * Stored segments, each a map with Float "leftX" and "rightX" in content pixels and an Integer
     * "id". They are drawn only while isDraw is false.
     */
    private List<Map<String, Object>> list;
    private boolean isDraw;
    private Paint paint, selectedPaint, unablePaint;
    private float mX;
    /**
     * The cursor sits at distance + widthSize / 2, so distance normally runs from 0 to viewWidth -
     * widthSize.
     */
    private float distance = 0;//滚动的距离
    private float rightX;
    private float leftX;
    /**
     * Limits for the segment being edited, set by setDraw and modifyNode to the nearest stored
     * segment edges, or to the ends of the cursor range when no segment lies on that side.
     */
    private float maxLeftX;
    private float maxRightX;
    private int viewWidth;
    private int viewHeight;
    private int widthSize;

    /**
     * The last integer offset sent to the listener, passed as oldx on the next onScroll or
     * onAutoScroll call.
     */
    private int oldDistance = 0;

    private boolean isCanTouch;
    /**
     * Holds the edit mode saved by setCanTouch(false) so that setCanTouch(true) can restore it.
     */
    private boolean tempIsDraw;

    /**
     * Id of the segment loaded by modifyNode, or -1 when no stored segment is being changed.
     */
    private int currId = -1;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        list = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);//设置画笔的填充模式
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#E6FFDD00"));

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);//设置画笔的填充模式
        selectedPaint.setStrokeWidth(1);
        selectedPaint.setColor(Color.parseColor("#B3FFDD00"));

        unablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unablePaint.setStyle(Paint.Style.FILL);//设置画笔的填充模式
        unablePaint.setStrokeWidth(1);
        unablePaint.setColor(Color.parseColor("#CC333333"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // widthSize comes from the screen width less 46dp, not from w. With viewWidth 3000 and
        // widthSize 1000 the cursor ranges over 500..2500, and a cursor at 1500 reports the scale
        // (1500 - 500) / 2000 = 0.5.
        widthSize = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 46);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDraw) {
            // This local cursor position shadows the field. The segment only widens here, so
            // moving the cursor back inside it leaves both ends where they are.
            float distance = this.distance + widthSize / 2f;
            if (leftX > distance) {
                leftX = distance;
            }
            if (rightX < distance) {
                rightX = distance;
            }

            // Reports whenever either edge currently sits on the cursor, which includes the frame
            // in which that edge was just extended.
            if (null != scrollListener && (leftX == distance || rightX == distance)) {
                scrollListener.onSelectTimeNote((leftX - widthSize / 2f) / (viewWidth - widthSize), (rightX - widthSize / 2f) / (viewWidth - widthSize));
            }

            canvas.drawRect(leftX, 0, rightX, viewHeight, selectedPaint);

            // The stretch before the left neighbour is greyed only when a neighbour exists,
            // because otherwise maxLeftX equals widthSize / 2. The right side works the same way
            // against viewWidth - widthSize / 2.
            if (!(maxLeftX <= widthSize / 2f)) {
                canvas.drawRect(widthSize / 2, 0, maxLeftX, viewHeight, unablePaint);
            }

            if (!(maxRightX >= viewWidth - widthSize / 2f)) {
                canvas.drawRect(maxRightX, 0, viewWidth - widthSize / 2f, viewHeight, unablePaint);
            }
        } else {
            // Outside edit mode every stored segment is painted. A segment being edited is not in
            // list, so only the branch above draws it.
            for (Map<String, Object> map : list) {
                canvas.drawRect((float) map.get("leftX"), 0, (float) map.get("rightX"), viewHeight, paint);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, events are still consumed, so views beneath this one do not receive
        // them.
        if (!isCanTouch) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                float  x = event.getX();
                // Moves under 2 px are ignored without updating mX, so slow drags add up until
                // they cross the threshold.
                if (( Math.abs(x -mX) < 2) )return true;
                // Dragging right lowers distance. The floor is 0, or in edit mode the offset at
                // which the cursor meets maxLeftX; for example, maxLeftX 800 with widthSize 1000
                // gives a floor of 300.
                if (x - mX > 0) {
                    if (distance + mX - x <= (isDraw ? (maxLeftX - widthSize / 2f) : 0)) {
                        distance =  (isDraw ? maxLeftX - widthSize / 2f :0);
                    } else {
                        distance = distance + (mX - x);
                    }
                    mX = x;
                    scrollTo((int) distance, 0);
                    if (null != scrollListener) {
                        scrollListener.onScroll((int) distance, oldDistance, distance / (viewWidth - widthSize));
                        oldDistance = (int) distance;

                        // The left flag is true while the segment's left edge lies left of the
                        // cursor.
                        if (isDraw) {
                            scrollListener.onCanCut(leftX - widthSize / 2f < distance, rightX > distance);
                        }
                    }

                    if (isDraw) {
                        postInvalidate();
                    }
                } else if (x - mX < 0) {
                    if (distance + mX - x >= (isDraw ? (maxRightX - widthSize / 2f) : (viewWidth - widthSize))) {
                        distance =  (isDraw ? maxRightX - widthSize / 2f : viewWidth - widthSize);
                    } else {
                        distance = distance + (mX - x);
                    }
                    mX = x;
                    scrollTo((int) distance, 0);
                    if (null != scrollListener) {
                        scrollListener.onScroll((int) distance, oldDistance, distance / (viewWidth - widthSize));
                        oldDistance = (int) distance;

                        if (isDraw) {
                            // Here the right flag is true while rightX lies right of the cursor.
                            scrollListener.onCanCut(leftX - widthSize / 2f < distance, rightX - widthSize / 2f > distance);
                        }
                    }

                    if (isDraw) {
                        postInvalidate();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true only when edit mode actually starts. Turning the mode off, and any call that
     * leaves the mode unchanged, return false.
     */
    public boolean setDraw(boolean isDraw, int index) {
        if (this.isDraw == isDraw) return false;
        if (isDraw) {

            float xp = distance + widthSize / 2f;
            maxLeftX = widthSize / 2f;
            maxRightX = viewWidth - widthSize / 2;

            boolean isIn = false;
            // A cursor inside a stored segment refuses to start, leaving isDraw false. Otherwise
            // the scan keeps the closest segment start at or after the cursor as maxRightX and the
            // closest end at or before it as maxLeftX; for example, a cursor at 1200 with segments
            // 600..900 and 1500..1800 gives limits 900 and 1500.
            for (Map<String, Object> map : list) {
                float lp = (float) map.get("leftX");
                float rp = (float) map.get("rightX");
                if (lp <= xp && xp <= rp) {
                    isIn = true;
                    break;
                } else {
                    if (lp >= xp && lp < maxRightX) {
                        maxRightX = lp;
                    } else if (rp <= xp && rp > maxLeftX) {
                        maxLeftX = rp;
                    }
                }
            }
            if (isIn) return false;

            this.isDraw = isDraw;
            leftX = xp;
            // The new segment starts 5 px wide, so it has visible width before the cursor moves.
            rightX = xp + 5;
            postInvalidate();


            if (null != scrollListener) {
                scrollListener.onBoundary((xp - widthSize / 2f) / (viewWidth - widthSize), (maxLeftX - widthSize / 2f) / (viewWidth - widthSize), (maxRightX - widthSize / 2f) / (viewWidth - widthSize));
            }
            return true;
        } else {
            // Stores the edited bounds under the given index. Because HashMap compares entries, a
            // map with the same left, right and id already in list is skipped, but different
            // bounds under the same id are added as another entry.
            this.isDraw = isDraw;
            currId = -1;
            Map<String, Object> map = new HashMap<>();
            map.put("leftX", leftX);
            map.put("rightX", rightX);
            map.put("id", index);
            if (!list.contains(map)) {
                list.add(map);
            }
            postInvalidate();
            return false;
        }
    }

    /**
     * 移除左边界
     */
    public void removeLeftBoundary() {
        if (!isDraw) return;
        // When the segment extends left of the cursor, leftX is snapped to the cursor, which cuts
        // off the part before it.
        if (leftX - widthSize / 2f < distance) {
            leftX = distance + widthSize / 2f;
            postInvalidate();
        }
    }

    /**
     * 移除右边界
     */
    public void removeRightBoundary() {
        if (!isDraw) return;
        // Mirrors removeLeftBoundary by trimming the segment's right end back to the cursor.
        if (rightX > distance + widthSize / 2f) {
            rightX = distance + widthSize / 2f;
            postInvalidate();
        }
    }

    /**
     * 手动滚动
     *
     * @param direction
     * @param scroll
     */
    public void manualScroll(int direction, float scroll) {
        if (!isDraw) return;
        // Direction 0 makes the cursor the segment's left edge, and any other value makes it the
        // right edge. scroll is a fraction of viewWidth - widthSize, so 0.25 with widths 3000 and
        // 1000 puts distance at 500 and the cursor at 1000.
        if (direction == 0) {
            distance = (viewWidth - widthSize) * scroll;
            float f = distance + widthSize / 2f;
            if (leftX != f) {
                leftX = f;
            }
            // If the left edge passes rightX, the right edge is pushed 5 px past it but not beyond
            // maxRightX. The left scale is then sent as -1.
            if (f >= rightX) {
                if (f + 5 < maxRightX) {
                    rightX = f + 5;
                } else {
                    rightX = maxRightX;
                }
                if (null != scrollListener) {
                    scrollListener.onSelectTimeNote(-1, (rightX - widthSize / 2f) / (viewWidth - widthSize));
                }
            }
        } else {
            distance = (viewWidth - widthSize) * scroll;
            float f = distance + widthSize / 2f;
            if (rightX != f) {
                rightX = f;
            }
            // In the opposite case the left edge is pulled 5 px before the cursor, no lower than
            // maxLeftX, and the right scale is sent as -1.
            if (f <= leftX) {
                if (f - 5 > maxLeftX) {
                    leftX = f - 5;
                } else {
                    leftX = maxLeftX;
                }
                if (null != scrollListener) {
                    scrollListener.onSelectTimeNote((leftX - widthSize / 2f) / (viewWidth - widthSize), -1);
                }
            }
        }
        scrollTo((int) distance, 0);
        if (null != scrollListener) {
            scrollListener.onScroll((int) distance, oldDistance, distance / (viewWidth - widthSize));
            oldDistance = (int) distance;
        }
        postInvalidate();
    }

    /**
     * 设置自动滚动
     *
     * @param scroll
     */
    public void automaticScroll(float scroll) {
        // Works in either mode and leaves the segment alone. It reports through onAutoScroll
        // rather than onScroll.
        distance = scroll * (viewWidth - widthSize);
        scrollTo((int) distance, 0);
        if (null != scrollListener) {
            scrollListener.onAutoScroll((int) distance, oldDistance, distance / (viewWidth - widthSize));
            oldDistance = (int) distance;
        }
    }

    /**
     * 设置宽度
     *
     * @param width
     */
    public void setViewWidth(int width) {
        // Replaces the width from onSizeChanged in all scale and clamp arithmetic until the next
        // size change.
        viewWidth = width;
    }


    public boolean isDraw() {
        return isDraw;
    }

    /**
     * All scale getters use the same mapping as the listener callbacks. A viewWidth equal to
     * widthSize makes the divisor zero, so the float division gives Infinity or NaN.
     */
    public float getLeftScale() {
        return (leftX - widthSize / 2f) / (viewWidth - widthSize);
    }

    public float getRightScale() {
        return (rightX - widthSize / 2f) / (viewWidth - widthSize);
    }

    public float getCurrScale() {
        return distance / (viewWidth - widthSize);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public boolean modifyNode(int id) {
        if (null == list) return false;
        Map<String, Object> currMap = null;

        for (Map<String, Object> map : list) {
            // Maps without an id count as -1.
            int currId = null == map.get("id") ? -1 : (int) map.get("id");
            if (id == currId) {
                currMap = map;
                break;
            }
        }

        // An unknown id leaves all state untouched.
        if (null == currMap) return false;
        this.currId = id;

        leftX = (float) currMap.get("leftX");
        rightX = (float) currMap.get("rightX");
        // Places the cursor on the segment's left edge. The neighbour limits are then found
        // relative to that edge, the same way setDraw does it.
        distance = leftX - widthSize / 2f;
        maxLeftX = widthSize / 2f;
        maxRightX = viewWidth - widthSize / 2;

        for (Map<String, Object> map : list) {
            if (map == currMap) {
                Log.i("TEXT", "同一个对象");
                continue;
            }
            float lp = (float) map.get("leftX");
            float rp = (float) map.get("rightX");
            if (lp >= leftX && lp < maxRightX) {
                maxRightX = lp;
            } else if (rp <= leftX && rp > maxLeftX) {
                maxLeftX = rp;
            }
        }

        // The segment leaves list while it is edited. setDraw(false, id) puts it back, but
        // finishDraw does not.
        list.remove(currMap);
        isDraw = true;
        postInvalidate();
        scrollTo((int) distance, 0);
        if (null != scrollListener) {
            scrollListener.onBoundary((leftX - widthSize / 2f) / (viewWidth - widthSize), (maxLeftX - widthSize / 2f) / (viewWidth - widthSize), (maxRightX - widthSize / 2f) / (viewWidth - widthSize));
            // Like automaticScroll, this jump is reported through onAutoScroll and not through
            // onScroll.
            scrollListener.onAutoScroll((int) distance, oldDistance, distance / (viewWidth - widthSize));
            oldDistance = (int) distance;
        }
        return true;
    }

    public int getCurrId() {
        return currId;
    }

    /**
     * 设置是否可以手动滑动
     */
    public void setCanTouch(boolean isCanTouch) {
        this.isCanTouch = isCanTouch;
        // Calls should come in pairs. Enabling restores isDraw from the value saved when touch was
        // disabled, so enabling without an earlier disable sets isDraw to false.
        if (!isCanTouch) {
            this.tempIsDraw = isDraw;
        } else {
            this.isDraw = tempIsDraw;
            tempIsDraw = false;
        }
    }

    /**
     * 结束当前的绘画
     */
    public void finishDraw() {
        // Leaves edit mode without saving leftX..rightX into list, so a segment taken out by
        // modifyNode disappears from the drawing.
        isDraw = false;
        currId = -1;
        postInvalidate();
    }

    /**
     * onScroll follows touch drags and manualScroll, while onAutoScroll follows automaticScroll
     * and modifyNode. Scale arguments use the cursor mapping, and onSelectTimeNote passes -1 for
     * the side manualScroll did not change.
     */
    public interface OnScrollListener {
        void onScroll(int x, int oldx, float scale);

        void onAutoScroll(int x, int oldx, float scale);

        void onBoundary(float currScale, float minScale, float maxScale);

        void onSelectTimeNote(float leftScale, float rightScale);

        void onCanCut(boolean leftCut, boolean rightCut);

    }
}
