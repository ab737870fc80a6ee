/*
 * Shows a square progress DialogFragment with an optional title and a percentage label.
 * getInstance packs the cancelable flag and title into the fragment arguments, and onCreate reads
 * them back. onCreateView inflates the layout, and onActivityCreated applies the title,
 * cancelability and current percentage. addProgress, setProgress and setTitle may be called before
 * the views exist; they store the value, and setData shows it later.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.Locale;

public class LoadProgressDialog extends DialogFragment {

    private String title;
    private boolean cancelAble = true;
    private int progress = 0;

    /**
     * These are null until onCreateView runs, which is why the setters check them.
     */
    private TextView tv_title,tv_progress;

    public static LoadProgressDialog getInstance(boolean cancelAble){
        return getInstance(cancelAble,null);
    }

    public static LoadProgressDialog getInstance(boolean cancelAble,String title){
        LoadProgressDialog loadProgressDialog = new LoadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelAble",cancelAble);
        bundle.putString("title",title);
        loadProgressDialog.setArguments(bundle);
        return loadProgressDialog;
    }

    private void initView(View view){
        tv_title = view.findViewById(R.id.tv_title);
        tv_progress = view.findViewById(R.id.tv_progress);
    }

    private void setData(){
        setCancelable(cancelAble);
        if (!TextUtils.isEmpty(title)){ tv_title.setText(title); }
        tv_progress.setText(String.format(Locale.CHINESE,"%d%%",progress));
    }

    public void addProgress(int progress){
        //大于96则进度不再向前推进
        if (this.progress > 96){ return; }
        this.progress = this.progress + progress;
        if (tv_progress != null){
            tv_progress.setText(String.format(Locale.CHINESE,"%d%%",this.progress));
        }
    }

    public void setProgress(int progress) {
        // Values above 100 are dropped, and the previous percentage stays on screen.
        if (progress > 100){ return; }
        this.progress = progress;
        if (tv_progress != null){
            tv_progress.setText(String.format(Locale.CHINESE,"%d%%",this.progress));
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null){
            tv_title.setText(this.title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Missing arguments fall back to a cancelable dialog with an empty title, and setData
            // then leaves the layout's own title text in place.
            cancelAble = bundle.getBoolean("cancelAble",true);
            title = bundle.getString("title","");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null){
            // The title bar has to be removed before the dialog's content is set, which is why
            // this runs here.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.layout_load_progress_dialog,container);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        if (getDialog() != null){
            if (getDialog().getWindow() != null){
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_radius10_white);
                // Width and height are both a third of the screen width, giving a square window,
                // e.g. 360 by 360 on a 1080-pixel-wide screen. This is set before super.onStart,
                // which is where DialogFragment shows the dialog.
                int size = ScreenUtils.getScreenWidth()/3;
                getDialog().getWindow().setLayout(size,size);
            }
        }
        super.onStart();
    }
}
