/*
 * Shows a user's profile page inside a collapsing app bar. The page has the header details, the
 * follow, fan, praise and visitor counts, a horizontal timbre list, and a three-tab pager of
 * works, combined dubs and materials. onCreate reads the intent extras, binds views and listeners
 * and posts the user-home request. It also schedules message 7 so the pager gets built after 500
 * ms even without a response. Each network reply comes back through messageHandler, whose what
 * code sends the JSON string to the matching handle*Result method. isSelf, true when the viewed id
 * equals the FORM_USER_ID extra, picks which fragments, popup entries and buttons appear. EventBus
 * events and the app bar offset listener refresh the page or move the avatar as the header
 * collapses.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyPraisedDataDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyVisitorActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserDubRecommendActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserTimbreRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.OtherUserDubCombineListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.OtherUserDubListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubCombinListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserMaterialTutorialFragment;
import com.melnelix.peiyinkuangjapanese.show.model.SimpleUserInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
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

import callback.AppBarStateChangeListener;

import network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the one OnClickListener for the header views; onClick tells them apart by view id, so
 * any view given this listener needs a case there.
 */
@SuppressLint("WrongConstant")
public class OtherPeopleHomePageActivity extends BaseActivity implements View.OnClickListener {

    /*************************整个头部************************/
    private LinearLayout titleLayout;//折叠后显示的标题布局
    /**
     * Both icons switch between white and black versions as the header expands or collapses, in
     * the offset listener.
     */
    private ImageView backImage,moreImage;
    /**
     * titleText shows the same name as userNameText, with the remark name preferred; followText is
     * the follow button in the collapsed title bar and is shown only when the user is not followed
     * and the page is not the viewer's own.
     */
    private TextView titleText,followText;//标题
    /**
     * Kept as a field so onDestroy can detach this same listener from appBarLayout.
     */
    private AppBarStateChangeListener offsetListener;


    /**
     * Clicking these opens the follow list, the fan list, the praise details and the visitor list;
     * praise and visitors react only on the viewer's own page.
     */
    private LinearLayout fansLayout,followLayout,praiseLayout,visitorLayout;
	private TextView followCountText,fansCountText,praiseCountText,todayVisitorText,totalVisitorText;//关注数、粉丝数、点赞数、今日访客、总访客
	private LinearLayout followChatLayout;//关注和私信按钮布局

    /*************************作品、合配、素材************************/
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private UserDubViewPagerAdapter pagerAdapter;

    /**
     * voiceRecycler sits inside soundRayLayout; when there are no timbres the layout is hidden
     * and, on the viewer's own page, addTimbreText is shown in its place.
     */
    private RecyclerView voiceRecycler;//声线列表
    private View soundRayLayout;
    private TextView addTimbreText;//添加声线


    private AppBarLayout appBarLayout;

    private ImageView sexImage;

    /**
     * readIntentExtras overwrites userId with the USER_ID extra, so its empty start value does not
     * last; userNo is filled only from the user-home response.
     */
    private String userId  = "",fromUserId,userNo;
	/**
	 * Set only in readIntentExtras. Since TextUtils.equals also counts two null ids as equal, a
	 * launch with neither id extra is treated as the viewer's own page.
	 */
	private boolean isSelf;//是否是自己的主页
	/**
	 * Filled from the response, default 1; when it is non-zero, onPrivateChatClick shows the level
	 * notice dialog instead of opening the chat, unless the viewer's own directMessage setting
	 * already did so.
	 */
	private int toDirectMessage = 1;

	/**
	 * Tab index to open once the pager is first built; 0 leaves the first tab showing.
	 */
	private int toIndex = 0;

    /**
     * Must run before initView and setupViewPager, because both read isSelf and userId; onCreate
     * calls it even before super.onCreate.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("USER_ID");
        fromUserId = intent.getStringExtra("FORM_USER_ID");
        toIndex = intent.getIntExtra("TO_INDEX", 0);
        if (TextUtils.equals(userId, fromUserId)) {
            isSelf = true;
        }
    }

    /**
     * Builds the launch intent without starting it; it carries no TO_INDEX, so the page opens on
     * the first tab.
     */
    public static Intent newIntent(Context context, String userId,String fromUserId) {
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("FORM_USER_ID",fromUserId);
        return intent;
    }

    /**
     * Taken from the last full user-home response and passed as they stand to the visitor and
     * praise screens when those areas are clicked.
     */
    private int todayVisitorCount =0,totalVisitorCount=0,dubPraiseCount=0,dynamicPraiseCount=0,musicPraiseCount=0,praiseCount =0;

    private TextView numberTypeText;
    /**
     * Relative image path from the response; empty means the default background is shown and
     * tapping the background does nothing.
     */
    private String bgImageUrl;


    private String headIcon;
    /**
     * Relative path of the level badge; the empty string hides the badge in handleUserHomeResult.
     */
    private String levelIcon = "";

    /**
     * Null until the first successful user-home response; follow clicks and the share-card popup
     * return early while it is null.
     */
    private SimpleUserInfo userInfo;
    private TextView userNameText,signatureText,addFollowImage,privateChatText;
    /**
     * userName is the account name from the server. remarkName is the last text entered in the
     * remark dialog, where an empty value means the remark is being reset.
     */
    private String userName,remarkName;

    /**
     * The big avatar sits in the expanded header, the small one in the collapsed title bar; the
     * offset listener shrinks the big one and slides it toward the small one's position.
     */
    private PortraitPendantImageView smallHeadImageView,headBigImageView;
    private ImageView userBgImage;
    
    /**
     * Set in onCreate when the intent has a name extra on Lollipop or later. The header is then
     * filled from the intent extras, and back navigation uses finishAfterTransition.
     */
    private boolean isSharedElement;

    /**
     * Created lazily by showUploadDialog and dismissed by both upload result handlers and by the
     * network-error message.
     */
    private LoadingMoreDialog2 uploadDialog;

    private LinearLayout userNoLayout;
    private TextView userNoText;

    /**
     * headStartX, avatarTargetX and avatarScale are measured once, on the first real scroll, and
     * offsetSynced tells the expanded and collapsed handlers whether they may use them.
     */
    private float headStartX;//开始的位置
    private float avatarTargetX;
    private float avatarScale;
    private boolean offsetSynced = false;
    
    
    /**
     * Created on first use by showScreenPopup and reused on later reselections of the first tab.
     */
    private DubScreenPopupWind screenPopup;
    /**是否跳过关注状态及统计数据刷新**/
    private boolean skipFollowRefresh;

    /**
     * Every request in this class passes this handler with its own what code, and the reply's JSON
     * string arrives as msg.obj. onDestroy clears it and sets it to null, so a what code added
     * here also needs its sender to go through this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            	// The upload dialog is also dismissed here, so a failed upload does not leave the
            	// spinner on screen.
            	case 0://网络错误
                    ToastUtil.show(R.string.network_error);
                    dismissUploadDialog();
	                break;
            	case 1://用户主页信息
			        handleUserHomeResult(msg.obj.toString());
                    break;
            	case 4://关注
			        handleFollowResult(msg.obj.toString());
                    break;
            	case 13://头像上传
			        handleHeadUploadResult(msg.obj.toString());
                    break;
            	case 3://背景图上传
			        handleBgImageResult(msg.obj.toString());
                    break;
			    // Sent with a 500 ms delay from onCreate; setupViewPager returns at once if the
			    // user-home response has already built the pager.
			    case 7:
				    setupViewPager();
				    break ;
            	case 8://推荐
			        handleRecommendResult(msg.obj.toString());
                    break;
            	case 10://备注名
			        handleRemarkResult(msg.obj.toString());
                    break;
            	case 11://不看动态
			        handleHideDynamicResult(msg.obj.toString());
                    break;
                case 12://黑名单
			        handleBlacklistResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };


    private void dismissUploadDialog() {
        if(uploadDialog!=null){
            uploadDialog.dismiss();
        }
    }


    /**
     * 更新Tab标题并自动刷新显示
     */
    private void updateTabTitles(int works, int combine, int material,int dynamic,int music) {
        // Clearing first keeps the list at exactly three entries on repeated responses, rather
        // than appending three more each time.
        tabTitles.clear();
        tabTitles.add("作品 " + works);
        tabTitles.add("合配 " + combine);
        tabTitles.add("素材 " + material);
        if (pagerAdapter != null) {
            pagerAdapter.setTitles(tabTitles);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            XTabLayout.Tab tab = tabLayout.getTabAt(0);
            // The custom view is attached only once; later calls leave the existing one and its
            // colors alone.
            if (tab != null && tab.getCustomView() == null) {
                tab.setCustomView(createTabView());
            }
        }
    }
    /**
     * Set to this activity as the first step of onCreate, before any other method uses it.
     */
    private Context context;

