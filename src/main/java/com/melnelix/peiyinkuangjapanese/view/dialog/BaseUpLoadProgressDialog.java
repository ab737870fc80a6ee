/*
 * Shows a full-screen, dark-backed upload dialog with an optional title, a percentage readout and
 * a close button. getInstance packs the cancel flag and the title into the fragment arguments, and
 * onCreate reads them back. onCreateView finds the views, and onActivityCreated then applies
 * cancelability, the title, the current percentage and the close handler. setTitle, setProgress
 * and addProgress can be called at any time: they always update the fields, but touch the views
 * only once the views exist, so values set early are shown later by setData.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.Locale;

public class BaseUpLoadProgressDialog extends DialogFragment {

    /**
     * Called with -1 after the close icon dismisses the dialog; it may stay null.
     */
    private OnItemClickListener closeListener;

    public static BaseUpLoadProgressDialog getInstance(boolean cancelAble) {
        return getInstance(cancelAble, null);
    }
    /**
     * The arguments are restored in onCreate. A null title comes back there as an empty string,
     * because Bundle.getString with a default returns the default for a null value, and setData
     * then keeps the layout's own title text.
     */
    public static BaseUpLoadProgressDialog getInstance(boolean cancelAble,String title) {
        BaseUpLoadProgressDialog dialog = new BaseUpLoadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelAble", cancelAble);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }


    private TextView tv_title;
    private TextView tv_progress;
    private ImageView iv_close;

    private boolean cancelAble = true;
    private String title;
    /**
     * Percentage kept outside the views; a value set before the views exist is drawn by setData.
     */
    private int progress = 0;

    public void setCloseListener(OnItemClickListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            cancelAble = bundle.getBoolean("cancelAble", true);
            // This replaces any title passed to setTitle before onCreate, because getInstance
            // always supplies arguments.
            title = bundle.getString("title", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title bar has to be removed before the layout is inflated into the dialog window.
        if (getDialog() != null)
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.layout_upload_progress_dialog, container);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        tv_progress = view.findViewById(R.id.tv_progress);
        iv_close = view.findViewById(R.id.iv_close);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that setData writes to have already been found.
        setData();
    }

    private void setData() {
        setCancelable(cancelAble);

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // Formats 40, for example, as "40%"; the doubled percent sign stands for a literal one.
        tv_progress.setText(String.format(Locale.CHINESE, "%d%%", progress));
        iv_close.setOnClickListener(view -> {
            // The listener runs after dismiss() has been requested.
            dismiss();
            if (closeListener != null) {
                closeListener.onClick(-1);
            }
        });

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }
    public void addProgress(int progress){
        // The check comes before the addition, so the total can pass 100. At 95, adding 10 shows
        // 105%, while at 97 any call returns without a change.
        if (this.progress >96) {
            return;
        }
        this.progress += progress;
        if (tv_progress != null) {
            tv_progress.setText(String.format(Locale.CHINESE, "%d%%", this.progress));
        }
    }
    public void setProgress(int progress) {
        // Only values above 100 are rejected; zero and negative values are stored and shown as
        // given.
        if (progress > 100) {
            return;
        }
        this.progress = progress;
        if (tv_progress != null) {
            tv_progress.setText(String.format(Locale.CHINESE, "%d%%", progress));
        }
    }


    @Override
    public void onStart() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Each time the dialog starts, its window gets a dark background and is stretched over
            // the full screen.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(GeneralUtils.getColors(R.color.dark)));
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.onStart();
    }
}
