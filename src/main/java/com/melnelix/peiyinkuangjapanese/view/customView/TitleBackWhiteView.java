/*
 * A title bar that inflates sub_page_title_white and shows the title from attribute 0 of the
 * TitleBackWhiteView styleable when that value is non-empty. Its back area calls onBackPressed on
 * the hosting Activity.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * 标题 带标题、返回 白色版本
 */

public class TitleBackWhiteView extends FrameLayout {

    public TitleBackWhiteView(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.sub_page_title_white,this);

        if(attrs!=null){

            TypedArray ta= context. obtainStyledAttributes(attrs, R.styleable.TitleBackWhiteView);

            // Read before recycle, so only this String outlives the TypedArray.
            String textID = ta.getString(0);

            ta.recycle();

            if(!TextUtils.isEmpty(textID)){
                TextView titleTt = findViewById(R.id.titleTt);
                if(titleTt!=null){
                    titleTt.setText(textID);
                }
            }

        }


        RelativeLayout backRl = findViewById(R.id.backRl);
        backRl.setOnClickListener(view -> {
            // The click requires getContext() to be an Activity; any other context type throws
            // ClassCastException.
            Activity activity=(Activity)(getContext());
            activity.onBackPressed();
        });

    }

}
