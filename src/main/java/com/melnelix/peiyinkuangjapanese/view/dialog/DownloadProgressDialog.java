/*
 * Shows a loading dialog with one line of text and a spinning image. setProgress works before or
 * after create(): it always stores the text and, once create() has bound the TextView, also
 * updates it on screen. create() inflates the layout, applies the cancel flag and starts the
 * rotation on the image.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

public class DownloadProgressDialog extends Dialog {
    public DownloadProgressDialog(Context context) {
        super(context);
    }

    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults to false, so the dialog ignores back presses unless setCancelable(true) is
         * called before create().
         */
        private boolean isCancel;
        private String progress;
        private TextView tv;
        private View v;
        private ImageView iv;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancel) {
            isCancel = cancel;
            return this;
        }

        public Builder setProgress(String progress) {
            if (tv == null) {
                this.progress = progress;
            } else {
                this.progress = progress;
                tv.setText(progress);
            }
            return this;
        }

        public DownloadProgressDialog create() {
            DownloadProgressDialog dialog = new DownloadProgressDialog(context, R.style.Dialog);
            v = View.inflate(context, R.layout.dialog_listen_download_progress, null);
            tv = v.findViewById(R.id.tv);
            iv = v.findViewById(R.id.iv_progress);
            // Shows whatever progress was stored before create(). Null leaves the line empty.
            tv.setText(progress);
            dialog.addContentView(v, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(v);
            dialog.setCancelable(isCancel);
            showLoadingAnimation();
            return dialog;
        }


        /**
         * 显示加载进度动画
         */
        private void showLoadingAnimation() {
            // Loads the rotation from R.anim.video_loading and forces a linear interpolator, so
            // the spin runs at constant speed with no easing at the ends.
            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.video_loading);
            LinearInterpolator lir = new LinearInterpolator();
            rotateAnimation.setInterpolator(lir);
            if (null == iv) {
                return;
            }

            iv.startAnimation(rotateAnimation);
        }

        /**
         * 关闭加载进度动画
         */
        private void clearLoadingAnimation() {
            if (null == iv) {
                return;
            }
            iv.clearAnimation();
        }

    }

}
