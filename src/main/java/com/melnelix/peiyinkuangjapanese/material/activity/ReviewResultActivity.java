/*
 * Plays one element's video so a reviewer can pass it or reject it with reasons, and records the
 * verdict locally through SPUtils. Under "state_" + elementId it stores "1" for a reject and "2"
 * for a pass; under "reject_" + setId it keeps a Gson-encoded list of RejectEntity reasons for the
 * whole set, matched to elements by elementName. Both verdicts rewrite that list, notify
 * MyApplication and finish. onCreate reads the intent extras before init, which hands videoUrl and
 * elementName to the player, and onDestroy releases the player and deletes the element's dub
 * files.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.material.model.RejectEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("WrongConstant")
public class ReviewResultActivity extends BaseActivity implements View.OnClickListener {


    private String elementName;
    private String elementId;
    private String setId;
    private String videoUrl;
    /**
     * Reason codes 1 to 4 ticked in the reject popup; created when the popup first opens and
     * emptied whenever it closes.
     */
    private Set<Integer> selectedReasons;
    private NiceVideoPlayer videoPlayer;
    private TextView rejectButton;
    private TextView passButton;

    /**
     * 删除截取的配音文件
     */
    private void deleteDubFiles() {
        // The path is DUB_FILE_PATH with elementId appended directly, so each element has its own
        // directory.
        File file = new File( GlobalUtil.DUB_FILE_PATH + elementId);
        FileUtil.deleteDir(file);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        elementName = intent.getStringExtra("elementName");
        elementId = intent.getStringExtra("elementId");
        setId = intent.getStringExtra("setId");
        videoUrl = intent.getStringExtra("videoUrl");
    }

    /**
     * Arguments are positional, with videoUrl before setId; each key here must match the one read
     * back in readIntentExtras.
     */
    public static Intent createIntent(Context context, String elementName, String elementId, String videoUrl, String setId) {
        Intent intent = new Intent(context, ReviewResultActivity.class);
        intent.putExtra("elementName", elementName);
        intent.putExtra("elementId", elementId);
        intent.putExtra("setId", setId);
        intent.putExtra("videoUrl", videoUrl);
        return intent;
    }
    private void removeRejectsForElement(List<RejectEntity> rejects) {
        if (rejects != null && !rejects.isEmpty()) {
            // Iterator.remove deletes while walking; removing through the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<RejectEntity> iterator = rejects.iterator();
            while (iterator.hasNext()) {
                RejectEntity item = iterator.next();
                // Entries are matched on elementName, not elementId, so every reason stored under
                // this name is dropped.
                if (item.getElementName().equals(elementName)) {
                    iterator.remove();
                }
            }
        }
    }

    private void saveReject() {
        // An absent entry comes back as the empty-string default, which selects the first-reject
        // branch.
        String json = SPUtils.getParam(this, "reject_" + setId, "").toString();
        if (TextUtils.isEmpty(json)) {
            List<RejectEntity> rejects = new ArrayList<>();
            for (Integer overkill : selectedReasons) {
                rejects.add(new RejectEntity(overkill, elementName));
            }
            Gson gson = new Gson();
            json = gson.toJson(rejects);
            SPUtils.setParam(this, "reject_" + setId, json);
        } else {
            Gson gson = new Gson();
            List<RejectEntity> rejects = gson
                    .fromJson(json, new TypeToken<List<RejectEntity>>() {
                    }.getType());
            // a stored "null" parses to no list
            if (rejects == null) {
                rejects = new ArrayList<>();
            }
            // Old reasons for this element are dropped before the new ones are added, so a second
            // reject replaces rather than merges. Example: stored [(1,A),(3,B)], element A and
            // reasons {2,4} give [(3,B),(2,A),(4,A)], with 2 and 4 in set iteration order.
            removeRejectsForElement(rejects);
            for (Integer overkill : selectedReasons) {
                rejects.add(new RejectEntity(overkill, elementName));
            }
            json = gson.toJson(rejects);
            SPUtils.setParam(this, "reject_" + setId, json);
        }
        // Reject state "1" is written only after the list, then the change is announced and the
        // screen closes.
        SPUtils.setParam(this, "state_" + elementId, "1");
        ToastUtil.show("已记录");
        MyApplication.getInstance().notifyReviewStateChanged();
        finish();
    }

    private void toggleReason(ImageView iv, int overkill) {
        // The view's selected flag drives the tick: it picks the icon and decides whether the code
        // enters or leaves the set.
        iv.setSelected(!iv.isSelected());
        if (iv.isSelected()){
            iv.setImageResource(R.mipmap.icon_challenge_select_primary_blue);
            selectedReasons.add(overkill);
        }else{
            iv.setImageResource(R.mipmap.icon_challenge_no_select_primary_blue);
            // overkill is boxed and Set.remove takes an object, so this removes the value, for
            // example 3, not an element by index.
            selectedReasons.remove(overkill);
        }
    }

    /**
     * 显示评价的弹窗
     */
    private void showRejectPopup() {
        if (selectedReasons ==null){
            selectedReasons = new HashSet<>();
        }
        // A new popup is inflated on each open, so every tick starts cleared, matching the set
        // emptied on the previous dismiss.
        View view = getLayoutInflater().inflate(R.layout.popuwind_element_reject, null);
        final ImageView iv_report1 = (ImageView) view.findViewById(R.id.iv_report1);
        LinearLayout ll_report1 = (LinearLayout) view.findViewById(R.id.ll_report1);
        final ImageView iv_report2 = (ImageView) view.findViewById(R.id.iv_report2);
        LinearLayout ll_report2 = (LinearLayout) view.findViewById(R.id.ll_report2);
        final ImageView iv_report3= (ImageView) view.findViewById(R.id.iv_report3);
        LinearLayout ll_report3 = (LinearLayout) view.findViewById(R.id.ll_report3);
        final ImageView iv_report4 = (ImageView) view.findViewById(R.id.iv_report4);
        LinearLayout ll_report4 = (LinearLayout) view.findViewById(R.id.ll_report4);

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setAnimationStyle(R.style.popupstyle_bottom);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setFocusable(true);// 这个属性是控制popWindow内部的事件
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing here covers both cancel and submit, and it restores the full brightness
                // that was dimmed when the popup was shown.
                selectedReasons.clear();
                PopUpWindowUtil.setBackgroundAlpha(ReviewResultActivity.this, 1.0f);
            }
        });
        ll_report1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReason(iv_report1, 1);
            }
        });
        ll_report2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReason(iv_report2, 2);
            }
        });
        ll_report3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReason(iv_report3, 3);
            }
        });
        ll_report4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReason(iv_report4,4 );
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with nothing ticked keeps the popup open with a prompt.
                if (selectedReasons.isEmpty()) {
                    ToastUtil.show("请选择驳回原因~");
                } else {
                    // Saved before the dismiss, whose listener clears selectedReasons.
                    saveReject();
                    window.dismiss();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Pinned to the bottom edge of the reject button's window, with the activity behind it
        // dimmed to 0.7.
        window.showAtLocation(rejectButton, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
    }
    private void init() {
        if (videoPlayer != null) {
            videoPlayer.setPlayerType(111);
            videoPlayer.setUp(videoUrl, null);
            videoPlayer.setLoop(true);
            TxVideoPlayerController controller = null;
            // On KITKAT and newer the controller gets the status bar height, the same amount
            // initView adds to the player for the translucent status bar set in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            } else {
                controller = new TxVideoPlayerController(this);
            }
            // The recommend view appears only when the stored canDubRecommend flag is true.
            if((Boolean) SPUtils.getParam(this,"canDubRecommend",false)){
                controller.showRecommendView(true);
            }
            controller.setTitle(elementName);
            controller.setNormalVideoPreView();
            // Of these callbacks only the back action acts, by closing the screen.
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    finish();
                }
                @Override
                public void recommend() {
                }
                @Override
                public void downLoad() {

                }
                @Override
                public void share() {

                }
            });
            videoPlayer.setController(controller);
            videoPlayer.start();
        }
    }
    private void initView() {
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        rejectButton = (TextView) findViewById(R.id.tv_reject);
        passButton = (TextView) findViewById(R.id.tv_pass);
        // Example: with a 72 px status bar and 180 dp converting to 540 px, the player is 612 px
        // tall; below KITKAT it is only the 540 px.
        int videoHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoHeight += DensityUtil.getStatusBarHeight(this);
        }
        ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
        layoutParams.height = videoHeight+DensityUtil.dip2px(this,180);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoPlayer.setLayoutParams(layoutParams);
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is acted on, by logging the failure text when there is one.
            switch (msg.what) {
                default:
                    break;
                case 0:
                    if (msg.obj != null) {
                        LogUtil.i("failure=" + msg.obj.toString());
                    }
                    break;

            }
        }
    };
    private void setListener() {
        rejectButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen or the tiny window; the activity closes only when neither
        // exit consumed the press.
        if (videoPlayer != null) {
            if (videoPlayer.isFullScreen()) {
                if (videoPlayer.exitFullScreen()) {
                    return;
                }
            }
            if (videoPlayer.isTinyWindow()) {
                if (videoPlayer.exitTinyWindow()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reject:
                if (videoPlayer != null) {
                    // Playback is paused while the reviewer picks reasons.
                    videoPlayer.pause();
                }
                showRejectPopup();
                break;
            case R.id.tv_pass:
                // Pass state "2" is written first, then any reasons stored for this element are
                // removed from the set's list, so a pass overrides an earlier reject.
                SPUtils.setParam(this, "state_" + elementId, "2");
                String json = SPUtils.getParam(this, "reject_" + setId, "").toString();
                Gson gson = new Gson();
                // With nothing stored, Gson parses the empty string to null;
                // removeRejectsForElement skips null, and toJson writes it back as "null", which
                // saveReject later reads as no list.
                List<RejectEntity> rejects = gson
                        .fromJson(json, new TypeToken<List<RejectEntity>>() {
                        }.getType());
                removeRejectsForElement(rejects);
                json = gson.toJson(rejects);
                SPUtils.setParam(this, "reject_" + setId, json);
                ToastUtil.show("已记录");
                MyApplication.getInstance().notifyReviewStateChanged();
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_review_result);
        readIntentExtras();
        initView();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        // The dub files are deleted on every destroy, whatever verdict was given.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        deleteDubFiles();
    }
}
