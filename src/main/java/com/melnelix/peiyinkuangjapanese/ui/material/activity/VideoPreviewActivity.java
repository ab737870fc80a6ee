/*
 * Plays one video from the media host in a player with a titled controller. The mode depends on
 * whether the intent has a setName extra. With it, the screen shows the album title and
 * description, uses explode transitions and plays inline. Without it, playback goes full screen at
 * once. The player is released on stop and built again on restart, and the activity registers with
 * the application on create and unregisters on destroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;

public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private NiceVideoPlayer nice_video_player;
    private String videoUrl;
    private String videoName;
    /**
     * True when the intent carries a setName extra, which only the five-argument start adds; it
     * selects inline versus full-screen mode.
     */
    private boolean isNormal;

    public VideoPreviewActivity() {
    }

    public static void start(Context context, String videoUrl, String videoName) {
        Intent starter = new Intent(context, VideoPreviewActivity.class);
        starter.putExtra("videoUrl", videoUrl);
        starter.putExtra("videoName", videoName);
        context.startActivity(starter);
    }

    public static void start(Context context, String videoUrl, String videoName, String setName, String desc) {
        Intent starter = new Intent(context, VideoPreviewActivity.class);
        starter.putExtra("videoUrl", videoUrl);
        starter.putExtra("videoName", videoName);
        starter.putExtra("setName", setName);
        starter.putExtra("desc", desc);
        context.startActivity(starter);
    }

    private void getJumpData() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoName = intent.getStringExtra("videoName");
        isNormal = intent.hasExtra("setName");
    }

    private void initView() {
        nice_video_player = findViewById(R.id.nice_video_player);
        TextView tv_title = findViewById(R.id.tv_video_name);
        TextView tv_desc = findViewById(R.id.tv_dec);
        ImageView ivClose = findViewById(R.id.iv_close);

        if (isNormal) {
            findViewById(R.id.ll_parent).setVisibility(View.VISIBLE);
            String setName = getIntent().getStringExtra("setName");
            String desc = getIntent().getStringExtra("desc");
            tv_title.setText(setName);
            tv_desc.setText(desc);
        }

        nice_video_player.setPlayerType(111);
        // The relative path from the intent is appended to the media host.
        nice_video_player.setUp("https://media.app.example" + videoUrl, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(videoName);
        // Normal mode gets the normal preview controller layout, and the full-screen launch gets
        // the other.
        if (isNormal) {
            controller.setNormalVideoPreView();
        } else {
            controller.setVideoPreView();
        }
        controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
            @Override
            public void recommend() {
            }

            @Override
            public void share() {
            }


            @Override
            public void backActivity() {
                // In normal mode on API 21 or newer the exit transition plays; otherwise the
                // activity just finishes.
                if (isNormal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    VideoPreviewActivity.this.finish();
                }

            }

            @Override
            public void downLoad() {
            }

        });
        nice_video_player.setController(controller);
        nice_video_player.start();
        // Only a launch without setName forces full screen right after playback starts.
        if (!isNormal) {
            nice_video_player.enterFullScreen();
        }
        ivClose.setOnClickListener(this);
    }

    private void release() {
        if (nice_video_player != null) {
            nice_video_player.release();
            // Nulling the field makes a later call, such as onDestroy after onStop, do nothing.
            nice_video_player = null;
        }

    }

    protected void hideBottomUIMenu() {
        // API 17 and 18 hide the navigation and status bars; 19 and newer also add immersive
        // sticky; 16 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onBackPressed() {
        // In normal mode back first leaves full screen or the tiny window when the player reports
        // it did; only otherwise does the activity close.
        if (isNormal && nice_video_player != null) {
            if (nice_video_player.isFullScreen()) {
                if (nice_video_player.exitFullScreen()) {
                    return;
                }
            }
            if (nice_video_player.isTinyWindow()) {
                if (nice_video_player.exitTinyWindow()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getJumpData();
        // Transitions are set before setContentView, and only in normal mode on API 21 or newer.
        if (isNormal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        hideBottomUIMenu();
        // Registration is paired with removeActivity in onDestroy.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_preview);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the player each time the screen leaves view, not only on destroy.
        release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player released in onStop is set up again when the screen comes back.
        initView();
    }

}
