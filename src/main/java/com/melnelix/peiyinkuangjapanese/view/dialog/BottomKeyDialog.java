/*
 * Builds a bottom-anchored dialog from a fixed layout, with two option buttons and a cancel
 * button. The Builder creates the dialog up front with its style and collects optional button
 * texts, colors and the two click listeners. create() then inflates the layout, wires the clicks
 * and applies the overrides. Both option buttons report BUTTON_POSITIVE, so a caller tells them
 * apart only by which listener it registered. Tapping the surrounding layout or the cancel button
 * dismisses the dialog, and the window is widened to the full screen width.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melnelix.peiyinkuangjapanese.R;

public class BottomKeyDialog extends Dialog {
    public BottomKeyDialog(Context context) {
        super(context);
    }

    public BottomKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener takePhotoButtonOnClickListener;
        private DialogInterface.OnClickListener chooseButtonOnClickListener;
        private Button btTakePhoto;
        private Button btChoose;
        /**
         * Made once in the constructor, so every create() call configures and returns this same
         * instance.
         */
        private BottomKeyDialog key;
        private int layout = R.layout.dialog_bottom_key;
        private String btn1Text;
        private String btn2Text;
        /**
         * Boxed so that null means the layout's own text color is kept.
         */
        private Integer btn1TextColor;
        private Integer btn2TextColor;

        public Builder(Context context) {
            this.context = context;
            key = new BottomKeyDialog(context, R.style.BottomKeyDialog);
        }

        /**
         * 创建对话框
         */
        public BottomKeyDialog create() {
            //获取布局
            View layView = View.inflate(context, layout, null);

            //在当前的窗口添加一个内置的窗体
            key.addContentView(layView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout rl = layView.findViewById(R.id.rl);
            btTakePhoto = layView.findViewById(R.id.bt_take_photo);
            btChoose = layView.findViewById(R.id.bt_choose);
            Button btcannel = layView.findViewById(R.id.bt_cannel);

            //设置点击事件
            btTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the listener stored by setTakePhotoButtonOnClickListner and passes the
                    // dialog itself as the interface.
                    takePhotoButtonOnClickListener
                            .onClick(key, DialogInterface.BUTTON_POSITIVE);
                }
            });
            btChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseButtonOnClickListener
                            .onClick(key, DialogInterface.BUTTON_POSITIVE);
                }
            });


            // Null or empty text leaves the layout's label in place.
            if (!TextUtils.isEmpty(btn1Text)) {
                btTakePhoto.setText(btn1Text);
            }
            if (!TextUtils.isEmpty(btn2Text)) {
                btChoose.setText(btn2Text);
            }
            if (btn1TextColor != null) {
                btTakePhoto.setTextColor(btn1TextColor);
            }
            if (btn2TextColor != null) {
                btChoose.setTextColor(btn2TextColor);
            }

            // Tapping this layout closes the dialog, just like the cancel button below.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    key.dismiss();
                }
            });
            btcannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    key.dismiss();
                }
            });

            key.setContentView(layView);
            // Touching outside the window also cancels the dialog.
            key.setCanceledOnTouchOutside(true);

            Window window = key.getWindow();
            // Without a window, the dialog is returned with its default width.
            if (window == null)
                return key;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Only the width is changed, so it spans the screen; the height stays as it was.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);

            return key;

        }


        public Builder setBtn1Text(String btn1Text) {
            this.btn1Text = btn1Text;
            return this;
        }

        public Builder setBtn1TextColor(int btn1TextColor) {
            this.btn1TextColor = btn1TextColor;
            return this;
        }

        public Builder setBtn2Text(String btn2Text) {
            this.btn2Text = btn2Text;
            return this;
        }

        public Builder setBtn2TextColor(int btn2TextColor) {
            this.btn2TextColor = btn2TextColor;
            return this;
        }


        /**
         * 设置第一个按钮点击事件
         *
         * @param takePhotoButtonOnClickListener 监听事件
         */
        public Builder setTakePhotoButtonOnClickListner(DialogInterface.OnClickListener takePhotoButtonOnClickListener) {
            // btChoose is assigned only inside create(), so a listener passed after create() has
            // run is ignored; both listeners must be registered first.
            if (btChoose == null) {
                this.takePhotoButtonOnClickListener = takePhotoButtonOnClickListener;
            }
            return this;
        }

        /**
         * 设置第二个按钮点击事件
         *
         * @param chooseButtonOnClickListener 监听事件
         */
        public Builder setChooseButtonOnClickListner(DialogInterface.OnClickListener chooseButtonOnClickListener) {
            // Same guard as above: once create() has run, this call has no effect.
            if (btChoose == null) {
                this.chooseButtonOnClickListener = chooseButtonOnClickListener;
            }
            return this;
        }
    }
}
