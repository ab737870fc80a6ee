/*
 * Lets a user compose and publish a post made of photos, optional text, a label, a location, a
 * linked dub and an optional recorded voice clip, though onCreate shows a notice and closes the
 * screen right away. Publishing runs as a chain. compressPhoto shrinks the selected images with
 * Luban, and sendImg uploads them in one batch. The shared Handler receives each server reply by
 * message code and starts the next step: it uploads the voice file at path when one exists, then
 * calls submitData, whose successful reply posts a DynamicEvent and closes the screen. Fields
 * carry state between the steps: selImageList holds the photos, imgPaths the uploaded image paths,
 * path the current recording, and areaName with the coordinates the last location fix.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.UniversalImageDisplayer;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DynamicEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicLabelAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicPublicGridRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.GoogleLocationManager;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.MeidaRecorderUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.VolumeProgressView;
import com.melnelix.peiyinkuangjapanese.view.dialog.BottomKeyDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubShareSelectPopupWind;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import com.lzy.imagepicker.ImagePicker;

/**
 * 动态发布界面
 */
@SuppressLint("WrongConstant")
public class DynamicPublicActivity extends BaseWhiteStatusActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {

    /**
     * Request code for the gallery picker; onActivityResult matches it to replace the selected
     * photos with the picker's result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code for the preview-and-delete screen, whose result replaces the selection with the
     * items that remain.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Request code for taking a photo through the picker; its result is appended to the current
     * selection rather than replacing it.
     */
    public static final int REQUEST_CODE_TAKE = 102;
    /**
     * Message codes from here to ADD_DYNAMIC are passed to HttpUtil with the handler, and
     * handleMessage switches on them to tell the three server replies apart.
     */
    private static final int BATCH_UPLOAD_REPATH = 4;
    private static final int SIGN_UPLOAD_VOICE_PATH = 8;
    private static final int ADD_DYNAMIC = 2;//添加动态
    /**
     * Select limit set on the shared ImagePicker just before each picker launch, overriding the 9
     * set in initImagePicker.
     */
    private static final int maxImgCount = 4;//允许选择图片最大数
    private RecyclerView rcv_photo;
    private ImageView iv_location_state, iv_finish;
    private TextView tv_location_text;
    private DynamicPublicGridRcvAdapter gridRcvAdapter;
    private DynamicLabelAdapter labelAdapter;
    /**
     * The photos that will be compressed and uploaded; compressPhoto compares its size with the
     * number of compressed files to know when all are done.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    /**
     * Last list handed to or returned by the picker; it is passed back as "IMAGES" so the gallery
     * can show the current choice.
     */
    ArrayList<ImageItem> images = null;
    /**
     * hasLocation follows the location toggle. isRecorder is true only between the start and stop
     * of a recording, and the volume poll and stopRec both check it.
     */
    private boolean hasLocation = false, isRecorder;//是否开启了地址
    private ImageView iv_show_record, iv_record_voice, iv_voice_play;
    private LinearLayout ll_location;
    private Switch sh_location;
    private RecyclerView rcv_label;
    private EditText edt_input_content;
    private PopupWindow ppw_record;
    private TextView tv_recorder_time, tv_voice_time, tv_labelName;
    private TextView tv_public;
    private SimpleDateFormat formatter;
    /**
     * currTime is the recording start time; voiceTime is the length of the kept recording in
     * milliseconds, sent as the voice length.
     */
    private long currTime, voiceTime;
    private VolumeProgressView vpv_left, vpv_right;
    private TextView tv_dub;
    private MeidaRecorderUtil mRecorderUtil;
    /**
     * File of the current voice recording. An empty value means no voice, which the batch-upload
     * reply uses to skip the voice upload.
     */
    private String path;
    /**
     * Value of path before the latest recording began, restored when that recording is too short
     * to keep.
     */
    private String keptPath;
    private View voiceView;
    private MusicPlayerUtil musicPlayerUtil;
    private GoogleLocationManager locationManager;
    /**
     * Filled by setLocationData and sent only when the toggle is on and areaName is not empty.
     */
    private double longitude, latitude;//经纬度
    private String areaName;//地区名称
    /**
     * Comma-joined server paths of the uploaded images, built in the batch-upload reply and sent
     * by submitData.
     */
    private String imgPaths;//图片上传路径
    private String dynamicLabel;//动态标签信息
    private String dubId;//视频Id

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_DYNAMIC://添加动态
                    // A reply with no body leaves the loading dialog as it is.
                    if (msg.obj != null) {
                        JsonStore jData = new JsonStore(msg.obj.toString());
                        // Only the success code counts. The refresh event goes out before finish
                        // so other screens can reload the post list.
                        if (JsonStore.code0000.equals(jData.getRtCode())) {
                            ToastUtil.showToastCenter("☺ 发布成功~");
                            showLoadingDialog(false, "");
                            //发送刷新数据事件
                            EventBus.getDefault().post(new DynamicEvent("dynamic.public"));
                            finish();
                        } else {
                            ToastUtil.showToast("发布失败，请稍候重试~");
                            showLoadingDialog(false, "");
                        }
                    }
                    break;
                case SIGN_UPLOAD_VOICE_PATH://上传语音
                    // Reply to the voice upload; the returned filePath, or an empty string when
                    // absent, becomes the voice path in submitData.
                    JsonStore data3 = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(data3.getRtCode())) {
                        String filePath = "";
                        if (data3.getPojoValue("filePath") != null) {
                            filePath = data3.getPojoValue("filePath").toString();
                        }
                        submitData(filePath);
                    } else {
                        ToastUtil.show(DynamicPublicActivity.this, "发布失败，请稍候重试~");
                        showLoadingDialog(false, "");
                    }
                    break;
                case BATCH_UPLOAD_REPATH://批量上传
                    if (msg.obj != null) {
                        JsonStore data2 = new JsonStore(msg.obj.toString());
                        if (JsonStore.code0000.equals(data2.getRtCode())) {
                            // Each entry's filePath is joined with commas. For example, replies
                            // "a.jpg" then "b.jpg" give "a.jpg,b.jpg".
                            List<Map<String, String>> filePathList = (List<Map<String, String>>) data2.getOutList();
                            SpannableStringBuilder builder = new SpanUtils().create();

                            for (int i = 0; i < filePathList.size(); i++) {
                                if (i != 0)
                                    builder.append(",");
                                builder.append(filePathList.get(i).get("filePath"));
                            }
                            imgPaths = builder.toString();
                            // Without a recording the post is submitted at once. Otherwise the
                            // voice file is uploaded first, and its reply calls submitData.
                            if (TextUtils.isEmpty(path)) {
                                submitData("");
                            } else {
                                sendVoiceFile();
                            }
                        } else {
                            ToastUtil.show(DynamicPublicActivity.this, "发布失败，请稍候重试~");
                            showLoadingDialog(false, "");
                        }
                    }
                    break;
                // Code 0 is handled as a failed request; the toast is skipped while the screen is
                // finishing, but the dialog is still dismissed.
                case 0:
                    if (!isFinishing())
                        ToastUtil.show(DynamicPublicActivity.this, "请求失败~");
                    showLoadingDialog(false, "");
                    break;
            }
        }
    };

    /**
     * Opens the screen with no photos; a null context is ignored.
     */
    public static void start(Context context) {
        if (context == null) return;
        Intent starter = new Intent(context, DynamicPublicActivity.class);
        context.startActivity(starter);
    }

    /**
     * Opens the screen with photos chosen elsewhere; getIntentData reads the list back from the
     * "dataList" extra.
     */
    public static void start(Context context, ArrayList<ImageItem> dataList) {
        if (context == null) return;
        Intent starter = new Intent(context, DynamicPublicActivity.class);
        starter.putParcelableArrayListExtra("dataList", dataList);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen closes right after a notice, before any view or listener setup.
        super.onCreate(savedInstanceState);
        ToastUtil.showToast("动态功能已下线！");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client and player and clears the player's listeners, so no
        // callback reaches this finished screen. It then deletes the recorded voices, taken photos
        // and compressed temp files, and dismisses the loading dialog.
        super.onDestroy();
        if (locationManager != null) {
            locationManager.onDestroy();
            locationManager = null;
        }
        if (musicPlayerUtil != null) {
            musicPlayerUtil.stop();
            musicPlayerUtil.setOnPlayStartListener(null);
            musicPlayerUtil.setOnPlayFinishListener(null);
            musicPlayerUtil = null;
        }
        FileUtil.deleteDir(new File(GlobalUtil.DYNAMIC_RECORD_PATH));//删除录制的语音
        FileUtil.deleteDir(new File(TakePhoto.picPhotoPathDir));//删除当前路径的所有图片
        FileUtil.deleteFilesInDir(GlobalUtil.TEMP_PATH);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 监听权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is ignored. For the other cases only the first permission is
        // checked, and a denial opens the dialog that links to settings.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 222:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showDialog(getResources().getString(R.string.no_camera_permission));
                }
                break;
            // 333 is the same code passed when the record button requests audio permission.
            case 333:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showDialog(getResources().getString(R.string.recording_without_permission));
                }
                break;
        }
    }

    /**
     * 初始化选照片
     */
    private void initImagePicker() {
        // Configures the shared picker singleton for multi-select without camera or crop; the crop
        // sizes have no effect while crop is off.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(false);
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    private void initView() {
        iv_finish = findViewById(R.id.iv_finish);
        rcv_photo = findViewById(R.id.rcv_photo);
        iv_location_state = findViewById(R.id.iv_location_state);
        iv_show_record = findViewById(R.id.iv_show_record);
        tv_location_text = findViewById(R.id.tv_location_text);
        ll_location = findViewById(R.id.ll_location);
        sh_location = findViewById(R.id.sh_location);
        rcv_label = findViewById(R.id.rcv_label);
        edt_input_content = findViewById(R.id.edt_input_content);
        tv_labelName = findViewById(R.id.tv_labelName);
        tv_public = findViewById(R.id.tv_public);
        tv_dub = findViewById(R.id.tv_dub);

        /*列表高度 = （屏幕的宽度-29dp*2-9dp*4）/4*/
        ViewGroup.LayoutParams lp = rcv_photo.getLayoutParams();
        // Sizes the photo row as one square cell. For example, on a screen 1080 px wide at density
        // 3, (1080 - 87*2 - 27*4) / 4 = 798 / 4 = 199 px after integer division.
        lp.height = (DensityUtil.getDisplayWidth(this) - DensityUtil.dip2px(this, 29.0f) * 2 - DensityUtil.dip2px(this, 9.0f) * 4) / 4;
        rcv_photo.setLayoutParams(lp);
    }

    private void setGridRcvAdapter() {
        // The adapter shares selImageList. A click on the add cell opens the camera/gallery
        // chooser, and a click on a photo opens preview with a copy of the list, so deletions come
        // back only through onActivityResult.
        gridRcvAdapter = new DynamicPublicGridRcvAdapter(this, selImageList);
        gridRcvAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                showChangePhotoDialog();
            }
        });
        gridRcvAdapter.setPreviewListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ArrayList<ImageItem> dataList = new ArrayList<>(selImageList);
                Intent intent = new Intent(DynamicPublicActivity.this, ImagePreviewDelActivity.class);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_image_items", dataList);
                intent.putExtra("isOrigin", false);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }
        });
        // Four columns, matching the divisor used for the row height in initView.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        mGridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        rcv_photo.setLayoutManager(mGridLayoutManager);
        rcv_photo.setAdapter(gridRcvAdapter);
    }

    /**
     * 设置标签数据
     */
    private void setLabelList() {
        // Builds three fixed labels. The one named "自定义" opens a popup for a custom label instead
        // of being used directly.
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> temp = new HashMap<>();
        temp.put("labelName", "心情随想");
        temp.put("labelId", "1");
        data.add(temp);
        temp = new HashMap<>();
        temp.put("labelName", "生活点滴");
        temp.put("labelId", "2");
        data.add(temp);
        temp = new HashMap<>();
        temp.put("labelName", "自定义");
        temp.put("labelId", "3");
        data.add(temp);
        // Only the first call creates the adapter and layout manager; later calls just replace its
        // data.
        if (labelAdapter == null) {
            labelAdapter = new DynamicLabelAdapter(this, data);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rcv_label.setLayoutManager(layoutManager);
            rcv_label.setAdapter(labelAdapter);
            labelAdapter.setClickListener(new com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnClickListener() {
                @Override
                public void click(String text) {
                    if ("自定义".equals(text)) {//进入自定义模式
                        showModifyLablePopup();
                    } else {//直接替换数据
                        setLabelName(text);
                    }
                }
            });
        } else {
            labelAdapter.setmData(data);
        }
    }

    /**
     * 设置标签
     */
    private void setLabelName(String label) {
        // Shows the label wrapped in hashes, for example "#生活点滴#", and keeps the bare text for
        // submitData.
        tv_labelName.setText(String.format("#%s#", label));
        dynamicLabel = label;
        tv_labelName.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        iv_finish.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        iv_show_record.setOnClickListener(this);
        tv_public.setOnClickListener(this);
        tv_dub.setOnClickListener(this);
    }

    private void getIntentData() {
        // Copies the photos passed in by start(Context, ArrayList) into the selection; images
        // keeps the same list for the picker.
        if (getIntent().hasExtra("dataList")) {
            images = getIntent().getParcelableArrayListExtra("dataList");
            if (images != null) {
                selImageList.addAll(images);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.ll_location:
                // Each tap flips the toggle. Turning it on reuses a name already found, and looks
                // the location up only when none is cached yet.
                hasLocation = !hasLocation;
                if (hasLocation) {
                    iv_location_state.setImageResource(R.mipmap.icon_location_big);
                    sh_location.setChecked(true);
                    if (TextUtils.isEmpty(areaName)) {
                        initLocation();
                    } else {
                        tv_location_text.setText(areaName);
                    }
                } else {
                    iv_location_state.setImageResource(R.mipmap.icon_location_no_big);
                    sh_location.setChecked(false);
                    tv_location_text.setText("开启位置，结缘附近的人");
                }
                break;
            case R.id.iv_show_record:
                showRecordView();
                break;
            case R.id.tv_public:
                // Stops any voice playback before publishing starts.
                if (musicPlayerUtil != null)
                    musicPlayerUtil.stop();
                checkData();
                break;
            case R.id.tv_dub:
                // Lets the user link one of their dubs; the chosen dub's id goes into submitData
                // as dubId.
                DubShareSelectPopupWind selectWindow = new DubShareSelectPopupWind(this, v);
                selectWindow.setSelectListener(new DubShareSelectPopupWind.OnItemSelectListener() {
                    @Override
                    public void onSelect(DubShareInfo dubShareInfo) {
                        tv_dub.setText(dubShareInfo.getVideoName());
                        dubId = dubShareInfo.getDubId();
                        GeneralUtils.drawableRight(tv_dub, R.mipmap.icon_change_type);
                    }
                });
                selectWindow.show(v);
                break;
            case R.id.iv_remove_voice:
                // The positive button of this dialog deletes the recording and clears path.
                showCustomDialog("提示", "确定删除当前录制的语音?", "确定", "再考虑一下");
                break;
            case R.id.fl_voice:
                // The player singleton is fetched and this screen registered as its start/finish
                // listener on the first tap only. Later taps toggle between stopping, with the
                // animation reset here, and playing path from the start.
                if (musicPlayerUtil == null) {
                    musicPlayerUtil = MusicPlayerUtil.getInstance();
                    musicPlayerUtil.setOnPlayStartListener(this);
                    musicPlayerUtil.setOnPlayFinishListener(this);
                }
                if (musicPlayerUtil.isPlaying()) {
                    musicPlayerUtil.stop();
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
                    drawable.stop();
                    iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
                } else {
                    musicPlayerUtil.initMediaPlayer(path, 0, false);
                }
                break;
        }
    }

    private void checkData() {

        // A post needs at least one photo; with none the chain never starts.
        if (selImageList.isEmpty()) {
            ToastUtil.show(DynamicPublicActivity.this, "\uD83D\uDE25 还没有添加照片~");
        } else
            compressPhoto();
    }


    /**
     * 压缩图片
     */
    private void compressPhoto() {
        // Paths are collected in selection order, and the dialog stays up until the chain ends or
        // fails.
        showLoadingDialog(true, "  处理中~  ");
        final List<String> imgs = new ArrayList<>();
        for (ImageItem item : selImageList) {
            imgs.add(item.path);
        }

        final List<UploadFileInfo> files = new ArrayList<>();
        // ignoreBy(150) leaves images under 150 KB uncompressed, and the filter returns false for
        // empty paths and .gif files. Output goes to the temp directory that onDestroy empties.
        Luban.with(this)
                .load(imgs)
                .ignoreBy(150)
                .setTargetDir(getPath())  // 缓存压缩图片路径
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtil.i("file:" + file.getAbsolutePath());
                        // onSuccess runs once per image, so files fills in completion order. The
                        // upload starts when its count reaches the number of selected photos. Each
                        // entry is named by the MD5 of the file name, and sendImg uses that name
                        // again.
                        files.add(new UploadFileInfo(MD5Util.getStringMD5(file.getName()), file.getAbsolutePath()));
                        if (files.size() == selImageList.size())
                            sendImg(files);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error the count never reaches the selection size, so no upload
                        // is sent; only the dialog is dismissed.
                        showLoadingDialog(false, "");
                    }
                }).launch();
    }

    //压缩图片存放目录
    private String getPath() {
        // Creates the temp directory if needed so Luban can write into it.
        String path = GlobalUtil.TEMP_PATH;
        FileUtil.createOrExistsDir(path);
        return path;
    }

    private void sendImg(List<UploadFileInfo> imgs) {
        try {
            JsonStore jData = new JsonStore();
            jData.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            jData.putPojo("currentTime", System.currentTimeMillis());

            // One entry per file, with the same fixed fileUrl type and the fileName that also
            // labels the file part, so each part can be matched to its entry.
            List<Map<String, String>> images = new ArrayList<>();
            for (UploadFileInfo s : imgs) {
                Map<String, String> userImage = new HashMap<>();
                userImage.put("fileUrl", "image.url.dynamic.big");
                userImage.put("fileName", s.getFileName());
                images.add(userImage);
            }

            jData.putList(images);
            String params = jData.toJson();
            String url = "https://api.dubapp.example/api/app/apiFileUpload/batchUploadRePath";
            // Sends the JSON and all files in one request; the reply comes back to the handler as
            // BATCH_UPLOAD_REPATH.
            HttpUtil.sendFileEncodeByMore(params, url, imgs,
                    handler, BATCH_UPLOAD_REPATH, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Exception", e.toString());
            showLoadingDialog(false, "");
            ToastUtil.show(this, "处理失败~");
        }

    }

    /**
     * 提交动态内容
     */
    private void submitData(String soundUrl) {
        // Builds the post from the screen's state: each optional field is added only when it has a
        // value, so an empty label, text, location or dub is left out of the request.
        showLoadingDialog(true, "  发布中~  ");
        try {
            JsonStore jData = new JsonStore();
            jData.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            jData.putPojo("currentTime", System.currentTimeMillis());

            jData.putPojo("image", imgPaths);
            if (!TextUtils.isEmpty(dynamicLabel)) {
                List<String> labelList = new ArrayList<>(1);
                labelList.add(dynamicLabel);
                jData.putList(labelList);
            }
            if (!TextUtils.isEmpty(edt_input_content.getText().toString()))
                jData.putPojo("content", edt_input_content.getText().toString());
            // Location is sent only when the toggle is on and a name was found, so coordinates
            // from a failed or switched-off lookup stay out.
            if (hasLocation && !TextUtils.isEmpty(areaName)) {
                jData.putPojo("areaName", areaName);
                jData.putPojo("longitude", longitude);
                jData.putPojo("latitude", latitude);
            }
            if (!TextUtils.isEmpty(dubId))
                jData.putPojo("dubId", dubId);
            // The voice goes as a JSON string holding the uploaded path and voiceTime in
            // milliseconds.
            if (!TextUtils.isEmpty(soundUrl)) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", soundUrl);
                map.put("length", voiceTime);
                jData.putPojo("voice", new Gson().toJson(map));
            }
            String params = jData.toJson();
            String url = "https://api.dubapp.example/api/app/v1/dynamic/dynamicPublish";
            // 15 * 1000 gives a 15000 ms timeout; the reply arrives as ADD_DYNAMIC.
            HttpUtil.sendPostEncodeNoCache(params, url, handler, ADD_DYNAMIC, 15 * 1000, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * 上传录制的语音
     */
    private void sendVoiceFile() {
        try {
            JsonStore jData = new JsonStore();
            jData.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            jData.putPojo("currentTime", System.currentTimeMillis());
            // Uploads the single file at path; the reply arrives as SIGN_UPLOAD_VOICE_PATH,
            // carrying the server filePath for submitData.
            jData.putPojo("fileUrl", "voice.url.dynamic");
            String params = jData.toJson();
            String url = "https://api.dubapp.example/api/app/apiFileUpload/signUploadResultPath";
            HttpUtil.sendFileEncode(params, url, new File(path),
                    handler, SIGN_UPLOAD_VOICE_PATH, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Exception", e.toString());
            showLoadingDialog(false, "");
            ToastUtil.show(this, "处理失败~");
        }
    }

    /**
     * Single loading dialog shared by every publish step, created on first use.
     */
    private LoadingMoreDialog2 dialog;

    /**
     * 加载中样式
     *
     * @param isShow 是否显示
     * @param title  标题
     */
    private void showLoadingDialog(boolean isShow, String title) {
        // Does nothing while finishing. An empty title keeps the previous text, and show is
        // skipped when the dialog is already visible.
        if (isFinishing()) return;
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(title))
                dialog.setTitle(title);
            if (!dialog.isShowing()) dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * 选择系统相机拍照、相册
     */
    private void showChangePhotoDialog() {
        // Offers gallery or camera; both go through the picker's grid screen with the limit reset
        // to maxImgCount.
        if (isFinishing()) return;
        BottomKeyDialog.Builder builder = new BottomKeyDialog.Builder(this);
        builder.setChooseButtonOnClickListner(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ImagePicker.getInstance().setSelectLimit(maxImgCount);
                Intent intent = new Intent(DynamicPublicActivity.this, ImageGridActivity.class);
                // The gallery gets the current images list so the earlier choice is shown; its
                // result later replaces the whole selection.
                intent.putExtra("IMAGES", images);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });
        builder.setTakePhotoButtonOnClickListner(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ImagePicker.getInstance().setSelectLimit(maxImgCount);
                Intent intent = new Intent(DynamicPublicActivity.this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE);
            }
        });

        Dialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A width of -1 is MATCH_PARENT, so the bottom dialog spans the screen.
        lp.width = -1;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pick results use RESULT_CODE_ITEMS. Gallery results replace the selection, while
        // camera results are added to it and images is rebuilt to mirror selImageList.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    gridRcvAdapter.setmData(images);
                    LogUtil.e(images.toString());
                }
            } else if (data != null && requestCode == REQUEST_CODE_TAKE) {
                ArrayList<ImageItem> cameraList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (cameraList != null) {
                    selImageList.addAll(cameraList);
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    images.clear();
                    images.addAll(selImageList);
                    gridRcvAdapter.setmData(images);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    LogUtil.e(images.toString());
                    gridRcvAdapter.setmData(images);
                }
            }
        }
    }

    /**
     * 初始化定位
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {
        // The location client is created once and reused on later toggles; a null address from it
        // is handled as a failed lookup.
        if (locationManager == null) {
            locationManager = new GoogleLocationManager(this, new GoogleLocationManager.OnLocationListener() {
                @Override
                public void setLocation(Address address) {
                    if (address == null) {
                        setFailLocation();
                        ToastUtil.show("位置信息获取失败!");
                        return;
                    }
                    setLocationData(address);
                }
            });
        }
        tv_location_text.setText("正在获取位置信息...");
        locationManager.startLocal();
    }

    /*
     * 定位成功之后设置数据
     * */
    private void setLocationData(Address address) {
        // Coordinates and name are cached even when the toggle was switched off during the lookup,
        // so turning it on again reuses them without a new lookup.
        longitude = address.getLongitude();
        latitude = address.getLatitude();
        // The name is built as country·locality. Either part may be missing from the Address, and
        // a missing part is left out.
        String country = address.getCountryName();
        String locality = address.getLocality();
        areaName = TextUtils.isEmpty(country) ? locality : TextUtils.isEmpty(locality) ? country : country + "·" + locality;
        if (hasLocation) tv_location_text.setText(areaName);
        else tv_location_text.setText("开启位置，结缘附近的人");
    }

    /*
     * 定位失败之后设置数据
     * */
    private void setFailLocation() {
        // Resets the text and, if the toggle was on, turns it off so a failed lookup never leaves
        // location enabled.
        tv_location_text.setText("开启位置，结缘附近的人");
        if (hasLocation) {
            hasLocation = false;
            iv_location_state.setImageResource(R.mipmap.icon_location_no_big);
            sh_location.setChecked(false);
        }
    }

    /**
     * 提示信息
     *
     * @param value 提示内容
     */
    private void showDialog(String value) {
        // Non-cancelable prompt after a denied permission; the positive button opens the app's
        // settings page.
        if (isFinishing()) return;
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setIsCancelable(false);
        builder.setMessage(value);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionUtils.jumpToSetting(DynamicPublicActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 修改标签名称
     */
    public void showModifyLablePopup() {
        View popLayout = View.inflate(this, R.layout.popup_edt_lable, null);

        // Focusable popup for typing a custom label. A background drawable is set, which
        // PopupWindow needs on older platform versions before outside touches dismiss it.
        final PopupWindow edtLablePopup = new PopupWindow(popLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        edtLablePopup.setAnimationStyle(R.style.popupstyle_bottom);
        // 设置PopupWindow是否能响应外部点击事件
        edtLablePopup.setOutsideTouchable(true);
        // 设置PopupWindow是否能响应点击事件
        edtLablePopup.setFocusable(true);
        BitmapDrawable dw = new BitmapDrawable();
        edtLablePopup.setBackgroundDrawable(dw);
        edtLablePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        edtLablePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        edtLablePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(DynamicPublicActivity.this, 1.0f);
            }
        });

        edtLablePopup.showAtLocation(rcv_label, Gravity.BOTTOM, 0, 0);
        // Dims the screen while the popup is open; the dismiss listener above puts the alpha back
        // to 1.0.
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);

        final TextView tv_confirm = popLayout.findViewById(R.id.tv_confirm);
        final EditText et = popLayout.findViewById(R.id.et);
        et.setFocusable(true);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while the field has text, so the empty-label toast below
                // is a fallback.
                if (s.length() == 0) {
                    tv_confirm.setSelected(false);
                    tv_confirm.setEnabled(false);
                } else {
                    tv_confirm.setSelected(true);
                    tv_confirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        popLayout.findViewById(R.id.ll_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput();
                et.requestFocus();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelName = et.getText().toString();
                //显示,替换标签
                if (!TextUtils.isEmpty(labelName)) {
                    // The custom text replaces the label. The popup is dismissed whether or not a
                    // label was set.
                    setLabelName(labelName);
                } else {
                    ToastUtil.show(DynamicPublicActivity.this, "写点什么吧~");
                }
                //销毁popup
                edtLablePopup.dismiss();
            }
        });

        // The keyboard is raised as the popup opens, and tapping the popup's body raises it again.
        showSoftInput();
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }

    /**
     * 唤起软键盘
     */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // toggleSoftInput flips the keyboard, so a call while it is already showing hides it.
        imm.toggleSoftInput(300, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*
     * 显示隐藏录音界面
     * */
    private void showRecordView() {
        // The popup is built on the first call, and later calls toggle it between shown and
        // dismissed.
        if (ppw_record == null) {
            getRecordPopupWind();
            showRecordPopupWind();
        } else if (ppw_record.isShowing())
            ppw_record.dismiss();
        else
            showRecordPopupWind();
    }

    /*
     * 录音视图
     * */
    private void getRecordPopupWind() {
        View view = View.inflate(this, R.layout.popupwind_dynamic_record, null);

        tv_recorder_time = view.findViewById(R.id.tv_recorder_time);

        iv_record_voice = view.findViewById(R.id.iv_record_voice);
        vpv_left = view.findViewById(R.id.vpv_left);
        vpv_right = view.findViewById(R.id.vpv_right);
        vpv_right.setOrientation(1);
        vpv_left.setOrientation(3);

        // Full width, with a height of half the screen width.
        ppw_record = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getDisplayWidth(this) / 2,
                true);

        ppw_record.setAnimationStyle(R.style.popupstyle_bottom);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        ppw_record.setBackgroundDrawable(dw);

        ppw_record.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(DynamicPublicActivity.this, 1.0f);
            }
        });

        // Press-and-hold recording: down starts it only if audio permission is granted, and up or
        // cancel stops it if it started. Returning true consumes the down event so the matching up
        // or cancel still arrives here.
        iv_record_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e("按下");
                        if (PermissionUtils.getRecordAudioPermission(DynamicPublicActivity.this, 333))
                            recorderVoice();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isRecorder)
                            stopRec();
                        LogUtil.e("放开");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.e("取消事件，移动到别的地方去了");
                        if (isRecorder)
                            stopRec();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }


    private void showRecordPopupWind() {
        if (ppw_record != null) {
            ppw_record.showAtLocation(edt_input_content, Gravity.BOTTOM, 0, 0);
            PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        }
    }

    /*创建录音文件*/
    private void recorderVoice() {
        // The recorder singleton and record directory are set up on first use.
        if (mRecorderUtil == null) {
            File file = new File(GlobalUtil.DYNAMIC_RECORD_PATH);
            if (!file.exists())
                file.mkdirs();
            mRecorderUtil = MeidaRecorderUtil.getInstance();
        }
        isRecorder = true;
        currTime = GlobalUtil.getCurrentTime();
        // Saves the previous recording's path so a too-short take can fall back to it. Each new
        // file is named by its start time.
        keptPath = path;
        path = GlobalUtil.DYNAMIC_RECORD_PATH + currTime + ".aac";

        mRecorderUtil.startRecord(path, "aac");

        iv_record_voice.clearAnimation();
        iv_record_voice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_anim_small_big_fillafter));
        // Polls every 100 ms while recording to update both volume bars and the elapsed time, and
        // stops reposting once isRecorder turns false. The time shows as mm:ss, for example 65000
        // ms as "01:05"; it wraps past an hour because no hour field is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRecorder) {
                    int db = mRecorderUtil.updateMicStatus();
                    vpv_left.setVolume(db);
                    vpv_right.setVolume(db);
                    if (formatter == null) {
                        formatter = new SimpleDateFormat("mm:ss", Locale.CHINESE);
                        formatter.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
                    }
                    tv_recorder_time.setText(formatter.format(GlobalUtil.getCurrentTime() - currTime));
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }


    public void stopRec() {
        // The recorder is stopped only if a recording is running, but the shrink animation plays
        // on every release.
        if (mRecorderUtil != null && isRecorder)
            mRecorderUtil.stopRecord();
        iv_record_voice.clearAnimation();
        iv_record_voice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_anim_big_small_fillafter));
        if (isRecorder) {
            isRecorder = false;
            long recordTime = GlobalUtil.getCurrentTime() - currTime;
            // Recordings under 500 ms are discarded. The file is deleted and path goes back to
            // the recording kept before, if any. The early return also skips showRecordView,
            // so the recording popup stays open for another try.
            if (recordTime < 500) {
                LogUtil.e("录制短");
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    LogUtil.e("删除音频");
                }
                path = keptPath;
                ToastUtil.showToast("录制时间过短，请重新录制!");
                tv_recorder_time.setText("长按录制语音");
                vpv_left.setVolume(0);
                vpv_right.setVolume(0);
                return;
            }
            // A kept recording replaces the earlier one; voiceTime in milliseconds becomes the
            // length sent with the post.
            voiceTime = recordTime;
            // voiceTime is rounded to whole seconds. For example, 1999 ms shows as 2″.
            int seconds = Math.round(voiceTime / 1000f);
            showVoiceView(true);
            tv_voice_time.setText(seconds + "″");
            ToastUtil.showToastCenter("\uD83D\uDE0B 语音录制完毕~");
        }
        tv_recorder_time.setText("长按录制语音");
        vpv_left.setVolume(0);
        vpv_right.setVolume(0);
        // Called while the popup is open, this closes it after a kept recording.
        showRecordView();
    }

    private void showVoiceView(boolean isShow) {
        // The ViewStub is inflated on first use. Its remove and play controls use this screen's
        // onClick, which handles iv_remove_voice and fl_voice.
        if (voiceView == null) {
            ViewStub view = findViewById(R.id.vs_voiceView);
            voiceView = view.inflate();
            tv_voice_time = voiceView.findViewById(R.id.tv_voice_time);
            iv_voice_play = voiceView.findViewById(R.id.iv_voice_play);
            ImageView iv_remove_voice = voiceView.findViewById(R.id.iv_remove_voice);
            FrameLayout fl_voice = voiceView.findViewById(R.id.fl_voice);
            iv_remove_voice.setOnClickListener(this);
            fl_voice.setOnClickListener(this);
        }
        if (isShow)
            voiceView.setVisibility(View.VISIBLE);
        else
            voiceView.setVisibility(View.GONE);
    }

    /**
     * 播放结束，停止播放动画
     */
    @Override
    public void playFinish(int i) {
        LogUtil.e("播放结束");
        // Playback finished: stops the frame animation in the background and puts the static icon
        // back.
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.stop();
        iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
    }

    @Override
    public void playStart(int i) {
        LogUtil.e("播放开始");
        // The foreground image is cleared so the animated background is visible while the clip
        // plays.
        iv_voice_play.setImageDrawable(null);
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.start();
    }

    /**
     * 显示提示框
     *
     * @param title         标题
     * @param content       内容
     * @param strPos        确定按钮文字
     * @param strNag        取消按钮文字
     */
    private void showCustomDialog(String title, String content, String strPos, String strNag) {
        // Used to confirm removing the recording. Confirming deletes the file and empties path, so
        // the publish chain skips the voice upload and the voice view is hidden.
        if (isFinishing()) return;
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(strPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    LogUtil.e("删除音频");
                }
                path = "";
                showVoiceView(false);
            }
        });
        builder.setNegativeButton(strNag, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
