/*
 * Builds and sends a post made of images, an optional voice clip, text, a location and a chosen
 * dub. The steps are chained through network replies that all arrive at one Handler. Publishing
 * runs validateAndProcess, then compressImages, then uploadImages; the Handler turns the image
 * reply into a comma-joined imageUrl and either publishes at once or uploads the clip first. The
 * publish reply posts a DynamicEvent and closes the screen. A press-and-hold button in a popup
 * records the clip, and recordPath, recording and recordStartTime are shared by the touch handler,
 * the 100 ms refresh runnable and stopRecording. As shown, onCreate shows a notice and finishes at
 * once, and onDestroy stops recording and playback, drops queued messages and deletes the record,
 * photo and temp files.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.dynamic.adapter.DynamicPublicGridRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubShareInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GoogleLocationManager;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.MeidaRecorderUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.VolumeProgressView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubShareSelectPopupWind;

import network.ApiResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 动态发布页面
 */
@SuppressLint("WrongConstant")
public class DynamicPublicActivity extends BaseWhiteStatusActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish
{
    /**
     * Length of the last accepted recording in milliseconds; publishDynamic sends it as the voice
     * "length".
     */
    private long voiceLength;
    /**
     * Set by startRecording and cleared by stopRecording; the refresh runnable and the touch
     * handler check it, so each take is stopped only once.
     */
    private boolean recording;
    private TextView dubNameText;
    private ImageView locationIcon;
    private TextView locationText;
    private Switch locationSwitch;
    private String imageUrl;
    private String dubId;
    private double longitude;
    private double latitude;
    private String areaName;
    private SimpleDateFormat timeFormat;
    private MeidaRecorderUtil recorder;
    private MusicPlayerUtil musicPlayer;
    private VolumeProgressView leftVolumeView;
    private VolumeProgressView rightVolumeView;
    /**
     * Path of the current clip. An empty value makes the image-upload reply publish without a
     * voice upload.
     */
    private String recordPath;
    /**
     * recordPath as it was before the latest take began; stopRecording restores it when that take
     * is too short, so the earlier clip stays attached.
     */
    private String keptRecordPath;
    private long recordStartTime;
    private LoadingMoreDialog2 loadingDialog;
    private DynamicPublicGridRcvAdapter imageAdapter;
    private ImageView recordButton;
    /**
     * Receives every network reply, dispatched by the what code given to HttpUtil: 4 for the image
     * upload, 8 for the voice upload and 2 for the publish, while 0 is handled as a failed
     * request. It also runs the recording refresh runnable.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (!isFinishing())
                    {
                        ToastUtil.show(DynamicPublicActivity.this, "请求失败~");
                    }
                    showLoading(false, "");
                    break;
                case 4://图片处理
                    if (msg.obj != null)
                    {
                        ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode()))
                        {
                            List<Map<String, Object>> imgList = apiResponse.getList();
                            SpannableStringBuilder spanUtils = new SpanUtils().create();
                            for (int i = 0; i < imgList.size(); i++)
                            {
                                // Joins the returned filePath values with commas in reply order,
                                // so "a.jpg" and "b.jpg" become "a.jpg,b.jpg".
                                if (i != 0) spanUtils.append(",");
                                spanUtils.append((String) imgList.get(i).get("filePath"));
                            }
                            imageUrl = spanUtils.toString();

                            // recordPath is empty when no clip was kept or after
                            // showDeleteVoiceDialog cleared it, and then the voice upload is
                            // skipped.
                            if (TextUtils.isEmpty(recordPath))
                            {
                                publishDynamic("");
                            } else
                            {
                                uploadVoice();
                            }
                        } else
                        {
                            ToastUtil.show(DynamicPublicActivity.this, "发布失败，请稍候重试~");
                            showLoading(false, "");
                        }
                    }
                    break;
                case 2://发布动态
                    if (msg.obj != null)
                    {
                        ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode()))
                        {
                            ToastUtil.showToastCenter("☺ 发布成功~");
                            showLoading(false, "");
                            // Listeners on the default EventBus learn of the new post before this
                            // screen closes.
                            EventBus.getDefault().post(new DynamicEvent("dynamic.public"));
                            finish();
                        } else
                        {
                            ToastUtil.showToast("发布失败，请稍候重试~");
                            showLoading(false, "");
                        }
                    }
                    break;
                case 8://语音处理
                {
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());

                    if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode()))
                    {
                        // A missing filePath gives an empty voiceUrl, and publishDynamic then
                        // leaves out the voice field.
                        String voiceUrl = apiResponse.get("filePath") == null ? "" : apiResponse.get("filePath").toString();
                        publishDynamic(voiceUrl);
                    } else
                    {
                        ToastUtil.show(DynamicPublicActivity.this, "发布失败，请稍候重试~");
                        showLoading(false, "");
                    }
                    break;
                }
            }
        }
    };
    private PopupWindow recordPopup;
    private TextView recordTimeText;
    private TextView voiceTimeText;
    private View voiceView;
    private ImageView voicePlayButton;
    private EditText contentEdit;
    private GoogleLocationManager locationManager;
    /**
     * List that compressImages reads and counts against. pickedImages is kept equal to it and
     * handed to the grid adapter.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    ArrayList<ImageItem> pickedImages = null;
    private String coverUrl;
    /**
     * Controls both whether the place name is shown and whether location fields are sent; the
     * location row toggles it.
     */
    private boolean locationEnabled = false;

