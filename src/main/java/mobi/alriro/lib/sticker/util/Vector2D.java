package mobi.alriro.lib.sticker.util;

public class Vector2D {
    public float x;
    public float y;

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Subtracts the other vector from this one, in place. */
    public void sub(Vector2D other) {
        x -= other.x;
        y -= other.y;
    }

    /** Radians to turn the other vector onto this one (clockwise on screen is positive). */
    public double getAngle(Vector2D other) {
        return Math.atan2(y, x) - Math.atan2(other.y, other.x);
    }
}
