/*
 * Shows a single image fetched from the advertisement endpoint. onCreate posts a request with
 * fixed adType and adPlatform values and the current time. The reply comes to handler as GET_PIC,
 * which loads the AdPath of the first outList entry into wx_introduce. A network error shows a
 * toast, while a failure code, an empty list or an empty path loads nothing.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class WxActivity extends BaseActivity {

    /**
     * Builds the explicit intent callers use to open this screen; it carries no extras.
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, WxActivity.class);
    }
    private ImageView wx_introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wx_layout);
        TextView mTvToolbarTitle = findViewById(R.id.titleTt);
        wx_introduce = findViewById(R.id.wx_introduce);

        JsonStore store = new JsonStore();

        try {
            store.putPojo("adType", "2");
            store.putPojo("adPlatform", "1");
            // 获取当前时间
            String currentTime = String.valueOf(GlobalUtil.getCurrentTime());
            store.putPojo("currentTime", currentTime);
            HttpUtil.sendPost(store.toJson(), "https://api.dubbing.example/api/app/advertisement/getAdvertisement", handler, GET_PIC, getTag());

        } catch (Exception e) {
            // A failure while building or sending is only logged, so the image view keeps its
            // layout content.
            e.printStackTrace();
        }


    }

    private static final int GET_PIC = 1;
    /**
     * Created during activity construction, so it runs on the main thread and can set the image
     * view.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(WxActivity.this, "网络异常，请检查你的网络~");
                    break;
                case GET_PIC:
                    // The reply body is parsed directly from msg.obj and logged in full before the
                    // code check.
                    JsonStore json = new JsonStore(msg.obj);
                    Log.i("tabtab", "dfu=" + json.toJson());
                    if (JsonStore.code0000.equals(json.getRtCode())) {
                        List outList = json.getOutList();
                        // 没有广告数据时不加载
                        if (outList == null || outList.isEmpty()) {
                            break;
                        }
                        // Only the first entry is used; its AdPath is relative to the media host.
                        Map map = (Map) outList.get(0);
                        String path = (String) map.get("AdPath");
                        // A missing or empty path leaves the view as laid out.
                        if (path != null && !"".equals(path)) {
                            GlobalUtil.imageLoad(wx_introduce, "https://media.dubbing.example" + path);
                        }
                    }
                    break;
            }
        }
    };
}
