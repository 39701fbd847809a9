/*
 * Callbacks a file transfer uses to reach its host: dialogs and messages keyed by an int type or
 * command, progress and result notifications, and pause, stop and reset signals.
 */
package unnamed;

public interface FileTransferCallback {
    void stop();

    void showMessage(int type, int fileCount, String fileName);

    void showDialog(int type, int fileCount, String fileName1, String fileName2);

    void showFileMessage(int command, String name);

    void showSystemMessage(int command, String name, String newName);

    void showNotification(int progress, boolean flag);

    void notifyText(String title, String text, boolean flag);

    void notifyWithOption(String text, boolean flag, int value);

    void pauseTransfer(boolean flag);

    void reset();

    void showFlag(boolean flag);

    void toggleFlag(boolean flag);
}
