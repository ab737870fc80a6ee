/*
 * Drives the personal center screen. It shows either a login prompt or the signed-in user's
 * profile, counters and a grid of feature shortcuts, and it routes taps to other screens. Data
 * comes from three places: a server request whose JSON reply returns through messageHandler to
 * applyUserInfo, the locally stored user info read by refreshUserInfo, and draft and download
 * folders counted by countDrafts and countDownloads. setData runs all four, and it runs again on
 * pull-to-refresh and login events; onHiddenChanged repeats only the server request when the data
 * is stale. The grid starts with five fixed entries, and entries 4, 11, 12 and 13 are added or
 * removed at runtime. Each of these changes is followed by updateRecyclerHeight so the
 * non-scrolling grid keeps its full height.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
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
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.i0_2;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.FM.activity.FMDownloadActivity;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.competition.activity.DubCompetitionMainActivity;
import com.melnelix.peiyinkuangjapanese.material.activity.MaterialProductionListActivity;
import com.melnelix.peiyinkuangjapanese.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCollectActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyDubListActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyTimbreIdentifyActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyVisitorActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.PersonalCenterItemRcvAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.PersonItemInfo;
import com.melnelix.peiyinkuangjapanese.setting.activity.SettingListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.AuditDubWorksListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.DubStarCommentListActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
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
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import draft.DraftManager;
import http.ApiResponse;

/**
 * 我的Fragment
 */
