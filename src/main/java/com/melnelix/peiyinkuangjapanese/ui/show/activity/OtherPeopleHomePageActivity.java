/*
 * Shows a user's profile page, with a header (avatar, background, name, counts and voice timbres)
 * and a three-tab pager of works, joint dubs and materials. It switches between a self view and a
 * visitor view by comparing the viewed user id with the source user id from the launching intent.
 * onCreate reads the intent, builds views and listeners, posts a profile request, and schedules
 * the pager build after 500 ms; the profile reply returns through the shared Handler and also
 * tries to build the pager, and whichever comes second finds it already built. Follow, remark,
 * blacklist, recommend and upload actions each send a request tagged with its own message code,
 * and a matching result method handles the reply on the main thread. EventBus events for profile
 * edits and timbre changes re-fetch the header or refresh the timbre list while the page is open.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.AppBarStateChangeListener;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyVisitorActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserTimbreRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.OtherUserDubCombineListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.OtherUserDubListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubCombinListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserMaterialTutorialFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.model.SimpleUserInfo;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.LookBigPicUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DoubleChoicePopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubScreenPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LookMyBigPicPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.UserTimbreEdtPopupWind;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：配音秀 查看他人个人主页
 */
@SuppressLint("WrongConstant")
public class OtherPeopleHomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the viewed user's id and the id of the user who opened the page. When
     * both values are equal, getJumpData marks the page as the self view; this includes both being
     * absent, since TextUtils.equals treats two nulls as equal.
     */
    private static final String USER_ID = "USER_ID";
    private static final String FORM_USER_ID = "FORM_USER_ID";
    /**
     * Handler message codes. Each network call is given one of these as its what value, and
     * handleMessage routes the reply string to the matching method; what 0 stands for a failed
     * request. BG_CHOOCE_PHOTO is instead the request code for the background image picker,
     * matched in onActivityResult.
     */
    private static final int USER_HOME = 1;
    private static final int ADD_ATTENTION = 4;
    private static final int BG_CHOOCE_PHOTO = 5;
    private static final int SAVE_USER_BG_IMAGE = 3;
    private static final int SET_FRAGMENT = 7;
    private static final int EXPERT_RECOMMEND = 8;

    private static final int SAVE_REMARK_NAME = 10;//保存备注名
    private static final int ADD_DYNAMIC_BLACK_LIST = 11;//拉黑用户动态
    private static final int ADD_BLACK_LIST = 12;//添加用户到黑名单
    private static final int UPLOAD_HEAD_PORTRAIT = 13;//上传头像
    /**
     * onActivityResult matches this code to upload the picked image as the new avatar; the avatar
     * preview popup passes it to pickAvatarFromActivity.
     */
    public final static int REQUEST_CODE_PREVIEW = 200;//头像图片选择请求码

    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper and every result method below runs on the UI thread. Every code except 0 and
     * SET_FRAGMENT reads msg.obj as the raw reply string. onDestroy clears its queue and sets the
     * field to null.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_HOME:
                    setFanAndFollowData(msg.obj.toString());
                    break;
                case ADD_ATTENTION:
                    setAttentionResult(msg.obj.toString());
                    break;
                case SAVE_USER_BG_IMAGE:
                    saveUserBgImage(msg.obj.toString());
                    break;
                // Any failed request lands here, so the upload loading dialog is dismissed
                // whichever request failed; cancelLoadingMoreDialog only checks the dialog for
                // null.
                case 0://网络请求失败
                    ToastUtil.showToast(R.string.network_error);
                    cancelLoadingMoreDialog();
                    break;
                // Posted with a 500 ms delay from onCreate so the tabs appear even if the profile
                // reply is slow; setFragment returns at once if the pager already exists.
                case SET_FRAGMENT:
                    setFragment();
                    break;
                case EXPERT_RECOMMEND:
                    setRecommendResult(msg.obj.toString());
                    break;
                case SAVE_REMARK_NAME://保存备注名结果
                    setSaveRemarkResult(msg.obj.toString());
                    break;
                case ADD_DYNAMIC_BLACK_LIST://设置不看该用户动态结果
                    setNoLookResult(msg.obj.toString());
                    break;
                case ADD_BLACK_LIST://设置用户到黑名单结果
                    setAddBlacklistResult(msg.obj.toString());
                    break;
                case UPLOAD_HEAD_PORTRAIT://上传头像结果
                    handleUploadHeadPortrait(msg.obj.toString());
                    break;
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Set to this at the start of onCreate, before any helper that takes it runs.
     */
    private Context context;

    private ImageView iv_back, iv_more, iv_user_bg, iv_user_sex;
    private TextView tv_title, tv_user_nickName, tv_user_mome, tv_add_follow,
            tv_fans_count, tv_follow_count, tv_user_no, tv_follow;
    private PortraitPendantImageView ppv_head, ppv_head_small;
    private TextView tv_visitor_count_today, tv_visitor_count_all;
    private TextView tv_number_type;//认证类型
    private TextView tv_private_chat;
    private LinearLayout ll_follow, ll_fans, ll_follow_chat;
    private LinearLayout ll_visitor, ll_praise;

    private LinearLayout ll_title, ll_user_no;
    private AppBarLayout profile_app_bar_layout;
    private AppBarStateChangeListener changeListener;
    private TextView tv_add_timbre;//添加音色
    private RecyclerView rcv_sound_ray;//音色展示
    private View ll_sound_ray;//音色视图
    private TextView tv_praise_count;

    private XTabLayout tab;
    private ViewPager vp;
    private UserDubViewPagerAdapter userDubViewPagerAdapter;

    private boolean isMe;//是否为自己
    private boolean isShare;//是否为分享
    private boolean isClose;//是否已计算头像位置
    private float smallX;//小图标展示X
    private float bigX;//大图标X
    private float relateX;//大图标X与小图标X差值
    private String headPicture;//用户头像
    private String userName;//用户名
    private String bgImage;//背景图片
    private String userNo;
    /**
     * Loading dialog shown during background and avatar uploads; created lazily by
     * showLoadingMoreDialog and reused afterwards.
     */
    private LoadingMoreDialog2 dialog;

    /**
     * Read from the profile reply. 0 lets the viewer start a private chat; any other value makes
     * toPrivateChat show the target's refusal text. It stays 1 until the reply arrives.
     */
    private int toDirectMessage = 1;//是否允许发起私信
    private String userId = "";//被查看的用户id
    private String levelIcon = "";//等级小图标。为空则不显示等级
    private String levelName = "";//等级名称

    /**
     * Builds a plain launch intent. Without the "name" extra, onCreate leaves isShare false, so no
     * content transition is requested and the header waits for the profile reply.
     */
    public static Intent getJumpIntent(Context context, String userId, String formUserId) {
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FORM_USER_ID, formUserId);
        return intent;
    }

    /**
     * Adding "name" makes onCreate set isShare on API 21 and up. That requests window content
     * transitions and lets initView fill the avatar and name from these extras before the network
     * reply. The icon is a path appended to the media host.
     */
    public static Intent getJumpIntent(Context context, String userId, String formUserId, String icon, String name) {
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FORM_USER_ID, formUserId);
        intent.putExtra("icon", icon);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Same as the previous overload, plus a level icon path that initView loads into the avatar's
     * level badge right away.
     */
    public static Intent getJumpIntent(Context context, String userId, String formUserId, String icon, String name,
                                       String level) {
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FORM_USER_ID, formUserId);
        intent.putExtra("icon", icon);
        intent.putExtra("name", name);
        intent.putExtra("level", level);
        return intent;
    }

    /**
     * Starts the page directly and ignores a null context. No TO_INDEX extra is set, so the pager
     * opens on the first tab.
     */
    public static void start(Context context, String userId, String formUserId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FORM_USER_ID, formUserId);
        context.startActivity(intent);
    }

    /**
     * Label of tab 0's custom view, assigned by getTabView and recoloured by setTabTextState. It
     * stays null until a tab count update installs that custom view.
     */
    private TextView text1;

    /**
     * Inflates the custom view used for tab 0 and keeps its text1 label in the text1 field,
     * starting in the selected pink colour. Callers invoke it only when tab 0 has no custom view
     * yet.
     */
    private View getTabView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tablayout_imageview, null);
        text1 = view.findViewById(android.R.id.text1);
        text1.setTextSize(15);
        text1.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        return view;
    }

    private String formUserId;//来源用户id，与userId相同时为查看自己
    private int toIndex = 0;//进入时默认暂时的下标

    private static final String TO_INDEX = "TO_INDEX";

    /**
     * Like start, but also passes the tab index that setFragment selects without animation once
     * the pager is built; 0 keeps the first tab.
     */
    public static void start(Context context, String userId, String formUserId, int toIndex) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FORM_USER_ID, formUserId);
        intent.putExtra(TO_INDEX, toIndex);
        context.startActivity(intent);
    }

    /**
     * Must run before initView and setFragment, which both branch on isMe. userId and formUserId
     * stay null when the extras are absent, and then isMe becomes true because TextUtils.equals
     * treats two nulls as equal. TO_INDEX defaults to 0.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra(USER_ID);
        formUserId = intent.getStringExtra(FORM_USER_ID);
        toIndex = intent.getIntExtra(TO_INDEX, 0);
        if (TextUtils.equals(userId, formUserId)) {
            isMe = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        // Window features must be requested before content is set, so the share check and
        // requestFeature come ahead of super.onCreate and setContentView. The presence of the
        // "name" extra alone decides isShare, and only on API 21 and up.
        if (getIntent().hasExtra("name") && Build.VERSION.SDK_INT >= 21) {
            isShare = true;
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        getJumpData();//获取跳转数据
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; both subscriber methods depend on it
        // while the page is alive.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_other_people_home_page);
        initView();
        setListener();
        // The profile reply arrives as USER_HOME. If that reply is slow, the delayed SET_FRAGMENT
        // builds the tabs with zero counts, and the reply later writes the real counts into the
        // labels.
        sendFanAndFollowRequest();
        handler.sendEmptyMessageDelayed(SET_FRAGMENT, 500);
    }

    /**
     * 网络请求获取各位属性
     */
    private void sendFanAndFollowRequest() {
        // The token is only sent when the viewer is logged in, so a visitor can still load a
        // profile. Exceptions while building the body are printed and swallowed; no message then
        // reaches the handler, and no error toast appears.
        try {
            JsonStore json = new JsonStore();
            json.putPojo("userId", userId);
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                json.putPojo("token", token);
            }
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply string is delivered to the handler as USER_HOME and parsed by
            // setFanAndFollowData.
            HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), "https://api.dubbing.example/api/app/v1/user/userHome",
                    handler, USER_HOME, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the header views, sizes them, and applies the share and self variants. It reads
     * isShare and isMe, so the share check and getJumpData in onCreate must already have run.
     */
    private void initView() {
        iv_user_bg = findViewById(R.id.iv_user_bg);
        ppv_head = findViewById(R.id.ppv_head);
        ppv_head_small = findViewById(R.id.ppv_head_small);

        FrameLayout ll_already_login = findViewById(R.id.ll_already_login);//个人信息布局
        ll_title = findViewById(R.id.ll_title);
        ll_user_no = findViewById(R.id.ll_user_no);
        tv_user_no = findViewById(R.id.tv_user_no);
        TextView tv_id_title = findViewById(R.id.tv_id_title);
        tv_id_title.setText("ID：");
        tv_user_nickName = findViewById(R.id.tv_user_nickName);
        tv_user_mome = findViewById(R.id.tv_user_mome);
        tv_add_follow = findViewById(R.id.tv_add_follow);
        tv_private_chat = findViewById(R.id.tv_private_chat);
        ll_follow_chat = findViewById(R.id.ll_follow_chat);
        LinearLayout ll_edt = findViewById(R.id.ll_edt);
        tv_follow_count = findViewById(R.id.tv_follow_count);
        ll_follow = findViewById(R.id.ll_follow);
        tv_fans_count = findViewById(R.id.tv_fans_count);
        ll_fans = findViewById(R.id.ll_fans);
        tv_praise_count = findViewById(R.id.tv_praise_count);
        ll_praise = findViewById(R.id.ll_praise);
        tv_visitor_count_today = findViewById(R.id.tv_visitor_count_today);
        tv_visitor_count_all = findViewById(R.id.tv_visitor_count_all);
        tv_number_type = findViewById(R.id.tv_number_type);
        ll_visitor = findViewById(R.id.ll_visitor);
        tv_add_timbre = findViewById(R.id.tv_add_timbre);
        rcv_sound_ray = findViewById(R.id.rcv_sound_ray);
        ll_sound_ray = findViewById(R.id.ll_sound_ray);
        iv_user_sex = findViewById(R.id.iv_user_sex);


        // Shared-element entry: the avatar, name and optional level come from the intent, so the
        // header is populated during the transition. The scale is reset to 1 because the scroll
        // listener scales ppv_head.
        if (isShare) {
            headPicture = getIntent().getStringExtra("icon");
            userName = getIntent().getStringExtra("name");

            CollapsingToolbarLayout title = findViewById(R.id.profile_collapsing_toolbar_layout);
            title.setExpandedTitleColor(Color.parseColor("#ffffff"));
            title.setCollapsedTitleTextColor(Color.parseColor("#333333"));

            if (getIntent().hasExtra("level")) {
                String level = getIntent().getStringExtra("level");
                //等级
                this.levelIcon = level;
                GlobalUtil.imageLoad(ppv_head.getIvLevel(),
                        "https://media.dubbing.example" + levelIcon, true, false);
            }
            GlobalUtil.imageLoadNoDefault(ppv_head.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
            tv_user_nickName.setText(userName);
            ppv_head.setScaleX(1);
            ppv_head.setScaleY(1);

        }
        // On your own page the follow and chat row is replaced by an edit button sized to screen
        // width / 2.76; for example, 1080 px gives (int) 391.3 = 391 px.
        if (isMe) {
            ll_follow_chat.setVisibility(View.GONE);
            ll_edt.setVisibility(View.VISIBLE);
            ll_edt.setOnClickListener(this);
            int with = (int) (ScreenUtils.getScreenWidth() / 2.76f);

            LayoutUtils.setLayoutWidth(ll_edt, with);
        } else {
            ll_follow_chat.setVisibility(View.VISIBLE);
            ll_edt.setVisibility(View.GONE);
        }

        CollapsingToolbarLayout ctb = findViewById(R.id.profile_collapsing_toolbar_layout);
        tab = findViewById(R.id.tab);
        profile_app_bar_layout = findViewById(R.id.profile_app_bar_layout);
        vp = findViewById(R.id.vp);

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        iv_more = findViewById(R.id.iv_more);
        RelativeLayout rl_title_bar = findViewById(R.id.rl_title_bar);
        tv_follow = findViewById(R.id.tv_follow);

        View v_space = findViewById(R.id.v_space);
        //标题栏下移状态栏高度
        int statusHeight = Build.VERSION.SDK_INT >= 19 ? DensityUtil.getStatusBarHeight(this) : 0;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_title_bar.getLayoutParams();
        layoutParams.setMargins(0, statusHeight, 0, 0);
        rl_title_bar.setLayoutParams(layoutParams);
        //设置背景图和个人头像布局高度
        int backgroundHeight = DensityUtil.getDisplayWidth(context) / 2;
        int topViewHeight = DensityUtil.dip2px(context, 37);
        LayoutUtils.setLayoutHeight(v_space, backgroundHeight);
        LayoutUtils.setLayoutHeight(iv_user_bg, backgroundHeight);
        ViewGroup.LayoutParams layoutParams2 = ll_already_login.getLayoutParams();
        layoutParams2.height = backgroundHeight + topViewHeight;
        ll_already_login.setLayoutParams(layoutParams2);

        // Minimum collapsed height is a 44 dp bar plus the status bar height, so the title bar
        // stays fully visible when the app bar collapses.
        ctb.setMinimumHeight(DensityUtil.dip2px(context, 44) + statusHeight);
        ll_already_login.setMinimumHeight(DensityUtil.dip2px(context, 44) + statusHeight);


        // Runs only when a source user id was given, which the inline note ties to a logged-in
        // viewer. No callback is passed, so nothing in this class reads the result.
        if (!TextUtils.isEmpty(formUserId)) {//我是否登录
            List<String> ids = new ArrayList<>();
            ids.add(userId);
            V2TIMManager.getInstance().getUsersInfo(ids, null);
        }

    }

    private void setListener() {
        tv_add_follow.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_private_chat.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ppv_head.setOnClickListener(this);
        iv_user_bg.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        ll_visitor.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        // The level badge inside the big avatar has its own click target, handled as R.id.iv_level
        // in onClick.
        ppv_head.getIvLevel().setOnClickListener(this);

        // Drives the collapsing header. As the app bar scrolls, the large avatar shrinks and
        // slides from its expanded x toward the small avatar in the title bar, and the title bar
        // switches to dark icons and a dark status bar when mostly collapsed.
        changeListener = new AppBarStateChangeListener() {
            @Override
            public void onScrollChanged(int range, int offSet) {
                // Skips offset 0 and the case where the name is not yet known, so positions are
                // never measured before the header holds profile data.
                if (offSet == 0) {
                    return;
                }
                if (TextUtils.isEmpty(userName)) {
                    return;
                }
                // Measured once, on the first scroll with data. bigX is the big avatar's screen x.
                // smallX is the small avatar's x, minus half the big avatar's measured width, plus
                // 45 px, which is where the shrinking avatar ends up. relateX is the distance
                // between the two.
                if (!isClose) {
                    int[] location = new int[2];
                    ppv_head.getLocationOnScreen(location);
                    bigX = location[0];
                    int[] location2 = new int[2];
                    ppv_head_small.getLocationOnScreen(location2);
                    smallX = location2[0] - (ppv_head.getMeasuredWidth() >> 1) + 45;
                    relateX = bigX - smallX;
                    isClose = true;
                }
                // Fraction of the header still shown: 1 when fully expanded and 0 when fully
                // collapsed. Example: range 400 and offSet 100 give v = 300 / 400 = 0.75, so the
                // avatar is drawn at 75% size at x = smallX + 0.75 * relateX.
                float v = (range - offSet) * 1f / range;//返回OffSet由0慢慢变大，返回的是滑动的比例

                // At or below 30% remaining (offSet of 280 or more for range 400), the big avatar
                // is parked at smallX and hidden, and the collapsed title look is applied. The
                // visibility check makes this run once per crossing rather than on every scroll
                // step.
                if (v <= 0.3f) {
                    if (ppv_head.getVisibility() == View.VISIBLE) {
                        ppv_head.setX(smallX);
                        ppv_head.setVisibility(View.GONE);
                        iv_back.setImageResource(R.mipmap.cl_icon_return_black);
                        iv_more.setImageResource(R.mipmap.icon_more_black);
                        ll_title.setVisibility(View.VISIBLE);
                        // The small follow button in the title bar appears only on another user's
                        // page that is not yet followed; the empty branch leaves it unchanged.
                        if (tv_add_follow.isSelected() || isMe) {
                        } else {
                            tv_follow.setVisibility(View.VISIBLE);
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            StatusBarUtil.setAndroidMStatusDarkMode(true, OtherPeopleHomePageActivity.this);
                        }
                    }
                    return;
                }
                // Crossing back above 30% restores the expanded look once; scaling and positioning
                // then continue below on every step.
                if (ppv_head.getVisibility() == View.GONE) {
                    ppv_head.setVisibility(View.VISIBLE);
                    ll_title.setVisibility(View.INVISIBLE);
                    tv_follow.setVisibility(View.INVISIBLE);
                    iv_back.setImageResource(R.mipmap.icon_return_white);
                    iv_more.setImageResource(R.mipmap.icon_more_white);
                    if (Build.VERSION.SDK_INT >= 21) {
                        StatusBarUtil.setAndroidMStatusDarkMode(false, OtherPeopleHomePageActivity.this);
                    }
                }
                ppv_head.setScaleX(v);
                ppv_head.setScaleY(v);

                float x = smallX + relateX * v;
                ppv_head.setX(x);

            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int range) {
                if (state == State.EXPANDED) {
                    ll_title.setVisibility(View.INVISIBLE);
                    tv_follow.setVisibility(View.INVISIBLE);
                    iv_back.setImageResource(R.mipmap.icon_return_white);
                    iv_more.setImageResource(R.mipmap.icon_more_white);
                    if (Build.VERSION.SDK_INT >= 21) {
                        StatusBarUtil.setAndroidMStatusDarkMode(false, OtherPeopleHomePageActivity.this);
                    }
                    if (isClose) {
                        ppv_head.setX(bigX);
                        ppv_head.setScaleX(1f);
                        ppv_head.setScaleY(1f);
                        ppv_head.setVisibility(View.VISIBLE);
                    }
                } else if (state == State.COLLAPSED) {
                    iv_back.setImageResource(R.mipmap.cl_icon_return_black);
                    iv_more.setImageResource(R.mipmap.icon_more_black);
                    ll_title.setVisibility(View.VISIBLE);
                    if (tv_add_follow.isSelected() || isMe) {
                    } else {
                        tv_follow.setVisibility(View.VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        StatusBarUtil.setAndroidMStatusDarkMode(true, OtherPeopleHomePageActivity.this);
                    }
                    // Snaps the hidden avatar to its collapsed x, again only once positions are
                    // known.
                    if (isClose) {
                        ppv_head.setX(smallX);
                    }
                }
            }
        };
        profile_app_bar_layout.addOnOffsetChangedListener(changeListener);

        // Long-pressing the nickname copies the real user name, even when a remark name is
        // displayed in its place. Returning false leaves the event unconsumed.
        tv_user_nickName.setOnLongClickListener(v -> {
            if (!TextUtils.isEmpty(userName)) {
                GeneralUtils.copyContent(this, userName, "已复制");
            }
            return false;
        });

        // Copies the public user number, which is only set once the profile reply arrives.
        tv_user_no.setOnLongClickListener(v -> {
            if (!TextUtils.isEmpty(userNo)) {
                GeneralUtils.copyContent(this, userNo, "ID已复制到剪贴板");
            }
            return false;
        });
    }

    //关注用户
    private SimpleUserInfo sInfo;

    /**
     * The same request is sent for follow and unfollow. A selected tv_add_follow means the user is
     * already followed; in that case a confirmation popup must be accepted before the request goes
     * out. The reply arrives as ADD_ATTENTION.
     */
    private void sendAddFollowRequest() {
        if (tv_add_follow.isSelected()) {
            DoubleChoicePopupWind popupWind = new DoubleChoicePopupWind(this, () -> DubRequests.focusUserSimple(handler, userId, ADD_ATTENTION));
            popupWind.show(tv_add_follow);
        } else {
            DubRequests.focusUserSimple(handler, userId, ADD_ATTENTION);
        }
    }

    /**
     * Success flips the local follow state instead of reading it from the reply, so it relies on
     * tv_add_follow matching the server before the request. Following shows a snackbar with the
     * user's photo and name and hides the title-bar button; unfollowing restores the pink button
     * and shows a toast.
     */
    private void setAttentionResult(String str) {
        JsonStore json = new JsonStore(str);
        if ("0000".equals(json.getRtCode())) {
            tv_add_follow.setSelected(!tv_add_follow.isSelected());
            if (tv_add_follow.isSelected()) {
                tv_add_follow.setText("已关注");
                tv_follow.setText("已关注");
                tv_follow.setVisibility(View.GONE);
                tv_add_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);

                if (vp != null) {
                    GeneralUtils.showFollowSnackToast(vp, this, sInfo.getUserPhoto(), sInfo.getUserName());
                }
            } else {
                tv_add_follow.setText("+关注");
                tv_follow.setText("+关注");
                tv_add_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                ToastUtil.showToast("已取消关注!");
            }
        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow window = new LoginPopupWindow(this, true);
            window.show(vp);
        } else {
            ToastUtil.show(this, R.string.network_error);
        }
    }

    /**
     * Visitor and praise counts kept from the profile reply, because the visitor and praise taps
     * pass them to other screens.
     */
    private int todayVisitorCount = 0;
    private int allVisitCount = 0;
    private int dubPraiseCount = 0;
    private int dynamicPraiseCount = 0;
    private int musicPraiseCount = 0;
    private int praiseCount = 0;//剩余的点赞数

    @SuppressLint("WrongConstant")
    private void setFanAndFollowData(String str) {
        JsonStore json = new JsonStore(str);
        if ("0000".equals(json.getRtCode())) {
            // Missing fields default to empty strings; the signature defaults to a placeholder
            // text and sex to "1".
            userName = json.getPojoValue("userName") == null ?
                    "" : (String) json.getPojoValue("userName");
            String remarkName = json.getPojoValue("remarkName") == null ?
                    "" : (String) json.getPojoValue("remarkName");
            headPicture = json.getPojoValue("headPicture") == null ?
                    "" : (String) json.getPojoValue("headPicture");
            bgImage = json.getPojoValue("bgImage") == null ?
                    "" : json.getPojoValue("bgImage").toString();
            String mark = json.getPojoValue("signature") == null ?
                    "尚未设置签名" : json.getPojoValue("signature").toString();
            // Sex "1" selects the girl icon below and any other value the boy icon, so a missing
            // sex also shows the girl icon.
            String sex = json.getPojoValue("sex") == null ? "1" : json.getPojoValue("sex").toString();
            String levelIcon = json.getPojoValue("levelIcon") == null ? "" : json.getPojoValue("levelIcon").toString();
            this.levelIcon = levelIcon;
            sInfo = new SimpleUserInfo(userId, userName, headPicture, mark, levelIcon, sex);

            // authType 0 hides the badge. 1 shows the official icon and 2 the certified icon, each
            // with authDetail as text. Any other non-zero value shows the badge without setting
            // its text or icon.
            int authType = (Integer) json.getPojoConverted("authType", 0);

            toDirectMessage = (Integer) json.getPojoConverted("toDirectMessage", 1);//是否允许发送私信
            String authDetail = (String) json.getPojoConverted("authDetail", "");
            userNo = json.getPojoTyped("userNo", "");
            String faceSurround = json.getPojoTyped("faceSurround", "");

            if (TextUtils.isEmpty(userNo)) {
                ll_user_no.setVisibility(View.GONE);
            } else{
                ll_user_no.setVisibility(View.VISIBLE);
                tv_user_no.setText(userNo);
            }

            // A remark name set by the viewer takes precedence over the user's own name in both
            // the header and the title bar. userName keeps the real name for copying and for
            // resetting the remark.
            if (!TextUtils.isEmpty(remarkName)) {
                tv_user_nickName.setText(remarkName);
                tv_title.setText(remarkName);
            } else {
                tv_user_nickName.setText(userName);
                tv_title.setText(userName);
            }
            if (TextUtils.isEmpty(mark)) {
                tv_user_mome.setText("尚未设置签名");
            } else {
                tv_user_mome.setText(mark);
            }

            if (TextUtils.equals(sex, "1")) {
                iv_user_sex.setImageResource(R.mipmap.icon_sex_girl_big);
            } else {
                iv_user_sex.setImageResource(R.mipmap.icon_sex_boy_big);
            }

            if (authType == 0) {
                tv_number_type.setVisibility(View.GONE);
            } else {
                tv_number_type.setVisibility(View.VISIBLE);
                if (authType == 1) {
                    tv_number_type.setText(authDetail);
                    GeneralUtils.drawableLeft(tv_number_type, R.mipmap.icon_official_account);
                } else if (authType == 2) {
                    tv_number_type.setText(authDetail);
                    GeneralUtils.drawableLeft(tv_number_type, R.mipmap.icon_certified_account);
                }
            }

            // In share mode the big avatar already holds the image from the intent, so only the
            // small one is loaded here. The pendant frames are loaded for both avatars without a
            // default image.
            if (!isShare) {
                GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
            }
            GlobalUtil.imageLoad(ppv_head_small.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(ppv_head.getIvPortraitPendant(), "https://media.dubbing.example" + faceSurround);
            GlobalUtil.imageLoadNoDefault(ppv_head_small.getIvPortraitPendant(), "https://media.dubbing.example" + faceSurround);

            // An empty level icon hides the badge; any other value shows it and loads the icon.
            if (!"".equals(levelIcon)) {
                //等级
                ppv_head.getIvLevel().setVisibility(View.VISIBLE);
                GlobalUtil.imageLoad(ppv_head.getIvLevel(),
                        "https://media.dubbing.example" + levelIcon, true, false);
            } else {
                ppv_head.getIvLevel().setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(bgImage)) {
                iv_user_bg.setImageResource(R.mipmap.bg_other_defaul);
            } else {
                GlobalUtil.imageLoadUserBg(iv_user_bg, "https://media.dubbing.example" + bgImage,
                        R.mipmap.bg_other_defaul, R.mipmap.bg_other_defaul, true, true);
            }
            // A refresh only needed the header, so processing stops here and the flag is reset for
            // the next reply.
            if (isRefresh) {
                isRefresh = false;
            } else {
                // isFollow "0" means followed and "1" means not followed; any other or missing
                // value leaves the button unchanged. The title-bar button is kept hidden on your
                // own page.
                Object followFlag = json.getPojoValue("isFollow");
                if (null != followFlag) {
                    String isFollow = followFlag.toString();
                    if ("0".equals(isFollow)) {
                        tv_add_follow.setSelected(true);
                        tv_add_follow.setText("已关注");
                        tv_follow.setText("已关注");
                        tv_follow.setVisibility(View.INVISIBLE);
                        tv_add_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                    } else if ("1".equals(isFollow)) {
                        tv_add_follow.setSelected(false);
                        tv_add_follow.setText("+关注");
                        tv_follow.setText("+关注");
                        tv_add_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                    }
                    if (isMe) {
                        tv_follow.setVisibility(View.INVISIBLE);
                    }
                }
                // Each count is cast straight to int, so a value that is not an Integer throws
                // ClassCastException. The catch below then shows a toast and leaves the rest of
                // this block undone, though the delayed SET_FRAGMENT still builds the tabs.
                try {
                    int fans = json.getPojoValue("fans") == null ? 0 : (int) json.getPojoValue("fans");
                    int follow = json.getPojoValue("follow") == null ? 0 : (int) json.getPojoValue("follow");
                    allVisitCount = json.getPojoValue("visitorCount") == null ? 0 : (int) json.getPojoValue("visitorCount");
                    todayVisitorCount = json.getPojoValue("todayVisitorCount") == null ? 0 : (int) json.getPojoValue("todayVisitorCount");
                    int dubCount = json.getPojoValue("dynamicCount") == null ? 0 : (int) json.getPojoValue("dynamicCount");
                    int musicCount = json.getPojoValue("musicCount") == null ? 0 : (int) json.getPojoValue("musicCount");
                    int joinCount = json.getPojoValue("dubJoinCount") == null ? 0 : (int) json.getPojoValue("dubJoinCount");
                    int dubCount2 = json.getPojoValue("dubCount") == null ? 0 : (int) json.getPojoValue("dubCount");
                    int timbreInfoCount = (int) json.getPojoTyped("elementCount", 0);

                    praiseCount = json.getPojoValue("praiseCount") == null ? 0 : (int) json.getPojoValue("praiseCount");
                    dynamicPraiseCount = json.getPojoValue("dynamicPraiseCount") == null ? 0 : (int) json.getPojoValue("dynamicPraiseCount");
                    musicPraiseCount = json.getPojoValue("musicPraiseCount") == null ? 0 : (int) json.getPojoValue("musicPraiseCount");
                    dubPraiseCount = json.getPojoValue("dubPraiseCount") == null ? 0 : (int) json.getPojoValue("dubPraiseCount");

                    levelName = json.getPojoValue("levelName") == null ? "获取失败" : json.getPojoValue("levelName").toString();

                    tv_fans_count.setText(TextUtil.intFormatFloat(fans));
                    tv_follow_count.setText(TextUtil.intFormatFloat(follow));
                    tv_visitor_count_today.setText(String.format("今日访客：%s", TextUtil.intFormatFloat(todayVisitorCount)));
                    tv_visitor_count_all.setText(String.format("总访客：%s", TextUtil.intFormatFloat(allVisitCount)));

                    tv_praise_count.setText(TextUtil.intFormatFloat(praiseCount));

                    //设置音色
                    Object timbers = json.getPojoValue("timbers");
                    if (timbers instanceof List) {
                        List dataList = (List) timbers;
                        if (dataList.isEmpty()) {
                            ll_sound_ray.setVisibility(View.GONE);
                            if (isMe) {
                                tv_add_timbre.setVisibility(View.VISIBLE);
                                tv_add_timbre.setOnClickListener(this);
                            }
                        } else {
                            setTimbreListAdapter(dataList);
                        }
                    } else {
                        ll_sound_ray.setVisibility(View.GONE);
                        if (isMe) {
                            //暂无音色数据,添加音色
                            tv_add_timbre.setVisibility(View.VISIBLE);
                            tv_add_timbre.setOnClickListener(this);
                        }
                    }
                    //作品数
                    setFragment();
                    // 其次更新数据
                    updateTabCount(dubCount2, joinCount, timbreInfoCount, dubCount, musicCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, "处理出现点小问题~");
                }
            }

        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow window = new LoginPopupWindow(this, true);
            window.show(ll_follow_chat);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
            finish();
        }
    }

    /**
     * 设置音色 listView，TabLayout
     */
    private void setTimbreListAdapter(List dataList) {
        rcv_sound_ray.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcv_sound_ray.setLayoutManager(manager);
        rcv_sound_ray.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
        UserTimbreRcvAdapter adapter = new UserTimbreRcvAdapter(this, dataList);

        if (isMe) {
            ImageView iv = new ImageView(this);
            int w = DensityUtil.dip2px(this, 21);
            iv.setLayoutParams(new LinearLayout.LayoutParams(w, w));
            iv.setImageResource(R.mipmap.icon_timbre_edt);
            adapter.setFoot(iv);
            iv.setOnClickListener(v -> toEdtTimber(adapter.getData()));
        }
        rcv_sound_ray.setAdapter(adapter);

        ll_sound_ray.setVisibility(View.VISIBLE);
        tv_add_timbre.setVisibility(View.GONE);
    }

    /**
     * Tab labels in pager order: works, joint dubs and materials, each followed by a count.
     * setFragment fills them with zero counts if the list is still empty, and updateTabCount
     * rebuilds them.
     */
    private ArrayList<String> fragmentStrList = new ArrayList<>();

    /**
     * Builds the pager once. Both the delayed SET_FRAGMENT message and the profile reply call it,
     * and whichever runs second returns at the null check. The first two tabs depend on the
     * viewer: your own page uses the self fragments and another user's page the visitor fragments.
     * The materials tab is the same for both.
     */
    private synchronized void setFragment() {
        if (userDubViewPagerAdapter != null) {
            return;
        }

        ArrayList<Fragment> list = new ArrayList<>();

        if (fragmentStrList.isEmpty()) {
            fragmentStrList.add("作品 0");
            fragmentStrList.add("合配 0");
            fragmentStrList.add("素材 0");
        }

        if (isMe) {
            // The self works fragment gets formUserId under "userId" and no isMe flag. isMe
            // already implies formUserId equals userId, so the id is the same.
            UserDubListFragment fragment = new UserDubListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("userId", formUserId);
            fragment.setArguments(bundle);
            list.add(fragment);

            UserDubCombinListFragment fragment2 = new UserDubCombinListFragment();
            setArgumentData(fragment2);
            list.add(fragment2);
        } else {
            OtherUserDubListFragment fragment = new OtherUserDubListFragment();
            setArgumentData(fragment);
            list.add(fragment);//他人作品

            OtherUserDubCombineListFragment fragment2 = new OtherUserDubCombineListFragment();
            setArgumentData(fragment2);
            list.add(fragment2);//他人合配
        }

        UserMaterialTutorialFragment fragment3 = new UserMaterialTutorialFragment();
        setArgumentData(fragment3);
        list.add(fragment3);//素材


        userDubViewPagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), list, fragmentStrList);
        vp.setAdapter(userDubViewPagerAdapter);
        tab.setupWithViewPager(vp);
        // Keeps one page on each side of the current one alive.
        vp.setOffscreenPageLimit(1);

        // Selecting a tab recolours the first tab's label and arrow and moves the pager.
        // Reselecting the first tab opens the works filter popup, which is created on first use.
        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                setTabTextState(tab, true);

                int currentPosition = tab.getPosition();
                // A position of -1 is skipped so setCurrentItem only receives a real index.
                if (currentPosition == -1) {
                    return;
                }
                vp.setCurrentItem(currentPosition);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                setTabTextState(tab, false);
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (selectPopupWindow == null) {
                        initSelectPopupWind();
                    } else {
                        selectPopupWindow.show(vp);
                    }
                }
            }
        });

        // Applied after setupWithViewPager so the tab strip follows the pager; false jumps to the
        // page without a scroll animation.
        if (toIndex != 0) {
            vp.setCurrentItem(toIndex, false);
        }

    }

    /**
     * Arguments shared by the visitor fragments, the self joint-dub fragment and the materials
     * tab: the viewed user's id and the isMe flag.
     */
    private void setArgumentData(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putBoolean("isMe", isMe);
        fragment.setArguments(bundle);
    }

    /**
     * Filter popup for the works tab, created lazily and reused on later reselects.
     */
    private DubScreenPopupWind selectPopupWindow;

    /**
     * 初始化底部查询弹窗
     */
    private void initSelectPopupWind() {
        if (selectPopupWindow != null) {
            selectPopupWindow.show(vp);
        } else {
            selectPopupWindow = new DubScreenPopupWind(context, userId);
            selectPopupWindow.show(vp);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_praise:
                // Praise details are available only on your own page. Users above level 10 get the
                // detail screen; others get a popup with the same four counts. An empty userId is
                // treated as not logged in.
                if (isMe) {
                    if (TextUtils.isEmpty(userId)) {
                        //弹登录窗
                        LoginPopupWindow window = new LoginPopupWindow(this);
                        window.show(vp);
                    } else if (SettingUtil.getUserInfo(this).getUserLevel() > 10) {
                        MyPraisedDataDetailActivity.start(this, dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                    } else {
                        //弹出新的窗口
                        PopUpWindowUtil.showPraisePopupWindow(v, context, dubPraiseCount, dynamicPraiseCount, musicPraiseCount, praiseCount);
                    }
                }
                break;

            case R.id.ll_visitor://跳转我的访客列表
                // The visitor list is also own-page only. It receives today's and total visitor
                // counts from the last profile reply.
                if (isMe) {
                    if (TextUtils.isEmpty(userId)) {
                        // 弹出登录窗口
                        LoginPopupWindow window = new LoginPopupWindow(this);
                        window.show(vp);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("todayVisitorCount", todayVisitorCount);
                        bundle.putInt("allVisitCount", allVisitCount);
                        startActivity(MyVisitorActivity.getJumpIntent(context, bundle));
                    }
                }
                break;

            case R.id.tv_add_follow:
            case R.id.tv_follow:
                // Both follow buttons share this path. It waits for the profile reply (sInfo) and
                // needs a logged-in viewer; otherwise it shows the login popup.
                if (sInfo == null) {
                    return;
                }
                if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                    sendAddFollowRequest();
                } else {
                    LoginPopupWindow window = new LoginPopupWindow(this);
                    window.show(vp);
                }
                break;

            case R.id.ll_fans://跳转粉丝列表
                // The third argument picks the list type for the viewed user: "1" for fans and "0"
                // for followed users.
                startActivity(FansOrFollowActivity.getJumpIntent(context, userId, "1", false));
                break;
            case R.id.ll_follow://跳转关注列表
                startActivity(FansOrFollowActivity.getJumpIntent(context, userId, "0", false));
                break;
            // Nothing happens until a head picture path is known. On your own page, the preview
            // popup offers choosing a new avatar, which returns to onActivityResult under
            // REQUEST_CODE_PREVIEW. For others, the path's "/big/" segment is swapped for "/base/"
            // before the viewer opens; for example, "a/big/x.jpg" becomes "a/base/x.jpg".
            case R.id.ppv_head:
                if (!TextUtils.isEmpty(headPicture)) {
                    if (isMe) {
                        LookMyBigPicPopupWind lookMyBigPicPopupWind = new LookMyBigPicPopupWind(this, "https://media.dubbing.example" + headPicture);
                        lookMyBigPicPopupWind.setClickListener(i -> DubRequests.pickAvatarFromActivity(this, REQUEST_CODE_PREVIEW));
                        lookMyBigPicPopupWind.showAtLocation(v, Gravity.CENTER, 0, 0);
                    } else {
                        String basePicture = (headPicture + "").replace("/big/", "/base/");
                        LookBigPicUtil.LookBigPic(context, "https://media.dubbing.example" + basePicture, v, null, false);
                    }
                }
                break;
                //等级信息
            case R.id.iv_level:
                startActivity(HowToUpLevelActivity.getJumpIntent(this));
                break;
            case R.id.ll_edt://编辑页面
                UserInformationCenterActivity.start(context);
                break;
            case R.id.iv_more://更多
                showDubPopupWindow(v);
                break;
            case R.id.iv_back:
                // Mirrors onBackPressed: a shared-element entry is closed with
                // finishAfterTransition on API 21 and up, and every other case uses the default
                // back handling.
                if (isShare) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        finishAfterTransition();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.iv_user_bg:
                // Only opens once the profile reply has given a background path. The currently
                // drawn image is passed along with the full URL.
                if (!TextUtils.isEmpty(bgImage)) {
                    LookBigPicUtil.LookBigPic(
                            context,
                            "https://media.dubbing.example" + bgImage,
                            v,
                            iv_user_bg.getDrawable(),
                            false);
                }
                break;
            case R.id.tv_add_timbre://添加音色
                toEdtTimber(null);
                break;
            case R.id.tv_private_chat://发布消息
                toPrivateChat();
                break;
            default: {
                break;
            }
        }
    }

    /**
     * 编辑音色
     */
    private void toEdtTimber(List dataList) {
        new UserTimbreEdtPopupWind(this, dataList).show(rcv_sound_ray);
    }

    //选择弹框
    private void showDubPopupWindow(View v) {
        View view = View.inflate(context, R.layout.popupwindow_more_item, null);
        PopupWindow operatePop = new PopupWindow(view, ScreenUtils.getScreenWidth() / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll_one = view.findViewById(R.id.ll1);
        LinearLayout ll_two = view.findViewById(R.id.ll2);
        LinearLayout ll_three = view.findViewById(R.id.ll3);
        LinearLayout ll_forth = view.findViewById(R.id.ll4);
        LinearLayout ll_fifth = view.findViewById(R.id.ll5);
        LinearLayout ll_sixth = view.findViewById(R.id.ll6);

        // canSuperiorRecommend is read from shared preferences with false as default. Together
        // with the isMe check, recommending yourself is never offered.
        if ((boolean) SPUtils.getParam(context, "canSuperiorRecommend", false) && !isMe) {//可以推荐作品
            ll_fifth.setVisibility(View.VISIBLE);
            ll_fifth.setOnClickListener(v1 -> {
                operatePop.dismiss();
                showCustomDialog("", "确定推荐该用户到高手区？", "确定", "取消");
            });
        } else {
            ll_fifth.setVisibility(View.GONE);
        }

        if (isMe) {
            ll_three.setVisibility(View.VISIBLE);
            ll_forth.setVisibility(View.VISIBLE);
            ll_sixth.setVisibility(View.GONE);

            ll_three.setOnClickListener(v1 -> {
                operatePop.dismiss();
                // The picked background returns to onActivityResult under BG_CHOOCE_PHOTO.
                ChoocePhoto.chooceImg(this, BG_CHOOCE_PHOTO);
            });

            ll_forth.setOnClickListener(v1 -> {
                operatePop.dismiss();
                UserInformationCenterActivity.start(this);
            });
        } else {
            ll_three.setVisibility(View.GONE);
            ll_forth.setVisibility(View.GONE);
            ll_sixth.setVisibility(View.VISIBLE);

            ll_sixth.setOnClickListener(v12 -> {
                operatePop.dismiss();
                showRemarkEdtDialog();
            });

            LinearLayout ll_seventh = (LinearLayout) view.findViewById(R.id.ll_not_look_dynamic);//不看他动态
            LinearLayout ll_eighth = (LinearLayout) view.findViewById(R.id.ll_add_blacklist);//加入黑名单

            ll_seventh.setVisibility(View.GONE);
            ll_eighth.setVisibility(View.VISIBLE);

            // Each of these actions first checks for a token, then asks for confirmation before
            // sending its request. The reply is routed by its message code to setNoLookResult or
            // setAddBlacklistResult.
            ll_seventh.setOnClickListener(value -> {//不看他动态
                operatePop.dismiss();
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    //弹登录窗
                    LoginPopupWindow window = new LoginPopupWindow(this);
                    window.show(vp);
                } else {
                    GeneralUtils.showToastDialog(
                            context, "",
                            "确定不看该用户动态?",
                            "取消", "确定",
                            (dialog, which) -> {
                                dialog.dismiss();
                                DubRequests.addDynamicBlacklist(userId, handler, ADD_DYNAMIC_BLACK_LIST, getTag());
                            });
                }
            });

            ll_eighth.setOnClickListener(value -> {//加入黑名单
                operatePop.dismiss();
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    //弹登录窗
                    LoginPopupWindow window = new LoginPopupWindow(this);
                    window.show(vp);
                } else {
                    GeneralUtils.showToastDialog(
                            context, "",
                            "确定将该用户加入黑名单?",
                            "取消", "确定",
                            (dialog, which) -> {
                                dialog.dismiss();
                                DubRequests.addUserBlacklist(userId, handler, ADD_BLACK_LIST, getTag());
                            });
                }

            });
        }
        ll_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HowToUpLevelActivity.getJumpIntent(context));
                operatePop.dismiss();
            }
        });


        ll_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatePop.dismiss();
                showOperatePopupWindow();
            }
        });

        // The touch interceptor returns false, so every touch reaches the popup normally. The
        // window behind is dimmed to 70% alpha while the popup is open, and the dismiss listener
        // restores full alpha however it closes.
        operatePop.setTouchable(true);
        operatePop.setTouchInterceptor((v1, event) -> false);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);

        operatePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);

            }
        });
        operatePop.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_transparent));
        operatePop.showAsDropDown(v);
    }


    /**
     * 弹出列表图标选择弹窗
     */
    private void showOperatePopupWindow() {
        if (sInfo == null) {
            return;
        }
        OperatePopupWindow window = new OperatePopupWindow(this, 0);
        window.setTitle("分享名片");
        window.setOperateListener(operateItem -> shareDynamic(operateItem.getId()));
        window.show(vp);
    }

    /**
     * Both targets send the same user-card message built from sInfo: id 1 opens the fans picker
     * and id 2 the conversation chooser. Either one requires a logged-in viewer, and other ids are
     * ignored.
     */
    private void shareDynamic(int id) {
        if (id == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                String message = TIMSendMessageUtils.getShareUserMessage(sInfo);
                FansSelectActivity.start(context, "选择分享", true, message, false, "");
            } else {
                LoginPopupWindow window = new LoginPopupWindow(this);
                window.show(vp);
            }
        } else if (id == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                String message = TIMSendMessageUtils.getShareUserMessage(sInfo);
                startActivity(ShareChooseListActivity.createShareIntent(context, true, message));
            } else {
                LoginPopupWindow window = new LoginPopupWindow(this);
                window.show(vp);
            }
        }
    }


    /**
     * tablayout layout_tab_icon 设置 字体颜色
     */
    private void setTabTextState(XTabLayout.Tab tab, boolean isSelected) {
        if (isSelected) {
            if (tab.getPosition() == 0) {
                if (text1 != null) {
                    text1.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }
            } else {
                if (text1 != null) {
                    text1.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }
            }

        }
        if (tab.getPosition() == 0) {
            View customView = tab.getCustomView();
            if (customView != null) {
                View textView = customView.findViewById(android.R.id.text1);
                View arrow = customView.findViewById(R.id.iv_icon);
                if (textView != null && arrow != null) {
                    if (isSelected) {
                        ((TextView) textView).setTextColor(GeneralUtils.getColors(R.color.mainPink));
                        arrow.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) textView).setTextColor(GeneralUtils.getColors(R.color.black_818597));
                        arrow.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void saveUserBgImage(String str) {
        // The loading dialog is dismissed first. The cached crop and upload images are deleted at
        // the end whatever the result.
        cancelLoadingMoreDialog();
        JsonStore json = new JsonStore(str);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            String icon = json.getPojoValue("path") == null ? "" : json.getPojoValue("path").toString();
            // The new path is stored in the "userInfo" preferences under "bgImage". The bgImage
            // field used for tap-to-enlarge is updated as well.
            SPUtils.getInstance("userInfo").put("bgImage", icon);
            bgImage = icon;
            //更新背景图
            GlobalUtil.imageLoadNoDefault(iv_user_bg, "https://media.dubbing.example" + icon);
            ToastUtil.show(this, "背景图片上传成功！");
        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
        } else {
            ToastUtil.show(this, json.getRtNote());
        }
        //删除缓存图片
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * Remark name last entered in the dialog, trimmed. An empty value means reset to the real
     * name.
     */
    private String remarkName;

    /**
     * 上传修改备注名
     */
    private void sendSaveRemarkNameRequest() {
        // An empty remark is left out of the body, and setSaveRemarkResult treats success in that
        // case as a reset. The reply arrives as SAVE_REMARK_NAME.
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("userId", userId);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(remarkName)) {
                json.putPojo("remarkName", remarkName);
            }
            HttpUtil.sendPostEncode(
                    json.toJson(),
                    "https://api.dubbing.example/api/app/v1/user/saveRemarkName",
                    handler,
                    SAVE_REMARK_NAME, getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides what to show from the remarkName field, not from the reply, so that field must still
     * hold the submitted value when the reply arrives.
     */
    private void setSaveRemarkResult(String str) {
        JsonStore json = new JsonStore(str);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            if (TextUtils.isEmpty(remarkName)) {
                tv_user_nickName.setText(userName);
                tv_title.setText(userName);
                ToastUtil.showToast("已重置备注名!");
            } else {
                tv_user_nickName.setText(remarkName);
                tv_title.setText(remarkName);
                ToastUtil.showToast("修改备注名成功!");
            }
        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            LoginPopupWindow popup = new LoginPopupWindow(this, true);
            popup.show(tv_add_follow);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
        }
    }

    /**
     * Posts the recommendation text from the dialog, which may be empty. The toast shows as soon
     * as the request is queued; the outcome arrives later as EXPERT_RECOMMEND.
     */
    private void sendCommendRequest(String resText) {
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("userId", userId);
            json.putPojo("recommendDesc", resText);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(
                    json.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshow/expertRecommend",
                    handler,
                    EXPERT_RECOMMEND, getTag());
            ToastUtil.showToast("推荐操作正在后台进行...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置推荐高手结果
     */
    private void setRecommendResult(String str) {
        JsonStore json = new JsonStore(str);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            ToastUtil.showToastCenter("☺ 推荐成功");
            UserDubRecommendActivity.start(context, 1);
        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow window = new LoginPopupWindow(this, true);
            window.show(vp);
        } else {
            String s = TextUtils.isEmpty(json.getRtNote()) ? "很遗憾，推荐失败，请稍候重试~" : json.getRtNote();
            ToastUtil.showToastCenter("😥 " + s);
        }
    }

    /**
     * 显示自定义dialog
     */
    private void showCustomDialog(String title, String msg, String positive, String negative) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        View view = View.inflate(this, R.layout.layout_edt_view, null);
        EditText editText = view.findViewById(R.id.edt_input);
        //设置布局
        builder.setExtendView(view);
        //设置按钮
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = editText.getText().toString();
                sendCommendRequest(s);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        if (isShare) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) clears every pending message and Runnable, including a
        // pending SET_FRAGMENT and the delayed keyboard Runnable. The field is then set to null.
        // The scroll listener and the EventBus registration are released after it.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(USER_HOME);
            handler.removeMessages(ADD_ATTENTION);
            handler.removeMessages(EXPERT_RECOMMEND);
            handler.removeMessages(SAVE_USER_BG_IMAGE);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (profile_app_bar_layout != null && changeListener != null) {
            profile_app_bar_layout.removeOnOffsetChangedListener(changeListener);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片选择结果
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && null != data) {
            if (requestCode == BG_CHOOCE_PHOTO) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null != images && !images.isEmpty()) {
                    //图片上传loadingDialog
                    showLoadingMoreDialog();
                    try {
                        String imagePath = images.get(0).path;
                        JsonStore json = new JsonStore();
                        // The body carries the token and the current time in milliseconds; the
                        // image path is passed to sendBgImage separately.
                        json.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
                        json.putPojo("currentTime", System.currentTimeMillis());
                        ChoocePhoto.sendBgImage(json.toJson(), handler,
                                "https://api.dubbing.example/api/app/v1/user/saveUserBgImage", SAVE_USER_BG_IMAGE, imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //头像图片选择结果
            else if (requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null != images && !images.isEmpty()) {
                    //上传头像
                    String imagePath = images.get(0).path;
                    sendPortrait(imagePath);
                }
            }
        }
    }

    /**
     * Shows the loading dialog and uploads the image; the reply comes back as
     * UPLOAD_HEAD_PORTRAIT.
     */
    private void sendPortrait(String imagePath) {
        //显示上传loading框
        showLoadingMoreDialog();
        TakePhoto.send(handler, imagePath, UPLOAD_HEAD_PORTRAIT);
    }

    /**
     * Success stores the new path as the saved portrait, reloads the big avatar, updates the chat
     * profile's face URL and posts an update event of type 5. This page subscribes to type 5 while
     * showing its own id, so it then re-fetches the header, which also updates the small avatar.
     * On failure the server note is shown.
     */
    private void handleUploadHeadPortrait(String result) {
        cancelLoadingMoreDialog();
        JsonStore json = new JsonStore(result);
        if ("0000".equals(json.getRtCode())) {
            String headPicture = json.getPojoTyped("headPortrait", "");
            SettingUtil.putParam("portrait", headPicture);
            GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.dubbing.example" + headPicture);
            LoginUtil.modifySelfProfile(null, "https://media.dubbing.example" + headPicture, null);
            ToastUtil.show(this, "头像图片上传成功！");
            //发送修改个人资料变更event
            SettingUtil.postUpdateInfoEvent(5, true);
        } else {
            ToastUtil.show(this, json.getRtNote());
        }
        TakePhoto.deleteCacheImg();//图片裁剪
        ChoocePhoto.deleteCacheImg();//图片上传
    }

    private void cancelLoadingMoreDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Created once with the upload title and reused. show is skipped when the dialog is already
     * visible, so repeated uploads do not stack dialogs.
     */
    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(context, R.style.dialog);
            dialog.setTitle("正在上传中~");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean isRefresh;//编辑头像、用户名，简介时，页面刷新

    /**
     * Event types 0, 2, 4 and 5 trigger a header-only refresh, and only when the page shows the
     * logged-in user. isRefresh makes setFanAndFollowData skip the follow state, counts and tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        if (event.getEventType() == 0
                || event.getEventType() == 2
                || event.getEventType() == 4
                || event.getEventType() == 5
        ) {
            if (userId.equals(SettingUtil.getUserId())) {
                isRefresh = true;
                sendFanAndFollowRequest();
            }
        }
    }

    /**
     * Applies timbre changes only on your own page. An empty list shows the add button. Otherwise
     * the existing adapter receives the new data, or a new adapter is built if the list was never
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimbreUpdateEvent(TimbreUpdateEvent event) {
        if (!isMe) {
            return;
        }
        if (event.getDataList().isEmpty()) {
            tv_add_timbre.setVisibility(View.VISIBLE);
            ll_sound_ray.setVisibility(View.GONE);
            tv_add_timbre.setOnClickListener(this);
        } else {
            RecyclerView.Adapter adapter = rcv_sound_ray.getAdapter();
            if (adapter != null) {
                if (adapter instanceof UserTimbreRcvAdapter) {
                    ((UserTimbreRcvAdapter) adapter).setmData(event.getDataList());
                    tv_add_timbre.setVisibility(View.GONE);
                    ll_sound_ray.setVisibility(View.VISIBLE);
                }
            } else {
                setTimbreListAdapter(event.getDataList());
            }
        }
    }

    /**
     * The dialog may be confirmed with an empty field, which resets the remark, and the text is
     * trimmed before sending. It returns without showing if the dialog has no window. The keyboard
     * opens 200 ms later, after the dialog is on screen.
     */
    public void showRemarkEdtDialog() {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("设置", "备注名");
        builder.setReplyHintText("最多12个字符");
        builder.setOnClickListener((dialog2, text) -> {
            dialog2.dismiss();
            remarkName = builder.getText().trim();
            //发送网络请求
            sendSaveRemarkNameRequest();
        });
        Dialog itemDialog = builder.Create();
        if (itemDialog.getWindow() == null) {
            return;
        }
        itemDialog.show();
        handler.postDelayed(builder::openInputMethod, 200);
    }

    /**
     * Reply to the hide-dynamics request. A login failure anchors the login popup on the signature
     * view.
     */
    private void setNoLookResult(String str) {
        JsonStore json = new JsonStore(str);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            ToastUtil.showToast("操作成功!");
        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            LoginPopupWindow popup = new LoginPopupWindow(this);
            popup.show(tv_user_mome);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
        }
    }

    /**
     * Reply to the blacklist request, with the same code handling as setNoLookResult.
     */
    private void setAddBlacklistResult(String str) {
        JsonStore json = new JsonStore(str);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            ToastUtil.showLongToast("操作成功，您还可以在设置中心里管理黑名单列表!");
        } else if (JsonStore.code0003.equals(json.getRtCode())) {
            LoginPopupWindow popup = new LoginPopupWindow(this);
            popup.show(tv_user_mome);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
        }
    }

    /**
     * Public hook that updates only the works label, for example to "works 12" for a count of 12,
     * and installs tab 0's custom view if it is missing.
     */
    public void updateDubCount(int dubCount) {
        if (userDubViewPagerAdapter != null) {
            userDubViewPagerAdapter.setUpdateStrList2(0,
                    "作品 " + dubCount);
        }

        if (tab != null) {
            if (tab.getTabCount() > 0) {
                XTabLayout.Tab tab = this.tab.getTabAt(0);
                if (tab != null) {
                    if (tab.getCustomView() == null) {
                        tab.setCustomView(getTabView());
                    }
                }
            }
        }
    }

    /**
     * Passes the raw count to the adapter for index 2, the materials tab; the adapter builds the
     * label.
     */
    public void updateMaterialCount(int materialCount) {
        if (userDubViewPagerAdapter != null) {
            userDubViewPagerAdapter.setUpdateStrList(2, materialCount);
        }
    }

    /**
     * Rebuilds all three labels; for example (5, 2, 3, …) gives works 5, joint dubs 2 and
     * materials 3. videoCount and audioCount do not appear in the labels. It then hands the list
     * to the adapter and installs tab 0's custom view if it is missing.
     */
    private void updateTabCount(int dubCount, int joinCount, int materialCount, int videoCount, int audioCount) {
        fragmentStrList.clear();
        fragmentStrList.add("作品 " + dubCount);
        fragmentStrList.add("合配 " + joinCount);
        fragmentStrList.add("素材 " + materialCount);

        if (userDubViewPagerAdapter != null) {
            userDubViewPagerAdapter.setStrList(fragmentStrList);
        }

        if (tab != null) {
            if (tab.getTabCount() > 0) {
                XTabLayout.Tab tab = this.tab.getTabAt(0);
                if (tab != null) {
                    if (tab.getCustomView() == null) {
                        tab.setCustomView(getTabView());
                    }
                }
            }
        }
    }

    /**
     * Chat opens only when the viewer's directMessage is 0 (level high enough) and the target's
     * toDirectMessage is 0. Example: viewer 0 and target 1 give isUnable true, so the target's
     * refusal title is shown. A non-zero viewer value shows the viewer's own level message
     * whatever the target allows. A failed check offers a link to the level guide, and a missing
     * token shows the login popup.
     */
    private void toPrivateChat() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        String token = userInfo.getUserToken();
        if (TextUtils.isEmpty(token)) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(vp);
        } else {
            boolean isUnable = toDirectMessage != 0;
            boolean isLevelEnough = userInfo.getDirectMessage() == 0;

            String error = "";
            if (!isLevelEnough) {
                error = userInfo.getDirectMessageTitle();
            }

            boolean canChat = isLevelEnough;
            if (isLevelEnough && isUnable) {
                error = userInfo.getToDirectMessageTitle();
                canChat = false;
            }

            if (!canChat) {
                GeneralUtils.showToastDialog(
                        this,
                        "温馨提示",
                        error,
                        "取消",
                        "查看等级说明",
                        (dialog, which) -> {
                            dialog.dismiss();
                            HowToUpLevelActivity.start(this);
                        });

            } else {
                UserConversationActivity.start(this, userId, userName);
            }
        }
    }
}
