/*
 * Builds a two-button confirm dialog with an optional title, an optional message and an optional
 * embedded extra view. Builder setters store values, and create() applies them. create() picks one
 * of two layouts by isLeftOk, wires a button only when both its text and its listener were given,
 * and sets up background-tap dismissal and a dismiss callback. After create(), setMessage(String),
 * setTitle, the single-argument String button setters and setTextColor also change the live views.
 * The other setters affect only the next create().
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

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

import androidx.annotation.ColorInt;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;

@SuppressLint("WrongConstant")
public class DoubleChoiceDialog extends Dialog {
    /**
     * Resizes the window for the soft keyboard and keeps the keyboard hidden when the dialog
     * opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public DoubleChoiceDialog(Context context) {
        super(context);
    }

    public DoubleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Dialog 上弹 发送Dialog
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        /**
         * Defaults to true. Back presses and taps on ll_bg dismiss the dialog unless
         * setIsCancelable(false) is called before create().
         */
        private boolean isCancel = true;
        /**
         * Chooses the layout in create(): true inflates dialog_double_choice_layout, false
         * inflates dialog_double_choice_layout2. The same view ids are looked up in either one.
         */
        private boolean isLeftOk;
        private String negativeButtonText;
        private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView tv_message;
        private TextView tv_title;
        private Button positiveButton;
        private Button negativeButton;
        /**
         * This is a DialogInterface.OnClickListener rather than an OnDismissListener. create()
         * adapts it and calls onClick with the dialog and a which value of 0.
         */
        private DialogInterface.OnClickListener onDismissListener;
        private View extendView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置PostDialog 框内文字
         *
         * @param message
         */
        public Builder setMessage(String message) {
            this.message = message;
            if (tv_message != null) {
                // Null or empty text hides the message view instead of leaving a blank line.
                if (TextUtils.isEmpty(message)) tv_message.setVisibility(View.GONE);
                else {
                    tv_message.setText(message);
                    tv_message.setVisibility(View.VISIBLE);
                }
            }
            return this;
        }

        public Builder setTitle(String message) {
            this.title = message;
            if (tv_title != null) {
                if (TextUtils.isEmpty(message)) tv_title.setVisibility(View.GONE);
                else {
                    tv_title.setText(message);
                    tv_title.setVisibility(View.VISIBLE);
                }
            }
            return this;
        }

        /**
         * 设置Dialog框确定按钮文字
         *
         * @param message
         * @param listener
         */
        public Builder setPositiveButton(String message, android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = message;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置Dialog框确定按钮文字
         *
         * @param message
         */
        public Builder setPositiveButton(String message) {
            // Changes only the text and keeps any listener set earlier. After create(), it also
            // updates the button at once.
            this.positiveButtonText = message;
            if (positiveButton != null) {
                positiveButton.setText(message);
            }
            return this;
        }


        /**
         * 设置Dialog框取消按钮文字
         *
         * @param message
         * @param listener
         */
        public Builder setNegativeButton(String message, android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = message;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置Dialog框取消按钮文字
         *
         * @param message
         */
        public Builder setNegativeButton(String message) {
            this.negativeButtonText = message;
            if (negativeButton != null) {
                negativeButton.setText(message);
            }
            return this;
        }


        /**
         * 设置是否可以点击取消
         *
         * @param flag
         */
        public Builder setIsCancelable(boolean flag) {
            isCancel = flag;
            return this;
        }

        /**
         * 设置 左边按钮为确定按钮
         *
         * @param flag
         */
        public Builder setLeftOk(boolean flag) {
            isLeftOk = flag;
            return this;
        }


        /**
         * 设置PostDialog 框内文字
         *
         * @param resName
         */
        public Builder setMessage(int resName) {
            // The resource-id variants only store values and never touch the views, so they take
            // effect only if called before create().
            this.message = context.getText(resName).toString();
            return this;
        }

        /**
         * 设置Dialog框确定按钮文字
         *
         * @param resName
         * @param listener
         */
        public Builder setPositiveButton(int resName, android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(resName);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置Dialog框取消按钮文字
         *
         * @param resName
         * @param listener
         */
        public Builder setNegativeButton(int resName, android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(resName);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置文字颜色
         *
         * @param colorRes 文字颜色值
         */
        public Builder setTextColor(@ColorInt int colorRes) {
            // Has an effect only after create(). It colors the message and the positive button,
            // not the title or the negative button.
            if (tv_message != null) {
                tv_message.setTextColor(colorRes);
                positiveButton.setTextColor(colorRes);
            }
            return this;
        }

        /**
         * 获取信息 TextView
         *
         * @return TextView
         */
        public TextView getMessageView() {
            return tv_message;
        }

        public Builder setDismissListener(android.content.DialogInterface.OnClickListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Static accessor used by the dismiss callback in create(). It reads the builder's field
         * at dismissal time, so whichever listener is set at that moment gets called.
         */
        static DialogInterface.OnClickListener getOnDismissListener(Builder builder) {
            return builder.onDismissListener;
        }

        /**
         * 设置扩展的view
         *
         * @param extendView view
         */
        public Builder setExtendView(View extendView) {
            this.extendView = extendView;
            return this;
        }

        public DoubleChoiceDialog create() {
            // With no context, the dialog falls back to the application's top activity so it still
            // has a window to attach to.
            if (context == null) {
                context = MyApplication.getInstance().getTopActivity();
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no inflater no dialog is built, so callers of create() must handle null.
            if (inflater == null) return null;
            final DoubleChoiceDialog dialog = new DoubleChoiceDialog(context, R.style.Dialog_Fullscreen2);

            View layout;
            if (isLeftOk) layout = inflater.inflate(R.layout.dialog_double_choice_layout, null);
            else layout = inflater.inflate(R.layout.dialog_double_choice_layout2, null);

            tv_message = layout.findViewById(R.id.tv_message);
            tv_title = layout.findViewById(R.id.tv_title);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // set the positive button
            positiveButton = layout.findViewById(R.id.positiveButton);
            // If the text is null, the button keeps the layout's own text and gets no click
            // handler. The wired handler only forwards to the listener, so dismissing the dialog
            // is up to that listener.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(v ->
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }
            }

            negativeButton = layout.findViewById(R.id.negativeButton);
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(v ->
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
                }
            }
            // The message is applied whenever it is non-null, even if empty. The title is shown
            // only when non-empty; otherwise tv_title keeps the visibility the layout gives it.
            if (message != null) {
                tv_message.setText(message);
            }
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }

            // 点击背景关闭，点击内容区域不关闭
            if (isCancel) {
                layout.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Setting a click listener makes rl_content clickable. Taps inside the content are
                // then consumed there and never reach the dismiss handler on ll_bg.
                layout.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            if (onDismissListener != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Passes which = 0, which is none of BUTTON_POSITIVE, BUTTON_NEGATIVE or
                        // BUTTON_NEUTRAL. The listener can therefore tell a dismissal from a
                        // button press.
                        getOnDismissListener(Builder.this).onClick(dialog, 0);
                    }
                });
            }
            if (extendView != null) {
                FrameLayout flExtend = layout.findViewById(R.id.fl_extend);
                // addView throws IllegalStateException if extendView already has a parent, so the
                // same view cannot be reused across two create() calls.
                flExtend.addView(extendView);
                flExtend.setVisibility(View.VISIBLE);
            }

            // The same flag that controls background taps also governs cancelling with the back
            // key.
            dialog.setCancelable(isCancel);
            return dialog;
        }
    }
}
