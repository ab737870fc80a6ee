/*
 * Builds a comment input dialog for a dub that sits at the bottom of the screen. The Builder
 * collects settings, and Create inflates the layout, applies the label text, wires the listeners
 * and returns the dialog; later setters update the views directly once they exist. A strip of
 * suggested fast comments is filled first from a disk cache and then from a POST request. That
 * request's reply arrives on the Builder's handler and is parsed in setData, which refreshes the
 * adapter and rewrites the cache. Tapping a suggestion copies it into the input, and tapping send
 * hides the keyboard and passes the trimmed text to the OnSubmitListener together with the dialog.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubFastCommentRcvAdapter;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.lang.ref.WeakReference;
import java.util.List;

import app.store.JsonStore;

@SuppressLint("WrongConstant")
public class DubCommentShowDialog extends Dialog {
    public DubCommentShowDialog(Context context) {
        super(context);
    }

    public DubCommentShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives the dialog and the trimmed input text when send is tapped, so the caller decides
     * whether and when to dismiss it.
     */
    public interface OnSubmitListener {
        void submit(DubCommentShowDialog f, String text);

    }

    /**
     * Holds both the options set before Create and the views Create finds, so methods that touch
     * views work only after Create has run. The context is held weakly, and the paths that need it
     * return early once it has been collected.
     */
    public static class Builder {
        /**
         * Request code passed to HttpUtil and matched in the handler to route the suggestion reply
         * to setData.
         */
        private final static int COMMENT_DEMO = 1;
        /**
         * Disk-cache key under which the last non-empty suggestion list is stored as a JSON array.
         */
        public final static String CACHE_NAME = "fastCommentCache";
        private DubFastCommentRcvAdapter adapter;
        /**
         * When false, send is disabled while the input is empty. It is read when the listeners are
         * attached and on each text change.
         */
        private boolean isCanEmpty;
        private String hintText;
        private int layout;
        private OnSubmitListener onClickListener;
        private EditText et;
        private View contentView, ll_fast_comment;
        private RecyclerView rcv;
        private TextView tvSend, tv_change, tv_target, tv_desc;
        private DubCommentShowDialog commentShowDialog;
        private String btnText;

        private String replayTarget;
        private boolean isReplay;
        private WeakReference<Context> contextReference;
        private String descText;
        /**
         * Defaults to true. When false, Create skips loading suggestions and disables the input.
         */
        private boolean isCanComment;
        private String dubId;

        public Builder(Context context, String id) {
            layout = R.layout.dialog_dub_comment_show;
            isCanComment = true;
            contextReference = new WeakReference<>(context);
            this.dubId = id;
        }

        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setOnClickListener(OnSubmitListener listener) {
            this.onClickListener = listener;
            return this;
        }

        private void setListener() {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: with isCanEmpty false, typing "a" enables send and deleting it
                    // disables send again; with isCanEmpty true, send stays enabled throughout.
                    if (s.length() > 0) {
                        tvSend.setEnabled(true);
                    } else {
                        tvSend.setEnabled(isCanEmpty);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Sets the initial state before any typing, since the watcher only fires on changes.
            // Calling setCanEmpty after Create has no effect until the text next changes.
            tvSend.setEnabled(isCanEmpty);
            tvSend.setOnClickListener(
                    v -> {
                        // Does nothing before Create or without a listener. The text is trimmed,
                        // so input made only of spaces enables send and submits an empty string.
                        if (onClickListener != null && commentShowDialog != null) {
                            if (contextReference == null || contextReference.get() == null) {
                                return;
                            }
                            GeneralUtils.hideSoftInputWindow(contextReference.get(), et);
                            onClickListener.submit(commentShowDialog, et.getText().toString().trim());
                        }
                    }
            );
            // Tapping change requests a fresh batch of suggestions.
            tv_change.setOnClickListener(v -> sendRequest());
        }

        public void setBtnText(String s) {
            btnText = s;
        }

        /**
         * Stores the reply state for Create and, if the views already exist, updates the labels at
         * once. Unlike Create, this path ignores any description set through setReplay(String,
         * String).
         */
        public void setReplay(boolean isReply, String target) {
            this.isReplay = isReply;
            replayTarget = target;
            if (tv_desc != null && tv_target != null) {
                if (isReply) {
                    tv_desc.setText("回复");
                    tv_target.setText(target);
                } else {
                    tv_desc.setText("评论");
                    // An empty target falls back to the fixed default target label.
                    if (TextUtils.isEmpty(target)) {
                        tv_target.setText("配音作品");
                    } else {
                        tv_target.setText(target);
                    }
                }
            }
        }

        /**
         * A null or empty hint is stored but never applied, leaving the layout's own hint.
         */
        public void setReplyHintText(String hintText) {
            this.hintText = hintText;
            if (et != null && hintText != null && !"".equals(hintText)) {
                et.setHint(hintText);
            }
        }

        /**
         * Custom label pair; Create uses it only when isReplay is false and desc is non-empty.
         */
        public void setReplay(String desc, String target) {
            this.descText = desc;
            replayTarget = target;
            if (tv_desc != null && tv_target != null) {
                tv_desc.setText(desc);
                tv_target.setText(target);
            }
        }

        public void setCanEmpty(boolean canEmpty) {
            isCanEmpty = canEmpty;
        }

        /**
         * Valid only after Create, which assigns et.
         */
        public void requestFocus() {
            et.requestFocus();
        }

        public EditText getEt() {
            return et;
        }

        /**
         * Valid only after Create, which assigns et.
         */
        public String getText() {
            return et.getText().toString();
        }

        /**
         * Toggles the soft keyboard, then asks it to show for the input and focuses the input.
         * Returns quietly if the context is gone or no input service is available.
         */
        public void openInputMethod() {
            if (contextReference == null || contextReference.get() == null) {
                return;
            }
            InputMethodManager im = ((InputMethodManager) contextReference.get()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            if (im == null) {
                return;
            }
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            im.showSoftInput(et, 4);
            et.requestFocus();
        }

        /**
         * Needs Create first, since ll_fast_comment is found there.
         */
        public void isOpenFastComment(boolean b) {
            if (b) {
                ll_fast_comment.setVisibility(View.VISIBLE);
            } else {
                ll_fast_comment.setVisibility(View.GONE);
            }
        }

        public void setCanComment(boolean isCanComment) {
            this.isCanComment = isCanComment;
        }

        /**
         * Builds the adapter once and wires item taps to copy the suggestion into the input with
         * the cursor at the end. Later calls only swap the data.
         */
        private void setAdapter(List<String> list) {
            if (contextReference == null || contextReference.get() == null) {
                return;
            }
            if (adapter == null) {
                adapter = new DubFastCommentRcvAdapter(contextReference.get(), list);
                adapter.setClickListener((item, pos) -> {
                    if (et != null) {
                        et.setText(item);
                        GeneralUtils.setSelectionToEnd(et);
                    }
                });
                rcv.setAdapter(adapter);
            } else {
                adapter.setmData(list);
            }
        }

        /**
         * Returns null if the context has been collected or the dialog has no window. Each call
         * inflates fresh views and replaces the stored ones.
         */
        public DubCommentShowDialog Create() {
            if (contextReference == null || contextReference.get() == null) {
                return null;
            }
            Context context = contextReference.get();
            commentShowDialog = new DubCommentShowDialog(context, R.style.Comment_Dialog);
            commentShowDialog.setCanceledOnTouchOutside(true);
            contentView = View.inflate(context, layout, null);
            et = contentView.findViewById(R.id.et);
            rcv = contentView.findViewById(R.id.rcv);
            tv_change = contentView.findViewById(R.id.tv_change);
            ll_fast_comment = contentView.findViewById(R.id.ll_fast_comment);
            tvSend = contentView.findViewById(R.id.tv_send);
            tv_target = contentView.findViewById(R.id.tv_target);
            tv_desc = contentView.findViewById(R.id.tv_desc);
            if (hintText != null && !"".equals(hintText)) {
                et.setHint(hintText);
            }
            if (!TextUtils.isEmpty(btnText)) {
                tvSend.setText(btnText);
            }
            // Label precedence: reply mode first, then a custom description from setReplay(String,
            // String), then the default label with the default target when no target is set.
            if (isReplay) {
                tv_desc.setText("回复");
                tv_target.setText(replayTarget);
            } else {
                if (!TextUtils.isEmpty(descText)) {
                    tv_desc.setText(descText);
                    tv_target.setText(replayTarget);
                } else {
                    tv_desc.setText("评论");
                    if (TextUtils.isEmpty(replayTarget)) {
                        tv_target.setText("配音作品");
                    } else {
                        tv_target.setText(replayTarget);
                    }
                }
            }
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(context));
            rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(context, 8.0F)));
            // Cached suggestions show immediately, and a request is then sent regardless, so the
            // server list replaces them when it arrives. A cache entry that fails to parse is
            // removed.
            if (isCanComment) {
                //读取缓存
                String cache = CacheDiskUtils.getInstance().getString(CACHE_NAME);
                if (!TextUtils.isEmpty(cache)) {
                    try {
                        Gson gson = new Gson();
                        List<String> list = gson.fromJson(cache, new TypeToken<List<String>>() {
                        }.getType());
                        setAdapter(list);
                        ll_fast_comment.setVisibility(View.VISIBLE);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        CacheDiskUtils.getInstance().remove(CACHE_NAME);
                        sendRequest();
                    }
                }
                sendRequest();
            }
            // Must run after the views are found, since it touches et, tvSend and tv_change.
            setListener();
            et.setEnabled(isCanComment);
            commentShowDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Removes queued messages so late responses do not update the views of a closed
            // dialog. The handler itself stays, so a dialog shown again still gets its replies.
            commentShowDialog.setOnDismissListener(di -> {
                // Moving focus to the content view takes it off the input once the keyboard is
                // hidden.
                GeneralUtils.hideSoftInputWindow(context, et);
                contentView.setFocusable(true);
                contentView.requestFocus();
                handler.removeCallbacksAndMessages(null);
            });
            Window win = commentShowDialog.getWindow();
            if (win == null) {
                return null;
            }
            // Pins the window to the bottom at full screen width with a transparent background, so
            // only the layout's own drawing shows.
            WindowManager.LayoutParams lp = win.getAttributes();
            win.setGravity(Gravity.BOTTOM);
            lp.width = ScreenUtils.getScreenWidth();
            win.setAttributes(lp);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透明
            return commentShowDialog;
        }

        /**
         * Posts the user token, the current time, the dub id and a requested size of 5
         * suggestions. The reply comes back on handler as a COMMENT_DEMO message, tagged by
         * context. Any exception while building or sending is only printed.
         */
        private void sendRequest() {
            try {
                JsonStore store = new JsonStore();
                store.putPojo("token", SettingUtil.getUserToken());
                store.putPojo("currentTime", GlobalUtil.getCurrentTime());
                store.putPojo("dubId", dubId);
                store.putPojo("size", 5);
                if (contextReference == null || contextReference.get() == null) {
                    return;
                }
                Context context = contextReference.get();
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/vshow/commentDemo", handler, COMMENT_DEMO, GeneralUtils.getTagByContext(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ToastUtil.showToast(R.string.network_error);
                        break;
                    case COMMENT_DEMO:
                        setData(msg.obj.toString());
                        break;
                }
            }
        };

        /**
         * A success code with a non-empty list shows the strip and caches the list with a lifetime
         * argument of 1000 * 3600 = 3,600,000; a success with no items hides the strip. A code0003
         * reply opens the login popup anchored on the list, and any other code shows the server's
         * note as a toast.
         */
        private synchronized void setData(String toString) {
            JsonStore store = new JsonStore(toString);
            if (JsonStore.code0000.equals(store.getRtCode())) {
                List<String> list = store.getOutList();
                setAdapter(list);
                if (list == null || list.isEmpty()) {
                    ll_fast_comment.setVisibility(View.GONE);
                } else {
                    ll_fast_comment.setVisibility(View.VISIBLE);
                    //写入缓存
                    Gson gson = new Gson();
                    CacheDiskUtils.getInstance().put(CACHE_NAME, gson.toJson(list), 1000 * 3600);
                }
            } else if (JsonStore.code0003.equals(store.getRtCode())) {
                if (contextReference == null || contextReference.get() == null) {
                    return;
                }
                new LoginPopupWindow(contextReference.get()).show(rcv);
            } else {
                ToastUtil.showLongToast(store.getRtNote());
            }
        }
    }
}
