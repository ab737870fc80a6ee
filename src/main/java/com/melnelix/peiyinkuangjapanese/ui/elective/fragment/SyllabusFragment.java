/*
 * Shows an HTML syllabus string, supplied through setSyllabus, in a WebView. Unlike the other
 * detail fragments here, it restores the string from the saved state and loads it in onCreateView,
 * right after inflating the layout. A null or empty string shows a load-error toast instead.
 * onSaveInstanceState stores the string under "syllabus" so it survives recreation. Links tapped
 * in the page open in the same WebView.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.fragment;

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

public class SyllabusFragment extends Fragment {
    private View v;
    private String syllabus;
    private LollipopFixedWebView syllabusWv;

    /**
     * The value must be set before onCreateView runs, because that is the only place it is read
     * and displayed.
     */
    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("syllabus", syllabus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.syllabus_layout, container, false);
        // The saved copy is used only when the setter did not provide a value, as after
        // recreation.
        if (syllabus == null && savedInstanceState != null) {
            syllabus = savedInstanceState.getString("syllabus");
        }
        syllabusWv = v.findViewById(R.id.syllabusWv);
        // Both null and an empty string lead to the error toast.
        if (syllabus != null && !"".equals(syllabus)) {
            loaderHtml(syllabus);
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
        return v;
    }

    private void loaderHtml(String urlContent) {
        // Returning true after loadUrl keeps navigation inside this WebView.
        syllabusWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = syllabusWv.getSettings();
        // The wide viewport and overview mode together scale the page to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);  //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setBuiltInZoomControls(true);  //设置显示缩放工具
        settings.setSupportZoom(true);  //设置支持缩放

        syllabusWv.getSettings().setJavaScriptEnabled(true);
        syllabusWv.loadDataWithBaseURL("file://", urlContent, "text/html", "utf-8", "about:blank");
    }
}
