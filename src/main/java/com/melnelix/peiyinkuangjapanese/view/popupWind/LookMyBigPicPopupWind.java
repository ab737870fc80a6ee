/*
 * Shows a full-screen popup with the user's own head picture in a zoomable PhotoView, plus buttons
 * to close it, save the picture locally, open the pendant shop, or pass a portrait-change request
 * back to the caller. The constructor rewrites the given picture URL. That rewritten URL is used
 * both for display in loadData and for the download in savePic. Saving first asks for storage
 * permission, then downloads the URL into a JPEG file whose name carries the current time.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;

import java.io.File;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看个人的大图弹窗
 */
public class LookMyBigPicPopupWind extends BasePopupWind implements View.OnClickListener {

    private ViewHolder holder;
    private String completeHeadPic;
    private OnItemClickListener clickListener;

    /**
     * headPic must be non-null. replace swaps every "/big/" segment for "/base/", so
     * ".../big/a.jpg" becomes ".../base/a.jpg", and a URL without that segment is kept as is. The
     * field is set before init() so it already holds the rewritten URL when init runs.
     */
    public LookMyBigPicPopupWind(Context context, String headPic) {
        super(context);
        completeHeadPic = headPic.replace("/big/", "/base/");
        init();
    }

    /**
     * 保存图片
     */
    private void savePic() {
        // The saved file is downloaded again from completeHeadPic, not written from the drawable.
        // This check only stops a save when the displayed image never loaded.
        if (holder.iv_head_pic.getDrawable() == null) {
            ToastUtil.showToast("图片加载失败!");
            return;
        }
        //本地保存路径
        File file = new File(GlobalUtil.MY_PICTURE_PATH, "日语配音秀头像_" + GlobalUtil.getCurrentTime() + ".jpg");
        // The download runs asynchronously. The toasts and the GeneralUtils.updateMedia call come
        // from this callback once it finishes or fails, and the time in the file name gives saves
        // made at different times different names.
        HttpUtil.downLoadFile(completeHeadPic, file.getAbsolutePath(), new MyFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                ToastUtil.showToast("头像保存失败!");
            }

            @Override
            public void onResponse(File response, int id) {
                super.onResponse(response, id);
                ToastUtil.showToast("头像已成功保存到本地!");
                GeneralUtils.updateMedia(file);
            }
        });
    }

    @Override
    public void initView(View rootView) {
        holder = new ViewHolder(rootView);
        // The picture area is made square, with height equal to the screen width. Both exchange
        // buttons get two thirds of the width by integer math, e.g. 1080 becomes 2*1080/3 = 720
        // pixels.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutHeight(holder.iv_head_pic, screenWidth);
        screenWidth = 2 * screenWidth / 3;
        LayoutUtils.setLayoutWidth(holder.tv_exchange_pendant, screenWidth);
        LayoutUtils.setLayoutWidth(holder.tv_exchange_portrait, screenWidth);
    }

    @Override
    public void loadData() {
        // With clipping disabled and both sizes matching the parent, the popup covers the whole
        // display and may extend past the normal screen bounds.
        setClippingEnabled(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupEnterAndExit);
        GlobalUtil.imageLoad(holder.iv_head_pic, completeHeadPic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_save_pic:
                // savePic runs at once when applyExternalStoragePower returns true. Otherwise it
                // runs later from onGranted, and a refusal shows a permission dialog with the same
                // text.
                if (GeneralUtils.applyExternalStoragePower(context, "需要授权存储空间权限，以存放下载的图片。",
                        new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onDenied() {
                                GeneralUtils.showPermissionDialog(context, "需要授权存储空间权限，以存放下载的图片。");
                            }

                            @Override
                            public void onGranted() {
                                savePic();
                            }
                        })) {
                    savePic();
                }
                break;
            case R.id.tv_exchange_pendant:
                dismiss();
                PortraitPendantShopActivity.start(context);
                break;
            // The popup closes first. The listener is optional and always receives position 0;
            // with none set, only the dismissal happens.
            case R.id.tv_exchange_portrait:
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(0);
                }
                break;
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int inflateView() {
        return R.layout.popupwind_look_my_big_pic;
    }

    @Override
    public void setListener() {
        holder.iv_close.setOnClickListener(this);
        holder.tv_exchange_pendant.setOnClickListener(this);
        holder.tv_exchange_portrait.setOnClickListener(this);
        holder.iv_save_pic.setOnClickListener(this);
    }

    /**
     * Looks up the layout's views once by id. Each cast throws ClassCastException if the layout
     * gives that id to a view of another type.
     */
    public static class ViewHolder {

        public View rootView;
        public View v_state;
        public ImageView iv_close;
        public PhotoView iv_head_pic;
        public TextView tv_exchange_portrait;
        public TextView tv_exchange_pendant;
        public ImageView iv_save_pic;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.v_state = (View) rootView.findViewById(R.id.v_state);
            this.iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            this.iv_head_pic = (PhotoView) rootView.findViewById(R.id.iv_head_pic);
            this.tv_exchange_portrait = (TextView) rootView.findViewById(R.id.tv_exchange_portrait);
            this.tv_exchange_pendant = (TextView) rootView.findViewById(R.id.tv_exchange_pendant);
            this.iv_save_pic = (ImageView) rootView.findViewById(R.id.iv_save_pic);
        }
    }
}
