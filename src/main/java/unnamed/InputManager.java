package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import net.jallanor.anysupport.ui.DialogActivity;

/**
 * Takes the agent's requests for the phone's tools and consent (the engine's app events) and
 * answers each with a packet to the requester, the int code every event starts with:
 * <ul>
 * <li>onQuickSettingMenuRequest(code, menu): quick-settings menu 1..12 (QuickSettingMenu.sendMenu)</li>
 * <li>onQuickSettingChange(code, setting, value): quick-setting change (QuickSettingMenu.applyQuickSetting)</li>
 * <li>onQuickSettingClose(code): quick settings no longer needed</li>
 * <li>onProcessListRequest(code, 0): process list, as JSON chunks (reply 20)</li>
 * <li>onMemoryInfoRequest(code, 0): memory information (reply 21)</li>
 * <li>onDeviceInfoRequest(code): device information (reply 22)</li>
 * <li>onKillProcessRequest(code, pid): kill a process (reply 23: killed, pid)</li>
 * <li>onAppLabelRequest(code, package): an app's label (reply 24)</li>
 * <li>onScreenFreezeRequest(code): release the screen freeze, asked to the user (dialog 0, reply 31)</li>
 * <li>onCaptureRequest(code, width, height): screenshot request at that size (dialog 1, reply 32)</li>
 * <li>onProjectionRequest(code, flag): screen-capture consent (dialog 2, reply 33; failed at once where no
 * projection backend runs)</li>
 * <li>onScreenInviteRequest(code): screen invite (dialog 11, reply 34)</li>
 * <li>onScreenRecordingRequest(code, agreeType): screen recording consent (dialog 12, reply 35)</li>
 * </ul>
 * The other events carry nothing for the phone and are ignored.
 */
public class InputManager implements ControlCallback {
    private Context context;
    private NativePacketQueue sender;
    private ConsentListener consentListener;
    private QuickSettingMenu quickSettingMenu;
    private ProcessMonitor processMonitor = new ProcessMonitor();

    public InputManager(Context context, Handler handler, NativePacketQueue sender, ChatManager notifier,
                        DisplayManager displayManager, ConsentListener consentListener) {
        this.context = context;
        this.sender = sender;
        this.consentListener = consentListener;
        this.quickSettingMenu = new QuickSettingMenu(context, sender, notifier);
    }

    /**
     * Opens a consent dialog of DialogActivity for the agent.
     */
    public static void showDialog(Context context, int dialogType, int agentId, int cusAgreeType) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("dialogType", dialogType);
        intent.putExtra("agentID", agentId);
        intent.putExtra("cusAgreeType", cusAgreeType);
        context.startActivity(intent);
    }

    /**
     * Called when the controller is released: the quick settings give back their resources.
     */
    public void startQuickSettings() {
        quickSettingMenu.release();
    }

    private void reply(int code, int replyId, String text) {
        Packet packet = new Packet(code);
        packet.setIdAndString(replyId, text);
        sender.enqueue(packet);
    }

    private void reply(int code, int replyId, boolean result, int value) {
        Packet packet = new Packet(code);
        packet.setBooleanAndInt(replyId, result, value);
        sender.enqueue(packet);
    }

    // answers of the consent dialogs

    public void answerScreenFreeze(boolean release, int agentId) {
        if (release) {
            consentListener.onFreezeReleased();
        }
        reply(agentId, 31, release, 0);
    }

    public void answerCaptureRequest(int answer, int agentId) {
        consentListener.onCaptureRequestAnswer(answer, 0);
        reply(agentId, 32, answer != 0, answer);
    }

    public void onCapturePermissionResult(int resultCode, Intent data, int agentId) {
        consentListener.onActivityResult(resultCode, data, agentId);
        reply(agentId, 33, resultCode == android.app.Activity.RESULT_OK, resultCode);
    }

    public void answerScreenInvite(boolean accepted, int agentId) {
        reply(agentId, 34, accepted, 0);
    }

    public void answerScreenRecording(int agentId, int cusAgreeType, int answer) {
        reply(agentId, 35, answer == 1, cusAgreeType);
    }

    // the agent's requests

    @Override
    public void onQuickSettingMenuRequest(int code, int menu) {
        quickSettingMenu.sendMenu(menu);
    }

    @Override
    public void onQuickSettingChange(int code, int setting, int value) {
        quickSettingMenu.applyQuickSetting(setting, value, (short) code);
    }

    @Override
    public void onQuickSettingClose(int code) {
        quickSettingMenu.release();
    }

    @Override
    public void onProcessListRequest(int code, int value) {
        processMonitor.refresh(context);
        for (String chunk : processMonitor.toJsonChunks()) {
            reply(code, 20, chunk);
        }
    }

    @Override
    public void onMemoryInfoRequest(int code, int value) {
        reply(code, 21, processMonitor.getMemoryInfoJson(context));
    }

    @Override
    public void onDeviceInfoRequest(int code) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.collect(context);
        reply(code, 22, deviceInfo.toJson());
    }

    @Override
    public void onKillProcessRequest(int code, int pid) {
        reply(code, 23, ProcessMonitor.killProcess(context, pid), pid);
    }

    @Override
    public void onAppLabelRequest(int code, String packageName) {
        reply(code, 24, AppManager.getApplicationLabel(context, packageName));
    }

    @Override
    public void onScreenFreezeRequest(int code) {
        showDialog(context, 0, code, 0);
    }

    @Override
    public void onCaptureRequest(int code, int width, int height) {
        consentListener.onCaptureSizeRequested(width, height);
        showDialog(context, 1, code, 0);
    }

    @Override
    public void onProjectionRequest(int code, boolean flag) {
        RemoteControlConfig.ScreenCaptureMode mode = RemoteControlConfig.getInstance().screenCaptureMode;
        // only the Lollipop modes capture through a media projection
        if (mode != RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP
                && mode != RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            reply(code, 33, false, 0);
            return;
        }
        showDialog(context, 2, code, 0);
    }

    @Override
    public void onScreenInviteRequest(int code) {
        showDialog(context, 11, code, 0);
    }

    @Override
    public void onScreenRecordingRequest(int code, int agreeType) {
        showDialog(context, 12, code, agreeType);
    }

    @Override
    public void notifyRegion(int code, int first, int second, int third) {
    }

    @Override
    public void notifyTextOnly(String text) {
    }

    @Override
    public void notifyResume(int code, int first, int second) {
    }

    @Override
    public void notifyLabeled(int code, String text) {
    }

    @Override
    public void notifyToggled(int code, boolean flag) {
    }

    @Override
    public void notifyRenamed(int code, String text) {
    }

    @Override
    public void notifyError(int code) {
    }

    @Override
    public void notifyDone(int code) {
    }
}
