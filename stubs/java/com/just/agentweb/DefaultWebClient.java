// Stand-in for AgentWeb's DefaultWebClient (io.github.justson:agentweb-core, not served): only its OpenOtherPageWays.
package com.just.agentweb;

public class DefaultWebClient extends WebViewClient {

    /** What to do when a page links into another app. */
    public enum OpenOtherPageWays {
        ASK, DISALLOW
    }
}
