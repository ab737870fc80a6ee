/*
 * A test screen whose buttons convert audio between PCM, AAC and MP3 through native helpers, log a
 * subtitle text file, show a toast and log lines, and drive the shared AudioManager (volume, play,
 * stop). onClick picks the action by view id. All conversions use fixed paths in one folder on
 * external storage, and bgm.pcm is both the encoders' input and the MP3 decoder's output, so btn3
 * then btn4 decodes the new MP3 back over bgm.pcm. Each conversion first deletes its target and
 * shows a toast only when the native call returns its exact done string.
 */
package com.melnelix.peiyinkuangjapanese;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.sheng.jnitest.JNIMp3Encode;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SelectableTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

public class TestActivity extends Activity implements View.OnClickListener {
    /**
     * Pairs an int code with a display text. The setters change the single shared enum constant
     * for the whole process.
     */
    public enum ResultCode {
        SUCCESS(0xFF000000, "成功"),
        ERROR(0xFF000000, "失败");
        private int code;
        private String desc;

        ResultCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        /**
         * Scans values() in declaration order and returns the desc of the first constant whose
         * code matches, or null if none does; for example 255 (0xFF) matches neither constant,
         * since both hold 0xFF000000.
         */
        public static String getDescName(int code) {
            for (ResultCode resultCode : ResultCode.values()) {
                if (resultCode.getCode() == code) {
                    return resultCode.desc;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    private static final String copyPcmPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/92waiyu/test/1_copy.pcm";
    private static final String subtitlePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/92waiyu/test/字冠号.txt";
    private static final String testDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/92waiyu/test";
    /**
     * The encoders read pcmPath and write these two outputs; btn4 reads mp3OutputPath and writes
     * pcmPath.
     */
    public static final String aacOutputPath = testDir + "/bgm.aac";
    public static final String mp3OutputPath = testDir + "/bgm_aac.mp3";

    public static final String pcmPath = testDir + "/bgm.pcm";
    /**
     * Its text is parsed as a float by the vol button.
     */
    private EditText volumeInput;
    /**
     * Set in the constructor, so it is already assigned before onCreate and any click.
     */
    private AudioManager audioManager;


    /**
     * Removes an earlier output so each conversion writes a new file; if the file is absent,
     * nothing is done.
     */
    private void deleteTestFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads the subtitle file as UTF-8 into one char buffer sized from fis.available() and logs
     * it. Any exception is printed and swallowed, and finally closes the stream even when reading
     * fails.
     */
    private void readSubtitleFile() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(subtitlePath);
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            char[] input = new char[fis.available()];
            isr.read(input);
            String result = new String(input);
            LogUtil.i(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Must follow setContentView; before the layout is inflated, findViewById finds nothing.
        volumeInput = findViewById(R.id.et_volume);
        setupActionMenu();
        ResultCode.getDescName(255);
    }

    private void setupActionMenu() {
        SelectableTextView selectableTextView = findViewById(R.id.stv);
        // The menu shows two items, translate and share, with white text on grey; a click toasts
        // the normal text that the view passes back.
        selectableTextView.setCustomActionMenuCallBack(new SelectableTextView.CustomActionMenuCallBack() {
            @Override
            public boolean onCreateCustomActionMenu(SelectableTextView.ActionMenu menu) {
                menu.setActionMenuBgColor(0xFF666666);
                menu.setMenuItemTextColor(0xffffffff);
                List<String> menuItems = new ArrayList<>();
                menuItems.add("翻译");
                menuItems.add("分享");

                menu.addCustomMenuItem(menuItems);
                return false;
            }

            @Override
            public void onCustomActionItemClicked(String normalText, String selectedText) {
                ToastUtil.show("ActionMenu: "+normalText);
            }

        });

    }

    private void showDebugMessage() {
        Toast.makeText(this, "问题修复啦!", Toast.LENGTH_SHORT).show();
        LogUtil.e("新增的log");
        LogUtil.e("新增的log2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                readSubtitleFile();
                break;
            case R.id.btn2:
                //pcm转aac
                String desAACPath = aacOutputPath;
                deleteTestFile(desAACPath);
                // Only the exact string "PcmToAAC Done" counts as success; any other return shows
                // nothing.
                String result = FFmpegApiUtil.PcmToAACFromJNI(pcmPath, desAACPath);
                if ("PcmToAAC Done".equals(result)) {
                    ToastUtil.show("pcm转aac成功");
                }
                break;
            case R.id.btn3:
                //pcm转mp3
                String desMp3Path = mp3OutputPath;
                deleteTestFile(desMp3Path);
                String result3 = JNIMp3Encode.raw2mp3(pcmPath, desMp3Path);
                if ("pcmToMp3 done".equals(result3)) {
                    ToastUtil.show("pcmToMp3成功");
                }
                break;
            case R.id.btn4:
                //mp3转pcm
                String desMp3ToPcmPath = pcmPath;
                deleteTestFile(desMp3ToPcmPath);
                // Decodes the MP3 written by btn3 and replaces pcmPath, the file both encoders
                // read.
                String result4 = FFmpegApiUtil.Mp3ToPcmFromJNI(mp3OutputPath, desMp3ToPcmPath);
                if ("Mp3toPcm Done".equals(result4)) {
                    ToastUtil.show("mp3转pcm成功");
                }
                break;
            case R.id.btn5:
                showDebugMessage();

                break;

            case R.id.vol:
                //调节音量
                float volume;
                // Empty or non-numeric input ends the case and leaves the volume unchanged.
                try {
                    volume = Float.parseFloat(volumeInput.getText().toString());
                } catch (NumberFormatException e) {
                    break;
                }
                if (audioManager != null) {
                    audioManager.setVolume(volume);
                }
                break;
            case R.id.new_pcm:
                audioManager.playPCM(copyPcmPath, 1);
                break;
            case R.id.new_pcm2:
                audioManager.stopPlay();
                break;
        }
    }

    /**
     * The activity is created before onCreate runs, so the shared AudioManager instance is fetched
     * once per activity object.
     */
    public TestActivity() {
        audioManager = AudioManager.getInstance();
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main looper.
     * what 0 toasts "error"; what 1 logs msg.obj and parses it into a JsonStore, so msg.obj must
     * be non-null for that case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.show(TestActivity.this, "error");
                    break;
                case 1:
                    LogUtil.i("result=" + msg.obj.toString());
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    jsonStore.getOutList();

                    break;
            }
        }
    };
}
