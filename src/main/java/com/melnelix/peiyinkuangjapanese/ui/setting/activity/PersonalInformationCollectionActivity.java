/*
 * Shows personal-information entries fetched from the server in a RecyclerView. On create, start
 * either schedules a login popup when no user token is stored or posts the request; the HTTP
 * helper delivers the reply to the handler, which passes it to setData. A LoginEvent of type 0
 * repeats the request, so the list can load after the user logs in.
 */
package com.melnelix.peiyinkuangjapanese.ui.setting.activity;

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
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.ui.setting.adapter.PersonalInformationCollectionAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class PersonalInformationCollectionActivity extends BaseWhiteStatusActivity {
    private RecyclerView rcv_content;
    private PersonalInformationCollectionAdapter adapter;
    /**
     * Message code for a successful reply; code 0 is handled as a load failure.
     */
    private static final int GET_DATA = 1;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    // msg.obj must be non-null here, since toString is called on it directly.
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
            }
        }
    };

    private void getData() {
        JsonStore jsonStore = new JsonStore();
        try {
            // terminal 0 and the current time in milliseconds make up the whole request; unlike
            // the detail screen, no token is sent.
            jsonStore.putPojo("terminal", 0);
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.app.example/api/app/setting/getDataListSub",
                    handler, GET_DATA, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        JsonStore mJson = new JsonStore(data);
        // Only the success code fills the list; any other code shows the server's note as a toast.
        if (JsonStore.code0000.equals(mJson.getRtCode())) {
            ArrayList<Map<String, Object>> mapList = mJson.getList();
            // The adapter, layout manager and divider are set up once, on the first successful
            // reply; later replies, such as the one after a login event, only swap the data, so
            // the decoration is not added twice.
            if (adapter == null) {
                adapter = new PersonalInformationCollectionAdapter(this, mapList);
                rcv_content.setLayoutManager(new LinearLayoutManager(this));
                rcv_content.addItemDecoration(new LinearSpacingItemDecoration(1, false));
                rcv_content.setAdapter(adapter);
            } else {
                adapter.setmData(mapList);
            }
        } else {
            ToastUtil.showToast(mJson.getRtNote());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(LoginEvent event) {
        switch (event.getType()) {
            // Only type 0 triggers a reload; other login event types are ignored.
            case 0:
                getData();
                break;
            default:
                break;
        }
    }

    public void initView() {
        rcv_content = findViewById(R.id.rcv_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information_collection);
        initView();
        start();
    }

    public void start() {
        // Without a stored token no request is sent; the popup is anchored to the list view
        // instead.
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            // Posted 600 ms later on the main thread rather than shown at once, because a popup
            // anchored to a view needs that view attached to a window, which is not yet true
            // during onCreate.
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(() -> {
                LoginPopupWindow popupWindow = new LoginPopupWindow(PersonalInformationCollectionActivity.this);
                popupWindow.show(rcv_content);
            }, 600L);
        } else {
            getData();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalInformationCollectionActivity.class);
        context.startActivity(intent);
    }
}
