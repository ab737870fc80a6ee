/*
 * Plays one element's video on a loop and lets the reviewer pass or reject it, storing the verdict
 * in shared preferences. onCreate reads the intent extras and sizes the player below the status
 * bar. It then starts playback with a controller whose back callback closes the screen. Pass
 * writes state "2" for the element and drops its entries from the set's reject list. Reject pauses
 * the video and opens a bottom popup where rows toggle reason codes 1 to 4, and submit writes
 * state "1" plus one RejectEntity per chosen code; both paths notify the application and finish.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.material.model.RejectEntity;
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

/**
 * @description: 审核结果页面
 */
@SuppressLint("WrongConstant")
public class ReviewResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the key used to find this element's entries in the stored reject list, so entries match
     * by name, not by id.
     */
    private String elementName;
    private NiceVideoPlayer nice_video_player;
    private TextView tv_reject;
    private TextView tv_pass;
    /**
     * Keys the "state_" preference and names the dub folder removed in onDestroy.
     */
    private String elementId;
    /**
     * Keys the "reject_" preference that holds the JSON reject list shared by every element of
     * this set.
     */
    private String setId;
    private String videoUrl;
    /**
     * Reason codes ticked in the popup; created on the first reject and emptied each time the
     * popup is dismissed.
     */
    private Set<Integer> set;

    /**
     * The four extra keys here must match the ones getJumpData reads, or those fields arrive as
     * null.
     */
    public static Intent getJumpIntent(Context context, String elementName, String elementId,
                                       String videoUrl, String setId) {
        Intent intent = new Intent(context, ReviewResultActivity.class);
        intent.putExtra("elementName", elementName);
        intent.putExtra("elementId", elementId);
        intent.putExtra("setId", setId);
        intent.putExtra("videoUrl", videoUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_review_result);
        // Extras are read before init, which hands videoUrl and elementName to the player; views
        // are found before listeners attach to them.
        getJumpData();
        initView();
        setListener();
        init();
    }

    private void getJumpData() {
        Intent intent = getIntent();
        elementName = intent.getStringExtra("elementName");
        elementId = intent.getStringExtra("elementId");
        setId = intent.getStringExtra("setId");
        videoUrl = intent.getStringExtra("videoUrl");
    }

    private void setListener() {
        tv_reject.setOnClickListener(this);
        tv_pass.setOnClickListener(this);
    }

    private void initView() {
        nice_video_player = findViewById(R.id.nice_video_player);
        tv_reject = findViewById(R.id.tv_reject);
        tv_pass = findViewById(R.id.tv_pass);
        // On KITKAT and above the status bar height is added, so the player keeps its 180dp of
        // video below the translucent bar.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = DensityUtil.getStatusBarHeight(this);
        }
        ViewGroup.LayoutParams layoutParams = nice_video_player.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(this, 180) + statusBarHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        nice_video_player.setLayoutParams(layoutParams);
    }

    private void init() {
        if (nice_video_player != null) {
            nice_video_player.setPlayerType(111);
            nice_video_player.setUp(videoUrl, null);
            nice_video_player.setLoop(true);
            TxVideoPlayerController controller;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The controller gets the same status bar height that initView added to the
                // player, on the same versions.
                controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            } else {
                controller = new TxVideoPlayerController(this);
            }
            // The preference defaults to false, so the recommend view appears only when true was
            // stored.
            boolean canDubRecommend = (boolean) SPUtils.getParam(this, "canDubRecommend", false);
            if (canDubRecommend) {
                controller.showRecommendView(true);
            }
            controller.setTitle(elementName);
            controller.setNormalVideoPreView();
            // Only backActivity acts; the download, share and recommend callbacks do nothing on
            // this screen.
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    finish();
                }

                @Override
                public void downLoad() {

                }

                @Override
                public void share() {

                }

                @Override
                public void recommend() {

                }
            });
            nice_video_player.setController(controller);
            nice_video_player.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen or the tiny window; the activity handles it normally only
        // when neither exit returns true.
        if (nice_video_player != null) {
            if (nice_video_player.isFullScreen()) {
                if (nice_video_player.exitFullScreen()) {
                    return;
                }
            }
            if (nice_video_player.isTinyWindow()) {
                if (nice_video_player.exitTinyWindow()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nice_video_player != null) {
            nice_video_player.release();
        }
        // The dub folder is removed whenever the screen is destroyed, whether the reviewer passed,
        // rejected or just left.
        deleteDubFile();
    }

    /**
     * 删除保存的配音文件
     */
    private void deleteDubFile() {
        // elementId is appended straight to DUB_FILE_PATH with no separator added here.
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + elementId));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reject:
                if (nice_video_player != null){
                    nice_video_player.pause();
                }
                showRejectDialog();
                break;
            case R.id.tv_pass:
                // Passing also strips this element's earlier reject entries, so a passed element
                // keeps no old reasons.
                SPUtils.setParam(this, "state_" + elementId, "2");
                String rejectJson = SPUtils.getParam(ReviewResultActivity.this, "reject_" + setId, "").toString();
                // With nothing stored, Gson parses the empty string to null, removeOldData skips
                // it and toJson then stores "null", which saveRejectData later copes with.
                List<RejectEntity> rejectList = new Gson().fromJson(rejectJson, new TypeToken<List<RejectEntity>>() {
                }.getType());
                removeOldData(rejectList);
                SPUtils.setParam(this, "reject_" + setId, new Gson().toJson(rejectList));
                ToastUtil.show("已记录");
                // Same order as in saveRejectData: notify the application, then close.
                MyApplication.getInstance().finishElementReview();
                finish();
                break;
        }
    }

    /**
     * Removes through the iterator, since removing from the list inside a for-each would throw
     * ConcurrentModificationException. Every entry with this elementName goes, whatever its code;
     * a null or empty list is left as it is.
     */
    private void removeOldData(List<RejectEntity> rejectList) {
        if (rejectList != null && !rejectList.isEmpty()) {
            Iterator<RejectEntity> it = rejectList.iterator();
            while (it.hasNext()) {
                RejectEntity r = it.next();
                if (r.getElementName().equals(elementName)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Called only from submit, after it has checked that set is not empty.
     */
    private void saveRejectData(){
        String rejectJson = SPUtils.getParam(this, "reject_" + setId, "").toString();
        if (TextUtils.isEmpty(rejectJson)) {
            List<RejectEntity> list = new ArrayList<>();
            for (int item : set) {
                list.add(new RejectEntity(item, elementName));
            }
            SPUtils.setParam(this, "reject_" + setId, new Gson().toJson(list));
        } else {
            // Resubmitting replaces rather than duplicates: stored [(2,A),(1,B)] for element A
            // with set {1,3} becomes B's entry plus A with 1 and A with 3.
            List<RejectEntity> list = new Gson().fromJson(rejectJson, new TypeToken<List<RejectEntity>>() {
            }.getType());
            // a stored "null" parses to no list
            if (list == null) {
                list = new ArrayList<>();
            }
            removeOldData(list);
            for (int item : set) {
                list.add(new RejectEntity(item, elementName));
            }
            SPUtils.setParam(this, "reject_" + setId, new Gson().toJson(list));
        }
        // State "1" is written in both branches, after the list is saved.
        SPUtils.setParam(ReviewResultActivity.this, "state_" + elementId, "1");
        ToastUtil.show("已记录");
        MyApplication.getInstance().finishElementReview();
        finish();
    }

    private void showRejectDialog() {
        // set outlives each popup and is created only once; dismiss clears it between openings.
        if (set == null) {
            set = new HashSet<>();
        }
        // A fresh view and window are built on every reject tap, so no listener from an earlier
        // popup stays attached.
        View peopleView = getLayoutInflater().inflate(R.layout.popuwind_element_reject, null);
        ImageView iv_report1 = peopleView.findViewById(R.id.iv_report1);
        LinearLayout ll_report1 = peopleView.findViewById(R.id.ll_report1);

        ImageView iv_report2 = peopleView.findViewById(R.id.iv_report2);
        LinearLayout ll_report2 = peopleView.findViewById(R.id.ll_report2);

        ImageView iv_report3 = peopleView.findViewById(R.id.iv_report3);
        LinearLayout ll_report3 = peopleView.findViewById(R.id.ll_report3);

        ImageView iv_report4 = peopleView.findViewById(R.id.iv_report4);
        LinearLayout ll_report4 = peopleView.findViewById(R.id.ll_report4);

        TextView tv_cancel = peopleView.findViewById(R.id.tv_cancel);
        TextView tv_submit = peopleView.findViewById(R.id.tv_submit);

        // With focusable true and a background drawable set, touches outside the popup can dismiss
        // it.
        PopupWindow reportPopu = new PopupWindow(peopleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        reportPopu.setAnimationStyle(R.style.popupstyle_bottom);
        reportPopu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        reportPopu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        reportPopu.setFocusable(true);
        reportPopu.setBackgroundDrawable(new BitmapDrawable());

        // Every dismiss, whether from cancel, submit or an outside touch, empties set and undoes
        // the 0.7 dimming applied after showAtLocation.
        reportPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                set.clear();
                PopUpWindowUtil.setBackgroundAlpha(ReviewResultActivity.this, 1.0f);
            }
        });

        // Each row toggles its own fixed code: row 1 gives 1, up to row 4 giving 4.
        ll_report1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedState(iv_report1, 1);
            }
        });
        ll_report2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedState(iv_report2, 2);
            }
        });
        ll_report3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedState(iv_report3, 3);
            }
        });
        ll_report4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedState(iv_report4, 4);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submit with no reason ticked only shows a toast and leaves the popup open.
                if (set.isEmpty()){
                    ToastUtil.show("请选择驳回原因~");
                    return;
                }
                // Saved before the dismiss, whose listener clears set.
                saveRejectData();
                reportPopu.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPopu.dismiss();
            }
        });

        // Shown at the bottom of the window that tv_reject belongs to, then the activity behind is
        // dimmed.
        reportPopu.showAtLocation(tv_reject, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
    }

    /**
     * Flips the icon's selected flag, then mirrors the new state in both the image and set.
     * Tapping row 2 twice adds 2 and then removes it, and because set is a Set a code is never
     * held twice.
     */
    private void setSelectedState(ImageView view, int type) {
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            view.setImageResource(R.mipmap.icon_challenge_select_primary_blue);
            set.add(type);
        } else {
            view.setImageResource(R.mipmap.icon_challenge_no_select_primary_blue);
            set.remove(type);
        }
    }

    /**
     * Logs the object of messages whose what is 0 when it is not null; other what values are
     * ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj != null) {
                    LogUtil.i("failure=" + msg.obj.toString());
                }
            }
        }
    };
}