    /**
     * Holds exactly three titles in pager order (works, combined, materials) once setupViewPager
     * or updateTabTitles has run.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Builds the pager at most once, because pagerAdapter is non-null after the first run. It can
     * be reached from message 7 or from handleUserHomeResult, whichever comes first.
     */
    private synchronized void setupViewPager() {
    	if(pagerAdapter!=null)return;
	    ArrayList<Fragment> arrayList = new ArrayList<>();
	    // When the pager is built before any response, the titles start with zero counts and are
	    // replaced later by updateTabTitles.
	    if (tabTitles.isEmpty()) {
		    tabTitles.add("作品 " + 0);
		    tabTitles.add("合配 " + 0);
		    tabTitles.add("素材 " + 0);
	    }
	    // On the viewer's own page the first fragment gets fromUserId under userId and no isMe
	    // flag; every other fragment gets userId and isMe through putUserArgs.
	    if (isSelf){
			UserDubListFragment userDubListFragment = new UserDubListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("userId", fromUserId);
			userDubListFragment.setArguments(bundle);

			arrayList.add(userDubListFragment);
		    UserDubCombinListFragment userDubCombinListFragment = new UserDubCombinListFragment();
		    putUserArgs(userDubCombinListFragment);
		    arrayList.add(userDubCombinListFragment);
	    } else {
			OtherUserDubListFragment otherUserDubListFragment = new OtherUserDubListFragment();
			putUserArgs(otherUserDubListFragment);
		    arrayList.add(otherUserDubListFragment);
		    OtherUserDubCombineListFragment otherUserCombinListFragment = new OtherUserDubCombineListFragment();
		    putUserArgs(otherUserCombinListFragment);
		    arrayList.add(otherUserCombinListFragment);
	    }
	    // The material fragment is always third, which matches index 2 used by
	    // updateMaterialTabCount.
	    UserMaterialTutorialFragment userMaterialTutorialFragment = new UserMaterialTutorialFragment();
	    putUserArgs(userMaterialTutorialFragment);
	    arrayList.add(userMaterialTutorialFragment);
		pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), arrayList, tabTitles);
		viewPager.setAdapter(pagerAdapter);
	    tabLayout.setupWithViewPager(viewPager);
		viewPager.setOffscreenPageLimit(1);
		tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(XTabLayout.Tab tab) {
				updateTabSelectedStyle(tab, true);
				int position = tab.getPosition();
				// Guards against a tab that has no position before it is used as a pager index.
				if (position == -1) return;
				viewPager.setCurrentItem(position);
			}

			@Override
			public void onTabUnselected(XTabLayout.Tab tab) {
				updateTabSelectedStyle(tab, false);
			}

			// Reselecting the first tab opens the filter popup, building it on first use;
			// reselecting the other tabs does nothing.
			@Override
			public void onTabReselected(XTabLayout.Tab tab) {
			    int position = tab.getPosition();
			    if (position == 0) {
			    	if (screenPopup == null) {
					    showScreenPopup();
				    } else {
					    screenPopup.show(viewPager);
				    }
			    }
			}
		});
	    // Jumps to the requested tab without animation, and only when the pager is first built.
	    int toTab = toIndex;
	    if (toTab != 0) {
		    viewPager.setCurrentItem(toTab, false);
	    }
    }

	/**
	 * Gives a fragment the viewed user's id and the isSelf flag; it replaces any arguments set on
	 * the fragment before.
	 */
	private void putUserArgs(Fragment fragment) {
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putBoolean("isMe", isSelf);
		fragment.setArguments(bundle);
	}
	/**
	 * Points to the text view of the most recently created custom tab view, which
	 * updateTabSelectedStyle recolors on each selection.
	 */
	private TextView tabTextView;
    /**
     * Inflates the first tab's custom view with 15sp text in the main pink color and stores its
     * text view in tabTextView.
     */
    private View createTabView() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_tablayout_imageview, null);

        tabTextView = view.findViewById(android.R.id.text1);
        tabTextView.setTextSize(15);
        tabTextView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        return view;
    }

    /**
     * 切换第一个Tab自定义视图的选中样式
     */
    private void updateTabSelectedStyle(XTabLayout.Tab tab, boolean selected) {
        if (selected) {
            if (tab.getPosition() == 0) {
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }
            } else {
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }
            }
        }
        if (tab.getPosition() == 0) {
            View customView = tab.getCustomView();
            if (customView != null) {
                View textView = customView.findViewById(android.R.id.text1);
                View iconView = customView.findViewById(R.id.iv_icon);
                if (textView != null && iconView != null) {
                    if (selected) {
                        ((TextView) textView).setTextColor(GeneralUtils.getColors(R.color.mainPink));
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) textView).setTextColor(GeneralUtils.getColors(R.color.black_818597));
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Sets up the horizontal timbre list with 8dp spacing and a fresh adapter over dataList. It is
     * called from each user-home response that carries timbres, and from a timbre event when no
     * adapter exists yet.
     */
    private void setupTimbreList(List dataList) {
	    voiceRecycler.setHasFixedSize(true);
	    voiceRecycler.setLayoutManager(new LinearLayoutManager(
			    OtherPeopleHomePageActivity.this, LinearLayoutManager.HORIZONTAL, false));
	    voiceRecycler.addItemDecoration(
			    new LinearHorizontalSpacingItemDecoration(
					    DensityUtil.dip2px(OtherPeopleHomePageActivity.this, 8), true));
	    UserTimbreRcvAdapter adapter = new UserTimbreRcvAdapter(OtherPeopleHomePageActivity.this, dataList);
	    // Only the viewer's own page gets a 21dp edit icon as the list footer; tapping it opens
	    // the edit popup with the adapter's current data.
	    if (isSelf) {
		    ImageView footView = new ImageView(OtherPeopleHomePageActivity.this);
		    int foot = DensityUtil.dip2px(OtherPeopleHomePageActivity.this, 21);
		    footView.setLayoutParams(
				    new LinearLayout.LayoutParams(foot, foot));
		    footView.setImageResource(R.mipmap.icon_timbre_edt);
		    adapter.setFoot(footView);
		    footView.setOnClickListener(v -> onTimbreEditClick(adapter, v));
	    }
	    voiceRecycler.setAdapter(adapter);
	    // Shows the list and hides the add-timbre prompt, the reverse of the empty case.
	    soundRayLayout.setVisibility(View.VISIBLE);
	    addTimbreText.setVisibility(View.GONE);
    }

	/**
	 * Passes the adapter's live data, not the list it was built with, so edits start from what is
	 * on screen.
	 */
	private void onTimbreEditClick(UserTimbreRcvAdapter adapter,View v){
		showTimbreEditPopup(adapter.getData());
	}

	/**
	 * Order matters here. requestFeature must come before the content view is set,
	 * readIntentExtras before initView, and initView before setListener, because the listeners use
	 * the bound views.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        context = OtherPeopleHomePageActivity.this;
        if (getIntent().hasExtra("name") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isSharedElement = true;
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        readIntentExtras();
        StatusBarUtil.setTranslucentStatus(this,true);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_other_people_home_page);
        initView();
        setListener();
        requestUserHome();
        // The pager is built after 500 ms even if the user-home response has not arrived yet.
        messageHandler.sendEmptyMessageDelayed(7,500);
    }

	/**
	 * removeCallbacksAndMessages(null) drops every pending message and runnable, including the
	 * delayed message 7 and the delayed input-method opener from showRemarkDialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageHandler != null) {
			messageHandler.removeMessages(0);
			messageHandler.removeMessages(1);
			messageHandler.removeMessages(4);
			messageHandler.removeMessages(8);
			messageHandler.removeMessages(3);
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		// Detaches the same listener instance that setListener added.
		if (null != appBarLayout && null != offsetListener) {
			appBarLayout.removeOnOffsetChangedListener(offsetListener);
		}
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * An empty list shows the add prompt and hides the list; otherwise the existing adapter gets
	 * the new data, or the list is built for the first time.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimbreUpdateEvent(TimbreUpdateEvent event) {
    	List timbreList = event.getDataList();
    	if (timbreList.isEmpty()) {
		    addTimbreText.setVisibility(View.VISIBLE);
		    soundRayLayout.setVisibility(View.GONE);
		    addTimbreText.setOnClickListener(this);
	    } else {
		    RecyclerView.Adapter adapter = voiceRecycler.getAdapter();
		    if (adapter != null) {
			    if (adapter instanceof UserTimbreRcvAdapter) {
			    	((UserTimbreRcvAdapter) adapter).setmData(timbreList);
			    	addTimbreText.setVisibility(View.GONE);
				    soundRayLayout.setVisibility(View.VISIBLE);
			    }
		    } else {
			    setupTimbreList(timbreList);
		    }
	    }
	}
	
	/**
	 * Event types 0, 2, 4 and 5 make the page fetch the profile again, but only when it shows the
	 * logged-in user. skipFollowRefresh keeps that fetch from touching the follow state and the
	 * counts.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
    	int eventType = event.getEventType();
    	if (eventType == 0
			    || eventType == 2
			    || eventType == 4
			    || eventType == 5) {
    		if (userId.equals(SettingUtil.getUserId())) {
    			skipFollowRefresh = true;
    			requestUserHome();
		    }
	    }
	}

	/**
	 * Sends the remark for the viewed user under what code 10; an empty remarkName is left out of
	 * the body, and handleRemarkResult treats that case as a reset.
	 */
	private void saveRemarkName(){
        try {
            ApiResponse response=new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("userId", userId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // Leaving the key out, rather than sending an empty value, is how the empty remark is
            // sent.
            if (!TextUtils.isEmpty(remarkName)) {
	            response.put("remarkName", remarkName);
            }
            HttpUtil.sendPostEncode(response.toJsonString(), "https://api.example/api/app/v1/user/saveRemarkName", messageHandler, 10, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
	/**
	 * 请求用户主页信息
	 */
	private void requestUserHome(){
        try {
            ApiResponse response=new ApiResponse();
            response.put("userId", userId);
            String token = SettingUtil.getUserToken();
	        if (!TextUtils.isEmpty(token)) {
		        response.put("token", token);
	        }
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(response.toJsonString(), "https://api.example/api/app/v1/user/userHome", messageHandler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    /**
     * Binds every view, fills the header from the intent extras in the shared-element case, and
     * shows either the edit button or the follow and chat buttons. It also sizes the header from
     * the display width and asks the IM SDK for the viewed user's info.
     */
    private void initView() {
    	headBigImageView=(PortraitPendantImageView)findViewById(R.id.ppv_head);
        smallHeadImageView=(PortraitPendantImageView)findViewById(R.id.ppv_head_small);

    	FrameLayout smallUserLayout=findViewById(R.id.ll_already_login);
    	titleLayout=findViewById(R.id.ll_title);
    	userNoLayout=findViewById(R.id.ll_user_no);
        userNoText = findViewById(R.id.tv_user_no);
        ((TextView) findViewById(R.id.tv_id_title)).setText("ID：");

    	userNameText=findViewById(R.id.tv_user_nickName);
    	signatureText = findViewById(R.id.tv_user_mome);
    	addFollowImage=findViewById(R.id.tv_add_follow);
		privateChatText =findViewById(R.id.tv_private_chat);
        followChatLayout = findViewById(R.id.ll_follow_chat);

		LinearLayout llLayoutEdt = findViewById(R.id.ll_edt);

		followCountText = findViewById(R.id.tv_follow_count);
    	followLayout=findViewById(R.id.ll_follow);
    	fansCountText = findViewById(R.id.tv_fans_count);
    	fansLayout=findViewById(R.id.ll_fans);
		praiseCountText = findViewById(R.id.tv_praise_count);
    	praiseLayout=findViewById(R.id.ll_praise);

    	
    	todayVisitorText = findViewById(R.id.tv_visitor_count_today);
		totalVisitorText = findViewById(R.id.tv_visitor_count_all);
        numberTypeText=findViewById(R.id.tv_number_type);
    	visitorLayout=findViewById(R.id.ll_visitor);
        addTimbreText=findViewById(R.id.tv_add_timbre);
		voiceRecycler =findViewById(R.id.rcv_sound_ray);
		soundRayLayout = findViewById(R.id.ll_sound_ray);
		sexImage = findViewById(R.id.iv_user_sex);
       
	    CollapsingToolbarLayout mCollapsingToolbarLayout = findViewById(
              R.id.profile_collapsing_toolbar_layout);

	    tabLayout = findViewById(R.id.tab);
        appBarLayout = findViewById(R.id.profile_app_bar_layout);
	    viewPager =findViewById(R.id.vp);
		backImage = findViewById(R.id.iv_back);
		titleText = findViewById(R.id.tv_title);
        moreImage = findViewById(R.id.iv_more);
		RelativeLayout titleBarLayout = findViewById(R.id.rl_title_bar);

		followText = findViewById(R.id.tv_follow);
        userBgImage = findViewById(R.id.iv_user_bg);
		View statusBarView = findViewById(R.id.v_space);

        // In a shared-element launch the avatar, name and level badge come straight from the
        // intent extras, so they are visible while the transition runs.
        if (isSharedElement) {
        	headIcon = getIntent().getStringExtra("icon");
            userName = getIntent().getStringExtra("name");
            mCollapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#ffffff"));
		    mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#333333"));
            if (getIntent().hasExtra("level")) {
            	levelIcon = getIntent().getStringExtra("level");
            	GlobalUtil.imageLoad(headBigImageView.getIvLevel(), "https://media.example" + levelIcon, true, false);
            }
            GlobalUtil.imageLoadNoDefault(headBigImageView.getIvHeadPic(), "https://media.example" + headIcon);
            userNameText.setText(userName);
		    headBigImageView.setScaleX(1);
		    headBigImageView.setScaleY(1);
        }
	    // The edit button width is the screen width divided by 2.76; on a 1080 px wide screen that
	    // is 391 px.
	    if (isSelf) {
		    followChatLayout.setVisibility(View.GONE);
		    llLayoutEdt.setVisibility(View.VISIBLE);
		    llLayoutEdt.setOnClickListener(this);
		    LayoutUtils.setLayoutWidth(
				    llLayoutEdt,
				    (int) (ScreenUtils.getScreenWidth() / 2.76f));
	    } else {
			followChatLayout.setVisibility(View.VISIBLE);
			llLayoutEdt.setVisibility(View.GONE);
	    }
        //4.4及以上系统在标题栏顶部留出状态栏空间
        int statusBarHeight = 0;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            //获取状态栏高度
            statusBarHeight = DensityUtil.getStatusBarHeight(this);
        }
        //动态设置标题栏的topMargin为状态栏高度
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) titleBarLayout.getLayoutParams();
        lps.setMargins(0, statusBarHeight, 0, 0);
        titleBarLayout.setLayoutParams(lps);
        // The header band is half the display width; on a 1080 px display the background and
        // spacer are 540 px tall, and the small user layout is 540 px plus 37dp.
        int spaceHeight = DensityUtil.getDisplayWidth(context) / 2;
        int navigationBarHeight = DensityUtil.dip2px(context, 37);
	    LayoutUtils.setLayoutHeight(statusBarView, spaceHeight);
	    LayoutUtils.setLayoutHeight(userBgImage, spaceHeight);
	    ViewGroup.LayoutParams layoutParams = smallUserLayout.getLayoutParams();
	    layoutParams.height = spaceHeight + navigationBarHeight;
	    smallUserLayout.setLayoutParams(layoutParams);
	    // A minimum of 44dp plus the status bar height keeps the title bar visible when the
	    // toolbar collapses.
	    mCollapsingToolbarLayout.setMinimumHeight(DensityUtil.dip2px(context, 44) + statusBarHeight);
	    smallUserLayout.setMinimumHeight(DensityUtil.dip2px(context, 44) + statusBarHeight);
		// Runs only when a FORM_USER_ID was passed; getUsersInfo is called with a null callback,
		// so nothing here uses its result.
		if (!TextUtils.isEmpty(fromUserId)) {
			List<String> userIdList = new ArrayList<>();
			userIdList.add(userId);
			V2TIMManager.getInstance().getUsersInfo(userIdList, null);
		}
    }

    /**
     * On code 0000 it stores and shows the new portrait, updates the IM profile, shows a toast and
     * posts update type 5. Otherwise it shows the server message. In both cases the dialog is
     * dismissed and cached images are deleted.
     */
    private void handleHeadUploadResult(String resultStr) {
        dismissUploadDialog();
        ApiResponse result = new ApiResponse(resultStr);
        if ("0000".equals(result.getCode())) {
	        String headPortrait = result.getValue("headPortrait", "");
	        SettingUtil.putParam("portrait", headPortrait);
	        GlobalUtil.imageLoad(headBigImageView.getIvHeadPic(), "https://media.example" + headPortrait);
	        LoginUtil.modifySelfProfile(null, "https://media.example" + headPortrait, null);
	        ToastUtil.show(this, "头像图片上传成功！");
	        SettingUtil.postUpdateInfoEvent(5, true);
        } else {
            ToastUtil.show(this, result.getMessage());
        }
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

	/**
	 * 处理背景图上传结果
	 */
	private void handleBgImageResult(String resultStr){
		dismissUploadDialog();
        ApiResponse result=new ApiResponse(resultStr);
        if(ApiResponse.CODE_SUCCESS.equals(result.getCode())){
            String path = result.get("path")==null?"":result.get("path").toString();
			SPUtils.getInstance("userInfo").put("bgImage", path);
            GlobalUtil.imageLoadNoDefault(userBgImage, "https://media.example" + path);
			ToastUtil.show(this,"背景图片上传成功！");
        }else if(ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())){
			ToastUtil.show(this,R.string.user_permission_error);
        }else{
			ToastUtil.show(this,result.getMessage());
		}
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }
    
	/**
	 * 处理用户主页信息
	 */
	@SuppressLint("WrongConstant")
	private void handleUserHomeResult(String resultStr){
        ApiResponse result=new ApiResponse(resultStr);
        if("0000".equals(result.getCode())){
            // Missing string fields become empty strings, so the image URLs below end in an empty
            // path rather than "null".
            userName = result.get("userName")==null?"":(String) result.get("userName");
            String userRemarkName = result.get("remarkName")==null?"":(String) result.get("remarkName");
            headIcon= result.get("headPicture")==null?"":(String)result.get("headPicture");
	        bgImageUrl = result.get("bgImage") == null ? "" : result.get("bgImage").toString();
            String signature = result.get("signature") == null ? "尚未设置签名" : result.get("signature").toString();
            // A missing sex defaults to "1", and "1" selects the girl icon; every other value gets
            // the boy icon.
            String sex = result.get("sex") == null ? "1" : result.get("sex").toString();
            levelIcon = result.get("levelIcon") == null ? "" : result.get("levelIcon").toString();
            userInfo = new SimpleUserInfo(userId, userName, headIcon, signature, levelIcon,sex);
            // Any authType other than 0 shows the badge view, but only 1 and 2 set its text and
            // icon.
            int authType = (int) result.getObject("authType", 0);//0.未认证1.官方账号2.认证账号
            toDirectMessage = (int) result.getObject("toDirectMessage", 1);
            String authDetail = (String) result.getObject("authDetail", "");
            userNo = result.getValue("userNo", "");
		    String faceSurround = result.getValue("faceSurround","");
			// The ID row shows only when the response has a userNo; the same value is used by the
			// long-press copy.
			if (TextUtils.isEmpty(userNo)) {
				userNoLayout.setVisibility(View.GONE);
			} else {
				userNoLayout.setVisibility(View.VISIBLE);
				userNoText.setText(userNo);
			}
			// A remark name set by the viewer takes priority over the account name in both the
			// header and the collapsed title.
			if (!TextUtils.isEmpty(userRemarkName)) {
				userNameText.setText(userRemarkName);
	            titleText.setText(userRemarkName);
            } else {
	            userNameText.setText(userName);
	            titleText.setText(userName);
            }
            if(TextUtils.isEmpty(signature)){
                signatureText.setText("尚未设置签名");
            }else{
                signatureText.setText(signature);
            }
            if (TextUtils.equals(sex, "1")) {
                sexImage.setImageResource(R.mipmap.icon_sex_girl_big);
            } else {
                sexImage.setImageResource(R.mipmap.icon_sex_boy_big);
            }
			if (authType == 0) {
				numberTypeText.setVisibility(View.GONE);
			} else {
				numberTypeText.setVisibility(View.VISIBLE);
				if (authType == 1) {
	                numberTypeText.setText(authDetail);
	                GeneralUtils.drawableLeft(numberTypeText, R.mipmap.icon_official_account);
                } else if (authType == 2) {
	                numberTypeText.setText(authDetail);
	                GeneralUtils.drawableLeft(numberTypeText, R.mipmap.icon_certified_account);
                }
            }
            // A shared-element launch already loaded the big avatar from the intent, so it is not
            // reloaded here; the small avatar is always loaded.
            if (!isSharedElement) {
	            GlobalUtil.imageLoad(headBigImageView.getIvHeadPic(), "https://media.example" + headIcon);
            }
            GlobalUtil.imageLoad(smallHeadImageView.getIvHeadPic(), "https://media.example" + headIcon);
		    GlobalUtil.imageLoadNoDefault(headBigImageView.getIvPortraitPendant(), "https://media.example" + faceSurround);
		    GlobalUtil.imageLoadNoDefault(smallHeadImageView.getIvPortraitPendant(), "https://media.example" + faceSurround);
            // Compares with the empty string directly; levelIcon is never null here because a
            // missing value becomes "".
            if(!"".equals(levelIcon)) {
	            headBigImageView.getIvLevel().setVisibility(View.VISIBLE);
	            GlobalUtil.imageLoad(headBigImageView.getIvLevel(), "https://media.example" + levelIcon, true, false);
            } else {
	            headBigImageView.getIvLevel().setVisibility(View.GONE);
            }
			if (TextUtils.isEmpty(bgImageUrl)) {
				userBgImage.setImageResource(R.mipmap.bg_other_defaul);
			} else {
				GlobalUtil.imageLoadUserBg(
						userBgImage, "https://media.example" + bgImageUrl,
						R.mipmap.bg_other_defaul, R.mipmap.bg_other_defaul,
						true, true);
			}
			// A refetch caused by onUpdateUserInfoEvent skips this whole block once; the next
			// response updates the follow state and counts again.
			if (skipFollowRefresh) {
			    skipFollowRefresh = false;
            } else {
	            Object isFollowObj = result.get("isFollow");
		        if (isFollowObj != null) {
			        String isFollow = isFollowObj.toString();
			        // An isFollow of "0" puts the button in the followed state and "1" in the
			        // not-followed state; any other value leaves the button as it was.
			        if ("0".equals(isFollow)) {
						addFollowImage.setSelected(true);
						addFollowImage.setText("已关注");
						followText.setText("已关注");
						followText.setVisibility(View.INVISIBLE);
						addFollowImage.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
			        } else if ("1".equals(isFollow)) {
						addFollowImage.setSelected(false);
						addFollowImage.setText("+关注");
						followText.setText("+关注");
				        addFollowImage.setBackgroundResource(R.drawable.bg_radius50_mainpink);
			        }
			        if (isSelf){
				        followText.setVisibility(View.INVISIBLE);
			        }
		        }
	            // The counts are cast straight to int, so a count that is not an Integer throws
	            // and ends in the toast. That also skips the timbre list, setupViewPager and the
	            // tab titles in this response, and the pager then comes only from message 7.
	            try {
		            int fansCount = result.get("fans") == null ? 0 : (int) result.get("fans");
		            int followCount = result.get("follow") == null ? 0 : (int) result.get("follow");
		            totalVisitorCount = result.get("visitorCount") == null ? 0 : (int) result.get("visitorCount");
		            todayVisitorCount = result.get("todayVisitorCount") == null ? 0 : (int) result.get("todayVisitorCount");

		            int dynamicCount = result.get("dynamicCount") == null ? 0 : (int) result.get("dynamicCount");
	                int musicCount = result.get("musicCount") == null ? 0 : (int) result.get("musicCount");
                    int dubJoinCount = result.get("dubJoinCount") == null ? 0 : (int) result.get("dubJoinCount");
	                int dubCount = result.get("dubCount") == null ? 0 : (int) result.get("dubCount");
					int elementCount = result.getValue("elementCount", 0);
					praiseCount = result.get("praiseCount") == null ? 0 : (int) result.get("praiseCount");
					dynamicPraiseCount= result.get("dynamicPraiseCount") == null ? 0 : (int) result.get("dynamicPraiseCount");
					musicPraiseCount = result.get("musicPraiseCount") == null ? 0 : (int) result.get("musicPraiseCount");
					dubPraiseCount = result.get("dubPraiseCount") == null ? 0 : (int) result.get("dubPraiseCount");
		            if (result.get("levelName") != null) {
			            result.get("levelName").toString();
		            }
		            fansCountText.setText(TextUtil.intFormatFloat(fansCount));
		            followCountText.setText(TextUtil.intFormatFloat(followCount));
		            todayVisitorText.setText(String.format("今日访客：%s", TextUtil.intFormatFloat(todayVisitorCount)));
		            totalVisitorText.setText(String.format("总访客：%s", TextUtil.intFormatFloat(totalVisitorCount)));
		            praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));
		            Object timbers = result.get("timbers");
		            // Only a non-empty list builds the timbre list; anything else hides it, and on
		            // the viewer's own page shows the add prompt with this activity as its click
		            // listener.
		            if (timbers instanceof List && !((List) timbers).isEmpty()) {
			            setupTimbreList((List) timbers);
		            } else {
			            soundRayLayout.setVisibility(View.GONE);
			            if (isSelf) {
				            addTimbreText.setVisibility(View.VISIBLE);
				            addTimbreText.setOnClickListener(this);
			            }
		            }
		            // The pager is built first so the titles built next go to an existing adapter;
		            // if the pager already exists, only the titles change.
		            setupViewPager();
		            updateTabTitles(dubCount, dubJoinCount, elementCount, dynamicCount, musicCount);
	            } catch (Exception e) {
		            e.printStackTrace();
                    ToastUtil.show(this,"处理出现点小问题~");
	            }
            }
        }else if(ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())){
			ToastUtil.showToast(R.string.user_permission_error);
			new LoginPopupWindow(this,true).show(followChatLayout);
		}else{
			ToastUtil.showLongToast(result.getMessage());
			finish();
		}
	}

	/**
	 * 处理关注结果
	 */
	private void handleFollowResult(String resultStr){
		ApiResponse result=new ApiResponse(resultStr);
		if("0000".equals(result.getCode())){
			addFollowImage.setSelected(!addFollowImage.isSelected());
			if(addFollowImage.isSelected()){
				addFollowImage.setText("已关注");
				followText.setText("已关注");
				followText.setVisibility(View.GONE);
				addFollowImage.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
				if (null != viewPager) {
					GeneralUtils.showFollowSnackToast(viewPager, this, userInfo.getUserPhoto(), userInfo.getUserName());
				}
			}else{
				addFollowImage.setText("+关注");
				followText.setText("+关注");
				addFollowImage.setBackgroundResource(R.drawable.bg_radius50_mainpink);
				ToastUtil.showToast("已取消关注!");
			}
		}else if(ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())){
			ToastUtil.showToast(R.string.user_permission_error);
			new LoginPopupWindow(this,true).show(viewPager);
		}else{
			ToastUtil.show(this,R.string.network_error);
		}
	}

	//推荐该用户到高手区
	private void sendRecommend(String desc){
		try {
			ApiResponse response=new ApiResponse();
			response.put("token", SettingUtil.getUserToken());
			response.put("userId", userId);
			response.put("recommendDesc", desc);
			response.put("currentTime", GlobalUtil.getCurrentTime());
			HttpUtil.sendPostEncode(response.toJsonString(), "https://api.example/api/app/v1/vshow/expertRecommend", messageHandler, 8, getRequestTag());
			ToastUtil.showToast("推荐操作正在后台进行...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    //推荐结果
    private void handleRecommendResult(String resultStr){
        ApiResponse result=new ApiResponse(resultStr);
        if(ApiResponse.CODE_SUCCESS.equals(result.getCode())){
	        ToastUtil.showToastCenter("☺ 推荐成功");
	        UserDubRecommendActivity.start(context, 1);
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())) {
			ToastUtil.showToast(R.string.user_permission_error);
			new LoginPopupWindow(this,true).show(viewPager);
		}
        else{
	        ToastUtil.showToastCenter("\uD83D\uDE25 " + (TextUtils.isEmpty(result.getMessage()) ? "很遗憾，推荐失败，请稍候重试~" : result.getMessage()));
        }
    }

    //备注名修改结果
	private void handleRemarkResult(String resultStr){
        ApiResponse result=new ApiResponse(resultStr);
        if(ApiResponse.CODE_SUCCESS.equals(result.getCode())){
	        if (TextUtils.isEmpty(remarkName)) {
		        userNameText.setText(userName);
                titleText.setText(userName);
                ToastUtil.showToast("已重置备注名!");
            } else {
                userNameText.setText(remarkName);
	            titleText.setText(remarkName);
                ToastUtil.showToast("修改备注名成功!");
            }
        }else if(ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())){
            new LoginPopupWindow(this,true).show(addFollowImage);
        }else{
			ToastUtil.showLongToast(result.getMessage());
		}
	}

	/**
	 * 处理不看该用户动态的结果
	 */
	private void handleHideDynamicResult(String resultStr){
		ApiResponse result=new ApiResponse(resultStr);
		if(ApiResponse.CODE_SUCCESS.equals(result.getCode())){
            ToastUtil.showToast("操作成功!");
		}else if(ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())){
			new LoginPopupWindow(this).show(signatureText);
		}else{
	        ToastUtil.showLongToast(result.getMessage());
		}
	}

	/**
	 * 处理加入黑名单的结果
	 */
	private void handleBlacklistResult(String resultStr){
		ApiResponse result=new ApiResponse(resultStr);
		if(ApiResponse.CODE_SUCCESS.equals(result.getCode())){
			ToastUtil.showLongToast("操作成功，您还可以在设置中心里管理黑名单列表!");
		}else if(ApiResponse.CODE_NO_PERMISSION.equals(result.getCode())){
			new LoginPopupWindow(this).show(signatureText);
		}else{
			ToastUtil.showLongToast(result.getMessage());
		}
	}

	/***************************用户个人中心页面点击事件***************************/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ppv_head:
				if(!TextUtils.isEmpty(headIcon)){
					if (isSelf) {
						LookMyBigPicPopupWind myPopup = new LookMyBigPicPopupWind(this, "https://media.example" + headIcon);
						myPopup.setClickListener(flag -> pickHeadImage(flag));
						myPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
					} else {
						// For another user's avatar, the "/big/" path segment is replaced with
						// "/base/" before the full-size viewer opens; the viewer's own avatar
						// opens a popup that can also pick a new image.
						String head = "" + headIcon;
						head = head.replace("/big/", "/base/");
						LookBigPicUtil.LookBigPic(context, "https://media.example" + head, view, null, false);
					}
				}
				break;
			case R.id.iv_user_bg:
				if (!TextUtils.isEmpty(bgImageUrl)) {
					LookBigPicUtil.LookBigPic(context,"https://media.example" + bgImageUrl,view,userBgImage.getDrawable(), false);
				}
				break;
			case R.id.ll_edt://编辑
				UserInformationCenterActivity.start(context);
				break;
			case R.id.ll_follow:
				startActivity(FansOrFollowActivity.newIntent(context, userId, "0", false));
				break;
			case R.id.ll_fans:
				startActivity(FansOrFollowActivity.newIntent(context, userId, "1", false));
				break;
			case R.id.ll_visitor:// 我的访客
				// The visitor list opens only on the viewer's own page, and an empty userId shows
				// the login popup instead.
				if (isSelf) {
					if (TextUtils.isEmpty(userId)) {
						new LoginPopupWindow(this).show(viewPager);
						break;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("todayVisitorCount", todayVisitorCount);
					bundle.putInt("allVisitCount", totalVisitorCount);
					startActivity(MyVisitorActivity.createIntent(context, bundle));
				}
				break;
			case R.id.ll_praise:// 点赞
				if (isSelf) {
					if (TextUtils.isEmpty(userId)) {
						new LoginPopupWindow(this).show(viewPager);
						break;
					}
					// Users above level 10 get the full praise detail screen; level 10 or below
					// gets the praise popup with the same four counts.
					int level = SettingUtil.getUserInfo(this).getUserLevel();
					if (level > 10) {
						MyPraisedDataDetailActivity.start(
								this,
								dubPraiseCount,
								dynamicPraiseCount,
								musicPraiseCount,
								praiseCount);
					} else {
						PopUpWindowUtil.showPraisePopupWindow(
								view,
								context,
								dubPraiseCount,
								dynamicPraiseCount,
								musicPraiseCount,
								praiseCount);
					}
				}
				break;
			case R.id.tv_private_chat:// 私信
				onPrivateChatClick();
				break;
			case R.id.tv_add_follow:// 关注
			case R.id.tv_follow:// 关注按钮
				// Follow clicks are ignored until the profile has loaded, since the follow result
				// needs userInfo for its snackbar.
				if (userInfo == null) break;
				if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
					onFollowClick();
				} else {
					new LoginPopupWindow(this).show(viewPager);
				}
				break;
			case R.id.iv_back:
				// Same back handling as onBackPressed, so the shared-element return transition
				// also plays from the back icon.
				if (!isSharedElement) {
					super.onBackPressed();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAfterTransition();
					} else {
						super.onBackPressed();
					}
				}
				break;
			case R.id.iv_level:
				Intent intent = HowToUpLevelActivity.createIntent(this);
				startActivity(intent);
				break;
			case R.id.iv_more:// 更多弹窗
				showMorePopup(view);
				break;
			case R.id.tv_add_timbre:
				showTimbreEditPopup(null);
				break;
			default:
				break;
		}
	}

	/**
	 * A null list opens the editor with no existing timbres, as used by the add prompt.
	 */
	private void showTimbreEditPopup(List timbreList){
		UserTimbreEdtPopupWind mUserTimbreEdtPopupWind = new UserTimbreEdtPopupWind(OtherPeopleHomePageActivity.this, timbreList);
		mUserTimbreEdtPopupWind.show(voiceRecycler);
	}

	/**
	 * Builds a half-screen-wide focusable menu under the more icon and dims the window to 0.7
	 * alpha until it is dismissed. Recommend appears only when the stored canSuperiorRecommend
	 * flag is set and the page is someone else's; background and profile editing appear only on
	 * the viewer's own page; remark and blacklist appear only on others' pages.
	 */
	private void showMorePopup(View v) {
        View popupWindowsView = View.inflate(context, R.layout.popupwindow_more_item,null);
        PopupWindow popupWindow = new PopupWindow(popupWindowsView, ScreenUtils.getScreenWidth() / 2, WindowManager.LayoutParams.WRAP_CONTENT, true);
        LinearLayout levelLayout = popupWindowsView.findViewById(R.id.ll1);
        LinearLayout shareUserCardLayout = popupWindowsView.findViewById(R.id.ll2);
        LinearLayout setBackgroundLayout = popupWindowsView.findViewById(R.id.ll3);
        LinearLayout setPersonalInformationLayout = popupWindowsView.findViewById(R.id.ll4);
        LinearLayout llRecommend = popupWindowsView.findViewById(R.id.ll5);
        LinearLayout llRemark = popupWindowsView.findViewById(R.id.ll6);
        boolean isCanSuperiorRecommend = (boolean) SPUtils.getParam(context, "canSuperiorRecommend", false);
        if (isCanSuperiorRecommend && !isSelf) {
	        llRecommend.setVisibility(View.VISIBLE);
	        llRecommend.setOnClickListener(v1 -> onRecommendClick(popupWindow, v1));
        } else {
	        llRecommend.setVisibility(View.GONE);
        }
        if (isSelf) {
	        setBackgroundLayout.setVisibility(View.VISIBLE);
	        setPersonalInformationLayout.setVisibility(View.VISIBLE);
	        llRemark.setVisibility(View.GONE);
	        setBackgroundLayout.setOnClickListener(v1 -> onChoosePhotoClick(popupWindow, v1));
	        setPersonalInformationLayout.setOnClickListener(v1 -> onEditInfoClick(popupWindow, v1));
        } else {
	        setBackgroundLayout.setVisibility(View.GONE);
	        setPersonalInformationLayout.setVisibility(View.GONE);
	        llRemark.setVisibility(View.VISIBLE);
	        llRemark.setOnClickListener(v1 -> onRemarkClick(popupWindow, v1));
	        LinearLayout llNotLookDynamic = popupWindowsView.findViewById(R.id.ll_not_look_dynamic);
	        LinearLayout llAddBlacklist = popupWindowsView.findViewById(R.id.ll_add_blacklist);
	        // The hide-posts row is hidden on others' pages even though its click listener is
	        // still attached.
	        llNotLookDynamic.setVisibility(View.GONE);
	        llAddBlacklist.setVisibility(View.VISIBLE);
	        llNotLookDynamic.setOnClickListener(v1 -> onNotLookDynamicClick(popupWindow, v1));
	        llAddBlacklist.setOnClickListener(v1 -> onAddBlacklistClick(popupWindow, v1));
        }
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = HowToUpLevelActivity.createIntent(context);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        shareUserCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showShareCardPopup();
            }
        });
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //popupWindow隐藏时恢复屏幕正常透明度
            @Override
            public void onDismiss() {
                // Restores full opacity however the popup closes, including a tap on a row that
                // dismisses it.
                PopUpWindowUtil.setBackgroundAlpha(context, 1f);
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_transparent));
        popupWindow.showAsDropDown(v);
    }

	/**
	 * The text typed in the dialog becomes the recommendation description sent by sendRecommend.
	 */
	private void onRecommendClick(PopupWindow popupWindow, View v) {
		popupWindow.dismiss();
		showInputDialog("", "确定推荐该用户到高手区？", "确定", "取消");
	}

	/**
	 * Request code 5 matches the background-upload branch of onActivityResult.
	 */
	private void onChoosePhotoClick(PopupWindow popupWindow, View v) {
		popupWindow.dismiss();
		ChoocePhoto.chooceImg(this, 5);
	}

	private void onEditInfoClick(PopupWindow popupWindow, View v) {
		popupWindow.dismiss();
		UserInformationCenterActivity.start(this);
	}

	/**
	 * A missing token shows the login popup; otherwise the user confirms, and confirmHideDynamic
	 * sends the request.
	 */
	private void onNotLookDynamicClick(PopupWindow popupWindow, View v) {
		popupWindow.dismiss();
		if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
			new LoginPopupWindow(this).show(viewPager);
		} else {
			GeneralUtils.showToastDialog(
					context,
					"",
					"确定不看该用户动态?",
					"取消",
					"确定",
					this::confirmHideDynamic);
		}
	}

	/**
	 * The result comes back through messageHandler as what code 11.
	 */
	private void confirmHideDynamic(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActionRequests.hideUserDynamic(userId, messageHandler, 11, getRequestTag());
	}

	/**
	 * Same login check and confirmation pattern as hiding posts; the request goes out from
	 * confirmAddBlacklist.
	 */
	private void onAddBlacklistClick(PopupWindow popupWindow, View v) {
		popupWindow.dismiss();
		if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
			new LoginPopupWindow(this).show(viewPager);
		} else {
			GeneralUtils.showToastDialog(
					context,
					"",
					"确定将该用户加入黑名单?",
					"取消",
					"确定",
					this::confirmAddBlacklist);
		}
	}

	/**
	 * The result comes back through messageHandler as what code 12.
	 */
	private void confirmAddBlacklist(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActionRequests.addToBlacklist(userId, messageHandler, 12, getRequestTag());
	}

	/**
	 * Unfollowing is confirmed with a popup first, while following is sent at once. Both paths
	 * send the same followUser request with what code 4, and handleFollowResult flips the button.
	 */
	private void onFollowClick() {
		if (addFollowImage.isSelected()){
			new DoubleChoicePopupWind(this, () -> sendFollowRequest()).show(addFollowImage);
        } else {
			ActionRequests.followUser(messageHandler, userId, 4);
        }
	}

	private void sendFollowRequest() {
		ActionRequests.followUser(messageHandler, userId, 4);
	}

	/**
	 * A logged-out viewer gets the login popup. Otherwise the viewer's own directMessage value is
	 * checked first and then toDirectMessage. For example, 0 and 1 show the notice with the
	 * target's title, while 0 and 0 open the chat with userId and userName.
	 */
	private void onPrivateChatClick() {
		UserInfo userInfo = SettingUtil.getUserInfo(this);
		if (TextUtils.isEmpty(userInfo.getUserToken())) {
			new LoginPopupWindow(this).show(viewPager);
		} else {
			boolean canShow = false;
			String showTitle = "";
			if (userInfo.getDirectMessage() != 0) {
				showTitle = userInfo.getDirectMessageTitle();
				canShow = true;
			}
			if (!canShow && toDirectMessage != 0) {
				showTitle = userInfo.getToDirectMessageTitle();
				canShow = true;
			}

			if (canShow) {
				GeneralUtils.showToastDialog(
						this,
						"温馨提示",
						showTitle,
						"取消",
						"查看等级说明",
						this::openLevelExplain);
			} else {
				UserConversationActivity.start(this, userId, userName);
			}
		}
	}

	/**
	 * The dialog's confirm button leads to the level explanation screen.
	 */
	private void openLevelExplain(DialogInterface dialog, int which) {
		dialog.dismiss();
		HowToUpLevelActivity.start(this);
    }

    /**
     * A null context makes this a no-op; the page opens on the first tab.
     */
    public static void start(Context context, String userId, String fromUserId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("FORM_USER_ID", fromUserId);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument start, but the pager opens on tab toIndex once it is built.
     */
    public static void start(Context context, String userId, String fromUserId, int toIndex) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, OtherPeopleHomePageActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("FORM_USER_ID", fromUserId);
        intent.putExtra("TO_INDEX", toIndex);
        context.startActivity(intent);
    }

    /**
     * Renames only the first tab, through the adapter's changed-only update, and gives that tab
     * its custom view if it has none; this does nothing before the pager exists.
     */
    public void updateWorksTabCount(int total) {
        if (pagerAdapter != null) {
            pagerAdapter.updateTitleIfChanged(0, "作品 " + total);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            XTabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null && tab.getCustomView() == null) {
                tab.setCustomView(createTabView());
            }
        }
    }
    
    /**
     * Index 2 is the material tab, the third fragment added in setupViewPager.
     */
    public void updateMaterialTabCount(int count) {
	    if (pagerAdapter != null) {
		    pagerAdapter.updateMaterialTitle(2, count);
	    }
    }

    /**
     * Only result code 1004 is handled. Request 5 uploads a new background and request 200 uploads
     * a new avatar, and in both cases only the first picked image is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data != null && requestCode == 5) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    showUploadDialog();
                    try {
                        String photo = images.get(0).path;
                        ApiResponse response = new ApiResponse();
					    response.put("token", SettingUtil.getUserInfo(context).getUserToken());
					    response.put("currentTime", System.currentTimeMillis());
					    // The result arrives as what code 3, handled by handleBgImageResult.
					    ChoocePhoto.sendBgImage(response.toJsonString(), messageHandler, "https://api.example/api/app/v1/user/saveUserBgImage", 3, photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (data != null && requestCode == 200) {
                //选择的头像图片
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    String photo = images.get(0).path;
                    uploadHeadImage(photo);
                }
            }
        }
    }

	/**
	 * Shows the dialog first; handleHeadUploadResult dismisses it when the what code 13 reply
	 * arrives.
	 */
	private void uploadHeadImage(String photo) {
		showUploadDialog();
		TakePhoto.send(messageHandler, photo, 13);
	}

	/**
	 * Creates the dialog once and reuses it; it can be cancelled by the user, and show is skipped
	 * while it is already showing.
	 */
	private void showUploadDialog() {
		if (null == uploadDialog) {
			uploadDialog = new LoadingMoreDialog2(context, R.style.dialog);
			uploadDialog.setTitle("正在上传中~");
			uploadDialog.setCancelable(true);
		}
		if (!uploadDialog.isShowing()) {
			uploadDialog.show();
		}
	}

	/**
	 * A shared-element launch on Lollipop or later finishes with the reverse transition; all other
	 * cases use the normal back behavior.
	 */
	@Override
	public void onBackPressed() {
        if (!isSharedElement) {
            super.onBackPressed();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                super.onBackPressed();
            }
        }
    }

	/**
	 * Wires the header clicks to onClick, adds the app bar listener that drives the avatar and
	 * title-bar state, and sets up long presses that copy the name and the ID.
	 */
	private void setListener() {
		followText.setOnClickListener(this);
		privateChatText.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		addFollowImage.setOnClickListener(this);
		headBigImageView.setOnClickListener(this);
		userBgImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		visitorLayout.setOnClickListener(this);
        moreImage.setOnClickListener(this);
	    headBigImageView.getIvLevel().setOnClickListener(this);
        offsetListener=new AppBarStateChangeListener() {
            @Override
             public void onStateChanged(AppBarLayout appBarLayout, State state, int i) {
                // At full expansion the page returns to the white-icon look with a light status
                // bar, and the big avatar is reset to its measured start once offsets exist.
                if (state == State.EXPANDED) {
                    //展开状态
                    titleLayout.setVisibility(View.INVISIBLE);
                    followText.setVisibility(View.INVISIBLE);
                    backImage.setImageResource(R.mipmap.icon_return_white);
                    moreImage.setImageResource(R.mipmap.icon_more_white);
                    if (Build.VERSION.SDK_INT >= 21) {
                        StatusBarUtil.setAndroidMStatusDarkMode(false, OtherPeopleHomePageActivity.this);
                    }
	                if (offsetSynced) {
		                headBigImageView.setX(headStartX);
		                headBigImageView.setScaleX(1f);
		                headBigImageView.setScaleY(1f);
		                headBigImageView.setVisibility(View.VISIBLE);
	                }
                } else if (state == State.COLLAPSED) {
                    backImage.setImageResource(R.mipmap.icon_return_black);
                    moreImage.setImageResource(R.mipmap.icon_more_black);
                    titleLayout.setVisibility(View.VISIBLE);
                    if (!addFollowImage.isSelected() && !isSelf) {
                        followText.setVisibility(View.VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        StatusBarUtil.setAndroidMStatusDarkMode(true, OtherPeopleHomePageActivity.this);
                    }
	                // At full collapse the big avatar is pinned at the target x; its visibility is
	                // left to onScrolled.
	                if (offsetSynced) {
		                headBigImageView.setX(avatarTargetX);
	                }
                }
            }
            @Override
            public void onScrolled(int totalScroll, int currentScroll) {
				// Zero offset and a page with no loaded name are skipped, so the positions are
				// first measured only after the header has real content.
				if (currentScroll == 0) return;
	            if (TextUtils.isEmpty(userName)) return;
	            if (!offsetSynced) {
		            //首次滚动时记录大头像起点和缩小后的目标位置
		            final int[] start = new int[2];
		            headBigImageView.getLocationOnScreen(start);
		            headStartX = start[0];
		            final int[] target = new int[2];
		            smallHeadImageView.getLocationOnScreen(target);
		            // The target is the small avatar's screen x, minus half the big avatar's
		            // measured width, plus 45.
		            avatarTargetX = target[0] - (headBigImageView.getMeasuredWidth() >> 1) + 45;
		            // Despite its name, this is the x distance from the target back to the start,
		            // used for linear movement below.
		            avatarScale = headStartX - avatarTargetX;
		            offsetSynced = true;
	            }
                // Fraction of the header still visible; with totalScroll 300 and currentScroll 90,
                // percent is 210 / 300 = 0.7.
                float percent = ((totalScroll-currentScroll)*1.0f)/totalScroll;
	            // At 30% or less, the big avatar is parked at the target and hidden, and the
	            // collapsed look is applied once; later scrolls in this range return early.
	            if (percent <= 0.3f) {
		            if (headBigImageView.getVisibility() == View.VISIBLE) {
			            headBigImageView.setX(avatarTargetX);
	                    headBigImageView.setVisibility(View.GONE);
	                    backImage.setImageResource(R.mipmap.icon_return_black);
	                    moreImage.setImageResource(R.mipmap.icon_more_black);
	                    titleLayout.setVisibility(View.VISIBLE);
	                    if (!addFollowImage.isSelected() && !isSelf) {
		                    followText.setVisibility(View.VISIBLE);
	                    }
	                    if (Build.VERSION.SDK_INT >= 21) {
		                    StatusBarUtil.setAndroidMStatusDarkMode(true, OtherPeopleHomePageActivity.this);
	                    }
                    }
					return;
                }
		        // Coming back above 30% shows the avatar again and restores the expanded look
		        // before scaling continues.
		        if (headBigImageView.getVisibility() == View.GONE) {
			        headBigImageView.setVisibility(View.VISIBLE);
			        titleLayout.setVisibility(View.INVISIBLE);
			        followText.setVisibility(View.INVISIBLE);
			        backImage.setImageResource(R.mipmap.icon_return_white);
			        moreImage.setImageResource(R.mipmap.icon_more_white);
			        if (Build.VERSION.SDK_INT >= 21) {
				        StatusBarUtil.setAndroidMStatusDarkMode(false, OtherPeopleHomePageActivity.this);
			        }

		        }
		        headBigImageView.setScaleX(percent);
		        headBigImageView.setScaleY(percent);
		        // With start 100, target 40 and percent 0.7, the x is 0.7 * 60 + 40 = 82; at
		        // percent 1 the avatar is back at its start.
		        float offsetX = percent * avatarScale + avatarTargetX;
		        headBigImageView.setX(offsetX);
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        // Long-pressing the name or the ID copies it to the clipboard when it is non-empty.
        userNameText.setOnLongClickListener(this::copyName);
        userNoText.setOnLongClickListener(this::copyUserNo);
    }

	private boolean copyName(View v) {
		if (!TextUtils.isEmpty(userName)) {
			GeneralUtils.copyContent(this, userName, "已复制");
		}
		// Returning false leaves the long press unconsumed, so other long-click handling can still
		// run.
		return false;
    }
	private boolean copyUserNo(View v) {
		if (!TextUtils.isEmpty(userNo)) {
			GeneralUtils.copyContent(this, userNo, "ID已复制到剪贴板");
		}
		return false;
	}

    //弹出分享弹窗
    private void showShareCardPopup() {
	    if (null == userInfo) {
		    return;
	    }
	    OperatePopupWindow operatePopupWindow = new OperatePopupWindow(this, 0);
	    operatePopupWindow.setTitle("分享名片");
	    operatePopupWindow.setOperateListener(item -> onShareItemSelected(item));
	    operatePopupWindow.show(viewPager);
    }

	private void onShareItemSelected(OperateItem operateItem) {
		shareUserCard(operateItem.getId());
	}

    //分享名片
    private void shareUserCard(int type){
        if (type == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
            	String userInfoMessage = TIMSendMessageUtils.getShareUserMessage(userInfo);
	            FansSelectActivity.startShare(
			            context,
			            "选择分享",
			            true,
			            userInfoMessage,
			            false,
			            "");
            } else {
                new LoginPopupWindow(this).show(viewPager);
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
            	String userInfoMessage = TIMSendMessageUtils.getShareUserMessage(userInfo);
	            startActivity(ShareChooseListActivity.createIntent(context, true, userInfoMessage));
            } else {
                new LoginPopupWindow(this).show(viewPager);
            }
        }
    }
    
    /***************************通用的输入框***************************/
    private void showInputDialog(String title,String message,String btnTextPositive,String btnTextNegative){
        DoubleChoiceDialog.Builder builder=new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        View view= View.inflate(this, R.layout.layout_edt_view,null);
        final EditText inputEdit=view.findViewById(R.id.edt_input);
        builder.setExtendView(view);
        builder.setPositiveButton(btnTextPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText =inputEdit.getText().toString();
                sendRecommend(inputText);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(btnTextNegative, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

	/**
	 * Reuses one filter popup per page, built for the viewed userId.
	 */
	private void showScreenPopup() {
		if (screenPopup != null) {
            screenPopup.show(viewPager);
		} else {
			screenPopup = new DubScreenPopupWind(context, userId);
			screenPopup.show(viewPager);
		}
	}

	/**
	 * Request code 200 matches the avatar branch of onActivityResult; the flag from the popup does
	 * not change what is requested.
	 */
	private void pickHeadImage(int flag) {
		ActionRequests.chooseHeadImage(this, 200);
	}

	private void onRemarkClick(PopupWindow popupWindow, View v) {
		popupWindow.dismiss();
		showRemarkDialog();
	}

	/**
	 *
	 * 显示修改备注名称的Dialog
	 */
	public void showRemarkDialog() {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("设置", "备注名");
        builder.setReplyHintText("最多12个字符");
		builder.setOnClickListener((dialog1, s) -> onRemarkConfirm(builder, dialog1, s));
		Dialog dialog = builder.Create();
        if (null == dialog.getWindow()) {
            return;
        }
        dialog.show();
        messageHandler.postDelayed(builder::openInputMethod, 200);
    }

	/**
	 * The entered text is trimmed before saving, so input made only of spaces becomes an empty
	 * remark and resets it.
	 */
	private void onRemarkConfirm(CommentShowDialog.Builder builder, CommentShowDialog dialog, String s) {
	    dialog.dismiss();
	    remarkName = builder.getText().trim();
	    saveRemarkName();
    }

}
