/*
 * Callback invoked with a Surface once one becomes available for use.
 */
package app.player;

import android.view.Surface;

public interface SurfaceCallback {
    void onSurfaceAvailable(Surface surface);
}
