/*
 * Hosts one feed ad in a centred, non-cancelable DialogFragment; CancelAdapt exempts it from
 * AutoSize screen adaptation. load() requests one ad through AdSdkFeed at the dialog width, takes
 * the first holder, and addAdView() attaches a listener and renders it. onRender marks the dialog
 * loaded and, if show() was called earlier, shows it; onViewCreated sizes the window and close
 * view and inserts the ad view. show() shows at once, waits for the render, or starts loading,
 * depending on the flags. A failure at any stage dismisses the dialog and reports through
 * onLis.onError, and events are uploaded with code 5 plus 1 for a show, 2 for a click and 3 for a
 * failure.
 */
package pro.elrevio.ad;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.Timer;

import me.jessyan.autosize.internal.CancelAdapt;

import pro.elrevio.ad.bean.AdSdkConfigBean;
import pro.elrevio.ad.listener.OnAdSdkDialogListener;
import pro.elrevio.ad.listener.OnAdSdkFeedListener;
import pro.elrevio.ad.listener.OnLoadAdSdkExpressListener;
import pro.elrevio.ad.util.AdSdkHttpUtil;
import pro.elrevio.ad.util.AdSdkLogger;
import pro.elrevio.ad.util.AdSdkScreenUtil;
import pro.elrevio.ad.util.AdSdkUnitUtil;

public final class AdSdkAutoSizeDF2 extends DialogFragment implements CancelAdapt {
    /**
     * Null only for an instance the fragment manager creates through the no-argument constructor.
     * onCreateView closes such an instance right away.
     */
    private final FragmentActivity context;
    private final OnAdSdkDialogListener onLis;
    /**
     * A value of 0 asks for the default width that the constructor computes.
     */
    private final int widthDp;
    private AdSdkFeed.AdSdkFeedHolder adHolder;
    private ViewGroup adContainer;
    /**
     * Set by onRender and cleared by dismiss(). show() and onViewCreated read it to decide whether
     * the ad view can be shown.
     */
    private boolean isLoaded;
    /**
     * Set once the fragment is actually shown and never cleared. A later show() call therefore
     * only reports an error.
     */
    private boolean isShowed;
    /**
     * Set when load() starts, so a show() during loading waits for the render instead of starting
     * a second load.
     */
    private boolean isCalledPreload;
    /**
     * Set by show() when the ad is not ready yet. onRender checks it to show the dialog as soon as
     * the ad renders.
     */
    private boolean isNeedShowWhenLoad;
    /**
     * The dialog window width in pixels. It is applied in onViewCreated and converted back to dp
     * for the ad request.
     */
    private int widthPx;
    private View v_jump;
    private int time = 5;
    private Timer timer;


    /** Used by the fragment manager when it recreates the dialog; that copy has no ad and closes. */
    public AdSdkAutoSizeDF2() {
        this(null, 0, null);
    }

    public AdSdkAutoSizeDF2(FragmentActivity context, OnAdSdkDialogListener onLis) {
        this(context, 0, onLis);
    }

    /**
     * The width is widthDp in pixels, capped at the screen width. Zero falls back to 90% of the
     * screen, or 320dp when the screen width is 0. For example, widthDp 0 on a 1080px screen gives
     * 972px. Any exception forces 720px.
     */
    public AdSdkAutoSizeDF2(FragmentActivity context, int widthDp, OnAdSdkDialogListener onLis) {
        this.context = context;
        this.widthDp = widthDp;
        this.onLis = onLis;
        try {
            widthPx = AdSdkUnitUtil.INSTANCE.dp2px(context, widthDp);
            int screenWidth = AdSdkScreenUtil.INSTANCE.getScreenWidth(context);
            if (widthPx>screenWidth){
                widthPx = screenWidth;
            }
            if (widthPx == 0) {
                widthPx = screenWidth == 0 ? AdSdkUnitUtil.INSTANCE.dp2px(context, 320f) : (int) (screenWidth * 0.9f);
            }
        } catch (Throwable throwable) {
            AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.init:异常");
            throwable.printStackTrace();
            widthPx=720;
        }
    }

