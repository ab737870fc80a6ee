/*
 * Shown after a dub is submitted: it reads the dub detail and id passed through getJumpIntent,
 * deletes that dub's local draft files and tailors the page to the dub type. Per the case
 * comments, type 0 is a video dub, 1 a drama dub, 2 an application, 3 a combined work and 4 a
 * combined work under review. Only type 0 exposes the share and invite-comment buttons. The check
 * button opens a type-specific screen and then closes media activities through the application
 * object. The system back key is swallowed, so the user leaves through the back and home buttons,
 * which select the dub tab on the index screen and start it.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshCombineListEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubDetailEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 配音分享界面
 */
public class DubShareActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Extra keys are private; getJumpIntent is the only writer and getJumpData the only reader.
     */
    private static final String DUB_DETAIL_ENTITY = "DUB_DETAIL_ENTITY";
    private static final String DUB_ID = "DUB_ID";
    private TextView tvCheck;
    private TextView tvBackHome;
    private DubDetailEntity dubDetailEntity;
    private String dubId;

    /**
     * 跳转
     *
     * @param context          上下文
     * @param dubDetailEntity  配音详情实体类
     * @param dubId            配音id
     */
    public static Intent getJumpIntent(Context context, DubDetailEntity dubDetailEntity, String dubId) {
        Intent intent = new Intent(context, DubShareActivity.class);
        // Read back with getSerializableExtra, so the entity travels as a Serializable.
        intent.putExtra(DUB_DETAIL_ENTITY, dubDetailEntity);
        intent.putExtra(DUB_ID, dubId);
        return intent;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        setContentView(R.layout.activity_dub_share);


        // Must run before deleteDubFile and setView, both of which read dubDetailEntity.
        getJumpData();
        //删除草稿文件
            deleteDubFile();

        setView();

        setListener();

    }


    /**
     * Left empty so the back key does nothing; the only exits are the buttons wired in setListener
     * and onClick.
     */
    @Override
    public void onBackPressed() {
        //防止自动退出
    }

    /**
     * 接收跳转数据
     */
    private void getJumpData() {
        Intent intent = getIntent();
        dubDetailEntity = (DubDetailEntity) intent.getSerializableExtra(DUB_DETAIL_ENTITY);
        dubId = intent.getStringExtra(DUB_ID);
        // With no entity the user gets a toast and is sent to the dub tab of the index screen;
        // onCreate still continues, and deleteDubFile and setView return early on the null entity.
        if (dubDetailEntity == null) {
            ToastUtil.show("数据加载异常,返回首页!");
            // If the index activity is alive, its dub tab is selected directly before the index
            // screen is started with the same tab name.
            Activity activity = MyApplication.getInstance().getIndexActivity();
            if (activity != null) {
                ((IndexActivity) activity).selectFragmentByName("DUB_FRAGMENT");
            }
            startActivity(IndexActivity.getJumpIntent(getApplicationContext(), "DUB_FRAGMENT", false));
        }
    }

    /**
     * 删除草稿
     */
    private void deleteDubFile() {
        if(dubDetailEntity==null){
            return;
        }
        String videoId = dubDetailEntity.getVideoId();
        // Each draft directory is keyed by video id under DUB_FILE_PATH; e.g. video id v1 gives
        // DUB_FILE_PATH + "v1".
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + videoId));
        // Combined dubs (types 3 and 4) also have a drafts-box cache keyed by sponsor id and
        // current user id joined by an underscore; e.g. sponsor 12 and user 34 give
        // CACHE_DRAFTS_BOX + "12_34".
        if (dubDetailEntity.getDubType() == 3 || dubDetailEntity.getDubType() == 4) {
            FileUtil.deleteDirs(GlobalUtil.CACHE_DRAFTS_BOX + dubDetailEntity.getSponsorId() + "_" + SettingUtil.getUserId());
        }
    }

    /**
     * view的展示
     */
    @SuppressLint("WrongConstant")
    private void setView() {
        TextView tvShare = findViewById(R.id.tv_share);
        TextView tv_invitation_comment = findViewById(R.id.tv_invitation_comment);
        tvBackHome = findViewById(R.id.tv_back_home);
        tvCheck = findViewById(R.id.tv_check);
        TextView tvContent = findViewById(R.id.tv_content);

        // The share and invite buttons each get half the screen width and the picture a square of
        // one third; e.g. a width of 1080 gives 540 for each button and 360 by 360 for the
        // picture.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutWidth(tvShare, screenWidth / 2);
        LayoutUtils.setLayoutWidth(tv_invitation_comment, screenWidth / 2);

        LayoutUtils.setLayoutParams(findViewById(R.id.iv_pic), screenWidth / 3, screenWidth / 3);
        // Sizing is done before this check, so the layout is sized even when the entity is
        // missing.
        if (dubDetailEntity == null) {
            return;
        }
        // Only type 0 attaches listeners to share and invite and shows ll_share; types 1 to 4 show
        // ll_tags instead, and an unknown type leaves the layout's own texts.
        switch (dubDetailEntity.getDubType()) {
            case 0://视频配音
                tvContent.setText(getResources().getString(R.string.dub_type_0));
                tvShare.setVisibility(View.VISIBLE);
                tvShare.setOnClickListener(this);
                tv_invitation_comment.setOnClickListener(this);
                tvCheck.setText("查看配音");
                findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
                break;
            case 1://剧配
                tvContent.setText(getResources().getString(R.string.dub_type_1));
                tvCheck.setText("去合配广场");
                findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
                break;
            case 2://应征
                tvContent.setText(getResources().getString(R.string.dub_type_2));
                tvCheck.setText("查看我的合配");
                findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
                break;
            case 3://合配作品
                tvContent.setText(getResources().getString(R.string.dub_type_3));
                tvCheck.setText("去生成作品");
                findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
                // Posts RefreshCombineListEvent with value 1 to any EventBus subscriber, only for
                // the combined-work type.
                EventBus.getDefault().post(new RefreshCombineListEvent(1));
                break;
            case 4://审核中合配
                tvContent.setText(getResources().getString(R.string.dub_type_4));
                tvCheck.setText("查看详情");
                findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // These listeners are set for every dub type, unlike share and invite, which only type 0
        // gets.
        tvCheck.setOnClickListener(this);
        tvBackHome.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check://查看
                // Without an entity nothing happens, and the media activities are not closed
                // either.
                if (dubDetailEntity == null) break;
                switch (dubDetailEntity.getDubType()) {
                    case 0://视频配音
                        startActivity(UserDubVideoDetailActivity.getJumpIntent(this, dubId));
                        break;
                    case 1://剧配
                        startActivity(UserDubListActivity.getJumpIntent(DubShareActivity.this, 2));
                        break;
                    case 2://应征
                        MyDubListActivity.start(DubShareActivity.this, 0, 1);
                        break;
                    case 3://合配作品
                         // Types 3 and 4 open the same combined-detail screen for the sponsor id;
                         // the boolean is true only for the under-review type.
                         UserDubCombinDetailActivity.start(this,  dubDetailEntity.getSponsorId(), false);
                        break;
                    case 4://审核中合配
                        UserDubCombinDetailActivity.start(this,  dubDetailEntity.getSponsorId(), true);
                        break;
                    default:
                        break;
                }
                // Runs after the target screen is started, for every non-null entity, including
                // unknown types that start nothing.
                MyApplication.getInstance().finishMediaActivities();
                break;
            case R.id.tv_back_home:
            case R.id.iv_back://返回主页
                // Same navigation as the missing-data path in getJumpData: select the dub tab if
                // the index activity is alive, then start it.
                Activity activity = MyApplication.getInstance().getIndexActivity();
                if (activity != null) {
                    ((IndexActivity) activity).selectFragmentByName("DUB_FRAGMENT");
                }
                startActivity(IndexActivity.getJumpIntent(getApplicationContext(), "DUB_FRAGMENT", false));
                break;
            case R.id.tv_share://分享
                // Builds the share payload from the user's name and avatar plus the dub's cover,
                // title and id; only reachable for type 0, since only then does setView attach
                // this listener.
                UserInfo userInfo = SettingUtil.getUserInfo(this);
                DubShareModel model = new DubShareModel();
                model.setMyName("我");
                model.setUserName(userInfo.getUserName());
                model.setCoverPath(dubDetailEntity.getCoverPath());
                model.setVideoName(dubDetailEntity.getVideoName());
                model.setDubId(dubId);
                model.setHeadPicture(userInfo.getHeadPicture());

                // Prefers the video path and falls back to the result video path when it is empty
                // or null.
                if (TextUtils.isEmpty(dubDetailEntity.getVideoPath())) {
                    model.setVideoPath(dubDetailEntity.getResultVideoPath());
                } else {
                    model.setVideoPath(dubDetailEntity.getVideoPath());
                }

                ShareSdkUtil.showShare(this, model, v);
                break;
            case R.id.tv_invitation_comment://邀请点评
                // commentTips is a one-time preference flag: the first tap sets it and shows the
                // rules dialog, whose button opens the invite screen; later taps open that screen
                // directly.
                String commentTips = "commentTips";
                if (!SPUtils.getInstance().getBoolean(commentTips, false)) {
                    // The flag is written before the dialog appears, so the rules are shown at
                    // most once however the dialog ends.
                    SPUtils.getInstance().put(commentTips, true);
                    GeneralUtils.showSingleDialog(this, GeneralUtils.getString(R.string.invitation_comment_rule),
                            "我知道了", (dialog, which) -> {
                                dialog.dismiss();
                                InvitationToCommentActivity.start(DubShareActivity.this, dubId);
                            });
                } else {
                    InvitationToCommentActivity.start(DubShareActivity.this, dubId);
                }
                break;
            default:
                break;
        }

    }
}
