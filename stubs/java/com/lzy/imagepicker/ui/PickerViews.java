// Part of the ImagePicker stand-in (com.lzy.widget:imagepicker, not served): the screens' shared title bar and image display.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;

final class PickerViews {
    private PickerViews() {
    }

    static int dp(Activity activity, float dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /** A dark bar with a left button, a title and a right button; returns {left, title, right}. */
    static TextView[] titleBar(Activity activity, LinearLayout parent, String left, String title, String right) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xFF303135);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView[] views = new TextView[3];
        String[] texts = {left, title, right};
        for (int i = 0; i < 3; i++) {
            TextView tv = new TextView(activity);
            tv.setText(texts[i]);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dp(activity, 14), 0, dp(activity, 14), 0);
            bar.addView(tv, new LinearLayout.LayoutParams(i == 1 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, i == 1 ? 1 : 0));
            views[i] = tv;
        }
        parent.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48)));
        return views;
    }

    /** Through the app's ImageLoader when one is set, else through Glide. */
    static void show(Activity activity, ImageItem item, ImageView view, int size, boolean preview) {
        ImagePicker picker = ImagePicker.getInstance();
        if (picker.getImageLoader() != null) {
            Uri uri = item.path == null || item.path.contains("://") ? null : Uri.fromFile(new File(item.path));
            if (preview) {
                picker.getImageLoader().displayImagePreview(activity, item.path, uri, view, size, size);
            } else {
                picker.getImageLoader().displayImage(activity, item.path, uri, view, size, size);
            }
        } else {
            Glide.with(activity).load(item.path).into(view);
        }
    }
}
