package unnamed;

/**
 * The agent's remote-control input; onSwipe carries start and end points and a duration.
 */
public interface StatusCallback {
    void onKey(int keyCode);

    void onSwipe(int x0, int y0, int x1, int y1, int duration, int unused);

    void onUninstallApplication(String packageName);

    void onTouch(boolean down, short x, short y);

    void setLevel(int level);

    void onStopApplication(String packageName);

    void setCount(int count);

    void setIndex(int index);

    void setPriority(int priority);
}
