/*
 * A ClickableSpan whose click does nothing and whose drawing keeps the default ClickableSpan
 * styling, so the spanned text looks like a link but takes no action.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class NoRefCopySpan extends ClickableSpan {
    public NoRefCopySpan(){
        super();
    }


    @Override
    public void onClick(@NonNull View widget) {

    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
    }
}
