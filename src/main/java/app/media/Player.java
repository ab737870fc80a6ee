package app.media;

/**
 * A player that reports its events through app.player.PlaybackListener.
 */
public interface Player {
}
