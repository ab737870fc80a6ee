/*
 * Shows one image full screen in a PopupWindow sized to the display, using a zoomable PhotoView
 * that dismisses on tap. An optional download button saves the image under
 * GlobalUtil.MY_PICTURE_PATH, naming the file from the URL. Loading takes one of three paths: with
 * no placeholder, ImageLoader loads directly and retries with the /big/ URL on failure; a very
 * tall placeholder selects an AsyncTask that fetches the whole bitmap; otherwise ImageLoader runs
 * with the placeholder, caching and a progress bar. An Activity context is switched to full screen
 * on open and switched back when the popup is dismissed.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;

import java.io.File;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LookBigPicUtil {

    @SuppressLint("WrongConstant")
    public static void LookBigPic(
            final Context context,
            final String imageUrl,
            final View showView,
            final Drawable loadingBitmap,
            boolean canDown) {
        // Full screen is turned on only for an Activity context, and the dismiss listener turns it
        // off under the same check.
        if (context instanceof Activity) {
            ScreenUtils.setFullScreen((Activity) context);
        }
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The popup is sized to the display's full pixel width and height.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The layout is inflated with no parent, so the popup's own size governs the content.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_lookbigpic, null);
        final PopupWindow mPopupWindow = new PopupWindow(contentView, width, height);
        // Disabling clipping lets the window extend beyond the screen bounds instead of being
        // squeezed inside them.
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setWindowLayoutMode(width, height);

        PhotoView photoView = (PhotoView) contentView.findViewById(R.id.photo_view);
        ImageView iv_photo_download = (ImageView) contentView.findViewById(R.id.iv_photo_download);
        if (canDown) {
            iv_photo_download.setVisibility(View.VISIBLE);
            iv_photo_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1:生成文件名
                    String fileName = FileUtil.hashKeyForDisk(imageUrl);
                    // 2：获取图片下载路径
                    String picturePath = GlobalUtil.MY_PICTURE_PATH + fileName + ".jpg";
                    // 3:确保该文件下有该文件路径
                    FileUtil.existsMkdirs(GlobalUtil.MY_PICTURE_PATH);
                    // 4：判断图片是否存在
                    File pictureFile = new File(picturePath);
                    // The file name comes only from the URL via hashKeyForDisk, and the directory
                    // is created first. A second save of the same image therefore finds this file,
                    // shows its path and skips the network.
                    if (pictureFile.exists()) {
                        LogUtil.i("大图片存在了");
                        ToastUtil.showToast("图片已保存:" + picturePath);
                    } else {
                        // On success the toast shows the saved file's absolute path, and any error
                        // shows a generic failure toast.
                        HttpUtil.downLoadFile(imageUrl, picturePath, new MyFileCallBack() {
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
        } else {
            iv_photo_download.setVisibility(View.GONE);
        }
        // 最大缩放比例
        photoView.setMaximumScale(9.0f);
        //点击照片退出
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View photoView, float v, float v1) {
                // Tapping the image dismisses the popup, which also restores the screen mode
                // through the dismiss listener.
                mPopupWindow.dismiss();
            }
        });
        // setOnClickListener below makes the view clickable again, so a plain click also dismisses
        // the popup.
        photoView.setClickable(false);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.loading);
        // Without a placeholder, the progress bar is never shown on this path.
        if (loadingBitmap == null) {
            // 1:没有占位图时直接加载，失败则改用大图地址
            ImageLoader.getInstance().displayImage(imageUrl, photoView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason reason) {
                    // The fallback swaps every /base/ segment for /big/; for example, a path
                    // ending /base/a.jpg becomes /big/a.jpg. A URL without /base/ gets no retry.
                    if (uri.contains("/base/")) {
                        String bigName = uri.replace("/base/", "/big/");
                        PhotoView iv = (PhotoView) view;
                        GlobalUtil.imageLoad(iv, bigName);
                    }
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                }
            });
        } else {
            //2:如果是长图的话，直接下载位图显示
            if (loadingBitmap.getMinimumHeight() > loadingBitmap.getMinimumWidth() * 5) {
                // doInBackground runs off the main thread, while onPreExecute and onPostExecute
                // run on it, so the progress bar and PhotoView are touched only there.
                new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    }

                    @Override
                    protected Bitmap doInBackground(String... params) {
                        return GlobalUtil.getHttpBitmap(params[0]);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // A null bitmap means the fetch failed, so the spinner is hidden and a
                        // network toast is shown.
                        if (result == null) {
                            progressBar.setVisibility(View.GONE);
                            ToastUtil.show(context, "网络有问题，无法下载");
                            return;
                        }
                        LogUtil.e(result.getWidth() + "");
                        photoView.setImageBitmap(result);
                        progressBar.setVisibility(View.GONE);
                        super.onPostExecute(result);
                    }
                }.execute(imageUrl);
            } else {
                // The placeholder shows while loading. RGB_565 stores two bytes per pixel instead
                // of four and drops alpha, and results are cached in memory and on disk.
                DisplayImageOptions build = new DisplayImageOptions.Builder().showImageOnLoading(loadingBitmap)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(imageUrl, photoView, build, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason reason) {
                        String msg = null;
                        switch (reason.getType()) {
                            // An IO error retries with the /big/ URL and returns before any toast.
                            // Each other failure type picks a message that is shown below.
                            case IO_ERROR:
                                if (uri.contains("/base/")) {
                                    String bigName = uri.replace("/base/", "/big/");
                                    PhotoView iv = (PhotoView) view;
                                    GlobalUtil.imageLoad(iv, bigName);
                                }
                                // The spinner is hidden even though the /big/ load continues
                                // through GlobalUtil.imageLoad.
                                progressBar.setVisibility(View.GONE);
                                return;
                            case DECODING_ERROR:
                                msg = "图片无法显示";
                                break;
                            case NETWORK_DENIED:
                                msg = "网络有问题，无法下载";
                                break;
                            case OUT_OF_MEMORY:
                                msg = "图片太大无法显示";
                                break;
                            case UNKNOWN:
                                msg = "未知的错误";
                                break;
                        }
                        ToastUtil.show(context, msg);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        photoView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // 设置SelectPicPopupWindow弹出窗体的动画效果
        mPopupWindow.setAnimationStyle(R.style.popupstyle);

        // The popup is marked as needing the soft keyboard, and the window resizes when the
        // keyboard appears.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置SelectPicPopupWindow弹出窗体可点击
        mPopupWindow.setFocusable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0);
        // A background drawable, together with focusable and outside-touchable, lets the back key
        // and touches outside dismiss the popup. ColorDrawable(0) is fully transparent, so it adds
        // no visible tint.
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (context instanceof Activity) {
                    ScreenUtils.cancelFullScreen((Activity) context);
                }
            }
        });
        // showView only supplies the window token, and the popup is placed at the top-left corner
        // with offset 0,0.
        mPopupWindow.showAtLocation(showView, Gravity.NO_GRAVITY, 0, 0);
    }

}
