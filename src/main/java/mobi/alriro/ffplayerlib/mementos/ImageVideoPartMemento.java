package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a still-image clip; restoring it opens the file with a still-image player.
 */
public class ImageVideoPartMemento extends VideoPartMemento {
    private static final long serialVersionUID = 1L;
}
