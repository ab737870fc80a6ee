/*
 * A full-screen popup that pages through a list of images, with a row of dot indicators and an
 * optional download button. The constructors store the images, the start position and the download
 * flag, then init inflates the layout, builds the dots and listeners in initView and attaches the
 * pager adapter. show enters full-screen mode on the Activity, and the dismiss listener leaves it
 * again, so the context must be an Activity. setImageItems rebuilds the dots and adapter when a
 * list was already set.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.ViewPagerFixed;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.ImagePreviewPageAdapter;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

public class ImagePreviewPopupWindow extends PopupWindow {
    private Context mContext;

    private ViewPagerFixed mViewPager;
    protected ImagePreviewPageAdapter mAdapter;

    private int mCurrentPosition = 0;
    private ArrayList<ImageItem> mImageItems;
    private ImageView[] pointArr;
    protected LinearLayout ll_point;
    /**
     * The flag is read only in initView, so changing it later has an effect only when
     * setImageItems rebuilds the views.
     */
    private boolean isCanDownload; //是否允许下载

    private View contentView;

    public ImagePreviewPopupWindow(Context context) {
        this(context, new ArrayList<ImageItem>(), 0);
    }

    public ImagePreviewPopupWindow(Context context, ArrayList<ImageItem> imageItems, int position){
        this(context, imageItems, position, false);
    }

    /**
     * With a null context the constructor returns early, so the items, position and views are
     * never set and init never runs.
     */
    public ImagePreviewPopupWindow(Context context, ArrayList<ImageItem> imageItems, int position, boolean isCanDownload){
        super(context);
        if (null == context){
            return;
        }
        mContext = context;
        mImageItems = imageItems;
        mCurrentPosition = position;
        this.isCanDownload = isCanDownload;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_image_preview_92, null);
        initView(contentView);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        //设置弹窗出现消失动画
        setAnimationStyle(R.style.popupstyle);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // With clipping disabled the window may extend past the screen's normal bounds, which lets
        // it cover the status bar area while in full screen.
        setClippingEnabled(false);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This reverts the full-screen mode that show switched on, and the cast fails
                // unless the context is an Activity.
                ScreenUtils.cancelFullScreen((Activity) mContext);
            }
        });

        setAdapter();
    }

    private void initView(View view) {
        mViewPager = (ViewPagerFixed) view.findViewById(R.id.viewpager);
        ll_point = view.findViewById(R.id.ll_point);

        mViewPager.setPageMargin(20);

        // One dot is made per image, and its index matches the pager position. Dot 0 starts
        // highlighted.
        pointArr = new ImageView[mImageItems.size()];
        for (int i = 0; i < mImageItems.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(5, 5);
            imageView.setLayoutParams(layoutParams);
            pointArr[i] = imageView;
            if (i == 0) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
            // These 10x10 params with 10px side margins passed to addView replace the 5x5 params
            // set on the view earlier.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(new
                    ViewGroup.LayoutParams(10, 10));
            layoutParams2.leftMargin = 10;
            layoutParams2.rightMargin = 10;
            ll_point.addView(imageView, layoutParams2);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change highlights only the dot at the new position.
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The download button stays hidden unless downloading is allowed and there is at least one
        // image.
        if(isCanDownload && null != mImageItems && !mImageItems.isEmpty()){
            ImageView iv_download = view.findViewById(R.id.iv_photo_download);
            iv_download.setVisibility(View.VISIBLE);
            iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is a hash of the current image's bigUrl plus ".jpg", so the
                    // same URL always maps to the same file. A second tap then only reports the
                    // saved path instead of downloading again.
                    String downUrl = mImageItems.get(mViewPager.getCurrentItem()).bigUrl;
                    String fileName = FileUtil.hashKeyForDisk(downUrl);
                    String filepath = GlobalUtil.MY_PICTURE_PATH + fileName + ".jpg";
                    FileUtil.existsMkdirs(GlobalUtil.MY_PICTURE_PATH);
                    if (new File(filepath).exists()) {
                        LogUtil.e("大图片存在了");
                        ToastUtil.showToast("图片已保存:" + filepath);
                    } else {
                        HttpUtil.downLoadFile(downUrl, filepath, new MyFileCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                ToastUtil.showToast("图片保存失败");
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                ToastUtil.showToast("图片已保存:" + file.getAbsolutePath());
                            }
                        });
                    }
                }
            });
        }
    }

    private void setAdapter() {
        mAdapter = new ImagePreviewPageAdapter(mContext, mImageItems);
        mAdapter.setPhotoViewClickListener(new ImagePreviewPageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float x, float y) {
                // Tapping the photo closes the preview.
                dismiss();
            }
        });
        mViewPager.setAdapter(mAdapter);
        // The pager jumps straight to the start position without a scroll animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }

    private void setImageBackground(int position) {
        for (int i = 0; i < pointArr.length; i++) {
            if (i == position) {
                pointArr[i].setBackgroundResource(R.mipmap.dot_foused);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.dot_normal);
            }
        }
    }

    public void setCanDownload(boolean canDownload) {
        this.isCanDownload = canDownload;
    }

    /**
     * With an existing list the dots are cleared and the views and adapter are built again for the
     * new items. If no list was set yet, it is only stored.
     */
    public void setImageItems(ArrayList<ImageItem> mImageItems) {
        if(this.mImageItems != null){
            this.mImageItems = mImageItems;
            ll_point.removeAllViews();
            initView(contentView);
            setAdapter();
        }else{
            this.mImageItems = mImageItems;
        }
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Full-screen mode is switched on after the window is shown, and it is cancelled on
        // dismiss.
        ScreenUtils.setFullScreen((Activity) mContext);
    }


}
