package mobi.alriro.ffplayerlib.core;

/**
 * Base of the recorders that write through FFmpegFrameRecorder.
 */
public abstract class BaseRecorder extends AbstractFrameRenderer {
}
