package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved kind of a clip's motion animation.
 */
public enum VideoAnimBuilderType {
    NONE, LEFT, RIGHT, LEFT_TOP, RIGHT_BOTTOM, ZOOM_BIG, ZOOM_MIN
}