    /**
     * Starts this screen with the given images under the "dataList" extra; a null context does
     * nothing.
     */
    public static void launch(Context context, ArrayList<ImageItem> imageItems)
    {
        if (context == null)
        {
            return;
        }
        Intent intent = new Intent(context, DynamicPublicActivity.class);
        intent.putParcelableArrayListExtra("dataList",imageItems);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        // After super, the screen shows a notice and finishes at once, so no layout is set and no
        // view field is bound here.
        super.onCreate(savedInstance);
        ToastUtil.showToast("动态功能已下线！");
        finish();
    }

    private void validateAndProcess()
    {
        // At least one image is required; with none, only a toast is shown and nothing is sent.
        if (selectedImages.isEmpty())
        {
            ToastUtil.show(this, "\uD83D\uDE25 还没有添加照片~");
        } else
        {
            compressImages();
        }
    }

    /**
     * 压缩
     */
    @SuppressLint("CheckResult")
    private void compressImages()
    {
        // This dialog stays up until an error path or the publish reply calls showLoading(false,
        // "").
        showLoading(true, "  处理中~  ");
        List<String> paths = new ArrayList<>();
        for (ImageItem imageItem : selectedImages)
        {
            paths.add(imageItem.path);
        }

        final List<UploadFileInfo>  compressedList = new ArrayList<>();
        // Luban leaves files under the 150 KB ignoreBy threshold uncompressed; outputs go to the
        // temp directory that onDestroy empties.
        Luban.with(this).load(paths).ignoreBy(150).setTargetDir(getTempPath())
                .filter(new CompressionPredicate()
                {
                    @Override
                    public boolean apply(String path)
                    {
                        // Empty paths and GIF files, matched on a lower-cased name, are excluded
                        // from compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener()
                {
                    @Override
                    public void onStart()
                    {
                    }

                    @Override
                    public void onSuccess(File file)
                    {
                        LogUtil.i( "file:" + file.getAbsolutePath());
                        // Each file is registered for upload under the MD5 of its file name,
                        // paired with its absolute path.
                        compressedList.add(new UploadFileInfo(MD5Util.getStringMD5(file.getName()),file.getAbsolutePath()));
                        // The upload starts only when the number of successes equals the number of
                        // selected images. For example, three images upload after the third
                        // onSuccess, in arrival order.
                        if (compressedList.size() == selectedImages.size()){
                            uploadImages(compressedList);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // An error only hides the dialog; the success count then never reaches the
                        // target, so nothing is uploaded.
                        showLoading(false, "");
                    }
                }).launch();
    }

    /**
     * 压缩后缓存图片存放路径
     * @return 缓存路径
     */
    private String getTempPath()
    {
        String tempPath = GlobalUtil.TEMP_PATH;
        // The directory is created if needed before Luban writes into it.
        FileUtil.createOrExistsDir(tempPath);
        return tempPath;
    }

    /**
     * 录音弹窗
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecordPopup()
    {
        View popupView = View.inflate(this, R.layout.popupwind_dynamic_record, null);
        recordTimeText = popupView.findViewById(R.id.tv_recorder_time);
        recordButton = popupView.findViewById(R.id.iv_record_voice);
        leftVolumeView = popupView.findViewById(R.id.vpv_left);
        rightVolumeView = popupView.findViewById(R.id.vpv_right);
        rightVolumeView.setOrientation(1);
        leftVolumeView.setOrientation(3);
        // The popup spans the full width, and its height is half the display width; the final true
        // makes it focusable.
        recordPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getDisplayWidth(this) / 2, true);
        recordPopup.setAnimationStyle(R.style.popupstyle_bottom);
        recordPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//只设置背景才能消失
        recordPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Restores the full window opacity that showRecordPopup dimmed to 0.7.
                PopUpWindowUtil.setBackgroundAlpha(DynamicPublicActivity.this, 1.0F);
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN://按下
                        LogUtil.e("按下");
                        // Recording starts only if PermissionUtils reports the record permission.
                        // Code 333 matches the branch in onRequestPermissionsResult that explains
                        // a denial.
                        if (PermissionUtils.getRecordAudioPermission(DynamicPublicActivity.this, 333))
                        {
                            startRecording();
                        }
                        break;
                    case MotionEvent.ACTION_UP://放开
                        if (recording)
                        {
                            stopRecording();
                        }
                        LogUtil.e("放开");
                        break;
                    // UP and CANCEL both end the take, so dragging off the button still stops
                    // recording.
                    case MotionEvent.ACTION_CANCEL://取消事件，移动到别的地方去了
                        LogUtil.e("取消事件，移动到别的地方去了");
                        if (recording)
                        {
                            stopRecording();
                        }
                        break;
                }
                // Consuming every event keeps the gesture on this view, so the UP or CANCEL that
                // follows DOWN is delivered here.
                return true;
            }
        });
    }

    /**
     * 开启地理位置信息
     */
    @SuppressLint("MissingPermission")
    private void startLocation()
    {
        // The manager is created once and reused; its callback routes each result to
        // onLocationResult.
        if (locationManager == null)
        {
            locationManager = new GoogleLocationManager(this, address -> onLocationResult(address));
        }
        locationText.setText("正在获取位置信息...");
        locationManager.startLocal();

    }

    private void onLocationResult(Address result)
    {
        // A null address puts the row back in its off state and shows a toast.
        if (result == null)
        {
            showLocationFailed();
            ToastUtil.show("位置信息获取失败!");
        } else
        {
            applyAddress(result);
        }
    }

    /**
     * 开始录制语音
     */
    private void startRecording()
    {
        // The singleton recorder and the record directory are set up on the first take only.
        if (recorder == null)
        {
            File file = new File(GlobalUtil.DYNAMIC_RECORD_PATH);
            if (!file.exists())
            {
                file.mkdirs();
            }
            recorder = MeidaRecorderUtil.getInstance();
        }
        recording = true;
        recordStartTime = GlobalUtil.getCurrentTime();
        // Keeps the previous path, then names the new file after the start time in milliseconds
        // plus ".aac", so each take writes its own file.
        keptRecordPath = recordPath;
        recordPath = GlobalUtil.DYNAMIC_RECORD_PATH + recordStartTime + ".aac";
        recorder.startRecord(recordPath, "aac");
        // Clearing first lets the grow animation replace any shrink animation still applied.
        recordButton.clearAnimation();
        recordButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_anim_small_big_fillafter));
        // The runnable reposts itself every 100 ms while recording is true and stops once it turns
        // false; onDestroy removes any pending run.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (recording)
                {
                    int volumeProgress = recorder.updateMicStatus();
                    leftVolumeView.setVolume(volumeProgress);
                    rightVolumeView.setVolume(volumeProgress);
                    if (timeFormat == null)
                    {
                        // Elapsed milliseconds are formatted as a time of day; a whole-hour zone
                        // offset leaves minutes and seconds intact, so 65,000 ms shows "01:05".
                        timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
                        TimeZone timeZone = TimeZone.getTimeZone("ETC/GMT-8");
                        timeFormat.setTimeZone(timeZone);
                    }
                    recordTimeText.setText(timeFormat
                            .format(GlobalUtil.getCurrentTime() - recordStartTime));
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }


    private void uploadImages(List<UploadFileInfo> selectList)
    {
        //上传图片
        try
        {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserInfo(this).getUserToken());
            request.put("currentTime", System.currentTimeMillis());
            List<Map<String, Object>> fileList = new ArrayList<>();
            for (UploadFileInfo media : selectList)
            {
                Map<String, Object> map = new HashMap<>();
                map.put("fileUrl", "image.url.dynamic.big");    //上传文件路径
                map.put("fileName", media.getFileName());
                fileList.add(map);
            }
            request.putList(fileList);
            HttpUtil.sendFileEncodeByMore(request.toParams(), "https://api.app.example/api/app/apiFileUpload/batchUploadRePath", selectList, handler, 4, getRequestTag());
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e("Exception", e.toString());
            showLoading(false, "");
            ToastUtil.show(this, "处理失败~");
        }
    }

    private void uploadVoice()
    {
        //上传语音
        try
        {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserInfo(this).getUserToken());
            request.put("currentTime", System.currentTimeMillis());
            request.put("fileUrl", "voice.url.dynamic");
            HttpUtil.sendFileEncode(request.toParams(), "https://api.app.example/api/app/apiFileUpload/signUploadResultPath", new File(recordPath), handler, 8, getRequestTag());
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e("Exception", e.toString());
            showLoading(false, "");
            ToastUtil.show(this, "处理失败~");
        }
    }

