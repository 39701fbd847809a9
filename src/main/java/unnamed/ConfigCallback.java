package unnamed;

/**
 * The agent's marks on the screen; onLaser and onDrawShape take a leading type byte.
 */
public interface ConfigCallback {
    void onTouchTrail(boolean down, short x, short y);

    void onLaser(byte type, short x, short y);

    void onDrawShape(byte type, short x0, short y0, short x1, short y1, int strokeWidth, int color);
}
