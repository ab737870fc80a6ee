/*
 * Touch listener for a TextView that maps a touch point to a character offset, clicks the
 * ClickableSpan there on ACTION_UP, and otherwise reports a plain-text tap through
 * IClickNoSpanListener. Both DOWN and UP are consumed, so the view's default handling of them is
 * skipped.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkMovementMethodOverride implements View.OnTouchListener {
    private IClickNoSpanListener mIClickNoSpan;

    public LinkMovementMethodOverride(IClickNoSpanListener mIClickNoSpan) {
        this.mIClickNoSpan = mIClickNoSpan;
    }

    /**
     * 获取控件点击处的span
     *
     * @param text 文字
     * @param off  起始点
     */
    private ClickableSpan[] getSpans(CharSequence text, int off) {
        // Text that is neither a SpannedString nor a SpannableString is wrapped in a
        // SpannableStringBuilder, which returns an empty array when it holds no spans.
        ClickableSpan[] link;
        if (text instanceof SpannedString) {
            link = ((SpannedString) text).getSpans(off, off, ClickableSpan.class);
        } else if (text instanceof SpannableString) {
            link = ((SpannableString) text).getSpans(off, off, ClickableSpan.class);
        } else {
            link = new SpannableStringBuilder(text).getSpans(off, off,
                    ClickableSpan.class);
        }
        return link;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        boolean ret = false;
        TextView textView = (TextView) widget;
        CharSequence text = textView.getText();
        try {
            // Any other action, such as ACTION_MOVE, is left unhandled and returns false.
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // 计算点击或ACTION_UP位置文字的偏移量
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Padding is subtracted and scroll added to turn view coordinates into layout
                // coordinates: x=50 with 16 padding and 0 scroll gives layout x=34.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                // 获取这点的行数
                int line = layout.getLineForVertical(y);
                // 行数LineRight（最右边）的横坐标
                float lineRight = layout.getLineRight(line);
                // 获取这个点的offset
                int off = layout.getOffsetForHorizontal(line, x);

                // The offset snaps to the nearest character even past the text, so a tap more than
                // 20 px right of the line's end counts as missing every span.
                boolean isBeyondLineRight = x - lineRight > 20; // offset偏移字符（不准），但是可以用作是否点到外界

                ClickableSpan[] link = getSpans(text, off);

                // DOWN on a span is consumed without clicking; the click fires only on UP, and
                // only for the first span found.
                if (!isBeyondLineRight && link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // 执行span的点击事件
                        link[0].onClick(textView);
                    }
                    ret = true; //拦截
                } else {
                    if (action == MotionEvent.ACTION_UP && mIClickNoSpan != null) {
                        // 空白处点击
                        try {
                            mIClickNoSpan.onClickNoSpan();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any exception while mapping the touch is printed and leaves the event unhandled.
            e.printStackTrace();
        }

        return ret;
    }

    public interface IClickNoSpanListener {
        void onClickNoSpan();
    }
}
