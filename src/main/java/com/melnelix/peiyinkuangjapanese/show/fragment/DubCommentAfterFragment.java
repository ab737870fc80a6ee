/*
 * Shows one finished dub work together with the comment left on it, parsed from the response
 * string passed in as "data": cover, commenter name and avatar, score, and either a text comment
 * or a voice clip that can be played and stopped. When the work belongs to the signed-in user and
 * carries no deignCount yet, a row of reward amounts is shown; the bottom button confirms the
 * chosen amount in a dialog, posts it, and the handler's what 1 branch applies the reply.
 * submittedCount carries the amount from submitReward to handleRewardResult. Voice playback goes
 * through the MusicPlayerUtil instance, whose start and finish callbacks swap the play icon and
 * its animation.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubCommentRewardIntegralAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import v3.ApiResponse;

//配音评论完的作品playFragment
public class DubCommentAfterFragment extends BaseFragment implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {

    /**
     * Work id read from the "logId" argument and sent as "logId" in the reward request.
     */
    private String logId;
    /**
     * Raw response text from the "data" argument; setData parses it once, when the view is first
     * built.
     */
    private String commentData;
    private View rootView;
    private SelectableRoundedImageView coverPhoto;
    private TextView videoNameText;
    private String videoName;
    private FrameLayout photoContainer;

    private CircleImageView userPicture;
    private TextView titleText;
    private TextView scoreText;

    private ImageView voicePlayIcon;
    private TextView voiceTimeText;
    private FrameLayout voiceContainer;

    private TextView commentText;

    private RecyclerView integralList;
    private TextView commentDubButton;
    private String filePath;
    /**
     * Relative path of the voice comment, appended to the media host prefix when played; when it
     * is empty the voice tap handler returns without playing.
     */
    private String commentFilePath;
    /**
     * Obtained on the first voice tap only, so onStop and onDestroy must check it for null.
     */
    private MusicPlayerUtil musicPlayer;
    private LinearLayout rewardLayout;
    private DubCommentRewardIntegralAdapter rewardAdapter;
    private TextView deignCountText;
    /**
     * Written just before the reward request is sent and read when its reply arrives, so the
     * success text shows the amount that was posted.
     */
    private String submittedCount;

    /**
     * No looper is passed, so the handler binds to the looper of the thread that builds the
     * fragment; what 0 is a network failure and what 1 is the reward reply, the code passed in
     * submitReward.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleRewardResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Success hides the amount row and shows the rewarded amount; an invalid login opens the login
     * popup anchored on the reward row; a points shortage offers a dialog that leads to
     * MyIntegralActivity; any other code shows the server message as a long toast.
     */
    private void handleRewardResult(String msgObj) {
        ApiResponse resp = new ApiResponse(msgObj);
        if (ApiResponse.SUCCESS_CODE.equals(resp.getCode())) {
            ToastUtil.showToast("打赏成功");
            rewardLayout.setVisibility(View.GONE);
            // The amount shown here is the one sent with the request.
            deignCountText.setText(String.format("您已打赏%s积分", submittedCount));
            deignCountText.setVisibility(View.VISIBLE);
        } else if (ApiResponse.LOGIN_INVALID_CODE.equals(resp.getCode())) {
            new LoginPopupWindow(getContext()).show(rewardLayout);
        } else if (ApiResponse.INTEGRAL_SHORTAGE_CODE.equals(resp.getCode())) {
            // The positive button dismisses the dialog before launching the points screen.
            GeneralUtils.showToastDialog(getContext(), "", resp.getMessage(), "取消", "获取积分", (dialog, which) -> {
                dialog.dismiss();
                MyIntegralActivity.launch(getContext());
            });
        } else {
            ToastUtil.showLongToast(resp.getMessage());
        }
    }

    /**
     * The two keys written here are the ones onCreate reads back.
     */
    public static DubCommentAfterFragment newInstance(String logId, String data) {
        DubCommentAfterFragment fragment = new DubCommentAfterFragment();
        Bundle args = new Bundle();
        args.putString("logId", logId);
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            logId = getArguments().getString("logId");
            commentData = getArguments().getString("data");
        }
    }

    private void initView() {
        coverPhoto = rootView.findViewById(R.id.iv_photo);
        videoNameText = rootView.findViewById(R.id.tv_video_name);
        photoContainer = rootView.findViewById(R.id.fl_photo);

        userPicture = rootView.findViewById(R.id.iv_user_pic);
        titleText = rootView.findViewById(R.id.tv_title);
        scoreText = rootView.findViewById(R.id.tv_score);

        voicePlayIcon = rootView.findViewById(R.id.iv_voice_play);
        voiceTimeText = rootView.findViewById(R.id.tv_voice_time);
        voiceContainer = rootView.findViewById(R.id.fl_voice);

        commentText = rootView.findViewById(R.id.tv_comment_text);

        integralList = rootView.findViewById(R.id.rcv_integral);
        commentDubButton = rootView.findViewById(R.id.tv_comment_dub);

        rewardLayout = rootView.findViewById(R.id.ll_reward);
        deignCountText = rootView.findViewById(R.id.tv_deign_count);

        // The cover area is the screen width minus 38dp, at an aspect ratio of 1.8; for example a
        // 1080 px screen where 38dp is 114 px gives 966 and a height of 966 / 1.8 = 536 after
        // truncation.
        int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 38.0F);
        int height = (int) (width / 1.8);
        int photoHeight = height;
        LayoutUtils.setLayoutHeight(photoContainer, photoHeight);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are created and filled only once; when the fragment's view is recreated, the
        // cached rootView is returned without parsing the data again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_comment_after, container, false);
            initView();
            bindClickListeners();
            setData();
        }
        return rootView;
    }

    private void bindClickListeners() {
        photoContainer.setOnClickListener(this);
        commentDubButton.setOnClickListener(this);
    }

    /**
     * Nothing is filled unless the response code is the success code, so otherwise the layout
     * keeps its defaults.
     */
    private void setData() {
        ApiResponse apiResponse = new ApiResponse(commentData);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            String coverPath = (String) apiResponse.getValue("coverPath", "");
            String commentUserHeadPicture = (String) apiResponse.getValue("commentUserHeadPicture", "");
            String commentUserName = (String) apiResponse.getValue("commentUserName", "");
            videoName = (String) apiResponse.getValue("videoName", "");

            filePath = (String) apiResponse.getValue("filePath", "");
            commentFilePath = (String) apiResponse.getValue("commentFilePath", "");
            String score = (String) apiResponse.getValue("score", "");
            String createId = (String) apiResponse.getValue("createId", "");
            // Reads the same key as commentFilePath; only its emptiness is used, to choose between
            // text and voice.
            String commentVoicePath = (String) apiResponse.getValue("commentFilePath", "");
            String deignCount = (String) apiResponse.getValue("deignCount", "");
            // The default is a Long, and the stored value is cast to Long, so the duration is
            // expected in milliseconds as a long.
            long commentFileLength = (Long) apiResponse.getValue("commentFileLength", 1000L);

            titleText.setText(commentUserName);
            videoNameText.setText(videoName);
            scoreText.setText(score);

            // Integer division happens before rounding: 4500 ms shows 4, 999 ms shows 0, and the
            // 1000 default shows 1.
            voiceTimeText.setText(Math.round(commentFileLength / 1000L) + "″");
            voiceTimeText.setVisibility(View.VISIBLE);

            // Both image paths are relative and are joined to the media host prefix.
            GlobalUtil.imageLoad(coverPhoto, "https://media.app.example" + coverPath);
            GlobalUtil.imageLoadRoundPic(userPicture, "https://media.app.example" + commentUserHeadPicture);

            // The voice container gets its click listener only in the voice case, so the text case
            // never reaches the fl_voice branch of onClick.
            if (TextUtils.isEmpty(commentVoicePath)) {
                String commentText = (String) apiResponse.getValue("commentText", "");
                this.commentText.setVisibility(View.VISIBLE);
                this.commentText.setText(commentText);

                voiceContainer.setVisibility(View.GONE);
            } else {
                this.commentText.setVisibility(View.GONE);
                voiceContainer.setVisibility(View.VISIBLE);
                voiceContainer.setOnClickListener(this);
            }

            // createId defaults to empty when missing; ownership is decided by comparing it with
            // the stored user id.
            boolean isMyWork = createId.equals(SettingUtil.getUserId());

            // The reward row is shown only for the user's own work that has not been rewarded yet;
            // in every other case it keeps its layout visibility.
            if (isMyWork && TextUtils.isEmpty(deignCount)) {
                initRewardList();
                rewardLayout.setVisibility(View.VISIBLE);
            }
            // The owner sees the amount they gave, and other viewers see the amount the work
            // received.
            if(!TextUtils.isEmpty(deignCount)){
                if(isMyWork) {
                    deignCountText.setText(String.format("您已打赏%s积分", deignCount));
                }else{
                    deignCountText.setText(String.format("已获得%s积分打赏", deignCount));
                }
                deignCountText.setVisibility(View.VISIBLE);
            }else{
                deignCountText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds one map per entry of the reward_integral_select array, with the entry under "count";
     * the first call sets up the horizontal list with 14dp spacing, and later calls only replace
     * the data so the decoration is not added twice.
     */
    private void initRewardList() {
        String[] stringArray = getResources().getStringArray(R.array.reward_integral_select);

        List<Map<String, Object>> dataList = new ArrayList();
        for (String s : stringArray) {
            Map map = new HashMap();
            map.put("count", s);
            dataList.add(map);
        }
        if (rewardAdapter == null) {
            rewardAdapter = new DubCommentRewardIntegralAdapter(getContext(), dataList);

            integralList.setHasFixedSize(true);
            integralList.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            integralList.addItemDecoration(new LinearHorizontalSpacingItemDecoration((int) DensityUtil.dip2px(getContext(), 14.0F),true));
            integralList.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.setmData(dataList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_photo:
                // Previews the work at filePath with the preview's button row hidden.
                VideoPreviewView videoPreviewView = new VideoPreviewView(getContext(),
                        filePath, videoName);
                videoPreviewView.setBtnViewVisibility(View.GONE);
                videoPreviewView.initPlayView();
                videoPreviewView.startPreview(v);
                break;
            case R.id.fl_voice:
                if (TextUtils.isEmpty(commentFilePath)) {
                    return;
                }
                // The listeners are registered only on the first tap.
                if (musicPlayer == null) {
                    musicPlayer = MusicPlayerUtil.getInstance();
                    musicPlayer.setOnPlayStartListener(this);
                    musicPlayer.setOnPlayFinishListener(this);
                }
                // Acts as a toggle: while playing it stops and resets the animation and icon here,
                // otherwise it starts the clip from position 0, and the icon then changes in
                // playStart.
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                    AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayIcon.getBackground();
                    animationDrawable.stop();
                    voicePlayIcon.setImageResource(R.mipmap.icon_dynamic_voice);
                } else {
                    musicPlayer.initMediaPlayer("https://media.app.example" + commentFilePath, 0, false);
                }
                break;
            case R.id.tv_comment_dub:
                // rewardAdapter is only created by initRewardList, so without the reward row the
                // button does nothing.
                if (rewardAdapter == null) {
                    return;
                }

                // The selected amount is captured now, so the dialog confirms and submits the
                // value that was selected when the button was tapped.
                String count = rewardAdapter.getSelectedCount();
                GeneralUtils.showToastDialog(getContext(), "", "确定打赏" + count + "积分？",
                        "取消", "确定", (dialog, which) -> confirmReward(count, dialog, which));

                break;
        }
    }

    private void confirmReward(String count, DialogInterface dialog, int which) {
        dialog.dismiss();
        submitReward(count);
    }

    /**
     * Sends token, current time, logId and count; the reply reaches the handler with what 1. If
     * building or sending throws, the exception is printed and nothing is sent.
     */
    private void submitReward(String count) {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("logId", logId);
            request.put("count", count);

            submittedCount = count;
            ToastUtil.showToast("正在处理，请稍等...");
            HttpUtil.sendPostEncode(request.toJsonString(), "https://api.app.example/api/app/v1/vshowRim/dubIntiveCommentDeign", handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player so the clip does not keep playing after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Pauses rather than stops, and only while playing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * Stops the background animation and puts the static voice icon back.
     */
    @Override
    public void playFinish(int playType) {
        AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayIcon.getBackground();
        animationDrawable.stop();
        voicePlayIcon.setImageResource(R.mipmap.icon_dynamic_voice);
    }

    @Override
    public void playStart(int playType) {
        // The foreground image is cleared so the animated background shows through while playing.
        voicePlayIcon.setImageDrawable(null);
        AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayIcon.getBackground();
        animationDrawable.start();
    }
}
