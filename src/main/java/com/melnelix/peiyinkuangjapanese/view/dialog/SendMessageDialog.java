/*
 * Builds a text-input dialog with a title, an edit field with a hint, a send view and a cancel
 * view. The Builder collects the title, hint, initial text, layout and send listener, and Create()
 * builds a new dialog from them on each call. The edit field bound there stays in the Builder, so
 * clearText() and getText() can reset or read what the user typed. Sending is left entirely to the
 * caller's listener; cancel only dismisses.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

@SuppressWarnings("all")
public class SendMessageDialog extends Dialog {
    public SendMessageDialog(Context context) {
        super(context);
    }

    public SendMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters take effect only on the next Create(). et and the other view fields stay null until
     * Create() has run, so clearText(), getText() and closeInputMethod() depend on it having run
     * first.
     */
    public static class Builder {
        private Context context;
        /**
         * Starts empty rather than null, so setHint always receives a string even when no hint was
         * set.
         */
        private String hint = "";
        private String content;
        private String title;
        private View.OnClickListener onClickListener;
        private EditText et;
        /**
         * A layout passed to setContentView must still contain the ids et, tv_send, tv_cannel and
         * tv_title, because Create() uses each view it finds without a null check.
         */
        private int layout = R.layout.dialog_join_group;
        private TextView tvSend;
        private TextView tvTitle;
        private TextView tvCannel;


        public Builder(Context context, String content) {
            this.context = context;
            this.content = content;
        }
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * If the manager reports itself active, hides the keyboard attached to the edit field's
         * window. Otherwise it toggles the soft input with the same hide flag. A missing manager
         * makes this a no-op.
         */
        private void closeInputMethod() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        private void setListener() {
            // If no listener was set, this passes null, so the send view gets no click handler.
            tvSend.setOnClickListener(onClickListener);
        }

        /**
         * The dialog is cancelled by a touch outside it, and its content fills the window in both
         * directions. Initial text is applied only when it is non-empty, so an empty string leaves
         * the hint visible.
         */
        public SendMessageDialog Create() {
            SendMessageDialog dialog = new SendMessageDialog(context, R.style.inputDialog);
            dialog.setCanceledOnTouchOutside(true);
            View view = View.inflate(context, layout, null);
            et = (EditText) view.findViewById(R.id.et);
            et.setHint(hint);
            tvSend = (TextView) view.findViewById(R.id.tv_send);
            tvCannel = (TextView) view.findViewById(R.id.tv_cannel);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            if(!TextUtils.isEmpty(content)){
                et.setText(content);
                GeneralUtils.setSelectionToEnd(et);
            }
            setListener();
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tvCannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
        public void clearText() {
            et.setText("");
        }

        public String getText() {
            return et.getText().toString();
        }


        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }
        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }


        public SendMessageDialog.Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public SendMessageDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

    }
}
