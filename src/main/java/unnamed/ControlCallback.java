/*
 * Callback surface for control traffic: every method except notifyTextOnly takes an int code
 * first, followed by values specific to that request, such as a capture size, a package name, a
 * pid, a menu or setting number, a region of three ints, or a flag. notifyTextOnly carries only a
 * text.
 */
package unnamed;

public interface ControlCallback {
    void onScreenInviteRequest(int code);

    void onProcessListRequest(int code, int value);

    void onCaptureRequest(int code, int width, int height);

    void notifyRegion(int code, int first, int second, int third);

    void onAppLabelRequest(int code, String packageName);

    void onProjectionRequest(int code, boolean flag);

    void notifyTextOnly(String text);

    void onScreenFreezeRequest(int code);

    void onScreenRecordingRequest(int code, int agreeType);

    void notifyResume(int code, int first, int second);

    void notifyLabeled(int code, String text);

    void notifyToggled(int code, boolean flag);

    void onQuickSettingClose(int code);

    void onQuickSettingMenuRequest(int code, int menu);

    void onQuickSettingChange(int code, int setting, int value);

    void notifyRenamed(int code, String text);

    void notifyError(int code);

    void onKillProcessRequest(int code, int pid);

    void onDeviceInfoRequest(int code);

    void onMemoryInfoRequest(int code, int value);

    void notifyDone(int code);
}
