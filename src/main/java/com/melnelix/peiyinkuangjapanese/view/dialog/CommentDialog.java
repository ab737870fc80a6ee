/*
 * Shows a comment sheet near the bottom of the screen, with a scrolling comment list, an input
 * field, a send button, a comment counter and a placeholder image for an empty list. The Builder
 * collects the data, the send listener, the refresh listener and the count. Create() builds a new
 * dialog, finds the views, creates the list adapter and attaches listeners. Methods that change
 * the list or the placeholder work on views that Create() assigns, so they belong after it, while
 * setters called earlier are stored and applied when Create() runs. The dialog's onStart sizes its
 * window just short of full screen height.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.CommentAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 评论dialog
 */
public class CommentDialog extends Dialog {
    public CommentDialog(Context context) {
        super(context);
    }

    public CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window takes the full screen width and is 64dp shorter than the screen. For
            // example, if 64dp comes to 192px on a 2000px-tall screen, the height is 1808px.
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight() - DensityUtil.dip2px(MyApplication.getAppContext(), 64.0F);
            this.getWindow().setLayout(width, height);
        }
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    public static class Builder {
        private Context context;
        private int layout = R.layout.dialog_comment;
        private RecyclerView rcv;
        /**
         * Handed to the adapter in Create(); it stays null unless setData was called.
         */
        private List list;
        private CommentAdapter adapter;
        private EditText et;
        private TextView tvSend;
        private TextView tv_comment_count;
        private ImageView ivBackground;
        private TwinklingRefreshLayout refreshLayout;
        /**
         * Held until Create() when setPushListener runs before the layout exists.
         */
        private RefreshListenerAdapter onRefreshListener;
        private View.OnClickListener onClickListener;
        /**
         * Count shown in the header, kept so that Create() can show a value set earlier.
         */
        private int commentCount = 0;

        public Builder(Context context) {
            this.context = context;

        }

        /**
         * The listener is attached to the send button in setListener, so it must be set before
         * Create().
         */
        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * 设置内容视图
         */
        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * 设置数据
         */
        public void setData(List list) {
            // A null list is replaced by an empty one, so Create() shows the placeholder.
            if (list == null) {
                this.list = new ArrayList();
            } else {
                this.list = list;
            }
        }

        /**
         * 清除原先数据并增加新数据
         */
        public void changeDate(List list) {
            // Replaces the adapter's contents with the new list.
            if (adapter != null) {
                adapter.setmData(list);
            }
            // The placeholder depends on the new list alone: a null or empty list shows it, even
            // if items were shown before.
            if (list != null && list.size() > 0) {
                hideBackGround();
            } else {
                showBackGround();
            }
        }

        /**
         * 添加数据
         */
        public void addAllData(List list) {
            // The placeholder is hidden when this batch or the adapter already holds items.
            if (adapter != null) {
                adapter.addAll(list);
            }
            if ((list != null && list.size() > 0) || (adapter != null && adapter.getItemCount() > 0)) {
                hideBackGround();
            } else {
                showBackGround();
            }
        }

        /**
         * 显示评论加载占位图
         */
        public void showBackGround() {
            // ivBackground is assigned in Create(), so this method and hideBackGround need
            // Create() to have run first.
            ivBackground.setVisibility(View.VISIBLE);
        }

        /**
         * 隐藏评论加载占位图
         */
        public void hideBackGround() {
            ivBackground.setVisibility(View.GONE);
        }

        /**
         * 获取输入框的文字
         */
        public String getText() {
            return et.getText().toString();
        }

        /**
         * 清除其中文字
         */
        public void clearText() {
            et.setText("");
        }

        /**
         * 设置刷新回调
         */
        public void setPushListener(RefreshListenerAdapter onRefreshListener) {
            // rcv is non-null once Create() has run, so it decides whether the listener goes
            // straight to the refresh layout or waits for Create().
            if (rcv != null) {
                refreshLayout.setOnRefreshListener(onRefreshListener);
            } else {
                this.onRefreshListener = onRefreshListener;
            }
        }

        /**
         * 设置自动加载更多
         */
        public void autoLoadMore(boolean autoLoad) {
            if (refreshLayout != null) {
                // The same flag switches both load-more and automatic load-more; before Create()
                // the call does nothing.
                refreshLayout.setEnableLoadmore(autoLoad);
                refreshLayout.setAutoLoadMore(autoLoad);
            }

        }

        /**
         * 刷新完成
         */
        public void refreshComplete() {
            if (refreshLayout != null) {
                // Ends both the pull-to-refresh and the load-more animations, whichever one is
                // running.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        }

        /**
         * 设置评论条数
         */
        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
            if (tv_comment_count != null) {
                // For example, 12 is shown as 评论（12）.
                tv_comment_count.setText("评论（" + commentCount + "）");
            }
        }

        private void closeInputMethod() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // The keyboard is hidden only when the input method reports being active, and
            // HIDE_NOT_ALWAYS leaves it open if it was shown with the forced flag.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        /**
         * 创建对话框
         */
        public CommentDialog Create() {
            // Each call makes a new dialog and reassigns the Builder's views, so later Builder
            // calls act on the latest dialog.
            CommentDialog key = new CommentDialog(context, R.style.Comment_Dialog);
            key.setCanceledOnTouchOutside(true);
            Window window = key.getWindow();
            if (window != null) {
                // Anchors the window to the bottom edge; onStart sets its size later.
                window.setGravity(Gravity.BOTTOM);
            }

            //获取布局
            View layView = View.inflate(context, layout, null);
            rcv = layView.findViewById(R.id.rcv);
            refreshLayout = layView.findViewById(R.id.refreshLayout);
            refreshLayout.setFloatRefresh(true);
            // Applies a listener stored by setPushListener before the layout existed; this value
            // may be null.
            refreshLayout.setOnRefreshListener(onRefreshListener);
            et = layView.findViewById(R.id.et);
            tvSend = layView.findViewById(R.id.tv_send);
            tv_comment_count = layView.findViewById(R.id.tv_comment_count);
            ivBackground = layView.findViewById(R.id.iv_background);

            // The initial placeholder state comes from the data given to setData.
            if (list != null && list.size() > 0) {
                hideBackGround();
            } else {
                showBackGround();
            }
            tv_comment_count.setText("评论（" + commentCount + "）");
            adapter = new CommentAdapter(context, list);
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(context));
            rcv.setAdapter(adapter);
            // Must follow the view lookups above, since it attaches listeners to the views they
            // found.
            setListener();

            //在当前的窗口添加一个内置的窗体

            key.addContentView(layView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return key;

        }

        private void setListener() {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Send is enabled only while the field holds text; clearing the field disables
                    // send and restores the hint.
                    if (charSequence.length() > 0) {
                        tvSend.setEnabled(true);
                    } else {
                        tvSend.setEnabled(false);
                        et.setHint("让臣妾来评论几句~");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            tvSend.setOnClickListener(onClickListener);


            // Any scroll state change, including the start of a drag, hides the keyboard and
            // removes focus from the input.
            rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    closeInputMethod();
                    et.clearFocus();
                }
            });


        }
    }
}
