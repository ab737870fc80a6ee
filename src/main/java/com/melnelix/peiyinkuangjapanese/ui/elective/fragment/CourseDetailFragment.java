/*
 * Shows an HTML course description in a WebView. The HTML string is supplied through
 * setCourseDetail before the fragment is displayed. onCreateView inflates the layout and keeps its
 * root, then onActivityCreated looks up the WebView and loads the string, or shows a load-error
 * toast when the string is null or empty. Links tapped in the page open inside the same WebView.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.LollipopFixedWebView;

public class CourseDetailFragment extends BaseFragment {
    /**
     * This holds the root view from onCreateView. onActivityCreated, which runs afterwards, uses
     * it to find the WebView.
     */
    private View v;
    private LollipopFixedWebView courseDetailWv;
    private String courseDetail;

    /**
     * 设置课程详情
     * @param courseDetail
     */
    public void setCourseDetail(String courseDetail) {
        // The value is kept in this field, read in onActivityCreated and carried across recreation via the saved state.
        this.courseDetail = courseDetail;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("courseDetail", courseDetail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.course_detail_layout,container,false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A value set through the setter takes priority. The saved copy is only read when the
        // field is null, for example after the system recreates the fragment.
        if (courseDetail == null && savedInstanceState != null) {
            courseDetail = savedInstanceState.getString("courseDetail");
        }
        courseDetailWv = v.findViewById(R.id.courseDetailWv);
        // An empty string is treated the same as a missing one and leads to the error toast.
        if (courseDetail != null && !"".equals(courseDetail)) {
            loaderHtml(courseDetail);
        } else {
            ToastUtil.show(getActivity(), R.string.data_load_error);
        }
    }
    /**
     * 加载webView
     *
     * @param urlContent
     */
    private void loaderHtml(String urlContent) {
        // Loading the URL here and returning true keeps tapped links in this WebView instead of
        // passing them to another app.
        courseDetailWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = courseDetailWv.getSettings();
        settings.setUseWideViewPort(true);   //设定支持viewport
        settings.setLoadWithOverviewMode(true);   //自适应屏幕
        settings.setJavaScriptEnabled(true);  //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setBuiltInZoomControls(true);  //设置显示缩放工具
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);  //设置支持缩放
        courseDetailWv.loadDataWithBaseURL("file://", urlContent, "text/html", "utf-8", "about:blank");
    }
}
