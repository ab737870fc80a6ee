/*
 * A title bar that inflates sub_page_title and shows the title from attribute 2 of the
 * TitleBackView styleable when that value is non-empty. Its back area calls onBackPressed on the
 * hosting Activity.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * 标题 带标题、返回
 */

public class TitleBackView extends FrameLayout {

    public TitleBackView(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.sub_page_title,this);

        if(attrs!=null){

            TypedArray ta= context. obtainStyledAttributes(attrs, R.styleable.TitleBackView);

            // The string is copied out before recycle, which is why only the String and not the
            // TypedArray is used below.
            String textID = ta.getString(2);

            ta.recycle();

            // An empty or absent attribute leaves whatever text the layout already holds.
            if(!TextUtils.isEmpty(textID)){
                TextView titleTt = findViewById(R.id.titleTt);
                if(titleTt!=null){
                    titleTt.setText(textID);
                }
            }

        }


        RelativeLayout backRl = findViewById(R.id.backRl);
        backRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the view's context to be an Activity itself; any other context
                // type throws ClassCastException on click.
                Activity activity=(Activity)(getContext());
                activity.onBackPressed();
            }
        });

    }

}
