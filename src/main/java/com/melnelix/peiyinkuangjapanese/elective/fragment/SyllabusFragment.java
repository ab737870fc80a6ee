/*
 * Displays syllabus HTML in a web view, with the same data flow as the other detail fragments. The
 * text arrives through setContent and is kept in the saved-state bundle under "content". Here the
 * restore and render happen while the view is created rather than in a later lifecycle callback.
 * Null or empty text shows a load-error toast and leaves the page blank.
 */
package com.melnelix.peiyinkuangjapanese.elective.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.LollipopFixedWebView;

/**
 * @Description 教学大纲
 */
public class SyllabusFragment extends Fragment {
    private View rootView;
    private LollipopFixedWebView webView;
    private String content;
    /**
     * Links open in this same web view because the client loads each URL itself and reports it
     * handled. The page is scaled to fit the screen width, and JavaScript and zoom are turned on.
     */
    private void loadHtml(String content) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file://", content, "text/html", "utf-8", "about:blank");
    }

    /**
     * 设置课程大纲数据
     *
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.syllabus_layout, container, false);
        // The bundle is consulted only when setContent supplied nothing, so a freshly set value is
        // never overwritten by stale saved state.
        if (content == null && savedInstanceState != null) {
            content = savedInstanceState.getString("content");
        }
        webView = rootView.findViewById(R.id.syllabusWv);
        // The inflated view is returned on both paths, so the layout still appears even when there
        // is nothing to render.
        if (null == content || "".equals(content)) {
            ToastUtil.show(getActivity(), R.string.data_load_error);
            return rootView;
        }
        loadHtml(content);
        return rootView;
    }
}