    /**
     * Does nothing until load() has set adHolder. The feed listener is attached before render() is
     * called.
     */
    private void addAdView() {
        try {
            if (adHolder != null) {
                adHolder.setOnFeedListener(new OnAdSdkFeedListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onError(String s) {
                        // A feed error closes the dialog, uploads the failure code (5, 3) and
                        // passes the logged message to the caller.
                        dismiss();
                        AdSdkHttpUtil.Companion.upload(5, 3);
                        OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                        if (onAdSdkDialogListener != null) {
                            AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                            onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.listener.OnAdSdkFeedListener.onError" + s));
                        }
                    }

                    @Override
                    public void onRender() {
                        try {
                            // The loaded flag must be set before show() runs, because show()
                            // checks it. For example, if show() ran before load(),
                            // isNeedShowWhenLoad is true, so this call now reaches the branch that
                            // marks the dialog shown and adds the fragment.
                            setLoaded(true);
                            if (isNeedShowWhenLoad) {
                                show();
                            }
                            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                            if (onAdSdkDialogListener != null) {
                                onAdSdkDialogListener.onLoaded();
                            }
                        } catch (Throwable throwable) {
                            dismiss();
                            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                            if (onAdSdkDialogListener != null) {
                                AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                                onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.addAdView:异常"));
                            }
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        // A click uploads code (5, 2) and is forwarded; the dialog stays open.
                        AdSdkHttpUtil.Companion.upload(5, 2);
                        OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                        if (onAdSdkDialogListener != null) {
                            onAdSdkDialogListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // The caller hears about the close before the dialog is dismissed.
                        OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                        if (onAdSdkDialogListener != null) {
                            onAdSdkDialogListener.onAdClose();
                        }
                        dismiss();
                    }
                });
                adHolder.render();
            }

        } catch (Throwable throwable) {
            dismiss();
            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
            if (onAdSdkDialogListener != null) {
                AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.addAdView:异常"));
            }
            throwable.printStackTrace();
        }
    }

    public final FragmentActivity getFragmentActivity() {
        return context;
    }

    public final OnAdSdkDialogListener getOnLis() {
        return onLis;
    }

    /**
     * Created on first use. dismiss() cancels it only if it exists.
     */
    public final Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    public final int getWidthDp() {
        return widthDp;
    }

    public final boolean isLoaded() {
        return isLoaded;
    }

    public final void load() {
        try {
            // Set before the request starts, so show() calls made while loading take the waiting
            // branch.
            isCalledPreload = true;
            // Requests a single ad, sized to the dialog width converted back to dp.
            AdSdkFeed adSdkFeed = new AdSdkFeed(context, 1, AdSdkUnitUtil.INSTANCE.px2dp(context, widthPx), new OnLoadAdSdkExpressListener() {
                @Override
                public void onLoaded(List<AdSdkFeed.AdSdkFeedHolder> holders) {
                    try {
                        if (holders != null) {
                            // Only the first holder is used. An empty list makes get(0) throw, and
                            // the catch below then dismisses the dialog and reports an error.
                            adHolder = holders.get(0);
                            addAdView();
                        } else {
                            AdSdkHttpUtil.Companion.upload(5, 3);
                            dismiss();
                            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                            if (onAdSdkDialogListener != null) {
                                AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                                onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.listener.OnLoadAdSdkExpressListener.onLoaded:加载失败"));
                            }
                        }

                    } catch (Throwable throwable) {
                        dismiss();
                        OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                        if (onAdSdkDialogListener != null) {
                            AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                            onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.load:异常"));
                        }
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    AdSdkHttpUtil.Companion.upload(5, 3);
                    OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                    if (onAdSdkDialogListener != null) {
                        AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                        onAdSdkDialogListener.onError(companion.e(msg));
                    }
                    dismiss();
                }
            });
            adSdkFeed.stopStatistic();
            adSdkFeed.load();
        } catch (Throwable throwable) {
            dismiss();
            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
            if (onAdSdkDialogListener != null) {
                AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.load:异常"));
            }
            throwable.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog. Only the jump view or the ad's
        // own close event closes it.
        setCancelable(false);
        if (context == null) {
            // A recreated instance without an activity removes itself. The state-loss variant
            // allows this even after state has been saved.
            dismissAllowingStateLoss();
            return null;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The title feature has to be requested before the dialog's content is set, which
            // happens after this view is returned.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return View.inflate(context, R.layout.adsdk_autosize_dialog2, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Centred, with no window background or decor padding, so the ad container
                    // fills exactly widthPx and wraps the ad's height.
                    window.setGravity(Gravity.CENTER);
                    window.setBackgroundDrawable(null);
                    window.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);//dialog弹窗宽高
                    /*去除所有padding*/
                    window.getDecorView().setPadding(0, 0, 0, 0);
                }
            }
            View adContainerView = view.findViewById(R.id.adContainer);
            adContainer = (ViewGroup) adContainerView;

            View jumpView = view.findViewById(R.id.v_jump);
            v_jump = jumpView;
            AdSdkConfigBean.Data sConfig = AdSdk.Companion.getSConfig();
            if (sConfig != null) {
                // The close view is made square; both sides come from the same configured dp
                // value.
                v_jump.getLayoutParams().width = AdSdkUnitUtil.INSTANCE.dp2px(context, sConfig.getDaxiaoTanchuangX());
                v_jump.getLayoutParams().height = AdSdkUnitUtil.INSTANCE.dp2px(context, sConfig.getDaxiaoTanchuangX());
            }

            v_jump.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The jump view closes the dialog and reports it as an ad close.
                    dismiss();
                    OnAdSdkDialogListener onLis = AdSdkAutoSizeDF2.this.getOnLis();
                    if (onLis != null) {
                        onLis.onAdClose();
                    }
                }
            });

            // The ad view is inserted only here, once the fragment view exists and the ad has
            // rendered. Inserting it counts as the show and uploads code (5, 1).
            if (isLoaded) {
                AdSdkFeed.AdSdkFeedHolder adSdkFeedHolder = adHolder;
                if (adSdkFeedHolder != null) {
                    ViewGroup viewGroup = adContainer;
                    viewGroup.addView(adSdkFeedHolder.getView());
                    try {
                        AdSdkHttpUtil.Companion.upload(5, 1);
                        OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                        if (onAdSdkDialogListener != null) {
                            onAdSdkDialogListener.onAdShow();
                        }
                    } catch (Throwable throwable) {
                        dismiss();
                        OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                        if (onAdSdkDialogListener != null) {
                            AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                            onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.addAdView:异常"));
                        }
                        throwable.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            // A setup failure here only reports the error; the dialog is not dismissed.
            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
            if (onAdSdkDialogListener != null) {
                AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.onCreate:异常"));
            }
            throwable.printStackTrace();
        }
    }

    public final void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public final void show() {
        try {
            // There are three paths: a repeated show is an error, a started load shows now or
            // waits for the render, and no load yet starts one and waits.
            if (isShowed) {
                OnAdSdkDialogListener onAdSdkDialogListener = onLis;
                if (onAdSdkDialogListener != null) {
                    AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                    onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.AdsdkDialog1.show:一个广告对象只能show一次"));
                }
            } else if (isCalledPreload) {
                if (isLoaded) {
                    isShowed = true;
                    FragmentManager fragmentManager = context.getSupportFragmentManager();
                    // Uses the activity's support fragment manager, so the activity must still be
                    // attached.
                    show(fragmentManager, "tag");
                } else {
                    isNeedShowWhenLoad = true;
                }
            } else {
                isNeedShowWhenLoad = true;
                load();
            }
        } catch (Throwable throwable) {
            dismiss();
            OnAdSdkDialogListener onAdSdkDialogListener = onLis;
            if (onAdSdkDialogListener != null) {
                AdSdkLogger.Companion companion = AdSdkLogger.Companion;
                onAdSdkDialogListener.onError(companion.e("pro.elrevio.ad.MyDialogFragment.show:异常"));
            }
            throwable.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss() is called only after the fragment was actually shown.
        if (isShowed) {
            super.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Clears the load state, so a later show() starts a new load. isShowed stays true, so that
        // show() still ends in the repeated-show error.
        isNeedShowWhenLoad = false;
        isLoaded = false;
        isCalledPreload = false;
        time = 5;
    }
}
