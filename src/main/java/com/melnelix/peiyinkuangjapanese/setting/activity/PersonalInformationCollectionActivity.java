/*
 * Shows a list of collected personal-information entries fetched from the server, or asks the user
 * to log in first when no token is stored. onCreate binds the RecyclerView and then calls
 * loadDataOrLogin; requestList posts an encoded request whose reply comes back through handler
 * with what 1, and handleResponse turns it into adapter data. A LoginEvent of type 0 received
 * later runs the same request, so the list loads after a login made from the popup.
 */
package com.melnelix.peiyinkuangjapanese.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.setting.adapter.PersonalInformationCollectionAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import callback.PageAnnotation;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

/**
 * 个人信息收集清单
 */
@PageAnnotation
public class PersonalInformationCollectionActivity extends BaseWhiteStatusActivity {
    private PersonalInformationCollectionAdapter adapter;
    private RecyclerView recyclerView;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
                case 1:
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * The list request carries no token, only the terminal code 0 and the current time in
     * milliseconds; encoding failures are only printed, so the user sees nothing in that case.
     */
    private void requestList() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.put("terminal", 0);
            apiResponse.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(apiResponse.encode(), "https://api.app.example/api/app/setting/getDataListSub", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoginPopup() {
        new LoginPopupWindow(this).show(recyclerView);
    }

    private void handleResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ArrayList<Map<String, Object>> dataList = response.getDataList();
            // The first successful reply builds the adapter, layout manager and spacing
            // decoration; later replies, such as the reload after login, only swap the data, which
            // keeps the decoration from being added a second time.
            if (adapter == null) {
                adapter = new PersonalInformationCollectionAdapter(PersonalInformationCollectionActivity.this, dataList);
                recyclerView.setLayoutManager(new LinearLayoutManager(PersonalInformationCollectionActivity.this));
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(1, false));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setmData(dataList);
            }
        } else {
            // On a non-success code the server's message is shown and any list already on screen
            // stays unchanged.
            ToastUtil.showToast(response.getMessage());
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, PersonalInformationCollectionActivity.class);
        context.startActivity(starter);
    }

    /**
     * An empty or missing token means no logged-in user; the login popup is anchored on
     * recyclerView and is posted 600 ms later on the main-thread handler from OkHttpUtils instead
     * of being shown at once.
     */
    public void loadDataOrLogin() {
        if (TextUtils.isEmpty(SettingUtil.getUserToken()))
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(this::showLoginPopup, 600);
        else requestList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(LoginEvent event) {
        // Only type 0 reloads the list; other LoginEvent types are ignored.
        if (event.getType() == 0) requestList();
    }

    public void initView() {
        recyclerView = findViewById(R.id.rcv_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information_collection);
        // initView must run before loadDataOrLogin, because both the login popup and
        // handleResponse use recyclerView.
        initView();
        loadDataOrLogin();
    }
}
