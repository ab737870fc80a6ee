/*
 * Bottom popup for picking a material cover, either from a 4-column grid of candidate image paths
 * or from local images. "Upload from local" configures the shared ImagePicker and opens its grid
 * activity. Confirming a grid cover makes that path the picker's single selected image and opens
 * the crop activity. Both activities are started from the hosting Activity with
 * REQUEST_CODE_PREVIEW, so their results go to that Activity. Showing dims the host window to 0.7
 * alpha, and dismissing restores it to 1.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.UniversalImageDisplayer;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialCoverSelectedAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import com.lzy.imagepicker.ImagePicker;

/**
 * 素材封面选择
 */
public class MaterialCoverSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Context context;
    private RecyclerView rcv_cover;
    private TextView tv_upload_from_local;
    private TextView tv_cancel;
    private TextView tv_ok;
    private MaterialCoverSelectedAdapter adapter;
    private List<String> list;

    public MaterialCoverSelectPopupWind(Context context, List<String> list) {
        super(context);
        this.context = context;
        this.list = list;
        init();
    }

    private void init() {
        // If no inflater is available the method returns early, leaving the popup without content,
        // listeners or size.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popupwind_material_cover_select, null);
        initView(contentView);
        setListener();
        setAdapter();
        //设置弹窗的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        int height = ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context, 44) - DensityUtil.getStatusBarHeight(context);
        // The height leaves room for a 44dp bar and the status bar. On a 1920-pixel screen where
        // dip2px(44) gives 132 and the status bar is 72, the popup is 1920 - 132 - 72 = 1716
        // pixels tall.
        this.setHeight(height);
        //设置弹出窗体可点击
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);
        //设置动画
        this.setAnimationStyle(R.style.popupstyle_bottom);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Undoes the 0.7 dimming applied in show, however the popup is dismissed.
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
    }

    /**
     * 初始化截图裁剪图片选择器
     */
    private void initCropImagePicker(String path) {
        // ImagePicker is a shared singleton, so these settings stay in place for every later
        // picker.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());   //设置图片加载器
        imagePicker.setShowCamera(false);                         //显示拍照按钮
        imagePicker.setCrop(false);                         //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                           //是否按矩形区域保存
        imagePicker.setAutoReturn(true);                         //裁剪后自动返回
        imagePicker.setSelectLimit(1);                             //选择数量
        // The crop frame spans the screen width, with its height scaled by 0.5621. For example,
        // 1080 pixels wide gives (int)(1080 * 0.5621) = 607. The saved output of 740 x 416 keeps
        // about the same ratio, since 416 / 740 is about 0.562.
        int width = ScreenUtils.getScreenWidth();
        imagePicker.setFocusWidth(width);        //裁剪框的宽度。单位像素（圆形自动取见宽高最小值）
        imagePicker.setFocusHeight((int) (width * 0.5621f));   //裁剪框的高度。单位像素（圆形自动取见宽高最小值）
        imagePicker.setOutPutX(740);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(416);                        //保存文件的高度。单位像素
        // A single ImageItem holding the chosen cover path becomes the picker's selection. The
        // crop activity started in onClick therefore finds this path as the selected image.
        ArrayList<ImageItem> images = new ArrayList<>();
        ImageItem imageItem = new ImageItem();
        imageItem.path = path;
        images.add(imageItem);
        imagePicker.setSelectedImages(images);                 //图片数据源
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        // Uses the same picker settings as initCropImagePicker but sets no selection; this runs
        // before the local image grid is opened.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());   //设置图片加载器
        imagePicker.setShowCamera(false);                         //显示拍照按钮
        imagePicker.setCrop(false);                         //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                           //是否按矩形区域保存
        imagePicker.setAutoReturn(true);                         //裁剪后自动返回
        imagePicker.setSelectLimit(1);                             //选择数量
        int width = ScreenUtils.getScreenWidth();
        imagePicker.setFocusWidth(width);        //裁剪框的宽度。单位像素（圆形自动取见宽高最小值）
        imagePicker.setFocusHeight((int) (width * 0.5621f));   //裁剪框的高度。单位像素（圆形自动取见宽高最小值）
        imagePicker.setOutPutX(740);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(416);                        //保存文件的高度。单位像素
    }

    private void initView(View rootView) {
        rcv_cover = (RecyclerView) rootView.findViewById(R.id.rcv_cover);
        tv_upload_from_local = (TextView) rootView.findViewById(R.id.tv_upload_from_local);
        tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) rootView.findViewById(R.id.tv_ok);
        GeneralUtils.setRcvDefaultAnim(rcv_cover, false);
    }

    /**
     * The first call builds a four-column grid with a 4dp GridItemDecoration. Later calls only
     * swap the data, so the decoration is never added twice.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new MaterialCoverSelectedAdapter(context, list);
            rcv_cover.setHasFixedSize(true);
            rcv_cover.setLayoutManager(new GridLayoutManager(context, 4));
            rcv_cover.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(context, 4)).drawAll(true));
            rcv_cover.setAdapter(adapter);
        } else {
            adapter.setmData(list);
        }
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_upload_from_local.setOnClickListener(this);
    }

    private void toChoosePic() {
        initImagePicker();
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setSelectLimit(1);  //单选
        // The context must be an Activity or the cast fails. The request code is
        // REQUEST_CODE_PREVIEW (200), and the result reaches the host activity rather than this popup.
        Intent intent = new Intent(context, ImageGridActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload_from_local:
                toChoosePic();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // The adapter's selected index picks the cover path. An empty or null path shows a
                // toast and keeps the popup open.
                String data = adapter.getDataForPosition(adapter.getSelectIndex());
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.showToast("没有选择封面!");
                    return;
                }
                // This branch starts the crop activity without dismissing the popup; only cancel,
                // an outside tap or back closes it.
                initCropImagePicker(data);
                Intent intent = new Intent(context, ImageCropActivity.class);
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    /**
     * The host is dimmed before the popup appears at the bottom of rootView's window; the dismiss
     * listener sets the alpha back.
     */
    public void show(View rootView) {
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The request code of both startActivityForResult calls.
     */
    public static final int REQUEST_CODE_PREVIEW = 200;
}
