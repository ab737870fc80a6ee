/*
 * Shows the user's timbre identification result and lets them share it as an image. onCreate finds
 * the views, wires the click listeners and sends one request, keeping a loading dialog up until
 * the Handler gets message 1 (response text) or 0 (network error). handleTimbreResponse fills the
 * main timbre, rim timbre list, rule tags and three threshold values, then tints them all with
 * themeColor, taken from the response or a fallback blue. Tapping share opens a popup whose chosen
 * item goes through shareByItem and shareTimbreImage, which render the content into a tinted share
 * layout, save it as a PNG and pass the file to shareToPlatform.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.dynamic.activity.DynamicPublicActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.UserOptimumRuleRcvAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.UserRimTimberRcvAdapter;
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
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.rc_relativeLayout.RCRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

public class MyTimbreIdentifyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private CircleImageView portraitImage;
    private TextView mainTimbreTitle;
    private BorderTextView mainTimbreText;
    private LinearLayout mainTimbreLayout;
    private RecyclerView rimTimberList;
    private LinearLayout rimTimberLayout;
    private TextView cardiacValue;
    private TextView friendValue;
    private TextView memorableValue;
    private TextView recommendRuleTitle;
    private RecyclerView ruleList;
    private View bgView;
    private RCRelativeLayout shareLayout;
    private ImageView shareImage;
    private LinearLayout parentLayout;
    private LinearLayout contentLayout;

    /**
     * Holds the int default 0 until a successful response sets it from the timber color or the
     * mainBlue fallback; shareTimbreImage and the rule adapter both read it, so sharing before a
     * response tints with 0.
     */
    private int themeColor;

    /**
     * Created lazily by showLoading and reused afterwards; dismissLoading checks it for null.
     */
    private LoadingMoreDialog2 loadingDialog;

    /**
     * Message 1 is the success code passed to HttpUtil.sendPostEncode in requestTimbre, and 0 is
     * the network error case; both close the loading dialog before doing anything else.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    // The response body arrives in msg.obj and is handed on as text.
                    handleTimbreResponse(msg.obj.toString());
                    break;

                case 0:
                    dismissLoading();
                    ToastUtil.showToast(R.string.network_error);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 生成音色鉴定图片并分享
     *
     * @param type 分享的平台
     */
    private void shareTimbreImage(int type) {
        // The file name is fixed, so each share overwrites the same temp PNG.
        String tempImagePath = FileUtil.getTempPath() + "timbre_identify.png";

        // Inflated with no parent and never added to the window; it only exists to be measured and
        // drawn offscreen at full screen size by layoutWithLoadBitmap below.
        View shareLayout = LayoutInflater.from(this).inflate(R.layout.layout_timbre_share, null);
        View v = shareLayout.findViewById(R.id.fl_parent);
        TextView tvTitle = shareLayout.findViewById(R.id.tv_title);
        ImageView ivChild = shareLayout.findViewById(R.id.iv_child);
        v.setBackgroundColor(themeColor);
        tvTitle.setTextColor(themeColor);
        // The title uses the stored username, or "我" when none is saved.
        tvTitle.setText(String.format("%s的音色鉴定", SPUtils.getInstance("userInfo").getString("username", "我")));

        // Snapshots the on-screen content layout; if that gives null, ivChild keeps whatever the
        // share layout declares.
        Bitmap viewBitmap = BitmapUtil.getViewBitmap(contentLayout);
        if (viewBitmap != null) {
            ivChild.setImageBitmap(viewBitmap);
        }
        Bitmap bitmap = BitmapUtil.layoutWithLoadBitmap(shareLayout, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        File file = new File(tempImagePath);
        // When saving fails the user sees a toast and no platform is called.
        boolean flag = BitmapUtil.savePNGPictureByBitmap(bitmap, file);
        if (flag) {
            shareToPlatform(type, file.getPath());
        } else {
            ToastUtil.showToast("分享失败，请稍后重试!");
        }
    }

    /**
     * The popup item's id is used directly as the platform code; shareToPlatform acts only on 3, 4
     * and 13, so any other id still writes the PNG but shares nothing.
     */
    private void shareByItem(OperateItem item) {
        shareTimbreImage(item.getId());
    }

    /**
     * 请求音色数据
     */
    private void requestTimbre() {
        // The dialog is shown first; if building or sending the request throws, the catch closes
        // it so it does not stay up.
        showLoading();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply comes back to handler as message 1, which routes it to
            // handleTimbreResponse.
            HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/timberAuthenticate",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    private void handleTimbreResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);

        // Three outcomes: success fills the card, the login code opens a login popup, and any
        // other code shows the server's message and hides the share icon.
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            //朋友阈值
            String palValue = (String) apiResponse.getValue("palValue", "_._");
            //心动阈值
            String headValue = (String) apiResponse.getValue("headValue", "_._");
            //难忘阈值
            String memorableValue = (String) apiResponse.getValue("memorableValue", "_._");

            //主音色
            Object objTimber = apiResponse.getObject("timber");
            // Only a Map counts as a main timbre; anything else hides that section and falls back
            // to the mainBlue theme.
            if (objTimber instanceof Map) {
                Map<String, Object> timberMap = (Map<String, Object>) objTimber;
                String timberName = timberMap.get("timberName") == null ? "" : timberMap.get("timberName").toString();
                String ratio = timberMap.get("ratio") == null ? "--%" : timberMap.get("ratio").toString();
                // The color string must be one Color.parseColor accepts, such as the "#006FFF"
                // default.
                String color = timberMap.get("color") == null ? "#006FFF" : timberMap.get("color").toString();
                String timberImage = timberMap.get("timberImage") == null ? "" : timberMap.get("timberImage").toString();

                // With timberName and ratio both missing this shows " --%": an empty name, a
                // space, then the ratio placeholder.
                mainTimbreText.setText(String.format("%s %s", timberName, ratio));
                themeColor = Color.parseColor(color);
                // Without a timbre image the user's stored portrait path is loaded instead, joined
                // to the same media host.
                if (TextUtils.isEmpty(timberImage)) {
                    GlobalUtil.imageLoad(portraitImage,
                            "https://media.dubbing.example" + SPUtils.getInstance("userInfo").getString("portrait", ""));
                } else {
                    GlobalUtil.imageLoad(portraitImage, "https://media.dubbing.example" + timberImage);
                }
            } else {
                mainTimbreLayout.setVisibility(View.GONE);
                themeColor = GeneralUtils.getColors(R.color.mainBlue);
            }

            //边轨音色
            Object objRim = apiResponse.getObject("rimTimbers");
            if (objRim instanceof List) {
                // Each call adds another item decoration; this runs once here because
                // requestTimbre is only called from onCreate.
                rimTimberList.setHasFixedSize(true);
                rimTimberList.setLayoutManager(new LinearLayoutManager(this));
                rimTimberList.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 10f), false));
                rimTimberList.setAdapter(new UserRimTimberRcvAdapter(this, (List) objRim));
            } else {
                rimTimberLayout.setVisibility(View.GONE);
            }

            //推荐规则
            Object objRule = apiResponse.getObject("optimumRules");
            // A list that is empty and a value that is not a list both hide the rule title and
            // list.
            if (objRule instanceof List) {
                List optimumRuleList = (List) objRule;
                if (optimumRuleList.size() == 0) {
                    recommendRuleTitle.setVisibility(View.GONE);
                    ruleList.setVisibility(View.GONE);
                } else {
                    ruleList.setHasFixedSize(true);
                    ruleList.setLayoutManager(new FlowLayoutManager());
                    ruleList.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(this, 8f)));
                    // The adapter gets themeColor, which the timber block above has already set,
                    // so that block must stay first.
                    ruleList.setAdapter(new UserOptimumRuleRcvAdapter(this, optimumRuleList, themeColor));
                }
            } else {
                recommendRuleTitle.setVisibility(View.GONE);
                ruleList.setVisibility(View.GONE);
            }

            // headValue goes to the cardiac view and palValue to the friend view.
            cardiacValue.setText(headValue);
            friendValue.setText(palValue);
            // "this." is needed because the local memorableValue shadows the field of the same
            // name.
            this.memorableValue.setText(memorableValue);

            // Tinting is done after both timber branches so every view gets the final themeColor.
            portraitImage.setBorderColor(themeColor);
            parentLayout.setBackgroundColor(themeColor);
            mainTimbreTitle.setTextColor(themeColor);
            mainTimbreText.setTextColor(themeColor);
            cardiacValue.setTextColor(themeColor);
            friendValue.setTextColor(themeColor);
            this.memorableValue.setTextColor(themeColor);
            bgView.setBackgroundColor(themeColor);
            mainTimbreText.setStrokeColor(themeColor);

            // The card is revealed only on success; both animations are started together with the
            // same 500 value, moving translationY from 70 to 0 and alpha from 0 to 1.
            View cardView = findViewById(R.id.cv);
            cardView.setVisibility(View.VISIBLE);
            //由下向上移动
            ObjectAnimatorUtils.translationAnim(cardView, "translationY", 500, new float[]{70f, 0f});
            //透明度渐变
            ObjectAnimatorUtils.translationAnim(cardView, "alpha", 500, new float[]{0f, 1f});

        } else if (ApiResponse.LOGIN_CODE.equals(apiResponse.getCode())) {
            // The login popup is anchored to mainTimbreLayout.
            LoginPopupWindow loginWindow = new LoginPopupWindow(this);
            loginWindow.show(mainTimbreLayout);
        } else {
            TextView tvNoData = findViewById(R.id.tv_no_data);
            tvNoData.setText(apiResponse.getMessage());
            tvNoData.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            shareImage.setVisibility(View.INVISIBLE);
        }
    }

    private void shareToPlatform(int platform, String tempImagePath) {
        // 3 and 4 share the local PNG through the two WeChat platforms; 13 opens the publish
        // screen with the image.
        if (platform == 3) {
            ShareSdkUtil.shareLocalImage(this, Wechat.NAME, false, tempImagePath);
        } else if (platform == 4) {
            ShareSdkUtil.shareLocalImage(this, WechatMoments.NAME, false, tempImagePath);
        } else if (platform == 13) {
            // Wraps the saved file as a one-item ImageItem list, filling time, name and path from
            // the file itself.
            File file = new File(tempImagePath);
            ImageItem imageItem = new ImageItem();
            imageItem.addTime = file.lastModified();
            imageItem.name = file.getName();
            imageItem.path = file.getPath();
            ArrayList<ImageItem> imageList = new ArrayList<>();
            imageList.add(imageItem);
            DynamicPublicActivity.launch(MyTimbreIdentifyActivity.this, imageList);
        }
    }

    // 展示加载框
    private void showLoading() {
        // Built once with a fixed title and made cancelable, so the user can close it with back
        // while waiting.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("正在鉴定音色...");
            loadingDialog.setCancelable(true);
        }
        // Skips show when the dialog is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    private void dismissLoading() {
        // Does nothing if the dialog was never created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static void start(Context context) {
        // A null context is ignored and nothing starts.
        if (context == null) return;
        context.startActivity(new Intent(context, MyTimbreIdentifyActivity.class));
    }

    private void initView() {
        backLayout = findViewById(R.id.backRl);
        portraitImage = findViewById(R.id.iv_pic);
        FrameLayout parentFrame = findViewById(R.id.fl_parent);
        mainTimbreTitle = findViewById(R.id.tv_main_timber_title);
        mainTimbreText = findViewById(R.id.tv_main_timber);
        mainTimbreLayout = findViewById(R.id.ll_main_timbre);
        rimTimberList = findViewById(R.id.rcv_rim_timber);
        rimTimberLayout = findViewById(R.id.ll_rim_timber);
        cardiacValue = findViewById(R.id.tv_cardiac_value);
        friendValue = findViewById(R.id.tv_friend_value);
        memorableValue = findViewById(R.id.tv_memorable_value);
        recommendRuleTitle = findViewById(R.id.tv_recommend_rule);
        ruleList = findViewById(R.id.rcv_rule);
        shareLayout = findViewById(R.id.rcl_share);
        shareImage = findViewById(R.id.iv_share);
        bgView = findViewById(R.id.v_bg);
        parentLayout = findViewById(R.id.ll_parent);
        contentLayout = findViewById(R.id.ll_content);
    }

    private void setListener() {
        // The share icon and the share layout both open the same popup.
        shareImage.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl: {
                onBackPressed();
                break;
            }

            case R.id.iv_share:
            case R.id.rcl_share: {
                OperatePopupWindow window = new OperatePopupWindow(this, 3);
                window.setTitle("分享到");
                // The chosen item flows to shareByItem and on to shareTimbreImage.
                window.setOperateListener(this::shareByItem);
                window.show(mainTimbreLayout);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View lookup and listeners must come before requestTimbre, since the response handler
        // writes into the found views.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_my_timbre_identify);
        initView();
        setListener();
        requestTimbre();
    }
}
