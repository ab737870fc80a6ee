/*
 * Renders HTML whose img sources load after the text is set, and lets a tap on an image open it in
 * a viewer. For each img the ImageGetter returns an empty UrlDrawable at once, fetches the image
 * on a new thread, scales it to the view width on the main thread and records where its top sits
 * in the text. When a load completes, the text is set again so the new bounds take effect, and a
 * touch listener maps the tap's Y coordinate to a recorded image. currentImageList ties the
 * callbacks to the latest setHtml call, and setHtml2 does the same bookkeeping with empty
 * drawables and no download.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import com.draggable.library.extension.ImageViewerHelper;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 额外加载网络图片的自定义控件
 *
 */

public final class HtmlTextView2 extends HtmlTextView {
    /**
     * height is the image's top offset in the text, in pixels, not its own height; the touch
     * listener tests Y between height and height plus the drawable's bounds height.
     */
    private static class Image {
        private final Drawable drawable;
        private final String source;
        private final int height;
        private Image(@NonNull Drawable drawable, @NonNull String source, int height) {
            this.drawable = drawable;
            this.source = source;
            this.height = height;
        }
    }
    /**
     * Placeholder handed to Html before the image exists; it draws nothing until drawable is set,
     * and its own bounds give the space the text reserves.
     */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable drawable;
        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
    // Image list of the latest setHtml or setHtml2 call.
    private List<Image> currentImageList;

    // Start of the src value for source in html; the markup may hold the value with entities
    // that Html decodes before handing it to the ImageGetter.
    @SuppressWarnings("deprecation")
    private static int indexOfSource(@NonNull String html, @NonNull String source) {
        // A literal match is used first; the regex search is only for sources whose markup differs
        // from the decoded string.
        final int index = html.indexOf(source);
        if (index >= 0) {
            return index;
        }
        // Group 2 is the attribute value between matching quotes, decoded with Html.fromHtml
        // before comparing, e.g. a&amp;b compares as a&b.
        final Matcher matcher = Pattern.compile("src\\s*=\\s*(['\"])(.*?)\\1", Pattern.CASE_INSENSITIVE).matcher(html);
        while (matcher.find()) {
            if (source.equals(Html.fromHtml(matcher.group(2)).toString())) {
                return matcher.start(2);
            }
        }
        // With no match, the image counts as being at the very start of the text.
        return 0;
    }

    //计算网页文本中网络图片还有文本高度，用来计算ImageSpan的高度
    private static int measureHeight(@NonNull Context context, @NonNull String text) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        final HtmlTextView imageTextView = new HtmlTextView(context);

        imageTextView.setHtml(text);

