/*
 * Gives all eight PlayerListener callbacks empty bodies, so a subclass compiles while overriding
 * only the callbacks it handles.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.parts.VideoPart;

/**
 * A PlayerListener that ignores every call: override only the ones wanted.
 */
public abstract class VideoPlayListener implements PlayerListener {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resumePlay() {
    }

    @Override
    public void playProgress(int progress) {
    }

    @Override
    public void playTime(long time, String timeText) {
    }

    @Override
    public void playTimeInPart(int partIndex, double timeInPart) {
    }

    /**
     * Empty here, so a subclass that shows animated parts must override it to follow a part's
     * moving transform.
     */
    @Override
    public void updatePartAnims(VideoPart part) {
    }
}
