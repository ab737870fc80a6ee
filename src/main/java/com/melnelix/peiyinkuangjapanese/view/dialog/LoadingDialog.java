/*
 * Loading dialog that takes only a Context and passes it unchanged to LoadingMoreDialog2.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.content.Context;

/**
 * 加载中弹窗（深色样式、无文字的 LoadingMoreDialog2）
 */
public class LoadingDialog extends LoadingMoreDialog2 {

    public LoadingDialog(Context context) {
        super(context);
    }
}
