package unnamed;

/**
 * Status setters; setRect carries four edge coordinates plus a separate width and height.
 */
public interface StatusCallback {
    void setFlags(int flags);

    void setRect(int left, int top, int right, int bottom, int width, int height);

    void setTitle(String title);

    void setScreenParams(boolean enabled, short width, short height);

    void setLevel(int level);

    void setLabel(String label);

    void setCount(int count);

    void setIndex(int index);

    void setPriority(int priority);
}
