/*
 * Receives the lifecycle of a Surface: creation, format and width changes, destruction and
 * release.
 */
package app.player;

import android.view.Surface;

public interface SurfaceRenderer {
    void onSurfaceCreated(Surface surface);

    void onSurfaceChanged(Surface surface, int format, int width);

    boolean onSurfaceDestroyed(Surface surface);

    void onSurfaceReleased(Surface surface);
}
