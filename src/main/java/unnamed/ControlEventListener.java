package unnamed;

/**
 * The agent's remote-control input, handed by RemoteEventManager to the capture backend, which
 * injects it where its host allows. Coordinates are on the phone's screen.
 */
public interface ControlEventListener {
    default void injectTouch(boolean down, int x, int y) {
    }

    default void injectKey(int keyCode) {
    }

    default void injectSwipe(int x0, int y0, int x1, int y1, int duration) {
    }

    boolean denyStopApplication(String packageName);

    boolean denyUninstallApplication(String packageName);
}
