/*
 * A notice page that shows only its layout. Callers open it through start(), which returns without
 * doing anything when given a null Context.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * 资源已被删除（接口返回 0005）时的提示页
 */
public class NoResourcesActivity extends BaseWhiteStatusActivity {

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, NoResourcesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_resources);
    }
}
