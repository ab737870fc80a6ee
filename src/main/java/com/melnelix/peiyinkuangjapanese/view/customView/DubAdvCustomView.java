/*
 * Shows a list of ad entries as a swipeable, self-advancing pager with a row of dot indicators.
 * setFocusList stores the list and calls setData. setData builds one padded, rounded image page
 * per entry, then the dots, the adapter and a page listener, and starts the timer through
 * scrollPager. The handler moves one page per message and reposts itself every 5000 ms while
 * isScroll is true; onPause, onResume and onDestroy drive that flag and the pending messages.
 * currentPage is shared by the handler, the page listener and setData.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.GuangGaoPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DubAdvCustomView extends FrameLayout {
    private ViewPager vpAdv;
    private LinearLayout llPoint;
    private Context context;
    /**
     * Delay in milliseconds between automatic page advances, used for every post to the handler.
     */
    private static final int PHOTO_CHANGE_TIME = 5000;
    /**
     * Raw list whose elements are read as Maps with the keys adValue, adIden and imagePath.
     */
    private List focusList;//轮播图列表
    /**
     * One page view per entry, in list order; both the adapter and the dot count are built from
     * it.
     */
    private ArrayList<View> focusImageList;//轮播图
    private ImageView[] pointArr;

    @SuppressLint("HandlerLeak")
    private Handler guangGaoHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:{
                    if (focusImageList == null) {
                        return;
                    }
                    // With more than two pages the next index is passed as is; with one or two it
                    // wraps, e.g. from page 1 of 2 to (1 + 1) % 2 = 0.
                    currentPage = vpAdv.getCurrentItem() + 1;
                    if (focusImageList.size() > 2) {
                        vpAdv.setCurrentItem(currentPage, true);
                    } else if (focusImageList.size() != 0) {
                        vpAdv.setCurrentItem(currentPage % (focusImageList.size()), true);
                    }
                    // Checked after advancing, so a message already queued when isScroll turns
                    // false still moves one page before the chain stops.
                    if (isScroll) {
                        guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Whether the handler reposts itself; set by scrollPager and onResume, cleared by setData,
     * onPause and onDestroy.
     */
    private boolean isScroll = true;
    /**
     * Last selected position folded into the list size; kept across setFocusList calls so a reload
     * opens near the same page.
     */
    private int currentPage = 0;


    public DubAdvCustomView(@NonNull Context context) {
        this(context, null);
    }

    public DubAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DubAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DubAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init(){
        // Inflates into this view itself, so ll_point and vp_adv become children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_dub_adv_view, this);
        llPoint = (LinearLayout) findViewById(R.id.ll_point);
        vpAdv = (ViewPager) findViewById(R.id.vp_adv);
    }

    @SuppressLint("HandlerLeak")
    private void scrollPager() {
        isScroll = true;
        if (guangGaoHandler != null) {
            // Pending messages are cleared first so a restart never leaves two chains running at
            // once.
            guangGaoHandler.removeCallbacksAndMessages(null);
            guangGaoHandler.sendEmptyMessageDelayed(0,PHOTO_CHANGE_TIME);
        }
    }

    private void setData() {
        // A null or empty list returns here and keeps any pages already shown.
        if (focusList == null || focusList.isEmpty()) return;
        isScroll = false;
        llPoint.removeAllViews();
        if (focusImageList == null) {
            focusImageList = new ArrayList<View>();
        } else {
            focusImageList.clear();
        }
        for (int i = 0; i < focusList.size(); i++) {
            if (context == null){
                return;
            }
            SelectableRoundedImageView imageView = new SelectableRoundedImageView(context);
            imageView.setCornerRadiiDP(10, 10, 10, 10);
            imageView.setBorderWidthDP(0);
            imageView.setOval(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Map map = (Map) focusList.get(i);
            Object adValue = map.get("adValue");
            String advKey;
            // Missing values fall back to -1 for the ad key and to empty text for the name and
            // image path.
            if (adValue == null) advKey = "-1";
            else advKey = adValue.toString();
            Object adIden = map.get("adIden");
            String advName;
            if (adIden == null) advName = "";
            else advName = adIden.toString();
            Object imagePath = map.get("imagePath");
            String picPath;
            if (imagePath == null){
                picPath = "";
            }else {
                picPath = imagePath.toString();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setTransitionName(getResources().getString(R.string.transition_set_icon));
            }
            String finalAdvName = advName;
            // The name is copied to a final local so the lambda can capture it.
            imageView.setOnClickListener(view -> GeneralUtils.advJumpEvent(context, finalAdvName, advKey));
            GlobalUtil.imageLoad(imageView, "https://media.example" + picPath, false);
            LinearLayout linearLayout = new LinearLayout(context);
            int dip2px = DensityUtil.dip2px(context, 19);
            linearLayout.setPadding(dip2px, dip2px, dip2px, dip2px);
            // The image is added before its layout params are read, since adding it to the
            // LinearLayout gives it params that can then be set to MATCH_PARENT.
            linearLayout.addView(imageView);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutParams);
            focusImageList.add(linearLayout);
        }
        pointArr = new ImageView[focusImageList.size()];
        for (int i = 0; i < focusImageList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            pointArr[i] = imageView;
            // The first dot starts highlighted; setImageBackground moves the highlight afterwards.
            if (i == 0) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            llPoint.addView(imageView, layoutParams);
        }
        GuangGaoPagerAdapter pagerAdapter = new GuangGaoPagerAdapter(focusImageList);
        vpAdv.setAdapter(pagerAdapter);
        // Folds the saved page into the new size, e.g. currentPage 4 with three entries opens page
        // 1.
        vpAdv.setCurrentItem(currentPage % focusImageList.size());
        // Removing old listeners keeps repeated setFocusList calls from stacking page listeners.
        vpAdv.clearOnPageChangeListeners();
        vpAdv.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are folded into the list size, e.g. position 7 with three entries
                // selects dot 1.
                currentPage = position % focusImageList.size();
                setImageBackground(position % focusImageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        scrollPager();
    }

    /**
     * Highlights the dot at selectItem and resets all the others; selectItem must be below
     * pointArr.length.
     */
    private void setImageBackground(int selectItem) {
        for (int i = 0; i < pointArr.length; i++) {
            if (i == selectItem) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }

    public void onDestroy(){
        isScroll = false;
        if (guangGaoHandler != null){
            guangGaoHandler.removeCallbacksAndMessages(null);
            // With the handler null, scrollPager and onResume post nothing afterwards.
            guangGaoHandler = null;
        }
    }

    public void onPause(){
        // Leaves any pending message queued; it advances once more and then does not repost.
        isScroll = false;
    }

    public void onResume(){
        // Restarts only when paused, so calling it while already running does not reset the timer.
        if (!isScroll && guangGaoHandler != null){
            isScroll = true;
            guangGaoHandler.removeCallbacksAndMessages(null);
            guangGaoHandler.sendEmptyMessageDelayed(0,PHOTO_CHANGE_TIME);
        }
    }

    public void setFocusList(List focusList){
        this.focusList = focusList;
        setData();
    }
}
