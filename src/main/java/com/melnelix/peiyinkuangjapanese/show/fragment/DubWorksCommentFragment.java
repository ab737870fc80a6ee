/*
 * Shows a dubbing work someone was invited to review and lets the reviewer submit a score with
 * either a voice or a text comment. The work's details come from a JSON string passed in as an
 * argument and are parsed once the view is built. Voice comments are recorded by holding a button,
 * for at most 30 seconds. The file is uploaded and its returned URL is posted with the score,
 * while text comments are posted directly. The server reply comes back through the handler as
 * message 1, and a success closes the activity. The fields voicePath, recording, recordTouchHeld
 * and commentMode carry the state that the touch handler, the recording ticker and the submit path
 * share.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.show.model.VideoDetailInfo;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MeidaRecorderUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.VolumeProgressView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubCommentScoreSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.UploadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import network.ApiResponse;

/**
 * Acts as the click listener for its views and as the start and finish listener on the shared
 * music player, so the voice bubble animation follows playback.
 */
public class DubWorksCommentFragment extends BaseFragment implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {
	private View rootView;
	private LoadingMoreDialog2 loadingDialog;

	private NiceVideoPlayer videoPlayer;
	private TextView scoreText,videoNameText,invitationTimeText,acceptTimeText,titleText,voiceTimeText,recorderTimeText,
			changeModeButton,saveButton;
	private EditText reviewEditText;
	private FrameLayout coverLayout,voiceLayout,tipsLayout;
	private CircleImageView userAvatar;
	private ImageView videoCover,playVideoButton,voicePlayButton,removeVoiceButton,recordVoiceButton;
	private RelativeLayout voiceRecordPanel;
	private TextView tipsText;
	private VolumeProgressView leftVolumeView,rightVolumeView;
	private LinearLayout volumeLayout,voiceReviewLayout;

	private MusicPlayerUtil player;
	private MeidaRecorderUtil recorder;

	/**
	 * logId first comes from the arguments and is replaced by the parsed value in setData. An
	 * empty voicePath means no usable recording exists. score stays null until one is picked from
	 * the popup.
	 */
	private String logId,commentData,voicePath,score,commentText;
	/**
	 * Both values are in milliseconds from GlobalUtil.getCurrentTime, and recordLength is sent to
	 * the server as "length".
	 */
	private long recordStartTime,recordLength;
	private SimpleDateFormat timeFormat;
	/**
	 * Set only between startRecording and stopRecording, and it is what stops the 100 ms ticker
	 * from rescheduling itself.
	 */
	private boolean recording;
	/**
	 * Tracks whether the finger is still down, so a permission grant that arrives after release
	 * does not start a recording.
	 */
	private boolean recordTouchHeld;
	private VideoDetailInfo videoInfo;

	//点评模式，0为语音点评，1为文字点评，默认语音
	private int commentMode = 0;

