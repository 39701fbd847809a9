package unnamed;

/**
 * Extension commands of the engine; the file transfer takes them.
 */
public interface NativeExtensionListener {
    void sendCommand(int command);
}
