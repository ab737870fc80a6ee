/*
 * Shows a screen telling the user that materials are uploaded from a computer, with an instruction
 * image loaded from a fixed address into the one ImageView. onCreate binds the view before
 * starting the load, because the load writes into iv_img. showImage scales a decoded file to the
 * screen width minus a margin, keeping its aspect ratio.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;

/**
 * @Describe: 需要电脑上传素材的提示页面
 */
public class MaterialUploadForPCActivity extends BaseWhiteStatusActivity {

    private ImageView iv_img;

    private void initView(){
        iv_img = findViewById(R.id.iv_img);
    }

    private void downloadImage() {
        // The image is fetched from a fixed remote address and decoded as ARGB_8888, the full
        // 32-bit color config.
        String url = "https://media.dubmedia.example/images/linshi/elementCourseForPC.png";
        //加载图片，不使用占位图
        GlobalUtil.imageLoadNoLoadingPic(iv_img, url, false, Bitmap.Config.ARGB_8888);
    }

    /**
     * 展示图片
     *
     * @param file 文件
     */
    private void showImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile returns null when the file cannot be decoded; then a toast is shown and the
        // view is left unchanged.
        if (bitmap == null) {
            ToastUtil.showToast("加载失败，请稍后重试!");
            return;
        }
        double rate = (double) bitmap.getWidth() / bitmap.getHeight();
        // Example: a 1000×2000 bitmap gives rate 0.5. With a 1080 px display and 28 dp at density
        // 3 (84 px), imageHeight is 996 and imageWidth is 996 / 0.5 = 1992. These are used as the
        // view's width and height respectively.
        double imageHeight = DensityUtil.getDisplayWidth(this) - DensityUtil.dip2px(this, 28);
        double imageWidth = imageHeight / rate;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) imageHeight, (int) imageWidth);
        iv_img.setLayoutParams(layoutParams);
        // extractThumbnail center-crops and scales the bitmap to exactly the given size.
        Bitmap rawBitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) imageHeight, (int) imageWidth);
        iv_img.setImageBitmap(rawBitmap);
        // The source bitmap is recycled only after the thumbnail has been made from it.
        bitmap.recycle();
    }

    /**
     * 开始活动
     * @param context 上下文
     */
    public static void start(Context context) {
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, MaterialUploadForPCActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_upload_for_pc);
        initView();
        downloadImage();
    }
}
