/*
 * Shows a full-screen popup that plays a video preview with a title, a bottom action button, a
 * close button and, when given, a block of user profile info. Callers construct it, may call the
 * setters, then must call initPlayView to inflate and wire the views, and then startPreview to
 * show the window and start playback. Setter values are kept in fields so that initPlayView can
 * apply them, and setters called after inflation also update the views directly. The window closes
 * through the close icon, the close button, the bottom button (after the listener runs) or a
 * downward drag past a sixth of the display height. Each way ends in the dismiss listener, which
 * releases the player and restores the status bar mode.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiyVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.PreviewUserInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;

/**
 * <pre>
 * @描述 视频预览窗口
 *
 * </pre>
 */
@SuppressLint("WrongConstant")
public class VideoPreviewView extends PopupWindow {

    /**
     * Assigned only in initPlayView; startPreview and the dismiss listener both use it, so
     * initPlayView must run before either.
     */
    private NiceVideoPlayer niceVideoPlayer;
    private TextView tv_dub_join;
    private TextView tv_close_preview;
    private TextView tv_title;

    private Context context;

    /**
     * pY is the downward offset of fl_child built up by the current drag; currY is the last touch
     * y, used to work out the change per event.
     */
    private float pY = 0;
    private float currY;
    private int displayHeight;
    /**
     * Last scale applied while dragging, used as the start value of the snap-back animation.
     */
    private float scale = 0;

    /**
     * Visibility, label, title and selection state are cached here because setters may run before
     * initPlayView creates the views.
     */
    private int isShow = View.VISIBLE;

    private String text;
    private String title;
    private boolean isBtnTextSelect = true;

    private String mVideoUrl;
    private String mTitle;
    private PreviewUserInfo userInfo;
    private OnBottomItemClickListener listener;//底部按钮点击

    public VideoPreviewView(Context context, String mVideoUrl, String mTitle) {
        this.mVideoUrl = mVideoUrl;
        this.mTitle = mTitle;
        this.context = context;
    }
    public VideoPreviewView(Context context, String mVideoUrl, String mTitle, PreviewUserInfo userInfo) {
        this.mVideoUrl = mVideoUrl;
        this.mTitle = mTitle;
        this.context = context;
        // When userInfo is null the field stays null, and the user info block is never made
        // visible.
        if (userInfo != null) {
            this.userInfo = userInfo;
        }

    }

