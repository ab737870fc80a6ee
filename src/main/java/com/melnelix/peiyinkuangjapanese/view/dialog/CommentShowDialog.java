/*
 * Builds and manages a comment or reply input dialog anchored to the bottom of the screen. The
 * Builder stores settings, and Create() inflates the layout, applies the hint, button text and
 * label pair (tv_desc, tv_target), wires the send button, and widens the window to the display
 * width. The Builder keeps the view references afterwards, so later setters both record values and
 * update the live views. Calls that use the EditText (setFilters, setText, requestFocus, getText,
 * getEt, openInputMethod) need Create() to have run first. Tapping send hides the keyboard and
 * passes the dialog and the trimmed text to the OnSubmitListener.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.Locale;

@SuppressLint("WrongConstant")
public class CommentShowDialog extends Dialog {
    public CommentShowDialog(Context context) {
        super(context);
    }

    public CommentShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Dialog 上弹 发送Dialog
     */
    public static class Builder {
        private Context context;

        /**
         * Inflated by Create(). setContentView must be called before Create(), and a replacement
         * layout must still contain et, tv_text_count, tv_send, tv_target and tv_desc, because
         * Create() looks them all up.
         */
        private int layout = R.layout.dialog_comment_show;

        public Builder(Context context) {
            this.context = context;
        }

        //设置点击事件
        public Builder setOnClickListener(OnSubmitListener onClickListener) {
            this.onClickListener = onClickListener;

            return this;
        }

        private OnSubmitListener onClickListener;

        private CommentShowDialog commentShowDialog;
        private View contentView;
        private EditText et;
        private TextView tv_text_count;
        private TextView tv_target;
        private TextView tv_desc;
        /**
         * Counter watcher created by setFilters. The dismiss listener removes it, so the counter
         * stops updating once the dialog closes.
         */
        private TextWatcher watcher;
        private TextView tvSend;
        private String btnText;
        // 是否需要回复
        private boolean isReplay;
        private String replayTarget;
        private String descText;
        // 是否可以为空
        private boolean isCanEmpty;
        private String hintText;
        /**
         * Maximum shown in the "n/max" counter. It stays 0 until setFilters runs after Create(),
         * so setText before that shows, for example, "3/0".
         */
        private int contentMaxCount;

        /**
         * 创建EditText Dialog
         *
         * @return Comment Dialog
         */
        public CommentShowDialog Create() {
            commentShowDialog = new CommentShowDialog(context, R.style.Comment_Dialog);
            commentShowDialog.setCanceledOnTouchOutside(true);

            contentView = View.inflate(context, layout, null);
            et = contentView.findViewById(R.id.et);

            tv_text_count = contentView.findViewById(R.id.tv_text_count);
            tvSend = contentView.findViewById(R.id.tv_send);
            tv_target = contentView.findViewById(R.id.tv_target);
            tv_desc = contentView.findViewById(R.id.tv_desc);

            if (hintText != null && !"".equals(hintText)) {
                et.setHint(hintText);
            }

            if (!TextUtils.isEmpty(btnText)) {
                tvSend.setText(btnText);
            }
            // Label precedence: reply mode wins, then a custom descText, then the defaults. For
            // example, isReplay false with empty descText and empty target gives "评论" and "配音作品",
            // while isReplay true with target "A" gives "回复" and "A".
            if (isReplay) {
                tv_desc.setText("回复");
                tv_target.setText(replayTarget);
            } else if (!TextUtils.isEmpty(descText)) {
                tv_desc.setText(descText);
                tv_target.setText(replayTarget);
            } else {
                tv_desc.setText("评论");
                if (TextUtils.isEmpty(replayTarget)) {
                    tv_target.setText("配音作品");
                } else tv_target.setText(replayTarget);
            }

            // Runs after the views are found, because it reads et and tvSend. It also reads
            // isCanEmpty now, so setCanEmpty belongs before Create().
            setListener();

            commentShowDialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Besides detaching the counter watcher and hiding the keyboard, moving focus onto
            // contentView takes it away from the EditText.
            commentShowDialog.setOnDismissListener(dialog -> {
                // 取消监听
                et.removeTextChangedListener(watcher);
                GeneralUtils.hideSoftInputWindow(context, et);
                // 让contentView获取焦点
                contentView.setFocusable(true);
                contentView.requestFocus();
            });
            Window window = commentShowDialog.getWindow();
            // Without a window no bottom placement can be applied, so the caller gets null instead
            // of a dialog.
            if (window == null) return null;
            // Color 0 is fully transparent ARGB, so the layout's own background shows instead of
            // the theme's.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            // The context is cast to Activity, so the Builder must be built with an Activity or
            // this throws ClassCastException. The width is the full display width in pixels.
            lp.width = ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getWidth(); // 宽度
            window.setAttributes(lp);

            return commentShowDialog;
        }

        /**
         * 获取Et输入的文字
         *
         * @return String
         */
        public String getText() {
            return et.getText().toString();
        }

        /**
         * 获取Et
         *
         * @return Et
         */
        public EditText getEt() {
            return et;
        }

        /**
         * 设置评论是否可以为空
         *
         * @param canEmpty boolean
         */
        public void setCanEmpty(boolean canEmpty) {
            isCanEmpty = canEmpty;
        }

        /**
         * 设置提交按钮上的文字
         *
         * @param btnText 按钮文字
         */
        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        /**
         * Stores the values for the next Create(). Once the views exist, it also relabels them at
         * once with the same rules as Create(), apart from the descText branch.
         */
        public void setReplay(boolean isReplay, String replayTarget) {
            this.isReplay = isReplay;
            this.replayTarget = replayTarget;
            if (tv_desc != null && tv_target != null) {
                if (isReplay) {
                    tv_desc.setText("回复");
                    tv_target.setText(replayTarget);
                } else {
                    tv_desc.setText("评论");
                    if (TextUtils.isEmpty(replayTarget)) {
                        tv_target.setText("配音作品");
                    } else tv_target.setText(replayTarget);
                }
            }
        }

        public void setReplay(String descText, String replayTarget) {
            this.descText = descText;
            this.replayTarget = replayTarget;
            if (tv_desc != null && tv_target != null) {
                tv_desc.setText(descText);
                tv_target.setText(replayTarget);
            }
        }

        /**
         * 设置回复提示文字
         *
         * @param hintText 提示文字
         */
        public void setReplyHintText(String hintText) {
            this.hintText = hintText;
            if (et != null && hintText != null && !"".equals(hintText)) {
                et.setHint(hintText);
            }
        }

        /**
         * 设置内容布局
         *
         * @param layout 布局文件id
         */
        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * 设置EditText 最大输入字数
         *
         * @param maxLength 最大字数
         */
        public void setFilters(int maxLength) {
            // Before Create(), et and tv_text_count are null, so this returns without even storing
            // maxLength.
            if (et == null) return;
            this.contentMaxCount = maxLength;
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            et.setFilters(filters);
            int length = et.getText().toString().length();
            // Shows the counter at once for text already present. For example, 5 characters with a
            // maximum of 140 gives "5/140".
            tv_text_count.setText(String.format(Locale.CHINESE, "%d/%d", length, maxLength));
            tv_text_count.setVisibility(View.VISIBLE);
            watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads contentMaxCount on every change instead of capturing maxLength, so the
                    // counter follows the latest value set.
                    tv_text_count.setText(String.format(Locale.CHINESE, "%d/%d", s.length(), contentMaxCount));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            et.addTextChangedListener(watcher);
        }

        /**
         * 设置文字
         *
         * @param text CharSequence
         */
        public void setText(CharSequence text) {
            if (et == null || text == null) return;
            et.setText(text);
            // Moves the cursor to the end, so typing continues after the inserted text.
            GeneralUtils.setSelectionToEnd(et);
            tv_text_count.setText(String.format(Locale.CHINESE, "%d/%d", text.length(), contentMaxCount));
        }

        /**
         * 请求焦点
         */
        public void requestFocus() {
            et.requestFocus();
        }

        private void setListener() {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text, even spaces alone, enables send. Because submit trims
                    // the text, a spaces-only entry arrives as an empty string. Empty text falls
                    // back to isCanEmpty.
                    if (s.length() > 0) tvSend.setEnabled(true);
                    else tvSend.setEnabled(isCanEmpty);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            tvSend.setEnabled(isCanEmpty);
            tvSend.setOnClickListener(v -> {
                if (onClickListener != null && commentShowDialog != null) {
                    // The dialog is not dismissed here. Closing it is left to the listener, which
                    // receives the dialog for that purpose.
                    GeneralUtils.hideSoftInputWindow(context, et);
                    onClickListener.submit(commentShowDialog, et.getText().toString().trim());
                }
            });
        }

        /**
         * 重新调出键盘
         */
        public void openInputMethod() {

            // Needs Create() first, because et is passed to showSoftInput and then given focus.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            //切换输入法的显示状态
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            //弹出输入法
            imm.showSoftInput(et, 4);
            et.requestFocus();
        }
    }

    /**
     * Called from the send button with the EditText text trimmed of leading and trailing
     * whitespace.
     */
    public interface OnSubmitListener {
        void submit(CommentShowDialog commentShowDialog, String content);
    }
}
