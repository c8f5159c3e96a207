package mobi.alriro.ffplayerlib.core;

/**
 * Common base of the players that read a media file: VideoPlayerBase and AudioPlayer.
 */
public abstract class BasePlayer {
}
