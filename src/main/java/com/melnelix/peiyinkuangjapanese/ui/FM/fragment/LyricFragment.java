/*
 * Displays an FM item's title and text. The layout is inflated in onCreate, so setContent and
 * setTitle can run before or after the view exists. They store the value and update the TextView
 * when it is there, and onCreateView copies the stored non-empty values into the views.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;

public class LyricFragment extends BaseFragment {
    private String title;
    private String content;
    private TextView tvContent, tvTitle;
    private View rootView;

    private void setData() {
        // Null or empty values are skipped, so the layout's default text stays visible.
        if (content != null && !"".equals(content)) {
            tvContent.setText(content);
        }
        if (title != null && !"".equals(title)) {
            tvTitle.setText(title);
        }
    }

    private void setView() {
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getActivity(), R.layout.fragment_lyric_layout, null);
        setView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setData();
        return rootView;
    }

    /**
     * Unlike setData, this writes even a null or empty value straight to the view.
     */
    public void setContent(String content) {
        this.content = content;
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
