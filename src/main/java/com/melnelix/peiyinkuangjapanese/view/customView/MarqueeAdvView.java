/*
 * Shows a list of notices as images that slide in from the right, one after another. setTextArrays
 * stores the list, re-inflates the host layout if releaseResources dropped it, and fills its
 * ViewFlipper with one item per notice. getDisplayedData maps the flipper's current child index
 * back to that list. Every public method checks the flipper for null, so after a release each one
 * does nothing or returns -1 or null.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.elective.model.Notice;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.util.List;

public class MarqueeAdvView extends LinearLayout {

    private ViewFlipper viewFlipper;
    private View marqueeTextView;
    private List<Notice> notices;
    private Context mContext;

    public MarqueeAdvView(Context context) {
        super(context);
        // mContext is set before initBasicView because that method builds nothing while it is
        // null.
        mContext = context;
        initBasicView();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MarqueeAdvView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initBasicView();
    }

    public MarqueeAdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initBasicView();
    }

    public MarqueeAdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBasicView();
    }


    public int getDisplayedChild() {
        if (null != viewFlipper) {
            return viewFlipper.getDisplayedChild();
        }
        return -1;
    }

    public Notice getDisplayedData() {
        if (null != viewFlipper) {
            // Children are added in list order, so the displayed index is also the notice index;
            // with three notices and child 2 shown, the third notice is returned. The size check
            // covers a stored list that is shorter than the children, as when an empty list leaves
            // the old items in place.
            int currentIndex = viewFlipper.getDisplayedChild();
            if (null != notices
                    && !notices.isEmpty()
                    && currentIndex < notices.size()) {
                return notices.get(currentIndex);
            }
        }
        return null;
    }

    public void initBasicView() {
        if (null == mContext) {
            return;
        }

        setGravity(Gravity.CENTER);
        // The layout is inflated without a parent and added with full-size params. The flipper's
        // height is then fixed at 64dp converted to pixels.
        marqueeTextView = LayoutInflater.from(mContext).inflate(R.layout.marquee_textview_layout,
                null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(marqueeTextView, lp);
        viewFlipper = (ViewFlipper) marqueeTextView.findViewById(R.id.viewFlipper);
        LayoutUtils.setLayoutHeight(viewFlipper, DensityUtil.dip2px(mContext, 64));
    }


    public void initMarqueeTextView(List<Notice> data) {
        if (null == viewFlipper) {
            return;
        }
        // A null or empty list leaves the current children and the flipping as they are.
        if (null == data || data.isEmpty()) {
            return;
        }
        viewFlipper.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            View contentView = View.inflate(mContext, R.layout.item_marquee_adv,
                    null);
            SelectableRoundedImageView iv = contentView.findViewById(R.id.iv_pic);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewFlipper.addView(contentView, lp);
            // The image URL is the notice's icon path joined to a fixed host prefix.
            GlobalUtil.imageLoadNoDefault(iv, "https://media.example" + data.get(i).getIcon());
        }

        // A single notice stays still; with two or more, the flipper slides to the next one every
        // 3000 ms.
        if (data.size() > 1) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                    mContext, R.anim.pl_slide_from_right));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                    mContext, R.anim.pl_slide_out_to_left));
            viewFlipper.setFlipInterval(3000);
            viewFlipper.startFlipping();
        }
    }


    /**
     * Flipping stops before the children are removed, and the inflated layout is taken off this
     * view so setTextArrays can add a fresh one in its place. Afterwards every accessor returns -1
     * or null, or does nothing, until setTextArrays rebuilds.
     */
    public void releaseResources() {
        if (null == marqueeTextView) {
            return;
        }

        if (null != viewFlipper) {
            viewFlipper.stopFlipping();
            viewFlipper.removeAllViews();
            viewFlipper = null;
        }
        removeView(marqueeTextView);
        marqueeTextView = null;
    }


    public void setTextArrays(List<Notice> notices) {
        this.notices = notices;
        if (null == viewFlipper) {
            // After releaseResources, the layout is rebuilt with the view's own context before the
            // list is applied.
            mContext = getContext();
            initBasicView();
        }
        initMarqueeTextView(this.notices);
    }


    public void start() {
        if (null != viewFlipper) {
            viewFlipper.startFlipping();
        }
    }


    public void stop() {
        if (null != viewFlipper) {
            viewFlipper.stopFlipping();
        }
    }
}