@SuppressLint("WrongConstant")
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {
    //头像挂件动画是否已加载
    private boolean pendantAnimLoaded;

    /**
     * Grid of shortcut entries. Nested scrolling is turned off in initView, so the grid cannot
     * scroll itself and its height is set by hand from the item count.
     */
    private RecyclerView recyclerView;
    /**
     * Created in initPersonItems. applyUserInfo and updatePermissionItem use it without a null
     * check, so the server reply must not be handled before initPersonItems has run.
     */
    private PersonalCenterItemRcvAdapter itemAdapter;
    private BounceScrollView scrollView;
    private ImageView loginPhoneIcon;
    private ImageView loginWeiboIcon;
    private ImageView loginWeixinIcon;
    private LinearLayout loginLayout;
    /**
     * Compact top bar that is shown only while the page is scrolled down by at least
     * scrollThreshold pixels.
     */
    private FrameLayout topSettingLayout;
    private FrameLayout settingLayout;
    private UserCenterItemLayout dubItem;
    private UserCenterItemLayout myCollectionItem;
    private UserCenterItemLayout myCourseItem;
    private UserCenterItemLayout materialMakeItem;
    private UserCenterItemLayout dubTogetherItem;
    private UserCenterItemLayout courseDownloadItem;
    private UserCenterItemLayout draftBoxItem;
    private UserCenterItemLayout myDynamicItem;
    /**
     * Holds the round avatar, the level icon and the pendant image. The avatar view's tag stores
     * the last URL loaded into it, so refreshUserInfo can skip reloading the same image.
     */
    private PortraitPendantImageView headImageView;
    private TextView portraitPendantText;
    /**
     * Plays the pendant animation. It stays hidden until onPendantCompositionLoaded makes it
     * visible, and stopPendantAnim hides it again.
     */
    private LottieAnimationView pendantAnimView;
    private TextView userNameText;
    private View integralView;
    private TextView integralCountText;
    private TextView followCountText;
    private LinearLayout followLayout;
    private TextView fansCountText;
    private LinearLayout fansLayout;
    private TextView praiseCountView;
    private LinearLayout praiseLayout;
    private TextView visitorCountView;
    private LinearLayout visitorLayout;
    private LinearLayout infoLayout;
    private LinearLayout loginTypeLayout;
    private View userParentView;
    private TextView beVipText;
    private TextView vipDataText;
    private LinearLayout beVipLayout;
    private View settingView;
    /**
     * Dot on the settings entry. Its visibility is recomputed by updateSettingRedPoint.
     */
    private ImageView settingRedPoint;

    /**
     * Relative level icon path from the last successful reply, or "" when the reply has none. It
     * is also passed to the settings screen.
     */
    private String levelIconUrl;
    //todayVisitorCount 今日访客人数  allVisitCount 总访客人数
    //dubJoinCount 参与人数统计
    private int todayVisitorCount = 0, allVisitCount = 0, dubPraiseCount = 0, dynamicPraiseCount = 0, musicPraiseCount = 0,
            praiseCount = 0, dubCount = 0, dubJoinCount = 0;
    //用户等级名称
    private String levelName = "";
    //上次刷新时间
    private long lastRefreshTime = 0;
    /**
     * Starts as 96 raw pixels. initView replaces it with 96dp converted to pixels, for example 288
     * at a density of 3, before any scroll events arrive.
     */
    private int scrollThreshold = 96;

    /**
     * Every server reply and upload result comes back here on the main thread. The message code is
     * chosen by the sender: requestUserData uses 2, onCreateView posts 3 after a delay, and
     * onActivityResult passes 13 to the upload.
     */
    private final Handler messageHandler = new Handler(msg -> {
        switch (msg.what) {
            case 0:
                LogUtil.e("个人中心的某个接口有异常!");
                break;
            case 2:
                // Code 2 carries the raw JSON string of the user data request.
                applyUserInfo(msg.obj.toString());
                break;
            case 3:
                // Code 3 is an empty message, sent 1500 ms after the view is created.
                checkNotifyPermission();
                break;
            case 13:
                // Code 13 carries the JSON reply of the avatar upload started in onActivityResult.
                handleHeadUploadResult(msg.obj.toString());
                break;
            default:
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage. That method is
        // not overridden here, so nothing further happens.
        return false;
    });

    /**
     * Draft counter used as a listFiles filter. Here file is the parent drafts folder and
     * fileNameKey is one entry name in it. draftCount is incremented only when DraftManager knows
     * the draft and the entry's folder has at least one file.
     */
    private boolean acceptDraftFolder(File file, String fileNameKey) {
        String[] split = fileNameKey.split("_");
        boolean exists;
        // A name without "_" is looked up whole with 0, and otherwise only the part before the
        // first "_" is used with 1. For example, "abc" is checked as ("abc", 0) and "abc_2" as
        // ("abc", 1).
        if (split.length == 1) {
            exists = DraftManager.getInstance(MyApplication.getAppContext()).hasDraft(fileNameKey, 0);
        } else {
            exists = DraftManager.getInstance(MyApplication.getAppContext()).hasDraft(split[0], 1);
        }

        // list() returns null when the entry is not a directory or cannot be read, and such
        // entries are neither counted nor accepted.
        String[] list = new File(file, fileNameKey).list();
        if (list == null) {
            return false;
        }
        int length = list.length;
        if (exists && length > 0)
            draftCount++;
        // Tests the parent folder, not the entry. countDrafts discards the filtered array and uses
        // only the draftCount side effect.
        return file.isDirectory();
    }

    /**
     * Starts loading the pendant animation, at most once while pendantAnimLoaded stays true. It
     * returns early before the view exists or when the preference below is set.
     */
    private void playPendantAnim() {
        if (getContext() == null || pendantAnimView == null || pendantAnimView.i() || pendantAnimLoaded) {
            return;
        }
        //===以下是头像挂件动画================================
        boolean isPlay = SPUtils.getInstance().getBoolean("isPortraitPendantAnimPlay", false);
        // The onClick handler for the avatar sets this preference. After the user has tapped the
        // avatar once, the animation is never loaded again on this install.
        if (isPlay) {
            return;
        }
        try {
            pendantAnimView.l();
            // The asset loads asynchronously, and the view is shown only later in
            // onPendantCompositionLoaded when a composition arrives.
            LottieCompositionFactory.d(getContext(), "portrait_pendant_anim.json")
                    .f(this::onPendantCompositionLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset to 0 by countDrafts, then raised by acceptDraftFolder during the folder scan, and
     * finally written to the draft box row.
     */
    private int draftCount = 0;

    /**
     * Posts the token and the current time. It does nothing without a token, so logged-out users
     * never trigger a request. The JSON reply arrives later on messageHandler as code 2 and is
     * handled by applyUserInfo.
     */
    private void requestUserData(String token) {
        if (TextUtils.isEmpty(token)) {
            //若token为空的话
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", token);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            LogUtil.i("json:" + apiResponse.toJson());
            HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.app.example/api/app/v1/user/selectUserRimData", messageHandler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a URL into the round avatar view, showing the "no head" image when the load has
     * nothing to show.
     */
    private void loadHeadImage(String imageUrl) {
        GlobalUtil.imageLoadRoundPic(
                headImageView.getIvHeadPic(),
                imageUrl,
                R.mipmap.img_person_center_no_head
        );
    }

    /**
     * Handles taps on grid entries by their string ids. Id "9" works without login; every other id
     * first needs a stored token, or the login popup is shown instead.
     */
    private void handleItemClick(String itemId) {
        if (getContext() == null) {
            return;
        }
        // Sharing is handled before the token check, so the recommend entry also works while
        // logged out.
        if ("9".equals(itemId)) {
            //分享给朋友
            OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 2);
            popupWindow.setTitle("推荐给朋友");
            popupWindow.setOperateListener(this::shareItem);
            popupWindow.show(beVipText);
            return;
        }
        String userToken = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            showLoginPopup();
            return;
        }
        switch (itemId) {

            // Opens the privileges screen with the counts from the last successful applyUserInfo.
            // Before any reply arrives, these counts are 0 and levelName is "".
            case "1":
                //特权等级
                LevelPrivilegesActivity.start(getActivity(), dubCount, dubPraiseCount, levelName);
                break;
            case "3":
                //配音大赛
                DubCompetitionMainActivity.start(getActivity());
                break;
            case "4":
                //音色鉴定
                MyTimbreIdentifyActivity.start(getContext());
                break;
            case "5":
                startActivity(MyCollectActivity.createIntent(getActivity(), 0));
                break;
            case "6":
                startActivity(FMDownloadActivity.getStartIntent(getActivity()));
                break;
            // Switches the host's tab only when the fragment sits in IndexActivity, and does
            // nothing otherwise.
            case "10":
                // 遇见星球
                if (getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).switchTab(3);
                }
                break;
            // Entries 11 to 13 exist only after updatePermissionItem added them, so indexOfItemId
            // finds them when they are tapped. Opening an entry clears its new-message badge and
            // saves the tip flag as "1".
            case "11": {

                // 高手点评
                int index = itemAdapter.indexOfItemId("11");
                PersonItemInfo itemData = itemAdapter.getItemData(index);
                if (itemData.isNewMessage()) {
                    // Saving "1" under the user's preferences keeps the badge off when
                    // updatePermissionItem recreates this entry after a later refresh.
                    SPUtils.getInstance(SettingUtil.getUserId()).put("commentDubPermitTips", "1");
                    itemData.setNewMessage(false);
                    itemAdapter.notifyItemChanged(index);
                }

                DubStarCommentListActivity.start(getContext());
                break;
            }
            // Same badge handling as entry 11, but using the audit tip key, and the list opens
            // with 0.
            case "12": {
                // 审核热门
                int auditDubIndex = itemAdapter.indexOfItemId("12");
                PersonItemInfo itemData = itemAdapter.getItemData(auditDubIndex);
                if (itemData.isNewMessage()) {
                    SPUtils.getInstance(SettingUtil.getUserId()).put("auditDubPermitTips", "1");
                    itemData.setNewMessage(false);
                    itemAdapter.notifyItemChanged(auditDubIndex);
                }

                AuditDubWorksListActivity.start(getContext(), 0);
                break;
            }
            // Same badge handling under the top-hot tip key, and the list opens with 1.
            case "13": {
                // 审核置顶
                int index = itemAdapter.indexOfItemId("13");
                PersonItemInfo itemData = itemAdapter.getItemData(index);
                if (itemData.isNewMessage()) {
                    SPUtils.getInstance(SettingUtil.getUserId()).put("topHotDubPermitTips", "1");
                    itemData.setNewMessage(false);
                    itemAdapter.notifyItemChanged(index);
                }

                SPUtils.getInstance(SettingUtil.getUserId()).put("topHotDubPermitTips", "1");

                AuditDubWorksListActivity.start(getContext(), 1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the five entries that every user sees, wires taps to handleItemClick and lays them
     * out four per row. Five entries fill two rows, so the grid is first sized to 136dp.
     */
    private void initPersonItems() {
        List<PersonItemInfo> personItems = new ArrayList<>();
        personItems.add(new PersonItemInfo("1", "等级特权", R.mipmap.icon_level_privilege));
        personItems.add(new PersonItemInfo("3", "配音大赛", R.mipmap.icon_dub_competition));
        personItems.add(new PersonItemInfo("10", "遇见星球", R.mipmap.icon_meet_planet));
        personItems.add(new PersonItemInfo("6", "FM下载", R.mipmap.icon_fm_down));
        personItems.add(new PersonItemInfo("9", "推荐给朋友", R.mipmap.icon_recommend_app));

        itemAdapter = new PersonalCenterItemRcvAdapter(getContext(), personItems);
        itemAdapter.setOnItemClickListener(this::handleItemClick);
        recyclerView.setHasFixedSize(true);
        // Four columns. updateRecyclerHeight assumes this same column count when it works out the
        // number of rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(itemAdapter);
        updateRecyclerHeight(personItems.size());
    }

    /**
     * Sends every header, counter and row tap to onClick. This needs initView to have filled all
     * fields first.
     */
    private void setClickListeners() {
        headImageView.setOnClickListener(this);
        portraitPendantText.setOnClickListener(this);
        dubItem.setOnClickListener(this);
        dubTogetherItem.setOnClickListener(this);
        courseDownloadItem.setOnClickListener(this);
        myCollectionItem.setOnClickListener(this);
        myCourseItem.setOnClickListener(this);
        materialMakeItem.setOnClickListener(this);
        draftBoxItem.setOnClickListener(this);
        myDynamicItem.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        settingView.setOnClickListener(this);
        beVipLayout.setOnClickListener(this);
        loginPhoneIcon.setOnClickListener(this);
        loginWeixinIcon.setOnClickListener(this);
        loginWeiboIcon.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        visitorLayout.setOnClickListener(this);
        integralView.setOnClickListener(this);
        userParentView.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // A pull-to-refresh runs setData again, and scrolling toggles the top bar.
        scrollView.setOnRefresh(this::onRefresh);
        scrollView.setOnScrollChangedListener(this::onScrollChanged);
    }

    /**
     * Rounds the item count up to whole rows of four, at 68dp per row. For example, 6 items give 1
     * row plus a remainder of 2, so 2 rows, or 136dp; 8 items give exactly 2 rows.
     */
    private void updateRecyclerHeight(int itemCount) {
        int rowCount = itemCount / 4;
        int remainder = itemCount % 4;
        int adjustedRowCount = rowCount + (remainder > 0 ? 1 : 0);
        LayoutUtils.setLayoutHeight(recyclerView, DensityUtil.dip2px(getContext(), 68 * adjustedRowCount));
    }

    /**
     * Shows the dot when the installed versionCode is greater than the value
     * SettingUtil.getFirstOpenService returns, or when GlobalName.isUpdate is set.
     */
    private void updateSettingRedPoint() {
        if (getActivity() == null) {
            return;
        }
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // A NameNotFoundException for the app's own package leaves the dot as it was.
            if (packageInfo.versionCode > SettingUtil.getFirstOpenService(MyApplication.getAppContext()) || GlobalName.isUpdate){
                settingRedPoint.setVisibility(View.VISIBLE);
            } else {
                settingRedPoint.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a user data reply. On success it fills the header, counters and rows, stores several
     * fields for later taps, and adds or removes the permission entries. A permission error logs
     * out and offers login, and any other code shows a failure toast.
     */
    private void applyUserInfo(String jsonResponse) {
        ApiResponse response = new ApiResponse(jsonResponse);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            // Missing counters fall back to 0, so one absent field does not block the rest of the
            // update.
            int fansCount = response.getOrDefault("fans", 0);
            int followCount = response.getOrDefault("follow", 0);
            int visitorCount = response.getOrDefault("visitorCount", 0);
            // The level defaults to -1 when absent and is saved through SettingUtil.saveLevel.
            int userLevel = response.getOrDefault("user_level", -1);
            todayVisitorCount = response.getOrDefault("todayVisitorCount", 0);
            praiseCount = response.get("praiseCount") == null ? 0 : (int) response.get("praiseCount");
            dynamicPraiseCount = response.get("dynamicPraiseCount") == null ? 0 : (int) response.get("dynamicPraiseCount");
            musicPraiseCount = response.get("musicPraiseCount") == null ? 0 : (int) response.get("musicPraiseCount");
            dubPraiseCount = response.get("dubPraiseCount") == null ? 0 : (int) response.get("dubPraiseCount");
            dubCount = response.get("dubCount") == null ? 0 : (int) response.get("dubCount");
            int dynamicCount = response.getOrDefault("dynamicCount", 0);
            dubJoinCount = response.get("dubJoinCount") == null ? 0 : (int) response.get("dubJoinCount");
            int courseCount = response.getOrDefault("courseCount", 0);
            int elementCount = response.getOrDefault("elementCount", 0);
            // The collect count is read as a string, with "0" as the default, not as an int.
            String collectCount = response.getOrDefault("collectCount", "0");
            levelIconUrl = response.get("levelIcon") == null ? "" : response.get("levelIcon").toString();
            String integralCount = response.get("integralCount") == null ? "0" : response.get("integralCount").toString();
            // The fallback keeps levelName non-empty after any successful reply. onHiddenChanged
            // relies on this to tell that data has loaded at least once.
            levelName = response.get("levelName") == null ? "获取失败" : response.get("levelName").toString();
            //===头像相关==========================================================================
            String headPicture = response.getOrDefault("headPicture", "");
            // The relative avatar path is also saved under "portrait" in the "userInfo"
            // preferences.
            if (!TextUtils.isEmpty(headPicture)) {
                GlobalUtil.imageLoadNoDefault(headImageView.getIvHeadPic(), "https://media.app.example" + headPicture);
                SPUtils.getInstance("userInfo").put("portrait", headPicture);
            }

            // The level badge is shown only when the reply has an icon path, and it is hidden
            // otherwise.
            if (!"".equals(levelIconUrl)) {
                //有图标
                headImageView.getIvLevel().setVisibility(View.VISIBLE);
                GlobalUtil.imageLoadNoDefault(headImageView.getIvLevel(), "https://media.app.example" + levelIconUrl);
            } else {
                //没有图标
                headImageView.getIvLevel().setVisibility(View.GONE);
            }

            String praiseNum = TextUtil.intFormatFloat(praiseCount);
            fansCountText.setText(TextUtil.intFormatFloat(fansCount));
            followCountText.setText(TextUtil.intFormatFloat(followCount));

            allVisitCount = visitorCount;
            visitorCountView.setText(TextUtil.intFormatFloat(allVisitCount));
            praiseCountView.setText(praiseNum);

            // The visitor counter ends up as "today/total". This overwrites the total-only text
            // set just above.
            String visitorNum = TextUtil.intFormatFloat(todayVisitorCount) + "/" + TextUtil.intFormatFloat(allVisitCount);
            visitorCountView.setText(visitorNum);

            SettingUtil.saveLevel(userLevel, getActivity());

            // onHiddenChanged uses this timestamp to refetch only after five minutes.
            lastRefreshTime = GlobalUtil.getCurrentTime();

            integralCountText.setText(integralCount);
            dubItem.setCount(String.valueOf(dubCount));
            myCourseItem.setCount(String.valueOf(courseCount));
            myCollectionItem.setCount(String.valueOf(collectCount));
            dubTogetherItem.setCount(String.valueOf(dubJoinCount));
            materialMakeItem.setCount(String.valueOf(elementCount));
            myDynamicItem.setCount(String.valueOf(dynamicCount));

            // Permissions default to "1", and any value other than "0" removes the matching entry.
            String commentDubPermit = response.getOrDefault("commentDubPermit", "1");
            String auditDubPermit = response.getOrDefault("auditDubPermit", "1");
            String topHotDubPermit = response.getOrDefault("topHotDubPermit", "1");
            updatePermissionItem(commentDubPermit, "高手点评", "11", R.mipmap.icon_star_comment, "commentDubPermitTips");
            updatePermissionItem(auditDubPermit, "审核热门", "12", R.mipmap.icon_audit_hot_dub, "auditDubPermitTips");
            updatePermissionItem(topHotDubPermit, "审核置顶", "13", R.mipmap.icon_top_hot_dub, "topHotDubPermitTips");

            // The grid is resized after the three permission updates, which may have added or
            // removed up to three entries.
            updateRecyclerHeight(itemAdapter.getData().size());

        } else if (ApiResponse.PERMISSION_ERROR.equals(response.getCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);
            LoginUtil.out();
            new LoginPopupWindow(getActivity()).show(fansCountText);
        } else {
            ToastUtil.show(getActivity(), "用户信息获取失败");
        }
    }

    /**
     * Rebuilds the header from locally stored user info without contacting the server. A stored
     * user id means the logged-in layout; otherwise it shows the logged-out layout, which also
     * strips the runtime grid entries.
     */
    private void refreshUserInfo() {
        UserInfo user = SettingUtil.getUserInfo(MyApplication.getAppContext());
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            setLoginState(true);
            String userName = user.getUserName();
            String photoUrl = "https://media.app.example" + user.getHeadPicture();

            // Loads the avatar only when the URL differs from the one stored in the tag, so
            // repeated refreshes don't reload the same image.
            if (headImageView.getIvHeadPic().getTag() != null) {
                if (!headImageView.getIvHeadPic().getTag().toString().equals(photoUrl)) {
                    headImageView.getIvHeadPic().setTag(photoUrl);
                    loadHeadImage(photoUrl);
                }
            } else {
                headImageView.getIvHeadPic().setTag(photoUrl);
                loadHeadImage(photoUrl);
            }
            headImageView.loadPortraitPendantImg(user.getFaceSurround());
            userNameText.setText(userName);
            int timberAuthenticate = SPUtils.getInstance("userInfo").getInt("timberAuthenticate", 1);
            // The timbre entry is added only when the stored flag is 0, with 1 as the default, and
            // only once. It goes in at position 3, right after the first three entries.
            if (timberAuthenticate == 0 && itemAdapter != null && !itemAdapter.containsItemId("4")) {
                // The height is computed for the size after insertion, one more than the current
                // count.
                updateRecyclerHeight(itemAdapter.getData().size() + 1);
                PersonItemInfo personItemInfo = new PersonItemInfo("4", "音色鉴定", R.mipmap.icon_timbre_identify);
                itemAdapter.insert(personItemInfo, 3);
            }
            playPendantAnim();
        } else {
            // Clearing the tag makes the next login reload the avatar even if the URL is
            // unchanged.
            headImageView.getIvHeadPic().setTag(null);
            headImageView.loadPortraitPendantImg("");
            beVipText.setText("购买日语任学套餐！");
            setLoginState(false);
            // Removes every entry that is added at runtime, so the logged-out grid shows only the
            // five base entries.
            if (itemAdapter != null) {
                itemAdapter.removeItemById("4");
                itemAdapter.removeItemById("11");
                itemAdapter.removeItemById("12");
                itemAdapter.removeItemById("13");
                updateRecyclerHeight(itemAdapter.getData().size());
            }
            // Pauses the pendant animation, which has an effect only if it was loaded.
            setPendantAnimPlaying(false);
        }

        updateSettingRedPoint();
    }

    /**
     * Swaps the login block and the profile block. Logging out also resets the visible counters to
     * "0" and hides the VIP date and the level badge.
     */
    private void setLoginState(boolean isLoggedIn) {
        if (isLoggedIn) {
            loginLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            followCountText.setText("0");
            fansCountText.setText("0");

            visitorCountView.setText("0");
            praiseCountView.setText("0");

            dubItem.setCount("0");
            dubTogetherItem.setCount("0");
            myCourseItem.setCount("0");
            myDynamicItem.setCount("0");
            materialMakeItem.setCount("0");
            myCollectionItem.setCount("0");
            draftBoxItem.setCount("0");

            vipDataText.setVisibility(View.GONE);
            headImageView.getIvLevel().setVisibility(View.GONE);
        }
    }

    /**
     * The share type is the id of the OperateItem chosen in the popup.
     */
    private void shareApp(int shareType) {
        ShareSdkUtil.shareApp(getContext(), shareType);
    }

    /**
     * Counts course folders under the download path and shows the count on the course download
     * row. It returns without a change when the download path does not exist.
     */
    private void countDownloads() {
        if (getActivity() == null) {
            return;
        }
        File downFile = new File(GlobalUtil.MY_DOWNLOAD_PATH);
        if (downFile.exists()) {
            // 只统计包含mp4文件的课程文件夹
            FilenameFilter fileFilter = (dir, name) -> {
                // A folder counts only if at least one file in it ends with ".mp4". Empty or
                // unreadable folders are rejected.
                File file = new File(dir, name);
                if (file.isDirectory()) {
                    File[] list = file.listFiles();
                    if (list == null || list.length == 0) {
                        return false;
                    }
                    int length = 0;
                    for (File value : list) {
                        String name1 = value.getName();
                        // The name must be longer than four characters. So "a.mp4" counts, but a
                        // file named just ".mp4" does not.
                        if (name1.length() > 4) {
                            if (".mp4".equals(name1.substring(name1.length() - 4))) {
                                length++;
                            }
                        }
                    }
                    return length != 0;
                } else {
                    // Plain files at the top level are accepted too, so each one adds 1 to the
                    // count.
                    return true;
                }
            };
            File[] downloadFiles = downFile.listFiles(fileFilter);
            if (downloadFiles != null) {
                // A null array, as happens on a read failure, leaves the row's previous count
                // unchanged.
                int downLoadSize = downloadFiles.length;
                courseDownloadItem.setCount(String.valueOf(downLoadSize));
            }
        }
    }

    /**
     * Recounts drafts and writes the result to the draft box row. When the drafts folder is
     * missing, DraftManager is cleared and the count shown is 0.
     */
    private void countDrafts() {
        if (getActivity() == null) {
            return;
        }
        File file = new File(GlobalUtil.DRAFTS_BOX_PATH);
        draftCount = 0;
        if (!file.exists()) {
            DraftManager.getInstance(MyApplication.getAppContext()).clear();
        } else {
            // The returned array is not used; listing only makes acceptDraftFolder visit every
            // entry name.
            file.listFiles((dir, name) -> acceptDraftFolder(dir, name));
        }
        draftBoxItem.setCount(String.valueOf(draftCount));
    }

    /**
     * Changes visibility only on an actual switch, so the 200 ms fade from 0.2 to 1 alpha plays
     * once per reveal and not on every scroll event.
     */
    private void setTopBarVisible(boolean visible) {
        if (visible) {
            if (topSettingLayout.getVisibility() == View.GONE) {
                topSettingLayout.setVisibility(View.VISIBLE);
                ObjectAnimatorUtils.translationAnim(topSettingLayout, "alpha", 200, new float[]{0.2f, 1f});
            }
        } else {
            if (topSettingLayout.getVisibility() == View.VISIBLE) {
                topSettingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the login popup anchored on the login type row. It does nothing once the fragment is
     * detached.
     */
    private void showLoginPopup() {
        if (getActivity() == null) {
            return;
        }
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
        loginPopupWindow.show(loginTypeLayout);
    }

    /**
     * Looks up every view into the fields. This must run before setClickListeners and
     * initPersonItems. It returns early without a context, leaving the fields null.
     */
    private void initView(View view) {
        if (getContext() == null) {
            return;
        }
        scrollView = (BounceScrollView) view.findViewById(R.id.scroll);
        loginPhoneIcon = (ImageView) view.findViewById(R.id.iv_login_phone);
        loginWeixinIcon = (ImageView) view.findViewById(R.id.iv_login_weixin);
        loginWeiboIcon = (ImageView) view.findViewById(R.id.iv_login_weibo);
        ImageView loginHwIcon = (ImageView) view.findViewById(R.id.iv_login_hw);
        TextView loginTypeText = (TextView) view.findViewById(R.id.tv_login_type);
        loginLayout = (LinearLayout) view.findViewById(R.id.ll_login);
        topSettingLayout = (FrameLayout) view.findViewById(R.id.fl_top_setting);
        settingLayout = (FrameLayout) view.findViewById(R.id.fl_setting_1);
        headImageView = (PortraitPendantImageView) view.findViewById(R.id.ppv_head);
        portraitPendantText = (TextView) view.findViewById(R.id.tv_portrait_pendant);
        pendantAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_layer_name);
        dubItem = (UserCenterItemLayout) view.findViewById(R.id.item_dub);
        dubTogetherItem = (UserCenterItemLayout) view.findViewById(R.id.item_dub_together);
        courseDownloadItem = (UserCenterItemLayout) view.findViewById(R.id.item_course_download);
        draftBoxItem = (UserCenterItemLayout) view.findViewById(R.id.item_draft_box);
        myDynamicItem = (UserCenterItemLayout) view.findViewById(R.id.item_my_dynamic);
        myCollectionItem = (UserCenterItemLayout) view.findViewById(R.id.item_my_collection);
        myCourseItem = (UserCenterItemLayout) view.findViewById(R.id.item_my_course);
        materialMakeItem = (UserCenterItemLayout) view.findViewById(R.id.item_material_make);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        TextView signatureText = (TextView) view.findViewById(R.id.tv_user_signature);
        integralView = view.findViewById(R.id.ll_integral);
        integralCountText = (TextView) view.findViewById(R.id.tv_integral_count);
        followCountText = (TextView) view.findViewById(R.id.tv_follow_count);
        followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
        fansCountText = (TextView) view.findViewById(R.id.tv_fans_count);
        fansLayout = (LinearLayout) view.findViewById(R.id.ll_fans);
        praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);
        praiseLayout = (LinearLayout) view.findViewById(R.id.ll_praise);
        visitorCountView = (TextView) view.findViewById(R.id.tv_visitor_count);
        visitorLayout = (LinearLayout) view.findViewById(R.id.ll_visitor);
        infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
        loginTypeLayout = (LinearLayout) view.findViewById(R.id.ll_login_type);
        userParentView = view.findViewById(R.id.rl_user_parent);
        beVipText = (TextView) view.findViewById(R.id.tv_be_vip);
        vipDataText = (TextView) view.findViewById(R.id.tv_vip_data);
        beVipLayout = (LinearLayout) view.findViewById(R.id.ll_be_vip);
        settingView = view.findViewById(R.id.fl_setting);
        settingRedPoint = (ImageView) view.findViewById(R.id.iv_setting_red_point);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        // The grid lives inside the bounce scroll view, so it must not take nested scroll
        // gestures.
        recyclerView.setNestedScrollingEnabled(false);

        View stateView = view.findViewById(R.id.v_state);
        int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
        LayoutUtils.setLayoutHeight(stateView, statusBarHeight);
        // Converts 96dp to pixels here because converting needs a context, which the field
        // initializer does not have.
        scrollThreshold = DensityUtil.dip2px(getContext(), 96);

        // Turning off change animations makes notifyItemChanged, used when a badge is cleared,
        // redraw the row without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        // The material row keeps its "new" marker until the row is first opened from onClick.
        if (SPUtils.getInstance().getBoolean("materialMadeIsNew", true)) {
            materialMakeItem.setIsNewView(true);
        }
    }

    /**
     * Saves the server's permission value under the user's preferences, then adds the entry if the
     * value is "0" and it is absent, or removes it otherwise. A new entry gets a badge while its
     * tip flag is still "0", its default, meaning handleItemClick has not opened it yet.
     */
    private void updatePermissionItem(String permission, String title, String itemId, int iconResId, String tipsKey) {
        boolean exist = itemAdapter.containsItemId(itemId);

        SPUtils spUtils = SPUtils.getInstance(SettingUtil.getUserId());
        if ("commentDubPermitTips".equals(tipsKey)) {
            spUtils.put("commentDubPermit", permission);
        } else if ("auditDubPermitTips".equals(tipsKey)) {
            spUtils.put("auditDubPermit", permission);
        } else if ("topHotDubPermitTips".equals(tipsKey)) {
            spUtils.put("topHotDubPermit", permission);
        }
        // The tip key is read after the permission is saved, but the two keys are independent.
        String dubPermitTips = spUtils.getString(tipsKey, "0");

        if ("0".equals(permission)) {
            if (!exist) {
                // New entries go to the end of the grid, after the base entries and any timbre
                // entry.
                itemAdapter.add(new PersonItemInfo(itemId, title, iconResId, "0".equals(dubPermitTips)));
            }
        } else {
            if (exist) {
                itemAdapter.removeItemById(itemId);
            }
        }
    }

    /**
     * Shows at most one notification permission dialog per three days, and none once notifications
     * are known to be enabled.
     */
    private void checkNotifyPermission() {
        if (getActivity() == null) {
            return;
        }
        long systemTime = GlobalUtil.getCurrentTime();
        //本地配置的上次弹窗时间
        long time = SPUtils.getInstance().getLong("checkNotifyPermissionTime", systemTime);
        //时间大于3天
        boolean overTime = systemTime - time > 1000 * 60 * 60 * 24 * 3;
        // Three days is 259,200,000 ms. When no time is stored, the default equals systemTime, so
        // the check goes on. When a stored time is 1 day old, overTime is false and the times
        // differ, so the method returns.
        if ((!overTime && systemTime != time) || ToastUtil.isEnableToast) {
            return;
        }
        // The result is kept in the static ToastUtil.isEnableToast. Once it is true, later calls
        // return before asking the system again.
        ToastUtil.isEnableToast = ToastUtil.isNotificationEnabled(requireContext());
        if (!ToastUtil.isEnableToast) {
            GeneralUtils.showToastDialog(getContext(), "", "检测到应用的通知权限没有打开，您将看不到显示在状态栏的FM与音乐后台播放情况，您可去设置打开.",
                    "取消",
                    "去设置",
                    this::goNotifySettings);

            // The time is saved only when the dialog is actually shown, which starts the next
            // three-day window.
            SPUtils.getInstance().put("checkNotifyPermissionTime", systemTime);
        }
    }

    // 停止头像挂件动画
    private void stopPendantAnim() {
        // Besides stopping, this hides the view and resets pendantAnimLoaded. After that,
        // setPendantAnimPlaying does nothing until a composition is loaded again.
        if (pendantAnimView != null) {
            pendantAnimView.c();
            pendantAnimView.l();
            pendantAnimView.clearAnimation();
            pendantAnimLoaded = false;
            pendantAnimView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the avatar upload reply. On "0000" it saves the new relative path, updates the
     * profile with the full URL and raises update event 5. Either way the cached temporary photos
     * are deleted afterwards.
     */
    private void handleHeadUploadResult(String jsonResponse) {
        ApiResponse response = new ApiResponse(jsonResponse);
        if ("0000".equals(response.getCode())) {
            String headPortrait = response.getOrDefault("headPortrait", "");
            SettingUtil.putParam("portrait", headPortrait);
            LoginUtil.modifySelfProfile(null, "https://media.app.example" + headPortrait, null);
            ToastUtil.showToast("头像图片上传成功！");
            SettingUtil.postUpdateInfoEvent(5, true);
        } else {
            ToastUtil.showToast(response.getMessage());
        }
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * Resumes or stops the pendant animation, but only after a composition has been loaded.
     */
    private void setPendantAnimPlaying(boolean shouldPlay) {
        if (pendantAnimView == null || !pendantAnimLoaded ){
            return;
        }
        // -- 播放挂件动效 --
        if (shouldPlay) {
            if (pendantAnimView.i()){
                return;
            }
            pendantAnimView.m();
        } else {
            //停止动画
            pendantAnimView.j();
        }
    }

    /**
     * Closes the dialog before opening the notification settings through PermissionUtils.
     */
    private void goNotifySettings(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        PermissionUtils.getNotifyPermission(getActivity());
    }

    /**
     * Order matters only for display: the server request returns asynchronously, so
     * refreshUserInfo first fills the header from local data, and applyUserInfo overwrites the
     * counters when the reply arrives.
     */
    private void setData() {
        requestUserData(SettingUtil.getUserToken());
        refreshUserInfo();
        countDrafts();
        countDownloads();
    }


    /**
     * A null composition leaves the flag false and the view hidden. That keeps
     * setPendantAnimPlaying inert, and a later playPendantAnim may try again.
     */
    private void onPendantCompositionLoaded(LottieComposition composition) {
        if (composition != null) {
            pendantAnimLoaded = true;
            pendantAnimView.c();
            pendantAnimView.setComposition(composition);
            pendantAnimView.k();
            pendantAnimView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always passes request code 200, the code that onActivityResult checks before uploading.
     */
    private void openImagePicker(int requestCode) {
        ActionRequests.pickImage(this, 200);
    }

    /**
     * Reloads the avatar from the stored relative path, and skips the load when no path is stored.
     */
    private void reloadHeadImage() {
        String headPicture1 = SettingUtil.getHeadPicture();
        if (!TextUtils.isEmpty(headPicture1)) {
            loadHeadImage("https://media.app.example" + headPicture1);
        }
    }

    private void shareItem(OperateItem operateItem) {
        shareApp(operateItem.getId());
    }

    /**
     * Pull-to-refresh reruns the same full load as onCreateView.
     */
    private void onRefresh() {
        LogUtil.i("刷新数据啦");
        setData();
    }

    /**
     * Only the vertical offset matters. At or beyond scrollThreshold pixels the top bar is shown,
     * and above it the bar is hidden.
     */
    private void onScrollChanged(BounceScrollView view, int x, int y, int oldX, int oldY) {
        setTopBarVisible(y >= scrollThreshold);
    }

    private void initExtras() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.c().q(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views must be bound before listeners and the grid are set up, and the
        // adapter must exist before setData can update grid entries.
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        initView(view);
        setClickListeners();
        initPersonItems();
        setData();
        initExtras();
        // The notification permission check is deferred 1500 ms through messageHandler as code 3.
        messageHandler.sendEmptyMessageDelayed(3, 1500L);
        return view;
    }

    /**
     * Also stops and hides the pendant animation so it does not keep running after the fragment
     * goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.c().u(this);
        stopPendantAnim();
    }

    /**
     * When the fragment becomes visible again with a token, the user data is refetched if nothing
     * has loaded yet or the last reply is more than 300,000 ms (5 minutes) old. For example, with
     * a reply 2 minutes old, nothing is requested.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                if (TextUtils.isEmpty(levelName)) {
                    requestUserData(token);
                } else if (GlobalUtil.getCurrentTime() - lastRefreshTime > 1000 * 60 * 5) {
                    requestUserData(token);
                }
            }
        }
        // The pendant plays while the fragment is shown and stops while it is hidden.
        setPendantAnimPlaying(!hidden);
    }

    /**
     * Settings, the login icons and the VIP entry work without login. Every other view first needs
     * a stored user id, or the login popup is shown instead.
     */
    @Override
    public void onClick(View view) {
        if (getContext() == null) {
            return;
        }
        if (view.getId() == R.id.fl_setting || view.getId() == R.id.fl_setting_1) {
            SettingListActivity.start(getActivity(), levelName, levelIconUrl);
        } else if (view.getId() == R.id.iv_login_phone) {
            showLoginPopup();
        } else if (view.getId() == R.id.iv_login_weixin) {
            new LoginPopupWindow(requireActivity(), false, true).authorizationLogin(1);
        } else if (view.getId() == R.id.iv_login_weibo) {
            new LoginPopupWindow(requireActivity(), false, true).authorizationLogin(2);
        } else if (view.getId() == R.id.ll_be_vip) {
            CourseVipDetailActivity.startWithCourse(getActivity(), "3", "日语组合课程");
        } else {
            // This check uses the stored user id, while handleItemClick checks the token.
            String userId = SettingUtil.getUserId();
            if (TextUtils.isEmpty(userId)) {
                showLoginPopup();
                return;
            }
            switch (view.getId()) {
                case R.id.ll_fans:
                    startActivity(FansOrFollowActivity.newIntent(getActivity(), userId, "1", true));
                    break;
                case R.id.ll_follow:
                    startActivity(FansOrFollowActivity.newIntent(getActivity(), userId, "0", true));
                    break;
                // Opens the stored avatar full size. The picker offered there leads through
                // openImagePicker to onActivityResult and the upload. Tapping also turns the
                // pendant animation off for good.
                case R.id.ppv_head:
                    String imageData = (String) SettingUtil.getParam("portrait", "");
                    LookMyBigPicPopupWind picPopupWind = new LookMyBigPicPopupWind(
                            getContext(),
                            "https://media.app.example" + imageData
                    );
                    picPopupWind.setClickListener(this::openImagePicker);
                    picPopupWind.showAtLocation(view, Gravity.CENTER, 0, 0);
                    SPUtils.getInstance().put("isPortraitPendantAnimPlay", true);
                    stopPendantAnim();
                    break;
                case R.id.rl_user_parent:
                    startActivity(OtherPeopleHomePageActivity.newIntent(getActivity(), userId, userId));
                    break;
                case R.id.tv_portrait_pendant:
                    PortraitPendantShopActivity.launch(getContext());
                    break;
                case R.id.item_dub:
                    MyDubListActivity.start(getActivity(), dubJoinCount, 0);
                    break;
                case R.id.item_dub_together:
                    MyDubListActivity.start(getActivity(), dubJoinCount, 1);
                    break;
                case R.id.item_course_download:
                    //课程下载
                    MyCourseActivity.start(getActivity(), 1);
                    break;
                case R.id.item_draft_box:
                    // 草稿箱
                    MyDubListActivity.start(getActivity(), dubJoinCount, 2);
                    break;
                case R.id.item_my_collection:
                    startActivity(MyCollectActivity.createIntent(getActivity(), 0));
                    break;
                case R.id.item_my_dynamic:
                    if (getActivity() instanceof IndexActivity) {
                        ((IndexActivity) getActivity()).switchTab(2);
                    }
                    break;
                case R.id.item_my_course:
                    Intent intent = new Intent(getActivity(), MyCourseActivity.class);
                    startActivity(intent);
                    break;
                case R.id.item_material_make:
                    MaterialProductionListActivity.start(getContext());
                    if (materialMakeItem.isNewView()) {
                        materialMakeItem.setIsNewView(false);
                        SPUtils.getInstance().put("materialMadeIsNew", false);
                    }
                    break;
                case R.id.iv_level:
                    startActivity(HowToUpLevelActivity.createIntent(getActivity()));
                    break;
                case R.id.ll_integral:
                    //我的积分
                    MyIntegralActivity.launch(getActivity());
                    break;
                // Passes today's and total visitor counts from the last reply. It then saves the
                // total under a key built from the user id.
                case R.id.ll_visitor:
                    Bundle bundle = new Bundle();
                    bundle.putInt("todayVisitorCount", todayVisitorCount);
                    bundle.putInt("allVisitCount", allVisitCount);
                    startActivity(MyVisitorActivity.createIntent(getActivity(), bundle));
                    SPUtils.setParam(getActivity(), userId + "_todayVisitorCount", allVisitCount);
                    break;

                // Users above level 10 get the praise detail screen, and everyone else gets a
                // popup with the same four counts.
                case R.id.ll_praise:
                    UserInfo userInfo = SettingUtil.getUserInfo(getContext());
                    if (userInfo.getUserLevel() > 10) {
                        MyPraisedDataDetailActivity.start(getActivity(), dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                    } else {
                        PopUpWindowUtil.showPraisePopupWindow(view, getActivity(), dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                    }
                    break;
            }
        }
    }

    /**
     * Reacts only to request 200 with result 1004 and some data. Only the first selected image is
     * uploaded, and its reply comes back on messageHandler as code 13.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004 && data != null && requestCode == 200) {
            ArrayList selectedImages = (ArrayList) data.getSerializableExtra("extra_result_items");
            if (selectedImages != null && !selectedImages.isEmpty()) {
                String imagePath = ((ImageItem) selectedImages.get(0)).path;
                TakePhoto.send(messageHandler, imagePath, 13);
            }
        }
    }

    /**
     * Every login event reloads all data. Type 1 also scrolls back to the top and hides the top
     * bar, whose visibility would otherwise stay as it was at the old scroll offset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        setData();
        if (loginEvent.getType() == 1) {
            scrollView.scrollTo(0, 0);
            setTopBarVisible(false);
        }
    }

    /**
     * Dispatches on event type. Type 0 with refresh-all rebuilds the header from local data, 1
     * rechecks the settings dot and 3 refetches from the server. Type 4 reloads the pendant image
     * from the "userInfo" preferences, and 5, which handleHeadUploadResult passes to
     * SettingUtil.postUpdateInfoEvent, reloads the avatar after 300 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent updateUserInfoEvent) {
        if (updateUserInfoEvent.getEventType() == 0 && updateUserInfoEvent.isRefreshAll()) {
            refreshUserInfo();

        } else if (updateUserInfoEvent.getEventType() == 1) {
            updateSettingRedPoint();
        } else if (updateUserInfoEvent.getEventType() == 3) {
            requestUserData(SettingUtil.getUserToken());
        } else if (updateUserInfoEvent.getEventType() == 4) {
            String faceSurroundUrl = SPUtils.getInstance("userInfo").getString("faceSurround", "");
            headImageView.loadPortraitPendantImg(faceSurroundUrl);
        } else if (updateUserInfoEvent.getEventType() == 5) {
            // 延迟加载头像
            i0_2.f(this::reloadHeadImage, 300L);
        }
    }

    /**
     * Stops the pendant while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        setPendantAnimPlaying(false);
    }

    /**
     * Resumes the pendant on return. If the fragment is hidden, onHiddenChanged has already
     * stopped it.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPendantAnimPlaying(true);
    }

}
