// Stand-in for AgentWeb's WebViewClient (io.github.justson:agentweb-core, not served).
package com.just.agentweb;

/** android.webkit.WebViewClient under AgentWeb's name. */
public class WebViewClient extends android.webkit.WebViewClient {
}