        // Width is capped at the screen width and height is unbounded, so the result is the height
        // of the wrapped text.
        imageTextView.measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        return imageTextView.getMeasuredHeight();
    }

    public HtmlTextView2(Context context) {
        super(context);
    }

    public HtmlTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    @Override
    public void setHtml(@NonNull String html) {
        // A new list per call; callbacks capture it and compare it with currentImageList to tell
        // whether a later call replaced it.
        final List<Image> imageList = new ArrayList<>();
        currentImageList = imageList;

        setHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final UrlDrawable urlDrawable = new UrlDrawable();
                // defer opens the connection only on subscription, which subscribeOn places on a
                // new thread; observeOn delivers the drawable and the completion on the main
                // thread.
                Observable.defer(() -> {
                    try {
                        //创建新的下载路径
                        final URI uri = URI.create(source);
                        //打开连接
                        final URLConnection conn = uri.toURL().openConnection();
                        // The stream is closed by try-with-resources after decoding.
                        try (InputStream is = (InputStream) conn.getContent()) {
                            //创建drawable
                            return Observable.just(BitmapDrawable.createFromStream(is, "src"));
                        }
                    } catch (IOException e) {
                        // An IOException ends this image's stream through onError, which only
                        // prints it, so the placeholder stays empty and this load installs no
                        // touch listener.
                        return Observable.error(e);
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(drawable -> {
                            // Scales to the view width read when the image arrives, e.g. a 540x300
                            // image in a 1080-wide view gets multiplier 2 and bounds 1080x600.
                            float multiplier = getWidth() / (float) drawable.getIntrinsicWidth();
                            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * multiplier), (int) (drawable.getIntrinsicHeight() * multiplier));
                            //下载完成图片的大小
                            urlDrawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * multiplier), (int) (drawable.getIntrinsicHeight() * multiplier));
                            urlDrawable.drawable = drawable;
                            // Start offset is the heights of recorded images before this one in the
                            // text plus the measured height of the HTML before this source. E.g.
                            // earlier images of 600 and 400 plus 250 of text give 1250.
                            final int sourceIndex = indexOfSource(html, source);
                            int prevImageHeight = 0;
                            for (int i = 0; i < imageList.size(); i++) {
                                final Image image = imageList.get(i);
                                // Images at or before this source in the markup add their heights
                                // to this image's offset.
                                if (indexOfSource(html, image.source) <= sourceIndex) {
                                    prevImageHeight += image.drawable.getBounds().height();
                                } else {
                                    // Recorded earlier but placed after this image in the text.
                                    imageList.set(i, new Image(image.drawable, image.source, image.height + drawable.getBounds().height()));
                                }
                            }
                            // Only the HTML before this source is measured, giving the text height
                            // above the image.
                            String htmlText = html.substring(0, sourceIndex);
                            imageList.add(new Image(drawable, source, prevImageHeight + measureHeight(getContext(), htmlText)));
                        }, Throwable::printStackTrace, () -> {
                            // A load from an earlier call leaves the view alone.
                            if (imageList != currentImageList) {
                                return;
                            }
                            invalidate();
                            // Setting the same text again makes the layout take up the new
                            // placeholder bounds, and invalidate redraws.
                            setText(getText());

                            // Each completion replaces the listener, and since every listener
                            // reads the shared list, the latest one covers all images recorded so
                            // far.
                            setOnTouchListener((v, event) -> {
                                int location = (int) event.getY();

                                for (Image image : imageList) {
                                    // Only ACTION_UP inside an image's vertical band opens the
                                    // viewer and consumes the event; anything else returns false
                                    // for normal handling.
                                    if (location >= image.height && location <= image.height + image.drawable.getBounds().height()
                                            && event.getAction() == MotionEvent.ACTION_UP) {
                                        ImageViewerHelper.INSTANCE.showSimpleImage(v.getContext(), image.source, "", v, false);
                                        return true;
                                    }
                                }
                                return false;
                            });
                        });
                return urlDrawable;
            }
        });
    }

    /**
     * Builds the same offset list as setHtml but with empty drawables that take no space and an
     * empty source; nothing is downloaded.
     */
    public void setHtml2(@NonNull String html, String commodityName) {
        final List<Image> imageList = new ArrayList<>();
        currentImageList = imageList;

        setHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final UrlDrawable urlDrawable = new UrlDrawable();
                Observable.defer(() -> Observable.just(new UrlDrawable()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(drawable -> {
                            // The empty drawable has no size (-1), so it takes no space.
                            float multiplier = drawable.getIntrinsicWidth() > 0 ? getWidth() / (float) drawable.getIntrinsicWidth() : 0;
                            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * multiplier), (int) (drawable.getIntrinsicHeight() * multiplier));
                            urlDrawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * multiplier), (int) (drawable.getIntrinsicHeight() * multiplier));
                            urlDrawable.drawable = drawable;
                            int prevImageHeight = 0;
                            // Unlike setHtml, every earlier recorded image counts toward the
                            // offset, whatever its place in the markup.
                            for (Image image : imageList) {
                                prevImageHeight += image.drawable.getBounds().height();
                            }
                            // Measures the HTML before the first literal occurrence of source.
                            String htmlText = html.substring(0, html.indexOf(source));
                            imageList.add(new Image(drawable, "", prevImageHeight + measureHeight(getContext(), htmlText)));
                        }, Throwable::printStackTrace, () -> {
                            // There is no check against currentImageList here, so completions run
                            // even after a later call.
                            invalidate();
                            setText(getText());

                            setOnTouchListener((v, event) -> {
                                int location = (int) event.getY();

                                for (Image image : imageList) {
                                    if (location >= image.height && location <= image.height + image.drawable.getBounds().height()
                                            && event.getAction() == MotionEvent.ACTION_UP) {
                                        ImageViewerHelper.INSTANCE.showSimpleImage(v.getContext(), image.source, "", v, false);
                                        return true;
                                    }
                                }
                                return false;
                            });
                        });
                return urlDrawable;
            }
        });
    }
}
