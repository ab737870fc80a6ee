/*
 * Shows an HTML teacher description, supplied through setTeacher, in a WebView. onCreateView only
 * inflates the layout and keeps its root. onActivityCreated, which runs afterwards, restores the
 * text from the saved state if needed, finds the WebView and loads the text. A null or empty text
 * shows a load-error toast instead. Links tapped in the page open in the same WebView.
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

public class TeacherIntroductionFragment extends Fragment {
    /**
     * This is the root from onCreateView. onActivityCreated needs it to find the WebView.
     */
    private View v;
    private String lecturerDesc;
    private LollipopFixedWebView tiWv;

    /**
     * The value must be set before onActivityCreated, where it is read. It is saved under
     * "lecturerDesc".
     */
    public void setTeacher(String lecturerDesc) {
        this.lecturerDesc = lecturerDesc;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lecturerDesc", lecturerDesc);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The setter's value takes priority. The saved copy fills in only when the field is null,
        // as after recreation.
        if (lecturerDesc == null && savedInstanceState != null) {
            lecturerDesc = savedInstanceState.getString("lecturerDesc");
        }
        tiWv = v.findViewById(R.id.tiWv);
        // An empty string is treated like a missing one.
        if (lecturerDesc != null && !"".equals(lecturerDesc)) {
            loaderHtml(lecturerDesc);
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.teacher_introduction_layout, container, false);
        return v;
    }

    private void loaderHtml(String urlContent) {
        // Loading the URL here and returning true keeps tapped links in this WebView.
        tiWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = tiWv.getSettings();
        // Wide viewport plus overview mode scale the page to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);  //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setBuiltInZoomControls(true);  //设置显示缩放工具
        settings.setSupportZoom(true);  //设置支持缩放

        tiWv.getSettings().setJavaScriptEnabled(true);
        tiWv.loadDataWithBaseURL("file://", urlContent, "text/html", "utf-8", "about:blank");
    }
}
