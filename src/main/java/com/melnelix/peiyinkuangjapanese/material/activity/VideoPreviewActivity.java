/*
 * Plays one video from the media host in a NiceVideoPlayer with a TxVideoPlayerController. The two
 * launch helpers choose the mode: startPreview plays full screen with the preview controller,
 * while startSetPreview also passes a set name and description, which turns on the name panel,
 * explode transitions, the normal controller and windowed playback. The player is released in
 * onStop and set up and started again by initView in onRestart. The activity adds itself to the
 * application's activity list in onCreate and removes itself in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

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

    private NiceVideoPlayer player;
    private String videoUrl;
    private String videoName;
    /**
     * True whenever the setName extra is present, even with a null value, since startSetPreview
     * always puts it; it selects set mode everywhere below.
     */
    private boolean hasSetName;

    private void readIntentExtras() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoName = intent.getStringExtra("videoName");
        hasSetName = intent.hasExtra("setName");
    }

    /**
     * Nulls the field after release, so onStop followed by onDestroy releases the player only
     * once.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static void startPreview(Context context, String videoUrl, String videoName) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoName", videoName);
        context.startActivity(intent);
    }

    //播放Tag 标签下的视频
    public static void startSetPreview(Context context, String videoUrl, String videoName, String setName, String desc) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoName", videoName);
        intent.putExtra("setName", setName);
        intent.putExtra("desc", desc);
        context.startActivity(intent);
    }

    private void initView() {
        player = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        TextView tvName = (TextView) findViewById(R.id.tv_video_name);
        TextView tvDec = (TextView) findViewById(R.id.tv_dec);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);

        if(hasSetName){
            //Tag 标签下的视频
            findViewById(R.id.ll_parent).setVisibility(View.VISIBLE);
            String setName = getIntent().getStringExtra("setName");
            String copyRightDesc= getIntent().getStringExtra("desc");
            tvName.setText(setName);
            tvDec.setText(copyRightDesc);
        }
        player.setPlayerType(111);
        // The video path is appended to the media host, so videoUrl must be a path relative to
        // that host.
        player.setUp("https://media.service.example" + videoUrl, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(videoName);

        // Set mode uses the normal preview controller layout, and plain mode uses the video
        // preview layout.
        if(hasSetName){
            controller.setNormalVideoPreView();
        }else{
            controller.setVideoPreView();
        }

        controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
            @Override
            public void backActivity() {
                // Only set mode uses the reverse transition; plain mode always finishes directly.
                if(hasSetName) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
                else
                    finish();
            }

            @Override
            public void share() { }

            @Override
            public void downLoad() { }

            @Override
            public void recommend() { }
        });

        player.setController(controller);
        player.start();
        // Plain previews enter full screen on every initView run, including after a restart.
        if(!hasSetName)
            player.enterFullScreen();

        ivClose.setOnClickListener(this);
    }

    protected void applySystemUi(){
        int currentVersion = Build.VERSION.SDK_INT;
        // API 17–18 hide the status and navigation bars. From API 19 they are hidden in sticky
        // immersive mode.
        if (currentVersion > Build.VERSION_CODES.JELLY_BEAN && currentVersion < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onBackPressed() {
        // In set mode, back first leaves full screen or the tiny window if the player reports that
        // it did, and only otherwise closes the activity. Plain mode always closes.
        if(hasSetName) {
            if (player != null) {
                if (player.isFullScreen()) {
                    if (player.exitFullScreen()) {
                        return;
                    }
                }

                if (player.isTinyWindow()) {
                    if (player.exitTinyWindow()) {
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        // Explode transitions are set only in set mode and only on API 21 and later, before the
        // layout is set.
        if (hasSetName&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        applySystemUi();
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_preview);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop has already released the player, so here it usually finds null and
        // does nothing.
        releasePlayer();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is set up again by initView in onRestart when the activity comes back.
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finds the views again and builds a new controller, because onStop released the player.
        initView();
    }
}
