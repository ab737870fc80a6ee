/*
 * Displays a text body and a title in two text views. Values set before onCreateView are stored
 * and applied there, and null or empty strings leave the views unchanged. A setter called after
 * the views exist writes its value straight to the view, even an empty one.
 */
package com.melnelix.peiyinkuangjapanese.FM.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;

/**
 * description：歌词界面
 */
public class LyricFragment extends BaseFragment {
    private View rootView;
    //标题
    private TextView titleView;
    //内容
    private TextView contentView;
    //内容, 标题
    private String content, title;

    private void initViews() {
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
    }

    private void setData() {
        if (content != null && !"".equals(content)) {
            contentView.setText(content);
        }
        if (title != null && !"".equals(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent in onCreate, so setContent and setTitle can reach the text views
        // before onCreateView runs.
        rootView = View.inflate(getActivity(), R.layout.fragment_lyric_layout, null);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setData();
        return rootView;
    }

    //歌词
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    //标题
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
