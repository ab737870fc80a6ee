// Stand-in for AgentWeb's WebChromeClient (io.github.justson:agentweb-core, not served).
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** android.webkit.WebChromeClient that also drives AgentWeb's progress bar. */
public class WebChromeClient extends android.webkit.WebChromeClient {
    ProgressBar indicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (indicator != null) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }
}
