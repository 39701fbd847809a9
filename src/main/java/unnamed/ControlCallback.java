package unnamed;

/**
 * Each callback takes an int code first, followed by numeric, text or flag arguments of varying
 * shape. The code's meaning is fixed by whoever raises it.
 */
public interface ControlCallback {
    void notifyStart(int code);

    void notifyProgress(int code, int value);

    void notifyRange(int code, int first, int second);

    void notifyRegion(int code, int first, int second, int third);

    void notifyNamed(int code, String text);

    void notifyFlagged(int code, boolean flag);

    void notifyTextOnly(String text);

    void notifyStop(int code);

    void notifyPause(int code, int value);

    void notifyResume(int code, int first, int second);

    void notifyLabeled(int code, String text);

    void notifyToggled(int code, boolean flag);

    void notifyClose(int code);

    void notifyOpen(int code, int value);

    void notifyUpdate(int code, int first, int second);

    void notifyRenamed(int code, String text);

    void notifyError(int code);

    void notifyWarning(int code, int value);

    void notifyInfo(int code);

    void notifyDebug(int code, int value);

    void notifyDone(int code);
}
