/*
 * Loads images into ImageViews with Glide, through overloads that take a Context, Activity or
 * Fragment as the request source. Each public method returns silently when its source, its view or
 * its url (where it takes one) is null. Otherwise it builds a single request with an optional
 * placeholder, error image, rounded corners, grayscale or GIF decoding. The home-page loader also
 * reads and writes a timestamp in MMKV through saveLongWithDef and getLongWithDef to decide when
 * its cached image must be fetched again.
 */
package com.telriro.commonlib.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.telriro.commonlib.R
import com.tencent.mmkv.MMKV

import jp.wasabeef.glide.transformations.GrayscaleTransformation

object ImageLoader {

    /**
     * MMKV key for the millisecond timestamp used as the home-page image's Glide signature.
     */
    const val HOME_PAGE_IMG_REFRESH_TIME = "home_page_img_refresh_time"

    fun saveLongWithDef(key: String,value:Long){
        MMKV.defaultMMKV().encode(key, value)
    }
    /**
     * Returns defaultValue when the key has never been written.
     */
    fun getLongWithDef(key: String,defaultValue:Long):Long = MMKV.defaultMMKV().decodeLong(key, defaultValue)
    /**
     * 加载默认占位图
     */
    fun showImage(context: Context?, url: String?, imageView: ImageView?) {
        showImage(context, url, R.mipmap.default_load_image, imageView)
    }

    /**
     * 加载自定义占位图
     */
    fun showImage(context: Context?, url: String?, placeholderResId: Int, imageView: ImageView?) {
        // A null context, view or url leaves the view untouched, and not even the placeholder is
        // shown.
        if (context == null || imageView == null || url == null) {
            return
        }
        // The same resource serves as the placeholder while loading and as the error image on
        // failure.
        Glide.with(context).load(url).placeholder(placeholderResId).error(placeholderResId)
            .into(imageView)
    }

    /**
     * 加载本地资源图
     */
    fun showImage(context: Context?, placeholderResId: Int, imageView: ImageView?) {
        if (context == null || imageView == null) {
            return
        }
        // Loads a drawable resource id. Only the error image is set, with no placeholder.
        Glide.with(context).load(placeholderResId).error(R.mipmap.default_load_image)
            .into(imageView)
    }

    /**
     * 加载默认占位图
     */
    fun showImage(activity: Fragment?, url: String?, imageView: ImageView?) {
        showImage(activity, url, R.mipmap.default_load_image, imageView)
    }

    /**
     * 加载自定义占位图
     */
    fun showImage(
        activity: Fragment?,
        url: String?,
        placeholderResId: Int,
        imageView: ImageView?
    ) {
        if (activity == null || imageView == null || url == null) {
            return
        }
        // Glide.with(fragment) ties the request to the fragment's lifecycle, so the load is paused
        // and cleared along with the fragment.
        Glide.with(activity).load(url).placeholder(placeholderResId).error(placeholderResId)
            .into(imageView)
    }


    /**
     * 加载本地资源图
     */
    fun showImage(activity: Fragment?, placeholderResId: Int, imageView: ImageView?) {
        if (activity == null || imageView == null) {
            return
        }
        Glide.with(activity).load(placeholderResId).error(R.mipmap.default_load_image)
            .into(imageView)
    }

    /**
     * 加载默认占位圆角图
     * @param radius 图片圆角大小
     */
    fun showRoundImg(context: Context?, url: String?, radius: Int, imageView: ImageView?) {
        if (context == null || imageView == null || url == null) {
            return
        }
        showRoundImg(context, url, radius, R.mipmap.default_load_image, imageView)
    }

