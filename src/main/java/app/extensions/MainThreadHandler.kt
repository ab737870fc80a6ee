package app.extensions

import android.os.Handler
import android.os.Looper

internal object MainThreadHandler {
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    init {
        // The main looper's thread is read here; the value is not kept.
        Looper.getMainLooper().thread
    }
}
