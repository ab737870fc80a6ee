/*
 * Screen for pinning a dubbing work to the top of the stage, opened through start with a work id
 * and a list position. onCreate inflates the layout, reads the two extras, looks up every view,
 * sizes the player container from the screen width and then hooks the pin button and the play
 * button to onClick. setData handles server replies by JsonStore code: success returns at once,
 * code0003 opens the login popup anchored on the player container, and any other code shows the
 * reply's note. The handler turns message code 0 into a network-error toast.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
import android.content.Intent;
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
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.rc_relativeLayout.RCRelativeLayout;

import app.store.JsonStore;

/**
 * 类描述：舞台页-置顶作品
 */
public class HotDubToTopActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    //1.声明控件
    /**视频播放器*/
    private NiceVideoPlayer nice_video_player;
    /**视频名称*/
    private TextView tv_video_name;
    /**视频封面*/
    private ImageView iv_video_cover;
    /**播放视频按钮*/
    private ImageView iv_play_video;
    /**封面容器*/
    private FrameLayout fl_video_cover;
    /**播放器容器*/
    private RCRelativeLayout rl_video_p;
    /**头像*/
    private CircleImageView iv_head_pic;
    /**等级*/
    private ImageView iv_level;
    /**头像外带的容器*/
    private FrameLayout fl_head;
    /**用户昵称*/
    private TextView tv_user_name;
    /**用户个性签名*/
    private TextView tv_user_sign;
    /**置顶按钮*/
    private TextView tv_top;
    /**提示文字*/
    private TextView tv_tips;

    //2.声明变量
    /**
     * 作品ID
     */
    private String dubId;
    /**
     * 位置
     */
    private int position;


    //5.声明Handle
    /**
     * handler
     */
    private Handler handler = new Handler(){
        // Only what == 0 is acted on, as a network-error toast; every other message code is
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0){
                ToastUtil.showToast(R.string.network_error);
            }
        }
    };

    //7.生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras are read first, and setListener must follow initView,
        // because it calls setOnClickListener on views that stay null until findViewById has run.
        super.onCreate(savedInstanceState);
        //初始化布局
        setContentView(R.layout.activity_hot_dub_to_top);
        //初始化数据
        getJumpData();
        //设置控件
        initView();
        //绑定监听
        setListener();
    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * 获取传递过来的数据
     */
    private void getJumpData() {
        Intent intent = getIntent();
        dubId = intent.getStringExtra("dubId");
        // A missing position extra leaves -1, and a missing dubId extra leaves null.
        position = intent.getIntExtra("position", -1);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //播放器
        nice_video_player = findViewById(R.id.nice_video_player);
        //视频名称
        tv_video_name = findViewById(R.id.tv_video_name);
        //封面图片
        iv_video_cover = findViewById(R.id.iv_video_cover);
        //播放视频的按钮
        iv_play_video = findViewById(R.id.iv_play_video);
        //封面容器
        fl_video_cover = findViewById(R.id.fl_video_cover);
        //播放器容器
        rl_video_p = findViewById(R.id.rl_video_p);
        //头像
        iv_head_pic = findViewById(R.id.iv_head_pic);
        //等级
        iv_level = findViewById(R.id.iv_level);
        //头像外带的容器
        fl_head = findViewById(R.id.fl_head);
        //用户昵称
        tv_user_name = findViewById(R.id.tv_user_name);
        //个性签名
        tv_user_sign = findViewById(R.id.tv_user_sign);
        //置顶按钮
        tv_top = findViewById(R.id.tv_top);
        //提示文字
        tv_tips = findViewById(R.id.tv_tips);
        //标题
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("置顶热门作品");
        //左右边距之和
        int margin = DensityUtil.dip2px(this, 38.0F);
        //宽度=屏幕的宽度-边距
        int width = ScreenUtils.getScreenWidth() - margin;
        //播放器高度=宽/比例
        int height = (int) (width / 1.8);
        // Worked example: on a 1080 px wide screen where 38 dp comes to 114 px, width is 966 and
        // height is 966 / 1.8 = 536.67, cut to 536 by the int cast.
        LayoutUtils.setLayoutHeight(rl_video_p, height);
    }

    /**
     * 设置视图数据
     * @param json json
     */
    private void setData(String json) {
        // The reply code picks the branch; only the code0003 branch needs rl_video_p, as the
        // popup's anchor, so the views must already be found before this runs.
        JsonStore jsonStore = new JsonStore(json);
        String code = jsonStore.getRtCode();
        //请求成功
        if (JsonStore.code0000.equals(code)) {
            // Success returns without touching any view.
            return;
        }
        //token失效
        if (JsonStore.code0003.equals(code)) {
            //弹出登录窗口
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(rl_video_p);
            return;
        }
        //请求失败
        String rtNote = jsonStore.getRtNote();
        //提示
        ToastUtil.showLongToast(rtNote);
    }

    /**
     * 绑定监听
     */
    private void setListener() {
        tv_top.setOnClickListener(this);
        iv_play_video.setOnClickListener(this);
    }

    /**
     * 根据热门动态id跳转到此页面
     *
     * @param context 上下文
     */
    public static void start(Context context,String dubId,int position) {
        // A null context makes the call a silent no-op instead of failing on new Intent.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HotDubToTopActivity.class);
        // The extra keys here match the ones read back in getJumpData.
        intent.putExtra("dubId", dubId);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