    /**
     * 定位失败，隐藏位置信息
     */
    private void showLocationFailed()
    {
        // The hint text is always reset; the icon and switch change only if they were showing the
        // on state.
        locationText.setText("开启位置，结缘附近的人");
        if (locationEnabled)
        {
            locationEnabled = false;
            locationIcon.setImageResource(R.mipmap.icon_location_no_big);
            locationSwitch.setChecked(false);
        }
    }

    /**
     * 获取到位置信息，bind数据
     *
     * @param address ad
     */
    private void applyAddress(Address address)
    {
        // The coordinates and areaName are stored even while location is off, so turning it on
        // later reuses them without a new lookup.
        longitude = address.getLongitude();
        latitude = address.getLatitude();

        // Shows the place as "country·locality"; a missing part is left out.
        String country = address.getCountryName();
        String locality = address.getLocality();
        // For example, country "Japan" and locality "Osaka" give "Japan·Osaka".
        areaName = TextUtils.isEmpty(country) ? locality : TextUtils.isEmpty(locality) ? country : country + "·" + locality;
        if (locationEnabled)//如果打开可以显示
        {
            locationText.setText(areaName);

        } else
        {
            locationText.setText("开启位置，结缘附近的人");
        }
    }

    /**
     * 删除录音弹窗
     *
     * @param title                    标题
     * @param message                  提示
     * @param leftButtonText           左按钮文本
     * @param rightButtonText          右按钮文本
     */
    private void showDeleteVoiceDialog(String title, String message,
                                       String leftButtonText, String rightButtonText)
    {
        if (isFinishing())
        {
            return;
        }
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The left text labels the positive button, which deletes the clip file and empties
        // recordPath so publishing skips the voice upload; the right button only closes the
        // dialog.
        builder.setPositiveButton(leftButtonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                File recordFile = new File(recordPath);
                if (recordFile.exists())
                {
                    recordFile.delete();
                    LogUtil.e("删除音频");
                }
                recordPath = "";
                showVoiceView(false);
            }
        });
        builder.setNegativeButton(rightButtonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 权限弹窗
     *
     * @param content 内容
     */
    private void showPermissionDialog(String content)
    {
        if (isFinishing())
        {
            return;
        }
        // The dialog can't be cancelled, so the user must pick opening the app settings or cancel.
        DoubleChoiceDialog.Builder dialog = new DoubleChoiceDialog.Builder(this).setIsCancelable(false)
                .setMessage(content).setPositiveButton("去设置", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        PermissionUtils.jumpToSetting(DynamicPublicActivity.this);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * 显示加载中
     */
    private void showLoading(boolean isLoad, String title)
    {
        // Skipped while finishing, so no dialog is attached to a closing window.
        if (isFinishing())
        {
            return;
        }
        // The dialog is created once; a title is replaced only when a non-empty one is passed, so
        // showLoading(true, "") keeps the last title.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (isLoad)
        {
            if (!TextUtils.isEmpty(title))
            {
                loadingDialog.setTitle(title);
            }
            if (!loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
        } else
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示语音弹窗
     */
    private void showRecordPopup()
    {
        // Does nothing until initRecordPopup has built the popup; it anchors the popup to the
        // bottom and dims the window.
        if (recordPopup != null)
        {
            recordPopup.showAtLocation(contentEdit, Gravity.BOTTOM, 0, 0);
            PopUpWindowUtil.setBackgroundAlpha(DynamicPublicActivity.this, 0.7f);
        }
    }

    /**
     * 显示或关闭语音弹窗
     */
    private void toggleRecordPopup()
    {
        // The first call builds and then shows the popup; later calls switch it between shown and
        // dismissed.
        if (recordPopup == null)
        {
            initRecordPopup();
            showRecordPopup();
        } else
        {
            if (recordPopup.isShowing())
            {
                recordPopup.dismiss();
            } else
            {
                showRecordPopup();
            }
        }
    }

    /**
     * 开关录音试图
     *
     * @param visible 是否可见
     */
    private void showVoiceView(boolean visible)
    {
        // The ViewStub is inflated on the first call only; the remove and play areas are routed
        // through onClick.
        if (voiceView == null)
        {
            ViewStub voiceStub = findViewById(R.id.vs_voiceView);
            voiceView = voiceStub.inflate();
            voiceTimeText = voiceView.findViewById(R.id.tv_voice_time);
            voicePlayButton = voiceView.findViewById(R.id.iv_voice_play);
            ImageView removeButton = voiceView.findViewById(R.id.iv_remove_voice);
            FrameLayout playLayout = voiceView.findViewById(R.id.fl_voice);
            removeButton.setOnClickListener(this);
            playLayout.setOnClickListener(this);
        }
        if (visible)
        {
            voiceView.setVisibility(View.VISIBLE);
        } else
        {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * 发布
     */
    private void publishDynamic(String path)
    {
        // path is the uploaded voice URL, or empty when there is none. Only non-empty optional
        // fields are added, and the reply comes back as what 2 with 15000 passed as the timeout.
        showLoading(true, "  发布中~  ");
        try
        {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserInfo(this).getUserToken());
            request.put("currentTime", System.currentTimeMillis());
            request.put("image", imageUrl);

            if (!TextUtils.isEmpty(coverUrl))
            {
                // The cover URL is sent as a one-element list through putList.
                List<String> list = new ArrayList<>(1);
                list.add(coverUrl);
                request.putList(list);
            }
            if (!TextUtils.isEmpty(contentEdit.getText().toString()))
            {
                request.put("content", contentEdit.getText().toString());
            }
            // The area name and coordinates go together, and only when location is on and a place
            // name was found.
            if (locationEnabled)
            {
                if (!TextUtils.isEmpty(areaName))
                {
                    request.put("areaName", areaName);
                    request.put("longitude", longitude);
                    request.put("latitude", latitude);
                }
            }
            if (!TextUtils.isEmpty(dubId))
            {
                request.put("dubId", dubId);
            }
            if (!TextUtils.isEmpty(path))
            {
                // The clip is sent as JSON text such as {"path":"v.aac","length":3200} for a clip
                // of 3.2 seconds.
                Map<String, Object> map = new HashMap<>();
                map.put("path", path);
                map.put("length", voiceLength);
                String json = new Gson().toJson(map);
                request.put("voice", json);
            }
            String params = request.toParams();

            HttpUtil.sendPostEncodeNoCache(params, "https://api.app.example/api/app/v1/dynamic/dynamicPublish", handler, 2, 15000, getRequestTag());
        } catch (Exception e)
        {
            // An exception only hides the dialog; unlike the upload steps, no toast is shown.
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * 图片选择结果
     *
     * @param requestCode rq
     * @param resultCode  rs
     * @param data        data
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // With result 1004, request 100 replaces the selection and request 102 appends to it;
        // result 1005 with request 101 replaces it from "extra_image_items".
        if (resultCode == 1004)
        {
            if (data != null && requestCode == 100)
            {
                pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (pickedImages != null)
                {
                    selectedImages.clear();
                    selectedImages.addAll(pickedImages);
                    imageAdapter.setmData(pickedImages);
                    LogUtil.e(pickedImages.toString());
                }
            } else if (data != null && requestCode == 102)
            {
                ArrayList<ImageItem> newImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (newImages != null)
                {
                    selectedImages.addAll(newImages);
                    if (pickedImages == null)
                    {
                        pickedImages = new ArrayList<>();
                    }
                    // pickedImages is rebuilt from the full selectedImages, so the grid shows the
                    // old images together with the new ones.
                    pickedImages.clear();
                    pickedImages.addAll(selectedImages);
                    imageAdapter.setmData(pickedImages);
                }
            }
        } else if (resultCode == 1005 && data != null && requestCode == 101)
        {
            pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            if (pickedImages != null)
            {
                selectedImages.clear();
                selectedImages.addAll(pickedImages);
                LogUtil.e(pickedImages.toString());
                imageAdapter.setmData(pickedImages);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_show_record:
                toggleRecordPopup();
                break;
            case R.id.iv_remove_voice:
                showDeleteVoiceDialog("提示", "确定删除当前录制的语音?", "确定", "再考虑一下");
                break;
            case R.id.tv_dub:
                DubShareSelectPopupWind selectPopupWind = new DubShareSelectPopupWind(this,v);
                selectPopupWind.setSelectListener(new DubShareSelectPopupWind.OnItemSelectListener()
                {
                    @Override
                    public void onSelect(DubShareInfo item)
                    {
                        dubNameText.setText(item.getVideoName());
                        dubId = item.getDubId();
                        GeneralUtils.drawableRight(dubNameText, R.mipmap.icon_change_type);
                    }
                });
                selectPopupWind.show(v);
                break;
            case R.id.ll_location:
                // Turning location on shows the cached areaName, or starts a lookup when none is
                // cached yet.
                locationEnabled = !locationEnabled;
                if (locationEnabled)//开启
                {
                    locationIcon.setImageResource(R.mipmap.icon_location_big);
                    locationSwitch.setChecked(true);
                    if (TextUtils.isEmpty(areaName))
                    {
                        startLocation();
                    } else
                    {
                        locationText.setText(areaName);
                    }
                } else
                {
                    locationIcon.setImageResource(R.mipmap.icon_location_no_big);
                    locationSwitch.setChecked(false);
                    locationText.setText("开启位置，结缘附近的人");
                }
                break;
            case R.id.fl_voice://播放
                // The singleton player gets its listeners once; onDestroy detaches them.
                if (musicPlayer == null)
                {
                    musicPlayer = MusicPlayerUtil.getInstance();
                    musicPlayer.setOnPlayStartListener(this);
                    musicPlayer.setOnPlayFinishListener(this);
                }
                // A tap while playing stops playback and restores the icon; otherwise it plays
                // recordPath, and playStart starts the animation.
                if (musicPlayer.isPlaying())
                {
                    musicPlayer.stop();
                    ((AnimationDrawable) voicePlayButton.getBackground()).stop();
                    voicePlayButton.setImageResource(R.mipmap.icon_dynamic_voice);
                } else
                {
                    musicPlayer.initMediaPlayer(recordPath, 0, false);
                }
                break;
            case R.id.tv_public://发布
                // Playback is stopped before the publish chain begins.
                if (musicPlayer!=null)
                    musicPlayer.stop();

                validateAndProcess();
                break;
            default:
                break;
        }
    }

    /**
     * 返回权限回调，弹窗提醒
     *
     * @param requestCode  权限请求码
     * @param permissions  权限集合
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 222:
                // An empty result array is ignored. A refusal of the first permission opens the
                // settings dialog with the camera text for 222 or the recording text for 333.
                if (grantResults.length == 0)
                {
                    return;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    showPermissionDialog(getResources().getString(R.string.no_camera_permission));
                }
                break;
            case 333:
                if (grantResults.length == 0)
                {
                    return;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    showPermissionDialog(getResources().getString(R.string.recording_without_permission));
                }
                break;
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (locationManager != null)
        {
            locationManager.onDestroy();
            locationManager = null;
        }
        // A take still in progress is stopped before the record directory is deleted below.
        if (recorder != null && recording)
        {
            recorder.stopRecord();
        }
        recording = false;
        // Removes the refresh runnable and any reply still queued, so none of them touches views
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        if (musicPlayer != null)
        {
            musicPlayer.stop();
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayFinishListener(null);
            musicPlayer = null;
        }
        // Deletes every recording, the photo directory and the compressed outputs left in the temp
        // directory.
        FileUtil.deleteDir(new File(GlobalUtil.DYNAMIC_RECORD_PATH));
        FileUtil.deleteDir(new File(TakePhoto.picPhotoPathDir));
        FileUtil.deleteFilesInDir(GlobalUtil.TEMP_PATH);
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void playStart(int playPosition)
    {
        LogUtil.e("播放开始");
        // Clearing the foreground image lets the background AnimationDrawable show while it runs.
        voicePlayButton.setImageDrawable(null);
        ((AnimationDrawable) voicePlayButton.getBackground()).start();
    }

    @Override
    public void playFinish(int playPosition)
    {
        LogUtil.e("播放结束");
        ((AnimationDrawable) voicePlayButton.getBackground()).stop();
        // Stops the animation and puts the static icon back.
        voicePlayButton.setImageResource(R.mipmap.icon_dynamic_voice);
    }

    /**
     * 停止录音*/
    public void stopRecording()
    {
        // When called with no take in progress, it only resets the button animation, texts and
        // volume bars and toggles the popup.
        if (recorder != null && recording)
        {
            recorder.stopRecord();
        }
        recordButton.clearAnimation();
        recordButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_anim_big_small_fillafter));
        if (recording)
        {
            recording = false;
            long recordEndTime = GlobalUtil.getCurrentTime();
            long recordLength = recordEndTime - recordStartTime;
            // Recordings shorter than 500 ms are deleted and recordPath goes back to the take
            // kept before, if any. The early return skips toggleRecordPopup, so the popup stays
            // open for another try.
            if (recordLength < 500)
            {//小于0.5s
                LogUtil.e("录制短");
                File recordFile = new File(recordPath);
                if (recordFile.exists())
                {
                    recordFile.delete();
                    LogUtil.e("删除音频");
                }
                recordPath = keptRecordPath;
                ToastUtil.showToast("录制时间过短，请重新录制!");
                recordTimeText.setText("长按录制语音");
                leftVolumeView.setVolume(0);
                rightVolumeView.setVolume(0);
                return;
            }
            voiceLength = recordLength;
            // voiceLength/1000 is integer division, so the seconds are cut off before rounding:
            // 2,700 ms shows 2″.
            int second = Math.round(voiceLength / 1000);

            showVoiceView(true);
            voiceTimeText.setText(second + "″");
            ToastUtil.showToastCenter("\uD83D\uDE0B 语音录制完毕~");
        }
        recordTimeText.setText("长按录制语音");
        leftVolumeView.setVolume(0);
        rightVolumeView.setVolume(0);
        // When stopRecording is called from the touch handler, the popup is showing, so this
        // dismisses it.
        toggleRecordPopup();
    }

}
