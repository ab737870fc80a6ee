/*
 * Builds ViewPager pages that show one zoomable ImageItem each, given a list of items. Each page
 * first shows the item's path. It then loads bigUrl with memory and disk caching, and a progress
 * bar stays visible until that load finishes or fails. A caller-set OnLoadListener replaces this
 * built-in loading entirely. When downloading is enabled, a button saves bigUrl to the picture
 * folder under a hashed file name. Photo taps are passed to the optional PhotoViewClickListener.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lzy.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 照片墙
 */
@SuppressLint("WrongConstant")
public class ImagePreviewPageAdapter extends PagerAdapter {

    /**
     * Replaced by setData, which does not itself notify the pager.
     */
    private ArrayList<ImageItem> images;
    private LayoutInflater inflater;
    private OnLoadListener loadListener;
    private boolean isCanDownload;

    public ImagePreviewPageAdapter(Context context, ArrayList<ImageItem> images) {
        this(context,images,false);
    }
    public ImagePreviewPageAdapter(Context context, ArrayList<ImageItem> images,boolean canDownload) {
        this.images = images;
        isCanDownload=canDownload;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * POSITION_NONE makes the ViewPager drop and re-instantiate every page after
     * notifyDataSetChanged. A list swapped in through setData is therefore fully redrawn.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the inflated view itself, as returned from instantiateItem, so
        // identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_image_preview_vp, null);
        final PhotoView photoView = view.findViewById(R.id.pv);
        final ProgressBar progressBar = view.findViewById(R.id.loading);
        ImageView iv_photo_download = view.findViewById(R.id.iv_photo_download);
        final ImageItem imageItem = images.get(position);
        final String bigUrl = imageItem.bigUrl;
        // The download button is only made visible here. When downloads are off, it keeps whatever
        // visibility the layout gives it.
        if (isCanDownload){
            iv_photo_download.setVisibility(View.VISIBLE);
            iv_photo_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name comes from hashing bigUrl, so the same URL always maps to the
                    // same ".jpg" file. A second tap after a successful save only shows the
                    // existing path.
                    String fileName= FileUtil.hashKeyForDisk(bigUrl);
                    String filePath= GlobalUtil.MY_PICTURE_PATH+fileName+".jpg";
                    // The picture folder is created before the existence check and the download,
                    // so the download has a directory to write into.
                    FileUtil.existsMkdirs(GlobalUtil.MY_PICTURE_PATH);
                    File file=new File(filePath);
                    if (file.exists()) {
                        LogUtil.e("大图片存在了");
                        ToastUtil.showToast("图片已保存:"+filePath);
                        return;
                    }
                    file=new File(filePath);
                    // The callback is given the target's parent directory and file name
                    // separately. Results are reported only as toasts.
                    HttpUtil.downLoadFile(bigUrl,filePath,new MyFileCallBack(file.getParent(),file.getName()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToast("图片保存失败");
                        }
                        @Override
                        public void onResponse(File response, int id) {
                            ToastUtil.showToast("图片已保存:"+response.getAbsolutePath());
                        }
                    });
                }
            });
        }
        // With a custom loader set, none of the built-in steps run, including the progress bar and
        // the error messages.
        if (loadListener != null) {
            //自定义加载图片的方式
            loadListener.onLoadImage(imageItem, photoView);
        } else {
            // The path image is requested first and bigUrl second on the same PhotoView. This lets
            // the path image show until bigUrl arrives.
            ImageLoader.getInstance().displayImage(imageItem.path, photoView);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
            ImageLoader.getInstance().displayImage(bigUrl, photoView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Each failure type maps to its own toast text. The progress bar is hidden
                    // whatever the outcome.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                    }
                    ToastUtil.showToast(message);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        //图片的点击事件
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The tap listener is read when the tap happens, not when the page is built. A
                // listener set after the pages exist still receives taps.
                if (listener != null) {
                    listener.OnPhotoTapListener(view, x, y);
                }
            }
        });
        // The page must be added to the container here, because destroyItem removes the same view
        // by reference.
        container.addView(view);
        return view;
    }

    public interface OnLoadListener {
        void onLoadImage(ImageItem item, ImageView iv);
    }

    public void setLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setData(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public PhotoViewClickListener listener;

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float x, float y);
    }

    public void setCanDownload(boolean canDownload) {
        isCanDownload = canDownload;
    }
}
