package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that changes with the time since its part started.
 */
public interface FilterTimeChangeListener {
    void setTime(long timeMs);
}
