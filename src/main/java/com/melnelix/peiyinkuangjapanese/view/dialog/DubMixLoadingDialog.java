/*
 * Shows a full-screen loading dialog with a message, optional progress text and bar, and a list of
 * loading descriptions that rotates once per second. The Builder's handler drives the rotation:
 * each message with what 1 removes the first row, appends the next description from the array and
 * schedules the next message. This continues until cancelScroll sets a flag that stops the chain.
 * TextRcvAdapter sizes each row's text by its distance from position 4, so the row in that slot is
 * largest and rows shrink away from it.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DubMixLoadingDialog extends Dialog {

    public DubMixLoadingDialog(Context context) {
        super(context);
    }

    public DubMixLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above, and only when a window exists, makes the navigation bar white and
        // sets the status bar mode through StatusBarUtil.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getWindow() == null){return;}

            getWindow().setNavigationBarColor(Color.WHITE);

            StatusBarUtil.setAndroidMStatusDarkMode(false, getWindow());
        }
    }

    /**
     * Does nothing when the dialog has no window.
     */
    public void setWindowAnimations(@StyleRes int windowAnimations) {
        if(getWindow() !=null){
            getWindow().setWindowAnimations(windowAnimations);
        }
    }

    static class TextRcvAdapter extends RcvBaseAdapter<String>{
        /**
         * Index of the emphasised row; text sizes are measured from this position.
         */
        private int currItem = 4;
        private static class ViewHolder extends BaseViewHolder{
            public View rootView;
            public TextView tv_text;

            public ViewHolder(ViewGroup parent, int layoutResId) {
                super(parent, layoutResId);
            }

            @Override
            public void onInitializeView(View rootView) {
                this.rootView = rootView;
                tv_text = rootView.findViewById(R.id.tv_text);
            }
        }

        public TextRcvAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent, R.layout.item_loading_text);
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
            ViewHolder vh = ((ViewHolder) holder);
            vh.tv_text.setText(mData.get(position));
            // Example: distance 0 gives size 25, distance 2 gives 25 - 10 = 15, and a distance of
            // 6 or more (times over 25) gives 25 - 20 = 5.
            if (currItem == position){
                vh.tv_text.setTextSize(25);
            }else if (position < currItem){
                int times = (currItem - position) * 5;
                vh.tv_text.setTextSize(25 - (times>25?20:times));
            }else {
                int times = (position - currItem) * 5;
                vh.tv_text.setTextSize(25 - (times>25?20:times));
            }
        }
    }

    public static class Builder{
        private String content;
        private Context context;
        private TextView tv,tvProgress;
        private RecyclerView rcv;
        private String[] arr;
        private TextRcvAdapter adapter;
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        if (!isCancel){
                            scrollItem();
                        }
                        break;
                }
            }
        };
        /**
         * Index in arr of the next description to append; it wraps to 0 after the last entry.
         */
        private int current = 0;
        private String progress = null;
        private ProgressBar pb;
        private boolean isCancel;

        public Builder(Context context) {
            this.context = context;
            arr = context.getResources().getStringArray(R.array.dub_mix_loading_desc);
        }

        /**
         * Example with arr A, B, C and current 0: [A, B, C] becomes [B, C, A] with current 1, then
         * [C, A, B] with current 2, then [A, B, C] with current back at 0. Before the adapter
         * exists it does nothing and so stops the chain.
         */
        private void scrollItem(){
            if (adapter != null){
                adapter.remove(0);
                adapter.add(arr[current]);
                current =current + 1;
                if (current > arr.length -1){
                    current = 0;
                }
                handler.sendEmptyMessageDelayed(1,1000);
            }
        }

        /**
         * Runs once. The list starts with every description from arr, and its length stays fixed
         * as rows are swapped; the overridden layout manager blocks user scrolling.
         */
        private void setAdapter() {
            if (adapter == null) {
                List<String> strings = Arrays.asList(arr);
                ArrayList<String> list = new ArrayList<String>(strings);
                adapter = new TextRcvAdapter(context, list);
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(context){
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(context,8.0F),false,false,true));
                rcv.setAdapter(adapter);
            }
        }

        /**
         * Null is ignored; otherwise the text is stored for create and shown at once if the view
         * exists.
         */
        public Builder setText(String text){
            if (text !=null){
                content = text;
                if (tv != null){
                    tv.setText(text);
                }
            }
            return this;
        }

        /**
         * Null is ignored. Only create makes the progress text and bar visible, so a first call
         * after create sets text on a view that create left at its layout visibility.
         */
        public Builder setProgress(String progressText) {
            if (progressText !=null){
                progress = progressText;
                if (tvProgress != null){
                    tvProgress.setText(progressText);
                }
            }
            return this;
        }

        public DubMixLoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //设置主题
            final DubMixLoadingDialog dialog = new DubMixLoadingDialog(context, R.style.Dialog_Fullscreen);
            View layout = inflater.inflate(R.layout.dialog_dub_mix_loading, null);
            tv = layout.findViewById(R.id.tv);
            tvProgress = layout.findViewById(R.id.tv_progress);
            rcv = layout.findViewById(R.id.rcv);
            pb = layout.findViewById(R.id.pb);
            if (content != null){
                tv.setText(content);
            }
            if (progress != null) {
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(progress);
                pb.setVisibility(View.VISIBLE);
            }
            setAdapter();
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    DensityUtil.getDisplayWidth(context), DensityUtil.getDisplayHeight(context)));
            dialog.setContentView(layout);
            // Set to true first because startScroll only acts from a cancelled state; without it
            // the default false would keep scrolling from starting.
            isCancel = true;
            startScroll();
            return dialog;
        }

        /**
         * Removing pending what-1 messages before scheduling keeps a single one-second chain
         * running. Calling it while already running does nothing.
         */
        public void startScroll() {
            if (isCancel){
                isCancel = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1,1000);
            }
        }

        /**
         * Takes effect at the next delivered message, which is dropped, and nothing is
         * rescheduled.
         */
        public void cancelScroll() {
            isCancel = true;
        }
    }
}
