/*
 * Shows an intro image fetched through an advertisement lookup. onCreate posts adType 2,
 * adPlatform 1 and the current time. The handler takes the first list entry's AdPath and loads it
 * from the media host into introImage. A network error (what 0) only shows a toast.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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

import java.util.Map;

import v3.ApiResponse;

public class WxActivity extends BaseActivity {

    private ImageView introImage;

    /**
     * This handler is bound to the main-thread looper because the activity creates it, so it can
     * load into introImage directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.show(WxActivity.this, "网络异常，请检查你的网络~");
                    break;
                case 1:
                    // Only code "0000" is handled; any other code, an empty list, or an empty AdPath, leaves the
                    // intro image as laid out.
                    ApiResponse response = new ApiResponse(msg.obj);
                    // Logs the parsed reply rebuilt as a parameter string.
                    Log.i("tabtab", "dfu=" + response.buildParams());
                    if ("0000".equals(response.getCode()) && response.getList().size() > 0){
                        // Only the first entry is used, even when the list holds several adverts.
                        Map map = (Map) response.getList().get(0);
                        String path = (String) map.get("AdPath");
                        if (path != null && !"".equals(path)) GlobalUtil.imageLoad(introImage, "https://media.app.example" + path);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_layout);

        TextView title = findViewById(R.id.titleTt);
        introImage = (ImageView) findViewById(R.id.wx_introduce);

        // 请求广告图片
        ApiResponse apiResponse = new ApiResponse();
        // Errors while building or sending the request are only printed; the screen keeps the
        // image from its layout.
        try {
            apiResponse.put("adType", "2");
            apiResponse.put("adPlatform", "1");
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // This uses sendPost rather than the sendPostEncode used by the task screens, and it
            // sends no user token.
            HttpUtil.sendPost(apiResponse.buildParams(), "https://api.app.example/api/app/advertisement/getAdvertisement", handler, 1, getTag());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
