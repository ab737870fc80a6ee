/*
 * Lets a signed-in user pick a cover image and a local MP3, fill in song name, singer, nationality
 * and description, and submit them for review. A gallery pick goes to a cropper whose output file
 * becomes the cover, while a picked audio file is checked for extension and size and stored in
 * audioInfo. On submit the cover is uploaded first when one was picked; its success message in
 * uploadHandler starts the audio upload, and that success starts the final info post, each step
 * updating one shared progress dialog. Typing a singer name runs a fuzzy search whose results
 * appear in a drop-down popup; picking one fills singer, country and singerId.
 */
package com.melnelix.peiyinkuangjapanese.music.activity;

import adapter.FuzzySearchAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.melnelix.peiyinkuangjapanese.view.customView.EditClearView;
import com.melnelix.peiyinkuangjapanese.view.dialog.UploadProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import network.ApiResponse;

/**
 * 上传歌曲页面：选择封面与音频、填写歌曲信息后提交
 */
@SuppressLint("WrongConstant")
public class MusicUploadActivity extends BaseBlackStatusActivity implements View.OnClickListener
        , MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart{
    /**
     * Server path returned for the uploaded cover in handler case 3; when it is empty,
     * postMusicInfo leaves coverPath out of the request.
     */
    private String coverPath;
    /**
     * Server path of the uploaded audio, set in handler case 4. Once it is non-empty, submitUpload
     * skips both file uploads and only posts the info, so pressing submit again after a failed
     * info post does not upload the files again; removing the audio clears it.
     */
    private String musicPath;
    private String singerId;//歌手搜索的Id
    /**
     * Set once a cover is displayed; it decides whether the progress dialog counts 3 steps (cover,
     * audio, info) or 2 (audio, info).
     */
    private boolean hasCover;
    //上传进度对话框
    private UploadProgressDialog progressDialog;
    /**
     * The builder is kept after create() so later steps can change the mission text, progress and
     * result of the same dialog.
     */
    private UploadProgressDialog.Builder progressBuilder;
    //上传结果 成功true  失败false
    private boolean uploadSucceeded;
    //等待时间
    private int waitedMillis;

    private ImageView returnButton;//返回按钮
    private TextView reviewNoticeText;//上传歌曲审核需知
    private SelectableRoundedImageView coverImage;//歌曲封面图片
    private LinearLayout addPhotoLayout;//添加封面图片的布局
    private FrameLayout selectPicLayout;//选择图片的布局
    private TextView addMusicText;//添加音频
    private RelativeLayout addMusicLayout;//添加歌曲音频的布局
    private TextView musicNameText;//音频文件名字
    private ImageView musicPlayButton;//音频播放按钮
    private ImageView removeMusicButton;//删除音乐
    private RelativeLayout musicInfoLayout;//显示已选音频的布局
    private TextView addLrcText;//添加歌词按钮
    private EditText lrcInput;//添加输入歌词的文本框
    private TextView uploadButton;//提交上传歌曲信息
    private EditClearView singerInput;//输入歌手名字
    private EditClearView countryInput;//输入歌手国籍
    private EditClearView musicNameInput;//输入歌曲名字
    private EditText descInput;//输入歌曲描述
    private PopupWindow searchPopup;//搜索的歌手名字
    private FuzzySearchAdapter searchAdapter;//搜索的歌手适配器
    private String searchKeyword = "";//搜索关键词

    /**
     * Local path or URI string of the cover. It is set to the crop target file before cropping
     * starts, so a non-empty value alone does not mean the image has been written yet; being
     * non-empty enables submit and makes submitUpload upload a cover.
     */
    private String imagePath;//图片路径
    /**
     * Chosen audio under the keys fileName and audUrl (absolute local path); a non-empty map means
     * an audio is selected.
     */
    private Map<String, Object> audioInfo = new HashMap<>();
    /**
     * Created lazily on the first play press from the shared MusicPlayerUtil instance.
     */
    private MusicPlayerUtil player;

    /**
     * 处理搜索歌手、上传封面、上传音频及提交歌曲信息的结果
    */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what codes: 1 is the info-post result, 2 the singer search result, 3 the cover
            // upload result, 4 the audio upload result and 5 a request to close. Cases 3 and 4
            // start the next upload step on success, so the steps always run cover, audio, info. A
            // null obj returns without touching the dialog.
            switch (msg.what) {
                case 1://上传信息的结果
                    if (msg.obj == null) {
                        return;
                    }
                    String jsonStr1 = msg.obj.toString();
                    LogUtil.e("上传总数据结果" + jsonStr1);
                    ApiResponse response1 = new ApiResponse(jsonStr1);
                    // Success sets uploadSucceeded, which the dialog's OK button checks before
                    // sending message 5; on failure the flag is left as it is and the dialog shows
                    // the failure result.
                    if (ApiResponse.CODE_SUCCESS.equals(response1.getCode())) {
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传成功~");
                        uploadSucceeded = true;
                        progressBuilder.setResult("上传成功", true);
                    } else {
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传失败，请稍候重试~");
                        progressBuilder.setResult("上传失败", true);
                    }
                    break;

                case 2://搜索归属歌手名的结果
                    if (msg.obj == null) {
                        return;
                    }
                    String jsonStr2 = msg.obj.toString();
                    handleSearchResult(jsonStr2);
                    break;

                case 3://上传封面的结果
                    if (msg.obj == null) {
                        return;
                    }
                    String jsonStr3 = msg.obj.toString();
                    LogUtil.e("上传结果" + jsonStr3);
                    ApiResponse response3 = new ApiResponse(jsonStr3);
                    if (ApiResponse.CODE_SUCCESS.equals(response3.getCode())) {
                        // A missing filePath gives an empty coverPath, which postMusicInfo then
                        // leaves out of the request.
                        coverPath = (response3.get("filePath") != null ? response3.get("filePath").toString() : "");
                        uploadAudioFile();//上传音乐
                    } else {
                        ToastUtil.show(MusicUploadActivity.this, "图片上传失败，请稍候重试~");
                        progressBuilder.setResult("上传失败", true);
                    }
                    break;

                case 4://上传音乐
                    if (msg.obj == null) {
                        return;
                    }
                    String jsonStr4 = msg.obj.toString();
                    LogUtil.e("上传结果" + jsonStr4);
                    ApiResponse response4 = new ApiResponse(jsonStr4);
                    if (ApiResponse.CODE_SUCCESS.equals(response4.getCode())) {
                        // A missing filePath leaves musicPath empty, so the next submit uploads
                        // the files again instead of only posting the info.
                        musicPath = (response4.get("filePath") != null ? response4.get("filePath").toString() : "");
                        postMusicInfo();//提交所有的图片地址+音乐信息
                    } else {
                        ToastUtil.show(MusicUploadActivity.this, "音乐上传失败，请稍候重试~");
                        progressBuilder.setResult("上传失败", true);
                    }
                    break;

                case 5://音乐上传成功后关闭活动
                    // Result code 100 is handed back to the starting activity before this one
                    // finishes.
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
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up.
        initView();
        setListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        returnButton = findViewById(R.id.iv_return);
        TextView textView = findViewById(R.id.tv_title);
        reviewNoticeText = findViewById(R.id.tv_todo);
        coverImage = findViewById(R.id.iv_select_pic);
        addPhotoLayout = findViewById(R.id.ll_add_photo);
        selectPicLayout = findViewById(R.id.fl_select_pic);
        addMusicText = findViewById(R.id.tv_add_music);
        addMusicLayout = findViewById(R.id.rl_add_music);
        musicNameText = findViewById(R.id.tv_music_name);
        removeMusicButton = findViewById(R.id.iv_remove_music);
        musicPlayButton = findViewById(R.id.iv_music_play);
        musicInfoLayout = findViewById(R.id.rl_show_music);
        addLrcText = findViewById(R.id.tv_add_lrc);
        lrcInput = findViewById(R.id.edt_input_lrc);
        uploadButton = findViewById(R.id.tv_music_upload);
        singerInput = findViewById(R.id.edtcv_music_singer);
        countryInput = findViewById(R.id.edtcv_music_country);
        musicNameInput = findViewById(R.id.edtcv_music_name);
        descInput = findViewById(R.id.edt_command_dec);

        textView.setText("上传歌曲");
        reviewNoticeText.setText("审核需知");
        reviewNoticeText.setTextColor(getResources().getColor(R.color.white));
        reviewNoticeText.setTypeface(Typeface.DEFAULT_BOLD);//加粗
        //选择图片部分
        int w = DensityUtil.getDisplayWidth(this);
        ViewGroup.LayoutParams params = selectPicLayout.getLayoutParams();
        // The cover area's height is the display width minus 16 dp converted to pixels by
        // DensityUtil; for example, if 16 dp converts to 48 px on a 1080 px wide display, the
        // height is 1032 px.
        params.height = w - DensityUtil.dip2px(this, 16);
        selectPicLayout.setLayoutParams(params);
    }

    private void setListener() {
        returnButton.setOnClickListener(this);
        addPhotoLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        selectPicLayout.setOnClickListener(this);
        addMusicText.setOnClickListener(this);
        musicPlayButton.setOnClickListener(this);
        removeMusicButton.setOnClickListener(this);
        addLrcText.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // Every field watcher re-checks the submit state on each change; this one also drives the
        // fuzzy singer search.
        singerInput.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputStr = s.toString();
                if (s.length() != 0) {
                    if (searchKeyword.equals(inputStr)) {//解决网络获取的名字适配数据导致输入框自动刷新调用一次onTextChanged#进而搜索了网络请求――
                        // Text equal to the last keyword means the change came from picking a
                        // popup item, so the popup is closed rather than searched again.
                        if (searchPopup != null && searchPopup.isShowing()) {
                            searchPopup.dismiss();
                        }
                    } else {//用户手动输入的名字
                        // A manual edit records the new keyword and drops any singer id picked
                        // earlier, then queries the server with the typed text.
                        searchKeyword = inputStr;
                        singerId = "";
                        searchSinger(inputStr);//模糊搜索歌手名字
                    }
                } else {
                    // The singer id is cleared when the field becomes empty or is edited by hand.
                    // It keeps the value set by picking a list item only while the text matches
                    // that item, and postMusicInfo sends it whenever it is non-empty.
                    singerId = "";
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countryInput.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        musicNameInput.addInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 触摸滚动区域时隐藏软键盘
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the scroll view still receive the touch, so scrolling keeps
                // working while the keyboard is hidden.
                hideKeyboard();
                return false;
            }
        });
    }

    // 隐藏软件盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view; with nothing focused, no keyboard is
        // hidden.
        if (imm != null && imm.isActive()) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return://退出本活动
                finish();
                break;

            case R.id.fl_select_pic://选择图片imageview或其布局
            case R.id.iv_select_pic:
            case R.id.ll_add_photo:
                // All three cover views open the gallery with request 7; onActivityResult then
                // starts the crop.
                ChoocePhoto.choocePhotoFromImages(this, 7);//调用图库
                break;

            case R.id.iv_remove_music://移除歌曲
                // Playback is stopped before the audio is removed so the discarded file does not
                // keep playing.
                if (player != null) {
                    player.stop();
                }
                musicPlayButton.setImageResource(R.mipmap.icon_music_play_upload);
                addMusicLayout.setVisibility(View.VISIBLE);
                musicInfoLayout.setVisibility(View.GONE);
                // Clearing audioInfo and musicPath disables submit until a new file is chosen and
                // forces a fresh audio upload on the next submit.
                audioInfo.clear();
                musicPath = "";
                updateSubmitButton();
                break;

            case R.id.iv_music_play:
                // The registered listeners swap the play/pause icon when playback starts or
                // finishes.
                if (player == null) {
                    player = MusicPlayerUtil.getInstance();
                    player.setOnPlayFinishListener(this);
                    player.setOnPlayStartListener(this);
                }
                // Three states: while playing the press pauses, a player that isOk resumes, and
                // otherwise the player is initialised with the local path from audioInfo.
                if (player.isPlaying()) {
                    player.pause();
                    musicPlayButton.setImageResource(R.mipmap.icon_music_play_upload);
                } else if (player.isOk()) {
                    player.start();
                    musicPlayButton.setImageResource(R.mipmap.icon_music_pause_upload);
                } else {
                    LogUtil.e("准备播放");
                    if (audioInfo == null) {
                        return;
                    }
                    player.initMediaPlayer(audioInfo.get("audUrl") != null ? audioInfo.get("audUrl").toString() : "", -1, false);
                }
                break;

            case R.id.tv_add_music://添加歌曲
                // Request 8 returns the picked audio to onActivityResult.
                ChoocePhoto.chooceAudio(this, 8);
                break;

            case R.id.tv_add_lrc://添加歌词
                // Lyrics are optional: the input is revealed and this button hidden, and
                // postMusicInfo sends the text only when it is non-empty.
                lrcInput.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
                break;

            case R.id.tv_music_upload://上传歌曲与歌词信息到后台，由后台审核
                submitUpload();
                break;

            default:
                break;
        }
    }

    /**
     * 根据输入内容更改提交按钮状态
     */
    private void updateSubmitButton() {
        // Submit is enabled only when singer, nationality, song name and description are non-blank
        // after trimming, an audio is selected and imagePath is non-empty; lyrics are not checked.
        // Every change to these inputs calls this method again.
        if (!"".equals(singerInput.getText().trim())
                && !"".equals(countryInput.getText().trim()) && !"".equals(musicNameInput.getText().trim())
                && (audioInfo != null && audioInfo.size() != 0) && !TextUtils.isEmpty(imagePath) && !"".equals(descInput.getText().toString().trim())) {
            uploadButton.setBackgroundResource(R.drawable.bg_radius50_mainblue);
            uploadButton.setTextColor(getResources().getColor(R.color.white));
            uploadButton.setEnabled(true);
        } else {
            uploadButton.setBackgroundResource(R.drawable.bg_radius50_gray_68);
            uploadButton.setTextColor(getResources().getColor(R.color.gray_9a));
            uploadButton.setEnabled(false);
        }
    }

    /**
     * 上传进度对话框
     * @param type 1上传本地图片 2上传音频文件  3上传音乐信息
     */
    private void showProgressDialog(int type) {
        String mission2 = "正在上传歌曲封面 ";
        // The first call builds and shows the dialog at step 1 of N, where N is 3 with a cover and
        // 2 without, with the cover step as its first mission when hasCover and the audio step
        // otherwise. Later calls reuse that dialog, clear its result and set the step text for the
        // given type.
        if (progressDialog == null) {
            progressBuilder = new UploadProgressDialog.Builder(this);
            progressBuilder.setCancelable(false);
            progressBuilder.setMission("总进度（1/" + (hasCover ? 3 : 2) + "）", (!hasCover ? "正在上传音频文件 " : mission2));
            progressBuilder.setOnClickOk(new UploadProgressDialog.Builder.OnClickOk() {
                @Override
                public void click() {
                    //点击结果按钮时，如果上传成功则关闭活动
                    if (uploadSucceeded) {
                        // Only a successful info post makes OK close the activity through message
                        // 5; after a failure the activity stays open with the form filled in.
                        Message msg = Message.obtain(uploadHandler, 5, "");
                        if (msg != null) {
                            msg.sendToTarget();
                        }
                    }
                }
            });
            progressDialog = progressBuilder.create();
            progressDialog.show();
        } else {
            progressBuilder.setResult("上传结果", false);
            // With a cover, types 1, 2 and 3 show steps 1/3, 2/3 and 3/3. Without a cover the
            // first call, type 2, shows 1/2 and type 3 shows 2/2; a type 2 call on a reused dialog
            // without a cover only resets the result.
            if (hasCover && type == 1) {
                progressBuilder.setMission("总进度（1/" + (hasCover ? 3 : 2) + "）", mission2);
            } else if (hasCover && type == 2) {
                progressBuilder.setMission("总进度（2/" + (hasCover ? 3 : 2) + "）", "正在上传音频文件 ");
            } else if (hasCover && type == 3) {
                progressBuilder.setMission("总进度（3/" + (hasCover ? 3 : 2) + "）", "正在提交所有数据 ");
            } else if (!hasCover && type == 3) {
                progressBuilder.setMission("总进度（2/" + (hasCover ? 3 : 2) + "）", "正在提交所有数据 ");
            }
            // The dialog is shown again if it was closed after an earlier attempt.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 初始化下拉搜索POP
     * @param width 下拉控件的宽度
     */
    private void ensureSearchPopup(int width) {
        // The popup is built once with the width passed on first use; later calls keep that width.
        if (searchPopup == null) {
            createSearchPopup(width);
        }
    }

    private void createSearchPopup(int width) {
        View fuzzyLayout = View.inflate(this, R.layout.layout_music_fuzzy_search, null);
        ListView searchList = fuzzyLayout.findViewById(R.id.lv_fuzzy_search);
        searchAdapter = new FuzzySearchAdapter(this);
        searchList.setAdapter(searchAdapter);

        //点击条目时，填充数据
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = searchAdapter.getName(position);
                // The keyword is updated before setText so the singer watcher sees matching text
                // and only closes the popup instead of searching again.
                searchKeyword = content;
                singerId = searchAdapter.getId(position);
                singerInput.setText(content);
                // Filling nationality from the same item also fires the country watcher, which
                // re-checks submit.
                countryInput.setText(searchAdapter.getCountry(position));
                if (searchPopup != null) {
                    searchPopup.dismiss();
                }
            }
        });

        searchPopup = new PopupWindow(fuzzyLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchPopup.setTouchable(true);
        // A background drawable is set together with outside touchable so a touch outside the
        // popup dismisses it.
        searchPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(null)));
        searchPopup.setOutsideTouchable(true);
    }

    /**
     * 处理搜索结果
     * @param jsonStr 搜索结果
     */
    private void handleSearchResult(String jsonStr) {
        LogUtil.e("搜索数据:" + jsonStr);
        ApiResponse response2 = new ApiResponse(jsonStr);
        // Only a success code with a non-null list shows the popup; other responses leave it as it
        // was.
        if (ApiResponse.CODE_SUCCESS.equals(response2.getCode())) {
            List list = response2.getList();
            if (list == null) {
                return;
            } else {
                // The singer field's measured width is used so the drop-down matches the field it
                // opens under.
                ensureSearchPopup(singerInput.getMeasuredWidth());//初始化下拉搜索视图
                searchAdapter.setData(list, searchKeyword);
                searchPopup.showAsDropDown(singerInput);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 6 is the crop result. A returned URI becomes imagePath directly; without one,
        // the crop output file set in the request 7 branch is polled until it has content.
        if (requestCode == 6) {//裁剪图片的返回值
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                imagePath = uri.toString();
                displayCoverImage();//显示封面
                updateSubmitButton();
            } else {
                // Polling starts at once and repeats every 500 ms while the file is empty:
                // waitedMillis goes 500, 1000 up to 5000 with a re-post each time, and at 5500 the
                // path is cleared and a failure toast shown, so it waits about 5 seconds in all.
                waitedMillis = 0;
                //等待裁剪后的图片写入文件，最多约5秒
                uploadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(imagePath);
                        // File.length() returns 0 for a missing file as well as an empty one, so
                        // both cases keep waiting.
                        if (file.length() == 0) {
                            LogUtil.e("还没完毕");
                            waitedMillis += 500;
                            if (waitedMillis <= 5 * 1000) {
                                uploadHandler.postDelayed(this, 500);
                            } else {
                                imagePath = "";
                                if (TextUtils.isEmpty(imagePath)) {
                                    ToastUtil.show("图片获取失败~");
                                }
                            }
                        } else {
                            displayCoverImage();//显示封面
                            updateSubmitButton();
                        }
                    }
                }, 0);
            }
            LogUtil.e("路径:" + imagePath);
        } else if (requestCode == 7) {//从图库获取到图片的返回值
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                //进行裁剪
                File file = TakePhoto.getPath();
                imagePath = file.getAbsolutePath();
                ChoocePhoto.cropMusicImg(this, 6, uri, Uri.fromFile(file));
            }
        } else if (requestCode == 8) {//客户端选择音频
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                if (audioInfo == null) {
                    audioInfo = new HashMap<>();
                }
                // The content URI is resolved to a file path; an empty result aborts with a toast
                // and leaves any earlier selection as it was.
                String path = ChoocePhoto.getAudioRealFilePath(this, uri);//通过uri获取文件路径
                LogUtil.e("音频路径:" + path);
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.show("音频获取失败~");
                    return;
                }

                //判断是否是mp3格式
                File rootFile = new File(path);
                String fileName = rootFile.getName();
                if (fileName.length() > 0) {
                    // The extension is the text after the last dot, compared case-sensitively with
                    // mp3: "a.mp3" passes, while "a.MP3" and "a.wav" are refused; a name with no
                    // dot, or one ending in a dot, skips the check.
                    int dot = fileName.lastIndexOf('.');
                    if ((dot > -1) && (dot < (fileName.length() - 1))) {
                        String subAfter = fileName.substring(dot + 1);
                        if (!"mp3".equals(subAfter)) {
                            ToastUtil.show(this, "抱歉，目前仅支持MP3格式的音频文件！");
                            return;
                        }
                    }
                }

                //只允许上传不大于15M的文件
                long l = rootFile.length();
                LogUtil.e("音频文件:" + l);
                // The limit is 15 × 1024 × 1024 = 15,728,640 bytes; larger files are refused.
                if (l > 15 * 1024 * 1024) {
                    ToastUtil.showCenter(this, "请选择小于15M的音频文件");
                    return;
                }

                // The selection is recorded only if the file exists; otherwise the form stays
                // unchanged and no message is shown.
                if (rootFile.exists()) {
                    audioInfo.put("fileName", rootFile.getName());
                    audioInfo.put("audUrl", rootFile.getAbsolutePath());
                    LogUtil.e("audioMap:" + audioInfo.toString());
                    musicNameText.setText(rootFile.getName());
                    addMusicLayout.setVisibility(View.GONE);
                    musicInfoLayout.setVisibility(View.VISIBLE);
                    updateSubmitButton();
                }
            }
        }
    }

    /**
     * 点击提交上传音乐信息后调用
     */
    private void submitUpload() {
        // If the audio was already uploaded, only the info is posted. Otherwise, with a cover the
        // cover is uploaded first and its handler case starts the audio, and without one the audio
        // is uploaded first.
        if (!TextUtils.isEmpty(musicPath)) {
            postMusicInfo();//提交所有的图片地址+音乐信息
        } else {
            if (TextUtils.isEmpty(imagePath)) {
                uploadAudioFile();//上传音频文件
            } else {
                uploadCoverImage();//先上传封面图片，再上传音频文件
            }
        }
    }

    /**
     * 上传封面图片到服务器
     */
    private void uploadCoverImage() {
        // The request body is JSON with the token, the current time and a fileUrl value marking a
        // cover; the response reaches case 3 of uploadHandler.
        File file = new File(imagePath);
        String listStr = null;
        try {
            ApiResponse Bean = new ApiResponse();
            Bean.put("token", SettingUtil.getUserInfo(this).getUserToken());//账户token
            Bean.put("currentTime", System.currentTimeMillis());//当前时间
            Bean.put("fileUrl", "image.url.music.cover");
            listStr = Bean.toJson();
            String url = "https://api.example/api/app/apiFileUpload/signUploadResultPath";
            HttpUtil.sendFileEncode(listStr, url, file, getRequestTag(), new com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback() {

                /**
                 * 进度条 可显示下载或上传的进度
                 */
                @Override
                public void inProgress(float progress, long total, long current, int id) {
                    if (progressBuilder != null) {
                        progressBuilder.setProgress(current, total);
                    }
                }

                /**
                 * 网络请求之前回调
                 */
                @Override
                public void onBefore(Request request, int id) {
                    // Creates or updates the progress dialog at step type 1 before the request is
                    // sent.
                    showProgressDialog(1);
                }

                /**
                 * 请求失败回调
                 */
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode=" + e.getMessage());
                    progressBuilder.setResult("上传失败", true);
                }

                /**
                 * 请求成功回调
                 */
                @Override
                public void onResponse(String response, int id) {
                    // The response goes to the handler as message 3, which parses it and starts
                    // the audio upload on success.
                    Message msg = Message.obtain(uploadHandler, 3, response);
                    if (msg != null) {
                        msg.sendToTarget();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtil.e("Exception", e1.getMessage());
        }
    }

    /**
     * 上传音频文件到服务器
     */
    private void uploadAudioFile() {
        // Without a selected audio path, the method returns and no request is sent.
        if (audioInfo == null || audioInfo.get("audUrl") == null) {
            return;
        }
        String path = audioInfo.get("audUrl").toString();
        File file = new File(path);
        String listStr = null;
        try {
            ApiResponse Bean = new ApiResponse();
            Bean.put("token", SettingUtil.getUserInfo(this).getUserToken());//账户token
            Bean.put("currentTime", System.currentTimeMillis());//当前时间
            // This fileUrl value marks the upload as audio rather than a cover.
            Bean.put("fileUrl", "video.url.music.voice");
            listStr = Bean.toJson();
            String url = "https://api.example/api/app/apiFileUpload/signUploadResultPath";
            HttpUtil.sendFileEncode(listStr, url, file, getRequestTag(), new com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback() {

                /**
                 * 进度条 可显示下载或上传的进度
                 */
                @Override
                public void inProgress(float progress, long total, long current, int id) {
                    if (progressBuilder != null) {
                        progressBuilder.setProgress(current, total);
                    }
                }

                /**
                 * 网络请求之前回调
                 */
                @Override
                public void onBefore(Request request, int id) {
                    showProgressDialog(2);
                }

                /**
                 * 请求失败回调
                 */
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode=" + e.getMessage());
                    progressBuilder.setResult("上传失败", true);
                }

                /**
                 * 请求成功回调
                 */
                @Override
                public void onResponse(String response, int id) {
                    // Message 4 carries the response; on success the handler stores musicPath and
                    // posts the info.
                    Message msg = Message.obtain(uploadHandler, 4, response);
                    if (msg != null) {
                        msg.sendToTarget();
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e("Exception" + e.getMessage());
            progressBuilder.setResult("上传失败", true);
        }
    }

    /**
     * 调用搜索接口，模糊搜索歌手名字
     * @param inputStr 输入的关键字
     */
    private void searchSinger(String inputStr) {
        // Runs on each manual edit of the singer field; HttpUtil delivers the response to
        // uploadHandler as message 2.
        try {
            ApiResponse responseBean = new ApiResponse();
            responseBean.put("token", SettingUtil.getUserInfo(this).getUserToken());
            responseBean.put("currentTime", GlobalUtil.getCurrentTime());
            responseBean.put("singerName", inputStr);
            String jsonStr = responseBean.toJson();
            String url = "https://api.example/api/app/music/selectSingerByName";
            HttpUtil.sendPostEncode(jsonStr, url, uploadHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示图片
     */
    private void displayCoverImage() {
        // hasCover is set only after a non-empty path is shown, so the dialog's step count follows
        // whether a cover was displayed.
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.show("图片获取失败~");
            return;
        }
        //设置展示歌曲封面图片
        GlobalUtil.displayFromSDCard(coverImage, imagePath);
        addPhotoLayout.setVisibility(View.GONE);
        hasCover = true;
    }

    /**
     * 调用后台提交歌曲信息接口
     */
    private void postMusicInfo() {
        // The text fields and musicPath are always sent; coverPath, lyric and singerId are added
        // only when non-empty, so an upload without a cover omits coverPath entirely.
        try {
            ApiResponse responseBean = new ApiResponse();
            responseBean.put("token", SettingUtil.getUserInfo(this).getUserToken());
            responseBean.put("currentTime", GlobalUtil.getCurrentTime());
            responseBean.put("musicName", musicNameInput.getText().trim());
            responseBean.put("singerName", singerInput.getText().trim());
            responseBean.put("nationality", countryInput.getText().trim());
            if (!TextUtils.isEmpty(coverPath)) {
                responseBean.put("coverPath", coverPath);
            }
            responseBean.put("musicPath", musicPath);
            responseBean.put("musicDesc", descInput.getText().toString().trim());
            String src = lrcInput.getText().toString().trim();
            if (!TextUtils.isEmpty(src)) {
                responseBean.put("lyric", src);
            }
            if (!TextUtils.isEmpty(singerId)) {
                responseBean.put("singerId", singerId);
            }
            String jsonStr = responseBean.toJson();
            String url = "https://api.example/api/app/music/addMusic";
            // The response goes to uploadHandler as message 1, which shows the final result.
            HttpUtil.sendPostEncode(jsonStr, url, getRequestTag(), new com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback() {

                /**
                 * 进度条 可显示下载或上传的进度
                */
                @Override
                public void inProgress(float progress, long total, long current, int id) {
                    if (progressBuilder != null) {
                        progressBuilder.setProgress(current, total);
                    }
                }

                /**
                 * 网络请求之前回调
                 */
                @Override
                public void onBefore(Request request, int id) {
                    // Moves the dialog to the last step, 3/3 with a cover or 2/2 without.
                    showProgressDialog(3);
                }

                /**
                 * 请求失败回调
                 */
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("exceptionCode=" + e.getMessage());
                    progressBuilder.setResult("上传失败", true);
                }

                /**
                 * 请求成功回调
                 */
                @Override
                public void onResponse(String response, int id) {
                    if (uploadHandler != null) {
                        Message msg = Message.obtain(uploadHandler, 1, response);
                        if (msg != null) {
                            msg.sendToTarget();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player so playback ends with the page, then deletes the
        // TakePhoto.picPhotoPathDir directory that holds temporary photo files.
        if (player != null) {
            player.stop();
        }
        FileUtil.deleteDir(new File(TakePhoto.picPhotoPathDir));//删除临时文件
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the page is left keeps the icon in step with the player; nothing resumes
        // playback on return.
        if (player != null) {
            player.pause();
            musicPlayButton.setImageResource(R.mipmap.icon_music_play_upload);
        }
    }

    /**
     * The MusicPlayerUtil callbacks keep the button icon matching playback: the play icon after it
     * finishes and the pause icon once it starts.
     */
    @Override
    public void playFinish(int position) {
        musicPlayButton.setImageResource(R.mipmap.icon_music_play_upload);
    }

    @Override
    public void playStart(int position) {
        musicPlayButton.setImageResource(R.mipmap.icon_music_pause_upload);
    }
}
