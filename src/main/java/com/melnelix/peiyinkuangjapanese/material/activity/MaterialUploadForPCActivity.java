/*
 * Shows a single guide image, loaded from a fixed remote address, about uploading material from a
 * computer.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

/**
 *
 * 上传指南 (从PC端)
 *
 */
public class MaterialUploadForPCActivity extends BaseWhiteStatusActivity {

    private ImageView imageView;

    /**
     * Does nothing when context is null; otherwise starts the screen with no extras, since it
     * reads none.
     */
    public static void launch(Context context) {
        if (null == context) {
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
        loadImage();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.iv_img);
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // The image is decoded as ARGB_8888, keeping full colour and alpha at four bytes per
        // pixel.
        GlobalUtil.imageLoadNoLoadingPic(imageView, "https://media.dubbing.example/images/linshi/elementCourseForPC.png", false, Bitmap.Config.ARGB_8888);
    }
}
