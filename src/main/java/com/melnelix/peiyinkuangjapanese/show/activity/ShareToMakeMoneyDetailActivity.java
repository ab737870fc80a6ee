/*
 * Shows the share-to-earn screen. On creation it lays out a banner image and a centred title
 * header, then sends one request for share templates. The reply comes back through messageHandler,
 * which closes the loading dialog and either shows an error toast or passes the body to
 * handleResponse. handleResponse fills the banner and title and gives the list to a TextRcvAdapter
 * that is created once and reused on later replies. An expired login or any other non-success code
 * closes the screen, and taps on the bounty, praise-amount and share controls open other screens
 * or a share popup.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.TextRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubShareSelectPopupWind;

import java.util.List;

import v3.ApiResponse;

/**
 * 功能：分享赚钱
 */

public class ShareToMakeMoneyDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView bountyText;
    private ImageView picImage;
    private LinearLayout praiseAmountLayout;
    private LinearLayout shareLayout;
    private RecyclerView recyclerView;
    private View headerView;
    private TextView titleText;
    /**
     * Created on the first successful reply and reused for later ones; null until then.
     */
    private TextRcvAdapter adapter;
    /**
     * Created lazily by showLoading and then kept for reuse; it stays null if showLoading never
     * ran.
     */
    private LoadingMoreDialog2 loadingDialog;

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the activity, which lets handleResponse update views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure code: the dialog is closed before the toast so the spinner does not
                // outlive the error.
                case 0:
                    dismissLoading();
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
                case 1:
                    dismissLoading();
                    // Code 1 carries the response body in obj, which is turned into text for
                    // parsing.
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };

    public static void start(Context context) {
        // A null context is ignored instead of starting anything.
        if (context == null) return;
        context.startActivity(new Intent(context, ShareToMakeMoneyDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_share_to_make_money_detail);
        initView();
        setListener();

        // The request goes out only after initView, because the reply path writes to picImage and
        // titleText.
        requestTemplates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps its window from staying attached after the activity is
        // gone, for example while a reply is still pending.
        dismissLoading();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        bountyText = (TextView) findViewById(R.id.tv_my_bounty);
        picImage = (ImageView) findViewById(R.id.iv_pic);
        praiseAmountLayout = (LinearLayout) findViewById(R.id.ll_praise_amount);
        shareLayout = (LinearLayout) findViewById(R.id.ll_to_share);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        // The banner height is the screen width divided by 1.5, a 3:2 frame: a screen 1080 px wide
        // gives 720 px.
        int layoutHeight = (int) (ScreenUtils.getScreenWidth() / 1.5);
        LayoutUtils.setLayoutHeight(picImage, layoutHeight);
        // The header is inflated without a parent; it is handed to the adapter later as the list
        // header.
        headerView = getLayoutInflater().inflate(R.layout.layout_textview_item_list, null);
        titleText = headerView.findViewById(R.id.tv_item_name);
        titleText.setGravity(Gravity.CENTER);
        // The title width leaves out four 19 dp margins: at 3x density, 1080 - 57*4 = 852 px.
        LayoutUtils.setLayoutWidth(titleText, ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 19) * 4);
        titleText.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        titleText.setTextSize(16);
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        bountyText.setOnClickListener(this);
        praiseAmountLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_my_bounty:
                BountyDetailActivity.launch(this);
                break;
            case R.id.ll_praise_amount:
                ShareDubPraiseAmountActivity.start(this);
                break;
            case R.id.ll_to_share:
                // The popup is anchored to the tapped share row.
                DubShareSelectPopupWind popupWind = new DubShareSelectPopupWind(this, v);
                popupWind.show(v);
                break;
        }
    }

    private void requestTemplates() {
        // The dialog is shown before sending so it covers the whole round trip; both handler codes
        // close it.
        showLoading();
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The 1 is the message code that messageHandler routes to handleResponse;
            // getRequestTag supplies this activity's request tag.
            HttpUtil.sendPostEncode(request.toParams(), "https://api.app.example/api/app/setting/dubShareTemplateIndex", messageHandler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending throws, no reply will come, so the dialog is closed here.
            dismissLoading();
        }
    }

    private void handleResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        // There are three outcomes: success fills the screen, an expired login closes it with a
        // notice, and any other code shows the server message and closes it.
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            final String title = (String) response.getValue("title", "");
            String titleImagePath = (String) response.getValue("titleImagePath", "");
            // titleImagePath is a relative path appended to the media host; a missing key leaves
            // just the host.
            GlobalUtil.imageLoadNoDefault(picImage, "https://media.app.example" + titleImagePath);
            titleText.setText(title);
            List data = response.getList();
            // The first reply builds the list (header, layout manager, 20 dp spacing decoration);
            // later replies only swap the data, so the decoration is not added twice.
            if (adapter == null) {
                adapter = new TextRcvAdapter(this, data);
                adapter.setHeader(headerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 20), false, false, false, true));
                recyclerView.setAdapter(adapter);
            } else
                adapter.setmData(data);
        } else if (ApiResponse.CODE_LOGIN_EXPIRED.equals(response.getCode())) {
            ToastUtil.showToast("登录已过期!");
            finish();
        } else {
            ToastUtil.showLongToast(response.getMessage());
            finish();
        }
    }

    /**
     * 显示加载的加载条
     */
    private void showLoading() {
        // The dialog is built once, and later calls reuse it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        // Skipping show on a dialog that is already visible keeps repeated calls harmless.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载的加载条
     */
    private void dismissLoading() {
        // The null check is needed because onDestroy or the handler can call this before any
        // dialog exists.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


}
