package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved kind of a frame part, used to build the part again on restore.
 */
public enum FramePartType {
    RAIN_FRAME, STAR_FRAME, LIGHT_FRAME, HAT_FRAME, MOM_FRAME, GIF_FRAME, MONOCH_GIF_FRAME,
    DROP_GIF_FRAME, RAINBOW_BIG_FRAME, RAIN_BOW_SMALL_FRAME, WATER_FRAME, LOVIE_FRAME
}
