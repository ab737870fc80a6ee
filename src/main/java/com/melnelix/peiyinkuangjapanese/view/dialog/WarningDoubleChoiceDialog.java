/*
 * Shows a confirmation dialog whose confirm button stays disabled during a five-second countdown
 * each time the dialog is shown. The setters only store text, listeners, an extra view and the
 * cancel flag in fields. init() inflates the layout and applies whatever those fields hold at that
 * moment, so they must be set before init() runs. show() starts the countdown animator. onStop
 * cancels it, and so does dismissal when a dismiss listener was set.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

@SuppressLint("WrongConstant")
public class WarningDoubleChoiceDialog extends Dialog {

    private Context context;
    private Button positiveButton;
    private String positiveButtonText;

    private String negativeButtonText;
    private String title;
    private String message;

    private View extendView;

    private OnClickListener positiveButtonClickListener;
    private OnClickListener negativeButtonClickListener;
    private OnClickListener onDismissListener;

    private boolean isCancel = true;
    private ValueAnimator animator;


    /**
     * Runs init() straight away, while every field still holds its default, so setter calls made
     * afterwards are not reflected in the views unless init() is called again.
     */
    public WarningDoubleChoiceDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Does not call init(). The caller sets content through the setters and then calls init()
     * before show(), because show() starts the countdown on positiveButton, which only init()
     * assigns.
     */
    public WarningDoubleChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    /**
     * Animates an int from 5 down to 1 over 5000 ms and writes each value after the fixed label,
     * so the button reads the label plus 5, then 4, and so on down to 1. The steps follow the
     * animator's default easing rather than one per second. The button is disabled for the run,
     * and this fixed text replaces any text set through setPositiveButton.
     */
    private void startTime() {
        animator = ValueAnimator.ofInt(5, 1);
        animator.setDuration(5000);
        positiveButton.setEnabled(false);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                positiveButton.setText("确定删除5");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                positiveButton.setText("确定删除");
                positiveButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Runs on every frame; ofInt yields whole numbers, so the visible label only changes when
        // the count drops to the next integer.
        animator.addUpdateListener(valueAnimator -> {
            int cureentTime = (Integer) valueAnimator.getAnimatedValue();
            positiveButton.setText("确定删除" + cureentTime);
        });

        animator.start();
    }

    /**
     * Inflates the layout and copies each stored field onto its view; a null field leaves the
     * layout's own text or listener in place. Returns without building anything if no
     * LayoutInflater is available.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        // Inflated without a parent, so the root takes the MATCH_PARENT params passed to
        // setContentView below.
        @SuppressLint("InflateParams") View view =
                inflater.inflate(R.layout.dialog_warn_double_choice_layout, null);
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        positiveButton = view.findViewById(R.id.positiveButton);
        if (positiveButtonText != null) {
            positiveButton.setText(positiveButtonText);
        }
        // The click listeners receive this dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE
        // constant. Nothing here dismisses the dialog, so a listener that wants it closed calls
        // dismiss itself.
        if (positiveButtonClickListener != null) {
            positiveButton.setOnClickListener(v -> positiveButtonClickListener.onClick(WarningDoubleChoiceDialog.this,
                    DialogInterface.BUTTON_POSITIVE));
        }
        if (negativeButtonText != null) {
            ((Button) view.findViewById(R.id.negativeButton))
                    .setText(negativeButtonText);
        }


        if (negativeButtonClickListener != null) {
            view.findViewById(R.id.negativeButton).setOnClickListener(v -> negativeButtonClickListener.onClick(WarningDoubleChoiceDialog.this,
                    DialogInterface.BUTTON_NEGATIVE));
        }

        if (message != null) {
            ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        }

        // The title is applied and made visible only for non-empty text; null or an empty string
        // leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        // With cancelling allowed, a tap on the ll_bg background dismisses the dialog.
        if (isCancel) {
            view.findViewById(R.id.ll_bg).setOnClickListener(v -> dismiss());
            view.findViewById(R.id.rl_content).setOnClickListener(v -> {
                //拦截触摸事件，不传递给dialog
            });
        }
        // The dismiss callback receives 0 as its which argument. It also cancels the countdown,
        // but only when a dismiss listener was set; otherwise onStop is what cancels it.
        if (onDismissListener != null) {
            setOnDismissListener(dialog -> {
                onDismissListener.onClick(dialog, 0);
                if (animator != null) {
                    animator.cancel();
                }
            });
        }
        // The extra view is added to fl_extend and revealed; a view that already has a parent
        // makes addView throw IllegalStateException.
        if (extendView != null) {
            FrameLayout flExtend = view.findViewById(R.id.fl_extend);
            flExtend.addView(extendView);
            flExtend.setVisibility(View.VISIBLE);
        }
        // The same flag also governs back-key cancelling through Dialog.setCancelable.
        setCancelable(isCancel);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // Keeps the soft keyboard hidden when the dialog opens and resizes the window when the
            // keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a countdown that is still running, which also triggers onAnimationEnd and
        // re-enables the button.
        if (animator != null) {
            animator.cancel();
        }

    }

    public void setDismissListener(OnClickListener listener) {
        this.onDismissListener = listener;
    }

    public void setExtendView(View extendView) {
        this.extendView = extendView;
    }

    /**
     * 设置是否可以点击背景消失对话框
     */
    public void setIsCancelable(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setMessage(int message) {
        this.message = (String) context.getText(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeButton(String text, final OnClickListener listener) {
        this.negativeButtonText = text;
        this.negativeButtonClickListener = listener;
    }

    public void setNegativeButton(int text, final OnClickListener listener) {
        this.negativeButtonText = (String) context.getText(text);
        this.negativeButtonClickListener = listener;
    }

    /**
     * 设置确定按钮的事件
     *
     * @param text     按钮文字
     * @param listener 事件监听
     */
    public void setPositiveButton(int text, final OnClickListener listener) {
        this.positiveButtonText = (String) context.getText(text);
        this.positiveButtonClickListener = listener;
    }

    /**
     * 设置确定按钮的事件
     *
     * @param text     按钮文字
     * @param listener 事件监听
     */
    public void setPositiveButton(String text, final OnClickListener listener) {
        this.positiveButtonText = text;
        this.positiveButtonClickListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show() {
        super.show();
        startTime();
    }
}
