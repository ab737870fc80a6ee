/*
 * Shows the user's profile page: a header with avatar, pendant and level, social counters, fixed
 * entry rows and a four-column grid of feature shortcuts, and it routes taps to other screens or
 * to a login popup. onCreateView binds the views, wires the listeners and builds the grid, then
 * setData fills the page from cached user info and disk counts and posts a server request. The
 * reply comes back through the shared handler to setUserAllData, and the same handler carries
 * avatar-upload replies and a delayed notification-permission check. EventBus login and profile
 * events, hide/show and pause/resume re-run parts of this flow and pause or resume the one-time
 * pendant Lottie animation.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.ThreadUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.MaterialProductionListActivity;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyTimbreIdentifyActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyVisitorActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyWrongLogListActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PersonalCenterItemRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.PersonItemInfo;
import com.melnelix.peiyinkuangjapanese.ui.setting.activity.SettingListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.AuditDubWorksListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubStarCommentListActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.BounceScrollView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.UserCenterItemLayout;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LookMyBigPicPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.io.File;
import java.util.ArrayList;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心fragment，点击item根据id跳转到对应的activity
 */
@SuppressLint("WrongConstant")
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    //上传头像
    private static final int UPLOAD_HEAD_PORTRAIT = 0x000d;
    /**
     * Request code given to the avatar picker from the head-picture popup; onActivityResult only
     * uploads when the result carries this code.
     */
    public static final int REQUEST_CODE_PREVIEW = 200;
    /**
     * Handler message codes: 2 routes to setUserAllData and 3 to checkNotifyPermission.
     * UPLOAD_HEAD_PORTRAIT (0x000d, which is 13) routes to handleUploadHeadPortrait. The handler
     * only logs code 0 as a failure.
     */
    private static final int SELECT_USER_RIM_DATA = 2;
    private static final int CHECK_NOTIFICATION=3;
    private BounceScrollView scroll;
    private LinearLayout ll_follow;
    private LinearLayout ll_fans;
    private LinearLayout ll_praise;
    private LinearLayout ll_visitor;
    private View ll_integral;
    private TextView tv_fans_count;
    private TextView tv_follow_count;
    private TextView tv_praise_count;
    private TextView tv_visitor_count;
    private PortraitPendantImageView ppv_head;
    private TextView tv_user_name;
    private TextView tv_user_signature;
    private LinearLayout ll_info;
    private LinearLayout ll_login;
    private LinearLayout ll_be_vip;
    private UserCenterItemLayout item_dub,item_course_download,item_dub_together,item_draft_box;
    private UserCenterItemLayout item_my_wrong_log;
    private UserCenterItemLayout item_my_collection,item_my_course;
    private UserCenterItemLayout item_material_make;
    private ImageView iv_login_phone;
    private ImageView iv_login_weixin;
    private ImageView iv_login_weibo;
    private ImageView iv_login_hw;
    private ImageView iv_setting_red_point;
    private TextView tv_login_type;
    private PersonalCenterItemRcvAdapter adapter;
    private View fl_setting;
    private LinearLayout ll_login_type;
    private View rl_user_parent;
    private TextView tv_be_vip;
    private TextView tv_vip_data;
    private FrameLayout fl_top_setting;
    private FrameLayout fl_setting_1;
    /**
     * Filled by setUserAllData and passed on to the visitor screen in onClick, so they hold the
     * values from the last successful reply.
     */
    private int todayVisitorCount = 0;//今日访问量
    private int allVisitCount = 0;//用户总访问量
    private TextView tv_integral_count;
    private RecyclerView rcv;
    private TextView tv_portrait_pendant;
    private LottieAnimationView lottie_layer_name;
    /**
     * True only after the Lottie composition has loaded and started playing. destroyJsonAnim
     * resets it, and while it is false isShowJsonAnim ignores every pause and resume request.
     */
    private boolean isAnimPlay;

    /**
     * Adds or removes one permission-gated grid item. The server flag commentDubPermit equal to
     * "0" means the item is shown, and any other value removes it. The flag is saved in the
     * per-user preferences under the permit key that matches tipsKey. The tipsKey value decides
     * the badge: if it was never set it reads "0" and the item is added with a new-message mark.
     * setItemClickListener writes "1" to it, so the next time the item is added it has no mark. An
     * item already present is not re-added, so its badge state stays as it is.
     */
    private void addNewItem(String commentDubPermit, String itemName, String itemID, int imgID, String tipsKey) {
        boolean isHasCurrItem = adapter.isHasCurrItem(itemID);
        SPUtils instance = SPUtils.getInstance(SettingUtil.getUserId());
        if ("commentDubPermitTips".equals(tipsKey)) {
            instance.put("commentDubPermit", commentDubPermit);
        } else if ("auditDubPermitTips".equals(tipsKey)) {
            instance.put("auditDubPermit", commentDubPermit);
        } else if ("topHotDubPermitTips".equals(tipsKey)) {
            instance.put("topHotDubPermit", commentDubPermit);
        }
        // Defaults to "0" for a user who has never opened the item, which makes the badge show on
        // first appearance.
        String isNewCommentDub = instance.getString(tipsKey, "0");
        if ("0".equals(commentDubPermit)) {
            if (!isHasCurrItem) {
                adapter.add(new PersonItemInfo(itemID, itemName, imgID,"0".equals(isNewCommentDub)));
            }
        } else {
            if (isHasCurrItem) {
                adapter.removeItemForId(itemID);
            }
        }
    }
    /**
     * Runs from the CHECK_NOTIFICATION message 1.5 s after the view is created. The stored check
     * time defaults to now, so on the first run both times are equal and the check goes ahead.
     * After that, the check only runs again once more than three days (259,200,000 ms) have
     * passed. When ToastUtil.isEnableToast is already true, nothing happens at all.
     */
    private void checkNotifyPermission() {
        if (getActivity()==null)return;
        long time= GlobalUtil.getCurrentTime();
        SPUtils spUtils = SPUtils.getInstance();
        long checkNotifyPermissionTime = spUtils.getLong("checkNotifyPermissionTime", time);
        // Example: if the stored time is T, then at T + 2 days both tests fail and nothing
        // happens, while at T + 4 days notifications are checked again.
        if ((time -checkNotifyPermissionTime >1000*60*60*24*3||time ==checkNotifyPermissionTime)&&!ToastUtil.isEnableToast){
            ToastUtil.isEnableToast=ToastUtil.isNotificationEnabled(requireContext());
            if (!ToastUtil.isEnableToast){
                GeneralUtils.showToastDialog(getContext(),"","检测到应用的通知权限没有打开，您将看不到显示在状态栏的FM与音乐后台播放情况，您可去设置打开.","取消", "去设置", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.getNotifyPermission(getActivity());
                });
                // The timestamp is written only after the dialog has been shown, so the three-day
                // wait starts from the last prompt and not from the last check.
                spUtils.put("checkNotifyPermissionTime", time);
            }
        }

    }

    /**
     * Stops, detaches and hides the pendant animation and clears isAnimPlay, so a later
     * isShowJsonAnim(true) cannot resume it. It is called when the head is tapped and from
     * onDestroy.
     */
    private void destroyJsonAnim() {
        if (lottie_layer_name != null) {
            lottie_layer_name.cancelAnimation();
            lottie_layer_name.removeAllAnimatorListeners();
            lottie_layer_name.clearAnimation();
            isAnimPlay = false;
            lottie_layer_name.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    private void getLastLoginType() {
        // Reads from the separate "LOGIN_TYPE" preference file. -1 means no login method has been
        // recorded. The label is then made INVISIBLE rather than GONE, so its layout space is
        // kept.
        int LOGIN_TYPE = SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1);
        if (LOGIN_TYPE==-1){
            tv_login_type.setVisibility(View.INVISIBLE);
        }else {
            tv_login_type.setVisibility(View.VISIBLE);
            tv_login_type.setText(GeneralUtils.getLastLoginTypeStr(LOGIN_TYPE));
        }
    }

    /**
     * Handles the avatar upload reply on the handler. On "0000" it stores the returned relative
     * path as "portrait" and passes the full media URL to the profile sync. It then posts update
     * event 5, which makes onUpdateUserInfoEvent reload the header after 300 ms. Any other code
     * shows the server's note. On both outcomes the temporary camera and gallery images are
     * deleted.
     */
    private void handleUploadHeadPortrait(String obj) {
        JsonStore jsonStore = new JsonStore(obj);
        if ("0000".equals(jsonStore.getRtCode())) {
            String headPortrait = jsonStore.getPojoTyped("headPortrait", "");
            SettingUtil.putParam("portrait",headPortrait);
            LoginUtil.modifySelfProfile(null,"https://media.app.example"+headPortrait,null);

            ToastUtil.showToast("头像图片上传成功！");
            SettingUtil.postUpdateInfoEvent(5,true);
        } else {
            ToastUtil.showToast(jsonStore.getRtNote());
        }
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * Binds every view field and sizes the layout. setListener, setItemData and setData all
     * dereference these fields, so this method must run first. It returns early without a context.
     */
    private void initView(View view) {
        if (getContext()==null)return;
        scroll = (BounceScrollView) view.findViewById(R.id.scroll);
        iv_login_phone = (ImageView) view.findViewById(R.id.iv_login_phone);
        iv_login_weixin = (ImageView) view.findViewById(R.id.iv_login_weixin);
        iv_login_weibo = (ImageView) view.findViewById(R.id.iv_login_weibo);
        iv_login_hw = (ImageView) view.findViewById(R.id.iv_login_hw);
        tv_login_type = (TextView) view.findViewById(R.id.tv_login_type);
        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);

        fl_top_setting = (FrameLayout) view.findViewById(R.id.fl_top_setting);
        fl_setting_1 = (FrameLayout) view.findViewById(R.id.fl_setting_1);
        //个人信息
        ppv_head = (PortraitPendantImageView) view.findViewById(R.id.ppv_head);
        tv_portrait_pendant = (TextView) view.findViewById(R.id.tv_portrait_pendant);
        lottie_layer_name = (LottieAnimationView) view.findViewById(R.id.lottie_layer_name);
        //item_layout
        item_dub = (UserCenterItemLayout) view.findViewById(R.id.item_dub);
        item_dub_together = (UserCenterItemLayout) view.findViewById(R.id.item_dub_together);
        item_course_download = (UserCenterItemLayout) view.findViewById(R.id.item_course_download);
        item_draft_box = view.findViewById(R.id.item_draft_box);
        item_my_wrong_log = view.findViewById(R.id.item_my_wrong_log);
        item_my_collection = (UserCenterItemLayout) view.findViewById(R.id.item_my_collection);
        item_my_course = (UserCenterItemLayout) view.findViewById(R.id.item_my_course);
        item_material_make = (UserCenterItemLayout) view.findViewById(R.id.item_material_make);
        //头像右边信息
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_user_signature = (TextView) view.findViewById(R.id.tv_user_signature);
        //积分
        ll_integral = view.findViewById(R.id.ll_integral);
        tv_integral_count = (TextView) view.findViewById(R.id.tv_integral_count);
        //详情
        tv_follow_count = (TextView) view.findViewById(R.id.tv_follow_count);
        ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
        tv_fans_count = (TextView) view.findViewById(R.id.tv_fans_count);
        ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
        tv_praise_count = (TextView) view.findViewById(R.id.tv_praise_count);
        ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise);
        tv_visitor_count = (TextView) view.findViewById(R.id.tv_visitor_count);
        ll_visitor = (LinearLayout) view.findViewById(R.id.ll_visitor);

        ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        ll_login_type = (LinearLayout) view.findViewById(R.id.ll_login_type);

        rl_user_parent = view.findViewById(R.id.rl_user_parent);
        tv_be_vip = (TextView) view.findViewById(R.id.tv_be_vip);
        tv_vip_data = (TextView) view.findViewById(R.id.tv_vip_data);
        ll_be_vip = (LinearLayout) view.findViewById(R.id.ll_be_vip);

        fl_setting = view.findViewById(R.id.fl_setting);


        iv_setting_red_point = (ImageView) view.findViewById(R.id.iv_setting_red_point);

        rcv = (RecyclerView) view.findViewById(R.id.rcv);
        // Nested scrolling is turned off so the grid moves with the outer BounceScrollView.
        // Because of that, setRcvHeight has to give the grid an explicit height.
        rcv.setNestedScrollingEnabled(false);
        View v_state = view.findViewById(R.id.v_state);
        //处理布局
        LayoutUtils.setLayoutHeight(v_state,DensityUtil.getStatusBarHeight(getContext()));
        // Converts the 96 dp scroll threshold to pixels for the scroll listener in setListener.
        dp_96 = DensityUtil.dip2px(getContext(), 96);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);//关闭item变更动画
        // Defaults to true, so the "new" mark shows until the material item is first tapped in
        // onClick, which stores false.
        boolean materialMadeIsNew = SPUtils.getInstance().getBoolean("materialMadeIsNew", true);
        if (materialMadeIsNew){
            item_material_make.setIsNewView(true);
        }
    }


    /**
     * Pauses or resumes the pendant animation, but only after loadJsonAnimData has actually
     * started it (isAnimPlay). A resume is skipped while it is already animating, which avoids
     * restarting playback on repeated onResume calls.
     */
    private void isShowJsonAnim(boolean isShow) {
        if (lottie_layer_name==null)return;
        if(!isAnimPlay)return;
        if (isShow) {
            if (lottie_layer_name.isAnimating())return;
            lottie_layer_name.resumeAnimation();
        } else {
            lottie_layer_name.pauseAnimation();
        }
    }

    //执行动画
    private void loadJsonAnimData() {
        // Plays the pendant animation at most until the user taps the head. That tap stores
        // "isPortraitPendantAnimPlay" as true, and from then on this method returns at once.
        // setUserData calls it on every logged-in refresh, so the isAnimating and isAnimPlay
        // guards stop it from restarting a running animation. The composition loads
        // asynchronously, and isAnimPlay is set only when the load succeeds.
        if (getContext() == null)return;
        if (lottie_layer_name == null)return;
            if (lottie_layer_name.isAnimating()||isAnimPlay)return;
            boolean first = SPUtils.getInstance().getBoolean("isPortraitPendantAnimPlay", false);
            if (first)return;
            try {
                // Listeners are cleared before a new load so listeners from an earlier attempt do
                // not pile up on the view.
                lottie_layer_name.removeAllAnimatorListeners();
                LottieCompositionFactory.fromAsset(getContext(), "portrait_pendant_anim.json")
                        .addListener(composition -> {
                            if (composition != null) {
                                isAnimPlay = true;
                                lottie_layer_name.cancelAnimation();
                                lottie_layer_name.setComposition(composition);
                                lottie_layer_name.playAnimation();
                                lottie_layer_name.setVisibility(View.VISIBLE);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

    }



    /**
     * Requests the user's summary data. An empty token sends nothing. The body holds the token and
     * the current time. The encoded POST replies to the handler with SELECT_USER_RIM_DATA, which
     * leads to setUserAllData. getCurrTag comes from BaseFragment and tags the request.
     */
    private void sendUserDataRequest(String token) {
        if(TextUtils.isEmpty(token))return;
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", token);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            LogUtil.i("json:" + jsonStore.toJson());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/v1/user/selectUserRimData",
                    handler, SELECT_USER_RIM_DATA,this.getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the async server request first, then fills the page from locally cached user info and
     * from disk counts of drafts and downloads. The server reply later overwrites the counters.
     */
    private void setData() {
        sendUserDataRequest(SettingUtil.getUserToken());
        setUserData();
        showDraftsBoxCount();
        showDownloadCourseCount();
    }

    /**
     * Loads a rounded avatar and falls back to the no-head placeholder while loading or on
     * failure.
     */
    private void setHeaderImg(String headerImgUrl) {
        GlobalUtil.imageLoadRoundPic(ppv_head.getIvHeadPic(), headerImgUrl, R.mipmap.img_person_center_no_head);
    }


    /**
     * Handles grid taps by item id. Id "9" (share) works without login. Every other id first needs
     * a user token, and without one the login popup opens. The ids are the ones created in
     * setItemData, setUserData ("4") and addNewItem ("11" to "13").
     */
    private void setItemClickListener(String id) {
        if(getContext()==null)return;
        if("9".equals(id)){//特殊处理
            OperatePopupWindow shareOperate = new OperatePopupWindow(getContext(), 2);
            shareOperate.setTitle("推荐给朋友");
            shareOperate.setOperateListener(itemRes -> shareApp(itemRes.getId()));
            shareOperate.show(tv_be_vip);
            return;
        }
        if(TextUtils.isEmpty(SettingUtil.getUserToken())){
            toLogin();
            return;
        }
        switch (id) {
            case "1"://等级特权
                LevelPrivilegesActivity.start(getActivity(),dubCount,dubPraiseCount,levelName);
                break;
            case "3"://配音大赛
                DubCompetitionMainActivity.start(getActivity());
                break;
            case "4"://音色鉴定
                MyTimbreIdentifyActivity.start(getContext());
                break;
            case "5"://我的收藏
                startActivity(MyCollectActivity.getJumpIntent(getActivity(), 0));
                break;
            case "6"://FM下载
                Intent miniAppIntent = FMDownloadActivity.getJumpIntent(getActivity());
                startActivity(miniAppIntent);
                break;
            case "10"://遇见星球
                // Switches the host activity to tab index 3 instead of opening a new screen, and
                // only when the host is IndexActivity.
                if (getActivity() instanceof IndexActivity){
                    ((IndexActivity) getActivity()).selectTabByIndex(3);
                }
                break;
            case "11"://高手点评
                // Looks up the current position by id, because items "4" and "11" to "13" are
                // inserted or removed at runtime. Clearing the badge stores "1" under the tips
                // key, so addNewItem later re-adds this item without a new-message mark.
                int indexForId = adapter.getItemIndexForId("11");//调整索引
                PersonItemInfo itemData = adapter.getItemData(indexForId);
                if (itemData.isNewMessage()){
                    SPUtils.getInstance(SettingUtil.getUserId()).put("commentDubPermitTips","1");
                    itemData.setNewMessage(false);
                    adapter.notifyItemChanged(indexForId);
                }
                DubStarCommentListActivity.start(getContext());
                break;
            case "12"://审核热门
                int auditDubItemIndex = adapter.getItemIndexForId("12");//调整索引
                PersonItemInfo item = adapter.getItemData(auditDubItemIndex);
                if (item.isNewMessage()){
                    SPUtils.getInstance(SettingUtil.getUserId()).put("auditDubPermitTips","1");
                    item.setNewMessage(false);
                    adapter.notifyItemChanged(auditDubItemIndex);
                }
                AuditDubWorksListActivity.start(getContext(),0);
                break;
            case "13"://审核置顶
                int auditTopDubIndex = adapter.getItemIndexForId("13");//调整索引
                PersonItemInfo topItem = adapter.getItemData(auditTopDubIndex);
                if (topItem.isNewMessage()){
                    SPUtils.getInstance(SettingUtil.getUserId()).put("topHotDubPermitTips","1");
                    topItem.setNewMessage(false);
                    adapter.notifyItemChanged(auditTopDubIndex);
                }
                SPUtils.getInstance(SettingUtil.getUserId()).put("topHotDubPermitTips","1");
                AuditDubWorksListActivity.start(getContext(),1);
                break;
        }
    }

    /**
     * Builds the five grid items that always show, in a four-column layout, and hooks grid taps to
     * setItemClickListener. setUserData later inserts item "4" at index 3, and setUserAllData
     * appends items "11" to "13" through addNewItem. Each of those changes recalculates the grid
     * height.
     */
    private void setItemData() {
        ArrayList<PersonItemInfo> personItemInfoList = new ArrayList<>();
        personItemInfoList.add(new PersonItemInfo("1", "等级特权", R.mipmap.icon_level_privilege));
        personItemInfoList.add(new PersonItemInfo("3", "配音大赛", R.mipmap.icon_dub_competition));
        personItemInfoList.add(new PersonItemInfo("10", "遇见星球", R.mipmap.icon_meet_planet));
        personItemInfoList.add(new PersonItemInfo("6", "FM下载", R.mipmap.icon_fm_down));
        personItemInfoList.add(new PersonItemInfo("9", "推荐给朋友", R.mipmap.icon_recommend_app));
        adapter = new PersonalCenterItemRcvAdapter(getContext(), personItemInfoList);
        adapter.setClickListener(this::setItemClickListener);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rcv.setAdapter(adapter);
        // Five items need two rows, so the grid starts at 136 dp.
        setRcvHeight(personItemInfoList.size());
    }



    /**
     * Routes every fixed view tap to onClick. Pull-to-refresh re-runs setData. The scroll listener
     * shows the floating top settings bar once oldt reaches dp_96 and hides it below that.
     */
    private void setListener() {

        ppv_head.setOnClickListener(this);
        tv_portrait_pendant.setOnClickListener(this);
        item_dub.setOnClickListener(this);
        item_dub_together.setOnClickListener(this);
        item_course_download.setOnClickListener(this);
        item_my_collection.setOnClickListener(this);
        item_my_course.setOnClickListener(this);
        item_material_make.setOnClickListener(this);
        item_draft_box.setOnClickListener(this);
        item_my_wrong_log.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        fl_setting.setOnClickListener(this);
        ll_be_vip.setOnClickListener(this);
        iv_login_phone.setOnClickListener(this);
        iv_login_weixin.setOnClickListener(this);
        iv_login_weibo.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        ll_visitor.setOnClickListener(this);
        ll_integral.setOnClickListener(this);
        rl_user_parent.setOnClickListener(this);
        fl_setting_1.setOnClickListener(this);
        scroll.setOnRefresh(() -> {
            LogUtil.i("刷新数据啦");
            setData();
        });
        scroll.setOnScrollChangedListener((t, oldl, oldt, l, itemOldX) -> {
            boolean isShowSetting=oldt>=dp_96;
            showSettingView(isShowSetting);
        });
    }

    /**
     * initView replaces this with 96 dp converted to pixels before any scroll event can read it.
     */
    private int dp_96=96;
    /**
     * Sets the grid height to the number of rows times 68 dp, rounding up for a partly filled row.
     * Example: 5 items give 5 / 4 = 1 with remainder 1, so 2 rows and 136 dp. Exactly 8 items also
     * give 2 rows, while 9 give 3 rows and 204 dp.
     */
    private void setRcvHeight(int size) {
        int rcvHeight=size/4;
        int mod=size%4;
        if (mod>0)rcvHeight+=1;
        rcvHeight*=68;
        LayoutUtils.setLayoutHeight(rcv, DensityUtil.dip2px(getContext(), rcvHeight));
    }

    /**
     * Shows the settings red dot when the installed versionCode is greater than the stored
     * first-open value, or when GlobalName.isUpdate is set. Otherwise the dot is hidden. If the
     * package lookup fails, the dot keeps its current visibility.
     */
    private void setSettingRedPoint() {
        if(getActivity() == null)return;
        try {
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            int firstOpen = SettingUtil.getFirstOpenService(MyApplication.getAppContext());
            if (versionCode<=firstOpen&&!GlobalName.isUpdate){
                iv_setting_red_point.setVisibility(View.GONE);
            }else {
                iv_setting_red_point.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * These fields keep the values from the last successful server reply so click handlers can
     * pass them to other screens. levelName starts empty, which onHiddenChanged treats as "never
     * loaded". refreshTime drives its five-minute refresh throttle.
     */
    private int dubPraiseCount,musicPraiseCount,dubCount;
    private int praiseCount=0;
    private int dynamicPraiseCount=0;
    private int dubJoinCount=0;
    private String levelIcon;
    private String levelName="";
    private long refreshTime = 0L;
    /**
     * Parses the summary reply. On code0000 it updates the avatar, level icon, counters and entry
     * counts, and adds or removes the permission-gated grid items. On code0003 it logs the user
     * out and opens the login popup, anchored on the fans counter. Any other code only shows a
     * failure toast and leaves the page unchanged.
     */
    private void setUserAllData(String obj) {
        JsonStore jsonStore = new JsonStore(obj);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            int fansCount = jsonStore.getPojoTyped("fans", 0);//粉丝数
            int concernedCount = jsonStore.getPojoTyped("follow", 0);//关注数
            int visitCount = jsonStore.getPojoTyped("visitorCount", 0);//用户总访问量
            int userLevel = jsonStore.getPojoTyped("user_level", -1);//userLevel

            todayVisitorCount = jsonStore.getPojoTyped("todayVisitorCount", 0);//今日访问量
            // Missing numeric fields fall back to 0. Present ones are cast straight to int.
            praiseCount = jsonStore.getPojoValue("praiseCount")==null? 0:(int)jsonStore.getPojoValue("praiseCount");//获赞总数
            dynamicPraiseCount = jsonStore.getPojoValue("dynamicPraiseCount")==null? 0:(int)jsonStore.getPojoValue("dynamicPraiseCount");//动态获赞数
            musicPraiseCount = jsonStore.getPojoValue("musicPraiseCount")==null? 0:(int)jsonStore.getPojoValue("musicPraiseCount");//音乐获赞数
            dubPraiseCount = jsonStore.getPojoValue("dubPraiseCount")==null? 0:(int)jsonStore.getPojoValue("dubPraiseCount");//配音获赞数
            dubCount = jsonStore.getPojoValue("dubCount")==null? 0:(int)jsonStore.getPojoValue("dubCount");//配音数
            jsonStore.getPojoTyped("dynamicCount", 0).intValue();//动态数
            dubJoinCount = jsonStore.getPojoValue("dubJoinCount")==null? 0:(int)jsonStore.getPojoValue("dubJoinCount");//一起配音数量
            int courseCount = jsonStore.getPojoTyped("courseCount",0);//课程数量
            int elementCount = jsonStore.getPojoTyped("elementCount",0);//素材制作数量
            String collectCount = jsonStore.getPojoTyped("collectCount", "0");
            levelIcon = jsonStore.getPojoValue("levelIcon")==null? "":jsonStore.getPojoValue("levelIcon").toString();
            String courseIntegral = jsonStore.getPojoValue("integralCount")==null? "0":jsonStore.getPojoValue("integralCount").toString();
            // When the field is missing, levelName gets a non-empty fallback text. That still
            // counts as loaded for onHiddenChanged, which then waits on the five-minute throttle.
            levelName = jsonStore.getPojoValue("levelName")==null? "获取失败":jsonStore.getPojoValue("levelName").toString();
            String head = jsonStore.getPojoTyped("headPicture", "");
            if(!TextUtils.isEmpty(head)){
                GlobalUtil.imageLoadNoDefault(ppv_head.getIvHeadPic(),"https://media.app.example"+head);
                // Caches the relative head path in the "userInfo" preferences, but only when the
                // server returned one, so an empty value never clears the cached avatar.
                SPUtils.getInstance("userInfo").put("portrait",head);
            }
            if(!"".equals(levelIcon)){
                ppv_head.getIvLevel().setVisibility(View.VISIBLE);
                GlobalUtil.imageLoadNoDefault(ppv_head.getIvLevel(),"https://media.app.example"+levelIcon);
            }else{
                ppv_head.getIvLevel().setVisibility(View.GONE);
            }
            allVisitCount = visitCount;//用户总访问量
            tv_visitor_count.setText(TextUtil.intFormatFloat(visitCount));
            tv_praise_count.setText(TextUtil.intFormatFloat(praiseCount));
            tv_fans_count.setText(TextUtil.intFormatFloat(fansCount));
            tv_follow_count.setText(TextUtil.intFormatFloat(concernedCount));
            // The visitor counter ends up as "today/total". Example: 3 today and 120 total gives
            // "3/120" after TextUtil formatting.
            tv_visitor_count.setText(TextUtil.intFormatFloat(todayVisitorCount)+"/"+TextUtil.intFormatFloat(allVisitCount));
            SettingUtil.saveLevel(userLevel,getActivity());
            // A successful load starts the five-minute window that onHiddenChanged checks before
            // refetching.
            refreshTime = GlobalUtil.getCurrentTime();
            tv_integral_count.setText(courseIntegral);

            item_dub.setCount(String.valueOf(dubCount));
            item_my_course.setCount(String.valueOf(courseCount));
            item_my_collection.setCount(String.valueOf(collectCount));
            item_dub_together.setCount(String.valueOf(dubJoinCount));
            item_material_make.setCount(String.valueOf(elementCount));

            // The three permit flags default to "1" when absent, so a reply without them removes
            // those items.
            String isNewCommentDub = jsonStore.getPojoTyped("commentDubPermit", "1");
            String auditDubPermit = jsonStore.getPojoTyped("auditDubPermit", "1");
            String topHotDubPermit = jsonStore.getPojoTyped("topHotDubPermit", "1");
            addNewItem(isNewCommentDub,"高手点评","11",R.mipmap.icon_star_comment,"commentDubPermitTips");
            addNewItem(auditDubPermit,"审核热门","12",R.mipmap.icon_audit_hot_dub,"auditDubPermitTips");
            addNewItem(topHotDubPermit,"审核置顶","13",R.mipmap.icon_top_hot_dub,"topHotDubPermitTips");
            // The height is recalculated because addNewItem may have changed the item count.
            setRcvHeight(adapter.getData().size());
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            //登录失效，退出并重新登录
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            LoginUtil.out();
            new LoginPopupWindow(getActivity()).show(tv_fans_count);
        } else {
            ToastUtil.show(getActivity(), "用户信息获取失败");
        }
    }

    /**
     * Fills the header from locally cached user info. A non-empty userId counts as logged in. The
     * avatar view's tag holds the last URL it loaded, so the image is only reloaded when the URL
     * changes. Example: with tag ".../a.png" and a new URL ".../b.png", the tag is updated and
     * b.png loads. The same URL skips the load. When logged out, it clears the tag and pendant,
     * removes user-only grid items and shows the login row.
     */
    private void setUserData() {
        UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getAppContext());
        if (!TextUtils.isEmpty(userInfo.getUserId())) {
            setViewVisiableOrNot(true);
            String userName = userInfo.getUserName();
            String headPicture = "https://media.app.example" + userInfo.getHeadPicture();
            if (ppv_head.getIvHeadPic().getTag()!=null){
                String tag = ppv_head.getIvHeadPic().getTag().toString();
                if (!tag.equals(headPicture)){
                    ppv_head.getIvHeadPic().setTag(headPicture);
                    setHeaderImg(headPicture);
                }
            }else {
                ppv_head.getIvHeadPic().setTag(headPicture);
                setHeaderImg(headPicture);
            }
            String surroundUrl = userInfo.getFaceSurround();
            ppv_head.loadPortraitPendantImg(surroundUrl);
            tv_user_name.setText(userName);

            // A stored timberAuthenticate of 0 adds the timbre item ("4") at index 3, after ids 1,
            // 3 and 10. The default of 1 leaves it out. The height is set for size + 1 before the
            // insert, so the grid grows together with the new item.
            int timberAuthenticate=SPUtils.getInstance("userInfo").getInt("timberAuthenticate",1);
            if (timberAuthenticate==0) {
                if (adapter!=null&&!adapter.isHasCurrItem("4")) {
                    setRcvHeight(adapter.getData().size()+1);
                    PersonItemInfo info = new PersonItemInfo("4", "音色鉴定", R.mipmap.icon_timbre_identify);
                    adapter.insert(info, 3);
                }
            }
            loadJsonAnimData();
        } else {
            // Clearing the tag makes the next login load the avatar again, even if the URL is the
            // same.
            ppv_head.getIvHeadPic().setTag(null);
            ppv_head.loadPortraitPendantImg("");
            tv_be_vip.setText("购买日语任学套餐！");
            setViewVisiableOrNot(false);
            // Removes every item that depends on the user, then shrinks the grid back to fit.
            if (adapter!=null) {
                adapter.removeItemForId("4");
                adapter.removeItemForId("11");
                adapter.removeItemForId("12");
                adapter.removeItemForId("13");
                setRcvHeight(adapter.getData().size());
            }
            isShowJsonAnim(false);
        }
        setSettingRedPoint();
        // The purchase banner shows in both login states and depends only on the course-sale
        // setting.
        ll_be_vip.setVisibility(SettingUtil.getSellCombinationCourseIden() ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between the login row and the info block. On logout it resets the social counters
     * and entry counts to "0" and hides the VIP date and level icon. The course-download count is
     * not reset here, because it comes from disk in showDownloadCourseCount.
     */
    private void setViewVisiableOrNot(boolean isVisiable) {
        if (isVisiable) {
            ll_login.setVisibility(View.GONE);
            ll_info.setVisibility(View.VISIBLE);
        } else {
            ll_login.setVisibility(View.VISIBLE);
            ll_info.setVisibility(View.GONE);
            tv_follow_count.setText("0");
            tv_fans_count.setText("0");
            tv_praise_count.setText("0");
            tv_visitor_count.setText("0");
            item_dub.setCount("0");
            item_dub_together.setCount("0");
            item_my_course.setCount("0");
            item_material_make.setCount("0");
            item_my_collection.setCount("0");
            item_draft_box.setCount("0");
            tv_vip_data.setVisibility(View.GONE);
            ppv_head.getIvLevel().setVisibility(View.GONE);
        }
    }

    private void shareApp(int id) {
        ShareSdkUtil.shareApp(getContext(), id);
    }

    /**
     * 在我的下载 里面显示下载课程列表
     */
    private void showDownloadCourseCount() {
        // Counts the entries in the download folder. A subdirectory counts only if it holds at
        // least one file ending in ".mp4". Plain files at the top level are counted as they are.
        // Example: folder A with two .mp4 files, folder B with only text files, and one loose file
        // give a count of 2. If the folder is missing or cannot be listed, the displayed count
        // stays unchanged.
        if (getActivity() == null)return;
        //遍历mp4文件数量
        File myDownloadPath = new File(GlobalUtil.MY_DOWNLOAD_PATH);
        if (myDownloadPath.exists()) {
            File[] files =myDownloadPath.listFiles((dir, name) -> {
                File child = new File(dir, name);
                if (child.isDirectory()) {
                    boolean isCourse = false;
                    File[] childFiles = child.listFiles();
                    if (childFiles == null || childFiles.length == 0)return false;
                    int videoCount = 0;
                    for (File e : childFiles) {
                        String s = e.getName();
                        // The name must be longer than four characters before its last four are
                        // compared. So "a.mp4" matches and a bare ".mp4" does not.
                        if (s.length() > 4) {
                            String videoFormat = s.substring(s.length() - 4);
                            if (".mp4".equals(videoFormat)) {
                                videoCount++;
                            }
                        }
                    }
                    if (videoCount == 0)return false;
                    isCourse = true;
                    return isCourse;
                }
                return true;
            });
            if (files == null) return;
            int size = files.length;
            item_course_download.setCount(String.valueOf(size));
        }
    }
    private int draftsBoxCount=0;
    /**
     * Counts draft folders. If the drafts folder is missing, all draft database records are
     * deleted and the count is 0. Otherwise each entry name is split on "_". A name with no
     * underscore is looked up whole with flag 0, and otherwise only its first segment is looked up
     * with flag 1. An entry counts only if the DAO confirms it and it lists at least one file.
     * Plain files list as null and are skipped. The filter's returned array is not used; the total
     * builds up in draftsBoxCount.
     */
    private void showDraftsBoxCount() {
        if (getActivity()==null)return;
        //统计草稿数量
        File myDownloadPath = new File(GlobalUtil.DRAFTS_BOX_PATH);
        // Reset on every call, because the filter callback only ever adds to the field.
        draftsBoxCount = 0;
        if (!myDownloadPath.exists()) {
            //草稿目录不存在时清空数据库记录
            DraftsBoxDao.getInstance(MyApplication.getAppContext()).deleteAllData();
        }else {
            myDownloadPath.listFiles((dir1, name) -> {
                String[] split = name.split("_");
                boolean haveVideoId;
                if (split.length == 1) {
                    haveVideoId = DraftsBoxDao.getInstance(MyApplication.getAppContext()).getHaveVideoId(name, 0);
                } else {
                    haveVideoId = DraftsBoxDao.getInstance(MyApplication.getAppContext()).getHaveVideoId(split[0], 1);
                }
                File dubFile = new File(dir1, name);
                String[] list = dubFile.list();
                if (list==null)return false;
                int fileCount = list.length;
                if (haveVideoId&& fileCount >0) {
                    draftsBoxCount= draftsBoxCount+1;
                }
                return dir1.isDirectory();

            });
        }
        item_draft_box.setCount(String.valueOf(draftsBoxCount));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_ITEMS combined with REQUEST_CODE_PREVIEW is handled. Only the first
        // picked image is uploaded, and the reply arrives as UPLOAD_HEAD_PORTRAIT.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // An empty or missing selection ends here, without an upload.
                if (images == null || images.isEmpty()) return; // 没有图片返回
                String path = images.get(0).path;
                TakePhoto.send(handler, path, UPLOAD_HEAD_PORTRAIT);
            }
        }
    }

    /**
     * Handles taps on the fixed views. Settings, the two third-party login icons, the phone login
     * icon and the purchase banner work without login and return early. Every other view needs a
     * non-empty userId, and without one it opens the login popup.
     */
    @Override
    public void onClick(View view) {
        if(getContext()==null)return;
        if (view.getId() == R.id.fl_setting||view.getId() == R.id.fl_setting_1) {
            //设置
           SettingListActivity.start(getActivity(),levelName,levelIcon);
            return;
        } else if (view.getId() == R.id.iv_login_phone) {
                toLogin();
            return;
        } else if (view.getId() == R.id.iv_login_weixin) {
            // Opens third-party login directly. iv_login_weixin passes 1 to authorizationLogin and
            // iv_login_weibo passes 2.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(requireActivity(), false,true);
            loginPopupWindow.authorizationLogin(1);
            return;
        } else if (view.getId() == R.id.iv_login_weibo) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(requireActivity(), false,true);
            loginPopupWindow.authorizationLogin(2);
            return;
        } else if (view.getId() == R.id.ll_be_vip) {
            CourseVipDetailActivity.start(getActivity(), "3", "日语组合课程");
            return;
        }

        String userId = SettingUtil.getUserId();
        if (TextUtils.isEmpty(userId)) {
            toLogin();
            return;
        } else {
            switch (view.getId()) {
                case R.id.tv_portrait_pendant:// 头像挂件
                    PortraitPendantShopActivity.start(getContext());
                    break;
                // Shows the full-size avatar. Its click starts the avatar picker with
                // REQUEST_CODE_PREVIEW, and the result returns through onActivityResult. Opening
                // it also stores the flag that stops loadJsonAnimData for good, and it removes any
                // animation that is running now.
                case R.id.ppv_head:
                    String userPortrait = (String) SettingUtil.getParam("portrait","");
                    LookMyBigPicPopupWind lookMyBigPicPopupWind = new LookMyBigPicPopupWind(getContext(), "https://media.app.example" + userPortrait);
                    lookMyBigPicPopupWind.setClickListener(position -> {
                        DubRequests.pickAvatarFromFragment(this, REQUEST_CODE_PREVIEW);
                    });
                    lookMyBigPicPopupWind.showAtLocation(view, Gravity.CENTER, 0, 0);
                    SPUtils.getInstance().put("isPortraitPendantAnimPlay",true);
                    destroyJsonAnim();
                    return;
                case R.id.rl_user_parent://个人主頁
                    startActivity(OtherPeopleHomePageActivity.getJumpIntent(getActivity(),userId,userId));
                    break;
                case R.id.ll_follow://关注
                    startActivity(FansOrFollowActivity.getJumpIntent(getActivity(),userId,"0", true));
                    break;
                case R.id.ll_fans://粉丝
                    startActivity(FansOrFollowActivity.getJumpIntent(getActivity(),userId,"1", true));
                    break;
                case R.id.item_dub://我的配音
                    // All three dub entries open the same list screen with dubJoinCount. Only the
                    // last argument differs: 0, 1 and 2 for dubs, joint dubs and drafts.
                    MyDubListActivity.start(getActivity(),dubJoinCount,0);
                    break;
                case R.id.item_dub_together://一起配音
                    MyDubListActivity.start(getActivity(),dubJoinCount,1);
                    break;
                case R.id.item_draft_box://草稿箱
                    MyDubListActivity.start(getActivity(),dubJoinCount,2);
                    break;
                case R.id.item_course_download://我的下载
                    MyCourseActivity.start(getActivity(),1);
                    break;
                case R.id.item_my_wrong_log://我的错题本
                    MyWrongLogListActivity.Companion.start(getContext());
                    break;
                case R.id.item_my_collection://我的收藏
                    startActivity(MyCollectActivity.getJumpIntent(getActivity(), 0));
                    break;
                case R.id.item_my_course://我的课程
                    startActivity(new Intent(getActivity(), MyCourseActivity.class));
                    break;
                case R.id.item_material_make://素材制作
                    MaterialProductionListActivity.start(getContext());
                    if (item_material_make.isNewView()){
                        item_material_make.setIsNewView(false);
                        SPUtils.getInstance().put("materialMadeIsNew",false);
                    }
                    break;
                case R.id.ll_praise:
                    // Users above level 10 get the full praise breakdown screen. Everyone else
                    // gets a popup with the same four counts.
                    if (SettingUtil.getUserInfo(getContext()).getUserLevel()>10){
                        MyPraisedDataDetailActivity.start(getActivity(),dubPraiseCount,dynamicPraiseCount,musicPraiseCount,praiseCount);
                    }else {
                        PopUpWindowUtil.showPraisePopupWindow(view,getActivity(),dubPraiseCount,dynamicPraiseCount,musicPraiseCount,praiseCount);
                    }
                    break;
                case R.id.ll_visitor:
                    Bundle bundle=new Bundle();
                    bundle.putInt("todayVisitorCount",todayVisitorCount);
                    bundle.putInt("allVisitCount",allVisitCount);
                    startActivity(MyVisitorActivity.getJumpIntent(getActivity(),bundle));
                    // Stores the total visit count under a per-user key when the visitor list is
                    // opened.
                    SPUtils.setParam(getActivity(),userId+"_todayVisitorCount",allVisitCount);
                    break;
                case R.id.ll_integral://我的积分
                    MyIntegralActivity.start(getActivity());
                    break;
                case R.id.iv_level:
                    startActivity(HowToUpLevelActivity.getJumpIntent(getActivity()));
            }

        }
    }

    /**
     * Opens the standard login popup anchored on the login-type row. It does nothing once the
     * fragment is detached.
     */
    private void toLogin() {
        if(getActivity()==null)return;
        new LoginPopupWindow(getActivity()).show(ll_login_type);
    }

    /**
     * Registers for EventBus here and unregisters in onDestroy. This pairing covers the whole
     * fragment lifetime, including view recreation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    /**
     * The order matters. initView binds the fields that setListener uses. setItemData creates the
     * adapter that setUserData checks and that setUserAllData uses when the reply arrives. setData
     * then starts the first load. The notification-permission check is delayed by 1500 ms through
     * the handler.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        initView(view);
        setListener();
        setItemData();
        setData();
        setMessageRedPoint();
        handler.sendEmptyMessageDelayed(CHECK_NOTIFICATION,1500);
        return view;
    }

    private void setMessageRedPoint() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The animation is torn down after unregistering, so no later event can resume it.
        destroyJsonAnim();
    }

    /**
     * When the page becomes visible with a token, it refetches only if no level name has been
     * loaded yet, or if more than five minutes (300,000 ms) have passed since the last successful
     * reply. Example: 200,000 ms since refreshTime means no request, while 400,000 ms sends one.
     * In both cases the pendant animation follows the visibility.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)){
                if (TextUtils.isEmpty(levelName)){
                    sendUserDataRequest(token);
                }else {
                    long currentTime = GlobalUtil.getCurrentTime();
                    long time = (long) 1000 * 60 * 5;
                    if (currentTime-refreshTime>time){
                        sendUserDataRequest(token);
                    }
                }
            }
        }
        isShowJsonAnim(!hidden);
    }

    /**
     * Any login event reloads the whole page. Type 1 also scrolls back to the top and hides the
     * floating settings bar, because the scroll listener would not fire for that jump.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        //处理登录事件
        setData();
        if (event.getType() == 1){
            scroll.scrollTo(0,0);// 回到顶部
            showSettingView(false);
        }

    }

    /**
     * Pausing and resuming only take effect once the animation has started (isAnimPlay).
     */
    @Override
    public void onPause() {
        super.onPause();
        isShowJsonAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowJsonAnim(true);
    }

    /**
     * Dispatches profile updates by type. Type 0 with refreshAll re-reads cached info. Type 1
     * refreshes the settings red dot. Type 3 refetches from the server. Type 4 reloads the pendant
     * from preferences. Type 5, posted after an avatar upload, reloads the header after 300 ms and
     * skips this when no head path is stored. Type 2 and unmatched types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        //刷新用户个人信息
        if (event.getEventType()==0&&event.isRefreshAll()){
            setUserData();
        }else if (event.getEventType() == 1) {
            setSettingRedPoint(); //处理更新红点
        } else if (event.getEventType() == 2){
            //不处理
        }else if (event.getEventType()==3){
            //重新获取用户数据
            sendUserDataRequest(SettingUtil.getUserToken());
        }else if (event.getEventType()==4){
            String surroundUrl = SPUtils.getInstance("userInfo").getString("faceSurround", "");
            ppv_head.loadPortraitPendantImg(surroundUrl);
        }else if (event.getEventType() == 5) {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                String headPicture = SettingUtil.getHeadPicture();
                if (TextUtils.isEmpty(headPicture)) return;
                setHeaderImg("https://media.app.example" + headPicture);
            }, 300);
        }
    }
    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * fragment. All network replies and the delayed notification check are dispatched here by
     * message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LogUtil.e("个人中心的某个接口有异常!");
            } else if (msg.what == UPLOAD_HEAD_PORTRAIT) {
                handleUploadHeadPortrait(msg.obj.toString());
            } else if (msg.what == SELECT_USER_RIM_DATA) {
                setUserAllData(msg.obj.toString());
            }else if (msg.what ==CHECK_NOTIFICATION) {
                checkNotifyPermission();
            }

        }
    };

    /**
     * Only acts when the visibility actually changes, so the 200 ms alpha fade-in from 0.2 to 1.0
     * runs once per appearance and not on every scroll event. Hiding is immediate and has no
     * animation.
     */
    private void showSettingView(boolean isShowSetting) {
        if (isShowSetting) {
            if (fl_top_setting.getVisibility()==View.GONE){
                fl_top_setting.setVisibility(View.VISIBLE);
                ObjectAnimatorUtils.translationAnim(fl_top_setting, "alpha", 200, 0.2f, 1.0f);
            }
        } else {
            if (fl_top_setting.getVisibility()==View.VISIBLE){
                fl_top_setting.setVisibility(View.GONE);
            }
        }
    }
}
