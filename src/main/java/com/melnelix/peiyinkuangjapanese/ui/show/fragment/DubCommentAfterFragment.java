/*
 * Displays the outcome of a dub comment from a JSON string passed in through the fragment
 * arguments. It shows the cover, commenter, score, and either a text comment or a playable voice
 * comment, along with the reward state. onCreate reads the arguments, then onCreateView inflates
 * the view once and runs initView, setListener and setData in that order, because setData writes
 * into the views initView looks up. When the viewer is the video's creator and no reward exists
 * yet, they pick an amount from a horizontal list and confirm it. The POST response comes back
 * through the handler and updates the reward line. Voice playback goes through the shared
 * MusicPlayerUtil, whose start and finish callbacks drive the play-icon animation.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubCommentRewardIntegralAdapter;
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

import app.store.JsonStore;

/**
 * 配音评论填写评论后的结果界面
 */
public class DubCommentAfterFragment extends BaseFragment implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String LOG_ID = "logId";
    private static final String DATA = "data";
    /**
     * Message `what` code that HttpUtil uses to deliver the reward response to the handler,
     * telling it apart from code 0 (network error).
     */
    private static final int DUB_INTIVE_COMMENT_DEIGN = 0x001;
    /**
     * filePath, videoName and commentFilePath are filled by setData and later read by onClick for
     * video preview and voice playback. logId and data come from the arguments.
     */
    private String filePath, videoName, commentFilePath, data, logId;
    /**
     * Amount from the last reward request, kept so the success branch of setRewardResultData can
     * display it.
     */
    private String sentCount;
    private MusicPlayerUtil musicPlayerUtil;
    private View rootView;
    private FrameLayout fl_photo, fl_voice;
    private SelectableRoundedImageView iv_photo;
    private TextView tv_video_name, tv_title, tv_score, tv_voice_time, tv_comment_text, tv_comment_dub, tv_deign_count;
    private CircleImageView iv_user_pic;
    private ImageView iv_voice_play;
    private LinearLayout ll_reward;
    private RecyclerView rcv_integral;
    private DubCommentRewardIntegralAdapter integralAdapter;
    /**
     * Receives HTTP callbacks. `what` 0 shows a network-error toast, and the reward code passes
     * the response text on to setRewardResultData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case DUB_INTIVE_COMMENT_DEIGN:
                    setRewardResultData(message.obj.toString());
                default:
                    break;
            }
        }
    };

    private void initView() {
        iv_photo = rootView.findViewById(R.id.iv_photo);
        tv_video_name = rootView.findViewById(R.id.tv_video_name);
        fl_photo = rootView.findViewById(R.id.fl_photo);
        iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_score = rootView.findViewById(R.id.tv_score);
        iv_voice_play = rootView.findViewById(R.id.iv_voice_play);
        tv_voice_time = rootView.findViewById(R.id.tv_voice_time);
        fl_voice = rootView.findViewById(R.id.fl_voice);
        tv_comment_text = rootView.findViewById(R.id.tv_comment_text);
        rcv_integral = rootView.findViewById(R.id.rcv_integral);
        tv_comment_dub = rootView.findViewById(R.id.tv_comment_dub);
        ll_reward = rootView.findViewById(R.id.ll_reward);
        tv_deign_count = rootView.findViewById(R.id.tv_deign_count);
        // The cover frame's height follows the screen width minus a 38dp margin, divided by 1.8.
        // For example, on a 1080 px wide screen where dip2px returns 114, (1080 - 114) / 1.8 =
        // 536.67, which the int cast truncates to 536.
        int photoHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 38.0F)) / 1.8);
        LayoutUtils.setLayoutHeight(fl_photo, photoHeight);
    }

    public static DubCommentAfterFragment newInstance(String logId, String data) {
        DubCommentAfterFragment fragment = new DubCommentAfterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOG_ID, logId);
        bundle.putString(DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 发送打赏请求
     *
     * @param integralChecked 用户选择打赏积分的数量
     */
    private void sendRewardRequest(String integralChecked) {
        try {
            JsonStore jsonIn = new JsonStore();
            jsonIn.putPojo("token", SettingUtil.getUserToken());
            jsonIn.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonIn.putPojo("logId", logId);
            jsonIn.putPojo("count", integralChecked);
            // Stored before sending so the response handler can show how much was given without
            // reading it from the response.
            sentCount = integralChecked;
            ToastUtil.showToast("正在处理，请稍等...");
            // The response is posted to the handler with what = DUB_INTIVE_COMMENT_DEIGN. An
            // exception thrown while building or sending is only printed, and in that case no
            // message arrives.
            HttpUtil.sendPostEncode(jsonIn.toJson(), "https://api.app.example/api/app/v1/vshowRim/dubIntiveCommentDeign", handler, DUB_INTIVE_COMMENT_DEIGN, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // Does nothing unless the stored response code is code0000. In that case every view keeps
        // its layout defaults.
        JsonStore jsonOut = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonOut.getRtCode())) {
            String coverPath = (String) jsonOut.getPojoConverted("coverPath", "");
            String commentUserHeadPicture = (String) jsonOut.getPojoConverted("commentUserHeadPicture", "");
            String userName = (String) jsonOut.getPojoConverted("commentUserName", "");
            videoName = (String) jsonOut.getPojoConverted("videoName", "");
            filePath = (String) jsonOut.getPojoConverted("filePath", "");
            commentFilePath = (String) jsonOut.getPojoConverted("commentFilePath", "");
            String score = (String) jsonOut.getPojoConverted("score", "");
            String createId = (String) jsonOut.getPojoConverted("createId", "");
            String commentFilePathConverted = (String) jsonOut.getPojoConverted("commentFilePath", "");
            String deignCount = (String) jsonOut.getPojoConverted("deignCount", "");
            // Defaults to 1000 ms when the field is absent, so the duration label then reads 1″.
            long commentFileLength = (long) jsonOut.getPojoConverted("commentFileLength", 1000L);
            tv_title.setText(userName);
            tv_video_name.setText(videoName);
            tv_score.setText(score);
            // The length is in milliseconds and is rounded to whole seconds: 3500 ms shows as 4″.
            tv_voice_time.setText(Math.round(commentFileLength / 1000f) + "″");
            tv_voice_time.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoad(iv_photo, "https://media.app.example" + coverPath);
            GlobalUtil.imageLoadRoundPic(iv_user_pic, "https://media.app.example" + commentUserHeadPicture);
            // An empty voice path means a text comment: the text view is shown and the voice frame
            // hidden. Otherwise the voice frame becomes clickable to play the recording.
            if (TextUtils.isEmpty(commentFilePathConverted)) {
                String commentText = (String) jsonOut.getPojoConverted("commentText", "");
                tv_comment_text.setVisibility(View.VISIBLE);
                tv_comment_text.setText(commentText);
                fl_voice.setVisibility(View.GONE);
            } else {
                tv_comment_text.setVisibility(View.GONE);
                fl_voice.setVisibility(View.VISIBLE);
                fl_voice.setOnClickListener(this);
            }

            // 创建者且尚无打赏记录时，显示打赏列表
            boolean isCreator = createId.equals(SettingUtil.getUserId());
            // The reward picker appears only for the creator while deignCount is still empty. Once
            // any amount exists, the count line below is shown instead, worded for the creator or
            // for other viewers.
            if (isCreator && TextUtils.isEmpty(deignCount)) {
                setIntegralListAdapter();
                ll_reward.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(deignCount)) {
                if (isCreator) {
                    tv_deign_count.setText(String.format("您已打赏%s积分", deignCount));
                } else {
                    tv_deign_count.setText(String.format("已获得%s积分打赏", deignCount));
                }
                tv_deign_count.setVisibility(View.VISIBLE);
            } else {
                tv_deign_count.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置打赏积分列表
     */
    private void setIntegralListAdapter() {
        // Each entry of the string array becomes one map with the single key "count", and that
        // list is what the adapter displays.
        String[] integralCount = getResources().getStringArray(R.array.reward_integral_select);
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (String s : integralCount) {
            Map<String, Object> map = new HashMap<>();
            map.put("count", s);
            dataList.add(map);
        }
        // The adapter, layout manager and 14dp spacing decoration are set up only on the first
        // call. Later calls just swap the data, so the spacing decoration is never added twice.
        if (integralAdapter == null) {
            integralAdapter = new DubCommentRewardIntegralAdapter(getContext(), dataList);
            rcv_integral.setHasFixedSize(true);
            rcv_integral.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            rcv_integral.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(getContext(), 14), true));
            rcv_integral.setAdapter(integralAdapter);
        } else {
            integralAdapter.setmData(dataList);
        }
    }

    private void setListener() {
        fl_photo.setOnClickListener(this);
        tv_comment_dub.setOnClickListener(this);
    }

    /**
     * 处理打赏结果
     *
     * @param data 打赏结果
     */
    private void setRewardResultData(String data) {
        JsonStore jsonOut = new JsonStore(data);
        // code0000 hides the picker and shows the amount sent. code0003 opens the login window.
        // code0004 shows the server note in a dialog whose confirm button opens
        // MyIntegralActivity. Any other code shows the note as a long toast.
        if (JsonStore.code0000.equals(jsonOut.getRtCode())) {
            ToastUtil.showToast("打赏成功");
            ll_reward.setVisibility(View.GONE);
            // The amount shown here is the one sent with the request.
            tv_deign_count.setText(String.format("您已打赏%s积分", sentCount));
            tv_deign_count.setVisibility(View.VISIBLE);
        } else if (JsonStore.code0003.equals(jsonOut.getRtCode())) {
            // 账户出现问题 弹出登录窗口
            new LoginPopupWindow(getContext()).show(ll_reward);
        } else if (JsonStore.code0004.equals(jsonOut.getRtCode())) {
            GeneralUtils.showToastDialog(getContext(), "", jsonOut.getRtNote(), "取消", "获取积分", (dialog, which) -> {
                dialog.dismiss();
                MyIntegralActivity.start(getContext());
            });
        } else {
            ToastUtil.showLongToast(jsonOut.getRtNote());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_photo:
                VideoPreviewView previewView = new VideoPreviewView(getContext(), filePath, videoName);
                previewView.setBtnViewVisibility(View.GONE);
                previewView.initPlayView();
                previewView.startPreview(view);
                break;
            case R.id.fl_voice:
                // Ignores taps when setData found no voice path.
                if (TextUtils.isEmpty(commentFilePath)) {
                    return;
                }
                // The shared player is fetched and this fragment registered as its start and
                // finish listener only once, on the first voice tap.
                if (musicPlayerUtil == null) {
                    musicPlayerUtil = MusicPlayerUtil.getInstance();
                    musicPlayerUtil.setOnPlayStartListener(this);
                    musicPlayerUtil.setOnPlayFinishListener(this);
                }
                // Each tap toggles playback. A playing clip is stopped and the icon reset here,
                // because stopping does not go through playFinish in this code. Otherwise playback
                // starts from the full media URL, and playStart then starts the animation.
                if (musicPlayerUtil.isPlaying()) {
                    musicPlayerUtil.stop();
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
                    drawable.stop();
                    iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
                } else {
                    musicPlayerUtil.initMediaPlayer("https://media.app.example" + commentFilePath, 0, false);
                }
                break;
            case R.id.tv_comment_dub:
                // The adapter exists only when setIntegralListAdapter ran (creator without a prior
                // reward), so otherwise the button does nothing.
                if (integralAdapter == null) {
                    return;
                }
                // The amount is read before the dialog opens, so the confirmed value is exactly
                // what sendRewardRequest sends.
                String integralCount = integralAdapter.getIntegralCount();
                GeneralUtils.showToastDialog(getContext(), "", "确定打赏" + integralCount + "积分？", "取消", "确定", (dialog, which) -> {
                    dialog.dismiss();
                    sendRewardRequest(integralCount);
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logId and data stay null when the fragment was built without newInstance arguments.
        if (getArguments() != null) {
            logId = getArguments().getString(LOG_ID);
            data = getArguments().getString(DATA);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so on a later onCreateView the same view is returned and
        // setData does not run again for this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_comment_after, container, false);
            initView();
            setListener();
            setData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared player when the fragment is destroyed, as long as this fragment ever
        // obtained it.
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is only paused here, not stopped.
        if (musicPlayerUtil != null && musicPlayerUtil.isPlaying()) {
            musicPlayerUtil.pause();
        }
    }

    @Override
    public void playFinish(int duration) {
        // The voice icon's background must be an AnimationDrawable, or this cast fails. Stopping
        // it and restoring the static icon returns the button to its idle look.
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.stop();
        iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
    }

    @Override
    public void playStart(int duration) {
        // The foreground image is cleared so the animated background shows through while the clip
        // plays.
        iv_voice_play.setImageDrawable(null);
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.start();
    }
}
