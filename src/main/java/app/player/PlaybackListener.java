/*
 * Callback for player events carrying a type, state and loading flag.
 */
package app.player;

import app.media.Player;

public interface PlaybackListener {
    void onPlayerEvent(Player player, String type, int state, boolean isLoading);
}
