package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.parts.VideoPart;

/**
 * Told of a PlaybackEngine's state and position, on the thread that built the engine.
 */
public interface PlayerListener {
    void start();

    void stop();

    void pause();

    void resumePlay();

    /**
     * @param progress position per mille of the total duration
     */
    void playProgress(int progress);

    /**
     * @param time position in ms
     * @param timeText the position as the project formats it
     */
    void playTime(long time, String timeText);

    void playTimeInPart(int partIndex, double timeInPart);

    /**
     * The part's animation builder has moved its transform.
     */
    void updatePartAnims(VideoPart part);
}
