/*
 * Shows the level-promotion rules as one picture fetched over the network. onCreate sets up the
 * title, back button and image view first, then downloads the picture to a local file. On success
 * the file is decoded and drawn at full display width with its height kept in proportion; on a
 * download error or an undecodable file a toast is shown instead.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
 * 主要功能：如何晋升等级
 */

public class HowToUpLevelActivity extends BaseWhiteStatusActivity {
    /**
     * Set in setView and read in the download callback, so setView has to run before
     * downloadImage.
     */
    private ImageView iv;
    /**
     * 图片存放的本地文件路径
     */
    private String photoPath = GlobalUtil.MY_PICTURE_PATH+"level_rule";

    /**
     * 如何晋升等级
     *
     * @param context
     * @return
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, HowToUpLevelActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_up_level);
        setView();
        //下载图片存本地
        downloadImage();
    }

    private void downloadImage() {
        // Both callbacks go to HttpUtil; onResponse receives the saved file and passes it on to
        // showImage.
        HttpUtil.downLoadFile("https://media.dubbing.example/images/levelIcon/level_rule.png", photoPath,
                new MyFileCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(HowToUpLevelActivity.this, R.string.data_load_error);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        //显示本地图片
                        showImage(response);
                    }
                });
    }

    /**
     * 显示文件中的图片
     *
     * @param file
     */
    private void showImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile returns null when the file cannot be read or decoded as an image.
        if (bitmap == null) {
            ToastUtil.showToast("加载失败，请稍后重试!");
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Worked example: a 750 x 1500 picture gives ratio 0.5, so on a 1080-wide display the
            // view becomes 1080 x 2160.
            double ratio = (double) width / height;
            //显示屏宽度
            double diplayWidth = DensityUtil.getDisplayWidth(this);
            //跟据显示屏宽度计算图片需要显示的高度
            double diplayHeight = diplayWidth / ratio;
            //设置iv宽高
            iv.setLayoutParams(new LinearLayout.LayoutParams((int) diplayWidth, (int) diplayHeight));
            // extractThumbnail scales and center-crops to exactly the computed size; since the
            // aspect ratio already matches, nothing is cut off beyond rounding.
            Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap,
                    (int) diplayWidth, (int) diplayHeight);
            iv.setImageBitmap(bitmap1);
            // The original is recycled only when a new bitmap came back; recycling the one just
            // set on iv would leave the view drawing a recycled bitmap.
            if (bitmap1 != bitmap) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setView() {
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        RelativeLayout backRl = (RelativeLayout) findViewById(R.id.backRl);

        titleTt.setText("晋升规则");
        iv = (ImageView) findViewById(R.id.iv);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HowToUpLevelActivity.class);
        context.startActivity(intent);
    }

}
