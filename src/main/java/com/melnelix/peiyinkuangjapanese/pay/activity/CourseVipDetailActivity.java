/*
 * Shows the purchase page for a course membership package and sends the chosen option to payment.
 * onCreate reads the course id and title, sizes the views from the screen width and posts a detail
 * request. The shared handler receives the reply and hands it to handleDetailResult. That method
 * fills up to two price cards, stores each card's logId and price under index 0 or 1, starts a
 * one-second countdown to the offer's end and fills a two-column content grid. Card clicks change
 * selectedLogId and the buy label. Buy either asks the user to log in or calls
 * WXPayEntryActivity.startPay, and onDestroy stops the handler.
 */
package com.melnelix.peiyinkuangjapanese.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.elective.adapter.CourseVipDescAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.DeleteLineTextView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.wxapi.WXPayEntryActivity;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import v3.ApiResponse;

/**
 * 课程会员套餐详情页
 */
public class CourseVipDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private RecyclerView recyclerView;
	private TextView discountView1;
	private TextView priceView1;
	private TextView timeView1;
	private DeleteLineTextView oldPriceView1;
	private FrameLayout vipLayout1;
	private TextView discountView2;
	private TextView priceView2;
	private TextView timeView2;
	private DeleteLineTextView oldPriceView2;
	private FrameLayout vipLayout2;
	private TextView buyButton;
	private ImageView ivPicture;
	private LottieAnimationView lottieView;
	private TextView titleView;
	private TextView expireTimeView;
	private TextView dayView;
	private TextView hourView;
	private TextView minuteView;
	private TextView secondView;
	/**
	 * Time left in the offer, in milliseconds, taken from the reply; each countdown tick lowers it
	 * by 1000.
	 */
	private long expireMillis;
	private CourseVipDescAdapter descAdapter;
	private LinearLayout timeLayout;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// On what 0 the page shows an error toast and closes, so no half-filled page
					// stays open.
					hideLoading();
					ToastUtil.showToast("内容加载失败，请稍后重试!");
					finish();
					break;
				}
				case 1: {
					// msg.obj must be non-null here, because toString() is called on it directly.
					handleDetailResult(msg.obj.toString());
					break;
				}
				default:
					break;
			}
		}
	};
	private LoadingMoreDialog2 loadingDialog;
	private String courseId;
	private String courseTitle;
	/**
	 * Set only by onDestroy; the countdown checks it before it schedules the next tick.
	 */
	private boolean destroyed;
	/**
	 * logId of each price option, keyed by card index 0 or 1, so a card click can copy it into
	 * selectedLogId.
	 */
	private SparseArray<String> priceLogIds = new SparseArray<>();
	/**
	 * Price text for each card index, used to rebuild the buy button label when a card is chosen.
	 */
	private SparseArray<String> prices = new SparseArray<>();
	/**
	 * Starts empty and takes the first option's logId after a successful load. If buy is pressed
	 * before a load, the empty string goes to payment.
	 */
	private String selectedLogId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTranslucentStatus(this, true);
		setContentView(R.layout.activity_course_vip);
		// Must run before initView, which puts courseTitle into the header, and before
		// requestDetail, which sends courseId.
		readIntentExtras();
		initView();
		setListener();
		requestDetail();
	}

    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        String intentId = getIntent().getStringExtra("courseId");
        // A missing or empty extra falls back to "3", the same id start() passes.
        courseId = TextUtils.isEmpty(intentId) ? "3" : intentId;
        courseTitle = getIntent().getStringExtra("title");
    }

    private String formatMonthLabel(int months) {
        // Whole years are shown when months divide by 12: 24 gives "/2年套餐", 18 gives "/18个月套餐".
        if (months % 12 == 0) {
            return "/" + (months / 12) + "年套餐";
        }
        return "/" + months + "个月套餐";
    }

    private void playExpireAnimation() {
        // Any exception while starting the load is printed, and the page carries on without the
        // animation.
        try {
            LottieCompositionFactory.d(this, "anim_course_vip.json")
                    .f(this::onAnimationLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAnimationLoaded(LottieComposition composition) {
        // A null composition is ignored, so lottieView keeps its current state.
        if (composition != null) {
            lottieView.c();
            lottieView.setComposition(composition);
            lottieView.k();
        }
    }

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		discountView1 = (TextView) findViewById(R.id.tv_vip_discount_1);
		priceView1 = (TextView) findViewById(R.id.tv_vip_price_1);
		timeView1 = (TextView) findViewById(R.id.tv_vip_time_1);
		oldPriceView1 = (DeleteLineTextView) findViewById(R.id.tv_vip_old_price_1);
		vipLayout1 = (FrameLayout) findViewById(R.id.ll_ll_vip_1);
		discountView2 = (TextView) findViewById(R.id.tv_vip_discount_2);
		priceView2 = (TextView) findViewById(R.id.tv_vip_price_2);
		timeView2 = (TextView) findViewById(R.id.tv_vip_time_2);
		oldPriceView2 = (DeleteLineTextView) findViewById(R.id.tv_vip_old_price_2);
		vipLayout2 = (FrameLayout) findViewById(R.id.ll_ll_vip_2);
		buyButton = (TextView) findViewById(R.id.tv_to_buy);

		TextView alTitle = (TextView) findViewById(R.id.titleTt);
		alTitle.setText("购买" + courseTitle);

		int screenWidth = ScreenUtils.getScreenWidth();
		// Both cards share the screen width minus 57dp. At 1080 px and density 3 that is 171 px,
		// so each card is (1080 − 171) / 2 = 454 px wide.
		int vip1Width = (screenWidth - DensityUtil.dip2px(this, 57)) / 2;
		int vip2Width = vip1Width;
		LayoutUtils.setLayoutWidth(vipLayout1, vip1Width);
		LayoutUtils.setLayoutWidth(vipLayout2, vip2Width);
		LayoutUtils.setLayoutWidth(buyButton,screenWidth*2/3);
		lottieView = (LottieAnimationView) findViewById(R.id.lottie_view);
		ivPicture = (ImageView) findViewById(R.id.iv_picture);
		// The picture height is half the screen width, which gives a 2:1 area.
		LayoutUtils.setLayoutHeight(ivPicture, screenWidth / 2);
		FrameLayout flBg = (FrameLayout) findViewById(R.id.fl_bg);
		titleView = (TextView) findViewById(R.id.tv_title);
		expireTimeView = (TextView) findViewById(R.id.tv_expire_time);
		dayView = (TextView) findViewById(R.id.tv_day);
		hourView = (TextView) findViewById(R.id.tv_hour);
		minuteView = (TextView) findViewById(R.id.tv_minute);
		secondView = (TextView) findViewById(R.id.tv_second);
		timeLayout = (LinearLayout) findViewById(R.id.ll_time);
		// Half the screen width minus the status bar and a 44dp bar. Example: 540 − 72 − 132 = 336
		// px.
		LayoutUtils.setLayoutHeight(findViewById(R.id.fl_top),
				screenWidth/2 - DensityUtil.getStatusBarHeight(this) - DensityUtil.dip2px(this, 44));
	}

	private void setListener() {
		ivBack.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		vipLayout1.setOnClickListener(this);
		vipLayout2.setOnClickListener(this);
	}

	public static void start(Context context) {
		startWithCourse(context, "3", "日语组合课程");
	}

	/**
	 * @param courseId 3：日语组合课程
	 */
	public static void startWithCourse(Context context, String courseId, String courseTitle) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }
		Intent intent = new Intent(context, CourseVipDetailActivity.class);
		intent.putExtra("courseId", courseId);
		intent.putExtra("title", courseTitle);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.ll_ll_vip_1:
				// Clicking the card that is already selected returns early. Before any load
				// priceLogIds.get(0) is null, so equals is false and the click goes on.
				if (selectedLogId.equals(priceLogIds.get(0))) {
					return;
				}
				vipLayout1.setBackgroundResource(R.drawable.bg_course_vip_price_select);
				vipLayout2.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
				vipLayout1.setSelected(true);
				vipLayout2.setSelected(false);
				selectedLogId = priceLogIds.get(0);
				// Uses the price stored for index 0, so the label matches the card.
				buyButton.setText("确认支付：¥" + prices.get(0) + "元");
				break;
			case R.id.ll_ll_vip_2:
				if (selectedLogId.equals(priceLogIds.get(1))) {
					return;
				}
				vipLayout2.setBackgroundResource(R.drawable.bg_course_vip_price_select);
				vipLayout1.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
				vipLayout1.setSelected(false);
				vipLayout2.setSelected(true);
				selectedLogId = priceLogIds.get(1);
				buyButton.setText("确认支付：¥" + prices.get(1) + "元");
				break;
			case R.id.tv_to_buy:
                // With no stored token, a login popup appears anchored to the button and payment
                // does not start.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(this).show(v);
                    ToastUtil.showToast("请先登录!");
                } else {
                    WXPayEntryActivity.startPay(this, courseId, selectedLogId, true);
                }
				break;
			default:
				break;
		}
	}

	private void requestDetail() {
		// The loading dialog is shown first and closed in handleDetailResult, or in the catch
		// block if building the request fails.
		showLoading();
		try {
			ApiResponse apiResponse = new ApiResponse();
			apiResponse.put("courseId", courseId);
			apiResponse.put("channelNo", ChannelNo.getAndroid());
			apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
			String token = SettingUtil.getUserToken();
			// The token is added only for a logged-in user; the detail can also be requested
			// anonymously.
			if (!TextUtils.isEmpty(token)) {
				apiResponse.put("token", token);
			}
			HttpUtil.sendPostEncode(apiResponse.toEncodedString(), "https://api.example/api/app/v1/pay/combinationOrderDetail", handler, 1, getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
		}
	}

	private void handleDetailResult(String data) {
		// The dialog is hidden before anything else, so it closes on every outcome of the reply.
		hideLoading();
		ApiResponse response = new ApiResponse(data);
		if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
			// A missing value defaults to 0. Together with an empty vipExpireTime, this makes the
			// page show a load-error toast and call finish().
			expireMillis = (long) response.getOrDefault("vipExpireTimeMillionSeconds", 0L);
			String title = (String) response.getOrDefault("title", "");
			String expireTime = (String) response.getOrDefault("vipExpireTime", "");
			Object courseDetail = response.getObject("courseDetail");
			if (expireMillis == 0 || "".equals(expireTime)) {
				ToastUtil.showToast(R.string.data_load_error);
				finish();
			}
			// Each entry is a map read for the keys price, originalPrice, logId and months.
			List<Map<String, Object>> prices = (List<Map<String, Object>>) response.getObject("prices");
			if (prices == null || prices.isEmpty()) {
				ToastUtil.showToast(R.string.data_load_error);
				finish();
				return;
			}
			// Both arrays are cleared so that a reply with one option drops an index 1 left from
			// an earlier reply.
			priceLogIds.clear();
            this.prices.clear();
			Map<String, Object> price1 = prices.get(0);
			String price1Price = price1.get("price") == null ? "" : String.valueOf(price1.get("price"));
			String price1OldPrice = price1.get("originalPrice") == null ? "" : price1.get("originalPrice").toString();
			String logId = price1.get("logId") == null ? "" : price1.get("logId").toString();
			// If months is missing it counts as 1, which gives the label "/1个月套餐".
			int month = price1.get("months") == null ? 1 : (int) price1.get("months");
			// The discount badge is hidden when there is no reduction, a price is missing or the
			// original price is "0". The "0" check also keeps the division below from dividing by zero.
			if (price1Price.equals(price1OldPrice) || "0".equals(price1OldPrice)
					|| TextUtils.isEmpty(price1Price) || TextUtils.isEmpty(price1OldPrice)) {
				discountView1.setVisibility(View.GONE);
			} else {
				// Example: price 68 and original 98 give 0.6939. Times 10 that is 6.939, and with
				// one fraction digit rounded DOWN the badge shows "6.9折".
				double radio = Double.parseDouble(price1Price) / Double.parseDouble(price1OldPrice);
				// The number instance follows the default locale, so the decimal separator may
				// differ by device.
				NumberFormat numberFormat = NumberFormat.getNumberInstance();
				numberFormat.setMaximumFractionDigits(1);
				numberFormat.setRoundingMode(RoundingMode.DOWN);
				discountView1.setText(numberFormat.format(radio * 10) + "折");
				discountView1.setVisibility(View.VISIBLE);
			}
			oldPriceView1.setText(price1OldPrice);
			priceView1.setText(price1Price);
			buyButton.setText("确认支付：¥" + price1Price + "元");
			timeView1.setText(formatMonthLabel(month));
			oldPriceView1.getPaint().setAntiAlias(true);
			// The first option is the default selection, matching the buy label set just above.
			selectedLogId = logId;
			priceLogIds.put(0, logId);
            this.prices.put(0, price1Price);
			// A second card is filled only when the list has more than one entry; later entries
			// are ignored.
			if (prices.size()>1) {
				Map<String, Object> price2 = prices.get(1);
				String price2Price = price2.get("price") == null ? "" : String.valueOf(price2.get("price"));
				String price2OldPrice = price2.get("originalPrice") == null ? "" : price2.get("originalPrice").toString();
				String price2LogId = price2.get("logId") == null ? "" : price2.get("logId").toString();
				int price2Month = price2.get("months") == null ? 1 : (int) price2.get("months");
				if (price2Price.equals(price2OldPrice) || "0".equals(price2OldPrice)
						|| TextUtils.isEmpty(price2Price) || TextUtils.isEmpty(price2OldPrice)) {
					discountView2.setVisibility(View.GONE);
				} else {
					// The ratio is already multiplied by 10 here, so the result is the same as for
					// the first card.
					double radio = Double.parseDouble(price2Price) / Double.parseDouble(price2OldPrice) * 10;
					NumberFormat numberFormat = NumberFormat.getNumberInstance();
					numberFormat.setMaximumFractionDigits(1);
					numberFormat.setRoundingMode(RoundingMode.DOWN);
					discountView2.setText(numberFormat.format(radio) + "折");
					discountView2.setVisibility(View.VISIBLE);
				}
				oldPriceView2.setText(price2OldPrice);
				priceView2.setText(price2Price);
				timeView2.setText(formatMonthLabel(price2Month));
				oldPriceView2.getPaint().setAntiAlias(true);
				priceLogIds.put(1, price2LogId);
                this.prices.put(1, price2Price);
				// The second card becomes visible only here, once it has data.
				vipLayout2.setVisibility(View.VISIBLE);
			}
			// The buy area appears only after a successful parse.
			findViewById(R.id.ll_buy).setVisibility(View.VISIBLE);
			titleView.setText(title);
			expireTimeView.setText("本次特惠活动截止：" + expireTime);
			startCountdown();
			String[] courseContents;
			// courseDetail can come as a JSON array string, which Gson parses, or already as an
			// array. When it is null the grid is left as it was.
			if (courseDetail instanceof String) {
				courseContents = new Gson().fromJson((String) courseDetail, String[].class);
			} else if (courseDetail != null) {
				courseContents = (String[]) courseDetail;
			} else {
				courseContents = null;
			}
			if (courseContents != null) {
				// The adapter, footer, layout manager and decoration are set up once; later
				// replies only replace the data.
				if (descAdapter == null) {
					descAdapter = new CourseVipDescAdapter(this, courseContents);
					View footView = LayoutInflater.from(this).inflate(R.layout.layout_vip_comparison_footer, null, false);
					TextView textView = footView.findViewById(R.id.tv_text);
					textView.setText("学习趁现在，人总该做点有决心的事！");
					footView.setBackgroundColor(GeneralUtils.getColors(R.color.white));
					descAdapter.setFoot(footView);
					recyclerView.setHasFixedSize(true);
					GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2) {
						@Override
						public boolean isAutoMeasureEnabled() {
							// Auto-measure lets the grid size itself to its items.
							return true;
						}					};
					gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// header, footer and empty items span the full row
							int spanSize = (descAdapter.getItemViewType(position) == 111
									|| descAdapter.getItemViewType(position) == 222
									|| descAdapter.getItemViewType(position) == 333)
									? 2 : 1;
							return spanSize;
						}
					});
					recyclerView.setLayoutManager(gridLayoutManager);
					// 14dp spacing, also drawn before the first column and after the last column.
					recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 14))
                            .drawFirstColBefore(true)
							.drawLastColAfter(true));
					recyclerView.setAdapter(descAdapter);
				} else {
					descAdapter.setmData(courseContents);
				}
			}
			playExpireAnimation();
		} else {
			ToastUtil.showToast(R.string.data_load_error);
			finish();
		}
	}

	private void startCountdown() {
        if (handler == null){
            return;
        }
		// The first tick runs at once, and each later tick is posted 1000 ms after the one before.
		// The DateUtil result is split on ":" and must have four fields: day, hour, minute and
		// second.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String[] val = DateUtil.secondsformatDays(expireMillis).split(":");
				String day = val[0];
				String hour = val[1];
				String minute = val[2];
				String second = val[3];
				dayView.setText(day);
				hourView.setText(hour);
				minuteView.setText(minute);
				secondView.setText(second);
				// Example: 2500 is shown and becomes 1500, then 1500 becomes 500, then 500 becomes
				// −500 and the time row is hidden.
				expireMillis -= 1000;
				if (expireMillis > 0) {
					// After onDestroy no new tick is queued, so the runnable stops touching views.
					if (!destroyed && handler != null) {
						handler.postDelayed(this, 1000);
					}
				} else {
					timeLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showLoading() {
		// The dialog is created once and reused; it is shown only when it is not already showing,
		// so repeated calls do not stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
			loadingDialog.setTitle("加载数据...");
			loadingDialog.setCancelable(true);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.setDarkTheme(true);
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		// The null check allows this to be called before showLoading has ever created the dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks and any late reply are removed. The null handler then makes startCountdown
		// return early.
		destroyed = true;
        handler.removeCallbacksAndMessages(null);
        handler = null;
	}
}
