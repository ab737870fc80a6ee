/*
 * Shows the level promotion rules as a single image sized to the screen width. onCreate binds the
 * title and back button, then downloads the rule image to a fixed local path. On success the
 * downloaded file is decoded, scaled to full screen width with its aspect ratio kept, and shown. A
 * failed download or decode only shows a toast. createIntent and start are two ways to open the
 * screen; start launches it directly from any Context.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 如何升级界面
 */
public class HowToUpLevelActivity extends BaseWhiteStatusActivity {

    /**
     * Local destination of the downloaded rule image, placed under the app's picture folder with a
     * fixed file name.
     */
    private String imagePath = GlobalUtil.MY_PICTURE_PATH + "level_rule";
    private ImageView levelImage;


    private void downloadLevelRule() {
        String imageUrl = "https://media.dubshow.example/images/levelIcon/level_rule.png";
        // On success the downloaded file goes straight to showLevelImage; on any error only a
        // toast is shown and the image view stays empty.
        HttpUtil.downLoadFile(imageUrl, imagePath, new MyFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(HowToUpLevelActivity.this, R.string.data_load_error);
            }

            @Override
            public void onResponse(File response, int id) {
                showLevelImage(response);

            }
        });

    }

    /**
     * 创建Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, HowToUpLevelActivity.class);
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.titleTt);
        RelativeLayout backlin = (RelativeLayout) findViewById(R.id.backRl);
        titleText.setText("晋升规则");

        levelImage = (ImageView) findViewById(R.id.iv);


        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示等级图片
     */
    private void showLevelImage(File imageFile) {
        // decodeFile returns null when the file is missing or not a decodable image, which the
        // check below turns into a toast.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            ToastUtil.showToast("加载失败，请稍后重试!");
            return;
        }
        // The width/height ratio fixes the target height. For example, a 750x1500 image gives a
        // scale of 0.5; on a 1080px-wide screen the target is 1080x2160.
        double scale = 1.0 * bitmap.getWidth() / bitmap.getHeight();
        double screenWidth = DensityUtil.getDisplayWidth(this);
        int targetWidth = (int) screenWidth;
        int targetHeight = (int) (screenWidth / scale);
        // These params suit a LinearLayout parent; the view's height is set to the target size
        // before the bitmap is assigned.
        levelImage.setLayoutParams(new LinearLayout.LayoutParams(targetWidth, targetHeight));
        // extractThumbnail scales and centre-crops to the target size. Because that size keeps the
        // source ratio, only rounding is cropped.
        Bitmap scaleBitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight);
        levelImage.setImageBitmap(scaleBitmap);
        // The original is recycled only when a new bitmap was returned; if the same object came
        // back, it is the one now displayed and must stay valid.
        if (scaleBitmap != bitmap) {
            bitmap.recycle();
        }

    }


    public static void start(Context context) {
        Intent intent = new Intent(context, HowToUpLevelActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_up_level);
        // Views are bound before the download starts, so levelImage is set by the time the
        // callback uses it.
        initViews();
        downloadLevelRule();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
