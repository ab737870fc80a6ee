/*
 * Composes a circular head picture, a pendant frame and a level badge inflated from one layout,
 * sizes them from optional XML attributes, and loads images into them by path. Every constructor
 * path runs init once: it inflates the layout into this FrameLayout, looks up the child views,
 * applies sizes only when attributes are supplied, and then always sets the head picture's border.
 * The loader methods treat a null or empty path as "clear" (or "hide" for the pendant-only method)
 * and pass non-empty paths to GlobalUtil. Two of them first prefix a fixed base string.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

/**
 * 带头像框的头像
 */
public class PortraitPendantImageView extends FrameLayout {
    private CircleImageView iv_head_pic;
    private ImageView iv_portrait_pendant;

    private ImageView iv_level;

    /**
     * Border width in dp for setBorderWidthDP; it stays 1 when no attributes are given, because
     * only the attribute branch in init changes it.
     */
    private float bolderWidth = 1.0f;

    public PortraitPendantImageView(@NonNull Context context) {
        this(context, null);
    }

    public PortraitPendantImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitPendantImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors chain here and the four-argument one calls init itself, so the
        // layout is inflated exactly once per instance.
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PortraitPendantImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children directly under this view,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_portrait_pendant_image_view, this);

        iv_head_pic = findViewById(R.id.iv_head_pic);
        iv_portrait_pendant = findViewById(R.id.iv_portrait_pendant);
        iv_level=findViewById(R.id.iv_level);
        FrameLayout flLevel=findViewById(R.id.fl_level);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PortraitPendantImageView);

            // Index 1 is the head size in pixels, defaulting to 40dp. The same size goes to both
            // the head picture and the level frame, so they share one square.
            int headWidth = ta.getDimensionPixelSize(1, DensityUtil.dip2px(40));
            int levelSize = ta.getDimensionPixelSize(2, DensityUtil.dip2px(14));
            float density = context.getResources().getDisplayMetrics().density;
            // Index 0 is read in pixels and divided by density to get the dp value
            // setBorderWidthDP takes, and the default of density pixels works out to 1dp. Example:
            // at density 3, an attribute of 6px gives 2.0f.
            bolderWidth = ta.getDimension(0, density) / density;

            ta.recycle();

            LayoutUtils.setLayoutParams(iv_head_pic, headWidth, headWidth);
            LayoutUtils.setLayoutParams(flLevel, headWidth, headWidth);
            LayoutUtils.setLayoutParams(iv_level, levelSize, levelSize);
        }
        // This runs even when attrs is null, so a view built in code still gets the 1dp border and
        // its color.
        iv_head_pic.setBorderWidthDP(bolderWidth);
        iv_head_pic.setBorderColor(GeneralUtils.getColors(R.color.gray_f6f6f8));
    }

    public CircleImageView getIvHeadPic() {
        return iv_head_pic;
    }

    public ImageView getIvLevel() {
        return iv_level;
    }

    public ImageView getIvPortraitPendant() {
        return iv_portrait_pendant;
    }

    /**
     * 加载全部图片
     *
     * @param headPicPath  头像图片地址
     * @param levelPath    等级图片地址
     * @param pendantPath  头像框地址
     */
    public void loadAllImages(String headPicPath,String levelPath,String pendantPath){
        // A null or empty path clears any drawable left from an earlier call instead of keeping
        // it. Only the head picture goes through imageLoad; the level and pendant use
        // imageLoadNoDefault.
        if (TextUtils.isEmpty(headPicPath)){
            iv_head_pic.setImageDrawable(null);
        }else {
            GlobalUtil.imageLoad(iv_head_pic,headPicPath);
        }
        if (TextUtils.isEmpty(levelPath)){
            iv_level.setImageDrawable(null);
        }else {
            GlobalUtil.imageLoadNoDefault(iv_level,levelPath);
        }
        if (TextUtils.isEmpty(pendantPath)){
            iv_portrait_pendant.setImageDrawable(null);
        }else {
            GlobalUtil.imageLoadNoDefault(iv_portrait_pendant,pendantPath);
        }
    }

    /**
     * 加载全部图片   加了拼接xntPath
     *
     * @param headPicPath  头像图片地址
     * @param levelPath    等级图片地址
     * @param pendantPath  头像框地址
     */
    public void loadAllImagesNoScheme(String headPicPath,String levelPath,String pendantPath){
        // Callers pass relative paths that are appended to this prefix. Emptiness is checked
        // before prefixing, so an empty path clears the view instead of loading the bare prefix.
        String xntPath="https://media.example";
        if (TextUtils.isEmpty(headPicPath)){
            iv_head_pic.setImageDrawable(null);
        }else {
            GlobalUtil.imageLoad(iv_head_pic,xntPath+headPicPath);
        }
        if (TextUtils.isEmpty(levelPath)){
            iv_level.setImageDrawable(null);
        }else {
            GlobalUtil.imageLoadNoDefault(iv_level,xntPath+levelPath);
        }
        if (TextUtils.isEmpty(pendantPath)){
            iv_portrait_pendant.setImageDrawable(null);
        }else {
            GlobalUtil.imageLoadNoDefault(iv_portrait_pendant,xntPath+pendantPath);
        }
    }


    /**
     * 加载头像框
     *
     * @param is_show 头像框地址，为空时隐藏头像框
     */
    public void loadPortraitPendantImg(String is_show) {
        String xntPath="https://media.example";
        // Unlike the loaders above, an empty path hides the pendant with GONE. A non-empty path
        // makes it VISIBLE again before loading, so a later call undoes an earlier hide.
        if (TextUtils.isEmpty(is_show)){
            iv_portrait_pendant.setVisibility(View.GONE);
        }else {
            iv_portrait_pendant.setVisibility(View.VISIBLE);

            GlobalUtil.imageLoadNoDefault(iv_portrait_pendant,xntPath+is_show);
        }
    }

}
