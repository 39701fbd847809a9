package unnamed;

/**
 * Configuration senders; sendShortPair and sendLayout take a leading type byte.
 */
public interface ConfigCallback {
    void sendPairFlagged(boolean flag, short first, short second);

    void sendShortPair(byte type, short first, short second);

    void sendLayout(byte type, short x, short y, short width, short height, int first, int second);
}