    /**
     * 加载自定义占位圆角图
     * @param placeholderResId 占位图
     * @param radius 图片圆角大小
     */
    fun showRoundImg(
        context: Context?,
        url: String?,
        radius: Int,
        placeholderResId: Int,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null || url == null) {
            return
        }
        // CenterCrop is part of the transformation and runs before RoundedCorners, so the corners
        // are cut on the cropped, view-shaped bitmap.
        val roundCorner: RequestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
        // Only this Context overload cross-fades from the placeholder; the Activity and Fragment
        // versions swap the image in directly.
        Glide.with(context).load(url).placeholder(placeholderResId).error(placeholderResId)
            .centerCrop().transition(DrawableTransitionOptions.withCrossFade()).apply(roundCorner).into(imageView)
    }

    /**
     * 加载默认占位圆角图
     * @param radius 图片圆角大小
     */
    fun showRoundImg(
        activity: Activity?,
        url: String?,
        radius: Int,
        imageView: ImageView?
    ) {
        if (activity == null || imageView == null || url == null) {
            return
        }
        val roundCorner: RequestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
        Glide.with(activity).load(url).placeholder(R.mipmap.default_load_image)
            .error(R.mipmap.default_load_image).centerCrop().apply(roundCorner).into(imageView)
    }

    /**
     * 加载默认占位圆角图
     * @param radius 图片圆角大小
     */
    fun showRoundImg(
        Fragment: Fragment?,
        url: String?,
        radius: Int,
        imageView: ImageView?
    ) {
        if (Fragment == null || imageView == null || url == null) {
            return
        }
        val roundCorner: RequestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
        Glide.with(Fragment).load(url).placeholder(R.mipmap.default_load_image)
            .error(R.mipmap.default_load_image).centerCrop().apply(roundCorner).into(imageView)
    }

    /**
     * 加载gif
     */
    fun showGif(
        context: Context?,
        url: String?,
        placeholderResId: Int = R.mipmap.default_load_image,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null || url == null) {
            return
        }
        // asGif decodes the result as an animated GIF, so a source that is not a GIF fails and
        // shows placeholderResId. Here that resource is used only as the error image.
        Glide.with(context).asGif().load(url).error(placeholderResId).into(imageView)
    }

    /**
     * 加载gif
     */
    fun showGif(
        fragment: Fragment?,
        url: String?,
        placeholderResId: Int = R.mipmap.default_load_image,
        imageView: ImageView?
    ) {
        if (fragment == null || imageView == null || url == null) {
            return
        }
        Glide.with(fragment).asGif().load(url).error(placeholderResId).into(imageView)
    }

    /**
     * 本地资源加载gif
     */
    fun showGif(
        context: Context?,
        id: Int,
        placeholderResId: Int = R.mipmap.default_load_image,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null) {
            return
        }
        (Glide.with(context).asGif().load(id).error(placeholderResId)).into(imageView)
    }




    /**
     * No placeholder or error image is set, so the view shows nothing while loading and after a
     * failure.
     */
    fun showImageNoDefault(
        context: Context?,
        url: String?,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null || url == null) {
            return
        }
        (Glide.with(context).load(url)).into(imageView)
    }


    /**
     * 灰度加载
     */
    fun showGrayImage(context: Context?, url: String?, imageView: ImageView?) {
        showGrayImage(context, url, R.mipmap.default_load_image, imageView)
    }

    fun showImageNoDefaultWithListener(
        context: Context?,
        url: String?,
        imageView: ImageView?,
        listener: RequestListener<Drawable>? = null
    ) {
        if (context == null || imageView == null || url == null) {
            return
        }
        // The optional listener receives Glide's success and failure callbacks in addition to the
        // view being filled.
        Glide.with(context).load(url).addListener(listener).into(imageView)
    }

    fun showHomePageImageNoDefault(
        context: Context?,
        url: String?,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null || url == null) {
            return
        }
        // While offline, nothing is requested and the view keeps whatever it already shows.
        if (NetworkUtils.isConnected()){
            var refreshTimestamp = getLongWithDef(HOME_PAGE_IMG_REFRESH_TIME, 0L)
            val currentTimeMillis = TimeUtils.getNowMills()
            if (NetworkUtils.isConnected()) {
                // 8 * 60 * 60 * 1000 = 28,800,000 ms. Within eight hours of the stored time, the
                // stored timestamp is reused; otherwise the current time is stored. For example,
                // with nothing stored the default 0 makes the first call store a new stamp, and a
                // call two hours later reuses it.
                if (currentTimeMillis - refreshTimestamp < 8 * 60 * 60 * 1000) {
                } else {
                    refreshTimestamp = currentTimeMillis
                    saveLongWithDef(HOME_PAGE_IMG_REFRESH_TIME, currentTimeMillis)
                }
                val long: Long = refreshTimestamp
                // Using the timestamp as the signature keeps the cache key stable for up to eight
                // hours. After that the key changes, so Glide fetches the url again instead of
                // serving the cached copy.
                Glide.with(context).load(url).signature(ObjectKey(long)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
            } else {
                Glide.with(context).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
            }
        }



    }

    /**
     * 灰度加载
     */
    fun showGrayImage(context: Context?, url: String?, placeholderResId: Int, imageView: ImageView?) {
        if (context == null || imageView == null || url == null) {
            return
        }
        // GrayscaleTransformation only converts the loaded bitmap; the placeholder and error
        // images are shown unchanged.
        Glide.with(context).load(url).placeholder(placeholderResId)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(GrayscaleTransformation())))
            .error(placeholderResId).into(imageView)
    }


    /**
     * 加载原始图片大小
     */
    fun showOriginalImage(
        fragment: Fragment?,
        url: String?,
        placeholderResId: Int = R.mipmap.default_load_image,
        imageView: ImageView?
    ) {
        if (fragment == null || imageView == null || url == null) {
            return
        }
        val requestBuilder = Glide.with(fragment).load(url)
        // SIZE_ORIGINAL makes Glide decode at the source's full pixel size instead of downsampling
        // to the view, which can take much more memory for large images.
        requestBuilder.placeholder(placeholderResId).error(placeholderResId)
            .override(Target.SIZE_ORIGINAL).into(imageView)
    }

    /**
     * 不设置占位图
     */
    fun showLocalImageNoDefault(
        context: Context?,
        url: String?,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null || url == null) {
            return
        }
        // Skips the memory cache on every load but caches both the source data and the transformed
        // result on disk, so repeat loads are read from disk.
        Glide.with(context).load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
    }
}
