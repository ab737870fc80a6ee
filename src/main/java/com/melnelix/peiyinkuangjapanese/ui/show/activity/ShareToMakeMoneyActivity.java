/*
 * Builds a personalised share page for one dub, whose DubShareInfo arrives in the launching intent
 * under "info". onCreate fires two requests: one for the background template list and, only when
 * the info has no video path, one for that path. Both replies come back through the shared
 * handler, which sets isBgListOk and isDubIdOk; the loading dialog closes once both are true. The
 * user then picks a template or a local photo and writes a remark. The share button posts the dub
 * with the template id or an uploaded compressed photo, and a returned shareId opens the share
 * sheet.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.UniversalImageDisplayer;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubShareBgSelectAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareInfo;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import com.lzy.imagepicker.ImagePicker;

/**
 * 分享到赚钱
 */
@SuppressLint("WrongConstant")
public class ShareToMakeMoneyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * These message codes tie each HTTP reply to its handler branch; HttpUtil is given the code
     * and the handler when each request is sent.
     */
    private static final int GET_SHARE_DUB_TEMPLATE = 1;
    private static final int SEARCH_USER_DUB = 2;
    private static final int INSERT_SHARE_DUB = 3;
    private DubShareInfo dubIfo;
    private BlurLayout blurLayout;
    private ImageView iv_bg;
    private TextView tv_video_name;
    private NiceVideoPlayer nice_video_player;
    private ImageView iv_video_cover;
    private FrameLayout fl_video_cover;
    private EditText edt_dec;
    private RecyclerView rcv;
    private DubShareBgSelectAdapter adapter;
    private LoadingMoreDialog2 dialog;
    private String templateId;
    private View tv_state;
    private LinearLayout ll_share;
    /**
     * The two retry branches, what -1 for the video path and 0 for the template list, share this
     * one counter. Retries stop for both once it passes 3.
     */
    private int requestCount;//请求计数器
    /**
     * 是否拿到视频id
     */
    private boolean isDubIdOk;
    /**
     * 是否拿到背景列表数据
     */
    private boolean isBgListOk;
    /**
     * Local path of the photo picked in ImageGridActivity. It is used only when templateId is
     * empty, and choosing a template does not clear it.
     */
    private String filePath;

    private Handler handler;

    {
        // All network replies and retries are routed here, so UI updates from setData,
        // setVideoData and setShareRequestResult run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_SHARE_DUB_TEMPLATE:
                        isBgListOk = true;
                        setData(msg.obj.toString());
                        areReady();
                        break;
                    case -1:
                        // The counter is checked before it is incremented, so values 0 through 3
                        // each allow one more call. For example, after four retries it reads 4 and
                        // this returns; the template branch would also stop then.
                        if (isDubIdOk || requestCount > 3) return;
                        requestCount++;
                        sendDubVideoRequest();
                        break;
                    case SEARCH_USER_DUB:
                        isDubIdOk = true;
                        setVideoData(msg.obj.toString());
                        areReady();
                        break;
                    case INSERT_SHARE_DUB:
                        setShareRequestResult(msg.obj.toString());
                        break;
                    case 0:
                        ToastUtil.showToast(R.string.network_error);
                        // A network error toast is shown on every such message, even when no retry
                        // follows.
                        if (isBgListOk || requestCount > 3) return;
                        requestCount++;
                        sendRequest();
                        break;
                }
            }
        };
    }

    /**
     * Each reply branch calls this, so the dialog stays up until the template list and the video
     * path have both been handled, in either order.
     */
    private void areReady() {
        if (isBgListOk && isDubIdOk) {
            cancelLoadingMoreDialog();
        }
    }

    private void cancelLoadingMoreDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Compression runs only for the share path that has no template id. Its output goes into the
     * temp directory from getPath(), and the compressed file is then uploaded. The filter leaves
     * empty paths and .gif files uncompressed, and ignoreBy sets the size under which Luban keeps
     * the file as is.
     */
    private void compressPhoto() {
        Luban.with(this)
                .load(filePath)
                .ignoreBy(3072)
                .setTargetDir(getPath())
                .filter(path -> !TextUtils.isEmpty(path) && !(path.toLowerCase().endsWith(".gif")))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // A successful compression leads straight to the upload request. A failure
                        // only shows a toast, and nothing is sent.
                        sendInsertShareDubRequest(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast("图片无法使用，请重新选择!");
                    }
                }).launch();

    }

    /**
     * On a missing intent or missing "info" parcel the activity finishes. onCreate then checks
     * dubIfo for null and returns before touching any view.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.showToast("加载异常!");
            finish();
            return;
        }
        dubIfo = intent.getParcelableExtra("info");
        if (dubIfo == null) {
            ToastUtil.showToast("加载异常!");
            finish();
        }
    }

    /**
     * Creates the temp directory if needed, so Luban has a target folder to write into.
     */
    private String getPath() {
        String path = GlobalUtil.TEMP_PATH;
        FileUtil.createOrExistsDir(path);
        return path;
    }

    /**
     * Starts IJK playback of the given URL in simple play mode. After starting, it only warns the
     * user when the device is not on Wi-Fi.
     */
    private void init(String url) {
        if (nice_video_player != null) {
            nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            nice_video_player.setUp(url, null);
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            controller.setSimplePlayMode();
            nice_video_player.setController(controller);
            nice_video_player.start();
            if (!NetworkUtils.isWifiConnected(MyApplication.getAppContext())) {
                ToastUtil.show(this, "当前处于移动网络!");
            }
        }
    }


    /**
     * Sets up the shared ImagePicker singleton to pick one photo, with cropping on and no camera
     * entry. It runs again before each pick because the singleton is shared with other screens.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setShowCamera(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
    }

    private void initView() {
        blurLayout = findViewById(R.id.blurLayout);
        iv_bg = findViewById(R.id.iv_bg);
        tv_video_name = findViewById(R.id.tv_video_name);
        nice_video_player = findViewById(R.id.nice_video_player);
        iv_video_cover = findViewById(R.id.iv_video_cover);
        fl_video_cover = findViewById(R.id.fl_video_cover);
        edt_dec = findViewById(R.id.edt_dec);
        rcv = findViewById(R.id.rcv);
        ll_share = findViewById(R.id.ll_share);
        ((TextView) findViewById(R.id.titleTt)).setText("个性化分享页");

        // The dialog is shown here, before the requests start in onCreate, and areReady() closes
        // it.
        showLoadingMoreDialog();
        GlobalUtil.imageLoadNoDefault(iv_video_cover, "https://media.dubapp.example" + dubIfo.getCoverPath());
        tv_video_name.setText(dubIfo.getVideoName());
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        // The share button is sized to two thirds of the screen width. For example, a 1080 px
        // screen gives a width of 720.
        LayoutUtils.setLayoutWidth(ll_share, (int) (ScreenUtils.getScreenWidth() / 1.5));
    }

    private void sendDubVideoRequest() {
        // When the intent already holds a video path, no request is sent. The flag is set
        // directly, but areReady() is not called here, so the dialog closes on the template reply
        // instead.
        if (!TextUtils.isEmpty(dubIfo.getVideoPath())) {
            isDubIdOk = true;
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dubId", dubIfo.getDubId());

            HttpUtil.sendPost(jsonStore.toJson(),
                    "https://api.dubservice.example/api/app/vshow/dub/selectDubPath",
                    handler, SEARCH_USER_DUB, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendInsertShareDubRequest(File file) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dubId", dubIfo.getDubId());
            jsonStore.putPojo("remark", edt_dec.getText().toString());
            // A null file means a template was chosen, so an encoded JSON post carries templateId,
            // and only when it is non-empty. Otherwise the same fields go along with the
            // compressed image to the same endpoint.
            if (file == null) {
                if (!TextUtils.isEmpty(templateId)) {
                    jsonStore.putPojo("templateId", templateId);
                }
                HttpUtil.sendPostEncode(jsonStore.toJson(),
                        "https://api.dubservice.example/api/app/v1/vshow/v1/insertShareDub",
                        handler, INSERT_SHARE_DUB, getTag());
            } else {
                HttpUtil.sendFileEncode(jsonStore.toJson(),
                        "https://api.dubservice.example/api/app/v1/vshow/v1/insertShareDub",
                        file, handler, INSERT_SHARE_DUB, getTag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Only the first page is asked for, with 15 rows, so the background strip holds at
            // most what this single page returns.
            jsonStore.putPageValue("pageno", 1);
            jsonStore.putPageValue("pagerows", 15);

            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.dubservice.example/api/app/setting/getShareDubTemplate",
                    handler, GET_SHARE_DUB_TEMPLATE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the template list. On code0000 the first entry becomes the default background and
     * templateId. The adapter is built once, with a footer for picking a custom photo; later calls
     * only swap its data. code0003 opens the login popup, and any other code shows the server
     * note.
     */
    private void setData(String res) {
        JsonStore jsonStore = new JsonStore(res);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List list = jsonStore.getOutList();
            // A null list leaves the adapter and background untouched. An empty list still builds
            // the adapter with only the footer.
            if (list == null) return;
            if (!list.isEmpty()) {
                Map map = (Map) list.get(0);

                String bg = map.get("templatePath") == null ? "" : map.get("templatePath").toString();
                templateId = map.get("templateId") == null ? "" : map.get("templateId").toString();

                GlobalUtil.imageLoadNoDefault(iv_bg, "https://media.dubapp.example" + bg);
                blurLayout.updateFrame();
            }
            if (adapter != null) {
                adapter.setmData(list);
            } else {
                adapter = new DubShareBgSelectAdapter(this, list);
                // Picking a template hides the footer's state view, which marks a custom photo,
                // and replaces templateId. That makes onClick take the template branch on share.
                adapter.setClickListener2((data, position) -> {
                    tv_state.setVisibility(View.GONE);
                    GlobalUtil.imageLoadNoDefault(iv_bg, "https://media.dubapp.example" + data);
                    Map itemData = (Map) adapter.getItemData(position);
                    templateId = itemData.get("templateId") == null ? "" : itemData.get("templateId").toString();
                    blurLayout.updateFrame();
                });
                // tv_state is first assigned inside this footer, so it stays null until the first
                // successful template reply arrives.
                View foot = View.inflate(this, R.layout.item_share_diy_bg_select, null);
                tv_state = foot.findViewById(R.id.tv_state);
                foot.setOnClickListener(v -> toChoosePic());
                adapter.setFoot(foot);
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                // The horizontal strip gets 14 dp of spacing between items. It is added only here,
                // on first setup, so decorations are not stacked on refreshes.
                rcv.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, false));
                rcv.setAdapter(adapter);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setListener() {
        fl_video_cover.setOnClickListener(this);
        ll_share.setOnClickListener(this);
    }

    /**
     * A shareId from a code0000 reply builds the public share link for the share sheet. The cover
     * image of the dub is passed along as the thumbnail.
     */
    private void setShareRequestResult(String res) {
        JsonStore jsonStore = new JsonStore(res);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            String shareId = (String) jsonStore.getPageValue("shareId");
            // An empty shareId is treated as a failure, even though the reply code was a success.
            if (TextUtils.isEmpty(shareId)) {
                ToastUtil.showToast("分享失败!");
            } else {
                ShareSdkUtil.showShare(this,
                        null, false,
                        "这个APP很不错！用手机给电影和动漫配音！你也来试试吧",
                        "我的配音作品，给个赞呗~",
                        "https://dubapp.example/vshow/dub/shareDub/" + shareId,
                        "https://media.dubapp.example" + dubIfo.getCoverPath(),
                        "",
                        "");
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Stores the returned path, or an empty string if it is absent, into dubIfo. The
     * fl_video_cover click later reads it from there to build the video URL.
     */
    private void setVideoData(String res) {
        JsonStore jsonStore = new JsonStore(res);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            String videoPath = jsonStore.getPojoValue("videoPath") == null ? "" : jsonStore.getPojoValue("videoPath").toString();

            dubIfo.setVideoPath(videoPath);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * The dialog is created once and then reused. It is shown only when it is not already visible,
     * so repeated calls do not stack dialogs.
     */
    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    /**
     * The info object travels as a Parcelable extra under "info", which getJumpData reads back.
     */
    public static void start(Context context, DubShareInfo info) {
        if (context == null) return;
        Intent intent = new Intent(context, ShareToMakeMoneyActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }


    /**
     * This request code lets onActivityResult accept only results from the picker launched by
     * toChoosePic.
     */
    private static final int CHOOCE_PHOTO = 7;


    private void toChoosePic() {
        initImagePicker();
        ImagePicker.getInstance().setSelectLimit(1);
        startActivityForResult(new Intent(this, ImageGridActivity.class), CHOOCE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns RESULT_CODE_ITEMS rather than RESULT_OK. The first returned ImageItem
        // becomes the custom background.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//数据从ImageGrid传回
            if (data != null && requestCode == CHOOCE_PHOTO) {
                ArrayList images = (ArrayList) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    // Clears the template selection and shows the footer's state view. Setting
                    // templateId to empty makes the next share compress and upload filePath.
                    adapter.setIndexNoSelect();
                    tv_state.setVisibility(View.VISIBLE);
                    filePath = ((ImageItem) images.get(0)).path;
                    GlobalUtil.displayFromSDCard(iv_bg, filePath);
                    templateId = "";
                    blurLayout.updateFrame();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                // A remark is required before any request. An empty one toasts and moves focus to
                // the text field.
                if (TextUtils.isEmpty(edt_dec.getText().toString())) {
                    ToastUtil.showToast("请填写个性介绍语!");
                    edt_dec.requestFocus();
                    return;
                }
                // A template id takes priority. With none, the picked photo is compressed and
                // uploaded, or the user is asked to pick one.
                if (!TextUtils.isEmpty(templateId)) {
                    sendInsertShareDubRequest(null);
                } else if (TextUtils.isEmpty(filePath)) {
                    ToastUtil.showToast("请选择背景图片!");
                } else {
                    compressPhoto();
                }
                break;
            case R.id.fl_video_cover:
                // Playback starts only on this tap, and the cover overlay is hidden so the player
                // shows beneath it.
                init("https://media.dubapp.example" + dubIfo.getVideoPath());
                fl_video_cover.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_make_money);
        getJumpData();
        if (dubIfo == null) {
            return;
        }
        initView();
        setListener();
        // Both requests are sent without waiting for each other, and each reply arrives on the
        // handler separately.
        sendRequest();
        sendDubVideoRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the player released. All pending handler messages, including
        // queued retries, are then removed, so no handler branch touches views after destroy.
        cancelLoadingMoreDialog();
        if (nice_video_player != null) {
            nice_video_player.release();
            nice_video_player = null;
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nice_video_player != null) {
            nice_video_player.pause();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The blur runs only while the activity is visible and is paused again in onStop.
        blurLayout.startBlur();
    }

    @Override
    protected void onStop() {
        blurLayout.pauseBlur();
        super.onStop();
    }
}
