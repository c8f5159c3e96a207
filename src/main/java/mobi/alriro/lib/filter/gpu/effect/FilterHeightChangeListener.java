package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that needs the height in pixels of the picture it draws.
 */
public interface FilterHeightChangeListener {
    void setHeight(float height);
}
