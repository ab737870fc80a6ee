/*
 * Shows the signed-in user's voice timbre assessment and lets them share it as an image. onCreate
 * binds the views, wires click handling and posts one request; the Handler receives the reply on
 * the main thread, and setData fills the main timbre, the companion timbre list, the recommended
 * role tags and three score values. A theme color read from the response is kept in themColor and
 * reused to tint those views, the rule tags and the share picture. Tapping share opens a platform
 * picker; the chosen id drives generateSharePic, which renders an off-screen layout to a PNG and
 * passes it to share.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicPublicActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserOptimumRuleRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserRimTimberRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.FlowLayoutItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.FlowLayoutManager;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.BorderTextView;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.rc_relativeLayout.RCRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**
 * Each field is bound once in initView; themColor starts at 0 and is only meaningful after setData
 * has run.
 */
public class MyTimbreIdentifyActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backRl;
	private FrameLayout fl_parent;
	private CircleImageView iv_pic;
	private BorderTextView tv_main_timber;
	private LinearLayout ll_main_timbre;
	private RecyclerView rcv_rim_timber;
	private LinearLayout ll_rim_timber;
	private TextView tv_cardiac_value;
	private TextView tv_friend_value;
	private RCRelativeLayout rcl_share;
	private LoadingMoreDialog2 dialog;
	private TextView tv_main_timber_title;
	private int themColor;
	private TextView tv_memorable_value;
	private ImageView iv_share;
	private RecyclerView rcv_rule;
	private TextView tv_recommend_rule;
	private View v_bg;
	private LinearLayout ll_parent;
	private LinearLayout ll_content;
	/**
	 * The what code attached to the request and matched in the Handler, so the reply can be told
	 * apart from the network-error message (what 0).
	 */
	private static final int TIMBER_AUTHENTICATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTranslucentStatus(this, true);
		// The layout must be set before initView looks up views, and initView must run before
		// setListener, or the listeners would be set on null fields.
		setContentView(R.layout.activity_my_timbre_identify);
		initView();
		setListener();
		// Started last, after the views exist, because the reply is written straight into them.
		sendRequest();
	}

	private void setListener() {
		iv_share.setOnClickListener(this);
		rcl_share.setOnClickListener(this);
		backRl.setOnClickListener(this);
	}

	private void initView() {
		backRl = findViewById(R.id.backRl);
		iv_pic = findViewById(R.id.iv_pic);
		fl_parent = findViewById(R.id.fl_parent);
		tv_main_timber_title = findViewById(R.id.tv_main_timber_title);
		tv_main_timber = findViewById(R.id.tv_main_timber);
		ll_main_timbre = findViewById(R.id.ll_main_timbre);
		rcv_rim_timber = findViewById(R.id.rcv_rim_timber);
		ll_rim_timber = findViewById(R.id.ll_rim_timber);
		tv_cardiac_value = findViewById(R.id.tv_cardiac_value);
		tv_friend_value = findViewById(R.id.tv_friend_value);
		tv_memorable_value = findViewById(R.id.tv_memorable_value);
		tv_recommend_rule = findViewById(R.id.tv_recommend_rule);
		rcv_rule = findViewById(R.id.rcv_rule);
		rcl_share = findViewById(R.id.rcl_share);
		iv_share = findViewById(R.id.iv_share);
		v_bg = findViewById(R.id.v_bg);
		ll_parent = findViewById(R.id.ll_parent);
		ll_content = findViewById(R.id.ll_content);

	}

	/**
	 * 开始音色鉴定
	 */
	private void sendRequest() {
		// The dialog is shown before posting; every path that ends the request (success, what 0,
		// or an exception while building it) dismisses it again.
		showLoadingMoreDialog();
		try {
			JsonStore json = new JsonStore();
			// The body carries only the user token and the current time, serialized by JsonStore
			// and sent through sendPostEncode.
			json.putPojo("token", SettingUtil.getUserToken());
			json.putPojo("currentTime", GlobalUtil.getCurrentTime());
			String data = json.toJson();
			HttpUtil.sendPostEncode(data,
					"https://api.app.example/api/app/v1/vshowRim/timberAuthenticate", handler, TIMBER_AUTHENTICATE, getTag());
		} catch (Exception e) {
			e.printStackTrace();
			// Without this the dialog would stay up, since no reply message will ever arrive.
			cancelLoadingMoreDialog();
		}
	}


	/**
	 * Both handled branches dismiss the dialog first; what 0 shows a network error toast,
	 * TIMBER_AUTHENTICATE hands the reply text to setData, and any other what is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					cancelLoadingMoreDialog();
					ToastUtil.showToast(R.string.network_error);
					break;
				case TIMBER_AUTHENTICATE:
					cancelLoadingMoreDialog();
					setData(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 设置数据
	 */
	private void setData(String result) {
		JsonStore json = new JsonStore(result);
		// Only code0000 fills the page; code0003 opens the login popup, and any other code shows
		// the server note in tv_no_data.
		if (JsonStore.code0000.equals(json.getRtCode())) {
			String cardiacValue = (String) json.getPojoConverted("headValue", "_._");
			String friendValue = (String) json.getPojoConverted("palValue", "_._");
			String memorableValue = (String) json.getPojoConverted("memorableValue", "_._");
			Object timber = json.getPojoValue("timber");
			// Missing keys fall back to defaults: an empty name, ratio "--%", color "#006FFF", and
			// the stored portrait instead of the timbre image. For timberName "A" and ratio "35%",
			// the label reads "A 35%".
			if (timber instanceof Map) {
				Map timberMap = (Map) timber;
				String timberName = timberMap.get("timberName") == null ? "" : timberMap.get("timberName").toString();
				String ratio = timberMap.get("ratio") == null ? "--%" : timberMap.get("ratio").toString();
				String color = timberMap.get("color") == null ? "#006FFF" : timberMap.get("color").toString();
				String timberImage = timberMap.get("timberImage") == null ? "" : timberMap.get("timberImage").toString();
				tv_main_timber.setText(String.format("%s %s", timberName, ratio));
				// themColor must be set here before the rule adapter is built and before the
				// tinting below, since both read it.
				themColor = Color.parseColor(color);
				if (!TextUtils.isEmpty(timberImage)) {
					GlobalUtil.imageLoad(iv_pic, "https://media.app.example" + timberImage);
				} else {
					GlobalUtil.imageLoad(iv_pic, "https://media.app.example" + SPUtils.getInstance("userInfo").getString("portrait", ""));
				}
			} else {
				// Without a timber map the main block is hidden and the app's mainBlue becomes the
				// theme color.
				ll_main_timbre.setVisibility(View.GONE);
				themColor = GeneralUtils.getColors(R.color.mainBlue);
			}

			//-------------------------伴音音色------------------------//
			Object rimTimbers = json.getPojoValue("rimTimbers");
			// The list is passed to the adapter as is; a non-list value hides the whole companion
			// section.
			if (rimTimbers instanceof List) {
				rcv_rim_timber.setHasFixedSize(true);
				rcv_rim_timber.setLayoutManager(new LinearLayoutManager(this));
				rcv_rim_timber.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 10), false));
				rcv_rim_timber.setAdapter(new UserRimTimberRcvAdapter(this, (List) rimTimbers));
			} else {
				ll_rim_timber.setVisibility(View.GONE);
			}

			//-------------------------最适合你去出演的角色类型---------------------------//
			Object optimumRules = json.getPojoValue("optimumRules");
			if (optimumRules instanceof List) {
				List optimumRule = (List) optimumRules;
				// An empty list and a missing list both hide the heading and the RecyclerView, so
				// no blank tag area is shown.
				if (optimumRule.size() == 0) {
					tv_recommend_rule.setVisibility(View.GONE);
					rcv_rule.setVisibility(View.GONE);
				} else {
					rcv_rule.setHasFixedSize(true);
					rcv_rule.setLayoutManager(new FlowLayoutManager());
					rcv_rule.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(this, 8)));
					// The adapter receives themColor, so the tags match the main timbre color.
					rcv_rule.setAdapter(new UserOptimumRuleRcvAdapter(this, optimumRule, themColor));
				}
			} else {
				tv_recommend_rule.setVisibility(View.GONE);
				rcv_rule.setVisibility(View.GONE);
			}

			tv_cardiac_value.setText(cardiacValue);
			tv_friend_value.setText(friendValue);
			tv_memorable_value.setText(memorableValue);
			// Every accent view, the page background and the border of the avatar take the same
			// themColor.
			iv_pic.setBorderColor(themColor);
			ll_parent.setBackgroundColor(themColor);
			tv_main_timber_title.setTextColor(themColor);
			tv_main_timber.setTextColor(themColor);
			tv_cardiac_value.setTextColor(themColor);
			tv_friend_value.setTextColor(themColor);
			tv_memorable_value.setTextColor(themColor);
			v_bg.setBackgroundColor(themColor);
			tv_main_timber.setStrokeColor(themColor);
			// The result card stays hidden until data arrives, then its translationY and alpha are
			// animated so it slides and fades in.
			View view = findViewById(R.id.cv);
			view.setVisibility(View.VISIBLE);
			ObjectAnimatorUtils.translationAnim(view, "translationY", 500, 70, 0);
			ObjectAnimatorUtils.translationAnim(view, "alpha", 500, 0, 1);
		} else if (JsonStore.code0003.equals(json.getRtCode())) {
			LoginPopupWindow popupWindow = new LoginPopupWindow(this);
			// The popup is anchored to ll_main_timbre only as a view to attach to.
			popupWindow.show(ll_main_timbre);
		} else {
			TextView tv_no_data = findViewById(R.id.tv_no_data);
			tv_no_data.setText(json.getRtNote());
			tv_no_data.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the title bar layout unchanged while preventing a
			// share of an empty result.
			iv_share.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示等待框
	 */
	private void showLoadingMoreDialog() {
		// Created lazily once and reused; the isShowing check stops a second show call when a
		// request is started while one is already visible.
		if (dialog == null) {
			dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
			dialog.setTitle("正在鉴定音色...");
			// Cancelable, so the user can dismiss it with back while the request is still running.
			dialog.setCancelable(true);
		}
		if (!dialog.isShowing()) {
			dialog.setDarkTheme(true);
			dialog.show();
		}
	}

	/**
	 * 取消等待框
	 */
	private void cancelLoadingMoreDialog() {
		// Null when no request has started yet, so the guard avoids a crash on early dismissal.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 首次显示时延迟弹出分享提示
	 */
	private void showTagView() {
		if (SPUtils.getInstance().getBoolean("isFirstShowShareTag", true)) {
			handler.postDelayed(() -> {
				CustomTagView tagView = new CustomTagView(this, fl_parent, iv_share, "点这里支持分享到92动态啦!");
				tagView.setColors(R.drawable.bg_radius5_mainblue, R.color.mainBlue);
				tagView.setMarginRight(9.0f);
				tagView.setMarginTop(10);
				tagView.init();
			}, 1000L);
			SPUtils.getInstance().put("isFirstShowShareTag", false);
		}
	}

	@Override
	public void onClick(View v) {
		// Both share controls open the same picker; the id of the picked item goes to
		// generateSharePic.
		switch (v.getId()) {
			case R.id.backRl:
				onBackPressed();
				break;
			case R.id.rcl_share:
			case R.id.iv_share:
				OperatePopupWindow operatePopupWindow = new OperatePopupWindow(this, 3);
				operatePopupWindow.setTitle("分享到");
				operatePopupWindow.setOperateListener(operateItem -> generateSharePic(operateItem.getId()));
				operatePopupWindow.show(ll_main_timbre);
				break;
		}
	}

	/**
	 * 生成分享图片
	 *
	 * @param operateId 分享到平台的ID
	 */
	private void generateSharePic(int operateId) {
		// Inflated with no parent, so it is never attached to the window and is only used to draw
		// into a bitmap.
		View shareLayout = LayoutInflater.from(this).inflate(R.layout.layout_timbre_share, null);
		View mainView = shareLayout.findViewById(R.id.fl_parent);
		TextView tvTitle = shareLayout.findViewById(R.id.tv_title);
		ImageView iv = shareLayout.findViewById(R.id.iv_child);
		mainView.setBackgroundColor(themColor);
		tvTitle.setTextColor(themColor);
		tvTitle.setText(String.format("%s的音色鉴定", SPUtils.getInstance("userInfo").getString("username", "我")));
		// Snapshots the live result content (ll_content) and places it inside the share frame; if
		// the snapshot is null the frame is rendered without it.
		Bitmap viewBp = BitmapUtil.getViewBitmap(ll_content);
		if (null != viewBp) {
			iv.setImageBitmap(viewBp);
		}
		// Measures and lays out the detached layout at full screen size before drawing it into a
		// bitmap.
		Bitmap bitmap = BitmapUtil.layoutWithLoadBitmap(shareLayout, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
		// A fixed file name, so each share overwrites the previous picture in the temp path.
		File imgFile = new File(FileUtil.getTempPath() + "timbre_identify.png");
		boolean saved = BitmapUtil.savePNGPictureByBitmap(bitmap, imgFile);
		// Sharing only proceeds when the PNG was written; otherwise a failure toast is shown and
		// nothing is sent.
		if (saved) {
			share(operateId, imgFile.getPath());
		} else {
			ToastUtil.showToast("分享失败，请稍后重试!");
		}
	}

	/**
	 * 分享图片
	 */
	private void share(int operateId, String imagePath) {
		// Id 3 shares to Wechat.NAME and id 4 to WechatMoments.NAME; 13 opens the in-app post
		// screen; any other id does nothing.
		if (operateId == 3) {
			ShareSdkUtil.shareLocalImage(this, Wechat.NAME, false, imagePath);
		} else if (operateId == 4) {
			ShareSdkUtil.shareLocalImage(this, WechatMoments.NAME, false, imagePath);
		} else if (operateId == 13) {
			File imgFile = new File(imagePath);
			ImageItem imageItem = new ImageItem();
			// A single ImageItem is built from the saved file so the post screen receives it as a
			// picked image with name, path and time.
			imageItem.addTime = imgFile.lastModified();
			imageItem.name = imgFile.getName();
			imageItem.path = imgFile.getPath();
			ArrayList<ImageItem> imageItems = new ArrayList<>();
			imageItems.add(imageItem);
			DynamicPublicActivity.start(this, imageItems);
		}
	}

	public static void start(Context context) {
		// A null context returns silently instead of starting anything.
		if (context == null) return;
		Intent it = new Intent(context, MyTimbreIdentifyActivity.class);
		context.startActivity(it);
	}
}
