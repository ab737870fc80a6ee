/*
 * Shown after a dub is submitted. It deletes the local recording files, explains the outcome for
 * the dub's type and sends the user on. onCreate reads the entity and id put in by createIntent,
 * deletes the working files, sizes and fills the views, then binds clicks. The dub type on
 * DubDetailEntity, 0 to 4, picks the message text, the check button's label and target, which
 * action row is visible and whether draft folders are also removed. System back does nothing here,
 * so leaving goes through the back icon, the home button or the check button.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.show.model.DubDetailEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DubShareModel;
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
 * description: 配音分享界面
 */
public class DubShareActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

  private TextView tv_backHome, tv_check;

  private DubDetailEntity dubDetail;
  private String dubId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBackEnabled( false);
    setContentView(R.layout.activity_dub_share);
    loadIntentData();
    // Must follow loadIntentData because it reads dubDetail; with no entity nothing is deleted.
    deleteDubFiles();
    setupViews();
    setListener();
  }

  /**
   * Removes the recording folder DUB_FILE_PATH plus videoId. For types 3 and 4 it also removes the
   * draft box folder named sponsorId_userId; for example sponsor "12" and user "34" give
   * CACHE_DRAFTS_BOX + "12_34".
   */
  private void deleteDubFiles() {
    if (dubDetail == null) return;
    String videoId = dubDetail.getVideoId();
    File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
    FileUtil.deleteDir(file);
    if (dubDetail.getDubType()==3||dubDetail.getDubType()==4){
      String url = GlobalUtil.CACHE_DRAFTS_BOX +dubDetail.getSponsorId()+"_"+SettingUtil.getUserId();
      FileUtil.deleteDirs(url);
    }
  }

  /**
   * Reads the same extra keys createIntent writes. When the entity is missing it shows a toast,
   * switches a live index activity to its dub tab and starts the index screen on that tab.
   */
  private void loadIntentData() {
    Intent intent = getIntent();
    dubDetail = (DubDetailEntity) intent.getSerializableExtra("DUB_DETAIL_ENTITY");
    dubId = intent.getStringExtra("DUB_ID");
    if (dubDetail == null) {
      ToastUtil.show("数据加载异常,返回首页!");
      Activity startActivity = MyApplication.getInstance().getIndexActivity();
      if (startActivity != null) {
        ((IndexActivity) (startActivity)).showFragment("DUB_FRAGMENT");
      }
      startActivity(IndexActivity.createIntent(
          getApplicationContext(), "DUB_FRAGMENT",false));
    }
  }

  /**
   * The entity is stored as a Serializable extra, matching getSerializableExtra in loadIntentData.
   */
  public static Intent createIntent(Context context, DubDetailEntity dubDetailEntity, String dubId) {
    Intent intent = new Intent(context, DubShareActivity.class);
    intent.putExtra("DUB_DETAIL_ENTITY", dubDetailEntity);
    intent.putExtra("DUB_ID", dubId);
    return intent;
  }

  /**
   * Empty body, so the system back key has no effect on this screen.
   */
  @Override
  public void onBackPressed() {
    //不返回
  }

  @SuppressLint ("WrongConstant")
  private void setupViews() {
    TextView tv_share = findViewById(R.id.tv_share);
    TextView tv_invitation_comment = findViewById(R.id.tv_invitation_comment);
    tv_backHome = findViewById(R.id.tv_back_home);
    tv_check = findViewById(R.id.tv_check);
    TextView tv_content = findViewById(R.id.tv_content);
    // The share and invite buttons each get half the screen width, and the picture is a square a
    // third wide; a 1080-pixel screen gives 540 and 360.
    int width = ScreenUtils.getScreenWidth();
    width /= 2;
    LayoutUtils.setLayoutWidth(tv_share, width);
    LayoutUtils.setLayoutWidth(tv_invitation_comment, width);
    View iv_pic = findViewById(R.id.iv_pic);
    width = ScreenUtils.getScreenWidth();
    width /= 3;
    LayoutUtils.setLayoutParams(iv_pic, width, width);
    // Sizing runs before this check, so the layout is sized even when the entity is missing.
    if (dubDetail == null) return;
    int dubType = dubDetail.getDubType();
    // Only type 0 shows the share row and wires the share and invite buttons; types 1 to 4 show
    // the tag row instead.
    if (dubType == 0) {
      tv_content.setText(getResources().getString(R.string.dub_type_0));
      tv_share.setVisibility(View.VISIBLE);
      tv_share.setOnClickListener(this);
      tv_invitation_comment.setOnClickListener(this);
      tv_check.setText("查看配音");
      findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
    } else if (dubType == 1) {
      tv_content.setText(getResources().getString(R.string.dub_type_1));
      tv_check.setText("去合配广场");
      findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
    } else if (dubType == 2) {
      tv_content.setText(getResources().getString(R.string.dub_type_2));
      tv_check.setText("查看我的合配");
      findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
    } else if (dubType == 3) {
      tv_content.setText(getResources().getString(R.string.dub_type_3));
      tv_check.setText("去生成作品");
      findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
      // Each time the views are set up for type 3, a RefreshCombineListEvent(1) is posted on the
      // default EventBus for its subscribers.
      EventBus.getDefault().post(new RefreshCombineListEvent(1));
    } else if (dubType == 4) {
      tv_content.setText(getResources().getString(R.string.dub_type_4));
      tv_check.setText("查看详情");
      findViewById(R.id.ll_tags).setVisibility(View.VISIBLE);
    }
  }

  private void setListener() {
    tv_check.setOnClickListener(this);
    tv_backHome.setOnClickListener(this);
    findViewById(R.id.iv_back).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
      case R.id.tv_back_home:
        // The back icon and the home button act the same: a live index activity is switched to its
        // dub tab, then the index screen is started on that tab.
        Activity startActivity = MyApplication.getInstance().getIndexActivity();
        if (startActivity != null) {
          ((IndexActivity) (startActivity)).showFragment("DUB_FRAGMENT");
        }
        startActivity(IndexActivity.createIntent(
            getApplicationContext(), "DUB_FRAGMENT",false));
        break;
      case R.id.tv_invitation_comment: {  //邀请点评
        // The "commentTips" flag makes the rule dialog appear only on the first tap. Confirming it
        // opens the invitation screen through onInvitationRuleConfirmed; later taps open it
        // directly.
        if (!SPUtils.getInstance().getBoolean("commentTips", false)) {
          //这里只显示一次提示
          SPUtils.getInstance().put("commentTips", true);
          GeneralUtils.showSingleDialog(this, GeneralUtils.getString(R.string.invitation_comment_rule), "我知道了", this::onInvitationRuleConfirmed);
        } else {
          InvitationToCommentActivity.start(this, dubId);
        }
      }
      break;

      // The destination follows the type: 0 opens the dub's detail, 1 the square list, 2 the
      // user's own list, 3 and 4 the combined detail for the sponsor, differing only by the
      // boolean flag. The next screen is started before finishActivities is called.
      case R.id.tv_check:
        if (dubDetail == null) break;
        int dubType = dubDetail.getDubType();
        if (dubType == 0) {
          startActivity(UserDubVideoDetailActivity.createDetailIntent(this, dubId));
        } else if (dubType == 1) {
          startActivity(UserDubListActivity.getStartIntent(this, 2));  //进入广场
        } else if (dubType == 2) {
          MyDubListActivity.start(this,0,1);
        } else if (dubType == 3) {
          UserDubCombinDetailActivity.start(this, dubDetail.getSponsorId(), false);
        } else if (dubType == 4) {
          UserDubCombinDetailActivity.start(this, dubDetail.getSponsorId(), true);
        }
        MyApplication.getInstance().finishActivities();
        break;
      case R.id.tv_share:
        // The video path falls back to resultVideoPath when videoPath is empty.
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        DubShareModel dubShareModel = new DubShareModel();
        dubShareModel.setMyName("我");
        dubShareModel.setUserName(userInfo.getUserName());
        dubShareModel.setCoverPath(dubDetail.getCoverPath());
        dubShareModel.setVideoName(dubDetail.getVideoName());
        dubShareModel.setDubId(dubId);
        dubShareModel.setHeadPicture(userInfo.getHeadPicture());
        dubShareModel.setVideoPath(TextUtils.isEmpty(dubDetail.getVideoPath()) ? dubDetail.getResultVideoPath() : dubDetail.getVideoPath());
        ShareSdkUtil.showShare(this, dubShareModel, v);
        break;
    }
  }

  /**
   * Runs from the first-time rule dialog's confirm button: it closes the dialog, then opens the
   * invitation screen for this dub.
   */
  private void onInvitationRuleConfirmed(DialogInterface dialog, int which) {
    dialog.dismiss();
    InvitationToCommentActivity.start(this, dubId);
  }
}
