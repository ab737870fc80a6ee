/*
 * Builds a full-screen dialog like MultipleChoiceDialog, with a second button, rejectButton, that
 * has its own text and listener. Builder holds the settings, and create() inflates
 * dialog_multiple_choice2 and applies only what was set: missing icon or color keep the layout
 * defaults, and a button without text is hidden. Each button either calls its listener or, with
 * none, just dismisses. If cancellable, taps on the background outside the content box dismiss the
 * dialog.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * 自定义对话框
 */
public class MultipleChoiceDialog2 extends Dialog {

    public MultipleChoiceDialog2(Context context) {
        super(context);
    }

    public MultipleChoiceDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 内部类Builder，用于自定义MultipleChoiceDialog2
     */
    public static class Builder {
        /**
         * The text fields stay null until set, and create() treats null as "leave the default" or
         * "hide the button".
         */
        private String title;
        private String message;
        private String negativeButtonText;
        private String rejectButtonText;
        /**
         * Boxed so null can mean "not set": the icon and the negative button's color then keep the
         * layout's values.
         */
        private Integer iconSource;
        private Integer colorId;

        /**
         * Defaults to true; create() uses it for the back key and for dismissal by tapping the
         * background.
         */
        private boolean isCancel = true;
        /**
         * Final and never cleared, so it must stay valid for every create() call.
         */
        private final Context context;

        private OnClickListener negativeButtonClickListener;
        private OnClickListener rejectButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the resource text when called, not at create().
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * Only the negative button is tinted; the reject button always keeps its layout color.
         */
        public Builder setColorId(int color) {
            this.colorId = color;
            return this;
        }

        public Builder setIconSource(int iconSource) {
            this.iconSource = iconSource;
            return this;
        }

        public Builder setIsCancelable(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }

        /**
         * Text and listener are set in one call; with null text the button is hidden even if a
         * listener is given.
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The reject button takes a string only; with null text it is hidden.
         */
        public Builder setRejectButton(String rejectButtonText, OnClickListener listener) {
            this.rejectButtonText = rejectButtonText;
            this.rejectButtonClickListener = listener;
            return this;
        }


        /**
         * Each call inflates a new layout and returns a new dialog, so one builder can produce
         * several.
         */
        public MultipleChoiceDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The fullscreen style and MATCH_PARENT content make ll_bg fill the window so it can
            // act as the tap-to-dismiss background.
            final MultipleChoiceDialog2 dialog = new MultipleChoiceDialog2(context, R.style.Dialog_Fullscreen2);
            View layout = inflater.inflate(R.layout.dialog_multiple_choice2, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) layout.findViewById(R.id.tv_message)).setText(message);
            // The title is only made visible when non-empty; otherwise the layout's own visibility
            // is kept.
            if (!TextUtils.isEmpty(title)) {
                TextView tvTitle = layout.findViewById(R.id.title);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }

            // Without an icon set, the image view keeps whatever the layout declares.
            if (iconSource != null) {
                ImageView icon = layout.findViewById(R.id.iv_dialog_icon);
                icon.setImageResource(iconSource);
            }

            // colorId is a color resource id, resolved here before the negative button's text
            // color is set.
            if (colorId != null) {
                Button button = layout.findViewById(R.id.negativeButton);
                int color = context.getResources().getColor(colorId);
                button.setTextColor(color);
            }


            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
            } else {
                // 如果没有按钮文字，则隐藏这个button
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // Hidden the same way as the negative button when it has no text.
            if (rejectButtonText != null) {
                ((Button) layout.findViewById(R.id.rejectButton)).setText(rejectButtonText);
            } else {
                // 如果没有按钮文字，则隐藏这个button
                layout.findViewById(R.id.rejectButton).setVisibility(View.GONE);
            }

            // The listener gets BUTTON_NEGATIVE and no automatic dismiss, so closing the dialog is
            // left to it.
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.negativeButton)
                        .setOnClickListener(v -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            } else {
                // without a listener the button just dismisses the dialog
                layout.findViewById(R.id.negativeButton).setOnClickListener(v -> dialog.dismiss());
            }

            // The reject button reports BUTTON_NEUTRAL to its listener, so one shared listener can
            // tell the two buttons apart by that value.
            if (rejectButtonClickListener != null) {
                layout.findViewById(R.id.rejectButton)
                        .setOnClickListener(v -> rejectButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL));
            } else {
                // without a listener the button just dismisses the dialog
                layout.findViewById(R.id.rejectButton).setOnClickListener(v -> dialog.dismiss());
            }

            // The empty click handler on rl_content stops taps inside the content box from
            // dismissing; only the surrounding background closes the dialog.
            if (isCancel) {
                layout.findViewById(R.id.ll_bg).setOnClickListener(v -> dialog.dismiss());

                // consume clicks on the content so they don't reach the background
                layout.findViewById(R.id.rl_content).setOnClickListener(v -> {
                });
            }

            // With false, background taps are left unwired and the back key is ignored as well.
            dialog.setCancelable(isCancel);
            return dialog;
        }
    }
}
