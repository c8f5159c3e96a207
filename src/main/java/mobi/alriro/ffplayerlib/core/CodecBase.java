/*
 * Base state shared by codecs: an integer type, a position, and running and enabled flags. start
 * sets running; stop and reset both only clear it, leaving type, position and enabled untouched.
 */
package mobi.alriro.ffplayerlib.core;

public abstract class CodecBase {

    protected int type = 0;
    protected long position = 0;

    protected boolean running = false;

    protected boolean enabled = true;

    public void setType(int type) {
        this.type = type;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void reset() {
        running = false;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRunning() {
        return running;
    }

}