	/**
	 * Posts in sendComment use 1 as the message code, so message 1 carries the response body in
	 * obj. Message 0 is the network failure case. The same handler also runs the recording ticker
	 * and the delayed input method opening.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					ToastUtil.showToast(R.string.network_error);
					showLoading(false,"");
					break;
				case 1:
					showLoading(false,"");
					handleCommentResult(msg.obj.toString());
					break;
			}
		}
	};



	/**
	 * data is the raw JSON response for the work, and setData parses it later.
	 */
	public static DubWorksCommentFragment newInstance(String logId, String data) {
		Bundle bundle = new Bundle();
		bundle.putString("logId", logId);
		bundle.putString("data",data);
		DubWorksCommentFragment fragment = new DubWorksCommentFragment ();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			logId = bundle.getString("logId");
			commentData = bundle.getString("data");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept, so when the view is recreated the same root is returned and
		// setup is not repeated.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_dub_works_comment, container, false);
			initView();
			bindClickListeners();
			setData();
		}
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindClickListeners() {
		saveButton.setOnClickListener(this);
		scoreText.setOnClickListener(this);
		removeVoiceButton.setOnClickListener(this);
		changeModeButton.setOnClickListener(this);
		reviewEditText.setOnClickListener(this);
		playVideoButton.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		// The listener returns true for every event, which consumes ACTION_DOWN and makes the
		// later MOVE, UP and CANCEL events arrive here.
		recordVoiceButton.setOnTouchListener((v, event) -> {
			//按下-手指按在屏幕上触摸时回调。
			//重点：一旦这个事件被消费，后面的move和up事件才会被调用
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					LogUtil.i("按下");
					recordTouchHeld = true;
					// Stops the parent from taking over the gesture while the button is held.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// The permission result is asynchronous, which is why onGranted checks
					// recordTouchHeld before it starts.
					PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
							.callback(new PermissionUtils.SimpleCallback() {
								@Override
								public void onGranted() {
									if (recordTouchHeld) {
										startRecording();
									}
								}

								@Override
								public void onDenied() {
									GeneralUtils.showToastDialog(getActivity(), "", GeneralUtils.getString(R.string.recording_without_permission), "取消", "去设置", (dialog, which) -> {
										jumpToSettings(dialog, which);
									});
								}

								private void jumpToSettings(DialogInterface dialog, int which) {
									PermissionUtils.jumpToSetting(getActivity());
								}
							}).request();
					break;
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				// UP and CANCEL both end the hold, and CANCEL arrives when the gesture is taken
				// away, for example by the parent.
				case MotionEvent.ACTION_UP:
					recordTouchHeld = false;
					v.getParent().requestDisallowInterceptTouchEvent(false);
					if (recording) {
						stopRecording();
					}
					LogUtil.i("放开");
					break;
				case MotionEvent.ACTION_CANCEL:
					LogUtil.i("取消事件，移动到别的地方去了");
					recordTouchHeld = false;
					v.getParent().requestDisallowInterceptTouchEvent(false);
					if (recording) {
						stopRecording();
					}
					break;
				default:
					break;
			}
			return true;
		});
	}

	private void initView() {
		videoPlayer = rootView.findViewById(R.id.nice_video_player);
		scoreText = rootView.findViewById(R.id.tv_dub_score);
		videoNameText = rootView.findViewById(R.id.tv_video_name);
		coverLayout = rootView.findViewById(R.id.fl_video_cover);
		invitationTimeText = rootView.findViewById(R.id.tv_invitation_time);
		acceptTimeText = rootView.findViewById(R.id.tv_accept_time);
		titleText = rootView.findViewById(R.id.tv_title);
		userAvatar = rootView.findViewById(R.id.iv_user_pic);
		videoCover = rootView.findViewById(R.id.iv_video_cover);
		playVideoButton = rootView.findViewById(R.id.iv_play_video);
		voicePlayButton = rootView.findViewById(R.id.iv_voice_play);
		voiceTimeText = rootView.findViewById(R.id.tv_voice_time);
		voiceLayout = rootView.findViewById(R.id.fl_voice);
		removeVoiceButton = rootView.findViewById(R.id.iv_remove_voice);
		voiceRecordPanel = rootView.findViewById(R.id.ll_voice);
		tipsText = rootView.findViewById(R.id.tv_tips);
		leftVolumeView = rootView.findViewById(R.id.vpv_left);
		recorderTimeText = rootView.findViewById(R.id.tv_recorder_time);
		rightVolumeView = rootView.findViewById(R.id.vpv_right);
		volumeLayout = rootView.findViewById(R.id.ll_volume);
		tipsLayout = rootView.findViewById(R.id.fl_tips);
		recordVoiceButton = rootView.findViewById(R.id.iv_record_voice);
		voiceReviewLayout = rootView.findViewById(R.id.ll_voice_review);
		reviewEditText = rootView.findViewById(R.id.edt_review_desc);
		changeModeButton = rootView.findViewById(R.id.tv_change_mode);
		saveButton = rootView.findViewById(R.id.tv_save);

		View videoLayout = rootView.findViewById(R.id.rl_video_p);

		rightVolumeView.setOrientation(1);
		leftVolumeView.setOrientation(3);

		voiceRecordPanel.setVisibility(View.GONE);
		// Height is (screen width minus 38dp) divided by 1.8 and truncated. On a 1080 px screen at
		// density 3, that is (1080 - 114) / 1.8 = 536.67, which becomes 536 px.
		int videoHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(),38))/1.8);
		LayoutUtils.setLayoutHeight(videoLayout, videoHeight);

	}

	private void setData() {
		// Without data the header fields keep their layout defaults and videoInfo stays null,
		// since it is only created below.
		if (TextUtils.isEmpty(commentData))return;
		ApiResponse data = new ApiResponse(commentData);
		// Only a success code fills in the header, and any other code leaves the view untouched.
		if (ApiResponse.CODE_SUCCESS.equals(data.getCode())){
			String headPicture = (String) data.get("headPicture","");
			String coverPath = (String) data.get("coverPath","");
			String videoName = (String) data.get("videoName","");
			String userName = (String) data.get("userName","");
			String commentStatus = (String) data.get("commentStatus","");
			String videoPath = (String) data.get("filePath","");
			String title = (String) data.get("title","");
			logId = (String) data.get("logId","");
			// The cast requires the stored value to be a Long. A missing value gives 0, and 0
			// hides that time row.
			long invitationTime = (long) data.get("createTime",0L);
			long acceptTime = (long) data.get("updateTime",0L);
			GlobalUtil.imageLoadRoundPic(userAvatar,"https://media.dubbing.example"+headPicture);
			GlobalUtil.imageLoad(videoCover,"https://media.dubbing.example"+coverPath);
			videoNameText.setText(videoName);
			titleText.setText(title);
			if (invitationTime != 0){
				String time2Str = DateUtil.long2Str(invitationTime,"yyyy年MM月dd日HH:mm");
				invitationTimeText.setText(String.format("邀请时间：%s",time2Str));
				invitationTimeText.setVisibility(View.VISIBLE);
			}else{
				invitationTimeText.setVisibility(View.GONE);
			}
			if (acceptTime != 0){
				// The server-supplied label is prefixed to the formatted time.
				String updateTimeName = (String) data.get("updateTimeName","");
				String time2Str = DateUtil.long2Str(acceptTime,"yyyy年MM月dd日HH:mm");
				acceptTimeText.setText(String.format("%s%s",updateTimeName,time2Str));
				acceptTimeText.setVisibility(View.VISIBLE);
			}else{
				acceptTimeText.setVisibility(View.GONE);
			}
			// The object is reused across calls. Only the name, cover path and video path are
			// filled, and the other fields are empty strings.
			if (videoInfo == null){
				videoInfo = new VideoDetailInfo("","",videoName,coverPath,"",videoPath,"","");
			}else{
				videoInfo.setVideoDetailInfo("","",videoName,coverPath,"",videoPath,"","");
			}
			playVideoButton.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_play_video:
				MyApplication.getInstance().requireLogin(getContext());
				// Video paths in the data are relative, so the media host prefix is prepended
				// here.
				String playVideoUrl = "https://media.dubbing.example"+videoInfo.getVideoPath();
				playVideo(playVideoUrl,videoInfo.getVideoName());
				break;
			case R.id.fl_voice:
				// The player is a shared instance that is fetched lazily, and its listeners are
				// attached only the first time.
				if (player == null) {
					player = MusicPlayerUtil.getInstance();
					player.setOnPlayStartListener(this);
					player.setOnPlayFinishListener(this);
				}
				// A tap while audio plays stops it and resets the animation and icon here.
				// Otherwise the video is paused first so the two sounds do not overlap, and the
				// recording plays from position 0.
				if (player.isPlaying()) {
					player.stop();
					AnimationDrawable voicePlayAnim = (AnimationDrawable) voicePlayButton.getBackground();
					voicePlayAnim.stop();
					voicePlayButton.setImageResource(R.mipmap.icon_dynamic_voice);
				}else{
					pauseVideo();
					player.initMediaPlayer(voicePath,0,false);
				}
				break;
			case R.id.iv_remove_voice:
				GeneralUtils.showToastDialog(getContext(), "", "确定删除当前录制的语音?", "再考虑一下", "确定",
						(dialog, which) -> {
							onConfirmDeleteVoice(dialog, which);
						});
				break;
			case R.id.tv_dub_score:
				DubCommentScoreSelectPopupWind scoreSelectPopupWind = new DubCommentScoreSelectPopupWind(getContext());
				scoreSelectPopupWind.setClickListener(score -> setScore(score));
				scoreSelectPopupWind.show(view);
				break;
			case R.id.tv_change_mode:
				toggleCommentMode();
				break;
			case R.id.edt_review_desc:
				showCommentDialog();
				break;
			case R.id.tv_save:
				confirmSubmit();
				break;
		}
	}

	/**
	 * Clearing voicePath makes a voice submit fail its empty check until a new recording is made,
	 * and the record button and hint come back.
	 */
	private void onConfirmDeleteVoice(DialogInterface dialog, int which) {
		dialog.dismiss();
		File file = new File(voicePath);
		if (file.exists()) {
			file.delete();
			LogUtil.i("删除音频");
		}
		voicePath = "";
		showRecordState(false);
		volumeLayout.setVisibility(View.GONE);
		tipsText.setVisibility(View.VISIBLE);
	}

	private void toggleCommentMode(){
		// Flips between 0 (voice) and 1 (text). The mode chooses the visible input here and the
		// branch taken in onSubmitConfirm and sendComment.
		commentMode = commentMode == 0 ? 1 : 0;
		if (commentMode == 0){
			voiceReviewLayout.setVisibility(View.VISIBLE);
			reviewEditText.setVisibility(View.GONE);
			changeModeButton.setText("切换为文字点评");
		}else{
			voiceReviewLayout.setVisibility(View.GONE);
			reviewEditText.setVisibility(View.VISIBLE);
			changeModeButton.setText("切换为语音点评");
		}
	}

	private void pauseVideo() {
		if (videoPlayer != null) videoPlayer.pause();
	}

	private void playVideo(String playVideoUrl,String name) {
		if (videoPlayer != null) {
			// Stops any voice playback so it does not overlap with the video.
			if (player != null && player.isPlaying()) player.stop();

			coverLayout.setVisibility(View.GONE);
			videoPlayer.setPlayerType(111);
			// The URL is rewritten through the application's proxy before it is handed to the
			// player.
			playVideoUrl = MyApplication.getProxy(MyApplication.getAppContext()).getProxyUrl(playVideoUrl, true);
			videoPlayer.setUp(playVideoUrl, null);

			TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
			controller.setTitle(name);
			controller.setDubbingPreView();
			videoPlayer.setController(controller);
			videoPlayer.start();
		}
	}

	/**
	 * The dialog is created lazily with a default title. A non-empty title replaces it and an
	 * empty one keeps whatever was last set. show is skipped if the dialog is already visible.
	 */
	private void showLoading(boolean isShow, String title){
		if (loadingDialog == null){
			loadingDialog = new LoadingMoreDialog2(getContext(),R.style.dialog);
			loadingDialog.setTitle("  处理中~  ");
		}
		if (isShow){
			if (!TextUtils.isEmpty(title))
				loadingDialog.setTitle(title);
			if (!loadingDialog.isShowing())
				loadingDialog.show();
		}else{
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the video whenever the fragment stops, so playback does not continue off screen.
		pauseVideo();
	}

	/**
	 * 切换录音完成面板与录音按钮的显示
	 */
	private void showRecordState(boolean isRecord){
		if (isRecord){
			voiceRecordPanel.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.GONE);
			recordVoiceButton.setVisibility(View.GONE);
		}else{
			voiceRecordPanel.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			recordVoiceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The record directory is created on the first use. Each recording gets a file named after its
	 * start time in milliseconds. Starting again overwrites voicePath but does not delete the
	 * earlier file, which is left for onDestroy to remove with the whole directory.
	 */
	private void startRecording() {
		if (recorder == null) {
			File file = new File(GlobalUtil.DYNAMIC_RECORD_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			recorder = MeidaRecorderUtil.getInstance();
		}
		pauseVideo();
		showRecordState(false);
		volumeLayout.setVisibility(View.VISIBLE);
		tipsText.setVisibility(View.GONE);
		recorderTimeText.setText("00:00");
		recording = true;

		recordStartTime = GlobalUtil.getCurrentTime();
		voicePath = GlobalUtil.DYNAMIC_RECORD_PATH + recordStartTime + ".mp3";
		recorder.startRecord(voicePath, "mp3");

		// Every 100 ms while recording is true, this updates both volume meters and the elapsed
		// mm:ss, then either stops the recording or schedules itself again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recording) {
					int volume = recorder.updateMicStatus();
					leftVolumeView.setVolume(volume);
					rightVolumeView.setVolume(volume);

					// The elapsed milliseconds are formatted as a Date. A whole-hour zone offset
					// leaves mm and ss unchanged, so 12,345 ms shows "00:12".
					if (timeFormat == null){
						timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
						// 时区
						timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
					}
					long currTime = GlobalUtil.getCurrentTime() - recordStartTime;
					recorderTimeText.setText(timeFormat.format(new Date(currTime)));

					//达到30秒停止录制
					if (currTime >= 30 * 1000) {
						stopRecording();
					} else {
						handler.postDelayed(this, 100);
					}
				}
			}
		}, 100);
	}

	/**
	 * The recorder is stopped only while recording is true. A second call, such as UP after the 30
	 * s auto-stop, only resets the meters and hint text.
	 */
	public void stopRecording() {
		if (recorder != null && recording) {
			recorder.stopRecord();
		}
		if (recording) {
			recording = false;

			recordLength = GlobalUtil.getCurrentTime() - recordStartTime;
			// A recording shorter than 500 ms, for example 300 ms, is deleted and voicePath is
			// cleared. The early return leaves the timer at "00:00" and keeps the record button
			// showing.
			if (recordLength < 500) {
				LogUtil.e("录制短");
				File file = new File(voicePath);
				if (file.exists()) {
					file.delete();
					LogUtil.e("删除音频");
				}
				voicePath = "";
				ToastUtil.showToast("录制时间过短，请重新录制!");
				recorderTimeText.setText("00:00");
				volumeLayout.setVisibility(View.GONE);
				tipsText.setVisibility(View.VISIBLE);
				leftVolumeView.setVolume(0);
				rightVolumeView.setVolume(0);
				return;
			}
			showRecordState(true);
			// Integer division already truncates, so 12,900 ms is shown as 12″.
			int time = Math.round(recordLength / 1000);
			voiceTimeText.setText(time + "″");
			ToastUtil.showToastCenter("\uD83D\uDE0B 语音录制完毕~");
		}
		volumeLayout.setVisibility(View.GONE);
		tipsText.setVisibility(View.VISIBLE);
		recorderTimeText.setText("长按录制语音");
		leftVolumeView.setVolume(0);
		rightVolumeView.setVolume(0);
	}

	/**
	 * The popup's score string is stored as given and sent unchanged in sendComment.
	 */
	private void setScore(String score) {
		this.score = score;
		scoreText.setText(String.format("%s分", score));
	}

	/**
	 * 点评提交确认
	 */
	public void confirmSubmit(){
		GeneralUtils.showToastDialog(getContext(), "", "确定提交当前点评?", "再编辑一下", "确定",
				(dialog, which) -> onSubmitConfirm(dialog, which));
	}

	/**
	 * Voice mode needs a recording and goes upload then post. Text mode needs non-empty trimmed
	 * text and posts straight away with an empty voice URL.
	 */
	private void onSubmitConfirm(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (commentMode == 0){
			//语音点评
			if (TextUtils.isEmpty(voicePath)){
				ToastUtil.showToast("语音点评不能空!");
				return;
			}
			uploadVoice();
		}else{
			//文字点评
			commentText = reviewEditText.getText().toString().trim();
			if (TextUtils.isEmpty(commentText)){
				ToastUtil.showToast("请输入点评（50字以内）");
				return;
			}
			showLoading(true, "  正在发表点评，请稍等...  ");
			sendComment("");
		}
	}

	@Override
	public void playStart(int position) {
		voicePlayButton.setImageDrawable(null);
		AnimationDrawable voicePlayAnim = (AnimationDrawable) voicePlayButton.getBackground();
		voicePlayAnim.start();
	}

	@Override
	public void playFinish(int position) {
		AnimationDrawable voicePlayAnim = (AnimationDrawable) voicePlayButton.getBackground();
		voicePlayAnim.stop();
		voicePlayButton.setImageResource(R.mipmap.icon_dynamic_voice);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		showLoading(false, "");
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
		if (player != null) {
			if (player.isPlaying()) player.stop();
			player.setOnPlayStartListener(null);
			player.setOnPlayFinishListener(null);
			player = null;
		}
		FileUtil.deleteDir(new File(GlobalUtil.DYNAMIC_RECORD_PATH));//删除本次录制的音频
		FileUtil.deleteFilesInDir(GlobalUtil.TEMP_PATH);//清除缓存

	}

	/**
	 * The dialog starts with the current text and a 50 character limit. It is not shown when it
	 * has no window. The keyboard is opened 200 ms after show through the handler.
	 */
	public void showCommentDialog(){
		CommentShowDialog.Builder builder = new CommentShowDialog.Builder(getContext());
		builder.setCanEmpty(true);
		builder.setBtnText("确定");
		builder.setReplay("点评","配音作品");
		builder.setReplyHintText("50字以内");
		builder.setOnClickListener((dialog,which) -> onReviewTextConfirm(builder, dialog, which));
		Dialog dialog = builder.Create();
		EditText et = builder.getEt();
		InputFilter[] filters = { new InputFilter.LengthFilter(50) };
		et.setFilters(filters);
		et.setText(reviewEditText.getText().toString().trim());
		Window window = dialog.getWindow();
		if (null == window) return;
		dialog.show();
		handler.postDelayed(builder::openInputMethod, 200);
	}

	/**
	 * Copies the dialog's text into the visible field, which is what onSubmitConfirm later reads.
	 */
	private void onReviewTextConfirm(CommentShowDialog.Builder builder, CommentShowDialog dialog, String which) {
		dialog.dismiss();
		reviewEditText.setText(builder.getText());
	}

	/**
	 * The loading dialog stays up through the upload and the post. A failed upload only dismisses
	 * it, with no message shown.
	 */
	private void uploadVoice(){
		showLoading(true, "  正在发表点评，请稍等...  ");
		HttpUtil.sendFileByOneToQCloud(new File(voicePath), new UploadCallback() {
			@Override
			public void onSuccess(String id, String url) {
				sendComment(url);
			}

			@Override
			public void onSuccess(List<UploadFileInfo> list) {
			}

			@Override
			public void onProgress(int progress, long totalLength, long currentLength) {

			}

			@Override
			public void onFail() {
				showLoading(false,"");
			}
		});
	}

	/**
	 * 评论
	 */
	private void sendComment(String commentVoice){
		try {
			ApiResponse params = new ApiResponse();
			params.put("token", SettingUtil.getUserToken());
			params.put("currentTime", GlobalUtil.getCurrentTime());
			params.put("logId",logId);
			params.put("score",score);
			if (commentMode == 0){
				//语音
				params.put("commentVoice",commentVoice);
				params.put("length",recordLength);
			}else{
				//文字
				params.put("commentText",commentText);
			}
			HttpUtil.sendPostEncode(params.toEncodedString(), "https://api.dubbing.example/api/app/v1/vshowRim/invitedCommentDub", handler, 1, getCurrTag());
		}catch (Exception e){
			e.printStackTrace();
			showLoading(false, "");
		}
	}

	/**
	 * 评论结果
	 */
	private void handleCommentResult(String json) {
		// Returns quietly if the fragment is no longer attached. Success finishes the host
		// activity, a login-required code opens the login popup anchored to the accept time row,
		// and any other code shows the server's message.
		if (getActivity() == null) return;
		ApiResponse data = new ApiResponse(json);
		if (ApiResponse.CODE_SUCCESS.equals(data.getCode())) {
			ToastUtil.showToast("点评发表成功!");
			getActivity().finish();
		} else if (ApiResponse.CODE_LOGIN_REQUIRED.equals(data.getCode())){
			new LoginPopupWindow(getContext()).show(acceptTimeText);
		}else {
			ToastUtil.showLongToast(data.getMessage());
		}
	}

}
