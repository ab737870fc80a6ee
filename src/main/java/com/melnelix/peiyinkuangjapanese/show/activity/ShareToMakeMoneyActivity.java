/*
 * Shows a page for sharing a dubbing work with a chosen background, then posts the share and opens
 * a share sheet for the returned link. onCreate reads the DubShareInfo extra and then starts two
 * requests in parallel: one for background templates and one for the work's video path. Each HTTP
 * call reports back through messageHandler, keyed by the what code passed to HttpUtil. The loading
 * dialog closes only once both results have arrived. templateId decides how a share is sent: a
 * non-empty id posts the id alone, while an empty id compresses and uploads the locally picked
 * image.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import c1.d_2;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.PickerImageLoader;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubShareBgSelectAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubShareInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.BlurLayout;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import i7.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;

import network.ApiResponse;

/**
 * 分享赚钱
 */
@SuppressLint("WrongConstant")
public class ShareToMakeMoneyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private ImageView bgImageView;
    private TextView videoNameView;
    private NiceVideoPlayer videoPlayer;
    private ImageView coverImageView;
    private FrameLayout videoCoverLayout;
    private EditText descriptionEdit;
    private RecyclerView recyclerView;
    private LinearLayout shareLayout;
    private DubShareBgSelectAdapter bgAdapter;
    private DubShareInfo shareInfo;
    private boolean hasVideoPath;
    /**
     * Set by the template result; paired with hasVideoPath to decide when the loading dialog can
     * close.
     */
    private boolean templateLoaded;
    private LoadingMoreDialog2 loadingDialog;
    /**
     * A non-empty value means a remote template is the background. An empty value means the local
     * image in localVideoCoverPath is uploaded instead.
     */
    private String templateId;
    private BlurLayout blurLayout;
    /**
     * Status view inside the adapter footer, assigned when the adapter is first built. It is shown
     * for a picked local image and hidden when a template item is chosen.
     */
    private View stateView;
    /**
     * 从相册等选择的图片路径
     */
    private String localVideoCoverPath;
    /**
     * 网络连接失败后重试的次数
     */
    private int retryCount;
    /**
     * Runs on the main thread and routes HTTP results by what code: 1 is templates, 2 is the dub
     * path and 3 is the share result, matching the codes passed to HttpUtil below.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Both retry branches share retryCount, so together they retry at most four
                    // times. The count passes through 0, 1, 2 and 3 before 4 fails the check.
                    if (!ShareToMakeMoneyActivity.this.hasVideoPath && retryCount <= 3) {
                        retryCount++;
                        requestDubPath();
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    // Unlike case -1, this case shows a network error toast before retrying, and
                    // it only retries while templates have not loaded.
                    if (!ShareToMakeMoneyActivity.this.templateLoaded && retryCount <= 3) {
                        retryCount++;
                        requestTemplates();
                    }
                    break;
                case 1:
                    // The flag is set before parsing, so even an error response counts as loaded
                    // for closing the dialog.
                    templateLoaded = true;
                    handleTemplateResponse(msg.obj.toString());
                    hideLoadingIfReady();
                    break;
                case 2:
                    hasVideoPath = true;
                    handleDubPathResponse(msg.obj.toString());
                    hideLoadingIfReady();
                    break;
                case 3:
                    handleShareResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both requests finish in either order, so each success path calls this. Only the second
     * arrival closes the dialog.
     */
    private void hideLoadingIfReady() {
        if (templateLoaded && hasVideoPath) {
            dismissLoading();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 压缩并上传图片
     */
    private void compressAndUploadImage() {
        // Luban writes its output into the temp directory, which getTempPath creates first.
        // isValidImagePath acts as the filter, so an empty or GIF path fails the check.
        Luban.with(this).load(localVideoCoverPath).ignoreBy(3 * 1024).setTargetDir(getTempPath()).filter(path -> isValidImagePath(path)).setCompressListener(new b_2() {

            @Override
            public void onStart() {

            }

            // The callback that receives the result File forwards it to submitShare, which sends
            // it as a file upload.
            @Override
            public void a(File file) {
                submitShare(file);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast("图片无法使用，请重新选择!");
            }
        }).launch();
    }

    /**
     * 加载详情
     */
    private void loadShareInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.showToast("加载异常!");
            finish();
            return;
        }
        // The key must match the one start() writes. A missing extra finishes the activity, and
        // onCreate then stops before touching any views.
        shareInfo = intent.getParcelableExtra("info");
        if (shareInfo == null) {
            ToastUtil.showToast("加载异常!");
            finish();
            return;
        }
    }

    /**
     * 获取专有的临时目录
     *
     * @return temp path
     */
    private String getTempPath() {
        // The directory is created if absent so the compressor has somewhere to write.
        String path = GlobalUtil.TEMP_PATH;
        FileUtil.createOrExistsDir(path);
        return path;
    }

    private void playVideo(String videoUrl) {
        if (videoPlayer == null) {
            return;
        }
        // Player type, URL and controller are all set before start(). The mobile-network toast
        // only informs the user and does not stop playback.
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        videoPlayer.setUp(videoUrl, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setSimplePlayMode();
        videoPlayer.setController(controller);
        videoPlayer.start();
        if (!NetworkUtils.isWifiConnected(MyApplication.getAppContext())){
            ToastUtil.show(this, "当前处于移动网络!");
        }
    }

    /**
     * 图片选择的相关配置
     */
    private void configImagePicker() {
        // Called from openImagePicker before each launch, so the picker settings are reapplied
        // every time.
        d_2 imagePicker = d_2.l();
        imagePicker.H(new PickerImageLoader());   //设置图片加载器
        imagePicker.I(false);
        imagePicker.O(true);
        imagePicker.C(false);
        imagePicker.L(true);
        imagePicker.M(1);
    }

    /**
     * 校验图片的有效性
     *
     * @return true if the path valid
     */
    private static boolean isValidImagePath(String path) {
        // The check is case-insensitive, so "a.GIF" becomes "a.gif" and is rejected. A null or
        // empty path is rejected as well.
        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
    }

    /**
     * 处理自定义背景item点击
     *
     * @param url      自定义
     */
    private void onBgItemSelected(final String url, int position) {
        stateView.setVisibility(View.GONE);
        GlobalUtil.imageLoadNoDefault(bgImageView, "https://media.app.example" + url);
        Map<String, Object> remoteTemplate = (Map<String, Object>) bgAdapter.getItemData(position);
        templateId = remoteTemplate.get("templateId") == null ? "" : remoteTemplate.get("templateId").toString();
        // The background image just changed, so the blur layer is asked to redraw its frame.
        blurLayout.updateFrame();
    }

    /**
     * 自定义背景的页脚点击
     */
    private void onFootClick(View v) {
        openImagePicker();
    }

    /**
     * 请求作品地址
     */
    private void requestDubPath() {
        // When the info already carries a video path, no request is sent and the flag is set at
        // once. The loading dialog then waits only on templates.
        if (!TextUtils.isEmpty(shareInfo.getVideoPath())) {
            hasVideoPath = true;
            return;
        }
        try {
            ApiResponse requestBean = new ApiResponse();
            requestBean.put("token", SettingUtil.getUserToken());
            requestBean.put("currentTime", GlobalUtil.getCurrentTime());
            requestBean.put("dubId", shareInfo.getDubId());
            // Success is delivered as what 2 to messageHandler, which then stores the path through
            // handleDubPathResponse.
            HttpUtil.sendPost(requestBean.toParamString(), "https://api.app.example/api/app/vshow/dub/selectDubPath", messageHandler, 2, true, getPages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交分享
     *
     * @param file 图片
     */
    private void submitShare(File file) {
        try {
            ApiResponse requestBean = new ApiResponse();
            requestBean.put("token", SettingUtil.getUserToken());
            requestBean.put("currentTime", GlobalUtil.getCurrentTime());
            requestBean.put("dubId", shareInfo.getDubId());
            requestBean.put("remark", descriptionEdit.getText().toString());
            // A null file means a template was chosen: only the id is posted, and only if
            // non-empty. Otherwise the image file is sent as an upload without a templateId. Both
            // paths report back as what 3.
            if (file == null) {
                if (!TextUtils.isEmpty(templateId)) {
                    requestBean.put("templateId", templateId);
                }
                HttpUtil.sendPostEncode(requestBean.toParamString(), "https://api.app.example/api/app/v1/vshow/v1/insertShareDub",
                        messageHandler, 3, getPages());
            } else {
                HttpUtil.sendFileEncode(requestBean.toParamString(), "https://api.app.example/api/app/v1/vshow/v1/insertShareDub", file,
                        messageHandler, 3, getPages());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求模板
     */
    private void requestTemplates() {
        try {
            ApiResponse requestBean = new ApiResponse();
            requestBean.put("token", SettingUtil.getUserToken());
            requestBean.put("currentTime", GlobalUtil.getCurrentTime());
            // Only the first page of 15 templates is requested. No later page is fetched.
            requestBean.putInt("pageno", 1);
            requestBean.putInt("pagerows", 15);
            HttpUtil.sendPostEncode(requestBean.toParamString(), "https://api.app.example/api/app/setting/getShareDubTemplate", messageHandler,
                    1, getPages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        blurLayout = findViewById(R.id.blurLayout);
        bgImageView = findViewById(R.id.iv_bg);
        videoNameView = findViewById(R.id.tv_video_name);
        videoPlayer = findViewById(R.id.nice_video_player);
        coverImageView = findViewById(R.id.iv_video_cover);
        videoCoverLayout = findViewById(R.id.fl_video_cover);
        descriptionEdit = findViewById(R.id.edt_dec);
        recyclerView = findViewById(R.id.rcv);
        shareLayout = findViewById(R.id.ll_share);

        TextView textView = findViewById(R.id.titleTt);
        textView.setText("个性化分享页");

        showLoading();
        // The cover and name come straight from the intent extra, so they show before any network
        // reply.
        GlobalUtil.imageLoadNoDefault(coverImageView, "https://media.app.example" + shareInfo.getCoverPath());
        videoNameView.setText(shareInfo.getVideoName());

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops the list from cross-fading items when their
        // selection state updates.
        itemAnimator.setSupportsChangeAnimations(false);

        // The share button is two thirds of the screen width, so a 1080px screen gives 720px.
        LayoutUtils.setLayoutWidth(shareLayout, (int) (ScreenUtils.getScreenWidth() / 1.5));
    }

    /**
     * 处理模板结果
     *
     * @param response 网络返回
     */
    private void handleTemplateResponse(String response) {
        ApiResponse responseBean = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(responseBean.getCode())) {
            List<Map<String, Object>> recommends = responseBean.getList();
            if (recommends == null) {
                return;
            }
            // The first template becomes the default background and templateId. An empty list
            // leaves templateId unset, so sharing would take the image-upload path.
            if (!recommends.isEmpty()) {
                Map<String, Object> remoteTemplate = recommends.get(0);
                String url = remoteTemplate.get("templatePath") == null ? "" : remoteTemplate.get("templatePath").toString();
                templateId = remoteTemplate.get("templateId") == null ? "" : remoteTemplate.get("templateId").toString();
                GlobalUtil.imageLoadNoDefault(bgImageView, "https://media.app.example" + url);
                blurLayout.updateFrame();
            }
            // The adapter and its footer are built only on the first successful response. Later
            // responses just replace its data, so item decorations are not added twice.
            if (bgAdapter == null) {
                bgAdapter = new DubShareBgSelectAdapter(this, recommends);
                bgAdapter.setOnItemClickListener((url, position) -> onBgItemSelected(url, position));
                View part = View.inflate(this, R.layout.item_share_diy_bg_select, null);
                stateView = part.findViewById(R.id.tv_state);
                // The footer is the custom-background entry; tapping it opens the image picker.
                part.setOnClickListener(v -> onFootClick(v));
                bgAdapter.setFoot(part);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, false));
                recyclerView.setAdapter(bgAdapter);
            } else {
                bgAdapter.setmData(recommends);
            }
        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(responseBean.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(responseBean.getMessage());
        }
    }

    /**
     * 处理提交分享结果
     *
     * @param response 网络返回
     */
    private void handleShareResponse(String response) {
        ApiResponse responseBean = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(responseBean.getCode())) {
            // The server's shareId is put into the public share URL. Success with an empty id is
            // still reported as a failure.
            String shareId = (String) responseBean.get("shareId", "");
            if (TextUtils.isEmpty(shareId)) {
                ToastUtil.showToast("分享失败!");
            } else {
                final String content = "这个APP很不错！用手机给电影和动漫配音！你也来试试吧";
                ShareSdkUtil.showShare(this, null, false,
                        content,
                        "我的配音作品，给个赞呗~",
                        "https://app.example/vshow/dub/shareDub/" + shareId,
                        "https://media.app.example" + shareInfo.getCoverPath(), "", "");
            }
        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(responseBean.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(responseBean.getMessage());
        }
    }

    /**
     * 处理配音作品地址
     *
     * @param response 网络返回
     */
    private void handleDubPathResponse(String response) {
        ApiResponse responseBean = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(responseBean.getCode())) {
            // A missing videoPath is stored as an empty string, which the player later appends to
            // the media host.
            String url = responseBean.getValue("videoPath") == null ? "" : responseBean.getValue("videoPath").toString();
            shareInfo.setVideoPath(url);
        } else if (ApiResponse.CODE_NOT_LOGGED_IN.equals(responseBean.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(responseBean.getMessage());
        }
    }

    /**
     * 显示加载弹窗
     */
    private void showLoading() {
        // The dialog is created once and reused; the isShowing check keeps repeated calls from
        // showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this,
                    R.style.loadDialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * A null context returns quietly. The info is stored under "info", the key loadShareInfo
     * reads.
     */
    public static void start(Context context, DubShareInfo info) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ShareToMakeMoneyActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * 打开图片选择弹窗
     */
    private void openImagePicker() {
        configImagePicker();
        d_2.l().M(1);
        Intent intent = new Intent(this, ImageGridActivity.class);
        // Request code 7 is the one onActivityResult checks to accept picker results.
        startActivityForResult(intent, 7);
    }

    private void setListener() {
        videoCoverLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 with request 7 is handled. Of the picked items only the first is
        // used, matching the single-image limit set before launch.
        if (resultCode == 1004) {
            if (data != null && requestCode == 7) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.isEmpty()) {
                    return;
                }
                bgAdapter.clearSelection();
                stateView.setVisibility(View.VISIBLE);
                localVideoCoverPath = images.get(0).path;
                GlobalUtil.displayFromSDCard(bgImageView, localVideoCoverPath);
                // Clearing templateId makes the next share compress and upload this local image
                // instead of posting a template.
                templateId = "";
                blurLayout.updateFrame();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_cover:
                // Tapping the cover starts playback and hides the cover overlay so the player
                // shows.
                playVideo("https://media.app.example" + shareInfo.getVideoPath());
                videoCoverLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_share:
                // A blank description blocks sharing and moves focus to the field. No request is
                // sent in that case.
                if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
                    ToastUtil.showToast("请填写个性介绍语!");
                    descriptionEdit.requestFocus();
                    return;
                }
                if (!TextUtils.isEmpty(templateId)) {
                    submitShare(null);
                } else {
                    compressAndUploadImage();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_make_money);

        loadShareInfo();
        // loadShareInfo has already called finish(); returning here keeps initView from
        // dereferencing a null shareInfo.
        if (shareInfo == null) {
            return;
        }
        initView();
        setListener();
        // Both requests start together; messageHandler's flags decide when loading ends.
        requestTemplates();
        requestDubPath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        // Clearing all pending messages keeps late HTTP results from running handlers on a
        // destroyed activity.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * The blur runs only while the activity is visible; onStop pauses it before the superclass
     * stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        blurLayout.startBlur();
    }

    @Override
    protected void onStop() {
        blurLayout.pauseBlur();
        super.onStop();
    }
}
