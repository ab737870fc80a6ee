/*
 * Shows a string array as a numbered list in item_course_vip_desc rows, using the shared
 * BaseTextViewHolder.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.Locale;

/***
 * 展示本地字符串的adapter
 */
public class CourseVipDescAdapter extends RcvBaseAdapter<String> {

    public CourseVipDescAdapter(Context pContext, String[] pData) {
        super(pContext, pData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder vh, int position) {
        BaseTextViewHolder baseTextViewHolder = (BaseTextViewHolder) vh;

        //显示序号和内容，例如 1、内容
        baseTextViewHolder.tv_text.setText(String.format(Locale.CHINESE, "%d、%s", position + 1, mData.get(position)));

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup pParent, int pViewType) {
        return new BaseTextViewHolder(pParent,R.layout.item_course_vip_desc);
    }
}
