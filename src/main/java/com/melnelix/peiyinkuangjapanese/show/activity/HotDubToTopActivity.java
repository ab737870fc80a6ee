/*
 * Builds the screen for pinning a popular dubbing work to the top. onCreate inflates the layout,
 * then reads the work ID and list position from the launching Intent. It then binds the video,
 * cover, user and tip views and registers click listeners on the top text and the play button.
 * This order matters: setListener uses fields that initView assigns. The video container's height
 * is set from the screen width, so the player area keeps a fixed proportion on every device.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.rc_relativeLayout.RCRelativeLayout;

/**
 * 热门作品置顶界面
 */
public class HotDubToTopActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private TextView topText;
    private ImageView playButton;

    /**
     * The Handler built here maps message 0 to the network-error toast and ignores every other
     * code.
     */
    public HotDubToTopActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        ToastUtil.showToast(R.string.network_error);
                        break;
                    }
                }
            }
        };
    }

    private RCRelativeLayout videoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_dub_to_top);

        //读取Intent传过来的数据
        readIntentExtras();

        //初始化View 绑定视图
        initView();

        //开始点击监听
        setListener();
    }

    /**
     * A missing position extra yields -1, and a missing dubId yields null.
     */
    private void readIntentExtras() {

        //作品ID
        getIntent().getStringExtra("dubId");
        //位置
        getIntent().getIntExtra("position", -1);

    }

    private void initView() {

        NiceVideoPlayer videoP = findViewById(R.id.nice_video_player);

        TextView videoNameTv = findViewById(R.id.tv_video_name);

        ImageView videoCoverIv = findViewById(R.id.iv_video_cover);

        playButton = findViewById(R.id.iv_play_video);

        FrameLayout videoCoverLayout = findViewById(R.id.fl_video_cover);

        videoContainer = findViewById(R.id.rl_video_p);

        CircleImageView headPicIv = findViewById(R.id.iv_head_pic);

        ImageView levelIconIv = findViewById(R.id.iv_level);

        FrameLayout headContainer = findViewById(R.id.fl_head);

        TextView nameTv = findViewById(R.id.tv_user_name);

        TextView descriptionTv = findViewById(R.id.tv_user_sign);

        topText = findViewById(R.id.tv_top);

        TextView tipsText = findViewById(R.id.tv_tips);

        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText("置顶热门作品");


        // Subtracts a 38dp margin, converted to pixels, from the screen width and divides by 1.8.
        // For example, on a 1080px screen at density 3 the margin is 114px, so (1080 - 114) / 1.8
        // = 536.67, which is truncated to 536px.
        int r = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38.0F)) / 1.8);
        LayoutUtils.setLayoutHeight(videoContainer, r);

    }

    /**
     * Must run after initView; otherwise topText and playButton are still null and these calls
     * throw.
     */
    private void setListener() {
        topText.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_video_cover: {
                break;
            }
            case R.id.iv_play_video: {
                break;
            }
        }
    }
}
