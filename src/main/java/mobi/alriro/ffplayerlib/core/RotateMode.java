package mobi.alriro.ffplayerlib.core;

/**
 * Rotation of the whole video, stepped through in this order.
 */
public enum RotateMode {
	ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
}
