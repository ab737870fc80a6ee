/*
 * Runs the screen for uploading a song: the user picks and crops a cover image, picks an MP3 file
 * under 15 MB, and fills in singer, country, song name, description and optional lyrics. Upload
 * runs as a chain. The cover file is uploaded first, then the audio file, then the form data. Each
 * network callback posts its response to the handler, which parses it and starts the next step.
 * Shared fields carry state between steps: local picUrl and audioMap, server-side coverPath and
 * musicPath, and singerId from the singer popup. One progress dialog is reused across steps, and
 * typing in the singer field starts a server-side fuzzy search.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.music.adapter.MusicFuzzySearchListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback;
import com.melnelix.peiyinkuangjapanese.view.customView.EditClearView;
import com.melnelix.peiyinkuangjapanese.view.dialog.UploadProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 上传原音activity
 */
@SuppressLint("WrongConstant")
public class MusicUploadActivity extends BaseBlackStatusActivity implements View.OnClickListener, MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart {
    /**
     * Values 1 to 5 are message "what" codes handled by the handler, while 6 to 8 are request
     * codes passed to the picker and crop activities and matched in onActivityResult.
     */
    private static final int ADD_MUSIC         = 1;
    private static final int SELECT_SINGER_BY_NAME        = 2;
    private static final int IMAGE_URL_MUSIC_COVER        = 3;
    private static final int VIDEO_URL_MUSIC_VOICE        = 4;
    private static final int UPLOAD_SUCCEED        = 5;
    private static final int CHOOCE_PHOTO_CUT        = 6;
    private static final int CHOOCE_PHOTO        = 7;
    private static final int CHOOCE_AUDIO        = 8;
    private TextView tv_todo;
    private ImageView iv_return, iv_remove_music, iv_music_play;
    private FrameLayout fl_select_pic;
    private SelectableRoundedImageView iv_select_pic;
    private LinearLayout ll_add_photo;
    private TextView tv_add_music, tv_music_name, tv_add_lrc, tv_music_upload;
    private EditText edt_input_lrc, edt_command_dec;
    private RelativeLayout rl_add_music, rl_show_music;
    private EditClearView edtcv_music_singer, edtcv_music_country, edtcv_music_name;
    private PopupWindow popupWindow;
    private MusicFuzzySearchListAdapter fuzzyAdapter;
    private MusicPlayerUtil playerUtil;        //播放音乐
    /**
     * The builder and progressDialog are created together on the first showUploadDialog call and
     * then reused, so later steps only change the dialog's text and result.
     */
    private UploadProgressDialog.Builder builder;
    private UploadProgressDialog progressDialog;
    /**
     * isSucceed becomes true only after the final addMusic response succeeds, and it gates closing
     * the screen from the dialog's OK button. isThree becomes true once a cover is shown, which
     * switches the step labels from 2 steps to 3.
     */
    private boolean isSucceed,isThree;
    /**
     * picUrl is the local cropped cover file. coverPath and musicPath are the server paths
     * returned by the uploads. keyWord is the last searched or picked singer name, and singerId is
     * set only by picking a search result.
     */
    private String picUrl, keyWord = "", musicPath,coverPath, singerId;
    /**
     * Holds the cover path from before a crop starts, so a cancelled crop can restore it.
     */
    private String prevPicUrl;
    /**
     * Counts the milliseconds spent polling for the crop output file.
     */
    private int mTime;
    /**
     * Holds "fileName" and "audUrl", the absolute local path, once a valid audio file is chosen.
     * An empty map means no audio is selected.
     */
    private Map<String, Object> audioMap=new HashMap<>();


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_SINGER_BY_NAME:
                    // A message without a response body is ignored, and no popup or dialog change
                    // happens.
                    if (msg.obj == null) return;
                    //歌手模糊搜索结果回调
                    setFuzzySearchData(msg.obj.toString());
                    break;
                case IMAGE_URL_MUSIC_COVER:
                    if (msg.obj == null) return;
                    String picResult = msg.obj.toString();
                    LogUtil.e("上传结果" + picResult);
                    JsonStore picStore = new JsonStore(picResult);
                    // Only the code0000 return code counts as success. Any other code ends the
                    // chain at this step.
                    if (JsonStore.code0000.equals(picStore.getRtCode())) {
                        //获取图片路径
                        coverPath = picStore.getPojoValue("filePath") != null ? picStore.getPojoValue("filePath").toString() : "";
                        sendMusic();
                    } else {
                        ToastUtil.show(MusicUploadActivity.this, "图片上传失败，请稍候重试~");
                        builder.setResult("上传失败",  true);
                    }
                    break;
                case VIDEO_URL_MUSIC_VOICE:
                    if (msg.obj == null) return;
                    String musicResult = msg.obj.toString();
                    LogUtil.e("上传结果" + musicResult);
                    JsonStore musicStore = new JsonStore(musicResult);
                    if (JsonStore.code0000.equals(musicStore.getRtCode())) {
                        // musicPath is kept, so a retry through checkDataSubmit goes straight to
                        // the form submit without uploading the files again.
                        musicPath = musicStore.getPojoValue("filePath") != null ? musicStore.getPojoValue("filePath").toString() : "";
                        submitMusicData();
                    } else {
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传失败，请稍候重试~");
                        builder.setResult("上传失败",true);
                    }
                    break;
                case ADD_MUSIC:
                    if (msg.obj == null) return;
                    String upDataResult = msg.obj.toString();
                    LogUtil.e("上传总数据结果" + upDataResult);
                    JsonStore upDateStore = new JsonStore(upDataResult);
                    if (JsonStore.code0000.equals(upDateStore.getRtCode())) {
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传成功~");
                        // Setting this flag lets the dialog's OK click post UPLOAD_SUCCEED, which
                        // closes the screen.
                        isSucceed = true;
                        builder.setResult("上传成功",true);
                    } else {
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传失败，请稍候重试~");
                        builder.setResult("上传失败",  true);
                    }
                    break;
                case UPLOAD_SUCCEED:
                    // Result code 100 tells the calling screen that a song was uploaded.
                    setResult(100);
                    finish();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_upload);
        // initView must run before setListener because the listeners are attached to the views it
        // looks up.
        initView();
        setListener();
    }

    private void initView() {
        iv_return = findViewById(R.id.iv_return);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_todo = findViewById(R.id.tv_todo);
        iv_select_pic = findViewById(R.id.iv_select_pic);
        ll_add_photo = findViewById(R.id.ll_add_photo);
        fl_select_pic = findViewById(R.id.fl_select_pic);
        tv_add_music = findViewById(R.id.tv_add_music);
        rl_add_music = findViewById(R.id.rl_add_music);
        tv_music_name = findViewById(R.id.tv_music_name);
        iv_remove_music = findViewById(R.id.iv_remove_music);
        iv_music_play = findViewById(R.id.iv_music_play);
        rl_show_music = findViewById(R.id.rl_show_music);
        tv_add_lrc = findViewById(R.id.tv_add_lrc);
        edt_input_lrc = findViewById(R.id.edt_input_lrc);
        tv_music_upload = findViewById(R.id.tv_music_upload);
        edtcv_music_singer = findViewById(R.id.edtcv_music_singer);
        edtcv_music_country = findViewById(R.id.edtcv_music_country);
        edtcv_music_name = findViewById(R.id.edtcv_music_name);
        edt_command_dec = findViewById(R.id.edt_command_dec);

        tv_title.setText("上传歌曲");
        tv_todo.setText("审核需知");
        tv_todo.setTextColor(getResources().getColor(R.color.white));
        tv_todo.setTypeface(Typeface.DEFAULT_BOLD);

        int displayWidth = DensityUtil.getDisplayWidth(this);
        ViewGroup.LayoutParams layoutParams = fl_select_pic.getLayoutParams();
        // The cover frame is made roughly square. For example, a 1080 px wide display at density 3
        // gives 1080 - 48 = 1032 px of height.
        layoutParams.height = displayWidth - DensityUtil.dip2px(this, 16);
        fl_select_pic.setLayoutParams(layoutParams);
    }

    private void setListener() {
        iv_return.setOnClickListener(this);
        ll_add_photo.setOnClickListener(this);
        iv_select_pic.setOnClickListener(this);
        fl_select_pic.setOnClickListener(this);
        tv_add_music.setOnClickListener(this);
        iv_music_play.setOnClickListener(this);
        iv_remove_music.setOnClickListener(this);
        tv_add_lrc.setOnClickListener(this);
        tv_music_upload.setOnClickListener(this);
        edtcv_music_singer.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // keyWord holds the last searched or picked name. Matching text, such as the setText
            // from a list pick, closes the popup instead of searching again. Clearing or editing
            // the field drops singerId so no stale id is submitted.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = s.toString();
                if (s.length() != 0) {
                    if (keyWord.equals(msg)) {
                        if (null != popupWindow && popupWindow.isShowing()) popupWindow.dismiss();
                    } else {
                        keyWord = msg;
                        singerId = "";
                        sendFuzzySearchRequest(msg);
                    }
                } else {
                    singerId = "";
                }
                // Every change to a required field re-checks whether the upload button may be
                // enabled.
                setSubmitViewState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtcv_music_country.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSubmitViewState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtcv_music_name.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSubmitViewState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_command_dec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSubmitViewState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any touch on the scroll area closes the soft keyboard. Returning false lets the scroll
        // view still handle the touch.
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBorad();
                return false;
            }
        });
    }

    //隐藏键盘
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding the keyboard needs the window token of the focused view, so nothing is done
            // when no view has focus.
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll_add_photo:
            case R.id.iv_select_pic:
            case R.id.fl_select_pic:
                // All three cover views open the same image picker, and its result returns under
                // CHOOCE_PHOTO.
                ChoocePhoto.choocePhotoFromImages(this,CHOOCE_PHOTO);
                break;
            case R.id.tv_add_music:
                ChoocePhoto.chooceAudio(this,CHOOCE_AUDIO);
                break;
            case R.id.iv_music_play:
                // The player is fetched on the first tap and registered for start and finish
                // callbacks, which keep the play/pause icon in sync.
                if (playerUtil == null) {
                    playerUtil = MusicPlayerUtil.getInstance();
                    playerUtil.setOnPlayFinishListener(this);
                    playerUtil.setOnPlayStartListener(this);
                }
                if (playerUtil.isPlaying()) {
                    playerUtil.pause();
                    iv_music_play.setImageResource(R.mipmap.icon_music_play_upload);
                } else {
                    // If the track is not prepared yet, the local audUrl path is handed to
                    // initMediaPlayer. The pause icon is then set by the playStart callback rather
                    // than here.
                    if (playerUtil.isOk()) {     //音乐已经onPrepared了
                        playerUtil.start();
                        iv_music_play.setImageResource(R.mipmap.icon_music_pause_upload);
                    } else {
                        LogUtil.e("准备播放");
                        if(null==audioMap) return;
                        playerUtil.initMediaPlayer(audioMap.get("audUrl") != null ? audioMap.get("audUrl").toString() : "", -1, false);
                    }
                }
                break;
            case R.id.iv_remove_music:
                if (null != playerUtil) {
                    playerUtil.stop();
                }
                iv_music_play.setImageResource(R.mipmap.icon_music_play_upload);
                rl_add_music.setVisibility(View.VISIBLE);
                rl_show_music.setVisibility(View.GONE);
                // Clearing audioMap disables the upload button. Resetting musicPath makes the next
                // submit upload the newly chosen audio instead of reusing an earlier server path.
                audioMap.clear();
                musicPath="";
                setSubmitViewState();
                break;
            case R.id.tv_add_lrc:
                edt_input_lrc.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the link's space in the layout after the lyrics
                // box appears.
                v.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_music_upload:
                checkDataSubmit();
                break;
        }
    }

    /**
     * desc 按歌手名模糊搜索
     */
    private void sendFuzzySearchRequest(String musicName) {
        // The response is delivered to the handler as SELECT_SINGER_BY_NAME, which fills and shows
        // the popup. Failures while building the request are only printed.
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("singerName", musicName);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.upload-host.example/api/app/music/selectSingerByName", handler, SELECT_SINGER_BY_NAME, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送图片，第一步
     */
    private void sendImg() {
        // Uploads the local cropped cover at picUrl. onBefore shows the dialog as step 1, progress
        // is forwarded to it, and the response goes to the handler as IMAGE_URL_MUSIC_COVER.
        File file = new File(picUrl);
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("currentTime", System.currentTimeMillis());
            // The fileUrl value differs between the cover upload and the audio upload sent to the
            // same upload endpoint.
            store.putPojo("fileUrl", "image.url.music.cover");
            HttpUtil.sendFileEncode(store.toJson(), "https://api.upload-host.example/api/app/apiFileUpload/signUploadResultPath", file, getTag(), new StringCallback() {
                @Override
                public void inProgress(float progress, long total, long current, int id) {
                    if (null != builder) {
                        builder.setProgress(current, total);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                   showUploadDialog(1);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode=" + e.getMessage());
                    builder.setResult("上传失败", true);
                }

                @Override
                public void onResponse(String response, int id) {
                    // Message.obtain pairs the response with the handler, and sendToTarget queues
                    // it for handleMessage on the main thread.
                    Message message = Message.obtain(handler, IMAGE_URL_MUSIC_COVER, response);
                    if (null != message) {
                        message.sendToTarget();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Exception", e.getMessage());
        }
    }

    /**
     * 发送音乐，第二步
     */
    private void sendMusic() {
        // Returns without showing any dialog when no audio has been chosen.
        if(null==audioMap||null==audioMap.get("audUrl")) return;
        File file = new File(audioMap.get("audUrl").toString());
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("currentTime", System.currentTimeMillis());
            store.putPojo("fileUrl", "video.url.music.voice");
            // Same upload endpoint as the cover. The dialog shows step 2, and the response is
            // handled as VIDEO_URL_MUSIC_VOICE.
            HttpUtil.sendFileEncode(store.toJson(), "https://api.upload-host.example/api/app/apiFileUpload/signUploadResultPath", file, getTag(), new StringCallback() {
                @Override
                public void inProgress(float progress, long total, long current, int id) {
                    if (null != builder) {
                        builder.setProgress(current, total);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    showUploadDialog(2);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode=" + e.getMessage());
                    builder.setResult("上传失败", true);
                }

                @Override
                public void onResponse(String response, int id) {
                    Message message = Message.obtain(handler, VIDEO_URL_MUSIC_VOICE, response);
                    if (null != message) {
                        message.sendToTarget();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e("Exception" + e.getMessage());
            // If the request cannot be built, the dialog result is marked as failed.
            builder.setResult("上传失败", true);
        }

    }

    /**
     * 提交总数据，第三步
     */
    private void submitMusicData() {
        // Sends the form as the last step. The trimmed name, singer, country, description and
        // musicPath are always sent. coverPath, lyric and singerId are added only when not empty.
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("musicName", edtcv_music_name.getText().trim());//歌曲名称
            store.putPojo("singerName", edtcv_music_singer.getText().trim());//歌手名称
            store.putPojo("nationality", edtcv_music_country.getText().trim());//歌曲国籍
            if(!TextUtils.isEmpty(coverPath)){
                store.putPojo("coverPath",coverPath);//歌曲封面图片路径
            }
            store.putPojo("musicPath", musicPath);//歌曲音乐路径
            store.putPojo("musicDesc", edt_command_dec.getText().toString().trim());//综合描述
            String lyric = edt_input_lrc.getText().toString().trim();
            if(!TextUtils.isEmpty(lyric)) store.putPojo("lyric", lyric); //歌词内容
            //歌手id
            if (!TextUtils.isEmpty(singerId)) {
                store.putPojo("singerId", singerId);
            }
            // The dialog shows the submit step, and the response is handled as ADD_MUSIC, which
            // sets isSucceed on success.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.upload-host.example/api/app/music/addMusic", getTag(), new StringCallback() {
                @Override
                public void inProgress(float progress, long total, long current, int id) {
                    if (null != builder) {
                        builder.setProgress(current, total);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    showUploadDialog(3);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode=" + e.getMessage());
                    builder.setResult("上传失败", true);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (handler != null) {
                        Message message = Message.obtain(handler, ADD_MUSIC, response);
                        if (null != message) {
                            message.sendToTarget();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Here the dialog is closed instead of being marked as failed.
            progressDialog.dismiss();
        }
    }
    //初始化搜索PopuView
    private void getPopuView(int width) {
        // The popup is built once, on the first search result, using the singer field's measured
        // width at that moment.
        if (null == popupWindow) {
            initFuzzySearchPopuView(width);
        }
    }

    private void initFuzzySearchPopuView(int width) {
        View view = View.inflate(this, R.layout.layout_music_fuzzy_search, null);
        ListView lv_fuzzy_search = view.findViewById(R.id.lv_fuzzy_search);
        // The adapter is stored in a field so the item click handler and setFuzzySearchData can
        // use it.
        lv_fuzzy_search.setAdapter(fuzzyAdapter = new MusicFuzzySearchListAdapter(this));
        lv_fuzzy_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keySinger = fuzzyAdapter.getSinger(position);
                // keyWord must be updated before setText, so that the text watcher sees matching
                // text and does not search again. Both singerId and the country field come from
                // the picked row.
                keyWord = keySinger;
                singerId = fuzzyAdapter.getSingerId(position);
                edtcv_music_singer.setText(keySinger);
                edtcv_music_country.setText(fuzzyAdapter.getnationality(position));
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the list close the popup.
        popupWindow.setTouchable(true);
        Bitmap bitmap = BitmapFactory.decodeFile(null);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * desc 获取搜索列表数据
     */
    private void setFuzzySearchData(String data) {
        LogUtil.e("搜索数据:" + data);
        JsonStore store = new JsonStore(data);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List outList = store.getOutList();
            // When the server succeeds but returns no list, no popup is shown.
            if (null == outList) return;
            getPopuView(edtcv_music_singer.getMeasuredWidth());
            // The adapter receives both the results and the current keyword.
            fuzzyAdapter.setListChange(outList,keyWord);
            // The popup appears directly under the singer input.
            popupWindow.showAsDropDown(edtcv_music_singer);
        }
    }
    private void checkDataSubmit(){
        // There are three cases. If musicPath is already set from an earlier attempt, only the
        // form is sent. If no cover is chosen, the chain starts at the audio upload. Otherwise the
        // cover is uploaded first and the chain runs all three steps.
        if(!TextUtils.isEmpty(musicPath)){//如果已经存在音乐，则直接提交总数据
            submitMusicData();
        }else{
            if(TextUtils.isEmpty(picUrl)){//如果封面图片路径为空，则直接上传音乐
                sendMusic();
            }else{//如果不为空则说明重新选择过图片，那么图片就需要重新上传
                sendImg();
            }
        }
    }
    //显示图片
    private void setImg() {
        // Shows a toast and leaves isThree unchanged when no cover path is known. Otherwise it
        // shows the image, hides the placeholder and switches the dialog to three steps.
        if(TextUtils.isEmpty(picUrl)){
            ToastUtil.show("图片获取失败~");
            return;
        }
        GlobalUtil.displayFromSDCard(iv_select_pic,picUrl);
        ll_add_photo.setVisibility(View.GONE);
        isThree=true;
    }
    private void setSubmitViewState(){
        // The button is enabled only when singer, country, name and description are non-blank
        // after trimming, an audio file is chosen and a cover path exists. Lyrics are optional.
        if(!"".equals(edtcv_music_singer.getText().trim())&& !"".equals(edtcv_music_country.getText().trim())&&
                !"".equals(edtcv_music_name.getText().trim())&&(null!=audioMap&&audioMap.size()!=0)&&
                !TextUtils.isEmpty(picUrl) && !"".equals(edt_command_dec.getText().toString().trim())){
            tv_music_upload.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            tv_music_upload.setTextColor(getResources().getColor(R.color.white));
            tv_music_upload.setEnabled(true);
        }else{
            tv_music_upload.setBackgroundResource(R.drawable.bg_radius50_gray_68);
            tv_music_upload.setTextColor(getResources().getColor(R.color.gray_9a));
            tv_music_upload.setEnabled(false);
        }
    }
    private void showUploadDialog(int uploadPosition){
        // The first call builds a non-cancelable dialog labelled step 1 of 3 or 1 of 2. Its OK
        // click closes the screen only after a successful submit.
        if (null == progressDialog) {
            builder = new UploadProgressDialog.Builder(MusicUploadActivity.this);
            builder.setCancelable(false);
            builder.setMission("总进度（1/"+(isThree?3:2)+"）",isThree?"正在上传歌曲封面 ":"正在上传音频文件 ");
            builder.setOnClickOk(new UploadProgressDialog.Builder.OnClickOk() {
                @Override
                public void click() {
                    if (isSucceed) {
                        Message message = Message.obtain(handler, UPLOAD_SUCCEED, "");
                        if (null != message) {
                            message.sendToTarget();
                        }
                    }
                }
            });
            progressDialog = builder.create();
            progressDialog.show();
        } else {
            // Later calls reset the result text and relabel the step. For example, with isThree,
            // step 2 reads 2/3 for the audio upload. Without isThree, step 3 reads 2/2. Step 2
            // without isThree matches no branch and keeps its first label.
            builder.setResult("上传结果", false);
            if(isThree&&uploadPosition == 1){
                builder.setMission("总进度（1/"+(isThree?3:2)+"）","正在上传歌曲封面 ");
            }else if (isThree&&uploadPosition == 2){
                builder.setMission("总进度（2/"+(isThree?3:2)+"）","正在上传音频文件 ");
            }else if(isThree&&uploadPosition == 3){
                   builder.setMission("总进度（3/"+(isThree?3:2)+"）","正在提交所有数据 ");
            }else if(!isThree&&uploadPosition == 3){
                builder.setMission("总进度（2/"+(isThree?3:2)+"）","正在提交所有数据 ");
            }
       // The dialog is shown again if an earlier step's result left it closed.
       if (!progressDialog.isShowing()) progressDialog.show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Audio result: the Uri is resolved to a file path, checked for type and size, and stored
        // in audioMap, and the screen switches to the selected-track view.
        if(requestCode==CHOOCE_AUDIO){
            if(null==data) return;
            Uri mAudio = data.getData();
            if(null!=mAudio){
                if(null==audioMap) audioMap=new HashMap<>();
                String strpath=ChoocePhoto.getAudioRealFilePath(MusicUploadActivity.this,mAudio);
                LogUtil.e("音频路径:"+strpath);
                if(TextUtils.isEmpty(strpath)) {
                    ToastUtil.show("音频获取失败~");
                    return;
                }
                File file=new File(strpath);
                String musicName=file.getName();
                if (musicName.length() > 0) {
                    int i = musicName.lastIndexOf('.');
                    // The extension is checked only when the name has a dot that is not its last
                    // character. The match against "mp3" is case-sensitive, so "a.MP3" is rejected
                    // and a name with no extension passes.
                    if (i > -1 && (i < (musicName.length() - 1))) {
                        String cacheSuffix = musicName.substring(i + 1);
                        if(!"mp3".equals(cacheSuffix)){
                            ToastUtil.show(this,"抱歉，目前仅支持MP3格式的音频文件！");
                            return;
                        }
                    }
                }
                long length = file.length();
                LogUtil.e("音频文件:"+length);
                //15M
                if(length>15*1024*1024){
                    ToastUtil.showCenter(this,"请选择小于15M的音频文件");
                    return;
                }
                // Only a file that exists is stored. A missing file leaves the previous selection
                // and views unchanged.
                if(file.exists()) {
                    audioMap.put("fileName",file.getName());
                    audioMap.put("audUrl",file.getAbsolutePath());
                    LogUtil.e("audioMap:"+audioMap.toString());
                    tv_music_name.setText(file.getName());
                    rl_add_music.setVisibility(View.GONE);
                    rl_show_music.setVisibility(View.VISIBLE);
                    setSubmitViewState();
                }
            }
        }else if(requestCode==CHOOCE_PHOTO){//选择完音乐封面的回调
         if(null==data) return;
            Uri imgUri = data.getData();
            if(null!=imgUri) {
                // picUrl is set to the crop output file before cropping starts, so the crop
                // callback can find the file even when it returns no Uri. A cancelled crop puts
                // the earlier cover back.
                File file=TakePhoto.getPath();
                prevPicUrl=picUrl;
                picUrl=file.getAbsolutePath();
                ChoocePhoto.cropMusicImg(MusicUploadActivity.this,CHOOCE_PHOTO_CUT,imgUri,
                        Uri.fromFile(file));
            }
        }else if(requestCode== CHOOCE_PHOTO_CUT){
            if(null==data) {
                picUrl=prevPicUrl;
                return;
            }
            Uri imgUri = data.getData();
            if(null!=imgUri){
                // A file-scheme Uri gives the real output path. For any other scheme, picUrl keeps
                // the crop target set before cropping.
                if("file".equals(imgUri.getScheme())) picUrl=imgUri.getPath();
                setImg();
                setSubmitViewState();
            }else{
                // With no Uri returned, the output file is polled every 500 ms until it has
                // content. The runs happen at 0, 500, …, 5000 ms, which is 11 checks. When mTime
                // reaches 5500, picUrl is cleared and a failure toast is shown.
                mTime=0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        File file=new File(picUrl);
                        if(file.length()==0){
                            LogUtil.e("还没完毕");
                            mTime+=500;
                            //超时还没有反应，那就说明错了
                            if(mTime<=5000){
                                handler.postDelayed(this,500);
                            }else{
                                picUrl="";
                                if(TextUtils.isEmpty(picUrl)) ToastUtil.show("图片获取失败~");
                            }
                        }else{
                            setImg();
                            setSubmitViewState();
                        }
                    }
                },0);
            }
            LogUtil.e("路径:"+picUrl);

        }
    }

    @Override
    public void playFinish(int pos) {
        // Called by the player when playback ends, so the icon returns to play.
        iv_music_play.setImageResource(R.mipmap.icon_music_play_upload);
    }

    @Override
    public void playStart(int pos) {
        // Called once playback begins, including after the first initMediaPlayer, so the icon
        // switches to pause.
        iv_music_play.setImageResource(R.mipmap.icon_music_pause_upload);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback, and the icon is reset so it matches the paused state
        // on return.
        if (null != playerUtil) {
            playerUtil.pause();
            iv_music_play.setImageResource(R.mipmap.icon_music_play_upload);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != playerUtil) {
            playerUtil.stop();
        }
        // Removes the directory at TakePhoto.picPhotoPathDir when the screen is destroyed.
        FileUtil.deleteDir(new File(TakePhoto.picPhotoPathDir));
    }
}