    /**
     * Builds the popup content and the window settings; call it once, before startPreview.
     */
    public void initPlayView() {

        displayHeight = DensityUtil.getDisplayHeight(context);
        View rootView = View.inflate(context,R.layout.popup_dubbing_preview,null);
        FrameLayout fl_child = rootView.findViewById(R.id.fl_child);
        niceVideoPlayer = rootView.findViewById(R.id.nice_video_player);
        tv_dub_join = rootView.findViewById(R.id.tv_dub_join);
        tv_close_preview = rootView.findViewById(R.id.tv_close_preview);
        tv_title = rootView.findViewById(R.id.tv_title);
        ImageView iv_close = rootView.findViewById(R.id.iv_close);

        // Example: a screen 1080 wide gives each bottom button 540, and the player height is
        // 1080/16*9 = 67*9 = 603, since integer division truncates before the multiply.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutWidth(tv_dub_join,screenWidth/2);
        LayoutUtils.setLayoutWidth(tv_close_preview,screenWidth/2);
        LayoutUtils.setLayoutParams(niceVideoPlayer,ViewGroup.LayoutParams.MATCH_PARENT,screenWidth/16*9);

        // The window is full screen and not clipped, so on API 19+ the content is pushed below the
        // status bar by its height.
        if (Build.VERSION.SDK_INT >= 19) {
            fl_child.setPadding(0, DensityUtil.getStatusBarHeight(context), 0, 0);
        }

        //初始化数据
        if (!TextUtils.isEmpty(text)) {
            tv_dub_join.setText(text);
        }
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // Applies the state cached by setters that were called before the views existed.
        tv_dub_join.setVisibility(isShow);
        if (!isBtnTextSelect) {//未启用按钮
            tv_dub_join.setEnabled(false);
        }
        tv_dub_join.setSelected(isBtnTextSelect);//是否选中

        // The profile pieces are filled only when user data was passed to the constructor; an
        // empty signature or level icon hides its view.
        if (userInfo != null) {//携带了用户数据
            TextView tv_user_name = rootView.findViewById(R.id.tv_user_name);
            CircleImageView iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            SelectableRoundedImageView iv_level = rootView.findViewById(R.id.iv_level);
            TextView tv_user_sign = rootView.findViewById(R.id.tv_user_sign);
            TextView tv_desc = rootView.findViewById(R.id.tv_desc);
            tv_user_name.setText(userInfo.getUserName());
            if (TextUtils.isEmpty(userInfo.getSignature())) {
                tv_user_sign.setVisibility(View.GONE);
            } else {
                tv_user_sign.setText(userInfo.getSignature());
            }
            if (!TextUtils.isEmpty(userInfo.getHeadPicture())) {
                // The head picture and level icon are relative paths, so a fixed base URL is put
                // in front before loading.
                GlobalUtil.imageLoad(iv_head_pic,"https://media.example"+userInfo.getHeadPicture());
            }
            if (!TextUtils.isEmpty(userInfo.getLevelIcon())) {
                GlobalUtil.imageLoad(iv_level,"https://media.example"+userInfo.getLevelIcon());
            } else {
                iv_level.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userInfo.getDesc())) {
                tv_desc.setText(userInfo.getDesc());
                tv_desc.setVisibility(View.VISIBLE);
            } else {
                tv_desc.setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
        }

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupEnterAndExit);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Undoes what startPreview set up: it clears keep-screen-on, switches the status bar mode
        // back to true and releases the player.
        setOnDismissListener(() -> {
            if (getContentView() != null) {
                getContentView().setKeepScreenOn(false);
            }
            StatusBarUtil.setStatusMode(true, context instanceof Activity ? (Activity) context : null );
            niceVideoPlayer.release();
        });
        iv_close.setOnClickListener(v -> {
            dismiss();
        });
        // The listener runs before dismiss, while the window is still showing.
        tv_dub_join.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
            dismiss();
        });
        tv_close_preview.setOnClickListener(v -> {
            dismiss();
        });
        // Drag-to-dismiss: dragging down moves and shrinks fl_child, and letting go either snaps
        // it back or closes the window.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                float dy = y - currY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE://移动
                        float tmpY = pY + dy;
                        // Only a positive total offset is applied, so fl_child cannot move above
                        // where it started.
                        if (tmpY > 0) {//只可以向下滑动
                            fl_child.setTranslationY(tmpY);
                            // Example: with displayHeight 1920 and pY 480 the scale is
                            // (1920-480)/1920 = 0.75.
                            scale = (displayHeight - pY) / displayHeight;
                            fl_child.setScaleX(scale);
                            fl_child.setScaleY(scale);
                            pY = tmpY;
                        }
                        currY = y;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://手指抬起
                        // Threshold example: 1920/6 = 320, so a release at pY 300 snaps back and a
                        // release at 400 dismisses.
                        if (pY < displayHeight / 6) {//回弹
                            if (pY > 0) {
                                // Translation and both scales animate back to rest over 100 ms,
                                // and pY is reset so the next drag starts from zero.
                                ObjectAnimator.ofFloat(fl_child, "translationY", pY, 0).setDuration(100).start();
                                ObjectAnimator.ofFloat(fl_child, "scaleX", scale, 1f).setDuration(100).start();
                                ObjectAnimator.ofFloat(fl_child, "scaleY", scale, 1f).setDuration(100).start();
                                pY = 0;
                            }
                        } else {//结束
                            pY = 0;
                            dismiss();
                        }
                        currY = y;
                        break;
                    case MotionEvent.ACTION_DOWN://手指按下
                    default:
                        currY = y;
                        break;

                }
                // Every event is consumed so the whole down-move-up sequence reaches this
                // listener.
                return true;
            }
        });
        // The popup takes focus and lets the soft keyboard show, resizing the content when it
        // does.
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Lets the window reach past the screen bounds, including the status bar area.
        setClippingEnabled(false);
    }

    /**
     * 设置底部文字
     * @param text
     */
    public void setBottomViewText(String text) {
        // Stored so that a later initPlayView uses it; once the views exist, the button is updated
        // at once.
        this.text = text;
        if (tv_dub_join != null) {
            tv_dub_join.setText(text);
        }
    }

    /**
     * 开启预览
     * @param rootView
     */
    public void startPreview(View rootView) {
        // Shown anchored to the bottom. isLocal decides whether mVideoUrl is used as is or has the
        // base URL put in front, so setLocal must come before this call.
        showAtLocation(rootView, Gravity.BOTTOM,0,0);
        niceVideoPlayer.setPlayerType(111);
        niceVideoPlayer.setUp(isLocal ? mVideoUrl : "https://media.example"+mVideoUrl, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(context);
        controller.setTitle(mTitle);
        controller.setDubbingPreView();
        niceVideoPlayer.setController(controller);
        niceVideoPlayer.start();
        // Sets the status bar mode to false while the preview plays; the dismiss listener sets it
        // back to true.
        StatusBarUtil.setStatusMode(false,context instanceof Activity ? (Activity) context : null );
        if (getContentView() != null) {
            getContentView().setKeepScreenOn(true);
        }
    }

    /**
     * 开启预览
     * @param rootView
     * @param subTitleList
     */
    public void startPreview(View rootView, List<DiySubTitle> subTitleList) {
        showAtLocation(rootView, Gravity.BOTTOM,0,0);
        niceVideoPlayer.setPlayerType(111);
        niceVideoPlayer.setUp(isLocal ? mVideoUrl : "https://media.example"+mVideoUrl, null);
        DiyVideoPlayerController controller = new DiyVideoPlayerController(context);
        controller.setTitle(mTitle);
        controller.setDubbingPreView();
        controller.setDiyPlay(true,subTitleList);
        niceVideoPlayer.setController(controller);
        niceVideoPlayer.start();
        StatusBarUtil.setStatusMode(false,context instanceof Activity ? (Activity) context : null );
        if (getContentView() != null) {
            getContentView().setKeepScreenOn(true);
        }
    }

    /**
     * 设置底部按钮是否可选择
     * @param boo
     */
    public void setBtnTextSelect(boolean boo) {
        // Passing false deselects and disables the button; passing true only marks it selected and
        // leaves its enabled state as it is.
        isBtnTextSelect = boo;
        if (tv_dub_join != null) {
            tv_dub_join.setSelected(boo);
            if (!boo) {//未启用按钮
                tv_dub_join.setEnabled(false);
            }
        }
    }

    /**
     * 设置底部按钮显示状态
     * @param visibility
     */
    public void setBtnViewVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE, cached for
        // initPlayView and applied at once if the button exists.
        isShow = visibility;
        if (tv_dub_join != null) {
            tv_dub_join.setVisibility(visibility);
        }
    }

    public void setListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read only inside startPreview, so its value at that call is the one that counts.
     */
    private boolean isLocal;

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * 设置预览标题
     * @param title
     */
    public void setTitle(String title) {
        // Cached for initPlayView and written to tv_title at once if it has already been inflated.
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * 底部按钮点击接口
     */
    public interface OnBottomItemClickListener{
        /**
         * Called when the bottom button is tapped, just before the window dismisses.
         */
        void onClick();
    }
}
