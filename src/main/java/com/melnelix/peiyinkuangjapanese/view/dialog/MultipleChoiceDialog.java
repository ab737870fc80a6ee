/*
 * Builds a full-screen dialog with a message, an optional title and icon, and one negative button.
 * Builder collects the settings; create() inflates dialog_multiple_choice and applies them: views
 * whose values are not set keep the layout's defaults, and the button is hidden when it has no
 * text. If cancellable, tapping the background outside the content box dismisses the dialog.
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
public class MultipleChoiceDialog extends Dialog {

    public MultipleChoiceDialog(Context context) {
        super(context);
    }

    public MultipleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 内部类Builder，用于自定义MultipleChoiceDialog
     */
    public static class Builder {
        /**
         * Used for resource lookups and inflation and kept for the Builder's whole life.
         */
        private Context context;
        private String title;
        private String message;
        private String negativeButtonText;
        /**
         * Boxed so null can mean "not set"; create() then keeps the layout's default icon and
         * button color.
         */
        private Integer iconSource;
        private Integer colorId;

        /**
         * Defaults to true; controls both the back key and dismissal by tapping the background.
         */
        private boolean isCancel = true;

        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the string resource at once, so the Builder's context must be valid when this
         * is called.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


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
         * Text and listener are stored together; passing null text hides the button however the
         * listener is set.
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
         * Each call inflates a new layout and returns a new dialog; the builder's settings can be
         * reused for several dialogs.
         */
        public MultipleChoiceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The fullscreen style and MATCH_PARENT content let the ll_bg view cover the whole
            // window and act as the background.
            final MultipleChoiceDialog dialog = new MultipleChoiceDialog(context, R.style.Dialog_Fullscreen2);
            View layout = inflater.inflate(R.layout.dialog_multiple_choice, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) layout.findViewById(R.id.tv_message)).setText(message);
            // The title view is only shown when the title is non-empty; otherwise its layout
            // visibility is left unchanged.
            if (!TextUtils.isEmpty(title)) {
                TextView tvTitle = layout.findViewById(R.id.title);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }

            if (iconSource != null){
                ImageView icon = layout.findViewById(R.id.iv_dialog_icon);
                icon.setImageResource(iconSource);
            }

            // colorId is a color resource id, resolved through Resources.getColor before it is
            // applied to the button text.
            if (colorId != null){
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

            // The listener gets this dialog and BUTTON_NEGATIVE and is not followed by an
            // automatic dismiss, so it must close the dialog itself if needed.
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.negativeButton).setOnClickListener(v ->
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            } else {
                // without a listener the button just dismisses the dialog
                layout.findViewById(R.id.negativeButton).setOnClickListener(v -> dialog.dismiss());
            }

            // The empty click handler on rl_content consumes taps inside the content so only taps
            // on the surrounding background dismiss.
            if (isCancel) {
                layout.findViewById(R.id.ll_bg).setOnClickListener(v -> dialog.dismiss());

                // consume clicks on the content so they don't reach the background
                layout.findViewById(R.id.rl_content).setOnClickListener(v -> {
                });
            }

            // Applied after the views are wired; with false neither the back key nor background
            // taps close the dialog.
            dialog.setCancelable(isCancel);
            return dialog;
        }
    }
}
