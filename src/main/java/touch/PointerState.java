/*
 * One tracked pointer: its last position, the movement since the last poll, and its phase.
 */
package touch;

public final class PointerState {
    public float x;
    public float y;
    public float dx;
    public float dy;
    public int phase;
}
