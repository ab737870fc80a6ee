/*
 * Shows a local prompt screen whose layout resource, title and optional body text arrive as intent
 * extras. The two static helpers build that intent and do nothing when context is null. onCreate
 * inflates the given layout, and initView then fills R.id.titleTt and, if the layout has it,
 * R.id.tv_content.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * @des 本地展示文本信息
 */
public class BasePromptActivity extends BaseWhiteStatusActivity {

    /**
     * Sends no content extra, so only the title is replaced.
     */
    public static void startWithLayout(Context context, int layoutId, String title) {
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, BasePromptActivity.class);
        intent.putExtra("layoutId", layoutId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void initView() {
        String title = "";
        // A missing or empty extra leaves the layout's own text in place.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        String content = "";
        if (getIntent().hasExtra("content")) {
            content = getIntent().getStringExtra("content");
        }
        TextView tv_title = findViewById(R.id.titleTt);
        if (findViewById(R.id.tv_content) != null) {
            TextView tv_content = findViewById(R.id.tv_content);
            if (!TextUtils.isEmpty(content)) {
                if(tv_content != null){
                    tv_content.setText(content);
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            // tv_title is not null-checked, so any layout passed in with a non-empty title must
            // contain a view with id titleTt.
            tv_title.setText(title);
        }
    }

    public static void start(Context context, int layoutId, String title, String content) {
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, BasePromptActivity.class);
        intent.putExtra("layoutId", layoutId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("layoutId")){
            setContentView(getIntent().getIntExtra("layoutId", 0));
        }
        initView();
    }
}
